/*
 * Shows and controls playback on a connected audio device from byte frames it receives and sends.
 * Frames arrive as the "databuff" extra of a "sendingmessage" broadcast, and readMSG dispatches on
 * bytes 3 and 4 to update icons, times, title and artist. Many replies trigger follow-up requests
 * through DarkModeActivity.sendmessage, so status, song info, title, artist and position requests
 * keep cycling while the screen is open. Buttons and the two seek bars send fixed commands or
 * built frames. The receiver is registered in onCreateView and unregistered in onDestroyView, so
 * frames are handled only while the view exists.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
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
 * State is spread across instance fields, the static touchSeekTime and static fields of Constans
 * that other screens also read and write.
 */
public class PMA_9522_PlayBackNowPlaying extends Fragment {

    /**
     * Used as the log tag and also passed as the second argument of every sendmessage call made
     * here.
     */
    private String TAG = "PLAYBACK";
    private Context context;
    /**
     * Static, so any instance that sets it affects the next position report handled by any
     * instance. It lets one report skip redrawing the progress after a user seek.
     */
    public static boolean touchSeekTime = false;
    /**
     * flagVolume is false while a finger is on the volume bar, so incoming volume reports do not
     * move the thumb under the user.
     */
    private boolean flagVolume = true, flagSong;
    private String songDuration = "", songTitle = "", songArtist = "";
    /**
     * Two-byte id of the file the device last reported. It starts as 00 00, and getInfoFile copies
     * it into its request.
     */
    private byte[] curFile = new byte[2];
    private View view;
    private ImageButton btnBack, next, previous, btnPlayPause,
            btnSurround
            , repeat, btnMute, VolUp, VolDown, btnDelete,btnLight, btnBazzoke;
    private SeekBar SeekBarVol;
    /**
     * Last volume sent during a drag, so a move event that lands on the same step sends nothing.
     */
    private int volumeNow;
    /**
     * Written from each accepted position report.
     */
    private int state = 0;
    private ImageButton btnSuperbass, btnEq, modeMenuButton;
    TextView songtitle, songalbum, songartist, elapsedtime;
    ImageView imvAlbumArt;
    CircularSeekBar mProgress;
    private FiraPopupMenu firaPopupMenu;
    private RelativeLayout ptmInfo;
    private DBHelper dbHelper;
    /**
     * Set from the 0x84/0x2B reply. A value other than 0 or 1 leaves the previous text in place.
     */
    String MicPrior;
    /**
     * No handler is given at registration, so onReceive runs on the main thread. That is why
     * readMSG can touch views directly and create Handlers without a Looper argument.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The frame is read from the "databuff" extra. The "title" extra is only logged.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Frames are read by fixed offsets: byte 3 chooses the group and byte 4 the command inside it.
     * A 0x83 frame passes through two switches: the first handles 0x20 and 0x21, and the second,
     * later in the chain, handles 0x30 and 0x31.
     */
    public void readMSG(byte[] buff) {
        // The bytes widen to int with sign extension, so each case compares against a constant
        // cast to byte, for example (byte) 0x83, which widens the same way.
        int cmdType = buff[3], cmd = buff[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(buff));
        // Any exception ends handling of the frame silently. This includes a frame shorter than an
        // offset read, or a resource or string call after the fragment has detached. Updates
        // already made before the throw stay.
        try {
            // This check stands alone, so a 0x83 frame is also tested by the else-if chain below.
            if (cmdType == (byte) 0x83) {
                switch (cmd) {
                    case (byte) 0x20:
                        int state = DarkModeActivity.hexToInt(buff[6]);
                        if (state == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (state == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (state == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }
                        // Only the values 0 and 4 show the play icon and also read a position from
                        // bytes 15 to 18. The value 3 only switches to the pause icon.
                        if (state == 4 || state == 0) {
                            // The four bytes are turned into hex text and parsed as one big-endian
                            // number of milliseconds. For example, if they render as 0001D4C0,
                            // that is 120000 ms, which gives 120 s, 2 min and 0 h, shown as "
                            // 0:02:00 of " followed by the stored duration.
                            int durms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                            int durs = durms / 1000;
                            int durmin = durs / 60;
                            int dursec = durs % 60;
                            int durh = durmin / 60;
                            elapsedtime.setText(String.format("%2d", durh) + ":" + String.format("%02d", durmin % 60) + ":" + String.format("%02d", dursec) + " of " + songDuration);
                            mProgress.setProgress(durms);
                            // All three runnables have the same 100 ms delay, so they run together
                            // in posting order: song info first, then title, then artist.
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
                        // This is sent for every 0x20 frame, whatever the state value.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                    case (byte) 0x21:
                        // Same decoding as the position above, but here the value is the track
                        // length. It sets the circular bar's maximum, so progress and max share
                        // one millisecond scale.
                        int durms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                        int durs = durms / 1000;
                        int durmin = durs / 60;
                        int dursec = durs % 60;
                        int durh = durmin / 60;
                        // Kept as text and appended to every elapsed-time string. For example,
                        // 3725000 ms gives " 1:02:05", and the "%2d" hour field pads to two
                        // characters.
                        songDuration = String.format("%2d", durh) + ":" + String.format("%02d", durmin % 60) + ":" + String.format("%02d", dursec);
                        // The maximum must be set before positions arrive, or positions beyond the
                        // old maximum cannot be shown in proportion.
                        mProgress.setMax(durms);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                    default:

                        break;
                }
            }
            // A 0x81/0x02 frame is only logged. The branches below are exclusive of each other but
            // not of the first 0x83 check.
            if (cmdType == (byte) 0x81) {
                switch (cmd) {
                    case (byte) 0x02:
                        int stateRec = DarkModeActivity.hexToInt(buff[5]);
                        Log.e(TAG, "mode record: " + stateRec);
                        break;
                    default:
                        break;
                }
            } else if (cmdType == (byte) 0x8b) {
                switch (cmd) {
                    case (byte) 0x05:
                        int mute = DarkModeActivity.hexToInt(buff[5]);
                        int vol = DarkModeActivity.hexToInt(buff[6]);
                        // While the user drags the volume bar, the reported level is ignored. The
                        // mute icon below is still updated.
                        if (flagVolume) {
                            Log.e(TAG, "readMSG: vol " + vol);
                            SeekBarVol.setProgress(vol);
                        }
                        if (mute == 0) {
                            btnMute.setImageResource(R.drawable.ic_volume_2);
                        } else {
                            btnMute.setImageResource(R.drawable.ic_volume_off_2);
                        }
                        break;
                    case (byte) 0x03:
                        // While that static flag of the file-list screen is set, position reports
                        // are ignored here entirely.
                        if (!USBSDListActivity.requestAllSong) {
                            Log.e(TAG, "buff length: " + buff.length);
                            // Only 14-byte frames are read. In these, byte 5 is the play state,
                            // byte 6 the repeat mode, bytes 7 and 8 the file id and bytes 9 to 12
                            // the position in ms.
                            if (buff.length == 14) {
                                // Parsed as in the 0x20 case. For example, a position rendering as
                                // 00000FA0 is 4000 ms and shows as " 0:00:04".
                                int ms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 9, 13)), 16);
                                int s = ms / 1000;
                                int min = s / 60;
                                int sec = s % 60;
                                int mins = min % 60;
                                int hour = min / 60;

                                Log.e("ptm", "readMSG: "+touchSeekTime );
                                // After a seek, the first report here is skipped and the flag is
                                // cleared, so the user's drop position shown by
                                // onStopTrackingTouch is not overwritten at once.
                                if (!touchSeekTime){
                                    Log.e("ptm", "readMSG: "+String.format("%02d", mins) + ":" + String.format("%02d", sec));
                                    elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", sec) + " of " + songDuration);
                                    mProgress.setProgress(ms);
                                }else {
                                    touchSeekTime = false;
                                }

                                // Each byte of the reported file id is compared with the stored
                                // one. Any difference counts as a new track.
                                if (curFile[0] == buff[7] && curFile[1] == buff[8]) {
                                    Log.e("usbsdnow", "file sama ");
                                } else {
                                    Log.e("usbsdnow", "file beda ");
                                    mProgress.setProgress(0);
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    songtitle.setText("");
                                    curFile[0] = buff[7];
                                    curFile[1] = buff[8];
                                    // An id of 00 00 is stored but triggers no file-info request.
                                    // After 200 ms, the request carries the new id through
                                    // getInfoFile, followed by a song-info request.
                                    if (curFile[0] != (byte) 0x00 || curFile[1] != (byte) 0x00) {
                                        // This Handler and its runnable are created on the main
                                        // thread, where onReceive runs.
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
                                // The same 0, 3 and 4 mapping as the 0x20 case is applied. Any
                                // other value leaves the icon unchanged but is still stored in the
                                // state field.
                                int playState = DarkModeActivity.hexToInt(buff[5]);
                                if (btnPlayPause != null) {
                                    if (playState == 0) {
                                        Log.e("usbsd", "readMSG: stop");
                                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    } else if (playState == 3) {
                                        Log.e("usbsd", "readMSG: playing");
                                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                    } else if (playState == 4) {
                                        Log.e("usbsd", "readMSG: pause");
                                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    }
                                }
                                // The field is written explicitly, since a local variable named
                                // state exists in the 0x20 case.
                                this.state = playState;
                                int repeat = DarkModeActivity.hexToInt(buff[6]);

                                Log.e("setrepeat", "repeat : " + repeat);

                                // The repeat byte is passed on as an int, and updateRepeatState
                                // chooses the icon.
                                updateRepeatState(repeat);
                            }
                        }
                        break;
                    case (byte) 0x0B:
                        int bazzoke = DarkModeActivity.hexToInt(buff[5]);
                        int light = DarkModeActivity.hexToInt(buff[6]);
                        Log.e("Yossi", "readMSG: Type = ");
                        // For software type "A", the icon follows the device byte directly.
                        // Otherwise the shared Constans.BAZZOKE value also keeps the icon on.
                        if (Constans.SOFTWARE_TYPE.equals("A")) {
                            if (bazzoke == 0) {
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                            } else {
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                            }
                        } else {
                            // A change in the device's reported value clears the shared flag and
                            // records the new value, so a stale local "on" does not outlast a real
                            // change.
                            if (bazzoke != Constans.LAST_STATUS_BAZZOKE) {
                                Constans.BAZZOKE = 0;
                                Constans.LAST_STATUS_BAZZOKE = bazzoke;
                            }
                            // The off icon needs both the device byte and the shared flag at 0.
                            // For example, device 0 with BAZZOKE 1 still shows the on icon.
                            if (bazzoke == 0 && Constans.BAZZOKE == 0) {
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                            } else
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                        // The light byte is handed to Constans to restyle the light button.
                        Constans.changeBgLight(btnLight,light);
                        break;
                    case (byte) 0x0C:
                        Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(buff));
                        int surround = DarkModeActivity.hexToInt(buff[5]);
                        Log.e(TAG, "surround: " + surround);
                        if (surround == 0) {
                            btnSurround.setImageResource(R.drawable.ic_surround_off);
                        } else if (surround == 1) {
                            btnSurround.setImageResource(R.drawable.ic_surround_on);
                        }
                        break;
                    default:
                        break;
                }
            } else if (cmdType == (byte) 0x83) {
                switch (cmd) {
                    case (byte) 0x30:
                        int sumbidTitle = DarkModeActivity.hexToInt(buff[6]);
                        int sizebaseTitle = DarkModeActivity.hexToInt(buff[7]);
                        String songTils = "";
                        // Byte 7 gives the text length and byte 6 selects the charset used by
                        // Utility.convertByCharset. The text starts at byte 8, so a length of 12
                        // reads bytes 8 to 19.
                        if (sizebaseTitle != 0) {
                            songTils = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, 8 + sizebaseTitle), sumbidTitle);
                        }
                        // When the length byte is 0, songTils stays the "" literal, so this test
                        // fails and the shown title is left as it was.
                        if (songTils != "") {
                            songtitle.setText(songTils);
                            if (!songtitle.equals(songTils)) {
                                songTitle = songTils;
                            }
                        }
                        // A title reply requests artist and song info. The artist reply then
                        // requests the position, continuing the cycle.
                        DarkModeActivity.sendmessage(Constants.artist, TAG);
                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                        break;
                    case (byte) 0x31:
                        int unicode = DarkModeActivity.hexToInt(buff[6]);
                        int sizebase = DarkModeActivity.hexToInt(buff[7]);
                        String songArt = "";
                        // Uses the same layout as the title: byte 6 charset, byte 7 length, text
                        // from byte 8. An empty artist still overwrites the shown text with "".
                        if (sizebase != 0) {
                            songArt = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, 8 + sizebase), unicode);
                        }
                        // This is sent before the view is updated, so it goes out even if setText
                        // below throws.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        songArtist = songArt;
                        songartist.setText(songArt);
                        break;
                    default:
                        break;
                }
            } else if (cmdType == (byte) 0x82) {
                switch (cmd) {
                    case (byte) 0x04:
                        Log.e(TAG, "file info buff length: " + buff.length);
                        Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(buff));
                        // Byte 22 holds the title length in bytes, and the title starts at byte
                        // 23. Reading it through hexToInt keeps a length byte above 127 from
                        // becoming negative, assuming that helper returns the unsigned value.
                        int lenTitle = DarkModeActivity.hexToInt(buff[22]);
                        byte[] baseTitle;
                        String title;

                        // For example, a length of 10 takes bytes 23 to 32. Unless MCU is "BP",
                        // those bytes are decoded as UTF-16LE, which gives 5 characters.
                        if (lenTitle > 0) {
                            baseTitle = Arrays.copyOfRange(buff, 23, 23 + lenTitle);
                            title = new String(baseTitle);
                            // The default-charset decoding above is kept for "BP" and also remains
                            // when UTF-16LE is unsupported.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    title = new String(baseTitle, "UTF-16LE"); // "UTF-16LE" is for little endian
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // With no length, 11 bytes at offsets 11 to 21 are decoded with the
                            // platform default charset.
                            baseTitle = Arrays.copyOfRange(buff, 11, 22);
                            title = new String(baseTitle);

                        }
                        songtitle.setText(title);
                        break;
                    default:
                        break;
                }
            } else if (cmdType == (byte) 0x84) {
                switch (cmd) {
                    case (byte) 0x2B:
                        int mode = DarkModeActivity.hexToInt(buff[5]);
                        // The text is only stored in MicPrior. No view is updated here.
                        if (mode == 0) {
                            MicPrior = getString(R.string.micprior)+" On";
                        } else if (mode == 1) {
                            MicPrior = getString(R.string.micprior)+" Off";
                        }
                        break;
                    case (byte) 0x2E:
                        // The DBHelper is created on first use from the application context, and
                        // getActivity() must be non-null at that point. After the delete, file
                        // info is requested again for the stored file id.
                        if (dbHelper == null) {
                            dbHelper = new DBHelper(getActivity().getApplicationContext());
                        }
                        dbHelper.deleteDBFile();
                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Registration comes first, so any reply to the initial request below can reach readMSG.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action must match the one the sender broadcasts. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pma_9522_nowplaying_playback, container, false);
        // This is sent before the views are looked up. Replies go through the broadcast receiver,
        // and onReceive runs later on the main thread after this method returns.
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause1);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnDelete = (ImageButton) view.findViewById(R.id.delete);
        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        mProgress = view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        btnLight = (ImageButton) view.findViewById(R.id.light);

        // A tap on the album art shows the info panel, and a tap on the panel hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ptmInfo.getVisibility() != View.VISIBLE){
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                Log.e("onclick albumart","Clicked");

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
        // The circular bar works in milliseconds, because its maximum comes from the 0x21
        // duration.
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // This is set before the seek is sent, so the next accepted position report, which
                // may predate the seek, does not pull the bar back.
                touchSeekTime = true;
                // The drop position in ms is converted by DarkModeActivity.seekTime into a frame
                // and sent.
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // For example, progress 3725000 gives 3725 s, 62 min, 5 s, 2 remaining min and 1
                // h, which shows " 1:02:05 of " followed by the duration.
                int s = seekBar.getProgress() / 1000;
                int min = s / 60;
                int sec = s % 60;
                int mins = min % 60;
                int hour = min / 60;
                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", sec) + " of " + songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        // A new popup is built on every tap, and its width is 244 dp converted to pixels for this
        // display.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // For example, on a screen with density 3.0 this is 732 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(
                        v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The menu above always has Karaoke at position 1, so every model that
                        // opens this screen must take this branch. On other models, positions 0 to
                        // 2 map to the file list, change device and turn off.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                            // Position 0 sends stop_ptm before opening the file list, and position
                            // 1 opens the karaoke screen. Both use request code 1.
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                // The change-device path resets DarkModeActivity.currentMode,
                                // opens the device list with request code 99, marks
                                // Constans.FROMCHANGEDEVICE and pops this fragment off the back
                                // stack.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                // No screen change happens here. Only the command built by
                                // selectMode(17) is sent, plus a transition call.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                // Same steps as the matching branch's position 2, shifted to
                                // position 1 for the three-item layout.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {
                    }

                    ;
                });
                firaPopupMenu.show();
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
            public void onClick(View arg0) {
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
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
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
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.delete_record_playback, TAG);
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
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
            }
        });

        // The volume bar spans 0 to 30, and each step is sent as one char value through setVolume.
        SeekBarVol.setMax(30);
        // The listener returns false, so the SeekBar still gets the event and moves its own thumb.
        // The progress read on move is therefore the value after the thumb's update.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // This blocks incoming volume reports from moving the thumb during the
                        // drag.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only a changed step is sent. For example, dragging from 12 to 15 sends
                        // 13, 14 and 15 once each as the thumb passes them.
                        if (volumeNow !=
                                ((SeekBar) v).getProgress()) {
                            volumeNow =
                                    ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)
                                            volumeNow),
                                    TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms, volume reports are accepted again and the final position
                        // is sent once more, so the device ends at the released value even if a
                        // move step was missed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)
                                                ((SeekBar) v).getProgress()),
                                        TAG);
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
        // This pairs with the registration in onCreateView, so readMSG is no longer called with a
        // destroyed view.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Builds a 10-byte request: fixed bytes 0 to 6, the stored file id in bytes 7 and 8, and a
     * checksum in byte 9. It is sent on a file change and after the 0x84/0x2E reply.
     */
    public byte[] getInfoFile() {
        byte[] info = new byte[10];
        info[0] = (byte) 0x55;
        info[1] = (byte) 0xaa;
        info[2] = (byte) 0x04;
        info[3] = (byte) 0x02;
        info[4] = (byte) 0x04;
        info[5] = (byte) 0x00;
        info[6] = (byte) 0x00;
        // Uses the id stored from the last position report, so that report must have arrived
        // before the request is meaningful.
        info[7] = curFile[0];
        info[8] = curFile[1];
        byte sum = 0;

        // checksum: negated sum of bytes 2..8
        for (int i = 2; i < 9; i++) {
            sum += info[i];
        }
        // Bytes 2 to 9 then add to 0 modulo 256. For example, with id 00 05 the sum is
        // 04+02+04+00+00+00+05 = 0x0F, so byte 9 is 0xF1.
        info[9] = (byte) (0 - sum);
        return info;
    }

    /**
     * Turns the hex text of the array into a number. For example, 01 2C reads as 300.
     */
    public int hexarrayToInt(byte[] buff) {
        String hex = DarkModeActivity.bytesToHex(buff);
        // Parsing is done as an int. Four bytes whose first byte is 0x80 or higher exceed the int
        // range, and parseInt then throws NumberFormatException.
        int agInt = Integer.parseInt(hex, 16);
        return agInt;
    }

    /**
     * Called from the position report with its repeat byte. The parameter hides the state field.
     */
    public void updateRepeatState(int state) {
        // Reports can arrive while the fragment is detached or before the button exists, and in
        // that case the icon is left alone.
        if (repeat == null || getActivity() == null) return;

        // 0 shows repeat-on, 2 repeat-once and 3 shuffle. 1 and any other value keep the current
        // icon.
        switch (state) {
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
