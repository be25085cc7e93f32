/*
 * Shows a now-playing screen for the line-in or gadget-in source, with volume, mute and a popup
 * menu for other screens. onCreateView registers a receiver for "sendingmessage" broadcasts,
 * inflates the layout, and wires the buttons and the volume seek bar. onDestroy dismisses any open
 * menu and unregisters the receiver. Incoming payloads go to readMSG, which moves the seek bar and
 * mute icon from volume reports and passes any mode other than 7 to the hosting activity's result.
 * The touch listener and readMSG share flagVolume, which stays false during a drag so that device
 * reports do not move the bar under the user's finger.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_59_AuxLineInFragment extends Fragment implements View.OnClickListener{
    private static String TAG = PAS_59_AuxLineInFragment.class.getName();
    private View view;
    private ImageButton btnVolUp;
    private ImageButton btnVolDown;
    private ImageButton btnMute;
    private ImageButton btnPopupMenu;
    private ImageButton btnBack;
    private SeekBar seekBarVol;
    private TextView txtSourceMode;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Read from preferences in onCreateView. readMSG's mode reports use a local variable of the
     * same name, so they leave this field unchanged.
     */
    private int mode;
    /**
     * Holds the last level sent during a drag. A move event sends a new level only when the bar's
     * progress differs from this value.
     */
    private int volumeNow;
    /**
     * Cleared on touch down and set again 500 ms after release. While it is false, volume reports
     * do not move the seek bar.
     */
    private boolean flagVolume = true;

    /**
     * Hands the "databuff" byte array to readMSG. A missing extra arrives as null, and readMSG's
     * guard drops it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] msgByte=intent.getByteArrayExtra("databuff");
            readMSG(msgByte);

        }
    };

    /**
     * Handles one payload by the command bytes at index 3 and 4. The pair 0x8b, 0x05 is a volume
     * report with the mute status at index 5 and the level at index 6; 0x81 with 0x02 or 0x03 is a
     * mode report. The mode test is a separate if, so every message is checked for both.
     */
    public void readMSG(byte[] msgByte) {
        // Fewer than five bytes means index 4 does not exist. A message of exactly five bytes
        // passes this test, then throws on the read of index 5 and ends in the catch.
        if (msgByte == null || msgByte.length < 5) {
            return;
        }
        byte cmdSet1 = msgByte[3];
        byte cmdSet2 = msgByte[4];

        try {
            if (cmdSet1 == (byte) 0x8b && cmdSet2 == 5) {
                int muteStatus = DarkModeActivity.hexToInt(msgByte[5]);
                int volume = DarkModeActivity.hexToInt(msgByte[6]);

                if (flagVolume) {
                    // A level of 15 puts the bar at 15 out of its maximum of 30. SeekBar clamps
                    // values above the maximum.
                    seekBarVol.setProgress(volume);

                }
                // Status 0 shows the volume icon. Any other value shows the muted icon.
                if (muteStatus == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);

                }

            }
            if (cmdSet1 == (byte) 0x81 && cmdSet2 == 2) {
                int mode = DarkModeActivity.hexToInt(msgByte[5]);
                Log.e(TAG, "readMSG1: " + mode);
                // Mode 7 leaves the result untouched. Any other mode, for example 6, becomes an OK
                // result with a "mode" extra for the activity that started the host.
                if (mode != 7) {
                    Intent data = new Intent();
                    data.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }

            } else if (cmdSet1 == (byte) 0x81 && cmdSet2 == 3) {
                int mode = DarkModeActivity.hexToInt(msgByte[5]);
                Log.e(TAG, "readMSG2: " + mode);

                if (mode != 7) {
                    Intent data = new Intent();
                    data.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it. It is unregistered in onDestroy.
        IntentFilter intentFiltermain = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, intentFiltermain, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            requireContext().registerReceiver(broadcastReceiver, intentFiltermain);
        }

        view = inflater.inflate(R.layout.fragment_pas_59_nowplaying_linein_auxin, container, false);

        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        mode = PreferencesUtility.getMode();
        // Only modes 6 and 7 set a label. Any other stored mode keeps the layout's default text.
        if (mode == 6) {
            txtSourceMode.setText(getResources().getString(R.string.source_linein));
            Log.e(TAG, "onCreateView mode now: " + "linein");
        } else if (mode == 7) {
            txtSourceMode.setText(getResources().getString(R.string.source_gadgetin));
            Log.e(TAG, "onCreateView mode now: " + "auxin");
        }

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the menu width. At a display density of 3.0 this
                // gives 732 px.
                final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());

                // Each tap builds a new menu and replaces this field, so onDestroy dismisses only
                // the latest one.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.equalizer_lower));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        switch (position) {
                            case 0:
                                // Clears the shared current mode and opens the device list with
                                // request code 99. It then sets the change-device flag and pops
                                // this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent changeDevice = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(changeDevice, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Equalizer and karaoke both open with request code 1 and slide in
                                // from the right.
                                Intent equalizer = new Intent(getContext(), EqualizerActivity.class);
                                startActivityForResult(equalizer, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 2:
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

                                break;
                            case 3:
                                // Sends the command built by selectMode(17) and plays the exit
                                // animation. Unlike case 0, it does not pop this fragment.
                                DarkModeActivity.sendmessage( DarkModeActivity.selectMode(17), TAG);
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

        // Mute goes through this fragment's onClick, while the volume up and down buttons send
        // their preset commands directly.
        btnMute.setOnClickListener(this);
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

        // Progress stays between 0 and 30, so the char casts passed to setVolume hold the exact
        // level.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drag handling: down pauses incoming volume updates, move sends changed levels,
                // and up resumes updates after a delay.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends a level only when it changes. A drag from 10 to 12 sends at most
                        // 11 and then 12, never the same level twice in a row.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume( ((char) volumeNow)), TAG);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Waits 500 ms after release, then accepts volume reports again and sends
                        // the bar's current level one more time.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume( (char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the touch to the SeekBar itself, which moves the thumb
                // and updates progress that the move branch reads.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (firaPopupMenu != null) firaPopupMenu.dismiss();

        // Matches the registration in onCreateView. Without this call the receiver would outlive
        // the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onClick(View view) {
        // Only the mute id has an action, which sends the preset mute command. Other ids do
        // nothing.
        switch (view.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
        }
    }
}
