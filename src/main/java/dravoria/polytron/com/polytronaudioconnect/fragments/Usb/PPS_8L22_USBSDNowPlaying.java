/*
 * Runs the now-playing screen for USB or microSD playback on a connected speaker. User taps become
 * command frames sent through DarkModeActivity.sendmessage, and frames coming back become widget
 * state. Frames arrive as byte arrays in local broadcasts with the action "sendingmessage". The
 * receiver registered in onCreateView passes each one to readMSG, which picks a branch from the
 * command byte at index 3 and the subcommand byte at index 4. Many replies send the next request
 * at once, so the screen stays current through a request-and-reply loop rather than a timer.
 * Fields such as curFile, flagSong, flagVolume and the static touchSeekTime carry state from one
 * frame to the next, and from user gestures to the frames that follow them.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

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
import dravoria.polytron.com.polytronaudioconnect.activities.GuitarActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PPS10L_ToneMicActivity;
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
 * Must be hosted by an AppCompatActivity whenever the layout contains a toolbar, because
 * initComponents casts getActivity() to install it. The receiver is registered without a Handler,
 * so readMSG runs on the main thread and can touch views directly.
 */
public class PPS_8L22_USBSDNowPlaying extends Fragment {

    private View view;
    /**
     * Each of these is bound in initComponents before the receiver is registered, so readMSG can
     * use them without a null check, apart from btnPlayPause and btnRepeat, which it checks
     * anyway.
     */
    ImageButton btnBack, btnRepeat, btnPlayPause, btnPrevious, btnNext, btnVolumeDown, btnVolumeUp, btnSuperbass, btnMute, btnLight, btnEq, btnPopupMenu;

