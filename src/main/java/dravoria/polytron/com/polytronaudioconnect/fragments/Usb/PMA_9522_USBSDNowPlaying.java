/*
 * Runs the now-playing screen for USB or SD card playback on a connected speaker. Button, menu and
 * seek-bar input become commands sent through DarkModeActivity.sendmessage, and byte packets that
 * arrive as "sendingmessage" broadcasts become screen updates. initComponents wires the views and
 * listeners each time the view is created. readMSG dispatches each packet on its type byte (index
 * 3) and code byte (index 4), and several replies send the next request, so title, artist, song
 * info and status are pulled in a chain. Listeners and readMSG share the current file id, the
 * duration text and two flags that keep device reports from moving a bar the user is dragging.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PMA_9522_USBSDNowPlaying extends Fragment {
    /**
     * Sender name passed with most outgoing commands, also used as a log tag.
     */
    private String CT_USBSDPLAYINGNOW = "USBSDNowPlaying";
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte id of the file now playing, copied from bytes 7 and 8 of each 14-byte status
     * packet. It starts at {0,0}, so the first status with a nonzero id counts as a file change.
     * getInfoFile copies it into its request.
     */
    private byte[] curFile = {0, 0};
    /**
     * True while incoming volume reports may move seekBarVolume. It is cleared when a finger
     * touches the bar and set again 500 ms after the finger lifts, so the device's replies to a
     * drag cannot make the thumb jump under the finger.
     */
    private boolean flagVolume = true;
    /**
     * Last volume sent during a drag. It lets a move event send only when the bar's value has
     * really changed.
     */
    private int volumeNow;
    /**
     * Last play state read from a status packet. A play/pause click resets it to -1, and it stays
     * there until the next status arrives.
     */
    private int state = -1;
    /**
     * Formatted total length, appended after " of " in every elapsed-time text. It stays empty
     * until a type 0x83, code 0x21 reply arrives.
     */
    private String songDuration = "";

    ImageView imvAlbumArt;
    ImageButton btnNext, btnPlayPause, btnPrevious, btnRepeat, btnMute, btnVolumeDown, btnVolumeUp, btnEq, btnLight, btnBazzoke, btnSurround;

    TextView txtSongTitle, txtElapsedTime, txtSongAlbum, txtSongArtist, txtSourceMode;
    CircularSeekBar circularSeekBarProgress;
    FiraPopupMenu firaPopupMenu;
    SeekBar seekBarVolume;

    LinearLayout layoutSurround, layoutEq, layoutLight;
    ImageButton btnBack, btnPopupMenu;
    /**
     * Set just before the file-info request that follows a file change, and cleared once the
     * 0x82/0x04 reply is handled. Only that one reply may fill the title from the file name.
     */
    private boolean flagSong;
    RelativeLayout ptmInfo;

    /**
     * Each broadcast carries one packet under the "databuff" extra. It goes straight to readMSG on
     * the main thread, so readMSG may touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Inflates the layout and wires every view before registering for packets, so no packet can
     * reach readMSG while the view fields are still unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nowplaying_usbsd, container, false);
        initComponents(view);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The matching
        // unregister is in onDestroy.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreateView, then closes any popup menu still
        // open.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Looks up every view and installs all listeners. readMSG writes to these fields directly, so
     * this must finish before the first packet is handled.
     */
    public void initComponents(View view) {
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);

        txtSongTitle = view.findViewById(R.id.song_title);
        txtSongAlbum = view.findViewById(R.id.song_album);
        txtSongArtist = view.findViewById(R.id.song_artist);
        txtElapsedTime = view.findViewById(R.id.song_elapsed_time);
        txtSourceMode = view.findViewById(R.id.source_mode);

        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);
        // Alpha 0 makes the progress pointer transparent by default. Only software type A gives
        // the pointer colours further down and lets the user drag it.
        circularSeekBarProgress.setPointerAlpha(0);

        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnLight = view.findViewById(R.id.light);

        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        btnBack = view.findViewById(R.id.btn_back);
        ptmInfo = view.findViewById(R.id.ptm_info);

        btnEq = view.findViewById(R.id.equalizer);
        btnSurround = view.findViewById(R.id.surround);

        layoutSurround = view.findViewById(R.id.layout_surround);
        layoutEq = view.findViewById(R.id.layout_eq);
        layoutLight = view.findViewById(R.id.layout_light);

        // A TextView scrolls a long title as a marquee only while it is selected, provided the
        // layout enables marquee.
        txtSongTitle.setSelected(true);

        // Surround controls show only for these model names, compared ignoring case. Plain PMA9310
        // is not in this list, only PMA9310BP.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        // A tap on the album art shows the info panel and posts a hide 5000 ms later. Every tap
        // posts a hide of its own.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handlerHideView = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                handlerHideView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);

                    }
                }, 5000);
                Log.e("albumart", "Clicked");
            }
        });
        // A tap on the panel hides it at once, before the timed hide runs.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops this fragment off the back stack and plays the slide-to-right
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // Light controls are hidden for PMA9310 and PMA9310BP. For other models the layout's own
        // visibility stays.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP")) {
            layoutLight.setVisibility(View.GONE);
        }
        // The equalizer entry shows only for PMA9311 and PMA9527 and is hidden for every other
        // name.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
            layoutEq.setVisibility(View.VISIBLE);
        } else {
            layoutEq.setVisibility(View.GONE);
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, "USBSDNowPlayingFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only sends the command. The icon changes later, when a status packet
                // reports the new mode through updateRepeatState.
                DarkModeActivity.sendmessage(Constants.set_repeat, CT_USBSDPLAYINGNOW);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The equalizer opens as a separate activity with request code 1.
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute icon likewise follows the device's volume report (type 0x8B, code
                // 0x05), not the click itself.
                DarkModeActivity.sendmessage(Constants.mute,CT_USBSDPLAYINGNOW);
            }
        });


        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point displaySize = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
                // Converts 244 dp to pixels for this screen's density to set the popup width. For
                // example, at density 2.0 the width is 488 px.
                int menuItemWidth_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A fresh menu is built on every tap and kept in firaPopupMenu, so onPause and
                // onDestroy can dismiss it.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, (int) menuItemWidth_px);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                // Items are added in a fixed order, and the click handler finds them by position
                // only, so these conditions and the position branches must change together.
                // PMA9526/9525/9523 get list, change device, Karaoke, Record, turn off. PMA9527
                // gets list, change device, Karaoke, turn off. Every other name gets list, change
                // device, Record, turn off.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") ||
                        Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") ||
                        Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") ||
                        Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                    firaPopupMenu.addMenuItem("Karaoke");
                }
                if (!Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                    firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int itemPosition, long itemId) {
                        // Each branch matches one of the item sets added above. For example,
                        // position 3 opens recording on a PMA9523 but turns off a PMA9527.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") ||
                                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")) {
                            if (itemPosition == 0) {
                                // The stop_ptm command goes out before the file list opens with
                                // request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, CT_USBSDPLAYINGNOW);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (itemPosition == 1) {
                                // Change device resets DarkModeActivity.currentMode and sets
                                // Constans.FROMCHANGEDEVICE. It then starts the device list with
                                // request code 99 and pops this screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (itemPosition == 2) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (itemPosition == 3) {
                                Intent intent = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                            } else if (itemPosition == 4) {
                                // Turn off sends the command built by selectMode(17). Nothing
                                // waits for a reply here.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_USBSDPLAYINGNOW);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                            if (itemPosition == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, CT_USBSDPLAYINGNOW);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (itemPosition == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (itemPosition == 2) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (itemPosition == 3) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_USBSDPLAYINGNOW);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (itemPosition == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, CT_USBSDPLAYINGNOW);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (itemPosition == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (itemPosition == 2) {
                                Intent intent = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                            } else if (itemPosition == 3) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_USBSDPLAYINGNOW);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    // The overload with no arguments has no action on this screen.
                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });


        // Volume runs from 0 to 30. Each value is cast to char before it goes to
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Down stops incoming reports from moving the bar. Each move sends a changed level
                // once. Up lets reports move the bar again, after a delay.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Comparing with volumeNow skips move events that carry no change, so a
                        // still finger sends nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_USBSDPLAYINGNOW);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // After 500 ms the final position is sent once more and flagVolume is set
                        // again. Volume reports arriving within 500 ms of the release still leave
                        // the bar alone.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_USBSDPLAYINGNOW);
                            }
                        }, 500);

                        break;
                    }
                }
                // Returning false leaves the event to the SeekBar, so it still moves its thumb as
                // usual.
                return false;
            }
        });

        // Mode 1 shows the SD card label and icon, and mode 2 shows USB. Any other mode keeps the
        // layout's defaults.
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
        // Only software type A lets the user seek on the circular bar. For every other type a
        // touch listener returns true for every touch, so the bar only displays progress.
        if (Constans.SOFTWARE_TYPE.equals("A")) {
            circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
            circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                    // touchSeekTime makes the next status packet skip its progress update, so a
                    // position the device sent before the seek cannot pull the bar back.
                    touchSeekTime = true;
                    DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), CT_USBSDPLAYINGNOW);
                    // Progress is in milliseconds. For example, 3725000 gives setTime 3725, mins
                    // 62, secs 5, hr 1 and min 2, shown as " 1:02:05 of " plus the duration. %2d
                    // pads the hour with a space.
                    int setTime = seekBar.getProgress() / 1000;
                    int mins = setTime / 60;
                    int secs = setTime % 60;

                    int min = mins % 60;
                    int hr = mins / 60;
                    txtElapsedTime.setText(String.format("%2d", hr) + ":" + String.format("%02d", min) + ":" + String.format("%02d", secs) + " of " + songDuration);
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }
            });
        } else {
            circularSeekBarProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next, CT_USBSDPLAYINGNOW);
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prev, CT_USBSDPLAYINGNOW);
            }
        });
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_USBSDPLAYINGNOW);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_USBSDPLAYINGNOW);
            }
        });

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing Constans.BAZZOKE before the send means that on non-A software the next
                // 0x8B/0x0B report alone decides the bazzoke icon.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_USBSDPLAYINGNOW);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_USBSDPLAYINGNOW);
            }
        });
        // A long press sends random_color. Returning true consumes the gesture, so the short-click
        // next_color is not sent as well.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_USBSDPLAYINGNOW);
                return true;
            }
        });

        // Only a layout that contains a toolbar gets an action bar. The cast requires the host to
        // be an AppCompatActivity.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the popup when the screen pauses, so it is not left open over a paused screen.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Sends the toggle and sets state to -1. The icon itself changes only when the device reports
     * its new state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, CT_USBSDPLAYINGNOW);
            state = -1;
        }
    };

    /**
     * Handles one packet from the device and does nothing while USBSDListActivity.requestAllSong
     * is true. All offsets are fixed positions in the packet. Any exception inside the try, such
     * as an index past the end of a short packet or a failed parse, is caught, and the packet is
     * dropped without a trace.
     */
    public void readMSG(byte[] buffer) {
        Log.e(CT_USBSDPLAYINGNOW, DarkModeActivity.bytesToHex(buffer));
        if (!USBSDListActivity.requestAllSong) {
            byte Type, Code;
            Type = buffer[3];
            Code = buffer[4];
            try {
                if (Type == (byte) 0x83) {
                    switch (Code) {
                        case 0x21:
                            // Bytes 15 to 18 become hex text and are parsed base 16 as the total
                            // length in ms. A value above 0x7FFFFFFF turns negative in the int
                            // cast.
                            String stvolume = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 15, 19));
                            long temp = Long.parseLong(stvolume, 16);
                            int volume = (int) temp;

                            int setTime = volume / 1000;
                            int mins = setTime / 60;
                            int secs = setTime % 60;

                            int min = mins % 60;
                            int hr = mins / 60;
                            // Same layout as the elapsed time. For example, 245000 gives 245 s, 4
                            // mins, 5 secs, hr 0, shown as " 0:04:05".
                            songDuration = String.format("%2d", hr) + ":" + String.format("%02d", min) + ":" + String.format("%02d", secs);
                            // Making the length the bar's maximum lets later position values be
                            // passed to setProgress unchanged.
                            circularSeekBarProgress.setMax(volume);
                            DarkModeActivity.sendmessage(Constants.request_ptm, CT_USBSDPLAYINGNOW);
                            break;
                        case 0x20:

                            // Byte 6 is the play state. Values 0 and 4 show the play icon, 3 shows
                            // the pause icon, and any other value leaves the icon as it is.
                            int playState = DarkModeActivity.hexToInt(buffer[6]);
                            if (playState == 0) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (playState == 3) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (playState == 4) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                            // When the state is 0 or 4, bytes 15 to 18 hold the position in ms,
                            // and title and artist requests are scheduled.
                            if (playState == 4 || playState == 0) {
                                String stpertama = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 15, 19));
                                long temp2 = Long.parseLong(stpertama, 16);
                                int pertama = (int) temp2;

                                int setTime2 = pertama / 1000;
                                int mins2 = setTime2 / 60;
                                int secs2 = setTime2 % 60;

                                int hr2 = mins2 / 60;
                                // The handler is created on the main thread. Both requests use the
                                // same 100 ms delay, so they go out in the order they were posted:
                                // title first, then artist.
                                Handler handler = new Handler();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.title,CT_USBSDPLAYINGNOW);
                                    }
                                }, 100);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DarkModeActivity.sendmessage(Constants.artist,CT_USBSDPLAYINGNOW);
                                    }
                                }, 100);


                                txtElapsedTime.setText(String.format("%2d", hr2) + ":" + String.format("%02d", mins2) + ":" + String.format("%02d", secs2) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(pertama);
                            }
                            // Every 0x20 reply, whatever its state, ends by sending request_ptm,
                            // which keeps status packets coming.
                            DarkModeActivity.sendmessage(Constants.request_ptm,CT_USBSDPLAYINGNOW);
                            break;
                    }
                }
                // A title packet: byte 6 selects the charset for Utility.convertByCharset, byte 7
                // is the text length, and the text starts at byte 8. For example, length 5 takes
                // bytes 8 to 12. Length 0 leaves message empty.
                if (Type == (byte) 0x83 && Code == (byte) 0x30) {
                    int encode = DarkModeActivity.hexToInt(buffer[6]);
                    int length = DarkModeActivity.hexToInt(buffer[7]);
                    String message = "";
                    if (length != 0) {
                        message = Utility.convertByCharset(Arrays.copyOfRange(buffer, 8, length + 8), encode);
                    }
                    if ((message != "")) {
                        txtSongTitle.setText(message);
                        if (!txtSongTitle.equals(message)) {
                            songTitle = message;
                        }
                    }
                    // Each title reply asks for the artist and the song info next, which continues
                    // the request chain.
                    DarkModeActivity.sendmessage(Constants.artist,CT_USBSDPLAYINGNOW);
                    DarkModeActivity.sendmessage(Constants.songinfo,CT_USBSDPLAYINGNOW);
                } else if (Type == (byte) 0x83 && Code == (byte) 0x31) {
                    // The artist uses the same byte layout as the title. Because message is
                    // assigned without a check, length 0 clears both songArtist and the artist
                    // view.
                    int encode = DarkModeActivity.hexToInt(buffer[6]);
                    int length = DarkModeActivity.hexToInt(buffer[7]);
                    String message = "";
                    if (length != 0) {
                        message = Utility.convertByCharset(Arrays.copyOfRange(buffer, 8, length + 8), encode);
                    }

                    // Each artist reply sends request_ptm, so a status packet follows.
                    DarkModeActivity.sendmessage(Constants.request_ptm,CT_USBSDPLAYINGNOW);

                    songArtist = message;
                    txtSongArtist.setText(message);
                } else if (Type == (byte) 0x8B && Code == (byte) 0x03) {
                    if (!USBSDListActivity.requestAllSong) {
                        Log.e("ptm", "buflength: " + buffer.length);
                        // Only 14-byte packets are decoded: byte 5 is the play state, byte 6 the
                        // repeat mode, bytes 7 and 8 the file id, and bytes 9 to 12 the position
                        // in ms.
                        if (buffer.length == 14) {
                            String stvolume = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 9, 13));
                            Log.e("ptm", "time: " + stvolume);
                            long temp = Long.parseLong(stvolume, 16);
                            int volume = (int) temp;

                            int setTime = volume / 1000;
                            int mins = setTime / 60;
                            int secs = setTime % 60;

                            int min = mins % 60;
                            int hr = mins / 60;
                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // After a user seek, the progress from this one packet is skipped and
                            // the flag is cleared, so the next packet updates normally.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", min) + ":" + String.format("%02d", secs));

                                txtElapsedTime.setText(String.format("%2d", hr) + ":" + String.format("%02d", min) + ":" + String.format("%02d", secs) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(volume);
                            } else {
                                touchSeekTime = false;
                            }

                            // A changed id resets progress to 0, sends stop_ptm, clears the title
                            // and stores the new id, in that order. getInfoFile must see the
                            // stored id.
                            if (curFile[0] == buffer[7] && curFile[1] == buffer[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm,CT_USBSDPLAYINGNOW);

                                txtSongTitle.setText("");

                                curFile[0] = buffer[7];
                                curFile[1] = buffer[8];

                                // An id of {0,0} sends no info request. Any other id waits 200 ms,
                                // then sets flagSong and sends getInfoFile's request, built from
                                // curFile as it is at that moment, followed by songinfo.
                                if (curFile[0] != 0 || curFile[1] != 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(),CT_USBSDPLAYINGNOW);

                                            DarkModeActivity.sendmessage(Constants.songinfo,CT_USBSDPLAYINGNOW);
                                        }
                                    }, 200);
                                }
                            }
                            // Icons follow the same rule as code 0x20: 0 and 4 show play, 3 shows
                            // pause.
                            state = DarkModeActivity.hexToInt(buffer[5]);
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

                            int repeatmode = DarkModeActivity.hexToInt(buffer[6]);
                            Log.e("setrepeat", "repeat : " + repeatmode);
                            // Byte 6 goes to updateRepeatState, which maps it to an icon.
                            updateRepeatState(repeatmode);
                        }
                    }
                } else if (Type == (byte) 0x82 && Code == (byte) 0x04) {
                    // File-name packet: byte 22 is the name length, and the name fills bytes 23 to
                    // 22+check. For example, check 10 copies bytes 23 to 32. A length of 0 skips
                    // the whole block, including the title request.
                    if (buffer.length > 22) {
                        int check = DarkModeActivity.hexToInt(buffer[22]);
                        if (check != 0) {
                            byte[] temp;
                            String name;
                            temp = Arrays.copyOfRange(buffer, 23, 22 + check + 1);

                            // The bytes are first decoded with the platform's default charset.
                            // Unless Constans.MCU is BP, that result is replaced by a UTF-16LE
                            // decode.
                            name = new String(temp);

                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    name = new String(temp, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            temp = Arrays.copyOfRange(buffer, 5, 7);
                            hexarrayToInt(temp);
                            // In Java regex, \p{Print} matches printable ASCII only, so this
                            // removes control characters and also every non-ASCII character, such
                            // as accented letters decoded from UTF-16.
                            String str = name.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + name + " title :  " + str);
                            // Only the reply to the request sent after a file change may fill the
                            // title or songTitle from the cleaned name.
                            if (flagSong) {
                                if (txtSongTitle.getText() == "") {
                                    txtSongTitle.setText(str);
                                    songTitle = str;
                                }
                                Log.e("cekcek","songTitle : "+ songTitle+" vs name : "+name);


                                if (songTitle == "" && !songTitle.equals(str)) {
                                    songTitle = str;
                                    Log.e("playbackAction", "title : " + songTitle);

                                }
                            }

                            // flagSong is cleared and the title is requested after every non-empty
                            // name, whether or not the name was used.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title,CT_USBSDPLAYINGNOW);
                        }
                    }
                } else if (Type == (byte) 0x8B && Code == (byte) 0x05) {
                    // Byte 5 is the mute flag and byte 6 the volume. The bar moves only while
                    // flagVolume allows it, which keeps a user's drag undisturbed.
                    int mute = DarkModeActivity.hexToInt(buffer[5]);
                    int volume = DarkModeActivity.hexToInt(buffer[6]);
                    Log.e(CT_USBSDPLAYINGNOW, "flag volume: " + flagVolume);
                    if (flagVolume) {
                        seekBarVolume.setProgress(volume);
                    }
                    // Mute 0 shows the normal speaker icon, and any nonzero value shows the muted
                    // icon.
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (Type == (byte) 0x8B && Code == (byte) 0x0B) {
                    // Byte 5 is the bazzoke state and byte 6 the light value, which is passed to
                    // Constans.changeBgLight after the bazzoke icon is set.
                    int bazzoke = DarkModeActivity.hexToInt(buffer[5]);
                    int light = DarkModeActivity.hexToInt(buffer[6]);
                    // substring(0, 3) throws for a device name shorter than three characters. The
                    // catch then drops the packet, and the light update is skipped too. Names
                    // starting with PAS change nothing here.
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        if (Constans.SOFTWARE_TYPE.equals("A")) {
                            Log.e(CT_USBSDPLAYINGNOW, "readMSG() returned: " + bazzoke);
                            if (bazzoke == 0) {
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                            } else btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        } else {
                            // On non-A software, a report that differs from
                            // Constans.LAST_STATUS_BAZZOKE resets Constans.BAZZOKE and stores the
                            // new value. The icon shows off only when both the report and
                            // Constans.BAZZOKE are 0.
                            if (bazzoke != Constans.LAST_STATUS_BAZZOKE) {
                                Constans.BAZZOKE = 0;
                                Constans.LAST_STATUS_BAZZOKE = bazzoke;
                            }

                            if (bazzoke == 0 && Constans.BAZZOKE == 0) {
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                            } else btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                    }

                    Constans.changeBgLight(btnLight, light);

                } else if (Type == (byte) 0x8B && Code == (byte) 0x0C) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buffer));
                    // Byte 5 is the surround state: 0 shows off, 1 shows on, and any other value
                    // leaves the icon unchanged.
                    int surround = DarkModeActivity.hexToInt(buffer[5]);
                    Log.e(CT_USBSDPLAYINGNOW, "surround: " + surround);
                    if (surround == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surround == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the 10-byte file-info request, with bytes 7 and 8 copied from curFile. The last byte
     * is the negated 8-bit sum of bytes 2 to 8, so bytes 2 to 9 add up to 0 mod 256. For example,
     * curFile {0x00,0x05} gives sum 4+2+4+0+0+0+5 = 15, and temp[9] = -15 = 0xF1. Overflow in the
     * byte sum wraps and does not change this rule.
     */
    public byte[] getInfoFile() {
        byte temp[];
        temp = new byte[10];
        temp[0] = (byte) 0x55;
        temp[1] = (byte) 0xAA;
        temp[2] = (byte) 0x04;
        temp[3] = (byte) 0x02;
        temp[4] = (byte) 0x04;
        temp[5] = (byte) 0x00;
        temp[6] = (byte) 0x00;
        temp[7] = curFile[0];
        temp[8] = curFile[1];

        byte sum = 0;
        for (int i = 2; i < 9; i++) {
            sum += temp[i];
        }
        temp[9] = (byte) (0 - sum);
        return temp;
    }

    /**
     * Parses the text from DarkModeActivity.bytesToHex with radix 16. If that text has two hex
     * digits per byte, {0x01,0x2C} gives "012C" and 300. Four bytes with the top bit set, or more
     * than four bytes, exceed int and throw NumberFormatException.
     */
    public int hexarrayToInt(byte[] bytes) {
        String s1 = DarkModeActivity.bytesToHex(bytes);
        int p = Integer.parseInt(s1, 16);
        return p;
    }

    public static boolean isPlayPauseAnimating = false;
    /**
     * Static, so all instances share one value. A user seek sets it, and the next 14-byte status
     * packet clears it.
     */
    public static boolean touchSeekTime = false;

    /**
     * Returns early when the repeat button is unset or the fragment is detached. Only modes 0, 2
     * and 3 have icons, so any other value, such as 1, keeps the current icon.
     */
    public void updateRepeatState(int state) {
        if (btnRepeat == null || getActivity() == null) return;

        switch (state) {
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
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
