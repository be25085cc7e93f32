/*
 * Drives a Bluetooth now-playing screen. It shows the current track from MusicPlayer with a
 * circular progress ring, play/pause, next, previous and repeat controls, and a 0 to 30 volume
 * bar. Button presses become device commands sent through DarkModeActivity.sendmessage. Device
 * replies arrive as byte arrays on a non-exported broadcast and are decoded by readMSG, which
 * updates the volume, mute and surround controls, or closes the hosting activity with a result
 * when the device reports a mode change. When isSPP is false, volume lives on the phone's music
 * stream and a settings observer keeps the bar in step. Playback changes arrive through the
 * MusicStateListener callbacks, which rerun updateSongDetails, while the mUpdateProgress runnable
 * reposts itself to advance the ring and the elapsed time.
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
import android.provider.Settings;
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

import androidx.annotation.Nullable;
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
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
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

public class PAS_8EN29_NowPlayingFragment extends Fragment implements MusicStateListener {
    /**
     * Used as the log tag and as the second argument of most sendmessage calls made here.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    TextView txtSongAlbum, txtSongArtist, txtSongTitle, txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;
    ImageButton btnPlayPause;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnSuperbass;
    ImageButton btnBack;
    ImageButton btnHome;
    ImageView imvAlbumArt;
    SeekBar seekBarVolume;
    RelativeLayout ptmInfo;
    ImageButton btnVolumeDown;
    ImageButton btnPopupMenu;
    ImageButton btnEq;
    ImageButton btnSurround;
    ImageButton btnMute;
    ImageButton btnVolumeUp;
    LinearLayout layoutSurround;
    private AudioManager audioManager;
    private SettingContentObserver mSettingsContentObserver;
    /**
     * Filled by readMSG with the micprior label followed by On or Off.
     */
    String MicPrior;
    /**
     * When fragmentPaused is true, mUpdateProgress does not repost itself. When duetoplaypause is
     * true, the next updateSongDetails skips the album-art reload, and that method then clears it.
     */
    private boolean
            fragmentPaused = false,
            duetoplaypause = false;
    /**
     * Lowered on every mUpdateProgress run and raised again only when that run reposts itself, so
     * while playback continues it returns to its previous value.
     */
    private int overflowcounter = 0;
    /**
     * False while the user drags the volume bar, so device volume reports in readMSG update
     * volumeNow without moving the bar under the finger.
     */
    private boolean flagVolume = true;

    FiraPopupMenu firaPopupMenu;

    private static boolean isPlayPauseAnimating;
    /**
     * Last level known for the device, set by device reports and by drags. Drags compare against
     * it so an unchanged level is not sent again.
     */
    private int volumeNow;
    /**
     * Receives raw device replies on the sendingmessage action and passes the databuff bytes to
     * readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] value = intent.getByteArrayExtra("databuff");
            readMSG(value);
        }
    };

    /**
     * Decodes one device reply by the command pair in bytes 3 and 4, with the payload from byte 5
     * on. Java bytes are signed, so the compared values are negative where the byte's top bit is
     * set. The array must hold at least five bytes because those two reads sit outside the try,
     * and errors inside the try are caught and ignored.
     */
    public void readMSG(byte[] data) {
        int cmd1 = data[3];
        int cmd2 = data[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (cmd1 == -117) + " : " + (cmd2 == 11) + " : " + (cmd2 == 5));
        try {
            if (cmd1 == -117 && cmd2 == 5) {
                // Byte 5 picks the mute icon, where 0 shows the sound-on icon, and byte 6 is
                // applied directly to the 0 to 30 bar.
                int status_volume = DarkModeActivity.hexToInt(data[5]);
                int volume = DarkModeActivity.hexToInt(data[6]);

                volumeNow = volume;
                if(flagVolume) seekBarVolume.setProgress(volume);
                if (status_volume == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (cmd1 == -117 && cmd2 == 11) {
                DarkModeActivity.hexToInt(data[6]);
                // This reply carries the surround state in byte 6, while the cmd2 12 reply below
                // carries it in byte 5. Values other than 0 or 1 leave the icon as it was.
                int surround = DarkModeActivity.hexToInt(data[6]);
                Log.e("ContentValues", "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }

            } else if (cmd1 == -117 && cmd2 == 12) {
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(data) );
                int surround = DarkModeActivity.hexToInt(data[5]);
                    Log.e("ContentValues", "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }

            } else if (cmd1 == -124 && cmd2 == 43) {
                int micprior = DarkModeActivity.hexToInt(data[5]);
                // 0 maps to On and 1 to Off; any other value keeps the previous text.
                if (micprior == 0) MicPrior = getString(R.string.micprior) + " " + "On";
                else if (micprior == 1) MicPrior = getString(R.string.micprior) + " " + "Off";
            }

            // Mode reports form a separate if chain, but their cmd1 differs from every branch
            // above, so at most one branch acts on a message.
            if (cmd1 == -127 && cmd2 == 2) {
                int x = DarkModeActivity.hexToInt(data[5]);
                int currentMode = x;

                Log.e(CT_NOW_PLAYING, "readMSG1: "+currentMode );
                // Any mode other than 3 closes the hosting activity with RESULT_OK. Mode 17 is
                // passed back as turnoffnowplaying and anything else as the mode extra; for
                // example, a report of 5 returns mode 5. The cmd2 3 branch below does the same.
                if (currentMode != 3) {
                    Intent backIntent = new Intent();
                    if (currentMode == 17) {
                        //turn off
                        backIntent.putExtra("turnoffnowplaying", true);
                    } else {
                        backIntent.putExtra("mode", currentMode);
                    }
                    getActivity().setResult(Activity.RESULT_OK, backIntent);
                    getActivity().finish();
                }
            } else if (cmd1 == -127 && cmd2 == 3) {
                int x = DarkModeActivity.hexToInt(data[5]);
                int currentMode = x;
                Log.e(CT_NOW_PLAYING, "readMSG2: "+currentMode );
                if (currentMode != 3) {
                    Intent backIntent = new Intent();
                    if (currentMode == 17) {
                        //turn off
                        backIntent.putExtra("turnoffnowplaying", true);
                    } else {
                        backIntent.putExtra("mode", currentMode);
                    }
                    getActivity().setResult(Activity.RESULT_OK, backIntent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the hardware volume keys control the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // register the receiver
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Registered as not exported, and unregistered in onDestroy rather than onDestroyView.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View view = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying, container, false);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setting a result, unlike the home button below.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The gohome extra is returned with RESULT_OK to the activity that started this
                // one.
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup is 244 dp wide, converted to pixels for the current screen density.
                final int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new menu is built on each tap and kept in firaPopupMenu so onDestroy can
                // dismiss the latest one.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, dpWidth);

                // The order of these items sets the index values handled in the switch below, so
                // adding or reordering items means changing the cases to match.
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));


                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int index, long itemId) {
                        Intent intent = new Intent();
                        switch (index) {
                            case 0:
                                // Resets the shared mode and sets the change-device flag, opens
                                // the device list with request code 99, then pops this fragment
                                // off the back stack.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                intent = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 2:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 3:
                                intent = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                                break;
                            case 4:
                                // Sends mode 17, the same value that readMSG treats as turn-off
                                // when a mode report carries it.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), "ContentValues");
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }

                    }
                });

                firaPopupMenu.show();
            }
        });

        // Registers with the host before the views are bound; the cast requires the host activity
        // to be a BasicActivity.
        setMusicStateListener();
        initComponents(view);

        // Sent only after initComponents has bound seekBarVolume and btnMute, which readMSG
        // updates when volume replies arrive.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);

        // Without SPP, the volume lives on the phone, so system setting changes drive the bar.
        // With SPP, the device reports drive it. This observer is unregistered in onDestroyView.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }

        return view;
    }

    /**
     * Binds each control of the layout, attaches its listener, then calls setSongDetails to fill
     * the track fields. The views bound here are the ones readMSG and the settings observer update
     * later.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);

        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);

        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);

        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());

        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);

        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);

        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSurround = view.findViewById(R.id.surround);
        layoutSurround = view.findViewById(R.id.layout_surround);
        // The surround row is always shown; its icon changes only when readMSG decodes a surround
        // reply.
        layoutSurround.setVisibility(View.VISIBLE);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only the toggle request; the icon is left for readMSG to update.
                DarkModeActivity.sendmessage(Constants.surround, "ContentValues");
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                // Each tap schedules its own hide after 5 s, so after repeated taps the panel
                // hides when the earliest pending timer fires.
                if (ptmInfo.getVisibility() != View.VISIBLE) ptmInfo.setVisibility(View.VISIBLE);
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

        // The device levels run from 0 to 30. In phone mode, the stream index is scaled to and from
        // the same range.
        seekBarVolume.setMax(30);
        // Returns false so the SeekBar still handles the drag itself; this listener only adds side
        // effects for each touch phase.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With SPP a level is sent on each move that changes it. For example,
                        // dragging from 12 through 13 to 14 sends two messages, and jitter that
                        // stays on 13 sends none.
                        if (DarkModeActivity.isSPP) {
                            if(volumeNow != ((SeekBar)view).getProgress()){
                                volumeNow = ((SeekBar)view).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),CT_NOW_PLAYING);
                            }
                        } else {
                            // The progress is scaled from the 0 to 30 bar to the stream's own
                            // maximum.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar)view).getProgress() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 30, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Half a second after release, the bar accepts device reports again and
                        // the final level is applied. A progress of 20 with a stream maximum of 15
                        // sets index 20 * 15 / 30 = 10. The device message is sent in both modes.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar)view).getProgress() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 30, 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_NOW_PLAYING);
                            }
                        },500);
                        break;
                }
                return false;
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
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent intent = new Intent(getContext(), EqualizerActivity.class);
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown,CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    // Reads the stream back after the adjustment and scales it to the bar with
                    // integer division; for example, index 7 of 15 gives 7 * 30 / 15 = 14.
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 30 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DarkModeActivity.isSPP) {
                    // In SPP mode the bar is not moved here; it changes when readMSG decodes a
                    // volume reply.
                    DarkModeActivity.sendmessage(Constants.volup,CT_NOW_PLAYING);
                }else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 30 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute icon is not toggled here; it changes only when readMSG decodes a volume
                // reply.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; when present it becomes the activity's action
        // bar.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();


    }

    /**
     * Fills the track views, attaches the seek listener to the progress ring and the next and
     * previous listeners, then refreshes the repeat icon.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous run 200 ms after the tap, and play/pause after 300 ms,
                    // each on a new Handler created on the click thread.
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
     * Picks the icon from the repeat and shuffle modes. Repeat 2 with shuffle 0 shows repeat-on,
     * repeat 2 with shuffle 1 or 2 shows shuffle-on, repeat 1 shows repeat-once, and anything else
     * keeps repeat-off. Returns early without a button or an attached activity, since getResources
     * needs one.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null)
            return;
        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
        if (getActivity() == null)
            return;

        // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1/2 = shuffling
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

        // The listener is replaced on each call; each tap cycles the mode and reruns this method
        // to redraw the icon.
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.cycleRepeat();
                updateRepeatState();
            }
        });
    }

    /**
     * Refreshes the art, play/pause icon, text fields and ring range from MusicPlayer. It runs
     * during setup and on every onMetaChanged.
     */
    public void updateSongDetails() {
        // Art is reloaded unless a play/pause tap set duetoplaypause. The flag is cleared right
        // after, so only the first refresh after the tap skips the reload. A failed load shows the
        // blank cover.
        if (!duetoplaypause && imvAlbumArt != null) {
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {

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
            // The ring's range is the track duration in milliseconds, matching the positions
            // mUpdateProgress writes and the values passed to MusicPlayer.seek.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Pending ticks are removed before posting, so repeated metadata changes do not stack
            // update loops through this path.
            if (mUpdateProgress != null)
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows pause while MusicPlayer reports playing and play otherwise, read at the time of the
     * call.
     */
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
        public void onClick(View view) {
            // Marks the next updateSongDetails as caused by this tap, so it keeps the current
            // album art.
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
                    // Only user drags seek; setProgress calls from mUpdateProgress also fire this
                    // callback, but with fromUser false.
                    if (fromUser)
                        MusicPlayer.seek(progress);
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
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        updateSongDetails();
    }

    @Override
    public void restartLoader() {

    }

    /**
     * Registered only when isSPP is false. It watches all of Settings.System, including
     * descendants, so any system setting change recomputes the bar from the music stream, and it
     * ignores notifications it caused itself.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            this.audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // With stream index 10 of 15, the bar shows 10 * 30 / 15 = 20, the inverse of the
            // scaling used while dragging.
            seekBarVolume.setProgress(currentVolume * 30 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }


    /**
     * Advances the ring and the elapsed text from MusicPlayer.position, then reposts itself on the
     * ring view while playback continues.
     */
    public Runnable mUpdateProgress = new Runnable() {

        @Override
        public void run() {

            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {

                circularSeekBarProgress.setProgress((int) position);


                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), (position / 1000)) + " of " + Utility.makeShortTimeString(getActivity(), (MusicPlayer.duration() / 1000)));
                }

            }

            // A run while playback is stopped leaves this one lower, but a later playing run still
            // reposts, because the check below only needs a value below zero.
            overflowcounter--;

            if (MusicPlayer.isPlaying()) {

                // Aims the next tick half a second past a whole second. At position 12,300 ms it
                // waits 1500 - 300 = 1,200 ms and runs near 13,500 ms.
                int animIntervalMillis = 1500;
                animIntervalMillis -= (position % 1000);

                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, animIntervalMillis);
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreateView and dismisses the latest popup so it
        // does not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled after unregistering so a later call does nothing; it is non-null only if it was
        // registered because isSPP was false.
        if (mSettingsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }




    @Override
    public void onResume() {
        super.onResume();

        // Clears the pause flag and restarts the progress ticks 10 ms after each resume.
        fragmentPaused = false;

        if (circularSeekBarProgress != null)
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);

    }

    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }
}
