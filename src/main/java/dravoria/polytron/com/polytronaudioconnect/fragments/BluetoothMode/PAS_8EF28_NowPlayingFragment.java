/*
 * Runs a now-playing screen for a connected speaker. It shows track title, album, artist, album
 * art and elapsed time from MusicPlayer, and sends play/pause, skip, seek, repeat, volume, mute,
 * surround and menu actions. Device messages arrive as "sendingmessage" broadcasts carrying a byte
 * array. readMSG parses them to refresh the volume bar and the mute and surround icons, or to
 * close the host activity with a result. When DarkModeActivity.isSPP is false, the volume bar
 * follows the phone's music stream through AudioManager and a settings observer instead of device
 * commands. onCreateView registers the receiver and observer and calls initComponents, which wires
 * the views and starts the mUpdateProgress loop; MusicStateListener callbacks then refresh the
 * track details.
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

public class PAS_8EF28_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Cleared in onResume; while it is true, mUpdateProgress stops rescheduling itself.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause click so the next updateSongDetails skips reloading album art; that
     * method clears it again on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Lowered by one on each mUpdateProgress run and raised back only when a new run is posted, so
     * it stays at zero or below.
     */
    private int overflowcounter = 0;
    ImageButton btnBack, btnHome, btnPopupMenu, btnPlayPause, btnPrevious, btnNext, btnRepeat, btnMute, btnEq, btnVolumeDown, btnVolumeUp, btnSuperbass, btnSurround;
    FiraPopupMenu firaPopupMenu;
    /**
     * Serves as the log tag and as the sender name passed with each DarkModeActivity.sendmessage
     * call this screen makes for volume, mute and status.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    private AudioManager audioManager;
    CircularSeekBar circularSeekBarProgress;
    ImageView imvAlbumArt;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    private static boolean isPlayPauseAnimating;
    SeekBar seekBarVolume;
    RelativeLayout ptmInfo;
    /**
     * Last volume level known to this screen, either from a device report in readMSG or from a
     * drag on the bar. In SPP mode a drag sends a command only when the bar moves away from this
     * value.
     */
    private int volumeNow;
    /**
     * False while a finger is on the volume bar, so incoming volume reports don't move the bar
     * under the user; it is set back to true 500 ms after release.
     */
    private boolean flagVolume = true;
    private LinearLayout layoutSurround;
    /**
     * Created and registered only when not in SPP mode, and null otherwise, which onDestroyView
     * checks before unregistering.
     */
    private SettingContentObserver mSettingsContentObserver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Routes the hardware volume keys to the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Not exported, so only broadcasts from inside the app with action "sendingmessage" reach
        // readMSG; it is unregistered in onDestroy, not onDestroyView.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View view = inflater.inflate(R.layout.fragment_pas_8e28_nowplaying, container, false);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity with no result extras, unlike the home and menu actions
                // below.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);
        // The surround row is shown only when Constans.MCU equals "BP", ignoring case.
        if (Constans.MCU.equalsIgnoreCase("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The surround icon is not changed here; it changes when readMSG receives a
                // message with byte 3 = -117 and byte 4 = 12.
                DarkModeActivity.sendmessage(Constants.surround, "PAS_8E28_AuxLineInFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller of the host activity reads the "gohome" extra from the RESULT_OK
                // intent.
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);

                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();
                display.getSize(displaySize);
                int width = 244;
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 that is 488
                // px.
                int intWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, intWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order the items were added above: 0 change device,
                        // 1 karaoke, 2 record, 3 turn off.
                        switch (position) {
                            case 0:
                                // Set before finishing, so code reading Constans.FROMCHANGEDEVICE
                                // sees that the exit came from a device change.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);

                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaraoke, 1);
                                break;
                            case 2:
                                Intent intentRecord = new Intent(getContext(), RecordActivity.class);
                                // Record is started with request code 99, while karaoke, equalizer
                                // and Superbass all use 1.
                                startActivityForResult(intentRecord, 99);
                                break;

                            case 3:
                                // Toggles playback through MusicPlayer before the activity closes
                                // with the "turnoff" extra.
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
        // Requires the host to be a BasicActivity; any other activity makes the cast in
        // setMusicStateListener throw.
        setMusicStateListener();
        initComponents(view);
        // Sent after initComponents, so the view fields that readMSG writes are already assigned
        // when a reply is handled.
        DarkModeActivity.sendmessage(Constants.volstatus,CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight,CT_NOW_PLAYING);
        if(!DarkModeActivity.isSPP){
            // Without SPP the bar follows the phone's music volume, so any change under
            // Settings.System, descendants included, re-reads the stream level into the bar.
            mSettingsContentObserver = new SettingContentObserver(getActivity(),new Handler());
            getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver );

        }

        return view;
    }


    /**
     * Created together with the fragment, so it already exists when onCreateView registers it and
     * when onDestroy unregisters it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title extra is only logged; parsing works on the databuff bytes alone.
            String message = intent.getStringExtra("title");
            byte[] datamsg = intent.getByteArrayExtra("databuff");
            Log.e("USB", "onReceive: " + message);
            readMSG(datamsg);
        }
    };

    /**
     * Matches messages by bytes 3 and 4; Java bytes are signed, so header values above 127 appear
     * here as negative literals. For example, byte 3 = -117 with byte 4 = 5 updates the volume,
     * and byte 3 = -127 with byte 4 = 2 or 3 closes the screen unless byte 5 is 3.
     */
    public void readMSG(byte[] datamsg) {
        // Drops null messages and messages shorter than five bytes before any index is read.
        if (datamsg == null || datamsg.length < 5) {
            return;
        }
        byte microcode = datamsg[3];
        byte microcode1 = datamsg[4];
        boolean flag_set_vol = microcode == -117;
        boolean flag_set_vol1 = microcode1 == 11;
        boolean flag_set_vol2 = microcode1 == 5;
        Log.e(CT_NOW_PLAYING, "readMSG: " + flag_set_vol + " : " + flag_set_vol1 + " : " + flag_set_vol2);
        // The empty catch swallows any exception in the branches below, such as reading byte 5 or
        // 6 of a five-byte message; the message is then ignored from that point on.
        try {
            if (flag_set_vol && flag_set_vol2) {
                int vol = DarkModeActivity.hexToInt(datamsg[5]);
                int currvol = DarkModeActivity.hexToInt(datamsg[6]);
                 // Stored even while the user is dragging, so the drag handler compares against
                 // the device's latest level.
                 volumeNow=currvol;
                // While the finger is down, the report is kept but the bar stays where the user
                // holds it.
                if(flagVolume) {
                    seekBarVolume.setProgress(currvol);
                }
                    // Byte 5 chooses the mute button icon: zero shows ic_volume_2 and any other
                    // value shows ic_volume_off_2.
                    if (vol == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }

            }
            if (datamsg[3] == -127 && datamsg[4] == 2) {
                int InputList = DarkModeActivity.hexToInt(datamsg[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + InputList);
                Intent intent = new Intent();

                // Byte 5 picks the outcome: 3 leaves the screen open, 17 closes it with
                // "turnoffnowplaying", and any other value closes it with that value as the "mode"
                // extra for the caller.
                switch (InputList) {
                    case 3:
                        break;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        intent.putExtra("mode", InputList);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                        break;
                }
            }else if (datamsg[3] == -127 && datamsg[4] == 3) {
                int InputList = DarkModeActivity.hexToInt(datamsg[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + InputList);
                Intent intent = new Intent();

                // Handles messages whose byte 4 is 3 exactly like the byte-4 = 2 case above.
                switch (InputList) {
                    case 3:
                        break;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        intent.putExtra("mode", InputList);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                        break;
                }
            } else if (datamsg[3] == -117 && datamsg[4] == 12) {
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(datamsg) );
                int surround = DarkModeActivity.hexToInt(datamsg[5]);
                Log.e(CT_NOW_PLAYING, "surround: " + surround);
                // Only 0 and 1 change the surround icon; other values leave it as it was.
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

        } catch (Exception e) {

        }
    }
    /**
     * Looks up the player views and attaches their listeners. It ends with setSongDetails, which
     * needs btnNext, btnPrevious, btnRepeat and the circular bar that are found here.
     */
    public void initComponents(View rootView) {

        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        btnNext = (ImageButton) rootView.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
        btnRepeat = (ImageButton) rootView.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);
        btnEq = (ImageButton) rootView.findViewById(R.id.equalizer);
        txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);
        btnVolumeDown = (ImageButton) rootView.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) rootView.findViewById(R.id.volume_up);
        seekBarVolume = (SeekBar) rootView.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) rootView.findViewById(R.id.ptm_info);
        btnSuperbass = (ImageButton) rootView.findViewById(R.id.btn_superbass);
        // Each tap shows the info panel and posts its own hide task, so rapid taps queue several
        // hides, and the one from the first tap closes the panel.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hide the info panel again after 5 seconds
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Tapping the panel itself hides it at once; any hide task still pending simply sets GONE
        // again.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });


        // Gives the volume bar a range of 0..30. Device volume reports and SPP volume commands use
        // the same scale. Without SPP the bar uses the music stream's own range.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returning false lets the SeekBar still handle each event and move its thumb; this
        // listener only adds side effects.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        if(DarkModeActivity.isSPP) {
                            // Sends a volume command only when the level differs from the last
                            // one, so a drag that stays on one step doesn't repeat the command.
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                byte[] hasil = DarkModeActivity.setVolume((char) volumeNow);
                                DarkModeActivity.sendmessage(hasil, CT_NOW_PLAYING);
                            }
                        }else {
                            // Without SPP the phone's music stream is set directly, with flag 0,
                            // so no system volume panel or sound appears.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // Runs 500 ms after release, re-enables reports through flagVolume and
                        // pushes the level the bar then holds. The setVolume command goes out in
                        // both modes, and without SPP the stream is also set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0);
                                }
                                byte[] hasil = DarkModeActivity.setVolume((char)((SeekBar) v).getProgress());
                                DarkModeActivity.sendmessage(hasil, CT_NOW_PLAYING);

                            }
                        }, 500);


                        break;
                }
                return false;
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Superbass and equalizer screens both start for result with request code 1
                // and slide in from the right.
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In SPP mode the bar is not moved here; it only moves when a volume report
                // reaches readMSG.
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    // The bar is refreshed from the music stream's level right after the
                    // adjustment, so it shows the new step at once.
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
                // The mute icon is not changed here; it changes when readMSG handles a volume
                // report.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);

            }
        });
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Only layouts that contain a toolbar get it installed as the action bar, and the host
        // must be an AppCompatActivity for the casts.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    private void setSongDetails() {
        // set the data
        updateSongDetails();

        // listener for changing the seekbar progress
        setSeekBarListener();

        // next and previous run after a 200 ms delay; each click posts its own task, so quick taps
        // queue several skips.
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Returns early when the button is missing or the fragment is detached, since getResources
     * needs an attached activity.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null) return;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
        if (getActivity() != null) {
            // Picks the icon as follows: repeat mode 2 with shuffle 0 shows repeat on, repeat 2
            // with shuffle 1 or 2 shows shuffle on, repeat 1 shows repeat once, and anything else
            // keeps repeat off.
            if (MusicPlayer.getRepeatMode() == 2) {
                if (MusicPlayer.getShuffleMode() == 0) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                    drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                }
            } else if (MusicPlayer.getRepeatMode() == 1) {
                drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
            }
            Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
            btnRepeat.setImageDrawable(drawable);
            // The listener is replaced on every call; a click cycles the mode and redraws by
            // calling this method again.
            btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPlayer.cycleRepeat();
                    updateRepeatState();
                }
            });
        }
    }

    public void updateSongDetails() {
        // After a play/pause click, the metadata refresh keeps the current art instead of
        // reloading it.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {

                ImageLoader imageLoader = ImageLoader.getInstance();

                // Loads album art by album id with an in-memory cache; on failure ic_blankcover is
                // shown.
                imageLoader.displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(),
                        imvAlbumArt,
                        new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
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
            // Both max and progress are in milliseconds, taken from MusicPlayer.duration and
            // position.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Removes any pending progress task before posting a new one, so a track change leaves
            // a single update chain from this path.
            if (mUpdateProgress != null)
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }

    }

    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Marks the coming metadata refresh as caused by play/pause, then toggles playback 300
            // ms later.
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }

    //********** Seekbar
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // Position and duration are in milliseconds; dividing by 1000 gives whole seconds for
            // the text, so 125400 ms is shown as the short time string for 125 seconds.
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000)
                            + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }

            // Starting from zero, the counter goes to -1 and returns to 0 when the next run is
            // posted; while playback is stopped or the fragment is paused it is left lower, and
            // the chain ends.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // delay until shortly after the next full second, so
                // the counter is updated after the second has changed
                long remaining = 1500 - (position % 1000);
                // Example: at position 2300 ms, 2300 % 1000 is 300, so the next run comes 1200 ms
                // later, at about 3500 ms. Rescheduling stops when playback stops or
                // fragmentPaused is true; updateSongDetails or onResume starts the chain again.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, (int) remaining);
                }
            }
        }
    };

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Seeks only on user drags, so the setProgress calls from mUpdateProgress
                    // don't seek playback.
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
        // The observer exists only in non-SPP mode; it is set to null after unregistering, so a
        // second call skips it.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the receiver stays registered after the
        // view is gone, until this point.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Restarts the progress chain when the fragment returns, because the chain stops posting
        // itself once playback stops or fragmentPaused is set.
        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);

    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onMetaChanged() {
        // A track change from MusicPlayer refreshes text, art, the play/pause icon and the
        // progress chain through one call.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Registers this fragment as the host activity's music state listener, which is how
     * onMetaChanged gets called.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Registered after initComponents, so seekBarVolume is already assigned whenever onChange
     * runs; deliverSelfNotifications returns false.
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
            // Any Settings.System change triggers this, not only volume changes, so it re-reads
            // the current music level each time and sets the bar to it.
            int vol = audioManager.getStreamVolume(  AudioManager .STREAM_MUSIC);
            seekBarVolume.setProgress(vol);
        }
    }
}
