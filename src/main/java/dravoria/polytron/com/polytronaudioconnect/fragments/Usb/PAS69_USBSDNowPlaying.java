/*
 * Shows and controls playback of a file on the connected player's USB or SD card source. Outgoing
 * commands go through DarkModeActivity.sendmessage. Replies arrive as byte buffers in a broadcast
 * with action "sendingmessage" and are decoded in readMSG, which updates the views and often sends
 * the next request, so title, artist, duration and position are fetched as a chain of requests and
 * replies. State shared between replies lives in fields: the two bytes of the current file, the
 * formatted duration, the last reported volume, and flags that stop device updates from
 * overwriting the seek or volume bar while the user moves it. initComponents runs before the
 * receiver is registered, so every view readMSG writes is already bound.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS69_USBSDNowPlaying extends Fragment {

    /**
     * Passed as the sender tag on most commands this fragment sends, and used as a log tag.
     */
    private String TAG = PAS69_USBSDNowPlaying.class.getSimpleName();

    ImageButton btnBack, btnPrevious, btnNext, btnPlayPause, btnPopupMenu, btnMute, btnVolumeDown, btnVolumeUp, btnRepeat;
    CircularSeekBar circularSeekBarProgress;
    SeekBar seekBarVolume;
    private RelativeLayout ptmInfo, relativeVolume;
    private FiraPopupMenu overflowMenu;
    ImageView imvAlbumArt;
    TextView txtElapsedTime, txtSourceMode, txtSongTitle, txtSongArtist, txtSongAlbum;

    private String songTitle = "";
    /**
     * Two bytes that identify the file the device last reported as current. readMSG compares each
     * current-file reply against them to detect a track change, and getInfoFile copies them into
     * the file-info request. They start as {0, 0}, so a first report of file 0,0 counts as
     * unchanged.
     */
    private byte[] curFile = new byte[2];
    /**
     * Raised just before the file-info request is sent after a track change, and cleared when the
     * filename reply is handled. Only while it is raised may that reply touch the title.
     */
    private boolean flagSong;

    /**
     * False while the volume bar is pressed and for 500 ms after release. During that time volume
     * replies update volumeNow but do not move the bar.
     */
    private boolean flagVolume = true;
    /**
     * Last volume level reported by the device, shown on the bar whose maximum is 30.
     */
    private int volumeNow;
    /**
     * Equalizer index from the last equalizer reply; openDialog passes it plus one to the list
     * adapter.
     */
    private int eq_now;
    /**
     * Static, so it is shared by every instance. It is set when the user releases the circular
     * seek bar, makes the next current-file reply skip its position update once, and is then
     * cleared.
     */
    public static boolean touchSeekTime;

    /**
     * Duration text built from the duration reply and appended after "of" in the elapsed-time
     * label. It stays empty until that reply arrives.
     */
    private String songDuration = "";

    private View view;

    /**
     * Receives the device's replies and hands the raw "databuff" bytes to readMSG; the title extra
     * is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    public PAS69_USBSDNowPlaying() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas69_nowplaying_usbsd, container, false);
        initComponents(view);

        // Registered as not exported, so only broadcasts from this app reach readMSG.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);

        // The menu exists only after the overflow button has been tapped at least once.
        if (overflowMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            overflowMenu.dismiss();

        }
    }

    /**
     * Binds every view, wires each control to the fixed command it sends, and sets the source
     * label and icon from the saved mode. Buttons do not change the UI themselves; icons and
     * labels change only when the device's reply comes back through readMSG.
     */
    public void initComponents(View rootView) {

        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        btnNext = (ImageButton) rootView.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
        txtSongTitle = rootView.findViewById(R.id.song_title);
        txtSongAlbum = rootView.findViewById(R.id.song_album);
        txtSongArtist = rootView.findViewById(R.id.song_artist);
        txtElapsedTime = rootView.findViewById(R.id.song_elapsed_time);
        txtSourceMode = rootView.findViewById(R.id.source_mode);
        btnPlayPause = rootView.findViewById(R.id.play_pause);
        circularSeekBarProgress = rootView.findViewById(R.id.circular_seekbar);

        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress.setPointerAlpha(0);

        ptmInfo = (RelativeLayout) rootView.findViewById(R.id.ptm_info);
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);
        relativeVolume = (RelativeLayout) rootView.findViewById(R.id.control_volume);
        seekBarVolume = (SeekBar) rootView.findViewById(R.id.seekbar_volume);
        btnVolumeDown = (ImageButton) rootView.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) rootView.findViewById(R.id.volume_up);
        btnRepeat = (ImageButton) rootView.findViewById(R.id.repeat);

        // Selection is what lets a TextView with marquee ellipsizing scroll a long title.
        txtSongTitle.setSelected(true);

        // Mute, volume and repeat controls are kept only when the MCU setting equals "bp",
        // ignoring case. For any other value they are hidden, though their listeners are still
        // attached below.
        if (!Constans.MCU.equalsIgnoreCase("bp")){
            btnMute.setVisibility(View.GONE);
            relativeVolume.setVisibility(View.GONE);
            btnRepeat.setVisibility(View.GONE);
        }

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        // The bar runs from 0 to 30, and its progress is cast to char when handed to setVolume.
        seekBarVolume.setMax(30);
        // Returning false lets the SeekBar still handle the touch and move its thumb; this
        // listener only adds the command traffic around it.
        seekBarVolume.setOnTouchListener(new SeekBar.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // While the finger is down, incoming volume replies must not move the thumb
                    // under it.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // After 500 ms the bar's final position is sent and device updates to the
                        // bar resume. A reply arriving within that delay only updates volumeNow.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        break;
                }

                // Handle seekbar touch events.
                return false;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows the info panel and schedules its own hide after 5000 ms. With
                // several taps, the first timer can hide the panel less than five seconds after
                // the last tap.
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE){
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

        // Tapping the panel hides it at once; a pending timer later finds it already hidden.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        //track popup
        btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                android.graphics.Point point = new android.graphics.Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                // The menu width is fixed in dp and converted to pixels for this screen; for
                // example, 244 dp at a density of 3.0 gives 732 px.
                final int DESIRED_MENU_WIDTH_IN_DP = 244;
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DESIRED_MENU_WIDTH_IN_DP, displayMetrics);


                // A new menu is built on every tap and stored in overflowMenu, so onPause and
                // onDestroy dismiss the most recent one.
                overflowMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, menuWidth);

                overflowMenu.addMenuItem(getString(R.string.file_list));
                overflowMenu.addMenuItem(getString(R.string.change_device));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Playback on the device is stopped with stop_ptm before the file
                                // list opens under request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);

                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Changing device resets DarkModeActivity.currentMode to 0 and
                                // opens the device list under request code 99. It also raises
                                // Constans.FROMCHANGEDEVICE and pops this fragment off the back
                                // stack.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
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
                // display the popup menu
                overflowMenu.show();
            }
        });

        // Mode 1 shows the SD card label and icon and mode 2 the USB ones; any other value leaves
        // the layout's defaults.
        int mode = PreferencesUtility.getMode();
        switch (mode){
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
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Raised before the seek command so the next current-file reply, which may still
                // carry the old position, does not pull the bar back.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Progress is in milliseconds. For example, 3725000 gives 3725 s, then 62 min and
                // 5 s, then 1 h and 2 min, shown as " 1:02:05"; %2d pads the hour with a space,
                // not a zero.
                int seconds = (seekBar.getProgress() / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                txtElapsedTime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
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

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });

        // The toolbar is optional in the layout. If present it becomes the activity's action bar
        // with the up arrow shown.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
    }

    /**
     * Shows the equalizer choices from Constans.LIST_EQUALIZER in a dialog. The adapter receives
     * the dialog itself and eq_now plus one.
     */
    public void openDialog(){
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);

        EqualizerListAdapter adapter = new EqualizerListAdapter(dialog, Constans.LIST_EQUALIZER, eq_now+1);
        ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(adapter);

        dialog.show();
    }

    /**
     * Kept as a field so initComponents can attach it. As with the other buttons, the play/pause
     * icon changes only when the device reports a new state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        Log.e("USBSD", "onPause: PASS" );
        // The menu is dismissed whenever the fragment leaves the foreground, including after a
        // menu item starts another activity.
        if (overflowMenu != null){
            Log.e("USBSD", "onPause: PASS 2" );
            overflowMenu.dismiss();
        }
    }

    /**
     * Sets the repeat icon from the repeat byte of a current-file reply. Values 0, 2 and 3 each
     * pick an icon, while 1 and unknown values leave the current icon unchanged. Returns without
     * change if the button is not bound yet or the fragment is detached.
     */
    public void updateRepeatState(int state) {
        if (btnRepeat == null || getActivity() == null) {
            return;
        }

        switch (state) {
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 1:
                break;
            case 2:
                btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 3:
                btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
        }
    }


    /**
     * Decodes one reply buffer. Byte 3 selects the command and byte 4 the sub-command, and each
     * known pair updates views or fields and may send follow-up requests. Nothing is handled while
     * USBSDListActivity.requestAllSong is set. Apart from the two header reads, all work runs
     * inside a try block whose catch is empty, so a reply too short for an index read stops its
     * handling silently.
     */
    public void readMSG(byte[] readBuff){
        Log.e(TAG, DarkModeActivity.bytesToHex(readBuff));

        if (USBSDListActivity.requestAllSong) {
            return;
        }

        byte hCmdId = readBuff[3];
        byte subCmd = readBuff[4];

        byte[] data = readBuff;

        try {
            if (hCmdId == (byte) 0x83) {
                switch (subCmd) {
                    // Play state is in byte 6. Values 0 and 4 show the play icon and 3 the pause
                    // icon, matching the stop, pause and playing logs of the current-file branch
                    // below.
                    case (byte) 0x20:
                        //get state
                        int playingState = DarkModeActivity.hexToInt(data[6]);
                        if (playingState == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (playingState == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (playingState == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }

                        // When stopped or paused, the position is shown and the song info, title
                        // and artist are requested again after 100 ms. All three posts share one
                        // delay and run in the order posted.
                        if (playingState == 4 || playingState == 0) {
                            // Bytes 15 to 18 form a big-endian millisecond count, read through its
                            // hex text. For example, 00 38 D6 C8 is 3725000, shown as " 1:02:05".
                            int pos = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 15, 19)), 16);

                            int seconds = (pos / 1000);
                            int minutes = seconds / 60;
                            seconds = seconds % 60;
                            int hours = minutes / 60;
                            minutes = minutes % 60;

                            txtElapsedTime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

                            circularSeekBarProgress.setProgress(pos);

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

                        // Sent after every state reply, whatever the state.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                    case (byte) 0x21:
                        // Duration reply: bytes 15 to 18 hold the total length in milliseconds. It
                        // becomes the seek bar maximum, so millisecond positions map onto the bar
                        // directly, and its formatted text is what later labels append after "of".
                        String time = DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 15, 19));
                        int totalduration = (int) Long.parseLong(time, 16);

                        int seconds = (totalduration / 1000);
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;

                        songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

                        circularSeekBarProgress.setMax(totalduration);

                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                }
            }

            // Title and artist replies share one layout. Byte 6 is the charset code given to
            // Utility.convertByCharset, byte 7 the text length, and the text starts at byte 8; a
            // length of 0 yields an empty string.
            if (hCmdId == (byte) 0x83) {
                switch (subCmd) {
                    case (byte) 0x30:
                        int encoding = DarkModeActivity.hexToInt(data[6]);
                        int titleLen = DarkModeActivity.hexToInt(data[7]);

                        String title = (titleLen != 0) ? Utility.convertByCharset(Arrays.copyOfRange(data, 8, 8 + titleLen), encoding) : "";

                        if (title != "") {
                            txtSongTitle.setText(title);
                            if (!txtSongTitle.equals(title)) songTitle = title;
                        }

                        // A title reply chains the artist and song-info requests, and the artist
                        // reply in turn sends request_ptm.
                        DarkModeActivity.sendmessage(Constants.artist, TAG);
                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                        break;
                    case (byte) 0x31:
                        int artistEncoding = DarkModeActivity.hexToInt(data[6]);
                        int artistLen = DarkModeActivity.hexToInt(data[7]);

                        String artist = (artistLen != 0) ? Utility.convertByCharset(Arrays.copyOfRange(data, 8, 8 + artistLen), artistEncoding) : "";


                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        txtSongArtist.setText(artist);
                        break;
                }
            }

            // Current-file reply, accepted only at exactly 14 bytes. Bytes 9 to 12 hold the
            // position in milliseconds, bytes 7 and 8 the file, byte 5 the play state and byte 6
            // the repeat mode.
            if (hCmdId == (byte) 0x8b && subCmd == (byte) 0x03) {
                // response get current file
                if (USBSDListActivity.requestAllSong)
                    return;

                if (data.length != 14)
                    return;

                int pos = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 9, 13)), 16);

                int seconds = (pos / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                Log.e("ptm", "readMSG: " + touchSeekTime);
                // After a user seek, the position in this reply is skipped once and the flag
                // cleared, so the following reply updates the bar again.
                if (!touchSeekTime){
                    Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

                    txtElapsedTime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

                    circularSeekBarProgress.setProgress(pos);
                }else {
                    touchSeekTime = false;
                }

                // Equal bytes mean the same file is still current; anything else is a track
                // change.
                if (curFile[0] == data[7] && curFile[1] == data[8]) {
                    Log.e("usbsdnow", "file sama ");
                } else {
                    Log.e("usbsdnow", "file beda ");

                    // On a change, the progress and title are cleared and stop_ptm is sent before
                    // the new file bytes are stored.
                    circularSeekBarProgress.setProgress(0);
                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                    txtSongTitle.setText("");

                    curFile[0] = data[7];
                    curFile[1] = data[8];
                    // File 0,0 is stored but never queried. For any other file, after 200 ms
                    // flagSong is raised and the file-info request built from curFile is sent
                    // along with a song-info request; the filename reply then supplies the title.
                    if (!(curFile[0] == 0 && curFile[1] == 0)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagSong = true;
                                DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        }, 200);
                    }
                }

                //get state
                int state = DarkModeActivity.hexToInt(data[5]);
                // Same state values as the state reply: 0 stop, 3 playing, 4 pause, as the logs
                // say.
                if (btnPlayPause != null) {
                    if (state == 0) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (state == 3) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (state == 4) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }

                //repeat
                int repeat = DarkModeActivity.hexToInt(data[6]);
                Log.e("setrepeat", "repeat : " + repeat);

                updateRepeatState(repeat);
            } else if (hCmdId == (byte) 0x82 && subCmd == (byte) 0x04) {
                //get filename
                if (data.length > 22) {
                    // Filename reply: byte 22 is the name length and the name starts at byte 23.
                    // The copy ends before 22 + length + 1, so exactly length bytes are taken; for
                    // example, length 10 takes bytes 23 to 32. Replies of 22 bytes or fewer are
                    // ignored.
                    int filenameLength = DarkModeActivity.hexToInt(data[22]);
                    if (filenameLength != 0) {
                        byte[] temp = Arrays.copyOfRange(data, 23, 22 + filenameLength + 1);

                        // The bytes are decoded with the platform default charset. Unless the MCU
                        // setting is "BP", ignoring case, they are also decoded as UTF-16LE, and
                        // that result is the one used when the decode ran.
                        String name = new String(temp);
                        String conv = "";

                        if (!Constans.MCU.equalsIgnoreCase("BP")) {
                            try {
                                conv = new String(temp, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        int fileId = hexarrayToInt(Arrays.copyOfRange(data, 5, 7));
                        String title;
                        if (conv != "")
                            title = conv;
                        else
                            title = name;
                        // Without the UNICODE_CHARACTER_CLASS flag, \p{Print} is the ASCII
                        // printable class, so control bytes and every non-ASCII character are
                        // removed.
                        String ResultName = title.replaceAll("[^\\p{Print}]", "");
                        Log.e("USBSDNowplaying", "Name file: " + title + " title :  " + ResultName);

                        // Only while flagSong is set may this reply change the title. The flag is
                        // then cleared whatever happened, and a title request is sent under its
                        // own sender tag.
                        if (flagSong) {
                            if (txtSongTitle.getText() == "") {
                                txtSongTitle.setText(ResultName);
                                songTitle = ResultName;
                            }
                            Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + title);
                            if ((songTitle == "") && !songTitle.equals(ResultName)) {
                                songTitle = ResultName;
                                Log.e("playbackAction", "title : " + songTitle);
                            }
                        }

                        flagSong = false;
                        DarkModeActivity.sendmessage(Constants.title, "USBSDPAS69");
                    }
                }
            } else if (hCmdId == (byte) 0x8b && subCmd == (byte) 0x05) {
                // Volume reply: byte 5 is the mute flag, with 0 shown as unmuted, and byte 6 the
                // level, which is stored even when the bar is not updated.
                int mute = DarkModeActivity.hexToInt(data[5]);
                volumeNow = DarkModeActivity.hexToInt(data[6]);

                Log.e(TAG, "flag volume: " + flagVolume);
                if (flagVolume)
                    seekBarVolume.setProgress(volumeNow);

                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (hCmdId == (byte) 0x8b && subCmd == (byte) 0x0b) {
                // Values from this reply are only logged.
                int bazzoke = DarkModeActivity.hexToInt(data[5]);
                int light = DarkModeActivity.hexToInt(data[6]);
                Log.e(TAG, "bazzoke: " + bazzoke);
                Log.e(TAG, "light: " + light);

                Log.e(TAG, "readMSG() returned: " + bazzoke);
            } else if (hCmdId == (byte) 0x83 && subCmd == (byte) 0x0a) {
                // no action for this response
            } else if (hCmdId == (byte) 0x84 && subCmd == (byte) 0x06 || subCmd == 0x05) {
                eq_now = DarkModeActivity.hexToInt(data[5]);
            }
        }catch (Exception e){

        }

    }

    /**
     * Builds the 10-byte file-info request for the file in curFile. Bytes 0 to 6 are fixed, the
     * two file bytes go at 7 and 8, and byte 9 makes bytes 2 to 9 add to zero modulo 256.
     */
    public byte[] getInfoFile(){
        byte[] bytes = new byte[10];

        bytes[0] = (byte) 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) 0x04;
        bytes[3] = (byte) 0x02;
        bytes[4] = (byte) 0x04;
        bytes[5] = (byte) 0x00;
        bytes[6] = (byte) 0x00;
        bytes[7] = curFile[0];
        bytes[8] = curFile[1];
        byte sum =0;
        // The loop stops before the last byte, so the checksum slot is not part of its own sum,
        // and byte overflow wraps the sum modulo 256. For file 00 05, bytes 2 to 8 sum to 15, so
        // byte 9 becomes 0xF1.
        for(int i =2;i < bytes.length-1;i++){
            sum+=bytes[i];
        }

        // checksum: two's complement of the sum of bytes 2..8
        bytes[9] = (byte) (0-sum);

        return bytes;
    }

    /**
     * Reads the bytes as one big-endian number through their hex text; for example, 01 2C gives
     * 300. It is used here on two-byte slices.
     */
    public int hexarrayToInt (byte[] arg){
        return Integer.parseInt(DarkModeActivity.bytesToHex(arg), 16);
    }
}
