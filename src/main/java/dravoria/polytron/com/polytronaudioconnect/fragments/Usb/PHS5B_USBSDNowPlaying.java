/*
 * Shows and controls playback on a connected audio device while it plays files from a USB stick or
 * SD card. Every button sends a command through DarkModeActivity.sendmessage. The device's replies
 * arrive as non-exported "sendingmessage" broadcasts, whose "databuff" byte array is handed to
 * readMSG. readMSG dispatches on bytes 3 and 4 of each packet to update play/pause, elapsed time,
 * duration, title, artist, volume, mute, repeat, surround and desk mode, and several replies send
 * follow-up requests, so one status packet can start a chain of queries. Shared flags (flagVolume,
 * touchSeekTime, flagSong) and the curFile id keep user gestures and device reports from
 * overwriting each other.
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
import android.widget.Button;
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
 * Fragment for the USB/SD now-playing screen; it keeps no connection object of its own and reaches
 * the device only through static DarkModeActivity calls.
 */
public class PHS5B_USBSDNowPlaying extends Fragment {
    private View view;

    ImageButton previous, next, modeMenuButton, volume_down, volume_up, btnEq, btnDesktopMode, btnBazzoke, btnMute;
    ImageButton repeat;
    ImageButton btnPlayPause;
    ImageButton btnBack;
    CircularSeekBar mProgress;
    TextView songtitle, songalbum, songartist, elapsedtime;

    /**
     * Passed as the sender tag with every sendmessage call and used as the log tag.
     */
    private String TAG = PHS5B_USBSDNowPlaying.class.getSimpleName();

    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte id of the file last reported in a status packet, starting as {0, 0}; each status
     * packet's bytes 7 and 8 are compared with it, and getInfoFile copies it into its request.
     */
    private byte [] curFile = new byte[2];
    /**
     * True while device volume reports may move the volume slider; false from finger-down until
     * 500 ms after finger-up, so reports don't fight the user's drag.
     */
    private boolean flagVolume=true;
    /**
     * Duration text in "h:mm:ss" form, set from the 0x83/0x21 reply and appended after "of" in the
     * elapsed-time label; it stays empty until that reply arrives.
     */
    private String songDuration = "";
    /**
     * Set to -1 by a play/pause tap and overwritten with the device's play state by the next
     * status packet.
     */
    private int state;
    /**
     * Kept so that onPause and onDestroy can dismiss the menu that is currently showing.
     */
    private FiraPopupMenu firaPopupMenu;
    private Button mNavigation;
    private  SeekBar seekbar_volume;
    /**
     * Last volume level sent during a drag, so a move event that doesn't change the progress sends
     * nothing.
     */
    private int volumeNow;
    private RelativeLayout ptmInfo;
    /**
     * Static flag set when the user releases the seek ring; the next status packet skips its
     * position update and clears the flag, so a position reported before the seek doesn't snap the
     * ring back.
     */
    public static boolean touchSeekTime = false;
    TextView txtSourceMode;
    ImageView imvAlbumArt;
    /**
     * Text "<micprior> On" or "<micprior> Off" built from the mic-priority packet.
     */
    String MicPrior;
    /**
     * Set just before the file-info request after a file change, so the next file-name reply may
     * fill in an empty title; every file-name reply clears it.
     */
    private boolean flagSong;
    public static boolean isPlayPauseAnimating;

    /**
     * Takes the byte array from the "databuff" extra and hands it to readMSG; the "title" extra is
     * only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            byte[] atas = intent.getByteArrayExtra("databuff");
            readMSG(atas);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_phs_6a_nowplaying_usbsd, container, false);
        initComponents(view);

        IntentFilter f = new IntentFilter("sendingmessage");

        // Registered as not exported, so other apps can't deliver to it. Without a scheduler,
        // onReceive runs on the main thread, which lets readMSG touch views directly. It stays
        // registered until onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);

        // Dismissed here so the popup window doesn't outlive the fragment.
        if(firaPopupMenu!=null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds every view in the freshly inflated layout and wires its listeners. It sets the source
     * label and icon from the saved mode and ends with setSongDetails, which wires next and
     * previous. Apart from the source label and icon, the shown state starts at layout defaults
     * until the first packets arrive.
     */
    public void initComponents(View view) {
        imvAlbumArt = view.findViewById(R.id.album_art);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        repeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);

