/*
 * Drives an FM radio screen for a connected audio device. Taps on buttons, a volume seek bar, a
 * frequency wheel and a popup menu become command byte arrays sent through
 * DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts, and readMSG
 * decodes their "databuff" bytes back into UI state. A local DBHelper station table links the two
 * directions: scans refill it, the save and rename dialogs write to it, and setProg reads it to
 * name the current frequency and set flagRadioSave. That flag and Constans.DEVICE_NAME decide
 * which popup entries exist, so the click handler's position numbers must follow the same
 * conditions as the menu builder.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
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
 * Lifecycle order matters here: onCreateView binds every view and builds the wheel items before
 * onStart registers the receiver, so readMSG and setProg can touch lblFreq, mWheelView, SeekBarVol
 * and items without null checks.
 */
public class PAS_PROF7_RadioFragment extends Fragment {


    /**
     * Last volume known to the screen, written both by device reports and by seek-bar drags;
     * ACTION_MOVE compares against it so a command is sent only when the thumb reaches a new
     * value.
     */
    private int volumeNow;
    private static final String TAG = PAS_PROF7_RadioFragment.class.getSimpleName();
    private ImageButton btnPrev, btnNext, btnMute, btnBazzoke, btnFavorite, btnBack;
    private ImageButton modeMenuButton;
    private WheelView mWheelView;
    private View view;
    private TextView lblRadioStation;
    private ImageButton VolUp, VolDown;
    private int count = 1;
    private TextView lblFreq;
    private DBHelper dbhelper;
    /**
     * Wheel labels from 87.5 to 108.0 in steps of 0.1, built once in onCreateView; setProg finds
     * the wheel index by exact text match against this list.
     */
    private List<String> items;
    private FiraPopupMenu firaPopupMenu;
    /**
     * True when setProg found the current frequency saved in the database; it adds the edit-name
     * menu entry, which shifts every later menu position by one, and it stops the favorite button
     * from opening the save dialog.
     */
    private boolean flagRadioSave;
    private ImageView icon_radio;
    /**
     * Kept as a field, unlike the rename dialog, so that onDestroy can dismiss it.
     */
    private Dialog dialogSave;
    private LinearLayout bazzokeLayout;
    private RelativeLayout volLayout;
    private SeekBar SeekBarVol;
    /**
     * Bounds of the wheel list in MHz; the memory-list handler checks the same range separately as
     * 8750 to 10800 in 10 kHz units.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108;
    /**
     * Cleared while the user's finger is on the volume seek bar so device volume reports don't
     * move the thumb under the finger; set again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Menu label for microphone priority, set only when a 0x84/0x2B reply arrives with value 0 or
     * 1, and otherwise left as it was.
     */
    private String MicPrior;

