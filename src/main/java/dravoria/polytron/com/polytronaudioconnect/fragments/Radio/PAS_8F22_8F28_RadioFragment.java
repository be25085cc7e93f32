/*
 * Runs the FM radio screen of a connected audio device: byte packets arriving by a local broadcast
 * are parsed in readMSG, which updates the frequency label, wheel, volume bar and mute, light and
 * surround buttons, while user actions become packets sent through DarkModeActivity.sendmessage. A
 * frequency travels as an integer equal to the wheel value times 100 (100.4 is 10040), both in the
 * GoTo packet and in the station database. setProg maps such a value back onto the wheel and looks
 * up its saved name and favourite state in DBHelper. The receiver is registered in onCreateView
 * and unregistered in onDestroy, so broadcasts reach readMSG only between those two calls.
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

/**
 * Fragment whose views, database helper and frequency list are all created in onCreateView, so
 * readMSG and setProg depend on that method having run first.
 */
public class PAS_8F22_8F28_RadioFragment extends Fragment {

    /**
     * Tag passed with every outgoing packet and used for logging.
     */
    private static final String CT_RADIO = PAS_8F22_8F28_RadioFragment.class.getSimpleName();
    private View view;
    private ImageButton btnBack,btnSurround,btnFavorite,btnEq,VolDown,btnMute,VolUp,butPrevStation,butNextStation,btnLight,btnSuperbass;
    /**
     * Running number for the names "Radio 1", "Radio 2" and so on given to stations read from
     * device memory; reset to 1 before each autoscan and each memory read.
     */
    private int count = 1;
    private DBHelper dbhelper;
    private ImageView icon_radio;
    private TextView lblFreq,lblradiostation;
    /**
     * True when the frequency last shown by setProg is a saved favourite; it adds the edit-name
     * entry to the popup menu and stops the favourite button from opening the save dialog.
     */
    private boolean flagRadioSave;
    private SeekBar seekBarVolume;
    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Last volume sent while dragging, so an unchanged progress value during ACTION_MOVE sends
     * nothing.
     */
    private int volumeNow;
    private Button mNavigation;
    private WheelView mWheelView;
    /**
     * Wheel labels from 87.5 to 108.0 in 0.1 steps, filled in onCreateView; setProg searches it by
     * exact string match.
     */
    private List<String> items;
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    private Dialog dialogSave;
    /**
     * False while the user holds the volume bar, so volume status packets don't move the thumb
     * under the finger.
     */
    private boolean flagVolume=true;
    private LinearLayout layoutSurround;

