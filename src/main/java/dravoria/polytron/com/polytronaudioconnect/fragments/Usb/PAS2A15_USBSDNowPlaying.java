/*
 * Drives a now-playing screen for a USB stick or SD card played on a connected device, turning
 * button, dial and volume-slider input into commands sent through DarkModeActivity.sendmessage,
 * and turning reply packets back into the play icon, title, artist, elapsed time, volume, mute,
 * repeat and light state. Replies arrive as "sendingmessage" broadcasts whose "databuff" bytes go
 * to readMSG, which picks a branch from bytes 3 and 4. Several branches send the next request, so
 * one reply leads to the next: the first status reply asks for song info, title and artist, and
 * each position report can start a file lookup when the file number changes. Fields such as
 * curFile, songDuration, flagVolume, flagSong and the static touchSeekTime carry state from one
 * packet to the next, or from a touch handler to a later packet.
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
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS2A15_USBSDNowPlaying extends Fragment {
    ImageButton btnRepeat, btnMute, btnPrev, btnNext, modeMenuButton, btnBack,
            btnVolumeUp, btnVolumeDown, btnLight, btnEq, btnSuperbass, btnPlayPause;
    ImageView imvAlbumArt;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    CircularSeekBar circularSeekBarProgress;
    /**
     * TAG also goes as the sender tag with every command this fragment sends.
     */
    private String TAG = "PAS2A15_USBSDNowPlaying", songTitle = "";
    /**
     * volumeNow holds the last volume sent while dragging, so repeated move events at the same
     * value send nothing; eq_now holds the last equalizer mode read from a reply and is what
     * openDialog passes to the list adapter.
     */
    private int volumeNow, eq_now;
    /**
     * Formatted total length that follows " of " in the elapsed-time text. It stays empty until a
     * song-info reply arrives, so earlier position updates end in "of " with nothing after it.
     */
    private String songDuration = "";
    private SeekBar seekBarVolume;
    private RelativeLayout ptmInfo;
    /**
     * Set when the user releases the dial after seeking. The next position report clears it
     * instead of drawing its time, so the dial does not jump back to a position from before the
     * seek. It is static, so every instance shares it.
     */
    public static boolean touchSeekTime;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Each broadcast carries one raw reply packet under "databuff", which is passed whole to
     * readMSG; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };
    private View view;
    /**
     * Two-byte file number from the last position report. Comparing it with each new report shows
     * when playback moved to another file, and getInfoFile copies it into the file-info request.
     * It starts as 00 00, so a first report with file 00 00 does not count as a change.
     */
    private byte[] curFile = new byte[2];
    /**
     * Cleared while a finger is on the volume slider so volume replies cannot move the thumb under
     * the finger, and set again 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    /**
     * Set only by the delayed lookup that follows a file change. It lets the next file-info reply
     * be used as the title, and that reply clears it.
     */
    private boolean flagSong = false;

    public PAS2A15_USBSDNowPlaying() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_pas2a15_nowplaying_usbsd, container, false);
        // Views are bound before the receiver is registered, so any packet readMSG handles already
        // has its views set.
        initComponents(view);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33 an export flag must be given when registering. The receiver only accepts
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the popup is dismissed here as well as in
        // onPause, so it cannot outlive the screen.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds every view, attaches the listeners that send commands or open other screens, sets the
     * source label and icon from the stored mode, and sets up the progress dial and the toolbar.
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
        // A pointer alpha of 0 hides the dial's thumb, so it reads as a progress ring, while its
        // stop-tracking callback below still seeks.
        circularSeekBarProgress.setPointerAlpha(0);

        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        btnBack = view.findViewById(R.id.btn_back);
        // A TextView only runs marquee scrolling while it is selected, which matters if the layout
        // gives the title marquee ellipsizing.
        songtitle.setSelected(true);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        ptmInfo = view.findViewById(R.id.ptm_info);

        // Tapping the album art shows the info panel, and tapping the panel hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is fixed in dp and turned into pixels for the current screen; on
                // a density-3 display, 244 dp becomes 732 px.
                int widthDp = 244;
                int widthPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, widthPixel);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // position follows the order of the addMenuItem calls above: file list,
                        // change device, karaoke, turn off.
                        switch (position) {
                            case 0:
                                //ke file list
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                // Position reports are stopped before the file list opens, so they
                                // do not keep arriving while that list is on screen.
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1:
                                //ke device list
                                DarkModeActivity.currentMode = 0;
                                // Resets DarkModeActivity.currentMode to 0 and sets
                                // Constans.FROMCHANGEDEVICE so other code can see the device list
                                // was opened from here, then removes this fragment from the back
                                // stack.
                                Intent intent2 = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent2, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();

                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaraoke, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 3:
                                // The turn-off item sends whatever command
                                // DarkModeActivity.selectMode builds for 17.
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

        // Volume runs from 0 to 30, and each value is sent as a char through
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        // Returns false so the SeekBar still moves its own thumb; this listener only adds the flag
        // and command handling around the gesture.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A command goes out only when the progress actually changes; a drag from
                        // 10 to 13 sends three commands however many move events fire.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume(
                                    (char) volumeNow),
                                    TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the slider accepts device volume again and the final
                        // position is sent once more, so the device ends on the value the finger
                        // let go at.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(
                                        (char) ((SeekBar) v).getProgress()),
                                        TAG);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });
        // Mode 1 shows the SD-card label and icon, mode 2 the USB ones; any other stored value
        // leaves the layout defaults.
        int mode = PreferencesUtility.getMode();
        switch (mode) {
            case 1:
                // SD card
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                // USB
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
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // The flag makes the next position report skip drawing its time, since that report
                // may still hold the position from before this seek.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // The dial's progress is in milliseconds, as set from the reply packets. For
                // 3,725,000 ms: 3725 s gives 62 minutes, reduced to 2, 5 seconds and 1 hour, so
                // the text reads " 1:02:05 of " plus songDuration; %2d pads hours to two
                // characters with a space.
                int seconds = seekBar.getProgress() / 1000;
                int minutes = seconds / 60;
                int remainingSeconds = seconds % 60;
                minutes = minutes % 60;
                int hours = seconds / 3600;
                elapsedtime.setText(String.format("%2d", hours) + ":"
                        + String.format("%02d", minutes) + ":"
                        + String.format("%02d", remainingSeconds) + " of "
                        + songDuration);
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
        // The null check lets a layout without a previous button still use this fragment.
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
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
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
                Intent intent1 = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent1, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // Returning true consumes the long press, so the short-press next-colour command does not
        // also fire.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                DarkModeActivity.sendmessage(Constants.random_color, TAG);

                return true;
            }
        });
        // Only runs if the layout has a toolbar, which then becomes the activity's action bar with
        // an up arrow and a fixed title.
        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            (((AppCompatActivity) getActivity())).setSupportActionBar(mToolbar);
            ActionBar actionBar = (((AppCompatActivity) getActivity())).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

    }

    public static boolean isPlayPauseAnimating;

    /**
     * Lists the Constans.LIST_EQUALIZER names in a dialog, with eq_now passed so the adapter knows
     * the current mode; the adapter also receives the dialog itself.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] equalizerSetting = Constans.LIST_EQUALIZER;
        EqualizerListAdapter equalizerAdapter = new EqualizerListAdapter(dialog, equalizerSetting, eq_now);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.setAdapter(equalizerAdapter);
        dialog.show();
    }


    /**
     * Dismissing here closes the popup as soon as the screen leaves the foreground, not only when
     * the fragment is destroyed.
     */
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
     * Parses one reply packet. Byte 3 selects the command group and byte 4 the reply type. As
     * signed Java bytes, -125, -126, -124 and -117 are 0x83, 0x82, 0x84 and 0x8B, so -125 with 32
     * is the 83 20 reply the first branch names. Each branch reads fixed offsets, updates views or
     * fields, and often sends the next request.
     */
    public void readMSG(byte[] readBuf) {
        Log.e(TAG, DarkModeActivity.bytesToHex(readBuf));
        // While USBSDListActivity.requestAllSong is set, every packet is ignored here, so list
        // traffic does not change this screen.
        if (!USBSDListActivity.requestAllSong) {
            byte command = readBuf[3];
            byte state = readBuf[4];

            // Any exception inside the branches, such as an index past the end of a short packet,
            // is dropped and the packet has no further effect.
            try {
                if (command == -125 && state == 32) {
                    // init app > cmd 83 20
                    int playState = (int) DarkModeActivity.hexToInt(readBuf[6]);
                    switch (playState) {
                        //stop
                        case 0x00:
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            break;
                        //start
                        case 0x03:
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            break;
                        //pause
                        case 0x04:
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            break;
                    }

                    // When stopped or paused, no position reports will update the screen, so the
                    // position in this packet is drawn once and the song details are asked for.
                    if (playState == 4 || playState == 0) {
                        // title on > delay 100 ms
                        byte[] durationTime2 = Arrays.copyOfRange(readBuf, 15, 19);
                        String durationHex2 = DarkModeActivity.bytesToHex(durationTime2);
                        long durationMSecond2 = Long.parseLong(durationHex2, 16);
                        int durationsecond2 = (int) durationMSecond2 / 1000;
                        int hours2 = durationsecond2 / 3600;
                        int minutes2 = (durationsecond2 % 3600) / 60;
                        int seconds2 = durationsecond2 % 60;
                        elapsedtime.setText(String.format("%2d", hours2) + ":"
                                + String.format("%02d", minutes2) + ":"
                                + String.format("%02d", seconds2) + " of "
                                + songDuration);
                        circularSeekBarProgress.setProgress((int) durationMSecond2);
                        // All three requests share one Handler and the same 100 ms delay, so they
                        // run in the order posted: song info, title, then artist.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //cmd song info
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        }, 100);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //cmd title
                                DarkModeActivity.sendmessage(Constants.title, TAG);
                            }
                        }, 100);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //cmd artist
                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                            }
                        }, 100);


                    }
                    // Every status reply ends by asking for position reports, whatever the play
                    // state.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (command == -125 && state == 33) {
                    // info lagu > musik durasi , total
                    byte[] durationTime = Arrays.copyOfRange(readBuf, 15, 19);
                    String durationHex = DarkModeActivity.bytesToHex(durationTime);
                    long durationMSecond = Long.parseLong(durationHex, 16);
                    // Same offsets and decoding as the position in the status reply, but here the
                    // value is the total length: 250000 ms gives songDuration " 0:04:10".
                    int durationsecond = (int) durationMSecond / 1000;
                    int hours = durationsecond / 3600;
                    int minutes = (durationsecond % 3600) / 60;
                    int seconds = durationsecond % 60;
                    minutes = minutes % 60;
                    songDuration = (String.format("%2d", hours) + ":"
                            + String.format("%02d", minutes) + ":"
                            + String.format("%02d", seconds));
                    // The dial's maximum is set in milliseconds so that position values from later
                    // packets, also in milliseconds, fill it in proportion.
                    circularSeekBarProgress.setMax((int) durationMSecond);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                } else if (command == -125 && state == 48) {
                    // cmd title
                    int title_length = DarkModeActivity.hexToInt(readBuf[7]);
                    // Byte 7 gives the title length and the title bytes start at byte 8, decoded
                    // with the platform default charset; a length of 0 leaves the title empty.
                    String title = "";
                    if (title_length != 0) {
                        byte[] byte_title_len = Arrays.copyOfRange(readBuf, 8, 8 + title_length);
                        title = new String(byte_title_len);
                    }
                    // After a title reply, artist and song info are asked for, so the chain from
                    // the status reply continues.
                    Log.e("USBSDNowplaying", "Name: " + title);
                    if (title != "") {
                        songtitle.setText(title);
                        if (!songtitle.equals(title)) {
                            songTitle = title;
                        }
                    }
                    // cmd artis
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    //cmd song info
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (command == -125 && state == 49) {
                    //cmd artist
                    int artist_length = DarkModeActivity.hexToInt(readBuf[7]);

                    // Artist packets use the same layout as title packets: length in byte 7, text
                    // from byte 8.
                    String artist = "";
                    if (artist_length != 0) {
                        byte[] byte_artist_len = Arrays.copyOfRange(readBuf, 8, 8 + artist_length);
                        artist = new String(byte_artist_len);
                    }
                    // An artist reply leads to a position request, so position reports resume
                    // after the metadata.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songartist.setText(artist);
                } else if (command == -117 && state == 3) {
                    //cmd PTM
                    if (!USBSDListActivity.requestAllSong && readBuf.length == 14) {
                        // Only 14-byte packets are read. Bytes 9 to 12 hold the elapsed
                        // milliseconds, bytes 7 and 8 the file number, byte 5 the play state and
                        // byte 6 the repeat mode.
                        byte[] cmdPTM_MSC = Arrays.copyOfRange(readBuf, 9, 13);
                        String cmdPTM_Hex = DarkModeActivity.bytesToHex(cmdPTM_MSC);
                        long cmdPTM_MSecond = Long.parseLong(cmdPTM_Hex, 16);
                        // With the same math as the dial handler, 125000 ms gives 125 s, 2 minutes
                        // and 5 seconds, shown as " 0:02:05 of " plus songDuration.
                        int cmdSecond = (int) cmdPTM_MSecond / 1000;
                        int cmdMinutes = cmdSecond / 60;
                        int cmdSeconds = cmdSecond % 60;
                        cmdMinutes = cmdMinutes % 60;
                        int cmdHour = cmdSecond / 3600;
                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // A report that comes right after a user seek is skipped once, so it
                        // cannot undo the seek on screen.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", cmdMinutes) + ":" + String.format("%02d", cmdSeconds));
                            elapsedtime.setText(String.format("%2d", cmdHour) + ":"
                                    + String.format("%02d", cmdMinutes) + ":"
                                    + String.format("%02d", cmdSeconds) + " of "
                                    + songDuration);
                            circularSeekBarProgress.setProgress((int) cmdPTM_MSecond);
                        } else {
                            touchSeekTime = false;
                        }

                        // a changed file number means a new song started
                        if (curFile[0] == readBuf[7] && curFile[1] == readBuf[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");

                            // The dial, the position stream and the title are reset before any
                            // data for the new file arrives, so nothing from the old song stays on
                            // screen.
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");



                            // curFile is updated before the delayed lookup runs, because
                            // getInfoFile reads it when the Runnable fires.
                            curFile[0] = readBuf[7];
                            curFile[1] = readBuf[8];
                            // File number 00 00 is recorded but not looked up.
                            if (readBuf[7] != 0x00 || readBuf[8] != 0x00) {
                                // After 200 ms, flagSong is set so the coming file-info reply may
                                // fill the title, then file info and song info are requested.
                                Handler hand = new Handler();
                                hand.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        flagSong = true;
                                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                }, 200);
                            }
                        }
                        //state usb from cmd ptm
                        int playState = (int) DarkModeActivity.hexToInt(readBuf[5]);

                        // The null check stops a report that arrives before the views are bound
                        // from failing here.
                        if (btnPlayPause != null) {
                            switch (playState) {
                                //stop
                                case 0x00:
                                    Log.e("usbsd", "readMSG: stop");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    break;
                                //start
                                case 0x03:
                                    Log.e("usbsd", "readMSG: playing");
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                    break;
                                //pause
                                case 0x04:
                                    Log.e("usbsd", "readMSG: pause");

                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    break;
                            }
                        }

                        // Byte 6 of the position report is passed to updateRepeatState, so the
                        // repeat icon follows the device even when changed elsewhere.
                        int repeatMode = (int) DarkModeActivity.hexToInt(readBuf[6]);
                        Log.e("setrepeat", "repeat : " + repeatMode);
                        //state repeat from cmd ptm
                        updateRepeatState(repeatMode);
                    }
                } else if (command == -126 && state == 4) {
                    //get info file by file name
                    String sName = "";
                    // The name length sits at byte 22, so shorter packets carry no name and are
                    // skipped.
                    if (readBuf.length > 22) {
                        int sNlength = DarkModeActivity.hexToInt(readBuf[22]);
                        if (sNlength != 0) {
                            sName = "";
                            byte[] byte_name_len = Arrays.copyOfRange(readBuf, 23, 23 + sNlength);
                            try {
                                // The name bytes start at byte 23 and are decoded as UTF-16LE, two
                                // bytes per character, so a length byte of 10 gives five
                                // characters.
                                sName = new String(byte_name_len, "UTF-16LE");

                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            int intReadByte = hexarrayToInt(Arrays.copyOfRange(readBuf, 5, 7));
                            // Java's \p{Print} class is printable US-ASCII by default, so this
                            // strips control characters and also every non-ASCII character from
                            // the name.
                            String newNamefile = sName.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + sName);

                            // Only a reply to the lookup made after a file change may set the
                            // title from the file name; other file-info replies only lead to the
                            // title request below.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(newNamefile);
                                    songTitle = newNamefile;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + sName);
                                if (songTitle == "" && !songTitle.equals(newNamefile)) {
                                    songTitle = newNamefile;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }

                            }
                            // Cleared after one reply, so a later file-info packet cannot
                            // overwrite the title.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (command == -117 && state == 5) {
                    //get volume
                    int muteMode = (int) DarkModeActivity.hexToInt(readBuf[5]);
                    // Byte 5 is the mute flag and byte 6 the volume level, on the slider's 0 to 30
                    // scale.
                    int volumeMode = (int) DarkModeActivity.hexToInt(readBuf[6]);

                    Log.e(TAG, "flag volume: " + flagVolume);
                    // While flagVolume is false (the user is dragging or within 500 ms of letting
                    // go), the level is not applied, so the slider stays under the finger.
                    if (flagVolume) {
                        seekBarVolume.setProgress(volumeMode);

                    }
                    // A mute byte of 0 shows the normal volume icon; any other value shows the
                    // muted icon.
                    if (muteMode == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                } else if (command == -117 && state == 11) {
                    //get lamp color selection
                    int bazzoke = (int) DarkModeActivity.hexToInt(readBuf[5]);
                    // Byte 6 is handed to Constans.changeBgLight to restyle the light button;
                    // bazzoke from byte 5 is only logged.
                    int lightMode = (int) DarkModeActivity.hexToInt(readBuf[6]);
                    Log.e(TAG, "bazzoke: " + bazzoke);
                    Log.e(TAG, "light: " + lightMode);
                    Constans.changeBgLight(btnLight, lightMode);
                } else if (command == -125 && state == 10) {

                } else if (command == -124 && state == 6 || state == 5) {
                    //get eq mode
                    eq_now = (int) DarkModeActivity.hexToInt(readBuf[5]);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the 10-byte request for the file info of curFile. Bytes 0 to 6 are fixed, bytes 7 and
     * 8 are the file number, and byte 9 is a checksum over bytes 2 to 8.
     */
    public byte[] getInfoFile() {
        byte[] getInfoFileCommand = new byte[10];
        getInfoFileCommand[0] = (byte) 0x55;
        getInfoFileCommand[1] = (byte) 0xAA;
        getInfoFileCommand[2] = (byte) 0x04;
        getInfoFileCommand[3] = (byte) 0x02;
        getInfoFileCommand[4] = (byte) 0x04;
        getInfoFileCommand[5] = (byte) 0x00;
        getInfoFileCommand[6] = (byte) 0x00;
        getInfoFileCommand[7] = curFile[0];
        getInfoFileCommand[8] = curFile[1];
        // Byte 9 is the negated sum of bytes 2 to 8, so bytes 2 to 9 add up to 0 modulo 256. For
        // file 00 05 the sum is 4+2+4+0+0+0+5 = 15, and byte 9 becomes -15, which is 0xF1.
        int sumCheckSum = 0;
        for (int i = 2; i < 9; i++) {
            sumCheckSum += getInfoFileCommand[i];
        }
        getInfoFileCommand[9] = (byte) (0x00 - sumCheckSum);
        return getInfoFileCommand;
    }

    /**
     * Reads the bytes as one big-endian unsigned number through their hex text; {0x01, 0x2C} gives
     * "012C", which is 300. The result must fit an int, so at most four bytes with a first byte
     * below 0x80.
     */
    public int hexarrayToInt(byte[] array) {
        return (Integer.parseInt(DarkModeActivity.bytesToHex(array), 16));
    }

    /**
     * The early return covers a missing button or a fragment no longer attached. Values 0, 2 and 3
     * pick the repeat-on, repeat-once and shuffle icons; any other value, such as 1, leaves the
     * icon as it was.
     */
    public void updateRepeatState(int repeat) {
        if (btnRepeat == null || getActivity() == null) {
            return;
        }
        switch (repeat) {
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
