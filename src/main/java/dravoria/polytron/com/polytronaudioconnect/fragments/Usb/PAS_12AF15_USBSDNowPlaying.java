/*
 * Runs the now-playing screen for USB or SD-card playback on a connected device. Button, seek-bar
 * and menu handlers send command frames through DarkModeActivity.sendmessage. Reply frames arrive
 * as byte arrays in an app-internal "sendingmessage" broadcast and go to readMSG, which branches
 * on bytes 3 and 4 to update the title, artist, position, volume, repeat and effect icons. Many
 * replies send further requests, so each answer keeps the next request going. The fields curFile,
 * songDuration, flagSong, flagVolume and touchSeekTime carry state between the touch handlers and
 * later replies. The receiver is registered in onCreateView and unregistered in onDestroy.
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS_12AF15_USBSDNowPlaying extends Fragment {
    ImageButton btnNext, btnPrev, btnRepeat, btnMute, btnBack, btnVolumeDown, btnVolumeUp, butLight, btnEq, btnPlayPause, btnSuperbass, btnSurround, modeMenuButton;
    TextView songtitle, songalbum, songartist, elapsedtime;
    ImageView imvAlbumArt;
    CircularSeekBar circularSeekBarProgress;
    private View view;
    private RelativeLayout ptmInfo;
    private SeekBar seekBarVolume;
    private String MicPrior;
    /**
     * Besides logging, this value is passed as the sender tag on every sendmessage call in this
     * fragment.
     */
    private String TAG = "PAS_12AF15_USBSDNowPlaying";
    private String songTitle = "";
    TextView txtSourceMode;
    private FiraPopupMenu firaPopupMenu;


    /**
     * Holds the two file-identifier bytes from the last playback-status frame; it starts as {0,
     * 0}, so the first nonzero identifier counts as a file change.
     */
    private byte[] curFile = new byte[2];
    public static boolean isPlayPauseAnimating;
    /**
     * Only flagVolume starts true; flagSong starts false and is set just before a file-info
     * request, so only the reply to that request may set the title.
     */
    private boolean flagSong, flagVolume = true;
    private int eq_now;
    /**
     * Holds the last volume sent while dragging, so a drag sends a frame only when the value
     * changes.
     */
    private int volumeNow;
    /**
     * Holds the formatted total length from the length reply; it stays empty until that reply
     * arrives, so elapsed text reads "... of " until then.
     */
    private String songDuration = "";

    public PAS_12AF15_USBSDNowPlaying() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before the receiver is registered, so any frame that arrives finds
        // the widgets already bound by initComponents.
        view = inflater.inflate(R.layout.fragment_pas_12af15_nowplaying_usbsd, container, false);
        initComponents(view);

        setupBroadcastReceiver();

        return view;

    }

    /**
     * Uses RECEIVER_NOT_EXPORTED, so the receiver only gets "sendingmessage" broadcasts sent from
     * inside this app.
     */
    private void setupBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("sendingmessage");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }



    /**
     * Only the "databuff" byte array is acted on; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("title");

            Log.e("USB", "onReceive: " + message);

            byte[] databuff = intent.getByteArrayExtra("databuff");

            readMSG(databuff);

        }
    };


    @Override
    public void onDestroy() {
        // The receiver registered in onCreateView is removed here, and an open popup is dismissed
        // so it does not outlive the fragment.
        super.onDestroy();
        // Unregister the receiver when the fragment is destroyed
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds the views, wires every control to its command frame, sets the source label from the
     * saved mode and configures the toolbar; it needs the inflated layout and is called once from
     * onCreateView.
     */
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
        // A pointer alpha of zero hides the handle, so the circular bar looks like a progress ring
        // but can still be dragged to seek.
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        butLight = view.findViewById(R.id.btn_light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSurround = view.findViewById(R.id.surround);
        btnBack = view.findViewById(R.id.btn_back);

        // A TextView must be selected for marquee ellipsizing to scroll, so this lets a long title
        // scroll if the layout sets it up that way.
        songtitle.setSelected(true);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack and plays the slide-out animation, the
                // same exit used by the change-device menu item.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


//      display current source modes
        ptmInfo = view.findViewById(R.id.ptm_info);
        // Tapping the album art shows the info panel, and tapping the panel hides it again with
        // GONE.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

//      Change background light
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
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



        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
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

        // Returning true consumes the long press, so the random-color command goes out without the
        // click's next-color command.
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });


