/*
 * Drives the FM radio screen of a connected audio device, both sending commands and showing the
 * state the device reports back. Outgoing frames go through the static
 * DarkModeActivity.sendmessage. Incoming frames arrive as "sendingmessage" broadcasts whose
 * "databuff" byte array is parsed by readMSG. Frequency reports flow into setProg, which updates
 * the frequency label, the wheel position, the station name and the favorite icon from the station
 * table in DBHelper. The popup menu, the wheel, the volume seek bar and the save and rename
 * dialogs all share fields such as flagRadioSave, volumeNow and MicPrior. The menu's click handler
 * depends on these same fields.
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
import dravoria.polytron.com.polytronaudioconnect.activities.ToneMicActivity;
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
 * Its layout depends on the static Constans.DEVICE_NAME read at view creation and on menu clicks.
 * PASPROF5, PASPROF6 and PASPROF7 get extra controls and menu entries; every other name gets the
 * base set.
 */
public class PAS_PROF2_RadioFragment extends Fragment {

    private static final String TAG = PAS_PROF2_RadioFragment.class.getSimpleName();

    //RADIO
    private ImageButton btnPrev, btnNext, btnMute, btnFavorite;
    private TextView lblFreq, lblRadioStation;

    private ImageView icon_radio;
    /**
     * True while the user is not touching the volume seek bar. Incoming volume reports move the
     * thumb only while it is true, so they cannot pull the thumb away from under a finger.
     */
    private boolean flagVolume = true;
    /**
     * Last volume level known on either side: set from device reports and from seek bar drags.
     * ACTION_MOVE compares against it so that a volume frame is sent only when the level actually
     * changes.
     */
    private int volumeNow;

    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnBack, modeMenuButton;

    private Dialog dialogSave;

    /**
     * Tuning range in MHz used to build the wheel items; readMSG's autoscan filter uses the same
     * bounds scaled by 100 (8750 to 10800).
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    private WheelView mWheelView;
    /**
     * Wheel labels as decimal strings in 0.1 MHz steps. setProg finds the wheel index by matching
     * these strings against the frequency label text.
     */
    private List<String> items;
    private DBHelper dbhelper;
    /**
     * Running number for station names created from an autoscan reply; it is reset to 1 both when
     * a scan is requested and when the reply arrives.
     */
    private int count = 1;

    /**
     * Set by setProg when the DB marks the current frequency as saved. It decides whether the
     * favorite dialog may open and whether the menu has an edit-name entry, which shifts every
     * later menu position by one.
     */
    private boolean flagRadioSave;

    private View view;

    private SeekBar SeekBarVol;
    private ImageButton VolDown, VolUp;

    /**
     * Menu label for the mic priority entry, built only from a 0x84 0x2B frame. Until such a frame
     * arrives it stays null.
     */
    private String MicPrior;
    private RelativeLayout volLayout;


