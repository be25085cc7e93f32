/*
 * Backs the PAS62 line-in and gadget-in screen. It listens for "sendingmessage" broadcasts and
 * decodes each frame in readMSG; for a mode report, it stores any mode other than 0x06 as the
 * activity result. The source label comes from the mode saved in PreferencesUtility when the view
 * is created. The screen's only working controls are a back button and a popup whose single item
 * opens DeviceListActivity. The receiver registered in onCreateView is unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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

public class PAS62_AuxInFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener{
    /**
     * Used only as the log tag in this class.
     */
    private static String CT_LINE_IN="AUXIN_Fragment";

    private ImageButton btnBack;
    private ImageButton btnPopupMenu;
    private View view;
    private TextView txtSourceMode;

    private ImageView icon;
    /**
     * Holds the source mode read from preferences in onCreateView; it selects the label text.
     */
    private int mode;

    private FiraPopupMenu firaPopupMenu;
    /**
     * Holds index 5 of the last frame matched by the third branch of readMSG.
     */
    private int eq_now;
    private int volumeNow;

    private BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String message = intent.getStringExtra("title");
            Log.e("USB","onReceive: "+message);

            byte[] msg= intent.getByteArrayExtra("databuff");
            readMSG(msg);
        }
    };

    /**
     * Logs the whole frame as hex, then branches on the bytes at indexes 3 and 4. A null frame or
     * one shorter than five bytes is dropped. Volume, bazzoke and light reports are only decoded
     * and logged here, and no view changes. Any exception while decoding is caught and ignored.
     */
    public void readMSG(byte[] msg){
        if (msg == null || msg.length < 5) {
            return;
        }
        Log.e(CT_LINE_IN, DarkModeActivity.bytesToHex(msg));
        byte message1=msg[3];
        byte message2=msg[4];
        try {
            {

                if(message1 == (byte) 0x8B && message2 == (byte) 0x05){
                    Log.e(CT_LINE_IN, "readMSG: sini");

                    int mute = DarkModeActivity.hexToInt(msg[5]);
                    int volume = DarkModeActivity.hexToInt(msg[6]);
                }

                else if(message1 == (byte) 0x8B && message2 == (byte) 0x0B){
                    int bassoke = DarkModeActivity.hexToInt(msg[5]);

                    int light = DarkModeActivity.hexToInt(msg[6]);

                    Log.e(CT_LINE_IN, "readMSG Bassoke: "+bassoke);
                    Log.e(CT_LINE_IN, "readMSG Light: "+light);
                } else if ((message1 == (byte) 0x84 && message2 == (byte) 0x06) || message2 == (byte) 0x05){
                    eq_now = DarkModeActivity.hexToInt(msg[5]);
                }
                // A mode report, with 0x02 or 0x03 at index 4, stores any mode except 0x06 as an
                // OK result with a "mode" extra. It is tested even when an earlier branch matched.
                if(message1 == (byte) 0x81 && message2 == (byte) 0x02){
                    int mode = DarkModeActivity.hexToInt(msg[5]);
                    Log.e(CT_LINE_IN, "readMSG1: "+mode);
                    if(mode != 0x06){
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mode",mode);
                        getActivity().setResult(Activity.RESULT_OK,returnIntent);
                    }
                } else if (message1 == (byte) 0x81 && message2 == (byte) 0x03) {
                    int mode = DarkModeActivity.hexToInt(msg[5]);
                    Log.e(CT_LINE_IN, "readMSG2: s"+mode);

                    if (mode != 0x06) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    }
                }

            }
        }catch (Exception e){

        }

    }



    /**
     * Registers the receiver as not exported on every API level, then inflates the layout and
     * picks the label from the saved mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        view = inflater.inflate(R.layout.fragment_pas62_nowplaying_linein_auxin,container,false);
        icon= view.findViewById(R.id.album_art);
        txtSourceMode= view.findViewById(R.id.source_mode);
        mode = PreferencesUtility.getMode();

        // Only modes 0x06 (line-in label) and 0x07 (gadget-in label) set the text; any other mode
        // leaves the layout's default.
        switch (mode){
            case 0x06:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                Log.e(CT_LINE_IN, "onCreateView mode now: linein");
                break;

            case 0x07:
                txtSourceMode.setText(getResources().getString(R.string.source_gadgetin));
                Log.e(CT_LINE_IN, "onCreateView mode now: gadgetin");
                break;
        }
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point pt = new Point();
                display.getSize(pt);

                // The popup width is 244 dp converted to pixels, e.g. 732 px at a density of 3.0.
                int whichPx = 244;
                float dip = whichPx;
                Resources r = getResources();
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu,px);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // "Change device" resets currentMode, starts DeviceListActivity
                                // with request code 99, sets FROMCHANGEDEVICE and pops this
                                // fragment off the back stack.
                                DarkModeActivity.currentMode = 0x00;
                                Intent i = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(i,99);
                                Constans.FROMCHANGEDEVICE=true;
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

    /**
     * Dismisses any open popup, then unregisters the receiver added in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Returning true marks any long press on a view using this listener as handled.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
