/*
 * Shows an aux, line-in or optical now-playing screen. On devices whose MCU string is "bp" it also
 * shows volume buttons, a mute button and a 0 to 30 volume slider. Device frames arrive through
 * the "sendingmessage" broadcast and go to readMSG, which updates the slider and mute icon from
 * volume reports. readMSG also stores any reported source other than 7 as the hosting activity's
 * result. User actions travel the other way through DarkModeActivity.sendmessage. The slider and
 * incoming frames share volumeNow and flagVolume: a touch clears flagVolume so reports cannot move
 * the thumb mid-drag, and release sets it again half a second later.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS69_AuxLine_InFragment extends Fragment {

    private View view;
    private int mode,volumeNow;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnPopupMenu,btnBack,btnVolUp,btnVolDown,btnMute;
    /**
     * Starts true so volume reports move the slider until the user first touches it.
     */
    private boolean flagVolume = true;
    private static String TAG = "AuxInFragment";
    private SeekBar seekBarVol;
    private LinearLayout layoutMute;
    private RelativeLayout relativeVolume;

    /**
     * Hands each broadcast's "databuff" bytes to readMSG; a missing extra arrives as null and is
     * dropped there.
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
     * bytes[3] and bytes[4] select the message kind and bytes[5] onward hold its values. Frames
     * shorter than 5 bytes are dropped, and any exception raised while parsing is caught and
     * ignored so the receiver keeps running.
     */
    public void readMSG(byte[] bytes){
        if (bytes == null || bytes.length < 5) {
            return;
        }
        int data;
        byte bt2, bt3;
        bt2 = bytes[3];
        bt3 = bytes[4];
        try {
                // A volume report: bytes[5] is the mute flag, where 0 means sound on, and bytes[6]
                // is the level. For example, bytes[5]=1 and bytes[6]=12 stores 12 in volumeNow,
                // moves the thumb to 12 unless a drag is active, and shows the volume-off icon.
                // volumeNow is updated even during a drag.
                if(bt2==-117 && bt3==5){
                    int mute = DarkModeActivity.hexToInt(bytes[5]);
                    volumeNow=DarkModeActivity.hexToInt(bytes[6]);
                    Log.e(TAG, "flag volume: "+flagVolume);
                    // skip seekbar updates while the user is dragging it
                    if (flagVolume){
                        seekBarVol.setProgress(volumeNow);
                    }
                    if (mute == 0)
                        btnMute.setImageResource(R.drawable.ic_volume);
                    else
                        btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            // Masking with 255 turns the signed byte into 0..255, so a bytes[3] of -127 becomes
            // 129 and matches.
            data = bt2 & 255;
            if (data == 129) {
                data = bt3 & 255;
                //data = 0x02 that means about the input
                if (data == 2) {
                    int value = DarkModeActivity.hexToInt(bytes[5]);
                    Log.e(TAG, "readMSG1: " + value);
                    // Any reported source except 7 is recorded as the activity result under
                    // "mode", replacing an earlier one; it reaches the caller when the activity
                    // finishes.
                    if (value != 7) {
                        Intent intent = new Intent();
                        intent.putExtra("mode", value);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                } else if (bt3 == 3) {
                    int value=DarkModeActivity.hexToInt(bytes[5]);
                    Log.e(TAG, "readMSG2: " + value);
                    if (value != 7) {
                        Intent intent = new Intent();
                        intent.putExtra("mode", value);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final IntentFilter intentFilter = new IntentFilter("sendingmessage");

        // Both branches use ContextCompat with a not-exported flag, so other apps cannot deliver
        // to this receiver on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        view =  inflater.inflate(R.layout.fragment_pas69_nowplaying_linein_auxin, container, false);

        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        // Mode is read here but read again before the label switch, which is the value actually
        // used.
        mode = PreferencesUtility.getMode();
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        btnVolDown=(ImageButton)view.findViewById(R.id.volume_down);
        btnVolUp=(ImageButton)view.findViewById(R.id.volume_up);
        btnMute=(ImageButton) view.findViewById(R.id.mute);
        seekBarVol=(SeekBar) view.findViewById(R.id.seekbar_volume);
        relativeVolume=(RelativeLayout)view.findViewById(R.id.relative_volume);
        layoutMute=(LinearLayout) view.findViewById(R.id.layout_mute);

        Log.e(TAG, "MCU: "+Constans.MCU);
        // Volume and mute controls are hidden unless the MCU string equals "bp", ignoring case.
        if (!Constans.MCU.equalsIgnoreCase("bp")){
            layoutMute.setVisibility(View.GONE);
            relativeVolume.setVisibility(View.GONE);
        }


        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends one fixed command; the slider and icon change only when the
                // device answers with a volume report.
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });
        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.mute,TAG);
                }
        });

        // A maximum of 30 keeps progress in 0..30, which is cast to char for setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar handle the touch itself. This listener runs
                // before the SeekBar processes each event, so getProgress here reads the position
                // from the previous event. The delayed send on release therefore picks up the
                // final position.
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        // The Handler is bound to the thread running onTouch. After 500 ms it
                        // re-enables report updates and sends the slider's settled value.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()),TAG);
                            }
                        },500);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the progress differs from volumeNow. For example, with
                        // volumeNow at 10, a move that reads 11 sends 11 and stores it, and later
                        // moves still reading 11 send nothing.
                        if (volumeNow != ((SeekBar)v).getProgress()) {
                            volumeNow = ((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                return false;
            }
        });



        // Rereads the stored mode and replaces the value read earlier.
        int newMode = PreferencesUtility.getMode();
            mode = newMode;

        // 7 shows aux-in, 6 line-in and 8 optical-in; any other mode keeps the layout's default
        // text and image.
        switch (mode){
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 8:
                txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
                imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
                break;
        }

        btnBack = (ImageButton)view. findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = (ImageButton)view. findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                // Converts 244 dp to pixels for this screen's density, for example 732 px at a
                // density of 3.0.
                int popup_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(),btnPopupMenu,popup_width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int which, long menu_id) {
                        switch (which){
                            // The single menu item resets currentMode to 0 and opens
                            // DeviceListActivity with request code 99. It sets FROMCHANGEDEVICE
                            // before popping this screen.
                            case 0:
                                DarkModeActivity.currentMode=0;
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
    public void onDestroy() {
        super.onDestroy();
        // The popup may never have been created if the menu button was not pressed, hence the null
        // check.
        if(firaPopupMenu != null)
            firaPopupMenu.dismiss();
        // Unregisters the receiver added in onCreateView so frames stop reaching readMSG once the
        // fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
    }
}
