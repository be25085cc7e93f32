/*
 * Runs the now-playing screen for a USB or SD-card source on a connected audio device and controls
 * that device with byte commands. Buttons, the volume bar, the seek ring and the popup menu all
 * send commands through DarkModeActivity.sendmessage, tagged with this fragment's name. Replies
 * arrive as broadcasts with action "sendingmessage". The receiver registered in onCreateView hands
 * each byte frame to readMSG, which picks a branch by bytes 3 and 4, updates the views, and often
 * answers with the next request, so one status frame starts a chain of queries. The two file bytes
 * kept in curFile link progress frames to the file-info request built by getInfoFile.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.app.Activity;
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
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class USBSDNowPlaying extends Fragment{
    /**
     * Tag passed with every command this fragment sends and used as the log tag.
     */
    private String CT_USBSDPLAYINGNOW = "USBSDNowPlaying";

    CircularSeekBar circularSeekBarProgress;
    ImageView imvAlbumArt;
    TextView txtSongTitle;
    TextView txtSongArtist;
    TextView txtSongAlbum;
    TextView txtElapsedTime;
    TextView txtSourceMode;
    RelativeLayout ptmInfo;
    ImageButton btnPlayPause;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    ImageButton btnMute;
    ImageButton btnBazzoke;
    ImageButton btnLight;
    ImageButton btnRepeat;
    ImageButton btnEq;
    ImageButton btnSurround;
    /**
     * Rows that are shown or hidden by device name in initComponents, so some controls only appear
     * for the models listed there.
     */
    LinearLayout layoutSurround,layoutEq,layoutLight;
    ImageButton btnBack;
    ImageButton btnPopupMenu;
    SeekBar seekBarVolume;
    /**
     * Kept in a field so onPause and onDestroy can dismiss the menu if it is still showing; it is
     * null until the menu button is first pressed.
     */
    FiraPopupMenu firaPopupMenu;

    private String songTitle = "";
    private String songArtist = "";
    /**
     * Last two file-id bytes seen at indexes 7 and 8 of a progress frame. They start as zero, so
     * the first progress frame with a non-zero id counts as a file change. getInfoFile copies them
     * into its request.
     */
    private byte[] curFile=new byte[2];
    /**
     * Set just before a file-info request is sent, and cleared once a file-name frame has been
     * handled, so only the reply to that request may fill in the title.
     */
    private boolean flagSong;
    /**
     * Last volume sent while dragging, so a move event only sends a command when the bar's value
     * has really changed.
     */
    private int volumeNow;
    /**
     * False while the user's finger is on the volume bar, which keeps incoming volume frames from
     * moving the thumb under the finger.
     */
    private boolean flagVolume = true;
    /**
     * Last play state read from a progress frame; the play/pause click resets it to -1.
     */
    private int state=-1;
    /**
     * Formatted total length, added after " of " in the elapsed-time text. It stays empty until a
     * duration frame arrives.
     */
    private String songDuration="";


    /**
     * Static and shared with other code. It is set when the user finishes a seek, and the next
     * progress frame is then skipped once, so the ring keeps the chosen position instead of
     * jumping back to the older one.
     */
    public static boolean touchSeekTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nowplaying_usbsd, container, false);

        initComponents(rootView);

        // Only this action is received. The receiver is registered here and removed in onDestroy,
        // so the two calls must stay paired.
        IntentFilter i = new IntentFilter();
        i.addAction("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, i, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, i, ContextCompat.RECEIVER_NOT_EXPORTED);

        }

        return rootView;
    }

    /**
     * Each broadcast carries one raw frame under the extra "databuff", and all parsing happens in
     * readMSG on the main thread.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] buf = intent.getByteArrayExtra("databuff");
            readMSG(buf);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver added in onCreateView; after this no more frames reach readMSG.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Finds every view, sets listeners, and shows or hides device-specific rows. It must run
     * before any frame is received, because readMSG writes to these fields.
     */
    public void initComponents(View rootView) {
        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        btnNext = (ImageButton) rootView.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
        btnRepeat = (ImageButton) rootView.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);
        txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        txtSourceMode = (TextView) rootView.findViewById(R.id.source_mode);
        btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = (CircularSeekBar)rootView.findViewById(R.id.circular_seekbar);
        // A pointer alpha of zero hides the ring's drag pointer, so it looks like a progress
        // indicator even when seeking is enabled further down.
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = (ImageButton) rootView.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) rootView.findViewById(R.id.volume_up);
        btnBazzoke = (ImageButton) rootView.findViewById(R.id.bazzoke);
        btnLight = (ImageButton) rootView.findViewById(R.id.light);
        seekBarVolume=(SeekBar)rootView.findViewById(R.id.seekbar_volume);
        btnBack=(ImageButton)rootView.findViewById(R.id.btn_back);
        ptmInfo=(RelativeLayout) rootView.findViewById(R.id.ptm_info);
        btnEq=(ImageButton) rootView.findViewById(R.id.equalizer);
        btnSurround=(ImageButton) rootView.findViewById(R.id.surround);

        txtSongTitle.setSelected(true);
        layoutSurround=rootView.findViewById(R.id.layout_surround);
        layoutEq=rootView.findViewById(R.id.layout_eq);
        layoutLight=rootView.findViewById(R.id.layout_light);

        // The surround row is shown only for the four device names tested here and hidden for all
        // others.
        if ((Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522"))){
            layoutSurround.setVisibility(View.VISIBLE);
        }else {
            layoutSurround.setVisibility(View.GONE);
        }

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click posts its own hide after 5000 ms, so a second click within that time
                // does not keep the panel up any longer; the first pending hide still fires.
                final Handler handler=new Handler();

                if (ptmInfo.getVisibility()!=View.VISIBLE){
                    ptmInfo.setVisibility(View.VISIBLE);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);

                Log.e("albumart","Clicked");
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back pops this fragment off the back stack and plays the slide-right exit
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });


        // Only the light row is hidden for these names. It is never set visible here, so other
        // devices keep the layout's default.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP")){
            layoutLight.setVisibility(View.GONE);
        }

        // The equalizer row is shown for these two names and hidden for every other device.
        if ((Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321"))){
            layoutEq.setVisibility(View.VISIBLE);
        }else {
            layoutEq.setVisibility(View.GONE);
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround,"USBSDNowPlayingFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.set_repeat,CT_USBSDPLAYINGNOW);

            }
        });


        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent eq = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(eq, 1);
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });


        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute,CT_USBSDPLAYINGNOW);
            }
        });

        btnPopupMenu=(ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point mSize = new Point();
                display.getSize(mSize);

                // Popup width of 244 dp is converted to pixels for the current screen density. The
                // display size read above is not used in the width.
                int desiredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(),btnPopupMenu, desiredWidth);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // For this one device name the menu has five items (file list, change device,
                // karaoke, equalizer, turn off). All other devices get three, so the same turn-off
                // action sits at position 4 in one list and 2 in the other.
                if (Constans.DEVICE_NAME.equals("PMA9507")){
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                    firaPopupMenu.addMenuItem(getString(R.string.equalizer_lower));
                }

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int elementPosition, long id) {

                        // Positions are matched against the list built above, so adding or
                        // reordering menu items means changing both branches.
                        if (Constans.DEVICE_NAME.equals("PMA9507")) {
                            if (elementPosition == 0) {
                                // Stops the current stream before opening the file list activity.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, CT_USBSDPLAYINGNOW);
                                Intent fileList = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(fileList, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (elementPosition == 1) {
                                // Change device resets the shared mode to 0, opens the device list
                                // with request code 99, marks the change in
                                // Constans.FROMCHANGEDEVICE and pops this fragment.
                                DarkModeActivity.currentMode=0;
                                Intent deviceList = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(deviceList, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }else if (elementPosition == 2){
                                Intent karaoke  = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke,1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                            }else if (elementPosition == 3){
                                Intent eq  = new Intent(getContext(), EqualizerActivity.class);
                                startActivityForResult(eq,1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                            }
                            else if (elementPosition == 4){
                                // Turn-off item: sends the command that
                                // DarkModeActivity.selectMode builds for mode 17.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_USBSDPLAYINGNOW);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            }
                        }else {
                            if (elementPosition == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, CT_USBSDPLAYINGNOW);
                                Intent fileList = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(fileList, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (elementPosition == 1) {
                                DarkModeActivity.currentMode=0;
                                Intent deviceList = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(deviceList, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                            else if (elementPosition == 2){
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_USBSDPLAYINGNOW);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        // Volume runs from 0 to 30 on the bar, and its progress is sent as a char to
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Stops incoming volume frames from moving the bar while it is being
                        // dragged.
                        flagVolume=false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // After the finger lifts, waits 500 ms, turns incoming updates back on and
                        // sends the final value once more, so the device ends on the value where
                        // the finger let go.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                int i=((SeekBar) v).getProgress();

                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) i),CT_USBSDPLAYINGNOW);
                            }
                        }, 500);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Sends during the drag only when the value differs from the last one
                        // sent; for example, moving from 12 to 13 sends once, and small moves that
                        // stay within 13 send nothing.
                        if (volumeNow!= seekBarVolume.getProgress()) {

                            volumeNow= seekBarVolume.getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),CT_USBSDPLAYINGNOW);

                        }
                        break;

                }

                // Returning false leaves the event to the SeekBar, so the thumb still moves
                // normally.
                return false;
            }
        });

        // Mode 1 labels the source as SD card and mode 2 as USB. Any other value leaves the
        // layout's default label and image.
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

        // A non-empty software type turns on seeking with the ring. An empty one takes the else
        // branch, where all touches are consumed.
        if (!Constans.SOFTWARE_TYPE.equals("")){
            circularSeekBarProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
            circularSeekBarProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                    touchSeekTime = true;
                    // Ring progress is in milliseconds, since its max is set from the duration
                    // frame in ms. The elapsed text is updated at once without waiting for the
                    // device.
                    DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()),CT_USBSDPLAYINGNOW);
                    // For example, progress 3725000 gives 3725 s, then 62 min and 1 h; the
                    // remainders give 5 s and 2 min, so the text reads " 1:02:05 of " followed by
                    // the duration.
                    long sec = (seekBar.getProgress() / 1000);
                    long minutes = sec / 60;
                    long hours = minutes / 60;
                    sec = sec % 60;
                    minutes = minutes % 60;
                    txtElapsedTime.setText( String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", sec)+" of "+songDuration );
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }
            });
        }else {
            // seeking is disabled: swallow all touches on the progress ring
            circularSeekBarProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next,CT_USBSDPLAYINGNOW);
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prev,CT_USBSDPLAYINGNOW);
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,CT_USBSDPLAYINGNOW);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,CT_USBSDPLAYINGNOW);
            }
        });

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared flag before the toggle is sent; for some software types
                // readMSG uses this flag to pick the icon.
                Constans.BAZZOKE=0x00;
                DarkModeActivity.sendmessage(Constants.bazzoke,CT_USBSDPLAYINGNOW);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color,CT_USBSDPLAYINGNOW);
            }
        });

        // A long press sends a different light command from a short click and returns true so the
        // click does not fire too.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color,CT_USBSDPLAYINGNOW);
                return true;
            }
        });

        // The toolbar is optional in the layout; when it exists it becomes the activity's action
        // bar with an up arrow.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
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
        // Dismisses a menu that is still open so it does not stay attached to a paused screen.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause,CT_USBSDPLAYINGNOW);
            // Resets the cached state so it holds no value until the next progress frame sets it.
            state = -1;
        }
    };

    /**
     * Decodes one frame from the device by the pair (buf[3], buf[4]) and updates the matching
     * views. Fields read later in the frame are found by fixed index. Nothing is handled while the
     * file list activity is fetching all songs.
     */
    public void readMSG(byte[] buf){
        Log.e(CT_USBSDPLAYINGNOW,DarkModeActivity.bytesToHex(buf));

        if (!USBSDListActivity.requestAllSong) {
            byte b1 = buf[3];
            byte b2 = buf[4];

            try {
                // Status frames: the second byte 0x20 carries play state and position, and 0x21
                // carries the total length.
                if (b1 == ((byte) 0x83)) {

                    if (b2 == ((byte) 0x20)) {

                        // Byte 6 sets the play/pause icon: 3 shows pause, 0 and 4 show play, and
                        // other values keep the current icon.
                        switch (DarkModeActivity.hexToInt(buf[6])) {
                            case 0:
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                break;
                            case 3:
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                                break;
                            case 4:
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                break;
                            default:
                                break;
                        }

                        // Position is read only when the state is 0 or 4; while the state is 3,
                        // position comes from the progress frames handled further down.
                        if (DarkModeActivity.hexToInt(buf[6]) == 4 || DarkModeActivity.hexToInt(buf[6]) == 0) {

                            // Bytes 15 to 18 are read as one big-endian unsigned number of
                            // milliseconds. The hex text goes through Long before the int cast, so
                            // a value with the top bit set does not throw.
                            int totTime = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buf, 15, 19)), 16);

                            int sec = totTime / 1000;
                            int minutes = sec / 60;
                            int hours = minutes / 60;
                            sec = sec % 60;
                            minutes = minutes % 60;
                            // Asks for title and artist after 100 ms; both are posted with the
                            // same delay and run in the order they were posted.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.title,CT_USBSDPLAYINGNOW);
                                }
                            }, 100);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.artist,CT_USBSDPLAYINGNOW);
                                }
                            }, 100);
                            txtElapsedTime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", sec) + " of " + songDuration);
                            circularSeekBarProgress.setProgress(totTime);
                        }

                        // Every status frame ends by requesting the next progress frame, which
                        // keeps the elapsed time updating.
                        DarkModeActivity.sendmessage(Constants.request_ptm,CT_USBSDPLAYINGNOW);

                    } else if (b2 == ((byte) 0x21)) {

                        // Total length in ms, from the same bytes 15 to 18 as the position. It
                        // becomes both the ring's max and the songDuration text shown after " of
                        // ".
                        int totTime = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buf, 15, 19)), 16);

                        int sec = totTime / 1000;
                        int minutes = sec / 60;
                        int hours = minutes / 60;
                        sec = sec % 60;
                        minutes = minutes % 60;

                        // The hours field uses %2d, so a one-digit hour is padded with a space,
                        // for example " 0:03:30" for 210000 ms.
                        songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", sec);

                        circularSeekBarProgress.setMax(totTime);

                        DarkModeActivity.sendmessage(Constants.request_ptm,CT_USBSDPLAYINGNOW);

                    }
                }

                if (b1 == (byte) 0x83 && b2 == (byte) 0x30) {
                    // Text frame layout: byte 6 is the charset code passed to
                    // Utility.convertByCharset, byte 7 the text length, and the text starts at
                    // byte 8.
                    int charset = DarkModeActivity.hexToInt(buf[6]);
                    int lengthTitle = DarkModeActivity.hexToInt(buf[7]);
                    String title = "";
                    if (lengthTitle != 0) {
                        // copyOfRange takes bytes 8 up to 8 plus the length; if the length is
                        // larger than the frame, the missing bytes are filled with zeros.
                        title = Utility.convertByCharset(Arrays.copyOfRange(buf, 8, lengthTitle + 8), charset);
                    }
                    if (title != "") {
                        txtSongTitle.setText(title);
                        if (!txtSongTitle.equals(title)) {
                            songTitle = title;
                        }
                    }

                    // After the title, requests the artist and then the song info.
                    DarkModeActivity.sendmessage(Constants.artist,CT_USBSDPLAYINGNOW);

                    DarkModeActivity.sendmessage(Constants.songinfo,CT_USBSDPLAYINGNOW);

                } else if (b1 == (byte) 0x83 && b2 == (byte) 0x31){

                    int charset  = DarkModeActivity.hexToInt(buf[6]);

                    int lengthArtist = DarkModeActivity.hexToInt(buf[7]);

                    String artis="";
                    if (lengthArtist!=0) {
                        // Same layout as the title: charset in byte 6, length in byte 7, text from
                        // byte 8. A length of zero clears the artist field.
                        artis = Utility.convertByCharset(Arrays.copyOfRange(buf, 8, (lengthArtist + 8)), charset);
                    }

                    // Requests the next progress frame after the artist is read.
                    DarkModeActivity.sendmessage(Constants.request_ptm,CT_USBSDPLAYINGNOW);

                    songArtist=artis;

                    txtSongArtist.setText(artis);
                } else if (b1 == ((byte) 0x8b) && b2 == (byte) 0x3) {

                    // Progress frame: only a frame of exactly 14 bytes is parsed; others are only
                    // logged.
                    if(USBSDListActivity.requestAllSong)
                        return;
                    Log.e("ptm","buflength: "+ buf.length);

                    if (buf.length == 14) {
                        // Bytes 9 to 12 hold the current position in ms, big-endian.
                        String b_Time = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buf, 9, 13));
                        Log.e("ptm","time: "+b_Time);

                        int time = (int) Long.parseLong(b_Time, 16);

                        int sec = time / 1000;
                        int minutes = sec / 60;
                        int hours = minutes / 60;
                        sec = sec % 60;
                        minutes = minutes % 60;

                        Log.e("ptm","readMSG: "+touchSeekTime);
                        // After a user seek, one progress frame is skipped and the flag cleared,
                        // so the next frame updates the views again.
                        if (!touchSeekTime) {
                            Log.e("ptm","readMSG: "+String.format("%02d", minutes)+":"+String.format("%02d",sec));
                            txtElapsedTime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", sec) +  " of " + songDuration);
                            circularSeekBarProgress.setProgress(time);
                        } else {
                            touchSeekTime = false;
                        }

                        // Bytes 7 and 8 identify the file being played. A change resets the ring,
                        // stops the stream, clears the title and saves the new id.
                        if (curFile[0] != buf[7] || curFile[1] != buf[8]) {
                            Log.e("usbsdnow", "file beda ");
                            circularSeekBarProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, CT_USBSDPLAYINGNOW);
                            txtSongTitle.setText("");

                            curFile[0] = buf[7];
                            curFile[1] = buf[8];

                            // An id of two zero bytes requests no file info. Otherwise, after 200
                            // ms, flagSong is set and a getInfoFile request is sent, then song
                            // info.
                            if ((curFile[0] | curFile[1]) != 0x00) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                            public void run() {
                                        flagSong=true;
                                        DarkModeActivity.sendmessage(getInfoFile(),CT_USBSDPLAYINGNOW);
                                        DarkModeActivity.sendmessage(Constants.songinfo, CT_USBSDPLAYINGNOW);
                                    }
                                }, 200);
                            }
                        } else {
                            Log.e("usbsdnow", "file sama ");
                        }

                        // Byte 5 is the play state, read the same way as in the status frame: 3
                        // shows pause, 0 and 4 show play.
                        int state_i = DarkModeActivity.hexToInt(buf[5]);

                        if (btnPlayPause!=null) {
                            if (state_i == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (state_i == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (state_i == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        state=state_i;

                        // Byte 6 of the progress frame is the repeat mode, passed to
                        // updateRepeatState.
                        int repeat =DarkModeActivity.hexToInt(buf[6]);
                        Log.e("setrepeat", "repeat : "+repeat);
                        updateRepeatState(repeat);
                    }

                } else if (b1 == ((byte) 0x82) && b2 == (byte) 0x04) {

                    // File-name frame: byte 22 is the name length and the name starts at byte 23,
                    // so the frame must be longer than 22 bytes.
                    if (buf.length > 22){
                        int len = DarkModeActivity.hexToInt(buf[22]);
                        if (len != 0) {
                            byte[] cekHex = Arrays.copyOfRange(buf, 23, 23 + len);
                            // The name is first decoded with the platform default charset; unless
                            // Constans.MCU is "BP" it is decoded again as UTF-16LE, and that
                            // second result is the one used.
                            String n = new String(cekHex);
                            if (!Constans.MCU.equalsIgnoreCase("BP")) {
                                try {
                                    n = new String(cekHex, "UTF-16LE");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            hexarrayToInt(Arrays.copyOfRange(buf, 5, 7));

                            // Removes every character outside the printable ASCII class, which
                            // also strips padding and control bytes left by the decoding.
                            String replg = n.replaceAll("[^\\p{Print}]", "");

                            Log.e("USBSDNowplaying","Name file: " + n + " title :  " + replg);

                            // The name is used as a title only for a reply to a request sent with
                            // flagSong set, not for an unrequested file-name frame.
                            if(flagSong) {
                                if(txtSongTitle.getText()=="") {
                                    txtSongTitle.setText(replg);
                                    songTitle=replg;
                                }

                                Log.e("cekcek", "songTitle : "+songTitle+" vs name : "+n);
                                if (songTitle=="" && !songTitle.equals(replg)) {
                                    songTitle=replg;
                                    Log.e("playbackAction","title : "+songTitle);
                                }
                            }

                            // Clears the flag so later file-name frames don't overwrite the title,
                            // then asks for the title.
                            flagSong=false;

                            DarkModeActivity.sendmessage(Constants.title, CT_USBSDPLAYINGNOW);

                        }
                    }

                } else if( b1 == ((byte) 0x8b) && b2 == (byte) 0x5) {

                    // Byte 5 is the mute flag (0 means sound on) and byte 6 is the volume level
                    // shown on the bar.
                    int mute = DarkModeActivity.hexToInt(buf[5]);
                    int volume = DarkModeActivity.hexToInt(buf[6]);

                    Log.e(CT_USBSDPLAYINGNOW, "flag volume: "+flagVolume);

                    // The bar is left alone while the user is dragging it or during the 500 ms
                    // after the finger lifts.
                    if (flagVolume){
                        seekBarVolume.setProgress(volume);
                    }
                    if (mute==0x00) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    }else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }

                }else if( b1 == ((byte) 0x8b) && b2 == (byte) 0xB) {

                // Byte 5 is the bass-boost state and byte 6 the light value passed to
                // Constans.changeBgLight.
                int stateBazzoke=DarkModeActivity.hexToInt(buf[5]);
                int ligh=DarkModeActivity.hexToInt(buf[6]);

                // The device name's first three characters choose the handling. Names starting
                // with "PMA" update the icon; for "PAS" names the icon is left unchanged.
                if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                    // With software type "A" the icon follows byte 5 directly: zero shows off and
                    // any other value shows on.
                    if (Constans.SOFTWARE_TYPE.equals("A")) {

                        Log.e(CT_USBSDPLAYINGNOW, "readMSG() returned: " + stateBazzoke);

                        if (stateBazzoke == (0x00)) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    } else {

                        // For other software types, a change in the reported state clears
                        // Constans.BAZZOKE and stores the new state. The icon shows off only when
                        // both the state and the flag are zero.
                        if (stateBazzoke != Constans.LAST_STATUS_BAZZOKE){
                            Constans.BAZZOKE=0x00;
                            Constans.LAST_STATUS_BAZZOKE=stateBazzoke;
                        }

                        if (stateBazzoke == (0x00) && Constans.BAZZOKE==0x00){
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        }else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    }
                }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")){

                }

                // The light button is updated for every frame of this type, whatever the device
                // name.
                Constans.changeBgLight(btnLight,ligh);
            }else if (b1 == (byte) 0x8b && b2 == (byte) 0xc){

                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(buf));

                // Byte 5 chooses the surround icon: 0 off, 1 on, and any other value leaves it as
                // it is.
                int surround = DarkModeActivity.hexToInt(buf[5]);

                Log.e(CT_USBSDPLAYINGNOW, "surround: "+surround);

                if (surround == 0x00) btnSurround.setImageResource(R.drawable.ic_surround_off);
                else if (surround == 0x01) btnSurround.setImageResource(R.drawable.ic_surround_on);

            }else if (b1 == (byte) 0x83 && b2 == (byte) 0xa){
                // nothing to do for this frame

            } else if (b1 == (byte)0x81 && b2 == (byte) 0x2) {
                // Both mode frames read the mode from byte 5 and set it as the activity's result
                // under "mode", so the caller gets it when the activity finishes.
                int mode = DarkModeActivity.hexToInt(buf[5]);

                Log.e("mode1", "readMSG1: "+ mode);

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);

            } else if (b1 == (byte)0x81 && b2 == (byte) 0x3) {
                int mode = DarkModeActivity.hexToInt(buf[5]);

                Log.e("mode2", "readMSG2: "+ mode);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("mode", mode);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);

            }
        }catch (Exception e)
        {


        }

    }

    }

    /**
     * Builds the 10-byte file-info request: fixed bytes 0 to 6, the two curFile bytes at 7 and 8,
     * and a checksum at 9. curFile must be set first, as readMSG does before sending this.
     */
    public byte[] getInfoFile(){

        byte[] cekByte=new byte[10];

        cekByte[0]=(byte) 0x55;
        cekByte[1]=(byte) 0xAA;
        cekByte[2]=(byte) 4;
        cekByte[3]=(byte) 2;
        cekByte[4]=(byte) 4;
        cekByte[5]=(byte) 0;
        cekByte[6]=(byte) 0;
        cekByte[7]=curFile[0];
        cekByte[8]=curFile[1];
        // checksum: two's complement of the sum of bytes 2..8
        byte cs = 0;
        // The byte sum wraps at 8 bits. For example, with curFile 0x00,0x05 the sum of
        // 4+2+4+0+0+0+5 is 15, so byte 9 is 0xF1, and bytes 2 to 9 then add up to 0 mod 256.
        for(int i = 2; i < 9; i++){
            cs+=cekByte[i];
        }
        cekByte[9]= (byte) (0-cs);

        return cekByte;
    }

    /**
     * Reads the bytes as one big-endian unsigned hex number; for example, {0x01, 0x2C} becomes
     * "012C" and then 300. Four bytes with the top bit set do not fit in an int and throw
     * NumberFormatException.
     */
    public int hexarrayToInt(byte[] array)
    {
        return Integer.parseInt(DarkModeActivity.bytesToHex(array), 16);
    }

    public void updateRepeatState(int state) {
        // Returns early when the view is gone or the fragment is detached, since a progress frame
        // can arrive at any time.
        if (btnRepeat == null || getActivity() == null) return;

        // Mode 0 shows repeat on, 2 repeat once and 3 shuffle. Mode 1 and any other value leave
        // the icon unchanged.
        switch (state) {
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                break;
            case 1:
                break;
            case 2:
                btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                break;
            case 3: // Shuffle
                btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                break;
        }
    }

    public static boolean isPlayPauseAnimating;
}
