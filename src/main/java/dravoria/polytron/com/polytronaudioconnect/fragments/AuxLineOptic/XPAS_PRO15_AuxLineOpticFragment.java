/*
 * Drives the now-playing screen for the line-in, aux-in and optical sources of a connected device.
 * Byte frames arrive in local broadcasts with the action "sendingmessage", and readMSG turns them
 * into the volume seek bar position and the mute icon. User input goes the other way as commands
 * through DarkModeActivity.sendmessage: volume buttons, seek bar drags, mute, the superbass and
 * equalizer screens, and the popup menu. readMSG and the seek bar touch listener share flagVolume,
 * so device reports cannot move the bar while the user drags it. The receiver is registered in
 * onCreateView and unregistered in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic;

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
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Mute clicks come to the fragment's own onClick; every other control has its own anonymous
 * listener.
 */
public class XPAS_PRO15_AuxLineOpticFragment extends Fragment implements View.OnClickListener {

    /**
     * Labels log lines and is also passed as the second argument of every sendmessage call made
     * here.
     */
    private static String TAG = "AuxLineOpticFragment";

    private View view;
    private ImageButton btnVolDown, btnVolUp, btnMute, btnEq;
    private SeekBar seekBarVol;
    private ImageButton btnBack, btnPopupMenu, btnSuperbass;
    private FiraPopupMenu firaPopupMenu;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * mode is read from preferences once per onCreateView and picks the source label and icon.
     * volumeNow holds the last progress sent during a drag, so repeated move events with the same
     * value are not sent again.
     */
    private int mode, volumeNow;
    /**
     * Starts true so device reports update the bar. The touch listener clears it on press and sets
     * it again 500 ms after release.
     */
    private boolean flagVolume = true;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The frame comes from the "databuff" byte-array extra. If it is absent the extra is
            // null, and readMSG returns without doing anything.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * The function byte at index 3 and the command byte at index 4 choose how the frame is
     * handled. Frames with any other pair are ignored.
     */
    public void readMSG(byte[] data) {
        int state, volume, source;
        byte command, value, functionadd;
        // Frames shorter than five bytes are dropped before indices 3 and 4 are read.
        if (data == null || data.length < 5) {
            return;
        }
        functionadd = data[3];
        command = data[4];

        // Any exception thrown while parsing is swallowed, including reading index 5 or 6 past the
        // end of a short frame. A bad frame therefore leaves the screen unchanged.
        try {
            if (functionadd == (byte) 0x8B && command == (byte) 0x05) {
                value = data[5];
                // The byte at index 5 sets the mute icon and the byte at index 6 sets the bar.
                // Each goes through DarkModeActivity.hexToInt first.
                state = DarkModeActivity.hexToInt(value);
                value = data[6];
                volume = DarkModeActivity.hexToInt(value);

                // While the user is dragging, the reported volume is not applied. This keeps the
                // thumb from jumping away from the finger.
                if (flagVolume){
                    seekBarVol.setProgress(volume);
                }

                // A state of 0 shows the normal volume icon. Any nonzero state shows the muted
                // icon.
                if (state == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                }else{
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }

            }

            // source reports are only logged here
            else if (functionadd == (byte)0x81 && command ==(byte)0x02){
                source = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: "+source );
            }
            else if (functionadd == (byte)0x81 && command ==(byte)0x03){
                source = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: "+source );
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only broadcasts with exactly this action string reach readMSG.
        IntentFilter filter = new IntentFilter("sendingmessage");
        // From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported; it is
        // not exported here, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        view = inflater.inflate(R.layout.fragment_xpas_pro15_nowplaying_lineauxoptic_in, container, false);

        // Modes 6, 7 and 8 map to line-in, aux-in and optical below. Any other mode keeps whatever
        // text and image the layout defines.
        mode = PreferencesUtility.getMode();

        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);

        Log.e(TAG, "onCreateView mode now: "+mode);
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

        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent superbassIntent = new Intent(getContext(), SuperbassControlActivity.class);
                // The superbass and equalizer screens are both started with request code 1.
                startActivityForResult(superbassIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The menu width is 244 dp, converted to pixels for the current screen density.
                int widthPopupMenu = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, (int) widthPopupMenu);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Position 0 resets DarkModeActivity.currentMode to 0 and opens
                                // the device list with request code 99. It sets
                                // Constans.FROMCHANGEDEVICE and then pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Position 1 sends the frame built by
                                // DarkModeActivity.selectMode(17). The fragment stays on the back
                                // stack.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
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

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizerIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        // The bar ranges over 0 to 30. Each progress value is cast to char before it is passed to
        // DarkModeActivity.setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing the bar stops readMSG from overwriting the user's position.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, the final progress is sent after a 500 ms delay and
                        // flagVolume is restored in the same step. Incoming reports stay ignored
                        // until that send happens, so a stale level cannot snap the bar back
                        // first.
                        Handler handler = new Handler();
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),TAG);
                            }
                        };
                        handler.postDelayed(run, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a drag, a command is sent only when progress differs from the
                        // last value sent. For example, moving from 12 to 13 sends 13 once,
                        // however many move events report 13.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }
                        break;
                }
                // Returning false lets the SeekBar still handle the touch itself, so the thumb
                // moves normally.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup exists only if the menu button was pressed at least once.
        if (firaPopupMenu!=null){
            firaPopupMenu.dismiss();
        }
        // Pairs with the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Only the mute button is wired to this listener. Its click sends Constants.mute, and the
        // icon changes only when the device's next status frame arrives.
        switch (v.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute,TAG);
                break;
        }
    }
}
