/*
 * Shows playback from a USB stick or SD card on a connected audio device and sends the player
 * controls back to it. Frames from the device arrive as local broadcasts that carry a byte array.
 * readMSG sorts each frame by its bytes 3 and 4 and updates the title, artist, total and elapsed
 * time, play and repeat state, volume, light and equalizer index. Many handlers answer a report by
 * sending the next request through DarkModeActivity.sendmessage, so status, title and artist
 * queries follow one another. The fields curFile, flagSong, flagVolume and touchSeekTime carry
 * state between frames and user gestures. The receiver is registered in onCreateView and removed
 * in onDestroy.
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

public class PAS_10D22_USBSDNowPlaying extends Fragment {


    private String TAG = PAS_10D22_USBSDNowPlaying.class.getSimpleName();
    private String songTitle = "";
    private View view;
    /**
     * Public and static, so this flag is shared by every instance and by any other class that
     * reads it, not held per fragment.
     */
    public static boolean isPlayPauseAnimating = false;
    /**
     * Holds the two index bytes of the file the device last reported as current, taken from bytes
     * 7 and 8 of a status frame. It starts as 0,0, so the first status frame that names a file
     * counts as a file change.
     */
    private byte[] curFile = new byte[2];
    private FiraPopupMenu firaPopupMenu;
    /**
     * Set just before the file info request goes out after a file change, and cleared once the
     * matching 0x82 0x04 reply has been handled. It lets only that reply write the title text.
     */
    private boolean flagSong;
    ImageButton btnRepeat;
    CircularSeekBar circularSeekBarProgress;
    ImageView imvAlbumArt;
    ImageButton btnMute;
    ImageButton btnLight;
    ImageButton btnEq;
    ImageButton btnPrev;
    ImageButton btnNext;
    ImageButton btnPlayPause;
    ImageButton btnSuperbass;
    ImageButton btnVolumeDown;
    ImageButton btnVolumeUp;
    ImageButton btnBack;
    ImageButton modeMenuButton;
    TextView songtitle;
    TextView songalbum;
    TextView songartist;
    TextView elapsedtime;
    TextView txtSourceMode;
    /**
     * While false, volume reports from the device do not move the volume bar, so a drag is not
     * overwritten under the user's finger.
     */
    private boolean flagVolume = true;
    private SeekBar seekBarVolume;
    /**
     * The last volume step sent during a drag, used to skip sending again while the thumb stays on
     * the same step.
     */
    private int volumeNow;
    private RelativeLayout ptmInfo;
    /**
     * Static and shared. It is set when the user releases the circular seek bar, so the next
     * status frame skips one elapsed-time update, then it is cleared there.
     */
    public static boolean touchSeekTime = false;
    /**
     * Formatted total length, such as " 0:04:00", built from the 0x83 0x21 report and appended
     * after "of" in every elapsed-time text.
     */
    private String songDuration = "";
    /**
     * Equalizer index last reported by the device. openDialog passes it to the list adapter.
     */
    private int eq_now;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the receiver is registered, so every view that readMSG
        // touches already exists when the first broadcast arrives.
        view      = inflater.inflate(R.layout.fragment_pas_10d22_nowplaying_usbsd, container, false);

        initComponents(view);
        IntentFilter filterHeadSetIn = new IntentFilter("sendingmessage");

        // Listens for the "sendingmessage" action. RECEIVER_NOT_EXPORTED keeps the registration to
        // broadcasts from this app, and it is paired with the unregister call in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filterHeadSetIn, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView. The popup menu is dismissed only if the
        // mode button has created one.
        requireContext().unregisterReceiver(broadcastReceiver);
        if(firaPopupMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Binds every view and attaches all listeners. Most buttons send a fixed command array from
     * Constants, and the rest open another activity. It also sets the source label and icon from
     * the stored mode, and installs the toolbar when the layout has one.
     */
    public void initComponents(View view){
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnNext     = view.findViewById(R.id.next);
        btnPrev     = view.findViewById(R.id.previous);
        btnRepeat   = view.findViewById(R.id.repeat);
        btnMute     = view.findViewById(R.id.mute);
        songtitle   = view.findViewById(R.id.song_title);
        songalbum   = view.findViewById(R.id.song_album);
        songartist  = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        txtSourceMode = view.findViewById(R.id.source_mode);
        btnPlayPause  = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);
        circularSeekBarProgress.setPointerAlpha(0);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp   = view.findViewById(R.id.volume_up);
        btnLight      = view.findViewById(R.id.light);
        btnEq         = view.findViewById(R.id.equalizer);
        btnSuperbass  = view.findViewById(R.id.btn_superbass);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        btnBack       = view.findViewById(R.id.btn_back);
        // Leaves this screen by popping the fragment back stack and playing the slide-to-right
        // exit animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });
        // A TextView must be selected for a marquee ellipsis to scroll. This matters only if the
        // layout asks for marquee.
        songtitle.setSelected(true);
        ptmInfo = view.findViewById(R.id.ptm_info);
        // Tapping the album art shows the ptm_info panel, and tapping the panel hides it again
        // with GONE.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ptmInfo.getVisibility() != View.VISIBLE){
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
            public void onClick(View v) {
                // Repeat sends one fixed command. The icon changes only when the device reports
                // its new repeat state in a 0x8b 0x03 frame, through updateRepeatState.
                byte[] data = Constants.set_repeat;
                DarkModeActivity.sendmessage(data, TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] repeat =  Constants.mute;
                DarkModeActivity.sendmessage(repeat, TAG);
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // Builds a new popup on every tap and keeps it in firaPopupMenu, so onPause and onDestroy
        // can dismiss the latest one.
        modeMenuButton.setOnClickListener(new View.OnClickListener() { // Show popup menu untuk mode
            public void onClick(View v) {

                Point size = new Point();
                int wPx;

                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // Converts a width of 244 dp to pixels for the popup. At a density of 2.0 that
                // gives 488 px.
                wPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton,wPx);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 file list,
                        // 1 change device, 2 karaoke, 3 turn off. The cases are listed out of
                        // order, but each position still reaches its own case.
                        switch (position){

                            case 0:
                                // stop_ptm is sent before the file list opens, so the device stops
                                // sending position updates while the list is on screen.
                                DarkModeActivity.sendmessage(Constants.stop_ptm,TAG);
                                Intent intent = new Intent(getActivity(),USBSDListActivity.class);
                                startActivityForResult(intent,1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                break;
                            case 1:
                                // Resets the shared current mode to 0 and flags the device change
                                // in Constans before this fragment is popped off the back stack.
                                DarkModeActivity.currentMode = 0;
                                Intent intent1 = new Intent(getContext(),DeviceListActivity.class);
                                startActivityForResult(intent1,99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;
                            case 3:
                                // Turning off is sent as a mode selection with the argument 17.
                                byte[] data = DarkModeActivity.selectMode(17);
                                DarkModeActivity.sendmessage(data, TAG);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                Intent intent2 = new Intent(getContext(),KaraokeActivity.class);
                                startActivityForResult(intent2,1);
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


        // The volume bar runs from 0 to 30, one step per device volume level. readMSG writes
        // device reports into the same range.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On touch down, report-driven updates stop until a delay after the finger
                        // lifts.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        boolean setData = false;
                        // A volume command goes out only when the step changes, so a drag from 10
                        // to 12 sends 11 and 12 once each, not once per move event.
                        if(volumeNow != ((SeekBar) v).getProgress()){
                            volumeNow = ((SeekBar) v).getProgress();
                            setData = true;
                        }
                        if(setData){
                            byte[] data = DarkModeActivity.setVolume((char) volumeNow);
                            DarkModeActivity.sendmessage(data,TAG);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // After 500 ms, updates from the device are allowed again and the final
                        // position is sent once more. Without the delay, a volume report already
                        // on its way could snap the bar back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                byte[] data = DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress());
                                DarkModeActivity.sendmessage(data,TAG);
                            }
                        },500);
                        break;
                }

                // Returning false leaves the touch to the SeekBar itself, so the thumb still
                // follows the finger.
                return false;
            }
        });

        // Mode 1 shows the SD card label and icon, and mode 2 the USB ones. Any other value leaves
        // the layout defaults.
        int mode = PreferencesUtility.getMode();
        switch (mode){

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
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            }

            // Sends the released position to the device as a seek and shows it right away. For
            // example, 125000 ms gives 125 s, then 2 min 5 s, shown as " 0:02:05 of " plus the
            // duration. touchSeekTime makes the next status frame skip one update, so an older
            // position does not flash back.
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                touchSeekTime = true;
                byte[] data = DarkModeActivity.seekTime(seekBar.getProgress());
                DarkModeActivity.sendmessage(data, TAG);
                int sec = seekBar.getProgress() / 1000;
                int min  = sec / 60;
                sec = sec % 60;
                int hour = min / 60;
                min = min % 60;
                elapsedtime.setText( String.format( "%2d", hour) + ":" + String.format( "%02d", min) + ":" + String.format( "%02d", sec) + " of " + songDuration);

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] message =  Constants.next;
                DarkModeActivity.sendmessage(message, TAG);
            }
        });
        // This is the one button checked for null before use, so a layout without a previous
        // button still works here.
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte[] message =  Constants.prev;
                    DarkModeActivity.sendmessage(message, TAG);
                }
            });
        }

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] volDown = Constants.voldown;
                DarkModeActivity.sendmessage(volDown, TAG);

            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] volUp = Constants.volup;
                DarkModeActivity.sendmessage(volUp, TAG);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),SuperbassControlActivity.class);
                startActivityForResult(intent,1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] mesage = Constants.next_color;
                DarkModeActivity.sendmessage(mesage, TAG);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),EqualizerActivity.class);
                startActivityForResult(intent,1);
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });

        // A long press on the light button sends random_color, and returning true stops the
        // short-click command from also firing.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                byte[] msg = Constants.random_color;
                DarkModeActivity.sendmessage(msg, TAG);
                return true;
            }
        });

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present, it becomes the activity's action
        // bar with an up arrow and a fixed title.
        if(toolbar != null) {
            AppCompatActivity activity= (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }


    }


    /**
     * Shows the equalizer choices from Constans.LIST_EQUALIZER in a dialog. The current index
     * eq_now and the dialog are passed to the adapter.
     */
    public void openDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] list_Equlizer = Constans.LIST_EQUALIZER;
        EqualizerListAdapter eqListAdapter = new EqualizerListAdapter(dialog,list_Equlizer, eq_now);
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        listView.setAdapter(eqListAdapter);
        dialog.show();

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        // Dismisses an open mode popup when the fragment pauses, so it does not stay attached to a
        // hidden anchor.
        if(firaPopupMenu!=null){
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Hands each broadcast's "databuff" byte array to readMSG. The "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //here u can get all the values from the intent
            String msg = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+msg);
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    /**
     * Parses one device frame. Byte 3 is the reply group and byte 4 the command, and each block
     * below checks its own pair, so a frame matches at most the blocks whose pair it carries.
     * Frames shorter than 5 bytes are dropped, and nothing is handled while the file list has
     * requestAllSong set. An index beyond a short frame throws inside a try block, which ends only
     * that block's handling.
     */
    public void readMSG(byte[] data){
        if (data == null || data.length < 5) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data)  );
        if (USBSDListActivity.requestAllSong == true){

        }else{
            // Total length report: the hex text of bytes 15 to 18 is parsed base 16 as
            // milliseconds. For example 0x0003A980 is 240000 ms, or 240 s, 4 min 0 s, hour 0,
            // shown as " 0:04:00". That value also becomes the circular bar's maximum. Then
            // request_ptm asks for the current position.
            if((data[3] == (byte) 0x83) && ((data[4] == 0x21))){
                try {
                    byte[] holder = Arrays.copyOfRange(data,15,19);
                    String hexStr = DarkModeActivity.bytesToHex(holder);
                    long longTime = Long.parseLong(hexStr, 16);
                    int timeSong = (int) longTime;
                    
                    int second=(timeSong/1000);
                    int minute=(second/60);
                    second = (second%60);
                    int hour = (minute/60);
                    minute = (minute%60);
                    songDuration = String.format( "%2d", hour) + ":" + String.format( "%02d", minute) + ":" + String.format( "%02d", second);
                    circularSeekBarProgress.setMax(timeSong);
                    byte[] req_ptm = Constants.request_ptm;
                    DarkModeActivity.sendmessage(req_ptm, TAG);

                }catch (Exception e){
                    
                }

            }

            // Playback status in byte 6: 0 and 4 show the play icon, 3 shows the pause icon. For 0
            // or 4 the elapsed time in bytes 15 to 18 is shown, and song info, title and artist
            // requests are queued 100 ms later. request_ptm is sent for every status value.
            if((data[3] == (byte) 0x83) && ((data[4] == 0x20))){
                try {
                    int playStatus = DarkModeActivity.hexToInt(data[6]);
                    if(playStatus == 0){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }else if(playStatus == 3){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    }else if(playStatus == 4){
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    if(playStatus == 4 || playStatus == 0){
                        byte[] holder = Arrays.copyOfRange(data,15,19);
                        String hexStr = DarkModeActivity.bytesToHex(holder);
                        long longTime = Long.parseLong(hexStr, 16);
                        int timeNow = (int) longTime;
                        // In this branch the minutes are not reduced modulo 60 before display,
                        // unlike the other time conversions in this class.
                        int sec = (timeNow / 1000);

                        int min = (sec / 60);
                        sec = (sec % 60);
                        int hour = (min / 60);
                        
                        elapsedtime.setText( String.format( "%2d", hour) + ":" + String.format( "%02d", min) + ":" + String.format( "%02d", sec) + " of " + songDuration);
                        circularSeekBarProgress.setProgress(timeNow);
                        // All three requests use the same 100 ms delay on one handler, so they run
                        // in the order they were posted.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] albumInfo = Constants.songinfo;
                                DarkModeActivity.sendmessage(albumInfo ,TAG);
                            }
                        },100);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] title = Constants.title;
                                DarkModeActivity.sendmessage(title ,TAG);
                            }
                        },100);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] albumArtist = Constants.artist;
                                DarkModeActivity.sendmessage(albumArtist,TAG);
                            }
                        },100);

                    }
                    byte[] req_ptm = Constants.request_ptm;
                    DarkModeActivity.sendmessage(req_ptm, TAG);
                }catch (Exception e){
                    
                }

            }
            // Title reply: byte 7 is the length and the text starts at byte 8. It is decoded with
            // the platform default charset. A zero length leaves the title empty, so the shown
            // title is kept. Artist and song info are then requested.
            if((data[3] == (byte) 0x83) && ((data[4] == 0x30))){
                try {
                    int sizeData = DarkModeActivity.hexToInt(data[7]);
                    String songTitle2 = "";
                    if(sizeData != 0){
                        byte[] holder = Arrays.copyOfRange(data,8,8+sizeData);
                        songTitle2 = new String(holder);
                    }
                    Log.e("USBSDNowplaying", "Name: " + songTitle2 );
                    if(songTitle2 != ""){
                        songtitle.setText(songTitle2);
                        if(!songtitle.equals(songTitle2)){
                            this.songTitle = songTitle2;
                        }
                    }
                    byte[] artist = Constants.artist;
                    DarkModeActivity.sendmessage(artist,TAG);
                    byte[] album = Constants.songinfo;
                    DarkModeActivity.sendmessage(album,TAG);
                }catch (Exception e){
                    
                }

            }
            // Artist reply with the same layout: length in byte 7, text from byte 8. It is shown
            // even when empty, after request_ptm is sent.
            if((data[3] == (byte) 0x83) && ((data[4] == 0x31))){
                try {
                    int sizeData = DarkModeActivity.hexToInt(data[7]);
                    String songArtist = "";
                    if(sizeData != 0){
                        byte[] holder = Arrays.copyOfRange(data,8,8+sizeData);
                        songArtist = new String(holder);
                    }
                    byte[] req_ptm = Constants.request_ptm;
                    DarkModeActivity.sendmessage(req_ptm, TAG);
                    songartist.setText(songArtist);
                }catch (Exception e){
                    
                }

            }
            try {
                // Position report, handled only when the frame is exactly 14 bytes. Bytes 9 to 12
                // hold the elapsed milliseconds, bytes 7 and 8 the file index, byte 5 the play
                // status and byte 6 the repeat state. Frames of any other length, or frames that
                // arrive while the file list is loading all songs, are ignored.
                if((data[3] == (byte) 0x8b) && ((data[4]) == 0x03)){
                    int sec,min,hour;
                    if(USBSDListActivity.requestAllSong == true || data.length != 14){

                    }else{
                        byte[] holder = Arrays.copyOfRange(data,9,13);
                        String hexStr = DarkModeActivity.bytesToHex(holder);

                        long longTime = Long.parseLong(hexStr, 16);
                        int timeSong = (int) longTime;
                        sec = (timeSong / 1000);
                        min = (sec / 60);
                        sec = (sec % 60);
                        hour = (min / 60);
                        min = (min % 60);

                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // One report is skipped after a user seek. The bar and text then keep the
                        // position the user chose instead of the device's older one.
                        if(!touchSeekTime){

                            Log.e("ptm", "readMSG: " + String.format( "%02d", min) + ":" + String.format( "%02d", sec));
                            elapsedtime.setText( String.format( "%2d", hour) + ":" + String.format( "%02d", min) + ":" + String.format( "%02d", sec) + " of " + songDuration);
                            circularSeekBarProgress.setProgress(timeSong);

                        }else{
                            touchSeekTime = false;
                        }

                        // The same index as last time means the same file. Otherwise progress and
                        // title are reset, position updates are stopped, and the new index is
                        // stored.
                        if(curFile[0] == data[7] && curFile[1] == data[8]){
                            Log.e("usbsdnow", "file sama ");
                        }else{
                            Log.e("usbsdnow", "file beda ");
                            circularSeekBarProgress.setProgress(0);
                            byte[] req_ptm = Constants.stop_ptm;
                            DarkModeActivity.sendmessage(req_ptm, TAG);
                            songtitle.setText(""); // reset
                            curFile[0] = data[7];
                            curFile[1] = data[8];
                            // Index 0,0 sends no follow-up. For any other index, 200 ms later
                            // flagSong is set, the file info request from getInfoFile goes out,
                            // and song info is requested.
                            if(curFile[0] !=  0 || curFile[1] != 0){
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



                        // This uses the same status codes as the 0x83 0x20 block, but read from
                        // byte 5 of this frame.
                        int playStatus = DarkModeActivity.hexToInt(data[5]);
                        if(btnPlayPause != null){
                            if(playStatus == 0){
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }else if(playStatus == 3){
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            }else if(playStatus == 4){
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        int repeat = DarkModeActivity.hexToInt(data[6]);
                        Log.e("setrepeat", "repeat : " + repeat);
                        updateRepeatState(repeat);

                    }

                }

                // File info reply to getInfoFile: byte 22 is the name length in bytes, and the
                // name starts at byte 23 as UTF-16LE. Characters that are not printable are
                // removed before display. Frames of 22 bytes or fewer are skipped.
                if((data[3] == (byte) 0x82) && ((data[4]) == (byte)0x04)){
                    byte[] holder,holderIndex;
                    int sizeData;
                    if(data.length>22 ){
                        sizeData = DarkModeActivity.hexToInt(data[22]);
                        String songTitle2 = "";
                        if(sizeData != 0){
                            int indexSub = 23;
                            holder = Arrays.copyOfRange(data,indexSub,indexSub+sizeData);

                            try {
                                songTitle2 = new String(holder, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            holderIndex = Arrays.copyOfRange(data,5,7);
                            hexarrayToInt(holderIndex);
                            String printableTitle = songTitle2.replaceAll("[^\\p{Print}]", "");
                            Log.e("USBSDNowplaying", "Name file: " + songTitle2 );
                            if(flagSong) {
                                // The title is written only while flagSong is set and the title
                                // view is empty. That view was cleared when the file change was
                                // seen.
                                if (songtitle.getText() == "") { // this for 1st load activity
                                    songtitle.setText(printableTitle);
                                    songTitle = printableTitle;
                                }

                                Log.e("cekcek", "songTitle : " + songTitle + " vs name : " + songTitle2);
                                if (songTitle == "" && !songTitle.equals(printableTitle)) {

                                    songTitle= printableTitle;
                                    Log.e("playbackAction", "title : " + songTitle);

                                }

                            }
                            // flagSong is cleared after any reply with a non-empty name, so later
                            // replies of this kind do not write the title. The title command is
                            // then sent.
                            flagSong = false;
                            byte[] req_ptm = Constants.title;
                            DarkModeActivity.sendmessage(req_ptm, TAG);

                        }
                    }



                }
                // Volume report: byte 5 is the mute flag, where 0 shows the volume icon and any
                // other value shows the muted one, and byte 6 is the level on the bar's 0 to 30
                // scale. The bar is moved only while flagVolume is true, so not during a drag.
                if((data[3] == (byte) 0x8b) && ((data[4]) == 0x05)){
                    int hasil = DarkModeActivity.hexToInt(data[5]);
                    int volume = DarkModeActivity.hexToInt(data[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    if(flagVolume){
                        seekBarVolume.setProgress(volume);
                    }


                    if(hasil == 0x00) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    }else{
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }
                }
                // Light report: byte 6 is the colour index passed to Constans.changeBgLight to
                // tint the light button. Byte 5 is only logged.
                if((data[3] == (byte) 0x8b) && ((data[4]) == 0x0b)) {
                    int bazzoke = DarkModeActivity.hexToInt(data[5]);
                    int color = DarkModeActivity.hexToInt(data[6]);
                    Log.e(TAG, "bazzoke: " + bazzoke);
                    Log.e(TAG, "light: " + color);
                    Constans.changeBgLight(btnLight, color);
                }

                // Equalizer report: byte 5 becomes eq_now, which openDialog uses.
                if((data[3] == (byte) 0x84) && ((data[4]) == 0x06)) {
                    int hasil = DarkModeActivity.hexToInt(data[5]);
                    eq_now = hasil;
                }

                // Any frame whose byte 4 is 0x05 and whose byte 3 is not 0x8b also sets eq_now
                // from byte 5.
                if((data[3] != (byte) 0x8b) && ((data[4]) == 0x05)) {
                    int hasil = DarkModeActivity.hexToInt(data[5]);
                    eq_now = hasil;
                }
            }catch (Exception e){

            }

        }


    }

    /**
     * Builds the request for the file named by curFile: header 0x55 0xaa, then bytes 2 to 8, then
     * a checksum chosen so bytes 2 to 9 add up to 0 modulo 256. For curFile 0x00,0x05 the sum is
     * 0x04+0x02+0x04+0x05 = 0x0F, so byte 9 is 0xF1, and 0x0F+0xF1 = 0x100. curFile must hold the
     * new index first, which the file change branch of readMSG sets before posting this call.
     */
    public byte[] getInfoFile(){
        byte[] msg = new byte[10];
        msg[0] = 0x55;
        msg[1] = (byte) 0xaa;
        msg[2] = 0x04;
        msg[3] = 0x02;
        msg[4] = 0x04;
        msg[5] = 0x00;
        msg[6] = 0x00;
        msg[7] = curFile[0];
        msg[8] = curFile[1];
        byte ck = 0;
        for (int i=2;i<9;i++){
            ck=(byte)(ck+msg[i]);
        }
        msg[9]=(byte)(0-ck);
        return msg;
    }


    private final View.OnClickListener playPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte[] message =  Constants.play_pause;
            DarkModeActivity.sendmessage(message, TAG);
        }
    };

    /**
     * Parses the hex text of the bytes as one base 16 number, so two bytes 0x01 0x02 give 0x0102,
     * or 258.
     */
    public int hexarrayToInt(byte[] msg){
        String hexString = DarkModeActivity.bytesToHex(msg);
        int hasil = Integer.parseInt(hexString, 16);

        return hasil;
    }

    /**
     * Maps the repeat byte from a status frame to an icon: 0 repeat on, 2 repeat once, 3 shuffle.
     * Other values leave the icon as it was. It returns early if the button is unbound or the
     * fragment is not attached to an activity.
     */
    public void updateRepeatState(int repeatState) {
        if (btnRepeat == null || getActivity() == null) return;

        switch(repeatState) {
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
