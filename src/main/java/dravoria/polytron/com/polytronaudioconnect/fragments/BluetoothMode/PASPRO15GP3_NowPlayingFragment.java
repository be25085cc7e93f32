/*
 * Shows the now-playing screen for a connected speaker. It renders track details, progress and
 * repeat state from the static MusicPlayer, and drives the device through
 * DarkModeActivity.sendmessage for volume, mute, the bazzoke toggle and menu actions. Device
 * frames arrive as in-app "sendingmessage" broadcasts between onStart and onStop. readMSG parses
 * them and updates the volume bar, icons and menu text, or sets an activity result for the host.
 * onCreateView registers the fragment as the host BasicActivity's MusicStateListener, wires views
 * in initComponents, then requests volume and bazzoke state. A self-rescheduling runnable
 * refreshes the circular progress bar and elapsed time while music plays.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SoundModeActivity;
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

/**
 * Implements MusicStateListener so the host activity can push onMetaChanged when the track
 * changes; onPlaylistChanged and restartLoader do nothing here.
 */
public class PASPRO15GP3_NowPlayingFragment extends Fragment implements MusicStateListener {

    private static String TAG = "PASPROF2_NowPlayingFragment";
    ImageButton btnRepeat;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnPlayPause;
    ImageView imvAlbumArt;
    ImageButton VolUp;
    ImageButton VolDown;
    ImageButton btnBazzoke;
    ImageButton btnSuperbass;
    ImageButton btnMute;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;
    FiraPopupMenu firaPopupMenu;
    ImageButton btnBack;
    ImageButton btnHome;
    ImageButton btnPopupMenu;
    RelativeLayout ptmInfo;
    private LinearLayout bazzokeLayout;
    private RelativeLayout volLayout;
    CircularSeekBar circularSeekBarProgress;
    private SeekBar SeekBarVol;
    /**
     * Last volume level seen, either from byte 6 of a 0x8B/0x05 frame or from dragging the volume
     * bar; the drag handler compares against it so each level is sent once.
     */
    private int volumeNow;
    /**
     * Byte 5 of the latest frame matched by the equalizer branch of readMSG.
     */
    private int eq_now;
    /**
     * mUpdateProgress reschedules itself only while this is false; onResume clears it.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so the next updateSongDetails skips reloading album art; that method
     * clears it again.
     */
    private boolean duetoplaypause = false;
    /**
     * Decremented on every progress run and incremented back when the run reschedules, see
     * mUpdateProgress.
     */
    private int overflowcounter = 0;
    /**
     * False while a finger is on the volume bar, so incoming volume frames do not move the thumb
     * under it.
     */
    private boolean flagVolume = true;
    private AudioManager audioManager;
    /**
     * Menu label built from the last 0x84/0x2B frame; it stays null until such a frame arrives.
     */
    private String MicPrior;
    /**
     * Only read for logging in updatePlayPauseFloatingButton.
     */
    private static boolean isPlayPauseAnimating;


