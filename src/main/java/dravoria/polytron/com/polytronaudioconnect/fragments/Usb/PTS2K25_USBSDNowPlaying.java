/*
 * Shows the now-playing screen for USB or SD card playback on a connected speaker and keeps it in
 * step with binary replies from the device. Button, seek bar and popup menu handlers send command
 * arrays through DarkModeActivity.sendmessage. Replies arrive as "databuff" byte arrays on an
 * in-app "sendingmessage" broadcast and go to readMSG, which picks a branch from bytes 3 and 4.
 * Those branches update the play icon, elapsed time, duration, title, artist, volume, mute, repeat
 * and light views. Many replies send the next request, such as request_ptm, title or artist, so
 * the screen keeps asking for updates while replies keep coming. Fields such as curFile, flagSong,
 * flagVolume and the static touchSeekTime keep user input and incoming updates from overwriting
 * each other.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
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

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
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

/**
 * Its views are bound once in initComponents. readMSG runs on the main thread because the receiver
 * is registered without a handler, so it writes to views directly.
 */
public class PTS2K25_USBSDNowPlaying extends Fragment {
    /**
     * Besides logging, TAG is passed as the second argument of every sendmessage call made from
     * this fragment.
     */
    private String TAG = "PTS2K25_USBSDNowPlaying";
    private View view;
    ImageView imvAlbumArt;
    ImageButton btnPrev, btnNext, btnPlayPause, btnVolumeDown, btnVolumeUp, btnRepeat, btnMute, btnBack, modeMenuButton,
            btnSuperbass, butLight, btnEq;
    private RelativeLayout ptmInfo;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    CircularSeekBar circularSeekBarProgress;
    /**
     * Last title accepted from a reply. It is kept apart from the songtitle view, whose text is
     * cleared when the file changes.
     */
    private String songTitle = "";
    /**
     * Set when a file change schedules a file-info request. The 0x82/0x04 branch only writes the
     * title while it is set, and clears it after each such reply.
     */
    private boolean flagSong;
    /**
     * Two-byte id of the file last reported at bytes 7 and 8 of a 14-byte 0x8B/0x03 reply. It
     * starts as 00 00 and is copied into the request built by getInfoFile.
     */
    private byte[] curFile = new byte[2];
    /**
     * Set when the user releases the circular seek bar, so the next status reply does not move the
     * bar back to the old position; that reply clears it again. Being static, it is shared by
     * every instance.
     */
    public static boolean touchSeekTime = false;
    public static boolean isPlayPauseAnimating = false;
    private SeekBar seekBarVolume;
    /**
     * False while a finger is on the volume bar, so volume replies do not move the thumb under it.
     * It is set back to true 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Last volume step sent during a drag, so the same step is not sent twice in a row.
     */
    private int volumeNow;
    /**
     * Track length as formatted by the 0x83/0x21 branch, appended after " of " in every
     * elapsed-time text; empty until that reply arrives.
     */
    private String songDuration = "";
    private int eq_now;
    /**
     * Label for the third popup menu item, set by the 0x84/0x2B branch; it stays unassigned until
     * such a reply has been read.
     */
    private String MicPrior;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pts2k25_nowplaying_usbsd, container, false);
        // Views and listeners are set up before the receiver is registered, so readMSG never runs
        // against unbound views.
        initComponents(view);

        IntentFilter filter = new IntentFilter("sendingmessage");
        // Not exported, so only broadcasts sent from inside the app reach readMSG. It is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreateView. The popup is dismissed too, so it does not
        // outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (null != firaPopupMenu) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }


    /**
     * Binds every view, attaches all listeners, sets the seek bar colours and shows the source
     * label from the stored mode. Later handlers read these fields without null checks, apart from
     * btnPrev, btnPlayPause and btnRepeat.
     */
    public void initComponents(View view) {
        this.imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        this.btnNext = (ImageButton) view.findViewById(R.id.next);
        this.btnPrev = (ImageButton) view.findViewById(R.id.previous);
        this.btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        this.btnMute = (ImageButton) view.findViewById(R.id.mute);
        this.songtitle = (TextView) view.findViewById(R.id.song_title);
        this.songalbum = (TextView) view.findViewById(R.id.song_album);
        this.songartist = (TextView) view.findViewById(R.id.song_artist);
        this.elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        this.txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        this.btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        this.btnPlayPause.setOnClickListener(playPauseOnClickListener);

        this.circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        // Alpha 0 hides the drag pointer, but the bar still reports seeks through
        // onStopTrackingTouch.
        this.circularSeekBarProgress.setPointerAlpha(0);
        this.btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        this.btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);
        this.seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);

        this.butLight = (ImageButton) view.findViewById(R.id.btn_light);
        this.btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        this.btnSuperbass = view.findViewById(R.id.btn_superbass);

        this.btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pops this fragment and plays the slide-out animation in place of the default
                // transition.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        this.songtitle.setSelected(true);

        this.ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        // Show the info panel when the album art is tapped
        this.imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ptmInfo.getVisibility()!=v.VISIBLE)
                    ptmInfo.setVisibility(v.VISIBLE);
            }
        });

        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);

            }
        });


        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1 is also used for the superbass screen and the file list.
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });


        // A short press sends next_color and a long press sends random_color. Returning true
        // consumes the long press, so the short click does not also fire.
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });

        // Hide the info panel when it is tapped
        this.ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   v.setVisibility(v.GONE);
            }
        });


        this.btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        this.btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        // Builds a new popup on every tap. firaPopupMenu keeps the latest one so onPause and
        // onDestroy can dismiss it.
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Get the Point of Screen Size
                Point p = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                // Set Width of PopupMenu
                int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, popupWidth);

                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // Text comes from the last 0x84/0x2B reply, so a change in mic priority shows the
                // next time the menu is built.
                firaPopupMenu.addMenuItem(MicPrior);
                // Record is added only for these four model names when the MCU type is "BP". That
                // puts turn off at position 4 instead of 3.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") ||
                        Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") ||
                        Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") ||
                        Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15"))
                {
                    if (Constans.MCU.equals("BP"))
                        firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));


                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // For the four listed models with MCU "BP" the handler reads position 3 as
                        // Record and 4 as turn off. For all other cases, position 3 is turn off.
                        if (!Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") &&
                                !Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") &&
                                !Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") &&
                                !Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15") ||
                                !Constans.MCU.equals("BP")) {
                            // File list sends stop_ptm first, then opens USBSDListActivity with
                            // request code 1.
                            if (position == 0) {
                                // handle menu1 click
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                // handle menu2 click
                                DarkModeActivity.currentMode = 0;
                                // Change device resets DarkModeActivity.currentMode to 0, opens
                                // the device list with request code 99, sets
                                // Constans.FROMCHANGEDEVICE and pops this fragment off the back
                                // stack.
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (position == 3) {
                                // Turn off sends the mode selection command built from value 17
                                // and plays the slide-out transition without leaving the fragment.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode((byte) 17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            }
                        } else {
                            if (position == 0) {
                                // handle menu1 click
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                // handle menu2 click
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                // handle menu3 click
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (position == 3) {
                                // Record opens RecordActivity with request code 99, the same code
                                // the device list uses.
                                Intent i = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 4) {
                                // handle menu5 click
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode((byte) 17), TAG);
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

        // Volume range is 0 to 30. The progress value is cast to char and passed to setVolume as
        // the level.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false at the end lets the SeekBar still handle each event and move its
                // thumb.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        // Do something when the user starts touching
                        break;
                    case MotionEvent.ACTION_UP:

                        // After release it waits 500 ms, re-enables volume updates from replies,
                        // then sends the level the bar shows at that moment.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the step differs from the last one sent. A drag that
                        // rests on step 15 sends 15 once, however many move events arrive.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            // Do something when the user is moving their finger
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                return false;
            }
        });


        // Mode 1 shows the SD card label and icon and mode 2 the USB ones. Any other value leaves
        // the layout defaults.
        int mode = PreferencesUtility.getMode();
        switch (mode) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
        }

        this.circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        this.circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        this.circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

                // Set before sending, so the next status reply skips its progress update once.
                touchSeekTime = true;

                // Progress is in milliseconds, because setMax receives the track length in
                // milliseconds from the 0x83/0x21 reply.
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Shows the new position at once. For example, 125000 ms is 125 s, giving 2
                // minutes and 5 seconds and the text " 0:02:05 of " followed by songDuration.
                int time_Seconds = seekBar.getProgress() / 1000;
                int time_Minutes = time_Seconds / 60;
                int second = time_Seconds % 60;
                int minute = time_Minutes % 60;
                int hours = time_Minutes / 60;
                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d",
                        minute) + ":" + String.format("%02d", second) + " of " + songDuration);
            }
        });

        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });

        // Only this button is checked for null before its listener is attached.
        if (this.btnPrev != null) {
            this.btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }

        this.btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        this.btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });


        // When the layout has a toolbar, it becomes the activity's support action bar, with the up
        // arrow and a fixed title.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (null != toolbar) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
    }

    /**
     * Logs the "title" extra and passes the "databuff" byte array to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    private FiraPopupMenu firaPopupMenu;

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Dismissing on pause keeps a menu from staying open while the fragment is not in front.
        if (null != firaPopupMenu) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Sends play_pause only. The icon changes when a later reply reports the new state, not on the
     * tap itself.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Picks a branch from byte 3 and byte 4 of a reply. Nothing is handled while
     * USBSDListActivity.requestAllSong is set. Inside the try, an exception such as an index past
     * the end of a short buffer or a failed parse ends the call quietly, keeping any views already
     * updated.
     */
    public void readMSG(byte[] readBuffer) {
        Log.e(TAG, DarkModeActivity.bytesToHex(readBuffer));

        if (!USBSDListActivity.requestAllSong) {
            byte OPCODE = readBuffer[3];
            byte SUBOPCODE1 = readBuffer[4];
            try {
                // For 0x83/0x20, byte 6 is the play state: 0 and 4 show the play icon, 3 shows the
                // pause icon, and other values leave it as it is.
                if (OPCODE == (byte) 0x83 && SUBOPCODE1 == 0x20) {
                    byte idxPlay = readBuffer[6];
                    int playState = DarkModeActivity.hexToInt(idxPlay);
                    if (playState == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playState == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playState == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }

                    // Only for states 0 and 4 is the position at bytes 15 to 18 shown and the
                    // songinfo, title and artist requests scheduled.
                    if (playState == 4 || playState == 0) {
                        // Bytes 15 to 18 are joined as big-endian hex and parsed as a long, then
                        // cast to int. For example, 00 01 D4 C0 gives 120000 ms, shown as "
                        // 0:02:00".
                        int time_mSeconds = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(readBuffer, 15, 19)), 16);

                        int time_Seconds = time_mSeconds / 1000;
                        int time_Minutes = time_Seconds / 60;
                        int second = time_Seconds % 60;
                        int minute = time_Minutes % 60;
                        int hours = time_Minutes / 60;
                        elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d",
                                minute) + ":" + String.format("%02d", second) + " of " + songDuration);
                        circularSeekBarProgress.setProgress(time_mSeconds);

                        // All three posts use the same 100 ms delay on one Handler, so they run in
                        // the order posted: songinfo, then title, then artist.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        }, 100);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.title, TAG);
                            }
                        }, 100);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                            }
                        }, 100);
                    }
                    // Sent for every 0x83/0x20 reply, whatever the play state.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (OPCODE == (byte) 0x83 && SUBOPCODE1 == 0x21) {
                    // For 0x83/0x21, the track length in milliseconds is used both as the seek bar
                    // maximum and as text. For example, 3725000 ms is 3725 s or 62 minutes, giving
                    // hours 1, minute 2 and second 5, so " 1:02:05", where %2d pads the hour with
                    // a space.
                    int time_mSeconds = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(readBuffer, 15, 19)), 16);
                    int time_Seconds = time_mSeconds / 1000;
                    int time_Minutes = time_Seconds / 60;
                    int second = time_Seconds % 60;
                    int minute = time_Minutes % 60;
                    int hours = time_Minutes / 60;

                    songDuration = String.format("%2d", hours) + ":" + String.format("%02d",
                            minute) + ":" + String.format("%02d", second);

                    circularSeekBarProgress.setMax(time_mSeconds);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (OPCODE == (byte) 0x83 && SUBOPCODE1 == 0x30) {
                    // For 0x83/0x30, byte 6 selects the character set for
                    // Utility.convertByCharset, byte 7 is the name length and the name starts at
                    // byte 8. A length of 0 leaves name empty and the title view unchanged.
                    int idxNamePlay = DarkModeActivity.hexToInt(readBuffer[6]);
                    int name_len = DarkModeActivity.hexToInt((readBuffer[7]));
                    String name = "";
                    Log.e(TAG, "encoding : " + idxNamePlay);

                    if (name_len != 0) {
                        name = Utility.convertByCharset(Arrays.copyOfRange(readBuffer, 8, 8 + name_len), idxNamePlay);

                    }
                    Log.e("USBSDNowplaying", "Name: " + name);

                    if (name != "") {
                        songtitle.setText(name);
                        if (!songtitle.equals(name)) {
                            songTitle = name;
                        }
                    }

                    // After a title reply, artist and then songinfo are requested.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);

                } else if (OPCODE == (byte) 0x83 && SUBOPCODE1 == 0x31) {
                    String artistName = "";
                    // Same layout as the title reply: charset at byte 6, length at byte 7, text
                    // from byte 8. A length of 0 clears the artist view.
                    int idxArtistPlay = DarkModeActivity.hexToInt(readBuffer[6]);
                    int idxArtistLength = DarkModeActivity.hexToInt(readBuffer[7]);
                    if (idxArtistLength != 0) {
                        artistName = Utility.convertByCharset(Arrays.copyOfRange(readBuffer, 8, 8 + idxArtistLength), idxArtistPlay);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songartist.setText(artistName);

                } else if (OPCODE == (byte) 0x8B && SUBOPCODE1 == 0x03) {
                    // For 0x8B/0x03, a reply is used only at exactly 14 bytes. Byte 5 is the play
                    // flag, byte 6 the repeat mode, bytes 7 and 8 the file id, and bytes 9 to 12
                    // the position in milliseconds.
                    if (!USBSDListActivity.requestAllSong)
                        if (readBuffer.length == 14) {
                            int time_mSeconds = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(readBuffer, 9, 13)), 16);
                            int time_Seconds = time_mSeconds / 1000;
                            int time_Minutes = time_Seconds / 60;
                            int second = time_Seconds % 60;
                            int minute = time_Minutes % 60;
                            int hours = time_Minutes / 60;
                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // Right after a user seek this one reply leaves the bar where it was
                            // dropped, and the flag is cleared for the next reply.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", minute) + ":" + String.format("%02d", second));
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minute)
                                        + ":" + String.format("%02d", second) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(time_mSeconds);
                            } else {
                                touchSeekTime = false;
                            }

                            // Same file id: nothing more happens here. A new id resets progress to
                            // 0, sends stop_ptm, clears the title view and stores the id.
                            if (curFile[0] == readBuffer[7] && curFile[1] == readBuffer[8]) {
                                Log.e("usbsdnow", "file sama ");

                            } else {
                                Log.e("usbsdnow", "file beda ");
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = readBuffer[7];
                                curFile[1] = readBuffer[8];

                                // An id of 00 00 triggers no request. Any other id sets flagSong
                                // after 200 ms, then sends the getInfoFile request followed by
                                // songinfo.
                                if (curFile[0] != 0x00 || curFile[1] != 0x00) {
                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                        }
                                    }, 200);
                                }

                            }
                            // Same mapping as the 0x83/0x20 branch: 0 and 4 show play, 3 shows
                            // pause, other values keep the current icon.
                            int playFlag = DarkModeActivity.hexToInt(readBuffer[5]);

                            if (btnPlayPause != null) {
                                if (playFlag == 0) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (playFlag == 3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (playFlag == 4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }

                            int idxRepeat = DarkModeActivity.hexToInt(readBuffer[6]);
                            Log.e("setrepeat", "repeat : " + idxRepeat);
                            // The repeat byte is mapped to an icon in updateRepeatState.
                            updateRepeatState(idxRepeat);
                        }
                } else if (OPCODE == (byte) 0x82 && SUBOPCODE1 == 0x04) {
                    // For 0x82/0x04, byte 22 holds the name length and the name starts at byte 23.
                    // A length of 0 skips the title handling and the title request.
                    if (readBuffer.length > 22) {
                        int songlen_idx = DarkModeActivity.hexToInt(readBuffer[22]);
                        if (songlen_idx != 0) {
                            String songname = "";

                            byte[] songnames = Arrays.copyOfRange(readBuffer, 23, songlen_idx + 23);
                            // Decoded first with the platform default charset. For any MCU type
                            // other than "BP" it is decoded again as UTF-16LE, two bytes per
                            // character.
                            songname = new String(songnames);
                            if (!Constans.MCU.equalsIgnoreCase("BP"))
                                try {

                                    songname = new String(songnames, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {

                                    e.printStackTrace();
                                }
                            // Reads bytes 5 and 6 as one big-endian number.
                            hexarrayToInt(Arrays.copyOfRange(readBuffer, 5, 7));

                            // Without the Unicode flag, \p{Print} in Java matches printable ASCII
                            // only, so control and non-ASCII characters are removed from the
                            // title.
                            String filter = songname.replaceAll("[^\\p{Print}]", "");

                            Log.e("USBSDNowplaying", "Name file: " + songname);

                            // Title handling runs only when flagSong is set, which happens 200 ms
                            // after a file change. flagSong is cleared after each reply, and the
                            // title is requested next.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(filter);
                                    songTitle = filter;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + songname);
                                if (songTitle == "") {
                                    if (!songTitle.equals(filter)) {
                                        songTitle = filter;
                                        Log.e("playbackAction", "title : " + songTitle);
                                    }
                                }

                            }
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (OPCODE == (byte) 0x8B && SUBOPCODE1 == 0x05) {
                    // For 0x8B/0x05, byte 5 is the mute flag and byte 6 the volume level. The bar
                    // moves only while flagVolume is set, but the mute icon updates either way: 0
                    // shows the volume icon and anything else the muted one.
                    String muted = DarkModeActivity.hexToInt(readBuffer[5]) + "";
                    String currentVol = DarkModeActivity.hexToInt(readBuffer[6]) + "";
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if (flagVolume) {
                        seekBarVolume.setProgress(Integer.parseInt(currentVol));
                    }

                    if (muted.equalsIgnoreCase("0"))
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    else
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                } else if (OPCODE == (byte) 0x84 && SUBOPCODE1 == 0x2B) {
                    // For 0x84/0x2B, a byte 5 value of 0 makes the label end in " on" and 1 in "
                    // off". Other values keep the previous label.
                    String MicPriority = DarkModeActivity.hexToInt(readBuffer[5]) + "";

                    if (MicPriority.equals("0")) {
                        MicPrior = getString(R.string.micprior) + " on";
                    } else if (MicPriority.equals("1")) {
                        MicPrior = getString(R.string.micprior) + " off";
                    }
                } else if (OPCODE == (byte) 0x8B && SUBOPCODE1 == 0x0B) {
                    // For 0x8B/0x0B, byte 6 is parsed and passed to Constans.changeBgLight
                    // together with the light button.
                    String Light = DarkModeActivity.hexToInt(readBuffer[6]) + "";
                    Log.e(TAG, "readMSG Light: " + Light);
                    Constans.changeBgLight(butLight, Integer.parseInt(Light));
                } else if (OPCODE == (byte) 0x83 && SUBOPCODE1 == 0x0A) {
                    // nothing to do for this sub-opcode
                } else if (OPCODE == (byte) 0x84 && SUBOPCODE1 == 0x06 || SUBOPCODE1 == 0x05) {
                    // Keeps byte 5 of the reply in eq_now.
                    eq_now = DarkModeActivity.hexToInt(readBuffer[5]);
                }
            } catch (Exception e) {
                return;
            }

        } else {
            return;
        }
    }

    /**
     * Builds a 10-byte request: header 55 AA, five fixed bytes, the two curFile bytes at positions
     * 7 and 8, and a checksum at position 9. The checksum is the negated byte sum of positions 2
     * to 8, so positions 2 to 9 add up to 0 modulo 256. For file id 00 05, the sum is
     * 04+02+04+00+00+00+05 = 0x0F, so the last byte is 0xF1.
     */
    public byte[] getInfoFile() {

        byte[] b = new byte[10];
        int y = 0;

        b[y++] = (byte) 0x55;
        b[y++] = (byte) 0xAA;
        b[y++] = (byte) 0x04;
        b[y++] = (byte) 0x02;

        b[y++] = (byte) 0x04;

        b[y++] = (byte) (0x00);

        b[y++] = (byte) 0x00;

        b[y++] = curFile[0];
        b[y++] = curFile[1];
        // checksum over bytes 2..8
        byte LRC = (byte) (0x00);
        for (int i = 2; i < 9; i++) {
            LRC = (byte) (LRC + b[i]);
        }

        b[y++] = (byte) (0 - LRC);
        return b;
    }

    /**
     * Joins the bytes as big-endian hex and parses them as an int; for example, 01 2C gives 300.
     * Four bytes with the top bit set, or more than four bytes, exceed the int range and make
     * Integer.parseInt throw NumberFormatException.
     */
    public int hexarrayToInt(byte[] bytes) {

        String hex = DarkModeActivity.bytesToHex(bytes);
        int res = Integer.parseInt(hex, 16);
        return res;
    }


    /**
     * Only values 0, 2 and 3 change the icon; any other value, such as 1, leaves it unchanged.
     * Returns early without a button or an attached activity.
     */
    public void updateRepeatState(int playRepeat) {
        if (btnRepeat == null || getActivity() == null) return;

        switch (playRepeat) {
            case 0: // Repeat semua playlist
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 2: // Repeat single track (repeat one)
                btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 3: // Shuffle
                btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
            default:
                break;
        }
    }


}