        songtitle = view.findViewById(R.id.song_title);
        songalbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);

        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        mProgress = view.findViewById(R.id.circular_seekbar);
        // Alpha 0 hides the thumb, so the ring looks like a progress bar but can still be dragged
        // to seek.
        mProgress.setPointerAlpha(0);

        volume_down = view.findViewById(R.id.volume_down);
        volume_up = view.findViewById(R.id.volume_up);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);

        ptmInfo = view.findViewById(R.id.ptm_info);

        txtSourceMode = view.findViewById(R.id.source_mode);

        btnBazzoke = view.findViewById(R.id.bazzoke);

        btnDesktopMode = view.findViewById(R.id.deskmode);
        btnDesktopMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: KIRIM PAKET" );
                // The button image isn't changed here; it follows the device's 0x84/0x44 reply in
                // readMSG.
                DarkModeActivity.sendmessage(Constants.slave_set_deskmode, TAG);
            }
        });
        btnBazzoke.setOnClickListener(btnBazzokeOnClickListener);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap posts its own 5 s hide. An earlier tap's timer can therefore hide the
                // panel less than 5 s after a later tap.
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);

                Log.e("albumart", "Clicked");
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the info panel hides it at once, ahead of the pending 5 s timer.
                view.setVisibility(View.GONE);
            }
        });


        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repeat icon is updated only from byte 6 of the next status packet, through
                // updateRepeatState.
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute icon follows the device's 0x8b/0x05 reply, not this tap.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels for the menu's horizontal offset; at a density of 3.0
                // that is 732 px.
                int xOff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new menu is built on each tap, and the field keeps the latest one for
                // dismissal.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, (int) xOff);

                firaPopupMenu.addMenuItem(getString(R.string.file_list));

                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the addMenuItem order: 0 file list, 1 change device, 2
                        // turn off.
                        switch (position) {
                            case 0:
                                // Sends stop_ptm before opening the file list with request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent callIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(callIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Resets the mode and marks the device-list launch as a change of
                                // device, then pops this fragment while the device list starts.
                                DarkModeActivity.currentMode = 0;

                                Intent mIntent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(mIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;

                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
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

        // A maximum of 30 makes progress equal the volume level sent as a char, from 0 to 30.
        seekbar_volume.setMax(30);
        // Returning false lets the SeekBar still handle the touch and move its thumb; this
        // listener only observes it.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when progress differs from the last value sent. Repeated move
                        // events at level 12 send once, and a drag from 10 to 13 sends each
                        // distinct level seen along the way.
                        if (volumeNow!=((SeekBar)v).getProgress()) {
                            volumeNow=((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms, accept device volume updates again and send the final level
                        final Handler handler = new Handler();
                        final Runnable mRunnable = new Runnable() {

                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);

                            }
                        };
                        // The posted runnable re-enables device volume reports and resends the
                        // level the slider holds when it runs.
                        handler.postDelayed(mRunnable, 500);
                        break;
                }
                return false;
            }
        });

        // Mode 1 shows the SD-card label and icon and mode 2 the USB ones; any other value leaves
        // the layout defaults.
        int source = PreferencesUtility.getMode();
        switch (source) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
        }

        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        // Only onStopTrackingTouch acts, so dragging sends one seek, on release.
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }


            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek is sent, so the next status packet, which may still carry
                // the old position, is ignored once.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds because setMax uses the duration in ms; 125000 shows
                // " 0:02:05 of " plus the duration.
                elapsedtime.setText(String.format("%2d", (seekBar.getProgress() / 1000 / 60 / 60)) + ":" + String.format("%02d", ((seekBar.getProgress() / 1000 / 60) % 60)) + ":" + String.format("%02d", ((seekBar.getProgress() / 1000) % 60)) +
                        " of " + songDuration);
            }
        });

        // Selecting the TextView lets a long title scroll when the layout uses marquee
        // ellipsizing.
        songtitle.setSelected(true);

        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                Intent callIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(callIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional; without it the activity's action bar is left unchanged.
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    @Override
    public void onPause() {
        // Dismisses the popup so it doesn't stay on screen once the fragment is no longer active.
        super.onPause();
        Log.e("USBSD", "onPause: PASS" );
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2" );
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Only wires next and previous; the song details themselves are filled in by readMSG. The null
     * checks leave a button unwired if its view lookup returned null.
     */
    private void setSongDetails() {
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.next, TAG);
                }
            });
        }
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }
    }

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // The icon is not toggled here; the device's status reply sets it, and state -1
                // marks a pending change until then.
                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
                state = -1;
        }
    };

    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

    /**
     * Parses one device packet and updates the screen. The whole method is skipped while
     * USBSDListActivity.requestAllSong is true, so replies meant for the file list aren't read
     * here. Each branch reads fixed byte offsets, and any exception inside the try, such as an
     * index past the end of a short packet, is caught and the packet is dropped.
     */
    public void readMSG(byte[] buffer) {
        Log.e(TAG, DarkModeActivity.bytesToHex(buffer));
        if (!USBSDListActivity.requestAllSong) {
            // Byte 3 selects the packet group and byte 4 the command; they are read before the
            // try, so a buffer shorter than 5 bytes throws out of this method.
            byte packet = buffer[3];
            byte command = buffer[4];

            try {

                // Group 0x83 with command 0x20 carries the play state and position; 0x21 carries
                // the duration.
                if (packet == (byte) 0x83) {
                    switch (command) {
                        case 0x20:

                            // States 0 and 4 show the play icon and 3 shows pause; any other value
                            // leaves the icon as it is.
                            int current_state = DarkModeActivity.hexToInt(buffer[6]);

                            if (current_state == 0) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (current_state == 3) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (current_state == 4) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }

                            // Position and the follow-up info requests happen only in states 0 and
                            // 4. All three requests are posted with the same 100 ms delay, so they
                            // run in posting order: song info, title, artist.
                            if (current_state == 4 || current_state == 0) {
                                // The hex text of bytes 15–18 is parsed as a big-endian number of
                                // ms; bytes 00 00 EA 60 give 60000, shown as " 0:01:00".
                                int time_current_ptm = ((int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 15, 19)), 16)) ;

                                elapsedtime.setText(String.format("%2d", (time_current_ptm / 1000 / 60 / 60)) + ":" + String.format("%02d", ((time_current_ptm / 1000 / 60)% 60)) + ":" + String.format("%02d", ((time_current_ptm/1000) % 60)) +
                                        " of " + songDuration);
                                mProgress.setProgress(time_current_ptm);

                                final Handler handler = new Handler();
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

                            // request_ptm is sent whatever the state, which keeps the status
                            // replies coming.
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                            break;

                        case 0x21:
                            // Same big-endian layout as the position; bytes 00 03 A9 80 give
                            // 240000 ms, so the label reads " 0:04:00" and the ring's maximum
                            // becomes 240000.
                            int duration_ptm = ((int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 15, 19)), 16));
                            songDuration = String.format("%2d", (duration_ptm / 1000 / 60 / 60)) + ":" + String.format("%02d", ((duration_ptm / 1000 / 60)% 60)) + ":" + String.format("%02d", ((duration_ptm/1000) % 60));
                            mProgress.setMax(duration_ptm);
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                            break;
                    }
                }

                String songName = "";
                // Title reply: byte 6 is the encoding code passed to Utility.convertByCharset,
                // byte 7 the length, and the name starts at byte 8. A zero length leaves the
                // current title. If the length runs past the buffer end, copyOfRange pads with
                // zero bytes instead of throwing.
                if (packet == (byte) 0x83 && command == 0x30) {
                    int encoding = DarkModeActivity.hexToInt(buffer[6]);
                    final int name_len = DarkModeActivity.hexToInt(buffer[7]);
                    Log.e(TAG, "encoding : " + encoding);
                    if (name_len != 0) {
                        byte[] namebyte = Arrays.copyOfRange(buffer, 8, 8 + name_len);
                        songName = Utility.convertByCharset(namebyte, encoding);
                    }

                    Log.e("USBSDNowplaying", "Name: " + songName);
                    if(songName !="") {
                        songtitle.setText(songName);
                        if (!songtitle.equals(songName))
                            songTitle = songName;
                    }
                        // After every title reply, the artist and song info are requested.
                        DarkModeActivity.sendmessage(Constants.artist, TAG);
                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);

                } else if (packet == (byte) 0x83 && command == 0x31) {
                    // Artist reply with the same layout as the title; a zero length clears the
                    // artist label.
                    String artistName = "";
                    int name_len = DarkModeActivity.hexToInt(buffer[7]);
                    int encoding = DarkModeActivity.hexToInt(buffer[6]);
                    if (name_len != 0) {
                        byte[] artistNameBuff = Arrays.copyOfRange(buffer, 8, 8 + name_len);
                        artistName = Utility.convertByCharset(artistNameBuff, encoding);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                    songArtist = artistName;
                    songartist.setText(songArtist);


                } else if (packet == (byte) 0x8b && command == 0x03) {
                    if (USBSDListActivity.requestAllSong == false) {
                        // Status packet; only a 14-byte packet is read, and others are ignored.
                        if (buffer.length == 0x0e) {
                            // Position is in bytes 9–12. 3723000 ms gives sec 3723, min 62, sec2
                            // 3, min2 2 and hours 1, shown as " 1:02:03".
                            int time_current_ptm = ((int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 9, 13)), 16));
                            int sec = time_current_ptm / 1000;
                            int min = sec / 60;
                            int sec2 = sec % 60;
                            int min2 = min % 60;
                            int hours = min / 60;

                            Log.e("ptm", "readMSG: "+touchSeekTime );
                            if (touchSeekTime == false) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", min2) + ":" + String.format("%02d", sec2));
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", min2) + ":" + String.format("%02d", sec2) + " of " + songDuration);
                                mProgress.setProgress(time_current_ptm);
                            } else {
                                touchSeekTime = false;
                            }

                            // A new file id in bytes 7 and 8 resets the ring, sends stop_ptm,
                            // clears the title and stores the id.
                            if ((curFile[0] == buffer[7]) && (curFile[1] == buffer[8])) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                mProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = buffer[7];
                                curFile[1] = buffer[8];

                                // An id of 0x0000 is stored but triggers no info request.
                                if(curFile[0] == 0 && curFile[1] == 0){

                                }else {
                                    // After 200 ms, flagSong is set and the file-info request from
                                    // getInfoFile is sent together with songinfo.
                                    final Handler handler2 = new Handler();
                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                        }
                                    }, 200);
                                }
                            }

                            // Byte 5 uses the same icon mapping as the 0x20 reply: 0 and 4 play, 3
                            // pause.
                            int play_state = DarkModeActivity.hexToInt(buffer[5]);
                            if (btnPlayPause != null) {
                                if (play_state == 0) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (play_state == 3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (play_state == 4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }
                            state = play_state;
                           // Byte 6 holds the repeat mode, passed to updateRepeatState.
                           int repeat_state = (DarkModeActivity.hexToInt(buffer[6]));
                            Log.e("setrepeat", "repeat : "+repeat_state);
                            updateRepeatState(repeat_state);
                        }
                    }
                } else if (packet == (byte) 0x82 && command == 0x04) {

                    // File-name reply: byte 22 must exist for the length, and the name starts at
                    // byte 23.
                    if(buffer.length>22) {
                        final int name_len = DarkModeActivity.hexToInt(buffer[22]);
                        //Check Name length
                        if (name_len != 0) {
                            byte[] namebyte = Arrays.copyOfRange(buffer, 23, 23 + name_len);
                            String filename = new String(namebyte);
                            // The default-charset decoding is kept only when MCU equals "BP",
                            // ignoring case; otherwise the bytes are read as UTF-16LE.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    filename = new String(namebyte, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }
                            hexarrayToInt(Arrays.copyOfRange(buffer, 5, 7));
                            // \p{Print} here is printable ASCII only, so control characters and
                            // any non-ASCII letter are removed; "Café" becomes "Caf".
                            String printableName = filename.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + filename);
                            // Only a reply that follows a file change may fill an empty title with
                            // the file name.
                            if (flagSong == true) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(printableName);
                                    songTitle = printableName;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + filename);
                                if (songTitle == "") {
                                    if (!songTitle.equals(printableName)) {
                                        songTitle = printableName;
                                        Log.e("playbackAction", "title : " + songTitle);
                                    }
                                }

                            }


                            // Cleared on every name reply. The title request that follows lets the
                            // device's own title replace the file name.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (packet == (byte) 0x8b && command == 0x05) {
                    // Byte 5 is mute and byte 6 the level; the slider moves only while flagVolume
                    // is true, but the mute icon always updates.
                    int mute_state = DarkModeActivity.hexToInt(buffer[5]);
                    int volume = DarkModeActivity.hexToInt(buffer[6]);
                    Log.e(TAG, "flag volume: "+flagVolume );
                    if(flagVolume)
                    seekbar_volume.setProgress(volume);
                    if (mute_state == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (packet == (byte) 0x83 && command == 0x0a) {

                } else if (packet == (byte) 0x84 && command == 0x2b) {
                    // Values 0 and 1 set the text; any other value keeps the previous one.
                    int mic_state = DarkModeActivity.hexToInt(buffer[5]);

                    if (mic_state == 0) {
                        MicPrior = getString(R.string.micprior) + " On";
                    } else if (mic_state == 1) {
                        MicPrior = getString(R.string.micprior) + " Off";
                    }
                } else if (packet == (byte) 0x8b && command == 0x0b) {
                    // Byte 5 decides the icon; byte 6 is only logged.
                    int surround_state = DarkModeActivity.hexToInt(buffer[5]);
                    int surround_val = DarkModeActivity.hexToInt(buffer[6]);
                    Log.e(TAG, "surround: " + surround_val);
                    if (surround_state == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else if (packet == (byte) 0x8b && command == 0x0c) {
                    Log.e("SURR", "readMSG: "+ DarkModeActivity.bytesToHex(buffer));
                    int surround_val = DarkModeActivity.hexToInt(buffer[5]);

                    Log.e(TAG, "surround: " + surround_val);


                }
                // Checked on its own after the else-if chain rather than as part of it. Byte 5 set
                // to 1 shows desk mode on and 0 shows it off; any other value leaves the icon.
                if (packet == (byte) 0x84 && command == 0x44) {
                    Log.e(TAG, "DESKTOP MODE = " + String.format("%02X", (int) buffer[5]));
                    if (buffer[5] == 0x01) {
                        Log.e(TAG, "DESKTOP MODE = ON");
                        btnDesktopMode.setImageResource(R.drawable.ic_desktop_on);
                    } else if (buffer[5] == 0x00) {
                        Log.e(TAG, "DESKTOP MODE = OFF");
                        btnDesktopMode.setImageResource(R.drawable.ic_desktop_off);
                    }
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Builds a 10-byte file-info request for the id in curFile. Byte 9 is the negated sum of bytes
     * 2–8, so bytes 2–9 add to 0 mod 256. For id {0x00, 0x05} the sum is 4+2+4+0+0+0+5 = 15, and
     * byte 9 is 0xF1. Id bytes of 0x80 or more add as negatives, but the result mod 256 is the
     * same.
     */
    public byte[] getInfoFile() {
        byte[] data = new byte[10];

        data[0] = 0x55;
        data[1] = (byte) 0xAA;
        data[2] = 0x04;
        data[3] = 0x02;
        data[4] = (byte) 0x04;
        data[5] = 0x00;
        data[6] = 0x00;
        data[7] = curFile[0];
        data[8] = curFile[1];

        int check = 0;
        for(int i= 2;i<data.length-1;i++){
            check+=data[i];
        }

        data[9] = (byte) (0-check);
        return data;
    }

    /**
     * Reads the bytes as one big-endian number through their hex text; {0x01, 0x2C} gives "012C",
     * which is 300. Four bytes of 0x80000000 or more don't fit an int and throw
     * NumberFormatException.
     */
    public int hexarrayToInt(byte[] data) {
        String k = DarkModeActivity.bytesToHex(data);
        int i = Integer.parseInt(k, 16);
        return i;
    }

    public void updateRepeatState(int repeat_state) {
        // Skipped once the fragment has no activity. Mode 0 shows repeat on, 2 repeat once and 3
        // shuffle; 1 or any other value leaves the icon unchanged.
        if (repeat != null && getActivity() != null) {
            switch (repeat_state) {
                case 0:
                    repeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                case 2:
                    repeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 3:
                    repeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
            }
        }
    }

    private final View.OnClickListener btnBazzokeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The surround icon changes only when the device's 0x8b/0x0b reply arrives.
            DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
        }
    };
}