    //Broadcast Receiver region start
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw frame travels in the "databuff" extra; the "title" extra is only logged.
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));

        }

    };

    /**
     * Dispatches on bytes 3 and 4 of a frame, with payload values starting at byte 5. Two
     * if-chains run one after the other. The first handles the 0x8B/0x05 and 0x84/0x2B pairs, the
     * second the mode, equalizer and bazzoke pairs, so one frame can update state in both. It is
     * called from onReceive on the main thread, so touching views here is allowed.
     */
    public void readMSG(byte[] data) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));
        byte dHI = data[3];
        byte dLO = data[4];
        Log.e(TAG, "readMSG: " + (dHI == (byte) 0x8B) + " : " + (dLO == 0x0B) + " : " + (dLO == 0x05));
        // Any exception inside, such as a frame too short for byte 5 or 6 or a getActivity call
        // while detached, is swallowed, and the updates that ran before it remain.
        try {
            if (dHI == (byte) 0x8B && dLO == (byte) 0x05) {
                // Byte 5 picks the mute icon and byte 6 is the level shown on the 0–30 volume bar;
                // the bar is only moved when no drag is in progress.
                int masterVol = DarkModeActivity.hexToInt(data[5]);
                volumeNow = DarkModeActivity.hexToInt(data[6]);
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volumeNow);
                    SeekBarVol.setProgress(volumeNow);
                }

                // A zero in byte 5 shows ic_volume_2, any other value ic_volume_off_2.
                if (masterVol == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);

                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);

                }
            } else if (dHI == (byte) 0x84 && dLO == (byte) 0x2B) {
                // Byte 5 value 0 gives the On label and 1 the Off label; any other value keeps the
                // previous label.
                int micPrior = DarkModeActivity.hexToInt(data[5]);
                if (micPrior == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (micPrior == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            }
            // Mode frames only set the activity result and do not finish the activity, so the host
            // receives the value whenever the activity later closes. Status 17 sets
            // turnoffnowplaying and status 3 leaves the result untouched. Any other status is
            // passed on as the mode extra; for example, status 5 yields mode=5.
            if (dHI == (byte) 0x81 && dLO == 0x02) {
                int status = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + status);
                Intent intent = new Intent();
                switch (status) {
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        break;
                    case 3:
                        break;
                    default:
                        intent.putExtra("mode", status);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        break;
                }

            } else if (dHI == (byte) 0x81 && dLO == 0x03) {
                int status = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + status);
                Intent intent = new Intent();
                switch (status) {
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        break;
                    case 3:
                        break;
                    default:
                        intent.putExtra("mode", status);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        break;
                }
            } else if ((dHI == (byte) 0x84 && dLO == 0x06) || dLO == 0x05) {
                int eq_status = DarkModeActivity.hexToInt(data[5]);
                eq_now = eq_status;
            } else if (dHI == (byte) 0x8B && dLO == 0x0B) {


                // Byte 5 drives the bazzoke icon; byte 6 is only logged.
                int bazzoke_status = DarkModeActivity.hexToInt(data[5]);
                int light_status = DarkModeActivity.hexToInt(data[6]);
                Log.e(TAG, "readMSG Bassoke: " + bazzoke_status);
                Log.e(TAG, "readMSG Light: " + light_status);


                Log.e("Ardi", "readMSG: Type = ");
                // On software type A the icon follows byte 5 directly: zero shows off, anything
                // else shows on.
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    Log.e(TAG, "readMSG() returned: " + bazzoke_status);
                    if (bazzoke_status == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else {

                    Log.e(TAG, "readMSG: else " + bazzoke_status);


                    // Otherwise the shared Constans.BAZZOKE is reset whenever the reported status
                    // differs from the last one, and the icon shows off only when both the status
                    // and Constans.BAZZOKE are zero. Status 0 arriving after status 1 resets
                    // BAZZOKE and shows off. A repeated status 0 while BAZZOKE is nonzero shows
                    // on.
                    if (bazzoke_status != Constans.LAST_STATUS_BAZZOKE) {
                        Constans.BAZZOKE = 0;
                        Constans.LAST_STATUS_BAZZOKE = bazzoke_status;
                    }

                    if (bazzoke_status == 0 && Constans.BAZZOKE == 0) {

                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                }
            }


        } catch (Exception ignored) {
        }
    }


    /**
     * The receiver is registered on each start and onStop removes it, so frames are handled only
     * while the fragment is started; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter("sendingmessage");

        ContextCompat.registerReceiver(requireContext(),
                broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();

    }

    //Broadcast receiver End region


    @Override
    public void onStop() {
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismisses the most recently built popup menu, if any, so it does not stay on screen
        // after the fragment is destroyed.
        Log.e("TAN", "onDestroy: now");
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Clears the pause flag and restarts the progress chain after 10 ms; the bar is null-checked
     * because the view may not have been created.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }
    /**
     * Routes hardware volume keys to the music stream, inflates the layout and wires the toolbar
     * buttons and popup menu. It then registers as music listener, sets up the player views and
     * sends the volstatus and set_bazzlight requests. The host must be a BasicActivity that is
     * also an AppCompatActivity, since both casts happen during setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        view:
        {
            IntentFilter filter = new IntentFilter("sendingmessage");

            final View rootView = inflater.inflate(R.layout.fragment_pasprof2_nowplaying,
                    container, false);

            btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back finishes without setting a result, sliding out to the right.
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            0, R.anim.fragment_visible_to_right);
                }
            });

            btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home returns gohome=true as the activity result before finishing.
                    Intent intent = new Intent();
                    intent.putExtra("gohome", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            0, R.anim.fragment_visible_to_right);
                }
            });

            btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
            btnPopupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    // Menu width is 244 dp converted to pixels; on a display density of 3.0 that
                    // is 732 px.
                    int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            244, getResources().getDisplayMetrics());

                    // A new menu is built on each tap and kept in firaPopupMenu for onDestroy; the
                    // order of the addMenuItem calls defines the positions used in the switch
                    // below.
                    firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, menuWidth);
                    firaPopupMenu.addMenuItem(getString(R.string.change_device));
                    firaPopupMenu.addMenuItem(getString(R.string.mic_effect));
                    // Third entry shows the mic priority label set by readMSG.
                    firaPopupMenu.addMenuItem(MicPrior);
                    firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                    firaPopupMenu.addMenuItem(getString(R.string.str_sound_mode));
                    firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                    firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                        @Override
                        public void onMenuItemClick(int itemPosition, long itemId) {
                            Intent intent = new Intent();
                            switch (itemPosition) {
                                case 0:
                                    // Change device sets the shared FROMCHANGEDEVICE flag and
                                    // returns changedevice=true.
                                    Constans.FROMCHANGEDEVICE = true;
                                    intent.putExtra("changedevice", true);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(
                                            0, R.anim.fragment_visible_to_right);
                                    break;
                                case 1:

                                    // Positions 1, 3 and 4 open their settings screens with
                                    // request codes 1, 99 and 1.
                                    Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent1, 1);
                                    getActivity().overridePendingTransition(
                                            0, R.anim.fragment_visible_to_right);
                                    break;
                                case 2:
                                    // Mic priority only sends set_MicPriority. A label changed by
                                    // a later 0x84/0x2B frame shows up only the next time the menu
                                    // is built.
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                    break;
                                case 3:
                                    Intent intent2 = new Intent(rootView.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intent2, 99);
                                    break;
                                case 4:
                                    Intent intent3 = new Intent(getContext(), SoundModeActivity.class);
                                    startActivityForResult(intent3, 1);
                                    getActivity().overridePendingTransition(
                                            0, R.anim.fragment_visible_to_right);
                                    break;
                                case 5:
                                    // Turn off calls pausePlaySong, then returns turnoff=true and
                                    // finishes.
                                    MusicPlayer.pausePlaySong();
                                    intent.putExtra("turnoff", true);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(
                                            0, R.anim.fragment_visible_to_right);
                                    break;


                                default:
                                    break;
                            }
                        }
                        // The no-argument callback is left empty.
                        @Override
                        public void onMenuItemClick() {
                        }
                    });
                    firaPopupMenu.show();
                }
            });

            setMusicStateListener();
            // initComponents must run before any frame is parsed, because readMSG writes to the
            // volume bar, mute and bazzoke views that it looks up.
            initComponents(rootView);
            // Both requests are sent through DarkModeActivity; whatever the device sends back is
            // parsed in readMSG.
            DarkModeActivity.sendmessage(Constants.volstatus, TAG);
            DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);

            return rootView;
        }

    }

    /**
     * Looks up the player views, wires the volume, mute and bazzoke controls and the toolbar, and
     * finishes by filling song details.
     */
    public void initComponents(View v) {

        imvAlbumArt = (ImageView) v.findViewById(R.id.album_art);
        btnNext = (ImageButton) v.findViewById(R.id.next);
        btnPrevious = (ImageButton) v.findViewById(R.id.previous);
        btnRepeat = (ImageButton) v.findViewById(R.id.repeat);
        btnMute = (ImageButton) v.findViewById(R.id.mute);
        txtSongTitle = (TextView) v.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) v.findViewById(R.id.song_album);
        txtSongArtist = (TextView) v.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) v.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) v.findViewById(R.id.play_pause);
        circularSeekBarProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);
        btnSuperbass = (ImageButton) v.findViewById(R.id.btn_superbass);
        btnBazzoke = (ImageButton) v.findViewById(R.id.bazzoke);
        bazzokeLayout = (LinearLayout) v.findViewById(R.id.layout_bazzoke);

        bazzokeLayout.setVisibility(View.VISIBLE);

        volLayout = (RelativeLayout) v.findViewById(R.id.control_volume);
        VolDown = (ImageButton) v.findViewById(R.id.volume_down);
        VolUp = (ImageButton) v.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) v.findViewById(R.id.seekbar_volume);

        // The bazzoke row ends up hidden and the volume row shown; the earlier VISIBLE call is
        // overridden here.
        bazzokeLayout.setVisibility(View.GONE);
        volLayout.setVisibility(View.VISIBLE);


        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared Constans.BAZZOKE before sending the bazzoke command, which
                // feeds the icon choice in readMSG for non-A software types.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        // Volume range 0–30, the same scale readMSG applies to byte 6.
        SeekBarVol.setMax(30);
        // Returns false so the SeekBar still handles the touch itself and moves its thumb.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Stops incoming volume frames from moving the thumb during the drag.
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // 500 ms after release, this re-enables frame updates and sends the final
                        // position; for example, progress 18 sends setVolume(18).
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                SeekBar sb = (SeekBar) v;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) sb.getProgress()), TAG);

                            }
                        }, 500);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // During a drag a command is sent only when the level changes, so movement
                        // within one step sends nothing; the case then falls through to
                        // ACTION_OUTSIDE, which only breaks.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);


                        }

                    }
                    case MotionEvent.ACTION_OUTSIDE: {
                        break;
                    }
                }
                return false;
            }
        });

        ptmInfo = (RelativeLayout) v.findViewById(R.id.ptm_info);
        // Tapping the album art shows the info panel, and tapping the panel hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar-backed bar set just above, and the title is
            // fixed to Bluetooth2.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }

        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }

        setSongDetails();
    }

    /**
     * Fills track text and art, attaches the seek listener and transport buttons, then sets the
     * repeat icon.
     */
    private void setSongDetails() {
        updateSongDetails();

        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap queues its own delayed call, so two quick taps on next run next
                    // twice, 200 ms after each tap.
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
     * Picks one icon from the player's repeat and shuffle modes. Repeat 2 with shuffle 0 shows
     * repeat on, and repeat 2 with shuffle 1 or 2 shows shuffle on. Repeat 1 shows repeat once,
     * and every other combination keeps repeat off. The click listener is reattached on each call
     * and refreshes the icon after cycling.
     */
    public void updateRepeatState() {

        if (btnRepeat != null && getActivity() != null) {

            Drawable repeatDrawable= getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {

                // repeat mode 2 = all, 1 = current; shuffle mode 0 = none, 1 = normal, 2 = auto
                if (MusicPlayer.getRepeatMode() == 2) {
                    if(MusicPlayer.getShuffleMode() == 0){

                        repeatDrawable=   getResources().getDrawable(R.drawable.ic_repeat_on);


                    }else if(MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2){
                        repeatDrawable=   getResources().getDrawable(R.drawable.ic_shuffle_on);

                    }

                } else if (MusicPlayer.getRepeatMode() == 1) {

                    repeatDrawable=   getResources().getDrawable(R.drawable.ic_repeat_once);
                }

                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());


                btnRepeat.setImageDrawable(repeatDrawable);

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
     * Runs at view creation and on every onMetaChanged.
     */
    public void updateSongDetails() {

        // Album art is skipped once after a play/pause tap so that change does not reload the
        // image; the flag is cleared right after.
        if (!duetoplaypause && imvAlbumArt != null) {
            // Art is loaded by album id with memory caching and falls back to grfx_blank_music on
            // failure; both listener callbacks do nothing.
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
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
            // The bar maximum is the track duration, in the same units mUpdateProgress uses for
            // progress. Queued updates are removed before one new update is posted 10 ms later, so
            // metadata changes do not stack extra chains.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }

    /**
     * Sets the bar to the current position and the text to elapsed of total. While playing and not
     * paused, it reschedules itself for 500 ms past the next whole second.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null) {
                    if (getActivity() != null) {
                        txtElapsedTime.setText(Utility.makeShortTimeString(
                                getActivity(), position / 1000) +
                                " of " + Utility.makeShortTimeString(
                                getActivity(), MusicPlayer.duration() / 1000));
                    }
                }
            }

            // The counter drops first and is restored only when a new post is made. Starting from
            // 0, a playing run goes to -1, passes the check, returns to 0 and posts again; a
            // stopped run leaves it one lower.
            overflowcounter--;

            if (MusicPlayer.isPlaying()) {
                @SuppressWarnings("SuspiciousNameCombination")
                int nextSecond = (int) (1500 - position % 1000);
                if (overflowcounter < 0) {
                    if (!fragmentPaused) {
                        overflowcounter++;
                        circularSeekBarProgress.postDelayed(mUpdateProgress, nextSecond);
                    }
                }
            }

        }
    };

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(TAG, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);

        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));

        }else{
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

        }
    }

    /**
     * Seeks only on user drags, so progress set by mUpdateProgress does not feed back into a seek;
     * the progress value goes straight to MusicPlayer.seek.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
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
     * Called through the host BasicActivity once setMusicStateListener has registered this
     * fragment.
     */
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
     * Marks the next metadata refresh as play/pause driven, then toggles playback 300 ms later.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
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
     * Casts the host to BasicActivity, so any other host throws ClassCastException.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }


    /**
     * Content observer with its own AudioManager. It ignores changes it caused itself and, on each
     * other change, queries the music stream volume.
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
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }
}
