/*
 * Shows and controls USB or SD card playback on a connected audio device through a fragment that
 * talks to the device only through DarkModeActivity.sendmessage and a local "sendingmessage"
 * broadcast. Button, menu and seek-bar listeners send command frames, and every reply arrives in
 * the broadcast receiver, which passes the raw bytes to readMSG. readMSG picks a branch from the
 * byte pair at indexes 3 and 4, updates the title, artist, time, play, mute, volume and repeat
 * views, and often sends follow-up requests, so one reply sets off the next. Fields such as
 * curFile, songDuration, flagSong, flagVolume and the static touchSeekTime carry state between
 * replies. getInfoFile builds the request for the current file's name, which comes back as a
 * UTF-16LE reply.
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

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PHT_230_225_USBSDNowPlaying extends Fragment {

    private View view;
    ImageButton btnBack, btnNext, btnPlayPause, btnPrev, btnSuperbass, btnEq, btnVolumeUp, btnVolumeDown, btnRepeat, btnMute;
    ImageButton modeMenuButton;
    ImageView imvAlbumArt;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Sent as the second argument of every sendmessage call in this class, next to the command
     * bytes.
     */
    private String TAG = "PHT_230_225_USBSDNowPlaying";
    private String songTitle = "";
    /**
     * Set just before the file-info request for a new file and cleared once a file-name reply is
     * handled, so only the reply that follows a file change can set the title.
     */
    private boolean flagSong;
    /**
     * Two-byte id of the file the device reports as current, taken from bytes 7 and 8 of each
     * 14-byte status reply. It starts as {0, 0}, so the first status with a non-zero id counts as
     * a file change. getInfoFile copies it into its request.
     */
    private byte[] curFile = new byte[2];
    CircularSeekBar circularSeekBarProgress;
    /**
     * False while a finger is on the volume bar and for 500 ms after release. During that time
     * volume reports from the device do not move the thumb under the finger.
     */
    private boolean flagVolume = true;
    private int eq_now;
    private RelativeLayout ptmInfo;
    /**
     * Static, so it outlives this fragment. A seek release sets it, and the next status reply then
     * skips one position update and clears it, so the old position does not briefly pull the
     * pointer back.
     */
    public static boolean touchSeekTime;
    public static boolean isPlayPauseAnimating;

    /**
     * Total track time as text, for example " 1:02:03", appended after " of " in the elapsed-time
     * label. It stays empty until a duration reply arrives.
     */
    private String songDuration = "";

    /**
     * Last volume sent while dragging, so ACTION_MOVE sends a command only when the value changes.
     */
    private int volumeNow;
    private SeekBar seekBarVolume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired once per fragment instance. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from inside the app.
        view = inflater.inflate(R.layout.fragment_pht_230_225_nowplaying_usbsd, container, false);

        initComponents(view);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed so it does not outlive the fragment's window. onPause does the
        // same earlier in the lifecycle.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu!=null){
            Log.e(getActivity().getLocalClassName(),"onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds every view and attaches its listener. All of this must run before the receiver can
     * deliver anything, because readMSG writes to these views without null checks, apart from
     * btnPlayPause and btnRepeat.
     */
    public void initComponents(View view) {
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnNext = view.findViewById(R.id.next);
        btnPrev = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        songtitle = view.findViewById(R.id.song_title);
        songalbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        txtSourceMode = view.findViewById(R.id.source_mode);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);
        // Alpha 0 hides the pointer, so the ring reads as a progress bar. A drag still seeks
        // through onStopTrackingTouch.
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        // Selecting the title TextView turns on its marquee scrolling for long names.
        songtitle.setSelected(true);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                // Request code 1 is shared by the superbass, equalizer and file-list screens.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(dravoria.polytron.com.polytronaudioconnect.R.anim.fragment_right_to_visible, 0);
            }
        });
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, dravoria.polytron.com.polytronaudioconnect.R.anim.fragment_visible_to_right);
            }
        });
        ptmInfo = view.findViewById(R.id.ptm_info);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art shows the ptmInfo panel, and tapping the panel hides it
                // again.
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
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(dravoria.polytron.com.polytronaudioconnect.R.anim.fragment_right_to_visible, 0);
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts 244 dp to pixels for the current screen density and uses the result as
                // the popup width. At density 2.0 it gives 488 px.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(dravoria.polytron.com.polytronaudioconnect.R.string.file_list));
                firaPopupMenu.addMenuItem(getString(dravoria.polytron.com.polytronaudioconnect.R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Position 0 opens the file list after sending stop_ptm. Position 1 resets
                        // DarkModeActivity.currentMode to 0, sets Constans.FROMCHANGEDEVICE, opens
                        // the device list with request code 99 and pops this fragment. Position 2
                        // sends the frame from DarkModeActivity.selectMode(17) and leaves this
                        // fragment in place.
                        switch (position) {
                            case 0:
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(dravoria.polytron.com.polytronaudioconnect.R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                DarkModeActivity.currentMode = 0;
                                Intent intentDevice = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intentDevice, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, dravoria.polytron.com.polytronaudioconnect.R.anim.fragment_visible_to_right);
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
        // The bar runs from 0 to 30, and its progress is sent as a char inside the setVolume
        // frame.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // ACTION_DOWN blocks device-driven updates, ACTION_MOVE sends each new value, and
                // ACTION_UP sends the final value 500 ms later and allows updates again. Returning
                // false lets the SeekBar handle the same event itself, so the thumb still moves.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) touchedView).getProgress()) {
                            volumeNow = ((SeekBar) touchedView).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // The 500 ms delay gives the device time to report the new level before
                        // flagVolume lets incoming volume replies move the thumb again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) touchedView).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        // DarkModeActivity.title is matched without regard to case against the USB and SD card
        // labels. Any other value leaves the source label as set in the layout.
        if (DarkModeActivity.title.equalsIgnoreCase(getResources().getString(R.string.usb))) {
            txtSourceMode.setText(getResources().getString(R.string.source_usb));
        } else if (DarkModeActivity.title.equalsIgnoreCase(getResources().getString(R.string.sdcard))) {
            txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
        }
        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Progress is in milliseconds, because the ring's max is set to the track duration
                // in ms. A release at 125000 sends that position and shows " 0:02:05 of " plus
                // songDuration right away, without waiting for the device.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                int seconds = (seekBar.getProgress() / 1000);
                int minutes = (seconds / 60);
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;
                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);

            }
        });
        // Only the previous button is null-checked, so a layout without it still works.
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);

            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);

            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // With a toolbar in the layout, it becomes the activity's action bar, with an up arrow and
        // a fixed title.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD","onPause: PASS");
        // The popup is closed when the fragment pauses, so it is not left showing over another
        // screen.
        if (firaPopupMenu!=null){
            Log.e("USBSD","onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast with this action is parsed as a device reply. The "databuff" extra
            // holds the raw frame that readMSG decodes.
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Decodes one device frame. Bytes 3 and 4 form a reply type, and the other fields sit at fixed
     * offsets for each type. Any exception stops the handling of that frame and is dropped by the
     * empty catch. For example, a short frame can throw ArrayIndexOutOfBoundsException, and the
     * views then keep their last values.
     */
    public void readMSG(byte[] message) {
        Log.e(TAG, DarkModeActivity.bytesToHex(message));
        // While USBSDListActivity.requestAllSong is true, every frame is ignored here.
        if (!USBSDListActivity.requestAllSong) {
            // Fixed indexes of the two reply-type bytes. Every branch below compares message[3]
            // and message[4].
            char y = 3;
            char x = 4;
            try {
                // Play-state reply (0x83, 0x20). Byte 6 holds the state: 0 and 4 show the play
                // icon and 3 shows the pause icon. Any other value leaves the icon unchanged.
                if (message[y] == (byte) 0x83 && message[x] == (byte) 0x20) {
                    //play state
                    int play_sts = DarkModeActivity.hexToInt(message[6]);
                    if (play_sts == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (play_sts == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (play_sts == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    if (play_sts == 4 || play_sts == 0) {
                        // Bytes 15 to 18 are parsed together as one base-16 number, the position
                        // in ms. For 3723000: 3723 s gives 62 min and 3 s, then 1 h and 2 min, so
                        // the label reads " 1:02:03 of ..." (%2d pads hours with a space).
                        int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 15, 19)), 16);
                        int seconds = (duration / 1000);
                        int minutes = (seconds / 60);
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;
                        elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                        circularSeekBarProgress.setProgress(duration);

                        Handler handler = new Handler();
                        final Runnable runnableTitle = new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        };
                        // The three requests all wait 100 ms on the same main-thread handler. They
                        // run in the order they were posted: songinfo, then title, then artist.
                        handler.postDelayed(runnableTitle, 100);
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.title, TAG);
                            }
                        };

                        handler.postDelayed(runnable, 100);
                        final Runnable runnableArtist = new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                            }
                        };
                        handler.postDelayed(runnableArtist, 100);

                    }
                    // request_ptm is sent after every play-state reply, whichever state it
                    // reports.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                } else if (message[y] == (byte) 0x83 && message[x] == (byte) 0x21) {
                    // Duration reply (0x83, 0x21). Bytes 15 to 18 give the total length in ms.
                    // That value becomes the ring's max, so later positions in ms map straight
                    // onto it, and it is also formatted into songDuration.
                    int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 15, 19)), 16);
                    int seconds = (duration / 1000);
                    int minutes = (seconds / 60);
                    seconds = seconds % 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;

                    songDuration=String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    circularSeekBarProgress.setMax(duration);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }

                String name = "";
                // Title reply (0x83, 0x30). Byte 7 is the name length and the name starts at byte
                // 8. It is decoded with the platform's default charset, unlike the UTF-16LE
                // file-name reply. A length of 0 leaves name empty. The reply then asks for artist
                // and song info.
                if (message[y] == (byte) 0x83 && message[x] == (byte) 0x30) {
                    int namelen = DarkModeActivity.hexToInt(message[7]);
                    if (namelen != 0) {
                        name = new String(Arrays.copyOfRange(message, 8, 8 + namelen));
                    }
                    Log.e("USBSDNowplaying", "Name: " + name);
                    if (name != "") {
                        songtitle.setText(name);
                        if (!songtitle.equals(name)) {
                            songTitle = name;
                        }
                    }
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (message[y] == (byte) 0x83 && message[x] == (byte) 0x31) {
                    int namelen = DarkModeActivity.hexToInt(message[7]);
                    if (namelen != 0) {
                        name = new String(Arrays.copyOfRange(message, 8, 8 + namelen));
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songartist.setText(name);
                } else if (message[y] == (byte) 0x8B && message[x] == (byte) 0x03) {
                    // Status reply (0x8B, 0x03), used only when the frame is exactly 14 bytes
                    // long. Bytes 9 to 12 hold the position in ms, byte 5 the play state, byte 6
                    // the repeat mode, and bytes 7 and 8 the current file id.
                    if (!USBSDListActivity.requestAllSong && message.length == 14) {
                        int interval = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 9, 13)), 16);
                        int seconds = (interval / 1000);
                        int minutes = (seconds / 60);
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;

                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // After a seek release, one status reply is skipped so its position, which
                        // may be older than the seek, does not overwrite the label or the ring.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                            circularSeekBarProgress.setProgress(interval);
                        } else {
                            touchSeekTime = false;
                        }


                        // A file id different from curFile means the track changed. The ring and
                        // title are cleared, stop_ptm is sent and the new id is stored. For a
                        // non-zero id, the file name and song info are requested 200 ms later.
                        if (curFile[0] == message[7] && curFile[1] == message[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = message[7];
                            curFile[1] = message[8];
                            // An id of {0, 0} is stored but nothing is requested, so no file-info
                            // frame is built for it.
                            if (curFile[0] != 0 || curFile[1] != 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        flagSong = true;
                                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                }, 200);
                            }
                        }
                        // Uses the same state codes as the play-state reply (0, 3 and 4), but
                        // reads them from byte 5 of this frame.
                        int playsatus = DarkModeActivity.hexToInt(message[5]);
                        if (btnPlayPause != null) {
                            if (playsatus == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (playsatus == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (playsatus == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }
                        int modeRepeat = DarkModeActivity.hexToInt(message[6]);
                        Log.e("setrepeat", "repeat : " + modeRepeat);
                        updateRepeatState(modeRepeat);
                    }
                } else if (message[y] == (byte) 0x82 && message[x] == (byte) 0x04) {
                    if (message.length > 22) {
                        int namelen = DarkModeActivity.hexToInt(message[22]);
                        if (namelen != 0) {
                            byte[] name1 = Arrays.copyOfRange(message, 23, 23 + namelen);
                            String name2 = null;
                            try {
                                name2 = new String(name1, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                name2 = "";
                            }
                            hexarrayToInt(Arrays.copyOfRange(message, 5, 7));
                            String printableName = name2.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + name2);
                            // Only the reply that follows a file change, with flagSong set, may
                            // fill in the title. flagSong is then cleared, so later file-info
                            // replies leave the title alone.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(printableName);
                                    songTitle = printableName;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + name2);
                                if (songTitle == "" && !songTitle.equals(printableName)) {
                                    songTitle = printableName;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            flagSong = false;

                            // Once a non-empty file name is handled, the device's own title is
                            // requested too. That reply goes through the 0x83, 0x30 branch.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }

                    }
                } else if (message[y] == (byte) 0x8B && message[x] == (byte) 0x5) {
                    int muteonoff = DarkModeActivity.hexToInt(message[5]);
                    int volume = DarkModeActivity.hexToInt(message[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if (flagVolume)
                        seekBarVolume.setProgress(volume);
                    if (muteonoff == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (message[y] == (byte) 0x83 && message[x] == (byte) 0xA) {
                    // ignored
                } else {
                    // Stores byte 5 of these frames in eq_now.
                    if (message[y] == (byte) 0x84 && message[x] == (byte) 0x06 || message[x] == (byte) 0x05) {
                        eq_now = DarkModeActivity.hexToInt(message[5]);
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Builds the 10-byte request for the current file's info: the 0x55, 0xAA header, fixed bytes 2
     * to 6, the curFile id in bytes 7 and 8, and a checksum in byte 9. Call it only after curFile
     * holds the new id, as the status branch does.
     */
    public byte[] getInfoFile() {
        byte[] requestInfo = new byte[10];
        requestInfo[0] = (byte) 0x55;
        requestInfo[1] = (byte) 0xAA;
        requestInfo[2] = (byte) 0x04;
        requestInfo[3] = (byte) 0x02;
        requestInfo[4] = (byte) 0x04;
        requestInfo[5] = (byte) 0x00;
        requestInfo[6] = (byte) 0x00;
        requestInfo[7] = curFile[0];
        requestInfo[8] = curFile[1];
        // checksum: negated sum of bytes 2..8
        byte sum = 0;
        for (int i = 2; i < 9; i++) {
            sum += requestInfo[i];
        }
        // Byte 9 is minus the byte sum of indexes 2 to 8, so bytes 2 to 9 add up to 0 modulo 256.
        // For the id {0x00, 0x05} the sum is 0x0F, so byte 9 is 0xF1.
        requestInfo[9] = (byte) (0x00 - sum);
        return requestInfo;
    }

    /**
     * Parses the text from DarkModeActivity.bytesToHex as one base-16 int. A string too long for
     * an int throws NumberFormatException.
     */
    public int hexarrayToInt(byte[] b) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(b), 16);
    }

    /**
     * Sets the repeat icon from the status reply's repeat code: 0 for repeat all, 2 for repeat
     * once and 3 for shuffle. Any other code leaves the icon as it is. It does nothing once the
     * fragment has no activity.
     */
    public void updateRepeatState(int state) {
        if (btnRepeat != null) {
            if (getActivity() != null) {
                if (state == 0) {
                    btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                } else if (state == 2) {
                    btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                } else if (state == 3) {
                    btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                }
            }
        }
    }

}
