/*
 * Drives a radio screen for a connected audio unit. User actions become command frames sent
 * through DarkModeActivity.sendmessage. Replies arrive as "sendingmessage" broadcasts, and readMSG
 * decodes their "databuff" bytes into the frequency label, wheel position, volume bar, mute,
 * favorite and bazzoke icons. A DBHelper table holds stations: readMSG rebuilds it from a station
 * list reply, the favorite and edit dialogs add or rename rows, and setProg reads it to name the
 * current frequency and set flagRadioSave. The receiver only listens between onStart and onStop,
 * so replies that come while the fragment is stopped are never applied.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.annotation.SuppressLint;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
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

/**
 * All views are bound in onCreateView, and readMSG and setProg write to them; registering the
 * receiver in onStart, which runs after onCreateView, means replies only arrive once those views
 * exist.
 */
public class PAS_PROF8_RadioFragment extends Fragment {
    private View view;

    private ImageButton btnPrev, btnNext, btnMute, btnFavorite, btnBack, btnBazzoke;

    private LinearLayout bazzokeLayout;

    private RelativeLayout volLayout;

    private ImageView icon_radio;
    private TextView lblFreq, lblRadioStation;

    /**
     * Number used for the next "Radio N" name while the station table is rebuilt; it is reset to 1
     * before each scan and each rebuild, so a list of three stations gives Radio 1, Radio 2 and
     * Radio 3.
     */
    private int count = 1;

    private WheelView mWheelView;

    private DBHelper dbhelper;

    /**
     * Wheel bounds in MHz; the DB and the tune frame use the same values times 100, so 87.5 and
     * 108.0 correspond to 8750 and 10800, the range readMSG accepts for stored stations.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    /**
     * Text frequencies shown on the wheel; setProg finds the wheel index by comparing the label
     * text with these strings, so both must be written the same way.
     */
    private List<String> items;

    private Dialog dialogSave;

    /**
     * True when the frequency last passed to setProg is stored as a saved station. It decides
     * whether the favorite button opens the save dialog and whether the menu gets the extra
     * edit-name item, which shifts every later position by one.
     */
    private boolean flagRadioSave;

    private ImageButton modeMenuButton;

    private FiraPopupMenu firaPopupMenu;
    private ImageButton VolDown, VolUp;
    private SeekBar SeekBarVol;
    /**
     * Menu text for the mic priority item, set only from a reply in readMSG; until one arrives it
     * stays null and is passed to addMenuItem as is.
     */
    private String MicPrior;
    /**
     * flagVolume is false while a finger is on the volume bar, so incoming volume replies do not
     * move the thumb under it; volumeNow is the last level seen from either side and is used to
     * send only real changes during a drag.
     */
    private boolean flagVolume = true;
    private int volumeNow;

    private static final String TAG = "PAS_PROF8_RadioFragment";


