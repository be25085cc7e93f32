/*
 * Shows the now-playing screen for a USB or SD card source and drives playback on the connected
 * device by exchanging byte frames with it through DarkModeActivity.sendmessage. Replies arrive as
 * local broadcasts that the receiver passes to readMSG. readMSG picks a branch from bytes 3 and 4
 * of each frame, updates the title, artist, elapsed time, seek ring, play/pause and repeat icons,
 * and often sends the next request, so each reply prompts the next query. The fields curFile,
 * flagSong, songDuration and touchSeekTime carry state from one reply to the next.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class PAS_10DN19_USBSDNowPlaying extends Fragment {

    /**
     * Passed as the sender tag with every frame this fragment sends.
     */
    private String TAG = PAS_10DN19_USBSDNowPlaying.class.getSimpleName();
    ImageButton previous, next, repeat, btnPlayPause, modeMenuButton, btnBack;
    ImageView imvAlbumArt;
    String MicPrior;
    private String songTitle = "", songArtist = "";
    /**
     * Two-byte id of the file the device last reported playing, taken from bytes 7 and 8 of the
     * position frame. It starts at 00 00, so the first position frame with a nonzero id always
     * counts as a file change.
     */
    private byte[] curFile = new byte[2];
    /**
     * Starts true and nothing shown changes it; the volume branch of readMSG only logs it.
     */
    private boolean flagVolume = true;
    private FiraPopupMenu firaPopupMenu;
    public static boolean isPlayPauseAnimating;
    /**
     * Static, so every instance shares it. It is set when the user lets go of the seek ring, which
     * makes the next position frame skip its display update once so the chosen time stays visible,
     * and is cleared by that frame.
     */
    public static boolean touchSeekTime = false;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    private RelativeLayout ptmInfo;
    /**
     * Formatted total length, for example " 0:03:05", appended after "of" in the elapsed-time
     * text. It stays empty until a duration frame has been read.
     */
    private String songDuration = "";
    CircularSeekBar mProgress;
    private int volumeNow;
    private Button mNavigation;
    /**
     * Set to -1 when play/pause is tapped and overwritten by the play state from the next position
     * frame.
     */
    private int state = 0;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initComponents runs before the receiver is registered, so every view readMSG touches is
        // already bound when the first broadcast arrives.
        view = inflater.inflate(R.layout.fragment_pas_10dn19_nowplaying_usbsd, container, false);
        initComponents(view);
        IntentFilter filter = new IntentFilter("sendingmessage");
        // The receiver stays registered from view creation until onDestroy and only accepts
        // broadcasts sent from within this app.
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,filter,ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(broadcastReceiver);

        // The popup only exists after the mode menu button has been tapped at least once.
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds views and wires listeners. It sets the source label and icon from the saved mode, sets
     * up the seek ring and toolbar, and ends with setSongDetails, which adds the next and previous
     * handlers.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        // An alpha of 0 hides the seek pointer, so the ring looks like a plain progress ring but
        // still takes touches.
        mProgress.setPointerAlpha(0);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        // Shows the info panel and hides it again after five seconds
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts its own hide task, so after several taps the panel hides five
                // seconds after the first of them.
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
            public void onClick(View v) {
                // Pops this fragment, then replaces the exit animation with a slide to the right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });
        // A tap on the open panel hides it at once, without waiting for the timer.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the request; the icon changes when the device reports the new repeat
                // mode in a position frame.
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels at the screen's density, for example 488 px at a
                // density of 2.0, and uses it as the popup width.
                int width =
                        (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new popup is built on every tap, and the field keeps the latest one so onPause
                // and onDestroy can dismiss it.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order the items were added: 0 file list, 1 change
                        // device, 2 wireless mic.
                        switch (position) {
                            case 0:
                                // Sends stop_ptm to the device before opening the file list.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                //noinspection ConstantConditions
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                break;
                            case 1:
                                // Resets the shared mode, sets the change-device flag, opens
                                // device selection with request code 99, then pops this fragment
                                // off the back stack.
                                DarkModeActivity.currentMode = 0;
                                Intent devicesIntent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(devicesIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                //noinspection ConstantConditions
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;
                            // Opens the wireless mic screen without closing this fragment.
                            case 2:
                                Intent micintent = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(micintent, 1);
                                break;
                            default:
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

        // Mode 1 shows the SD card label and icon, and mode 2 the USB ones. Any other value leaves
        // the layout defaults in place.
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
            default:
                break;
        }

        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        // Only releasing the ring sends anything; dragging alone sends no frame.
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar,
                                          int progress,
                                          boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before sending the seek, so the next position frame, which may still carry
                // the old time, does not overwrite the text below.
                touchSeekTime = true;
                // The ring's progress is in milliseconds because its maximum is set from the
                // duration frame, so the seek frame is built from that millisecond value.
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Splits milliseconds into h:mm:ss. For example, 3723000 ms gives 3723 s, 62 min
                // and 1 h, then 3 s and 2 min after the modulo steps, shown as " 1:02:03". The
                // "%2d" pads hours with a space instead of a zero.
                int seconds = seekBar.getProgress() / 1000;
                int minutes = seconds / 60;
                int hours = minutes / 60;
                seconds = seconds % 60;
                minutes = minutes % 60;
                elapsedtime.setText(
                        String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String
                                .format("%02d", seconds) + " of " + songDuration);

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });
        // A selected TextView can run marquee scrolling if its layout enables it, so long titles
        // can scroll.
        songtitle.setSelected(true);

        // Initializing the toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Only layouts that contain a toolbar get one set as the action bar, with the up arrow
        // shown.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle("Bluetooth2");
        }
        setSongDetails();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Dismisses the open popup when the fragment pauses.
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }

    }

    /**
     * Wires the next and previous buttons to send their frames. The null checks let it run even
     * where a layout lacks either button.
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

    /**
     * Handles one frame from the device. Byte 3 and byte 4 select the message kind; fields are
     * read at fixed offsets, and the length byte of text messages gives how many bytes to decode.
     */
    public void readMSG(byte[] data) {
        Log.e(TAG, DarkModeActivity.bytesToHex(data));

        // While the file list activity is requesting all songs, every frame is ignored here.
        if (!USBSDListActivity.requestAllSong) {

            // The try block also catches exceptions from array indexing, so any failure inside it
            // is silently dropped.
            byte a = data[3];
            byte b = data[4];
            try {

                String payload = "";
                // Handles 0x83 frames with byte 4 equal to 0x20 (else branch) or 0x21. The chain
                // at the next if then checks the other 0x83 kinds.
                if (a == (byte) 0x83) {
                    if (b != (byte) 0x20) {
                        // Duration frame: stores the formatted length and the seek ring maximum,
                        // then asks again.
                        if (b == (byte) 0x21) {

                            int sec;
                            int min;
                            int totDur;
                            int hr;

                            // Bytes 15 to 18 are turned into text by bytesToHex and parsed base
                            // 16. For example, the text "0002D2A8" gives 185000 ms, shown as "
                            // 0:03:05". Parsing as a long and casting keeps values with the top
                            // bit set from throwing.
                            totDur = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 15, 19)), 16);
                            sec = totDur / 1000;
                            min = sec / 60;
                            hr = min / 60;
                            sec = sec % 60;
                            min = min % 60;

                            songDuration = String.format("%2d", hr) + ":" + String.format("%02d", min) + ":" + String
                                    .format("%02d", sec);
                            // Setting the maximum to the duration in milliseconds lets the
                            // position frames set progress in the same unit.
                            mProgress.setMax(totDur);
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        }
                    } else {
                        // Byte 6 holds the play state, read with the same codes as the position
                        // frame: 0x00 stop, 0x03 playing, 0x04 pause.
                        int fn = (DarkModeActivity.hexToInt(data[6]));
                        if (fn == 0x00) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (fn == 0x03) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (fn == 0x04) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                        }
                        // When stopped or paused, the position from bytes 15 to 18 is shown here.
                        // The song info, title and artist requests are each posted 100 ms later.
                        if (fn == 0x04 || fn == 0x00) {                                               //not playing
                            int totDur;
                            int sec;
                            int min;
                            int hr;

                            totDur = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 15, 19)), 16);
                            sec = totDur / 1000;
                            min = sec / 60;
                            sec = sec % 60;
                            hr = min / 60;
                            min = min % 60;

                            elapsedtime.setText(String.format("%2d", hr) + ":" + String.format("%02d", min) + ":" + String
                                    .format("%02d", sec) + " of " + songDuration);
                            mProgress.setProgress(totDur);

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
                        // Sent for every 0x83/0x20 frame, whatever its play state.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    }
                }
                // Title frame: byte 6 names the encoding, byte 7 the text length, and the text
                // runs from byte 8 up to byte 8 plus the length.
                if (a == (byte) 0x83 && b == (byte) 0x30) {
                    int encoding = DarkModeActivity.hexToInt(data[6]);
                    int len = DarkModeActivity.hexToInt(data[7]);

                    Log.e(TAG, "encoding : " + encoding);
                    // A length of 0 leaves payload empty, so the title is kept as it was.
                    if (len != 0) {
                        String songname = Utility.convertByCharset(Arrays.copyOfRange(data, 8, len + 8), encoding);
                        payload = songname;
                    }

                    Log.e("USBSDNowplaying", "Name: " + payload);
                    if (payload != "") {
                        songtitle.setText(payload);
                        if (songtitle.equals(payload)) {

                        } else {
                            songTitle = payload;
                        }
                    }
                    // After the title, the fragment asks for the artist and the song info.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);

                } else if (a == (byte) 0x83 && b == (byte) 0x31) {

                    // Artist frame, with the same layout as the title frame. Unlike the title, an
                    // empty payload clears the artist text.
                    int len = DarkModeActivity.hexToInt(data[7]);
                    int encoding = DarkModeActivity.hexToInt(data[6]);

                    if (len != 0) {
                        payload = Utility.convertByCharset(Arrays.copyOfRange(data, 8, 8 + len), encoding);
                    }

                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    // The artist is stored and shown, then a request_ptm is sent.
                    songArtist = payload;
                    songartist.setText(payload);

                } else if (a == (byte) 0x8b && b == (byte) 0x3) {
                    if (!USBSDListActivity.requestAllSong) {
                        // Only 14-byte position frames are read; any other length changes nothing.
                        if (data.length == 14) {

                            int sec;
                            int min;
                            int hour;
                            // Bytes 9 to 12 hold the current position in milliseconds, parsed the
                            // same way as the duration.
                            byte[] frm_ms_pos = Arrays.copyOfRange(data, 9, 13);
                            int frmMspos = (int) Long.parseLong(DarkModeActivity.bytesToHex(frm_ms_pos), 16);

                            sec = frmMspos / 1000;
                            min = sec / 60;
                            hour = min / 60;
                            sec = sec % 60;
                            min = min % 60;
                            Log.e("ptm","readMSG: "+touchSeekTime);
                            // Skips a single update right after a user seek and clears the flag,
                            // so it does not block later frames.
                            if(!touchSeekTime){
                                Log.e("ptm", "readMSG: "+String.format("%02d", min) + ":" + String
                                        .format("%02d", sec));
                                elapsedtime.setText(String.format("%2d", hour) + ":" + String
                                        .format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                                mProgress.setProgress(frmMspos);
                            }else touchSeekTime=false;

                            // Bytes 7 and 8 identify the playing file. A change resets the ring,
                            // sends stop_ptm, clears the title and stores the new id.
                            if (curFile[0] == data[7] && curFile[1] == data[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                mProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = data[7];
                                curFile[1] = data[8];
                                // An id of 00 00 sends no file info request, so the title stays
                                // blank.
                                if (!(curFile[0] == 0x00 && curFile[1] == 0x00)) {

                                    // After 200 ms, flagSong is set so the file-name reply may
                                    // fill the title, then the file info request for the stored id
                                    // and a song info request are sent.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {

                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                        }
                                    }, 200);
                                }
                            }

                            // This local shadows the field. It is read from byte 5 and copied into
                            // the field after the icon is chosen; codes other than 0x00, 0x03 and
                            // 0x04 leave the icon as it is.
                            int state = DarkModeActivity.hexToInt(data[5]);
                            if (btnPlayPause != null) {
                                if (state == 0x00) {

                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (state == 0x03) {

                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (state == 0x04) {

                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }
                            this.state = state;

                            // Byte 6 of the position frame carries the repeat mode.
                            int state2 = DarkModeActivity.hexToInt(data[6]);
                            Log.e("setrepeat", "repeat : " + state2);
                            updateRepeatState(state2);
                        }
                    }
                } else if (a == (byte) 0x82 && b == (byte) 0x04) {
                    // File info reply: byte 22 is the name length, and the name starts at byte 23.
                    // Frames of 22 bytes or fewer, and a zero length, are skipped.
                    if (data.length > 22) {
                        int endofMsg = DarkModeActivity.hexToInt(data[22]);
                        if (endofMsg != 0) {
                            // For example, a length of 10 copies bytes 23 to 32. If the frame is
                            // shorter than that, copyOfRange pads the array with zeros.
                            int end_msg = endofMsg + 23;
                            byte[] arrayname = Arrays.copyOfRange(data, 23, end_msg);
                            String coba = new String(arrayname);

                            // Unless Constans.MCU is "BP", the name bytes are read as UTF-16LE;
                            // otherwise they are read with the platform default charset.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    coba = new String(arrayname, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            hexarrayToInt(Arrays.copyOfRange(data, 5, 7));
                            // Removes every character outside the POSIX printable class, including
                            // zero padding, before the name is shown.
                            String mystring2 = coba.replaceAll("[^\\p{Print}]", "");

                            Log.e("USBSDNowplaying", "Name file: " + coba);
                            // Only a reply that follows a file change may fill the title, and only
                            // while the title text is empty.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(mystring2);
                                    songTitle = mystring2;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + coba);
                                if (this.songTitle == "" && !songTitle.equals(mystring2)) {
                                    songTitle = mystring2;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            // Cleared after every file info reply, so later replies cannot
                            // overwrite the title.
                            flagSong = false;
                            // Asks for the title, whose own frame can then replace the file name
                            // with the title text.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (a == (byte) 0x8B && b == (byte) 0x05) {
                    // Maximum and current volume are read from bytes 5 and 6, and only the flag is
                    // logged.
                    int volMax = DarkModeActivity.hexToInt(data[5]);
                    int volCur = DarkModeActivity.hexToInt(data[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                } else if (a == (byte) 0x83 && b == (byte) 0x0A) {
                    // nothing to do for this message
                } else if (a == (byte)0x84 && b == (byte)0x2B) {
                    // Builds the mic priority label: 0 appends On and 1 appends Off; other values
                    // keep the previous text.
                    int priors = DarkModeActivity.hexToInt(data[5]);
                    if (priors == 0) {
                        MicPrior = getString(R.string.micprior) + " On";
                    } else if (priors == 1) {
                        MicPrior = getString(R.string.micprior) + " Off";
                    }
                } else if (a == (byte) 0x8B && b == (byte) 0x0B) {
                    // Reads byte 5 without using it; the surround value comes from byte 6 and is
                    // only logged.
                    DarkModeActivity.hexToInt(data[5]);
                    int surround = DarkModeActivity.hexToInt(data[6]);
                    Log.e(TAG, "surround: " + surround);
                } else if (a == (byte) 0x8B && b == (byte) 0x0C) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                    int surround = DarkModeActivity.hexToInt(data[5]);
                    Log.e(TAG, "surround: " + surround);
                }
            } catch (Exception e) {

            }

        }

    }

    // Set while waiting for the file name of a newly started file
    private boolean flagSong;

    // Builds the file info request for the current file; the last byte is the checksum
    public byte[] getInfoFile() {
        // Builds a 10-byte frame: 55 AA header, bytes 2 to 4 as shown, two zero bytes, then the
        // stored file id in bytes 7 and 8.
        byte[] bytes = new byte[10];
        int check = 0;
        bytes[0] = (byte) 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) 0x04;
        bytes[3] = (byte) 0x02;
        bytes[4] = (byte) 0x04;

        bytes[5] = (byte) 0x00;
        bytes[6] = (byte) 0x00;
        bytes[7] = curFile[0];
        bytes[8] = curFile[1];
        // Sums bytes 2 to 8 as signed bytes. Only the low 8 bits matter, so the sign does not
        // change the checksum.
        for (int i = 2; i < bytes.length - 1; i++) {
            check = check + bytes[i];
        }

        // Makes bytes 2 to 9 add up to 0 modulo 256. For example, with file id 00 05 the sum is
        // 0x0F, so byte 9 is 0xF1.
        bytes[9] = (byte) (0x00 - check);
        return bytes;
    }

    /**
     * Receives frames sent with the action "sendingmessage"; the frame is in the "databuff" extra,
     * and the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB","onReceive: "+intent.getStringExtra("title"));
            // A missing extra gives null, which readMSG indexes before its try block.
            byte[] data = intent.getByteArrayExtra("databuff");

            readMSG(data);
        }
    };

    /**
     * Sends the play/pause frame; the icon is only updated when the device reports the new state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            // -1 is not a device state code, so it marks the state as unknown until the next
            // position frame.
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
     * Chooses the repeat icon: 0x02 repeat once, 0x03 shuffle, 0x00 repeat all. Other values leave
     * the icon unchanged, and nothing happens when the button is missing or the fragment is
     * detached.
     */
    public void updateRepeatState(int state) {

        if(null!=repeat && getActivity()!=null){
            switch (state) {
                case 0x02:
                    repeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 0x03:
                    repeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
                case 0x00:
                    repeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
            }
        }

    }

    /**
     * Parses the bytesToHex text of the array base 16 as an int. Two bytes give at most 65535, but
     * four bytes of 0x80000000 or more exceed the int range and throw NumberFormatException.
     */
    public int hexarrayToInt(byte[] arr) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(arr), 16);
    }
}
