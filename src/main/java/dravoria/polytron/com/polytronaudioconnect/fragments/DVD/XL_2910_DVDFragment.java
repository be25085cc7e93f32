/*
 * Drives a DVD player screen that talks to a device through an app-wide broadcast channel.
 * Incoming frames arrive as "sendingmessage" broadcasts. readMSG parses each one to update the
 * volume bar, the mute, bassoke, surround, play and repeat icons, and the media labels. User
 * actions go the other way, as DarkModeActivity.sendmessage calls carrying command constants. A
 * bottom sheet holds the remote navigation keys, and while it is expanded setEnableButton disables
 * the main controls. Fields such as flagVolume, volumeNow and eq_now are shared between the touch
 * handlers, the dialog and the frame parser.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;

public class XL_2910_DVDFragment extends Fragment {
    /**
     * Tag passed as the second argument of most sendmessage calls here and used as a log tag; the
     * popup menu uses "EQ" and the delayed startup request uses DarkModeActivity.FRAGMENT_DVD
     * instead.
     */
    private static String CT_DVD = "DVDFragment";
    private View view;
    ImageButton btnBack;
    private SeekBar seekbar_volume;
    ImageButton btnMute, btnPlayPause, btnNext, previous, btnRepeat, volume_down, volume_up;
    private ImageButton btnBazz, btnSurrond, btnNavigationRemote;
    private TextView song_elapsed_time, dvd_content_type, dvd_content_media;
    private ImageView album_art;
    private BottomSheetBehavior<View> mBottomSheetNavigation;

    private Button mNavigation;
    private ImageButton btn_nav_up, btn_nav_down, btn_nav_left, btn_nav_right, btn_nav_enter, btn_nav_collapse, btn_menu, btn_return, btn_browser, btn_multimedia, btn_setup;
    private RelativeLayout nav_collapse;
    /**
     * Last play state reported by a status frame. It starts at -1 and is reset to -1 by every
     * play/pause click until the next status frame arrives.
     */
    private int state = -1;
    private ImageButton modeMenuButton;
    private FiraPopupMenu overflowMenu;
    /**
     * Latest mute flag and volume from a 0x8B frame; volumeNow is also overwritten while the user
     * drags the seek bar, so drags only send on an actual change.
     */
    private int mute, volumeNow;
    /**
     * False from touch-down until 500 ms after release; while false, incoming volume frames do not
     * move the seek bar, so the thumb does not jump under the user's finger.
     */
    private boolean flagVolume = true;
    /**
     * Equalizer index from the last 0x84 frame; openDialog passes it plus one to the adapter.
     */
    private int eq_now;
    Dialog dialog;
    public static boolean isPlayPauseAnimating = false;

    /**
     * Undoes the registration made in onCreateView and closes the most recently built popup menu,
     * if any.
     */
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(this.broadcastReceiver);
        if (this.overflowMenu != null) {
            Log.e(this.getActivity().getLocalClassName(), "onDestroy: PASS");
            this.overflowMenu.dismiss();
        }
    }

    /**
     * Each broadcast must carry a "databuff" byte array, which is handed to readMSG; the "title"
     * extra is only logged. A receiver registered on a context runs onReceive on the main thread,
     * so readMSG may touch views directly.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Byte 3 and byte 4 select the kind of frame. The first if/else chain handles the volume/mute,
     * bassoke/surround and equalizer frames. The second, independent chain handles the mode and
     * status frames. Example: bytes 3..6 = 8B 05 m v sets mute and volumeNow from hexToInt of m
     * and v. It moves the seek bar unless a drag is in progress, then picks the muted or unmuted
     * icon.
     */
    public void readMSG(byte[] data) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));
        // These reads sit outside the try, so data must be non-null and hold at least five bytes,
        // or the exception leaves readMSG and onReceive.
        boolean msg = data[3] == (byte) 0x8B;
        boolean Mute = data[4] == (byte) 0x05;
        boolean volume = data[4] == (byte) 0x05;
        // Marks the frame that reports bassoke in byte 5 and surround in byte 6.
        boolean bassoke = data[4] == (byte) 0x0b;
        Log.e(CT_DVD, "readMSG: " + msg + " : " + bassoke + " : " + volume);
        // Any exception inside, such as an index past the end of a short frame or a parse failure,
        // is swallowed, and the widgets not yet updated keep their old state.
        try {
            if (msg && Mute) {
                int muteValue = DarkModeActivity.hexToInt(data[5]);
                int volume_value = DarkModeActivity.hexToInt(data[6]);
                mute = muteValue;
                volumeNow = volume_value;
                // Skipped while the user is dragging; mute and volumeNow are still stored.
                if (flagVolume) {
                    seekbar_volume.setProgress(volume_value);
                }
                Log.e(CT_DVD, "Mute : " + muteValue);
                // Only 0 shows the unmuted icon; any other value shows the muted one.
                if (muteValue == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);

                }
            } else if (msg && bassoke) {
                int bassoke_value = DarkModeActivity.hexToInt(data[5]);
                int surround_value = DarkModeActivity.hexToInt(data[6]);
                Log.e(CT_DVD, "readMSG Bassoke: " + bassoke_value);
                Log.e(CT_DVD, "readMSG Surrond: " + surround_value);
                if (bassoke_value == 0) {
                    btnBazz.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazz.setImageResource(R.drawable.ic_bazzoke_on);
                }

                // Surround values other than 0 and 1 leave the icon unchanged.
                if (surround_value == 0) {
                    btnSurrond.setImageResource(R.drawable.ic_surround_off);
                } else if (surround_value == 0x1) {
                    btnSurrond.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (data[3] == (byte) 0x84 && data[4] == (byte) 0x06 || data[3] == (byte) 0x84 && data[4] == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, " EQ ==> " + eq_now);
            }


            //button menu
            if (data[3] == (byte) 0x81 && data[4] == (byte) 0x02) {
                int value02 = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG1: " + value02);
                // A value of 20 leaves any result set earlier in place.
                if (value02 != 20) {
                    Intent result = new Intent();
                    result.putExtra("mode", value02);
                    getActivity().setResult(Activity.RESULT_OK, result);
                }
            } else if (data[3] == (byte) 0x81 && data[4] == (byte) 0x03) {
                int value03 = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG2: " + value03);
                if (value03 != 20) {
                    Intent result = new Intent();
                    result.putExtra("mode", value03);
                    getActivity().setResult(Activity.RESULT_OK, result);
                }
            } else if (data[3] == (byte) 0x8C && data[4] == (byte) 0x05) {
                // the parsed values are not used; a parse failure skips the rest of the update
                Integer.parseInt(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 9, 10)));
                Integer.parseInt(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 8, 9)));
                Integer.parseInt(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 7, 8)));
                // Status frame layout as read here: byte 5 play state, byte 6 repeat mode, byte 10
                // content type, byte 11 content media. It needs at least 12 bytes, or the catch
                // skips whatever follows the failing read.
                int stateServer = DarkModeActivity.hexToInt(data[5]);
                // state server 0 : stop , 3 : playing ,  4 : paused
                if (btnPlayPause != null) {
                    if (stateServer == 0) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    } else if (stateServer == 3) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (stateServer == 4) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }

                state = stateServer;
                // Example: byte 6 equal to 2 shows the repeat-once icon.
                updateRepeatState(DarkModeActivity.hexToInt(data[6]));
                int contentMediaType = DarkModeActivity.hexToInt(data[11]);
                // getContentMedia also swaps the album art, so the picture and label change
                // together.
                dvd_content_media.setText(getContentMedia(contentMediaType));
                int contentType = DarkModeActivity.hexToInt(data[10]);
                dvd_content_type.setText(getCtDvd(contentType));
            }
        } catch (Exception IO) {
        }


    }

    /**
     * Returns early before the view exists or while detached. Codes 0, 7, 2 and 3 map to the
     * repeat-on, repeat-off, repeat-once and shuffle icons; any other code keeps the current icon.
     */
    public void updateRepeatState(int posisi) {

        if (btnRepeat == null || getActivity() == null) {
            return;
        }
        if (posisi == 0) {
            btnRepeat.setImageResource(R.drawable.ic_repeat_on);
        } else if (posisi == 7) {
            btnRepeat.setImageResource(R.drawable.ic_repeat_off);
        } else if (posisi == 2) {
            btnRepeat.setImageResource(R.drawable.ic_repeat_once);
        } else if (posisi == 3) {
            btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
        }

    }

    /**
     * Closes the equalizer dialog and popup menu so neither outlives the visible fragment. The
     * references are kept, so onDestroy may dismiss the menu again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (overflowMenu != null) {
            Log.e("DVD", "onPause: PAss");
            overflowMenu.dismiss();
        }
    }

    /**
     * True only when layout_dvd exists in the inflated view and the sheet is fully expanded;
     * dragging or settling counts as inactive. Needs onCreateView to have run, because view is
     * dereferenced.
     */
    public boolean isBottomNavActive() {
        View layoutDSP = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1");
        if (layoutDSP != null) {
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
     * Needs initComponents to have run; the sheet callback re-enables the main buttons once the
     * collapsed state is reached.
     */
    public void collapseBottomNav() {
        mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_xl2910_dvd, container, false);

        IntentFilter ifilter = new IntentFilter("sendingmessage");
        // Not exported, so only broadcasts from this app are delivered. The matching unregister is
        // in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, ifilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        song_elapsed_time = view.findViewById(R.id.song_elapsed_time);
        dvd_content_media = view.findViewById(R.id.dvd_content_media);
        dvd_content_type = view.findViewById(R.id.dvd_content_type);

        btnBazz = view.findViewById(R.id.bazzoke);
        btnSurrond = view.findViewById(R.id.surround);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        btnNext = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnMute = view.findViewById(R.id.mute);
        // Must follow inflation. It looks up the remaining views, attaches every listener and sets
        // up the bottom sheet.
        initComponents(view);

        return view;
    }

    /**
     * Next and previous send their commands directly; play/pause goes through the shared listener
     * that also resets state. The null checks let a layout omit these buttons.
     */
    private void setSongDetails() {

        if (btnNext != null)
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.next, CT_DVD);
                }
            });

        if (previous != null)
            previous.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.prev, CT_DVD);
                }
            });

        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(mFLoatingButtonListener);
        }

    }

    /**
     * After sending play_pause, state becomes -1 until the device reports its new state in a
     * status frame.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            state = -1;
        }
    };

    /**
     * initNavComponents must run before BottomSheetBehavior.from. from throws
     * IllegalArgumentException unless bottomSheetNavigation is a child of a CoordinatorLayout with
     * a BottomSheetBehavior. Most lookups here have no null check, so the layout must contain
     * these ids.
     */
    public void initComponents(View v) {
        btnNext = v.findViewById(R.id.next);
        previous = v.findViewById(R.id.previous);
        btnRepeat = v.findViewById(R.id.repeat);
        btnMute = v.findViewById(R.id.mute);
        volume_down = v.findViewById(R.id.volume_down);
        volume_up = v.findViewById(R.id.volume_up);
        album_art = v.findViewById(R.id.album_art);
        View nestedScroll = v.findViewById(R.id.bottomSheetNavigation);
        initNavComponents(nestedScroll);
        mBottomSheetNavigation = BottomSheetBehavior.from(nestedScroll);
        btnBazz = v.findViewById(R.id.bazzoke);
        btnNavigationRemote = v.findViewById(R.id.btn_navigation_remote);
        seekbar_volume = v.findViewById(R.id.seekbar_volume);
        btnSurrond = v.findViewById(R.id.surround);
        btnEq = v.findViewById(R.id.equalizer);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });
        btnBack = v.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack and applies the slide-out exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // Expanded disables the main controls and collapsed re-enables them. Dragging, settling
        // and hidden change nothing, so the buttons keep their previous state during transitions.
        mBottomSheetNavigation.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {

                    case BottomSheetBehavior.STATE_EXPANDED: {
                        setEnableButton(false);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        setEnableButton(true);
                        break;
                    }
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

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


        btnSurrond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, CT_DVD);
            }
        });

        // Each click first asks the device for its tone control state. It then builds a fresh menu
        // and replaces overflowMenu, so onPause and onDestroy close only the latest one.
        modeMenuButton = v.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The menu is 244 dp wide, converted to pixels; at density 2.0 that is 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int i, long j) {
                        Intent intent = new Intent();
                        switch (i) {
                            case 0: {
                                // Opens the device list with request code 99, flags
                                // Constans.FROMCHANGEDEVICE and pops this fragment, after
                                // resetting DarkModeActivity.currentMode to 0.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                            break;
                            case 1: {
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            }
                            break;
                            case 2: {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_DVD);
                            }
                            break;

                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });

        // Volume range is 0 to 30, so the (char) casts below always hold the value. Returning
        // false lets the SeekBar handle the same event and move its thumb. The touch listener runs
        // before the SeekBar's own handling, so a move reads the progress left by earlier events.
        // The delayed send after release carries the final position. Example: dragging from 12 to
        // 15 sends a command per changed reading, then one more with 15.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_DVD);
                        }
                        break;


                    case MotionEvent.ACTION_UP:

                        // The Handler is bound to the main looper because touch events arrive on
                        // the main thread.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_DVD);
                            }
                        }, 500);
                        break;

                }
                return false;
            }
        });
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_DVD);
            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_DVD);
            }
        });

        btnBazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared Constans.BAZZOKE to 0 before sending the bassoke command.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_DVD);
            }
        });
        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the controls immediately rather than waiting for the sheet callback,
                // which does the same once the expanded state is reached.
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });


        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. After setSupportActionBar, getSupportActionBar
        // returns the action bar that wraps it.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth" + "2");

        }

        // Runs last, after every main control has been looked up.
        setSongDetails();

    }

    /**
     * Looks up the navigation keys inside the bottom sheet and binds each one to a remote command.
     * It also schedules a single Constants.get_PTMDVD request 500 ms later, tagged FRAGMENT_DVD.
     * That runnable is not cancelled if the fragment goes away first.
     */
    public void initNavComponents(View view) {
        btn_nav_up = view.findViewById(R.id.btn_nav_up);
        btn_nav_down = view.findViewById(R.id.btn_nav_down);
        btn_nav_left = view.findViewById(R.id.btn_nav_left);
        btn_nav_right = view.findViewById(R.id.btn_nav_right);
        btn_nav_enter = view.findViewById(R.id.btn_nav_enter);
        btn_nav_collapse = view.findViewById(R.id.btn_nav_collapse);
        btn_return = view.findViewById(R.id.btn_return);
        btn_menu = view.findViewById(R.id.btn_menu);
        btn_browser = view.findViewById(R.id.btn_browser);
        btn_multimedia = view.findViewById(R.id.btn_multimedia);
        btn_setup = view.findViewById(R.id.btn_setup);
        nav_collapse = view.findViewById(R.id.nav_collapse);


        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DarkModeActivity.sendmessage(Constants.get_PTMDVD, DarkModeActivity.FRAGMENT_DVD);
            }
        }, 500);

        // Both the collapse area and the collapse button collapse the sheet; the callback then
        // re-enables the main controls.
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

        // Each navigation key sends setRemote with its key code byte, as labelled on each line.
        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0C), CT_DVD); // UP
            }
        });

        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0D), CT_DVD); // DOWN
            }
        });

        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0F), CT_DVD); // LEFT
            }
        });

        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0E), CT_DVD); // RIGHT
            }
        });

        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x14), CT_DVD); // SELECT
            }
        });

        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x10), CT_DVD); // RETURN
            }
        });

        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0B), CT_DVD); // MENU
            }
        });

        btn_browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x4F), CT_DVD); // BROWSER
            }
        });

        btn_multimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x55), CT_DVD); // MULTIMEDIA
            }
        });

        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x4C), CT_DVD); // SETUP
            }
        });
    }

    /**
     * Toggles exactly ten controls; the seek bar, equalizer, menu and back buttons stay usable
     * while the sheet is open. All ten fields must already be set by initComponents.
     */
    private void setEnableButton(boolean b) {
        btnBazz.setEnabled(b);
        btnSurrond.setEnabled(b);
        btnRepeat.setEnabled(b);
        btnNext.setEnabled(b);
        btnPlayPause.setEnabled(b);
        previous.setEnabled(b);
        btnMute.setEnabled(b);
        volume_down.setEnabled(b);
        volume_up.setEnabled(b);
        btnNavigationRemote.setEnabled(b);
    }

    //    EQUALIZER
    ImageButton btnEq;

    /**
     * Builds a new dialog on every call and replaces the field that onPause dismisses. The adapter
     * receives eq_now + 1, so an index of 2 from the device is passed as 3.
     */
    public void openDialog() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] values = Constans.LIST_EQUALIZER_XL2910;
        EqualizerListAdapter equalizerListAdapter = new EqualizerListAdapter(dialog, values, eq_now + 1);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.setAdapter(equalizerListAdapter);
        dialog.show();
    }

    /*CONTENT MEDIA*/
    private String getContentMedia(int id) {
        // Maps byte 11 of a status frame to a label and sets the matching album art as a side
        // effect. Codes 0, 1 and any unknown code share the DVD icon; for example, 2 yields "USB"
        // with the USB icon.
        String contentMedia;
        switch (id) {
            case 0:
                contentMedia = "NO DISC";
                album_art.setImageResource(R.drawable.ic_dvd_icon);
                break;
            case 1:
                contentMedia = "DISC";
                album_art.setImageResource(R.drawable.ic_dvd_icon);
                break;
            case 2:
                contentMedia = "USB";
                album_art.setImageResource(R.drawable.ic_usb_media);
                break;
            case 3:
                contentMedia = "CARD";
                album_art.setImageResource(R.drawable.ic_memorycard_icon);
                break;

            default: {
                contentMedia = "-";
                album_art.setImageResource((R.drawable.ic_dvd_icon));
            }

        }

        return contentMedia;
    }

    /**
     * Maps byte 10 of a status frame to a label. 0x00 maps to an empty label, and any code above
     * 0x18 shows "-"; for example, 0x09 yields "DVD".
     */
    private String getCtDvd(int id) {
        String contentType;
        switch (id) {
            case 0x00:
                contentType = "";
                break;
            case 0x01:
                contentType = "EMPTY";
                break;
            case 0x02:
                contentType = "LOADING";
                break;
            case 0x03:
                contentType = "READ";
                break;
            case 0x04:
                contentType = "OPEN";
                break;
            case 0x05:
                contentType = "CLOSE";
                break;
            case 0x06:
                contentType = "CD AUDIO";
                break;
            case 0x07:
                contentType = "VCD";
                break;
            case 0x08:
                contentType = "S VCD";
                break;
            case 0x09:
                contentType = "DVD";
                break;
            case 0x0A:
                contentType = "MP3";
                break;
            case 0x0B:
                contentType = "MP4";
                break;
            case 0x0C:
                contentType = "WMA";
                break;
            case 0x0D:
                contentType = "WAV";
                break;
            case 0x0E:
                contentType = "MPG";
                break;
            case 0x0F:
                contentType = "DAT";
                break;
            case 0x10:
                contentType = "VOB";
                break;
            case 0x11:
                contentType = "AVI";
                break;
            case 0x12:
                contentType = "3GP";
                break;
            case 0x13:
                contentType = "QT";
                break;
            case 0x14:
                contentType = "FLV";
                break;
            case 0x15:
                contentType = "JPEG";
                break;
            case 0x16:
                contentType = "STOP";
                break;
            case 0x17:
                contentType = "ROOT";
                break;
            case 0x18:
                contentType = "TITLE";
                break;
            default:
                contentType = "-";
        }
        return contentType;
    }

}
