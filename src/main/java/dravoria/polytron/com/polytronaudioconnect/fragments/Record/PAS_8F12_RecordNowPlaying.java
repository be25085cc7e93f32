/*
 * Shows a recording screen that sends playback commands to the connected device and updates its
 * record/stop button from the device's replies. Replies arrive as "sendingmessage" broadcasts
 * holding a raw byte packet, which the receiver hands to readMSG. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it only runs while the view and its buttons
 * exist. The top-right menu either switches to the device list or sends a turn-off command, and
 * the back button pops this fragment off the back stack.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_8F12_RecordNowPlaying extends Fragment {

    private FiraPopupMenu firaPopupMenu;

    private View view;
    private ImageButton btnBack, btnPopupMenu;
    private ImageButton modeMenuButton;
    private ImageButton stop;
    private ImageButton previous,btnPlayPause,next;

    /**
     * Used both as the log tag and as the sender label passed to DarkModeActivity.sendmessage; the
     * turn-off menu item passes the class name instead.
     */
    private String TAG = "RECORD";

    //start broadcast
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Registered on a Context without a handler, so this runs on the main thread and readMSG
        // may change views directly; a missing "databuff" extra gives null, which readMSG ignores.
        @Override
        public void onReceive(Context context, Intent intent) {
            String param = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+param);
            byte[] data= intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only broadcasts with exactly this action reach the receiver, so the sender must use the
        // same string.
        IntentFilter file = new IntentFilter("sendingmessage");

        // From Android 13 a runtime receiver is registered with an export flag;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, while older levels
        // use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, file,ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            requireContext().registerReceiver(broadcastReceiver,file);
        }

        view = inflater.inflate(R.layout.fragment_pas_8f12_nowplaying_record, container, false);

        stop = (ImageButton) view.findViewById(R.id.stop);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                // Converts 244 dp to pixels for the popup width, e.g. on a screen with density 3.0
                // this is 732 px; the cast truncates any fraction.
                int with = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources()
                        .getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, with);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long packedId) {
                        switch (position) {
                            case 0:
                                DarkModeActivity.currentMode = 0;
                                Intent in = new Intent(getContext(), DeviceListActivity.class);
                                // The activity is started while the fragment is still attached,
                                // since startActivityForResult needs a host; the pop and
                                // transition come after.
                                startActivityForResult(in, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // The turn-off command is only sent; this screen stays open and
                                // any reply comes back through the receiver.
                                byte[] msg = DarkModeActivity.selectMode(17);
                                DarkModeActivity.sendmessage(msg, "PAS_8F12_RecordNowPlaying");
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same command whatever the current state; the icon changes only when a
                // status report arrives in readMSG, so it follows the device rather than the tap.
                byte[] msg = DarkModeActivity.selectMode(18);
                DarkModeActivity.sendmessage(msg,TAG);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view registers and
        // unregisters the receiver once.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Bytes 3 and 4 of the packet select the command group and command, and the payload starts at
     * byte 5.
     */
    public void readMSG(byte []datapacket){

        // Null or packets shorter than five bytes cannot hold both command bytes and are dropped.
        if (datapacket == null || datapacket.length < 5) {
            return;
        }

        byte CMDset = datapacket[3];
        byte CMDID = datapacket[4];

        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(datapacket));

        // Any exception while reading the payload, including reading past the end of a short
        // packet, is caught and ignored, so one bad packet never reaches the receiver.
        try {

            //check record get source
            if ((CMDset == (byte) 0x81) && (CMDID == (byte) 0x02)) {
                // The source byte is only logged; nothing on screen depends on it.
                int noow = DarkModeActivity.hexToInt(datapacket[5]);
                Log.e(TAG, "mode record: "+noow );
            }

            //check record get status
            if ((CMDset == (byte) 0x8B) && (CMDID == (byte) 0x03)) {
                // While USBSDListActivity.requestAllSong is true, status reports are skipped
                // entirely, including the follow-up request below.
                if (!USBSDListActivity.requestAllSong) {
                    int status = DarkModeActivity.hexToInt(datapacket[5]);
                    // Status 0 and 4 show the record icon, 3 shows the stop icon, and any other
                    // value leaves the icon as it was.
                    if (status == 0) { //stopped
                        stop.setImageDrawable(getResources().getDrawable(R.drawable.ic_record_icon_button));
                    } else if (status == 3) { //recording
                        stop.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_icon));

                    } else if (status == 4) { //pause
                        stop.setImageDrawable(getResources().getDrawable(R.drawable.ic_record_icon_button));
                    }

                    // Every handled status report is followed by sending Constants.request_ptm
                    // back to the device.
                    byte[] msg = Constants.request_ptm;
                    DarkModeActivity.sendmessage(msg,TAG);
                }
            }
        }catch (Exception e){

        }
    }
}
