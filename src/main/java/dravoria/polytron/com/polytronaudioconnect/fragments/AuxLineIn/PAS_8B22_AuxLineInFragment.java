/*
 * Shows the now-playing screen for the line-in or aux-in source on this device family. It sends
 * volume, mute, turn-off and source commands through DarkModeActivity.sendmessage, and opens
 * separate superbass, equalizer, karaoke and device-list screens. Device replies arrive as
 * "sendingmessage" broadcasts and go to readMSG. readMSG moves the volume bar, sets the mute icon,
 * and, for any source other than 6 or 7, stores that source as the activity result. flagVolume
 * links the seek bar's touch handler to readMSG, so that reports are ignored during a drag. The
 * broadcast receiver lives from onCreateView until onDestroy.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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

public class PAS_8B22_AuxLineInFragment extends Fragment implements View.OnClickListener {
    /**
     * TAG labels log output and is also passed as the sender argument to every sendmessage call.
     */
    private static String TAG = PAS_8B22_AuxLineInFragment.class.getCanonicalName();
    private View view;
    private ImageButton btnBack, btnSuperbass, btnPopupMenu, btnEq, VolDown, VolUp, btnMute;
    private SeekBar SeekBarVol;
    private ImageView imvAlbumArt;
    private FiraPopupMenu firaPopupMenu;
    private TextView txtSourceMode;
    /**
     * mode is first read from preferences and then overwritten by source reports in readMSG;
     * volumeNow is the last level sent during a drag.
     */
    private int mode, volumeNow;
    /**
     * False from seek-bar touch-down until 500 ms after release; while false, readMSG leaves the
     * bar alone.
     */
    private boolean flagVolume = true;
    private Button mNavigation;

    // mode 6 line-in
    // mode 7 aux-in
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This registration must be matched by the unregisterReceiver call in onDestroy on the
        // same receiver object.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Android 13 and later require an export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // keeps delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        view = inflater.inflate(R.layout.fragment_pas_8b22_nowplaying_linein_auxin, container, false);

        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);

        // Any mode other than 6 or 7 leaves the layout's default label and icon.
        mode = PreferencesUtility.getMode();
        if (mode == 6) {
            txtSourceMode.setText(getResources().getString(R.string.source_linein));
            imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
        }
        else if (mode == 7) {
            txtSourceMode.setText(getResources().getString(R.string.source_auxin));
            imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
        }

        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                // Superbass opens with request code 1 and slides in from the right.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment from the back stack and plays the slide-right exit
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // The equalizer also uses request code 1, but it opens with the exit-style
                // animation rather than a slide-in.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                // 244 dp in pixels for the current density, e.g. 732 px at density 3.0, sets the
                // popup width.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // Rebuilt on each tap; the field keeps the latest popup so onDestroy can dismiss
                // it.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int indexItem, long menuId) {
                        Intent intent;
                        switch (indexItem) {
                            case 0:   //change device
                                // Resets DarkModeActivity.currentMode, sets
                                // Constans.FROMCHANGEDEVICE, starts the device list with request
                                // code 99 and pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:   //karaoke
                                intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 2:   //turn off
                                // Sends the selectMode(17) command; unlike change device, this
                                // item does not pop the fragment.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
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

        btnMute.setOnClickListener(this);

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single step command; the bar changes only when the device reports the new
                // level.
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // The range 0 to 30 matches the volume byte that readMSG writes into the bar.
        SeekBarVol.setMax(30);
        // This listener runs before the SeekBar processes the event, so getProgress() during a
        // move reflects the previous event.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks readMSG from moving the bar while the finger is on it.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only on a change; e.g. moving from 14 to 15 sends setVolume((char)
                        // 15), and further moves still at 15 send nothing.
                        if (volumeNow != (((SeekBar) v).getProgress())) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Half a second after release, re-enables report updates and sends the
                        // final position, because the move handler may lag one event behind.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                int volume = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volume), TAG);
                            }
                        }, 500L);
                }
                // Returning false leaves the touch to the SeekBar, so the thumb still moves.
                return false;
            }
        });
        return view;
    }

    /**
     * Bytes 3 and 4 identify the message, and its data is read from byte 5. Every exception inside
     * the try block is swallowed, which leaves the UI unchanged.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 5) {
            return;
        }
        byte cmd_rec_0 = msg[3];
        byte cmd_rec_1 = msg[4];
        // Logs the whole message as hex before any parsing.
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(msg));
        try {
            // volume status: mute flag and volume level
            if (cmd_rec_0 == (byte) 0x8b && cmd_rec_1 == 0x05) {
                int mute = DarkModeActivity.hexToInt(msg[5]);
                int volume = DarkModeActivity.hexToInt(msg[6]);
                // Ignored during a drag, so device echoes do not jump the thumb.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volume);
                    SeekBarVol.setProgress(volume);
                }

                // A mute byte of 0 means sound is on; any non-zero value shows the muted icon.
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.ic_volume);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off);
            }

            // source mode changed on the device
            if (cmd_rec_0 == (byte) 0x81 && cmd_rec_1 == 0x02) {
                // Overwrites the mode field, so it now holds the device's latest report rather
                // than the stored preference.
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG1: " + mode);
                // Both 6 and 7 keep this screen; any other mode becomes the RESULT_OK result with
                // extra "mode".
                if (mode == 7 || mode == 6) {
                } else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                }
            } else if (cmd_rec_0 == (byte) 0x81 && cmd_rec_1 == 0x03) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode == 7 || mode == 6) {
                } else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only if the popup menu was opened at least once.
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();

        requireContext().unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // readMSG returns immediately if the "databuff" extra is missing.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and each case sends one fixed command constant.
        switch (v.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;

            case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                break;

        }
    }
}
