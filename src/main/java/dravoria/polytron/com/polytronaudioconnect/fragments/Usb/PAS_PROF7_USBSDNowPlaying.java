/*
 * Drives a now-playing screen for USB or SD-card playback on a connected speaker by turning
 * incoming byte packets into UI state and user actions into outgoing commands. Packets come in
 * through a broadcast receiver that is live between onStart and onStop and are passed to readMSG.
 * readMSG picks a branch from the category and command bytes at offsets 3 and 4, updates title,
 * artist, elapsed time, duration, volume, repeat and lamp icons, and often sends follow-up
 * requests through DarkModeActivity.sendmessage. Shared flags such as touchSeekTime, flagVolume
 * and flagSong link the touch handlers set up in initComponents to later packets, so a user's drag
 * is not overwritten by the next status report.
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
import android.view.WindowManager;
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
 * A Fragment that needs an empty public constructor; all of its setup happens in onCreateView and
 * the lifecycle callbacks.
 */
public class PAS_PROF7_USBSDNowPlaying extends Fragment {


    private String TAG = "PAS_PROF7_USBSDNowPlaying";
    CircularSeekBar circularSeekBarProgress;
    TextView songtitle, songartist, elapsedtime, txtSourceMode, songalbum;
    ImageView imvAlbumArt;
    ImageButton btnBack, btnBazzoke, btnNext, btnPrev, btnPlayPause, btnRepeat, btnMute, modeMenuButton, VolUp, VolDown;
    public static boolean isPlayPauseAnimating;
    private RelativeLayout ptmInfo, volLayout;

    /**
     * Two-byte index of the file the device last reported in a 0x8b/0x03 status packet; it starts
     * as {0,0}, and getInfoFile copies it into its request.
     */
    private byte[] curFile = new byte[2];
    /**
     * Last volume level, written both by incoming 0x8b/0x05 reports and by the slider's move
     * handler, so a drag sends a command only when the level actually changes.
     */
    private int volumeNow;
    private int eq_now;
    /**
     * Static, so it is shared by every instance; set after the user releases the circular seek bar
     * and cleared by the next 0x8b/0x03 status packet, which then skips its position update once.
     */
    public static boolean touchSeekTime;
    /**
     * Set by the delayed request after a file change; only while it is true does a 0x82/0x04
     * file-info reply fill in an empty title.
     */
    private boolean flagSong = false;
    /**
     * False while the volume slider is being touched, and again true 500 ms after release;
     * incoming volume reports move the slider only while it is true.
     */
    private boolean flagVolume = true;
    private LinearLayout bazzokeLayout;
    private SeekBar SeekBarVol;
    private View view;

    private FiraPopupMenu firaPopupMenu;

    /**
     * Menu label for the mic-priority item; it is set only when a 0x84/0x2B packet arrives, so it
     * has no value until the device has sent one.
     */
    private String MicPrior;
    private String songTitle = "";
    /**
     * Formatted duration such as " 0:03:25", appended after " of " to every elapsed-time text; it
     * stays empty until a 0x83/0x21 duration packet is read.
     */
    private String songDuration = "";

    public PAS_PROF7_USBSDNowPlaying() {
    }

