/*
 * Drives the radio screen of a speaker connected to the app: it builds a tuning wheel of FM
 * frequencies, turns button presses into command packets sent through
 * DarkModeActivity.sendmessage, and updates the screen from packets the device sends back.
 * Incoming packets arrive as "sendingmessage" broadcasts, carrying a byte array that readMSG
 * splits by group and command bytes. Tuning replies go through setProg, which updates the
 * frequency label, looks the station up in DBHelper, sets flagRadioSave and moves the wheel.
 * flagRadioSave decides which overflow menu entries exist, so the menu click handler must use the
 * same index layout the menu was built with. A scan clears the station table and disables the
 * wheel until the scan-result packet refills the table.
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

/**
 * Fragment for the PAS8B28/PAS8C28 family; the exact device string in Constans.DEVICE_NAME decides
 * whether the light, surround and record controls appear.
 */
public class PAS_8B28_8C28_RadioFragment extends Fragment {
    /**
     * Used both as the log tag and as the sender tag passed to every DarkModeActivity.sendmessage
     * call from this screen.
     */
    private static final String CT_RADIO = PAS_8B28_8C28_RadioFragment.class.getSimpleName();
    /**
     * Horizontal picker whose entries are the strings in items; selecting one sends a tune command
     * built by GoTo.
     */
    private WheelView mWheelView;

    private DBHelper dbhelper;
    /**
     * Wheel range in MHz; the same range appears in hundredths (8750 to 10800) in the scan-result
     * check in readMSG.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108;
    /**
     * Frequency strings shown on the wheel, built once in onCreateView; setProg finds the wheel
     * index by exact string match against this list.
     */
    private List<String> items;
    /**
     * Number given to the next scanned station name ("Radio 1", "Radio 2", ...); reset to 1
     * whenever a scan starts or its result is stored.
     */
    private int count = 1;

    private ImageButton btnPrev, btnNext, btnVolDown, btnVolUp, btnBack, btnLight, btnSuperbass,
            btnMute, btnEq, btnFavorite, modeMenuButton, btnSurround;
    private TextView lblFreq, lblRadioStation;

    private SeekBar seekBarVolume;
    private ImageView icon_radio;
    private LinearLayout lay_light, lay_surround;
    private View view;
    /**
     * True when the frequency now shown is saved in the station table; set only by setProg, and it
     * adds the edit-name entry to the menu and shifts every later menu index by one.
     */
    private boolean flagRadioSave;
    /**
     * Kept as a field, unlike the edit-name dialog, so onDestroy can dismiss it.
     */
    private Dialog dialogSave;
    /**
     * Rebuilt on each menu button press; kept so onDestroy can dismiss the one last shown.
     */
    private FiraPopupMenu overflowMenu;

