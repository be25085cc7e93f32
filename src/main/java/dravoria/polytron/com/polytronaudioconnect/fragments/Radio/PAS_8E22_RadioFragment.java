/*
 * Shows and controls an FM radio through byte messages exchanged with DarkModeActivity. Incoming
 * frames arrive as broadcasts carrying a byte array and go through readMSG. readMSG updates the
 * frequency label, wheel, volume bar, mute and surround icons, or rebuilds the saved-station table
 * in DBHelper. User actions go the other way: buttons, the frequency wheel, the volume bar and the
 * popup menu pass command arrays to DarkModeActivity.sendmessage or open other activities. setProg
 * maps a reported frequency onto the wheel's text items and the station database, and sets
 * flagRadioSave, which shapes the popup menu and the favourite button. onCreateView must run
 * first, because it builds the wheel items, the DBHelper and every view that readMSG touches, and
 * only then registers the receiver.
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

public class PAS_8E22_RadioFragment extends Fragment {

    /**
     * Used as the log tag and as the second argument of every sendmessage call from this screen.
     */
    private static final String CT_RADIO = PAS_8E22_RadioFragment.class.getSimpleName();

    /**
     * Bounds of the wheel's frequency list; readMSG's station check uses the same band scaled by
     * 100, 8750 to 10800.
     */
    private static final double MIN_FREQ = 87.5, MAX_FREQ = 108.0;

    private ImageButton butPrevStation, butNextStation;
    private ImageButton VolDown;
    private ImageButton VolUp;
    private ImageButton btnMute;
    private ImageButton btnEq;
    private ImageButton btnSurround;
    private ImageButton btnSuperbass;
    private ImageButton btnFavorite;
    private ImageButton btnBack;
    private ImageButton modeMenuButton;
    private Button mNavigation;
    private SeekBar seekBarVolume;
    private ImageView icon_radio;
    private TextView lblradiostation, lblFreq;
    /**
     * Text of every wheel position, 206 strings from "87.5" to "108.0"; setProg finds the wheel
     * index by comparing the label text with these strings, so both must be produced in the same
     * text form.
     */
    private List<String> items;
    private WheelView mWheelView;
    private DBHelper dbhelper;
    private Dialog dialogSave;

    /**
     * Set by setProg when getStateRadio reports the current frequency as saved; while true, the
     * menu gains the edit-name entry and the favourite button does not open the save dialog.
     */
    private boolean flagRadioSave;
    /**
     * Cleared while the user touches the volume bar so that volume reports from readMSG do not
     * move the thumb under the finger; set again 500 ms after release.
     */
    private boolean flagVolume = true;

    private LinearLayout layoutSurround;
    private View view;
    private FiraPopupMenu firaPopupMenu;

    /**
     * The framework recreates fragments through this empty public constructor.
     */
    public PAS_8E22_RadioFragment() {
    }

    /**
     * Registered for the "sendingmessage" action in onCreateView and unregistered in onDestroy;
     * only the "databuff" bytes are acted on, and the title extra is just logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] result_byte = intent.getByteArrayExtra("databuff");
            readMSG(result_byte);
        }
    };

    /**
     * Bytes 3 and 4 of a frame select its kind; each branch checks the length before reading past
     * index 4. Frames shorter than five bytes, and pairs that match no branch, are ignored.
     */
    public void readMSG(byte[] result_byte) {
        if (result_byte == null || result_byte.length < 5) {
            return;
        }
        // These three kinds carry no data here; each is answered by passing
        // Constants.getcurstatus_radio to sendmessage.
        if (result_byte[3] == -118 && result_byte[4] == 5) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (result_byte[3] == -118 && result_byte[4] == 6) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (result_byte[3] == -118 && result_byte[4] == 7) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (result_byte[3] == -118 && result_byte[4] == 12) {
            if (result_byte.length < 9) {
                return;
            }
            // Bytes 7 and 8 are turned into hex text by bytesToHex and parsed base 16, so byte 7
            // is the high part; if the text is "2774", nilai is 10100.
            String hasil = DarkModeActivity.bytesToHex(Arrays.copyOfRange(result_byte, 7, 9));
            long nilai = Long.parseLong(hasil, 16);
            // Integer division drops the last digit before the float division: 10105 becomes 1010
            // and then 101.0, while nilai keeps 10105 for the database lookup in setProg.
            float f = (float) (int) (nilai / 10) / 10;
            setProg(f, nilai);
        } else if (result_byte[3] == -117 && result_byte[4] == 6) {
            if (result_byte.length < 7) {
                return;
            }
            // Same conversion as the branch above, but the two frequency bytes sit at indexes 5
            // and 6.
            String hasil = DarkModeActivity.bytesToHex(Arrays.copyOfRange(result_byte, 5, 7));
            long nilai = Long.parseLong(hasil, 16);
            float f = (float) (int) (nilai / 10) / 10;
            Log.e(CT_RADIO, "SET f : " + f);
            Log.e(CT_RADIO, "SET t : " + nilai);
            setProg(f, nilai);
        } else if (result_byte[3] == -117 && result_byte[4] == 5) {
            //FAR FF 07 0B 05 0D 14 FF FF 00 00 47 --> 0D = Mute, 14 = volume 20
            if (result_byte.length < 7) {
                return;
            }
            // Byte 5 is the mute state and byte 6 the volume; a mute value of 0 shows the normal
            // volume icon, and any other value shows the muted icon.
            int mute = DarkModeActivity.hexToInt(result_byte[5]);
            int volume = DarkModeActivity.hexToInt(result_byte[6]);
            // The reported volume is applied straight as progress on the bar's 0 to 30 scale, but
            // skipped while the user is dragging.
            if (flagVolume) {
                seekBarVolume.setProgress(volume);
            }
            if (mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (result_byte[3] == -117 && result_byte[4] == 12) {
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(result_byte));
            if (result_byte.length < 6) {
                return;
            }
            int surround = DarkModeActivity.hexToInt(result_byte[5]);
            Log.e(CT_RADIO, "surround: " + surround);

            // Values other than 0 and 1 leave the surround icon as it was.
            if (surround == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surround == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        } else if (result_byte[3] == -118 && result_byte[4] == 13) {
            // The table is emptied and count reset before refilling, so auto-named stations
            // restart at "Radio 1" and none are duplicated from an earlier list.
            dbhelper.deleteDBRadio();
            count = 1;
            //far ff 0c 08 8d 6d 01 01 01 01 02 01 02 10 1f
            int lenData = DarkModeActivity.hexToInt(result_byte[2]);
            int lenMemoryRadio = lenData + 6;
            Log.e("lenMemoryRadio", "readMSG: " + lenMemoryRadio);
            int end = Math.min(lenMemoryRadio - 1, result_byte.length);
            for (int i = 6; i < end; i++) {
                byte station = result_byte[i];
                int FMRADIO = getFMStation(station);
                Log.e("radio", "radio : " + FMRADIO);
                // getFMStation returns 0 for a zero byte, which marks an empty slot; the range
                // check keeps only 8750 to 10800.
                if (FMRADIO != 0) {
                    Log.e("radio", "FM : " + FMRADIO);
                    if (FMRADIO >= 8750 && FMRADIO <= 10800) {
                        // Stations from the device list are named by count and tagged "ORI",
                        // unlike the "FAV" tag that openDialog stores.
                        radio r = new radio("Radio " + count, FMRADIO, "ORI");
                        dbhelper.insertRadio(r);
                        count++;
                    }
                }
            }
            // Re-enables the wheel that the scan menu entry disabled.
            mWheelView.setEnabled(true);

        } else if (result_byte[3] == -118 && result_byte[4] == 17) {
            if (result_byte.length < 6) {
                return;
            }
            // Status 1 locks the wheel during the scan; any other value unlocks it.
            int status = DarkModeActivity.hexToInt(result_byte[5]); //0 = stop, 1 = start
            Log.e("status autoscan", "status: " + status);
            if (status == 1) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }
        }
    }

    /**
     * Number for the next auto-named station; readMSG and both scan menu entries reset it to 1.
     */
    private int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_8e22_radio, container, false);
        // Listen for messages coming from the device
        IntentFilter filter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app;
        // registration happens each time the view is created.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        butPrevStation = (ImageButton) view.findViewById(R.id.butPrevStation);
        butNextStation = (ImageButton) view.findViewById(R.id.butNextStation);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblradiostation = (TextView) view.findViewById(R.id.lblradiostation);
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);

        // The surround controls are shown only when the device name matches one of these three
        // names, ignoring case.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")))) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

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

                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup width is 244 dp converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));

                // The edit-name entry exists only when flagRadioSave is true, pushing every later
                // entry down by one; the click handler mirrors this with two branches of
                // positions.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }

                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));

                // On two device names "Record" is inserted before the turn-off entry, so turn-off
                // sits at 5 + recordOffset with a saved station, or at 4 + recordOffset without
                // one. Example: saved station on PAS8EF22 gives scan 0, edit 1, stations 2, change
                // device 3, karaoke 4, Record 5, turn off 6.
                final int recordOffset = (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")||(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22"))) ? 1 : 0;
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")||(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22"))){
                   firaPopupMenu.addMenuItem("Record");
                }

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        if (flagRadioSave) {
                            if (position == 0){
                                // The wheel is locked and the table emptied before the scan
                                // command goes out; readMSG unlocks the wheel when the station
                                // list or a scan status other than 1 arrives.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                // The label text times 100 gives the integer frequency key used in
                                // the database. No dialog opens while the label reads "radio" in
                                // any case, which setProg shows when the table is empty.
                                double freq = (Float.parseFloat("" +lblFreq.getText()) * 100);
                                if(!lblradiostation.getText().toString().equalsIgnoreCase("radio")){
                                    radio r = new radio(lblradiostation.getText().toString(), (int) freq, "");
                                    openDialogEditName(r);
                                }

                            } else if (position == 2) {
                                // The current frequency goes to the station list both through
                                // PreferencesUtility and as the "position" extra.
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                            } else if (position == 3) {
                                // Changing device resets currentMode to 0, opens
                                // DeviceListActivity with request code 99, sets FROMCHANGEDEVICE,
                                // and then removes this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if (position == 4) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            } else if (position == 5 + recordOffset) {
                                // Turn-off passes selectMode(17) to sendmessage and then leaves
                                // this screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getFragmentManager().popBackStack();
                            }

                        } else {
                            if (position == 0){
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);

                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if (position == 3) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            }  else if (position == 4 + recordOffset) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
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

        items = new ArrayList<>();

        // Steps in whole units from 87.5; each pass adds freq and its next nine tenths. The pass
        // at 107.5 stops after 108.0, because 107.5 + 0.5 equals MAX_FREQ exactly. That gives 20
        // full blocks of 10 plus 6, so 206 items.
        for (double freq = MIN_FREQ; freq <= MAX_FREQ; freq += 1.0) {
            Log.e(CT_RADIO, "" + freq);
            items.add(String.valueOf(freq));
            if (freq < MAX_FREQ) {
                items.add(String.valueOf(freq + 0.1));
                items.add(String.valueOf(freq + 0.2));
                items.add(String.valueOf(freq + 0.3));
                items.add(String.valueOf(freq + 0.4));
                items.add(String.valueOf(freq + 0.5));
                if ((freq + 0.5) == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(freq + 0.6));
                items.add(String.valueOf(freq + 0.7));
                items.add(String.valueOf(freq + 0.8));
                items.add(String.valueOf(freq + 0.9));
            }
        }

        /**
         * set本地数据
         */
        mWheelView.setItems(items);

        /**
         * 设置选中的位置
         */
        mWheelView.selectIndex(0);

        // The label starts at the first item until the device reports a frequency.
        lblFreq.setText(items.get(0));

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Only the selected callback sends a tune command, built by GoTo from the label
                // value times 100; the changed callback below just updates the label.
                lblFreq.setText(String.format(view.getItems().get(position)));
                float freq = (Float.parseFloat(view.getItems().get(position)) * 100);
                DarkModeActivity.sendmessage(GoTo((int) freq), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frequency key is the label text times 100, cut to an int.
                double freq = (Float.parseFloat("" +lblFreq.getText()) * 100);
                dbhelper.getRadioWhereFreq(String.valueOf((int)freq));
                // The save dialog opens only when setProg has marked the current frequency as not
                // saved.
                if (!flagRadioSave){
                    openDialog((int) freq);
                }

            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_RADIO);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, CT_RADIO);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, CT_RADIO);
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

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        butPrevStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });
        butNextStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });
        // Volume reports from readMSG are used directly as progress, so they share this 0 to 30
        // range.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // While dragging, a command is sent only when the progress differs from
                        // volumeNow, the last value sent, so repeated move events at one step send
                        // nothing new.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = (((SeekBar) v).getProgress());
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        // After release, the delayed task turns volume reports back on and sends
                        // the final progress once more, so the last position goes out even if the
                        // move events missed it.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the SeekBar to handle the touch itself, so the thumb
                // still follows the finger.
                return false;
            }
        });

        return view;
    }

    /**
     * Last volume sent during a drag; compared in ACTION_MOVE to skip unchanged values.
     */
    private int volumeNow;

    /**
     * Edits the name of the saved station at the current frequency, prefilled with the label text.
     * The radio passed in carries the frequency key that updateDBRadio matches on.
     */
    private void openDialogEditName(final radio radio) {

        Dialog d = new Dialog(getContext());
        d.setContentView(R.layout.save_radio);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText editText = (EditText) d.findViewById(R.id.editTextSaveName);
        editText.setText(lblradiostation.getText());
        TextView textView = (TextView) d.findViewById(R.id.lblName);
        textView.setText(getContext().getResources().getString(R.string.edit_station));
        Button btnCancel = (Button) d.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        Button btnOk = (Button) d.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = editText.getText().toString();

                // An empty name only shows a toast and keeps the dialog open.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();

                } else {
                    radio.setName(name);

                    // After the database update the status request is sent again, and the label is
                    // set locally to the new name.
                    dbhelper.updateDBRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblradiostation.setText(name);
                    d.dismiss();
                }

            }
        });

        d.show();

    }

    /**
     * Saves the current frequency under a typed name. The dialog is kept in dialogSave so that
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

        Button btnOk = (Button) dialogSave.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {

                    // Stored with the "FAV" tag, then the status request is sent so the screen can
                    // reflect the saved state.
                    radio radio = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);

                    dialogSave.dismiss();

                }

            }
        });


        dialogSave.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the popup and save dialog are dismissed so
        // they do not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * Maps a station slot byte to a frequency key in hundredths. With n as the value hexToInt
     * gives, the result is 8750 + (n - 1) × 10: n = 1 gives 8750 and n = 3 gives 8770. Zero
     * returns 0, which readMSG treats as empty.
     */
    public int getFMStation(byte fmByte) {
        int hasil = DarkModeActivity.hexToInt(fmByte);
        if ((hasil != 0)) {
            hasil = hasil - 1;
            double result = (hasil * 10);
            result = 8750 + result;
            return (int) result;
        }
        return 0;
    }

    private void setProg(float f, long nilai) {
        lblFreq.setText("" + f);
        Log.e(CT_RADIO, "setProg: " + Double.toString(f));
        Log.e(CT_RADIO, "set_t: " + nilai);
        // With any stations stored, the label shows the stored name for nilai and the favourite
        // icon follows getStateRadio. With none, the label shows "RADIO" and the icon shows not
        // saved.
        if (dbhelper.getAllDBradio().size() > 0) {
            String radiostation = dbhelper.getRadioWhereFreq(String.valueOf(nilai));
            lblradiostation.setText(radiostation);
            if (dbhelper.getStateRadio(String.valueOf(nilai))) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            lblradiostation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }
        // Moves the wheel to the item whose text equals the label; if no item matches, the wheel
        // stays where it was.
        for (int i=0; i<items.size(); i++){
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())){
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : "+i);
            }
        }
    }

    // Builds the tune-to-frequency command; the last byte is a negated sum checksum
    private byte[] GoTo(int sta) {
        // Frame layout: 0x55, 0xAA, 2, 10, 2, two frequency bytes, then the checksum, eight bytes
        // in all.
        byte[] bytesSta = DarkModeActivity.intToHexByteArray(sta);
        byte[] b = new byte[8];
        int index = 0;
        byte checksum = 0;
        b[index++] = (byte) (0x55);
        b[index++] = (byte) (0xAA);
        b[index++] = (byte) (2);
        b[index++] = (byte) (10);
        b[index++] = (byte) (2);

        // A single-byte result from intToHexByteArray is padded with a leading zero, so the
        // frequency always fills two bytes.
        if (bytesSta.length < 2) {
            b[index++] = (byte) (0x00);
            b[index++] = bytesSta[0];
        } else {
            b[index++] = bytesSta[0];
            b[index++] = bytesSta[1];
        }
        // Bytes 2 to 6 are summed with byte wraparound, and the negated sum makes bytes 2 to 7 add
        // up to 0 modulo 256. Example: with frequency bytes 0x27 and 0x7E, the sum 2 + 10 + 2 + 39
        // + 126 = 179 wraps to -77, so the checksum is 77.
        for (int i = 2; i < b.length - 1; i++) {
            checksum += b[i];
        }

        checksum = (byte) (0 - checksum);

        b[index] = checksum;
        return b;
    }

}