    /**
     * Registered in onStart and unregistered in onStop; each broadcast's "title" extra is only
     * logged, and its "databuff" byte array is handed to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Dispatches on byte 3 (mark) and byte 4 (opcode) of a device reply, and ignores messages
     * shorter than 5 bytes. Some branches re-check the length for the extra bytes they read. Every
     * branch updates views directly, which works because a context-registered receiver's onReceive
     * runs on the main thread.
     */
    public void readMSG(byte[] msg) {
        byte byte_mark, byte_opcode;
        if (msg == null || msg.length < 5) {
            return;
        }
        byte_mark = msg[3];
        byte_opcode = msg[4];

        // These three opcodes carry no data used here; each one only sends the getcurstatus_radio
        // command.
        if (byte_mark == (byte) 0x8A && byte_opcode == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        }
        else if (byte_mark == (byte) 0x8A && byte_opcode == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        }
        else if (byte_mark == (byte) 0x8A && byte_opcode == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        }
        else if (byte_mark == (byte) 0x8A && byte_opcode == (byte) 0x0C) {
            if (msg.length < 7) {
                return;
            }
            // Bytes 7 and 8 hold the frequency; if bytesToHex gives "2774", parseLong yields
            // 10100, which setProg receives unchanged as the database key.
            String MSB = DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 7, 9));
            long radioStation = Long.parseLong(MSB, 16);
            // The cast binds to radioStation before the division, so this is integer division that
            // drops the last digit: 10100 becomes 1010, and 1010 / 10F gives the label 101.0.
            // Likewise 9950 becomes 995 and then 99.5.
            int radioStationBroadcast = (int) radioStation / 10;
            setProg(radioStationBroadcast / 10F, radioStation);

        } else if (byte_mark == (byte) 0x8B && byte_opcode == (byte) 0x06) {
            // Same conversion as the 0x0C branch, except that the two frequency bytes sit at
            // positions 5 and 6.
            long radioStation = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(msg, 5, 7)), 16);

            int radioStationBroadcast = (int) radioStation / 10;
            setProg(radioStationBroadcast / 10F, radioStation);
        } else if (byte_mark == (byte) 0x8B && byte_opcode == (byte) 0x05) {
            if (msg.length < 7) {
                return;
            }
            // Byte 5 is the mute flag and byte 6 the volume level. A mute flag of 0 shows the
            // speaker icon; any other value shows the muted icon.
            int mutevol = DarkModeActivity.hexToInt(msg[5]);
            int volume = DarkModeActivity.hexToInt(msg[6]);
            // Stored even while the thumb is held, so the next ACTION_MOVE compares against the
            // device's latest value.
            volumeNow = volume;
            if (flagVolume) {
                Log.e(TAG, "readMSG: vol " + volume);
                SeekBarVol.setProgress(volume);
            }

            if (mutevol == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (byte_mark == (byte) 0x84 && byte_opcode == (byte) 0x2B) {
            if (msg.length < 6) {
                return;
            }
            // Only 0 and 1 change the label; any other value keeps the previous text.
            int micPrio = DarkModeActivity.hexToInt(msg[5]);
            if (micPrio == 0) {
                MicPrior = getString(R.string.micprior) + " " + "on";
            } else if (micPrio == 1) {
                MicPrior = getString(R.string.micprior) + " " + "off";
            }

        }
        else if (byte_mark == (byte) 0x8A && byte_opcode == (byte) 0x0D) {
            // A memory list replaces the table's contents: the table is cleared first and
            // numbering restarts at "Radio 1".
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 gives the message length, and the loop reads slots from index 6 up to length
            // + 5, capped at the array end. With a length of 10, indices 6 to 14 are read, which
            // is nine slots.
            int lenMemoryRadio = DarkModeActivity.hexToInt(msg[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            int memoryEnd = Math.min(lenMemoryRadio + 5, msg.length);
            for (int a = 6; a < memoryEnd; a++) {
                int kHz = getFMStation(msg[a]);
                Log.e("radio", "radio : " + kHz);

                // getFMStation returns 0 for an empty slot. Values outside 8750..10800 are also
                // dropped, and neither case uses up a name number.
                if (kHz != 0) {
                    Log.e("radio", "FM : " + kHz);
                    if (kHz >= 8750 && kHz <= 10800) {
                        radio radioFM = new radio("Radio " + count, kHz, "ORI");
                        dbhelper.insertRadio(radioFM);
                        count++;
                    }
                }
            }
            // Re-enables the wheel that the scan menu action disabled before it sent
            // autoscan_radio.
            mWheelView.setEnabled(true);

        } else if (byte_mark == (byte) 0x8B && byte_opcode == (byte) 0x0B) {
            if (msg.length < 7) {
                return;
            }
            // Byte 6 is read and logged but changes nothing on screen.
            int Bsk = DarkModeActivity.hexToInt(msg[5]);
            int Light = DarkModeActivity.hexToInt(msg[6]);
            Log.e(TAG, "readMSG Bassoke: " + Bsk);
            Log.e(TAG, "readMSG Light: " + Light);
            Log.e("Marlo", "readMSG: Type = ");

            // For software type "A", the icon follows the reported state directly.
            if (Constans.SOFTWARE_TYPE.equals("A")) {
                Log.e(TAG, "readMSG() returned: " + Bsk);
                if (Bsk == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
            } else {
                Log.e(TAG, "readMSG: else " + Bsk);
                // For other software types, the shared static BAZZOKE is cleared whenever the
                // reported state differs from the last one seen. The off icon is shown only when
                // the report is 0 and BAZZOKE is still 0. The button handler also clears BAZZOKE
                // before sending its command.
                if (Bsk != Constans.LAST_STATUS_BAZZOKE) {
                    Constans.BAZZOKE = 0;
                    Constans.LAST_STATUS_BAZZOKE = Bsk;
                }
                if (Bsk == 0 && Constans.BAZZOKE == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both SDK branches register the same non-exported receiver for "sendingmessage". The
        // unregister in onStop relies on this having run, because unregistering a receiver that
        // isn't registered throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the fragment_pasprof2_radio layout; every findViewById below expects an id from
        // it.
        view = inflater.inflate(R.layout.fragment_pasprof2_radio, container, false);
        new IntentFilter("sendingmessage");
        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        bazzokeLayout = (LinearLayout) view.findViewById(R.id.layout_bazzoke);
        // 0 is View.VISIBLE; the layout is then hidden only for PASPRO8F3.
        bazzokeLayout.setVisibility(0);

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")){
            bazzokeLayout.setVisibility(View.GONE);
        }

        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblRadioStation = (TextView) view.findViewById(R.id.lblradiostation);
        volLayout = (RelativeLayout) view.findViewById(R.id.control_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);


        // The volume controls keep whatever visibility the layout gives them unless the device is
        // PASPROF6 or PASPROF7.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
            volLayout.setVisibility(View.VISIBLE);
        }

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For non-"A" software, clearing BAZZOKE here means the next 0x8B/0x0B report
                // decides the icon from its own state byte.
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


        // Device volume reports are written straight into the progress, so this range is what
        // readMSG displays.
        SeekBarVol.setMax(30);
        // Sequence: ACTION_DOWN freezes incoming updates, and each ACTION_MOVE that changes the
        // value sends setVolume at once. ACTION_UP schedules one final send of the thumb's resting
        // value after 500 ms, then accepts device updates again.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            byte[] Vol = DarkModeActivity.setVolume((char) volumeNow);
                            DarkModeActivity.sendmessage(Vol, TAG);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // The no-argument Handler binds to the current thread's looper, here the
                        // main thread, so the delayed run touches flagVolume on the same thread as
                        // readMSG.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                byte[] Vol = DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress());
                                DarkModeActivity.sendmessage(Vol, TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar still process the touch and move its thumb.
                return false;
            }
        });

        mWheelView = (WheelView) view.findViewById(R.id.wheelview);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack and plays the slide-out animation on the
                // host activity.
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
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The popup width is 244 dp converted to pixels for this screen's density, for
                // example 488 px at a density of 2.0.
                int dp = 244;
                int px = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        getResources().getDisplayMetrics()
                );


                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, px);

                // The order of entries here defines the positions the click handler switches on.
                // The order is: scan, edit name (only when flagRadioSave), stations, change
                // device, karaoke (only for PASPROF5 and PASPRO8F3), microphone priority, wireless
                // mic, turn off.
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Four position tables, one for each combination of flagRadioSave and the
                        // karaoke device check, mirror the entries added above. For example, with
                        // a saved station on a PASPROF7, position 4 is microphone priority; on a
                        // PASPROF5 it is karaoke.
                        if (flagRadioSave) {
                            if (!Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") && !Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                                switch (position) {
                                    case 0:
                                        // Scanning disables the wheel, clears the table and resets
                                        // numbering. readMSG refills the table and re-enables the
                                        // wheel when the 0x8A/0x0D memory list arrives.
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                        break;
                                    case 1:
                                        // The label text is turned into 10 kHz units, so "101.0"
                                        // gives 10100. Renaming is skipped when the station label
                                        // reads "radio" in any case, which is what setProg shows
                                        // when the table is empty.
                                        float curFreq = Float.parseFloat("" + lblFreq.getText());
                                        int curFreqNew = (int) (curFreq * 100);
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            radio radio = new radio(lblRadioStation.getText().toString(), curFreqNew, "");
                                            openDialogEditName(radio);
                                        }
                                        break;
                                    case 2:
                                        // Stores the current frequency in preferences, passes it
                                        // as the "position" extra, and starts ListRadioActivity
                                        // with request code 1.
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                        intent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        // Resets DarkModeActivity.currentMode to 0, sets
                                        // Constans.FROMCHANGEDEVICE, opens DeviceListActivity with
                                        // request code 99 and pops this fragment.
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent1 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent1, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                        break;
                                    case 5:
                                        Intent intent3 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(intent3, 99);
                                        break;
                                    case 6:
                                        // Turn off sends the mode-select command built for mode 17
                                        // rather than a radio command.
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            }else {
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                        break;
                                    case 1:
                                        float curFreq = Float.parseFloat("" + lblFreq.getText());
                                        int curFreqNew = (int) (curFreq * 100);
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            radio radio = new radio(lblRadioStation.getText().toString(), curFreqNew, "");
                                            openDialogEditName(radio);
                                        }
                                        break;
                                    case 2:
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                        intent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent1 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent1, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        Intent intent4 = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(intent4, 1);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 5:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                        break;
                                    case 6:
                                        Intent intent3 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(intent3, 99);
                                        break;
                                    case 7:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Without a saved station the edit-name entry is absent, so every
                            // later entry sits one position earlier than in the branch above.
                            if (!Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") && !Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                } else if (position == 1) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 2) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent1 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent1, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 3) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                } else if (position == 4) {
                                    Intent intent3 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intent3, 99);
                                } else if (position == 5) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }else {
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                } else if (position == 1) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 2) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent1 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent1, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }else if (position == 3) {
                                    Intent intent4 = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent4, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 4) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                } else if (position == 5) {
                                    Intent intent3 = new Intent(PAS_PROF7_RadioFragment.this.view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(intent3, 99);
                                } else if (position == 6) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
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

        // Created after the listeners are set but before any broadcast can arrive, since the
        // receiver is registered only in onStart.
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Steps i by whole MHz from 87.5 and adds the nine tenths after each value. At i = 107.5
        // the check i + 0.5 == 108 stops the loop after 108.0, giving 206 labels in all. The
        // entries are strings of double sums, which setProg later compares with its own float
        // label text.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(TAG, "" + i);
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

        mWheelView.setItems(items);
        // The wheel and label start at 87.5 until the device reports a frequency.
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Only this callback sends a tune command; onWheelItemChanged below updates the
                // label alone. The label is converted to 10 kHz units, so "99.5" gives 9950.
                lblFreq.setText(String.format(view.getItems().get(position)));
                float curFreqkHz = Float.parseFloat(view.getItems().get(position)) * 100;
                int intFreqkHz = (int) curFreqkHz;
                DarkModeActivity.sendmessage(GoTo(intFreqkHz), TAG);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same 10 kHz conversion as the menu. The save dialog opens only for a
                // frequency that setProg did not find saved.
                float curFreq = Float.parseFloat("" + lblFreq.getText());
                int curFreqNew = (int) (curFreq * 100);
                DBHelper myDB = dbhelper;
                myDB.getRadioWhereFreq(String.valueOf(curFreqNew));

                if (!flagRadioSave) {
                    openDialog(curFreqNew);
                }
            }
        });


        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute, previous and next only send fixed commands; the mute icon changes when the
                // device's 0x8B/0x05 report arrives, not here.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, TAG);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, TAG);
            }
        });

        return view;
    }

    /**
     * Reuses the save_radio layout with its title replaced, and an empty name shows a toast and
     * keeps the dialog open. On OK, the passed radio object takes the new name and updateDBRadio
     * writes it to the table. The label then changes at once and getcurstatus_radio is sent.
     */
    private void openDialogEditName(radio radio) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        TextView lblName = (TextView) dialog.findViewById(R.id.lblName);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText eName = (EditText) dialog.findViewById(R.id.editTextSaveName);

        eName.setText(lblRadioStation.getText());
        lblName.setText(getContext().getResources().getString(R.string.edit_station));
        Button noBtn = (Button) dialog.findViewById(R.id.cancel_button);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button yesBtn = (Button) dialog.findViewById(R.id.ok_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sName = eName.getText().toString();
                if (sName.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(sName);
                    dbhelper.updateDBRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
                    lblRadioStation.setText(sName);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the same layout to add the current frequency as a new row tagged "FAV", while scan
     * results are tagged "ORI". Empty names are refused with a toast, and a successful save also
     * sends getcurstatus_radio.
     */
    private void openDialog(int curFreqNew) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText eName = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        Button noBtn = (Button) dialogSave.findViewById(R.id.cancel_button);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button yesBtn = (Button) dialogSave.findViewById(R.id.ok_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sName = eName.getText().toString();
                if (sName.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio radio = new radio(sName, curFreqNew, "FAV");
                    dbhelper.insertRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
                    dialogSave.dismiss();
                }
            }
        });
        dialogSave.show();
    }


    /**
     * Dismisses the popup and the save dialog if they were ever created; both fields stay null
     * until first use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    // Memory slot value n (1-based) maps to 8750 + (n - 1) * 10, in 10 kHz units; 0 means empty
    public int getFMStation(byte Frequency) {
        int FM = DarkModeActivity.hexToInt(Frequency);
        if (FM == 0x00) {
            return 0;
        } else {
            // Example: if hexToInt yields 1 the result is 8750, and if it yields 3 the result is
            // 8770.
            FM = FM - 1;
            FM = (FM * 10) + 8750;
            return FM;
        }
    }

    /**
     * freq is the MHz label and curFreq the 10 kHz value used as the database key, for example
     * 101.0 and 10100.
     */
    private void setProg(float freq, long curFreq) {
        lblFreq.setText("" + freq);
        Log.e(TAG, "setProg: " + Double.toString(freq));
        // With stations stored, both the name and the saved state come from the row for curFreq,
        // and together they set flagRadioSave and the favorite icon. With an empty table, the
        // label becomes "RADIO" and the favorite icon shows off.
        if (dbhelper.getAllDBradio().size() > 0) {
            String stationName = dbhelper.getRadioWhereFreq(String.valueOf(curFreq));
            lblRadioStation.setText(stationName);
            boolean isStationSave = dbhelper.getStateRadio(String.valueOf(curFreq));
            if (isStationSave) {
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

        // Selects the wheel entry whose text equals the label; if nothing matches, the wheel stays
        // where it is.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(TAG, "setProg items : " + i);
            }
        }

    }

    /**
     * Builds an 8-byte tune frame. Bytes 0 and 1 are the fixed 0x55 0xAA header and bytes 2 to 4
     * are fixed fields. Bytes 5 and 6 carry the frequency from intToHexByteArray, and byte 7 is
     * the checksum.
     */
    private byte[] GoTo(int freqkHz) {
        byte bytumVal[] = DarkModeActivity.intToHexByteArray(freqkHz);
        byte tx[] = new byte[8];
        tx[0] = (byte) 0x55;
        tx[1] = (byte) 0xAA;
        tx[2] = (byte) 0x02;
        tx[3] = (byte) 0x0A;
        tx[4] = (byte) 0x02;
        // A one-byte result goes in the low position, with a zero high byte.
        if (bytumVal.length < 2) {
            tx[5] = (byte) 0x00;
            tx[6] = bytumVal[0];
        } else {
            tx[5] = bytumVal[0];
            tx[6] = bytumVal[1];
        }
        // checksum: negated sum of bytes 2..6
        byte temp2 = 0;
        // The sum is kept in a byte, so overflow wraps. If bytes 5 and 6 are 0x27 and 0x74, the
        // sum is 169, stored as -87, and tx[7] becomes 87 (0x57). Bytes 2 to 7 then add up to 256,
        // which is 0 modulo 256.
        for (int i = 2; i < 7; i++) {
            temp2 += tx[i];
        }
        tx[7] = (byte) (0 - temp2);
        return tx;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no broadcasts reach readMSG while the
        // fragment is stopped.
        requireContext().unregisterReceiver(broadcastReceiver);
    }
}
