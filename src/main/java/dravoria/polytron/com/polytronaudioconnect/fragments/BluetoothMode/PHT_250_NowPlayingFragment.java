/*
 * Shows a now-playing screen that drives local music playback and sends device commands through
 * DarkModeActivity.sendmessage, such as volume, mute, bazzoke, surround and light. onCreateView
 * registers a receiver for "sendingmessage" broadcasts, wires the buttons, registers this fragment
 * as the host's music state listener, and then asks for volume and bazzoke/light status. Each
 * broadcast byte array goes to readMSG, which updates the volume and effect views or closes the
 * host activity when the mode changes. Track details and the circular progress bar refresh through
 * onMetaChanged and updateSongDetails, and mUpdateProgress reposts itself while music plays. The
 * receiver is unregistered in onDestroy.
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

public class PHT_250_NowPlayingFragment extends Fragment implements MusicStateListener  {

    /**
     * Used in log lines and passed as the sender argument of every sendmessage call in this
     * fragment.
     */
    private static String TAG = "PHT_230_225_NowPlayingFragment";
    ImageButton btnBack,btnHome,btnBazzoke,btnEq,btnSurround,btnLight,btnPopupMenu;
    ImageButton btnNext,btnPrevious,btnPlayPause,btnRepeat,btnVolumeDown,btnVolumeUp,btnMute;
    ImageView imvAlbumArt;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    FiraPopupMenu firaPopupMenu;
    private static boolean isPlayPauseAnimating =false;

    SeekBar seekBarVolume;

    /**
     * Gates the rescheduling in mUpdateProgress; onResume sets it to false before restarting the
     * progress chain.
     */
    private boolean fragmentPaused = false;
    private AudioManager audioManager;
    /**
     * Set by a play/pause tap so that the next updateSongDetails skips reloading the album art;
     * updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Each mUpdateProgress run decrements this, and only a negative result lets it repost and add
     * one back. For example, a playing run goes from 0 to -1, posts, and returns to 0.
     */
    private int overflowcounter = 0;
    RelativeLayout ptmInfo;
    /**
     * Last known device volume, set from a 0x8B/0x05 reply or while dragging; ACTION_MOVE compares
     * against it so an unchanged value is not sent again.
     */
    private int volumeNow;
    private int eq_now;

    /**
     * False while the finger is on the volume bar, from ACTION_DOWN until 500 ms after ACTION_UP,
     * so that incoming volume replies don't move the thumb under the user.
     */
    private boolean flagVolume=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the media stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


        IntentFilter filter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,filter,ContextCompat.RECEIVER_NOT_EXPORTED);
        // Defining View
        View view = inflater.inflate(R.layout.fragment_pht_250_nowplaying, container, false);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setting a result, unlike the home and popup actions, which set
                // RESULT_OK with an extra.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });
        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result intent carries "gohome" = true so the launching activity can tell
                // this exit apart from the others.
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp into pixels for the popup width; at a display density of 2.0
                // this gives 488 px.
                int PIXELS = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, PIXELS);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order the items were added: 0 is change device and
                        // 1 is turn off.
                        switch (position){
                            case 0:
                                // Sets the static Constans.FROMCHANGEDEVICE flag before finishing,
                                // together with the "changedevice" extra.
                                Constans.FROMCHANGEDEVICE=true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Calls MusicPlayer.pausePlaySong before returning the "turnoff"
                                // result.
                                MusicPlayer.pausePlaySong();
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

        // Must run with a BasicActivity host, or the cast in setMusicStateListener throws
        // ClassCastException.
        setMusicStateListener();
        initComponents(view);
        // Asks the device for volume and bazzoke/light status; any reply reaches readMSG through
        // the receiver registered above.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
        return view;
    }


    /**
     * Looks up the views and wires the device-command buttons, then calls setSongDetails, which
     * needs these fields already assigned.
     */
    public void initComponents(View inflatedView) {
        imvAlbumArt = (ImageView) inflatedView.findViewById(R.id.album_art);
        btnNext = (ImageButton) inflatedView.findViewById(R.id.next);
        btnPrevious = (ImageButton) inflatedView.findViewById(R.id.previous);
        btnRepeat = (ImageButton) inflatedView.findViewById(R.id.repeat);
        btnMute = (ImageButton) inflatedView.findViewById(R.id.mute);
        txtSongTitle = (TextView) inflatedView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) inflatedView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) inflatedView.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) inflatedView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) inflatedView.findViewById(R.id.play_pause);
        circularSeekBarProgress = (CircularSeekBar) inflatedView.findViewById(R.id.circular_seekbar);
        btnVolumeDown = (ImageButton) inflatedView.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) inflatedView.findViewById(R.id.volume_up);
        seekBarVolume = (SeekBar) inflatedView.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) inflatedView.findViewById(R.id.ptm_info);
        btnBazzoke = (ImageButton) inflatedView.findViewById(R.id.bazzoke);
        btnEq = (ImageButton) inflatedView.findViewById(R.id.equalizer);
        btnSurround = (ImageButton) inflatedView.findViewById(R.id.surround);
        btnLight = (ImageButton) inflatedView.findViewById(R.id.light);
        btnLight.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Only sends the command; the light icon is
                                                    // repainted later, when readMSG handles a 0x8B/0x0B
                                                    // message through Constans.changeBgLight.
                                                    DarkModeActivity.sendmessage(Constants.next_color, TAG);
                                                }
                                            }
        );

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // The bazzoke icon is not toggled here; it follows
                                              // byte 5 of a 0x8B/0x0B message in readMSG.
                                              DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                                          }
                                      }
        );

        btnSurround.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               // As with bazzoke, the surround icon changes only
                                               // when readMSG receives a 0x8B/0x0C message.
                                               DarkModeActivity.sendmessage(Constants.surround, TAG);

                                           }
                                       }
        );


        btnEq.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         Intent intent = new Intent(getContext(), EqualizerActivity.class);
                                         // Opens the equalizer with request code 1 and slides it
                                         // in from the right.
                                         startActivityForResult(intent, 1);
                                         getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                     }
                                 }
        );
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Tapping the album art shows the ptmInfo overlay, and
                                        // tapping the overlay hides it with GONE.
                                        if(ptmInfo.getVisibility()!=View.VISIBLE)
                                            ptmInfo.setVisibility(View.VISIBLE);

                                    }
                                }
        );

        ptmInfo.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    view.setVisibility(View.GONE);

                                                }
                                            }
        );
        // Volume range 0 to 30; the progress value is cast to char and handed to
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
                                             @Override
                                             public boolean onTouch(View view, MotionEvent motionEvent) {

                                                 int pressed = motionEvent.getAction();

                                                 switch (pressed) {
                                                     case MotionEvent.ACTION_DOWN: {
                                                         // From here on, readMSG stops moving the bar until
                                                         // the delayed runnable on release sets the flag
                                                         // back.
                                                         flagVolume=false;
                                                         break;
                                                     }
                                                     case MotionEvent.ACTION_MOVE: {
                                                         Log.e(TAG, "onTouchMOVE: " + ((SeekBar) view).getProgress());
                                                         // Sends only on a change, so repeated move events at
                                                         // 12 send nothing and a step from 12 to 13 sends
                                                         // once.
                                                         if(volumeNow!=  ((SeekBar) view).getProgress()) {
                                                             volumeNow = ((SeekBar) view).getProgress();
                                                             DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                                                         }
                                                         break;
                                                     }

                                                     case MotionEvent.ACTION_UP: {
                                                         // After release, waits 500 ms before accepting
                                                         // device updates again, then sends the final
                                                         // position once more so the device ends on the value
                                                         // shown.
                                                         Handler handler = new Handler();
                                                         Log.e(TAG,"onTouchUP: " + ((SeekBar) view).getProgress());
                                                         handler.postDelayed(new Runnable() {
                                                             public void run() {
                                                                 flagVolume=true;
                                                                 DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), TAG);

                                                             }
                                                         },500);
                                                         break;
                                                     }
                                                 }
                                                 // Returning false leaves the event to the SeekBar
                                                 // itself, so the thumb still follows the finger.
                                                 return false;
                                             }
                                         }
        );


        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // Sends a step command only; the bar follows
                                                 // whatever volume the device reports back to
                                                 // readMSG.
                                                 DarkModeActivity.sendmessage(Constants.voldown, TAG);
                                             }
                                         }
        );
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               DarkModeActivity.sendmessage(Constants.volup, TAG);
                                           }
                                       }
        );

        btnMute.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               DarkModeActivity.sendmessage(Constants.mute, TAG);
                                           }
                                       }
        );

        final Toolbar toolbar = (Toolbar) inflatedView.findViewById(R.id.toolbar);
        // The layout may have no toolbar; the action bar is set up only when one is found.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }
        setSongDetails();
    }

    //MUSIC CONTROLLER CODE




    private void setSongDetails() {
        // Fills in album art, title, album, artist and progress first, then attaches the control
        // listeners.
        updateSongDetails();  //shows the current track's info
        // Seekbar Listener
        setSeekBarListener();
        // NextButton Listener
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A Handler created on the UI thread runs the call 200 ms later on that
                    // thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Same 200 ms delay as next.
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
     * Picks the repeat icon from the player modes: repeat 2 with shuffle 0 shows repeat_on, repeat
     * 2 with shuffle 1 or 2 shows shuffle_on, repeat 1 shows repeat_once, and anything else stays
     * repeat_off. A tap cycles the mode and calls this method again to repaint.
     */
    public void updateRepeatState() {
        if (btnRepeat != null) {
            // getResources needs an attached fragment, so a detached fragment returns before any
            // drawable lookup.
            if (getActivity() == null)return;
            Drawable d = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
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
                btnRepeat.setImageDrawable(d);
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
        // Skipped after a play/pause tap, because the track and its art are unchanged.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Loads art from the album id's URI, cached in memory, with a blank music graphic
                // when loading fails; the listener callbacks do nothing.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                        new DisplayImageOptions.Builder().cacheInMemory(true)
                                .showImageOnFail(R.drawable.grfx_blank_music)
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
            // Duration and position go to the same bar, so max and progress share one unit; both
            // are narrowed to int.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            //Remove any pending updates and update the current progress
            if (mUpdateProgress != null) {
                // Removing any pending run before posting keeps one progress chain, not one more
                // per metadata change.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Byte 3 selects the message group and byte 4 the function; the payload starts at byte 5. Each
     * branch below touches only the views for its own message type.
     */
    public void readMSG(byte[] buff) {

        Log.e("EQualizer", DarkModeActivity.bytesToHex(buff));

        byte def = buff[3];
        byte faunction = buff[4];
        Log.e(TAG, "readMSG: " + (def==(byte)0x8B) + " : "+(faunction==0x0B)+" : "+(faunction==0x05));
        // Any exception inside, such as a short buffer or a view that is not set, is caught and
        // ignored, so that message is dropped.
        try {

            // Volume reply: byte 5 is the mute state (0 shows the unmuted icon) and byte 6 the
            // volume.
            if (def == (byte) 0x8B && faunction == 0x05) {
                //volxx
                int mute = DarkModeActivity.hexToInt(buff[5]);
                int vol = DarkModeActivity.hexToInt(buff[6]);
                this.volumeNow=vol;
                // Skipped while the user is dragging, although volumeNow is still updated.
                if (flagVolume)
                    seekBarVolume.setProgress(vol);

                if(mute==0){
                   btnMute.setImageResource(R.drawable.ic_volume_2);
                }else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            }

            // Mode report: mode 3 keeps this screen open, 17 finishes with "turnoffnowplaying",
            // and any other value finishes with it as "mode". For example, 5 returns RESULT_OK
            // with mode=5.
            if(def == (byte) 0x81 && faunction == 0x02){
                int modex = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG1: "+modex );
                Intent intent = new Intent();
                // any mode other than 3 leaves this screen
                if (modex != 3) {
                    if (modex == 17) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", modex);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }else if(def == (byte) 0x81 && faunction == 0x03){
                int modex = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG2: "+modex );
                Intent intent = new Intent();
                if (modex != 3) {
                    if (modex == 17) {
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", modex);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }else if(def == (byte) 0x8B && faunction == 0x0B){
                //set bazzle
                int bazzle = DarkModeActivity.hexToInt(buff[5]);
                // Byte 5 sets the bazzoke icon, off for 0 and on for anything else, and byte 6 is
                // passed to Constans.changeBgLight for the light button.
                int color = DarkModeActivity.hexToInt(buff[6]);

                if(bazzle==0){
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                }else{
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                Constans.changeBgLight(btnLight,color);
            }else if(def == (byte) 0x8B && faunction == 0x0C){
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                int surr = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "surround: " +surr );
                // Only 0 and 1 change the surround icon; other values leave it as it was.
                if(surr==0){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else
                if(surr==1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

        }catch (Exception e){

        }


    }
    /**
     * Forwards the "databuff" byte array of each matching broadcast to readMSG; the "title" extra
     * is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };



    /**
     * Reflects MusicPlayer.isPlaying at the moment of the call, so callers must call it again
     * after playback state changes.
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
     * Updates the progress bar and the "x of y" elapsed text, then reposts itself only while music
     * plays and the fragment is not marked paused.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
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
                // Aims each tick half a second past a whole second. At position 12300 ms the delay
                // is 1500 - 300 = 1200 ms, so the next run comes at about 13500 ms.
                int delay = (int) (1500 - (position % 1000));
                // Once playback stops, the chain ends; onResume or updateSongDetails starts it
                // again.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    /**
     * Marks the tap so that updateSongDetails keeps the art, then toggles playback after 300 ms;
     * the icon is repainted by the next updateSongDetails call.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            duetoplaypause = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }


    /**
     * Only user-driven changes seek the player; progress set by mUpdateProgress does not lead to a
     * seek here.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }
            });
        }
    }


    //Settings Content Observer Class
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        /**
         * Reads the media stream volume through its own AudioManager whenever the observed content
         * changes.
         */
        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returns false, so changes this observer triggers itself are not reported back to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The stream volume goes straight into seekBarVolume, whose max is set to 30.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }


    /* Cleanup for Lifecycle management*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView; without it the receiver would keep calling
        // readMSG on a destroyed fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        // Closes an open popup so that its window does not outlive the fragment.
        if(firaPopupMenu!=null)firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts the progress chain, which ends whenever playback stops.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        // Any metadata change reloads art, text, play/pause icon and progress through
        // updateSongDetails.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void restartLoader() {
    }


    /**
     * Registers this fragment so that the host can deliver onMetaChanged and the other
     * MusicStateListener callbacks.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

}
