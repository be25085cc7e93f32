/*
 * Shows the now-playing screen for a USB or SD-card source on a connected audio device. Button
 * taps send command frames through DarkModeActivity.sendmessage. The device's replies come back as
 * "sendingmessage" broadcasts carrying a "databuff" byte array, and readMSG sorts them by bytes 3
 * and 4 to update the play icon, elapsed time, duration, title, artist, bazzoke and surround
 * icons, and the equalizer index. Several fields carry state between frames: curFile holds the
 * current file id, songDuration is the text added after " of ", and flagSong lets one file-info
 * reply set the title. The static touchSeekTime makes the next position report after a seek be
 * skipped.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * Fragment whose views must exist before any frame reaches readMSG, since each handler writes
 * straight to them.
 */
public class PAS22_USBSDNowPlaying extends Fragment {

    ImageView imvAlbumArt;
    ImageButton btnNext, btnPlayPause, btnPrevious, btnBazzoke, btnSurround, btnBack, btnPopupMenu, btnEq;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime, txtSourceMode;

    /**
     * Used both as the log tag and as the sender tag passed with every sendmessage call.
     */
    private String TAG = PAS22_USBSDNowPlaying.class.getSimpleName();
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte file id taken from bytes 7-8 of 0x8B/0x03 frames. It starts as {0,0}, so the first
     * non-zero id the device reports counts as a change of file. getInfoFile copies it into its
     * request frame.
     */
    private byte[] curFile = new byte[2];
    private boolean flagVolume = true;
    /**
     * Holds the play-state byte from the last 14-byte 0x8B/0x03 frame, and is set back to -1
     * whenever play/pause is tapped.
     */
    private int state = -1;

    Dialog dialogEq;

    private View view;
    /**
     * Equalizer index from byte 5 of 0x84/0x05 or 0x84/0x06 frames; openDialog passes one more
     * than this to the list adapter.
     */
    private int eq_now;

