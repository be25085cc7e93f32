/*
 * Runs the FM radio screen of a connected speaker: each control sends a command through
 * DarkModeActivity.sendmessage, and replies come back as "sendingmessage" broadcasts that readMSG
 * decodes to update the frequency wheel, the station name, the favourite icon, the volume bar, the
 * mute and light icons, and the stored station list. The frequency shown is kept in step from two
 * directions: turning the wheel sends a tune frame built by GoTo, and a frequency reply calls
 * setProg, which moves the wheel and looks the station up in DBHelper. Favourites and scanned
 * stations live in the same database, keyed by frequency times one hundred as an integer (98.5 MHz
 * is 9850). A scan empties the database and locks the wheel until a memory dump reply refills it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.GuitarActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PPS10L_ToneMicActivity;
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

public class PPS_8L22_RadioFragment extends Fragment {

    /**
     * Upper end of the wheel's frequency list in MHz; the list-building loop stops once it has
     * added this value.
     */
    private static final double MAX_FREQ = 108.0;
    /**
     * Lower end in MHz and the first wheel item; selected when the view is created.
     */
    private static final double MIN_FREQ = 87.5;

    private View view;
    private ImageButton btnPrev, btnNext, btnVolDown, btnVolUp, btnMute, btnBack, btnFavorite, btnLight, btnEq, btnSuperbass;
    private SeekBar seekBarVolume;
    /**
     * Last seek bar progress sent during a drag; ACTION_MOVE compares against it so a volume
     * command goes out only when the step actually changes.
     */
    private int volumeNow;
    private ImageView icon_radio;

    private FiraPopupMenu overflowMenu;

    private TextView lblFreq, lblRadioStation;
    private WheelView mWheelView;
    private ImageButton modeMenuButton;
    private String MicPrior;
    /**
     * True unless the user is touching the volume bar; while false, volume replies in readMSG
     * leave the bar alone so it doesn't jump under the finger.
     */
    private boolean flagVolume = true;

    private DBHelper dbhelper;
    private Dialog dialogSave;
    /**
     * Set by setProg from getStateRadio for the current frequency; it decides whether the
     * favourite button opens the save dialog and whether the popup menu includes the edit-name
     * item, which shifts every later menu position by one.
     */
    private boolean flagRadioSave;
    /**
     * Every frequency the wheel can show, as strings; setProg finds the wheel index by matching
     * the label text against these.
     */
    private List<String> items;
    /**
     * Number for the next "Radio N" name given to scanned stations; reset to 1 whenever the
     * database is cleared for a scan or a memory dump.
     */
    private int count = 1;
    /**
     * Used both as the log tag and as the second argument of every sendmessage call from this
     * screen.
     */
    private final static String CT_RADIO = PPS_8L22_RadioFragment.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        // Inflates the layout, registers the reply receiver, wires every control, and builds the
        // wheel's frequency list; the database helper is created before any listener can fire
        // because listeners run only after this returns.
        view = inflater.inflate(R.layout.fragment_pps8l22_radio, container, false);

        // Replies from the device arrive as broadcasts with this action; registering with
        // RECEIVER_NOT_EXPORTED limits delivery to the app's own broadcasts, and onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        } else {
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        }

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
        // Back pops this fragment off the stack and plays the slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // Builds a fresh popup each time it is opened, because its items depend on flagRadioSave
        // and on the connected device name at that moment.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int widthInDp = 244;
                float dip = widthInDp;
                Resources r = getResources();
                // Converts the 244 dp popup width to pixels for the current screen density, since
                // FiraPopupMenu takes the width in pixels.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, (int) px);

                // Item order here decides the positions used in the click switches below: edit
                // name appears only when the station is saved, PPS10L gets Tone Mic and Guitar
                // Level while other devices get Record, so there are four layouts with eight to
                // ten items.
                overflowMenu.addMenuItem(getString(R.string.scan_radio));
                if(flagRadioSave) {
                    overflowMenu.addMenuItem(getString(R.string.edit_name));
                }
                overflowMenu.addMenuItem(getString(R.string.stations));
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.micprior));
                overflowMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                if (!Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                    overflowMenu.addMenuItem("Record");
                }
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                    overflowMenu.addMenuItem("Tone Mic");
                }
                overflowMenu.addMenuItem("Mic Level / Effect");
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                    overflowMenu.addMenuItem("Guitar Level");
                }
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Four switch tables follow, one per menu layout; each case number must
                        // match the position of the item added above, so adding or moving a menu
                        // item means updating all four tables.
                        if(flagRadioSave){
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                                switch (position) {
                                    case 0:
                                        // Scan: the wheel is locked, the counter reset and stored
                                        // stations deleted before the scan command is sent; the
                                        // memory dump reply in readMSG refills the database and
                                        // unlocks the wheel.
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        // Edit name: turns the displayed MHz text into the integer
                                        // key, for example "98.5" becomes 9850, and opens the
                                        // rename dialog unless the label still reads the
                                        // placeholder "RADIO".
                                        float s5 = Float.parseFloat(lblFreq.getText() + "");
                                        final int freqSc5 = (int) (s5 * 100);

                                        if(!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            radio r1 = new radio(lblRadioStation.getText().toString(), freqSc5, "");
                                            openDialogEditName(r1);
                                        }
                                        break;
                                    case 2:
                                        // Stations: remembers the current frequency text before
                                        // opening the list screen and also passes it as the
                                        // "position" extra.
                                        PreferencesUtility.setFreqNow(lblFreq.getText()
                                                .toString());
                                        Intent iv = new Intent(getContext(), ListRadioActivity.class);
                                        iv.putExtra("position", lblFreq.getText()
                                                .toString());
                                        startActivityForResult(iv, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        // Change device: resets the current mode, opens the device
                                        // list, sets the shared FROMCHANGEDEVICE flag, then closes
                                        // this fragment.
                                        DarkModeActivity.currentMode = 0;
                                        Intent i2 = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(i2, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                                        break;
                                    case 5:
                                        Intent i3 = new Intent(view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(i3, 99);
                                        break;
                                    case 6:
                                        Intent i4 = new Intent(view.getContext(), PPS10L_ToneMicActivity.class);
                                        startActivityForResult(i4, 99);
                                        break;
                                    case 7:
                                        Intent iPPS10Lkr1 = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(iPPS10Lkr1, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 8:
                                        Intent i5 = new Intent(getContext(), GuitarActivity.class);
                                        startActivityForResult(i5, 99);
                                        break;
                                    case 9:
                                        // Turn off: sends the frame built by selectMode for this
                                        // code, then plays the slide-out transition.
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Non-PPS10L layout with edit name: identical to the block above
                                // except position 6 opens RecordActivity and there is no Guitar
                                // Level, so turn off moves to 8.
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        float s5 = Float.parseFloat(lblFreq.getText() + "");
                                        final int freqSc5 = (int) (s5 * 100);

                                        if(!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                            radio r1 = new radio(lblRadioStation.getText().toString(), freqSc5, "");
                                            openDialogEditName(r1);
                                        }
                                        break;
                                    case 2:
                                        PreferencesUtility.setFreqNow(lblFreq.getText()
                                                .toString());
                                        Intent iv = new Intent(getContext(), ListRadioActivity.class);
                                        iv.putExtra("position", lblFreq.getText()
                                                .toString());
                                        startActivityForResult(iv, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 3:
                                        DarkModeActivity.currentMode = 0;
                                        Intent i2 = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(i2, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 4:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                                        break;
                                    case 5:
                                        Intent i3 = new Intent(view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(i3, 99);
                                        break;
                                    case 6:
                                        Intent i4 = new Intent(getContext(), RecordActivity.class);
                                        startActivityForResult(i4, 99);
                                        break;
                                    case 7:
                                        Intent iPPS10Lkr1 = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(iPPS10Lkr1, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 8:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }else {
                            // Layout without edit name: every item after scan moves up one
                            // position compared with the saved-station tables.
                            if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        PreferencesUtility.setFreqNow(lblFreq.getText()
                                                .toString());
                                        Intent iv = new Intent(getContext(), ListRadioActivity.class);
                                        iv.putExtra("position", lblFreq.getText()
                                                .toString());
                                        startActivityForResult(iv, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        DarkModeActivity.currentMode = 0;
                                        Intent i2 = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(i2, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                                        break;
                                    case 4:
                                        Intent i3 = new Intent(view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(i3, 99);
                                        break;
                                    case 5:
                                        Intent i4 = new Intent(view.getContext(), PPS10L_ToneMicActivity.class);
                                        startActivityForResult(i4, 99);
                                        break;
                                    case 6:
                                        Intent iPPS10Lkr1 = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(iPPS10Lkr1, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 7:
                                        Intent i5 = new Intent(getContext(), GuitarActivity.class);
                                        startActivityForResult(i5, 99);
                                        break;
                                    case 8:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Non-PPS10L layout without edit name: eight items, with Record at
                                // 5 and turn off at 7.
                                switch (position) {
                                    case 0:
                                        mWheelView.setEnabled(false);
                                        count = 1;
                                        dbhelper.deleteDBRadio();
                                        DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                        break;
                                    case 1:
                                        PreferencesUtility.setFreqNow(lblFreq.getText()
                                                .toString());
                                        Intent iv = new Intent(getContext(), ListRadioActivity.class);
                                        iv.putExtra("position", lblFreq.getText()
                                                .toString());
                                        startActivityForResult(iv, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 2:
                                        DarkModeActivity.currentMode = 0;
                                        Intent i2 = new Intent(view.getContext(), DeviceListActivity.class);
                                        startActivityForResult(i2, 99);
                                        Constans.FROMCHANGEDEVICE = true;
                                        getFragmentManager().popBackStack();
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    case 3:
                                        DarkModeActivity.sendmessage(Constants.set_MicPriority, CT_RADIO);
                                        break;
                                    case 4:
                                        Intent i3 = new Intent(view.getContext(), WirelessMicActivity.class);
                                        startActivityForResult(i3, 99);
                                        break;
                                    case 5:
                                        Intent i4 = new Intent(getContext(), RecordActivity.class);
                                        startActivityForResult(i4, 99);
                                        break;
                                    case 6:
                                        Intent iPPS10Lkr1 = new Intent(getContext(), KaraokeActivity.class);
                                        startActivityForResult(iPPS10Lkr1, 1);
                                        getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                        break;
                                    case 7:
                                        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_RADIO);
                                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }

                    // Second callback of the FiraPopupMenu listener interface; nothing is done
                    // here.
                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });

        // Created here and used by the favourite dialogs, setProg, the scan item and the memory
        // dump branch of readMSG.
        dbhelper = new DBHelper(getContext());

        // Fills the wheel with frequencies in 0.1 MHz steps. Each pass starts at a half value and
        // adds it plus the next nine tenths: 87.5 adds 87.5 through 88.4, then 88.5 through 89.4.
        // The final pass at 107.5 adds 107.5 through 108.0 and breaks, because 107.5 + 0.5 equals
        // 108.0 exactly in binary floating point. That gives 206 entries from 87.5 to 108.0.
        items = new ArrayList<>();
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(CT_RADIO , ""+i);
            items.add(String.valueOf(i));
            // Only the value itself is added once the loop counter reaches the maximum; below it
            // the tenths up to the next half are added too.
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // Stops after 108.0 so nothing above the maximum is listed.
                if ((i + 0.5) == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
        }

        // Starts at index 0, the lowest frequency, until the first frequency reply moves the wheel
        // through setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));

        // onWheelItemChanged only updates the label while the wheel moves; onWheelItemSelected
        // also tunes the device once the wheel settles on an item.
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));

                // The MHz text is multiplied by 100 and cast to int, which truncates rather than
                // rounds, giving the value GoTo encodes; "98.5" becomes 9850.
                float s5 = Float.parseFloat(view.getItems().get(position)) * 100;
                final int freqSc5 = (int) s5;

                DarkModeActivity.sendmessage(GoTo(freqSc5), CT_RADIO);
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
        });

        // Converts the displayed frequency to the integer key and opens the save dialog only when
        // the current frequency is not already saved, as last reported by setProg through
        // flagRadioSave.
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float s = Float.parseFloat(lblFreq.getText() + "");
                final int freqSc = (int) (s * 100);
                dbhelper.getRadioWhereFreq(String.valueOf(freqSc));
                if(!flagRadioSave) {
                    openDialog(freqSc);
                }
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume up, down, mute, previous and next station, and the light button each send
                // one fixed command; the device's reply reaches readMSG and updates the screen.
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

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });
        // The equaliser and superbass buttons open their own screens with request code 1 and the
        // slide-in animation.
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        // A long press on the light button sends a different command from a tap; returning true
        // consumes it so the click listener doesn't also fire.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        // Volume range 0 to 30; the progress is cast to char and handed to setVolume.
        seekBarVolume.setMax(30);
        // Returns false at the end so the SeekBar still handles the touch and moves its thumb;
        // this listener only sends commands and toggles flagVolume.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing the bar blocks incoming volume replies from moving it.
                    case MotionEvent.ACTION_DOWN: {
                        flagVolume = false;
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // On release, waits 500 ms before accepting volume replies again and sends
                        // the final progress, so a reply to an earlier drag step cannot snap the
                        // bar back.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);

                        break;
                    }
                    // While dragging, a command is sent only when the progress changes, which
                    // avoids flooding the device with repeated values.
                    case MotionEvent.ACTION_MOVE: {
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                    }
                }
                return false;
            }

        });

        return view;
    }

    /**
     * Reuses the save dialog layout with the edit title and the current station name filled in.
     * Saving an empty name only shows a toast. Otherwise the radio built from the current
     * frequency is renamed in the database, the device is asked for its status so setProg
     * refreshes, and the label is updated at once.
     */
    private void openDialogEditName(radio r) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextSaveName = dialog.findViewById(R.id.editTextSaveName);
        editTextSaveName.setText(lblRadioStation.getText());

        TextView title = dialog.findViewById(R.id.lblName);
        title.setText(getContext().getResources().getString(R.string.edit_station));

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnSave = dialog.findViewById(R.id.ok_button);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextSaveName.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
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
     * Saves the current frequency as a new station tagged "FAV" under the typed name, then
     * requests status so the next frequency reply runs setProg and turns the favourite icon on.
     * The dialog is kept in a field so onDestroy can dismiss it if the fragment goes away while it
     * is open.
     */
    private void openDialog(final int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editTextSaveName = dialogSave.findViewById(R.id.editTextSaveName);

        Button btnCancel = dialogSave.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });

        Button btnSave = dialogSave.findViewById(R.id.ok_button);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextSaveName.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio r = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(r);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });

        dialogSave.show();
    }

    /**
     * Unregisters the receiver added in onCreateView and dismisses any open popup or save dialog,
     * so no window stays attached to the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);

        if (overflowMenu != null) overflowMenu.dismiss();
        if (dialogSave != null) dialogSave.dismiss();
    }

    /**
     * Turns one memory dump byte into a frequency key: the value from hexToInt, minus one, gives
     * the number of 0.1 MHz steps above 87.5 MHz. A value of 1 gives 8750 and 206 gives 10800; 0
     * means an empty slot and returns 0.
     */
    public int getFMStation(byte i) {
        int freq = 0;
        freq = DarkModeActivity.hexToInt(i);
        if (freq == 0) return 0;
        freq = freq - 1;
        freq = freq * 10 + 8750;
        return freq;
    }

    /**
     * Shows a reported frequency: i is the MHz value for display and freq the integer key for the
     * database, for example 98.5 and 9850.
     */
    private void setProg(float i, long freq) {
        lblFreq.setText(""+i);
        Log.e(CT_RADIO, "setProg: "+ Double.toString(i));

        // With any stored station, the label takes the name found for this key and getStateRadio
        // sets flagRadioSave and the favourite icon; with an empty database the label shows the
        // placeholder "RADIO", which the edit-name item checks for.
        if (dbhelper.getAllDBradio().size() > 0) {
            lblRadioStation.setText(dbhelper.getRadioWhereFreq(String.valueOf(freq)));
            if (dbhelper.getStateRadio(String.valueOf(freq))) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            }else{
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else if (dbhelper.getAllDBradio().size() == 0) {
            lblRadioStation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Moves the wheel to the item whose text matches the label exactly, ignoring case; the
        // whole list is scanned, so the last match wins, and nothing moves when the float's text
        // form matches no item.
        for (int iii = 0; iii < items.size(); iii++) {
            if (items.get(iii).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(iii);
                Log.e(CT_RADIO, "setProg items : "+iii);
            }
        }


    }

    /**
     * Builds the 8-byte tune frame: five fixed header bytes, then the frequency key in bytes 5 and
     * 6, high byte first. When intToHexByteArray returns only one byte, the high byte is set to
     * zero.
     */
    private byte[] GoTo(int freq) {
        byte[] bff = DarkModeActivity.intToHexByteArray(freq);

        byte[] mt = new byte[8];
        int chsm = 0;
        mt[0] = (byte) 0x55;
        mt[1] = (byte) 0xaa;
        mt[2] = (byte) 0x02;
        mt[3] = (byte) 0x0a;
        mt[4] = (byte) 0x02;
        if (bff.length < 2) {
            mt[5] = (byte) 0x00;
            mt[6] = bff[0];
        } else {
            mt[5] = bff[0];
            mt[6] = bff[1];
        }


        // The checksum covers bytes 2 to 6. Their int sum is negated and stored as the last byte,
        // so bytes 2 to 7 add up to 0 modulo 256. Bytes are signed, so values from 0x80 add as
        // negatives, but the result modulo 256 is the same.
        byte[] bCks = Arrays.copyOfRange(mt, 2, 7);
        for (byte b : bCks) {
            chsm += b;
        }
        mt[7] = (byte) (0 - chsm);
        return mt;
    }

    /**
     * Receives device replies on the main thread, which the default registerReceiver uses, so
     * readMSG may update views directly; the raw bytes come in the "databuff" extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    /**
     * Decodes one reply using bytes 3 and 4 as the type. Frames shorter than 5 bytes are dropped,
     * and each branch that reads later bytes checks the length first. Unknown types are ignored.
     */
    public void readMSG(byte[] a) {
        if (a == null || a.length < 5) {
            return;
        }
        // These three reply types only trigger a status request; the frequency reply that comes
        // back runs setProg.
        if (a[3] == (byte) 0x8a && a[4] == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (a[3] == (byte) 0x8a && a[4] == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (a[3] == (byte) 0x8a && a[4] == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (a[3] == (byte) 0x8a && a[4] == (byte) 0x0c && a.length >= 9) {
            // Bytes 7 and 8 form the frequency key, high byte first, by way of their hex text.
            // Casting to int and dividing by 10, then dividing by 10.0, gives MHz to one decimal:
            // 0x2652 is 9810, then 981, then 98.1. The hundredths digit is dropped, so 9855 also
            // shows as 98.5.
            byte[] aa = Arrays.copyOfRange(a, 7, 9);
            String b = DarkModeActivity.bytesToHex(aa);
            long freq = Long.parseLong(b, 16);
            int dp = (int) freq / 10;
            float s = dp / 10.0F;
            setProg(s, freq);
        } else if (a[3] == (byte) 0x8b && a[4] == (byte) 0x06 && a.length >= 7) {
            // Same decoding as above but the key sits in bytes 5 and 6.
            byte[] aa = Arrays.copyOfRange(a, 5, 7);
            String b = DarkModeActivity.bytesToHex(aa);
            long freq = Long.parseLong(b, 16);
            int dp = (int) freq / 10;
            float s = dp / 10.0F;
            setProg(s, freq);
        } else if (a[3] == (byte) 0x8b && a[4] == (byte) 0x05 && a.length >= 7) {
            // Volume and mute status: byte 5 is the mute state (0 shows the sound-on icon) and
            // byte 6 the volume, which is applied to the bar only while the user isn't touching
            // it.
            int state = DarkModeActivity.hexToInt(a[5]);
            int vol = DarkModeActivity.hexToInt(a[6]);
            if (flagVolume){
                seekBarVolume.setProgress(vol);
            }
            if(state == 0){
                btnMute.setImageResource(R.drawable.ic_volume);
            }else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        } else if (a[3] == (byte) 0x84 && a[4] == (byte) 0x2b && a.length >= 6) { //mic priority

            // 0 stores the "On" label and 1 the "Off" label; any other value keeps the previous
            // text in MicPrior.
            int state = DarkModeActivity.hexToInt(a[5]);

            if (state == 0) {
                MicPrior = getString(R.string.micprior) + " On";
            } else if (state == 1) {
                MicPrior = getString(R.string.micprior) + " Off";
            }

        } else if (a[3] == (byte) 0x8b && a[4] == (byte) 0x0b && a.length >= 7) {
            // Byte 6 holds the light colour index passed to changeBgLightAnimated for the light
            // button's background.
            int state = DarkModeActivity.hexToInt(a[5]);
            int col = DarkModeActivity.hexToInt(a[6]);
            Constans.changeBgLightAnimated(btnLight, col);

        }else if (a[3] == (byte) 0x8a && a[4] == (byte) 0x0d) { //READ ALL MEMORY DB RADIO
            // Memory dump: stored stations are replaced by the device's list, so the database and
            // counter are reset first. Byte 2 gives the count that bounds the loop, which reads
            // from byte 6 up to lenMemoryRadio + 5 and never past the end of the array.
            dbhelper.deleteDBRadio();
            count = 1;
            int lenMemoryRadio = DarkModeActivity.hexToInt(a[2]);
            Log.e("lenMemoryRadio", "readMSG: "+(lenMemoryRadio+6));
            for (int i = 6; i < lenMemoryRadio+5 && i < a.length; i++) {
                int freqStation = getFMStation(a[i]);

                Log.e("radio","radio : "+freqStation);
                // Empty slots (0) and keys outside 8750 to 10800 are skipped; each accepted
                // station is stored as "Radio N" tagged "ORI", so only accepted entries use up a
                // number.
                if (freqStation !=0){
                    Log.e("radio","FM : "+freqStation);
                    if(freqStation >= 8750 && freqStation <=10800) {
                        radio r = new radio("Radio " + count, freqStation, "ORI");
                        dbhelper.insertRadio(r);
                        count++;
                    }
                }
            }
            // Unlocks the wheel that the scan item locked, since the station list is now filled.
            mWheelView.setEnabled(true);
        }
    }

}
