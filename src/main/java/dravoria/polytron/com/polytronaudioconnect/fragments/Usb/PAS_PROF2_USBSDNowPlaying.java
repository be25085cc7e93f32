/*
 * Shows the now-playing state of USB or SD playback on a connected device and turns button, seek
 * bar and menu actions into commands sent through DarkModeActivity.sendmessage. Replies come back
 * as byte frames in a "sendingmessage" broadcast, and readMSG picks a branch from bytes 3 and 4 of
 * each frame to update icons, title, artist, elapsed time, volume, mute and repeat state. Many
 * replies send further requests, so one status frame leads on to title, artist and position
 * queries. The fields flagVolume, touchSeekTime, flagSong, curFile and volumeNow are shared
 * between the touch handlers and readMSG. They keep device reports from overwriting what the user
 * is dragging, and they turn a file change into a new info request built by getInfoFile.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ToneMicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Fragment that shows the now-playing screen; it has no arguments, and all of its state is filled
 * in from device frames once the receiver is registered.
 */
public class PAS_PROF2_USBSDNowPlaying extends Fragment {
    /**
     * Only sends the toggle command; the play/pause icon is not changed here but waits for the
     * next state report parsed in readMSG.
     */
    private final View.OnClickListener playPauseOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.play_pause, TAG);
                }
            };
    ImageView imvAlbumArt;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    /**
     * Passed as the sender tag to every sendmessage call and also used as the log tag.
     */
    private String TAG = "PAS_PROF2_USBSDNowPlaying";
    private String songTitle = "";
    /**
     * Two bytes that identify the file the device reports as current, taken from bytes 7 and 8 of
     * a 0x8B 0x03 frame; starting at {0, 0} means the first report with a nonzero file counts as a
     * change and triggers an info request.
     */
    private byte[] curFile = new byte[]{0, 0};
    /**
     * False while a finger is on the volume bar, so incoming volume reports do not move the bar
     * under the user; it is set back to true 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    private SeekBar SeekBarVol;
    ImageButton VolUp, VolDown;
    private String songDuration = "";
    public static boolean isPlayPauseAnimating = false;
    private RelativeLayout volLayout;
    private RelativeLayout ptmInfo;

    ImageButton btnBack;
    CircularSeekBar circularSeekBarProgress;
    ImageButton btnPlayPause, btnNext, btnPrev, btnRepeat, btnMute, modeMenuButton;

    /**
     * Each broadcast carries a raw frame under "databuff", which goes straight to readMSG on the
     * main thread; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    /**
     * Static, so the flag is shared by every instance; it is set when the user releases the
     * circular seek bar and makes readMSG skip one position report.
     */
    public static boolean touchSeekTime;
    private FiraPopupMenu firaPopupMenu;
    /**
     * volumeNow holds the last volume either sent while dragging or reported by the device, so a
     * drag only sends when the value really changes.
     */
    private int volumeNow, eq_now;
    /**
     * Set just before a file-info request is sent and cleared when the 0x82 0x04 reply is handled,
     * so only a requested reply can fill an empty title.
     */
    private boolean flagSong;
    private View view;
    /**
     * Label for the mic priority menu item; it is only assigned when a 0x84 0x2b report arrives,
     * and the menu shows whatever the last such report set.
     */
    private String MicPrior;

    public PAS_PROF2_USBSDNowPlaying() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pasprof2_nowplaying_usbsd, container, false);
        initComponents(view);
        IntentFilter intent = new IntentFilter("sendingmessage");
        // The receiver is registered on every view creation and is not exported, so only
        // broadcasts sent from inside this app reach readMSG.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);
       return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreateView; an open popup menu is dismissed too, so it
        // does not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();

        }


    }


    public void initComponents(View view) {


        imvAlbumArt = view.findViewById(R.id.album_art);

        btnNext = view.findViewById(R.id.next);
        btnPrev = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);

        songtitle = view.findViewById(R.id.song_title);
        songalbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        txtSourceMode = view.findViewById(R.id.source_mode);

        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);
        circularSeekBarProgress.setPointerAlpha(0);

        volLayout = view.findViewById(R.id.control_volume);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        // The volume row is made visible only for these two device names; for others it keeps the
        // visibility set in the layout.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
            volLayout.setVisibility(View.VISIBLE);

        }
        songtitle.setSelected(true);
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
        // The bar runs from 0 to 30, and each progress value is cast to char and passed to
        // DarkModeActivity.setVolume to build the command.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN pauses device volume updates, MOVE sends each new value, and UP sends the
                // final value again after 500 ms and resumes updates.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only sends when progress differs from volumeNow, so a move that stays on
                        // the same step does not send a duplicate command.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The 500 ms delay gives the device time to settle before flagVolume lets
                        // its reports drive the bar again; the final send covers a last step that
                        // MOVE may have missed.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;

                }
                // Returning false leaves the event to the SeekBar itself, so dragging still moves
                // the thumb.
                return false;
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back pops this fragment off the back stack and plays a slide-out
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        ptmInfo = view.findViewById(R.id.ptm_info);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art shows the info panel, and tapping the panel hides it
                // again.
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup is 244 dp wide, converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // Menu items are added in a fixed order that depends on the device name; the
                // position checks in the click listener below must match this order exactly.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                // Mic priority always comes after file list, change device and, for PASPROF5 only,
                // karaoke.
                firaPopupMenu.addMenuItem(MicPrior);
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                    firaPopupMenu.addMenuItem("Wireless Mic");
                    firaPopupMenu.addMenuItem("Tone Mic");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        // Positions for PASPROF6/7: 0 file list, 1 change device, 2 mic priority,
                        // 3 wireless mic, 4 tone mic, 5 turn off.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                            if (position == 0) {
                                // stop_ptm is sent before the file list opens, and the list
                                // activity is started with request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent USBSDIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(USBSDIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            } else if (position == 1) {
                                // Changing device resets DarkModeActivity.currentMode, opens the
                                // device list, raises Constans.FROMCHANGEDEVICE and pops this
                                // fragment off the stack.
                                DarkModeActivity.currentMode = 0;

                                Intent deviceIntent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(deviceIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;


                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                            } else if (position == 3) {
                                Intent wirelessMicIntent = new Intent(view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(wirelessMicIntent, 99);
                            } else if (position == 4) {
                                Intent wirelessMicIntent = new Intent(view.getContext(), ToneMicActivity.class);
                                startActivityForResult(wirelessMicIntent, 99);
                            } else if (position == 5) {
                                // The turn-off item sends selectMode(17) and plays the slide-out
                                // animation, but it does not pop the back stack.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                            // Positions for PASPROF5: 0 file list, 1 change device, 2 karaoke, 3
                            // mic priority, 4 turn off.
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent USBSDIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(USBSDIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;

                                Intent deviceIntent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(deviceIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;


                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                Intent wirelessMicIntent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(wirelessMicIntent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);


                            } else if (position == 3) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                            } else if (position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            // Positions for all other devices: 0 file list, 1 change device, 2 mic
                            // priority, 3 turn off.
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent USBSDIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(USBSDIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;

                                Intent deviceIntent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(deviceIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;


                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                            } else if (position == 3) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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

        // Mode 1 shows the SD card label and icon, mode 2 the USB ones; any other value leaves
        // what the layout set.
        int mode = PreferencesUtility.getMode();
        if (mode == 1) {
            txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
            imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
        } else if (mode == 2) {
            txtSourceMode.setText(getResources().getString(R.string.source_usb));
            imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
        }


        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // The flag makes readMSG skip the next position report, which may still carry the
                // time from before the seek and would jump the bar back.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Progress is in milliseconds, for example 3723000 gives 3723 s, 62 min, sec 3, mm
                // 2, hh 1, shown as " 1:02:03 of " plus songDuration; %2d pads the hour with a
                // space.
                int ms = seekBar.getProgress();
                int seconds = ms / 1000;
                int minutes = seconds / 60;
                int sec = seconds % 60;
                int mm = minutes % 60;
                int hh = minutes / 60;
                elapsedtime.setText(String.format("%2d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", sec) + " of " + songDuration);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });


        // The previous button is null-checked because it is wired only if the layout provides it.
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }
        // When the layout has a toolbar, it becomes the activity's action bar with an up arrow.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Dismissing here keeps the popup from staying attached to a view that is leaving the
        // screen.
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();

        }
    }

    /**
     * Frame layout as parsed here: bytes 3 and 4 pick the message type, and the later bytes hold
     * state, lengths and big-endian numbers at offsets fixed per type.
     */
    public void readMSG(byte[] message) {
        Log.e(TAG, DarkModeActivity.bytesToHex(message));
        // While the file list is requesting all songs, every frame is ignored here, so list
        // traffic does not change this screen.
        if (!USBSDListActivity.requestAllSong) {
            byte headName1 = message[3];
            byte headName2 = message[4];
            // Any exception in the branches, such as an index past the end of a short frame, is
            // caught and dropped, and the screen keeps its previous state.
            try {

                if (headName1 == (byte) 0x83) {
                    long duration;
                    if (headName2 == (byte) 0x20) {
                        // In this reply the play state is at byte 6; the 0x8B 0x03 report carries
                        // it at byte 5.
                        int state = DarkModeActivity.hexToInt(message[6]);

                        if (state == 0x00) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (state == 0x03) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (state == 0x04) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }

                        // When stopped (0x00) or paused (0x04), the position is read once from
                        // this reply, and title, artist and song info are requested again.
                        if (state == 0x04 || state == 0x00) {

                            // Bytes 15 to 18 are read as one big-endian hex number of
                            // milliseconds, for example 00 03 0D 40 gives 200000 ms, shown as "
                            // 0:03:20".
                            duration = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 15, 19)), 16);
                            int ms = (int) duration;


                            int seconds = ms / 1000;
                            int minutes = seconds / 60;
                            int sec = seconds % 60;
                            int mm = minutes % 60;
                            int hh = minutes / 60;
                            this.elapsedtime.setText(String.format("%2d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", sec) + " of " + songDuration);

                            circularSeekBarProgress.setProgress(ms);
                            // All three requests are posted with the same 100 ms delay on one
                            // handler.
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
                        // Sent for every 0x83 0x20 reply whatever the state, so the device keeps
                        // sending position reports.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);


                    } else if (headName2 == (byte) 0x21) {
                        // The total length uses the same bytes 15 to 18 layout as the position;
                        // for example 00 03 0D 40 sets the seek bar max to 200000.
                        duration = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 15, 19)), 16);
                        int ms = (int) duration;

                        int seconds = ms / 1000;
                        int minutes = seconds / 60;
                        int sec = seconds % 60;
                        int mm = minutes % 60;
                        int hh = minutes / 60;
                        // Kept as text so that each elapsed-time update can add " of " plus this
                        // value without working it out again.
                        songDuration = String.format("%2d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", sec);
                        circularSeekBarProgress.setMax(ms);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                    }

                }

                if (headName1 == (byte) 0x83 && headName2 == (byte) 0x30) {

                    // Byte 7 holds the title length, and the title bytes start at 8; a length of
                    // zero leaves the name empty and the title as it was.
                    int nameLength = DarkModeActivity.hexToInt(message[7]);
                    byte[] data;
                    String name = "";

                    if (nameLength != 0) {
                        data = Arrays.copyOfRange(message, 8, 8 + nameLength);
                        // Decoded with the platform default charset, unlike the 0x82 0x04 file
                        // name.
                        name = new String(data);
                    }
                    Log.e("USBSDNowplaying", "Name: " + name);
                    if (name != "") {
                        songtitle.setText(name);
                        if (!songtitle.equals(name))
                            songTitle = name;
                    }

                    // After a title, artist and song info are requested, and the artist reply then
                    // asks for position.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);

                } else if (headName1 == (byte) 0x83 && headName2 == (byte) 0x31) {


                    int nameLength = DarkModeActivity.hexToInt(message[7]);

                    String name = "";
                    if (nameLength != 0x00) {

                        byte[] data = Arrays.copyOfRange(message, 8, 8 + nameLength);
                        name = new String(data);

                    }

                    // The artist text is set even when the length is zero, which clears the field.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songartist.setText(name);
                } else if (headName1 == (byte) 0x8B && headName2 == (byte) 0x03) {

                    if (!USBSDListActivity.requestAllSong) {
                        // Only 14-byte frames are parsed, which fixes the offsets: 5 state, 6
                        // repeat, 7 and 8 file, 9 to 12 position.
                        if (message.length == (14)) {
                            // Position in ms, big-endian over bytes 9 to 12; for example 00 00 EA
                            // 60 gives 60000, shown as " 0:01:00".
                            long mms = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(message, 9, 13)), 16);
                            int ms = (int) mms;

                            int seconds = ms / 1000;
                            int minutes = seconds / 60;
                            int sec = seconds % 60;
                            int mm = minutes % 60;
                            int hh = minutes / 60;
                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // When a seek was just made, this report is skipped once and the flag
                            // cleared, so the next report drives the display again.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", mm) + ":" + String.format("%02d", sec));
                                this.elapsedtime.setText(String.format("%2d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", sec) + " of " + songDuration);

                                circularSeekBarProgress.setProgress(ms);

                            } else {
                                touchSeekTime = false;
                            }

                            // A different file number resets progress, sends stop_ptm and clears
                            // the title before the new file's info is fetched.
                            if (curFile[0] != message[7] || curFile[1] != message[8]) {
                                Log.e("usbsdnow", "file beda ");
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = message[7];
                                curFile[1] = message[8];

                                // File {0, 0} is recorded but no info is requested for it.
                                if (curFile[0] != 0x00 || curFile[1] != 0x00) {

                                    Handler handlerItem = new Handler();
                                    handlerItem.postDelayed(new Runnable() {
                                        public void run() {
                                            // flagSong is raised just before the request so that
                                            // the 0x82 0x04 reply may fill the cleared title; the
                                            // 200 ms delay lets the stop command go out first.
                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);

                                        }
                                    }, 200);

                                }

                            } else {

                                Log.e("usbsdnow", "file sama ");

                            }

                            // The state codes match the 0x83 0x20 reply: 0x00 and 0x04 show the
                            // play icon, 0x03 the pause icon, and other values leave the icon
                            // unchanged.
                            int stateMode = DarkModeActivity.hexToInt(message[5]);


                            if (btnPlayPause != null) {

                                if (stateMode == 0x00) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (stateMode == 0x03) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (stateMode == 0x04) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }

                            // Byte 6 carries the repeat mode and is passed on to
                            // updateRepeatState.
                            int repeat = DarkModeActivity.hexToInt(message[6]);
                            Log.e("setrepeat", "repeat : " + repeat);

                            updateRepeatState(repeat);


                        }

                    }

                } else if (headName1 == (byte) 0x82 && headName2 == (byte) 0x04) {
                    // The length at byte 22 must exist; copyOfRange pads with zero bytes if the
                    // stated length runs past the frame end.
                    if (message.length > 22) {
                        int titleLength = DarkModeActivity.hexToInt(message[22]);
                        if (titleLength != 0) {
                            // end index of the name bytes, which start at offset 23
                            titleLength += 23;

                            String name = "";
                            // Devices whose MCU is not "BP" send the name as UTF-16LE, for example
                            // a length of 6 gives three characters; for "BP" the bytes use the
                            // default charset.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                byte[] data = Arrays.copyOfRange(message, 23, titleLength);
                                name = new String(data);
                                try {
                                    // If this decode throws, the default-charset name from the
                                    // line above is kept.
                                    name = new String(data, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();

                                }
                            } else {
                                byte[] data = Arrays.copyOfRange(message, 23, titleLength);
                                name = new String(data);
                            }
                            hexarrayToInt(Arrays.copyOfRange(message, 5, 7));
                            // Removes every character outside the POSIX printable class, which in
                            // Java regex is printable ASCII, so padding zeros and non-ASCII
                            // letters are dropped from the shown title.
                            String printableName = name.replaceAll("[^\\p{Print}]", "");

                            Log.e("USBSDNowplaying", "Name file: " + name);

                            // Only a reply requested after a file change may set the title, and
                            // only while the field is still empty, which the file change ensures.
                            if (flagSong) {

                                if (songtitle.getText() == "") {
                                    songtitle.setText(printableName);
                                    songTitle = printableName;
                                }

                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + name);
                                if (songTitle == "" && !songTitle.equals(printableName)) {
                                    songTitle = printableName;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }

                            }
                            // Cleared whether or not the title was used, so a later unrequested
                            // reply cannot overwrite it.
                            flagSong = false;
                            // Asks for the 0x83 0x30 title next, whose handler then requests
                            // artist and song info.
                            DarkModeActivity.sendmessage(Constants.title, TAG);

                        }

                    }


                } else if (headName1 == (byte) 0x8b && headName2 == (byte) 0x05) {
                    // Byte 5 is the mute flag, where zero shows the normal speaker icon, and byte
                    // 6 is the volume, matching the 0 to 30 bar.
                    int mute = DarkModeActivity.hexToInt(message[5]);
                    int vol = DarkModeActivity.hexToInt(message[6]);
                    volumeNow = vol;
                    Log.e(TAG, "flag volume: " + flagVolume);
                    // volumeNow is updated even while dragging, but the bar moves only when no
                    // finger is on it.
                    if (flagVolume) {
                        Log.e(TAG, "readMSG: vol " + vol);

                        SeekBarVol.setProgress(vol);
                    }
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (headName1 == (byte) 0x84 && headName2 == (byte) 0x2b) {
                    // State 0 labels the menu item "on" and state 1 "off"; any other value keeps
                    // the previous label.
                    int state = DarkModeActivity.hexToInt(message[5]);


                    if (state == 0x00) {
                        MicPrior = getString(R.string.micprior) + " on";

                    } else if (state == 1) {
                        MicPrior = getString(R.string.micprior) + " off";

                    }
                } else if (!(headName1 == (byte) 0x83 && headName2 == (byte) 0x0A) && ((headName1 == (byte) 0x84 && headName2 == (byte) 0x06) || headName2 == (byte) 0x05)) {
                    // Frames that reach this point with type 0x84 0x06, or with byte 4 equal to
                    // 0x05 but outside the earlier branches, store byte 5.
                    eq_now = DarkModeActivity.hexToInt(message[5]);
                }
            } catch (Exception ignored) {
            }
        }


    }

    /**
     * Builds the 10-byte file-info request for the file held in curFile, so curFile must be
     * updated before this is called.
     */
    public byte[] getInfoFile() {
        byte[] bytes_request = {(byte) 0x55, (byte) 0xAA, 0x04, 0x02, 0x04, 0x00, 0x00, curFile[0], curFile[1], 0};
        // last byte makes the sum of bytes 2..9 zero
        byte checksum = 0;
        // Sums bytes 2 to 8 in a wrapping byte; for file {0x00, 0x05} the sum is
        // 0x04+0x02+0x04+0x05 = 0x0F, so the last byte is 0xF1.
        for (int i = 2; i < 9; i++) {
            checksum += bytes_request[i];
        }
        bytes_request[9] = (byte) (0 - checksum);
        return bytes_request;
    }

    /**
     * Parses the hex text from DarkModeActivity.bytesToHex as base 16, most significant byte
     * first; for example {0x01, 0x2C} gives 300.
     */
    public int hexarrayToInt(byte[] hex) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(hex), 16);
    }

    /**
     * Code 0x00 shows the repeat icon, 0x02 repeat once and 0x03 shuffle; other codes leave the
     * icon as it is. Nothing happens once the fragment is detached.
     */
    public void updateRepeatState(int repeatState) {
        if (btnRepeat != null && getActivity() != null) {

            switch (repeatState) {
                case 0x00:
                    btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                    break;

                case 0x02:
                    btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                    break;

                case 0x03:
                    btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;


            }
        }
    }

}
