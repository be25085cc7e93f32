/*
 * Drives a Bluetooth-mode now-playing screen that shows the current MusicPlayer track and also
 * sends commands to a connected audio device. Button taps send fixed commands through
 * DarkModeActivity.sendmessage. Byte arrays arrive in "sendingmessage" broadcasts, and the
 * receiver passes each one to readMSG. readMSG updates the volume bar, mute, light and surround
 * buttons, or finishes the host activity with a result when a mode frame names a mode other than
 * 3. onMetaChanged redraws the track details and restarts the self-rescheduling mUpdateProgress
 * runnable. Exits from the screen report through Activity.setResult extras such as "gohome",
 * "changedevice" and "turnoff".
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PAS_10DK39_NowPlayingFragment extends Fragment implements MusicStateListener {


    /**
     * Tag shared by the log calls and passed to every sendmessage call from this fragment.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    /**
     * Checked before mUpdateProgress reposts itself; onResume sets it to false so the progress
     * chain can run again.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by PlayPauseOnClick so the next updateSongDetails skips reloading album art for a play
     * or pause that does not change the track; updateSongDetails resets it after that check.
     */
    private boolean duetoplaypause = false;
    /**
     * Goes down by one on each mUpdateProgress run and back up only when that run reposts itself,
     * so it sits at zero while one refresh chain is active.
     */
    private int overflowcounter = 0;
    /**
     * Last volume taken from a device frame or from dragging; ACTION_MOVE compares against it so
     * an unchanged position is not sent again.
     */
    private int volumeNow;
    /**
     * True lets incoming volume frames move seekBarVolume; the touch listener clears it while the
     * user drags and restores it 500 ms after release.
     */
    private boolean flagVolume = true;
    private int eq_now;
    private AudioManager audioManager;
    private static boolean isPlayPauseAnimating = false;
    ImageView imvAlbumArt;

    ImageButton btnBack, btnHome, btnPopupMenu;
    ImageButton btnNext, btnPrevious, btnRepeat, btnPlayPause;
    ImageButton btnVolumeDown, btnVolumeUp;
    ImageButton btnLight, btnEq, btnMute, btnSuperbass;
    ImageButton btnSurround;
    RelativeLayout ptmInfo;

    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    SeekBar seekBarVolume;
    FiraPopupMenu firaPopupMenu;

    /**
     * Handles a device status frame delivered by broadcast. Byte 3 and byte 4 select the message
     * kind, and the bytes from index 5 on carry the values. Bytes 3 and 4 are read before the
     * try, so a frame shorter than 5 bytes throws out of this method; a shorter payload throws
     * inside it, and the catch below swallows the error, so such frames are ignored.
     */
    public void readMSG(byte[] msg){
        Log.e("EQualizer", DarkModeActivity.bytesToHex(msg));

        int paramatero1, parameterto2;
        // Both selector bytes widen to int with sign extension, so they are compared against
        // (byte) casts of 0x8b, 0x81 and 0x84, which are negative ints too; comparing with plain
        // 0x8b would never match.
        paramatero1 = msg[3];
        parameterto2 = msg[4];
        Log.e(CT_NOW_PLAYING, "readMSG: "+ (paramatero1 == (byte) 0x8b) + " : "+(parameterto2 == 0x0b)
                +" : "+(parameterto2 == 0x05));
        try {
            // Volume frame: byte 5 selects the mute icon (0 shows the unmuted one) and byte 6
            // becomes the new volume, converted by DarkModeActivity.hexToInt.
            if (paramatero1 == (byte) 0x8b && parameterto2 == 0x05) {
                int mute = DarkModeActivity.hexToInt(msg[5]);
                volumeNow = DarkModeActivity.hexToInt(msg[6]);
                // Skipped while the user is dragging, so a frame arriving mid-drag cannot jump the
                // thumb back.
                if (flagVolume){
                    seekBarVolume.setProgress(volumeNow);
                }
                if (mute == 0){
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                }else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            }else if (paramatero1 == (byte) 0x8b && parameterto2 == 0x0b){
                // Light frame: only byte 6 is used, and Constans.changeBgLight restyles btnLight
                // from it.
                int brightness = DarkModeActivity.hexToInt(msg[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Light: "+brightness);
                Constans.changeBgLight(btnLight, brightness);
            }else if (paramatero1 == (byte) 0x8b && parameterto2 == 0x0c){
                Log.e("SURR", "readMSG: "+ DarkModeActivity.bytesToHex(msg));
                int surround = DarkModeActivity.hexToInt(msg[5]);
                Log.e(CT_NOW_PLAYING, "surround: "+surround);
                // Values other than 0 and 1 leave the surround icon as it was.
                if (surround == 0){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if (surround == 1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
            // A separate if chain, but no frame can match both chains because byte 3 differs (0x8b
            // against 0x81 or 0x84).
            if (paramatero1 == (byte) 0x81 && parameterto2 == 0x02) {
                int modes = DarkModeActivity.hexToInt(msg[5]);
                Intent intent = new Intent();
                // Any mode other than 3 closes this screen
                if (modes != 3) {
                    // Mode 17 returns "turnoffnowplaying" instead of a mode number; for example a
                    // frame with byte 5 equal to 17 finishes the activity with only that extra,
                    // and a value of 5 returns mode=5.
                    if (modes == 17) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", modes);
                    }
                    // If the fragment is no longer attached, getActivity() returns null and the
                    // resulting exception ends up in the empty catch below.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (paramatero1 == (byte) 0x81 && parameterto2 == 0x03) {
                int modes = DarkModeActivity.hexToInt(msg[5]);
                Intent intent = new Intent();
                if (modes != 3) {
                    if (modes == 17) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", modes);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            } else if (paramatero1 == (byte) 0x84 && parameterto2 == 0x06 || paramatero1 == (byte) 0x84 && parameterto2 == 0x05){
                eq_now = DarkModeActivity.hexToInt(msg[5]);
            }
        }catch (Exception e){
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            // The byte array is taken from the "databuff" extra; the "title" extra is only logged.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Routes the hardware volume keys to the music stream while this screen's activity is in
        // front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach readMSG;
        // onDestroy removes it.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View rootView = inflater.inflate(R.layout.fragment_pas_10df38_nowplaying, container, false);

        btnSurround = rootView.findViewById(R.id.surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the fixed surround command; the icon changes only when a surround frame
                // comes back through readMSG.
                DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.surround, CT_NOW_PLAYING);
                Log.e("minta surround", dravoria.polytron.com.polytronaudioconnect.utils.Constants.surround.toString());
            }
        });

        btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                // Must follow finish() so the slide-out animation applies to this closing
                // activity.
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller receives RESULT_OK with "gohome" set and decides where to go.
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Point p = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                // Converts the 244 dp popup width to pixels for the current screen density, e.g.
                // 488 px at density 2.0.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244,
                        getResources().getDisplayMetrics());

                // A new popup is built on every tap; the field keeps the latest one so onDestroy
                // can dismiss it.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu,  width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order of the addMenuItem calls above: 0 change
                        // device, 1 karaoke, 2 wireless mic, 3 turn off.
                        switch (position){
                            case 0:
                                // Sets the shared Constans flag before finishing, in addition to
                                // the "changedevice" result extra.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                intent = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 3:
                                // Toggles local playback through pausePlaySong before returning
                                // the "turnoff" result.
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

        // Casts the host to BasicActivity, so this fragment can only be hosted by that activity
        // type or a subclass; the cast throws otherwise.
        setMusicStateListener();

        // Binds the views that readMSG writes to before the status requests below are sent.
        initComponents(rootView);

        // Requests the current volume and light state so the controls can be filled from the
        // replies that readMSG handles.
        DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.set_bazzlight, CT_NOW_PLAYING);

        return rootView;
    }

    /**
     * Binds every control, wires the device-command buttons, sets up the toolbar, then fills the
     * track section through setSongDetails.
     */
    public void initComponents(View v) {
        imvAlbumArt = (ImageView) v.findViewById(R.id.album_art);
        btnNext = (ImageButton) v.findViewById(R.id.next);
        btnPrevious = (ImageButton) v.findViewById(R.id.previous);
        btnRepeat = (ImageButton) v.findViewById(R.id.repeat);
        btnMute = v.findViewById(R.id.mute);
        txtSongTitle = (TextView) v.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) v.findViewById(R.id.song_album);
        txtSongArtist = (TextView) v.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) v.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) v.findViewById(R.id.play_pause);

        circularSeekBarProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);

        btnVolumeDown = v.findViewById(R.id.volume_down);
        btnVolumeUp = v.findViewById(R.id.volume_up);
        btnLight = v.findViewById(R.id.light);
        btnEq = v.findViewById(R.id.equalizer);
        btnSuperbass = v.findViewById(R.id.btn_superbass);
        seekBarVolume = v.findViewById(R.id.seekbar_volume);

        ptmInfo = v.findViewById(R.id.ptm_info);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art shows the info panel; tapping the panel hides it again
                // with GONE.
                if (ptmInfo.getVisibility() != View.VISIBLE){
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

        // Sets the volume scale to 0–30, the range that volume frames and setVolume values are
        // expected to use.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(CT_NOW_PLAYING, "onTouchMOVE: "+((SeekBar)view).getProgress());
                        // Sends a volume only when the position changed, so moving within one step
                        // sends nothing.
                        if (volumeNow != ((SeekBar)view).getProgress()){
                            volumeNow = ((SeekBar)view).getProgress();
                            // The progress (0–30) is cast to char for DarkModeActivity.setVolume,
                            // which builds the command bytes.
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: "+((SeekBar)view).getProgress());
                        // Waits 500 ms before letting device frames move the bar again and sends
                        // the final position once more.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)view).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the touch to the SeekBar, so it still moves its thumb and
                // updates its progress.
                return false;
            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.voldown, CT_NOW_PLAYING);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.volup, CT_NOW_PLAYING);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.mute, CT_NOW_PLAYING);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                // Opens with the slide-in animation, unlike the equalizer, which uses the
                // slide-out one.
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.next_color, CT_NOW_PLAYING);
            }
        });
        // Long press sends the random-color command instead of next_color; returning true stops
        // the normal click from also firing.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(dravoria.polytron.com.polytronaudioconnect.utils.Constants.random_color, CT_NOW_PLAYING);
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

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // Only when the layout has a toolbar is it installed as the support action bar, with an up
        // arrow and a fixed title.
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
     * Loads the track details, attaches the seek listener, then sets the transport buttons, with
     * each view null-checked.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Handler handler = new Handler();
                    // Next, previous and play/pause all run their MusicPlayer call after a short
                    // delay (200 ms here, 300 ms for play/pause) rather than straight away.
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
                public void onClick(final View view) {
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
     * Chooses the repeat icon from two MusicPlayer modes: repeat 2 with shuffle 0 shows repeat-on;
     * repeat 2 with shuffle 1 or 2 shows shuffle-on; repeat 1 shows repeat-once; anything else
     * keeps repeat-off.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        //shuflemode
                        drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_once);

                }
                Log.e("RM", MusicPlayer.getRepeatMode()+" + "+ MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(drawable);
                // The listener is replaced on every call; each tap cycles the repeat mode and then
                // redraws the icon by calling this method again.
                btnRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * Refreshes art, play state, texts and the progress dial from MusicPlayer; runs on every
     * onMetaChanged and once during setup.
     */
    public void updateSongDetails() {
        //set album artwork
        if (!duetoplaypause && imvAlbumArt != null) {
            // Loads art from the album-art URI with in-memory caching and shows grfx_blank_music
            // if loading fails.
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(),
                    imvAlbumArt, new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.grfx_blank_music).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });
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
        if(txtSongArtist != null) {
            txtSongArtist.setText(MusicPlayer.getArtistName());
        }

        if (circularSeekBarProgress != null) {
            // The dial maximum is the track duration, so dial progress and MusicPlayer.position()
            // use the same units.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removes any pending refresh before posting a new one 10 ms later, so a track
                // change restarts the chain instead of adding a second one.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }

    /**
     * Used to update the play and pause button based on whether or not the
     * music is currently playing.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: "+MusicPlayer.isPlaying()+" : "+isPlayPauseAnimating);
        // Picks the icon from MusicPlayer.isPlaying(), the state at the moment of the call.
        if (MusicPlayer.isPlaying())
        {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; progress set by mUpdateProgress reports
                    // fromUser false and is ignored.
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
     * Used to update the current position of the track.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {

            // Moves the dial and writes "elapsed of total" text, passing whole seconds to
            // Utility.makeShortTimeString.
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }

            }
            overflowcounter--;
            // Reposts only while music plays, so a paused track stops the chain until
            // updateSongDetails or onResume starts it again.
            if (MusicPlayer.isPlaying()) {
                // Aims the next run about 500 ms past the next whole second; e.g. at position
                // 12345 ms it waits 1500 - 345 = 1155 ms, landing near 13500 ms.
                int nextRefresh = (int) (1500 - position % 1000);
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, nextRefresh);
                }
            }

        }
    };


    /**
     * ContentObserver that copies the system music-stream volume into seekBarVolume whenever its
     * observed content changes; the Handler given to the constructor is passed to the superclass.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false asks not to be notified of changes this observer's own code makes.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(streamVolume);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, so readMSG receives no frames after
        // destruction.
        requireContext().unregisterReceiver(broadcastReceiver);
        // firaPopupMenu stays null until the menu button is first tapped.
        if (firaPopupMenu != null){
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts progress updates 10 ms after the fragment returns to the foreground.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    public void setMusicStateListener() {
        ((BasicActivity)getActivity()).setMusicStateListenerListener(this);
    }

    @Override
    public void restartLoader() {

    }


    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Marks the coming metadata refresh as caused by play/pause so album art is not
            // reloaded, then toggles playback after 300 ms.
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
}
