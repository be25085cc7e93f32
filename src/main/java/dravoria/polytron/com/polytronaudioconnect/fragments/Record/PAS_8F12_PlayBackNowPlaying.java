/*
 * Runs a now-playing screen for a connected audio device's playback source by exchanging byte
 * frames with the device. Frames arrive as the "databuff" extra of "sendingmessage" broadcasts and
 * go to readMSG. readMSG branches on the command byte at index 3 and the subcommand at index 4,
 * then updates the title, artist, elapsed time, progress ring, play state, volume, mute, surround
 * and repeat views. Buttons, the volume slider, the progress ring and the popup menu send request
 * frames through DarkModeActivity.sendmessage. Several reports trigger follow-up requests, and
 * flags shared with the touch handlers keep device reports from overriding what the user is
 * dragging.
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

/**
 * readMSG reads resources and strings through the fragment, which works only while it is attached.
 * The receiver that feeds it is registered only between onCreateView and onDestroyView.
 */
public class PAS_8F12_PlayBackNowPlaying extends Fragment {

    private ImageButton btnBack, btnPlayPause;
    private ImageButton previous, next, btnSuperbass, btnEq, modeMenuButton, repeat, btnSurround, btnMute;
    private ImageButton VolDown, VolUp, btnDelete;
    private SeekBar SeekBarVol;
    private String TAG = "PLAYBACK";
    private Context context;
    private View view;
    private FiraPopupMenu firaPopupMenu;
    /**
     * True while the user is not touching the volume slider. readMSG moves the slider from device
     * volume reports only while this is true. The slider's touch listener clears it on press and
     * sets it again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Last slider value sent during a drag, so the same volume is not resent on every move event.
     * It starts at 0.
     */
    private int volumeNow;
    private RelativeLayout ptmInfo;
    ImageView imvAlbumArt;
    /**
     * Menu label for mic priority, built from the 0x84/0x2B report. It stays null until such a
     * frame arrives.
     */
    String MicPrior;

    TextView songtitle, songalbum, songartist;
    TextView elapsedtime;
    CircularSeekBar mProgress;
    /**
     * Static, so every instance of this fragment shares it. It is set when the user lets go of the
     * progress ring. The next USB/SD status report then skips its elapsed-time update once and
     * clears the flag.
     */
    public static boolean touchSeekTime = false;
    private boolean flagSong;
    /**
     * songDuration holds the formatted total length from the 0x83/0x21 report and is appended
     * after " of " in every elapsed-time text. It stays empty until that report arrives.
     */
    private String songDuration = "", songTitle = "", songArtist = "";
    /**
     * Two-byte index of the file last reported by the USB/SD status frame, starting at 0,0.
     * getInfoFile copies it into its request frame.
     */
    private byte[] curFile = new byte[2];
    private DBHelper dbHelper;
    /**
     * Last play status from the USB/SD status frame, coded 0 stop, 3 playing, 4 pause.
     */
    private int state = 0;

