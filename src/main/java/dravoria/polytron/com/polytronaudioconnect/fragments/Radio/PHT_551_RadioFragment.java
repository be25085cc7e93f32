/*
 * Drives an FM radio on a connected audio device from a tuning wheel, transport and volume
 * buttons, and an overflow menu. Every command is a byte frame handed to
 * DarkModeActivity.sendmessage, tagged with this fragment's class name. Device replies arrive as a
 * "sendingmessage" broadcast and are decoded in readMSG. readMSG updates the frequency label,
 * wheel, station name, favorite icon, volume bar, mute, bazooka and light icons. A scan result
 * wipes and refills the station database. The flags flagRadioSave and flagVolume are written by
 * device replies and read by the menu, favorite and volume handlers.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.app.Activity;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the wheel, the labels and the station database in step with the device. The device's
 * replies, not the local taps, decide the displayed frequency and favorite state.
 */
public class PHT_551_RadioFragment extends Fragment {
    /**
     * Bounds of the wheel's value list in MHz; the scan branch of readMSG repeats them as 8750 and
     * 10800 hundredths.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    /**
     * Used both as the log tag and as the sender tag passed with every sendmessage call.
     */
    private static final String CT_RADIO = PHT_551_RadioFragment.class.getSimpleName();
    private View view;
    private WheelView mWheelView;
    /**
     * Last volume sent while dragging, so a move event that leaves the progress unchanged sends
     * nothing.
     */
    private int volumeNow;
    private ImageButton btnNext,btnPrev;
    private ImageButton btnVolDown,btnVolUp;
    private ImageButton butBazz,btnMute;
    private ImageButton btnFavorite;
    private ImageButton btnLight;
    private SeekBar seekBarVolume;
    private ImageView icon_radio;
    private TextView lblFreq,lblradiostation;
    /**
     * True when the frequency last reported by the device is stored as a favorite; setProg sets
     * it, and it changes the menu layout and the favorite button.
     */
    private boolean flagRadioSave;
    private DBHelper dbhelper;
    private Dialog dialogSave;
    /**
     * Wheel labels as decimal strings; setProg finds the wheel position by matching the frequency
     * label against these strings.
     */
    private List<String> items; // List of values
    /**
     * Number used for the next auto-named station ("Radio 1", "Radio 2", …); reset to 1 whenever a
     * scan starts or a scan result arrives.
     */
    private int count = 1;

