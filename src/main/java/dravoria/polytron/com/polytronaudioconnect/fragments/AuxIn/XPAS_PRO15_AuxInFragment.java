/*
 * Runs the aux-in screen for a connected device. It listens for "sendingmessage" broadcasts whose
 * byte frames readMSG parses to update the volume slider and mute icon, or to record a mode result
 * on the host activity. User taps, drags and menu choices send command bytes through
 * DarkModeActivity.sendmessage. The receiver is registered in onCreateView and unregistered in
 * onDestroy. flagVolume is shared between the slider's touch handling and readMSG, so device
 * volume reports cannot move the slider while the user holds it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn;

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

public class XPAS_PRO15_AuxInFragment extends Fragment implements View.OnClickListener , View.OnLongClickListener{
    private View view;

    private static String CT_AUX_IN = "AuxInFragment";

    private SeekBar SeekBarVol;

    private ImageButton VolDown, VolUp, btnMute;
    private ImageView icon;
    /**
     * Last progress value sent during a drag, so repeated ACTION_MOVE events at the same position
     * do not resend it.
     */
    private int volumeNow;

    private Button mNavigation;

    private FiraPopupMenu overflowMenu;

    /**
     * True when incoming volume reports may set the slider; it is false from finger down until 500
     * ms after the finger lifts.
     */
    private boolean flagVolume = true;

    private ImageButton modeMenuButton;

    /**
     * Takes the "databuff" byte array from each broadcast and passes it to readMSG, which drops a
     * missing array.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] databuff = intent.getByteArrayExtra("databuff");

            readMSG(databuff);
        }
    };

    public void readMSG(byte[] data) {
        // Frames under 5 bytes are dropped. Bytes 5 and 6 are read inside the try, so an index
        // error on a shorter frame ends parsing silently in the empty catch.
        if (data == null || data.length < 5) {
            return;
        }

        // Bytes 3 and 4 together pick the message kind. For example, 0x8b then 0x05 is a mute and
        // volume report, with mute in byte 5 and volume in byte 6.
        byte mMsg1 = data[3];
        byte mMsg2 = data[4];

        try {
            if (mMsg1 == (byte) 0x8b && mMsg2 == (byte) 0x05) {

                int mute = DarkModeActivity.hexToInt(data[5]);
                int volume = DarkModeActivity.hexToInt(data[6]);

                // Skipped while the user is dragging, so the device's report cannot fight the
                // finger.
                if (flagVolume){
                    SeekBarVol.setProgress(volume);
                }

                // A mute byte of 0 shows the volume_up icon; any other value shows ic_mute_off.
                if (mute == 0x00) {
                    btnMute.setImageResource(R.drawable.volume_up);
                }else{
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            }else if (mMsg1 == (byte) 0x8b && mMsg2 == (byte) 0x0b){
                int MS1 = DarkModeActivity.hexToInt(data[5]);
                int MS2 = DarkModeActivity.hexToInt(data[6]);
            }

            // Both 0x81/0x02 and 0x81/0x03 carry a mode in byte 5. Any value but 7 is stored as
            // the activity result, which is delivered only when the activity later finishes. A
            // null getActivity() would throw and be swallowed by the catch.
            if (mMsg1 == (byte) 0x81 && mMsg2 == (byte) 0x02) {
                int masteron = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_AUX_IN, "readMSG1: " + masteron);

                if (masteron != 7) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", masteron);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            }

            else if (mMsg1 == (byte) 0x81 && mMsg2 == (byte) 0x03) {
                int masteron = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_AUX_IN, "readMSG2: " + masteron);

                if (masteron != 7) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", masteron);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);

                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before inflation so frames arriving during setup already reach readMSG. On
        // Android 13 and later it is registered as not exported, so it only gets broadcasts from
        // this app.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        view = inflater.inflate(R.layout.fragment_xpas_pro15_nowplaying_lineauxoptic_in, container, false);

        /* Decla the id here */
        VolDown = (ImageButton)view.findViewById(R.id.volume_down);
        VolUp = (ImageButton)view.findViewById(R.id.volume_up);

        btnMute = (ImageButton)view.findViewById(R.id.mute);
        SeekBarVol = (SeekBar)view.findViewById(R.id.seekbar_volume);

        /* End decla id here */

        // Album Art
        icon = (ImageView)view.findViewById(R.id.album_art);
        icon.setImageResource(R.drawable.auxin_round_drawable);

        // Navigation Button
        mNavigation = (Button)view.findViewById(R.id.nav_button);
        // The label comes from the static DarkModeActivity.title, and tapping it pops this
        // fragment off the back stack.
        mNavigation.setText(DarkModeActivity.title);

        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Menu per mode
        modeMenuButton = (ImageButton)view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels for the popup width; at a display density of 2.0 that
                // is 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);

                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        // Positions follow the order the items were added: 0 change device, 1
                        // equalizer, 2 turn off.
                        switch (position) {

                            case 0:

                                // Resets the shared mode and returns mode -1 to the caller, then
                                // finishes the activity so the result is delivered.
                                DarkModeActivity.currentMode = 0;

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                                break;

                            case 1:

                                Intent intentEqualizer = new Intent(getContext(), ListEqualizerActivity.class);
                                // Opens the equalizer list with request code 1.
                                startActivityForResult(intentEqualizer, 1);

                                break;

                            case 2:
                                // Sends the frame built by selectMode(17), then leaves this
                                // screen.
                                byte[] data = DarkModeActivity.selectMode(17);
                                DarkModeActivity.sendmessage(data, CT_AUX_IN);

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


        /* SET ACTION IN EVENT FRAGMENT */
        btnMute.setOnClickListener(this);

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_AUX_IN);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_AUX_IN);
            }
        });

        // Progress runs 0 to 30, and each value is cast to char for DarkModeActivity.setVolume.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Suspends slider updates from readMSG until the delayed task below
                        // restores them.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Sends only on a change. Dragging from 12 to 13 sends one frame, even if
                        // several move events arrive at 13.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            byte[] setVolume = DarkModeActivity.setVolume((char) volumeNow);
                            DarkModeActivity.sendmessage(setVolume, CT_AUX_IN);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // The no-argument Handler posts to the current thread's looper. After 500
                        // ms it re-enables updates and resends the final progress, so the device
                        // receives the resting position even if no move event reported it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                byte[] setVolume = DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress());
                                DarkModeActivity.sendmessage(setVolume, CT_AUX_IN);
                            }
                        }, 500);

                        break;
                }

                // Returning false leaves the touch to the SeekBar itself, so its progress still
                // follows the finger.
                return false;
            }
        });

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The menu is only created on the first tap of the menu button, so it may still be null
        // here.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }

        // Pairs with the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id, and each case sends a fixed command frame from
        // Constants.
        switch (v.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, CT_AUX_IN);
                break;

            case R.id.bazzoke:
                // Clears Constans.BAZZOKE before sending the bazzoke command.
                Constans.BAZZOKE = 0;
                byte[] bazzoke = Constants.bazzoke;
                DarkModeActivity.sendmessage(bazzoke, CT_AUX_IN);
                break;

            case R.id.light:
                byte[] surround = Constants.surround;
                DarkModeActivity.sendmessage(surround, CT_AUX_IN);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {

            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, CT_AUX_IN);
                break;
        }

        // Returns true for every view, which consumes the long press so no click follows it.
        return true;
    }
}
