/*
 * Shows a now-playing screen for a speaker's optical input, with volume buttons, a 0–30 volume
 * slider, a mute button and a popup menu, and each control sends command bytes through
 * DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts to a receiver
 * that is registered in onCreateView and unregistered in onDestroy. readMSG decodes each reply by
 * the opcode pair in bytes 3 and 4, then updates the slider, the mute icon, the stored EQ value or
 * the activity result's mode. The flagVolume field links the slider's touch handler to readMSG, so
 * that incoming volume reports don't move the thumb while the user drags it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class XPAS_PRO15_OpticalInFragment_x extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View view;
    private ImageButton VolUp,modeMenuButton;
    private ImageButton VolDown,btnMute;
    private SeekBar SeekBarVol;
    /**
     * Cleared on ACTION_DOWN and set again 500 ms after ACTION_UP; while it is false, readMSG
     * leaves the slider's progress alone.
     */
    private boolean flagVolume = true;
    private static String TAG = "OpticalInFragment";

    private ImageView icon;
    private Button mNavigation;
    /**
     * Last volume sent during a drag; a MOVE event sends only when progress differs from it, so
     * repeated events at the same step send nothing.
     */
    private int volumeNow;
    private FiraPopupMenu overflowMenu;
    /**
     * Written only by readMSG in this class, from byte 5 of a matching reply.
     */
    private int eq_now;
    /**
     * receiver
     * */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String title= intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+title);

            // The payload is read from the "databuff" extra. readMSG indexes it up to byte 6, so
            // 5- and 6-byte buffers fall into its exception catch; shorter ones throw before it.
            byte dataBuffer[] = intent.getByteArrayExtra("databuff");
            readMSG(dataBuffer);

        }
    };
    /**
     * message handling
     * */
    public void readMSG(byte txBuf[]) {

        Log.e("EQUALIZER", DarkModeActivity.bytesToHex(txBuf)) ;
        // Byte 3 selects the command group and byte 4 the command within it; both are
        // sign-extended bytes, which is why 0x8b and 0x84 are cast to byte before comparing (0x8b
        // becomes -117).
        int opCode_Parent = txBuf[3];
        int opCode_Child =  txBuf[4];

        try {
            // Volume report: byte 5 is the mute state, where 0 shows the volume-up icon and any
            // other value the mute-off icon, and byte 6 is the level applied to the slider.
            if (opCode_Parent == (byte) 0x8b && opCode_Child ==  0x5) {

                int decimalMute = DarkModeActivity.hexToInt(txBuf[5]);
                int decimalVolume = DarkModeActivity.hexToInt(txBuf[6]);
                // Skipped while the user is touching the slider, so a report doesn't pull the
                // thumb away mid-drag.
                if (flagVolume) {
                    SeekBarVol.setProgress(decimalVolume);
                }
                if (decimalMute == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (opCode_Parent == (byte) 0x8b && opCode_Child == (byte) 0x0B) {
                int bass = DarkModeActivity.hexToInt(txBuf[5]);
                int light = DarkModeActivity.hexToInt(txBuf[6]);

                Log.e(TAG, "readMSG Bassoke: " + bass);
                Log.e(TAG, "readMSG Light: " + light);

            } else if ((opCode_Parent == (byte) 0x84 && opCode_Child ==  6) || (opCode_Child ==  0x5)) {


                //EQ 1 2 3 4
                int decimal = DarkModeActivity.hexToInt(txBuf[5]);
                eq_now  = decimal;
            }
            // Starts a separate if chain, so every frame is also checked for a mode report even
            // after one of the branches above has run.
            if (opCode_Parent == (byte) 0x81 && opCode_Child ==  0x2) {

                int decimalMode = DarkModeActivity.hexToInt(txBuf[5]);
                Log.e(TAG, "readMSG1: " + decimalMode);

                // Mode 8 is never passed back; any other value becomes the host activity's result
                // under "mode", which is delivered to its caller when that activity finishes.
                if (decimalMode != 8) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", decimalMode);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }

            } else if (opCode_Parent == (byte) 0x81 && opCode_Child == (byte) 0x03) {

                int decimalMode = DarkModeActivity.hexToInt(txBuf[5]);
                Log.e(TAG, "readMSG2: s" + decimalMode);

                if (decimalMode != 8) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", decimalMode);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }

            }
        }catch (Exception e)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView: ");
        // Registered on every view creation and paired with the unregister in onDestroy;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        final IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_xpas_pro15_nowplaying_opticalin, container, false);

        // Initialize variable
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        icon = view.findViewById(R.id.album_art);
        mNavigation = (Button) view.findViewById(R.id.nav_button);
        // The nav button shows the shared title and pops this fragment off the back stack.
        mNavigation.setText(DarkModeActivity.title);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        // Set menu on button
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following lines are just getting Screen or Device size
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is 244 dp converted to pixels with the screen density; at
                // density 2.0 it comes to 488 px.
                float pixel = 244; // Menu width in DP
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, getResources().getDisplayMetrics());

                // Initialize menu
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, pixels);

                // Create Menu using addMenuItem by using getString(R.string.)
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));


                // Set listeners on popup menu items
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        // The index follows the addMenuItem order: 0 change device, 1 equalizer, 2
                        // turn off.
                        switch (i) {
                            case 0:
                                // change device: return to device selection
                                DarkModeActivity.currentMode = 0;
                                Intent result = new Intent();
                                result.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, result);
                                getActivity().finish();
                                break;
                            case 1:

                                // open equalizer list
                                Intent intent = new Intent(getContext(), ListEqualizerActivity.class);
                                // Opens the equalizer list with request code 1.
                                startActivityForResult(intent, 1);
                                break;

                            case 2:

                                // Sends the command that selectMode builds for 17, then leaves
                                // this screen.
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

        // Mute is routed through this class's onClick, while the volume buttons use their own
        // anonymous listeners.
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
        // The range that byte 6 of a volume report is written into.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            // The char cast passes the 0–30 progress as the volume argument; for
                            // example, a drag from 12 to 13 sends a single setVolume(13).
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms, then resumes applying reports and sends the
                        // final progress once more, so the resting value is sent even if no MOVE
                        // carried it.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;


                }
                // Returning false lets the SeekBar still process every event and move its own
                // thumb.
                return false;
            }
        });


        return view;
    }


    /**
     * Dismisses any popup that is still showing and unregisters the receiver added in
     * onCreateView.
     */
    public void onDestroy() {
        if (overflowMenu != null)
            overflowMenu.dismiss();
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Of the three ids handled here, only mute gets this listener in onCreateView.
        switch (v.getId()) {

            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            case R.id.bazzoke:
                // Clears the shared BAZZOKE value before sending the bazzoke command.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;


            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;


        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the light view sends the random-colour command, and every long press is
        // reported as consumed by returning true.
        if(v.getId() == R.id.light){
            DarkModeActivity.sendmessage(Constants.random_color, TAG);
        }
        return true;
    }
}
