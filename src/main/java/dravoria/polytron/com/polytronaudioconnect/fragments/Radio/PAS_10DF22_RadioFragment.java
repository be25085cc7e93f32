/*
 * Runs the FM radio screen for a connected audio device. Taps on the buttons, the frequency wheel,
 * the volume bar and the overflow menu become command byte arrays passed to
 * DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts, and readMSG
 * parses their "databuff" bytes to update the screen. Scanned and saved stations live in DBHelper;
 * setProg reads them to label the tuned frequency and sets flagRadioSave, which changes both the
 * menu layout and whether the favorite button offers a save dialog. Frequencies appear as MHz text
 * on screen and as integers in hundredths of a megahertz (10150 for 101.5) in the database and in
 * commands.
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

public class PAS_10DF22_RadioFragment extends Fragment {

    private ImageButton btnPrev, btnNext, btnVolDown, btnVolUp, btnSuperbass, btnMute, btnFavorite, btnLight, btnEq, btnBack, btnSurround,
            modeMenuButton;
    private SeekBar seekBarVolume;
    private TextView lblFreq, lblRadioStation;
    private WheelView mWheelView;
    private ImageView icon_radio;
    /**
     * Wheel labels built once in onCreateView; setProg searches this list by text to move the
     * wheel to a reported frequency.
     */
    private List<String> items;
    /**
     * Number for the next "Radio N" name given to imported stations; reset to 1 before each scan
     * and each import.
     */
    private int count = 1;
    private FiraPopupMenu overflowMenu;
    private static final String CT_RADIO = "PAS_10DF22_RadioFragment";
    /**
     * flagRadioSave is true when the tuned frequency is a saved station and is set only in
     * setProg. flagVolume starts true and lets incoming volume reports move the seek bar; it is
     * false while the user's finger is on the bar.
     */
    private boolean flagRadioSave, flagVolume = true;
    /**
     * Last volume sent during a drag, so repeated move events with the same progress send nothing
     * new.
     */
    private int volumeNow;
    private DBHelper dbhelper;
    /**
     * Kept as a field so device acknowledgements in readMSG and onDestroy can close the save
     * dialog.
     */
    private Dialog dialogSave;
    /**
     * Band limits in MHz for building the wheel labels; the import filter in readMSG uses the
     * matching hundredths 8750 and 10800.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;


    public PAS_10DF22_RadioFragment() {
        // Required empty public constructor
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch views
     * directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    private View view;

    /**
     * Frames shorter than 5 bytes are ignored. Byte 3 selects the command type and byte 4 the id,
     * and each branch that reads further bytes checks the length first. The acknowledgement check
     * at the end is a separate if, so it runs for every frame whatever the first chain matched.
     */
    public void readMSG(byte data[]) {
        if (data == null || data.length < 5) {
            return;
        }
        byte temp_cmdtype = data[3];
        byte temp_cmdid = data[4];
        // These three ids carry no data used here; each is answered by requesting the current
        // radio status.
        if (temp_cmdtype == ((byte) 0x8A) && (temp_cmdid == 5)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (temp_cmdtype == ((byte) 0x8A) && (temp_cmdid == 6)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (temp_cmdtype == ((byte) 0x8A) && (temp_cmdid == 7)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (temp_cmdtype == ((byte) 0x8A) && (temp_cmdid == 17) && data.length > 5) {
            // A value of 1 locks the wheel so the user cannot tune during an autoscan; any other
            // value unlocks it.
            int stateAutoscanRadio = DarkModeActivity.hexToInt(data[5]);
            Log.e("status autoscan", "status: " + stateAutoscanRadio);
            if (stateAutoscanRadio == 1) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }
        } else if (temp_cmdtype == ((byte) 0x8A) && (temp_cmdid == 12) && data.length >= 9) {
            // Bytes 7 and 8 are parsed as one base-16 number in hundredths of MHz. Dividing by 10
            // as a long and then by 10f keeps one decimal, so g = 10150 becomes 1015 and then
            // 101.5, and g = 10155 also gives 101.5 because the long division drops the last
            // digit. g itself is passed on unchanged for database lookups.
            long g = Long.parseLong((DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 7, 9))), 16);
            float y = ((int) (g / 10) / 10f);
            setProg(y, g);
        } else if (temp_cmdtype == ((byte) 0x8B) && (temp_cmdid == 6) && data.length >= 7) {
            // Same decoding as the 0x8A/12 branch, but the frequency sits in bytes 5 and 6.
            long g = Long.parseLong((DarkModeActivity.bytesToHex(Arrays.copyOfRange(data, 5, 7))), 16);
            float y = ((int) (g / 10) / 10f);
            setProg(y, g);
        } else if (temp_cmdtype == ((byte) 0x8B) && (temp_cmdid == 5) && data.length > 6) {

            // Byte 5 is the mute flag and byte 6 the volume level. The level is applied only while
            // flagVolume is true, so the thumb does not jump under a dragging finger.
            int mute = DarkModeActivity.hexToInt(data[5]);
            int g = DarkModeActivity.hexToInt(data[6]);
            if (flagVolume) {
                seekBarVolume.setProgress(g);

            }
            if (mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (temp_cmdtype == ((byte) 0x8B) && (temp_cmdid == 12) && data.length > 5) {
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
            int surround = DarkModeActivity.hexToInt(data[5]);
            Log.e("TAG", "surround: " + surround);
            // Only 0 and 1 change the icon; any other value leaves it as it was.
            if (surround == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surround == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        } else if (temp_cmdtype == ((byte) 0x8B) && (temp_cmdid == 11) && data.length > 6) {
            int efekRGB = DarkModeActivity.hexToInt(data[5]);
            int gerakan = DarkModeActivity.hexToInt(data[6]);
            // Only byte 6 is used; it is handed to Constans.changeBgLight to restyle the light
            // button.
            Constans.changeBgLight(btnLight, gerakan);


        } else if (temp_cmdtype == ((byte) 0x8A) && (temp_cmdid == 13)) {
            // Station memory import replaces the whole stored list. data[2] is read as a length L,
            // and slots are read from index 6 while i < L + 5 and i stays inside the array, so L =
            // 4 reads bytes 6, 7 and 8. Each slot goes through getFMStation. Results outside
            // 8750..10800, including empty slots that decode to 0, are skipped. Kept stations are
            // named Radio 1, Radio 2 and so on with type "ORI".
            dbhelper.deleteDBRadio();
            count = 1;
            int lenMemoryRadio = DarkModeActivity.hexToInt(data[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            for (int i = 6; i < (lenMemoryRadio) - 1 + (6) && i < data.length; i++) {
                int radioID = getFMStation(data[i]);
                Log.e("radio", "radio : " + radioID);
                if (radioID != 0)
                    Log.e("radio", "FM : " + radioID);
                if (radioID < 8750 || radioID > 10800) {
                } else {
                    radio r = new radio("Radio " + count, radioID, "ORI");
                    dbhelper.insertRadio(r);
                    count++;
                }
            }

            // Unlocks the wheel that the scan menu action locked before requesting the scan.
            mWheelView.setEnabled(true);

        }
        // Ids 2 and 3 under type 0x81 both close the save dialog if it is showing, which ends a
        // save started from openDialog.
        if (temp_cmdtype == ((byte) 0x81) && (temp_cmdid == 3)) {
            if (dialogSave != null && dialogSave.isShowing()) {
                dialogSave.dismiss();
            }
        } else {
            if (temp_cmdtype == ((byte) 0x81) && (temp_cmdid == 2)) {
                if (dialogSave != null && dialogSave.isShowing()) {
                    dialogSave.dismiss();
                }
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_10df22_radio, container, false);
        // On API 33 and above the receiver is registered through ContextCompat as not exported, so
        // only broadcasts sent from within the app reach it. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblRadioStation = (TextView) view.findViewById(R.id.lblradiostation);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);

        mWheelView = (WheelView) view.findViewById(R.id.wheelview);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);

        // Pops this fragment and plays the slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Popup height of 244dp converted to pixels for the current display density.
                float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                int h = (int) height;
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, h);
                overflowMenu.addMenuItem(getString(R.string.scan_radio));
                // "Edit name" is added only when the tuned frequency is saved, which shifts every
                // later item down by one. The click handler keeps two matching index tables, so
                // adding or reordering items here means changing both.
                if (flagRadioSave) {
                    overflowMenu.addMenuItem(getString(R.string.edit_name));
                }
                overflowMenu.addMenuItem(getString(R.string.stations));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem("Record");
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        // Indexes for the seven-item layout that includes "Edit name".
                        if (flagRadioSave) {
                            switch (i) {
                                case 0:
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);

                                    break;
                                case 1:
                                    // Frequency is read back from the label text and scaled to
                                    // hundredths; the int cast truncates rather than rounds.
                                    // Editing is skipped when the label shows the placeholder
                                    // "radio" in any letter case, which setProg sets as "RADIO"
                                    // when the database is empty.
                                    float currFreq = Float.parseFloat(lblFreq.getText() + "");
                                    double freq = currFreq * 100;
                                    if (!(lblRadioStation.getText().toString()).equalsIgnoreCase("radio")) {
                                        radio r = new radio(lblRadioStation.getText().toString(), (int) freq, "");
                                        openDialogEditName(r);
                                    }
                                    break;

                                case 2:
                                    // The current frequency is stored in preferences and also
                                    // passed as the "position" extra before the station list
                                    // opens.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent i_act_device = new Intent(getContext(), ListRadioActivity.class);
                                    i_act_device.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(i_act_device, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 3:
                                    // Resets currentMode, opens DeviceListActivity with request
                                    // code 99, sets Constans.FROMCHANGEDEVICE, and then pops this
                                    // fragment.
                                    DarkModeActivity.currentMode = 0;
                                    Intent i_devices = new Intent(PAS_10DF22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(i_devices, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent i_karaoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(i_karaoke, 1);

                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 5:
                                    Intent i_record = new Intent(PAS_10DF22_RadioFragment.this.view.getContext(), RecordActivity.class);
                                    startActivityForResult(i_record, 99);
                                    break;
                                case 6:
                                    // Sends selectMode(0x11) and plays the exit animation without
                                    // popping the fragment.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;


                            }
                        } else {
                            // Six-item layout: the same actions as above, shifted up one index
                            // because "Edit name" is absent.
                            if (i == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);

                            } else if (i == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent i_act_device = new Intent(getContext(), ListRadioActivity.class);
                                i_act_device.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(i_act_device, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            } else if (i == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent i_devices = new Intent(PAS_10DF22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(i_devices, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (i == 3) {
                                Intent i_karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i_karaoke, 1);

                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (i == 4) {
                                Intent i_record = new Intent(PAS_10DF22_RadioFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(i_record, 99);


                            } else if (i == 5) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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

        // The receiver above is already registered, but broadcasts are delivered on the main
        // thread, which is busy in this method. So readMSG cannot run before dbhelper, items and
        // the views are assigned.
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<String>();
        // Builds labels in 0.1 steps. Each pass adds firstFreq and then firstFreq plus 0.1 through
        // 0.9, and then advances by 1.0, so the first pass from 87.5 covers 87.5 to 88.4 and the
        // next starts at 88.5. Values come from floating-point addition, so each label is whatever
        // String.valueOf gives for that sum.
        double firstFreq = MIN_FREQ;
        while (firstFreq <= MAX_FREQ) {
            Log.e(CT_RADIO, firstFreq + "");
            items.add(String.valueOf(firstFreq));
            // Once firstFreq reaches MAX_FREQ, only that value itself is added.
            if (firstFreq < MAX_FREQ) {
                double first = firstFreq + 0.1;
                double second = firstFreq + 0.2;
                double thrid = firstFreq + 0.3;
                double fourth = firstFreq + 0.4;
                items.add(String.valueOf(first));
                items.add(String.valueOf(second));
                items.add(String.valueOf(thrid));
                items.add(String.valueOf(fourth));
                double fiveth = firstFreq + 0.5;
                items.add(String.valueOf(fiveth));
                // Stops partway through a pass when the half-step sum compares exactly equal to
                // MAX_FREQ, as in the pass starting at 107.5. If the sum is not exactly equal, the
                // pass finishes through 0.9 and the loop ends once firstFreq passes MAX_FREQ.
                if (fiveth == MAX_FREQ) {
                    break;
                }
                double sixth = firstFreq + 0.6;
                double seventh = firstFreq + 0.7;
                double eight = firstFreq + 0.8;
                double nienth = firstFreq + 0.9;
                items.add(String.valueOf(sixth));
                items.add(String.valueOf(seventh));
                items.add(String.valueOf(eight));
                items.add(String.valueOf(nienth));
            }
            firstFreq = firstFreq + 1.0;
        }


        // The wheel and label start at the first item until a device frequency report reaches
        // setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {


                // A settled selection tunes the device: the item text times 100 ("101.5" gives
                // about 10150, truncated by the int cast) is wrapped by GoTo. onWheelItemChanged
                // below only updates the label while scrolling and sends nothing.
                lblFreq.setText(String.format(wheelView.getItems().get(position)));

                String getFreq = wheelView.getItems().get(position);
                float convert = Float.parseFloat(getFreq);
                double freq = convert * 100;
                DarkModeActivity.sendmessage(GoTo((int) freq), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView wheelView, int i) {
                lblFreq.setText(String.format(wheelView.getItems().get(i)));
            }
        });


        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save dialog opens only when the current frequency is not already saved; for
                // a saved station the tap opens nothing.
                float currFreq = Float.parseFloat(lblFreq.getText() + "");
                double freq = currFreq * 100;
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
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_eq = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i_eq, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);

                return true;
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_convertPhone = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i_convertPhone, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);


            }
        });

        // Range 0..30, the same scale as the volume byte applied in readMSG.
        seekBarVolume.setMax(30);
        // Returns false, so the SeekBar still handles the touch itself; this listener only adds
        // the device commands.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pauses incoming volume reports so they cannot move the thumb during the
                        // drag.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // send the final value once the finger is lifted
                        new Handler().postDelayed(new Runnable() {
                            // Half a second after the finger lifts, device reports are allowed
                            // again and the final progress is sent, so the last position reaches
                            // the device even if no move event carried it.
                            @Override
                            public void run() {
                                flagVolume = true;
                                char volume = (char) ((SeekBar) view).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(volume), CT_RADIO);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a drag a command goes out only when progress differs from the
                        // last value sent.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            char volume = (char) volumeNow;
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume(volume), CT_RADIO);
                        }
                        break;


                }
                return false;
            }
        });

        return view;
    }

    /**
     * The name field is prefilled from the current label, and an empty name is rejected with a
     * toast. Otherwise the name is set on r, which is keyed by the frequency taken from the label,
     * and the database row is updated. A status request then follows and the label shows the new
     * name.
     */
    private void openDialogEditName(radio r) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final EditText editTextName = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editTextName.setText(lblRadioStation.getText());
        TextView lblTitle = (TextView) dialog.findViewById(R.id.lblName);
        lblTitle.setText(getContext().getResources().getString(R.string.edit_station));
        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameRadio = editTextName.getText().toString();
                if (nameRadio.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    r.setName(nameRadio);
                    dbhelper.updateDBRadio(r);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(nameRadio);

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Saves the given frequency in hundredths as a "FAV" station; an empty name is rejected with a
     * toast. After inserting, it requests radio status. The dialog is stored in dialogSave, so a
     * device acknowledgement handled in readMSG can also close it.
     */
    private void openDialog(final int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextName = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        Button cancel_button = (Button) dialogSave.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });
        Button ok_button = (Button) dialogSave.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameRadio = editTextName.getText().toString();
                if (nameRadio.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio rr = new radio(nameRadio, freq, "FAV");
                    dbhelper.insertRadio(rr);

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
        // Pairs with the registration in onCreateView. The overflow menu and the save dialog are
        // closed here so they are not left showing once the fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);

        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * A slot value of 0 means empty and returns 0. Any other value n gives 8750 + (n - 1) * 10, so
     * 1 gives 8750, 2 gives 8760 and 206 gives 10800. The result is in hundredths, the scale
     * checked by the range filter in readMSG.
     */
    public int getFMStation(byte str) {
        int result;
        int temp = DarkModeActivity.hexToInt(str);
        if (temp == 0) {
            result = 0;
        } else {
            temp = temp - 1;
            result = 8750 + (temp * 10);
        }
        return result;
    }

    /**
     * Shows s in the label. When the database holds any station, it looks up the name and saved
     * state by f, in hundredths as text, and sets flagRadioSave and the favorite icon. With an
     * empty database it shows "RADIO" and the off icon, and flagRadioSave keeps its previous
     * value.
     */
    private void setProg(float s, long f) {
        lblFreq.setText(s + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(s));
        int countFMS = dbhelper.getAllDBradio().size();
        if (countFMS > 0) {
            String r = dbhelper.getRadioWhereFreq(String.valueOf(f));
            lblRadioStation.setText(r);

            if (dbhelper.getStateRadio(String.valueOf(f))) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }

        } else {
            if (dbhelper.getAllDBradio().size() == 0) {
                lblRadioStation.setText("RADIO");
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        }

        // The wheel moves only when an item's text exactly equals the label text built from s; if
        // none matches, it stays where it was. The loop does not stop at the first match.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }

    }

    /**
     * Builds an 8-byte tune command: bytes 0 to 4 are fixed, bytes 5 and 6 carry the frequency in
     * hundredths as high and low bytes, and byte 7 is the checksum. If intToHexByteArray returns a
     * single byte, that byte becomes the low byte and the high byte is 0.
     */
    private byte[] GoTo(int freq) {


        byte[] arrfreq = DarkModeActivity.intToHexByteArray(freq);
        byte[] off = new byte[8];
        off[0] = (byte) 0x55;
        off[1] = (byte) 0xAA;
        off[2] = (byte) 0x02;
        off[3] = (byte) 0x0A;
        off[4] = (byte) 0x02;
        if (arrfreq.length < 2) {
            off[5] = (byte) 0x00;
            off[6] = arrfreq[0];
        } else {
            off[5] = arrfreq[0];
            off[6] = arrfreq[1];
        }

        // checksum
        byte checksum = 0;
        byte sum = 0;

        // Bytes 2 through 6 are summed in a byte, so overflow wraps modulo 256, and the sum is
        // then negated so bytes 2 through 7 total zero modulo 256. For frequency bytes 0x27 0xA6
        // (10150): 2 + 10 + 2 + 39 + 166 = 219, and the checksum is 37 (0x25).
        for (int x = 2; x < (off.length - 1); x++) {
            sum += off[x];
        }
        checksum = (byte) (0 - sum);
        off[off.length - 1] = checksum;

        return off;
    }


}
