/*
 * Shows and controls playback of a recording on a connected device. Buttons and seek bars send
 * command byte arrays through DarkModeActivity.sendmessage. Replies come back as byte arrays in a
 * local broadcast, and readMSG decodes them by the command byte at index 3 and the sub-command at
 * index 4. readMSG updates the title, artist, elapsed time, circular progress, volume bar and the
 * mute, repeat and light icons, and often sends a follow-up request, so one reply drives the next
 * query. The receiver is registered in onCreateView and unregistered in onDestroyView. Fields such
 * as curFile, flagVolume and the static touchSeekTime carry state between the touch handlers and
 * later replies.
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
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * All views are bound in onCreateView, and readMSG only runs through the receiver registered
 * there, so the view fields it touches are set by the time a reply arrives.
 */
public class PTS_12KF25_PlayBackNowPlaying extends Fragment {
    private ImageButton previous, btnPlayPause, next, btnBack, butLight, repeat, btnEq, btnMute, btnDelete, btnSuperbass,modeMenuButton ;
    private SeekBar SeekBarVol;
    private View view;
    private ImageButton VolDown, VolUp;
    private Context context;
    private String TAG = "PLAYBACK";
    /**
     * False from a press on the volume bar until 500 ms after release; while false, volume reports
     * from the device do not move the bar.
     */
    private boolean flagVolume =true;
    /**
     * Last volume sent during a drag, so a move event that lands on the same step sends nothing.
     */
    private int volumeNow;
    ImageView imvAlbumArt;
    TextView songartist,songalbum,songtitle,elapsedtime;
    /**
     * Circular position bar; its max is the track duration and its progress the position, both in
     * device units that are divided by 1000 to get display seconds.
     */
    CircularSeekBar mProgress;
    private DBHelper dbHelper;
    /**
     * Label for the third popup menu entry, built from a 0x84/0x2B reply; it stays unset until
     * such a reply arrives.
     */
    String MicPrior;
    private FiraPopupMenu firaPopupMenu;
    private RelativeLayout ptmInfo;

    /**
     * Formatted duration appended after " of " in the elapsed-time text; empty until a 0x83/0x21
     * reply is read.
     */
    private String songDuration = "";
    private String songTitle = "";
    private String songArtist = "";

    /**
     * Two-byte id of the file the device last reported as current; a different id in a status
     * reply triggers a stop and a new info request, and getInfoFile copies these bytes into its
     * request.
     */
    private byte[] curFile = {0x00, 0x00};
    /**
     * Last play state value read from a 0x8B/0x03 status reply.
     */
    private int state = 0;

    private boolean flagSong;

    /**
     * Static, so shared by every instance: set when the user releases the circular bar and cleared
     * by the next status reply, which skips its position update once so the position chosen by the
     * seek stays on screen for that reply.
     */
    public static boolean touchSeekTime;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Registered before any command is sent below, so the reply to request_ptm has a receiver;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        context = getActivity().getApplicationContext();

