/*
 * Shows the control screen for the aux, line-in and USB-audio sources. It inflates the layout,
 * picks the source label and icon from the saved mode, and turns button presses and seekbar drags
 * into commands sent through DarkModeActivity.sendmessage. Replies arrive as "sendingmessage"
 * broadcasts whose "databuff" byte array goes to readMSG, which updates the volume bar and the
 * mute, light and surround icons, and reports mode changes as the activity result. The receiver is
 * registered in onCreateView and unregistered in onDestroy. The seekbar touch listener and readMSG
 * share the flagVolume field so that volume reports from the device do not fight the user's drag.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_8FN29_AuxLineInFragment extends Fragment implements View.OnClickListener,  View.OnLongClickListener {

    /**
     * Serves both as the log tag and as the sender label passed with every sendmessage call.
     */
    private static String TAG =  "dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8FN29_AuxLineInFragment";

    private ImageButton VolDown, VolUp, btnLight, btnMute, btnSurround, btnEq, btnSuperbass, btnPopupMenu, btnBack;
    private SeekBar SeekBarVol;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    private FiraPopupMenu firaPopupMenu;
    private View view;
    /**
     * mode starts from the saved preference and is overwritten by source-mode messages; volumeNow
     * holds the last progress sent during a drag, so move events that leave progress unchanged
     * send nothing.
     */
    private int mode, volumeNow;
    private LinearLayout layoutSurround;
    private Button mNavigation;
    /**
     * While true, volume reports in readMSG move the seekbar; the touch listener clears it on
     * press and sets it again 500 ms after release.
     */
    private boolean flagVolume = true;

    /**
     * Runs for each "sendingmessage" broadcast and forwards its "databuff" byte array to readMSG;
     * the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] pesan = intent.getByteArrayExtra("databuff");
            readMSG(pesan);
        }
    };


    /**
     * Dispatches on bytes 3 and 4 of the message and reads values from bytes 5 and 6, converted
     * with DarkModeActivity.hexToInt. Bytes 3 and 4 are read before the try, so the array must be
     * non-null and at least five bytes long; anything thrown inside the try, such as from a short
     * array or a fragment with no activity, is caught and the message is dropped.
     */
    public void readMSG(byte[] pesan) {
        byte menu = pesan[3];
        byte sub = pesan[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(pesan));
        try {
            if (menu == (byte) 0x8B && sub == (byte) 0x05) {
                int status = DarkModeActivity.hexToInt(pesan[5]);
                int volume = DarkModeActivity.hexToInt(pesan[6]);
                // Skipped while the user is dragging, so a report arriving mid-drag does not jump
                // the thumb back; a reported 12 puts the thumb at 12 of 30.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volume);
                    SeekBarVol.setProgress(volume);
                }
                // Status 0 shows the sound-on icon and any other value shows the muted icon;
                // tapping mute never changes the icon itself, it waits for this report.
                if (status == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (menu == (byte) 0x8B && sub == (byte) 0x0B) {
                // Here the value comes from byte 6, not byte 5, and Constans.changeBgLight applies
                // it to the light button.
                int lamp = DarkModeActivity.hexToInt(pesan[6]);
                Constans.changeBgLight(btnLight, lamp);
            } else if (menu == (byte) 0x8B && sub == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(pesan));
                int isSurround = DarkModeActivity.hexToInt(pesan[5]);
                Log.e(TAG, "surround: " + isSurround);
                // Only 0 and 1 change the icon; any other value leaves the current one in place.
                if (isSurround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (isSurround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // A separate if chain, so mode messages are checked after the 0x8B chain; both 0x81
            // sub codes below are handled the same way.
            if (menu == (byte) 0x81 && sub == (byte) 0x02) {
                // Stores the new mode in the field and hands it to the hosting activity as the
                // "mode" extra of its result, which reaches whoever started that activity when it
                // finishes.
                mode = DarkModeActivity.hexToInt(pesan[5]);
                Log.e(TAG, "readMSG1: " + mode);
                if (mode != 7 || mode != 6 || mode != 9) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (menu == (byte) 0x81 && sub == (byte) 0x03) {
                // Same handling as sub code 0x02: both the field and the activity result take the
                // mode from byte 5.
                mode = DarkModeActivity.hexToInt(pesan[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 7 || mode != 6 || mode != 9) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {
        }
    }

    public PAS_8FN29_AuxLineInFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Newer API levels require an explicit export flag when registering for non-system
        // broadcasts. The receiver is registered as not exported, so only this app can reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_8fn29_aux_line_in, container, false);
        // Saved source mode; the switch below picks the label and icon from it, and values other
        // than 6, 7 and 9 keep whatever the layout defines.
        mode = PreferencesUtility.getMode();
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);
        // The surround row is shown when the device name is PAS8FN29 or the MCU is BP, both
        // compared case-insensitively; otherwise GONE removes it from the layout.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29") || Constans.MCU.equalsIgnoreCase("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        switch (mode) {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the command; the surround icon is updated when the 0x8B/0x0C reply
                // reaches readMSG.
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this fragment from the back stack and plays the slide-out animation on
                // the activity.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toHome = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1 is shared with the superbass and karaoke screens started below.
                startActivityForResult(toHome, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sends next_color and a long press sends random_color; the button's look is
                // set later from the 0x8B/0x0B reply.
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                // Returning true consumes the long press, so the short click does not also fire.
                return true;
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent superbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(superbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Caps the popup width at 244 dp converted to pixels for the screen density, e.g.
                // 488 px at density 2.0.
                int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, maxWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Items act only when the connected device name is PAS8FN29; for any other
                        // name a selection does nothing.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                            switch (position) {
                                case 0:
                                    // Change device resets DarkModeActivity.currentMode to 0,
                                    // opens DeviceListActivity with request code 99, sets the
                                    // FROMCHANGEDEVICE flag and pops this fragment.
                                    DarkModeActivity.currentMode = 0;
                                    Intent toHome = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(toHome, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 1:
                                    Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(karaoke, 1);
                                    break;
                                case 2:
                                    Intent wmic = new Intent(view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(wmic, 99);
                                    break;
                                case 3:
                                    // Turn off sends the command built by selectMode(17) and plays
                                    // the exit animation without popping the fragment.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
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

        // Mute goes through the fragment's own onClick, which dispatches by view id.
        btnMute.setOnClickListener(this);

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        // The seekbar range becomes 0 to 30, and the SeekBar clamps any higher value that readMSG
        // passes to setProgress.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press clears flagVolume, each move that changes progress sends it at once, and
                // a release sends the final value after 500 ms and re-enables reports. Dragging
                // from 10 to 13 in single steps sends 11, 12 and 13, then 13 again after release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                // Progress is read when the delayed task runs, not at release, and
                                // is cast to char for setVolume.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                // Returning false leaves the event to the SeekBar, so it still moves the thumb and
                // updates the progress these cases read.
                return false;
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup exists only after the menu button has been tapped, hence the null check.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Pairs with the registration made in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);

    }


    @Override
    public void onClick(View v) {
        // Handles clicks for views registered with the fragment itself; in onCreateView only the
        // mute button is, and its icon changes only when the next status report arrives.
        switch (v.getId()) {
            case R.id.bazzoke:
                // Clears Constans.BAZZOKE before sending the bazzoke command.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // Sends random_color for the light id and consumes the long press by returning true for
        // every view.
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;
        }
        return true;
    }
}
