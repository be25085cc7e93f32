/*
 * Runs an FM radio screen for a connected audio device: user actions become byte commands passed
 * to DarkModeActivity.sendmessage, and device replies arrive as "sendingmessage" broadcasts whose
 * "databuff" bytes are handed to readMSG. readMSG looks at bytes 3 and 4 to update the frequency
 * label, volume bar, mute, light and surround icons, or to rebuild the stored station list in
 * DBHelper after a scan. Frequencies move as integers in hundredths of a MHz, so 87.5 becomes 8750
 * both in GoTo and in the database. setProg maps the device's reported frequency back onto the
 * wheel by matching label text against the items list built in onCreateView. It also sets
 * flagRadioSave, which decides both the popup menu's layout and whether the favorite button opens
 * the save dialog.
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
import android.util.DisplayMetrics;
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
import android.widget.LinearLayout;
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
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.services.MusicService2;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class PAS_8FN29_RadioFragment extends Fragment {

    /**
     * Used both as the log tag and as the sender name passed with every sendmessage call.
     */
    private static final String CT_RADIO = PAS_8FN29_RadioFragment.class.getSimpleName();
    private WheelView mWheelView;
    /**
     * Frequency strings shown on the wheel. setProg finds the wheel index by comparing the label
     * text with these, so their text form must match the way setProg prints its float.
     */
    private List<String> items;
    private View view;
    private TextView lblFreq, lblradiostation;
    private ImageButton btnFavorite, btnMute, btnEq, btnLight, btnSurround,btnSuperbass;
    private Button mNavigation;

    /**
     * False while a finger is on the volume bar, so volume status replies handled in readMSG do
     * not move the bar under the user's touch.
     */
    private boolean flagVolume = true;

    /**
     * Last volume sent during a drag. ACTION_MOVE sends only when the bar's progress differs from
     * this value.
     */
    private int volumeNow;
    private SeekBar seekBarVolume;

    private DBHelper dbhelper;


    /**
     * Kept as a field so onDestroy can dismiss it.
     */
    private Dialog dialogSave;

    /**
     * Wheel bounds in MHz. The scan handler in readMSG accepts the same range in hundredths, 8750
     * to 10800.
     */
    private final static double MIN_FREQ = 87.5;
    private final static double MAX_FREQ = 108.00;

    private ImageButton btnBack;

    private ImageView icon_radio;

    private ImageButton butPrevStation, butNextStation;
    private ImageButton VolUp, VolDown;

    private LinearLayout layoutSurround;

    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;

    /**
     * True when setProg found the current frequency marked as saved in the database. It adds the
     * edit-name menu entry and stops the favorite button from opening the save dialog.
     */
    private boolean flagRadioSave;
    /**
     * Numbering for the default names "Radio 1", "Radio 2" given to scanned stations. It is reset
     * to 1 whenever the stored list is cleared.
     */
    private int count = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_8f22_8f28_radio, container, false);
        // Paired with the unregister call in onDestroy. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside this app.
        IntentFilter filtercommand = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filtercommand, ContextCompat.RECEIVER_NOT_EXPORTED);
        butPrevStation = (ImageButton) view.findViewById(R.id.butPrevStation);
        butNextStation = (ImageButton) view.findViewById(R.id.butNextStation);

        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);

        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);

        // Surround controls appear only when the connected device name equals "PAS8FN29", ignoring
        // case.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        lblFreq = (TextView) view.findViewById(R.id.lblFrequency);
        lblradiostation = (TextView) view.findViewById(R.id.lblradiostation);
        mWheelView = (WheelView) view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, CT_RADIO);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });

        // Returning true consumes the long press, so the plain click (next color) does not also
        // fire.
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
            }
        });

        icon_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                // The popup width is fixed at 244 dp and converted to pixels for the current
                // screen density.
                int dp_value = 244;
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_value, displayMetrics);

                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name entry exists only for saved stations, which moves every later
                // entry down by one. The two branches of the click handler below mirror these two
                // layouts, so adding or reordering an item means changing both.
                if (flagRadioSave){
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // flagRadioSave is read again at click time to choose which position
                        // mapping applies.
                        if (flagRadioSave){
                            switch (position){
                                case 0:
                                    // Scan: the wheel is locked, numbering is reset and the stored
                                    // list is cleared before the device is asked to scan. readMSG
                                    // unlocks the wheel when the station list arrives, or when a
                                    // scan status other than 1 arrives.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                    break;
                                case 1:
                                    // Label text times 100 gives the database key; for example
                                    // "87.5" becomes 8750 after the int cast below.
                                    double freq1 = (Float.parseFloat(lblFreq.getText() + "") *100);
                                    // Nothing is edited while the label shows the placeholder name
                                    // that setProg sets when the database is empty.
                                    if (lblradiostation.getText().toString().equalsIgnoreCase("radio")){

                                    }else {

                                        openDialogEditName(new radio(lblradiostation.getText().toString(), (int) freq1, ""));
                                    }
                                    break;
                                case 2:
                                    // The current frequency is stored both in preferences and as
                                    // the "position" extra before the station list opens.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    break;
                                case 3:
                                    // Change device: resets the shared mode, starts the device
                                    // list with request code 99, sets FROMCHANGEDEVICE, then
                                    // leaves this screen.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent1 = new Intent(PAS_8FN29_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent1, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentKaraoke, 1);
                                    break;
                                case 5:
                                    Intent intentKaraoke1 = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intentKaraoke1, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 6:
                                    // Turn off: sends the command built by selectMode(17) and
                                    // leaves this screen.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getFragmentManager().popBackStack();
                                    break;
                            }
                        }else {
                            if (position ==0){
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            }else if (position ==1){
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                            }else if (position ==2){
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_8FN29_RadioFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }else if (position == 3){
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            }else if (position ==4){
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            }else if (position == 5){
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


        items = new ArrayList<>();
        // Trace: j takes the values 87.5, 88.5, and so on up to 107.5, and each pass adds j
        // through j+0.9 in tenths, so the list runs 87.5, 87.6, 87.7 with no gaps. j is always a
        // whole number plus 0.5, so j+0.5 is exactly a whole number. The equality test therefore
        // matches on the pass where j is 107.5 and ends the list at 108.0.
        for (double j = MIN_FREQ; j <= MAX_FREQ; j = j + 1) {
            Log.e(CT_RADIO, j + "");
            items.add(String.valueOf(j));

            if (j < MAX_FREQ) {
                items.add(String.valueOf(j + 0.1));
                items.add(String.valueOf(j + 0.2));
                items.add(String.valueOf(j + 0.3));
                items.add(String.valueOf(j + 0.4));
                double value = j + 0.5;
                items.add(String.valueOf(value));
                if (value == MAX_FREQ) {
                    break;
                }
                items.add(String.valueOf(j + 0.6));
                items.add(String.valueOf(j + 0.7));
                items.add(String.valueOf(j + 0.8));
                items.add(String.valueOf(j + 0.9));

            }
        }

        mWheelView.setItems(items);
        // The wheel stays at 87.5 until the first frequency report from the device reaches
        // setProg.
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                // While the wheel is scrolling only the label follows it; the tune command is sent
                // once the wheel settles, in onWheelItemSelected.
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
                // For example "87.5" gives 8750, which GoTo packs into the tune command.
                int freq = (int) (100 * Float.parseFloat(wheelView.getItems().get(position)));
                DarkModeActivity.sendmessage(GoTo(freq), CT_RADIO);
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double freq = (Float.parseFloat(lblFreq.getText() + "") * 100);
                String name = dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
                // The save dialog opens only for a frequency that is not already saved; saved
                // stations are renamed through the popup menu instead.
                if (flagRadioSave == false) {
                    openDialog((int) freq);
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
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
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


        //=================================== SET SEEKBAR VOLUME ================================================//
        seekBarVolume.setMax(30);
        // The bar runs from 0 to 30, and its progress is passed to setVolume as a char.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms before re-enabling status updates and
                        // resending the final position, so replies arriving in that half second
                        // still leave the bar alone.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;

                                byte[] bytes = DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress());
                                DarkModeActivity.sendmessage(bytes, CT_RADIO);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only on a real change, so small moves within the same step send
                        // nothing.
                        if (volumeNow != seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            byte[] bytes = DarkModeActivity.setVolume((char) volumeNow);
                            DarkModeActivity.sendmessage(bytes, CT_RADIO);
                        }
                        break;
                }
                // Returning false lets the SeekBar process the touch itself, so its thumb still
                // moves.
                return false;
            }
        });
        return view;
    }


    /**
     * Fills the field with the current station name. Saving renames the record for the frequency
     * held in radios, then requests radio status so setProg reloads the name and favorite state.
     * An empty name shows a toast and keeps the dialog open.
     */
    private void openDialogEditName(radio radios) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText editText = (EditText) dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblradiostation.getText());

        TextView lblName = (TextView) dialog.findViewById(R.id.lblName);
        lblName.setText(getContext().getResources().getString(R.string.edit_station));

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button saveButton = (Button) dialog.findViewById(R.id.ok_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {

                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radios.setName(name);
                    dbhelper.updateDBRadio(radios);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblradiostation.setText(name);
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }


    /**
     * Saving stores a new record at the given frequency in hundredths with the tag "FAV" (scan
     * results use "ORI"). It then requests radio status so setProg redraws the favorite icon. An
     * empty name shows a toast and keeps the dialog open.
     */
    private void openDialog(int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = (EditText) dialogSave.findViewById(R.id.editTextSaveName);

        Button cancelButton = (Button) dialogSave.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSave.dismiss();
            }
        });

        Button saveButton = (Button) dialogSave.findViewById(R.id.ok_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {


                    radio radio = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(radio);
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
        // Dismissing the popup and dialog below stops their windows from outliving the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu !=null){
            firaPopupMenu.dismiss();
        }
        if (dialogSave != null) {
            dialogSave.dismiss();
        }
    }


    /**
     * Needs at least 5 bytes. Bytes 3 and 4 select the reply and are compared as signed Java
     * bytes, and each branch checks the extra length it reads. Replies pairing -118 with 5, 6 or 7
     * only request fresh radio status.
     */
    public void readMSG(byte[] bytes) {
        if (bytes == null || bytes.length < 5) {
            return;
        }
        int cmd1 = bytes[3];
        int cmd2 = bytes[4];
        if (cmd1 == -118 && cmd2 == 5) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (cmd1 == -118 && cmd2 == 6) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (cmd1 == -118 && cmd2 == 7) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        } else if (cmd1 == -118 && cmd2 == 12 && bytes.length >= 9) {
            // Bytes 7 and 8 are joined as hex text and parsed in base 16, so the first byte is the
            // high one; for example 0x22 and 0x2E give "222E", which is 8750.
            long set_t = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(bytes, 7, 9)), 16);

            // Integer division drops the last digit before dividing by 10: 8750 gives 875 and then
            // 87.5, and 10175 gives 1017 and then 101.7, snapping the value to the wheel's tenths.
            float set_f = ((int) set_t / 10) / 10F;

            setProg(set_f, set_t);

        } else if (cmd1 == -117 && cmd2 == 6 && bytes.length >= 7) {
            // Same decoding as above, but with the frequency in bytes 5 and 6.
            long set_t = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(bytes, 5, 7)), 16);

            float set_f = ((int) set_t / 10) / 10F;

            Log.e(CT_RADIO, "SET f : " + set_f);
            Log.e(CT_RADIO, "SET t : " + set_t);

            setProg(set_f, set_t);

        } else if (cmd1 == -117 && cmd2 == 5 && bytes.length >= 7) {

            // Byte 5 is the mute state (0 shows the normal volume icon) and byte 6 is the volume;
            // the bar follows only when the user is not dragging it.
            int curstatusmute = DarkModeActivity.hexToInt(bytes[5]);
            int curstatusvolume = DarkModeActivity.hexToInt(bytes[6]);
            if(flagVolume == true){
                seekBarVolume.setProgress(curstatusvolume);
            }
            if(curstatusmute == 0){
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }
        else if (cmd1 == -118 && cmd2 == 13) {
            int i;
            // The station list from the device replaces the stored list, and numbering restarts at
            // "Radio 1".
            dbhelper.deleteDBRadio();
            count = 1;

            // bytes[2] sets how many slots are read: indices from 6 up to but not including
            // length+5, and never past the array end. For example, bytes[2] = 10 reads indices 6
            // to 14.
            int lenMemoryRadio = DarkModeActivity.hexToInt(bytes[2]);
            Log.e("lenMemoryRadio", "readMSG: "+ (lenMemoryRadio+6));
            for (i = 6; i < lenMemoryRadio+5 && i < bytes.length; i++) {
                int freq = getFMStation(bytes[i]);
                Log.e("radio", "radio : " + freq );
                if (freq != 0) {
                    Log.e("radio", "FM : "+ freq);
                    // Only nonzero slots inside 87.50 to 108.00 MHz are stored, tagged "ORI".
                    if (freq >= 8750 && freq <= 10800) {
                        radio radio = new radio("Radio "+count,
                                freq,
                                "ORI");
                        dbhelper.insertRadio(radio);
                        count++;
                    }
                }

            }
            mWheelView.setEnabled(true);


        }else if (cmd1 == -118 && cmd2 == 17 && bytes.length >= 6){
            int statusBy = DarkModeActivity.hexToInt(bytes[5]);
            Log.e("status autoscan", "status: "+ statusBy);
            // A status of 1 locks the wheel; any other value unlocks it.
            if (statusBy == 1){
                //hide
                mWheelView.setEnabled(false);
            }else {
                //show
                mWheelView.setEnabled(true);

            }

        }else if (cmd1 == -117 && cmd2 == 11 && bytes.length >= 7){
            // The light mode in byte 6 sets the light button's look through changeBgLight.
            int mode = MusicService2.hexToInt(bytes[6]);
            Constans.changeBgLight(btnLight, mode);
        }else if (cmd1 == -117 && cmd2 == 12 && bytes.length >= 6){
            Log.e("SURR", "readMSG: "+ DarkModeActivity.bytesToHex(bytes));
            int surround = DarkModeActivity.hexToInt(bytes[5]);
            Log.e(CT_RADIO, "surround: "+ surround);
            // Surround values other than 0 and 1 leave the icon unchanged.
            if (surround ==0){
                btnSurround.setImageResource(R.drawable.ic_surround_off);
            }else if (surround ==1){
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
        }
    }


    /**
     * Maps a memory slot value to hundredths of a MHz: 0 means an empty slot and returns 0, and
     * each step above 1 adds 10 (0.1 MHz) to 8750. For example, 1 gives 8750 and 26 gives 9000.
     */
    public int getFMStation(byte h) {
        int intH = DarkModeActivity.hexToInt(h);
        int freq = 0;
        if (intH != 0) {
            freq = (intH - 1) * 10 + 8750;
        }
        return freq;
    }


    /**
     * set_f is shown on the label, and set_t is the database key for the name lookup and saved
     * state. With an empty database the label reads "RADIO", the favorite icon is off and
     * flagRadioSave keeps its previous value.
     */
    private void setProg(float set_f, long set_t){
        lblFreq.setText(set_f + "");

        Log.e(CT_RADIO, "setProg: " + Double.toString(set_f));
        Log.e(CT_RADIO, "set_t: " + set_t);


        int checkSize = dbhelper.getAllDBradio().size();

        String namaStation;
        //get nama station dari dbhelper
        if (checkSize > 0) {

            namaStation = dbhelper.getRadioWhereFreq(String.valueOf(set_t));
            lblradiostation.setText(namaStation);

            if (dbhelper.getStateRadio(String.valueOf(set_t)) == true) {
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
        //Jumping angka selected
        for (int w = 0; w < items.size(); w++) {
            if (items.get(w).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(w);

                Log.e(CT_RADIO, "setProg items : " + w);
            }
        }
    }



    /**
     * Builds an 8-byte tune command: bytes 0 to 4 are a fixed header, bytes 5 and 6 hold the
     * frequency high byte then low byte, and byte 7 is a checksum. When intToHexByteArray returns
     * a single byte, the high byte is 0.
     */
    private byte[] GoTo(int f) {
        byte[] bytes = DarkModeActivity.intToHexByteArray(f);
        byte[] BUFF = new byte[8];
        BUFF[0] = (byte) 0x55;
        BUFF[1] = (byte) 0xAA;
        BUFF[2] = (byte) 0x02;
        BUFF[3] = (byte) 0x0A;
        BUFF[4] = (byte) 0x02;

        if (bytes.length < 2) {
            BUFF[5] = (byte) 0;
            BUFF[6] = bytes[0];
        } else {
            BUFF[5] = bytes[0];
            BUFF[6] = bytes[1];
        }

        //checksum
        byte d = 0;
        // Sums bytes 2 to 6 with byte wraparound and negates the total, so bytes 2 to 7 sum to
        // zero modulo 256. With frequency bytes 0x22 and 0x2E: 0x02 + 0x0A + 0x02 + 0x22 + 0x2E =
        // 0x5E, so byte 7 is 0xA2.
        for (int i1 = 2; i1 < (BUFF.length - 1); i1++) {
            d += BUFF[i1];
        }
        byte c = (byte) (0 - d);
        BUFF[7] = c;
        return BUFF;
    }

    /**
     * Created as a field initializer, so it already exists when onCreateView registers it. It
     * passes the "databuff" extra to readMSG, which returns early on null.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
}
