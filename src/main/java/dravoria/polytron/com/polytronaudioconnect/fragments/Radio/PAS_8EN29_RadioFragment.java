/*
 * Runs an FM radio screen for a connected device. User actions become byte commands sent through
 * DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts, and readMSG
 * decodes their "databuff" bytes into updates of the frequency label, the wheel, the volume bar,
 * the mute and surround icons and the station table kept by DBHelper. setProg is the one place
 * that brings the label, the wheel and the favorite state in line with a tuned frequency. Views,
 * dbhelper and items must be set up in onCreateView before readMSG runs, because it uses them
 * without null checks. Frequencies travel as hundredths of a megahertz, so 100.5 MHz is 10050.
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

public class PAS_8EN29_RadioFragment extends Fragment {
    private ImageButton btnFavorite, btnBack, btnMute, btnSurround,VolUp,VolDown,
            butNextStation, butPrevStation, modeMenuButton, btnEq,btnSuperbass;
    private Button mNavigation;
    private LinearLayout layoutSurround;
    private SeekBar seekBarVolume;
    private List<String> items;
    private WheelView mWheelView;
    private TextView lblFreq, lblradiostation;
    private ImageView icon_radio;

    private Dialog dialogSave;
    private View view;
    private FiraPopupMenu firaPopupMenu;

    /**
     * Bounds of the tuning wheel in MHz. The label loop in onCreateView steps up from MIN_FREQ by
     * whole megahertz and stops once it reaches MAX_FREQ.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108;

    private DBHelper dbhelper;
    /**
     * True when setProg found the tuned frequency saved as a favorite. It decides the favorite
     * icon and whether the favorite button opens the save dialog. It also decides whether the
     * popup menu carries the extra edit-name item, which shifts every later position by one.
     */
    private boolean flagRadioSave;
    /**
     * Serves as the log tag and also as the second argument of every sendmessage call.
     */
    private static final String CT_RADIO = PAS_8EN29_RadioFragment.class
            .getSimpleName();
    /**
     * Cleared while the volume bar is pressed, so incoming volume reports don't move the thumb
     * under the user's finger. It is set again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Holds the last volume sent during a drag, so ACTION_MOVE sends only when the bar's value has
     * changed.
     */
    private int volumeNow;
    /**
     * Next number for automatically named stations. It is reset to 1 whenever the station table is
     * cleared, before a scan or a memory reload.
     */
    private int count = 1;

    /**
     * Registered in onCreateView for the "sendingmessage" action; it passes the "databuff" byte
     * array to readMSG. A missing extra arrives as null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] tampung_byte = intent.getByteArrayExtra("databuff");
            readMSG(tampung_byte);
        }
    };

    /**
     * Dispatches a device reply on bytes 3 and 4 after checking only that five bytes exist. Each
     * branch checks its own longer length before reading further, and unmatched pairs are ignored.
     */
    public void readMSG(byte[] mdata) {
        if (mdata == null || mdata.length < 5) {
            return;
        }
        byte parse3 = mdata[3];
        byte parse4 = mdata[4];

        // These three replies are answered by asking the device for its current radio status; that
        // reply then goes through setProg.
        if (parse3 == (byte) 0x8A && parse4 == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }

        else if (parse3 == (byte) 0x8A && parse4 == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }

        else if (parse3 == (byte) 0x8A && parse4 == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }

        // REQ_STAT_RADIO
        else if (parse3 == (byte) 0x8A && parse4 == (byte) 0x0C) {
            if (mdata.length < 9) {
                return;
            }
            // Bytes 7 and 8 hold the frequency in hundredths of a megahertz, read big-endian
            // through their hex text. For example, bytes 0x27 0x42 give 0x2742 = 10050.
            byte[] temp = Arrays.copyOfRange(mdata, 7, 9);
            String b = DarkModeActivity.bytesToHex(temp);
            long d = Long.parseLong(b, 16);
            // The cast applies to d before the division, so integer division drops the last digit:
            // 10050 becomes 1005 and then 100.5f. d itself, 10050, stays the key setProg uses for
            // database lookups.
            int a = (int) d / 10;
            float set_new = (((float) a) / 10);
            setProg(set_new, d);
        }

        // STAT_RADIO
        else if (parse3 == (byte) 0x8B && parse4 == (byte) 0x06) {
            if (mdata.length < 7) {
                return;
            }
            // Same decoding as the status branch above, but here the frequency sits at bytes 5 and
            // 6.
            byte[] temp = Arrays.copyOfRange(mdata, 5, 7);
            String b = DarkModeActivity.bytesToHex(temp);
            long d = Long.parseLong(b, 16);
            int a = (int) d / 10;
            float set_f = (float) ((float) a) / 10;
            long set_t = d;
            Log.e(CT_RADIO, "SET f : " + set_f);
            Log.e(CT_RADIO, "SET t : " + set_t);
            setProg(set_f, set_t);
        }

        // STAT_VOLUME
        else if (parse3 == (byte) 0x8B && parse4 == (byte) 0x05) {
            if (mdata.length < 7) {
                return;
            }
            // Byte 5 is the mute state, where zero means not muted. Byte 6 is the level written
            // into the bar, whose maximum onCreateView sets to 30.
            int data_mute = DarkModeActivity.hexToInt(mdata[5]);
            int data_vol = DarkModeActivity.hexToInt(mdata[6]);
            // Skipped while the user is dragging the bar; see flagVolume.
            if (flagVolume) {
                seekBarVolume.setProgress(data_vol);
            }
            if (data_mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }

        // STAT_SURROUND
        else if (parse3 == (byte) 0x8B && parse4 == (byte) 0x0C) {
            if (mdata.length < 6) {
                return;
            }
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(mdata));
            int data_surr = DarkModeActivity.hexToInt(mdata[5]);
            Log.e(CT_RADIO, "surround: " + data_surr);
            // Values other than 0 and 1 leave the icon unchanged.
            if (data_surr == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            } else if (data_surr == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        }

        // MEMORY SAVED RADIO
        else if (parse3 == (byte) 0x8A && parse4 == (byte) 0x0D) {
            // The device's memory list replaces the whole table, so favorites saved earlier are
            // removed too and numbering restarts at Radio 1.
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 is taken as the payload length. Slots are read from index 6 up to that length
            // plus 5, clipped to the array length.
            int lenMemoryRadio = DarkModeActivity.hexToInt(mdata[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (lenMemoryRadio + 6));
            int endMemoryRadio = Math.min(lenMemoryRadio + 5, mdata.length);
            for (int i = 6; i < endMemoryRadio; i++) {
                int a = getFMStation(mdata[i]);
                Log.e("radio", "radio : " + a);
                // Slots that decode to 0 are empty. Only results from 8750 to 10800 are stored,
                // and count rises only for stored ones, so the Radio numbers stay consecutive.
                if (a != 0) {
                    Log.e("radio", "FM : " + a);
                    if (a >= 8750 && a <= 10800) {
                        radio radio = new radio("Radio " + count, a, "ORI");
                        dbhelper.insertRadio(radio);
                        count++;
                    }
                }
            }

            // Re-enables the wheel that starting a scan from the menu disabled.
            mWheelView.setEnabled(true);

        }

        // AUTO SEARCH RADIO
        else if (parse3 == (byte) 0x8A && parse4 == (byte) 0x11) {
            if (mdata.length < 6) {
                return;
            }
            int status = DarkModeActivity.hexToInt(mdata[5]);
            Log.e("status autoscan", "status: " + status);
            // Status 1 locks the wheel during a device scan; any other value unlocks it.
            if (status == 1) {
                mWheelView.setEnabled(false);
            } else {
                mWheelView.setEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_8e22_radio, container, false);

        // Registered as not exported, so broadcasts from other apps don't reach the receiver.
        IntentFilter filter = new IntentFilter(
                "sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        butPrevStation = (ImageButton) view.findViewById(R.id.butPrevStation);
        butNextStation = (ImageButton) view.findViewById(R.id.butNextStation);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblradiostation = (TextView) view.findViewById(R.id.lblradiostation);
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);
        layoutSurround.setVisibility(View.VISIBLE);
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Pops this fragment and plays the slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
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

        // The menu is rebuilt on every press, so it reflects the current flagRadioSave. Its width
        // is 244 dp converted to pixels.
        modeMenuButton = (ImageButton) view
                .findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name item appears only for a saved favorite. It sits at position 1 and
                // pushes every later item down by one.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu
                        .setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position, long menuId) {
                                // Both switches must follow the addMenuItem order above, so
                                // changing the menu means changing both.
                                if (flagRadioSave) {
                                    switch (position) {
                                        case 0:
                                            // Scanning clears the station table and locks the
                                            // wheel. The scan-status and memory replies handled in
                                            // readMSG unlock it and refill the table.
                                            mWheelView.setEnabled(false);
                                            count = 1;
                                            dbhelper.deleteDBRadio();
                                            DarkModeActivity.sendmessage(
                                                    Constants.autoscan_radio, CT_RADIO);
                                            break;
                                        case 1:
                                            // Label text times 100 gives the database frequency,
                                            // so "100.5" gives 10050. The edit is skipped when the
                                            // station label is still the "RADIO" placeholder that
                                            // setProg shows for an empty table.
                                            double sent_freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                                            if (!lblradiostation.getText().toString().equalsIgnoreCase("radio")) {
                                                radio radio = new radio(lblradiostation.getText().toString(), (int) sent_freq, "");
                                                openDialogEditName(radio);
                                            }
                                            break;
                                        case 2:
                                            // Stores the current label text and also passes it to
                                            // the station list as the "position" extra.
                                            PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                            Intent i = new Intent(getContext(), ListRadioActivity.class);
                                            i.putExtra("position", lblFreq.getText().toString());
                                            startActivityForResult(i, 1);
                                            break;
                                        case 3:
                                            // Resets the mode and sets the change-device flag,
                                            // then leaves this fragment after starting the device
                                            // list.
                                            DarkModeActivity.currentMode = 0;
                                            Intent changedevice = new Intent(view.getContext(),
                                                    DeviceListActivity.class);
                                            startActivityForResult(changedevice, 99);
                                            Constans.FROMCHANGEDEVICE = true;
                                            getFragmentManager().popBackStack();
                                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                            break;
                                        case 4:
                                            Intent wirelesmic = new Intent(getContext(),WirelessMicActivity.class);
                                            startActivityForResult(wirelesmic, 1);
                                            break;
                                        case 5:
                                            Intent karaoke = new Intent(getContext(),KaraokeActivity.class);
                                            startActivityForResult(karaoke, 1);
                                            break;
                                        case 6:
                                            Intent record = new Intent(view.getContext(),
                                                    RecordActivity.class);
                                            startActivityForResult(record, 99);
                                            Log.e("record menu", "onMenuItemClick: record");
                                            break;
                                        case 7:
                                            // Sends the mode command built by selectMode(17) and
                                            // leaves the screen.
                                            DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                            getFragmentManager().popBackStack();
                                            Log.e("power menu", "onMenuItemClick: power");
                                            break;
                                    }
                                } else {
                                    // Same actions as above, each one position earlier because the
                                    // edit-name item is absent.
                                    switch (position) {
                                        case 0:
                                            mWheelView.setEnabled(false);
                                            count = 1;
                                            dbhelper.deleteDBRadio();
                                            DarkModeActivity.sendmessage(
                                                    Constants.autoscan_radio, CT_RADIO);
                                            break;
                                        case 1:
                                            PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                            Intent i = new Intent(getContext(), ListRadioActivity.class);
                                            i.putExtra("position", lblFreq.getText().toString());
                                            startActivityForResult(i, 1);
                                            break;
                                        case 2:
                                            DarkModeActivity.currentMode = 0;
                                            Intent changedevice = new Intent(view.getContext(),
                                                    DeviceListActivity.class);
                                            startActivityForResult(changedevice, 99);
                                            Constans.FROMCHANGEDEVICE = true;
                                            getFragmentManager().popBackStack();
                                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                            break;
                                        case 3:
                                            Intent wirelesmic = new Intent(getContext(),WirelessMicActivity.class);
                                            startActivityForResult(wirelesmic, 1);
                                            break;
                                        case 4:
                                            Intent karaoke = new Intent(getContext(),KaraokeActivity.class);
                                            startActivityForResult(karaoke, 1);
                                            break;
                                        case 5:
                                            Intent record = new Intent(view.getContext(),
                                                    RecordActivity.class);
                                            startActivityForResult(record, 99);
                                            Log.e("record menu", "onMenuItemClick: record");
                                            break;
                                        case 6:
                                            DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                            getFragmentManager().popBackStack();
                                            Log.e("power menu", "onMenuItemClick: power");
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

        // readMSG, setProg and the click handlers all use this helper without a null check.
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Each pass adds a whole-step value and its nine tenths, so one pass covers ten labels
        // starting at i. The last pass starts at 107.5 and stops after adding i + 0.5, which
        // equals MAX_FREQ exactly.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i = i + 1) {
            Log.e(CT_RADIO, "" + i);
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                if ((i + 0.5) == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }

        // Shows the first label until the device reports its frequency through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));

        // Only a settled selection tunes the device; while the wheel is still moving, just the
        // label changes.
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            public void onWheelItemSelected(WheelView parent, int position) {
                lblFreq.setText(String.format((String) parent.getItems().get(position)));
                // Label times 100 gives hundredths of a MHz, so "100.5" becomes 10050 and is
                // passed to GoTo.
                float real_freq = Float.parseFloat((String) parent.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo((int) real_freq), CT_RADIO);
            }

            public void onWheelItemChanged(WheelView parent, int position) {
                lblFreq.setText(String.format((String) parent.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the save dialog only when the last setProg found this frequency not yet
                // saved.
                double sent_freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) sent_freq));
                if (!flagRadioSave) {
                    openDialog((int) sent_freq);
                }

            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_RADIO);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               DarkModeActivity.sendmessage(Constants.volup, CT_RADIO);
           }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, CT_RADIO);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent eq = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(eq, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent superbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(superbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround",Constants.surround+"");
            }
        });


        butPrevStation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, CT_RADIO);
            }
        });

        butNextStation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }
        });

        // Range 0 to 30, the same scale readMSG writes into the bar and the drag handler sends
        // back.
        seekBarVolume.setMax(30);
        seekBarVolume
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false so the SeekBar still handles the touch itself and moves
                        // its thumb.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                flagVolume = false;
                                break;
                            case MotionEvent.ACTION_UP:
                                // After release, the final value is sent once more, 500 ms later,
                                // and only then are incoming reports allowed to move the thumb
                                // again.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        flagVolume = true;
                                        char data_vol = (char)
                                                ((SeekBar) v)
                                                        .getProgress();
                                        DarkModeActivity.sendmessage(DarkModeActivity.setVolume(data_vol),CT_RADIO);
                                    }
                                }, 500);
                                break;
                            case MotionEvent.ACTION_MOVE:
                               // Sends only when the value differs from the last one sent, so
                               // repeated move events at the same position send nothing.
                               if (volumeNow != seekBarVolume
                                        .getProgress()) {
                                    volumeNow = seekBarVolume.getProgress();
                                    DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)volumeNow),CT_RADIO);
                                }
                                break;
                        }
                        return false;
                    }
                });
        return view;
    }

    /**
     * Renames a stored station: the radio object carries the frequency, and the new name is set on
     * it before updateDBRadio.
     */
    private void openDialogEditName(final radio radio) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText ed_save_name = (EditText) dialog.findViewById(R.id.editTextSaveName);
        ed_save_name.setText(lblradiostation.getText());

        TextView lblName = (TextView) dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));

        final Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button saveBtn = (Button) dialog.findViewById(R.id.ok_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStation = ed_save_name.getText().toString();
                // An empty name shows a toast and keeps the dialog open.
                if (nameStation.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(nameStation);
                    dbhelper.updateDBRadio(radio);
                    // Asks the device for its status, so the reply runs setProg and refreshes the
                    // label and favorite state from the table.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblradiostation.setText(nameStation);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves the given frequency, in hundredths of a MHz, as a station tagged "FAV". The dialog is
     * kept in dialogSave so onDestroy can dismiss it.
     */
    private void openDialog(final int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText ed_save_name = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        final Button cancel = (Button) dialogSave.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });
        final Button saveBtn = (Button) dialogSave.findViewById(R.id.ok_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStation = ed_save_name.getText().toString();
                if (nameStation.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station),
                            Toast.LENGTH_SHORT).show();
                } else {
                    radio radio = new radio(nameStation, freq, "FAV");
                    dbhelper.insertRadio(radio);
                    // The status request makes setProg reread the table and update the favorite
                    // icon and name.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });
        dialogSave.show();
    }

    /**
     * Undoes the receiver registration made in onCreateView and closes any popup or save dialog
     * still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }

    // Memory slot value 1.. maps to 87.50 MHz upward in 0.1 MHz steps; 0 is an empty slot
    public int getFMStation(byte mdata) {
        // A stored value of 1 gives (87500 + 0) / 10 = 8750, a value of 6 gives (87500 + 500) / 10
        // = 8800, and 206 gives 10800, the top value readMSG accepts.
        int data = DarkModeActivity.hexToInt(mdata);

        if (data != 0) {
            data = data - 1;
            data = (87500 + (data * 100)) / 10;
            return data;
        } else {
            return 0;
        }
    }

    /**
     * Takes the frequency both in MHz for the label and in hundredths (set_t) for database
     * lookups. With stations stored, it shows the stored name and favorite state; with none, it
     * shows the "RADIO" placeholder and the off icon.
     */
    private void setProg(float set_f, long set_t) {
        lblFreq.setText(set_f + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(set_f));
        Log.e(CT_RADIO, "set_t: " + set_t);

        if (dbhelper.getAllDBradio().size() > 0) {
            String nameradio = dbhelper.getRadioWhereFreq(set_t + "");
            lblradiostation.setText(nameradio);
            if (dbhelper.getStateRadio(set_t+"")){
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            }else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            lblradiostation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Moves the wheel by exact text match between the label and the item strings. A frequency
        // whose text isn't in the list leaves the wheel where it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /*
     * Builds the command that tunes the radio to the given frequency
     */
    private byte[] GoTo(int i) {
        // Bytes 2 to 6 are summed and the negation stored in byte 7, so bytes 2 through 7 add up
        // to zero modulo 256. Signed byte values don't change those low eight bits.
        int checksum = 0x00;

        // When fewer than two value bytes come back, byte 5 is sent as zero.
        byte[] radio_send_bytes = DarkModeActivity.intToHexByteArray(i);
        byte[] a = new byte[8];
        a[0] = (byte) 0x55;
        a[1] = (byte) 0xaa;
        a[2] = (byte) 0x02;
        a[3] = (byte) 0x0A;
        a[4] = (byte) 0x02;
        if (radio_send_bytes.length < 2) {
            a[5] = (byte) 0x00;
            a[6] = radio_send_bytes[0];
        } else {
            a[5] = radio_send_bytes[0];
            a[6] = radio_send_bytes[1];
        }

        // If the value bytes are 0x27 0x42 (10050), the sum is 0x02 + 0x0A + 0x02 + 0x27 + 0x42 =
        // 119, and -119 stored as a byte is 0x89.
        for (int j = 2; j < 7; j++) {
            checksum += a[j];
        }

        checksum = 0 - checksum;
        a[7] = (byte) checksum;
        return a;
    }
}
