/*
 * A Fragment that shows the now-playing controls for the line-in, aux-in, optical or USB audio
 * source of a connected device. It sends commands through the static DarkModeActivity.sendmessage,
 * and reads the device's replies from "sendingmessage" broadcasts whose "databuff" byte array goes
 * to readMSG. readMSG branches on bytes 3 and 4 of each reply and updates the mute, volume,
 * surround and bazzoke widgets. The receiver is registered in onCreateView and unregistered in
 * onDestroy. The shared fields mode and flagVolume link the reply parsing with the source label
 * and with volume dragging.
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PHS_6A_AuxLineInFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag, and also passed as the second argument of every sendmessage call made
     * here.
     */
    private static String TAG = "dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PHS_6A_AuxLineInFragment";
    private View view;

    private ImageButton VolDown, VolUp;
    private ImageButton btnMute;
    private ImageButton btnBack;
    /**
     * Holds the last seekbar progress sent during a drag, so repeated move events at the same
     * progress send nothing more.
     */
    private int volumeNow;
    private ImageButton btnEq;
    private SeekBar SeekBarVol;
    private ImageView imvAlbumArt;

    private ImageButton btnSurround;
    private ImageButton btnBazzoke;
    /**
     * Set by readMSG from 0x84/0x2b replies: the micprior string plus " On" for flag 0, plus "
     * Off" for flag 1; other flag values leave it unchanged.
     */
    String MicPrior;

    /**
     * Starts from PreferencesUtility.getMode() and is overwritten by mode replies in readMSG, but
     * only onCreateView's switch reads it for the label, so later changes do not relabel the
     * screen.
     */
    private int mode;
    private TextView txtSourceMode;
    /**
     * False while the user touches the seekbar, so volume echoes from the device do not move the
     * thumb under the finger.
     */
    private boolean flagVolume = true;

    LinearLayout layoutSurround;
    private Button mNavigation;
    private ImageButton btnPopupMenu;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Every matching broadcast hands its "databuff" extra to readMSG on the main thread; the
     * "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(
                    intent.getByteArrayExtra("databuff"));
        }

    };
    /**
     * Byte 3 and byte 4 together choose the branch, and the payload starts at byte 5; the mode
     * checks form a second if-chain, but their opcodes differ from the first chain's, so one
     * message matches at most one branch.
     */
    public void readMSG(byte[] msg) {
        // Bytes 3 and 4 are needed to pick a branch, so shorter messages are ignored; payload
        // bytes 5 and 6 are not length-checked, so a 5-byte message throws inside the try and the
        // catch drops it.
        if (msg == null || msg.length < 5) {
            return;
        }
        byte opcode = msg[3];
        byte opcode2 = msg[4];
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(msg));
        try {
            // Byte 5 is the mute flag, where 0 shows the unmuted icon and any other value the
            // muted one; byte 6 becomes the seekbar progress, but only when no drag is in
            // progress.
            if (opcode == (byte) 0x8b && opcode2 == (byte) 0x05) {
                int flagMute = DarkModeActivity.hexToInt(msg[5]);
                int volume = DarkModeActivity.hexToInt(msg[6]);

                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volume);
                    SeekBarVol.setProgress(volume);
                }

                if (flagMute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (opcode == (byte) 0x84 && opcode2 == (byte) 0x2b) {

                int flagMicPrior = DarkModeActivity.hexToInt(msg[5]);

                if (flagMicPrior == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (flagMicPrior == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            } else if (opcode == (byte) 0x8b && opcode2 == (byte) 0x0b) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(msg));

                int bazzoke = DarkModeActivity.hexToInt(msg[5]);
                int surround = DarkModeActivity.hexToInt(msg[6]);

                Log.e(TAG, "surround: " + surround);

                if (bazzoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }

                // ON Surround
                Log.e(TAG, "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (opcode == (byte) 0x8b && opcode2 == (byte) 0x0c) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(msg));
                int surround = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
            if (opcode == (byte) 0x81 && opcode2 == (byte) 0x02) {

                int modePOP = DarkModeActivity.hexToInt(msg[5]);
                mode = modePOP;
                Log.e(TAG, "readMSG1: " + mode);
                // Sets an activity result carrying the mode for every mode except 6, 7 and 9; for
                // example 8 or 2 sets a result, while 7 leaves any earlier result as it was.
                if (mode != 0x07 && mode != 0x06 && mode != 0x09) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (opcode == (byte) 0x81 && opcode2 == (byte) 0x03) {
                int modePOP = DarkModeActivity.hexToInt(msg[5]);
                mode = modePOP;
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 0x07 && mode != 0x06 && mode != 0x09) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }

            // This reply only updates the mode field and sets no activity result.
            if (opcode == (byte) 0x84 && opcode2 == (byte) 0x45) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG: HALO TAN "+mode);
            }
        } catch (Exception e) {

        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle data) {
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33 a runtime receiver must declare its export state; NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        view = inflater.inflate(R.layout.fragment_phs_6a_nowplaying_linein_auxin, container, false);

        mode = PreferencesUtility.getMode();

        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnBazzoke = (ImageButton)view.findViewById(R.id.bazzoke);
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.bazzoke,TAG);
            }
        });

        layoutSurround = (LinearLayout) view.findViewById(R.id.layout_surround);
        // The surround row appears only for these five device names, compared without regard to
        // case; it is hidden for every other device.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        // Chooses the label and icon from the stored mode; any value outside 6 to 9 keeps the
        // layout's default text and image.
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
            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround,TAG);
                Log.e("minta surround",Constants.surround.toString());

            }
        });

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment, then replaces the activity's pending transition with a slide
                // to the right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1; this class has no onActivityResult, so any result comes back to
                // the hosting activity's handling.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Display display = getActivity().getWindowManager().getDefaultDisplay();
                final Point point = new Point();
                display.getSize(point);

                // Converts 244 dp to pixels for the popup width, e.g. a density of 2.0 gives 488
                // px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                            {
                                // Resets the static current mode and sets FROMCHANGEDEVICE before
                                // leaving, so the next screens can tell the change-device path
                                // from a normal start; the device list is launched with request
                                // code 99 and this fragment is then popped.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                            break;
                            case 1:
                            {
                                // Sends the command built by selectMode(17) for the turn-off item;
                                // this screen stays open, and only the transition is overridden.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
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

        btnMute.setOnClickListener(this);
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        // Caps progress at 30, the same range as the volume byte that readMSG applies to the
        // seekbar.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // On touch down, device volume updates are paused; during moves the new progress
                // is sent only when it differs from volumeNow, e.g. moving 12 to 12 sends nothing
                // and 12 to 13 sends one setVolume(13).
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()){
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)volumeNow),TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms before accepting device updates again and
                        // re-sends the final progress, so replies still in flight from the drag do
                        // not snap the thumb back.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)((SeekBar)v).getProgress()),TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar handle the touch as well, which is what moves
                // the thumb and updates the progress read above.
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
        requireContext().unregisterReceiver(broadcastReceiver);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight,TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute,TAG);
                break;
        }
    }
}
