/*
 * Shows a now-playing screen for a USB or SD-card source and keeps it in step with binary packets
 * from the connected device. Buttons, the volume slider and the circular position bar turn user
 * actions into commands sent through DarkModeActivity.sendmessage. A receiver registered in
 * onCreateView hands each incoming "databuff" byte array to readMSG, which picks a branch from
 * bytes 3 and 4, updates the views and often sends the next request, so one reply drives the
 * following query. Fields such as curFile, songDuration, flagSong, flagVolume and the static
 * touchSeekTime carry state between packets, so the order of replies matters: elapsed-time text
 * uses whatever duration was last stored.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Views are built once in onCreateView, and the broadcast receiver stays registered from there
 * until onDestroy, so readMSG can update those views for that whole span.
 */
public class PHS_6A_USBSDNowPlaying extends Fragment {
    private View view;
    private String TAG = "PHS_6A_USBSDNowPlaying";

    private Button mNavigation;
    String MicPrior;
    private RelativeLayout ptmInfo;
    ImageButton btnPlayPause;
    private String songTitle = "", songArtist = "";
    ImageButton btnBack;
    ImageButton btnEq, modeMenuButton, btnBazzoke, btnMute;
    TextView txtSourceMode;

    ImageButton previous, next, repeat, volume_up, volume_down;
    /**
     * Two bytes naming the file from the last status packet (its bytes 7 and 8). Because they
     * start as zeros, a first status naming file 0,0 is not treated as a change, while any other
     * id triggers a file-info fetch.
     */
    private byte[] curFile = new byte[2];

    TextView elapsedtime, songtitle, songalbum, songartist;
    private SeekBar seekbar_volume;

    CircularSeekBar mProgress;
    ImageView imvAlbumArt;

    /**
     * While false, volume reports from the device do not move the slider. It is cleared on
     * touch-down and set again 500 ms after the finger lifts, so a late report cannot pull the
     * thumb away mid-drag.
     */
    private boolean flagVolume = true;

    private int volumeNow;
    /**
     * Set 200 ms after a file change, just before the file-info request goes out, and cleared by
     * the next file-name reply, so only that first reply may fill the title.
     */
    private boolean flagSong;
    /**
     * Formatted length of the current track. It stays empty until a duration packet arrives, so
     * any earlier elapsed-time text ends in " of " with nothing after it.
     */
    private String songDuration = "";

    private FiraPopupMenu firaPopupMenu;

    public static boolean isPlayPauseAnimating;
    /**
     * Set when the user releases the circular bar. The next status packet then skips one position
     * update and clears the flag, so the bar is not snapped back to a position reported before the
     * seek took effect.
     */
    public static boolean touchSeekTime;

