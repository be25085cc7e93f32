/*
 * Runs a remote-control screen for a device in DVD mode. It registers broadcastReceiver for
 * "sendingmessage" intents and passes each "databuff" byte array to readMSG, which updates the
 * volume, mute, light, playback, content and surround widgets. User input flows the other way:
 * every tap, long press or seek-bar drag becomes a command sent through
 * DarkModeActivity.sendmessage. onCreateView registers the receiver and then calls initComponents
 * to find and wire the views, and onDestroy unregisters that same receiver. A bottom sheet holds
 * the navigation keys, and setEnableButton turns the main controls off while it is expanded and
 * back on when it collapses.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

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

public class PAS_8FF28_DVDFragment extends Fragment {

    /**
     * Tag used for logging and passed as the second argument to most sendmessage calls.
     */
    private static String CT_DVD = PAS_8FF28_DVDFragment.class.getName();
    Dialog dialog;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnPlayPause;
    ImageButton btnLight;
    ImageButton btnMute;
    ImageButton btnVolumeUp;
    ImageButton btnVolumeDown;
    ImageButton btnEq;
    ImageButton btnSuperbass;
    private ImageButton btn_repeat;
    ImageButton btnBack;
    ImageButton btnHome;
    private SeekBar seekBarVolume;
    private TextView song_elapsed_time;
    ImageButton btnPopupMenu;
    private ImageButton modeMenuButton;
    private TextView dvd_content_media;
    private TextView dvd_content_type;
    private CircleImageView album_art;
    /**
     * Last known volume level. It is written both by device frames (byte 6 of payload 0x8b, action
     * 0x05) and by seek-bar drags, and ACTION_MOVE compares against it so that a command goes out
     * only when progress actually changes.
     */
    private int volumeNow;
    /**
     * False while a finger is on the volume bar. In that case incoming volume frames still update
     * volumeNow but leave the seek bar alone, so the user's drag is not overwritten. It is set
     * back to true 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    private View view;
    private BottomSheetBehavior<View> mBottomSheetNavigation;
    private ImageButton btnNavigationRemote;
    private ImageButton btn_nav_up;
    private ImageButton btn_nav_down;
    private ImageButton btn_nav_left;
    private ImageButton btn_nav_right;
    private ImageButton btn_nav_enter;
    private ImageButton btn_return;
    private ImageButton btn_menu;
    private ImageButton btn_home;
    private ImageButton btn_video;

    ImageButton btnSurround;
    private LinearLayout layoutSurround;

    /**
     * Mute status from the last 0x8b/0x05 frame. Zero shows the normal volume icon, and any other
     * value shows the muted icon.
     */
    private int mute;

    private ImageButton btn_nav_collapse;

    private FiraPopupMenu firaPopupMenu;
    private RelativeLayout nav_collapse;

    /**
     * Byte 5 of the last 0x84 frame with action 0x05 or 0x06. It is only stored and logged.
     */
    private int eq_now;
    /**
     * Play state from the last 0x8c frame (byte 5). It is -1 until such a frame arrives, and
     * mFLoatingButtonListener sets it back to -1 after sending play/pause.
     */
    private int state = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. It uses the same receiver instance, because
        // unregisterReceiver matches receivers by instance.
        requireContext().unregisterReceiver(broadcastReceiver);
        // The popup exists only after the menu button has been tapped at least once, so it may
        // still be null here.
        if (firaPopupMenu!=null){
            Log.e(getActivity().getLocalClassName(),  "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Runs on the main thread for every "sendingmessage" broadcast. If the "databuff" extra is
     * missing, getByteArrayExtra yields null, and readMSG drops the frame.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] msg1 = intent.getByteArrayExtra("databuff");

            readMSG(msg1);
        }
    };

    // Dispatches a device frame by its payload (byte 3) and action (byte 4)
    public void readMSG(byte[] msg1) {

        // Bytes 3 and 4 choose the handler, so anything shorter than five bytes cannot be
        // dispatched. Later reads at bytes 5, 6, 10, 11 and 13 are not length-checked here; an
        // index past the end is caught by the catch at the bottom.
        if (msg1 == null || msg1.length < 5) {
            return;
        }

        Log.e("EQualizer", DarkModeActivity.bytesToHex(msg1));

        // Comparisons are between signed bytes, so constants above 0x7f need the (byte) cast. For
        // example, (byte)0x8b is -117, and without the cast msg1[3] == 0x8b would never be true.
        byte bIsPayload = msg1[3];
        byte bIsAction = msg1[4];

        Log.e(CT_DVD, "readMSG: "+(bIsPayload==(byte)0x8b)+" : "+(bIsAction==(byte)0x0b)+" : "+(bIsAction==(byte)0x05));

        // Two separate if/else-if chains follow: the first covers 0x8b/0x05, the 0x84 actions and
        // 0x8b/0x0b, and the second starts at 0x81. Each frame is tested against both chains, but
        // no payload/action pair appears in both.
        try {
            // In this frame byte 5 carries the mute status and byte 6 the volume, both converted
            // with DarkModeActivity.hexToInt. The mute field and volumeNow are always updated,
            // even while the user is dragging.
            if (bIsPayload == (byte)0x8b && bIsAction == (byte)0x05){
                final int muteStatus = DarkModeActivity.hexToInt(msg1[5]);
                final int byVolume = DarkModeActivity.hexToInt(msg1[6]);

                mute = muteStatus;
                volumeNow = byVolume;
                // Skipping setProgress during a drag keeps the thumb under the user's finger. The
                // value still lands in volumeNow, so the next ACTION_MOVE compares against the
                // device's level.
                if (flagVolume) {
                    seekBarVolume.setProgress(byVolume);
                }
                Log.e(CT_DVD, "Mute : " + muteStatus);
                if (muteStatus == 0){
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                }else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            }else if(bIsPayload == (byte)0x84 && bIsAction == (byte)0x06 || bIsPayload == (byte)0x84 && bIsAction == 0x05) {
                eq_now = DarkModeActivity.hexToInt(msg1[5]);
                Log.e(CT_DVD, " EQ ==> " + eq_now);
            }
            else if (bIsPayload == (byte)0x8b && bIsAction == (byte)0x0b){
                // The light color is read from byte 6 rather than byte 5, and it is applied to the
                // light button by Constans.changeBgLight.
                final int nColor = DarkModeActivity.hexToInt(msg1[6]);
                Constans.changeBgLight(btnLight, nColor);

            }
            // Actions 0x02 and 0x03 of payload 0x81 are handled identically. Byte 5 is stored as
            // the "mode" extra in the host activity's result, which the caller receives only when
            // that activity finishes. A mode of 0x14 leaves any earlier result unchanged.
            if (bIsPayload == (byte)0x81 && bIsAction == (byte)0x02){
                int nMode = DarkModeActivity.hexToInt(msg1[5]);
                Log.e(CT_DVD, "readMSG1: "+nMode);
                if (nMode != 0x14) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", nMode);
                    // getActivity() returns null once the fragment is detached; the resulting
                    // exception is swallowed by the catch below.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }else if (bIsPayload == (byte) 0x81 && bIsAction == (byte) 0x03){
                int nMode = DarkModeActivity.hexToInt(msg1[5]);
                Log.e(CT_DVD, "readMSG2: "+nMode);
                if (nMode != 0x14) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", nMode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
            else if(bIsPayload == (byte) 0x8c && bIsAction == (byte)0x05){
                // For action 0x05 the media code is at byte 11. Constans.getContentMedia receives
                // album_art along with the code and returns the label text.
                int ContentMedia = DarkModeActivity.hexToInt(msg1[11]);
                dvd_content_media.setText(Constans.getContentMedia(ContentMedia, album_art, getContext()));
                int playpause = DarkModeActivity.hexToInt(msg1[5]);
                Log.e("EQualizer", "playpause: "+playpause);
                if (btnPlayPause != null) {

                    // Play state 0 or 4 shows the play icon, and 3 shows the pause icon. Any other
                    // value leaves the icon as it was but is still stored in state.
                    if (playpause == 0) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                    } else if (playpause == 3) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playpause == 4) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;
                int ContentType = DarkModeActivity.hexToInt(msg1[10]);
                // The content type comes from byte 10, the same position in both 0x8c actions.
                dvd_content_type.setText(Constans.getCtDvd(ContentType));

            } else if (bIsPayload == (byte) 0x8c && bIsAction == (byte)0x01){
                // Action 0x01 is handled like action 0x05 above, except that the media code is
                // read from byte 13 instead of byte 11.
                int ContentMedia = DarkModeActivity.hexToInt(msg1[13]);
                dvd_content_media.setText(Constans.getContentMedia(ContentMedia, album_art, getContext()));
                int playpause = DarkModeActivity.hexToInt(msg1[5]);
                Log.e("EQualizer", "playpause: "+playpause);
                if (btnPlayPause != null) {

                    if (playpause == 0) {
                        Log.e("usbsd", "readMSG: stop");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));

                    } else if (playpause == 3) {
                        Log.e("usbsd", "readMSG: playing");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                    } else if (playpause == 4) {
                        Log.e("usbsd", "readMSG: pause");
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    }
                }
                state = playpause;
                int ContentType = DarkModeActivity.hexToInt(msg1[10]);
                dvd_content_type.setText(Constans.getCtDvd(ContentType));
            } else if (bIsPayload == (byte) 0x8b && bIsAction == (byte)0x0c  ){
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(msg1));
                // Surround byte 5 set to 0 shows the off icon and 1 shows the on icon. Any other
                // value leaves the icon unchanged.
                int surround = DarkModeActivity.hexToInt(msg1[5]);
                Log.e(CT_DVD, "surround: "+surround);
                if (surround == 0x00){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if (surround==0x01){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
        } catch (Exception ignored) {}
    }

    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets state to -1 right after sending, so the stored play state stays unknown until
            // the next 0x8c frame.
            DarkModeActivity.sendmessage(Constants.play_pause, CT_DVD);
            state = -1;

        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog and the popup when the fragment leaves the foreground, so neither
        // stays attached to a paused screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (firaPopupMenu != null) {
            Log.e("DVD", "onPause: PAss");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Returns true only when layout_dvd exists in the inflated view, the bottom-sheet behavior has
     * been set, and the sheet is fully expanded. While it is dragging or settling, the result is
     * false.
     */
    public boolean isBottomNavActive (){
        View v = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1");

        if(v!=null){
            Log.e("DVD", "2");

            if (mBottomSheetNavigation!=null){
                Log.e("DVD", "3");

                if(mBottomSheetNavigation.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.e("DVD", "4");
                    return true;
                }
            }
        }
        return false;
    }

    public void collapseBottomNav(){
        // Requires initComponents to have run, since mBottomSheetNavigation is null before that.
        // The state callback then turns the main controls back on once the sheet reaches
        // STATE_COLLAPSED.
        mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        view =  inflater.inflate(R.layout.fragment_pas_8f28_dvd, container, false);
        
        // The receiver is registered before initComponents, and both run on the main thread, so no
        // frame can reach readMSG before the views are bound. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from the app's own package.
        IntentFilter mFilter = new IntentFilter("sendingmessage");
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        initComponents(view);
        return view;
    }

    /**
     * Unlike the other buttons, next and previous are null-checked before wiring, so a layout
     * without them does not crash here. setEnableButton still dereferences both of them, however.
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
     * Order matters here. initNavComponents must wire the sheet's children before
     * BottomSheetBehavior.from is called on the sheet, and every field used by setEnableButton
     * must be assigned before the state callback can fire.
     */
    public void initComponents(View view) {

        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        album_art = view.findViewById(R.id.album_art);

        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnVolumeUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnVolumeDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        layoutSurround = view.findViewById(R.id.layout_surround);
        // Forces the surround row visible regardless of its state in the layout.
        layoutSurround.setVisibility(View.VISIBLE);

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The surround command is sent with a different tag string than CT_DVD, and that
                // tag is passed to sendmessage as is.
                DarkModeActivity.sendmessage(Constants.surround, "PAS_8E28_AuxLineInFragment");
                Log.e("minta surround", Constants.surround.toString());            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the back stack and plays the slide-out-to-right exit
                // animation on the host activity.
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

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_DVD);
            }
        });

        // A long press requests a random color, while a short tap steps to the next one. Returning
        // true consumes the long press, so the click listener does not also fire.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_DVD);
                return true;
            }
        });
        View viewNavigation = view.findViewById(R.id.pht_551_bottomSheetNavigation);
        initNavComponents(viewNavigation);
        // Throws IllegalArgumentException if the sheet view's layout params do not carry a
        // BottomSheetBehavior.
        mBottomSheetNavigation = BottomSheetBehavior.from(viewNavigation);
        btnNavigationRemote = (ImageButton) view.findViewById(R.id.btn_navigation_remote);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);

        dvd_content_media = (TextView) view.findViewById(R.id.dvd_content_media);
        dvd_content_type = (TextView) view.findViewById(R.id.dvd_content_type);

        // Asks for the DVD content 500 ms after the views are built, posting on the main looper.
        // The request is sent even if the fragment has been removed by then, because the posted
        // Runnable is never cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DarkModeActivity.sendmessage(Constants.get_content_DVD, "EQualizer : Sent : " + DarkModeActivity.FRAGMENT_DVD);
            }
        }, 500);
        // Only the two settled states change the controls; dragging, settling and hidden are
        // ignored. setBottomSheetCallback replaces any callback set earlier.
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


        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent superbassIntent = new Intent(getContext(), SuperbassControlActivity.class);
                // Superbass, equalizer and karaoke all launch with request code 1, so a result
                // handler cannot tell them apart by code.
                startActivityForResult(superbassIntent, 1);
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
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,  0);
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // Asks for tone control data first and then builds a fresh popup on every tap,
            // replacing the field that onPause and onDestroy dismiss.
            DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");

            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                // Converts 244 dp to pixels using the display density. For example, at a density
                // of 2.0 the popup is 488 px wide.
                int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244,
                        getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, menuWidth);
            firaPopupMenu.addMenuItem(getString(R.string.change_device));
            firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
            firaPopupMenu.addMenuItem(getString(R.string.turn_off));

            firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                @Override
                public void onMenuItemClick(final int i, long l) {
                    Intent popupDialogIntent = new Intent();
                    // The index follows the order of the addMenuItem calls: 0 is change device, 1
                    // is karaoke and 2 is turn off.
                    switch (i) {
                        case 0:
                            // Changing device resets DarkModeActivity.currentMode to 0, opens
                            // DeviceListActivity with request code 99, sets
                            // Constans.FROMCHANGEDEVICE, and pops this fragment with the exit
                            // animation.
                            DarkModeActivity.currentMode = 0;
                            Intent deviceListActivity = new Intent(getContext(), DeviceListActivity.class);
                            startActivityForResult(deviceListActivity, 99);
                            Constans.FROMCHANGEDEVICE = true;
                            getFragmentManager().popBackStack();
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            break;

                        case 1:
                                popupDialogIntent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(popupDialogIntent, 1);
                                break;

                        case 2:
                            // Turning off sends the command built by
                            // DarkModeActivity.selectMode(17).
                            DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_DVD);
                            break;
                    }
                }

                @Override
                public void onMenuItemClick() {
                }
            });

            firaPopupMenu.show();;

            }
        });
        // Limits progress to 0 through 30. That value is cast to char and passed to
        // DarkModeActivity.setVolume, so each step maps directly to one volume level.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar still process the event and move its thumb.
                // This listener runs before the SeekBar handles the event, so the progress read
                // here reflects the previous touch event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // After the finger lifts, waits 500 ms, resumes frame updates, and sends
                        // the final progress once more. That covers the last step a lagging
                        // ACTION_MOVE would miss.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_DVD);
                            }
                        }, 500);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Sends a command only when progress differs from volumeNow. For example,
                        // jitter that keeps progress at 12 sends nothing, while reaching 13 sends
                        // one setVolume(13) and stores 13.
                        if (volumeNow != seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_DVD);
                        }

                        break;
                }
                return false;
            }
        });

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
        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the controls directly rather than waiting for the expanded-state
                // callback, so they are off from the moment of the tap.
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });

        Toolbar toolbar =  view.findViewById(R.id.toolbar);
        // The toolbar is configured only if the layout contains one, and the cast requires the
        // host to be an AppCompatActivity. It shows the up arrow and a fixed title.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            String mainTitle = "Bluetooth2";
            actionBar.setTitle(mainTitle);
        }

        setSongDetails();
    }

    /**
     * The view passed in is the bottom-sheet root, and each navigation key sends
     * DarkModeActivity.setRemote with its own code. mBottomSheetNavigation is still null when this
     * runs, but it is read only inside the click handlers, which run after initComponents has
     * assigned it.
     */
    public void initNavComponents(View view){
        btn_nav_up = (ImageButton) view.findViewById(R.id.btn_nav_up);
        btn_nav_down = (ImageButton) view.findViewById(R.id.btn_nav_down);
        btn_nav_left = (ImageButton) view.findViewById(R.id.btn_nav_left);
        btn_nav_right = (ImageButton) view.findViewById(R.id.btn_nav_right);
        btn_nav_enter = (ImageButton) view.findViewById(R.id.btn_nav_enter);
        btn_return = (ImageButton) view.findViewById(R.id.btn_return);
        btn_menu = (ImageButton) view.findViewById(R.id.btn_menu);
        btn_home = (ImageButton) view.findViewById(R.id.btn_home);
        btn_video = (ImageButton) view.findViewById(R.id.btn_video);

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x56), CT_DVD);
                Log.e("ContentValues", "video");

            }
        });

        btn_nav_collapse = (ImageButton) view.findViewById(R.id.btn_nav_collapse);

        nav_collapse = (RelativeLayout) view.findViewById(R.id.nav_collapse);
        // Tapping either the collapse area or the collapse button closes the sheet. The main
        // controls come back through the state callback, not from here.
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
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0C), CT_DVD);
            }
        });
        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0D), CT_DVD);
            }
        });
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0F), CT_DVD);
            }
        });
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0E), CT_DVD);
            }
        });
        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x14), CT_DVD);
            }
        });
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x10), CT_DVD);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x0B), CT_DVD);
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) 0x67), CT_DVD);
            }
        });
    }
    /**
     * Toggles only the transport, mute, volume, superbass and remote buttons and the seek bar.
     * Equalizer, light, surround, back and the popup menu stay usable while the sheet is open.
     */
    private  void setEnableButton(boolean b){
        btnSuperbass.setEnabled(b);
        btnPlayPause.setEnabled(b);
        btnNext.setEnabled(b);
        btnPrevious.setEnabled(b);
        btnMute.setEnabled(b);
        btnVolumeDown.setEnabled(b);
        btnVolumeUp.setEnabled(b);
        btnNavigationRemote.setEnabled(b);
        seekBarVolume.setEnabled(b);
    }
}
