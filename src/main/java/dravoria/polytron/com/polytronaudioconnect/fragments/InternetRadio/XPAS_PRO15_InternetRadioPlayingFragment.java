/*
 * Shows the now-playing screen for an internet radio station and keeps it in step with a speaker
 * and with the phone's music volume. onCreateView registers a broadcast receiver and sends the
 * first volume and light requests through ModeActivity. It then calls initComponents, which binds
 * the views and loads the station details saved by PreferencesUtility. Incoming byte packets go to
 * readMSG, which updates the volume bar and mute icon or closes the activity with a mode result.
 * When ModeActivity.isSPP is false, volume is driven through AudioManager and a settings observer
 * instead of speaker messages. The flagVolume field is shared between the touch listener and
 * readMSG so a drag is not overwritten by incoming reports.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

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

/**
 * Only handles the internet radio playing screen; the host activity learns which mode to switch to
 * from the "mode" extra set in its result before finish.
 */
public class XPAS_PRO15_InternetRadioPlayingFragment extends Fragment {
    /**
     * Used both as the log tag and as the second argument of every ModeActivity.sendmessage call
     * made here.
     */
    private static String CT_NOW_PLAYING = "XPAS_PLAYING";
    CircularSeekBar mProgress;
    TextView mNPstationName, mNPstationDesc,elapsedtime;
    ImageView mNPstationThumb;
    boolean fragmentPaused = false;
    ImageButton playPauseFloating;
    public static boolean isPlayPauseAnimating;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private FiraPopupMenu overflowMenu;
    private ImageButton modeMenuButton,butFav;
    private ImageView mPlayPauseView;
    private Button mNavigation;
    int overflowcounter = 0;
    private boolean duetoplaypause = false;
    private RelativeLayout ptmInfo;
    private AudioManager audioManager;
    private SettingContentObserver mSettingsContentObserver;
    private SeekBar seekbar_volume;
    ImageButton volume_down;
    ImageButton volume_up;
    ImageButton btnMute;
    /**
     * Last mute byte read from a subcommand 5 packet; zero selects the volume_up icon and any
     * other value the mute-off icon.
     */
    private int mute;
    /**
     * Written by readMSG from data[5] of matching packets.
     */
    private int eq_now;

    /**
     * True while the user is not dragging the volume bar; readMSG only moves the bar when this is
     * true, so a report arriving mid-drag cannot pull the thumb back.
     */
    private boolean flagVolume = true;
    /**
     * Last volume known to this screen, either from a speaker packet, from AudioManager at
     * startup, or from the drag; the move handler compares against it to avoid resending an
     * unchanged level.
     */
    private int volumeNow;

