/*
 * Shows a now-playing screen for a connected speaker and mirrors the speaker's state onto it from
 * byte messages that arrive on the local "sendingmessage" broadcast. onCreateView registers the
 * receiver, binds the views in initComponents, and then asks the device for its volume and light
 * state. The receiver hands each buffer to readMSG, which updates the volume bar, mute, light and
 * surround controls or finishes the host activity with a result. Button and menu clicks either
 * send commands through DarkModeActivity.sendmessage, start other activities, or drive
 * MusicPlayer. MusicPlayer callbacks refresh track details and restart a self-posting progress
 * runnable. The field volumeNow is shared between incoming reports and the user's dragging of the
 * volume bar, and flagVolume decides which of the two wins.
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

public class PAS_12AF15_NowPlayingFragment extends Fragment implements MusicStateListener {

    ImageButton btnPlayPause;
    TextView txtSongTitle;
    TextView txtSongArtist;
    TextView txtSongAlbum;
    TextView txtElapsedTime;
    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnMute;
    ImageButton btnSurround;
    ImageButton btnLight;
    ImageButton btnSuperbass;
    ImageButton btnBack;
    RelativeLayout ptmInfo;
    SeekBar seekBarVolume;
    ImageButton btnHome;
    ImageButton btnPopupMenu;
    FiraPopupMenu firaPopupMenu;

    CircularSeekBar circularSeekBarProgress;

    /**
     * Used as the log tag and also passed as the second argument of every sendmessage call made
     * from this screen.
     */
    private static String TAG = "PTS2K25_NowPlayingFragment";

    /**
     * Static, so the value is shared by every instance of this fragment; the shown code only reads
     * it, in a log line.
     */
    private static boolean isPlayPauseAnimating;
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so that the next updateSongDetails skips reloading the album art. It
     * is cleared again at the end of that call.
     */
    private boolean duetoplaypause = false;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    ImageButton butLight;
    ImageButton btnEq;
    /**
     * Holds the last value read from byte 5 by the final branch of readMSG; the shown code only
     * stores it.
     */
    private int eq_now;
    /**
     * Last known volume step, 0 to 30. Device reports in readMSG and the user's drags on the
     * volume bar both write it, so a drag sends a command only when its value differs from this
     * one.
     */
    private int volumeNow;
    /**
     * While false, because the user is touching the volume bar, device volume reports are stored
     * but not drawn, so the thumb doesn't jump under the finger.
     */
    private boolean flagVolume = true;

    private AudioManager audioManager;
    /**
     * Set to the mic priority string plus " on" or " off" by readMSG. It stays null until such a
     * message arrives.
     */
    private String MicPrior;

    /**
     * Registered without a handler, so onReceive runs on the main thread and readMSG may touch
     * views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB","onReceive: "+  intent.getStringExtra("title"));
            // The "title" extra is only logged. The "databuff" bytes are the whole device message.
            final byte[] mBuffer = intent.getByteArrayExtra("databuff");
            readMSG(mBuffer);
        }
    };

    public PAS_12AF15_NowPlayingFragment() {
    }

    /**
     * Decodes one device message by the pair at indexes 3 and 4, then reads its payload from
     * indexes 5 and 6. A first if/else chain updates controls for volume, mic priority, light and
     * surround. A second, separate chain checks for mode changes and the equalizer value, so one
     * message can match a branch in each chain.
     */
    public void readMSG(byte[] mBuffer) {
        final byte[] resultData = mBuffer;
        String x = DarkModeActivity.bytesToHex(mBuffer);
        Log.e("EQualizer", x);

        // These two reads sit outside the try block. A buffer shorter than five bytes therefore
        // throws out of onReceive instead of being swallowed below.
        byte b = resultData[3];
        byte b2 = resultData[4];
        Log.e(TAG, "readMSG: " + (b == (byte) 0x8B) + " : " + (b2 == (byte) 0x0B) + " : " + (b2 == (byte) 0x05));
        try {

            // Volume report: byte 6 is the level and byte 5 chooses the mute icon. A report of
            // level 12 while the user is not touching the bar sets the bar to 12.
            if (b == (byte) 0x8B && b2 == (byte) 0x05) {
                int urutan6 = DarkModeActivity.hexToInt(resultData[5]);
                volumeNow  = DarkModeActivity.hexToInt(resultData[6]);
                if (flagVolume) {
                    seekBarVolume.setProgress(volumeNow);

                }
                // A zero in byte 5 shows the ic_volume_2 icon. Any other value shows the
                // volume-off icon.
                if (urutan6 == 0) {

                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);

                }
            } else {

                if (b == (byte) 0x84 && b2 == (byte) 0x2B) {

                    int sts = DarkModeActivity.hexToInt(resultData[5]);
                    // Only 0 and 1 change MicPrior. Any other value leaves the previous text in
                    // place.
                    if (sts == 0) {

                        MicPrior = getString(R.string.micprior) + " on";

                    } else if (sts == 1) {
                        MicPrior = getString(R.string.micprior) + " off";

                    }

                } else if (b == (byte) 0x8B && b2 == (byte) 0x0B) {
                    int color = DarkModeActivity.hexToInt(resultData[6]);
                    Log.e(TAG, "readMSG Light: " + color);

                    // Byte 6 is passed unchanged to Constans.changeBgLight, which styles the light
                    // button for that value.
                    Constans.changeBgLight(butLight, color);

                } else if (b == (byte) 0x8B && b2 == (byte) 0x0C) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(resultData));
                    int surrS = DarkModeActivity.hexToInt(resultData[5]);
                    Log.e("radio", "surround: " + surrS);

                    // Only 0 and 1 change the surround icon. Other values leave the current icon
                    // showing.
                    if (surrS == 0x00) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surrS == 0x01) {

                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            }

            // Mode report: any mode other than the one that keeps this screen open ends the host
            // activity with RESULT_OK. Value 0x11 is reported as "turnoffnowplaying" and every
            // other value as an int "mode" extra; for example, 0x05 finishes with mode=5.
            if (b == (byte) 0x81 && b2 == (byte) 0x02) {

                int up2 = DarkModeActivity.hexToInt(resultData[5]);
                Log.e(TAG, "readMSG1: " + up2);

                // mode 0x03 keeps this screen open
                if (up2 != 0x03) {
                    Intent intent = new Intent();
                    if (up2 == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", up2);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    // Returning here stops any further processing of this buffer once the activity
                    // is finishing.
                    return;
                }
            } else if (b == (byte) 0x81 && b2 == (byte) 0x03) {
                int up3 = DarkModeActivity.hexToInt(resultData[5]);
                Log.e(TAG, "readMSG2: " + up3);

                if (up3 != 0x03) {
                    Intent intent = new Intent();
                    if (up3 == 0x11) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", up3);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    return;
                }
            } else if (b == (byte) 0x84 && b2 == (byte) 0x06 || b2 == (byte) 0x05) {

                eq_now = DarkModeActivity.hexToInt(resultData[5]);
            }

        }catch (Exception f){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hardware volume keys then act on the media stream while this screen is showing.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter =
                new IntentFilter("sendingmessage");

        // From API 33 on, a runtime receiver must declare whether it is exported. It is registered
        // as not exported. The receiver is registered in onCreateView and
        // unregistered in onDestroy, so recreating the view without destroying the fragment
        // registers it again.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        } else {
            requireContext().registerReceiver(broadcastReceiver,filter);

        }


        // The receiver is registered before the views exist. A message that arrives before
        // initComponents runs hits null views, and the catch in readMSG drops it.
        View rootView = inflater.inflate(R.layout.fragment_pas_12af15_nowplaying, container, false);


        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        // Finishes without setting a result and plays a slide-out-to-the-right animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
        // Returns "gohome"=true so the caller can react to it.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The popup width is fixed at 244 dp and converted to pixels for the current
                // screen density. For example, at density 3.0 the popup is 732 px wide.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int a = 244; // in dp
                int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a, getResources().getDisplayMetrics());

                // A new popup is built on each tap and stored in firaPopupMenu, so onDestroy can
                // dismiss the latest one.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, widthInPixels);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.str_record));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();

                        // The item positions follow the order of the addMenuItem calls above: 0
                        // change device, 1 karaoke, 2 record, 3 turn off. Both branches of this
                        // device-name check map them to the same actions.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25")) {
                            if (position == 0) {
                                // The static flag is set before the result is returned, so code
                                // that reads Constans can tell this exit came from a device
                                // change.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);

                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                // start karaoke
                                Intent startKaraokeMode = new Intent(getContext(), KaraokeActivity.class);

                                // Launched from the fragment, so any result comes back to this
                                // fragment with request code 1.
                                startActivityForResult(startKaraokeMode, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            } else if (position == 2) {
                                // record

                                Intent startRecordMode = new Intent(getContext(), RecordActivity.class);

                                // Record mode uses request code 99 and, unlike karaoke, sets no
                                // transition.
                                startActivityForResult(startRecordMode, 99);
                            } else if (position == 3) {

                                // Playback is paused before the host is told to turn off.
                                // pausePlaySong only pauses, so nothing starts if nothing
                                // is playing.
                                MusicPlayer.pausePlaySong();

                                // The turnoff result is set only after playback has been paused,
                                // so the host receives it with the music already stopped.
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }else {
                                if (position == 0) {
                                    Constans.FROMCHANGEDEVICE = true;
                                    intent.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, intent);

                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 1) {
                                    // start karaoke
                                    Intent startKaraokeMode = new Intent(getContext(), KaraokeActivity.class);

                                    startActivityForResult(startKaraokeMode, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                } else if (position == 2) {
                                    // record

                                    Intent startRecordMode = new Intent(getContext(), RecordActivity.class);

                                    startActivityForResult(startRecordMode, 99);
                                } else if (position == 3) {

                                    // Pauses playback before sending the turn-off result, as in
                                    // the branch above.
                                    MusicPlayer.pausePlaySong();

                                    intent.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                    }

                        @Override
                        public void onMenuItemClick () {

                        }


                });
                firaPopupMenu.show();
            }
        });

        // The listener is attached before the views are bound. A MusicPlayer callback that arrives
        // in between finds null views, which updateSongDetails checks for.
        setMusicStateListener();
        initComponents(rootView);
        // These requests are sent after initComponents, so the replies that readMSG handles find
        // seekBarVolume, btnMute and butLight already bound.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight,TAG);

        // This is the same view as btnLight in initComponents (both are R.id.light). Its
        // long-click listener below replaces the one set there, and both send random_color.
        butLight = (ImageButton) rootView.findViewById(R.id.light);
        btnEq= (ImageButton) rootView.findViewById(R.id.equalizer);
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.next_color,TAG);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent startEqPnd = new Intent(getContext(), EqualizerActivity.class);
                // The equalizer reuses request code 1, the same code as karaoke and superbass, so
                // a returned result does not tell which screen it came from.
                startActivityForResult(startEqPnd, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);



            }
        });
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                DarkModeActivity.sendmessage(Constants.random_color,TAG);


                return true;
            }
        });



        return rootView;
    }

    /**
     * Binds every playback and device control, attaches its listeners, sets up the toolbar, and
     * finally fills in the song details. It relies on rootView being the
     * fragment_pas_12af15_nowplaying layout; a missing id makes the listener calls below throw.
     */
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
        btnVolumeDown = (ImageButton) rootView.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) rootView.findViewById(R.id.volume_up);
        btnLight = (ImageButton) rootView.findViewById(R.id.light);
        btnSuperbass = (ImageButton) rootView.findViewById(R.id.btn_superbass);
        btnSurround = (ImageButton) rootView.findViewById(R.id.surround);
        seekBarVolume = (SeekBar) rootView.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) rootView.findViewById(R.id.ptm_info);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            // A tap on the album art shows the info overlay, and a tap on the overlay hides it
            // again.
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // max volume of the device
        int maxVolume = 30;
        seekBarVolume.setMax(maxVolume);

        // Returning false lets the SeekBar still handle the touch itself. This listener runs
        // before the bar's own touch handling, so during ACTION_MOVE getProgress still holds the
        // value from the previous event.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    // A command goes out only when the value has changed. Dragging from 10 to 13
                    // sends at most one command for each distinct value seen.
                    case MotionEvent.ACTION_MOVE:

                        Log.e(TAG, "onTouchMOVE: "+((SeekBar) v).getProgress());

                        if (volumeNow!= ((SeekBar) v).getProgress()){
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }
                        break;

                    // After 500 ms, device reports may move the bar again, and the bar's final
                    // value is sent once more. That covers the last step, which ACTION_MOVE saw
                    // one event late.
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        Log.e(TAG, "onTouchUP: "+((SeekBar) v).getProgress());


                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                flagVolume = true;

                                // The char cast passes the 0–30 progress as a small code value to
                                // setVolume.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),TAG);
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

                Intent startSuperbassCrtl = new Intent(getContext(), SuperbassControlActivity.class);

                startActivityForResult(startSuperbassCrtl, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);


            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume buttons only send commands. The bar and icon change once the device's
                // report is handled in readMSG.
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG );
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute icon isn't changed here. It follows byte 5 of the next volume report.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        // This listener is replaced by the one set on butLight in onCreateView, since both fields
        // point to the same view.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);

                return true;
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });


        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // The layout may have no toolbar, so the action bar is set up only when one is found.
        if (null != toolbar) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        if (null != btnPlayPause) {
            updatePlayPauseFloatingButton();
        }


        setSongDetails();
    }

    /**
     * Refreshes the song views first and then wires up seeking, next, previous, play/pause and
     * repeat. Each listener is guarded because its view may be missing from the layout.
     */
    private void setSongDetails() {
        updateSongDetails();

        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous run 200 ms after the tap on the main thread, not at once.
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
     * Picks the repeat icon from MusicPlayer's repeat and shuffle modes. In repeat mode 2, shuffle
     * mode 0 shows repeat-on and shuffle modes 1 or 2 show shuffle-on. Repeat mode 1 shows
     * repeat-once, and every other combination keeps repeat-off.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable d = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode 2 = repeat all, 1 = repeat current
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        d = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        d = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    d = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(d);
                // Each tap cycles the mode and calls this method again, which redraws the icon and
                // sets the listener anew.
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
     * The flag is set right away, but the toggle happens 300 ms later. The track refresh that
     * follows therefore leaves the album art as it is.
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
     * Called on metadata changes and during setup. It reloads the album art unless a play/pause
     * tap caused the call, then refreshes the play/pause icon, title, album and artist text, and
     * the progress ring's range.
     */
    public void updateSongDetails() {
        if (!duetoplaypause && imvAlbumArt != null) {


            // Art is looked up by album id, cached in memory, and replaced with a blank music
            // graphic if loading fails. Both listener callbacks are left empty.
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.grfx_blank_music)
                            .build(),
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }
                    });
        }

        duetoplaypause = false;

        if (null != btnPlayPause) {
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
            // The ring's maximum is the duration truncated to an int, so progress and seeking use
            // the same unit as MusicPlayer.position and MusicPlayer.seek.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Any pending progress update is removed before a new one is posted 10 ms later.
                // This restarts the loop for the new track instead of stacking a second one from
                // this call.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }

            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while MusicPlayer reports playing and the play icon otherwise.
     * btnPlayPause must be non-null, which both callers check.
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
     * Decremented on each run of mUpdateProgress and restored only when that run reposts itself. A
     * run that stops leaves it at -1, and the next run brings it back to 0.
     */
    private int overflowcounter = 0;

    /**
     * Moves the progress ring to the current position and writes the elapsed text as "x of y",
     * with both values converted from milliseconds to seconds.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null)
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
            }

            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // For example, at position 12,300 ms the delay is 1500 − 300 = 1200 ms, so the
                // next update lands at about 13,500 ms, halfway through the next second. While
                // paused, no new update is posted.
                long delay = 1500 - (position % 1000);
                // queue up another update after the end of the current second:
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, (int) delay);
                }
            }
        }
    };


    private void setSeekBarListener() {

        if (circularSeekBarProgress != null) {
            // Only changes made by the user seek the player. Progress set by mUpdateProgress
            // arrives with byUser false and is ignored.
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean byUser) {
                    if (byUser) {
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



    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();



        // onDestroy runs before the fragment is detached, so requireContext still returns the
        // context that registered the receiver.
        requireContext().unregisterReceiver(broadcastReceiver);

        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the progress loop after the fragment becomes visible again. Unlike
        // updateSongDetails, this post doesn't first remove a pending update.
        fragmentPaused = false;

        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        // Every metadata change from MusicPlayer refreshes the whole details block through
        // updateSongDetails.
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    /**
     * The host activity must be a BasicActivity; any other host makes this cast throw.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Copies the system music-stream volume onto the volume bar whenever the observed setting
     * changes. It reads from its own AudioManager, taken from the given context.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes made through this observer do not trigger onChange.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The stream volume is used directly as progress, on a bar whose maximum is 30.
            seekBarVolume.setProgress(vol);
        }
    }
}
