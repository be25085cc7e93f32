/*
 * Shows a line-in or aux-in now-playing screen and reacts to device frames that arrive as
 * "sendingmessage" broadcasts carrying a "databuff" byte array. The receiver registered in
 * onCreateView hands each frame to readMSG. readMSG tracks an equalizer value. When the device
 * reports a source other than 6, it stores that source as the hosting activity's result under
 * "mode". onDestroy unregisters the same receiver instance, so it relies on onCreateView having
 * registered it first. The popup menu offers a device change that opens DeviceListActivity and
 * leaves this screen.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS62_AuxLineInFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener{

    private View view;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private FiraPopupMenu firaPopupMenu;
    private int mode,eq_now,volumeNow;
    private ImageButton btnPopupMenu,btnBack;
    private static String CT_LINE_IN = "LineInFragment";

    /**
     * Forwards each "sendingmessage" frame to readMSG; a broadcast without a "databuff" extra
     * yields null, which readMSG drops at its first check.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB","onReceive: " + intent.getStringExtra("title"));
            byte[] databuff = intent.getByteArrayExtra("databuff");
            readMSG(databuff);

        }
    };

    /**
     * bytes[3] and bytes[4] select the message kind and bytes[5] onward carry its values. Frames
     * shorter than 5 bytes are dropped, and any exception thrown while parsing is caught and
     * ignored, so one bad frame never stops the receiver.
     */
    public void readMSG(byte[] bytes) {
        if (bytes == null || bytes.length < 5) {
            return;
        }
        Log.e(CT_LINE_IN, DarkModeActivity.bytesToHex(bytes));
        int data;
        byte bt2, bt3;
        bt2 = bytes[3];
        bt3 = bytes[4];
        try {
            // Java bytes are signed, so -117 and -124 match frame bytes 0x8B and 0x84. This first
            // branch only logs its two values and stores nothing.
            if (bt2 == -117 && bt3 == 11) {
                int sMode = DarkModeActivity.hexToInt(bytes[5]);
                int sStatus = DarkModeActivity.hexToInt(bytes[6]);
                Log.e(CT_LINE_IN, "readMSG Bassoke: " + sMode);
                Log.e(CT_LINE_IN, "readMSG Light: " + sStatus);
            } else if (bt2 == -124 && bt3 == 6) {
                eq_now = DarkModeActivity.hexToInt(bytes[5]);
            } else if (bt3 == 5) {
                eq_now = DarkModeActivity.hexToInt(bytes[5]);
            }
            // Masking with 255 maps the signed byte into 0..255, so a bytes[3] of -127 becomes 129
            // and passes the check below.
            data = bt2 & 255;
            if (data == 129) {
                data = bt3 & 255;
                //data = 0x02 that means about the input
                if (data == 2) {
                    int value = DarkModeActivity.hexToInt(bytes[5]);
                        Log.e(CT_LINE_IN, "readMSG1: " + value);

                    // report a source change to the hosting activity
                    if (value != 6) {
                        Intent intent = new Intent();
                        intent.putExtra("mode", value);
                        // setResult only records the result; the caller receives it when the
                        // hosting activity finishes, and each later source report overwrites the
                        // earlier one.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                } else if (bt3 == 3) {
                    int value = DarkModeActivity.hexToInt(bytes[5]);
                    Log.e(CT_LINE_IN, "readMSG2: s" + value);
                    if (value != 6) {
                        Intent intent = new Intent();
                        intent.putExtra("mode", value);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final IntentFilter intentFilter = new IntentFilter("sendingmessage");

        // From Android 13 the receiver is registered as not exported, so other apps cannot deliver
        // to it; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        view = inflater.inflate(R.layout.fragment_pas62_nowplaying_linein_auxin, container, false);

        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        // The stored mode picks label and icon. 6 shows line-in; 7 shows aux-in for the two named
        // device models and gadget-in for any other, with the aux icon in both cases. Any other
        // value keeps the layout's defaults.
        int mode = PreferencesUtility.getMode();
        switch (mode) {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7:
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E10") ||
                        Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E20")) {
                    txtSourceMode.setText(getResources().getString(R.string.source_auxin));

                } else {
                    txtSourceMode.setText(getResources().getString(R.string.source_gadgetin));
                }
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
        }
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen by popping the fragment, then plays the slide-to-right exit
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                // Converts 244 dp to pixels for the current screen density, for example 488 px at
                // a density of 2.0.
                int popup_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, PAS62_AuxLineInFragment.this.getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, popup_width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int which, long menu_id) {
                        // Index 0 is the only item added above. It resets currentMode to 0,
                        // launches DeviceListActivity with request code 99, sets FROMCHANGEDEVICE,
                        // and then pops this screen.
                        switch (which) {
                            case 0:
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }


    @Override
    public void onDestroy() {
        // The popup is dismissed first so its window does not stay on screen once the fragment is
        // gone.
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        super.onDestroy();
        // Removes the receiver added in onCreateView; after this, incoming frames no longer reach
        // readMSG.
        requireContext().unregisterReceiver(broadcastReceiver);
    }
}
