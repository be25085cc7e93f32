/*
 * Runs the FM radio screen for a connected audio device. Buttons, the tuning wheel, the volume bar
 * and the popup menu each build a command and send it through DarkModeActivity.sendmessage. The
 * device's replies arrive as "sendingmessage" broadcasts, and readMSG decodes their bytes to
 * update the frequency label, wheel, volume bar, mute, surround and light icons, and the station
 * database. After an autoscan, the station table kept by DBHelper is rebuilt from the device's
 * memory reply. setProg then uses that table to show the current station's name and whether it is
 * saved. flagRadioSave, set only in setProg, decides both the popup menu layout and what the
 * favorite button does. The receiver registered in onCreateView is unregistered in onDestroy.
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

public class PAS_12AF15_RadioFragment extends Fragment {

    private View view;
    private ImageButton modeMenuButton;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnMute, btnVolUp, btnVolDown, btnPrev, btnNext;
    /**
     * Tuning range in MHz. The wheel lists every tenth between these limits, 206 entries from 87.5
     * to 108.0. Scanned stations are kept only when their frequency in hundredths lies in
     * 8750..10800.
     */
    private static final double MIN_FREQ = 87.5, MAX_FREQ = 108.0;
    /**
     * Next number used to name scanned stations "Radio 1", "Radio 2" and so on. It is reset to 1
     * before each autoscan and at the start of each memory reply.
     */
    private int count = 1;
    private TextView lblFreq, lblRadioStation;
    private WheelView mWheelView;
    private DBHelper dbhelper;
    /**
     * Wheel entries as decimal strings. setProg finds the wheel index by an exact text match of
     * the label against these strings.
     */
    private List<String> items;
    private ImageButton btnFavorite;
    /**
     * True when the frequency last reported through setProg has a saved row. It inserts "Edit
     * name" at menu position 1, shifting every later position by one, and it stops the favorite
     * button from opening the save dialog.
     */
    private boolean flagRadioSave;
    /**
     * Held in a field, unlike the edit dialog, so onDestroy can dismiss it if it is still showing.
     */
    private Dialog dialogSave;
    private ImageButton butLight;
    private ImageButton btnEq;
    private ImageButton btnBack;
    private ImageView icon_radio;
    private ImageButton btnSuperbass, btnSurround;
    /**
     * Tag passed with every command to DarkModeActivity.sendmessage and used as the log tag.
     */
    private static final String CT_RADIO = "PAS_PROF2_RadioFragment";
    /**
     * Last seekbar progress sent during a drag, so ACTION_MOVE sends a command only when the value
     * actually changes.
     */
    private int volumeNow;
    /**
     * False from the moment the volume bar is touched until 500 ms after release. While it is
     * false, volume reports from the device do not move the thumb under the finger.
     */
    private boolean flagVolume = true;
    /**
     * Set from the mic reply in readMSG: the micprior string plus " on" for 0 or " off" for 1.
     * Other values leave the previous text.
     */
    private String MicPrior;

    private SeekBar seekBarVolume;

    /**
     * Hands the raw reply frame from the "databuff" extra straight to readMSG, which ignores null
     * frames and frames shorter than 5 bytes.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_12af15_radio, container, false);

        // Paired with the unregisterReceiver call in onDestroy. Replies that arrive between the
        // two calls update this fragment's views.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
        btnSurround = view.findViewById(R.id.surround);

        lblFreq = view.findViewById(R.id.lblFrequency);
        lblRadioStation = view.findViewById(R.id.lblradiostation);
        mWheelView = view.findViewById(R.id.wheelview);
        btnBack = view.findViewById(R.id.btn_back);
        // Leaves the radio screen by popping this fragment off the back stack, then plays the
        // slide-out animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizerIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        // A short press sends next_color. Any resulting light reply comes back through readMSG,
        // which recolors this button.
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color, CT_RADIO);
            }
        });
        // Returning true consumes the long press, so the short-click handler does not also send
        // next_color.
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, CT_RADIO);
                return true;
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, "radio");
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent equalizerIntent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(equalizerIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup is 244 dp wide, converted to pixels for this screen's density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.scan_radio));
                // "Edit name" is added only for a saved station. The click handler below reads
                // flagRadioSave again to decide which numbering applies, so any change to this
                // item list must be mirrored there.
                if (flagRadioSave) {
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));
                }
                firaPopupMenu.addMenuItem(getString(R.string.stations));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Both branches offer the same actions. With a saved station, every
                        // position after 0 is one higher because "Edit name" sits at 1; for
                        // example, Stations is 2 here and 1 in the else branch.
                        if (flagRadioSave) {
                            switch (position) {
                                case 0:
                                    // Starts an autoscan. The wheel stays disabled, and the
                                    // cleared table stays empty, until readMSG handles the memory
                                    // reply, rebuilds the table and re-enables the wheel.
                                    mWheelView.setEnabled(false);
                                    count = 1;
                                    dbhelper.deleteDBRadio();
                                    DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);
                                    break;

                                case 1:
                                    // Scales the label text by 100 to the integer frequency key
                                    // the database uses, so 98.7 gives about 9870. The edit dialog
                                    // opens only when the station label is not the default "RADIO"
                                    // set by setProg.
                                    double a = Float.parseFloat(lblFreq.getText() + "") * 100;
                                    if (!lblRadioStation.getText().toString().equalsIgnoreCase("radio"))
                                        openDialogEditName(new radio(lblRadioStation.getText().toString(), (int) a, ""));
                                    break;

                                case 2:
                                    // Stores the current frequency text and also passes it as the
                                    // "position" extra to the station list screen.
                                    PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                    Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                    intent.putExtra("position", lblFreq.getText().toString());
                                    startActivityForResult(intent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;

                                case 3:
                                    // Change device: resets DarkModeActivity.currentMode to 0,
                                    // opens the device list, sets FROMCHANGEDEVICE, then pops this
                                    // fragment.
                                    DarkModeActivity.currentMode = 0;
                                    Intent i0 = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(i0, 99);

                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 4:
                                    Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(karaoke, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                case 5:
                                    Intent recordIntent = new Intent(view.getContext(), RecordActivity.class);
                                    startActivityForResult(recordIntent, 99);
                                    break;
                                case 6:
                                    // The turn-off item sends the frame built by
                                    // DarkModeActivity.selectMode(17), then plays the slide-out
                                    // animation without popping the fragment.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                            }
                        } else {
                            // Unsaved-station numbering: the same actions as above, each one
                            // position lower because no "Edit name" item was added.
                            if (position == 0) {

                                mWheelView.setEnabled(false);
                                count = 1;
                                dbhelper.deleteDBRadio();
                                Log.e("radio", "onMenuItemClick: autoscan");
                                DarkModeActivity.sendmessage(Constants.autoscan_radio, CT_RADIO);

                            } else if (position == 1) {
                                PreferencesUtility.setFreqNow(lblFreq.getText().toString());
                                Intent intent = new Intent(getContext(), ListRadioActivity.class);
                                intent.putExtra("position", lblFreq.getText().toString());
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                DarkModeActivity.currentMode = 0;
                                Intent i0 = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(i0, 99);

                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 4) {
                                Intent recordIntent = new Intent(view.getContext(), RecordActivity.class);
                                startActivityForResult(recordIntent, 99);
                            } else if (position == 5) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_RADIO);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }

                        }

                    }
                });
                firaPopupMenu.show();
            }
        });


        // SQL Handler instance
        dbhelper = new DBHelper(getContext());

        // Each pass adds ten tenths starting at i, then i advances by 1. The first pass adds 87.5
        // to 88.4, the second 88.5 to 89.4, and so on; 20 full passes give 200 entries.
        items = new ArrayList<>();
        for (double i = MIN_FREQ; i <= MAX_FREQ; i++) {
            Log.e(CT_RADIO, i + "");
            items.add(String.valueOf(i));
            if (i < MAX_FREQ) {
                items.add(String.valueOf(i + 0.1));
                items.add(String.valueOf(i + 0.2));
                items.add(String.valueOf(i + 0.3));
                items.add(String.valueOf(i + 0.4));
                items.add(String.valueOf(i + 0.5));
                // This is true only in the last pass, i = 107.5, where i + 0.5 equals 108.0. The
                // break then ends the list at exactly MAX_FREQ with 6 entries, giving 206 in all.
                if (i + 0.5 != MAX_FREQ) {
                    items.add(String.valueOf(i + 0.6));
                    items.add(String.valueOf(i + 0.7));
                    items.add(String.valueOf(i + 0.8));
                    items.add(String.valueOf(i + 0.9));
                } else
                    break;
            }

        }
        mWheelView.setItems(items);
        // The label starts as "87.5 FM". Wheel callbacks later set the text without the " FM"
        // suffix, which is why the favorite handler strips it before parsing.
        mWheelView.selectIndex(0);
        lblFreq.setText(items.get(0) + " FM");

        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView parent, int position) {
                // While the wheel is still scrolling, only the label changes. No tuning command is
                // sent until onWheelItemSelected fires.
                lblFreq.setText(String.format(parent.getItems().get(position)));

            }

            @Override
            public void onWheelItemSelected(WheelView parent, int position) {
                lblFreq.setText(String.format(parent.getItems().get(position)));
                // Builds the tuning command. "98.7" is scaled by 100 to about 9870, truncated to
                // an int and wrapped into a frame by GoTo.
                float wheelValue = Float.parseFloat(parent.getItems().get(position)) * 100;
                DarkModeActivity.sendmessage(GoTo((int) wheelValue), CT_RADIO);
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the " FM" suffix, which only the initial label carries, so parseFloat
                // sees just the number.
                float s = Float.parseFloat(lblFreq.getText().toString().replace(" FM", "").trim());
                float a = s * 100;
                dbhelper.getRadioWhereFreq(String.valueOf((int) a));

                // Only an unsaved frequency opens the save dialog; on a saved one this press sends
                // nothing and shows nothing.
                if (!flagRadioSave) {
                    openDialog((int) a);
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

        // Volume range is 0..30. Progress values are cast to char for DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);

        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks device volume reports from moving the thumb while the finger is
                        // down.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:

                        // After a 500 ms delay, the bar accepts device reports again and the final
                        // position is sent once more, so the device ends on the released value
                        // even if the last move was skipped.
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_RADIO);
                            }
                        }, 500);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging sends a command only when the integer progress changes, not for
                        // every touch event.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_RADIO);

                        }
                        break;
                }

                // Returning false lets the SeekBar handle the touch itself, so the thumb still
                // follows the finger.
                return false;
            }
        });

        return view;

    }

    /**
     * Renames a saved station. The radio argument carries the frequency key built by the menu
     * handler and an empty tag, and updateDBRadio receives it with the new name.
     */
    private void openDialogEditName(radio radio) {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.save_radio);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText editText = dialog.findViewById(R.id.editTextSaveName);
        editText.setText(lblRadioStation.getText());

        TextView lblTitle = dialog.findViewById(R.id.lblName);
        lblTitle.setText(getContext().getResources().getString(R.string.edit_station));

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
                // An empty name shows a toast and returns early, leaving the dialog open for
                // another try.
                if (!name.isEmpty()) {
                    radio.setName(name);
                    dbhelper.updateDBRadio(radio);
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                }

                // After the update, asks the device for its current radio status, then shows the
                // new name immediately.
                DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                lblRadioStation.setText(name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves the given frequency, in hundredths, as a favorite tagged "FAV"; stations stored from
     * the device's memory reply are tagged "ORI".
     */
    private void openDialog(int radioFreq) {
        dialogSave = new Dialog(getContext());
        dialogSave.setContentView(R.layout.save_radio);
        dialogSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
                // An empty name shows a toast and keeps the dialog open; nothing is inserted.
                if (!name.isEmpty()) {
                    radio radio = new radio(name, radioFreq, "FAV");
                    dbhelper.insertRadio(radio);
                } else {
                    Toast.makeText(getContext(), getString(R.string.fill_name_station), Toast.LENGTH_SHORT).show();
                    return;
                }

                DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
                dialogSave.dismiss();
            }
        });
        dialogSave.show();
    }

    /**
     * Releases what onCreateView and the menu set up: the broadcast receiver, the popup if it was
     * ever built, and the save dialog if one was opened.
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

    /**
     * Byte 3 and byte 4 of a reply select its handler, and the first matching branch returns.
     * Every frame needs at least 5 bytes, and each branch checks the further length it reads
     * before indexing.
     */
    public void readMSG(byte[] success) {

        byte noRespon = (byte) 0x8A;
        byte volume = (byte) 0x8B;

        if (success == null || success.length < 5) {
            return;
        }

        // These three replies only trigger a request for the current radio status. The frequency
        // and station updates then come from whatever reply readMSG handles next.
        if ((success[3] == noRespon) && (success[4] == (byte) 0x05)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
            return;//UNTUK FM
        }

        if ((success[3] == noRespon) && (success[4] == (byte) 0x06)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);
            return;//UNTUK FM
        }
        if ((success[3] == noRespon) && (success[4] == (byte) 0x07)) {
            DarkModeActivity.sendmessage(Constants.getcurstatus_radio, CT_RADIO);

            return;//UNTUK FM
        }

        if ((success[3] == noRespon) && (success[4] == (byte) 0x0C)) {
            if (success.length < 9) {
                return;
            }
            // Bytes 7 and 8 are read as one base-16 number, the frequency in hundredths. The int
            // division by 10 happens before the float division, so 9875 becomes 987 and then
            // displays as 98.7.
            String getSumFreq = DarkModeActivity.bytesToHex(Arrays.copyOfRange(success, 7, 9));
            long freq = Long.parseLong(getSumFreq, 16);

            setProg((int) freq / 10 / 10f, freq);

            return;
        }
        if ((success[3] == volume) && (success[4] == (byte) 0x06)) {
            if (success.length < 7) {
                return;
            }
            // Same frequency handling as above, but the two bytes sit at indices 5 and 6 in this
            // reply.
            String getSumFreq = DarkModeActivity.bytesToHex(Arrays.copyOfRange(success, 5, 7));
            long freq = Long.parseLong(getSumFreq, 16);
            setProg((int) freq / 10 / 10f, freq);
            return;//UNTUK FM
        }
        if ((success[3] == volume) && (success[4] == (byte) 0x05)) {
            if (success.length < 7) {
                return;
            }

            // Byte 5 is the mute flag and byte 6 is the volume level. A mute value of 0 shows the
            // unmuted icon; any other value shows the muted one.
            int mute = DarkModeActivity.hexToInt(success[5]);
            int volumesekarang = DarkModeActivity.hexToInt(success[6]);
            // Skipped while flagVolume is false, so the thumb is not moved during a drag or in the
            // 500 ms after it.
            if (flagVolume)
                seekBarVolume.setProgress(volumesekarang);
            if (mute == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
            return;
        }

        if ((success[3] == (byte) 0x84) && (success[4] == (byte) 0x2B)) {
            if (success.length < 6) {
                return;
            }

            // Only 0 and 1 change MicPrior; other values are ignored.
            int mic = DarkModeActivity.hexToInt(success[5]);

            if (mic == 0) {
                MicPrior = getString(R.string.micprior) + " on";
            } else if (mic == 1) {
                MicPrior = getString(R.string.micprior) + " off";
            }
            return;
        }

        if ((success[3] == volume) && (success[4] == 0x0B)) {
            if (success.length < 7) {
                return;
            }
            // The light color comes from byte 6. Constans.changeBgLight applies it to the light
            // button.
            int color = DarkModeActivity.hexToInt(success[6]);
            Log.e(CT_RADIO, "readMSG Light: " + color);
            Constans.changeBgLight(butLight, color);
            return;
        }

        if ((success[3] == volume) && (success[4] == 0x0C)) {
            if (success.length < 6) {
                return;
            }
            Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(success));
            int mode = DarkModeActivity.hexToInt(success[5]);
            Log.e("radio", "surround: " + mode);

            // Only 0 and 1 change the surround icon; other modes leave it as it was.
            if (mode == 0) {
                btnSurround.setImageResource(R.drawable.ic_surround_off);

            } else if (mode == 1) {
                btnSurround.setImageResource(R.drawable.ic_surround_on);
            }
            return;
        }

        //========== RESPONS GET MEMORY

        if ((success[3] == noRespon) && (success[4] == (byte) 0x0D)) {

            // A memory reply replaces the whole station table and restarts the naming count.
            dbhelper.deleteDBRadio();

            count = 1;
            // Byte 2 plus 6 bounds the loop, which reads indices 6 up to that bound minus 2, also
            // capped by the array length. For example, byte 2 = 5 gives a bound of 11, so indices
            // 6..9 are read.
            int lenMemoryRadio = DarkModeActivity.hexToInt(success[2]) + 6;
            Log.e("lenMemoryRadio", "readMSG: " + lenMemoryRadio);
            for (int a = 6; a < lenMemoryRadio - 1 && a < success.length; a++) {
                int freq = getFMStation(success[a]);
                Log.e("radio", "radio : " + freq);
                if (freq != 0) {
                    Log.e("radio", "FM : " + freq);
                    // Slots that map outside the FM range are dropped without using a number. A
                    // slot value of 207, for instance, maps to 10810 and is skipped.
                    if (freq >= 8750 && freq <= 10800) {
                        radio r = new radio("Radio " + count, freq, "ORI");
                        dbhelper.insertRadio(r);
                        count++;
                    }
                }

            }
            // Re-enables tuning after the wheel was disabled when the autoscan started.
            mWheelView.setEnabled(true);
        }

    }

    /**
     * Maps one memory slot byte to a frequency in hundredths of MHz, where 0 means an empty slot.
     * Otherwise value v gives (v - 1) * 10 + 8750, so 1 gives 8750 (87.5), 13 gives 8870 (88.7)
     * and 206 gives 10800 (108.0).
     */
    public int getFMStation(byte valueByte) {
        int value = (int) DarkModeActivity.hexToInt(valueByte);

        if (value == 0) {
            return 0;
        } else {
            int converter = (value - 1) * 10 + 8750;
            return converter;
        }
    }

    /**
     * Shows a reported frequency. progress is the value shown on the label; a is the raw value in
     * hundredths, used as the database key.
     */
    private void setProg(float progress, long a) {

        lblFreq.setText(progress + "");

        Log.e(CT_RADIO, "setProg: " + Double.toString(progress));

        // Once any station is stored, the label shows the saved name for this key, and
        // getStateRadio decides flagRadioSave and the favorite icon.
        if (dbhelper.getAllDBradio().size() > 0) { // berarti sudah di scan
            String stationNow = dbhelper.getRadioWhereFreq(String.valueOf((int) a));
            lblRadioStation.setText(stationNow);
            if (dbhelper.getStateRadio(String.valueOf((int) a))) {
                flagRadioSave = true;
                btnFavorite.setImageResource(R.drawable.ic_fav_on);
            } else {
                flagRadioSave = false;
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        } else {
            // With an empty table the label reverts to "RADIO", the value the edit-name menu item
            // checks for; flagRadioSave is not changed here.
            if (dbhelper.getAllDBradio().size() == 0) {

                lblRadioStation.setText("RADIO");
                btnFavorite.setImageResource(R.drawable.ic_fav_off1);
            }
        }
        // Every exact match selects its index, so the last one wins. If nothing matches, the wheel
        // stays where it was while the label still shows the new value.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(lblFreq.getText().toString())) {
                mWheelView.selectIndex(i);
                Log.e(CT_RADIO, "setProg items : " + i);
            }
        }
    }

    /**
     * Builds the 8-byte tune frame: five fixed bytes, the two frequency bytes from
     * intToHexByteArray at indices 5 and 6, and a checksum at index 7.
     */
    private byte[] GoTo(int input) {

        byte[] getFreq = DarkModeActivity.intToHexByteArray(input);
        // A local byte used as the checksum accumulator. It shadows the count field and wraps
        // modulo 256 as it sums.
        byte count = 0;
        byte[] dataShove = new byte[8];
        dataShove[0] = (byte) 0x55;
        dataShove[1] = (byte) 0xaa;
        dataShove[2] = (byte) 0x02;
        dataShove[3] = (byte) 0x0a;
        dataShove[4] = (byte) 0x02;
        // A one-byte result is padded with a leading zero so the frequency always fills indices 5
        // and 6.
        if (getFreq.length < 2) {
            dataShove[5] = (byte) 0x00;
            dataShove[6] = getFreq[0];
        } else if (getFreq.length >= 2) {
            dataShove[5] = getFreq[0];
            dataShove[6] = getFreq[1];
        }
        // checksum: negated sum of bytes 2..6
        for (byte i = 2; i < 7; i++) {
            count += dataShove[i];
        }

        // Negating the sum makes bytes 2..7 add to 0 modulo 256. For example, bytes 02 0a 02 00 10
        // sum to 0x1E, so byte 7 is 0xE2.
        count = (byte) (0 - count);
        dataShove[7] = count;

        return dataShove;
    }
}
