/*
 * A now-playing screen for music played from a device's USB or SD source. Taps, drags and menu
 * choices become command byte arrays passed to DarkModeActivity.sendmessage. Device replies come
 * back as "sendingmessage" broadcasts and reach readMSG. It switches on bytes 3 and 4 to update
 * the play icon, elapsed time, duration, title, artist, volume, mute and repeat. Many replies send
 * the next request, such as request_ptm, title, artist or songinfo, so one reply leads to the
 * next. The handlers and the parser share songDuration, curFile, flagVolume, flagSong and
 * touchSeekTime, so a user action can hold back or change how the next reply is shown.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class PAS_8B22_USBSDNowPlaying extends Fragment {
    /**
     * Passed as the second argument of every sendmessage call in this class, and used as a log
     * tag.
     */
    private String TAG = PAS_8B22_USBSDNowPlaying.class.getSimpleName();
    private View mRootView;
    ImageView imvAlbumArt;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    ImageButton btnMute, btnSuperbass, btnEq, btnBack, btnPlayPause, volume_down, volume_up, next, previous, repeat, modeMenuButton;
    CircularSeekBar mProgress;
    private SeekBar seekbar_volume;
    private String songTitle = "", songArtist = "";
    /**
     * Two-byte id of the file the device last reported, copied from bytes 7 and 8 of the -117/3
     * status. It starts as {0,0}, so a status whose id is 0 0 counts as unchanged and starts no
     * info request.
     */
    private byte[] curFile = new byte[2];
    /**
     * flagVolume is false while the volume bar is dragged and for 500 ms after release, so volume
     * reports don't move the thumb then. flagSong is set 200 ms after a file change and lets the
     * next file-name reply fill an empty title, then it is cleared.
     */
    private boolean flagVolume = true, flagSong;
    /**
     * Text such as " 0:03:45", built from the -125/33 reply and appended after " of " to every
     * elapsed-time text. It is empty until that reply arrives.
     */
    private String songDuration = "";
    private RelativeLayout ptmInfo;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Last volume sent during a drag, so move events that leave the progress unchanged send
     * nothing.
     */
    private int volumeNow;
    /**
     * touchSeekTime is static. It is set when the user releases the circular bar, and the next
     * -117/3 status then skips the display update once and clears it, so a position from before
     * the seek doesn't overwrite the one just shown.
     */
    public static boolean touchSeekTime, isPlayPauseAnimating;
    private Button mNavigation;
    /**
     * Last play state from status byte 5 (0, 3 or 4 are handled). A play/pause tap sets it to -1
     * until the next status.
     */
    private int state = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All views are bound and all listeners are set before the receiver is registered, so they
        // exist when the first broadcast reaches readMSG.
        mRootView = inflater.inflate(R.layout.fragment_pas_8b22_nowplaying_usbsd, container, false);
        initComponents(mRootView);
        IntentFilter filter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of readMSG. onDestroy
        // unregisters this receiver.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the receiver registered in onCreateView. If a popup has been built, it is
        // dismissed so its window doesn't outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Each broadcast carries the raw device reply in the "databuff" byte-array extra. The "title"
     * extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Called from onCreateView with the inflated root. It binds the views, wires each control to a
     * command sent through DarkModeActivity.sendmessage, sets the source label and icon from the
     * saved mode, and last attaches the next and previous listeners.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        repeat = view.findViewById(R.id.repeat);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnMute = view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        mProgress = view.findViewById(R.id.circular_seekbar);
        // Alpha 0 hides the circular bar's pointer. The pointer colours are set further down.
        mProgress.setPointerAlpha(0);
        volume_down = view.findViewById(R.id.volume_down);
        volume_up = view.findViewById(R.id.volume_up);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);

        ptmInfo = view.findViewById(R.id.ptm_info);
        // Tapping the album art shows the ptmInfo panel, and tapping the panel hides it again (its
        // listener is below).
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });
        // Mode 1 shows the SD card label and icon, and mode 2 the USB ones. Any other value keeps
        // the layout's defaults.
        int mode = PreferencesUtility.getMode();
        switch (mode) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
        }
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the back stack, then applies the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                // Request code 1 is shared by superbass, equalizer, file list and karaoke. Only
                // the device list uses 99.
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeat and mute only send a command. Their icons change when the device reports
                // back: -117/3 carries repeat and -117/5 carries mute.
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
                // 244 dp is converted to pixels with the current display metrics; at density 2.0,
                // for example, the menu is 488 px wide.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new popup is built on every tap and kept in firaPopupMenu, so onPause and
                // onDestroy dismiss the latest one.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls: 0 file list, 1
                        // change device, 2 karaoke, 3 turn off.
                        switch (position) {
                            case 0:
                                // stop_ptm is sent before the list screen opens.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent listActivity = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(listActivity, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                break;
                            case 1:
                                // Change device resets DarkModeActivity.currentMode to 0, starts
                                // DeviceListActivity with request 99, sets
                                // Constans.FROMCHANGEDEVICE and pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE=true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 3:
                                // Turn off sends the message built by selectMode(17); the fragment
                                // stays on screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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


        // Volume runs from 0 to 30, and each value is sent to setVolume cast to char.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false at the end lets the SeekBar still handle every touch and move
                // its thumb; this listener only watches.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the drag changes the value. For example, progress 12,
                        // 12, 13 sends once for 12 and once for 13.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release it waits 500 ms, then turns reports back on and resends
                        // the final value, so a report already on its way doesn't pull the thumb
                        // back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()),TAG);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar bar) {
                // Progress uses the same units as the max set from the duration reply; the time
                // text below divides it by 1000 to get seconds.
                int progress = bar.getProgress();
                touchSeekTime = true;
                // touchSeekTime is raised together with the seek command, so the next status
                // leaves this new position on screen.
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(progress),TAG);
                int sec = progress / 1000;
                int min = sec / 60;
                int sh = min / 60;
                int currentsec = sec % 60;
                int currentmin = min % 60;
                // Example: progress 3725000 gives sec 3725, min 62 and hour 1, then currentsec 5
                // and currentmin 2, for " 1:02:05 of " plus songDuration. %2d pads a one-digit
                // hour with a space.
                String time = String.format("%2d", sh) + ":" + String.format("%02d", currentmin) + ":" + String.format("%02d", currentsec) + " of " + songDuration;
                elapsedtime.setText(time);

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        songtitle.setSelected(true);
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume buttons send step commands. The bar follows when the device reports the
                // new volume and flagVolume is true.
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });

        // The toolbar is optional. Only when the layout has one is it made the action bar, with
        // the title "Bluetooth2".
        Toolbar appbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (appbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(appbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }


        // Wires next and previous; each is checked for null before use.
        setSongDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // The popup is also dismissed on pause, so a menu that is open when the fragment leaves
        // the screen isn't left showing.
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

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only sends the command. The icon is set later from status byte 5.
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

    /**
     * Parses one device reply. Bytes 3 and 4 are read before the try, so a reply must have at
     * least five bytes. Deeper fixed offsets that run past a shorter array throw inside the try,
     * and the empty catch drops the rest of that message. While USBSDListActivity.requestAllSong
     * is true, every reply is ignored.
     */
    public void readMSG(byte[] bytes) {
        Log.e(TAG, DarkModeActivity.bytesToHex(bytes));
        if (!USBSDListActivity.requestAllSong) {

            byte header = bytes[3];
            byte subHeader = bytes[4];
            try {
                // Subheader 32 carries the play state and elapsed time, and 33 the duration. Both
                // end by sending request_ptm.
                if (header == -125) {
                    if (subHeader == 32) {
                        byte[] play = Arrays.copyOfRange(bytes, 6, 7);
                        // Play state from byte 6: 0 and 4 show the play icon and 3 shows pause.
                        // Other values leave the icon unchanged.
                        int curPlay = DarkModeActivity.hexToInt(play[0]);
                        if (curPlay == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (curPlay == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (curPlay == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }
                        // When stopped or paused, the elapsed time from bytes 15 to 18 is shown:
                        // their bytesToHex text is parsed in base 16. Then songinfo, title and
                        // artist are requested.
                        if (curPlay == 4 || curPlay == 0) {
                            byte[] time = Arrays.copyOfRange(bytes, 15, 19);
                            int elapse = (int) Long.parseLong(DarkModeActivity.bytesToHex(time), 16);
                            int sec = elapse / 1000;
                            int min = sec / 60;
                            int sh = min / 60;
                            int currentsec = sec % 60;
                            int currentmin = min % 60;
                            String timeStr = String.format("%2d", sh) + ":" + String.format("%02d", currentmin) + ":" + String.format("%02d", currentsec) + " of " + songDuration;
                            elapsedtime.setText(timeStr);
                            mProgress.setProgress(elapse);
                            // The three posts share the same 100 ms delay and go on this thread's
                            // looper in posting order, so the requests leave one after another.
                            new Handler().postDelayed(new Runnable() {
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
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    } else if (subHeader == 33) {
                        byte[] duration = Arrays.copyOfRange(bytes, 15, 19);
                        // Parsed like the elapsed time and used as the circular bar's max, so
                        // status progress values fit its range. For example, 225000 gives
                        // songDuration " 0:03:45".
                        int max = (int) Long.parseLong(DarkModeActivity.bytesToHex(duration), 16);
                        int sec = max / 1000;
                        int min = sec / 60;
                        int sh = min / 60;
                        int currentsec = sec % 60;
                        int currentmin = min % 60;
                        songDuration = String.format("%2d", sh) + ":" + String.format("%02d", currentmin) + ":" + String.format("%02d", currentsec);
                        mProgress.setMax(max);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    }
                }
                // name and artist are reset for each reply. Only the -125/48, -125/49 and -126/4
                // branches fill them.
                String name = "";
                String artist = "";
                if (header == -125 && subHeader == 48) {
                    // Byte 7 holds the title length and the text starts at byte 8; it is decoded
                    // with the platform default charset. If the length runs past the end of the
                    // array, copyOfRange pads with zero bytes.
                    int lengthSong = DarkModeActivity.hexToInt(bytes[7]);
                    if (lengthSong != 0) {
                        byte[] nameArrByte = Arrays.copyOfRange(bytes, 8, lengthSong + 8);
                        name = new String(nameArrByte);
                    }
                    Log.e("USBSDNowplaying", "Name: " + name);
                    if (name != "") {
                        songtitle.setText(name);
                        if (!songtitle.equals(name)) {
                            songTitle = name;
                        }
                    }
                    // After the title, artist and songinfo are requested. The artist reply then
                    // sends request_ptm, which continues the chain.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (header == -125 && subHeader == 49) {
                    // Same layout as the title: byte 7 is the length and the text starts at byte
                    // 8. The artist is set even when empty, which clears the old one.
                    int lengthArtist = DarkModeActivity.hexToInt(bytes[7]);
                    if (lengthArtist != 0) {
                        byte[] artistArrByte = Arrays.copyOfRange(bytes, 8, (lengthArtist + 8));
                        artist = new String(artistArrByte);
                    }

                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songArtist = artist;
                    songartist.setText(songArtist);
                } else if (header == -117 && subHeader == 3) {
                    if (!USBSDListActivity.requestAllSong) {
                        if (bytes.length == 14) {
                            byte[] time = Arrays.copyOfRange(bytes, 9, 13);
                            int elapse = (int) Long.parseLong(DarkModeActivity.bytesToHex(time), 16);
                            int sec = elapse / 1000;
                            int min = sec / 60;
                            int sh = min / 60;
                            int currentsec = sec % 60;
                            int currentmin = min % 60;
                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", currentmin) + ":" + String.format("%02d", currentsec));
                                String time1 = String.format("%2d", sh) + ":" + String.format("%02d", currentmin) + ":" + String.format("%02d", currentsec) + " of " + songDuration;
                                elapsedtime.setText(time1);
                                mProgress.setProgress(elapse);
                            } else {
                                touchSeekTime = false;
                            }
                            // Compares the reported file id with the one stored from the previous
                            // status.
                            if (curFile[0] == bytes[7] && curFile[1] == bytes[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                // On a new file, progress is reset, stop_ptm is sent, the title is
                                // cleared and the id is stored. Unless the id is 0 0, flagSong is
                                // set after 200 ms, and file info for that id plus songinfo are
                                // requested.
                                mProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                songtitle.setText("");
                                curFile[0] = bytes[7];
                                curFile[1] = bytes[8];
                                if (curFile[0] != 0 || curFile[1] != 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                        }
                                    }, 200);
                                }
                            }
                            // This local shadows the field and is copied into it once the icon is
                            // set.
                            int state = DarkModeActivity.hexToInt(bytes[5]);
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
                            this.state = state;
                            int repeat = DarkModeActivity.hexToInt(bytes[6]);
                            Log.e("setrepeat", "repeat : " + repeat);
                            updateRepeatState(repeat);
                        }
                    }
                } else if (header == -126 && subHeader == 4) {
                    // File-info reply: byte 22 is the name length and the name starts at 23 as
                    // UTF-16LE. The length counts bytes, so 10 gives 5 characters.
                    if (bytes.length > 22) {
                        int lengthSong = DarkModeActivity.hexToInt(bytes[22]);
                        if (lengthSong != 0) {
                            byte[] nameArrByte = Arrays.copyOfRange(bytes, 23, (lengthSong + 23));
                            String tmpName = "";
                            try {
                                tmpName = new String(nameArrByte, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            name = tmpName;
                            hexarrayToInt(Arrays.copyOfRange(bytes, 5, 7));
                            // \p{Print} is Java's ASCII printable class, so control characters and
                            // any non-ASCII letters are removed from the name.
                            name = name.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + tmpName);
                            // The title is filled only when this reply follows a file change
                            // (flagSong) and the title is empty. flagSong is then cleared, so
                            // later file-info replies don't replace it, and the title is requested
                            // from the device.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(name);
                                    songTitle = name;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + tmpName);
                                if (songTitle == "" && !songTitle.equals(name)) {
                                    songTitle = name;
                                    Log.e("playbackAction", "title : " + songTitle);
                                }
                            }
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (header == -117 && subHeader == 5) {
                    int mute = DarkModeActivity.hexToInt(bytes[5]);
                    int volume = DarkModeActivity.hexToInt(bytes[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if (flagVolume) {
                        seekbar_volume.setProgress(volume);
                    }
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps the status repeat byte to an icon: 0 repeat all, 2 repeat one, 3 shuffle. Any other
     * value keeps the current icon. Nothing happens if the view is missing or the fragment is
     * detached.
     */
    public void updateRepeatState(int repeatMode) {
        if (repeat != null && getActivity() != null) {
            if (repeatMode == 0) {
                // Repeat All
                repeat.setImageResource(R.drawable.ic_repeat_on);
            } else if (repeatMode == 2) {
                // Repeat One
                repeat.setImageResource(R.drawable.ic_repeat_once);
            } else if (repeatMode == 3) {
                // Shuffle All ON
                repeat.setImageResource(R.drawable.ic_shuffle_on);
            }
        }
    }

    /**
     * Builds a 10-byte file-info request. Bytes 0 to 6 are fixed, bytes 7 and 8 hold the current
     * file id, and byte 9 is the checksum. With id {0x00,0x05}, bytes 2 to 8 add to 0x0F, so byte
     * 9 is 0xF1. The -126/4 reply carries the name.
     */
    public byte[] getInfoFile() {
        byte[] message = new byte[10];
        message[0] = (byte) 0x55;
        message[1] = (byte) 0xAA;
        message[2] = (byte) 0x04;
        message[3] = (byte) 0x02;
        message[4] = (byte) 0x04;
        message[5] = (byte) 0x00;
        message[6] = (byte) 0x00;
        message[7] = curFile[0];
        message[8] = curFile[1];
        // checksum: negated sum of bytes 2..8
        byte sumTmp = 0;
        // The sum is kept in a byte, so it wraps modulo 256, and the negation below makes the sum
        // of bytes 2 to 9 come to 0 modulo 256.
        for (int i = 2; i < 9; i++) {
            sumTmp += message[i];
        }
        message[9] = (byte) (0 - sumTmp);
        return message;

    }

    /**
     * Parses the hex text from bytesToHex in base 16. Within readMSG it is only called on bytes 5
     * and 6 of the file-info reply.
     */
    public int hexarrayToInt(byte[] b) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(b), 16);
    }
}
