/*
 * Drives a now-playing screen for a connected speaker: it shows the current track, progress and
 * controls from MusicPlayer, and sends speaker commands through DarkModeActivity.sendmessage.
 * Replies come back as sendingmessage broadcasts whose databuff byte frames readMSG decodes to
 * move the volume bar, set the mute icon and mic priority label, or close the host activity with a
 * result. onCreateView registers the receiver, binds views through initComponents and
 * setSongDetails, then asks the device for its volume status. Track changes arrive through
 * onMetaChanged, and the mUpdateProgress runnable reposts itself on the progress ring while music
 * plays. The caller learns why the screen closed from result extras such as gohome, changedevice,
 * turnoff, turnoffnowplaying and mode.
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
import android.view.Display;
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ToneMicActivity;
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
 * Implements MusicStateListener so the host BasicActivity can call onMetaChanged when the track
 * changes; the fragment registers itself in setMusicStateListener.
 */
public class PASPROF2_NowPlayingFragment extends Fragment implements MusicStateListener {
    ImageButton btnBack;
    ImageButton btnHome;
    ImageButton btnPopupMenu;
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
    RelativeLayout ptmInfo;
    ImageButton VolDown;
    ImageButton VolUp;
    private SeekBar SeekBarVol;
    private RelativeLayout volLayout;
    /**
     * Checked by mUpdateProgress before it reposts itself; onResume clears it.
     */
    private boolean fragmentPaused = false;
    private static boolean isPlayPauseAnimating = false;
    /**
     * Set by a play/pause tap so the next updateSongDetails skips reloading the album art;
     * updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Balance counter for the progress tick chain: each tick lowers it and raises it again only
     * when it reposts itself.
     */
    private int overflowcounter = 0;
    private static String TAG = "PASPROF2_NowPlayingFragment";
    /**
     * False while the user drags the volume bar, so volume reports handled in readMSG don't move
     * the thumb under the finger.
     */
    private boolean flagVolume = true;
    /**
     * volumeNow holds the last volume reported by the device or sent during a drag; the drag
     * handler compares against it to avoid resending the same step.
     */
    private int volumeNow, eq_now;
    /**
     * Menu label for mic priority, built in readMSG from the device's reply; it stays null until
     * such a reply arrives.
     */
    private String MicPrior;
    FiraPopupMenu firaPopupMenu;
    // define audio
    private AudioManager audioManager;

