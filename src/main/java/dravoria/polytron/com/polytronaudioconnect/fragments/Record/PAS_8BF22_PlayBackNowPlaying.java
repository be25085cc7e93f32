/*
 * Shows and controls playback on a connected audio device: it turns incoming status frames into
 * screen updates and turns button, seek and volume gestures into outgoing commands. Each frame
 * arrives as a "sendingmessage" broadcast whose byte array goes to readMSG, which dispatches on
 * the command byte at index 3 and the sub-command byte at index 4. Several handlers send follow-up
 * requests through DarkModeActivity.sendmessage, so one answer triggers the next query. State
 * shared between incoming frames and user gestures lives in fields such as curFile, songDuration,
 * flagVolume and touchSeekTime. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so frames are handled only while the view exists.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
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
import android.widget.LinearLayout;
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

public class PAS_8BF22_PlayBackNowPlaying extends Fragment{
    private String TAG = "PLAYBACK";

    private View view;
    private ImageButton next, previous, btnPlayPause, btnBack, repeat;
    private ImageButton btnSurround, btnMute, btnSuperbass, btnEq, VolDown, VolUp, btnDelete;
    private ImageButton btnLight;
    private LinearLayout layoutLight;

    /**
     * False while a finger is on the volume bar, so volume frames from the device do not move the
     * thumb under the user; it is set back to true 500 ms after release.
     */
    private boolean flagVolume = true;
    private SeekBar SeekBarVol;
    private Context context;
    /**
     * Formatted total length such as " 0:03:45", built from a duration frame and appended after "
     * of " on each elapsed-time update; it stays empty until such a frame arrives.
     */
    private String songDuration = "";
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte number of the file the device last reported as current, compared with bytes 7 and 8
     * of each status frame to detect a track change; it starts as {0, 0}, which is treated as no
     * file.
     */
    private byte[] curFile = new byte[2];
    /**
     * Last volume level sent during a drag, so a move event sends a command only when the level
     * actually changes.
     */
    private int volumeNow;

    /**
     * Static, so it is shared by every instance; set when the user releases the circular seek bar
     * and cleared by the next status frame, which it stops from overwriting the position the user
     * just chose.
     */
    public static boolean touchSeekTime = false;
    private RelativeLayout ptmInfo;
    private ImageView imvAlbumArt;

    TextView songtitle, songartist, songalbum, elapsedtime;
    String MicPrior;
    CircularSeekBar mProgress;

    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;

    private DBHelper dbHelper;
    private boolean flagSong;

    /**
     * Last play-state value taken from byte 5 of a status frame.
     */
    private int state = 0;

    /**
     * Bytes 3 and 4 are read before the try block, so the array must hold at least five bytes; any
     * exception thrown inside the try, from a short frame, a bad hex string or a detached
     * fragment, is caught and the frame is dropped.
     */
    public void readMSG(byte[] buff) {
        // Both values are sign-extended from bytes, and the constants they are compared with are
        // cast to byte, so for example 0x83 matches as -125 on both sides.
        int sub = buff[4];
        int cmd = buff[3];
        Log.e(TAG, "msg: "+ DarkModeActivity.bytesToHex(buff));
        try {
            if (cmd == (byte) 0x83) {
                if (sub == (byte) 0x20) {
                    // hexarrayToInt reads the byte as unsigned, so here val is 0 to 255 rather
                    // than -128 to 127.
                    int val = hexarrayToInt(Arrays.copyOfRange(buff, 6, 7));
                    if (val == 0x00) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (val == 0x03) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (val == 0x04) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // Only in states 0x00 and 0x04, where the play icon is shown, is the position
                    // at bytes 15 to 18 shown here and the song info, title and artist requested
                    // again.
                    if (val == 0x04 || val == 0x00) {
                        long Hour = 0, Minute = 0, Second = 0;
                        // The four bytes are read as big-endian milliseconds; casting to int keeps
                        // the low 32 bits of the parsed long.
                        int ptm2 = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                        // Worked example: 3725000 ms gives 3725 s, then 62 min and 5 s, then 1 h
                        // and 2 min, shown as " 1:02:05"; "%2d" pads the hour with a space, not a
                        // zero.
                        Second = ptm2 / 1000;
                        Minute = Second / 60;
                        Second = Second % 60;
                        Hour = Minute / 60;
                        Minute = Minute % 60;
                        elapsedtime.setText(String.format("%2d", Hour) + ":" + String.format("%02d", Minute) + ":" + String.format("%02d", Second) +  " of " + songDuration);
                        mProgress.setProgress(ptm2);
                        // The Handler is built on the thread running onReceive, the main thread
                        // for a receiver registered this way, so the UI work in readMSG and these
                        // posts all run on one looper.
                        Handler handlerSongControl = new Handler();
                        // All three requests use the same 100 ms delay, and posts with equal times
                        // run in posting order, so song info goes out first, then title, then
                        // artist.
                        handlerSongControl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        }, 100);
                        handlerSongControl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.title, TAG);
                            }
                        }, 100);
                        handlerSongControl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.artist, TAG);

                            }
                        }, 100);
                    }
                    // Sent for every sub-command 0x20 frame, whatever the play state, so the
                    // device keeps being asked for position updates.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } if (sub == (byte) 0x21) {
                    // Duration frame: the same four bytes at 15 to 18 hold the total length in
                    // milliseconds, which becomes the bar maximum and the text after " of ".
                    long Hour = 0, Minute = 0, Second = 0;
                    String ptm = "";
                    ptm = (DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)));
                    int ptm2 = (int) Long.parseLong(ptm, 16);
                    Second = ptm2 / 1000;
                    Minute = Second / 60;
                    Second = Second % 60;
                    Hour = Minute / 60;
                    Minute = Minute % 60;
                    songDuration = String.format("%2d", Hour) + ":" + String.format("%02d", Minute) + ":" + String.format("%02d", Second);
                    // Setting the maximum in milliseconds lets the progress values from later
                    // position frames be passed to setProgress without scaling.
                    mProgress.setMax(ptm2);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }
            }
            // Runs for every frame after the block above; 0x83 frames with sub-command 0x20 or
            // 0x21 match none of these branches, while 0x30 and 0x31 are handled here.
            if (cmd == (byte) 0x81 && sub == (byte) 0x02) {
                int val = hexarrayToInt(Arrays.copyOfRange(buff, 5, 6));
                Log.e(TAG, "mode record: " + val);
            } else if (cmd == (byte) 0x8B && sub == (byte) 0x05) {
                int mute = hexarrayToInt(Arrays.copyOfRange(buff, 5, 6));
                int val = hexarrayToInt(Arrays.copyOfRange(buff, 6, 7));
                // Device volume is ignored while the user is dragging, so the thumb does not jump
                // back.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + val);
                    SeekBarVol.setProgress(val);
                }
                // Byte 5 drives the mute icon: 0 shows the speaker icon and any other value shows
                // the muted icon.
                if (mute == 0) btnMute.setImageResource(R.drawable.ic_volume_2);
                else btnMute.setImageResource(R.drawable.ic_volume_off_2);
            } else if (cmd == (byte) 0x83 && sub == (byte) 0x30) {
                // Title frame: byte 6 selects the character set passed to Utility.convertByCharset
                // and byte 7 gives the text length, starting at byte 8; a length of 0 leaves the
                // title empty and the label unchanged.
                int code_page = hexarrayToInt(Arrays.copyOfRange(buff, 6, 7));
                int len = hexarrayToInt(Arrays.copyOfRange(buff, 7, 8));
                String title = "";
                if (len != 0) title = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, len + 8), code_page);
                if (title != "") {
                    songtitle.setText(title);
                    if (!(songtitle.equals(title))) songTitle = title;
                }
                // After a title comes in, the artist and song info are requested so the labels
                // fill in one after another.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);

            } else if (cmd == (byte) 0x83 && sub == (byte) 0x31) {
                int code_page = hexarrayToInt(Arrays.copyOfRange(buff, 6, 7));
                int len = hexarrayToInt(Arrays.copyOfRange(buff, 7, 8));
                String artist = "";
                if (len != 0) artist = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, len + 8), code_page);
                // Position is requested again before the artist labels are updated, so polling
                // continues even when the artist is empty.
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                songArtist = artist;
                songartist.setText(artist);
            } else if (cmd == (byte) 0x8B && sub == (byte) 0x03) {
                // Status frames are skipped while USBSDListActivity.requestAllSong is set, and
                // only 14-byte frames are parsed, since the fields read below reach index 12.
                if (!USBSDListActivity.requestAllSong) {
                    Log.e(TAG, "buff length: " + buff.length);
                    if (buff.length == 14) {
                        long Hour = 0, Minute = 0, Second = 0;
                        String ptm = "";
                        // In this frame the position is at bytes 9 to 12, not 15 to 18 as in the
                        // frames above.
                        ptm = (DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 9, 13)));
                        int ptm2 = (int) Long.parseLong(ptm, 16);
                        Second = ptm2 / 1000;
                        Minute = Second / 60;
                        Second = Second % 60;
                        Hour = Minute / 60;
                        Minute = Minute % 60;
                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // The first status frame after a seek release is not shown, so the text
                        // set in onStopTrackingTouch stays until the next frame; the flag is
                        // cleared here either way.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", Minute) + ":" + String.format("%02d", Second));
                            elapsedtime.setText(String.format("%2d", Hour) + ":" + String.format("%02d", Minute) + ":" + String.format("%02d", Second) +  " of " + songDuration);
                            mProgress.setProgress(ptm2);
                        } else {
                            touchSeekTime = false;
                        }


                        // Bytes 7 and 8 hold the current file number; when they match curFile
                        // nothing more is done for the file.
                        if (curFile[0] == buff[7] && curFile[1] == buff[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");
                            // On a file change the ring is reset, position updates are stopped and
                            // the title is blanked before curFile takes the new number.
                            mProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");

                            curFile[0] = buff[7];
                            curFile[1] = buff[8];
                            // A file number of 0x0000 is treated as no file, so no info request is
                            // scheduled.
                            if (!(curFile[0] == 0x00 && curFile[1] == 0x00)) {
                                Handler handler = new Handler();
                                // After a 200 ms wait, the file info request from getInfoFile,
                                // built from the curFile just stored, is sent, followed by a
                                // song-info request.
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
                        // Byte 5 is the play state (0x00 and 0x04 show play, 0x03 shows pause);
                        // other values leave the icon unchanged but are still stored in state.
                        int val = hexarrayToInt(Arrays.copyOfRange(buff, 5, 6));
                        if (btnPlayPause != null) {
                            if (val == 0x00) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (val == 0x03) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (val == 0x04) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }
                        state = val;
                        // Byte 6 is the repeat mode, passed to updateRepeatState.
                        val = hexarrayToInt(Arrays.copyOfRange(buff, 6, 7));
                        Log.e("setrepeat", "repeat : " + val);
                        updateRepeatState(val);
                    }
                }
            } else if (cmd == (byte) 0x82 && sub == (byte) 0x04) {
                Log.e(TAG, "file info buff length: " + buff.length);
                Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(buff));
                String s = "";
                // File-info frame: byte 22 is the name length; when it is positive the name starts
                // at byte 23, so len becomes the end index of the copy.
                int len = hexarrayToInt(Arrays.copyOfRange(buff, 22, 23));
                if (len > 0) {
                    len += 23;
                    // copyOfRange pads with zero bytes if the end passes the frame length, so a
                    // length byte larger than the data gives trailing zeros rather than an
                    // exception.
                    byte[] newbuf = Arrays.copyOfRange(buff, 23, len);
                    s = new String(newbuf);
                    // The bytes are first decoded with the platform charset and, unless
                    // Constans.MCU equals "BP" (ignoring case), decoded again as UTF-16LE, which
                    // replaces the first result.
                    if (!(Constans.MCU.equalsIgnoreCase("BP"))) {
                        try {
                            s = new String(newbuf, "UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With a zero length the name is taken from the fixed 11 bytes at indexes 11
                    // to 21 instead.
                    byte[] newbuf = Arrays.copyOfRange(buff, 11, 22);
                    s = new String(newbuf);
                }
                songtitle.setText(s);
            } else if (cmd == (byte) 0x84 && sub == (byte) 0x2B) {
                // Byte 5 selects the suffix: 0 gives " On", 1 gives " Off", and any other value
                // leaves MicPrior as it was.
                if (hexarrayToInt(Arrays.copyOfRange(buff, 5, 6)) == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (hexarrayToInt(Arrays.copyOfRange(buff, 5, 6)) == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            } else if (cmd == (byte) 0x8B && sub == (byte) 0x0B) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                int val = hexarrayToInt(Arrays.copyOfRange(buff, 6, 7));
                // Byte 6 of this frame is handed to Constans.changeBgLight with the light button.
                Constans.changeBgLight(btnLight, val);
            } else if (cmd == (byte) 0x8B && sub == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                int val = hexarrayToInt(Arrays.copyOfRange(buff, 5, 6));
                Log.e(TAG, "surround: " + val);
                // Surround state is in byte 5: 0 shows the off icon, 1 the on icon, and other
                // values leave the icon as it is.
                if (val == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (val == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (cmd == (byte) 0x84 && sub == (byte) 0x2E) {
                // The helper is created on first use with the application context; after its file
                // is deleted, info for the current file is requested again.
                if (dbHelper == null) dbHelper = new DBHelper(getActivity().getApplicationContext());
                dbHelper.deleteDBFile();
                DarkModeActivity.sendmessage(getInfoFile(), TAG);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Passes each broadcast's "databuff" byte array straight to readMSG on the thread that
     * delivers the broadcast; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + title);
            byte[] msg = intent.getByteArrayExtra("databuff");
            readMSG(msg);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered as not exported, so only broadcasts from this app reach it; onDestroyView
        // unregisters it, pairing every view creation with one unregistration.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        context = getActivity().getApplicationContext();

        view = inflater.inflate(R.layout.fragment_pas_8f12_nowplaying_playback, container, false);
        // Position updates are requested as soon as the layout is inflated, before listeners are
        // attached; replies are handled by the receiver registered just above.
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

        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = view.findViewById(R.id.ptm_info);
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnLight = view.findViewById(R.id.light);
        layoutLight = view.findViewById(R.id.lay_light);
        // The light controls start out hidden in the layout and are shown only when the connected
        // device name matches this value, ignoring case.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8CF28")) {
            layoutLight.setVisibility(View.VISIBLE);
        }
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tap sends the next-color command; long press sends the random-color command and
                // returns true, so the tap handler does not also fire.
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
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art shows the position panel, and tapping the panel hides it
                // again.
                if (ptmInfo.getVisibility() != View.VISIBLE) ptmInfo.setVisibility(View.VISIBLE);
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
        // An alpha of 0 hides the pointer, so the ring acts mainly as a progress display.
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

            // Progress is in milliseconds because the maximum was set from the duration frame;
            // releasing at 95000 sends a seek to that value and shows " 0:01:35" right away, while
            // touchSeekTime keeps the next status frame from overwriting it.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                long Hour = 0, Minute = 0, Second = 0;
                int ptm = seekBar.getProgress() / 1000;
                Second = ptm;
                Minute = Second / 60;
                Second = Second % 60;
                Hour = Minute / 60;
                Minute = Minute % 60;

                elapsedtime.setText(String.format("%2d", Hour) + ":" + String.format("%02d", Minute) + ":" + String.format("%02d", Second) +  " of " + songDuration);
            }
        });
        // Builds a new popup on each tap, sized to at most 244 dp converted to pixels; the
        // positions in the click handler follow the order of the addMenuItem calls.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point p = new Point();
                display.getSize(p);
                int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, maxWidth);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Position updates are stopped before the file list opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Changing device resets the current mode to 0, marks
                                // Constans.FROMCHANGEDEVICE and pops this fragment off the back
                                // stack after starting the device list.
                                DarkModeActivity.currentMode = 0;
                                Intent intentDevice = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intentDevice, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                Intent inKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(inKaraoke, 1);
                                break;
                            case 3:
                                // The last item only sends a mode-select command with 0x11 and
                                // plays the exit animation; the fragment stays on screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }
                });

                firaPopupMenu.show();

            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back pops this fragment and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentK = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intentK, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentK = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intentK, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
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
        // The device volume range is 0 to 30, so this maximum lets volume frames be applied to the
        // bar unchanged.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener sees each event before the SeekBar updates its own progress;
                // returning false lets the SeekBar still handle the touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    // On release the final level is sent after 500 ms, once the bar has taken the
                    // last position, and device volume updates are accepted again.
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves send a volume command only when the level differs from the last
                        // one sent, so holding the finger still sends nothing more.
                        if (volumeNow != ((SeekBar)v).getProgress()) {
                            volumeNow = ((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it, broadcasts would keep reaching
        // a fragment whose views are gone.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }
    /**
     * Maps the repeat byte to an icon: 0 repeat, 2 repeat-once, 3 shuffle; any other value, such
     * as 1, leaves the current icon. Returns early if the view is not built yet or the fragment
     * has no activity.
     */
    public void updateRepeatState(int repeatState) {
        if (repeat == null || getActivity() == null) return;
        switch (repeatState) {
            case 0:
                repeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 3:
                repeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
            case 2:
                repeat.setImageResource(R.drawable.ic_repeat_once);
                break;
        }
    }

    /**
     * Builds a 10-byte request for info on the file numbered by curFile, starting with header
     * bytes 0x55 0xAA, with the file number in bytes 7 and 8 and a checksum in byte 9. Example:
     * curFile {0x00, 0x05} gives a sum of 4+2+4+0+0+0+5 = 15 and checksum 0xF1.
     */
    public byte[] getInfoFile() {
        byte[] msg = new byte[10];
        int chk = 0;
        msg[0] = 0x55;
        msg[1] = (byte) 0xAA;
        msg[2] = 0x04;
        msg[3] = 0x02;
        msg[4] = 0x04;

        msg[5] = 0x00;
        msg[6] = 0x00;
        msg[7] = curFile[0];
        msg[8] = curFile[1];
        // checksum: negated sum of bytes 2..8
        for (int i=2; i < msg.length - 1; i++) {
            // Bytes are signed in Java, so values of 0x80 and up add negative numbers, but the low
            // 8 bits kept in msg[9] match an unsigned sum taken modulo 256.
            chk += msg[i];
        }
        chk = 0 - chk;
        msg[9] = (byte)chk;

        return msg;
    }

    /**
     * Converts the bytes to a hex string and parses it, so one byte yields 0 to 255 instead of the
     * signed value; an input long enough to pass the int range makes parseInt throw.
     */
    public int hexarrayToInt(byte[] bytes) {
        String str = DarkModeActivity.bytesToHex(bytes);
        int val= Integer.parseInt(str, 16);
        return val;
    }
}
