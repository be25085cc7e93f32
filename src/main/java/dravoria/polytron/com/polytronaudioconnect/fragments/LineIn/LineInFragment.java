/*
 * Shows volume, mute, bazzoke and light controls for an aux-in source screen and keeps them in
 * step with the connected device. Device frames arrive as "sendingmessage" broadcasts, registered
 * in onCreateView and unregistered in onDestroy, and readMSG turns them into seek bar and icon
 * updates or into an activity result that reports a source change. Button taps, the light long
 * press and seek bar drags send command arrays through DarkModeActivity.sendmessage. The touch
 * listener and readMSG share flagVolume, so volume reports from the device do not move the bar
 * while the user is dragging it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.LineIn;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Serves as the click listener for the bazzoke, light and mute buttons and as the long-click
 * listener for light, dispatching on view id in each case.
 */
public class LineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View view;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnVolUp, btnVolDown, btnPopupMenu, btnMute, btnBazzoke, btnLight;
    private ImageButton btnBack;
    private ImageView imvAlbumArt;
    private SeekBar seekBarVol;
    /**
     * While true, readMSG may apply the device volume to the seek bar. It is cleared on touch down
     * and set again 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Last volume sent during a drag. A move event only sends when the progress differs from this
     * value, so repeated moves within one step send nothing.
     */
    private int volumeNow;

    /**
     * Used both as the log tag and as the second argument of every sendmessage call in this class.
     */
    private static String CT_LINE_IN = "LineInFragment";
    private TextView txtSourceMode;

    /**
     * Dispatches on byte 3 (flag) and byte 4 (sub-code) of a frame. These two bytes are read
     * before the try, so data must hold at least five bytes. Any exception inside the try, such as
     * a missing byte 5 or 6, is dropped and leaves the screen as it was.
     */
    public void readMSG(byte[] data) {

        byte flag = data[3];
        byte m = data[4];


        try {

            // Flag 0x8B with sub-code 0x05 carries the mute state in byte 5 and the volume in byte
            // 6, and each is converted with hexToInt.
            if (flag == (byte) 0x8B && m == (byte) 0x05) {

                int muted = DarkModeActivity.hexToInt(data[5]);
                int vol = DarkModeActivity.hexToInt(data[6]);

                // This is skipped while the user touches the bar, so a report of an older level
                // cannot pull the thumb back in the middle of a drag.
                if (flagVolume)
                    seekBarVol.setProgress(vol);

                // Zero shows the normal volume icon, and any other value shows the muted icon.
                if (muted == 0)
                    btnMute.setImageResource(R.drawable.ic_volume);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off);


            } else if (flag == (byte) 0x8B && m == (byte) 0x0B) {

                // Sub-code 0x0B carries the bazzoke state in byte 5 and the light state in byte 6.
                int bazzoke = DarkModeActivity.hexToInt(data[5]);
                int light = DarkModeActivity.hexToInt(data[6]);

                // Only device names starting with PMA update the bazzoke icon, while PAS names
                // reach only the light update. For a name shorter than three characters, substring
                // throws and the catch skips the light update as well.
                if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                    // On software type "A" the icon mirrors byte 5 directly, with 0 meaning off
                    // and anything else meaning on.
                    if (Constans.SOFTWARE_TYPE.equals("A")) {
                        Log.e(CT_LINE_IN, "readMSG() returned: " + bazzoke);
                        if (bazzoke == 0) {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        } else {
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                        }
                    } else {
                        // A report that differs from LAST_STATUS_BAZZOKE resets the shared
                        // Constans.BAZZOKE to 0 and stores the new state. For example, with a
                        // stored 1 and a report of 0, BAZZOKE becomes 0, so the check below shows
                        // the off icon even if BAZZOKE was non-zero before.
                        if (bazzoke != Constans.LAST_STATUS_BAZZOKE){
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = bazzoke;
                        }

                        if (bazzoke == 0 && Constans.BAZZOKE == 0)
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                        else
                            btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                }
                // This runs for every 0x8B/0x0B frame that gets past the name checks, for any
                // device name, and passes byte 6 to Constans.changeBgLight.
                Constans.changeBgLight(btnLight, light);
            }

            // This is a separate if rather than an else-if, but its flag differs from 0x8B, so at
            // most one branch acts on a given frame.
            if (flag == (byte) 0x81 && m == (byte) 0x02) {

                int mode = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_LINE_IN, "readMSG1: " + mode);

                // Any mode other than 0x06 is stored as the activity result under "mode". The
                // activity is not finished here, so the result only reaches the caller when
                // something else finishes it.
                if (mode != 0x06) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }

            } else if (flag == (byte) 0x81 && m == (byte) 0x03) {

                // Sub-code 0x03 does the same, taking byte 5 and storing it under the same "mode"
                // key.
                int keluaran = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_LINE_IN, "readMSG2: s" + keluaran);

                if (keluaran != 0x06) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", keluaran);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Passes the "databuff" byte array of each "sendingmessage" broadcast to readMSG, and only
     * logs the "title" extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        IntentFilter intentFilter1 = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        }


            view = inflater.inflate(R.layout.fragment_nowplaying_linein_auxin, container, false);
            // Each field is bound to its matching id (volume_up and volume_down), so the listeners
            // below send the command that matches the pressed view.
            btnVolDown = view.findViewById(R.id.volume_down);
            btnVolUp = view.findViewById(R.id.volume_up);
            btnMute = view.findViewById(R.id.mute);
            seekBarVol = view.findViewById(R.id.seekbar_volume);
            btnBazzoke = view.findViewById(R.id.bazzoke);
            btnLight = view.findViewById(R.id.light);

            imvAlbumArt = view.findViewById(R.id.album_art);
            txtSourceMode = view.findViewById(R.id.source_mode);
            // PMA9310, compared without regard to case, has its light button hidden.
            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310")) {
                btnLight.setVisibility(View.GONE);
            }
            btnBack = view.findViewById(R.id.btn_back);
            txtSourceMode.setText(getActivity().getResources().getString(R.string.source_auxin));
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves this screen by popping the fragment back stack and plays a slide-out
                    // animation.
                    getFragmentManager().popBackStack();
                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                }
            });

            btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
            btnPopupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());
                    // The popup width is 244 dp converted to pixels for the screen density, for
                    // example 488 px at density 2.0.
                    int puluhan = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                    firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, puluhan);
                    firaPopupMenu.addMenuItem(getString(R.string.change_device));
                    firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                    firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position, long itemId) {
                            Intent intent;
                            switch (position) {
                                case 0:
                                    //Change Device
                                    DarkModeActivity.currentMode = 0;
                                    intent = new Intent();
                                    intent.putExtra("mode", -1);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 1:
                                    // Turn off sends the mode-select command built from 0x11, then
                                    // pops this fragment.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_LINE_IN);
                                    getFragmentManager().popBackStack();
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

            // These three buttons share this fragment's onClick, which dispatches by view id. Only
            // the light button also gets a long click.
            btnBazzoke.setOnClickListener(this);
            btnLight.setOnClickListener(this);
            btnLight.setOnLongClickListener(this);
            btnMute.setOnClickListener(this);
            btnVolDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_LINE_IN);
                }
            });

            btnVolUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DarkModeActivity.sendmessage(Constants.volup, CT_LINE_IN);
                }
            });

            // Progress runs from 0 to 30. It is sent as the volume without scaling, and readMSG
            // writes device volume back onto the same scale.
            seekBarVol.setMax(30);

            seekBarVol.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Blocks volume updates from readMSG until 500 ms after the finger
                            // lifts.
                            flagVolume = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // This listener runs before the SeekBar applies the event, so the
                            // progress read here reflects the previous move.
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_LINE_IN);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            final View finalV = v;
                            // After the 500 ms delay the final progress is sent again, which
                            // covers the last step that the lagging move reads missed. Volume
                            // reports are then allowed to update the bar again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    flagVolume = true;
                                    DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) finalV).getProgress()), CT_LINE_IN);

                                }
                            }, 500);

                            break;
                    }

                    // Returning false lets the SeekBar handle the event and move its own thumb.
                    return false;
                }
            });

        return view;
    }

    @Override
    public void onDestroy() {
        // Closes the popup if one was ever opened, so it does not outlive the fragment.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();

        }
        super.onDestroy();
        // Matches the registration made in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bazzoke:
                // Resets the shared BAZZOKE before the toggle command, so on non-"A" software the
                // next 0x0B report decides the icon together with the reported state.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_LINE_IN);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, CT_LINE_IN);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, CT_LINE_IN);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the light button is registered for long clicks, and its long press sends
        // random_color. Returning true consumes the press, so no click follows it.
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, CT_LINE_IN);
                break;
        }
        return true;
    }

}
