/*
 * Runs the FM radio screen for a connected audio device. It sends command byte arrays through
 * DarkModeActivity.sendmessage and updates its widgets from replies that arrive as
 * "sendingmessage" broadcasts; readMSG sorts each reply by the mode byte at index 3 and the
 * function byte at index 4. A wheel of frequencies from 87.5 to 108.0 in 0.1 steps both tunes the
 * device (through GoTo) and follows frequencies the device reports (through setProg). Saved
 * stations are kept in DBHelper. setProg reads them to set the station label, the favourite icon
 * and flagRadioSave, and that flag decides which overflow-menu layout is shown. The receiver is
 * registered in onCreateView and removed in onDestroy.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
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
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constans.FROMCHANGEDEVICE;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.autoscan_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.getcurstatus_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.mute;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.next_color;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.nextstation_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.prevstation_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.random_color;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.surround;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.voldown;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.volup;

public class PAS_10DK39_RadioFragment extends Fragment {
    /**
     * Used both as the log tag and as the sender name passed with every sendmessage call from this
     * screen.
     */
    private static final String CT_RADIO = PAS_10DK39_RadioFragment.class.getSimpleName();
    private View view;
    private DBHelper dbhelper;
    /**
     * True when setProg found the current frequency stored as a saved station. It adds the "edit
     * name" menu entry, which shifts later menu positions by one, and it stops the favourite
     * button from opening the save dialog again.
     */
    private boolean flagRadioSave;
    /**
     * Next number for automatic "Radio N" names. It is reset to 1 before a scan and before a
     * memory list is stored, so names restart at "Radio 1".
     */
    private int count = 1;
    private static final double MAX_FREQ = 108.00;
    private static final double MIN_FREQ = 87.50;
    private Dialog dialogSave;
    private WheelView mWheelView;
    /**
     * Wheel entries as the strings String.valueOf gives for each frequency in MHz. setProg matches
     * reported frequencies against them by text.
     */
    private List<String> items;
    private TextView lblFreq, lblRadioStation;
    private ImageView icon_radio;
    private ImageButton btnPrev, btnNext, btnVolDown, btnVolUp, btnFavorite, btnSuperbass, modeMenuButton, btnEq, btnMute, btnLight, btnSurround, btnBack;
    private FiraPopupMenu overflowMenu;
    private SeekBar seekBarVolume;
    /**
     * Last volume value sent while dragging, so ACTION_MOVE sends only when the progress really
     * changes.
     */
    private int volumeNow;
    /**
     * While false, the user is dragging the volume bar, and volume reports from the device must
     * not move it.
     */
    private boolean flagVolume = true;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_pas_10df38_radio, container, false);

        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from inside this app reach it. Older versions take no such flag.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(receiver, intentFilter);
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
        mWheelView = view.findViewById(R.id.wheelview);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Leaves the radio screen by popping this fragment and plays the slide-out-to-the-right
        // animation.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSurround.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(surround, CT_RADIO);
                Log.e("minta surround", surround.toString());
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        modeMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp to pixels for the popup width, so the menu keeps the same
                // physical size on every screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(getString(R.string.scan_radio));
                // Menu items are added in a fixed order. The click handler below relies on this
                // order and uses one position map when "edit name" is present and another when it
                // is not.
                if (flagRadioSave) {
                    overflowMenu.addMenuItem(getString(R.string.edit_name));
                }
                overflowMenu.addMenuItem(getString(R.string.stations));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long totalItems) {
                        // flagRadioSave is read again at click time, so it must still hold the
                        // value it had when the menu was built. Otherwise positions would not line
                        // up with the labels shown. With the flag set, positions 0..6 are scan,
                        // edit name, stations, change device, karaoke, wireless mic and turn off.
                        if (flagRadioSave) {
                            switch (position) {
                                case 0:
                                    // Starts an autoscan. The wheel is locked and the stored
                                    // station list cleared first, and readMSG unlocks the wheel
                                    // when the device reports the scan is done (0x8A/0x11 with
                                    // status not 1) or sends its memory list (0x8A/0x0D).
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(autoscan_radio, CT_RADIO);
                                    break;
                                case 1:
                                    // The label holds MHz text, and multiplying by 100 gives the
                                    // integer unit used for stored stations, e.g. "87.5" becomes
                                    // 8750.
                                    double freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                                    // "RADIO" is the placeholder setProg writes when no stations
                                    // are stored. The check ignores case, so no edit dialog opens
                                    // for the placeholder.
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        radio radio = new radio(lblRadioStation.getText().toString(), (int) freq, "");
                                        openDialogEditName(radio);
                                    }
                                    break;
                                case 2:
                                    // Stores the current frequency text and also passes it as the
                                    // "position" extra before opening the station list.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 3:
                                    // Resets the current mode, marks FROMCHANGEDEVICE so other
                                    // screens can tell a device change is under way, opens the
                                    // device list with request code 99, and closes this fragment.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intentDeviceList = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intentDeviceList, 99);
                                    FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentKaraoke, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                    break;
                                case 5:
                                    Intent intentWirelessMic = new Intent(getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intentWirelessMic, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                    break;
                                case 6:
                                    // Turns the device off by sending selectMode(0x11), then plays
                                    // the exit animation.
                                    DarkModeActivity.sendmessage(selectMode(0x11), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                    break;
                                default:
                                    break;
                            }
                        } else {

                            switch (position) {

                                case 0:
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(autoscan_radio, CT_RADIO);
                                    break;
                                case 1:
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                    break;
                                case 2:
                                    DarkModeActivity.currentMode = 0;
                                    Intent intentDeviceList = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intentDeviceList, 99);
                                    FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 3:
                                    Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentKaraoke, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                    break;
                                case 4:
                                    Intent intentWirelessMic = new Intent(getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intentWirelessMic, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                    break;
                                case 5:
                                    DarkModeActivity.sendmessage(selectMode(0x11), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                    break;
                                default:
                                    break;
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
        // The helper is created before onCreateView returns. Click handlers and broadcasts that
        // use it run only after that, on the main thread.
        this.dbhelper = new DBHelper(this.getContext());

        // Builds the wheel list in steps of 0.1. Each pass of the 1.0 step adds i and then i+0.1
        // through i+0.9. For i = 87.5 it adds 87.5, 87.6 … 88.4, so the list is 87.5..106.5 for
        // the first 20 passes, 200 entries in all.
        this.items = new ArrayList<String>();
        double min = 87.50;
        double max = 108.00;
        for (double i = min; i <= max; i++) {
            Log.e(CT_RADIO, i + "");
            items.add(String.valueOf(i));
            if (i < 108) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // On the last pass, i = 107.5, adding i+0.5 gives 108.0. The loop stops here, so
                // the list ends at exactly 108.0 with 206 entries and never goes past the band
                // edge.
                if (i + 0.5 == 108.00) {
                    break;
                } else {
                    items.add(String.valueOf(i + 0.6));
                    items.add(String.valueOf(i + 0.7));
                    items.add(String.valueOf(i + 0.8));
                    items.add(String.valueOf(i + 0.9));
                }
            }
        }

        // The wheel starts on index 0 (87.5) until the first frequency report from the device
        // moves it through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
                float freq = Float.parseFloat(view.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo((int) freq), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });

        this.btnFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the label's frequency in the same ×100 unit used by stored stations.
                double freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
                // The save dialog opens only when the last setProg did not find this frequency
                // saved. A saved station is renamed through the menu instead.
                if (!flagRadioSave) {
                    openDialog((int) freq);
                }

            }
        });
        this.btnVolUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(volup, CT_RADIO);
            }
        });
        this.btnVolDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(voldown, CT_RADIO);
            }
        });
        this.btnMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(mute, CT_RADIO);
            }
        });
        this.btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(prevstation_radio, CT_RADIO);
            }
        });
        this.btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(nextstation_radio, CT_RADIO);
            }
        });
        this.btnLight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(next_color, CT_RADIO);
            }
        });
        this.btnEq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        // Returning true consumes the long press, so the plain click handler does not also send
        // next_color.
        this.btnLight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(random_color, CT_RADIO);
                return true;
            }
        });
        btnSuperbass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // The volume bar ranges over 0..30. Values from the device's volume report are applied to
        // it directly.
        seekBarVolume.setMax(30);

        seekBarVolume.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN blocks device updates to the bar. ACTION_MOVE sends the volume live.
                // ACTION_UP sends the final value again after 500 ms and only then allows device
                // updates. The delay lets the SeekBar apply the final touch position before it is
                // read.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag that does not change the value sends nothing, which avoids
                        // flooding the device with repeated identical commands.
                        if (volumeNow != seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            // DarkModeActivity.setVolume builds the volume command from the
                            // progress value, cast to char.
                            byte[] volume = DarkModeActivity.setVolume((char) volumeNow);
                            DarkModeActivity.sendmessage(volume, CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                byte[] volume = DarkModeActivity.setVolume((char) seekBarVolume.getProgress());
                                DarkModeActivity.sendmessage(volume, CT_RADIO);
                            }
                        }, 500);

                        break;
                }
                // Returning false leaves the event to the SeekBar, which still moves its thumb and
                // updates its progress itself.
                return false;
            }
        });

        return view;
    }

    /**
     * Renames an existing saved station. The radio passed in carries the current label name and
     * the ×100 frequency. The dialog starts with the current name, and OK writes the new name to
     * the database before updating the label.
     */
    private void openDialogEditName(final radio radio) {
        final Dialog dialog = new Dialog(this.getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText editText = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblRadioStation.getText());
        TextView lbl = (TextView) dialog.findViewById(R.id.lblName);
        lbl.setText(getContext().getResources().getString(R.string.edit_station));
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnOk = (Button) dialog.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty name is refused with a toast, and the dialog stays open.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    // Asks the device for its current radio status. A frequency reply handled in
                    // readMSG calls setProg, which reads the station data back from the database.
                    DarkModeActivity.sendmessage(getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(name);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves the given ×100 frequency as a new station marked "FAV". The dialog is kept in
     * dialogSave so readMSG and onDestroy can close it.
     */
    private void openDialog(final int freq) {

        this.dialogSave = new Dialog(this.getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText editText = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        Button btnCancel = (Button) dialogSave.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });
        Button btnOk = (Button) dialogSave.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // "FAV" marks stations saved by the user, and "ORI" marks stations stored from
                    // the device's memory list in readMSG.
                    radio radio = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(radio);
                    DarkModeActivity.sendmessage(getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }

            }
        });
        dialogSave.show();

    }

    /**
     * Passes the "databuff" byte array from each broadcast to readMSG. A broadcast without it
     * gives null, which readMSG ignores.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent none) {
            Log.e("USB", "onReceive: " + none.getStringExtra("title"));
            readMSG(none.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Decodes one reply frame. Byte 3 is the mode and byte 4 the function, and each pair has its
     * own payload layout. Frames shorter than their payload are dropped before any index is read
     * past the 5-byte minimum, except the memory list, whose loop stops at the array end.
     */
    public void readMSG(byte[] ba_data) {
        String s_mode, s_function;
        // Every frame needs at least indexes 0..4 to read mode and function, so shorter or missing
        // data is ignored.
        if (ba_data == null || ba_data.length < 5) {
            return;
        }
        // Each single byte goes through a hex string and back to an int, so mode and function are
        // compared as values 0..255, e.g. byte 0x8A gives 138.
        s_mode = bytesToHex(Arrays.copyOfRange(ba_data, 3, 4));
        int I_mode = Integer.parseInt(s_mode, 16);

        s_function = bytesToHex(Arrays.copyOfRange(ba_data, 4, 5));
        int f_mode = Integer.parseInt(s_function, 16);

        // Mode Radio
        if (I_mode == 0x8A && f_mode == 0x5) {
            // Functions 0x05, 0x06 and 0x07 in mode 0x8A only make the screen request the full
            // radio status again.
            DarkModeActivity.sendmessage(getcurstatus_radio, CT_RADIO);
        } else if (I_mode == 0x8A && f_mode == 0x06) {
            DarkModeActivity.sendmessage(getcurstatus_radio, CT_RADIO);
        } else if (I_mode == 0x8A && f_mode == 0x07) {
            DarkModeActivity.sendmessage(getcurstatus_radio, CT_RADIO);
        } else if (I_mode == 0x8A && f_mode == 0x11) {
            if (ba_data.length < 6) {
                return;
            }
            // Autoscan status is in byte 5. A value of 1 keeps the wheel locked during the scan,
            // and any other value unlocks it.
            int status = hexToInt(ba_data[5]);
            Log.e("status autoscan", "status: " + status);
            if (status == 1) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }
        } else if (I_mode == 0x8A && f_mode == 0x0C) {
            if (ba_data.length < 9) {
                return;
            }
            // Bytes 7 and 8 form a big-endian frequency in hundredths of MHz.
            byte[] ui_rad = Arrays.copyOfRange(ba_data, 7, 9);

            String s = bytesToHex(ui_rad);

            long value = Long.parseLong(s, 16);
            // Integer division by 10 drops the last digit, and the float division by 10 gives MHz
            // with one decimal. For example, 9835 becomes 983 and then 98.3, so the label text can
            // match a wheel entry.
            float freq = (int) value / 10 / 10.0f;
            setProg(freq, value);

        } else if (I_mode == 0x8B && f_mode == 0x06) {
            if (ba_data.length < 7) {
                return;
            }
            // The same frequency decoding as above, but for a frame that carries the frequency in
            // bytes 5 and 6.
            byte[] ui_rad = Arrays.copyOfRange(ba_data, 5, 7);

            String s = bytesToHex(ui_rad);

            long value = Long.parseLong(s, 16);
            float freq = (int) value / 10 / 10.0f;
            setProg(freq, value);
        } else if (I_mode == 0x8b && f_mode == 0x5) {
            if (ba_data.length < 7) {
                return;
            }

            // Byte 5 is the mute state, where 0 shows the normal volume icon and anything else the
            // muted icon, and byte 6 is the volume applied to the bar.
            int s_mute = hexToInt(ba_data[5]);

            int volume = hexToInt(ba_data[6]);
            // The report is skipped while the user is dragging, so the thumb does not jump back
            // under the finger.
            if (flagVolume)
                seekBarVolume.setProgress(volume);
            if (s_mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (I_mode == 0x8b && f_mode == 0x0C) {
            Log.e("SURR", "readMSG: " + bytesToHex(ba_data));
            if (ba_data.length < 6) {
                return;
            }
            // Byte 5 sets the surround icon. Values other than 0 and 1 leave the icon as it was.
            int surr = hexToInt(ba_data[5]);
            Log.e("TAG", "surround: " + surr);
            if (surr == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (surr == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        } else if (I_mode == 0x8b && f_mode == 0x0B) {
            if (ba_data.length < 7) {
                return;
            }
            int changeMode = hexToInt(ba_data[5]);
            int brightness = hexToInt(ba_data[6]);
            // Only byte 6 is applied, passed to Constans.changeBgLight to restyle the light
            // button.
            Constans.changeBgLight(btnLight, brightness);
        } else if (I_mode == 0x8A && f_mode == 0x0D) {
            // The device's station memory replaces all stored stations, and numbering restarts at
            // "Radio 1".
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 gives the length of the frame. Station bytes start at index 6 and end before
            // index len+5, and the loop also stops at the end of the array. For example, len 10
            // covers indexes 6..14, which is 9 station bytes.
            int lenMemoryRadio = hexToInt(ba_data[2]);

            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            for (int i = 6; i < lenMemoryRadio + 5 && i < ba_data.length; i++) {
                int fmRadio = getFMStation(ba_data[i]);
                Log.e("radio", "radio : " + fmRadio);
                if (fmRadio != 0) {
                    Log.e("radio", "FM : " + fmRadio);
                    // Decoded frequencies outside 8750..10800 (87.5..108.0 MHz) are skipped and do
                    // not use up a number, so automatic names stay consecutive.
                    if (fmRadio >= 8750 && fmRadio <= 10800) {
                        radio radio = new radio("Radio " + count, fmRadio, "ORI");
                        dbhelper.insertRadio(radio);
                        count++;
                    }
                }
            }
            // Storing the memory list ends a scan, so the wheel is unlocked here as well.
            mWheelView.setEnabled(true);
        }
        // Checked separately from the chain above. Replies with mode 0x81 and function 0x02 or
        // 0x03 close the save dialog if it is open.
        if (I_mode == 0x81 && f_mode == 0x03) {
            if (dialogSave != null) {
                if (dialogSave.isShowing())
                    dialogSave.dismiss();
            }
        } else if (I_mode == 0x81 && f_mode == 0x02) {
            if (dialogSave != null) {
                if (dialogSave.isShowing())
                    dialogSave.dismiss();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView. Without it the receiver would keep running
        // readMSG against this fragment's views after it is gone.
        requireContext().unregisterReceiver(receiver);
        // Closes any popup menu or save dialog still open, so they are not left attached to a
        // window that is going away.
        if (this.overflowMenu != null) {
            this.overflowMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * Turns a one-byte memory slot into a ×100 frequency. 0 means an empty slot and returns 0, and
     * a value n gives 8750 + (n−1)×10.
     */
    public int getFMStation(byte highByte) {
        int results = 0;
        results = hexToInt(highByte);
        if (results == 0)
            return 0;
        else {
            // For example, n = 1 gives 8750 (87.5 MHz) and n = 11 gives 8850 (88.5 MHz), so each
            // step is 0.1 MHz from the bottom of the band.
            results = (results - 1) * 10 + 8750;
            return results;

        }
    }

    /**
     * Shows a reported frequency: freq is the MHz value for the label and val the ×100 value used
     * as the database key. It sets the station name, the favourite icon and flagRadioSave, and
     * then moves the wheel to the matching entry.
     */
    private void setProg(float freq, long val) {
        lblFreq.setText(freq + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(freq));

        // When stations are stored, the label shows the name found for this frequency, and the
        // stored state decides the favourite icon and flag.
        if (dbhelper.getAllDBradio().size() > 0) {
            String radioName = dbhelper.getRadioWhereFreq(String.valueOf(val));
            lblRadioStation.setText(radioName);
            if (dbhelper.getStateRadio(String.valueOf(val))) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            // With no stored stations, the label shows the "RADIO" placeholder, which the
            // edit-name menu action checks for. flagRadioSave keeps its previous value in this
            // branch.
            lblRadioStation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Matches by text, e.g. the label "98.3" against the entry "98.3". When nothing matches,
        // the wheel stays where it is.
        for (int i = 0; i < this.items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune command for a ×100 frequency: header bytes 0..4, the frequency
     * big-endian in bytes 5 and 6, and a checksum in byte 7.
     */
    private byte[] GoTo(int value) {
        byte[] result = null;
        byte[] freq = DarkModeActivity.intToHexByteArray(value);
        result = new byte[8];
        result[0] = 0x55;
        result[1] = (byte) 0xAA;
        result[2] = 02;
        result[3] = 10;
        result[4] = 2;
        // When intToHexByteArray gives only one byte, that byte becomes the low byte, and the high
        // byte is 0.
        if (freq.length < 2) {
            result[5] = 0;
            result[6] = freq[0];
        } else {
            result[5] = freq[0];
            result[6] = freq[1];
        }


        // last byte is the negated sum of bytes 2..6
        int checksum = 0;
        // Adding the checksum to bytes 2..6 gives 0 modulo 256. For example, if bytes 2..6 add up
        // to 50, byte 7 is −50, stored as 0xCE (206), and 50 + 206 = 256. Signed byte values do
        // not affect this, because only the low 8 bits are kept.
        for (int i = 2; i < result.length - 1; i++) {
            checksum += result[i];
        }

        result[7] = (byte) (~checksum + 1);
        return result;
    }


}
