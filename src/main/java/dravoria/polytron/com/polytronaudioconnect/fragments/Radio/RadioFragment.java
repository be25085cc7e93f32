/*
 * Drives an FM radio control screen for a connected audio device, turning the device's byte-frame
 * replies into UI state and user actions into command frames. Incoming frames arrive as "databuff"
 * extras on the "sendingmessage" broadcast and go through readMSG, which dispatches on the command
 * pair in bytes 3 and 4. Outgoing frames go through DarkModeActivity.sendmessage. After a user
 * change, a status request often brings back a frame that refreshes the screen. Station data lives
 * in DBHelper. setProg is the one place that updates the frequency label, station name, favourite
 * flag and wheel position, and the popup menu's item order depends on the favourite flag it sets.
 * The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Most of the state below is written both by user handlers and by readMSG. Static flags in
 * Constans are shared with other screens.
 */
public class RadioFragment extends Fragment {
    /**
     * Tag passed with every outgoing command and used as a log tag.
     */
    private final static String CT_RADIO = "RadioFragment";
    /**
     * Last volume sent while dragging the seek bar, so a move that does not change the progress
     * sends nothing.
     */
    private int volumeNow;
    private View view;
    private ImageButton btnVolUp, btnVolDown, btnFavorite, btnPrev, btnNext, btnBazzoke, btnMute,
            btnLight, btnBack, btnSurround, btnEq;
    private TextView lblFreq, lblRadioStation;
    /**
     * Holds the frequency strings in items. Its selected index is set by setProg when the device
     * reports a frequency.
     */
    private WheelView mWheelView;
    /**
     * Upper FM limit in MHz. setProg ignores reported values above it, and the items list ends at
     * it.
     */
    private static final double MAX_FREQ = 108.0;
    private static final double MIN_FREQ = 87.5;
    private DBHelper dbhelper;
    /**
     * Number for the next auto-named station ("Radio 1", "Radio 2", ...). It is reset to 1 before
     * each scan and each stored-list reply.
     */
    private int count = 1;
    private Dialog dialogSave;
    /**
     * True when setProg found the current frequency saved, according to dbhelper.getStateRadio. It
     * hides the save dialog and adds "edit name" as the second popup item, shifting the later
     * positions by one.
     */
    private boolean flagRadioSave;
    private LinearLayout layoutEq, layoutLight, layoutSurround;
    /**
     * False while the user is touching the volume seek bar and for 500 ms after release, so device
     * volume reports do not move the thumb under the finger.
     */
    private boolean flagVolume = true;
    private ImageButton modeMenuButton;
    private ImageView icon_radio;
    private SeekBar seekBarVolume;
    /**
     * Frequency labels in MHz as text, from 87.5 to 108.0 in 0.1 steps. setProg finds the wheel
     * index by exact string match against lblFreq, so these strings and the label text must agree.
     */
    private List<String> items;
    private FiraPopupMenu firaPopupMenu;

    public RadioFragment() {
        // Required empty public constructor
    }

