/*
 * Shows the now-playing screen for a line-in, aux-in or optical-in source on a layout that adds
 * surround, bazzoke and light buttons. Each button sends a fixed command through
 * DarkModeActivity.sendmessage. Device replies come in as "sendingmessage" broadcasts, and readMSG
 * uses them to update the volume bar, mute icon, bazzoke icon, light button and surround icon. The
 * receiver is registered in onCreateView and released in onDestroy. The seek bar's touch listener
 * and readMSG share flagVolume, so incoming volume reports are ignored while the user drags.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.currentMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constans.FROMCHANGEDEVICE;

@SuppressLint("LongLogTag")
public class PHT_250_AuxOpticInFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Identifies this fragment in log output and is passed with every sendmessage call.
     */
    private static String TAG = "PHT_250_AuxOpticInFragment";
    private ImageButton btnVolDown, btnVolUp, btnMute, btnEq, btnPopupMenu, btnBack;
    /**
     * Their icons are set from device replies in readMSG, not directly by their own clicks.
     */
    private ImageButton btnSurround, btnBazzoke, btnLight;
    private int mode;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private SeekBar seekBarVol;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Cleared on touch-down and set again 500 ms after touch-up. readMSG only moves the seek bar
     * while it is true.
     */
    private boolean flagVolume = true;
    /**
     * Last volume sent while dragging, used so that repeated move events at the same progress send
     * nothing new.
     */
    private int volumeNow;


    /**
     * Hands the "databuff" byte array of each matching broadcast to readMSG. A missing extra
     * arrives as null and is rejected there.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] message = intent.getByteArrayExtra("databuff");
            readMSG(message);
        }
    };

    /**
     * Branches on the bytes at index 3 and 4, with payload from index 5. Any exception during
     * parsing or view updates is caught and discarded, leaving earlier view changes from the same
     * message in place.
     */
    public void readMSG( byte[] message){
        // Returns before indexing when the array is null or has fewer than 5 bytes.
        if (message == null || message.length < 5) {
            return;
        }
        byte head = message[3];
        byte body = message[4];

        try {
            // Index 5 is the mute flag and index 6 the volume. The volume becomes seek-bar
            // progress within the 0–30 range set in onCreateView.
            if (head==(byte)0x8b && body==(byte)0x05) {
                int muteState = DarkModeActivity.hexToInt(message[5]);
                int volumeState = DarkModeActivity.hexToInt(message[6]);

                // Skipped during a drag so that the thumb stays under the finger.
                if (flagVolume) {
                    seekBarVol.setProgress(volumeState);
                }
                // 0 shows the unmuted icon. Any other value shows the muted one.
                if (muteState == 0)
                    btnMute.setImageResource(R.drawable.ic_volume);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off);
            } else if (head==(byte)0x8b && body==(byte)0x0b) {

                // Bazzoke and light states from indexes 5 and 6. A bazzoke value of 0 shows the
                // off icon and any other value the on icon.
                int bazzoke = DarkModeActivity.hexToInt(message[5]);
                int light = DarkModeActivity.hexToInt(message[6]);

                if (bazzoke == 0)
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                else
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);

                // The light value is passed unchanged to Constans.changeBgLight, which styles the
                // light button.
                Constans.changeBgLight(btnLight,light);
            } else if (head==(byte)0x8b && body==(byte)0x0c) {
                // Logs the whole reply as hex before reading it.
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(message));
                int surround = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "surround: "+surround);

                // Only 0 and 1 are mapped. Any other surround value leaves the current icon
                // unchanged.
                if (surround == 0)
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                else if(surround == 1)
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
            }


            // Separate chain from the 0x8b replies above. These two types are logged and change
            // nothing on screen.
            if (head==(byte)0x81 && body==(byte)0x02) {

                int byteLength = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "readMSG1: "+byteLength);

            } else if (head==(byte)0x81 && body==(byte)0x03) {
                int byteLength = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "readMSG2: "+byteLength);
            }
        }catch (Exception e){}

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must equal the action used by the broadcasting code. Otherwise readMSG never runs.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
           // From Android 13 a receiver must declare its export flag. This one is not exported, so
           // only this app can deliver "sendingmessage" broadcasts to it.
           ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else{
            // Pre-Android 13 registration without an export flag.
            requireContext().registerReceiver(broadcastReceiver,intentFilter);
        }

        view = inflater.inflate(R.layout.fragment_pht_250_nowplaying_optic_aux_in, container, false);

        // Determines the source label and icon chosen in the switch further down.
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
                // Each tap sends the next-colour command. The button's look changes only when a
                // bazzoke/light reply arrives.
                sendmessage(Constants.next_color, TAG);
            }
        });

        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bazzoke command. The icon follows the next bazzoke/light reply rather
                // than the tap.
                sendmessage(Constants.bazzoke, TAG);
            }
        });

        Log.e(TAG, "onCreateView mode now: "+mode );
        // 6, 7 and 8 select line-in, aux-in and optical-in. Other values keep the layout's default
        // label and icon.
        switch (mode) {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 8:
                txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
                imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
                break;
        }

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment, then sets the exit animation on the host activity.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width. For example, density 3.0 gives
                // 732 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // Rebuilt on each tap and stored so that onDestroy can dismiss whichever popup was
                // shown last.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // Positions match the addMenuItem order: 0 is change device and 1 is turn
                        // off.
                        switch (position) {
                            case 0: //change device
                                // Clears the static mode held in DarkModeActivity before the
                                // device list opens.
                                currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                // Request code 99 is used only here. The device list is started
                                // and then this fragment is popped.
                                startActivityForResult(intent, 99);
                                FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1: //turn off
                                // Sends the selectMode(17) command. This fragment is not popped,
                                // only the transition is set.
                                sendmessage(selectMode(17),TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }
                });
                firaPopupMenu.show();
            }
        });

        // Mute goes through this class's onClick, which checks the view id.
        btnMute.setOnClickListener(this);
        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendmessage(Constants.voldown, TAG);
            }
        });
        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendmessage(Constants.volup, TAG);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1. No result handling for it is defined in this class.
                startActivityForResult(intent, 1);

                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the surround command. The icon is updated when the 0x8b/0x0c reply reaches
                // readMSG.
                sendmessage(Constants.surround, TAG);
            }
        });

        // Limits the volume bar to 0–30, which is also the range of values sent through setVolume.
        seekBarVol.setMax(30);
        // Streams volume changes while dragging and sends a final value after release. Returning
        // false leaves normal SeekBar handling in place.
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops readMSG from moving the bar until the release timer fires.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        //seekbar has stopped moving
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 500 ms after lift-off. The SeekBar has processed the
                                // release by then, so the progress is final, and device reports
                                // may move the bar again.
                                flagVolume = true;
                                SeekBar sk = (SeekBar) v;
                                // The progress value is cast directly to char. For example, 20
                                // becomes char 20 for setVolume.
                                char data = (char) sk.getProgress();
                                sendmessage(DarkModeActivity.setVolume(data), TAG);
                            }
                        }, 500);
                        break;

                    case MotionEvent.ACTION_MOVE: //seekbar is being slided
                        // Skips moves that leave the progress unchanged. For example, three moves
                        // reading 8 send one command. The read happens before the SeekBar handles
                        // this event, so it reflects the prior position.
                        if(volumeNow!=((SeekBar) v).getProgress()){
                            SeekBar sk = (SeekBar) v;
                            volumeNow = sk.getProgress();
                            char data = (char) volumeNow;
                            sendmessage(DarkModeActivity.setVolume(data), TAG);
                        }
                        break;
                }
                // The event is left unconsumed so that the SeekBar still tracks the drag.
                return false;
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // firaPopupMenu is null unless the popup button was tapped.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Matches the registration in onCreateView. It needs the fragment to still have a context
        // at this point.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // This listener is attached only to the mute button, so only that id is handled.
        if (view.getId() == R.id.mute) {
            sendmessage(Constants.mute, TAG);
        }
    }
}