//        Set repeat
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



//        Click the popup menu button
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // The popup is rebuilt on every tap and kept in firaPopupMenu, so onPause and onDestroy
        // can dismiss the one shown last.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width; for example, at a display density
                // of 2.0 this gives 488 px.
                int width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );

                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The four named device models take the else branch; other models take the
                        // first branch. Both branches treat positions 0 to 2 the same way and
                        // differ from position 3 onward.
                        if (!Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") &&
                                !Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") &&
                                !Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") && !Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {


                            // Sends stop_ptm before opening the file list, then starts the list
                            // activity with request code 1.
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                // Resets DarkModeActivity.currentMode to 0 and sets
                                // FROMCHANGEDEVICE before the device list opens with request code
                                // 99, and this fragment is popped at the same time.
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }

                        } else {
                            // For the named models the positions match the menu order: file list,
                            // change device, Karaoke, Record (request code 99), then turn off,
                            // which sends selectMode(0x11).
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                Intent i = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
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

        // Volume runs from 0 to 30, and replies write their volume byte straight into this range.
        seekBarVolume.setMax(30);

        // A touch listener runs before the SeekBar handles the event, so getProgress during a move
        // gives the position from the previous event; the delayed send after release carries the
        // final value.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Clearing flagVolume stops incoming volume replies from moving the thumb
                    // while the user drags it.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    // After release, flagVolume stays false for 500 ms so a reply sent before the
                    // last change cannot snap the thumb back; then the final progress is sent once
                    // more.
                    case MotionEvent.ACTION_UP:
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
                // Returning false leaves the event to the SeekBar, so it still moves its thumb and
                // tracks the drag itself.
                return false;
            }
        });


        // Mode 1 shows the SD-card label and icon, mode 2 shows the USB ones; any other value
        // keeps the layout defaults.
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

        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Sets the static touchSeekTime so the next position report is skipped once, since
                // it may still carry the position from before the seek.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds, the same unit as the reply durations; for example,
                // 125000 becomes hour 0, minute 2, second 5, shown as " 0:02:05 of " plus
                // songDuration, with %2d padding the hour with a space.
                elapsedtime.setText(String.format("%2d", (seekBar.getProgress() / 1000 / 60) / 60) + ":" + String.format("%02d", (seekBar.getProgress() / 1000 / 60) % 60) + ":" + String.format("%02d", (seekBar.getProgress() / 1000) % 60) + " of " + songDuration);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });

        // The previous button is only wired if the layout contains it, because findViewById
        // returns null for a missing id.
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // The toolbar is optional in the layout; when present it becomes the support action bar
        // with an up arrow and a fixed title.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (null != toolbar) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
    }

    @Override
    public void onPause() {
        // Dismissing the popup here closes it whenever the screen leaves the foreground, not only
        // on destroy.
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if(firaPopupMenu != null){
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Static, so the flag is shared by every instance of this fragment; it is set by a finished
     * seek and cleared by the next position report.
     */
    public static boolean touchSeekTime;

    /**
     * Branches on the command byte at index 3 and the sub-command at index 4. Java bytes are
     * signed, so values above 0x7F appear as negatives such as -125 or -117. Any exception in a
     * branch, such as a frame too short for its fixed offsets, is caught and ignored, so the rest
     * of that branch is skipped.
     */
    public void readMSG(byte[] databuff) {
        // Five bytes is the minimum needed to read the command and sub-command at indices 3 and 4.
        if (databuff == null || databuff.length < 5) {
            return;
        }
        Log.e(TAG, "" + DarkModeActivity.bytesToHex(databuff));
        // While USBSDListActivity.requestAllSong is set, every frame is ignored here.
        if (USBSDListActivity.requestAllSong) {
            return;
        }
        int cmd = databuff[3];
        int subCmd = databuff[4];

        try {

            if (cmd == -125 && subCmd == 32) {
                // State byte 6: 0 and 4 show the play icon, 3 shows pause, and any other value
                // leaves the icon as it is.
                int playing = DarkModeActivity.hexToInt(databuff[6]);

                if (playing == 0) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                } else if (playing == 3) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                } else if (playing == 4) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                }

                if (playing == 4 || playing == 0) {
                    // Bytes 15 to 18 are read most significant first as hex through Long, then
                    // cast to int, so values of 0x80000000 or more do not throw; for example, 00
                    // 03 A9 80 gives 240000 ms, shown as " 0:04:00".
                    int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 15, 19)), 16);
                    int seconds = duration / 1000;
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    int hour = minutes / 60;
                    minutes = minutes % 60;
                    elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                    circularSeekBarProgress.setProgress(duration);

                    // The three requests share one 100 ms delay; a Handler runs messages with
                    // equal times in the order they were posted, so song info, title and artist go
                    // out in that order.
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

                // request_ptm is sent at once for every state, so it goes out before the three
                // delayed requests above.
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
            } else if (cmd == -125 && subCmd == 33) {
                // The same four-byte millisecond field here is the track length; it sets the seek
                // bar maximum and the "of" text used by every later elapsed-time update.
                int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 15, 19)), 16);
                int seconds = duration / 1000;
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hour = minutes / 60;
                minutes = minutes % 60;
                // Hours are padded with a space and minutes and seconds with zeros, so 3725000 ms
                // becomes " 1:02:05".
                songDuration = String.format("%2d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                circularSeekBarProgress.setMax(duration);
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
            }


            if (cmd == -125 && subCmd == 48) {

                String title = new String();
                // Byte 6 picks the character set for Utility.convertByCharset, byte 7 is the name
                // length, and the name starts at byte 8; a length of 0 gives an empty title.
                int encoding = DarkModeActivity.hexToInt(databuff[6]);
                int len = DarkModeActivity.hexToInt(databuff[7]);
                Log.e(TAG, "encoding : " + encoding);
                if (len != 0) {
                    // If the frame is shorter than len + 8, copyOfRange pads the copy with zero
                    // bytes instead of throwing.
                    byte[] namebuff = Arrays.copyOfRange(databuff, 8, len + 8);
                    title = Utility.convertByCharset(namebuff, encoding);
                } else {
                    title = "";
                }

                Log.e("USBSDNowplaying", "Name: " + title);


                if (title != "") {
                    songtitle.setText(title);

                    if (!songtitle.equals(title)) {
                        songTitle = title;
                    }

                }

                // A title reply asks next for the artist and the song info, so each answer leads
                // to the next request.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
            } else if (cmd == -125 && subCmd == 49) {
                // The artist uses the same layout as the title: encoding at byte 6, length at byte
                // 7, text from byte 8. After it is handled, request_ptm is sent.
                int lenArtist = DarkModeActivity.hexToInt(databuff[7]);
                int encoding = DarkModeActivity.hexToInt(databuff[6]);
                String artist = "";
                if (lenArtist != 0) {
                    byte[] artistBuff = Arrays.copyOfRange(databuff, 8, lenArtist + 8);
                    artist = Utility.convertByCharset(artistBuff, encoding);
                }
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                songartist.setText(artist);
            }

            else if (cmd == -117 && subCmd == 3) {
                if (!USBSDListActivity.requestAllSong) {
                    // Only 14-byte frames are handled; the file identifier is in bytes 7 and 8,
                    // the state in byte 5, repeat in byte 6 and the position in milliseconds in
                    // bytes 9 to 12.
                    if (databuff.length == 14) {
                        int duration = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 9, 13)), 16);
                        int seconds = duration / 1000;
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        int hour = minutes / 60;
                        minutes = minutes % 60;

                        Log.e("ptm", "readMSG: "+touchSeekTime );

                        // Right after a user seek, one report is skipped and the flag cleared, so
                        // the bar is not pulled back to the old position.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: "+String.format("%02d",minutes)+":"+String.format("%02d",seconds));
                            elapsedtime.setText(
                                    String.format("%2d", hour) + ":"
                                            + String.format("%02d", minutes)
                                            + ":" + String.format("%02d", seconds)
                                            + " of " + songDuration);
                            circularSeekBarProgress.setProgress(duration);
                        } else {
                            touchSeekTime = false;
                        }

                        // The same identifier bytes mean the same file. A change resets progress,
                        // sends stop_ptm, clears the title and records the new identifier.
                        if (curFile[0] == databuff[7] && curFile[1] == databuff[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");

                            curFile[0] = databuff[7];
                            curFile[1] = databuff[8];

                            // An all-zero identifier means no file info is requested; otherwise,
                            // after 200 ms flagSong is set and the info frame from getInfoFile is
                            // sent, followed by a song-info request.
                            if (curFile[0] != 0x00 || curFile[1] != 0x00) {
                                Handler handle = new Handler();
                                handle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        flagSong = true;
                                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                }, 200);
                            }
                        }

                        // State byte 5 uses the same codes as the play-state reply: 0 and 4 show
                        // play, 3 shows pause.
                        int playing = DarkModeActivity.hexToInt(databuff[5]);

                        if (btnPlayPause != null) {
                            if (playing == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (playing == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (playing == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        // Byte 6 is the repeat mode, passed to updateRepeatState, which ignores
                        // values it does not map.
                        int repeat = DarkModeActivity.hexToInt(databuff[6]);
                        Log.e("setrepeat", "repeat : " + repeat);
                        updateRepeatState(repeat);
                    }
                }
            }


            else if (cmd == -126 && subCmd == 4) {
                // The title length is at byte 22 and the name starts at byte 23, so frames of 22
                // bytes or fewer are skipped.
                if (databuff.length > 22) {

                    // Song title name length
                    int len = DarkModeActivity.hexToInt(databuff[22]);
                    if (len != 0) {
                        byte[] namebuff = Arrays.copyOfRange(databuff, 23, len + 23);
                        // The bytes are first decoded with the platform default charset, then
                        // decoded again as UTF-16LE unless Constans.MCU is "BP".
                        String title = new String(namebuff);

                        if (!Constans.MCU.equalsIgnoreCase("BP")) {
                            try {
                                title = new String(namebuff, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        hexarrayToInt(Arrays.copyOfRange(databuff, 5, 7));

                        // \p{Print} in a Java regex covers printable US-ASCII only, so besides
                        // control characters this also removes every non-ASCII character from the
                        // shown title.
                        String printableTitle = title.replaceAll("[^\\p{Print}]", "");

                        Log.e("USBSDNowplaying", "Name file: " + title);
                        // Only a reply to the info request sent after a file change may set the
                        // title; flagSong is cleared after every such frame, whether or not it was
                        // set.
                        if (flagSong) {


                            if (songtitle.getText() == "") {
                                songtitle.setText(printableTitle);
                                songTitle = printableTitle;
                            }

                            Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + title);

                            if (songTitle == "") {
                                if (!songTitle.equals(printableTitle)) {
                                    songTitle = printableTitle;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                        }
                        flagSong = false;
                        // After each file-info reply, a title request is sent.
                        DarkModeActivity.sendmessage(Constants.title, TAG);
                    }
                }
            } else if (cmd == -117 && subCmd == 5) {
                // Byte 5 is the mute state (0 shows the sound-on icon, any other value the muted
                // one), and byte 6 is the volume on the 0 to 30 scale.
                int mute = DarkModeActivity.hexToInt(databuff[5]);
                int volume = DarkModeActivity.hexToInt(databuff[6]);
                Log.e(TAG, "flag volume: " + flagVolume);
                // The thumb is only moved while no drag is active or pending, as set by the volume
                // touch listener.
                if (flagVolume) {
                    seekBarVolume.setProgress(volume);
                }
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (cmd == -124 && subCmd == 43) {
                // Byte 5 sets the mic priority label text: 0 gives "on" and 1 gives "off"; any
                // other value leaves the previous text.
                int mic = DarkModeActivity.hexToInt(databuff[5]);
                if (mic == 0) {
                    MicPrior = getString(R.string.micprior) + " " + "on";
                } else if (mic == 1) {
                    MicPrior = getString(R.string.micprior) + " " + "off";
                }
            } else if (cmd == -117 && subCmd == 11) {
                // The light level from byte 6 is passed to Constans.changeBgLight, which updates
                // the light button.
                int light = DarkModeActivity.hexToInt(databuff[6]);
                Log.e(TAG, "readMSG Light: " + light);
                Constans.changeBgLight(butLight, light);
            } else if (cmd == -117 && subCmd == 12) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(databuff));
                int surround = DarkModeActivity.hexToInt(databuff[5]);
                Log.e("usbsd", "surround: " + surround);
                // Surround byte 5: 0 shows the off icon, 1 the on icon, and any other value leaves
                // the icon as it is.
                if (surround == 0x00) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else {
                    if (surround == 0x01) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            }

            // superbass: no action
            else if (cmd == -125 && subCmd == 10) {
            } else if ((cmd == -124 && subCmd == 6) || (subCmd == 5)) {
                // Stores the equalizer value from byte 5.
                eq_now = DarkModeActivity.hexToInt(databuff[5]);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Builds the 10-byte request for the file whose identifier is in curFile. It has two header
     * bytes, five fixed bytes and the two identifier bytes, followed by a checksum. It is only
     * valid after readMSG has stored a nonzero identifier.
     */
    public byte[] getInfoFile() {
        byte[] ah = new byte[10];
        int n = 0;
        ah[n++] = 0x55;
        ah[n++] = (byte) 0xAA;
        ah[n++] = 0x04;
        ah[n++] = 0x02;
        ah[n++] = 0x04;
        ah[n++] = 0x00;
        ah[n++] = 0x00;
        ah[n++] = curFile[0];
        ah[n++] = curFile[1];
        byte n1 = 0;
        // The checksum covers bytes 2 to 8, leaving out the 0x55 0xAA header.
        for (int k = 2; k < 9; k++) {
            n1 += ah[k];
        }
        // The last byte is the negated sum, so bytes 2 to 9 add up to zero modulo 256; for curFile
        // {0x00, 0x05} the sum is 4+2+4+0+0+0+5 = 15 and the checksum is -15, or 0xF1.
        n1 = (byte) (0 - n1);
        ah[n++] = n1;
        return ah;
    }

    /**
     * One shared listener: it only sends the toggle command, and the icon changes only when the
     * device reports its state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Parses the hex text from bytesToHex as base 16, so the bytes are read most significant
     * first; {0x01, 0x2C} gives 300. Four bytes starting at 0x80 or more overflow int and throw
     * NumberFormatException.
     */
    public int hexarrayToInt(byte[] b) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(b), 16);
    }

    public void updateRepeatState(int repeat) {
        // Checking getActivity skips the update when the fragment is detached and its resources
        // cannot be reached.
        if (btnRepeat != null && getActivity() != null) {
            // 0 shows repeat-all, 2 repeat-once and 3 shuffle; other values, such as 1, leave the
            // icon unchanged.
            switch (repeat) {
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
