/*
 * Lists the PHT 551 playback sources, marks the active one and switches the device between them by
 * sending mode commands through the static methods of ModeActivity. onCreateView registers a
 * receiver for "sendingmessage" broadcasts, restores the last mode and sub-source from
 * PreferencesUtility, and wires one click handler per row and per selection highlight. Each
 * handler opens that source's fragment when ModeActivity.lastMode already equals its mode number;
 * otherwise it only sends the select-mode command and stays on this screen.
 * ModeActivity.currentMode 17 swaps the mode list for a power-on panel, and onResume checks it
 * again. The overflow menu renames the device in DBHelper, sends the same mode 17 command as the
 * power-on button, or shows device info.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PHT_551_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PHT551_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PHT_551_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn.PHT551_OpticalInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PHT_551_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Must be hosted by ModeActivity, because every handler casts mContext to it to call
 * changeFragment.
 */
public class ModeFragment_PHT_551 extends Fragment{
    /**
     * Source tag passed with the power commands from the power-on button and the turn-off menu
     * item; mode-switch commands use TAG instead.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private ModeAdapter adapter;
    private ImageButton mBtnBack;
    private ImageButton modeMenuButton;
    private View view;
    private Context mContext;
    private TextView mIntro;
    private int selectedMode;
    /**
     * Static, so the name loaded from DBHelper in onCreateView is shared by every instance; it
     * starts empty until the first view is created.
     */
    public static String deviceName = "";
    private String deviceMac;
    private Dialog dialog;
    private TextView mDeviceName;
    private DBHelper dbHelper;
    /**
     * Together with usbMode, picks which link bit readMSG tests and which select-mode command it
     * answers with; when both are false readMSG does nothing.
     */
    private boolean sdcardMode;
    private boolean usbMode;
    // Sub-source of mode 3: 132 = bluetooth, 134 = internet radio
    private int sourceType = 132;

    /**
     * Kept in a field so onPause and onDestroy can dismiss the menu that is currently open.
     */
    FiraPopupMenu overflowMenu;
    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeMedia;
    private RelativeLayout mModeOpticalIn;
    private RelativeLayout mModeRadio;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeInternetRadio;

    private View mViewSelectedBluetooth;
    private View mViewSelectedMedia;
    private View mViewSelectedOpticalIn;
    private View mViewSelectedRadio;
    private View mViewSelectedLineIn;
    private View mViewSelectedAuxIn;
    private View mViewSelectedInternetRadio;
    private RelativeLayout mContainerTurnOn;
    private ImageButton mPowerOnButton;
    private ImageView mModePlayingInternetRadio;
    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingRadio;
    private ImageView mModePlayingAuxIn;
    private ImageView mModePlayingLineIn;
    private ImageView mModePlayingMedia;
    private ImageView mModePlayingOpticalIn;
    /**
     * Reused by the row handlers to hold the fragment they are about to pass to changeFragment.
     */
    Fragment fragment = null;
    private static final String TAG = "ModeFragment_PHT_551";
    public ModeFragment_PHT_551() {
        // Required empty public constructor
    }
    LinearLayout mlistModes;
    /**
     * Stores the context before anything else runs; onCreateView, the toasts and the dialogs all
     * use mContext, so it must be set before the view is built.
     */
    @Override
    public void onAttach(Context context) {

        this.mContext = context;
        super.onAttach(context);
    }

    /**
     * Handles a frame from the broadcast receiver: only frames with at least six bytes whose bytes
     * 3 and 4 equal the pair tested below are used, and byte 5 holds the link flags.
     */
    public void readMSG(byte[] rcv_USB) {
        // The length check covers the reads of indexes 3, 4 and 5; a missing "databuff" extra
        // arrives here as null and is dropped too.
        if (rcv_USB == null || rcv_USB.length < 6) {
            return;
        }
        byte data1 = rcv_USB[3];
        byte data2 = rcv_USB[4];
        if(data1 == (byte) 0x81 && data2 == (byte) 0x04){
            byte data3 = rcv_USB[5];
        // In USB mode, a cleared USBLink bit shows a no-song toast, yet select-mode 2 is still
        // sent; SD-card mode works the same way with SDLink and select-mode 1.
        if (usbMode) {
            if ((data3 & Constans.USBLink) != Constans.USBLink) {
                Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
            }

            ModeActivity.sendmessage(ModeActivity.selectMode(2),TAG);

        } else if(sdcardMode) {

            if ((data3 & Constans.SDLink) != Constans.SDLink) {
                Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
            }
            ModeActivity.sendmessage(ModeActivity.selectMode(1),TAG);
        }
        }

    }

