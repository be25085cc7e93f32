/*
 * Shows the control screen for a speaker's line-in, aux-in or USB-audio source and turns taps on
 * its buttons and volume slider into commands sent through DarkModeActivity.sendmessage. Device
 * replies arrive as "sendingmessage" broadcasts, registered in onCreateView. readMSG matches bytes
 * 3 and 4 of each frame and then updates the volume, mute, light or surround controls, or sets the
 * host activity's result to a reported mode. The flagVolume field is shared by the slider's touch
 * handler and readMSG, so replies don't move the thumb during a drag. The receiver registered in
 * onCreateView is unregistered in onDestroy.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class PAS_10DF38_AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {


    /**
     * While true, volume reports from the device move the slider. It is cleared on touch down and
     * set again 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * The last progress value sent during a drag, so a move event that leaves the progress
     * unchanged sends no command. It starts at 0.
     */
    private int volumeNow;

    private ImageButton btnVolDown;
    private ImageButton btnVolUp;
    private ImageButton btnLight;
    private ImageButton btnMute;
    private ImageButton btnBack;
    private ImageButton btnPopupMenu;
    private ImageButton btnEq;
    private ImageButton btnSuperbass;
    private SeekBar seekBarVol;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;

    /**
     * Read from PreferencesUtility in onCreateView. Only 6, 7 and 9 change the label and icon; any
     * other value leaves the layout's defaults.
     */
    private int mode;
    private static String TAG = "AuxLineFragment";
    private View view;
    /**
     * Kept in a field so onDestroy can dismiss an open menu. It stays null until the menu button
     * is first tapped, and each tap replaces it with a new menu.
     */
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnSurround;


    /**
     * Receives every "sendingmessage" broadcast while registered and passes its "databuff" byte
     * array to readMSG. The "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Needs at least five bytes so that data[3] and data[4] can be read; a null or shorter array
     * is ignored. The first if-chain handles volume and mute, light mode and surround state. The
     * second, separate chain is also checked for every frame and handles mode reports.
     */
    public void readMSG(byte[] data) {

        if (data == null || data.length < 5) {
            return;
        }

        byte result1 = data[3];
        byte result2 = data[4];

        // Any exception while parsing is swallowed, including a read of data[5] or data[6] past
        // the end of the array, so such a frame leaves the screen as it was.
        try {
            // response volume and mute
            if (result1 == -117 && result2 == 5) {
                int mute = DarkModeActivity.hexToInt(data[5]);
                int vol = DarkModeActivity.hexToInt(data[6]);
                // Skipped while the user is dragging, otherwise a late report would pull the thumb
                // back under their finger.
                if (flagVolume) {
                    seekBarVol.setProgress(vol);
                }
                // A mute value of 0 shows the normal volume icon; any other value shows the muted
                // icon.
                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
                //response jawaban customcolor atau pick color
            } else if (result1 == -117 && result2 == 11) {
                int mode = DarkModeActivity.hexToInt(data[6]);
                Constans.changeBgLight(btnLight, mode);

            } else if(result1 == -117 && result2 == 12){
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(data) );
                int btnON = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "surround: "+btnON);
                // Only 0 and 1 change the surround icon; any other value leaves it as it is.
                if (btnON == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (btnON == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
            // response array untuk mode
            if(result1==-127 && result2==2){
                int modetest=DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: "+ modetest );
                if (modetest!=7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", modetest);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }else if(result1==-127 && result2==3){
                int modetest=DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: "+ modetest );
                if (modetest!=7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", modetest);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it. Older versions use the plain registerReceiver call.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        view = inflater.inflate(R.layout.fragment_pas_10df38_linein_auxin, container, false);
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
        btnSurround = view.findViewById(R.id.surround);

        Log.e(TAG, "onCreateView mode now: " + mode);

        // For example, a stored mode of 7 shows the aux-in text and icon, and 9 shows USB audio.
        switch (mode) {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the request. The icon changes later, when readMSG processes the
                // device's reply.
                DarkModeActivity.sendmessage(Constants.surround,TAG);
                Log.e("minta surround",Constants.surround.toString());
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels for the popup width; at a screen density of 2.0 this
                // gives 488 px.
                int semesterWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, semesterWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 is change
                        // device, 1 is karaoke, 2 is turn off.
                        switch (position) {
                            case 0:
                                // Resets the shared current mode and sets FROMCHANGEDEVICE, then
                                // opens DeviceListActivity with request code 99 and pops this
                                // fragment off the back stack.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent karokeActivity = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karokeActivity, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 2:
                                // Turn off sends selectMode(17) and plays the exit animation, but
                                // does not pop this fragment.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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
                Intent equalizerActivity = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizerActivity, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent equalizerActivity = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(equalizerActivity, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        // Limits progress to 0 to 30. Each value is cast to a char and passed to setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch down stops device reports from moving the thumb. Each move sends the new
                // level only when the progress has changed, so dragging from 10 to 12 sends 11 and
                // then 12, not one command per event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) (volumeNow)), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Waits 500 ms after release before re-enabling device reports. It then
                        // sends the final progress once more, so the device ends at the level
                        // where the finger was lifted.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) (((SeekBar) v).getProgress())), TAG);

                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar still handle the event itself, so the thumb
                // follows the finger and the progress read above is current.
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
            case R.id.bazzoke:
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            default:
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
