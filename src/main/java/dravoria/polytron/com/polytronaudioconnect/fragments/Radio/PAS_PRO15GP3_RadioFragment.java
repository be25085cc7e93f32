/*
 * Drives an FM radio screen for a connected audio device: button, wheel, seek bar and menu actions
 * become command byte arrays passed to DarkModeActivity.sendmessage, and device replies come back
 * as "sendingmessage" broadcasts whose "databuff" bytes readMSG decodes to update the frequency
 * label, wheel position, volume, mute, mic priority and bazzoke icons. Stored stations live in a
 * DBHelper table that readMSG rebuilds after a scan, that the save and edit dialogs write to, and
 * that setProg reads to show the station name and favorite state. Views are bound in onCreateView,
 * which runs before onStart registers the receiver, so decoded replies always find their views;
 * onStop unregisters the receiver again.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SoundModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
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

/**
 * Radio screen fragment; its fields hold view handles plus a small amount of state shared between
 * the click handlers and the broadcast decoder.
 */
public class PAS_PRO15GP3_RadioFragment extends Fragment {
    private TextView lblFreq, lblRadioStation;
    private RelativeLayout volLayout;
    private DBHelper dbhelper;
    private static final String TAG = PAS_PRO15GP3_RadioFragment.class.getSimpleName();

    private ImageButton btnPrev, btnNext, btnBazzoke, VolDown, VolUp, btnFavorite, btnMute, modeMenuButton;
    private ImageView icon_radio;
    private WheelView mWheelView;
    private ImageButton btnBack;
    private FiraPopupMenu firaPopupMenu;


    private Dialog dialogSave;
    private SeekBar SeekBarVol;

    /**
     * Bounds of the wheel's frequency list built in onCreateView; they match the 8750..10800 range
     * (hundredths of MHz) that readMSG accepts for scanned stations.
     */
    private static final double MIN_FREQ = 87.50; // in MHz
    private static final double MAX_FREQ = 108.00; // in MHz

    /**
     * Wheel labels as strings; setProg also searches this list by exact text to move the wheel to
     * a frequency reported by the device.
     */
    private List<String> items;
    /**
     * Set by setProg when the device's current frequency is stored as a saved station; it decides
     * whether the menu shows the edit-name item and so which position maps to which action.
     */
    private boolean flagRadioSave;
    /**
     * Menu label text, filled only when a mic priority reply arrives in readMSG.
     */
    private String MicPrior;
    private LinearLayout bazzokeLayout;
    private View view;
    /**
     * Number given to the next auto-named scanned station ("Radio 1", "Radio 2", ...); reset to 1
     * whenever the station table is cleared.
     */
    private int count = 1;

    /**
     * Last volume seen, from a device reply or from dragging, so ACTION_MOVE only sends a command
     * when the value really changes.
     */
    private int volumeNow;

    /**
     * False while the user is touching the volume seek bar, so volume replies don't move the bar
     * under the finger.
     */
    private boolean flagVolume = true;

    @Override
    public void onStart() {
        super.onStart();

        // The same action string must be used by whatever sends the device replies, or readMSG
        // never runs.
        IntentFilter filter = new IntentFilter("sendingmessage");


        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
    }


