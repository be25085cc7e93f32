/*
 * Shows a now-playing screen for Bluetooth mode: track metadata, album art, a circular position
 * bar that doubles as a seek control, transport buttons, and a volume bar with mute, light,
 * equalizer and superbass controls. Commands go out through DarkModeActivity.sendmessage, and byte
 * frames come back as "sendingmessage" broadcasts that readMSG turns into volume, mute and light
 * updates, or into a result that closes the host activity. onCreateView registers the receiver and
 * wires the header buttons, then initComponents binds the remaining views and setSongDetails fills
 * in metadata and starts the progress loop. onDestroy unregisters the receiver. Playback state is
 * read from MusicPlayer, and the host BasicActivity calls onMetaChanged to trigger a refresh.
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

public class PAS_10D22_10D28_NowPlayingFragment extends Fragment implements MusicStateListener {
    /**
     * Used as the log tag and also passed as the second argument of every
     * DarkModeActivity.sendmessage call from this screen.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnBack;
    ImageButton btnHome;
    ImageButton btnPopupMenu;
    ImageButton btnMute;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;
    ImageButton btnPlayPause;
    CircularSeekBar circularSeekBarProgress;

    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    ImageButton btnEq;
    ImageButton btnSuperbass;
    ImageButton btnLight;

    RelativeLayout ptmInfo;

    FiraPopupMenu firaPopupMenu;
    /**
     * Reset to false in onResume; mUpdateProgress only reschedules itself while this is false.
     */
    private boolean fragmentPaused = false;
    private static boolean isPlayPauseAnimating = false;

    /**
     * Set by PlayPauseOnClick so that the next updateSongDetails call skips reloading the album
     * art; that call clears it again.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on each mUpdateProgress run and incremented back only when the run reschedules
     * itself, so it stays at zero while the loop is active.
     */
    private int overflowcounter = 0;

    SeekBar seekBarVolume;

    /**
     * Last volume level seen, either from a device frame or from the user's drag; the drag handler
     * compares against it so a level is sent only when it changes.
     */
    private int volumeNow;

    /**
     * Shared between the volume bar's touch handler and readMSG: while false, incoming volume
     * reports are stored but do not move the bar.
     */
    private boolean flagVolume = true;

    private AudioManager audioManager;


    /**
     * Registered in onCreateView for the "sendingmessage" action and unregistered in onDestroy;
     * each broadcast carries the raw frame in its "databuff" extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    /**
     * Holds the byte at index 5 of the last 0x84/0x05 or 0x84/0x06 frame; readMSG is the only code
     * here that assigns it.
     */
    private int eq_now;

    /**
     * Dispatches on the bytes at index 3 and 4. A frame shorter than five bytes is dropped before
     * any parsing, and a later exception, such as reading index 5 or 6 from a five-byte frame,
     * ends in the catch block below with no change made.
     */
    public void readMSG(byte[] buff) {
        if (buff == null || buff.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(buff));
        byte cmd1 = buff[3];
        byte cmd2 = buff[4];
        Log.e(CT_NOW_PLAYING, "readMSG: "+(cmd1 == (byte) 0x8B)+" : "+(cmd2 == (byte) 0x0B)+" : "+(cmd2 == (byte) 0x05) );
        try {
            // For 0x8B/0x05, byte 5 picks the mute icon (zero shows the normal volume icon,
            // anything else the muted one) and byte 6 becomes the volume level.
            if (cmd1 == (byte) 0x8B && cmd2 == (byte) 0x05) {
                int mode = DarkModeActivity.hexToInt(buff[5]);
                volumeNow = DarkModeActivity.hexToInt(buff[6]);
                // While the user is dragging, the level is kept in volumeNow but the bar is left
                // where the finger put it.
                if(flagVolume) {
                    seekBarVolume.setProgress(volumeNow);
                }
                if (mode == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);

            } else if (cmd1 == (byte) 0x8B && cmd2 == (byte) 0x0B) {
                int mode = DarkModeActivity.hexToInt(buff[6]);

                Log.e(CT_NOW_PLAYING, "readMSG Light: "+ mode );

                Constans.changeBgLight(btnLight, mode);
            }

            // A 0x81/0x02 or 0x81/0x03 frame closes the host activity with RESULT_OK unless the
            // source value from byte 5 is 3. A source of 0x11 returns "turnoffnowplaying"; any
            // other value, for example 2, is returned as the "mode" extra for the caller to switch
            // to.
            if (cmd1 == (byte) 0x81 && cmd2 == (byte) 0x02) {
                int source = DarkModeActivity.hexToInt(buff[5]);
                Intent output = new Intent();
                if (source != 3) {
                    switch (source) {
                        case 0x11:
                            output.putExtra("turnoffnowplaying", true);
                            break;
                        default:
                            output.putExtra("mode", source);
                    }
                    // getActivity() is assumed non-null here; if the fragment is already detached,
                    // the resulting exception is swallowed by the catch below.
                    getActivity().setResult(Activity.RESULT_OK, output);
                    getActivity().finish();
                }
            }
            else if (cmd1 == (byte) 0x81 && cmd2 == (byte) 0x03) {
                int source = DarkModeActivity.hexToInt(buff[5]);
                Intent output = new Intent();
                if (source != 3) {
                    switch (source) {
                        case 0x11:
                            output.putExtra("turnoffnowplaying", true);
                            break;
                        default:
                            output.putExtra("mode", source);
                    }
                    getActivity().setResult(Activity.RESULT_OK, output);
                    getActivity().finish();
                }
            }else if((cmd1 == (byte) 0x84 && cmd2 == (byte) 0x06) || (cmd1 == (byte) 0x84 && cmd2 == (byte) 0x05)){

                    int s = DarkModeActivity.hexToInt(buff[5]);
                    eq_now = s;


            }
        }catch (Exception e){

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        final IntentFilter filters = new IntentFilter("sendingmessage");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The matching
        // unregister is in onDestroy, so each view creation must be paired with a destroy.
        ContextCompat.registerReceiver(
                requireContext(), broadcastReceiver, filters, ContextCompat.RECEIVER_NOT_EXPORTED);
        View v = inflater.inflate(R.layout.fragment_pas_10d22_10d28_nowplaying, container, false);

        btnBack = (ImageButton) v.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity without setting a result, unlike the home and menu
                // actions, which attach extras for the caller.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) v.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent output = new Intent();
                output.putExtra("gohome", true);
                // The "gohome" extra lets the activity that started the host learn that the user
                // wants the home screen rather than just a step back.
                getActivity().setResult(Activity.RESULT_OK, output);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });

        btnPopupMenu = (ImageButton) v.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp into pixels for the popup's maximum width; on a screen with
                // density 3.0 this gives 732 px.
                int maxWidthPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, maxWidthPx);
                // The order of these addMenuItem calls fixes the positions handled in the switch
                // below: 0 change device, 1 karaoke, 2 turn off.
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent output = new Intent();
                        switch (position) {
                            case 0:
                                // ganti device
                                Constans.FROMCHANGEDEVICE = true;
                                output.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, output);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // ganti karaoke
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                // Request code 1 is shared with the equalizer and superbass
                                // launches; this fragment does not handle any result from them.
                                startActivityForResult(karaoke, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                // turn off
                                MusicPlayer.pausePlaySong();
                                Intent outputs = new Intent();
                                outputs.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, outputs);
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


        // Must run while the fragment is attached to a BasicActivity; any other host type makes
        // the cast in setMusicStateListener throw.
        setMusicStateListener();
        initComponents(v);

        // Sends the volstatus and set_bazzlight messages once at startup. Replies that arrive as
        // 0x8B frames are handled by readMSG, which updates the volume bar, mute icon and light
        // button.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        return v;
    }
    /**
     * Binds the views, wires the volume, light, equalizer and superbass controls, sets up the
     * toolbar, and ends by filling in song details. It expects a layout containing every id looked
     * up here, because most listeners are attached without null checks.
     */
    public void initComponents(View view) {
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
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        seekBarVolume  = view.findViewById(R.id.seekbar_volume);

        ptmInfo = view.findViewById(R.id.ptm_info);


         // Tapping the album art reveals the info panel, and tapping the panel hides it again with
         // GONE.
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

        // The bar runs from 0 to 30, so each progress value fits in the char passed to
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                // getAction() is compared without masking, so multi-touch pointer events fall
                // through and are ignored.
                int action = event.getAction();
                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        // Stop incoming volume reports from moving the bar while the user drags it.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Half a second after release, the flag is restored and the final position
                        // is sent once more. Reports that arrive during that gap still do not move
                        // the bar.
                        Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: "+((SeekBar)v).getProgress() );

                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    flagVolume = true;
                                    DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                                }
                            }, 500);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.e(CT_NOW_PLAYING, "onTouchMOVE: "+((SeekBar)v).getProgress() );

                        // Sends a volume command only when the dragged value differs from the last
                        // known one. Moving from 12 to 13 sends once, while small moves that stay
                        // on 13 send nothing.
                        if(volumeNow != ((SeekBar)v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                        }
                        break;
                }

                // Returning false lets the SeekBar process the same touch itself, so its thumb and
                // progress keep tracking the finger.
                return false;
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device's volume buttons and mute only send commands; the bar and mute icon
                // change when the device answers with a 0x8B/0x05 frame.
                DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);

            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);

            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent superbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(superbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sends next_color and a long press sends random_color. Returning true from
                // the long press keeps the click listener from also firing.
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);

                return true;
            }
        } );

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent equalizer  = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizer ,1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Only layouts that include a toolbar get an action bar. The cast assumes the host is an
        // AppCompatActivity.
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

    /**
     * Refreshes metadata first and then attaches the seek, next, previous, play/pause and repeat
     * handlers. Each button is null-checked, so a layout without one still works.
     */
    private void setSongDetails () {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next and previous run 200 ms after the tap, on a Handler bound to the main
                    // thread's looper.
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
     * Chooses one of four icons from the combination of repeat and shuffle mode. Repeat 2 shows
     * repeat-on when shuffle is 0 and the shuffle icon when shuffle is 1 or 2, repeat 1 shows
     * repeat-once, and every other case keeps repeat-off.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable repeat = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode: 1 = current track, 2 = all; shuffle mode: 0 = off, 1 and 2 = on
                if (MusicPlayer.getRepeatMode() == 2) {
                    if(MusicPlayer.getShuffleMode() == 0)
                    {
                        repeat = getResources().getDrawable(R.drawable.ic_repeat_on);
                    }
                    else if(MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2)
                    {
                        repeat = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    repeat = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode()+" + "+MusicPlayer.getShuffleMode() );
                btnRepeat.setImageDrawable(repeat);
                // The listener is replaced on each call; a tap cycles the mode in MusicPlayer and
                // then calls this method again so the icon matches the new mode.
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
     * Reloads album art unless a play/pause tap just set duetoplaypause, updates the play button
     * and text, resets the circle's maximum to the current duration, and restarts the progress
     * loop.
     */
    public void updateSongDetails () {
        if(!duetoplaypause) {
            if (imvAlbumArt != null) {
                // The album art URI is built from MusicPlayer's current album id. The image is
                // cached in memory, and on failure a blank music graphic is shown.
                ImageLoader.getInstance().displayImage(
                        Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(),
                        imvAlbumArt,
                        new DisplayImageOptions.Builder()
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
            // The circle's range is the track duration as reported by MusicPlayer, and the
            // progress loop feeds it MusicPlayer.position values on the same scale.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removes any pending tick before posting a new one, so each metadata change
                // restarts the loop 10 ms later rather than adding a second one.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * The icon shows the action a tap would lead to: pause while playing, play otherwise.
     */
    public void updatePlayPauseFloatingButton () {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: "+MusicPlayer.isPlaying()+" : "+isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Sets duetoplaypause before the toggle so the metadata refresh does not reload album art,
     * then toggles playback 300 ms later on the main thread.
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

    private void setSeekBarListener () {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek the player; the setProgress calls from
                    // mUpdateProgress report fromUser false and are ignored here.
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
     * Each run writes the position to the circle and the elapsed-time label, then reschedules
     * itself only while MusicPlayer reports playing, overflowcounter is negative after the
     * decrement, and fragmentPaused is false. Once playback stops, the loop ends until
     * updateSongDetails or onResume posts it again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(
                            Utility.makeShortTimeString(getActivity(), position / 1000) + " of " +
                            Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            overflowcounter--;

            if (MusicPlayer.isPlaying()) {
                // Waits until half a second past the next whole second of playback. At a position
                // of 12,300 ms this is 1000 − 300 + 500 = 1,200 ms, so the next tick lands at
                // 13,500.
                int remaining = (int) (1000 - (position % 1000) + 500);
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, remaining);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreateView, so no frames reach readMSG after the
        // fragment is gone.
        requireContext().unregisterReceiver(broadcastReceiver);

        // Closes the popup if it was ever opened.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Unlike updateSongDetails, this posts without first removing a pending tick.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }


    /**
     * When notified, it reads the current music-stream volume from AudioManager and moves the
     * volume bar to that value.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // Sets the bar to the raw system volume for STREAM_MUSIC without checking flagVolume;
            // the bar's maximum stays at 30.
            seekBarVolume.setProgress(currentVolume);

        }
    }

}
