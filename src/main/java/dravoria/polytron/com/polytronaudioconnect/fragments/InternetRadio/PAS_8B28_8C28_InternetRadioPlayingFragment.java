/*
 * Drives the now-playing screen for an internet radio station on a connected speaker. It shows the
 * last station's name, description and artwork from preferences, toggles streaming through
 * MusicPlayer, and keeps a volume bar, mute icon and light button in step with the device.
 * onCreateView registers a broadcast receiver whose frames go to readMSG, which updates volume and
 * mute state, recolours the light button, or finishes the activity with a mode result when the
 * device reports another mode. User actions go out as commands through ModeActivity.sendmessage,
 * or to the phone's music stream when ModeActivity.isSPP is false, where a settings observer
 * mirrors outside volume changes. The receiver is released in onDestroy and the observer in
 * onDestroyView.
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
import dravoria.polytron.com.polytronaudioconnect.activities.PAS_8B28_8C28_ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PAS_8B28_8C28_ListKaraokeActivity;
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
 * The hosting activity is finished with a result Intent carrying an int "mode" extra when the user
 * leaves through the menu or the device switches mode. The activity is cast to AppCompatActivity
 * when a toolbar is present in the layout.
 */
public class PAS_8B28_8C28_InternetRadioPlayingFragment extends Fragment {

    ImageButton volume_down;
    ImageButton volume_up;
    private ImageButton modeMenuButton;
    private Button mNavigation;


    private ImageView mPlayPauseView;

    ImageButton playPauseFloating;
    private ImageButton butFav;


    CircularSeekBar mProgress;


    TextView elapsedtime;

    ImageView mNPstationThumb;
    ImageView mBlurredArt;

    TextView mNPstationName;
    TextView mNPstationDesc;
    ImageButton repeat;
    ImageButton btnMute;
    private SeekBar seekbar_volume;
    private RelativeLayout ptmInfo;
    ImageButton butLight;
    RelativeLayout layButLight;
    private AudioManager audioManager;
    private SettingContentObserver mSettingsContentObserver;
    /**
     * Last mute flag reported by the device in a volume frame; the mute icon is chosen from it in
     * readMSG.
     */
    private int mute;
    /**
     * Last volume level from the device; in SPP mode it is also overwritten while dragging, so a
     * command goes out only when the level actually changes.
     */
    private int volumeNow;
    boolean fragmentPaused = false;

    private DBHelper dbhelper;

    private FiraPopupMenu overflowMenu;

    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;

    /**
     * Static, so it is shared by every instance and can be read from elsewhere. It is set true
     * when either play/pause animation starts and false when it ends, which is tracked only on API
     * 23 and above, where the callbacks are registered.
     */
    public static boolean isPlayPauseAnimating;

    /**
     * Set by PlayPauseOnClick so that the next updateSongDetails call keeps the current artwork
     * instead of loading it again.
     */
    private boolean duetoplaypause = false;

    /**
     * Serves both as the log tag and as the second argument to every ModeActivity.sendmessage call
     * here.
     */
    private static String CT_NOW_PLAYING = PAS_8B28_8C28_InternetRadioPlayingFragment.class.getName();

    int overflowcounter = 0;

    /**
     * While false, device volume reports do not move the seek bar. It is cleared when a drag
     * starts and set again 500 ms after the finger lifts, so the bar does not jump back under the
     * user's finger.
     */
    private boolean flagVolume = true;

