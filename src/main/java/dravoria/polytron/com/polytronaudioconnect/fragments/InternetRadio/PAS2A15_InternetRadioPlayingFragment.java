/*
 * Runs the internet-radio now-playing screen for a connected audio device. Station name,
 * description and artwork come from PreferencesUtility, the favorite button stores or deletes the
 * station through DBHelper, and play/pause drives MusicPlayer. Volume takes one of two paths
 * chosen by ModeActivity.isSPP: on SPP, buttons and the seek bar hand commands to
 * ModeActivity.sendmessage, and device frames parsed by readMSG update the bar, the mute icon and
 * the light button; otherwise the bar drives the music stream through AudioManager, and a settings
 * observer keeps it in step. Device frames that report another mode, and some overflow-menu items,
 * finish the hosting activity with a "mode" result.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PAS2A15_InternetRadioPlayingFragment extends Fragment {

    /**
     * Serves as the log tag and as the second argument of every sendmessage call made here.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    /**
     * Static, so every instance shares it; either play/pause animation sets it true when it starts
     * and false when it ends, and here it is only printed in a log.
     */
    public static boolean isPlayPauseAnimating = false;
    TextView mNPstationName, mNPstationDesc, elapsedtime;
    ImageView mNPstationThumb;
    private ImageView mPlayPauseView;
    ImageButton playPauseFloating, volume_up, volume_down;
    boolean fragmentPaused = false;
    CircularSeekBar mProgress;
    ImageButton btnMute;
    private ImageButton modeMenuButton;
    private Button mNavigation;
    private DBHelper dbhelper;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private SeekBar seekbar_volume;
    /**
     * Set by PlayPauseOnClick and consumed by the next updateSongDetails call, which skips the
     * artwork reload once and then clears it.
     */
    private boolean duetoplaypause = false;
    private AudioManager audioManager;
    /**
     * mute and volumeNow keep the last values from a device volume frame; volumeNow is also
     * updated during a drag, so repeated moves to the same value send nothing.
     */
    private int mute;
    private int volumeNow;
    private int eq_now;
    private ImageButton butFav;
    private ImageButton butLight;
    private FiraPopupMenu overflowMenu;
    private RelativeLayout ptmInfo;
    /**
     * False while a finger is on the volume bar, so incoming volume reports do not move the bar
     * under the drag; it is set true again 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    private SettingContentObserver mSettingsContentObserver;
    /**
     * Registered in onCreateView and unregistered in onDestroy, so it lives for the fragment
     * rather than for the view.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The two action checks are independent; "sendingmessage" carries a raw device frame
            // in "databuff", which readMSG parses.
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] buff = intent.getByteArrayExtra("databuff");
                readMSG(buff);
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                // A missing extra counts as false, so an intent without it plays the pause-to-play
                // animation.
                if (intent.getBooleanExtra("isStationPlaying", false)) {
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                } else {
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }
            }
        }
    };

    /**
     * Bytes at index 3 and 4 select the frame type and the data sits at index 5 and 6; the results
     * update fields, widgets or the activity result.
     */
    public void readMSG(byte[] buff) {
        // Null or shorter than five bytes is ignored before any index is read.
        if (buff == null || buff.length < 5) {
            return;
        }
        Log.e("EQualizer", ModeActivity.bytesToHex(buff));
        byte b1 = buff[3];
        byte b2 = buff[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (b1 == (byte) 0x8B) + " : " + (b2 == 0x0B) + " : " + (b2 == 0x05));
        // A five- or six-byte frame passes the length check, but reading index 5 or 6 then throws,
        // and the empty catch absorbs it; a six-byte volume frame therefore changes nothing,
        // because the throw comes before the fields are assigned.
        try {
            int karaoke;
            int mt, vol;
            // Volume report: index 5 is the mute state and index 6 the level. For example, a level
            // of 12 sets volumeNow to 12 and moves the bar to 12, unless a drag is in progress.
            if (b1 == (byte) 0x8B && b2 == 0x05) {
                mt = ModeActivity.hexToInt(buff[5]);
                vol = ModeActivity.hexToInt(buff[6]);
                mute = mt;
                volumeNow = vol;
                if (flagVolume) {
                    seekbar_volume.setProgress(vol);
                }
                // A mute byte of 0 shows the volume_up icon, and any other value shows
                // ic_mute_off.
                if (mt == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (b1 == (byte) 0x8B && b2 == 0x0B) {
                // Light report: index 5 is logged as karaoke and index 6 picks the light button's
                // background through Constans.changeBgLight.
                karaoke = ModeActivity.hexToInt(buff[5]);
                int light = ModeActivity.hexToInt(buff[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + karaoke);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);
                // If the device name is shorter than three characters, substring throws and the
                // catch skips the changeBgLight call below.
                if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + karaoke);
                }
                Constans.changeBgLight(butLight, light);
            }
            // This chain is checked after the one above, not instead of it, so a single frame can
            // match one branch in each.
            if (b1 == (byte) 0x81 && b2 == 0x02) {
                int mode = ModeActivity.hexToInt(buff[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mode);
                // Any reported mode other than 3 finishes the activity and hands the mode back as
                // RESULT_OK; a report of 3 leaves the screen open.
                if (mode != 3) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            } else if (b1 == (byte) 0x81 && b2 == 0x03) {
                int mode = ModeActivity.hexToInt(buff[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mode);
                if (mode != 3) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            } else if (b1 == (byte) 0x84 && b2 == 0x06 || b2 == 0x05) {
                eq_now = ModeActivity.hexToInt(buff[5]);
            }
        } catch (Exception e) {

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendingmessage");
        filter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View view = inflater.inflate(R.layout.fragment_pas2a15_internetradio_nowplaying, container, false);
        mNavigation = (Button) view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order of the addMenuItem calls above: change
                        // device, equalizer, karaoke, turn off.
                        switch (position) {
                            case 0:
                                // Change device resets ModeActivity.currentMode to 0, pauses the
                                // radio and returns mode -1 to the caller.
                                ModeActivity.currentMode = 0;
                                intent.putExtra("mode", -1);
                                MusicPlayer.pauseRadio();
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                Intent equalizerIntent = new Intent(getContext(), ListEqualizerActivity.class);
                                // Equalizer and karaoke both start their lists with request code 1
                                // and keep this screen open.
                                startActivityForResult(equalizerIntent, 1);
                                break;
                            case 2:
                                Intent karaokeIntent = new Intent(getContext(), ListKaraokeActivity.class);
                                startActivityForResult(karaokeIntent, 1);
                                break;
                            // Turn off sends mode 17 to the device, pauses the radio and returns
                            // mode 17 to the caller.
                            case 3:
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", 17);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });

                overflowMenu.show();
            }
        });
        initComponents(view);
        // These are sent after initComponents, so when replies come back through the receiver,
        // readMSG finds seekbar_volume, btnMute and butLight assigned.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // keep the volume bar in sync with system volume changes when not on SPP
        if (!ModeActivity.isSPP) {
            // The observer is kept in a field and unregistered in onDestroyView.
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            // With notifyForDescendants set to true, a change to any system setting under this URI
            // reaches onChange, not only volume changes.
            getActivity().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    public void initComponents(View view) {

        mNPstationThumb = (ImageView) view.findViewById(R.id.album_art);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        mNPstationName = (TextView) view.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) view.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        // The circular progress bar stays hidden, since a live stream shows no position.
        mProgress.setVisibility(View.GONE);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        butLight = (ImageButton) view.findViewById(R.id.light);
        butFav = (ImageButton) view.findViewById(R.id.btnFav);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);
        // The info panel hides itself when tapped.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RelativeLayout) v).setVisibility(View.GONE);
            }
        });
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);
        // Both drawables use the same callback logic, so isPlayPauseAnimating tracks whichever
        // animation last started or ended.
        drawablePlaytoPauseStart.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
                isPlayPauseAnimating = true;
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                isPlayPauseAnimating = false;
            }
        });
        drawablePlaytoPauseEnd.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
                isPlayPauseAnimating = true;
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                isPlayPauseAnimating = false;
            }
        });
        // The SPP range is 0 to 30; for non-SPP it is replaced below by the music stream's
        // maximum.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Down stops incoming reports from moving the bar, Move sends or applies the
                // level, and Up schedules the final send.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // This listener runs before the SeekBar handles the event, so getProgress
                        // here gives the value from the previous touch event.
                        if (ModeActivity.isSPP) {
                            Log.e(CT_NOW_PLAYING, "onTouchMOVE: " + ((SeekBar) v).getProgress());
                            int volumeTempMove = ((SeekBar) v).getProgress();
                            // Sends only when the level changes; moving from 12 to 12 sends
                            // nothing, and moving from 12 to 13 sends setVolume(13) and stores 13.
                            if (volumeNow != volumeTempMove) {
                                volumeNow = volumeTempMove;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            // Flags of 0 change the stream volume without showing the system
                            // volume panel.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: " + ((SeekBar) v).getProgress());
                        // After 500 ms, incoming reports may move the bar again and the final
                        // level is sent once more. This runs in both modes, because the SPP check
                        // happens only under Move.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar process the touch as well, so dragging still
                // moves the thumb.
                return false;
            }

        });
        // Without SPP, the light and mute buttons are hidden and the bar mirrors the music stream.
        // For example, with a stream maximum of 15, the bar runs from 0 to 15 and starts at the
        // current level.
        if (!ModeActivity.isSPP) {
            butLight.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);
            seekbar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    // Lowers the stream by one step with a feedback sound, then reads the new
                    // level back into the bar.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        // Mute and the light button's tap and long-press always call sendmessage, but the light
        // and mute buttons are only visible in SPP.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });

        // Returning true consumes the long press, so the plain click handler does not also run.
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });
        // Both branches of the ternary yield getLastStationName, so this is the stored name, which
        // may be null.
        String currentStationName = PreferencesUtility.getLastStationName() != null ?
                PreferencesUtility.getLastStationName() : null;
        // The icon is switched off only for an unsaved station; a saved one keeps the icon set in
        // the layout.
        if (!dbhelper.isStationSaved(currentStationName)) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored station, a tap does nothing.
                if (PreferencesUtility.getLastStationName() != null) {
                    String stationName = PreferencesUtility.getLastStationName() != null ?
                            PreferencesUtility.getLastStationName() : null;
                    // An unsaved station is inserted with type "audio" plus its stored URL,
                    // thumbnail and description, and the icon turns on; a saved one opens the
                    // delete confirmation instead.
                    if (!dbhelper.isStationSaved(stationName)) {
                        String stationDesc = PreferencesUtility.getLastStationName() != null ?
                                PreferencesUtility.getLastStationDesc() : null;
                        String thumbURL = PreferencesUtility.getLastStationName() != null ?
                                PreferencesUtility.getLastStationThumb() : null;
                        String oportalURL = PreferencesUtility.getLastStationName() != null ?
                                PreferencesUtility.getLastStationUrl() : null;
                        dbhelper.insertIRStation(new Station("audio",
                                stationName, oportalURL, thumbURL, stationDesc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(stationName);
                    }

                }

            }
        });
        // If the layout has a toolbar, it becomes the support action bar with an up arrow and a
        // fixed title.
        Toolbar tb = (Toolbar) view.findViewById(R.id.toolbar);
        if (tb != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(tb);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Toggles playback for the stored station: pauses when MusicPlayer reports streaming,
     * otherwise runs ReadOPML on the stored URL.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Marks the next updateSongDetails call so it skips reloading the artwork.
            duetoplaypause = true;
            String currentStation = PreferencesUtility.getLastStationUrl();
            // With no stored station URL, the tap only sets the flag above.
            if (currentStation != null) {
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                    new InternetRadioBottomControl.ReadOPML().execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }


    /**
     * Asks before deleting the favorite and removes it from DBHelper only on OK.
     */
    private void openDialog(String stationName) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_delete_message);
        title.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        message.setText(getContext().getResources().getText(R.string.dialog_delete_message));
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_delete_button);
        Button okButton = (Button) dialog.findViewById(R.id.ok_delete_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon turns off only when deleteIRStation returns a value above 0; the dialog
                // closes either way.
                long id = dbhelper.deleteIRStation(stationName);
                if (id > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the current station details and wires the play/pause button.
     */
    private void setSongDetails() {
        // Fills in the text and artwork first, then attaches the play/pause listener to the
        // floating button.
        updateSongDetails();

        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }

    /**
     * Refreshes artwork, the play/pause icon, the name and the description from
     * PreferencesUtility; null values leave the text views empty.
     */
    public void updateSongDetails() {
        // The artwork load is skipped only when the preceding action was a play/pause tap; a
        // failed load shows ic_blankcover.
        if (!duetoplaypause) {
            if (mNPstationThumb != null) {
                // Set the album art
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_blankcover)
                        .build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                    }
                });

            }
        }
        // Cleared on every call, so the artwork skip lasts for one refresh only.
        duetoplaypause = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
        if (mNPstationName != null) {
            String title = PreferencesUtility.getLastStationName() != null ?
                    PreferencesUtility.getLastStationName() : null;
            mNPstationName.setText(title);
        }
        if (mNPstationDesc != null) {
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc() != null ?
                    PreferencesUtility.getLastStationDesc() : null);
        }

    }

    /**
     * Picks the icon animation from MusicPlayer.isStreamingStation; the log prints isPlaying,
     * which may differ.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * Removes the settings observer that onCreateView registered when not on SPP; nulling the
     * field keeps a second call from unregistering it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    /**
     * Unregisters the broadcast receiver registered in onCreateView and closes the overflow popup
     * if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
    }

    /**
     * Re-syncs the play/pause icon on each resume, since playback may have changed while the
     * fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }


    }

    /**
     * Keeps the volume bar in step with the music stream when any system setting changes; it is
     * used only outside SPP.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes made through this same observer are not delivered to
            // it.
            return false;
        }

        /**
         * Reads the current music stream level into the bar; for example, a level of 7 sets the
         * bar to 7. This ignores flagVolume, so it applies during a drag as well.
         */
        @Override
        public void onChange(boolean selfChange) {
            int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(currentVol);
        }
    }


}
