/*
 * Drives the now-playing screen for record playback on a connected device, turning its binary
 * status messages into on-screen state and turning taps into commands sent through
 * DarkModeActivity.sendmessage. Each message arrives as a "sendingmessage" broadcast and goes to
 * readMSG, which picks a branch by byte 3 (group) and byte 4 (property) and updates play state,
 * elapsed and total time, title, artist, volume, surround, light and repeat icons. Many replies
 * send the next request, so title, artist, song info and position reports keep feeding each other
 * while the screen is shown. The volume, seek and file-change flows share flagVolume,
 * touchSeekTime and curFile between the touch handlers and readMSG. The receiver is registered in
 * onCreateView and unregistered in onDestroyView.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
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
 * Now playing screen for the PAS 8FF22 record playback mode.
 */

public class PAS_8FF22_PlayBackNowPlaying extends Fragment {
    private Context context;
    /**
     * Used as the log tag and also passed as the second argument of every sendmessage call from
     * this screen.
     */
    private String TAG = "PAS_8FF22_PLAYBACK";
    private ImageButton next, previous, btnPlayPause, btnBack, btnSurround,
            repeat, btnMute, btnSuperbass, btnEq, VolDown, VolUp, btnDelete, modeMenuButton, btnLight;
    private View view;
    /**
     * Cleared while a finger is on the volume bar, so volume reports from the device don't move
     * the bar under the user's finger; set again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Last volume sent while dragging, so ACTION_MOVE sends a command only when the bar's value
     * actually changes.
     */
    private int volumeNow;
    private SeekBar SeekBarVol;
    /**
     * Static, so it is shared by all instances; set when the user releases the seek dial so the
     * next position report is skipped instead of snapping the dial back.
     */
    public static boolean touchSeekTime;
    private FiraPopupMenu firaPopupMenu;
    TextView songtitle, songalbum, songartist, elapsedtime;
    CircularSeekBar mProgress;
    /**
     * songDuration is the formatted total length set by the 0x83/0x21 reply and appended after "
     * of " in every elapsed-time text.
     */
    private String songDuration = "", songTitle = "", songArtist = "";
    /**
     * Two-byte id of the file now playing, taken from bytes 7 and 8 of the 0x8B/0x03 report and
     * copied into the getInfoFile request; starts as 0,0.
     */
    private byte[] curFile = new byte[2];
    private int state = 0;
    private DBHelper dbHelper;
    private RelativeLayout ptmInfo;
    ImageView imvAlbumArt;
    private boolean flagSong;
    String MicPrior;

