/*
 * Shows a now-playing screen for a line, aux, optical or USB audio source, labelled from the
 * stored mode, and listens for device messages that arrive as "sendingmessage" broadcasts.
 * onCreateView registers the receiver, inflates the layout, and wires the back and popup menu
 * buttons. onDestroy dismisses any open menu and unregisters the receiver, so the two steps must
 * stay paired. Each broadcast's byte payload goes to readMSG, which branches on the bytes at index
 * 3 and 4. When a mode report names a mode other than 6, 7 or 9, readMSG places that mode in the
 * hosting activity's result.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_10DN19_AuxLineInFragment extends Fragment implements View.OnClickListener{
    /**
     * Used as the log tag and passed as the sender argument of every sendmessage call in this
     * class.
     */
    private static String TAG = PAS_10DN19_AuxLineInFragment.class.getName();
    private View view;
    private TextView txtSourceMode;

    private ImageButton btnBack;
    private ImageButton btnPopupMenu;
    LinearLayout layoutSurround;
    private Button mNavigation;
    /**
     * Starts as the stored preference value and is overwritten by each mode report in readMSG.
     */
    private int mode;
    private ImageView imvAlbumArt;
    private FiraPopupMenu firaPopupMenu;

    private int volumeNow;
    private boolean flagVolume = true;

    /**
     * Holds the micprior string with " On" or " Off" appended once a status message arrives; it
     * stays null until then.
     */
    String MicPrior;

    /**
     * Hands the byte array from the "databuff" extra to readMSG. A missing extra arrives as null,
     * and readMSG's guard drops it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] msgByte=intent.getByteArrayExtra("databuff");
            readMSG(msgByte);

        }
    };

    /**
     * Handles one device message by the command bytes at index 3 and 4. The first chain covers
     * volume (0x8b, 0x05), mic priority (0x84, 0x2b) and the two surround reports (0x8b with 0x0b
     * or 0x0c). A separate chain below covers mode reports.
     */
    public void readMSG(byte[] msgByte) {
        // Fewer than five bytes means index 4 does not exist. A message of exactly five bytes
        // passes this test, but the read of index 5 then throws, and the catch at the end ends
        // handling.
        if (msgByte == null || msgByte.length < 5) {
            return;
        }
        byte cmdSet1 = msgByte[3];
        byte cmdSet2 = msgByte[4];

        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(msgByte));

        try {

            // The byte 0x8b compares as -117 in Java's signed byte type. The 0x84 test below casts
            // instead and gets the same effect.
            if (cmdSet1 == -117 && cmdSet2 == 5) {
                int muteStatus = DarkModeActivity.hexToInt(msgByte[5]);
                int volume = DarkModeActivity.hexToInt(msgByte[6]);

                if (flagVolume) {

                    Log.e(TAG, "readMSG: vol " + volume);

                }

            }

            else if (cmdSet1 == (byte) 0x84 && cmdSet2 == (byte) 0x2b) {
                int micPriorStatus = DarkModeActivity.hexToInt(msgByte[5]);
                // Status 0 gives " On" and status 1 gives " Off". Any other value leaves MicPrior
                // as it was.
                if (micPriorStatus == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (micPriorStatus == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            }


            else if (cmdSet1 == -117 && cmdSet2 == 11) {

                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(msgByte) );
                int surroundlevel=DarkModeActivity.hexToInt(msgByte[5]);
                int surroundstatus = DarkModeActivity.hexToInt(msgByte[6]);

                Log.e(TAG, "surround: "+surroundstatus );
                Log.e(TAG, "surround: "+surroundstatus );
            }

            else if (cmdSet1 == -117 && cmdSet2 == 12) {

                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(msgByte) );

                int surroundlevel = DarkModeActivity.hexToInt(msgByte[5]);

                Log.e(TAG, "surround: "+surroundlevel );


            }


            // This is a new if rather than an else-if, so every message is also tested as a mode
            // report. -127 is the signed value of byte 0x81.
            if (cmdSet1 == -127 && cmdSet2 == 2) {
                mode = DarkModeActivity.hexToInt(msgByte[5]);

                Log.e(TAG, "readMSG1: " + mode);
                // Modes 6, 7 and 9 write no result. Any other reported mode, for example 8,
                // becomes an OK result carrying a "mode" extra. If the fragment is detached,
                // getActivity() is null, and the exception lands in the catch below.
                if (mode != 7 && mode != 6 && mode != 9) {
                    Intent data = new Intent();
                    data.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }

            } else if (cmdSet1 == -127 && cmdSet2 == 3) {
                mode = DarkModeActivity.hexToInt(msgByte[5]);
                Log.e(TAG, "readMSG2: " + mode);

                if (mode != 7 && mode != 6 && mode != 9) {
                    Intent data = new Intent();
                    data.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }
            }

        } catch (Exception e) {

        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        // Registered here and unregistered in onDestroy. On API 33 and above the receiver is
        // marked not exported, so broadcasts from other apps are not delivered to it.
        IntentFilter intentFiltermain = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, intentFiltermain, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else{
            requireContext().registerReceiver(broadcastReceiver, intentFiltermain);
        }

        view = inflater.inflate(R.layout.fragment_pas_10dn19_nowplaying_linein_auxin, container, false);

        mode = PreferencesUtility.getMode();

        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);

        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        layoutSurround=(LinearLayout)view.findViewById(R.id.layout_surround);


        // Only these models have the surround control
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") ||
                Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        }
        else {
            layoutSurround.setVisibility(View.GONE);
        }

        // There is no default case, so a mode outside 6 to 9 leaves the label and icon as the
        // layout defines them.
        switch (mode) {

            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 8:
                txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
                imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
                break;

            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment from the back stack and plays the slide-out animation on
                // the host activity.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the menu width. At a display density of 3.0 this
                // gives 732 px.
                final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());

                // Each tap builds a new menu and replaces this field, so onDestroy can dismiss
                // only the most recently built one.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        switch (position) {
                            case 0:
                                // Clears the shared current mode and opens the device list with
                                // request code 99. It then sets the change-device flag and leaves
                                // this screen.
                                DarkModeActivity.currentMode = 0;
                                Intent changeDevice = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(changeDevice, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent wirelessMic = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(wirelessMic, 1);
                                break;

                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });

                firaPopupMenu.show();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is null until the menu button has been tapped once.
        if (firaPopupMenu != null) firaPopupMenu.dismiss();

        // Matches the registration in onCreateView. Without this call the receiver would outlive
        // the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onClick(View view) {
        // Maps a clicked view id to a preset command: light sends set_bazzlight and mute sends
        // mute. Other ids send nothing.
        switch (view.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;

        }
    }
}
