/*
 * Runs the line-in and aux-in playback screen for a connected audio device. A broadcast receiver
 * takes "sendingmessage" intents that carry a byte buffer, and readMSG decodes that buffer to
 * update the volume bar, the mute and surround icons, some shared static state and the host
 * activity's result. User actions go back to the device as commands through
 * DarkModeActivity.sendmessage. The receiver is registered in onCreateView and unregistered in
 * onDestroy. The flagVolume field is shared by the seek bar's touch handling and readMSG, so
 * device volume reports do not move the bar while the user drags it.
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
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Acts as the click listener for the mute button; its onClick also has cases for the light and
 * bazzoke ids.
 */
public class PAS_8E28_AuxLineInFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "AuxLineFragment";

    private ImageButton btnVolDown, btnVolUp, btnPopupMenu,
            btnEq, btnMute, btnBack, btnSurround, btnSuperbass;
    private SeekBar seekBarVol;
    private View view;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Last progress sent while dragging, so ACTION_MOVE sends a volume command only when the value
     * has changed.
     */
    private int volumeNow;
    private LinearLayout layoutSurround;
    /**
     * True when device volume reports may move the seek bar; it is cleared on touch down and set
     * again 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Source mode read from preferences in onCreateView: 6 shows line-in, 7 shows aux-in, and any
     * other value leaves the layout's label and art as they are.
     */
    private int mode;

    /**
     * Reads "title" only for logging and passes the "databuff" bytes on to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+ action );
            byte[] buffcmd = intent.getByteArrayExtra("databuff");
            readMSG(buffcmd);

        }
    };

    /**
     * Byte 3 is the command and byte 4 its sub-type, with payload from byte 5. The checks are
     * separate ifs, and any exception inside the try is swallowed, so a missing payload byte or a
     * fragment with no activity stops processing silently.
     */
    public void readMSG(byte[] bData) {

        int volume = 0, voldefaultflag = 0, surround = 0;
        // Indexes 3 and 4 are read before the try block, so a null buffer or one shorter than five
        // bytes throws here rather than being caught.
        byte cmd = bData[3];
        byte curmode = bData[4];


        try {
            // Java bytes are signed, so -117 matches the wire byte 0x8B and -127 matches 0x81.
            if (cmd == -117 && curmode == 0x05) {
                volume = DarkModeActivity.hexToInt(bData[5]);
                voldefaultflag = DarkModeActivity.hexToInt(bData[6]);
                // The bar takes its progress from byte 6, not byte 5; byte 5 only picks the mute
                // icon: 0 shows ic_volume, and any other value shows ic_volume_off.
                if (flagVolume) seekBarVol.setProgress(voldefaultflag);
                if(volume==0) btnMute.setImageResource(R.drawable.ic_volume); else btnMute.setImageResource(R.drawable.ic_volume_off);
            }

            if (cmd == -117 && curmode == 0x0B) {

                int mode=DarkModeActivity.hexToInt(bData[5]);
                int bazzokecolumn=DarkModeActivity.hexToInt(bData[6]);
                // If DEVICE_NAME is shorter than three characters, substring throws and the
                // exception is swallowed. For a PMA device whose software type is not "A", a
                // changed mode resets BAZZOKE to 0 and stores the mode, so a repeat of the same
                // mode leaves BAZZOKE alone.
                if(Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                    if (Constans.SOFTWARE_TYPE.equals("A")){
                        Log.e(TAG, "readMSG() returned: " + mode);
                    }else{
                        if (mode != Constans.LAST_STATUS_BAZZOKE) {
                            Constans.BAZZOKE = 0;
                            Constans.LAST_STATUS_BAZZOKE = mode;
                        }
                    }
                }
                else if(Constans.DEVICE_NAME.substring(0,3).equals("PAS")){
                }

            }

            // Sub-types 2 and 3 both put the reported mode into the host activity's result unless
            // it is 7; for example, payload byte 6 sets RESULT_OK with extra mode=6.
            if (cmd == -127 && curmode == 0x02) {
                int modes = DarkModeActivity.hexToInt(bData[5]);
                Log.e(TAG, "readMSG1: " + modes);
                if (modes != 7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", modes);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (cmd == -127 && curmode == 0x03) {
                int modes = DarkModeActivity.hexToInt(bData[5]);
                Log.e(TAG, "readMSG2: " + modes);
                if (modes != 7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", modes);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }


            // Surround byte 0 shows the off icon and 1 the on icon; any other value leaves the
            // icon unchanged.
            if (cmd == -117 && curmode == 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(bData));
                surround = DarkModeActivity.hexToInt(bData[5]);
                Log.e("PAS_8E28_AuxLineInFragment", "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
        }catch (Exception e)
        {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The action string must match the one the sender broadcasts, or readMSG never runs.
        IntentFilter intentFilter= new IntentFilter("sendingmessage");
        // From API 33 a receiver registered at runtime must state whether it is exported; it is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        view = inflater.inflate(R.layout.fragment_pas_8e28_nowplaying_linein_auxin, container, false);
        mode = PreferencesUtility.getMode();
        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        Log.e(TAG, "onCreateView mode now: " + mode);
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
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen by popping the back stack and playing the slide-to-right exit
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnSurround = view.findViewById(R.id.surround);
        layoutSurround = view.findViewById(R.id.layout_surround);
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is not changed here; it changes only when the device reports its
                // surround state back through readMSG.
                DarkModeActivity.sendmessage(Constants.surround, "PAS_8E28_AuxLineInFragment");
                Log.e("minta surround",Constants.surround.toString());
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                // Converts 244 dp into pixels for the popup width, so the menu keeps the same
                // physical size on any screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                //Karaoke
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int item, long id) {
                        // The item indexes follow the order of the addMenuItem calls: 0 is change
                        // device, 1 is Karaoke and 2 is turn off.
                        switch (item) {
                            case 0:
                                // Changing device resets the shared current mode, sets
                                // FROMCHANGEDEVICE, starts the device list with request code 99
                                // and pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            //Open Karaoke
                            case 1:
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;

                            case 2:
                                // Turn off sends the command built by selectMode(17); it does not
                                // close this screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }
                });
                firaPopupMenu.show();
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent equalizer = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizer, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // Mute is handled by this fragment's own onClick, not by an inline listener.
        btnMute.setOnClickListener(this);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent equalizer = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(equalizer, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // The bar runs from 0 to 30, and that progress is cast to char for setVolume.
        seekBarVol.setMax(30);

        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // A drag from 10 to 14 sends one command for each new value seen during moves,
                // then sends 14 again 500 ms after release, when device reports are allowed back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stop device volume reports from moving the bar while dragging
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                flagVolume = true;

                                // The progress is read when the delayed task runs, not when the
                                // finger lifts.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                }
                // Returning false leaves the touch for the SeekBar itself to handle, so its thumb
                // and progress still move.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup exists only once the menu button has been pressed, so it may still be null
        // here.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // This matches the registration in onCreateView; requireContext throws if the fragment is
        // no longer attached.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            case R.id.bazzoke:
                // BAZZOKE is reset to 0 before the bazzoke command is sent.
                Constans.BAZZOKE=0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;

        }
    }

}
