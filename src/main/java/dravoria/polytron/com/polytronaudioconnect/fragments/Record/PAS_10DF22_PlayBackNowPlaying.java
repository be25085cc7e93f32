/*
 * Runs the now-playing screen for playback of a recording on a connected audio device. It turns
 * button, menu and seek-bar actions into byte commands sent through DarkModeActivity.sendmessage.
 * It hears the device's replies as "sendingmessage" broadcasts whose "databuff" bytes go to
 * readMSG. readMSG routes each packet by its group byte (index 3) and command byte (index 4) and
 * updates the title, artist, elapsed time, circular progress and control icons. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so those two calls must stay
 * paired. State shared across messages includes songDuration (appended to every elapsed-time
 * text), curFile (the file index behind getInfoFile), flagVolume and touchSeekTime.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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

public class PAS_10DF22_PlayBackNowPlaying extends Fragment
{
    private String TAG = "PLAYBACK";
    private Context context;

    private ImageButton btnBack;
    private ImageButton btnDelete;
    private ImageButton previous;
    private ImageButton next;
    private ImageButton btnPlayPause;

    private ImageButton butLight;
    private ImageButton repeat;
    private ImageButton btnMute;

    private ImageButton btnSuperbass;
    private ImageButton btnEq;

    private SeekBar SeekBarVol;
    /**
     * True except while a finger is on the volume bar and for 500 ms after release; readMSG
     * applies the device's reported volume only while it is true, so incoming reports cannot pull
     * the thumb away mid-drag.
     */
    private boolean flagVolume = true;
    private ImageButton VolDown;
    private ImageButton VolUp;

    TextView songtitle;
    TextView songalbum;
    TextView songartist;
    TextView elapsedtime;
    CircularSeekBar mProgress;

    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;

    private View view;

    /**
     * Static, so it is shared by every instance of this fragment. Set when the user releases the
     * circular seek bar; the next playback-status packet skips its elapsed-time and progress
     * update and clears the flag.
     */
    public static boolean touchSeekTime = false;

    /**
     * Last volume sent during a drag; ACTION_MOVE sends a new command only when the bar's progress
     * differs from this value.
     */
    private int volumeNow;
    /**
     * Formatted as "H:MM:SS" with a space-padded hour by the duration message (0x83/0x21); stays
     * empty until that message arrives, so earlier elapsed texts end with " of ".
     */
    private String songDuration = "";
    private String songTitle = "";
    private String songArtist = "";

    /**
     * The two file-index bytes from the last playback-status packet. They start as zeros, are
     * compared with buffer[7] and buffer[8] to detect a track change, and are copied into the
     * getInfoFile request.
     */
    private byte[] curFile		= new byte[2];
    private int state = 0;

    private DBHelper dbHelper;
    private boolean flagSong;
    String MicPrior;

    private RelativeLayout ptmInfo;
    ImageView imvAlbumArt;
    private ImageButton btnSurround;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Device replies arrive on this action. RECEIVER_NOT_EXPORTED keeps the receiver closed to
        // broadcasts from other apps.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pas_10df22_nowplaying_playback, container, false);

        // Asks the device for its current playback status at once; the reply comes back through
        // broadcastReceiver into readMSG.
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
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnDelete = (ImageButton) view.findViewById(R.id.delete);

        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        mProgress =  view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout)  view.findViewById(R.id.ptm_info);
        imvAlbumArt = (ImageView)  view.findViewById(R.id.album_art);
        btnSurround = view.findViewById(R.id.surround);

        
        
        // Tapping the album art shows the ptm_info overlay, and tapping the overlay hides it
        // again.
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
        // A TextView must be selected for marquee scrolling to run, so long titles can scroll.
        songtitle.setSelected(true);

        //circular seekbar
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek command goes out, so the status packet that may still carry
                // the old position does not move the ring back.
                touchSeekTime = true;
                // Progress is in milliseconds: setMax gets the duration in ms and setProgress gets
                // the position in ms, so the seek value uses the same unit.
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Example: progress 3723000 gives 3723 s, sec_dur 3, min_dur 62, min 2, hour 1,
                // shown as " 1:02:03 of " plus songDuration; %2d pads the hour with a space, not a
                // zero.
                int mindur = seekBar.getProgress() / 1000;
                int sec_dur = mindur % 60;
                int min_dur = mindur / 60;
                int min = min_dur %60;
                int hour = min_dur/60;
                elapsedtime.setText(String.format("%2d", hour)+":"+String.format("%02d", min)+":"+String.format("%02d", sec_dur)+" of "+ songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }
        });

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                Resources r = getResources();
                // The popup width is fixed at 244 dp converted to pixels for this screen's
                // density. For example, density 2.0 gives 488 px, and the cast truncates any
                // fraction.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        r.getDisplayMetrics()
                );

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, px);

                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int itemPosition, long itemId) {
                        // Positions follow the order of addMenuItem: 0 opens the file list, 1
                        // changes the device, and 2 puts the device in standby.
                        switch (itemPosition) {
                            case 0: {
                                // Stops playback status (stop_ptm) before the file list opens
                                // under request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);

                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            }
                            case 1:
                                // Resets the current mode and sets FROMCHANGEDEVICE before popping
                                // this fragment, so the screen closes while the device list opens
                                // under request code 99.
                                DarkModeActivity.currentMode = 0;

                                Intent intentDeviceList = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intentDeviceList, 99);

                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;

                            case 2: {
                                // Mode 17 is sent as standby; the fragment stays on screen and
                                // only the transition animation is overridden.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);    // ModeStandby
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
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
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                                             DarkModeActivity.sendmessage(Constants.delete_record_playback,TAG);
                                         }
                                     });
        // Volume range is 0 to 30; each value is cast to char before being passed to setVolume.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // OnTouchListener runs before the SeekBar handles the event itself, so on
                // ACTION_MOVE getProgress still holds the position from the previous event. The
                // value sent therefore trails by one move, and the delayed send on ACTION_UP
                // delivers the final position.
                switch( motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar)view).getProgress()){
                            volumeNow = ((SeekBar) view).getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The 500 ms delay gives the device time to settle before flagVolume lets
                        // its volume reports update the bar again. The final progress is also
                        // re-sent at that point.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar go on to move its thumb and update its
                // progress.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView on the same context.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }
    /**
     * Builds the 10-byte request for the info of the file in curFile. The frame is the start sign
     * 0x55 0xAA, then length 4, group 0x02, command 0x04, two zero bytes, the two index bytes and
     * a checksum.
     */
    public byte[] getInfoFile(){
        byte[] infofile = new byte[10];
        //StartSign
        infofile[0] = 0x55;
        infofile[1] = (byte) 0xAA;
        //Length
        infofile[2] = 4;
        //Group
        infofile[3] = 0x02;
        //Command
        infofile[4] = 0x04;
        infofile[5] = 0x00;
        infofile[6] = 0x00;
        //File Index
        infofile[7] = curFile[0];
        infofile[8] = curFile[1];
        //Verify
        int sum = 0;
        // Sums bytes 2 through 8 and stores the negation, so bytes 2 to 9 add up to 0 modulo 256.
        // Example: curFile {0x00, 0x05} gives 4+2+4+0+0+0+5 = 15, and infofile[9] = (byte) -15 =
        // 0xF1. Signed bytes of 0x80 and above give the same low byte.
        for (int i = 2; i < 2 + 7; ++i)
        {
            sum += infofile[i];
        }

        infofile[9] = (byte) (0 - sum);
        return infofile;
    }


    /**
     * Each broadcast's "databuff" bytes go straight to readMSG; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };
    /**
     * Turns the bytes into hex text and parses it as base 16, so the bytes are read big-endian,
     * with the first byte most significant.
     */
    public int hexarrayToInt(byte[] bytevol){
        String hexString = DarkModeActivity.bytesToHex(bytevol);
        return Integer.parseInt(hexString, 16);
    }
    /**
     * Does nothing once the view is gone or the fragment is detached. Index 0 shows repeat on, 2
     * repeat one and 3 shuffle; any other value, including 1, leaves the icon as it was.
     */
    public void updateRepeatState(int repeatIndex) {
        if (repeat == null || getActivity() == null) {
            return;
        }
        switch (repeatIndex) {
            case 0:
                repeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 2:     // RepeatOne
                repeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 3:     // Shuffle
                repeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
            default:
                break;
        }
    }
    /**
     * Dispatches one device packet. Byte 3 is the group and byte 4 the command; the later fields
     * each case reads sit at fixed offsets.
     */
    public void readMSG(byte[] buffer) {
        byte temp2, temp3;
        byte[] bytetemp;
        int iData3;
        int hour;
        int min;
        int sec;

        temp2 = buffer[3];
        temp3 = buffer[4];
        Log.e(TAG, "msg: "+DarkModeActivity.bytesToHex(buffer));

        // Every exception inside, such as an index past the end of a short packet or a hex parse
        // error, is caught and ignored, so that packet just stops being processed.
        try {

            if(temp2 == (byte) 0x83) {
                if(temp3 == 0x20) {     // player_state_changed
                    // Byte 6 holds the player state: 0 means stop, 3 play and 4 pause. Other
                    // values leave the play/pause icon unchanged.
                    int playerState = DarkModeActivity.hexToInt(buffer[6]);
                    if(playerState == 0x00) { // Stop
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    else if(playerState == 3) { // PLAY
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    }
                    else if(playerState == 4) { // PAUSE
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }

                    if (playerState == 4 || playerState == 0) {
                        // On pause or stop, bytes 15 to 18 carry the position in ms as a
                        // big-endian 32-bit value. It is parsed as a long and cast to int.
                        bytetemp = Arrays.copyOfRange(buffer, 15, 19);
                        String bytetime = DarkModeActivity.bytesToHex(bytetemp);
                        iData3 = (int) Long.parseLong(bytetime, 16);

                        sec = iData3 / 1000;
                        min = sec / 60;
                        sec = sec % 60;
                        hour = min / 60;
                        min = min % 60;

                        elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                        mProgress.setProgress(iData3);

                        // The three requests share one handler and the same 100 ms delay, so they
                        // run in posting order: songinfo, then title, then artist.
                        final Handler handler = new Handler();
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
                    // Re-requested after every state change, so a fresh playback-status packet
                    // follows.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }
                else if (temp3 == 0x21){    // song duration
                    Object time_m;
                    Object time_h;

                    // Bytes 15 to 18 carry the track length in ms. Example: 245000 gives sec 245,
                    // min 4, sec 5, hour 0, so songDuration becomes " 0:04:05". The ring's maximum
                    // is set to the same ms value.
                    bytetemp = Arrays.copyOfRange(buffer, 15, 19);
                    String bytetime = DarkModeActivity.bytesToHex(bytetemp);
                    iData3 = (int) Long.parseLong(bytetime, 16);


                    sec = iData3 / 1000;
                    min = sec / 60;
                    sec = sec % 60;
                    hour = min / 60;
                    min = min % 60;

                    StringBuilder sb = new StringBuilder();
                    time_h = hour;
                    sb.append(String.format("%2d", time_h));
                    sb.append(":");
                    time_m = min;
                    sb.append(String.format("%02d", time_m));
                    sb.append(":");
                    sb.append(String.format("%02d", sec));

                    songDuration = sb.toString();
                    mProgress.setMax(iData3);

                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                }
            }
            if(temp2 == (byte) 0x81) {
                if(temp3 == 0x02) {
                    // Mode reports are only logged here; nothing on screen changes.
                    int mode = DarkModeActivity.hexToInt(buffer[5]);
                    Log.e(TAG, "mode record: "+mode);
                }
            }
            if (temp2 == (byte) 0x8B) {
                if (temp3 == (byte) 0x05) {
                    // Byte 5 is the mute flag and byte 6 the volume. The volume is applied only
                    // when no drag is active, while the mute icon is always updated; any non-zero
                    // flag shows the muted icon.
                    int mute = DarkModeActivity.hexToInt(buffer[5]);
                    int gValue = DarkModeActivity.hexToInt(buffer[6]);
                    if (flagVolume) {
                        Log.e(TAG, "readMSG: vol " + gValue);
                        SeekBarVol.setProgress(gValue);
                    }
                    if (mute == 0) {    // Not Mute
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                }
            }

            // This chain is separate from the 0x83 block above. Title packets hold the charset
            // type in byte 6, the byte length in byte 7 and the text from byte 8, decoded by
            // Utility.convertByCharset. A zero length keeps the empty string and skips the title
            // update.
            if (temp2 == (byte) 0x83 && temp3 == 0x30) { // title
                Object strTitle = "";
                int type = DarkModeActivity.hexToInt(buffer[6]);
                int iLength = DarkModeActivity.hexToInt(buffer[7]);
                if (iLength != 0) {
                    strTitle = Utility.convertByCharset(Arrays.copyOfRange(buffer, 8, iLength + 8), type);
                }
                if (strTitle != "") {
                    songtitle.setText((String) strTitle);
                    if (!songtitle.equals(strTitle)){
                        songTitle = (String) strTitle;
                    }
                }


                // After a title, asks for the artist and the song info, so the rest of the header
                // follows.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
            } else if (temp2 == (byte) 0x83 && temp3 == 0x31) {    //artist name
                // Artist packets share the title layout. Here the text and songArtist are set even
                // when the length is zero, which clears the artist shown.
                Object strArtist = "";
                int type = DarkModeActivity.hexToInt(buffer[6]);
                int iLength = DarkModeActivity.hexToInt(buffer[7]);
                if (iLength != 0) {
                    strArtist = Utility.convertByCharset(Arrays.copyOfRange(buffer, 8, iLength + 8), type);
                }
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                songArtist = (String) strArtist;
                    songartist.setText((String) strArtist);
            } else if (temp2 == (byte) 0x8B && temp3 == (byte) 0x03) {
                // Playback status is handled only while USBSDListActivity.requestAllSong is false
                // and only for 14-byte packets. The layout is: byte 5 state, byte 6 repeat mode,
                // bytes 7 and 8 file index, bytes 9 to 12 elapsed ms.
                if (!USBSDListActivity.requestAllSong) {
                    Log.e(TAG, "buff length: " + buffer.length);
                    if (buffer.length == 14) {
                        bytetemp = Arrays.copyOfRange(buffer, 9, 13);
                        String bytetime = DarkModeActivity.bytesToHex(bytetemp);
                        iData3 = (int) Long.parseLong(bytetime, 16);

                        sec = iData3 / 1000;
                        min = sec / 60;
                        sec = sec % 60;
                        hour = min / 60;
                        min = min % 60;


                        Log.e("ptm", "readMSG: "+touchSeekTime);
                        // Skips exactly one position update after a user seek, then clears the
                        // flag so later packets update normally.
                        if (!touchSeekTime){
                            Log.e("ptm", "readMSG: "+String.format("%02d", min) + ":" + String.format("%02d", sec) );
                                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                                mProgress.setProgress(iData3);
                        }else {
                            touchSeekTime = false;
                        }


                        // A different file index means the track changed. The ring is reset,
                        // stop_ptm is sent, the title is cleared and the new index is stored.
                        if (curFile[0] == buffer[7] && curFile[1] == buffer[8]) {
                            Log.e("usbsdnow","file sama ");
                        } else {
                            Log.e("usbsdnow","file beda ");
                            mProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = buffer[7];
                            curFile[1] = buffer[8];

                            // Index 0,0 requests nothing. Any other index requests file info and
                            // song info after 200 ms; getInfoFile runs inside the runnable, so it
                            // reads curFile at that moment.
                            if (curFile[0] != 0 || curFile[1] != 0) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    flagSong = true;
                                    DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 200);
                            }
                        }

                        // Same state codes as the 0x83/0x20 message: 0 stop, 3 play, 4 pause.
                        state = DarkModeActivity.hexToInt(buffer[5]);
                        if (btnPlayPause != null) {
                            if (state == 0x00) { // Stop
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (state == 3) { // PLAY
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (state == 4) { // PAUSE
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        int temp6 = DarkModeActivity.hexToInt(buffer[6]);
                        Log.e("setrepeat", "repeat : " + temp6);
                        updateRepeatState(temp6);
                    }
                }
            } else if (temp2 == (byte) 0x82 && temp3 == (byte) 0x04) {
                Log.e(TAG, "file info buff length: " + buffer.length);
                Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(buffer));
                String strTitle = "";
                int iLength = 0;

                // The file-info reply holds the name length in byte 22 and the name from byte 23.
                // The bytes are first decoded with the platform default charset, then re-decoded
                // as UTF-16LE unless Constans.MCU equals "BP" in any case, so the length counts
                // bytes, two per character.
                iLength = DarkModeActivity.hexToInt(buffer[22]);
                if (iLength > 0) {
                    bytetemp = Arrays.copyOfRange(buffer, 23, 23 + iLength);

                    strTitle = new String(bytetemp);
                    if(!Constans.MCU.equalsIgnoreCase("BP")){
                        try {
                            strTitle = new String(bytetemp, "UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no length, the 11 bytes at indexes 11 to 21 are used as the name,
                    // decoded with the default charset.
                    bytetemp = Arrays.copyOfRange(buffer, 11, 22);
                    strTitle = new String(bytetemp);
                }

                songtitle.setText(strTitle);
            }
            else if (temp2 == (byte) 0x8B && temp3 == (byte) 0x0C) {     // Surround On/Off
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buffer));

                // Byte 5 is 0 for off and 1 for on; any other value leaves the surround icon
                // unchanged.
                int GetSurround = DarkModeActivity.hexToInt(buffer[5]);

                Log.e(TAG, "surround: " + GetSurround);
                if (GetSurround == 0) { // off
                    btnSurround.setImageResource(R.drawable.ic_surround_off);

                } else if (GetSurround == 1) { // on
                    btnSurround.setImageResource(R.drawable.ic_surround_on);

                }
            } else if (temp2 == (byte) 0x84 && temp3 == (byte) 43) { // mic priority
                // Command 43 is 0x2B. Byte 5 equal to 0 stores the label with " On" and 1 stores
                // it with " Off"; the result is kept only in MicPrior.
                int conMicPrior = DarkModeActivity.hexToInt(buffer[5]);
                if(conMicPrior == 0){
                    MicPrior =  getString(R.string.micprior) + " On";
                }
                else if(conMicPrior == 1){
                    MicPrior=getString(R.string.micprior) + " Off";
                }
            } else if (temp2 == (byte) 0x8B && temp3 == (byte) 0x0B) {     // Light/Disco On/Off
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buffer));
                // Byte 6 is the light colour index, which Constans.changeBgLight uses to restyle
                // the light button.
                int Color1 = DarkModeActivity.hexToInt(buffer[6]);

                int currentColor = DarkModeActivity.hexToInt(buffer[6]);
                Log.e(TAG, "surround: " + currentColor);
                Constans.changeBgLight(butLight, Color1);
            } else if (temp2 == (byte) 0x84 && temp3 == (byte) 46) {    //Remove
                // Command 46 is 0x2E. The DBHelper is created lazily on first use with the
                // application context. After deleteDBFile, the info for the file in curFile is
                // requested again.
                if (dbHelper ==null){
                    dbHelper = new DBHelper(getActivity().getApplicationContext());
                }
                dbHelper.deleteDBFile();
                DarkModeActivity.sendmessage(getInfoFile(),TAG);
            }


        } catch (Exception ex) {

        }
    }
}