    //Receiver for device messages broadcast under "sendingmessage"
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // Broadcasts registered without a handler are delivered on the main thread, so readMSG
            // can update views directly.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    //Handle a message received from the device
    public void readMSG(byte[] readBuf) {
        // Both bytes widen to signed ints, so group values of 0x80 and above are compared against
        // (byte) casts, e.g. 0x83 becomes -125 on both sides.
        int msg_broadcast = readBuf[3];
        int msg_property = readBuf[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(readBuf));
        // Any exception while handling a message, such as an index past the end of a short buffer
        // or a call made after the fragment is detached, ends handling of that message silently.
        try {
            // This block is a separate if, so a 0x83 message also reaches the else-if chain below,
            // where properties 0x30 and 0x31 are handled.
            if (msg_broadcast == (byte) 0x83) {
                switch (msg_property) {
                    case 0x20:
                        // Local state shadows the field of the same name; here byte 6 holds it, 0
                        // and 4 show the play icon and 3 the pause icon.
                        int state = DarkModeActivity.hexToInt(readBuf[6]);
                        if (state == 0) btnPlayPause.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_play_dark));
                        else if (state == 3) btnPlayPause.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_pause_dark));
                        else if (state == 4) btnPlayPause.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_play_dark));
                        if (state == 4 || state == 0) {
                            // Bytes 15 to 18 become hex text parsed base 16, a big-endian
                            // millisecond count; e.g. 00 38 D6 C8 gives 3725000 ms.
                            String time = DarkModeActivity.bytesToHex(Arrays.copyOfRange(readBuf, 15, 19));
                            int duration = (int) Long.parseLong(time, 16);
                            int seconds = duration / 1000;
                            int minutes = seconds / 60;
                            int seconds1 = seconds % 60;
                            int minutes1 = minutes % 60;
                            int hours = minutes / 60;
                            // Tracing 3725000 ms: 3725 s, 62 min, seconds1 5, minutes1 2, hours 1,
                            // giving " 1:02:05"; %2d pads the hour with a space, not a zero.
                            elapsedtime.setText(String.format("%2d", hours) + ":"
                                    + String.format("%02d", minutes1) + ":"
                                    + String.format("%02d", seconds1) + " of "
                                    + songDuration);
                            mProgress.setProgress(duration);

                            // All three requests are queued with the same 100 ms delay on this
                            // thread's looper, so they run in the order posted: song info, title,
                            // artist.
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
                        // Requesting the position again after every 0x20 report keeps the position
                        // reports coming while the screen is open.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                    case 0x21:
                        // Same byte layout as the 0x20 elapsed time, but this is the total length;
                        // it becomes the dial's maximum, so dial progress and seek positions are
                        // in milliseconds.
                        String duration = DarkModeActivity.bytesToHex(Arrays.copyOfRange(readBuf, 15, 19));
                        int duration_int = (int) Long.parseLong(duration, 16);
                        int seconds = duration_int / 1000;
                        int minutes = seconds / 60;
                        int seconds1 = seconds % 60;
                        int minutes1 = minutes % 60;
                        int hours = minutes / 60;
                        songDuration =
                                String.format("%2d", hours) + ":"
                                        + String.format("%02d", minutes1) + ":"
                                        + String.format("%02d", seconds1);
                        mProgress.setMax(duration_int);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                }
            }
            // Groups 0x81, 0x8B, 0x83 and 0x82 below are exclusive of each other; only the 0x83
            // block above runs alongside one of them.
            if (msg_broadcast == ((byte) 0x81)) {
                switch (msg_property) {
                    case 0x02:
                        int modeRecord = DarkModeActivity.hexToInt(readBuf[5]);
                        Log.e(TAG, "mode record: " + modeRecord);
                        break;
                }
            } else if (msg_broadcast == ((byte) 0x8B)) {
                switch (msg_property) {
                    case 0x05:
                        final int mute = DarkModeActivity.hexToInt(readBuf[5]);
                        int volume = DarkModeActivity.hexToInt(readBuf[6]);
                        // Ignores reported volume while the user is dragging the bar; the mute
                        // icon is still updated.
                        if (flagVolume){
                            Log.e(TAG, "readMSG: vol " + volume);
                            SeekBarVol.setProgress(volume);
                        }
                        if (mute == 0) {
                            btnMute.setImageResource(R.drawable.ic_volume_2);
                        } else {
                            btnMute.setImageResource(R.drawable.ic_volume_off_2);
                        }
                        break;
                    case 0x03:
                        // Position reports are ignored while USBSDListActivity.requestAllSong is
                        // set.
                        if (!USBSDListActivity.requestAllSong) {
                            Log.e(TAG, "buff length: " + readBuf.length);
                            // Only 14-byte reports are read: state at byte 5, play mode at byte 6,
                            // file id at bytes 7 and 8, elapsed milliseconds at bytes 9 to 12.
                            if (readBuf.length == 14){
                                String time = DarkModeActivity.bytesToHex(Arrays.copyOfRange(readBuf, 9, 13));
                                int duration = (int) Long.parseLong(time, 16);
                                int seconds = duration / 1000;
                                int minutes = seconds / 60;
                                int seconds1 = seconds % 60;
                                int minutes1 = minutes % 60;
                                int hours = minutes / 60;

                                Log.e("ptm", "readMSG: " + touchSeekTime);
                                // The first report after a user seek is skipped and the flag is
                                // cleared, so the text set in onStopTrackingTouch stays until the
                                // device reports the new position.
                                if (!touchSeekTime) {
                                    Log.e("ptm", "readMSG: " + String.format("%02d", minutes1) + ":"
                                            + String.format("%02d", seconds1));
                                    elapsedtime.setText(String.format("%2d", hours) + ":"
                                            + String.format("%02d", minutes1) + ":"
                                            + String.format("%02d", seconds1) + " of " + songDuration);
                                    mProgress.setProgress(duration);
                                } else
                                    touchSeekTime = false;

                                // A changed file id resets the dial, stops the position reports
                                // and clears the title before the new id is stored.
                                if (curFile[0] == readBuf[7] && curFile[1] == readBuf[8])
                                    Log.e("usbsdnow", "file sama ");
                                else {
                                    Log.e("usbsdnow", "file beda ");
                                    mProgress.setProgress(0);
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    songtitle.setText("");
                                    curFile[0] = readBuf[7];
                                    curFile[1] = readBuf[8];
                                    // An id of 0,0 sends no info request; otherwise, 200 ms later,
                                    // the file-info request built from the new curFile and a
                                    // song-info request are sent.
                                    if (curFile[0] != 0 || curFile[1] != 0) {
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
                                // Byte 5 holds play state here, using the same 0, 3 and 4 icon
                                // mapping as the 0x20 reply.
                                int state = DarkModeActivity.hexToInt(readBuf[5]);
                                if (btnPlayPause != null){
                                    if (state == 0){
                                        Log.e("usbsd", "readMSG: stop" );
                                        btnPlayPause.setImageDrawable(
                                                getResources().getDrawable(R.drawable.ic_play_dark));
                                    } else if (state == 3){
                                        Log.e("usbsd", "readMSG: playing" );
                                        btnPlayPause.setImageDrawable(
                                                getResources().getDrawable(R.drawable.ic_pause_dark));
                                    } else if (state == 4){
                                        Log.e("usbsd", "readMSG: pause" );
                                        btnPlayPause.setImageDrawable(
                                                getResources().getDrawable(R.drawable.ic_play_dark));
                                    }
                                }
                                // The play state is also kept in the field, which the local
                                // variable of the same name hides.
                                this.state = state;
                                int playMode = DarkModeActivity.hexToInt(readBuf[6]);
                                Log.e("setrepeat", "repeat : " + playMode);
                                updateRepeatState(playMode);
                            }
                        }
                        break;
                    case 0x0B:
                        // Byte 6 carries the light value; Constans.changeBgLight updates the light
                        // button from it.
                        int light = DarkModeActivity.hexToInt(readBuf[6]);
                        Constans.changeBgLight(btnLight, light);
                        break;
                    case 0x0C:
                        Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(readBuf));
                        int surround = DarkModeActivity.hexToInt(readBuf[5]);
                        Log.e(TAG, "surround: " + surround);
                        // Byte 5 selects the icon: 0 off, 1 on; any other value leaves the icon as
                        // it was.
                        if (surround == 0) {
                            btnSurround.setImageResource(R.drawable.ic_surround_off);
                        } else if (surround == 1) {
                            btnSurround.setImageResource(R.drawable.ic_surround_on);
                        }
                        break;
                }
            } else if (msg_broadcast == (byte) (0x83)) {
                String title = "";
                switch (msg_property) {
                    case 0x30:
                        // Byte 6 gives the encoding passed to Utility.convertByCharset and byte 7
                        // the text length; the text starts at byte 8, so a length of 10 reads
                        // bytes 8 to 17.
                        int encoding = DarkModeActivity.hexToInt(readBuf[6]);
                        int length = DarkModeActivity.hexToInt(readBuf[7]);
                        if (length != 0) {
                            byte[] metainfo = Arrays.copyOfRange(readBuf, 8, length + 8);
                            title = Utility.convertByCharset(metainfo, encoding);
                        }
                        if (title != "") {
                            songtitle.setText(title);
                            if (!songtitle.equals(title)) songTitle = title;
                        }
                        // A title reply requests the artist and song info next, and the artist
                        // reply requests the position, so one request leads to a chain of replies.
                        DarkModeActivity.sendmessage(Constants.artist, TAG);
                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                        break;
                    case 0x31:
                        encoding = DarkModeActivity.hexToInt(readBuf[6]);
                        length = DarkModeActivity.hexToInt(readBuf[7]);
                        if (length != 0) {
                            byte[] metainfo = Arrays
                                    .copyOfRange(readBuf, 8, length + 8);
                            title = Utility.convertByCharset(metainfo, encoding);
                        }
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        // With a length of 0 the artist stays "" and the artist text is cleared.
                        songArtist = title;
                        songartist.setText(songArtist);
                        break;
                }
            } else if (msg_broadcast == (byte) 0x82) {
                switch (msg_property) {
                    case 0x04:
                        Log.e(TAG, "file info buff length: " + readBuf.length);
                        Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(readBuf));
                        String songtitle = "";
                        String trackInfo;
                        // Byte 22 holds the name length and the name starts at byte 23.
                        int trackInfolength = DarkModeActivity.hexToInt(readBuf[22]);
                        if (trackInfolength > 0) {
                            trackInfo = new String(Arrays.copyOfRange(readBuf, 23, trackInfolength + 23));
                            // The bytes are first read with the platform default charset; unless
                            // Constans.MCU equals "BP" ignoring case, they are read again as
                            // UTF-16LE.
                            if(!Constans.MCU.equalsIgnoreCase("BP")){
                                try {
                                    trackInfo = new String(Arrays.copyOfRange(readBuf, 23, trackInfolength + 23), "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // With no name length, the 11 bytes at offsets 11 to 21 are used
                            // instead, since the end index 22 is exclusive.
                            trackInfo = new String(Arrays.copyOfRange(readBuf, 11, 22));
                        }
                        songtitle += trackInfo;
                        // The local songtitle String hides the TextView field, so the field is
                        // reached through the outer-class reference.
                        PAS_8FF22_PlayBackNowPlaying.this.songtitle.setText(songtitle);
                        break;
                }
            } else if (msg_broadcast == (byte) 0x84){
                switch (msg_property){
                    case 0x2B:
                        // Byte 5 of 0 gives the "On" label and 1 gives "Off"; other values leave
                        // MicPrior unchanged.
                        int stateMicPrior = DarkModeActivity.hexToInt(readBuf[5]);
                        if (stateMicPrior == 0)
                            MicPrior = getString(R.string.micprior) + " On";
                        else if (stateMicPrior == 1)
                            MicPrior = getString(R.string.micprior) + " Off";
                        break;
                    case 0x2E:
                        // DBHelper is built lazily from the application context on the first 0x2E
                        // message and reused after that.
                        if (dbHelper == null)
                            dbHelper =  new DBHelper(getActivity().getApplicationContext());
                        dbHelper.deleteDBFile();
                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the registration is
        // paired with the unregister in onDestroyView.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        context = getActivity().getApplicationContext();
        view = inflater.inflate(
                R.layout.fragment_pas_8ff22_nowplaying_playback, container,
                false);
        // Sent before the views are bound; the reply can only be handled on the main thread after
        // this method returns, when the views are set.
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        btnPlayPause = view.findViewById(R.id.play_pause1);
        btnBack = view.findViewById(R.id.btn_back);
        btnSurround = view.findViewById(R.id.surround);
        repeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnEq = view.findViewById(R.id.equalizer);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnDelete = view.findViewById(R.id.delete);
        songtitle = view.findViewById(R.id.song_title);
        songalbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = view.findViewById(R.id.ptm_info);
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnLight = view.findViewById(R.id.light);

        // Tapping the album art shows the info panel, and tapping the panel hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
                Log.e("onclick albumart", "Clicked");
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // A TextView must be selected for a marquee ellipsize to scroll.
        songtitle.setSelected(true);
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before sending so the next position report, which may still carry the old
                // time, is skipped.
                touchSeekTime = true;
                // Progress is in milliseconds because the dial's maximum was set from the track
                // duration in milliseconds.
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                int duration_int = seekBar.getProgress();
                int seconds = duration_int / 1000;
                int minutes = seconds / 60;
                int seconds1 = seconds % 60;
                int minutes1 = minutes % 60;
                int hours = minutes / 60;
                elapsedtime.setText(String.format("%2d", hours) + ":"
                        + String.format("%02d", minutes1) + ":"
                        + String.format("%02d", seconds1) + " of "
                        + songDuration);
            }
            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp to pixels for the popup width, e.g. 488 px at a display density
                // of 2.0.
                int dp244 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton,
                        dp244);

                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu
                        .setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position, long identifier) {
                                // Position 0 stops position reports and opens the file list, 1
                                // switches device, 2 sends the mode-17 selection to the device.
                                switch (position) {
                                    case 0:
                                        DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                        Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 1:
                                        // Resets the current mode, sets Constans.FROMCHANGEDEVICE,
                                        // opens the device list and pops this fragment from the
                                        // back stack.
                                        DarkModeActivity.currentMode = 0;
                                        Intent devicelist_intent = new Intent(getContext(), DeviceListActivity.class);
                                        startActivityForResult(devicelist_intent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 2:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });

        // Returning true consumes the long press, so the click handler above doesn't also send
        // next_color.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {//btnback
            @Override
            public void onClick(View view) {
                // Pops this fragment and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {//btnprev
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {//btnnext
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });

        btnPlayPause.setOnClickListener(new View.OnClickListener() {//btnpause
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {//btnsurround
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {//btnmute
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {//btnrepeat
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {//btnsuperbass
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {//btneq
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        VolDown.setOnClickListener(new View.OnClickListener() {//btnvoldown
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {//btnvolup
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {//btndelete
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.delete_record_playback, TAG);
            }
        });

        // Range 0 to 30; the bar's value is sent to the device cast to char through
        // DarkModeActivity.setVolume.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Blocks volume reports from moving the bar until 500 ms after release.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Reads the bar's value while dragging and sends a command only when it
                        // differs from volumeNow.
                        if (volumeNow != ((SeekBar) v).getProgress()){
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(
                                    DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the final bar value is sent again and volume reports are
                        // allowed to move the bar.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(
                                        DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),
                                        TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar process the touch itself and move its thumb.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is torn down so readMSG is no longer called for this
        // fragment's views.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Builds the 10-byte file-info request for the file in curFile: fixed bytes 0 to 6, the file
     * id in bytes 7 and 8, and a check byte in byte 9.
     */
    public byte[] getInfoFile() {
        byte[] payload = new byte[10];
        payload[0] = (byte)0x55;
        payload[1] = (byte) 0xaa;
        payload[2] = (byte) 0x04;
        payload[3] = (byte) 0x02;
        payload[4] = (byte) 0x04;
        payload[5] = (byte) 0x00;
        payload[6] = (byte) 0x00;
        payload[7] = curFile[0];
        payload[8] = curFile[1];
        byte check = 0;
        // Bytes 2 to 8 are summed in a wrapping byte and byte 9 is their negation, so bytes 2 to 9
        // sum to zero mod 256; for id 00 05 the sum is 0x0F and the check byte 0xF1.
        for (int i = 2; i < (payload.length - 1); i++) {
            check += payload[i];
        }
        payload[9] = (byte) (0 - check);
        return payload;
    }

    /**
     * Joins the bytes as hex text and parses it base 16, so {0x01, 0x2C} gives 300; more than four
     * bytes, or a first byte of 0x80 or more, makes Integer.parseInt throw NumberFormatException.
     */
    public int hexarrayToInt(byte[] hex){
        String hexdata = DarkModeActivity.bytesToHex(hex);
        int value = Integer.parseInt(hexdata, 16);
        return value;
    }

    /**
     * Skips the update when the repeat button is not bound or the fragment is detached; 0 shows
     * repeat-all, 2 repeat-once, 3 shuffle, and any other value leaves the icon as it was.
     */
    public void updateRepeatState(int repeat){
        if (this.repeat != null && getActivity() != null){
            if (repeat == 0) this.repeat.setImageResource(
                    R.drawable.ic_repeat_on);
            else if (repeat == 2) this.repeat.setImageResource(
                    R.drawable.ic_repeat_once);
            else if (repeat == 3) this.repeat.setImageResource(
                    R.drawable.ic_shuffle_on);
        }
    }
}
