/*
 * Shows the track that MusicPlayer is playing, with album art, title, album, artist and elapsed
 * time on a circular seek bar, plus transport buttons. It sends device commands for volume, mute,
 * bass toggle and mic priority through DarkModeActivity.sendmessage. Replies arrive as byte arrays
 * in "sendingmessage" broadcasts, which are received only between onStart and onStop, and readMSG
 * decodes them into widget state or into an activity result. Track changes reach updateSongDetails
 * through the MusicStateListener callback, and that method restarts the self-posting
 * mUpdateProgress loop. The navigation buttons and popup entries finish the host activity, passing
 * the caller extras that say what to do next.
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
import android.view.WindowManager;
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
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
 * Now playing screen fragment
 */
public class PASPROF7_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Passed as the sender tag on every sendmessage call and used for logging.
     */
    private static String TAG = "PASPROF2_NowPlayingFragment";
    ImageView imvAlbumArt;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    ImageButton btnNext, btnPrevious, btnRepeat, btnPlayPause,btnBazzoke,btnMute,btnSuperbass, VolUp, VolDown;
    ImageButton btnHome,  btnBack,btnPopupMenu;
    CircularSeekBar circularSeekBarProgress;
    /**
     * Checked by mUpdateProgress before it posts itself again; onResume sets it to false.
     */
    private boolean fragmentPaused = false;//keep track of fragment being paused or resumed
    private LinearLayout bazzokeLayout;

    private AudioManager audioManager;

    private static boolean isPlayPauseAnimating = false;

    /**
     * Set by a play/pause click so the metadata update that follows keeps the current artwork
     * instead of loading it again; updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * mUpdateProgress lowers this on each run and raises it again only when it reposts itself, so
     * it reposts only while the value is below zero. For example, a run starting at 0 drops it to
     * -1, reposts, and brings it back to 0.
     */
    private int overflowcounter = 0;
    /**
     * Range 0..30 (set in initComponents); each progress value is sent to the device as a char.
     */
    private SeekBar SeekBarVol;
    /**
     * Cleared while the user drags the volume bar so incoming volume reports don't move the thumb;
     * set again 500 ms after release.
     */
    private boolean flagVolume=true;
    /**
     * Last volume sent or reported; the drag handler compares against it so only changed values
     * are sent.
     */
    private int volumeNow;
    /**
     * Written by readMSG from byte 5 of matching replies.
     */
    private int eq_now;
    RelativeLayout ptmInfo;
    /**
     * Popup label for the mic priority entry, built by readMSG from the device's reply; it stays
     * null until such a reply has been read.
     */
    private String MicPrior;
    private RelativeLayout volLayout;
    /**
     * Kept in a field so onDestroy can dismiss a menu that is still open.
     */
    FiraPopupMenu firaPopupMenu;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hardware volume keys adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filters = new IntentFilter("sendingmessage");

        View rootView = inflater.inflate(R.layout.fragment_pasprof2_nowplaying, container, false);
        btnBack = rootView.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called after finish so the slide-out animation
                // applies to this exit.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads the "gohome" extra from the OK result to decide where to go
                // next.
                final Intent iFinish = new Intent();
                iFinish.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, iFinish);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });

        btnPopupMenu = rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                WindowManager windowManager = (WindowManager) getActivity().getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);

                // Fixed popup width of 244 dp converted to pixels; for example, at density 3.0 it
                // is 732 px.
                int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // The menu is rebuilt on every click, so the mic priority label shows the latest
                // reply read by readMSG.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, widthPx);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                // The karaoke entry is added only for these two device names, and it shifts every
                // later entry down by one. The click handler below must use the same device check,
                // or positions will map to the wrong actions.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }

                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));


                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {

                        Intent intent = new Intent();
                        // Without karaoke the positions are 0 change device, 1 mic priority, 2
                        // wireless mic, 3 turn off. With karaoke, the else branch uses 1 for
                        // karaoke and moves the rest to 2..4.
                        if (!Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") && !Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                             if (position == 0) {
                                // Static flag set before finishing, so code that reads Constans
                                // after this activity closes can tell that the close came from
                                // change device.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }

                             else if (position == 1) {
                                 // Only sends the command; the new on/off label appears once the
                                 // reply passes through readMSG and the menu is opened again.
                                 DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                            }

                            else if (position == 2) {
                                Intent iWireless = new Intent(rootView.getContext(), WirelessMicActivity.class);
                                startActivityForResult(iWireless, 99);
                            }

                             else if (position == 3) {
                                 // Playback is toggled before the activity closes with the
                                 // "turnoff" extra.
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
                                }

                                else if (position == 1) {
                                    // Karaoke is started with request code 1; wireless mic uses
                                    // 99.
                                    Intent iKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(iKaraoke, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }

                                else if (position == 2) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                                }

                                else if (position == 3) {
                                    Intent iWireless = new Intent(rootView.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(iWireless, 99);
                                }

                                else if (position == 4) {
                                    MusicPlayer.pausePlaySong();

                                    intent.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }
                });

                firaPopupMenu.show();

            }
        });


        // The host activity must be a BasicActivity, because setMusicStateListener casts to it.
        setMusicStateListener();
        initComponents(rootView);

        // Asks the device for its current volume and bass/light state; readMSG decodes the replies
        // once the receiver is registered in onStart.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);

        return rootView;
    }


    /**
     * Initialize all components
     *
     * @param rootView the rootview
     */
    public void initComponents(View rootView) {
        imvAlbumArt = rootView.findViewById(R.id.album_art);
        btnNext = rootView.findViewById(R.id.next);
        btnPrevious = rootView.findViewById(R.id.previous);
        btnRepeat = rootView.findViewById(R.id.repeat);
        btnMute=rootView.findViewById(R.id.mute);
        txtSongTitle = rootView.findViewById(R.id.song_title);
        txtSongAlbum = rootView.findViewById(R.id.song_album);
        txtSongArtist = rootView.findViewById(R.id.song_artist);
        txtElapsedTime = rootView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = rootView.findViewById(R.id.play_pause);
        circularSeekBarProgress = rootView.findViewById(R.id.circular_seekbar);
        btnSuperbass=rootView.findViewById(R.id.btn_superbass);
        btnBazzoke=rootView.findViewById(R.id.bazzoke);
        bazzokeLayout=rootView.findViewById(R.id.layout_bazzoke);
        // Shown by default and hidden below only for one device name.
        bazzokeLayout.setVisibility(View.VISIBLE);
        volLayout=rootView.findViewById(R.id.control_volume);
        VolDown=rootView.findViewById(R.id.volume_down);
        VolUp=rootView.findViewById(R.id.volume_up);
        SeekBarVol=rootView.findViewById(R.id.seekbar_volume);

        // The volume panel is made visible only for these two device names; for other devices it
        // keeps the layout's own visibility.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")){
            volLayout.setVisibility(View.VISIBLE);
        }
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")){
            bazzokeLayout.setVisibility(View.GONE);
        }

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constans.BAZZOKE is reset to 0 before the toggle is sent. In readMSG's non-"A"
                // branch, 0 here plus a reported state of 0 gives the off icon.
                Constans.BAZZOKE=0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
            }
        });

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

        // Progress is 0..30, and each value is later cast to char for setVolume.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pauses incoming updates on touch, sends changes while dragging, and confirms the
                // final value after release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the value actually changed. For example, dragging from
                        // 12 to 13 sends setVolume((char) 13) once, and further moves that stay on
                        // 13 send nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            char vol = (char) (volumeNow);
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume(vol), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        final View finalView = v;
                        // 500 ms after release, incoming reports may move the bar again, and the
                        // final progress is sent once more so the device ends on the thumb's
                        // position.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                char vol = (char) (((SeekBar) finalView).getProgress());
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(vol), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar handle the touch itself, so the thumb still
                // moves.
                return false;
            }
        });

        ptmInfo = rootView.findViewById(R.id.ptm_info);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the album art shows the info panel; a tap on the panel hides it again.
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
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when present, the host must be an
        // AppCompatActivity for these casts to work.
        if (toolbar != null) {
            ((AppCompatActivity)  getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ( (AppCompatActivity)  getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2"); //TODO string resource please
        }

        // Sets the first play/pause icon from the current playback state.
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }


        // Fills in track details and attaches the transport and seek handlers.
        setSongDetails();
    }

    /**
     * Sets duetoplaypause before toggling so the next updateSongDetails skips the artwork reload.
     * The toggle runs 300 ms later on a Handler bound to the looper of the click's thread.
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
     * Fills in track details first, then attaches the seek listener, next, previous and play/pause
     * handlers, and finally the repeat button state.
     */
    private void setSongDetails() {

        updateSongDetails();

        setSeekBarListener();

        /**
         * Forward button functionality
         */
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous run 200 ms after the tap, through a Handler on the click's
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, 200);

                }
            });
        }

        /**
         * Reverse button functionality
         */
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

        /**
         * Play Pause button functionality
         */
        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        }

        updateRepeatState();

    }

    /**
     * Updates the playback state of the app depending on the current state
     */
    public void updateRepeatState() {

        // Fragment.getResources needs an attached context, so nothing runs once the fragment is
        // detached.
        if (btnRepeat != null && getActivity() != null) {
            Drawable repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // Icon choice: repeat mode 2 with shuffle 0 gives repeat on, and with shuffle 1 or
                // 2 gives shuffle on. Repeat mode 1 gives repeat once. Any other combination keeps
                // the repeat-off icon.
                int repeatMode = MusicPlayer.getRepeatMode();
                if (repeatMode == 2) {
                    if (MusicPlayer.getShuffleMode() == 0)
                        repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_on);
                    else if (MusicPlayer.getShuffleMode() == 1 ||
                            MusicPlayer.getShuffleMode() == 2)

                        repeatIcon = getResources().getDrawable(R.drawable.ic_shuffle_on);
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(repeatIcon);

                // Reattached on every call, replacing the previous listener. A click cycles the
                // mode and then calls this method again to redraw the icon.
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

    public void updateSongDetails() {

        // A set flag means this update follows a play/pause click, so the artwork is left as it
        // is.
        if (!duetoplaypause) {

            /*
             * Load Artwork imageview
             */

            if (imvAlbumArt != null) {
                // The artwork URI is built from the album id and cached in memory; if loading
                // fails, the blank music drawable is shown.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                        new DisplayImageOptions.Builder().cacheInMemory(true)
                                .showImageOnFail(R.drawable.grfx_blank_music)
                                .build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }
                        });
            }
        }

        // Cleared on every call, so only the first update after a play/pause click skips the
        // artwork.
        duetoplaypause = false;
        //SongDetails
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
            // The duration becomes the seek bar maximum, so progress and seek values use the same
            // units as MusicPlayer.position and seek.
            int max = (int) MusicPlayer.duration();
            circularSeekBarProgress.setMax(max);
            // Queued runs of the progress runnable are removed before a fresh one is posted 10 ms
            // later, so calling this again does not stack extra loops.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }

    /**
     * Updates button play and pause depends on playbackstate
     */
    public void updatePlayPauseFloatingButton() {

        Log.e(TAG, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        // Callers check btnPlayPause for null before calling, since this method uses it directly.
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
                public void onProgressChanged(CircularSeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only changes flagged fromUser call seek, and the progress value is passed
                    // straight through.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) { }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) { }
            });
        }
    }

    /**
     * Decodes one device reply: byte 3 (Source) and byte 4 (COMAND) pick the branch, and later
     * bytes carry the values. The array must be non-null and hold at least five bytes, because
     * these first reads are outside the try block.
     */
    public void readMSG(byte[] msg_in) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(msg_in));
        byte Source =msg_in[3];
        byte COMAND =msg_in[4];
        boolean flag_volume_stat = ((Source == (byte) 0x8B)&&(COMAND == 0x05)) ;
        boolean flag_mic_priority = ((Source == (byte) 0x84)&&(COMAND == 0x2B)) ;


        Log.e(TAG,"readMSG: "+(Source == (byte) 0x8B)+" : "+(COMAND == 0x0B)+" : "+(COMAND == 0x05));

        // Every exception inside is caught and dropped, so a reply too short for its branch leaves
        // whatever state was already updated and changes nothing else.
        try {
            // Byte 6 is always stored into volumeNow but moves the bar only while no drag is
            // active. Byte 5 picks the mute icon: 0 shows the volume icon, and any other value
            // shows the muted icon.
            if (flag_volume_stat) {
                int mute_state = DarkModeActivity.hexToInt(msg_in[5]);
                int vol = DarkModeActivity.hexToInt(msg_in[6]);

                volumeNow = vol;

                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + vol);
                    SeekBarVol.setProgress(vol);
                }

                if (mute_state == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);

                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);

                }
            }
             // This is a separate if, not part of the chain below. Mic states 0 and 1 set the
             // label to "on" and "off"; any other value leaves MicPrior unchanged.
             if (flag_mic_priority) {
                int mic_state = DarkModeActivity.hexToInt(msg_in[5]);
                switch (mic_state) {
                    case 0:
                        MicPrior = getString(R.string.micprior)+" on";

                        break;
                    case 1:
                        MicPrior = getString(R.string.micprior)+" off";

                        break;

                }


            }

            // Commands 0x02 and 0x03 from Source 0x81 are handled the same way. Mode 0x03 is
            // ignored, 0x11 sets "turnoffnowplaying", and any other mode is passed on as "mode".
            // setResult does not close the activity; the caller gets the result only when the
            // activity later finishes.
            if (Source == (byte) 0x81 && COMAND == 0x02) {
                int mode = DarkModeActivity.hexToInt(msg_in[5]);
                Log.e(TAG,"readMSG1: "+mode);

                final Intent iFinish = new Intent();
                switch (mode) {
                    case 0x03:
                        break;
                    case 0x11:
                        iFinish.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, iFinish);
                        break;
                    default:
                        iFinish.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, iFinish);
                        break;
                }
            } else if (Source == (byte) 0x81 && COMAND == 0x03) {
                int mode = DarkModeActivity.hexToInt(msg_in[5]);
                Log.e(TAG,"readMSG2: "+mode);
                final Intent iFinish = new Intent();


                switch (mode) {
                    case 0x03:
                        break;
                    case 0x11:
                        iFinish.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, iFinish);

                        break;
                    default:
                        iFinish.putExtra("mode", mode);

                        getActivity().setResult(Activity.RESULT_OK, iFinish);

                        break;
                }
            }
            else if ((Source == (byte) 0x84) && COMAND == 0x06|| COMAND == 0x05) {
                eq_now = DarkModeActivity.hexToInt(msg_in[5]);
            }

            else if (Source==(byte) 0x8B && COMAND == 0x0B) {
                // Byte 5 sets the bass-toggle icon; byte 6 is only logged.
                int bazzoke = DarkModeActivity.hexToInt(msg_in[5]);
                int light = DarkModeActivity.hexToInt(msg_in[6]);

                Log.e(TAG, "readMSG Bassoke: " + bazzoke);
                Log.e(TAG, "readMSG Light: " + light);

                Log.e("Yossi", "readMSG: Type = " );

                // In software type "A", the icon follows the reported state directly.
                if (Constans.SOFTWARE_TYPE.equals("A")) {


                    Log.e(TAG, "readMSG() returned: " + bazzoke);
                    //MSG A

                    if (bazzoke == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else {
                    //MSG B
                    Log.e(TAG, "readMSG: else "+bazzoke );
                    // In other software types, a reported state that differs from the last one
                    // stored resets Constans.BAZZOKE to 0. The off icon then shows only when both
                    // the reported state and BAZZOKE are 0. For example, with last 1 and reply 0,
                    // BAZZOKE becomes 0, last becomes 0, and the off icon shows.
                    if (bazzoke != Constans.LAST_STATUS_BAZZOKE){
                        Constans.BAZZOKE=0;
                        Constans.LAST_STATUS_BAZZOKE=bazzoke;
                    }

                    if (bazzoke == 0 && Constans.BAZZOKE == 0) {

                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);

                    }

                }

            }

        }catch (Exception e) {

        }
    }

    /**
     * Passes the "databuff" byte array from each broadcast to readMSG; the "title" extra is only
     * logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] msg_in = intent.getByteArrayExtra("databuff");
            readMSG(msg_in);

        }
    };

    @Override
    public void onStart() {
        IntentFilter filters = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The registration is paired
        // with the unregister in onStop, so replies are handled only while the fragment is
        // started.
        ContextCompat.registerReceiver(requireContext(),
                broadcastReceiver,
                filters,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();

    }


    @Override
    public void onStop() {
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onStop();

    }

    /**
     * On destroy method
     */
    @Override
    public void onDestroy() {
        Log.e("TAN","onDestroy: now");
        super.onDestroy();
        // Dismisses a popup that is still open so it does not outlive the fragment.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();

        }

    }

    /**
     * updates remaining time and seekbar for current song playing every second
     */
    public Runnable mUpdateProgress = new Runnable() {

        // Updates the progress and "elapsed of total" text, then reposts while playing. The delay
        // of 1500 minus the milliseconds into the current second lands each tick halfway through a
        // second. For example, at position 12345 the delay is 1155 ms, so the next run is at
        // 13500.
        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }

            }
            overflowcounter--;
            // When playback stops, the loop ends; updateSongDetails or onResume starts it again.
            if (MusicPlayer.isPlaying()) {
                int delay = (int) (1500 - (position % 1000));
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        fragmentPaused = false;

        // Restarts the progress loop after the fragment returns to the foreground.
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }


    }

    @Override
    public void onMetaChanged() {
        // Each track or metadata change from the player refreshes the whole display and restarts
        // the progress loop.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * Registers this fragment for player callbacks; it throws ClassCastException if the host is
     * not a BasicActivity.
     */
    public void setMusicStateListener() {

        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Watches a content URI on the given Handler and reads the music stream volume whenever a
     * change is reported.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;
        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Returning false opts out of notifications marked as self-changes.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }



}
