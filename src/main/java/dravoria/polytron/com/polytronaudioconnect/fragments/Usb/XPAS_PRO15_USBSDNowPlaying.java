/*
 * Shows playback state for a USB or SD card source on a connected device, chosen by the saved
 * mode, and turns user input into byte commands. Byte frames arrive through a broadcast with
 * action "sendingmessage", and readMSG dispatches each one on its bytes 3 and 4 to update the
 * title, artist, elapsed time, duration, play/pause and repeat icons, and the volume. Buttons, the
 * volume slider, the circular seek bar and the popup menu send commands through
 * DarkModeActivity.sendmessage. Many handled frames send further requests, so the screen is
 * refreshed by a request/response chain. The fields curFile, flagSong, flagVolume and
 * touchSeekTime carry state from a request to the frame that answers it.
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
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class XPAS_PRO15_USBSDNowPlaying extends Fragment {

    ImageButton btnPrev,btnBack, btnNext, btnSuperbass, btnVolumeUp, btnVolumeDown,btnRepeat,btnMute,btnPlayPause,btnEq;
    private SeekBar seekBarVolume;
    TextView songtitle,songalbum,songartist,elapsedtime,txtSourceMode;
    ImageView imvAlbumArt;
    CircularSeekBar circularSeekBarProgress;
    ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;
    private View view;
    private RelativeLayout ptmInfo;
    private String TAG="XPAS_PRO15_USBSDNowPlaying";
    /**
     * Set from byte 5 of any frame that reaches the last branch of readMSG; nothing in this class
     * reads it back.
     */
    private int eq_now;
    private String songTitle = "";
    /**
     * Two-byte file id taken from bytes 7 and 8 of each 14-byte position frame. It starts as {0,0}
     * and is compared with every new frame to detect a change of file; getInfoFile copies it into
     * its request.
     */
    private byte[] curFile = new byte[2];
    /**
     * flagVolume is true while the user is not dragging the volume slider, and incoming volume
     * frames only move the slider then. flagSong is set shortly after a file change so that the
     * next file-name frame may fill the title.
     */
    private boolean flagSong,flagVolume = true;
    /**
     * Static, so it is shared by every instance: set after the user releases the circular seek
     * bar, and cleared by the next position frame, which then leaves the display unchanged once.
     */
    public static boolean touchSeekTime;
    public static boolean isPlayPauseAnimating;
    /**
     * The last volume sent while the slider is dragged, so a move that does not change the value
     * sends nothing.
     */
    private int volumeNow;
    /**
     * Duration text such as " 0:03:25", appended after " of " in every elapsed-time label. It
     * stays empty until a duration frame arrives, so earlier labels end in " of ".
     */
    private String songDuration="";
    public XPAS_PRO15_USBSDNowPlaying() {
        // Required empty public constructor
    }
    /**
     * Sends the same play_pause command whatever the current state; the icon changes only when a
     * later frame reports the new state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause,TAG);
        }
    };
    //get receiver untuk panggil function readmsg
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the "databuff" extra drives the screen; the "title" extra is just logged.
            String newString = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+newString );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_xpas_pro15_nowplaying_usbsd, container, false);
        // The views must be wired before the receiver is registered, because readMSG writes
        // straight into them.
        initComponents(view);
        // Registered as not exported, so only broadcasts from this app with this action reach
        // readMSG. The matching unregister is in onDestroy.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }
    /**
     * Unregisters the receiver set up in onCreateView so frames no longer reach views that are
     * going away, then closes any popup that is still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //unregister broadcast
        requireContext().unregisterReceiver(broadcastReceiver);

        //tutup popup menu
        if (firaPopupMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }
    /**
     * Looks up every view in the inflated layout and attaches the listeners. It must run before
     * any frame is handled, since readMSG uses these fields without null checks, except for the
     * play/pause button.
     */
    public void initComponents(View viewInflater){
        //inisialisasi komponent
        imvAlbumArt = viewInflater.findViewById(R.id.album_art);
        btnNext = viewInflater.findViewById(R.id.next);
        btnPrev = viewInflater.findViewById(R.id.previous);
        btnRepeat = viewInflater.findViewById(R.id.repeat);
        btnMute = viewInflater.findViewById(R.id.mute);

        songtitle = viewInflater.findViewById(R.id.song_title);
        songalbum = viewInflater.findViewById(R.id.song_album);
        songartist = viewInflater.findViewById(R.id.song_artist);
        elapsedtime = viewInflater.findViewById(R.id.song_elapsed_time);
        txtSourceMode = viewInflater.findViewById(R.id.source_mode);

        btnPlayPause = viewInflater.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        circularSeekBarProgress = viewInflater.findViewById(R.id.circular_seekbar);
        // Pointer alpha 0 hides the seek-bar handle; the bar still takes touches, which
        // onStopTrackingTouch below handles.
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = viewInflater.findViewById(R.id.volume_down);
        btnVolumeUp = viewInflater.findViewById(R.id.volume_up);
        seekBarVolume = viewInflater.findViewById(R.id.seekbar_volume);

        btnBack = viewInflater.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment from the back stack and plays the slide-out animation, the
                // same exit as the change-device menu entry.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSuperbass = viewInflater.findViewById(R.id.btn_superbass);
        btnEq = viewInflater.findViewById(R.id.equalizer);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                // Request code 1 is shared by the superbass, equalizer and file-list screens.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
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

        // Selecting the title view lets a marquee-style TextView scroll text that is too long.
        songtitle.setSelected(true);

        ptmInfo = viewInflater.findViewById(R.id.ptm_info);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art shows the ptm_info panel, and tapping the panel hides it
                // again.
                if(ptmInfo.getVisibility()!=View.VISIBLE)ptmInfo.setVisibility(View.VISIBLE);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptmInfo.setVisibility(View.GONE);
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

        //drop down list mode disini
        modeMenuButton = viewInflater.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point popupSize = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(popupSize);
                // The popup width is 244 dp converted to pixels for this screen, e.g. 488 px at a
                // density of 2.0.
                int popupMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(),modeMenuButton,popupMenuWidth);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of addMenuItem above: 0 is the file list, 1
                        // is change device, 2 is turn off.
                        switch (position){
                            case 0:
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Change device resets DarkModeActivity.currentMode and sets
                                // Constans.FROMCHANGEDEVICE before leaving this screen.
                                DarkModeActivity.currentMode = 0;

                                Intent intent2 = new Intent(getContext(), DeviceListActivity.class);
                                // Opened with request code 99 rather than 1, which tells its
                                // result apart from the other screens started here.
                                startActivityForResult(intent2, 99);
                                Constans.FROMCHANGEDEVICE = true;

                                // This fragment is popped right after the device list starts, so
                                // it does not stay on the back stack behind that screen.
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                // Turn off sends the command built by selectMode(17) and plays the
                                // exit animation, but does not pop the fragment.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        }
                    }
                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });
        // The volume range is 0 to 30. Frames write byte 6 straight into this slider, and drags
        // send the progress value back.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener runs before the SeekBar's own handling, so on ACTION_MOVE the
                // progress read may be the value from the previous move event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Incoming volume frames are ignored from the first touch, so they cannot
                        // pull the thumb back while the user drags it.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, a setVolume command is sent only when the value changes.
                        // For example, moving from 12 to 13 sends one command, and further moves
                        // that stay on 13 send none.
                        if(volumeNow != seekBarVolume.getProgress()){
                            volumeNow = seekBarVolume.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                         // After release, the slider waits 500 ms, then accepts incoming volume
                         // frames again and sends the final value, so the last position reaches
                         // the device even if no move event carried it.
                         new Handler().postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 flagVolume = true;
                                 int val=seekBarVolume.getProgress();

                                 DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) val), TAG);
                             }
                         },500);

                        break;
                }
                // Returning false leaves the event to the SeekBar, which still moves its thumb.
                return false;
            }
        });

        // Mode 1 shows the SD card text and icon, and mode 2 shows the USB ones. Any other value
        // keeps what the layout defines.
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
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress,
                                          boolean fromUser) {
            }
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

                // Marks a fresh user seek so the next position frame does not overwrite the time
                // shown below with an older position.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()),TAG);

                // Progress is in milliseconds because setMax is given the duration in
                // milliseconds. For example, 3723000 ms gives 3723 s, which is 62 minutes and 3
                // seconds, so hour 1, minute 2, and the label " 1:02:03". Hours use "%2d" and pad
                // with a space.
                int seconds = (int) (seekBar.getProgress() / 1000);
                int minutes = (int) seconds / 60;
                int second = (int) seconds % 60;
                int minute = (int) minutes % 60;
                int hour = (int) minutes / 60;
                elapsedtime.setText(String.format("%2d", hour) + ":"
                        + String.format("%02d", minute) + ":"
                        + String.format("%02d", second) + " of "+songDuration);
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
        // Guarded because findViewById returns null when the layout has no view with that id.
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev,TAG);

                }
            });
        }
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);

            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);

            }
        });

        Toolbar toolbar = viewInflater.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present, it becomes the activity's action
        // bar with an up arrow and a fixed title.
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
        Log.e("USBSD", "onPause: PASS");
        if (firaPopupMenu != null){
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    //reading message here
    public void readMSG(byte[] databuff){
        // Every frame is treated as a byte array with the command at index 3 and the type at index
        // 4. While USBSDListActivity.requestAllSong is true, every frame is ignored here. Any
        // exception thrown while parsing, such as an index beyond a short buffer, is caught below
        // and the frame is dropped without changing the screen.
        Log.e(TAG,DarkModeActivity.bytesToHex(databuff));
        byte cmd,type;
        if(USBSDListActivity.requestAllSong){

        }
        else {
            cmd= databuff[3];
            type=databuff[4];
            try {
//            /*--------------------------------play time----------------------------------*/
                if(cmd==(byte)0x83&&type==0x20){
                    // For command 0x83 type 0x20, byte 6 is the play state: 0 and 4 show the play
                    // icon, 3 shows the pause icon, and any other value leaves the icon as it is.
                    byte playbackState = databuff[6];

                    int state=DarkModeActivity.hexToInt(playbackState);
                    if(state==0){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }else if(state==3){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    }else if(state==4){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // Only states 0 and 4 read the elapsed time and queue the info requests; in
                    // state 3 the time comes from the 0x8b/0x03 frames instead.
                    if(state == 0x04 || state==0x00) {
                        //elapsed time
                        byte[] data = Arrays.copyOfRange(databuff, 15, 19);
                        String time = DarkModeActivity.bytesToHex(data);
                        int milliSecond = (int) Long.parseLong(time, 16);
                        int seconds = (int) milliSecond / 1000;
                        int minutes = (int) seconds / 60;
                        int second = (int) seconds % 60;
                        int minute = (int) minutes % 60;
                        int hour = (int) minutes / 60;
                        elapsedtime.setText(String.format("%2d", hour) + ":"
                                + String.format("%02d", minute) + ":"
                                + String.format("%02d", second) + " of "+songDuration);
                        circularSeekBarProgress.setProgress(milliSecond);
                        // All three requests use the same 100 ms delay on one Handler, so they run
                        // in the order they are posted: songinfo, then title, then artist.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.songinfo,TAG);
                            }
                        }, 100);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.title,TAG);
                            }
                        }, 100);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                            }
                        }, 100);
                    }
                    // Sent for every 0x83/0x20 frame whatever the play state, which keeps the
                    // request chain going.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }else if(cmd==(byte)0x83&&type==0x21){
                    //song duration
                    byte[] data = Arrays.copyOfRange(databuff,15,19);
                    // The duration is decoded from bytes 15 to 18 in the same way as the elapsed
                    // time. It sets both the duration text and the seek-bar maximum, so progress
                    // and seeks are measured in milliseconds.
                    String time = DarkModeActivity.bytesToHex(data);
                    int milliSecond = (int) Long.parseLong(time,16);
                    int seconds = (int) milliSecond / 1000;
                    int minutes = (int) seconds / 60;
                    int second = (int) seconds % 60;
                    int minute = (int) minutes % 60;
                    int hour = (int) minutes / 60;
                    songDuration=String.format("%2d", hour) + ":"
                            + String.format("%02d", minute) + ":"
                            + String.format("%02d", second);
                    circularSeekBarProgress.setMax(milliSecond);
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                }
//            /*--------------------------------judul lagu----------------------------------*/
                if(cmd==(byte)0x83&&type==0x30){
                    //judul lagu
                    String title="";
                    // Byte 7 is the title length and the text starts at byte 8, decoded with the
                    // platform default charset. A length of 0 leaves the title empty.
                    int titleSize= DarkModeActivity.hexToInt(databuff[7]);
                    if(titleSize!=0)
                        title= new String(Arrays.copyOfRange(databuff, 8, 8+titleSize));
                    Log.e("USBSDNowplaying", "Name: "+title);
                    if(title!=""){
                        songtitle.setText(title);
                        if(!songtitle.equals(title)){
                            songTitle=title;
                        }
                    }
                    // A title frame is followed by requests for the artist and for the song info.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                }
//            /*--------------------------------artist----------------------------------*/
                else if(cmd==((byte)0x83)&&type==((byte)0x31)) {
                    //artist

                    String artist="";
                    // Uses the same layout as the title frame: a length at byte 7 and text from
                    // byte 8. The artist text is set even when it is empty, which clears the
                    // field.
                    int artistSize= DarkModeActivity.hexToInt(databuff[7]);
                    if(artistSize!=0)
                        artist= new String(Arrays.copyOfRange(databuff, 8, 8+artistSize));

                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                    songartist.setText(artist);

                }
//            /*--------------------------------seek per detik----------------------------------*/
                else if(cmd==((byte)0x8b)&& type==0x03){

                    // time playing: byte 9-12, format H:MM:SS
                    if((!USBSDListActivity.requestAllSong) && databuff.length==14)
                    {
                        // Only 14-byte frames are parsed here. Bytes 9 to 12 hold the position in
                        // milliseconds, and they are decoded as in the 0x20 branch.
                        byte[] data = Arrays.copyOfRange(databuff,9,13);
                        String time = DarkModeActivity.bytesToHex(data);
                        int milliSecond = (int) Long.parseLong(time,16);
                        int seconds = (int) milliSecond / 1000;
                        int minutes = (int) seconds / 60;
                        int second = (int) seconds % 60;
                        int minute = (int) minutes % 60;
                        int hour = (int) minutes / 60;

                        //Update progressbar here
                        Log.e("ptm", "readMSG: "+touchSeekTime );
                        // If the user has just seeked, this one frame leaves the label and bar
                        // unchanged and clears touchSeekTime, so the next frame updates them
                        // again.
                        if(!touchSeekTime) {
                            Log.e("ptm", "readMSG: "+ String.format("%02d", minute) + ":" + String.format("%02d", second));
                            elapsedtime.setText(String.format("%2d", hour) + ":"
                                    + String.format("%02d", minute) + ":"
                                    + String.format("%02d", second) + " of " + songDuration);
                            circularSeekBarProgress.setProgress(milliSecond);
                        }
                        else
                            touchSeekTime = false;

                        //check apakah file sama atau tidak
                        if(curFile[0] != databuff[7] || curFile[1] != databuff[8])
                        {
                            // Bytes 7 and 8 identify the current file. When they differ from
                            // curFile, the bar is reset, stop_ptm is sent, the title is cleared,
                            // and the new id is stored, so the next frame with the same id takes
                            // the "same file" path.
                            Log.e("usbsdnow", "file beda ");
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                            songtitle.setText("");
                            curFile[0] = databuff[7];
                            curFile[1] = databuff[8];
                            // An id of {0,0} gets no follow-up request. Any other id waits 200 ms,
                            // then sets flagSong and asks for the file's name with getInfoFile and
                            // for the song info.
                            if(curFile[0] != 0 || curFile[1] != 0)
                            {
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
                        else
                        {
                            Log.e("usbsdnow", "file sama ");
                        }

                        //play state
                        int playPause = DarkModeActivity.hexToInt(databuff[5]);
                        // Byte 5 uses the same play-state values as the 0x83/0x20 frame: 0 and 4
                        // show play, 3 shows pause.
                        if(btnPlayPause != null) {
                            if(playPause == 0x00){
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }else if(playPause == 0x03){
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            }else if(playPause == 0x04){
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        //set repeat disini
                        int repeat = DarkModeActivity.hexToInt(databuff[6]);
                        Log.e("setrepeat", "repeat : "+repeat);
                        // Byte 6 is the repeat mode, passed on to updateRepeatState.
                        updateRepeatState(repeat);
                    }
                }
// /*--------------------------------    Name File----------------------------------*/
                else if(cmd == (byte) 0x82 && type == 0x04) {
                    // The name length sits at byte 22, so shorter frames are skipped.
                    if(databuff.length > 22){
                        String title ="";
                        int nameSize= DarkModeActivity.hexToInt(databuff[22]);
                        if(nameSize!=0) {
                            // The name starts at byte 23 and is nameSize bytes long, decoded as
                            // UTF-16LE, so each character normally takes two bytes. For example, a
                            // size of 8 gives four characters.
                            byte[] buff = Arrays.copyOfRange(databuff, 23, 23+nameSize);

                            try {
                                title = new String(buff, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            byte[] byteArray = Arrays.copyOfRange(databuff, 5, 7);
                            int folderCount = hexarrayToInt(byteArray);

                            // Characters outside the POSIX printable class are removed from the
                            // text used for display and for songTitle; the log keeps the raw name.
                            String printableTitle = title.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: "+title);

                            // The file name is used as the title only while flagSong is set by the
                            // delayed request after a file change. flagSong is then cleared
                            // whether or not it was set, so later name frames do not touch the
                            // title.
                            if(flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(printableTitle);
                                    songTitle = printableTitle;
                                }

                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + title);
                                if (songTitle == "" && !songTitle.equals(printableTitle)) {
                                    songTitle = printableTitle;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }

                            }
                            flagSong = false;

                            // A title request always follows a handled name frame, and its
                            // 0x83/0x30 reply can replace the file name with the title.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                }
//            /*--------------------------------volume----------------------------------*/
                else if(cmd==((byte)0x8b)&& type==0x05){
                    // For command 0x8b type 0x05, byte 5 is the mute flag (0 means unmuted and
                    // anything else shows the muted icon) and byte 6 is the volume.
                    int mute = DarkModeActivity.hexToInt(databuff[5]);
                    int volume = DarkModeActivity.hexToInt(databuff[6]);
                    //Set seekbar volume here, skipped while the user is dragging it
                    Log.e(TAG, "flag volume: "+ flagVolume);
                    // While flagVolume is false during a drag, the mute icon still updates but the
                    // slider does not.
                    if(flagVolume) {
                        seekBarVolume.setProgress(volume);
                    }
                    //Set mute button here
                    if(mute==0x00){
                        //do unmute
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    }else{
                        //do mute
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);

                    }
                }
            /*---------------------------------function equalizer---------------------------------------*/
                else if(cmd==(byte)0x83&&type==0x0a){
                    // ignored
                }
                else if((cmd==(byte)0x84&&type==0x06)||(type==(byte)0x05)){
                    // This branch also takes a type 0x05 frame from any command other than 0x8b,
                    // because 0x8b/0x05 frames are caught by the volume branch above first.
                    int hexEq = DarkModeActivity.hexToInt(databuff[5]);
                    eq_now=hexEq;
                }

            }catch (Exception e){

            }
        }
    }
    /**
     * Builds a 10-byte request for the name of the file in curFile. Bytes 7 and 8 are the file id,
     * and the last byte is a checksum.
     */
    public byte[] getInfoFile()
    {
        byte[] temp = new byte[10];
        temp[0] =0x55;
        temp[1] = (byte)0xaa;
        temp[2] = 0x04;
        temp[3] = 0x02;
        temp[4] = 0x04;
        temp[5] = (byte) 0x00;
        temp[6] = (byte) 0x00;
        temp[7] = curFile[0];
        temp[8] = curFile[1];
        // The checksum adds bytes 2 to 8 in byte arithmetic and negates the sum, so bytes 2 to 9
        // add up to 0 modulo 256. For example, with curFile {0x00,0x05} the sum is 0x0F and byte 9
        // is 0xF1.
        byte hasil = 0;
        for (int idx = 2;idx < 9;idx++)
        {
            hasil += temp[idx];
        }
        hasil = (byte) (0 - hasil);
        temp[9] = hasil;
        return temp;
    }
    /**
     * Reads the bytes as one big-endian unsigned number through their hex text, e.g. {0x01,0x2C}
     * becomes "012C", which is 300. If the value is above Integer.MAX_VALUE, such as four bytes
     * starting at 0x80 or higher, Integer.parseInt throws NumberFormatException.
     */
    public int hexarrayToInt(byte[] data){
        String hexToString = DarkModeActivity.bytesToHex(data);
        return Integer.parseInt(hexToString,16 );
    }
    public void updateRepeatState(int state) {
        // Does nothing once the fragment is detached or the button is missing. Of the mode values,
        // only 0, 2 and 3 change the icon; any other value, 1 included, leaves the current icon.
        if(btnRepeat == null || getActivity() == null)            return;
            switch (state) {
                case 0: {
                    btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                }
                case 2: {
                    btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                }
                case 3: {
                    btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
                }
            }
    }
}