    /**
     * ContentObserver that holds its own AudioManager from the given context; onChange runs on the
     * looper of the Handler passed in, and returning false from deliverSelfNotifications means
     * changes made through this observer itself aren't reported back to it.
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
     * Receives frames relayed under the action sendingmessage; the databuff byte array goes to
     * readMSG, while the title extra is only logged. Registered without a Handler, so onReceive
     * runs on the main thread and readMSG may touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB","onReceive: "+intent.getStringExtra("title"));

            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    /**
     * Decodes one frame and updates views, the mic label or the host activity's result. Frames
     * shorter than 6 bytes are ignored; byte 5 is the first payload byte read by every branch.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));

        // Bytes 3 and 4 together select the branch below; the fc comparisons cast to byte because
        // 0x8B, 0x84 and 0x81 are above 127, so a byte holding them is negative and an uncast int
        // literal would never match.
        byte fc = data[3], scmd = data[4];

        Log.e(TAG, "readMSG: " + (fc == (byte) 0x8B) + " : " + (scmd == 0x0B) + " : " + (scmd == 0x05));
        try {
            // Volume and mute report: volumeNow always takes byte 6, but the bar only moves when
            // flagVolume is true, so a report during a drag updates the comparison value without
            // fighting the finger.
            if (fc == (byte) 0x8B && scmd == 0x05) {
                int mute = DarkModeActivity.hexToInt(data[5]);
                int vol = DarkModeActivity.hexToInt(data[6]);
                volumeNow = vol;
                if (flagVolume) {
                    Log.e(TAG, "readMSG: " + "vol " + vol);
                    SeekBarVol.setProgress(vol);
                }
                // Byte 5 of 0 shows the normal speaker icon and any other value the muted icon;
                // the mute button only sends a toggle, so the icon changes here when the report
                // comes back.
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            } else if (fc == (byte) 0x84 && scmd == (byte) 0x2B) {
                int mic = DarkModeActivity.hexToInt(data[5]);
                // A value of 0 builds the "on" label and 1 the "off" label; any other value leaves
                // MicPrior as it was.
                if (mic == 0) {
                    MicPrior = getString(R.string.micprior) + " on";
                } else if (mic == 1) {
                    MicPrior = getString(R.string.micprior) + " off";
                }
            }
            // Byte 5 decides whether the screen closes: 0x11 finishes with turnoffnowplaying, 0x03
            // keeps the screen open, and any other value finishes with mode set to that value, so
            // byte 5 of 0x05 returns mode 5.
            if (fc == (byte) 0x81 && scmd == 0x02) {
                int xx = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + xx);

                Intent intent = new Intent();
                switch (xx) {
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                        break;
                    case 0x03:
                        break;
                    default:
                        intent.putExtra("mode", xx);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }
            } else if (fc == (byte) 0x81 && scmd == 0x03) {
                int xx = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + xx);
                Intent intent = new Intent();
                if (xx == 0x11) {
                    intent.putExtra("turnoffnowplaying", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                } else if (xx == 0x03) {
                } else {
                    intent.putExtra("mode", xx);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            } else if (fc == (byte) 0x84 && scmd == 0x06 || scmd == 0x05) {
                eq_now = DarkModeActivity.hexToInt(data[5]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the view and wires the top bar. Order matters: the receiver is registered first,
     * views are bound in initComponents, and only then are the status requests sent, so replies
     * reaching readMSG find SeekBarVol and btnMute set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Switch the hardware volume control

        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Registered as not exported, so only broadcasts sent from inside this app reach it;
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        View v = inflater.inflate(R.layout.fragment_pasprof2_nowplaying, container, false);
        btnBack = (ImageButton) v.findViewById(R.id.btn_back);
        // Back finishes the host without setting a result and plays the slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });
        btnHome = (ImageButton) v.findViewById(R.id.btn_home);
        // Home returns gohome=true to the caller before finishing with the same animation.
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
        btnPopupMenu = (ImageButton) v.findViewById(R.id.btn_popup_menu);
        // The menu is rebuilt on every tap, so its items follow the current DEVICE_NAME and the
        // latest MicPrior label.
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Fixed menu width of 244 dp converted to pixels, for example 732 px on a screen
                // with density 3.0.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                // Items are added in this order: change device, karaoke for PASPROF5 only, mic
                // priority, wireless mic and tone mic for PASPROF6/PASPROF7 only, then turn off.
                // The position checks in the click handler depend on this order.
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                firaPopupMenu.addMenuItem(MicPrior);
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                    firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                    firaPopupMenu.addMenuItem(getString(R.string.str_tone_mic));
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions for PASPROF6/PASPROF7: 0 change device, 1 mic priority, 2
                        // wireless mic, 3 tone mic, 4 turn off.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            if (position == 0) {
                                // Sets the shared FROMCHANGEDEVICE flag before returning
                                // changedevice=true, so the caller can tell why this screen
                                // closed.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                // Sends the mic priority command; MicPrior is updated only by
                                // readMSG, not here.
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (position == 2) {
                                Intent i = new Intent(v.getContext(), WirelessMicActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 3) {
                                Intent i = new Intent(v.getContext(), ToneMicActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 4) {
                                // Calls pausePlaySong before returning turnoff=true and closing
                                // the screen.
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (position == 3) {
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
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (position == 2) {
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    // Second, no-argument callback required by the listener interface; nothing is
                    // done here.
                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });
        // Registers this fragment for track-change callbacks before the views are bound.
        setMusicStateListener();
        initComponents(v);
        // Asks the device for its volume status, then sends set_bazzlight; any reply comes back
        // through broadcastReceiver into readMSG.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
        return v;
    }

    /**
     * Binds the playback views, wires the volume, info overlay and mute controls, installs the
     * toolbar, then fills the screen through setSongDetails; the lookups run first because every
     * later step uses these fields.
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
        circularSeekBarProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);
        btnSuperbass = (ImageButton) v.findViewById(R.id.btn_superbass);
        volLayout = (RelativeLayout) v.findViewById(R.id.control_volume);
        VolDown = (ImageButton) v.findViewById(R.id.volume_down);
        VolUp = (ImageButton) v.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) v.findViewById(R.id.seekbar_volume);
        // The volume row is made visible only for PASPROF6 and PASPROF7; for other devices it
        // keeps the visibility set in the layout.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7"))
            volLayout.setVisibility(View.VISIBLE);
        // The step buttons send single volume-down and volume-up commands; the bar itself is moved
        // only by readMSG, not here.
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
        // Range 0 to 30 matches the volume value readMSG takes from byte 6 and the value sent
        // through setVolume.
        SeekBarVol.setMax(30);


        // Device volume is driven from touch events rather than a change listener. Returning false
        // leaves each event to the SeekBar, so the thumb still moves.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // hold back device volume updates while dragging
                        flagVolume = false;
                        break;
                    // On release, waits 500 ms, re-enables device updates and sends the resting
                    // position once more, so the device ends on the value the thumb shows.
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                SeekBar seekBar = (SeekBar) v;
                                int vol = seekBar.getProgress();
                                // The progress, 0 to 30, is cast to char for setVolume; for
                                // example 17 becomes the char with code 17.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) vol), TAG);
                            }
                        }, 500);
                        break;

                    // While moving, a volume is sent only when the step differs from volumeNow:
                    // dragging from 12 to 14 sends 13 and 14 once each as the bar reaches them,
                    // not once per touch event.
                    case MotionEvent.ACTION_MOVE:

                        SeekBar seekBar = (SeekBar) v;
                        int vol = seekBar.getProgress();

                        if (volumeNow != vol) {
                            volumeNow = vol;
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) vol), TAG);
                        }
                        break;
                }
                return false;
            }
        });

        ptmInfo = (RelativeLayout) v.findViewById(R.id.ptm_info);

        // Tapping the album art shows the ptmInfo overlay; tapping the overlay hides it again with
        // GONE.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE)
                ptmInfo.setVisibility(View.VISIBLE);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // Sends a mute toggle only; the icon changes in readMSG when the device reports its state.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; when present it becomes the support action bar
        // with an up arrow and a fixed title.
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }


        // Sets the play/pause icon right away; setSongDetails below sets it again through
        // updateSongDetails.
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }
        setSongDetails();
    }

    /**
     * Fills the track fields, attaches the seek listener and wires next, previous, play/pause and
     * repeat. It runs once per view creation; later track changes go through updateSongDetails
     * only.
     */
    private void setSongDetails() {

        updateSongDetails();

        setSeekBarListener();


        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next is sent 200 ms after the tap, on a Handler bound to the main looper
                    // because it is created inside a click callback.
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
        // Play/pause goes through PlayPauseOnClick, which also marks the tap so the album art
        // isn't reloaded.
        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        }

