/*
 * Drives an FM radio screen for a connected audio device. User actions become byte commands sent
 * through DarkModeActivity.sendmessage, and device replies arrive as "sendingmessage" broadcasts
 * whose "databuff" bytes readMSG decodes by the type byte at index 3 and the request byte at index
 * 4. Frequency replies go through setProg, which updates the label, looks the frequency up in the
 * DBHelper station table to set the name and favourite state, and moves the tuning wheel; a
 * station-list reply rebuilds that table. Frequencies travel as integers in hundredths of a MHz,
 * while the wheel and labels hold MHz strings from 87.5 to 108.0. The flagRadioSave and flagVolume
 * fields are shared between incoming replies and the menu, favourite and volume handlers.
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
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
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

public class PTS2K25_RadioFragment extends Fragment  {
    private View view;
    /**
     * Used both as the log tag and as the sender tag passed with every sendmessage call from this
     * screen.
     */
    private static final String CT_RADIO = "PAS_PROF2_RadioFragment";
    /**
     * Bounds of the wheel's MHz labels; the loop in onCreateView fills the 0.1 MHz steps between
     * them.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;
    /**
     * Number given to the next auto-named "Radio N" entry when a station list is loaded; it is
     * reset to 1 before each scan and at the start of each list load.
     */
    private int count = 1;
    private TextView lblFreq, lblRadioStation;
    private ImageButton btnBack, btnFavorite, btnMute, btnEq,btnSuperbass;
    private ImageButton btnPrev, btnNext, btnVolUp, btnVolDown;
    private ImageButton butLight;
    private ImageView icon_radio;
    private Dialog dialogSave;
    private DBHelper dbhelper;
    /**
     * Last seek bar progress sent while dragging, so ACTION_MOVE sends a volume command only when
     * the value actually changes.
     */
    private int volumeNow;
    /**
     * Wheel labels in MHz; setProg finds the wheel index by comparing the frequency label's text
     * against these strings.
     */
    private List<String> items;
    /**
     * True when setProg found the tuned frequency marked as saved in the database. It decides
     * whether the menu includes the edit-name item and whether the favourite button opens the save
     * dialog. It keeps its old value while the table is empty.
     */
    private boolean flagRadioSave;
    /**
     * False while the user's finger is on the volume bar, so volume replies don't move the thumb
     * under the finger; it is set back to true 500 ms after release.
     */
    private boolean flagVolume = true;
    private SeekBar seekBarVolume;
    /**
     * Menu label built from the last microphone-priority reply; only readMSG assigns it.
     */
    private String MicPrior;
    private WheelView mWheelView;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton modeMenuButton;
    /**
     * A frame needs at least 5 bytes so the type and request bytes can be read; each branch then
     * checks its own longer minimum before reading payload bytes. Type/request pairs that match no
     * branch are ignored.
     */
    public void readMSG(byte[] buf) {
        if (buf == null || buf.length < 5) {
            return;
        }
        byte Type = buf[3];
        byte request = buf[4];

        // These three replies carry no payload that is read here; the fragment answers each one by
        // requesting the current radio status again.
        if ((Type == (byte) 0x8A) && (request == (byte) 0x05)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
            return;
        } else if ((Type == (byte) 0x8A) && (request == (byte) 0x06)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
            return;
        } else if (((Type == (byte) 0x8A) && (request & 0xFF) == 0x07)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
            return;
        }

        else if (((Type == (byte) 0x8A) && (request & 0xFF) == 0x0C)) {
            if (buf.length < 9) {
                return;
            }
            // Bytes 7 and 8 are turned into hex text and parsed as one 16-bit value in hundredths
            // of a MHz. For example, 0x26 0x52 gives "2652", which parses to 9810.
            long freqvolHex = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buf, 7, 9)), 16);
            // The cast binds to freqvolHex alone, so integer division by 10 drops the last digit
            // before the float division: 9810 becomes 981 and then 98.1, and 8750 becomes 875 and
            // then 87.5. The raw value is passed unchanged as the database key.
            setProg((int) freqvolHex / 10 / 10f, freqvolHex);
            return;
        }
        else if (((Type == (byte) 0x8B) && (request & 0xFF) == 0x06)) {
            if (buf.length < 7) {
                return;
            }
            // Same frequency encoding as the 0x8A/0x0C reply, but taken from bytes 5 and 6.
            long freqvolHex = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buf, 5, 7)), 16);
            setProg((int) freqvolHex / 10 / 10f, freqvolHex);
            return;
        }else if (((Type == (byte) 0x8B) && (request & 0xFF) == 0x05)) {
            if (buf.length < 7) {
                return;
            }
            // Byte 5 is the mute flag: 0 shows the speaker icon and any other value shows the
            // muted icon. Byte 6 is the volume, set on a seek bar whose maximum is 30.
            int hexvolmute = DarkModeActivity.hexToInt(buf[5]);
            int hexvolnow = DarkModeActivity.hexToInt(buf[6]);
            // Skipped while the user is dragging, so device echoes don't fight the touch.
            if(flagVolume)
                seekBarVolume.setProgress(hexvolnow);
            if (hexvolmute == 0)
                btnMute.setImageResource(R.drawable.ic_volume);
            else
                btnMute.setImageResource(R.drawable.ic_volume_off);
            return;
        }else if (((Type == (byte) 0x84) && (request & 0xFF) == 0x2B)) { //microphone priority
            if (buf.length < 6) {
                return;
            }
            int hexvolmute = DarkModeActivity.hexToInt(buf[5]);
            // Only the values 0 and 1 change the label; any other value keeps the previous text.
            if (hexvolmute == 0){
                MicPrior = getString(R.string.micprior) +" on";
            }
            else if (hexvolmute == 1){
                MicPrior = getString(R.string.micprior) +" off";
            }
            return;
        } else if (((Type == (byte) 0x8B) && (request & 0xFF) == 0x0B)) {
            if (buf.length < 7) {
                return;
            }
            // Byte 6 carries the light state that Constans.changeBgLight applies to the light
            // button; byte 5 isn't read.
            int hexLight = DarkModeActivity.hexToInt(buf[6]);
            Log.e(CT_RADIO, "readMSG Light: " + hexLight);
            Constans.changeBgLight(butLight, hexLight);
            return;
        } else if (((Type == (byte) 0x8A) && (request & 0xFF) == 0x0D)) { // load ALL Radios station
            // The stored table is wiped and rebuilt from this frame, so any names or favourites
            // saved earlier are lost.
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 plus 6 gives the frame length. Station bytes start at index 6 and stop one
            // short of that length, capped by the real buffer size. For example, a byte-2 value of
            // 4 gives a length of 10, so indices 6 to 8 are read.
            int lenMemoryRadio = DarkModeActivity.hexToInt(buf[2]) + 6;
            Log.e("lenMemoryRadio", "readMSG: "+(lenMemoryRadio));
            int lastIndex = Math.min(lenMemoryRadio - 1, buf.length);
            for (int i = 6; i < lastIndex; i++) {
                // getFMStation maps each byte to hundredths of a MHz; zero marks an empty slot and
                // is skipped.
                int radio = getFMStation(buf[i]);
                Log.e("radio", "radio : " + radio);

                if(radio!=0) {
                    int frequency = radio;
                    Log.e("radio", "FM : " + frequency);
                    // Only 8750 to 10800 are kept, which are station indices 1 to 206. Kept
                    // stations are named "Radio 1", "Radio 2" and so on in frame order, with type
                    // "ORI".
                    if(frequency>=8750 && frequency<=10800) {
                        radio r = new radio("Radio " + count, frequency, "ORI");
                        dbhelper.insertRadio(r);
                        count += 1;
                    }
                }
            }
            // Re-enables the tuning that the scan menu item disabled while the list was pending.
            mWheelView.setEnabled(true);
        }
    }

    /**
     * Takes device frames forwarded as broadcasts, with the bytes in the "databuff" extra, and
     * hands them to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            Log.e("USB", "onReceive: " + arg1.getStringExtra("title"));
            byte[] buf = (byte[]) arg1.getByteArrayExtra("databuff");
            readMSG(buf);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pts2k25_radio, container, false);
        // The receiver is registered as not exported, so other apps' broadcasts don't reach it. It
        // runs on the main thread, so no frame is handled until onCreateView has returned and the
        // views, dbhelper and items below are set.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        btnPrev = view.findViewById(R.id.butPrevStation);
        btnNext = view.findViewById(R.id.butNextStation);
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnFavorite = view.findViewById(R.id.btnFav);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        icon_radio = view.findViewById(R.id.icon_radio);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the radio screen by popping this fragment, with a slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }

        });
        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });
        butLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }

        });
        // A tap cycles the light colour; a long press asks for a random colour and returns true so
        // no click follows.
        butLight.setOnClickListener(v -> DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO));

        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }

        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup has a fixed width of 244 dp, converted to pixels for the current
                // display density.
                int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, w);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // Items are added in order and the click handler receives only the position. The
                // edit-name item (present when flagRadioSave is set) and the record item (present
                // for the four listed models with MCU "BP") therefore shift every later index, and
                // the four switch blocks below mirror these four layouts.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.addMenuItem(MicPrior);
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")  ) {
                    if((Constans.MCU.equals("BP"))) firaPopupMenu.addMenuItem(getString(R.string.str_record));
                }

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        // This layout has both optional items: 0 scan, 1 edit name, 2 stations, 3
                        // change device, 4 mic priority, 5 record, 6 turn off.
                        if (flagRadioSave) {

                        if ((Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") ||  Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) && Constans.MCU.equals("BP")) {
                            switch (i) {
                                case 0: {
                                    // Scanning disables the wheel and clears the table before
                                    // asking the device to autoscan; the station-list reply in
                                    // readMSG rebuilds the table and re-enables the wheel.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                    break;
                                }
                                case 1: {
                                    // Label text such as "98.1" is scaled to about 9810
                                    // hundredths, and the int cast truncates it. The "radio" check
                                    // skips the placeholder name setProg shows when the table is
                                    // empty.
                                    double f = Float.parseFloat("" + lblFreq.getText()) * 100;
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                        radio r = new radio(lblRadioStation.getText().toString(), (int) f, "");
                                        openDialogEditName(r);
                                    }

                                    break;
                                }
                                case 2: {
                                    // Stores the current frequency text and also passes it as
                                    // "position" to the station list screen.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                }
                                case 3: {
                                    // Resets the current mode, opens device selection with request
                                    // code 99 and sets FROMCHANGEDEVICE before popping this
                                    // fragment.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent1 = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent1, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;


                                }
                                case 4: {
                                    // Only sends the toggle; the menu label changes when a
                                    // 0x84/0x2B reply reaches readMSG.
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                                    break;
                                }
                                case 5: {
                                    Intent intent = new Intent(view.getContext(), RecordActivity.class);
                                    startActivityForResult(intent, 99);
                                    break;
                                }
                                case 6: {
                                    // Turn off sends selectMode(17) and plays the slide-out
                                    // animation; the fragment itself is not popped here.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                    break;
                                }


                            }

                        }else{
                                // This layout has edit name but no record item: 0 scan, 1 edit
                                // name, 2 stations, 3 change device, 4 mic priority, 5 turn off.
                                switch (i) {
                                    case 0: {
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    }
                                    case 1: {
                                        double f = Float.parseFloat("" + lblFreq.getText()) * 100;
                                        if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            radio r = new radio(lblRadioStation.getText().toString(), (int) f, "");
                                            openDialogEditName(r);
                                        }

                                        break;
                                    }
                                    case 2: {
                                        PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                        Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                        intent.putExtra("position", lblFreq.getText().toString());
                                        startActivityForResult(intent, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    }
                                    case 3: {
                                        DarkModeActivity.currentMode = 0;
                                        Intent intent1 = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(intent1, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;


                                    }
                                    case 4: {
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                                        break;
                                    }
                                    case 5: {
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                                        break;
                                    }

                                }

                            }
                        }else {
                            // This layout has no edit-name item: 0 scan, 1 stations, 2 change
                            // device, 3 mic priority, 4 record, 5 turn off.
                            if ((Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") ||  Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) && Constans.MCU.equals("BP")) {
                  switch (i) {
                      case 0: {
                          mWheelView.setEnabled(false);
                          count = 1;
                          dbhelper.deleteDBRadio();
                          DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                          break;
                      }
                      case 1: {
                          PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                          Intent intent = new Intent(getContext(), ListRadioActivity.class);
                          intent.putExtra("position", lblFreq.getText().toString());
                          startActivityForResult(intent, 1);
                          getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                          break;
                      }
                      case 2: {
                          DarkModeActivity.currentMode = 0;
                          Intent intent1 = new Intent(view.getContext(), DeviceListActivity.class);
                          startActivityForResult(intent1, 99);
                          Constans.FROMCHANGEDEVICE = true;
                          getFragmentManager().popBackStack();
                          getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                          break;


                      }
                      case 3: {
                          DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                          break;
                      }
                      case 4: {
                          Intent intent = new Intent(view.getContext(), RecordActivity.class);
                          startActivityForResult(intent, 99);
                          break;
                      }
                      case 5: {
                          DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                          getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                          break;
                      }


                  }

              }else {
                  // This layout has neither optional item: 0 scan, 1 stations, 2 change device, 3
                  // mic priority, 4 turn off.
                  switch (i) {
                      case 0: {
                          mWheelView.setEnabled(false);
                          count = 1;
                          dbhelper.deleteDBRadio();
                          DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                          break;
                      }
                      case 1: {
                          PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                          Intent intent = new Intent(getContext(), ListRadioActivity.class);
                          intent.putExtra("position", lblFreq.getText().toString());
                          startActivityForResult(intent, 1);
                          getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                          break;
                      }
                      case 2: {
                          DarkModeActivity.currentMode = 0;
                          Intent intent1 = new Intent(view.getContext(), DeviceListActivity.class);
                          startActivityForResult(intent1, 99);
                          Constans.FROMCHANGEDEVICE = true;
                          getFragmentManager().popBackStack();
                          getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                          break;


                      }
                      case 3: {
                          DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                          break;
                      }
                      case 4: {
                          DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                          getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                          break;
                      }

                  }

              }
                }}

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();

            }
        });
        // Created after the listeners above, which only read it when they fire.
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Each pass adds i and its nine 0.1 MHz steps, for example 87.5 to 88.4. The last pass, at
        // 107.5, adds 107.5 to 108.0 and stops because 107.5 + 0.5 equals MAX_FREQ exactly, giving
        // 206 labels in all.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i += 1) {
            String dataFloat = String.valueOf(i);

            Log.e(CT_RADIO, "" + dataFloat );
            items.add(dataFloat);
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
        // The wheel and label start at 87.5 until the first frequency reply moves them.
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // Only a selected position sends a tune command; onWheelItemChanged just updates
                // the label.
                lblFreq.setText(String.format(view.getItems().get(position)));
                // The MHz label times 100 gives hundredths of a MHz, truncated to an int for GoTo.
                float f = Float.parseFloat(view.getItems().get(position)) * 100;
                byte[] data = GoTo((int) f);
                DarkModeActivity.sendmessage(data, CT_RADIO);

            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));

            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the save dialog only when setProg has not marked the current frequency as
                // saved; otherwise the tap changes nothing.
                double f = Float.parseFloat("" + lblFreq.getText()) * 100;

                dbhelper.getRadioWhereFreq(String.valueOf((int) f));
                if (!flagRadioSave) {
                    openDialog((int) f);
                }

            }

        });
        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, CT_RADIO);
            }

        });
        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_RADIO);
            }

        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute, CT_RADIO);
            }

        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.prevstation_radio, CT_RADIO);
            }

        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.nextstation_radio, CT_RADIO);
            }

        });

        // The seek bar range matches the volume value that setVolume receives as a char.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the SeekBar still handle the touch and move its own
                // thumb.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The 500 ms delay keeps flagVolume false briefly after release, so volume
                        // replies arriving meanwhile don't move the thumb. After the delay, the
                        // final progress is sent once more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the progress differs from the last value sent, instead
                        // of sending a command for every move event.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                }
                return false;
            }


        });

        return view;
    }

    /**
     * Renames the tuned station: r carries the frequency in hundredths and an empty type, and
     * updateDBRadio stores the new name. Empty input shows a toast and leaves the dialog open.
     */
    private void openDialogEditName(final radio r) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final EditText editText = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblRadioStation.getText());
        TextView lbl_name = (TextView) dialog.findViewById(R.id.lblName);
        lbl_name.setText(getContext().getResources().getString(R.string.edit_station));
        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ep = editText.getText().toString();
                if (ep.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    r.setName(ep);
                    dbhelper.updateDBRadio(r);
                    // Re-requests the radio status and also sets the label directly, so the new
                    // name shows at once.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(ep);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }

    /**
     * Saves frequency f, in hundredths of a MHz, as a new "FAV" entry under the typed name; empty
     * names are refused with a toast. The dialog is kept in dialogSave so onDestroy can dismiss
     * it.
     */
    private void openDialog(final int f) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);

        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final EditText editText = (EditText) dialogSave.findViewById(R.id.editTextSaveName);
        Button ok_button = (Button) dialogSave.findViewById(R.id.ok_button);
        Button cancel_button = (Button) dialogSave.findViewById(R.id.cancel_button);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ep = editText.getText().toString();
                if (ep.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio r = new radio(ep, f, "FAV");
                    dbhelper.insertRadio(r);
                    // Re-requests the radio status after the insert, so the device's answer can
                    // refresh the name and favourite icon.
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
        // Pairs with the registration in onCreateView; the popup and save dialog are dismissed
        // only if they were ever created.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) firaPopupMenu.dismiss();
        if (dialogSave != null) dialogSave.dismiss();
    }

    public int getFMStation(byte radiofreq) {
        // Station index 1 maps to 8750 (87.50 MHz), each further index adds 0.1 MHz
        int freq;
        // For example, a value of 1 gives 8750, 106 gives 9800 and 206 gives 10800, while zero
        // returns 0, meaning no station.
        int hexFreq = DarkModeActivity.hexToInt(radiofreq);
        if(hexFreq != 0) {
             freq = 8750 + 10*(hexFreq-1);
            return freq;
        }else {
            return 0;
        }
    }

    /**
     * prog is the MHz value for the label and freqToinsert the raw hundredths used as the database
     * key, for example 98.1 and 9810.
     */
    private void setProg(float prog, long freqToinsert) {
        lblFreq.setText("" + prog);

        Log.e(CT_RADIO, "setProg: " + Double.toString(prog));
        int sizedb = dbhelper.getAllDBradio().size();
        // When the table is empty, the placeholder "RADIO" is shown with the favourite icon off,
        // and flagRadioSave keeps its previous value.
        if (sizedb > 0) {
            String radioName = dbhelper.getRadioWhereFreq(String.valueOf(freqToinsert));
            lblRadioStation.setText(radioName);
            if (dbhelper.getStateRadio(String.valueOf(freqToinsert))) {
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
        // Moves the wheel to the item whose text equals the label, ignoring case. If nothing
        // matches, the wheel stays where it is; if several match, the last one wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    // Builds the 55 AA "set frequency" frame; last byte negates the sum of bytes 2..6
    private byte[] GoTo(int frequency) {
        byte[] hexf = DarkModeActivity.intToHexByteArray(frequency);
        byte[] setFreq = new byte[8];
        setFreq[0] = (byte) 0x55;
        setFreq[1] = (byte) 0xAA;
        setFreq[2] = (byte) 0x02;
        setFreq[3] = (byte) 0x0A;
        setFreq[4] = (byte) 0x02;
        // A one-byte result goes to byte 6 with byte 5 set to zero, so the frequency always fills
        // two bytes.
        if (hexf.length < 2) {
            setFreq[5] = 0;
            setFreq[6] = hexf[0];
        } else {
            setFreq[5] = hexf[0];
            setFreq[6] = hexf[1];
        }
        // Byte addition wraps, so this is the sum modulo 256, then negated. For example, bytes 02
        // 0A 02 26 52 sum to 0x86, and byte 7 becomes 0x7A, making bytes 2 to 7 sum to zero.
        byte cksum = 0;
        for (int i = 2; i < 7; i++) {
            cksum += setFreq[i];
        }
        cksum = (byte) (0 - cksum);
        setFreq[7] = cksum;
        return setFreq;
    }

}
