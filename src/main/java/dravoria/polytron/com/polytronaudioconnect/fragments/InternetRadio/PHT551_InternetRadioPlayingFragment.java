/*
 * Shows the internet-radio now-playing screen and links its controls to a connected speaker.
 * Button taps and seekbar drags become ModeActivity.sendmessage calls. Device replies arrive as
 * "sendingmessage" broadcasts, and readMSG decodes their byte frames into volume, mute, bass,
 * light and mode-switch updates. When ModeActivity.isSPP is false, the volume controls drive the
 * phone's music stream instead, and a settings observer keeps the bar in step. Station name,
 * description, thumbnail and URL come from PreferencesUtility, and favourites are saved to or
 * removed from DBHelper. The receiver stays registered from onCreateView to onDestroy, the
 * observer only until onDestroyView.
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

public class PHT551_InternetRadioPlayingFragment extends Fragment {
    ImageView mNPstationThumb, mBlurredArt;
    TextView mNPstationName, mNPstationDesc, elapsedtime;
    CircularSeekBar mProgress;
    ImageButton playPauseFloating, repeat, btnMute, volume_down, volume_up;
    private ImageButton butFav, butLight, butBazz;
    private DBHelper dbhelper;
    private SettingContentObserver mSettingsContentObserver;
    /**
     * Set to false in onResume; nothing shown here sets it to true or reads it.
     */
    boolean fragmentPaused = false;
    private boolean duetoplaypause = false;
    private AudioManager audioManager;
    private SeekBar seekbar_volume;
    private Button mNavigation;
    private ImageButton modeMenuButton;
    private RelativeLayout ptmInfo;
    private FiraPopupMenu overflowMenu;
    int overflowcounter = 0;
    /**
     * While true, incoming volume reports move seekbar_volume. The touch listener clears it during
     * a drag so device replies cannot pull the thumb away from the user's finger.
     */
    private boolean flagVolume =true;
    /**
     * Used both as the log tag and as the second argument of every ModeActivity.sendmessage call
     * on this screen.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment123";
    /**
     * Last mute value decoded by readMSG: 0 means unmuted, which selects the volume_up icon.
     */
    private int mute;
    /**
     * Last known volume level. readMSG updates it, and the SPP drag handler compares against it so
     * that only changed levels are sent.
     */
    private int volumeNow;

    /**
     * Handles two actions, both registered in onCreateView: raw device frames, passed to readMSG,
     * and play-state updates, which run the matching play/pause animation on mPlayPauseView.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The two action checks are independent ifs, so each intent is tested against both;
            // only one can match, because an intent has a single action.
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] testSding = intent.getByteArrayExtra("databuff");
                readMSG(testSding);
            }

            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                if (intent.getBooleanExtra("isStationPlaying",
                        false)) {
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

    /**
     * Decodes one device frame by byte 3 and byte 4. With -117 and 5, bytes 5 and 6 are mute and
     * volume. With -117 and 11, they are bass and light. With -127 and 2 or 3, byte 5 is a mode
     * number. Frames shorter than 5 bytes are dropped. Any exception raised while handling is
     * caught and ignored, for example a 5-byte frame that passes the length check but has no byte
     * 5, so the views keep their previous state.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        byte b = data[3];
        byte headOPARA = data[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " +
                (b == -117) + " : " +
                (headOPARA == 11) + (" : ") + (headOPARA ==
                5));
        try {
            // Example: a frame with data[5]=0 and data[6]=12 stores mute 0 and volume 12, moves
            // the bar to 12 unless a drag is in progress, and shows the unmuted icon.
            if (b == -117 && headOPARA == 5) {
                int mu = ModeActivity.hexToInt(data[5]), vo = ModeActivity.hexToInt(data[6]);
                mute = mu;
                volumeNow = vo;
                if (flagVolume){
                    seekbar_volume.setProgress(vo);
                }
                if (mu == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);//Unmutes
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);//Mutes
                }
            } else if (b == -117 && headOPARA == 11) {
                int bas = ModeActivity.hexToInt(data[5]), li = ModeActivity.hexToInt(data[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bas);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + li);
                Log.e("Yossi", "readMSG: Type = ");
                if (bas == 0) {
                    butBazz.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    butBazz.setImageResource(R.drawable.ic_bazzoke_on);
                }

                // Constans.changeBgLight picks the light button's look from the decoded light
                // value.
                Constans.changeBgLight(butLight, li);


            }
            // Mode frames start a separate if chain, so they are checked even when the volume or
            // bass branch above has not matched.
            if (b == -127 && headOPARA == 2) {
                int select = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + select);
                // Any mode other than 3 closes this screen and hands the mode number to the caller
                // through the result intent. For example, select 1 returns mode=1 with RESULT_OK.
                // Mode 3 leaves the screen open.
                if (select != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", select);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (b == -127 && headOPARA == 3) {
                int select = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + select);
                if (select != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", select);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }

        } catch (Exception e) {

        }
    }

    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    /**
     * Static, so the animation state is shared by all instances. The animation callbacks
     * registered in initComponents set it to true when an animation starts and to false when it
     * ends.
     */
    public static boolean isPlayPauseAnimating;
    private ImageView mPlayPauseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter("sendingmessage");
        filter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        View view = inflater.inflate(R.layout.fragment_pht_551_internetradio_playing, container, false);
        //Button navigation
        mNavigation = (Button) view.findViewById(R.id.nav_button);
        // The navigation button only finishes the host activity and sets no result.
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup is 244 dp wide, converted to pixels for the current display density.
                // At a density of 2.0 that is 488 px.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int width = 244;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        width,
                        getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(view.getContext(),
                        modeMenuButton,
                        px);

                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                // The power item is added only with SPP, so position 2 can only be clicked in that
                // case.
                if (ModeActivity.isSPP) {
                    overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                }

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order in which items were added above: 0 is change
                        // device, 1 is speaker mode, 2 is turn off.
                        switch (position) {
                            // Change device resets ModeActivity.currentMode to 0, pauses the radio
                            // and returns mode -1, which tells the caller that no speaker mode was
                            // chosen.
                            case 0:
                                ModeActivity.currentMode = 0;

                                MusicPlayer.pauseRadio();

                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                // Speaker mode only sends the surround command; the screen stays
                                // open.
                                ModeActivity.sendmessage(Constants.surround,CT_NOW_PLAYING);
                                break;
                            // Turn off: the device is switched to mode 17 and radio paused, and
                            // mode 17 is returned to the caller.
                            case 2:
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
        // These two requests prompt the device to report its state, and readMSG then fills in the
        // volume bar, mute icon, bass icon and light button.
        ModeActivity.sendmessage(Constants.volstatus,CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight,CT_NOW_PLAYING);
        // Without SPP, track system setting changes so the bar follows volume changes made outside
        // this screen. The observer is unregistered in onDestroyView.
        if (!ModeActivity.isSPP) {
            // new Handler() binds to the looper of the thread running onCreateView, so onChange
            // runs on that same thread and may touch seekbar_volume.
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    /**
     * Observes every system setting, including descendants of Settings.System.CONTENT_URI. On each
     * change it re-reads the music stream volume and copies it onto seekbar_volume, whatever
     * setting actually changed.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false tells the framework this observer does not want notifications for
            // changes it caused itself.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int y = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(y);
        }
    }

    /**
     * Binds every view, wires each listener and loads the play/pause animations. It must run
     * before setSongDetails, which it calls at the end, and before readMSG can update the views.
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
        butBazz = (ImageButton) view.findViewById(R.id.bazzoke);
        butLight = (ImageButton) view.findViewById(R.id.light);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);

        // On the PMA9310 the light button is always hidden, whatever the SPP state.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310")) {
            butLight.setVisibility(View.GONE);
        }

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the info panel hides it; nothing in this file shows it again.
                view.setVisibility(View.GONE);
            }
        });

        // Two animated drawables are swapped into mPlayPauseView: one morphs play into pause and
        // the other morphs pause into play.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable
                (R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable
                (R.drawable.pause_to_play_animation, null);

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


        /// volume seekbar
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false at the end leaves the event unconsumed, so the SeekBar still
                // moves its own thumb. This listener only adds side effects.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Waits 500 ms after the finger lifts, then resumes accepting device
                        // reports and sends the bar's final progress as the volume. This sends a
                        // value even when the drag already sent one.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()),CT_NOW_PLAYING);
                            }
                        },500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With SPP, a message is sent only when the level changes. For example,
                        // dragging across 10, 10, 11 sends 10 and then 11. Without SPP, the
                        // phone's music stream is set directly, with no flags, so no system UI or
                        // sound is triggered.
                        if (ModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow),CT_NOW_PLAYING);
                            }
                        } else
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        break;
                }
                return false;
            }
        });


        /// without SPP the seekbar follows the phone's music volume
        if (!ModeActivity.isSPP) {
            // Without SPP there is no device to control, so bass, light and mute are hidden. The
            // bar is then resized to the phone's music stream range and set to its current level.
            butBazz.setVisibility(View.GONE);
            butLight.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);
            seekbar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With SPP, the step is done by the device, and the bar moves when its reply
                // reaches readMSG. Without SPP, the phone volume is stepped with a feedback sound
                // and the bar is re-read at once.
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.voldown,CT_NOW_PLAYING);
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
                    ModeActivity.sendmessage(Constants.volup,CT_NOW_PLAYING);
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
                ModeActivity.sendmessage(Constants.mute,CT_NOW_PLAYING);
            }
        });


        // The favourite check is keyed by the last station's name. If no name is stored,
        // isStationSaved receives null.
        String urlStringRadio = null;
        if (PreferencesUtility.getLastStationName() != null) {
            urlStringRadio = PreferencesUtility.getLastStationName();
        }

        boolean isStationSaved = dbhelper.isStationSaved(urlStringRadio);

        // The icon is only switched to off here; the saved state is left as the layout
        // default.
        if (!isStationSaved) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }

        // Tapping does nothing when no station name is stored. Otherwise it saves an unsaved
        // station or, for a saved one, opens the delete confirmation.
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreferencesUtility.getLastStationName() != null) {
                    String urlStringRadio = null;

                    if (PreferencesUtility.getLastStationName() != null) {
                        urlStringRadio = PreferencesUtility.getLastStationName();
                    }

                    boolean isStationSaved = dbhelper.isStationSaved(urlStringRadio);

                    // Not saved yet: store it with description, thumbnail and stream URL from
                    // preferences, then show the icon as saved.
                    if (!isStationSaved) {

                        // Despite their variable names, these hold the description, the thumbnail
                        // URI and the stream URL. Each is fetched only if a name is stored, which
                        // was already checked above.
                        String stationName = null;
                        if (PreferencesUtility.getLastStationName() != null) {
                            stationName = PreferencesUtility.getLastStationDesc();
                        }

                        String stationType = null;
                        if (PreferencesUtility.getLastStationName() != null) {
                            stationType = PreferencesUtility.getLastStationThumb();
                        }

                        String stationLink = null;
                        if (PreferencesUtility.getLastStationName() != null) {
                            stationLink = PreferencesUtility.getLastStationUrl();
                        }

                        // Passed to the constructor in this order: "audio", name, stream URL,
                        // thumbnail, description.
                        Station station = new Station("audio", urlStringRadio, stationLink, stationType,
                                stationName);
                        dbhelper.insertIRStation(station);
                        butFav.setImageResource(R.drawable.ic_fav_on);

                    } else {
                        openDialog(urlStringRadio);
                    }
                }
            }
        });

        butBazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constans.BAZZOKE is reset to 0 before each bass toggle is sent. The icon only
                // changes when the device's status frame arrives in readMSG.
                Constans.BAZZOKE = 0;
                ModeActivity.sendmessage(Constants.bazzoke,CT_NOW_PLAYING);
            }
        });

        // A short tap sends next_color and a long press sends random_color. Returning true from
        // the long press stops it from also firing the click.
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(Constants.next_color,CT_NOW_PLAYING);
            }
        });

        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ModeActivity.sendmessage(Constants.random_color,CT_NOW_PLAYING);
                return true;
            }
        });


        Toolbar mToolBar = view.findViewById(R.id.toolbar);
        // When the layout has a toolbar, it becomes the activity's action bar with the up arrow
        // enabled.
        if (mToolBar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Asks for confirmation before deleting the station named stationName. The icon switches to
     * off only when the delete reports at least one removed row, so a failed delete leaves it
     * showing as saved.
     */
    private void openDialog(String stationName) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = dialog.findViewById(R.id.dialog_delete_title);
        TextView txtMessage = dialog.findViewById(R.id.dialog_delete_message);
        txtTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        txtMessage.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button btnCancel = dialog.findViewById(R.id.cancel_delete_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnOk = dialog.findViewById(R.id.ok_delete_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dbhelper.deleteIRStation(stationName) > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fills in the station details, then attaches the play/pause click handler if the floating
     * button exists in the layout.
     */
    private void setSongDetails() {

        updateSongDetails();

        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }


    }

    /**
     * Does nothing when no stream URL is stored. Otherwise it pauses a station that is streaming,
     * or resolves and starts the last URL through InternetRadioBottomControl.ReadOPML.
     * duetoplaypause makes the next updateSongDetails call skip the thumbnail reload once.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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
     * Refreshes thumbnail, play/pause state, name and description from the last station in
     * preferences. Each view is null-checked, so this can be called before the views are bound.
     */
    public void updateSongDetails() {

        // The thumbnail is cached in memory and falls back to ic_blankcover if loading fails. The
        // listener's completion hook does nothing.
        if (!duetoplaypause && mNPstationThumb != null) {
            ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb()
                    , mNPstationThumb, new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.ic_blankcover).build()
                    , new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                        }
                    });
        }

        // Cleared every call, so the skip triggered by a play/pause tap applies to one update
        // only.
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
     * Picks the animation from whether a station is streaming now, not from the last broadcast.
     * onResume calls it again so the icon is correct after returning to the screen.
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
        // Nulled after unregistering so a second onDestroyView cannot unregister it twice. It
        // stays null with SPP, because it was never created then.
        if (mSettingsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed here rather than in onDestroyView. It therefore outlives the
        // views, and a broadcast arriving after onDestroyView still reaches readMSG.
        requireContext().unregisterReceiver(broadcastReceiver);

        // The popup exists only once the menu button has been tapped, so it is dismissed only if
        // it was created.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
    }


}
