/*
 * Shows and drives USB or SD-card playback on a connected speaker. Button, menu and seek-bar
 * actions become command frames sent through DarkModeActivity.sendmessage. The device's replies
 * come back as "sendingmessage" broadcasts, which readMSG decodes into play state, elapsed time,
 * duration, title, artist, volume, repeat and mic-priority display. Several replies chain the next
 * request, so screen state such as the current file id, the title and the volume-drag flag lives
 * in fields that both directions share. The receiver is only registered between onStart and
 * onStop, so replies arriving outside that window are not seen.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SoundModeActivity;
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
 * The fragment keeps no playback model of its own: every label, icon and progress value is
 * overwritten by the next matching device reply, and user actions only send requests.
 */
public class PAS_PRO15GP3_USBSDNowPlaying extends Fragment {
    private View view;
    private FiraPopupMenu firaPopupMenu;
    private SeekBar SeekBarVol;
    private String TAG = "PAS_PRO15GP3_USBSDNowPlaying";

    private RelativeLayout volLayout;
    private LinearLayout bazzokeLayout;
    private RelativeLayout ptmInfo;

    TextView songtitle, songalbum, songartist, txtSourceMode, elapsedtime;
    ImageView imvAlbumArt;
    ImageButton btnNext, btnPrev, btnRepeat, modeMenuButton, btnBack, btnMute,
            btnPlayPause, VolDown, VolUp, btnBazzoke;

    /**
     * volumeNow holds the last volume sent or reported, so a drag sends only when the value
     * actually changes; eq_now holds byte 5 of the equaliser-style reply and is not read elsewhere
     * in this class.
     */
    private int volumeNow, eq_now;

    /**
     * Label for the fourth popup-menu item. It stays null until a mic-priority reply (command
     * 0x84, sub-command 0x2B) has been decoded.
     */
    private String MicPrior;
    public static boolean isPlayPauseAnimating = false;
    /**
     * Set after the user releases the circular seek bar so that the next periodic status report
     * does not pull the progress back to the old position. It is static, so it is shared by every
     * instance and by any other class reading it.
     */
    public static boolean touchSeekTime = false;

    /**
     * Set just before the file-info request is sent after a file change; the file-info reply only
     * writes the title while it is true, then clears it.
     */
    private boolean flagSong;
    private String songTitle = "";
    /**
     * Two-byte id of the file the device last reported as current. It starts as 0,0, so the first
     * status report with a non-zero id counts as a change.
     */
    private byte[] curFile = new byte[2];
    /**
     * False while the finger is on the volume bar, so device volume reports don't move the thumb
     * under the user's finger.
     */
    private boolean flagVolume = true;

