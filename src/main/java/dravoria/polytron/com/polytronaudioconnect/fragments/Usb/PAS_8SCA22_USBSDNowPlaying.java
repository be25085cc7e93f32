/*
 * Shows now-playing state for a USB or SD card source and turns the device's binary reply frames
 * into screen updates. Frames arrive as the "databuff" extra of a "sendingmessage" broadcast and
 * go to readMSG, which dispatches on bytes 3 and 4 and often answers by sending the next request
 * through DarkModeActivity.sendmessage, so duration, title, artist and position are fetched in a
 * chain. Button and seek-bar handlers set up in initComponents send commands the same way. The
 * flags touchSeekTime, flagVolume and flagSong keep a user gesture or a pending request from being
 * overwritten by a frame that arrives meanwhile, and curFile holds the two-byte id of the current
 * file that getInfoFile puts into its request.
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
import android.view.View.OnClickListener;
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

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity.requestAllSong;

public class PAS_8SCA22_USBSDNowPlaying extends Fragment {
    private String TAG = "PAS_8SCA22_USBSDNowPlaying";
    private View view;
    TextView elapsedtime, songtitle, songalbum, songartist;
    ImageView imvAlbumArt;
    TextView txtSourceMode;
    ImageButton next, previous, repeat, btnPlayPause, btnSuperbass, btnBack, volume_down, volume_up, btnEq, btnMute,modeMenuButton,btnLight;
    CircularSeekBar mProgress;


    private String songTitle = "";
    private String songArtist = "";

    /**
     * Two-byte id of the file the device last reported, taken from bytes 7 and 8 of a status
     * frame; it starts as {0, 0}, so the first nonzero id always counts as a file change.
     */
    private byte[] curFile = new byte[2];
    /**
     * False while the user is dragging the volume bar, so incoming volume frames do not move the
     * thumb under the finger; it is set back 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Formatted total length such as " 0:03:45", appended after " of " in every elapsed-time text;
     * it stays empty until a duration frame arrives.
     */
    private String songDuration = "";
    /**
     * Last volume sent during a drag, compared against the bar so a move that leaves the value
     * unchanged sends nothing.
     */
    private int volumeNow;
    /**
     * Set only by the delayed file-info request after a file change, so only the next file-info
     * reply may feed the file name into the title; that reply clears it again.
     */
    private boolean flagSong;
    private SeekBar seekbar_volume;
   private RelativeLayout ptmInfo;
   private Button mNavigation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_8sca22_nowplaying_usbsd, container, false);
        initComponents(view);
        // The receiver is registered here and removed in onDestroy, so frames keep arriving for as
        // long as the fragment exists; being unexported, it only gets broadcasts sent from inside
        // the app.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver,  filter,  ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    /**
     * Static, so it is shared by every instance of this fragment; set when the user releases the
     * circular seek bar and cleared by the next status frame, which is then not drawn.
     */
    public static boolean touchSeekTime = false;
    public static boolean isPlayPauseAnimating = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu!=null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }
    /**
     * Hands each broadcast's byte array to readMSG on the main thread, where receivers registered
     * this way run, so readMSG may touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Last playback state from a status frame, or -1 right after a play/pause tap until the next
     * status frame replaces it.
     */
    int state = 0;

    /**
     * Frames are told apart by bytes 3 and 4; each branch reads its own fixed offsets and most end
     * by sending a follow-up request, so one reply drives the next step of the info chain.
     */
    public void readMSG(final byte[] datas) {
        Log.e(TAG, DarkModeActivity.bytesToHex(datas));
        // While the song list is being requested elsewhere, every frame is ignored here, so list
        // replies are not mistaken for now-playing replies.
        if (!requestAllSong) {
            // Bytes are signed in Java, so values of 0x80 and above compare as negatives; -125
            // matches 0x83, -117 matches 0x8B and -126 matches 0x82.
            int byte1 = datas[3];
            int byte2 = datas[4];
            try {
                // Any exception while parsing a frame is caught and ignored below, so a frame that
                // fails partway keeps whatever views were already updated.
                if (byte1 == -125 && byte2 == 32) {
                    int repeat = DarkModeActivity.hexToInt(datas[6]);

                    // Byte 6 picks the button icon: 3 shows pause, 0 or 4 show play, and any other
                    // value leaves the icon as it was.
                    if (repeat == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (repeat == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (repeat == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // Only for values 0 and 4 is the position redrawn and the song info, title and
                    // artist requested again; for 3 the status frames keep the position current
                    // instead.
                    if (repeat == 4 || repeat == 0) {
                        // Bytes 15 to 18 are read as one unsigned big-endian number of
                        // milliseconds; for example 00 01 E8 48 is 0x1E848, which is 125000.
                        int songtime = (int) (Long.parseLong(bytesToHex(Arrays.copyOfRange(datas, 15, 19)), 16));

                        // Worked example: 125000 ms gives 125 s, then 2 min 5 s and 0 h, shown as
                        // " 0:02:05"; hours are space-padded by %2d while minutes and seconds are
                        // zero-padded.
                        int seconds = songtime / 1000;
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;
                        elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

                        mProgress.setProgress(songtime);

                        // All three requests are posted with the same 100 ms delay on one
                        // main-thread Handler, so they run in the order posted, after the
                        // request_ptm sent just below.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                sendmessage(Constants.songinfo, TAG);
                            }
                        }, 100);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                sendmessage(Constants.title, TAG);
                            }
                        }, 100);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                sendmessage(Constants.artist, TAG);
                            }
                        }, 100);
                    }
                    sendmessage(Constants.request_ptm, TAG);
                } else if (byte1 == -125 && byte2 == 33) {
                    // Duration reply: bytes 15 to 18 hold the total length in milliseconds,
                    // decoded and formatted as in the position branch.
                    int songtime = (int) (Long.parseLong(bytesToHex(Arrays.copyOfRange(datas, 15, 19)), 16));

                    int seconds = songtime / 1000;
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    // Setting the maximum to the length in milliseconds lets the position values
                    // passed to setProgress, also in milliseconds, fill the circle in proportion.
                    mProgress.setMax(songtime);
                    sendmessage(Constants.request_ptm, TAG);

                } else if (byte1 == -125 && byte2 == 48) {
                    String songtitle = "";
                    // Title reply: byte 6 names the character set, byte 7 the text length and
                    // bytes from 8 the text; a length of 0 leaves the title empty.
                    int charset = DarkModeActivity.hexToInt(datas[6]);
                    int length_title = DarkModeActivity.hexToInt(datas[7]);
                    if (length_title != 0) {
                        byte[] byteDur = Arrays.copyOfRange(datas, 8, 8 + length_title);
                        songtitle = Utility.convertByCharset(byteDur, charset);
                    }

                    if (songtitle != "") {
                        this.songtitle.setText(songtitle);

                        if (!this.songtitle.equals(songtitle)) {
                            this.songTitle = songtitle;
                        }
                    }

                    // The artist and song info are requested next, so a title reply always
                    // continues the chain.
                    sendmessage(Constants.artist, TAG);
                    sendmessage(Constants.songinfo, TAG);
                } else if (byte1 == -125 && byte2 == 49) {
                    String songartist = "";
                    int charset = DarkModeActivity.hexToInt(datas[6]);
                    int length_artist = DarkModeActivity.hexToInt(datas[7]);
                    // Artist reply with the same layout as the title: charset in byte 6, length in
                    // byte 7, text from byte 8.
                    if (length_artist != 0) {
                        byte[] byteDur = Arrays.copyOfRange(datas, 8, 8 + length_artist);
                        songartist = Utility.convertByCharset(byteDur, charset);
                    }

                    sendmessage(Constants.request_ptm, TAG);

                    // Unlike the title branch, this runs even for an empty result, so a
                    // zero-length artist clears the shown artist.
                    this.songArtist = songartist;
                    this.songartist.setText(songartist);

                } else if (byte1 == -117 && byte2 == 3) {
                    // Status frame; only frames exactly 14 bytes long are parsed, and the elapsed
                    // time sits at bytes 9 to 12 here rather than 15 to 18.
                    if (!requestAllSong && datas.length == 14) {
                        int songtime = (int) (Long.parseLong(bytesToHex(Arrays.copyOfRange(datas, 9, 13)), 16));

                        int seconds = songtime / 1000;
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;

                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // The first status frame after a user seek may still carry the old
                        // position, so it is skipped once and the flag cleared; the seek handler
                        // has already drawn the new time.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

                            mProgress.setProgress(songtime);
                        } else {
                            touchSeekTime = false;
                        }

                        int byte7 = datas[7];
                        int byte8 = datas[8];

                        // Bytes 7 and 8 name the playing file; a match means the same track is
                        // still playing and nothing is requested.
                        if (curFile[0] == byte7 && curFile[1] == byte8) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");
                            // On a new file the position is reset, the title cleared and stop_ptm
                            // sent before the new id is stored, so the next status frame compares
                            // against the new file.
                            mProgress.setProgress(0);
                            sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = (byte) byte7;
                            curFile[1] = (byte) byte8;

                            // An id of {0, 0} is not followed up with a request.
                            if (curFile[0] != 0 || curFile[1] != 0) {
                                // After 200 ms flagSong is set and the file-info request, built
                                // from the id just stored, is sent together with a song-info
                                // request.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        flagSong = true;
                                        sendmessage(getInfoFile(), TAG);
                                        sendmessage(Constants.songinfo, TAG);
                                    }
                                }, 200);

                            }

                        }
                        // Byte 5 carries the playback state with the same icon mapping as the
                        // first branch: 3 shows pause, 0 and 4 show play.
                        int state = DarkModeActivity.hexToInt(datas[5]);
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

                        // Stored in the field so the value -1 set by a play/pause tap is replaced
                        // once the device reports again.
                        this.state = state;

                        // Byte 6 carries the repeat setting, which updateRepeatState maps to an
                        // icon.
                        int repeat = DarkModeActivity.hexToInt(datas[6]);
                        String texts = "repeat : " + repeat;

                        Log.e("setrepeat", texts);
                        updateRepeatState(repeat);
                    }
                }else if (byte1 == -126 && byte2 == 4) {
                    // File-info reply; byte 22 holds the name length and the name starts at byte
                    // 23, so frames of 22 bytes or fewer are skipped.
                    if (datas.length > 22) {
                        int sizeName = DarkModeActivity.hexToInt(datas[22]);

                        if (sizeName != 0) {
                            // Decoded first with the platform default charset; unless Constans.MCU
                            // equals "BP" in any case, the same bytes are decoded again as
                            // UTF-16LE and that result replaces it.
                            String namefile = new String(Arrays.copyOfRange(datas, 23, 23 + sizeName));
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    namefile = new String(Arrays.copyOfRange(datas, 23, 23 + sizeName), "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            hexarrayToInt(Arrays.copyOfRange(datas, 5, 7));


                            // Keeps only characters matched by \p{Print}, which in java.util.regex
                            // is the printable ASCII range including space; all other characters
                            // are removed.
                            String newStr = namefile.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + namefile);


                            // Only a reply that follows a file change may put the file name into
                            // the title; afterwards the flag is cleared and the real title is
                            // requested.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(newStr);
                                    this.songTitle = newStr;
                                }

                                Log.e("cekcek", "songTitle : " + this.songTitle + " vs name : " + namefile);
                                if (!(this.songTitle != "")) {
                                    if (!this.songTitle.equals(newStr)) {
                                        this.songTitle = newStr;
                                        Log.e("playbackAction", "title : " + this.songTitle);
                                    }
                                }
                            }

                            flagSong = false;
                            sendmessage(Constants.title, TAG);
                        }
                    }
                }else if(byte1==-117&&byte2==5){
                    // Volume frame: byte 5 is the mute flag and byte 6 the volume, written
                    // straight to the bar whose maximum is 30.
                    int mute = DarkModeActivity.hexToInt(datas[5]);
                    int volume = DarkModeActivity.hexToInt(datas[6]);
                    Log.e(TAG, "flag volume: "+flagVolume );
                    // Skipped while the user drags the bar, so the thumb does not jump back to the
                    // device's last value.
                    if (flagVolume) {
                        seekbar_volume.setProgress(volume);
                    }


                    // A mute byte of 0 shows the normal speaker icon; any other value shows the
                    // muted icon.
                    if(mute==0){
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    }else{
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the 10-byte file-info request: bytes 0 to 6 are fixed, bytes 7 and 8 are the current
     * file id and byte 9 is the checksum; call it only after curFile holds the wanted file.
     */
    public byte[] getInfoFile() {
        byte[] message = new byte[10];
        message[0] = 0x55;
        message[1] = (byte) 0xAA;

        message[2] = 0x04;
        message[3] = 0x02;
        message[4] = 0x04;
        message[5] = 0x00;
        message[6] = 0x00;

        message[7] = curFile[0];
        message[8] = curFile[1];

        // checksum: negated sum of bytes 2..8
        byte sum = (byte) 0;
        // Worked example: with curFile {0x00, 0x05}, the bytes 04 02 04 00 00 00 05 add up to 15,
        // so the checksum byte is -15, that is 0xF1.
        for (int i = 2; i < 9; i++) {
            sum += message[i];
        }

        // The sum is kept in a byte, so it wraps modulo 256 as it is added, and the cast below
        // keeps only the low 8 bits, which gives the same result either way.
        int crc = 0 - sum;
        message[9] = (byte) crc;
        return message;
    }

    /**
     * Parses the hex text of the bytes as one base-16 number, so the bytes read big-endian; with
     * two hex digits per byte, {0x01, 0x2C} gives "012C" and 300, and input longer than fits an
     * int makes parseInt throw.
     */
    public int hexarrayToInt(byte[] data) {
        String checksum = "";
        int sums = 0;

        checksum = DarkModeActivity.bytesToHex(data);
        sums = Integer.parseInt(checksum, 16);
        return sums;

    }


    /**
     * Looks up every view and wires its listener; it must run before any frame arrives, because
     * readMSG uses these fields, and it ends by binding next and previous through setSongDetails.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        mProgress.setPointerAlpha(0);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);

        // Tapping the album art shows the info panel and tapping the panel hides it again, so the
        // two listeners toggle one view.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ptmInfo.getVisibility()!=View.VISIBLE){
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });
        // The saved mode picks the source label and icon: 1 for SD card, 2 for USB, and any other
        // value keeps the layout's defaults.
        int mode = PreferencesUtility.getMode();
        switch (mode) {
            case 0:
                break;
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

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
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

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });
        modeMenuButton=(ImageButton) view.findViewById(R.id.btn_popup_menu);
        setupFiraPopupMenu(modeMenuButton);

        // The bar runs from 0 to 30, the range of the volume byte written into it by readMSG.
        seekbar_volume.setMax(30);

        // Returns false, so the SeekBar still handles every touch itself; this listener only
        // watches the gesture.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A touch listener runs before the SeekBar handles the event, so
                        // getProgress here can still hold the value from the previous move; the
                        // resend after release delivers the final value.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms incoming volume frames are allowed to move the bar again
                        // and the bar's final value is sent once more.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;

                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);

                            }
                        }, 500);

                        break;
                }
                return false;
            }
        });

        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        // Only the release of a drag matters; intermediate progress changes send nothing.
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Setting this flag makes readMSG skip the next status frame, so the position
                // drawn here is not replaced by the old one still in flight.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds because the maximum was set from the duration in ms;
                // the text is formatted the same way as in readMSG.
                int seconds = seekBar.getProgress() / 1000;
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;
                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds)
                        + " of " + songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });

        // A TextView only runs marquee scrolling while it is selected.
        songtitle.setSelected(true);

        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });


        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; the action bar is only set up when it exists.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");


        }
        setSongDetails();
    }


    /**
     * Holds the most recently shown popup, so onPause and onDestroy can dismiss it; each button
     * tap builds a new one.
     */
    private FiraPopupMenu firaPopupMenu;

    /**
     * Each tap builds a new popup 244 dp wide anchored on the menu button; item positions 0, 1 and
     * 2 follow the order of addMenuItem below.
     */
    private void setupFiraPopupMenu(final View button) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, px);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    @Override
                    public void onMenuItemClick(int itemPosition, long itemId) {
                        switch (itemPosition) {
                            case 0:
                                // Playback updates are stopped before the file list opens.
                                sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Resets the current mode, opens the device list for result 99,
                                // sets the change-device flag and pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent j = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(j, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();

                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                // Sends the mode-select command built by
                                // DarkModeActivity.selectMode for value 17.
                                sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            default:
                                break;
                        }
                    }

                });
                firaPopupMenu.show();

            }
        });
    }
    /**
     * Dismissing here keeps the popup from staying on screen when the fragment leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if (firaPopupMenu!=null){
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds next and previous with null checks, so a layout without those buttons still loads.
     */
    private void setSongDetails() {
        if (next != null) {

            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.next, TAG);
                }
            });
        }

        if (previous != null) {
            previous.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }

    }

    /**
     * Sends a play/pause toggle and sets state to -1; the icon itself only changes when the
     * device's next status frame arrives.
     */
    private final OnClickListener playPauseOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sendmessage(Constants.play_pause, TAG);
            state=-1;
        }
    };

    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendmessage(Constants.play_pause, TAG);
            state=-1;
        }
    };

    /**
     * Does nothing once the fragment is detached or before the repeat button exists, so late
     * frames cannot touch missing views.
     */
    public void updateRepeatState(int state) {
        if (repeat == null || getActivity() == null) {
            return;
        }

        // Only values 0, 2 and 3 have icons; any other value keeps the current one.
        switch (state) {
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
