/*
 * Android fragment for the now-playing screen of a connected player. It turns taps on its controls
 * into command byte arrays sent through DarkModeActivity.sendmessage, and updates its views from
 * reply frames that arrive as "sendingmessage" broadcasts and are passed to readMSG. onCreateView
 * registers the receiver, binds the views and wires each control; onDestroyView unregisters the
 * receiver. readMSG branches on the category byte at index 3 and the command byte at index 4 to
 * update play state, position, duration, title, artist, volume, mute, light, surround and repeat.
 * Many replies trigger a follow-up request, which keeps the device polled. curFile holds the last
 * reported two-byte file index, and getInfoFile builds its request frame from it.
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

/**
 * The views are only bound in onCreateView, so readMSG and the click handlers depend on that
 * method having run; every command goes out through DarkModeActivity.sendmessage tagged with TAG.
 */
public class PAS_8FN29_PlayBackNowPlaying extends Fragment {
    private String TAG = "PLAYBACK";
    private Context context;
    private View view;
    private ImageButton previous, modeMenuButton, VolDown, next, VolUp, btnSurround, btnEq, btnBack, btnPlayPause, btnLight, repeat, btnMute, btnDelete, btnSuperbass;
    private RelativeLayout ptmInfo;
    CircularSeekBar mProgress;
    TextView songtitle, songalbum, songartist, elapsedtime;
    ImageView imvAlbumArt;
    /**
     * Two-byte index of the file the device last reported in a 0x8B/0x03 status frame; it starts
     * as {0,0} and is embedded in the getInfoFile request.
     */
    private byte[] curFile = new byte[2];
    private int state = 0;
    private boolean flagSong;
    String MicPrior;

    private SeekBar SeekBarVol;
    private int volumeNow;
    /**
     * While false, a finger is on the volume bar, and incoming volume reports do not move its
     * thumb, so the bar does not jump back under the user's drag.
     */
    private boolean flagVolume = true;
    private DBHelper dbHelper;

    /**
     * Formatted total length, such as " 1:02:05", set by the 0x83/0x21 reply and appended after
     * "of" in every elapsed-time text; it stays empty until that reply arrives.
     */
    private String songDuration = "";
    private String songTitle = "";
    private String songArtist = "";

    private FiraPopupMenu firaPopupMenu;

    /**
     * Static, so it is shared by all instances. Set when the user finishes dragging the progress
     * ring, and cleared by the next status frame, which is skipped once so a stale device position
     * does not overwrite the new seek point.
     */
    public static boolean touchSeekTime;