    CircularSeekBar circularSeekBarProgress;
    /**
     * Formatted track length, appended after " of " in the elapsed-time label. It stays empty
     * until a duration reply arrives.
     */
    private String songDuration = "";

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };



    public PAS_PRO15GP3_USBSDNowPlaying() {
    }


    @Override
    public void onResume() {
        Log.e("TAN", "mip onResume: USBNowPlaying");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.e("TAN", "mip onStart: USBNowPlaying");
        // The receiver is registered here and unregistered in onStop, so the two calls must stay
        // paired; moving one without the other either loses replies or unregisters a receiver that
        // was never registered.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which is where
            // the "sendingmessage" intents are sent from.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("TAN", "mip onCreateView: usbnowplaying");
        // Views are wired in initComponents straight after inflation; the receiver isn't
        // registered until onStart, so no reply reaches readMSG before these fields are set.
        view = inflater.inflate(R.layout.fragment_pasprof2_nowplaying_usbsd, container, false);
        initComponents(view);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        return view;
    }

    @Override
    public void onStop() {
        Log.e("TAN", "mip onStop: USBNowPlaying");
        // requireContext throws if the fragment is no longer attached, so this must run before
        // super.onStop and while the fragment still has its host.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("TAN", "mip onDestroy: USBNowPlaying");
        super.onDestroy();

        // The popup is only created when the menu button is tapped, so it may be null here.
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Looks up every view, hides or shows the optional panels for the current model, attaches all
     * listeners and sets the source label from the saved mode. It needs the inflated layout and an
     * attached activity, because it calls getResources and getActivity.
     */
    public void initComponents(View v) {

        imvAlbumArt = (ImageView) v.findViewById(R.id.album_art);

        btnNext = (ImageButton) v.findViewById(R.id.next);
        btnPrev = (ImageButton) v.findViewById(R.id.previous);
        btnRepeat = (ImageButton) v.findViewById(R.id.repeat);
        btnMute = (ImageButton) v.findViewById(R.id.mute);

        songtitle = (TextView) v.findViewById(R.id.song_title);
        songalbum = (TextView) v.findViewById(R.id.song_album);
        songartist = (TextView) v.findViewById(R.id.song_artist);
        elapsedtime = (TextView) v.findViewById(R.id.song_elapsed_time);
        txtSourceMode = (TextView) v.findViewById(R.id.source_mode);
        btnPlayPause = (ImageButton) v.findViewById(R.id.play_pause);

        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        //seekbar
        circularSeekBarProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);
        // An alpha of zero hides the drag pointer, so the circular bar reads mainly as a progress
        // ring.
        circularSeekBarProgress.setPointerAlpha(0);

        volLayout = (RelativeLayout) v.findViewById(R.id.control_volume);
        VolDown = (ImageButton) v.findViewById(R.id.volume_down);
        VolUp = (ImageButton) v.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) v.findViewById(R.id.seekbar_volume);

        btnBazzoke = (ImageButton) v.findViewById(R.id.bazzoke);
        bazzokeLayout = (LinearLayout) v.findViewById(R.id.layout_bazzoke);
        bazzokeLayout.setVisibility(View.VISIBLE);
        songtitle.setSelected(true);

        // For these two model names the bazzoke panel is hidden; for every other model it stays
        // visible as set just above.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
            bazzokeLayout.setVisibility(View.GONE);
        }

        // The volume panel is made visible only for the same two models; otherwise it keeps
        // whatever visibility the layout gives it.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
            volLayout.setVisibility(View.VISIBLE);
        }


        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing Constans.BAZZOKE makes the next bazzoke status reply decide the icon
                // from the device value alone (see the 0x8B/0x0B branch).
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, "PAS_PRO15GP3_USBSDNowPlaying");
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

        // The volume bar works in 0 to 30 steps, and its progress is sent as-is as the volume
        // value.
        SeekBarVol.setMax(30);
        // Returning false from onTouch lets the SeekBar still handle the gesture and move its own
        // thumb; this listener only adds the sending on top of that.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // On release, the final position is sent again after 500 ms and flagVolume
                        // is turned back on only then, so a volume report that was already in
                        // flight during the drag cannot snap the thumb back.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                SeekBar SeekBarJazz = (SeekBar) v;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) SeekBarJazz.getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move event only sends when the progress differs from volumeNow, so
                        // holding the finger still does not flood the device. For example,
                        // dragging from 12 to 14 sends 13 and then 14.
                        if (volumeNow != SeekBarVol.getProgress()) {
                            volumeNow = SeekBarVol.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Blocks volume replies from moving the bar until the release runnable
                        // above sets this back to true.
                        flagVolume = false;
                        break;
                }

                return false;
            }
        });

        btnBack = (ImageButton) v.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack returns to the previous fragment; the transition override
                // only sets the exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        ptmInfo = (RelativeLayout) v.findViewById(R.id.ptm_info);

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album art opens the info overlay, and tapping the overlay itself
                // closes it again.
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptmInfo.setVisibility(View.GONE);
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

        modeMenuButton = (ImageButton) v.findViewById(R.id.btn_popup_menu);

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View innerview) {

                Point sizew = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(sizew);
                // Converts 244 dp to pixels for the current screen density, so the popup keeps the
                // same physical width on every display.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new popup is built on every tap and stored in the field, so onPause and
                // onDestroy dismiss the one most recently shown.
                firaPopupMenu = new FiraPopupMenu(innerview.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.addMenuItem(getString(R.string.mic_effect));
                // Uses whatever MicPrior holds at the moment of the tap, so the label reflects the
                // last mic-priority reply received.
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));

                firaPopupMenu.addMenuItem(getString(R.string.str_sound_mode));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above; adding,
                        // removing or reordering an item means renumbering these cases to match.
                        switch (position) {
                            case 0:
                                // Playback tracking is stopped before the file-list screen opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                // Resets the shared mode, flags the coming return as a device
                                // change, and pops this fragment, so the device list opens on top
                                // of the previous screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent2 = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent2, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                Intent intent3 = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent3, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 3:
                                // This only sends the request; the menu label changes when the
                                // device's mic-priority reply arrives and readMSG updates
                                // MicPrior.
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                break;
                            case 4:
                                Intent intent4 = new Intent(view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent4, 99);
                                break;
                            case 5:
                                Intent intent5 = new Intent(getContext(), SoundModeActivity.class);
                                startActivityForResult(intent5, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 6:
                                // Sends the frame that DarkModeActivity.selectMode builds for mode
                                // 17; nothing else changes on this screen until the device
                                // replies.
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

        // The saved mode chooses the source label and icon: 1 shows SD card and 2 shows USB. Any
        // other value leaves the layout's defaults in place.
        int deviceMODE = PreferencesUtility.getMode();
        switch (deviceMODE) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
        }

        //set color seekbar
        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Marks the seek as user-made so the next status report skips one progress update
                // instead of jumping back before the device has moved.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds, the same unit the duration reply uses for setMax.
                // For example, 3725000 gives 3725 s, which is 1 h, 2 min and 5 s, shown as "
                // 1:02:05"; "%2d" pads hours with a space, not a zero.
                int seconds = (seekBar.getProgress() / 1000) % 60;
                int minutes = ((seekBar.getProgress() / 1000) / 60) % 60;
                int hours = ((seekBar.getProgress() / 1000) / 60) / 60;
                // The label is updated straight away rather than waiting for the device to report
                // the new position.
                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {


            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });

        final Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // Only layouts that include a toolbar get a support action bar with an up arrow; without
        // one, the activity's bar is left untouched.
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
        Log.e("USBSD", "onPause: PASS");
        // if it is not null then dismiss it
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }

    }


    /**
     * A receiver registered without a handler runs onReceive on the main thread, which is why
     * readMSG can touch views directly and create Handlers on that thread's looper.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // extract our message from intent
            String msg_for_me = intent.getStringExtra("title");
            // log our message value
            Log.e("USB", "onReceive: " + msg_for_me);
            // Only the raw "databuff" bytes drive the screen; the "title" extra is just logged.
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };


    /**
     * Decodes one device frame, using byte 3 as the command and byte 4 as the sub-command, then
     * updates the matching views and often sends the next request. Nothing happens while
     * USBSDListActivity.requestAllSong is set, so replies meant for the file list aren't shown
     * here. Any exception inside the try, such as an index error from a frame shorter than the
     * offsets read, is caught and dropped, which leaves the screen as it was.
     */
    public void readMSG(byte[] data) {

        Log.e(TAG, DarkModeActivity.bytesToHex(data));

        if (!USBSDListActivity.requestAllSong) {

            byte command = data[3];
            byte subCommand = data[4];

            try {
                if (command == (byte) 0x83) {
                    switch (subCommand) {
                        case (byte) 0x20:
                            // Byte 6 carries the playback state: 3 shows the pause icon, 0 and 4
                            // show the play icon, and other values leave the icon unchanged.
                            int status_ptm_communcation = DarkModeActivity.hexToInt(data[6]);

                            //play pause
                            if (status_ptm_communcation == 0) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (status_ptm_communcation == 3) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (status_ptm_communcation == 4) {
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }

                            // paused or stopped: show the position and ask for title and artist
                            if (status_ptm_communcation == 4
                                    || status_ptm_communcation == 0) {
                                // Bytes 15 to 18 hold the position as a four-byte big-endian
                                // number, parsed through its hex text. For example, 00 00 EA 60 is
                                // 60000 ms, which shows as " 0:01:00".
                                byte[] time2 = Arrays.copyOfRange(data, 15, 19);

                                String timeHEx = DarkModeActivity.bytesToHex(time2);
                                int position = (int) Long.parseLong(timeHEx, 16);

                                int seconds = (position / 1000) % 60;
                                int minutes = ((position / 1000) / 60) % 60;
                                int hours = ((position / 1000) / 60) / 60;

                                Log.e("cek ptm", "readMSG: " + String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(position);

                                // The title and artist requests share the same 100 ms delay, so
                                // they are queued to run in the order they were posted.
                                Handler handler = new Handler();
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
                            // This request is sent right away on every state reply, so it goes out
                            // before the two delayed requests above.
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                            break;
                        case (byte) 0x21:
                            // The duration uses the same bytes 15 to 18 and the same millisecond
                            // unit as the position. It becomes the circular bar's maximum, so
                            // position values map directly onto the ring.
                            byte[] time = Arrays.copyOfRange(data, 15, 19);
                            String timeHEx = DarkModeActivity.bytesToHex(time);

                            int seconds_time = (int) Long.parseLong(timeHEx, 16);


                            int seconds = (seconds_time / 1000) % 60;
                            int minutes = ((seconds_time / 1000) / 60) % 60;
                            int hours = ((seconds_time / 1000) / 60) / 60;

                            // Built once per duration reply and reused by every elapsed-time label
                            // until the next one arrives.
                            songDuration = (String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            circularSeekBarProgress.setMax(seconds_time);

                            Log.e(TAG, "cek duration: " + songDuration);
                            DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                            break;

                    }
                }

                // These branches are tested even after the switch above has run; they only act on
                // other sub-commands, so at most one branch handles any given frame.
                if (command == (byte) 0x83 && subCommand == (byte) 0x30) {

                    String title = "";

                    // Byte 6 picks the character set passed to Utility.convertByCharset, byte 7 is
                    // the text length in bytes, and the text starts at byte 8. A length of 0
                    // leaves the title empty.
                    int status_requestTitle = DarkModeActivity.hexToInt(data[6]);
                    int lengthtitle = DarkModeActivity.hexToInt(data[7]);

                    if (lengthtitle != 0) {
                        byte[] titleByte = Arrays.copyOfRange(data, 8, 8 + lengthtitle);
                        title = Utility.convertByCharset(titleByte, status_requestTitle);
                    }

                    Log.e("USBSDNowplaying", "Name: " + title);


                    if (title != "") {
                        songtitle.setText(title);
                        if (!songtitle.equals(title))
                            songTitle = title;
                    }

                    // A title reply triggers the artist and song-info requests, which keeps the
                    // information requests chained one after another.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (command == (byte) 0x83 && subCommand == (byte) 0x31) {

                    String artName = "";
                    // The artist reply uses the same layout as the title reply: charset selector
                    // at byte 6, length at byte 7 and text from byte 8.
                    int status_requestarts = DarkModeActivity.hexToInt(data[6]);
                    int lengthArt = DarkModeActivity.hexToInt(data[7]);

                    if (lengthArt != 0) {
                        byte[] titleByte = Arrays.copyOfRange(data, 8, 8 + lengthArt);
                        artName = Utility.convertByCharset(titleByte, status_requestarts);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    // The artist label is always overwritten, so a zero-length reply clears it.
                    songartist.setText(artName);
                } else if (command == (byte) 0x8B && subCommand == (byte) 0x03) {
                    if (!USBSDListActivity.requestAllSong) {
                        // Only 14-byte status frames are decoded. Here the position sits at bytes
                        // 9 to 12, the file id at bytes 7 and 8, the play state at byte 5 and the
                        // repeat mode at byte 6.
                        if (data.length == 14) {

                            byte[] time2 = Arrays.copyOfRange(data, 9, 13);

                            String timeHEx = DarkModeActivity.bytesToHex(time2);
                            int second = (int) Long.parseLong(timeHEx, 16);

                            int seconds = (second / 1000) % 60;
                            int minutes = ((second / 1000) / 60) % 60;
                            int hours = ((second / 1000) / 60) / 60;

                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // When the user has just seeked, this one report is skipped and the
                            // flag is cleared, so only the single report right after a seek is
                            // ignored.
                            if (!touchSeekTime == true) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                                circularSeekBarProgress.setProgress(second);
                            } else {
                                touchSeekTime = false;
                            }

                            // The device reports the file id in every status frame; comparing it
                            // with curFile is how a track change is detected.
                            if (curFile[0] == data[7] && curFile[1] == data[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");

                                // On a change the ring, the tracking and the title are reset
                                // before the new id is stored, so the old track's details do not
                                // linger.
                                circularSeekBarProgress.setProgress(0);

                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);

                                songtitle.setText("");

                                curFile[0] = data[7];
                                curFile[1] = data[8];

                                // An id of 0,0 means no file info is requested. With any other id,
                                // the info request waits 200 ms after the stop command and sets
                                // flagSong so the reply is allowed to fill the title.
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

                            }

                            //check playing state
                            int play = DarkModeActivity.hexToInt(data[5]);
                            if (btnPlayPause != null) {
                                if (play == 0) {
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (play == 3) {
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if (play == 4) {
                                    Log.e("usbsd", "readMSG: pause");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }

                            //repeat btn
                            int repeat = DarkModeActivity.hexToInt(data[6]);
                            Log.e("setrepeat", "repeat : " + repeat);
                            updateRepeatState(repeat);


                        }
                    }
                } else if (command == (byte) 0x82 && subCommand == (byte) 0x04) {
                    // Byte 22 is the name length and the name starts at byte 23, so the frame must
                    // reach at least byte 22 before anything is read.
                    if (data.length > 22) {
                        int end = DarkModeActivity.hexToInt(data[22]);
                        if (end != 0) {
                            // The name is first decoded with the platform default charset; unless
                            // the MCU is "BP", it is decoded again as UTF-16LE, which replaces the
                            // first result.
                            String name = new String(Arrays.copyOfRange(data, 23, 23 + end));
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    name = new String(Arrays.copyOfRange(data, 23, 23 + end), "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            hexarrayToInt(Arrays.copyOfRange(data, 5, 7));
                            // Strips every non-printable character, including the NUL bytes left
                            // over from decoding.
                            String printableName = name.replaceAll("[^\\p{Print}]", "");

                            Log.e("USBSDNowplaying", "Name file: " + name);

                            // Only the reply to the request posted after a file change may set the
                            // title; an unrequested file-info reply leaves the title alone.
                            if (flagSong == true) {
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
                            // The flag is always cleared and a proper title request sent next, so
                            // the title-reply branch can replace this file name with the tagged
                            // title.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (command == (byte) 0x8B && subCommand == (byte) 0x05) {
                    // Byte 5 is the mute flag (0 shows the volume icon, anything else the muted
                    // icon) and byte 6 is the volume on the 0 to 30 bar.
                    int connectVol = DarkModeActivity.hexToInt(data[5]);
                    int volume = DarkModeActivity.hexToInt(data[6]);
                    // volumeNow is updated even during a drag, so the drag's change check compares
                    // against the value the device last reported.
                    volumeNow = volume;
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if (flagVolume == true) {
                        Log.e(TAG, "readMSG: vol " + volume);
                        SeekBarVol.setProgress(volume);
                    }

                    if (connectVol == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);

                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }

                } else if (command == (byte) 0x84 && subCommand == (byte) 0x2B) {

                    int MicPriority = DarkModeActivity.hexToInt(data[5]);

                    // Byte 5 equal to 0 gives the "On" label and 1 gives "Off"; any other value
                    // keeps the previous label.
                    if (MicPriority == 0) {

                        MicPrior = getString(R.string.micprior) + " On";
                    } else if (MicPriority == 1) {
                        MicPrior = getString(R.string.micprior) + " Off";
                    }
                } else if (command == (byte) 0x83 && subCommand == (byte) 0x0A) {
                    // nothing to do for this response

                } else if (command == (byte) 0x84 && subCommand == (byte) 0x06 || subCommand == (byte) 0x05) {
                    eq_now = DarkModeActivity.hexToInt(data[5]);

                } else if (command == (byte) 0x8B && subCommand == (byte) 0x0B) {
                    // Byte 5 is the bazzoke state; byte 6 is only logged.
                    int bazzoke = DarkModeActivity.hexToInt(data[5]);
                    int light = DarkModeActivity.hexToInt(data[6]);

                    Log.e("PAS_PRO15GP3_USBSDNowPlaying", "readMSG Bassoke: " + bazzoke);
                    Log.e("PAS_PRO15GP3_USBSDNowPlaying", "readMSG Light: " + light);

                    Log.e("Yossi", "readMSG: Type = ");

                    // For software type "A" the icon follows the device value directly. For every
                    // other type, Constans.BAZZOKE is reset whenever the reported value differs
                    // from the last one, and the off icon shows only while both are 0.
                    if (Constans.SOFTWARE_TYPE.equals("A")) {

                        Log.e("PAS_PRO15GP3_USBSDNowPlaying", "readMSG() returned: " + bazzoke);

                        if (bazzoke == 0) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }

                    } else {

                        Log.e("PAS_PRO15GP3_USBSDNowPlaying", "readMSG: else " + bazzoke);
                        if (bazzoke != Constans.LAST_STATUS_BAZZOKE) {
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = bazzoke;
                        }

                        if (bazzoke == 0 && Constans.BAZZOKE == 0) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }

                    }
                }
            } catch (Exception e) {
            }
        }


    }


    /**
     * Builds the ten-byte file-info request for the file in curFile. Byte 9 is the checksum: the
     * negated 8-bit sum of bytes 2 to 8, so bytes 2 to 9 add up to zero modulo 256. With curFile
     * 00 05, the sum 4+2+4+0+0+0+5 is 15, so the checksum byte is 0xF1.
     */
    public byte[] getInfoFile() {

        byte[] message = new byte[10];
        message[0] = (byte) 0x55;
        message[1] = (byte) 0xAA;
        message[2] = (byte) (6 - 2);
        message[3] = (byte) 0x02;
        message[4] = (byte) 0x04;
        message[5] = (byte) 0x00;
        message[6] = (byte) 0x00;
        message[7] = curFile[0];
        message[8] = curFile[1];

        byte checksum = 0;
        // The byte additions wrap around modulo 256, which is what the two's-complement negation
        // on the last byte expects.
        for (int i = 2; i < message.length - 1; i++) {
            checksum += message[i];
        }
        message[message.length - 1] = (byte) (0 - checksum);
        return message;
    }

    /**
     * Reads the array as one big-endian unsigned number by parsing its hex text; for example, 01
     * 2C gives 300. Integer.parseInt throws for four bytes above 7FFFFFFF, so it suits short
     * arrays such as the two bytes passed to it here.
     */
    public int hexarrayToInt(byte[] array) {
        int result = Integer.parseInt(DarkModeActivity.bytesToHex(array), 16);
        return result;
    }

    /**
     * Called from the status-frame branch of readMSG with byte 6 of the frame.
     */
    public void updateRepeatState(int repeatStatus) {
        // Mengatur gambar sesuai dengan status pengulangan saat ini
        if (btnRepeat == null) {
            // Jika tombol pengulangan belum siap, jangan lakukan apa-apa
            return;
        }

        // Periksa apakah fragment ini ditambahkan ke aktivitas sebelum melanjutkan
        if (getActivity() == null) {
            // Fragment tidak terhubung ke aktivitas, jangan lakukan apa-apa
            return;
        }

        // 0 shows repeat-all, 2 shows repeat-one and 3 shows shuffle; any other value, such as 1,
        // leaves the current icon in place.
        switch (repeatStatus) {
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 2:
                // Mode pengulangan tunggal
                btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 3:
                // Mode acak
                btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
        }
    }


}
