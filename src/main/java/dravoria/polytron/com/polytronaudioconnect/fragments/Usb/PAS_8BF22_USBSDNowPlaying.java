/*
 * Shows and controls playback from a USB stick or SD card on a connected audio device, inside a
 * fragment that both sends commands and redraws itself from the device's replies. Buttons, the
 * volume bar, the circular progress bar and the popup menu each send a byte command through
 * DarkModeActivity.sendmessage. Replies come back as "sendingmessage" broadcasts whose "databuff"
 * byte array goes to readMSG. readMSG picks a branch from bytes 3 and 4 of the frame, updates the
 * views, and often sends follow-up requests, so a single status frame can start a chain of title,
 * artist and song info queries. Fields such as curFile, flagVolume, touchSeekTime and flagSong
 * carry state between one frame and the next.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Fragment whose views are wired in initComponents and refreshed only from readMSG; it keeps no
 * playback model beyond the few fields below.
 */
public class PAS_8BF22_USBSDNowPlaying extends Fragment {


    /**
     * Passed as the sender tag with every sendmessage call from this fragment.
     */
    private String TAG = PAS_8BF22_USBSDNowPlaying.class.getSimpleName();

    ImageView imvAlbumArt;
    ImageButton btnNext, btnPlayPause, btnVolumeDown, btnVolumeUp, modeMenuButton, btnEq, btnSurround, btnSuperbass;
    ImageButton btnPrev, btnBack, btnMute, btnRepeat;
    private RelativeLayout ptmInfo;
    TextView songalbum, songtitle, songartist, elapsedtime, txtSourceMode;
    /**
     * Last title taken from a title or file-name reply; set again from the file-name reply only
     * while flagSong is set.
     */
    private String songTitle = "";
    CircularSeekBar circularSeekBarProgress;
    /**
     * Two index bytes of the file now playing, copied from bytes 7 and 8 of the time report; a
     * change here marks a new track. Starts as zeros, so the first report with a nonzero index
     * counts as a change.
     */
    private byte[] curFile = new byte[2];

    private SeekBar seekBarVolume;
    private int volumeNow;
    private String MicPrior;
    private int eq_now;
    /**
     * True while incoming volume reports may move seekBarVolume; false while the user drags it, so
     * the device's echo does not make the thumb jump under the finger.
     */
    private boolean flagVolume = true;
    /**
     * Static, so it is shared by every instance. Set when the user releases the progress bar, so
     * that the next time report does not overwrite the position the user just chose; that report
     * clears it again.
     */
    public static boolean touchSeekTime;

    private View view;

    /**
     * Set 200 ms after a track change, just before the file info request, so that only the reply
     * to that request may fill the title; readMSG clears it after each file-name reply.
     */
    private boolean flagSong;
    /**
     * Formatted total length, as in " 1:02:05", appended after "of" in every elapsed-time text; it
     * stays empty until a song info reply arrives.
     */
    private String songDuration = "";

