/*
 * Runs the Bluetooth-mode now-playing screen for several speaker models. It shows the current
 * track, a progress ring and the playback controls, and it gets its data from the static
 * MusicPlayer calls. When DarkModeActivity.isSPP is set, volume goes to the device as commands;
 * otherwise it drives the phone's STREAM_MUSIC, and a settings observer keeps the bar in step.
 * Device replies arrive as "sendingmessage" broadcasts, and readMSG parses them to update volume,
 * mute, surround and the mic-priority label, or to close the screen with a mode result. Menu
 * items, surround visibility and result extras all depend on Constans.DEVICE_NAME and
 * Constans.MCU. The touch handler and readMSG share flagVolume and volumeNow, and the play/pause
 * tap and updateSongDetails share duetoplaypause.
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
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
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

/**
 * Implements MusicStateListener so that the host activity can call onMetaChanged on track changes.
 * setMusicStateListener casts the host to BasicActivity, so this fragment only works inside one.
 */
public class PAS_8E22_8E12_8F12_NowPlayingFragment extends Fragment implements MusicStateListener {
    private static boolean isPlayPauseAnimating;
    /**
     * Serves as the log tag and as the second argument of most sendmessage calls made here. The
     * surround command and the selectMode(17) command pass "ContentValues" instead.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    ImageView imvAlbumArt;
    ImageButton btnNext, btnPrevious, btnPlayPause, btnRepeat, btnHome, btnBack, btnPopupMenu, btnMute, btnEq, btnSuperbass, btnVolumeDown, btnVolumeUp
            , btnSurround;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    RelativeLayout ptmInfo;
    CircularSeekBar circularSeekBarProgress;
    LinearLayout layoutSurround;
    private AudioManager audioManager;
    FiraPopupMenu firaPopupMenu;
    SeekBar seekBarVolume;
    /**
     * Label of the mic-priority menu item. readMSG sets it from a 0x84 0x2B report: the micprior
     * string plus " On" for value 0 or " Off" for value 1. It stays unassigned until such a report
     * is read.
     */
    String MicPrior;
    /**
     * Last volume on the 0 to 30 bar scale. It is either reported by the device through readMSG or
     * sent during an SPP drag, and ACTION_MOVE compares against it so that a command goes out only
     * when the step really changes.
     */
    private int volumeNow;
    /**
     * fragmentPaused gates the rescheduling of mUpdateProgress and is cleared in onResume.
     * duetoplaypause is set by a play/pause tap so that the next updateSongDetails call skips the
     * album art reload.
     */
    private boolean fragmentPaused = false, duetoplaypause = false;
    /**
     * mUpdateProgress decrements this counter on each run and increments it again only when it
     * reposts itself. After a normal playing cycle it is back at its previous value, and while
     * playback is stopped it drifts lower by one per run.
     */
    private int overflowcounter = 0;
    /**
     * True while device reports may move the volume bar. It is cleared on touch down and restored
     * 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Non-null only while registered, which happens only in non-SPP mode. onDestroyView
     * unregisters it and then sets it to null, so the unregister runs once.
     */
    private SettingContentObserver settingContentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hardware volume keys on this screen adjust STREAM_MUSIC, the same stream the bar drives
        // when SPP is off.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Paired with unregisterReceiver in onDestroy. RECEIVER_NOT_EXPORTED means
        // "sendingmessage" broadcasts from other apps are not delivered here.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View layoutView = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying, container, false);
        btnBack = layoutView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes the host activity without setting a result and slides the screen
                // out to the right.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnHome = layoutView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home differs from back only in returning RESULT_OK with the gohome extra set to
                // true before finishing.
                Intent output = new Intent();
                output.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, output);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = layoutView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on every tap, so its items reflect the current DEVICE_NAME,
                // MCU and MicPrior. Its width is 244 dp converted to pixels for this display, for
                // example 488 px at density 2.0.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int sizeDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, sizeDp);
                // The order of items here fixes the positions the click handler switches on.
                // PAS8E22 gets change device, karaoke and turn off (0 to 2). PAS8EF22 and PAS8EX22
                // get change device, karaoke, Record and turn off (0 to 3). PAS8F12 and PAS8E12
                // get change device and mic priority, then karaoke and Record only when MCU is BP,
                // then turn off (0 to 4 or 0 to 2). Any other name gets change device and turn off
                // (0 to 1).
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                    firaPopupMenu.addMenuItem("Record");
                }
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")) {
                    firaPopupMenu.addMenuItem(MicPrior);
                    if (Constans.MCU.equals("BP")) {
                        firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                        firaPopupMenu.addMenuItem("Record");
                    }
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent output = new Intent();
                        // Each branch mirrors an item list built above, using the same DEVICE_NAME
                        // and MCU tests. Adding or moving an item means changing both places, or a
                        // position will run another item's action.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                            if (position == 0) {
                                // Change device does not open a device list here. It sets the
                                // shared FROMCHANGEDEVICE flag, returns RESULT_OK with
                                // changedevice set to true, and finishes.
                                Constans.FROMCHANGEDEVICE = true;
                                output.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, output);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                            } else if (position == 1) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            } else if (position == 2) {
                                // Turn off calls pausePlaySong, then returns the turnoff extra and
                                // finishes with a slide to the right.
                                MusicPlayer.pausePlaySong();
                                output.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, output);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                            if (Constans.MCU.equals("BP")) {
                                if (position == 0) {
                                    Constans.FROMCHANGEDEVICE = true;
                                    output.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                } else if (position == 1) {
                                    // This item only sends set_MicPriority. MicPrior, and so the
                                    // label shown the next time the menu opens, changes only when
                                    // readMSG handles a 0x84 0x2B report.
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_NOW_PLAYING);
                                } else if (position == 2) {
                                    Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent, 1);
                                } else if (position == 3) {
                                    Intent intent = new Intent(getContext(), RecordActivity.class);
                                    startActivityForResult(intent, 99);
                                } else if (position == 4) {
                                    MusicPlayer.pausePlaySong();
                                    output.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            } else {
                                if (position == 0) {
                                    Constans.FROMCHANGEDEVICE = true;
                                    output.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                } else if (position == 1) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_NOW_PLAYING);
                                } else if (position == 2) {
                                    MusicPlayer.pausePlaySong();
                                    output.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                            if (position == 0) {
                                // For these two models, change device is handled in this fragment.
                                // It resets currentMode to 0, starts DeviceListActivity itself,
                                // sets FROMCHANGEDEVICE and pops the back stack instead of
                                // finishing with a result.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {

                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            } else if (position == 2) {
                                Intent intent = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                            } else if (position == 3) {
                                // Position 3 is the turn-off item for these models. It sends the
                                // selectMode(17) command instead of returning a turnoff result,
                                // and it leaves the activity open.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), "ContentValues");
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")) {
                            if (Constans.MCU.equals("BP")) {
                                if (position == 0) {
                                    Constans.FROMCHANGEDEVICE = true;
                                    output.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                } else if (position == 1) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_NOW_PLAYING);
                                } else if (position == 2) {
                                    Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent, 1);
                                } else if (position == 3) {
                                    Intent intent = new Intent(getContext(), RecordActivity.class);
                                    startActivityForResult(intent, 99);
                                } else if (position == 4) {
                                    MusicPlayer.pausePlaySong();
                                    output.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            } else {
                                if (position == 0) {
                                    Constans.FROMCHANGEDEVICE = true;
                                    output.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                } else if (position == 1) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_NOW_PLAYING);
                                } else if (position == 2) {
                                    MusicPlayer.pausePlaySong();
                                    output.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, output);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        } else {
                            // Fallback for any other device name, matching its two-item menu:
                            // position 0 is change device and position 1 is turn off.
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                output.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, output);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                            } else if (position == 1) {
                                MusicPlayer.pausePlaySong();
                                output.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, output);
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
        initComponents(layoutView);
        // Sends the volstatus command once the views are bound. Replies from the device arrive as
        // broadcasts that readMSG parses.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        // Without SPP the volume is the phone's stream, so system setting changes are watched to
        // keep the bar in step with the hardware keys. This observer is unregistered in
        // onDestroyView.
        if (!DarkModeActivity.isSPP) {
            settingContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingContentObserver);
        }
        return layoutView;
    }

    /**
     * Binds the views, decides surround visibility per model and wires the volume, navigation and
     * sound-setting controls. It ends with setSongDetails, which relies on the buttons and text
     * views bound here.
     */
    public void initComponents(View layoutView) {
        imvAlbumArt = layoutView.findViewById(R.id.album_art);
        btnNext = layoutView.findViewById(R.id.next);
        btnPrevious = layoutView.findViewById(R.id.previous);
        btnRepeat = layoutView.findViewById(R.id.repeat);
        btnMute = layoutView.findViewById(R.id.mute);
        btnEq = layoutView.findViewById(R.id.equalizer);
        txtSongTitle = layoutView.findViewById(R.id.song_title);
        txtSongAlbum = layoutView.findViewById(R.id.song_album);
        txtSongArtist = layoutView.findViewById(R.id.song_artist);
        txtElapsedTime = layoutView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = layoutView.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = layoutView.findViewById(R.id.circular_seekbar);
        btnVolumeDown = layoutView.findViewById(R.id.volume_down);
        btnVolumeUp = layoutView.findViewById(R.id.volume_up);
        seekBarVolume = layoutView.findViewById(R.id.seekbar_volume);
        ptmInfo = layoutView.findViewById(R.id.ptm_info);
        btnSuperbass = layoutView.findViewById(R.id.btn_superbass);
        btnSurround = layoutView.findViewById(R.id.surround);
        layoutSurround = layoutView.findViewById(R.id.layout_surround);
        // The surround row is visible for PAS8F12, PAS8FF22, PAS8EF22 and PAS8EX22, and for
        // PAS8E12 with a BP MCU. Otherwise it is gone, although the listener is attached either
        // way.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") &&
                Constans.MCU.equals("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap only sends the surround command. The icon changes when readMSG handles a
                // 0x8B 0x0B or 0x8B 0x0C report.
                DarkModeActivity.sendmessage(Constants.surround, "ContentValues");
                Log.e("minta surround",Constants.surround.toString());
            }
        });
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the info panel and posts a hide 5000 ms later. Each tap posts its own
                // hide, so after taps at 0 s and 4 s the first hide still fires at 5 s.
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
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the panel hides it at once. A hide still pending from an album art tap
                // then only sets GONE again.
                view.setVisibility(View.GONE);
            }
        });
        // The bar range is 0 to 30. The same value is sent as a char to the device in SPP mode,
        // and otherwise is scaled to the STREAM_MUSIC range.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // stop incoming volume reports from moving the bar while the user drags it
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Half a second after release, the bar is unlocked and the final position
                        // is applied. It is scaled to the stream when SPP is off, and sent to the
                        // device as a char in every mode. For example, progress 20 with a stream
                        // max of 15 gives round(20*15/30f) = 10. Reports that arrive in those 500
                        // ms still leave the bar alone.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(((SeekBar) view).getProgress() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 30f), 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode a command is sent only when the step differs from volumeNow.
                        // Without SPP the stream is set on every move event. For example, progress
                        // 7 with a max of 15 gives round(3.5) = 4.
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != seekBarVolume.getProgress()) {
                                volumeNow = seekBarVolume.getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(((SeekBar) view).getProgress() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 30f), 0);
                }
                return false;
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The superbass screen, like the equalizer, opens with request code 1 and slides
                // in from the right.
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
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
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In SPP mode only the voldown command is sent, and the bar is not touched here.
                // It moves when readMSG handles the next 0x8B 0x05 report.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    // Without SPP one system step is applied, then the stream index is mapped back
                    // to 0 to 30 with integer division, which truncates. For example, index 7 of
                    // max 15 gives 14, and index 7 of max 25 gives 8. The settings observer may
                    // then set the same value again.
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 30 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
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
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    // Same mapping as volume down after one step up. The bar can only land on
                    // multiples of 30 divided by the stream max, so with max 15 it moves in steps
                    // of 2.
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 30 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mute only sends the command. The icon follows the mute byte in the next 0x8B
                // 0x05 report.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });
        Toolbar toolbar = layoutView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
        setSongDetails();
    }


    /**
     * Called once from initComponents. It fills the track views, installs the seek listener,
     * attaches the next and previous handlers and sets the repeat icon.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null)
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous run 200 ms after the tap, through a Handler on the main
                    // thread. The play/pause tap uses the same pattern with 300 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, 200);
                }
            });
        if (btnPrevious != null)
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);

                }
            });
        updateRepeatState();
    }


    /**
     * Picks the icon from the repeat and shuffle modes. Repeat 2 with shuffle 0 shows repeat on,
     * and with shuffle 1 or 2 shows shuffle on. Repeat 1 shows repeat once. Any other combination
     * keeps the repeat-off icon. The click listener is reattached on every call, and it refreshes
     * the icon after cycleRepeat.
     */
    public void updateRepeatState() {
        // Skipped when the button is unbound or the fragment is detached, because getResources
        // needs an attached host.
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1 and 2 = shuffling
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1
                            || MusicPlayer.getShuffleMode() == 2) {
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
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * Refreshes everything that depends on the current track: album art, play/pause icon, title,
     * album, artist and the ring's range. It then restarts the progress loop. onMetaChanged calls
     * it for every track or state change.
     */
    public void updateSongDetails() {
        // A play/pause tap sets duetoplaypause, so the album art is not reloaded on the call that
        // follows. The flag is cleared below on either branch, so exactly one call skips the
        // reload.
        if (!duetoplaypause) {
            if (imvAlbumArt != null)
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                        new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
            // The ring's max is the track duration, and mUpdateProgress sets its progress from
            // MusicPlayer.position(). The elapsed text divides both by 1000 before formatting.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Pending runs of the loop are removed before posting, so a metadata change leaves
            // only one new run scheduled.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    // Updates the progress ring and elapsed time, rescheduling itself while music plays
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            // Each run decrements the counter. A repost happens only if the counter is then below
            // zero and the fragment is not paused, and it adds the one back. Starting at 0, a
            // playing run goes to -1, reposts and returns to 0.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // The delay aims the next run halfway into a second of playback. At position
                // 12,300 ms it is 1500 - 300 = 1200 ms, so the next run falls near 13,500 ms.
                // Delays range from 501 to 1500 ms.
                int delay = (int) (1500 - position % 1000);
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };


    /**
     * Only changes marked fromUser seek the player. Start and stop of tracking are ignored, so a
     * drag seeks on every progress step rather than once on release.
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
                public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

                }
            });

        }
    }

    /**
     * Undoes the observer registration made in onCreateView. Nulling the field keeps a later call
     * from unregistering it twice.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (settingContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(settingContentObserver);
            settingContentObserver = null;
        }
    }

    /**
     * Unregisters the broadcast receiver registered in onCreateView and dismisses the popup menu
     * if one was ever created.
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
     * Clears fragmentPaused so mUpdateProgress may reschedule again, and posts one run after 10 ms
     * so the ring catches up when the screen returns.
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
     * The host calls this through MusicStateListener. It reuses updateSongDetails, so track
     * changes and play/pause state changes share one refresh path.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    /**
     * This screen has no list to reload, so restartLoader and onPlaylistChanged do nothing.
     */
    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Registers this fragment as the music state listener of the host. The cast means the host
     * must be a BasicActivity.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    // data[3] and data[4] identify the device message; its values start at data[5]
    public void readMSG(byte[] data) {
        // Null buffers, and buffers shorter than five bytes, are dropped before data[3] and
        // data[4] are read.
        if (data == null || data.length < 5) {
            return;
        }
        byte first = data[3];
        byte sec = data[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (first == -117) + " : " + (sec == 11) + " : " + (sec == 05));
        // Any exception raised while parsing or updating views is caught and dropped, so a bad
        // message leaves the screen unchanged.
        try {
            int progress;
            int mute;
            // Volume report: data[5] holds mute and data[6] holds volume. volumeNow always takes
            // the new value, but the bar moves only while flagVolume is true, so an incoming
            // report does not fight a drag. Mute 0 shows the volume icon, and any other value
            // shows volume off.
            if (first == (byte) 0x8B && sec == (byte) 0x05) {
                mute = DarkModeActivity.hexToInt(data[5]);
                progress = DarkModeActivity.hexToInt(data[6]);
                volumeNow = progress;
                if (flagVolume) seekBarVolume.setProgress(progress);
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else btnMute.setImageResource(R.drawable.ic_volume_off_2);
            } else if (first == (byte) 0x8B && sec == (byte) 0x0B) {
                DarkModeActivity.hexToInt(data[6]);
                int surround = DarkModeActivity.hexToInt(data[6]);
                Log.e("ContentValues", "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (first == (byte) 0x8B && sec == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                int surround = DarkModeActivity.hexToInt(data[5]);
                Log.e("ContentValues", "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (first == (byte) 0x84 && sec == (byte) 0x2B) {
                // The mic-priority value only rewrites MicPrior. Values other than 0 and 1 keep
                // the previous label.
                int micio = DarkModeActivity.hexToInt(data[5]);
                if (micio == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (micio == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            }
            // Mode messages with data[4] equal to 0x02 or 0x03 are handled the same way, using
            // data[5]. The value 0x03 leaves the screen open. For 0x11 the screen finishes with
            // turnoffnowplaying set to true. For anything else, for example 0x05, it finishes with
            // the extra mode set to 5.
            if (first == (byte) 0x81 && sec == (byte) 0x02) {
                mute = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mute);
                Intent output = new Intent();
                if (mute != 0x03) {
                    if (mute == 0x11) {
                        output.putExtra("turnoffnowplaying", true);
                    } else {
                        output.putExtra("mode", mute);
                    }
                    getActivity().setResult(Activity.RESULT_OK, output);
                    getActivity().finish();
                }
            } else if (first == (byte) 0x81 && sec == (byte) 0x03) {
                mute = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mute);
                Intent output = new Intent();
                if (mute != 0x03) {
                    if (mute == 0x11) {
                        output.putExtra("turnoffnowplaying", true);
                    } else {
                        output.putExtra("mode", mute);
                    }
                    getActivity().setResult(Activity.RESULT_OK, output);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets duetoplaypause at once, so the metadata refresh triggered by the toggle keeps the
     * current art, then calls playOrPause 300 ms later.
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
     * Each "sendingmessage" broadcast carries raw bytes in the databuff extra. If the extra is
     * missing, getByteArrayExtra returns null, and readMSG rejects it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB","onReceive: "+intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Registered on Settings.System with descendants, so any system setting change, not only a
     * volume change, recomputes the bar from the music stream.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            // Keeps its own AudioManager from the context it was given, separate from the
            // fragment's field.
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means notifications caused by this observer itself are not
            // delivered.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

            // The stream index is scaled to the bar range of 30.
            int valueNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Unlike readMSG, this update ignores flagVolume, so a settings change can move the
            // bar during a drag.
            seekBarVolume.setProgress(valueNow * 30 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
