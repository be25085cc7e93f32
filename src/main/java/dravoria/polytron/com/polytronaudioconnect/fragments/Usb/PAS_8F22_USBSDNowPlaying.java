/*
 * Shows and controls playback from a speaker's USB or SD-card source, exchanging byte frames with
 * the device through DarkModeActivity. Buttons, the volume slider and the circular seek bar build
 * or pick command frames and pass them to DarkModeActivity.sendmessage. Replies arrive as
 * "sendingmessage" broadcasts, whose "databuff" bytes go to readMSG. readMSG dispatches on bytes 3
 * and 4 of each frame, updates the views and often sends a follow-up request, so one reply
 * triggers the next. The fields flagVolume, touchSeekTime, curFile, flagSong and songDuration
 * carry state between user touches and later incoming frames, so the order in which frames arrive
 * decides what is shown.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.AnimatedVectorDrawable;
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
import android.widget.Button;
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

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@SuppressWarnings("All")
public class PAS_8F22_USBSDNowPlaying extends Fragment {

    public static boolean isPlayPauseAnimating = false;
    CircularSeekBar mProgress;
    ImageButton btnPlayPause;
    ImageView imvAlbumArt;
    ImageButton next;
    ImageButton previous;
    ImageButton repeat;
    ImageButton btnMute;
    ImageButton btnSurround;
    ImageButton btnSuperbass;
    ImageButton btnEq;
    ImageButton btnLight;
    private View view;
    private Button mNavigation;
    private String TAG = "PAS_8F22_USBSDNowPlaying";
    TextView songtitle;
    TextView songalbum;
    TextView songartist;
    TextView elapsedtime;
    private String songTitle = "";
    private String songArtist = "";
    TextView txtSourceMode;
    private AnimatedVectorDrawable drawablePlaytoPauseStart, drawablePlaytoPauseEnd;
    /**
     * Two-byte index of the file last seen in an elapsed-time frame (bytes 7 and 8). readMSG
     * compares each new frame against it to detect a track change, and getInfoFile copies it into
     * the file-info request.
     */
    private byte[] curFile = new byte[2];
    /**
     * Set when the user releases the circular seek bar. The next elapsed-time frame then leaves
     * the text and progress alone and clears the flag, so the position the user picked is not
     * overwritten by a report sent before the seek took effect.
     */
    public static boolean touchSeekTime = false;
    ImageButton volume_up, volume_down, btnBack;
    /**
     * False while a finger is on the volume slider, so master-volume frames do not move the thumb
     * under the user; set back to true 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    /**
     * Track length text such as " 0:03:25", built from the 0x21 progress frame and appended after
     * "of" in every elapsed-time string; it stays empty until that frame arrives.
     */
    private String songDuration = "";
    ImageButton modeMenuButton;
    /**
     * Holds the most recently shown mode menu so onPause and onDestroy can dismiss it; each tap on
     * the menu button replaces it with a new instance.
     */
    private FiraPopupMenu firaPopupMenu;
    private RelativeLayout ptmInfo;
    private SeekBar seekbar_volume;
    /**
     * Last volume sent while dragging; ACTION_MOVE sends a new volume frame only when the slider's
     * progress differs from this value, which avoids repeating frames for the same step.
     */
    private int volumeNow;
    /**
     * Last play state reported in an elapsed-time frame, or -1 after a play/pause tap until the
     * next such frame arrives.
     */
    private int state = 0;
    LinearLayout layoutSurround;

    /**
     * Passes every device frame delivered as a "sendingmessage" broadcast to readMSG; it is
     * registered for the lifetime of the view only.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The title extra is logged only; all decoding uses the raw "databuff" bytes.
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] dataRAW = intent.getByteArrayExtra("databuff");
            PAS_8F22_USBSDNowPlaying.this.readMSG(dataRAW);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {

        // Views are looked up before the receiver is registered because readMSG writes to them as
        // soon as a frame arrives.
        view = layoutInflater.inflate(R.layout.fragment_pas_8f22_nowplaying_usbsd, viewGroup, false);
        initComponents(view);

        String ACTION_NAME = "sendingmessage";
        final IntentFilter mIntentFilter = new IntentFilter(ACTION_NAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered in onCreateView and unregistered here, so each view holds
        // exactly one registration.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here and in onPause so it is not left attached to a window that
        // is going away.
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Initializes all the components on this screen
     */
    public void initComponents(View view) {
        // Looks up every view, wires its listener to a command frame or an activity launch, and
        // sets the source label and icon from the saved mode, finishing with the next and previous
        // handlers in setSongDetails.
        imvAlbumArt = view.findViewById(R.id.album_art);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        repeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnLight = view.findViewById(R.id.light);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        songtitle = view.findViewById(R.id.song_title);
        songalbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        mProgress = view.findViewById(R.id.circular_seekbar);

        mProgress.setPointerAlpha(0);

        volume_down = view.findViewById(R.id.volume_down);
        volume_up = view.findViewById(R.id.volume_up);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);
        txtSourceMode = view.findViewById(R.id.source_mode);
        btnSurround = view.findViewById(R.id.surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        layoutSurround = view.findViewById(R.id.layout_surround);
        // The surround row is shown only for the device names "PAS8F12" and "PAS8FF22"; for any
        // other name it takes no space.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art shows the info panel, and tapping the panel hides it again
                // (see its listener below).
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });
        // Mode 1 shows the SD-card label and icon, and mode 2 shows the USB ones; any other value
        // leaves the defaults from the layout.
        switch (PreferencesUtility.getMode()) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
        }
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment and plays the slide-to-right exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);

            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The menu is 244 dp wide, converted to pixels for this screen; at a density of
                // 2.0 that gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new menu is built on each tap, so the "Record" item always matches the current
                // DEVICE_NAME.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                // Only PAS8FF22 gets "Record", which sits at index 3 and pushes "turn off" to
                // index 4. The click handler below therefore keeps a separate position mapping for
                // that device.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")) {
                    firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long idRes) {
                        // Positions follow the order the items were added. For PAS8FF22 they are 0
                        // file list, 1 change device, 2 karaoke, 3 record and 4 turn off; the else
                        // branch has no record item, so turn off is 3.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")) {
                            if (position == 0) {
                                // Playback is stopped with stop_ptm before the file-list screen
                                // opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                // Resets the shared mode to 0 and marks FROMCHANGEDEVICE before
                                // opening the device list, then pops this fragment so it is not on
                                // the back stack afterwards.
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                // KARAOKE
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                Intent i = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 4) {
                                // TURN OFF
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                // Sends the frame built by selectMode(17), then plays the exit
                                // animation.
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (position == 0) {
                                // Same as position 0 for PAS8FF22: playback is stopped, then the
                                // file list opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                // KARAOKE
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                // TURN OFF
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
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
        // The slider range is 0 to 30, and the progress value is sent directly as the volume byte.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks incoming volume frames from moving the thumb during the drag.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a 500 ms delay the block is lifted and the final position is sent
                        // once more, so the device ends on the value the user let go at even if a
                        // MOVE frame was missed.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                SeekBar seekbar = (SeekBar) view;
                                int progress = seekbar.getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) progress), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, a volume frame is sent only when the position changes,
                        // so a drag from 10 to 13 sends 11, 12 and 13 once each.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                // Returning false lets the SeekBar run its own touch handling, which is what
                // updates the progress read above.
                return false;
            }
        });

        // Define progress listener
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));

        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Marks the next elapsed-time frame to be skipped so the thumb does not jump back
                // to the pre-seek position.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds, because the max comes from the track length in ms
                // (0x21 frame). For example, 3725000 gives hour 1, minute 62 % 60 = 2 and second
                // 3725 % 60 = 5, shown as " 1:02:05 of …", with the hour padded by a space.
                int mrs = seekBar.getProgress();
                int second = (mrs / 1000) % 60;
                int minute = (mrs / (1000 * 60)) % 60;
                int hour = mrs / (1000 * 60 * 60);
                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second) + " of " + songDuration);

            }
        });
        songtitle.setSelected(true);
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The volume buttons send fixed step commands; the slider catches up when the
                // device reports the new master volume.
                DarkModeActivity.sendmessage(Constants.volup, TAG);

            }
        });
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);

            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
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

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when present it becomes the support action bar,
        // so getSupportActionBar returns it on the next line.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        // Next and previous are wired last, and only if their views were found.
        setSongDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    private void setSongDetails() {
        if (next != null)
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.next, TAG);
                }
            });
        if (previous != null)
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
    }

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            // Marks the state as pending until the next elapsed-time frame reports the real play
            // state.
            state = -1;
        }
    };

    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

    public void readMSG(byte[] dataRAW) {
        Log.e(TAG, DarkModeActivity.bytesToHex(dataRAW));
        // While the file list is loading every song, all frames are ignored here so the list's
        // traffic does not change this screen.
        if (USBSDListActivity.requestAllSong) return;
        byte Byte3 = dataRAW[3];
        byte Byte4 = dataRAW[4];
        // Any exception thrown while decoding a frame, such as an index past a short array, is
        // caught and dropped; the frame then has only the effects it made before the throw.
        try {
            // Play-state (0x20) and progress (0x21) frames are handled in this switch. The
            // if-chain below checks bytes 3 and 4 again for the other frame types, so each frame
            // passes through both.
            if (Byte3 == (byte) (0x83)) {
                switch (Byte4) {
                    case (byte) (0x20): // resp_ptm_play_state
                        // Byte 6 holds the play state: 0 and 4 show the play icon, and 3 shows the
                        // pause icon, matching the stop, pause and playing labels logged for the
                        // elapsed-time frame.
                        int state_int = DarkModeActivity.hexToInt(dataRAW[6]);
                        if (state_int == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (state_int == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (state_int == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }

                        // When stopped or paused no elapsed-time updates arrive, so the position
                        // is taken from this frame. Its bytes 15 to 18 are read as hex text in
                        // base 16, so bytes 00 00 0E 10 give 3600 ms.
                        if (state_int == 4 || state_int == 0) {
                            int ms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(dataRAW, 15, 15 + 4)), 16);
                            int second = (ms / 1000) % 60;
                            int minute = (ms / (1000 * 60)) % 60;
                            int hour = ms / (1000 * 60 * 60);
                            elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second) + " of " + songDuration);
                            mProgress.setProgress(ms);
                            // All three requests share the same 100 ms delay, and a Handler runs
                            // equal-delay posts in the order they were posted: songinfo, then
                            // title, then artist.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 100);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.title, TAG);
                                }
                            }, 100);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                                }
                            }, 100);
                        }
                        // Each play-state frame ends with a request_ptm, asking the device for
                        // more status.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                    case (byte) (0x21): // resp_ptm_play_progress
                        // Bytes 15 to 18 here give the track length in ms, which sets both the
                        // duration text and the seek bar maximum, keeping seek-bar progress in ms.
                        int ms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(dataRAW, 15, 15 + 4)), 16);
                        int second = (ms / 1000) % 60;
                        int minute = (ms / (1000 * 60)) % 60;
                        int hour = ms / (1000 * 60 * 60);
                        songDuration = String.format("%2d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
                        mProgress.setMax(ms);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                }
            }
            if (Byte3 == (byte) (0x83) && Byte4 == (byte) (0x30)) { // resp_ptm_song_title
                // Title frame layout: byte 6 is the character encoding passed to
                // Utility.convertByCharset, byte 7 is the text length, and the text starts at byte
                // 8. A length of 0 leaves the title empty.
                int destCharEncoding = DarkModeActivity.hexToInt(dataRAW[6]);
                int titleLength = DarkModeActivity.hexToInt(dataRAW[7]);
                String title = "";
                if (titleLength != 0) {
                    byte[] titleRaw = Arrays.copyOfRange(dataRAW, 8, 8 + titleLength);
                    title = Utility.convertByCharset(titleRaw, destCharEncoding);
                }
                Log.e("USBSDNowplaying", "Name: " + title);
                // An empty title does not clear the text already on screen.
                if (!title.equals("")) {
                    songtitle.setText(title);
                    if (!this.songTitle.equals(title)) {
                        this.songTitle = title;
                    }
                }
                // A title reply triggers artist and song-info requests, continuing the chain of
                // requests.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
            } else if (Byte3 == (byte) (0x83) && Byte4 == (byte) (0x31)) { // resp_ptm_song_artist
                // The artist frame uses the same layout as the title frame (encoding at 6, length
                // at 7, text from 8).
                int destCharEncoding = DarkModeActivity.hexToInt(dataRAW[6]);
                int titleLength = DarkModeActivity.hexToInt(dataRAW[7]);
                String artist = "";
                byte[] artistRaw;
                if (titleLength != 0) {
                    artistRaw = Arrays.copyOfRange(dataRAW, 8, 8 + titleLength);
                    artist = Utility.convertByCharset(artistRaw, destCharEncoding);
                }
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                // Unlike the title, the artist is always written, so an empty artist clears the
                // text.
                this.songArtist = artist;
                songartist.setText(artist);

            } else if (Byte3 == (byte) (0x8b) && Byte4 == (byte) (0x03)) { // resp_ptm_play_time_elapsed
                if (USBSDListActivity.requestAllSong) return;
                if (dataRAW.length != 14) return;
                // The 14-byte elapsed-time frame carries the position in bytes 9 to 12, decoded as
                // hex text in base 16 like the other time fields.
                int ms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(dataRAW, 9, 9 + 4)), 16);
                int second = (ms / 1000) % 60;
                int minute = (ms / (1000 * 60)) % 60;
                int hour = ms / (1000 * 60 * 60);

                Log.e("ptm", "readMSG: " + touchSeekTime);
                // A frame that arrives right after a manual seek is consumed here to reset
                // touchSeekTime instead of being shown.
                if (!touchSeekTime) {
                    Log.e("ptm", "readMSG: " + String.format("%02d", minute) + ":" + String.format("%02d", second));
                    elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second) + " of " + songDuration);
                    mProgress.setProgress(ms);
                } else {
                    touchSeekTime = false;
                }
                // A file index in bytes 7 and 8 that differs from the stored one means the track
                // changed. Progress and title are reset, the new index is stored, and the device
                // is told to stop_ptm.
                if (curFile[0] != dataRAW[7] || curFile[1] != dataRAW[8]) {
                    Log.e("usbsdnow", "file beda ");
                        mProgress.setProgress(0);
                        DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                        songtitle.setText("");
                        curFile[0] = dataRAW[7];
                        curFile[1] = dataRAW[8];
                        // file index 0000 means no file is loaded
                        if (curFile[0] != 0 || curFile[1] != 0) {
                            Handler mHandler = new Handler();
                            // Waits 200 ms, then sets flagSong so the coming track-name reply may
                            // fill the empty title, and requests that name with a frame built from
                            // the new curFile, followed by song info.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    flagSong = true;
                                    DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 200);
                        }
                } else {
                    Log.e("usbsdnow", "file sama ");
                }
                byte Byte5 = dataRAW[5];
                // In this frame the play state is in byte 5 and the repeat mode is in byte 6.
                int state_int = DarkModeActivity.hexToInt(Byte5);
                if (btnPlayPause != null) {
                    if (state_int == 0) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (state_int == 3) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (state_int == 4) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = state_int;
                int repeat = DarkModeActivity.hexToInt(dataRAW[6]);
                Log.e("setrepeat", "repeat : " + repeat);
                updateRepeatState(repeat);
            } else if (Byte3 == (byte) (0x82) && Byte4 == (byte) (0x04)) { // res_send_track_name
                // Track-name frame: byte 22 holds the name length and the name starts at byte 23.
                // Frames of 22 bytes or fewer are ignored.
                if (dataRAW.length > 22) {
                    int hasilPanjang = DarkModeActivity.hexToInt(dataRAW[22]);
                    if (hasilPanjang != 0) {
                        byte[] titleRaw = Arrays.copyOfRange(dataRAW, 23, hasilPanjang + 23);
                        // The name is decoded with the platform default charset, or as UTF-16LE
                        // unless Constans.MCU is "BP".
                        String title = new String(titleRaw);
                        if (!Constans.MCU.equalsIgnoreCase("BP")) {
                            try {
                                title = new String(titleRaw, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        hexarrayToInt(Arrays.copyOfRange(dataRAW, 5, 5 + 2));
                        // Removes every character outside \p{Print}, including control characters
                        // and any non-ASCII letters left by decoding.
                        String cleanTitle = title.replaceAll("[^\\p{Print}]", "");

                        Log.e("USBSDNowplaying", "Name file: " + title + " title :  " + cleanTitle);
                        // Only a reply requested after a file change, which sets flagSong, may set
                        // the title. The flag is cleared below either way, so an unrequested name
                        // never changes the display.
                        if (flagSong) {
                            if (songtitle.getText() == "") {
                                songtitle.setText(cleanTitle);
                                songTitle = cleanTitle;
                            }
                            Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + title);
                            if (this.songTitle == "" && !this.songTitle.equals(cleanTitle)) {
                                this.songTitle = cleanTitle;
                                Log.e("playbackAction", "title : " + songTitle);
                            }
                        }
                        flagSong = false;
                        // Requests the proper song title next; a non-empty title reply will
                        // replace this file name.
                        DarkModeActivity.sendmessage(Constants.title, TAG);
                    }
                }
            } else if (Byte3 == (byte) (0x8b) && Byte4 == (byte) (0x05)) { // resp_master_volume
                byte[] vol = dataRAW;
                // Master-volume frame: byte 5 is the mute status (0 shows the normal icon, any
                // other value the muted icon), and byte 6 is the volume level for the slider.
                int muteStatus = DarkModeActivity.hexToInt(vol[5]);
                int volume = DarkModeActivity.hexToInt(vol[6]);
                Log.e(TAG, "flag volume: " + flagVolume);
                // Skipped while the user is dragging the slider; see flagVolume.
                if (flagVolume)
                    seekbar_volume.setProgress(volume);
                if (muteStatus == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            } else if (Byte3 == (byte) (0x83) && Byte4 == (byte) (0x10)) {
                // repeat response is not handled here
            } else if (Byte3 == (byte) (0x8b) && Byte4 == (byte) (0x0b)) {
                // Byte 6 carries the light mode, which Constans.changeBgLight applies to the light
                // button.
                int mode = DarkModeActivity.hexToInt(dataRAW[6]);
                Constans.changeBgLight(btnLight, mode);
            } else if (Byte3 == (byte) (0x8b) && Byte4 == (byte) (0x0c)) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(dataRAW));
                // Byte 5 carries the surround status: 0 shows off, 1 shows on, and any other value
                // leaves the icon unchanged.
                int status = DarkModeActivity.hexToInt(dataRAW[5]);
                Log.e(TAG, "surround: " + status);
                if (status == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (status == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set only by the delayed request after a file change, and cleared by the next track-name
     * frame, so only that one reply may set the title.
     */
    private boolean flagSong;

    /**
     * Builds the 10-byte request for the current file's name, with curFile in bytes 7 and 8 and a
     * checksum in byte 9. The checksum makes bytes 2 to 9 sum to 0 mod 256. For curFile {0x00,
     * 0x05} the sum is 4+2+4+0+0+0+5 = 15, and byte 9 is (byte)-15 = 0xF1, since 15 + 241 = 256.
     */
    public byte[] getInfoFile() {
        byte[] arr = new byte[10];
        arr[0] = 0x55;
        arr[1] = (byte) 0xAA;
        arr[2] = 0x04;
        arr[3] = 0x02;
        arr[4] = 0x04;
        arr[5] = 0x00;
        arr[6] = 0x00;
        arr[7] = curFile[0];
        arr[8] = curFile[1];
        int sum = 0;
        for (int i = 2; i < 9; i++)
            sum += arr[i];
        arr[9] = (byte) (0 - sum);
        return arr;
    }

    /**
     * Turns the bytes into hex text and parses it in base 16, so a big-endian pair such as 0x01
     * 0x2C reads as 300. More than eight hex digits, or a value above Integer.MAX_VALUE, makes
     * parseInt throw NumberFormatException.
     */
    public int hexarrayToInt(byte[] byteArray) {
        String hex = DarkModeActivity.bytesToHex(byteArray);
        int value = Integer.parseInt(hex, 16);
        return value;
    }

    /**
     * Maps the repeat byte to an icon: 0 shows repeat on, 2 repeat once, and 3 shuffle. Any other
     * value, including 1, leaves the icon as it was. It returns early when the view is missing or
     * the fragment is detached.
     */
    public void updateRepeatState(int status) {
        if (repeat == null) return;
        if (getActivity() == null) return;

        if (status == 0) {
            repeat.setImageResource(R.drawable.ic_repeat_on);
        } else if (status == 2) {
            repeat.setImageResource(R.drawable.ic_repeat_once);
        } else if (status == 3) {
            repeat.setImageResource(R.drawable.ic_shuffle_on);
        }
    }
}
