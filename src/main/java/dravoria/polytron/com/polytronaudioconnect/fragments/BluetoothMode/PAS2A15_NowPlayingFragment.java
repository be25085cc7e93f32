/*
 * Shows the current track of the phone's music player next to controls for a connected audio
 * device, and closes its host activity with a result when the device or the user asks for another
 * screen. Device replies come in as "sendingmessage" broadcasts whose byte buffers readMSG decodes
 * into the volume bar, mute icon, light icon, stored EQ value or a close request. User actions go
 * out through DarkModeActivity.sendmessage for device settings and through MusicPlayer for
 * playback. A self-reposting runnable moves the circular progress bar and elapsed-time text, and
 * onMetaChanged from the host BasicActivity refreshes title, art and play state whenever the track
 * changes.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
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
 * Registers itself with the host activity as a MusicStateListener in onCreateView, so the host
 * must be a BasicActivity or that cast fails.
 */
public class PAS2A15_NowPlayingFragment extends Fragment implements MusicStateListener {

    private static boolean isPlayPauseAnimating;


    CircularSeekBar circularSeekBarProgress;
    TextView txtElapsedTime;

    ImageView imvAlbumArt;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist;
    ImageButton btnNext, btnPrevious, btnRepeat, btnMute, btnPlayPause, btnVolumeDown, btnVolumeUp, btnLight, btnEq, btnSuperbass, btnBack, btnHome, btnPopupMenu;
    SeekBar seekBarVolume;
    private AudioManager audioManager;
    /**
     * Last volume step known here, set either from a device report in readMSG or from the user
     * dragging the volume bar; drag messages are sent only when it changes.
     */
    private int volumeNow;
    private int eq_now;
    RelativeLayout ptmInfo;
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    /**
     * Gates the progress loop: mUpdateProgress reposts itself only while this is false, and
     * onResume clears it before restarting the loop.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so the next updateSongDetails call skips reloading the album art,
     * since the track itself has not changed; that call clears it again.
     */
    private boolean duetoplaypause = false;
    /**
     * Balance counter for the progress loop: each run subtracts one and adds it back only when it
     * reposts itself.
     */
    private int overflowcounter = 0;
    FiraPopupMenu firaPopupMenu;
    /**
     * False while the user's finger is on the volume bar, so device volume reports arriving
     * mid-drag do not move the thumb under the finger.
     */
    private boolean flagVolume = true;

