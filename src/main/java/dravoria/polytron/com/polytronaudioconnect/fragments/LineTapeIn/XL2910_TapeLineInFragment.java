/*
 * Shows the now-playing screen for the line-in, aux and tape sources and keeps its controls in
 * step with status frames that arrive as broadcasts. onCreateView registers a receiver for
 * "sendingmessage" broadcasts, inflates the layout, labels the screen from the stored mode and
 * wires the buttons. The receiver hands each frame's byte array to readMSG, which updates the mute
 * icon, volume bar, bazzoke and surround icons and the stored equalizer index. User actions go the
 * other way, as command frames sent through DarkModeActivity.sendmessage. The flagVolume field is
 * shared by the seek bar's touch handler and readMSG, so volume reports do not move the bar during
 * a drag.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.LineTapeIn;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class XL2910_TapeLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener
{

    private View view;
    private ImageButton modeMenuButton;
    private FiraPopupMenu overflowMenu;
    private ImageButton VolDown,VolUp,BtnBazz,BtnSurrond,btnMute,btnEq,btnBack;
    private SeekBar SeekBarVol;
    private TextView txtSourceMode;
    private Button mNavigation;
    private ImageView imvAlbumArt;
    /**
     * mode is read once in onCreateView and checked again in onDestroy; volumeNow holds the last
     * volume either reported or dragged to; eq_now holds the last reported equalizer index.
     */
    private int mode,volumeNow,eq_now;
    private static String TAG = XL2910_TapeLineInFragment.class.getSimpleName();
    /**
     * False only while a volume drag is in progress; readMSG moves the seek bar only while it is
     * true, and it turns true again 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    /**
     * Kept so onDestroy can dismiss an equalizer dialog that is still open.
     */
    Dialog dialog;

    /**
     * Bytes 3 and 4 of a frame select the kind of report, and bytes 5 and 6 carry its values,
     * turned into ints by DarkModeActivity.hexToInt.
     */
    public void readMSG(byte[] dataBuff) {

        // Frames shorter than five bytes are dropped because bytes 3 and 4 pick the branch; bytes
        // 5 and 6 are not length-checked here, so reading them from a shorter frame throws into
        // the catch below.
        if (dataBuff == null || dataBuff.length < 5) {
            return;
        }

        Log.e(TAG, DarkModeActivity.bytesToHex(dataBuff));

        byte byData0 = dataBuff[3];
        byte byData1 = dataBuff[4];


        try {
            // 0x8B with 0x05 reports mute in byte 5 and volume in byte 6; volumeNow is updated
            // even during a drag, but the bar moves only when flagVolume is true.
            if ((byData0 == (byte) (0x8B) && byData1 == 0x05)) {
                Log.e(TAG, "readMSG: sini" );
                int mute = DarkModeActivity.hexToInt(dataBuff[5]);
                volumeNow = DarkModeActivity.hexToInt(dataBuff[6]);
                if (flagVolume){
                    SeekBarVol.setProgress(volumeNow);
                }
                // A mute value of 0 shows ic_volume, and any other value shows ic_volume_off.
                if (mute == 0){
                    btnMute.setImageResource(R.drawable.ic_volume);
                }else{
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }

            } else if ((byData0 == (byte) (0x8B) && byData1 == 0x0B)) {
                int bassoke = DarkModeActivity.hexToInt(dataBuff[5]);
                int light = DarkModeActivity.hexToInt(dataBuff[6]);

                Log.e(TAG, "readMSG Bassoke: " + bassoke);
                Log.e(TAG, "readMSG Light: " + light);
                Log.e(TAG, "readMSG() returned: " + bassoke);
                if (bassoke == 0){
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_off);
                }else {
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_on);
                }

                Log.e(TAG, "readMSG: "+light );
                // Only 0 and 1 change the surround icon; any other value leaves it as it was.
                if (light == 0){
                    BtnSurrond.setImageResource(R.drawable.ic_surround_off);
                }else if(light == 1){
                    BtnSurrond.setImageResource(R.drawable.ic_surround_on);
                }

            }else if ((byData0 == (byte) (0x84) && byData1 == 0x06)||(byData0 == (byte) (0x84) && byData1 == 0x05)){
                eq_now = DarkModeActivity.hexToInt(dataBuff[5]);

            }

            // The source reports are checked in a separate if chain; they begin with 0x81, so no
            // frame can match both chains.
            if ((byData0 == (byte) (0x81) && byData1 == 0x02)){
                int source = DarkModeActivity.hexToInt(dataBuff[5]);
                Log.e(TAG, "readMSG1: "+mode );
                // Sources 6 and 21 are left alone; any other source is passed back to the host
                // activity as a "mode" extra with RESULT_OK.
                if (source == 6 || source == 21){

                }else{
                    Intent intent2 = new Intent();
                    intent2.putExtra("mode", source);
                    getActivity().setResult(Activity.RESULT_OK, intent2);
                }
            }else if ((byData0 == (byte) (0x81) && byData1 == 0x03)){
                int source = DarkModeActivity.hexToInt(dataBuff[5]);
                Log.e(TAG, "readMSG2: s"+source );
                if (source == 6 || source == 21){

                }else{
                    Intent intent2 = new Intent();
                    intent2.putExtra("mode", source);
                    getActivity().setResult(Activity.RESULT_OK, intent2);
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only broadcasts with the action "sendingmessage" from inside the app are received;
        // onDestroy unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        view = inflater.inflate(R.layout.fragment_xl2910_nowplaying_linein_tape, container,
                false);

        // The stored mode picks the label and icon in the switch below; any value other than 6, 7
        // or 21 leaves the layout defaults.
        mode = PreferencesUtility.getMode();


        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        BtnBazz = (ImageButton) view.findViewById(R.id.bazzoke);
        BtnSurrond = (ImageButton) view.findViewById(R.id.surround);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);

        btnEq = (ImageButton) view.findViewById(R.id.equalizer);

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment and plays the slide-to-right exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });



        switch (mode)
        {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);

                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_mptriin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 21:
                txtSourceMode.setText(getResources().getString(R.string.source_tape));
                imvAlbumArt.setImageResource(R.drawable.ic_casette_icon);
                break;
        }


        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        modeMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // 244 dp converted to pixels for the popup width argument; at a display density of
                // 2.0 this is 488 px.
                final int PX_XO = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, PX_XO);

                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem(getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener()
                {
                    @Override
                    public void onMenuItemClick(int position, long id)
                    {
                        // Positions follow the order the items were added: 0 is change device and
                        // 1 is turn off.
                        switch (position)
                        {
                            case 0:
                                // Resets the shared current mode, opens the device list with
                                // request code 99, sets Constans.FROMCHANGEDEVICE and then leaves
                                // this screen.
                                DarkModeActivity.currentMode = 0x00;
                                Intent intent = new Intent(XL2910_TapeLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            case 1:
                                // Turn off sends the frame built by selectMode(0x11) and stays on
                                // this screen.
                                byte[] mData = DarkModeActivity.selectMode(0x11);
                                DarkModeActivity.sendmessage(mData,TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick()
                    {

                    }
                });

                overflowMenu.show();
            }
        });

        // These three views go to this class's onClick, which switches on the view id.
        BtnBazz.setOnClickListener(this);
        BtnSurrond.setOnClickListener(this);
        btnMute.setOnClickListener(this);

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        // readMSG writes the reported volume straight into this 0 to 30 range.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar still handle the touch and move its thumb.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Touch down stops incoming volume reports from moving the bar.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A frame is sent only when the progress differs from volumeNow, so move
                        // events at an unchanged value send nothing.
                        if(volumeNow != ((SeekBar) v).getProgress()){
                            volumeNow = ((SeekBar) v).getProgress();
                            byte[] mDataVol = DarkModeActivity.setVolume((char) volumeNow);
                            DarkModeActivity.sendmessage(mDataVol,TAG);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        Handler handler = new Handler();
                        // After 500 ms, reports may move the bar again, and the final position is
                        // sent once more, so the device ends at the value where the finger lifted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                byte[] mDataVol = DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress());
                                DarkModeActivity.sendmessage(mDataVol,TAG);

                            }
                        }, 500);

                        break;
                }
                return false;
            }
        });

        return view;
    }



    @Override
    public void onDestroy()
    {
        // The popup and the dialog are dismissed only if they were ever created.
        if (overflowMenu != null)
        {
            overflowMenu.dismiss();
        }

        if (dialog != null)
        {
            dialog.dismiss();
        }

        // Leaving the screen for mode 7 writes 0x06 back to DarkModeActivity.currentMode.
        if (mode == 7) {
            DarkModeActivity.currentMode = 0x06;
        }

        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);

    }

