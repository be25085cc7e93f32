/*
 * Shows and drives the FM radio screen of a connected audio device by exchanging byte frames with
 * it. Frames from the device arrive through a broadcast receiver and go to readMSG, which picks a
 * handler from bytes 3 and 4. The handlers update the frequency wheel, station label, favourite
 * icon, volume bar, mute icon and light button, and they refill the station table in DBHelper
 * after a scan. User actions go the other way as command frames passed to sendmessage, with tuning
 * frames built by GoTo. setProg sets flagRadioSave from the database, and that flag decides the
 * layout and item indices of the overflow menu. The receiver is registered in onCreateView and
 * unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constans.changeBgLight;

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

public class PAS_10D22_10D28_RadioFragment extends Fragment {
    /**
     * Used both as the log tag and as the sender tag passed with every sendmessage call from this
     * screen.
     */
    private static final String CT_RADIO = PAS_10D22_10D28_RadioFragment.class.getSimpleName();
    /**
     * Last volume sent while the user drags the seek bar, so the same value is not sent twice in a
     * row.
     */
    private int volumeNow;
    private ImageButton btnNext;
    private ImageButton btnPrev;
    private ImageButton btnVolUp;
    private ImageButton btnVolDown;
    private ImageButton btnMute;
    private ImageButton btnLight;
    private ImageButton btnEq;
    private ImageButton btnSuperbass;
    private ImageButton btnFavorite;
    private ImageButton btnBack;
    private ImageView icon_radio;
    private TextView lblFreq;
    private SeekBar seekBarVolume;
    private FiraPopupMenu overflowMenu;
    private ImageButton modeMenuButton;
    private TextView lblRadioStation;

    private View view;

    /**
     * Kept in a field, unlike the edit-name dialog, so that readMSG can close it when a 0x81 frame
     * arrives and onDestroy can close it too.
     */
    private Dialog dialogSave;
    /**
     * Wheel entries as decimal strings; setProg finds the wheel position by matching the label
     * text against these strings.
     */
    private List<String> items;

    private WheelView mWheelView;
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;

    private DBHelper dbhelper;
    /**
     * While false, volume reports from the device do not move the seek bar; it is false from
     * touch-down until 500 ms after touch-up.
     */
    private boolean flagVolume = true;
    /**
     * True when setProg finds the current frequency stored as a saved station; it adds the
     * edit-name menu item and hides the save dialog on the favourite button.
     */
    private boolean flagRadioSave;
    private int count = 1;

    public PAS_10D22_10D28_RadioFragment() {
    }

    /**
     * Takes the byte frame from the "databuff" extra and hands it to readMSG, which ignores a null
     * extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Frames shorter than five bytes are dropped, because every handler reads bytes 3 and 4. Bytes
     * are signed, so values above 0x7F appear as negative case labels here. Each sub-case checks
     * its own minimum length before reading further bytes.
     */
    public void readMSG(byte[] buffer) {
        if (buffer == null || buffer.length < 5) {
            return;
        }
        switch (buffer[3]) {
            case -118:
                switch (buffer[4]) {
                    case 12:
                        if (buffer.length < 9) {
                            break;
                        }
                        // Bytes 7 and 8 hold the frequency, high byte first, in hundredths of a
                        // MHz. For 0x27 0x10 the hex text is "2710", freqCode is 10000, integer
                        // division by 10 gives 1000, and dividing by 10.0f gives 100.0. The int
                        // division drops the last digit, so 8755 also shows as 87.5.
                        byte[] newArray = Arrays.copyOfRange(buffer, 7, 9);
                        String stringFrq = bytesToHex(newArray);
                        long freqCode = Long.parseLong(stringFrq, 16);
                        float freq = (int) freqCode / 10 / 10.0f;
                        setProg(freq, freqCode);

                        break;
                    // Codes 5, 6 and 7 only ask the device for its current status and update
                    // nothing directly.
                    case 5:
                        sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                        break;
                    case 6:
                        sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                        break;
                    case 7:
                        sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                        break;
                    case 17:
                        if (buffer.length < 6) {
                            break;
                        }
                        // A status byte of 1 locks the wheel so the user cannot tune; any other
                        // value unlocks it.
                        int status = hexToInt(buffer[5]);
                        Log.e("status autoscan", "status: " + status);

                        if (status == 1) {
                            mWheelView.setEnabled(false);
                        } else {
                            mWheelView.setEnabled(true);
                        }
                        break;
                    case 13:
                        // Stored stations are replaced, not merged: the table is cleared and
                        // numbering restarts before the new list is read.
                        dbhelper.deleteDBRadio();
                        count = 1;
                        // Byte 2 is the frame's length field. Station bytes run from index 6 up
                        // to, but not including, that length plus 5, capped at the buffer size.
                        // With a length of 4 the loop reads indices 6, 7 and 8.
                        int freqLength = hexToInt(buffer[2]);
                        Log.e("lenMemoryRadio", "readMSG: " + (freqLength + 6));
                        int freqEnd = Math.min(freqLength + 5, buffer.length);
                        for (int i = 6; i < freqEnd; i++) {
                            int freqRadio = getFMStation(buffer[i]);
                            Log.e("radio", "radio : " + freqRadio);
                            // Zero marks an empty slot. Only results within 87.5 to 108.0 MHz
                            // (8750 to 10800) are stored, tagged "ORI" and named in order, for
                            // example "Radio 1", "Radio 2".
                            if (freqRadio != 0) {
                                Log.e("radio", "FM : " + freqRadio);
                                if (freqRadio >= 8750 && freqRadio <= 10800) {
                                    radio radioData = new radio("Radio " + count, freqRadio, "ORI");
                                    dbhelper.insertRadio(radioData);
                                    count++;
                                }
                            }
                        }
                        // Unlocks the wheel that the scan menu item locked.
                        mWheelView.setEnabled(true);

                        break;
                }

                break;
            case -117:
                switch (buffer[4]) {
                    case 5:
                        if (buffer.length < 7) {
                            break;
                        }
                        // Byte 5 is the mute state and byte 6 the volume, which fits the seek bar
                        // range 0 to 30.
                        int mute = hexToInt(buffer[5]);
                        int vol = hexToInt(buffer[6]);

                        // Skipped while the user is dragging, so a device report does not pull the
                        // bar back under their finger.
                        if (flagVolume)
                            seekBarVolume.setProgress(vol);

                        if (mute == 0) {
                            btnMute.setImageResource(R.drawable.ic_volume);
                        } else {
                            btnMute.setImageResource(R.drawable.ic_volume_off);
                        }
                        break;
                    case 6:
                        if (buffer.length < 7) {
                            break;
                        }
                        // Same decoding as the frequency report above, but here the two frequency
                        // bytes sit at indices 5 and 6.
                        byte[] stringFreq = Arrays.copyOfRange(buffer, 5, 7);
                        String stringFrq = bytesToHex(stringFreq);
                        long freqCode = Long.parseLong(stringFrq, 16);
                        float freq = (int) freqCode / 10 / 10.0f;
                        setProg(freq, freqCode);

                        break;
                    case 11:
                        if (buffer.length < 7) {
                            break;
                        }
                        // Only byte 6 is used; it is passed to changeBgLight to set the light
                        // button's look.
                        int status = hexToInt(buffer[5]);
                        int val = hexToInt(buffer[6]);
                        changeBgLight(btnLight, val);
                        break;
                }

                break;

        }

        // A second, independent switch on byte 3, so it runs after the first one for every frame.
        switch (buffer[3]) {
            case (byte) 0x81:
                switch (buffer[4]) {
                    case 0x02:
                        // Both codes close the save dialog if it is open; the null check covers
                        // frames that arrive before any save dialog was created.
                        if (dialogSave != null && dialogSave.isShowing()) {
                            dialogSave.dismiss();
                        }
                        break;
                    case 0x03:
                        if (dialogSave != null && dialogSave.isShowing()) {
                            dialogSave.dismiss();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The receiver is registered here and removed in onDestroy. RECEIVER_NOT_EXPORTED limits
        // it to broadcasts sent from within this app.
        view = inflater.inflate(R.layout.fragment_pas_10d22_10d28_radio, container, false);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        btnPrev = view.findViewById(R.id.butPrevStation);
        btnNext = view.findViewById(R.id.butNextStation);
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnMute = view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);

        // Leaves the screen by popping this fragment off the back stack, with a
        // slide-out-to-the-right animation.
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
            public void onClick(View view) {

                // The display size read here is not used later; only the 244 dp width, converted
                // to pixels, sizes the popup.
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name item exists only for saved stations, so every later item's index
                // moves up by one; the two switches in the click handler must follow this same
                // order.
                if (flagRadioSave) {
                   overflowMenu.addMenuItem(getString(R.string.edit_name));
                }
                overflowMenu.addMenuItem(getString(R.string.stations));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        // Re-reads flagRadioSave to pick the index mapping. This assumes it still
                        // matches the value the menu was built with.
                        if (flagRadioSave) {
                            switch (i) {
                                case 0:
                                    // Scan: locks the wheel and clears stored stations before
                                    // asking the device to scan. The wheel is unlocked again by
                                    // the scan-result frame (code 13) or by a status frame (code
                                    // 17).
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    sendmessage(Constants.autoscan_radio, CT_RADIO);

                                    break;
                                case 1:
                                    // The label holds MHz; times 100 gives the hundredths used as
                                    // the database key, for example "100.0" becomes 10000.
                                    double freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                                    String freqNam = lblRadioStation.getText().toString();
                                    // The placeholder name "RADIO", which setProg shows when no
                                    // stations are stored, is not offered for renaming.
                                    if (!freqNam.equalsIgnoreCase("radio")) {
                                        radio radioData = new radio(lblRadioStation.getText().toString(), (int) freq, "");
                                        openDialogEditName(radioData);
                                    }

                                    break;
                                case 2:
                                    // The current frequency text is stored in preferences and also
                                    // sent as the "position" extra for the station list.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());

                                    Intent intentRadio = new Intent(getContext(), ListRadioActivity.class);
                                    intentRadio.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intentRadio, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 3:
                                    // Resets the shared mode and flags the device change before
                                    // opening the device list, then removes this fragment from the
                                    // back stack.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intentDevice = new Intent(PAS_10D22_10D28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intentDevice, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 5:
                                    sendmessage(selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                    break;
                            }
                        } else {

                            // Same actions as above without the edit-name item, so each index from
                            // 1 up is one lower.
                            switch (i) {
                                case 0:
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    sendmessage(Constants.autoscan_radio, CT_RADIO);

                                    break;
                                case 1:
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());

                                    Intent intentRadio = new Intent(getContext(), ListRadioActivity.class);
                                    intentRadio.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intentRadio, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                    break;
                                case 2:
                                    DarkModeActivity.currentMode = 0;
                                    Intent intentDevice = new Intent(PAS_10D22_10D28_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intentDevice, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 3:
                                    Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;

                                case 4:
                                    sendmessage(selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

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

        // Frequency list in 0.1 MHz steps from MIN_FREQ up to and including MAX_FREQ
        items = new ArrayList<String>();
        // i moves in whole MHz from 87.5, so every i and i + 0.5 is exact in binary. The equality
        // check therefore fires at i = 107.5, after 107.5 to 108.0 are added, and the list ends at
        // 108.0.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(CT_RADIO, i + "");
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                if (i + 0.5 == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }
        // The wheel starts at the first entry until the device reports its frequency through
        // setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0) + " FM");
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // A final selection tunes the device: the text times 100 goes to GoTo, for example
                // "95.3" gives 9530. Passing through a position only updates the label.
                lblFreq.setText(String.format(view.getItems().get(position)));
                float freg = Float.parseFloat(view.getItems().get(position)) * 100;
                sendmessage(GoTo((int) freg), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });


        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of this lookup is discarded. The save dialog opens only when setProg
                // has not marked the current frequency as saved.
                double freq = Float.parseFloat(lblFreq.getText().toString().replace(" FM", "")) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));

                if (!flagRadioSave) {
                    openDialog((int) freq);
                }

            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume, mute, station-step and light buttons each send a single fixed command;
                // the screen changes only when the device reports back.
                sendmessage(Constants.volup, CT_RADIO);

            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.voldown, CT_RADIO);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.mute, CT_RADIO);
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(Constants.next_color, CT_RADIO);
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

        // A long press sends a different light command; returning true stops a normal click from
        // also firing.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sendmessage(Constants.random_color, CT_RADIO);
                return true;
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

        // The bar covers 0 to 30, the range of the volume byte in the device's volume report.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Touch-down stops device volume reports from moving the bar until shortly
                    // after release.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // This listener runs before the SeekBar handles the event, so the progress
                        // read here can trail the finger by one step. Only a changed value is
                        // sent.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            sendmessage(setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms the bar accepts device reports again and the final value is
                        // sent, so the device ends on the value the bar shows.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                sendmessage(setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                }
                // Returns false so the SeekBar still handles the touch and moves its thumb.
                return false;
            }
        });
        return view;
    }

    /**
     * Renames an already saved station. The field starts with the current label, and an empty name
     * is refused with a toast.
     */
    private void openDialogEditName(radio radioData) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        EditText editTextName = dialog.findViewById(R.id.editTextSaveName);
        editTextName.setText(lblRadioStation.getText());

        TextView lblName = dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));

        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStation = editTextName.getText().toString();
                if (nameStation.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radioData.setName(nameStation);
                    // radioData carries the frequency from the caller, in hundredths of a MHz;
                    // after the update, the status is requested again and the label shows the new
                    // name.
                    dbhelper.updateDBRadio(radioData);
                    sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(nameStation);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Saves the current frequency as a favourite under a name the user types; an empty name keeps
     * the dialog open with a toast.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        EditText editTextName = dialogSave.findViewById(R.id.editTextSaveName);

        Button cancelButton = dialogSave.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button okButton = dialogSave.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStation = editTextName.getText().toString();
                if (nameStation.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // New favourites are tagged "FAV", unlike scan results, which are tagged
                    // "ORI".
                    radio radioData = new radio(nameStation, freq, "FAV");
                    dbhelper.insertRadio(radioData);

                    sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });

        dialogSave.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both branches unregister the same receiver that onCreateView registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().unregisterReceiver(broadcastReceiver);
        } else {
            requireContext().unregisterReceiver(broadcastReceiver);
        }

        // Closes any popup or save dialog still showing, so neither stays attached to a window
        // that is going away.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * Turns a scan slot byte into hundredths of a MHz in 0.1 MHz steps starting at 87.5. Zero
     * stays 0 to mark an empty slot. For example, 1 gives 8750 and 26 gives 8750 + 25 × 10 = 9000.
     */
    public int getFMStation(byte val) {
        int tuner = DarkModeActivity.hexToInt(val);
        if (tuner != 0) {
            int baseFreq = 8750;
            tuner -= 1;
            tuner *= 10;
            tuner += baseFreq;
        }
        return tuner;
    }

    /**
     * freq is the MHz value for display, and freqCode is the same frequency in hundredths, used as
     * the database key, for example 100.0 and "10000".
     */
    private void setProg(float freq, long freqCode) {
        lblFreq.setText(freq + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(freq));
        // With stations stored, the label shows the stored name and the favourite state follows
        // the database. With none stored, the label shows "RADIO" and the icon is off, but
        // flagRadioSave keeps its previous value.
        if (dbhelper.getAllDBradio().size() > 0) {
            String name_station = dbhelper.getRadioWhereFreq(String.valueOf(freqCode));
            lblRadioStation.setText(name_station);
            if (dbhelper.getStateRadio(String.valueOf(freqCode))) {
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

        // The wheel moves only when the label text equals an entry exactly, so a frequency whose
        // text matches no entry leaves the wheel where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune frame: header 0x55 0xAA, length 2, command bytes 10 and 2, two
     * frequency bytes high first, then a checksum. position is in hundredths of a MHz.
     */
    private byte[] GoTo(int position) {
        int rl = 0;

        int arr2Len = 2;

        int len = 8;
        byte[] intByte = DarkModeActivity.intToHexByteArray(position);
        byte[] data = new byte[len];

        data[rl++] = (byte) 0x55;
        data[rl++] = (byte) 0xAA;

        data[rl++] = (byte) (arr2Len);  //len
        data[rl++] = (byte) (10);
        data[rl++] = (byte) (2);


        // A one-byte result gets a zero high byte in front. With more than two bytes, only the
        // first two are sent.
        if (intByte.length < 2) {
            data[rl++] = (byte) ((byte) 0);
            data[rl++] = (byte) (intByte)[0];
        } else {
            data[rl++] = (byte) (intByte)[0];
            data[rl++] = intByte[1];
        }

        // Sums bytes from the length byte through the last frequency byte, then stores the negated
        // low byte. Bytes 2 to 7 therefore add up to a multiple of 256. For frequency bytes 0x27
        // 0x10, the sum is 2+10+2+39+16 = 69, the checksum is 187, and 69+187 = 256.
        int checksum = 0;
        for (int i = 2; i < rl; i++) {
            checksum += (int) (data[i] & 0xFF);
        }
        byte b_checksum = (byte) (checksum & 0xFF);
        data[rl++] = (byte) (0 - b_checksum);  //checksum


        return data;
    }
}
