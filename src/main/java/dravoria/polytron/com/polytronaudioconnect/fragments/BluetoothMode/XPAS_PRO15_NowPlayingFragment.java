/*
 * Shows a now-playing screen that drives local playback through MusicPlayer and controls a
 * connected device by passing command constants to DarkModeActivity.sendmessage. Replies from the
 * device arrive as "sendingmessage" broadcasts and go to readMSG, which either updates the volume
 * and mute controls or finishes the host activity with a result telling its caller what to do
 * next. Playback changes come in through MusicStateListener callbacks registered on the host
 * BasicActivity, and a self-rescheduling runnable keeps the circular progress bar and elapsed-time
 * text current. The fields flagVolume, volumeNow and duetoplaypause are shared between touch
 * handlers, broadcast parsing and metadata refreshes.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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

public class XPAS_PRO15_NowPlayingFragment extends Fragment implements MusicStateListener {

    private static String TAG = "PASPROF2_NowPlayingFragment";

    ImageView imvAlbumArt;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    ImageButton btnNext, btnPrevious, btnRepeat, btnMute, btnPlayPause,
            btnVolumeDown, btnVolumeUp, btnLight, btnEq, btnSuperbass;
    CircularSeekBar circularSeekBarProgress;
    /**
     * Static, so it is shared by every instance of this fragment; here it is only read, for
     * logging.
     */
    private static boolean isPlayPauseAnimating;

    SeekBar seekBarVolume;

    FiraPopupMenu firaPopupMenu;
    ImageButton btnBack, btnHome, btnPopupMenu;
    RelativeLayout ptmInfo;

    private AudioManager audioManager;

    /**
     * While true, mUpdateProgress stops rescheduling itself; onResume sets it back to false.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause click so that the next updateSongDetails skips reloading the album art;
     * updateSongDetails then clears it.
     */
    private boolean duetoplaypause = false;

    /**
     * Decremented on every progress tick and incremented again only when the next tick is posted,
     * so it stays at zero while ticking runs normally.
     */
    private int overflowcounter = 0;
    /**
     * volumeNow holds the last volume either reported by the device or sent from the seek bar;
     * eq_now holds byte 5 of the frames matched by the last branch in readMSG.
     */
    private int volumeNow, eq_now;
    /**
     * False while the user is dragging the volume bar, so device reports don't move the thumb
     * under their finger.
     */
    private boolean flagVolume=true;


    /**
     * Receives frames from inside the app and passes the "databuff" byte array to readMSG; the
     * "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Parses one device frame, where byte 3 is a flag and byte 4 a message code. Frames shorter
     * than 7 bytes are dropped, because the branches below read up to index 6.
     */
    public void readMSG(byte[] buff) {
        if (buff == null || buff.length < 7) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(buff));

        // Each branch below is chosen by this flag and message-code pair; payload values start at
        // index 5.
        byte flag = buff[3];// flag
        byte msgcode = buff[4];

        Log.e(TAG, "readMSG: " + (flag == (byte) 0x8B) + " : " + (msgcode == (byte) 0x0B) + " : " + (msgcode == (byte) 0x05));


        // Any exception thrown while handling the frame is caught and discarded, so it never
        // escapes onReceive.
        try {

            // Volume report: byte 5 is the mute state and byte 6 the volume level shown on the
            // 0–30 seek bar.
            if (flag == (byte) 0x8B && msgcode == (byte) 0x05) {
                int mute = DarkModeActivity.hexToInt(buff[5]);
                volumeNow = DarkModeActivity.hexToInt(buff[6]);
                // The bar is moved only while the user is not touching it; volumeNow is updated
                // either way.
                if (flagVolume){
                    seekBarVolume.setProgress(volumeNow);
                }
                // Zero means not muted and shows the normal speaker icon; any other value shows
                // the muted icon.
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            }

            // Mode report: the host activity finishes and returns a result to its caller.
            if (flag == (byte) 0x81 && msgcode == (byte) 0x02) {
                int mode = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG1: " + mode);
                Intent intent = new Intent();
                // Mode 17 returns "turnoffnowplaying", mode 3 is ignored and the screen stays
                // open, and any other mode is returned as the "mode" extra. For example, mode 5
                // gives a result Intent with mode=5.
                if (mode == 17) {
                    intent.putExtra("turnoffnowplaying", true);
                } else if (mode != 3) {
                    intent.putExtra("mode", mode);
                } else {
                    return;
                }


                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (flag == (byte) 0x81 && msgcode == (byte) 0x03) {
                int mode = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG2: " + mode);
                Intent intent = new Intent();
                if (mode == 17) {
                    intent.putExtra("turnoffnowplaying", true);
                } else if (mode != 3) {
                    intent.putExtra("mode", mode);
                } else {
                    return;
                }

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (flag == (byte) 0x84 && msgcode == (byte) 0x06 || msgcode == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(buff[5]);

            }


        } catch (Exception e2) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


        // The receiver is registered before sendmessage is called at the end of this method, so
        // replies to the volume-status request are caught. With RECEIVER_NOT_EXPORTED it gets
        // broadcasts only from this app, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        View view = inflater.inflate(R.layout.fragment_xpas_pro15_nowplaying, container, false);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Closes the host activity without a result Intent and plays a slide-out-to-the-right exit
        // animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        // Returns "gohome"=true to the caller before finishing, so the caller decides where to
        // navigate.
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

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        // Builds a new popup each time it is tapped, sized from dp to pixels, and anchored to the
        // menu button. The display size read here is not used to compute the width.
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int widthInDp = 244;

                Resources r = getResources();
                // Converts 244 dp to pixels for the current screen density; at density 3.0 this
                // gives 732 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, r.getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();

                        switch (position) {
                            case 0:
                                // Sets a shared static flag in Constans before returning
                                // "changedevice" to the caller.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Pauses or resumes local playback through MusicPlayer, then
                                // returns "turnoff" to the caller.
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
                firaPopupMenu.show();
            }
        });


        // Casts the host to BasicActivity, so this fragment must be hosted by a BasicActivity or
        // this call throws.
        setMusicStateListener();
        initComponents(view);

        // Requests the current volume, whose reply fills the seek bar and mute icon through
        // readMSG, then sends the light command.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
        return view;
    }


    /**
     * Binds all views and their listeners, then draws the current playback state. It must run
     * after inflation, since every field it sets is read by the other update methods.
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
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        // Tapping the album art shows the ptmInfo overlay, and tapping the overlay hides it again.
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

        // The superbass and equalizer buttons both open their screen with request code 1 and a
        // slide-in-from-the-right animation.
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(mainIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }
        });

        // Volume range is 0–30. Each step is sent to the device as a char, so a value of 12
        // becomes a setVolume command for 12.
        seekBarVolume.setMax(30);
        // The touch listener returns false so the SeekBar still handles the touch and moves its
        // thumb.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                switch ( event.getAction() ) {
                    // Stops incoming device reports from overriding the bar while it is being
                    // dragged.
                    case MotionEvent.ACTION_DOWN:
                         flagVolume = false;
                        break;
                    // Sends a volume command only when the progress has actually changed, so small
                    // finger movements within one step send nothing.
                    case MotionEvent.ACTION_MOVE:
                        Log.e(TAG, "onTouchMOVE: "+((SeekBar)view).getProgress());
                        if(volumeNow!=((SeekBar)view).getProgress()){
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }
                        break;
                    // After 500 ms, device reports are accepted again and the final position is
                    // sent once more, so the last value the user chose reaches the device.
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        Log.e(TAG, "onTouchUP: "+((SeekBar)view).getProgress());
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                flagVolume=true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()),TAG);
                            }
                        }, 500);

                        break;
                }
                return false;
            }
        });

        // The volume-step and mute buttons only send commands; their icons and the seek bar change
        // later, when the device's report reaches readMSG.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(mainIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }
        });

        // Only a long press is handled on the light button; it sends the random-color command and
        // consumes the event.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });

        // Toolbar setup runs only if this layout contains one.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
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
     * Fills in the track details, then attaches the seek, next, previous, play/pause and repeat
     * handlers.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        // Next and previous are delayed by 200 ms through a new Handler on the current thread.
        if (btnNext != null)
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

        if (btnPrevious != null)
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



        // Play/pause is delayed by 300 ms through PlayPauseOnClick.
        if (btnPlayPause != null)
            btnPlayPause.setOnClickListener(new PlayPauseOnClick());

        updateRepeatState();


    }


    /**
     * Chooses the repeat icon from MusicPlayer's repeat and shuffle modes and rebinds the click
     * handler. Repeat mode 2 with shuffle 0 shows repeat-on, with shuffle 1 or 2 shows shuffle-on,
     * repeat mode 1 shows repeat-once, and anything else shows repeat-off.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null) {
            return;
        }

        Drawable repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_off); //repeat is off
        if (getActivity() == null) {
            return;
        }
        if (MusicPlayer.getRepeatMode() == 2) {
            if (MusicPlayer.getShuffleMode() == 0) {
                repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_on); //repeat is on
            } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                repeatIcon = getResources().getDrawable(R.drawable.ic_shuffle_on); //shuffle is on
            }
        } else if (MusicPlayer.getRepeatMode() == 1) {
            repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_once); //repeat once
        }

        Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
        btnRepeat.setImageDrawable(repeatIcon);
        // Each click cycles the mode and calls this method again, so the icon always follows
        // MusicPlayer's current state.
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.cycleRepeat();
                updateRepeatState();
            }
        });
    }

    /**
     * Refreshes art, titles, the play/pause icon and the progress range from MusicPlayer; it runs
     * on startup and on every metadata change.
     */
    public void updateSongDetails() {
        // Skips reloading the album art when the refresh was triggered by play/pause, because the
        // track has not changed. Art is cached in memory and falls back to a blank image when
        // loading fails.
        if (!(duetoplaypause)) {
            if (imvAlbumArt != null) {
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId())
                        .toString(), imvAlbumArt, new DisplayImageOptions.Builder().cacheInMemory(true)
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
        // Cleared here so only the one refresh right after a play/pause click skips the art.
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
        // The bar's maximum is the track duration. Pending ticks are removed before a new one is
        // posted, so two tick chains don't run at once.
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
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
     * Used to update seekbar with progress of current playing song and
     * also updates textviews with timing details of the current song
     */
    public Runnable mUpdateProgress = new Runnable() {
        // Moves the circular bar to the playback position and shows elapsed and total time in
        // seconds, joined by " of ".
        public void run() {
            final long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null && getActivity() != null) {

                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of "
                            + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }

            }
            // Reschedules itself only while music is playing, the counter is below zero and the
            // fragment is not paused; otherwise ticking stops until onResume or updateSongDetails
            // posts it again.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims each tick at half a second past the next whole second. At position 12345 ms
                // the delay is 1500 − 345 = 1155 ms, so the next tick runs at about 13500 ms.
                int delay = (int) (1500 - (position % 1000));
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
     * Handles clicks on the play/pause button
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        /**
         * Marks the next metadata refresh as caused by play/pause, then toggles playback after 300
         * ms.
         */
        @Override
        public void onClick(View view) {
            duetoplaypause = true;

            final Handler h = new Handler();
            final int delay = 300; //milliseconds

            h.postDelayed(new Runnable() {
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, delay);

        }
    }

    /**
     * Connects dragging the circular bar to seeking in MusicPlayer.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only touch-driven changes seek. The setProgress calls made by
                    // mUpdateProgress report fromUser as false, so they don't loop back into a
                    // seek.
                    if (fromUser) {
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

    /**
     * Unregisters the receiver that onCreateView registered and closes any open popup so it does
     * not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
    }

    /**
     * Restarts progress ticking on return to this screen.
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
     * Called through MusicStateListener when the track changes; it runs the full refresh,
     * including the art unless play/pause triggered it.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Registers this fragment with the host BasicActivity so it receives onMetaChanged.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    @Override
    public void restartLoader() {

    }

    /**
     * Watches a content URI supplied by whoever registers it and copies the current music-stream
     * volume into the volume seek bar on each change.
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
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }


}
