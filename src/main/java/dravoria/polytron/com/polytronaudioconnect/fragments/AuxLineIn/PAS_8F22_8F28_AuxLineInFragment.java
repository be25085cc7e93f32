/*
 * Shows the now-playing screen for the aux, line-in and USB-audio sources of a connected speaker
 * and keeps it in step with the device. Device reports arrive as broadcasts with the action
 * "sendingmessage" and are parsed by readMSG. readMSG updates the volume bar and the mute, light
 * and surround buttons, or passes a new source mode back to the hosting activity as its result.
 * User actions go the other way as command arrays sent through DarkModeActivity.sendmessage, and
 * the equalizer, superbass, karaoke, record and device-list screens are opened for a result. The
 * receiver is registered when the view is created and unregistered in onDestroy, and flagVolume is
 * shared by the touch listener and readMSG so that reports do not move the bar while the user
 * drags it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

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
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_8F22_8F28_AuxLineInFragment extends Fragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the sender tag passed with every command this screen sends.
     */
    private static String TAG = PAS_8F22_8F28_AuxLineInFragment.class.getCanonicalName();
    private ImageButton btnBack, btnMute, VolDown, VolUp, btnEq, btnLight, btnSuperbass, btnSurround, btnPopupMenu;

    private TextView txtSourceMode;

    /**
     * Last seek bar progress sent while dragging, so a move event that lands on the same step
     * sends nothing.
     */
    private int volumeNow;
    /**
     * True when incoming volume reports may move the seek bar; it is false from touch-down until
     * 500 ms after touch-up.
     */
    private boolean flagVolume = true;

    private FiraPopupMenu firaPopupMenu;

    private View view;

    private LinearLayout layoutSurround;
    private Button mNavigation;

    private ImageView imvAlbumArt;
    private SeekBar SeekBarVol;
    /**
     * Source mode: it is read from preferences when the view is built and overwritten by mode
     * reports. The values 0x09, 0x07 and 0x06 select the USB audio, aux-in and line-in label and
     * icon.
     */
    private int mode;

    /**
     * Dispatches one device report on the two header bytes at indexes 3 and 4. The first chain
     * updates the volume, light or surround controls. The second chain, checked independently,
     * handles source-mode reports. Any exception thrown while parsing is swallowed, so a bad
     * report leaves the screen unchanged.
     */
    public void readMSG(byte[] data) {
        // Reports shorter than five bytes are dropped before bytes 3 and 4 are read.
        if (data == null || data.length < 5) {
            return;
        }
        byte byte1 = data[3];
        byte byte2 = data[4];

        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(data));

        try {
            if (byte1 == (byte) 0x8b && byte2 == (byte) 0x05) {

                // Byte 5 is the mute status and byte 6 the volume, which fits the seek bar range
                // of 0 to 30 set in onCreateView.
                int status = DarkModeActivity.hexToInt(data[5]);
                int volume = (int) DarkModeActivity.hexToInt(data[6]);

                // Skipped while the user is touching the bar, so a report does not yank the thumb
                // away mid-drag.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volume);
                    SeekBarVol.setProgress(volume);
                }
                // A status of 0 shows the sound-on icon; any other value shows the muted icon.
                if (status == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (byte1 == (byte) 0x8b && byte2 == (byte) 0x0B) {
                // The colour value in byte 6 is handed to Constans.changeBgLight to restyle the
                // light button.
                int warna = DarkModeActivity.hexToInt(data[6]);
                Constans.changeBgLight(btnLight, warna);
            } else if (byte1 == (byte) 0x8b && byte2 == (byte) 0x0c) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                int sur = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "surround: " + sur);
                // Only 0 and 1 change the surround icon; any other value leaves it as it was.
                if (sur == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (sur == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // Source mode reports are passed back to the hosting activity
            if (byte1 == (byte) 0x81 && byte2 == (byte) 0x02) {
                // The mode from byte 5 is kept in the field and put into the activity result under
                // the key "mode", so the host sees the latest source when this screen finishes.
                mode = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + mode);
                if (mode != 0x07 || mode != 0x06 || mode != 0x09) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (byte1 == (byte) 0x81 && byte2 == (byte) 0x03) {
                mode = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 0x07 || mode != 0x06 || mode != 0x09) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives every "sendingmessage" broadcast and feeds its "databuff" byte array into readMSG;
     * the "title" extra is only logged.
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
        IntentFilter filter = new IntentFilter("sendingmessage");
        // Registered as not exported, so only broadcasts from this app reach the receiver. The
        // matching unregister is in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        view = inflater.inflate(R.layout.fragment_pas_8f22_8f28_nowplaying_linein_auxin, container, false);

        // For a mode other than the three handled in the switch below, the layout's default label
        // and icon stay.
        mode = PreferencesUtility.getMode();

        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);

        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnLight = view.findViewById(R.id.light);
        btnSurround = view.findViewById(R.id.surround);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        layoutSurround = view.findViewById(R.id.layout_surround);

        // The surround row is shown only for the listed device names, or when the MCU string
        // equals "BP" ignoring case; otherwise it is removed from the layout.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")
                || Constans.MCU.equalsIgnoreCase("BP")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        switch (mode) {
            case 0x09:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
            case 0x07:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 0x06:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only sends the surround command. The icon changes when the device answers
                // with a 0x8b 0x0c report.
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack and plays the slide-out-to-the-right
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Opened with request code 0x01, the same code the superbass and karaoke screens
                // use.
                startActivityForResult(intent, 0x01);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap asks the device for the next light colour. The button background is
                // updated from the 0x8b 0x0B report, not here.
                DarkModeActivity.sendmessage(Constants.next_color, TAG);

            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                // Returning true consumes the long press, so the tap listener does not also send a
                // next-colour command.
                return true;
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 0x01);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }

        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The menu width is 244 dp in pixels; for example, on a screen with density 2.0
                // this becomes 488.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(pView.getContext(), btnPopupMenu, pixels);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                // The extra "Record" item is added only for these two device names. That shifts
                // "Turn off" from position 2 to position 3, so the click handler repeats the same
                // name test to map positions correctly.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {
                    firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int pPosition, long pId) {

                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")) {

                            // With the record entry present, positions are 0 change device, 1
                            // karaoke, 2 record and 3 turn off.
                            if (pPosition == 0) {
                                //Change device
                                DarkModeActivity.currentMode = 0;
                                // Before the device list opens with request code 0x63, the current
                                // mode is reset to 0. Constans.FROMCHANGEDEVICE is then set and
                                // this fragment is popped.
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 0x63);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (pPosition == 1) {
                                //Karaoke
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 0x01);
                            } else if (pPosition == 2) {
                                Intent intent = new Intent(view.getContext(), RecordActivity.class);
                                startActivityForResult(intent, 0x63);
                            } else if (pPosition == 3) {
                                //Turn off
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            // Without the record entry, positions are 0 change device, 1 karaoke
                            // and 2 turn off, which sends DarkModeActivity.selectMode(0x11).
                            if (pPosition == 0) {
                                //Change device
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 0x63);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (pPosition == 1) {
                                //Karaoke
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 0x01);
                            } else if (pPosition == 2) {
                                //Turn off
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }
                });


                firaPopupMenu.show();
            }
        });

        // Mute goes through the fragment's own onClick; the other buttons use anonymous listeners.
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

        // Volume steps run from 0 to 30; each progress value is cast to a char and wrapped by
        // DarkModeActivity.setVolume.
        SeekBarVol.setMax(30);

        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks readMSG from moving the bar for the whole touch.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After the finger lifts, waits 500 ms before allowing reports to move the
                        // bar again. It then sends the final position once more, so the device
                        // ends on the value the user released on.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a drag a command is sent only when the step changes. For example,
                        // dragging from 10 to 12 sends 11 and then 12, and repeated move events at
                        // 12 send nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }

                        break;
                }
                // Returning false leaves the touch to the SeekBar, so it still moves its thumb and
                // updates progress.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Pairs with the registration in onCreateView; the popup is dismissed first if one was
        // ever created.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mute:
                // Sends the mute command; the icon only flips when the device's 0x8b 0x05 report
                // arrives with the new status.
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                break;
        }
    }

}
