/*
 * Shows the now-playing screen for an internet radio station and keeps volume and mode in step
 * between this screen and either the phone's music stream or a connected device. onCreateView
 * registers a broadcast receiver and wires the overflow menu, then initComponents binds the views,
 * volume controls and favourite button and fills in station details from PreferencesUtility.
 * Device messages arrive as byte arrays on the sendingmessage broadcast and pass through readMSG,
 * which moves the volume slider or closes the activity with a new mode as its result.
 * ModeActivity.isSPP decides whether volume changes go to the device through
 * ModeActivity.sendmessage or to AudioManager, which SettingContentObserver watches.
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
import android.util.Log;
import android.util.TypedValue;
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
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PAS59_ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PAS59_ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PAS59_InternetRadioPlayingFragment extends Fragment {

    /**
     * The class name, used both as the log tag and as the second argument to every
     * ModeActivity.sendmessage call here.
     */
    private static String CT_NOW_PLAYING = PAS59_InternetRadioPlayingFragment.class.getName();
    ImageView mBlurredArt;
    ImageView mNPstationThumb;
    ImageButton repeat;
    TextView mNPstationName;
    TextView mNPstationDesc;
    TextView elapsedtime;
    ImageButton playPauseFloating;
    CircularSeekBar mProgress;
    /**
     * Cleared in onResume.
     */
    boolean fragmentPaused = false;
    private DBHelper dbhelper;
    private ImageButton butFav;
    private AudioManager audioManager;
    private Button mNavigation;
    private ImageButton modeMenuButton;
    private FiraPopupMenu overflowMenu;
    private RelativeLayout ptmInfo;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private ImageView mPlayPauseView;
    /**
     * Set by a play/pause tap so that the next updateSongDetails call skips reloading the station
     * artwork. updateSongDetails clears it again.
     */
    private boolean duetoplaypause = false;
    ImageButton volume_up;
    ImageButton volume_down;
    ImageButton btnMute;
    private SeekBar seekbar_volume;
    int overflowcounter = 0;
    /**
     * Last volume known to this screen, in slider units. It is set from device messages, from the
     * slider drag and from AudioManager at start-up. The drag handler compares against it so the
     * device only gets a message when the value changes.
     */
    private int volumeNow;
    private int mute;
    /**
     * Static and public, so every instance and any outside reader share one flag. The play/pause
     * animation callbacks set it for as long as either animation runs.
     */
    public static boolean isPlayPauseAnimating = false;
    /**
     * False while the user's finger is on the volume slider, so volume values arriving from the
     * device do not pull the slider away during a drag.
     */
    private boolean flagVolume = true;
    private SettingContentObserver mSettingsContentObserver;

    public PAS59_InternetRadioPlayingFragment() {
    }

    /**
     * Parses one incoming message using byte 3 and byte 4 as selectors. Bytes 5 and 6 are
     * converted with ModeActivity.hexToInt. The bytes are read at indexes 3 to 6, so the buffer
     * must hold at least seven bytes. Bytes 3 and 4 are read before the try block, so a buffer
     * shorter than five bytes throws out of this method.
     */
    public void readMSG(byte[] buffer) {
        byte b = buffer[3];
        byte b1 = buffer[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (b == (byte) 0x8B) + " : " + (b1 == (byte) 0x0B) + " : " + (b1 == (byte) 0x05));
        try {
            // With 0x8B then 0x05, byte 5 becomes the mute value and byte 6 the volume. Both are
            // stored in the fields even when the slider is not moved.
            if (b == (byte) 0x8B && b1 == (byte) 0x05) {
                int mute = ModeActivity.hexToInt(buffer[5]);
                int volumeNow = ModeActivity.hexToInt(buffer[6]);
                this.mute = mute;
                this.volumeNow = volumeNow;
                // Skipped while the user is dragging, so the device's echo does not fight the
                // finger.
                if (flagVolume)
                    seekbar_volume.setProgress(volumeNow);

                // A mute value of 0 shows the volume_up icon; any other value shows ic_mute_off.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            }
            // Both the 0x02 and 0x03 forms under 0x81 carry a mode in byte 5. For any mode other
            // than 3, the activity returns RESULT_OK with that mode under the "mode" extra and
            // finishes, so the caller can switch screens. For example, a mode of 5 finishes with
            // mode 5, while 3 leaves the screen open.
            if (b == (byte) 0x81 && b1 == (byte) 0x02) {
                int mode = ModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mode);
                if (mode != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (b == (byte) 0x81 && b1 == (byte) 0x03) {
                int mode = ModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mode);
                if (mode != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles the two actions registered in onCreateView. "sendingmessage" hands the "databuff"
     * byte array to readMSG. The UPDATE_INTERNETRADIO_BCONTROL action plays the play-to-pause
     * animation when "isStationPlaying" is true and the reverse animation otherwise, with false as
     * the default when the extra is missing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                readMSG(intent.getByteArrayExtra("databuff"));
            }

            // The two action checks are independent ifs, and one intent carries a single action,
            // so only one branch runs per broadcast.
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                boolean playstate = intent.getBooleanExtra("isStationPlaying", false);
                if (playstate) {
                    Log.e("StateRadio", "PLAY");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();

                } else {
                    Log.e("StateRadio", "PAUSE");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Both actions share one receiver. It is registered as not exported, so only broadcasts
        // from inside the app reach it. The matching unregister is in onDestroy, not
        // onDestroyView.
        IntentFilter filter = new IntentFilter("sendingmessage");
        filter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        View rootView = inflater.inflate(R.layout.fragment_pas_59_internetradio_playing, container, false);

        mNavigation = (Button) rootView.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // A fixed 244 dp converted to pixels is passed as FiraPopupMenu's third argument.
                // At a density of 2.0 this gives 488 px. The Point filled above is not used
                // afterwards.
                int widthOfDevice = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, widthOfDevice);

                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                // The turn-off entry is added only when ModeActivity.isSPP is true, so the menu
                // has two or three entries.
                if (ModeActivity.isSPP)
                    overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int mode, long arg3) {
                        Intent intent = new Intent();
                        // Dispatches on the index the popup reports. Case 0 stores mode 0, pauses
                        // the radio and returns RESULT_OK with mode -1. Cases 1 and 2 open the
                        // equalizer or karaoke list for a result with request code 1. Case 3 sends
                        // ModeActivity.selectMode(17) to the device, pauses the radio and finishes
                        // without calling setResult, so the extra put on the intent is not
                        // delivered.
                        switch (mode) {
                            case 0:
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:     //Equalizer
                                Intent mIntent = new Intent(getContext(), PAS59_ListEqualizerActivity.class);
                                startActivityForResult(mIntent, 1);
                                break;
                            case 2:
                                Intent mKaraokeIntent = new Intent(getContext(), PAS59_ListKaraokeActivity.class);
                                startActivityForResult(mKaraokeIntent, 1);
                                break;
                            case 3:
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", 17);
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

        // The views must be bound before anything reads seekbar_volume or btnMute, because readMSG
        // and the observer use those fields.
        initComponents(rootView);
        // Sends Constants.volstatus right after the views exist, so any reply that arrives through
        // the receiver has a slider to update.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        // The system-settings observer is only needed when volume is driven by AudioManager, not
        // by the SPP device.
        if (!ModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver);
        }
        return rootView;
    }


    /**
     * Binds every view, sets up the play/pause animations, the volume controls and the favourite
     * button, then fills in station details. It has to run after inflation and before
     * setSongDetails, which it calls last.
     */
    public void initComponents(View view) {
        mNPstationThumb = (ImageView) view.findViewById(R.id.album_art);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        mNPstationName = (TextView) view.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) view.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        butFav = (ImageButton) view.findViewById(R.id.btnFav);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info panel hides it. Nothing shown here makes it visible again.
                v.setVisibility(View.GONE);
            }
        });

        // Two animated drawables are loaded once and reused. Calling start on one replays its
        // animation from the beginning each time the state is refreshed.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);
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
        seekbar_volume.setMax(30);
        // Returns false, so the SeekBar still receives the event and moves its thumb normally.
        // This listener only adds side effects.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // In SPP mode each move sends ModeActivity.setVolume with the progress cast to
                    // char, but only when the progress differs from volumeNow. For example,
                    // dragging from 12 to 13 sends one message for 13, and further moves within 13
                    // send nothing. Without SPP, the progress is written directly to the music
                    // stream with no flags.
                    case MotionEvent.ACTION_MOVE:

                        if (ModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        break;
                    // Half a second after the finger lifts, flagVolume is restored and the final
                    // progress is sent with ModeActivity.setVolume. This happens in both modes.
                    // The delay keeps device echoes from snapping the slider back during the
                    // gesture.
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    // There is no break here, but this is the last case, so control simply leaves
                    // the switch.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                }
                return false;
            }
        });
        btnMute.setVisibility(View.GONE);
        // Replaces the earlier maximum of 30 with the music stream's own maximum, so slider
        // positions map one-to-one to AudioManager steps. On a stream whose maximum is 15, the
        // slider runs from 0 to 15.
        seekbar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With SPP the buttons only send the step commands, and the slider waits for the
                // device's reply in readMSG. Otherwise the system volume is stepped and the slider
                // is re-read from AudioManager at once.
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }

            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        String stationname = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null;

        // Only the off icon is set here. When the station is already saved, whatever icon the
        // layout defines stays in place. A null station name is passed straight to DBHelper.
        if (!dbhelper.isStationSaved(stationname)) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }

        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Does nothing when no station has been played. When the last station is already
                // saved, the tap asks whether to delete it. Otherwise a Station of type "audio" is
                // built from the stored name, URL, thumbnail and description and inserted.
                if (PreferencesUtility.getLastStationName() != null) {


                    String pName = null;

                    if (PreferencesUtility.getLastStationName() != null) {
                        pName = PreferencesUtility.getLastStationName();
                    }

                    if (dbhelper.isStationSaved(pName)) {

                        openDialog(pName);
                    } else {
                        String desc = null;

                        if (PreferencesUtility.getLastStationName() != null) {
                            desc = PreferencesUtility.getLastStationDesc();
                        }

                        String thumb = null;

                        if (PreferencesUtility.getLastStationName() != null) {
                            thumb = PreferencesUtility.getLastStationThumb();
                        }
                        String url = null;

                        if (PreferencesUtility.getLastStationName() != null) {
                            url = PreferencesUtility.getLastStationUrl();
                        }

                        Station station = new Station("audio", pName, url, thumb, desc);

                        // The icon is switched to on after inserting.
                        dbhelper.insertIRStation(station);
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    }
                }
            }
        });

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Asks for confirmation before removing the named station from the favourites table. The icon
     * switches to off only when deleteIRStation reports a positive count. The dialog closes either
     * way.
     */
    private void openDialog(final String name) {

        final Dialog dialog = new Dialog(getContext());

        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView mDialogTitle = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView mDialogDesc = (TextView) dialog.findViewById(R.id.dialog_delete_message);
        mDialogTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        mDialogDesc.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        final Button cancelbutton = (Button) dialog.findViewById(R.id.cancel_delete_button);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button okButton = (Button) dialog.findViewById(R.id.ok_delete_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dbhelper.deleteIRStation(name) > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Fills the texts and artwork and attaches the play/pause handler. It is called once, from
     * initComponents.
     */
    private void setSongDetails() {

        updateSongDetails();

        if (playPauseFloating != null)
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
    }

    public void updateSongDetails() {
        // Artwork is reloaded unless the refresh comes from a play/pause tap. Loading uses the
        // in-memory cache and falls back to ic_blankcover when the image cannot be loaded.
        if (!duetoplaypause && mNPstationThumb != null) {
            ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb, new DisplayImageOptions.Builder().cacheInMemory(true)
                    .showImageOnFail(R.drawable.ic_blankcover)
                    .build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        }

        // The flag is cleared after each call, so only the first update after a tap skips the
        // artwork.
        duetoplaypause = false;

        if (playPauseFloating != null)
            updatePlayPauseFloatingButton();

        // The null checks let this public method run safely before initComponents has bound the
        // views. A missing name or description clears the text.
        if (mNPstationName != null) {
            String title = null;

            if (PreferencesUtility.getLastStationName() != null) {
                title = PreferencesUtility.getLastStationName();
            }
            mNPstationName.setText(title);
        }

        if (mNPstationDesc != null) {
            String art = null;

            if (PreferencesUtility.getLastStationDesc() != null) {
                art = PreferencesUtility.getLastStationDesc();
            }
            mNPstationDesc.setText(art);
        }
    }

    /**
     * Picks the animation from MusicPlayer.isStreamingStation rather than from the last broadcast,
     * so it can resync the icon after the screen was away.
     */
    public void updatePlayPauseFloatingButton() {
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer together with the view it updates, and nulls it so a second call
        // does nothing. It stays null when SPP was active and no observer was registered.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView. The menu is dismissed so its window does
        // not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null)
            overflowMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;

        // Playback can change while the screen is hidden, so the icon is recomputed on every
        // resume.
        if (playPauseFloating != null)
            updatePlayPauseFloatingButton();
    }

    /**
     * Toggles playback for the last stored station. It does nothing without a stored URL. While a
     * station is streaming, the tap pauses the radio; otherwise the URL is handed to
     * InternetRadioBottomControl.ReadOPML on a background task. The icon itself changes later,
     * through the broadcast or through onResume.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Set before anything else so the update that follows this tap keeps the current
            // artwork.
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
     * Watches system settings and copies the music stream volume to the slider. Only used when not
     * on SPP. It is unregistered when the view is destroyed.
     */
    public class SettingContentObserver extends ContentObserver {
        /**
         * This AudioManager is its own instance, taken from the context passed in, not the
         * fragment's field.
         */
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this observer causes itself are not reported back to
            // it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(currentVolume);
        }
    }
}
