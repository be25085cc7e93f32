/*
 * Drives an HDMI control screen for a sound device: button presses send fixed command messages
 * through DarkModeActivity.sendmessage, and replies arriving as in-app "sendingmessage" broadcasts
 * are decoded by readMSG to refresh the volume, mute, bazzoke, light and surround controls.
 * Registration of the receiver happens as the view is built, and onDestroy releases it. flagVolume
 * links the seek bar with incoming volume reports: a touch clears it so reports cannot shift the
 * thumb mid-drag, and 500 ms after release it is set again while the final level goes out.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Hdmi;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PHT_250_HdmiFragment extends Fragment {

    private View view;
    private static String TAG = "PHT_250_SmartFragment";
    private ImageButton btnVolDown, btnVolUp, btnMute, btnEq, btnSurround;
    private SeekBar seekBarVol;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    private int mode;
    private ImageButton btnPopupMenu;
    /**
     * Stays null until the menu button is pressed; held so that onDestroy can dismiss a menu left
     * open.
     */
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnBack;
    /**
     * True when device volume reports are allowed to move the seek bar; cleared by the touch
     * listener during a drag.
     */
    private boolean flagVolume = true;
    private ImageButton btnLight, btnBazzoke;

    /**
     * Progress value most recently sent while dragging, used to skip move events that stay on the
     * same step.
     */
    private int volumeNow;



    /**
     * Receives every broadcast matching the filter built in onCreateView and passes its "databuff"
     * bytes to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " +intent.getStringExtra("title") );
            // If the "databuff" extra is absent, null is passed and the read of byte 3 throws
            // inside readMSG's try, so nothing changes.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Takes one device message, reads its opcode from bytes 3 and 4 and its values from byte 5
     * onward, and updates the controls that opcode covers; unknown opcodes change nothing.
     */
    public void readMSG(byte[] data) {
        // A null buffer or one too short for the bytes read throws, and the empty catch below
        // drops the message.
        try {
            byte OpcodeH = data[3];
            byte OpcodeL = data[4];

            // Because byte is signed in Java, (byte) 0x8B is -117; comparing with the int 0x8B
            // (139) would always be false.
            if (OpcodeH == (byte) 0x8B && OpcodeL == (byte) 0x05){
                int intMute = DarkModeActivity.hexToInt(data[5]);
                int intVol =  DarkModeActivity.hexToInt(data[6]);

                // While a drag is in progress the report is ignored for the bar, so it does not
                // jump back to the device's earlier level.
                if(flagVolume){
                    seekBarVol.setProgress(intVol);
                }


                // Mute value 0 selects the volume icon; every other value selects the volume-off
                // icon.
                if(intMute == 0){
                    btnMute.setImageResource(R.drawable.ic_volume);
                }else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            }else if (OpcodeH == (byte) 0x8B && OpcodeL == (byte) 0x0B){
                int bazzoke = DarkModeActivity.hexToInt(data[5]);
                int light = DarkModeActivity.hexToInt(data[6]);

                if(bazzoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                }else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                Constans.changeBgLight(btnLight, light);

            }else if (OpcodeH == (byte) 0x8B && OpcodeL == (byte) 0x0C){
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(data));
                int surround = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "surround: "+surround );

                // Only 0 and 1 change the surround icon; other values keep the current one.
                if(surround == 0){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if(surround == 1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }



            // Independent of the 0x8B chain above; source and sub-source values are logged and the
            // UI is left as is.
            if (OpcodeH == (byte) 0x81 && OpcodeL == (byte) 0x02){
                int source = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: "+source );
            }else if (OpcodeH == (byte) 0x81 && OpcodeL == (byte) 0x03){
                int subSource = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: "+subSource );
            }
        }catch (Exception ex){

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The action name here must equal the one the sender uses, or readMSG is never called.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // API 33 and later require an export flag on runtime receivers; RECEIVER_NOT_EXPORTED
        // accepts only broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        view = inflater.inflate(R.layout.fragment_pht_250_nowplaying_hdmi, container, false);

        mode = PreferencesUtility.getMode();
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        seekBarVol = view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        btnSurround = view.findViewById(R.id.surround);
        btnLight = view.findViewById(R.id.light);
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.next_color,TAG);
            }
        });

        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
            }
        });

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment from the back stack and then sets the slide-to-right exit
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });


        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
                Point mdispSize = new Point();
                mdisp.getSize(mdispSize);

                // Converted from dp using display metrics, e.g. 244 dp at density 3.0 is 732 px.
                int widthInDp = 244;
                int widthInPix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (float) widthInDp, PHT_250_HdmiFragment.this.getResources()
                                .getDisplayMetrics());

                // A fresh menu is built on every press, and the field keeps the latest for
                // onDestroy.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, widthInPix);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Position 0 is change device and 1 is turn off, matching the order of
                        // addMenuItem.
                        switch (position) {
                            case 0:
                                // Change device
                                DarkModeActivity.currentMode = 0;
                                Intent intentx = new Intent(view.getContext(), DeviceListActivity.class);
                                // Launched with request code 99, then this fragment is popped
                                // below.
                                startActivityForResult(intentx, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Turn off
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
                                // Sends the command and sets the transition, but this fragment is
                                // not popped.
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
        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Opens the equalizer with request code 1 and slides it in from the right.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        // Limits progress to 0 through 30, the range later cast to char for setVolume.
        seekBarVol.setMax(30);
        // Handling raw touch means only user drags send volume commands; setProgress from readMSG
        // sends none.
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks incoming volume reports from moving the bar until the delayed
                        // task after release.
                        flagVolume = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The SeekBar processes the event only after this listener, so getProgress
                        // gives the previous step. E.g. volumeNow 5 and progress 7 send
                        // setVolume(7) and store 7.
                        if (volumeNow != seekBarVol.getProgress()) {
                            volumeNow = seekBarVol.getProgress();

                            // Progress from 0 to 30 is passed as a char to setVolume.
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // 500 ms after the finger lifts, reports may move the bar again and the
                        // final progress is sent, so the last step is delivered even if move reads
                        // lagged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) seekBarVol.getProgress()), TAG);
                            }
                        },500);
                        break;
                }

                // Not consuming the event lets the SeekBar track the finger itself.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the menu button was never pressed, so there is nothing to dismiss.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Undoes the registration made in onCreateView; requireContext throws if the fragment has
        // no context by now.
        requireContext().unregisterReceiver(broadcastReceiver);
    }
}
