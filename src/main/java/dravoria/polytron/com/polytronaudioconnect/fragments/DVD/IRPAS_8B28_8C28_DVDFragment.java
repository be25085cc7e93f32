/*
 * Shows a remote-control screen for a DVD source: buttons send commands through
 * DarkModeActivity.sendmessage, and "sendingmessage" broadcasts carry byte frames that readMSG
 * decodes into volume, mute, EQ, light colour, play state and content labels. The receiver is
 * registered in onCreateView and unregistered in onDestroy, so frames reach the views only between
 * those two calls. A bottom sheet holds the directional navigation keys; expanding it disables the
 * main transport and volume controls, and collapsing it enables them again. The volume seek bar
 * and readMSG share volumeNow and flagVolume, so device reports do not move the bar while the user
 * is dragging it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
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

public class IRPAS_8B28_8C28_DVDFragment extends Fragment {
    ImageButton btnPlayPause, btnNext, btnPrevious, btnVolumeUp, btnVolumeDown, btnMute, btnPopupMenu, btnSuperbass,  btnEq, btnLight, btnBack, btnHome;
    Dialog dialog;
    private TextView song_elapsed_time, dvd_content_media, dvd_content_type;
    private SeekBar seekBarVolume;
    private ImageButton btnNavigationRemote;
    private ImageButton modeMenuButton;
    /**
     * Holds the popup built on the most recent tap of the mode menu button, so that onPause and
     * onDestroy can dismiss whichever popup is showing.
     */
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btn_nav_up, btn_nav_down,btn_nav_left,btn_nav_right,btn_nav_enter, btn_return, btn_menu, btn_repeat, btn_home, btn_video;
    private ImageButton btn_nav_collapse;
    private RelativeLayout nav_collapse;

    private CircleImageView album_art;
    private LinearLayout lay_light;
    /**
     * Assigned in initComponents. isBottomNavActive checks it for null, but collapseBottomNav and
     * the click listeners do not, so those need onCreateView to have run first.
     */
    private BottomSheetBehavior<View> mBottomSheetNavigation;
    private View view;

    /**
     * Passed as the second argument to almost every sendmessage call from this screen, and also
     * used as the log tag in readMSG.
     */
    private static String CT_DVD = "dravoria.polytron.com.polytronaudioconnect.fragments.DVD.IRPAS_8B28_8C28_DVDFragment";
    /**
     * Last EQ value read from byte 5 of a 0x84 frame (subcommand 0x05 or 0x06).
     */
    private int eq_now;
    /**
     * Last known volume, whether it came from the device in readMSG or from a seek bar drag; the
     * ACTION_MOVE handler compares against it so the same level is not sent twice.
     */
    private int volumeNow;
    /**
     * While true, volume frames may move the seek bar. It is cleared on touch down and set again
     * 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Raw mute byte from the last volume frame; zero selects the normal speaker icon and any other
     * value selects the muted icon.
     */
    private int mute;
    /**
     * Last play-state byte from a 0x8C frame; -1 means unknown, and mFLoatingButtonListener resets
     * it to that value after sending play/pause.
     */
    private int state = -1;


    /**
     * Hands each broadcast's "databuff" byte array to readMSG; the "title" extra is only logged. A
     * receiver registered this way runs on the main thread, so readMSG may touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the popup is dismissed here too, in case
        // onPause did not already close it.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Frames carry the command at index 3, the subcommand at index 4 and the payload from index 5
     * on. Null input and anything shorter than 5 bytes return before indexes 3 and 4 are read.
     * Payload indexes as high as 13 are read without a length check; any exception this raises is
     * caught at the end and ignored, so view updates made earlier in the same call stay in place.
     */
    public void readMSG(byte[] data){
        if (data == null || data.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));
        // Each constant is cast to byte before comparing. cmd is signed, so 0x8B arrives as -117,
        // and comparing it with the int 0x8B (139) would never match.
        byte cmd = data[3];
        byte subcmd = data[4];
        Log.e(CT_DVD, "readMSG: "+ (cmd==(byte)0x8B) + " : " + (subcmd==(byte)0x0B)
                + " : "+ (subcmd==(byte)0x05));

        try {
            // First of two independent chains: volume, EQ and light colour. A frame has a single
            // command/subcommand pair and no pair appears in both chains, so at most one branch
            // runs per frame.
            if (cmd==(byte)0x8B && subcmd == (byte)0x05){
                // Get Volume
                int mute = DarkModeActivity.hexToInt(data[5]);
                int volume = DarkModeActivity.hexToInt(data[6]);

                // Both fields are stored even when flagVolume blocks the seek bar update, so
                // volumeNow stays current during a drag.
                this.mute = mute;
                this.volumeNow = volume;

                if (flagVolume)
                    seekBarVolume.setProgress(volume);

                Log.e(CT_DVD, "Mute : "+mute);

                if (mute == 0){
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                }else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }

            } else if (cmd == (byte) 0x84 && subcmd == (byte) 0x06 || cmd == (byte) 0x84 && subcmd == (byte) 0x05) {
//            get EQ
                int eq = DarkModeActivity.hexToInt(data[5]);
                eq_now = eq;
                Log.e(CT_DVD, " EQ ==> " + eq_now);

            } else if (cmd == (byte) 0x8B && subcmd == (byte) 0x0B) {

                // Get Color

                int id_color = DarkModeActivity.hexToInt(data[6]);

                // Colour id is read from byte 6; byte 5 is skipped for this frame.
                Constans.changeBgLight(btnLight, id_color);


            }
            // A plain if, not else-if, so this second chain (mode change and content status) is
            // tested for every frame, including those handled above.
            if (cmd==(byte)0x81 && subcmd == (byte)0x02){
//                Chang Mode
                int mode = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG1: "+ mode);
                // Mode 0x14 leaves the activity result untouched. Any other mode is stored as the
                // "mode" extra of a RESULT_OK result, which the host activity returns when it
                // finishes.
                if (mode != 0x14) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(AppCompatActivity.RESULT_OK, intent);
                }

            }else if (cmd==(byte)0x81 && subcmd == (byte)0x03){
//                Chang Mode
                int mode = DarkModeActivity.hexToInt(data[5]);
                // Subcommand 0x03 is handled exactly like 0x02.
                Log.e(CT_DVD, "readMSG2: "+ mode);
                if (mode != 0x14) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(AppCompatActivity.RESULT_OK, intent);
                }

            }

            else if (cmd == (byte) 0x8C && subcmd == (byte) 0x05) {
                // For subcommand 0x05, media is at byte 11, state at byte 5 and content type at
                // byte 10, so the frame needs at least 12 bytes to get through the whole block.
                int content_media = DarkModeActivity.hexToInt(data[11]);
                dvd_content_media.setText(Constans.getContentMedia(content_media, album_art, getContext()));
                int state_now = DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + state_now);
                // State 0x00 and 0x04 show the play icon and 0x03 shows the pause icon. Any other
                // value leaves the icon unchanged but is still stored in state.
                if (btnPlayPause != null) {
                    if (state_now == 0x00) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (state_now == 0x03) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (state_now == 0x04) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = state_now;
                int ct_dvd = DarkModeActivity.hexToInt(data[10]);
                dvd_content_type.setText(Constans.getCtDvd(ct_dvd));
            }
            else if (cmd == (byte) 0x8C && subcmd == (byte) 0x01) {
                // Same handling as the 0x05 case except that media is read from byte 13, so these
                // frames need at least 14 bytes; state and content type stay at bytes 5 and 10.
                int content_media = DarkModeActivity.hexToInt(data[13]);
                dvd_content_media.setText(Constans.getContentMedia(content_media, album_art, getContext()));
                int state_now = DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + state_now);
                if (btnPlayPause != null) {
                    if (state_now == 0x00) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (state_now == 0x03) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (state_now == 0x04) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = state_now;
                int ct_dvd = DarkModeActivity.hexToInt(data[10]);
                dvd_content_type.setText(Constans.getCtDvd(ct_dvd));
            }
        }catch (Exception e){

        }
    }

    /**
     * Closes the dialog and the popup when the screen stops being active; the popup is rebuilt on
     * the next tap of the menu button.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();

        if (firaPopupMenu != null){
            Log.e("DVD", "onPause: PAss");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * True only when layout_dvd is found in the inflated view and the sheet is fully expanded;
     * dragging or settling states count as inactive. It dereferences view, so onCreateView must
     * have run.
     */
    public boolean isBottomNavActive(){
        View container = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1");
        if (container != null) {
            Log.e("DVD", "2");
            if (mBottomSheetNavigation != null ) {
                Log.e("DVD", "3");
                if (mBottomSheetNavigation.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.e("DVD", "4");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collapsing fires the sheet callback, which enables the main controls again.
     */
    public void collapseBottomNav(){
        mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Sends play/pause and clears state to -1 until the next status frame reports the real play
     * state.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause,CT_DVD);
            state = -1;
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_irpas_8c28_dvd, container, false);

        // Register the receiver for messages from within the app.
        IntentFilter filter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // Runs after registration. Delivery and onCreateView both happen on the main thread, so no
        // frame can reach readMSG before initComponents has found the views.
        initComponents(view);
        return view;
    }

    /**
     * Wires only next and previous, each guarded against a missing view. It is called at the end
     * of initComponents.
     */
    private void setSongDetails() {

        if (btnNext != null)
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.next, CT_DVD);
                }
            });
        if (btnPrevious != null)
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.prev, CT_DVD);
                }
            });


    }

    /**
     * Order matters: views are looked up before listeners are attached, and initNavComponents runs
     * before BottomSheetBehavior.from so the sheet's buttons are already wired.
     */
    public void initComponents(View view) {

        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnMute = view.findViewById(R.id.mute);
        album_art = view.findViewById(R.id.album_art);
        lay_light  = view.findViewById(R.id.lay_light);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnEq = view.findViewById(R.id.equalizer);
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment, then overrides the activity transition so it slides out to
                // the right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnLight = view.findViewById(R.id.light);
        // The first check is case-sensitive and the second is not, so "irpas8b28" hides the light
        // row but "pas8b28" shows it.
        if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8B28")){
            lay_light.setVisibility(View.GONE);
        }
        else {
            lay_light.setVisibility(View.VISIBLE);
        }


        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            }
        });


        View bottomSheet = view.findViewById(R.id.pht_551_bottomSheetNavigation);
        initNavComponents(bottomSheet);
        // BottomSheetBehavior.from throws if the view is not a child of a CoordinatorLayout that
        // has a bottom sheet behaviour.
        mBottomSheetNavigation = BottomSheetBehavior.from(bottomSheet);

        btnNavigationRemote = view.findViewById(R.id.btn_navigation_remote);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);

        dvd_content_media = view.findViewById(R.id.dvd_content_media);
        dvd_content_type = view.findViewById(R.id.dvd_content_type);

        // Half a second after setup, asks the device for DVD content; the reply arrives as a 0x8C
        // frame that fills the labels and play icon. The no-argument Handler posts to the current
        // (main) looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DarkModeActivity.sendmessage(Constants.get_content_DVD,"EQualizer : Sent : "+DarkModeActivity.FRAGMENT_DVD);
            }
        },500);

        // Only the expanded and collapsed states change the controls; dragging, settling and
        // hidden states leave them as they are.
        mBottomSheetNavigation.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setEnableButton(false);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setEnableButton(true);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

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

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute,CT_DVD);

            }
        });



        // A short tap steps to the next colour; a long press (below) asks for a random one.
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color,CT_DVD);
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

        // Returning true consumes the long press, so the click listener does not also fire on
        // release.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color,CT_DVD);
                return true;
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests tone control data each time the menu opens; any EQ reply updates eq_now
                // through readMSG.
                DarkModeActivity.sendmessage(Constants.get_tonecontrol,"EQ");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Fixed popup width: 244 dp converted to pixels, for example 488 px at density
                // 2.0, truncated by the int cast.
                int dps = 244;
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, displayMetrics);
                // Builds a new popup on each tap; the field then points to this one, which onPause
                // and onDestroy will dismiss.
                firaPopupMenu = new FiraPopupMenu(v.getContext(),modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int itemPos, long itemId) {

                        Intent intent = new Intent();
                        // Positions follow the addMenuItem order: 0 change device, 1 karaoke, 2
                        // turn off.
                        switch (itemPos) {
                            case 0:

                                // Resets the current mode, opens the device list with request code
                                // 99, sets FROMCHANGEDEVICE and pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;


                            case 1:

                                Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent1, 1);

                                break;
                            case 2:

                                // The turn-off item sends the frame built by selectMode(17).
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_DVD);

                                break;

                        }
                    }
                });
                firaPopupMenu.show();
            }
        });

        // Progress therefore stays within 0..30, which the (char) casts below carry unchanged.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the SeekBar still handle the touch, so the thumb moves
                // normally.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Ignore incoming volume updates while the user drags the bar
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, incoming volume frames stay blocked for another 500 ms;
                        // then updates are allowed again and the final progress is sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_DVD);
                            }
                        },500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when progress has changed. A drag from 12 to 15 sends each
                        // new value seen in a move event, and repeated values are skipped.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_DVD);
                        }

                        break;

                }
                return false;
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage(Constants.voldown,CT_DVD);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,CT_DVD);
            }
        });


        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the controls at once instead of waiting for the callback to report
                // STATE_EXPANDED.
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present, it becomes the support action bar,
        // so getSupportActionBar below returns it and is not null.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();
    }


    /**
     * Each button found here must exist in the sheet, because listeners are attached without null
     * checks. Each navigation key sends setRemote with its own fixed key byte.
     */
    public void initNavComponents(View bottomNavigation) {

        btn_nav_up = bottomNavigation.findViewById(R.id.btn_nav_up);
        btn_nav_down = bottomNavigation.findViewById(R.id.btn_nav_down);
        btn_nav_left = bottomNavigation.findViewById(R.id.btn_nav_left);
        btn_nav_right = bottomNavigation.findViewById(R.id.btn_nav_right);
        btn_nav_enter = bottomNavigation.findViewById(R.id.btn_nav_enter);
        btn_return = bottomNavigation.findViewById(R.id.btn_return);
        btn_menu = bottomNavigation.findViewById(R.id.btn_menu);
        btn_home = bottomNavigation.findViewById(R.id.btn_home);
        btn_video = bottomNavigation.findViewById(R.id.btn_video);
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video key sends remote byte 0x56 and writes a log entry.
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x56),CT_DVD);
                Log.e(ContentValues.TAG, "video" );
            }
        });


        btn_nav_collapse = bottomNavigation.findViewById(R.id.btn_nav_collapse);
        nav_collapse = bottomNavigation.findViewById(R.id.nav_collapse);

        // The collapse area and the collapse button both close the sheet; the callback then
        // enables the main controls.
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

        // Up, down, left and right send 0x0C, 0x0D, 0x0F and 0x0E; enter, return, menu and home
        // below send 0x14, 0x10, 0x0B and 0x67.
        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0C), CT_DVD);
            }
        });

        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0D), CT_DVD);
            }
        });
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0F), CT_DVD);
            }
        });
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0E), CT_DVD);
            }
        });
        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x14), CT_DVD);
            }
        });
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x10), CT_DVD);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0B), CT_DVD);
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x67), CT_DVD);
            }
        });
    }

    /**
     * Toggles only the transport, mute, volume, superbass and remote buttons and the seek bar.
     * Back, EQ, light and the mode menu stay usable while the sheet is expanded.
     */
    private void setEnableButton(boolean state){

        btnSuperbass.setEnabled(state);
        btnPlayPause.setEnabled(state);
        btnNext.setEnabled(state);
        btnPrevious.setEnabled(state);
        btnMute.setEnabled(state);
        btnVolumeDown.setEnabled(state);
        btnVolumeUp.setEnabled(state);
        btnNavigationRemote.setEnabled(state);
        seekBarVolume.setEnabled(state);

    }



}
