/*
 * Drives a Bluetooth-mode now-playing screen that mirrors local music playback and controls a
 * connected device over a byte-message channel. User taps send fixed commands through
 * DarkModeActivity.sendmessage, and the device's replies come back as "sendingmessage" broadcasts
 * that readMSG parses to update the volume bar, mute icon and surround icon. Playback state comes
 * from MusicPlayer: onMetaChanged and the play/pause, next and previous buttons lead back to
 * updateSongDetails, which restarts the mUpdateProgress loop that moves the circular seek bar once
 * per second. Leaving the screen is reported to the host activity through setResult extras such as
 * "mode", "turnoff" or "changedevice" before finish().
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

public class PAS_8BF22_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Log tag, and also the sender tag passed with every outgoing command.
     */
    private static String TAG = PAS_8BF22_NowPlayingFragment.class.getSimpleName();
    /**
     * Must be false for mUpdateProgress to reschedule itself; onResume resets it to false.
     */
    private boolean fragmentPaused = false;
    private static boolean isPlayPauseAnimating;
    /**
     * Set by PlayPauseOnClick so the next updateSongDetails skips reloading album art;
     * updateSongDetails clears it again after checking it.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on every progress tick and incremented again only when the tick reschedules
     * itself, so a tick that does not reschedule leaves the count one lower than before.
     */
    private int overflowcounter=0;
    ImageButton btnBack,btnHome,btnPopupMenu;
    ImageButton btnSurround,btnEq;
    ImageView imvAlbumArt;
    ImageButton btnNext, btnPrevious, btnPlayPause, btnRepeat,btnSuperbass,btnVolumeDown,btnVolumeUp,
            btnMute;
    FiraPopupMenu firaPopupMenu;
    TextView txtSongTitle, txtSongArtist, txtSongAlbum, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    RelativeLayout ptmInfo;
    /**
     * While false, volume reports from the device do not move seekBarVolume; the touch listener
     * clears it on ACTION_DOWN and sets it again 500 ms after ACTION_UP so the thumb does not jump
     * under the user's finger.
     */
    private boolean flagVolume=true;
    SeekBar seekBarVolume;
    /**
     * Last value stored by the final branch of readMSG.
     */
    private int eq_now;
    /**
     * Last volume known on either side: set from device reports in readMSG and from the bar during
     * a drag, so a move only sends a command when the value actually changes.
     */
    private int volumeNow;
    private AudioManager audioManager;
    /**
     * Label text built from the micprior string plus " on" (state 0) or " off" (state 1).
     */
    private String MicPrior;

    /**
     * Receives device replies relayed as local broadcasts; the raw frame is in the "databuff"
     * byte-array extra and "title" is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Dispatches a device frame by its group byte (index 3) and command byte (index 4); parameters
     * start at index 5. Indexes 3 and 4 are read before the try, so callers must pass at least
     * five bytes, while any exception raised inside the try, such as a missing index 5 or 6 or a
     * detached fragment, is caught and dropped.
     */
    public void readMSG(byte[] READ) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(READ));
        int state;
        int volume;
        byte grupcom = READ[3];
        byte volcom = READ[4];
        // pesan dari vol up, vol down, volume dan mute button

        Log.e(TAG, "readMSG: " + (grupcom == (byte) 0x8B) + " : " + (volcom == (byte) 0x0B) + " : " + (volcom == (byte) 0x05));

        try {
            // Volume report: byte 5 is the mute state and byte 6 the volume level, which suits
            // seekBarVolume's 0–30 range.
            if (grupcom == (byte) 0x8B && volcom == (byte) 0x05) {
                state = DarkModeActivity.hexToInt(READ[5]);
                volume =DarkModeActivity. hexToInt(READ[6]);
                // Stored even while the user is dragging, so the next ACTION_MOVE compares against
                // the device's value.
                volumeNow=volume;
                if(flagVolume)
                seekBarVolume.setProgress(volume);

                // State 0 shows the normal speaker icon and any other value shows the muted icon.
                if (state == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                }else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }

            } else if (grupcom == (byte) 0x84 && volcom == (byte) 0x2B) {
                state = DarkModeActivity.hexToInt(READ[5]);
                if (state == 0) {
                    MicPrior=getString(R.string.micprior)+" on";
                } else if (state == 1) {
                    MicPrior=getString(R.string.micprior)+" off";
                }

            } else if (grupcom == (byte) 0x8B && volcom == (byte) 0x0C) {
                // Surround report: byte 5 selects the off (0) or on (1) icon, and other values
                // leave the icon unchanged.
                Log.e("SURR", "readMSG: "+ DarkModeActivity.bytesToHex(READ) );
                state = DarkModeActivity.hexToInt(READ[5]);
                Log.e(TAG, "surround: "+state);
                if (state == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (state ==1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
     // pesan dari button mode
            } if (grupcom == (byte) 0x81 && volcom == (byte) 0x02) {
               // mode source
                int param1= DarkModeActivity.hexToInt(READ[5]);
                // Mode change from the device: value 3 keeps this screen open, 17 asks the host to
                // turn off, and any other value is passed back as the "mode" extra so the host can
                // switch screens.
                Log.e(TAG, "readMSG1: "+param1 );
                Intent intent = new Intent();
                switch (param1){
                    case 3:
                        // stay on this screen
                        return;

                    case 17:
                        // turnoff
                        intent.putExtra("turnoffnowplaying", true);
                        break;

                    default:
                        intent.putExtra("mode", param1);
                        break;
                }
                // The caller reads the result extras after finish(); getActivity() must be
                // non-null here, and if it is null the exception is swallowed by the catch below.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }else if (grupcom == (byte) 0x81 && volcom == (byte) 0x03) {
                // Same handling as the previous branch for the second mode command byte, with
                // identical result extras.
                int param1= DarkModeActivity.hexToInt(READ[5]);
                Log.e(TAG, "readMSG2: "+param1 );
                Intent intent = new Intent();
                switch (param1){
                    case 3:
                        // stay on this screen
                        return;
                    case 17:
                        // turnoff
                        intent.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        intent.putExtra("mode", param1);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
                else if ((grupcom == (byte) 0x84 && volcom == (byte) 0x06)||volcom == (byte) 0x05) {
      // menyimpan eq
                eq_now= DarkModeActivity.hexToInt(READ[5]);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Routes hardware volume keys to the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Registered here and unregistered in onDestroy; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        IntentFilter iff = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver,iff,ContextCompat.RECEIVER_NOT_EXPORTED);

        View rootview = inflater.inflate(R.layout.fragment_pas8bf22_nowplaying, container, false);

        // Back finishes without a result, so the caller sees no extras.
        btnBack = rootview.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = rootview.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "gohome" extra tells the calling activity to return to its home screen as
                // well.
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = rootview.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Size is read but not used further in this handler; the popup width is a fixed
                // 244 dp converted to pixels for the current screen density.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                // Items are added in a fixed order, and the position checks below depend on it:
                // with MCU "BP" there are four items (change device, Karaoke, Record, turn off),
                // otherwise two (change device, turn off).
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                if (Constans.MCU.equals("BP")) {
                    firaPopupMenu.addMenuItem("Karaoke");
                    firaPopupMenu.addMenuItem("Record");
                }

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();

                        if (Constans.MCU.equals("BP")) {
                            if (position == 0) {
                                // Sets the shared FROMCHANGEDEVICE flag before returning
                                // "changedevice", so other screens can tell that the device list
                                // was opened from here.
                                Constans.FROMCHANGEDEVICE=true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            } else if (position == 2) {

                                Intent i = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(i, 99);
                            }
                            else if (position == 3) {
                                // turn off
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            // Without MCU "BP" the menu has only two items, so position 1 means
                            // turn off here.
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE=true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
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

        // Casts the host to BasicActivity, so this fragment can only be hosted by that activity
        // type; it registers for onMetaChanged callbacks.
        setMusicStateListener();
        initComponents(rootview);

        // send command get state muted
        DarkModeActivity.sendmessage(Constants.volstatus,TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight,TAG);

        btnSurround=rootview.findViewById(R.id.surround);
        btnEq=rootview.findViewById(R.id.equalizer);

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the toggle; the icon changes when the device reports the new surround
                // state back.
                DarkModeActivity.sendmessage(Constants.surround,TAG);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
      return rootview;
    }

    /**
     * Binds the player views and wires their listeners; it relies on the views found here being
     * present in the layout and ends with the first song-detail and repeat-state refresh.
     */
    public void initComponents(View rootview) {
        imvAlbumArt         = rootview.findViewById(R.id.album_art);
        btnNext             = rootview.findViewById(R.id.next);
        btnPrevious         = rootview.findViewById(R.id.previous);
        btnRepeat           = rootview.findViewById(R.id.repeat);
        btnMute             = rootview.findViewById(R.id.mute);
        txtSongTitle        = rootview.findViewById(R.id.song_title);
        txtSongAlbum        = rootview.findViewById(R.id.song_album);
        txtSongArtist       = rootview.findViewById(R.id.song_artist);
        txtElapsedTime      = rootview.findViewById(R.id.song_elapsed_time);
        btnPlayPause        = rootview.findViewById(R.id.play_pause);
        circularSeekBarProgress = rootview.findViewById(R.id.circular_seekbar);
        btnVolumeDown       = rootview.findViewById(R.id.volume_down);
        btnVolumeUp         = rootview.findViewById(R.id.volume_up);
        btnSuperbass        = rootview.findViewById(R.id.btn_superbass);
        seekBarVolume       = rootview.findViewById(R.id.seekbar_volume);
        ptmInfo             = rootview.findViewById(R.id.ptm_info);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art shows the info panel, and tapping the panel hides it
                // again.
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


        // Device volume runs from 0 to 30, which also keeps the char cast in setVolume small.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The listener returns false, so the SeekBar still handles each event itself
                // afterward; because this runs first, getProgress on a move returns the value from
                // the previous event.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                       flagVolume=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(TAG, "onTouchMOVE: "+((SeekBar)v).getProgress());

                       if(volumeNow!=((SeekBar)v).getProgress()){
                           volumeNow=((SeekBar)v).getProgress();
                           // Sends only on change, so when the thumb is held still during a move
                           // no duplicate volume commands go out.
                           DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)volumeNow),TAG);
                       }

                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms device reports may move the bar again, and the final
                        // position is sent once more so the last drag step reaches the device even
                        // if no further move event sent it.
                        Handler handler = new Handler();
                        Log.e(TAG, "onTouchUP: "+((SeekBar)v).getProgress());

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume=true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)(((SeekBar)v).getProgress())), TAG);

                            }
                        }, 500);


                        break;
                }
                return false;
            }
        });


        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);



            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume up, down and mute only send commands; the bar and icon follow the
                // device's next volume report.
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.mute,TAG);

            }
        });
        Toolbar toolbar = (Toolbar) rootview.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; when present it becomes the support action bar
        // with an up arrow and a fixed title.
        if (toolbar != null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }

        // Sets the first play/pause icon from the current playback state before any meta change
        // arrives.
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }

        setSongDetails();
    }

    /**
     * Fills in the song views, then attaches the seek, next, previous, play/pause and repeat
     * handlers.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous run 200 ms after the tap instead of at once.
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
     * Chooses the repeat icon from MusicPlayer's modes, falling back to repeat-off; for example
     * repeat 2 with shuffle 1 shows the shuffle icon, and repeat 0 keeps the off icon. The click
     * listener is reattached on every call and refreshes the icon right after cycling.
     */
    public void updateRepeatState() {

        if (btnRepeat != null) {
            if (getActivity() != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
                if (getActivity() != null) {
                    // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffle
                    if (MusicPlayer.getRepeatMode() == 2) {
                        if (MusicPlayer.getShuffleMode() == 0) {
                            drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                        } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                            drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                        }
                    } else if (MusicPlayer.getRepeatMode() == 1) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
                    }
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
        }
    }

    /**
     * Refreshes everything that depends on the current track and restarts the progress loop; it is
     * called on creation and from onMetaChanged.
     */
    public void updateSongDetails() {

        // Album art is reloaded unless this refresh follows a play/pause tap, which leaves the
        // track unchanged; the image is cached in memory and a blank graphic shows on failure.
        if (!duetoplaypause && imvAlbumArt != null) {
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.grfx_blank_music)
                    .build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

            });
        }
        // Cleared on every call, so only the first refresh after a play/pause tap skips the art.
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
            // Duration and position are in milliseconds, as the /1000 conversions for the
            // elapsed-time text show.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removing pending ticks first keeps only the tick posted below queued on the bar,
                // instead of stacking a new loop on each track change.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise; isPlayPauseAnimating is only
     * logged.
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
     * One progress tick: moves the bar and the "x of y" text to the current position, then
     * reschedules itself only while music is playing, the counter is below zero after its
     * decrement, and the fragment is not paused. Once playback stops the loop ends until onResume
     * or updateSongDetails posts it again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if(circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims the next tick half a second past the next whole second, in the range
                // 501–1500 ms; for example, at position 12,300 ms the delay is 1500 − 300 = 1200
                // ms, so the next tick runs at about 13,500 ms.
                int delay = (int)(1500 - (position % 1000));
                if(overflowcounter<0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }

        }
    };

    private void setSeekBarListener() {
        if(circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; the bar updates made by mUpdateProgress report
                    // fromUser false and so do not loop back into a seek.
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
     * Marks the next refresh as coming from play/pause, then toggles playback 300 ms later; the
     * icon changes when the resulting meta change reaches updateSongDetails.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, and any open popup is dismissed here as well.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if(circularSeekBarProgress != null) {
            // Posts a tick without removing earlier ones first, which restarts the progress loop
            // if it stopped while playback was paused.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        // Track or play-state changes from MusicPlayer arrive here through the listener set in
        // setMusicStateListener.
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    public void setMusicStateListener(){
        ((BasicActivity)getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Copies the system music-stream volume into seekBarVolume on each settings change; its own
     * changes are not delivered because deliverSelfNotifications returns false.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver( Context c, Handler handler) {
            super(handler);

            audioManager = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);

        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

            // Reads the stream volume on the handler's thread and writes it straight to the bar,
            // so it depends on seekBarVolume already being bound.
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            seekBarVolume.setProgress((int)currentVolume);
        }
    }
}
