/*
 * Shows a now-playing screen for playback from a connected audio device and turns the device's
 * binary replies into screen state. Replies arrive as byte arrays in the "databuff" extra of
 * "sendingmessage" broadcasts. readMSG routes them on the command byte at index 3 and the sub-code
 * at index 4, then updates the play/pause icon, circular progress, elapsed time, title, artist,
 * volume, mute, repeat and light buttons. Many replies send the next request through
 * DarkModeActivity.sendmessage, so position, duration, title and artist are polled in a chain that
 * starts with the request_ptm sent from onCreateView. songDuration, curFile, flagVolume and
 * touchSeekTime carry state from one message to the next, and the receiver lives from onCreateView
 * to onDestroyView.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PPS_8L22_PlayBackNowPlaying extends Fragment {
    /**
     * Sends the play_pause command only; the icon is not changed here but when the device's next
     * mode or position report reaches readMSG.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);

        }
    };
    private ImageButton next, previous;
    /**
     * repeat is also used as a name by a local int in readMSG; this field is the button that
     * updateRepeatState redraws.
     */
    private ImageButton btnSuperbass, btnEq, modeMenuButton, btnBack, btnLight, repeat, btnDelete, btnMute;
    private ImageButton btnPlayPause, VolUp, VolDown;
    private SeekBar SeekBarVol;
    private View view;
    TextView songtitle, songalbum, songartist, elapsedtime;
    CircularSeekBar mProgress;
    ImageView imvAlbumArt;
    /**
     * Logged with every message and passed as the sender argument of every
     * DarkModeActivity.sendmessage call in this class.
     */
    private String TAG = "PLAYBACK";

    /**
     * True while the user is not dragging the volume bar; volume reports from the device move the
     * bar only when this is true.
     */
    private boolean flagVolume = true;
    /**
     * Last volume sent during a drag, so a move event that leaves the bar on the same step sends
     * nothing.
     */
    private int volumeNow = 0;
    private FiraPopupMenu firaPopupMenu;
    private Context context;
    /**
     * Total track length as "H:MM:SS", filled by the 83 21 reply and appended after " of " in
     * every elapsed-time text; it stays empty until the first 83 21 arrives.
     */
    private String songDuration = "";
    private String songTitle = "";
    private String songArtist = "";
    private DBHelper dbHelper;
    private boolean flagSong;
    private RelativeLayout ptmInfo;
    /**
     * Two-byte id of the file last reported by an 8B 03 position message; a different id marks a
     * track change and the id is copied into the getInfoFile request.
     */
    private byte[] curFile = new byte[2];
    /**
     * Last play state from the 8B 03 message, using the same numbers as the icon choice there.
     */
    private int state = 0;
    String MicPrior;

    /**
     * Static, so it is shared by every instance; set when the user releases the circular seek bar
     * and cleared by the next 8B 03 report, which then skips one progress update.
     */
    public static boolean touchSeekTime = false;


    //________________________receiving message from intent service
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Hands the raw reply to readMSG; the "title" extra is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] msg = intent.getByteArrayExtra("databuff");
            readMSG(msg);

        }
    };

    //________________________ reading incomming _MSG
    public void readMSG(byte[] msg) {
        // These two reads happen before the try block, so a null buffer or one shorter than five
        // bytes throws out of readMSG and out of onReceive instead of being caught below.
        byte readMSG = msg[3];
        byte subCodeMSG = msg[4];

        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(msg));
        // Any exception in the branches below, such as an index past the end of a short reply or a
        // null view, is caught and ignored, so the rest of that message's updates are skipped.
        try {

            // This 0x83 check is a separate if, so the else-if chain below is still evaluated for
            // the same message and handles 83 30 and 83 31.
            if (readMSG == ((byte) 0x83)) {
                if (subCodeMSG == 0x20) {                            //________________________ 20 current mode
                    // The mode byte is at index 6; values 0, 3 and 4 pick icons the same way as
                    // the 8B 03 branch, whose logs name them stop, playing and pause.
                    int mode = DarkModeActivity.hexToInt(msg[6]);
                    if (mode == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (mode == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (mode == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // Position bytes are read only for modes 4 and 0; in mode 3 the time comes
                    // from the 8B 03 reports instead.
                    if (mode == 4 || mode == 0) {
                        // Bytes 15 to 18 hold the position in milliseconds, most significant byte
                        // first.
                        byte[] progress = Arrays.copyOfRange(msg, 15, 19);

                        // Parsing through a Long lets all four bytes, even with the top bit set,
                        // parse without overflow before the cast to int.
                        int milis = (int) Long.parseLong(DarkModeActivity.bytesToHex(progress), 16);
                        int second = milis / 1000;
                        int minute = second / 60;
                        int secondz = second % 60;
                        int minutez = minute % 60;
                        int hourz = minute / 60;
                        // Example: 3725000 ms gives 3725 s, 62 min, seconds 5, minutes 2, hours 1,
                        // shown as " 1:02:05 of " plus songDuration; %2d pads a single-digit hour
                        // with a space.
                        elapsedtime.setText(String.format("%2d", hourz) + ":" + String.format("%02d", minutez) + ":" + String.format("%02d", secondz) + " of " + songDuration);


                        mProgress.setProgress(milis);

                        // All three requests share the 100 ms delay on the same handler, so they
                        // run in the order posted: song info, then title, then artist.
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

                    // Sent for every 83 20 reply, including mode 3, so the position polling keeps
                    // going.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                } else if (subCodeMSG == 0x21) {
                    // Same byte range and parsing as the position in the 83 20 reply, but here it
                    // is the track length.
                    byte[] total = Arrays.copyOfRange(msg, 15, 19);
                    int mils2 = (int) Long.parseLong(DarkModeActivity.bytesToHex(total), 16);
                    int second2 = mils2 / 1000;
                    int minute2 = second2 / 60;
                    int seconds2 = second2 % 60;
                    int minutes2 = minute2 % 60;
                    int hours2 = minute2 / 60;
                    // Example: 245000 ms gives " 0:04:05"; this string is reused by every later
                    // elapsed-time text until the next 83 21.
                    songDuration = String.format("%2d", hours2) + ":" + String.format("%02d", minutes2) + ":" + String.format("%02d", seconds2);

                    // The maximum is in milliseconds so the position values passed to setProgress
                    // use the same scale.
                    mProgress.setMax(mils2);

                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }
            }
            if (readMSG == ((byte) 0x81) && subCodeMSG == 0x02) {        //________________________ player mode
                // The value is only logged; nothing on screen changes.
                int modeRecord = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "mode record: " + modeRecord);
            } else if (readMSG == ((byte) 0x8B) && subCodeMSG == 0x05) {    //________________________ 8b 05 LEVEL VOLUME
                int mute = DarkModeActivity.hexToInt(msg[5]);
                // Index 5 is the mute flag and index 6 the volume level, which the bar shows on
                // its 0 to 30 scale.
                int volume = DarkModeActivity.hexToInt(msg[6]);

                // Skipped while the user's finger is on the volume bar, so device reports do not
                // pull the thumb away during a drag.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volume);
                    SeekBarVol.setProgress(volume);
                }
                // Only 0 shows the sound-on icon; any other value shows the muted icon.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }

            } else if (readMSG == ((byte) 0x83) && subCodeMSG == 0x30) {        //________________________ 83 30 TITLE
                // Layout: charset code at index 6, byte count at index 7, text from index 8; a
                // count running past the buffer end makes copyOfRange pad with zero bytes.
                int charset = DarkModeActivity.hexToInt(msg[6]);
                int length = DarkModeActivity.hexToInt(msg[7]);
                String title = "";

                // A count of 0 leaves title empty, and the label then keeps its previous text.
                if (length != 0) {
                    byte[] temp = Arrays.copyOfRange(msg, 8, 8 + length);
                    title = Utility.convertByCharset(temp, charset);

                }

                if (title != "") {
                    songtitle.setText(title);
                    if (!songtitle.equals(title)) {
                        songTitle = title;
                    }
                }
                // After the title, artist and song info are requested so the other fields follow.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
            } else if (readMSG == ((byte) 0x83) && subCodeMSG == 0x31) {                        //________________________ 83 31 artist
                // Uses the same charset, length and offset layout as the 83 30 title reply.
                int charset = DarkModeActivity.hexToInt(msg[6]);
                int length = DarkModeActivity.hexToInt(msg[7]);
                String artist = "";

                if (length != 0) {
                    byte[] temp = Arrays.copyOfRange(msg, 8, 8 + length);

                    artist = Utility.convertByCharset(temp, charset);

                }

                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                // Unlike the title, the artist label is set even when the text is empty, clearing
                // a stale name.
                songArtist = artist;
                songartist.setText(artist);
            } else if (readMSG == ((byte) 0x8b) && subCodeMSG == 0x03) {                        //________________________ 8b 03 ptm

                // Position reports are ignored while USBSDListActivity.requestAllSong is set, and
                // only 14-byte replies are parsed.
                if (!USBSDListActivity.requestAllSong) {
                    Log.e(TAG, "buff length: " + msg.length);
                    if (msg.length == 14) {
                        // Bytes 9 to 12 hold the elapsed time in milliseconds; they are turned
                        // into H:MM:SS the same way as in the 83 20 branch.
                        byte[] milis_byte = Arrays.copyOfRange(msg, 9, 13);
                        int mils = (int) Long.parseLong(DarkModeActivity.bytesToHex(milis_byte), 16);
                        int second = mils / 1000;
                        int minute = second / 60;
                        int seconds = second % 60;
                        int minutes = minute % 60;
                        int hours = minute / 60;

                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // After a user seek this report may still carry the old position, so one
                        // report is skipped and the flag is cleared, keeping the pointer where the
                        // user left it.
                        if (touchSeekTime == false) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                            mProgress.setProgress(mils);
                        } else {
                            touchSeekTime = false;
                        }

                        //_______cek file benar atau ngga dengan 0x0504
                        if (curFile[0] == msg[7] && curFile[1] == msg[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");
                            // On a new file the progress and title are cleared and polling is
                            // stopped before the new id is stored in curFile.
                            mProgress.setProgress(0);           //____jika ganti lagu di reset hitungan progress time
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);            //_____stop request ptm
                            songtitle.setText("");
                            curFile[0] = msg[7];
                            curFile[1] = msg[8];
                            // An id of 0x0000 stores the id but sends no request; otherwise file
                            // info and song info are requested 200 ms later, by which time curFile
                            // already holds the new id that getInfoFile copies.
                            if (msg[7] != 0 || msg[8] != 0) {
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

                        // Index 5 is the play state; the local state hides the field until
                        // this.state is assigned below.
                        int state = DarkModeActivity.hexToInt(msg[5]);
                        // The null check covers a report that arrives before onCreateView has set
                        // the button.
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
                        this.state = state;
                        // Index 6 is the repeat mode, passed on to updateRepeatState.
                        int repeat = DarkModeActivity.hexToInt(msg[6]);
                        Log.e("setrepeat", "repeat : " + repeat);
                        updateRepeatState(repeat);
                    }
                }
            } else if (readMSG == ((byte) 0x82) && subCodeMSG == 0x04) {                            //________________________ 82 04 FILE INFO


                Log.e(TAG, "file info buff length: " + msg.length);
                Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(msg));

                // Index 22 holds the title's byte count and the title starts at index 23; for
                // example a count of 10 selects bytes 23 to 32.
                int ll = DarkModeActivity.hexToInt(msg[22]);

                String title;

                if (ll > 0) {
                    ll += 23;
                    byte[] songtitle_byte = Arrays.copyOfRange(msg, 23, ll);
                    title = new String(songtitle_byte);
                    // When Constans.MCU equals "BP" in any case, the default-charset decoding
                    // above is kept; otherwise the bytes are decoded again as UTF-16LE.
                    if (Constans.MCU.equalsIgnoreCase("BP")) {

                    } else {
                        try {
                            title = new String(songtitle_byte, "UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // With a count of 0 the bytes from index 11 to 21 are used as a short name in
                    // the platform default charset.
                    byte[] songtitle_byte = Arrays.copyOfRange(msg, 11, 22);
                    title = new String(songtitle_byte);
                }
                songtitle.setText(title);

            } else if (readMSG == ((byte) 0x84) && subCodeMSG == 0x2B) {                            //________________________ get mic priority

                // Only 0 and 1 set the text; any other value leaves MicPrior unchanged.
                int mic = DarkModeActivity.hexToInt(msg[5]);
                if (mic == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (mic == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }

            } else if (readMSG == ((byte) 0x8B) && subCodeMSG == 0x0B) {                            //________________________ get bg light animated

                // Only the light value at index 6 is used; the mode byte is read but not applied.
                int mode = DarkModeActivity.hexToInt(msg[5]);
                int light = DarkModeActivity.hexToInt(msg[6]);
                Log.e(TAG, "light: " + light);
                Constans.changeBgLightAnimated(btnLight, light);

            } else if (readMSG == ((byte) 0x84) && subCodeMSG == 0x2E) {                          //________________________delete record success
                // The DBHelper is made on first use from the application context and kept for
                // later deletes.
                if (dbHelper == null) {
                    dbHelper = new DBHelper(getActivity().getApplicationContext());
                }
                dbHelper.deleteDBFile();
                // After a delete, file info for the current curFile id is requested again.
                DarkModeActivity.sendmessage(getInfoFile(), TAG);

            }
        } catch (Exception e) {

        }


    }

    /**
     * Builds a 10-byte file-info request: header 55 AA, bytes 2 to 6 fixed as 04 02 04 00 00,
     * bytes 7 and 8 the current file id from curFile, and a checksum last.
     */
    public byte[] getInfoFile() {
        byte[] getinfo = new byte[10];
        getinfo[0] = (byte) 0x55;
        getinfo[1] = (byte) 0xAA;
        getinfo[2] = (byte) 0x04;
        getinfo[3] = (byte) 0x02;
        getinfo[4] = (byte) 0x04;
        getinfo[5] = (byte) 0;
        getinfo[6] = (byte) 0;
        getinfo[7] = curFile[0];
        getinfo[8] = curFile[1];

        // The checksum is the negated byte sum of indexes 2 to 8, so bytes 2 to 9 add up to 0
        // modulo 256; for id 00 05 the sum is 0x0F and the last byte is 0xF1.
        byte checksum = 0;
        for (int i = 2; i < 9; i++) {
            checksum = (byte) (checksum + getinfo[i]);
        }
        getinfo[9] = (byte) (0 - checksum);

        return getinfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before any request is sent, so the reply to the request_ptm below can be
        // received; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver,
                new IntentFilter("sendingmessage"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pps_8_l22_play_back_now_playing, container, false);
        // Starts the polling chain: each position or info reply handled in readMSG asks for the
        // next piece.
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause1);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnLight = (ImageButton) view.findViewById(R.id.light);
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

        ptmInfo = view.findViewById(R.id.ptm_info);

        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art only shows the info panel; tapping the panel itself hides
                // it again.
                if (ptmInfo.getVisibility() != View.VISIBLE) {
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

        // Selecting the title TextView lets a marquee text setting in the layout scroll long
        // titles.
        songtitle.setSelected(true);
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        // Only the release of the circular seek bar acts; progress changes while dragging send
        // nothing.
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek command so the next 8B 03 report does not overwrite the
                // chosen position.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // The progress is in milliseconds, so it is formatted as H:MM:SS the same way as
                // the device reports, showing the target time at once.
                int second = seekBar.getProgress() / 1000;
                int minute = second / 60;
                int seconds = second % 60;
                int minutes = minute % 60;
                int hours = minute / 60;
                elapsedtime.setText(String.format("%2d", hours) + ":" +
                        String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
            }
        });


        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // The popup is 244 dp wide, converted to pixels for this display.
                int widthPopup = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, widthPopup);

                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.micprior));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem("Mic Level / Effect");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above, so changing
                        // that order changes which action each case runs.
                        switch (position) {
                            case 0:
                                // Position polling is stopped before the file list opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1: {
                                // Clears the current mode and sets Constans.FROMCHANGEDEVICE
                                // before leaving this screen through popBackStack.
                                DarkModeActivity.currentMode = 0;
                                //___________ fetch source
                                Intent intent1 = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent1, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            }
                            case 2:
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                break;
                            case 3:

                                Intent intent2 = new Intent(view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent2, 99);

                                break;
                            case 4:
                                Intent intent3 = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent3, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 5:
                                // Sends a mode-select command with the value 17, handled by
                                // DarkModeActivity.selectMode.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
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
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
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
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.delete_record_playback, TAG);
            }
        });

        // The volume bar runs from 0 to 30, the same scale used by the 8B 05 volume reports and
        // setVolume.
        SeekBarVol.setMax(30);

        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops incoming volume reports from moving the bar while the finger is
                        // down.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A command is sent only when the drag reaches a new step, not for every
                        // move event.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the device reports are allowed to move the bar again and
                        // the final value is sent once more, so the last step reaches the device
                        // even if a move event was missed.
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                }
                // Returning false lets the SeekBar handle the touch itself, so the thumb still
                // follows the finger.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no reply reaches readMSG after the views
        // are gone.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    public int hexarrayToInt(byte[] hex) {

        // Unlike the Long-based parses in readMSG, a value above 7FFFFFFF makes Integer.parseInt
        // throw NumberFormatException.
        return Integer.parseInt(DarkModeActivity.bytesToHex(hex), 16);

    }

    public void updateRepeatState(final int s) {
        // Returns without change if the button is not set yet or the fragment has no activity.
        if (repeat == null || getActivity() == null) return;

        // Only 0, 2 and 3 change the icon; 1 and any other value leave the current icon in place.
        if (s == 0) {
            repeat.setImageResource(R.drawable.ic_repeat_on);
        } else if (s == 2) {
            repeat.setImageResource(R.drawable.ic_repeat_once);
        } else if (s == 3) {
            repeat.setImageResource(R.drawable.ic_shuffle_on);
        }


    }
}
