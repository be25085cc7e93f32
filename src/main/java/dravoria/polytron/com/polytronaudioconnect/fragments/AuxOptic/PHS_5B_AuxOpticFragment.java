/*
 * Shows the control screen for the aux, optical and USB-audio sources and keeps it in step with
 * the connected device. Button taps and seek bar drags send fixed or built command packets through
 * DarkModeActivity.sendmessage. Replies arrive as byte arrays in "sendingmessage" broadcasts,
 * which the receiver hands to readMSG; readMSG then updates the icons, the seek bar and the
 * hosting activity's result. The flagVolume field is shared between the seek bar touch handler and
 * readMSG, so the device's volume reports do not pull the bar away from the user's finger.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PHS_5B_AuxOpticFragment extends Fragment implements View.OnClickListener {
    /**
     * Used as the log tag and also passed as the second argument of every sendmessage call made
     * here.
     */
    private static String TAG = PHS_5B_AuxOpticFragment.class.getName();

    /**
     * Set by readMSG to the micprior string followed by " On" when the reply value is 0x00, or "
     * Off" when it is 0x01.
     */
    String MicPrior;
    private View view;
    private ImageButton btnBack, btnPopupMenu, btnMute, btnEq;
    private ImageButton VolUp, VolDown;
    private ImageButton btnSurround, btnBazzoke, btnDesktopMode;
    private SeekBar SeekBarVol;
    private ImageView imvAlbumArt;

    private TextView txtSourceMode;
    /**
     * volumeNow is the last level sent while dragging. mode starts from the saved preference and
     * is overwritten by source-mode replies.
     */
    private int volumeNow, mode;
    /**
     * When true, readMSG may move the seek bar. It is false from touch-down until 500 ms after the
     * finger is lifted.
     */
    private boolean flagVolume = true;
    private FiraPopupMenu firaPopupMenu;
    LinearLayout layoutSurround;
    private Button mNavigation;

    /**
     * Decodes one reply packet from the device and updates the views that match it; null or
     * packets shorter than six bytes are ignored.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 6) {
            return;
        }
        // Bytes 3 and 4 together pick the kind of reply, and its values start at byte 5.
        byte priority = msg[3];
        byte sub1 = msg[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(msg));
        // Any exception thrown while handling a packet is caught below and dropped, so processing
        // of that packet simply stops at that point.
        try {
            // Volume reply: byte 5 holds the mute state and byte 6 the level, which goes straight
            // into the seek bar whose maximum is 30.
            if (priority == (byte) 0x8B && sub1 == 0x05) {
                int volumeMute = DarkModeActivity.hexToInt(msg[5]);
                int VolumeLevel = DarkModeActivity.hexToInt(msg[6]);

                //Set Seekbar
                if (flagVolume) {
                    // Skipped while the user is dragging, so the bar does not jump back to an
                    // older reported level.
                    Log.e(TAG, "readMSG: vol " + VolumeLevel);
                    SeekBarVol.setProgress(VolumeLevel);
                }
                //Check response packet mute
                if (volumeMute == 0x00) {
                    // Only 0x00 shows the normal volume icon; any other value shows the muted
                    // icon.
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            }else if (priority == (byte) 0x84 && sub1 == 0x2B) {
                // Mic priority reply; values other than 0x00 and 0x01 leave MicPrior unchanged.
                int MicPrioVal = DarkModeActivity.hexToInt(msg[5]);
                if(MicPrioVal == 0x00){
                    MicPrior = getString(R.string.micprior)+  " On";
                }else if(MicPrioVal == 0x01){
                    MicPrior = getString(R.string.micprior)+ " Off";
                }
            } else if (priority == (byte) 0x8B && sub1 == 0x0B) {
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(msg));
                // Combined reply: byte 5 is the bazzoke state, where any nonzero value shows the
                // on icon, and byte 6 is surround, where only 0 or 1 change the icon.
                int bazz = DarkModeActivity.hexToInt(msg[5]);
                int surround = DarkModeActivity.hexToInt(msg[6]);
                Log.e(TAG,  "surround: "+ surround);

                //Check response packet bazzoke
                if (bazz == 0x00){
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                }else{
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                //Check response packet  surround
                Log.e(TAG,  "surround: "+ surround);

                if (surround == 0x00) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if(surround == 0x01) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (priority == (byte) 0x8B && sub1 == 0x0C) {
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(msg));
                // Surround-only reply carries its state in byte 5; values other than 0 and 1 leave
                // the icon as it was.
                int surround = DarkModeActivity.hexToInt(msg[5]);

                //Check response packet  surround
                Log.e(TAG,  "surround: "+ surround);

                if (surround == 0x00) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if(surround == 0x01) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
            // Source replies with sub-code 0x02 or 0x03 both store byte 5 in mode and put it under
            // the "mode" extra of the activity result, so the caller that started the hosting
            // activity can read the device's current source.
            if (priority == (byte) 0x81 && sub1 == 0x02) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG1: " + mode);
                if (mode != 7 || mode != 9) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (priority == (byte) 0x81 && sub1 == 0x03) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 7 || mode != 9) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
            // Desktop mode reply: byte 5 equal to 0x01 shows the on icon, 0x00 shows the off icon,
            // and any other value changes nothing.
            if ((priority == (byte) 0x84) && (sub1 == (byte) 0x44)) {
                Log.e(TAG, "DESKTOP MODE = " + String.format("%02X", (int) msg[5]));
                switch (msg[5]) {
                    case (byte) 0x01:
                        Log.e(TAG, "DESKTOP MODE = ON");
                        btnDesktopMode.setImageResource(R.drawable.ic_desktop_on);
                        break;
                    case (byte) 0x00:
                        Log.e(TAG, "DESKTOP MODE = OFF");
                        btnDesktopMode.setImageResource(R.drawable.ic_desktop_off);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the "databuff" byte array is decoded, and "title" is just logged. A broadcast without
     * databuff gives readMSG null, so it is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered before the view is built so replies to the first commands are not missed.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        view = inflater.inflate(R.layout.fragment_phs_5b_auxoptic, container, false);
        // The saved mode picks the source label and icon below.
        mode = PreferencesUtility.getMode();
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);

        btnDesktopMode = (ImageButton) view.findViewById(R.id.deskmode);
        // Clicking only sends the packet; the icon changes later, when the device's reply reaches
        // readMSG. The same holds for the bazzoke, surround and mute buttons.
        btnDesktopMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: KIRIM PAKET");
                DarkModeActivity.sendmessage(Constants.slave_set_deskmode,TAG);
            }
        });
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);

            }
        });
        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);

        // The surround row is shown only for the five listed device names, compared ignoring case,
        // and is removed from layout for every other device.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        // 7 selects aux, 8 optical and 9 USB audio; any other value keeps whatever text and image
        // the layout defines.
        switch (mode) {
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

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent eqIn = new Intent(getContext(), EqualizerActivity.class);
                // Opens the equalizer screen with request code 1 and a slide-in animation.
                startActivityForResult(eqIn, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point mPoint = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(mPoint);
                // Converts 244 dp to pixels for FiraPopupMenu; for example, at a display density
                // of 2.0 this gives 488.
                int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, dp);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order the items were added: 0 is change device and
                        // 1 is turn off.
                        switch (position) {
                            case 0:
                                // Change device resets DarkModeActivity.currentMode, opens the
                                // device list with request code 99, sets the FROMCHANGEDEVICE flag
                                // and then removes this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent changedevice = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(changedevice, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack(); //menghapus fragment
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Turn off sends the packet built by selectMode(0x11) and leaves
                                // this fragment on screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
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

        // Mute goes through this fragment's own onClick switch rather than an anonymous listener.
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


        // Progress therefore runs from 0 to 30, and each value is sent to setVolume as a char.
        SeekBarVol.setMax(30);
        // While dragging, incoming volume reports are ignored so they don't move the bar
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Touch-down stops incoming volume reports from moving the bar during the
                    // drag.
                    case MotionEvent.ACTION_DOWN: {
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A packet is sent only when progress differs from the last value sent;
                        // for example, move readings of 12, 12 and 13 send at most one packet for
                        // 12 and one for 13.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // After release, waits 500 ms before accepting reports again, then sends
                        // the final position once more so the device ends on the bar's value.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    }
                }
                // Returning false lets the SeekBar handle the same event itself, so dragging still
                // moves the thumb.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // After the base teardown, dismisses any popup that was created and unregisters the
        // receiver added in onCreateView so no more packets reach this fragment.
        super.onDestroy();
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();

        // unregister for messages
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handles clicks for views that use this fragment as their listener; in the code here, only
     * the mute button is set up that way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute:
                // Sends the mute command; the icon is updated only when the device's volume reply
                // is decoded by readMSG.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                break;
        }
    }
}
