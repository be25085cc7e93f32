/*
 * A now-playing screen for a Bluetooth speaker mode: it shows the current track's title, album,
 * artist, album art and elapsed time, and delegates transport controls to MusicPlayer. Volume,
 * mute, equalizer and mode changes go to the speaker as messages through DarkModeActivity; when
 * isSPP is false, volume also drives the phone's music stream. Raw frames arriving on the
 * "sendingmessage" broadcast are parsed by readMSG. Each frame either updates the volume bar and
 * mute icon, stores the equalizer index, or finishes the host activity with a mode result. Setup
 * runs from onCreateView through initComponents, setSongDetails and updateSongDetails, which
 * starts the self-rescheduling mUpdateProgress tick. Touch handlers and incoming frames share
 * flagVolume and volumeNow, so a drag and a device report do not fight over the bar.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.ImageUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Implements MusicStateListener so the host, once setMusicStateListener has registered it, can
 * push track changes into onMetaChanged.
 */
public class PHT730_NowPlayingFragment extends Fragment implements MusicStateListener {

    ImageButton next, previous, repeat, volume_down, volume_up, btnMute;
    ImageButton playPauseFloating;
    ImageView albumart;
    private ImageView mPlayPauseView;
    CircularSeekBar mProgress;
    TextView songtitle, songalbum, songartist, elapsedtime;
    ImageView mBlurredArt;
    private RelativeLayout ptmInfo;
    /**
     * When true, mUpdateProgress stops rescheduling itself; onResume sets it back to false.
     */
    boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so the next updateSongDetails skips reloading album art;
     * updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on every progress tick and incremented again only when that tick reschedules
     * itself, so it ends one lower each time the loop stops.
     */
    int overflowcounter = 0;
    private AudioManager audioManager;
    private SeekBar seekbar_volume;
    /**
     * Last mute flag and volume reported by the speaker; in SPP mode volumeNow is also updated
     * while dragging, so repeated move events with the same value send nothing.
     */
    private int mute, volumeNow;
    /**
     * Static flag set and cleared by the callbacks on both play/pause animations; here it is only
     * written to the log.
     */
    public static boolean isPlayPauseAnimating;
    /**
     * False while the user's finger is on the volume bar, so volume frames from readMSG do not
     * move the thumb mid-drag; it is restored 500 ms after release.
     */
    private boolean flagVolume = true;
    private SettingContentObserver mSettingsContentObserver;
    private FiraPopupMenu overflowMenu;
    private static String TAG = "NowPlayingFragment123";
    /**
     * Equalizer index last reported by the speaker, handed to the equalizer dialog so it can show
     * the current choice.
     */
    private int eq_now;
    private Dialog dialog;
    private ImageButton modeMenuButton;
    private Button mNavigation;
    /**
     * Play-to-pause animation shown while playing, and pause-to-play shown while paused; both are
     * created once in initComponents.
     */
    private AnimatedVectorDrawable drawablePlaytoPauseStart, drawablePlaytoPauseEnd;

    public PHT730_NowPlayingFragment() {
    }


