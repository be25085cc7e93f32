/*
 * Shows a DVD player remote screen and keeps it in step with the connected device through byte
 * frames sent with DarkModeActivity.sendmessage. Replies come back as "sendingmessage" broadcasts:
 * the receiver hands each frame to readMSG, which picks a branch by bytes 3 and 4 and updates the
 * mute icon, volume bar, play/pause icon, content labels and surround icon. onCreateView registers
 * that receiver before initComponents binds the views, so incoming frames can reach readMSG; half
 * a second later a content request is sent and its reply fills the labels. A bottom-sheet
 * navigation pad sends remote key codes, and the main controls are disabled while the sheet is
 * expanded. The volume bar and incoming volume frames share volumeNow and flagVolume, so a drag is
 * not pulled back by device reports.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

import static android.app.Activity.RESULT_OK;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setRemote;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constans.FROMCHANGEDEVICE;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constans.getContentMedia;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constans.getCtDvd;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.get_content_DVD;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.get_tonecontrol;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.next;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.play_pause;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.prev;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.surround;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.voldown;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.volup;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircleImageView;

import co.ralrozo.framework.FiraPopupMenu;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class PAS_8EF28_DVDFragment extends Fragment {
    /**
     * Fully qualified class name, used both as a log tag and as the second argument of most
     * sendmessage calls.
     */
    private static String CT_DVD = PAS_8EF28_DVDFragment.class.getName();

    ImageButton btnNext,btnPrevious,btnMute,btnVolumeUp,btnVolumeDown,btnEq, btnSurround, btnBack;
    ImageButton btnSuperbass;
    ImageButton btnPlayPause;

    private ImageButton btnNavigationRemote;
    private  BottomSheetBehavior<View> mBottomSheetNavigation;
    private ImageButton btn_nav_collapse, btn_nav_up,btn_nav_down,btn_nav_right,btn_nav_left,btn_nav_enter,btn_repeat,btn_return,btn_menu,btn_home;
    private RelativeLayout nav_collapse;
    private ImageButton modeMenuButton;

    private CircleImageView album_art;
    private TextView dvd_content_media, dvd_content_type;

    private FiraPopupMenu firaPopupMenu;

    Dialog dialog;

    private View view;
    private TextView song_elapsed_time;
    private SeekBar seekBarVolume;
    /**
     * False while a finger is on the volume bar, so readMSG stores reported volumes but does not
     * move the bar under the user's finger.
     */
    private boolean flagVolume = true;
    /**
     * Last mode byte from a mute/volume frame; zero means the unmuted icon is shown.
     */
    private int mute;
    private LinearLayout layoutSurround;
    /**
     * Last volume, either reported by the device or sent from a drag, compared against the bar
     * position so a move only sends when the value changes.
     */
    private int volumeNow;
    /**
     * state holds the last play/pause byte (-1 before any status frame); eq_now holds byte 5 of
     * the last 0x84 frame.
     */
    private int state=-1, eq_now;


    /**
     * Receives the app's "sendingmessage" broadcasts; only the "databuff" byte array matters,
     * while the "title" extra is only logged.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String severalMessage = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + severalMessage);
            byte[] messageReceived = intent.getByteArrayExtra("databuff");
            readMSG(messageReceived);

        }
    };

    /**
     * Unregisters the receiver registered in onCreateView and closes any open popup so it does not
     * outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Picks a branch by byte 3 (dev) and byte 4 (idx) and reads values from byte 5 onward. A null
     * frame or one under 5 bytes is ignored. The first if/else-if group handles volume and 0x84
     * frames, and then the second group is always checked as well.
     */
    public void readMSG(byte[] messageReceived) {
        if (messageReceived == null || messageReceived.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(messageReceived));
        byte dev = messageReceived[3];
        byte idx = messageReceived[4];
        Log.e(CT_DVD, "readMSG: " + ( dev == (byte) 0x8B) + " : " + (idx == (byte) 0x0B) + " : " + (idx == (byte) 0x05));
        // Any exception while reading the frame or updating views is caught and dropped, so views
        // already changed by that frame keep their new state and the rest is skipped.
        try {
            // dev 0x8B with idx 0x05 carries the mode at byte 5 and the volume at byte 6; both are
            // stored even while the user is dragging.
            if (dev == (byte) 0x8B && idx == (byte) 0x05) {
                int mode = hexToInt(messageReceived[5]);
                int volume = hexToInt(messageReceived[6]);
                mute = mode;
                volumeNow = volume;
                if (flagVolume){
                    seekBarVolume.setProgress(volume);
                }
                Log.e(CT_DVD, "Mute : "+mode );
                if (mode == 0x00) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            }else if (dev == (byte) 0x84 && idx == (byte) 0x06 || dev == (byte) 0x84 && idx == (byte) 0x05){
                eq_now = hexToInt(messageReceived[5]);
                Log.e(CT_DVD, " EQ ==> "+eq_now);
            }
            // For dev 0x81 with idx 0x02 or 0x03, a mode other than 20 becomes the host activity's
            // result under the "mode" extra; mode 20 sets no result.
            if (dev == (byte) 0x81 && idx == (byte) 0x02) {
                int mode = hexToInt(messageReceived[5]);
                Log.e(CT_DVD, "readMSG1: " + mode);
                if (mode != 20) {
                    Intent i = new Intent();
                    i.putExtra("mode", mode);
                    getActivity().setResult(RESULT_OK, i);
                }
                return;
            } else if (dev == (byte) 0x81 && idx == (byte) 0x03) {
                int mode = hexToInt(messageReceived[5]);
                Log.e(CT_DVD, "readMSG2: " + mode);
                if (mode != 20) {
                    Intent i = new Intent();
                    i.putExtra("mode", mode);
                    getActivity().setResult(RESULT_OK, i);
                }
                return;
            }else if (dev == (byte) 0x8C && idx == (byte) 0x05){
                int contentMedia = hexToInt(messageReceived[11]);
                dvd_content_media.setText(getContentMedia(contentMedia, album_art, getContext()));
                int playpause = hexToInt(messageReceived[5]);
                Log.e("EQualizer", "playpause: "+playpause);
                if (btnPlayPause != null){
                    // Play state 0x00 and 0x04 both show the play icon, 0x03 shows pause, and any
                    // other value leaves the icon unchanged while still being stored in state.
                    if (playpause == 0x00){
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                    else if (playpause == 0x03){
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    }
                    else if (playpause == 0x04){
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;
                int ct = hexToInt(messageReceived[10]);
                dvd_content_type.setText(getCtDvd(ct));
                return;
            }else if (dev == (byte) 0x8C && idx == (byte) 0x01){
                int contentMedia = hexToInt(messageReceived[13]);
                dvd_content_media.setText(getContentMedia(contentMedia, album_art, getContext()));
                int playpause = hexToInt(messageReceived[5]);
                Log.e("EQualizer", "playpause: "+playpause);
                if (btnPlayPause != null) {
                    if (playpause == 0x00) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playpause == 0x03) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playpause == 0x04) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;
                int ct = hexToInt(messageReceived[10]);
                dvd_content_type.setText(getCtDvd(ct));
                return;
            } else if (dev == (byte) 0x8B && idx == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(messageReceived));
                int surround = hexToInt(messageReceived[5]);
                Log.e(CT_DVD, "surround: "+surround );
                if (surround == 0x00){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 0x01){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the dialog and the popup when the fragment loses focus, because they are tied to this
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null){
            dialog.dismiss();
        }
        if (firaPopupMenu != null){
            Log.e("DVD", "onPause: PAss" );
            firaPopupMenu.dismiss();
        }

    }

    /**
     * Returns true only when the inflated view contains layout_dvd and the navigation sheet exists
     * and is fully expanded; dragging or settling states count as not active.
     */
    public boolean isBottomNavActive(){
        View v = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1" );
        if (v !=null){
            Log.e("DVD", "2" );
            if (mBottomSheetNavigation != null){
                Log.e("DVD", "3" );
                if (mBottomSheetNavigation.getState() == (BottomSheetBehavior.STATE_EXPANDED)){
                    Log.e("DVD", "4" );
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs initComponents to have run first, since mBottomSheetNavigation is null until then.
     */
    public void collapseBottomNav(){
        mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy, so one fragment instance
        // keeps one registration for its whole life.
        view = inflater.inflate(R.layout.fragment_pas_8e28_dvd, container,false);


        IntentFilter filter = new IntentFilter("sendingmessage");
        // From API 33 on, registration goes through ContextCompat with RECEIVER_NOT_EXPORTED, so
        // only broadcasts from this app's own package are delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
        initComponents(view);

        return view;
    }

    /**
     * Wires next and previous to their commands, skipping either button if the layout lacks it.
     */
    private void setSongDetails() {

        if (btnNext != null){
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendmessage(next, CT_DVD);
                }
            });
        }
        if (btnPrevious!=null){
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendmessage(prev, CT_DVD);

                }
            });
        }

    }

    /**
     * Looks up every control in the inflated layout and attaches its command. The navigation sheet
     * is built from its own sub-view, and the content request is scheduled here.
     */
    public void initComponents(View view){
        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnMute = view.findViewById(R.id.mute);
        album_art = view.findViewById(R.id.album_art);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnEq = view.findViewById(R.id.equalizer);
        btnBack = view.findViewById(R.id.btn_back);
        // Back pops this fragment off the back stack and plays the slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (getFragmentManager()).popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(play_pause, CT_DVD);
            }
        });
        btnSurround = view.findViewById(R.id.surround);
        layoutSurround = view.findViewById(R.id.layout_surround);
        // The surround row is shown only when Constans.MCU equals "BP" ignoring case; otherwise it
        // is removed from layout.
        if (Constans.MCU.equalsIgnoreCase("BP")){
            layoutSurround.setVisibility(View.VISIBLE);
        }else layoutSurround.setVisibility(View.GONE);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the surround toggle with its own tag string instead of CT_DVD; the
                // surround reply is then handled in readMSG.
                sendmessage(surround, "PAS_8E28_AuxLineInFragment");
                Log.e("minta surround", surround.toString());
            }
        });

        View viewNav = view.findViewById(R.id.pas_8b28_8c28_bottomSheetNavigation);
        initNavComponents(viewNav);
        mBottomSheetNavigation = BottomSheetBehavior.from(viewNav);
        btnNavigationRemote = view.findViewById(R.id.btn_navigation_remote);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        dvd_content_media = view.findViewById(R.id.dvd_content_media);
        dvd_content_type = view.findViewById(R.id.dvd_content_type);

        // A Handler made with no looper posts to the thread that created it, here the UI thread.
        // After 500 ms it asks for the DVD content state, whose reply fills the content labels and
        // the play/pause icon.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendmessage(get_content_DVD, "EQualizer : Sent : "+DarkModeActivity.FRAGMENT_DVD);
            }
        }, 500);

        // Collapsed re-enables the main controls and expanded disables them. Dragging, settling
        // and hidden states leave them as they are.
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

        // Superbass and equalizer open their own screens with request code 1 and a slide-in
        // animation.
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.mute, CT_DVD);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        // Each tap asks for the tone-control state and builds a fresh popup, 244 dp converted to
        // pixels wide. The reference is kept so onPause and onDestroy can dismiss it.
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(get_tonecontrol, "EQ");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int widthDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton,widthDp);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of addMenuItem: 0 is change device, 1 is
                        // karaoke, 2 is the turn_off entry.
                        switch (position) {
                            case 0:
                                // Change device resets DarkModeActivity.currentMode, starts the
                                // device list with request code 99, sets FROMCHANGEDEVICE and
                                // removes this fragment.
                                DarkModeActivity.currentMode=0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                FROMCHANGEDEVICE = true;
                                (getFragmentManager()).popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent intent_karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent_karaoke, 1);
                                break;
                            case 2:
                                sendmessage(selectMode(0x11), CT_DVD);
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

        // The volume range is 0 to 30. Each value is cast to char for setVolume, so no value ever
        // exceeds the char range.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener runs before the SeekBar handles the event, so a move reads the
                // progress left by the previous event. Returning false lets the SeekBar still
                // handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when progress differs from volumeNow, so repeated move events
                        // at the same position send one frame, and a drag to a value the device
                        // just reported sends none.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            sendmessage(setVolume((char) volumeNow), CT_DVD);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms, then allows incoming volume frames to move
                        // the bar again and sends the final position once more. That last send
                        // covers the final value that a move event read before the SeekBar updated
                        // it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                sendmessage(setVolume((char) ((SeekBar) v).getProgress()), CT_DVD);
                            }
                        }, 500);
                        break;
                    // Blocks readMSG from moving the bar from the start of the touch.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The step buttons send their own commands and leave volumeNow alone; the bar moves when
        // the device reports the new volume.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(voldown, CT_DVD);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(volup, CT_DVD);
            }
        });
        // Expands the sheet and disables the controls at once, without waiting for the state
        // callback.
        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });

        Toolbar toolbar =  view.findViewById(R.id.toolbar);

        // Only when the layout contains a toolbar does it become the action bar, with an up arrow
        // and the fixed title "Bluetooth2".
        if (toolbar != null)
        {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();

    }

    /**
     * Sends play/pause and resets state to -1, the value it holds before any status frame arrives.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendmessage(play_pause, CT_DVD);
            state = -1;
        }
    };

    /**
     * Binds the sheet's keys. Each key sends setRemote with a fixed code. The two collapse
     * handlers only read mBottomSheetNavigation when clicked, so it may still be unset while this
     * runs.
     */
    public void initNavComponents(View view){
        btn_nav_up= view.findViewById(R.id.btn_nav_up);
        btn_nav_down= view.findViewById(R.id.btn_nav_down);
        btn_nav_left= view.findViewById(R.id.btn_nav_left);
        btn_nav_right= view.findViewById(R.id.btn_nav_right);
        btn_nav_enter = view.findViewById(R.id.btn_nav_enter);
        btn_return= view.findViewById(R.id.btn_return);
        btn_menu= view.findViewById(R.id.btn_menu);
        btn_home= view.findViewById(R.id.btn_home);
        btn_nav_collapse= view.findViewById(R.id.btn_nav_collapse);
        nav_collapse= view.findViewById(R.id.nav_collapse);
        // Both the collapse area and the collapse button close the sheet; the state callback then
        // re-enables the main controls.
        nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });


        btn_nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x0C), CT_DVD);
            }
        });
        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x0D), CT_DVD);
            }
        });
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x0F), CT_DVD);
            }
        });
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x0E), CT_DVD);
            }
        });
        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x14), CT_DVD);
            }
        });
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x10), CT_DVD);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x0B), CT_DVD);
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(setRemote((byte)0x67), CT_DVD);
            }
        });
    }

    /**
     * Toggles superbass, play/pause, next, previous, mute, both volume steps, the remote button
     * and the volume bar. Equalizer, surround, the menu and back are never changed here.
     */
    private void setEnableButton(boolean enabled){
        btnSuperbass.setEnabled(enabled);
        btnPlayPause.setEnabled(enabled);
        btnNext.setEnabled(enabled);
        btnPrevious.setEnabled(enabled);
        btnMute.setEnabled(enabled);
        btnVolumeDown.setEnabled(enabled);
        btnVolumeUp.setEnabled(enabled);
        btnNavigationRemote.setEnabled(enabled);
        seekBarVolume.setEnabled(enabled);
    }
}
