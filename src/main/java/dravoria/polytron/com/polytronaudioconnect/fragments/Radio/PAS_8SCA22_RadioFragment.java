/*
 * Runs the FM radio screen for one audio device. Taps on buttons, the frequency wheel, the volume
 * bar and the popup menu become command frames sent through DarkModeActivity.sendmessage. Device
 * replies arrive as "sendingmessage" broadcasts, and readMSG parses them to update the same views.
 * Frequencies travel as integers in hundredths of a MHz (98.7 MHz is 9870), while the wheel and
 * labels hold decimal strings. Station names and favorite flags live in a DBHelper database:
 * readMSG rebuilds it from the device's station memory, and setProg reads it to label the current
 * frequency.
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

public class PAS_8SCA22_RadioFragment extends Fragment {

    private static final String CT_RADIO = "PAS_8SCA22_RadioFragment";
    private Button mNavigation;
    private WheelView mWheelView;
    private ImageButton btnMute, btnSuperbass, btnLight, btnBack, btnEq, butPrevStation, butNextStation, VolDown, VolUp, modeMenuButton;
    private ImageView icon_radio;
    private TextView lblFreq, lblradiostation;
    /**
     * Wheel bounds in MHz; MIN_FREQ is also the base that getFMStation adds station offsets to.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;

    private SeekBar seekBarVolume;
    private View view;
    private List<String> items;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnFavorite;
    /**
     * Last volume sent during a drag, so that a move event only sends when the bar value has
     * changed.
     */
    private int volumeNow;
    private DBHelper dbhelper;
    private int count = 1;
    /**
     * True when setProg found the current frequency marked as a favorite in the database; it
     * decides the popup menu layout and whether the favorite button opens the save dialog.
     */
    private boolean flagRadioSave;
    /**
     * Kept as a field so onDestroy can dismiss the save dialog if it is still showing.
     */
    private Dialog dialogSave;
    /**
     * False while a finger is on the volume bar, so device volume reports do not move the thumb
     * under the user.
     */
    private boolean flagVolume = true;

    /**
     * Every "sendingmessage" broadcast carries a raw reply frame in the "databuff" extra; a
     * missing extra gives null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] dataBuff = intent.getByteArrayExtra("databuff");
            readMSG(dataBuff);
        }
    };

    /**
     * Dispatches on the command pair in bytes 3 and 4. Frames shorter than 5 bytes are dropped,
     * and each branch that reads past byte 4 checks the length it needs first.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        // These three replies are not decoded here; each triggers a request for the full radio
        // status, whose frequency reply is handled further down.
        if (data[3] == (byte) 0x8a && data[4] == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (data[3] == (byte) 0x8a && data[4] == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (data[3] == (byte) 0x8a && data[4] == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (data[3] == (byte) 0x8a && data[4] == (byte) 0x0C && data.length >= 9) {
            // The frequency sits in bytes 7 and 8. They are turned into hex text and parsed as one
            // base-16 number in hundredths of a MHz.
            byte[] f = Arrays.copyOfRange(data, 7, 9);
            long temp = Long.parseLong(DarkModeActivity.bytesToHex(f), 16);
            int freq_t = (int) temp;
            // Integer division drops the last digit before the float division, so 9870 becomes 987
            // and then 98.7, and 9875 also becomes 98.7.
            float freq_f = (((float) (freq_t / 10)) / 10);
            setProg(freq_f, temp);
        } else if (data[3] == (byte) 0x8b && data[4] == (byte) 0x06 && data.length >= 7) {
            // Same decoding as above, but here the frequency sits in bytes 5 and 6.
            byte[] f = Arrays.copyOfRange(data, 5, 7);
            long temp = Long.parseLong(DarkModeActivity.bytesToHex(f), 16);
            int freq_t = (int) temp;
            float freq_f = (((float) (freq_t / 10)) / 10);
            Log.e(CT_RADIO, "SET f : " + freq_f);
            Log.e(CT_RADIO, "SET t : " + temp);
            setProg(freq_f, temp);
        } else if (data[3] == (byte) 0x8b && data[4] == (byte) 0x05 && data.length >= 7) {
            int mute = DarkModeActivity.hexToInt(data[5]);
            int volume = DarkModeActivity.hexToInt(data[6]);
            // The device's volume is shown only when the user is not dragging the bar; the mute
            // icon is always updated.
            if (flagVolume) {
                seekBarVolume.setProgress(volume);
            }
            if (mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (data[3] == (byte) 0x8a && data[4] == (byte) 0x11 && data.length >= 6) {
            int a = DarkModeActivity.hexToInt(data[5]);
            Log.e("status autoscan", "status: " + a);
            // A status of 1 means the device is scanning, so tuning from the wheel is blocked
            // until another status or the station list arrives.
            if (a == 1) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }
        } else if (data[3] == (byte) 0x8a && data[4] == (byte) 0x0D) {
            // The station memory list replaces every stored station, so names and favorites saved
            // earlier are lost whenever the device sends it.
            dbhelper.deleteDBRadio();
            count = 1;
            int lenMemoryRadio = DarkModeActivity.hexToInt(data[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            // Station bytes start at index 6, and the count comes from byte 2. The end is clamped
            // to the frame length so a count larger than the frame cannot read past it.
            int end = Math.min(lenMemoryRadio + 5, data.length);
            for (int i = 6; i < end; i++) {
                int a = getFMStation(data[i]);
                Log.e("radio", "radio : " + a);
                if (a != 0) {
                    Log.e("radio", "FM : " + a);
                    // Keeps only results inside 87.50 to 108.00 MHz; with getFMStation this
                    // accepts station bytes that decode to 1 through 206.
                    if (a >= 8750 && a <= 10800) {
                        radio r = new radio(("Radio " + count), a, "ORI");
                        dbhelper.insertRadio(r);
                        count++;
                    }
                }
            }
            // Re-enables the wheel that the scan menu item disabled.
            mWheelView.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_8sca22_radio, container, false);

        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it. Receiver callbacks run on the main thread after this method
        // returns, so dbhelper and items are set before readMSG uses them.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        butPrevStation = view.findViewById(R.id.butPrevStation);
        butNextStation = view.findViewById(R.id.butNextStation);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnLight = view.findViewById(R.id.light);
        btnFavorite = view.findViewById(R.id.btnFav);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        lblFreq = view.findViewById(R.id.lblFrequency);
        lblradiostation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);

        // Init superbass
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(getContext(), SuperbassControlActivity.class);
                        startActivityForResult(in, 1);
                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                    }
                });

        // Set next color, random color on long press
        btnLight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
                    }
                });
        // Returning true consumes the long press, so the plain click that sends next_color does
        // not fire as well.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        //Create action when click radio icon
        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //Create action when click button menu
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Point point = new Point();
                        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                        // 244 dp converted to pixels for the current screen density and passed to
                        // FiraPopupMenu.
                        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                        firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, value);
                        firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                        // The edit-name entry appears only for a favorite station, so every later
                        // entry moves down one position; the click handler below mirrors both
                        // layouts.
                        if (flagRadioSave)
                            firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                        firaPopupMenu.addMenuItem(getString(R.string.stations));
                        firaPopupMenu.addMenuItem(getString(R.string.change_device));
                        firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                        firaPopupMenu.setOnFiraPopupMenuItemClickListener(
                                new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                                    @Override
                                    public void onMenuItemClick(int position, long id) {
                                        // flagRadioSave is read again at click time, so it must
                                        // still match the value used to build the menu or
                                        // positions map to the wrong actions.
                                        if (flagRadioSave) {
                                            if (position == 0) {
                                                // Clears the database and starts a device scan with
                                                // the wheel disabled; the device's station memory
                                                // reply refills the database and re-enables the
                                                // wheel.
                                                mWheelView.setEnabled(false);
                                                count = 1;
                                                dbhelper.deleteDBRadio();
                                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                            } else if (position == 1) {
                                                // The label holds a plain decimal here (setProg
                                                // writes no " FM" suffix), so 98.7 becomes about
                                                // 9870 hundredths of a MHz.
                                                double s = Float.parseFloat(lblFreq.getText() + "") * 100;
                                                // setProg writes "RADIO" when the database is empty,
                                                // and that placeholder is never offered for
                                                // renaming.
                                                if (!lblradiostation.getText().toString().equalsIgnoreCase("radio")) {
                                                    radio ra = new radio(lblradiostation.getText().toString(), (int) s, "");
                                                    openDialogEditName(ra);
                                                }
                                            } else if (position == 2) {
                                                // The current frequency is handed over both through
                                                // preferences and as the "position" extra.
                                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                                Intent i = new Intent(getContext(), ListRadioActivity.class);
                                                i.putExtra("position", lblFreq.getText().toString());
                                                startActivityForResult(i, 1);

                                            } else if (position == 3) {
                                                // Resets the mode, opens the device list with
                                                // request code 99, and flags
                                                // Constans.FROMCHANGEDEVICE before leaving this
                                                // screen.
                                                DarkModeActivity.currentMode = 0;
                                                Intent intent = new Intent(PAS_8SCA22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                                startActivityForResult(intent, 99);
                                                Constans.FROMCHANGEDEVICE = true;
                                                getFragmentManager().popBackStack();
                                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                            } else if (position == 4) {
                                                // Sends the mode-17 frame built by
                                                // DarkModeActivity.selectMode and closes the screen.
                                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                                getFragmentManager().popBackStack();
                                            }
                                        } else {
                                            if (position == 0) {
                                                mWheelView.setEnabled(false);
                                                count = 1;
                                                dbhelper.deleteDBRadio();
                                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                            } else if (position == 1) {
                                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                                Intent i = new Intent(getContext(), ListRadioActivity.class);
                                                i.putExtra("position", lblFreq.getText().toString());
                                                startActivityForResult(i, 1);

                                            } else if (position == 2) {
                                                DarkModeActivity.currentMode = 0;
                                                Intent intent = new Intent(PAS_8SCA22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                                startActivityForResult(intent, 99);
                                                Constans.FROMCHANGEDEVICE = true;
                                                getFragmentManager().popBackStack();
                                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                            } else if (position == 3) {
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
        items = new ArrayList<String>();

        // set Data to wheelview
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(CT_RADIO, "" + i);
            items.add(String.valueOf(i));

            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // On the pass where i is 107.5, i+0.5 is exactly 108.0, so the list ends at
                // MAX_FREQ instead of running on to 108.4.
                if (i + 0.5 == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        // Only this initial label carries the " FM" suffix; later labels come straight from items
        // or setProg.
        lblFreq.setText(items.get(0) + " FM");
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // A settled selection tunes the device: the label is scaled by 100 and cast to an
                // int before GoTo builds the frame.
                lblFreq.setText(String.format((String) view.getItems().get(position)));
                float f = Float.parseFloat((String) view.getItems().get(position)) * 100;
                int temp = (int) f;
                DarkModeActivity.sendmessage(GoTo(temp), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // While the wheel is still moving only the label changes, so no tuning frames are
                // sent mid-scroll.
                lblFreq.setText(String.format((String) view.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the " FM" suffix in case the label still shows its initial text. The save
                // dialog opens only when the current station is not already a favorite.
                double s = Float.parseFloat(lblFreq.getText().toString().replace(" FM", "")) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) s));
                if (!flagRadioSave) {
                    openDialog((int) s);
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

        // The bar runs from 0 to 30, which is the value range sent through setVolume and shown
        // from device reports.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // The touch listener runs before the SeekBar handles the same event, so progress
                // read here reflects earlier events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the value differs from the last one sent, which avoids
                        // repeating the same volume frame on every move event.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After the finger lifts, the bar's final value is sent half a second
                        // later and device reports are allowed to move the thumb again. This also
                        // covers a last change the move events did not catch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the SeekBar to process the touch itself, so the thumb
                // still moves.
                return false;
            }
        });
        return view;
    }

    /**
     * Renames the station in r. r arrives with the current frequency and an empty tag, and
     * updateDBRadio decides which stored row changes.
     */
    private void openDialogEditName(radio r) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edt = dialog.findViewById(R.id.editTextSaveName);
        edt.setText(lblradiostation.getText());
        TextView txtTiTle = dialog.findViewById(R.id.lblName);
        txtTiTle.setText(getContext().getResources().getString(R.string.edit_station));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = edt.getText().toString();
                // An empty name is rejected with a toast and the dialog stays open.
                if (s.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    r.setName(s);
                    dbhelper.updateDBRadio(r);
                    // Requests the radio status after the update, so the device's frequency reply
                    // runs setProg against the renamed entry.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblradiostation.setText(s);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves the frequency in hundredths of a MHz as a new station tagged "FAV". The following
     * status request lets setProg turn the favorite icon on.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edt = dialogSave.findViewById(R.id.editTextSaveName);
        dialogSave.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });
        dialogSave.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = edt.getText().toString();
                if (s.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio r = new radio(s, freq, "FAV");
                    dbhelper.insertRadio(r);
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
        // Unregisters the receiver registered in onCreateView and closes the popup and save
        // dialog, which would otherwise outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * Turns a one-byte station number into hundredths of a MHz in 0.1 MHz steps: 1 gives 8750
     * (87.5 MHz), 12 gives 8860, 206 gives 10800. Zero means an empty slot and returns 0.
     */
    public int getFMStation(byte b) {
        int s = DarkModeActivity.hexToInt(b);
        if (s != 0) {
            int freq = (10 * (s - 1)) + (int) (MIN_FREQ * 100);
            return freq;
        }
        return 0;
    }

    /**
     * Shows the device's frequency, looks up its name and favorite state by the integer frequency
     * as text, and moves the wheel to match.
     */
    private void setProg(float freq_f, long freq_t) {
        lblFreq.setText(freq_f + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(freq_f));
        Log.e(CT_RADIO, "set_t: " + freq_t);

        // With no stored stations the label falls back to the "RADIO" placeholder that the
        // edit-name menu item checks for.
        if (dbhelper.getAllDBradio().size() > 0) {
            String s = dbhelper.getRadioWhereFreq(String.valueOf(freq_t));
            lblradiostation.setText(s);
            boolean b = dbhelper.getStateRadio(String.valueOf(freq_t));
            if (b) {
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

        // Matching is by exact string, so the wheel moves only when a label in items has the same
        // text as the float's string form. The loop has no break, so the last match would win.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune frame: the 0x55 0xAA header, the fixed bytes 2 to 4, the frequency in
     * bytes 5 and 6, and a checksum in byte 7.
     */
    private byte[] GoTo(int f) {
        byte[] a = DarkModeActivity.intToHexByteArray((int) f);
        byte[] GoTo = new byte[8];
        GoTo[0] = (byte) 0x55;
        GoTo[1] = (byte) 0xAA;
        GoTo[2] = (byte) 0x02;
        GoTo[3] = (byte) 0x0A;
        GoTo[4] = (byte) 0x02;
        // When the helper returns a single byte, the high frequency byte is sent as zero.
        if (a.length < 2) {
            GoTo[5] = 0x00;
            GoTo[6] = a[0];
        } else {
            GoTo[5] = a[0];
            GoTo[6] = a[1];
        }
        // The byte sum of indices 2 to 6 wraps at 256, and byte 7 holds its negation so that bytes
        // 2 to 7 add up to zero. For frequency bytes 0x26 and 0x8E the sum is 0xC2 and the
        // checksum 0x3E.
        byte sum = 0;
        for (int i = 2; i < 7; i++) {
            sum += GoTo[i];
        }
        GoTo[7] = (byte) (0 - sum);
        return GoTo;
    }

}
