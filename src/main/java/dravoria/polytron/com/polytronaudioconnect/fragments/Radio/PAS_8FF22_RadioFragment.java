/*
 * Runs the FM radio screen of a connected audio device. Every user control is sent to the device
 * as a byte frame through DarkModeActivity.sendmessage. Replies come back as "sendingmessage"
 * broadcasts, which readMSG decodes by command and sub-command bytes into label, icon and seek bar
 * updates and into the station table kept by DBHelper. setProg ties the tuned frequency to the
 * wheel, the station name and the favourite state. flagRadioSave decides both the popup menu
 * layout and whether the favourite button opens a save dialog. The wheel is disabled while an auto
 * scan runs and is re-enabled by a station-list or scan-status frame.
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
import dravoria.polytron.com.polytronaudioconnect.services.MusicService2;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PAS_8FF22_RadioFragment extends Fragment {
    private static final String CT_RADIO = PAS_8FF22_RadioFragment.class.getSimpleName();
    /**
     * Next number used for the default "Radio N" names given to scanned stations; it is reset to 1
     * whenever the stored list is cleared.
     */
    private int count = 1;
    /**
     * True when setProg found the tuned frequency marked as saved; it adds the edit-name menu
     * entry and stops the favourite button from saving again.
     */
    private boolean flagRadioSave;
    private ImageButton btnBack, VolDown, VolUp, btnMute, btnEq, btnLight, btnFavorite, btnSuperbass, modeMenuButton, butNextStation, butPrevStation, btnSurround;
    /**
     * Tuning limits in MHz; stored frequencies use the same range in hundredths of a MHz (8750 to
     * 10800).
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    private TextView lblFreq, lblradiostation;
    private WheelView mWheelView;
    /**
     * Wheel labels as strings; setProg finds the wheel index by comparing these strings to the
     * frequency label text.
     */
    private List<String> items;
    private Button mNavigation;
    private View view;
    private SeekBar seekBarVolume;
    /**
     * Last volume sent during a drag, so ACTION_MOVE only sends when the thumb really moves to a
     * new step.
     */
    private int volumeNow;
    private DBHelper dbhelper;
    /**
     * Kept as a field so onDestroy can dismiss the save dialog if it is still open.
     */
    private Dialog dialogSave;
    private ImageView icon_radio;
    /**
     * False while the user is dragging the volume bar, so incoming volume reports do not move the
     * thumb under their finger.
     */
    private boolean flagVolume = true;
    private FiraPopupMenu firaPopupMenu;
    private LinearLayout layout_surround;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pas_8f22_8f28_radio, container, false);

        // Only broadcasts with this action reach readMSG; the frame bytes are expected in the
        // "databuff" extra.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        // From Android 13 a receiver must declare its export state. This one is
        // ContextCompat.RECEIVER_NOT_EXPORTED. The registration is undone in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        butPrevStation = (ImageButton) view.findViewById(R.id.butPrevStation);
        butNextStation = (ImageButton) view.findViewById(R.id.butNextStation);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnSurround= (ImageButton) view.findViewById(R.id.surround);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        layout_surround = view.findViewById(R.id.layout_surround);


        // The surround row is shown only for the PAS8F12 and PAS8FF22 device names or a "BP" MCU,
        // matched case-insensitively; all other devices hide it entirely.
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")  || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") ||
                Constans.MCU.equalsIgnoreCase("BP")){
            layout_surround.setVisibility(View.VISIBLE);
        }else{
            layout_surround.setVisibility(View.GONE);
        }
        

        // get the references from layout file
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblradiostation = (TextView) view.findViewById(R.id.lblradiostation);
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);

        // Sends a surround toggle only; the icon changes later, when the device reports its state
        // in a 0x8b/0x0C frame.
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround,CT_RADIO);
                Log.e("minta surround",Constants.surround.toString());

            }
        });

        btnBack= (ImageButton)view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the radio screen by popping the back stack, with a slide-out animation to
                // the right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color,CT_RADIO);
            }
        });

        // Returning true consumes the long press, so the plain click that sends next_color does
        // not also fire.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color,CT_RADIO);
                return true;
            }
        });


        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Popup width is fixed at 244 dp, converted to pixels for the current screen
                // density.
                int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, dpAsPixels);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));

                // The edit-name entry is inserted at index 1 only for a saved station, which
                // shifts every later entry down by one position.
                if (PAS_8FF22_RadioFragment.this.flagRadioSave)
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));

                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.str_record));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener()
                {

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The two branches map the same actions to positions that differ by one,
                        // matching the two menu layouts built above.
                        if (PAS_8FF22_RadioFragment.this.flagRadioSave) {
                            switch (position) {
                                case 0:
                                    // Starting a scan locks the wheel, clears the stored stations
                                    // and resets the name counter; the wheel is unlocked by a
                                    // 0x8a/0x0D station list or a 0x8a/0x11 status other than 1.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
                                    break;
                                case 1:
                                    // Reads the frequency from the label in hundredths of a MHz,
                                    // e.g. "98.5" gives 9850, the same unit the station table
                                    // uses.
                                    double freq_f = Float.parseFloat(PAS_8FF22_RadioFragment.this.lblFreq.getText() + "") * 100;
                                    int freqStation = (int) freq_f;
                                    // The "RADIO" label set when no stations are stored is not
                                    // offered for renaming; the check ignores case.
                                    if (!PAS_8FF22_RadioFragment.this.lblradiostation.getText().toString().equalsIgnoreCase("radio")) {
                                        PAS_8FF22_RadioFragment.this.openDialogEditName(new radio(PAS_8FF22_RadioFragment.this.lblradiostation.getText().toString(), freqStation, ""));
                                    }
                                    break;
                                case 2:
                                    // Stores the current frequency and also passes it as the
                                    // "position" extra to the station list screen.
                                    PreferencesUtility.setFreqNow(PAS_8FF22_RadioFragment.this.lblFreq.getText().toString());
                                    Intent intentListRadio = new Intent(getContext(), ListRadioActivity.class);
                                    intentListRadio.putExtra("position", PAS_8FF22_RadioFragment.this.lblFreq.getText().toString());
                                    startActivityForResult(intentListRadio, 1);
                                    break;
                                case 3:
                                    // Resets the current mode, raises the change-device flag and
                                    // opens the device list while this screen leaves the back
                                    // stack.
                                    DarkModeActivity.currentMode = 0;
                                    Intent i = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(i, 99);
                                    Constans.FROMCHANGEDEVICE=true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent IntentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(IntentKaraoke, 1);
                                    break;
                                case 5:
                                    Intent IntentSetting = new Intent(view.getContext(), RecordActivity.class);
                                    startActivityForResult(IntentSetting, 99);
                                    break;
                                case 6:
                                    // Sends the power-off command built from mode 17 and leaves
                                    // the radio screen.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_RADIO);
                                    getFragmentManager().popBackStack();
                                    break;
                            }
                        } else {
                            // Same actions as above for the layout without edit name: scan,
                            // stations, change device, karaoke, record, turn off.
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(PAS_8FF22_RadioFragment.this.lblFreq.getText().toString());
                                Intent intentListRadio = new Intent(getContext(), ListRadioActivity.class);
                                intentListRadio.putExtra("position", PAS_8FF22_RadioFragment.this.lblFreq.getText().toString());
                                startActivityForResult(intentListRadio, 1);
                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent i = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(i, 99);
                                Constans.FROMCHANGEDEVICE=true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                Intent IntentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(IntentKaraoke, 1);
                            } else if (position == 4) {
                                Intent IntentSetting = new Intent(view.getContext(), RecordActivity.class);
                                startActivityForResult(IntentSetting, 99);
                            } else if (position == 5) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_RADIO);
                                getFragmentManager().popBackStack();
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


        // dbHelper
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();

        // wheel items from 87.5 to 108.0 in steps of 0.1
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(CT_RADIO,i+"");
            items.add(String.valueOf(i));

            // In each pass i covers whole steps from 87.5; the nine tenths after it are added only
            // while i is below 108.0.
            if(i < MAX_FREQ){
               items.add(String.valueOf(i+0.1));
               items.add(String.valueOf(i+0.2));
               items.add(String.valueOf(i+0.3));
               items.add(String.valueOf(i+0.4));
               items.add(String.valueOf(i+0.5));
               // With i = 107.5, i + 0.5 equals 108.0, so the list stops there instead of adding
               // 108.1 to 108.4.
               if(i+0.5 == MAX_FREQ){
                   break;
               }
               items.add(String.valueOf(i+0.6));
               items.add(String.valueOf(i+0.7));
               items.add(String.valueOf(i+0.8));
               items.add(String.valueOf(i+0.9));
           }

        }

        // The wheel starts at the first entry, 87.5, until a frequency frame from the device moves
        // it through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));


        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // A final selection both shows the frequency and tunes the device to it.
                lblFreq.setText(String.format(view.getItems().get(position)));

                // Converts MHz to hundredths (e.g. 98.5 gives 9850) and wraps it in a GoTo frame.
                float freq = Float.parseFloat(view.getItems().get(position)) * 100;
                int freq_int = (int) freq;
                byte[] freq_byte = GoTo(freq_int);
                DarkModeActivity.sendmessage(freq_byte,CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // While the wheel is still scrolling only the label changes, so no tuning frames
                // are sent for each step passed.
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });


        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the frequency key in hundredths of a MHz from the label text, the same
                // unit the save dialog stores.
                double freq_f = Float.parseFloat(lblFreq.getText() + "") * 100;
                int freqStation = (int) freq_f;
                String freGoto = String.valueOf(freqStation);
                dbhelper.getRadioWhereFreq(freGoto);

                // A save dialog opens only when the current frequency is not already marked as
                // saved.
                if(!flagRadioSave)
                    openDialog(freqStation);

            }
        });


        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Volume buttons only send step commands; the bar follows when the device reports
                // volume in a 0x8b/0x05 frame.
                DarkModeActivity.sendmessage(Constants.voldown,CT_RADIO);

            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,CT_RADIO);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DarkModeActivity.sendmessage(Constants.mute,CT_RADIO);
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


        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });


        butPrevStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DarkModeActivity.sendmessage(Constants.prevstation_radio,CT_RADIO);

            }
        });

        butNextStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio,CT_RADIO);
            }
        });

        // The bar spans 0 to 30 and its progress is sent as a single char value through setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Pausing incoming updates on touch keeps device reports from fighting the
                    // drag.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the progress differs from the last value sent, so
                        // repeated move events at the same step send nothing.
                        if(volumeNow != seekBarVolume.getProgress()){
                            volumeNow = seekBarVolume.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)volumeNow),CT_RADIO);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // After 500 ms incoming updates resume and the final position is sent once
                        // more, so the device ends on the released value.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                PAS_8FF22_RadioFragment.this.flagVolume = true;
                                char chr = (char)seekBarVolume.getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(chr),CT_RADIO);
                            }
                        }, 500);

                        break;
                }
                // Returning false lets the SeekBar still handle the touch itself and move its
                // thumb.
                return false;
            }
        });



        return view;
    }


    /**
     * Reuses the save layout with an edit title and the current station name filled in; the passed
     * station object itself is renamed and written back through updateDBRadio.
     */
    private void openDialogEditName(final radio station) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextSaveName =  dialog.findViewById(R.id.editTextSaveName);
        editTextSaveName.setText(lblradiostation.getText());

        TextView lblName =  dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));

        Button cancel_button =  dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button ok_button =  dialog.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextSaveName.getText().toString();
                // An empty name shows a toast and returns, leaving the dialog open for another
                // try.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // No copy is made: the radio passed in is renamed directly before the update.
                    radio updateStation = station;
                    updateStation.setName(name);

                    dbhelper.updateDBRadio(updateStation);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);

                    lblradiostation.setText(name);

                    dialog.dismiss();
                }
            }
        });


        dialog.show();

    }


    /**
     * Saves the current frequency, in hundredths of a MHz, as a new station marked "FAV"; stations
     * found by a scan are marked "ORI" instead.
     */
    private void openDialog(final int FreqStation) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText editTextSaveName =  dialogSave.findViewById(R.id.editTextSaveName);

        Button cancel_button =  dialogSave.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button ok_button =  dialogSave.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = editTextSaveName.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), PAS_8FF22_RadioFragment.this.getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // After inserting, the device is asked for its current radio status again.
                    radio rd = new radio(name,FreqStation,"FAV");
                    dbhelper.insertRadio(rd);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });


        dialogSave.show();

    }

    /**
     * Passes each received frame straight to readMSG on the thread the broadcast is delivered on.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] msg = intent.getByteArrayExtra("databuff");
            readMSG(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreateView and closes any popup or save dialog still
        // showing.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialogSave != null)
            dialogSave.dismiss();
    }

    /**
     * Turns one station byte from the device's memory list into hundredths of a MHz; 0 means an
     * empty slot and is returned as 0.
     */
    public int getFMStation(byte tmp) {
        int freq_tmp = DarkModeActivity.hexToInt(tmp);
        if (freq_tmp == 0)
            return 0;

        // Slot values count 0.1 MHz steps from 87.5 MHz: 1 gives 8750 (87.5 MHz) and 206 gives
        // 10800 (108.0 MHz).
        freq_tmp -= 1;
        freq_tmp = freq_tmp * 10 + 8750;

        return freq_tmp;
    }

    /**
     * Byte 3 holds the command and byte 4 the sub-command, so a frame needs at least five bytes;
     * each branch reads its own payload offsets.
     */
    public void readMSG(byte[] data) {
        byte cmd = data[3];
        byte sub = data[4];

        // For sub-commands 0x05, 0x06 and 0x07 of command 0x8a the fragment only asks the device
        // for its full radio status.
        if(cmd == (byte)0x8a && sub == (byte)0x05)
        {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);

        }
        else if(cmd == (byte)0x8a && sub == (byte)0x06)
        {
        	
        	DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
           
        }
        else if(cmd == (byte)0x8a && sub == (byte)0x07)
        {
        	
        
        	DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
            

        }
        else if(cmd == (byte)0x8a && sub == (byte)0x0C)
        {

            // Bytes 7 and 8 are joined as a big-endian hex number in hundredths of a MHz.
            long f = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 7, 9)), 16);
            // Integer division drops the last digit before scaling: 9850 gives 985 and then 98.5,
            // while 9875 gives 987 and then 98.7.
            float s = (((int) f) / 10);
            s = s / 10;
            setProg(s, f);

        }
        else if(cmd == (byte)0x8b && sub == (byte)0x06)
        {
            long f = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 5, 7)), 16);
            float freq = (((int) f) / 10);
            freq = freq / 10;
            Log.e(CT_RADIO,"SET f : " +freq);

            Log.e(CT_RADIO,"SET t : " +f);
            setProg(freq, f);

        }
        else if(cmd == (byte)0x8b && sub == (byte)0x05)
        {
            // Byte 5 is the mute flag and byte 6 the volume; the bar is moved only when no drag is
            // in progress.
            int statusmute = DarkModeActivity.hexToInt(data[5]);
            int volume = DarkModeActivity.hexToInt(data[6]);

            if(flagVolume)
                seekBarVolume.setProgress(volume);

            if(statusmute == 0x00){
               btnMute.setImageResource(R.drawable.ic_volume);
            }else{
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }



        }
        else if(cmd == (byte)0x8a && sub == (byte)0x0D)
        {
            // A station list replaces the stored stations completely, and numbering restarts at
            // "Radio 1".
            dbhelper.deleteDBRadio();
            count =1;

            int len = DarkModeActivity.hexToInt(data[2]);
            Log.e("lenMemoryRadio", "readMSG: " +(len+6) );
            // Byte 2 is taken as the length, and slots are read from index 6 through len + 4, e.g.
            // len 10 reads bytes 6 to 14.
            for(int i=6;i<len+5;i++){
                int fm = getFMStation(data[i]);
                Log.e("radio", "radio : "+fm);
                if(fm == 0){
                    continue;
                }

                Log.e("radio", "FM : "+fm);
                // Empty slots are skipped and only values within 87.5 to 108.0 MHz are stored, so
                // count grows by one per kept station.
                if (fm >= 8750 && fm <= 10800) {
                    radio rd = new radio("Radio " + count, fm, "ORI");
                    dbhelper.insertRadio(rd);
                    count++;
                }

            }

            // The list marks the end of a scan, so the wheel unlocked here is the one locked when
            // the scan started.
            mWheelView.setEnabled(true);

        }
        else if(cmd == (byte)0x8a && sub == (byte)0x11)
        {
            int status = DarkModeActivity.hexToInt(data[5]);
            Log.e("status autoscan", "status: "+status );
            // Status 1 means a scan is running and keeps the wheel locked; any other value unlocks
            // it.
            if (status == 0x01) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }
        }
        else if(cmd == (byte)0x8b && sub == (byte)0x0B)
        {
            // The light colour comes from byte 6 and is applied to the light button's background.
            int colour = MusicService2.hexToInt(data[6]);

            Constans.changeBgLight(btnLight,colour);
        }
        else if(cmd == (byte)0x8b && sub == (byte)0x0C){
            Log.e("SURR", "readMSG: "+ DarkModeActivity.bytesToHex(data));
            int status = DarkModeActivity.hexToInt(data[5]);
            Log.e(CT_RADIO, "surround: "+status );
            // Only 0 and 1 change the surround icon; any other status leaves it as it is.
            if (status == 0x00) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);

            } else if (status == 0x01) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        }
    }

    /**
     * Shows the frequency, looks up its stored name and saved state by the key in hundredths (e.g.
     * "9850"), then moves the wheel to the matching label.
     */
    private void setProg(float x, long setValue) {
        lblFreq.setText(x + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(x));
        Log.e(CT_RADIO, "set_t: " + setValue);
        String freqString = String.valueOf(setValue);

        //if radio exists
        if (dbhelper.getAllDBradio().size() > 0) {

            // The name is looked up by the exact frequency key, so a frequency with no stored
            // station shows whatever getRadioWhereFreq returns for a miss.
            String getNamebyFreq = dbhelper.getRadioWhereFreq(freqString);
            lblradiostation.setText(getNamebyFreq);
            boolean state = dbhelper.getStateRadio(freqString);
            // The saved state sets both the favourite icon and flagRadioSave, which changes the
            // popup menu layout.
            if (state) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }

        } else if (dbhelper.getAllDBradio().size() == 0) {
            // With no stations stored the label shows the default "RADIO" and the favourite icon
            // is turned off; flagRadioSave keeps its last value.
            lblradiostation.setText("RADIO");

            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }


        // Matching is by label text, so the wheel moves only when the float text equals an entry
        // in items; with more than one match the last one wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds an eight-byte tune frame: header 0x55 0xAA, then 0x02 0x0a 0x02, the frequency in
     * bytes 5 and 6, and a checksum in byte 7.
     */
    private byte[] GoTo(int value) {
        byte [] freq = DarkModeActivity.intToHexByteArray(value );
        byte[] data = {0x55, (byte) 0xAA,0x02, 0x0a, 0x02, 0x00, 0x00, 0x00};
        byte acc = 0;

        // A one-byte frequency goes into the low slot with byte 5 left 0; otherwise only the first
        // two bytes are used, high then low.
        if(freq.length < 2){
            data[6] = freq[0];
        }else{
            data[5] = freq[0];
            data[6] = freq[1];
        }

        // The sum covers bytes 2 to 6; for frequency bytes 0x26 0x48 it is 0x7C, so the checksum
        // byte becomes 0x84.
        for (int i = 2; i < data.length - 1; i++)
            acc += data[i];

        // checksum: two's complement of the byte sum
        data[data.length - 1] = (byte) (0 - acc);

        return data;
    }


}
