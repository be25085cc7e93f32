/*
 * Shows and controls playback from a device's USB or SD-card source. Button and seek-bar handlers
 * send command frames through DarkModeActivity.sendmessage, and the device's replies arrive as
 * local broadcasts. readMSG decodes those replies into the title, artist, elapsed time, volume,
 * mute, surround, light, repeat and equalizer state on screen. Many replies trigger further
 * requests, so one status frame starts a chain of title, artist, song-info and position queries.
 * State shared across frames is kept in fields: the current two-byte file number, the formatted
 * total length, and flags that stop incoming frames from overwriting a value the user is dragging.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Fragmen now playing untuk mode USB / SD card.
 */

public class PAS_10DF22_USBSDNowPlaying extends Fragment {
    ImageView imvAlbumArt;
    ImageButton btnNext, btnPrev, btnPlayPause, btnRepeat, btnVolumeDown, btnVolumeUp, btnLight, btnEq, btnSuperbass, btnSurround;
    private View view;
    TextView songtitle, songalbum, songartist, txtSourceMode;
    /**
     * Last volume sent while dragging; each move event compares against it so only a changed
     * position is sent.
     */
    private int volumeNow;
    CircularSeekBar circularSeekBarProgress;
    TextView elapsedtime;
    ImageButton btnMute, btnBack;
    private String TAG = "PAS_10DF22_USBSDNowPlaying";
    /**
     * Equalizer index from the most recent frame with category 0x84 and command 0x6, or any other
     * category with command 0x5; openDialog hands it to the adapter.
     */
    private int eq_now;
    /**
     * Title text kept alongside the text view; file-name frames fill it while flagSong is set, and
     * title frames replace it.
     */
    private String songTitle = "";
    /**
     * Two-byte number of the file the device last reported, copied from bytes 7 and 8 of the
     * 14-byte position frame. It starts as 0x00 0x00, so the first non-zero report counts as a
     * change. getInfoFile copies it into its request.
     */
    private byte[] curFile = new byte[2];
    /**
     * Set 200 ms after a file change, just before file info is requested. It lets the next
     * file-name frame fill the title, and that frame clears it again.
     */
    private boolean flagSong;
    private RelativeLayout ptmInfo;
    public static boolean isPlayPauseAnimating = false;