    private FiraPopupMenu firaPopupMenu;
    public static boolean isPlayPauseAnimating = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every id looked up in initComponents, since most of the lookups
        // are used without a null check.
        view = inflater.inflate(R.layout.fragment_pas8bf22_nowplaying_usbsd, container, false);
        initComponents(view);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        // Not exported, so broadcasts from other apps do not reach readMSG; the registration is
        // undone in onDestroy with the same receiver object.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        // The menu is kept only so that it can be closed here and in onPause, and is not left open
        // over a destroyed fragment.
        if (firaPopupMenu != null) {
            Log.e(this.getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Looks up every view and attaches its listener; called once from onCreateView. Most controls
     * send one fixed command and wait for the device's reply to change their look, instead of
     * changing it at once.
     */
    public void initComponents(View v) {
        imvAlbumArt = v.findViewById(R.id.album_art);
        btnNext = v.findViewById(R.id.next);
        btnPrev = v.findViewById(R.id.previous);
        btnRepeat = v.findViewById(R.id.repeat);
        btnMute = v.findViewById(R.id.mute);
        songtitle = v.findViewById(R.id.song_title);
        songalbum = v.findViewById(R.id.song_album);
        songartist = v.findViewById(R.id.song_artist);
        elapsedtime = v.findViewById(R.id.song_elapsed_time);
        txtSourceMode = v.findViewById(R.id.source_mode);

        btnPlayPause = v.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        circularSeekBarProgress = v.findViewById(R.id.circular_seekbar);
        circularSeekBarProgress.setPointerAlpha(0);

        btnVolumeDown = v.findViewById(R.id.volume_down);
        btnVolumeUp = v.findViewById(R.id.volume_up);
        seekBarVolume = v.findViewById(R.id.seekbar_volume);

        btnSurround = v.findViewById(R.id.surround);
        btnEq = v.findViewById(R.id.equalizer);
        btnSuperbass = v.findViewById(R.id.btn_superbass);

        btnBack = v.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack, with an exit animation sliding to the
                // right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        ptmInfo = v.findViewById(R.id.ptm_info);
        // Tapping the album art shows the info panel, and tapping the panel itself hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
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

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        songtitle.setSelected(true);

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

        modeMenuButton = v.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point screenSize = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

                // Converts 244 dp into pixels for the current screen density, so the menu has the
                // same physical width on every device.
                int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                FiraPopupMenu menu = new FiraPopupMenu(view.getContext(), modeMenuButton, popupWidth);

                // Kept so that onPause and onDestroy can dismiss this menu.
                firaPopupMenu = menu;
                menu.addMenuItem(getString(R.string.file_list));
                menu.addMenuItem(getString(R.string.change_device));
                // On a "BP" unit two extra items sit between "change device" and "turn off", so
                // turn off is item 4 there and item 2 elsewhere; the click handler below must keep
                // this same order.
                if (Constans.MCU.equals("BP")) {
                    menu.addMenuItem("Karaoke");
                    menu.addMenuItem("Record");
                }
                menu.addMenuItem(getString(R.string.turn_off));
                menu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Checks Constans.MCU again at click time to map a position back to its
                        // item; if MCU changed while the menu was open, positions would no longer
                        // match the labels.
                        if (Constans.MCU.equals("BP")) {
                            if (position == 0) {
                                // Playback is stopped before the file list opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                // Resets the shared mode and sets FROMCHANGEDEVICE before leaving,
                                // then pops this fragment, so the device list opens with no
                                // now-playing screen under it.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                Intent intent = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                            } else if (position == 4) {
                                // Turning off is sent as a mode-select command with argument 17.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {
                    }
                });
                menu.show();
            }
        });


        // The bar runs from 0 to 30, and each step is sent as a char with
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks volume reports from moving the bar until 500 ms after the finger
                        // lifts.
                        flagVolume = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A command is sent only when the step changes, not on every move event;
                        // dragging from 10 to 12 sends two commands.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The final value is sent again after 500 ms, and reports are allowed back
                        // in, so the last step reaches the device even if no move event carried
                        // it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);

                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar handle the touch itself, so its thumb still
                // follows the finger.
                return false;
            }
        });

        // Mode 1 shows the SD card label and icon, mode 2 the USB ones; any other mode keeps what
        // the layout sets.
        switch (PreferencesUtility.getMode()) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
            default:
                break;
        }

        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek command, so the next time report keeps the position chosen
                // here.
                touchSeekTime = true;

                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // The progress is divided by 1000 to get seconds, so it is in milliseconds, the
                // same unit as the durations in readMSG. For example, 3725000 gives 3725 s, 62
                // min, 5 s left, 2 min left and 1 h, shown as " 1:02:05"; %2d pads the hour with a
                // space, not a zero.
                int totalSecs = (seekBar.getProgress()) / 1000;
                int totalMinutes = totalSecs / 60;
                int seconds = totalSecs % 60;
                int minutes = totalMinutes % 60;
                int hours = totalMinutes / 60;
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
        // The layout may have no previous button, so this listener is only attached when the view
        // exists.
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

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // When the layout has a toolbar it becomes the activity's action bar, with an up arrow and
        // a fixed title.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Closing the menu on pause keeps it from staying on screen after the fragment is hidden.
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Only the "databuff" byte array is parsed; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Sends only the toggle command; the play or pause icon changes when a status reply arrives in
     * readMSG.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Parses one reply frame from the device. Byte 3 and byte 4 choose the branch and later bytes
     * carry values, read one byte at a time through DarkModeActivity.hexToInt or as a multi-byte
     * number through bytesToHex and base-16 parsing. Frames are ignored while
     * USBSDListActivity.requestAllSong is set, so the file list can take the replies for itself.
     */
    public void readMSG(byte[] a) {
        Log.e(TAG, DarkModeActivity.bytesToHex(a));

        if (!USBSDListActivity.requestAllSong) {
            // Bytes 3 and 4 are read before the try block below.
            byte b = a[3];
            byte c = a[4];

            // Any exception inside is caught and dropped, so a frame that is too short or not
            // valid leaves the views as they were at the point of failure.
            try {
                if (b == (byte) 0x83) {
                    switch (c) {
                        case (byte) 0x20:
                            // Byte 6 holds the play state: 0 and 4 show the play icon and 3 shows
                            // the pause icon, the same mapping as in the time report branch
                            // further down.
                            int playstate = DarkModeActivity.hexToInt(a[6]);
                            if (playstate == 0) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                            } else if (playstate == 3) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (playstate == 4) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }

                            // While stopped or paused, bytes 15 to 18 are read as one 32-bit
                            // base-16 number and shown as the elapsed time and bar position.
                            if (playstate == 4 || playstate == 0) {
                                // The value is parsed as a long and then cast to int, which keeps
                                // its low 32 bits.
                                int totalDuration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(a, 15, 19)), 16);
                                int totalSecs = totalDuration / 1000;
                                int totalMinutes = totalSecs / 60;
                                int seconds = totalSecs % 60;
                                int minutes = totalMinutes % 60;
                                int hours = totalMinutes / 60;
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(totalDuration);

                                // The three requests are posted to the same looper with the same
                                // 100 ms delay, so they run in the order posted: song info, then
                                // title, then artist.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                }, 100);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.title, TAG);
                                    }
                                }, 100);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.artist, TAG);
                                    }
                                }, 100);
                            }

                            // This request is sent for every frame of this kind, whatever the play
                            // state.
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);


                            break;
                        case (byte) 0x21:
                            // Bytes 15 to 18 hold the total length in milliseconds; it becomes
                            // both the bar's maximum and the text in songDuration.
                            int totalDuration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(a, 15, 19)), 16);
                            int totalSecs = totalDuration / 1000;
                            int totalMinutes = totalSecs / 60;
                            int seconds = totalSecs % 60;
                            int minutes = totalMinutes % 60;
                            int hours = totalMinutes / 60;
                            songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                            circularSeekBarProgress.setMax(totalDuration);

                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                            break;
                        default:
                            break;
                    }
                }

                // A separate if-chain, so a frame already handled by the switch above is checked
                // again here, and can match only the branches whose byte 4 is not 0x20 or 0x21.
                if (b == (byte) 0x83 && c == (byte) 0x30) {
                    int trace = DarkModeActivity.hexToInt(a[6]);
                    // Byte 6 names the character set for Utility.convertByCharset and byte 7 gives
                    // the text length, with the text starting at byte 8; a length of 0 leaves the
                    // name empty.
                    int len = DarkModeActivity.hexToInt(a[7]);

                    Log.e(TAG, "encoding : " + trace);
                    String name = "";
                    if (len != 0)
                        name = Utility.convertByCharset(Arrays.copyOfRange(a, 8, 8 + len), trace);

                    Log.e("USBSDNowplaying", "Name: " + name);
                    if (name != "") {
                        songtitle.setText(name);
                        if (!songtitle.equals(name)) {
                            songTitle = name;
                        }
                    }
                    // A title reply is followed by requests for the artist and song info.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (b == (byte) 0x83 && c == (byte) 0x31) {
                    // Same layout as the title reply: byte 6 is the charset, byte 7 the length,
                    // and the text starts at byte 8.
                    int len = DarkModeActivity.hexToInt(a[7]);
                    int encoding = DarkModeActivity.hexToInt(a[6]);
                    String artist = "";
                    if (len != 0)
                        artist = Utility.convertByCharset(Arrays.copyOfRange(a, 8, 8 + len), encoding);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songartist.setText(artist);
                } else if (b == (byte) 0x8B && c == (byte) 0x03) {
                    if (!USBSDListActivity.requestAllSong) {
                        // Only frames of exactly 14 bytes are read; this layout uses bytes 5 to
                        // 12.
                        if (a.length == 14) {
                            // Bytes 9 to 12 hold the current position in milliseconds.
                            int timeNow = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(a, 9, 13)), 16);
                            int totalSecs = timeNow / 1000;
                            int totalMinutes = totalSecs / 60;
                            int seconds = totalSecs % 60;
                            int minutes = totalMinutes % 60;
                            int hours = totalMinutes / 60;

                            Log.e("ptm", "readMSG: " + touchSeekTime);

                            // If the user has just released the progress bar, this one report is
                            // skipped so the bar does not jump back, and the flag is cleared for
                            // the next report.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(timeNow);
                            } else {
                                touchSeekTime = false;
                            }
                            // Bytes 7 and 8 are the index of the file now playing; if they differ
                            // from curFile, a new track has started.
                            if (curFile[0] == a[7] && curFile[1] == a[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                // On a new track the bar and title are cleared and stop_ptm is
                                // sent before the new index is stored.
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = a[7];
                                curFile[1] = a[8];

                                // Index 0 in both bytes asks for no file info; any other index
                                // gets a file info request 200 ms later, with flagSong set so the
                                // reply may fill the title.
                                if (curFile[0] != 0x00 || curFile[1] != 0x00)
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                        }
                                    }, 200);

                            }
                            // Byte 5 carries the play state in this frame, not byte 6 as in the
                            // status reply above.
                            int playstate1 = DarkModeActivity.hexToInt(a[5]);
                            if (btnPlayPause != null) {
                                if (playstate1 == 0) {
                                    //stop
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                                } else if (playstate1 == 3) {
                                    //play
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (playstate1 == 4) {
                                    //pause
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }

                            /*repeat*/
                            int repeat = DarkModeActivity.hexToInt(a[6]);
                            Log.e("setrepeat", "repeat : " + repeat);
                            // Byte 6 carries the repeat mode, passed on as a number to
                            // updateRepeatState.
                            updateRepeatState(repeat);
                        }
                    }
                } else if (b == (byte) 0x82 && c == (byte) 0x04) {
                    // The name length is at byte 22, so shorter frames are skipped.
                    if (a.length > 22) {
                        int x = DarkModeActivity.hexToInt(a[22]);
                        if (x != 0) {
                            x += 23;
                            // The name runs from byte 23 for the given length; Arrays.copyOfRange
                            // pads with zeros if the frame ends sooner.
                            byte[] fileName = Arrays.copyOfRange(a, 23, x);
                            String convertedName = new String(fileName);
                            // The bytes are decoded with the platform default charset on "BP"
                            // units and as UTF-16LE on all others.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    convertedName = new String(fileName, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            int fileIndex = hexarrayToInt(Arrays.copyOfRange(a, 5, 7));

                            // Outside UNICODE_CHARACTER_CLASS mode, Java's \p{Print} matches only
                            // printable ASCII, so control characters, zero padding and any
                            // non-ASCII letters are all removed.
                            String tempConverted = convertedName.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + convertedName);
                            // The file name is used as the title only if this reply follows the
                            // request sent after a track change, and only when no title text is
                            // shown yet.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(tempConverted);
                                    songTitle = tempConverted;
                                }

                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + convertedName);

                                if (songTitle == "" && !songTitle.equals(tempConverted)) {
                                    songTitle = tempConverted;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            // Cleared for every file-name reply, so a later one cannot change the
                            // title.
                            flagSong = false;

                            // The title is requested next; that reply replaces the file name when
                            // it holds text.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }

                    }
                } else if (b == (byte) 0x8B && c == (byte) 0x05) {
                    int mute = DarkModeActivity.hexToInt(a[5]);
                    int volNow = DarkModeActivity.hexToInt(a[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    // The volume bar follows the device only while the user is not dragging it;
                    // the mute icon is updated in all cases.
                    if (flagVolume) {
                        seekBarVolume.setProgress(volNow);
                    }
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }

                } else if (b == (byte) 0x84 && c == (byte) 0x2B) {
                    // Byte 5 sets the mic priority text to on for 0 and off for 1; any other value
                    // keeps the old text.
                    int mic = DarkModeActivity.hexToInt(a[5]);
                    if (mic == 0) {
                        MicPrior = getString(R.string.micprior) + " on";
                    } else if (mic == 1) {
                        MicPrior = getString(R.string.micprior) + " off";
                    }
                } else if (b == (byte) 0x8B && c == (byte) 0x0C) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(a));
                    int srdMode = DarkModeActivity.hexToInt(a[5]);
                    Log.e(TAG, "surround: " + srdMode);
                    // Byte 5 switches the surround icon off for 0 and on for 1; any other value
                    // leaves it unchanged.
                    if (srdMode == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (srdMode == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                } else if (b == (byte) 0x83 && c == 0x0A) {
                    // no action for this message
                } else if ((b == (byte) 0x84 && c == (byte) 0x06) || c == (byte) 0x05) {
                    // Besides the 0x84/0x06 frame, this also takes any other frame whose byte 4 is
                    // 0x05 that no earlier branch matched, and reads byte 5 into eq_now.
                    eq_now = DarkModeActivity.hexToInt(a[5]);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Builds the 10-byte file info request for the index in curFile. Bytes 0 and 1 are a fixed
     * lead-in, bytes 2 to 6 are fixed, bytes 7 and 8 are the file index, and byte 9 is a checksum.
     */
    public byte[] getInfoFile() {
        byte[] ptm = new byte[10];

        ptm[0] = 0x55;
        ptm[1] = (byte) 0xaa;
        ptm[2] = 0x04;
        ptm[3] = 0x02;
        ptm[4] = 0x04;
        ptm[5] = 0x00;
        ptm[6] = 0x00;
        ptm[7] = curFile[0];
        ptm[8] = curFile[1];
        // Adds bytes 2 to 8 as signed Java bytes; only the low 8 bits are kept below, so the sign
        // does not change the result.
        int checksum = 0x00;
        for (int i = 2; i < 9; i++) {
            checksum += ptm[i];
        }
        // Two's complement of the sum, so bytes 2 to 9 add up to 0 modulo 256. For example, with
        // curFile {0x00, 0x05} the sum is 4+2+4+0+0+0+5 = 15 and byte 9 is 0xF1.
        ptm[9] = (byte) (0x00 - checksum);
        return ptm;
    }

    /**
     * Parses the text from DarkModeActivity.bytesToHex as base 16; Integer.parseInt throws if that
     * text is empty or exceeds the int range.
     */
    public int hexarrayToInt(byte[] item) {
        String hex = DarkModeActivity.bytesToHex(item);
        int dec = Integer.parseInt(hex, 16);
        return dec;
    }

    /**
     * Leaves the icon alone when the button is missing or the fragment is detached from its
     * activity, since setting a resource then would have no screen to show on.
     */
    public void updateRepeatState(int repeat) {
        if (btnRepeat == null || getActivity() == null)
            return;
        // 0 shows repeat on, 2 repeat once and 3 shuffle; 1 and any other value keep the current
        // icon.
        switch (repeat) {
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 2:
                btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 3:
                btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
        }
    }

}
