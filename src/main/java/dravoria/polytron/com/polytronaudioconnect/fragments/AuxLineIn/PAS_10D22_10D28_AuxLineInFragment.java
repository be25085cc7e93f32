/*
 * Shows the line-in or aux-in screen and links its controls to a connected audio device. Button
 * taps, popup menu picks and seekbar drags send byte commands through
 * DarkModeActivity.sendmessage. Device frames come back through a broadcast registered in
 * onCreateView and unregistered in onDestroy, and are passed to readMSG. readMSG updates the
 * volume seekbar, mute icon and light button, and can set the activity's result to a new mode. The
 * flagVolume field is shared by the seekbar touch listener and readMSG, so incoming volume values
 * do not move the bar while the user is dragging it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_10D22_10D28_AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Besides tagging log lines, TAG is passed as the second argument to every sendmessage call
     * made from this screen.
     */
    private static String TAG = "AuxLineFragment";
    /**
     * A new popup is built on each tap of the menu button; the field keeps the latest one so
     * onDestroy can dismiss it.
     */
    private FiraPopupMenu firaPopupMenu;
    private View view;
    private ImageButton btnPopupMenu;
    private ImageButton btnVolUp, btnVolDown, btnMute, btnBack;
    private ImageButton btnLight, btnEq, btnSuperbass;
    /**
     * Last progress value sent during a drag; for example, dragging from 12 to 13 sends one frame,
     * and further MOVE events still at 13 send nothing.
     */
    private int volumeNow;
    private SeekBar seekBarVol;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * Read from preferences when the view is created and used only to pick the source label and
     * icon.
     */
    private int mode;
    /**
     * Cleared on ACTION_DOWN and set again 500 ms after ACTION_UP; while it is false, readMSG
     * leaves the seekbar alone.
     */
    private boolean flagVolume = true;

    /**
     * Runs for each broadcast frame. Bytes 3 and 4 select the frame type; the first if/else chain
     * and the second are independent, so one frame is tested against both.
     */
    public void readMSG(byte[] buff) {
        byte b3 = buff[3];
        byte b4 = buff[4];
        try {
            // Frame type is read from bytes 3 and 4 before this try, so a buffer shorter than 5
            // bytes throws out of this method. One shorter than 7 bytes throws at the payload
            // reads below and is swallowed by the empty catch, leaving the UI unchanged.
            if (b3 == (byte) 0x8B && b4 == (byte) 0x05) {
                // Byte 5 is a status value and byte 6 a data value, both converted through
                // DarkModeActivity.hexToInt.
                int stmt = DarkModeActivity.hexToInt(buff[5]);
                int data = DarkModeActivity.hexToInt(buff[6]);
                // Skipped during a drag so a device report cannot pull the thumb away from the
                // user's finger.
                if (flagVolume) {
                    seekBarVol.setProgress(data);
                }
                // A status of 0 shows the ic_volume icon; any other status shows ic_volume_off.
                if (stmt == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (b3 == (byte) 0x8B && b4 == (byte) 0x0b) {
                int stmt = DarkModeActivity.hexToInt(buff[5]);
                int data = DarkModeActivity.hexToInt(buff[6]);
                // Compares the first three characters of the device name; a name shorter than
                // three characters throws here, and the catch below absorbs it.
                if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                    if (Constans.SOFTWARE_TYPE.equals("A")) {
                        Log.e(TAG, "readMSG() returned: " + stmt);
                    } else {
                        // BAZZOKE is reset and the new status stored only when the status changes,
                        // so repeated frames with the same status leave BAZZOKE as it is.
                        if (stmt != Constans.LAST_STATUS_BAZZOKE) {
                            //reset flag bazzoke
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = stmt;
                        }
                    }
                } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                }
                // Runs whatever the device prefix is, passing the data byte and the light button
                // to Constans.changeBgLight.
                Constans.changeBgLight(btnLight, data);
            }
            // (byte)(1 << 7) is -128, and adding 1 gives the int -127, which equals the byte 0x81
            // after sign extension, so this tests for 0x81 in byte 3.
            if (b3 == (byte) (1 << 7) + 1 && b4 == 2) {
                int newMode = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG1: " + newMode);
                // A mode other than 0x07 is put under the "mode" extra as the activity's result;
                // setResult does not finish the activity, so the caller gets it only when the
                // activity ends.
                if (newMode != 0x07) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", newMode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (b3 == (byte) (1 << 7) + 1 && b4 == 3) {
                int newMode = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "readMSG1: " + newMode);
                if (newMode != 0x07) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", newMode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered as not exported, so only broadcasts from inside this app reach readMSG;
        // onDestroy removes the registration.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_10d22_10d28_linein_auxin, container, false);
        mode = PreferencesUtility.getMode();
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        seekBarVol = view.findViewById(R.id.seekbar_volume);

        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);


        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        Log.e(TAG, "onCreateView mode now: " + mode);
        // A mode other than 0x06 or 0x07 leaves the layout's default text and image.
        switch (mode) {
            case 0x06: //linein
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 0x07://auxin
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
        }

        /**
         * initialize back button
         */
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        /**
         * initialize popup menu
         */
        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dip = 244;
                Resources r = getResources();
                // The popup width of 244 dp is converted to pixels with the current display
                // metrics.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls: 0 change device, 1
                        // karaoke, 2 turn off.
                        switch (position) {
                            case 0:
                                // Clears the current mode, opens DeviceListActivity with request
                                // code 99, sets FROMCHANGEDEVICE and pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent2 = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent2, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 2:
                                //shutdown
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);

                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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

        // The light and mute buttons use the fragment's own onClick and onLongClick, which
        // dispatch by view id.
        btnLight.setOnClickListener(this);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });


        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seekbar is not changed here; it moves when readMSG receives the device's
                // next volume frame.
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        // The volume range is 0 to 30, and the progress is cast to char before
        // DarkModeActivity.setVolume builds the frame.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A frame is sent only when the progress has changed since the last one
                        // sent.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            char mms = (char) volumeNow;
                            byte[] volume = DarkModeActivity.setVolume(mms);
                            DarkModeActivity.sendmessage(volume, TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms, then re-enables device updates and sends
                        // the final progress once more, so the resting value is always sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                char mms = (char) ((SeekBar) v).getProgress();
                                byte[] volume = DarkModeActivity.setVolume(mms);
                                DarkModeActivity.sendmessage(volume, TAG);
                            }
                        }, 500);
                }
                // Returning false lets the SeekBar handle the touch itself, so its progress keeps
                // following the finger.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firaPopupMenu != null) firaPopupMenu.dismiss();
        // Matches the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.bazzoke:
                // BAZZOKE is reset before the command goes out.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;

            default:
                break;
        }
    }

    /**
     * action when button long clicked
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so a click is not also delivered for the same
        // touch.
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;

        }
        return true;
    }

    /**
     * Logs the "title" extra and passes the "databuff" byte array to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
}
