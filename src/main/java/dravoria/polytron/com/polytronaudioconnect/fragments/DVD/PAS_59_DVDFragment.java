/*
 * Drives a remote-control screen for a playback device. Button taps and seek-bar drags become
 * command messages sent through DarkModeActivity.sendmessage, and replies arrive as byte arrays in
 * broadcasts with the action "sendingmessage". onCreateView registers the receiver and calls
 * initComponents, which finds the views, wires the listeners and, 500 ms later, requests the
 * current content state. readMSG then parses each reply by its bytes 3 and 4 and updates the
 * volume bar, mute, repeat and play/pause icons and the content labels. While the navigation
 * bottom sheet is expanded, setEnableButton disables the main controls, and popups are dismissed
 * in onPause and onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageButton;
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
import dravoria.polytron.com.polytronaudioconnect.activities.PAS59_ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PAS59_ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircleImageView;

import co.ralrozo.framework.FiraPopupMenu;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Screen state lives in instance fields shared by readMSG and the view listeners. Both run on the
 * main thread, because a receiver registered without a handler and view listeners are both
 * dispatched there.
 */
@SuppressLint("WrongConstant")
public class PAS_59_DVDFragment extends Fragment {
    /**
     * The fully qualified class name, passed as the second argument of most sendmessage calls here
     * and used as the log tag in readMSG.
     */
    private static String CT_DVD = "dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_59_DVDFragment";
    Dialog dialog;
    public static boolean isPlayPauseAnimating = false;
    ImageButton btnNext,btnPlayPause,btnPrevious,btnRepeat,btnMute,btnVolumeDown,btnVolumeUp,btnBack;
    private CircleImageView album_art;
    private View view;
    /**
     * The last value of byte 5 from a 0x84/0x05 or 0x84/0x06 reply; this class only stores it and
     * logs it.
     */
    private int eq_now;
    private TextView song_elapsed_time,dvd_content_media,dvd_content_type;
    private Button mNavigation;
    /**
     * state holds the play value from byte 5 of the last 0x8C reply and is reset to -1 on every
     * play/pause tap, so -1 means no report has arrived since creation or since the last tap. mute
     * holds byte 5 of a 0x8B/0x05 reply; 0 selects the unmuted icon.
     */
    private int state = -1, mute;
    private ImageButton modeMenuButton, btnNavigationRemote;
    private SeekBar seekbar_volume;
    /**
     * Created in initComponents, so isBottomNavActive, collapseBottomNav and setEnableButton all
     * rely on onCreateView having run first.
     */
    private BottomSheetBehavior<View> mBottomSheetNavigation;
    private ImageButton btn_nav_up, btn_nav_down, btn_nav_left, btn_nav_right, btn_nav_enter,
            btn_return, btn_menu, btn_nav_collapse, btn_home;
    private RelativeLayout nav_collapse;
    /**
     * The last volume known from either side: it is set from byte 6 of a volume reply and from the
     * seek bar during a drag, and a move event sends a message only when the progress differs from
     * it.
     */
    private int volumeNow;
    /**
     * Stays false from touch down until 500 ms after touch up. During that time volume replies
     * still update volumeNow and the mute icon but do not move the seek bar, so the thumb stays
     * under the finger.
     */
    private boolean flagVolume = true;
    private FiraPopupMenu overflowMenu;
    public PAS_59_DVDFragment() {
        // Required empty public constructor
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so readMSG stops receiving replies once the
        // fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            overflowMenu.dismiss();
        }
    }
    /**
     * Handles every "sendingmessage" broadcast by passing its "databuff" byte array to readMSG;
     * the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    /**
     * Parses one reply frame, where byte 3 is the command and byte 4 the sub-command, and reads
     * the payload bytes that follow according to that pair. Frames that are null or shorter than 5
     * bytes are dropped before any index is read. An exception thrown while parsing or updating
     * views, such as an index past the end of a short frame, ends processing of that frame; views
     * already updated keep their new state and the rest stay as they were.
     */
    public void readMSG(byte[] data){
        if (data == null || data.length < 5) return;
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data) );
        byte cmd = data[3];
        byte subCmd = data[4];
        Log.e(CT_DVD, "readMSG: " + (cmd == (byte)0x8B) + " : " + (subCmd == (byte)0x0B) + " : " + (subCmd == (byte)0x05) );
        try {
            // For a volume reply, byte 5 is the mute flag and byte 6 the level. The level always
            // goes into volumeNow but reaches the bar only when no drag is in progress, and
            // setProgress clamps it to the bar's range of 0 to 30.
            if (cmd == (byte)0x8B && subCmd == (byte)0x05) {
                int tempMute = DarkModeActivity.hexToInt(data[5]);
                int tempVol = DarkModeActivity.hexToInt(data[6]);
                mute = tempMute;
                volumeNow = tempVol;
                if (flagVolume)
                    seekbar_volume.setProgress(tempVol);
                Log.e(CT_DVD, "Mute : " + tempMute);
                // Any non-zero mute value shows the muted icon.
                if (tempMute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (cmd == (byte)0x84 && subCmd == (byte)0x06 || (cmd == (byte)0x84 && subCmd == (byte)0x05)) {
                int type = DarkModeActivity.hexToInt(data[5]);
                eq_now = type;
                Log.e(CT_DVD, " EQ ==> " + eq_now);
            }
            // Replies 0x81/0x02 and 0x81/0x03 carry a source value in byte 5. Any value other than
            // 0x14 is set as the "mode" extra of the host activity's result with RESULT_OK, which
            // is returned to the caller when that activity finishes, and 0x14 leaves the result
            // unchanged. This chain is checked independently of the one above.
            if (cmd == (byte) 0x81 && subCmd == (byte) 0x02) {
                int source = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG1: " + source );
                if(source != 0x14){
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode",source);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                }
            }
            else if (cmd == (byte) 0x81 && subCmd == (byte) 0x03) {
                int source = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG2: " + source );
                if(source != 0x14){
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode",source);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                }
            }
            // The two 0x8C replies differ only in where the media type sits: byte 11 for
            // sub-command 0x05 and byte 13 for 0x01. Both take the repeat state from byte 6, the
            // play value from byte 5 and the disc type from byte 10.
            if (cmd == (byte) 0x8c && subCmd == (byte) 0x05) {
                updateRepeatState(DarkModeActivity.hexToInt(data[6]));
                int mediatype = DarkModeActivity.hexToInt(data[11]);
                dvd_content_media.setText(Constans.getContentMedia(mediatype,album_art,getContext()));
                int playpause = DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + playpause );
                // A play value of 0x03 shows the pause icon, and 0x00 or 0x04 shows the play icon.
                // Any other value keeps the current icon but is still stored in state.
                if(btnPlayPause != null){
                    if (playpause == 0x00) {
                        Log.e("usbsd", "readMSG: stop" );
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playpause == 0x03) {
                        Log.e("usbsd", "readMSG: playing" );
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playpause == 0x04){
                        Log.e("usbsd", "readMSG: pause" );
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;
                int disctype = DarkModeActivity.hexToInt(data[10]);
                dvd_content_type.setText(Constans.getCtDvd(disctype));
            }else if (cmd == (byte) 0x8c && subCmd == (byte) 0x01) {
                // The repeat icon is updated before byte 13 is read. A frame shorter than 14 bytes
                // therefore still changes the repeat icon, but the labels and play/pause icon are
                // skipped when the read fails.
                updateRepeatState(DarkModeActivity.hexToInt(data[6]));
                int mediatype = DarkModeActivity.hexToInt(data[13]);
                dvd_content_media.setText(Constans.getContentMedia(mediatype,album_art,getContext()));
                int playpause = DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + playpause );
                if(btnPlayPause != null){
                    if (playpause == 0x00) {
                        Log.e("usbsd", "readMSG: stop" );
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playpause == 0x03) {
                        Log.e("usbsd", "readMSG: playing" );
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playpause == 0x04){
                        Log.e("usbsd", "readMSG: pause" );
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;
                int disctype = DarkModeActivity.hexToInt(data[10]);
                dvd_content_type.setText(Constans.getCtDvd(disctype));
            }
        }catch (Exception e){

        }
    }
    /**
     * Maps the repeat byte to an icon. The values 0x00, 0x07, 0x02 and 0x03 each select a
     * drawable, and any other value leaves the button as it is. It returns early if the views are
     * not built yet or the fragment has no activity.
     */
    public void updateRepeatState(int state){
        if(btnRepeat == null || getActivity() == null) return;
        if(state == 0x00){
            btnRepeat.setImageResource(R.drawable.ic_repeat_on);
        }else if(state == 0x07){
            btnRepeat.setImageResource(R.drawable.ic_repeat_off);
        }else if(state == 0x02){
            btnRepeat.setImageResource(R.drawable.ic_repeat_once);
        }else if(state == 0x03){
            btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog, if one is set, and the most recently created overflow menu when
        // the screen pauses.
        if(dialog != null)        dialog.dismiss();
        if (overflowMenu != null) {
            Log.e("DVD", "onPause: PAss");
            overflowMenu.dismiss();
        }
    }

    /**
     * Returns true only when layout_dvd is in the current view and the sheet is fully expanded;
     * dragging, settling and collapsed states all return false. It reads view, so onCreateView
     * must have run first.
     */
    public boolean isBottomNavActive() {
        final View dvd = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1");
        if (dvd != null) {
            Log.e("DVD", "2");
            if (mBottomSheetNavigation != null) {
                Log.e("DVD", "3");
                if (mBottomSheetNavigation.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.e("DVD", "4");
                    return true;
                }
            }
        }
        return false;
    }
    public void collapseBottomNav() {
        // Changing the state fires the sheet callback set in initComponents, which re-enables the
        // main controls.
        mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_59_dvd, container, false);
        // Replies arrive as broadcasts with this action. On API 33 and above the receiver is
        // registered as not exported, so broadcasts from other apps are not delivered to it; older
        // versions use the plain overload.
        IntentFilter intentFilter=new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        initComponents(view);
        return view;
    }
    /**
     * Wires next, previous and play/pause, each guarded against a view missing from the layout. A
     * tap only sends a command, and the icons change later when readMSG handles the reply.
     */
    private void setSongDetails() {
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.next, CT_DVD);
                }
            });
        }
        if (btnPrevious != null) {
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.prev, CT_DVD);
                }
            });
        }
        if (btnPlayPause != null)
            btnPlayPause.setOnClickListener(mFLoatingButtonListener);
    }
    /**
     * Sends the play/pause toggle and clears state to -1 until the next 0x8C reply reports the
     * real value. The icon is not changed here.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            state = -1;
        }
    };
    /**
     * Takes the inflated root and must run before any listener or readMSG uses the view fields.
     * initNavComponents wires the sheet's keys before its behaviour is looked up.
     * BottomSheetBehavior.from throws IllegalArgumentException if the sheet is not a child of a
     * CoordinatorLayout carrying that behaviour.
     */
    public void initComponents(View inflater) {
        btnNext = (ImageButton)inflater.findViewById(R.id.next);
        btnPrevious = (ImageButton)inflater.findViewById(R.id.previous);
        btnRepeat = (ImageButton)inflater.findViewById(R.id.repeat);
        btnMute = (ImageButton)inflater.findViewById(R.id.mute);
        album_art = (CircleImageView) inflater.findViewById(R.id.album_art);
        btnPlayPause = (ImageButton)inflater.findViewById(R.id.play_pause);
        btnVolumeDown = (ImageButton)inflater.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton)inflater.findViewById(R.id.volume_up);
        View bottomSheet = inflater.findViewById(R.id.pht_551_bottomSheetNavigation);
        initNavComponents(bottomSheet);
        mBottomSheetNavigation = BottomSheetBehavior.from(bottomSheet);
        btnNavigationRemote = (ImageButton) inflater.findViewById(R.id.btn_navigation_remote);
        seekbar_volume = (SeekBar) inflater.findViewById(R.id.seekbar_volume);
        dvd_content_media = (TextView) inflater.findViewById(R.id.dvd_content_media);
        dvd_content_type = (TextView) inflater.findViewById(R.id.dvd_content_type);
        btnBack = (ImageButton)inflater.findViewById(R.id.btn_back);
        // Pops this fragment off the back stack and sets the transition to no enter animation and
        // fragment_visible_to_right as the exit.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        // Half a second after setup, sends Constants.get_content_DVD so the screen can be filled
        // from the reply readMSG receives. The second argument here is a log text rather than
        // CT_DVD, and the Handler runs the task on the main looper because it is created on the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DarkModeActivity.sendmessage(Constants.get_content_DVD, "EQualizer : Sent : " + DarkModeActivity.FRAGMENT_DVD);
            }
        }, 500);
        // Disables the main controls only while the sheet is fully expanded and re-enables them
        // when it is collapsed. Intermediate states such as dragging or settling leave them
        // unchanged.
        mBottomSheetNavigation.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState){
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setEnableButton(true);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setEnableButton(false);
                        break;
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Repeat and mute taps only send the command; readMSG sets the icons from the device's
        // reply.
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.set_repeat, CT_DVD);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, CT_DVD);
            }
        });
        modeMenuButton = (ImageButton) inflater.findViewById(R.id.btn_popup_menu);
        // Each tap sends get_tonecontrol and then builds a new popup that replaces the reference
        // in overflowMenu, so onPause and onDestroy dismiss only the most recent one.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                final Display display = getActivity().getWindowManager().getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);
                // The popup width is 244 dp converted to pixels for this screen's density, for
                // example 488 px at a density of 2.0.
                int z = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, z);
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order in which the items were added. Position 0
                        // resets DarkModeActivity.currentMode to 0, starts the device list with
                        // request code 99, sets Constans.FROMCHANGEDEVICE and pops this fragment.
                        // Positions 1 and 2 open the equalizer and karaoke lists, both with
                        // request code 1, and position 3 sends selectMode with 0x11.
                        switch (position) {
                            case 0:
                                //Change Device
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent,99);
                                Constans.FROMCHANGEDEVICE=true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                //EQ
                                intent = new Intent(getContext(), PAS59_ListEqualizerActivity.class);
                                startActivityForResult(intent,1);
                                break;
                            case 2:
                                //Karaoke
                                intent = new Intent(getContext(), PAS59_ListKaraokeActivity.class);
                                startActivityForResult(intent,1);
                                break;

                            case 3:
                                //Power
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_DVD);
                                break;
                        }
                    }
                });
                overflowMenu.show();
            }
        });
        // The bar ranges from 0 to 30, so the (char) casts below always carry a value in that
        // range.
        seekbar_volume.setMax(30);
        // Touch down stops replies from moving the bar. Each move whose progress differs from
        // volumeNow sends that level at once. This listener runs before the SeekBar's own
        // onTouchEvent, so on a move getProgress returns the value set by the previous event. That
        // is why the delayed task after touch up sends the final progress again and turns reply
        // updates back on. Returning false lets the SeekBar still process every touch normally.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(volumeNow!=((SeekBar)v).getProgress()){
                            volumeNow=((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),CT_DVD);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()),CT_DVD);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });
        mNavigation = (Button) inflater.findViewById(R.id.nav_button);
        // Pops the fragment without the exit transition that the back button sets.
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The volume up and down buttons send step commands only; the bar follows when a volume
        // reply arrives, unless a drag is in progress.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_DVD);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, CT_DVD);
            }
        });
        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The controls are disabled at once, before the sheet reaches STATE_EXPANDED and
                // the callback does the same, so they are already off while the sheet slides open.
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });
        // Applies only if the layout contains a toolbar: it installs the toolbar as the action bar
        // with an up arrow and a fixed title. The cast requires the host to be an
        // AppCompatActivity.
        final Toolbar toolbar =  inflater.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        // Called last, after every button field above has been assigned.
        setSongDetails();
    }
    /**
     * Wires the bottom sheet's keys, each of which sends DarkModeActivity.setRemote with one fixed
     * code: up 0x0C, down 0x0D, left 0x0F, right 0x0E and enter 0x14. This runs before
     * mBottomSheetNavigation is assigned, which works because the listeners read that field only
     * when clicked.
     */
    public void initNavComponents(View inflater) {
        btn_nav_up = (ImageButton) inflater.findViewById(R.id.btn_nav_up);
        btn_nav_down = (ImageButton) inflater.findViewById(R.id.btn_nav_down);
        btn_nav_left = (ImageButton) inflater.findViewById(R.id.btn_nav_left);
        btn_nav_right = (ImageButton) inflater.findViewById(R.id.btn_nav_right);
        btn_nav_enter = (ImageButton) inflater.findViewById(R.id.btn_nav_enter);
        btn_return = (ImageButton) inflater.findViewById(R.id.btn_return);
        btn_menu = (ImageButton) inflater.findViewById(R.id.btn_menu);
        btn_home = (ImageButton) inflater.findViewById(R.id.btn_home);
        btn_nav_collapse = (ImageButton) inflater.findViewById(R.id.btn_nav_collapse);
        nav_collapse = (RelativeLayout) inflater.findViewById(R.id.nav_collapse);
        // Both the nav_collapse area and the collapse button collapse the sheet, and the sheet
        // callback then re-enables the main controls.
        nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        btn_nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0C), CT_DVD);
            }
        });
        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0D), CT_DVD);
            }
        });
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0F), CT_DVD);
            }
        });
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0E), CT_DVD);
            }
        });
        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x14), CT_DVD);
            }
        });
        // Return, menu and home send 0x10, 0x0B and 0x67 through the same setRemote path as the
        // arrow keys.
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x10), CT_DVD);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0B), CT_DVD);
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x67), CT_DVD);
            }
        });
    }
    /**
     * Toggles every main control together but leaves the sheet's own keys alone, so they stay
     * usable while it is expanded. It dereferences each field without a null check, so
     * initComponents must have run first.
     */
    private void setEnableButton(boolean enable) {
        btnRepeat.setEnabled(enable);
        btnNext.setEnabled(enable);
        btnPlayPause.setEnabled(enable);
        btnPrevious.setEnabled(enable);
        btnMute.setEnabled(enable);
        btnVolumeDown.setEnabled(enable);
        btnVolumeUp.setEnabled(enable);
        btnNavigationRemote.setEnabled(enable);
        seekbar_volume.setEnabled(enable);
    }
}
