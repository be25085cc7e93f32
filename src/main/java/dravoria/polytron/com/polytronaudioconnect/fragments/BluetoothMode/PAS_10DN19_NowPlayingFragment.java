/*
 * Runs a Bluetooth-mode now-playing screen: it shows the current track's title, album, artist,
 * album art, play state, repeat or shuffle icon and a circular progress bar, all read from the
 * static MusicPlayer, and sends button taps back to MusicPlayer. It also receives in-app
 * "sendingmessage" broadcasts carrying a byte buffer, reads the message and command type bytes,
 * and for some commands sets a result on the host activity and finishes it. onCreateView registers
 * the receiver, wires the navigation and menu buttons, registers this fragment as the host's music
 * state listener and calls initComponents, which ends in setSongDetails. Progress updates come
 * from the self-rescheduling mUpdateProgress runnable.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class PAS_10DN19_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Serves as the log tag and as the second argument of DarkModeActivity.sendmessage when the
     * volume status is requested.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    /**
     * Read by mUpdateProgress, which stops rescheduling itself while this is true; onResume clears
     * it.
     */
    private boolean fragmentPaused = false;
    /**
     * Static, so it is shared by every instance; here it only appears in the log line of
     * updatePlayPauseButton.
     */
    private static boolean isPlayPauseAnimating = false;

    ImageView imvAlbumArt;
    ImageButton btnHome,btnBack, btnPopupMenu, btnNext, btnPrevious, btnRepeat, btnPlayPause, btnEq;

    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    RelativeLayout ptmInfo;
    LinearLayout layoutSurround;

    FiraPopupMenu firaPopupMenu;

    /**
     * Set by a play/pause tap so that the next updateSongDetails skips reloading the album art;
     * that call then resets it to false.
     */
    private boolean duetoplaypause = false;

    /**
     * Decremented on each progress tick and restored before the tick reposts itself, so it is back
     * at 0 after every rescheduled run.
     */
    private int overflowcounter = 0;

    private boolean flagVolume = true;

    /**
     * Holds the mic priority label text built in readMSG: the string resource plus " On" when the
     * payload byte is 0, or " Off" when it is 1.
     */
    String MicPrior;

    private AudioManager am;

    /**
     * Created only when DarkModeActivity.isSPP is false, so it can stay null; onDestroyView checks
     * for that.
     */
    private SettingContentObserver mSettingsContentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The music stream is made the target of the hardware volume keys before the AudioManager
        // is fetched.
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered as not exported, so only broadcasts sent from within this app reach readMSG;
        // it is unregistered in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View view = inflater.inflate(R.layout.fragment_pas_10dn19_nowplaying, container, false);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes the host activity without result data; the exit uses the
                // slide-to-right animation.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentResult = new Intent();
                // The "gohome" extra set with RESULT_OK lets the activity that started the host
                // tell this exit apart from a plain back.
                intentResult.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intentResult);

                getActivity().finish();  //using finish() you can destroy current activity
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts a 244dp popup width to pixels for the current density; on a screen with
                // density 3.0 that is 732 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        Intent intentResult;
                        // Positions follow the order of the addMenuItem calls above: 0 is change
                        // device, 1 is wireless mic.
                        switch (position) {
                            case 0:
                                //change device
                                Constans.FROMCHANGEDEVICE = true;
                                intentResult = new Intent();
                                intentResult.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intentResult);

                                getActivity().finish();  //using finish() you can destroy current activity
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);

                                break;
                            case 1:
                                // Wireless Mic
                                Intent mainActivity = new Intent(getContext(), WirelessMicActivity.class);
                                // Uses request code 1, the same code the equalizer button uses.
                                startActivityForResult(mainActivity, 1);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });

        // Casts the host to BasicActivity, so this fragment must sit in a BasicActivity or the
        // cast throws.
        setMusicStateListener();

        // Runs after inflation because initComponents looks up its views in the inflated layout
        // and ends by filling in the song details.
        initComponents(view);

        //request the current volume status
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);

        //Register volumechanges
        if (!DarkModeActivity.isSPP) {
            // Passing true watches every URI under Settings.System, so changes to any system
            // setting reach the observer, not only volume changes.
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        return view;
    }


    /**
     * On each system settings change it reads the music stream volume through its own
     * AudioManager, taken from the context it was built with.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false keeps changes made through this observer itself from being delivered
            // to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Logs the "title" extra and hands the "databuff" byte array to readMSG; a missing array
     * arrives as null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String test = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+test);
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    // Volume Level
    private int volumeNow;

    /**
     * The buffer layout read here is: byte 3 is the message type, byte 4 the command type, bytes 5
     * and 6 the payload. Buffers shorter than 5 bytes return at once. A 5- or 6-byte buffer whose
     * branch reads bytes 5 or 6 throws an index exception, which the catch-all below absorbs, so
     * that message has no effect.
     */
    public void readMSG(byte[] buffer) {
        if (buffer == null || buffer.length < 5) {
            return;
        }

        byte msgType = buffer[3];
        byte cmdType = buffer[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (msgType == ((byte) 0x8b)) + " : " + (cmdType == ((byte) 0x0b)) + " : " + (cmdType == ((byte) 0x05)));
        Intent intentResult;

        try {
            // Message 0x8b with command 0x05 stores payload byte 6, through
            // DarkModeActivity.hexToInt, as the current volume level.
            if (msgType == ((byte) 0x8b) && cmdType == ((byte) 0x05)) {
                int volType = DarkModeActivity.hexToInt(buffer[5]);
                volumeNow = DarkModeActivity.hexToInt(buffer[6]);

            } else if (msgType == ((byte) 0x8b) && cmdType == ((byte) 0x0b)) {
                // Commands 0x0b here and 0x0c below only log their two payload bytes; they change
                // no state or view.
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buffer));
                int broadType = DarkModeActivity.hexToInt(buffer[5]);
                int surroundValue = DarkModeActivity.hexToInt(buffer[6]);
                Log.e("ContentValues", "surround: " + surroundValue);

                Log.e("ContentValues", "surround: " + surroundValue);

            } else if (msgType == ((byte) 0x8b) && cmdType == ((byte) 0x0c)) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buffer));
                int rearType = DarkModeActivity.hexToInt(buffer[5]);
                int rearValue = DarkModeActivity.hexToInt(buffer[6]);
                Log.e("ContentValues", "surround: " + rearValue);

                Log.e("ContentValues", "surround: " + rearValue);

            } else if ((msgType == (byte) 0x84) && cmdType == (byte) 0x2b) {
                //Mic Priority
                int micPriority = DarkModeActivity.hexToInt(buffer[5]);
                // Only the values 0 and 1 are mapped; any other payload byte leaves MicPrior as it
                // was.
                if (micPriority == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (micPriority == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            }

            // This is a new if chain, not part of the one above, but message type 0x81 matches
            // none of the earlier branches, so at most one branch acts on a message.
            if(msgType == (byte)0x81 && cmdType == (byte) 0x02) {
                int data_item = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: "+data_item);
                intentResult = new Intent();
                // Payload 0x03 is ignored and 0x11 finishes with "turnoffnowplaying". Any other
                // value finishes with that value in the "mode" extra; for example, a payload byte
                // of 0x05 gives mode 5.
                switch (data_item) {
                    case 0x03:
                        break;
                    case 0x11:
                        //turn off
                        intentResult.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intentResult);
                        getActivity().finish();
                        break;
                    default:
                        //exit
                        intentResult.putExtra("mode", data_item);
                        getActivity().setResult(Activity.RESULT_OK, intentResult);
                        getActivity().finish();
                        break;
                }
            } else if (msgType == (byte)0x81 && cmdType ==0x03) {
                int data_item = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: "+data_item);
                intentResult = new Intent();
                switch (data_item) {
                    case 0x11:
                        //turn off
                        intentResult.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intentResult);
                        getActivity().finish();
                        break;
                    case 0x03: break;
                    default:
                        //exit
                        intentResult.putExtra("mode", data_item);
                        getActivity().setResult(Activity.RESULT_OK, intentResult);
                        getActivity().finish();
                        break;
                }

            }
        } catch (Exception e) {

        }


    }

    /**
     * Called once from onCreateView with the inflated view; it binds the views and tap handlers,
     * then fills in the track details through setSongDetails.
     */
    public void initComponents(View view) {

        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());

        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);

        // Constans.DEVICE_NAME is dereferenced here, so it must be non-null. The surround layout
        // shows for the four listed names, or for PAS8E12 only when Constans.MCU equals "BP", and
        // is hidden otherwise.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")){
            layoutSurround.setVisibility(View.VISIBLE);
        } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") && Constans.MCU.equals("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap posts a new hide after 5000 ms, and earlier posts stay queued; after
                // taps at 0 s and 4 s the panel hides at 5 s, one second after the latest tap.
                Handler handler = new Handler();
                if(ptmInfo.getVisibility() != View.VISIBLE) {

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
                // Tapping the info panel hides it at once, without waiting for the pending delayed
                // hide.
                ptmInfo.setVisibility(View.GONE);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent eqActivity = new Intent(getContext(), EqualizerActivity.class);
                // The enter animation is applied to the host activity right after the equalizer
                // activity is started.
                startActivityForResult(eqActivity, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }
        });

        // Toolbar with back navigation
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present, the host must be an
        // AppCompatActivity for the casts below.
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        // Runs last, after every view above is bound, because setSongDetails writes to those views
        // and attaches their listeners.
        setSongDetails();
    }

    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The flag is set before the delayed toggle, so the metadata refresh that follows the
            // toggle keeps the current album art.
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
     * Shows the song details and binds the next, previous and repeat controls
     */
    private void setSongDetails() {
        // Fills the views and starts the progress ticks first, then binds seeking, next, previous
        // and repeat.
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null)
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next-track call is deferred by 200 ms on the main thread; previous below
                    // uses the same delay.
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
                public void onClick(View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the host activity and false to MusicPlayer.previous.
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);
                }
            });

        updateRepeatState();

    }

    /**
     * Icon mapping: repeat mode 2 with shuffle 0 shows repeat-on, repeat 2 with shuffle 1 or 2
     * shows shuffle-on, repeat 1 shows repeat-once, and anything else keeps repeat-off. A tap
     * cycles the repeat mode and calls this method again to redraw the icon and bind the listener
     * anew.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawablebtnRepeat;
            drawablebtnRepeat = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {

                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawablebtnRepeat = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1
                            || MusicPlayer.getShuffleMode() == 2) {
                        drawablebtnRepeat = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    drawablebtnRepeat = getResources().getDrawable(R.drawable.ic_repeat_once);
                }

                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(drawablebtnRepeat);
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
        // Only a refresh that is not caused by a play/pause tap reloads the album art; the flag is
        // used up by one refresh.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Album art loads asynchronously from the URI built from MusicPlayer's album id.
                // It is cached in memory and falls back to a blank cover when loading fails.
                ImageLoader
                        .getInstance()
                        .displayImage(
                                Utility.getAlbumArtUri(
                                        MusicPlayer.getAlbumId()).toString(),
                                imvAlbumArt,
                                new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .showImageOnFail(
                                                R.drawable.ic_blankcover)
                                        .build(),
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedBitmap) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                                FailReason failReason) {
                                    }

                                });
            }
        } else {
            duetoplaypause = false;
        }

        if (btnPlayPause != null) {
            // The play/pause icon is refreshed on every call, including the one that skips the art
            // reload.
            updatePlayPauseButton();
        }
        if (txtSongTitle != null)
            txtSongTitle.setText(MusicPlayer.getTrackName());

        if (txtSongAlbum != null)
            txtSongAlbum.setText(MusicPlayer.getAlbumName());

        if (txtSongArtist != null)
            txtSongArtist.setText(MusicPlayer.getArtistName());

        if (circularSeekBarProgress != null) {
            // The seek bar maximum is the track duration, in the same units MusicPlayer.position()
            // reports, so progress maps directly onto it.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null)
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            // Any pending tick is removed before a new one is posted 10 ms later, so a refresh
            // does not leave two tick chains queued from this path.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        // Shows the pause icon while playing and the play icon otherwise.
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_play_dark));
        }
    }

    public Runnable mUpdateProgress = new Runnable() {
        // Keeps the last read position between runs of the runnable.
        long pos = 0;

        @Override
        public void run() {
            pos = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) pos);
                if (txtElapsedTime != null && getActivity() != null) {
                    // Positions are divided by 1000 before formatting, so the text reads, for
                    // example, "0:42 of 3:15" for 42,000 and 195,000.
                    txtElapsedTime
                            .setText(Utility.makeShortTimeString(
                                    getActivity(), pos / 1000)
                                    + " of "
                                    + Utility.makeShortTimeString(getActivity(),
                                    MusicPlayer.duration() / 1000));
                }
            }

            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // The next tick is scheduled half a second past the next whole second. For
                // example, at position 12,300 the delay is 1000 - 300 + 500 = 1200 ms, so the tick
                // lands near 13,500, and from then on each delay is 1000 ms.
                long remaining = 1000 - (pos % 1000);
                remaining = remaining + 500;
                // The chain stops when playback stops or the fragment is marked paused;
                // updateSongDetails and onResume start it again.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress,
                            (int) remaining);
                }
            }
        }
    };

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

                    // Only drags by the user seek; the calls to setProgress from mUpdateProgress
                    // report fromUser as false and so do not seek.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSettingsContentObserver != null) {
            // The observer is unregistered along with the view, and the field is cleared so a
            // later call does not unregister it twice.
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver, registered in onCreateView, is unregistered only here; the popup exists
        // only if the menu button was tapped, hence the null check.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag and posting a tick restarts progress updates that stopped while the
        // fragment was away.
        fragmentPaused = false;

        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        // Called through MusicStateListener when the track metadata changes; it redraws the
        // details and restarts the progress ticks.
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    public void setMusicStateListener() {
        ((BasicActivity)getActivity()).setMusicStateListenerListener(this);
    }
}
