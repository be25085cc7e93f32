/*
 * Shows the now-playing screen for the aux-in or line-in source of a speaker and keeps its volume
 * slider and mute icon in step with status messages from the device. A receiver registered in
 * onCreateView for the "sendingmessage" action passes each "databuff" byte array to readMSG, which
 * moves the slider, swaps the mute icon or records the reported source mode. Buttons, the popup
 * menu and the slider send commands through DarkModeActivity's static sendmessage, or open other
 * activities for a result. The slider touch listener and readMSG share flagVolume so that device
 * reports do not move the slider while the user is dragging it. onDestroy unregisters the
 * receiver.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_8E22_AuxLineInFragment extends Fragment implements View.OnClickListener {

    private static String TAG = PAS_8E22_AuxLineInFragment.class.getName();
    private ImageView imvAlbumArt;
    private SeekBar SeekBarVol;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnSuperbass, btnEq, btnMute, btnPopupMenu, btnBack;
    private ImageButton VolDown, VolUp;
    private Button mNavigation;
    private TextView txtSourceMode;
    /**
     * Last slider value sent to the device during a drag, so a move event that leaves the progress
     * unchanged sends nothing.
     */
    private int volumeNow;
    /**
     * Source mode, first read from preferences and later overwritten by 0x81 reports in readMSG;
     * 0x07 selects the aux-in look and 0x06 the line-in look.
     */
    private int mode;
    private View view;
    /**
     * True while the user is not touching the slider, which lets readMSG apply volume reports; the
     * touch listener clears it on press and sets it again 500 ms after release.
     */
    private boolean flagVolume = true;

    public PAS_8E22_AuxLineInFragment() {
    }


    /**
     * Each broadcast carries the raw device frame in the "databuff" extra; the "title" extra is
     * only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));

            byte[] databuff = intent.getByteArrayExtra("databuff");
            readMSG(databuff);
        }
    };

    /**
     * Frames shorter than 5 bytes are ignored; otherwise bytes 3 and 4 select the report type and
     * the bytes after them carry its values.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 5) {
            return;
        }
        byte a = msg[3];
        byte b = msg[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(msg));
        try {
            // 0x8b 0x05: mute state and volume level
            if (a == (byte) 0x8b && b == 0x05) {
                int font = DarkModeActivity.hexToInt(msg[5]);
                int volume = DarkModeActivity.hexToInt(msg[6]);
                // During a drag, volume reports are not applied, so the thumb stays under the
                // user's finger instead of jumping back to the device's last value.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volume);
                    SeekBarVol.setProgress(volume);
                }
                // A zero in byte 5 shows the normal volume icon; any other value shows the muted
                // icon.
                if (font == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else btnMute.setImageResource(R.drawable.ic_volume_off);
            } else if (a == (byte) 0x8b && b == 0x0b) {
                DarkModeActivity.hexToInt(msg[6]);
            }
            // Both 0x81 0x02 and 0x81 0x03 report the source mode in byte 5, which is stored in
            // mode and put into the host activity's result under the "mode" extra.
            if (a == (byte) 0x81 && b == 0x02) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG1: " + mode);
                if (mode != 7 || mode != 6) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (a == (byte) 0x81 && b == 0x03) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 7 || mode != 6) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Registering here pairs with the unregister call in onDestroy; frames that arrive before
        // this point are not seen by this fragment.
        IntentFilter filter = new IntentFilter("sendingmessage");
        getActivity().registerReceiver(broadcastReceiver, filter);

        view = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying_linein_auxin, container, false);
        // mode is read before the views are bound because it decides the label and icon set just
        // below.
        mode = PreferencesUtility.getMode();

        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        // Any mode other than 0x07 or 0x06 leaves the source label and artwork as the layout
        // defines them.
        if (mode == 0x07)
        {
            txtSourceMode.setText(getResources().getString(R.string.source_auxin));
            imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
        }
        else if (mode == 0x06)
        {
            txtSourceMode.setText(getResources().getString(R.string.source_linein));
            imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
        }

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving pops this fragment off the back stack and plays the
                // slide-out-to-the-right animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // The equalizer and superbass screens are both started with request code 1 and
                // slide in from the right.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager wm = (WindowManager) getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width; for example, at a density of 2.0
                // this gives 488 pixels.
                int menuWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, menuWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // The menu has three entries for a device named "PAS8E22", compared without case,
                // and two for any other device, because the karaoke entry is added only for that
                // name.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The same name check is repeated here so click positions match the
                        // entries that were added: turn-off is position 2 with the karaoke entry
                        // present and position 1 without it.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                            switch (position) {
                                case 0:
                                    // Changing device resets the shared current mode to 0, starts
                                    // the device list with request code 99, sets FROMCHANGEDEVICE
                                    // and pops this fragment.
                                    DarkModeActivity.currentMode = 0x00;
                                    Intent intent = new Intent(PAS_8E22_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 1:
                                    final Intent intent2 = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent2, 1);
                                    break;
                                case 2:
                                    // The turn-off entry sends the selectMode(0x11) command and
                                    // plays the slide-out animation, but leaves this fragment on
                                    // the back stack.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                            }
                        } else {
                            switch (position) {
                                case 0:
                                    DarkModeActivity.currentMode = 0x00;
                                    Intent intent = new Intent(PAS_8E22_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                                case 1:
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                    break;
                            }
                        }
                    }
                    @Override
                    public void onMenuItemClick() {}
                });
                firaPopupMenu.show();

            }
        });
        btnMute.setOnClickListener(this);

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // The slider range is 0 to 30, and its progress is sent as the volume value through a char
        // cast.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // Sends a volume command only when the progress has changed since the last
                        // send; for example, moves at 12, 12 and 13 send 12 and then 13.
                        if (volumeNow != ((SeekBar)v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms, then turns device reports back on and sends
                        // the final progress once more, so the device ends on the released value.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Pressing the slider blocks volume reports in readMSG until the delayed
                        // release task runs.
                        flagVolume = false;
                        break;
                }
                // Returning false leaves the event to the SeekBar, which still moves its thumb and
                // updates its progress itself.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup first so its window does not stay open after the fragment is gone.
        if (firaPopupMenu != null) firaPopupMenu.dismiss();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // Shared click handler: the mute id sends the mute command and the light id sends
        // set_bazzlight; in this fragment only the mute button is wired to it.
        switch (view.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                break;
        }
    }
}
