/*
 * Shows and controls USB or SD-card playback on a connected device. Buttons, sliders and the popup
 * menu send command frames through DarkModeActivity.sendmessage. Device replies arrive as byte
 * arrays in a local broadcast, and readMSG decodes them to update the title, artist, time ring,
 * volume, repeat, surround and light controls. Many replies trigger further requests, so the
 * screen refreshes itself as a chain: a status report leads to song-info, title and artist
 * queries, and a change of file id leads to a file-info request built by getInfoFile. Shared
 * fields such as curFile, flagSong, flagVolume and the static touchSeekTime let a local action
 * suppress or steer the next incoming update.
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
import android.util.DisplayMetrics;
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

import androidx.annotation.NonNull;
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
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Fragment whose views are filled only from device frames handed to readMSG; no playback state is
 * read from anywhere else.
 */
public class PAS_10DK39_USBSDNowPlaying extends Fragment {

    /**
     * Used both as the log tag and as the sender tag passed with every sendmessage call from this
     * screen.
     */
    private String TAG = PAS_10DK39_USBSDNowPlaying.class.getSimpleName();

    private View view;
    /**
     * Last value taken from byte 5 by the fallback branch at the end of readMSG; openDialog passes
     * it to the equalizer list adapter.
     */
    private int eq_now;

    private FiraPopupMenu firaPopupMenu;

    //========View==========================================
    ImageButton btnRepeat, btnNext, btnPlayPause, btnPrev, btnVolumeDown,
            btnVolumeUp, btnEq, btnSuperbass, btnSurround, btnMute, btnLight, modeMenuButton, btnBack;
    TextView songtitle, songalbum, songartist, elapsedtime, txtSourceMode;
    private SeekBar seekBarVolume;
    CircularSeekBar circularSeekBarProgress;
    ImageView imvAlbumArt;
    private RelativeLayout ptmInfo;
    //======================================================

    private String songTitle = "";
    /**
     * The two file-id bytes (bytes 7 and 8) from the last accepted 0x8B 0x03 status frame; they
     * start as zeros and getInfoFile copies them into its request.
     */
    private byte[] curFile = new byte[2];
    /**
     * False while the volume slider is being touched, so incoming volume reports do not move the
     * thumb under the user's finger.
     */
    private boolean flagVolume = true;

    public static boolean isPlayPauseAnimating = false;
    private String songDuration = "";

    /**
     * Set when the user releases the time ring; the next position report is then skipped once so
     * the ring does not jump back before the device applies the seek.
     */
    public static boolean touchSeekTime = false;
    /**
     * Set just before a file-info request goes out after a file change; only a 0x82 0x04 reply
     * that arrives while it is set may fill an empty title, and the reply clears it.
     */
    private boolean flagSong;
    /**
     * Last volume sent during a drag, compared on each move so one slider value is sent only once.
     */
    private int volumeNow;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The receiver is registered here and unregistered in onDestroy, so readMSG only runs
        // while this fragment exists; it accepts only broadcasts with action "sendingmessage" from
        // this app, because the receiver is not exported.
        view = inflater.inflate(R.layout.fragment_pas_10df22_nowplaying_usbsd, container, false);

