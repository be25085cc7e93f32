/*
 * Runs the now-playing screen for wired input sources and keeps it in step with the connected
 * device. Device reports arrive as byte arrays in a "sendingmessage" broadcast, which is
 * registered in onCreateView and removed in onDestroy. readMSG decodes them into the volume bar,
 * the mute icon, the light button and the mic-priority menu label. Buttons, the popup menu and the
 * volume bar send commands through DarkModeActivity.sendmessage. The flagVolume field is shared by
 * the touch handler and readMSG so that incoming reports do not move the bar while the user is
 * dragging it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic;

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
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PTS2K25_AuxLineOpticInFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ImageButton
            btnBack,
            btnPopupMenu,
            btnSuperbass,
            btnEq,
            btnVolDown,
            btnVolUp,
            btnMute,
            butLight;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Mode number read from preferences in onCreateView. Only 6, 7 and 8 change the source label
     * and icon.
     */
    private int mode;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    private SeekBar seekBarVol;

    private static String TAG = "AuxLineFragment";
    /**
     * Last volume sent while dragging, so that repeated move events with the same progress send
     * nothing.
     */
    private int volumeNow;
    /**
     * True when device reports may move the volume bar. It is false from touch-down until 500 ms
     * after touch-up.
     */
    private boolean flagVolume = true;
    /**
     * Text for the second popup item, filled only by a mic-priority report. It stays null until
     * such a report arrives.
     */
    private String MicPrior;

    /**
     * Decodes one device report. Byte 3 selects the kind, byte 4 the sub-kind, and the payload
     * starts at byte 5. Any exception thrown while decoding is caught below and the report is
     * ignored.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        byte evenOpcLLckParams = data[3];
        byte evenParam = data[4];
        try {
            // The cast is needed because Java bytes are signed: 0x8B as an int is 139, but the
            // stored byte reads as -117, so an uncast comparison would never match.
            if (evenOpcLLckParams == (byte) (0x8B) && evenParam == 0x05) {
                int mutevalue = DarkModeActivity.hexToInt(data[5]);

                int volume = DarkModeActivity.hexToInt(data[6]);

                // Skipped while the user is dragging, otherwise a late report would snap the thumb
                // back under their finger.
                if (flagVolume)
                    seekBarVol.setProgress(volume);
                // A payload of 0 shows the unmuted icon, and any other value shows the muted one.
                if (mutevalue == 0x00)
                    btnMute.setImageResource(R.drawable.ic_volume);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off);
            }

            else if (evenOpcLLckParams == (byte) (0x84) && evenParam == 0x2b) {
                int micprior = DarkModeActivity.hexToInt(data[5]);
                if (micprior == 0x00){
                    // A value of 0 gives "on" and 1 gives "off". Any other value keeps the
                    // previous label.
                    MicPrior = getString(R.string.micprior) + " on";
                }
                else if (micprior == 1)
                    MicPrior = getString(R.string.micprior) + " off";
            }

            else if (evenOpcLLckParams == (byte) (0x8B) && evenParam == 0x0B) {
                int valueLight = DarkModeActivity.hexToInt(data[6]);
                Log.e(TAG, "readMSG Light: " + valueLight);
                // Byte 6 holds the light value, and changeBgLight restyles the light button from
                // it.
                Constans.changeBgLight(butLight, valueLight);
            }

            // Starts a second, independent if chain. The 0x81 reports are only logged and change
            // no view.
            if (evenOpcLLckParams == (byte) (0x81) && evenParam == 0x02) {
                int volume = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + volume);
            }

            else if (evenOpcLLckParams == (byte) (0x81) && evenParam == 0x03) {
                int mute = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + mute);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards the "databuff" byte array of each "sendingmessage" broadcast to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB","onReceive: "+intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        IntentFilter refresh = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, refresh, ContextCompat.RECEIVER_NOT_EXPORTED);
        view = inflater.inflate(R.layout.fragment_pts2k25_nowplaying_linein_auxin_opticalin, container, false);
        mode = PreferencesUtility.getMode();
        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        seekBarVol = view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        butLight = view.findViewById(R.id.light);
        btnSuperbass = view.findViewById(R.id.btn_superbass);

        Log.e(TAG, "onCreateView mode now: "+mode );
        // Any other mode leaves the layout's default label and image.
        switch(mode) {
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
            public void onClick(View view) {
                // Leaves this screen by popping the fragment back stack, then plays the slide-out
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                // Opens the equalizer with request code 1. The superbass button below uses the
                // same code.
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });


        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the menu width. For example, at density 2.0 the
                // width is 488 px.
                int widthSlideMenu = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // The menu is rebuilt on every tap, so its mic-priority label reflects the latest
                // report.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, widthSlideMenu);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(MicPrior);

                // The Record item is added only for the four listed device names when the MCU is
                // "BP". This changes the positions of the items that follow.
                if(Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")){
                    if(Constans.MCU.equals("BP")) firaPopupMenu.addMenuItem("Record");
                }

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long duration) {

                        // This condition matches the one that added Record. With Record present
                        // the positions are 0 change device, 1 mic, 2 record and 3 standby;
                        // without it standby is at 2.
                        if((Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) && Constans.MCU.equals("BP")){
                            if(Constans.MCU.equals("BP")){

                                if (position == 0) {
                                    // Resets the shared current mode and flags the change-device
                                    // path before opening the device list. This fragment is then
                                    // popped off the back stack.
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(PTS2K25_AuxLineOpticInFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);

                                } else if (position == 1){
                                    // mic on/off
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                                }
                                else if (position == 2){
                                    // record
                                    Intent intent = new Intent(PTS2K25_AuxLineOpticInFragment.this.view.getContext(), RecordActivity.class);
                                    startActivityForResult(intent, 99);
                                } else if (position == 3) {
                                    // standby
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                }

                            }
                        } else {
                            // Three-item menu: 0 change device, 1 mic priority, 2 standby.
                            if(position == 0){
                                // dari line in ke changedevice
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PTS2K25_AuxLineOpticInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);

                            }
                            else if(position == 1){
                                // mic priority on/off command
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                            }
                            else if (position == 2){
                                // standby
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            }
                        }

                    }
                });
                firaPopupMenu.show();
            }
        });




        // Mute is handled by this fragment's own onClick.
        btnMute.setOnClickListener(this);
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });
        // Long-pressing sends random_color. Returning true consumes the press, so the tap handler
        // does not also send next_color.
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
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
        // Limits progress to 0–30, and that value is sent as a char through setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Re-enables device reports and sends the final progress 500 ms after the
                        // finger lifts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // Blocks incoming volume reports from moving the bar during the drag.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Sends only when progress changes. For example, dragging from 10 to 12
                        // sends 11 and 12 once each, however many move events arrive.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                // Returning false lets the SeekBar still handle the touch and move its thumb.
                return false;
            }
        });


        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(firaPopupMenu != null) firaPopupMenu.dismiss();
        // Pairs with the registration in onCreateView, so the receiver stops calling readMSG after
        // the fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // Only the mute button is wired to this listener. The icon itself changes only when the
        // device reports back.
        if (view.getId() == R.id.mute) {
            DarkModeActivity.sendmessage(Constants.mute, TAG);
        }

    }
}