        view = inflater.inflate(R.layout.fragment_pts_12kf25_nowplaying_playback, container, false);
        // First status query; later queries are sent from readMSG as each reply is handled.
        DarkModeActivity.sendmessage(Constants.request_ptm,TAG);

        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause1);
        btnBack = view.findViewById(R.id.btn_back);
        butLight = (ImageButton) view.findViewById(R.id.light);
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
        mProgress = view.findViewById(R.id.circular_seekbar);
        ptmInfo = view.findViewById(R.id.ptm_info);



        imvAlbumArt = view.findViewById(R.id.album_art);
        // Tapping the album art reveals the info overlay, and tapping the overlay hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility()!=View.VISIBLE){
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                Log.e("onclick albumart","Clicked");
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });



        //button functions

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
                // Only the release sends a seek; progress changes during the drag are ignored by
                // the empty onProgressChanged. The flag makes the next status reply skip its
                // position update.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Example: progress 3725000 gives 3725 s, so sec 5 and min 62, then hours 1 and
                // min 2, shown as " 1:02:05 of " plus the duration; %2d pads hours with a space,
                // not a zero.
                int time = seekBar.getProgress() / 1000;
                int sec = time % 60;
                int min = time / 60;
                int hours = min / 60;
                min = min % 60;
                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });

        /*Pop Up Menu*/



        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every tap, so the third entry picks up the current
                // MicPrior text.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // 244 dp converted to pixels for the current screen density.
                int popUpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, popUpWidth);

                // The switch below treats itemId 0 to 3 as these four entries in this order.
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int itemId, long menuItemId) {
                        switch (itemId) {

                            case 0:
                                // Playback is stopped on the device before the file list opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;

                            case 1:
                                // Leaving for device selection resets the current mode to 0, marks
                                // the change-device flow in Constans and removes this fragment
                                // from the back stack.
                                DarkModeActivity.currentMode = 0;
                                Intent intent2 = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent2, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            case 2:
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                break;
                            case 3:
                                // The turn-off entry sends selectMode(17); only the exit
                                // transition follows on screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }

                });
                firaPopupMenu.show();
            }
        });



        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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
            public void onClick(View v) {
                // A tap steps to the next light color; the long press below asks for a random one
                // and returns true, so the tap listener does not also fire.
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });

        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);

                return true;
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
            public void onClick(View view) {
                // Superbass and equalizer screens open for result with request code 1, the same
                // code the file-list entry uses.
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

        //Volume Bar Setting
        SeekBarVol.setMax(30);
        // The bar range is 0 to 30, set just above. A press clears flagVolume so device reports
        // stop moving the bar; each move sends the new value only when it differs from volumeNow;
        // release waits 500 ms, then restores the flag and sends the final position. Returning
        // false lets the SeekBar handle the touch itself, so the thumb still follows the finger.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                // The 0 to 30 progress is cast to char, the argument type
                                // setVolume takes.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Example: dragging from 12 to 13 sends once; further move events still at
                        // 13 send nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }

                    default:
                        break;
                }

                return false;
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no replies reach readMSG after the views
        // are released.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Each broadcast carries a reply frame under the extra "databuff"; the "title" extra is only
     * logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] msg = intent.getByteArrayExtra("databuff");
            readMSG(msg);
        }

    };

    /**
     * Builds a file-info request for the file in curFile: the two id bytes go to indexes 7 and 8,
     * and the last byte is replaced by the checksum over indexes 2 to 8. Sent after a file change
     * and after a database delete reply.
     */
    public  byte[] getInfoFile(){
        byte[] data = {0x55, (byte) 0xAA, 0x04, 0x02, 0x04, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF};
        data[7] = curFile[0];
        data[8] = curFile[1];
        data[9] = calculatefirachecksum(data);
        return data;
    }

    /**
     * Parses the hex text of the array as an int; Integer.parseInt throws NumberFormatException
     * when the value exceeds the int range.
     */
    public int hexarrayToInt(byte[] bytearray){
        return Integer.parseInt(DarkModeActivity.bytesToHex(bytearray),16);
    }

    /**
     * Adds the bytes from index 2 up to, but not including, the last byte, which is left out
     * because it holds the checksum itself. The sum wraps at 8 bits, and the negation is returned,
     * so those bytes plus the checksum sum to 0 modulo 256. Example: a sum of 0x0B gives 0xF5,
     * since 0x0B + 0xF5 = 0x100.
     */
    public byte calculatefirachecksum(byte[] arrbit) {
        byte checksum = 0x00;

        for (int i = 2; i < arrbit.length - 1; i++) {
            checksum += arrbit[i];
        }


        return (byte) (0x00 - checksum);

    }

    /**
     * Dispatches on CMD (index 3) and CMD_VAL (index 4); the frame needs at least five bytes,
     * since both are read before the try. A 0x83 frame passes both the first block (0x21, 0x20)
     * and the later else-if chain (0x30, 0x31). Any exception inside the try, such as an index
     * past the end of a short frame, is caught, and handling of that frame stops.
     */
    public void readMSG(final byte[] message) {
        // One-element Object arrays; passed straight to String.format they become its varargs
        // array, so "%2d" formats the single element.
        Object[] hours = new Object[1];
        Object[] min = new Object[1];
        Object[] sec = new Object[1];

        final byte CMD = message[3];
        final byte CMD_VAL = message[4];

        Log.e(TAG,"msg: " + DarkModeActivity.bytesToHex(message));

        try {
            if(CMD==(byte)0x83) {
                if (CMD_VAL == (byte) 0x21) {
                    // Bytes 15 to 18 are turned into hex text, parsed as a base-16 long and then
                    // cast to int, so a value with the top bit set does not throw during parsing.
                    int getBit15_18value = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message,15,19) ), 16);

                    int time = getBit15_18value / 1000;
                    sec[0] = time % 60;
                    min[0] = time / 60;
                    hours[0] = (int)min[0] / 60;
                    min[0] = (int)min[0] % 60;
                    songDuration = String.format("%2d", hours) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
                    // The duration becomes the circular bar's max, so later position replies fill
                    // the bar in proportion.
                    mProgress.setMax(getBit15_18value);
                    DarkModeActivity.sendmessage(Constants.request_ptm,TAG);

                } else if (CMD_VAL == (byte) 0x20) {
                    // The play state is at index 6 here; 3 shows the pause icon, 0 and 4 the play
                    // icon, and other values leave the icon as it is.
                    int playState = DarkModeActivity.hexToInt(message[6]);

                    if (playState == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playState == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playState == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // When the state is 0 or 4, the position in bytes 15 to 18 is shown, and song
                    // info, title and artist are requested. The three posts share the same 100 ms
                    // delay on one Handler, so they run in the order posted.
                    if ((playState == 4) || (playState == 0)) {
                        //------------The support section for song duration-----------
                        int getBit15_18value = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message,15,19) ), 16);

                        int time = getBit15_18value / 1000;
                        sec[0] = time % 60;
                        min[0] = time / 60;
                        hours[0] = (int)min[0] / 60;
                        min[0] = (int)min[0] % 60;
                        elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", min[0]) + ":" + String.format("%02d", sec[0]) + " of " + songDuration);

                        mProgress.setProgress(getBit15_18value);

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
                    // request_ptm is sent again after every 0x20 reply, whatever the play state.
                    DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
                }
            }
            if(CMD==(byte)0x81) {
                if (CMD_VAL == (byte) 0x02) {
                    //repeat mode record
                    int repeatmode = DarkModeActivity.hexToInt(message[5]);
                    Log.e(TAG,"mode record: "+repeatmode);
                }
            }
            if (CMD == (byte) 0x8b) {
                // The mute flag is at index 5 and the volume at index 6; the bar follows the
                // device only while flagVolume is true, but the mute icon always updates.
                if (CMD_VAL == (byte) 0x05) {
                    //update voldown volup setVolValue and mute
                    final int muteValue = DarkModeActivity.hexToInt(message[5]);
                    final int volumeValue = DarkModeActivity.hexToInt(message[6]);

                    if (flagVolume){
                        Log.e(TAG, "readMSG: vol "+volumeValue );
                        SeekBarVol.setProgress(volumeValue);
                    }


                    // A mute byte of 0 shows the normal speaker icon; any other value shows the
                    // muted one.
                    if (muteValue == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);

                    }
                } else if (CMD_VAL == (byte) 0x03) {
                    //playback status: position, current file, play state and repeat mode
                    if (!USBSDListActivity.requestAllSong) {
                        // The whole status block is skipped while the file list is requesting all
                        // songs, and only 14-byte frames are read; frames of any other length are
                        // ignored.
                        Log.e(TAG,"buff length: "+message.length);
                        if (message.length == 14) {
                            // Position from bytes 9 to 12, decoded like the duration; example:
                            // 65000 gives 65 s, shown as " 0:01:05".
                            int getBit9_12value = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message,9,13) ), 16);
                            int time = getBit9_12value / 1000;
                            sec[0] = time % 60;
                            min[0] = time / 60;
                            hours[0] = (int)min[0] / 60;
                            min[0] = (int)min[0] % 60;

                            Log.e("ptm", "readMSG: " + touchSeekTime);

                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", min[0]) + ":" + String.format("%02d", sec[0]));
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", min[0]) + ":" + String.format("%02d", sec[0]) + " of " + songDuration);
                                mProgress.setProgress(getBit9_12value);
                            } else {
                                touchSeekTime = false;
                            }

                            // Bytes 7 and 8 identify the current file; when they differ from
                            // curFile, the bar and title are cleared, a stop is sent and the new
                            // id is stored.
                            if (curFile[0] == message[7] && curFile[1] == message[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                mProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = message[7];
                                curFile[1] = message[8];

                                // For any id other than 0x0000, file info for the new id and song
                                // info are requested after 200 ms; a zero id schedules nothing.
                                if (curFile[0] != 0x00 || curFile[1] != 0x00) {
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

                            // The play state here is at index 5, not index 6 as in the 0x83/0x20
                            // reply; the icon mapping is the same.
                            int playState = DarkModeActivity.hexToInt(message[5]);
                            if (btnPlayPause != null)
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
                            state = playState;

                            // The repeat mode at index 6 goes to updateRepeatState.
                            int mode = DarkModeActivity.hexToInt(message[6]);
                            Log.e("setrepeat", "repeat : " + mode);
                            updateRepeatState(mode);
                        }
                    }
                } else if (CMD_VAL == (byte) 0x0B) {
                    //show surround mode
                    Log.e("SURR","readMSG: "+DarkModeActivity.bytesToHex(message));
                    // The light button's background follows the mode byte at index 6 through
                    // Constans.changeBgLight.
                    int mode = DarkModeActivity.hexToInt(message[6]);
                    int number = DarkModeActivity.hexToInt(message[6]);
                    Log.e(TAG, "surround: "+number);
                    Constans.changeBgLight(butLight,mode);
                }
            } else if (CMD == (byte) 0x82) {
                if (CMD_VAL == (byte) 0x04) {
                    Log.e(TAG, "file info buff length: " + message.length);
                    Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(message));
                    // The name length is at index 22. With a non-zero length, bytes from 23 are
                    // decoded with the platform default charset and then, unless Constans.MCU
                    // equals "BP" ignoring case, decoded again as UTF-16LE, which replaces the
                    // first result. Example: length 8 copies indexes 23 to 30. With length 0, the
                    // 11 bytes at indexes 11 to 21 are used instead.
                    int length = DarkModeActivity.hexToInt(message[22]) ;
                    String s = "";
                    if(length > 0){
                        byte[]  buff = Arrays.copyOfRange(message, 23, 23+length);
                        s = new String(buff);
                        if(!Constans.MCU.equalsIgnoreCase("BP")) {
                            try {
                                s = new String(buff, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        byte[]  buff = Arrays.copyOfRange(message, 11, 22);
                        s = new String(buff);
                    }

                    songtitle.setText(s);
                }
            } else if (CMD == (byte) 0x83) {
                if (CMD_VAL == (byte) 0x30) {
                    String strng = "";
                    // The encoding byte is at index 6 and the length at index 7; the text starts
                    // at index 8 and is converted by Utility.convertByCharset, and a zero length
                    // leaves it empty.
                    int encoding = DarkModeActivity.hexToInt(message[6]);
                    int length =  DarkModeActivity.hexToInt(message[7]);
                    //Title
                    if(length!=0) {
                        strng = Utility.convertByCharset(Arrays.copyOfRange(message, 8, 8 + length), encoding);
                    }
                    if (strng != "") {
                        songtitle.setText(strng);
                        if(!songtitle.equals(strng)){
                            songTitle = strng;
                        }
                    }
                    // After a title, artist and song info are requested; the artist reply in turn
                    // sends request_ptm, which continues the query chain.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (CMD_VAL == (byte) 0x31) {
                    String strng = "";
                    int encoding = DarkModeActivity.hexToInt(message[6]);
                    int length = DarkModeActivity.hexToInt(message[7]);
                    //Artist
                    if(length != 0){
                        // The artist is decoded the same way as the title; an empty result still
                        // replaces the shown artist.
                        strng = Utility.convertByCharset(Arrays.copyOfRange(message, 8, 8 + length), encoding);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
                    songArtist = strng;
                    songartist.setText(strng);
                }
            } else if(CMD == (byte) 0x84) {
                if(CMD_VAL == (byte) 0x2b) {
                    // Byte 5 chooses the label: 0 gives "On", 1 gives "Off", and other values keep
                    // the previous label.
                    int confignow = DarkModeActivity.hexToInt(message[5]);
                    if (confignow == 0x00) {
                        MicPrior= getString(R.string.micprior)+" On";
                    } else if (confignow==0x01){
                        MicPrior = getString(R.string.micprior)+" Off";
                    }
                } else if (CMD_VAL == (byte) 0x2E) {
                    // DBHelper is created on first use with the application context; after the
                    // database file is deleted, info for the current file is requested again.
                    if (dbHelper == null) {
                        dbHelper = new DBHelper(getActivity().getApplicationContext());
                    }
                    dbHelper.deleteDBFile();
                    DarkModeActivity.sendmessage(getInfoFile(),TAG);
                }
            }
        }catch (Exception e){}

    }

    /**
     * Maps the repeat byte to an icon: 0 repeat on, 2 repeat once, 3 shuffle; other values, 1
     * included, leave the icon unchanged. Does nothing when the view is not bound or the fragment
     * is detached.
     */
    public void updateRepeatState(int value) {
        if (repeat != null) {
            if (getActivity() != null) {

                switch (value) {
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
}
