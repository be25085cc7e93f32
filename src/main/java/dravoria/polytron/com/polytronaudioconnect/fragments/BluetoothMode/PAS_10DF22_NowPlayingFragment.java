/*
 * Drives a Bluetooth "now playing" screen that mirrors local playback from MusicPlayer and
 * exchanges byte commands with a connected speaker through DarkModeActivity.sendmessage. Incoming
 * speaker messages arrive as "sendingmessage" broadcasts and go to readMSG, which updates the
 * volume, mute, light and surround controls or closes the host activity with a result Intent when
 * a mode byte asks for it. Playback changes reach the fragment through the MusicStateListener
 * callbacks, which re-render track details. mUpdateProgress then keeps reposting itself on the
 * circular seek bar while playback runs. The receiver is registered in onCreateView and
 * unregistered in onDestroy, so those two calls must stay paired.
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

public class PAS_10DF22_NowPlayingFragment extends Fragment implements MusicStateListener {
    /**
     * Serves both as the log tag and as the second argument of every sendmessage call made from
     * this screen.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so that the next updateSongDetails call skips reloading the album
     * art; updateSongDetails clears it again after one use.
     */
    private boolean duetoplaypause=false;

    private static boolean isPlayPauseAnimating;
    /**
     * Counter for the progress loop: each mUpdateProgress run takes one off, and a repost adds it
     * back, so a run only reposts while the count is below zero.
     */
    private int overflowcounter = 0;

    /**
     * While false, the user is dragging the volume bar and readMSG must not move it; the ACTION_UP
     * handler sets it back to true after 500 ms.
     */
    private boolean flagVolume = true;

    /**
     * volumeNow is shared by readMSG, which stores the speaker's reported volume, and the seek bar
     * touch handler, which compares against it to avoid resending an unchanged level.
     */
    private int eq_now, volumeNow;
    TextView txtSongTitle, txtSongArtist, txtSongAlbum, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    ImageButton btnPrevious, btnPlayPause, btnNext, btnMute, btnRepeat, btnBack, btnHome,
            btnPopupMenu, btnSuperbass, btnLight, btnEq, btnVolumeUp, btnVolumeDown, btnSurround;
    ImageView imvAlbumArt;
    RelativeLayout ptmInfo;
    SeekBar seekBarVolume;
    private AudioManager audioManager;
    FiraPopupMenu firaPopupMenu;

    /**
     * Pulls the "databuff" byte array from each broadcast and hands it to readMSG; the "title"
     * extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] message = intent.getByteArrayExtra("databuff");
            readMSG(message);
        }
    };

    /**
     * Builds the view, wires the toolbar-row buttons and the popup menu, then binds the remaining
     * views through initComponents before asking the speaker for its current state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the hardware volume keys adjust the music stream while this screen is showing.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter("sendingmessage");
        // The receiver is not exported, so only broadcasts sent from inside the app reach readMSG;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Inflate the layout for this fragments
        View view = inflater.inflate(R.layout.fragment_pas_10df22_nowplaying, container, false);

        btnSurround = view.findViewById(R.id.surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, CT_NOW_PLAYING);
                Log.e("minta surround", Constants.surround.toString());
            }
        });


        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


        btnHome = view.findViewById(R.id.btn_home);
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

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts a 244 dp popup width into pixels for the current screen density before
                // building the menu.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(b.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order of the addMenuItem calls above: 0 change
                        // device, 1 karaoke, 2 record, 3 turn off. Cases 0 and 3 close the host
                        // with a result Intent, while 1 and 2 open new activities with request
                        // codes 1 and 99.
                        switch (position) {
                            case 0: {
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            }
                            case 1: {
                                Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaraoke, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            }
                            case 2: {
                                Intent intentRecord = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intentRecord, 99);
                                break;
                            }
                            // Calls MusicPlayer.pausePlaySong before finishing, and then returns a
                            // "turnoff" result to the caller.
                            case 3: {
                                MusicPlayer.pausePlaySong();
                                Intent intentTurnOff = new Intent();
                                intentTurnOff.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intentTurnOff);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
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

        // The host activity must be a BasicActivity, because setMusicStateListener casts it before
        // registering this fragment for playback callbacks.
        setMusicStateListener();

        initComponents(view);

        // These requests go out only after initComponents, so any reply handled by readMSG finds
        // btnMute, seekBarVolume and btnLight already bound.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight,CT_NOW_PLAYING);
        return view;
    }

    /**
     * Dispatches on bytes 3 and 4 of a speaker message. Two independent if-chains run in turn: the
     * first updates the volume, light and surround views, and the second handles the mode-change
     * and equalizer messages.
     */
    public void readMSG(byte[] message) {
        // Null or short buffers are dropped before any index is read.
        if (message == null || message.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(message));

        byte BYTE3 = message[3];
        byte BYTE4 = message[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (BYTE3 == (byte) 0x8B) + " : " + (BYTE4 == (byte) 0x0B) + " : " + (BYTE4 == (byte) 0x05));
        // Any exception raised while reading bytes or updating views is caught and ignored, which
        // leaves the screen as it was.
        try {
            if (BYTE3 == (byte) 0x8B && BYTE4 == (byte) 0x05) {
                int status = DarkModeActivity.hexToInt(message[5]);
                volumeNow = DarkModeActivity.hexToInt(message[6]);
                // Skipped while the user holds the volume bar, so a speaker report cannot yank the
                // thumb mid-drag.
                if (flagVolume) {
                    seekBarVolume.setProgress(volumeNow);
                }
                // A status of zero shows the normal volume icon; any other value shows the muted
                // icon.
                if (status == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (BYTE3 == (byte) 0x8B && BYTE4 == (byte) 0x0B) {
                int light = DarkModeActivity.hexToInt(message[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);
                Constans.changeBgLight(btnLight, light);
            }
            else if (BYTE3 == (byte) 0x8B && BYTE4 == (byte) 0x0C) {

                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(message));
                int status = DarkModeActivity.hexToInt(message[5]);
                Log.e(CT_NOW_PLAYING, "surround: " + status);
                // Only statuses 0 and 1 change the surround icon; any other value leaves it as it
                // was.
                if (status == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if(status==1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // A mode value of 0x03 returns at once and keeps this screen open. A value of 0x11
            // returns "turnoffnowplaying". Any other value is passed back to the caller as the
            // "mode" extra before the host activity finishes. The 0x03 branch below behaves the
            // same way.
            if (BYTE3 == (byte) 0x81 && BYTE4 == (byte) 0x02) {
                int MODE = DarkModeActivity.hexToInt(message[5]);
                Intent intent = new Intent();
                switch (MODE) {
                    case 0x03: {
                        return;
                    }
                    case 0x11: {
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    }
                    default: {
                        intent.putExtra("mode", MODE);
                    }
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (BYTE3 == (byte) 0x81 && BYTE4 == (byte) 0x03) {
                int MODE = DarkModeActivity.hexToInt(message[5]);
                Intent intent = new Intent();
                switch (MODE) {
                    case 0x03: {
                        return;
                    }
                    case 0x11: {
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    }
                    default: {
                        intent.putExtra("mode", MODE);
                    }
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }else if(BYTE3 == (byte) 0x84 && BYTE4 == (byte) 0x06 || BYTE3 == (byte) 0x84 && BYTE4 == (byte) 0x05){
                eq_now = DarkModeActivity.hexToInt(message[5]);
            }
        } catch (Exception e) {
        }

    }
    /**
     * Binds the playback and control views, attaches their listeners, sets up the optional
     * toolbar, and finishes by drawing the play/pause icon and the song details.
     */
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
        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);

        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);

        // Tapping the album art reveals the info panel; tapping the panel itself hides it again
        // with GONE.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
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

        // The volume bar covers levels 0 to 30, and each level is sent as a char through
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN blocks readMSG updates, and ACTION_MOVE sends each new level.
                // ACTION_UP waits 500 ms, then unblocks and sends the final position once more.
                // That last send covers a step missed during the drag, because this listener runs
                // before the SeekBar handles the event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        Log.e(CT_NOW_PLAYING, "onTouchMOVE: " + ((SeekBar) v).getProgress());
                        // Sends only when the level differs from volumeNow. For example, dragging
                        // from 12 to 13 sends once, and further moves that stay at 13 send
                        // nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: " + ((SeekBar) v).getProgress());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the SeekBar still handles the
                // touch and moves its thumb.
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
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });
        // Returning true consumes the long press, so a long press sends random_color and never
        // also triggers the next_color click.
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
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout. When it is present, the host is cast to
        // AppCompatActivity to install it as the action bar with an up arrow.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }

        setSongDetails();
    }

    /**
     * Fills in the track details, then attaches the seek, next, previous and play/pause handlers;
     * next and previous run their MusicPlayer calls after a 200 ms delay.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                public void onClick(View v) {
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
     * Returns early when the view is not yet bound or the fragment is detached, since both the
     * drawable lookup and the icon update need them.
     */
    public void updateRepeatState() {
        if(btnRepeat==null || getActivity()==null){
            return;
        }
        // Defaults to the repeat-off icon, which is kept for any repeat mode other than 1 or 2,
        // and for repeat mode 2 with a shuffle mode outside 0 to 2.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
        if (getActivity() != null) {
            // repeat mode 2 = repeat all, 1 = repeat current; shuffle mode 0 = none
            if (MusicPlayer.getRepeatMode() == 2) {
                if (MusicPlayer.getShuffleMode() == 0) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                    drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                }
            } else if (MusicPlayer.getRepeatMode() == 1) {
                drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
            }
            Log.e("RM", "" + MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
            btnRepeat.setImageDrawable(drawable);

            // The click cycles MusicPlayer's repeat mode and calls this method again, which
            // redraws the icon and attaches a fresh listener.
            btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPlayer.cycleRepeat();
                    updateRepeatState();
                }
            });
        }
    }

    /**
     * Called when track metadata changes; it refreshes the whole details block through
     * updateSongDetails.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();


    }

    /**
     * Redraws the album art, play/pause icon, title, album and artist, then restarts the progress
     * loop with a max equal to the track duration.
     */
    public void updateSongDetails() {
        // After a play/pause tap the art is left alone, since only the playing state changed; the
        // flag is cleared below whatever path was taken.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                ImageLoader
                    .getInstance()
                    .displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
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
        // Placed outside the check so the skip applies to exactly one call.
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
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Removes any pending run queued on this view before posting, so this path never
            // leaves two queued progress loops on the seek bar.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while MusicPlayer reports playing and the play icon otherwise;
     * isPlayPauseAnimating is only logged here.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marking the tap here lets the metadata refresh that follows skip reloading the album
            // art; the toggle itself runs 300 ms later.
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

    /**
     * Only changes made by the user are forwarded to MusicPlayer.seek, so the setProgress calls
     * made by mUpdateProgress never trigger a seek.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null)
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

    /**
     * Sets the seek bar to the current position and writes "elapsed of total" from whole seconds.
     * While playback runs, it reposts itself to fire half a second past the next whole second.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            {
                long position = MusicPlayer.position();
                if (circularSeekBarProgress != null) {

                    circularSeekBarProgress.setProgress((int) position);

                    if (txtElapsedTime != null && getActivity() != null) {
                        txtElapsedTime.setText(
                                Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000)
                        );
                    }
                }

                // Starting from zero, a run drops the counter to -1. If playback is running and
                // the screen is not paused, the repost lifts it back to 0. When playback has
                // stopped, the decrement stays and no repost happens.
                overflowcounter--;
                if (MusicPlayer.isPlaying()) {
                    // schedule the next update relative to the current second boundary
                    long offset = (1000 + 500) - (position % 1000);
                    // With position 12300 ms, position % 1000 is 300, so the offset is 1500 - 300
                    // = 1200 ms and the next run lands at about 13500 ms.
                    if (overflowcounter < 0 && !fragmentPaused) {
                        overflowcounter++;
                        circularSeekBarProgress.postDelayed(mUpdateProgress, (int) offset);
                    }
                }
            }
        }
    };

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Unregisters the receiver added in onCreateView and dismisses the popup menu if one was ever
     * created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu!=null){
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Clears the paused flag before restarting the progress loop, so the loop's repost check can
     * pass again.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
    }

    @Override
    public void restartLoader() {

    }

    /**
     * Throws ClassCastException if the host activity is not a BasicActivity.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Inner class, so onChange writes straight into this fragment's seekBarVolume. It reads the
     * system music-stream volume, and deliverSelfNotifications returns false.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        /**
         * Copies the current STREAM_MUSIC volume into the volume bar, using the same 0 to 30 scale
         * the bar was given in initComponents.
         */
        @Override
        public void onChange(boolean selfChange) {
            int currentVolumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolumeValue);
        }
    }
}
