/*
 * Shows the now-playing screen for a line-in, aux, optical or USB audio source and works as a
 * remote for the connected speaker. Button taps and seek bar drags go out as command frames
 * through DarkModeActivity.sendmessage. Status frames come back as byte arrays in local broadcasts
 * with the action "sendingmessage", and readMSG parses them to refresh the volume, mute, bazzoke,
 * light and surround views. Which controls appear depends on Constans.DEVICE_NAME. The receiver is
 * registered when the view is created and unregistered in onDestroy, and flagVolume ties the touch
 * handling to the parser so a drag is not overwritten by incoming volume reports.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * The shared onClick handles the bazzoke, light and mute buttons by view id, and onLongClick
 * handles only the light button; the other buttons get their own anonymous listeners in
 * onCreateView.
 */
public class AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private static String TAG = "AuxLineFragment";
    /**
     * Holds the inflated root so the popup menu handler can take a Context from it when it starts
     * DeviceListActivity.
     */
    private View view;
    private ImageButton btnBack, btnVolDown, btnVolUp, btnMute, btnBazzoke, btnLight, btnEq, btnSurround, btnPopupMenu;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private LinearLayout layoutEq, layoutLight, layoutSurround;
    private SeekBar seekBarVol;
    /**
     * Starts from PreferencesUtility.getMode() and is overwritten by mode frames in readMSG; the
     * source label is chosen from DarkModeActivity.currentMode, not from this field.
     */
    private int mode;

    /**
     * Built anew on every tap of the menu button and kept only so onDestroy can dismiss the last
     * one shown.
     */
    private FiraPopupMenu firaPopupMenu;


    /**
     * While false, readMSG does not move the seek bar; the touch listener clears it on finger down
     * and sets it again 500 ms after finger up.
     */
    private boolean flagVolume = true;
    /**
     * Last progress sent during a drag, so ACTION_MOVE sends a command only when the value
     * actually changes.
     */
    private int volumeNow;


    /**
     * Receives every broadcast with the "sendingmessage" action and passes its "databuff" byte
     * array to readMSG; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Picks the handler from the main and sub command bytes at indexes 3 and 4, and reads payload
     * values from index 5 onward. A null array or one shorter than 5 bytes is ignored.
     */
    public void readMSG(byte[] messages) {
        if (messages == null || messages.length < 5) {
            return;
        }
        byte receive_main = messages[3];
        byte receive_sub = messages[4];
        try {
            if (receive_main == (byte) 0x8B && receive_sub == (byte) 0x05) {
                // A mute byte of zero shows the normal volume icon, and any other value shows the
                // muted icon.
                int _mute = DarkModeActivity.hexToInt(messages[5]);
                int _volume = DarkModeActivity.hexToInt(messages[6]);

                // Skipped while the user is dragging, so incoming reports do not pull the thumb
                // away from the finger.
                if (flagVolume) {
                    seekBarVol.setProgress(_volume);
                }

                if (_mute == 0x00) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }

            } else if (receive_main == (byte) 0x8B && receive_sub == (byte) 0x0B) {
                //bazzoke light

                Log.e(TAG, "bazzoke light : " + DarkModeActivity.bytesToHex(messages));

                // Byte 5 is the bazzoke state and byte 6 the light colour value, which is passed
                // on to Constans.changeBgLight for every device name.
                int _bazzoke = DarkModeActivity.hexToInt(messages[5]);
                int _baseColor = DarkModeActivity.hexToInt(messages[6]);

                if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {

                    if (Constans.SOFTWARE_TYPE.equals("A")) {

                        Log.e(TAG, "readMSG() returned: " + _bazzoke);
                        if (_bazzoke == 0x00) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }

                    } else {
                        // Constans.BAZZOKE is cleared whenever the reported state differs from the
                        // last reported one, and the onClick handler also clears it. The icon
                        // shows off only when both are zero. For example, if the last state was 1
                        // and a frame reports 0, BAZZOKE is reset to 0 and the off icon appears.
                        if (_bazzoke != Constans.LAST_STATUS_BAZZOKE) {
                            Constans.BAZZOKE = 0;
                        }
                        Constans.LAST_STATUS_BAZZOKE = _bazzoke;

                        if (_bazzoke == 0x00 && Constans.BAZZOKE == 0x00) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    }

                } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {

                }

                Constans.changeBgLight(btnLight, _baseColor);

            } else if (receive_main == (byte) 0x8B && receive_sub == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(messages));
                int surroundType = DarkModeActivity.hexToInt(messages[5]);
                Log.e(TAG, "surround: " + surroundType);

                // Only values 0 and 1 change the icon; any other surround value leaves it
                // unchanged.
                if (surroundType == 0x00) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surroundType == 0x01) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }

            }
            // Starts a separate if chain from the 0x8B checks above, but the two can't both match
            // because the main byte differs. Both mode frames store byte 5 and return it to the
            // host activity as the "mode" extra of its result.
            if (receive_main == (byte) 0x81 && receive_sub == (byte) 0x02) {
                mode = DarkModeActivity.hexToInt(messages[5]);
                Log.e(TAG, "readMSG1: " + mode);
                Intent intent = new Intent();
                intent.putExtra("mode", mode);
                getActivity().setResult(Activity.RESULT_OK, intent);
            } else if (receive_main == (byte) 0x81 && receive_sub == (byte) 0x03) {
                mode = DarkModeActivity.hexToInt(messages[5]);
                Log.e(TAG, "readMSG2: " + mode);
                Intent intent = new Intent();
                intent.putExtra("mode", mode);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On API 33 and higher the receiver must be registered with an export flag, so
        // ContextCompat registers it as not exported; older versions use the plain call.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
        view = inflater.inflate(R.layout.fragment_nowplaying_linein_auxin, container, false);
        mode = PreferencesUtility.getMode();

        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        seekBarVol = view.findViewById(R.id.seekbar_volume);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSurround = view.findViewById(R.id.surround);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        layoutEq = view.findViewById(R.id.layout_eq);
        layoutLight = view.findViewById(R.id.layout_light);
        layoutSurround = view.findViewById(R.id.layout_surround);

        // The three visibility blocks run in order, and the last one alone decides the surround
        // row. The first block's choice for surround is always replaced, so it lasts only for the
        // light row, which stays hidden on the PMA9310 models.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310BP")) {
            layoutLight.setVisibility(View.GONE);
            layoutSurround.setVisibility(View.GONE);
        }

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321")) {
            layoutEq.setVisibility(View.VISIBLE);
        } else {
            layoutEq.setVisibility(View.GONE);
        }

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9320") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9521") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        Log.e(TAG, "onCreateView mode now: " + mode);

        // Values 6 to 9 choose the label and icon for line-in, aux-in, optical and USB audio. Any
        // other value leaves the layout's defaults.
        switch (DarkModeActivity.currentMode) {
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

        btnBack = view.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);

            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());
                int popupWidthDp = 244;
                // Converts the popup width from dp to pixels for the current screen density; at
                // density 2.0, 244 dp gives 488 px.
                int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupWidthDp, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, widthPx);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // PMA9507 gets four items, so positions 0 to 3 mean change device, karaoke,
                // equalizer and turn off. Every other device gets two items, so position 1 there
                // is turn off, and the click handler below must keep the same order.
                if (Constans.DEVICE_NAME.equals("PMA9507")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                    firaPopupMenu.addMenuItem(getString(R.string.equalizer_lower));
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {

                        if (Constans.DEVICE_NAME.equals("PMA9507")) {
                            if (position == 0) {
                                // Changing device resets the shared source mode to 0, starts
                                // DeviceListActivity with request code 99, raises
                                // Constans.FROMCHANGEDEVICE and pops this fragment off the back
                                // stack.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);

                            } else if (position == 1) {
                                Intent intentTemp = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentTemp,1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                Intent intentTemp = new Intent(getContext(), EqualizerActivity.class);
                                startActivityForResult(intentTemp,1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 3) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

                            }
                        } else {
                            if (position == 0) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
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
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent,1);
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);

            }
        });


        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the surround command; the icon changes when the speaker's surround
                // status frame reaches readMSG.
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnBazzoke.setOnClickListener(this);

        btnLight.setOnClickListener(this);
        btnLight.setOnLongClickListener(this);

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


        // Progress runs from 0 to 30, and each value is cast to char and sent as the volume
        // through DarkModeActivity.setVolume.
        seekBarVol.setMax(30);

        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, the final progress is sent again 500 ms later. For
                        // example, dragging from 10 to 12 sends 11 and 12 while moving, then 12
                        // once more, and then incoming reports may move the thumb again.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), TAG);

                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            //mengirim data ketika volume di ubah

                            volumeNow = ((SeekBar) view).getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);

                        }
                        break;
                }

                // Returns false so the SeekBar still handles the touch itself and moves its thumb.
                return false;
            }
        });

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(firaPopupMenu!=null) firaPopupMenu.dismiss();
        // Undoes the registration made in onCreateView, so readMSG gets no more frames once the
        // fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bazzoke:
                // Clears the shared bazzoke flag before sending the toggle, so the icon state then
                // follows only what the speaker reports.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);

                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        switch (view.getId()) {
            case R.id.light:
                // Returns true to consume the long press, so a long press on the light button does
                // not also fire the next-colour click.
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the karaoke, equalizer and device list activities are only logged here.
        Log.e(TAG, "req : " + requestCode + " result : " + resultCode);
    }

}
