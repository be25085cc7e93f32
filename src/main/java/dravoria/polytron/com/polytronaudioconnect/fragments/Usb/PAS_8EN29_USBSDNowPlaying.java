/*
 * Runs the now-playing screen for the device's USB and memory-card sources: it turns button, seek
 * and volume gestures into command byte arrays sent through DarkModeActivity.sendmessage, and
 * turns the device's replies back into screen updates. Replies arrive as a "databuff" byte array
 * on the "sendingmessage" broadcast and go to readMSG, which picks a branch from bytes 3 and 4 and
 * often sends a follow-up request, so one reply drives the next. The fields songDuration, curFile,
 * flagVolume, touchSeekTime and flagSong carry state between the touch handlers and the incoming
 * reports. The receiver is registered in onCreateView and must be unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.artist;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.mute;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.play_pause;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.request_ptm;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.set_repeat;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.songinfo;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.stop_ptm;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.surround;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.title;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Fragment whose views are looked up once in initComponents and then changed only by click
 * handlers and by readMSG as device reports arrive.
 */
public class PAS_8EN29_USBSDNowPlaying extends Fragment {

    /**
     * Filled from the 0x83/0x2B... reply branch, with the micprior string plus " On" for value 0
     * or " Off" for value 1; any other value leaves it as it was.
     */
    String MicPrior;
    public static boolean isPlayPauseAnimating = false;
    ImageButton btnMute;
    ImageButton btnBack;
    ImageButton btnEq;
    ImageButton next;
    ImageButton previous;
    ImageButton repeat;
    CircularSeekBar mProgress;
    ImageButton volume_up;
    ImageButton volume_down;
    ImageView imvAlbumArt;
    TextView songtitle;
    TextView songartist;
    TextView elapsedtime;
    ImageButton btnPlayPause;
    private Button mNavigation;
    ImageButton modeMenuButton;
    TextView txtSourceMode;
    private String TAG = "PAS_8EN29_USBSDNowPlaying";
    private FiraPopupMenu firaPopupMenu;
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte id of the file the device last reported, taken from bytes 7 and 8 of the 0x8B/0x03
     * report; it starts as {0,0}, so the first report with a nonzero id counts as a file change.
     */
    private byte[] curFile = new byte[2];
    private SeekBar seekbar_volume;
    /**
     * False while the user drags the volume slider, so incoming volume reports don't move the
     * thumb under the finger; it is set back to true 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    private RelativeLayout ptmInfo;
    private View view;
    /**
     * Set when the user releases the circular seek bar so the next position report is skipped
     * once, which stops a position sent before the seek from pulling the bar back.
     */
    public static boolean touchSeekTime = false;
    private int volumeNow;
    /**
     * Formatted total length such as " 1:02:05"; it stays empty until a duration reply arrives, so
     * elapsed text shown before that ends in " of ".
     */
    private String songDuration = "";
    /**
     * Set just before file info is requested after a file change, and cleared once the name reply
     * is handled, so only a reply to that request can set the title.
     */
    private boolean flagSong;
    /**
     * Last playback mode from a 0x8B/0x03 report (0, 3 or 4 give the play/pause icon); a
     * play/pause click sets it to -1 until the next report.
     */
    private int state = 0;