    /**
     * Dispatches on bytes 3 and 4 of a packet; Java bytes are signed, so -118 and -117 match the
     * raw values 0x8A and 0x8B. Packets shorter than 5 bytes are ignored, and branches that read
     * further bytes check the length first where shown.
     */
    public void readMSG(byte[] mgs) {
        if (mgs == null || mgs.length < 5) {
            return;
        }
        int cmd1 = mgs[3];
        int cmd2 = mgs[4];
        // These three replies only ask the device for the current radio status again; the answer
        // returns through this same method.
        if(cmd1 == -118 && cmd2 == 5){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
        }
        else if(cmd1 == -118 && cmd2 == 6){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
        }
        else if(cmd1 == -118 && cmd2 == 7){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
        }

        else if(cmd1 == -118 && cmd2 == 0xc && mgs.length >= 7){ //SET TUNER STATUS
            // Bytes 7 and 8 form a 16-bit value in hex text; for example 0x27 0x38 gives "2738",
            // which parses to 10040.
            String hex = DarkModeActivity.bytesToHex(Arrays.copyOfRange(mgs, 7, 9));
            long set_t = Long.parseLong(hex, 16);
            // The cast applies to set_t, so integer division drops the last digit before the float
            // divide: 10040 gives 1004 and then 100.4, and 10045 also gives 100.4.
            float set_f = (int) set_t / 10 / 10f;
            setProg(set_f, set_t);
        }

        else if(cmd1 == -117 && cmd2 == 6){ //STATUS SOURCE

            // Same conversion as the tuner branch, but the value sits in bytes 5 and 6.
            String hex = DarkModeActivity.bytesToHex(Arrays.copyOfRange(mgs, 5, 7));
            long set_t = Long.parseLong(hex, 16);
            float set_f = (int) set_t / 10 / 10f;

            Log.e(CT_RADIO, "SET f : "+set_f);
            Log.e(CT_RADIO, "SET t : "+set_t);

            setProg(set_f, set_t);
        }

        else if(cmd1 == -117 && cmd2 == 5 && mgs.length >= 7){
            // Byte 5 is the mute state and byte 6 the volume, which is fed straight into the seek
            // bar (maximum 30).
            int mute = DarkModeActivity.hexToInt(mgs[5]);
            int vol = DarkModeActivity.hexToInt(mgs[6]);
            // Skipped while the user is dragging the bar, so the thumb does not jump back to the
            // device's older value.
            if(flagVolume){
                seekBarVolume.setProgress(vol);
            }
            if(mute == 0){
                btnMute.setImageResource(R.drawable.ic_volume);
            }else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }

        //GETRADIO
        else if(cmd1 == -118 && cmd2 == 13){  //READ MEMORY FM

            // The memory reply replaces the whole stored list, including favourites, before the
            // stations are inserted again.
            dbhelper.deleteDBRadio();

            count = 1;

            // Byte 2 holds the payload length; station bytes are read from index 6 up to index
            // length+4, capped at the array end, so a length of 10 reads indexes 6 to 14.
            int lenMemoryRadio = DarkModeActivity.hexToInt(mgs[2]);
            Log.e("lenMemoryRadio", "readMSG: "+(lenMemoryRadio+6   ) );

            int endMemoryRadio = Math.min(lenMemoryRadio + 5, mgs.length);
            for (int i = 6; i < endMemoryRadio; i++) {

                int FM = getFMStation(mgs[i]);
                Log.e("radio", "radio : "+FM );

                // A zero byte is an empty slot and is skipped; stations outside 8750..10800 are
                // also dropped, so count numbers only the stored ones.
                if(FM != 0){

                    Log.e("radio", "FM : "+FM );

                    if(FM >= 8750 && FM <=10800){
                        radio item = new radio("Radio "+count,FM,"ORI");
                        dbhelper.insertRadio(item);
                        count++;
                    }
                }
            }

            // Re-enables the wheel that the autoscan menu entry disabled.
            mWheelView.setEnabled(true);
        }

        //radio autoscan
        else if(cmd1 == -118 && cmd2 == 17 && mgs.length >= 6){
            int value = DarkModeActivity.hexToInt(mgs[5]); //1 start 0 stop
            Log.e("status autoscan", "status: "+value);
            if(value == 1){
                // Blocks tuning by wheel while the device reports that a scan is running.
                mWheelView.setEnabled(false);
            }else{
                mWheelView.setEnabled(true);
            }
        }

        else if(cmd1 == -117 && cmd2 == 0xb && mgs.length >= 7){

            int next_bg_color = MusicService2.hexToInt(mgs[6]);

            // Byte 6 chooses the colour that Constans.changeBgLight applies to the light button.
            Constans.changeBgLight(btnLight,next_bg_color);

        }
        else if(cmd1 == -117 && cmd2 == 0xc && mgs.length >= 6){ //surround

            Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(mgs));

            int val = DarkModeActivity.hexToInt(mgs[5]);
            Log.e(CT_RADIO, "surround: "+val );

            // Values other than 0 and 1 leave the surround icon unchanged.
            if(val == 0){
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            }else if(val == 1){
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }

        }


    }

    /**
     * Turns a memory slot byte into a frequency times 100, stepping 10 per slot from 8750: slot 1
     * is 8750 (87.5), slot 26 is 9000 and slot 206 is 10800; 0 stays 0, meaning empty.
     */
    public int getFMStation(byte value){
        int mgsvale = DarkModeActivity.hexToInt(value);
        int fm = 0;
        if (mgsvale != 0) {
            return fm = ((mgsvale - 1) * 10 + 8750);

        }
        return fm;
    }

    /**
     * Receives every "sendingmessage" broadcast and passes its "databuff" bytes to readMSG, which
     * returns at once on null.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("title");
            byte[] msg = intent.getByteArrayExtra("databuff");
            Log.e("USB", "onReceive: " + message);
            readMSG(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_pas_8f22_8f28_radio, container, false);

        // Registered here and unregistered in onDestroy; both SDK branches make the same
        // non-exported registration.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        butPrevStation = view.findViewById(R.id.butPrevStation);
        butNextStation = view.findViewById(R.id.butNextStation);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnLight = view.findViewById(R.id.light);
        btnSurround = view.findViewById(R.id.surround);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnFavorite = view.findViewById(R.id.btnFav);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);


        //surround
        layoutSurround = view.findViewById(R.id.layout_surround);
        // Surround controls are shown only for these two device names and hidden for every other
        // device.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")){
            layoutSurround.setVisibility(View.VISIBLE);
        }else{
            layoutSurround.setVisibility(View.GONE);
        }


        lblFreq = view.findViewById(R.id.lblFrequency);
        lblradiostation = view.findViewById(R.id.lblradiostation);

        mWheelView = view.findViewById(R.id.wheelview);

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround,CT_RADIO); //surround
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the radio screen by popping this fragment off the back stack.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A short press asks the device for the next light colour and a long press for a
                // random one; the icon itself changes only when the device answers.
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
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
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is 244 dp converted to pixels for the current screen density.
                int measuredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244.0F, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, measuredWidth);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name entry is added only for a saved station, so every later entry's
                // position moves up by one when flagRadioSave is true.
                if(flagRadioSave){
                    firaPopupMenu .addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                // the "edit name" entry only exists for a saved station, which shifts the later positions
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // flagRadioSave is read again at click time; it matches the menu only if
                        // no status packet changed it while the menu was open.
                        if(flagRadioSave){
                            if (position == 0){
                                // Autoscan disables the wheel and empties the database; the wheel
                                // comes back when a memory-read or scan-stop packet arrives.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
                            }else if (position == 1){
                                // The label text times 100 gives the database key for the station,
                                // for example "100.4" gives about 10040.
                                double progressFloat = Float.parseFloat(lblFreq.getText() + "") * 100;
                                // A station still showing the placeholder "RADIO" (case ignored)
                                // cannot be renamed.
                                if (!lblradiostation.getText().toString().equalsIgnoreCase("radio") ) {
                                    openDialogEditName(new radio(lblradiostation.getText().toString(),(int)progressFloat,""));
                                }
                            }else if (position == 2){
                                // The current frequency is both stored in preferences and passed
                                // to the station list as the "position" extra.
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                            }else if (position == 3){
                                // Resets the mode, opens the device list and then pops this
                                // fragment, so the radio screen is gone when the list closes.
                                DarkModeActivity.currentMode = 0;
                                Intent openAct = new Intent(PAS_8F22_8F28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(openAct, 99);
                                Constans.FROMCHANGEDEVICE=true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }else if (position == 4){
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            }else if (position == 5){
                                // Sends the package built by selectMode(17) and then leaves the
                                // radio screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_RADIO);
                                getFragmentManager().popBackStack();
                            }
                        }else{
                            if (position == 0){
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
                            }
                            else if (position == 1){
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                            }else if (position == 2){
                                DarkModeActivity.currentMode = 0;
                                Intent openAct = new Intent(PAS_8F22_8F28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(openAct, 99);
                                Constans.FROMCHANGEDEVICE=true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }else if (position == 3){
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            }else if (position == 4){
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

        dbhelper = new DBHelper(getContext());

        //Format frequencies list
        items = new ArrayList<String>();
        // Each full pass adds ten labels from freq to freq+0.9, so 87.5 gives 87.5 to 88.4, and
        // freq then moves on to 88.5. The last pass, at 107.5, stops after adding 108.0, which
        // gives 206 labels in all.
        for (double freq = MIN_FREQ; freq <= MAX_FREQ; freq += 1.0) {
            Log.e(CT_RADIO,""+freq);
            items.add(String.valueOf(freq));
            // With freq at 108.0 or above nothing more is added; this guard and the check on
            // freq+0.5 both end the list at MAX_FREQ.
            if (freq < MAX_FREQ) {
                items.add(String.valueOf(freq + 0.1));
                items.add(String.valueOf(freq + 0.2));
                items.add(String.valueOf(freq + 0.3));
                items.add(String.valueOf(freq + 0.4));
            } else {
                break;
            }
            items.add(String.valueOf(freq + 0.5));
            // freq is 87.5 plus whole numbers, so freq+0.5 is exact and this equality test is
            // reached at 107.5.
            if ((freq + 0.5) == MAX_FREQ) {
                break;
            }
            items.add(String.valueOf(freq + 0.6));
            items.add(String.valueOf(freq + 0.7));
            items.add(String.valueOf(freq + 0.8));
            items.add(String.valueOf(freq + 0.9));
        }

        mWheelView.setItems(items);
        // The wheel starts at 87.5 until the first status packet makes setProg move it.
        mWheelView.selectIndex(0);
        lblFreq.setText(""+items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, int position) {
                // A finished selection updates the label and tunes the device, using the label
                // times 100 (for example 100.4 gives about 10040).
                lblFreq.setText(String.format(parent.getItems().get(position)));

                double progressFloat = Float.parseFloat(parent.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo((int) progressFloat),CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView parent, int position) {
                // While scrolling only the label changes; nothing is sent until the wheel settles.
                lblFreq.setText(String.format(parent.getItems().get(position)));
            }
        });


        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label times 100 is the key that openDialog stores for a new favourite.
                double progressFloat = Float.parseFloat(lblFreq.getText() + "") * 100;

                dbhelper.getRadioWhereFreq(String.valueOf((int)progressFloat));
                // The save dialog opens only when setProg last reported this frequency as not
                // saved; for a saved one the tap does nothing here.
                if (!flagRadioSave){
                    openDialog((int) progressFloat);
                }
            }
        });



        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume and mute buttons send fixed commands; the icon and bar are updated later
                // from the device's volume status packet.
                DarkModeActivity.sendmessage(Constants.voldown,CT_RADIO);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup,CT_RADIO);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute,CT_RADIO);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Equalizer and superbass screens open as activities over this fragment and slide
                // in from the right.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        butPrevStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Station stepping is done on the device; the new frequency arrives back through
                // readMSG and setProg.
                DarkModeActivity.sendmessage(Constants.prevstation_radio,CT_RADIO);
            }
        });

        butNextStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio,CT_RADIO);
            }
        });


        // The volume range here is 0 to 30, matching the value the volume status packet writes
        // into the bar.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Stops incoming volume status from moving the bar until 500 ms after the
                        // finger lifts.
                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //TURUNAN ATAU KENAIKAH
                        if(volumeNow!=seekBarVolume.getProgress()){
                            volumeNow = seekBarVolume.getProgress();
                            // Sends each new value during the drag, so the device follows the
                            // finger step by step.
                            byte[] next_package = DarkModeActivity.setVolume((char)volumeNow);
                            DarkModeActivity.sendmessage(next_package,CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the bar accepts status packets again and the final position
                        // is sent once more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                byte[] defaultVolume = DarkModeActivity.setVolume((char)seekBarVolume.getProgress());
                                DarkModeActivity.sendmessage(defaultVolume,CT_RADIO);

                            }
                        },500);
                        break;
                }

                // Returning false leaves the touch to the SeekBar's own handling, so its progress
                // still follows the finger.
                return false;
            }
        });


        return view;
    }

    /**
     * Renames the station shown now, keeping its frequency and using the current label as the
     * starting text; an empty name only shows a toast and keeps the dialog open.
     */
    private void openDialogEditName(radio item){
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText editText = dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblradiostation.getText());
        TextView lblName = dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));
        Button cancel  = dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button ok  = dialog.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editText.getText().toString();
                if (name.isEmpty()){
                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.fill_name_station),Toast.LENGTH_SHORT).show();
                }else{
                    item.setName(name);
                    // The database row is updated first, then a status request makes setProg
                    // refresh the label and favourite icon from the saved data.
                    dbhelper.updateDBRadio(item);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                    lblradiostation.setText(name);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * Asks for a name and stores the given frequency times 100 as a "FAV" station; the dialog is
     * kept in dialogSave so onDestroy can dismiss it.
     */
    private void openDialog(int value){
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText editText = dialogSave.findViewById(R.id.editTextSaveName);

        Button cancel  = dialogSave.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });

        Button ok  = dialogSave.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editText.getText().toString();
                if (name.isEmpty()){
                    Toast.makeText(getContext(),getString(R.string.fill_name_station),Toast.LENGTH_SHORT).show();
                }else{
                    // The new row is stored with type "FAV", unlike the "ORI" rows written from
                    // device memory.
                    radio item = new radio(name,value,"FAV");
                    dbhelper.insertRadio(item);
                    //refresh
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                    dialogSave.dismiss();
                }

            }
        });
        dialogSave.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView, and closes any popup or save dialog
        // still showing.
        requireContext().unregisterReceiver(broadcastReceiver);
        if(firaPopupMenu!=null){
            firaPopupMenu.dismiss();
        }
        if(dialogSave!=null){
            dialogSave.dismiss();
        }
    }


    /**
     * Builds the 8-byte tune packet: a 0x55 0xAA header, bytes 2 to 4 fixed at 2, 0x0A and 2, the
     * frequency in bytes 5 and 6, and a checksum in byte 7.
     */
    private byte[] GoTo(int cmdgoto) {
        byte[] bytes = DarkModeActivity.intToHexByteArray(cmdgoto);

        byte[] next_package = new byte[8];
        next_package[0] = (byte) 0x55;
        next_package[1] = (byte) 0xAA;
        next_package[2] = (byte) 2;
        next_package[3] = (byte) 0xA;
        next_package[4] = (byte) 2;

        // When the helper returns a single byte it is placed in byte 6 and byte 5 is set to zero.
        if (bytes.length < 2) {
            next_package[5] = 0x0;
            next_package[6] = bytes[0];
        } else {
            next_package[5] = bytes[0];
            next_package[6] = bytes[1];
        }

        // checksum: negated sum of bytes 2..6
        int CS = 0;
        for (int i = 2; i < next_package.length - 1; i++) {
            CS = CS + next_package[i];
        }

        // Negating the signed sum makes the low byte of the sum of bytes 2 to 7 zero; with 0x27
        // and 0x38 in bytes 5 and 6 the sum is 109, and byte 7 becomes (byte) -109, which is 0x93.
        next_package[7] = (byte) (0 - CS);
        return next_package;
    }

    /**
     * Shows the reported frequency, looks up its saved name and favourite state by the times-100
     * key, and moves the wheel to the matching label.
     */
    private void setProg(float set_f, long set_t) {

        lblFreq.setText(""+set_f);

        String strfreq = Double.toString(set_f);
        Log.e(CT_RADIO, "setProg: "+ strfreq);
        Log.e(CT_RADIO, "set_t: "+ set_t);

        // With an empty database the name falls back to "RADIO" and flagRadioSave keeps its
        // previous value.
        if(dbhelper.getAllDBradio().size() > 0){
            String radioName = dbhelper.getRadioWhereFreq(String.valueOf(set_t));
            lblradiostation.setText(radioName);

            if (dbhelper.getStateRadio(String.valueOf(set_t))){
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            }else{
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }

        }else if (dbhelper.getAllDBradio().size() == 0){
            lblradiostation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }


        for (int n=0;n<items.size();n++){

            // Matching is exact text equality with the float label, so a value with no identical
            // wheel entry leaves the wheel where it was.
            if (items.get(n).equalsIgnoreCase(lblFreq.getText().toString())){
                mWheelView.selectIndex(n);
                Log.e(CT_RADIO, "setProg items : "+n);
            }
        }
    }

}
