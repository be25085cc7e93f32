/*
 * Drives a Bluetooth now-playing screen: track details and transport buttons come from
 * MusicPlayer, while device controls (volume, mute, light, bazzoke, speaker mode) hand command
 * codes to DarkModeActivity.sendmessage. Frames arriving as "sendingmessage" broadcasts go to
 * readMSG, which updates the volume slider, mute icon and light button, or closes the host
 * activity with a result intent carrying a mode. Every exit finishes the host activity, and most
 * set RESULT_OK with one extra ("gohome", "changedevice", "turnoff", "turnoffnowplaying" or
 * "mode") so the caller can branch. The mUpdateProgress runnable refreshes the circular progress
 * bar and elapsed time while playing. The flags flagVolume and duetoplaypause coordinate user
 * gestures with incoming updates.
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

public class PHT551_NowPlayingFragment extends Fragment implements MusicStateListener {
    /**
     * Used as the log tag and as the second argument to every DarkModeActivity.sendmessage call in
     * this class.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    ImageView imvAlbumArt;
    RelativeLayout ptmInfo;
    ImageButton btnNext,btnPrevious,btnRepeat,btnMute;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    ImageButton btnPlayPause;
    CircularSeekBar circularSeekBarProgress;
    private AudioManager audioManager;
    /**
     * When fragmentPaused is true, mUpdateProgress stops re-posting itself, and onResume clears
     * it. duetoplaypause is set by a play/pause click so that the next updateSongDetails call
     * skips reloading album art, and that call clears it.
     */
    private boolean fragmentPaused = false, duetoplaypause = false;
    /**
     * Balance counter for mUpdateProgress: each run decrements it, and only a run that finds it
     * negative re-posts and restores it, so a steady chain leaves it at 0 between ticks.
     */
    private int overflowcounter = 0;
    /**
     * While false, incoming volume frames still update volumeNow but do not move seekBarVolume. It
     * is cleared when the slider is touched and set again 500 ms after release.
     */
    private boolean flagVolume = true;
    ImageButton btnBack,btnHome,btnPopupMenu,btnVolumeDown,btnVolumeUp,BtnBazz,btnLight;

    /**
     * Built anew on each overflow click and kept here so onDestroy can dismiss the latest one.
     */
    FiraPopupMenu mFiraPopupMenu;
    SeekBar seekBarVolume;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //This is used so that the sound controls change the media volume and not the ringtone.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Only broadcasts with action "sendingmessage" reach readMSG, and RECEIVER_NOT_EXPORTED
        // keeps other apps' broadcasts out. The receiver is unregistered in onDestroy, so
        // registration and unregistration must stay paired.
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        View rootView = inflater.inflate(R.layout.fragment_pht_551_nowplaying, container, false);
        btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                // Passing 0 as the enter animation means only the exit animation plays as the
                // activity closes. Back sets no result, so the caller sees RESULT_CANCELED.
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnHome = rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The "gohome" extra with RESULT_OK lets the caller tell this exit apart from the
                // back button.
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int desiredDpWidth = 244;
                // Converts 244 dp to pixels for the popup width; for example, at a density of 2.0
                // this gives 488 px.
                int desiredPixelsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDpWidth, getResources().getDisplayMetrics());
                //apply width to popup
                mFiraPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, desiredPixelsWidth);
                // The order of addMenuItem calls defines the positions 0, 1 and 2 handled in
                // onMenuItemClick.
                mFiraPopupMenu.addMenuItem(getString(R.string.change_device));
                mFiraPopupMenu.addMenuItem(getString(R.string.spkmode));
                mFiraPopupMenu.addMenuItem(getString(R.string.turn_off));
                mFiraPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        switch (position) {
                            case 0://change device
                                // Reports the change-device exit twice: through the static
                                // Constans.FROMCHANGEDEVICE flag and through the "changedevice"
                                // result extra.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                break;
                            case 1://speaker mode
                                DarkModeActivity.sendmessage(Constants.surround, CT_NOW_PLAYING);
                                break;
                            case 2://Off
                                // Playback is paused through MusicPlayer before the activity
                                // closes with the "turnoff" extra.
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);


                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                mFiraPopupMenu.show();
            }
        });
        // Listener registration and view binding come before the two status requests, so the
        // controls readMSG writes to are already bound when frames arrive after them.
        setMusicStateListener();
        initComponents(rootView);
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        return rootView;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "title" extra is only logged; the payload parsed is the "databuff" byte array.
            String get_intentdata = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + get_intentdata);
            byte[] databuff = intent.getByteArrayExtra("databuff");
            readMSG(databuff);
        }
    };
    public void readMSG(byte[] databuff) {
        // Indices 3 to 6 are read below, so a missing extra or any frame shorter than 7 bytes is
        // ignored.
        if (databuff == null || databuff.length < 7) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(databuff));
        // Bytes widen to int with their sign, so 0x8b arrives as -117. That is why the checks
        // compare against (byte) 0x8b, while positive values such as 0x05 compare directly.
        int _byte0 = databuff[3];
        int _byte1 = databuff[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (_byte0 == (byte) 0x8b) + " : " + (_byte1 == 0x0b) + " : "+(_byte1 == 0x05));
        // Any exception while parsing is caught and dropped below without logging. Examples are a
        // null activity after detach, or a device name too short or null for substring.
        try {
            if (_byte0 == (byte) 0x8b && _byte1 == 0x05) {//Trying to read volume
                // databuff[5] picks the mute icon: 0 shows ic_volume_2, and any other value shows
                // ic_volume_off_2. databuff[6] becomes volumeNow and, unless a slider drag is in
                // progress, the slider position.
                int valumeNow = DarkModeActivity.hexToInt(databuff[5]);
                int volumenow = DarkModeActivity.hexToInt(databuff[6]);
                this.volumeNow = volumenow;
                if (flagVolume)
                    seekBarVolume.setProgress(volumeNow);
                if (valumeNow == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (_byte0 == (byte) 0x8b && _byte1 == 0x0b) {
                int bazzoke = DarkModeActivity.hexToInt(databuff[5]);
                int light = DarkModeActivity.hexToInt(databuff[6]);

                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bazzoke);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);

                // substring(0, 3) throws for names shorter than three characters. The catch then
                // ends processing of this frame before changeBgLight runs.
                if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + bazzoke);

                }
                // Passes the light byte (databuff[6]) together with btnLight to
                // Constans.changeBgLight.
                Constans.changeBgLight(btnLight, light);
            }
            // This chain is a separate if from the 0x8b chain above, so every frame is tested
            // against both.
            if (_byte0 == (byte) 0x81 && _byte1 == 0x02) {
                int mode = DarkModeActivity.hexToInt(databuff[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mode);
                Intent intent = new Intent();
                // Mode 3 returns and leaves the screen open. Mode 17 finishes with
                // "turnoffnowplaying". Any other value, for example 5, finishes with extra "mode"
                // = 5. This path finishes with the default transition.
                switch (mode) {
                    case 3:
                        return;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", mode);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (_byte0 == (byte) 0x81 && _byte1 == 0x03) {
                int mode = DarkModeActivity.hexToInt(databuff[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mode);
                Intent intent = new Intent();
                switch (mode) {
                    case 3:
                        return;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", mode);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if ((_byte0 == (byte) 0x84 && _byte1 == 0x06) || _byte1 == 0x05) {//eq
                eq_now = DarkModeActivity.hexToInt(databuff[5]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Expects a view inflated from fragment_pht_551_nowplaying. It binds the views, wires the
     * listeners, then refreshes the play/pause icon and calls setSongDetails for track details,
     * the seek listener, the transport buttons and the repeat icon.
     */
    public void initComponents(View parentview) {
        imvAlbumArt = parentview.findViewById(R.id.album_art);
        btnNext = parentview.findViewById(R.id.next);
        btnPrevious = parentview.findViewById(R.id.previous);
        btnRepeat = parentview.findViewById(R.id.repeat);
        btnMute = parentview.findViewById(R.id.mute);

        txtSongTitle = parentview.findViewById(R.id.song_title);
        txtSongAlbum = parentview.findViewById(R.id.song_album);
        txtSongArtist = parentview.findViewById(R.id.song_artist);
        txtElapsedTime = parentview.findViewById(R.id.song_elapsed_time);

        btnPlayPause = parentview.findViewById(R.id.play_pause);
        circularSeekBarProgress = parentview.findViewById(R.id.circular_seekbar);
        btnVolumeDown = parentview.findViewById(R.id.volume_down);
        btnVolumeUp = parentview.findViewById(R.id.volume_up);
        btnLight = parentview.findViewById(R.id.light);
        BtnBazz = parentview.findViewById(R.id.bazzoke);
        seekBarVolume = parentview.findViewById(R.id.seekbar_volume);
        ptmInfo = parentview.findViewById(R.id.ptm_info);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the album art shows ptmInfo, and a tap on ptmInfo hides it with GONE,
                // so together they act as a toggled overlay.
                if(ptmInfo.getVisibility()!= View.VISIBLE){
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
        // Slider values 0 to 30 are sent directly as the volume, cast to char, which holds that
        // range unchanged.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops readMSG from moving the thumb under the user's finger during a
                        // drag.
                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(CT_NOW_PLAYING, "onTouchMOVE: " + ((SeekBar) v).getProgress());
                        // Sends only when the value differs from the last one sent or received, so
                        // repeated MOVE events at the same position send once.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),CT_NOW_PLAYING);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        final Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: " + ((SeekBar) v).getProgress());

                        // An OnTouchListener runs before the SeekBar's own touch handling, so the
                        // progress read on UP can predate the final change. After 500 ms the
                        // settled value is sent again, and incoming frames may move the thumb once
                        // more.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)((SeekBar) v).getProgress()),CT_NOW_PLAYING);

                            }

                        }, 500);
                        break;

                }
                // Returning false leaves the event unconsumed, so the SeekBar still performs the
                // drag itself.
                return false;
            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown,CT_NOW_PLAYING);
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
        BtnBazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the static Constans.BAZZOKE to 0 before sending the bazzoke code.
                Constans.BAZZOKE=0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_NOW_PLAYING);
            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                // Returning true consumes the long press, so the click listener's next_color code
                // is not also sent.
                return true;
            }
        });
        Toolbar toolbar = (Toolbar) parentview.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }

         setSongDetails();
    }

    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous run 200 ms after the tap, through a Handler on the calling
                    // thread's looper, which is the main thread for clicks.
                    new Handler().postDelayed(new Runnable() {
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
     * Icon choice: repeat 2 with shuffle 0 gives ic_repeat_on, repeat 2 with shuffle 1 or 2 gives
     * ic_shuffle_on, and repeat 1 gives ic_repeat_once. Every other combination keeps the
     * ic_repeat_off default.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode 2 = all, 1 = current; shuffle mode 0 = none, 1/2 = shuffling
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
                    public void onClick(View v) {
                        // Cycles the mode, then calls this method again to redraw the icon and
                        // reinstall this listener.
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    private class PlayPauseOnClick implements View.OnClickListener {
        public void onClick(View v) {
            // Set before the delayed toggle so the next updateSongDetails call keeps the current
            // album art instead of reloading it.
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MusicPlayer.playOrPause();


                }
            }, 300);
        }
    }

    public void updateSongDetails() {
        // The flag is cleared unconditionally after this check, so exactly one call skips the art
        // reload per play/pause click.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Loads art for the current album id with in-memory caching and shows
                // grfx_blank_music if loading fails. The completion callbacks are empty.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.grfx_blank_music)
                                .build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }
                        });
            }
        }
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
            // The bar's maximum is the track duration cast to int, matching the positions
            // mUpdateProgress writes as progress.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removing any pending tick before posting keeps this path from stacking a second
                // progress chain. The first tick runs after 10 ms.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }


            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        // Shows the pause icon while playing and the play icon otherwise. Callers check that
        // btnPlayPause is non-null first.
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
                    // Only user drags seek, so the setProgress calls from mUpdateProgress do not
                    // feed back into MusicPlayer.seek.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreateView, then closes the most recent popup if
        // one was ever created.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (mFiraPopupMenu != null) {
            mFiraPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // fragmentPaused is cleared first so the chain started 10 ms later can keep re-posting
        // itself.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public Runnable mUpdateProgress = new Runnable() { //This will add a delay to seek and update UI at correct intervals.
                @Override
                public void run() {
                    // Each tick writes the position to the bar and "elapsed of total" text,
                    // computed from milliseconds divided by 1000.
                    long pos = MusicPlayer.position();
                    if (circularSeekBarProgress != null) {
                        circularSeekBarProgress.setProgress((int) pos);
                        if (txtElapsedTime != null && getActivity() != null) {
                            txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), pos / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                    }
                }
                    overflowcounter--;
                    if (MusicPlayer.isPlaying()) { //Sets this update in the future
                        // Aims each tick half a second into a playback second. For example, pos
                        // 12300 gives 1500 - 300 = 1200 ms, landing near 13500, and the next delay
                        // is 1500 - 500 = 1000 ms.
                        int delay = (int) (1500 - (pos % 1000));
                        if (overflowcounter < 0) {
                            if (!fragmentPaused) {
                                overflowcounter++;
                                // Re-posting happens only while playing and not paused. A paused
                                // track therefore ends the chain until updateSongDetails or
                                // onResume posts again.
                                circularSeekBarProgress.postDelayed(mUpdateProgress, delay);

                            }
                        }
                    }
                }
            };

    @Override
    public void onMetaChanged() {
        // A metadata change refreshes the title, album, artist, art, play/pause icon and progress
        // bar maximum, and restarts the progress chain.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * The host must be a BasicActivity, or the cast throws. This fragment is handed to it as its
     * MusicStateListener.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Inner, non-static class so it can reach seekBarVolume. On any change it reads the
     * STREAM_MUSIC volume from its own AudioManager and puts it on the slider.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes made through this observer are not reported back to
            // it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }

    /**
     * Last volume received in a frame or sent from the slider. It is shared by readMSG and the
     * slider's touch listener.
     */
    private int volumeNow;
    /**
     * Static and appears only in the log line of updatePlayPauseFloatingButton.
     */
    private static boolean isPlayPauseAnimating;
    /**
     * Holds byte 5 of the last frame matched by the eq branch in readMSG.
     */
    private int eq_now;
}
