/*
 * Drives the FM radio screen for a connected audio device: it turns incoming status frames into
 * screen state and turns user actions into command frames. Frames arrive as byte arrays through a
 * broadcast receiver that onCreateView registers and onDestroy unregisters, and readMSG dispatches
 * them on bytes 3 and 4 to update the frequency, wheel position, volume, mute, surround and stored
 * station list. Every outgoing command goes through DarkModeActivity.sendmessage, tagged with this
 * class's simple name. Station names and favourite state live in DBHelper; setProg looks them up
 * whenever the device reports a frequency, and the flagRadioSave it sets decides both the popup
 * menu's layout and whether the favourite button opens the save dialog.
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

public class PAS_8EF22_RadioFragment extends Fragment {
    /**
     * Used both as the log tag and as the sender tag passed with every sendmessage call from this
     * screen.
     */
    private static final String CT_RADIO = PAS_8EF22_RadioFragment.class.getSimpleName();
    View view;

    private ImageButton butPrevStation,
                        butNextStation;

    private SeekBar seekBarVolume;

    private ImageButton VolDown,VolUp,btnMute,btnEq,btnSurround;
    private Button mNavigation;

    private TextView lblFreq,lblradiostation;
    private ImageButton btnFavorite;
    private ImageButton modeMenuButton,btnBack,btnSuperbass;
    private FiraPopupMenu firaPopupMenu;

    /**
     * Wheel labels from MIN_FREQ to MAX_FREQ in steps of 0.1, built once in onCreateView; setProg
     * finds a reported frequency by matching its text against these strings.
     */
    private List<String> items;
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;

    private WheelView mWheelView;
    private Dialog dialogSave;
    private DBHelper dbhelper;
    /**
     * True when the database reports the current frequency as saved (getStateRadio in setProg); it
     * adds the edit-name entry to the popup menu and stops the favourite button from opening the
     * save dialog.
     */
    private boolean flagRadioSave;

    /**
     * Next number for auto-named stations ("Radio 1", "Radio 2", ...) stored from a memory-list
     * frame; reset to 1 whenever a scan starts or a new list arrives.
     */
    private int count = 1;

    private ImageView icon_radio;

    private LinearLayout layoutSurround;

    /**
     * Dispatches one incoming frame on its bytes 3 and 4; each branch that reads further bytes
     * checks the array length first, so a short frame of a known type is ignored instead of
     * throwing.
     */
    public void readMSG(byte[] szData)
    {
        byte pciStartFlag, pciType;
        // Anything shorter than five bytes cannot hold both dispatch bytes and is dropped.
        if (szData == null || szData.length < 5) {
            return;
        }
        pciStartFlag = szData[3];
        pciType = szData[4];

        // Java bytes are signed, so the dispatch byte is compared with negative literals; frame
        // types 5, 6 and 7 carry no data here and only cause a fresh status request, whose reply
        // arrives later as another frame.
        if((pciStartFlag == -118) && (pciType == 5)){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
        }else if((pciStartFlag == -118) && (pciType == 6)){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
        }else if((pciStartFlag == -118) && (pciType == 7)){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
        }else if((pciStartFlag == -118) && (pciType == 12) && szData.length >= 9){
            // Bytes 7 and 8 are read big-endian through a hex string, giving a value in hundredths
            // of a MHz.
            long radio_status = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(szData,7,9)),16);
            // The cast binds before the division, so this is integer division that drops the last
            // digit: 10135 becomes 1013, and the next step gives 101.3.
            int radio_status_temp = (int) radio_status / 10;
            float text_status = radio_status_temp / 10.0f ;
            // The float goes to the label and wheel, while the raw value (for example 10130) is
            // the key for the station database lookup.
            setProg(text_status,radio_status);
        } else if( (pciStartFlag == -117) && (pciType == 6) && szData.length >= 7){
            // Same decoding as the type-12 frame, but the frequency sits in bytes 5 and 6.
            long radio_status = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(szData,5,7)),16);
            int radio_status_temp = (int) radio_status / 10;
            float text_status = radio_status_temp / 10.0f ;
            Log.e(CT_RADIO, "SET f : "+text_status);
            Log.e(CT_RADIO, "SET t : "+radio_status);
            setProg(text_status,radio_status);

        } else if( (pciStartFlag == -117) && (pciType == 5) && szData.length >= 7){
            int mute_status = DarkModeActivity.hexToInt(szData[5]);
            int volume_status = DarkModeActivity.hexToInt(szData[6]);

            // While the user is dragging the seek bar, flagVolume is false, so device reports
            // don't pull the thumb away from the finger.
            if(flagVolume) {
                seekBarVolume.setProgress(volume_status);
            }

            // Zero means not muted; any other value shows the muted icon.
            if(mute_status == 0){
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }

        } else if((pciStartFlag == -117) && (pciType == 12) && szData.length >= 6){
            Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(szData) );
            int surround_now = DarkModeActivity.hexToInt(szData[5]);
            Log.e(CT_RADIO, "surround: "+surround_now);

            // Only 0 and 1 change the icon; any other value leaves the current surround icon as it
            // is.
            if(surround_now == 0){
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surround_now == 1){
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }

        } else if((pciStartFlag == -118) && (pciType == 13)){

            // A memory-list frame replaces the whole stored list, so the table is cleared and
            // numbering restarts before the new entries are inserted.
            dbhelper.deleteDBRadio();
            count = 1;

            // Byte 2 gives the length; the loop reads slots from index 6 up to len+4, and never
            // past the end of the array. For len 10 that is nine slot bytes, indices 6 to 14.
            int len_radio = DarkModeActivity.hexToInt(szData[2]);
            Log.e("lenMemoryRadio", "readMSG: "+ (len_radio + 6));
            for(int i = 6;i < len_radio+5 && i < szData.length;i++){

                int radio_n = getFMStation(szData[i]);
                Log.e("radio", "radio : "+radio_n);

                // A zero slot is empty, and values outside 8750..10800 (87.5 to 108.0 MHz in
                // hundredths) are skipped; only stored stations advance count, so names stay
                // consecutive.
                if(!(radio_n == 0))
                {
                    Log.e("radio","FM : "+radio_n);
                    if((radio_n >= 8750) && (radio_n <= 10800))
                    {
                        radio radio = new radio("Radio " + count, radio_n,"ORI");
                        dbhelper.insertRadio(radio);
                        count++;

                    }
                }
            }
            // Receiving the list ends the scan, so the wheel disabled when the scan started is
            // usable again.
            mWheelView.setEnabled(true);
        } else if((pciStartFlag == -118) && (pciType == 17) && szData.length >= 6) {

            int status_scan_now = DarkModeActivity.hexToInt(szData[5]);
            Log.e("status autoscan", "status: "+status_scan_now );

            // Status 1 means a scan is running, and the wheel is locked so the user cannot tune
            // mid-scan; any other value unlocks it.
            if(status_scan_now == 1){
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }

        }
    }

    /**
     * Every "sendingmessage" broadcast is handed to readMSG with its "databuff" byte array; the
     * "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+action);
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_8e22_radio, container, false);

        IntentFilter filter = new IntentFilter("sendingmessage");
        // From Android 13 on, a non-exported receiver is registered, so only broadcasts from
        // inside the app reach it; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver,filter);
        }

        butPrevStation = view.findViewById(R.id.butPrevStation);
        butNextStation = view.findViewById(R.id.butNextStation);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnSurround = view.findViewById(R.id.surround);
        btnSuperbass = view.findViewById(R.id.btn_superbass);

        btnFavorite = view.findViewById(R.id.btnFav);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);

        lblFreq = view.findViewById(R.id.lblFrequency);
        lblradiostation = view.findViewById(R.id.lblradiostation);
        layoutSurround = view.findViewById(R.id.layout_surround);

        // The surround row is shown only for these three device names and hidden for every other
        // device.
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") ||
        Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")  ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22"))
        {
            layoutSurround.setVisibility(View.VISIBLE);
        } else
        {
            layoutSurround.setVisibility(View.GONE);
        }

        mWheelView = (WheelView) view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the radio screen by popping this fragment, with an exit animation and no
                // enter animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup width is 244 dp converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,244,getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name entry is inserted as the second item only for saved stations,
                // which shifts every later item down by one; the click handler below mirrors this
                // with two position maps.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The saved-station map has seven positions with edit name at 1; the other
                        // map has six, with the same actions starting from stations at 1.
                        if (flagRadioSave){
                           switch (position){
                               case 0 :
                                   // Starting a scan locks the wheel, clears the stored list and
                                   // resets numbering before the device is asked to scan; the
                                   // wheel is unlocked again by a list frame or a scan status
                                   // other than 1.
                                   mWheelView.setEnabled(false);
                                   count = 1;
                                   dbhelper.deleteDBRadio();
                                   DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
                                   break;
                               case 1 :
                                   // The label text is turned into hundredths of a MHz to match
                                   // the database key, so "87.5" becomes 8750.
                                   double get_fre = Float.parseFloat(""+ lblFreq.getText()) * 100;
                                   // The default "RADIO" label, shown when nothing is stored, is
                                   // never offered for renaming.
                                   if (!lblradiostation.getText().toString().equalsIgnoreCase("radio")){
                                       radio radios = new radio(lblradiostation.getText().toString(),(int) get_fre,"");
                                       openDialogEditName(radios);
                                   }
                                   break;
                               case 2 :
                                   PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                   Intent intent_list = new Intent(getContext(),ListRadioActivity.class);
                                   intent_list.putExtra("position",lblFreq.getText().toString());
                                   startActivityForResult(intent_list, 1);
                                   break;
                               case 3 :
                                   // Resets the current mode and marks that the device list was
                                   // opened from here before this fragment is popped.
                                   DarkModeActivity.currentMode = 0;
                                   Intent mode_intent = new Intent(PAS_8EF22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                   startActivityForResult(mode_intent, 99);
                                   Constans.FROMCHANGEDEVICE = true;
                                   getFragmentManager().popBackStack();
                                   getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                   break;
                               case 4 :
                                   Intent intent_SD = new Intent(getContext(),KaraokeActivity.class);
                                   startActivityForResult(intent_SD,1);
                                   break;
                               case 5 :
                                   Intent mdoe_intent = new Intent(PAS_8EF22_RadioFragment.this.view.getContext(), RecordActivity.class);
                                   startActivityForResult(mdoe_intent, 99);
                                   Log.e("record menu", "onMenuItemClick: record" );

                                   break;

                               case 6 :
                                   // Sends the selectMode(17) command and then leaves the radio
                                   // screen.
                                   DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_RADIO);
                                   getFragmentManager().popBackStack();
                                   Log.e("power menu", "onMenuItemClick: power" );
                                   break;
                           }
                        }else {
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio,CT_RADIO);
                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent_list = new Intent(getContext(),ListRadioActivity.class);
                                intent_list.putExtra("position",lblFreq.getText().toString());
                                startActivityForResult(intent_list, 1);
                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent mode_intent = new Intent(PAS_8EF22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(mode_intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            } else if (position == 3){
                                Intent intent_SD = new Intent(getContext(),KaraokeActivity.class);
                                startActivityForResult(intent_SD,1);
                            } else if (position == 4){
                                Intent mdoe_intent = new Intent(PAS_8EF22_RadioFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(mdoe_intent, 99);
                                Log.e("record menu", "onMenuItemClick: record");
                            } else if (position == 5){
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),CT_RADIO);
                                    getFragmentManager().popBackStack();
                                    Log.e("power menu", "onMenuItemClick: power" );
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

        // Created after the listeners are set but before any broadcast is likely to reach readMSG
        // and setProg, which both use it.
        dbhelper =  new DBHelper(getContext());

        items = new ArrayList<>();

        // Starting at 87.5 and adding 1.0 stays exact in binary, so each pass adds the ten tenths
        // of one MHz. Twenty full passes give 87.5 to 107.4, the last pass adds 107.5 to 108.0,
        // making 206 entries.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i += 1.0) {
            Log.e(CT_RADIO, "" + i);
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // 107.5 + 0.5 equals 108.0 exactly, so the loop stops at MAX_FREQ instead of
                // adding 108.1 to 108.5.
                if(i + 0.5 == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }

        mWheelView.setItems(items);
        mWheelView.selectIndex(0); // sama dengan default selected
        lblFreq.setText(items.get(0));

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                // While the wheel is still scrolling, only the label follows it; no command is
                // sent until the wheel settles.
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {

                lblFreq.setText(String.format(wheelView.getItems().get(position)));
                float freq = Float.parseFloat(wheelView.getItems().get(position));
                // The settled label is converted to hundredths of a MHz (87.5 becomes 8750) and
                // sent as a GoTo frame; the device's reply then passes through readMSG and
                // setProg.
                int freq_int = (int) (freq * 100);
                DarkModeActivity.sendmessage(GoTo(freq_int),CT_RADIO);

            }
        });



        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frequency is turned into the same hundredths value used as the database key
                // before the save dialog is opened.
                double get_fre = Float.parseFloat(""+ lblFreq.getText()) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int)get_fre));
                // The save dialog opens only for frequencies not already saved, as last decided by
                // setProg.
                if(!flagRadioSave){
                    openDialog((int)get_fre);
                }

            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                Intent eq_intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(eq_intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sb_intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(sb_intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.surround,CT_RADIO);
                Log.e("minta surround", Constants.surround.toString() );
            }
        });

        butPrevStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.prevstation_radio,CT_RADIO);
            }
        });

        butNextStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.nextstation_radio,CT_RADIO);
            }
        });

        // The device volume range is 0 to 30, and volume reports from readMSG are set directly on
        // this bar.
        seekBarVolume.setMax(30);

        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener returns false, so the SeekBar still handles every touch and moves
                // its own progress; this code only adds device commands around the drag.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // hold back device volume updates while dragging
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Half a second after release, device reports are allowed back and the
                        // final position is sent once more, so the device ends on the value where
                        // the finger lifted.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)view).getProgress()),CT_RADIO);
                            }
                        }, 500); // delay 0.5 detik
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // volumeNow remembers the last value sent, so a drag sends one command per
                        // step change instead of one per move event.
                        if(volumeNow != seekBarVolume.getProgress()){
                            volumeNow = seekBarVolume.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),CT_RADIO);
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        return view;

    }

    /**
     * volumeNow holds the last volume sent during a drag; flagVolume is false from touch-down
     * until 500 ms after release.
     */
    private int volumeNow;
    private boolean flagVolume = true;

    /**
     * Renames a saved station: the dialog is prefilled with the current station label and, on
     * save, updates the database row for the given radio's frequency.
     */
    private void openDialogEditName(radio radios) {
        final Dialog editnameDialog = new Dialog(getContext());
        editnameDialog.setContentView(R.layout.save_radio);
        editnameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText editTextName = editnameDialog.findViewById(R.id.editTextSaveName);
        editTextName.setText(lblradiostation.getText());
        TextView titleDialog = editnameDialog.findViewById(R.id.lblName);
        titleDialog.setText(getContext().getResources().getString(R.string.edit_station));
        Button btnCancel = editnameDialog.findViewById(R.id.cancel_button);
        Button btnSave = editnameDialog.findViewById(R.id.ok_button);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editnameDialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nLok = editTextName.getText().toString();
                // An empty name is rejected with a toast and the dialog stays open.
                if (nLok.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                }

                radios.setName(nLok);
                dbhelper.updateDBRadio(radios);
                // After the database update a status request is sent, so the following frequency
                // report makes setProg re-read the stored name and favourite state.
                DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                lblradiostation.setText(nLok);
                editnameDialog.dismiss();

            }
        });

        editnameDialog.show();
    }

    /**
     * Saves the given frequency (in hundredths of a MHz) as a new station tagged "FAV" under the
     * name typed by the user.
     */
    private void openDialog(int freq) {

        // Kept in a field, not a local, so onDestroy can dismiss it if it is still showing.
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText editTextSaveName = dialogSave.findViewById(R.id.editTextSaveName);
        Button btnCancel = dialogSave.findViewById(R.id.cancel_button);
        Button btnSave = dialogSave.findViewById(R.id.ok_button);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nLok = editTextSaveName.getText().toString();
                if (nLok.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                }

                radio radioSave = new radio(nLok,freq,"FAV");
                dbhelper.insertRadio(radioSave);
                // The status request that follows the insert makes setProg refresh the station
                // label and favourite icon from the new row.
                DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                dialogSave.dismiss();


            }
        });

        dialogSave.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; after this point readMSG receives no more
        // frames.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();

        if (dialogSave != null)
            dialogSave.dismiss();
    }

    /**
     * Maps a memory slot value to hundredths of a MHz in 0.1 MHz steps from 87.5: 1 gives 8750, 2
     * gives 8760, 206 gives 10800. Zero is returned unchanged and means an empty slot.
     */
    public int getFMStation(byte value) {
        int valueConvert = DarkModeActivity.hexToInt(value);
        if (valueConvert != 0) {
            return 8750 + (10 * (valueConvert - 1));
        } else {
            return 0;
        }
    }

    /**
     * text_status is the frequency in MHz for the label and wheel; status is the raw hundredths
     * value used as the database key.
     */
    private void setProg(float text_status, long status) {

        lblFreq.setText(""+text_status);
        Log.e(CT_RADIO, "setProg: " + Double.toString(text_status));
        Log.e(CT_RADIO, "set_t: "+status);

        // With stored stations, the name and saved state come from the database for this exact
        // frequency; with none, the label falls back to "RADIO" and the favourite icon is cleared,
        // while flagRadioSave keeps its last value.
        if(dbhelper.getAllDBradio().size() > 0 ) {

            String stations = dbhelper.getRadioWhereFreq(String.valueOf(status));
            lblradiostation.setText(stations);
            boolean state = dbhelper.getStateRadio(String.valueOf(status));
            if(state){
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }

        }else if(dbhelper.getAllDBradio().size() == 0){
            lblradiostation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // The wheel is moved only when the label text equals an item string, ignoring case; if
        // nothing matches, the wheel stays where it was.
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).equalsIgnoreCase(lblFreq.getText().toString())){
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }

    }

    /**
     * Builds an eight-byte tune command for a frequency in hundredths of a MHz, for example 8750
     * for 87.5.
     */
    private byte[] GoTo(int freq){
        byte DATA_PLAYLOAD[] = DarkModeActivity.intToHexByteArray(freq);
        byte DATA[] = new byte[8];
        DATA[0] = (byte) 0x55;
        DATA[1] = (byte) 0xAA;
        DATA[2] = (byte) 0x02;    //PCI Low
        DATA[3] = (byte) 0x0A;    //PCI Hi
        DATA[4] = (byte) 0x02;
        // A one-byte result is placed in the low payload byte, with a zero high byte in front of
        // it.
        if(DATA_PLAYLOAD.length < 2){
            DATA[5] = (byte)0x00;
            DATA[6] = DATA_PLAYLOAD[0];
        }else {
            DATA[5] = DATA_PLAYLOAD[0];
            DATA[6] = DATA_PLAYLOAD[1];
        }
        // checksum: negated sum of bytes 2..6
        byte sumChk = 0;
        // The sum is kept in a byte, so it wraps modulo 256; negating it makes bytes 2 through 7
        // add up to zero modulo 256. With payload bytes 0x22 and 0x2E the sum is 2+10+2+34+46=94,
        // so the last byte is -94, that is 0xA2.
        for (int i = 2; i < DATA.length-1; i++) {
            sumChk+=DATA[i];
        }

        DATA[DATA.length-1] = (byte) (0-sumChk);

        return DATA;
    }


}