    private SeekBar seekBarVolume;
    /**
     * Besides logging, this string is passed as the sender tag with every frame this screen sends
     * through DarkModeActivity.sendmessage.
     */
    private String TAG = "PAS62_USBSDNowPlaying";
    /**
     * Holds the last title taken from a 0x83/0x30 frame or, after a file change, from a 0x82/0x04
     * file-info reply.
     */
    private String songTitle = "";
    ImageView imvAlbumArt;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime, txtSourceMode;
    CircularSeekBar circularSeekBarProgress;
    /**
     * Duration text in the form H:MM:SS, with the hour padded to two characters, for example "
     * 1:02:05". It is appended after " of " in the elapsed-time label and stays empty until a
     * 0x83/0x21 frame has been handled.
     */
    private String songDuration = "";
    /**
     * The two identifier bytes (frame bytes 7 and 8) of the file the device last reported in a
     * 0x8B/0x03 status frame. It starts as {0, 0}, so the first status frame naming a non-zero
     * file counts as a file change and triggers a file-info request. getInfoFile copies these
     * bytes into its request.
     */
    private byte[] curFile = new byte[2];
    /**
     * False while the user's finger is on the volume bar, so 0x8B/0x05 volume reports from the
     * device do not move the thumb under the finger. It is set back to true 500 ms after the
     * finger lifts.
     */
    private boolean flagVolume = true;
    private RelativeLayout ptmInfo;
    /**
     * Only the most recent popup is kept here, so onPause and onDestroy can dismiss whichever one
     * is currently showing.
     */
    private FiraPopupMenu overflowMenu;
    /**
     * volumeNow is the last level sent while dragging, so repeated ACTION_MOVE events at the same
     * position send nothing. eq_now keeps byte 5 of the last frame that reaches the final readMSG
     * branch.
     */
    private int volumeNow, eq_now;
    /**
     * Set 200 ms after a file change, just before the file-info request goes out. It lets the next
     * 0x82/0x04 reply fill in the title, and readMSG clears it after that reply.
     */
    private boolean flagSong;
    /**
     * Label for the third popup item, built as the mic-priority string plus " On" or " Off" from
     * byte 5 of the last 0x84/0x2B frame. It stays null until such a frame has arrived.
     */
    private String MicPrior;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The widgets are bound before the receiver is registered, so a frame delivered right
        // after registration finds them in place.
        view = inflater.inflate(R.layout.fragment_pps_8l22_usbsd_now_playing, container, false);
        initComponents(view);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED means only broadcasts from inside this app reach the receiver. The
        // registration is paired with the unregister call in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering uses the same context and receiver object as the registration in
        // onCreateView; any other receiver object would not match it.
        requireContext().unregisterReceiver(broadcastReceiver);
        // The popup may never have been built if the menu button was not tapped, hence the null
        // check before dismissing it.
        if (overflowMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            overflowMenu.dismiss();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "databuff" byte array drives the screen. The "title" extra is written to
            // the log and nothing else.
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends one toggle command whatever the current state; the play/pause icon changes
            // only when a later status frame reports the new state.
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Binds every widget and wires every listener from the freshly inflated layout. It must run
     * before readMSG sees its first frame, since readMSG uses these fields directly.
     */
    public void initComponents(View view) {

        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        // An alpha of zero hides the pointer on the circular progress bar; the pointer and halo
        // colours set further down are still applied.
        circularSeekBarProgress.setPointerAlpha(0);

        ptmInfo = view.findViewById(R.id.ptm_info);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);

        // A TextView only scrolls a marquee ellipsize while it is selected, so long song titles
        // can scroll here if the layout requests marquee.
        txtSongTitle.setSelected(true);

        // The repeat control appears only for the PPS8L and PPS10L device names (compared without
        // case); for any other device it is removed from layout with GONE.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L") || Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L"))
            btnRepeat.setVisibility(View.VISIBLE);
        else
            btnRepeat.setVisibility(View.GONE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping the back stack closes this screen; the transition override then plays
                // the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap posts its own hide 5000 ms later on a new Handler. Earlier taps' hides
                // are not cancelled, so the panel can close less than five seconds after the
                // latest tap.
                final Handler handler = new Handler();

                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the info panel hides it at once, without waiting for the pending delayed
                // hide.
                view.setVisibility(View.GONE);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int desiredWidthDp = 244;
                // Converts 244 dp to pixels for the current screen density; at a density of 2.0
                // this gives 488 px as the popup width.
                int desiredWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredWidthDp, getResources().getDisplayMetrics());
                // A new popup is built on every tap, so the items below reflect the current device
                // name and MicPrior label at that moment.
                overflowMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, desiredWidthPx);
                overflowMenu.addMenuItem(getString(R.string.file_list));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(MicPrior);
                overflowMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                // The extra "Tone Mic" and "Guitar Level" items exist only on PPS10L. They shift
                // the positions of later items, which is why the click handler keeps one index
                // mapping for PPS10L (0 to 7) and another for other devices (0 to 5).
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                    overflowMenu.addMenuItem("Tone Mic");
                }
                overflowMenu.addMenuItem("Mic Level / Effect");

                if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                    overflowMenu.addMenuItem("Guitar Level");
                }
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int itemIndex, long itemId) {

                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                            Intent intent = null;
                            switch (itemIndex) {
                                case 0:
                                    // Stops the playing-time stream before the file list opens.
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    intent = new Intent(getActivity(), USBSDListActivity.class);
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 1:

                                    // Resets DarkModeActivity.currentMode to 0 and sets
                                    // Constans.FROMCHANGEDEVICE before opening the device list,
                                    // then pops this screen off the back stack.
                                    DarkModeActivity.currentMode = 0;
                                    intent = new Intent(getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 2:
                                    // Index 2 is the MicPrior item; it sends the mic-priority
                                    // command, and the device's 0x84/0x2B reply updates the label
                                    // for the next time the menu opens.
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                    break;
                                case 3:
                                    intent = new Intent(view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intent, 99);
                                    break;
                                case 4:
                                    intent = new Intent(view.getContext(), PPS10L_ToneMicActivity.class);
                                    startActivityForResult(intent, 99);

                                    break;
                                case 5:
                                    // Index 5 on PPS10L is "Mic Level / Effect", which opens
                                    // KaraokeActivity.
                                    intent = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 6:
                                    intent = new Intent(getContext(), GuitarActivity.class);
                                    startActivityForResult(intent, 99);
                                    break;
                                case 7:
                                    // Index 7 is the turn-off item on PPS10L; it sends the frame
                                    // DarkModeActivity.selectMode builds from 17.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);

                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Without the Tone Mic and Guitar Level items there are six positions:
                            // file list, change device, mic priority, wireless mic, mic level,
                            // turn off.
                            if (itemIndex == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (itemIndex == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (itemIndex == 2) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if (itemIndex == 3) {
                                Intent intent = new Intent(view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent, 99);
                            } else if (itemIndex == 4) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (itemIndex == 5) {

                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);

                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });

        // Volume levels run from 0 to 30, and each level is sent as a char through
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks incoming volume reports while the finger is down, so device
                        // echoes cannot pull the thumb back mid-drag.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // SeekBar moves its own progress during the drag, so by this point
                        // getProgress already holds the level under the finger. A frame is sent
                        // only when that level differs from the last one sent.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the flag is re-enabled and the final position is sent once
                        // more, so the device ends on the level where the finger lifted even if
                        // the last move event was skipped.
                        final Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets SeekBar handle the touch itself and move its thumb; this
                // listener only watches the events.
                return false;
            }
        });

        // mode 2 is USB, mode 1 is microSD
        int mode = PreferencesUtility.getMode();
        // Any mode value other than 1 or 2 leaves the label text and album-art image as the layout
        // defines them.
        if (mode == 2) {
            txtSourceMode.setText(getResources().getString(R.string.source_usb));
            imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
        } else if (mode == 1) {
            txtSourceMode.setText(getResources().getString(R.string.source_microsd));
            imvAlbumArt.setImageResource(R.drawable.microsd_icon);
        }

        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek frame is sent, so the next 0x8B/0x03 status frame, which may
                // still carry the old position, skips its progress update once instead of snapping
                // the pointer back.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds, the same unit as the duration set as the maximum.
                // For example 3725000 gives sec 5, min 62, hour 1, then min 2, shown as " 1:02:05
                // of " plus songDuration.
                int duration = seekBar.getProgress();
                int sec = (duration / 1000) % 60;
                int min = (duration / 1000) / 60;
                int hour = min / 60;
                min = min % 60;
                txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other transport buttons, this only sends a command; the new track's
                // details come back through the file-change path in readMSG.
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);

            }
        });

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

        // Superbass and equalizer settings live in their own activities, started with request code
        // 1; this fragment defines no onActivityResult.
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap steps to the next light colour, while the long-press listener below asks
                // for a random one.
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                // Returning true consumes the long press, so the normal click listener does not
                // also fire next_color.
                return true;
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The layout may have no toolbar; when it has one, it becomes the activity's action bar
        // with an up arrow and the title "Bluetooth2".
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

    }

    /**
     * Static, so it is shared by every instance of this screen. It is set when a user seek
     * finishes and cleared by the next 0x8B/0x03 frame that skips its progress update.
     */
    public static boolean touchSeekTime;

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Dismissing the popup here keeps a menu from staying anchored to a view that is no longer
        // in front.
        if (overflowMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            overflowMenu.dismiss();
        }
    }

    /**
     * Expects a frame whose command byte is at index 3 and subcommand byte at index 4. Each branch
     * reads fixed offsets, so a frame shorter than its branch expects ends in the catch block
     * below, and nothing after the failing read runs.
     */
    public void readMSG(byte[] message) {
        Log.e(TAG, DarkModeActivity.bytesToHex(message));
        // While the USB/SD list screen has asked for every song, incoming frames belong to it, and
        // this screen ignores them completely.
        if (!USBSDListActivity.requestAllSong) {
            byte command = message[3];
            byte subcmd = message[4];
            // Every exception in the dispatch, including index and number-format errors from
            // malformed frames, is caught here, and that frame's handling stops at the failing
            // line.
            try {
                if (command == (byte) 0x83) {
                    if (subcmd == 0x20) {
                        // Play state is in byte 6: 0 and 4 show the play icon, 3 shows the pause
                        // icon, and any other value leaves the icon as it is.
                        int playState = DarkModeActivity.hexToInt(message[6]);
                        switch (playState) {
                            case 0x00:
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                break;
                            case 0x03:
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                break;
                            case 0x04:
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                break;
                        }

                        // Only in states 0 and 4 is the position in the frame used to update the
                        // elapsed label and progress. Title and artist are also re-requested then.
                        if (playState == 0x04 || playState == 0x00) {
                            // Bytes 15 to 18 are read as one big-endian unsigned hex number of
                            // milliseconds; for example 00 00 EA 60 gives 60000, shown as "
                            // 0:01:00".
                            int progress = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 15, 15 + 4)), 16);
                            int sec = (progress / 1000) % 60;
                            int min = (progress / 1000) / 60;
                            int hour = min / 60;
                            Log.e("cek ptm", "readMSG: " + String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec));
                            txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                            circularSeekBarProgress.setProgress(progress);
                            // Both requests are posted with the same 100 ms delay on one Handler,
                            // so title runs before artist, in the order they were posted.
                            final Handler handler = new Handler();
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
                        // Every 0x83/0x20 frame, whatever the state, asks for the playing time
                        // again. This keeps the polling loop going.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    } else if (subcmd == 0x21) {
                        // Bytes 15 to 18 hold the track length in milliseconds, big-endian. For
                        // example 00 03 6D 68 is 224616 ms, which becomes " 0:03:44".
                        int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 15, 15 + 4)), 16);
                        int sec = (duration / 1000) % 60;
                        int min = (duration / 1000) / 60;
                        int hour = min / 60;
                        min = min % 60;
                        songDuration = String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
                        // The circular bar's maximum is the duration in milliseconds, so the
                        // positions set from status frames and the position sent on a user seek
                        // use the same scale.
                        circularSeekBarProgress.setMax(duration);
                        Log.e(TAG, "cek duration: " + songDuration);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    }
                }

                if (command == (byte) 0x83 && subcmd == 0x30) {
                    // Title frame: byte 6 is a charset code and byte 7 the text length, and the
                    // text follows from byte 8. Utility.convertByCharset decodes it. A length of
                    // zero leaves the name empty, and the label is not changed.
                    int TextCode = DarkModeActivity.hexToInt(message[6]);
                    int TextLen = DarkModeActivity.hexToInt(message[7]);
                    String fileName = "";
                    if (TextLen != 0) {
                        byte[] Text = Arrays.copyOfRange(message, 8, 8 + TextLen);
                        fileName = Utility.convertByCharset(Text, TextCode);
                    }
                    Log.e("USBSDNowplaying", "Name: " + fileName);
                    if (fileName != "") {
                        txtSongTitle.setText(fileName);
                        if (!txtSongTitle.equals(fileName)) {
                            songTitle = fileName;
                        }
                    }
                    // After a title, artist and song info are requested next, continuing the chain
                    // of requests.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (command == (byte) 0x83 && subcmd == 0x31) {
                    // Artist frame with the same layout as the title frame. Unlike the title, the
                    // label is set even when the text is empty, which clears it.
                    int TextCode = DarkModeActivity.hexToInt(message[6]);
                    int TextLen = DarkModeActivity.hexToInt(message[7]);
                    String Arist = "";
                    if (TextLen != 0) {
                        byte[] Text = Arrays.copyOfRange(message, 8, 8 + TextLen);
                        Arist = Utility.convertByCharset(Text, TextCode);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    txtSongArtist.setText(Arist);
                } else if (command == (byte) 0x8B && subcmd == 0x03) {
                    if (!USBSDListActivity.requestAllSong) {
                        if (message.length == 14) {
                            int progress = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 9, 9 + 4)), 16);
                            int sec = (progress / 1000) % 60;
                            int min = (progress / 1000) / 60;
                            int hour = min / 60;
                            min = min % 60;
                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // The skip set by a user seek is used up by exactly one status frame;
                            // after that, positions from the device move the bar again.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", min) + ":" + String.format("%02d", sec));
                                txtElapsedTime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(progress);
                            } else {
                                touchSeekTime = false;
                            }

                            // A different file id means the track changed: progress resets to
                            // zero, the stream is stopped, the title is cleared and the new id is
                            // stored. For example, stored {00, 00} and a frame with 00 05 take
                            // this branch.
                            if (curFile[0] != message[7] || curFile[1] != message[8]) {
                                Log.e("usbsdnow", "file beda ");
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                txtSongTitle.setText("");
                                curFile[0] = message[7];
                                curFile[1] = message[8];
                                // An id of 00 00 counts as "no file", so no file-info request is
                                // sent for it. The 200 ms delay gives the stop command time to go
                                // out first.
                                if (message[7] != 0x00 || message[8] != 0x00) {
                                    final Handler handler1 = new Handler();
                                    handler1.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            flagSong = true;
                                            // The file-info request is built from curFile at run
                                            // time, which already holds the new id stored above.
                                            DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                        }
                                    }, 200);
                                }
                            } else {
                                Log.e("usbsdnow", "file sama ");
                            }

                            // Status byte 5 uses the same values as the 0x83/0x20 play state: 0 is
                            // stop, 3 is playing, 4 is pause, and any other value leaves the icon
                            // unchanged.
                            int status = DarkModeActivity.hexToInt(message[5]);
                            if (btnPlayPause != null)
                                if (status == 0) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (status == 3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (status == 4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }

                            // Repeat mode from byte 6 goes to updateRepeatState; its values are 0
                            // to 3.
                            int getRepeat = DarkModeActivity.hexToInt(message[6]);
                            Log.e("setrepeat", "repeat : " + getRepeat);
                            updateRepeatState(getRepeat);
                        }
                    }
                } else if (command == (byte) 0x82 && subcmd == 0x04) {
                    // File-info reply. Byte 22 is the name length in bytes and the name starts at
                    // byte 23. Frames of 22 bytes or fewer are ignored, so a zero length or a
                    // short frame sends no follow-up request.
                    if (message.length > 22) {
                        int len = DarkModeActivity.hexToInt(message[22]);
                        if (len != 0) {
                            String name = "";
                            // The end index is len + 23, so exactly len bytes are copied; for
                            // example len 10 copies bytes 23 to 32.
                            byte[] encodeByte = Arrays.copyOfRange(message, 22 + 1, len + 23);
                            name = new String(encodeByte);
                            // The name is first decoded with the platform default charset. For any
                            // MCU other than "BP" it is decoded again as UTF-16LE, which replaces
                            // the first result.
                            if (!Constans.MCU.equalsIgnoreCase("BP"))
                                try {
                                    name = new String(encodeByte, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            hexarrayToInt(Arrays.copyOfRange(message, 5, 7));
                            // In Java regex, \p{Print} covers only printable ASCII, so this
                            // removes control characters and every non-ASCII character, such as
                            // accented or CJK letters, from the displayed name.
                            String printableName = name.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + name);
                            // Only the first reply after a file change may fill in the title.
                            // flagSong is cleared just below, so later file-info replies only log
                            // and request the title again.
                            if (flagSong) {
                                if (txtSongTitle.getText() == "") {
                                    txtSongTitle.setText(printableName);
                                    songTitle = printableName;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + name);
                                if (songTitle == "" && !songTitle.equals(printableName)) {
                                    songTitle = printableName;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            flagSong = false;
                            // The title request that follows lets the 0x83/0x30 path replace this
                            // file name with the track's own title text.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (command == (byte) 0x8B && subcmd == 0x05) {
                    // Byte 5 is the mute flag, where 0 means not muted, and byte 6 is the volume
                    // on the same 0 to 30 scale as the seek bar.
                    int mute = DarkModeActivity.hexToInt(message[5]);
                    int vol = DarkModeActivity.hexToInt(message[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if (flagVolume)
                        seekBarVolume.setProgress(vol);
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (command == (byte) 0x8B && subcmd == 0x0B) {
                    // Byte 6 sets the light button's animated background through
                    // Constans.changeBgLightAnimated; byte 5 is only logged.
                    int b8 = DarkModeActivity.hexToInt(message[5]);
                    int b9 = DarkModeActivity.hexToInt(message[6]);
                    Log.e(TAG, "bazzoke: " + b8);
                    Log.e(TAG, "light: " + b9);
                    Constans.changeBgLightAnimated(btnLight, b9);

                } else if (command == (byte) 0x84 && subcmd == 0x2B) {
                    // Values other than 0 or 1 leave the MicPrior label unchanged.
                    int stats = DarkModeActivity.hexToInt(message[5]);
                    if (stats == 0) {
                        MicPrior =  getString(R.string.micprior) + " On";
                    } else if (stats == 1) {
                        MicPrior = getString(R.string.micprior) + " Off";
                    }
                } else if (command == (byte) 0x83 && subcmd == 0x0A) {

                } else if (command == (byte) 0x84 && subcmd == 0x06 || subcmd == 0x05) {
                    // Stores byte 5 of this frame as eq_now.
                    eq_now = DarkModeActivity.hexToInt(message[5]);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the 10-byte file-info request: a 0x55 0xAA header, then bytes 4, 2, 4, 0, 0, then the
     * two curFile id bytes, then a checksum. Call it only after curFile holds the id to ask about.
     */
    public byte[] getInfoFile() {
        byte[] command = new byte[10];
        command[0] = 0x55;
        command[1] = (byte) 0xAA;
        command[2] = 4;
        command[3] = 2;
        command[4] = 4;
        command[5] = 0x00;
        command[6] = 0x00;
        command[7] = curFile[0];
        command[8] = curFile[1];

        // checksum: negated sum of bytes 2..8
        int DS = 0;
        // Sums bytes 2 to 8 as signed Java bytes. Only the low eight bits of the negated total are
        // kept, so bytes 2 to 9 add up to zero modulo 256. For example, id 00 05 gives
        // 4+2+4+0+0+0+5 = 15 and a checksum of 0xF1.
        for (int i = 2; i < command.length - 1; i++) {
            DS += command[i];
        }
        byte SUM = (byte) (0 - DS);
        command[9] = SUM;
        return command;
    }

    /**
     * Reads the bytes as one big-endian hex number; for example 01 2C gives 300. Four bytes with
     * the top bit set go past int range, and parseInt throws.
     */
    public int hexarrayToInt(byte[] s) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(s), 16);
    }

    /**
     * Does nothing once the fragment is detached or the repeat button is not bound. State 0 shows
     * repeat on, 2 repeat once and 3 shuffle. State 1 and any other value keep the current icon.
     */
    public void updateRepeatState(int state) {
        if (btnRepeat != null && getActivity() != null) {
            switch (state) {
                case 0:
                    btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                case 1:
                    break;
                case 2:
                    btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 3:
                    btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
            }
        }
    }

}