    /**
     * Receives frames broadcast under "sendingmessage"; the raw bytes travel in the "databuff"
     * extra and are handed straight to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }

    };

    /**
     * Byte 3 is read as the command and byte 4 as the status. Frames shorter than five bytes are
     * ignored. The branches also read index 5 or 6, and any exception raised inside them is caught
     * below, which drops the frame.
     */
    public void readMSG(byte[] buff) {
        if (buff == null || buff.length < 5) return;
        byte cmd = buff[3];
        byte st = buff[4];
        Log.e(TAG, "readMSG: " + (cmd == (byte) 0x8B) + " : " + (st == (byte) 0x0B) + " : " + (st == (byte) 0x05));
        try {
            // Command 0x8B with status 0x05 carries a mute flag in byte 5 and a volume in byte 6.
            // A mute value of 0 shows the volume_up icon, and any other value shows ic_mute_off.
            if (cmd == (byte) 0x8B && st == (byte) 0x05) {
                int mute = DarkModeActivity.hexToInt(buff[5]);
                int volume = DarkModeActivity.hexToInt(buff[6]);
                this.mute = mute;
                this.volumeNow = volume;
                // Skipped while the user is dragging, so the thumb stays under the finger; the
                // value is still kept in volumeNow.
                if (flagVolume) this.seekbar_volume.setProgress(volume);
                if (mute == 0) btnMute.setImageResource(R.drawable.volume_up);
                else btnMute.setImageResource(R.drawable.ic_mute_off);
            } else if ((cmd == (byte) 0x84 && st == (byte) 0x06) || st == (byte) 0x05) {
                // Kept only for the equalizer menu item, which passes it to
                // DarkModeActivity.listEqualizer.
                eq_now = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, " EQ ==> " + eq_now);
            }
            // Command 0x81 with status 0x02 or 0x03 reports a mode in byte 5. Any mode other than
            // 3 is returned to the caller as the "mode" extra with RESULT_OK, and the activity
            // finishes. Mode 3 leaves this screen open.
            if (cmd == (byte) 0x81 && st == (byte) 0x02) {
                int mode = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG1: " + mode);
                if (mode != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (cmd == (byte) 0x81 && st == (byte) 0x03) {
                int mode = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Registers the frame receiver, inflates the layout, wires the navigation and popup menu, and
     * registers as the music listener. It then binds the views, asks the speaker for its volume
     * status and the set_bazzlight command, and, outside SPP, starts watching system settings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter("sendingmessage");
        // On API 33 and above the receiver must declare its export state, so it is registered as
        // not exported; older versions use the plain call. The matching unregister happens in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else
            requireContext().registerReceiver(broadcastReceiver, filter);

        View rootView = inflater.inflate(R.layout.fragment_pht_730_nowplaying, container,
                false);

        // Leaves the screen without setting a result.
        mNavigation = ((Button) rootView.findViewById(R.id.nav_button));
        mNavigation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The popup is rebuilt on every tap, so the item order below always matches the positions
        // handled in the click switch.
        modeMenuButton = ((ImageButton) rootView.findViewById(R.id.btn_popup_menu));
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                WindowManager wm = (WindowManager) getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is 244 dp converted to pixels; on a density of 2.0 this gives
                // 488 px.
                int scrWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 244,
                        getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, scrWidth);

                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the addMenuItem order above: 0 change device, 1 speaker
                        // mode, 2 equalizer, 3 karaoke, 4 turn off.
                        switch (position) {
                            case 0:
                                // Resets DarkModeActivity.currentMode to 0, then returns mode -1
                                // with RESULT_OK before finishing.
                                DarkModeActivity.currentMode = 0;
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                // Only sends the surround command; nothing on this screen changes
                                // until the speaker answers.
                                DarkModeActivity.sendmessage(Constants.surround, TAG);
                                break;
                            case 2:
                                // Opens the equalizer list in the fragment's shared dialog,
                                // preselecting the last index the speaker reported.
                                DarkModeActivity.listEqualizer(dialog, eq_now, Constans.LIST_EQUALIZER_PHT730);
                                break;
                            case 3:
                                Intent intent1 = new Intent(getContext(), ListKaraokeActivity.class);
                                // Opens the karaoke list with request code 1.
                                startActivityForResult(intent1, 1);
                                break;
                            case 4:
                                // Sends the mode-17 selection to the speaker, toggles local
                                // playback through pausePlaySong, and closes the screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("mode", 17);
                                getActivity().finish();
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }

                });
                overflowMenu.show();
            }
        });

        // Must run while the host is a BasicActivity, otherwise the cast in setMusicStateListener
        // throws.
        setMusicStateListener();
        initComponents(rootView);
        // The speaker's reply to the volume status request arrives as a frame that readMSG uses to
        // set the bar and the mute icon.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
        // Outside SPP the bar mirrors the phone's music stream, so system setting changes, such as
        // hardware key presses, are observed; onDestroyView unregisters the observer.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return rootView;

    }

    /**
     * Observes all of Settings.System and its descendants, so unrelated setting changes also
     * trigger a harmless re-read of the music stream volume.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made through this observer itself are not reported back to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(currentVolume);
        }
    }

    /**
     * Binds every view and wires its listeners. audioManager must already be set, because the
     * volume bar's maximum is read from it.
     */
    public void initComponents(View rootView) {

        albumart = (ImageView) rootView.findViewById(R.id.album_art);
        next = (ImageButton) rootView.findViewById(R.id.next);
        previous = (ImageButton) rootView.findViewById(R.id.previous);
        repeat = (ImageButton) rootView.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);
        songtitle = (TextView) rootView.findViewById(R.id.song_title);
        songalbum = (TextView) rootView.findViewById(R.id.song_album);
        songartist = (TextView) rootView.findViewById(R.id.song_artist);
        elapsedtime = (TextView) rootView.findViewById(R.id.song_elapsed_time);

        playPauseFloating = (ImageButton) rootView.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) rootView.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);
        volume_down = (ImageButton) rootView.findViewById(R.id.volume_down);
        volume_up = (ImageButton) rootView.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) rootView.findViewById(R.id.seekbar_volume);

        ptmInfo = (RelativeLayout) rootView.findViewById(R.id.ptm_info);
        // A single dialog is reused by the equalizer menu item and dismissed in onDestroy.
        dialog = new Dialog(getContext());

        // Tapping the album art reveals the info overlay, and tapping the overlay hides it again.
        albumart.setOnClickListener(new View.OnClickListener() {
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

        // The selected state lets a marquee-ellipsized title keep scrolling.
        songtitle.setSelected(true);

        // Both resources are cast to AnimatedVectorDrawable, so replacing either with another
        // drawable type would throw a ClassCastException here.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);

        drawablePlaytoPauseStart.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
                isPlayPauseAnimating = true;
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                isPlayPauseAnimating = false;
            }
        });

        drawablePlaytoPauseEnd.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
                isPlayPauseAnimating = true;
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                isPlayPauseAnimating = false;
            }
        });

        // The maximum is 30 when isSPP is true, and otherwise the music stream's own maximum;
        // progress values are sent to the speaker unchanged.
        seekbar_volume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returning false lets the SeekBar still process the touch and move its thumb; this
        // listener only adds side effects.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Stops readMSG from moving the bar while the finger is down.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // touch up code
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

                    case MotionEvent.ACTION_MOVE:
                        // In SPP a frame is sent only when the progress differs from volumeNow.
                        // Otherwise the music stream is set on each move, with flag 0, so no
                        // system volume UI appears.
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                            }
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;

                }
                return false;
            }
        });

        // In SPP the button only sends voldown, and the bar moves once a volume frame reaches
        // readMSG. Otherwise the stream is lowered with a feedback sound and the bar is re-synced
        // from it.
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, TAG);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        // Mirrors volume_down: in SPP it sends volup; otherwise it raises the stream and syncs the
        // bar.
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, TAG);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        // Only sends the mute command; the icon changes when the speaker's volume frame arrives in
        // readMSG.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        // The toolbar is optional in the layout. When it is present, it becomes the action bar,
        // which requires the host to be an AppCompatActivity.
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        // Sets the initial play/pause icon by running the animation toward the current playback
        // state.
        if (playPauseFloating != null) {
            if (MusicPlayer.isPlaying()) {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                drawablePlaytoPauseStart.start();
            } else {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                drawablePlaytoPauseEnd.start();
            }
        }
        setSongDetails();
    }


    /**
     * Fills in the track details and starts the progress tick, attaches the seek, next, previous
     * and play/pause handlers, then refreshes the repeat icon.
     */
    private void setSongDetails() {

        updateSongDetails();
        setSeekBarListener();

        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MusicPlayer.next runs 200 ms after the tap, posted to the looper of the
                    // thread that handled the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, 200);

                }
            });
        }

        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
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

        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }

        updateRepeatState();
    }

    /**
     * Chooses the icon as follows: repeat mode 2 with shuffle 0 gives repeat_on; repeat mode 2
     * with shuffle 1 or 2 gives shuffle_on; repeat mode 1 gives repeat_once; anything else gives
     * repeat_off. For example, repeat 2 with shuffle 1 shows the shuffle icon. The click handler
     * cycles the repeat mode and re-runs this method to refresh the icon.
     */
    public void updateRepeatState() {
        if (repeat != null && getActivity() != null) {
            Drawable d = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffled
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        d = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        d = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    d = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                repeat.setImageDrawable(d);
                repeat.setOnClickListener(new View.OnClickListener() {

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
     * Refreshes the screen from MusicPlayer's current track. Album art is reloaded only when the
     * change did not come from a play/pause tap.
     */
    public void updateSongDetails() {

        if (!duetoplaypause) {
            if (albumart != null) {
                // Loads the art from the album's URI with in-memory caching, and shows
                // ic_blankcover if loading fails.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), albumart, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_blankcover);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                });
            }
        }
        duetoplaypause = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();

        }
        if (songtitle != null) songtitle.setText(MusicPlayer.getTrackName());
        if (songalbum != null) songalbum.setText(MusicPlayer.getAlbumName());
        if (songartist != null) songartist.setText(MusicPlayer.getArtistName());
        if (mProgress != null) {
            // The progress maximum is the duration in milliseconds, the same unit that
            // mUpdateProgress writes as progress.
            mProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removing any pending tick before posting a new one keeps this path from stacking
                // a second progress loop.
                mProgress.removeCallbacks(mUpdateProgress);
            }
            mProgress.postDelayed(mUpdateProgress, 10);
        }
    }



    /**
     * Blurs the bitmap off the main thread and fades the result into mBlurredArt.
     */
    public void doAlbumArtStuff(Bitmap bm) {

        new setBlurredAlbumArt().execute(bm);

    }

    /**
     * Picks the animation from MusicPlayer.isPlaying and restarts it on every call;
     * isPlayPauseAnimating is only logged, not checked.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(TAG, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * Marks the next metadata refresh as caused by play/pause, so album art is not reloaded, then
     * toggles playback after 300 ms.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        public PlayPauseOnClick() {
        }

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

    /**
     * Blurs with radius 6 in the background. If that fails, the stack trace is printed and null is
     * returned, and onPostExecute then leaves the view unchanged.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable bitmap = null;
            try {

                bitmap = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], getActivity(), 6);

                return bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Drawable result) {


            if (result != null) {
                if (mBlurredArt.getDrawable() != null) {
                    // When a drawable is already shown, a 200 ms cross-fade runs from the old
                    // image to the new one; otherwise the new image is set directly.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{mBlurredArt.getDrawable(), result});
                    mBlurredArt.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    mBlurredArt.setImageDrawable(result);
                }
            }
        }

    }

    /**
     * Writes the playback position in milliseconds to the progress bar and an "elapsed of total"
     * text in seconds. It reschedules only while playing, while the fragment is not paused and
     * while overflowcounter is below zero.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {

            long position = MusicPlayer.position();

            if (mProgress != null) {
                mProgress.setProgress((int) position);
                if (elapsedtime != null && getActivity() != null)
                    elapsedtime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
            }

            overflowcounter--;

            if (MusicPlayer.isPlaying()) {
                // Aims each tick half a second into the next second. At position 12,300 the delay
                // is 1500 - 300 = 1200 ms, so the next tick lands near 13,500. From there 13,500 %
                // 1000 = 500 gives a delay of 1000 ms. Once playback stops, the loop ends until
                // updateSongDetails or onResume posts a new tick.
                long delay = 1500 - position % 1000;

                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    mProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    /**
     * Only user drags seek. The tick's own setProgress calls arrive with fromUser false, so they
     * do not feed back into MusicPlayer.seek.
     */
    private void setSeekBarListener() {
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after unregistering means a later call does not unregister the same
        // observer twice.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    /**
     * Unregisters the frame receiver that onCreateView registered, and dismisses the popup only if
     * it was ever opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) overflowMenu.dismiss();
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Clears fragmentPaused and posts a tick after 10 ms, restarting the progress loop that
        // stops whenever playback halts.
        if (mProgress != null) mProgress.postDelayed(mUpdateProgress, 10);
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Called through the listener registered in setMusicStateListener; it redraws the details, the
     * play/pause icon and the progress for the new track.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();

    }

    @Override
    public void restartLoader() {
    }

    /**
     * Casts the host to BasicActivity and registers this fragment as its music state listener.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }
}
