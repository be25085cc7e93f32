/*
 * Shows the control screen for the line-in, aux-in and optical-in sources and turns button presses
 * into command messages sent through DarkModeActivity.sendmessage. onCreateView registers a
 * receiver for "sendingmessage" broadcasts, picks the source label and icon from the stored mode,
 * and wires the controls; onDestroy unregisters that receiver. Incoming byte frames go through
 * readMSG, which updates the volume bar, mute icon and light button, and records a source change
 * as the host activity's result. The flagVolume field is shared between the seek bar touch handler
 * and readMSG so that device volume reports don't move the bar while the user drags it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.currentMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS2A15_AuxLineOpticInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Passed as the second argument to every sendmessage call in this fragment, besides tagging
     * log lines.
     */
    private static String TAG = "AuxLineFragment";
    /**
     * True lets readMSG copy the reported volume into the seek bar; the touch handler clears it
     * when a drag starts and sets it again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * mode is the stored source number, where 6, 7 and 8 select a label below; volumeNow holds the
     * last volume sent while dragging, so repeated move events with the same progress aren't sent
     * again.
     */
    private int mode, volumeNow;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private ImageButton btnBack, btnPopupMenu;
    private ImageButton btnLight, btnEq, btnSuperbass, btnVolUp, btnVolDown, btnMute;
    private SeekBar seekBarVol;
    private View view;
    /**
     * Created anew on each popup-button click and kept in a field so onDestroy can dismiss the
     * last one.
     */
    private FiraPopupMenu firaPopupMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registration is paired with unregisterReceiver in onDestroy; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching this receiver.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        view = inflater.inflate(R.layout.fragment_pas2a15_linein_auxin_opticin, container, false);
        // Read once here; readMSG compares every incoming source number against this value.
        mode = PreferencesUtility.getMode();

        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        seekBarVol = view.findViewById(R.id.seekbar_volume);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);

        Log.e(TAG, "onCreateView mode now: " + mode);
        // Only 6, 7 and 8 set a label and icon; any other mode leaves the layout's defaults in
        // place.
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
        }

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping the back stack closes this screen, then the activity's pending
                // transition is set to the slide-to-right exit animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the menu width; at a display density of 2.0 that
                // gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        // Item indexes follow the order of the addMenuItem calls above: 0 change
                        // device, 1 karaoke, 2 turn off.
                        switch (i) {
                            case 0:
                                // Resets the shared currentMode, opens the device list with
                                // request code 99, sets FROMCHANGEDEVICE, then closes this screen.
                                currentMode = 0;
                                Intent intent = new Intent(PAS2A15_AuxLineOpticInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);

                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 2:
                                // Sends the mode-select message built from 17; unlike item 0, this
                                // screen is not popped.
                                sendmessage(selectMode(17), TAG);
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

        btnLight.setOnClickListener(this);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);

                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);

                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendmessage(Constants.voldown, TAG);
            }
        });
        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendmessage(Constants.volup, TAG);
            }
        });

        // Volume range is 0 to 30; progress is cast to a char before being passed to setVolume, so
        // 30 becomes char 30.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent m) {

                // Returning false below lets the SeekBar handle the same events itself, so its
                // progress is already updated when ACTION_MOVE reads it.
                switch (m.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Only a change is sent: dragging from 10 to 12 sends 11 and 12 once each,
                        // however many move events arrive.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            sendmessage(setVolume((char) (volumeNow)), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // After 500 ms this reenables readMSG's volume updates and resends the
                        // final progress, so the device ends on the value where the thumb was
                        // released, for example 12 again.
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                sendmessage(setVolume((char) (((SeekBar) view).getProgress())), TAG);
                            }
                        }, 500);
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        // Dismisses any popup still showing and removes the receiver registered in onCreateView,
        // so broadcasts no longer call readMSG after this point.
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id; the bazzoke case clears Constans.BAZZOKE to 0 before sending its
        // command.
        switch (view.getId()) {
            case R.id.light:
                sendmessage(Constants.next_color, TAG);
                break;
            case R.id.mute:
                sendmessage(Constants.mute, TAG);
                break;
            case R.id.bazzoke:
                Constans.BAZZOKE = 0;
                sendmessage(Constants.bazzoke, TAG);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // Long-pressing the light sends the random-colour command; returning true consumes the
        // press so onClick does not also send next_color.
        switch (view.getId()) {
            case R.id.light:
                sendmessage(Constants.random_color, TAG);
                break;
        }
        return true;
    }

    /**
     * Each "sendingmessage" broadcast carries the raw frame under "databuff"; the "title" extra is
     * only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    // Handle data from intent receiver
    public void readMSG(byte[] data) {

        // A frame needs at least five bytes for the category at index 3 and the command at index
        // 4; null or shorter frames are ignored.
        if (data == null || data.length < 5) {
            return;
        }

        byte category = data[3];
        byte command = data[4];

        try {
            // Category 0x8B with command 0x05 carries the mute status at index 5 and the volume at
            // index 6; a mute status of 0 shows the speaker icon, any other value the muted icon.
            if (category == (byte) 0x8B && command == (byte) 0x05) {
                int status_mute = hexToInt(data[5]);
                int vol = hexToInt(data[6]);

                // Skipped while flagVolume is false, so a report arriving mid-drag cannot pull the
                // thumb away from the user's finger.
                if (flagVolume)
                    seekBarVol.setProgress(vol);

                if (status_mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (category == (byte) 0x8B && command == (byte) 0x0b) {
                // Category 0x8B with command 0x0b carries a status at index 5 and a colour value
                // at index 6.
                int status_bazzoke = hexToInt(data[5]);
                int next_color = hexToInt(data[6]);

                // For device names starting with PMA and a software type other than A, a changed
                // status resets Constans.BAZZOKE to 0 and records the new status, so the same
                // status arriving twice does nothing; the PAS prefix takes no action here.
                if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                    if (Constans.SOFTWARE_TYPE.equals("A")) {
                        Log.e(TAG, "readMSG() returned: " + status_bazzoke);
                    } else {
                        if (status_bazzoke != Constans.LAST_STATUS_BAZZOKE) {
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = status_bazzoke;
                        }
                    }
                } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                }

                // Runs for every 0x0b frame whatever the device name, passing the light button and
                // the reported colour value to changeBgLight.
                Constans.changeBgLight(btnLight, next_color);
            }
            // A separate if rather than else-if, but a frame that matched a 0x8B branch above
            // cannot also match the 0x81 checks.
            if (category == (byte) 0x81 && command == (byte) 0x02) {
                int source = hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + source);
                // The current mode's source keeps this screen; any other source is stored as the activity result
                // under "mode" so the caller can switch screens when this one closes.
                if (source != mode) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", source);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (category == (byte) 0x81 && command == (byte) 0x03) {
                // Handled the same way as the 0x02 reply: a differing source only sets the result,
                // and this fragment stays open.
                int source = hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + source);

                if (source != mode) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", source);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {

        }

    }
}
