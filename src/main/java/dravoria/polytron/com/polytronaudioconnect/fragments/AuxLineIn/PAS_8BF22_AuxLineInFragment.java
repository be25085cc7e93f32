/*
 * Drives a now-playing screen for a line-in, aux-in or USB-audio source on a connected audio
 * device. A broadcast receiver passes each incoming byte frame to readMSG, which updates the
 * volume bar, the mute icon and the surround icon. The buttons, popup menu and volume bar send
 * commands back through the static DarkModeActivity.sendmessage. The flagVolume field is shared
 * between the bar's touch handler and readMSG, so device volume reports do not fight a drag in
 * progress. The receiver registered in onCreateView is removed in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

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

public class PAS_8BF22_AuxLineInFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "AuxLineFragment";
    /**
     * While false, readMSG leaves the volume bar alone. It is cleared when a drag starts and set
     * again 500 ms after the finger lifts.
     */
    private boolean flagVolume = true;
    private View view;
    private ImageButton btnVolDown, btnVolUp, btnMute, btnEq, btnBack, btnPopupMenu, btnSuperbass, btnSurround;
    /**
     * Last volume sent while dragging. It starts at 0, so the first move sends whenever the bar is
     * not at 0.
     */
    private int volumeNow;
    private SeekBar seekBarVol;
    private FiraPopupMenu firaPopupMenu;
    private String MicPrior;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * Source mode read from preferences when the view is created. Values 6, 7 and 9 pick the label
     * and icon; other values leave the layout defaults.
     */
    private int mode;


    /**
     * Receives broadcasts with the action "sendingmessage" and passes the "databuff" byte array to
     * readMSG. A missing extra yields null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Decodes one frame. Bytes 3 and 4 together select the handler, and later bytes carry the
     * values. Null frames and frames shorter than five bytes are dropped before any index is read.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        // Java bytes are signed, so values above 0x7F arrive negative, which is why the
        // comparisons use constants such as -117.
        int valcmd = data[3];
        int valcmdtype = data[4];
        // Any exception thrown while decoding or updating views is swallowed by the empty catch,
        // which ends the method silently.
        try {

            if ((valcmd == -117) && (valcmdtype == 5)) {
                int mute_stas = DarkModeActivity.hexToInt(data[5]);
                int vol = DarkModeActivity.hexToInt(data[6]);
                // Skips the volume level while the user is dragging, so the bar does not jump
                // under the finger. The mute icon below still updates.
                if (flagVolume) {
                    seekBarVol.setProgress(vol);
                }

                // A status of 0 shows the normal volume icon; any other value shows the muted
                // icon.
                if (mute_stas == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (((valcmd == -124) && (valcmdtype == 0x2b))) {
                int val = DarkModeActivity.hexToInt(data[5]);
                if (val == 0) {
                    // MicPrior is only set for values 0 and 1; any other value keeps the previous
                    // text.
                    MicPrior = getString(R.string.micprior) + " on";
                } else if (val == 1) {
                    MicPrior = getString(R.string.micprior) + " off";

                }

            } else if (((valcmd == -117) && (valcmdtype == 0x0c))) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                int val = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "surround: " + val);
                // Only 0 and 1 change the surround icon; any other value leaves it unchanged.
                if (val == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);

                } else if (val == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);

                }
            }


            // This is a separate if chain, so a frame is checked here even after it matched above.
            // These two cases only log the value in byte 5.
            if ((valcmd == -127) && (valcmdtype == 2)) {
                int val = DarkModeActivity.hexToInt(data[5]);

                Log.e(TAG, "readMSG1: " + val);
            } else if ((valcmd == -127) && (valcmdtype == 3)) {
                int val = DarkModeActivity.hexToInt(data[5]);

                Log.e(TAG, "readMSG2: " + val);


            }
        } catch (Exception ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and removed in onDestroy. From API 33 the not-exported
        // flag keeps it from receiving broadcasts sent by other apps.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        view = inflater.inflate(R.layout.fragment_pas8bf22_nowplaying_linein_auxin, container, false);
        mode = PreferencesUtility.getMode();

        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);

        Log.e(TAG, "onCreateView mode now: " + mode);

        // There is no default branch, so any mode other than 6, 7 or 9 keeps the label and artwork
        // defined in the layout.
        switch (mode) {
            case 6: {
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            }

            case 7: {
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            }

            case 9: {
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
            }
        }


        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Back pops this fragment off the back stack and plays the slide-to-right exit animation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intentolongclicked = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1 is shared by the equalizer, superbass and karaoke launches.
                startActivityForResult(Intentolongclicked, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intentolongclicked = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(Intentolongclicked, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup width is a fixed 244 dp converted to pixels for this display, for
                // example 732 px at density 3.0.
                int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244,
                        getResources().getDisplayMetrics());


                // A new menu is built on every tap. It is kept in firaPopupMenu so that onDestroy
                // can dismiss the latest one.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, popupWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                // Items are added in order, so their indexes depend on this check. With MCU "BP"
                // the order is change device 0, Karaoke 1, Record 2, turn off 3; otherwise it is
                // change device 0, turn off 1.
                if (Constans.MCU.equals("BP")) {
                    firaPopupMenu.addMenuItem("Karaoke");
                    firaPopupMenu.addMenuItem("Record");
                }

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int index, long id) {

                        // This must match the check used to build the menu, or an index would run
                        // the wrong action.
                        if (Constans.MCU.equals("BP")) {
                            if (index == 0) {//Change Device
                                // Resets the shared current mode, opens the device list with
                                // request code 99, sets the change-device flag and removes this
                                // fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_8BF22_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (index == 1) {//karaoke
                                Intent Intentolongclicked = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(Intentolongclicked, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (index == 2) { //Record
                                Log.e(TAG, "record");
                                Intent intent = new Intent(PAS_8BF22_AuxLineInFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                            } else if (index == 3) {//turn off

                                // Turn off sends the mode command built from 0x11. This fragment
                                // is not popped here; only the transition is set.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {

                            if (index == 0) {//Change Device
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_8BF22_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (index == 1) {//turn off
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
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

        btnSurround.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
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

        // The bar runs from 0 to 30. Its progress is cast to char when building set-volume
        // commands.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                // Down pauses incoming volume updates, each move sends any new level, and up
                // resends the final level after 500 ms and then resumes updates.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flagVolume = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // A level is sent only when it changes. A drag from 12 to 14 that passes
                        // 13 sends 13 and then 14, and later moves that stay at 14 send nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Until the 500 ms pass, volume reports still arriving are ignored by
                        // readMSG. The final send then sets the device to where the bar stopped,
                        // and later reports can move the bar again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Actions to do after 500 milliseconds
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);

                            }
                        }, 500);
                        break;

                }
                // Returning false lets the SeekBar handle the touch itself, so its progress still
                // follows the finger.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only the most recently built popup, if one was ever created.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }

        // This matches the registration in onCreateView. requireContext throws if the fragment is
        // no longer attached.
        requireContext().unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onClick(View v) {
        // Only the mute button uses the fragment as its click listener. A tap sends the mute
        // command, and the icon changes only when the device reports the new state through
        // readMSG.
        switch (v.getId()) {
            case R.id.mute: {

                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            }
        }

    }
}
