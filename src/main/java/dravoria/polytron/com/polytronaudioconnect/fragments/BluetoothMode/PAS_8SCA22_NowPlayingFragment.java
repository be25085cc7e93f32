/*
 * Runs the Bluetooth-mode now-playing screen: it shows track title, album, artist, album art and a
 * circular progress ring taken from MusicPlayer, and drives playback, volume, mute, equalizer,
 * superbass and light controls. Commands go out through DarkModeActivity.sendmessage. Byte frames
 * come back as "sendingmessage" broadcasts and are parsed in readMSG to update the volume UI or to
 * close the screen. Volume has two paths: when DarkModeActivity.isSPP is set, values go to the
 * device as commands; otherwise the phone's music stream is changed through AudioManager, and a
 * settings observer keeps the seekbar in step. Leaving the screen finishes the host activity with
 * result extras that tell the caller what to do next.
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

public class PAS_8SCA22_NowPlayingFragment extends Fragment implements
        MusicStateListener {

    /**
     * Log tag, also passed as the sender name on every sendmessage call.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    FiraPopupMenu firaPopupMenu;
    ImageButton btnPopupMenu,btnLight;
    private static boolean isPlayPauseAnimating = false;
    /**
     * When true, mUpdateProgress stops rescheduling itself; onResume sets it back to false.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so the next updateSongDetails skips reloading album art;
     * updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on each mUpdateProgress run and incremented back only when that run reschedules,
     * so a run that ends its chain leaves the value one lower.
     */
    private int overflowcounter = 0;
    ImageButton btnNext, btnPlayPause, btnPrevious,
            btnRepeat,btnMute,btnEq;
    ImageButton btnVolumeDown, btnVolumeUp,btnSuperbass;
    SeekBar seekBarVolume;
    ImageView imvAlbumArt;
    RelativeLayout ptmInfo;
    ImageButton btnBack,btnHome;
    private AudioManager audioManager;
    /**
     * Last volume sent while dragging in SPP mode or reported in a 0x8B/0x05 frame; used to avoid
     * resending an unchanged value during a drag.
     */
    private int volumeNow;
    /**
     * False while the user holds the volume seekbar, so device volume reports do not move the
     * thumb under the finger; set back to true 500 ms after release.
     */
    private boolean flagVolume = true;
    private SettingContentObserver mSettingsContentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The receiver is registered here and unregistered in onDestroy, so both calls must stay
        // paired across these lifecycle methods.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33 a runtime receiver can be given an export flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        View view = inflater.inflate(R.layout.fragment_pas_8sca22_nowplaying, container, false);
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
                Intent intent = new Intent();
                // The caller reads "gohome" from the result to decide where to navigate.
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup width is 244 dp converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        Intent intent = new Intent();
                        // The index follows the order of addMenuItem above: 0 is change device, 1
                        // is turn off.
                        switch (i) {
                            case 0:
                                // This static flag is set before finishing, so it is already set
                                // when the caller handles the result.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                // Playback is paused before the turn-off result is returned.
                                MusicPlayer.pausePlaySong();
                                Intent intent1 = new Intent();
                                intent1.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent1);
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
        // Casts the host to BasicActivity, so the fragment only works inside that activity; it
        // must run before initComponents so metadata callbacks reach onMetaChanged.
        setMusicStateListener();
        initComponents(view);
        // Sends the volstatus and set_bazzlight commands as soon as the views exist; any answering
        // frames reach readMSG through the receiver.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // Only outside SPP mode is the phone's own volume tracked; the observer watches all of
        // Settings.System, including descendants, and is removed in onDestroyView.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        // Each tap shows the info panel and posts its own 5-second hide. An earlier tap's timer is
        // not cancelled, so with taps at t=0 s and t=4 s the panel hides at t=5 s, not t=9 s.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                Runnable handlerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(handlerRunnable, 5000);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        // The scale is 0..30 in SPP mode, matching the value sent through setVolume; otherwise it
        // uses the device's music stream maximum.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // An OnTouchListener runs before the SeekBar's own touch handling, so during MOVE the
        // progress read here is the value from the previous event. Returning false lets the
        // SeekBar still move the thumb.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The delayed runnable reads the progress after the SeekBar has handled
                        // the final touch, applies it, and then re-enables device volume updates.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(
                                            AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                                }
                                // Runs in both modes, so outside SPP the device receives the value
                                // too; the cast relies on the progress staying within the seekbar
                                // maximum.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode a command is sent only when the value changes, so dragging
                        // within one step sends nothing.
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;
                }
                return false;
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In SPP mode only a step command is sent; the seekbar moves when the device's
                // volume frame reaches readMSG. Otherwise the stream is stepped and the seekbar is
                // re-read from the actual volume.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute icon is not changed here; it is changed only when a 0x8B/0x05 frame
                // reports the mute byte.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click handler above does not also
                // send next_color.
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; the action bar is set up only when one exists.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Loads the current track into the views, then wires seeking, next/previous and the repeat
     * button; called once from initComponents.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping to the next track is delayed 200 ms on the main thread's Handler;
                    // rapid taps queue one call each.
                    final Handler handler = new Handler();
                    Runnable handlerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    };
                    handler.postDelayed(handlerRunnable, 200);
                }
            });
        }

        if (btnPrevious != null) {
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Handler handler = new Handler();
                    Runnable handlerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Previous is delayed the same 200 ms, with the activity and false
                            // passed through to MusicPlayer.
                            MusicPlayer.previous(getActivity(), false);
                        }
                    };
                    handler.postDelayed(handlerRunnable, 200);
                }
            });
        }

        updateRepeatState();
    }

    /**
     * Picks the repeat icon from both modes. Repeat 2 with shuffle 0 shows repeat-on, repeat 2
     * with shuffle 1 or 2 shows shuffle-on, repeat 1 shows repeat-once, and anything else keeps
     * repeat-off; for example repeat 2 and shuffle 1 gives the shuffle icon.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        repeatIcon = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(repeatIcon);
                // Each tap cycles the mode and calls this method again, which redraws the icon and
                // replaces this listener with an identical one.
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
     * Called on setup and from onMetaChanged; refreshes art, the play/pause icon, text fields and
     * the progress range, then restarts the progress ticker.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Art comes from the album id; on a failed load ImageLoader shows the blank cover,
                // and loaded images are kept in its memory cache.
                String uri = Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString();
                ImageLoader.getInstance().displayImage(uri, imvAlbumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_blankcover)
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
        // Cleared after every call, so only the first update after a play/pause tap skips the art.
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
            // The ring's maximum is the track duration in the same units as MusicPlayer.position,
            // so progress maps directly onto it.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Pending ticks are removed before posting, so a metadata change does not start a
                // second ticker alongside the first.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * The icon reflects MusicPlayer.isPlaying at call time: a pause icon while playing, a play
     * icon otherwise.
     */
    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_play_dark));
        }
    }

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar,
                                              int progress, boolean fromUser) {
                    // Only user drags seek; the programmatic setProgress calls from
                    // mUpdateProgress report fromUser false and do not seek.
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
     * Sets duetoplaypause before the toggle so the metadata refresh it triggers keeps the current
     * album art; the toggle itself is delayed 300 ms.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Handler handler;
            Runnable handlerRunnable;
            duetoplaypause = true;
            handler = new Handler();
            handlerRunnable = new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            };
            handler.postDelayed(handlerRunnable, 300);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer exists only outside SPP mode, hence the null check; nulling it makes a
        // second call do nothing.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Restarts progress ticks after returning to the screen. Unlike updateSongDetails, it
        // posts without removing earlier ticks first.
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Only the "databuff" byte array is parsed; the "title" extra is just logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Frames need at least 5 bytes: index 3 is the source and index 4 the command. Reads beyond
     * that, and calls made after the fragment has lost its activity, throw inside the try and are
     * ignored by the empty catch.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 5) {
            return;
        }
        // Java bytes are signed, so 0x8B becomes -117 here. Comparing with (byte) 0x8B, which is
        // also -117, matches it; a plain 0x8B (139) never would.
        int SOURCE = msg[3];
        int CMDCODE = msg[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (SOURCE == (byte) 0x8B) + " : " + (CMDCODE == 0x0B) + " : " + (CMDCODE == 0x05));
        try {
            // Volume report: msg[5] is the mute flag (0 means not muted) and msg[6] the volume;
            // the seekbar only follows it while the user is not dragging.
            if (SOURCE == (byte) 0x8B && CMDCODE == 0x05) {
                int mute = DarkModeActivity.hexToInt(msg[5]);
                int volume;
                volume = DarkModeActivity.hexToInt(msg[6]);
                volumeNow = volume;
                if (flagVolume)
                    seekBarVolume.setProgress(volume);
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            }
            // Mode frame: status 0x03 is ignored, 0x11 closes with turnoffnowplaying, and every
            // other status closes with "mode" set to that status (0x01 takes the same path as the
            // default).
            if (SOURCE == (byte) 0x81 && CMDCODE == 0x02) {
                int status = DarkModeActivity.hexToInt(msg[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + status);
                Intent intent = new Intent();
                switch (status) {
                    case 0x01:
                        intent.putExtra("mode", status);
                        break;
                    case 0x03:
                        return;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", status);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            // Same mapping as the 0x02 frame: 0x03 does nothing, 0x11 returns turnoffnowplaying,
            // and any other status returns it as "mode".
            if (SOURCE == (byte) 0x81 && CMDCODE == 0x03) {
                int status = DarkModeActivity.hexToInt(msg[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + status);
                Intent intent = new Intent();
                switch (status) {
                    case 0x03:
                        break;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        intent.putExtra("mode", status);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }
            }
        } catch (Exception e) {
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
        ((BasicActivity) getActivity()) .setMusicStateListenerListener(this);
    }

    /**
     * Updates the ring and the "elapsed of total" label, then reschedules itself while playing. It
     * stops when playback stops or fragmentPaused is true, until updateSongDetails or onResume
     * posts it again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null) {
                        if (getActivity() != null)
                            txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims the next tick half a second into the next second: at position 12,300 ms, ms
                // = 1500 - 300 = 1200, so the next tick lands at 13,500 ms.
                int ms = (int) (1500 - (position % 1000));
                // Reschedules only when the decremented counter is negative and the fragment is
                // not paused.
                if (!(overflowcounter < 0) || fragmentPaused) {
                } else {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, ms);
                }
            }
        }
    };

    /**
     * Outside SPP mode, re-reads the music stream volume on every system settings change so the
     * seekbar follows the hardware keys and other apps.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false excludes changes flagged as self changes.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }
}
