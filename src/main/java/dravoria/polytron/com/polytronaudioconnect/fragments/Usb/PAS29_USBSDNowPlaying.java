/*
 * Shows the now-playing screen for USB or SD-card playback on a connected device and sends it
 * playback commands. Replies arrive as byte frames through a local broadcast, and readMSG sorts
 * them by category and command bytes into title, artist, duration, position, play state and
 * file-name updates. Buttons, the seek ring and the popup menu send commands through
 * DarkModeActivity.sendmessage. Fields such as curFile, flagSong, songDuration and touchSeekTime
 * carry state from one frame to the next, so the order in which replies arrive changes what is
 * shown.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Fragment that owns the now-playing views. Its receiver is registered in onCreateView and
 * unregistered in onDestroy, and every incoming frame is applied to the views from there.
 */
public class PAS29_USBSDNowPlaying extends Fragment {
    private String TAG = "PAS29_USBSDNowPlaying";
    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnPlayPause;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;
    TextView txtSourceMode;
    private View view;
    private RelativeLayout ptmInfo;
    private String songTitle = "", songArtist = "";
    /**
     * Two-byte id of the file the device last reported as current. It starts as {0x00, 0x00}, so a
     * first position frame that also carries 0x00 0x00 counts as the same file and triggers no
     * name request.
     */
    private byte[] curFile = new byte[2];
    /**
     * flagSong is set just before a file-info request is sent, and lets the next 0x82/0x04 reply
     * fill in the title. It is cleared once that reply is handled.
     */
    private boolean flagSong, flagVolume = true;
    private int state = -1, eq_now, volumeNow;
    /**
     * Formatted total length that is appended after " of " in the elapsed-time text. It stays
     * empty until a 0x21 duration frame arrives.
     */
    private String songDuration = "";

