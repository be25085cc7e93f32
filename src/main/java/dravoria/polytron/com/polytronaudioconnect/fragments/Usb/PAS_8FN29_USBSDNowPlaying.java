/*
 * Shows the now-playing screen for USB or SD-card playback on a connected audio device. Button and
 * gesture handlers send command frames through DarkModeActivity.sendmessage, and replies come back
 * as byte arrays in a "sendingmessage" broadcast that onReceive passes to readMSG. readMSG
 * dispatches on the reference byte at index 3 and the command byte at index 4, updates the views,
 * and often sends the next request, so title, artist, duration and position arrive through a chain
 * of replies. Fields such as curFile, flagSong, flagVolume and the static touchSeekTime carry
 * state between successive frames and user gestures.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.AnimatedVectorDrawable;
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
 * Fragment for the now-playing screen; initComponents, called from onCreateView, binds every view
 * field, so the click handlers and readMSG rely on that call having run.
 */
public class PAS_8FN29_USBSDNowPlaying extends Fragment {

    public static boolean isPlayPauseAnimating;
    /**
     * Set when the user releases the circular seek bar. The next position report (reference 139,
     * command 3) then leaves the elapsed time and progress alone once and clears the flag, so a
     * report sent before the seek took effect cannot pull the bar back. It is static, so every
     * instance shares it.
     */
    public static boolean touchSeekTime;
    private View view;
    ImageView imvAlbumArt;
    ImageButton next, previous, repeat, btnPlayPause, btnMute, btnEq, volume_down, volume_up;
    CircularSeekBar mProgress;
    TextView songtitle, songartist, songalbum, elapsedtime;
    ImageButton modeMenuButton;
    ImageButton btnSuperbass, btnSurround, btnLight, btnBack;
    private String TAG = PAS_8FN29_USBSDNowPlaying.class.getSimpleName();
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte identifier of the playing file, copied from bytes 7 and 8 of each position report.
     * A change to it resets the title and triggers a file-info request, and getInfoFile writes
     * these bytes into that request.
     */
    private byte[] curFile = new byte[2];
    private SeekBar seekbar_volume;
    /**
     * True while the volume bar is not being dragged; incoming volume reports move the bar only
     * while it is true, so a report cannot fight the user's finger.
     */
    private boolean flagVolume = true;
    /**
     * Formatted total length from the last duration reply, appended after " of " in every
     * elapsed-time text; it stays empty until that reply arrives.
     */
    private String songDuration = "";
    private RelativeLayout ptmInfo;
    TextView txtSourceMode;
    LinearLayout layoutSurround;


    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    /**
     * Last play status read from a position report; the play/pause click sets it to -1 until the
     * next report replaces it.
     */
    private int state = 0;

    private Button mNavigation;