        updateRepeatState();


    }

    /**
     * Picks the repeat button icon from MusicPlayer's repeat and shuffle modes and re-attaches the
     * click handler on each call. Repeat 2 with shuffle 0 shows repeat-on, repeat 2 with shuffle 1
     * or 2 shows shuffle-on, repeat 1 shows repeat-once, and anything else keeps repeat-off.
     */
    public void updateRepeatState() {
        // getResources needs an attached fragment, so nothing happens while getActivity returns
        // null.
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = on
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
                        // Each tap advances the mode in MusicPlayer, then redraws the icon by
                        // calling this method again.
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * Refreshes album art, play/pause icon, title, album, artist and the progress ring from
     * MusicPlayer; called from setSongDetails and from onMetaChanged.
     */
    public void updateSongDetails() {
        // A play/pause tap only flips playback, so the album art load is skipped once;
        // duetoplaypause is cleared right after in either case.
        if (duetoplaypause==false && imvAlbumArt != null) {

            // The album art URI comes from the current album id; Universal Image Loader caches the
            // image in memory and shows grfx_blank_music if loading fails.
            String loc = Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.grfx_blank_music)
                    .build();

            ImageLoader.getInstance().displayImage(loc, imvAlbumArt, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
            });


        }
        duetoplaypause=false;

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
            // The ring's max is the track duration in milliseconds, matching the positions used by
            // mUpdateProgress and MusicPlayer.seek.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Any pending tick is removed before a new one is posted 10 ms later, so a track
            // change restarts the chain instead of adding a second one.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);

            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }

    /**
     * Shows the pause icon while MusicPlayer reports playing and the play icon otherwise.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(TAG, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);

        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Self-rescheduling tick that copies the playback position into the ring and the elapsed text.
     * It reposts only while music plays and fragmentPaused is false; otherwise the chain stops
     * until updateSongDetails or onResume posts it again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {

            final long current = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) current);

                // The elapsed text is built from whole seconds of position and duration, joined by
                // " of ", and only while an activity is attached.
                if (txtElapsedTime != null) {
                    if (getActivity() != null)
                        txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), (current / 1000)) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }

            }
            // Starting from 0, a tick lowers the counter to -1 and a tick that reposts raises it
            // back to 0, so a single running chain keeps it balanced; a tick that stops leaves it
            // one lower.
            overflowcounter--;

            if (MusicPlayer.isPlaying()) {
                // The delay aims at about 500 ms past the next whole second: at position 12,345
                // ms, 1500 - 345 gives 1,155 ms, so the next tick reads near 13,500 ms.
                int delay = (int) (1500 - (current % 1000));
                if (overflowcounter < 0) {
                    if (!fragmentPaused) {
                        overflowcounter++;
                        circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                    }
                }
            }

        }
    };

    /**
     * Marks the tap with duetoplaypause and toggles playback 300 ms later, so the next
     * updateSongDetails keeps the current album art.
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
     * Only changes flagged fromUser are passed to MusicPlayer.seek; the progress is in
     * milliseconds because the ring's max is the track duration.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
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
     * Unregisters the receiver registered in onCreateView and dismisses any popup still showing,
     * so neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu!=null)
        firaPopupMenu.dismiss();
    }

    /**
     * Clears fragmentPaused and restarts the progress tick 10 ms later when the view exists.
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
     * Called through MusicStateListener when the track changes; refreshes the whole track display.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    /**
     * The host must be a BasicActivity; the cast throws ClassCastException otherwise.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);

    }

    /**
     * There is no playlist view on this screen, so this callback and restartLoader do nothing.
     */
    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }


}
