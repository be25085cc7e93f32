/*
 * Drives a Bluetooth now-playing screen: it shows track details and progress from MusicPlayer and
 * sends control commands to a connected device through DarkModeActivity.sendmessage. Byte replies
 * arrive as "sendingmessage" broadcasts, and readMSG turns them into volume, mute, surround and
 * Bazzoke icon updates, or into closing the screen. onCreateView registers the receiver, wires the
 * header buttons, hooks the fragment into the host BasicActivity as its MusicStateListener, binds
 * the remaining views in initComponents and then asks the device for its volume status. Volume
 * takes one of two paths: in SPP mode the device owns the level and the bar follows its reports;
 * otherwise the bar mirrors the system music stream through AudioManager and a settings
 * ContentObserver. Each exit hands the host activity a RESULT_OK intent whose extras say why the
 * screen closed.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import dravoria.polytron.com.polytronaudioconnect.activities.BasicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PHS_6A_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Used both as a log tag and as the second argument of every sendmessage call this screen
     * makes, except the surround and Bazzoke buttons, which pass "ContentValues".
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    private static boolean isPlayPauseAnimating = false;
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap and cleared by the next updateSongDetails call, so that call keeps
     * the current album art instead of loading it again.
     */
    private boolean duetoplaypause = false;

    /**
     * Counter for the progress-update chain in mUpdateProgress: each run takes one off and adds it
     * back only when it posts itself again.
     */
    private int overflowcounter = 0;
    ImageView imvAlbumArt;
    ImageButton btnNext, btnPrevious, btnRepeat, btnMute, btnVolumeDown, btnVolumeUp, btnPlayPause, btnBack, btnEq, btnHome, btnPopupMenu, btnSurround, btnBazzoke;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    LinearLayout layoutSurround;
    SeekBar seekBarVolume;
    RelativeLayout ptmInfo;

    /**
     * Text built from the micprior string resource when the device reports that setting; it is
     * stored here but not shown by any code in this file.
     */
    String MicPrior;
    FiraPopupMenu firaPopupMenu;
    /**
     * False while the user's finger is on the volume bar, so device volume reports in readMSG do
     * not move the bar under the finger.
     */
    private boolean flagVolume = true;
    private AudioManager audioManager;
    /**
     * Last volume level reported by the device or sent to it. In SPP mode, drag events are
     * compared against it so a message goes out only when the level actually changes.
     */
    private int volumeNow;
    private SettingContentObserver mSettingsContentObserver;


    /**
     * Receives the "sendingmessage" broadcasts registered in onCreateView and passes the
     * "databuff" byte array to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };

    /**
     * Decodes one device message. Byte 3 is the command header, byte 4 the command value, and
     * bytes 5 and 6 carry data converted with DarkModeActivity.hexToInt. The first chain updates
     * the UI, while the second, independent check may close the activity. Any exception, including
     * one from a view not yet bound, is caught and ignored.
     */
    public void readMSG(byte[] data) {

        // Messages shorter than five bytes carry no header and value pair and are dropped.
        if (data == null || data.length < 5) return;

        byte cmdHeader = data[3];
        byte cmdValue = data[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (cmdHeader == (byte) 0x8b) + " : " + (cmdValue == (byte) 0x0b) + " : " + (cmdValue == (byte) 0x05));
        try {
            // Volume report: byte 5 picks the mute button icon (0 gives ic_volume_2, anything else
            // ic_volume_off_2) and byte 6 is the level. The level is always stored but shown on
            // the bar only while the user is not dragging it.
            if (cmdHeader == (byte) 0x8b && cmdValue == (byte) 0x05) {
                int value = DarkModeActivity.hexToInt(data[5]);
                volumeNow = DarkModeActivity.hexToInt(data[6]);
                if (flagVolume)
                    seekBarVolume.setProgress(volumeNow);
                if (value == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (cmdHeader == (byte) 0x8b && cmdValue == (byte) 0x0b) {

                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                // Byte 5 chooses the Bazzoke icon (0 means off, anything else on). Byte 6 sets the
                // surround icon only when it is 0 or 1; other values leave it unchanged.
                int value = DarkModeActivity.hexToInt(data[5]);
                int surr = DarkModeActivity.hexToInt(data[6]);
                Log.e("ContentValues", "surround: " + surr);
                if (value == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                Log.e("ContentValues", "surround: " + surr);
                if (surr == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surr == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (cmdHeader == (byte) 0x8b && cmdValue == (byte) 0x0c) {

                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                // Same decoding as the 0x0b branch, applied to the 0x0c command value.
                int value = DarkModeActivity.hexToInt(data[5]);
                int surr = DarkModeActivity.hexToInt(data[6]);
                Log.e("ContentValues", "surround: " + surr);
                if (value == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                Log.e("ContentValues", "surround: " + surr);
                if (surr == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surr == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (cmdHeader == (byte) 0x84 && cmdValue == (byte) 0x2b) {
                // A 0 in byte 5 yields the "On" suffix and a 1 yields "Off"; any other value
                // leaves MicPrior as it was.
                int value = DarkModeActivity.hexToInt(data[5]);
                if (value == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (value == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            }


            // Both 0x81 commands may end this screen: value 0x03 keeps it open, 0x11 returns
            // "turnoffnowplaying", and any other value is returned as the int extra "mode". For
            // example, byte 5 = 0x05 finishes the activity with mode = 5.
            if (cmdHeader == (byte) 0x81 && cmdValue == (byte) 0x02) {

                int value = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + value);
                Intent intent = new Intent();
                switch (value) {

                    case 0x03:
                        break;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", value);
                        break;
                }
                // -1 is Activity.RESULT_OK, so the caller sees a normal result carrying the extras
                // set above.
                if (value != 0x03) {
                    getActivity().setResult(-1, intent);
                    getActivity().finish();
                }
            } else if (cmdHeader == (byte) 0x81 && cmdValue == (byte) 0x03) {

                int value = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + value);
                Intent intent = new Intent();
                switch (value) {
                    case 0x03:
                        break;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", value);
                        break;
                }
                if (value != 0x03) {
                    getActivity().setResult(-1, intent);
                    getActivity().finish();
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Builds the screen. The order matters: the receiver and the MusicStateListener hookup come
     * first, then initComponents binds every view, and only after that is the volume status
     * requested, so the device's reply finds the volume bar and mute button already bound.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);



        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered as not exported, so only broadcasts from inside the app reach it. It is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View rootView;
        rootView = inflater.inflate(R.layout.fragment_phs_6a_nowplaying, container, false);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });


        btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
        // Returns "gohome" = true to the caller before closing, using the same slide-out animation
        // as the back button.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(-1, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });


        btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Set the frame width
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // The menu is 244 dp wide, converted to pixels for the current display density.
                // Its items are identified by position: 0 is change device and 1 is turn off.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                // Popup Menu callbacks
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        switch (position) {
                            case 0:
                                // Sets the shared Constans.FROMCHANGEDEVICE flag before returning
                                // "changedevice" to the caller.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(-1, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                // Toggles playback through MusicPlayer before returning "turnoff"
                                // and closing.
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(-1, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {
                    }
                });

                // Show menu
                firaPopupMenu.show();
            }
        });
        // Casts the host to BasicActivity, so this fragment can only be hosted by that activity
        // type or a subclass.
        setMusicStateListener();
        initComponents(rootView);
        // Asks the device for its current volume status; the reply is decoded by the 0x8b/0x05
        // branch of readMSG.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        // The settings observer is needed only outside SPP mode, where the bar tracks the system
        // music stream. It watches all of Settings.System, including descendant URIs, and
        // onDestroyView removes it.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver);
        }

        return rootView;
    }

    /**
     * Binds the content views and wires their listeners. It finishes with setSongDetails, which
     * fills in the current track and the repeat button.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);

        // Play/Pause Button
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());

        // Circular Seek Bar
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);

        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);

        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        btnSurround = view.findViewById(R.id.surround);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.bazzoke, "ContentValues");

            }
        });
        layoutSurround = view.findViewById(R.id.layout_surround);
        // The surround controls appear only for the device names listed here, or for PAS8E12 when
        // Constans.MCU is "BP". Every other device hides them with GONE.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") && Constans.MCU.equals("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, "ContentValues");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        // Tapping the cover shows the info panel and posts a task that hides it again 5000 ms
        // later. Tapping the panel itself hides it at once.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int delay = 5000; // hide the info panel after 5 sec.

                Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, delay);

            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        // In SPP mode 30 is the top of the volume scale used both for device reports and for
        // setVolume. Otherwise the bar uses the range of the system music stream.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returns false so the SeekBar still handles the touch itself and updates its progress.
        // This listener only adds volume side effects around that.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    // In SPP mode, each drag step sends setVolume only when the level differs from
                    // volumeNow. For example, a drag from 12 to 13 sends one message, and further
                    // moves within 13 send nothing. Outside SPP mode, the system stream is set on
                    // every move with no UI flags.
                    case MotionEvent.ACTION_MOVE:
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != seekBarVolume.getProgress()) {
                                volumeNow = seekBarVolume.getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBarVolume.getProgress(), 0);
                        }


                        break;
                    // Stops device reports from moving the bar while the finger is down.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:

                        // After 500 ms, device reports are allowed to move the bar again and the
                        // final level is sent. It goes to the device in both modes, and to the
                        // system stream as well outside SPP mode.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBarVolume.getProgress(), 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) seekBarVolume.getProgress()), CT_NOW_PLAYING);

                            }
                        }, 500);
                        break;
                }
                return false;

            }
        });


        // Opens the equalizer with request code 1 and a slide-in animation.
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentEq = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intentEq, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        // In SPP mode only the voldown command is sent, and the bar waits for the device's report.
        // Otherwise the system volume is lowered with a feedback sound and the bar is set to the
        // new stream level.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }


            }
        });
        // Mirrors the volume-down button: in SPP mode it sends volup, otherwise it raises the
        // system stream and copies the result to the bar.
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DarkModeActivity.isSPP) {

                    DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }

            }
        });

        // Sends only the mute command; the icon changes when the device's volume report arrives in
        // readMSG.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);


            }
        });


        // The toolbar is optional in the layout. When present it becomes the activity's support
        // action bar, with an up arrow and the fixed title "Bluetooth2".
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();

    }

    /**
     * Watches system settings outside SPP mode. On any change it reads the music stream volume and
     * copies it to the volume bar, so volume-key presses and other apps keep the bar in step.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this observer's own code makes are not delivered back
            // to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);

        }
    }


    /**
     * Fills in the track details, then attaches the seek, next and previous listeners and sets up
     * the repeat button. It runs once, from initComponents.
     */
    private void setSongDetails() {

        updateSongDetails();
        setSeekBarListener();


        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Next and previous run 200 ms after the tap through a new main-thread
                    // Handler, not directly in the click.
                    int delay = 200; // delay for 200 ms.

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, delay);
                }
            });

        }
        if (btnPrevious != null) {

            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int delay = 200; // delay for 200 ms.

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // false is passed as the second argument to MusicPlayer.previous
                            // unchanged.
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, delay);


                }
            });

        }

        updateRepeatState();
    }

    /**
     * Picks the repeat icon from the player's repeat and shuffle modes, defaulting to
     * ic_repeat_off when repeat is neither 1 nor 2. For example, repeat 2 with shuffle 1 shows
     * ic_shuffle_on. It then re-attaches the click listener, which cycles the mode and calls this
     * method again to refresh the icon.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null) return;

        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);

        if (getActivity() == null) return;
        // repeat mode 2 = all, 1 = current; shuffle mode 0 = none, 1 = normal, 2 = auto
        if (MusicPlayer.getRepeatMode() == 2) {
            if (MusicPlayer.getShuffleMode() == 0) {
                drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
            } else if (MusicPlayer.getShuffleMode() == 1 ||
                    MusicPlayer.getShuffleMode() == 2) {
                drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
            }
        } else if (MusicPlayer.getRepeatMode() == 1) {
            drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
        }

        Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
        btnRepeat.setImageDrawable(drawable);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.cycleRepeat();
                updateRepeatState();
            }
        });

    }

    /**
     * Refreshes the screen from MusicPlayer's current track. It runs on every onMetaChanged and
     * during setup. It reloads the cover unless a play/pause tap preceded it, updates the
     * play/pause icon and text fields, and restarts the progress loop.
     */
    public void updateSongDetails() {

        if (!duetoplaypause && imvAlbumArt != null) {
            // The cover is cached in memory, and ic_blankcover is shown when the album art URI
            // cannot be loaded.
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }
            });
        }

        // Cleared after every call, so a single play/pause tap suppresses at most one cover
        // reload.
        duetoplaypause = false;

        if (btnPlayPause != null) {
            updatePlayPauseButton();
        }
        if (txtSongTitle != null)
            txtSongTitle.setText(MusicPlayer.getTrackName());

        if (txtSongAlbum != null)
            txtSongAlbum.setText(MusicPlayer.getAlbumName());

        if (txtSongArtist != null)
            txtSongArtist.setText(MusicPlayer.getArtistName());

        if (circularSeekBarProgress != null) {
            // The circular bar's maximum is the track duration in the player's units, which
            // matches the positions mUpdateProgress later writes as progress.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());

            if (mUpdateProgress != null) {
                // Any pending progress update on this view is dropped before a new one is posted
                // 10 ms out, so a track change does not add a second loop from here.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);

        }
    }

    /**
     * Marks the tap with duetoplaypause and toggles playback 300 ms later through a new
     * main-thread Handler.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            duetoplaypause = true;
            int delay = 300; // delay for 300 ms.

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, delay);
        }
    }

    /**
     * Shows ic_pause_dark while the player is playing and ic_play_dark otherwise;
     * isPlayPauseAnimating is only logged here.
     */
    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);

        if (MusicPlayer.isPlaying())
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        else
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
    }

    /**
     * Seeks only for user drags. The loop in mUpdateProgress sets progress with fromUser false, so
     * its updates do not seek the player back.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Removes the settings observer together with the view it updates, and nulls the field so a
     * second call does nothing.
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
     * Unregisters the broadcast receiver registered in onCreateView and closes the popup menu if
     * one was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();

    }

    /**
     * Progress loop: it copies the player position into the circular bar and the "elapsed of
     * total" text, whose values are divided by 1000 before formatting. It keeps re-posting itself
     * only while music is playing.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {

            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null) {
                    if (getActivity() != null)

                        txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            // Every run first takes one off the counter. A run that re-posts adds it back, so a
            // single running chain keeps the counter at 0.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // The delay aims the next run half way into a later second. For example, at
                // position 2300 the delay is 1500 - 300 = 1200, so the next run lands near 3500.
                // The delay always falls between 501 and 1500.
                int delay = (int) (1500 - position % 1000);
                // The chain continues only while the counter is negative and fragmentPaused is
                // false. When playback stops, no new run is posted until onResume or
                // updateSongDetails starts the loop again.
                if (overflowcounter < 0 && fragmentPaused == false) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    /**
     * Clears fragmentPaused and starts the progress loop 10 ms later, so the display catches up
     * after the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMetaChanged() {

        // Every metadata change from the player refreshes the whole track display.
        updateSongDetails();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlaylistChanged() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restartLoader() {
    }

    /**
     * Registers this fragment with the host BasicActivity, so the activity's metadata callbacks
     * reach onMetaChanged here.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(PHS_6A_NowPlayingFragment.this);
    }
}
