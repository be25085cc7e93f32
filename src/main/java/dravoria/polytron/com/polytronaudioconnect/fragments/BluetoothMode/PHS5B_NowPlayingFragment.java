/*
 * Runs a now-playing screen: it shows track details and progress from MusicPlayer, sends control
 * frames to the speaker through sendmessage, and copies the speaker's replies onto the buttons.
 * Replies arrive as broadcasts with the action "sendingmessage". readMSG parses their "databuff"
 * bytes to update the volume, mute, bazzoke, surround and desktop icons, or to close the activity
 * with a result. Playback changes come in through the MusicStateListener callbacks, which re-run
 * updateSongDetails and restart the self-rescheduling mUpdateProgress runnable. Volume takes one
 * of two paths chosen by isSPP: speaker frames when it is set, or the system music stream plus a
 * settings observer when it is not. The seek bar touch handler and readMSG share volumeNow and
 * flagVolume.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.isSPP;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.BasicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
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

public class PHS5B_NowPlayingFragment extends Fragment implements MusicStateListener {

    //WIDGETS
    ImageButton btnBack, btnMute, btnEq, btnHome, btnDesktopMode, btnBazzoke, btnSurround;
    LinearLayout layoutSurround;
    RelativeLayout ptmInfo;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist;
    TextView txtElapsedTime;

    SeekBar seekBarVolume;
    CircularSeekBar circularSeekBarProgress;

    ImageView imvAlbumArt;
    ImageButton btnRepeat;
    ImageButton btnNext, btnPrevious, btnPlayPause;
    ImageButton btnVolumeDown, btnVolumeUp;

    FiraPopupMenu firaPopupMenu;
    ImageButton btnPopupMenu;


    private boolean fragmentPaused = false;
    private boolean duetoplaypause = false;
    /**
     * Only read by the log line in updatePlayPauseButton.
     */
    private static boolean isPlayPauseAnimating;
    /**
     * Used both as the log tag and as the second argument to every sendmessage call made for
     * volume.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    /**
     * Last volume level this screen knows of. The SPP drag handler and readMSG volume frames both
     * write it, and the drag handler compares against it so that a frame goes out only when the
     * thumb lands on a new level.
     */
    private int volumeNow;
    /**
     * While false, volume reports in readMSG leave the seek bar alone, so an incoming frame cannot
     * move the thumb under the user's finger. It drops on touch down and comes back 500 ms after
     * touch up.
     */
    private boolean flagVolume = true;
    /**
     * Set by readMSG on device byte 0x84 with command 0x2B: the micprior string plus " On" for
     * payload 0, or " Off" for payload 1.
     */
    String MicPrior;
    private AudioManager audioManager;
    private SettingContentObserver mSettingsContentObserver;

    /**
     * The "title" extra is only logged. The "databuff" byte array goes to readMSG, which returns
     * at once on null or on fewer than five bytes.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Lowered at the start of every mUpdateProgress run and raised again only when that run
     * reposts itself. Starting from 0, a ticking chain drops it to -1 and brings it back to 0 on
     * each pass.
     */
    private int overflowcounter = 0;

    /**
     * Moves the circular progress bar and the "x of y" elapsed label to the current position, then
     * schedules itself again while playback continues.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    // Position and duration are in milliseconds, so dividing by 1000 gives the
                    // whole seconds that makeShortTimeString formats.
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Example: at position 12,300 ms the delay is 1500 - 300 = 1,200 ms, so the next
                // tick lands at 13,500 ms, half a second past the next whole second, and the shown
                // seconds step on time. When playback is stopped no repost happens, and the chain
                // waits for updateSongDetails or onResume to post it again.
                int delay = (int) (1500L - position % 1000);
                if (overflowcounter < 0) {
                    // onResume clears this flag. While it is set, the chain ends here instead of
                    // reposting.
                    if (!fragmentPaused) {
                        overflowcounter++;
                        circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                    }
                }
            }
        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Makes the hardware volume keys adjust the music stream while this screen is showing.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The action must match the one used by whoever broadcasts the speaker frames. The
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Both branches register with RECEIVER_NOT_EXPORTED, so only broadcasts sent from inside
        // the app reach readMSG.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        View view = inflater.inflate(R.layout.fragment_phs_5b_nowplaying, container, false);
        btnBack = view.findViewById(R.id.btn_back);
        // Back closes the host activity without setting a result and plays the slide-to-right exit
        // animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = view.findViewById(R.id.btn_home);
        // Home returns RESULT_OK with "gohome" set to true, so the caller can tell this close
        // apart from a plain back.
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
        // A new popup menu is built on every click, and its item order fixes the positions handled
        // below.
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        displayMetrics
                );

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent;
                        // Positions follow the order of the addMenuItem calls: 0 is change device
                        // and 1 is turn off.
                        switch (position) {
                            case 0:
                                // The static flag is set before the activity finishes, so it can
                                // still be read after this screen is gone.
                                Constans.FROMCHANGEDEVICE = true;
                                intent = new Intent();
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                // Playback is toggled through pausePlaySong before the result is
                                // returned and the activity closes.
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

        // Registers this fragment with the host, so onMetaChanged reaches updateSongDetails. The
        // cast requires the host to be a BasicActivity.
        setMusicStateListener();
        initComponents(view);
        // The status request goes out after initComponents, so the seek bar and mute button
        // already exist when readMSG handles the reply. Sent earlier, the reply would hit null
        // widgets inside readMSG's catch and be dropped.
        sendmessage(Constants.volstatus,CT_NOW_PLAYING);

        // Without SPP the volume is the system music stream. Observing Settings.System and its
        // descendants keeps the seek bar in step with volume changes made elsewhere. The observer
        // is removed in onDestroyView.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        return view;
    }


    /**
     * Binds every widget, wires the listeners and ends with setSongDetails. It relies on
     * audioManager having been set in onCreateView before it is called.
     */
    public void initComponents(View v) {

        //INITIALIZING WIDGETS
        imvAlbumArt = v.findViewById(R.id.album_art);
        btnRepeat = v.findViewById(R.id.repeat);
        btnMute = v.findViewById(R.id.mute);
        txtSongTitle = v.findViewById(R.id.song_title);
        txtSongAlbum = v.findViewById(R.id.song_album);
        txtSongArtist = v.findViewById(R.id.song_artist);
        txtElapsedTime = v.findViewById(R.id.song_elapsed_time);
        btnPlayPause = v.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = v.findViewById(R.id.circular_seekbar);
        btnVolumeDown = v.findViewById(R.id.volume_down);
        btnVolumeUp = v.findViewById(R.id.volume_up);
        seekBarVolume = v.findViewById(R.id.seekbar_volume);
        ptmInfo = v.findViewById(R.id.ptm_info);
        btnNext = v.findViewById(R.id.next);
        btnPrevious = v.findViewById(R.id.previous);
        btnEq = v.findViewById(R.id.equalizer);
        btnSurround = v.findViewById(R.id.surround);
        btnBazzoke = v.findViewById(R.id.bazzoke);
        btnDesktopMode = v.findViewById(R.id.deskmode);

        // Only sends the frame. The desktop icon changes when readMSG receives the 0x84/0x44
        // reply.
        btnDesktopMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ContentValues", "onClick: KIRIM PAKET");
                sendmessage(Constants.slave_set_deskmode, "ContentValues");
            }
        });

        // As with desktop mode, the bazzoke icon follows the 0x8B/0x0B or 0x8B/0x0C reply, not
        // this click.
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendmessage(Constants.bazzoke, "ContentValues");
            }
        });
        layoutSurround = v.findViewById(R.id.layout_surround);
        // The surround row is shown for these four device names, ignoring case. PAS8E12 shows it
        // only when Constans.MCU equals "BP", and that match is case-sensitive. Every other name
        // hides it.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22" )|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22" )) {
            layoutSurround.setVisibility(View.VISIBLE);
        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")){
           if (Constans.MCU.equals("BP")) {
               layoutSurround.setVisibility(View.VISIBLE);
           }else{
               layoutSurround.setVisibility(View.GONE);
           }
        }
        else {
            layoutSurround.setVisibility(View.GONE);
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendmessage(Constants.surround, "ContentValues");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        // A tap shows the info panel and schedules it to hide 5 s later. Each tap posts another
        // hide, so the first pending hide closes the panel 5 s after the first tap.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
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

        // Tapping the panel hides it at once, without waiting for the timer.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // With SPP the scale is 0 to 30. Otherwise it uses the device's music stream maximum, so
        // seek bar progress equals the level that path sets.
        seekBarVolume.setMax(isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        flagVolume = false;
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        if (isSPP) {
                            // A frame is sent only when the level actually changes. Dragging
                            // within level 12 sends nothing, and crossing to 13 sends one frame.
                            if (volumeNow != ((SeekBar) view).getProgress()) {
                                volumeNow = ((SeekBar) view).getProgress();
                                // The level, at most 30 here, is passed to setVolume as a char.
                                char volume = (char) volumeNow;
                                sendmessage(setVolume(volume), CT_NOW_PLAYING);
                            }
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) view).getProgress(), 0);
                        }

                        break;
                    case (MotionEvent.ACTION_UP):
                        // 500 ms after release the flag comes back and the final level is applied
                        // again. The setVolume frame below is sent in both SPP and non-SPP mode.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) view).getProgress(), 0);
                                }
                                char volume = (char) ((SeekBar) view).getProgress();
                                sendmessage(setVolume(volume), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        break;
                    default:
                        break;
                }
                // Returning false lets the SeekBar handle the touch itself, so the thumb still
                // moves.
                return false;
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Opens the equalizer with request code 1 and a slide-in animation.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With SPP the step is a voldown frame, and the seek bar moves when the speaker
                // reports back. Otherwise the stream is lowered and its new level read back into
                // the seek bar.
                if (isSPP) {
                    sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }


            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of volume down: a volup frame with SPP, otherwise raise the stream and
                // read the new level back.
                if (isSPP) {
                    sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }

            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute icon is not changed here; readMSG sets it from the mute byte of the
                // 0x8B/0x05 reply.
                sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The layout may lack a toolbar. When one is present, setSupportActionBar makes
        // getSupportActionBar return its action bar.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            final androidx.appcompat.app.ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        setSongDetails();
    }


    private void setSongDetails() {
        // Fills the texts and art first, then wires seeking, next/previous and the repeat button.
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous run 200 ms after the click instead of immediately.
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

        updateRepeatState();
    }

    public void updateRepeatState() {
        // getActivity is checked because getResources needs an attached fragment.
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // Repeat mode 2 shows repeat-on with shuffle 0, or shuffle-on with shuffle 1 or 2.
                // Repeat mode 1 shows repeat-once. Any other combination keeps the repeat-off
                // icon.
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
                // The click listener is set again on every call. Each click cycles the mode and
                // redraws through this same method.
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

    //PLAY PAUSE CLICK, KEEPS THE CURRENT COVER ART
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tells the next updateSongDetails to skip reloading the art. The toggle itself runs
            // 300 ms later.
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }




    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Loads the art from the album-id URI with in-memory caching and shows the blank
                // cover on failure. Both listener callbacks do nothing.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.ic_blankcover)
                                .build()
                        , new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(java.lang.String imageUri, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            }
                        });
            }
        }
        // Cleared on every call, so only the first update after a play/pause click skips the art.
        duetoplaypause = false;
        if (btnPlayPause != null) {
            updatePlayPauseButton();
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
            // The maximum is the duration in milliseconds, matching the millisecond positions
            // mUpdateProgress writes.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Pending ticks are removed before posting, so this path leaves exactly one
                // progress chain running.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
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

    public void updatePlayPauseButton() {

        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);

        // Shows pause while playing and play otherwise, read fresh from MusicPlayer on each call.
        if ((MusicPlayer.isPlaying())) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }


    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    //PROGRESS DURATION SONG
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Seeking only on user input keeps the setProgress calls from mUpdateProgress
                    // from feeding back into MusicPlayer.seek.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView and dismisses a popup left open.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu!=null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer exists only in non-SPP mode. Setting it to null makes a second call skip
        // the removal.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts the progress chain 10 ms after resuming. Unlike updateSongDetails, it does
            // not remove pending ticks first.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }


    //VOLUME
    public class SettingContentObserver extends ContentObserver {
        /**
         * The observer keeps its own AudioManager, taken from the context it was built with.
         */
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes made through this observer's own content resolver do
            // not trigger onChange.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any Settings.System change triggers a read of the music stream level, whichever
            // setting changed. In non-SPP mode this matches the seek bar's scale.
            int currentValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentValue);
        }
    }

    /**
     * Byte 3 of the frame selects the device, byte 4 the command, and the payload starts at byte
     * 5. The guard only ensures five bytes, so a branch reading value[5] or value[6] on a shorter
     * frame throws and the empty catch ends handling. The first if-chain and each later if are
     * checked independently.
     */
    public void readMSG(byte[] value) {

        if (value == null || value.length < 5) {
            return;
        }
        byte device = value[3];
        byte command = value[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (device == (byte) 0x8B) + " : " + (command == (byte) 0x0B) + " : " + (command == (byte) 0x05));
        try {
            if (device == (byte) 0x8B && command == (byte) 0x05) {
                // Payload byte 0 is the mute state and byte 1 the volume. volumeNow is updated
                // even while a drag is in progress.
                int mute = hexToInt(value[5]);
                int volume = hexToInt(value[6]);
                volumeNow = volume;
                if (flagVolume) {
                    seekBarVolume.setProgress(volume);
                }
                // Mute 0 shows the normal speaker icon; any other value shows the muted one.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (device == (byte) 0x8B && command == (byte) 0x0B) {
                Log.e("SURR", "readMSG: " + bytesToHex(value));
                // Commands 0x0B and 0x0C are handled alike: byte 5 sets bazzoke off for 0 and on
                // otherwise. For byte 6, surround 0 or 1 picks the icon, and other values leave it
                // as it is.
                int bazzoke = hexToInt(value[5]);
                int surround = hexToInt(value[6]);

                Log.e("ContentValues", "surround: " + surround);
                if (bazzoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }

                Log.e("ContentValues", "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);

                }

            }else if (device == (byte) 0x8B && command == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + bytesToHex(value));
                // Same decoding as the 0x0B branch above.
                int bazzoke = hexToInt(value[5]);
                int surround = hexToInt(value[6]);

                Log.e("ContentValues", "surround: " + surround);
                if (bazzoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }

                Log.e("ContentValues", "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);

                }

            }else if (device == (byte) 0x84 && command == (byte) 0x2B) {
                // Values other than 0 and 1 leave MicPrior unchanged.
                int priorMic = hexToInt(value[5]);
                if (priorMic==0) {
                    MicPrior = getString(R.string.micprior) + " On";
                }else if (priorMic==1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }

            }
            // Commands 0x02 and 0x03 from device 0x81 are handled alike: status 0x11 returns
            // "turnoffnowplaying". Any other status except 0x03 returns it as "mode"; status 0x05
            // gives "mode" = 5. Either way the activity then closes.
            if (device == (byte) 0x81 && command == (byte) 0x02) {
                int status = hexToInt(value[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + status);
                Intent intent = new Intent();
                switch (status){
                    case 0x03 :
                        // status 0x03 keeps this screen open
                        return;
                    case 0x11 :
                        intent.putExtra("turnoffnowplaying", true);

                        break;
                    default:
                        intent.putExtra("mode", status);
                        break;
                }
                // The result must be set before finish for the caller to receive these extras.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            } else if (device == (byte) 0x81 && command == (byte) 0x03) {
                // Same status handling as the 0x02 branch.
                int status = hexToInt(value[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + status);
                Intent intent = new Intent();
                switch (status){
                    case 0x03 :
                        // status 0x03 keeps this screen open
                        return;
                    case 0x11 :
                        intent.putExtra("turnoffnowplaying", true);

                        break;
                    default:
                        intent.putExtra("mode", status);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            if (device == (byte) 0x84 && command == (byte) 0x44) {

                // The raw signed byte is used here without hexToInt. Only 1 and 0 change the icon.
                int deskMode = value[5];

                // %02X logs the value as two uppercase hex digits, so 1 appears as 01.
                Log.e("ContentValues", "DESKTOP MODE = " + String.format("%02X", deskMode));
                if (deskMode == 1) {
                    Log.e("ContentValues", "DESKTOP MODE = ON");
                    btnDesktopMode.setImageResource(R.drawable.ic_desktop_on);
                } else if (deskMode == 0) {
                    Log.e("ContentValues", "DESKTOP MODE = OFF");
                    btnDesktopMode.setImageResource(R.drawable.ic_desktop_off);
                }
            }


        } catch (
                Exception e) {

        }
    }

}
