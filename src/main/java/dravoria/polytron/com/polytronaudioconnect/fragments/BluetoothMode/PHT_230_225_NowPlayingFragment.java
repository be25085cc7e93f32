/*
 * Runs a now-playing screen that shows the local MusicPlayer's track details, album art and a
 * circular progress ring, and adds volume and mute controls that send commands to a connected
 * device through DarkModeActivity.sendmessage. Device replies arrive as byte arrays in a
 * "sendingmessage" broadcast, registered in onCreateView and unregistered in onDestroy. readMSG
 * either refreshes the volume and mute widgets or ends the host activity with a result intent.
 * MusicStateListener callbacks refresh the track details. mUpdateProgress reposts itself on the
 * ring view while music plays. Several buttons and menu items finish the host with extras such as
 * "gohome", "changedevice" or "turnoff" for the caller to act on.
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

public class PHT_230_225_NowPlayingFragment extends Fragment implements MusicStateListener {

    private static String TAG = "PHT_230_225_NowPlayingFragment";
    /**
     * Cleared in onResume and checked by mUpdateProgress before it reposts itself, so while it is
     * true the progress loop stops rescheduling.
     */
    private boolean fragmentPaused = false;
    ImageView imvAlbumArt;
    RelativeLayout ptmInfo;
    ImageButton btnPrevious, btnNext, btnPlayPause, btnVolumeUp, btnVolumeDown, btnMute, btnRepeat, btnSuperbass, btnEq, btnPopupMenu, btnHome, btnBack;
    CircularSeekBar circularSeekBarProgress;
    TextView txtElapsedTime, txtSongTitle, txtSongArtist, txtSongAlbum;
    /**
     * Set by PlayPauseOnClick and cleared on the next updateSongDetails call, so a play/pause
     * toggle does not reload the album art.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on each mUpdateProgress run and incremented again just before a repost, so a run
     * that does not repost leaves it one lower.
     */
    private int overflowcounter = 0;
    SeekBar seekBarVolume;
    /**
     * volumeNow holds the last volume read from the device or sent to it, on the 0..30 scale of
     * seekBarVolume; eq_now holds byte 5 of matching reply frames.
     */
    private int volumeNow, eq_now;
    private AudioManager audioManager;
    /**
     * While false (a drag is in progress, plus 500 ms after release), device volume reports do not
     * move the seek bar thumb under the user's finger.
     */
    private boolean flagVolume = true;
    private static boolean isPlayPauseAnimating;
    FiraPopupMenu firaPopupMenu;

    /**
     * Receives frames relayed inside the app; the raw bytes come in the "databuff" extra and go
     * straight to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] _msg = intent.getByteArrayExtra("databuff");
            readMSG(_msg);
        }
    };

    /**
     * Bytes 3 and 4 pick the frame kind and bytes 5 and 6 carry its values. The branches are
     * checked in order, and the two mode-change branches return after finishing the activity. Any
     * exception in the try block, such as getActivity() being null after detach, is swallowed, so
     * the frame is dropped.
     */
    public void readMSG(byte[] message) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(message));

        boolean bt = message[3] == (byte) 0x8B;
        boolean bt_vol = message[4] == (byte) 0x0B;
        boolean bt_standby = message[4] == (byte) 0x05;

        Log.e(TAG, "readMSG: " + bt + " : " + bt_vol + " : " + bt_standby);

        try {
            // Volume report: byte 5 is the mute flag, where zero means sound is on, and byte 6 is
            // the level. For example, bytes 5 and 6 of 0 and 12 show the normal volume icon and
            // move the bar to 12, unless the user is dragging it.
            if (message[3] == (byte) 0x8B && message[4] == (byte) 0x05) {
                int mute = DarkModeActivity.hexToInt(message[5]);
                volumeNow = DarkModeActivity.hexToInt(message[6]);
                if (flagVolume)
                    seekBarVolume.setProgress(volumeNow);
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            }
            // A value of 3 returns without finishing. 0x11 asks the caller to close the
            // now-playing screen. Any other value is passed back as the "mode" extra, for example
            // 0x04 gives mode 4.
            if (message[3] == (byte) 0x81 && message[4] == (byte) 0x02) {
                int val = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "readMSG1: " + val);
                Intent intent = new Intent();
                switch (val) {
                    case 3:
                        return;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", val);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return;
            }
            // Same handling as the branch above, for a second value of byte 4.
            if (message[3] == (byte) 0x81 && message[4] == (byte) 0x03) {
                int val = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "readMSG2: " + val);
                Intent intent = new Intent();
                switch (val) {
                    case 3:
                        return;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", val);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return;
            }
            // Stores byte 5 as eq_now when either condition holds, even if an earlier volume
            // branch already ran for the same frame.
            if ((message[3] == (byte) 0x84 && message[4] == (byte) 0x06) || (message[4] == (byte) 0x05)) {
                eq_now = DarkModeActivity.hexToInt(message[5]);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Setup order matters: the receiver is registered before any request is sent, and the volume
     * and light status requests go out last, after initComponents has bound seekBarVolume and
     * btnMute, which readMSG writes to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set volume control stream
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Hardware volume keys on this screen then change the music stream rather than the ringer.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intent = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The registration is
        // undone in onDestroy, not in onDestroyView.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);

        View view = inflater.inflate(R.layout.fragment_pht_230_225_nowplaying, container, false);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's caller reads the "gohome" extra from the result; the slide-out
                // animation runs after finish.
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
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // Converts 244 dp into pixels for the popup width, for example 732 px at a density
                // of 3.0.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        Intent intent = new Intent();
                        switch (i) {
                            case 0:
                                // Sets the shared static flag before finishing so other screens
                                // can see that the exit came from a device change.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Calls pausePlaySong before reporting "turnoff" to the caller, so
                                // local playback is acted on before the host closes.
                                MusicPlayer.pausePlaySong();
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

        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);

        return view;
    }

    /**
     * Binds every view and wires its listener, then draws the play/pause icon and track details.
     * It must run before any device reply is handled, because readMSG uses seekBarVolume and
     * btnMute without null checks.
     */
    public void initComponents(View v) {
        imvAlbumArt = v.findViewById(R.id.album_art);
        btnNext = v.findViewById(R.id.next);
        btnPrevious = v.findViewById(R.id.previous);
        btnRepeat = v.findViewById(R.id.repeat);
        btnMute = v.findViewById(R.id.mute);
        txtSongTitle = v.findViewById(R.id.song_title);
        txtSongAlbum = v.findViewById(R.id.song_album);
        txtSongArtist = v.findViewById(R.id.song_artist);
        txtElapsedTime = v.findViewById(R.id.song_elapsed_time);
        btnPlayPause = v.findViewById(R.id.play_pause);
        circularSeekBarProgress = v.findViewById(R.id.circular_seekbar);
        btnVolumeDown = v.findViewById(R.id.volume_down);
        btnVolumeUp = v.findViewById(R.id.volume_up);
        seekBarVolume = v.findViewById(R.id.seekbar_volume);
        ptmInfo = v.findViewById(R.id.ptm_info);

        btnSuperbass = v.findViewById(R.id.btn_superbass);
        btnEq = v.findViewById(R.id.equalizer);

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                // Request code 1 is used for both the superbass and equalizer screens; this
                // fragment does not override onActivityResult to read their result.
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

        // Tapping the art shows the info overlay, and tapping the overlay hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // Caps the bar at 30 steps; progress is sent to the device as a char, so values 0..30 go
        // out unchanged.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks device reports from moving the thumb while the finger is down.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(TAG, "onTouchMOVE: " + ((SeekBar) v).getProgress());
                        // Sends only when the value really changed, so small finger jitter within
                        // one step does not repeat the same command.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow =((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms, then allows device reports again and
                        // resends the final position, so the device ends at the value the bar
                        // shows.
                        Handler handler = new Handler();
                        Log.e(TAG, "onTouchUP: " + ((SeekBar) v).getProgress());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the SeekBar's own touch handling in place, so the thumb
                // still follows the finger.
                return false;
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume down, volume up and mute only send commands. The widgets update when the
                // device answers with a volume frame through readMSG.
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The layout may have no toolbar. When it has one, the host must be an AppCompatActivity
        // for the cast to work.
        if (toolbar != null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }
        setSongDetails();
    }

    /**
     * Loads the current track, then wires seeking, skip, play/pause and repeat controls. Each
     * listener is guarded because the layout may lack the button.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous run 200 ms after the tap rather than right away.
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
     * Picks one icon from the repeat and shuffle modes: repeat-all with no shuffle shows repeat
     * on, repeat-all with shuffle 1 or 2 shows shuffle on, repeat-current shows repeat once, and
     * everything else keeps repeat off. The click listener is set again on each call.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffled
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
                        // Cycles the player's mode, then calls this method again so the icon
                        // reflects the new mode.
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * The art reload is skipped right after a play/pause tap, and the flag is cleared in all
     * cases. Text fields and the progress ring are refreshed every time. The ring's maximum is the
     * track duration, so its progress uses the same units as MusicPlayer.position().
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Images are cached in memory, and the blank music graphic is shown when loading
                // fails. The listener callbacks are empty.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder()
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
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removes any queued progress update before posting a new one, so this path never
                // stacks two pending updates.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. isPlayPauseAnimating is only
     * logged here.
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
     * Moves the ring to the current position and shows elapsed and total time, both divided by
     * 1000 before formatting. It reschedules itself only while playing.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) +
                            " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Times the next run for half a second past the next whole second. For example, at
                // position 12,300 the delay is 1500 - 300 = 1200, so the next run happens at about
                // 13,500. The delay always falls between 501 and 1500.
                int delay = (int) (1500 - (position % 1000));
                // Reposts only if the counter went negative on this run and the screen is not
                // paused. The increment brings the counter back to where it stood before the run.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; the setProgress calls from mUpdateProgress
                    // report fromUser as false, so they do not seek back into the player.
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

    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Marks the coming detail refresh as a toggle so the album art is not reloaded. The
            // toggle itself runs 300 ms later.
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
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

        // Matches the registration in onCreateView, and the popup is dismissed so its window does
        // not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);

        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts the progress loop on return to the screen. Unlike updateSongDetails, it
            // posts without first removing a pending update.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        // The player reports a metadata change, and the whole track display is rebuilt.
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * The host activity must be a BasicActivity; otherwise the cast throws during onCreateView.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Follows system volume changes by copying the music stream's current level into
     * seekBarVolume. It uses its own AudioManager taken from the given context.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes made by this observer itself are not reported back to
            // it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }
}
