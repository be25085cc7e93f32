/*
 * Shows the track that MusicPlayer is playing, with album art, title, album, artist, a circular
 * progress bar and elapsed time, plus playback, repeat, volume and mute controls. Volume runs one
 * of two ways. When DarkModeActivity.isSPP is true, changes go out as messages through
 * DarkModeActivity.sendmessage, and the volume bar and mute icon are updated from byte packets
 * that a "sendingmessage" broadcast receiver passes to readMSG. Otherwise AudioManager's music
 * stream is set directly. onCreateView registers the receiver, wires navigation and the popup
 * menu, and registers this fragment as the host BasicActivity's MusicStateListener; initComponents
 * then binds the views and setSongDetails fills them. Some incoming packets finish the host
 * activity with a result.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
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

public class PAS79_NowPlayingFragment extends Fragment implements MusicStateListener{

    /**
     * Used as the log tag and as the second argument of every DarkModeActivity.sendmessage call in
     * this fragment.
     */
    private static String TAG = PAS79_NowPlayingFragment.class.getName();

    ImageView imvAlbumArt;
    ImageButton btnNext, btnPrevious, btnRepeat, btnPlayPause, btnMute, btnVolumeDown, btnVolumeUp, btnBack, btnHome, btnPopupMenu;
    CircularSeekBar circularSeekBarProgress;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    SeekBar seekBarVolume;
    RelativeLayout ptmInfo;

    FiraPopupMenu firaPopupMenu;
    /**
     * Last volume level, written by seek bar drags in SPP mode and by volume report packets;
     * during a drag it keeps repeated identical levels from being sent again.
     */
    private int volumeNow;

    private AudioManager audioManager;
    /**
     * Mute flag from the latest volume report; zero selects the unmuted icon in readMSG.
     */
    private int mute;

    /**
     * Checked by mUpdateProgress before it reposts itself; onResume sets it back to false.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by PlayPauseOnClick so that the next updateSongDetails call skips reloading the album
     * art; updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on each run of mUpdateProgress and incremented when that run reposts; a repost
     * happens only while the value is below zero after the decrement.
     */
    private int overflowcounter = 0;
    /**
     * False from touch-down on the volume bar until 500 ms after release, so incoming volume
     * reports do not move the thumb while the user drags it.
     */
    private boolean flagVolume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hardware volume keys act on the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // On API 33 and up the receiver is registered as not exported through ContextCompat;
        // onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver,intentFilter);
        }

        View root = inflater.inflate(R.layout.fragment_pas_79_nowplaying, container, false);

        btnBack = (ImageButton) root.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with no result set, then plays the slide-out animation.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) root.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with "gohome" set to true to the activity that started this
                // one.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("gohome",true);
                getActivity().setResult(Activity.RESULT_OK,returnIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) root.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Popup height is 244 dp converted to pixels, e.g. 732 px at a display density of
                // 3.0.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new popup is built on each click; the field keeps the latest one so onDestroy
                // can dismiss it.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, height);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent returnIntent = new Intent();
                        // Position 0 sets Constans.FROMCHANGEDEVICE and returns "changedevice"
                        // before finishing; position 1 starts KaraokeActivity through the
                        // fragment, so the result for request code 1 is delivered to this
                        // fragment.
                        switch (position) {
                            case 0:
                                Constans.FROMCHANGEDEVICE = true;

                                returnIntent.putExtra("changedevice",true);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                PAS79_NowPlayingFragment.this.startActivityForResult(intent, 1);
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

        // setMusicStateListener casts the host to BasicActivity, so this fragment can only be
        // hosted by a BasicActivity.
        setMusicStateListener();
        initComponents(root);

        // Sends Constants.volstatus over the same message channel that the SPP volume commands
        // use.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);

        return root;
    }

    public void initComponents(View root) {

        imvAlbumArt = (ImageView) root.findViewById(R.id.album_art);
        btnNext = (ImageButton) root.findViewById(R.id.next);
        btnPrevious = (ImageButton) root.findViewById(R.id.previous);
        btnRepeat = (ImageButton) root.findViewById(R.id.repeat);
        btnMute = (ImageButton) root.findViewById(R.id.mute);
        txtSongTitle = (TextView) root.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) root.findViewById(R.id.song_album);
        txtSongArtist = (TextView) root.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) root.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) root.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = (CircularSeekBar) root.findViewById(R.id.circular_seekbar);

        btnVolumeDown = (ImageButton) root.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) root.findViewById(R.id.volume_up);
        seekBarVolume = (SeekBar) root.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) root.findViewById(R.id.ptm_info);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                // Each tap posts its own hide after 5 seconds and earlier hides are not cancelled,
                // so taps at 0 s and 4 s hide the panel at 5 s.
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

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // The bar's range is 0 to 30 in SPP mode and 0 to the device's music stream maximum
        // otherwise, so its progress is the raw volume level in either mode.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Returning false lets the SeekBar handle the touch itself. This listener runs
                // before that handling, so the progress read here is the value from the previous
                // event, and ACTION_UP sends the settled value later.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (DarkModeActivity.isSPP) {
                            // Sends only when the level changes; a progress of 12 is passed to
                            // setVolume as (char) 12.
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                            }
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms incoming reports may move the bar again and the final
                        // position is applied; in non-SPP mode the stream volume is set and the
                        // message is sent as well.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In SPP mode only a step command is sent and the bar follows the next volume
                // report; otherwise the volume is stepped with a sound and read back so the bar
                // matches it.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, TAG);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }

            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, TAG);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent in both modes; the mute icon changes only when a volume report arrives in
                // readMSG.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; when it exists it becomes the support action bar,
        // which needs the host to be an AppCompatActivity.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }


        setSongDetails();
    }

    private void setSongDetails() {
        // Fills the views first, then wires the progress bar, next and previous buttons, and
        // finally the repeat button.
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips run 200 ms after the tap on the main thread; each tap queues its own
                    // skip.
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

        updateRepeatState();
    }

    /**
     * Icon choice: repeat mode 2 with shuffle 0 shows repeat on, mode 2 with shuffle 1 or 2 shows
     * shuffle on, mode 1 shows repeat once, and any other combination keeps repeat off. Each click
     * cycles the mode and calls this method again, which sets the icon and listener anew.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                if (MusicPlayer.getRepeatMode() == 2) {

                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if ((MusicPlayer.getShuffleMode() == 1) || (MusicPlayer.getShuffleMode() == 2)) {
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
                        MusicPlayer.cycleRepeat();
                        updateRepeatState();
                    }
                });
            }
        }
    }

    public void updateSongDetails() {
        // Art is reloaded only when the refresh was not caused by a play/pause tap; the flag is
        // cleared right after, so only one refresh skips it.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // The URI comes from MusicPlayer's album id; images are cached in memory and
                // grfx_blank_music is shown when loading fails.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                        new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.grfx_blank_music).build(), new SimpleImageLoadingListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageLoader.getInstance().loadImageSync("drawable://2131231059");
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
            // The bar uses MusicPlayer's duration as its maximum, in the same units as
            // MusicPlayer.position, which the elapsed time text divides by 1000 to get seconds.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Pending updates are removed before posting, so each refresh restarts the chain after
            // 10 ms instead of adding a second one.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseFloatingButton() {
        // Shows the pause icon while playing and the play icon otherwise, as of the moment of the
        // call.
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
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes flagged fromUser are passed to MusicPlayer.seek.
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
        public void onClick(View v) {
            // The flag is set before the delayed toggle, so the metadata refresh that follows does
            // not reload the art.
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

        // Pairs with the registration in onCreateView; requireContext still works because the
        // fragment stays attached during onDestroy.
        requireContext().unregisterReceiver(broadcastReceiver);
        if(firaPopupMenu != null){
            firaPopupMenu.dismiss();
        }

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Logs the "title" extra; the packet itself comes in the "databuff" extra.
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));

            byte[] databuff = intent.getByteArrayExtra("databuff");
            readMSG(databuff);
        }
    };

    /**
     * Byte 3 selects the message kind and byte 4 its status; packets under 5 bytes are ignored.
     * Reads of bytes 5 and 6 happen inside the try, which discards any exception, so a 5- or
     * 6-byte packet of these kinds changes nothing.
     */
    public void readMSG(byte[] arr) {

        byte Order, Status_Code;

        if (arr == null || arr.length < 5) {
            return;
        }

        Order = arr[3];
        Status_Code = arr[4];
        Log.e(TAG, "readMSG: " + (Order == -117) + " : " + (Status_Code == 11) + " : " + (Status_Code == 5));
        try {
            // Volume report: mute flag and volume level
            if (Order == -117 && Status_Code == 5) {
                int mutes, volumes;
                mutes = DarkModeActivity.hexToInt(arr[5]);
                volumes = DarkModeActivity.hexToInt(arr[6]);
                mute = mutes;
                volumeNow = volumes;
                // The bar is moved only when the user is not dragging it, but volumeNow is updated
                // either way.
                if (flagVolume) {
                    seekBarVolume.setProgress(volumes);
                }
                if (mutes == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            }

            // Source 3 keeps this screen open. Source 17 returns "turnoffnowplaying", and any
            // other value returns "mode" with that value; e.g. source 5 returns mode 5 and
            // finishes. Status codes 2 and 3 are handled the same way.
            int sources;
            // Source change: leave this screen unless the source is 3
            if (Order == -127 && Status_Code == 2) {
                sources = DarkModeActivity.hexToInt(arr[5]);

                Log.e(TAG, "readMSG1: " + sources);
                Intent returnIntent = new Intent();
                if (sources != 3) {
                    if (sources == 17) {
                        returnIntent.putExtra("turnoffnowplaying", true);
                    } else {
                        returnIntent.putExtra("mode", sources);
                    }
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            } else if (Order == -127 && Status_Code == 3) {
                sources = DarkModeActivity.hexToInt(arr[5]);

                Log.e(TAG, "readMSG2: " + sources);
                Intent returnIntent = new Intent();
                if (sources != 3) {
                    if (sources == 17) {
                        returnIntent.putExtra("turnoffnowplaying", true);
                    } else {
                        returnIntent.putExtra("mode", sources);
                    }
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the progress updates 10 ms after resuming.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Moves the progress bar, writes "elapsed of total" in seconds, and reposts itself only while
     * MusicPlayer is playing.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int)position);

                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) +
                            " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims the next tick at 500 ms past a whole second: position 2300 gives a delay of
                // 1200, so the next run is near 3500, and 3500 then gives 1000.
                int delay = (int) (1500 - (position % 1000));
                // When playback stops, the chain ends until updateSongDetails or onResume posts it
                // again.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    /**
     * On each change it reads the music stream volume and moves the volume bar to it; it ignores
     * notifications caused by its own changes.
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

        @Override
        public void onChange(boolean selfChange) {

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            seekBarVolume.setProgress(currentVolume);
        }

    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Refreshes all track details, art and progress when the track metadata changes.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    /**
     * Registers this fragment with the host so it receives onMetaChanged and the other
     * MusicStateListener callbacks.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

}