    /**
     * Indexes 3 and 4 are read before the try block, so a null buffer or one shorter than five
     * bytes throws out to the caller. Every branch below is an independent if, so one frame is
     * tested against all of them, and only the branch matching its command and subcommand acts.
     * Any exception inside the try, such as a detached fragment or a short buffer, ends handling
     * of that frame and is dropped by the empty catch.
     */
    public void readMSG(byte[] buff) {

        // The byte is sign-extended into an int. Comparing with (byte) 0x83 still matches because
        // that constant is sign-extended the same way, to -125. All subcommands tested are below
        // 0x80, so plain int literals match them.
        int cmd = buff[3];
        int subcmd = buff[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(buff));

        try {
            if (cmd == (byte) 0x83) {

                switch (subcmd) {
                    case 0x20:
                        // Status Information

                        int PlayState = DarkModeActivity.hexToInt(buff[6]);

                        // Play state values other than 0, 3 and 4 leave the button icon as it was.
                        if (PlayState == 0) {
                            // Stop
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (PlayState == 3) {
                            // Playing
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (PlayState == 4) {
                            // Pause
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }

                        // When stopped or paused, the position comes from bytes 15 to 18, and the
                        // song info, title and artist are requested again.
                        if (PlayState == 0x04 || PlayState == 0x00) {

                            // Bytes 15 to 18 are parsed from their hex text as one millisecond
                            // count. Values above 0x7FFFFFFF wrap to negative when cast to int.
                            // Example: a parsed 120000 ms gives 120 s, then 2 min, then 0 h.
                            int inthex = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);

                            int second = inthex / 1000;
                            int minute = second / 60;

                            int jam = minute / 60;

                            // Reducing only after the hour is taken turns 3723 s into 1 h, 2 min,
                            // 3 s rather than 62 min.
                            second = second % 60;
                            minute = minute % 60;

                            // %2d pads the hour with a space, so 120000 ms shows as " 0:02:00 of "
                            // followed by songDuration.
                            elapsedtime.setText(String.format("%2d", jam) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second) + " of " + songDuration);
                            // Progress is in milliseconds, matching the max set from the 0x83/0x21
                            // total length.
                            mProgress.setProgress((int) (inthex));

                            // All three follow-up requests use the same 100 ms delay on the main
                            // thread's looper, so they leave in posting order after the
                            // request_ptm sent below.
                            Handler handlerSongInfo = new Handler();
                            handlerSongInfo.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 100);

                            Handler handlerSongTitle = new Handler();
                            handlerSongTitle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.title, TAG);
                                }
                            }, 100);

