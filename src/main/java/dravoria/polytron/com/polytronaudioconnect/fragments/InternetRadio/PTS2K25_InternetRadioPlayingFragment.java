/*
 * Runs the now-playing screen for an internet radio station and controls a connected audio device
 * from it. Station name, description, artwork and URL come from PreferencesUtility, and playback
 * goes through MusicPlayer. Device commands go out through ModeActivity.sendmessage. Device frames
 * come back as "sendingmessage" broadcasts, which readMSG decodes to update the volume, mute,
 * light and mic-priority views, or to close the activity with a mode result. ModeActivity.isSPP
 * decides whether the volume controls drive the device or the phone's music stream, and in the
 * phone case a settings observer keeps the seek bar in step. The broadcast receiver is registered
 * in onCreateView and removed in onDestroy; the observer is removed earlier, in onDestroyView.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PTS2K25_ListEqualizerActivity;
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

public class PTS2K25_InternetRadioPlayingFragment extends Fragment {

    TextView mNPstationName;
    TextView mNPstationDesc;
    TextView elapsedtime;
    ImageView mNPstationThumb;
    ImageButton playPauseFloating, volume_up, volume_down, btnMute, butMicPriority;
    CircularSeekBar mProgress;

    private Button mNavigation;
    private ImageButton modeMenuButton;
    private ImageButton butFav, butLight;
    /**
     * Holds byte 5 of any frame that reaches the last branch of readMSG.
     */
    private int eq_now;

    /**
     * Mute byte from the latest 0x8B/0x05 frame. A value of 0 shows the volume_up icon and any
     * other value shows ic_mute_off.
     */
    private int mute;
    /**
     * Last known volume level. In SPP mode it comes from device frames or the seek bar; otherwise
     * it starts from the music stream. The drag handler compares against it so that a volume
     * command is sent only when the level actually changes.
     */
    private int volumeNow;

    private AudioManager audioManager;
    private SeekBar seekbar_volume;

    private DBHelper dbhelper;

    private SettingContentObserver mSettingsContentObserver;

    private FiraPopupMenu overflowMenu;
    boolean fragmentPaused = false;

    /**
     * Set by PlayPauseOnClick so that the next updateSongDetails call skips reloading the artwork.
     * That call clears it again.
     */
    private boolean duetoplaypause = false;
    private RelativeLayout ptmInfo;
    /**
     * False while the user's finger is on the volume seek bar. While false, incoming volume frames
     * update volumeNow but do not move the bar, so the bar does not jump under the finger.
     */
    private boolean flagVolume = true;
    private ImageView mPlayPauseView;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    /**
     * Static, so it is shared by every instance of this fragment. Both animation callbacks set it
     * true at start and false at end.
     */
    public static boolean isPlayPauseAnimating = false;

    /**
     * Used as the log tag and as the second argument of every ModeActivity.sendmessage call in
     * this fragment.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    /**
     * Handles the two actions registered in onCreateView. The two action checks are independent
     * ifs, so each intent is tested against both.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                readMSG(intent.getByteArrayExtra("databuff"));
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                // A missing "isStationPlaying" extra counts as not playing, so the pause-to-play
                // animation runs.
                if(intent.getBooleanExtra("isStationPlaying", false)){
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                } else {
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }
            }
        }
    };

    public PTS2K25_InternetRadioPlayingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // While this activity is in front, the hardware volume keys adjust STREAM_MUSIC rather
        // than the ringer.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sendingmessage");
        intentFilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");

        // Registered as not exported, so only broadcasts sent from this app's own process reach
        // readMSG. The matching unregister happens in onDestroy, not onDestroyView.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View myFragmentView = inflater.inflate(R.layout.fragment_pts2k25_internetradio_nowplaying, container, false);

        mNavigation = (Button) myFragmentView.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) myFragmentView.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width. For example, at a density of 2.0
                // this is 488 px; the float result is truncated by the int cast.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int id, long item_id) {
                        Intent data = new Intent();
                        switch (id) {
                            case 0: // Change device
                                // Change device: resets ModeActivity.currentMode to 0, pauses the
                                // stream, and hands mode -1 back to the caller before finishing.
                                ModeActivity.currentMode = 0;

                                data.putExtra("mode", -1);
                                MusicPlayer.pauseRadio();
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                                break;
                            case 1: // Equalizer
                                Intent i = new Intent(getContext(), PTS2K25_ListEqualizerActivity.class);
                                // Request code 1 identifies the equalizer screen's result.
                                startActivityForResult(i, 1);
                                break;
                            case 2: // Turn Off
                                // The power-off command goes to the device before local playback
                                // is paused, and mode 17 is returned to the caller.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                //device off
                                data.putExtra("mode", 17);
                                getActivity().setResult(Activity.RESULT_OK, data);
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

        // Views must exist before the status requests below, because readMSG writes to
        // seekbar_volume, btnMute and butLight when the replies arrive.
        initComponents(myFragmentView);

        // Asks the device for its volume and bass/light status. The answers come back as
        // broadcasts rather than as a return value here.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // The stream observer is needed only when volume is driven locally. In SPP mode the
        // device's own frames keep the seek bar current.
        if (!ModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(),
                    new Handler());
            getActivity().getContentResolver()
                    .registerContentObserver(
                            android.provider.Settings.System.CONTENT_URI, true,
                            mSettingsContentObserver);
        }
        return myFragmentView;
    }

    /**
     * Decodes one device frame. Byte 3 and byte 4 together select the meaning, and bytes 5 and 6
     * carry the values. The frame passes through two separate if-chains, so one frame can update a
     * view in the first chain and also change mode or eq_now in the second. Any exception thrown
     * inside the try ends handling silently.
     */
    public void readMSG(byte[] datas) {
        // Frames shorter than five bytes are dropped before bytes 3 and 4 are read.
        if (datas == null || datas.length < 5) {
            return;
        }
        Log.e("EQualizer", ModeActivity.bytesToHex(datas));
        byte a = datas[3];
        byte b = datas[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (a == (byte) 0x8B) + " : " + (b == (byte) 0x0B) + " : " + (b == (byte) 0x05));
        try {
            // Mute/volume report: byte 5 is the mute state and byte 6 the volume. For example, a
            // frame with 0x8B, 0x05, 0x00, 0x0C at bytes 3 to 6 stores mute 0 and volume 12, moves
            // the bar to 12 unless a drag is in progress, and shows the volume_up icon.
            if (a == (byte) 0x8B && b == (byte) 0x05) {
                // Mute
                int mode = ModeActivity.hexToInt(datas[5]);
                int volume = ModeActivity.hexToInt(datas[6]);

                mute = mode;
                volumeNow = volume;
                // The volume is always stored, but the bar moves only when no drag is in progress.
                if (flagVolume) {
                    seekbar_volume.setProgress(volumeNow);
                }

                if (mode == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }

            } else if (a == (byte) 0x8B && b == (byte) 0x0B) {
                // Bazzlight
                int bazzvol = ModeActivity.hexToInt(datas[5]);
                int lightnow = ModeActivity.hexToInt(datas[6]);

                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bazzvol);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + lightnow);

                // Only a log line depends on the "PAS" name prefix. The light icon update below
                // follows it.
                if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + bazzvol);

                }

                Constans.changeBgLight(butLight, lightnow);
            } else if (a == (byte) 0x84 && b == (byte) 0x2B) {
                // Mic priority report: 0 shows the off icon and 1 the on icon. Any other value
                // leaves the icon unchanged.
                int micmode = ModeActivity.hexToInt(datas[5]);

                if (micmode == 0) {
                    butMicPriority.setImageResource(R.drawable.ic_mic_prior_off);
                } else if (micmode == 1) {
                    butMicPriority.setImageResource(R.drawable.ic_mic_prior_on);
                }
            }

            // Mode report with byte 4 equal to 0x02 or 0x03. Any mode other than 3 closes this
            // screen and returns the mode to the caller. For example, byte 5 equal to 1 finishes
            // the activity with mode 1, while 3 keeps the screen open.
            if (a == (byte) 0x81 && b == (byte) 0x02) {
                int mode = ModeActivity.hexToInt(datas[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mode);
                if (mode != 3) {
                    Intent data = new Intent();
                    data.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            } else if (a == (byte) 0x81 && b == (byte) 0x03) {
                int mode = ModeActivity.hexToInt(datas[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mode);
                if (mode != 3) {
                    Intent data = new Intent();
                    data.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            } else if ((a == (byte) 0x84 && b == (byte) 0x06) || b == (byte) 0x05) {
                eq_now = ModeActivity.hexToInt(datas[5]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Binds every view, sets up the play/pause animations and the volume, mute, light, mic and
     * favorite listeners, and chooses device or local volume from ModeActivity.isSPP. It ends by
     * filling in the station details.
     */
    public void initComponents(View myFragmentView) {
        mNPstationThumb = (ImageView) myFragmentView.findViewById(R.id.album_art);
        btnMute = (ImageButton) myFragmentView.findViewById(R.id.mute);
        mNPstationName = (TextView) myFragmentView.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) myFragmentView.findViewById(R.id.song_artist);
        elapsedtime = (TextView) myFragmentView.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) myFragmentView.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) myFragmentView.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) myFragmentView.findViewById(R.id.circular_seekbar);
        // The circular progress bar is never shown on this screen.
        mProgress.setVisibility(View.GONE);

        volume_down = (ImageButton) myFragmentView.findViewById(R.id.volume_down);
        volume_up = (ImageButton) myFragmentView.findViewById(R.id.volume_up);
        butLight = (ImageButton) myFragmentView.findViewById(R.id.light);
        butFav = (ImageButton) myFragmentView.findViewById(R.id.btnFav);
        seekbar_volume = (SeekBar) myFragmentView.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) myFragmentView.findViewById(R.id.ptm_info);

        butMicPriority = (ImageButton) myFragmentView.findViewById(R.id.butMicPriority);

        // The info panel hides itself when tapped and is not shown again by this class.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // The drawables are loaded without a theme and cast to AnimatedVectorDrawable so that they
        // can be restarted and observed through Animatable2 callbacks.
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

        // 30 is the device's volume range. In local mode the block below replaces it with the
        // stream's maximum.
        seekbar_volume.setMax(30);

        // In SPP mode a drag sends a volume command on each step that changes the level, and
        // release sends the final level again after 500 ms. In local mode a drag sets STREAM_MUSIC
        // directly, yet release still sends the device command.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stop incoming volume reports from moving the bar while dragging
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (ModeActivity.isSPP) {
                            Log.e(CT_NOW_PLAYING, "onTouchMOVE: " + ((SeekBar) v).getProgress());
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                // The progress is cast to char for setVolume. For example,
                                // progress 12 is passed as (char) 12.
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            int index = ((SeekBar) v).getProgress();
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    index,
                                    // Do not show a user interface with this change.
                                    0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        final Handler handler2 = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: " + ((SeekBar) v).getProgress());
                        final long delayMillis2 = 500;
                        // Re-enables incoming volume updates only 500 ms after release, so a
                        // report still in flight does not snap the bar back. It then sends the
                        // progress the bar holds at that moment.
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, delayMillis2);
                        break;
                }
                // Returning false leaves the event unconsumed, so the SeekBar still handles the
                // touch and moves its thumb.
                return false;
            }
        });

        // In local mode the light and mute buttons are hidden, and the bar is given the music
        // stream's range and current level.
        if (!ModeActivity.isSPP) {
            butLight.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);
            seekbar_volume.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

        }

        butMicPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each device button below only sends a command. Any visible change waits for the
                // device's reply frame in readMSG.
                ModeActivity.sendmessage(Constants.set_MicPriority, CT_NOW_PLAYING);
            }
        });

        volume_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    // adjustVolume moves the stream one step and plays the feedback sound. The bar
                    // is then read back from the stream, so at the lower limit it stays where it
                    // is.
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
                    // Same as volume down but raising the level. At the stream maximum the bar
                    // stays full.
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

        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });

        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the short-click next_color command is
                // not also sent.
                ModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });

        // Name of the last station played, or null when none is stored.
        String station = null;
        if (PreferencesUtility.getLastStationName() != null) {
            station = PreferencesUtility.getLastStationName();
        }

        // The icon is set to off here only for an unsaved station. A saved station keeps the icon
        // the layout starts with.
        if (!dbhelper.isStationSaved(station)) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap adds the last station to favorites if it is not already saved. If it is
                // saved, the tap offers to delete it instead. The icon switches to on after an
                // insert.
                if (PreferencesUtility.getLastStationName() != null) {
                    String title = null;
                    String sourceUrl = null;
                    String thumb = null;
                    String desc = null;

                    if (PreferencesUtility.getLastStationName() != null) {
                        title = PreferencesUtility.getLastStationName();
                    }
                    if (!dbhelper.isStationSaved(title)) {
                        if (PreferencesUtility.getLastStationName() != null) {
                            desc = PreferencesUtility.getLastStationDesc();
                        }

                        if (PreferencesUtility.getLastStationName() != null) {
                            thumb = PreferencesUtility.getLastStationThumb();
                        }

                        if (PreferencesUtility.getLastStationName() != null) {
                            sourceUrl = PreferencesUtility.getLastStationUrl();
                        }
                        // Stored as type "audio" together with the last station's URL, artwork and
                        // description from preferences.
                        dbhelper.insertIRStation(new Station("audio", title, sourceUrl, thumb, desc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        // An already saved station leads to the delete confirmation instead of a
                        // second insert.
                        openDialog(title);
                    }
                }
            }
        });

        // When the layout has a toolbar it becomes the support action bar, with the up arrow shown
        // and a fixed title.
        Toolbar toolbar = (Toolbar) myFragmentView.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Asks for confirmation before removing the named station from favorites. The dialog closes on
     * either button.
     */
    private void openDialog(String stationTitle) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);

        // A transparent window background lets the delete_dialog layout's own shape show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        TextView dialogdelTitle = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView dialogdelDesc = (TextView) dialog.findViewById(R.id.dialog_delete_message);
        dialogdelTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        dialogdelDesc.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button dialogdelcancel = (Button) dialog.findViewById(R.id.cancel_delete_button);
        dialogdelcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button dialogdelok = (Button) dialog.findViewById(R.id.ok_delete_button);
        dialogdelok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite icon switches to off only when deleteIRStation returns a positive
                // value. On zero or less it keeps its current state.
                long responseServer = dbhelper.deleteIRStation(stationTitle);
                if (responseServer > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Fills in the station details once, then attaches the play/pause handler to the floating
     * button.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }

    /**
     * Refreshes the artwork, play/pause state, name and description from the last-station
     * preferences. A station with no stored name or description shows empty text, because TextView
     * treats a null argument as empty.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (mNPstationThumb != null) {
                // The artwork is cached in memory, and ic_blankcover is shown when loading fails.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_blankcover)
                        .build();
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }
                });
            }
        }
        // Cleared on every call, so a play/pause tap suppresses only one artwork reload.
        duetoplaypause = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }

        if (mNPstationName != null) {
            mNPstationName.setText(PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null);
        }

        if (mNPstationDesc != null) {
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc() != null ? PreferencesUtility.getLastStationDesc() : null);
        }
    }

    /**
     * Picks the animation from MusicPlayer.isStreamingStation, not from the isPlaying value that
     * is logged. Each call restarts the chosen animation, even when the icon already shows that
     * state.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying()+" : "+isPlayPauseAnimating);
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * Toggles playback for the last station. A streaming station is paused; otherwise the station
     * URL is handed to InternetRadioBottomControl.ReadOPML to be loaded again. Nothing happens
     * when no URL is stored.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is set before the URL check, so even a tap with no stored station skips the
            // next artwork reload.
            duetoplaypause = true;
            if (PreferencesUtility.getLastStationUrl() != null) {
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                    InternetRadioBottomControl.ReadOPML getOpml_BottomControl = new InternetRadioBottomControl.ReadOPML();
                    getOpml_BottomControl.execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }

    /**
     * Watches every Settings.System entry, with descendants, while in local volume mode. On any
     * change it copies the current STREAM_MUSIC level into the seek bar, so changes made
     * elsewhere, such as with the hardware keys, show up here.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            Context mContext = c;
            audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Returns false, declining change notifications that this observer itself causes.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(currentVolume);
        }

    }

    /**
     * Removes the settings observer along with the view that it updates. Nulling the field keeps a
     * later call from unregistering it twice.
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
     * Unregisters the receiver added in onCreateView and closes any popup menu that is still open.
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
     * Refreshes the play/pause icon, because playback may have started or stopped while the
     * fragment was not resumed. The null check covers a resume before any view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
    }
}
