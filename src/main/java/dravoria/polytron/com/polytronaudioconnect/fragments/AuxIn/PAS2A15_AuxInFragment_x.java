/*
 * Drives the aux-in screen of a connected speaker. Taps on its buttons, the popup menu and volume
 * drags become command messages sent through ModeActivity.sendmessage. Status packets arrive as
 * "sendingmessage" broadcasts, and readMSG parses them to update the volume bar, the mute icon and
 * the light button, or to set the host activity's result with a new mode. The receiver is
 * registered when the view is built and unregistered in onDestroy. The flagVolume field is shared
 * by the touch listener and readMSG, so volume reports from the device do not move the bar while
 * the user is dragging it.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS2A15_AuxInFragment_x extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Tag used for log lines and passed as the source tag with every sendmessage call.
     */
    private static String CT_AUX_IN = "AuxInFragment";

    /**
     * False while the volume bar is being touched and for 500 ms after release; readMSG moves the
     * bar only while it is true.
     */
    private boolean flagVolume = true;
    private SeekBar SeekBarVol;
    private ImageButton VolDown, VolUp, BtnLight, modeMenuButton;
    private ImageButton btnMute;
    private Button mNavigation;
    private ImageView icon;

    private FiraPopupMenu overflowMenu;

    /**
     * Last volume level sent during a drag, so a new level is sent only when the progress actually
     * changes.
     */
    private int volumeNow;

    private View view;

    /**
     * Each broadcast carries the raw packet in the "databuff" extra; the "title" extra is only
     * logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Packets are dispatched on the byte at index 3 (command) and the byte at index 4
     * (sub-command), and payload bytes start at index 5. Indexes 3 and 4 are read before the try,
     * so the buffer must hold at least five bytes; exceptions thrown later end up in the empty
     * catch.
     */
    public void readMSG(byte[] dataBuff) {
        byte cmd = dataBuff[3];
        byte subcmd = dataBuff[4];

        try {
            // Command 0x8b with sub-command 0x5 carries the mute state at index 5 and the volume
            // at index 6, both converted by ModeActivity.hexToInt.
            if (cmd == (byte) 0x8b && subcmd == (byte) 0x5) {
                int mute = ModeActivity.hexToInt(dataBuff[5]);
                int volumeNow = ModeActivity.hexToInt(dataBuff[6]);

                // Skipped while the user drags the bar, so a device report cannot jump the thumb
                // under their finger.
                if (flagVolume) {
                    SeekBarVol.setProgress(volumeNow);
                }

                // A mute value of 0 shows the volume icon; any other value shows the mute icon.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                }else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (cmd == (byte) 0x8b && subcmd == (byte) 0xb) {
                int selectLed = ModeActivity.hexToInt(dataBuff[5]);
                int colorLED = ModeActivity.hexToInt(dataBuff[6]);
                Constans.changeBgLight(BtnLight, colorLED);
            }

            // Command 0x81 is checked separately from the 0x8b chain. Sub-commands 0x2 and 0x3
            // both store any mode other than 7 as the activity result under "mode", which the
            // caller of the activity reads once it finishes.
            if (cmd == (byte) 0x81 && subcmd == (byte) 0x2) {
                int mode = ModeActivity.hexToInt(dataBuff[5]);
                Log.e(CT_AUX_IN, "readMSG1: " + mode);
                if (mode != 7) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                }
            } else if (cmd == (byte) 0x81 && subcmd == (byte) 0x3) {
                int mode = ModeActivity.hexToInt(dataBuff[5]);
                Log.e(CT_AUX_IN, "readMSG2: " + mode);
                if (mode != 7) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                }
            }

        } catch (Exception e) {

        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only broadcasts with the "sendingmessage" action reach readMSG.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a registered receiver has to declare whether it is exported; this one
            // is not exported.
            ContextCompat.registerReceiver(requireContext(), this.broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(this.broadcastReceiver, intentFilter);
        }

        view = inflater.inflate(R.layout.fragment_pas2a15_nowplaying_linein_auxin, container, false);

        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        BtnLight = (ImageButton) view.findViewById(R.id.light);

        icon = (ImageView) view.findViewById(R.id.album_art);
        icon.setImageResource(R.drawable.auxin_round_drawable);

        mNavigation = (Button) view.findViewById(R.id.nav_button);
        // The nav button shows ModeActivity.title, and tapping it pops this fragment off the back
        // stack.
        mNavigation.setText(ModeActivity.title);

        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point point = new Point();

                getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                // Converts 244 dp to pixels for the current screen, e.g. 488 px at a density of
                // 2.0.
                int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, popupWidth);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int clickedMenuItem, long notNeeded) {
                        // Positions follow the order of the addMenuItem calls: 0 change device, 1
                        // equalizer, 2 karaoke, 3 turn off.
                        switch (clickedMenuItem) {
                            case 0:
                                // Resets the shared current mode to 0 and returns mode -1 to the
                                // caller before finishing the activity.
                                ModeActivity.currentMode = 0;
                                Intent mIntent0 = new Intent();
                                mIntent0.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, mIntent0);
                                getActivity().finish();
                                break;
                            case 1:
                                Intent intent1 = new Intent(getContext(), ListEqualizerActivity.class);
                                // The equalizer and karaoke screens are both started with request
                                // code 1.
                                startActivityForResult(intent1, 1);
                                break;
                            case 2:
                                Intent intent2 = new Intent(getContext(), ListKaraokeActivity.class);
                                startActivityForResult(intent2, 1);
                                break;
                            case 3:
                                // Sends the mode-select command built from 0x11, then leaves this
                                // screen.
                                ModeActivity.sendmessage(ModeActivity.selectMode(0x11), CT_AUX_IN);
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

        // The light button sends one command on a tap and another on a long press, both handled by
        // this fragment's onClick and onLongClick.
        BtnLight.setOnClickListener(this);
        BtnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(Constants.voldown, CT_AUX_IN);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(Constants.volup, CT_AUX_IN);
            }
        });

        // The bar's range is 0 to 30, and its progress is sent unchanged as the volume level.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar handle each event after this listener, so
                // getProgress here reflects the position set by earlier events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // On release, waits 500 ms, then re-enables device updates and sends the
                        // final progress. This way the last position is delivered even if no move
                        // changed the value; e.g. a tap that lands at 20 sends setVolume(20) once.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_AUX_IN);
                            }
                        }, 500);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Sends only when the level differs from the last one sent: moves reading
                        // 12, 13, 13 after a last sent 12 send setVolume(13) once.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_AUX_IN);
                        }
                        break;
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the popup if one was opened, then removes the receiver registered in
        // onCreateView.
        if (overflowMenu != null)
            overflowMenu.dismiss();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bazzoke:
                // Resets Constans.BAZZOKE to 0 before the bazzoke command is sent.
                Constans.BAZZOKE = 0;
                ModeActivity.sendmessage(Constants.bazzoke, CT_AUX_IN);
                break;
            case R.id.light:
                ModeActivity.sendmessage(Constants.surround, CT_AUX_IN);
                break;
            case R.id.mute:
                ModeActivity.sendmessage(Constants.mute, CT_AUX_IN);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.light:
                ModeActivity.sendmessage(Constants.random_color, CT_AUX_IN);
                break;
        }
        // Returning true marks the long press as consumed, so no click follows it on the light
        // button.
        return true;
    }
}