    /**
     * Passes each "sendingmessage" broadcast's "databuff" bytes to readMSG; the "title" extra is
     * only logged.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            byte[] bytes = intent.getByteArrayExtra("databuff");
            readMSG(bytes);
        }
    };


    /**
     * Order matters here: initListMode must find the row views before the selection switch makes
     * them visible, and modeMenuButton must be found before showTurnOnMode hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        view = inflater.inflate(R.layout.fragment_mode_pht_551, container, false);
        // Registered on every onCreateView call and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("sendingmessage");
        // From API 33 on, ContextCompat registers the receiver as not exported, so only broadcasts
        // sent from inside this app reach it; older versions use plain registration.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter,ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        dbHelper = new DBHelper(this.mContext);
        // Expects arguments carrying "DEVICE_MAC"; the MAC address is the key used to read and
        // later update the stored name.
        deviceMac = getArguments().getString("DEVICE_MAC");
        ModeFragment_PHT_551.deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(this.mContext);
        new GridLayoutManager(getActivity(), 2);

        // A stored mode of 0 leaves selectedMode at its current value, which is 0 on a new
        // instance, so the switch below falls to default and no row is marked.
        if(PreferencesUtility.getMode() != 0){
            selectedMode = PreferencesUtility.getMode();
        }

        // Needed because Bluetooth and internet radio share mode 3; the saved sub-source decides
        // which of the two rows is marked.
        sourceType = PreferencesUtility.getSourceType();
        initListMode(view);

        // Mark the currently active mode in the list
        switch (selectedMode) {
            case 3:
                // Mode 3 with any sub-source other than 132 or 134 marks no row.
                if(sourceType == 132){
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                }else if(sourceType == 134){
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }
                break;

            case 5:
                mViewSelectedRadio.setVisibility(View.VISIBLE);
                mModePlayingRadio.setVisibility(View.VISIBLE);
                break;

            case 7:
                mViewSelectedAuxIn.setVisibility(View.VISIBLE);
                mModePlayingAuxIn.setVisibility(View.VISIBLE);
                break;

            case 6:
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
                break;

            case 20:
                mViewSelectedMedia.setVisibility(View.VISIBLE);
                mModePlayingMedia.setVisibility(View.VISIBLE);
                break;

            case 8:
                mViewSelectedOpticalIn.setVisibility(View.VISIBLE);
                mModePlayingOpticalIn.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }


        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mDeviceName = view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);
        mContainerTurnOn = view.findViewById(R.id.container_turnon);
        mPowerOnButton = view.findViewById(R.id.icon_turnon);
        // Sends select-mode 17, the same command as the turn-off menu item; the panel itself is
        // hidden again in onResume once currentMode is no longer 17.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] powerOnAllMode = ModeActivity.selectMode(17);
                ModeActivity.sendmessage(powerOnAllMode,CT_MODE_FRAGMENT);
            }
        });
        // Finishes the hosting activity rather than popping a fragment, so it leaves the mode
        // screen completely.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);

            modeMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // Converts 244 dp to pixels for the popup width; at a density of 2.0 that
                    // gives 488 px, and the cast drops any fraction.
                    int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                    overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, menuWidth);

                    overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                    overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                    overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                    overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                        @Override
                        public void onMenuItemClick(int itemId, long id) {
                            // The ids 0, 1 and 2 are handled as the edit, turn-off and about
                            // entries, in the order they were added above.
                            switch (itemId) {
                                case 0:
                                    showDialogEditBluetoothName(deviceName,deviceMac);
                                    break;
                                case 1:
                                    // Turning off sends mode 17, pauses both song and radio
                                    // playback in MusicPlayer, and hides the menu button until
                                    // onResume shows it again.
                                    byte[] listMode = ModeActivity.selectMode(17);
                                    ModeActivity.sendmessage(listMode, CT_MODE_FRAGMENT);
                                    MusicPlayer.pausePlaySong();
                                    MusicPlayer.pauseRadio();
                                    modeMenuButton.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    ModeActivity.deviceInfo(mContext);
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

        // Checked after all views are found, because showTurnOnMode touches the container, the
        // list, the intro text and the menu button.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }
        Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animFadeIn);

        return view;
    }


    /**
     * Finds the rows, their selection highlights and their playing icons, and sets click listeners
     * on the rows and the highlights; each row and its highlight trigger the same mode logic.
     */
    private void initListMode(View view){
        mlistModes = view.findViewById(R.id.list_modes);
        mModeBluetooth = view.findViewById(R.id.mode_bluetooth);
        mModeMedia = view.findViewById(R.id.mode_smart);
        mModeOpticalIn = view.findViewById(R.id.mode_optical);
        mModeRadio = view.findViewById(R.id.mode_radio);
        mModeLineIn = view.findViewById(R.id.mode_linein);
        mModeAuxIn = view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = view.findViewById(R.id.mode_internet_radio);

        // sourceType is saved to preferences in both branches, so the next onCreateView marks the
        // Bluetooth row even if the device has not switched yet.
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the device is already in mode 3, only the screen changes; otherwise the
                // select-mode 3 command is sent and this screen stays.
                if(ModeActivity.lastMode == 3){
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);

                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null,ModeActivity.FRAGMENT_BLUETOOTH);
                }else{
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    byte[] deviceSystemCode = ModeActivity.selectMode(3);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        // Same pattern as the Bluetooth row but with sub-source 134, so both rows send the same
        // select-mode 3 command and differ only in the saved sourceType.
        mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("changefragment", "--");
                if(ModeActivity.lastMode == 3){
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);

                    ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null,ModeActivity.FRAGMENT_INTERNET_RADIO);
                }else{
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    byte[] deviceSystemCode = ModeActivity.selectMode(3);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        // In mode 20, asks for volume status, DVD content and the light setting, tagged with
        // FRAGMENT_DVD, before opening the DVD fragment; otherwise sends select-mode 20.
        mModeMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 20){
                    fragment = new PHT551_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_content_DVD,ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(20);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        // In mode 8, requests volume status and the light setting for the optical fragment and
        // opens it; otherwise sends select-mode 8.
        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: 1" );
                if(ModeActivity.lastMode == 8){
                    fragment = new PHT551_OpticalInFragment_x();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(8);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        // In mode 5, the radio fragment also gets a current-status request in addition to volume
        // status and the light setting; otherwise sends select-mode 5.
        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 5){
                    fragment = new PHT_551_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(5);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        // Line-in uses mode 6 and sends the same two requests as the optical row before opening
        // its fragment.
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 6){
                    fragment = new PHT_551_LineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(6);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        // Aux-in uses mode 7 and follows the same two-request pattern as line-in.
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 7){
                    fragment = new PHT_551_AuxInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(7);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });


        // The highlight views are found after the row listeners are set; they are only made
        // visible by the switch in onCreateView.
        mViewSelectedBluetooth = view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedMedia = view.findViewById(R.id.view_selected_smart);
        mViewSelectedOpticalIn = view.findViewById(R.id.view_selected_optical);
        mViewSelectedRadio = view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);



        // Unlike the row handler, this does not change sourceType, so a saved 134 stays in
        // preferences even though the Bluetooth fragment opens.
        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 3){
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null,ModeActivity.FRAGMENT_BLUETOOTH);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(3);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });
        // Opens whichever mode 3 fragment matches the saved sourceType; with any other value
        // nothing opens.
        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 3){
                    if(sourceType == 132){
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null,ModeActivity.FRAGMENT_BLUETOOTH);
                    }else if(sourceType == 134){
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null,ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(3);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });
        // Same requests as the DVD row, but the light-setting request is sent before the content
        // request.
        mViewSelectedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 20){
                    fragment = new PHT551_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_DVD);

                    ModeActivity.sendmessage(Constants.get_content_DVD,ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(20);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        mViewSelectedOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: 11" );
                if(ModeActivity.lastMode == 8){
                    fragment = new PHT551_OpticalInFragment_x();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(8);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 5){
                    fragment = new PHT_551_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(5);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 6){
                    fragment = new PHT_551_LineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(6);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 7){
                    fragment = new PHT_551_AuxInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                }else{
                    byte[] deviceSystemCode = ModeActivity.selectMode(7);
                    ModeActivity.sendmessage(deviceSystemCode,TAG);
                }
            }
        });

        // These playing icons are shown next to the highlights by the switch in onCreateView.
        mModePlayingBluetooth = view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingMedia = view.findViewById(R.id.mode_playing_smart);
        mModePlayingOpticalIn = view.findViewById(R.id.mode_playing_optical);
        mModePlayingRadio = view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = view.findViewById(R.id.mode_playing_internet_radio);

    }

    /**
     * Shows the power-on panel in place of the mode list and also disables the menu button, so the
     * popup cannot be opened while the list is hidden.
     */
    private void showTurnOnMode(){
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Exact reverse of showTurnOnMode, restoring the list, the intro text and an enabled menu
     * button.
     */
    private void hideTurnOnMode(){
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    /**
     * Dismisses the popup and the info dialog so their windows are not left attached after the
     * fragment leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * requireContext is still valid here because onDestroy runs before the fragment detaches; it
     * pairs with the registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The dialog opens pre-filled with the current name; cancel just closes it.
     */
    private void showDialogEditBluetoothName(String name, String bluetoothAddress) {
        final Dialog dialog = new Dialog(this.mContext);
        dialog.setContentView(R.layout.bluetoothname);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final DBHelper dbHelper = new DBHelper(this.mContext);

        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);

        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnSignIn = (Button) dialog.findViewById(R.id.ok_button);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = editTextDeviceName.getText().toString();
                // An empty name shows a toast and keeps the dialog open.
                if(newName.isEmpty()){
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                }else{
                    // The label changes only when checKBluetooth returns true for this MAC and
                    // name; the dialog closes in either case.
                    if(dbHelper.checKBluetooth(bluetoothAddress, newName)){
                        mDeviceName.setText(newName);
                    }
                    dialog.cancel();
                }
            }
        });

        dialog.show();
    }

    /**
     * Computes per-item offsets for a grid whose first headerNum adapter positions are headers
     * with no spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        private int headerNum;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Subtracting headerNum makes the first real item position 0; with one header, adapter
            // position 3 becomes item 2 and, with two columns, sits in column 0.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position
            if (position >= 0) {
                int column = position % spanCount; // item column

                // Edge mode gives every column the same total horizontal space, spacing plus
                // spacing divided by spanCount; with 2 columns and spacing 16, column 0 gets left
                // 16 and right 8, and column 1 gets left 8 and right 16.
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                    outRect.bottom = spacing; // item bottom
                } else {
                    // Without edges the outer sides get 0; with 2 columns and spacing 16, column 0
                    // gets left 0 and right 8, and column 1 gets left 8 and right 0, so there is
                    // 16 between them.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                }
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }

    /**
     * Builds the info text from the connected device name and software version in Constans, and
     * stores the dialog in the field so onPause can dismiss it.
     */
    private void deviceInfo(){
        dialog = new Dialog(this.mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button closeDialogDeviceInfo = (Button) dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);

        String deviceInfo = getString(R.string.device) + " : " + Constans.CONNECTED_DEVICE_NAME + "\n " + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION;
        txtInfoDevice.setText(deviceInfo);


        closeDialogDeviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Checks currentMode again on every resume, since it can change while another screen is in
     * front, then shows or hides the power-on panel to match.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }else{
            hideTurnOnMode();
        }
        super.onResume();
    }
}
