/*
 * Shows a Bluetooth speaker's now-playing screen and links it to two sources: the local music
 * player, read and driven through MusicPlayer's static calls, and the speaker, commanded through
 * DarkModeActivity.sendmessage and heard back as "sendingmessage" broadcasts whose byte payloads
 * readMSG decodes. onCreateView registers the receiver and makes this fragment the host
 * BasicActivity's music state listener. It then wires the views in initComponents and asks the
 * speaker for its volume and light state. Track changes arrive through onMetaChanged, which
 * refreshes the track text and art and restarts the mUpdateProgress loop that moves the circular
 * seek bar. Speaker replies, the back and home buttons and several popup menu items close the host
 * activity, most of them with a result intent.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import dravoria.polytron.com.polytronaudioconnect.activities.BasicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.GuitarActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PPS10L_ToneMicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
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
 * Implements MusicStateListener so the host activity can push track and playlist changes to it;
 * only onMetaChanged does any work.
 */
public class PPS8L22_NowPlayingFragment extends Fragment implements MusicStateListener {
    /**
     * TAG is also passed as the sender tag with every sendmessage call.
     */
    private static String TAG = PPS8L22_NowPlayingFragment.class.getSimpleName();

    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnMute;

    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;

    ImageButton btnPlayPause;
    CircularSeekBar circularSeekBarProgress;

    ImageButton btnSuperbass;
    ImageButton btnEq;
    ImageButton btnLight;

    RelativeLayout ptmInfo;
    private SeekBar SeekBarVol;
    ImageButton VolDown;
    ImageButton VolUp;
    ImageButton btnBack;
    ImageButton btnHome;
    ImageButton btnPopupMenu;
    FiraPopupMenu firaPopupMenu;
    /**
     * Checked by mUpdateProgress before it reposts itself; onResume sets it back to false.
     */
    private boolean fragmentPaused = false;
    private static boolean isPlayPauseAnimating = false;
    /**
     * Set by PlayPauseOnClick so that the next updateSongDetails keeps the current album art
     * instead of reloading it; updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on each mUpdateProgress run and incremented again only when that run schedules
     * the next one, so it sits at 0 between the runs of a single chain.
     */
    private int overflowcounter = 0;
    /**
     * Label for the second popup menu item, built by readMSG from the speaker's mic priority
     * reply; it stays null until such a reply arrives.
     */
    private String MicPrior;

    private RelativeLayout volLayout;
    /**
     * Last volume known on either side: set from speaker reports in readMSG and from the slider
     * while dragging, so ACTION_MOVE only sends a command when the value has changed.
     */
    private int volumeNow;
    /**
     * Holds byte 5 of the last reply that matched the final branch of readMSG.
     */
    private int eq_now;
    /**
     * While false, speaker volume reports still update volumeNow but leave the slider alone, so a
     * report arriving mid-drag does not pull the thumb away from the finger. The slider's touch
     * listener clears it on ACTION_DOWN and restores it 500 ms after ACTION_UP.
     */
    private boolean flagVolume = true;
    private AudioManager audioManager;

