/*
 * Runs the now-playing screen for a connected speaker. It shows the current track from MusicPlayer
 * and lets the user play, pause, skip, seek and change repeat mode, while volume, mute, light,
 * surround and menu commands go out through DarkModeActivity.sendmessage. Device messages arrive
 * as byte arrays in a local "sendingmessage" broadcast, and readMSG parses them to update the
 * volume bar and icons or to finish the activity with a result. DarkModeActivity.isSPP picks one
 * of two volume paths: device levels sent as messages, or the phone's music stream through
 * AudioManager with a settings observer. Track changes arrive through onMetaChanged, and a
 * self-rescheduling runnable moves the circular progress bar and elapsed time while playback runs.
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
import android.widget.LinearLayout;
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
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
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

public class PAS_8FN29_NowPlayingFragment extends Fragment implements MusicStateListener {
    /**
     * Static, so every instance shares it; the shown code only reads it, for logging.
     */
    private static boolean isPlayPauseAnimating;
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    /**
     * Cleared in onResume; while it is true, mUpdateProgress stops rescheduling itself.
     */
    private boolean fragmentPaused = false;
    /**
     * A play/pause tap sets this so the next updateSongDetails skips reloading the album art,
     * which then resets it; a play/pause change only needs the button icon redrawn.
     */
    private boolean duetoplaypause = false;
    /**
     * Each run of mUpdateProgress subtracts one and adds it back only when it posts the next run.
     */
    private int overflowcounter = 0;
    LinearLayout layoutSurround;
    RelativeLayout ptmInfo;
    ImageButton btnBack, btnHome, btnPopupMenu, btnSuperbass, btnVolumeUp, btnVolumeDown
            , btnPlayPause, btnRepeat, btnNext, btnPrevious, btnMute, btnLight, btnSurround, btnEq;
    ImageView imvAlbumArt;
    TextView txtSongTitle, txtSongArtist, txtSongAlbum, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    SeekBar seekBarVolume;

    FiraPopupMenu firaPopupMenu;
    private AudioManager audioManager;
    /**
     * Last volume level seen, written both by drags in SPP mode and by device volume reports; the
     * drag compares against it so only changed levels are sent.
     */
    private int volumeNow;
    /**
     * False while a finger is on the volume bar, so device reports still update volumeNow but do
     * not move the bar.
     */
    private boolean flagVolume = true;
    private SettingContentObserver mSettingsContentObserver;

    /**
     * Registered in onCreateView for the "sendingmessage" action and unregistered in onDestroy;
     * the "databuff" extra carries the raw device message.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));

            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While this activity is in front, the hardware volume keys change the music stream, and
        // the settings observer copies that change into the bar.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View view = inflater.inflate(R.layout.fragment_pas_8fn29_now_playing, container, false);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes without setting a result, unlike the home button below.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK with a "gohome" extra for the starting activity to read in its
                // result callback.
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);

                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener((v) -> {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // 244 dp converted to pixels for the popup width; at a density of 2.0 this becomes 488
            // px.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, this.getResources().getDisplayMetrics());

            // A new menu is built on every tap and kept in the field so onDestroy can dismiss the
            // last one shown.
            firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
            firaPopupMenu.addMenuItem(getString(R.string.change_device));
            firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
            firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
            firaPopupMenu.addMenuItem(getString(R.string.turn_off));

            firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, long id) {
                    Intent resultIntent = new Intent();
                    // Positions follow the addMenuItem order above: 0 change device, 1 karaoke, 2
                    // wireless mic, 3 turn off. A tap does nothing unless the device name matches
                    // the fixed name, compared ignoring case.
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                        if (position == 0) {
                            // Resets the mode, starts the device list with request code 99, marks
                            // the change-device flow in Constans, then pops the back stack.
                            DarkModeActivity.currentMode = 0;
                            Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                            startActivityForResult(intent, 99);
                            Constans.FROMCHANGEDEVICE = true;
                            getFragmentManager().popBackStack();
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        } else if (position == 1) {
                            Intent intent = new Intent(getContext(), KaraokeActivity.class);
                            startActivityForResult(intent, 1);
                        } else if (position == 2) {
                            Intent intent = new Intent(view.getContext(), WirelessMicActivity.class);
                            startActivityForResult(intent, 99);
                        } else if (position == 3) {
                            // Calls MusicPlayer.pausePlaySong, then returns RESULT_OK with a
                            // "turnoff" extra and closes the activity.
                            MusicPlayer.pausePlaySong();
                            resultIntent.putExtra("turnoff", true);
                            getActivity().setResult(Activity.RESULT_OK, resultIntent);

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
        });

        setMusicStateListener();
        // initComponents reads audioManager, set above, to size the volume bar outside SPP, so
        // this call must come after it.
        initComponents(view);

        // Both commands go out on every view creation, tagged with this fragment's name.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // Without SPP, volume is the phone's music stream. System setting changes are observed to
        // keep the bar in step with the hardware keys. This observer is unregistered in
        // onDestroyView.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled after unregistering so a second call does nothing; it stays null when SPP was on
        // at creation.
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

        if (firaPopupMenu != null) firaPopupMenu.dismiss();
    }

    /**
     * Binds the views of the inflated layout, wires their listeners and then fills in the track
     * details.
     */
    public void initComponents(View view) {
        imvAlbumArt = view.findViewById(R.id.album_art);

        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);

        txtSongTitle = view.findViewById(R.id.song_title);
        txtSongAlbum = view.findViewById(R.id.song_album);
        txtSongArtist = view.findViewById(R.id.song_artist);
        txtElapsedTime = view.findViewById(R.id.song_elapsed_time);

        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());

        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);

        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);
        btnSuperbass = view.findViewById(R.id.btn_superbass);

        btnSurround = view.findViewById(R.id.surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the command; the surround icon changes only when readMSG sees a
                // surround message.
                DarkModeActivity.sendmessage(Constants.surround, CT_NOW_PLAYING);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        layoutSurround = view.findViewById(R.id.layout_surround);
        // The surround controls appear only for the fixed device name, checked ignoring case.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29"))
            layoutSurround.setVisibility(View.VISIBLE);
        else
            layoutSurround.setVisibility(View.GONE);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the info panel and hides it again 5000 ms later through a handler on the
                // main thread.
                Handler mHandler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Tapping the panel itself hides it at once.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // The volume bar spans 0 to 30 for device volume levels. Otherwise it spans the local
        // music stream's own range.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The listener returns false, so the SeekBar still handles each event after it;
        // getProgress here therefore holds the value from the previous event.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ignore volume reports from the device while the user drags
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A level goes out only when it differs from volumeNow, so a drag that
                        // stays on one level sends it once.
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) view).getProgress()) {
                                volumeNow = ((SeekBar) view).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }
                        } else {
                            // Outside SPP the phone volume follows the thumb directly; flag 0
                            // shows no system volume panel.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) view).getProgress(), 0);
                        }
                        break;

                    // Device reports are ignored for 500 ms after release, so a report still in
                    // flight cannot snap the bar back. The final level is then sent once, and
                    // outside SPP it is also set as the phone's music volume.
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) view).getProgress(), 0);
                                }
                                // By now the SeekBar has handled the release, so this is the final
                                // thumb position that move events, read one event behind, can
                                // miss. The char cast gives setVolume its argument type.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        // The superbass and equalizer screens open with request code 1 and slide in from the
        // right.
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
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

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });

        // Returning true consumes the long press, so the plain click that sends next_color does
        // not also fire.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In SPP the device changes its own volume, and the bar moves only when readMSG
                // receives a volume message. Otherwise the phone volume changes and the bar is set
                // at once from the new stream value.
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
            public void onClick(View view) {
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
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when present it becomes the host's action bar,
        // which needs an AppCompatActivity host.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        // Runs last, after every view it touches is bound.
        setSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * Refreshes the display, then wires seeking, next/previous and repeat; the null checks let it
     * run on a layout that lacks those buttons.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous run 200 ms after the tap on the main thread, not inside
                    // the click itself.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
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
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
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

    /**
     * Picks the repeat icon from MusicPlayer's modes and rebinds a click handler that cycles the
     * mode and calls this method again. Repeat 2 with shuffle 1 gives ic_shuffle_on, repeat 2 with
     * shuffle 0 gives ic_repeat_on, repeat 1 gives ic_repeat_once, and any other repeat value
     * keeps ic_repeat_off.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode: 1 = current, 2 = all; shuffle mode: 0 = none, 1 and 2 = shuffled
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0)
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2)
                        drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                } else if (MusicPlayer.getRepeatMode() == 1)
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_once);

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
        }
    }


    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only changes flagged as coming from the user seek the player, so the
                    // progress set by mUpdateProgress does not feed back into MusicPlayer.seek.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

                }
            });
        }
    }

    /**
     * Called from initComponents and on every onMetaChanged. Redraws art, button, texts and
     * progress max, then restarts the progress ticker.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {

                DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_blankcover)
                        .build();
                // Loads the art by album id through Universal Image Loader, caches it in memory
                // and shows ic_blankcover on failure.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, displayImageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
            }
        }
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
            // The bar's max is the track duration, in the same units as MusicPlayer.position,
            // which the ticker divides by 1000 to get seconds.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null)
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);

            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while MusicPlayer reports playing and the play icon otherwise, so the
     * icon names the action a tap will take.
     */
    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Progress ticker posted on the circular seek bar; each run shows the position and, while
     * playing, schedules the next run.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null && getActivity() != null) {
                    // At position 65400 and duration 200000, makeShortTimeString receives 65 and
                    // 200 seconds.
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            // keeps at most one pending update scheduled while playing
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Puts the next tick half a second into the next second: at 12300 the delay is
                // 1500 - 300 = 1200, landing near 13500, and at 12900 it is 600, also near 13500.
                int delay = (int) (1500 - (position % 1000));
                // From 0 a run drops the counter to -1, posts, and raises it back to 0. When
                // playback has stopped a run only decrements, and the chain ends until something
                // posts it again.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts the ticker on return to the screen, since runs end while paused or stopped.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    /**
     * The cast requires the host to be a BasicActivity; any other host throws here.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Marks the next updateSongDetails as caused by play/pause so the album art is not
            // reloaded; the toggle itself runs 300 ms later.
            duetoplaypause = true;
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }



    /**
     * Watches all system settings and copies the music stream volume into the volume bar on any
     * change, whichever setting changed.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            // Keeps its own AudioManager, taken from the context it was given.
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs on the handler passed in, created on the main thread in onCreateView, so it may
            // touch the bar.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(volume);
        }

    }

    /**
     * Dispatches on the pair of bytes read below and ignores any other pair.
     */
    public void readMSG(byte[] buffer) {
        // bytes 3 and 4 identify the message group and command
        if (buffer == null || buffer.length < 5) {
            return;
        }
        int readBuf = buffer[3];
        int readBuf1 = buffer[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (readBuf == (byte) 0x8B) + " : " + (readBuf1 == 0x0B) + " : " + (readBuf1 == 0x05));
        // Branches read bytes 5 and 6, past the length check, so a short payload throws here and
        // the empty catch drops the message.
        try {
            if (readBuf == (byte) 0x8B && readBuf1 == 0x05) {
                int x = DarkModeActivity.hexToInt(buffer[5]);
                // Byte 6 is stored even during a drag, but the bar moves only when flagVolume
                // allows; byte 5 of 0 picks ic_volume_2 and any other value ic_volume_off_2.
                volumeNow = DarkModeActivity.hexToInt(buffer[6]);
                if (flagVolume) {
                    seekBarVolume.setProgress(volumeNow);
                }

                if (x == 0x00)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            } else if (readBuf == (byte) 0x8B && readBuf1 == 0x0B) {
                int x = DarkModeActivity.hexToInt(buffer[6]);
                // Byte 6 chooses the light button's background through Constans.changeBgLight.
                Constans.changeBgLight(btnLight, x);
            } else if (readBuf == (byte) 0x8B && readBuf1 == 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buffer));
                int surroundt = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "surround: " + surroundt);
                // Values other than 0x00 and 0x01 leave the surround icon unchanged.
                if (surroundt == 0x00)
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                else if (surroundt == 0x01)
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
            } else if (readBuf == (byte) 0x81 && readBuf1 == 0x02) {
                // Both 0x81 pairs are handled alike: 0x03 keeps the screen open, 0x11 closes it
                // with a "turnoffnowplaying" extra, and any other value closes it and passes that
                // value back under "mode".
                int aux = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + aux);
                Intent intent = new Intent();

                if (aux == 0x03) {
                    return;
                } else if (aux == 0x11) {
                    intent.putExtra("turnoffnowplaying", true);
                } else {
                    intent.putExtra("mode", aux);
                }
                // The result goes to whichever activity started this one.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (readBuf == (byte) 0x81 && readBuf1 == 0x03) {
                int aux = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + aux);
                Intent intent = new Intent();

                if (aux == 0x03) {
                    return;
                } else if (aux == 0x11) {
                    intent.putExtra("turnoffnowplaying", true);
                } else {
                    intent.putExtra("mode", aux);
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } catch (Exception e) {
        }
    }
}