    /**
     * Receives both actions registered in onCreateView; the two checks are independent, so one
     * intent is tested against each action in turn.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB","onReceive: " + intent.getStringExtra("title"));
            if(intent.getAction().equalsIgnoreCase("sendingmessage")){
                byte[] data = intent.getByteArrayExtra("databuff");
                readMSG(data);
            }

            // The play/pause icon animates from the isStationPlaying extra, defaulting to the
            // pause-to-play animation when the extra is missing.
            if(intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                if (intent.getBooleanExtra("isStationPlaying", false)) {
                    Log.e("StateRadio","PLAY");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                } else {
                    Log.e("StateRadio","PAUSE");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }

            }
        }
    };

    /**
     * Parses a speaker packet whose command byte sits at index 3 and subcommand at index 4.
     * Packets shorter than 5 bytes are dropped before any index is read. Index 5 and 6 are read
     * for several cases, so a 5 or 6 byte packet throws inside the try and is swallowed by the
     * empty catch, leaving the screen unchanged. Exceptions from DEVICE_NAME being shorter than
     * three characters or from a missing activity end up in the same catch.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        Log.e("EQualizer", ModeActivity.bytesToHex(data));
        byte command = data[3];
        byte subCommand = data[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (command == -117) + " : " +  (subCommand == 0x0b) + " : " + (subCommand == 0x05));
        try {
            // Command -117 with subcommand 5 carries two bytes: the first becomes the mute state
            // and the second the volume level.
            if (command == -117 &&  subCommand == 5) {
                byte b1 = data[5];
                byte b2 = data[6];


                int mute = ModeActivity.hexToInt(b1);
                int volume = ModeActivity.hexToInt(b2);


                this.mute = mute;
                this.volumeNow = volume;

                // Skipped while a drag is in progress; the value is still stored in volumeNow so
                // the move handler compares against the latest report.
                if(flagVolume)
                    seekbar_volume.setProgress(volume);

                if (mute == 0x00) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (command == -117  && subCommand == 0x0b) {
                byte b1 = data[5];
                byte b2 = data[6];
                int booseLevel = ModeActivity.hexToInt(b1);
                int light = ModeActivity.hexToInt(b2);

                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + booseLevel);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);

                if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + booseLevel);
                }
            }

            // Subcommands 2 and 3 of command -127 report the current mode in data[5]. Any mode
            // other than 3 makes the activity finish and returns that mode in the "mode" extra;
            // mode 3 keeps the screen open.
            if(command == -127 && subCommand == 2) {
                int currentMode = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + currentMode);
                if(currentMode != 3) {
                    Intent i = new Intent();
                    i.putExtra("mode", currentMode);
                    getActivity().setResult(getActivity().RESULT_OK, i);
                    getActivity().finish();
                }
            } else if(command == -127 && subCommand == 3) {
                int currentMode = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + currentMode);
                if(currentMode != 3) {
                    Intent i = new Intent();
                    i.putExtra("mode", currentMode);
                    getActivity().setResult(getActivity().RESULT_OK, i);
                    getActivity().finish();
                }
            } else if(command == -124 && subCommand == 0x06 || subCommand == 0x05) {
                int eq = ModeActivity.hexToInt(data[5]);
                eq_now = eq;
            }
        } catch (Exception e) {
        }

    }

    private DBHelper dbhelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hardware volume keys pressed on this screen then adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendingmessage");
        filter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");

        // Registered as not exported, so only broadcasts from within this app reach the receiver.
        // It is unregistered in onDestroy rather than onDestroyView.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View view = inflater.inflate(R.layout.fragment_xpas_pro15_internetradio_playing, container, false);

        mNavigation = (Button) view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        // Builds a fresh popup menu on every tap and keeps it in overflowMenu so onDestroy can
        // dismiss whichever one is open. The width is 244 dp converted to pixels, for example 488
        // px on a screen with density 2.0.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int displayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, displayWidth);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int pos, long id) {

                        Intent i = new Intent();
                        switch (pos) {
                            // Change device: resets ModeActivity.currentMode to 0, stops the
                            // stream and returns mode -1 to the caller.
                            case 0:
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                i.putExtra("mode", -1);
                                getActivity().setResult(getActivity().RESULT_OK, i);
                                getActivity().finish();
                                break;
                            case 1:
                                // Opens the equalizer list with request code 1; this screen does
                                // not finish, so the user comes back here afterwards.
                                Intent intentEQ = new Intent(getContext(), ListEqualizerActivity.class);
                                startActivityForResult(intentEQ, 1 /* identifier */);
                                break;
                            // Sends the mode-17 command to the speaker, stops the stream and
                            // returns mode 17 to the caller.
                            case 2:
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                i.putExtra("mode", 17);
                                getActivity().setResult(getActivity().RESULT_OK, i);
                                getActivity().finish();
                                break;
                            default:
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

        // Must run after the layout is inflated because initComponents looks up every view from
        // it.
        initComponents(view);



        // Sent once per view creation; the volume seek bar and mute icon only change once readMSG
        // sees a matching packet come back.
        ModeActivity.sendmessage(Constants.volstatus,CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight,CT_NOW_PLAYING);

        // Without SPP, this watches system settings so that volume changes made outside the app
        // move the seek bar. The observer is unregistered in onDestroyView.
        if(!ModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        return view;
    }

    /**
     * Binds views, sets up the play/pause animations, the volume controls in both SPP and
     * AudioManager modes, and the favourite button, then fills in the station details. It reads
     * dbhelper and audioManager, so onCreateView must set both before calling it.
     */
    public void initComponents(View view) {

        mNPstationThumb = (ImageView) view.findViewById(R.id.album_art);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        mNPstationName = (TextView) view.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) view.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        // The circular progress bar is always hidden here, since a radio stream is shown without a
        // track position.
        mProgress.setVisibility(View.GONE);
        butFav = (ImageButton) view.findViewById(R.id.btnFav);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);

        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        // Tapping the info overlay hides it; nothing in this class shows it again.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // Both animated drawables are loaded once and reused; each state change swaps which one
        // the play/pause view holds and restarts it.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);

        // The static flag is true while either animation runs and false when it ends; because it
        // is static, every instance of this fragment shares it.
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

        // Speaker volume levels run from 0 to 30 in SPP mode; without SPP the maximum is replaced
        // below by the device's music stream maximum.
        seekbar_volume.setMax(30);

        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Touch down stops readMSG from moving the bar until 500 ms after the finger
                    // lifts.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode a message is sent only when the level changes; for example
                        // dragging from 12 to 13 sends one setVolume, and further move events that
                        // stay at 13 send none.
                        if (ModeActivity.isSPP) {
                            Log.e(CT_NOW_PLAYING, "onTouchMOVE: " + ((SeekBar) v).getProgress());
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        final Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: " + ((SeekBar) v).getProgress());
                        // After 500 ms the final position is sent to the speaker once more and
                        // flagVolume is restored, in both SPP and non-SPP modes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }

                // Returning false lets the SeekBar still process the event itself, so the thumb
                // keeps following the finger.
                return false;
            }
        });

        // Without SPP the mute button is hidden and the bar starts at the current music stream
        // volume instead of waiting for a speaker report.
        if(!ModeActivity.isSPP) {
            btnMute.setVisibility(View.GONE);
            seekbar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In SPP mode the speaker changes the level itself and the bar only moves when
                // readMSG gets a volume packet back.
                if(ModeActivity.isSPP)
                    ModeActivity.sendmessage(Constants.voldown,CT_NOW_PLAYING);
                else {
                    // adjustVolume lowers the stream the system judges active, and the bar is then
                    // re-read from the music stream so it shows the new level.
                    audioManager.adjustVolume( AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);

                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );
                }

            }
        });

        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.isSPP)
                    ModeActivity.sendmessage(Constants.volup,CT_NOW_PLAYING);
                else {
                    audioManager.adjustVolume( AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(Constants.mute,CT_NOW_PLAYING);
            }
        });

        // Stays null when no station has been played, in which case the null name is what gets
        // checked against the favourites table.
        String stationNameFav = null;
        if (PreferencesUtility.getLastStationName() != null)
            stationNameFav = PreferencesUtility.getLastStationName();

        // Only the "off" state is set here; a saved station keeps the icon from the inflated
        // layout.
        if(!dbhelper.isStationSaved(stationNameFav))
        {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }

        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the favourite button toggles it. An unsaved station is added, and a
                // saved one asks for confirmation before deletion. The icon is switched to "on"
                // after an insert.
                if (PreferencesUtility.getLastStationName() != null) {
                    String stationName = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null;

                    if (!dbhelper.isStationSaved(stationName)) {
                        String stationDesc = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationDesc() : null;
                        String stationThumb = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationThumb() : null;
                        String stationUrl = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationUrl() : null;

                        dbhelper.insertIRStation(new Station("audio", stationName, stationUrl, stationThumb, stationDesc));
                        butFav.setImageResource(R.drawable.ic_fav_on);

                    }
                    else
                    {
                        openDialog(stationName);
                    }

                }
            }
        });


        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Asks before removing the station from the favourites table. The icon switches to "off" only
     * when the delete reports at least one removed row; the dialog closes in either case.
     */
    private void openDialog(String stationName) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        // A transparent window background lets the delete_dialog layout supply its own shape and
        // colour.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_delete_message);
        title.setText( getContext().getResources().getText(R.string.dialog_title_delete));
        message.setText( getContext().getResources().getText(R.string.dialog_delete_message));

        Button cancel = (Button) dialog.findViewById(R.id.cancel_delete_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        Button ok = (Button) dialog.findViewById(R.id.ok_delete_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dbhelper.deleteIRStation(stationName) > 0)
                {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the texts and icon, then attaches the play/pause handler; the listener is set after
     * the first update so a tap cannot arrive before the views hold station data.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }

    /**
     * Reloads the station artwork, play/pause icon, name and description from PreferencesUtility.
     * The artwork load is skipped once when duetoplaypause is set, and the flag is cleared on
     * every call, so only the next call after a play/pause tap is affected.
     */
    public void updateSongDetails() {

        if (!duetoplaypause) {
            // Artwork is cached in memory and falls back to the blank cover when the URL fails to
            // load.
            if (mNPstationThumb != null)
                ImageLoader
                        .getInstance()
                        .displayImage(PreferencesUtility.getLastStationThumb(),
                                mNPstationThumb,
                                new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .showImageOnFail(R.drawable.ic_blankcover)
                                        .build(),
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }
                                });
        }


        duetoplaypause = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
        if (mNPstationName != null)
            mNPstationName.setText(PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null);

        if (mNPstationDesc != null)
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc() != null ? PreferencesUtility.getLastStationDesc() : null);



    }


    /**
     * Sets duetoplaypause, then pauses a playing stream or starts the saved station URL through
     * InternetRadioBottomControl.ReadOPML. Nothing happens when no station URL is saved. The icon
     * is not changed here; it changes on the receiver's broadcast or on the next onResume.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            duetoplaypause = true;
            if (PreferencesUtility.getLastStationUrl() != null) {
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
     * Picks the animation from MusicPlayer.isStreamingStation and restarts it on every call, so
     * the transition plays again each time the fragment resumes.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isStreamingStation() +" : " + isPlayPauseAnimating);
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * The settings observer is tied to the view because it writes to seekbar_volume; clearing the
     * field stops a second unregister.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if(overflowMenu != null)
            overflowMenu.dismiss();
    }

    /**
     * Re-syncs the play/pause icon, since playback may have changed while the fragment was not
     * visible.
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
     * Registered on the whole Settings.System tree with descendants, so any system setting change
     * triggers onChange, which re-reads the music stream volume and moves the bar to it.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = ((AudioManager) context.getSystemService(context.AUDIO_SERVICE));
        }

        /**
         * Changes made through this observer's own handler are not reported back to it.
         */
        public boolean deliverSelfNotifications() {
            return false;
        }

        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(currentVolume);
        }
    }
}
