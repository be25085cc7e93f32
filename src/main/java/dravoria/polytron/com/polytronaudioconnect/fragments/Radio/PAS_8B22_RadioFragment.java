/*
 * Runs the FM radio screen of a connected audio device. User actions become command byte arrays
 * handed to DarkModeActivity.sendmessage, and device replies arrive as broadcasts whose byte
 * payload readMSG decodes. A frequency takes three forms here: display text such as "98.7" held in
 * items and lblFreq, an int in 10 kHz units such as 9870 that GoTo sends and DBHelper stores, and
 * a one-byte station index that getFMStation decodes. setProg is the common target of tuning
 * replies; it updates the label, the wheel, the station name and flagRadioSave, which in turn
 * picks the favourite icon and the popup menu layout. The receiver is registered in onCreateView
 * and unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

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

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PAS_8B22_RadioFragment extends Fragment {
    /**
     * Tag for log lines, also passed to sendmessage as the sender of every command.
     */
    private static final String CT_RADIO = "PAS_8B22_RadioFragment";
    private ImageButton butPrevStation, butNextStation, VolDown, VolUp, btnBack, btnEq, btnFavorite, btnMute, btnSuperbass, modeMenuButton;
    private TextView lblFreq, lblradiostation;
    private WheelView mWheelView;
    private SeekBar seekBarVolume;
    private DBHelper dbhelper;
    /**
     * count is the number given to the next auto-named scanned station ("Radio 1", "Radio 2", ...)
     * and is reset to 1 before each scan; volumeNow is the last volume sent while dragging the
     * seek bar.
     */
    private int count = 1, volumeNow;
    /**
     * flagRadioSave tells whether the tuned frequency is stored, as set by setProg; flagVolume is
     * false while the user drags the volume bar, so device volume reports don't move the thumb.
     */
    private boolean flagRadioSave, flagVolume = true;
    private ImageView icon_radio;
    private Button mNavigation;
    private FiraPopupMenu firaPopupMenu;
    private Dialog dialogSave;
    private View view;
    /**
     * Wheel labels from index 0 ("87.5") to index 205 ("108.0"); setProg finds a frequency by
     * matching this text.
     */
    private List<String> items;
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;

    /**
     * Forwards the "databuff" byte extra of each "sendingmessage" broadcast to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Bytes 3 and 4 choose the kind of message, so anything shorter than five bytes is dropped
     * before they are read.
     */
    public void readMSG(byte[] order) {
        if (order == null || order.length < 5)
            return;
        // These three kinds are answered only by asking the device for radio status again.
        if (order[3] == (byte) 0x8A && order[4] == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (order[3] == (byte) 0x8A && order[4] == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (order[3] == (byte) 0x8A && order[4] == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (order[3] == (byte) 0x8A && order[4] == (byte) 0x0c) {
            // Bytes 7 and 8 are joined as one base-16 number in 10 kHz units. Example: 9870 gives
            // 9870/10 = 987 by integer division, then 987/10f = 98.7; a last digit, as in 9875, is
            // dropped.
            long f = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(order, 7, 9)), 16);
            setProg((int) f / 10 / 10f, f);
        } else if (order[3] == (byte) 0x8B && order[4] == (byte) 0x06) {
            // Same decoding as above, but the frequency is taken from bytes 5 and 6.
            long f = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(order, 5, 7)), 16);
            Log.e(CT_RADIO, "SET f : " + (int) f / 10 / 10f);
            Log.e(CT_RADIO, "SET t : " + f);
            setProg((int) f / 10 / 10f, f);
        } else if (order[3] == (byte) 0x8B && order[4] == (byte) 0x05) {
            // Byte 5 holds the mute state (0 shows the unmuted icon) and byte 6 the volume, which
            // goes straight into the 0..30 seek bar.
            int mutestate = DarkModeActivity.hexToInt(order[5]);
            int vol = DarkModeActivity.hexToInt(order[6]);
            // Skipped while the user drags the bar, so the thumb doesn't jump back under the
            // finger.
            if (flagVolume)
                seekBarVolume.setProgress(vol);
            if (mutestate == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (order[3] == (byte) 0x8A && order[4] == (byte) 0x0d) {
            // Stored-station list: the table is cleared and the numbering restarts before the new
            // entries are written.
            dbhelper.deleteDBRadio();
            count = 1;
            int j = 0;
            // order[2] gives the extent of the list; the end index is capped at the array length
            // so a short packet can't be read past its end.
            j += DarkModeActivity.hexToInt(order[2]);
            int lenMemoryRadio = Math.min(5 + j, order.length);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 1));
            // Station bytes start at index 6. Example: order[2] = 10 gives an end of 15, so bytes
            // 6 to 14 are read.
            for (int i = 6; i < lenMemoryRadio; i++) {
                int radio = getFMStation(order[i]);
                Log.e("radio", "radio : " + radio);
                if (radio != 0) {
                    Log.e("radio", "FM : " + radio);
                    // Only results inside the band are stored, tagged "ORI", as opposed to the
                    // "FAV" entries the save dialog writes.
                    if (radio >= 8750 && radio <= 10800) {
                        dbhelper.insertRadio(new radio("Radio " + count, radio, "ORI"));
                        count++;
                    }
                }
            }
            // Turns the wheel back on; it was turned off when a scan was started from the menu.
            mWheelView.setEnabled(true);
        }
    }

    /**
     * Inflates the layout, registers the receiver, wires every control and fills the frequency
     * wheel; listeners reach the device only through DarkModeActivity.sendmessage.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_8b22_radio, container, false);

        // Register Message
        IntentFilter localBroadcastReceiver = new IntentFilter("sendingmessage");
        // On API 33 and later the receiver is registered as not exported, so other apps can't send
        // broadcasts to it; older versions take the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, localBroadcastReceiver, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, localBroadcastReceiver);
        }

        //Button
        butPrevStation = (ImageButton) view.findViewById(R.id.butPrevStation);
        butNextStation = (ImageButton) view.findViewById(R.id.butNextStation);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);

        //Label
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblradiostation = (TextView) view.findViewById(R.id.lblradiostation);

        //wheelview
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);

        //Button Superbass
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the radio screen by popping this fragment, with the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // 244 dp turned into pixels for the current screen density and passed to
                // FiraPopupMenu as its margin.
                int dpValue = 244; // margin in dips
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, margin);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name item appears only for a stored frequency. It moves every later
                // item down one place, so the two position maps in the listener must follow this
                // order.
                if (flagRadioSave)
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // With the extra item, positions are scan, edit name, stations, change
                        // device, karaoke, turn off; without it, the same list minus edit name.
                        if (flagRadioSave) {
                            if (position == 0) {
                                // A scan turns off the wheel, resets numbering, clears stored
                                // stations and then sends the autoscan command. readMSG refills
                                // the table and turns the wheel back on.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                // Label text times 100 gives the stored 10 kHz key, e.g. 98.7
                                // becomes 9870.
                                double f = (Float.parseFloat("" + lblFreq.getText())) * 100;
                                // Skipped when the label reads "RADIO", the placeholder setProg
                                // shows when nothing is stored.
                                if (!lblradiostation.getText().toString().equalsIgnoreCase("radio"))
                                    openDialogEditName(new radio(lblradiostation.getText().toString(), (int) f, ""));
                            } else if (position == 2) {
                                Intent i = new Intent(getContext(), ListRadioActivity.class);
                                // The current label text goes to the station list as its
                                // "position" extra.
                                i.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(i, 1);
                            } else if (position == 3) {
                                // Changing device resets currentMode to 0, opens the device list
                                // with request code 99, sets FROMCHANGEDEVICE and then pops this
                                // screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_8B22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 4) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                            } else if (position == 5) {
                                // Sends the command built by selectMode(17), then leaves the
                                // screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getFragmentManager().popBackStack();
                            }

                        } else {
                            if (position == 0) {
                                // Same scan sequence as in the branch above, for the menu without
                                // the edit-name item.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                Intent i = new Intent(getContext(), ListRadioActivity.class);
                                i.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(i, 1);
                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_8B22_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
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
                firaPopupMenu.show();

            }
        });
        dbhelper = new DBHelper(getContext());


        /*
         * Freq value
         * first freq = 87.5 last freq = 108.0, in steps of 0.1
         * */
        items = new ArrayList<>();
        // Each pass adds i and then up to nine tenths after it, covering one 1.0 MHz span. Passes
        // start at 87.5, 88.5, ..., 106.5 and add 10 items each (200 in all). The pass at 107.5
        // adds 107.5 to 108.0 (6 items) and breaks, giving 206 items.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i += 1.0) {
            Log.e(CT_RADIO, "" + i);
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // 107.5 and 0.5 are both exact in binary floating point, so this test is true and
                // 108.0 becomes the last item.
                if (i + 0.5 == MAX_FREQ)
                    break;
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }

        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        // The first label carries a " FM" suffix; setProg later writes the bare number.
        lblFreq.setText(items.get(0) + " FM");

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Relabels and tunes: the selected text times 100 (e.g. "98.7" gives 9870) is
                // wrapped into a tune command by GoTo.
                lblFreq.setText(String.format(view.getItems().get(position)));
                float f = (Float.parseFloat(view.getItems().get(position))) * 100;
                DarkModeActivity.sendmessage(GoTo((int) f), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // Only relabels; no command is sent from this callback.
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The " FM" suffix of the first label is stripped before parsing, then the value
                // is scaled to the 10 kHz key.
                double f = (Float.parseFloat(lblFreq.getText().toString().replace(" FM", "").trim())) * 100;
                int radiosave = (int) f;
                dbhelper.getRadioWhereFreq(String.valueOf(radiosave));
                // The save dialog opens only for a frequency that isn't stored yet.
                if (!flagRadioSave) {
                    openDialog(radiosave);
                }
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_RADIO);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_RADIO);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, CT_RADIO);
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

        butPrevStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });

        butNextStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });

        // Volume range is 0..30 steps, the same scale the device reports in readMSG.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Touch down stops device reports from moving the thumb.
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // During a drag a volume command goes out only when the value has changed
                        // since the last one sent.
                        if(volumeNow!=((SeekBar) v).getProgress()){
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // After release it waits 500 ms, then lets device reports through again
                        // and sends the final value once more, so the bar and the device agree.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v)
                                        .getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                    }
                }
                // If you want your swipe still works
                return false;
            }
        });
        return view;
    }

    // open dialog to edit name of station
    private void openDialogEditName(radio radio) {
        // The edit dialog starts with the current station name. OK rejects an empty name with a
        // toast. Otherwise it saves the new name through updateDBRadio for the radio built from
        // the label and frequency, asks for radio status and relabels the screen.
        Dialog save = new Dialog(getContext());
        save.setContentView(R.layout.save_radio);
        // Colour value 0 is fully transparent, so only the layout's own background is drawn.
        save.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        final EditText editText = (EditText) save.findViewById(R.id.editTextSaveName);
        editText.setText(lblradiostation.getText());
        TextView textName = (TextView) save.findViewById(R.id.lblName);
        textName.setText(getContext().getResources().getString(R.string.edit_station));
        Button cancel = (Button) save.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save.dismiss();
            }
        });
        Button ok = (Button) save.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblradiostation.setText(name);
                    save.dismiss();
                }
            }
        });
        save.show();
    }

    // open dialog to setting name of station
    private void openDialog(final int freq) {
        // The dialog is kept in a field so onDestroy can dismiss it; the edit-name dialog is local
        // and isn't tracked.
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        final EditText editText = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        Button cancel = (Button) dialogSave.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });
        Button ok = (Button) dialogSave.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // Stores the frequency tagged "FAV", then asks for radio status so the screen
                    // is refreshed from the reply.
                    dbhelper.insertRadio(new radio(name, freq, "FAV"));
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
        // Undoes the registration made in onCreateView. The popup and save dialog are dismissed
        // only if they were ever created.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialogSave != null)
            dialogSave.dismiss();
    }

    /*
     * Station byte is a 1-based index in 0.1 MHz steps from 87.50 MHz;
     * 0 means no station. Result is in units of 10 kHz (8750 - 10800).
     * */
    public int getFMStation(byte fStation) {
        // Examples: byte value 1 gives 8750, 14 gives 13*10+8750 = 8880, and 206 gives 10800,
        // which matches the 206-item wheel.
        int range = DarkModeActivity.hexToInt(fStation);
        if (range != 0)
            return (range - 1) * 10 + 8750;
        return 0;
    }

    /**
     * f is the frequency in MHz for display; t is the same frequency in 10 kHz units, used as the
     * database key.
     */
    private void setProg(float f, long t) {
        lblFreq.setText("" + f);
        Log.e(CT_RADIO, "setProg: " + Double.toString(f));
        Log.e(CT_RADIO, "set_t: " + t);

        //data
        int size = dbhelper.getAllDBradio().size();
        // When stations are stored, the name and saved state are looked up by the key text, e.g.
        // "9870"; flagRadioSave then picks the favourite icon.
        if (size > 0) {
            String rname = dbhelper.getRadioWhereFreq(String.valueOf(t));
            lblradiostation.setText(rname);
            flagRadioSave = dbhelper.getStateRadio(String.valueOf(t));
            if (flagRadioSave) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            // With an empty table the placeholder name is shown and the favourite icon is off.
            lblradiostation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Selects the wheel index whose text equals the label; if no item matches, the wheel stays
        // where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    private byte[] GoTo(int FMStation) {
        /*
         * Tune command for a frequency in units of 10 kHz (8750 to 10800),
         * terminated by a checksum over bytes 2..6.
         * */
        byte[] c = DarkModeActivity.intToHexByteArray(FMStation);
        // An 8-byte frame: two fixed lead bytes, three fixed bytes, two frequency bytes and a
        // checksum.
        byte[] bytes = new byte[8];
        bytes[0] = (byte) 0x55;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) 0x02;
        bytes[3] = (byte) 0x0A;
        bytes[4] = (byte) 0x02;
        // If intToHexByteArray returns a single byte, the high byte is 0 and that byte takes the
        // low position.
        bytes[5] = c.length < 2 ? (byte) 0x00 : c[0];
        bytes[6] = c.length < 2 ? c[0] : c[1];
        int cs = 0x00;
        // Sums bytes 2 to 6. They are signed in Java, but the byte cast below keeps only the low 8
        // bits, so the result matches an unsigned sum. The fixed part is 0x02+0x0A+0x02 = 0x0E.
        for (int i = 2; i < bytes.length - 1; i++) {
            cs = cs + bytes[i];
        }
        // Negating the sum makes bytes 2 to 7 total zero modulo 256. Example: a running sum of
        // 0x2E gives a checksum of 0xD2.
        bytes[7] = (byte) (0x00 - cs);
        return bytes;
    }
}
