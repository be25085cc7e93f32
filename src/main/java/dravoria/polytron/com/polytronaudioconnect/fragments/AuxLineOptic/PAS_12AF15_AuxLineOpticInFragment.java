/*
 * Shows a now-playing screen for a wired audio source and keeps it in sync with the connected
 * device. onCreateView registers a receiver for "sendingmessage" broadcasts, inflates the layout,
 * labels the screen from the stored mode and wires every button to send a command through
 * DarkModeActivity.sendmessage. Incoming byte frames reach readMSG through the receiver and update
 * the volume bar, mute icon, light button and surround icon. The flagVolume field is shared
 * between the seek bar touch handler and readMSG so that device reports do not move the thumb
 * while the user drags it. onDestroy removes the popup and unregisters the receiver.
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * A simple {@link Fragment} subclass.
 */
public class PAS_12AF15_AuxLineOpticInFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag and passed as the sender tag to every sendmessage call in this class.
     */
    private static String TAG = "AuxLineFragment";

    /**
     * Held as a field only so onDestroy can dismiss a popup that is still showing; it is replaced
     * on each popup-button tap.
     */
    private FiraPopupMenu firaPopupMenu;
    /**
     * True while incoming volume reports may move the seek bar; the touch handler clears it on
     * press and sets it again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Last volume sent while dragging, compared on each move so a command goes out only when the
     * progress actually changes.
     */
    private int volumeNow;
    /**
     * Source mode read from PreferencesUtility in onCreateView; only 6, 7, 8 and 9 change the
     * label and icon.
     */
    private int mode;

    private SeekBar seekBarVol;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private View view;
    private ImageButton btnBack, btnPopupMenu
            , btnVolDown, btnVolUp, btnMute, btnEq, btnSuperbass,btnSurround, butLight;
    /**
     * Dismisses any open popup before unregistering, and pairs with the receiver registration in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(firaPopupMenu != null) firaPopupMenu.dismiss();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Parses a device frame by matching bytes 3 and 4 against fixed pairs, then reads payload
     * bytes from index 5 on. Null input or a frame shorter than five bytes is dropped before any
     * index is read.
     */
    public void readMSG(byte[] value) {
        if (value == null || value.length < 5) {
            return;
        }
        byte index0 = value[3];
        byte index1 = value[4];

        try {
            // Byte 5 chooses the mute icon (zero shows the volume icon, anything else the off
            // icon) and byte 6 becomes the seek bar progress.
            if (index0 == (byte)0x8b && index1 == (byte)0x05) {
                int Mute = DarkModeActivity.hexToInt(value[5]);
                int vol_now = DarkModeActivity.hexToInt(value[6]);

                // Skipped while the user is dragging, so a report arriving mid-drag does not pull
                // the thumb back.
                if(flagVolume) {
                    seekBarVol.setProgress(vol_now);
                }

                if (Mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            }
            else if (index0 == (byte)0x84 && index1 == (byte)0x2B){
                // Only 0 and 1 change MicPrior: 0 builds the micprior string plus " on" and 1 plus
                // " off"; other values keep the previous text.
                int data = DarkModeActivity.hexToInt(value[5]);
                if (data == 0) {
                    MicPrior = getString(R.string.micprior) + " on";
                } else if (data == 1) {
                    MicPrior = getString(R.string.micprior) + " off";
                }
            }
            else if (index0 == (byte)0x8b && index1 == (byte)0x0b) {
                // The colour value comes from byte 6, not byte 5, and Constans.changeBgLight
                // applies it to the light button.
                int colorLight = DarkModeActivity.hexToInt(value[6]);
                Log.e(TAG,"readMSG Light: "+colorLight);
                Constans.changeBgLight(butLight,colorLight);
            } else if(index0 == (byte)0x8b && index1 == (byte)0x0c){
                Log.e("SURR","readMSG: " + DarkModeActivity.bytesToHex(value));

                int data = DarkModeActivity.hexToInt(value[5]);
                Log.e("radio","surround: " + data);
                // Values other than 0 and 1 leave the surround icon unchanged.
                if (data == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if(data == 1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
            // This is a separate if chain from the one above, so it is checked for every frame;
            // both of its branches only log byte 5.
            if (index0 == (byte)0x81 && index1 == (byte)0x02) {
                int colorLight = DarkModeActivity.hexToInt(value[5]);
                Log.e(TAG,"readMSG1: "+colorLight);
            } else if (index0 == (byte)0x81 && index1 == (byte)0x03) {
                int colorLight = DarkModeActivity.hexToInt(value[5]);
                Log.e(TAG,"readMSG2: "+colorLight);
            }
        } catch (Exception ignored){}
    }

    /**
     * Forwards the "databuff" byte array of each "sendingmessage" broadcast to readMSG; a missing
     * extra arrives as null and is ignored there.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    /**
     * Written by readMSG but not read anywhere else in this class.
     */
    private String MicPrior;

    public PAS_12AF15_AuxLineOpticInFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The action string must match the one used by the sender of device frames, or readMSG is
        // never called.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // VERSION_CODES.TIRAMISU and later need an explicit export flag
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pas_12af15_nowplaying_linein_auxin_opticalin, container, false);

        // Read once per view creation, so a mode change shows only after the view is created
        // again.
        mode = PreferencesUtility.getMode();

        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        butLight = (ImageButton) view.findViewById(R.id.light);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);

        Log.e(TAG,"onCreateView mode now: " + mode);

        // Maps the mode to a label and icon, for example mode 8 shows the optical-in string and
        // icon; any other mode keeps the layout defaults.
        switch (mode){
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 8:
                txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
                imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
                break;
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }

        // set onclick listener

        btnSurround.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only sends the surround command; the icon changes later, when the device
                        // answers with a frame that readMSG handles.
                        DarkModeActivity.sendmessage(Constants.surround, TAG);
                        Log.e("minta surround", Constants.surround.toString());
                    }
                }
        );

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack to return to the previous screen, then
                // plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent eqActivityIntent = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1 is shared by the equalizer, superbass and karaoke screens, so a
                // result handler could not tell them apart by code.
                startActivityForResult(eqActivityIntent, 1);
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent spbIntent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(spbIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts a 244 dp popup width to pixels for this screen, for example 488 px at a
                // density of 2.0.
                int w_dp  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, w_dp);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem("Karaoke");
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above, so reordering
                        // those calls changes which action each row runs.
                        switch (position) {
                            case 0:
                                // Resets the shared current mode before device selection starts
                                // and sets FROMCHANGEDEVICE before leaving this screen.
                                DarkModeActivity.currentMode = 0;

                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent karaokeActivityIntent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaokeActivityIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;

                            case 2:
                                Intent recordActivityIntent = new Intent(view.getContext(), RecordActivity.class);
                                startActivityForResult(recordActivityIntent, 99);
                                break;

                            case 3:
                                // mode 17 puts the device in standby
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),
                                        TAG);
                                // Sends the mode 17 command and plays the exit animation, but does
                                // not pop this fragment.
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            default:
                                break;
                        }
                    }

                    // The overload without arguments is required by the listener interface and has
                    // no effect here.
                    @Override
                    public void onMenuItemClick() {

                    }
                });

                firaPopupMenu.show();
            }
        });

        // Mute is handled by the fragment's own onClick rather than an anonymous listener.
        btnMute.setOnClickListener(this);
        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap steps to the next light colour; the button background changes only when
                // the device reports the new colour.
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
            }
        });

        // Returning true consumes the long press, so the normal click (next colour) does not also
        // fire.
        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                return true;
            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,
                        TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,
                        TAG);
            }
        });

        // Limits progress to 0..30; each value is cast to char and used as the volume byte.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Press pauses device updates, move sends each changed value, and release
                // re-enables updates and sends the final value.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if( volumeNow != ((SeekBar)v).getProgress()) {
                            volumeNow = ((SeekBar)v).getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),
                                    TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The 500 ms delay gives the last command time to reach the device before
                        // reports move the thumb again, and the final value is sent once more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()),
                                        TAG);
                            }
                        },500);
                        break;
                }

                // Returning false lets the SeekBar run its own touch handling, which updates the
                // progress this handler reads.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the mute button is routed here; any other view id does nothing.
        switch (v.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute,
                        TAG);
                break;
        }
    }

}