        initComponents(view);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    /**
     * Dismissing the popup here and in onPause keeps the menu from outliving the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(this.getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds every view and wires its handler; most buttons send one fixed command and rely on a
     * later device report to change their icon.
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
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        btnSurround = view.findViewById(R.id.surround);
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        songtitle.setSelected(true);
        ptmInfo = view.findViewById(R.id.ptm_info);
        // Tapping the album art only reveals the info panel, and tapping the panel itself hides it
        // again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final Point point = new Point();
                display.getSize(point);

                // The popup width is 244 dp converted to pixels for the current screen density.
                int value = 244;
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, dimensionInDp);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above, so adding or
                        // reordering items requires changing these cases too.
                        switch (position) {

                            // Playback updates are stopped before the file list opens.
                            case 0:
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                return;
                            // Resets the current mode to 0, marks the change-device flow in
                            // Constans, then leaves this screen while the device list opens.
                            case 1:
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                return;
                            case 2:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                return;
                            case 3:
                                intent = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                return;
                            // Sends the frame that DarkModeActivity.selectMode builds from the
                            // value 17; this screen stays open.
                            case 4:
                                int turnoff = 17;
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(turnoff), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                return;
                            default:
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });

                firaPopupMenu.show();
            }
        });

        // The slider covers volume steps 0 to 30, and the value sent with setVolume is the slider
        // progress cast to a char.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // 500 ms after release the final slider value is sent once more and
                        // flagVolume is re-enabled, so reports that arrive during that delay still
                        // leave the thumb alone.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                    // Blocks the volume-report branch of readMSG from moving the thumb until the
                    // delayed release task runs.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    // Sends volume live while dragging, but only when the value differs from the
                    // last one sent; for example, moving within step 12 sends nothing after the
                    // first 12.
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }

                // Returning false leaves the touch to the SeekBar, so the thumb still moves
                // normally.
                return false;
            }
        });

        // Mode 1 selects the SD-card label and icon and mode 2 selects USB; any other value keeps
        // the defaults from the layout.
        switch (PreferencesUtility.getMode()) {
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_icon);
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
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // The ring's progress is in milliseconds, because readMSG sets its maximum from
                // the song length in ms, so the seek value is sent unchanged.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Converts milliseconds to h:mm:ss, where hours are space-padded to two
                // characters; for example, 3723000 gives s=3723, m=62, s1=3, m1=2, h=1, which
                // shows " 1:02:03 of " followed by songDuration.
                int timeSeek = seekBar.getProgress();
                int s = timeSeek / 1000;
                int m = s / 60;
                int s1 = s % 60;
                int m1 = m % 60;
                int h = m / 60;
                elapsedtime.setText(String.format("%2d", h) + ":" + String.format("%02d", m1) + ":" + String.format("%02d", s1) + " of " + songDuration);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });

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

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });

        // Only runs when the layout includes a toolbar, which then becomes the activity's action
        // bar with an up arrow.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (null != toolbar) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }
    }

    /**
     * Opens the equalizer choices in a dialog with the current equalizer value marked; the adapter
     * receives the dialog itself.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        EqualizerListAdapter adapter = new EqualizerListAdapter(dialog, Constans.LIST_EQUALIZER, eq_now);
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        listView.setAdapter(adapter);

        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }


    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
        }
    };

    /**
     * Each broadcast carries the raw reply in the "databuff" extra; the "title" extra is only
     * logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] databuff = intent.getByteArrayExtra("databuff");

            readMSG(databuff);
        }
    };

    /**
     * Dispatches on byte 3 (cmd) and byte 4 (data) of a reply frame. Bytes 3 and 4 are read
     * outside the try block, so a frame shorter than five bytes throws out of this method. Inside
     * the try block, any exception, such as an index past the end of a short frame or a bad hex
     * parse, ends processing of that frame silently.
     */
    public void readMSG(byte[] databuff) {

        Log.e(TAG, DarkModeActivity.bytesToHex(databuff));
        // While the USB/SD list activity is collecting all songs, every frame is ignored here so
        // list replies do not change this screen.
        if (!USBSDListActivity.requestAllSong) {
            byte cmd = databuff[3];
            byte data = databuff[4];
            try {
                if (cmd == (byte) 0x83) {
                    // Byte 6 holds a play state: 0 and 4 show the play icon, and 3 shows the pause
                    // icon.
                    if (data == (byte) 0x20) {
                        int i = DarkModeActivity.hexToInt(databuff[6]);
                        if (i == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (i == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (i == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }

                        // Only when stopped or paused (0 or 4) is the position read here and the
                        // song info, title and artist re-requested.
                        if (i == 4 || i == 0) {
                            // Bytes 15 to 18 are read as one big-endian number in milliseconds by
                            // parsing their hex text in base 16; parseLong followed by an int cast
                            // keeps values above the int range from failing the parse.
                            i = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 15, 19)), 16);
                            int s = i / 1000;
                            int m = s / 60;
                            int s1 = s % 60;
                            int m1 = m % 60;
                            int h = m / 60;
                            elapsedtime.setText(String.format("%2d", h) + ":" + String.format("%02d", m1) + ":" + String.format("%02d", s1) + " of " + songDuration);

                            circularSeekBarProgress.setProgress(i);
                            // All three requests share the same 100 ms delay and run in posting
                            // order on this thread: song info, then title, then artist.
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
                        // Every 0x83 0x20 frame ends by requesting playback updates again, which
                        // keeps the status chain going.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    } else if (data == (byte) 0x21) {
                        // The song length in ms comes from the same bytes 15 to 18 and is used
                        // twice: as the text suffix shown after the elapsed time and as the ring's
                        // maximum.
                        int i = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 15, 19)), 16);
                        int s = i / 1000;
                        int m = s / 60;
                        int s1 = s % 60;
                        int m1 = m % 60;
                        int h = m / 60;
                        songDuration = String.format("%2d", h) + ":" + String.format("%02d", m1) + ":" + String.format("%02d", s1);
                        circularSeekBarProgress.setMax(i);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    }
                }

