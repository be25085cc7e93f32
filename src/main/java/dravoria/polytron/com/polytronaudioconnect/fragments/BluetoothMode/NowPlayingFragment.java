package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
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

public class NowPlayingFragment extends Fragment implements MusicStateListener {
    /**
     * Used both as the log tag and as the sender name passed with most
     * DarkModeActivity.sendmessage calls here; it is static and non-final, so reassigning it would
     * change both uses.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    private static boolean isPlayPauseAnimating = false;

    /**
     * Refreshes the circular seek bar and the "elapsed of total" text from MusicPlayer.position()
     * and MusicPlayer.duration(), which are in milliseconds and divided by 1000 for the text, then
     * reposts itself. updateSongDetails and onResume start it with a 10 ms delay.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null) {
                    if (getActivity() != null) {
                        // The text is built only when the seek bar, the text view and the activity
                        // all exist, because Utility.makeShortTimeString takes the activity as
                        // context. A missing seek bar skips the text as well.
                        txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                    }
                }
            }
            // The counter drops on every run, and a follow-up run is posted only while it is
            // negative and the fragment is not flagged paused; the post raises it back by one.
            // Starting from zero, each run takes it to -1 and the repost returns it to 0.
            overflowcounter--;
            // Schedule the next update shortly after the next full second of playback.
            if (MusicPlayer.isPlaying()) {
                // Worked example: at position 12345 ms, 12345 % 1000 = 345, so the delay is 1155
                // ms and the next run lands at 13500 ms, halfway into the following second. The
                // delay always falls between 501 and 1500 ms.
                long remaining = 1500 - (position % 1000);
                int mask = (int) remaining;
                // When playback is stopped nothing is reposted, so the loop ends until
                // updateSongDetails or onResume posts it again.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, mask);
                }
            }
        }
    };
    CircularSeekBar circularSeekBarProgress;
    ImageView imvAlbumArt;
    TextView txtSongTitle, txtElapsedTime, txtSongAlbum, txtSongArtist;
    ImageButton btnPlayPause, btnNext, btnPrevious, btnRepeat, btnMute;
    ImageButton btnVolumeUp, btnVolumeDown;
    ImageButton btnBazzoke, btnLight, btnSurround, btnBack, btnEq, btnHome;
    ImageButton btnPopupMenu;
    RelativeLayout ptmInfo;
    LinearLayout layoutEq, layoutLight, layoutSurround;
    /**
     * Rebuilt on every popup-button tap and kept in a field so onDestroy can dismiss the last one
     * shown.
     */
    FiraPopupMenu firaPopupMenu;

    SeekBar seekBarVolume;
    /**
     * Checked by mUpdateProgress before reposting; onResume clears it.
     */
    private boolean fragmentPaused = false;
    /**
     * Audio manager for the music stream, used by the phone-side volume path when
     * DarkModeActivity.isSPP is false.
     */
    private AudioManager audioManager;
    /**
     * Set by PlayPauseOnClick so the next updateSongDetails keeps the current album art.
     * updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    private int overflowcounter = 0;
    /**
     * Last known volume. It comes from a device report in readMSG, from the phone stream at setup,
     * or from the bar during a drag. In SPP mode a drag sends a new volume only when the bar
     * differs from this value.
     */
    private int volumeNow;
    /**
     * False while the user holds the volume bar, so device reports in readMSG do not move it under
     * the finger. It is restored 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Stays null when DarkModeActivity.isSPP is true, which is why onDestroyView checks it before
     * unregistering.
     */
    private SettingContentObserver mSettingsContentObserver;

