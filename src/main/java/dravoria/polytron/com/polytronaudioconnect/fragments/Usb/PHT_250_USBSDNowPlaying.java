/*
 * Shows and controls playback from a USB or SD card source on a connected device. Button presses
 * become messages sent through DarkModeActivity.sendmessage, and byte replies that arrive by
 * broadcast become on-screen state. onCreateView inflates the layout, wires every control in
 * initComponents and registers a receiver that hands each payload to readMSG; onDestroy
 * unregisters it. readMSG picks a branch from bytes 3 and 4 of each reply, updates the title,
 * artist, elapsed time, progress dial, volume, mute, repeat, surround and light views, and often
 * sends the next request, so one reply triggers a chain of further queries. The fields curFile,
 * songDuration, flagSong and flagVolume, plus the static touchSeekTime, carry state from one reply
 * to the next.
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
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PHT_250_USBSDNowPlaying extends Fragment {

    /**
     * Passed as the second argument of every sendmessage call made from this fragment, as well as
     * used as a log tag.
     */
    private String TAG = "PHT_250_USBSDNowPlaying";
    private View view;
    private String songTitle = "";
    /**
     * Two-byte file handle of the track named in the last accepted status reply. Both bytes start
     * at zero. When a reply carries a different handle, readMSG takes its new-track path, and
     * getInfoFile copies these bytes into positions 7 and 8 of its request.
     */
    private byte[] curFile = new byte[2];
    /**
     * Last slider value sent during a drag, kept so that ACTION_MOVE sends a volume message only
     * when the value actually changes.
     */
    private int volumeNow;
    /**
     * False while a finger is on the volume slider. During that time volume replies leave the
     * slider alone, so device echoes cannot pull the thumb away from the user's drag.
     */
    private boolean flagVolume = true;
    /**
     * Formatted total length of the current track, for example " 0:03:25", which is appended after
     * " of " in the elapsed-time text. It stays empty until a duration reply arrives.
     */
    private String songDuration = "";
    ImageView imvAlbumArt;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    ImageButton btnBack, btnNext, btnPrev, btnPlayPause, btnRepeat, btnMute, btnEq, btnBazzoke, btnSurround, btnLight, btnVolumeDown, btnVolumeUp;
    ImageButton modeMenuButton;
    CircularSeekBar circularSeekBarProgress;
    public static boolean isPlayPauseAnimating = false;
    private RelativeLayout ptmInfo;
    private SeekBar seekBarVolume;
    private FiraPopupMenu firaPopupMenu;
    private int eq_now;
    /**
     * Set 200 ms after a track change, just before file info is requested. The file-name reply
     * fills the title only while this is true, and then clears it.
     */
    private boolean flagSong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pht_250_nowplaying_usbsd, container, false);
        initComponents(view);
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Registered as not exported, so only broadcasts with the action "sendingmessage" sent
        // from inside this app reach readMSG.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so replies stop reaching readMSG once the
        // fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
        // The popup is built lazily on the first menu tap, so it may still be null here.
        if (firaPopupMenu != null){
            Log.e(this.getActivity().getLocalClassName(), "onDestroy: PASS" );
            firaPopupMenu.dismiss();
        }
    }

    public void initComponents(View v) {

        imvAlbumArt = (ImageView) v.findViewById(R.id.album_art);
        btnNext = (ImageButton) v.findViewById(R.id.next);
        btnPrev = (ImageButton) v.findViewById(R.id.previous);
        btnRepeat = (ImageButton) v.findViewById(R.id.repeat);
        btnMute = (ImageButton) v.findViewById(R.id.mute);
        btnEq = (ImageButton) v.findViewById(R.id.equalizer);
        songtitle = (TextView) v.findViewById(R.id.song_title);
        songalbum = (TextView) v.findViewById(R.id.song_album);
        songartist = (TextView) v.findViewById(R.id.song_artist);
        elapsedtime = (TextView) v.findViewById(R.id.song_elapsed_time);
        txtSourceMode = (TextView) v.findViewById(R.id.source_mode);
        btnPlayPause = (ImageButton) v.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = (ImageButton) v.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) v.findViewById(R.id.volume_up);
        seekBarVolume = (SeekBar) v.findViewById(R.id.seekbar_volume);


        btnBazzoke = (ImageButton) v.findViewById(R.id.bazzoke);
        btnSurround = (ImageButton) v.findViewById(R.id.surround);
        btnLight = (ImageButton) v.findViewById(R.id.light);
        // A marquee TextView scrolls only while it is selected, so selecting the title lets a long
        // song name scroll when the layout sets marquee ellipsizing.
        songtitle.setSelected(true);
        // The light, bazzoke and surround buttons only send a command. Their icons change later,
        // when the device's reply reaches the matching readMSG branch.
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);

            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DarkModeActivity.sendmessage(Constants.surround, TAG);

            }
        });

        btnBack = (ImageButton) v.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment from the back stack and plays the exit animation toward
                // the right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        ptmInfo = (RelativeLayout) v.findViewById(R.id.ptm_info);

        // Tapping the album art shows the ptmInfo overlay, and tapping the overlay hides it again
        // through the next listener, so the two listeners together act as a toggle.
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
            public void onClick(View v) {
                v.setVisibility(View.GONE);

            }
        });

        // Repeat and mute only send a command here. Their icons are set from replies, by
        // updateRepeatState and by the volume branch of readMSG.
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

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the equalizer with request code 1 and slides it in from the right.
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        modeMenuButton = (ImageButton) v.findViewById(R.id.btn_popup_menu);

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int dps = 244;
                // Sets the popup width to 244 dp converted to pixels for this screen. At density
                // 3.0 that is 732 px; at density 1.5 it is 366 px.
                int finalPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dps, getResources().getDisplayMetrics());
                // A new popup is built on every tap and kept in firaPopupMenu, so onPause and
                // onDestroy can dismiss the most recent one.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, finalPixel);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        // The positions follow the order of the addMenuItem calls above: 0 is the
                        // file list, 1 is change device, 2 is turn off.
                        switch (position) {
                            case 0:
                                // Stops playback before the file list opens with request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 1: // cari bluetooth
                                // Change device resets DarkModeActivity.currentMode to 0, opens
                                // the device list with request code 99, raises
                                // Constans.FROMCHANGEDEVICE and then pops this fragment off the
                                // back stack.
                                DarkModeActivity.currentMode = 0;
                                Intent intentDevice = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intentDevice, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:

                                // Turn off sends the command built by
                                // DarkModeActivity.selectMode(17). The fragment stays on the back
                                // stack; only the transition animation is overridden.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);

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


        // The volume range is 0 to 30. Each slider value is cast to char before it is passed to
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);

        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A press stops volume replies from moving the slider, each move sends the new
                // value at once, and a release restores reply handling only after a delay.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // After 500 ms the handler re-enables slider updates from replies and
                        // sends the final position once more. This keeps replies to the move
                        // messages from resetting the slider during that half second.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                // Returning false leaves the event to the SeekBar itself, so the thumb still
                // follows the finger.
                return false;
            }
        });

        // Chooses the source label by comparing DarkModeActivity.title, ignoring case, with the
        // usb and sdcard strings. If neither matches, the label keeps its layout text.
        if (DarkModeActivity.title.equalsIgnoreCase(getResources().getString(R.string.usb))) {
            txtSourceMode.setText(getResources().getString(R.string.source_usb));
        } else if (DarkModeActivity.title.equalsIgnoreCase(getResources().getString(R.string.sdcard))) {
            txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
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
                // Set before the seek is sent, so the next status reply skips one position update
                // instead of snapping the dial back to the old position.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds, the same scale that the duration reply uses for
                // setMax. For example, 125000 becomes 125 s, which is 2 min 5 s, shown as "
                // 0:02:05 of " plus songDuration; %2d pads the hours with a space.
                int seconds = (seekBar.getProgress()) / 1000;
                int minutes = seconds / 60;
                int hours = (minutes / 60);
                minutes = minutes % 60;
                seconds = seconds % 60;

                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) +
                        ":" + String.format("%02d", seconds) + " of " + songDuration);
            }
        });



                    btnNext.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {
                            DarkModeActivity.sendmessage(Constants.next, TAG);
                        }

                    });

        if (btnPrev != null){

            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev, TAG);
                }
            });
        }

        // The volume step buttons send only a command. The slider follows through the volume reply
        // unless a drag is in progress.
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

        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // The toolbar is optional in the layout. When it is present, it becomes the activity's
        // action bar with an up arrow.
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle("Bluetooth2");
        } // end if


    }


    /**
     * Play/pause sends a toggle only. The icon switches when a status reply reports the new state.
     */
    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Static, so every instance shares it. It stays true from a dial release until the next status
     * reply consumes it.
     */
    public static boolean touchSeekTime = false;

    @Override
    public void onPause() {
        super.onPause();

        Log.e("USBSD", "onPause: PASS" );
        // Dismissing the popup here keeps it from staying on screen after the fragment leaves the
        // foreground.
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2" );
            firaPopupMenu.dismiss();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The reply bytes travel in the "databuff" extra; the "title" extra is only logged.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    public void readMSG(byte[] msg) {
        Log.e(TAG, DarkModeActivity.bytesToHex(msg));

        // While USBSDListActivity.requestAllSong is true, this method ignores every reply.
        if (!USBSDListActivity.requestAllSong) {
        // Any exception thrown while a reply is parsed, such as an index beyond a short message or
        // a NumberFormatException, is caught and discarded below, so the rest of that reply is
        // dropped.
        try {
            // Bytes 3 and 4 pick the reply type, and each branch then reads its fields at fixed
            // offsets.
            if (msg[3] == (byte) 0x83 && msg[4] == (byte) 0x20) { // playPause
                byte status = msg[6];
                int hmmStatus = DarkModeActivity.hexToInt(status);
                // Only status values 0, 3 and 4 change the icon; any other value leaves it as it
                // is.
                if (hmmStatus == 0) {
                    //sama dengan stop
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                } else if (hmmStatus == 3) {
                    //sama dengan play
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));

                } else if (hmmStatus == 4) {
                    //sama dengan pause
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                }

                // When the status is 0 or 4, bytes 15 to 18 give the position in milliseconds,
                // shown both in the text and on the dial. Then songinfo, title and artist requests
                // are queued. For example, bytes 00 00 EA 60 give 60000 ms, shown as " 0:01:00".
                if (hmmStatus == 4 || hmmStatus == 0 ){
                    // The int cast applies before the division by 1000, so the four bytes are
                    // first parsed as a long and then narrowed.
                    int seconds = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 15, 19)), 16) / 1000;
                    int minutes = seconds / 60;
                    int hours = (minutes / 60);
                    minutes = minutes % 60;
                    seconds = seconds % 60;

                    elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

                    int durationSeconds = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 15, 19)), 16);
                    circularSeekBarProgress.setProgress(durationSeconds);
                    // The three requests share the same 100 ms delay on the current looper, so
                    // they run in the order they were posted.
                    new  Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                        }
                    }, 100);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }, 100);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DarkModeActivity.sendmessage(Constants.artist, TAG);
                        }
                    }, 100);
                }

                // Status is requested again after every reply of this type, whatever the play
                // state.
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
            } else if (msg[3] == (byte) 0x83 && msg[4] == (byte) 0x21) {
                // Here bytes 15 to 18 are the total duration in milliseconds. The formatted value
                // goes into songDuration, and the raw value becomes the dial maximum, so positions
                // from status replies fill the dial in proportion. For example, 205000 ms becomes
                // " 0:03:25".
                int seconds = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 15, 19)), 16) / 1000;
                int minutes = seconds / 60;
                int hours = (minutes / 60);
                minutes = minutes % 60;
                seconds = seconds % 60;

                songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                int durationSeconds = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 15, 19)), 16);
                circularSeekBarProgress.setMax(durationSeconds);

                //status ptm
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

            } else if (msg[3] == (byte) 0x83 && msg[4] == (byte) 0x30) {

                String name = "";
                // The title layout is a charset code in byte 6 (given to
                // Utility.convertByCharset), a length in byte 7, and the text from byte 8 on. A
                // length of zero leaves the name empty.
                int charset = DarkModeActivity.hexToInt(msg[6]);
                int nameLength = DarkModeActivity.hexToInt(msg[7]);
                if (nameLength != 0) {
                    name = Utility.convertByCharset(Arrays.copyOfRange(msg, 8, 8 + nameLength), charset);
                }
                Log.e("USBSDNowplaying", "Name: " + name + " charset : " + charset);
                if (name != "") {
                    songtitle.setText(name);
                    if (songtitle.equals(name)) {
                        // do nothing
                    } else {
                        songTitle = name;
                    }
                }

                // A title reply leads to requests for the artist and for song info.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);

            } else if (msg[3] == (byte) 0x83 && msg[4] == (byte) 0x31) {

                String artist = "";
                // The artist reply has the same layout as the title reply. songartist is set every
                // time, so an empty artist clears the view.
                int nameLength = DarkModeActivity.hexToInt(msg[7]);
                int charset = DarkModeActivity.hexToInt(msg[6]);

                if (nameLength != 0) {
                    artist = Utility.convertByCharset(Arrays.copyOfRange(msg, 8, 8 + nameLength), charset);
                }

                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                songartist.setText(artist);

            } else if (msg[3] == (byte) 0x8b && msg[4] == (byte) 0x03) {
                // Status replies are accepted only when they are exactly 14 bytes long; replies of
                // any other length are ignored.
                if (!USBSDListActivity.requestAllSong && msg.length == 14) {
                    // Bytes 9 to 12 hold the current position in milliseconds, which feeds both
                    // the text and the dial progress.
                    int duration_remain = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 9, 13)), 16);
                    int seconds = duration_remain / 1000;
                    int minutes = seconds / 60;
                    int hours = (minutes / 60);
                    minutes = minutes % 60;
                    seconds = seconds % 60;

                    Log.e("ptm", "readMSG: " + touchSeekTime);

                    // After a dial seek this skips one update and clears the flag, so the
                    // following reply updates the view normally.
                    if (!touchSeekTime) {

                        Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d",seconds) );
                        elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

                        circularSeekBarProgress.setProgress(duration_remain);

                    } else {
                        touchSeekTime = false;
                    }

                    // Bytes 7 and 8 carry the current file handle, which is compared with the
                    // handle stored from the previous reply.
                    if (curFile[0] == msg[7] && curFile[1] == msg[8]) {
                        Log.e("usbsdnow", "file sama ");
                    } else {
                        // On a new track: reset the dial, send stop_ptm, clear the title and store
                        // the new handle.
                        Log.e("usbsdnow", "file beda ");
                        circularSeekBarProgress.setProgress(0);
                        DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                        songtitle.setText("");
                        curFile[0] = msg[7];
                        curFile[1] = msg[8];

                        // An all-zero handle schedules no request. Any other handle sets flagSong
                        // after 200 ms and sends the getInfoFile request and then songinfo.
                        if (curFile[0] != 0x00 || curFile[1] != 0x00) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    flagSong = true;
                                    DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 200);
                        }

                    }

                    // Byte 5 holds the play state, with the same 0, 3 and 4 icon mapping as the
                    // branch above.
                    int status = DarkModeActivity.hexToInt(msg[5]);

                    if (btnPlayPause != null) {
                        if (status == 0) {
                            Log.e("usbsd", "readMSG: stop" );
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                        } else if (status == 3) {
                            Log.e("usbsd", "readMSG: playing" );

                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));

                        } else if (status == 4) {
                            Log.e("usbsd", "readMSG: pause" );

                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }


                    }

                    // Byte 6 holds the repeat mode, which updateRepeatState maps to an icon.
                    int repeat = DarkModeActivity.hexToInt(msg[6]);
                    Log.e("setrepeat", "repeat : " + repeat);
                    updateRepeatState(repeat);
                }
            } else if (msg[3] == (byte) 0x82 && msg[4] == (byte) 0x04) {

                // In the file-info reply, byte 22 holds the name length and the name starts at
                // byte 23, so the reply must be longer than 22 bytes.
                if (msg.length > 22) {
                    int filenameSize = DarkModeActivity.hexToInt(msg[22]);

                    if (filenameSize != 0) {
                        byte[] filename = Arrays.copyOfRange(msg, 22 + 1, 22 + 1 + filenameSize);
                        // The name is first decoded with the platform default charset. Unless
                        // Constans.MCU equals "BP" ignoring case, it is decoded again as UTF-16LE;
                        // if that throws, the default-decoded name is kept.
                        String name = new String(filename);

                        if (!Constans.MCU.equalsIgnoreCase("BP")) {
                            try {
                                name = new String(filename, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        hexarrayToInt(Arrays.copyOfRange(msg, 5, 7));

                        String nameforSystem = name.replaceAll("[^\\p{Print}]", "");
                        Log.e("USBSDNowplaying", "Name file: " + name);

                        // The title is filled from the file name only after a track change and
                        // only while the title view is still empty.
                        if (flagSong) {
                            if (songtitle.getText() == "") {
                                songtitle.setText(nameforSystem);
                                songTitle = nameforSystem;
                            }
                            Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + name);
                            if (songTitle == "") {
                                if (songTitle.equals(nameforSystem)) {
                                    // do nothing
                                } else {
                                    songTitle = nameforSystem;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                        }

                        // flagSong is cleared and a title request is sent in every case, so a
                        // later title reply can replace the file name with the device's title
                        // text.
                        flagSong = false;
                        DarkModeActivity.sendmessage(Constants.title, TAG);
                    }
                }
            } else if (msg[3] == (byte) 0x8b && msg[4] == (byte) 0x05) {
                // In the volume reply, byte 5 is the mute flag and byte 6 the volume.
                // SeekBar.setProgress clamps values above the maximum of 30.
                int mute = DarkModeActivity.hexToInt(msg[5]);
                int volume = DarkModeActivity.hexToInt(msg[6]);
                Log.e(TAG, "flag volume: " + flagVolume);
                if (flagVolume) {
                    seekBarVolume.setProgress(volume);
                }

                // Any nonzero mute byte shows the muted icon.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (msg[3] == (byte) 0x83 && msg[4] == (byte) 0x0a) {
                // ignored
            }
            else if (msg[3] == (byte) 0x84 && msg[4] == (byte) 0x06 || msg[4] == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(msg[5]);
            } else if (msg[3] == (byte) 0x8b && msg[4] == (byte) 0x0c) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(msg));

                // Byte 5 is the surround state. Only 0 and 1 change the icon; other values leave
                // it unchanged.
                int surround = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }


            } else if (msg[3] == (byte) 0x8b && msg[4] == (byte) 0x0b) {
                // Byte 5 is the bazzoke state, where nonzero shows it on. Byte 6 is a color passed
                // with the light button to Constans.changeBgLight.
                int bazzoke = DarkModeActivity.hexToInt(msg[5]);
                int color = DarkModeActivity.hexToInt(msg[6]);

                if (bazzoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);

                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                Constans.changeBgLight(btnLight, color);
            }

        } catch (Exception ex) {
        }
        }

    }

    /**
     * Builds a 10-byte request: a fixed header in bytes 0 to 6, the stored file handle in bytes 7
     * and 8, and a checksum in byte 9. The handle must already be stored in curFile, which readMSG
     * does before scheduling this call.
     */
    public byte[] getInfoFile() {

        byte[] result = new byte[10];

        result[0] = (byte) 0x55;
        result[1] = (byte) 0xAA;
        result[2] = (byte) 0x04;
        result[3] = (byte) 0x02;
        result[4] = (byte) 0x04;
        result[5] = (byte) 0x00;
        result[6] = (byte) 0x00;

        //CURRENT_FILE_HANDLER
        result[7] = curFile[0];
        result[8] = curFile[1];

        // checksum: negated sum of bytes 2..8
        byte checksum = 0x00;

        for (int i = 2; i < 9; i++)
            checksum += result[i];

        // Worked example: with curFile {0x00, 0x05}, bytes 2 to 8 sum to 4+2+4+0+0+0+5 = 15, and
        // (byte)(0 - 15) is 0xF1. Bytes 2 to 9 then add up to zero modulo 256.
        result[9] = (byte) (0 - checksum);

        return result;
    }

    /**
     * Parses the hex text of the bytes in base 16. For example, bytes 01 2C give "012C", which is
     * 300.
     */
    public int hexarrayToInt(byte[] hex) {
        String string = DarkModeActivity.bytesToHex(hex);
        return Integer.parseInt(string, 16);
    }

    public void updateRepeatState(int repeat) {
        // Returns without any change when the button is not bound or the fragment is not attached
        // to an activity, because readMSG can call this from the receiver at any time.
        if (btnRepeat == null || getActivity() == null) return;

        // Values 0, 2 and 3 set an icon; 1 and every other value leave the current icon unchanged.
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
            default:
                break;
        }

    }




}