    /**
     * Hands the raw reply frame in the "databuff" byte-array extra to readMSG; the "title" extra
     * is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // From API 33, receivers registered at runtime must pass an export flag. The receiver is
        // registered as not exported, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pas_8fn29_playback_nowplaying, container, false);

        /*
            ----------------------------------find button---------------------------------------------
         */
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        // Binds every control from the inflated layout; these fields are all assigned here before
        // any listener or readMSG can use them.
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause1);
        // This listener is replaced further down by another one that sends the same play_pause
        // command.
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        btnBack = (ImageButton)view.findViewById(R.id.btn_back);
        btnLight = (ImageButton)view.findViewById(R.id.light);
        repeat = (ImageButton)view.findViewById(R.id.repeat);
        btnMute = (ImageButton)view.findViewById(R.id.mute);
        btnSuperbass = (ImageButton)view.findViewById(R.id.btn_superbass);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnDelete = (ImageButton) view.findViewById(R.id.delete);
        songtitle = (TextView)view.findViewById(R.id.song_title);
        songalbum = (TextView)view.findViewById(R.id.song_album);
        songartist = (TextView)view.findViewById(R.id.song_artist);
        elapsedtime = (TextView)view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = (ImageButton)view.findViewById(R.id.btn_popup_menu);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout)view.findViewById(R.id.ptm_info);
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        // Tapping the album art shows the info panel, and tapping the panel hides it again, so the
        // two listeners together toggle it.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility()!=View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
                Log.e("onclick albumart", "Clicked");
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        // A TextView only runs a marquee while selected, so this lets a long title scroll if the
        // layout uses marquee ellipsizing.
        songtitle.setSelected(true);
        // The pointer alpha is set to zero, so only the arc shows progress while the ring can
        // still be dragged.
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Raised before the seek command is sent so the next position report, which may
                // still carry the old position, is ignored once.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Progress is in milliseconds. For example, 3725000 gives seconds 3725, minutes 62
                // and hours 1; after the modulo steps this is 5 seconds and 2 minutes, shown as "
                // 1:02:05 of " plus songDuration. %2d pads single-digit hours with a space.
                int seconds = seekBar.getProgress()/1000;
                int minutes = seconds/60;
                int hours = minutes/60;
                seconds = seconds % 60;
                minutes = minutes % 60;
                elapsedtime.setText(String.format("%2d",hours)+":"+String.format("%02d",minutes)+":"+String.format("%02d",seconds)+" of "+songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is 244 dp converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int index, long itemId) {
                        // Menu choices only act when the connected device name matches "PAS8FN29"
                        // ignoring case; for any other name a tap does nothing.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                            switch (index) {
                                case 0:
                                    // Playback is stopped before the file list opens (request code
                                    // 1), and the list slides in from the right.
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 1:
                                    // Changing device resets currentMode, sets FROMCHANGEDEVICE
                                    // for the device list, and pops this fragment off the back
                                    // stack.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent1 = new Intent(getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent1, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 2:
                                    // The intent is built from the fragment's root view context
                                    // because the listener parameter shadows the view field.
                                    Intent goAdditional = new Intent(PAS_8FN29_PlayBackNowPlaying.this.view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(goAdditional, 99);
                                    break;
                                case 3:
                                    // The last item sends a mode-select frame built by selectMode
                                    // with 17.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                            }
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
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the short-click next_color command
                // does not also fire.
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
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
        // Replaces playPauseOnClickListener on the same button; both send play_pause.
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround",Constants.surround.toString());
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
                startActivityForResult(intent,1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent,1);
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
        // Volume steps run from 0 to 30; each value is cast to char for setVolume.
        SeekBarVol.setMax(30);

        // onTouch runs before the SeekBar handles the event. The progress read on a move is
        // therefore the value from the previous event, and the final value is sent on release.
        // Returning false leaves the SeekBar to handle the touch and move its thumb.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // The handler is created on the UI thread that delivers touch events.
                        // After 500 ms it re-enables device volume reports and sends the settled
                        // value, so late reports from mid-drag commands do not snap the thumb
                        // back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                int progressChangedValue = ((SeekBar) view).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) progressChangedValue), TAG);
                            }
                        }, 500); // value in milliseconds
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // volumeNow suppresses duplicate sends while the finger moves without
                        // changing the step.
                        if (volumeNow != ((SeekBar) view).getProgress()){
                            volumeNow = ((SeekBar) view).getProgress();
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
        // Pairs with the registration in onCreateView; without it the receiver would keep calling
        // readMSG after the views are gone.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Indexes 3 and 4 are read before the try block, so frames must hold at least five bytes.
     * Later reads that run past a short frame throw and are swallowed by the catch, leaving the UI
     * as it was.
     */
    public void readMSG(byte[] buff){
        byte pb_cat = buff[3];
        byte pb_cmd = buff[4];
        Log.e(TAG,"msg: "+DarkModeActivity.bytesToHex(buff));
        try {
            // A 0x83 frame is checked here and again in the else-if chain below, because this if
            // is separate from that chain; commands 0x20/0x21 are handled here and 0x30/0x31
            // there.
            if (pb_cat == (byte) 0x83) {
                if (pb_cmd == (byte) 0x20) {
                    // Play state in byte 6: 0 and 4 show the play icon, 3 shows the pause icon,
                    // and any other value leaves the icon unchanged.
                    int modeState = DarkModeActivity.hexToInt(buff[6]);
                    if (modeState == 0){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (modeState == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (modeState ==4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    if (modeState == 4 || modeState == 0) {
                        // Bytes 15 to 18 are a big-endian millisecond position. For example, 00 01
                        // D4 C0 is 120000 ms, which is 120 s and shows as " 0:02:00". The value is
                        // parsed as a long and cast, so values above 0x7FFFFFFF become negative.
                        int millis = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                        int seconds = millis / 1000;
                        int minutes = seconds / 60;

                        seconds = seconds % 60;
                        int hours = minutes /60;
                        minutes = minutes % 60;

                        elapsedtime.setText(String.format("%2d",hours) + ":" + String.format("%02d",minutes) + ":" + String.format("%02d",seconds) + " of " + songDuration);

                        mProgress.setProgress(millis);
                        // The three requests use the same 100 ms delay on one handler, so they run
                        // in posting order: song info, title, then artist.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        }, 100);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.title, TAG);
                            }
                        }, 100);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                            }
                        }, 100);
                    }
                    // request_ptm is sent again after every 0x20 reply, so each answer asks for
                    // the next status report.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (pb_cmd == (byte) 0x21) {
                    // Command 0x21 carries the total length in the same bytes 15 to 18. It sets
                    // the ring's maximum so that positions from the status frames map onto it.
                    int millis = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                    int seconds = millis / 1000;
                    int minutes = seconds / 60;
                    // tempMin keeps the unwrapped minute count so hours come out right after
                    // minutes is reduced modulo 60. For example, 3725000 ms gives tempMin 62,
                    // hours 1, minutes 2 and seconds 5.
                    int tempMin = minutes;
                    seconds = seconds % 60;
                    minutes = minutes % 60;
                    int hours = tempMin /60;
                    songDuration = String.format("%2d",hours) + ":" + String.format("%02d",minutes) + ":" + String.format("%02d",seconds);

                    mProgress.setMax(millis);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }
            } // 83

            if (pb_cat == (byte) 0x81) {
                if (pb_cmd == (byte) 0x02) {
                    // Record state in byte 5 is only logged.
                    int record_state = DarkModeActivity.hexToInt(buff[5]);
                    Log.e(TAG,"mode record: "+record_state);
                }
            } // 81

            else if (pb_cat == (byte) 0x8B) {
                // Volume report: byte 5 is the mute state (0 shows the volume icon, anything else
                // the muted icon) and byte 6 the level. The level is applied only while no drag is
                // in progress.
                if (pb_cmd == (byte) 0x05) {
                    // A local variable that shadows the state field; only the mute icon uses it.
                    int state = DarkModeActivity.hexToInt(buff[5]);
                    int vol = DarkModeActivity.hexToInt(buff[6]);
                    if (flagVolume) {
                        Log.e(TAG, "readMSG: vol " + vol);
                        SeekBarVol.setProgress(vol);
                    }
                    if (state == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (pb_cmd == (byte) 0x03) {
                    // Status frames are ignored while USBSDListActivity is fetching the full song
                    // list, and only frames of exactly 14 bytes are parsed.
                    if (!USBSDListActivity.requestAllSong) {
                        Log.e(TAG, "buff length: " + buff.length);
                        if (buff.length == 14){
                            // Position in bytes 9 to 12 is big-endian milliseconds, the same
                            // layout as in the 0x83 frames.
                            int millis = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 9, 13)), 16);
                            int seconds = millis/1000;
                            int minutes = seconds/60;
                            int hours = minutes/60;

                            seconds = seconds%60;
                            minutes = minutes%60;
                            Log.e("ptm", "readMSG: "+ touchSeekTime);
                            // A frame that arrives right after a user seek is skipped once for the
                            // display, and the flag is cleared so later frames update normally.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: "+String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                elapsedtime.setText(String.format("%2d",hours) + ":" + String.format("%02d",minutes) + ":" + String.format("%02d",seconds) + " of " + songDuration);
                                mProgress.setProgress(millis);
                            } else {
                                touchSeekTime = false;
                            }

                            // Bytes 7 and 8 are the current file index. When they differ from
                            // curFile, the new track resets the ring, sends stop, clears the title
                            // and stores the index.
                            if (curFile[0] == buff[7] && curFile[1] == buff[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                mProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = buff[7];
                                curFile[1] = buff[8];
                                // An index of 0/0 stores no file to ask about. Any other index
                                // triggers, after 200 ms, a file-info request built from the new
                                // curFile plus a song-info request.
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
                            // Byte 5 carries the play state with the same mapping as the 0x20
                            // reply: 0 and 4 play icon, 3 pause icon.
                            int modeState = DarkModeActivity.hexToInt(buff[5]);
                            if (btnPlayPause!=null){
                                if (modeState == 0){
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }else if (modeState == 3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (modeState ==4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }
                            state = modeState;
                            // Byte 6 is the repeat mode, passed to updateRepeatState.
                            int currentRepeat = DarkModeActivity.hexToInt(buff[6]);
                            Log.e("setrepeat", "repeat : "+currentRepeat);
                            updateRepeatState(currentRepeat);
                        }
                    }
                } else if (pb_cmd == (byte) 0x0B) {
                    // Light mode in byte 6 is passed to Constans.changeBgLight, which restyles the
                    // light button.
                    int mode = DarkModeActivity.hexToInt(buff[6]);
                    Constans.changeBgLight(btnLight, mode);
                } else if (pb_cmd == (byte) 0x0C) {
                    Log.e("SURR","readMSG: "+DarkModeActivity.bytesToHex(buff));
                    // Surround state in byte 5: 0 off, 1 on; other values leave the icon
                    // unchanged.
                    int state = DarkModeActivity.hexToInt(buff[5]);
                    Log.e(TAG, "surround: " + state);
                    if (state == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (state == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            }

            else if (pb_cat == (byte) 0x83) {
                // Title frame: byte 6 is a charset code for Utility.convertByCharset, byte 7 the
                // length, and the text starts at byte 8. A length of 5 reads bytes 8 to 12;
                // Arrays.copyOfRange pads with zeros if the frame is shorter.
                if (pb_cmd == (byte) 0x30) {
                    int charset = DarkModeActivity.hexToInt(buff[6]);
                    int titleLength = DarkModeActivity.hexToInt(buff[7]);
                    String title;
                    if (titleLength != 0) {
                        title = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, titleLength + 8), charset);
                    } else {
                        title = "";
                    }
                    // This compares references; it skips the literal "" assigned above, so a zero
                    // length keeps the previous title on screen.
                    if (title != "") {
                        songtitle.setText(title);
                        // songtitle is the TextView, which never equals a String, so songTitle is
                        // updated whenever the view text is.
                        if (!songtitle.equals(title)) {
                            songTitle = title;
                        }
                    }
                    // After a title arrives, artist and song info are requested next.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (pb_cmd == (byte) 0x31) {
                    // Artist frame with the same layout as the title frame. A zero length yields
                    // "", which clears the artist view.
                    String artist = "";
                    int charset = DarkModeActivity.hexToInt(buff[6]);
                    int artistLength = DarkModeActivity.hexToInt(buff[7]);
                    if (artistLength != 0) {
                        artist = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, artistLength + 8), charset);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songArtist = artist;
                    songartist.setText(artist);
                }
            }

            else if (pb_cat == (byte) 0x82) {
                if (pb_cmd == (byte) 0x04) {
                    Log.e(TAG, "file info buff length: " + buff.length);
                    Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(buff));
                    // Byte 22 is a length. When it is non-zero, that many bytes from byte 23 are
                    // decoded as UTF-16LE unless Constans.MCU is "BP", in which case the platform
                    // default charset is used. For example, length 10 reads bytes 23 to 32, which
                    // is five UTF-16 characters. When it is zero, bytes 11 to 21 are decoded with
                    // the default charset instead.
                    int artistLenth = DarkModeActivity.hexToInt(buff[22]);
                    byte[] byteNew;
                    String artiststr;
                    if (artistLenth >0){
                        artistLenth = artistLenth + 23;
                        byteNew = Arrays.copyOfRange(buff, 23, artistLenth);
                        artiststr = new String(byteNew);
                        if (!Constans.MCU.equalsIgnoreCase("BP")) {
                            try {
                                artiststr = new String(byteNew, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        byteNew = Arrays.copyOfRange(buff, 11, 22);
                        artiststr = new String(byteNew);
                    }
                    // Whatever was decoded replaces the title text.
                    songtitle.setText(artiststr);
                }
            } // 82

            else if (pb_cat == (byte) 0x84) {
                // Mic-priority reply: 0 appends " On" and 1 appends " Off" to the label held in
                // MicPrior; other values leave it unchanged.
                if (pb_cmd == (byte) 0x2B) {
                    int mode = DarkModeActivity.hexToInt(buff[5]);
                    if (mode == 0)
                        MicPrior = getString(R.string.micprior) + " On";
                    else if (mode == 1)
                        MicPrior = getString(R.string.micprior) + " Off";
                }
                else if (pb_cmd == (byte) 0x2E) {
                    // The DBHelper is created lazily on the first 0x2E frame. Its database file is
                    // then deleted and file info for curFile is requested again.
                    if (dbHelper == null) {
                        dbHelper = new DBHelper(getActivity().getApplicationContext());
                    }
                    dbHelper.deleteDBFile();
                    DarkModeActivity.sendmessage(getInfoFile(), TAG);
                }
            }
        } catch (Exception e){
            
        }
    }

    /**
     * Builds the 10-byte file-info request: a 0x55 0xAA header, fixed bytes 2 to 6, and curFile in
     * bytes 7 and 8. The checksum is chosen so bytes 2 to 9 sum to zero modulo 256. For example,
     * index 00 05 gives a sum of 0x0F and a checksum of 0xF1.
     */
    public byte[] getInfoFile() {
        byte[] fileinfo = new byte[10];
        fileinfo[0] = (byte) 0x55;
        fileinfo[1] = (byte) 0xAA;
        fileinfo[2] = (byte) 0x04;
        fileinfo[3] = (byte) 0x02;
        fileinfo[4] = (byte) 0x04;
        fileinfo[5] = (byte) 0x00;
        fileinfo[6] = (byte) 0x00;

        fileinfo[7] = curFile[0];
        fileinfo[8] = curFile[1];

        byte chksum = 0;
        for (int i = 2; i < 9; i++) {
            chksum += fileinfo[i];
        }
        chksum = (byte) (0x00 - chksum);
        fileinfo[9] = chksum;
        return fileinfo;
    }

    /**
     * Parses the hex text from bytesToHex in base 16 with Integer.parseInt, so input longer than
     * four bytes or above 0x7FFFFFFF throws NumberFormatException.
     */
    public int hexarrayToInt(byte[] src) {
        String hex = DarkModeActivity.bytesToHex(src);
        int devHints = Integer.parseInt(hex, 16);
        return devHints;
    }

    /**
     * Skipped when the button is unbound or the fragment is detached. Modes 0, 2 and 3 set repeat,
     * repeat-once and shuffle icons; 1, 4 and any other value leave the current icon.
     */
    public void updateRepeatState(int currentRepeatHint) {
        if (repeat != null && getActivity() !=null) {
            switch (currentRepeatHint) {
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
                case 4:
                    break;
            }
        }
    }

    /**
     * Sends the play_pause command; assigned to the button in onCreateView before being replaced
     * there.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };
}
