/*
 * Drives a radio screen for a connected audio device. User controls become command frames sent
 * through DarkModeActivity.sendmessage. Replies arrive as "sendingmessage" broadcasts, and readMSG
 * decodes their "databuff" bytes to update the dial, labels and button icons. Stations live in
 * DBHelper: a memory-list reply replaces them with "ORI" entries, the favourite dialog adds "FAV"
 * entries, and setProg reads them back to name the tuned frequency and set flagRadioSave. That
 * flag decides the favourite icon, whether the save dialog opens and which popup-menu layout is
 * used. The receiver is registered in onCreateView and released in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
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

public class PMA_9526_RadioFragment extends Fragment {
    private View view;
    /**
     * Used as the log tag and also as the sender tag passed with every sendmessage call.
     */
    private static final String CT_RADIO = PMA_9526_RadioFragment.class.getSimpleName();
    private ImageButton
            btnNext, btnPrev, btnMute, btnVolUp, btnVolDown,
            btnBazzoke, btnLight, btnSurround, btnEq, btnBack, modeMenuButton,
            btnFavorite;
    private WheelView mWheelView;
    private SeekBar seekBarVolume;
    private TextView lblFreq, lblRadioStation;
    /**
     * Dial bounds in MHz. setProg ignores frequencies outside them, and the scale built in
     * onCreateView runs between them.
     */
    private static final double MAX_FREQ = 108;
    private static final double MIN_FREQ = 87.5;
    /**
     * Running number that names stations "Radio 1", "Radio 2" and so on while a memory list is
     * stored. It is reset to 1 whenever the stored list is cleared.
     */
    private int count = 1;
    /**
     * flagVolume is false while a finger is on the volume bar. flagRadioSave is true when setProg
     * found the tuned frequency saved as a favourite.
     */
    private boolean flagVolume = true, flagRadioSave;
    private FiraPopupMenu firaPopupMenu;
    private ImageView icon_radio;
    private DBHelper dbhelper;
    private Dialog dialogSave;
    /**
     * Last volume sent during a drag, so MOVE events send only when the value really changes.
     */
    private int volumeNow;
    /**
     * Dial labels from 87.5 to 108.0 in 0.1 steps. setProg finds the dial position by matching the
     * frequency label's text against these strings.
     */
    private List<String> items;
    private LinearLayout layoutEq, layoutSurround, layoutLight;

    /**
     * Every broadcast on the registered action is passed straight to readMSG; a missing "databuff"
     * extra gives null, which readMSG drops.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] dataIn = intent.getByteArrayExtra("databuff");
            readMSG(dataIn);
        }
    };

    /**
     * Frames are read as byte 2 a length, byte 3 a category, byte 4 a command and payload from
     * byte 5. Frames shorter than five bytes are dropped before any index is read. Category and
     * command are compared as signed Java bytes, hence the negative constants.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        byte category = data[3];
        byte CMD = data[4];
        Log.e("radio", "readMSG: " + DarkModeActivity.bytesToHex(data));
        // These three replies carry nothing used here. Each one just asks the device for its
        // current radio status, and that reply (command 12) refreshes the dial.
        if (category == -118 && CMD == 5) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (category == -118 && CMD == 6) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (category == -118 && CMD == 7) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (category == -118 && CMD == 12) { //status
            // The status reply needs bytes 7 and 8 for the frequency, so shorter frames are
            // ignored.
            if (data.length < 9) {
                return;
            }
            String freq = DarkModeActivity.bytesToHex(
                    Arrays.copyOfRange(data, 7, 9));
            long freq_int = Long.parseLong(freq, 16);
            // The two bytes are parsed as one base-16 value in hundredths of MHz, high byte first.
            // Integer division by 10 drops the last digit before the float division. Example: 0x27
            // 0x1A gives 10010, then 1001, then 100.1f; 10015 would also give 100.1. freq_int
            // keeps the full value for database lookups.
            float freq_flt = (int) freq_int / 10 / 10f;
            setProg(freq_flt, freq_int);
        } else if (category == -117 && CMD == 6) {
            if (data.length < 7) {
                return;
            }
            // Same frequency encoding as the status reply, but read from payload bytes 5 and 6.
            String freq = DarkModeActivity.bytesToHex(
                    Arrays.copyOfRange(data, 5, 7));
            long freq_int = Long.parseLong(freq, 16);
            float freq_flt = (int) freq_int / 10 / 10f;
            setProg(freq_flt, freq_int);
        } else if (category == -117 && CMD == 5) { //volume
            if (data.length < 7) {
                return;
            }
            int status = DarkModeActivity.hexToInt(data[5]);
            int vol = DarkModeActivity.hexToInt(data[6]);
            // Skipped while the bar is being dragged, so the finger position wins over device
            // reports arriving meanwhile.
            if (flagVolume)
                seekBarVolume.setProgress(vol);
            // Status 0 shows the sound-on icon; any other value shows muted.
            if (status == 0)
                btnMute.setImageResource(R.drawable.ic_volume);
            else
                btnMute.setImageResource(R.drawable.ic_volume_off);
        } else if (category == -117 && CMD == 11) { //light
            if (data.length < 7) {
                return;
            }
            int status = DarkModeActivity.hexToInt(data[5]);
            int mode = DarkModeActivity.hexToInt(data[6]);
            // DEVICE_NAME must have at least three characters or substring throws. PMA models
            // choose the bazzoke icon by SOFTWARE_TYPE.
            if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    Log.e(CT_RADIO, "readMSG() returned: " + status);
                    if (status == 0)
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    else
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                } else {
                    //set Bass and Bazzoke State
                    if (status != Constans.LAST_STATUS_BAZZOKE) {
                        Constans.BAZZOKE = 0;
                        Constans.LAST_STATUS_BAZZOKE = status;
                    }

                    // For the non-A software type, the icon shows off only when the device reports
                    // 0 and Constans.BAZZOKE is 0. BAZZOKE is reset to 0 whenever the reported
                    // status differs from the last one seen, and also by the bazzoke button before
                    // it sends its toggle.
                    if (status == 0 && Constans.BAZZOKE == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                }
            } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {

            }

            // The light colour is applied from mode for every device name, after the bazzoke
            // handling.
            Constans.changeBgLight(btnLight, mode);

        } else if (category == -117 && CMD == 12) { //surround mode
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
            if (data.length < 6) {
                return;
            }
            int status = DarkModeActivity.hexToInt(data[5]);
            Log.e("Radio", "surround: " + status);
            // Status values other than 0 and 1 leave the surround icon as it was.
            if (status == 0)
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            else if (status == 1)
                btnSurround.setImageResource(R.drawable.ic_surround_on);
        } else if (category == -118 && CMD == 13) {
            // Memory-list reply: stored stations are wiped and rebuilt from this frame. Each reply
            // fully replaces the list, and numbering restarts at "Radio 1".
            dbhelper.deleteDBRadio();
            count = 1;
            int dataLen = DarkModeActivity.hexToInt(data[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (dataLen + 6));
            // Reads bytes 6 through 4 + length, never past the array end, and treats each byte as
            // a station index. Example: length 4 reads bytes 6, 7 and 8; an index of 3 maps to
            // 8770, stored as "Radio 1" with type "ORI". Index 0 and results outside 8750–10800
            // are skipped without using up a number.
            for (int i = 6; i < 5 + dataLen && i < data.length; i++) {
                int freq = getFMStation(data[i]);
                Log.e("radio", "radio : " + freq);
                if (freq != 0) {
                    Log.e("radio", "FM : " + freq);
                    if (freq >= 8750 && freq <= 10800) {

                        radio radio = new radio(
                                "Radio " + count,
                                freq,
                                "ORI"
                        );

                        dbhelper.insertRadio(radio);
                        count++;
                    }
                }
            }
            // A scan started from the menu disables the dial; receiving the list re-enables it.
            mWheelView.setEnabled(true);
        } else if (category == -118 && CMD == 17) {
            if (data.length < 6) {
                return;
            }
            int status = DarkModeActivity.hexToInt(data[5]);
            Log.e("status autoscan", "status: " + status);
            // While the device reports status 1 the dial stays disabled, so user tuning sends no
            // GoTo frames. Any other status unlocks it.
            if (status == 1) {
                Log.e("Block", "harusnya ke block");
                mWheelView.setEnabled(false);
            } else {
                Log.e("Block", "harusnya nggak ke block");
                mWheelView.setEnabled(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_radio, container, false);

        // The receiver only hears the "sendingmessage" action and is not exported; both API
        // branches register it the same way. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);

        icon_radio = view.findViewById(R.id.icon_radio);
        btnEq = view.findViewById(R.id.equalizer);
        layoutEq = view.findViewById(R.id.layout_eq);
        layoutLight = view.findViewById(R.id.layout_light);
        layoutSurround = view.findViewById(R.id.layout_surround);
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblRadioStation = (TextView) view.findViewById(R.id.lblradiostation);
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops this fragment off the activity's stack and plays the exit slide.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        // The equalizer row shows only for these two models, and surround only for the list below.
        // Any other device name hides the rows.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
            layoutEq.setVisibility(View.VISIBLE);
        } else {
            layoutEq.setVisibility(View.GONE);
        }

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1 is shared with the station list and karaoke screens.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(
                        0,
                        R.anim.fragment_visible_to_right);
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the toggle is sent. The icon changes when the device's surround reply
                // (category -117, command 12) comes back.
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });


        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup width is a fixed 244 dp converted to pixels; the measured display size
                // plays no part in it.
                int widthPopup = 0;
                Point size = new Point();
                (getActivity().getWindowManager().getDefaultDisplay()).getSize(size);
                widthPopup = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );
                // A new menu is built on every tap, so its items match flagRadioSave at that
                // moment. The latest one is kept in firaPopupMenu so onDestroy can dismiss it.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, widthPopup);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // "Edit name" appears only for a saved favourite, which shifts every later item
                // down by one. The two position maps below must stay in step with this add order.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // With the favourite layout, positions run scan, edit name, stations,
                        // karaoke, record, change device, turn off. Without it they are the same
                        // minus edit name.
                        if (flagRadioSave) {
                            switch (position) {
                                case 0:
                                    // Scan locks the dial, resets the counter and clears stored
                                    // stations before the autoscan request, so the memory list
                                    // that follows starts from an empty table.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);

                                    break;

                                case 1:
                                    // The frequency label is scaled to hundredths of MHz, e.g.
                                    // "100.1" to about 10010, and truncated by the int cast.
                                    float f = Float.parseFloat(lblFreq.getText() + "");
                                    double d = f * 100;
                                    // Not offered for the "RADIO" placeholder that setProg shows
                                    // when no stations are stored; the comparison ignores case.
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        openDialogEditName(new radio(
                                                lblRadioStation.getText().toString(),
                                                (int) d, ""
                                        ));
                                    }
                                    break;

                                case 2:
                                    // The current frequency reaches the list screen both through
                                    // preferences and through the "position" extra.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;

                                case 3:
                                    Intent intent2 = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent2, 1);
                                    getActivity().overridePendingTransition(
                                            R.anim.fragment_right_to_visible,
                                            0);
                                    break;
                                case 4:
                                    Intent intent5 = new Intent(
                                            view.getContext(),
                                            RecordActivity.class);
                                    startActivityForResult(intent5, 99);
                                    break;
                                case 5:
                                    // Change device resets the mode, opens the device list, sets
                                    // FROMCHANGEDEVICE and pops this fragment.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent3 = new Intent(
                                            view.getContext(),
                                            DeviceListActivity.class);
                                    startActivityForResult(intent3, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(
                                            0,
                                            R.anim.fragment_visible_to_right);
                                    break;
                                case 6:
                                    // Turn off sends the frame from selectMode(17). Only the
                                    // transition is overridden; no fragment is popped here.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(
                                            0,
                                            R.anim.fragment_visible_to_right);
                                    break;

                            }
                        } else {
                            // Same actions as the favourite layout, with every position one lower
                            // because edit name is absent.
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                Intent intent5 = new Intent(
                                        view.getContext(),
                                        RecordActivity.class);
                                startActivityForResult(intent5, 99);
                            } else if (position == 4) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent3 = new Intent(
                                        view.getContext(),
                                        DeviceListActivity.class);
                                startActivityForResult(intent3, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if (position == 5) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(
                                        0,
                                        R.anim.fragment_visible_to_right);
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

        //set all scale
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Builds 206 labels. Each pass adds d and the nine tenths after it, so pass 87.5 covers
        // 87.5 to 88.4. On the last pass, d = 107.5, the break stops after 108.0. Without it,
        // 108.1 to 108.4 would also be added.
        for (double d = MIN_FREQ; d <= MAX_FREQ; d++) {
            Log.e(CT_RADIO, d + "");
            items.add(String.valueOf(d));
            if (d < MAX_FREQ) {
                items.add(String.valueOf(d + 0.1));
                items.add(String.valueOf(d + 0.2));
                items.add(String.valueOf(d + 0.3));
                items.add(String.valueOf(d + 0.4));
                items.add(String.valueOf(d + 0.5));
                if (d + 0.5 == MAX_FREQ) break;
                items.add(String.valueOf(d + 0.6));
                items.add(String.valueOf(d + 0.7));
                items.add(String.valueOf(d + 0.8));
                items.add(String.valueOf(d + 0.9));
            }
        }

        // The dial starts on the first label, 87.5, until a status reply moves it through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, int position) {
                // When scrolling settles, the label is parsed and scaled to hundredths, e.g.
                // "100.1" to about 10010, and sent as a GoTo frame to tune the device.
                lblFreq.setText(
                        String.format(parent.getItems().get(position))
                );
                float f = Float.parseFloat(parent.getItems().get(position));
                int freq = (int) (f * 100);
                DarkModeActivity.sendmessage(GoTo(freq), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView parent, int position) {
                // While scrolling only the label follows; no frame is sent until an item is
                // selected.
                lblFreq.setText(String.format(parent.getItems().get(position)));
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the save dialog only when the tuned frequency is not already a favourite.
                float f = Float.parseFloat(lblFreq.getText() + "");
                double d = f * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) d));
                if (!flagRadioSave) {
                    openDialog((int) d);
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
                // BAZZOKE is cleared before the toggle is sent, so the next light reply with
                // status 0 shows the off icon.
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
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap steps to the next light colour. The long press below sends random colour
                // and returns true, so the tap handler does not also fire.
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
            }
        });
        // Volume range is 0–30; the progress is cast to char for setVolume.
        seekBarVolume.setMax(30);


        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // stop device volume updates from moving the bar while dragging
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // On release, device reports are let back in and the final value is sent
                        // half a second later. This listener runs before the SeekBar's own touch
                        // handling, so the delayed read sees the bar's position after the release
                        // was applied.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                }
                // Returning false lets the SeekBar still handle the touch and move its thumb.
                return false;
            }
        });


        return view;
    }

    /**
     * Renames a saved station. The dialog is prefilled with the shown name; on OK the passed radio
     * gets the new name and is written with updateDBRadio. An empty name shows a toast and keeps
     * the dialog open. The status request afterwards makes setProg re-read the database.
     */
    private void openDialogEditName(radio radio) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        EditText editTextSaveNmae = dialog.findViewById(R.id.editTextSaveName);
        editTextSaveNmae.setText(lblRadioStation.getText());
        TextView textView = (TextView) dialog.findViewById(R.id.lblName);
        textView.setText(getContext().getResources().getString(R.string.edit_station));
        Button btnBatal, btnSimpan;
        btnBatal = dialog.findViewById(R.id.cancel_button);
        btnSimpan = dialog.findViewById(R.id.ok_button);
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameRadioSav = editTextSaveNmae.getText().toString();
                if (nameRadioSav.isEmpty()) {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.fill_name_station),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                radio.setName(nameRadioSav);
                dbhelper.updateDBRadio(radio);
                DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                lblRadioStation.setText(nameRadioSav);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves the given frequency, in hundredths of MHz, as a "FAV" station. The status request
     * afterwards makes setProg set flagRadioSave and the filled favourite icon. dialogSave is a
     * field so onDestroy can dismiss it.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        EditText editSaveName = dialogSave.findViewById(R.id.editTextSaveName);
        Button btnBatal, btnSimpan;
        btnBatal = dialogSave.findViewById(R.id.cancel_button);
        btnSimpan = dialogSave.findViewById(R.id.ok_button);
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogSave.dismiss();
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameRadioSav = editSaveName.getText().toString();
                if (nameRadioSav.isEmpty()) {
                    Toast.makeText(getContext(),
                            getString(R.string.fill_name_station),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                radio radio = new radio(
                        nameRadioSav,
                        freq,
                        "FAV"
                );

                dbhelper.insertRadio(radio);
                DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                dialogSave.dismiss();
            }
        });
        dialogSave.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreateView. The popup and dialog are dismissed so
        // no window outlives the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * Example: index 1 gives 8750 (87.50 MHz), index 2 gives 8760, and index 206 gives 10800.
     */
    public int getFMStation(byte data) {
        //maps a 1-based station index to a frequency in 10 kHz steps from 8750; 0 means no station
        int i = 0;
        i = DarkModeActivity.hexToInt(data);

        if (i != 0) {
            i--;
            return i * 10 + 8750;
        } else
            return 0;

    }

    /**
     * Updates labels only for 87.5–108 MHz. With stations stored, the name and favourite state
     * come from the database, keyed by freq_int as text. With none, it shows "RADIO" and the empty
     * favourite icon, and flagRadioSave keeps its previous value. The dial then moves to the label
     * whose text equals lblFreq, so an out-of-range frequency leaves it on the last shown one.
     */
    private void setProg(float freq, long freq_int) {
        double d = (double) freq;
        Log.e(CT_RADIO, "setProg: " + Double.toString(d));
        if (d <= MAX_FREQ && d >= MIN_FREQ) {
            lblFreq.setText(freq + "");
            if (dbhelper.getAllDBradio().size() > 0) {
                String nameRadio = dbhelper.getRadioWhereFreq(String.valueOf(freq_int));
                lblRadioStation.setText(nameRadio);
                if (dbhelper.getStateRadio(String.valueOf(freq_int))) {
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
        }

        // Scans every label and does not stop at the first match; a label with no match leaves the
        // dial where it is.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune frame: header 0x55 0xAA, length 2, category 0x0A, command 0x02, the
     * frequency as two bytes high first, then a checksum.
     */
    private byte[] GoTo(int freq) {
        byte[] hexCommand = new byte[8];
        int checksum = 0;
        byte[] bFreq = DarkModeActivity.intToHexByteArray(freq);
        hexCommand[0] = (byte) 0x55;
        hexCommand[1] = (byte) 0xaa;
        hexCommand[2] = 0x02;
        hexCommand[3] = (byte) 0x0a;
        hexCommand[4] = 0x02;
        // A one-byte result is padded with a leading zero, so the frequency always fills bytes 5
        // and 6.
        if (bFreq.length < 2) {
            hexCommand[5] = 0;
            hexCommand[6] = bFreq[0];
        } else {
            hexCommand[5] = bFreq[0];
            hexCommand[6] = bFreq[1];
        }
        // The checksum sums bytes 2 to 6, and byte 7 is its negation, so bytes 2–7 add to 0 modulo
        // 256. Example: 10010 as 0x27 0x1A sums with 2, 0x0A and 2 to 79, giving 0xB1 (-79).
        for (int i = 2; i < 7; i++) {
            checksum = checksum + hexCommand[i];
        }
        hexCommand[7] = (byte) (0 - checksum);
        return hexCommand;
    }

}
