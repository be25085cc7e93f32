/*
 * Drives a now-playing screen that combines local playback through MusicPlayer with control of an
 * external audio device. The device's replies arrive as "sendingmessage" broadcasts carrying byte
 * arrays, which readMSG parses. Button taps send fixed commands through
 * DarkModeActivity.sendmessage. readMSG writes the reported volume, mute state, light colour and
 * mic-priority label back into the views, or finishes the host activity with a result extra when
 * the device reports a mode change. Track changes reach onMetaChanged through the host
 * BasicActivity, and a self-rescheduling Runnable keeps the circular progress bar in step while
 * music plays.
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

public class PTS2K25_NowPlayingFragment extends Fragment implements MusicStateListener {

    private static String TAG = PTS2K25_NowPlayingFragment.class.getSimpleName();
    ImageView imvAlbumArt;
    ImageButton btnPlayPause, btnVolumeDown, btnVolumeUp, btnPrevious, btnNext, btnMute, btnLight, butLight, btnEq, btnRepeat, btnSuperbass, btnPopupMenu, btnBack, btnHome;
    TextView txtElapsedTime, txtSongTitle, txtSongAlbum, txtSongArtist;
    CircularSeekBar circularSeekBarProgress;
    SeekBar seekBarVolume;
    RelativeLayout ptmInfo;
    FiraPopupMenu firaPopupMenu;
    /**
     * fragmentPaused must be false for the progress loop to reschedule itself. duetoplaypause is
     * set by PlayPauseOnClick and read once by updateSongDetails.
     */
    private boolean fragmentPaused = false, duetoplaypause = false;
    private static boolean isPlayPauseAnimating;


    /**
     * volumeNow holds both the last level reported by the device and the last level sent while
     * dragging. eq_now is filled from byte 5 of matching packets in readMSG.
     */
    private int overflowcounter = 0, volumeNow, eq_now;
    private AudioManager audioManager;
    /**
     * False while the user's finger is on the volume bar, so device reports do not move the thumb
     * under it.
     */
    private boolean flagVolume = true;
    /**
     * Popup label for the mic-priority item; stays null until the first 0x84/0x2b reply is parsed.
     */
    private String MicPrior;

    // databuffer[3] holds the message category, databuffer[4] the command within it
    public void readMSG(final byte[] databuffer) {
        Log.e("EQualizer",DarkModeActivity.bytesToHex(databuffer));
        // These two reads sit outside the try block, so a null buffer or one shorter than five
        // bytes throws out of readMSG instead of being caught.
        byte category = databuffer[3];
        byte command = databuffer[4];

        Log.e(TAG, "readMSG: " + (((category == (byte) 0x8b)) + " : " + (command == 0x0b) + " : " + (command == 0x05)));

        // Two independent if-chains follow: the first handles volume, mic priority and light, the
        // second handles mode changes and eq_now, so one packet can match a branch in each.
        // Exceptions inside the try are dropped, for example a null getActivity() after the
        // fragment has detached.
        try {
            if (category == (byte) 0x8b && command == (byte) 0x05) {
                int isMute = DarkModeActivity.hexToInt(databuffer[5]);
                volumeNow = DarkModeActivity.hexToInt(databuffer[6]);
                // During a drag only volumeNow is updated; a report of 18 then is stored but the
                // thumb keeps the user's value.
                if (flagVolume) seekBarVolume.setProgress(volumeNow);
                // Byte 5 picks the icon: 0 shows the normal volume icon, any other value the muted
                // one.
                if (isMute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (category == (byte) 0x84 && command == (byte) 0x2b) {
                int return_auxprio = DarkModeActivity.hexToInt(databuffer[5]);

                // Values other than 0 and 1 leave the previous label in place.
                if (return_auxprio == 0){
                    MicPrior = getString(R.string.micprior) +" on";
                }
                else if (return_auxprio == 1){
                    MicPrior = getString(R.string.micprior) +" off";
                }

            } else if (category == (byte) 0x8b && command == (byte) 0x0b) {
                int return_next_colour = DarkModeActivity.hexToInt(databuffer[6]);

                Log.e(TAG, "readMSG Light: "+return_next_colour );

                // Constans.changeBgLight receives the light button and the colour index from byte
                // 6.
                Constans.changeBgLight(butLight, return_next_colour);

            }

            // Both 0x81 branches map byte 5 the same way: 3 is ignored, 17 finishes the host with
            // turnoffnowplaying=true, and any other value finishes it with that value as the mode
            // extra. For example, byte 5 = 4 returns RESULT_OK with mode 4.
            if(category == (byte) 0x81 && command == (byte) 0x02){
                int return_command = DarkModeActivity.hexToInt(databuffer[5]);
                Log.e(TAG, "readMSG1: "+return_command );
                Intent i = new Intent();
                switch (return_command){
                    case 3:
                        break;
                    case 17:
                        i.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                        break;
                    default:
                        i.putExtra("mode", return_command);
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                        break;
                }
            } else if(category == (byte) 0x81 && command == (byte) 0x03){
                int return_command = DarkModeActivity.hexToInt(databuffer[5]);
                Log.e(TAG, "readMSG2: "+return_command );
                Intent i = new Intent();
                switch (return_command){
                    case 3:
                        break;
                    case 17:
                        i.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                        break;
                    default:
                    i.putExtra("mode", return_command);
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                }
            }
            else if ((category == (byte) 0x84 && command == (byte) 0x06) || command == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(databuffer[5]);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Receives the device replies registered for in onCreateView and passes the databuff bytes to
     * readMSG on the main thread; the title extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] byteArray = intent.getByteArrayExtra("databuff");
            readMSG(byteArray);
        }
    };

    /**
     * Registers the receiver before the status requests below are sent, and pairs that
     * registration with the unregister in onDestroy. RECEIVER_NOT_EXPORTED limits delivery to
     * broadcasts from this app.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter("sendingmessage");

        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View view = inflater.inflate(R.layout.fragment_pts2k25_nowplaying, container, false);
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
                // Unlike Back, which finishes without a result, Home returns RESULT_OK with
                // gohome=true.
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
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width; at a density of 3.0 this gives
                // 732 px.
                int popupMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources()
                        .getDisplayMetrics());
                // A new menu is built on every tap so the current MicPrior label and the device
                // check are read fresh. The reference is kept so onDestroy can dismiss an open
                // menu.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, popupMenuWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(MicPrior);
                // Record is added only for these four device names when MCU is "BP". In that case
                // turn-off moves from index 2 to index 3.
                if ((Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25")
                        || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15")
                        || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")
                        || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25"))
                        && (Constans.MCU.equals("BP")))
                    firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // This condition must stay identical to the one used when building the
                        // menu, or click positions map to the wrong items.
                        if ((Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25")
                                || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15")
                                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")
                                || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25"))
                                && (Constans.MCU.equals("BP"))) {
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority,TAG);
                            }
                            else if (position == 2){
                                Intent intent1 = new Intent(getContext(), RecordActivity.class);
                                // Opens RecordActivity with request code 99.
                                startActivityForResult(intent1, 99);
                            }else if (position == 3) {
                                    // Calls MusicPlayer.pausePlaySong, then finishes the host with
                                    // turnoff=true.
                                    MusicPlayer.pausePlaySong();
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
                                DarkModeActivity.sendmessage(Constants.set_MicPriority,TAG);
                            } else if (position == 2) {
                                    MusicPlayer.pausePlaySong();
                                    intent.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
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

        // Registers this fragment with the host BasicActivity so onMetaChanged fires on track
        // changes, then binds views and fills in the current song.
        setMusicStateListener();
        initComponents(view);

        // Asks the device for its volume/mute state and its light state; the replies are parsed by
        // readMSG through the broadcast receiver.
        DarkModeActivity.sendmessage(Constants.volstatus,TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight,TAG);

        // butLight and the btnLight bound in initComponents are the same R.id.light view, so the
        // long-click listener set below replaces the one set there.
        butLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);

        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap only sends the command; the button background changes when the 0x8b/0x0b
                // reply reaches readMSG.
                DarkModeActivity.sendmessage(Constants.next_color,TAG);

            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // The equalizer and the superbass screens are both started with request code 1.
                startActivityForResult(intent, 1);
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

        return view;
    }

    /**
     * Binds playback and volume views by id, wires their listeners, and then fills in the song
     * details. btnPlayPause and toolbar are checked for null before use.
     */
    public void initComponents(final View view) {
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);

        txtSongTitle = view.findViewById(R.id.song_title);
        txtSongAlbum = view.findViewById(R.id.song_album);
        txtSongArtist = view.findViewById(R.id.song_artist);

        txtElapsedTime = view.findViewById(R.id.song_elapsed_time);

        btnPlayPause = view.findViewById(R.id.play_pause);
        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnLight = view.findViewById(R.id.light);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art shows the ptmInfo overlay, and tapping the overlay hides
                // it again.
                if (ptmInfo.getVisibility() != View.VISIBLE) ptmInfo.setVisibility(View.VISIBLE);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        // Device volume runs from 0 to 30 here; readMSG writes the reported level straight into
        // this bar.
        seekBarVolume.setMax(30);

        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // A drag runs as: DOWN stops device reports from moving the thumb, MOVE sends each
                // new level, and UP re-enables reports after sending the final level.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;

                        break;
                    case MotionEvent.ACTION_MOVE:

                        Log.e(TAG, "onTouchMOVE: " + ((SeekBar) view).getProgress());
                        // Only changes are sent, so a drag that stays on 12 sends a single
                        // command. This listener runs before the SeekBar's own touch handling, so
                        // getProgress() still reflects the previous event; the send on UP delivers
                        // the settled value.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        final Handler handler = new Handler();
                        Log.e(TAG, "onTouchUP: " + ((SeekBar) view).getProgress());
                        // After 500 ms, reports are shown again and the final position is sent
                        // once more. Reports arriving within that window only update volumeNow.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()),TAG);
                            }
                        }, 500);

                        break;
                }
                // Returning false lets the SeekBar still process the event and move its thumb.
                return false;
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


        // Volume up, volume down and mute send single commands; the bar and the mute icon change
        // only when the device reports back.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        // volume
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.mute,TAG);
            }
        });


        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color,TAG);

                return true;
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);



        // The toolbar is optional in the layout. When it is present, the host must be an
        // AppCompatActivity for the cast to work.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        if (btnPlayPause != null) updatePlayPauseFloatingButton();
        setSongDetails();
    }

    /**
     * Fills the current track, attaches the progress seek listener, and then wires next, previous
     * and play/pause. Each of these actions runs after a short delay on a Handler created at tap
     * time. Finally it draws the repeat button.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MusicPlayer.next runs 200 ms after the tap; previous below uses the same
                    // delay.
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
                public void onClick(View view) {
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
     * Picks the repeat icon from MusicPlayer's repeat and shuffle modes and re-attaches a click
     * listener that cycles the mode and calls this method again to redraw. For example, repeat 2
     * with shuffle 1 shows ic_shuffle_on, and repeat 0 keeps ic_repeat_off.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null)
            return;

        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
        if (getActivity() == null) return;

        // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffling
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
                MusicPlayer.cycleRepeat();
                updateRepeatState();
            }
        });
    }

    /**
     * Refreshes the art, play/pause icon, texts and progress ring. When duetoplaypause is set by a
     * play/pause tap, the album art is not reloaded for that one refresh; the flag is then cleared
     * so the next track change loads art again.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                // Loads the art from the album-id URI with in-memory caching and shows
                // grfx_blank_music if loading fails.
                imageLoader.displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.grfx_blank_music).build(), new SimpleImageLoadingListener() {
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
        if (btnPlayPause != null) updatePlayPauseFloatingButton();
        if (txtSongTitle != null) txtSongTitle.setText(MusicPlayer.getTrackName());
        if (txtSongAlbum != null) txtSongAlbum.setText(MusicPlayer.getAlbumName());
        if (txtSongArtist != null) txtSongArtist.setText(MusicPlayer.getArtistName());

        if (circularSeekBarProgress != null) {
            // The ring's max is MusicPlayer.duration() and mUpdateProgress sets progress from
            // MusicPlayer.position() on the same scale. Any pending run is removed first, so this
            // call leaves one run scheduled from here.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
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
     * Sets the ring and the "elapsed of total" text from the player position, then reschedules
     * itself only while music plays. The delay 1500 - position % 1000 lands the next run about
     * half a second past the next whole second: at position 12300 the delay is 1200, so the next
     * run comes near 13500.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    // Both values are divided by 1000 before formatting, so 65000 becomes 65.
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            // overflowcounter goes down on every run and back up only when the run reschedules
            // itself, so it is below zero whenever the scheduling check is made.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                int delay = (int) (1500 - position % 1000);
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    /**
     * Only user drags seek the player. Progress set by mUpdateProgress arrives with fromUser false
     * and is ignored, so the ticks do not cause seeks.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        MusicPlayer.seek((long) progress);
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
     * Marks the next metadata refresh as caused by play/pause, then toggles playback 300 ms later
     * so the refresh that follows skips the album art reload.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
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
     * Unregisters the receiver registered in onCreateView and dismisses the popup if one was
     * created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);

        if (firaPopupMenu != null) firaPopupMenu.dismiss();
    }

    /**
     * Clears fragmentPaused and restarts the progress loop. Unlike updateSongDetails, it does not
     * remove a pending run first.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
    }

    /**
     * Called through MusicStateListener when the track changes; it reruns the full song-detail
     * refresh.
     */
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
     * The host activity must be a BasicActivity, or this cast throws.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Copies the system music-stream volume into seekBarVolume each time it is notified of a
     * change. It keeps its own AudioManager from the given context and does not deliver self
     * notifications.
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
            // Runs on the Handler passed to the constructor, and writes the raw stream level into
            // the 0–30 bar.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }

}