    TextView songalbum;
    ImageButton btnSuperbass;
    ImageButton btnSurround;
    LinearLayout layoutSurround;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying_usbsd, container, false);

        initComponents(view);
        // The receiver is created with RECEIVER_NOT_EXPORTED, so only broadcasts sent from inside
        // this app reach readMSG.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; without it the receiver would keep calling
        // readMSG on views of a destroyed fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Looks up every view, wires each control to the command it sends or the screen it opens, sets
     * the source label from the saved mode, and ends by calling setSongDetails to wire next and
     * previous.
     */
    public void initComponents(View view) {
        //noinspection ConstantConditions
        imvAlbumArt = view.findViewById(R.id.album_art);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        repeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        songtitle = view.findViewById(R.id.song_title);
        songalbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        mProgress = view.findViewById(R.id.circular_seekbar);
        mProgress.setPointerAlpha(0);
        volume_down = view.findViewById(R.id.volume_down);
        volume_up = view.findViewById(R.id.volume_up);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);
        txtSourceMode = view.findViewById(R.id.source_mode);

        btnSurround = view.findViewById(R.id.surround);
        layoutSurround = view.findViewById(R.id.layout_surround);
        // The surround row is always shown here; its icon is only changed later by the surround
        // reports in readMSG.
        layoutSurround.setVisibility(View.VISIBLE);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(surround, TAG);
                Log.e("minta surround", surround.toString());

            }
        });

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art reveals the ptm_info panel; tapping the panel itself hides
                // it again with GONE.
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
                Log.e("onclick albumart", "Clicked");
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the now-playing screen by popping the back stack and sliding the old view
                // out to the right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(set_repeat, TAG);

            }

        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(mute, TAG);
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // Builds a new popup each time the menu button is tapped and keeps it in firaPopupMenu so
        // onPause and onDestroy can dismiss whichever one is open.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup width is 244 dp converted to pixels for the current screen density, so
                // it takes up the same physical width on any display.
                int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, pxWidth);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        Intent intent;
                        // Positions follow the order the items were added: 0 file list, 1 change
                        // device, 2 wireless mic, 3 karaoke, 4 record, 5 turn off.
                        switch (position) {
                            case 0:
                                // Position updates are stopped before the file list opens, so the
                                // stream of position reports does not keep running under it.
                                DarkModeActivity.sendmessage(stop_ptm, TAG);
                                intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Change device resets DarkModeActivity.currentMode to 0, opens
                                // the device list, sets Constans.FROMCHANGEDEVICE for it and pops
                                // this fragment off the back stack.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                intent = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent, 99);
                                break;
                            case 3:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 4:
                                intent = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                                break;
                            case 5:
                                // Turn off only sends the selectMode(17) command and plays the
                                // exit animation; it does not pop the fragment here.
                                DarkModeActivity.sendmessage(selectMode(17), TAG);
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
        // The slider covers 0 to 30, and the value sent on every change is the progress cast to
        // char, so the volume command gets the raw step number.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocking incoming volume reports starts at touch-down, before any value
                        // has been sent.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A volume command goes out only when the value has changed since the last
                        // one sent, so a move that stays on the same step sends nothing; the
                        // listener runs before the SeekBar handles the event, so the value read
                        // here is from the previous move.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After the finger lifts, the final value is sent again after 500 ms, once
                        // the SeekBar has handled ACTION_UP, and only then are device reports
                        // allowed to move the slider again.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                }

                // Returning false lets the SeekBar also handle the touch, so dragging still moves
                // the thumb.
                return false;
            }
        });


        // 1 = memory card, 2 = USB
        switch (PreferencesUtility.getMode()) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;

        }

        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // The flag is set before the seek command goes out, so the position report that
                // follows is ignored once instead of moving the bar back.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds: for 3725000 the steps give totalSec 3725, totalMin
                // 62, sec 5, min 2, hour 1, shown as " 1:02:05" with the hour padded by a space.
                int totalSec = seekBar.getProgress() / 1000;
                int totalMin = totalSec / 60;
                int sec = totalSec % 60;
                int min = totalMin % 60;
                int hour = totalMin / 60;

                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
            }
        });

        songtitle.setSelected(true);

        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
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

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        // The action bar is taken over only if the layout has a toolbar; the title set here is a
        // fixed string.
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            //noinspection ConstantConditions
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("Bluetooth2");
        }

        // Next and previous are wired last, after all views have been found; setSongDetails skips
        // either button if it is null.
        setSongDetails();

    }

    /**
     * Sends the play/pause toggle and sets state to -1; the icon is not changed here but waits for
     * the device's next mode report.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            DarkModeActivity.sendmessage(play_pause, TAG);
            state = -1;

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Attaches the next and previous commands, checking each button for null first, so a layout
     * without one of them won't crash.
     */
    private void setSongDetails() {

        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.next, TAG);
                }
            });
        }

        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }
    }

    /**
     * Sends the same play/pause command and resets state the same way as playPauseOnClickListener.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DarkModeActivity.sendmessage(play_pause, TAG);
            state = -1;

        }
    };

    /**
     * Runs on the main thread for each "sendingmessage" broadcast and hands the "databuff" bytes
     * to readMSG; the "title" extra is only logged.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            Log.e("USB", "onReceive: " + i.getStringExtra("title"));
            readMSG(i.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Handles one device reply: bytes 3 and 4 pick the branch, and each branch reads its fields at
     * fixed offsets, updates views and often asks the device for the next item. The branches are
     * separate if statements that can't both match one buffer. Any exception, such as an index
     * past the end of a short buffer, is caught at the end, so that reply has no further effect.
     */
    public void readMSG(byte[] buff) {
        Log.e(TAG, bytesToHex(buff));
        // While the file list is fetching all songs, every reply is ignored here, so list traffic
        // does not change the now-playing views.
        if (USBSDListActivity.requestAllSong)
            return;
        try {
            // Playback state reply; byte 6 is the mode, where 3 shows the pause icon and 0 or 4
            // show the play icon.
            if ((buff[3] == (byte) 0x83) && (buff[4] == 0x20)) {
                int mode = hexToInt(buff[6]);

                if (mode == 0) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                } else if (mode == 3) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                } else if (mode == 4) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                }
                // For mode 0 or 4, bytes 15 to 18 are read as one big-endian millisecond position,
                // for example 00 00 EA 60 gives 60000, shown as " 0:01:00".
                if (mode == 4 || mode == 0) {
                    long del = Long.parseLong(bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                    int totalSec = (int) del / 1000;
                    int totalMin = totalSec / 60;
                    int sec = totalSec % 60;
                    int min = totalMin % 60;
                    int hour = totalMin / 60;

                    elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                    mProgress.setProgress((int) del);
                    // Song info, title and artist are each posted with the same 100 ms delay on
                    // one main-thread handler, so they go out in that order after the position is
                    // drawn.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkModeActivity.sendmessage(songinfo, TAG);
                        }
                    }, 100);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkModeActivity.sendmessage(title, TAG);
                        }
                    }, 100);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkModeActivity.sendmessage(artist, TAG);
                        }
                    }, 100);

                }
                // Position updates are requested after every playback state reply, whatever the
                // mode.
                DarkModeActivity.sendmessage(request_ptm, TAG);
            }
            if ((buff[3] == (byte) 0x83) && (buff[4] == 0x21)) {
                // Duration reply: bytes 15 to 18 give the length in milliseconds, which becomes
                // the circular bar's maximum and the "of" text used by every later elapsed-time
                // update.
                long del = Long.parseLong(bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                int totalSec, totalMin, sec, min, hour;
                totalSec = (int) del / 1000;
                totalMin = totalSec / 60;
                sec = totalSec % 60;
                min = totalMin % 60;
                hour = totalMin / 60;

                songDuration = String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
                mProgress.setMax((int) del);
                DarkModeActivity.sendmessage(request_ptm, TAG);
            }

            String name = "";
            // Title reply: byte 6 is the encoding code handed to Utility.convertByCharset and byte
            // 7 is the byte length of the text that starts at byte 8.
            if ((buff[3] == (byte) 0x83) && (buff[4] == 0x30)) {
                int lang = hexToInt(buff[6]);
                int songTitleLen = hexToInt(buff[7]);

                Log.e(TAG, "encoding : " + lang);
                // A zero length leaves the name empty, and the title view is then not changed.
                if (songTitleLen != 0) {
                    name = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, 8 + songTitleLen), lang);
                }
                Log.e("USBSDNowplaying", "Name: " + name);
                if (name != "") {
                    songtitle.setText(name);
                    if (!songtitle.equals(name)) {
                        songTitle = name;
                    }
                }
                // Each title reply requests the artist and then the song info, continuing the
                // chain started by the playback state reply.
                DarkModeActivity.sendmessage(artist, TAG);
                DarkModeActivity.sendmessage(songinfo, TAG);
            }
            // Artist reply, with the same layout as the title reply; the artist is always written
            // to the view, even when it is empty, and position updates are requested again.
            if ((buff[3] == (byte) 0x83) && (buff[4] == 0x31)) {
                int lang;
                int artistLen;
                lang = hexToInt(buff[6]);
                artistLen = hexToInt(buff[7]);
                name = "";

                if (artistLen != 0) {
                    name = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, 8 + artistLen), lang);
                }
                DarkModeActivity.sendmessage(request_ptm, TAG);
                songArtist = name;
                songartist.setText(name);
            }

            // Position report, handled only when it is exactly 14 bytes: bytes 9 to 12 are the
            // position in milliseconds, bytes 7 and 8 the file id, byte 5 the playback mode and
            // byte 6 the repeat mode.
            if ((buff[3] == (byte) 0x8B) && (buff[4] == 0x03)) {
                if (!USBSDListActivity.requestAllSong) {
                    if (buff.length == 14) {
                        long del = Long.parseLong(bytesToHex(Arrays.copyOfRange(buff, 9, 13)), 16);
                        int totalSec, totalMin, sec, min, hour;
                        totalSec = (int) del / 1000;
                        totalMin = totalSec / 60;
                        sec = totalSec % 60;
                        min = totalMin % 60;
                        hour = totalMin / 60;

                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // The first report after a user seek only clears touchSeekTime; the
                        // reports after it update the text and bar again.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", min) + ":" + String.format("%02d", sec));
                            elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                            mProgress.setProgress((int) del);
                        } else {
                            touchSeekTime = false;
                        }
                        // The file id is compared with curFile; if it has changed, the bar is
                        // reset, position updates are stopped, the title is cleared and the new id
                        // is stored.
                        if ((curFile[0] == buff[7]) && (curFile[1] == buff[8])) {
                            Log.e("usbsdnow", "file sama ");

                        } else {
                            Log.e("usbsdnow", "file beda ");

                            mProgress.setProgress(0);
                            DarkModeActivity.sendmessage(stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = buff[7];
                            curFile[1] = buff[8];
                            // File id 0x0000 means no info request is sent; otherwise, after 200
                            // ms, flagSong is set and a file-info request built from the new
                            // curFile is sent, then a song-info request.
                            if ((curFile[0] != 0x00) || (curFile[1] != 0x00)) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        flagSong = true;
                                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                        DarkModeActivity.sendmessage(songinfo, TAG);
                                    }
                                }, 200);
                            }
                        }

                        // The playback mode is checked for 0, 3 and 4 as in the playback state
                        // reply, and is stored in state even when it is none of these.
                        int mode = hexToInt(buff[5]);
                        if (btnPlayPause != null) {

                            if (mode == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (mode == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));

                            } else if (mode == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }

                        }
                        state = mode;


                        // The variable is reused for the repeat mode in byte 6, which
                        // updateRepeatState maps to an icon.
                        mode = hexToInt(buff[6]);
                        Log.e("setrepeat", "repeat : " + mode);

                        updateRepeatState(mode);
                    }
                }

            }
            // File-info reply, read only when longer than 22 bytes: byte 22 is the name's byte
            // length and the name starts at byte 23.
            if ((buff[3] == (byte) 0x82) && (buff[4] == 0x04)) {
                int lang;
                if (buff.length > 22) {
                    int length = hexToInt(buff[22]);
                    if (length != 0) {
                        byte[] bufName;
                        // A length greater than the bytes left would make copyOfRange pad with
                        // zeros; those zeros are then removed by the printable-character filter
                        // below.
                        bufName = Arrays.copyOfRange(buff, 23, 23 + length);
                        name = new String(bufName);
                        // The name is decoded as UTF-16LE unless Constans.MCU equals "BP" in any
                        // case, in which case the platform default charset decoding from the line
                        // above is kept.
                        if (!Constans.MCU.equalsIgnoreCase("BP")) {
                            try {
                                name = new String(bufName, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        lang = hexarrayToInt(Arrays.copyOfRange(buff, 5, 7));
                        // Every character outside \p{Print} (printable US-ASCII) is removed, so a
                        // non-Latin name decoded from UTF-16LE can shrink or become empty here.
                        name = name.replaceAll("[^\\p{Print}]", "");

                        Log.e("USBSDNowplaying", "Name file: " + name);
                        // Only the reply to the request sent after a file change may fill the
                        // title; flagSong is cleared after any such reply, and a title request is
                        // sent either way.
                        if (flagSong) {
                            if (songtitle.getText() == "") {
                                songtitle.setText(name);
                                songTitle = name;
                            }
                            Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + name);
                            if (songTitle == "" && !songTitle.equals(name)) {
                                songTitle = name;
                                Log.e("playbackAction", "title : " + songTitle);
                            }
                        }
                        flagSong = false;
                        DarkModeActivity.sendmessage(title, TAG);


                    }
                }
            }
            // Volume report: byte 6 is the level placed on the slider and byte 5 picks the icon, 0
            // for the normal speaker icon and any other value for the muted one.
            if ((buff[3] == (byte) 0x8B) && (buff[4] == 0x05)) {
                int vol_status = hexToInt(buff[5]);
                int vol = hexToInt(buff[6]);
                Log.e(TAG, "flag volume: " + flagVolume);

                // The level is applied only while flagVolume is true, so a report that arrives
                // during a drag is dropped rather than moving the thumb.
                if (flagVolume)
                    seekbar_volume.setProgress(vol);
                if (vol_status == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            }

            // Mic-priority report: byte 5 sets the MicPrior text, which this class stores but does
            // not show.
            if ((buff[3] == (byte) 0x84) && (buff[4] == 0x2b)) {
                int value = hexToInt(buff[5]);

                if (value == 0)
                    MicPrior = getString(R.string.micprior) + " On";
                else if (value == 1)
                    MicPrior = getString(R.string.micprior) + " Off";
            }

            // Surround state arrives in two layouts: this one keeps the value in byte 6, the next
            // one in byte 5; in both, 0 shows the off icon and 1 the on icon, and other values
            // leave the icon as it is.
            if ((buff[3] == (byte) 0x8b) && (buff[4] == 0x0b)) {
                int value = hexToInt(buff[6]);
                Log.e(TAG, "surround: " + value);

                if (value == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (value == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            if ((buff[3] == (byte) 0x8b) && (buff[4] == 0x0c)) {
                Log.e("SURR", "readMSG: " + bytesToHex(buff));

                int value = hexToInt(buff[5]);
                Log.e(TAG, "surround: " + value);

                if (value == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (value == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }

            }

        } catch (Exception ex) {
        }
    }

    /**
     * Builds the 10-byte file-info request with the current curFile id in bytes 7 and 8; for id 00
     * 01 the bytes 2 to 8 add up to 0x0B, so byte 9 becomes (byte)(0 - 11) = 0xF5, and the byte
     * sum wraps, so larger ids still give one byte.
     */
    public byte[] getInfoFile() {
        byte[] buff = new byte[10];
        byte Checksum = 0;

        buff[0] = (byte) 0x55;
        buff[1] = (byte) 0xAA;
        buff[2] = 0x04;
        buff[3] = 0x02;
        buff[4] = 0x04;
        buff[5] = 0x00;
        buff[6] = 0x00;
        buff[7] = curFile[0];
        buff[8] = curFile[1];

        // checksum: negated sum of bytes 2..8
        for (int i = 2; i < 9; i++) {
            Checksum += buff[i];
        }
        buff[9] = (byte) (0 - Checksum);

        return buff;
    }

    /**
     * Parses the bytes' hex text in base 16, so two bytes read as one big-endian number, for
     * example 01 2C gives 300; a value of 0x80000000 or more does not fit in an int and throws
     * NumberFormatException.
     */
    public int hexarrayToInt(byte[] uint) {

        return Integer.parseInt(bytesToHex(uint), 16);
    }

    /**
     * Maps the repeat mode to an icon: 0 repeat on, 2 repeat once, 3 shuffle on; mode 1 and any
     * other value leave the current icon in place.
     */
    public void updateRepeatState(int state) {
        // Returns early when the view is gone or the fragment is no longer attached, because
        // setting an image then has no screen to draw on.
        if (repeat == null || getActivity() == null)
            return;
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
        }
    }

}
