/*
 * Shows the list of playback sources for a connected device and turns taps into either device
 * commands or screen changes. Tapping a source whose mode number equals ModeActivity.lastMode
 * opens that source's playback fragment through ModeActivity.changeFragment. Any other tap sends a
 * mode-select or link query through ModeActivity.sendmessage. Device replies arrive as
 * "sendingmessage" broadcasts, and readMSG finishes a USB or SD switch started by a link query,
 * using usbMode and sdcardMode as the pending request. The highlighted row and the power-on panel
 * follow the saved mode, the saved source type and ModeActivity.currentMode, while an overflow
 * menu offers renaming, the mode-17 command and a device-info dialog.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS2A15_AuxInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS2A15_LineInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS2A15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PMA_9310 extends Fragment {
    private static final String TAG = "ModeFragment_PMA_9310";
    /**
     * Tag sent with the mode-17 commands from the power button and the Turn off menu item;
     * source-selection messages use TAG instead.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    /**
     * Mode number whose row is highlighted. It keeps the field default of 0, which matches no case
     * in onCreateView's switch, unless preferences hold a non-zero mode.
     */
    private int selectedMode;
    LinearLayout mlistModes;
    private View mViewSelectedBluetooth;
    private View mViewSelectedUSB;
    private View mViewSelectedSDCard;
    private View mViewSelectedLineIn;
    private View mViewSelectedInternetRadio;
    private View mViewSelectedAuxIn;
    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingUSB;
    private ImageView mModePlayingSDCard;
    private ImageView mModePlayingLineIn;
    private ImageView mModePlayingInternetRadio;
    private ImageView mModePlayingAuxIn;
    FiraPopupMenu overflowMenu;
    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeUSB;
    private RelativeLayout mModeSDCard;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeInternetRadio;
    private RelativeLayout mModeAuxIn;
    /**
     * Static, so the name looked up by the most recently created instance is shared by all
     * instances; it fills the header label and seeds the rename dialog.
     */
    public static String deviceName = "";
    private String deviceMac;
    private TextView mDeviceName;
    private ImageButton mPowerOnButton;

    private ImageButton mBtnBack;

    /**
     * Pending-request flags. A USB or SD row tap sets one of them, clears the other and sends
     * get_device_link; readMSG then consumes whichever is set when the link reply arrives and
     * clears it.
     */
    private boolean usbMode,sdcardMode;

    private RelativeLayout mContainerTurnOn;

    private TextView mIntro;

    /**
     * Holds only the device-info dialog, so onPause can dismiss it.
     */
    private Dialog dialog;
    // 132 = bluetooth source, 134 = internet radio source
    private int sourceType=132;

    private DBHelper dbHelper;

    private ImageButton modeMenuButton;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so that onCreateView, the click handlers and the dialogs
        // can use it. It is cast to ModeActivity when switching fragments, so the host must be
        // that activity.
        mContext =  context;
        super.onAttach(context);
    }

    /**
     * Shared target for the handlers that open a playback screen. When the device-name prefix is
     * neither PMA nor PAS, the handler leaves it untouched, so the previous value (null at first)
     * is passed to changeFragment.
     */
    Fragment fragment = null;

    private ModeAdapter adapter;


    private View view;

    /**
     * Receives each "sendingmessage" broadcast while registered and hands the "databuff" byte
     * array to readMSG; a missing extra gives null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    /**
     * Reads a device reply frame: byte 3 is the function and byte 4 the sub-function, and only
     * 0x81/0x04 is handled, with a link-status byte at index 5. Null frames or frames shorter than
     * 6 bytes are dropped, because index 5 must exist.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        byte Function=data[3];
        byte SubFunction=data[4];
        if (Function==(byte) 0x81 && SubFunction==(byte)0x04) {
            byte deviceStatus=data[5];
            // Resolves a pending USB request. If all bits of Constans.USBLink are set in the
            // status byte, nothing is shown; otherwise a "no song" toast appears. In both cases
            // the flag is cleared and mode 2 is selected. For example, a status byte with the USB
            // link bit clear yields the toast followed by the mode-2 command.
            if (usbMode){
                if ((deviceStatus & Constans.USBLink) == Constans.USBLink){
                }else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                usbMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(2),TAG);
            }else if (sdcardMode){
                if ((deviceStatus & Constans.SDLink) == Constans.SDLink){
                }else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                sdcardMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(1),TAG);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        view = inflater.inflate(R.layout.fragment_mode_pma_9310, container, false);

        // Registers for device-reply broadcasts with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app are delivered; onDestroy removes the registration.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver,filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver,filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        dbHelper = new DBHelper(mContext);
        // Requires an arguments bundle that carries DEVICE_MAC; without a bundle the next line
        // throws a NullPointerException. The MAC is the key for the stored name and for renaming.
        Bundle extras = getArguments();
        deviceMac = extras.getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // A saved mode of 0 is treated as none and leaves selectedMode unchanged.
        if(PreferencesUtility.getMode() != 0){
            selectedMode = PreferencesUtility.getMode();
        }

        sourceType = PreferencesUtility.getSourceType();
        // Must run before the switch, because it looks up the highlight and playing-indicator
        // views that the cases make visible.
        initListMode(view);

        switch (selectedMode){
            case 2: //USB
                mViewSelectedUSB.setVisibility(View.VISIBLE);
                mModePlayingUSB.setVisibility(View.VISIBLE);
                break;
            case 1: //SD card
                mViewSelectedSDCard.setVisibility(View.VISIBLE);
                mModePlayingSDCard.setVisibility(View.VISIBLE);
                break;
            case 6: //Line in
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
                break;
            // Mode 3 serves both Bluetooth and internet radio, so the saved source type picks
            // which row to mark; any other source type marks neither.
            case 3:

                if(sourceType == 132){
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                }else if(sourceType == 134){
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }

                break;
            case 7: //Aux in
                mViewSelectedAuxIn.setVisibility(View.VISIBLE);
                mModePlayingAuxIn.setVisibility(View.VISIBLE);
                break;

        }


        mBtnBack = (ImageButton)view.findViewById(R.id.btn_back);
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);
        mContainerTurnOn = (RelativeLayout)view.findViewById(R.id.container_turnon);

        mPowerOnButton = (ImageButton)view.findViewById(R.id.icon_turnon);

        // Sends the mode-17 command without changing any view here; the turn-on panel is shown or
        // hidden from ModeActivity.currentMode in onResume.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(ModeActivity.selectMode(17),CT_MODE_FRAGMENT);
            }
        });


        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Point p = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                // Menu width is 244 dp converted to pixels for the current screen, for example 488
                // px on a display with density 2.0.
                int menuWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new menu is built on each tap and kept in overflowMenu so that onPause and
                // onDestroy can dismiss it.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, menuWidth);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener(){

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 is edit
                        // name, 1 is turn off, 2 is device info.
                        switch (position){
                            case 0: //Edit Name
                                showDialogEditBluetoothName(deviceName,deviceMac);
                                break;

                            case 1: // Turn off
                                // Sends the same mode-17 command as the power button, pauses local
                                // song and radio playback through MusicPlayer, and hides the menu
                                // button until hideTurnOnMode shows it again.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17),CT_MODE_FRAGMENT);
                                MusicPlayer.pausePlaySong();
                                MusicPlayer.pauseRadio();
                                modeMenuButton.setVisibility(View.GONE);

                                break;
                            case 2: //Device Info
                                deviceInfo();
                                break;

                        }
                    }



                    @Override
                    public void onMenuItemClick() {

                    }
                });


                overflowMenu.show();

            }
        });

        // Covers the first display. onResume repeats this check and also hides the panel when the
        // mode is no longer 17.
        if(ModeActivity.currentMode == 17){
            showTurnOnMode();
        }

        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in) ;

        mBtnBack.setVisibility(View.VISIBLE);

        mBtnBack.startAnimation(animation);

        return view;

    }

    /**
     * Binds the source rows, their highlight views and playing indicators, and installs all click
     * handlers. Each branch that reads Constans.DEVICE_NAME takes its first three characters, so
     * that name must be at least three characters long or substring throws
     * StringIndexOutOfBoundsException.
     */
    private void initListMode(View view) {

        mlistModes = (LinearLayout)view.findViewById(R.id.list_modes);

        mModeBluetooth = (RelativeLayout)view.findViewById(R.id.mode_bluetooth);
        mModeUSB = (RelativeLayout) view.findViewById(R.id.mode_usb);
        mModeSDCard = (RelativeLayout) view.findViewById(R.id.mode_sdcard);
        mModeLineIn = (RelativeLayout)view.findViewById(R.id.mode_linein);
        mModeAuxIn = (RelativeLayout)view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = (RelativeLayout)view.findViewById(R.id.mode_internet_radio);
        // Devices whose name starts with PAS get no SD card row and no aux-in row.
        if(Constans.DEVICE_NAME.substring(0,3).equals("PAS")){
            mModeSDCard.setVisibility(View.GONE);
            mModeAuxIn.setVisibility(View.GONE);
        }

        // If mode 3 is already active, the Bluetooth screen opens directly; otherwise the device
        // is asked to enter mode 3. In both cases the Bluetooth source type is saved first, so the
        // later highlight and screen choice know which mode-3 source was picked.
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 3){
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity)mContext).changeFragment(new BluetoothFragment(),null, ModeActivity.FRAGMENT_BLUETOOTH);
                }else{

                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });

        // Same as the Bluetooth row, but saves the internet-radio source type and opens
        // InternetRadioFragment when mode 3 is already active.
        mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("changefragment", "--");

                if(ModeActivity.lastMode == 3){
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity)mContext).changeFragment(new InternetRadioFragment(),null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                }else{

                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });

        // If USB (mode 2) is already active, the playback screen matching the name prefix opens
        // after volume and light status requests tagged for the USB screen. Otherwise no mode is
        // sent yet: the USB flag is set and a link query goes out, and readMSG selects mode 2 when
        // the reply arrives.
        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 2) {
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new USBSDNowPlaying();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link,TAG);
                }

            }
        });


        // Mirrors the USB row for SD card (mode 1), using the SD flag so that readMSG selects mode
        // 1 after the link reply.
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 1) {
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new USBSDNowPlaying();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity)mContext).changeFragment(fragment,null, ModeActivity.FRAGMENT_SD_CARD);
                }else{
                    usbMode = false;
                    sdcardMode = true;
                    ModeActivity.sendmessage(Constants.get_device_link,TAG);
                }
            }
        });

        // Line in (mode 6) needs no link check, so an inactive mode is selected directly. For PAS
        // devices an equalizer query is sent before the screen opens.
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new LineInFragment();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        fragment = new PAS2A15_LineInFragment_x();
                    }
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity)mContext).changeFragment(fragment,null, ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(6),TAG);
                }
            }
        });

        // Aux in (mode 7) follows the line-in pattern without the equalizer query.
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 7) {
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new AuxInFragment();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        fragment = new PAS2A15_AuxInFragment_x();
                    }
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity)mContext).changeFragment(fragment ,null, ModeActivity.FRAGMENT_AUX_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(7),TAG);
                }
            }
        });



        // The highlight views are tappable too and act like their rows, except that the Bluetooth
        // and internet-radio highlights do not rewrite the saved source type.
        mViewSelectedBluetooth = (View)view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = (View)view.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = (View)view.findViewById(R.id.view_selected_sdcard);
        mViewSelectedLineIn = (View)view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View)view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = (View)view.findViewById(R.id.view_selected_internet_radio);

        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 3){

                    ((ModeActivity)mContext).changeFragment(new BluetoothFragment(),null, ModeActivity.FRAGMENT_BLUETOOTH);
                }else{

                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });

        // When mode 3 is active, the screen opened follows the saved source type rather than the
        // tapped view; a value other than the two known types opens nothing.
        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 3){
                    if(sourceType == 132){
                        ((ModeActivity)mContext).changeFragment(new BluetoothFragment(),null, ModeActivity.FRAGMENT_BLUETOOTH);
                    }else if(sourceType == 134){
                        ((ModeActivity)mContext).changeFragment(new InternetRadioFragment(),null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                }else{

                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });

        // Selects mode 2 directly, without the link query and the readMSG step used by the USB
        // row.
        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 2){

                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new USBSDNowPlaying();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_USB);
                    ((ModeActivity)mContext).changeFragment(fragment,null, ModeActivity.FRAGMENT_USB);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(2),TAG);
                }
            }
        });

        // Selects mode 1 directly, without the link query used by the SD card row.
        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 1){
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new USBSDNowPlaying();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity)mContext).changeFragment(fragment,null, ModeActivity.FRAGMENT_SD_CARD);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(1),TAG);
                }
            }
        });

        // Matches the line-in row handler, except that the equalizer query here carries the tag
        // EQUALIZER instead of TAG.
        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 6){
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new LineInFragment();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        ModeActivity.sendmessage(Constants.get_equalizer, "EQUALIZER");
                        fragment = new PAS2A15_LineInFragment_x();
                    }
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity)mContext).changeFragment(fragment,null, ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(6),TAG);
                }
            }
        });

        // With mode 7 active, requests volume and light status for the aux-in screen and opens
        // AuxInFragment; otherwise selects mode 7.
        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 7){
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")){
                        fragment = new AuxInFragment();
                    }
                    else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                        fragment = new PAS2A15_AuxInFragment_x();
                    }
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity)mContext).changeFragment(new AuxInFragment(),null, ModeActivity.FRAGMENT_AUX_IN);
                }else{

                    ModeActivity.sendmessage(ModeActivity.selectMode(7),TAG);
                }
            }
        });

        // Playing indicators, made visible next to the highlight of the saved mode in
        // onCreateView.
        mModePlayingBluetooth = (ImageView)view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = (ImageView)view.findViewById(R.id.mode_playing_usb);
        mModePlayingSDCard = (ImageView)view.findViewById(R.id.mode_playing_sdcard);
        mModePlayingLineIn = (ImageView)view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView)view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = (ImageView)view.findViewById(R.id.mode_playing_internet_radio);

    }

    /**
     * Replaces the source list with the power-on panel and hides and disables the menu button, so
     * no menu command can be sent from this state.
     */
    private void showTurnOnMode(){
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        //hide menubar, info mode
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Reverse of showTurnOnMode; onResume calls one of the two each time the fragment resumes.
     */
    private void hideTurnOnMode(){
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        //show menubar, info mode
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu and dialog are closed when the fragment leaves the foreground; both fields stay
        // null until first opened, hence the checks.
        if(overflowMenu != null){
            overflowMenu.dismiss();
        }

        if(dialog != null){
            dialog.dismiss();
        }

    }

    @Override
    public void onDestroy() {
        if(overflowMenu != null){
            overflowMenu.dismiss();
        }
        // Removes the receiver registered in onCreateView, so no reply reaches readMSG after
        // destruction.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Opens a rename dialog filled with the current name. An empty entry shows a toast and keeps
     * the dialog open. Otherwise the MAC and the new name go to DBHelper.checKBluetooth, and only
     * if that returns true does the header label show the new name; the dialog closes after any
     * non-empty submit.
     */
    private void showDialogEditBluetoothName(final String deviceName, final String deviceMac){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(deviceName);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameDevice = editTextDeviceName.getText().toString();

                if(nameDevice.isEmpty()){
                    Toast.makeText(getContext(),
                            "You must fill name device",
                            Toast.LENGTH_SHORT).show();
                }else{
                    boolean isInserted = dbHelper.checKBluetooth(deviceMac, nameDevice);
                    if(isInserted){
                        mDeviceName.setText(nameDevice);
                    }
                    dialog.cancel();


                }

            }
        });

        dialog.show();
    }

    /**
     * Shows the connected device name and software version from Constans on two lines, each after
     * its string-resource label. The dialog is kept in the dialog field so onPause can close it.
     */
    private void deviceInfo(){

        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button btnClose = dialog.findViewById(R.id.btnClose);
        TextView txtDevice = dialog.findViewById(R.id.txtInfoDevice);

        String result = getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n" +
                        getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION;

        txtDevice.setText(result);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );
        // Checks ModeActivity.currentMode on every resume, so a mode change made while paused
        // shows on return.
        if(ModeActivity.currentMode == 17){
            showTurnOnMode();
        }else{
            hideTurnOnMode();
        }
        super.onResume();
    }

    /**
     * Spreads a fixed spacing evenly across grid columns and skips the first headerNum adapter
     * positions.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount,spacing,headerNum;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions below headerNum, and the -1 that getChildAdapterPosition returns for a
            // view with no adapter position, become negative and get zero offsets.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position
            if (position >= 0) {
                int column = position % spanCount; // item column

                // With edges, neighbouring columns share a full gap, and bottom spacing is set
                // only in this branch. Example with spanCount 2 and spacing 16: column 0 gets left
                // 16 and right 8, column 1 gets left 8 and right 16, so the outer edges are 16 and
                // the middle gap is 8+8=16.
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                    outRect.bottom = spacing;
                } else {
                    // Without edges the outer sides are 0. With spanCount 2 and spacing 16, column
                    // 0 gets left 0 and right 8, and column 1 gets left 8 and right 0. Integer
                    // division rounds down, so with spanCount 3 and spacing 10, column 1 gets left
                    // 3 and right 4.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }



}