    private SeekBar seekBarVolume;
    /**
     * False from touch-down on the volume bar until 500 ms after release. While false, incoming
     * volume frames do not move the bar, so device reports don't fight the user's drag.
     */
    private boolean flagVolume = true;
    /**
     * Total length as "h:mm:ss", built from the command 0x21 frame and appended after " of " in
     * every elapsed-time text; empty until that frame arrives.
     */
    private String songDuration = "";
    /**
     * Set when the user releases the circular seek bar, so the next position frame skips updating
     * the elapsed text and ring once and then clears it. Static, so all instances share it.
     */
    public static boolean touchSeekTime;
    ImageButton modeMenuButton;
    /**
     * Kept so onPause and onDestroy can dismiss it; each press of the menu button replaces it with
     * a new menu.
     */
    private FiraPopupMenu firaPopupMenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_10df22_nowplaying_usbsd, container, false);
        initComponents(view);
        IntentFilter intentFilter;
        intentFilter = new IntentFilter("sendingmessage");
        // Listens for the "sendingmessage" broadcast that carries device reply frames;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The matching unregister is
        // in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView, then closes any popup still showing so
        // it doesn't outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * The "databuff" byte array of every broadcast goes straight to readMSG, and the "title" extra
     * is only logged. A missing array extra arrives as null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Looks up every view in the inflated layout and attaches its handler. Most buttons send one
     * fixed command from Constants, while the equalizer, superbass and some menu entries open
     * other activities. readMSG uses these fields, so this must run before any frame is decoded.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrev = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops this fragment and plays the slide-out-to-the-right animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        // TextView only scrolls a marquee when selected, so this lets a long title scroll if the
        // layout sets that ellipsize mode.
        songtitle.setSelected(true);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art shows the info panel, and tapping the panel hides it, so
                // the two listeners toggle it between them.
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                float dimensionInDp = 244; // Here you put the width in dp
                // Converts the 244 dp popup width to pixels for this screen; at a density of 2.0
                // that gives 488 px.
                int dimensionInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, dimensionInPx);
                // Item order fixes the positions the switch below handles: 0 file list, 1 change
                // device, 2 karaoke, 3 record, 4 turn off. Reordering these lines requires
                // reordering the cases.
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Sends stop_ptm first, then opens the USB/SD file list with
                                // request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i11 = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i11, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Resets DarkModeActivity.currentMode to 0, opens the device list
                                // with request code 99, sets Constans.FROMCHANGEDEVICE, then
                                // removes this fragment from the back stack.
                                DarkModeActivity.currentMode = 0;
                                Intent i1 = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i1, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                Intent karaoke_intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke_intent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 3: // go to record
                                Intent recordIntent = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(recordIntent, 99);
                                break;
                            case 4:
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG); // send command going to standby mode
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }
                });

                firaPopupMenu.show();
            }
        });
        // The volume bar runs from 0 to 30. The same progress value is passed as a char to
        // setVolume and is set back from the volume byte of incoming frames.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down suspends updates from device volume frames; see flagVolume.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a drag only a changed position is sent, so holding still sends
                        // nothing. Dragging from 10 to 12 sends 11 and 12 if a move event lands on
                        // each.
                        int seekbarVolume = ((SeekBar) v).getProgress();
                        if (volumeNow != seekbarVolume) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Release waits 500 ms before re-enabling device updates and resending the
                        // final position, so a volume frame answering an earlier move cannot snap
                        // the bar back.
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

                // Returning false leaves the event to the SeekBar, which still moves its own
                // thumb.
                return false;
            }
        });
        // Mode 1 labels the source as SD card and mode 2 as USB, each with its icon; any other
        // value keeps the layout's default text and image.
        switch (PreferencesUtility.getMode()) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
            default:
                break;

        }
        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

                // Set before the seek is sent, so the next position frame handled in readMSG is
                // skipped once instead of moving the ring away from where the user let go.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds, the unit readMSG loads from frames. For 3,725,000
                // this gives second 3725, minute 62, hour 1, so the text reads " 1:02:05 of " plus
                // the total; %2d pads the hour with a leading space.
                int second = seekBar.getProgress() / 1000;
                int minute = second / 60;
                int hour = minute / 60;
                int minuteShow = minute % 60;
                int secondShow = second % 60;
                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minuteShow) + ":" + String.format("%02d", secondShow) + " of " + songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });
        // The previous button is optional in the layout; when it is absent no listener is
        // attached.
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i1 = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i1, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i1 = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i1, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        // A long press on the light button sends random_color instead of next_color. Returning
        // true stops the click listener from also firing.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });
        // The toolbar is optional; when present it becomes the support action bar with the up
        // arrow shown. The cast requires an AppCompatActivity host.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar home_actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            home_actionbar.setDisplayHomeAsUpEnabled(true);

            home_actionbar.setTitle("Bluetooth2");
        }
    }

    /**
     * Play/pause only sends the toggle command; the icon changes when a device frame reports the
     * new playback state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            DarkModeActivity.sendmessage(Constants.play_pause, TAG);

        }
    };

    /**
     * Shows the equalizer list from Constans.LIST_EQUALIZER in a dialog, passing the dialog and
     * eq_now, the last index the device reported, to the adapter.
     */
    public void openDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        EqualizerListAdapter eqAdapter = new EqualizerListAdapter(dialog, Constans.LIST_EQUALIZER, eq_now);
        ListView lv_eq = (ListView) dialog.findViewById(R.id.list);
        lv_eq.setAdapter(eqAdapter);
        dialog.show();
    }

    @Override
    public void onPause() {
        // Closes the mode popup whenever the fragment pauses, for example when a menu entry starts
        // another activity.
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Decodes one device frame: it needs at least 5 bytes, and byte 3 is the category and byte 4
     * the command. Known category and command pairs update the screen and often send follow-up
     * requests; other pairs are ignored. Nothing is decoded while USBSDListActivity.requestAllSong
     * is true.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));

        if (!USBSDListActivity.requestAllSong) {
            byte category = data[3];
            byte mCommand = data[4];
            // Any exception while decoding is caught and the rest of that frame is dropped. An
            // example is an index past the end of a frame shorter than the offsets read below.
            try {
                // Byte 6 is the playback state: 0 and 4 show the play icon and 3 shows the pause
                // icon. These are the same values the 14-byte position frame below logs as stop,
                // playing and pause.
                if (category == (byte) 0x83 && mCommand == 0x20) {
                    int statePlayback = DarkModeActivity.hexToInt(data[6]);
                    if (statePlayback == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (statePlayback == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (statePlayback == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // For state 0 or 4, bytes 15 to 18 are read as a big-endian millisecond
                    // position into the elapsed text and ring. Song-info, title and artist
                    // requests are then posted with the same 100 ms delay and run in posting
                    // order.
                    if (statePlayback == 4 || statePlayback == 0) {
                        // Bytes 00 38 D6 C8 give the hex string 0038D6C8, which is 3,725,000 ms
                        // and is shown as " 1:02:05".
                        byte[] bytesDuration = Arrays.copyOfRange(data, 15, 19);
                        String strDuration = DarkModeActivity.bytesToHex(bytesDuration);
                        int duration = (int) Long.parseLong(strDuration, 16);

                        int second = duration / 1000;
                        int minute = second / 60;
                        int hour = minute / 60;
                        int minuteShow = minute % 60;
                        int secondShow = second % 60;
                        elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minuteShow) + ":" + String.format("%02d", secondShow) + " of " + songDuration);
                        circularSeekBarProgress.setProgress(duration);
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
                    // request_ptm is sent after every frame of this kind, whatever its state.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (category == (byte) 0x83 && mCommand == 0x21) {
                    // Bytes 15 to 18 hold the total length in milliseconds. It becomes the
                    // songDuration text and the ring maximum, so later positions use the same
                    // scale.
                    byte[] bytesDuration = Arrays.copyOfRange(data, 15, 19);
                    String strDuration = DarkModeActivity.bytesToHex(bytesDuration);
                    int duration = (int) Long.parseLong(strDuration, 16);

                    int second = duration / 1000;
                    int minute = second / 60;
                    int hour = minute / 60;
                    int minuteShow = minute % 60;
                    int secondShow = second % 60;
                    songDuration = String.format("%2d", hour) + ":" + String.format("%02d", minuteShow) + ":" + String.format("%02d", secondShow);
                    circularSeekBarProgress.setMax(duration);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }
                // This chain starts with a plain if, but its commands differ from 0x20 and 0x21,
                // so at most one branch of either chain runs per frame.
                if (category == (byte) 0x83 && mCommand == 0x30) {
                    // Byte 6 is a charset code, byte 7 the text length, and the text starts at
                    // byte 8; a length of 5 takes bytes 8 to 12. A length of zero leaves the
                    // string empty.
                    int charset = DarkModeActivity.hexToInt(data[6]);
                    int length = DarkModeActivity.hexToInt(data[7]);
                    Log.e(TAG, "charset: " + charset);
                    String str = "";
                    if (length != 0) {
                        byte[] convertByteArray = Arrays.copyOfRange(data, 8, 8 + length);
                        str = Utility.convertByCharset(convertByteArray, charset);
                    }
                    if (str != "") {
                        songtitle.setText(str);
                        if (!songtitle.equals(str)) {
                            songTitle = str;
                        }
                    }
                    // After the title, artist and song-info requests follow, continuing the
                    // request chain.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);

                } else if (category == (byte) 0x83 && mCommand == 0x31) {
                    // Same layout as the title frame. The artist text is set even when the string
                    // is empty, which clears the previous artist.
                    int charset = DarkModeActivity.hexToInt(data[6]);
                    int length = DarkModeActivity.hexToInt(data[7]);
                    String str = "";
                    if (length != 0) {
                        byte[] convertByteArray = Arrays.copyOfRange(data, 8, 8 + length);
                        str = Utility.convertByCharset(convertByteArray, charset);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songartist.setText(str);
                } else if (category == (byte) 0x8B && mCommand == 0x3) {
                    if (!USBSDListActivity.requestAllSong) {
                        if (data.length == 14) {
                            byte[] bytesDuration = Arrays.copyOfRange(data, 9, 13);
                            String strDuration = DarkModeActivity.bytesToHex(bytesDuration);
                            int duration = (int) Long.parseLong(strDuration, 16);

                            int second = duration / 1000;
                            int minute = second / 60;
                            int hour = minute / 60;
                            int minuteShow = minute % 60;
                            int secondShow = second % 60;

                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // After a user seek, this frame's position is skipped once and the
                            // flag is cleared.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", minuteShow) + ":" + String.format("%02d", secondShow));
                                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minuteShow) + ":" + String.format("%02d", secondShow) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(duration);
                            } else {
                                touchSeekTime = false;
                            }
                            // When the file number changes, the ring is reset, stop_ptm is sent,
                            // the title is cleared and curFile is updated. Going from 00 03 to 00
                            // 04 requests info for file 00 04 plus song info after 200 ms; a new
                            // number of 00 00 requests nothing.
                            if (curFile[0] != data[7] || curFile[1] != data[8]) {
                                Log.e("usbsdnow", "file beda ");
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = data[7];
                                curFile[1] = data[8];
                                if (curFile[0] != 0x00 || curFile[1] != 0x00) {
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
                            // Byte 5 maps to the icon with the same values as byte 6 of the 0x20
                            // frame; other values leave the icon unchanged.
                            int playbackStatus = DarkModeActivity.hexToInt(data[5]);
                            if (btnPlayPause != null) {
                                if (playbackStatus == 0) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (playbackStatus == 0x3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (playbackStatus == 0x4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }
                            // Byte 6 is passed to updateRepeatState, which ignores values it has
                            // no icon for.
                            int repeat = DarkModeActivity.hexToInt(data[6]);
                            Log.e("setrepeat", "repeat : " + repeat);
                            updateRepeatState(repeat);
                        }
                    }
                } else if (category == (byte) 0x82 && mCommand == 0x4) {
                    // Only frames longer than 22 bytes are read. Byte 22 is the name length and
                    // the name starts at byte 23; a length of 10 takes bytes 23 to 32. The name is
                    // decoded as UTF-16LE unless Constans.MCU equals "BP" (ignoring case), which
                    // keeps the platform default charset.
                    if (data.length > 22) {
                        int sizeNameFile = DarkModeActivity.hexToInt(data[22]);
                        if (sizeNameFile != 0) {
                            byte[] name = Arrays.copyOfRange(data, 23, 23 + sizeNameFile);
                            String nameSong = new String(name);
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    nameSong = new String(name, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            byte[] progress = Arrays.copyOfRange(data, 5, 7);
                            hexarrayToInt(progress);
                            // Keeps only characters matching \p{Print}, which without
                            // UNICODE_CHARACTER_CLASS means printable ASCII, so control characters
                            // and non-ASCII characters are dropped.
                            String nameAfterReplace = nameSong.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + nameSong);
                            // The file name reaches the title only while flagSong is set, which is
                            // the first name frame after a file change.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(nameAfterReplace);
                                    songTitle = nameAfterReplace;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + nameSong);
                                if (songTitle == "" && !songTitle.equals(nameAfterReplace)) {
                                    songTitle = nameAfterReplace;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            // Clearing the flag keeps later name frames from touching the title.
                            // The title request that follows lets a non-empty title frame replace
                            // the file name.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);

                        }
                    }
                } else if (category == (byte) 0x8B && mCommand == 0x5) {
                    // Byte 5 is mute: 0 shows the volume icon and anything else the muted icon.
                    // Byte 6 is the volume, applied only while flagVolume is set.
                    int mute = DarkModeActivity.hexToInt(data[5]);
                    int volume = DarkModeActivity.hexToInt(data[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if (flagVolume) {
                        seekBarVolume.setProgress(volume);
                    }
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (category == (byte) 0x8B && mCommand == 0xC) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                    // Byte 5 set to 0 shows surround off and 1 shows surround on; other values
                    // leave the icon as it was.
                    int surr = DarkModeActivity.hexToInt(data[5]);
                    Log.e(TAG, "surround: " + surr);
                    if (surr == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surr == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                } else if (category == (byte) 0x8B && mCommand == 0xb) {
                    // Byte 6 is handed to Constans.changeBgLight for the light button; byte 5 is
                    // only logged.
                    int bazoke = DarkModeActivity.hexToInt(data[5]);
                    int light = DarkModeActivity.hexToInt(data[6]);

                    Log.e(TAG, "bazzoke: " + bazoke);
                    Log.e(TAG, "light: " + light);
                    Constans.changeBgLight(btnLight, light);
                } else if (category == (byte) 0x83 && mCommand == 0xa) {
                } else if (category == (byte) 0x84 && mCommand == 0x6) {
                    eq_now = DarkModeActivity.hexToInt(data[5]);
                } else if (mCommand == 0x5) {
                    eq_now = DarkModeActivity.hexToInt(data[5]);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a 10-byte request with fixed bytes 0 to 6, curFile in bytes 7 and 8, and a checksum
     * in byte 9. The checksum is the negated sum of bytes 2 to 8 cut to one byte, so bytes 2 to 9
     * add to 0 mod 256. For curFile 00 05 the sum is 4+2+4+0+0+0+5 = 15, giving 0xF1. Bytes of
     * 0x80 or more add as negative values, but the cast keeps only the low 8 bits, so the result
     * matches the unsigned sum.
     */
    public byte[] getInfoFile() {
        byte[] message = new byte[10];
        message[0] = 0x55;
        message[1] = (byte) 0xAA;
        message[2] = 0x4;
        message[3] = 0x2;
        message[4] = 0x4;
        message[5] = 0x0;
        message[6] = (byte) 0x00;
        message[7] = curFile[0];
        message[8] = curFile[1];
        int sum = 0;
        for (int i = 2; i < 9; i++) {
            sum += message[i];
        }
        byte checksum = (byte) (0 - sum);
        message[9] = checksum;
        return message;
    }

    /**
     * Turns the bytes into their hex string and parses it base 16, so {0x01, 0x2C} gives "012C",
     * which is 300. Input above 0x7FFFFFFF, such as more than four bytes of value, makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int hexarrayToInt(byte[] input) {
        String hex = DarkModeActivity.bytesToHex(input);
        int digits = Integer.parseInt(hex, 16);
        return digits;
    }

    /**
     * State 3 shows the shuffle icon, 2 repeat-once and 0 repeat-on; any other value, such as 1,
     * leaves the icon unchanged. Returns early when the button is missing or the fragment has no
     * activity.
     */
    public void updateRepeatState(int state) {
        if (btnRepeat == null || getActivity() == null) {
            return;
        }
        switch (state) {
            case 0x3:
                btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
            case 0x2:
                btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 0x0:
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                break;
        }
    }
}