    /**
     * Receives the device's byte replies; registered in onCreateView and unregistered in
     * onDestroy, so it stays live for the whole fragment lifetime, not just while the view exists.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title=intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+title );
            byte[] dataBuffer=intent.getByteArrayExtra("databuff");
            readMSG(dataBuffer);
        }
    };


    /**
     * Reads b[3] and b[4] as a message type pair and b[5], b[6] as values. The first chain handles
     * volume/mute and light reports; the second, separate chain handles mode changes and the EQ
     * value, so one buffer can match a branch in each chain. Exceptions thrown inside the try,
     * such as from getActivity() returning null after detach, are swallowed.
     */
    public void readMSG(byte[] b) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(b));
        boolean FIRST_BYTE = b[3]==-117?true : false;
        boolean SECOND_BYTE = b[4]==0x0B?true : false;
        boolean THIRD_BYTE = b[4]==0x05?true : false;
        Log.e(CT_NOW_PLAYING, "readMSG: "+FIRST_BYTE+" : "+SECOND_BYTE+" : "+THIRD_BYTE );
        try {
            Intent intent;
            // b[5] is the mute state (0 means not muted) and b[6] the volume step; for example
            // b[5]=0, b[6]=12 shows the normal speaker icon and puts the bar at 12 of 30.
            if (b[3]==-117 && b[4]==0x05) {
                int mute1 = DarkModeActivity.hexToInt(b[5]);
                volumeNow = DarkModeActivity.hexToInt(b[6]);
                // Skipped while a drag is in progress, though volumeNow still takes the reported
                // value.
                if (flagVolume)
                seekBarVolume.setProgress(volumeNow);
                if (mute1 == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (b[3] == -117 && b[4] == 0x0B) {
                int bassokeready = DarkModeActivity.hexToInt(b[5]);
                int banklight = DarkModeActivity.hexToInt(b[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: "+bassokeready );
                Log.e(CT_NOW_PLAYING, "readMSG Light: "+banklight );
                if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + bassokeready);
                }
                // b[6] is handed to Constans.changeBgLight to pick the light button's look.
                Constans.changeBgLight(btnLight, banklight);

            }

            // Both mode report types behave the same: mode 0x03 keeps this screen open, 0x11
            // finishes with "turnoffnowplaying", and any other mode finishes with the mode number
            // in the "mode" extra for the caller to act on.
            if (b[3] == -127 && b[4] == 0x02) {
                int mode = DarkModeActivity.hexToInt(b[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mode);
                switch (mode) {
                    case 0x03:
                        break;
                    case 0x11:
                        intent = new Intent();
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        intent = new Intent();
                        intent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                }
            } else if (b[3] == -127 && b[4] == 0x03) {
                int mode = DarkModeActivity.hexToInt(b[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mode);
                switch (mode) {
                    case 0x03:
                        break;
                    case 0x11:
                        intent = new Intent();
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        intent = new Intent();
                        intent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                }
            } else if (b[3] == -124 && b[4] == 0x06 || b[4] == 0x05) {
                eq_now = DarkModeActivity.hexToInt(b[5]);
            }
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Builds the view, wires the toolbar buttons, then asks the device for its current volume and
     * light state so the replies fill the controls through readMSG.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter("sendingmessage");
        // Not exported, so only broadcasts sent from inside the app reach readMSG.
        ContextCompat.registerReceiver(
                requireContext(),
                broadcastReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );
        final View view = inflater.inflate(R.layout.fragment_pas2a15_nowplaying,
                container, false);
        btnBack=(ImageButton) view.findViewById(R.id.btn_back);
        // Back closes the host without setting a result, while Home below returns a "gohome" extra
        // for the caller.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnHome=(ImageButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("gohome",true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts a 244 dp popup width to pixels for this screen's density.
                int width1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width1);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        Intent intent;
                        // Menu positions follow the addMenuItem order above: 0 change device, 1
                        // karaoke, 2 turn off. Change device and turn off finish the host with an
                        // extra the caller reads; karaoke opens a new activity and keeps this
                        // screen.
                        switch (position) {
                            case 0:
                                // Sets a shared static flag before finishing, so the next screen
                                // can see the exit came from "change device".
                                Constans.FROMCHANGEDEVICE = true;
                                intent = new Intent();
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent mIntent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(mIntent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                MusicPlayer.pausePlaySong();
                                intent = new Intent();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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
        setMusicStateListener();
        initComponents(view);
        // Both requests use this screen's tag as the second argument to sendmessage.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        return view;
    }

    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);

        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);

        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);

        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);

        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);

        btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        seekBarVolume=(SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout)view.findViewById(R.id.ptm_info);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility()!=View.VISIBLE){
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        // Device volume runs from 0 to 30, matching the b[6] values written in readMSG.
        seekBarVolume.setMax(30);
        // Sends the volume while dragging and once more after release. Returning false at the end
        // lets the SeekBar still handle the touch and move its thumb.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks device echoes from moving the bar until 500 ms after release.
                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_UP:
                        final Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: "+((SeekBar) v).getProgress() );
                        // After 500 ms the flag is cleared and the final position sent again, so
                        // the device ends on the released value even if the last move message was
                        // skipped as unchanged.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(CT_NOW_PLAYING, "onTouchMOVE: "+((SeekBar) v).getProgress() );
                        // Only a new step is sent, so many move events within one step send one
                        // message; for example moving from 14 to 15 sends once.
                        if (volumeNow!=((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                        }
                        break;

                }
                return false;
            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(mIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });
        // A long press sends a different command from a tap and returns true so the tap's click is
        // not also fired.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(mIntent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        // toolbar enable
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Only layouts with a toolbar get it as the action bar with an up arrow and a fixed title.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        // Shows the correct play or pause icon right away instead of waiting for the first
        // metadata callback.
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }

        setSongDetails();
    }


    /**
     * Fills track details and starts the progress loop, then binds seek, next, previous,
     * play/pause and repeat; updateSongDetails must run after initComponents has found the views
     * it writes to.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The playback command runs 200 ms after the tap on the main thread rather
                    // than inside the click callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
     * Picks the repeat icon from MusicPlayer's repeat and shuffle modes: repeat 2 with shuffle 0
     * gives repeat on, repeat 2 with shuffle 1 or 2 gives shuffle on, repeat 1 gives repeat once,
     * and anything else keeps repeat off.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
        if (getActivity() != null) {
            // repeat mode 2 = repeat all, 1 = repeat current; shuffle mode 0 = off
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
            Log.e("RM", MusicPlayer.getRepeatMode()+" + "+MusicPlayer.getShuffleMode());
            btnRepeat.setImageDrawable(drawable);
            // Tapping cycles the mode and calls this method again, which redraws the icon and
            // rebinds this same listener.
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
     * Refreshes the screen from MusicPlayer's current track; called at setup and on every
     * onMetaChanged.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Image loading is asynchronous and cached in memory; if the URI for the album ID
                // cannot be loaded the blank music graphic is shown.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).showImageOnFail(R.drawable.grfx_blank_music).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                });
            }
        }
        // Cleared here whether or not the art was skipped, so only the first refresh after a
        // play/pause tap keeps the old art.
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
            // The bar's maximum is the track duration in milliseconds, the same unit as
            // MusicPlayer.position() used by mUpdateProgress.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Removing any pending tick before posting a new one keeps repeated metadata changes
            // from starting parallel update loops.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }


    /**
     * One progress tick: shows the position on the circular bar and as "elapsed of total" text,
     * then schedules the next tick while music plays.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(
                            Utility.makeShortTimeString(getActivity(), position / 1000)
                                    + " of " +
                                    Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            // A run that reposts adds this back and leaves the counter unchanged; a run that
            // stops, because playback is paused, leaves it one lower.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims each tick at the next half-second point within the playing second. For
                // example, at position 12,300 ms the delay is 1500 - 300 = 1,200 ms, so the next
                // tick lands near 13,500; from then on the delay is 1,000 ms.
                int delayToUpdate = (int) (1500 - (position % 1000));

                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delayToUpdate);
                }
            }
        }
    };


    /**
     * Chooses the icon from MusicPlayer.isPlaying() at call time; a play/pause tap does not change
     * it directly, so it waits for the next updateSongDetails.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: "+MusicPlayer.isPlaying()+" : "+isPlayPauseAnimating );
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
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek, so the loop's own setProgress calls never send
                    // the player back to a position.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }
            });
        }
    }

    /**
     * Marks the tap so the following metadata refresh keeps the album art, then toggles playback
     * 300 ms later.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            duetoplaypause = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView; it uses requireContext(), so it assumes the
        // fragment is still attached at this point.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts the progress loop after the fragment comes back to the foreground, since
            // the loop stops on its own whenever playback is not running.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        // MusicPlayer reports a track or play-state change through the host activity; everything
        // shown is redrawn from MusicPlayer.
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    /**
     * Hands this fragment to the host so it receives the MusicStateListener callbacks above.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }


    /**
     * On any observed change, copies the phone's music-stream volume into the volume bar; it holds
     * its own AudioManager taken from the context passed in.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(
                Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this observer causes itself are not reported back to
            // it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {


            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // The phone's stream volume is written directly, with no scaling to the bar's 0 to 30
            // range.
            seekBarVolume.setProgress(currentVolume);

        }
    }
}
