/*
 * Drives the FM radio screen for a connected audio device. User actions become byte commands sent
 * through DarkModeActivity.sendmessage, and replies arriving as "sendingmessage" broadcasts are
 * decoded by readMSG to update the frequency label, tuning wheel, volume bar and toggle icons. A
 * DBHelper table holds stations: those rebuilt from a device memory dump after an autoscan, and
 * favorites the user saves. setProg looks up the tuned frequency in that table to show its name
 * and favorite state. The wheel's string items are built once in onCreateView, and both selection
 * and setProg work by matching item text.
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

public class PMA_9522_RadioFragment extends Fragment {

    /**
     * Tag passed with every sendmessage call from this screen and also used as a log tag.
     */
    private static final String CT_RADIO = "PMA_9522_RadioFragment";
    private ImageButton btnNext, btnPrev, btnVolUp, btnVolDown, btnBack, modeMenuButton;
    private ImageView icon_radio;
    private TextView lblFreq, lblRadioStation;
    private Dialog dialogSave;
    /**
     * count numbers the "Radio N" entries created from a memory dump and restarts at 1 whenever
     * the station table is cleared. volumeNow holds the last volume sent while dragging, so only
     * changes are transmitted.
     */
    private int count = 1, volumeNow;
    private SeekBar seekBarVolume;
    private ImageButton btnFavorite, btnBazzoke, btnLight, btnMute, btnEq, btnSurround;
    private LinearLayout layoutLight, layoutSurround, layoutEq;
    private DBHelper dbhelper;
    /**
     * flagRadioSave is true when setProg finds the tuned frequency stored as a station; that adds
     * the edit-name menu item and stops the favorite button from saving it again. flagVolume is
     * cleared while the volume bar is touched, so incoming status replies do not move it under the
     * finger.
     */
    private boolean flagRadioSave, flagVolume = true;
    private List<String> items;
    private WheelView mWheelView;
    private View view;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Bounds of the wheel's label list and of the values setProg will display.
     */
    private static final double MAX_FREQ = 108;
    private static final double MIN_FREQ = 87.5;

    /**
     * Decodes one reply frame, where byte 3 is the command and byte 4 the subcommand. A null frame
     * or one shorter than five bytes is dropped. Each branch checks that the frame is long enough
     * for the bytes it reads before reading them.
     */
    public void readMSG(byte[] msg) {

        if (msg == null || msg.length < 5) {
            return;
        }
        byte Command = msg[3];
        byte SubCommand = msg[4];
        Log.e("radio", "readMSG: " + DarkModeActivity.bytesToHex(msg));

        // These three replies carry nothing to display here; each one only requests the current
        // status again.
        if (Command == (byte) 0x8A && SubCommand == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (Command == (byte) 0x8A && SubCommand == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (Command == (byte) 0x8A && SubCommand == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (Command == (byte) 0x8A && SubCommand == (byte) 0x0C) {
            if (msg.length < 9) {
                return;
            }
            // Bytes 7 and 8 form a big-endian value in hundredths of the displayed frequency. For
            // 0x27 0x7E the hex "277E" parses to 10110, integer division gives 1011, and the float
            // division gives 101.1. The first division drops the last digit, so 10115 also shows
            // as 101.1.
            String Freq_Freq = DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 7, 9));
            long FREQ_ = Long.parseLong(Freq_Freq, 16);
            setProg((float) ((int) FREQ_ / 10) / 10, FREQ_);


        } else if (Command == (byte) 0x8B && SubCommand == (byte) 0x06) {
            if (msg.length < 7) {
                return;
            }
            // Same decoding as the 0x0C reply, but here the two frequency bytes sit at indices 5
            // and 6.
            String Freq_Freq = DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 5, 7));
            long FREQ_ = Long.parseLong(Freq_Freq, 16);
            setProg((float) ((int) FREQ_ / 10) / 10, FREQ_);

        } else if (Command == (byte) 0x8B && SubCommand == (byte) 0x05) {
            if (msg.length < 7) {
                return;
            }
            // Byte 5 picks the mute icon, where 0 shows the sound-on icon. Byte 6 is the volume
            // level on the 0–30 bar.
            int Power_Status = DarkModeActivity.hexToInt(msg[5]);
            int Volume = DarkModeActivity.hexToInt(msg[6]);
            // Skipped while the user is dragging the bar; see the touch listener below.
            if (flagVolume) {
                seekBarVolume.setProgress(Volume);
            }
            if (Power_Status == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {

                btnMute.setImageResource(R.drawable.ic_volume_off);
            }

        } else if (Command == (byte) 0x8B && SubCommand == (byte) 0x0B) {
            if (msg.length < 7) {
                return;
            }
            int Bazzoke_Status = DarkModeActivity.hexToInt(msg[5]);
            int LED_Status = DarkModeActivity.hexToInt(msg[6]);

            // Only the first three letters of the device name decide how the bass-boost icon is
            // handled.
            String ds = Constans.DEVICE_NAME.substring(0, 3);
            if (ds.equals("PMA")) {
                // With software type A the icon mirrors the reported state directly.
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    //Bazzoke mode A

                    Log.e(CT_RADIO, "readMSG() returned: " + Bazzoke_Status);
                    if (Bazzoke_Status==0){
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);

                    }else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }

                } else {

                    // For other software types the icon stays on while Constans.BAZZOKE is
                    // non-zero. A change in the reported state resets that flag, and so does
                    // tapping the button, so a status of 0 then shows the off icon.
                    if (Bazzoke_Status != Constans.LAST_STATUS_BAZZOKE){
                        //nilai sekarang dan sebelum beda
                        Constans.BAZZOKE=0;
                        Constans.LAST_STATUS_BAZZOKE = Bazzoke_Status;

                    }
                    if (Bazzoke_Status==0 &&  Constans.BAZZOKE == 0 ) {

                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                }
            } else if (ds.equals("PAS")) {

            }

            // The LED state goes to Constans.changeBgLight whatever the name prefix, including the
            // prefixes the branches above skip.
            Constans.changeBgLight(btnLight, LED_Status);
        } else if (Command == (byte) 0x8B && SubCommand == (byte) 0x0C) {
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(msg));
            if (msg.length < 6) {
                return;
            }
            int Surround_Status = DarkModeActivity.hexToInt(msg[5]);
            Log.e("Radio", "surround: " + Surround_Status);
            // Any value other than 0 or 1 leaves the icon unchanged.
            if (Surround_Status == 0x00) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);

            } else if (Surround_Status == 0x01) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }

        } else if (Command == (byte) 0x8A && SubCommand == (byte) 0x0D) {
            // Memory dump after an autoscan. The station table is emptied and rebuilt from
            // scratch, and numbering restarts at Radio 1.
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 is the frame's length field. Station bytes run from index 6 up to sLen + 5,
            // capped at the frame length, so for sLen = 10 the loop reads indices 6 to 14.
            int sLen = DarkModeActivity.hexToInt(msg[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (sLen + 6));
            int end = Math.min(sLen + 5, msg.length);
            for (int i = 6; i < end; i++) {
                int freq = getFMStation(msg[i]);
                Log.e("radio", "radio : " + freq);
                // A zero slot is empty. Decoded values outside 8750–10800 are not stored and do
                // not use up a number.
                if (freq != 0x00) {
                    Log.e("radio", "FM : " + (freq));
                    if (freq >= 8750 && freq <= 10800) {

                        radio list = new radio("Radio " + count, freq, "ORI");
                        dbhelper.insertRadio(list);
                        count++;
                    }


                }
            }
            // Re-enables tuning that the scan menu item or an autoscan status of 1 disabled.
            mWheelView.setEnabled(true);

        } else if (Command == (byte) 0x8A && SubCommand == (byte) 0x11) {
            if (msg.length < 6) {
                return;
            }
            int staute_autoscan = DarkModeActivity.hexToInt(msg[5]);
            Log.e("status autoscan", "status: " + staute_autoscan);
            // Status 1 locks the wheel during a scan; any other value unlocks it.
            if (staute_autoscan == 1) {
                Log.e("Block", "harusnya ke block");
                mWheelView.setEnabled(false);
            } else {


                Log.e("Block", "harusnya nggak ke block");

                mWheelView.setEnabled(true);
            }

        }
    }

    /**
     * Each broadcast carries the raw frame under the "databuff" extra. A missing extra arrives as
     * null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] message = intent.getByteArrayExtra("databuff");
            readMSG(message);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_radio, container, false);
        // The receiver is registered here and unregistered only in onDestroy. On API 33 and above
        // it is registered as not exported, so broadcasts from other apps do not reach it.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);
        btnLight = view.findViewById(R.id.light);
        btnSurround = view.findViewById(R.id.surround);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        btnEq = view.findViewById(R.id.equalizer);
        layoutEq = view.findViewById(R.id.layout_eq);
        layoutLight = view.findViewById(R.id.layout_light);
        layoutSurround = view.findViewById(R.id.layout_surround);
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous screen by popping this fragment off the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // The equalizer row stays visible for one device name only, and the surround row only for
        // the listed names; every other device hides them.
        if (!Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311")) {
            layoutEq.setVisibility(View.GONE);

        }
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        // call equalizer view
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the toggle; the icon changes when the 0x8B/0x0C reply arrives in
                // readMSG.
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The popup width is capped at 244 dp, converted to pixels for this screen.
                int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, maxWidth);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The menu items move when "Edit name" is present, so the position mapping in the
                // listener below depends on flagRadioSave. The "Karaoke" item added for PMA9526
                // also shifts every later position by one, so the listener shifts them back.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526")) firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int menuPosition, long menuId) {
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526")) {
                            // Position of the extra item: it follows Scan, the optional Edit name,
                            // and Stations. Tapping it does nothing. Later positions are shifted
                            // down by one so both device variants share the branches below.
                            int karaokePosition = flagRadioSave ? 3 : 2;
                            if (menuPosition == karaokePosition) {
                                return;
                            } else if (menuPosition > karaokePosition) {
                                menuPosition--;
                            }
                        }
                        // Layout when the station is saved: 0 Scan, 1 Edit name, 2 Stations, 3
                        // Record, 4 Change device, 5 Turn off.
                        if (flagRadioSave) {
                            if (menuPosition == 0) {
                                // Starting a scan locks the wheel and clears the station table
                                // before the request goes out. The 0x8A/0x0D reply refills the
                                // table and unlocks the wheel.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);

                            } else if (menuPosition == 1) {
                                // Label text such as "101.1" becomes 10110, the unit the database
                                // and GoTo use.
                                double freq = Float.parseFloat("" + lblFreq.getText()) * 100;

                                // The default label is not offered for renaming; the comparison
                                // ignores case, so "RADIO" from setProg counts.
                                if (!(lblRadioStation.getText().toString().equalsIgnoreCase("radio"))) {
                                    openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freq, ""));
                                }
                            } else if (menuPosition == 2) {
                                // Stores the current frequency in preferences and opens the
                                // station list, passing the label text as "position".
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (menuPosition == 3) {
                                Intent mainIntent = new Intent(PMA_9522_RadioFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(mainIntent, 99);
                            } else if (menuPosition == 4) {
                                // Changing device resets the current mode, opens the device list,
                                // sets Constans.FROMCHANGEDEVICE and pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent mainIntent = new Intent(PMA_9522_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(mainIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (menuPosition == 5) {
                                // Turn off sends the mode-select frame that
                                // DarkModeActivity.selectMode builds for the value 17.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }


                        } else {
                            // Layout without Edit name: 0 Scan, 1 Stations, 2 Record, 3 Change
                            // device, 4 Turn off. The actions match the branches above.
                            if (menuPosition == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (menuPosition == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (menuPosition == 2) {
                                Intent mainIntent = new Intent(PMA_9522_RadioFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(mainIntent, 99);
                            } else if (menuPosition == 3) {
                                DarkModeActivity.currentMode = 0;
                                Intent mainIntent = new Intent(PMA_9522_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(mainIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (menuPosition == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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


        // The receiver registered above delivers on the main thread, so readMSG cannot reach
        // dbhelper before this assignment runs.
        dbhelper = new DBHelper(getContext());


        items = new ArrayList<>();
        // Builds the wheel labels in 0.1 steps: each pass adds i and the next nine tenths, so the
        // first pass covers 87.5 to 88.4. On the pass starting at 107.5, the fifth step gives
        // exactly 108, so the loop breaks there and 108 is the last label.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(CT_RADIO, i + "");
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + .1));
                items.add(String.valueOf(i + .2));
                items.add(String.valueOf(i + .3));
                items.add(String.valueOf(i + .4));
                items.add(String.valueOf(i + .5));
                if (i + .5 == MAX_FREQ) {
                    break;
                } else {
                    items.add(String.valueOf(i + .6));
                    items.add(String.valueOf(i + .7));
                    items.add(String.valueOf(i + .8));
                    items.add(String.valueOf(i + .9));
                }

            }
        }

        // Starts on the first item so the label and the wheel agree before any status arrives.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);

        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                // call radio
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
                // Tuning happens only when the wheel settles on an item; while scrolling,
                // onWheelItemChanged only updates the label. "101.1" scales to 10110 before GoTo
                // frames it.
                float freq = Float.parseFloat(wheelView.getItems().get(position)) * 100;

                DarkModeActivity.sendmessage(GoTo((int) freq), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is offered only when the frequency is not already stored, judged by
                // flagRadioSave from the last setProg.
                double freq = Float.parseFloat("" + lblFreq.getText()) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));

                if (!flagRadioSave) {
                    openDialog((int) freq);
                }
            }
        });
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
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared flag before toggling, so the next 0x8B/0x0B status alone
                // decides the icon for non-A software.
                Constans.BAZZOKE=0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_RADIO);
            }
        });




        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, CT_RADIO);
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
                // call next
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);

            }
        });
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });
        // A long press sends a different light command than a tap. Returning true consumes the
        // press, so the tap listener does not also fire.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
            }
        });
        // Uses the same 0–30 scale the device reports in the 0x8B/0x05 status.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Keeps readMSG from moving the bar while the finger is down.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the flag is restored and the final position is sent once
                        // more. This covers a release with no move in between.
                        new Handler().postDelayed(new Runnable() // Wait for point release
                        {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) seekBarVolume.getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the value changed since the last send, not on every move
                        // event.
                        if (volumeNow != seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),
                                    CT_RADIO);
                        }
                        break;
                }

                // Returning false lets the seek bar handle the touch itself and move its thumb.
                return false;
            }
        });
        return view;
    }

    /**
     * Renames station r, which was built from the label and current frequency, and saves it with
     * updateDBRadio. An empty name only shows a toast and keeps the dialog open.
     */
    private void openDialogEditName(radio r) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText editTextSave = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editTextSave.setText(lblRadioStation.getText());
        final TextView lblName = (TextView) dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextSave.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    r.setName(name);
                    dbhelper.updateDBRadio(r);
                    // Requests the current status. Its frequency reply runs setProg, which
                    // refreshes the name and favorite state from the table.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(name);
                    dialog.dismiss();
                }


            }
        });
        dialog.show();


    }

    /**
     * Saves the given frequency, e.g. 10110, as a new FAV station under the entered name. The
     * dialog is kept in dialogSave so onDestroy can dismiss it; an empty name only shows a toast.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText editTextSave = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        Button cancelBtn = (Button) dialogSave.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });
        Button okBtn = (Button) dialogSave.findViewById(R.id.ok_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextSave.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio r = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(r);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }


            }
        });
        dialogSave.show();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PMA_9522_RadioFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. The popup and the save dialog are closed
        // only if they were ever created.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }

    }

    /**
     * Maps a memory-slot byte to a frequency in hundredths. Value n becomes 8750 + (n - 1) * 10,
     * so 1 gives 8750 and 36 gives 9100, while 0 marks an empty slot and returns 0.
     */
    public int getFMStation(byte val) {
        int a = DarkModeActivity.hexToInt(val);
        if (a != 0x00) {
            a--;
            a *= 10;
            a += 8750;
        } else {
            a = 0;
        }
        return a;
    }

    /**
     * progress is the display value, e.g. 101.1, and freqValue the raw value, e.g. 10110, used as
     * the database key.
     */
    private void setProg(float progress, long freqValue) {

        Log.e(CT_RADIO, "setProg: " + Double.toString(progress));

        // Values outside 87.5–108 leave the label and station info untouched.
        if (progress <= 108 && progress >= 87.5) {
            lblFreq.setText("" + progress);
            // With stations stored, the name and favorite state come from the row for freqValue;
            // with none, the name shows "RADIO".
            if (dbhelper.getAllDBradio().size() > 0) {
                String name = dbhelper.getRadioWhereFreq(String.valueOf(freqValue));

                lblRadioStation.setText(name);
                boolean stat = dbhelper.getStateRadio(String.valueOf(freqValue));
                if (stat) {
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
        // Syncs the wheel by comparing item text with the label text. The wheel moves only when an
        // item matches exactly; otherwise it stays where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);

            }
        }

    }

    /**
     * Builds the 8-byte tune frame: a 0x55 0xAA header, length 2, command 0x0A, subcommand 0x02,
     * two frequency bytes and a checksum.
     */
    private byte[] GoTo(int freq) {
        byte[] freqByte = DarkModeActivity.intToHexByteArray(freq);
        byte[] CmdByte = new byte[8];
        byte checkSum = 0x00;
        CmdByte[0] = (byte) 0x55;
        CmdByte[1] = (byte) 0xAA;
        CmdByte[2] = (byte) 0x02;
        CmdByte[3] = (byte) 0x0A;    //Command
        CmdByte[4] = (byte) 0x02;    //SubCommand
        // A one-byte result is sent with a zero high byte.
        if (freqByte.length < 2) {
            CmdByte[5] = 0x00;
            CmdByte[6] = freqByte[0];
        } else {
            CmdByte[5] = freqByte[0];
            CmdByte[6] = freqByte[1];
        }


        //Calculate the checksum
        for (int i = 2; i < 7; i++) {
            checkSum = (byte) (checkSum + CmdByte[i]);
        }
        checkSum = (byte) (0 - checkSum);
        CmdByte[7] = checkSum;

        return (CmdByte);
    }

}