    @SuppressLint({"MissingInflatedId", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pasprof2_radio, container, false);

        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        bazzokeLayout = (LinearLayout) view.findViewById(R.id.layout_bazzoke);
        bazzokeLayout.setVisibility(View.VISIBLE);
        // On these two device names the bazzoke row is hidden and the volume row below is shown;
        // on any other name the bazzoke row stays visible.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
            bazzokeLayout.setVisibility(View.GONE);
        }
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblRadioStation = (TextView) view.findViewById(R.id.lblradiostation);
        volLayout = (RelativeLayout) view.findViewById(R.id.control_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
            volLayout.setVisibility(View.VISIBLE);
        }
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing Constans.BAZZOKE lets the next bazzoke status reply in readMSG decide
                // the icon from the device's value alone.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        // Volume runs 0..30; the progress is cast to char and passed to DarkModeActivity.setVolume
        // to build the command.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press disables reply updates, each drag step sends the new level, and release
                // waits 500 ms before re-enabling updates and sending the final level, so replies
                // still in flight from dragging don't make the bar jump.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                // Returning false leaves the event to the SeekBar itself, so the thumb still moves
                // and getProgress reflects the drag.
                return false;
            }
        });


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
                int horizontalMarginSpaceInPixels = 244;
                // The 244 value is converted as dp to pixels for the current screen density and
                // passed as the popup's horizontal margin.
                int horizontalMarginSpaceInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalMarginSpaceInPixels, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, horizontalMarginSpaceInDp);

                // Item order here sets the positions used below; the edit-name item is added only
                // when flagRadioSave is true, which shifts every later item by one.
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.addMenuItem(getString(R.string.mic_effect));
                firaPopupMenu.addMenuItem(MicPrior);

                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));

                firaPopupMenu.addMenuItem(getString(R.string.str_sound_mode));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(@IntRange(from = 0) int position, long identifier) {
                        //FROM SAVED RADIO
                        if (flagRadioSave) {
                            switch (position) {
                                case 0:
                                    // Starting a scan disables the wheel and clears the station
                                    // table; readMSG refills the table and re-enables the wheel
                                    // when the scan result message arrives.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                    break;
                                case 1:
                                    // Frequency in hundredths of MHz, e.g. "95.3" gives 9530, the
                                    // unit the station table uses.
                                    double freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                                    // The placeholder label setProg shows when no stations are
                                    // stored can't be renamed, so the dialog opens only for a real
                                    // name.
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freq, ""));

                                    }
                                    break;
                                case 2:
                                    // The current frequency is stored and also passed as the
                                    // "position" extra before the station list opens.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 3:
                                    // Switching device resets the current mode, marks the change
                                    // in Constans.FROMCHANGEDEVICE and pops this fragment off the
                                    // back stack.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent1 = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent1, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;

                                case 4:
                                    Intent intentPlugin = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentPlugin, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 5:
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                                    break;
                                case 6:
                                    Intent wirelessMic = new Intent(view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(wirelessMic, 99);
                                    break;

                                case 7:
                                    Intent soundModeIntent = new Intent(getContext(), SoundModeActivity.class);
                                    startActivityForResult(soundModeIntent, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;

                                case 8:
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;


                            }
                        } else {

                            switch (position) {
                                case 0:
                                    // Same scan start as position 0 in the saved-station branch:
                                    // wheel disabled and table cleared until the scan result
                                    // arrives.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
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
                                    Intent intent1 = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent1, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;

                                case 3:
                                    Intent intentPlugin = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentPlugin, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                                    break;
                                case 5:
                                    Intent wirelessMic = new Intent(view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(wirelessMic, 99);
                                    break;
                                case 6:
                                    Intent soundModeIntent = new Intent(getContext(), SoundModeActivity.class);
                                    startActivityForResult(soundModeIntent, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 7:
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;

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

        // i steps by whole MHz and each pass adds i through i+0.9 in 0.1 steps; the pass starting
        // at 107.5 stops after adding 108.0 because 107.5 + 0.5 equals MAX_FREQ exactly. That
        // gives 20 full passes of 10 plus 6, so 206 labels from 87.5 to 108.0.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i += 1.0) {
            Log.e(TAG, i + "");
            items.add(String.valueOf(i));
            if (i >= MAX_FREQ) break;
            items.add(String.valueOf(i + 0.1));
            items.add(String.valueOf(i + 0.2));
            items.add(String.valueOf(i + 0.3));
            items.add(String.valueOf(i + 0.4));
            items.add(String.valueOf(i + 0.5));
            if (i + 0.5 == MAX_FREQ) break;
            items.add(String.valueOf(i + 0.6));
            items.add(String.valueOf(i + 0.7));
            items.add(String.valueOf(i + 0.8));
            items.add(String.valueOf(i + 0.9));
        }
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        // Starts on the first label until the device reports its real frequency through setProg.
        lblFreq.setText(items.get(0) + " FM");
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // While the wheel scrolls only the label follows; no command is sent until the
                // wheel settles.
                lblFreq.setText(String.format(view.getItems().get(position)));
            }

            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
                // A settled label is sent in hundredths of MHz, e.g. "101.2" becomes 10120,
                // encoded by GoTo.
                float freq = Float.parseFloat(view.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo((int) freq), TAG);

            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The " FM" suffix that the label carries at start-up is stripped before parsing;
                // the value is in hundredths of MHz like the station table.
                double freq = Float.parseFloat(lblFreq.getText().toString().replace(" FM", "")) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
                // The save dialog opens only when the current frequency is not already a saved
                // station; flagRadioSave comes from the last setProg call.
                if (!flagRadioSave) {
                    openDialog((int) freq);
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.prevstation_radio, TAG);
            }


        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DarkModeActivity.sendmessage(Constants.nextstation_radio, TAG);
            }
        });


        return view;
    }


    /**
     * Shows the save dialog in edit mode, prefilled with the shown station name; on OK the given
     * radio record gets the new name and is written back through updateDBRadio.
     */
    private void openDialogEditName(radio radio) {
        Dialog d = new Dialog(getContext());
        d.setContentView(R.layout.save_radio);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText name = (EditText) d.findViewById(R.id.editTextSaveName);
        name.setText(lblRadioStation.getText());
        TextView title = (TextView) d.findViewById(R.id.lblName);
        title.setText(getContext().getResources().getString(R.string.edit_station));
        Button canceled = (Button) d.findViewById(R.id.cancel_button);
        canceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        Button oke = (Button) d.findViewById(R.id.ok_button);
        oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name keeps the dialog open and shows a toast instead of saving.
                if (name.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(name.getText().toString());
                    dbhelper.updateDBRadio(radio);
                    // Asking for the current radio status makes the device reply, and that reply
                    // runs setProg to refresh the name and favorite state from the updated table.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
                    lblRadioStation.setText(name.getText().toString());
                    d.dismiss();
                }


            }
        });

        d.show();
    }

    /**
     * Shows the save dialog for a new station at freq (hundredths of MHz); it is kept in
     * dialogSave so onDestroy can dismiss it.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText name = (EditText) dialogSave.findViewById(R.id.editTextSaveName);

        Button canceled = (Button) dialogSave.findViewById(R.id.cancel_button);
        canceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });

        Button oke = (Button) dialogSave.findViewById(R.id.ok_button);
        oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (name.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // Stations saved by hand are tagged "FAV"; stations from a scan are tagged
                    // "ORI" in readMSG.
                    radio rd = new radio(name.getText().toString(), (int) freq, "FAV");
                    dbhelper.insertRadio(rd);
                    // Requesting current status refreshes the favorite icon through the reply and
                    // setProg.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
                    dialogSave.dismiss();
                }

            }
        });

        dialogSave.show();
    }


    /**
     * Passes each broadcast's "databuff" byte array to readMSG; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Decodes one device reply; bytes 3 and 4 together pick the message kind, and each branch
     * checks the length it needs before reading payload bytes. Buffers shorter than 5 bytes, or
     * null, are ignored.
     */
    public void readMSG(byte[] buffMsg) {
        if (buffMsg == null || buffMsg.length < 5) {
            return;
        }
        // These three kinds carry no payload used here; each just triggers a request for the
        // current radio status.
        if (buffMsg[3] == (byte) 0x8A && buffMsg[4] == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        }
        if (buffMsg[3] == (byte) 0x8A && buffMsg[4] == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        }
        if (buffMsg[3] == (byte) 0x8A && buffMsg[4] == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        }
        if (buffMsg[3] == (byte) 0x8A && buffMsg[4] == (byte) 0x0C && buffMsg.length >= 9) {
            // Bytes 7..8 form a big-endian frequency in hundredths of MHz, e.g. 0x22 0x2E gives
            // 8750; setProg gets both the MHz value and the raw number.
            long toDecimal = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffMsg, 7, 9)), 16);
            // The integer divide by 10 drops the hundredths digit before the float divide, so 8750
            // becomes 875 and then 87.5; this matches the one-decimal wheel labels.
            setProg((float) ((int) toDecimal / 10) / 10, toDecimal);
        }
        if (buffMsg[3] == (byte) 0x8B && buffMsg[4] == (byte) 0x06 && buffMsg.length >= 7) {
            // Same frequency decoding as above, read from bytes 5..6 for this message kind.
            long toDecimal = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffMsg, 5, 7)), 16);
            setProg((float) ((int) toDecimal / 10) / 10, toDecimal);
        }
        if (buffMsg[3] == (byte) 0x8B && buffMsg[4] == (byte) 0x05 && buffMsg.length >= 7) {
            // Byte 5 is the mute flag and byte 6 the volume level; volumeNow is always updated,
            // but the seek bar only moves when no drag is in progress.
            int mute = DarkModeActivity.hexToInt(buffMsg[5]);
            int vol = DarkModeActivity.hexToInt(buffMsg[6]);
            volumeNow = vol;
            if (flagVolume) {
                Log.e(TAG, "readMSG: vol " + vol);
                SeekBarVol.setProgress(vol);
            }

            // A zero flag shows the normal volume icon; any other value shows the muted icon.
            if (mute == 0x00) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }

        if (buffMsg[3] == (byte) 0x84 && buffMsg[4] == (byte) 0x2B && buffMsg.length >= 6) {
            int microPriority = DarkModeActivity.hexToInt(buffMsg[5]);

            // Value 0 labels mic priority On and 1 labels it Off; any other value leaves the
            // previous label unchanged.
            if (microPriority == 0) {

                MicPrior = getString(R.string.micprior) + " On";
            } else if (microPriority == 1) {

                MicPrior = getString(R.string.micprior) + " Off";
            }

        }

        // Scan result: the station table is cleared and rebuilt from the listed channels, then the
        // wheel, disabled when the scan started, is enabled again.
        if (buffMsg[3] == (byte) 0x8A && buffMsg[4] == (byte) 0x0D) {
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 gives the length used for the loop bound; station bytes are read from index 6
            // while i is below that length plus 5 and also inside the buffer, so a short buffer
            // can't be overrun.
            int lenMemoryRadio = DarkModeActivity.hexToInt(buffMsg[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            for (int i = 6; i < lenMemoryRadio + 5 && i < buffMsg.length; i++) {
                int radio = getFMStation(buffMsg[i]);

                Log.e("radio", "radio : " + radio);
                // A zero channel decodes to 0 and is skipped; only results within 8750..10800 are
                // stored, named "Radio 1", "Radio 2" and so on in order, with count advancing only
                // for stored ones.
                if (radio != 0) {

                    Log.e("radio", "FM : " + radio);
                    if (radio >= 8750 && radio <= 10800) {
                        radio rd = new radio("Radio " + count, radio, "ORI");
                        dbhelper.insertRadio(rd);
                        count++;
                    }

                }
            }
            mWheelView.setEnabled(true);

        }
        if (buffMsg[3] == (byte) 0x8B && buffMsg[4] == (byte) 0x0B && buffMsg.length >= 7) {
            int bazzoke = DarkModeActivity.hexToInt(buffMsg[5]);
            int light = DarkModeActivity.hexToInt(buffMsg[6]);
            Log.e(TAG, "readMSG Bassoke: " + bazzoke);
            Log.e(TAG, "readMSG Light: " + light);
            Log.e("Yossi", "readMSG: Type = ");
            // For software type "A" the icon shows the device's bazzoke value directly.
            if (Constans.SOFTWARE_TYPE.equals("A")) {
                Log.e(TAG, "readMSG() returned: " + bazzoke);
                if (bazzoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }

            } else {
                Log.e(TAG, "readMSG: else " + bazzoke);
                // Otherwise a change from the last value seen resets Constans.BAZZOKE and records
                // the new one; the icon is off only when the device value and Constans.BAZZOKE are
                // both 0.
                if (bazzoke != Constans.LAST_STATUS_BAZZOKE) {
                    Constans.BAZZOKE = 0;
                    Constans.LAST_STATUS_BAZZOKE = bazzoke;
                }
                if (bazzoke == 0 && Constans.BAZZOKE == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
            }

        }

    }

    /**
     * Turns one channel byte into a frequency in hundredths of MHz: a decoded value n other than
     * zero gives (n - 1) * 10 + 8750, so n = 1 gives 8750 and n = 3 gives 8770; zero gives 0,
     * which readMSG skips.
     */
    public int getFMStation(byte aFreq) {
        int freq = DarkModeActivity.hexToInt((byte) aFreq);
        int b = 0;
        if (freq != 0) {
            int a = freq - 1;
            b = a * 10 + 8750;
        }

        return b;
    }

    @Override
    public void onDestroy() {
        // The popup and save dialog are dismissed so their windows don't outlive the fragment.
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * Shows a frequency reported by the device: sets the label, looks up the station name and
     * saved state by the raw hundredths value, and moves the wheel to the matching label.
     */
    private void setProg(float prog, long toDecimal) {
        lblFreq.setText(prog + "");
        Log.e(TAG, "setProg: " + Double.toString(prog));
        // With stored stations the name and favorite flag come from the table; with none, the
        // placeholder name is shown, the favorite icon is off, and flagRadioSave keeps its
        // previous value.
        if (dbhelper.getAllDBradio().size() > 0) {
            String radioWhereFreq = dbhelper.getRadioWhereFreq(String.valueOf(toDecimal));
            lblRadioStation.setText(radioWhereFreq);
            boolean stateRadio = dbhelper.getStateRadio(String.valueOf(toDecimal));
            if (stateRadio) {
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

        // The wheel moves only on an exact text match between a label and the float's string form,
        // e.g. "87.5"; if nothing matches, the wheel stays where it is.
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(TAG, "setProg items : " + i);
            }

        }

    }

    /**
     * Builds the 8-byte tune command for freq in hundredths of MHz: fixed bytes 0..4, the
     * frequency in bytes 5..6, and a checksum in byte 7.
     */
    private byte[] GoTo(int freq) {
        byte b = 0;
        byte[] toHex = DarkModeActivity.intToHexByteArray(freq);
        byte[] buff = new byte[8];
        buff[0] = (byte) 0x55;
        buff[1] = (byte) 0xAA;
        buff[2] = (byte) 0x02;
        buff[3] = (byte) 0x0A;
        buff[4] = (byte) 0x02;
        // A one-byte encoding is padded with a zero high byte, so bytes 5..6 always carry two
        // frequency bytes.
        if (toHex.length < 2) {
            buff[5] = (byte) 0x00;
            buff[6] = toHex[0];
        } else {
            buff[5] = toHex[0];
            buff[6] = toHex[1];
        }
        // Bytes 2..6 are summed with byte wraparound, and byte 7 is set to the negated sum so that
        // bytes 2..7 add up to 0 mod 256. For example, if the frequency bytes are 0x22 0x2E, the
        // sum is 0x02 + 0x0A + 0x02 + 0x22 + 0x2E = 0x5E and the checksum is 0xA2.
        for (int i = 2; i < 7; i++) {
            b += buff[i];
        }
        buff[7] = (byte) ((byte) 0 - b);
        return buff;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so replies are decoded only while the fragment
        // is started.
        requireContext().unregisterReceiver(broadcastReceiver);
    }
}
