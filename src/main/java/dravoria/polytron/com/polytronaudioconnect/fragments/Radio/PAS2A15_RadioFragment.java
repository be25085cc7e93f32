/*
 * Drives an FM radio screen for a connected audio device, turning device replies into screen state
 * and user actions into command frames. Incoming byte frames arrive by the "sendingmessage"
 * broadcast and go through readMSG, which updates the frequency label, volume bar, mute and light
 * icons, or rebuilds the stored station table in DBHelper. Outgoing commands go through
 * DarkModeActivity.sendmessage, either as fixed frames from Constants or as tuning frames built by
 * GoTo when the wheel stops on a frequency. setProg is the shared point where a reported frequency
 * is shown, looked up in the station table and mirrored onto the wheel, and it sets flagRadioSave,
 * which in turn decides which overflow menu items exist and how their positions map to actions.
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

public class PAS2A15_RadioFragment extends Fragment {

    private View view;
    /**
     * Tag passed with every sendmessage call and used for log output, so frames sent from here can
     * be told apart from other screens.
     */
    private static final String CT_RADIO = PAS2A15_RadioFragment.class.getSimpleName();
    private ImageButton btnPrev, btnNext, btnVolUp, btnVolDown, btnFavorite, btnEq, btnLight, btnSuperbass;
    private TextView lblFreq;
    private ImageView icon_radio;
    /**
     * Last volume sent while dragging the seek bar, kept so that ACTION_MOVE events that leave the
     * progress unchanged send no frame.
     */
    private int volumeNow;
    private DBHelper dbhelper;
    private TextView lblRadioStation;
    private Dialog dialogSave;
    /**
     * True when setProg found the shown frequency marked as saved in the database; it adds the
     * edit-name menu entry and keeps the favourite button from opening the save dialog.
     */
    private boolean flagRadioSave;
    private List<String> items;
    private WheelView mWheelView;
    /**
     * Running number used to name scanned stations "Radio 1", "Radio 2" and so on; reset to 1
     * before each scan and each memory-list rebuild so names start over.
     */
    private int count=1;
    private SeekBar seekBarVolume;
    private ImageButton btnMute;

    /**
     * False while the user's finger is on the volume bar, so device volume reports do not move the
     * thumb under the finger.
     */
    private boolean flagVolume = true;
    private ImageButton modeMenuButton;
    private ImageButton btnBack;
    private FiraPopupMenu overflowMenu;

    private static final double MIN_FREQ = 87.5;
    private static final double MAX_FREQ = 108.0;

    /**
     * Decodes one device frame by the command pair in bytes 3 and 4. Frames shorter than five
     * bytes are ignored, and each branch that reads past byte 4 also checks the length it needs
     * first.
     */
    public void readMSG(byte[] buffer) {
        if (buffer == null || buffer.length < 5) {
            return;
        }
        // Pairs 0x8A/0x05, 0x06 and 0x07 carry no data used here; each one only makes the fragment
        // ask the device for its current radio status.
        if (buffer[3] == (byte) 0x8A && buffer[4] == (byte) 0x05) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }else if (buffer[3] == (byte) 0x8A && buffer[4] == (byte) 0x06) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }else if (buffer[3] == (byte) 0x8A && buffer[4] == (byte) 0x07) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
        }else if (buffer[3] == (byte) 0x8A && buffer[4] == (byte) 0x0C && buffer.length >= 9) {
            // The two frequency bytes are turned into hex text and parsed back in base 16, which
            // reads them as one big-endian number: bytes 0x27 and 0x7E give 0x277E = 10110.
            // Integer division by 10 gives 1011, and division by 10f gives 101.1, the value shown
            // in MHz.
            long freq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 7, 9)), 16);
            setProg((int) (freq) / 10 / 10f, freq);
        }else if (buffer[3] == (byte) 0x8B && buffer[4] == (byte) 0x06 && buffer.length >= 7) {
            long freq = Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buffer, 5, 7)), 16);
            setProg((int) (freq) / 10 / 10f, freq);
        }else if (buffer[3] == (byte) 0x8B && buffer[4] == (byte) 0x05 && buffer.length >= 7) {
            int muteDrinlck=DarkModeActivity.hexToInt(buffer[5]);
            int volume=DarkModeActivity.hexToInt(buffer[6]);

            // Skipped while the user is dragging the bar, so a report that comes in mid-drag
            // cannot snap the thumb back. The mute icon below is still updated either way.
            if (flagVolume)
                seekBarVolume.setProgress(volume);

            if (muteDrinlck==0){
                btnMute.setImageResource(R.drawable.ic_volume);
            }else{
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }else if (buffer[3] == (byte) 0x8B && buffer[4] == (byte) 0x0B && buffer.length >= 7) {
            int status = DarkModeActivity.hexToInt(buffer[5]);
            int color = DarkModeActivity.hexToInt(buffer[6]);
            // Only the colour byte at index 6 is used; it goes to changeBgLight to tint the light
            // button.
            Constans.changeBgLight(btnLight, color);
        }else if (buffer[3] == (byte) 0x8A && buffer[4] == (byte) 0x0D) {
            // A memory-list frame replaces the whole station table. The old rows are deleted first
            // and naming restarts at "Radio 1", so a repeated report gives no duplicate rows.
            dbhelper.deleteDBRadio();
            count =1;
            // Byte 2 sets how far the station loop reads. With buffer[2] = 4, the loop visits
            // indices 6, 7 and 8. The i < buffer.length check stops it early on a short frame.
            int count_fm_save = DarkModeActivity.hexToInt(buffer[2]);
            Log.e("lenMemoryRadio", "readMSG: " + (count_fm_save+5+1) );
            for (int i = 6; i < (count_fm_save+5) && i < buffer.length; i++) {
                int fm_freq=getFMStation(buffer[i]);
                Log.e("radio", "radio : " + fm_freq );
                // A zero from getFMStation marks an empty slot and is skipped. A nonzero value is
                // stored only if it lies between 8750 and 10800, that is 87.5 to 108.0 MHz in 10
                // kHz units.
                if (fm_freq != 0) {
                    Log.e("radio", "FM : " + fm_freq );
                    //berada dalam range if diatas 87,5 dna dan 108 mhz
                    if(fm_freq>=8750 && fm_freq<=10800) {
                        radio r = new radio("Radio "+count,  fm_freq , "ORI");
                        dbhelper.insertRadio(r);
                        count++;
                    }
                }
            }
            // Enables the wheel again, after the scan menu action disabled it before sending the
            // autoscan command.
            mWheelView.setEnabled(true);
        }
    }

    /**
     * Receives every "sendingmessage" broadcast and passes its "databuff" byte array to readMSG. A
     * missing extra arrives as null, and readMSG ignores it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] buffer = intent.getByteArrayExtra("databuff");

            readMSG(buffer);

        }
    };


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pas2a15_radio, container, false);


        // The receiver is registered in onCreateView and unregistered in onDestroy. Registering as
        // not exported limits delivery to broadcasts from within the app.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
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
        // Back pops this fragment off the back stack and plays the slide-out animation.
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
                // The popup width is 244 dp converted to pixels for the current screen density, so
                // it has the same physical size on every display.
                int newWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, newWidth);



                overflowMenu.addMenuItem(getString(R.string.scan_radio));
                // The edit-name entry is added only for a saved station, and it sits at position
                // 1. So the positions the listener below receives differ between the two cases,
                // and each case needs its own position map.
                if (flagRadioSave) {
                    overflowMenu.addMenuItem(getString(R.string.edit_name));
                }


                overflowMenu.addMenuItem(getString(R.string.stations));

                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(getString(R.string.turn_off));




                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // Saved-station layout: 0 scan, 1 edit name, 2 station list, 3 change
                        // device, 4 karaoke, 5 turn off. The else branch is the same list without
                        // edit name, with every later index shifted down by one.
                        if (flagRadioSave) {
                            if (position == 0) {
                                // Scanning disables the wheel and clears the station table before
                                // autoscan is sent. The table is rebuilt when the device answers
                                // with a memory-list frame, which readMSG handles by enabling the
                                // wheel again.
                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                            } else if (position == 1) {
                                //edit name
                                double freq = Float.parseFloat(lblFreq.getText() + "") * 100;
                                // Renaming is refused while the label shows the "RADIO"
                                // placeholder, which setProg sets when the database holds no
                                // stations. The frequency is the label value times 100, in the
                                // same 10 kHz units the database keys use.
                                if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio"))
                                    openDialogEditName( new radio(lblRadioStation.getText().toString(), (int) freq, ""));
                                else
                                    return;
                            } else if (position == 2) {
                                // The current frequency text is both saved in preferences and
                                // passed as the "position" extra, so the list screen can mark the
                                // station now playing.
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());

                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            }else if (position == 3) {
                                // Change device resets the current mode to 0 and sets
                                // FROMCHANGEDEVICE before opening the device list, then removes
                                // this fragment from the back stack.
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
                            } else if (position == 5) {
                                // Turn off sends the frame built by selectMode(17) and only plays
                                // an exit animation; the fragment itself stays on the back stack.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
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
                            } else if (position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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

        // Builds the frequency labels for the wheel. setProg finds a position by comparing these
        // strings with the label text, so the text format of both must match exactly.
        dbhelper = new DBHelper(getContext());
        items = new ArrayList<>();
        // Each pass adds i and then i+0.1 through i+0.9, so the pass at 87.5 covers 87.5 to 88.4.
        // On the pass at 107.5, i+0.5 equals 108, and the loop breaks right after adding it, so
        // the list ends at 108.0.
        double i=87.5;
        while (i <= 108.0) {
            Log.e(CT_RADIO, i + "");
            items.add(String.valueOf(i));
            if (i < 108) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                if ((i + 0.5) == 108) {
                    break;
                }
                items.add(String.valueOf(i + 0.6));
                items.add(String.valueOf(i + 0.7));
                items.add(String.valueOf(i + 0.8));
                items.add(String.valueOf(i + 0.9));
            }
            i++; // increment by 1
        }

        // The wheel starts on the first entry, 87.5, until the device reports a frequency through
        // setProg.
        mWheelView.setItems(items);
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0) + " FM");

// Add a listener so you can listen to selection change events.
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                // While the wheel is scrolling, onWheelItemChanged only updates the label. A
                // tuning frame is sent only when it settles on an item here, so scrolling past
                // many frequencies does not flood the device.
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
                // The MHz text times 100 gives the 10 kHz units that GoTo expects, for example
                // "87.5" gives 8750.
                float freq = Float.parseFloat(wheelView.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo((int) freq), CT_RADIO);
            }
            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                lblFreq.setText(String.format(wheelView.getItems().get(position)));
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The " FM" suffix is stripped because the first label set in onCreateView carries
                // it, while labels from setProg and the wheel do not.
                double freq = Float.parseFloat(lblFreq.getText().toString().replace(" FM", "").trim()) * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) freq));
                // The save dialog opens only for a frequency not yet marked as saved. For a saved
                // one the tap does nothing further.
                if (!flagRadioSave) {
                    openDialog((int) freq);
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
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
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
        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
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

        // The bar runs from 0 to 30, and its progress is sent straight to setVolume as the device
        // volume level.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A drag begins by muting incoming volume reports; see flagVolume.
                        flagVolume = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends a volume frame only when the thumb has actually moved to a new
                        // step, so a move event on the same value sends nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // Incoming reports stay blocked for 500 ms after the finger lifts. Then
                        // they are allowed again, and the final progress is sent once more, so the
                        // device ends on the value the user left.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                int volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the SeekBar still moves its own
                // thumb and tracks progress.
                return false;
            }
        });
        return view;
    }


    /**
     * Renames an existing station. The radio passed in carries the frequency from the label; the
     * name typed here replaces its name before updateDBRadio is called.
     */
    private void openDialogEditName(final radio radio) {


        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblRadioStation.getText());

        TextView txtname = dialog.findViewById(R.id.lblName);
        txtname.setText(getContext().getResources().getString(R.string.edit_station));

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnOK = dialog.findViewById(R.id.ok_button);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty name only shows a toast and leaves the dialog open, so the user can try
                // again.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                    // After the update, the device is asked for its current status again, and the
                    // station label is set from the typed name at once.
                    DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                    lblRadioStation.setText(name);
                    dialog.dismiss();
                }

            }
        });

        dialog.show();


    }

    /**
     * Saves the frequency now shown as a new favourite station. The dialog is kept in dialogSave
     * so onDestroy can dismiss it if it is still open.
     */
    private void openDialog(final int freq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialogSave.findViewById(R.id.editTextSaveName);

        Button btnCancel = dialogSave.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSave.dismiss();
            }
        });

        Button btnOK = dialogSave.findViewById(R.id.ok_button);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                } else {
                    // Favourites are stored with type "FAV", while stations from the device memory
                    // list use "ORI".
                    radio r = new radio(name, freq, "FAV");
                    dbhelper.insertRadio(r);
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
        // Undoes the registration made in onCreateView and closes any popup or save dialog still
        // showing.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null)
            overflowMenu.dismiss();
        if (dialogSave != null)
            dialogSave.dismiss();
    }

    // Stored channel index (1-based) to frequency in 10 kHz units; 0 means empty
    public int getFMStation(byte b) {
        // Zero stays 0 and marks an empty slot. Each step of the index adds 10, that is 0.1 MHz:
        // index 1 gives 8750 (87.5 MHz), and index 26 gives 25*10+8750 = 9000 (90.0 MHz).
        int result=0;
        int j=DarkModeActivity.hexToInt(b);
        if(j!=0){
            result= (j-1)*10+8750;
        }

        return result;
    }
    /**
     * freq is the MHz value for display, and hex is the same frequency in 10 kHz units, used as
     * the database key. For example, 101.1 pairs with 10110.
     */
    private void setProg(float freq, long hex) {
        lblFreq.setText(freq + "");
        Log.e(CT_RADIO, "setProg: " + Double.toString(freq));
        // With stations stored, the label shows the name saved for this frequency, and the
        // favourite icon and flagRadioSave follow getStateRadio. With an empty table, the label
        // falls back to "RADIO", which the edit-name action checks for; flagRadioSave keeps its
        // previous value.
        if (dbhelper.getAllDBradio().size()>0){
            String radiostation = dbhelper.getRadioWhereFreq(String.valueOf(hex));
            lblRadioStation.setText(radiostation);
            if(dbhelper.getStateRadio(String.valueOf(hex))){
                flagRadioSave=true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            }else {
                flagRadioSave=false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        }else if(dbhelper.getAllDBradio().size()==0) {
            lblRadioStation.setText("RADIO");
            btnFavorite.setImageResource(R.drawable.ic_fav_off1);
        }

        // Moves the wheel to the entry whose text equals the label. If no entry has the same text,
        // the wheel keeps its current position.
        for(int i=0; i<items.size(); i++){

            if(items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds an 8-byte tune frame: bytes 0x55 and 0xAA, then 0x02, 0x0A, 0x02, then the frequency
     * as a high and a low byte, then a checksum.
     */
    private byte[] GoTo(int freq) {
        byte[] frameByte = new byte[8];
        byte[] sendFreq = DarkModeActivity.intToHexByteArray(freq);
        frameByte[0] = 0x55;
        frameByte[1] = (byte) 0xAA;
        frameByte[2] = 0x02;
        frameByte[3] = 0x0A;
        frameByte[4] = 0x02;
        // If intToHexByteArray returns a single byte, it is placed as the low byte with a zero
        // high byte, so the frame length stays fixed.
        if (sendFreq.length < 2) {
            frameByte[5] = 0x00;
            frameByte[6] = sendFreq[0];
        } else {
            frameByte[5] = sendFreq[0];
            frameByte[6] = sendFreq[1];
        }
        // Adds bytes 2 through 6 as signed Java bytes. The sum is only used through its low 8
        // bits, which are the same as with unsigned addition.
        int total = 0;
        for (int i = 2; i < 7; i++) {
            total +=frameByte[i];
        }
        // The checksum is the negated sum, so bytes 2 through 7 add up to 0 modulo 256. With
        // frequency bytes 0x27 and 0x7E, the sum is 2+10+2+39+126 = 179, and the check byte is
        // 256-179 = 77 = 0x4D.
        int check = 0 - total;
        frameByte[7] = (byte) check;
        return frameByte;
    }


}