    /**
     * Registers the packet receiver, binds every control to its command, and builds the frequency
     * list before returning the inflated view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment


        view = inflater.inflate(R.layout.fragment_pas_8b28_8c28_radio, container, false);

        // Only broadcasts with this action reach broadcastReceiver; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        // From Android 13, a runtime-registered receiver must say whether other apps may send to
        // it, so the non-exported flag is passed through ContextCompat; older releases use the
        // plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        }else{
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        btnPrev = view.findViewById(R.id.butPrevStation);
        btnNext = view.findViewById(R.id.butNextStation);
        lay_light = view.findViewById(R.id.lay_light);
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnFavorite = view.findViewById(R.id.btnFav);
        btnLight = view.findViewById(R.id.light);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio=view.findViewById(R.id.icon_radio);
        btnSurround = view.findViewById(R.id.surround);
        lay_surround = view.findViewById(R.id.lay_surround);

        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);


        // Back pops this fragment off the back stack and plays the slide-out animation, the same
        // exit used by the change-device entry.
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        icon_radio .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // These four device strings hide the light controls; every other value, including the ones
        // without B, shows them.
        if (Constans.DEVICE_NAME.equals("PAS8B28") ||
                Constans.DEVICE_NAME.equals("PAS8BF28") ||
                Constans.DEVICE_NAME.equals("IRPAS8B28") ||
                Constans.DEVICE_NAME.equals("IRPAS8BF28")) {
            lay_light.setVisibility(View.GONE);
        } else {
            lay_light.setVisibility(View.VISIBLE);
        }

        // Surround is shown only for the four device strings with F in them; the record menu entry
        // and the seven-entry click layout use the same four strings.
        if (Constans.DEVICE_NAME.equals("PAS8BF28") ||
                Constans.DEVICE_NAME.equals("PAS8CF28") ||
                Constans.DEVICE_NAME.equals("IRPAS8BF28") ||
                Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
            lay_surround.setVisibility(View.VISIBLE);
        } else {
            lay_surround.setVisibility(View.GONE);
        }

        // The surround state shown on the button is not toggled here; it changes only when the
        // device answers with the surround packet handled in readMSG.
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // The menu is rebuilt each time so it reflects the current flagRadioSave and device model.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Fixed menu width of 244dp converted to pixels for the current screen density;
                // the display size read into size above is not used in this calculation.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics()); // 244dp in pixels
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(getString(R.string.scan_radio));
                // Edit name is listed only for a saved station, pushing stations, change device,
                // karaoke, record and turn off one slot down.
                if (flagRadioSave) {
                    overflowMenu.addMenuItem(getString(R.string.edit_name));
                }
                overflowMenu.addMenuItem(getString(R.string.stations));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.karaoke_lower));
                // Record is inserted just before turn off, so on these models turn off moves one
                // slot down as well.
                if (Constans.DEVICE_NAME.equals("PAS8BF28") ||
                        Constans.DEVICE_NAME.equals("PAS8CF28") ||
                        Constans.DEVICE_NAME.equals("IRPAS8BF28") ||
                        Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
                    overflowMenu.addMenuItem(getString(R.string.str_record));
                }
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                // Menu positions map to actions by index alone, so the four branches below must
                // match the order items were added above: with edit name and record, turn off is
                // position 6; with neither, position 4.
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // Models without record: positions 0 to 5 when the station is saved, 0 to
                        // 4 otherwise.
                        if (!Constans.DEVICE_NAME.equals("PAS8BF28") &&
                                !Constans.DEVICE_NAME.equals("PAS8CF28") &&
                                !Constans.DEVICE_NAME.equals("IRPAS8BF28") &&
                                !Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
                            if (flagRadioSave) {
                                // Scan: the wheel is locked, the name counter reset and stored
                                // stations deleted before the scan command goes out; readMSG
                                // refills the table and unlocks the wheel when the result packet
                                // arrives.
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                } else if (position == 1) {
                                    Float freq = Float.parseFloat(lblFreq.getText() + "");
                                    Double freqString = (double) (freq * 100);
                                    // The placeholder name "RADIO" set by setProg when the table
                                    // is empty matches here regardless of case, so editing is
                                    // skipped for it.
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        radio user = new radio(lblRadioStation.getText().toString(), freqString.intValue(), "");

                                        openDialogEditName(user);
                                    }
                                } else if (position == 2) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent listRadio = new Intent(getContext(), ListRadioActivity.class);
                                    listRadio.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(listRadio, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 3) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent i = new Intent(PAS_8B28_8C28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(i, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 4) {
                                    Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(karaoke, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 5) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            } else {
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                } else if (position == 1) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent listRadio = new Intent(getContext(), ListRadioActivity.class);
                                    listRadio.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(listRadio, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 2) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent i = new Intent(PAS_8B28_8C28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(i, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 3) {
                                    Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(karaoke, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 4) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        } else {
                            // Models with record: the same actions as above, with record opening
                            // RecordActivity just before turn off.
                            if (flagRadioSave) {
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                } else if (position == 1) {
                                    Float freq = Float.parseFloat(lblFreq.getText() + "");
                                    Double freqString = (double) (freq * 100);
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        radio user = new radio(lblRadioStation.getText().toString(), freqString.intValue(), "");

                                        openDialogEditName(user);
                                    }
                                } else if (position == 2) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent listRadio = new Intent(getContext(), ListRadioActivity.class);
                                    listRadio.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(listRadio, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 3) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent i = new Intent(PAS_8B28_8C28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(i, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 4) {
                                    Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(karaoke, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 5) {
                                    // Record opens RecordActivity with request code 99, the same
                                    // code used for the device list.
                                    Intent i = new Intent(PAS_8B28_8C28_RadioFragment.this.view.getContext(), RecordActivity.class);
                                    startActivityForResult(i, 99);
                                } else if (position == 6) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            } else {
                                // Unsaved station on a record model: positions 0 to 5, record at 4
                                // and turn off at 5.
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                } else if (position == 1) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent listRadio = new Intent(getContext(), ListRadioActivity.class);
                                    listRadio.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(listRadio, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 2) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent i = new Intent(PAS_8B28_8C28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(i, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 3) {
                                    Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(karaoke, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 4) {
                                    Intent i = new Intent(PAS_8B28_8C28_RadioFragment.this.view.getContext(), RecordActivity.class);
                                    startActivityForResult(i, 99);
                                } else if (position == 5) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        }

                    }

                    @Override
                    public void onMenuItemClick() {

                    }

                });
                overflowMenu.show();
            }
        });

        // Created before any packet can reach readMSG or setProg only if a broadcast does not
        // arrive between registration above and this line; both methods use dbhelper unguarded.
        dbhelper = new DBHelper(getContext());

        // Each pass adds the whole-step value i, then i+0.1 to i+0.9, giving 87.5 to 88.4, 88.5 to
        // 89.4 and so on in steps of 0.1.
        items = new ArrayList<>();
        for (double i = MIN_FREQ; i <= MAX_FREQ; i = i + 1.0) {
            Log.e(CT_RADIO, i + "");
            items.add(String.valueOf(i));

            // On the last pass, i is 107.5: it adds 107.5 to 108.0 and stops at the break, so
            // 108.0 is the last entry and nothing above it is added.
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + .1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));

                // 107.5 + 0.5 is exactly 108.0 as a double, so this equality test does hit on the
                // last pass; 20 full passes of 10 plus this pass of 6 give 206 entries.
                if ((i + 0.5) == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }

        // The wheel starts at the first entry, 87.5, until the device reports its frequency and
        // setProg moves it.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        // Selected fires when the wheel settles and sends a tune command; changed fires while
        // scrolling and only updates the label, so no packets go out mid-scroll.
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {

            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
                Float freq = Float.parseFloat(view.getItems().get(position));
                // Label "100.0" becomes 100.0f * 100 = 10000, which GoTo packs into the two
                // frequency bytes of the tune packet.
                DarkModeActivity.sendmessage(GoTo((int) (freq * 100)), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });


        // Saves the shown frequency as a favourite only when it is not already saved; a saved
        // station shows no dialog.
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same hundredths conversion as the menu: "95.5" becomes 9550.
                Float speed = Float.parseFloat(lblFreq.getText() + "");
                Double freqString = (double) (speed * 100);
                dbhelper.getRadioWhereFreq(String.valueOf(freqString.intValue()));
                if (!flagRadioSave) {
                    openDialog(freqString.intValue());
                }
            }
        });

        // Volume, mute, previous, next and light buttons only send a command; the screen changes
        // when the device replies with a status packet.
        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_RADIO);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_RADIO);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, CT_RADIO);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listRadio = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(listRadio, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });

        // Long press sends random_color; returning true consumes the event so the plain click's
        // next_color is not also sent.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, "PAS_8B28_8C28_DVDFragment");
                return true;
            }
        });

        // Superbass and equalizer open their own activities with request code 1 and the slide-in
        // animation.
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent superbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(superbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // Volume steps run 0 to 30, and each progress value is sent as one char through setVolume.
        seekBarVolume.setMax(30);

        // Touch handling sends volume live while dragging and stops incoming status packets from
        // moving the thumb under the finger.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Only progress changes are sent, so many move events at one step produce
                        // one packet.
                        if (volumeNow != seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    // Clearing flagVolume makes readMSG ignore the device's volume reports for the
                    // length of the drag.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    // After release, reports stay ignored for 500 ms, then the final progress is
                    // sent once more and reports are accepted again, so a late reply with an older
                    // value does not snap the thumb back.
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) (seekBarVolume.getProgress())), CT_RADIO);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the event to the SeekBar, which still moves its thumb and
                // updates progress.
                return false;
            }
        });
        return view;
    }

    /**
     * Renames the saved station shown now; user carries the frequency in hundredths, which
     * updateDBRadio is given along with the new name.
     */
    private void openDialogEditName(radio user) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextSubTitle = (EditText) dialog.findViewById(R.id.editTextSaveName);
        // Pre-filled with the current name; the shared save_radio layout is reused, so only the
        // title text is changed here.
        editTextSubTitle.setText(lblRadioStation.getText());

