/*
 * Drives an FM radio screen that talks to a connected audio device through byte frames: commands
 * go out through DarkModeActivity.sendmessage, and replies arrive as "sendingmessage" broadcasts
 * whose "databuff" bytes readMSG dispatches on bytes 3 and 4. Frequency reports flow into setProg.
 * setProg updates the label, moves the wheel and reads the station database to set flagRadioSave
 * and the favorite icon. A memory-list report rebuilds that database with auto-named stations.
 * Scrolling the wheel sends a GoTo frame, and the popup menu's item positions depend on
 * flagRadioSave. During a volume drag, flagVolume stops device reports from moving the seek bar
 * thumb.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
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

public class PAS_59_RadioFragment extends Fragment {
    private View view;

    /**
     * Used as the log tag and passed as the sender name with every frame this screen sends.
     */
    private static final String CT_RADIO = "PAS_59_RadioFragment";
    private TextView lblFreq, lblRadioStation; // textview frequency
    private SeekBar seekBarVolume;
    private ImageButton btnPrev, btnNext, btnVolDown, btnVolUp, btnMute, btnFavorite, btnBack, modeMenuButton;
    private ImageView icon_radio;

    /**
     * Kept as a field so onDestroy can dismiss a save dialog that is still open.
     */
    private Dialog dialogSave;

    private DBHelper dbhelper;
    private List<String> items;
    private WheelView mWheelView;
    /**
     * Rebuilt on every menu-button click and kept so onDestroy can dismiss it.
     */
    private FiraPopupMenu firaPopupMenu;
    /**
     * Number for the next auto-named "Radio N" station. It is reset to 1 when a scan starts and
     * when a memory list arrives.
     */
    private int count = 1;
    /**
     * flagRadioSave is true when setProg found the current frequency saved as a station.
     * flagVolume is false while the user is dragging the volume bar.
     */
    private boolean flagRadioSave, flagVolume = true;
    /**
     * Last volume sent during a drag, so moves that do not change the progress send nothing.
     */
    private int volumeNow;

    /**
     * Wheel bounds. readMSG checks the same bounds scaled by 100 (8750 to 10800).
     */
    private static final double MIN_FREQ = 87.5, MAX_FREQ = 108;

    /**
     * Only the "databuff" extra is acted on; "title" is just logged. With no handler given,
     * onReceive runs on the main thread, so readMSG may touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + str);
            byte[] buff = intent.getByteArrayExtra("databuff");
            readMSG(buff);
        }
    };

    /**
     * Dispatches a frame on the pair reader[3], reader[4]. Every branch but the memory list reads
     * fixed offsets, so each checks the length it needs first.
     */
    public void readMSG(byte[] reader) {
        String lbl = CT_RADIO;
        // Frames shorter than 5 bytes have no command pair and are dropped.
        if (reader == null || reader.length < 5) {
            return;
        }
        // Java bytes are signed, so command codes above 127 appear here as negative values.
        byte Byte1 = reader[3],
                Byte2 = reader[4];

        // These three codes do nothing locally; each only asks the device for its current radio
        // status.
        if (Byte1 == -118 && Byte2 == 5) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (Byte1 == -118 && Byte2 == 6) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (Byte1 == -118 && Byte2 == 7) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (Byte1 == -118 && Byte2 == 12) {
            // Bytes 7 and 8 hold the frequency, so at least 9 bytes are needed.
            if (reader.length < 9) {
                return;
            }
            // The two bytes become a hex string parsed in base 16. Integer division then drops the
            // last digit: a = 10110 gives 10110/10 = 1011, and 1011/10f = 101.1.
            long a = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(reader, 7, 9)), 16);
            float f = (float) (a / 10) / 10;
            setProg(f, a);
        } else if (Byte1 == -117 && Byte2 == 6) {
            if (reader.length < 7) {
                return;
            }
            // Same frequency decoding as above, but the value sits in bytes 5 and 6.
            long a = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(reader, 5, 7)), 16);
            float f = (float) (a / 10) / 10;

            Log.e(lbl, "SET f : " + f);
            Log.e(lbl, "SET t : " + a);

            setProg(f, a);

        } else if (Byte1 == -117 && Byte2 == 5) {
            if (reader.length < 7) {
                return;
            }
            // Byte 5 selects the mute icon and byte 6 is the volume level for the 0–30 seek bar.
            int mute = DarkModeActivity.hexToInt(reader[5]);
            int volume = DarkModeActivity.hexToInt(reader[6]);
            // Skipped while the user drags, so a device report cannot pull the thumb away from the
            // finger.
            if (flagVolume) {
                seekBarVolume.setProgress(volume);
            }
            if(mute == 0){
                btnMute.setImageResource(R.drawable.volume_up);
            }else{
                btnMute.setImageResource(R.drawable.ic_mute_off);
            }
        } else if (Byte1 == -118 && Byte2 == 13) {
            // Memory list: the whole station table is wiped and rebuilt from this frame, which
            // also drops user-saved entries.
            dbhelper.deleteDBRadio();
            count = 1;

            // reader[2] gives the payload length that bounds the loop below.
            int lenMemory = DarkModeActivity.hexToInt(reader[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (6 + lenMemory));
            // Slots start at index 6 and run to 5 + lenMemory, exclusive. For lenMemory = 10,
            // indexes 6 to 14 are read. The reader.length check stops a length byte larger than
            // the frame from overrunning it.
            for (int i = 6; i < 5 + lenMemory && i < reader.length; i++) {

                // Empty slots return 0 and are skipped; only in-band results are stored, numbered
                // in the order found.
                int FM = getFMStation(reader[i]);
                Log.e("radio", "radio : " + FM);
                if (FM != 0) {
                    Log.e("radio", "FM : " + FM);
                    if (FM >= 8750 && FM <= 10800) {
                        radio r = new radio("Radio " + count, FM, "ORI");
                        dbhelper.insertRadio(r);
                        count++;
                    }

                }
            }
            // Re-enables the wheel that a scan from the popup menu disabled.
            mWheelView.setEnabled(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Wires the views, registers the broadcast receiver, builds the wheel's frequency list and
        // attaches all click and touch handlers.
        view = inflater.inflate(R.layout.fragment_pas_59_radio, container, false);

        // The receiver is registered on the fragment's context here and unregistered in onDestroy.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblRadioStation = (TextView) view.findViewById(R.id.lblradiostation);
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Leaves the screen by popping it off the back stack with a slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //area popup
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // Builds a fresh popup on each click, because its items depend on the current
        // flagRadioSave.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point size = new Point();

                display.getSize(size);
                // Converts 244 dp to pixels for the popup width.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // "Edit name" is inserted at position 1 only for saved stations. That shifts every
                // later item down by one, which is why the click handler has two position tables.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.equalizer_lower));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int Position, long id) {
                        // Positions map to actions differently depending on whether "edit name"
                        // was shown.
                        if (flagRadioSave) {
                            switch (Position) {
                                case 0:
                                    // Scan: the wheel stays disabled and the table empty until a
                                    // memory-list frame arrives and readMSG re-enables it.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                    break;
                                case 1:
                                    // Scales the displayed frequency by 100 to match stored
                                    // station values, so "101.1" becomes 10110.
                                    double fre = 100 * Float.parseFloat(lblFreq.getText() + "");
                                    // Opens the edit dialog only when the station label is not the
                                    // "RADIO" placeholder that setProg shows for an empty table.
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        radio r = new radio(lblRadioStation.getText().toString(), (int) fre, "");
                                        openDialogEditName(r);
                                    }
                                    break;
                                case 2:
                                    // Stores the current frequency and passes it as the "position"
                                    // extra to the station list screen.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent setIntent = new Intent(getContext(), ListRadioActivity.class);
                                    setIntent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(setIntent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 3:
                                    // Resets DarkModeActivity.currentMode, opens the device list,
                                    // sets Constans.FROMCHANGEDEVICE and pops this screen.
                                    DarkModeActivity.currentMode = 0;
                                    Intent openList = new Intent(PAS_59_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(openList, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                                    startActivityForResult(equalizerIntent, 1);
                                    break;
                                case 5:
                                    Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(karaokeIntent, 1);
                                    break;
                                case 6:
                                    // Sends the frame built by selectMode(17) for "turn off" and
                                    // plays the exit animation.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                            }
                        } else {
                            // Same actions as the switch above, with each position after scan one
                            // lower because "edit name" is absent.
                            if (Position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (Position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent setIntent = new Intent(getContext(), ListRadioActivity.class);
                                setIntent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(setIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (Position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent openList = new Intent(PAS_59_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(openList, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (Position == 3) {
                                Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                                startActivityForResult(equalizerIntent, 1);
                            } else if (Position == 4) {
                                Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaokeIntent, 1);
                            } else if (Position == 5) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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
        // end area popup

        dbhelper = new DBHelper(getContext());
        // Labels for the wheel. setProg also matches them by exact text, so their format must
        // match how a float prints.
        items = new ArrayList<>();

        // Each pass adds one whole step i (87.5, 88.5, …) plus up to nine tenths after it. The
        // last pass, 107.5, adds only 107.6 to 108.0, because 107.5 + 0.5 equals MAX_FREQ exactly
        // and the loop breaks.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i += 1) {
            Log.e(CT_RADIO, "" + i);
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {

                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                if ((i + 0.5) != MAX_FREQ) {
                    items.add(String.valueOf(i + 0.6));
                    items.add(String.valueOf(i + 0.7));
                    items.add(String.valueOf(i + 0.8));
                    items.add(String.valueOf(i + 0.9));
                } else {
                    break;
                }
            }
        }

        // Starts at the first label, 87.5, until the device reports a frequency through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, int position) {
                // Selection (scrolling has settled) updates the label and tunes the device;
                // onWheelItemChanged below only updates the label while scrolling.
                lblFreq.setText(String.format((parent.getItems().get(position))));
                String freq = parent.getItems().get(position);

                // Scales by 100 and truncates, so "101.1" is sent as 10110 in the GoTo frame.
                float f = Float.parseFloat(freq) * 100;

                int frequency = (int) f;

                DarkModeActivity.sendmessage(GoTo(frequency), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView parent, int position) {
                lblFreq.setText(String.format((parent.getItems().get(position))));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same ×100 scaling as the menu's edit action.
                double fre = 100 * Float.parseFloat(lblFreq.getText() + "");
                int frequency = (int) fre;
                dbhelper.getRadioWhereFreq(String.valueOf(frequency));
                // Opens the save dialog only when setProg marked the current frequency as not
                // saved.
                if (!flagRadioSave) {
                    openDialog(frequency);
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

        // The device volume range is 0–30; readMSG writes the reported level straight into this
        // bar.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // An OnTouchListener runs before the SeekBar handles the event, so a move reads
                // the progress from the previous event. The delayed send on release delivers the
                // final value.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops device volume reports from moving the thumb until 500 ms after
                        // release.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the progress has changed since the last frame.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Waits 500 ms before re-enabling reports and sending the final level, so
                        // a report still on its way cannot snap the thumb back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar still process the touch and move its thumb.
                return false;
            }
        });
        return view;
    }

    /**
     * Renames a saved station. r carries the frequency (×100) used to find the row, and the new
     * name is written into it on confirm.
     */
    private void openDialogEditName(final radio r) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText et = (EditText) dialog.findViewById(R.id.editTextSaveName);
        et.setText(lblRadioStation.getText());
        TextView ln = (TextView) dialog.findViewById(R.id.lblName);
        ln.setText(getContext().getResources().getString(R.string.edit_station));


        Button b_cancel = (Button) dialog.findViewById(R.id.cancel_button);
        b_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button b_oke = (Button) dialog.findViewById(R.id.ok_button);
        b_oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et.getText().toString();
                // An empty name shows a toast and leaves the dialog open.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // Updates the row, asks the device for status as readMSG does, and shows the
                    // new name at once.
                    r.setName(name);
                    dbhelper.updateDBRadio(r);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(name);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Saves the given frequency (already ×100) as a new station of type "FAV", unlike the "ORI"
     * entries that readMSG creates from the memory list.
     */
    private void openDialog(final int f) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText et = (EditText) dialogSave.findViewById(R.id.editTextSaveName);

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
            public void onClick(View view) {
                String name = et.getText().toString();
                // An empty name shows a toast and keeps the dialog open; nothing is inserted.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio r = new radio(name, f, "FAV");
                    dbhelper.insertRadio(r);
                    // After inserting, requests the device status, as other handlers in this class
                    // do after a change.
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
        // Pairs with the registration in onCreateView. The popup and save dialog are dismissed so
        // they do not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialogSave != null)
            dialogSave.dismiss();
    }

    /**
     * Turns a memory slot byte into a frequency ×100: slot 1 gives 8750 and each higher slot adds
     * 10, so slot 26 gives 9000. Slot 0 means empty and returns 0.
     */
    public int getFMStation(byte b) {
        int f = DarkModeActivity.hexToInt(b);
        if (f != 0) {
            return (10 * (f - 1)) + 8750;
        } else
            return 0;
    }

    /**
     * Shows a reported frequency. f is the display value and a its ×100 form used as the database
     * key. It sets the station name, flagRadioSave and the favorite icon, then moves the wheel to
     * match.
     */
    private void setProg(float f, long a) {
        long set_t = a;
        lblFreq.setText(f + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(f));
        Log.e(CT_RADIO, "set_t: " + set_t);
        // With stations stored, the name and the saved state come from the row matching a.
        if (dbhelper.getAllDBradio().size() > 0) {
            String radioName = dbhelper.getRadioWhereFreq(String.valueOf(set_t));
            lblRadioStation.setText(radioName);
            if (dbhelper.getStateRadio(String.valueOf(set_t))) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else {
            // An empty table shows the "RADIO" placeholder that the menu's edit action checks for.
            if (dbhelper.getAllDBradio().size() == 0) {
                lblRadioStation.setText("RADIO");
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        }
        // Selects the wheel item whose text equals the label exactly, e.g. "101.1". A frequency
        // with no such item leaves the wheel where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune frame for frequency i (×100): a fixed 0x55 0xAA header, three fixed
     * bytes, two frequency bytes and a checksum.
     */
    private byte[] GoTo(int i) {
        byte[] GoTo = new byte[8];
        byte[] radiof = DarkModeActivity.intToHexByteArray(i);
        int CheckSum = 0;
        GoTo[0] = (byte) 0x55;
        GoTo[1] = (byte) 0xAA;
        GoTo[2] = (byte) 0x02;
        GoTo[3] = (byte) 0x0A;
        GoTo[4] = (byte) 0x02;
        // A one-byte result from intToHexByteArray is padded with a leading 0x00 so the frequency
        // always fills bytes 5 and 6.
        if (radiof.length < 2) {
            GoTo[5] = (byte) 0x00;
            GoTo[6] = radiof[0];
        } else {
            GoTo[5] = radiof[0];
            GoTo[6] = radiof[1];
        }


        // Sums bytes 2 to 6; the header bytes are not included.
        for (int j = 2; j < 7; j++) {
            CheckSum = CheckSum + GoTo[j];
        }
        // The checksum makes bytes 2 to 7 sum to 0 modulo 256. With frequency bytes 0x27 and 0x7E,
        // the sum is 2+10+2+39+126 = 179, so byte 7 is 77, and 179 + 77 = 256.
        GoTo[7] = (byte) (0 - CheckSum);

        return GoTo;
    }
}
