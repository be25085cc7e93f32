/*
 * Shows the control screen for the line-in or aux-in source: it picks a label and icon from the
 * saved mode, and wires buttons that either send commands through DarkModeActivity.sendmessage or
 * open other activities. A broadcast receiver for the "sendingmessage" action is registered in
 * onCreateView and unregistered in onDestroy. Each byte frame it receives goes to readMSG, which
 * updates the volume slider, the mute and surround icons, and the activity result. The flagVolume
 * field is shared by the slider's touch handler and readMSG, so that reported volumes do not move
 * the slider while the user is dragging it.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * The fragment itself is the click listener for the mute button, and its onClick dispatches on the
 * view id.
 */
public class PAS_8EF28_AuxLineInFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "AuxLineFragment";
    private ImageButton btnVolDown;
    private ImageButton btnVolUp;
    private ImageButton btnMute;
    private ImageButton btnEq;
    private ImageButton btnSuperbass;
    private SeekBar seekBarVol;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private ImageButton btnBack;
    /**
     * Last volume sent during a drag. It starts at 0 and is compared with the slider's progress so
     * the same value is not sent twice.
     */
    private int volumeNow;
    /**
     * True when incoming volume reports may set the slider. It is cleared on touch down and set
     * again 500 ms after release.
     */
    private boolean flagVolume = true;
    private ImageButton btnPopupMenu;
    private FiraPopupMenu firaPopupMenu;
    private View view;
    private ImageButton btnSurround;
    private LinearLayout layoutSurround;
    /**
     * Read from preferences each time the view is created. Only the values 6 and 7 change the
     * label and image.
     */
    private int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before the views exist, and it is removed only in onDestroy,
        // so the two calls must stay paired.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ membutuhkan flag ekspor saat mendaftarkan receiver
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
        view = inflater.inflate(R.layout.fragment_pas_8e28_nowplaying_linein_auxin, container, false);
        mode = PreferencesUtility.getMode();

        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        Log.e(TAG, "onCreateView mode now: " + mode);

        // Any other mode leaves the label and image as the layout defines them.
        switch (mode) {
            case 6: // line in
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7: // aux in
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            default:
                break;
        }


        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Pops this fragment off the back stack and plays the slide-out animation on the hosting
        // activity.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);

        // The surround row is shown only when Constans.MCU equals "BP", ignoring case; otherwise
        // it takes no space.
        if (Constans.MCU.equalsIgnoreCase("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not change its own icon. The icon changes only when the device
                // answers with a frame whose bytes 3 and 4 are 0x8B 0x0C, handled in readMSG.
                DarkModeActivity.sendmessage(Constants.surround, "PAS_8EF28_AuxLineInFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        //button menu
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int widthSidebar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new popup is built on every tap and kept in the field so onDestroy can dismiss
                // the latest one.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, widthSidebar);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of addMenuItem: 0 change device, 1 karaoke, 2
                        // record, 3 turn off.
                        switch (position) {
                            case 0:
                                // Resets the shared current mode and opens the device list with
                                // request code 99. It then sets the change-device flag and leaves
                                // this screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            case 1:
                                Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaraoke, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;

                            case 2:
                                Intent intentRecord = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(intentRecord, 99);
                                break;

                            case 3:
                                // standby
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            default:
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

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // Mute is handled by the fragment's own onClick rather than an inner listener.
        btnMute.setOnClickListener(this);

        //Super Bass
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSuperbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intentSuperbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // The slider runs from 0 to 30, and each value is cast to char before being passed to
        // setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar still process the same event, so its thumb and
                // progress keep updating.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The listener runs before the SeekBar handles the move, so the progress
                        // read here comes from the previous event. The delayed send on release
                        // covers the final value. For example, dragging from 12 to 13 sends 13
                        // once, and further moves that stay at 13 send nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms, incoming reports may move the slider again and the final
                        // progress is sent. This gives the device time to settle before its
                        // reports are shown.
                        Handler handlerVolume = new Handler();
                        handlerVolume.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });
        return view;
    }
    /**
     * Logs the "title" extra and hands the "databuff" byte array to readMSG. Delivery happens on
     * the main thread, so readMSG can touch views directly.
     */
    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    public void readMSG(byte[] msg) {
        // Frames that are null or shorter than 5 bytes are ignored.
        if (msg == null || msg.length < 5) {
            return;
        }
        // Bytes 3 and 4 together select the kind of frame, and the payload starts at byte 5.
        byte head0 = msg[3];
        byte head1 = msg[4];
        try {
            // In this frame, byte 5 is the mute state (0 shows the normal volume icon, anything
            // else the muted icon) and byte 6 is the volume. The volume is applied to the slider
            // only while the user is not dragging it.
            if (head0 == (byte) 0x8B && head1 == (byte) 0x05) {
                int mute = DarkModeActivity.hexToInt(msg[5]);
                int volume = DarkModeActivity.hexToInt(msg[6]);
                if(flagVolume){
                    seekBarVol.setProgress(volume);
                }
                if(mute==0){
                    btnMute.setImageResource(R.drawable.ic_volume);
                }else{
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (head0 == (byte) 0x8B && head1 == (byte) 0x0B) {
                // Byte 5 is kept as the bazzoke status; byte 6 is converted but its result is not
                // used.
                int bazzoke = DarkModeActivity.hexToInt(msg[5]);
                DarkModeActivity.hexToInt(msg[6]);
                String name = Constans.DEVICE_NAME;
                // Only device names starting with "PMA" are handled here. With SOFTWARE_TYPE "A"
                // the status is only logged. Otherwise, a change in status resets Constans.BAZZOKE
                // to 0 and records the new status, so repeated frames with the same value do
                // nothing.
                if (name.substring(0, 3).equals("PMA")) {
                    if (Constans.SOFTWARE_TYPE.equals("A")) {
                        Log.e(TAG, "readMSG() returned: " + bazzoke);
                    } else {
                        if (bazzoke != Constans.LAST_STATUS_BAZZOKE) {
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = bazzoke;
                        }
                    }
                } else {//PAS
                }
            }
            // Both 0x81 0x02 and 0x81 0x03 frames carry a mode in byte 5. Mode 7 is ignored. Any
            // other mode is stored as the "mode" extra in the activity's result, which the caller
            // receives when the activity finishes. Setting the result here does not finish the
            // activity.
            if (head0 == (byte) 0x81 && head1 == (byte) 0x02) {
                int mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG1: " + mode);
                switch (mode) {
                    case 7:
                        break;
                    default:
                        Intent intent = new Intent();
                        intent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        break;
                }
            } else if (head0 == (byte) 0x81 && head1 == (byte) 0x03) {
                int mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG2: " + mode);
                switch (mode) {
                    case 7:
                        break;
                    default:
                        Intent intent = new Intent();
                        intent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        break;
                }
            } else if (head0 == (byte) 0x8B && head1 == (byte) 0x0C) {
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(msg));
                int temp = DarkModeActivity.hexToInt(msg[5]);
                Log.e("PAS_8EF28_AuxLineInFragment", "surround: "+temp );
                if(temp==0){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if(temp==1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
        } catch (Exception x) {
        }
    }


    /**
     * Any exception while reading a frame is swallowed, so the rest of that frame is skipped and
     * the screen keeps its previous state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup if one was ever shown, then unregisters the receiver that was added
        // in onCreateView.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        requireContext().unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. The bazzoke case resets Constans.BAZZOKE before sending, matching
        // the reset that readMSG applies on a status change.
        switch (v.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            case R.id.bazzoke:
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
        }
    }
}