    private RelativeLayout ptmInfo;
    private FiraPopupMenu firaPopupMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas22_nowplaying_usbsd, container, false);
        initComponents(view);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. The
        // registration is paired with the unregister in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView so that frames stop reaching views that are
        // being destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
        // The popup and dialog are kept in fields so they can be closed here and in onPause rather
        // than outliving the fragment's window.
        if (firaPopupMenu!=null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            firaPopupMenu.dismiss();
        }
        if (dialogEq != null){
            dialogEq.dismiss();
        }
    }



    /**
     * Binds every view used by readMSG, wires the buttons to command frames and sets the source
     * label from the stored mode. It has to run on the freshly inflated layout before the receiver
     * can deliver a frame.
     */
    public void initComponents(View view){

        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);

        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        circularSeekBarProgress.setPointerAlpha(0);
        txtSongTitle.setSelected(true);

        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back removes this fragment from the back stack and plays the
                // slide-out-to-the-right animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap shows the info panel and posts its own 5000 ms hide. A tap at 0 s
                // followed by one at 3 s therefore hides the panel at 5 s, not at 8 s.
                Handler handler = new Handler();
                if(ptmInfo.getVisibility() != View.VISIBLE){
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);

            }
        });

        // Tapping the panel hides it at once, ahead of any pending delayed hide.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                // 244 dp converted to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // construct it
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                // customize it
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // handle item clicks

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        Intent intent;
                        // Item 0 sends Constants.stop_ptm before opening the file list for result
                        // code 1. Item 1 resets DarkModeActivity.currentMode, opens the device
                        // list for result code 99, raises Constans.FROMCHANGEDEVICE and pops this
                        // fragment.
                        switch (i) {
                            case 0:
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                                intent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                break;
                            case 1:
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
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

        // Mode 1 shows the SD-card label and icon and mode 2 shows the USB ones; any other value
        // leaves the layout's defaults in place.
        int mode = PreferencesUtility.getMode();
        switch (mode){
            case 1:
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            case 2:
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
        }

        // The pointer is given a color even though its alpha was set to 0 above, so only its halo
        // color is likely to show.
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
                // Raising the flag makes the next 0x8B/0x03 frame skip its position update, so the
                // seek bar does not jump back to a position reported before the seek arrived.
                touchSeekTime = true;
                // Progress is in milliseconds. For 3725000 ms: sec=3725, min=62, detik=5, mnt=2,
                // jam=1, so the text reads " 1:02:05 of " plus songDuration; %2d pads the hour
                // with a space.
                int sec = seekBar.getProgress() / 1000;
                int min = sec / 60;
                int detik = sec % 60;
                int mnt = min % 60;
                int jam = min / 60;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()),TAG);
                txtElapsedTime.setText(String.format("%2d", jam) + ":" + String.format("%02d", mnt) + ":" +
                        String.format("%02d", detik) + " of " + songDuration);

            }
        });

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constans.BAZZOKE is cleared before the toggle is sent. The icon itself changes
                // only when the device answers with a 0x8B/0x0B frame.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke,TAG);

            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround,TAG);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next,TAG);
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prev,TAG);
            }
        });

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
    }
    /**
     * Duration text built from a 0x83/0x21 frame. It stays empty until that frame arrives, so the
     * elapsed label ends in " of " until then.
     */
    private String songDuration="";

    CircularSeekBar circularSeekBarProgress;
    /**
     * Static, so it is shared by every instance of this fragment. It is set by the seek listener
     * and cleared by readMSG.
     */
    public static boolean touchSeekTime = false;
    /**
     * Takes the "databuff" bytes from each broadcast and hands them to readMSG on the main thread,
     * where the receiver runs. The "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB","onReceive: "+intent.getStringExtra("title"));
            byte[] bytes = intent.getByteArrayExtra("databuff");
            readMSG(bytes);
        }
    };

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The icon is not changed here; it switches only when the device reports its new play
            // state.
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };
    MaterialDrawableBuilder builder;

    public static boolean isPlayPauseAnimating = false;

    /**
     * Builds a new dialog on every call and replaces the field. The adapter gets eq_now + 1, so
     * eq_now 2 is passed as 3.
     */
    public void openDialog(){

        dialogEq = new Dialog(getContext());
        dialogEq.setContentView(R.layout.dialog_equalizer);

        String[] id = Constans.LIST_EQUALIZER;
        EqualizerListAdapter adapter = new EqualizerListAdapter(dialogEq, id, eq_now + 1);
        ListView lvEq = (ListView) dialogEq.findViewById(R.id.list);
        lvEq.setAdapter(adapter);

        dialogEq.show();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open popup or equalizer dialog when the fragment leaves the foreground.
        if (firaPopupMenu!=null){
            firaPopupMenu.dismiss();
        }
        if (dialogEq != null){
            dialogEq.dismiss();
        }
    }


    /**
     * Reply frames are told apart by bytes 3 and 4, and nothing is done while
     * USBSDListActivity.requestAllSong is true. Any exception from a short frame or a bad parse is
     * caught below and discarded. View updates made before the exception stay applied.
     */
    public void readMSG(byte[] data) {
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        if (!USBSDListActivity.requestAllSong) {
            try {
                // Play-state report: byte 6 is 0 or 4 for the play icon and 3 for the pause icon.
                if (data[3] == (byte) 0x83 && data[4] == (byte) 0x20) {
                    int value = DarkModeActivity.hexToInt(data[6]);
                    if (value == 0) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (value == 3) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if(value == 4){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    // For 0 or 4, bytes 15-18 are read as one base-16 millisecond count. With two
                    // hex digits per byte, 00 01 5F 90 gives 90000 ms and " 0:01:30". The three
                    // follow-up requests share the same 100 ms delay on one handler, so they go
                    // out in the order they were posted.
                    if (value == 4 || value==0){
                        int sec = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,15,19)),16) / 1000;
                        int min = sec / 60;
                        int detik = sec % 60;
                        int mnt = min % 60;
                        int jam = min / 60;
                        txtElapsedTime.setText(String.format("%2d", jam) + ":" + String.format("%02d", mnt) + ":" +
                                String.format("%02d", detik) + " of " + songDuration);
                        circularSeekBarProgress.setProgress((int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,15,19)),16));
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                            }
                        }, 100);
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.title, TAG);
                            }
                        },100);
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DarkModeActivity.sendmessage(Constants.artist, TAG);
                            }
                        },100);

                    }
                    // Every 0x83/0x20 frame ends by requesting Constants.request_ptm again.
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (data[3] == (byte) 0x83 && data[4] == (byte) 0x21) {
                    // Duration report: bytes 15-18 in milliseconds become both songDuration and
                    // the seek bar maximum, so progress and max share one unit.
                    int sec = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,15,19)),16) / 1000;
                    int min = sec / 60;
                    int detik = sec % 60;
                    int mnt = min % 60;
                    int jam = min / 60;
                    songDuration = String.format("%2d", jam) + ":" + String.format("%02d", mnt) + ":" +
                            String.format("%02d", detik) ;
                    circularSeekBarProgress.setMax((int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,15,19)),16));
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                } else if (data[3] == (byte) 0x83 && data[4] == (byte) 0x30) {
                    // Title report: byte 7 gives the length and the name starts at byte 8, decoded
                    // with the platform default charset. Arrays.copyOfRange pads with zeros if the
                    // length runs past the end of the frame. A length of 0 leaves the name empty.
                    int panjang = DarkModeActivity.hexToInt(data[7]);
                    String name = "";
                    if (panjang != 0) {
                        name = new String(Arrays.copyOfRange(data, 8, 8 + panjang));
                    }
                    Log.e("USBSDNowplaying", "Name: " + name);
                    if (name != ""){
                        txtSongTitle.setText(name);
                        if (!txtSongTitle.equals(name)){
                            songTitle = name;
                        }
                    }
                    // After a title arrives, the artist and song info are requested.
                    DarkModeActivity.sendmessage(Constants.artist,TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo,TAG);
                } else if (data[3] == (byte) 0x83 && data[4] == (byte) 0x31) {
                    // Artist report, with the same layout as the title: byte 7 is the length and
                    // the text starts at byte 8. A length of 0 yields an empty artist.
                    int panjang = DarkModeActivity.hexToInt(data[7]);
                    byte[] artist = new byte[0];
                    if (panjang != 0) {
                        artist = Arrays.copyOfRange(data, 8, 8 + panjang);
                    }
                    String aname = new String(artist);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songArtist = aname;
                    txtSongArtist.setText(aname);
                } else if (data[3] == (byte) 0x8B && data[4] == (byte) 0x03) {

                    if (USBSDListActivity.requestAllSong == false) {
                        // Only 14-byte status frames are handled. Bytes 9-12 hold the position in
                        // ms, 7-8 the file id, 5 the play state and 6 the repeat value, which is
                        // only logged.
                        if(data.length == 14) {
                            int sec = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,9,13)),16) / 1000;
                            int min = sec / 60;
                            int detik = sec % 60;
                            int mnt = min % 60;
                            int jam = min / 60;
                            Log.e("ptm", "readMSG: "+touchSeekTime );
                            // A seek was just made, so this one stale position is skipped and the
                            // flag is cleared for the next frame.
                            if(touchSeekTime == false){
                                Log.e("ptm", "readMSG: " + String.format("%02d", mnt) + ":" +
                                        String.format("%02d", detik));
                                txtElapsedTime.setText(String.format("%2d", jam) + ":" + String.format("%02d", mnt) + ":" +
                                        String.format("%02d", detik) + " of " + songDuration);
                                circularSeekBarProgress.setProgress((int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,9,13)),16));
                            }else {
                                touchSeekTime = false;
                            }

                            // A different file id resets progress, sends Constants.stop_ptm,
                            // clears the title and stores the new id.
                            if (curFile[0] == data[7] && curFile[1] == data[8]) {
                                Log.e("usbsdnow", "file sama ");
                            } else {
                                Log.e("usbsdnow", "file beda ");
                                circularSeekBarProgress.setProgress(0);
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                                txtSongTitle.setText("");
                                curFile[0] = data[7];
                                curFile[1] = data[8];
                                // An id of 00 00 is stored but triggers no request. Any other id,
                                // 200 ms later, raises flagSong and asks for the file's info and
                                // song info.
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

                            // Same state codes as the 0x83/0x20 frame: 0 for stop and 4 for pause
                            // both show the play icon, and 3 shows the pause icon.
                            int value = DarkModeActivity.hexToInt(data[5]);
                            if (btnPlayPause != null) {
                                if (value == 0) {
                                    Log.e("usbsd", "readMSG: stop" );
                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                } else if (value == 3) {
                                    Log.e("usbsd", "readMSG: playing" );

                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                } else if(value == 4){
                                    Log.e("usbsd", "readMSG: pause" );

                                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                }
                            }
                            state = value;
                            int repeat = DarkModeActivity.hexToInt(data[6]);
                            Log.e("setrepeat", "repeat : "+repeat );
                        }

                    }
                } else if (data[3] == (byte) 0x82 && data[4] == (byte) 0x04) {
                    // File-info reply: byte 22 is a byte count and the name starts at byte 23 in
                    // UTF-16LE, so a count of 6 gives 3 characters. A count of 0 does nothing.
                    if(data.length > 22) {
                        int acount = DarkModeActivity.hexToInt(data[22]);
                        if (acount != 0) {
                            byte[] alb = Arrays.copyOfRange(data, 23, acount + 23);
                            String album = "";
                            try {
                                album = new String(alb, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            hexarrayToInt(Arrays.copyOfRange(data,5,7));
                            // Java's \p{Print} covers only printable ASCII, so control characters
                            // and all non-ASCII letters are removed.
                            final String finalAlbum = album.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + album);
                            // flagSong is set only by the delayed request after a file change, so
                            // only that reply may fill an empty title. The flag is cleared
                            // afterwards so later replies leave the title alone.
                            if (flagSong) {
                                if (txtSongTitle.getText() == "") {
                                    txtSongTitle.setText(finalAlbum);
                                    songTitle = finalAlbum;
                                }
                                Log.e("cekcek", "songTitle : "+songTitle+" vs name : "+album );
                                if (songTitle == ""&& !songTitle.equals(finalAlbum)){
                                    songTitle = finalAlbum;
                                    Log.e("playbackAction","title : "+songTitle);
                                }
                            }
                            flagSong = false;
                            // Each handled file-info reply is followed by a title request.
                            DarkModeActivity.sendmessage(Constants.title, TAG);
                        }
                    }
                } else if (data[3] == (byte)0x8B && data[4] == (byte)0x0B) {
                    // Byte 5 non-zero shows bazzoke on. Byte 6 of 0 or 1 sets the surround icon,
                    // and any other value leaves it as it was.
                    int bazzoke = DarkModeActivity.hexToInt(data[5]);
                    int light = DarkModeActivity.hexToInt(data[6]);
                    Log.e(TAG, "bazzoke: "+bazzoke );
                    Log.e(TAG, "light: "+light );
                    Log.e(TAG, "readMSG() returned: " + bazzoke);
                    if (bazzoke == 0x00) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                    if (light == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (light == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                } else if (data[3] == (byte)0x83 && data[4] == (byte)0x0A) {
                    // volume report, ignored here
                } else if (data[3] == (byte)0x84 && data[4] == (byte)0x06) {
                    // Either equalizer frame stores byte 5 as the index the next openDialog will
                    // highlight.
                    eq_now = DarkModeActivity.hexToInt(data[5]);
                } else if (data[3] == (byte)0x84 && data[4] == (byte)0x05) {
                    eq_now = DarkModeActivity.hexToInt(data[5]);

                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Set true only in the delayed file-info request and cleared after any handled 0x82/0x04
     * reply.
     */
    private boolean flagSong = false;
    /**
     * Builds the 10-byte file-info request: header 55 AA, fixed bytes 2-6, the curFile id in bytes
     * 7-8, and a checksum in byte 9. The checksum is the negated sum of bytes 2-8, so bytes 2-9
     * add up to 0 modulo 256. For id {00,05}: the sum is 0x0F and the checksum is 0xF1.
     */
    public byte[] getInfoFile(){
        byte[] result = new byte[10];
        result[0] = (byte) 0x55;
        result[1] = (byte) 0xAA;
        result[2] = (byte) 0x04;
        result[3] = (byte) 0x02;
        result[4] = (byte) 0x04;
        result[5] = (byte) 0x00;
        result[6] = (byte) 0x00;
        int checksum = 0;
        for (int i = 7; i < curFile.length+7; i++){
            result[i] = curFile[i-7];
        }
        for (int i = 2; i < 9; i++){
            checksum += result[i];
        }
        result[9] = (byte)(0-checksum);
        return result;
    }
    /**
     * Reads the bytes as one base-16 number from the text bytesToHex returns. With two digits per
     * byte, {0x01,0x2C} becomes "012C", which is 300.
     */
    public int hexarrayToInt(byte[] b){
        return Integer.parseInt(DarkModeActivity.bytesToHex(b),16);
    }
}