    /**
     * Receives each speaker message broadcast under the "sendingmessage" action; the raw bytes
     * travel in the "databuff" extra and go straight to readMSG, while "title" is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Decodes one speaker message: bytes 3 and 4 form a command pair that picks the branch, and
     * bytes 5 and 6 carry the values. For example, the pair 0x8B,0x05 with byte 5 = 0 and byte 6 =
     * 12 sets volumeNow to 12, moves the slider to 12 unless the user is dragging, and shows the
     * unmuted icon.
     */
    public void readMSG(byte[] readBuf) {
        String hex = DarkModeActivity.bytesToHex(readBuf);
        Log.e("EQualizer", hex);
        byte B1 = readBuf[3];
        byte B2 = readBuf[4];
        Log.e(TAG, "readMSG: " + (B1 == (byte) 0x8B) + " : " + (B2 == (byte) 0x0B) + " : " + (B2 == (byte) 0x05));
        try {
            if (B1 == (byte) 0x8B && B2 == (byte) 0x05) {
                int mute = DarkModeActivity.hexToInt(readBuf[5]);
                int vol = DarkModeActivity.hexToInt(readBuf[6]);
                volumeNow = vol;
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + vol);
                    SeekBarVol.setProgress(vol);
                }
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);

            } else if (B1 == (byte) 0x84 && B2 == (byte) 0x2B) {
                // Byte 5 of 0 labels the mic priority item On, and 1 labels it Off; any other
                // value keeps the previous label.
                int micpiror = DarkModeActivity.hexToInt(readBuf[5]);
                if (micpiror == 0)
                    MicPrior = getString(R.string.micprior) + " On";
                else if (micpiror == 1)
                    MicPrior = getString(R.string.micprior) + " Off";
            } else if (B1 == (byte) 0x8B && B2 == (byte) 0x0B) {
                // Only the light value changes the screen, by animating the light button; the bass
                // value is only logged.
                int Superbass = DarkModeActivity.hexToInt(readBuf[5]);
                int light = DarkModeActivity.hexToInt(readBuf[6]);

                Log.e(TAG, "readMSG Bassoke: " + Superbass);
                Log.e(TAG, "readMSG Light: " + light);
                Constans.changeBgLightAnimated(btnLight, light);

            }
            // This chain is tested separately from the one above, so every message passes through
            // both. Pairs 0x81,0x02 and 0x81,0x03 carry a mode in byte 5: 0x03 keeps this screen
            // open, 0x11 returns a "turnoffnowplaying" result, and any other mode is returned as
            // the "mode" extra; both of the last two close the host activity.
            if (B1 == (byte) 0x81 && B2 == (byte) 0x02) {
                int mode = DarkModeActivity.hexToInt(readBuf[5]);
                Log.e(TAG, "readMSG1: " + mode);
                Intent intent = new Intent();
                if (mode == 0x03) {

                } else {
                    if (mode == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", mode);
                    }

                    // If the fragment is no longer attached, getActivity() returns null and the
                    // resulting exception ends in the empty catch below, so the message is
                    // dropped.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (B1 == (byte) 0x81 && B2 == (byte) 0x03) {
                // Handled the same way as the 0x81,0x02 branch above.
                int mode = DarkModeActivity.hexToInt(readBuf[5]);
                Log.e(TAG, "readMSG2: " + mode);
                Intent intent = new Intent();
                if (mode == 0x03) {

                } else {
                    if (mode == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", mode);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (B1 == (byte) 0x84 && B2 == (byte) 0x06 || B2 == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(readBuf[5]);
            }

        } catch (Exception o) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is showing.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Registered before the view is built and unregistered in onDestroy; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from within this app.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View rootView = inflater.inflate(R.layout.fragment_pps8l22_now_playing, container, false);

        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, then plays the slide-out animation;
                // overridePendingTransition follows finish so that it applies to this exit.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with a "gohome" extra for the starting activity to read,
                // instead of the plain finish used by the back button.
                Intent goHomeIntent = new Intent();
                goHomeIntent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, goHomeIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // The menu width is 244 dp converted to pixels for the current screen density; at
                // a density of 2.0 it is 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new menu is built on every tap and kept in firaPopupMenu so that onDestroy can
                // dismiss it.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // MicPrior holds the text from the latest speaker reply that readMSG parsed.
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                // The item list depends on the device name, so positions differ per model. PPS8L
                // gets six items, with Record at 3 and Turn off at 5. PPS10L gets seven, with Tone
                // Mic at 3, Guitar Level at 5 and Turn off at 6. Any other model gets five.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L"))
                    firaPopupMenu.addMenuItem("Record");
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L"))
                    firaPopupMenu.addMenuItem("Tone Mic");
                firaPopupMenu.addMenuItem("Mic Level / Effect");
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L"))
                    firaPopupMenu.addMenuItem("Guitar Level");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The click handler branches on the same device names as the list above,
                        // so each position maps to the item shown for that model.
                        Intent data = new Intent();
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
                            if (position == 0) {
                                // The static change-device flag is set before finishing, and the
                                // "changedevice" extra carries the same fact in the result intent.
                                Constans.FROMCHANGEDEVICE=true;
                                data.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                // Sends the mic priority command; the menu label changes only
                                // after a 0x84,0x2B reply reaches readMSG.
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (position == 2) {
                                Intent i = new Intent(rootView.getContext(), WirelessMicActivity.class);
                                // Request code 99 is used for the side screens, and 1 for the
                                // karaoke, equalizer and bass screens; this fragment does not
                                // override onActivityResult, so it does not act on either code.
                                startActivityForResult(i, 99);
                            } else if (position == 3) {
                                Intent i = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 4) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 5) {
                                // Toggles local playback before returning "turnoff" with mode
                                // 0x11, the same mode value that readMSG maps to
                                // "turnoffnowplaying".
                                MusicPlayer.pausePlaySong();
                                data.putExtra("turnoff", true);
                                data.putExtra("mode", 0x11);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                            switch (position) {
                                case 0:
                                    Constans.FROMCHANGEDEVICE=true;
                                    data.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                    break;
                                case 1:
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                    break;
                                case 2:
                                    // The Intent i declared in this case is reused by the later
                                    // cases, because all cases of a switch share one scope.
                                    Intent i = new Intent(rootView.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(i, 99);
                                    break;
                                case 3:
                                    i = new Intent(rootView.getContext(), PPS10L_ToneMicActivity.class);
                                    startActivityForResult(i, 99);
                                    break;
                                case 4:
                                    i = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(i, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 5:
                                    i = new Intent(getContext(), GuitarActivity.class);
                                    startActivityForResult(i, 99);
                                    break;
                                case 6:
                                    MusicPlayer.pausePlaySong();
                                    data.putExtra("turnoff", true);
                                    data.putExtra("mode", 0x11);
                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                            }
                        } else {
                            // Other models get four items, so position 4 is Turn off; position 3
                            // is Mic Level / Effect, which opens the karaoke screen.
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE=true;
                                data.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (position == 2) {
                                Intent i = new Intent(rootView.getContext(), WirelessMicActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 3) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 4) {
                                MusicPlayer.pausePlaySong();
                                data.putExtra("turnoff", true);
                                data.putExtra("mode", 0x11);
                                getActivity().setResult(Activity.RESULT_OK, data);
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

        // Registers for track changes before initComponents reads the player state.
        setMusicStateListener();

        initComponents(rootView);
        // Asks the speaker for its volume and mute state and for its light state; the replies come
        // back through broadcastReceiver and fill in the slider, the mute icon and the light
        // button.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
        return rootView;
    }

    public void initComponents(View rootView) {
        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);

        btnNext = (ImageButton) rootView.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
        btnRepeat = (ImageButton) rootView.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);

        txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);

        btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        circularSeekBarProgress = (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);

        btnSuperbass = (ImageButton) rootView.findViewById(R.id.btn_superbass);
        btnEq = (ImageButton) rootView.findViewById(R.id.equalizer);
        btnLight = (ImageButton) rootView.findViewById(R.id.light);

        volLayout = (RelativeLayout) rootView.findViewById(R.id.control_volume);
        VolDown = (ImageButton) rootView.findViewById(R.id.volume_down);
        VolUp = (ImageButton) rootView.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) rootView.findViewById(R.id.seekbar_volume);

        // The volume row is shown only for these two models; for any other model it keeps the
        // visibility set in the layout.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L") || Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L"))
            volLayout.setVisibility(View.VISIBLE);

        VolDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        // The slider runs from 0 to 30; readMSG writes the speaker's volume byte into it unscaled,
        // and the drag handler sends the progress back unscaled.
        SeekBarVol.setMax(30);
        // A touch listener is used rather than a change listener so that a drag can be told apart
        // from readMSG's own setProgress calls; returning false lets the SeekBar still move its
        // thumb as usual.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The touch listener runs before the SeekBar handles the same event, so
                        // the progress read here is the value left by the previous move; a command
                        // goes out only when that value differs from volumeNow, so a finger held
                        // still sends nothing.
                        if (volumeNow != ((SeekBar)v).getProgress()) {
                            volumeNow = ((SeekBar)v).getProgress();
                            // The volume, at most 30, fits in a char and is passed to setVolume as
                            // one.
                            char volnow = (char) volumeNow;
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume(volnow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, the final value is sent again 500 ms later, once the
                        // SeekBar has applied the up event, and only then may speaker reports move
                        // the slider again. For example, a release at 18 sends 18 even if the last
                        // move sent 17.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                char volnow = (char) ((SeekBar)v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(volnow), TAG);
                            }
                        },500);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        ptmInfo = (RelativeLayout) rootView.findViewById(R.id.ptm_info);


        imvAlbumArt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the album art reveals the info overlay, and tapping the overlay hides it
                // again.
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ptmInfo.setVisibility(View.GONE);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the command is sent here; the mute icon changes in readMSG when a reported
                // mute byte arrives.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        // Returning true consumes the long press, so the single-color click does not fire as well.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; when present, it becomes the activity's action
        // bar with an up arrow.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }

        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }
        // Runs after every view has been looked up, because it fills the track text and attaches
        // the transport listeners to those views.
        setSongDetails();
    }

    /**
     * Fills the track text and art, then attaches the seek, next, previous, play/pause and repeat
     * handlers.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);
                }
            });
        }

        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        }

        updateRepeatState();

    }


    /**
     * Chooses the repeat icon from both player modes. Repeat 2 with shuffle 0 shows repeat-on, and
     * repeat 2 with shuffle 1 or 2 shows shuffle-on. Repeat 1 shows repeat-once, and any other
     * combination keeps repeat-off. The click handler cycles the repeat mode and calls this method
     * again, so the icon is redrawn after each tap.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        repeatIcon = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {

                    repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(repeatIcon);

                btnRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * Called on each metadata change and from setSongDetails. Reloads the album art unless the
     * refresh came from a play/pause tap, then updates the play/pause icon, the three text fields
     * and the progress bar's maximum from MusicPlayer.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                ImageLoader.getInstance().displayImage(
                        Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                        new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(
                                R.drawable.grfx_blank_music).build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }
                        });
            }
        }
        // Cleared on every call, so only the first refresh after a tap skips the art.
        duetoplaypause = false;
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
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
            // positions that mUpdateProgress writes and that MusicPlayer.seek receives.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());

            // Removing before posting leaves one pending progress update, rather than starting a
            // new chain on each track change.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }

            // Restart update progress runnable
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Picks the icon from the player's current state, showing pause while playing and play
     * otherwise; btnPlayPause must already be looked up.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(TAG, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

        }


    }

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

                    // Set current progress to song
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
     * Marks the tap in duetoplaypause at once but toggles playback 300 ms later, so the flag is
     * already set if the player then reports a change through onMetaChanged.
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
     * Content observer bound to its own AudioManager from the given context; it skips
     * notifications caused by itself and reads the music stream volume on each change.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Moves the circular bar to the player's position and shows elapsed and total time, then
     * reschedules itself while music plays. The delay aims just past the next whole second: at
     * 12,300 ms it waits 1500 - 300 = 1200 ms, landing at 13,500 ms. Once playback stops, the
     * chain ends until updateSongDetails or onResume posts it again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();

            if(circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null && getActivity() != null) {
                    // Positions are in milliseconds and are divided by 1000 for the time
                    // formatter, so 65,000 ms becomes 65 seconds.
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000)
                            + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                long remaining = 1500 - position % 1000;
                int delay = (int) remaining;
                // With the counter at 0 between runs, this run leaves it at -1, so the repost
                // happens and the increment puts it back to 0 for the next run; fragmentPaused set
                // to true also stops the chain.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so readMSG receives no speaker messages
        // after the fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);

        // Dismisses a popup that may still be showing, so that it does not outlive its fragment.
        if(firaPopupMenu!=null)
            firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        // Clears fragmentPaused and posts a progress update, so the bar catches up when the
        // fragment returns to the foreground.
        super.onResume();
        fragmentPaused = false;

        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void restartLoader() {
    }

    /**
     * The host must be a BasicActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }


}
