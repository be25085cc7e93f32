/*
 * Shows the now-playing screen for the line in, aux in, optical in and USB audio sources, and lets
 * the user control the connected speaker from it. onCreateView registers a receiver for local
 * "sendingmessage" broadcasts, finds the controls and hides rows the current device name does not
 * support. The button, menu and slider handlers send preset commands through
 * DarkModeActivity.sendmessage. Replies arrive as byte buffers in readMSG, which picks a branch
 * from the group and command bytes to refresh the mute icon, the volume slider, the bazzoke, light
 * and surround buttons, or the host activity's result. The flagVolume field links the slider's
 * touch handler and readMSG so that device reports do not move the thumb during a drag.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PMA_9522_AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Used both as the log tag and as the sender label passed to every sendmessage call.
     */
    private static String TAG = "AuxLineFragment";
    private LinearLayout layoutEq;
    private LinearLayout layoutLight;
    private LinearLayout layoutSurround;

    /**
     * Seeded from PreferencesUtility in onCreateView and overwritten by mode reports in readMSG;
     * the source header is chosen from DarkModeActivity.currentMode instead.
     */
    private int mode;
    private ImageButton btnVolDown;
    private ImageButton btnVolUp;
    private ImageButton btnMute;
    private SeekBar seekBarVol;
    private ImageButton btnEq;
    private ImageButton btnBazzoke;
    private ImageButton btnSurround;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * Last slider step sent during a drag, so that move events at the same step do not resend the
     * volume.
     */
    private int volumeNow;
    /**
     * While false, readMSG leaves the slider alone; it is cleared on touch-down and set again 500
     * ms after release.
     */
    private boolean flagVolume = true;
    private ImageButton btnLight;
    private ImageButton btnPopupMenu;
    private ImageButton btnBack;

    private FiraPopupMenu firaPopupMenu;
    private View view;

    public PMA_9522_AuxLineInFragment() {
    }

    /**
     * The "databuff" extra carries the raw device reply and is handed unchanged to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));


            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };



    /**
     * Buffers shorter than five bytes are dropped because the group and command bytes sit at
     * indices 3 and 4, and the payload starts at index 5. Any exception inside is swallowed, so a
     * packet that fails part-way keeps the updates made before the failure and skips the rest.
     */
    public  void readMSG(byte[] readBuffer){

        if (readBuffer == null || readBuffer.length < 5) {
            return;
        }

        byte group   = readBuffer[3];
        byte command = readBuffer[4];


        try {
            // Volume report: byte 5 is the mute flag, where 0 shows the volume-on icon, and byte 6
            // is the volume, applied to the slider only when no drag is under way.
            if (group == (byte) 0x8B && command == (byte) 0x05) {
                int flagMute =  DarkModeActivity.hexToInt(readBuffer[5]) ;
                int volume = DarkModeActivity.hexToInt(readBuffer[6]);
                if (flagVolume) {
                    seekBarVol.setProgress(volume);
                }

                if (flagMute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (group == (byte) 0x8b && command == (byte) 0x0B) {
                Log.e(TAG, "bazzoke light : " + DarkModeActivity.bytesToHex(readBuffer));
                int flagBazzoke = DarkModeActivity.hexToInt(readBuffer[5]);
                int color = DarkModeActivity.hexToInt(readBuffer[6]);

                // substring(0,3) needs a DEVICE_NAME of at least three characters; a shorter name
                // throws, and the catch then also skips the light update below.
                if(Constans.DEVICE_NAME.substring(0,3).equals("PMA")){
                    if(Constans.SOFTWARE_TYPE.equals("A")){
                        Log.e(TAG, "readMSG() returned: " + flagBazzoke );
                        if (flagBazzoke == 0) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    }else {
                        // For other software types, a change in the reported flag clears
                        // Constans.BAZZOKE and stores the new flag. The off icon shows only when
                        // both the flag and BAZZOKE are 0. Example: the last status is 1 and a
                        // report with 0 arrives, so BAZZOKE is reset to 0 and the icon turns off;
                        // while BAZZOKE is nonzero, a flag of 0 still shows the on icon.
                        if (flagBazzoke != Constans.LAST_STATUS_BAZZOKE) {
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = flagBazzoke ;
                        }

                        if (flagBazzoke == 0  && Constans.BAZZOKE == 0 ) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    }
                }else if(Constans.DEVICE_NAME.substring(0,3).equals("PAS")){

                }


                Log.e(TAG, "light: " + color);
                Constans.changeBgLight(btnLight, color);
            }else if (group == (byte) 0x8B && command == (byte) 0x0C) {
                // surround
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(readBuffer));
                // Only the values 0 and 1 change the icon; any other value leaves it as it was.
                int surround = DarkModeActivity.hexToInt(readBuffer[5]);
                Log.e(TAG, "surround: " + surround);
                if(surround == 0){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if (surround == 1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // This chain is separate from the one above. A mode report (commands 0x02 or 0x03 in
            // group 0x81) stores byte 5 in mode and sets it as the "mode" extra of the host
            // activity's result.
            if (group == (byte) 0x81 && command == (byte) 0x02) {
                mode = DarkModeActivity.hexToInt(readBuffer[5]);
                Log.e(TAG, "readMSG1: " + mode);

                Intent intent0 = new Intent();
                intent0.putExtra("mode", mode);
                getActivity().setResult(Activity.RESULT_OK, intent0);
            }else if (group == (byte) 0x81 && command == (byte) 0x03) {
                mode = DarkModeActivity.hexToInt(readBuffer[5]);
                Log.e(TAG, "readMSG2: " + mode);

                Intent intent = new Intent();
                intent.putExtra("mode", mode);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        }catch (Exception e){}

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; onDestroy unregisters
        // the same receiver instance.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        view = inflater.inflate(R.layout.fragment_nowplaying_linein_auxin, container, false);
        // This value is only logged here; the header switch below does not read it.
        mode = PreferencesUtility.getMode();

        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        seekBarVol = view.findViewById(R.id.seekbar_volume);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSurround = view.findViewById(R.id.surround);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        layoutEq = view.findViewById(R.id.layout_eq);
        layoutLight = view.findViewById(R.id.layout_light);
        layoutSurround = view.findViewById(R.id.layout_surround);


        //mengatur tampilan dari layout eq,light, dan surround
        {
                //membuat light tidak bisa di tampilkan pada PMA9310 dan PMA9310BP
            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP")) {
                // The light row is hidden only for these two names, and no branch makes it visible
                // again.
                layoutLight.setVisibility(View.GONE);
            }

            //membuat eq hanya di tampilkan pada PMA9311 dan PMA9527
            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                // The equalizer row shows only for these two names, matched ignoring case, and is
                // hidden for every other device.
                layoutEq.setVisibility(View.VISIBLE);
            } else {
                layoutEq.setVisibility(View.GONE);
            }


            //membuat surround hanya di tampilkan pada perangkat berikut
            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                // The surround row shows only when the device name matches one entry of this list,
                // ignoring case.
                layoutSurround.setVisibility(View.VISIBLE);
            } else {
                layoutSurround.setVisibility(View.GONE);
            }
        }


        Log.e(TAG, "onCreateView mode now: " + mode);
        // The header text and icon follow DarkModeActivity.currentMode: 6 line in, 7 aux in, 8
        // optical in, 9 USB audio. Any other value keeps the layout's defaults.
        switch (DarkModeActivity.currentMode) {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 8:
                txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
                imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }


        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment and plays the exit animation on the host activity.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels with the screen density; for example, a density of 3.0
                // gives a width of 732 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // Item order is change device, then Karaoke and Record for these four names, then
                // turn off, so positions run 0 to 1 or 0 to 3.
                if (Constans. DEVICE_NAME.equalsIgnoreCase("PMA9526")|| Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")|| Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                    firaPopupMenu.addMenuItem("Karaoke");
                    firaPopupMenu.addMenuItem("Record");


                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));



                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int positionIndex, long id) {
                        // positionIndex is only meaningful against the item order built above. For
                        // the two-item menu, index 1 is the turn-off entry, and the RecordActivity
                        // block at index 2 is never reachable. Keep this handler and the menu list
                        // in step when either changes.
                        if(!Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") && !Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525")&& !Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")  && !Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                            if (positionIndex == 0) {
                                // Change device resets currentMode to 0, opens the device list
                                // under request code 99, sets FROMCHANGEDEVICE and pops this
                                // fragment.
                                DarkModeActivity.currentMode = 0;

                                Intent intent0 = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent0, 99);

                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (positionIndex == 2) {
                                Intent i = new Intent(view.getContext(), RecordActivity.class);
                                startActivityForResult(i, 99);
                            } else if (positionIndex == 1) {
                                // Turn off sends the selectMode(17) command; the fragment stays on
                                // the back stack and only the transition is overridden.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }

                        } else {
                            if (positionIndex == 0) {

                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);

                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if (positionIndex == 1) {
                                Intent goToKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                // Karaoke uses request code 1, the same code the equalizer button
                                // uses; onActivityResult here only logs either one.
                                startActivityForResult(goToKaraoke, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                            } else if (positionIndex == 2) {
                                Intent i = new Intent(view.getContext(), RecordActivity.class);
                                startActivityForResult(i, 99);
                            } else if (positionIndex == 3) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToEqualizerActivity = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(goToEqualizerActivity, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSurround.setOnClickListener(v -> {
            // Sends a fixed command; the icon changes only when the device answers through
            // readMSG's surround branch.
            DarkModeActivity.sendmessage(Constants.surround, TAG);
            Log.e("minta surround",Constants.surround.toString());

        });
        // Bazzoke, light and mute share this fragment's onClick, which tells them apart by view
        // id; light also gets the long-press handler.
        btnBazzoke.setOnClickListener(this);
        btnLight.setOnClickListener(this);
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);
        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });


        // The slider runs from 0 to 30, and its step is sent as a char through
        // DarkModeActivity.setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionevent) {
                int action = motionevent.getAction();
                switch (action) {
                    // ACTION_DOWN stops incoming volume reports from moving the thumb while the
                    // finger is down.
                    case 0:
                        flagVolume = false;
                        break;
                    case 1:
                        // On ACTION_UP the final step is sent after 500 ms, and only then may
                        // device reports move the slider again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        },500);
                        break;
                    case 2:
                        // ACTION_MOVE sends only when the step changes; dragging from 12 to 13
                        // sends once, however many move events arrive.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;

                }
                // Returning false lets the SeekBar still handle the touch itself, so the thumb
                // follows the finger.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes an open popup so it does not outlive the fragment.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }

        // Pairs with the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bazzoke:
                // Clearing BAZZOKE first means the next bazzoke report sets the icon from the
                // device flag alone: 0 shows off, any other value shows on.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);

                break;

        }

    }



    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;


        }
        // Returning true consumes the long press, so onClick does not also send next_color for the
        // same touch.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "req : " + requestCode + " result : " + resultCode);
    }

}
