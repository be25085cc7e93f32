/*
 * Runs the FM radio screen of a connected speaker. It sends command frames through the shared
 * sendmessage helper and updates the screen from reply frames that arrive as "sendingmessage"
 * broadcasts carrying a "databuff" byte array. onCreateView inflates the layout, registers the
 * receiver, fills the tuning wheel with 87.5 to 108.0 in 0.1 steps, and wires up the buttons, the
 * volume seek bar and the overflow menu. readMSG sorts each reply by bytes 3 and 4: tuned
 * frequencies go to setProg, volume and mute state go to the seek bar and mute icon, and stored
 * station lists go to the DBHelper database. The database, flagRadioSave and flagVolume are shared
 * between the reply path and the UI handlers, and onDestroy unregisters the receiver.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import static android.app.Activity.RESULT_OK;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.currentMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.intToHexByteArray;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.listEqualizer;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.title;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.autoscan_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.getcurstatus_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.mute;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.nextstation_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.prevstation_radio;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.surround;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.voldown;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.volup;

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
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PHT_730_RadioFragment extends Fragment {

    private static final String TAG = PHT_730_RadioFragment.class.getSimpleName();
    /**
     * Tuning range in MHz; the wheel items are built between these two values.
     */
    private static final double MIN_FREQ = 87.5, MAX_FREQ = 108.0;

    private ImageButton modeMenuButton, tvFreqSave, butPrevStation, butNextStation, VolUp, VolDown, btnMute;
    private TextView lblFreq, lblradiostation;
    private Button mNavigation;
    private WheelView mWheelView;
    private View view;
    private ImageView icon_radio;
    private SeekBar seekBarVolume;
    private DBHelper dbhelper;
    /**
     * Next number for auto-named stations ("Radio 1", "Radio 2", ...); it is reset to 1 whenever
     * the station table is cleared by a scan or by a stored-list reply.
     */
    private int count =1;
    private int volumeNow;
    /**
     * flagRadioSave holds the saved state that getStateRadio gave for the last tuned frequency and
     * picks which overflow menu layout is built. flagVolume is false while the user drags the seek
     * bar, so volume replies do not move the thumb.
     */
    private boolean flagRadioSave, flagVolume=true;
    private FiraPopupMenu overflowMenu;
    private Dialog dialog;
    /**
     * Wheel labels built in onCreateView; setProg searches them by text to move the wheel.
     */
    private List<String> items;
    /**
     * Last equalizer index reported by the device, handed to listEqualizer when the equalizer item
     * is chosen.
     */
    private int eq_now;
    // USB
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Forwards each broadcast's "databuff" bytes to readMSG; a missing extra arrives as null
        // and is dropped there.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] result = intent.getByteArrayExtra("databuff");
            readMSG(result);

        }
    };

    /**
     * Parses one reply frame. Byte 3 is the command group and byte 4 the subcommand; the payload
     * layout after them depends on that pair, and each data branch checks the length it reads
     * before indexing.
     */
    public void readMSG(byte[] readBuffer) {

        // Frames shorter than 5 bytes have no subcommand byte and are ignored.
        if (readBuffer == null || readBuffer.length < 5) {
            return;
        }

        byte c = readBuffer[3];
        byte m = readBuffer[4];

        // These three replies carry no payload that is read here; each only triggers a fresh
        // status request.
        if (c == (byte) 0x8a && m == (byte) 0x05) {
            sendmessage(getcurstatus_radio, TAG);

        } else if (c == (byte) 0x8a && m == (byte) 0x06) {
            sendmessage(getcurstatus_radio, TAG);

        } else if (c == (byte) 0x8a && m == (byte) 0x07) {
            sendmessage(getcurstatus_radio, TAG);

        } else if (c == (byte) 0x8a && m == (byte) 0x0c) {

            if (readBuffer.length < 9) {
                return;
            }
            // The tuned frequency is in bytes 7 and 8; they are turned into hex text and parsed in
            // base 16 to get their two-byte value in hundredths of a MHz.
            byte[] temp_tune = Arrays.copyOfRange(readBuffer, 7, 9);
            long info_tune = Long.parseLong(bytesToHex(temp_tune), 16);
            int check_tune = (int) info_tune;
            // Integer division by 10, then float division by 10, turns hundredths into tenths of a
            // MHz: 10040 gives 1004, then 100.4. 10045 also gives 100.4 because the last digit is
            // dropped.
            float info = (check_tune / 10) / 10f;
            setProg(info, info_tune);

        } else if (c == (byte) 0x8b && m == (byte) 0x06) {
            // set freq
            if (readBuffer.length < 7) {
                return;
            }
            // Same conversion as the tune reply, but here the frequency sits in bytes 5 and 6.
            byte[] temp_set = Arrays.copyOfRange(readBuffer, 5, 7);
            long info_set = Long.parseLong(bytesToHex(temp_set), 16);
            int check_set = (int) info_set;
            float set_f = (check_set / 10) / 10f;
            Log.e(TAG,"SET f : "+set_f);
            Log.e(TAG,"SET t : "+info_set);
            setProg(set_f, info_set);

        } else if (c == (byte) 0x8b && m == (byte) 0x05) {
            //get VOL
            if (readBuffer.length < 7) {
                return;
            }
            // Byte 5 is the mute state and byte 6 the volume level, shown on a seek bar whose
            // maximum is 30.
            int mute_ = hexToInt(readBuffer[5]);
            int vol_now_ = hexToInt(readBuffer[6]);

            // Skipped while the user holds the seek bar, so a reply to an earlier step cannot pull
            // the thumb back mid-drag.
            if(flagVolume)
            {
                seekBarVolume.setProgress(vol_now_);
            }

            // Zero shows the volume icon; any other value shows the mute icon.
            if (mute_ == 0) {
                btnMute.setImageResource(R.drawable.volume_up);
            } else {
                btnMute.setImageResource(R.drawable.ic_mute_off);
            }
        } else if ((c == (byte) 0x84 && m == (byte) 0x06) || m == (byte) 0x05) {
            //get EQ
            if (readBuffer.length < 6) {
                return;
            }
            // The equalizer index is byte 5; it is only stored here and used later by the
            // equalizer menu item.
            eq_now = hexToInt(readBuffer[5]);
            Log.e(TAG, " EQ ==> " + eq_now);
        } else if (c == (byte) 0x8a && m == (byte) 0x0d) {
            // Stored station list. The table is cleared and numbering restarted before the new
            // list is written, so this reply replaces the stored stations rather than merging with
            // them.
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 is read as the payload length. Stations are taken from index 6 up to length +
            // 5, capped at the buffer end so a length larger than the frame cannot index past it.
            int lenMemoryRadio = hexToInt(readBuffer[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            int end = Math.min(lenMemoryRadio + 5, readBuffer.length);
            for (int i = 6; i < end; i++) {
                // Each byte is a channel slot. Zero means empty and is skipped; any other value
                // maps to a frequency in hundredths through getFMStation.
                int fm = getFMStation(readBuffer[i]);
                Log.e("radio","radio : " + fm);
                if (fm != 0) {
                    Log.e("radio", "FM : " + fm);
                    //just get 87.50 - 108.00
                    if (fm >= 8750 && fm <= 10800) {
                        // Only slots that map into 8750..10800 are stored, and count advances only
                        // for those, so names stay consecutive when slots are skipped. "ORI" marks
                        // these entries, unlike the "FAV" entries saved by openDialog.
                        radio radio = new radio("Radio " + count, fm, "ORI");
                        dbhelper.insertRadio(radio);
                        count++;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pht_730_radio, container, false);

        // USB
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33 the receiver is registered as not exported, so it receives only broadcasts
        // from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        butPrevStation = view.findViewById(R.id.butPrevStation);
        butNextStation = view.findViewById(R.id.butNextStation);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        tvFreqSave = view.findViewById(R.id.tvFreqSave);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        lblFreq = view.findViewById(R.id.lblFrequency);
        lblradiostation = view.findViewById(R.id.lblradiostation);
        dialog = new Dialog(getContext());

        mWheelView = (WheelView) view.findViewById(R.id.wheelview);
        mNavigation = (Button) view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation pops this fragment off the manager's back stack.
                getFragmentManager().popBackStack();
            }
        });
        // Button text is the shared title from DarkModeActivity.
        mNavigation.setText(title);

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

                // The menu is rebuilt on every tap, so its items follow the current flagRadioSave.
                // 244 dp is converted to pixels and passed as the padding argument.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, padding);
                overflowMenu.addMenuItem(R.drawable.ic_search_black, getString(R.string.scan_radio));
                // The edit-name item appears only when flagRadioSave is set, and it shifts every
                // later item down by one. Both switches below must keep the same order as these
                // addMenuItem calls.
                if (flagRadioSave) {
                    overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                }
                overflowMenu.addMenuItem(R.drawable.ic_station, getString(R.string.stations));
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Same actions as the branch below, with case 1 added for renaming and
                        // every later action moved up one position.
                        if(flagRadioSave) {
                            switch (position) {
                                case 0:
                                    // Scan clears the stored stations and restarts numbering
                                    // before asking the device to auto-scan.
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    sendmessage(autoscan_radio, TAG);
                                    break;
                                case 1:
                                    // Label text in MHz times 100 gives the hundredths unit used
                                    // as the database frequency, e.g. "100.4" becomes about 10040.
                                    double f = (Float.parseFloat("" + lblFreq.getText())) * 100;
                                    // A label reading "radio" (ignoring case) means the frequency
                                    // has no stored name, so there is nothing to rename.
                                    if (!lblradiostation.getText().toString().equalsIgnoreCase("radio")) {
                                        openDialogEditName(new radio(lblradiostation.getText().toString(), (int) f, ""));
                                    }
                                    break;
                                case 2:
                                    // ListRadioActivity receives the current label text and is
                                    // started with request code 1.
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position",lblFreq.getText().toString());
                                    startActivityForResult(intent,1);
                                    break;
                                case 3:
                                    // Change device resets the shared mode to 0, returns mode -1
                                    // with RESULT_OK to the caller of the activity, then closes
                                    // the activity.
                                    currentMode = 0;
                                    Intent in = new Intent();
                                    in.putExtra("mode", -1);
                                    getActivity().setResult(RESULT_OK, in);
                                    getActivity().finish();
                                    break;
                                case 4:
                                    sendmessage(surround, TAG);
                                    break;
                                case 5:
                                    // Opens the equalizer list with the last index the device
                                    // reported.
                                    listEqualizer(dialog, eq_now, Constans.LIST_EQUALIZER_PHT730);
                                    break;
                                case 6:
                                    Intent karaoke = new Intent(getContext(), ListKaraokeActivity.class);
                                    startActivityForResult(karaoke,1);
                                    break;
                                case 7:
                                    // Turn off sends selectMode(17) and then leaves this screen.
                                    sendmessage(selectMode(17), TAG);
                                    getFragmentManager().popBackStack();
                                    break;
                            }
                        }else {
                            // Menu without the edit item: from case 1 on, each action sits one
                            // position lower than in the branch above.
                            switch (position) {
                                case 0:
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    sendmessage(autoscan_radio, TAG);
                                    break;
                                case 1:
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position",lblFreq.getText().toString());
                                    startActivityForResult(intent,1);
                                    break;
                                case 2:
                                    currentMode = 0;
                                    Intent in = new Intent();
                                    in.putExtra("mode", -1);
                                    getActivity().setResult(RESULT_OK, in);
                                    getActivity().finish();
                                    break;
                                case 3:
                                    sendmessage(surround, TAG);
                                    break;
                                case 4:
                                    listEqualizer(dialog, eq_now, Constans.LIST_EQUALIZER_PHT730);
                                    break;
                                case 5:
                                    Intent karaoke = new Intent(getContext(), ListKaraokeActivity.class);
                                    startActivityForResult(karaoke,1);
                                    break;
                                case 6:
                                    sendmessage(selectMode(17), TAG);
                                    getFragmentManager().popBackStack();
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
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Builds the wheel labels from 87.5 to 108.0 in 0.1 steps. Each pass adds i and i + 0.1
        // through i + 0.9, then i grows by 1. For i = 87.5 this gives 87.5 up to 88.4, and the
        // next pass starts at 88.5.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(TAG,"" + i);
            items.add(String.valueOf(i));
            if(i < MAX_FREQ){
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // On the last pass, i = 107.5, and i + 0.5 is exactly 108.0. The loop stops there
                // instead of adding 108.1 to 108.4, so the list ends at 108.0 with 206 entries.
                if((i + 0.5) == MAX_FREQ){
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }
        mWheelView.setItems(items);
        // Starts at the first entry, 87.5, until a device reply moves the wheel through setProg.
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0) + " FM");
        // Settling on an item tunes the device; scrolling past items only updates the label.
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
                // Label in MHz times 100 gives hundredths, which GoTo packs into a tune frame.
                float f = Float.parseFloat(view.getItems().get(position)) * 100;
                sendmessage(
                        (GoTo((int) f)), TAG);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });

        tvFreqSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // " FM" is stripped because the initial label carries that suffix; the MHz value
                // is then converted to hundredths.
                double f = (Float.parseFloat(lblFreq.getText().toString().replace(" FM", ""))) *100;
                // The save dialog opens only when the lookup for this frequency returns "RADIO",
                // ignoring case.
                if (dbhelper.getRadioWhereFreq(String.valueOf((int) f)).equalsIgnoreCase("RADIO")) {
                    openDialog((int) f);
                }
            }
        });


        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(volup, TAG);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(voldown, TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(mute, TAG);
            }
        });

        butPrevStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(prevstation_radio, TAG);
            }
        });

        butNextStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(nextstation_radio, TAG);
            }
        });

        // Volume range is 0..30, the same scale that volume replies write into the seek bar.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                         // Stops readMSG from moving the thumb while the finger is down.
                         flagVolume=false;
                         break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms before re-enabling reply updates and then
                        // sends the final position. Replies that arrive just after release are
                        // therefore still ignored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                sendmessage(
                                        (setVolume((char) ((SeekBar) v).getProgress())),TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, a frame is sent only when the position differs from the
                        // last one sent, so moves that stay within one step send nothing.
                        if(volumeNow != ((SeekBar) v).getProgress()){
                            volumeNow =((SeekBar) v).getProgress();
                            sendmessage(
                                    (setVolume((char) volumeNow)),TAG);
                        }
                        break;
                }
                // Returning false leaves the touch to the SeekBar, which still moves its thumb and
                // updates its progress.
                return false;
            }
        });

        return view;
    }

    /**
     * Renames a stored station. The dialog starts with the current label, and an empty name is
     * refused with a toast while the dialog stays open. A valid name updates the database row for
     * radio, requests radio status and updates the label.
     */
    private void openDialogEditName(radio radio){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText editTextSaveName = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editTextSaveName.setText(lblradiostation.getText());
        TextView textTitle = (TextView) dialog.findViewById(R.id.lblName);
        textTitle.setText(getContext().getResources().getString(R.string.edit_station));

        Button buttonCancel = (Button) dialog.findViewById(R.id.cancel_button);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buttonOK = (Button) dialog.findViewById(R.id.ok_button);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = editTextSaveName.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    sendmessage(getcurstatus_radio, TAG);
                    lblradiostation.setText(name);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves freq, in hundredths, as a new "FAV" station under the typed name and then requests
     * radio status. An empty name is refused with a toast and the dialog stays open.
     */
    private void openDialog(int freq) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText editTextSaveName = (EditText) dialog.findViewById(R.id.editTextSaveName);

        Button buttonCancel = (Button) dialog.findViewById(R.id.cancel_button);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buttonOK = (Button) dialog.findViewById(R.id.ok_button);
        buttonOK.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                String name = editTextSaveName.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio radio = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(radio);
                    sendmessage(getcurstatus_radio, TAG);
                    dialog.dismiss();
                }
            }

        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        // This is the dialog created in onCreateView and handed to listEqualizer.
        dialog.dismiss();
    }

    /**
     * Maps a channel slot to hundredths of a MHz in 0.1 MHz steps from 87.5: slot 1 gives 8750,
     * slot 126 gives 10000, slot 206 gives 10800, and 0 gives 0 for an empty slot.
     */
    public int getFMStation(byte data) {
        int value = hexToInt(data) != 0 ? 8750 + (hexToInt(data) - 1) * 10 : 0;
        return value;
    }

    /**
     * Shows a tuned frequency. info is the MHz value for the label, and Long_info is the
     * hundredths value used as the database key.
     */
    private void setProg(float info, long Long_info) {
        lblFreq.setText("" + info);
        Log.e(TAG, "setProg: " + Double.toString(info));
        Log.e(TAG, "set_t: "+Long_info);
        // With stations stored, shows the name looked up for this frequency and sets flagRadioSave
        // from its saved state, which also decides whether the menu offers renaming. With none
        // stored, shows "RADIO" and the unsaved icon.
        if (dbhelper.getAllDBradio().size() > 0) {
            String name = dbhelper.getRadioWhereFreq(String.valueOf(Long_info));
            lblradiostation.setText(name);

            if (dbhelper.getStateRadio(String.valueOf(Long_info)) == true) {
                flagRadioSave = true;
            } else {
                flagRadioSave = false;
                tvFreqSave.setImageResource(R.drawable.ic_fav_off);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            lblradiostation.setText("RADIO");
            tvFreqSave.setImageResource(R.drawable.ic_fav_off);
        }
        // Selects the wheel item whose text equals the label. The match is by text, so a label
        // such as "100.4" must equal the wheel's String.valueOf text exactly, or the wheel stays
        // where it was.
        for(int i=0; i< items.size();i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(TAG, "setProg items : " + i);
            }
        }
    }
    /**
     * Builds an 8-byte tune frame: fixed bytes 55 AA 02 0A 02, the frequency in hundredths in
     * bytes 5 and 6, and a checksum in byte 7.
     */
    private byte[] GoTo(int f){
        byte[] freq = intToHexByteArray(f);
        byte[] returnGoTo = new byte[]{ 0x55, (byte) 0xaa, (byte) 0x02, (byte) 0x0a
                , (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00};
        // A one-byte result from intToHexByteArray goes into the low byte, with a zero high byte.
        if(freq.length < 2){
            returnGoTo[5] = (byte) 0x00;
            returnGoTo[6] =  freq[0];
        }else {
            returnGoTo[5] =  freq[0];
            returnGoTo[6] =  freq[1];
        }
        // Adds bytes 2 to 6 into a byte, so the total wraps modulo 256, then negates it so bytes 2
        // to 7 sum to zero. If bytes 5 and 6 are 27 and 38 hex, the sum is 6D and the checksum is
        // 93.
        byte en = 0x00;
        for(int i = 2;i<7;i++){
            en+=returnGoTo[i];
        }
        en = (byte) (0x00 - en);
        returnGoTo[7] = en;
        return  returnGoTo;
    }

}
