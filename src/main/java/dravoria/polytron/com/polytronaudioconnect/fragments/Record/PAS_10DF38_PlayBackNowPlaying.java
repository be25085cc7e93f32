/*
 * Drives a playback screen for an external audio device: each button sends a command byte array
 * through DarkModeActivity.sendmessage, and replies come back as "sendingmessage" broadcasts whose
 * "databuff" bytes readMSG dispatches on the command byte at index 3 and the status byte at index
 * 4. Replies update the title, artist, elapsed time, duration, play state, repeat, volume, mute,
 * surround and light views. Several fields carry state between messages: songDuration from the
 * duration reply is appended to every elapsed-time text, curFile holds the id of the current file
 * and feeds getInfoFile, and flagVolume and touchSeekTime stop device reports from overwriting a
 * control while the user is dragging it. The receiver must be registered before the first
 * request_ptm is sent, and many reply branches send the next request themselves, so updates arrive
 * as a chain of replies rather than from a timer.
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

public class PAS_10DF38_PlayBackNowPlaying extends Fragment {

    private String TAG = "PLAYBACK";
    private FiraPopupMenu firaPopupMenu;
    private View view;
    private ImageButton previous, next, btnPlayPause, btnBack, repeat, btnMute, btnSuperbass, btnEq, VolDown, VolUp, btnDelete, modeMenuButton;
    private int volumeNow;
    TextView  songtitle, songalbum, songartist,elapsedtime;
    CircularSeekBar mProgress;
    private RelativeLayout ptmInfo;
    ImageView imvAlbumArt;
    private ImageButton btnSurround, butLight;
    private SeekBar SeekBarVol;
    private boolean flagSong;
    /**
     * Formatted as " H:MM:SS" when a status 33 reply arrives; until then it is empty, so
     * elapsed-time texts end in " of " with nothing after it.
     */
    private String songDuration ="";
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte id of the file last reported by a 14-byte monitor message. It starts as {0, 0}, is
     * compared against bytes 7 and 8 of each monitor message, and is copied into bytes 7 and 8 of
     * the getInfoFile command.
     */
    private byte[]curFile = new byte[2];
    private DBHelper dbHelper;
    /**
     * Last play state from a monitor message, using the same values as timest (0 stop, 3 playing,
     * 4 pause per the comments there).
     */
    private int state = 0;
    /**
     * Static, so it is shared by every instance of this fragment. It is set when the user releases
     * the circular bar and cleared by the next 14-byte monitor message, which skips its time
     * update exactly once.
     */
    public static boolean touchSeekTime ;
    /**
     * Set from a -124/43 reply to the micprior string plus " On" for state 0 or " Off" for state
     * 1; any other state leaves it unchanged.
     */
    String MicPrior;
    private Context context;

    /**
     * Registered without a Handler, so onReceive runs on the main thread, and readMSG can touch
     * views directly. Only the "databuff" byte array drives the screen; the "title" extra is just
     * logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The receiver is registered on every onCreateView and unregistered in onDestroyView.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        IntentFilter iff = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The application context outlives the activity, so this field stays valid even after the
        // fragment is detached.
        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pas_10df38_nowplaying_playback, container, false);
        // The receiver is already registered above, so the reply cannot be missed. Because
        // onReceive runs on this same main thread, the reply is handled only after onCreateView
        // returns, by which time all the views below are assigned.
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        btnPlayPause = view.findViewById(R.id.play_pause1);
        btnBack = view.findViewById(R.id.btn_back);
        butLight = view.findViewById(R.id.light);
        repeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnEq = view.findViewById(R.id.equalizer);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnDelete = view.findViewById(R.id.delete);
        songtitle= view.findViewById(R.id.song_title);
        songalbum= view.findViewById(R.id.song_album);
        songartist= view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        mProgress = view.findViewById(R.id.circular_seekbar);
        ptmInfo = view.findViewById(R.id.ptm_info);
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnSurround = view.findViewById(R.id.surround);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art shows the info panel; tapping the panel hides it again.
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
                // Set before the seek is sent, so the next monitor message, which may still report
                // the old position, does not snap the bar back.
                touchSeekTime = true;
                // Progress is in milliseconds, because the bar's max is set from the duration in
                // milliseconds in the status 33 branch.
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Same split as in readMSG: 3725000 ms gives 3725 s, then 62 min and 5 s, then 1 h
                // and 2 min, shown as " 1:02:05"; "%2d" pads the hours with a space, not a zero.
                int milliseconds = seekBar.getProgress();
                int seconds = milliseconds / 1000;
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);


            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // Positions follow the order of the addMenuItem calls above: 0 file list,
                        // 1 change device, 2 turn off.
                        switch (position) {
                            case 0:
                                // Stops the monitor before the file list opens, so its reports do
                                // not arrive while another screen is shown.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Resets the current mode and sets FROMCHANGEDEVICE before this
                                // fragment is popped, so the device list screen starts from mode
                                // 0.
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                // Sends selectMode with 17 and stays on this screen; no activity
                                // is started here.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround",Constants.surround.toString());
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen by popping the back stack, then plays the slide-out
                // animation.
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
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            }
        });
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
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
                // The superbass, equalizer and file list screens are all started with request code
                // 1, while the device list uses 99.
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
        // Volume runs from 0 to 30, and setVolume receives the progress cast to char.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Clears flagVolume while a finger is down, so volume reports handled in
                        // readMSG do not move the thumb under the user.
                        flagVolume = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The touch listener runs before the SeekBar handles the event, so this
                        // reads the progress left by the previous event. A command is sent only
                        // when that value changes, which avoids repeats while the finger is still.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms, flagVolume lets device reports move the thumb again. The
                        // final progress is sent once more, because the last MOVE may have read a
                        // stale value.
                        Handler delay = new Handler();
                        delay.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                }

                // Returning false lets the SeekBar handle the touch itself and move its thumb.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so one view lifetime never leaves two
        // registrations.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Builds a 10-byte command: seven fixed bytes, then curFile in bytes 7 and 8, then a checksum
     * in byte 9. It is sent after a file change in a monitor message and after a -124/46 reply.
     */
    public byte[] getInfoFile() {
        byte[] getcmd = new byte[10];
        getcmd[0] = (byte) 0x55;
        getcmd[1] = (byte) 0xAA;
        getcmd[2] = (byte) 0x04;
        getcmd[3] = (byte) 0x02;
        getcmd[4] = (byte) 0x04;
        getcmd[5] = (byte) 0x00;
        getcmd[6] = (byte) 0x00;
        getcmd[7] = curFile[0];
        getcmd[8] = curFile[1];

        byte hd = 0;
        // Bytes 2 through 8 are summed with byte wraparound. Byte 9 is the negated sum, so bytes 2
        // through 9 add up to 0 modulo 256. For example, a sum of 0x0A makes byte 9 equal to 0xF6.
        for (int i = 2; i < 9; i++) {
            hd += getcmd[i];
        }
        getcmd[9] = (byte) (0 - hd);

        return getcmd;

    }

    /**
     * Does nothing until the view exists and the fragment is attached. Modes 3, 2 and 0 pick an
     * icon; any other value leaves the current icon as it is.
     */
    public void updateRepeatState(int mode) {
        if (repeat != null) {
            if (getActivity() != null) {
                switch (mode) {
                    case 3: //shuffle
                        repeat.setImageResource(R.drawable.ic_shuffle_on);
                        break;
                    case 2: //repeat one
                        repeat.setImageResource(R.drawable.ic_repeat_once);
                        break;
                    case 0: //repeat all
                        repeat.setImageResource(R.drawable.ic_repeat_on);
                        break;
                }
            }
        }
    }

    /**
     * True unless the user is dragging the volume bar, or within 500 ms of release; while false,
     * device volume reports do not move the bar.
     */
    private boolean flagVolume = true;

    public void readMSG(byte[] mData) {
        // Command and status are compared as signed Java bytes, so values above 0x7F appear as
        // negatives such as -125.
        byte cmd = mData[3];
        byte status = mData[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(mData));
        try {
            if (cmd == -125) {
                switch (status) {
                    case 32:
                        int play = 0;
                        // Play state is at byte 6 in this reply: 0 and 4 show the play icon, 3
                        // shows pause, and other values keep the current icon.
                        play = DarkModeActivity.hexToInt(mData[6]);

                        if (play == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (play == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (play == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }

                        // Only when stopped or paused is the position read from this reply, and
                        // title, artist and song info are requested again.
                        if (play == 4 || play == 0){
                            // Bytes 15 to 18 become hex text via bytesToHex, which is parsed in
                            // base 16 into a long and then narrowed to int. If that text is
                            // "0000EA60", the result is 60000 ms, shown as " 0:01:00".
                            int milliseconds  = (int)Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(mData, 15, 19)), 16);
                            int seconds = milliseconds / 1000;
                            int minutes = seconds / 60;
                            seconds = seconds % 60;
                            int hours = minutes / 60;
                            minutes = minutes % 60;
                            elapsedtime.setText(String.format("%2d", hours)+":"+String.format("%02d", minutes) + ":" + String.format("%02d", seconds) +" of " + songDuration );
                            mProgress.setProgress(milliseconds);
                            // All three posts use the same 100 ms delay on the main looper, so
                            // they run in the order they were posted.
                            Handler delay = new Handler();
                            delay.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            },100);
                            delay.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.title, TAG);
                                }
                            },100);
                            delay.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                                }
                            },100);
                        }
                        // Sent in every status 32 case, so the monitor keeps reporting whatever
                        // the play state.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;

                    case 33:
                        // The same four-byte field holds the song length here. It sets
                        // songDuration and the circular bar's max, so later progress values in
                        // milliseconds fit the bar.
                        int milliseconds  = (int)Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(mData, 15, 19)), 16);
                        int seconds = milliseconds / 1000;
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;
                        songDuration = String.format("%2d", hours)+":"+String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                        mProgress.setMax(milliseconds);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                }
            }
            if (cmd == -127) {
                switch (status) {
                    case 2: //record mode
                        // Only logged; the local shadows the state field, which is not changed
                        // here.
                        byte state = mData[5];
                        int mode_record = DarkModeActivity.hexToInt(state);
                        Log.e(TAG, "mode record: " + mode_record);
                        break;
                }
            }
            if (cmd == -125) {
                switch (status) {
                    case 48:
                        // Byte 6 selects the charset and byte 7 gives the byte count; the text
                        // starts at byte 8 and is decoded by Utility.convertByCharset.
                        int title_encode = DarkModeActivity.hexToInt(mData[6]);
                        int title_length = DarkModeActivity.hexToInt(mData[7]);
                        String titlebt = "";
                        if (title_length != 0){
                            byte[] title = Arrays.copyOfRange(mData, 8, 8 + title_length);
                            titlebt = Utility.convertByCharset(title, title_encode);
                        }

                        // With a zero length titlebt is still the initial literal, so the title
                        // view keeps its previous text.
                        if (titlebt!="") {
                            songtitle.setText(titlebt);
                            if (!songtitle.equals(titlebt)){
                                songTitle = titlebt;
                            }

                        }



                        // Asks for the artist and song info next, continuing the chain of replies.
                        DarkModeActivity.sendmessage(Constants.artist, TAG);
                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                        break;
                    case 49:
                        String artist = "";
                        int artist_encode = DarkModeActivity.hexToInt(mData[6]);
                        int artist_length = DarkModeActivity.hexToInt(mData[7]);
                        // Unlike the title, the artist view is always set, so a zero length clears
                        // it.
                        if (artist_length!=0 ){
                            byte[] part_artist = Arrays.copyOfRange(mData, 8, 8 + artist_length);
                            artist = Utility.convertByCharset(part_artist, artist_encode);
                        }

                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        songArtist = artist;
                        songartist.setText(artist);
                        break;
                }
            }
            if (cmd == -117) {
                switch (status) {
                    case 5:
                        // Byte 5 is the mute state and byte 6 the volume; the bar follows the
                        // volume only while flagVolume is true.
                        byte p = mData[5];// mute state
                        byte v = mData[6];//current volume
                        int x = DarkModeActivity.hexToInt(p);
                        int y = DarkModeActivity.hexToInt(v);
                        if (flagVolume) {
                            Log.e(TAG, "readMSG: vol " + y);
                            SeekBarVol.setProgress(y);
                        }

                        // Mute state 0 shows the volume-on icon; any other value shows the muted
                        // icon.
                        if (x == 0) {
                            btnMute.setImageResource(R.drawable.ic_volume_2);
                        } else {
                            btnMute.setImageResource(R.drawable.ic_volume_off_2);
                        }
                        break;
                    case 3: // play time monitor from usb
                        // Monitor messages are ignored while USBSDListActivity.requestAllSong is
                        // set.
                        if (!USBSDListActivity.requestAllSong) {
                            Log.e(TAG, "buff length: "+mData.length);
                            // Only a message of exactly 14 bytes is parsed; any other length is
                            // logged and otherwise dropped.
                            if (mData.length == 14) {
                                int timest = DarkModeActivity.hexToInt(mData[5]);
                                // The position sits in bytes 9 to 12 here and is split like the
                                // other times: 125000 ms gives " 0:02:05".
                                int mps = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(mData, 9, 13)), 16);
                                int sec = mps / 1000;
                                int mne = sec / 60;
                                sec = sec % 60;
                                int hor = mne / 60;
                                mne = mne % 60;
                                Log.e("ptm", "readMSG: "+touchSeekTime );
                                // When the user has just released the circular bar, this one
                                // message is skipped so the bar is not reset, and the flag is
                                // cleared.
                                if (!touchSeekTime){

                                    Log.e("ptm", "readMSG: " + String.format("%02d", mne)+":"+String.format("%02d", sec) );

                                    elapsedtime.setText(String.format("%2d", hor)+":"+String.format("%02d", mne) + ":" + String.format("%02d", sec) +" of " + songDuration );
                                    mProgress.setProgress(mps);
                                } else {
                                    touchSeekTime = false;
                                }

                                // A new file id resets the bar to zero, stops the monitor, clears
                                // the title and stores the new id.
                                if (curFile[0] != mData[7] || curFile[1] != mData[8]) {
                                    Log.e("usbsdnow", "file beda ");
                                    mProgress.setProgress(0);
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    songtitle.setText("");
                                    curFile[0] = mData[7];
                                    curFile[1] = mData[8];
                                    // Id {0, 0} requests nothing. Otherwise, after 200 ms, file
                                    // info is requested for the new id, and the reply reaches the
                                    // -126/4 branch.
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

                                } else {
                                    Log.e("usbsdnow", "file sama ");
                                }
                                // Byte 5 is the play state: 0 and 4 show the play icon, 3 shows
                                // pause, and other values keep the current icon.
                                if (btnPlayPause != null) {
                                    if (timest == 0) { //stop
                                        Log.e("usbsd", "readMSG: stop");
                                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    } else if (timest == 3) {//playing
                                        Log.e("usbsd", "readMSG: playing");
                                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                    } else if (timest == 4) {//pause
                                        Log.e("usbsd", "readMSG: pause");
                                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    }
                                }
                                state = timest;

                                // Byte 6 carries the repeat mode, passed on to updateRepeatState.
                                int repeat = DarkModeActivity.hexToInt(mData[6]);

                                Log.e("setrepeat", "repeat : " + repeat);
                                updateRepeatState(repeat);
                            }
                        }
                        break;
                    case 12:
                        Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(mData));
                        // Surround value 0 or 1 picks the icon; other values leave it unchanged.
                        int surround = DarkModeActivity.hexToInt(mData[5]);
                        Log.e(TAG, "surround: " + surround);
                        if (surround == 0) {
                            btnSurround.setImageResource(R.drawable.ic_surround_off);
                        } else if (surround ==1 ) {
                            btnSurround.setImageResource(R.drawable.ic_surround_on);
                        }

                        break;
                    case 11:
                        Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(mData));
                        int third = DarkModeActivity.hexToInt(mData[6]);
                        Log.e(TAG, "surround: " + third);
                        // Byte 6 is passed with the light button to Constans.changeBgLight, which
                        // sets the button's look.
                        Constans.changeBgLight(butLight, third);
                        break;
                }
            }
            if (cmd == -126) {
                switch (status) {
                    case 4:
                        Log.e(TAG, "file info buff length: " + mData.length);
                        Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(mData));
                        // The name length is at byte 22 and the name starts at byte 23.
                        // Default-charset decoding is kept only when Constans.MCU equals "BP",
                        // ignoring case; otherwise the bytes are decoded as UTF-16LE.
                        int length = DarkModeActivity.hexToInt(mData[22]);
                        String file_name = "";
                        if (length > 0) {
                            byte[] temp = Arrays.copyOfRange(mData, 23, 23 + length);
                            file_name = new String(temp);
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    file_name = new String(temp, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        else {
                            // With a zero length, the fixed bytes 11 to 21 are used as the name,
                            // in the default charset.
                            byte[] temp = Arrays.copyOfRange(mData, 11,22);
                            file_name = new String(temp);
                        }

                        songtitle.setText(file_name);
                        break;
                }
            }
            if (cmd == -124) {
                switch (status) {
                    case 43:
                        int state= DarkModeActivity.hexToInt(mData[5]);
                        if(state == 0) MicPrior = getResources().getString(R.string.micprior) + " On";
                        else if(state == 1) MicPrior = getResources().getString(R.string.micprior) + " Off";

                        break;

                    case 46:
                        // The helper is created only on the first 46 reply. After its file is
                        // deleted, file info for the current curFile is requested again.
                        if(dbHelper==null)dbHelper = new DBHelper(getActivity().getApplicationContext());
                        dbHelper.deleteDBFile();
                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    // Converts a byte array, read as a hex string, to an integer value.
    public int hexarrayToInt(byte[] s)
    {
        // Integer.parseInt throws NumberFormatException when the hex text is above 7FFFFFFF, which
        // is why readMSG parses its four-byte fields with Long.parseLong and then casts.
        int i = Integer.parseInt(DarkModeActivity.bytesToHex(s), 16);

        return i;
    }


}