    private ImageButton btnBack;
    private FiraPopupMenu overflowMenu;
    private ImageButton modeMenuButton;
    /**
     * False while a finger is on the volume bar, so device volume reports do not move the thumb
     * under the user.
     */
    private boolean flagVolume = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pht_551_radio, container, false);

        // Register broadcast receiver
        IntentFilter filterListmusic = new IntentFilter("sendingmessage");
        // Both branches register the same receiver as not exported. onReceive is delivered on the
        // main thread, so it cannot run before this method has bound the views below. onDestroy
        // undoes this registration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // TIRAMISU or higher: an export flag is required
            ContextCompat.registerReceiver(
                    requireContext(),                // Context
                    broadcastReceiver,          // BroadcastReceiver
                    filterListmusic,                 // IntentFilter
                    ContextCompat.RECEIVER_NOT_EXPORTED // Flag
            );
        } else {
            // Older versions: register through ContextCompat so the receiver stays app-private
            ContextCompat.registerReceiver(
                    requireContext(),                // Context
                    broadcastReceiver,          // BroadcastReceiver
                    filterListmusic,                 // IntentFilter
                    ContextCompat.RECEIVER_NOT_EXPORTED // Flag
            );
        }
        btnPrev             = view.findViewById(R.id.butPrevStation);
        btnNext             = view.findViewById(R.id.butNextStation);

        btnVolDown          = view.findViewById(R.id.volume_down);
        btnVolUp            = view.findViewById(R.id.volume_up);
        butBazz             = view.findViewById(R.id.bazzoke);
        btnMute             = view.findViewById(R.id.mute);

        btnFavorite         = view.findViewById(R.id.btnFav);
        btnLight            = view.findViewById(R.id.light);
        seekBarVolume       = view.findViewById(R.id.seekbar_volume);

        icon_radio          = view.findViewById(R.id.icon_radio);
        lblFreq             = view.findViewById(R.id.lblFrequency);
        lblradiostation     = view.findViewById(R.id.lblradiostation);
        mWheelView          = view.findViewById(R.id.wheelview);

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnBack         = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the back stack, then swaps in the slide-to-right exit
                // animation on the host activity.
                getFragmentManager().popBackStack();

                // Add a slide-out animation when the fragment is closed
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        modeMenuButton  = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Fixed popup width of 244 dp converted to pixels for the current screen density.
                int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu       = new FiraPopupMenu((view.getContext()), modeMenuButton, screenWidth);
                overflowMenu.addMenuItem(getString(R.string.scan_radio));

                // "Edit name" is shown only for a saved station; when present it takes position 1
                // and every later item moves down by one.
                if (flagRadioSave){
                    overflowMenu.addMenuItem(getString(R.string.edit_name));
                }

                overflowMenu.addMenuItem(getString(R.string.stations));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.spkmode));
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        // The two branches hold the same actions, with indexes offset by one to
                        // match the menu built above; both must change together if items are added
                        // or reordered.
                        if (flagRadioSave) {
                            if (position == 0) {
                                // Scan: the wheel stays disabled and the local station table is
                                // emptied until the device's scan result (0x8A/0x0D) arrives and
                                // readMSG refills it.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                // Frequency in hundredths of a MHz, the unit the database keys use
                                // (98.1 → 9810).
                                double freq = Float.parseFloat(lblFreq.getText()+"") * 100.0F;
                                // The label still reads the default "RADIO" set by setProg when no
                                // stations are stored, so there is no name to edit.
                                if (lblradiostation.getText().toString().equalsIgnoreCase("radio")) {
                                    return;
                                }
                                openDialogEditName(new radio(lblradiostation.getText().toString(), (int) freq, ""));

                            }else if(position == 2){

                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position",lblFreq.getText().toString());
                                // Opens the station list with the current label text; request code
                                // 1.
                                startActivityForResult(intent, 1);

                            }
                            else if (position == 3) {
                                // Change device: resets the shared mode, returns mode -1 to the
                                // caller with RESULT_OK, and closes the host activity.
                                DarkModeActivity.currentMode = 0;

                                Intent intent = new Intent();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                            else if (position == 4) {
                                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);

                            } else if (position == 5) {
                                // Turn off: sends the mode-17 frame, then leaves the radio screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getFragmentManager().popBackStack();

                            }
                        }else {
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            }
                            else if(position == 1){

                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position",lblFreq.getText().toString());
                                startActivityForResult(intent, 1);

                            }
                            else if (position == 2) {
                                DarkModeActivity.currentMode = 0;

                                Intent intent = new Intent();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                            else if (position == 3) {
                                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);

                            } else if (position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getFragmentManager().popBackStack();

                            }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                // Show the popup menu
                overflowMenu.show();

            }
        });

        dbhelper = new DBHelper(getContext());
        // Frequency values list
        items = new ArrayList<>();


        // Generate frequency values in 0.1 increments
        double min = MIN_FREQ;
        double max = MAX_FREQ;

        // i advances by whole MHz from 87.5. Each pass adds i and then its nine tenth offsets, so
        // 87.5 gives 87.5…88.4 and the next pass starts at 88.5. On i = 107.5, i + 0.5 equals
        // 108.0, and the break ends the list at 108.0 instead of running past the maximum.
        for (double i = min; i <= max; i++) {
            Log.e(CT_RADIO,i+"");
            items.add(String.valueOf(i));
            if (i < max) {
                items.add(String.valueOf(i+0.1));
                items.add(String.valueOf(i+0.2));
                items.add(String.valueOf(i+0.3));
                items.add(String.valueOf(i+0.4));
                items.add(String.valueOf(i+0.5));
                if ((i + 0.5) == max){
                    break;
                }
                items.add(String.valueOf(i+0.6));
                items.add(String.valueOf(i+0.7));
                items.add(String.valueOf(i+0.8));
                items.add(String.valueOf(i+0.9));
            }
        }

        // Populate the WheelView
        mWheelView.setItems(items);
        // Starts at the first value, with the label shown as "87.5 FM" until the device reports
        // its real frequency.
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0)+" FM");

        // Listen for selection changes
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {

            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                // Fires while scrolling and only updates the label; the device is tuned only when
                // the wheel settles, in onWheelItemSelected.
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
                // The settled value, scaled to hundredths and truncated to int (98.1 → 9810), is
                // wrapped in a go-to frame by GoTo.
                float freq = (float) Float.parseFloat(wheelView.getItems().get(position)) * 100;
                byte[] golongan = GoTo((int) freq);
                DarkModeActivity.sendmessage(golongan,CT_RADIO);

            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strips the " FM" suffix the initial label carries, then scales to hundredths as
                // the database stores it.
                double freq = Float.parseFloat((lblFreq.getText()+"").replace(" FM", "")) * 100.0F;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
                // The save dialog opens only for a frequency that is not already a favorite;
                // flagRadioSave reflects the last device report, not the database lookup above.
                if (!flagRadioSave){
                    openDialog((int) freq);
                }
            }
        });
        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup,CT_RADIO);

            }
        });
        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown,CT_RADIO);
            }
        });
        butBazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the shared bazooka flag before the toggle command; the icon itself
                // changes only when the device reports status 0x8B/0x0B.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke,CT_RADIO);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute,CT_RADIO);

            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio,CT_RADIO);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio,CT_RADIO);

            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color,CT_RADIO);
            }
        });

        // A long press sends a random-color command instead of stepping to the next color;
        // returning true stops the normal click from firing too.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color,CT_RADIO);
                return true;
            }
        });


        // Set maximum progress value
        seekBarVolume.setMax(30);

        // Volume range is 0–30, sent as one char.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While moving, each new progress value is sent at once. Touch-down blocks
                // incoming volume reports. Touch-up resends the final value 500 ms later and only
                // then lets reports move the bar again.
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar)v).getProgress()){
                            volumeNow = ((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()),CT_RADIO);

                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the touch to the SeekBar, so the thumb still follows the
                // finger.
                return false;
            }
        });

        return view;
    }
    /**
     * Renames the given station: the name field is pre-filled with the current station label. On
     * confirm, the record is updated, the device is asked for current status again, and the label
     * changes at once. An empty name only shows a toast and keeps the dialog open.
     */
    private void openDialogEditName(radio data){
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        EditText editText = dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblradiostation.getText());
        TextView lblName = dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));
        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button simpan = dialog.findViewById(R.id.ok_button);
        simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = editText.getText().toString();
                if (s.isEmpty()){
                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.fill_name_station),Toast.LENGTH_SHORT).show();
                }else {
                    data.setName(s);
                    dbhelper.updateDBRadio(data);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                    lblradiostation.setText(s);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }
    /**
     * Saves the given frequency (in hundredths) as a new station tagged "FAV" under the typed
     * name. An empty name shows a toast and keeps the dialog open. The dialog is kept in a field
     * so onDestroy can dismiss it.
     */
    private void openDialog(int freq){
        dialogSave    = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        EditText editText = dialogSave.findViewById(R.id.editTextSaveName);
        Button cancel = dialogSave.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });
        Button simpan = dialogSave.findViewById(R.id.ok_button);
        simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = editText.getText().toString();
                if (s.isEmpty()){
                    Toast.makeText(getContext(),getString(R.string.fill_name_station),Toast.LENGTH_SHORT).show();
                }else {
                    radio dataradio = new radio(s, freq, "FAV");
                    dbhelper.insertRadio(dataradio);
                    // Requests current status after the insert; the favorite icon and
                    // flagRadioSave are changed only by setProg, not here.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });
        dialogSave.show();

    }
    // Receives data messages from the device
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "title" extra is only logged; the "databuff" byte frame is what readMSG decodes,
            // and a missing frame is ignored there.
            String action = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+action);
            byte[] mydata = intent.getByteArrayExtra("databuff");
            readMSG(mydata);
        }
    };

    /**
     * Undoes the registration made in onCreateView and closes any open popup or save dialog so
     * neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the broadcast receiver
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu!=null){
            overflowMenu.dismiss();

        }
        if (dialogSave!=null){
            dialogSave.dismiss();
        }
    }

    //method for readind byte from device
    public void readMSG(byte[] info) {
        // The command byte sits at index 3 and the type at index 4, so shorter frames are dropped.
        // Branches that read payload bytes check the longer length they need.
        if (info == null || info.length < 5) {
            return;
        }
        int cmd = info[3];
        int type = info[4];

        // Command 0x8A types 5, 6 and 7 are all answered the same way: by asking the device for
        // its current radio status.
        if (cmd == (byte) 0x8A && type == 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }
        else if (cmd == (byte) 0x8A && type == 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }
        else if (cmd == (byte) 0x8A && type == 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }
        else if (cmd == (byte) 0x8A && type == 0x0C && info.length >= 9) {//STEP
            // Bytes 7–8 are read as one big-endian hex number in hundredths of a MHz. For 0x26
            // 0x52 that is 9810; integer division by 10 gives 981, and dividing by 10.0 gives 98.1
            // for the label. The last digit is dropped, so 9815 also shows 98.1.
            long set_t = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(info,7, 9)), 16);
            float set_f = (int) set_t / 10 / 10.0F;
            setProg(set_f,set_t);
        }
        else if (cmd == (byte) 0x8B && type == 0x06 && info.length >= 7) {//GO TO
            // Same decoding as the step reply, but the frequency sits in bytes 5–6.
            long set_t = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(info,5, 7)), 16);
            float set_f = (int) set_t / 10 / 10.0F;
            Log.e(CT_RADIO,"SET f : "+set_f);
            Log.e(CT_RADIO,"SET t : "+set_t);
            setProg(set_f,set_t);
        }
        else if (cmd == (byte) 0x8B && type == 0x05 && info.length >= 7){
            // Byte 5 is the mute state (0 means not muted) and byte 6 the volume level for the
            // 0–30 bar.
            int statusMute = DarkModeActivity.hexToInt(info[5]);
            int statusVol  = DarkModeActivity.hexToInt(info[6]);

            // Skipped while the user is dragging or within 500 ms of release, so a report cannot
            // snap the thumb back.
            if (flagVolume){
                seekBarVolume.setProgress(statusVol);
            }
            if (statusMute == 0){
                btnMute.setImageResource(R.drawable.ic_volume);
            }else{
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }
        else if (cmd == (byte) 0x8B && type == 0x0B && info.length >= 7){
            // Byte 5 is the bazooka on/off state; byte 6 is the light color code passed on to tint
            // the light button.
            int status = DarkModeActivity.hexToInt(info[5]);
            int bcolor = DarkModeActivity.hexToInt(info[6]);
            if (status == 0){
                butBazz.setImageResource(R.drawable.ic_bazzoke_off);

            }else{
                butBazz.setImageResource(R.drawable.ic_bazzoke_on);

            }
            Constans.changeBgLight(btnLight,bcolor);
        }//STATUS RADIO
        else if (cmd == (byte) 0x8A && type == 0x0D) {

            // A scan result replaces the whole station table and restarts the auto-numbering.
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 gives the payload length; stations are read from index 6 up to length + 4,
            // never past the end of the frame.
            int lenMemoryRadio = DarkModeActivity.hexToInt(info[2]);
            Log.e("lenMemoryRadio", "readMSG: "+(lenMemoryRadio+6));

            for (int i = 6; i < lenMemoryRadio + 5 && i < info.length; i++) {
                int radio = getFMStation(info[i]);
                Log.e("radio", "radio : " + radio);

                // A zero slot is empty. Values outside 8750–10800 are skipped without using a
                // number, so the saved names stay consecutive.
                if (radio != 0) {
                    Log.e("radio", "FM : " + radio);
                    if (radio >= 87.5*100 && radio <= 108.0*100) {
                        radio dataradio = new radio("Radio " + count, radio,"ORI");
                        dbhelper.insertRadio(dataradio);
                        count += 1;

                    }
                }
            }
            // Enable the WheelView after all stations have been stored
            mWheelView.setEnabled(true);
        }

    }

    /**
     * Turns one scan slot into hundredths of a MHz: 0 means empty and returns 0, 1 maps to 8750,
     * and each step adds 10 (0.1 MHz). For example, 106 → 8750 + 1050 = 9800, and anything above
     * 206 lands past 10800.
     */
    public int getFMStation(byte data) {
        int kHz = DarkModeActivity.hexToInt(data);

        if (kHz != 0) {
            return 8750 + ((kHz - 1) * 10);
        }
        return 0;
    }

    /**
     * Shows a device-reported frequency. When any stations are stored, it looks up the name and
     * favorite state by the hundredths key set_t and sets flagRadioSave to match. With an empty
     * table, it shows "RADIO" and an unset favorite icon. Finally it moves the wheel to the entry
     * whose string equals the label.
     */
    private void setProg(float set_f , long set_t) {
        lblFreq.setText(set_f+"");
        Log.e(CT_RADIO, "setProg: " + Double.toString(set_f));
        Log.e(CT_RADIO, "set_t: " + set_t);
        if (dbhelper.getAllDBradio().size() > 0) {
            String text = dbhelper.getRadioWhereFreq(String.valueOf(set_t));
            lblradiostation.setText(text);
            if (!dbhelper.getStateRadio(String.valueOf(set_t))) {
                flagRadioSave = false;

                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            } else {
                flagRadioSave = true;

                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            }
        } else {
            if (dbhelper.getAllDBradio().size() == 0) {
                lblradiostation.setText("RADIO");
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        }
        // Matching is by exact string, so the wheel moves only when the label's float text is
        // spelled the same as an entry in items.
        for (int i=0;i<items.size();i++){
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())){
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO,"setProg items : "+i);
            }
        }
    }

    /**
     * Builds the 8-byte go-to frame: header 0x55 0xAA, fixed bytes 2, 10, 2, the frequency as high
     * and low bytes, and a checksum. A one-byte conversion is placed in the low slot with a zero
     * high byte.
     */
    private byte[] GoTo(int _data) {
        int sum = 0;
        int[] data = {2, 10, 2, 0, 0};
        byte[] dt = DarkModeActivity.intToHexByteArray(_data);
        if(dt.length < 2)
        {
            data[3] = 0x00;
            data[4] = dt[0];
        }
        else {
            data[3] = dt[0];
            data[4] = dt[1];
        }

        byte[] mydata = {0x55, (byte) 0xAA, (byte) data[0], (byte) data[1], (byte) data[2], (byte) data[3], (byte) data[4], 0};
        // Sums indexes 2 through 6, skipping the header and the checksum slot. Bytes are signed,
        // but only the low 8 bits of the total reach the frame.
        for (int i = 2; i < mydata.length-1; i++) {
            sum += mydata[i];
        }
        // The checksum makes the five summed bytes plus itself equal 0 modulo 256. For the bytes
        // 2, 10, 2, 0x26, 0x52 the sum is 134, so the checksum byte is 122 (0x7A), and 134 + 122 =
        // 256.
        int checksum = 0 - sum;

        byte newByte = (byte)checksum; // CHECKSUM

        mydata[mydata.length-1] = newByte;

        return mydata;
    }


}