        final TextView textView = (TextView) dialog.findViewById(R.id.lblName);
        textView.setText(getContext().getResources().getString(R.string.edit_station));

        final Button cancelDialogButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button okDialogButton = (Button) dialog.findViewById(R.id.ok_button);
        okDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = editTextSubTitle.getText().toString();
                // An empty name shows a toast and leaves the dialog open; whitespace-only names
                // are not rejected.
                if (!name.isEmpty()) {
                    user.setName(name);
                    dbhelper.updateDBRadio(user);
                    // After the table changes, the radio status is requested so the device's reply
                    // runs setProg again and refreshes name and favourite icon.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(name);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves the given frequency (hundredths, e.g. 9550) as a new station tagged "FAV", under a
     * name the user types.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextSubTitle = (EditText) dialogSave.findViewById(R.id.editTextSaveName);

        final Button cancelDialogButton = (Button) dialogSave.findViewById(R.id.cancel_button);
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        final Button okDialogButton = (Button) dialogSave.findViewById(R.id.ok_button);
        okDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = editTextSubTitle.getText().toString();
                if (!name.isEmpty()) {
                    // freq is captured from the argument, so a tune during the open dialog does
                    // not change which frequency is saved.
                    radio user = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(user);
                    // Requests status so setProg reruns, sets flagRadioSave and turns the
                    // favourite icon on.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                } else {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogSave.show();
    }

    /**
     * Hands the "databuff" byte array of each broadcast to readMSG; the "title" string is only
     * logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + message);
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Dispatches on byte 3 (group) and byte 4 (command); each branch checks the length it reads,
     * apart from those reading only indices below 5.
     */
    public void readMSG(byte[] databuff) {
        // Null or short packets are ignored, so indices 3 and 4 are always present below.
        if (databuff == null || databuff.length < 5) {
            return;
        }
        byte GroupID = databuff[3];
        byte CommandID = databuff[4];

        int freq_station = 0;
        String radiofm;
        // Commands 0x05, 0x06 and 0x07 of group 0x8a are all answered with a status request, whose
        // reply reaches the branches further down.
        if (GroupID == (byte) 0x8a && CommandID == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (GroupID == (byte) 0x8a && CommandID == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (GroupID == (byte) 0x8a && CommandID == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (GroupID == (byte) 0x8a && CommandID == (byte) 0x0c && databuff.length >= 9) {
            // Bytes 7 and 8 form the frequency as a big-endian hex number: bytes 0x27 0x10 give
            // "2710", parsed as 10000 hundredths of a MHz.
            String byteStr = DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 7, 9));
            long frequency = Long.parseLong(byteStr, 16);
            // Integer division then float division: 10000 / 10 = 1000, then 1000 / 10 = 100.0 for
            // the label, while the raw 10000 is passed on as the table key.
            float fk = (int) frequency / 10;
            setProg(fk / 10, frequency);
        } else if (GroupID == (byte) 0x8b && CommandID == (byte) 0x06 && databuff.length >= 7) {
            String byteStr = DarkModeActivity.bytesToHex(Arrays.copyOfRange(databuff, 5, 7));
            long frequency = Long.parseLong(byteStr, 16);
            float fk = (int) frequency / 10;
            setProg(fk / 10, frequency);

        } else if (GroupID == (byte) 0x8b && CommandID == (byte) 0x05 && databuff.length >= 7) {
            // Byte 6 is the volume applied to the seek bar unless a drag is in progress; byte 5
            // picks the mute icon, 0 showing ic_volume and any other value ic_volume_off.
            int bass = DarkModeActivity.hexToInt(databuff[5]);
            int vol = DarkModeActivity.hexToInt(databuff[6]);
            if (flagVolume) {
                seekBarVolume.setProgress(vol);
            }
            if (bass == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (GroupID == (byte) 0x8b && CommandID == (byte) 0x0b && databuff.length >= 7) {
            // Byte 6 is handed to Constans.changeBgLight to colour the light button.
            int type = DarkModeActivity.hexToInt(databuff[5]);
            int number = DarkModeActivity.hexToInt(databuff[6]);

            Constans.changeBgLight(btnLight, number);

        } else if (GroupID == (byte) 0x8a && CommandID == (byte) 0x0d) {
            // Scan result: the table is cleared and the counter reset first, so repeated results
            // replace the stations instead of adding to them.
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 gives the length; station bytes are read from index 6 up to index length+4,
            // clamped to the packet size. For length 3, indices 6 and 7 are read.
            int lenMemoryRadio = DarkModeActivity.hexToInt(databuff[2]);
            Log.e("lenMemoryRadio", "readMSG: " +(lenMemoryRadio+6));
            int endMemoryRadio = Math.min(lenMemoryRadio + 5, databuff.length);
            for (int i = 6; i < endMemoryRadio; i++) {
                // Each station is one byte converted by getFMStation; zero means an empty slot and
                // is skipped.
                freq_station = getFMStation(databuff[i]);
                Log.e("radio", "radio : " + freq_station);

                if (freq_station != 0) {
                    radiofm = "FM : " + freq_station;
                    Log.e("radio", radiofm);

                    // Only values inside the wheel's 87.5 to 108.0 MHz range are stored, as "Radio
                    // n" tagged "ORI", so the numbering has no gaps for skipped bytes.
                    if (freq_station >= 8750 && freq_station <= 10800) {
                        radio user = new radio("Radio " + count, freq_station, "ORI");
                        dbhelper.insertRadio(user);
                        count++;
                    }
                }
            }
            // Unlocks the wheel that the scan menu entry disabled.
            mWheelView.setEnabled(true);
        }
        else if (GroupID == (byte) 0x8b && CommandID == (byte) 0x0c && databuff.length >= 6) {
            // Surround reply: byte 5 is 0 for off and 1 for on; any other value leaves the icon as
            // it was.
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(databuff));
            int surr = DarkModeActivity.hexToInt(databuff[5]);
            Log.e(CT_RADIO, "surround: " + surr);


            if (surr == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surr == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        }
    }

    /**
     * Undoes the registration done in onCreateView and closes the menu and the save dialog if they
     * were ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null)
            overflowMenu.dismiss();
        if (dialogSave != null)
            dialogSave.dismiss();
    }

    /**
     * Converts a one-byte station index to hundredths of a MHz in 0.1 MHz steps from 87.5: 1 gives
     * 8750, 2 gives 8760, 206 gives 10800, matching the 206 wheel entries.
     */
    public int getFMStation(byte databuf) {
        int temp = DarkModeActivity.hexToInt(databuf);
        if (temp != 0) {
            // Index 0 is kept for empty slots, so the first station is index 1, not 0.
            return 8750 + (temp - 1) * 10;
        } else
            return 0;
    }

    /**
     * prog is the label value in MHz, longprogress the same frequency in hundredths, used as the
     * key for station lookups.
     */
    private void setProg(float prog, long longprogress) {
        lblFreq.setText(prog + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(prog));
        // With no stored stations the label falls back to "RADIO" and the favourite icon to off,
        // and flagRadioSave keeps whatever value it had.
        int countList = dbhelper.getAllDBradio().size();
        if (countList > 0) {
            String freq;
            // The table lookup result is used directly as the station name label.
            freq = dbhelper.getRadioWhereFreq(String.valueOf(longprogress));
            lblRadioStation.setText(freq);

            // Whether this frequency has a stored row decides both the favourite icon and which
            // menu layout is built next.
            flagRadioSave = dbhelper.getStateRadio(String.valueOf(longprogress));
            if (flagRadioSave) {
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if ((dbhelper.getAllDBradio().size()) == 0) {
            // The size is read again here; it is the same test as the first branch, negated.
            lblRadioStation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // The wheel is moved by string match on the label, so "100.0" selects the entry
        // String.valueOf produced for 100.0; with no match the wheel stays where it is.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }

    }

    /**
     * Builds the 8-byte tune packet: header 0x55 0xAA, bytes 2 to 4 fixed, the frequency in bytes
     * 5 and 6, then a checksum in byte 7.
     */
    private byte[] GoTo(int freq) {
        // A result of one byte means the value fits in one byte, so it goes in the low byte with a
        // zero high byte.
        byte[] frekuensi = DarkModeActivity.intToHexByteArray(freq);
        byte[] sendbuf = new byte[8];
        sendbuf[0] = (byte) 0x55;
        sendbuf[1] = (byte) 0xAA;
        sendbuf[2] = (byte) 0x02;
        sendbuf[3] = (byte) 0x0A;
        sendbuf[4] = (byte) 0x02;
        if (frekuensi.length < 2) {
            sendbuf[5] = (byte) 0x00;
            sendbuf[6] = frekuensi[0];
        } else {
            sendbuf[5] = frekuensi[0];
            sendbuf[6] = frekuensi[1];

        }

        // checksum over bytes 2..6
        int sum = 0;
        // Bytes are summed as signed Java values, but only the low 8 bits reach the packet, so the
        // result matches an unsigned sum modulo 256.
        for (int i = 2; i < (sendbuf.length - 1); i++) {
            sum += sendbuf[i];
        }

        // Negating the sum makes bytes 2 to 7 add to 0 modulo 256. For frequency bytes 0x22 0x2E:
        // 2 + 10 + 2 + 34 + 46 = 94, and -94 is stored as 0xA2.
        sendbuf[7] = (byte) (0 - sum);

        return sendbuf;
    }

    /**
     * False from touch-down until 500 ms after release; while false, readMSG does not move the
     * volume bar.
     */
    private boolean flagVolume = true;
    /**
     * Last volume sent during a drag; it starts at 0, so a drag that begins at 0 sends nothing
     * until progress moves.
     */
    private int volumeNow;
}