    /**
     * Holds the playback code from the last status packet, or -1 after a play/pause tap until the
     * next status arrives.
     */
    private int state = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_phs_6a_nowplaying_usbsd, container, false);

        initComponents(view);


        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Not exported, so only broadcasts sent from within this app reach the receiver. The
        // matching unregister is in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        requireContext().unregisterReceiver(broadcastReceiver);
        // The popup field stays null until the menu button has been tapped at least once.
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Looks up every view, wires each control to its command and applies the saved source mode. It
     * is called from onCreateView, so each newly inflated view gets its own listeners.
     */
    public void initComponents(final View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);

        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);

        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        mProgress.setPointerAlpha(0);
        volume_down = view.findViewById(R.id.volume_down);
        volume_up = view.findViewById(R.id.volume_up);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);

        txtSourceMode = view.findViewById(R.id.source_mode);

        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the command is sent here. The icon changes later, when the device's
                // surround report reaches readMSG.
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);

            }
        });

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click runs on the main thread, so this Handler posts its runnable back to
                // that thread and the view change inside it is allowed.
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                // Each tap posts its own hide, and earlier posts are not removed. A panel shown
                // again by a second tap can therefore still vanish 5 seconds after the first tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hide the info panel again after 5 seconds
                        ptmInfo.setVisibility(View.GONE);

                    }
                }, 5000);

                Log.e("albumart", "Clicked");
            }
        });
        /**
         * start btnBack function
         */
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack and plays a slide-out animation; the
                // hosting activity stays.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(
                        0, R.anim.fragment_visible_to_right);

            }

        });
        /**
         * end btnBack function
         */

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel at once. A pending delayed hide still runs later, with no
                // further visible effect.
                v.setVisibility(View.GONE);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repeat icon is not changed here; updateRepeatState sets it when the next
                // status packet reports the new mode.
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute icon follows the device's volume report in readMSG rather than this
                // tap.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        /**
         * start btn popup menu
         */
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // Builds a fresh popup on every tap and keeps the latest one in firaPopupMenu, so onPause
        // and onDestroy can dismiss it.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Display display = getActivity().getWindowManager().getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the screen density; at a density of 3.0 this gives
                // 732 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());


                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order the three items were added: 0 file list, 1
                        // change device, 2 turn off.
                        switch (position) {
                            case 0:
                                // Sends stop_ptm first, then opens USBSDListActivity with request
                                // code 1 and a slide-in transition.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(
                                        R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Resets the shared mode to 0, starts DeviceListActivity with
                                // request code 99, sets Constans.FROMCHANGEDEVICE, and then pops
                                // this fragment off the back stack.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;

                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(
                                        0, R.anim.fragment_visible_to_right);

                                break;
                            case 2:
                                // Sends the command that selectMode builds for 17. This fragment
                                // is not popped; only the transition is overridden.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(
                                        0, R.anim.fragment_visible_to_right);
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
        /**
         * end btn popup menu
         */

        seekbar_volume.setMax(30);
        // The touch listener runs before the SeekBar handles each event, so getProgress during a
        // move reads the value left by the previous event. The delayed send on ACTION_UP carries
        // the final value. The range is 0 to 30, set just above.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Stops incoming volume reports from moving the thumb while the finger is
                        // down.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only a changed value is sent, so moves that stay on the same step send
                        // nothing. volumeNow starts at 0, so a first move that lands on 0 sends
                        // nothing either.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            // The (char) cast keeps the 0 to 30 progress value unchanged, because
                            // it fits in a char.
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the lock is lifted and the current position is sent again,
                        // so a value skipped by the change filter still reaches the device.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Returning false leaves the event unconsumed, so the SeekBar still moves its own
                // thumb.
                return false;
            }
        });

        // Modes 1 and 2 pick the label and placeholder art; any other value leaves the layout
        // defaults.
        switch (PreferencesUtility.getMode()) {
            case 1: // SD card
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2: // USB
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
        }


        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        /**
         * SeekBar on change listener for Seeking.
         */
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            // A seek is sent only on release, so dragging does not send a command for every step.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds. For example, 3725000 gives 3725 s, so seconds is 5,
                // minutes is 62 % 60 = 2 and hours is 1, shown as " 1:02:05" because "%2d" pads
                // the hour with a space.
                int seconds = (int) ((seekBar.getProgress() / 1000) % 60);
                int minutes = (int) (((seekBar.getProgress() / 1000) / 60) % 60);
                int hourse = (int) (((seekBar.getProgress() / 1000) / 60) / 60);

                elapsedtime.setText(String.format("%2d", hourse) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
            }
        });
        songtitle.setSelected(true);

        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slider is not moved here; it follows the device's volume report in readMSG
                // when flagVolume is true.
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        /**
         * start btnEq function
         */

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens EqualizerActivity with request code 1, the same code the file-list item
                // uses.
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(
                        R.anim.fragment_right_to_visible, 0);

            }

        });

        /**
         * end btnEq function
         */
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            toolbar.setDisplayHomeAsUpEnabled(true);
            // The title is fixed to "Bluetooth2" whatever the source. This local variable shadows
            // the songTitle field and leaves it unchanged.
            String songTitle = "Bluetooth2";

            toolbar.setTitle(songTitle);
        }
        // Attaches the next and previous listeners. The null checks there skip a button the layout
        // does not contain.
        setSongDetails();
        /**
         * End toolbar settings
         */
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Dismissing on pause keeps the popup from staying up after the screen is left; the next
        // tap builds a new one.
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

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
     * Sends play_pause and sets state to -1. The icon itself changes only when the device's status
     * reply reports the new playback code.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

    /**
     * Handles one packet according to bytes 3 and 4, and every branch reads fixed offsets. Any
     * exception from a short packet or a failed parse is caught and dropped, leaving the views as
     * they were.
     */
    public void readMSG(byte[] str) {
        Log.e(TAG, DarkModeActivity.bytesToHex(str));

        // While USBSDListActivity.requestAllSong is true, every packet is ignored here, including
        // volume and repeat reports.
        if (!USBSDListActivity.requestAllSong) {
            try {

                if (str[3] == (byte) 0x83 && str[4] == (byte) 0x21) {
                    // The hex text of bytes 15 to 18 is parsed in base 16 as a long and then cast
                    // to int, so values of 0x80000000 or more come out negative.
                    int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(str, 15, 19)), 16);
                    int seconds = (int) ((duration / 1000) % 60);
                    int minutes = (int) (((duration / 1000) / 60) % 60);
                    int hourse = (int) (((duration / 1000) / 60) / 60);
                    // Stores the formatted length for later elapsed-time text. Setting mProgress's
                    // max in milliseconds keeps max and progress in the same unit.
                    songDuration = String.format("%2d", hourse) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    mProgress.setMax(duration);

                    // Replying with request_ptm chains the next status query.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (str[3] == (byte) 0x83 && str[4] == (byte) 0x20) {

                    // In this packet the playback code is in byte 6, whereas the status packet
                    // keeps it in byte 5.
                    int playback = (int) DarkModeActivity.hexToInt(str[6]);

                    // Code 3 shows the pause icon, and codes 0 and 4 show play; any other code
                    // leaves the icon unchanged.
                    if (playback == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playback == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playback == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // Only for codes 0 and 4 are bytes 15 to 18 read as the position and three
                    // info requests queued.
                    if (playback == 4 || playback == 0) {
                        int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(str, 15, 19)), 16);
                        int seconds = (int) ((duration / 1000) % 60);
                        int minutes = (int) (((duration / 1000) / 60) % 60);
                        int hourse = (int) (((duration / 1000) / 60) / 60);

                        elapsedtime.setText(String.format("%2d", hourse) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

                        mProgress.setProgress((int) duration);
                        // All three requests use the same 100 ms delay on one Handler, so they run
                        // in the order posted: songinfo, title, then artist.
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
                    // request_ptm is sent for every playback code, right away and ahead of the
                    // delayed requests.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (str[3] == (byte) 0x83 && str[4] == (byte) 0x30) {
                    // Byte 6 picks the charset for convertByCharset, byte 7 gives the name length,
                    // and the name starts at byte 8. A length that runs past the packet end makes
                    // Arrays.copyOfRange pad the copy with zero bytes.
                    int encoding = DarkModeActivity.hexToInt(str[6]);

                    int lenght = DarkModeActivity.hexToInt(str[7]);
                    String name = "";
                    Log.e(TAG, "encoding : " + encoding);
                    if (lenght != 0) {
                        name = Utility.convertByCharset(Arrays.copyOfRange(str, 8, 8 + lenght), encoding);
                    }

                    Log.e("USBSDNowplaying", "Name: " + name);
                    // When the length is 0, name stays the literal "" and this reference check
                    // skips the update; otherwise the title view and songTitle are set.
                    if (name != "") {
                        songtitle.setText(name);

                        if (!songtitle.equals(name))
                            songTitle = name;
                    }
                    // Chains two further requests, artist and songinfo.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (str[3] == (byte) 0x83 && str[4] == (byte) 0x31) {
                    // Uses the same layout as the title packet: charset in byte 6, length in byte
                    // 7, text from byte 8. The artist view is set even when the text is empty,
                    // which clears the previous artist.
                    int lenght = DarkModeActivity.hexToInt(str[7]);
                    int encoding = DarkModeActivity.hexToInt(str[6]);
                    String name = "";
                    if (lenght != 0) {
                        name = Utility.convertByCharset(Arrays.copyOfRange(str, 8, 8 + lenght), encoding);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songArtist = name;
                    songartist.setText(name);
                } else if (str[3] == (byte) 0x8B && str[4] == (byte) 0x03) {
                    // Repeats the outer requestAllSong check, and skips the whole packet unless it
                    // is exactly 14 bytes long.
                    if (!USBSDListActivity.requestAllSong)
                        if (str.length == 14) {
                            // Reads the position in milliseconds from bytes 9 to 12 and formats it
                            // the same way as the duration.
                            int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(str, 9, 13)), 16);
                            int seconds = (int) ((duration / 1000) % 60);
                            int minutes = (int) (((duration / 1000) / 60) % 60);
                            int hourse = (int) (((duration / 1000) / 60) / 60);
                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // Right after a user seek, this one position is dropped and the flag
                            // cleared, so the following status packet is the one that moves the
                            // bar.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + (String.format("%02d", minutes) + ":" + String.format("%02d", seconds)));
                                elapsedtime.setText(String.format("%2d", hourse) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                                mProgress.setProgress((int) duration);
                            } else {
                                touchSeekTime = false;
                            }
                            // A file id in bytes 7 and 8 that differs from curFile resets the bar,
                            // sends stop_ptm, clears the title and records the new id.
                            if (curFile[0] != str[7] || curFile[1] != str[8]) {
                                Log.e("usbsdnow", "file beda ");
                                mProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);

                                songtitle.setText("");

                                curFile[0] = str[7];
                                curFile[1] = str[8];
                                // An id of 0,0 records the change but fetches nothing. Any other
                                // id, after 200 ms, sets flagSong and sends the getInfoFile frame
                                // built from curFile, followed by songinfo.
                                if (curFile[0] != 0 || curFile[1] != 0) {
                                    final Handler handler = new Handler();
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
                            // In the status packet, byte 5 holds the playback code and byte 6 the
                            // repeat mode.
                            int playback = (int) DarkModeActivity.hexToInt(str[5]);
                            if (btnPlayPause != null) {
                                if (playback == 0) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (playback == 3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (playback == 4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }
                            int repeat = DarkModeActivity.hexToInt(str[6]);
                            // state takes the raw code, so a -1 set by a play/pause tap is
                            // replaced on the next status packet.
                            state = playback;

                            Log.e("setrepeat", "repeat : " + repeat);
                            updateRepeatState(repeat);
                        }
                } else if (str[3] == (byte) 0x82 && str[4] == (byte) 0x04) {
                    // The packet needs at least 23 bytes, because the name length sits at byte 22
                    // and the name starts at byte 23.
                    if (str.length > 22) {
                        int len = DarkModeActivity.hexToInt(str[22]);
                        if (len != 0) {
                            // The name is decoded first with the platform default charset, then
                            // decoded again as UTF-16LE unless Constans.MCU equals "BP", ignoring
                            // case. For example, bytes 41 00 42 00 read as UTF-16LE give "AB".
                            String name = new String(Arrays.copyOfRange(str, 23, 23 + len));
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    name = new String(Arrays.copyOfRange(str, 23, 23 + len), "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            hexarrayToInt(Arrays.copyOfRange(str, 5, 7));
                            // Without the UNICODE_CHARACTER_CLASS flag, \p{Print} in Java matches
                            // printable US-ASCII, so name2 drops control characters and every
                            // non-ASCII character, such as accented letters.
                            String name2 = name.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + name);
                            // Only while flagSong is set, which means the first file-name reply
                            // after a file change, does this fill the title view and songTitle
                            // from name2 when the == check of getText() against "" passes.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(name2);
                                    songTitle = name2;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + name);
                                if (songTitle == "" && !songTitle.equals(name2)) {
                                    songTitle = name2;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            // flagSong is cleared on every file-name reply, whether or not the
                            // name was used.
                            flagSong = false;

                            // A title request follows, and a non-empty reply to it in the title
                            // branch overwrites the file name shown.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (str[3] == (byte) 0x8B && str[4] == (byte) 0x05) {
                    // Byte 5 is the mute flag, where 0 selects the normal volume icon, and byte 6
                    // is the level in slider units. The slider follows the level only when
                    // flagVolume is true.
                    int mute = (int) DarkModeActivity.hexToInt(str[5]);
                    int vol = (int) DarkModeActivity.hexToInt(str[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if (flagVolume) {
                        seekbar_volume.setProgress(vol);
                    }

                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (str[3] == (byte) 0x83 && str[4] == (byte) 0x0A) {

                } else if (str[3] == (byte) 0x84 && str[4] == (byte) 0x2B) {
                    // Only codes 0 and 1 set MicPrior; any other code keeps the previous text.
                    int mic = (int) DarkModeActivity.hexToInt(str[5]);
                    if (mic == 0) {
                        MicPrior = getString(R.string.micprior) + " On";
                    } else if (mic == 1) {
                        MicPrior = getString(R.string.micprior) + " Off";
                    }
                } else if (str[3] == (byte) 0x8B && str[4] == (byte) 0x0B) {
                    // Any nonzero byte 5 shows the "on" icon; the level in byte 6 is only logged.
                    int surround = (int) DarkModeActivity.hexToInt(str[5]);
                    int level = (int) DarkModeActivity.hexToInt(str[6]);
                    Log.e(TAG, "surround: " + level);
                    if (surround == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else if (str[3] == (byte) 0x8B && str[4] == (byte) 0x0C) {
                    // This report is only logged; no view changes.
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(str));
                    int level = (int) DarkModeActivity.hexToInt(str[5]);
                    Log.e(TAG, "surround: " + level);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a 10-byte request with curFile in bytes 7 and 8 and a checksum in the last byte,
     * chosen so that bytes 2 to 9 sum to 0 modulo 256. For file 00 05 the sum is
     * 04+02+04+00+00+00+05 = 0x0F, so byte 9 is 0xF1, and 0x0F + 0xF1 = 0x100.
     */
    public byte[] getInfoFile() {
        byte[] ret = new byte[10];

        ret[0] = 0x55;
        ret[1] = (byte) 0xAA;
        ret[2] = 0x04;
        ret[3] = 0x02;
        ret[4] = 0x04;
        ret[5] = 0x00;
        ret[6] = 0x00;
        ret[7] = curFile[0];
        ret[8] = curFile[1];

        byte csm = 0;
        // csm is a byte, so the running sum wraps at 256 on each step, which gives the same low
        // eight bits as summing first and truncating at the end.
        for (int x = 2; x < (ret.length - 1); x++) {
            csm += ret[x];
        }
        ret[9] = (byte) (0x00 - csm);

        return ret;
    }

    /**
     * Parses the bytesToHex text in base 16. Integer.parseInt throws NumberFormatException for
     * text that is not hex or that exceeds 0x7FFFFFFF.
     */
    public int hexarrayToInt(byte[] Data) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(Data), 16);
    }

    /**
     * Handles each "sendingmessage" broadcast by passing its "databuff" byte array to readMSG; the
     * "title" extra is only logged. Registered without a Handler, it runs on the main thread, so
     * readMSG may touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Maps repeat codes 0, 2 and 3 to icons; any other code, such as 1, leaves the current icon.
     * Nothing is done when the button was not found or the fragment has no activity.
     */
    public void updateRepeatState(int repeat) {
        if (this.repeat != null && getActivity() != null) {
            switch (repeat) {
                case 0:
                    this.repeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                case 2:
                    this.repeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 3:
                    this.repeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
            }
        }
    }


}
