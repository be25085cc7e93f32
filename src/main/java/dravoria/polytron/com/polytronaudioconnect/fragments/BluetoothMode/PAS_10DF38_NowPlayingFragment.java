/*
 * Runs the Bluetooth-mode now-playing screen. It shows the current track from MusicPlayer and
 * forwards play, seek, repeat and skip actions to it. It turns the volume, mute, light and
 * surround controls into commands sent through DarkModeActivity.sendmessage. Incoming messages
 * arrive as local broadcasts with action "sendingmessage", carrying a byte array that readMSG
 * parses to update icons and the volume bar, or to finish the host activity with a result.
 * onCreateView registers the receiver, binds the views, then requests volume and light status;
 * onDestroy unregisters it. A self-rescheduling runnable keeps the circular progress bar and
 * elapsed-time text in step while a track plays.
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

public class PAS_10DF38_NowPlayingFragment extends Fragment implements MusicStateListener {

    ImageView imvAlbumArt;
    /**
     * Static, so it is shared by every instance; in the shown code it is only read, for the log
     * line in updatePlayPauseFloatingButton.
     */
    private static boolean isPlayPauseAnimating = false;
    ImageButton btnNext, btnPrevious, btnRepeat,btnSurround;
    ImageButton btnHome, btnBack, btnPopupMenu;
    ImageButton btnSuperbass, btnEq, btnLight;
    ImageButton btnMute,btnVolumeUp,btnVolumeDown;
    FiraPopupMenu firaPopupMenu;
    RelativeLayout ptmInfo;
    SeekBar seekBarVolume;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    ImageButton btnPlayPause;
    /**
     * Last volume level sent from a drag or reported by the device; ACTION_MOVE compares against
     * it so an unchanged thumb position sends no duplicate command.
     */
    private int volumeNow;
    CircularSeekBar circularSeekBarProgress;
    /**
     * While true, mUpdateProgress stops rescheduling itself; onResume clears it and restarts the
     * chain.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so the next updateSongDetails skips reloading the album art, then
     * cleared there.
     */
    private boolean duetoplaypause = false;
    private AudioManager audioManager;
    /**
     * Used both as the log tag and as the sender argument of every DarkModeActivity.sendmessage
     * call in this class.
     */
    private static String CT_NOW_PLAYING="NowPlayingFragment";
    /**
     * Balances decrements and increments inside mUpdateProgress; a tick reschedules only when the
     * value is negative after its own decrement.
     */
    private int overflowcounter = 0;

    /**
     * False while the user's finger is on the volume bar, so volume reports parsed in readMSG do
     * not move the thumb under the finger.
     */
    private boolean flagVolume=true;
    /**
     * Holds the equalizer value parsed from an incoming message; the shown code only stores it.
     */
    private int eq_now;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hardware volume keys act on the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Registered as not exported, so only broadcasts from inside the app reach readMSG;
        // onDestroy must unregister it, or the receiver outlives the fragment.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View rootView = inflater.inflate(R.layout.fragment_pas_10df38_nowplaying, container, false);
        btnSurround = rootView.findViewById(R.id.surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The surround icon is not changed here; it changes only when readMSG receives the
               // surround reply.
               DarkModeActivity.sendmessage(Constants.surround,CT_NOW_PLAYING);
               Log.e("minta surround",Constants.surround.toString());
           }
       });
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default result; the home
                // and menu actions below differ only by the extra they put in the result intent.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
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

        btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The popup width is a fixed 244 dp converted to pixels for the current screen
                // density; the display size read just above does not affect it.
                int displayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, displayWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        Intent intent = new Intent();
                        switch (i)
                        {
                            case 0:
                                // The static flag is set before finishing so that code running
                                // after this activity closes can see that change-device was
                                // chosen.
                                Constans.FROMCHANGEDEVICE=true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent1, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                // Playback is toggled before the activity finishes with the
                                // "turnoff" extra.
                                MusicPlayer.pausePlaySong();
                                Intent intent2 = new Intent();
                                intent2.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, intent2);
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

        // The cast in setMusicStateListener requires the host activity to be a BasicActivity;
        // otherwise a ClassCastException is thrown here.
        setMusicStateListener();
        initComponents(rootView);
        // The status requests are sent only after initComponents has bound the views, because
        // readMSG writes to seekBarVolume, btnMute and btnLight when the replies arrive.
        DarkModeActivity.sendmessage(Constants.volstatus,CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight,CT_NOW_PLAYING);

        return rootView;
    }

    /**
     * Binds every view, wires the volume, light, equalizer and superbass controls, sets up the
     * toolbar, and finally fills in track details through setSongDetails.
     */
    public void initComponents(View rootView) {
        Toolbar toolbar;
        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        btnNext = (ImageButton) rootView.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
        btnRepeat = (ImageButton) rootView.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);
        txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        circularSeekBarProgress =  (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);
        btnVolumeDown =  (ImageButton) rootView.findViewById((R.id.volume_down));
        btnVolumeUp =  (ImageButton) rootView.findViewById((R.id.volume_up));
        btnLight =  (ImageButton) rootView.findViewById((R.id.light));
        btnEq=(ImageButton) rootView.findViewById(R.id.equalizer);
        btnSuperbass=(ImageButton) rootView.findViewById(R.id.btn_superbass);
        seekBarVolume = (SeekBar) rootView.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) rootView.findViewById((R.id.ptm_info));

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the album art reveals the info panel, and a tap on the panel hides it
                // again, so the two listeners together act as a toggle.
                if(ptmInfo.getVisibility()!=View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        // Volume levels run 0 to 30; the progress value is cast to char and passed to
        // DarkModeActivity.setVolume as the level byte.
        seekBarVolume.setMax(30);

        // Returning false lets the SeekBar still handle the touch and move its thumb; this
        // listener only watches the gesture to send commands.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch ((event.getAction())) {

                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;

                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the final level is sent again after 500 ms, and incoming
                        // volume reports are accepted again at the same moment. For example, if a
                        // drag ends at 18, then 500 ms later flagVolume becomes true and
                        // setVolume(18) is sent.
                        Handler handler = new Handler();

                        Log.e(CT_NOW_PLAYING, "onTouchUP: "+((SeekBar) v).getProgress() );
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        Log.e(CT_NOW_PLAYING, "onTouchMOVE: "+((SeekBar) v).getProgress() );
                        // Commands are sent only when the level actually changes. A drag from 12
                        // through 12, 13, 13, 14 sends 13 and 14 once each.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),CT_NOW_PLAYING);
                        }
                        break;
                }
                return false;
            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The volume step buttons and mute send fixed commands; the bar and mute icon
                // update only when the device reply is parsed in readMSG.
                DarkModeActivity.sendmessage(Constants.voldown,CT_NOW_PLAYING);

            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup,CT_NOW_PLAYING);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              DarkModeActivity.sendmessage(Constants.mute,CT_NOW_PLAYING);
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

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A short press sends next_color and a long press sends random_color; returning
               // true from the long press stops the short click from also firing.
               DarkModeActivity.sendmessage(Constants.next_color,CT_NOW_PLAYING);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              DarkModeActivity.sendmessage(Constants.random_color,CT_NOW_PLAYING);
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

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The action bar is configured only when the layout contains a toolbar; the title is a
        // fixed string.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }


        // Guarded because updatePlayPauseFloatingButton dereferences btnPlayPause without a null
        // check.
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }

        setSongDetails();

    }

    /**
     * Refreshes the displayed track and then attaches the seek, next, previous, play/pause and
     * repeat handlers.
     */
    private void setSongDetails() {

        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Skip commands run on a 200 ms delay rather than inside the click callback; a
                    // quick double tap posts two separate skips.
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
                            // Passes false as the second argument to MusicPlayer.previous; the
                            // called code decides what that flag does.
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);

                }
            });
        }

        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        }
        // Also sets the repeat button's click handler, so the repeat icon and its listener are
        // ready after this first call.
        updateRepeatState();

    }

    /**
     * Chooses the repeat button icon from MusicPlayer's repeat and shuffle modes and rewires the
     * click so that each tap cycles the mode and redraws.
     */
    public void updateRepeatState() {

        if (btnRepeat != null && getActivity() != null) {
            // Defaults to the repeat-off icon, which stays when the repeat mode is neither 2 nor
            // 1, or when mode 2 comes with a shuffle value other than 0, 1 or 2.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);

            if (getActivity() != null) {
                // repeat mode 2: repeat all, 1: repeat current; shuffle mode 0: none, 1/2: shuffled
                if (MusicPlayer.getRepeatMode() == 2) {

                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 ||
                            MusicPlayer.getShuffleMode() == 2) {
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
                        // Re-running this method after cycling refreshes the icon; it also
                        // replaces the click listener with an identical one.
                        updateRepeatState();
                    }
                });
            }
        }

    }

    /**
     * Called on creation and from onMetaChanged; it reloads art, text and play state, and restarts
     * the progress chain for the new duration.
     */
    public void updateSongDetails() {

        if (imvAlbumArt != null && !duetoplaypause) {

            // The album art is cached in memory and falls back to the blank music graphic when
            // loading fails; the listener callbacks do nothing.
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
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

        // Cleared after the check, so the skip caused by a play/pause tap applies to one refresh
        // only.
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
            // The duration is cast to int for the bar maximum, so progress and position share the
            // same units as MusicPlayer.duration().
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());

            if (mUpdateProgress != null) {
                // Removing any pending tick before posting a new one keeps a single update chain
                // running instead of stacking one more per track change.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }

            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseFloatingButton() {

        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying()+" : "+isPlayPauseAnimating );

        // Shows the pause icon while playing and the play icon otherwise, so the icon names the
        // action a tap will take.
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));

        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }

    }

    /**
     * One progress tick: it shows the current position, then reposts itself while playback
     * continues, which forms a repeating chain.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null && getActivity() != null) {
                    // Time values are passed in whole seconds. A position of 65,400 ms in a
                    // 200,000 ms track is formatted from 65 and 200, joined by " of ".
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(),
                            (position / 1000)) + " of " + Utility.makeShortTimeString(getActivity(),
                            (MusicPlayer.duration() / 1000)));
                }
            }

            // With a single chain the counter goes from 0 to -1 here and back to 0 when the tick
            // reschedules, so it is unchanged between ticks. When playback has stopped it is left
            // one lower.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims the next tick about half a second past the next whole-second boundary. A
                // position of 12,340 ms gives 1500 - 340 = 1160 ms; delays range from 501 to 1500
                // ms.
                int ms = (int) (1500 - (position % 1000));

                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    // Nothing is posted when playback is not playing, so the chain ends until
                    // updateSongDetails or onResume starts it again.
                    circularSeekBarProgress.postDelayed(mUpdateProgress, ms);
                }
            }
        }
    };

    // Play and pause the song
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The flag is set before the delayed toggle, so any metadata refresh that follows
            // skips the album-art reload.
            duetoplaypause = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The toggle runs 300 ms after the tap; the icon changes only when a later
                    // refresh calls updatePlayPauseFloatingButton.
                    MusicPlayer.playOrPause();
                }
            }, 300);

        }
    }

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // The fromUser check keeps the setProgress calls made by mUpdateProgress from
                    // seeking playback back to the position it just reported.
                    if (fromUser) { //user change the progress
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
    public void onMetaChanged() {
        // Invoked through the MusicStateListener registered with the host activity in
        // setMusicStateListener.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the popup is dismissed as well, if it was
        // ever created.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Restarts the progress chain after the fragment returns. A pending tick is not removed
        // first, so a chain still queued keeps running alongside the new one.
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
    }
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "title" extra is only logged; only the "databuff" byte array is parsed.
            String stext = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+stext);
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    /**
     * Dispatches on byte 3 and byte 4 of the buffer. Payload bytes are read from index 5 and, for
     * volume and light, index 6.
     */
    public void readMSG(byte[] readBuffer) {

        // The length check only covers bytes 3 and 4. A buffer that ends before a payload byte
        // throws, and the catch-all at the end swallows it, so the message is dropped without any
        // update.
        if (readBuffer == null || readBuffer.length < 5) {
            return;
        }

        Log.e("EQualizer", DarkModeActivity.bytesToHex(readBuffer));
        byte cmdview = readBuffer[3];
        byte cmdcode = readBuffer[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (cmdview == (byte) 0x8B) + " : " + (cmdcode == (byte) 0x0B) + " : " + (cmdcode == (byte) 0x05));
        try {
            // Byte 5 drives the mute icon, where 0 means unmuted, and byte 6 becomes the volume
            // level. volumeNow always takes the level, but the thumb moves only when no drag is in
            // progress.
            if (cmdview == (byte) 0x8B && cmdcode == (byte) 0x05)//menerima volume
            {
                int statusmute = DarkModeActivity.hexToInt(readBuffer[5]);
                int vol = DarkModeActivity.hexToInt(readBuffer[6]);
                volumeNow = vol;
                if(flagVolume)
                    seekBarVolume.setProgress(vol);
                if(statusmute==0)
                {
                    btnMute.setImageResource(R.drawable.ic_volume_2);

                }
                else
                {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }

            } else if (cmdview == (byte) 0x8B && cmdcode == (byte) 0x0B) {//bizzlight
                int bazzlight = DarkModeActivity.hexToInt(readBuffer[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + bazzlight);


                // Constans.changeBgLight receives the light button and the level from byte 6 and
                // updates the button's appearance.
                Constans.changeBgLight(btnLight,bazzlight);

            }else if (cmdview == (byte) 0x8B && cmdcode == (byte) 0x0C) {//surround
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(readBuffer));
                int surround = DarkModeActivity.hexToInt(readBuffer[5]);
                Log.e(CT_NOW_PLAYING, "surround: " + surround);

                // Only values 0 and 1 change the surround icon; any other value leaves it as it
                // is.
                if (surround==0x00){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if (surround==0x01){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }

            }
            // This check starts a separate if chain from the 0x8B branches above, but the two
            // never both match because byte 3 differs. Both 0x81 branches below behave the same
            // for byte 5.
            if (cmdview == (byte) 0x81 && cmdcode == (byte) 0x02) {
                int tesmode = DarkModeActivity.hexToInt(readBuffer[5]);
                Intent intent = new Intent();
                // Value 0x03 is ignored. Value 17 finishes the activity with "turnoffnowplaying".
                // Any other value finishes it with that value as the "mode" extra, so the caller
                // decides where to go next.
                switch (tesmode) {
                    case 0x03:
                        break;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                        break;
                    default:
                        intent.putExtra("mode", tesmode);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                        break;
                }
            }
            else if (cmdview == (byte) 0x81 && cmdcode == (byte) 0x03) {
                int tesmode = DarkModeActivity.hexToInt(readBuffer[5]);
                Intent intent = new Intent();
                switch (tesmode) {
                    case 0x03:
                        break;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                        break;
                    default:
                        intent.putExtra("mode", tesmode);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                        break;
                }
            }
            else if (cmdview == (byte) 0x84 && (cmdcode == (byte) 0x06 || cmdcode == (byte) 0x05)) {//Kondisi awal Eq
                eq_now = DarkModeActivity.hexToInt(readBuffer[5]);

            }
        } catch (Exception c) {
        }
    }
    /**
     * Mirrors the system music-stream volume into the volume bar whenever a watched setting
     * changes; it must be created and registered by the caller with a Handler to run on.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this observer causes itself are not delivered back to
            // it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The stream volume is applied to a bar whose maximum is 30, so the thumb position
            // reflects the raw stream index.
            seekBarVolume.setProgress(vol);


        }
    }
}
