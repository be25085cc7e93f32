/*
 * Shows a device control screen whose widgets send command bytes through
 * DarkModeActivity.sendmessage and also mirror the state the device reports back. onCreateView
 * registers broadcastReceiver for the "sendingmessage" action and inflates the layout. Each
 * broadcast's "databuff" bytes go to readMSG, which matches header bytes 3 and 4 to update the
 * volume bar, the mute icon and the light background, or to store a reported mode as the activity
 * result. Buttons, the seek bar and a popup menu built on each tap send commands. The flagVolume
 * field is shared by the seek bar touch handler and readMSG, so volume reports leave the bar alone
 * while the user drags it; onDestroy dismisses the menu and unregisters the receiver.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Implements the click and long-click interfaces itself so the light and mute buttons share one
 * onClick and one onLongClick, which dispatch on view id.
 */
public class PAS2A15_OpticalInFragment_x extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private static String TAG = "OpticalInFragment";
    private ImageButton VolUp, VolDown, btnMute, BtnLight;
    private SeekBar SeekBarVol;
    private View view;
    /**
     * True while readMSG may copy reported volume into SeekBarVol; cleared on touch down and set
     * again 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Last progress sent during a drag, compared on each move so only changes are sent: a move
     * from 12 to 12 sends nothing, from 12 to 13 sends once.
     */
    private int volumeNow;
    private int eq_now;
    private ImageView icon;
    /**
     * Rebuilt on every menu-button tap; kept in a field so onDestroy can dismiss the one shown
     * last.
     */
    private FiraPopupMenu overflowMenu;
    private ImageButton modeMenuButton;
    private Button mNavigation;

    /**
     * Treats byte 3 as a group and byte 4 as a kind, and reads payload values from bytes 5 and 6
     * through DarkModeActivity.hexToInt.
     */
    public void readMSG(byte[] message) {
        Log.e("EQUALIZER", DarkModeActivity.bytesToHex(message));
        byte b3 = message[3], b4 = message[4];
        try {
            if (b3 == (byte) 0x8B && b4 == 0x05) {//volume
                int MUTE = DarkModeActivity.hexToInt(message[5]), VOL = DarkModeActivity.hexToInt(message[6]);
                // Skipped while the user holds the seek bar, so a report does not pull the thumb
                // out from under their finger.
                if (flagVolume)
                    SeekBarVol.setProgress(VOL);
                // A mute byte of 0 shows the volume_up icon, and any other value shows
                // ic_mute_off.
                if (MUTE == 0)
                    btnMute.setImageResource(R.drawable.volume_up);
                else
                    btnMute.setImageResource(R.drawable.ic_mute_off);
            } else if (b3 == (byte) 0x8B && b4 == 0x0B) {//bass and light
                int BASS = DarkModeActivity.hexToInt(message[5]), LIGHT = DarkModeActivity.hexToInt(message[6]);
                Log.e(TAG, "readMSG Bassoke: " + BASS);
                Log.e(TAG, "readMSG Light: " + LIGHT);
                // Only the light value changes the screen here; the bass value is just logged.
                Constans.changeBgLight(BtnLight, LIGHT);
            } else if (b3 == (byte) 0x84 && b4 == 0x06 || b4 == 0x05) {//eq
                eq_now = DarkModeActivity.hexToInt(message[5]);
            }
            // Group 0x81 with kind 0x02 or 0x03 carries a mode in byte 5, and both kinds are
            // handled the same way.
            if (b3 == (byte) 0x81 && b4 == 0x02) {
                int mode = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "readMSG1: " + mode);
                // Any mode other than 0x08 is stored as the activity result under "mode", so the
                // caller sees it once the activity finishes; the activity is not finished here.
                if (mode != 0x08) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            } else if (b3 == (byte) 0x81 && b4 == 0x03) {
                int mode = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "readMSG2: s" + mode);
                if (mode != 0x08) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Receives the app's broadcasts carrying raw device bytes in the "databuff" extra; the "title"
     * extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        IntentFilter f = new IntentFilter("sendingmessage");
        // The receiver is registered as not exported, so only this app's broadcasts reach it.
        // Registration happens on every onCreateView, but unregistering happens only in onDestroy.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ ContextCompat.registerReceiver(requireContext(), broadcastReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);}else{
            // Android versions below T
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Views are looked up right after inflation, and every listener below relies on these
        // fields being set.
        view = inflater.inflate(R.layout.fragment_pas2a15_nowplaying_opticalin, container, false);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        BtnLight = view.findViewById(R.id.light);
        icon = view.findViewById(R.id.album_art);
        mNavigation = view.findViewById(R.id.nav_button);
        // The label comes from the static DarkModeActivity.title, and a tap pops this fragment off
        // the back stack.
        mNavigation.setText(DarkModeActivity.title);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width, e.g. 488 px on a screen with
                // density 2.0.
                int popup_width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics());

                // Menu positions are 0 change device, 1 equalizer, 2 karaoke and 3 turn off,
                // matching the switch cases below.
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, popup_width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int pos, long itemId) {
                        switch (pos) {
                            case 0://change device
                                // Resets the shared current mode and returns mode -1 before
                                // finishing, which a caller can tell apart from any mode readMSG
                                // reports.
                                DarkModeActivity.currentMode = 0;
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                                break;
                            case 1://EQUALIZER
                                Intent intent = new Intent(getContext(), ListEqualizerActivity.class);
                                // The equalizer and karaoke screens are both started with request
                                // code 1.
                                startActivityForResult(intent, 1);
                                break;
                            case 2://KARAOKE
                                Intent k = new Intent(getContext(), ListKaraokeActivity.class);
                                startActivityForResult(k, 1);
                                break;
                            case 3://TURN 0FF
                                // Sends mode 17, labelled standby, then leaves this screen by
                                // popping the back stack.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);//set ke standby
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
        // Light and mute clicks go to this fragment's onClick; the light button also gets a long
        // click.
        BtnLight.setOnClickListener(this);
        BtnLight.setOnLongClickListener(this);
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
        // The volume range is 0 to 30, the same scale that readMSG writes back from byte 6.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch down stops incoming volume reports from moving the bar.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms, then allows reports again and sends the
                        // final progress, so one more volume command follows the drag.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                int smallValue = ((SeekBar) v).getProgress();
                                // Progress is cast to char for setVolume, so a progress of 20
                                // becomes the char with code 20.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) smallValue), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends a volume command on each change while dragging, not only on
                        // release.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();//detect first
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
        // Dismisses the popup only if one was ever built, then unregisters the receiver from the
        // context.
        if (overflowMenu != null)
            overflowMenu.dismiss();
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: light sends next_color and mute sends Constants.mute; the bazzoke
        // case resets Constans.BAZZOKE to 0 before sending.
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            case R.id.bazzoke:
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;
        }
        return true;
    }
}
