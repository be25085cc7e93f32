/*
 * Shows the AUX-in or USB-audio playback screen for a connected speaker and turns button presses
 * into command messages sent through DarkModeActivity.sendmessage. The device's replies arrive as
 * "sendingmessage" broadcasts. The receiver passes their byte buffers to readMSG, which updates
 * the volume bar, mute icon, light colour and mic-priority label, or sets a mode result on the
 * hosting activity. The receiver is registered in onCreateView and unregistered in onDestroy, so
 * it only feeds readMSG while the fragment exists. The volume bar and readMSG share the flagVolume
 * field, so device reports cannot move the bar while the user drags it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn;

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
import dravoria.polytron.com.polytronaudioconnect.activities.GuitarActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PPS10L_ToneMicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PPS_8L22_AuxInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Used both as the log tag and as the sender name passed with every outgoing command.
     */
    private static String TAG = "AuxLineFragment";

    private View view;

    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    private ImageButton btnMute, btnVolUp, btnVolDown, btnLight, btnEq, btnPopupMenu, btnSuperbass;

    private ImageButton btnBack;
    private SeekBar seekBarVol;
    /**
     * Last volume level sent while dragging; starts at 0, so a drag that stays at 0 sends nothing
     * until the final send on release.
     */
    private int volumeNow;
    /**
     * True when device volume reports may move the seek bar; cleared on touch down and set again
     * 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Source mode read from preferences once per onCreateView: 7 is AUX in and 9 is USB audio, and
     * it also picks which popup menu layout applies.
     */
    private int mode;
    private FiraPopupMenu firaPopupMenu;

    /**
     * Label for popup item 1, built only from a mic-priority reply in readMSG; it keeps its
     * previous value when the reply carries a status other than 0 or 1.
     */
    private String MicPrior;
    /**
     * Dispatches on the command pair at bytes 3 and 4 and reads the payload from byte 5 onward.
     * The bytes sign-extend into ints, and each constant is cast to byte first, so values such as
     * 0x8B still compare equal (both become -117).
     */
    public void readMSG(byte[] readBuff) {
        int data1 = readBuff[3];
        int data2 = readBuff[4];

        try {
            // Volume report: byte 5 is the mute flag (0 means sound on) and byte 6 is the level on
            // the same 0–30 scale as the seek bar.
            if (data1 == (byte) 0x8B && data2 == (byte) 0x05) {
                int mute = DarkModeActivity.hexToInt(readBuff[5]);
                int vol = DarkModeActivity.hexToInt(readBuff[6]);

                // Skipped while the user is dragging or during the 500 ms after release, so
                // incoming reports do not pull the thumb away from the finger.
                if(flagVolume)
                    seekBarVol.setProgress(vol);
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.ic_volume);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off);

            } else if(data1 == (byte) 0x84 && data2 == (byte) 0x2B) {
                int status = DarkModeActivity.hexToInt(readBuff[5]);
                if(status == 0){
                    MicPrior = getString(R.string.micprior) + " On";
                }else if(status == 1){
                    MicPrior = getString(R.string.micprior) + " Off";
                }

            } else if (data1 == (byte) 0x8B && data2 == (byte) 0x0B) {
                // This local shadows the mode field, so a light report never changes which menu
                // layout the fragment uses.
                int mode = DarkModeActivity.hexToInt(readBuff[5]);
                int valueColor = DarkModeActivity.hexToInt(readBuff[6]);

                // substring(0,3) throws for names shorter than three characters; the catch below
                // swallows that, and the light colour update is then skipped too.
                if(Constans.DEVICE_NAME.substring(0,3).equals("PMA")){
                    if (Constans.SOFTWARE_TYPE.equals("A")) {
                        Log.e(TAG, "readMSG() returned: " + mode);
                    } else {
                        // Only for non-"A" software: a change of the reported mode clears the
                        // BAZZOKE counter and remembers the new mode, while a repeat of the same
                        // mode keeps the counter.
                        if (mode != Constans.LAST_STATUS_BAZZOKE) {
                            // reset bazzoke mode
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = mode;
                        }
                    }
                }
                // Byte 6 carries the light colour value, which is shown on the light button.
                Constans.changeBgLightAnimated(btnLight, valueColor);



            }else if (data1 == (byte) 0x81 && data2 == (byte) 0x02) {
                int dataConverted = DarkModeActivity.hexToInt(readBuff[5]);
                Log.e(TAG, "readMSG1: " + dataConverted);
                if(dataConverted != 7){
                    Intent a = new Intent();
                    a.putExtra("mode", dataConverted);
                    getActivity().setResult(Activity.RESULT_OK, a);
                }
            } else if (data1 == (byte) 0x81 && data2 == (byte) 0x03) {
                int dataConverted = DarkModeActivity.hexToInt(readBuff[5]);
                Log.e(TAG, "readMSG2: " + dataConverted);

                if(dataConverted != 7){
                    Intent a = new Intent();
                    a.putExtra("mode", dataConverted);
                    getActivity().setResult(Activity.RESULT_OK, a);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Device replies come in as broadcasts. "title" is only logged, and the raw reply bytes in
     * "databuff" are handed to readMSG on the main thread.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            String text = intent.getStringExtra("title");

            Log.e("USB", "onReceive: "+text);


            byte[] data = intent.getByteArrayExtra("databuff");

            readMSG(data);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // register broadcast
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Both branches make the same call; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // sent from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
            );
        } else {
            ContextCompat.registerReceiver(
                    requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
            );
        }

        view = inflater.inflate(R.layout.fragment_pps_8l22_aux_in, container, false);

        mode = PreferencesUtility.getMode();

        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        seekBarVol = view.findViewById(R.id.seekbar_volume);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);

        Log.e(TAG, "onCreateView mode now: "+mode );
        // Only modes 7 and 9 set the source text and icon; any other mode leaves the layout's
        // defaults.
        switch (mode) {
            // AUXIN
            case 7: {
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            }
            // USB AUDIO
            case 9: {
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
            }
        }

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaving only pops this fragment; the device connection and the activity stay as
                // they are.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Fixes the popup width at 244 dp, turned into pixels for the current screen
                // density.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, px);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // Item order matters: the click handler below maps positions, not labels, so each
                // device layout here must match one branch there.
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));



                // On a PPS8L in AUX mode the menu is: change device, mic priority, wireless mic,
                // Record, Mic Level / Effect, turn off, which is positions 0 to 5.
                if(mode != 9 && Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L"))
                    firaPopupMenu.addMenuItem("Record");

                // On a PPS10L the menu has seven items: change device, mic priority, wireless mic,
                // Tone Mic, Mic Level / Effect, Guitar Level, turn off.
                if(Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L"))
                    firaPopupMenu.addMenuItem("Tone Mic");

                firaPopupMenu.addMenuItem("Mic Level / Effect");


                if(Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L"))
                    firaPopupMenu.addMenuItem("Guitar Level");

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        // Picks the position table matching how the menu was built; for example,
                        // on a PPS10L "Mic Level / Effect" is position 4 and opens
                        // KaraokeActivity, while on a plain device it is position 3.
                        if (mode == 7 && Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
                            if (position == 0) {
                                // Changing device resets the shared current mode to 0, opens the
                                // device list, flags that the list was opened from here, then pops
                                // this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent a = new Intent(PPS_8L22_AuxInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(a, 99);

                                Constans.FROMCHANGEDEVICE = true;

                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if(position == 1){
                                // Sends the mic-priority command; the device's reply updates
                                // MicPrior through readMSG.
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            } else if(position == 2){
                                Intent a = new Intent(PPS_8L22_AuxInFragment.this.view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(a, 99);

                            } else if (position == 3) {
                                Intent a = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(a, 99);
                            }else if(position == 4){
                                Intent a = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(a, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            }else if(position == 5) {
                                // Mode 17 is sent as the power-off command; only the exit
                                // animation is applied, with no back-stack pop.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            }

                        }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")){
                            switch (position) {
                                case 0: {
                                    DarkModeActivity.currentMode = 0;
                                    Intent a = new Intent(PPS_8L22_AuxInFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(a, 99);

                                    Constans.FROMCHANGEDEVICE = true;

                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                }
                                case 1: {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                    break;
                                }
                                case 2: {
                                    Intent a = new Intent(PPS_8L22_AuxInFragment.this.view.getContext(), WirelessMicActivity.class);
                                    startActivityForResult(a, 99);
                                    break;
                                }
                                case 3: {
                                    Intent a = new Intent(PPS_8L22_AuxInFragment.this.view.getContext(), PPS10L_ToneMicActivity.class);
                                    startActivityForResult(a, 99);
                                    break;
                                }
                                case 4: {
                                    Intent a = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(a, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                    break;
                                }
                                case 5: {
                                    Intent a = new Intent(getContext(), GuitarActivity.class);
                                    startActivityForResult(a, 99);
                                    break;
                                }
                                case 6: {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                }
                            }
                        }else {
                            // Layout for every other device: change device, mic priority, wireless
                            // mic, Mic Level / Effect, turn off, which is positions 0 to 4.
                            if (position == 0) {
                                DarkModeActivity.currentMode = 0;
                                Intent a = new Intent(PPS_8L22_AuxInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(a, 99);

                                Constans.FROMCHANGEDEVICE = true;

                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            } else if(position == 1){
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            }else if(position == 2){
                                Intent a = new Intent(PPS_8L22_AuxInFragment.this.view.getContext(), WirelessMicActivity.class);
                                startActivityForResult(a, 99);

                            }else if(position == 3){
                                Intent a = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(a, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            }else if(position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        // Short press cycles to the next light colour and long press picks a random one; both go
        // through this fragment's onClick and onLongClick.
        btnLight.setOnClickListener(this);

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(a, 1);

                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(a,1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume steps are only sent; the bar moves when the device's volume report comes
                // back through readMSG.
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // Matches the device's volume range of 0 to 30, so a progress value can be sent as a
        // single character without scaling.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // stop incoming volume updates from moving the bar while dragging
                        flagVolume = false;

                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {


                        // A command goes out only when the level changes, so small moves within
                        // one step do not flood the device. This listener runs before the SeekBar
                        // handles the same event, so the progress read here is from the previous
                        // event.
                        if(volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);

                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        // The final level is sent after 500 ms because the last MOVE may not have
                        // sent it. Device reports stay blocked until then, so an older report
                        // cannot snap the thumb back.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    }
                }
                // Returning false lets the SeekBar still handle the touch, so the thumb moves
                // under the finger.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The popup is created only on the first menu press, so it may still be null here.
        if(firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }

        // Pairs with the registration in onCreateView and stops device replies from reaching
        // readMSG after the fragment is gone.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // Each case only sends a command; the button icons change when the device's reply reaches
        // readMSG.
        switch (view.getId()) {
            case R.id.bazzoke : {
                // The BAZZOKE counter is cleared before the command is sent, the same reset
                // readMSG does when the reported mode changes.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            }
            case R.id.light: {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            }
            case R.id.mute : {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.light: {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;
            }
        }

        // Returning true consumes the long press, so releasing the light button does not also
        // trigger onClick and send next_color.
        return true;
    }
}
