/*
 * Shows a remote-control screen for a DVD source and keeps it in step with the device through byte
 * frames. Button, seek bar, swipe and bottom-sheet actions each send a command through the static
 * DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts, and
 * broadcastReceiver passes their "databuff" bytes to readMSG. readMSG picks a branch from the id
 * at byte 3 and the function at byte 4, then updates icons, labels, cached fields or the activity
 * result. onCreateView registers the receiver and onDestroy unregisters it, so frames reach
 * readMSG only between those two calls. The navigation keys live in a bottom sheet, and while it
 * is expanded setEnableButton disables the main controls.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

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
import android.view.GestureDetector;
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
import dravoria.polytron.com.polytronaudioconnect.listeners.OnSwipeListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircleImageView;

import co.ralrozo.framework.FiraPopupMenu;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class PAS_8B28_8C28_DVDFragment extends Fragment {

    /**
     * Sent as the second argument of most sendmessage calls and used as the log tag; a few calls
     * pass a different string in its place.
     */
    private static String CT_DVD = "dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8B28_8C28_DVDFragment";
    ImageButton
            btnPlayPause,
            btnNext,
            btnPrevious,
            btnVolumeDown,
            btnVolumeUp,
            btnSuperbass,
            btnBack,
            btnHome,
            btnPopupMenu,
            btnEq,
            btnMute,
            btnSurround,
            btnLight ;

    private ImageButton
            btn_nav_up,
            btn_nav_down,
            btn_nav_left,
            btn_nav_right,
            btn_nav_enter,
            btn_return,
            btn_menu,
            btn_home,
            btn_nav_collapse;
    private RelativeLayout nav_collapse;
    private TextView song_elapsed_time, dvd_content_media,dvd_content_type;
    private LinearLayout lay_light, lay_surround;
    /**
     * While false, volume reports from the device do not move seekBarVolume, so a drag in progress
     * is not overwritten. The touch listener clears it on ACTION_DOWN and sets it again 500 ms
     * after ACTION_UP.
     */
    private boolean flagVolume = true;

    /**
     * Last values read from device frames. volumeNow is also overwritten during a seek-bar drag so
     * the same level is not sent twice in a row.
     */
    private int volumeNow, mute, eq_now;
    private ImageButton btnNavigationRemote, modeMenuButton;

    private FiraPopupMenu firaPopupMenu;

    private View view;
    Dialog dialog;
    private SeekBar seekBarVolume;

    private CircleImageView album_art;
    /**
     * Holds the last play-state code read from a 0x8c frame (0, 3, 4 or any other value), or -1
     * after the play/pause listener below resets it.
     */
    private int state = -1;
    /**
     * Created in initComponents; swipes, the remote button, the collapse controls and
     * isBottomNavActive all need it to be set first.
     */
    private BottomSheetBehavior<View> mBottomSheetNavigation;

    public PAS_8B28_8C28_DVDFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView so the receiver stops calling readMSG once
        // the fragment is gone.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_pas_8b28_8c28_dvd, container, false);
        // Only broadcasts with this exact action string reach readMSG. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to this receiver.
        IntentFilter intfil = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intfil, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Must run before any swipe is handled, because the swipe callback uses
        // mBottomSheetNavigation, which is created inside initComponents.
        initComponents(view);
        // A swipe up expands the navigation sheet and a swipe down collapses it; the sheet
        // callback in initComponents then switches the main buttons off or on.
        GestureDetector gesture = new GestureDetector(getActivity(), new OnSwipeListener() {

            @Override
            public boolean onSwipe(Direction direction) {

                if (direction == Direction.up) {

                    Log.e("swipe", "onSwipe: up");
                    mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                if (direction == Direction.down) {

                    Log.e("swipe", "onSwipe: down");
                    mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Returns true for every detected swipe, whatever its direction.
                return true;
            }

        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Feeds every touch on the root view into the detector; a touch counts as handled
                // only when the detector says so.
                return gesture.onTouchEvent(event);
            }
        });
        return view;
    }

    /**
     * Sends play/pause and resets state to -1.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            state = -1;
        }
    };

    /**
     * Expects a frame with an id at index 3, a function at index 4 and payload from index 5. Two
     * independent if-chains run: the first covers volume/mute, EQ and light, and the second covers
     * mode, content and surround. A frame therefore matches at most one branch per chain. For
     * example, id 0x8b with function 0x0c passes through the first chain unmatched and is handled
     * by the last branch of the second.
     */
    public void readMSG(byte[] data) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));
        byte id = data[3];
        byte function = data[4];
        Log.e(CT_DVD, "readMSG: "+(id == (byte) 0x8b)+" : "+(function== (byte) 0x0b)+" : "+   (function == (byte) 0x05));
        // Any exception thrown inside this block, such as an index past the end of a short frame,
        // is caught and discarded, so the frame leaves the UI partly updated or unchanged.
        try {
            if (id == (byte) 0x8b && function == (byte) 0x05) {

                final int mute = DarkModeActivity.hexToInt(data[5]);

                final int volume = DarkModeActivity.hexToInt(data[6]);

                // Both values are cached even while a drag is in progress; only the seek bar
                // update depends on flagVolume.
                this.mute = mute;
                this.volumeNow = volume;

                // Skipped while the user holds the seek bar, so the thumb does not jump back to
                // the device's reported level mid-drag.
                if (flagVolume) {

                    seekBarVolume.setProgress(volume);
                }

                Log.e(CT_DVD, "Mute : " + mute);
                // Only 0 counts as unmuted; any other value in byte 5 shows the muted icon.
                if (mute == 0) {
                    //not mute
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (id == (byte) 0x84 && function == (byte) 0x06 || id == (byte) 0x84 && function == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, " EQ ==> " + eq_now);
            }else if (id == (byte) 0x8b && function == (byte) 0x0b) {
                // The light level comes from byte 6, not byte 5, and Constans.changeBgLight
                // applies it to btnLight.
                int light_now = DarkModeActivity.hexToInt(data[6]);
                Constans.changeBgLight(btnLight, light_now);
            }

            // A mode report: byte 5 becomes the "mode" extra of the activity's OK result unless it
            // equals 20, in which case the result is left as it was.
            if (id == (byte) 0x81 && function == (byte) 0x02) {
                int displayNow = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG1: " + displayNow);
                if (displayNow != 20) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", displayNow);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (id == (byte) 0x81 && function == (byte) 0x03) {
                int displayNow = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG2: " + displayNow);
                if (displayNow != 20) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", displayNow);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (id == (byte) 0x8c && function == 0x05) {

                int content_media = DarkModeActivity.hexToInt(data[11]);
                // Constans.getContentMedia receives album_art as well as the code, so it can also
                // change the artwork while it produces the label text.
                dvd_content_media.setText(Constans.getContentMedia(content_media, album_art, getContext()));

                int playpause = DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + playpause);
                if (btnPlayPause != null) {
                    if (playpause == 0x00) {
                        // stop
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playpause == 0x03) {
                        // playing
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playpause == 0x04) {
                        // pause
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;

                int content_type = DarkModeActivity.hexToInt(data[10]);

                dvd_content_type.setText(Constans.getCtDvd(content_type));
            }else if (id == (byte) 0x8c && function == 0x01) {

                int content_media = DarkModeActivity.hexToInt(data[13]);
                dvd_content_media.setText(Constans.getContentMedia(content_media, album_art, getContext()));

                int playpause = DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + playpause);
                if (btnPlayPause != null) {
                    if (playpause == 0x00) {
                        // stop
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (playpause == 0x03) {
                        // playing
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playpause == 0x04) {
                        // pause
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;

                int content_type = DarkModeActivity.hexToInt(data[10]);

                dvd_content_type.setText(Constans.getCtDvd(content_type));
            } else if (id == (byte) 0x8b && function == 0x0c) {
                // super surround
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                // Byte 5 of the surround report: 0 shows the off icon and 1 the on icon; any other
                // value leaves the icon unchanged.
                int status = DarkModeActivity.hexToInt(data[5]);
               Log.e(CT_DVD, "surround: " + status);
                if (status == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }
                else if(status == 1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

        }catch (Exception e){

        }
    }

    /**
     * Closes the dialog and the popup when the fragment pauses; both are checked for null because
     * they exist only after they have been created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (firaPopupMenu != null) {
            Log.e("DVD", "onPause: PAss");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Returns true only when layout_dvd is found in the inflated view, the sheet behavior exists
     * and the sheet is fully expanded; collapsed, dragging or settling sheets give false. Needs
     * view set by onCreateView, or view.findViewById throws.
     */
    public boolean isBottomNavActive() {

        View layout_dvd = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1");
        if (layout_dvd != null) {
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

    /**
     * Needs initComponents to have run; the sheet callback then re-enables the main buttons once
     * the sheet reaches STATE_COLLAPSED.
     */
    public void collapseBottomNav() {

        mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Attaches next and previous senders; null checks let a layout without these buttons skip
     * them.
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
    }

    /**
     * Runs on the main thread, since it is registered without a Handler, so readMSG can change
     * views directly. A broadcast without "databuff" hands null to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Order matters: views are looked up first, then the bottom sheet is built from its view, and
     * only after that are listeners that use it attached. seekBarVolume must be found before its
     * max and touch listener are set further down.
     */
    public void initComponents(View view) {

        btnNext = view.findViewById(R.id.next);

        btnPrevious = view.findViewById(R.id.previous);

        btnMute = view.findViewById(R.id.mute);
        album_art = view.findViewById(R.id.album_art);

        lay_light = view.findViewById(R.id.lay_light);


        btnPlayPause = view.findViewById(R.id.play_pause);

        btnVolumeUp = view.findViewById(R.id.volume_up);

        btnVolumeDown = view.findViewById(R.id.volume_down);

        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnEq = view.findViewById(R.id.equalizer);
        btnSurround = view.findViewById(R.id.surround);
        lay_surround = view.findViewById(R.id.lay_surround);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes this fragment from the back stack and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnLight = view.findViewById(R.id.light);

        // The light row is hidden for the two names checked here and shown for every other
        // DEVICE_NAME.
        if (Constans.DEVICE_NAME.equals("PAS8BF28")) {
            lay_light.setVisibility(View.GONE);
        } else if (Constans.DEVICE_NAME.equals("PAS8B28")) {

            lay_light.setVisibility(View.GONE);
        } else {
            lay_light.setVisibility(View.VISIBLE);
        }

        // The surround row is shown only for these four DEVICE_NAME values and hidden for all
        // others.
        if(Constans.DEVICE_NAME.equals("PAS8BF28")||Constans.DEVICE_NAME.equals("PAS8CF28")||
                Constans.DEVICE_NAME.equals("IRPAS8BF28")||Constans.DEVICE_NAME.equals("IRPAS8CF28") ){
            lay_surround.setVisibility(View.VISIBLE);
        }else {
            lay_surround.setVisibility(View.GONE);
        }

        btnPlayPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.surround,"PAS_8B28_8C28_DVDFragment");

                Log.e("minta surround",Constants.surround.toString());

            }
        });


        View bottomSheetView = view.findViewById(R.id.pas_8b28_8c28_bottomSheetNavigation);

        // Wires the navigation keys inside the sheet before BottomSheetBehavior.from. from throws
        // unless this view has a BottomSheetBehavior in a CoordinatorLayout.
        initNavComponents(bottomSheetView);

        mBottomSheetNavigation = BottomSheetBehavior.from(bottomSheetView);

        btnNavigationRemote = view.findViewById(R.id.btn_navigation_remote);

        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        dvd_content_media = view.findViewById(R.id.dvd_content_media);
        dvd_content_type = view.findViewById(R.id.dvd_content_type);

        // Sends get_content_DVD once, 500 ms after setup, through a Handler on the main thread.
        // The second argument here is a log-style string rather than CT_DVD.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DarkModeActivity.sendmessage(Constants.get_content_DVD,"EQualizer : Sent : "+DarkModeActivity.FRAGMENT_DVD);

            }
        },500);

        // A collapsed sheet re-enables the main controls and an expanded one disables them;
        // dragging, settling and other states change nothing.
        mBottomSheetNavigation.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setEnableButton(true);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setEnableButton(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Opens the superbass screen with request code 1 and a slide-in animation; the equalizer
        // button below does the same for its own screen.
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
                DarkModeActivity.sendmessage(Constants.mute, CT_DVD);
            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A short tap sends next_color; the long-press listener below sends random_color
                // instead.
                DarkModeActivity.sendmessage(Constants.next_color, CT_DVD);

            }
        });


        btnEq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, "PAS_8B28_8C28_DVDFragment");
                // Returning true consumes the long press, so the click listener does not also send
                // next_color.
                return true;
            }
        });


        // Each tap requests tone-control data and builds a new popup, replacing the one held in
        // firaPopupMenu, which onPause and onDestroy dismiss.
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // 244 dp is converted to pixels for the current screen, for example 488 px at
                // density 2.0, and passed to FiraPopupMenu.
                int paddingDpi = 244;
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDpi, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, pixels);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        Intent intent = new Intent();
                        // Positions follow the order of the addMenuItem calls: 0 change device, 1
                        // karaoke, 2 turn off, the last sending DarkModeActivity.selectMode(17).
                        switch (position) {
                            case 0:
                                // Resets currentMode, starts the device list from the activity
                                // with request code 99, sets FROMCHANGEDEVICE and pops this
                                // fragment off the back stack.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                getActivity().startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                break;

                            case 1:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 2:
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_DVD);
                                break;
                            default:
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


        // Limits progress to 0..30, so the cast to char for setVolume passes a value from 0 to 30.
        seekBarVolume.setMax(30);

        // DOWN pauses incoming volume updates, MOVE sends each new level and UP sends the final
        // level after 500 ms. Returning false lets the SeekBar still handle the touch and move its
        // thumb.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int action = motionEvent.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // touch up

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                // Resumes incoming volume updates and sends the level the thumb
                                // settled on, even if the last MOVE already sent it.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_DVD);
                            }
                        },500);

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Sends only when progress differs from volumeNow; dragging from 12 to 13
                        // sends one command, and further moves that stay at 13 send none. This
                        // listener runs before the SeekBar's own touch handling, so the progress
                        // read here is the one left by the previous event.
                        if (volumeNow != ((SeekBar) view).getProgress()) {

                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_DVD);
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return false;
            }
        });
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


        // Expands the sheet and disables the main controls right away rather than waiting for the
        // sheet callback to report STATE_EXPANDED.
        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });


        Toolbar toolbar = view.findViewById(R.id.toolbar);


        // The toolbar is optional in the layout; when present it becomes the activity's action
        // bar, with the up arrow shown and the title "Bluetooth2".
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }
        // Called last, after every other view has been looked up and wired.
        setSongDetails();


    }

    /**
     * view is the bottom-sheet root, not the fragment root; every ID here must exist inside that
     * sheet or the setOnClickListener calls below throw.
     */
    public void initNavComponents(View view) {

        btn_nav_up = view.findViewById(R.id.btn_nav_up);
        btn_nav_down = view.findViewById(R.id.btn_nav_down);
        btn_nav_left = view.findViewById(R.id.btn_nav_left);
        btn_nav_right = view.findViewById(R.id.btn_nav_right);
        btn_nav_enter = view.findViewById(R.id.btn_nav_enter);
        btn_return = view.findViewById(R.id.btn_return);
        btn_menu = view.findViewById(R.id.btn_menu);
        btn_home = view.findViewById(R.id.btn_home);
        btn_nav_collapse = view.findViewById(R.id.btn_nav_collapse);

        nav_collapse = view.findViewById(R.id.nav_collapse);

        // The collapse area and the collapse button both only collapse the sheet; the sheet
        // callback then re-enables the main controls.
        nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        btn_nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Each navigation key sends DarkModeActivity.setRemote with its own code byte; the keys
        // keep no state and read no replies.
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
     * Switches the playback, volume, superbass and remote controls together. The equalizer,
     * surround, light and menu buttons are not included, so they stay usable while the sheet is
     * expanded.
     */
    private void setEnableButton(boolean isEnable) {

        btnSuperbass.setEnabled(isEnable);
        btnPlayPause.setEnabled(isEnable);
        btnNext.setEnabled(isEnable);
        btnPrevious.setEnabled(isEnable);
        btnMute.setEnabled(isEnable);
        btnVolumeDown.setEnabled(isEnable);
        btnVolumeUp.setEnabled(isEnable);

        btnNavigationRemote.setEnabled(isEnable);

        seekBarVolume.setEnabled(isEnable);
    }


}// end class
