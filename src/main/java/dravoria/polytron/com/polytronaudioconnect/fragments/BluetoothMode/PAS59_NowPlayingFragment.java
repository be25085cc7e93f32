/*
 * Runs the Bluetooth-mode now-playing screen: track metadata, album art, a circular progress ring,
 * play controls, a volume slider and a popup menu. Device packets arrive as "sendingmessage"
 * broadcasts and go through readMSG, which updates volume and mute state or ends the host activity
 * with a result extra when the device reports another mode. Volume changes go to the device via
 * DarkModeActivity.sendmessage when DarkModeActivity.isSPP is set, and to the local music stream
 * otherwise. The host BasicActivity calls onMetaChanged, which leads to updateSongDetails; that
 * method refreshes the views and restarts the self-rescheduling mUpdateProgress loop. onCreateView
 * registers the receiver and the listener before building views, and onDestroy unregisters the
 * receiver.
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

public class PAS59_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Used as the log tag and also passed as the second argument of every
     * DarkModeActivity.sendmessage call in this class.
     */
    private static String TAG = PAS59_NowPlayingFragment.class.getCanonicalName();
    ImageView imvAlbumArt;
    RelativeLayout ptmInfo;
    ImageButton btnBack, btnHome, btnPopupMenu, btnPrevious, btnNext, btnPlayPause, btnRepeat, btnEq, btnVolumeDown, btnVolumeUp, btnMute;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    SeekBar seekBarVolume;
    FiraPopupMenu firaPopupMenu;

    /**
     * While true, mUpdateProgress stops rescheduling itself; onResume clears it.
     */
    private boolean fragmentPaused = false;

    /**
     * Set by the play/pause button so that the next updateSongDetails skips reloading the album
     * art. That method clears it on every call, so it covers one update only.
     */
    private boolean duetoplaypause =false;

    private AudioManager audioManager;
    /**
     * Last mute flag and volume taken from a device status packet. volumeNow is also overwritten
     * while the slider is dragged in SPP mode, so that only changed values are sent.
     */
    private int mute, volumeNow;

    /**
     * Each run of mUpdateProgress decrements this counter, and a reschedule happens only when it
     * is below zero, restoring one. Starting from 0, a run while playing goes 0 → -1 → 0 and posts
     * again; a run while stopped leaves it one lower.
     */
    private int overflowcounter = 0;

    /**
     * Cleared while the user's finger is on the volume slider, so incoming device volume reports
     * don't move the thumb under it. It is set again 500 ms after release.
     */
    private boolean flagVolume = true;

    /**
     * Parses one device packet: byte 3 is the command, byte 4 the subcommand, and bytes 5–6 are
     * the payload. A packet that passes the length check but has no byte 5 throws at the payload
     * read, and the empty catch at the end discards it, so nothing changes.
     */
    public void readMSG(byte[] inBuff){
        if (inBuff == null || inBuff.length < 5) {
            return;
        }
        byte CMD = inBuff[3];
        byte SUB = inBuff[4];

        Log.e(TAG, "readMSG: "+(CMD == (byte)0x8B) + " : "+(SUB ==(byte)0x0B) + " : "+(SUB == (byte)0x05));

        try {
            // Volume status packet: byte 5 is the mute flag and byte 6 the volume, both converted
            // with DarkModeActivity.hexToInt. The mute icon is updated even while a drag blocks
            // the slider update; any non-zero mute value shows the muted icon.
            if( (CMD == (byte)0x8B) && (SUB == (byte)0x05) ) {
                int muteA = DarkModeActivity.hexToInt(inBuff[5]);
                int volume = DarkModeActivity.hexToInt(inBuff[6]);
                mute =muteA;
                volumeNow = volume;
                if(flagVolume)
                    seekBarVolume.setProgress(volume);
                if(muteA==0) btnMute.setImageResource(R.drawable.ic_volume_2); else btnMute.setImageResource(R.drawable.ic_volume_off_2);
            }
            // Mode report, handled the same way for subcommands 0x02 and 0x03. Mode 0x03 keeps
            // this screen open. Mode 0x11 finishes with "turnoffnowplaying". Any other value
            // finishes with the mode number under "mode" so the caller can react to it.
            if(CMD == (byte)0x81 && SUB == (byte)0x02){
                int mode = DarkModeActivity.hexToInt(inBuff[5]);
                Log.e(TAG, "readMSG1: "+mode );
                Intent intent = new Intent();
                switch (mode){
                    case 0x03:
                        break;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;

                    default:
                        intent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }
            }
            else if(CMD == (byte)0x81 && SUB == (byte)0x03){
                int mode = DarkModeActivity.hexToInt(inBuff[5]);
                Log.e(TAG, "readMSG2: "+mode );
                Intent intent = new Intent();
                switch (mode){
                    case 0x03:
                        break;
                    case 0x11:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;

                    default:
                        intent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }

            }
        }catch (Exception ex){}

    }

    /**
     * Receives the app's "sendingmessage" broadcasts and passes the "databuff" byte array to
     * readMSG. A broadcast without that extra yields null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            byte[] message = intent.getByteArrayExtra("databuff");
            readMSG(message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Makes the hardware volume keys act on the music stream while this screen is in front.
        // The AudioManager is kept for the slider and the volume buttons.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The action string must match the one the sender uses. The receiver is registered as not
        // exported, so broadcasts from other apps are not delivered; both branches register it the
        // same way.
        IntentFilter filter = new IntentFilter("sendingmessage");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (API 33) and above
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 (API 33)
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        view = inflater.inflate(R.layout.fragment_pas_59_nowplaying, container, false);

        //Back button
        btnBack = view.findViewById(R.id.btn_back);
        // Plain back: finishes with no result extras and plays the slide-to-right exit animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        //Home
        btnHome = view.findViewById(R.id.btn_home);
        // Finishes with the "gohome" extra, which the caller reads from the result Intent.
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

        //Popup Menu
        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The measured screen width is replaced by a fixed 244 dp, converted to pixels for
                // the popup width. For example, at a density of 2.0 the popup is 488 px wide.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                size.x = 244;


                int xdp = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        size.x,
                        getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, xdp);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();

                        // Positions follow the order in which the items were added above: 0 change
                        // device, 1 karaoke, 2 turn off.
                        switch (position){
                            case 0:
                                // Sets the shared Constans.FROMCHANGEDEVICE flag before returning
                                // the "changedevice" result. Unlike the other exits, this one
                                // passes the slide animation as the enter animation.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);

                                break;
                            case 1:
                                Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                // Opens the karaoke screen on top of this one with request code 1;
                                // this screen stays open.
                                startActivityForResult(intent1, 1);
                                break;
                            case 2:
                                // Playback is paused before the result is set; pausePlaySong
                                // only pauses, so nothing starts if nothing is playing.
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }
                });

                firaPopupMenu.show();
            }
        });

        // The listener is registered before the views exist. The host must be a BasicActivity or
        // this cast throws, and an early onMetaChanged is harmless because updateSongDetails
        // null-checks every view.
        setMusicStateListener();
        initComponents(view);
        // Sent only after initComponents, so any volume packet that answers it finds seekBarVolume
        // and btnMute already assigned.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        return view;
    }

    /**
     * Binds the views and installs every control handler, then calls setSongDetails, which fills
     * in the metadata and starts the progress loop. audioManager must already be set, because the
     * slider maximum reads from it.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);

        //textviews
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
        // Tapping the art shows the info panel and posts a hide 5 s later. Each tap posts its own
        // hide, so taps at 0 s and 3 s hide the panel at 5 s, not 8 s.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Handler handler = new Handler();
                if(ptmInfo.getVisibility() != View.VISIBLE) ptmInfo.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Tapping the panel itself hides it at once; hides still pending from art taps then do
        // nothing visible.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        // The slider range is 0–30 in SPP mode, otherwise the music stream's maximum. The same
        // progress value is sent to the device or passed directly as a stream volume index.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returning false lets the SeekBar handle the drag itself, so this listener only adds side
        // effects. On release, after 500 ms it re-enables device updates, sets the local stream
        // when not in SPP mode, and sends setVolume in both modes. The progress is cast to char,
        // which holds 0–30 or a stream maximum without loss.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    // During a drag in SPP mode, a packet is sent only when the value differs from
                    // volumeNow; for example, moving within step 12 sends nothing after the first
                    // 12. Otherwise the stream is set directly, with flags 0, so no system volume
                    // panel appears.
                    case MotionEvent.ACTION_MOVE:
                        if(DarkModeActivity.isSPP){
                            if(volumeNow != ((SeekBar) v).getProgress()){
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                            }
                        }
                        else audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        break;
                }
                return false;
            }
        });

        // Opens the equalizer over this screen and plays the slide-in-from-right enter animation.
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // In SPP mode only a step command is sent, and the slider moves only when a later volume
        // packet arrives. Otherwise the system adjusts the active stream, plays a feedback sound,
        // and the slider is re-read from the music stream.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DarkModeActivity.isSPP)
                    DarkModeActivity.sendmessage(Constants.voldown, TAG);
                else{
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickDown: "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        // Mirror of the volume-down handler, raising the volume instead.
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DarkModeActivity.isSPP)
                    DarkModeActivity.sendmessage(Constants.volup, TAG);
                else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickUp: "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        // Only sends the mute command; the icon changes when the device's next 0x8B/0x05 status
        // packet reaches readMSG.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        // Set Toolbar with back button
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when it is present, the host must be an
        // AppCompatActivity for these casts to succeed.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Song Details
     */
    private void setSongDetails() {
        // Fills in the metadata and starts the progress loop first, then attaches the seek
        // listener, wires next and previous, and draws the repeat icon.
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous run 200 ms after the tap, on a Handler created on the main
                    // thread.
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

    /**
     * Maps the player's repeat and shuffle modes to one icon, with "off" as the default. For
     * example, repeat 2 with shuffle 0 shows repeat-on, repeat 2 with shuffle 1 shows shuffle-on,
     * repeat 1 shows repeat-once whatever the shuffle mode, and repeat 0 shows off. Each call
     * replaces the click listener; a click cycles the mode and redraws once.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null) {
            return;
        }

        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);

        if (getActivity() != null) {
            // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffling
            switch (MusicPlayer.getRepeatMode()) {
                case 2: {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1
                            || MusicPlayer.getShuffleMode() == 2) {
                        drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                }
                break;

                case 1: {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                break;

                default:
                    break;
            }
        }

        Log.e("RM", MusicPlayer.getRepeatMode()+" + "+ MusicPlayer.getShuffleMode());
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
     * Marks the coming update as play/pause-driven before toggling 300 ms later. A following
     * updateSongDetails, such as one from onMetaChanged, then keeps the current art instead of
     * reloading it.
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

    public void updateSongDetails() {
        // This unbraced if guards only the album-art block; the rest of the method always runs.
        if(!duetoplaypause)
        if (imvAlbumArt != null) {
            //Albumart
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                    new DisplayImageOptions.Builder()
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
            // The ring's maximum is the track duration, in the same units as MusicPlayer.position.
            // Removing pending callbacks before posting stops repeated updates from queuing
            // another copy of the loop on this view.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }


    public void updatePlayPauseButton() {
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
                    // Only user-initiated changes seek the player; the value is in the same units
                    // as the ring's maximum, the track duration.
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
     * Updates the ring and the "elapsed of total" text, dividing both by 1000 before formatting,
     * then reschedules itself while playing. The delay is 1500 - position % 1000, between 501 and
     * 1500 ms. For example, at position 12,300 the delay is 1200, so the next tick lands near
     * 13,500, the middle of a second. When playback stops it stops, until updateSongDetails or
     * onResume posts it again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                int delay = (int) (1500 - position % 1000);
                // The reschedule needs both a negative counter and an unpaused fragment; the
                // increment restores the count taken at the start of this run.
                if(overflowcounter <0 && !fragmentPaused){
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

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
     * Requires the host to be a BasicActivity; otherwise the cast throws a ClassCastException.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(PAS59_NowPlayingFragment.this);
    }

    /**
     * On each change notification it reads the music stream volume into the slider, using its own
     * AudioManager taken from the Context it was built with. Notifications caused by its own
     * changes are not delivered.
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
            int intVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(intVolume);
        }
    }


}