    /**
     * The title extra is only logged; the databuff byte array goes to readMSG, which returns at
     * once on null.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
           readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @SuppressLint("ShowToast")
    public void readMSG ( byte[] data) {

        // Five bytes are the least needed to read the selector at indices 3 and 4.
        if (data == null || data.length < 5) {
            return;
        }

        if (data[3] == (byte) 0x8A && data[4] == 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        }
        else if (data[3] == (byte) 0x8A && data[4] == 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        } else if (data[3] == (byte) 0x8A && data[4] == 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        } else if (data[3] == (byte) 0x8A && data[4] == 0x0C && data.length >= 9) {
            // Bytes 7 and 8 are turned into hex text and parsed base 16; if that text is "274C"
            // the value is 10060. The cast binds to freq before the divisions, so 10060 becomes
            // 1006 by integer division and then 100.6 as a float. The label therefore drops the
            // last digit, while the full value is kept as the DB key.
            long freq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 7, 9)), 16);
            setProg((int) freq / 10 / 10f, freq);
        } else if (data[3] == (byte) 0x8B && data[4] == 0x06 && data.length >= 7) {
            // Same decoding as above, with the frequency in bytes 5 and 6.
            long freq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 5, 7)), 16);
            setProg((int) freq / 10 / 10f, freq);
        } else if (data[3] == (byte) 0x8B && data[4] == 0x05 && data.length >= 7) {
            // Byte 5 picks the mute icon (0 shows the sounding icon, anything else the muted one),
            // and byte 6 is the level for the 0 to 30 bar.
            int status = DarkModeActivity.hexToInt(data[5]);
            int volume = DarkModeActivity.hexToInt(data[6]);
            volumeNow = volume;
            // Skipped while a drag is in progress, but volumeNow is still updated above, so the
            // next move of the drag compares against the device's level.
            if (flagVolume) {
                Log.e(TAG, "readMSG: vol "+volume);
                SeekBarVol.setProgress(volume);
            }
            if (status == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }

        } else if (data[3] == (byte) 0x84 && data[4] == 0x2B && data.length >= 6) {
            // Only 0 and 1 change the menu text; any other value keeps the previous MicPrior.
            int status = DarkModeActivity.hexToInt(data[5]);
            if (status == 0) {
                MicPrior = getString(R.string.micprior) + " On";
            } else if (status == 1) {
                MicPrior = getString(R.string.micprior) + " Off";
            }

        } else if (data[3] == (byte) 0x8A && data[4] == 0x0D ) {
            // Station list reply: the table is cleared through deleteDBRadio and refilled from the
            // payload, with count restarted so names begin again at Radio 1.
            dbhelper.deleteDBRadio();
            count = 1;
            // data[2] gives the payload size; entries are read from index 6 up to but not
            // including size plus 5, capped at the array length, so a size of 10 reads indices 6
            // to 14.
            int data_size = DarkModeActivity.hexToInt(data[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (data_size + 6));
            int end = Math.min(data_size + 5, data.length);
            for(int x = 6; x < end; x++){
                // Zero entries are empty slots and are skipped; other entries are kept only inside
                // 8750 to 10800, which getFMStation reaches for values 1 to 206.
                int FMStationResult = getFMStation(data[x]);
                Log.e("radio", "radio : " + FMStationResult);
                if (FMStationResult != 0) {
                    Log.e("radio", "FM : " + FMStationResult);
                    if (FMStationResult >= 8750 && FMStationResult <= 10800) {

                        // Rows are named in payload order and tagged "ORI", unlike the "FAV" tag
                        // that openDialog uses.
                        radio radioObject = new radio("Radio " +count, FMStationResult, "ORI");
                        dbhelper.insertRadio(radioObject);
                        count++;
                    }
                }
            }
            // Turns tuning back on after the scan menu item disabled it.
            mWheelView.setEnabled(true);
        }else if (data[3] == (byte) 0x8B  && data[4] == 0x0B && data.length >= 7) {
            int status = DarkModeActivity.hexToInt(data[5]);
            int light = DarkModeActivity.hexToInt(data[6]);

            Log.e(TAG, "readMSG Bassoke: "+status );
            Log.e(TAG, "readMSG Light: "+light );
            Log.e("Yossi", "readMSG: Type = ");
            // For software type "A" the icon follows the reported status directly.
            if (Constans.SOFTWARE_TYPE.equals("A")) {
                Log.e(TAG, "readMSG() returned: " + status);
                if (status == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
            } else {
                Log.e(TAG, "readMSG: else " +status );
                // Otherwise the shared Constans.BAZZOKE is reset only when the status differs from
                // the last one seen. The off icon shows only if the status is 0 and BAZZOKE is 0.
                if (status != Constans.LAST_STATUS_BAZZOKE) {
                    Constans.BAZZOKE = 0;
                    Constans.LAST_STATUS_BAZZOKE = status;
                }
                if (status == 0 && Constans.BAZZOKE == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Paired with the unregister in onStop. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching readMSG.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @SuppressLint("ClickableViewAccessibility")

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and wires every control. The DB helper and wheel items are created
        // near the end, after the listeners that use them are set; this works because none of
        // those listeners runs before the method returns.
        view = inflater.inflate(R.layout.fragment_pasprof2_radio, container, false);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);
        icon_radio = view.findViewById(R.id.icon_radio);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        bazzokeLayout = view.findViewById(R.id.layout_bazzoke);
        // Bazzoke controls show by default and are hidden for the two device names below, which
        // show the volume controls instead.
        bazzokeLayout.setVisibility(View.VISIBLE);
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
            bazzokeLayout.setVisibility(View.GONE);

        }


        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblRadioStation = (TextView) view.findViewById(R.id.lblradiostation);


        volLayout = (RelativeLayout) view.findViewById(R.id.control_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
            volLayout.setVisibility(View.VISIBLE);

        }
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting BAZZOKE before sending means a later status of 0 can show the off icon
                // on non-"A" software.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
            }
        });
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // The bar runs from 0 to 30, and its progress is sent as a char through setVolume.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar still move its own thumb; this handler only
                // adds the sends and the flagVolume switching.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // After release it waits 500 ms, then turns incoming volume updates back
                        // on and sends the final position once more; a reply that arrives during
                        // the delay still leaves the thumb alone.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }

                        }, 500);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a drag only changed levels are sent: moving from 12 to 13 sends
                        // once, and further move events at 13 send nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) (volumeNow)), TAG);
                        }
                        break;
                }
                return false;
            }
        });

        mWheelView = (WheelView) view.findViewById(R.id.wheelview);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment and sets the exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point out = new Point();

                display.getSize(out);

                // Converts 244 dp to pixels for the popup width.
                float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                //Popup menu is 244dp wide
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, (int) pixel);
                // The order of these calls sets the positions the click listener switches on. Edit
                // name is added only when flagRadioSave is true, so every later item moves up one
                // position.
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.mic_effect));
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int menuItemPosition, long menuItemId) {
                        // The flag is read again at click time to pick the matching switch. The
                        // two switches differ only in that case 1 of the first is edit name, and
                        // all later cases are one higher.
                        if (flagRadioSave) {
                            switch (menuItemPosition) {
                                case 0:
                                    // Scanning clears the stored stations and locks the wheel
                                    // until readMSG handles the station list reply and turns it
                                    // back on.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                    break;
                                case 1:
                                    // Label text times 100 gives the form stored in the DB, e.g.
                                    // 100.6 for 10060.
                                    double freq = 100*Float.parseFloat(lblFreq.getText()+"");
                                    // When the table is empty, setProg shows the label "RADIO"; a
                                    // station still showing it is not offered for renaming.
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        radio radioUpdate = new radio(lblRadioStation.getText().toString(), (int) freq, "");
                                        openDialogEditName(radioUpdate);
                                    }
                                    break;
                                case 2:
                                    // The current frequency is stored in preferences and passed as
                                    // the "position" extra before the station list opens.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent goListActivity = new Intent(getContext(), ListRadioActivity.class);
                                    goListActivity.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(goListActivity, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 3:
                                    // Change device resets DarkModeActivity.currentMode to 0, sets
                                    // FROMCHANGEDEVICE and pops this fragment while the device
                                    // list opens.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intentChangeDevice = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intentChangeDevice, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent intentMicEffect = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentMicEffect, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 5:
                                    // Sends the mic priority toggle; the menu text only changes
                                    // when the reply reaches readMSG.
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                    break;
                                case 6:
                                    Intent intentWireless = new Intent(view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intentWireless, 99);
                                    break;
                                case 7:
                                    // Sends the frame built by selectMode(17) and sets the exit
                                    // transition; this fragment itself is not popped.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (menuItemPosition) {
                                case 0:
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                    break;
                                case 1:
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent goListActivity = new Intent(getContext(), ListRadioActivity.class);
                                    goListActivity.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(goListActivity, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 2:
                                    DarkModeActivity.currentMode = 0;
                                    Intent intentChangeDevice = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intentChangeDevice, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 3:
                                    Intent intentMicEffect = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentMicEffect, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                    break;
                                case 5:
                                    Intent intentWireless = new Intent(view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intentWireless, 99);
                                    break;
                                case 6:
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                default:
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


        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Builds the list one whole step at a time: x is 87.5, 88.5 and so on, and each pass adds
        // x and x plus 0.1 to 0.9. At x = 107.5, x + 0.5 equals 108.0 exactly, so the loop breaks
        // after six items. That gives 20 × 10 + 6 = 206 entries from 87.5 to 108.0.
        for (double x = MIN_FREQ; x <= MAX_FREQ; x++) {
            Log.e(TAG, "" + x);
            items.add(String.valueOf(x));
            if(x<MAX_FREQ) {
                items.add(String.valueOf(x+0.1));
                items.add(String.valueOf(x+0.2));
                items.add(String.valueOf(x+0.3));
                items.add(String.valueOf(x+0.4));
                items.add(String.valueOf(x+0.5));
                if ((x+0.5)==MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(x+0.6));
                items.add(String.valueOf(x+0.7));
                items.add(String.valueOf(x+0.8));
                items.add(String.valueOf(x+0.9));
            }
        }
        mWheelView.setItems(items);
        // Starts the wheel and label at 87.5. Only this label gets a " FM" suffix, which the
        // favorite button strips before parsing.
        mWheelView.selectIndex(0);

        lblFreq.setText(items.get(0) + " FM");

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
                int freq = (int) (100 * Float.parseFloat(wheelView.getItems().get(position)));
                DarkModeActivity.sendmessage(GoTo(freq), TAG);
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label without any " FM" suffix is scaled by 100 to the station key. The save
                // dialog opens only when setProg last found this frequency unsaved, so pressing
                // the button on a saved station does nothing.
                int freq = (int) (100*Float.parseFloat(lblFreq.getText().toString().replace(" FM", "")));
                dbhelper.getRadioWhereFreq(String.valueOf(freq));
                if (!flagRadioSave) {
                    openDialog(freq);
                }
            }
        });



        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, TAG);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, TAG);
            }
        });

        return view;
    }

    /**
     * Reuses the save layout, retitled for editing and prefilled with the current name. On OK, a
     * non-empty name is set on station and passed to updateDBRadio, the label changes at once, and
     * a status request is sent so a reply handled by readMSG re-reads the table. Empty input only
     * shows a toast and keeps the dialog open.
     */
    private void openDialogEditName(final radio station) {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblRadioStation.getText());
        TextView mTitle =  dialog.findViewById(R.id.lblName);
        mTitle.setText(getContext().getResources().getString(R.string.edit_station));

        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnOK = (Button) dialog.findViewById(R.id.ok_button);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    station.setName(text);
                    dbhelper.updateDBRadio(station);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
                    lblRadioStation.setText(text);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Same layout for a new station: a non-empty name inserts a "FAV" row for freq and requests
     * status again, so setProg can turn on the favorite icon. The dialog is kept in dialogSave so
     * onDestroy can dismiss it.
     */
    private void openDialog(final int freq) {

        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = (EditText) dialogSave.findViewById(R.id.editTextSaveName);

        Button btnCancel = (Button) dialogSave.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button btnOK = (Button) dialogSave.findViewById(R.id.ok_button);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();

                if (text.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio station = new radio(text, freq, "FAV");
                    dbhelper.insertRadio(station);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
                    dialogSave.dismiss();
                }
            }
        });

        dialogSave.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the popup and the save dialog only if they were ever created, so neither stays
        // shown after the fragment is destroyed.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }

        if (dialogSave != null) {
            dialogSave.dismiss();
        }

    }

    /**
     * Maps a station list byte to a frequency in hundredths of MHz. A value of 0 stays 0 and marks
     * an empty slot; otherwise values step by 10 from 8750, so 1 gives 8750, 2 gives 8760 and 126
     * gives 10000.
     */
    public int getFMStation(byte x) {
        int FMStation = 0;

        FMStation = DarkModeActivity.hexToInt(x);

        if (FMStation != 0) {
            FMStation = 8750 + (FMStation-1) * 10;
        }

        return FMStation;
    }

    @SuppressLint("SetTextI18n")
    private void setProg(float value, long key) {
        lblFreq.setText("" + value);
        Log.e(TAG, "setProg: " + Double.toString(value));
        if (dbhelper.getAllDBradio().size() > 0) {
            String radioStation = dbhelper.getRadioWhereFreq(String.valueOf(key));
            lblRadioStation.setText(radioStation);
            if (dbhelper.getStateRadio(String.valueOf(key))) {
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


        // Moves the wheel to the item whose text equals the label; if no item is written the same
        // way, the wheel stays where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(TAG, "setProg items : " + i);
            }
        }

    }

    /**
     * Builds the 8-byte tune frame: five fixed bytes, the frequency in bytes 5 and 6, and a
     * checksum in byte 7.
     */
    private byte[] GoTo (int freq) {

        byte[] freqHex = DarkModeActivity.intToHexByteArray(freq);

        byte[] dataMsg = new byte[8];
        dataMsg[0] = (byte) 0x55;
        dataMsg[1] = (byte) 0xAA;
        dataMsg[2] = (byte) 0x02;
        dataMsg[3] = (byte) 0x0A;
        dataMsg[4] = (byte) 0x02;
        // A one-byte result is padded with a leading zero so the frequency always fills bytes 5
        // and 6; a longer result keeps only its first two bytes.
        if (freqHex.length < 2) {
            dataMsg[5] = (byte) 0x00;
            dataMsg[6] = freqHex[0];
        } else {
            dataMsg[5] = freqHex[0];
            dataMsg[6] = freqHex[1];
        }

        // The checksum is the negated byte sum of indices 2 to 6, so indices 2 to 7 add to 0
        // modulo 256. If the frequency bytes are 0x27 and 0x4C (10060), the sum is 2 + 10 + 2 + 39
        // + 76 = 129, and the checksum is 256 - 129 = 127, or 0x7F.
        byte sum = 0;

        for(int i = 2 ; i < dataMsg.length-1; i++){
            sum += dataMsg[i];
        }

        dataMsg[7] = (byte) (0x00 - sum);

        return dataMsg;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart. Unregistering a receiver that is not registered
        // throws, so both calls must stay in this start/stop pair.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

}