    /**
     * Receives the "sendingmessage" broadcasts, whose raw packet travels in the "databuff"
     * byte-array extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));

            // All packet handling runs on the thread that delivers the broadcast, which for a
            // context-registered receiver is the main thread, so readMSG may touch views directly.
            readMSG(intent.getByteArrayExtra("databuff"));


        }
    };

    @Override
    public void onResume() {

        Log.e("TAN", "mip onResume: USBNowPlaying" );

        super.onResume();

    }

    /**
     * Registering here and unregistering in onStop keeps each registration matched by exactly one
     * removal, so no packets reach this fragment while it is stopped.
     */
    @Override
    public void onStart() {
        Log.e("TAN", "mip onStart: USBNowPlaying" );

        // Registered on every onStart and unregistered in onStop.
        IntentFilter i = new IntentFilter("sendingmessage");

        // Both branches register through ContextCompat with RECEIVER_NOT_EXPORTED, so only
        // broadcasts sent from within this app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Khusus untuk Android 13 atau lebih baru
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver,
                    i, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            // Untuk Android lama
             ContextCompat.registerReceiver(requireContext(), broadcastReceiver,
                    i, ContextCompat.RECEIVER_NOT_EXPORTED);
        }


        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e("TAN", "mip onCreateView: usbnowplaying" );

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pasprof2_nowplaying_usbsd, container, false);
        // All view lookups and listeners are set up here before the view is returned, so readMSG
        // can use the widget fields once the receiver starts in onStart.
        initComponents(view);
        IntentFilter i = new IntentFilter("sendingmessage");

        return view;

    }

    @Override
    public void onStop() {
        Log.e("TAN", "mip onStop: USBNowPlaying" );

        // This unregister must stay paired with the register in onStart; calling it without a
        // prior registration throws IllegalArgumentException.
        requireContext().unregisterReceiver(broadcastReceiver);

        super.onStop();
    }

    @Override
    public void onDestroy() {

        Log.e("TAN", "mip onDestroy: USBNowPlaying" );

        super.onDestroy();

        // The popup menu is created only when the mode button is tapped, so it may still be null
        // here.
        if(firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }

    }

    /**
     * Binds every widget, hides or shows device-specific controls by Constans.DEVICE_NAME, and
     * attaches listeners that send commands through DarkModeActivity.sendmessage; only initial
     * display state is set here, and later state comes from readMSG.
     */
    public void initComponents(final View view) {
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

        volLayout=view.findViewById(R.id.control_volume);
        VolDown=view.findViewById(R.id.volume_down);
        VolUp=view.findViewById(R.id.volume_up);
        SeekBarVol=view.findViewById(R.id.seekbar_volume);


        btnBazzoke = view.findViewById(R.id.bazzoke);
        bazzokeLayout = view.findViewById(R.id.layout_bazzoke);

        // The lamp control is shown by default and hidden again below for PASPRO8F3.
        bazzokeLayout.setVisibility(View.VISIBLE);
        songtitle.setSelected(true);

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")){
            bazzokeLayout.setVisibility(View.GONE);
        }

        // The volume row is made visible only for PASPROF6 and PASPROF7; for other devices it
        // keeps whatever visibility the layout gives it.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
            volLayout.setVisibility(View.VISIBLE);
        }

        // Clearing Constans.BAZZOKE before sending the toggle ties into the else path of the
        // 0x8b/0x0b handler in readMSG, where the icon shows "off" only while both the reported
        // lamp value and this flag are 0.
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke,TAG);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        // Slider range is 0 to 30, and the progress value is sent as the volume level unchanged.
        SeekBarVol.setMax(30);
        // Returning false lets the SeekBar handle the touch as usual, so its thumb still moves;
        // this listener only adds the flag and the commands.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventaction=event.getAction();
                switch(eventaction) {
                    // Blocks incoming volume reports from moving the slider while the finger is
                    // down.
                    case MotionEvent.ACTION_DOWN:
                        // finger touches the screen
                        flagVolume =false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // finger moves on the screen
                        if (volumeNow!=((SeekBar)v).getProgress()) {
                            volumeNow=((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    // After release the final level is sent once more, and incoming reports may
                    // move the slider again only after 500 ms, so a report already under way for
                    // an older level does not make the thumb jump back.
                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume =true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        },500);


                        break;
                }
                return false;
            }
        });




        // Back pops this fragment off the back stack and plays the slide-to-right exit animation.
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        ptmInfo = view.findViewById(R.id.ptm_info);
        // Tapping the album art reveals the info panel; tapping the panel itself hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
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
                DarkModeActivity.sendmessage(Constants.set_repeat,TAG);


            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute,TAG);
            }
        });

        // The popup menu is rebuilt on every tap, so its items always reflect the current MicPrior
        // label and device name.
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager wm = (WindowManager) getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The menu width is 244 dp converted to pixels for this screen's density; e.g. at
                // density 2.0 that is 488 px. The display size read above is not used.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, px);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                // Only PASPROF5 and PASPRO8F3 get a karaoke item, which shifts every later item
                // down one position; the click handler below mirrors this with two position
                // tables.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }

                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                // Positions are indexes into the items added above, so any change to the order or
                // number of addMenuItem calls must be matched in both branches of this handler.
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override public void onMenuItemClick() {}
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // For devices without the karaoke item: 0 file list, 1 change device, 2
                        // mic priority, 3 wireless mic, 4 the last item, which sends
                        // selectMode(17).
                        if (!Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") && !Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                // Changing device resets the current mode, opens the device list,
                                // marks Constans.FROMCHANGEDEVICE and pops this screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {

                                DarkModeActivity.sendmessage(Constants.set_MicPriority,TAG);

                            } else if (position == 3) {
                                Intent i = new Intent(view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }else{
                            // For PASPROF5 and PASPRO8F3 each action after position 1 moves down
                            // one slot because karaoke takes position 2.
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent i = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                DarkModeActivity.sendmessage(Constants.set_MicPriority,TAG);
                            } else if (position == 4) {
                                Intent i = new Intent(view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(i, 99);
                            } else if (position == 5) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }
                });

                firaPopupMenu.show();
            }
        });

        // Mode 2 shows the USB label and icon and mode 1 the SD-card ones; any other value leaves
        // the layout's defaults in place.
        switch (PreferencesUtility.getMode()) {
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
        }
        circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        // The bar's progress and max are both in milliseconds: max comes from the duration packet
        // and progress from position packets.
        circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final CircularSeekBar seekBar) {
                // Setting this makes the next 0x8b/0x03 status packet skip its position update
                // once, so the released position is not overwritten by a report sent before the
                // seek took effect.
                PAS_PROF7_USBSDNowPlaying.touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()),TAG);
                // Same milliseconds-to-h:mm:ss split as in readMSG; e.g. 125000 ms gives 125 s, 2
                // min 5 s, 0 h, shown as " 0:02:05".
                int seconds = (int) (seekBar.getProgress() / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                    DarkModeActivity.sendmessage(Constants.next,TAG);
            }
        });

        // The previous button is wired only if the layout has one.
        if (btnPrev != null) {

            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                        DarkModeActivity.sendmessage(Constants.prev,TAG);
                }
            });
        }
        // Only if the layout has a toolbar does it become the activity's action bar, with an up
        // arrow and a fixed title.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            final ActionBar ab;
            // get the support action bar
            ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
    }

    @Override
    public void onPause() {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            Log.e("TAN", "mip onPause: USBNowPlaying if tiramisu" );
        }

        super.onPause();

        Log.e("TAN", "mip onPause: USBNowPlaying" );

        // Dismissing here as well as in onDestroy keeps an open popup from outliving the visible
        // screen.
        if(firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
                    firaPopupMenu.dismiss();
        }

    }



    /**
     * Dispatches one packet by its category byte (data[3]) and command byte (data[4]). Offsets
     * used are the ones the branches below read, such as a state byte at 5 or 6, a length byte at
     * 7 or 22, and big-endian 4-byte times at 15..18 or 9..12. Many branches answer with follow-up
     * requests, so the title, artist, info and position replies chain into each other.
     */
    public void readMSG(byte[] data) {
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        // While the file list is requesting all songs, every packet is ignored here, so this
        // screen does not react to that traffic.
        if (!USBSDListActivity.requestAllSong) {
            byte cate_id = data[3];
            byte cmd_id = data[4];

            // Any exception in a branch, for example an index past the end of a short packet, is
            // caught here; the rest of that packet is skipped, and UI changes made before the
            // failure stay.
            try {

                if (cate_id == (byte)0x83 && cmd_id == (byte)0x20){
                    // The state value at offset 6 picks the icon: 3 shows the pause icon, 4 and 0
                    // show the play icon, and any other value leaves the icon unchanged.
                    int hexInt = DarkModeActivity.hexToInt(data[6]);
                    if (hexInt == 4) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (hexInt == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    }else if (hexInt == 0){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }


                    // Only for the values 4 and 0 is the stored position shown and fresh song
                    // info, title and artist requested.
                    if( hexInt == 4 || hexInt == 0){

                        //ptm info
                        byte[] tb_msg_ptm = new byte[4];
                        // Offsets 15..18 are read as one big-endian number by turning the four
                        // bytes into hex and parsing base 16; e.g. 00 01 E8 48 becomes 0x0001E848
                        // = 125000 ms.
                        tb_msg_ptm = Arrays.copyOfRange(data, 15, 19);
                        String hexms = DarkModeActivity.bytesToHex(tb_msg_ptm);
                        int milliseconds = (int) Long.parseLong(hexms, 16);
                        // 125000 ms splits into 125 s, then 2 min 5 s, then 0 h 2 min, shown as "
                        // 0:02:05 of " plus the duration; "%2d" pads the hours with a space rather
                        // than a zero.
                        int seconds = (int) (milliseconds / 1000);
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;

                        elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                        circularSeekBarProgress.setProgress(milliseconds);

                        //ender ptm info
                        final Handler mhandler = new Handler();
                        // The three requests are all posted with the same 100 ms delay, so they go
                        // out back to back after the current packet is done, in posting order.
                        mhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        },100);
                        final Handler thandler = new Handler();
                        thandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.title, TAG);
                            }
                        },100);
                        final Handler ahandler = new Handler();
                        ahandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                            }
                        },100);
                    }

                    //ptm info
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                } else if (cate_id == (byte) 0x83 && cmd_id == (byte) 0x21){
                    // song duration
                    byte[] tb_msg_ptm = new byte[4];
                    // The 0x83/0x21 reply carries the duration in the same big-endian 4-byte field
                    // at offsets 15..18.
                    tb_msg_ptm = Arrays.copyOfRange(data, 15, 19);
                    String hexms = DarkModeActivity.bytesToHex(tb_msg_ptm);
                    int milliseconds = (int) Long.parseLong(hexms, 16);
                    int seconds = (int) (milliseconds / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;

                    // songDuration is kept as text because each later elapsed-time update appends
                    // it; e.g. 3723000 ms becomes " 1:02:03".
                    songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    // Setting max in milliseconds keeps the bar's range the same as the position
                    // values set by the other branches.
                    circularSeekBarProgress.setMax(milliseconds);

                    // After the duration, the current position is requested so the bar can be
                    // filled in.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                }
                // This test starts a new chain, so a packet that matched one of the two branches
                // above is also checked against the rest.
                if (cate_id == (byte) 0x83 && cmd_id == 0x30){
                    // The title's byte length is at offset 7 and the text follows from offset 8; a
                    // length of 0 leaves the title empty and the text view unchanged.
                    int i = DarkModeActivity.hexToInt(data[7]);
                    String haha = "";
                    if (i != 0){
                        byte[] tb_msg_name = new byte[i];
                        tb_msg_name = Arrays.copyOfRange(data, 8, 8 + i);
                        // The title bytes are decoded with the platform's default charset, unlike
                        // the file-name branch, which can switch to UTF-16LE.
                        haha = new String(tb_msg_name);
                    }

                    Log.e("USBSDNowplaying","Name: " + haha);
                    if (haha!="") {
                        songtitle.setText(haha);

                        if (!songtitle.equals(haha)){
                            songTitle = haha;
                        }
                    }
                    // A title reply triggers the artist and song-info requests, continuing the
                    // chain started by the play-state packet.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (cate_id == (byte) 0x83 && cmd_id == 0x31){
                    // Artist uses the same layout as the title: length at offset 7 and bytes from
                    // offset 8.
                    int i = DarkModeActivity.hexToInt(data[7]);
                    String haha = "";
                    if (i != 0){
                        byte[] tb_msg_name = new byte[i];
                        tb_msg_name = Arrays.copyOfRange(data, 8, 8 + i);
                        haha = new String(tb_msg_name);
                    }

                    //ptm info
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                    // The artist text is set even when the length is 0, which clears the field.
                    songartist.setText(haha);
                } else if (cate_id == (byte) 0x8b && cmd_id == 0x03){

                    // Only a 14-byte packet is read: position at 9..12, file index at 7..8, play
                    // state at 5 and repeat mode at 6.
                    if (!USBSDListActivity.requestAllSong && data.length == 14) {

                        byte[] tb_msg_ptm = new byte[4];
                        // Here the position is four big-endian bytes at offsets 9..12, converted
                        // the same way as in the 0x83 branches.
                        tb_msg_ptm = Arrays.copyOfRange(data, 9, 13);
                        String hexms = DarkModeActivity.bytesToHex(tb_msg_ptm);
                        int milliseconds = (int) Long.parseLong(hexms, 16);
                        int seconds = (int) (milliseconds / 1000);
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        int hours = minutes / 60;
                        minutes = minutes % 60;

                        Log.e("ptm" , "readMSG: " + touchSeekTime );
                        // Right after a user seek, one status packet is skipped, and the flag is
                        // cleared so the following ones update again.
                        if (!touchSeekTime) {

                            Log.e("ptm" , "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) );

                            elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                            circularSeekBarProgress.setProgress(milliseconds);
                        } else {
                            touchSeekTime = false;
                        }
                        // A changed two-byte file index means a new track: progress is reset,
                        // stop_ptm is sent, the title is cleared and the new index is stored.
                        if (curFile[0] != data[7] || curFile[1] != data[8]) {
                            Log.e("usbsdnow","file beda ");
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                            songtitle.setText("");
                            curFile[0] = data[7];
                            curFile[1] = data[8];

                            // Index {0,0} is not followed up; any other index asks for that file's
                            // info after 200 ms, with flagSong set so the reply may fill the
                            // cleared title.
                            if (curFile[0] != 0x0 || curFile[1] != 0x0){

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        flagSong = true;
                                        DarkModeActivity.sendmessage(getInfoFile(),TAG);
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                },200);
                            }
                        }else {
                            Log.e("usbsdnow","file sama ");

                        }
                        // Offset 5 holds the play state here, using the same icon mapping as the
                        // 0x83/0x20 branch: 3 shows the pause icon, 0 and 4 the play icon.
                        int hexInt = DarkModeActivity.hexToInt(data[5]);
                        if (btnPlayPause != null) {
                            if (hexInt == 0) {
                                Log.e("usbsd", "readMSG: stop");

                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (hexInt == 3) {
                                Log.e("usbsd", "readMSG: playing");

                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (hexInt == 4) {
                                Log.e("usbsd", "readMSG: pause");

                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        // Offset 6 carries the repeat mode, which updateRepeatState turns into an
                        // icon.
                        int repeat = DarkModeActivity.hexToInt(data[6]);
                        Log.e("setrepeat","repeat : " + repeat);
                        updateRepeatState(repeat);
                    }
                } else if (cate_id == (byte) 0x82 && cmd_id == 0x04){
                    String name_title;
                    String s;

                    // The file name's length byte is at offset 22, so shorter packets are ignored.
                    if (data.length > 22) {
                        int length_file = DarkModeActivity.hexToInt(data[22]);

                        if (length_file != 0){
                            // After adding 23, length_file is the end offset, so the copy takes
                            // exactly the given number of bytes from offset 23; e.g. length 10
                            // copies bytes 23..32. Arrays.copyOfRange pads with zeros if the
                            // packet ends sooner.
                            length_file += 23;
                            byte[] tb_msg = new byte[length_file]; // total length data tb_msg_ptm
                            tb_msg = Arrays.copyOfRange(data, 23, length_file);
                            name_title = new String(tb_msg);

                            // For any MCU other than "BP" the name is decoded again as UTF-16LE,
                            // replacing the default-charset text; if that charset were unavailable
                            // the first decoding would remain.
                            if (!Constans.MCU.equalsIgnoreCase("BP")){
                                try {
                                    name_title = new String(tb_msg,"UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            hexarrayToInt(Arrays.copyOfRange(data, 5, 7));
                            // Characters outside the printable class are stripped before display,
                            // which also drops the zero padding copyOfRange may add.
                            s = name_title.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying","Name file: " + name_title);


                            // Only a reply to the request sent after a file change fills the
                            // title, and only if the title view is still empty; flagSong is
                            // cleared after every such packet.
                            if (flagSong) {

                                if (songtitle.getText() == ""){
                                    songtitle.setText(s);
                                    songTitle = s;
                                }

                                Log.e("cekcek","songTitle : " + songTitle + " vs name : " + name_title);
                                if (songTitle == ""){
                                    if (!songTitle.equals(s)){
                                        songTitle = s;
                                        Log.e("playbackAction","title : " + songTitle );
                                    }
                                }
                            }
                            flagSong = false;

                            // Asking for the title afterwards lets a 0x83/0x30 reply replace the
                            // file name with the track's title.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (cate_id == (byte) 0x8b && cmd_id == 0x05){
                    // Offset 5 drives the mute icon (0 shows the normal volume icon, anything else
                    // the muted one), and offset 6 is the volume level.
                    int hexInt = DarkModeActivity.hexToInt(data[5]);
                    int hexInt1 = DarkModeActivity.hexToInt(data[6]);
                    // volumeNow is updated even during a drag, so the move handler compares
                    // against the latest device level.
                    volumeNow=hexInt1;

                    Log.e(TAG, "flag volume: " + flagVolume);
                    // The slider follows the device only when no drag is in progress or just
                    // ended.
                    if (flagVolume==true) {
                        Log.e(TAG, "readMSG: vol " + hexInt1 );
                        SeekBarVol.setProgress(hexInt1);
                    }

                    if (hexInt == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (cate_id == (byte) 0x84 && cmd_id == 0x2B){

                    // Offset 5 sets the menu label: 0 gives the "on" label and 1 the "off" label;
                    // any other value keeps the previous label.
                    int micPrior = DarkModeActivity.hexToInt(data[5]);
                    if (micPrior==0){
                        MicPrior= getString(R.string.micprior) + " on";
                    }else if (micPrior==1){
                        MicPrior= getString(R.string.micprior) + " off";
                    }

                } else if (cate_id == (byte) 0x83 && cmd_id == 0x0A){
                    // ignored
                } else if (cate_id == (byte) 0x84 && cmd_id == 0x06 || cmd_id == (byte)0x05){
                    eq_now = DarkModeActivity.hexToInt(data[5]);
                } else if (cate_id == (byte) 0x8b && cmd_id == 0x0b ){

                    // Offset 5 drives the lamp icon; offset 6 is only logged.
                    int lampu = DarkModeActivity.hexToInt(data[5]); //1 = on || 0 = off
                    int light = DarkModeActivity.hexToInt(data[6]);
                    Log.e("PAS_PROF7_USBSDNowPlaying", "readMSG Bassoke: " + lampu);
                    Log.e("PAS_PROF7_USBSDNowPlaying", "readMSG Light: " + light);
                    Log.e("Yossi","readMSG: Type = ");

                    // With software type "A" the icon follows offset 5 directly: 0 shows off,
                    // anything else shows on.
                    if (Constans.SOFTWARE_TYPE.equals("A")){
                        Log.e("PAS_PROF7_USBSDNowPlaying", "readMSG() returned: " + lampu);
                        if (lampu == 0) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    }else {
                        Log.e("PAS_PROF7_USBSDNowPlaying", "readMSG: else " + lampu );
                        // On other software types a change in the reported lamp value clears
                        // Constans.BAZZOKE and records the new value, so the icon then follows the
                        // device until the flag is set again.
                        if (lampu != Constans.LAST_STATUS_BAZZOKE) {
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE=lampu;
                        }
                        if (lampu == 0 && Constans.BAZZOKE == 0) {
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
     * Builds a 10-byte file-info request for the current file index: header bytes 0x55 0xAA, fixed
     * bytes at 2..6, the index at 7..8 and a checksum at 9.
     */
    public byte[] getInfoFile(){
        byte[] array = new byte[10];
        int checksum = 0;
        array[0] = 0x55;
        array[1] = (byte) 0xAA;
        array[2] = 0x4;
        array[3] = (byte) 0x2;
        array[4] = 0x4;

        array[5] = (byte) 0x0;
        array[6] = (byte) 0x0;

        /*File Index*/
        array[7] = curFile[0];
        // The index is copied from curFile at call time, so this must run after readMSG has stored
        // the new index.
        array[8] = curFile[1];

        // The checksum adds bytes 2..8 as signed Java bytes; e.g. with index {0x00, 0x05} the sum
        // is 4+2+4+0+0+0+5 = 15.
        for (int s = 2; s < array.length - 1; s++) {
            checksum += array[s];
        }

        // Negating the sum makes bytes 2..9 add up to 0 mod 256; for the sum 15 above, -15 is
        // stored as 0xF1.
        checksum = 0 - checksum;
        array[9] = (byte)checksum;

        return array;
    }


    /**
     * Reads the bytes as one unsigned big-endian number through their hex text; e.g. {0x01, 0x2C}
     * gives 300. More than 4 bytes, or a result above Integer.MAX_VALUE, makes parseInt throw
     * NumberFormatException.
     */
    public int hexarrayToInt(byte[] num){
        return Integer.parseInt(DarkModeActivity.bytesToHex(num),16);
    }

    /**
     * Runs only while the view has its button and the fragment is attached: 0 shows repeat-all, 2
     * repeat-once and 3 shuffle; any other value, such as 1, leaves the icon as it was.
     */
    public void updateRepeatState(int repeat) {
        if (btnRepeat != null) {
            if (getActivity() != null) {
                if (repeat == 0) {
                    btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                } else if (repeat == 2) {
                    btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                } else if (repeat == 3) {
                    btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                }
            }
        }
    }

    /**
     * Sends play_pause only; the icon changes later, when a status packet reports the new state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause,TAG);

        }
    };


}
