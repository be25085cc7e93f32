/*
 * Shows a now-playing screen for line-in or aux-in input with an icon, a source label taken from
 * the stored mode, a back button and a popup menu that offers a device change. While the view
 * exists, a receiver for the "sendingmessage" action passes each "databuff" byte array to readMSG.
 * readMSG parses the frame and, when a mode report arrives, stores that mode as the hosting
 * activity's result. The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class PAS69_AuxInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View view;
    private ImageView icon;
    private TextView txtSourceMode;
    private int mode;
    private ImageButton btnBack, btnPopupMenu;

    private FiraPopupMenu firaPopupMenu;
    private int volumeNow;

    private static String CT_AUX_IN ="AUXIN_Fragment";

    public PAS69_AuxInFragment() {

    }

    /**
     * Parses one frame: byte 3 is a code and byte 4 a function selector, and the payload starts at
     * byte 5. Only code -127 with function 2 or 3 has an effect here: its byte 5 becomes the
     * activity result's "mode" extra. The -117 branches only read bytes 5 and 6 into locals.
     */
    public void readMSG(byte[] dataRX) {
        // This check covers bytes 3 and 4 only. A 5- or 6-byte frame makes the later read of index
        // 5 or 6 throw, and the catch below then ends the call with no effect.
        if (dataRX == null || dataRX.length < 5) {
            return;
        }
        // Java bytes are signed, so the codes are compared as negative values such as -117 and
        // -127.
        byte codeId = dataRX[3];
        byte Func = dataRX[4];
        try {
            if (codeId == -117 && Func == 5) {
             int  muteStatus = DarkModeActivity.hexToInt(dataRX[5]);
             int  volume = DarkModeActivity.hexToInt(dataRX[6]);
            } else if (codeId == -117 && Func == 11) {
                int bazzoke_state = DarkModeActivity.hexToInt(dataRX[5]);
                int lampId = DarkModeActivity.hexToInt(dataRX[6]);
            }
            if (codeId == -127 && Func == 2) {
                int message = DarkModeActivity.hexToInt(dataRX[5]);
                Log.e(CT_AUX_IN, "readMSG1: "+message);
                // onCreateView shows mode 7 with the aux-in label, and a report of 7 sets no
                // result. Any other value, for example 6, becomes RESULT_OK with "mode"=6, which
                // the activity that started the host receives when the host finishes.
                if (message != 7){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", message);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            } else if (codeId == -127 && Func == 3) {
                int message = DarkModeActivity.hexToInt(dataRX[5]);
                Log.e(CT_AUX_IN, "readMSG2: "+message);
                if (message != 7){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", message);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Routes broadcasts to readMSG and only logs the "title" extra. A missing "databuff" extra
     * yields null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        view = inflater.inflate(R.layout.fragment_pas69_nowplaying_linein_auxin, container, false);

        //region Album Art
        icon = (ImageView) view.findViewById(R.id.album_art);
        icon.setImageResource(R.drawable.auxin_round_drawable);

        txtSourceMode = (TextView)view.findViewById(R.id.source_mode);
        // A stored mode of 6 shows the line-in label and 7 the aux-in label. Any other value
        // leaves the layout's default text.
        mode = PreferencesUtility.getMode();
        switch (mode){
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                Log.e(CT_AUX_IN, "onCreateView mode now: linein");
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                Log.e(CT_AUX_IN, "onCreateView mode now: gadgetin");
                break;
        }

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen with an exit animation that slides to the right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager wm = (WindowManager) getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                int width;
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width, for example 488 px at a density
                // of 2.0.
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long l) {
                        switch (position) {
                            case 0:
                                // Resets the shared current mode and opens the device list under
                                // request code 99, whose result comes back to this fragment. It
                                // then flags that the change-device path was taken and leaves this
                                // screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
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

        return view;
    }

    @Override
    public void onDestroy() {
        // The popup exists only after the menu button has been pressed once, hence the null check.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        super.onDestroy();
        // Pairs with the registration in onCreateView. Without it the receiver would keep calling
        // readMSG on a destroyed fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returning true marks a long press as consumed, but no view in this screen is given this
     * fragment as a listener.
     */
    @Override
    public boolean onLongClick(View view) {
        return true;
    }

}