    /**
     * Static, so it is shared by every instance. It is set when the user releases the seek ring
     * and consumed by the next 0x8B/0x03 position frame.
     */
    public static boolean touchSeekTime, isPlayPauseAnimating;
    CircularSeekBar circularSeekBarProgress;
    /**
     * Passes each "sendingmessage" broadcast's "databuff" byte array to readMSG. The "title" extra
     * is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    ImageButton btnBack;
    ImageButton btnPopupMenu;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Inflates the layout, wires the controls, then registers the receiver as not exported, so
     * only broadcasts from inside this app reach readMSG.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_pas29_nowplaying_usbsd,container,false);
        initComponents(view);
        IntentFilter intentFilter=new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }


    /**
     * Unregisters the receiver added in onCreateView and dismisses any popup still open, so no
     * frame or menu reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds every view and listener. It must run before any frame is handled, because readMSG
     * writes to these fields directly.
     */
    public void initComponents(View view){
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext= (ImageButton) view.findViewById(R.id.next);

        btnPrevious= (ImageButton) view.findViewById(R.id.previous);
        txtSongTitle= (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum= (TextView) view.findViewById(R.id.song_album);
        txtSongArtist= (TextView) view.findViewById(R.id.song_artist);
        txtSourceMode= (TextView) view.findViewById(R.id.source_mode);
        txtElapsedTime= (TextView) view.findViewById(R.id.song_elapsed_time);
        btnPlayPause= (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        // A pointer alpha of 0 hides the seek ring's thumb while keeping its progress arc.
        circularSeekBarProgress.setPointerAlpha(0);

        txtSongTitle.setSelected(true);

        // mode 2 is USB, mode 1 is SD card
        switch (PreferencesUtility.getMode()){
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
        }

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment and plays the slide-out-to-right exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });

        ptmInfo = view.findViewById(R.id.ptm_info);
        // Each tap shows the info panel and schedules a hide 5000 ms later. Repeated taps queue
        // more hides, and the earliest one hides the panel.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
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
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels for the popup width. At a density of 2.0 this gives
                // 488 px.
                int popupWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, popupWidth);

                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Item 0 stops the position updates and opens the file list with request
                        // code 1. Item 1 resets the current mode to 0, opens the device list with
                        // request code 99, flags that the change came from this screen, and pops
                        // this fragment.
                        switch (position) {
                            case 0:
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent fileListIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(fileListIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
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




        // Runs after the mode switch, so when the activity title matches the USB or SD-card
        // string, it decides the source label.
        if (DarkModeActivity.title.equalsIgnoreCase(getResources().getString(R.string.usb))) {
            txtSourceMode.setText(getResources().getString(R.string.source_usb));
        } else if (DarkModeActivity.title.equalsIgnoreCase(getResources().getString(R.string.sdcard))) {
            txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
        }

        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek command is sent, so the next position frame does not move
                // the ring back to the old position.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds. For example, 3,725,000 ms gives sec 3725, min 62
                // and hour 1, and after the modulo steps sec 5 and min 2, shown as " 1:02:05 of "
                // plus the duration.
                int ms = seekBar.getProgress();
                int sec = ms / 1000;
                int min = sec / 60;
                int hour = min / 60;
                sec = sec % 60;
                min = min % 60;
                txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" +
                        String.format("%02d", sec) + " of " + songDuration);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);

            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });


        // The action bar is set up only when the layout has a toolbar.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if(toolbar!=null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle("Bluetooth2");
        }

    }

    /**
     * Dismisses the popup when the fragment leaves the foreground, so it does not outlive the
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if(firaPopupMenu != null){
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Frame layout as read here: byte 3 is the category, byte 4 the command, and the payload
     * follows. Frames are ignored while the file list is requesting all songs. Any exception
     * raised while reading, such as an index past the end of a short frame, is caught and nothing
     * is done, so the screen keeps its previous state.
     */
    public void readMSG(byte[] databuff) {
        Log.e(TAG, DarkModeActivity.bytesToHex(databuff));
        byte[] musicByte;
        String musicname = "";
        if (!USBSDListActivity.requestAllSong) {
            byte cat = databuff[3];
            byte cmd = databuff[4];
            try {
                if (cat == (byte) 0x83) {
                    int status = 0;
                    int duration = 0, elapsedTime = 0;
                    switch (cmd) {
                        case 0x20:
                            // Play state byte: 0 and 4 show the play icon, and 3 shows the pause
                            // icon. Other values leave the icon as it is.
                            status = DarkModeActivity.hexToInt(databuff[6]);
                            if (status == 0) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (status == 3) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (status == 4) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                            // When the state is stopped or paused, the position comes from this
                            // frame rather than from the periodic updates. Song info, title and
                            // artist are then requested again, all three posted with the same 100
                            // ms delay.
                            if(status == 4 || status==0) {
                                // Bytes 15 to 18 are read as one big-endian unsigned value through
                                // their hex string. For example, 00 00 EA 60 gives 60000 ms, shown
                                // as " 0:01:00".
                                elapsedTime = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff,
                                        15, 19)), 16);
                                int sec = elapsedTime / 1000;
                                int min = sec / 60;
                                int hour = min / 60;
                                sec = sec % 60;
                                txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) +
                                        ":" + String.format("%02d", sec) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(elapsedTime);
                                Handler myhander = new Handler();
                                Runnable myrunable = new Runnable() {
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                };
                                myhander.postDelayed(myrunable, 100);

                                Handler myhander2 = new Handler();
                                Runnable myrunable2 = new Runnable() {
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.title, TAG);
                                    }
                                };
                                myhander2.postDelayed(myrunable2, 100);

                                Handler myhander3 = new Handler();
                                Runnable myrunable3 = new Runnable() {
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.artist, TAG);
                                    }
                                };
                                myhander3.postDelayed(myrunable3, 100);
                            }

                            // Asks the device to resume periodic position frames after any
                            // play-state frame.
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);


                            break;
                        case 0x21:
                            // Total length in milliseconds, from the same bytes 15 to 18 as the
                            // position. It also sets the seek ring's maximum, so later progress
                            // values share the same millisecond scale.
                            duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff,
                                    15, 19)), 16);
                            int sec = duration / 1000;
                            int min = sec / 60;
                            int hour = min / 60;
                            sec = sec % 60;
                            min = min % 60;
                            songDuration = String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
                            circularSeekBarProgress.setMax(duration);
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                            break;

                    }
                }

                if (cat == (byte) 0x83 && cmd == 0x30) {
                    // Byte 7 is the payload length and the text starts at byte 8. A length of 0
                    // leaves the name empty. The bytes are decoded with the platform default
                    // charset.
                    int arraysize = DarkModeActivity.hexToInt(databuff[7]);
                    if (arraysize != 0) {
                        musicByte = Arrays.copyOfRange(databuff, 8, 8 + arraysize);
                        musicname = new String(musicByte);
                    } else {
                        musicname = "";
                    }

                    Log.e("USBSDNowplaying", "Name: " + musicname);

                    if (musicname != "") {
                        txtSongTitle.setText(musicname);
                        if (!txtSongTitle.equals(musicname)) {
                            songTitle = musicname;
                        }
                    }

                    // After a title frame, the artist and song info are requested so the rest of
                    // the display follows.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);

                } else if (cat == (byte) 0x83 && cmd == 0x31) {

                    // Artist frames use the same length-at-7, text-from-8 layout as title frames.
                    // When the length is 0, the artist is set to an empty string.
                    int arraysize = DarkModeActivity.hexToInt(databuff[7]);

                    if (arraysize != 0) {
                        musicByte = Arrays.copyOfRange(databuff, 8, 8 + arraysize);
                        musicname = new String(musicByte);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songArtist =musicname;
                    txtSongArtist.setText(songArtist);

                } else if (cat == (byte) 0x8B && cmd == 0x03) {
                    // Position frames are used only when they are exactly 14 bytes long. Bytes 9
                    // to 12 hold the position in milliseconds, bytes 7 and 8 the file id, and byte
                    // 5 the play state.
                    if (!USBSDListActivity.requestAllSong && databuff.length == 14) {

                        int elapsedTime = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 9, 13)), 16);
                        int sec = elapsedTime / 1000;
                        int min = sec / 60;
                        int hour = min / 60;
                        sec = sec % 60;
                        min = min % 60;
                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // After a seek, exactly one position frame is skipped and the flag is
                        // cleared, so the ring keeps the dragged value until the device reports
                        // again.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", min) + ":" + String.format("%02d", sec));
                            txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) +
                                    " of " + songDuration);
                            circularSeekBarProgress.setProgress(elapsedTime);
                        } else {
                            touchSeekTime = false;
                        }
                        // A new file id resets the ring, stops the position updates, clears the
                        // title and stores the id. The file's name is then requested unless the id
                        // is 0x00 0x00.
                        if (curFile[0] == databuff[7] && curFile[1] == databuff[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            txtSongTitle.setText("");
                            curFile[0] = databuff[7];
                            curFile[1] = databuff[8];
                            if (curFile[0] == 0x00 && curFile[1] == 0x00) {

                            }
                            else {
                                // After 200 ms, flagSong is set and a file-info request for
                                // curFile is sent, followed by a song-info request. The 0x82/0x04
                                // reply then fills the cleared title.
                                Handler hander = new Handler();
                                hander.postDelayed(new Runnable() {
                                    public void run() {
                                        flagSong = true;
                                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                }, 200);

                            }
                        }

                        // Play state here is at byte 5, not byte 6 as in the 0x83/0x20 frame, and
                        // uses the same 0, 3 and 4 icon mapping.
                        int status = DarkModeActivity.hexToInt(databuff[5]);
                        if (btnPlayPause != null) {
                            if (status == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (status == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (status == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                    }
                } else if (cat == (byte) 0x82 && cmd == 0x04) {
                    // File-info reply: byte 22 holds the name length in bytes, and the name starts
                    // at byte 23, encoded as UTF-16LE. A 20-byte count therefore gives 10
                    // characters.
                    if (databuff.length > 22) {
                        int count = DarkModeActivity.hexToInt(databuff[22]);
                        musicname = "";
                        if (count != 0) {
                            musicByte = Arrays.copyOfRange(databuff, 23, 23 + count);

                            try {
                                musicname = new String(musicByte, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            hexarrayToInt(Arrays.copyOfRange(databuff, 5, 7));
                            // Java's \p{Print} matches only printable ASCII, so padding, control
                            // characters and any non-ASCII letters are removed from the displayed
                            // name.
                            String cleanName = musicname.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + musicname);

                            // The file name is used only in reply to a request that set flagSong,
                            // and only when the title view is still empty. A title already set by
                            // a 0x30 frame is kept.
                            if (flagSong) {
                                if (txtSongTitle.getText() == "") {
                                    txtSongTitle.setText(cleanName);
                                    songTitle = cleanName;
                                }

                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + musicname);
                                if (songTitle == "" && !songTitle.equals(cleanName)) {
                                    songTitle = cleanName;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            // Cleared whether or not the name was used. A title request follows,
                            // so a 0x30 frame can replace the file name with the track title.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (cat == (byte) 0x8B && cmd == 0x05) {
                    DarkModeActivity.hexToInt(databuff[5]);
                    DarkModeActivity.hexToInt(databuff[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                } else if (cat == (byte) 0x8B && cmd == 0x0B) {

                    int bazzoke = DarkModeActivity.hexToInt(databuff[5]);
                    int light = DarkModeActivity.hexToInt(databuff[6]);
                    Log.e(TAG, "bazzoke: " + bazzoke);
                    Log.e(TAG, "light: " + light);
                    Log.e(TAG, "readMSG() returned: " + bazzoke);

                } else if ((cat == (byte) 0x83 && cmd == 0x0A)) {
                    // ignored
                } else if ((cat == (byte) 0x84 && cmd == 0x06) || (cmd == 0x05)) {
                    // This branch also runs for command 0x05 in any category other than 0x8B,
                    // whose 0x05 frames are taken by an earlier branch. The value of byte 5 is
                    // stored as the current equalizer setting.
                    eq_now = DarkModeActivity.hexToInt(databuff[5]);
                }
            }catch (Exception ex){

            }

        }

    }


    /**
     * Builds the 10-byte file-info request for the file id in curFile. Its reply is the 0x82/0x04
     * frame handled in readMSG.
     */
    public byte[] getInfoFile(){
        byte[] send = new byte[10];
        send[0] = 0x55;
        send[1] = (byte) 0xAA;
        send[2] = (byte) 0x04;
        send[3] = (byte) 0x02;
        send[4] = (byte) 0x04;
        send[5] = (byte) 0x00;
        send[6] = (byte) 0x00;
        send[7] = curFile[0];
        send[8] = curFile[1];
        // checksum: negated sum of bytes 2..8
        byte byteCheckSum = 0;
        // Sums bytes 2 to 8, with byte overflow wrapping. For curFile {0x00, 0x05}, the sum is
        // 0x04+0x02+0x04+0x05 = 0x0F, and byte 9 becomes 0xF1, so bytes 2 to 9 add to zero modulo
        // 256.
        for (int i = 2; i < send.length - 1; i++) {
            byteCheckSum += send[i];
        }
        byteCheckSum = (byte) (0x00 - byteCheckSum);
        send[9] = byteCheckSum;
        return send;

    }

    /**
     * Converts the bytes to a hex string and parses it in base 16. Two bytes give 0 to 65535, and
     * four bytes with the top bit set are too large for Integer.parseInt.
     */
    public int hexarrayToInt(byte[] data) {

        int filesizeInt = Integer.parseInt(DarkModeActivity.bytesToHex(data), 16);
        return filesizeInt;
    }

    /**
     * Sends only the toggle command. The icon changes only when the device's next play-state or
     * position frame is handled in readMSG.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

}
