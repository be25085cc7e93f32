/*
 * Runs one control screen for a wired input source. onCreateView registers a receiver for
 * "sendingmessage" broadcasts, inflates the layout and labels the source from the stored mode. It
 * also wires the buttons, the volume seek bar and a popup menu to DarkModeActivity.sendmessage or
 * to other activities. Incoming byte frames pass through readMSG, which updates the volume bar,
 * mute icon, light button and surround icon, and sets the activity result when a reported mode is
 * not 7. The flagVolume field is shared by the seek bar's touch listener and readMSG, and the
 * receiver registered in onCreateView is unregistered in onDestroy.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Implements both click and long-click listeners itself, so one onClick and one onLongClick handle
 * the mute and light buttons by dispatching on the view id.
 */
public class PAS_10DK39_AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private ImageButton btnVolDown, btnVolUp, btnMute, btnLight, btnSuperbass, btnEq, btnPopupMenu, btnBack, btnSurround;
    private ImageView imvAlbumArt;
    private SeekBar seekBarVol;
    private TextView txtSourceMode;
    private static String TAG = "AuxLineFragment";
    /**
     * True while incoming volume frames may move the seek bar; it is cleared on touch down and set
     * again 500 ms after touch up.
     */
    private boolean flagVolume = true;
    private FiraPopupMenu firaPopupMenu;
    /**
     * mode is read once from PreferencesUtility in onCreateView; volumeNow holds the last progress
     * sent during a drag, so each distinct value is sent only once.
     */
    private int mode, volumeNow;
    /**
     * Kept as a field because the popup menu listener builds the device-list intent from
     * view.getContext().
     */
    private View view;

    /**
     * Logs the "title" extra, then hands the "databuff" byte array extra to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Dispatches on bytes 3 and 4 of a frame and ignores frames shorter than five bytes. The
     * volume, light and surround chain and the mode-report chain are separate if statements, so
     * every frame is tested against both.
     */
    public void readMSG(byte[] Message){
        if (Message == null || Message.length < 5) {
            return;
        }
        byte getMSG2 = Message[3];
        byte getMSG3 = Message[4];
        // Any exception thrown while reading bytes or updating views is caught by the empty
        // handler at the end, so this method never throws back into the receiver.
        try {
            if (getMSG2 == -117 && getMSG3 == 5) {
                //Volume
                int x = DarkModeActivity.hexToInt(Message[5]);
                int y = DarkModeActivity.hexToInt(Message[6]);
                // Skipped while the user is dragging, so the thumb does not jump back to the
                // device's reported value mid-gesture.
                if (flagVolume){
                    seekBarVol.setProgress(y);
                }
                // Byte 5 picks the mute icon: 0 shows ic_volume, and any other value shows
                // ic_volume_off.
                if (x==0){
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (getMSG2 == -117 && getMSG3 == 11) {
                //light
                int x = DarkModeActivity.hexToInt(Message[6]);
                // The light state comes from byte 6 and is applied to the button by
                // Constans.changeBgLight.
                Constans.changeBgLight(btnLight,x);
            }
            else if (getMSG2 == -117 && getMSG3 == 12) {
                //surround
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(Message));
                int x = DarkModeActivity.hexToInt(Message[5]);
                Log.e(TAG, "surround: "+x );
                // Values other than 0 and 1 leave the surround icon as it was.
                if (x==0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }else if (x==1){
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }
            // When byte 4 is 2 or 3 the handling is the same: a reported mode other than 7 is
            // stored as the "mode" extra of a RESULT_OK activity result, while this fragment stays
            // on screen.
            if (getMSG2==-127 && getMSG3==2){
                int x = DarkModeActivity.hexToInt(Message[5]);
                Log.e(TAG, "readMSG1: "+x );
                if (x!=7) { // 7 = auxin
                    Intent intent = new Intent();
                    intent.putExtra("mode", x);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }else if (getMSG2==-127 && getMSG3==3){
                int x = DarkModeActivity.hexToInt(Message[5]);
                Log.e(TAG, "readMSG1: "+x );
                if (x!=7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", x);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
        }catch (Exception e){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before inflating, so frames can be handled as soon as the
        // view exists; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        view = inflater.inflate(R.layout.fragment_pas_10df38_linein_auxin, container, false);
        // The stored mode picks the label and icon: 6 is line in, 7 is aux in and 9 is USB audio.
        // Any other value leaves the layout's defaults in place.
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

        Log.e(TAG, "onCreateView mode now: "+mode );
        switch (mode){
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

        // A click only sends Constants.surround; the icon changes later, when readMSG receives a
        // surround frame.
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this fragment from the host's back stack and plays the slide-right exit
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The 244 dp menu width is converted to pixels for the current density, giving 488
                // px at density 2.0.
                int menu_width = 244;
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, menu_width, getResources().getDisplayMetrics());

                // A new menu is built on every click and kept in the field, so onDestroy can
                // dismiss the most recent one.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above.
                        switch (position) {
                            case 0: //Change Device
                                // Resets DarkModeActivity.currentMode, opens the device list with
                                // request code 99, sets Constans.FROMCHANGEDEVICE and then pops
                                // this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent devicelist = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(devicelist, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;
                            case 1: //Karaoke
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaoke, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                break;
                            case 2: //Wireless MIC
                                Intent wirelessMic = new Intent(getContext(), WirelessMicActivity.class);
                                startActivityForResult(wirelessMic, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
                                break;
                            case 3: //Turn Off
                                // Sends the frame built by selectMode(17) and plays the exit
                                // animation; the fragment is not popped here.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        // A short press and a long press on the light button both go to this fragment's own
        // handlers.
        btnLight.setOnClickListener(this);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
            }
        });
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent superbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(superbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible,0);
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

        // Progress runs from 0 to 30, and each value is cast to char before being passed to
        // setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Trace: during a drag from 10 to 13, the MOVE events send 11, 12 and 13 once each
                // because volumeNow filters out repeats. UP then sends 13 again after 500 ms and
                // re-enables updates from readMSG.
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) view).getProgress()){
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        final SeekBar seekBar = (SeekBar) view;
                        // The 500 ms delay stops readMSG from resetting the bar with a stale
                        // report right after release; the final setVolume is sent at the moment
                        // flagVolume is set again.
                        final Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) seekBar.getProgress()), TAG);
                            }
                        },500);
                        break;
                }
                // Returning false lets the SeekBar handle the event itself, so its progress
                // follows the finger and getProgress during MOVE reflects the drag.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the most recent popup menu, but only if one was ever built.
        if (firaPopupMenu!=null)
            firaPopupMenu.dismiss();
        // Pairs with the registration in onCreateView; the receiver is released here in onDestroy,
        // not when the view is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Mute only sends the command; the icon follows the next volume frame handled by
            // readMSG.
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.bazzoke:
                // Clears Constans.BAZZOKE before the command is sent.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.light:
                // A short press on the light button requests the next color, and a long press,
                // handled below, requests a random one.
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;
        }
        // Returning true consumes the long press, so the light button's click handler does not
        // also fire.
        return true;
    }
}
