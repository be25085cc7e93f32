/*
 * Shows the now-playing screen for line-in or optical-in input and drives the device through the
 * static helpers of DarkModeActivity. onCreateView registers a receiver for "sendingmessage"
 * broadcasts, whose "databuff" byte arrays go to readMSG to update the volume bar, mute icon,
 * stored EQ value and the activity result. Button, seek bar and popup menu actions go the other
 * way as DarkModeActivity.sendmessage calls. flagVolume is shared between the seek bar's touch
 * listener and readMSG, so incoming volume reports don't move the bar while the user drags it.
 * onDestroy undoes the receiver registration made in onCreateView.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.LineIn;

import static android.app.Activity.RESULT_OK;
import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.annotation.SuppressLint;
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
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class PHT_730_LineIn_OpticalIn_Fragment extends Fragment implements View.OnClickListener {

    private static String TAG = "LineInFragment";
    private View view;
    private SeekBar SeekBarVol;
    private ImageButton VolUp,VolDown,btnMute;
    private ImageView icon;
    private Button mNavigation;
    private FiraPopupMenu overflowMenu;
    private ImageButton modeMenuButton;
    /**
     * Last EQ value parsed by readMSG; the equalizer menu item passes it to listEqualizer as the
     * current selection.
     */
    private int eq_now;
    /**
     * Cleared on touch-down and set again 500 ms after touch-up; while false, readMSG leaves the
     * seek bar position alone.
     */
    private boolean flagVolume = true;
    /**
     * Last progress sent during a drag, so a move event that leaves the progress unchanged sends
     * nothing.
     */
    private int volumeNow;
    private Dialog dialog;
    /**
     * Dispatches one incoming frame on the bytes at index 3 and 4, with payload bytes from index 5
     * on read through DarkModeActivity.hexToInt.
     */
    public void readMSG(byte [] datain){
        int volume = 0 , mute = 0;
        int mode  = 0;
        // Only frames shorter than 5 bytes are rejected here; reading index 5 or 6 from a shorter
        // frame throws inside the try and is swallowed by the empty catch.
        if (datain == null || datain.length < 5)
            return;
        byte cindex = datain[3];
        byte cname = datain[4];
        try {
            // Byte 5 is the mute state, where 0 shows the volume_up icon and any other value the
            // mute-off icon, and byte 6 is the volume, on the seek bar's 0 to 30 scale.
            if (cindex == -117 && cname == 0x05){
                mute = DarkModeActivity.hexToInt(datain[5]);
                volume = DarkModeActivity.hexToInt(datain[6]);
                if(flagVolume)
                    SeekBarVol.setProgress(volume);
                if(mute==0)
                    btnMute.setImageResource(R.drawable.volume_up);
                else
                    btnMute.setImageResource(R.drawable.ic_mute_off);
            }else if ((cindex == - 124 && cname == 0x06) || cname == 0x05){
                eq_now = DarkModeActivity.hexToInt(datain[5]);
                Log.e(TAG, " EQ ==> "+eq_now);

            }
            if (cindex == -127 && cname == 0x02) {
                mode = DarkModeActivity.hexToInt(datain[5]);
                Log.e(TAG, "readMSG1: " + mode );
                // Every mode except 6 is put into the activity result under "mode", for whoever
                // started the hosting activity; the activity is not finished here.
                if (mode != 6 ){
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(RESULT_OK, intent);
                }
            } else if (cindex == -127 && cname == 0x03) {
                mode = DarkModeActivity.hexToInt(datain[5]);
                Log.e(TAG, "readMSG2: s" + mode);
                if (mode != 6 ){
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(RESULT_OK, intent);
                }
            }
        }catch (Exception e){}
    }
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered before the view is inflated and unregistered in onDestroy, so frames that
        // arrive in between reach readMSG.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33 the receiver is registered as not exported through ContextCompat; older
        // versions use the plain registerReceiver call.
        if (Build.VERSION.SDK_INT >= 33)
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        else
            requireContext().registerReceiver(broadcastReceiver, intentFilter);

        view = inflater.inflate(R.layout.fragment_pht_730_nowplaying_linein_opticalin, container, false);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);

        icon = view.findViewById(R.id.album_art);

        dialog=new Dialog(getContext());
        // The artwork depends on the shared title string; if it contains neither the line-in nor
        // the optical-in label, the layout's default image stays.
        if(DarkModeActivity.title.contains(getResources().getString(R.string.linein)))
            icon.setImageResource(R.drawable.linein_round_drawable);
        else if (DarkModeActivity.title.contains(getResources().getString(R.string.opticalin)))
            icon.setImageResource(R.drawable.opticalin_round_drawable);


        mNavigation = view.findViewById(R.id.nav_button);
        mNavigation.setText(DarkModeActivity.title);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous fragment by popping the back stack.
                getFragmentManager().popBackStack();
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup is 244 dp wide, converted to pixels for the current screen; at a
                // density of 2.0 that is 488 px.
                int width = (int) TypedValue.applyDimension(COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());


                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton,width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above, so reordering
                        // those calls means changing these cases too.
                        switch (position) {
                            case 0: //change device
                                // Resets the shared mode and returns -1 under "mode" before
                                // finishing, so the caller can tell a device change apart from a
                                // mode value sent by readMSG.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1://spk mode
                                DarkModeActivity.sendmessage(Constants.surround, TAG);
                                break;
                            case 2://equalizer
                                DarkModeActivity.listEqualizer(dialog, eq_now, Constans.LIST_EQUALIZER_PHT730);
                                break;
                            case 3://karaoke
                                intent = new Intent(getContext(), ListKaraokeActivity.class);
                                // The karaoke list is started with request code 1.
                                startActivityForResult(intent, 1);
                                break;
                            case 4://turn_off
                                // Sends the command built by selectMode for 17, then leaves this
                                // screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getFragmentManager().popBackStack();
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });

        btnMute.setOnClickListener(this);
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }

        });
        // Volume runs from 0 to 30, the same scale readMSG applies to incoming volume.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    // Blocks incoming volume updates for as long as the finger is down.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The 500 ms delay keeps readMSG from moving the bar until shortly after
                        // release, then the final progress is sent once more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                // The progress, 0 to 30, is passed to setVolume as a char.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each move that changes the value sends it at once, so the device follows
                        // the drag; moving from 12 to 13 sends 13 a single time.
                        if(volumeNow!=((SeekBar)v).getProgress()){
                            volumeNow = ((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)volumeNow), TAG);
                        }
                        break;
                }
                // Returning false lets the SeekBar handle the touch itself and keep updating its
                // progress.
                return false;
            }
        });
        return view;
    }
    @Override
    public void onDestroy() {
        // The popup only exists once the menu button has been tapped, hence the null check.
        if (overflowMenu != null)       overflowMenu.dismiss();
            dialog.dismiss();
        super.onDestroy();

        // Matches the registration in onCreateView; without it the receiver would keep calling
        // readMSG after the fragment is gone.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Each broadcast's "databuff" extra goes to readMSG, which returns early when the extra is
     * missing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    @Override
    public void onClick(View v) {
        // Only the mute button is routed here; the other buttons have their own listeners.
        switch (v.getId()){
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
        }
    }
}
