/*
 * Shows the track now playing from a USB or SD card source and sends playback commands over the
 * link that DarkModeActivity.sendmessage writes to. Button taps and the seek ring each send one
 * command. Replies arrive as byte frames on the "sendingmessage" local broadcast and go through
 * readMSG, which updates the title, artist, elapsed time, seek ring, play/pause icon and repeat
 * icon. Many replies end by sending the next request, such as title leading to artist and song
 * info, and status leading to request_ptm, so one reply drives the next. The two bytes of curFile
 * are compared with each position report to spot a file change.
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
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS62_USBSDNowPlaying extends Fragment {

    private String TAG = "PAS62_USBSDNowPlaying";

    private View view;
    ImageView imvAlbumArt;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;
    TextView txtSourceMode;

    CircularSeekBar circularSeekBarProgress;

    private RelativeLayout ptmInfo;

    ImageButton btnPlayPause;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnPopupMenu;
    ImageButton btnBack;
    ImageButton btnRepeat;

    private String songTitle = "";

    /**
     * Two bytes taken from position reports at offsets 7 and 8. They mark the current file and are
     * copied into getInfoFile's request.
     */
    private byte[] curFile = new byte[2];
    private boolean flagVolume = true;
    /**
     * Set from byte 5 of a 0x84/0x06 frame, or of any other frame whose act byte is 0x05 and that
     * no earlier branch in readMSG has taken.
     */
    private int eq_now;
    /**
     * Total length text, such as " 1:02:05", built from a 0x21 reply. It is appended after " of "
     * in every elapsed-time label and stays empty until that reply arrives.
     */
    private String songDuration = "";
    /**
     * Static, so it is shared by every instance. The seek ring's release sets it, and the next
     * position report clears it after skipping one progress update.
     */
    public static boolean touchSeekTime;
    /**
     * Set 200 ms after a file change, just before the file-info request goes out. The 0x82/0x04
     * reply checks it before taking the file name as the title, then clears it.
     */
    private boolean flagSong;

    /**
     * Holds only the latest popup, because each menu-button tap builds a new one. onPause and
     * onDestroy dismiss it.
     */
    private FiraPopupMenu overflowMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered only in onDestroy.
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts sent from inside this app.
        view = inflater.inflate(R.layout.fragment_pas62_nowplaying_usbsd, container, false);
        initComponents(view);

        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the menu stops a popup anchored to this fragment's button from staying on
        // screen after the fragment is gone.
        requireContext().unregisterReceiver(broadcastReceiver);
        if(overflowMenu != null){
            Log.e(this.getActivity().getLocalClassName(),"onDestroy: PASS" );
            overflowMenu.dismiss();
        }
    }

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Binds every view and listener, picks the source label and icon from the saved mode, and sets
     * the toolbar. onCreateView calls it before registering the receiver, so the views exist
     * before readMSG can touch them.
     */
    public void initComponents(View rootView) {

        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        btnNext = (ImageButton) rootView.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
        txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        txtSourceMode = rootView.findViewById(R.id.source_mode);
        btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);
        // A pointer alpha of 0 hides the ring's drag handle. The pointer colours set further down
        // therefore only show if the alpha is changed.
        circularSeekBarProgress.setPointerAlpha(0);
        ptmInfo = rootView.findViewById(R.id.ptm_info);
        btnBack = rootView.findViewById(R.id.btn_back);
        btnRepeat = rootView.findViewById(R.id.repeat);

        // A TextView only runs marquee scrolling while it is selected, so long titles can scroll.
        txtSongTitle.setSelected(true);

        // The repeat button shows only when the connected device name matches "PAS8E20", ignoring
        // case. Otherwise it is GONE and takes no space.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E20")) {
            btnRepeat.setVisibility(View.VISIBLE);
        } else {
            btnRepeat.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the stack and uses the slide-out animation for the exit.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the ptmInfo panel and posts a runnable that hides it 5000 ms later.
                // Tapping the panel itself hides it at once.
                Handler ptmInfoHandler = new Handler();
                if(ptmInfo.getVisibility() != View.VISIBLE){
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                ptmInfoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                },5000);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                display.getSize(size);

                // Converts 244 dp to pixels for the popup width. On a screen at density 2.0 this
                // gives 488 px.
                float menuWidth = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );
                overflowMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, (int) menuWidth);
                overflowMenu.addMenuItem(getString(R.string.file_list));
                overflowMenu.addMenuItem(getString(R.string.change_device));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Position 0 sends stop_ptm before opening the file list with request code
                        // 1. Position 1 resets DarkModeActivity.currentMode to 0, opens the device
                        // list with request code 99, sets Constans.FROMCHANGEDEVICE and pops this
                        // fragment.
                        switch (position) {
                            case 0:
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);

                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                break;
                            case 1:
                                DarkModeActivity.currentMode = 0;
                                Intent intentDeviceList = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intentDeviceList, 99);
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
                overflowMenu.show();
            }
        });

        // A mode of 1 selects the SD card label and icon, and 2 selects the USB ones. Any other
        // value leaves the layout's defaults.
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

        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() { // Use circular seekbar listeners to track progress
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) { // Seek to position of seekBar on finished sliding
                // Set before the seek command is sent, so the next position report does not redraw
                // the old position over the one the user chose.
                touchSeekTime = true;

                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()),TAG);

                // Formats milliseconds as hours, minutes and seconds. For example, progress 125000
                // gives " 0:02:05 of " followed by songDuration. The hour uses %2d, so it is
                // padded with a space rather than a zero.
                txtElapsedTime.setText((String.format("%2d", seekBar.getProgress() / (1000 * 60 * 60)) + ":" +
                        String.format("%02d", (seekBar.getProgress() / (1000 * 60)) % 60) + ":"
                        + String.format("%02d", (seekBar.getProgress() / 1000) % 60)) + " of " + songDuration);
            }

        });

        // Next button in the player view.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next,TAG);
            }
        });

        // Previous button in the player view.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prev,TAG);
            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Only runs when the layout has a toolbar. It makes the toolbar the activity's action bar
        // with the up arrow and a fixed title.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Dismisses any open popup when the fragment pauses, so it is not left on screen over the
        // next activity.
        if(overflowMenu != null){
            Log.e("USBSD", "onPause: PASS 2");
            overflowMenu.dismiss();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            // The frame bytes come in the "databuff" extra. The "title" extra is only logged.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Decodes one reply frame. Byte 3 is the command and byte 4 the action, and the pair picks the
     * branch. Frames under 5 bytes are dropped. While USBSDListActivity.requestAllSong is true,
     * every frame is ignored. An index past the end of a short frame throws, and the empty catch
     * drops it, keeping whatever updates ran before it.
     */
    public void readMSG(byte[] dataRead) {
        if (dataRead == null || dataRead.length < 5) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(dataRead));

        if(!USBSDListActivity.requestAllSong) {
            byte cmd = dataRead[3];
            byte act = dataRead[4];
            try {
                if (cmd == (byte) 0x83) {
                    switch (act) {
                        case 0x20:
                            int playState;
                            // Byte 6 is the play state. 0 and 4 show the play icon and 3 shows the
                            // pause icon. Other values leave the icon as it is.
                            playState = DarkModeActivity.hexToInt(dataRead[6]);
                            if (playState == 0) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (playState == 0x03) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (playState == 0x04) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }

                            // In state 0 or 4, the position is read from bytes 15..18 and both
                            // labels are refreshed. For example, 3725288 ms becomes sec 3725, min
                            // 62, then minCpy 2, secCpy 5 and hour 1, giving " 1:02:05".
                            if (playState == 0x04 || playState == 0x00) {
                                byte duration[] = Arrays.copyOfRange(dataRead, 15, 19);
                                // The four bytes become hex text and are parsed in base 16 as a
                                // long. The value is then narrowed to int.
                                int durationfull = (int) Long.parseLong(DarkModeActivity.bytesToHex(duration), 16);
                                int sec = durationfull / 1000;
                                int min = sec / 60;
                                int secCpy = sec % 60;

                                int minCpy = min % 60;
                                int hour = min / 60;
                                Log.e("cek ptm", "readMSG: " + String.format("%2d", hour) + ":" + String.format("%02d", minCpy) + ":" + String.format("%02d", secCpy));
                                txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", (minCpy)) + ":" +
                                        String.format("%02d", (secCpy)) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(durationfull);

                                // Both runnables use the same 100 ms delay on one Handler, so the
                                // title request runs before the artist request.
                                Handler handlerTitle = new Handler();
                                handlerTitle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.title,TAG);
                                    }
                                }, 100);

                                handlerTitle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.artist,TAG);
                                    }
                                }, 100);
                            }

                            // Sent whatever the play state, so each status reply leads to another
                            // request_ptm.
                            DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
                            break;
                        case 0x21:
                            // Uses the same bytes 15..18 layout as the position in the 0x20 reply,
                            // but this value is the track length. It sets the seek ring's maximum,
                            // so later setProgress calls are on the same millisecond scale.
                            byte totalDuration[] = Arrays.copyOfRange(dataRead, 15, 19);
                            int durationfullSongInfo = (int) Long.parseLong(DarkModeActivity.bytesToHex(totalDuration), 16);
                            int secSongInfo = durationfullSongInfo / 1000;
                            int minSongInfo = (secSongInfo / 60);
                            int secCpySongInfo = secSongInfo % 60;

                            int minCpySongInfo = minSongInfo % 60;
                            int hourSongInfo = minSongInfo / 60;
                            songDuration = (String.format("%2d", hourSongInfo) + ":" + String.format("%02d", (minCpySongInfo)) + ":" + String.format("%02d", (secCpySongInfo)));
                            circularSeekBarProgress.setMax(durationfullSongInfo);

                            Log.e(TAG, "cek duration: " + songDuration);

                            DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
                            break;
                    }
                }

                // Title reply: byte 6 picks the charset given to Utility.convertByCharset, byte 7
                // is the byte count, and the text starts at byte 8. A count of 0 leaves name
                // empty, so the label is not changed.
                if(cmd == (byte) 0x83 && act == (byte) 0x30){
                    int type = DarkModeActivity.hexToInt(dataRead[6]);
                    int lengthTitle = DarkModeActivity.hexToInt(dataRead[7]);
                    String name = "";
                    if (lengthTitle != 0) {
                        byte[] array = Arrays.copyOfRange(dataRead, 8, lengthTitle + 8);
                        name = Utility.convertByCharset(array, type);
                    }
                    Log.e("USBSDNowplaying", "Name: "+name );
                    if(name != ""){
                        txtSongTitle.setText(name);
                        if(!txtSongTitle.equals(name)){
                            songTitle = name;
                        }
                    }
                    // The title reply leads on to the artist and song-info requests.
                    DarkModeActivity.sendmessage(Constants.artist,TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo,TAG);
                }else if (cmd == (byte) 0x83 && act == (byte) 0x31) {
                    // Artist reply, with the same layout as the title reply. A zero count sets the
                    // artist label to an empty string.
                    int type = DarkModeActivity.hexToInt(dataRead[6]);
                    int lengthArtist = DarkModeActivity.hexToInt(dataRead[7]);
                    String artist = "";
                    if (lengthArtist != 0) {
                        byte[] array = Arrays.copyOfRange(dataRead, 8, lengthArtist + 8);
                        artist = Utility.convertByCharset(array, type);
                    }

                    DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
                    txtSongArtist.setText(artist);
                } else if (cmd == (byte) 0x8b && act == (byte) 0x03) {
                    if(!USBSDListActivity.requestAllSong){
                        // Position reports are only read when the frame is exactly 14 bytes. The
                        // position is in bytes 9..12, the file id in 7..8, the play state in 5 and
                        // the repeat mode in 6.
                        if (dataRead.length == 14) {
                            int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(dataRead, 9, 13)), 16);
                            int sec = duration / 1000;
                            int min = sec / 60;
                            int secCpy = sec % 60;

                            int minCpy = min % 60;
                            int hour = min / 60;
                            Log.e("ptm", "readMSG: "+ touchSeekTime);
                            // Skips exactly one report after a seek, then clears the flag so later
                            // reports move the ring again.
                            if(!touchSeekTime){
                                Log.e("ptm", "readMSG: "+String.format("%02d", (minCpy))+":" + String.format("%02d", (secCpy)));
                                txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", (minCpy)) + ":" +
                                String.format("%02d", (secCpy)) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(duration);
                            }else{
                                touchSeekTime = false;
                            }

                            // A new file id resets progress to 0, sends stop_ptm, blanks the title
                            // and stores the id. An id of 0x00 0x00 is stored but sends no info
                            // request.
                            if(!(curFile[0] == dataRead[7] && curFile[1] == dataRead[8])){
                                Log.e("usbsdnow", "file beda ");
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                                txtSongTitle.setText("");
                                curFile[0] = dataRead[7];
                                curFile[1] = dataRead[8];
                                if (curFile[0] != 0 ||curFile[1] != 0) {
                                    // After 200 ms, flagSong is set and the file-info frame from
                                    // getInfoFile is sent together with a song-info request. The
                                    // reply comes back as 0x82/0x04.
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    flagSong = true;
                                                    DarkModeActivity.sendmessage(getInfoFile(),TAG);
                                                    DarkModeActivity.sendmessage(Constants.songinfo,TAG);
                                                }
                                            },200);
                                }
                            }else{
                                Log.e("usbsdnow", "file sama ");
                            }

                            int state = DarkModeActivity.hexToInt(dataRead[5]);

                            if (btnPlayPause != null) {
                                // Uses the same state codes as the 0x20 reply: 0 and 4 show play,
                                // and 3 shows pause.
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

                            int repeat = DarkModeActivity.hexToInt(dataRead[6]);
                            Log.e("setrepeat", "repeat : "+repeat);
                            updateRepeatState(repeat);
                        }
                    }
                } else if (cmd == (byte) 0x82 && act == (byte) 0x04) {
                    // File-info reply. Byte 22 holds the name length and the name starts at byte
                    // 23. Frames of 22 bytes or fewer are skipped.
                    if(dataRead.length > 22) {
                        int length = DarkModeActivity.hexToInt(dataRead[22]);
                        if (length != 0) {
                            // When Constans.MCU is "BP", the name is decoded with the platform's
                            // default charset. Otherwise it is decoded again as UTF-16LE.
                            String name = new String(Arrays.copyOfRange(dataRead, 23, length + 23));
                            if (!(Constans.MCU.equalsIgnoreCase("BP"))) {
                                try {
                                    name = new String(Arrays.copyOfRange(dataRead, 23, length + 23), "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            hexarrayToInt(Arrays.copyOfRange(dataRead, 5, 7));
                            // removing non-printable chars from the string
                            String test = name.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: "+name);

                            // The file name fills the title only in reply to the info request sent
                            // after a file change. flagSong is then cleared, so later file-info
                            // frames do not touch the title.
                            if (flagSong) {
                                if (txtSongTitle.getText() == "") {
                                    txtSongTitle.setText(test);
                                    songTitle = test;
                                }
                                Log.e("cekcek", "songTitle : "+songTitle+" vs name : "+name);
                                if(songTitle == "" && !songTitle.equals(test)){
                                    songTitle = test;
                                    Log.e("playbackAction", "title : "+ songTitle);
                                }
                            }
                            flagSong = false;
                            // Asks for the tag title next. That 0x83/0x30 reply can replace the
                            // file name shown in the label.
                            DarkModeActivity.sendmessage(Constants.title,TAG);
                        }
                    }
                } else if((cmd == (byte) 0x8b && act == (byte) 0x05)
                        || (cmd == (byte) 0x8B && act == (byte) 0x0B)
                        || (cmd == (byte) 0x83 && act == (byte) 0x0A)){
                    //nothing    do
                }else if(cmd == (byte) 0x84 && act == (byte) 0x06){
                    eq_now = DarkModeActivity.hexToInt(dataRead[5]);
                }else if(act == (byte) 0x05){
                    eq_now = DarkModeActivity.hexToInt(dataRead[5]);
                }else{
                    //nothing    do
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the 10-byte file-info request for the file in curFile. The two file-id bytes go at
     * offsets 7 and 8.
     */
    public  byte[] getInfoFile() {
        byte[] pkg = new byte[10];
        pkg[0] = (byte) 0x55;
        pkg[1] = (byte) 0xAA;
        pkg[2] = 0x04;
        pkg[3] = 0x02;
        pkg[4] = 0x04;

        pkg[5] = 0x00;
        pkg[6] = 0x00;

        pkg[7] = curFile[0];
        pkg[8] = curFile[1];

        byte temp = 0;
        // Adds bytes 2..8 in a byte, which wraps modulo 256. Byte 9 is the negation, so bytes 2..9
        // sum to zero. For example, curFile {0x00, 0x05} gives a sum of 0x0F and a last byte of
        // 0xF1.
        for (int i = 2; i < 9; i++) {
            temp += pkg[i];
        }
        pkg[9] = (byte) (0 - temp);
        return pkg;
    }

    /**
     * Reads the bytes as one base-16 number through their hex text. More than four bytes, or a top
     * bit set in a four-byte value, overflows int and throws NumberFormatException.
     */
    public int hexarrayToInt(byte[] hexarr) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(hexarr), 16);
    }

    /**
     * Maps the repeat byte from a position report to an icon: 0 is repeat-on, 2 is repeat-once and
     * 3 is shuffle. Any other value, including 1, keeps the current icon. It returns early when
     * the button is missing or the fragment is detached.
     */
    public void updateRepeatState(int state) {
        if (btnRepeat == null || getActivity() == null) return;
        switch (state) {
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                break;

            case 2:
                btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                break;

            case 3:
                btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
            default:
                break;
        }

    }

}
