/*
 * Drives the FM radio screen for a connected audio device. User actions become command frames sent
 * through DarkModeActivity.sendmessage, and the device's replies arrive as byte arrays in a
 * broadcast that readMSG turns into UI updates. Tuning uses a wheel of 0.1 MHz steps from 87.5 to
 * 108.0. Picking a step sends a GoTo frame, and frequency reports coming back go through setProg,
 * which moves the wheel and looks up the station's saved name and favourite state in DBHelper.
 * Scan replies rebuild the station list, and the favourite flag that setProg sets decides which
 * entries the mode menu shows.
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
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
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

public class PAS_8BF22_RadioFragment extends Fragment {

    /**
     * Passed as the sender tag on almost every sendmessage call and used as the log tag, so
     * replies and logs from this screen can be told apart.
     */
    private static final String CT_RADIO = "PAS_PROF2_RadioFragment";
    /**
     * Lower and upper ends of the tuning wheel in MHz; the wheel list built in onCreateView starts
     * at MIN_FREQ and stops at exactly MAX_FREQ.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108;

    private SeekBar seekBarVolume;
    private ImageButton btnNext, btnPrev, btnBack, btnEq, btnSurround, btnVolDown, btnVolUp, btnMute, btnFavorite, btnSuperbass;
    private ImageView icon_radio;
    /**
     * Last volume sent while dragging the seek bar, so an ACTION_MOVE that does not change the
     * progress sends nothing.
     */
    private int volumeNow;
    private DBHelper dbhelper;
    private TextView lblFreq, lblRadioStation;
    /**
     * Number for the next auto-named station ("Radio 1", "Radio 2", ...) written during a scan
     * reply; reset to 1 whenever the station table is cleared.
     */
    private int count = 1;
    /**
     * True when the frequency last reported by the device is a favourite. It is set only in
     * setProg and decides both whether the favourite button opens the save dialog and whether the
     * menu has an edit-name entry.
     */
    private boolean flagRadioSave;
    private View view;
    /**
     * Wheel labels in tuning order; setProg searches this same list by text to find the wheel
     * index for a reported frequency.
     */
    private List<String> items;

    private WheelView mWheelView;
    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Kept as a field, unlike the edit dialog, so onDestroy can dismiss it if it is still showing.
     */
    private Dialog dialogSave;
    /**
     * Cleared while the user's finger is on the volume seek bar, so that volume reports from the
     * device do not move the bar under the finger.
     */
    private boolean flagVolume = true;

    /**
     * Receives the mic priority text built from a device reply; this class only writes it.
     */
    private String MicPrior;

    /**
     * Receives every device reply broadcast with the action "sendingmessage" and hands the raw
     * "databuff" bytes to readMSG; the title extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] dataReceived = intent.getByteArrayExtra("databuff");
            readMSG(dataReceived);
        }
    };

    /**
     * Decodes one reply frame. Byte 3 and byte 4 pick the message kind and the rest is payload.
     * Bytes are Java signed bytes, so header values above 127 are compared as negatives such as
     * -118. Any frame shorter than 5 bytes is ignored. Branches that read payload check the length
     * they need first, and an unknown pair of values does nothing.
     */
    public void readMSG(byte[] dataReceived) {
        if (dataReceived == null || dataReceived.length < 5) return;
        int valueRead = dataReceived[3];
        int valuecode = dataReceived[4];

        // These three notices all lead to the same thing: asking the device for its current radio
        // status, whose answer then arrives as a frequency report below.
        if (valueRead == -118 && valuecode == 05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (valueRead == -118 && valuecode == 06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (valueRead == -118 && valuecode == 07) {//get current status radio
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (valueRead == -118 && valuecode == 12 && dataReceived.length >= 9) {//station change
            byte[] valueFM = Arrays.copyOfRange(dataReceived, 7, 9);
            // freqKey keeps the full integer value because the station table is searched with it,
            // while the float is only for the label and the wheel.
            long freqKey = Long.parseLong(DarkModeActivity.bytesToHex(valueFM), 16);
            int freq = (int) freqKey;
            float frequency = (freq / 10) / 10f;
            setProg(frequency, freqKey);
        } else if (valueRead == -117 && valuecode == 6 && dataReceived.length >= 7) {
            byte[] valueFM = Arrays.copyOfRange(dataReceived, 5, 7);
            long freqKey = Long.parseLong(DarkModeActivity.bytesToHex(valueFM), 16);
            int freq = (int) freqKey;
            float frequency = (freq / 10) / 10f;
            setProg(frequency, freqKey);
        } else if (valueRead == -117 && valuecode == 05 && dataReceived.length >= 7) {
            int stateIntMute = DarkModeActivity.hexToInt(dataReceived[5]);
            int valueIntVolume = DarkModeActivity.hexToInt(dataReceived[6]);
            // Skipped while a drag is in progress; the ACTION_UP handler re-enables it 500 ms
            // after release.
            if (flagVolume)
                seekBarVolume.setProgress(valueIntVolume);
            if (stateIntMute == 0x00) { // mute off
                btnMute.setImageResource(R.drawable.ic_volume);
            } else { //mute on
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (valueRead == -124 && valuecode == 43 && dataReceived.length >= 6) {
            int stateMicPriority = DarkModeActivity.hexToInt(dataReceived[5]);
            if (stateMicPriority == 0x00) MicPrior = getString(R.string.micprior) + " on";
            else if (stateMicPriority == 0x01) MicPrior = getString(R.string.micprior) + " off";
        } else if (valueRead == -117 && valuecode == 12 && dataReceived.length >= 6) {
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(dataReceived));
            int intSR = DarkModeActivity.hexToInt(dataReceived[5]);
            if (intSR == 0x00) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (intSR == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        } else if (valueRead == -118 && valuecode == 13) {
            dbhelper.deleteDBRadio();
            count = 1;
            int inclen = DarkModeActivity.hexToInt(dataReceived[2]);
            // Byte 2 gives the payload length. Station bytes start at index 6, and the final byte
            // before len is not read. Example: a length byte of 4 gives len 10, so bytes 6, 7 and
            // 8 are read, and the loop also stops at the end of the array.
            int len = inclen + 6;
            Log.e("lenMemoryRadio", "readMSG: " + len);
            for (int i = 6; i < len - 1 && i < dataReceived.length; i++) {
                // Each station byte is an index that getFMStation turns into a frequency in
                // hundredths of a MHz; 0 means an empty slot and is skipped.
                int radio = getFMStation(dataReceived[i]);
                Log.e("radio", "radio : " + radio);
                if (radio != 0) {
                    Log.e("radio", "FM : " + radio);
                    // Only frequencies inside the wheel's range, 8750 to 10800, are stored, and
                    // they are stored with the tag "ORI" that favourites do not use.
                    if (radio >= 8750 && radio <= 10800) {
                        dbhelper.insertRadio(new radio("Radio " + count, radio, "ORI"));
                        count++;
                    }
                }
            }
            // The scan menu action disables the wheel, and it is enabled again only here, once the
            // station list has arrived.
            mWheelView.setEnabled(true);
        }
    }

    /**
     * Builds the view, registers the reply receiver and wires every control. Each control either
     * sends a command frame or opens another activity; screen state changes only when a device
     * reply comes back through readMSG.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas8bf22_radio, container, false);

        // The receiver must be registered before any command is sent, or the reply to the first
        // request could be missed. onDestroy undoes this registration.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Both SDK branches register the receiver as not exported, so only broadcasts from inside
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        btnPrev = view.findViewById(R.id.butPrevStation);
        btnNext = view.findViewById(R.id.butNextStation);
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        btnSuperbass = view.findViewById(R.id.btn_superbass);


        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);

        mWheelView = view.findViewById(R.id.wheelview);

        // Back leaves the radio screen by popping this fragment, then plays the slide-out
        // animation.
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnSurround = view.findViewById(R.id.surround);
        btnEq = view.findViewById(R.id.equalizer);
        // The equalizer and superbass buttons open their own activities with request code 1; this
        // fragment does not override onActivityResult, so no result is handled here.
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the surround toggle tagged "PAS 8BF22" rather than CT_RADIO. The new state
                // shows only when the device's surround report reaches readMSG.
                DarkModeActivity.sendmessage(Constants.surround, "PAS 8BF22");
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // Builds a new popup menu on every tap because its entries depend on the current favourite
        // state and on Constans.MCU.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // A width of 244 dp converted to pixels for the current screen density.
                int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, menuWidth);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The menu entries shift position with two conditions: "edit name" appears only
                // for a favourite, and Karaoke and Record appear only when MCU is "BP". With
                // neither, the order is scan, stations, change device, turn off, at 0 to 3; with
                // both, there are seven entries at 0 to 6. The four switch blocks below must match
                // this order exactly.
                if (flagRadioSave)
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                if (Constans.MCU.equals("BP")){
                    firaPopupMenu.addMenuItem("Karaoke");
                    firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The click handler picks one of four position maps using the same two
                        // conditions that built the menu. A change to the entry list has to be
                        // mirrored in the matching block.
                        if (flagRadioSave){
                            if (Constans.MCU.equals("BP")){
                                switch (position) {
                                    // Scan: the wheel is locked, the local station table is
                                    // cleared and auto scan is requested. The memory reply code
                                    // handled in readMSG refills the table and unlocks the wheel.
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        // Converts the label to hundredths of a MHz, the unit used
                                        // in the station table, so 101.3 becomes about 10130
                                        // before the int cast.
                                        double freqSave = (Float.parseFloat(lblFreq.getText() + "")) * 100;
                                        // setProg shows "RADIO" when no stations are stored, so in
                                        // that case no rename dialog opens.
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freqSave, ""));
                                        }
                                        break;
                                    case 2:
                                        // The current frequency is handed to the list screen both
                                        // through preferences and as the "position" extra.
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                        intent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        // Change device resets the current mode, opens the device
                                        // list for result 99, sets FROMCHANGEDEVICE and pops this
                                        // screen all in one step.
                                        DarkModeActivity.currentMode = 0;
                                        Intent intentBT = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intentBT, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(intentKaraoke, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 5:
                                        Intent intentRecord = new Intent(view.getContext(), RecordActivity.class);
                                        startActivityForResult(intentRecord, 99);
                                        break;
                                    case 6:
                                        // The turn-off entry sends the frame returned by
                                        // selectMode(17) and plays the exit animation, but does
                                        // not pop this fragment.
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            } else {
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        double freqSave = (Float.parseFloat(lblFreq.getText() + "")) * 100;
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freqSave, ""));
                                        }
                                        break;
                                    case 2:
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                        intent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        DarkModeActivity.currentMode = 0;
                                        Intent intentBT = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intentBT, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            }
                        }else{
                            if (Constans.MCU.equals("BP")){
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                        intent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        DarkModeActivity.currentMode = 0;
                                        Intent intentBT = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intentBT, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(intentKaraoke, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 4:
                                        Intent intentRecord = new Intent(view.getContext(), RecordActivity.class);
                                        startActivityForResult(intentRecord, 99);
                                        break;
                                    case 5:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            } else {
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                        intent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        DarkModeActivity.currentMode = 0;
                                        Intent intentBT = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intentBT, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            }
                        }
                    }
                });
                firaPopupMenu.show();
            }
        });

        // The database helper is created after the listeners are set but before any of them or
        // readMSG can use it, which happens only after this method returns.
        dbhelper = new DBHelper(getContext());

        /*set frequency radio*/
        items = new ArrayList<>();
        // Builds the labels in 0.1 steps, ten for each whole step starting at x.5. For 87.5 it
        // adds 87.5 and then 87.6 to 88.4. In the last pass, 107.5 + 0.5 is exactly 108.0, so the
        // break ends the list at 108.0, giving 206 entries in total. Frequencies are added as
        // offsets from freq, which is only ever a whole number plus 0.5.
        for (double freq = MIN_FREQ; freq <= MAX_FREQ; freq++) {
            Log.e(CT_RADIO, freq + "");
            items.add(String.valueOf(freq));
            if (freq < MAX_FREQ) {
                items.add(String.valueOf(freq + 0.1));
                items.add(String.valueOf(freq + 0.2));
                items.add(String.valueOf(freq + 0.3));
                items.add(String.valueOf(freq + 0.4));
                items.add(String.valueOf(freq + 0.5));
                if ((freq + 0.5) == MAX_FREQ) break;
                items.add(String.valueOf(freq + 0.6));
                items.add(String.valueOf(freq + 0.7));
                items.add(String.valueOf(freq + 0.8));
                items.add(String.valueOf(freq + 0.9));
            }
        }
        // Shows the lowest frequency until the device's first frequency report moves the wheel
        // through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                // A settled selection updates the label and tunes the device. The label is
                // multiplied by 100 and cut to an int for GoTo, so 87.5 becomes 8750.
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
                float freq = (Float.parseFloat(wheelView.getItems().get(position)))*100;
                DarkModeActivity.sendmessage(GoTo((int) freq), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                // This callback only updates the label; the tuning command is sent only from
                // onWheelItemSelected.
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label in hundredths of a MHz, the same unit used for stored stations
                // and for the save dialog.
                double freq = (Float.parseFloat(lblFreq.getText() + "")) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
                // The save dialog opens only for a frequency that is not yet a favourite. For a
                // favourite the tap opens nothing; renaming is done from the menu.
                if (!flagRadioSave)
                    openDialog((int) freq);
            }
        });

        // Volume, mute and station-step buttons only send commands. The seek bar, mute icon and
        // frequency change when the device reports back.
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

        // 30 is the top of the seek bar and of the values given to setVolume; readMSG writes
        // device volume reports straight onto this scale.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false in every case, so the SeekBar still handles the touch and moves
                // its thumb itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, a volume frame is sent only when the progress value has
                        // actually changed since the last one sent.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, device reports stay blocked for 500 ms before updates
                        // resume, and then the final position is sent once more so the device ends
                        // on the value the user left.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Rename dialog for the current favourite. It is prefilled with the shown name and rejects an
     * empty name with a toast. On OK the new name is written to the table and shown at once, and a
     * status request is sent so the next frequency report refreshes the screen through setProg.
     */
    private void openDialogEditName(radio minradio) {
        final Dialog rd = new Dialog(getContext());
        rd.setContentView(R.layout.save_radio);
        rd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextSave = rd.findViewById(R.id.editTextSaveName);
        editTextSave.setText(lblRadioStation.getText());

        TextView lblName = rd.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));

        Button canc = rd.findViewById(R.id.cancel_button);
        canc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rd.dismiss();
            }
        });

        Button ok = rd.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStationEdit = editTextSave.getText().toString();
                if (nameStationEdit.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    minradio.setName(nameStationEdit);
                    dbhelper.updateDBRadio(minradio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(nameStationEdit);
                    rd.dismiss();
                }
            }
        });

        rd.show();
    }

    /**
     * Save dialog for a new favourite at freq, in hundredths of a MHz. An empty name is rejected
     * with a toast. Otherwise a row tagged "FAV" is inserted and status is requested again, so
     * setProg can reload the name and switch the favourite icon on.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextSave = dialogSave.findViewById(R.id.editTextSaveName);

        Button canc = dialogSave.findViewById(R.id.cancel_button);
        canc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button ok = dialogSave.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStationSave = editTextSave.getText().toString();
                if (nameStationSave.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio rd = new radio(nameStationSave, freq, "FAV");
                    dbhelper.insertRadio(rd);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });

        dialogSave.show();
    }

    /**
     * Undoes the receiver registration from onCreateView and closes any popup or save dialog still
     * showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialogSave != null)
            dialogSave.dismiss();
    }

    /**
     * Turns a station index byte into hundredths of a MHz in 0.1 MHz steps from 87.5: index 1
     * gives 8750, 2 gives 8760, and 206 gives 10800. Index 0 means no station and returns 0.
     */
    public int getFMStation(byte byteFM) {
        int response = DarkModeActivity.hexToInt(byteFM);
        return response != 0 ? (response - 1) * 10 + 8750 : 0;
    }

    /**
     * Shows a reported frequency. freq is the label value, and freqKey is the raw value used to
     * look up the station table.
     */
    private void setProg(float freq, long freqKey) {
        lblFreq.setText("" + freq);
        Log.e(CT_RADIO, "setProg: " + Double.toString(freq));

        // With any stored station, the name and favourite state come from the row matching
        // freqKey. With an empty table, the placeholder "RADIO" is shown, which the rename menu
        // checks for. flagRadioSave changes only in the non-empty case.
        if (dbhelper.getAllDBradio().size() > 0) {
            String stationName = dbhelper.getRadioWhereFreq(String.valueOf(freqKey));
            lblRadioStation.setText(stationName);

            boolean isFavorite = dbhelper.getStateRadio(String.valueOf(freqKey));
            if (isFavorite) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            lblRadioStation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Moves the wheel only when the label text matches one of the wheel labels, ignoring case.
        // A frequency with no matching label leaves the wheel where it was.
        for(int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the tune-to-frequency frame: two header bytes, then 0x02, module address 0x0A, 0x02,
     * a two-byte frequency with the high byte first, and a checksum.
     */
    private byte[] GoTo(int freq) {

        int moduleAddr = 0x0A;
        byte[] fmFreq = DarkModeActivity.intToHexByteArray(freq);
        byte[] frameData;
        byte SUM = 0;

        // A frequency returned as a single byte is padded with a 0x00 high byte, so the frame is
        // always eight bytes.
        if (fmFreq.length < 2) {
            frameData = new byte[]{0x55, (byte) -86, 0x02, (byte) moduleAddr, 0x02, 0x00, fmFreq[0], SUM};
        } else {
            frameData = new byte[]{0x55, (byte) -86, 0x02, (byte) moduleAddr, 0x02, fmFreq[0], fmFreq[1], SUM};
        }

        // The checksum adds bytes 2 to 6, wrapping in byte range, and the last byte stores the
        // negative of that sum. Bytes 2 to 7 then add up to zero modulo 256. Example: if the
        // frequency bytes are 0x27 0x10, then 2 + 10 + 2 + 39 + 16 = 69, and the checksum byte is
        // -69.
        for (int i = 2; i < frameData.length - 1; i++) {
            SUM += frameData[i];
        }
        frameData[frameData.length - 1] = (byte) (SUM * (-1));
        return frameData;
    }
}