    /**
     * Registered in onCreateView and unregistered in onDestroy. Only the "databuff" payload is
     * acted on; "title" is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + title);
            byte[] buffer = intent.getByteArrayExtra("databuff");
            readMSG(buffer);
        }
    };

    /**
     * Dispatches on the command pair at indexes 3 and 4. Each branch that reads past index 4
     * checks the buffer length first. Frames matching no branch are ignored.
     */
    public void readMSG(byte[] buffer) {
        // Every branch reads indexes 3 and 4, so anything shorter than five bytes, or null, is
        // dropped.
        if (buffer == null || buffer.length < 5) {
            return;
        }
        // These three replies are each answered the same way, by asking the device for its current
        // radio status.
        if (buffer[3] == (byte) 0x8A && buffer[4] == 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        } else if (buffer[3] == (byte) 0x8A && buffer[4] == 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        } else if (buffer[3] == (byte) 0x8A && buffer[4] == 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
        } else if (buffer[3] == (byte) 0x8A && buffer[4] == 0x0C && buffer.length >= 9) {
            //Get Current RADIO FREQ
            String tempFreq = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 7, 9));
            // The two bytes are joined as hex and parsed as a number in hundredths of a MHz. For
            // example, 0x27 0x BA gives "27BA", which is 10170. Integer division by 10 gives 1017,
            // and the float division then gives 101.7. Any last digit is truncated, so 10175 also
            // shows as 101.7.
            long freqDec = Long.parseLong(tempFreq, 16);
            setProg((float) ((int) freqDec / 10) / 10, freqDec);
        } else if (buffer[3] == (byte) 0x8B && buffer[4] == 0x06 && buffer.length >= 7) {
            //Get Current RADIO FREQ
            String tempFreq = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 5, 7));
            // Same decoding as the 0x8A 0x0C case, but this frame carries the frequency at indexes
            // 5 and 6 instead of 7 and 8.
            long freqDec = Long.parseLong(tempFreq, 16);
            setProg((float) ((int) freqDec / 10) / 10, freqDec);
        } else if (buffer[3] == (byte) 0x8B && buffer[4] == 0x05 && buffer.length >= 7) {
            // Index 5 is the mute state and index 6 the volume level. The volume is always stored
            // in volumeNow, even while a drag is in progress.
            int mute = DarkModeActivity.hexToInt(buffer[5]);
            int volume = DarkModeActivity.hexToInt(buffer[6]);
            volumeNow = volume;
            // Skipping the thumb update during a drag keeps device echoes from fighting the user's
            // finger; the release handler later sends the final position anyway.
            if (flagVolume) {
                Log.e(TAG, "readMSG: vol " + volume);
                SeekBarVol.setProgress(volume);
            }
            if (mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (buffer[3] == (byte) 0x84 && buffer[4] == 0x2B && buffer.length >= 6) {
            // State 0 makes the menu read "on" and state 1 "off"; any other value leaves MicPrior
            // unchanged. The new text shows up the next time the menu is opened.
            int state = DarkModeActivity.hexToInt(buffer[5]);
            if (state == 0) {
                MicPrior = getString(R.string.micprior) + " on";
            } else if (state == 1) {
                MicPrior = getString(R.string.micprior) + " off";
            }

        } else if (buffer[3] == (byte) 0x8A && buffer[4] == 0x0D) {
            //AUTOSCAN RESPONSE
            dbhelper.deleteDBRadio();
            // The autoscan reply replaces the whole station table, so numbering starts again at
            // "Radio 1".
            count = 1;
            String freqMhz = "";
            // Index 2 is read as the payload length. Station bytes are taken from index 6 up to
            // index length+4, and the loop also stops at the end of the buffer, so a length that
            // is too large cannot read past the array.
            int lenMemoryRadio = DarkModeActivity.hexToInt(buffer[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            for (int i = 6; i < lenMemoryRadio + 5 && i < buffer.length; i++) {
                // Each byte is a channel number. getFMStation maps it to hundredths of a MHz, and
                // a zero byte maps to 0.
                int freq = getFMStation(buffer[i]);
                Log.e("radio", "radio : " + freq);

                if (freq != 0) {
                    Log.e("radio", "FM : " + freq);
                    // Only stations inside 87.5–108.0 MHz are stored, as type "ORI". Skipped bytes
                    // do not consume a number, so the stored names stay consecutive.
                    if (freq >= 8750 && freq <= 10800) {
                        freqMhz = "Radio " + count;
                        radio radiofm = new radio(freqMhz, freq, "ORI");
                        dbhelper.insertRadio(radiofm);
                        count++;
                    }
                }
            }
            // Undoes the setEnabled(false) done when the scan was requested from the menu; until
            // this reply arrives the wheel cannot be turned.
            mWheelView.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pasprof2_radio, container, false);
        // layout
        final IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Both SDK branches register with RECEIVER_NOT_EXPORTED, so the receiver gets only
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        btnPrev = view.findViewById(R.id.butPrevStation);
        btnNext = view.findViewById(R.id.butNextStation);
        btnMute = view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);
        icon_radio = view.findViewById(R.id.icon_radio);

        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);

        volLayout = view.findViewById(R.id.control_volume);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);

        // The volume row is hidden by default in the layout and is shown only for PASPROF6 and
        // PASPROF7.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
            volLayout.setVisibility(View.VISIBLE);
        }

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

        // Volume levels run from 0 to 30. The chosen level is sent as a char through
        // DarkModeActivity.setVolume.
        SeekBarVol.setMax(30);
        // Returning false lets the SeekBar still handle the touch and move its thumb. This
        // listener only adds command sending and the flagVolume gate around the drag.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Progress here is the thumb position as of the previous touch event.
                        // Comparing it with volumeNow keeps a move event that did not change the
                        // level from sending a duplicate frame.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // Waits 500 ms after release before trusting device reports again. It then
                        // sends the thumb's final level, so a last move that was missed still
                        // reaches the device.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                }
                return false;
            }
        });


        mWheelView = view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the radio screen by popping the fragment back stack and playing the
                // slide-to-right exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        /*POPUP MENU*/
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup is capped at 244 dp, converted to pixels for the current screen
                // density.
                int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, maxWidth);
                // The order of addMenuItem calls fixes the positions the click handler switches
                // on. Adding, removing or reordering an entry here means renumbering the matching
                // branch below.
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                //KUNCI JIKA CHANNEL BELUM PERNAH DI SAVE
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                // This slot exists for every device, so its position is always taken, even before
                // any mic priority report has set the text.
                firaPopupMenu.addMenuItem(MicPrior);
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                    firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                    firaPopupMenu.addMenuItem(getString(R.string.str_tone_mic));
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The click is decoded by rereading flagRadioSave and DEVICE_NAME. For
                        // example, when nothing is saved on a PASPROF6 the entries are scan 0,
                        // stations 1, change device 2, mic priority 3, wireless mic 4, tone mic 5
                        // and turn off 6.
                        if (!flagRadioSave) {
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                                switch (position) {
                                    case 0:
                                        // Starting a scan disables the wheel and clears the
                                        // station table before the request goes out. readMSG then
                                        // refills the table and re-enables the wheel when the 0x8A
                                        // 0x0D reply arrives.
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                        break;
                                    case 1:
                                        // Stores the current frequency text in preferences and
                                        // also passes it to the station list under the "position"
                                        // extra, with request code 1.
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent i = new Intent(getContext(), ListRadioActivity.class);
                                        i.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(i, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        // Resets currentMode and sets FROMCHANGEDEVICE before
                                        // opening the device list with request code 99. It then
                                        // pops this fragment off the back stack.
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                        break;
                                    case 4:
                                        Intent intent1 = new Intent(view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(intent1, 99);
                                        break;
                                    case 5:
                                        Intent intent2 = new Intent(view.getContext(), ToneMicActivity.class);
                                        startActivityForResult(intent2, 99);
                                        break;
                                    case 6:
                                        // Turn off sends the frame produced by selectMode(17) and
                                        // plays the exit animation. It does not pop this fragment.
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                        break;
                                    case 1:
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent i = new Intent(getContext(), ListRadioActivity.class);
                                        i.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(i, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(intent1, 1);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                        break;
                                    case 5:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            } else {
                                // Devices with no extra entries: scan 0, stations 1, change device
                                // 2, mic priority 3, turn off 4.
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                } else if (position == 1) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent i = new Intent(getContext(), ListRadioActivity.class);
                                    i.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(i, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 2) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 3) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                } else if (position == 4) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        } else {
                            // A saved station adds edit name at position 1. Every later entry
                            // moves down one, so on PASPROF6/7 turn off is 7 instead of 6.
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                        break;
                                    case 1:
                                        //GET STASIUN PROGRAM HERE
                                        float freq1 = Float.parseFloat(lblFreq.getText() + "") * 100;
                                        // The rename dialog is skipped while the station label
                                        // reads "radio" in any case, which includes the "RADIO"
                                        // text setProg shows when the station table is empty.
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freq1, ""));
                                        }
                                        break;
                                    case 2:
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent i = new Intent(getContext(), ListRadioActivity.class);
                                        i.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(i, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                        break;
                                    case 5:
                                        Intent intent1 = new Intent(view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(intent1, 99);
                                        break;
                                    case 6:
                                        Intent intent2 = new Intent(view.getContext(), ToneMicActivity.class);
                                        startActivityForResult(intent2, 99);
                                        break;
                                    case 7:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                        break;
                                    case 1:
                                        //GET STASIUN PROGRAM HERE
                                        float freq1 = Float.parseFloat(lblFreq.getText() + "") * 100;
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freq1, ""));
                                        }
                                        break;
                                    case 2:
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent i = new Intent(getContext(), ListRadioActivity.class);
                                        i.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(i, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(intent1, 1);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 5:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                        break;
                                    case 6:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                }
                            } else {
                                // Saved-station layout for other devices: scan 0, edit name 1,
                                // stations 2, change device 3, mic priority 4, turn off 5.
                                if (position == 0) {
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, TAG);
                                } else if (position == 1) {
                                    //GET STASIUN PROGRAM HERE
                                    float freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) freq, ""));
                                    }
                                } else if (position == 2) {
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent i = new Intent(getContext(), ListRadioActivity.class);
                                    i.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(i, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 3) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 4) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                } else if (position == 5) {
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

        //RADIO
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Steps i by 1.0 MHz from 87.5. Each pass adds i through i+0.9, so each block of ten
        // covers, for example, 87.5 to 88.4. The next block then starts at 88.5 and the list stays
        // contiguous.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(TAG, "" + i);
            items.add(String.valueOf(i));

            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // The last block, starting at 107.5, stops after 108.0, so the list ends exactly
                // at MAX_FREQ. That gives 206 items: 20 full blocks of ten plus six.
                if (i + 0.5 == MAX_FREQ)
                    break;
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }

        }
        // The wheel starts at 87.5 until the device reports a real frequency through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Fires when the wheel settles on an item. That item's frequency, in hundredths of
                // a MHz, is sent as a GoTo frame.
                lblFreq.setText(String.format(view.getItems().get(position)));
                float freq = Float.parseFloat(view.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo((int) freq), TAG);

            }

            @Override
            public void onWheelItemChanged(WheelView view, int newPosition) {
                // Fires during scrolling. It only updates the label, so no tune command is sent
                // until the wheel settles.
                lblFreq.setText(String.format(view.getItems().get(newPosition)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the shown frequency to hundredths of a MHz. The save dialog opens only
                // when setProg has not marked this frequency as saved.
                float freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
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
     * Renames an existing station. The name typed in replaces the passed radio's name and is
     * written with updateDBRadio. The device is then asked for its current status, and the new
     * name is put straight into the station label.
     */
    private void openDialogEditName(radio radio) {
        // This local Dialog shadows the dialogSave field, so onDestroy never dismisses the rename
        // dialog.
        final Dialog dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialogSave.findViewById(R.id.editTextSaveName);
        editText.setText(lblRadioStation.getText());

        TextView name = dialogSave.findViewById(R.id.lblName);
        name.setText(getContext().getResources().getString(R.string.edit_station));

        // Despite its name, buttonYes is bound to cancel_button and only closes the dialog;
        // buttonNo is bound to ok_button and performs the save.
        Button buttonYes = dialogSave.findViewById(R.id.cancel_button);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button buttonNo = dialogSave.findViewById(R.id.ok_button);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty name shows a toast and leaves the dialog open so the user can try
                // again.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), PAS_PROF2_RadioFragment.this.getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);

                    lblRadioStation.setText(name);
                    dialogSave.dismiss();
                }
            }
        });
        dialogSave.show();
    }

    /**
     * Saves the given frequency (hundredths of a MHz) as a new station of type "FAV" under the
     * name typed in. The dialog is kept in the dialogSave field so that onDestroy can dismiss it.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialogSave.findViewById(R.id.editTextSaveName);

        Button buttonYes = dialogSave.findViewById(R.id.cancel_button);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button buttonNo = dialogSave.findViewById(R.id.ok_button);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio radio = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(radio);
                    // After inserting, the device is asked for its current status, matching the
                    // rename flow.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, TAG);
                    dialogSave.dismiss();
                }
            }
        });
        dialogSave.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreateView so that broadcasts stop reaching a
        // destroyed fragment. It also dismisses any popup or favorite dialog still open.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();

        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    /**
     * Maps a channel number to hundredths of a MHz in 0.1 MHz steps from 87.5. For example,
     * channel 1 gives 8750, channel 3 gives 8770 and channel 206 gives 10800. A zero byte returns
     * 0, which the autoscan loop skips.
     */
    public int getFMStation(byte b) {
        int c = DarkModeActivity.hexToInt(b);
        if (c != 0) {
            return ((c - 1) * 10 + 8750);
        } else {
            return 0;
        }
    }

    /*- SET VALUE PROGRESS RADIO -*/
    private void setProg(float value, long freqDec) {

        // value is in MHz (for example 101.7) and freqDec is the same frequency in hundredths
        // (10170). The DB lookups use the string of freqDec, and the wheel match uses the label
        // text.
        lblFreq.setText(value + "");
        Log.e(TAG, "setProg: " + Double.toString(value));

        // An empty station table means there is nothing to look up. The label then reads "RADIO"
        // and the favorite icon is shown off, while flagRadioSave keeps its previous value.
        int stateRadio = dbhelper.getAllDBradio().size();

        if (stateRadio > 0) {
            // Shows whatever name the DB returns for this frequency. getStateRadio then decides
            // the favorite icon and flagRadioSave, which in turn changes the menu layout the next
            // time it is opened.
            String radioStat = dbhelper.getRadioWhereFreq(String.valueOf(freqDec));
            //GET STASIUN PROGRAM HERE
            lblRadioStation.setText(radioStat);
            boolean flagFavorite = dbhelper.getStateRadio(String.valueOf(freqDec));
            if (flagFavorite) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            lblRadioStation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Scans every item for an exact, case-insensitive string match with the label. If none
        // matches, the wheel stays where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(TAG, "setProg items : " + i);
            }
        }

    }

    /**
     * Builds an 8-byte tune frame: 0x55 0xAA, then 0x02 0x0A 0x02, two frequency bytes (high byte
     * first) and a checksum. freq is in hundredths of a MHz, such as 10170 for 101.7.
     */
    private byte[] GoTo(int freq) {
        byte[] freqByte = DarkModeActivity.intToHexByteArray(freq);
        byte[] sendGo = new byte[8];
        sendGo[0] = (byte) 0x55;
        sendGo[1] = (byte) 0xAA;
        sendGo[2] = 0x02;
        sendGo[3] = 0x0a;
        sendGo[4] = 0x02;
        //check length for 1 or 2 byte, first check freq
        if (freqByte.length < 2) {
            sendGo[5] = 0x00;
            sendGo[6] = freqByte[0];
        } else {
            sendGo[5] = freqByte[0];
            sendGo[6] = freqByte[1];
        }
        //scan checksum
        byte check = 0x00;
        // The checksum covers indexes 2 to 6 and excludes the 0x55 0xAA header. The sum is kept to
        // a byte by the cast on each step.
        for (int i = 2; i < 7; i++) {
            check = (byte) (check + sendGo[i]);
        }
        // Stores the two's-complement negation, so indexes 2 to 7 sum to zero modulo 256. For
        // example, if 10170 is encoded as 0x27 0xBA, the sum 0x02+0x0A+0x02+0x27+0xBA is 0xEF, and
        // the checksum is 0x11.
        sendGo[7] = (byte) (0x00 + -check);
        return sendGo;

    }
}
