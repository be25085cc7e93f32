/*
 * Drives the line-in and aux-in playback screen of a connected speaker. Byte messages arrive
 * through a broadcast receiver and go to readMSG, which moves the volume bar, swaps the mute icon
 * and passes mode reports up to the host activity. Buttons and the volume bar send control
 * messages through DarkModeActivity.sendmessage. The field flagVolume is shared between readMSG
 * and the bar's touch listener so that device reports do not fight a drag in progress. The
 * receiver is registered in onCreateView and unregistered in onDestroy, so the two calls stay
 * paired.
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
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Acts as its own click listener for the light and mute buttons and as the long-click listener for
 * the light button; other buttons use anonymous listeners.
 */
public class PAS_8SCA22_AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private ImageButton btnBack, VolDown, VolUp, btnMute, btnEq,
            btnLight, btnPopupMenu, btnSuperbass;
    private Button mNavigation;
    /**
     * Last volume sent while dragging; starts at 0, so the first move event at any other progress
     * sends a message.
     */
    private int volumeNow;
    private SeekBar SeekBarVol;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    /**
     * While true, readMSG may move the volume bar; it is false from finger-down until 500 ms after
     * the finger lifts.
     */
    private boolean flagVolume = true;
    private View view;
    private static String TAG = "dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8SCA22_AuxLineInFragment";

    /**
     * Set from preferences when the view is created and overwritten by every mode report readMSG
     * parses.
     */
    private int mode;
    private FiraPopupMenu firaPopupMenu;


    /**
     * Takes the "databuff" byte array from each "sendingmessage" broadcast and hands it to
     * readMSG, which drops a missing payload.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] msg = intent.getByteArrayExtra("databuff");
            readMSG(msg);
        }
    };

    /**
     * Dispatches on bytes 3 and 4 of the message; messages shorter than 5 bytes are dropped before
     * anything is read.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 5) {
            return;
        }
        byte[] stopflag = {msg[3], msg[4]};
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(msg));
        // Anything thrown inside this block, such as an index past the end of a 5- or 6-byte
        // message or a detached activity, is swallowed by the empty catch, so that packet changes
        // nothing.
        try {
            // Volume status carries the mute flag in byte 5 and the level in byte 6.
            if (stopflag[0] == (byte) 0x8B && stopflag[1] == (byte) 0x5) {
                int mute = DarkModeActivity.hexToInt(msg[5]);
                int vol = DarkModeActivity.hexToInt(msg[6]);
                // Skipped while the user is touching the bar, so a late report cannot snap the
                // thumb away from the finger.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + vol);

                    SeekBarVol.setProgress(vol);
                }

                // Zero shows the normal speaker icon; any other value shows the muted icon.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            }
            // Both mode-report headers, 0x81 0x02 and 0x81 0x03, are handled identically.
            if (stopflag[0] == (byte) 0x81 && stopflag[1] == (byte) 0x2) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG1: " + mode);
                // Modes 6 and 7 are the two this screen displays; any other mode becomes the
                // activity result under "mode", which the caller receives once the activity
                // finishes.
                if (mode != 7 && mode != 6) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (stopflag[0] == (byte) 0x81 && stopflag[1] == (byte) 0x3) {
                mode = DarkModeActivity.hexToInt(msg[5]);
                Log.e(TAG, "readMSG2: " + mode);

                if (mode != 7 && mode != 6) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Empty public constructor lets the framework re-create the fragment.
     */
    public PAS_8SCA22_AuxLineInFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listens for "sendingmessage" broadcasts; the receiver must be registered before readMSG
        // can see any device status.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Build.VERSION_CODES.TIRAMISU
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        view = inflater.inflate(R.layout.fragment_pas_8sca22_nowplaying_linein_auxin, container, false);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnLight = view.findViewById(R.id.light);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);

        // The stored mode picks the label and icon; values other than 6 or 7 leave the layout
        // defaults in place.
        mode = PreferencesUtility.getMode();
        switch (mode) {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
        }

        btnLight.setOnClickListener(this);
        btnLight.setOnLongClickListener(this);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes this fragment from the back stack and plays the slide-out
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp to pixels for the popup menu width.
                int screenFrameLength = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources()
                                .getDisplayMetrics());


                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, screenFrameLength);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Change device clears DarkModeActivity.currentMode, opens the
                                // device list with request code 99, raises FROMCHANGEDEVICE and
                                // pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Turn off sends the message built by selectMode(17) and leaves
                                // this screen open.
                                byte[] msg = DarkModeActivity.selectMode(17);
                                DarkModeActivity.sendmessage(msg, TAG);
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
                byte[] msg = Constants.voldown;
                DarkModeActivity.sendmessage(msg, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] msg = Constants.volup;
                DarkModeActivity.sendmessage(msg, TAG);
            }
        });


        // Bounds the bar to 0..30; setProgress clamps any larger reported volume to 30.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down pauses incoming updates, move streams changes, and up sends a final value
                // after a delay.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ignore incoming volume updates while dragging
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The Handler binds to the UI thread's looper, so the delayed runnable
                        // runs on the UI thread.
                        Handler handler = new Handler();

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                // Sends the final position so the device ends on exactly what the
                                // user released on, even if move events were skipped.
                                byte[] msg = DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress());
                                DarkModeActivity.sendmessage(msg, TAG);
                            }
                        };
                        // The 500 ms delay keeps reports already in flight from overriding the
                        // release position before flagVolume is restored.
                        handler.postDelayed(runnable, 500L);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the progress changes; dragging from 10 to 12 sends 11
                        // and then 12, and repeated move events at 12 send nothing.
                        if (volumeNow != SeekBarVol.getProgress()) {
                            volumeNow = SeekBarVol.getProgress();
                            byte[] msg = DarkModeActivity.setVolume((char) volumeNow);
                            DarkModeActivity.sendmessage(msg, TAG);
                        }
                        break;
                }
                // Returning false lets the SeekBar handle the touch itself and move its thumb.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup if it was ever created, so it does not outlive the fragment.
        if (firaPopupMenu != null)
            firaPopupMenu.dismiss();
        // Unregisters the receiver registered in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // The light button sends next_color and the mute button sends the mute message; the icon
        // changes only when the device reports the new state.
        switch (view.getId()) {
            case R.id.light:
                byte[] msg = Constants.next_color;
                DarkModeActivity.sendmessage(msg, TAG);
                break;
            case R.id.mute:
                byte[] tym = Constants.mute;
                DarkModeActivity.sendmessage(tym, TAG);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on light sends random_color; returning true consumes the event, so the
        // short-press click does not also fire.
        if (view.getId() == R.id.light) {
            byte[] msg = Constants.random_color;
            DarkModeActivity.sendmessage(msg, TAG);
            return true;
        }
        return true;
    }

}
