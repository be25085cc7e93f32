/*
 * Shows the now-playing screen for playback on a connected audio device and keeps it in sync with
 * byte frames the device reports. Frames arrive as "sendingmessage" broadcasts registered in
 * onCreateView and released in onDestroyView, and readMSG picks a branch from bytes 3 and 4 to
 * update the play icon, times, circular progress, title, artist, volume, surround, light and
 * repeat views. Several replies send a further request through DarkModeActivity.sendmessage, so
 * status, title and artist requests keep following one another while frames come in. Buttons and
 * seek bars send commands the same way, and getInfoFile builds a file-info request from curFile,
 * which readMSG replaces when the reported file changes.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS_10DF28_PlayBackNowPlaying extends Fragment {



    CircularSeekBar mProgress;
    /**
     * Static, so the flag is shared by every instance; set when the user releases the circular
     * seek bar so the next status frame does not overwrite the position just chosen, and cleared
     * by that frame.
     */
    public static boolean touchSeekTime = false;
    TextView elapsedtime;
    ImageView imvAlbumArt;
    TextView songtitle, songalbum, songartist;
    /**
     * Filled from the 0x84/0x2B frame with the micprior string plus " On" or " Off".
     */
    String MicPrior;
    private String TAG = "PLAYBACK";
    private ImageButton next, previous, btnPlayPause, btnBack,repeat, btnSuperbass, btnEq,btnMute,
            VolUp, VolDown, btnDelete, btnSurround, butLight;
    private SeekBar SeekBarVol;
    private Context context;
    private int volumeNow;
    /**
     * False while a finger is on the volume bar, so incoming volume frames do not move the thumb
     * under the user; set back to true 500 ms after release.
     */
    private boolean flagVolume = true;
    private View view;
    /**
     * songDuration starts empty and is set by the 0x83/0x21 frame; every elapsed-time text appends
     * it after " of ", so before that frame arrives the text ends in " of ".
     */
    private String songDuration = "", songTitle = "", songArtist = "";
    private DBHelper dbHelper;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton modeMenuButton;
    /**
     * Two bytes naming the file the device last reported in a 0x8B/0x03 frame; they start as {0,
     * 0} and go into bytes 7 and 8 of the getInfoFile request.
     */
    private byte[] curFile = new byte[2];
    /**
     * Last play mode read from byte 5 of a 0x8B/0x03 frame.
     */
    private int state = 0;
    private boolean flagSong;
    private RelativeLayout ptmInfo;


    /**
     * Created once per fragment so the same instance can be passed to both registerReceiver and
     * unregisterReceiver; it hands the "databuff" byte extra to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] DATA = intent.getByteArrayExtra("databuff");
            readMSG(DATA);
        }
    };

    /**
     * Dispatches one device frame on the pair (DATA[3], DATA[4]); payload offsets differ per pair
     * and are hard-coded in each branch. The first two reads sit outside the try, so a null array
     * or one shorter than five bytes throws out of this method; anything thrown later, such as an
     * index past the end of a short frame, is caught at the bottom and ignored, leaving views
     * updated up to that point.
     */
    public void readMSG(byte[] DATA) {
        byte start = DATA[3];
        byte finish = DATA[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(DATA));
        try {

        // The 0x83 frames with 0x20 and 0x21 are handled here; the later if chain is separate and
        // also tests 0x83 with 0x30 and 0x31.
        if (start == (byte) 0x83) {
            switch (finish) {
                case 0x20:{
                    //Convert byte to hex to decimal
                    int mode = DarkModeActivity.hexToInt(DATA[6]);

                    // Mode 3 shows the pause icon; modes 0 and 4 show the play icon; other values
                    // leave the icon as it was.
                    if (mode == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (mode == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (mode == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }

                                    // Only for modes 0 and 4 is the position in bytes 15 to 18
                                    // shown and title, artist and song info re-requested.
                                    if (mode == 4 || mode == 0) {
                                        byte[] datasourcetimetotal = Arrays.copyOfRange(DATA, 15, 19);
                                        // The four bytes are read big-endian through their hex
                                        // text; Long.parseLong accepts all of them, and the int
                                        // cast keeps the low 32 bits, so values above 0x7FFFFFFF
                                        // become negative. Example: 00 03 2D 38 gives 208184 ms,
                                        // 208 s, 3 min 28 s, hour 0, shown as " 0:03:28" (%2d pads
                                        // the hour with a space).
                                        int timetotal = (int) Long.parseLong(DarkModeActivity.bytesToHex(datasourcetimetotal), 16);
                                        int secs = (int) (timetotal / 1000);
                                        int mins = secs / 60;
                                        int secss = secs % 60;
                                        int hours = mins / 60;

                                        elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", mins % 60) + ":" + String.format("%02d", secss) + " of " + songDuration);
                                        mProgress.setProgress(timetotal);

                                        // The no-argument Handler binds to the looper of the
                                        // current thread, which for this receiver is the main
                                        // thread; the three runnables share a 100 ms delay and run
                                        // in the order they are posted.
                                        Handler hand = new Handler();
                                        hand.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                            }
                                        }, 100);

                                        hand.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DarkModeActivity.sendmessage(Constants.title, TAG);
                                            }
                                        }, 100);

                                        hand.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                                            }
                                        }, 100);
                                    }

                        // Sent for every 0x83/0x20 frame, whatever the mode, so status requests go
                        // on while such frames arrive.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    break;
                }
                case 0x21:
                    // Total length in milliseconds, big-endian in bytes 15 to 18, converted like
                    // the elapsed time; it becomes the circular seek bar maximum, so the later
                    // setProgress calls use the same millisecond unit.
                    byte[] duration = Arrays.copyOfRange(DATA, 15, 19);
                    int sec, min, hour;

                    int totalDuration = (int) Long.parseLong(DarkModeActivity.bytesToHex(duration), 16);
                    sec = totalDuration / 1000;
                    min = sec / 60;
                    sec = sec % 60;
                    hour = min / 60;
                    min = min % 60;
                    // Example: 245000 ms gives 245 s, 4 min 5 s, hour 0, stored as " 0:04:05".
                    songDuration =  String.format("%2d",hour)+":"+String.format("%02d",min)+":"+String.format("%02d",sec);
                    mProgress.setMax(totalDuration);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    break;
            }
        }
        // The (int) casts widen both sides with sign extension, so these compare the signed byte
        // values, e.g. 0x8B compares equal to (byte) 0x8B.
        if ((int) start == (byte) 0x81) {

            if ((int) finish == 0x02) {
                // The record mode in byte 5 is only logged.
                int rec_mode = DarkModeActivity.hexToInt(DATA[5]);
                Log.e(TAG, "mode record: " + rec_mode);
            }
        } else if ((int) start == (byte) 0x8B && (int) finish == 0x05) {
            // Byte 5 picks the mute icon (0 shows the volume icon, anything else the muted one)
            // and byte 6 is the level placed on the 0 to 30 volume bar.
            int vol_control = DarkModeActivity.hexToInt(DATA[5]);
            int vol = DarkModeActivity.hexToInt(DATA[6]);
            if (flagVolume == true) {
                Log.e(TAG, "readMSG: vol " + vol);
                SeekBarVol.setProgress(vol);
            }
            if (vol_control == 0) {
                btnMute.setImageResource(R.drawable.ic_volume_2);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off_2);
            }

        } else if ((int) start == (byte) 0x83 && (int) finish == 0x30) {
            // Byte 6 names the charset passed to Utility.convertByCharset and byte 7 the number of
            // title bytes that follow from offset 8; a length of 0 leaves the title empty and the
            // view untouched.
            int encodes = DarkModeActivity.hexToInt(DATA[6]);
            int length = DarkModeActivity.hexToInt(DATA[7]);

            String title = "";
            if (length != 0) {
                byte[] titlebyte = Arrays.copyOfRange(DATA, 8, 8 + length);
                title = Utility.convertByCharset(titlebyte, encodes);

            }

            if (title != "") {
                songtitle.setText(title);
                if (!songtitle.equals(title)) {
                    songTitle = title;

                }

            }
            // The title reply asks for artist and song info, and the artist reply asks for
            // playback status, which continues the request chain.
            DarkModeActivity.sendmessage(Constants.artist, TAG);
            DarkModeActivity.sendmessage(Constants.songinfo, TAG);


        } else if ((int) start == (byte) 0x83 && (int) finish == 0x31) {
            int encodes = DarkModeActivity.hexToInt(DATA[6]);
            int length = DarkModeActivity.hexToInt(DATA[7]);

            String artist = "";
            if (length != 0) {
                byte[] titlebyte = Arrays.copyOfRange(DATA, 8, 8 + length);
                artist = Utility.convertByCharset(titlebyte, encodes);
            }

            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

            // Unlike the title branch, an empty artist is still written, clearing the artist view.
            songArtist = artist;
            songartist.setText(artist);
        } else if ((int) start == (byte) 0x8B && (int) finish == 0x03) {
            // Status frames are ignored while USBSDListActivity.requestAllSong is set, and only
            // frames of exactly 14 bytes are parsed.
            if (!USBSDListActivity.requestAllSong) {
                Log.e(TAG, "buff length: " + DATA.length);

                if (DATA.length == 14) {


                    // Elapsed milliseconds sit in bytes 9 to 12, read as in the other time
                    // branches.
                    int totalDuration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(DATA, 9, 13)), 16);
                    int sec = totalDuration / 1000;
                    int min = sec / 60;
                    sec = sec % 60;

                    int hour = min / 60;
                    min = min % 60;


                    Log.e("ptm", "readMSG: " + touchSeekTime);
                    // After a manual seek the first status frame is skipped for display and only
                    // clears the flag, so the text set in onStopTrackingTouch stays until the next
                    // frame.
                    if (!touchSeekTime) {
                        Log.e("ptm", "readMSG: " + String.format("%02d", min) + ":" + String.format("%02d", sec));
                        elapsedtime.setText(String.format("%2d", hour)+":"+String.format("%02d", min) + ":" + String.format("%02d", sec)+ " of " + songDuration);
                        mProgress.setProgress(totalDuration);
                    } else {
                        touchSeekTime = false;
                    }

                    // Bytes 7 and 8 identify the playing file; when they differ from curFile the
                    // progress and title are reset, stop_ptm is sent, and curFile takes the new
                    // pair. Example: curFile {0, 4} and a frame with 0x00, 0x05 takes this branch
                    // and stores {0, 5}.
                    if (!(curFile[0] == DATA[7] && curFile[1] == DATA[8])) {
                        Log.e("usbsdnow", "file beda ");
                        mProgress.setProgress(0);
                        DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                        songtitle.setText("");
                        curFile[0] = DATA[7];
                        curFile[1] = DATA[8];
                        // The pair {0, 0} is stored but gets no follow-up request; for any other
                        // pair the file-info request and a song-info request are sent 200 ms
                        // later.
                        if (curFile[0] != 0 || curFile[1] != 0) {
                            Handler hand = new Handler();
                            hand.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    flagSong = true;
                                    // getInfoFile runs inside the delayed runnable, so it reads
                                    // curFile as it is after the 200 ms delay.
                                    DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 200);

                        }
                    }else{

                        Log.e("usbsdnow", "file sama ");
                    }
                    // Same mapping as the 0x83/0x20 branch: 3 shows pause, 0 and 4 show play.
                    int mode = DarkModeActivity.hexToInt(DATA[5]);
                    if (btnPlayPause != null) {
                        if (mode == 0) {
                            Log.e("usbsd","readMSG: stop");
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (mode == 3) {
                            Log.e("usbsd","readMSG: playing");
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (mode == 4) {
                            Log.e("usbsd","readMSG: pause");
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }
                    }
                    state = mode;

                    // Byte 6 carries the repeat mode, mapped to an icon by updateRepeatState.
                    int repeat = DarkModeActivity.hexToInt(DATA[6]);
                    Log.e("setrepeat", "repeat : " + repeat);
                    updateRepeatState(repeat);



                }

            }
        }else if ((int) start == (byte) 0x82 && (int) finish == 0x04) {
            Log.e(TAG, "file info buff length: " + DATA.length);
            Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(DATA));
            String title = "";

            // Byte 22 is the length of the name that starts at byte 23.
            int tag = DarkModeActivity.hexToInt(DATA[22]);
            if (tag >0){
                // The bytes are first decoded with the platform default charset; unless
                // Constans.MCU equals "BP", ignoring case, they are decoded again as UTF-16LE and
                // that result replaces the first.
                title = new String(Arrays.copyOfRange(DATA,23,23+tag));
                if (!Constans.MCU.equalsIgnoreCase("BP")) {
                    try {
                        title = new String(Arrays.copyOfRange(DATA, 23, 23 + tag), "UTF-16LE");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }else{
                // With a zero length the eleven bytes 11 to 21 are used instead, in the default
                // charset.
                title = new String(Arrays.copyOfRange(DATA,11,22));
            }

            songtitle.setText(title);





        }else if ((int) start == (byte) 0x8B && (int) finish == 0x0C) {
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(DATA));
            int surround = DarkModeActivity.hexToInt(DATA[5]);
            Log.e(TAG, "surround: " + surround);
            // Values other than 0 and 1 leave the surround icon unchanged.
            if (surround == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surround == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        }else if((int) start == (byte) 0x84 && (int) finish ==0x2B){
            int micprior = DarkModeActivity.hexToInt(DATA[5]);
            if (micprior == 0){
                MicPrior =getString(R.string.micprior) +" On";
            }else if (micprior == 1){
                MicPrior =getString(R.string.micprior) +" Off";
            }
        }else if((int) start == (byte) 0x8B && (int) finish ==0x0B){
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(DATA));

            // Byte 6 is the colour index handed to Constans.changeBgLight to restyle the light
            // button.
            int colorid = DarkModeActivity.hexToInt(DATA[6]);
            int surround = DarkModeActivity.hexToInt(DATA[6]);
            Log.e(TAG, "surround: " + surround);
            Constans.changeBgLight(butLight,colorid);
        }else if((int) start == (byte) 0x84 && (int) finish ==0x2E){
            // The helper is created only when this frame first needs it, from the application
            // context.
            if (dbHelper==null){
                dbHelper = new DBHelper(getActivity().getApplicationContext());

            }
            dbHelper.deleteDBFile();
            // After the database file is deleted the file info for curFile is requested again.
            DarkModeActivity.sendmessage(getInfoFile(),TAG);
        }
    } catch (Exception e) {

        }



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The receiver is registered on each onCreateView and unregistered in onDestroyView, so
        // the two calls stay paired with the view lifecycle.
        IntentFilter filter = new IntentFilter("sendingmessage");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // The application context is kept for the fragment's later use.
        context = getActivity().getApplicationContext();

        view = inflater.inflate(R.layout.fragment_pas_10df22_nowplaying_playback, container, false);

        // The first status request goes out as soon as the layout is inflated; replies reach
        // readMSG through the broadcast receiver.
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause1);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        butLight = (ImageButton) view.findViewById(R.id.light);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnDelete = (ImageButton) view.findViewById(R.id.delete);
        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);

        // Tapping the album art shows the info panel, and tapping the panel hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(ptmInfo.getVisibility() == View.VISIBLE)) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                Log.e("onclick albumart", "Clicked");
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // Selecting the title is what lets a TextView with marquee ellipsizing scroll a long name.
        songtitle.setSelected(true);

        // A zero alpha makes the pointer invisible; its colour is still set to the accent colour.
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            // Seeking happens only when the touch is released: the new position in milliseconds is
            // sent, the elapsed text is updated locally with the same conversion used in readMSG,
            // and touchSeekTime makes readMSG skip the next status position once.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                int sec = seekBar.getProgress() / 1000;
                int min = sec / 60;
                sec = sec % 60;
                int hour = min / 60;
                min = min % 60;
                elapsedtime.setText(String.format("%2d", hour)+":"+String.format("%02d", min) + ":" + String.format("%02d", sec)+ " of " + songDuration);

            }

        });


        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);


                // The popup width is 244 dp converted to pixels for the current screen density.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());



                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, pixels);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        // Positions follow the order of addMenuItem above: file list, Karaoke,
                        // change device, turn off.
                        switch (position) {
                            case 0:
                                // Status requests are stopped before the file list opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                Intent intent2 = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent2, 1);
                                break;
                            case 2:

                                // Changing device resets the current mode to 0, opens the device
                                // list with request code 99, sets Constans.FROMCHANGEDEVICE and
                                // pops this fragment off the back stack.
                                DarkModeActivity.currentMode = 0;
                                Intent intent3 = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent3, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                break;
                            case 3:
                                // Turning off is sent as mode 17 through
                                // DarkModeActivity.selectMode; the screen stays open.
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

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            }
        });
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        // Returning true consumes the long press, so the click listener's next-colour command is
        // not also sent.
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return  true;
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.delete_record_playback, TAG);
            }
        });

        // The volume range is 0 to 30, the same scale as the level read from 0x8B/0x05 frames.
        SeekBarVol.setMax(30);

        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Pressing down stops readMSG from moving the bar while the user drags it.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, after 500 ms, incoming volume frames are accepted again and
                        // the bar's value at that moment is sent as the final volume.
                        Handler hand = new Handler();
                        hand.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, a volume command is sent only when the value differs
                        // from the last one sent, so small moves within the same step send
                        // nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }


                // Returning false leaves the touch to the SeekBar itself, which moves the thumb.
                return false;
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView; it must run before super.onDestroyView
        // while the context is still available.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Builds a 10-byte file-info request: bytes 0 to 6 are fixed, bytes 7 and 8 are the current
     * file pair, and byte 9 makes bytes 2 to 9 add up to zero modulo 256.
     */
    public byte[] getInfoFile() {
        byte[] message = new byte[10];
        byte checksum = 0;
        message[0] = 0x55;
        message[1] = (byte) 0xaa;
        message[2] = 0x04;
        message[3] = 0x02;
        message[4] = 0x04;
        message[5] = 0x00;
        message[6] = 0x00;
        message[7] = curFile[0];
        message[8] = curFile[1];

        // checksum: negated sum of bytes 2..8
        for (int i = 2; i < 9; i++) {
            checksum += message[i];
        }

        // Example: with curFile {0, 5} the bytes 04 02 04 00 00 00 05 add up to 15, so byte 9 is
        // -15, which is 0xF1.
        checksum = (byte) (0 - checksum);

        message[9] = checksum;

        return message;
    }

    /**
     * Reads the bytes as one big-endian number through their hex text; four bytes with the top bit
     * set, or more than four bytes, exceed the int range and make Integer.parseInt throw
     * NumberFormatException.
     */
    public int hexarrayToInt(byte[] data) {
        String str = DarkModeActivity.bytesToHex(data);
        int result = Integer.parseInt(str, 16);
        return result;
    }

    /////////////////// REPEAT STATE  //////////////////

    public void updateRepeatState(int mode) {
                    // Mode 0 shows repeat on, 2 repeat once and 3 shuffle; any other value,
                    // including 1, leaves the icon as it was, and nothing is done when the view is
                    // missing or the fragment has no activity.
                    if (repeat != null && getActivity() !=null) {
                        switch (mode) {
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

}
