/*
 * Shows a now-playing screen for a Bluetooth playback mode, with the track details and album art
 * from MusicPlayer, a circular progress bar, and controls for volume, mute, surround, repeat and
 * navigation. Device status arrives as byte frames in "sendingmessage" broadcasts. readMSG decodes
 * these frames and either updates the volume, mute and surround views or finishes the host
 * activity with a result extra. Commands to the device go out through
 * DarkModeActivity.sendmessage. When DarkModeActivity.isSPP is false, volume is driven through the
 * system music stream instead, and a settings ContentObserver keeps the slider in step with it.
 * The host BasicActivity forwards track changes to onMetaChanged, and mUpdateProgress reposts
 * itself on the progress bar while playback runs and fragmentPaused is false.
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

/**
 * Implements MusicStateListener so that the host BasicActivity, once setMusicStateListener has
 * run, can push track changes into this fragment.
 */
public class PAS_8E28_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Used both as the log tag and as the sender name passed with most outgoing
     * DarkModeActivity.sendmessage calls.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    /**
     * Holds the last volume, taken either from a device status frame or from a slider drag. In SPP
     * mode a drag compares against it so that a command is sent only when the value actually
     * changes.
     */
    private int volumeNow;
    private static boolean isPlayPauseAnimating;
    /**
     * Read by mUpdateProgress before it reposts itself. onResume clears it.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so that the next updateSongDetails call skips reloading the album
     * art. updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Each run of mUpdateProgress decrements this counter and adds one back only when it reposts.
     * Starting from 0, a run during playback goes to -1, reposts, and returns to 0. A run while
     * not playing leaves it at -1.
     */
    private int overflowcounter = 0;



    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnPlayPause;
    ImageButton btnRepeat;
    ImageButton btnSuperbass;
    ImageButton btnEq;
    ImageButton btnHome;
    ImageButton btnMute;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    ImageButton btnPopupMenu;
    ImageButton btnBack;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;
    SeekBar seekBarVolume;
    private LinearLayout layoutSurround;
    private AudioManager audioManager;
    ImageButton btnSurround;

    CircularSeekBar circularSeekBarProgress;

    RelativeLayout ptmInfo;

    FiraPopupMenu firaPopupMenu;

    public PAS_8E28_NowPlayingFragment() {
        // Required empty public constructor
    }

    /**
     * False while the user's finger is on the volume slider, so that device volume frames do not
     * move the thumb under the finger. It is set back to true 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    /**
     * Created only when not in SPP mode, and unregistered and nulled in onDestroyView.
     */
    private SettingContentObserver mSettingsContentObserver;
    /**
     * Registered in onCreateView and unregistered in onDestroy. It hands the "databuff" byte array
     * extra straight to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    /**
     * Frames that are null or shorter than 6 bytes are ignored. Byte 3 selects the message group,
     * byte 4 the command, and the payload starts at byte 5. Literals such as (byte) 139 must be
     * cast because 139 is outside Java's signed byte range; the cast wraps it to -117 so it
     * matches the raw byte.
     */
    public void readMSG(byte[] hsl) {
        if (hsl == null || hsl.length < 6) {
            return;
        }
        byte ctDaemon = hsl[3];
        byte ctCommand = hsl[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (ctDaemon == (byte) 139) + " : " + (ctCommand == (byte) 11) + " : " + (ctCommand == (byte) 5) );


        try {
            //VOLUME AND MUTE STATUS
            if (ctDaemon == (byte) 139 && ctCommand == (byte) 5 && hsl.length > 6) {
                int statMute = DarkModeActivity.hexToInt(hsl[5]);
                volumeNow = DarkModeActivity.hexToInt(hsl[6]);
                // Skips moving the slider while the user is dragging it, but the mute icon is
                // still updated.
                if (flagVolume) {
                    seekBarVolume.setProgress(volumeNow);
                }
                if (statMute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            }

            // For a 0x81 group with command 0x02, the payload decides the outcome. 0x03 returns
            // early and keeps the screen open. 0x11 finishes with "turnoffnowplaying". Any other
            // value finishes with that value as the "mode" extra.
            if (ctDaemon == (byte) 0x81 && ctCommand == (byte) 0x02) {
                int statusPower = DarkModeActivity.hexToInt(hsl[5]);

                Log.e(CT_NOW_PLAYING, "readMSG1: " + statusPower);
                Intent i = new Intent();
                switch (statusPower) {
                    case 0x03:
                        return;
                    case 0x11:
                        i.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        i.putExtra("mode", statusPower);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            } else if (ctDaemon == (byte) 0x81 && ctCommand == (byte) 0x03) {
                int statusPower = DarkModeActivity.hexToInt(hsl[5]);

                Log.e(CT_NOW_PLAYING, "readMSG2: " + statusPower);
                Intent i = new Intent();
                switch (statusPower) {
                    case 0x03:
                        return;
                    case 0x11:
                        i.putExtra("turnoffnowplaying", true);
                        break;
                    default:
                        i.putExtra("mode", statusPower);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }else if (ctDaemon == (byte) 139 && ctCommand == (byte) 12) {

                Log.e("SURR", "readMSG: "+ DarkModeActivity.bytesToHex(hsl));

                int surrround = DarkModeActivity.hexToInt(hsl[5]);
                Log.e(CT_NOW_PLAYING, "surround: " + surrround);
                if (surrround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surrround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Order matters here. audioManager is set before initComponents, which reads the stream
     * maximum from it. The listener and views are bound before the status requests go out, so
     * replies handled by readMSG find the views already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        // Both branches register as not exported, so only broadcasts sent from within this app
        // reach readMSG.
        if(Build.VERSION.SDK_INT >= 33){
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        View rootView = inflater.inflate(R.layout.fragment_pas_8e28_nowplaying, container, false);
        btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the screen without setting a result, unlike the home and menu
                // actions.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSurround = rootView.findViewById(R.id.surround);
        layoutSurround = rootView.findViewById(R.id.layout_surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The surround icon is not changed here. It follows the surround frame (group 139,
                // command 12) handled in readMSG.
                DarkModeActivity.sendmessage(Constants.surround, "PAS_8E28_AuxLineInFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnHome = rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns a "gohome" extra so the calling activity can decide where to navigate.
                Intent i = new Intent();
                i.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts a 244 dp menu width to pixels for the current density. For example, it
                // gives 488 px at a density of 2.0.
                int popupMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, popupMenuWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent i = new Intent();

                        // Positions follow the order in which the items were added: 0 is change
                        // device, 1 is karaoke, 2 is turn off.
                        switch (position) {
                            case 0:
                                // Sets the shared static flag before finishing with the
                                // "changedevice" extra.
                                Constans.FROMCHANGEDEVICE=true;
                                i.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, i);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke, 1);
                                break;
                            case 2:
                                // Calls pausePlaySong before the screen closes with the "turnoff"
                                // extra.
                                MusicPlayer.pausePlaySong();
                                i.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, i);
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


        // Casts the host to BasicActivity, so this fragment must be hosted by a BasicActivity or a
        // ClassCastException is thrown.
        setMusicStateListener();
        initComponents(rootView);
        // Requests the current volume and mute state so the reply, decoded in readMSG, fills in
        // the slider and mute icon.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // The system settings observer is needed only in non-SPP mode, where volume lives on the
        // phone's music stream.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        return rootView;
    }

    //Initiate view components
    public void initComponents(View rootView) {
        // Binds the views and wires their listeners, then calls setSongDetails to show the current
        // track. It relies on audioManager having already been set.
        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        btnNext = rootView.findViewById(R.id.next);
        btnPrevious = rootView.findViewById(R.id.previous);
        btnRepeat = rootView.findViewById(R.id.repeat);
        btnMute = rootView.findViewById(R.id.mute);
        btnEq = rootView.findViewById(R.id.equalizer);
        txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        txtElapsedTime = rootView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = rootView.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = rootView.findViewById(R.id.circular_seekbar);
        btnVolumeDown = rootView.findViewById(R.id.volume_down);
        btnVolumeUp = rootView.findViewById(R.id.volume_up);
        seekBarVolume = rootView.findViewById(R.id.seekbar_volume);
        ptmInfo = rootView.findViewById(R.id.ptm_info);
        btnSuperbass = rootView.findViewById(R.id.btn_superbass);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                // Shows the info panel and schedules it to hide after 5 s. Each tap posts another
                // hide, so a hide left from an earlier tap can close the panel sooner.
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

        // Tapping the panel itself hides it at once.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        //Volume Start
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returning false lets the SeekBar handle the touch too, so the thumb still moves. DOWN
        // blocks device updates. MOVE applies the volume live. UP sends the final value after 500
        // ms.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:

                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    // Outside SPP mode the final value is also written to the
                                    // music stream. Then, in either mode, the progress is sent to
                                    // the device as a volume command.
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                                }
                                // The progress is passed to setVolume as a char. In SPP mode the
                                // slider maximum is 30.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(((char) ((SeekBar) v).getProgress())), CT_NOW_PLAYING);
                            }
                        }, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode a command goes out only when the value differs from
                        // volumeNow, so small moves that do not change the value send nothing.
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(((char) volumeNow)), CT_NOW_PLAYING);
                            }
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;

                }
                return false;
            }
        });
        //Volume End

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the superbass screen with request code 1 and a slide-in animation.
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the equalizer screen with request code 1 and the same slide-in animation.
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        //Volume Button Start

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In SPP mode this sends a step command and leaves the slider to be updated by the
                // device's reply. Otherwise it lowers the system stream and reads the new level
                // back into the slider.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    // FLAG_PLAY_SOUND plays the system feedback tone for the volume change.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the volume-down handler: in SPP mode the device reply moves the slider;
                // otherwise the system stream is raised and read back.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        //Volume End
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a mute toggle. The icon changes only when the resulting status frame
                // reaches readMSG.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present it becomes the support action bar
        // with a fixed title.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        // Set details of song on screen
        setSongDetails();
    }

    //Private function to set the song details
    private void setSongDetails() {

        //Set song details
        updateSongDetails();

        // Attaches the seek listener, so the user can drag the circular bar to seek.
        setSeekBarListener();

        if (btnNext != null)
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next is run 200 ms after the tap via a Handler on the main looper, not
                    // inside the click callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, 200);
                }
            });

        if (btnPrevious != null)
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // previous is delayed the same way, passing the activity and false.
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);
                }
            });

        updateRepeatState();
    }

    /**
     * Maps MusicPlayer modes to an icon. Repeat 2 with shuffle 0 shows repeat on. Repeat 2 with
     * shuffle 1 or 2 shows shuffle on. Repeat 1 shows repeat once. Anything else keeps repeat off.
     * The click listener is rebound on every call.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null)
            return;

        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
        // A second check for a detached activity before the mode queries.
        if (getActivity() == null)
            return;

        if (MusicPlayer.getRepeatMode() == 2) {
            if (MusicPlayer.getShuffleMode() == 0) {
                drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
            } else if (MusicPlayer.getShuffleMode() == 1
                    || MusicPlayer.getShuffleMode() == 2) {
                drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
            }
        } else if (MusicPlayer.getRepeatMode() == 1) {
            drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
        }
        Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());


        btnRepeat.setImageDrawable(drawable);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.cycleRepeat();
                // Redraws right after cycling so the icon matches the new mode.
                updateRepeatState();
            }
        });
    }


    /*
    * Update song details on screen
    * */
    public void updateSongDetails() {
        // When the change came from a play/pause tap, the album art is left as is and only the
        // text and button state refresh.
        if (!duetoplaypause) {
            if (imvAlbumArt != null)
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {


                    }
                });
        }
        duetoplaypause = false;

        if (btnPlayPause != null)
            updatePlayPauseButton();
        if (txtSongTitle != null)
            txtSongTitle.setText(MusicPlayer.getTrackName());
        if (txtSongAlbum != null)
            txtSongAlbum.setText(MusicPlayer.getAlbumName());
        if (txtSongArtist != null)
            txtSongArtist.setText(MusicPlayer.getArtistName());

        if (circularSeekBarProgress != null) {
            // The progress maximum is the track duration cast to int, so the bar runs in the same
            // units as MusicPlayer.position().
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());

            // Removing any pending run before posting restarts the progress loop from this path
            // instead of adding a parallel one.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /*
     * Update play pause button
     * */
    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        // The icon shows the action the tap will perform: pause while playing, play otherwise.
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    //Class to handle play pause button click
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The flag is set before the delayed playOrPause, so the metadata update caused by
            // that toggle skips reloading the album art.
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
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
                    // Only user drags seek the player. The setProgress calls from mUpdateProgress
                    // report fromUser false and cause no seek.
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

    /*
    * Runnable to update seek progress
    * */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // Puts the current position on the circular bar and the "elapsed of total" text,
            // converting milliseconds to seconds for the formatter.
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), (position / 1000))
                            + " of " + Utility.makeShortTimeString(getActivity(), (MusicPlayer.duration() / 1000)));
                }
            }
            int delay = 0;
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Schedules the next tick for 500 ms past the next whole second. For example,
                // position 12,300 gives a delay of 1,200, and 12,900 gives 600; both land at
                // 13,500.
                delay = (int) (1500 - (position % 1000));
                // Reposting stops when playback stops, so onResume or updateSongDetails must post
                // again to restart the loop.
                if ((overflowcounter < 0) && !fragmentPaused) {
                    overflowcounter += 1;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered with the view's lifetime and nulled so a later call skips it.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration done in onCreateView. Any open popup menu is dismissed as well.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pause flag and restarts the progress loop after 10 ms.
        fragmentPaused = false;
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onMetaChanged() {
        // Track changes refresh the art, text, play button and progress loop.
        updateSongDetails();
    }

    public void setMusicStateListener() {
        BasicActivity basicActivity = (BasicActivity) getActivity();
        basicActivity.setMusicStateListenerListener(this);
    }

    /**
     * Watches all of Settings.System, including descendant URIs, and on any change copies the
     * current music stream volume onto the slider. Its Handler is created in onCreateView, so
     * callbacks run on that thread.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false declines notifications for changes made by this observer itself.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reads the volume fresh on each change, whichever setting actually changed.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);
        }
    }
}