                            Handler handlerSongArtist = new Handler();
                            handlerSongArtist.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                                }
                            }, 100);

                        }

                        // Sent at once, so it goes out before the delayed requests above.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                        break;

                    case 0x21:
                        //Playback Mark
                        int playbacktminutes = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);

                        int separator = 1000;
                        int sec = playbacktminutes / separator;

                        int mnt = sec / 60;
                        int hor = mnt / 60;

                        sec = sec % 60;
                        mnt = mnt % 60;

                        // Example: 3723000 ms gives 3723 s, 62 min and 1 h. After the modulo steps
                        // it formats as " 1:02:03".
                        String totalTime = String.format("%2d", hor) + ":" + String.format("%02d", mnt) + ":" + String.format("%02d", sec);

                        // Kept for the elapsed-time texts built later. The ring's max uses the raw
                        // millisecond count, so positions and seeks share that unit.
                        songDuration = totalTime;
                        mProgress.setMax((int) (playbacktminutes));

                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                        break;


                    default:
                        break;
                }
            }

            // Play mode is only logged; no view changes.
            if (cmd == (byte) 0x81) {
                if (subcmd == 0x02) {
                    // Play Mode
                    int mode = DarkModeActivity.hexToInt(buff[5]);
                    Log.e(TAG, "mode record: " + mode);
                }
            }

            if (cmd == (byte) 0x8B) {
                if (subcmd == 0x05) {
                    // Volume from device

                    int mutestatus = DarkModeActivity.hexToInt(buff[5]);
                    int myVolumeNow = DarkModeActivity.hexToInt(buff[6]);

                    // Skipped while the user drags the volume slider, so the report does not move
                    // the thumb under the finger. The mute icon below still updates.
                    if (flagVolume) {
                        Log.e(TAG, "readMSG: vol " + myVolumeNow);
                        SeekBarVol.setProgress(myVolumeNow);
                    }

                    // Any nonzero mute byte shows the muted icon.
                    if (mutestatus == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                }
            }

            //USB/SD
            if (cmd == (byte) 0x83 && subcmd == 0x30) {

                // Title frame layout: byte 6 selects the charset, byte 7 gives the text length,
                // and the text starts at byte 8. A length that runs past the buffer end is padded
                // with zero bytes by copyOfRange.
                int encoding = DarkModeActivity.hexToInt(buff[6]);
                int len = DarkModeActivity.hexToInt(buff[7]);

                String titleTyped = "";

                if (len != 0) {

                    byte[] testByteArray = Arrays.copyOfRange(buff, 8, len + 8);
                    titleTyped = Utility.convertByCharset(testByteArray, encoding);
                }

                // A zero length leaves titleTyped as the empty literal, so the shown title is
                // kept.
                if (titleTyped != "") {
                    songtitle.setText(titleTyped);

                    if (!songtitle.equals(titleTyped)) {
                        songTitle = titleTyped;
                    }
                }

                // Each title report asks for the artist and song info next.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
            }

            //USB/SD
            if (cmd == (byte) 0x83 && subcmd == 0x31) {

                // Artist frame with the same layout as the title frame. Unlike the title, an empty
                // artist is still shown, which clears the field.
                int encoding = DarkModeActivity.hexToInt(buff[6]);
                int len = DarkModeActivity.hexToInt(buff[7]);

                String artistTyped = "";

                if (len != 0) {

                    byte[] testByteArray = Arrays.copyOfRange(buff, 8, len + 8);

                    artistTyped = Utility.convertByCharset(testByteArray, encoding);
                }

                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                songArtist = artistTyped;

                songartist.setText(artistTyped);
            }

            //USB/SD
            if (cmd == (byte) 0x8B && subcmd == 0x03) {
                // Handled only while the file list is not requesting all songs, and only for
                // 14-byte frames. Other lengths are logged and ignored.
                if (!USBSDListActivity.requestAllSong) {
                    Log.e(TAG, "buff length: " + buff.length);
                    if (buff.length == 14) {
                        // Bytes 9 to 12 hold the elapsed position in milliseconds, converted the
                        // same way as in the 0x83/0x20 branch.
                        int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 9, 13)), 16);

                        int second = duration / 1000;
                        int minute = second / 60;

                        int jam = minute / 60;

                        second = second % 60;
                        minute = minute % 60;

                        Log.e("ptm", "readMSG: " + touchSeekTime);

                        // After a user seek this report is skipped once, so the position set in
                        // onStopTrackingTouch stays until the following report.
                        if (!touchSeekTime) {

                            Log.e("ptm", "readMSG: " + String.format("%02d", minute) + ":" + String.format("%02d", second));

                            elapsedtime.setText(String.format("%2d", jam) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second) + " of " + songDuration);
                            mProgress.setProgress(duration);

                        } else {
                            touchSeekTime = false;
                        }

                        // Bytes 7 and 8 are the current file index; a different pair means another
                        // file is playing.
                        if (curFile[0] == buff[7] && curFile[1] == buff[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            // On a new file, the ring and title are reset and stop_ptm is sent.
                            // The index is stored before the delayed request, so getInfoFile
                            // builds its frame from the new index.
                            Log.e("usbsdnow", "file beda ");
                            mProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = buff[7];
                            curFile[1] = buff[8];

                            // An index of 0,0 is stored but gets no file-info request.
                            if (curFile[0] != 0x00 || curFile[1] != 0x00) {
                                Handler handler = new Handler();
                                // After 200 ms, flagSong is set and both the file info for the new
                                // index and the song info are requested.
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

                        // Byte 5 uses the same 0/3/4 play-state coding as the 0x83/0x20 report.
                        int PlayStatus = DarkModeActivity.hexToInt(buff[5]);

                        if (btnPlayPause != null) {
                            if (PlayStatus == 0) {
                                // Stop
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (PlayStatus == 3) {
                                // Playing
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (PlayStatus == 4) {
                                // Pause
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }
                        state = PlayStatus;

                        // Byte 6 is the repeat mode, turned into an icon by updateRepeatState.
                        int repeatMode = DarkModeActivity.hexToInt(buff[6]);
                        Log.e("setrepeat", "repeat : " + repeatMode);

                        updateRepeatState(repeatMode);
                    }
                }
            }

            //bp file info
            if (cmd == (byte) 0x82 && subcmd == 0x04) {

                Log.e(TAG, "file info buff length: " + buff.length);
                Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(buff));

                // Byte 22 holds the length of the title that starts at byte 23.
                int charsetEncoding = DarkModeActivity.hexToInt(buff[22]);

                String titleTyped = "";

                if(charsetEncoding > 0){
                    byte[] testByteArray = Arrays.copyOfRange(buff, 23, 23 + charsetEncoding);
                    // The title is decoded with the platform default charset first. Unless
                    // Constans.MCU equals "BP" ignoring case, it is decoded again as UTF-16LE.
                    titleTyped = new String(testByteArray);

                    if(!Constans.MCU.equalsIgnoreCase("BP")){
                        try {
                            titleTyped = new String(testByteArray, "UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }                    }
                }else{
                    // With a zero length, the 11 bytes from 11 to 21 are decoded with the default
                    // charset instead.
                    byte[] testByteArray = Arrays.copyOfRange(buff, 11, 22);
                    titleTyped = new String(testByteArray);
                }

                songtitle.setText(titleTyped);
            }

            // -124 is the byte 0x84.
            if (cmd == (byte) -124) {
                if (subcmd == 0x2B) {
                    int condition = DarkModeActivity.hexToInt(buff[5]);

                    // Values other than 0 and 1 leave MicPrior unchanged, so the menu keeps its
                    // previous label.
                    if (condition == 0) {
                        MicPrior = getString(R.string.micprior) + " On";
                    } else if (condition == 1) {
                        MicPrior = getString(R.string.micprior) + " Off";
                    }
                }

                if(subcmd == 0x2E){
                    // The helper is created on first use with the application context. The stored
                    // file data is then deleted, and the info for the current file is requested
                    // again.
                    if(dbHelper==null){
                        dbHelper = new DBHelper(getActivity().getApplicationContext());
                    }
                    dbHelper.deleteDBFile();
                    DarkModeActivity.sendmessage(getInfoFile(),TAG);
                }
            }

            // Surround reports come in two layouts: subcommand 0x0B has the state at byte 6, and
            // 0x0C has it at byte 5. Values other than 0 and 1 leave the icon as it is.
            if (cmd == (byte) 0x8B) {
                if (subcmd == 0x0B) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                    int surround = DarkModeActivity.hexToInt(buff[6]);

                    surround = DarkModeActivity.hexToInt(buff[6]);

                    Log.e(TAG, "surround: " + surround);

                    if (surround == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surround == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                } else if (subcmd == 0x0C) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                    int surround = DarkModeActivity.hexToInt(buff[5]);

                    Log.e(TAG, "surround: " + surround);

                    if (surround == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surround == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * The "title" extra is only logged, and the frame itself comes from the "databuff" extra. The
     * receiver is registered without a handler, so onReceive and readMSG run on the main thread
     * and can touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + text);
            byte[] buff = intent.getByteArrayExtra("databuff");
            readMSG(buff);
        }
    };

    /**
     * Registers the receiver first, then inflates the layout and wires every control. Broadcasts
     * are delivered on the main thread, which is busy here, so no frame is handled before the view
     * fields are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter("sendingmessage");
        // Android 13 (Tiramisu) and later require an export flag. The receiver only takes
        // broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pas_8f12_nowplaying_playback, container, false);

        // Asks the device for its current playback report as soon as the screen is built. The
        // reply reaches readMSG only after this method returns.
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause1);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnDelete = (ImageButton) view.findViewById(R.id.delete);
        songtitle = (TextView) view.findViewById(R.id.song_title); // title TextView in meta data section
        songalbum = (TextView) view.findViewById(R.id.song_album); // album TextView in meta data section
        songartist = (TextView) view.findViewById(R.id.song_artist); // artist TextView in meta data
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        imvAlbumArt = view.findViewById(R.id.album_art);
        // Tapping the album art shows the info panel, and tapping the panel hides it again with
        // GONE.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                Log.e("onclick albumart", "Clicked");
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        songtitle.setSelected(true);
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek is sent, so the next USB/SD status report does not pull the
                // ring back. Progress is in milliseconds: 95000 gives 0 h, 1 min, 35 s, shown at
                // once as " 0:01:35 of " followed by the duration.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                int duration = seekBar.getProgress();
                int second, minute, jam;

                second = duration / 1000;
                minute = second / 60;

                jam = minute / 60;

                second = second % 60;
                minute = minute % 60;

                elapsedtime.setText(String.format("%2d", jam) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second) + " of " + songDuration);

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change menu design
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                //changer width to 244DP
                int changerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(),
                        modeMenuButton, changerWidth);

                //add items
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Sends stop_ptm before opening the file list with request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Resets the mode, opens the device list with request code 99,
                                // marks that the change came from this screen, and pops this
                                // fragment off the back stack.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                break;
                            case 2:
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                break;
                            case 3:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 4:
                                // Turn off is sent as a mode selection with the value 17.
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
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.delete_record_playback, TAG);
            }
        });

        // Slider range is 0 to 30; device volume from byte 6 of 0x8B/0x05 is applied on the same
        // scale.
        SeekBarVol.setMax(30);

        // The listener runs before the SeekBar handles the event, so the progress read on a move
        // reflects the previous event. The send 500 ms after release delivers the final position.
        // Returning false lets the SeekBar still process every touch itself.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only changed values are sent, so moves that stay on the same step send
                        // nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // For 500 ms after release, device volume reports still cannot move the
                        // thumb. After the delay flagVolume is set again and the final value is
                        // sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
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


        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same context used in onCreateView, so each view creation pairs with
        // one registration.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Builds a 10-byte file-info request for the index in curFile. The checksum is the negated
     * byte sum of bytes 2 to 8, so bytes 2 to 9 add up to 0 modulo 256. Example: index 0x00 0x05
     * sums 4+2+4+0+0+0+5 = 15, giving checksum 0xF1, and 0x0F + 0xF1 = 0x100.
     */
    public byte[] getInfoFile() {
        byte[] request = new byte[10];
        byte[] conn = new byte[]{
                (byte) 0x55,
                (byte) 0xAA,
                (byte) 0x04, // lenght
                (byte) 0x02, // command
                (byte) 0x04, // subcommand
                (byte) 0x00, // sigment
                (byte) 0x00, // charset encoding
                curFile[0], // msb file index
                curFile[1], // lsb file index
                (byte) 0x00, // chksum
        };

        // Byte addition wraps modulo 256, which keeps the sum within one byte as the checksum
        // needs.
        byte val = 0;
        for (int i = 2; i < 9; i++) {
            val += conn[i];
        }

        conn[9] = (byte) (0x00 - val);

        request = conn;

        return request;
    }

    /**
     * Parses the hex text of the array as one base-16 number. Integer.parseInt throws
     * NumberFormatException above 0x7FFFFFFF, which four bytes with the top bit set can reach.
     * readMSG parses with Long.parseLong and casts instead.
     */
    public int hexarrayToInt(byte[] buff) {

        String TimeString = DarkModeActivity.bytesToHex(buff);
        int intTime = Integer.parseInt(TimeString, 16);

        return intTime;
    }

    /**
     * Returns early before the views exist or once the fragment is detached, so a late frame does
     * nothing here. Mode 0 shows repeat-on, 2 repeat-once and 3 shuffle. Mode 1 and unknown values
     * keep the current icon.
     */
    public void updateRepeatState(int repeatPos) {

        if (repeat == null) return;
        if (getActivity() == null) return;

        switch (repeatPos) {
            case 0:
                repeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 1:
                break;
            case 2:
                repeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 3:
                repeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
            default:
                break;
        }

    }
}
