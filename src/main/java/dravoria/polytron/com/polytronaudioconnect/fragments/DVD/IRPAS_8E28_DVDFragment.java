/*
 * Shows a remote-control screen for a DVD source. Buttons, a popup menu and a volume seek bar send
 * commands through DarkModeActivity.sendmessage. A broadcast receiver listens for the action
 * "sendingmessage" and passes each byte array to readMSG, which reads an opcode at index 3 and a
 * subcode at index 4 to update the mute icon, the volume bar, the play/pause icon, the content
 * labels and the host activity's result. A bottom sheet holds navigation keys; expanding it
 * disables the main controls and collapsing it enables them again. onCreateView registers the
 * receiver before building the views, and onDestroy unregisters it.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public class IRPAS_8E28_DVDFragment extends Fragment {
    /**
     * Fully qualified class name, passed as the second argument of most sendmessage calls and used
     * as a log tag.
     */
    private static String CT_DVD = IRPAS_8E28_DVDFragment.class.getName();
    ImageButton btnSuperbass, btnNext, btnPrevious, btnMute, btnPlayPause, btnVolumeUp, btnVolumeDown, btnHome;
    ImageButton btnEq, btnBack,btnPopupMenu;
    private ImageButton btn_repeat, modeMenuButton;
    private ImageButton btn_video;
    private ImageButton btnNavigationRemote;
    Dialog dialog;
    /**
     * Set by readMSG from byte 5 of a message with opcode 0x84 and subcode 5 or 6.
     */
    private int eq_now;
    private ImageButton btn_home, btn_menu;
    private ImageButton btn_nav_up, btn_nav_down, btn_nav_left, btn_nav_right, btn_nav_enter, btn_return, btn_nav_collapse;
    private RelativeLayout nav_collapse;
    private BottomSheetBehavior<View> mBottomSheetNavigation;
    private TextView song_elapsed_time, dvd_content_media, dvd_content_type;
    /**
     * Last mute flag and volume reported by the device. The drag handler also writes volumeNow, so
     * a move only sends a command when the progress differs from this value.
     */
    private int mute, volumeNow;
    private View view;
    /**
     * Every broadcast with the registered action forwards its "databuff" extra to readMSG. A
     * missing extra yields null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };
    private SeekBar seekBarVolume;
    /**
     * When true, incoming volume reports move the seek bar. It is false while a finger is on the
     * bar, so the thumb does not jump under the user, and it turns true again 500 ms after
     * release.
     */
    private boolean flagVolume = true;

    /**
     * Unregisters the receiver registered in onCreateView and dismisses any popup menu still
     * showing.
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
     * Frames need at least 5 bytes: opcode at index 3, subcode at index 4, payload from index 5.
     * Example: opcode 0x8B, subcode 0x05, data[5]=0, data[6]=12 shows the unmuted icon and sets
     * the bar to 12 if no drag is in progress. A payload index past the array end throws, and the
     * catch below swallows it, so the rest of that frame is ignored.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));
        byte opCode = data[3];
        byte subCode = data[4];

        Log.e(CT_DVD, "readMSG: " + (opCode == (byte) 0x8B) + " : " + (subCode == 0x0B) + " : " + (subCode == 0x05));
        try {
            // The two if-chains test disjoint opcodes (0x8B/0x84 here, 0x81/0x8C below), so at
            // most one branch runs per frame.
            if (opCode == (byte) 0x8B && subCode == 0x05) {
                //message master volume
                int mute = (int) DarkModeActivity.hexToInt(data[5]);
                int volume = (int) DarkModeActivity.hexToInt(data[6]);
                this.mute = mute;
                this.volumeNow = volume;
                // Skipped during a drag; mute and volumeNow are still updated from the frame.
                if (flagVolume) {
                    seekBarVolume.setProgress(volume);
                }
                Log.e(CT_DVD, "Mute : " + mute);
                // Zero shows the normal volume icon; any other value shows the muted icon.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }

            } else if ((opCode == (byte) 0x84 && subCode == 0x06) || (opCode == (byte) 0x84 && subCode == 0x05)) {
                eq_now = (int) DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, " EQ ==> " + eq_now);
            }

            // Opcode 0x81 with subcode 2 or 3 sets the host activity's result; the two branches
            // differ only in their log line.
            if (opCode == (byte) 0x81 && subCode == 0x02) {
                //source select

                int source = (int) DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG1: " + source);

                // Any source except 0x14 becomes the "mode" extra of a RESULT_OK result, which the
                // caller receives when the host activity finishes. For 0x14 the result is left as
                // it was.
                if (source != 0x14) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", source);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }


            } else if (opCode == (byte) 0x81 && subCode == 0x03) {
                //Direct source select mode
                int source = (int) DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_DVD, "readMSG2: " + source);
                if (source != 0x14) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", source);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            } else if (opCode == (byte) 0x8C && subCode == 0x05) {
                int media = (int) DarkModeActivity.hexToInt(data[11]);
                // Passes album_art and the context along with the media value to
                // Constans.getContentMedia.
                dvd_content_media.setText(Constans.getContentMedia(media,album_art,getContext()));
                int repeatMode = (int) DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + repeatMode);
                if (btnPlayPause != null) {
                    // 0x00 and 0x04 show the play icon and 0x03 shows the pause icon; any other
                    // value leaves the icon unchanged.
                    if (repeatMode == 0x00) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                    } else if (repeatMode == 0x03) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (repeatMode == 0x04) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                // Stores the raw value, even when it matched none of the three cases above.
                state = repeatMode;

                int disc_type = (int) DarkModeActivity.hexToInt(data[10]);
                dvd_content_type.setText(Constans.getCtDvd(disc_type));

            } else if (opCode == (byte) 0x8C && subCode == 0x01) {
                int media = (int) DarkModeActivity.hexToInt(data[13]);
                dvd_content_media.setText(Constans.getContentMedia(media,album_art,getContext()));
                int repeatMode = (int) DarkModeActivity.hexToInt(data[5]);
                Log.e("EQualizer", "playpause: " + repeatMode);
                if (btnPlayPause != null) {

                    if (repeatMode == 0x00) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                    } else if (repeatMode == 0x03) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (repeatMode == 0x04) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = repeatMode;

                int disc_type = (int) DarkModeActivity.hexToInt(data[10]);
                dvd_content_type.setText(Constans.getCtDvd(disc_type));

            }

        } catch (Exception e) {

        }
    }


    /**
     * Last play state reported by the device; -1 until a status frame arrives, and reset to -1 by
     * mFLoatingButtonListener.
     */
    private int state = -1;

    /**
     * Dismisses the dialog and popup menu so they do not stay on screen while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (firaPopupMenu != null){
            Log.e("DVD","onPause: PAss");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * A new menu is built on each tap of modeMenuButton; this field keeps the latest one so
     * onPause and onDestroy can dismiss it.
     */
    private FiraPopupMenu firaPopupMenu;
    /**
     * Returns true only when layout_dvd exists in the view and the sheet is fully expanded.
     * Dragging, settling, half-expanded and collapsed all return false. Call it only after
     * onCreateView has set view.
     */
    public boolean isBottomNavActive() {

        View bottomSheet = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1");
        if (bottomSheet != null) {
            Log.e("DVD", "2");
            if (mBottomSheetNavigation != null) {
                Log.e("DVD", "3");
                if (mBottomSheetNavigation.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.e("DVD", "4");
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Needs initComponents to have created the behaviour. Reaching the collapsed state fires the
     * callback, which enables the main controls again.
     */
    public void collapseBottomNav() {
        mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_irpas_8e28_dvd, container, false);


        // Registered as not exported, so only broadcasts from within the app reach the receiver.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // The receiver is registered before the views are found, but its callbacks run on the main
        // thread. No frame can therefore reach readMSG until onCreateView, and with it
        // initComponents, has finished.
        initComponents(view);


        return view;
    }

    /**
     * Wires next and previous only if the layout has them. Unlike the other buttons, these two are
     * null-checked.
     */
    private void setSongDetails() {

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.next, CT_DVD);
                }
            });
        }
        if (btnPrevious != null) {
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.prev, CT_DVD);
                }
            });
        }

    }

    /**
     * Sends play/pause and clears state to -1 until the next status frame reports the new play
     * state.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            state = -1;
        }
    };

    /**
     * Passed to Constans.getContentMedia each time a content status frame arrives.
     */
    private CircleImageView album_art;


    /**
     * Order matters here. initNavComponents runs before BottomSheetBehavior.from, and the
     * behaviour exists before its callback is set. The sheet's collapse listeners read
     * mBottomSheetNavigation at click time, so it must be assigned by then.
     * BottomSheetBehavior.from throws if the view's layout params do not carry a
     * BottomSheetBehavior.
     */
    public void initComponents(View viewRoot) {
        btnNext = viewRoot.findViewById(R.id.next);
        btnPrevious = viewRoot.findViewById(R.id.previous);
        btnMute = viewRoot.findViewById(R.id.mute);
        album_art = viewRoot.findViewById(R.id.album_art);
        btnPlayPause = viewRoot.findViewById(R.id.play_pause);
        btnVolumeUp = viewRoot.findViewById(R.id.volume_up);
        btnVolumeDown = viewRoot.findViewById(R.id.volume_down);
        btnSuperbass = viewRoot.findViewById(R.id.btn_superbass);
        btnEq = viewRoot.findViewById(R.id.equalizer);
        btnBack = viewRoot.findViewById(R.id.btn_back);
        // Pops this fragment off the back stack and plays the slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            }
        });
        View bottomSheetNavigation = viewRoot.findViewById(R.id.pht_551_bottomSheetNavigation);
        initNavComponents(bottomSheetNavigation);
        mBottomSheetNavigation = BottomSheetBehavior.from(bottomSheetNavigation);

        btnNavigationRemote = viewRoot.findViewById(R.id.btn_navigation_remote);
        seekBarVolume = viewRoot.findViewById(R.id.seekbar_volume);
        dvd_content_media = viewRoot.findViewById(R.id.dvd_content_media);
        dvd_content_type = viewRoot.findViewById(R.id.dvd_content_type);
        // Requests the DVD content status once, 500 ms after the views exist. The second argument
        // here is a descriptive string instead of CT_DVD.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DarkModeActivity.sendmessage(Constants.get_content_DVD, "EQualizer : Sent : " + DarkModeActivity.FRAGMENT_DVD);
            }
        }, 500);
        //bottom sheets navigation remote control
        mBottomSheetNavigation.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:

                        setEnableButton(false);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setEnableButton(true);

                        break;
                }
            }

        });


        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                // Opens the superbass screen with request code 1.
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

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }
        });


        modeMenuButton = viewRoot.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Sends a tone-control request tagged "EQ" before building the popup menu.
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The menu is 244 dp wide converted to pixels; for example, at density 2.0 that is
                // 488 px.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, px);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        Intent intent = new Intent();
                        switch (i) {
                            case 0:
                                // Resets DarkModeActivity.currentMode to 0, opens the device list
                                // with request code 99, sets Constans.FROMCHANGEDEVICE and then
                                // leaves this fragment.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 2:
                                // Sends the command DarkModeActivity.selectMode builds from the
                                // value 17.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode((char) 17), CT_DVD);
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

        // Range is 0 to 30. setProgress in readMSG clamps larger reported volumes to 30.
        seekBarVolume.setMax(30);
        // Returns false so the SeekBar still handles the touch itself. Because this listener runs
        // before the SeekBar's own handling, getProgress on a move event reflects the previous
        // event's position. This is why ACTION_UP sends the final value as well.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms, device reports may move the bar again, and the final
                        // progress is sent. Example: drag to 18 and lift, and 500 ms later
                        // setVolume((char) 18) goes out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_DVD);
                            }
                        }, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Repeated move events at the same position send nothing. An incoming
                        // report that changes volumeNow makes the next move send even if the thumb
                        // has not moved.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_DVD);
                        }

                        break;
                }
                return false;
            }
        });
        // The step buttons send a command only; the bar moves when the device replies with an
        // 0x8B/0x05 frame.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_DVD);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_DVD);

            }
        });

        // Disables the controls at once instead of waiting for the expanded callback, which
        // disables them again when the sheet settles.
        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });


        Toolbar toolbar = viewRoot.findViewById(R.id.toolbar);
        // The toolbar is optional. When present it becomes the support action bar with an up arrow
        // and the title "Bluetooth2"; this needs the host to be an AppCompatActivity.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        // Runs last, after all the views it uses have been found.
        setSongDetails();
    }

    /**
     * Receives the bottom-sheet view, not the fragment root. Each key sends
     * DarkModeActivity.setRemote with its own fixed byte code.
     */
    public void initNavComponents(View viewRoot) {

        btn_nav_up = viewRoot.findViewById(R.id.btn_nav_up);
        btn_nav_down = viewRoot.findViewById(R.id.btn_nav_down);
        btn_nav_left = viewRoot.findViewById(R.id.btn_nav_left);
        btn_nav_right = viewRoot.findViewById(R.id.btn_nav_right);
        btn_nav_enter = viewRoot.findViewById(R.id.btn_nav_enter);
        btn_return = viewRoot.findViewById(R.id.btn_return);
        btn_menu = viewRoot.findViewById(R.id.btn_menu);
        btn_home = viewRoot.findViewById(R.id.btn_home);
        btn_video = viewRoot.findViewById(R.id.btn_video);
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 86), CT_DVD);
                Log.e("ContentValues", "video");
            }
        });
        btn_nav_collapse = viewRoot.findViewById(R.id.btn_nav_collapse);
        nav_collapse = viewRoot.findViewById(R.id.nav_collapse);
        // Both this area and btn_nav_collapse collapse the sheet, and the collapsed callback then
        // enables the main controls.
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


        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 12), CT_DVD);

            }
        });
        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 13), CT_DVD);


            }
        });

        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 15), CT_DVD);


            }
        });


        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 14), CT_DVD);


            }
        });

        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 20), CT_DVD);

            }
        });


        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 16), CT_DVD);

            }
        });

        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 11), CT_DVD);

            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 103), CT_DVD);

            }
        });
    }

    /**
     * Toggles the main playback and volume controls only. btnEq, modeMenuButton and btnBack stay
     * usable while the sheet is expanded.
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


}
