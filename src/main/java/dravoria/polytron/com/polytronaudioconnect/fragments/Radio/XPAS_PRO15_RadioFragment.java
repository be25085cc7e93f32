/*
 * Drives the FM radio screen for a connected audio device. User actions become command frames sent
 * through DarkModeActivity.sendmessage, and device replies come back as byte arrays in a local
 * broadcast that readMSG decodes. A tuning wheel lists 87.5 to 108.0 in 0.1 steps: picking an
 * entry sends a GoTo frame, and frequency replies move the wheel back through setProg. Saved
 * stations live in DBHelper; favorites are added from a name dialog, and an auto-scan reply clears
 * the table and refills it with numbered stations. The flagRadioSave state, set on every frequency
 * reply, decides both the favorite icon and the popup menu layout.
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
import android.view.Display;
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
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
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

public class XPAS_PRO15_RadioFragment extends Fragment {


    private View view;
    private ImageButton btnPrev, btnNext, btnBack, btnVolUp, btnVolDown, btnMute, btnFavorite, btnEq,
            modeMenuButton, btnSuperbass;
    private ImageView icon_radio;
    private TextView lblFreq, lblRadioStation;
    private SeekBar seekBarVolume;
    private WheelView mWheelView;
    private FiraPopupMenu firaPopupMenu;
    private DBHelper dbhelper;
    private List<String> items;
    private Dialog dialogSave;
    /**
     * Last volume level sent while the seek bar is dragged, so ACTION_MOVE only sends a frame when
     * the level actually changes.
     */
    private int volumeNow;

    /**
     * Number given to the next auto-named station ("Radio 1", "Radio 2", ...), reset to 1 whenever
     * the saved list is cleared for a scan.
     */
    private int count = 1;

    /**
     * Wheel range bounds; auto-scan results are checked against the same range scaled by 100 (8750
     * to 10800).
     */
    private static final double MIN_FREQ = 87.5, MAX_FREQ = 108.0;
    /**
     * True when setProg found the current frequency marked as favorite in the database; it keeps
     * the save dialog closed and inserts the edit-name item into the popup menu.
     */
    private boolean flagRadioSave;

    /**
     * Log tag, also passed as the sender tag with every outgoing command.
     */
    private static final String CT_RADIO = XPAS_PRO15_RadioFragment.class.getSimpleName();
    /**
     * False while the user's finger is on the volume bar, so incoming volume replies don't move
     * the thumb under the finger.
     */
    private boolean flagVolume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_xpas_pro15_radio, container, false);

        // Device replies arrive as "sendingmessage" broadcasts, and registering as not exported
        // limits the receiver to broadcasts from this app; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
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
        btnEq = view.findViewById(R.id.equalizer);
        btnFavorite = view.findViewById(R.id.btnFav);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the radio screen by popping this fragment and plays the slide-out
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();
                display.getSize(displaySize);
                // Popup width is 244dp converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // The menu is rebuilt on every tap so its items follow the current flagRadioSave
                // value.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));

                if (flagRadioSave){
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // Item indexes depend on whether edit-name was added: with a favorite they
                        // are 0 scan, 1 edit name, 2 stations, 3 change device, 4 turn off;
                        // otherwise every item after scan moves down by one.
                        if (flagRadioSave){
                            if (position == 0) {
                                // Starting a scan locks the wheel and clears stored stations;
                                // readMSG re-enables the wheel and refills the list when the
                                // after-scan reply comes in.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            }else if (position==1){
                                // The label text is scaled by 100 to the integer form the database
                                // uses, e.g. "101.5" becomes 10150. Renaming is skipped while the
                                // station label still shows the placeholder "radio" (any case).
                                double freq = Float.parseFloat((lblFreq.getText() + "")) * 100;
                                if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")){
                                    openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freq,""));
                                }
                            }else if (position == 2) {
                                // The current frequency is stored and also passed as the
                                // "position" extra to the station list.
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            }else if (position == 3) {
                                // Change device resets DarkModeActivity.currentMode to 0, sets
                                // Constans.FROMCHANGEDEVICE, opens the device list with request
                                // code 99 and closes this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent1 = new Intent(XPAS_PRO15_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent1, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }else if (position == 4) {
                                // Turn off sends the frame built by
                                // DarkModeActivity.selectMode(17).
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }else{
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
                                DarkModeActivity.currentMode = 0;
                                Intent intent1 = new Intent(XPAS_PRO15_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent1, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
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

        dbhelper = new DBHelper(getContext());

        // Builds the wheel labels in ascending 0.1 steps, each pass adding index through
        // index+0.9: the 87.5 pass adds 87.5..88.4, the 88.5 pass adds 88.5..89.4, and so on. On
        // the last pass (107.5) the break after index+0.5 stops at 108.0, for 206 labels in total.
        items = new ArrayList<>();
        for (double index = MIN_FREQ; index <= MAX_FREQ; index++) {
            Log.e(CT_RADIO, index + "");
            items.add(String.valueOf(index));
            if (index<MAX_FREQ){
                items.add(String.valueOf(index + 0.1));
                items.add(String.valueOf(index + 0.2));
                items.add(String.valueOf(index + 0.3));
                items.add(String.valueOf(index + 0.4));
                items.add(String.valueOf(index + 0.5));
                if (index+0.5==108) break;
                items.add(String.valueOf(index + 0.6));
                items.add(String.valueOf(index + 0.7));
                items.add(String.valueOf(index + 0.8));
                items.add(String.valueOf(index + 0.9));
            }

        }
        // The wheel starts at the first label; the real frequency replaces it once the device
        // reports one through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // A settled selection tunes the device: the label is scaled by 100 (e.g. "98.3" to
                // 9830) and sent as a GoTo frame.
                lblFreq.setText(String.format(view.getItems().get(position)));
                float freq = Float.parseFloat((view.getItems().get(position))) * 100;
                DarkModeActivity.sendmessage(GoTo((int) freq), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // Called while scrolling; only the label follows, so the device isn't retuned at
                // every step.
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same scale-by-100 conversion as the menu, so the saved frequency
                // matches the keys setProg looks up. The dialog only opens when the current
                // frequency isn't already a favorite.
                double freq = Float.parseFloat((lblFreq.getText() + "")) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));

                if (!flagRadioSave) {
                    openDialog((int) freq);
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
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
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
                // Stepping is done by the device; the new frequency comes back as a reply and
                // reaches the label and wheel through setProg.
                DarkModeActivity.sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });


        // Volume range is 0 to 30; each value is sent as a char through
        // DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Volume is streamed while dragging and sent once more 500 ms after release.
                // Returning false lets the SeekBar still handle the touch and move its thumb.
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Until this runs, flagVolume stays false and incoming volume replies are
                        // ignored; it then re-sends the final progress so the device ends on the
                        // value shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Only changes are sent: moving within level 12 sends nothing, and moving
                        // to 13 sends one frame.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                }

                return false;
            }
        });


        return view;
    }

    /**
     * Renames a saved station. The dialog opens prefilled with the shown name and rejects an empty
     * name with a toast. On OK it sets the new name on the passed radio (label name, frequency
     * times 100, empty tag) and hands it to updateDBRadio.
     */
    private void openDialogEditName(radio radio){
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText editTextSaveRadio = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editTextSaveRadio.setText(lblRadioStation.getText());
        TextView lblTitle = (TextView) dialog.findViewById(R.id.lblName);
        lblTitle.setText(getContext().getResources().getString(R.string.edit_station));
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnOk = (Button) dialog.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stationname = editTextSaveRadio.getText().toString();
                if (stationname.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(stationname);
                    dbhelper.updateDBRadio(radio);
                    // The status request makes the device resend its state, so setProg reloads the
                    // name and favorite state from the database.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(stationname);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    /**
     * Saves the current frequency as a favorite under a user-entered name with the tag "FAV". The
     * dialog is kept in a field so onDestroy can dismiss it.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText editTextSaveRadio = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        Button btnCancel = (Button) dialogSave.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });
        Button btnOk = (Button) dialogSave.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stationname = editTextSaveRadio.getText().toString();
                if (stationname.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio r = new radio(stationname, freq, "FAV");
                    dbhelper.insertRadio(r);
                    // The status request leads to setProg, which can then pick up the new entry
                    // and update the icon and flagRadioSave.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });
        dialogSave.show();
    }


    /**
     * Passes each reply's "databuff" bytes to readMSG; a missing extra arrives as null and readMSG
     * drops it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] temp = intent.getByteArrayExtra("databuff");
            readMSG(temp);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the open popup and save dialog are
        // dismissed so they don't outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
     }

    /**
     * Decodes one device frame: byte 3 is the type and byte 4 the command, and each branch checks
     * the length it needs before reading further. Frames shorter than 5 bytes, or with an unknown
     * type and command pair, are ignored.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 5) {
            return;
        }
        byte type = msg[3];
        byte cmd = msg[4];

        // These three commands carry no data used here; each one is answered with a status
        // request.
        if (type == (byte) 0x8A && cmd == 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (type == (byte) 0x8A && cmd == 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (type == (byte) 0x8A && cmd == 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (type == (byte) 0x8A && cmd == 0x0C) { // Frequency Info
            if (msg.length < 9) {
                return;
            }
            // Frequency comes from bytes 7 and 8, turned into hex text and parsed base 16. With
            // bytes 0x27 0x74 that gives 10100; integer division by 10 gives 1010, and float
            // division by 10 gives 101.0. The last digit is dropped, so 10155 also shows as 101.5.
            long freq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 7, 9)), 16);
            float data = (float) ((int) freq / 10) / 10;
            setProg(data, freq);
        } else if (type == (byte) 0x8B && cmd == 0x06) { //Frequency Info
            if (msg.length < 7) {
                return;
            }
            // Same decoding with the value in bytes 5 and 6; the raw value is also passed on as
            // the database key.
            long freq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 5, 7)), 16);
            float data = (float) ((int) freq / 10) / 10;
            setProg(data, freq);
        } else if (type == (byte) 0x8B && cmd == 0x05) { //Volume Info
            if (msg.length < 7) {
                return;
            }
            String mvout = "";
            int mutestatus = 0;
            // Byte 5 is the mute state (zero shows the unmuted icon) and byte 6 is the volume
            // level shown on the seek bar.
            byte databyte1 = msg[5];
            byte databyte2 = msg[6];

            mvout = "";
            mvout += DarkModeActivity.hexToInt(databyte2);
            mutestatus = DarkModeActivity.hexToInt(databyte1);
            // Skipped while the user is dragging the bar.
            if (flagVolume) {
                seekBarVolume.setProgress(Integer.parseInt(mvout));
            }
            if (mutestatus == 0x00) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }

        } else if (type == (byte) 0x8A && cmd == 0x0D) { //After auto scan
            // The scan reply replaces the saved list: the table is cleared and numbering restarts.
            // Byte 2 gives the length, and station bytes are read from index 6 up to len+4,
            // bounded by the frame size.
            dbhelper.deleteDBRadio();
            count = 1;
            int len = DarkModeActivity.hexToInt(msg[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (len + 6));
            for (int i = 6; i < len + 5 && i < msg.length; i++) {
                // Zero results and results outside 8750..10800 are skipped without using a number,
                // so the stored names stay contiguous.
                int freq = getFMStation(msg[i]);
                Log.e("radio", "radio : " + freq);
                if (freq != 0) {
                    Log.e("radio", "FM : " + freq);
                    if ((freq >= 8750) && (freq <= 10800)) {
                        radio r = new radio("Radio " + count, freq,"ORI");
                        dbhelper.insertRadio(r);
                        count = count + 1;
                    }
                }

            }
            // Ends the lock set when the scan was started from the menu.
            mWheelView.setEnabled(true);
        }
    }

    /**
     * Converts a channel value to frequency times 100 in steps of 10 from 8750: value 1 gives
     * 8750, and value 26 gives 25*10+8750 = 9000. Zero means no station and returns 0.
     */
    public int getFMStation(byte databyte) {
        int b1 = DarkModeActivity.hexToInt(databyte);

        if (b1 != 0) {
            int total = ((b1 - 1) * 10) + 8750;
            return total;

        }
        return 0;
    }

    /**
     * Shows a reported frequency: databyte is the display value (e.g. 101.5) and code the raw
     * times-100 value (10150) used as the database key. With stations saved it loads the name and
     * favorite state; with none it shows "RADIO" and the off icon, and flagRadioSave keeps its old
     * value.
     */
    private void setProg(float databyte, long code) {
        lblFreq.setText(databyte + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(databyte));
        if (dbhelper.getAllDBradio().size() > 0) {
            String name = dbhelper.getRadioWhereFreq(String.valueOf(code));
            lblRadioStation.setText(name);
            boolean flagFav = dbhelper.getStateRadio(String.valueOf(code));
            if (flagFav) {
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

        // Moves the wheel to the label equal to the shown text. If nothing matches, the wheel
        // stays where it is; if several labels match, the last one wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }

    }

    // Builds the tune-to-frequency command frame, ending with a checksum byte
    private byte[] GoTo(int freq) {
        byte temp[] = DarkModeActivity.intToHexByteArray(freq);
        byte[] msg;
        msg = new byte[8];
        byte checkbyte;

        msg[0] = (byte) 0x55;
        msg[1] = (byte) 0xAA;
        msg[2] = (byte) 0x02;
        msg[3] = (byte) 0x0A;
        msg[4] = (byte) 0x02;

        // If the converted frequency fits in one byte, it goes in byte 6 with byte 5 set to zero;
        // otherwise the first two bytes are used.
        if (temp.length < 2) {
            msg[5] = (byte) 0x00;
            msg[6] = temp[0];

        } else {
            msg[5] = temp[0];
            msg[6] = temp[1];
        }

        // Checksum: bytes 2 to 6 are added as signed values and negated, so bytes 2 to 7 sum to
        // zero modulo 256. With data bytes 0x27 0x74 the sum is 2+10+2+39+116 = 169, and -169 as a
        // byte is 0x57 (87), since 169+87 = 256.
        int total = 0;
        for (int i = 2; i < 7; i++) {
            total = total + msg[i];
        }
        checkbyte = (byte) (0x00 - total);
        msg[7] = (byte) checkbyte;

        return msg;
    }
}