                // Title frame: byte 6 is a charset code passed to Utility.convertByCharset, byte 7
                // is the text length, and the text starts at byte 8.
                if (cmd == (byte) 0x83 && data == (byte) 0x30) {
                    String text3;
                    int chartype = DarkModeActivity.hexToInt(databuff[6]);
                    int lentitle = DarkModeActivity.hexToInt(databuff[7]);
                    Log.e(TAG, "charset: " + chartype + "");
                    // A zero length leaves the title view unchanged, but the artist and song-info
                    // requests below are still sent.
                    if (lentitle != 0) {
                        byte[] title = Arrays.copyOfRange(databuff, 8, 8 + lentitle);
                        text3 = Utility.convertByCharset(title, chartype);
                    } else {
                        text3 = "";
                    }

                    if (text3 != "") {
                        songtitle.setText(text3);
                        if (!songtitle.equals(text3)) {
                            songTitle = text3;
                        }
                    }

                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (cmd == (byte) 0x83 && data == (byte) 0x31) {
                    String insertText = "";
                    int chartype = DarkModeActivity.hexToInt(databuff[6]);
                    int lentitle = DarkModeActivity.hexToInt(databuff[7]);

                    if (lentitle != 0) {
                        byte[] newline = Arrays.copyOfRange(databuff, 8, 8 + lentitle);
                        insertText = Utility.convertByCharset(newline, chartype);
                    }

                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songartist.setText(insertText);
                } else if (cmd == (byte) 0x8B && data == (byte) 0x03) {
                    // Accepts only status frames exactly 14 bytes long: bytes 5 to 8 are play
                    // state, repeat mode and the file id, and bytes 9 to 12 are the position in
                    // ms.
                    if (!USBSDListActivity.requestAllSong && databuff.length == 14) {
                        int i = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 9, 13)), 16);
                        int s = i / 1000;
                        int m = s / 60;
                        int s1 = s % 60;
                        int m1 = m % 60;
                        int h = m / 60;
                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // A report that arrives right after a user seek is skipped once and the
                        // flag is cleared, so only the next report moves the ring again.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", m1) + ":" + String.format("%02d", s1));
                            elapsedtime.setText(String.format("%2d", h) + ":" + String.format("%02d", m1) + ":" + String.format("%02d", s1) + " of " + songDuration);
                            circularSeekBarProgress.setProgress(i);
                        } else {
                            touchSeekTime = false;
                        }

                        // A different file id means the track changed: the ring and title are
                        // cleared, updates are stopped and the new id is stored before any file
                        // info is requested.
                        if (curFile[0] != databuff[7] || curFile[1] != databuff[8]) {
                            Log.e("usbsdnow", "file beda ");
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = databuff[7];
                            curFile[1] = databuff[8];
                            // An all-zero id sends no request; otherwise after 200 ms flagSong is
                            // set and a file-info request built from the new id is sent, followed
                            // by a song-info request.
                            if (curFile[0] != (byte) 0x00 || curFile[1] != (byte) 0x00) {
                                new Handler().postDelayed(new Runnable() {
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
                        // Byte 5 uses the same mapping as the 0x20 frame: 0 and 4 show the play
                        // icon, and 3 shows the pause icon.
                        int i2 = DarkModeActivity.hexToInt(databuff[5]);

                        if (btnPlayPause != null) {
                            if (i2 == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (i2 == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (i2 == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        // Byte 6 is handed to updateRepeatState, which changes the icon only for
                        // the values it knows.
                        int repeat = DarkModeActivity.hexToInt(databuff[6]);
                        Log.e("setrepeat", "repeat : " + repeat);
                        updateRepeatState(repeat);
                    }
                } else if (cmd == (byte) 0x82 && data == (byte) 0x04) {
                    // File-name reply: byte 22 is the name length in bytes and the name starts at
                    // byte 23; the check on length 22 keeps the length byte readable.
                    if (databuff.length > 22) {
                        int i = DarkModeActivity.hexToInt(databuff[22]);
                        if (i != 0) {
                            byte[] extract = Arrays.copyOfRange(databuff, 23, 23 + i);
                            String text2 = new String(extract);
                            // The name bytes are decoded as UTF-16LE unless Constans.MCU is "BP",
                            // in which case the platform default charset is used.
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    text2 = new String(extract, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            byte[] cuteccc = Arrays.copyOfRange(databuff, 5, 7);
                            // Strips every character outside the printable ASCII class, so the
                            // UTF-16 result keeps only those characters.
                            String name = text2.replaceAll("[^\\p{Print}]", "");
                            hexarrayToInt(cuteccc);

                            Log.e("USBSDNowplaying", "Name file: " + text2);
                            // The file name only becomes the title when this reply follows a file
                            // change and no title is shown yet, so a title already shown is not
                            // overwritten by the file name.
                            if (flagSong) {

                                if (songtitle.getText() == "") {
                                    songtitle.setText(name);
                                    songTitle = name;
                                }

                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + text2);
                                if (songTitle == "") {
                                    if (!songTitle.equals(name)) {
                                        songTitle = name;
                                        Log.e("playbackAction", "title : " + songTitle);
                                    }
                                }

                            }
                            // Clearing the flag means only the first name reply after a change is
                            // used; a title request follows.
                            flagSong = false;
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (cmd == (byte) 0x8B && data == (byte)0x05) {
                        int volume = DarkModeActivity.hexToInt(databuff[5]);
                        int maxVol = DarkModeActivity.hexToInt(databuff[6]);
                        Log.e(TAG, "flag volume: " + flagVolume);

                        // Byte 6 sets the slider position unless the user is touching it.
                        if(flagVolume){
                            seekBarVolume.setProgress(maxVol);
                        }
                        // Byte 5 picks the mute icon: zero shows ic_volume_2, and any other value
                        // shows ic_volume_off_2.
                        if(volume == 0){
                            btnMute.setImageResource(R.drawable.ic_volume_2);
                        }else{
                            btnMute.setImageResource(R.drawable.ic_volume_off_2);
                        }


                    
                } else if (cmd == (byte) 0x8B && data == (byte) 0x0C) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(databuff));
                    // Byte 5 sets the surround icon: 0 is off and 1 is on; any other value leaves
                    // the icon unchanged.
                    int surr = DarkModeActivity.hexToInt(databuff[5]);
                    Log.e(TAG, "surround: " + surr);
                    if(surr == 0){
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    }else if(surr == 1){
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                    
                } else if (cmd == (byte) 0x8B && data == (byte) 0x0B) {
                    int bazzoke = DarkModeActivity.hexToInt(databuff[5]);
                    int light = DarkModeActivity.hexToInt(databuff[6]);
                    Log.e(TAG, "bazzoke: " + bazzoke);
                    Log.e(TAG, "light: " + light);
                    // Only byte 6 changes the light button, through Constans.changeBgLight; byte 5
                    // is only logged.
                    Constans.changeBgLight(btnLight, light);
                } else if (cmd != (byte) 0x83 || data != (byte) 0x0A) {
                    if ((cmd == (byte) 0x84 && data == (byte) 0x06) || data == (byte)0x05) {

                        eq_now = DarkModeActivity.hexToInt(databuff[5]);
                    }
                }


            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the 10-byte file-info request for the file id in curFile, so it must run after
     * curFile has been updated from a status frame.
     */
    public byte[] getInfoFile() {
        byte[] getInfo = new byte[10];
        getInfo[0] = (byte) 0x55;
        getInfo[1] = (byte) 0xAA;
        getInfo[2] = (byte) 0x04;
        getInfo[3] = (byte) 0x02;
        getInfo[4] = (byte) 0x04;
        getInfo[5] = (byte) 0x00;
        getInfo[6] = (byte) 0x00;
        getInfo[7] = curFile[0];
        getInfo[8] = curFile[1];
        // The checksum covers bytes 2 to 8; for an id of 0x00 0x05 the sum is 0x04+0x02+0x04+0x05
        // = 0x0F.
        byte sum = 0;
        for (int i = 2; i < 9; i++) {
            sum += getInfo[i];
        }
        // Stores the negated sum, so bytes 2 to 9 add up to zero modulo 256; in the example above,
        // byte 9 is 0xF1.
        getInfo[9] = (byte) (0 - sum);
        return getInfo;
    }

    /**
     * Reads the bytes as one big-endian number by parsing their hex text in base 16; parseInt
     * throws for values above the int range.
     */
    public int hexarrayToInt(byte[] data) {
        String hex = DarkModeActivity.bytesToHex(data);
        return Integer.parseInt(hex, 16);
    }

    /**
     * Skips the update when the button is missing or the fragment is detached. Value 0 shows
     * repeat, 2 repeat-once and 3 shuffle; 1 and other values leave the icon as it was.
     */
    public void updateRepeatState(int repeat) {
        if (btnRepeat != null && getActivity() != null) {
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
}
