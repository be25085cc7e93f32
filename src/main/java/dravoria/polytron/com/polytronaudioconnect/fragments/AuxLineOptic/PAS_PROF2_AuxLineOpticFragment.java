/*
 * Drives the now-playing screen for the line, aux, optical and USB-audio sources: it shows the
 * current source, sends volume, mute and menu commands through DarkModeActivity.sendmessage, and
 * updates itself from device replies. Replies arrive as "sendingmessage" broadcasts whose byte
 * payload goes to readMSG, which updates the volume bar, the mute icon and the mic-priority label.
 * The touch handler and readMSG share volumeNow and flagVolume, so replies do not move the bar
 * while the user drags it. The receiver is registered in onCreateView and unregistered in
 * onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ToneMicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_PROF2_AuxLineOpticFragment extends Fragment implements View.OnClickListener{
    /**
     * Log tag, and also the sender tag passed with every sendmessage call.
     */
    private static String TAG = "AuxLineFragment";
    private ImageButton btnMute, btnBack, btnPopupMenu, VolDown, VolUp;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * Source mode read from PreferencesUtility in onCreateView; only 6 to 9 change the label and
     * icon.
     */
    private int mode;
    private SeekBar SeekBarVol;
    private RelativeLayout volLayout;

    private View view;
    /**
     * Last volume value, either reported by the device or sent from the bar; ACTION_MOVE compares
     * against it to skip repeat sends.
     */
    private int volumeNow;
    /**
     * False from touch-down until 500 ms after release; while false, readMSG still records the
     * reported volume but leaves the bar where it is.
     */
    private boolean flagVolume = true;
    /**
     * Mic-priority menu label, set only by readMSG on a 0x84/0x2B reply, so it stays null until
     * such a reply has arrived.
     */
    private String MicPrior;

    /**
     * Kept as a field so onDestroy can dismiss a menu that is still showing.
     */
    private FiraPopupMenu firaPopupMenu;
    /**
     * Accepts only the "sendingmessage" action, registered as not exported in onCreateView.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // A missing "databuff" extra yields null, and readMSG then swallows the resulting
            // exception.
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };

    /**
     * Parses one device reply, with byte 3 as the command and byte 4 as the sub-command. Any
     * exception, such as a buffer shorter than seven bytes or a null buffer, is caught and
     * ignored, so the bad message changes nothing.
     */
    public void readMSG(byte[] buff) {
        try {
            byte p0 = buff[3];
            byte p1 = buff[4];

            // A 0x8B/0x05 reply carries the mute state in byte 5 and the volume in byte 6.
            if (p0 == (byte) 0x8B) {

                if (p1 == (byte) 0x05) {
                    int p3 = DarkModeActivity.hexToInt(buff[5]); //mute
                    int p4 = DarkModeActivity.hexToInt(buff[6]); //vol
                    // Updated even during a drag, so the next ACTION_MOVE compares against the
                    // device's value and sends again if the thumb differs.
                    volumeNow=p4;
                    if (flagVolume) {
                        Log.e(TAG, "readMSG: vol " + p4);

                        SeekBarVol.setProgress(p4);
                    }

                    // Zero shows the normal volume icon; any other value shows the muted icon.
                    if (p3 == 0x00) {
                        btnMute.setImageResource(R.drawable.ic_volume);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off);
                    }


                }
            } else if(p0==(byte)0x84 && p1==(byte)0x2B){
                // Byte 5 of 0x00 gives the "on" suffix and 0x01 gives "off"; other values keep the
                // previous label.
                int p3 = DarkModeActivity.hexToInt(buff[5]);

                if(p3==0x00){
                    MicPrior=getString(R.string.micprior)+" on";
                }else if(p3==0x01){
                    MicPrior=getString(R.string.micprior)+" off";
                }
            }



            // Independent of the chain above, this branch only logs byte 5 for 0x81/0x02 and
            // 0x81/0x03 replies.
            if (p0 == (byte) 0x81 && p1 == (byte) 0x02) {

                int p3 = DarkModeActivity.hexToInt(buff[5]);

                Log.e(TAG, "readMSG1: " + p3);

            }else if (p0 == (byte) 0x81 && p1 == (byte) 0x03) {

                int p3 = DarkModeActivity.hexToInt(buff[5]);



                Log.e(TAG, "readMSG2: " + p3);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Mandatory Constructor
     */
    public PAS_PROF2_AuxLineOpticFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is registered before inflation, so a reply that arrives now can reach
        // readMSG before the views are assigned; the exception catch in readMSG absorbs it.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        view = inflater.inflate(R.layout.fragment_pasprof2_nowplaying_auxlineoptic_in, container, false);
        mode = PreferencesUtility.getMode();
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        volLayout = (RelativeLayout) view.findViewById(R.id.control_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);

        // The volume row becomes visible only for these two device names; otherwise it keeps the
        // visibility the layout gives it.
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")){
            volLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        // The step buttons send fixed commands and leave the bar alone; the bar moves only when
        // the device reply reaches readMSG.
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

        // The bar runs from 0 to 30, and the progress is sent as a char, so each value fits in one
        // byte.
        SeekBarVol.setMax(30);
        // Sends volume during the drag and once more after release. Returning false lets the
        // SeekBar still handle the touch and move its thumb.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Stops readMSG from moving the thumb while the finger is down.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging from 12 to 13 sends setVolume(13) once; further move events at
                        // 13 send nothing until the progress changes.
                        if(volumeNow!=((SeekBar)v).getProgress()){
                            volumeNow=((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 500 ms, replies may move the bar again, and the final position is
                        // sent once more, even when it equals the last value sent during the drag.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                }
                return false;
            }
        });

        Log.e(TAG, "onCreateView mode now: " + mode);

        // Modes 6, 7, 8 and 9 pick the line-in, aux-in, optical-in and USB-audio label and icon;
        // any other mode keeps what the layout shows.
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

            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;

        }

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backclick);
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(popupmenuclick);
        btnMute.setOnClickListener(this);

        return view;
    }

    private View.OnClickListener backclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pops this fragment off the back stack and slides it out to the right.
            getFragmentManager().popBackStack();
            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
        }
    };

    private View.OnClickListener popupmenuclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Sizes the popup at 244 dp, converted to pixels for the current screen density.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
            firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
            firaPopupMenu.addMenuItem(getString(R.string.change_device));
            if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
            }

            // Placed second, or third when the karaoke item comes first, which is why the click
            // handler's position numbers vary by device.
            firaPopupMenu.addMenuItem(MicPrior);

            if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")){
                firaPopupMenu.addMenuItem("Wireless Mic");
                firaPopupMenu.addMenuItem("Tone Mic");
            }


            firaPopupMenu.addMenuItem(getString(R.string.turn_off));

            // Menu positions depend on the device name, so each branch maps indexes on its own.
            // For PASPROF6/7 the items are change device 0, mic priority 1, wireless mic 2, tone
            // mic 3 and turn off 4. For PASPROF5 they are change device 0, karaoke 1, mic priority
            // 2 and turn off 3. For all others they are change device 0, mic priority 1 and turn
            // off 2.
            firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, long id) {
                    if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                        // Changing device resets DarkModeActivity.currentMode, opens the device
                        // list with request code 99, sets the FROMCHANGEDEVICE flag and pops this
                        // fragment.
                        if (position == 0) {
                            DarkModeActivity.currentMode = 0;
                            Intent intent1 = new Intent(PAS_PROF2_AuxLineOpticFragment.this.view.getContext(), DeviceListActivity.class);
                            startActivityForResult(intent1, 99);
                            Constans.FROMCHANGEDEVICE = true;
                            getFragmentManager().popBackStack();
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);


                        }else if(position == 1){
                            // Sends the toggle only; the label changes after the device replies
                            // with 0x84/0x2B.
                            DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);


                        }else if(position == 2){
                            Intent intent1 = new Intent(PAS_PROF2_AuxLineOpticFragment.this.view.getContext(), WirelessMicActivity.class);
                            startActivityForResult(intent1, 99);
                        } else if (position == 3) {
                            Intent intent1 = new Intent(PAS_PROF2_AuxLineOpticFragment.this.view.getContext(), ToneMicActivity.class);
                            startActivityForResult(intent1, 99);
                        }else if (position == 4) {
                            // The last item sends selectMode(17); this fragment stays on the back
                            // stack.
                            DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        }
                    }else{

                    if(position == 0){
                        DarkModeActivity.currentMode = 0;
                        Intent intent1 = new Intent(PAS_PROF2_AuxLineOpticFragment.this.view.getContext(), DeviceListActivity.class);
                        startActivityForResult(intent1, 99);
                        Constans.FROMCHANGEDEVICE = true;
                        getFragmentManager().popBackStack();
                        getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);


                    }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                        if(position == 1){
                            Intent intent = new Intent(getContext(), KaraokeActivity.class);
                            startActivityForResult(intent, 1);

                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        }else if(position == 2){
                            DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);


                        }else if (position == 3) {
                            DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        }
                    }else{

                        // Devices other than PASPROF5, 6 and 7 have no extra items, so mic
                        // priority is at 1 and turn off at 2.
                        if(position == 1){
                            DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);


                        } else if (position == 2) {
                            DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                            getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                        }
                    }
                    }
                }

                // Required by the listener interface; no action is attached to it.
                @Override
                public void onMenuItemClick() {
                }
            });
            firaPopupMenu.show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup exists only after the menu button has been tapped once.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Pairs with the registration in onCreateView, which stops further replies from reaching
        // this fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // Only the mute button is wired to this listener. The icon changes only when the device
        // reply reaches readMSG.
        if (view.getId() == R.id.mute) {
            DarkModeActivity.sendmessage(Constants.mute, TAG);
        }

    }

}
