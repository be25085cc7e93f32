/*
 * Runs the now-playing screen for a connected speaker: track details and progress, playback
 * controls, a volume bar and speaker feature buttons. Speaker replies arrive as "sendingmessage"
 * broadcasts; readMSG decodes their bytes into icon and volume updates, or finishes the host
 * activity with a result. Commands go out through DarkModeActivity.sendmessage.
 * DarkModeActivity.isSPP picks the volume path: in SPP mode the bar drives and mirrors the
 * speaker's level, otherwise it drives the phone's music stream, with a settings observer keeping
 * it in sync. Track state comes from MusicPlayer, refreshed by the MusicStateListener callbacks
 * and a progress runnable that reposts itself.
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

public class PMA_9522_NowPlayingFragment extends Fragment implements MusicStateListener {
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    /**
     * Static, so it is shared by all instances; in this class it is only read, in the play/pause
     * log line.
     */
    private static boolean isPlayPauseAnimating;
    RelativeLayout ptmInfo;
    /**
     * Cleared in onResume; mUpdateProgress reposts itself only while this is false.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so the next updateSongDetails call keeps the current album art; that
     * call always clears it again.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on each progress tick and incremented back just before a repost, so a single
     * running chain keeps it at 0.
     */
    private int overflowcounter = 0;
    private AudioManager audioManager;
    /**
     * True unless the volume bar is being touched; while false, volume reports in readMSG leave
     * the bar where the finger put it.
     */
    private boolean flagVolume = true;
    /**
     * Last known level: in SPP mode the value last reported by or sent to the speaker, outside it
     * the music volume read in initComponents. While dragging, an unchanged level is not sent
     * again.
     */
    private int volumeNow;
    /**
     * Exists only outside SPP mode; created in onCreateView and released in onDestroyView.
     */
    private SettingContentObserver mSettingsContentObserver;
    FiraPopupMenu firaPopupMenu;
    ImageView imvAlbumArt;
    ImageButton btnHome;
    ImageButton btnBack;
    ImageButton btnPopupMenu;
    ImageButton btnPlayPause;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    ImageButton btnMute;
    ImageButton btnEq;
    ImageButton btnBazzoke;
    ImageButton btnLight;
    ImageButton btnSurround;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    SeekBar seekBarVolume;
    LinearLayout layoutEq;
    LinearLayout layoutLight;
    LinearLayout layoutSurround;

    // Byte 3 of a device message is its type, byte 4 its command, payload starts at byte 5
    public void readMSG(byte[] msg) {
        // These reads sit outside the try, so a null array or one shorter than five bytes throws
        // out of readMSG. A short payload inside a branch is caught by the empty catch and leaves
        // the screen unchanged.
        byte receivedType = msg[3];
        byte receivedCommand = msg[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (receivedType == (byte) 0x8B) + " : " + (receivedCommand == 0x0b) + " : " + (receivedCommand == 5));
        try {
            // Type 0x8B, command 0x05: byte 5 picks the mute button icon (0 shows the volume icon,
            // anything else the volume-off icon). Byte 6 is the level, put on the bar only while
            // flagVolume is set.
            if ((receivedType == (byte) 0x8B) && (receivedCommand == 0x05)) {
                int aux = DarkModeActivity.hexToInt(msg[5]);
                volumeNow = DarkModeActivity.hexToInt(msg[6]);
                if(flagVolume)
                    seekBarVolume.setProgress(volumeNow);
                if (aux == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            } else if ((receivedType == (byte) 0x8B) && (receivedCommand == 0x0b)) {
                // Command 0x0b carries two values: byte 5 drives the bazzoke icon and byte 6 is
                // passed to Constans.changeBgLight for the light button.
                int aux = DarkModeActivity.hexToInt(msg[5]);
                int light = DarkModeActivity.hexToInt(msg[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + aux);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);
                Log.e("Yossi", "readMSG: Type = ");
                // With software type "A" the icon follows byte 5 directly; otherwise it also
                // depends on the shared Constans.BAZZOKE value.
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + aux);
                    if (aux == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else {
                    Log.e(CT_NOW_PLAYING, "readMSG: else " + aux);
                    // A change in the reported value resets Constans.BAZZOKE and records the new
                    // value, so the off icon shows only when the report is 0 and BAZZOKE is 0.
                    // Example: last status 1, report 0 gives BAZZOKE 0, last status 0 and the off
                    // icon. A repeated 0 while BAZZOKE is nonzero keeps the on icon.
                    if (aux != Constans.LAST_STATUS_BAZZOKE) {
                        Constans.BAZZOKE = 0;
                        Constans.LAST_STATUS_BAZZOKE = aux;
                    }
                    if (aux == 0 && Constans.BAZZOKE == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                }
                Constans.changeBgLight(btnLight, light);
            } else if ((receivedType == (byte) 0x8B) && (receivedCommand == 0x0c)) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(msg));
                int aux = DarkModeActivity.hexToInt(msg[5]);
                Log.e(CT_NOW_PLAYING, "surround: " + aux);

                // Only 0 and 1 change the surround icon; any other value keeps the current one.
                if (aux == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (aux == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // Type 0x81 with command 0x02 or 0x03 carries a value in byte 5, and both branches act
            // the same. Value 3 keeps this screen. 17 finishes the activity with
            // "turnoffnowplaying", and any other value finishes it with that number as the "mode"
            // extra in the result.
            if ((receivedType == (byte) 0x81) && (receivedCommand == 0x02)) {
                int aux = DarkModeActivity.hexToInt(msg[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + aux);
                Intent myIntent = new Intent();
                switch (aux) {
                    case 3:
                        break;
                    case 17:
                        myIntent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, myIntent);
                        getActivity().finish();
                        break;
                    default:
                        myIntent.putExtra("mode", aux);
                        getActivity().setResult(Activity.RESULT_OK, myIntent);
                        getActivity().finish();
                        break;
                }
            } else if ((receivedType == (byte) 0x81) && (receivedCommand == 0x03)) {
                int aux = DarkModeActivity.hexToInt(msg[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + aux);
                Intent myIntent = new Intent();
                switch (aux) {
                    case 3:
                        break;
                    case 17:
                        myIntent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, myIntent);
                        getActivity().finish();
                        break;
                    default:
                        myIntent.putExtra("mode", aux);
                        getActivity().setResult(Activity.RESULT_OK, myIntent);
                        getActivity().finish();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy. Each broadcast's "databuff" byte
     * array is parsed by readMSG on the main thread, so the view updates there need no posting.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Pass the received data buffer on to the message parser
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // the same stream the bar controls outside SPP mode.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Device messages arrive as "sendingmessage" broadcasts
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered as not exported, so other apps cannot deliver "sendingmessage" broadcasts to
        // readMSG.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View rootView = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result, unlike the home and menu actions, and plays
                // the slide-out animation.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnHome = rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns "gohome" through the activity result before finishing.
                Intent myIntent = new Intent();
                myIntent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, myIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                // The menu is 244 dp wide, converted to pixels for the current screen density.
                int width = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics()));
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // Menu contents depend on the model: the four listed models get a Karaoke entry
                // after "change device", and the turn-off entry is added only in SPP mode. The
                // click handler maps positions with the same model test, so both places must keep
                // the same item order.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527"))
                    firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem("Record");
                if (DarkModeActivity.isSPP)
                    firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent myIntent = new Intent();
                        // For these models the positions are 0 change device, 1 Karaoke, 2 Record
                        // and 3 turn off. Position 3 exists only when the SPP-only entry was
                        // added.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                myIntent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, myIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                            } else if (position == 1) {
                                Intent myIntent1 = new Intent(getContext(), KaraokeActivity.class);
                                // Karaoke uses request code 1, the same code as the equalizer
                                // launch; Record uses 99.
                                startActivityForResult(myIntent1, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                Intent myIntent1 = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(myIntent1, 99);
                            } else if (position == 3) {
                                // MusicPlayer.pausePlaySong is called before the "turnoff" result
                                // is returned and the activity finishes.
                                MusicPlayer.pausePlaySong();
                                myIntent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, myIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            // Other models lack the Karaoke entry, so Record moves to position 1
                            // and turn off to position 2.
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                myIntent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, myIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                            } else if (position == 1) {
                                Intent myIntent1 = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(myIntent1, 99);
                            } else if (position == 2) {
                                MusicPlayer.pausePlaySong();
                                myIntent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, myIntent);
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
        // The listener is registered and the views are bound before the two status requests go
        // out. Their replies reach readMSG, which writes to the volume bar and feature buttons.
        setMusicStateListener();
        initComponents(rootView);
        // Asks the speaker for its volume and its bazzoke/light state; the answers arrive later as
        // broadcasts handled by readMSG.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // Outside SPP mode the bar mirrors the phone's music volume. Any notified change under the
        // system settings URI, descendants included, re-reads that volume.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return rootView;
    }

    /**
     * Called once from onCreateView with the inflated root. It binds the views, shows or hides
     * feature rows by Constans.DEVICE_NAME and Constans.MCU, wires each control and ends with
     * setSongDetails.
     */
    public void initComponents(View rootView) {
        imvAlbumArt = rootView.findViewById(R.id.album_art);
        btnNext = rootView.findViewById(R.id.next);
        btnPrevious = rootView.findViewById(R.id.previous);
        btnRepeat = rootView.findViewById(R.id.repeat);
        btnMute = rootView.findViewById(R.id.mute);
        txtSongTitle = rootView.findViewById(R.id.song_title);
        txtSongAlbum = rootView.findViewById(R.id.song_album);
        txtSongArtist = rootView.findViewById(R.id.song_artist);
        txtElapsedTime = rootView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = rootView.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = rootView.findViewById(R.id.circular_seekbar);
        btnVolumeDown = rootView.findViewById(R.id.volume_down);
        btnVolumeUp = rootView.findViewById(R.id.volume_up);
        btnBazzoke = rootView.findViewById(R.id.bazzoke);
        btnLight = rootView.findViewById(R.id.light);
        btnEq = rootView.findViewById(R.id.equalizer);
        btnSurround = rootView.findViewById(R.id.surround);
        seekBarVolume = rootView.findViewById(R.id.seekbar_volume);
        ptmInfo = rootView.findViewById(R.id.ptm_info);
        layoutEq = rootView.findViewById(R.id.layout_eq);
        layoutLight = rootView.findViewById(R.id.layout_light);
        layoutSurround = rootView.findViewById(R.id.layout_surround);

        // Model checks ignore case. A model in none of the lists keeps the light row from the
        // layout, hides the equalizer, and hides surround unless the MCU is "BP".
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP"))
            layoutLight.setVisibility(View.GONE);

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527"))
            layoutEq.setVisibility(View.VISIBLE);
        else
            layoutEq.setVisibility(View.GONE);

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.MCU.equalsIgnoreCase("BP"))
            layoutSurround.setVisibility(View.VISIBLE);
        else
            layoutSurround.setVisibility(View.GONE);

        // Each tap shows the info panel and schedules its own hide 5 s later without cancelling
        // earlier ones. So a tap at 0 s and another at 4 s still hide the panel at 5 s.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        // Tapping the panel hides it at once; a pending delayed hide then changes nothing.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(myIntent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the surround command; the icon changes when the speaker's reply
                // reaches readMSG.
                DarkModeActivity.sendmessage(Constants.surround, "NowPlayingFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        // 30 steps in SPP mode; outside SPP this maximum is replaced below by the music stream's
        // maximum.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops speaker volume reports from moving the bar while the user holds
                        // it.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (DarkModeActivity.isSPP) {
                            // Sends only when the level differs from volumeNow, so repeated move
                            // events at one position create no traffic. The char cast carries the
                            // 0 to 30 range unchanged.
                            if (volumeNow != ((SeekBar) view).getProgress()) {
                                volumeNow = ((SeekBar) view).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) view).getProgress(), 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, reports are allowed again only after 500 ms. Then the
                        // final bar value is sent once more, and outside SPP set as the phone's
                        // music volume, so the volume ends on the released level even if a move
                        // was dropped or the bar was only tapped.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) view).getProgress(), 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar handle the touch itself. This listener runs
                // before that handling, so getProgress still holds the value from the previous
                // event.
                return false;
            }
        });

        // Outside SPP the speaker-only buttons are hidden and the bar is rescaled to the phone's
        // music stream. For example, a stream maximum of 15 makes the bar run from 0 to 15,
        // starting at the current volume.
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
                // In SPP mode the bar is not moved here; it follows the speaker's volume report
                // when readMSG receives it.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    // Adjusts the stream the system picks (music, given setVolumeControlStream) by
                    // one step with a feedback sound, then reads the new level back into the bar.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared value before toggling, so the next bazzoke report in readMSG
                // sets the icon from the reported value alone.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_NOW_PLAYING);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click handler does not also
                // send next_color.
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });

        // The toolbar is optional in the layout; when present it becomes the action bar, showing
        // an up arrow.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Fills in the current track, then installs the progress, next, previous and repeat listeners.
     * Each call replaces these listeners instead of adding more.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Transport calls run 200 ms after the tap, and each rapid tap schedules its
                    // own call.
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
     * Chooses the repeat icon from MusicPlayer's modes: repeat 1 gives repeat-once, repeat 2 with
     * shuffle 0 gives repeat-on, and repeat 2 with shuffle 1 or 2 gives shuffle-on. Any other
     * combination keeps repeat-off. A tap cycles the mode and calls this again to redraw, which
     * also reinstalls the listener.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() == null) {
                return;
            }

            // Repeat mode 1 repeats the current track, 2 repeats all; shuffle mode 0 is off
            if (MusicPlayer.getRepeatMode() == 1) {
                drawable = getResources().getDrawable(R.drawable.ic_repeat_once);

            } else if (MusicPlayer.getRepeatMode() == 2) {
                if (MusicPlayer.getShuffleMode() == 0) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_on);

                } else if (MusicPlayer.getShuffleMode() == 2
                        || MusicPlayer.getShuffleMode() == 1) {
                    drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);

                }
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

    /**
     * Refreshes album art, the play/pause icon, the text fields and the progress ring from
     * MusicPlayer. It runs at setup and on each onMetaChanged, and its null checks let it run
     * before the views are bound.
     */
    public void updateSongDetails() {

        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Art is loaded from the album id's URI with memory caching. A failed load shows
                // the blank music graphic, and both listener callbacks do nothing.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.grfx_blank_music).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                });
            }
        }
        // Cleared unconditionally, so one play/pause tap suppresses the art reload for exactly one
        // update.
        duetoplaypause = false;
        if (btnPlayPause != null)
            updatePlayPauseButton();
        if (txtSongTitle != null)
            txtSongTitle.setText(MusicPlayer.getTrackName());
        if (txtSongAlbum != null)
            txtSongAlbum.setText(MusicPlayer.getAlbumName());
        if (txtSongArtist != null)
            txtSongArtist.setText(MusicPlayer.getArtistName());
        if (circularSeekBarProgress != null) {
            // The ring's range is the track duration in ms, the same unit as the positions that
            // mUpdateProgress writes.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Removing any queued tick before posting a new one keeps a single progress chain
            // running when updates arrive close together.
            if (mUpdateProgress != null)
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while MusicPlayer reports playing, and the play icon otherwise.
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
     * Marks the change as play/pause, then toggles playback 300 ms later. The next
     * updateSongDetails call therefore keeps the current album art.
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

    /**
     * Casts the host to BasicActivity, so any other host activity makes this throw
     * ClassCastException.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Only changes flagged fromUser seek MusicPlayer; the start and stop touch callbacks do
     * nothing.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        MusicPlayer.seek(progress);
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                }
            });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is null in SPP mode, where none was registered, and it is nulled after
        // release so it is unregistered at most once.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered and closes any popup menu still
        // open.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Restarts the progress ticks, which stop once playback stops or fragmentPaused is set.
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
    }

    @Override
    public void onMetaChanged() {
        // Each metadata change from the host refreshes every track field and restarts the progress
        // chain.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }


    /**
     * Progress tick: writes the position to the ring and an "elapsed of total" label, then reposts
     * itself while playing. The delay 1500 - position % 1000 lands each tick half a second past a
     * whole second. For example, at 12,300 ms the next tick comes 1,200 ms later, at about 13,500
     * ms. For a non-negative position the delay is between 501 and 1500 ms.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long progress = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) progress);
                if (txtElapsedTime != null && getActivity() != null) {
                    // Position and duration are in ms and are divided by 1000 to whole seconds for
                    // Utility.makeShortTimeString.
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), progress / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            overflowcounter--;
            // When playback is paused or stopped the chain ends here; updateSongDetails and
            // onResume start it again.
            if (MusicPlayer.isPlaying()) {
                int delay = (int) (1500 - (progress % 1000));
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    /**
     * Used only outside SPP mode. On each notified settings change it copies the current music
     * volume into the outer fragment's volume bar, using its own AudioManager from the given
     * context.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager)
                    c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }
}
