/*
 * Shows and controls file playback on a connected audio device. Buttons, the circular position
 * bar, the volume bar and a popup menu turn user actions into command frames sent through
 * DarkModeActivity.sendmessage. Replies arrive as "sendingmessage" broadcasts and go to readMSG,
 * which picks a branch from bytes 3 and 4 of each frame, updates the views and often sends the
 * next request, so each reply leads to the next. Fields such as songDuration, curFile, flagVolume
 * and touchSeekTime carry state between frames and user gestures. onCreateView registers the
 * receiver and asks for status, and onDestroyView unregisters it, so the two calls must stay
 * paired.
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

public class PAS_8E28_PlayBackNowPlaying extends Fragment {


    private ImageButton btnBack, btnSuperbass, btnEq, next, previous, repeat, btnDelete;
    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnSurround, btnMute;
    private RelativeLayout ptmInfo;
    /**
     * Static, so all instances of this fragment share it. It is set when the user releases the
     * circular bar, and the next 0x8B 0x03 status frame clears it instead of moving the bar, so an
     * older position from the device does not pull the pointer back to where it was.
     */
    public static boolean touchSeekTime;
    private DBHelper dbHelper;
    private ImageButton btnPlayPause;
    private String TAG = "PLAYBACK";
    /**
     * While false, incoming volume values in 0x8B 0x05 frames do not move SeekBarVol, so a device
     * echo cannot fight the user's finger. The touch listener clears it on ACTION_DOWN and sets it
     * again 500 ms after ACTION_UP.
     */
    private boolean flagVolume = true;
    /**
     * Formatted total length, such as " 1:02:05", which is added after " of " in the elapsed text.
     * It stays empty until a 0x83 0x21 frame arrives, so until then the text ends with " of ".
     */
    private String songDuration = "";
    private View view;
    CircularSeekBar mProgress;
    TextView elapsedtime;
    private String songTitle = "";
    private String songArtist = "";
    /**
     * The two-byte file number from bytes 7 and 8 of the last status frame. Comparing it with each
     * new status frame detects a track change, and getInfoFile copies it into its request.
     */
    private byte[] curFile = new byte[2];
    private int state = 0;
    private Context context;
    private boolean flagSong;
    String MicPrior;
    private SeekBar SeekBarVol;
    private int volumeNow;
    private ImageButton VolDown, VolUp;
    ImageView imvAlbumArt;
    TextView songtitle, songalbum, songartist;
    /**
     * Registered in onCreateView and unregistered in onDestroyView. Each broadcast carries its raw
     * frame in the "databuff" extra, which goes straight to readMSG on the thread that delivers
     * the broadcast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Parses one reply frame. Bytes 3 and 4 select the command, and the fixed offsets used below
     * assume that command's layout. buff must be non-null and hold at least five bytes, because
     * those two bytes are read before the try. Any exception inside the try, such as an index
     * beyond a short frame, ends the parse quietly and the frame changes nothing further.
     */
    public void readMSG(byte[] buff) {
        byte cmd1 = buff[3];
        byte cmd2 = buff[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(buff));
        try {
            if (cmd1 == (byte) 0x83 && cmd2 == (byte) 0x20) {
                // Byte 6 is the play state. 0 and 4 show the play icon, 3 shows the pause icon,
                // and any other value leaves the icon unchanged.
                int state = DarkModeActivity.hexToInt(buff[6]);
                switch (state) {
                    case 0:
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        break;
                    case 3:
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        break;
                    case 4:
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        break;
                }

                // When stopped or paused, the position comes from this frame instead of the
                // periodic status frame.
                if (state == 4 || state == 0) {
                    // Bytes 15 to 18 are read big-endian by turning them into a hex string and
                    // parsing it as a long, and the cast keeps the low 32 bits. For example, 00 38
                    // D6 C8 gives 3,725,000 ms, which is 3725 s, so minute 62, second 5 and hours
                    // 1, and the text shows " 1:02:05". %2d pads the hours with a space, not a
                    // zero.
                    int totalms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                    int duration = totalms / 1000;
                    int minute = duration / 60;
                    int second = duration % 60;
                    int hours = minute / 60;
                    elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minute % 60) + ":" + String.format("%02d", second) + " of " + songDuration);
                    mProgress.setProgress(totalms);
                    // The Handler is created without a looper argument, so it uses the receiving
                    // thread's looper. The three requests share the same 100 ms delay and run in
                    // the order they were posted.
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

                // Sent for every 0x83 0x20 frame, whatever the state, so the device keeps
                // reporting status.
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
            } else if (cmd1 == (byte) 0x83 && cmd2 == (byte) 0x21) {
                // Total length in milliseconds, at the same offsets and with the same parsing as
                // the position above. It becomes the bar's maximum, so bar progress and seek
                // values are both in milliseconds and the 0x83 0x20 and 0x8B 0x03 handlers can
                // pass positions straight to setProgress.
                int totalms = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                int duration = totalms / 1000;
                int minute = duration / 60;
                int second = duration % 60;
                int minuteReal = minute % 60;
                int hours = minute / 60;
                songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minuteReal) + ":" + String.format("%02d", second);
                mProgress.setMax(totalms);
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
            }

            // This frame is only logged and does not change the view.
            if (cmd1 == (byte) 0x81 && cmd2 == (byte) 2) {
                int stateRec = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "mode record: " + stateRec);
            } else if (cmd1 == (byte) 0x8B && cmd2 == (byte) 5) {
                // Byte 5 chooses the mute icon, where 0 means sound on and anything else shows the
                // muted icon. Byte 6 is a volume level on the 0–30 scale set for SeekBarVol.
                int stateMute = DarkModeActivity.hexToInt(buff[5]);
                int volume = DarkModeActivity.hexToInt(buff[6]);

                if(flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volume);
                    SeekBarVol.setProgress(volume);
                }

                if (stateMute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);

            } else if (cmd1 == (byte) 0x83 && cmd2 == (byte) 0x30) {
                // Byte 6 is a character-set code and byte 7 is the title length. The text starts
                // at byte 8, so a frame needs at least 8 + titleSize bytes. A length of 0 leaves
                // the title empty and the shown title unchanged.
                int charSet = DarkModeActivity.hexToInt(buff[6]);
                int titleSize = DarkModeActivity.hexToInt(buff[7]);
                String songTitle = "";
                if (titleSize != 0) {
                    songTitle = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, 8 + titleSize), charSet);
                }
                if (songTitle != "") {
                    songtitle.setText(songTitle);
                    if (!songtitle.equals(songTitle))
                        this.songTitle = songTitle;
                }
                // After the title, the artist and song info are requested.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
            } else if (cmd1 == (byte) 0x83 && cmd2 == (byte) 0x31) {
                // Same layout as the title frame above: charset in byte 6, length in byte 7, text
                // from byte 8. The artist view is always overwritten, even with an empty string
                // when the length is 0.
                int charSet = DarkModeActivity.hexToInt(buff[6]);
                int artistSize = DarkModeActivity.hexToInt(buff[7]);
                String songArtist = "";
                if (artistSize != 0) {
                    songArtist = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, 8 + artistSize), charSet);
                }
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                this.songArtist = songArtist;
                songartist.setText(songArtist);
            } else if (cmd1 == (byte) 0x8B && cmd2 == (byte) 0x03) {
                // Status frames are ignored while USBSDListActivity.requestAllSong is set, and
                // also unless the frame is exactly 14 bytes long.
                if (!USBSDListActivity.requestAllSong) {
                    Log.e(TAG, "buff length: " + buff.length);
                    if (buff.length == 14) {
                        // The position is in bytes 9 to 12, in milliseconds, parsed the same way
                        // as the 0x83 frames.
                        int total = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 9, 13)), 16);
                        int duration = total / 1000;
                        int minute = duration / 60;
                        int second = duration % 60;
                        int minuteReal = minute % 60;
                        int hours = minute / 60;
                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", minuteReal) + ":" + String.format("%02d", second));
                            elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minuteReal) + ":" + String.format("%02d", second) + " of " + songDuration);
                            mProgress.setProgress(total);
                        } else {
                            touchSeekTime = false;
                        }

                        // A different file number in bytes 7 and 8 means the track changed. The
                        // bar and title are cleared, stop_ptm is sent and the new number is
                        // stored.
                        if (curFile[0] != buff[7] || curFile[1] != buff[8]) {
                            Log.e("usbsdnow", "file beda ");
                            mProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = buff[7];
                            curFile[1] = buff[8];
                            // File number 00 00 means there is no file, so nothing is requested.
                            // For any other number, a file info request built by getInfoFile and a
                            // song info request are sent after 200 ms, and the 0x82 0x04 reply
                            // then fills in the title.
                            if (curFile[0] != 0 || curFile[1] != 0) {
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
                        } else {
                            Log.e("usbsdnow", "file sama ");
                        }

                        // Byte 5 is the play state, with the same icon mapping as in the 0x83 0x20
                        // frame. The null check covers a frame that arrives before onCreateView
                        // has bound the button.
                        int state = DarkModeActivity.hexToInt(buff[5]);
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
                        this.state = state;

                        // Byte 6 carries the repeat mode, which updateRepeatState maps to an icon.
                        int repeat = DarkModeActivity.hexToInt(buff[6]);
                        Log.e("setrepeat", "repeat : " + repeat);
                        updateRepeatState(repeat);

                    }
                }
            } else if (cmd1 == (byte) 0x82 && cmd2 == (byte) 0x04) {
                Log.e(TAG, "file info buff length: " + buff.length);
                Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(buff));
                String songTitle = "";
                // Byte 22 is the name length and the name starts at byte 23. The name is first
                // decoded with the platform default charset. When Constans.MCU is anything other
                // than "BP" (case ignored), it is decoded again as UTF-16LE, which replaces the
                // first result.
                int size = DarkModeActivity.hexToInt(buff[22]);
                if(size > 0) {
                    byte[] nameSong = Arrays.copyOfRange(buff, 23, 23 + size);
                    songTitle = new String(nameSong);
                    if(!Constans.MCU.equalsIgnoreCase("BP")){
                        try {
                            songTitle = new String(nameSong, "UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // With a zero length, the 11 bytes at offsets 11 to 21 are used instead and
                    // decoded with the default charset.
                    byte[] nameSong2 = Arrays.copyOfRange(buff, 11, 22);
                    songTitle = new String(nameSong2);
                }

                songtitle.setText(songTitle);
            } else if (cmd1 == (byte) 0x84 && cmd2 == (byte) 0x2B) {
                // Only updates the MicPrior text: 0 gives the "On" suffix, 1 gives "Off", and
                // other values keep the previous text.
                int data = DarkModeActivity.hexToInt(buff[5]);
                if (data == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (data == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            } else if (cmd1 == (byte) 0x8b && cmd2 == (byte) 0x0B) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                DarkModeActivity.hexToInt(buff[6]);
                // In this frame the surround flag is in byte 6, while the 0x8B 0x0C frame below
                // carries it in byte 5. 0 and 1 select the off and on icons, and other values
                // leave the icon unchanged.
                int surr = DarkModeActivity.hexToInt(buff[6]);
                Log.e(TAG, "surround: " + surr);
                if (surr == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surr == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (cmd1 == (byte) 0x8b && cmd2 == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                int surr = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "surround: " + surr);
                if (surr == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surr == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (cmd1 == (byte) 0x84 && cmd2 == (byte) 0x2e) {
                // DBHelper is created only on the first use of this branch. After deleteDBFile,
                // the info for the current file is requested again.
                if (dbHelper == null) {
                    dbHelper = new DBHelper(getActivity().getApplicationContext());
                }
                dbHelper.deleteDBFile();
                DarkModeActivity.sendmessage(getInfoFile(), TAG);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is registered before the layout is inflated and before request_ptm is sent.
        // The views are bound only later in this method, so a reply that comes in meanwhile may
        // touch unbound views and be dropped by readMSG's catch. RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts out.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_pas_8f12_nowplaying_playback, container, false);
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause1);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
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
        mProgress = view.findViewById(R.id.circular_seekbar);
        ptmInfo = view.findViewById(R.id.ptm_info);
        imvAlbumArt = view.findViewById(R.id.album_art);

        // Tapping the album art shows the ptmInfo overlay, and tapping the overlay hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ptmInfo.getVisibility()!=View.VISIBLE) {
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

        // Selecting the title lets a TextView set to marquee scroll long names.
        songtitle.setSelected(true);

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

            // On release, the bar's millisecond progress is sent as a seek, and the elapsed text
            // is updated at once with the same hours:minutes:seconds formatting as readMSG.
            // touchSeekTime makes the next status frame skip moving the bar.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                int duration = seekBar.getProgress() / 1000;
                int minute = duration / 60;
                int second = duration % 60;
                int minuteReal = minute % 60;
                int hours = minute / 60;
                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minuteReal) + ":" + String.format("%02d", second) + " of " + songDuration);
            }
        });

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is 244 dp, converted to pixels for the current screen density.
                int widthPopup = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, widthPopup);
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
                        // Positions follow the order of the addMenuItem calls above. 0 stops
                        // playback first and then opens the file list. 1 resets
                        // DarkModeActivity.currentMode to 0, opens the device list with request
                        // code 99, sets Constans.FROMCHANGEDEVICE and pops this fragment. 2 opens
                        // the karaoke screen. 3, the item labelled from turn_off, sends
                        // selectMode(17).
                        switch (position) {
                            case 0:
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intentfilelist = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intentfilelist, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                break;
                            case 1:
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                break;
                            case 2:
                                Intent intentKaroke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaroke, 1);

                                break;
                            case 3:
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
                // Pops this fragment. onDestroyView then unregisters the receiver.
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

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSuperbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intentSuperbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });


        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentEq = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intentEq, 1);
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

        // The bar range is 0–30, the same scale that 0x8B 0x05 frames use for volume.
        SeekBarVol.setMax(30);
        // Returning false lets the SeekBar still handle each touch and move its thumb. This
        // listener runs before that, so a MOVE event reads the progress left by the previous
        // event. The volume is sent only when the value has changed from volumeNow, which avoids
        // repeated frames for the same level.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 500 ms after the finger lifts, incoming volume updates are allowed again
                        // and the bar's settled value is sent once more, so the device ends on the
                        // final position.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) (((SeekBar) view).getProgress())), TAG);
                            }
                        }, 500);
                        break;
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
        // Pairs with the registration in onCreateView. Each view creation registers once and each
        // view destruction unregisters once.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    // Builds the file info request for the current file; last byte is the negated sum of bytes 2..8.
    public byte[] getInfoFile() {
        // For example, with curFile = {0x00, 0x05}, bytes 2 to 8 add up to 4+2+4+0+0+0+5 = 15, so
        // the last byte becomes (byte)(0 − 15) = 0xF1. The bytes are summed as signed Java bytes,
        // and only the low 8 bits of the result are kept.
        byte[] dummy = new byte[]{(byte) 0x55, (byte) 0xAA, (byte) 0x04, (byte) 0x02, (byte) 0x04, (byte) 0x00, (byte) 0x00, curFile[0], curFile[1], (byte) 0};
        int checksum = 0;
        for (int i = 2; i < dummy.length - 1; i++) {
            checksum += (int) dummy[i];
        }

        // The request is written out again byte by byte with the checksum at index 9. Its leading
        // bytes match the header checked in readMSG, where bytes 3 and 4 select the command.
        byte[] finalArray = new byte[10];
        finalArray[0] = (byte) 0x55;
        finalArray[1] = (byte) 0xAA;
        finalArray[2] = (byte) 0x04;
        finalArray[3] = (byte) 0x02;
        finalArray[4] = (byte) 0x04;
        finalArray[5] = (byte) 0x00;
        finalArray[6] = (byte) 0x00;
        finalArray[7] = curFile[0];
        finalArray[8] = curFile[1];
        finalArray[9] = (byte) ((byte) 0 - (byte) checksum);
        return finalArray;
    }

    public int hexarrayToInt(byte[] hexarray) {

        // Joins the bytes into one hex string and parses it as an int. Four bytes whose top bit is
        // set go beyond Integer.MAX_VALUE, and Integer.parseInt throws NumberFormatException for
        // them.
        int result = Integer.parseInt(DarkModeActivity.bytesToHex(hexarray), 16);
        return result;
    }

    public void updateRepeatState(int mode) {
        // Returns early when the button is unbound or the fragment is detached. Mode 0 shows
        // repeat on, 2 shows repeat once and 3 shows shuffle; any other value, 1 included, keeps
        // the current icon.
        if (repeat == null || getActivity() == null) return;
        switch (mode) {
            case 0x00:
                repeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 0x02:
                repeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 0x03:
                repeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
        }
    }
}
