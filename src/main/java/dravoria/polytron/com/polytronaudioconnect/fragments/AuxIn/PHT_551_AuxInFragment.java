/*
 * Shows a now-playing screen for line-in, aux-in or optical input that also controls volume, mute,
 * a bazzoke button and a light button. Each control sends a command frame through
 * DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts, and readMSG
 * turns their "databuff" bytes into the seekbar position, the mute and bazzoke icons, the light
 * button's look, or a "mode" activity result. flagVolume is shared between the seekbar touch
 * handler and readMSG, so reported volumes do not move the thumb while the user drags it. The
 * receiver registered in onCreateView is unregistered in onDestroy, where the overflow menu is
 * also dismissed.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class PHT_551_AuxInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View view;
    private ImageView icon;
    private Button mNavigation;
    private ImageButton modeMenuButton;

    private FiraPopupMenu overflowMenu;
    private ImageButton VolDown, VolUp, btnMute , BtnBazz, BtnLight;
    private SeekBar SeekBarVol;
    /**
     * While this is false, readMSG leaves the seekbar alone. Touch-down clears it, and it is set
     * again 500 ms after touch-up.
     */
    private boolean flagVolume = true;
    /**
     * Holds the last volume sent during a drag, so ACTION_MOVE events with unchanged progress send
     * nothing.
     */
    private int volumeNow;

    private static String CT_AUX_IN ="PHTAuxInFragment";

    public PHT_551_AuxInFragment() {

    }

    /**
     * Parses one frame with byte 3 as the code and byte 4 as the function. Code -117 with function
     * 5 carries mute status and volume in bytes 5 and 6; with function 11 it carries the bazzoke
     * state and a lamp id. Code -127 with function 2 or 3 carries a mode in byte 5. A 5-byte frame
     * passes the length check, but reading index 5 then throws and the catch ends the call.
     */
    public void readMSG(byte[] dataRX) {
        if (dataRX == null || dataRX.length < 5) {
            return;
        }
        byte codeId = dataRX[3];
        byte Func = dataRX[4];
        try {
            int muteStatus;
            int volume;
            if (codeId == -117 && Func == 5) {
                muteStatus = DarkModeActivity.hexToInt(dataRX[5]);
                volume = DarkModeActivity.hexToInt(dataRX[6]);
                // This is skipped during a drag, so the thumb does not jump to a value reported
                // before release. A reported value above 30 is clamped by the SeekBar to its max.
                if (flagVolume) {
                    SeekBarVol.setProgress(volume);
                }
                // A status of 0 shows the volume_up icon; any other value shows ic_mute_off.
                if (muteStatus == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (codeId == -117 && Func == 11) {
                int bazzoke_state = DarkModeActivity.hexToInt(dataRX[5]);
                int lampId = DarkModeActivity.hexToInt(dataRX[6]);
                Log.e(CT_AUX_IN, "bazzoke : "+bazzoke_state);
                if (bazzoke_state == 0) {
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_on);
                }

                Constans.changeBgLight(BtnLight, lampId);
            }
            if (codeId == -127 && Func == 2) {
                int message = DarkModeActivity.hexToInt(dataRX[5]);
                Log.e(CT_AUX_IN, "readMSG1: "+message);
                // A report of 7 leaves the result untouched. Any other value, for example 6, is
                // stored as RESULT_OK with "mode"=6 for the caller of the host activity.
                if (message != 7){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", message);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            } else if (codeId == -127 && Func == 3) {
                int message = DarkModeActivity.hexToInt(dataRX[5]);
                Log.e(CT_AUX_IN, "readMSG2: "+message);
                if (message != 7){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", message);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            }
        } catch (Exception e) {

        }
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33 the receiver is registered through ContextCompat with RECEIVER_NOT_EXPORTED;
        // older versions register without an export flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver,intentFilter);
        }
        view = inflater.inflate(R.layout.fragment_pht_551_nowplaying_linein_auxin_opticalin, container, false);

        //region Button
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.btnMute);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        BtnBazz = (ImageButton) view.findViewById(R.id.bazzoke);
        BtnLight = (ImageButton) view.findViewById(R.id.light);
        //endregion

        //region Album Art
        icon = (ImageView) view.findViewById(R.id.album_art);
        icon.setImageResource(R.drawable.auxin_round_drawable);
        //endregion


        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310")){
            BtnLight.setVisibility(View.GONE);
        }

        mNavigation = (Button) view.findViewById(R.id.nav_button);
        // Shows DarkModeActivity.title and returns to the previous fragment when pressed.
        mNavigation.setText(DarkModeActivity.title);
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
                WindowManager wm = (WindowManager) getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                int width;
                display.getSize(size);
                // Converts 244 dp to the popup width in pixels, for example 732 px at a density of
                // 3.0.
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long l) {
                        switch (position) {
                            case 0:
                                // For a device change, this resets the shared mode, returns
                                // RESULT_OK with "mode" -1 and finishes the host activity. The -1
                                // lets the caller tell this case apart from a mode report, which
                                // readMSG stores under the same extra.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                // Sends the surround command; the screen stays open.
                                DarkModeActivity.sendmessage(Constants.surround, CT_AUX_IN);
                                break;
                            case 2:
                                // Under the turn-off item, sends the frame
                                // DarkModeActivity.selectMode builds for 17, then leaves this
                                // screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_AUX_IN);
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

        // The bazzoke, light and mute buttons share this fragment's onClick, and only light also
        // gets the long-press handler.
        BtnBazz.setOnClickListener(this);
        BtnLight.setOnClickListener(this);
        BtnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);
        VolDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_AUX_IN);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, CT_AUX_IN);
            }
        });

        // Progress runs from 0 to 30, so the (char) casts below keep the value unchanged.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_AUX_IN);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The Handler uses the current thread's looper; touch events arrive on the
                        // main thread, so the delayed runnable runs there too.
                        Handler handlerTrack = new Handler();
                        handlerTrack.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                int volume = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volume), CT_AUX_IN);
                            }
                        }, 500);
                        break;
                }
                return false;
            }

        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        // Pairs with the registration in onCreateView. Without it the receiver would keep updating
        // views of a destroyed fragment.
        requireContext().unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onClick(View view) {

        // Bazzoke resets Constans.BAZZOKE to 0 before sending its command, light sends next_color,
        // and mute sends mute. Icons change only when the device's reply reaches readMSG.
        switch (view.getId()) {
            case R.id.bazzoke:
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_AUX_IN);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, CT_AUX_IN);
                break;
            case R.id.btnMute:
                DarkModeActivity.sendmessage(Constants.mute, CT_AUX_IN);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on light sends random_color. Returning true consumes the press, so the
        // click's next_color is not also sent.
        switch (view.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, CT_AUX_IN);
                break;
        }
        return true;
    }

}