    /**
     * One filter carries two actions: raw device frames under "sendingmessage", passed as a byte
     * array in "databuff", and a play-state update whose "isStationPlaying" extra picks which
     * animated icon runs.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                readMSG(intent.getByteArrayExtra("databuff"));
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                // A missing extra counts as not playing, so the pause-to-play animation runs.
                if (intent.getBooleanExtra("isStationPlaying", false)) {
                    Log.e("StateRadio", "PLAY");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                        drawablePlaytoPauseStart.start();
                    }
                } else {
                    Log.e("StateRadio", "PAUSE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                        drawablePlaytoPauseEnd.start();
                    }
                }
            }
        }
    };

    /**
     * Takes the command pair from bytes 3 and 4 of a frame and acts on it. Frames that are null or
     * shorter than five bytes return before any index is read, and value bytes are converted with
     * ModeActivity.hexToInt.
     */
    public void readMSG(byte[] readMessage) {
        if (readMessage == null || readMessage.length < 5) {
            return;
        }
        byte cmd1 = readMessage[3];
        byte cmd2 = readMessage[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (cmd1 == (byte) 0x8b ? true : false) + " : " + ((cmd2 == (byte) 0x0b) ? true : false) + " : " + ((cmd2 == (byte) 0x05) ? true : false));

        // Everything below runs inside a try whose catch discards any exception, so a frame that
        // fails part way leaves the later steps undone without any error shown.
        try {
            // In a volume report, byte 5 is the mute state and byte 6 the level. The level is
            // always stored but reaches the bar only when flagVolume is set. A mute of 0 shows the
            // volume-up icon, and any other value shows the muted icon.
            if (cmd1 == (byte) 0x8b && cmd2 == 0x05) {
                int mute = ModeActivity.hexToInt(readMessage[5]);
                int volume = ModeActivity.hexToInt(readMessage[6]);
                this.mute = mute;
                this.volumeNow = volume;
                if (flagVolume)
                    seekbar_volume.setProgress(volumeNow);
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.volume_up);
                else btnMute.setImageResource(R.drawable.ic_mute_off);
            } else if (cmd1 == (byte) 0x8b && cmd2 == 0x0b) {
                int get_color = ModeActivity.hexToInt(readMessage[6]);
                Constans.changeBgLight(butLight, get_color);
            }

            {
                // Mode reports are checked separately from the volume and light branch. For
                // command 2 or 3 under 0x81, byte 5 is the mode: any value but 3 is returned to
                // the caller and closes the activity, while 3 leaves the screen open.
                if (cmd1 == (byte) 0x81 && cmd2 == 2) {
                    int mode = ModeActivity.hexToInt(readMessage[5]);
                    Log.e(CT_NOW_PLAYING, "readMSG1: " + mode);
                    if (mode != 3) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                } else if (cmd1 == (byte) 0x81 && cmd2 == 3) {
                    int mode = ModeActivity.hexToInt(readMessage[5]);
                    Log.e(CT_NOW_PLAYING, "readMSG2: " + mode);
                    if (mode != 3) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }

                }

            }
        } catch (Exception e) {

        }

    }


    public PAS_8B28_8C28_InternetRadioPlayingFragment() {
        // Required empty public constructor
    }


    /**
     * Broadcasts go to the main thread, which is busy in this method, so a frame that arrives
     * during it is handled only after the views are bound. Constants.volstatus is sent last, after
     * initComponents has assigned seekbar_volume and btnMute for its reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the hardware volume keys act on the music stream while the activity is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        intentFilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app.
            ContextCompat.registerReceiver(
                requireContext(),
                broadcastReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            );
        } else {
            ContextCompat.registerReceiver(
                requireContext(),
                broadcastReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            );
        }
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pas_8b28_8c28_internetradio_playing, container, false);
        mNavigation = rootView.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = rootView.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // The popup width is 244 dp converted to pixels; at a display density of 2.0, for
                // example, it comes to 488 px.
                int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new popup is built on every tap, replacing the reference that onDestroy
                // dismisses.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, menuWidth);

                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent returnIntent = new Intent();
                        // Positions follow the order in which the items were added: 0 change
                        // device, 1 equalizer, 2 karaoke, 3 turn off.
                        switch (position){
                            case 0:
                                // Resets the shared current mode, stops the stream and returns -1
                                // as the mode to the caller.
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                returnIntent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                                break;
                            case 1:
                                // The equalizer and karaoke lists open over this screen with
                                // request code 1, so this screen stays underneath.
                                Intent i1 = new Intent(getContext(), PAS_8B28_8C28_ListEqualizerActivity.class);
                                startActivityForResult(i1, 1);
                                break;
                            case 2:
                                Intent i2 = new Intent(getContext(), PAS_8B28_8C28_ListKaraokeActivity.class);
                                startActivityForResult(i2, 1);
                                break;
                            case 3:
                                // The turn-off item sends mode 17 to the device and, like case 0,
                                // returns the mode to the caller.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                returnIntent.putExtra("mode", 17);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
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

        initComponents(rootView);

        // Asks the device for its volume status; the reply arrives as a frame through the receiver
        // and readMSG.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        // Outside SPP mode the seek bar mirrors the phone's music stream. Any change under
        // Settings.System, with descendants included, makes the observer read the volume again.
        if (!ModeActivity.isSPP) {
            mSettingsContentObserver = new PAS_8B28_8C28_InternetRadioPlayingFragment.SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return rootView;
    }

    /**
     * Binds views, sets per-device visibility, prepares the play/pause animations, wires each
     * control to a device command or an AudioManager call, then fills in the station details. It
     * needs audioManager and dbhelper already set, which onCreateView does first.
     */
    public void initComponents(View rootView) {
        mNPstationThumb = rootView.findViewById(R.id.album_art);
        repeat = rootView.findViewById(R.id.repeat);
        btnMute = rootView.findViewById(R.id.mute);
        mNPstationName = rootView.findViewById(R.id.song_title);
        mNPstationDesc = rootView.findViewById(R.id.song_artist);
        elapsedtime = rootView.findViewById(R.id.song_elapsed_time);
        playPauseFloating = rootView.findViewById(R.id.playpausefloating);
        mPlayPauseView = rootView.findViewById(R.id.play_pause);
        mProgress = rootView.findViewById(R.id.circular_seekbar);
        butFav = rootView.findViewById(R.id.btnFav);
        volume_down = rootView.findViewById(R.id.volume_down);
        volume_up = rootView.findViewById(R.id.volume_up);
        seekbar_volume = rootView.findViewById(R.id.seekbar_volume);

        ptmInfo = rootView.findViewById(R.id.ptm_info);
        butLight = rootView.findViewById(R.id.light);
        layButLight = rootView.findViewById(R.id.layButLight);
        // The light button and its container are hidden only when the device name is exactly
        // "PAS8B28".
        if (Constans.DEVICE_NAME.equals("PAS8B28")) {
            butLight.setVisibility(View.GONE);
            layButLight.setVisibility(View.GONE);
        } else {
            layButLight.setVisibility(View.VISIBLE);
            butLight.setVisibility(View.VISIBLE);
        }
        // Tapping the info panel hides it; nothing in this class shows it again.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // The animated icons exist only on API 21 and above; below that this class never changes
        // the play/pause icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
            drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
            }
        }
        // In SPP mode the volume range is 0 to 30 and the progress value is sent to the device
        // unchanged, as a char. Otherwise it spans the music stream's range.
        seekbar_volume.setMax(ModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returning false lets the SeekBar handle each event as well, so its progress follows the
        // finger and can be read here.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops device reports from moving the bar while the user drags it.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode a command goes out only when the level changes. Dragging
                        // from 12 to 13 sends one setVolume with char 13, and further moves that
                        // stay at 13 send nothing.
                        if (ModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            // Otherwise the phone's music stream follows the bar directly; with
                            // flags of 0, no system volume panel is shown.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 500 ms after release, reports may move the bar again and the final
                        // progress is sent to the device as a setVolume command. This send happens
                        // in both modes.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In SPP mode the device takes the step and the bar is not changed here. Otherwise
                // the phone adjusts with a feedback sound and the bar is set from the music
                // stream's new level.
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {

                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekbar_volume.setProgress(val);
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + val);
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
                    int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekbar_volume.setProgress(val);
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + val);
                }
            }
        });
        // The mute icon is not toggled here; it changes only in readMSG, from the mute byte of a
        // volume frame.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });
        // A tap asks the device for the next colour and a long press for a random one. Returning
        // true from the long press stops it from also firing the tap.
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });
        // The heart keeps the layout's icon unless the last station is missing from the database,
        // in which case it shows the off icon.
        String name = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null;
        if (!dbhelper.isStationSaved(name))
            butFav.setImageResource(R.drawable.ic_fav_off);
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no station name is stored. An unsaved station is inserted
                // with type "audio" and the stored description, thumbnail and URL, while a saved
                // one asks for confirmation before it is deleted.
                if (PreferencesUtility.getLastStationName() != null) {
                    String name = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null;
                    boolean isSaved = dbhelper.isStationSaved(name);
                    if (!isSaved) {
                        String desc = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationDesc() : null;
                        String thumb = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationThumb() : null;
                        String url = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationUrl() : null;

                        dbhelper.insertIRStation(new Station("audio", name, url, thumb, desc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(name);
                    }
                }
            }
        });
        // When the layout has a toolbar, it becomes the activity's action bar with an up arrow and
        // a fixed title.
        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Shows a delete confirmation. The heart turns off only when deleteIRStation reports at least
     * one removed row, and the dialog closes either way.
     */
    private void openDialog(final String name) {
        final Dialog deleteDialog = new Dialog(getContext());
        deleteDialog.setContentView(R.layout.delete_dialog);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView dialog_title = deleteDialog.findViewById(R.id.dialog_delete_title);
        TextView dialog_description = deleteDialog.findViewById(R.id.dialog_delete_message);

        dialog_title.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        dialog_description.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button btnCancel = (Button) deleteDialog.findViewById(R.id.cancel_delete_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        Button btnRemove = (Button) deleteDialog.findViewById(R.id.ok_delete_button);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int remove = dbhelper.deleteIRStation(name);
                if (remove > 0)
                    butFav.setImageResource(R.drawable.ic_fav_off);
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * Fills in the details once and then attaches the play/pause handler to the floating button,
     * if present.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }


    /**
     * Refreshes the artwork, play/pause icon and text from the last station stored in preferences.
     * After a play/pause tap sets duetoplaypause, the next call skips the image reload and clears
     * the flag, so only one call is skipped.
     */
    public void updateSongDetails() {
        if (duetoplaypause == false) {
            if (mNPstationThumb != null) {
                // Artwork is cached in memory and falls back to the blank cover when loading
                // fails; the completion callback adds nothing.
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb,
                        new DisplayImageOptions.Builder().cacheInMemory(true)
                                .showImageOnFail(R.drawable.ic_blankcover).build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }
                        });
            }
        }
        duetoplaypause = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
        if (mNPstationName != null) {
            // A missing name or description passes null, which a TextView shows as empty text.
            mNPstationName.setText(PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null);
        }
        if (mNPstationDesc != null) {
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc() != null ? PreferencesUtility.getLastStationDesc() : null);
        }
    }

    /**
     * Picks the animation from MusicPlayer.isStreamingStation: streaming runs play-to-pause and
     * anything else runs pause-to-play. Each call starts the animation again, even when the icon
     * already matches.
     */
    public void updatePlayPauseFloatingButton() {
        if (MusicPlayer.isStreamingStation()) {// if current track is playing then show a pause button
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                drawablePlaytoPauseStart.start();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                drawablePlaytoPauseEnd.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after unregistering means a second pass does nothing more.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered. The settings observer registered
        // there is unregistered in onDestroyView.
        requireContext().unregisterReceiver(broadcastReceiver);

        // Closes the popup if one was ever opened, so it does not outlive the fragment.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
    }



    /**
     * Acts only when a station URL is stored: a station that is streaming is paused, otherwise the
     * URL goes to a new InternetRadioBottomControl.ReadOPML through execute. The icon is not
     * changed here; it follows the receiver's play-state broadcast or the next
     * updatePlayPauseFloatingButton call.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Set before anything else, so the next updateSongDetails keeps the current artwork.
            duetoplaypause = true;
            if (PreferencesUtility.getLastStationUrl() != null) {
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                    InternetRadioBottomControl.ReadOPML readOPML = new InternetRadioBottomControl.ReadOPML();
                    readOPML.execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }

    /**
     * Brings the icon back in line with the player each time the screen returns, since playback
     * may have changed while it was hidden.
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
     * Registered only outside SPP mode. On any change under the system settings, it reads the
     * music stream level and moves the seek bar to it.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            // Takes its own AudioManager from the given context rather than sharing the fragment's
            // field.
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Returning false means changes flagged as made by this observer itself are not delivered
         * to it.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(volume);
        }
    }

}
