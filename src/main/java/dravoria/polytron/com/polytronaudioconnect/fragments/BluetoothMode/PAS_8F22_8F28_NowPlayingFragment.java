/*
 * Drives a now-playing screen that shows the current MusicPlayer track and also acts as a remote
 * control for a connected speaker. Commands go out through DarkModeActivity.sendmessage. Replies
 * arrive as byte frames in a local "sendingmessage" broadcast, and readMSG decodes them to update
 * the volume slider and the mute, light and surround icons, or to close the host activity with a
 * result. Track details are refreshed through the MusicStateListener callback onMetaChanged, and a
 * self-rescheduling runnable moves the circular progress bar during playback. Volume goes to the
 * device when DarkModeActivity.isSPP is set, and to the phone's music stream otherwise.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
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

public class PAS_8F22_8F28_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Used both as the log tag and as the second argument to every DarkModeActivity.sendmessage
     * call made here.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnMute;
    ImageButton btnLight;
    ImageButton btnEq;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;
    ImageButton btnPlayPause;
    ImageButton btnPopupMenu;
    CircularSeekBar circularSeekBarProgress;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    SeekBar seekBarVolume;
    RelativeLayout ptmInfo;
    ImageButton btnSuperbass;
    ImageButton btnSurround;
    FiraPopupMenu firaPopupMenu;
    ImageButton btnBack;
    ImageButton btnHome;
    /**
     * Only read by mUpdateProgress, which stops rescheduling itself while this is true; onResume
     * clears it.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause click so that the next updateSongDetails skips reloading the album art;
     * updateSongDetails resets it right after that check.
     */
    private boolean duetoplaypause = false;
    /**
     * Balance counter for the progress runnable: each run subtracts one and each reschedule adds
     * it back, so a running chain leaves it unchanged and a chain that stops leaves it one lower.
     */
    private int overflowcounter = 0;
    /**
     * True unless the user is touching the volume slider; while false, volume reports from the
     * device update volumeNow but do not move the slider thumb.
     */
    private boolean flagVolume = true;
    private static boolean isPlayPauseAnimating = false;
    /**
     * Last volume known over SPP, either reported by the device or sent by a drag, so a drag only
     * sends a command when the value actually changes.
     */
    private int volumeNow;
    /**
     * Created only when not in SPP mode, so it stays null over SPP and onDestroyView skips
     * unregistering it.
     */
    private SettingContentObserver mSettingsContentObserver;

    /**
     * Assigned in onCreateView before initComponents runs, because the slider setup and volume
     * buttons read it.
     */
    private AudioManager audioManager;
    LinearLayout layoutSurround;

    /**
     * Receives the frames delivered to this screen; the raw bytes sit in the "databuff" extra, and
     * the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] buffer = intent.getByteArrayExtra("databuff");
            readMSG(buffer);

        }
    };

    /**
     * Dispatches a frame on the pair (data[3], data[4]). A null frame or one shorter than five
     * bytes is ignored. Cases that read data[5] or data[6] on a shorter frame throw inside the try
     * and are swallowed by the empty catch, as is any other exception, so an unrecognised or
     * broken frame simply changes nothing.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        // Java sign-extends the byte here, so 0x8B becomes -117; the comparisons below cast the
        // constants to byte for the same reason, otherwise 0x8B would be 139 and never match.
        int iSyncWord = data[3];
        int iFunc = data[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (iSyncWord == (byte) 0x8B) + " : " + (iFunc == 0x0B) + " : " + (iFunc == 0x05));

        try {
            // Volume and mute status
            if (iSyncWord == (byte) 0x8B && iFunc == 0x05) {
                int mute = DarkModeActivity.hexToInt(data[5]);
                int volume = DarkModeActivity.hexToInt(data[6]);

                // volumeNow is updated even during a drag, so the slider's move handler compares
                // against the device's latest value.
                volumeNow = volume;
                if (flagVolume) {
                    seekBarVolume.setProgress(volume);
                }

                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (iSyncWord == (byte) 0x8B && iFunc == 0x0B) {
                // Brightness is read from byte 6; byte 5 is not used in this case.
                int brightness = DarkModeActivity.hexToInt(data[6]);
                Constans.changeBgLight(btnLight, brightness);

            } else if (iSyncWord == (byte) 0x8B && iFunc == 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                // Only 0 and 1 change the icon; any other value leaves the surround button as it
                // was.
                int pos = DarkModeActivity.hexToInt(data[5]);

                Log.e(CT_NOW_PLAYING, "surround: " + pos);
                if (pos == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (pos == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (iSyncWord == (byte) 0x81 && iFunc == 0x02) {
                // Mode frame: the value 0x03 is ignored and the screen stays open. 0x11 closes the
                // host with "turnoffnowplaying", and any other value closes it with that value as
                // "mode"; for example icm 0x05 finishes the activity with mode = 5 and RESULT_OK.
                int icm = DarkModeActivity.hexToInt(data[5]);

                Log.e(CT_NOW_PLAYING, "readMSG1: " + icm);
                Intent intent = new Intent();
                if (icm != 0x03) {
                    if (icm == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", icm);
                    }

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (iSyncWord == (byte) 0x81 && iFunc == 0x03) {
                // Handled exactly like function 0x02 above: same ignored value, same extras, same
                // finish.
                int icm = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + icm);

                Intent intent = new Intent();
                if (icm != 0x03) {
                    if (icm == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", icm);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the circular bar and "elapsed of total" text in step with MusicPlayer, which reports
     * times in milliseconds (divided by 1000 for the time strings). It reschedules itself only
     * while music is playing, the fragment is not paused and the counter is below zero after this
     * run's decrement.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int)position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            overflowcounter--;

            if (MusicPlayer.isPlaying()) {
                // Delay until the next tick, between 500 and 1500 ms; for example a position of
                // 2300 ms gives 1500 - 300 = 1200 ms.
                final long remaining = 1500 - (position % 1000);
                if (overflowcounter < 0 && !fragmentPaused) {
                    // Restores the counter before posting, so a chain that keeps running holds it
                    // at the value it had when this run started.
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, (int)remaining);
                }
            }
        }
    };

    public PAS_8F22_8F28_NowPlayingFragment() {

    }

    /**
     * Order matters: audioManager is set before initComponents uses it, the receiver is registered
     * before the status requests are sent so their replies can be handled, and the music state
     * listener is attached before the views are filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hardware volume keys control the music stream
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Listens only for the "sendingmessage" action; from Android 13 it is registered as not
        // exported, so only broadcasts from this app reach it.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        View rootView = inflater.inflate(R.layout.fragment_pas_8f22_8f28_nowplaying, container, false);

        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // Finishes with RESULT_OK and "gohome" so the launching activity can decide where to go.
        btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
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
                // The popup width is a fixed 244 dp converted to pixels; the display size read
                // above does not affect it.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                // The "Record" item exists only for these two device names, which shifts "turn
                // off" from position 2 to position 3; the click handler below repeats the same
                // test so positions map to the right action.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                    firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();

                        // Positions are indexes in the order items were added, so adding, removing
                        // or reordering an addMenuItem call above requires matching changes in
                        // both branches here.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                            if (position == 0) {
                            // The static Constans.FROMCHANGEDEVICE flag is raised before the
                            // result intent is returned, for code outside this screen to read.
                            Constans.FROMCHANGEDEVICE = true;
                            intent.putExtra("changedevice", true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                        } else if (position == 1) {
                            Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                            startActivityForResult(karaokeIntent, 1);
                        } else if (position == 2) {
                            Intent karaokeIntent = new Intent(getContext(), RecordActivity.class);
                            startActivityForResult(karaokeIntent, 99);
                        } else if (position == 3) {
                            // Turn off
                            MusicPlayer.pausePlaySong();

                            intent.putExtra("turnoff", true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                        }
                        } else {
                            if (position == 0) {
                            Constans.FROMCHANGEDEVICE = true;
                            intent.putExtra("changedevice", true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                        } else if (position == 1) {
                            Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                            startActivityForResult(karaokeIntent, 1);
                        } else if (position == 2) {
                            // Turn off
                            MusicPlayer.pausePlaySong();

                            intent.putExtra("turnoff", true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                        }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });

        setMusicStateListener();
        initComponents(rootView);

        // Requests the current volume/mute and light state; readMSG updates the slider, mute icon
        // and light button when the matching frames arrive.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        if (!DarkModeActivity.isSPP) {
            // Observes every system setting (descendants included), and each change copies the
            // music stream volume into the slider, so hardware volume keys and other apps move it
            // too.
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        return rootView;
    }

    /**
     * Binds all views and their listeners, then fills the track details. It depends on
     * audioManager already being set by onCreateView.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);

        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);

        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);

        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());

        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);

        btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);

        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The surround icon is not changed here; it is updated only when the device
                // replies with a surround frame handled in readMSG.
                DarkModeActivity.sendmessage(Constants.surround, CT_NOW_PLAYING);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);
        // Surround controls appear only for these three device names and are hidden for every
        // other device.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click schedules its own five-second hide and never cancels earlier ones, so
                // a click at 0 s followed by one at 3 s hides the panel at 5 s, only 2 s after the
                // second click.
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // The slider range is 0 to 30 over SPP, where the value is sent to the device, and the
        // music stream's own range otherwise, where it is used as the stream index.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        // Returns false so the SeekBar still handles the touch itself; this listener only adds
        // side effects around it.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops device volume reports from moving the thumb while the finger is
                        // down.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (DarkModeActivity.isSPP) {
                            // Over SPP a command is sent only when the value differs from
                            // volumeNow, so repeated move events at the same position send
                            // nothing.
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a 500 ms delay, device-driven slider updates are allowed again and
                        // the final value is sent to the device in both modes; outside SPP it is
                        // also written to the music stream once more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                // Opens the superbass screen with request code 1 and slides it in from the right.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });

        // Returning true consumes the long press, so a long press sends only the random-colour
        // command and not the next-colour one.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    // Lowers the volume through AudioManager with a feedback sound, then copies
                    // the resulting music stream volume into the slider.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    // Same as volume down, but raises the volume before reading back the music
                    // stream level.
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute icon is not toggled here; it follows the mute byte in the device's
                // volume frame handled by readMSG.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        // Set up toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when present it becomes the host's action bar,
        // which requires the host to be an AppCompatActivity.
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Fills track details, hooks the seek bar, wires next/previous and sets the repeat icon;
     * btnPlayPause, btnNext and the others must already be bound by initComponents.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The skip runs on a new Handler of the clicking (main) thread, 200 ms after
                    // the click, rather than inside the click itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, 200);
                }
            });
        }
        if (btnPrevious != null) {
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips back through MusicPlayer.previous with the host activity and
                            // false, 200 ms after the click.
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);
                }
            });
        }

        updateRepeatState();
    }

    /**
     * Recomputes the repeat icon from MusicPlayer and re-installs the click listener each time.
     * The icon stays "repeat off" unless repeat mode is 1, or repeat mode is 2 with a shuffle mode
     * of 0, 1 or 2.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable repeatDrawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // Repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffled
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        repeatDrawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        repeatDrawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    repeatDrawable = getResources().getDrawable(R.drawable.ic_repeat_once);
                }

                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());

                btnRepeat.setImageDrawable(repeatDrawable);
                btnRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cycles the mode, then recurses once to redraw the icon from the new
                        // state.
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * Refreshes everything that depends on the current track: album art (unless the call follows a
     * play/pause click), the play/pause icon, title, album, artist and the progress bar's range.
     * It then restarts the progress runnable.
     */
    public void updateSongDetails() {
        if (!duetoplaypause && imvAlbumArt != null) {
            // Loads the art for MusicPlayer's album id through Universal Image Loader with a
            // memory cache, falling back to ic_blankcover when loading fails.
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
        }

        duetoplaypause = false;

        if (btnPlayPause != null) {
            updatePlayPauseButton();
        }

        if (txtSongTitle != null) {
            txtSongTitle.setText(MusicPlayer.getTrackName());
        }

        if (txtSongAlbum != null) {
            txtSongAlbum.setText(MusicPlayer.getAlbumName());
        }

        if (txtSongArtist != null) {
            txtSongArtist.setText(MusicPlayer.getArtistName());
        }

        if (circularSeekBarProgress != null) {
            // The bar's maximum is the track duration in milliseconds, matching the millisecond
            // positions that mUpdateProgress writes.
            circularSeekBarProgress.setMax((int)MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removing pending callbacks first keeps repeated track changes from starting
                // extra progress chains; the new one starts 10 ms later.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Picks the pause icon while MusicPlayer reports playing and the play icon otherwise;
     * isPlayPauseAnimating appears only in the log line.
     */
    @SuppressWarnings("deprecation")
    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);

        btnPlayPause.setImageDrawable(getResources().getDrawable(
                (MusicPlayer.isPlaying()) ? R.drawable.ic_pause_dark : R.drawable.ic_play_dark));
    }

    /**
     * Only progress changes reported with fromUser set are passed to MusicPlayer.seek, using the
     * bar's millisecond scale set from the track duration.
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
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                }
            });
        }
    }

    /**
     * Marks the next metadata refresh as caused by play/pause, so the album art is not reloaded,
     * then toggles playback 300 ms later.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }

    /**
     * Unregisters the settings observer with the view, since its onChange writes to the view's
     * seek bar; it is then nulled so a second call does nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSettingsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    /**
     * The broadcast receiver from onCreateView is released here, at fragment destruction rather
     * than with the view; any open popup menu is dismissed as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        requireContext().unregisterReceiver(broadcastReceiver);

        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Restarts the progress runnable 10 ms after the fragment becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();

        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Called by the host through MusicStateListener when the track metadata changes; it reuses
     * updateSongDetails.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Casts the host to BasicActivity, so this fragment can only be hosted by a BasicActivity; any
     * other host throws ClassCastException here.
     */
    public void setMusicStateListener() {
        ((BasicActivity)getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Mirrors the phone's music stream volume into the volume slider whenever an observed system
     * setting changes, whichever setting it was.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);

            // Uses its own AudioManager, obtained from the context passed in rather than the
            // fragment's field.
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes made through this observer itself are not reported
            // back to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reads the music stream level, which lies within the slider maximum set for non-SPP
            // mode in initComponents.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            seekBarVolume.setProgress(currentVolume);
        }
    }

}