    /**
     * Routes one incoming message by the bytes at index 3 and 4, then updates the matching
     * controls or closes the host activity. Indexes 3 and 4 are read before the try block, so the
     * array must be non-null and hold at least five bytes. Inside the try, branches also read
     * indexes 5 and 6, and any exception there, including one from a missing view, is caught and
     * the message dropped.
     */
    public void readMSG(byte[] value) {

        byte a, b;
        a = value[3];
        b = value[4];
        // The casts wrap the int literals to signed bytes, so (byte) 139 equals -117 and matches a
        // received byte whose unsigned value is 139.
        Log.e(CT_NOW_PLAYING, "readMSG: " + (a == (byte) 139) + " : " + (b == (byte) 11) + " : " + (b == (byte) 5));
        try {
            // Index 5 picks the mute icon (zero shows the normal volume icon) and index 6 becomes
            // the volume. The bar moves only when flagVolume shows no drag is in progress.
            if (a == (byte) 139 && b == (byte) 5) {//dacm 05 volume
                int bssLight = DarkModeActivity.hexToInt(value[5]);
                volumeNow = DarkModeActivity.hexToInt(value[6]);
                if (flagVolume) seekBarVolume.setProgress(volumeNow);
                if (bssLight == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (a == (byte) 139 && b == (byte) 11) {//dacm 11 bassoke
                // Index 5 drives the bass button and index 6 is handed to Constans.changeBgLight
                // for the light button.
                int adaBassoke = DarkModeActivity.hexToInt(value[5]);
                int adaLight = DarkModeActivity.hexToInt(value[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + adaBassoke);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + adaLight);

                Log.e("Yossi", "readMSG: Type = ");
                // When Constans.SOFTWARE_TYPE is "A", the button simply mirrors the reported
                // value.
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + adaBassoke);
                    if (adaBassoke == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else {
                    Log.e(CT_NOW_PLAYING, "readMSG: else " + adaBassoke);
                    // Otherwise Constans.BAZZOKE is cleared whenever the report differs from
                    // Constans.LAST_STATUS_BAZZOKE, and the button shows on if either the report
                    // or Constans.BAZZOKE is nonzero. Example: last status 0, report 1 resets
                    // BAZZOKE to 0 and stores 1, and the button is on. A later report of 0 resets
                    // BAZZOKE again, so the button shows off.
                    if (adaBassoke != Constans.LAST_STATUS_BAZZOKE) {
                        Constans.BAZZOKE = 0;
                        Constans.LAST_STATUS_BAZZOKE = adaBassoke;
                    }
                    if (adaBassoke != 0 || Constans.BAZZOKE != 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    }
                }

                Constans.changeBgLight(btnLight, adaLight);
            } else if (a == (byte) 139 && b == (byte) 12) {//dacm 12 surround
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(value));
                int adaSurround = DarkModeActivity.hexToInt(value[5]);
                Log.e(CT_NOW_PLAYING, "surround: " + adaSurround);
                // Only 0 and 1 change the icon; any other value leaves it as it was.
                if (adaSurround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (adaSurround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // This test is separate from the chain above, so it is checked for every message. For
            // a reported mode other than 0x03, the host activity finishes with RESULT_OK: 0x11
            // adds the "turnoffnowplaying" extra, and any other value is passed as the "mode"
            // extra. Mode 0x03 leaves the screen open.
            if (a == (byte) 129 && b == (byte) 2) {  //dacm 01
                int adaMode = DarkModeActivity.hexToInt(value[5]);

                Log.e(CT_NOW_PLAYING, "readMSG1: " + adaMode);
                Intent intent = new Intent();
                if (adaMode != 0x03) {
                    if (adaMode == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", adaMode);
                    }
                    getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (a == (byte) 129 && b == (byte) 3) { //dacm 01
                int adaMode = DarkModeActivity.hexToInt(value[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + adaMode);
                Intent intent = new Intent();
                if (adaMode != 0x03) {
                    if (adaMode == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", adaMode);
                    }
                    getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys act on the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Listens for the "sendingmessage" action. Registered as not exported, so other apps
        // cannot deliver to it. It is released in onDestroy, not onDestroyView.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View view = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Back closes the host activity without a result and slides it out to the right.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        // Home finishes with a "gohome" extra in a RESULT_OK result for the caller to act on.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The menu width is 244 dp converted to pixels for the current screen; at a
                // density of 3.0 that is 732 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, dm);
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);

                // Item positions follow the order of these adds, and the click handler below maps
                // positions with the same device-name test. Any new item must be added in both
                // places.
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                if (Constans.DEVICE_NAME.equals("PMA9507")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                    firaPopupMenu.addMenuItem(getString(R.string.equalizer_lower));
                }
                // The turn-off item exists only in SPP mode, so its position (3 or 1) is reachable
                // only then.
                if (DarkModeActivity.isSPP)
                    firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long resId) {
                        Intent intent = new Intent();
                        // Position 0 always changes device: it sets Constans.FROMCHANGEDEVICE and
                        // finishes with a "changedevice" extra.
                        if (Constans.DEVICE_NAME.equals("PMA9507")) {
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                            } else if (position == 1) {
                                // The karaoke and equalizer screens open for a result with request
                                // code 1 and slide in from the right.
                                Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaraoke, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                Intent intentEqualizer = new Intent(getContext(), EqualizerActivity.class);
                                startActivityForResult(intentEqualizer, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                // Turning off toggles playback through pausePlaySong before
                                // returning the "turnoff" extra to the caller.
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                            } else if (position == 1) {
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    // The no-argument overload comes from the listener interface and does nothing
                    // here.
                    @Override
                    public void onMenuItemClick() {
                    }
                });
                firaPopupMenu.show();
            }
        });
        // Registers with the host, which must be a BasicActivity or the cast in
        // setMusicStateListener throws.
        setMusicStateListener();
        // Must run before the sendmessage calls below, because readMSG writes to the views that
        // initComponents looks up.
        initComponents(view);
        // Sends the volstatus and set_bazzlight commands as soon as the views exist, so replies
        // handled by readMSG have controls to update.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // In phone mode the observer keeps the volume bar in step with volume changes made outside
        // this screen. The true argument watches every setting under the system URI, not only
        // volume.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    /**
     * Looks up all views and sets their visibility from the device name and SPP mode. It then
     * attaches every control listener and finishes by filling in the song details.
     */
    public void initComponents(View v) {
        imvAlbumArt = (ImageView) v.findViewById(R.id.album_art);
        btnNext = (ImageButton) v.findViewById(R.id.next);
        btnPrevious = (ImageButton) v.findViewById(R.id.previous);
        btnRepeat = (ImageButton) v.findViewById(R.id.repeat);
        btnMute = (ImageButton) v.findViewById(R.id.mute);
        txtSongTitle = (TextView) v.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) v.findViewById(R.id.song_album);
        txtSongArtist = (TextView) v.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) v.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) v.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);
        btnVolumeDown = (ImageButton) v.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) v.findViewById(R.id.volume_up);
        btnBazzoke = (ImageButton) v.findViewById(R.id.bazzoke);
        btnLight = (ImageButton) v.findViewById(R.id.light);
        btnEq = (ImageButton) v.findViewById(R.id.equalizer);
        btnSurround = (ImageButton) v.findViewById(R.id.surround);

        seekBarVolume = (SeekBar) v.findViewById(R.id.seekbar_volume);
        ptmInfo = v.findViewById(R.id.ptm_info);

        layoutEq = v.findViewById(R.id.layout_eq);
        layoutLight = v.findViewById(R.id.layout_light);
        layoutSurround = v.findViewById(R.id.layout_surround);

        // Device names are compared ignoring case, and one model appears in both the equalizer and
        // surround lists.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP")) {
            layoutLight.setVisibility(View.GONE);
        }

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321")) {
            layoutEq.setVisibility(View.VISIBLE);
        } else {
            layoutEq.setVisibility(View.GONE);
        }

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        // Each tap shows the info panel and schedules its own hide 5 seconds later. Earlier
        // pending hides are not cancelled, so after repeated taps the panel can close sooner than
        // 5 seconds after the last one.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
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
        // Tapping the panel itself hides it at once.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        // Opens the equalizer for a result with code 1; this path uses the slide-out-to-right
        // animation rather than the one used by the popup menu.
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends one surround command; the icon changes only when readMSG handles
                // a surround report.
                DarkModeActivity.sendmessage(Constants.surround, "NowPlayingFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        // 30 is the bar range for SPP mode; in phone mode it is replaced below by the stream
        // maximum.
        seekBarVolume.setMax(30);
        // Returning false lets the SeekBar handle the touch normally, so this listener only
        // observes.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 500 ms after release, flagVolume is restored and the final value is sent
                        // once more. In phone mode the stream volume is also set. Both paths cast
                        // the progress to char for DarkModeActivity.setVolume.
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
                    case MotionEvent.ACTION_MOVE:
                        // During a drag, SPP mode sends a command only when the value changes, so
                        // it sends one message per step. Phone mode sets the stream directly with
                        // no flags, so no system volume UI appears.
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != seekBarVolume.getProgress()) {
                                volumeNow = seekBarVolume.getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBarVolume.getProgress(), 0);
                        }
                        break;
                }
                return false;
            }
        });

        // Phone mode has no bass, light or mute controls and takes its range and starting value
        // from the music stream.
        if (!DarkModeActivity.isSPP) {
            btnBazzoke.setVisibility(View.GONE);
            btnLight.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);
            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SPP mode sends a step command and relies on a device report to move the bar.
                // Phone mode lowers the stream one step with a feedback sound and reads the new
                // level back into the bar.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the down button, using ADJUST_RAISE and the volup command.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears Constans.BAZZOKE before sending, so that in non-"A" software types the
                // button's next state follows the device report alone.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_NOW_PLAYING);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });

        // Returning true consumes the long press, so the plain click does not also send
        // next_color.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });


        // The toolbar is optional in the layout. When present it becomes the support action bar,
        // which requires an AppCompatActivity host.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        setSongDetails();
    }


    /**
     * Fills in the song views, hooks up the seek bar, sets the next and previous handlers, then
     * draws the repeat icon.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous run 200 ms after the tap, on a Handler created on the
                    // click's thread.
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
                public void onClick(View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);
                }
            });
        }

        updateRepeatState();
    }

    /**
     * Picks the repeat icon from MusicPlayer's repeat and shuffle modes and installs a fresh click
     * listener on each call. Example: repeat 2 with shuffle 1 shows the shuffle icon, repeat 2
     * with shuffle 0 shows repeat-on, and repeat 1 shows repeat-once. Any other combination keeps
     * repeat-off.
     */
    public void updateRepeatState() {

        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffling
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(drawable);
                btnRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Calling this method again right after cycling redraws the icon
                        // immediately rather than waiting for a metadata callback.
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * Runs at setup and on every onMetaChanged. It reloads the album art unless a play/pause tap
     * set duetoplaypause, then updates the play icon, texts and seek bar range and restarts the
     * progress loop.
     */
    public void updateSongDetails() {
        if (!duetoplaypause && imvAlbumArt != null) {
            String albumArtUri = Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString();
            // Art is cached in memory and falls back to the blank music graphic on failure; both
            // listener callbacks are empty.
            ImageLoader.getInstance().displayImage(albumArtUri, imvAlbumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(R.drawable.grfx_blank_music).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });
        }
        // Cleared every time, so only the first update after a play/pause tap skips the art.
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
            // The range is the duration in milliseconds, matching the positions that
            // mUpdateProgress writes.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());

            if (mUpdateProgress != null) {
                // Removing any pending run before posting keeps this call from starting a second
                // update chain.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows pause while playing and play otherwise; btnPlayPause must already be set.
     */
    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Marks the tap so the resulting metadata refresh keeps the album art, then toggles playback
     * after 300 ms.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only changes flagged as coming from the user call MusicPlayer.seek, using
                    // the same millisecond units as the bar's range.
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

    @Override
    public void onDestroyView() {
        // The observer is released together with the view, since its callback writes to
        // seekBarVolume.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onCreateView and dismisses any popup so it does not
        // outlive the fragment.
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);

        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the progress loop without removing an earlier pending run.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        // Each metadata change from the music service refreshes every song view.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void restartLoader() {
    }

    /**
     * To listen music service state change
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Watches system settings and copies the current music-stream volume into the volume bar on
     * each change, using its own AudioManager from the given context.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false skips notifications for changes this observer itself caused.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any settings change, not only a volume change, leads to this read.
            int volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(volumeCurrent);
        }
    }

    /**
     * Passes the "databuff" byte array of each received broadcast to readMSG; the "title" extra is
     * only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + action);
            byte[] buff = intent.getByteArrayExtra("databuff");
            readMSG(buff);
        }
    };
}