    /**
     * Hands each broadcast payload to readMSG. A missing extra gives null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    /**
     * Frame layout as read here: byte 2 is a length, bytes 3 and 4 are the command pair, and the
     * payload starts at byte 5. Frames shorter than 5 bytes are dropped before any index is read.
     * Unknown command pairs are ignored.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        byte command1 = data[3];
        byte command2 = data[4];
        int startDataByte = 5;
        int endDataByte = 6;
        Log.e("radio", "readMSG: " + DarkModeActivity.bytesToHex(data));
        // For these three 0x8A replies the fragment sends no update of its own. It asks for the
        // current radio status, and that reply (0x8B 0x06) carries the frequency.
        if (command1 == (byte) 0x8A && command2 == 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (command1 == (byte) 0x8A && command2 == 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (command1 == (byte) 0x8A && command2 == 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (command1 == (byte) 0x8A && command2 == 0x0C) {
            // next back step freq
            if (data.length < 7) {
                return;
            }
            // The frequency is in bytes 7 and 8, turned into hex text and parsed in base 16, in
            // units of 10 kHz.
            long freq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 7, 9)), 16);
            float freqfloat = (float) (freq);
            // The cast binds to freqfloat before dividing. For example, 9995 becomes 9995 / 10 =
            // 999 in integer division, then 999 / 10f = 99.9 MHz, so the last digit is dropped.
            float freqfloat2 = (int) freqfloat / 10 / (float) 10;
            // Passes both the MHz value for the label and wheel, and the raw 10 kHz value used as
            // the database key.
            setProg(freqfloat2, freq);
        } else if (command1 == (byte) 0x8B && command2 == 0x06) {
            // cur freq
            long curfreq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 5, 7)), 16);
            // The current frequency is in bytes 5 and 6 and is converted the same way as the step
            // reply above. For example, 0x2706 = 9990 becomes 99.9.
            float freqfloat = (float) curfreq;
            float freqfloat2 = (int) freqfloat / 10 / (float) 10;
            setProg(freqfloat2, curfreq);
        } else if (command1 == (byte) 0x8B && command2 == 0x05) {
            // mute
            if (data.length <= endDataByte) {
                return;
            }
            // Byte 5 is the mute state and byte 6 the volume (the seek bar max is 30). The volume
            // is applied only when flagVolume is true, so a report arriving during a drag is
            // skipped.
            int mute = DarkModeActivity.hexToInt(data[startDataByte]);
            int vol = DarkModeActivity.hexToInt(data[endDataByte]);
            //volume
            if (flagVolume)
                seekBarVolume.setProgress(vol);
            //mute
            if (mute == 0) {
                // Zero means not muted and shows the normal volume icon. Any other value shows the
                // muted icon.
                btnMute.setImageResource(R.drawable.ic_volume);

            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (command1 == (byte) 0x8B && command2 == 0x0B) {
            // bazzoke
            if (data.length <= endDataByte) {
                return;
            }
            int baz = DarkModeActivity.hexToInt(data[startDataByte]);
            // Byte 5 is the bazzoke state and byte 6 the light value. The light value goes to
            // Constans.changeBgLight whatever the device prefix is.
            int lights = DarkModeActivity.hexToInt(data[endDataByte]);
            //bazzoke
            if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                // With software type "A", the icon simply follows the reported state.
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    Log.e(CT_RADIO, "readMSG() returned: " + baz);

                    if (baz == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else {
                    // For other software types, a change in the reported state clears
                    // Constans.BAZZOKE and records the new state. The icon is "off" only when the
                    // device reports 0 and BAZZOKE is also 0. The button handler clears BAZZOKE as
                    // well.
                    if (baz != Constans.LAST_STATUS_BAZZOKE) {
                        Constans.BAZZOKE = 0;
                        Constans.LAST_STATUS_BAZZOKE = baz;
                    }
                    if (baz == 0 && Constans.BAZZOKE == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                }
            } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
            }

            //light
            Constans.changeBgLight(btnLight, lights);

        } else if (command1 == (byte) 0x8B && command2 == 0x0C) {
            // surround
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
            if (data.length <= startDataByte) {
                return;
            }
            // Only the values 0 and 1 change the icon. Any other value leaves the current icon.
            int surround = DarkModeActivity.hexToInt(data[startDataByte]);
            Log.e("Radio", "surround: " + surround);
            if (surround == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surround == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        } else if (command1 == (byte) 0x8A && command2 == 0x0D) {
            // list freq
            dbhelper.deleteDBRadio();
            // Replaces the stored station list with the device's list, so any earlier rows go
            // first. Numbering restarts from "Radio 1".
            count = 1;
            // Byte 2 is the length. Station bytes are read from index 6 up to index dataLength +
            // 4, and never past the end of the array.
            int dataLength = DarkModeActivity.hexToInt(data[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (dataLength + 6));
            for (int i = endDataByte; i < (dataLength + 5) && i < data.length; i++) {
                // Each byte is a station index, not a frequency. getFMStation maps it to 10 kHz
                // units, and index 0 gives 0, which is skipped.
                int valueFM = getFMStation(data[i]);
                Log.e("radio", "radio : " + valueFM);

                if (valueFM != 0) {
                    Log.e("radio", "FM : " + valueFM);
                    // Only values inside the FM band (87.5 to 108.0 MHz) are stored. count grows
                    // only for stored entries, so the names have no gaps.
                    if (valueFM >= 8750 && valueFM <= 10800) {
                        // Device-provided entries are stored with type "ORI". The save dialog uses
                        // "FAV".
                        radio radio = new radio("Radio " + count, valueFM, "ORI");
                        dbhelper.insertRadio(radio);
                        count++;
                    }
                }
            }

            // Re-enables tuning, which the scan menu action had turned off.
            mWheelView.setEnabled(true);

        } else if (command1 == (byte) 0x8A && command2 == 0x11) {
            if (data.length <= 5) {
                return;
            }
            // Byte 5 is the auto-scan state. A value of 1 locks the wheel during the scan, and any
            // other value unlocks it.
            int statusBlock = DarkModeActivity.hexToInt(data[5]);
            Log.e("status autoscan", "status: " + statusBlock);
            if (statusBlock == 1) {
                Log.e("Block", "harusnya ke block");
                mWheelView.setEnabled(false);
            } else {
                Log.e("Block", "harusnya nggak ke block");
                mWheelView.setEnabled(true);
            }
        }
    }

    /**
     * Inflates the screen, starts listening for device frames, wires every control and builds the
     * frequency list. The receiver is registered before any control exists, so a frame arriving
     * now still reaches readMSG.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_radio, container, false);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        btnPrev = view.findViewById(R.id.butPrevStation);
        btnNext = view.findViewById(R.id.butNextStation);
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnMute = view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);
        btnLight = view.findViewById(R.id.light);
        btnSurround = view.findViewById(R.id.surround);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        btnEq = view.findViewById(R.id.equalizer);
        layoutEq = view.findViewById(R.id.layout_eq);
        layoutLight = view.findViewById(R.id.layout_light);
        layoutSurround = view.findViewById(R.id.layout_surround);

        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);
        // Back leaves this fragment by popping the activity's back stack and plays the exit
        // animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // The equaliser row is shown only for PMA9311 and PMA9321.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321")) {
            layoutEq.setVisibility(View.VISIBLE);
        } else {
            layoutEq.setVisibility(View.GONE);
        }
        // The surround row is shown only for the four device names listed.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        // Request code 1 is shared with the other screens this fragment starts. Only the device
        // list uses 99.
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizerIntent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        // Surround is toggled on the device. The icon changes only when a 0x8B 0x0C reply arrives.
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // The popup is rebuilt on each tap, so its items reflect the current flagRadioSave and
        // device name.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point outPoint = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(outPoint);
                // 244 dp is converted to pixels for the popup width.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // "Edit name" appears only when the current frequency is saved, which pushes the
                // later items down one position.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                // Karaoke and equalizer items are added only for PMA9507, so "turn off" moves from
                // position 4 to 6 with edit name, or from 3 to 5 without it.
                if (Constans.DEVICE_NAME.equals("PMA9507")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                    firaPopupMenu.addMenuItem(getString(R.string.equalizer_lower));
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));


                // menu positions shift depending on whether "edit name" and the PMA9507 items are shown
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // The four switches below cover the two flags. The same action has a
                        // different position number in each switch.
                        if (flagRadioSave) {
                            if (Constans.DEVICE_NAME.equals("PMA9507")) {
                                switch (position) {
                                    // auto scan
                                    case 0:
                                        // Scan locks the wheel, clears the stored stations and
                                        // resets numbering before asking the device to scan. The
                                        // 0x8A 0x0D list reply later refills the store and unlocks
                                        // the wheel.
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        // edit name radio
                                        float freqfloat = Float.parseFloat(lblFreq.getText() + "");
                                        // Converts the label to 10 kHz units, for example 99.9
                                        // becomes 9990. This matches the key the database uses.
                                        double freqmHz = (double) (freqfloat * 100);
                                        // A label of "radio" in any case (setProg writes "RADIO"
                                        // when the store is empty) opens no dialog.
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            openDialogEditName(new dravoria.polytron.com.polytronaudioconnect.models.radio(lblRadioStation.getText().toString(), (int) freqmHz, ""));
                                        }
                                        break;
                                    case 2:
                                        // list station
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        // The current frequency goes both to preferences and to
                                        // the "position" extra for the station list screen.
                                        Intent listRadioIntent = new Intent(getContext(), ListRadioActivity.class);
                                        listRadioIntent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(listRadioIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    // Change device sets mode 0, sets FROMCHANGEDEVICE, opens the
                                    // device list with request code 99 and pops this fragment off
                                    // the back stack.
                                    case 3:
                                        // change device
                                        DarkModeActivity.currentMode = 0;
                                        Intent listDeviceActivityIntent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(listDeviceActivityIntent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(karaokeIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 5:
                                        Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                                        startActivityForResult(equalizerIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    // Turn off sends the frame DarkModeActivity.selectMode builds
                                    // for 17. The fragment itself stays open.
                                    case 6:
                                        //turn off
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            }else {
                                // Same device name check as above, but without the PMA9507 items,
                                // so turn off is at position 4.
                                switch (position) {
                                    // scan
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        // edit name
                                        float freqfloat = Float.parseFloat(lblFreq.getText() + "");
                                        double freqmHz = (double) (freqfloat * 100);
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            openDialogEditName(new dravoria.polytron.com.polytronaudioconnect.models.radio(lblRadioStation.getText().toString(), (int) freqmHz, ""));
                                        }
                                        break;
                                    case 2:
                                        // list station
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent listRadioIntent = new Intent(getContext(), ListRadioActivity.class);
                                        listRadioIntent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(listRadioIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        // change device
                                        DarkModeActivity.currentMode = 0;
                                        Intent listDeviceActivityIntent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(listDeviceActivityIntent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        //turn off
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Without edit name, the list, change device, karaoke, equalizer and
                            // turn off items each sit one position lower than in the first switch.
                            if (Constans.DEVICE_NAME.equals("PMA9507")) {
                                switch (position) {
                                    case 0:
                                        //scan
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        // list stations
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent listRadioIntent = new Intent(getContext(), ListRadioActivity.class);
                                        listRadioIntent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(listRadioIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        //change device
                                        DarkModeActivity.currentMode = 0;
                                        Intent listDeviceActivityIntent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(listDeviceActivityIntent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(karaokeIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 4:
                                        Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                                        startActivityForResult(equalizerIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 5:
                                        //turn off
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Without either optional group there are four items, 0 to 3.
                                switch (position) {
                                    case 0:
                                        //scan
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        // list station
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent listRadioIntent = new Intent(getContext(), ListRadioActivity.class);
                                        listRadioIntent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(listRadioIntent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        //change device
                                        DarkModeActivity.currentMode = 0;
                                        Intent listDeviceActivityIntent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(listDeviceActivityIntent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        //turn off
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    // The no-argument callback does nothing here.
                    @Override
                    public void onMenuItemClick() {

                    }

                });

                firaPopupMenu.show();
            }
        });

        // The database helper is created after the listeners that use it. None of them can run
        // until onCreateView returns, but readMSG can, through the receiver registered above.
        dbhelper = new DBHelper(getContext());
        // The outer loop steps one whole MHz from 87.5, adding the base value and up to nine
        // tenths after it. For example, the first pass gives 87.5 to 88.4, 10 items.
        items = new ArrayList<>();
        // FM band in 0.1 MHz steps from MIN_FREQ up to MAX_FREQ
        for (double freq = MIN_FREQ; freq <= MAX_FREQ; freq++) {
            Log.e(CT_RADIO, freq + "");
            items.add(String.valueOf(freq));
            if (freq < MAX_FREQ) {
                items.add(String.valueOf(freq + 0.1));
                items.add(String.valueOf(freq + 0.2));
                items.add(String.valueOf(freq + 0.3));
                items.add(String.valueOf(freq + 0.4));
                items.add(String.valueOf(freq + 0.5));

                // On the last pass (107.5) the list stops at 108.0, giving 20 × 10 + 6 = 206
                // items. The texts are whatever String.valueOf prints for these double sums.
                if (freq + 0.5 == MAX_FREQ) {
                    break;
                }

                items.add(String.valueOf(freq + 0.6));
                items.add(String.valueOf(freq + 0.7));
                items.add(String.valueOf(freq + 0.8));
                items.add(String.valueOf(freq + 0.9));
            }

        }
        // The wheel starts at 87.5, and this label stays until the device reports a frequency
        // through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, int position) {
                // Selection updates the label and tunes the device. The label text is the item
                // text, so setProg's string match later finds the same index.
                lblFreq.setText(String.format(parent.getItems().get(position)));
                float freqfloat = Float.parseFloat(parent.getItems().get(position));
                float fl = freqfloat * 100;
                // Converts MHz to the 10 kHz units GoTo sends, for example "99.9" to 9990.
                DarkModeActivity.sendmessage(GoTo((int) (fl)), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView parent, int position) {
                // Scrolling only updates the label. Nothing is sent until the item is selected.
                lblFreq.setText(String.format(parent.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the label to 10 kHz units for the saved row, for example 87.5 becomes
                // 8750.
                float freqfloat = Float.parseFloat(lblFreq.getText() + "");
                double freqmHz = (double) (freqfloat * 100);
                dbhelper.getRadioWhereFreq((int) freqmHz + "");
                // The save dialog opens only for a frequency not yet saved as a favourite.
                // Pressing the button on a saved one does nothing.
                if (!flagRadioSave) {
                    openDialog((int) freqmHz);

                }
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, CT_RADIO);
            }
        });
        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_RADIO);
            }
        });
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared bazzoke flag before the toggle, so the next 0x8B 0x0B reply
                // alone decides the icon.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_RADIO);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, CT_RADIO);
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });
        // A tap asks for the next light colour. The icon follows the 0x8B 0x0B reply.
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                // Returning true consumes the long press, so the tap handler does not also send
                // next_color.
                return true;
            }
        });

        // Volume range 0 to 30, the same scale the mute/volume reply writes into the bar.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks device volume reports from moving the thumb while the user is
                        // touching it.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The touch listener runs before the SeekBar handles this event, so the
                        // progress read here is from the previous move. A frame is sent only when
                        // that value differs from the last one sent.
                        if (RadioFragment.this.volumeNow != ((SeekBar) v).getProgress()) {
                            RadioFragment.this.volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) RadioFragment.this.volumeNow), CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the final position is sent and device reports are accepted
                        // again. This also covers a tap with no move event.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;

                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the event to the SeekBar, so it still moves its thumb and
                // progress.
                return false;
            }
        });
        return view;
    }

    /**
     * Renames the station currently shown. radio carries the frequency in 10 kHz units and an
     * empty type. The save_radio layout is reused with a different title.
     */
    private void openDialogEditName(radio radio) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialog.findViewById(R.id.editTextSaveName);
        // Prefills the field with the name now on screen.
        editText.setText(lblRadioStation.getText());
        TextView title = dialog.findViewById(R.id.lblName);
        title.setText(getContext().getResources().getString(R.string.edit_station));
        Button buttonCancle = dialog.findViewById(R.id.cancel_button);
        buttonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonOK = dialog.findViewById(R.id.ok_button);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty name is rejected with a toast, and the dialog stays open.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // The name is applied to the passed radio and written back through
                    // updateDBRadio. The label is updated directly as well as by the status reply.
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(name);
                    dialog.dismiss();
                }

            }
        });

        dialog.show();

    }

    /**
     * Saves the current frequency (10 kHz units, for example 9990) as a favourite under a name the
     * user types. The dialog is kept in a field so onDestroy can dismiss it.
     */
    private void openDialog(final int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);

        Objects.requireNonNull(dialogSave.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialogSave.findViewById(R.id.editTextSaveName);
        Button buttonCancle = dialogSave.findViewById(R.id.cancel_button);
        buttonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });
        Button buttonOK = dialogSave.findViewById(R.id.ok_button);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // Favourites are stored with type "FAV", unlike scanned "ORI" entries.
                    radio radio = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(radio);
                    // The status request's 0x8B 0x06 reply runs setProg, which then finds the new
                    // row and turns the favourite icon on.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }

            }
        });

        dialogSave.show();

    }

    /**
     * Unregisters the receiver registered in onCreateView and closes any popup or save dialog the
     * fragment opened. The edit-name dialog is not held in a field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null)
            dialogSave.dismiss();
    }

    /**
     * Maps a station index byte to 10 kHz units: index n gives 8750 + (n − 1) × 10. For example, 1
     * gives 8750 (87.5 MHz) and 26 gives 9000 (90.0 MHz). Index 0 gives 0, which callers treat as
     * no station.
     */
    public int getFMStation(byte stationByte) {
        int stationIndex = DarkModeActivity.hexToInt(stationByte);
        int valfm = 0;
        if (stationIndex != 0) {
            valfm = 8750 + ((stationIndex - 1) * 10);
        }
        return valfm;
    }

    /**
     * prog is the frequency in MHz for display, and dataget is the same frequency in 10 kHz units
     * used as the database key.
     */
    private void setProg(float prog, long dataget) {
        Log.e(CT_RADIO, "setProg: " + Double.toString(prog));
        // Out-of-band values leave the label, name and favourite state unchanged, but the wheel
        // sync below still runs with the old label.
        if (prog <= MAX_FREQ && prog >= MIN_FREQ) {
            // The label takes the float's string form, for example "99.9". The wheel match below
            // needs this to equal one of the items strings.
            lblFreq.setText(prog + "");
            // With stored stations, the name and favourite state come from the row for this
            // frequency. flagRadioSave follows getStateRadio.
            if (dbhelper.getAllDBradio().size() > 0) {
                String radio = dbhelper.getRadioWhereFreq(dataget + "");
                lblRadioStation.setText(radio);
                if (dbhelper.getStateRadio(dataget + "")) {
                    flagRadioSave = true;
                    btnFavorite.setImageResource(R.drawable.ic_fav_on);
                } else {
                    flagRadioSave = false;
                    btnFavorite.setImageResource(R.drawable.ic_fav_off1);
                }
            } else if (dbhelper.getAllDBradio().size() == 0) {
                // With an empty store the name shows "RADIO". The edit-name menu action checks for
                // that text. flagRadioSave keeps its previous value here.
                lblRadioStation.setText("RADIO");
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        }
        // Case-insensitive exact match of the label against the item texts. If no item matches,
        // the wheel stays where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune frame: header 0x55 0xAA, then 0x02, command 0x0A 0x02, two frequency
     * bytes (value in 10 kHz units) and a checksum.
     */
    private byte[] GoTo(int value) {
        byte[] newvalue = DarkModeActivity.intToHexByteArray(value);

        byte[] arr = new byte[8];
        arr[0] = (byte) 0x55;
        arr[1] = (byte) 0xAA;
        arr[2] = (byte) 0x02;
        arr[3] = (byte) 0x0A;
        arr[4] = (byte) 0x02;
        // A one-byte result is padded with a leading 0x00 so the frequency always fills bytes 5
        // and 6. Any bytes past the second are not sent.
        if (newvalue.length < 2) {
            arr[5] = (byte) 0x00;
            arr[6] = newvalue[0];
        } else {
            arr[5] = newvalue[0];
            arr[6] = newvalue[1];
        }

        // checksum: negated sum of bytes 2..6
        int sum = 0;
        // For frequency bytes 0x27 and 0x06 the sum is 2 + 10 + 2 + 39 + 6 = 59, so byte 7 is −59,
        // which is 0xC5.
        for (int i = 2; i < 6 + 1; i++) {
            sum += arr[i];
        }
        sum = 0 - sum;
        // Only the low 8 bits are kept, so bytes 2 to 7 add up to 0 modulo 256. Bytes of 0x80 and
        // above add in as negatives, which gives the same low 8 bits.
        arr[7] = (byte) sum;

        return arr;
    }

}
