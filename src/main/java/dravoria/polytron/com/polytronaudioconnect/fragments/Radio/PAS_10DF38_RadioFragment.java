/*
 * Drives a radio screen for a connected audio device: user actions become byte frames sent through
 * DarkModeActivity.sendmessage, and frames coming back arrive as "sendingmessage" broadcasts that
 * readMSG decodes to update the frequency label, tuning wheel, volume bar and button icons.
 * Frequencies are kept as integers in hundredths of a MHz (87.5 MHz is 8750) for the database and
 * outgoing frames, and as one-decimal strings for the wheel and label. setProg is the shared path
 * that both frequency replies go through, and it reads DBHelper to name the station and set
 * flagRadioSave. That flag also decides which items the overflow menu shows and how the click
 * positions map to actions.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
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

public class PAS_10DF38_RadioFragment extends Fragment {

    /**
     * Sent as the second argument of every sendmessage call here and used as a log tag.
     */
    private static final String CT_RADIO = "PAS_10DF38_RadioFragment";
    private SeekBar seekBarVolume;
    private TextView lblFreq, lblRadioStation;
    /**
     * These buttons are either bound to click handlers in onCreateView or recoloured by readMSG
     * replies.
     */
    private ImageButton btnPrev, btnNext, btnVolDown, btnVolUp, btnFavorite, btnSuperbass,btnLight,btnMute;
    private ImageButton btnSurround, btnEq,modeMenuButton, btnBack;
    private ImageView icon_radio;
    private DBHelper dbhelper;
    /**
     * Holds only the "save favourite" dialog from openDialog, so readMSG and onDestroy can dismiss
     * it. The edit-name dialog is local and is not tracked here.
     */
    private Dialog dialog;
    private View view;
    /**
     * Number for the next auto-named "Radio N" entry. It is reset to 1 before an auto-scan and
     * before a memory list is rebuilt.
     */
    private int count = 1;
    /**
     * While false (the finger is on the volume bar), incoming volume replies do not move the
     * thumb, so the device cannot fight the user's drag.
     */
    private boolean flagVolume  = true;
    /**
     * Set by setProg from the database for the current frequency. When true, the menu gains an
     * "edit name" entry at index 1 and the favourite dialog is not offered.
     */
    private boolean flagRadioSave;
    /**
     * Last volume value sent during a drag, so ACTION_MOVE sends a frame only when the value has
     * actually changed.
     */
    private int volumeNow;
    /**
     * Tuning range in MHz. It bounds the wheel items, and the same limits (times 100) filter
     * stations loaded from device memory.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    private WheelView mWheelView;
    /**
     * Wheel labels from 87.5 to 108.0 in 0.1 steps, 206 entries, built once in onCreateView.
     * setProg finds the wheel index by string match against these.
     */
    private List<String> items;
    private FiraPopupMenu overflowMenu;



    /**
     * Decodes one frame from the device: byte 3 picks the group and byte 4 the command, and each
     * branch reads its payload from fixed offsets after that. Bytes are sign-extended into int,
     * and the constants are cast to byte so they are sign-extended the same way. Without the cast,
     * a constant such as 0x8a (138) would never equal the int value of the byte (-118).
     */
    public void readMSG(byte[] buff) {

        int id = buff[3];
        int cmd = buff[4];


        // Each of these three replies only triggers a fresh status request; the state itself
        // arrives later in a frequency reply handled below.
        if (id == ( byte ) 0x8a && cmd == ( byte ) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (id == ( byte ) 0x8a && cmd == ( byte ) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (id == ( byte ) 0x8a && cmd == ( byte ) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (id == ( byte ) 0x8a && cmd == ( byte ) 0x11) {

            // A status of 1 locks the wheel, so the user cannot retune while the device reports
            // this state. Any other value unlocks it.
            int status = DarkModeActivity.hexToInt(buff[5]);
            Log.e("status autoscan", "status: " + status);

            if (status == 1) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);

            }

        } else if (id == ( byte ) 0x8a && cmd == ( byte ) 0x0C) {

            // Bytes 7 and 8 are turned into a hex string and parsed back as one number, high byte
            // first. For example, bytes 0x27 and 0x7E give 0x277E = 10110.
            byte[] freqByte = Arrays.copyOfRange(buff, 7, 9);
            String freq = DarkModeActivity.bytesToHex(freqByte);
            long freqStation = Long.parseLong(freq, 16);

            // The cast binds before the division. 10110 / 10 gives 1011, then 1011 / 10f gives
            // 101.1 for the label, so the last digit of the raw value is dropped.
            int proses = ( int ) freqStation / 10;
            setProg(proses/10f, freqStation);

        } else if (id == ( byte ) 0x8b && cmd == ( byte ) 0x06) {

            // Same decoding as above, but the two frequency bytes sit at offsets 5 and 6 in this
            // reply.
            byte[] freqByte = Arrays.copyOfRange(buff, 5, 7);
            String freq = DarkModeActivity.bytesToHex(freqByte);
            long freqStation = Long.parseLong(freq, 16);
            int proses = ( int ) freqStation / 10;

            setProg(proses/10f, freqStation);

        } else if (id == ( byte ) 0x8b && cmd == ( byte ) 0x05) {

            // Byte 5 is a mute flag (0 shows the volume icon, anything else the muted icon) and
            // byte 6 the volume, which fits the seek bar's 0..30 range.
            int mute = DarkModeActivity.hexToInt(buff[5]);
            int volume = DarkModeActivity.hexToInt(buff[6]);
            if (flagVolume)
                seekBarVolume.setProgress(volume);

            if (mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }

        } else if (id == ( byte ) 0x8b && cmd == ( byte ) 0x0c) {
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));

            // Only the values 0 and 1 change the icon; any other value leaves it as it was.
            int surr = DarkModeActivity.hexToInt(buff[5]);
            Log.e("TAG", "surround: " + surr);
            if (surr == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surr == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }

        }else if(id == ( byte ) 0x8b && cmd == ( byte ) 0x0B){

            DarkModeActivity.hexToInt(buff[5]);
            // Only byte 6 is used: it is passed as the level for recolouring the light button.
            int level = DarkModeActivity.hexToInt(buff[6]);
            Constans.changeBgLight(btnLight,level);

        } else if (id == ( byte ) 0x8a && cmd == ( byte ) 0x0d) {

            // Rebuilds the stored station list from the device's memory: the table is cleared
            // first, so entries not in this frame disappear.
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 gives the length. Slots are read from offset 6 up to offset len + 4, so len 5
            // reads offsets 6..9, four stations.
            int lenMemoryRadio = DarkModeActivity.hexToInt(buff[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));

            for (int i = 6; i < lenMemoryRadio + 5; i++) {
                int radio = getFMStation(buff[i]);
                Log.e("radio", "radio : " + radio);

                if (radio != 0) {
                    Log.e("radio", "FM : " + radio);
                    // Only non-empty slots inside 8750..10800 are stored. They are named in order
                    // of acceptance ("Radio 1", "Radio 2", ...) and tagged "ORI", while user
                    // favourites use "FAV".
                    if (radio >= 87.5 * 100 && radio <= 108.0 * 100) {
                            radio object_radio = new radio("Radio " + count, radio, "ORI");
                            dbhelper.insertRadio(object_radio);
                            count++;

                    }
                }
            }
            // Unlocks the wheel that the scan menu action disabled, now that the list is in.
            mWheelView.setEnabled(true);
        }
        // This is a separate if-chain from the one above. Either of these two replies closes the
        // save dialog if it is open.
        if (id == ( byte ) 0x81 && cmd == ( byte ) 0x03) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (id == ( byte ) 0x81 && cmd == ( byte ) 0x02) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Every "sendingmessage" broadcast is taken as a device frame in the "databuff" extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_10df38_radio, container, false);


        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered as not exported, so only broadcasts from this app reach it. The matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);

        btnVolDown = ( ImageButton ) view.findViewById(R.id.volume_down);
        btnVolUp = ( ImageButton ) view.findViewById(R.id.volume_up);
        btnSuperbass = ( ImageButton ) view.findViewById(R.id.btn_superbass);
        btnMute = (ImageButton)view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);

        btnLight = (ImageButton)view.findViewById(R.id.light);
        btnEq = ( ImageButton ) view.findViewById(R.id.equalizer);


        seekBarVolume = ( SeekBar ) view.findViewById(R.id.seekbar_volume);
        lblFreq = ( TextView ) view.findViewById(R.id.lblFrequency);
        lblRadioStation = ( TextView ) view.findViewById(R.id.lblradiostation);
        btnSurround = ( ImageButton ) view.findViewById(R.id.surround);
        mWheelView =  view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the radio screen by popping this fragment, with the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });

        // Only sends the toggle request; the icon changes when the device's surround reply arrives
        // in readMSG.
        btnSurround.setOnClickListener(v -> {
            DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
            Log.e("minta surround", Constants.surround.toString());

        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getting window dimensions
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // defining width of the popup menu as 244dp
                int width = ( int ) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // defining overflow menu
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);

                // adding items
                overflowMenu.addMenuItem(getString(R.string.scan_radio));

                //if ada dataRadio
                if (flagRadioSave) {
                    overflowMenu.addMenuItem(getString(R.string.edit_name));
                }

                overflowMenu.addMenuItem(getString(R.string.stations));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem( getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(getString(R.string.turn_off));

                // set the item click listener here
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Menu positions shift by one depending on flagRadioSave, because "edit
                        // name" is inserted at index 1 only in that case. Both branches must stay
                        // in step with the addMenuItem order above.
                        if (flagRadioSave) {
                            if (position == 0) {
                                // Auto-scan: the wheel is locked and the stored list cleared
                                // before the request. The 0x0d memory reply later refills the list
                                // and unlocks the wheel.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                // Turns the label into hundredths of a MHz, e.g. "101.1" becomes
                                // 10110, the unit the database uses.
                                float frq1 = Float.parseFloat(lblFreq.getText() + "") * 100;
                                //if ada radio
                                if (!(lblRadioStation.getText().toString()).equalsIgnoreCase("radio")) {
                                    radio radio = new radio(lblRadioStation.getText().toString(), (int) frq1, "");
                                    openDialogEditName(radio);
                                }
                            } else if (position == 2) {
                                // The current frequency is saved in preferences and also passed as
                                // the "position" extra so the station list can mark it.
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());

                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position",lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                // Switching device resets the mode, opens the device picker, flags
                                // the change in Constans and removes this screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                            else if (position == 4) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            }
                            else if (position == 5) {
                                // Sends the frame DarkModeActivity.selectMode builds for 17 and
                                // plays the exit animation.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);

                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());

                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position",lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                            else if (position == 3) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            }

                            else if (position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        // The helper must exist before any readMSG branch or setProg call reaches the database, so
        // it is created before the wheel is populated.
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Each pass adds i and i+0.1..i+0.4, then i+0.5 (the next whole MHz). If that equals 108.0
        // the loop ends, otherwise it adds i+0.6..i+0.9. From 87.5 that is 21 passes: 20 full
        // passes of 10 items and a last one of 6, giving 206 items.
        for(double i = MIN_FREQ ; i<= MAX_FREQ ; i+=1.0){
            Log.e(CT_RADIO,i+"");
            items.add(String.valueOf(i));

            if(i <MAX_FREQ){
                items.add(String.valueOf(i+0.1));
                items.add(String.valueOf(i+0.2));
                items.add(String.valueOf(i+0.3));
                items.add(String.valueOf(i+0.4));
                double half = i+0.5;
                items.add(String.valueOf(half));
                if(half == MAX_FREQ){
                    break;
                } else {
                    items.add(String.valueOf(i+0.6));
                    items.add(String.valueOf(i+0.7));
                    items.add(String.valueOf(i+0.8));
                    items.add(String.valueOf(i+0.9));
                }
            }
        }
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        // The initial label carries " FM", while later updates from the wheel or setProg do not.
        // That is why the favourite handler strips the suffix before parsing.
        lblFreq.setText(items.get(0)+ " FM");
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Fires when scrolling settles: the label is updated and a tune frame is sent for
                // the value times 100, e.g. "95.3" gives GoTo(9530).
                lblFreq.setText(String.format(view.getItems().get(position)));
                float frq1 = Float.parseFloat(view.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo(( int ) frq1), CT_RADIO);

            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // Fires during scrolling and only updates the label; no frame is sent until the
                // selection settles.
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });


        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the suffix, which only the initial label has, so parsing works in both
                // label formats.
                float frq1 = Float.parseFloat(lblFreq.getText().toString().replace(" FM", "").trim()) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf(( int ) frq1));

                // The save dialog is offered only while flagRadioSave, set by the last setProg, is
                // false.
                if (!flagRadioSave) {
                    openDialog(( int ) frq1);
                }

            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume buttons only send step requests; the bar follows when the device's
                // volume reply arrives.
                DarkModeActivity.sendmessage(Constants.volup, CT_RADIO);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_RADIO);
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
            public void onClick(View view) {
                // A short press asks for the next colour and a long press for a random one. The
                // background follows the device's light reply in readMSG.
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);


            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });


        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color,CT_RADIO);
                return true;
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // Volume range 0..30; the value is cast to char when it is passed to setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false below lets the SeekBar process the same event after this
                // listener. getProgress therefore reads the value from before the current event,
                // which is why a final value is sent 500 ms after ACTION_UP.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The delay gives the bar time to settle before incoming volume replies
                        // are allowed to move it again. The thumb's position at that moment is
                        // what gets sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                int progress = seekBarVolume.getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(( char ) progress), CT_RADIO);
                            }
                        }, 500);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume(( char ) volumeNow), CT_RADIO);
                        }
                        break;
                }
                return false;
            }
        });

        return view;
    }



    /**
     * Opens the rename dialog prefilled with the current station name. An empty name shows a toast
     * and keeps the dialog open. Otherwise the given radio (matched by frequency) gets the new
     * name in the database, a status request is sent, and the label updates at once.
     */
    private void openDialogEditName(radio radio) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText etSave = dialog.findViewById(R.id.editTextSaveName);
        etSave.setText(lblRadioStation.getText());

        TextView title = dialog.findViewById(R.id.lblName);
        title.setText(getContext().getResources().getString(R.string.edit_station));

        Button btCancel = dialog.findViewById(R.id.cancel_button);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btOk = dialog.findViewById(R.id.ok_button);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etSave.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(name);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the save dialog and stores it in the dialog field so device replies can close it. OK
     * with an empty name shows a toast and keeps the dialog open. Otherwise a "FAV" entry is
     * inserted at frq1 (hundredths of a MHz) and a status request is sent.
     */
    private void openDialog(int frq1) {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText etSave = dialog.findViewById(R.id.editTextSaveName);

        Button btCancel = dialog.findViewById(R.id.cancel_button);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btOk = dialog.findViewById(R.id.ok_button);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etSave.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    radio radio = new radio(name, frq1, "FAV");
                    dbhelper.insertRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreateView. The menu and save dialog are also
        // dismissed so their windows do not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);

        if(overflowMenu!=null)
            overflowMenu.dismiss();

        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * Turns a device memory slot into hundredths of a MHz: slot value 1 is 8750 and each step adds
     * 10 (0.1 MHz), so 36 gives 9100. A value of 0 means an empty slot and returns 0.
     */
    public int getFMStation (byte a){

        int station = DarkModeActivity.hexToInt(a);
        if (station != 0) {
            return (( station - 1 ) * 10) + 8750;
        }

        return 0;
    }

    /**
     * Shows the tuned frequency and syncs the other state to it. With stations stored, the label
     * takes the database name for raw and the favourite icon and flagRadioSave follow
     * getStateRadio. With none stored, the label shows "RADIO" and the icon is off, but
     * flagRadioSave is left as it was.
     */
    private void setProg(float freq, long raw) {
        lblFreq.setText("" + freq);
        Log.e(CT_RADIO, "setProg: " + Double.toString(freq));

        if (dbhelper.getAllDBradio().size() > 0) {
            String rs = dbhelper.getRadioWhereFreq(String.valueOf(raw));
            lblRadioStation.setText(rs);

            if (dbhelper.getStateRadio(String.valueOf(raw))) {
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

        // The wheel moves only if the label text equals one of the items ignoring case. If nothing
        // matches, the wheel keeps its previous index.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune frame: a 0x55 0xAA header, three fixed bytes, then the frequency in
     * bytes 5 and 6, with a high byte of 0 when the converter returns a single byte.
     */
    private byte[] GoTo(int freq) {
        byte[] data = new byte[8];
        byte checksum = 0;
        byte[] hex = DarkModeActivity.intToHexByteArray(freq);

        data[0] = 0x55;
        data[1] = ( byte ) 0xaa;
        data[2] = 0x02;
        data[3] = 0x0a;
        data[4] = 0x02;
        if(hex.length < 2){
            data[5] = 00;
            data[6] = hex[0];
        }
        else{
            data[5] = hex[0];
            data[6] = hex[1];
        }
        // checksum over bytes 2..6, stored as its negation
        for (int i = 2; i < 7; i++) {
            checksum += data[i];
        }

        // Makes bytes 2..7 sum to 0 mod 256. For example, with frequency bytes 0x27 and 0x7E the
        // sum is 2+10+2+39+126 = 179, so byte 7 is 77.
        data[7] = ( byte ) (0 - checksum);

        return data;
    }
}
