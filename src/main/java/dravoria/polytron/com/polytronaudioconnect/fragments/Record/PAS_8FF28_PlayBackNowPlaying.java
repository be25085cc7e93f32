/*
 * Runs the now-playing screen for playback of recorded files on a connected device. Taps and drags
 * become command byte arrays sent through sendmessage. Device replies arrive as "sendingmessage"
 * broadcasts, and readMSG decodes them to update icons, text and progress. The receiver is
 * registered in onCreateView before the first request goes out and unregistered in onDestroyView.
 * Many replies trigger further requests: status and length replies ask for the position again, a
 * title reply asks for the artist and song info, and a new two-byte file id in a position report
 * leads to a file-info request built by getInfoFile. All positions are milliseconds, shared by the
 * circular seek bar, the elapsed label and songDuration.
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

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.currentMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.seekTime;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;
import static dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity.requestAllSong;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.artist;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.delete_record_playback;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.mute;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.next_color;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.prev;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.random_color;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.request_ptm;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.set_repeat;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.songinfo;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.stop_ptm;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.surround;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.title;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.voldown;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.volup;
import static dravoria.polytron.com.polytronaudioconnect.utils.Utility.convertByCharset;

public class PAS_8FF28_PlayBackNowPlaying extends Fragment {
    private View view;
    private Context context;
    private String TAG = "PLAYBACK";
    private ImageButton btnPlayPause, next, previous, btnMute, btnEq, btnBack, btnSuperbass, VolDown, VolUp, repeat, btnSurround,btnLight, btnDelete;
    private SeekBar SeekBarVol;
    /**
     * Last volume sent during a drag. ACTION_MOVE compares against it, so dragging within one step
     * sends nothing new.
     */
    private int volumeNow;
    /**
     * True lets volume reports from the device move the slider. It is false from finger-down until
     * 500 ms after the finger lifts, so reports cannot pull the thumb away mid-drag.
     */
    private boolean flagVolume = true;
    String MicPrior;
    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;
    ImageView imvAlbumArt;
    private RelativeLayout ptmInfo;
    /**
     * Formatted track length from the 0x21 reply, appended after " of " in the elapsed label. It
     * stays empty until that reply arrives.
     */
    private String songDuration = "";
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Static, so it is shared by every instance. It is set when the user finishes a seek and
     * cleared by the next position report. That report then skips its display update, so the old
     * position cannot overwrite the seek.
     */
    public static boolean touchSeekTime = false;
    TextView elapsedtime, songtitle, songalbum, songartist;
    CircularSeekBar mProgress;
    /**
     * Two-byte id of the file now shown. It starts as {0, 0}, so the first report carrying any
     * other id counts as a file change. getInfoFile copies it into the request.
     */
    private byte[] curFile = new byte[2];
    /**
     * Last play state taken from byte 5 of a position report (0, 3 or 4 select icons).
     */
    private int state = 0;
    private boolean flagSong;
    private DBHelper dbHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before the request on the next lines is sent, so the reply
        // cannot arrive before anything listens. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pas_8ff22_nowplaying_playback, container, false);
        // Asks for a position report right away. Its reply (0x8B/0x03) fills in the play icon, the
        // repeat icon, the elapsed time and the current file id.
        sendmessage(request_ptm, TAG);
        next = (ImageButton)view.findViewById(R.id.next);
        previous = (ImageButton)view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton)view.findViewById(R.id.play_pause1);
        btnBack = (ImageButton)view.findViewById(R.id.btn_back);
        btnSurround = (ImageButton)view.findViewById(R.id.surround);
        repeat = (ImageButton)view.findViewById(R.id.repeat);
        btnMute = (ImageButton)view.findViewById(R.id.mute);
        btnSuperbass = (ImageButton)view.findViewById(R.id.btn_superbass);
        btnEq= (ImageButton)view.findViewById(R.id.equalizer);
        SeekBarVol = (SeekBar)view.findViewById(R.id.seekbar_volume);
        VolDown = (ImageButton)view.findViewById(R.id.volume_down);
        VolUp = (ImageButton)view.findViewById(R.id.volume_up);
        btnDelete = (ImageButton)view.findViewById(R.id.delete);
        songtitle = (TextView)view.findViewById(R.id.song_title);
        songalbum = (TextView)view.findViewById(R.id.song_album);
        songartist = (TextView)view.findViewById(R.id.song_artist);
        elapsedtime = (TextView)view.findViewById(R.id.song_elapsed_time);
        modeMenuButton  =(ImageButton)view.findViewById(R.id.btn_popup_menu);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout)view.findViewById(R.id.ptm_info);
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnLight = (ImageButton) view.findViewById(R.id.light);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art only shows the info overlay; tapping the overlay itself
                // hides it again.
                if(ptmInfo.getVisibility() != View.VISIBLE){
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
        songtitle.setSelected(true); // enables marquee scrolling

        // Alpha 0 hides the pointer, though the bar still accepts drags that end in
        // onStopTrackingTouch.
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek command so the next position report is ignored once, instead
                // of snapping the ring back to the pre-seek position.
                touchSeekTime = true;
                sendmessage(seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds. For example, 3725000 gives 5 seconds, 2 minutes and
                // 1 hour, shown as " 1:02:05 of " plus songDuration. %2d pads single-digit hours
                // with a space, not a zero.
                int seconds = (int) (seekBar.getProgress() / 1000) % 60 ;
                int minutes = (int) ((seekBar.getProgress() / (1000*60)) % 60);
                int hours   = (int) (seekBar.getProgress() / (1000*60*60));
                elapsedtime.setText(String.format("%2d",hours)+":"+String.format("%02d",minutes)+":"+String.format("%02d",seconds) +" of "+songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int dp = 244;
                // Converts 244 dp to pixels for the popup width. At a density of 3.0 this gives
                // 732 px.
                int menu_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, menu_width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // stop_ptm is sent before the file list opens.
                                sendmessage(stop_ptm, TAG);

                                Intent intentUSB = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intentUSB, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                break;
                            case 1:
                                Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaraoke, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                // Resets the shared mode to 0 before opening the device list with
                                // request code 99.
                                currentMode = 0;
                                Intent intentChangeDevice = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intentChangeDevice,99);
                                Constans.FROMCHANGEDEVICE = true;
                                // Pops this fragment right after launching the device list, so it
                                // is no longer on the back stack when the user returns.
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 3:
                                // Only sends the mode command built from selectMode(17); no
                                // activity is started here.
                                sendmessage(selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }
                    @Override
                    public void onMenuItemClick() {}
                });
                firaPopupMenu.show();
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendmessage(next_color, TAG);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sendmessage(random_color, TAG);
                // Returning true consumes the long press, so the click listener does not also send
                // next_color.
                return true;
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
                sendmessage(prev, TAG);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.next, TAG);
            }
        });

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.play_pause, TAG);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(surround, TAG);
                Log.e("minta surround", surround.toString());
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(mute, TAG);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(set_repeat, TAG);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentTurnOff = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intentTurnOff, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent EqualizerIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(EqualizerIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(volup, TAG);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(delete_record_playback, TAG);
            }
        });

        // The volume range is 0 to 30; setVolume receives the progress cast to a char.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Finger down stops incoming volume reports from moving the slider.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Sends a new volume only when the value changes while dragging.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            sendmessage(setVolume((char) volumeNow), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // After 500 ms, reports are allowed to update the slider again and the
                        // final position is sent once more. This resends the last value even if
                        // the drag ended on it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                sendmessage(setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the SeekBar still handles the
                // drag itself.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView. Without it, the receiver would keep calling
        // readMSG on views that no longer exist.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    // Builds the file info request for the current file; the last byte is the checksum.
    public byte[] getInfoFile(){
        byte[] data = new byte[10];
        int calc = 0;
        data[0] = 0x55;
        data[1] = (byte) 0xAA;
        data[2] = 0x04;
        data[3] = 0x02;
        data[4] = 0x04;
        data[5] = 0x00;
        data[6] = 0x00;
        data[7] = curFile[0];
        data[8] = curFile[1];
        // The checksum covers bytes 2 through 8 only; the first two bytes are excluded. With
        // curFile {0x00, 0x05}, the sum is 0x04+0x02+0x04+0+0+0x00+0x05 = 15.
        for(int i = 2; i < 9; i++) {
            calc += data[i];
        }
        // Negating makes bytes 2 through 9 sum to 0 modulo 256. Here -15 is stored as 0xF1. Signed
        // bytes, such as a curFile value of 0x80 (-128), still give the right low byte.
        calc = 0 - calc;
        data[9] = (byte) calc;
        return data;
    }

    /**
     * Receivers registered on a context run onReceive on the main thread by default, so readMSG
     * can touch views directly. The reply bytes travel in the "databuff" extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] buff = intent.getByteArrayExtra("databuff");
            readMSG(buff);
        }

    };

    public void readMSG(byte[] buff) {
        // Bytes 3 and 4 choose the handler. They are read outside the try, so the buffer needs at
        // least five bytes.
        final byte cmd1 = buff[3];
        final byte cmd2 = buff[4];
        Log.e(TAG, "msg: " + bytesToHex(buff));
        // Any exception inside, such as an index past the end of a short buffer, silently ends
        // processing of this message. Handlers later in the method are skipped.
        try {
            // Java bytes are signed and widen with sign extension. A byte 0x83 becomes -125, which
            // equals the int 0xFFFFFF83, so these constants match device codes of 0x80 and above.
            if (cmd1 == 0xFFFFFF83) {
                switch (cmd2) {
                    case 0x20 :
                        // Play status at byte 6: 0 and 4 show the play icon, 3 shows pause, and
                        // other values leave the icon as it is.
                        int stats = hexToInt(buff[6]);

                        if (stats == 0x00) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }else if (stats == 0x03){
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        }else if (stats == 0x04){
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }
                        // Only in states 0 and 4 is the stored position shown and the song info,
                        // title and artist re-requested.
                        if(stats == 0x04 || stats == 0x00){
                            // Bytes 15 to 18 form the position in milliseconds. Their hex text is
                            // parsed in base 16 into a long, then narrowed to int.
                            int streamtime = (int) Long.parseLong(bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                            int seconds = (int) (streamtime / 1000) % 60 ;
                            int minutes = (int) ((streamtime / (1000*60)) % 60);
                            int hours   = (int) (streamtime / (1000*60*60));
                            elapsedtime.setText(String.format("%2d",hours)+":"+String.format("%02d",minutes)+":"+String.format("%02d",seconds) +" of "+songDuration);
                            mProgress.setProgress(streamtime);
                            // All three requests use the same 100 ms delay on the same thread's
                            // queue, so they run in the order posted.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendmessage(songinfo, TAG);
                                }
                            }, 100);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendmessage(title, TAG);
                                }
                            }, 100);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendmessage(artist, TAG);
                                }
                            }, 100);
                        }
                        // Every status reply asks for another position report.
                        sendmessage(request_ptm, TAG);
                        break;
                    case 0x21:
                        // Track length in milliseconds from bytes 15 to 18. It becomes
                        // songDuration and the ring's maximum, so setProgress with a position
                        // fills the ring in proportion.
                        int len = (int) Long.parseLong(bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                        int seconds = (int) (len / 1000) % 60 ;
                        int minutes = (int) ((len / (1000*60)) % 60);
                        int hours   = (int) (len / (1000*60*60));
                        songDuration = String.format("%2d",hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds);
                        mProgress.setMax(len);
                        sendmessage(Constants.request_ptm, TAG);
                        break;
                }
            }
            if (cmd1 == 0xFFFFFF81) {
                switch (cmd2) {
                    case 0x02:
                        // The mode byte is only logged; nothing on screen changes.
                        int modeact = hexToInt(buff[5]);
                        Log.e(TAG, "mode record: " + modeact);
                        break;
                }
            }
            if (cmd1 == 0xFFFFFF8B) {
                switch (cmd2) {
                    case 0x05:
                        // Byte 5 is the mute flag and byte 6 the volume. The mute icon updates
                        // every time, but the slider moves only while flagVolume is true.
                        int mute = hexToInt(buff[5]);
                        int volume = (int) (hexToInt(buff[6]));
                        if (flagVolume) {
                            Log.e(TAG, "readMSG: vol " + volume);
                            SeekBarVol.setProgress(volume);
                        }
                        if (mute == 0) {
                            btnMute.setImageResource(R.drawable.ic_volume_2);
                        } else {
                            btnMute.setImageResource(R.drawable.ic_volume_off_2);
                        }
                        break;
                }
            }
            String s = "";

            // Byte 6 names the text encoding, byte 7 the text length, and the text starts at byte
            // 8. If the length is 0, s stays "" and the label keeps its old title.
            if (cmd1 == 0xFFFFFF83) {
                if (cmd2 == 0x30) {
                    int encode = (int) (hexToInt(buff[6]));
                    int Length = (int) (hexToInt(buff[7]));
                    if(Length != 0){
                        s = convertByCharset(Arrays.copyOfRange(buff, 8, 8+Length),encode);
                    }
                    if (s != "") {
                        songtitle.setText(s);
                        if (!songtitle.equals(s)) {
                            songTitle = s;
                        }
                    }
                    // A title reply asks for the artist and the song info next.
                    sendmessage(Constants.artist, TAG);
                    sendmessage(Constants.songinfo, TAG);
                }
                else if (cmd2 == 0x31) {
                    int encode = (int) (hexToInt(buff[6]));
                    int Length = (int) (hexToInt(buff[7]));
                    if(Length != 0){
                        s = convertByCharset(Arrays.copyOfRange(buff, 8, 8+Length),encode);
                    }
                    // The artist is stored and shown even when empty, which clears the label. Then
                    // another position report is requested.
                    sendmessage(request_ptm, TAG);
                    songArtist = s;
                    songartist.setText(s);
                }
            }
            if (cmd1 == 0xFFFFFF8B) {
                if (cmd2 == 0x03) {
                    // Position reports are ignored while requestAllSong, a static in
                    // USBSDListActivity, is true. Only 14-byte messages are decoded.
                    if (!requestAllSong) {
                        Log.e(TAG, "buff length: " + buff.length);
                        if (buff.length == 14) {
                            // In this report the position is at bytes 9 to 12, the file id at
                            // bytes 7 and 8, the play state at byte 5 and the repeat mode at byte
                            // 6.
                            int streamtime = (int) Long.parseLong(bytesToHex(Arrays.copyOfRange(buff, 9, 13)), 16);
                            int seconds = (int) (streamtime / 1000) % 60;
                            int minutes = (int) ((streamtime / (1000*60)) % 60);
                            int hours = (int) (streamtime / (1000*60*60));
                            Log.e("ptm", "readMSG: "+touchSeekTime);
                            // When a seek just happened, this report only clears the flag, keeping
                            // the position the user chose on screen.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: "+String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                                mProgress.setProgress(streamtime);
                            } else {
                                touchSeekTime = false;
                            }
                            // A different file id resets the ring, sends stop_ptm, clears the
                            // title and stores the new id.
                            if (curFile[0] == buff[7] && curFile[1] == buff[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                mProgress.setProgress(0);
                                sendmessage(Constants.stop_ptm,TAG);
                                songtitle.setText("");
                                curFile[0] = buff[7];
                                curFile[1] = buff[8];
                                // An id of {0, 0} is stored but no info is requested for it.
                                if (curFile[0] != 0x00 || curFile[1] != 0x00) {
                                    // Runs 200 ms later. getInfoFile reads curFile at that time,
                                    // so a newer id stored in between is the one requested.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            flagSong = true;
                                            sendmessage(getInfoFile(), TAG);
                                            sendmessage(Constants.songinfo, TAG);
                                        }
                                    }, 200);
                                }
                            }
                            // Same state mapping as the 0x20 reply: 0 and 4 show play, 3 shows
                            // pause. The null check skips the icon if the view was never bound.
                            int act = hexToInt(buff[5]);
                            if (btnPlayPause != null) {
                                if (act == 0) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (act == 3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (act == 4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }
                            state = act;
                            // Byte 6 selects the repeat icon through updateRepeatState.
                            int repeat = hexToInt(buff[6]);
                            Log.e("setrepeat", "repeat : " + repeat);
                            updateRepeatState(repeat);
                        }
                    }
                }
            }

            if (cmd1 == 0xFFFFFF82) {
                switch (cmd2) {
                    case 0x04 :
                        Log.e(TAG, "file info buff length: " + buff.length);
                        Log.e(TAG, "file info :"+ bytesToHex(buff));

                        // Byte 22 is the name length in bytes, and the name starts at byte 23.
                        // Bytes are decoded with the platform default charset, or as UTF-16LE when
                        // Constans.MCU is not "BP". In UTF-16LE, a length of 6 gives 3 characters.
                        final int titleLength = (int) hexToInt(buff[22]);
                        String title;
                        if(titleLength > 0){
                            String utf16 = null;
                            byte[] bytes = Arrays.copyOfRange(buff, 23, 23+titleLength);
                            title = new String(bytes);
                            if(!Constans.MCU.equalsIgnoreCase("BP")){
                                try {
                                    utf16 = new String(bytes, "UTF-16LE");
                                    title = utf16;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            // With a zero length, the 11 bytes from 11 to 21 are used as the title
                            // instead, decoded with the default charset.
                            byte[] bytes = Arrays.copyOfRange(buff, 11, 22);
                            title = new String(bytes);
                        }
                        songtitle.setText(title);
                    break;
                }

            }

            if (cmd1 == 0xFFFFFF84) {
                if (cmd2 == 0x2B) {
                    // Byte 5 of 0 gives the "On" text and 1 gives "Off"; any other value leaves
                    // MicPrior unchanged.
                    int micpriority = (int) (hexToInt(buff[5]));
                    if (micpriority == 0) {
                        MicPrior = getString(R.string.micprior)+" On";
                    } else if (micpriority == 1) {
                        MicPrior = getString(R.string.micprior)+" Off";
                    }
                }
            }

            if (cmd1 == 0xFFFFFF8B) {
                if (cmd2 == 0x0B) {
                    // Byte 6 selects the light icon through Constans.changeBgLight.
                    int bgetype = (int) (hexToInt(buff[6]));
                    Constans.changeBgLight(btnLight, bgetype);
                }
            }

            if (cmd1 == 0xFFFFFF8B) {
                if (cmd2 == 0x0C) {
                    Log.e("SURR", "readMSG: "+bytesToHex(buff));
                    // Byte 5 of 0 shows surround off and 1 shows on; other values change nothing.
                    int surroundmode = (int) (hexToInt(buff[5]));
                    Log.e(TAG, "surround: " + surroundmode);
                    if (surroundmode == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surroundmode == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            }

            if (cmd1 == 0xFFFFFF84) {
                if (cmd2 == 0x2E) {
                    // The DBHelper is created on first use and kept for later messages.
                    if(dbHelper == null){
                        dbHelper = new DBHelper(getActivity().getApplicationContext());
                    }
                    dbHelper.deleteDBFile();
                    // After deleteDBFile, the info for the current file id is requested again.
                    sendmessage(getInfoFile(), TAG);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Parses the hex text of the bytes in base 16. A value above Integer.MAX_VALUE, such as four
     * bytes starting at 0x80 or higher, throws NumberFormatException.
     */
    public int hexarrayToInt(byte[] b) {
         return Integer.parseInt(bytesToHex(b),16);
    }
    public void updateRepeatState(int repeatState) {
        // Returns early when the view is not bound or the fragment is detached, since reports can
        // arrive then.
        if(repeat == null || getActivity() == null){
            return;
        }
        // 0 shows repeat on, 2 shows repeat once and 3 shows shuffle. Any other value, such as 1,
        // keeps the current icon.
        switch (repeatState) {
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
