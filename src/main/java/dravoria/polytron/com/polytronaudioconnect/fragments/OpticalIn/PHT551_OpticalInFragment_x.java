/*
 * Shows a device control screen that sends command bytes through DarkModeActivity.sendmessage and
 * reflects the device state reported back over a local broadcast. onCreateView registers
 * broadcastReceiver for "sendingmessage", inflates the layout and wires volume, mute, bass, light
 * and menu controls. readMSG decodes each received "databuff" by header bytes 3 and 4 to set the
 * volume bar, the mute, bass and light visuals, or the activity result mode. The flagVolume field
 * is shared between the seek bar's touch handling and readMSG, so reports do not fight the user's
 * drag. onDestroy dismisses the last popup and unregisters the receiver.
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Acts as its own click and long-click listener so the bass, light and mute buttons share handlers
 * keyed by view id.
 */
public class PHT551_OpticalInFragment_x extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private static String TAG = "OpticalInFragment";
    /**
     * BtnBazz is the bass button; its icon tracks the reported bass state and its click sends
     * Constants.bazzoke.
     */
    private ImageButton VolUp, VolDown, btnMute, BtnLight, BtnBazz;
    private SeekBar SeekBarVol;
    private View view;
    /**
     * Gates readMSG's volume updates; false from touch down until 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Holds the last progress sent while dragging, so repeated move events at the same value send
     * nothing.
     */
    private int volumeNow;
    private int eq_now;
    private ImageView icon;
    /**
     * Replaced with a new menu on each tap; kept so onDestroy can dismiss it.
     */
    private FiraPopupMenu overflowMenu;
    private ImageButton modeMenuButton;
    private Button mNavigation;

    /**
     * Reads the group from byte 3 and the kind from byte 4, then converts payload bytes 5 and 6
     * with DarkModeActivity.hexToInt.
     */
    public void readMSG(byte[] message) {
        Log.e("EQUALIZER", DarkModeActivity.bytesToHex(message));
        byte b3 = message[3], b4 = message[4];
        try {
            if (b3 == (byte) 0x8B && b4 == 0x05) {//volume
                int MUTE = DarkModeActivity.hexToInt(message[5]), VOL = DarkModeActivity.hexToInt(message[6]);
                // Ignored while the user is touching the bar, so the thumb stays where they put
                // it.
                if (flagVolume)
                    SeekBarVol.setProgress(VOL);
                // A mute value of 0 shows volume_up; anything else shows ic_mute_off.
                if (MUTE == 0)
                    btnMute.setImageResource(R.drawable.volume_up);
                else
                    btnMute.setImageResource(R.drawable.ic_mute_off);
            } else if (b3 == (byte) 0x8B && b4 == 0x0B) {//bass and light

                int BASS = DarkModeActivity.hexToInt(message[5]), LIGHT = DarkModeActivity.hexToInt(message[6]);
                Log.e(TAG, "readMSG Bassoke: " + BASS);
                Log.e(TAG, "readMSG Light: " + LIGHT);
                // Bass 0 shows the off icon and any non-zero value the on icon, e.g. 1 and 5 both
                // show ic_bazzoke_on.
                if (BASS == 0)
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_off);
                else
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_on);
                // Light value is passed to Constans.changeBgLight to restyle the light button.
                Constans.changeBgLight(BtnLight, LIGHT);
            } else if (b3 == (byte) 0x84 && b4 == 0x06 || b4 == 0x05) {//eq
                eq_now = DarkModeActivity.hexToInt(message[5]);
            }

            // Kinds 0x02 and 0x03 under group 0x81 both carry a mode in byte 5 and are treated
            // alike.
            if (b3 == (byte) 0x81 && b4 == 0x02) {
                int mode = DarkModeActivity.hexToInt(message[5]);
                Log.e(TAG, "readMSG1: " + mode);
                // Any mode except 0x08 becomes the activity result under "mode"; the activity
                // keeps running until something finishes it.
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
     * Passes the byte array from each "sendingmessage" broadcast straight to readMSG.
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
        // On API 33 and later a receiver flag is required; the receiver is not exported.
        // Registration happens per onCreateView, while unregistering happens only in onDestroy.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ ContextCompat.registerReceiver(requireContext(), broadcastReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);}else{
            // Android versions below T
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // All view fields are filled right after inflation, before any listener that uses them is
        // attached.
        view = inflater.inflate(R.layout.fragment_pht551_nowplaying_opticalin, container, false);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        BtnBazz = view.findViewById(R.id.bazzoke);
        BtnLight = view.findViewById(R.id.light);
        icon = view.findViewById(R.id.album_art);
        mNavigation = view.findViewById(R.id.nav_button);
        // Shows the static DarkModeActivity.title, and a tap returns to the previous back-stack
        // entry.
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
                // Popup width is 244 dp in pixels, e.g. 732 px at density 3.0.
                int popup_width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics());

                // Positions are 0 change device, 1 speaker mode and 2 turn off, matching the
                // switch cases.
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, popup_width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int pos, long itemId) {
                        switch (pos) {
                            case 0://change device
                                // Clears the shared current mode and returns -1 as the mode, then
                                // finishes the activity.
                                DarkModeActivity.currentMode = 0;
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                                break;
                            case 1:
                                // Speaker mode sends Constants.surround and leaves the screen
                                // open.
                                DarkModeActivity.sendmessage(Constants.surround, TAG);
                                break;
                            case 2://TURN 0FF
                                // Mode 17, labelled standby, is sent before this fragment pops
                                // itself.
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
        // Bass, light and mute clicks are handled in onClick; only light has a long-click action.
        BtnBazz.setOnClickListener(this);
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
        // Max of 30 matches the volume values readMSG writes from byte 6.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Holding the bar stops device reports from moving it.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The 500 ms delay runs after release; then reports are applied again and
                        // the final progress is sent once more.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                int smallValue = ((SeekBar) v).getProgress();
                                // Progress becomes a char for setVolume, so 15 is sent as the char
                                // with code 15.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) smallValue), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends a command for each new value during the drag, giving live volume
                        // changes.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();//detect first
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }

                        break;
                }
                // Returns false so the SeekBar's own touch handling still moves the thumb.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // The popup exists only after the menu button has been tapped at least once.
        if (overflowMenu != null)
            overflowMenu.dismiss();
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Bass resets Constans.BAZZOKE to 0 and sends bazzoke; light sends next_color; mute sends
        // Constants.mute.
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
        // Only light has a long-press action, random_color; returning true consumes any long press
        // so no click follows.
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;
        }
        return true;
    }
}