/**
 * The frame comes from the "databuff" extra; if the extra is missing the value is null, and
 * readMSG returns at once.
 */
private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
        byte[] dataBuff5 = intent.getByteArrayExtra("databuff");
        readMSG(dataBuff5);

    }
};

    @Override
    public void onClick(View v) {
        // Each button sends a fixed command frame; the icons change only when the device's reply
        // comes back through readMSG.
        switch (v.getId()) {
            case R.id.bazzoke:
                // Pressing bazzoke also resets the shared Constans.BAZZOKE value to 0 before the
                // command is sent.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke,TAG);
                break;
            case R.id.surround:
                DarkModeActivity.sendmessage(Constants.surround,TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute,TAG);

                break;
        }
    }
    /**
     * Builds a new equalizer dialog on each call and keeps it in the dialog field; the adapter
     * gets eq_now + 1, so a reported index of 0 is passed as 1.
     */
    public void openDialog() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);

        EqualizerListAdapter adapter = new EqualizerListAdapter(dialog, Constans.LIST_EQUALIZER_XL2910, eq_now + 1);
        ListView lv = (ListView) dialog.findViewById(R.id.list);
        lv.setAdapter(adapter);

        dialog.show();

    }
    /**
     * A long press on the view with id light sends random_color; true is returned for every view,
     * so no click follows the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId())
        {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color,TAG);
                break;
        }
        return true;
    }
}