    private FiraPopupMenu firaPopupMenu;
    /**
     * Set 200 ms after a file change, just before the file-info request goes out; the file-info
     * reply uses the file name as the title only while this is set, then clears it.
     */
    private boolean flagSong;
    /**
     * Last volume value sent during a drag, kept so the same value is not sent again on every move
     * event.
     */
    private int volumeNow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the receiver is registered because readMSG touches them as soon
        // as a frame arrives.
        view = inflater.inflate(R.layout.fragment_pas_8fn29_usbsd_nowplaying, container, false);
        initComponents(view);
        IntentFilter filter = new IntentFilter("sendingmessage");
        // The receiver is not exported, so only broadcasts from this app with the "sendingmessage"
        // action reach readMSG.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        // A popup still on screen is dismissed so it does not outlive the fragment.
        if(firaPopupMenu!=null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            firaPopupMenu.dismiss();
        }
    }

    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        next = (ImageButton) view.findViewById(R.id.next);
        previous = (ImageButton) view.findViewById(R.id.previous);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnSuperbass=(ImageButton)view.findViewById(R.id.btn_superbass);

        songtitle = (TextView) view.findViewById(R.id.song_title);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        // The play/pause click only sends a command; the icon changes later, when a status reply
        // arrives in readMSG.
        btnPlayPause.setOnClickListener(playPauseOnClickListener);


        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        mProgress.setPointerAlpha(0);

        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnSurround=(ImageButton)view.findViewById(R.id.surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround,TAG);

                Log.e("minta surround",Constants.surround.toString());

            }
        });

        layoutSurround=(LinearLayout)view.findViewById(R.id.layout_surround);
        // The surround row is shown only when the device name equals PAS8FN29, ignoring case; on
        // other devices it is GONE and takes no space.
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")){
            layoutSurround.setVisibility(View.VISIBLE);
        }else{
            layoutSurround.setVisibility(View.GONE);
        }

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art only shows the info panel; tapping the panel itself hides
                // it again.
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Mode 1 shows the SD-card label and icon, and mode 2 the USB ones; any other value leaves
        // the layout defaults.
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
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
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
                DarkModeActivity.sendmessage(Constants.next_color,TAG);

            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color,TAG);

                return true;
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // ***DP to PX***
                        Resources r = getResources();
                        // Fixes the popup width at 244 dp converted to pixels; at a display
                        // density of 3.0 this gives 732 px.
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                244, r.getDisplayMetrics());

                        // Setting menu items
                        firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, px);
                        firaPopupMenu.addMenuItem(getString(R.string.file_list));
                        firaPopupMenu.addMenuItem(getString(R.string.change_device));
                        firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                        firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                        firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                        // Set Popup Menu Item Click Event
                        firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position, long identifier) {
                                // Every menu item acts only when the device name is PAS8FN29; for
                                // other devices this handler does nothing.
                                if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")){
                                    if (position == 0) {
                                        DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                        Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);


                                    } else if (position == 1) {
                                        // Resets the shared DarkModeActivity.currentMode to 0 and
                                        // sets Constans.FROMCHANGEDEVICE, then pops this fragment
                                        // after the device list has been started.
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                    }else if(position==2){
                                        Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    }else if(position==3){
                                        Intent intent = new Intent(v.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(intent, 99);
                                    }
                                    else if (position == 4) {
                                        // The last item sends the frame built by selectMode(17)
                                        // and plays only the exit transition; no activity is
                                        // started.
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                    }
                                }
                            }

                            @Override
                            public void onMenuItemClick() {

                            }

                        });

                        // Showing the popup menu
                        firaPopupMenu.show();

                    }
                });

        // The volume bar spans 0 to 30, and each value is sent as one char through setVolume.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // While a finger is down, flagVolume blocks incoming volume reports. Each move
                // that changes the value sends it at once, and the release schedules a final send.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // send only when the value actually changed
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, the final value is sent again 500 ms later, and
                        // flagVolume is turned back on in the same step, so volume reports
                        // arriving during that gap still cannot move the bar.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the event to the SeekBar itself, so its normal drag
                // handling still updates the progress.
                return false;
            }
        });


        int color = getResources().getColor(R.color.colorAccent);
        mProgress.setPointerColor(color);
        mProgress.setPointerHaloColor(color);
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // touchSeekTime is set before the seek frame goes out so the next position report
                // is skipped.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds. For example, 3725000 gives 3725 s, so sec 5, min 62
                // % 60 = 2 and hour 1, shown as " 1:02:05 of " plus the duration; %2d pads the
                // hour with a space.
                int dur = seekBar.getProgress();
                dur /= 1000;
                int sec = dur % 60;

                int duration = dur / 60;
                int min = duration % 60;

                int hour = duration / 60;
                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
            }
        });
        songtitle.setSelected(true);
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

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

        // The action bar is set up only if the layout contains a toolbar, and it gets a fixed
        // title.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        // Next and previous get their listeners here, after all views are bound.
        setSongDetails();
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // The popup is dismissed when the fragment pauses, so it does not stay over another
        // screen.
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Attaches next and previous handlers that only send commands; the null checks skip any button
     * the layout lacks.
     */
    private void setSongDetails() {
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.next,TAG);
                }
            });
        }
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev,TAG);
                }
            });
        }
    }


    ///////SONG LOGIC////////

    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause,TAG);
            state = -1;
        }
    };

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause,TAG);
            // -1 marks a play/pause command as pending until the next position report writes the
            // real status.
            state = -1;
        }
    };


    //////END OF SONG LOGIC/////

    public void readMSG(byte[] msg) {
        // Frames carry a reference byte at index 3 and a command byte at index 4, and each handler
        // reads fixed offsets after them. The catch-all around the parsing drops a frame that
        // throws, for example one shorter than an index read.
        Log.e(TAG, DarkModeActivity.bytesToHex(msg));
        // Frames are ignored entirely while USBSDListActivity.requestAllSong is true, so list
        // replies do not change this screen.
        if (!USBSDListActivity.requestAllSong) {
            byte reference = msg[3];
            byte command = msg[4];
            byte[] message;
            String stringValue = "";
            try {
                if (reference == (byte) 131) {
                    if (command == 32) {
                        // Status 3 shows the pause icon, and 0 and 4 show the play icon; any other
                        // value leaves the icon unchanged.
                        int status = DarkModeActivity.hexToInt(msg[6]);
                        if (status == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (status == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (status == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }
                        if (status == 4 || status == 0) {
                            // Bytes 15 to 18 hold the position in ms, read by parsing their hex
                            // text in base 16. For example, 00 03 93 87 gives 234375 ms, shown as
                            // " 0:03:54".
                            int durStart = 15, durEnd = 19;
                            byte[] curtime = Arrays.copyOfRange(msg, durStart, durEnd);
                            int length = (int) Long.parseLong(DarkModeActivity.bytesToHex(curtime), 16);
                            int seconds = length / 1000;
                            int sec = seconds % 60;
                            int duration = seconds / 60;
                            int min = duration % 60;
                            int hour = duration / 60;
                            elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                            mProgress.setProgress(length);
                            // The three requests use the same delay on one Handler, so they run in
                            // posting order: song info, then title, then artist.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.songinfo,TAG);
                                }
                            }, 100);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.title,TAG);
                                }
                            }, 100);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.artist,TAG);
                                }
                            }, 100);

                        }
                        // A request_ptm follows every reply of this kind, whatever the status.
                        DarkModeActivity.sendmessage(Constants.request_ptm,TAG);

                    } else if (command == 33) {
                        // The duration uses the same four bytes as the position. The bar's maximum
                        // is set to the raw milliseconds so that it matches the position values
                        // passed to setProgress.
                        int durStart = 15, durEnd = 19;
                        byte[] duration = Arrays.copyOfRange(msg, durStart, durEnd);
                        int length = (int) Long.parseLong(DarkModeActivity.bytesToHex(duration), 16);
                        length = length / 1000;
                        int sec = length % 60;

                        int dur = length / 60;
                        int min = dur % 60;

                        int hour = dur / 60;
                        songDuration = String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
                        mProgress.setMax((int) Long.parseLong(DarkModeActivity.bytesToHex(duration), 16));

                        DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
                    }

                }

                // A title reply puts a charset code in byte 6, which goes to
                // Utility.convertByCharset, and a byte count in byte 7, with the text starting at
                // byte 8. A count of 0 leaves stringValue empty.
                if (reference == (byte) 131 && command == 48) {
                    int charset = DarkModeActivity.hexToInt(msg[6]);
                    int count = DarkModeActivity.hexToInt(msg[7]);
                    if(count!=0){
                        message = Arrays.copyOfRange(msg, 8, count+8);
                        stringValue = Utility.convertByCharset(message,charset);
                    }


                    Log.e("USBSDNowplaying", "Name: " + stringValue);
                    if (stringValue != "") {
                        songtitle.setText(stringValue);
                        if (!songtitle.equals(stringValue)) {
                            songTitle = stringValue;
                        }
                    }
                    // A title reply chains requests for the artist and the song info.
                    DarkModeActivity.sendmessage(Constants.artist,TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo,TAG);

                } else if (reference == (byte) 131 && command == 49) {
                    int charset = DarkModeActivity.hexToInt(msg[6]);
                    int count = DarkModeActivity.hexToInt(msg[7]);
                    if(count!=0){
                        message = Arrays.copyOfRange(msg, 8, count+8);
                        stringValue = Utility.convertByCharset(message,charset);
                    }
                    DarkModeActivity.sendmessage(Constants.request_ptm,TAG);
                    // The artist is shown even when empty, which clears the previous artist.
                    songArtist = stringValue;
                    songartist.setText(stringValue);

                } else if (reference == (byte) 139 && command == 3) {
                    if (!USBSDListActivity.requestAllSong) {
                        // Only 14-byte frames are handled. Bytes 9 to 12 hold the position in ms,
                        // bytes 7 and 8 the file id, byte 5 the status and byte 6 the repeat mode.
                        if(msg.length==14){
                            int durStart = 9, durEnd = 13;
                            byte[] duration = Arrays.copyOfRange(msg, durStart, durEnd);
                            int length = (int) Long.parseLong(DarkModeActivity.bytesToHex(duration), 16);
                            int seconds = length / 1000;
                            int sec = seconds % 60;

                            int duration2 = seconds / 60;
                            int min = duration2 % 60;

                            int hour = duration2 / 60;
                            Log.e("ptm", "readMSG: " + touchSeekTime);
                            // Right after a user seek this report is skipped once (see
                            // touchSeekTime), and the flag is cleared.
                            if (!touchSeekTime) {
                                Log.e("ptm", "readMSG: " + String.format("%02d", min) + ":" + String.format("%02d", sec));
                                elapsedtime.setText(String.format("%2d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " of " + songDuration);
                                mProgress.setProgress(length);
                            } else {
                                touchSeekTime = false;
                            }

                            // When the file id changes, the progress and title are cleared,
                            // stop_ptm is sent and the new id is stored.
                            if (!(curFile[0] == msg[7] && curFile[1] == msg[8])) {
                                Log.e("usbsdnow", "file beda ");
                                mProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                                songtitle.setText("");
                                curFile[0] = msg[7];
                                curFile[1] = msg[8];
                                // An id of 0,0 triggers no info request. Otherwise, after 200 ms
                                // flagSong is set and a file-info frame for the new id goes out,
                                // followed by song info.
                                if (curFile[0] != 0 || curFile[1] != 0) {
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            flagSong = true;
                                            DarkModeActivity.sendmessage(getInfoFile(),TAG);
                                            DarkModeActivity.sendmessage(Constants.songinfo,TAG);
                                        }
                                    }, 200);
                                }

                            } else {
                                Log.e("usbsdnow", "file sama ");
                            }
                            int status = DarkModeActivity.hexToInt(msg[5]);
                            if (btnPlayPause != null) {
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
                            }
                            state = status;

                            int repeat = DarkModeActivity.hexToInt(msg[6]);
                            Log.e("setrepeat", "repeat : " + repeat);
                            // The repeat byte from the same frame drives the repeat icon.
                            updateRepeatState(repeat);
                        }

                    }
                } else if (reference == (byte) 130 && command == 4) {
                    // Frames of 22 bytes or fewer are skipped. Byte 22 holds the byte length of
                    // the name that starts at byte 23; a length of 10 copies bytes 23 to 32.
                    if(msg.length>22){
                        int charset = DarkModeActivity.hexToInt(msg[22]);
                        if(charset!=0){
                            message = Arrays.copyOfRange(msg, 23, charset+23);
                            stringValue = new String(message);
                            // With MCU "BP" the name keeps the platform default decoding; for any
                            // other MCU it is decoded as UTF-16LE, two bytes per character.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    stringValue = new String(message, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            hexarrayToInt(Arrays.copyOfRange(msg, 5, 7));
                            // In Java regex, \p{Print} is printable ASCII by default, so control
                            // characters and any non-ASCII characters are stripped from the
                            // displayed title.
                            String stringVal = stringValue.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + stringValue + " title :  " + stringVal);
                            // The file name becomes the title only after a file change (flagSong)
                            // and only while the title view is empty, so it does not replace a
                            // title already shown.
                            if (flagSong) {
                                if (songtitle.getText() == "") {
                                    songtitle.setText(stringVal);
                                    songTitle = stringVal;
                                }
                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + stringValue);

                                if (songTitle == "") {
                                    if (!songTitle.equals(stringVal)) {
                                        songTitle = stringVal;
                                        Log.e("playbackAction", "title : " + songTitle);
                                    }
                                }
                            }
                            // flagSong is cleared after one file-info reply, and a title request
                            // follows, whose reply (131/48) can replace the file name with the
                            // song title.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title,TAG);
                        }
                    }
                } else if (reference == (byte) 139 && command == 5) {
                    // In a volume reply, byte 5 is the mute flag (0 shows the normal icon,
                    // anything else the muted icon) and byte 6 is the volume level.
                    int mute = DarkModeActivity.hexToInt(msg[5]);
                    int volume = DarkModeActivity.hexToInt(msg[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    // The volume level updates the bar only when no drag is in progress.
                    if (flagVolume) {
                        seekbar_volume.setProgress(volume);
                    }
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                }else if (reference == (byte) 131 && command == 10) {
                    // no action for this message
                } else if (reference == (byte) 139 && command == 11) {
                    // Byte 6 carries the light mode, which Constans.changeBgLight applies to the
                    // light button.
                    int mode = DarkModeActivity.hexToInt(msg[6]);

                    Constans.changeBgLight(btnLight, mode);

                }else if (reference == (byte) (139) && command == 12) {
                    Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(msg));
                    // Byte 5 is the surround state: 0 shows the off icon and 1 the on icon, and
                    // any other value leaves the icon as it was.
                    int surr = DarkModeActivity.hexToInt(msg[5]);

                    Log.e(TAG, "surround: "+surr);
                    if (surr==0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if(surr==1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Builds a 10-byte request. Byte 2 holds the payload length 4, bytes 3 and 4 the reference and
     * command, bytes 7 and 8 the current file id, and byte 9 a checksum.
     */
    public byte[] getInfoFile(){
        int len = 4;
        byte[] msg = new byte[len + 6];
        msg[0] = (byte) 0x55;
        msg[1] = (byte) 0xAA;
        msg[2] = (byte) len;
        msg[3] = (byte) 0x02;
        msg[4] = (byte) 0x04;
        msg[5] = (byte) 0x00;
        msg[6] = (byte) 0x00;
        msg[7] = curFile[0];
        msg[8] = curFile[1];
        int checksum = 0;
        // The checksum is the negated sum of bytes 2 to 8, so bytes 2 to 9 add up to 0 mod 256.
        // For id 00 05 the sum is 4+2+4+0+0+0+5 = 15, so byte 9 is (byte) -15 = 0xF1.
        for (int i = 2; i < len + 5; i++) {
            checksum += msg[i];
        }
        msg[9] = (byte) (0 - checksum);
        return msg;

    }
    /**
     * Parses the hex text of the bytes in base 16, most significant first: {0x01, 0x2C} gives
     * "012C", which is 300. Integer.parseInt throws for results above Integer.MAX_VALUE.
     */
    public int hexarrayToInt(byte[] hexArray){
        return Integer.parseInt(DarkModeActivity.bytesToHex(hexArray), 16);
    }
    /**
     * Repeat mode 0 shows the repeat-on icon, 2 repeat-once and 3 shuffle. The checks stop icon
     * changes once the view is gone or the fragment is detached.
     */
    public void updateRepeatState(int repeatMode) {
        if (repeat != null && getActivity() != null) {
            switch (repeatMode) {
                case 0:
                    repeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                case 1:
                    // Mode 1 leaves the icon as it was.
                    break;
                case 2:
                    repeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 3:
                    repeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
            }
        }
    }
    /**
     * Feeds each "sendingmessage" broadcast into readMSG on the thread that delivers broadcasts.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // Only the "databuff" byte array is parsed; the "title" extra is just logged.
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };



}
