/*
 * Drives a radio screen for a connected audio device: user actions are encoded as byte commands
 * and passed to the statically imported sendmessage, and replies arrive as byte arrays through a
 * local broadcast into readMSG. readMSG reads a tag at index 3 and a command at index 4, then
 * updates the frequency label, wheel position, volume bar, mute and surround icons, or rebuilds
 * the saved-station table in DBHelper. The wheel holds the selectable frequencies as text, and the
 * device and database use the same value times 100 as an integer. The flag flagRadioSave is set by
 * setProg from the database and decides which popup menu layout and which favourite action apply.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.intToHexByteArray;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;

/**
 * Most UI state is set from device replies handled in readMSG. The label is the exception, because
 * wheel and dialog handlers also change it directly, and every outgoing command is tagged with
 * CT_RADIO.
 */
public class PAS_8EF28_RadioFragment extends Fragment {

    private ImageButton butPrevStation, butNextStation;
    private ImageButton VolDown, VolUp, btnEq, btnSuperbass, btnFavorite, btnMute, btnSurround;
    private LinearLayout layoutSurround;
    private SeekBar seekBarVolume;
    private ImageButton modeMenuButton;
    private Button mNavigation;
    private ImageButton btnBack;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Bounds of the frequency wheel as shown in the label. Commands and stored stations use these
     * values multiplied by 100, so 87.5 becomes 8750.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    /**
     * Only used plus 188 to size the popup menu, giving 244 dp.
     */
    private static final int BUTTON_WIDTH = 56;
    private TextView lblFreq, lblradiostation;
    private List<String> items;
    private DBHelper dbhelper;
    /**
     * Running number for names given to autoscanned stations ("Radio 1", "Radio 2", ...). It is
     * reset to 1 whenever the station table is cleared.
     */
    private int count = 1;
    private WheelView mWheelView;
    private View view;
    private ImageView icon_radio;
    /**
     * False while the user's finger is on the volume bar, so that volume replies from the device
     * do not move the bar under the finger.
     */
    private boolean flagVolume = true;
    private static final String CT_RADIO = PAS_8EF28_RadioFragment.class.getSimpleName();
    /**
     * Last volume sent while dragging, which keeps repeated move events from resending the same
     * level.
     */
    private int volumeNow;
    /**
     * Kept as a field so onDestroy can dismiss the favourite dialog if it is still open.
     */
    private Dialog dialogSave;
    /**
     * True when setProg found the current frequency stored as a favourite. It adds the edit-name
     * menu entry and stops the favourite button from saving again.
     */
    private boolean flagRadioSave;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_8e28_radio, container, false);

        // Device replies come in as "sendingmessage" broadcasts carrying a "databuff" byte array;
        // the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("sendingmessage");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        butPrevStation = (ImageButton) view.findViewById(R.id.butPrevStation);
        butNextStation = (ImageButton) view.findViewById(R.id.butNextStation);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);
        // The surround control is only shown when Constans.MCU is "BP", ignoring case, and hidden
        // otherwise.
        if (Constans.MCU.equalsIgnoreCase("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblradiostation = (TextView) view.findViewById(R.id.lblradiostation);
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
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

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();
                display.getSize(displaySize);
                // Converts 244 dp to pixels for the popup width, so the menu keeps the same
                // physical size across screen densities.
                int widthInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        BUTTON_WIDTH + 188, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, widthInDp);

                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name entry only exists for a saved station, and it sits at index 1.
                // Every later entry therefore moves down by one, which is why the click handler
                // has two separate position mappings.
                if(flagRadioSave) firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.str_record));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions when the edit-name entry is shown: 0 scan, 1 edit name, 2
                        // stations, 3 change device, 4 karaoke, 5 record, 6 turn off.
                        if(flagRadioSave){
                            switch (position) {
                                case 0:
                                    // Scanning locks the wheel, empties the station table and
                                    // restarts numbering. The 0x8A/0x0D reply then refills the
                                    // table and unlocks the wheel, and 0x8A/0x11 status replies
                                    // can also lock or unlock it.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    sendmessage(Constants.autoscan_radio, CT_RADIO);
                                    break;

                                case 1:

                                    // The label text is turned back into the integer key used by
                                    // the database, for example "88.0" gives 8800.
                                    float ff = Float.parseFloat(lblFreq.getText() + "");
                                    double f_store = ff * 100;
                                    // Edit is skipped while the label still shows the default
                                    // "RADIO", which setProg sets when no stations are stored.
                                    if(!lblradiostation.getText().toString().equalsIgnoreCase("radio")){
                                        radio _radio = new radio(lblradiostation.getText().toString(),(int) f_store,"");
                                        openDialogEditName(_radio);
                                    }
                                    break;

                                case 2:
                                    // The current frequency is stored in preferences and also
                                    // passed as the "position" extra, so the station list can mark
                                    // the station now playing.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent i = new Intent(getContext(),ListRadioActivity.class);
                                    i.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(i, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                    break;

                                case 3:
                                    // Changing device resets DarkModeActivity.currentMode to 0 and
                                    // sets FROMCHANGEDEVICE before starting the device list. It
                                    // then pops this fragment off the back stack.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(view.getContext(),DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent a = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(a, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 5:
                                    Intent b = new Intent(getContext(), RecordActivity.class);
                                    startActivityForResult(b, 99);
                                    break;

                                case 6:
                                    // Turn off sends the command built by selectMode(17) and plays
                                    // the slide-out animation.
                                    sendmessage(selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }else{
                            // Positions without the edit-name entry: 0 scan, 1 stations, 2 change
                            // device, 3 karaoke, 4 record, 5 turn off. Each does the same as its
                            // counterpart above.
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent i = new Intent(getContext(),ListRadioActivity.class);
                                i.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(),DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }else if (position == 3){
                                Intent a = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(a, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                            }else if (position == 4){
                                Intent b = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(b, 99);
                            }else if (position == 5) {
                                sendmessage(selectMode(17), CT_RADIO);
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
        items = new ArrayList<>();
        // Builds the wheel entries in steps of 0.1 from each half value, for example 87.5 through
        // 88.4, then 88.5 through 89.4. From 87.5 to 106.5 that is 20 blocks of ten, and the final
        // 107.5 block stops after six entries at 108.0, giving 206 items.
        double nilai = MIN_FREQ;
        while (nilai <= MAX_FREQ) {
            Log.e(CT_RADIO, nilai + "");
            items.add(String.valueOf(nilai));
            if (nilai < MAX_FREQ) {
                items.add(String.valueOf(nilai + 0.1));
                items.add(String.valueOf(nilai + 0.2));
                items.add(String.valueOf(nilai + 0.3));
                items.add(String.valueOf(nilai + 0.4));
                items.add(String.valueOf(nilai + 0.5));
                // Exits on the last block, where 107.5 + 0.5 equals 108.0 exactly because both
                // halves are exactly representable. Without this the list would run past MAX_FREQ.
                if (nilai + 0.5 == MAX_FREQ) break;
                items.add(String.valueOf(nilai + 0.6));
                items.add(String.valueOf(nilai + 0.7));
                items.add(String.valueOf(nilai + 0.8));
                items.add(String.valueOf(nilai + 0.9));
            }
            nilai++;
        }
        mWheelView.setItems(items);
        // The wheel starts at 87.5 until a frequency reply from the device moves it through
        // setProg.
        mWheelView.selectIndex(0);
        String angka = items.get(0);
        lblFreq.setText(angka);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Only a settled selection tunes the device. onWheelItemChanged updates the label
                // during scrolling but sends nothing.
                lblFreq.setText(String.format((String) view.getItems().get(position)));
                float f = Float.parseFloat((String) view.getItems().get(position));
                // The label value is scaled by 100 and truncated to the integer that GoTo packs
                // into the tune command, for example "98.3" gives about 9830.
                int f_value = (int) (f * 100);
                sendmessage(PAS_8EF28_RadioFragment.this.GoTo(f_value), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format((String) view.getItems().get(position)));
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the shown frequency into the same ×100 integer key used for stored
                // stations.
                float ff = Float.parseFloat(lblFreq.getText() + "");
                double f_store = ff * 100;
                int f_value = (int) f_store;
                dbhelper.getRadioWhereFreq(String.valueOf(f_value));
                // A new favourite is offered only when the current frequency is not already saved.
                if(!flagRadioSave){
                    openDialog(f_value);
                }

            }
        });
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendmessage(Constants.voldown, CT_RADIO);

            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.volup, CT_RADIO);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.mute, CT_RADIO);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(a, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(a, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });
        butPrevStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });
        butNextStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });
        // The device volume range is 0 to 30, so the bar's progress is sent as is.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An OnTouchListener runs before the SeekBar handles the same event, so the
                // progress read here can trail the finger by one move. The delayed send on release
                // covers this.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            // The progress (0 to 30) is cast to char because that is what
                            // setVolume accepts.
                            sendmessage(setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    // Stops volume replies from moving the bar while the user drags it.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms before accepting device volume updates
                        // again, then sends the bar's final position once more so the device ends
                        // on the value shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                sendmessage(setVolume((char) seekBarVolume.getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                }

                // Returning false lets the SeekBar still process the touch and move its thumb.
                return false;
            }
        });

        return view;
    }

    /**
     * Shows the save_radio dialog with the current name filled in. On OK it stores the new name
     * for myRadio's frequency through updateDBRadio. An empty name only shows a toast and leaves
     * the dialog open.
     */
    private void openDialogEditName(radio myRadio){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextName = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editTextName.setText(lblradiostation.getText());
        TextView lblName = (TextView) dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));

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
                String name = editTextName.getText().toString();
                if(name.isEmpty()){
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                }
                // After the database update the device is asked for its current status. The reply
                // runs setProg, which reloads the name and favourite state from the table.
                myRadio.setName(name);
                dbhelper.updateDBRadio(myRadio);
                sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                lblradiostation.setText(name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the save_radio dialog for a new favourite at value, the frequency ×100. An empty name
     * shows a toast and keeps the dialog open.
     */
    private void openDialog(int value){
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextName = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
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
                String name = editTextName.getText().toString();
                if(name.isEmpty()){
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The station is stored with the "FAV" tag, while autoscanned stations use "ORI".
                radio myRadio = new radio(name, value,"FAV");
                dbhelper.insertRadio(myRadio);
                // Requesting status leads back to setProg, which finds the new row, sets
                // flagRadioSave and switches the heart icon on.
                sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                dialogSave.dismiss();
            }
        });
        dialogSave.show();
    }

    /**
     * Passes each received byte array to readMSG. The "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] tmp_byte = intent.getByteArrayExtra("databuff");
            readMSG(tmp_byte);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreateView, then closes any popup menu or
        // favourite dialog still showing.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu!=null)firaPopupMenu.dismiss();
        if (dialogSave!=null)dialogSave.dismiss();
    }

    /**
     * Dispatches one device reply by tag at index 3 and command at index 4. Each branch that reads
     * further into the array first checks the length it needs and ignores shorter buffers.
     */
    public void readMSG(byte buff[]) {
        // Buffers that are null or too short to hold a tag and command are dropped.
        if (buff == null || buff.length < 5) return;
        byte tag = buff[3];
        byte cmd = buff[4];

        // For tag 0x8A with command 0x05, 0x06 or 0x07 the reply holds no state used here, so the
        // device is only asked for its full current status.
        if (tag == (byte) 0x8A && cmd == 0x05) {
            sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (tag == (byte) 0x8A && cmd == 0x06) {
            sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (tag == (byte) 0x8A && cmd == 0x07) {
            sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (tag == (byte) 0x8A && cmd == 0x0C) {
            // The frequency sits in bytes 7 and 8. They are turned into hex text and parsed in
            // base 16, so 0x22 0x60 becomes 8800. Integer division by 10 drops the last digit and
            // dividing by 10.0 gives one decimal: 8800 gives 88.0, and 8805 also gives 88.0.
            if (buff.length < 9) return;
            byte[] len = Arrays.copyOfRange(buff, 7, 9);
            String bb = bytesToHex(len);
            long set_t = Long.parseLong(bb, 16);
            int q = (int) set_t;
            float f = (int) (q / 10) / 10.0f;
            setProg(f, set_t);
        } else if (tag == (byte) 0x8B && cmd == 0x06) {
            // Same decoding as above, but the two frequency bytes start at index 5.
            if (buff.length < 7) return;
            byte[] len = Arrays.copyOfRange(buff, 5, 7);
            String bb = bytesToHex(len);
            long set_t = Long.parseLong(bb, 16);
            int q = (int) set_t;
            float f = (int) (q / 10) / 10.0f;
            Log.e(CT_RADIO, "SET f : " + f);
            Log.e(CT_RADIO, "SET t : " + set_t);
            setProg(f, set_t);
        } else if (tag == (byte) 0x8B && cmd == 0x05) {
            if (buff.length < 7) return;
            // Byte 5 is the mute state and byte 6 the volume level. A status of 0 shows the
            // sound-on icon, and any other value shows the muted icon.
            int status = DarkModeActivity.hexToInt(buff[5]);
            int volume = DarkModeActivity.hexToInt(buff[6]);

            // The volume bar is left alone while flagVolume is false, that is during a drag and
            // for 500 ms after it.
            if (flagVolume) seekBarVolume.setProgress(volume);
            if (status == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }

        } else if (tag == (byte) 0x8A && cmd == 0x0D) {
            // The scan result replaces the whole station table and restarts numbering from "Radio
            // 1".
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 gives the length, and station entries are read from index 6 up to loc + 5,
            // capped at the buffer length. With loc = 8 that reads indexes 6 through 12.
            int loc = DarkModeActivity.hexToInt(buff[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (loc + 6));
            int end = Math.min(loc + 5, buff.length);
            for (int i = 6; i < end; i++) {
                int freq = getFMStation(buff[i]);
                Log.e("radio", "radio : " + freq);
                if (freq != 0) {
                    Log.e("radio", "FM : " + freq);
                    // Entries that decode to 0 are empty, and only values from 8750 to 10800 are
                    // stored. These are the wheel's bounds times 100.
                    if (freq >= 8750 && freq <= 10800) {
                        radio myRadio = new radio("Radio " + count, freq,"ORI");
                        dbhelper.insertRadio(myRadio);
                        count = count + 1;
                    }
                }
            }
            // Unlocks the wheel that was locked when the scan was requested.
            mWheelView.setEnabled(true);
        } else if (tag == (byte) 0x8A && cmd == 0x11) {
            if (buff.length < 6) return;
            int status = DarkModeActivity.hexToInt(buff[5]);
            Log.e("status autoscan", "status: " + status);
            // A status of 1 locks the wheel, and any other value unlocks it.
            if (status == 1) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }
        }else if (tag == (byte) 0x8B && cmd == 0x0C) {
            if (buff.length < 6) return;
            Log.e("SURR", "readMSG: "+bytesToHex(buff));
            int abc = DarkModeActivity.hexToInt(buff[5]);
            Log.e(CT_RADIO, "surround: " + abc);
            // Byte 5 sets the surround icon: 0 off, 1 on. Other values leave the icon unchanged.
            if (abc == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (abc == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        }
    }

    /**
     * Turns a one-byte station index from a scan reply into a frequency ×100: (n - 1) × 10 + 8750.
     * Index 1 gives 8750, index 3 gives 8770, and 0 gives 0, which the caller skips as an empty
     * slot.
     */
    public int getFMStation(byte freq) {
        int station1 = DarkModeActivity.hexToInt(freq);
        if (station1 != 0)
            station1 = (station1 - 1) * 10 + 8750;
        else station1 = 0;

        return station1;
    }

    /**
     * Shows a frequency reported by the device: f is the label value and set_t the ×100 key. It
     * then looks up the station name and favourite state and scrolls the wheel to the matching
     * entry.
     */
    private void setProg(float f, long set_t) {
        lblFreq.setText(f + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(f));
        Log.e(CT_RADIO, "set_t: " + set_t);
        // With stored stations, the name and favourite state come from the row keyed by set_t, and
        // this sets flagRadioSave. With an empty table the label falls back to "RADIO" and the
        // icon to off.
        if (dbhelper.getAllDBradio().size() > 0) {
            String radiostation = dbhelper.getRadioWhereFreq(String.valueOf(set_t));
            lblradiostation.setText(radiostation);
            if(dbhelper.getStateRadio(String.valueOf(set_t))){
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            }else{
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            lblradiostation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Matches the wheel entry by comparing text. For f = 88.0 the label "88.0" matches the
        // item built as 87.5 + 0.5, which is also "88.0".
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune command for a frequency ×100. Bytes 0 to 4 are fixed, bytes 5 and 6
     * hold the frequency high byte first, and byte 7 is a checksum.
     */
    private byte[] GoTo(int f_value) {
        byte[] hex = intToHexByteArray(f_value);
        byte[] buff = new byte[8];
        buff[0] = (byte) 0x55;
        buff[1] = (byte) 0xAA;
        buff[2] = (byte) 0x02;
        buff[3] = (byte) 0x0A;
        buff[4] = (byte) 0x02;
        // intToHexByteArray can return a single byte for small values. In that case the high byte
        // is set to 0 so the frequency always fills bytes 5 and 6.
        if (hex.length < 2) {
            // data must be 2 byte
            buff[5] = (byte) 0x00;
            buff[6] = hex[0];
        } else {
            buff[5] = hex[0];
            buff[6] = hex[1];
        }
        // The checksum is the byte sum of indexes 2 to 6, negated, so indexes 2 through 7 add up
        // to 0 modulo 256. For 8800 sent as 0x22 0x60 the sum is 2 + 10 + 2 + 34 + 96 = 144, so
        // the checksum is 256 - 144 = 112 (0x70).
        byte check = 0x00;
        for (int i = 2; i < buff.length - 1; i++) {
            check += buff[i];
        }
        check = (byte) (0x00 - check);
        buff[7] = check;
        return buff;
    }

}
