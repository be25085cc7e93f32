/*
 * Drives an FM radio screen for a connected audio device: wheel, button, slider and popup-menu
 * actions become byte commands sent through DarkModeActivity.sendmessage, and byte replies that
 * arrive as local broadcasts are parsed by readMSG. Replies that carry a frequency go through
 * setProg, which updates the frequency label, looks the station up in DBHelper and moves the wheel
 * to the matching entry. An auto-scan empties the station table and disables the wheel. The
 * stored-station reply then refills the table with numbered entries and enables the wheel again.
 * Saving or renaming a station writes to DBHelper and then requests current status, so setProg
 * refreshes the name and the favourite icon.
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

public class PAS_79_RadioFragment extends Fragment {
    /**
     * Serves as the log tag and as the second argument of every sendmessage call made from this
     * screen.
     */
    private static final String CT_RADIO = PAS_79_RadioFragment.class.getSimpleName();
    /**
     * Wheel bounds in MHz; setProg and getFMStation work in hundredths, so 87.5 pairs with 8750
     * and 108 with 10800.
     */
    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108;
    private WheelView mWheelView;
    private TextView lblFreq,lblRadioStation;
    /**
     * Wheel labels built once in onCreateView; setProg finds the wheel index by comparing these
     * strings as text with the frequency label.
     */
    private List<String> items;
    private View view;
    private ImageView icon_radio;
    private ImageButton btnPrev,btnNext;
    private ImageButton btnVolDown,btnVolUp,btnMute;
    private ImageButton btnFavorite;
    private ImageButton  btnBack;
    private SeekBar seekBarVolume;
    /**
     * Kept in a field, unlike the rename dialog, so onDestroy can dismiss it.
     */
    private Dialog dialogSave;
    /**
     * Number for the next auto-named station; it is reset to 1 before a scan starts and again when
     * a stored-station list arrives.
     */
    private int count = 1;
    private DBHelper dbhelper;
    /**
     * Set by setProg from getStateRadio for the current frequency; when true the popup gains an
     * edit-name item at position 1 and the favourite button stops opening the save dialog.
     */
    private boolean flagRadioSave;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton modeMenuButton;

    /**
     * Last volume sent during a drag, so ACTION_MOVE only sends a command when the slider value
     * has actually changed.
     */
    private int volumeNow;
    /**
     * False while the user is dragging the slider, so volume replies from the device do not move
     * the thumb under the finger.
     */
    private boolean flagVolume = true;

    /**
     * Receives the "sendingmessage" broadcasts registered in onCreateView, logs the "title" extra
     * and passes the raw "databuff" bytes to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+action );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    /**
     * Dispatches on the two bytes at offsets 3 and 4 of a device reply; each branch either
     * requests status again, shows a frequency, shows volume and mute, or rebuilds the stored
     * station list.
     */
    public void readMSG(byte[] in) {
        int index = 3;
        // Offsets 3 and 4 are read below, so a reply needs at least five bytes; null and shorter
        // input are ignored.
        if (in == null || in.length < index + 2) {
            return;
        }
        // These three replies carry no data here; each one only asks the device for current radio
        // status, whose reply then reaches setProg.
        if(in[index] == -118 && in[index +1] == 5){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }else if(in[index] == -118 && in[index +1] == 6){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }else if(in[index] == -118 && in[index +1] == 7){
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }else if(in[index ] == -118 && in[index +1] == 12){
            if (in.length < 9) {
                return;
            }
            // The text bytesToHex gives for the two bytes is parsed in base 16; if that text is
            // "27B6", t is 10166.
            long t = Long.parseLong((DarkModeActivity.bytesToHex(Arrays.copyOfRange(in,7,9))),16);
            // Integer division drops the last digit before scaling: t = 10166 gives 1016, then
            // 101.6f, and t = 10150 gives 101.5f.
            float f = (int)t/10/10.0f;
            setProg(f, t);
        }else if(in[index] == -117 && in[index+1] == 6){
            if (in.length < 7) {
                return;
            }
            long t = Long.parseLong((DarkModeActivity.bytesToHex(Arrays.copyOfRange(in,5,7))),16);
            float f = (int)t/10/10.0f;
            Log.e(CT_RADIO, "SET f : "+f);
            Log.e(CT_RADIO, "SET t : "+t);
            setProg(f, t);
        }else if(in[index] == -117 && in[index+1] == 5){
            if (in.length < 7) {
                return;
            }
            int mute = DarkModeActivity.hexToInt(in[5]);
            int volume = DarkModeActivity.hexToInt(in[6]);
            if(flagVolume)
                seekBarVolume.setProgress(volume);
            if(mute == 0){
                btnMute.setImageResource(R.drawable.ic_volume);
            }else{
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }else if(in[index] == -118 && in[index+1] == 13){
            dbhelper.deleteDBRadio();
            count = 1;
            // Byte 2 holds the count this loop bounds itself by.
            int length = DarkModeActivity.hexToInt(in[2]);
            Log.e("lenMemoryRadio", "readMSG: "+((length)+6) );
            // Clamped to the reply length so a short buffer cannot be read past its end; for
            // example, length 10 visits offsets 6 through 14.
            int end = Math.min((length)+5, in.length);
            for (int i=6; i<end; i++) {
                int radioF = getFMStation(in[i]);
                Log.e("radio", "radio : "+radioF );
                // A zero byte means an empty slot and is skipped without using up a station
                // number.
                if(radioF!=0){
                    Log.e("radio", "FM : "+radioF );
                    // Only values inside the wheel's range are stored, named "Radio 1", "Radio 2"
                    // and so on, with type "ORI".
                    if(radioF>=8750&&radioF<=10800){
                        radio r = new radio("Radio "+count,radioF,"ORI");
                        dbhelper.insertRadio(r);
                        count ++;
                    }

                }
            }
            // Undoes the disabling done by the scan menu item, so the wheel is usable again once
            // the scan results are in.
            mWheelView.setEnabled(true);
        }
    }
    /**
     * Inflates the layout, registers the receiver, wires every control to its command, and builds
     * the wheel entries before selecting the first one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas_79_radio, container, false);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered as not exported so only broadcasts from inside the app reach readMSG;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        btnPrev = (ImageButton) view.findViewById(R.id.butPrevStation);
        btnNext = (ImageButton) view.findViewById(R.id.butNextStation);
        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnFavorite = (ImageButton) view.findViewById(R.id.btnFav);
        seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        icon_radio = (ImageView) view.findViewById(R.id.icon_radio);
        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);

        btnBack = view.findViewById(R.id.btn_back);
        // Pops this fragment off the back stack and plays the slide-out animation.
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
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Popup width of 244 dp, converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name entry is added only for a saved station, which shifts every later
                // item down one position.
                if (flagRadioSave)
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));


                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // Positions mean different items depending on flagRadioSave, so each
                        // branch matches the order in which the menu was just built.
                        if (flagRadioSave) {
                            // Scan disables the wheel and clears the table before asking the
                            // device to auto-scan; the stored-station reply re-enables the wheel.
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            }else if(position == 1){
                                // Converts the label to hundredths, e.g. "101.5" gives 10150.
                                double i = Float.parseFloat(lblFreq.getText()+"") * 100.0f;

                                // "RADIO" is the placeholder setProg shows when the table is
                                // empty; the case-insensitive match stops it from being renamed.
                                if(!lblRadioStation.getText().toString().equalsIgnoreCase("radio")) {
                                    radio radio = new radio(lblRadioStation.getText().toString(),(int)i,"");

                                    openDialogEditName(radio);
                                }
                            } else if (position == 2) {
                                // The current frequency is both stored in preferences and passed
                                // as the "position" extra to the station list.
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                // Resets the mode, opens the device list, sets FROMCHANGEDEVICE
                                // and then removes this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if (position == 4) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            }
                        } else {
                            // Same actions as the saved-station branch, minus edit-name, so
                            // positions 1 to 3 here match positions 2 to 4 there.
                            if (position == 0) {
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if (position == 3) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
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


        // Created here for the menu, wheel and dialog handlers and for readMSG, which all use this
        // single instance.
        dbhelper = new DBHelper(getContext());

        items = new ArrayList<>();
        // Each pass adds i and its nine tenths, so ten labels per MHz; i stays exact because it
        // starts at 87.5 and grows by whole numbers.
        for (double i = MIN_FREQ; i <= MAX_FREQ; i += 1) {
            Log.e(CT_RADIO, "" + i);
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // At i = 107.5 the sum is exactly 108, so the list stops at 108 after 206 entries,
                // the same count getFMStation maps onto 8750 to 10800.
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
        // Starts the wheel and the label at the first entry until a device reply arrives.
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0));

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // While the wheel is still turning, only the label follows it; no command is sent
                // until a selection settles.
                lblFreq.setText(String.format(view.getItems().get(position)));
            }
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                lblFreq.setText(String.format(view.getItems().get(position)));
                // The chosen label is turned into hundredths, e.g. "101.5" becomes 10150, then
                // sent as a tuning packet built by GoTo.
                float fre = Float.parseFloat(view.getItems().get(position)+"");
                fre*=100;
                DarkModeActivity.sendmessage(GoTo((int) fre), CT_RADIO);
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frequency in hundredths, used as the saved station's frequency.
                double fre = Float.parseFloat(lblFreq.getText() + "") * 100.0f;
                dbhelper.getRadioWhereFreq(String.valueOf((int) fre));
                // The save dialog opens only when setProg has not marked the current frequency as
                // saved.
                if (!flagRadioSave)
                openDialog((int)fre);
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
        // The slider range is 0 to 30; device volume replies set it directly.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pausing updates on DOWN, sending on each changed MOVE and sending once more
                // after UP keeps the device and the slider in step.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(volumeNow!=seekBarVolume.getProgress()) {
                            volumeNow = seekBarVolume.getProgress();
                            // The slider value is passed to setVolume as a char.
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Resume device volume updates shortly after the drag ends
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-enables device volume updates and resends the final slider
                                // value, in case the last move did not reach the device.
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)seekBarVolume.getProgress()), CT_RADIO);
                            }
                        },500);
                        break;
                    default:
                        break;
                }
                // Returning false lets the SeekBar still handle the touch and move its thumb.
                return false;
            }
        });
        return view;
    }
    /**
     * Prefills the station's current name; on OK it updates the row, relabels the screen and asks
     * for status so the favourite state is refreshed.
     */
    private void openDialogEditName(radio radio) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        EditText editText = dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblRadioStation.getText());

        TextView textView = dialog.findViewById(R.id.lblName);
        textView.setText(getContext().getResources().getString(R.string.edit_station));

        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button ok = dialog.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty name is refused with a toast and the dialog stays open.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                }else{
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                    lblRadioStation.setText(name);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    /**
     * Saves the given frequency, in hundredths, as a new station under the name entered.
     */
    private void openDialog(int fre) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        EditText editText = dialogSave.findViewById(R.id.editTextSaveName);

        Button cancel = dialogSave.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });
        Button ok = dialogSave.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                }else{
                    // Stored with type "FAV"; the status request that follows lets setProg pick up
                    // the new row and switch the favourite icon on.
                    radio r= new radio(name,fre,"FAV");
                    dbhelper.insertRadio(r);
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio,CT_RADIO);
                    dialogSave.dismiss();
                }
            }
        });
        dialogSave.show();
    }

    /**
     * Unregisters the receiver added in onCreateView and closes the popup and the save dialog if
     * they were ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        if (dialogSave != null)
            dialogSave.dismiss();

    }
    /**
     * Maps a slot value to hundredths in 0.1 MHz steps: 1 gives 8750, 16 gives 8900 and 206 gives
     * 10800; 0 returns 0 to mean an empty slot.
     */
    public int getFMStation(byte in){
        int i = DarkModeActivity.hexToInt(in);
        if(i!=0x00)
            return ((i-1)*10)+8750;
        else
            return 0;
    }

    /**
     * Shows a frequency that came from the device: the label gets f, the station name and
     * favourite state come from the table keyed by t, and the wheel moves to the entry whose text
     * matches the label.
     */
    private void setProg(float f, long t){
        lblFreq.setText(""+f);
        Log.e(CT_RADIO, "setProg: "+ Double.toString(f));
        Log.e(CT_RADIO, "set_t: "+ t);
        // With stored stations, the name for t is looked up and getStateRadio decides
        // flagRadioSave and the icon.
        if (dbhelper.getAllDBradio().size() > 0) {
            String radioStation = dbhelper.getRadioWhereFreq(String.valueOf(t));
            lblRadioStation.setText(radioStation);
            if(dbhelper.getStateRadio(String.valueOf(t))){
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            }else{
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        }else if(dbhelper.getAllDBradio().size() == 0){
            // With an empty table, the placeholder name and the off icon are shown; flagRadioSave
            // is left as it was.
            lblRadioStation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }
        // Matches by exact text, so "101.5" finds its entry; with no break, the last match wins,
        // and with no match the wheel stays where it was.
        for (int i=0; i< items.size(); i++) {
            if(items.get(i).equalsIgnoreCase(lblFreq.getText().toString())){
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : "+ i);

            }
        }
    }
    /**
     * Builds an 8-byte tuning packet: a two-byte header, three bytes for ID, command and data
     * length, two frequency bytes and a checksum.
     */
    private byte[] GoTo(int fr){
        byte[] FDATA = DarkModeActivity.intToHexByteArray(fr);
        byte[] pkt = new byte[8];
        int ptr=0,id=0;
        byte mem_check_sum = 0;
        pkt[id++] = 0x55;		//Header
        pkt[id++] = (byte)0xAA;		// Header

        pkt[id++] = (byte)0x02;		//ID TUNER
        pkt[id++] = (byte)0x0A;		//CMD TUNING GOTO
        pkt[id++] = (byte)0x02;		//length

        // A one-byte frequency encoding gets a leading zero, so the data field is always two
        // bytes.
        if(FDATA.length < 2) {
            pkt[id++] = 0x00;		//DATA
            pkt[id++] = FDATA[ptr++];

        }else {
            pkt[id++]=FDATA[ptr++];
            pkt[id++]=FDATA[ptr++];
        }

        // Sums bytes 2 to 6 in a byte, so the total wraps; with data bytes 0x27 and 0x10 the sum
        // is 2+10+2+39+16 = 69.
        for(int k=2; k<pkt.length-1;k++){
            mem_check_sum += pkt[k];
        }
        // The checksum byte is the negated sum, so bytes 2 to 7 add up to zero mod 256; 69 gives
        // -69, stored as 0xBB.
        int cr = 0-mem_check_sum;
        pkt[id++] = (byte)cr;	//CHKSUM


        return pkt;
    }
}
