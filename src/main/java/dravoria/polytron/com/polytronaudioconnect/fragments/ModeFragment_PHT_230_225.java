/*
 * Shows the mode-selection screen for a connected audio device: a row for each source (Bluetooth,
 * internet radio, USB, aux in, optical in), a back button, a power-on panel and an overflow menu.
 * onCreateView inflates the layout, registers a receiver for "sendingmessage" broadcasts, loads
 * the device name from DBHelper using the DEVICE_MAC argument, and restores the highlighted row
 * from PreferencesUtility. Tapping a row opens that source's fragment through
 * ModeActivity.changeFragment when ModeActivity.lastMode already matches it. Otherwise it sends a
 * mode-select command through ModeActivity.sendmessage and stays on this screen. USB selection
 * takes two steps: a link query goes out, and readMSG sends the switch when the reply arrives.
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
import android.view.View.OnClickListener;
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic.PHT_230_225_AuxOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PHT_230_225_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Mode screen fragment
 */
public class ModeFragment_PHT_230_225 extends Fragment {

    /**
     * Tag passed with the power commands in place of TAG; the two differ, since TAG is the full
     * simple class name.
     */
    private String CT_MODE_FRAGMENT= "ModeFragment";
    private static final String TAG = ModeFragment_PHT_230_225.class.getSimpleName();

    /**
     * Public and static, so the value is shared by every instance; each onCreateView overwrites it
     * with the name DBHelper stores for deviceMac.
     */
    public static String deviceName = "";
    private ModeAdapter adapter;

    /**
     * Highlight views, one per source; onCreateView makes at most one of them visible, chosen by
     * selectedMode and sourceType.
     */
    private View mViewSelectedBluetooth;
    private View mViewSelectedInternetRadio;
    private View mViewSelectedUSB;
    private View mViewSelectedAuxIn;
    private View mViewSelectedOpticalIn;

    private TextView mIntro;
    /**
     * Mode restored from PreferencesUtility; it stays 0 when the stored mode is 0, and the
     * switch's default branch then leaves every highlight hidden.
     */
    private int selectedMode;
    /**
     * Set in onAttach and used for DBHelper, dialogs, Toasts and casts to ModeActivity, so the
     * host activity must be a ModeActivity or those casts throw ClassCastException.
     */
    private Context mContext;
    /**
     * Holds only the device-info dialog, so onPause can dismiss it; the edit-name dialog lives in
     * a local variable instead.
     */
    private Dialog dialog;
    /**
     * Tells readMSG which source a pending link query was for; the USB row sets this to true and
     * clears sdcardMode before sending the query.
     */
    private boolean usbMode;
    private boolean sdcardMode;
    private ImageButton mBtnBack;
    private TextView mDeviceName;
    /**
     * Receives the fragment built by a click handler just before it is passed to changeFragment.
     */
    Fragment fragment = null;
    private DBHelper dbHelper;
    private RelativeLayout mContainerTurnOn;
    /**
     * Key read from the DEVICE_MAC argument; used to look up the stored name and passed to the
     * rename dialog.
     */
    private String deviceMac;
    LinearLayout mlistModes;
    private ImageButton mPowerOnButton;
    private ImageButton modeMenuButton;

    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeInternetRadio;
    private RelativeLayout mModeUSB;
    private RelativeLayout mModeOpticalIn;

    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingInternetRadio;
    private ImageView mModePlayingUSB;
    private ImageView mModePlayingOpticalIn;
    private ImageView mModePlayingAuxIn;

    /**
     * Separates the two rows that share device mode 3: 132 goes with the Bluetooth row and 134
     * with the internet radio row. onCreateView replaces this initial value with the one saved in
     * PreferencesUtility.
     */
    private int sourceType = 132;

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach; onCreateView and every click handler rely on it being set.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Registered in onCreateView for the "sendingmessage" action and unregistered in onDestroy. It
     * forwards the "databuff" byte-array extra to readMSG, which drops a missing extra because it
     * arrives as null.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] MsgData = intent.getByteArrayExtra("databuff");
            readMSG(MsgData);

        }
    };

    /**
     * Acts only on the reply whose bytes 3 and 4 match the pair checked below and that has a sixth
     * byte. Byte 5 is a link bitmask. If the bit for the pending source is missing, a no-song
     * Toast appears, but the mode-select command is still sent either way.
     */
    public void readMSG(byte[] MsgData)
    {
        // A buffer shorter than five bytes lacks the command bytes at indices 3 and 4; for
        // example, a length of 4 would make index 4 out of range, so it is dropped.
        if (MsgData == null || MsgData.length < 5)
        {
            return;
        }
        byte cmd1 = MsgData[3];
        byte cmd2 = MsgData[4];

        // The length check guards the read of index 5, so a five-byte reply with this command pair
        // is ignored.
        if (cmd1 == (byte) 0x81 && cmd2 ==(byte) 0x04 && MsgData.length > 5)
        {
            byte link = MsgData[5];
            if (usbMode)
            {
                // The AND equals the constant only when every bit of Constans.USBLink is set in
                // link, so other bits in the byte have no effect.
                if ((link & Constans.USBLink) != Constans.USBLink)
                {
                    Toast.makeText(mContext,getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }

                // Cleared so that a later link reply does not send the mode-2 command again.
                usbMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            }
            else if(sdcardMode){
                if ((link & Constans.SDLink) != Constans.SDLink)
                {
                    Toast.makeText(mContext,getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }

                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView: ");
        // Kept in the view field; initListMode and the lookups below search this inflated tree.
        view = inflater.inflate(R.layout.fragment_mode_pht_230, container, false);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED means only broadcasts from within the app reach readMSG; the
        // matching unregister is in onDestroy.
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        dbHelper = new DBHelper(mContext);
        // The fragment must be created with arguments that carry DEVICE_MAC; getArguments returns
        // null when none were set, and this call would then throw.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);

        mIntro = (TextView) view.findViewById(R.id.mode_intro);

        adapter = new ModeAdapter(mContext);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);

//      Get saved mode when they switch between another fragment
        if(PreferencesUtility.getMode() != 0){
            selectedMode = PreferencesUtility.getMode();
        }

        sourceType = PreferencesUtility.getSourceType();
        // Must run before the switch below, because it looks up every highlight and
        // playing-indicator view the switch touches.
        initListMode(view);

        // Mode 3 is shared, so sourceType picks the pair to show: 132 shows Bluetooth and 134
        // shows internet radio, and any other value leaves both hidden. For example, mode 3 with
        // sourceType 134 shows only the internet radio highlight and icon.
        switch (selectedMode) {
            case 2:
                mViewSelectedUSB.setVisibility(View.VISIBLE);
                mModePlayingUSB.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (sourceType == 132) {
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                } else if (sourceType == 134) {
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }
                break;
            case 8:
                mViewSelectedOpticalIn.setVisibility(View.VISIBLE);
                mModePlayingOpticalIn.setVisibility(View.VISIBLE);
                break;
            case 7:
                mViewSelectedAuxIn.setVisibility(View.VISIBLE);
                mModePlayingAuxIn.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }

        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);
        mContainerTurnOn = (RelativeLayout) view.findViewById(R.id.container_turnon);
        mPowerOnButton = (ImageButton) view.findViewById(R.id.icon_turnon);
        mPowerOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends selectMode(17) tagged CT_MODE_FRAGMENT; 17 is the same value that onResume
                // compares with ModeActivity.currentMode to show this panel.
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });

        /**
         * Event button back
         */
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                // Converts a fixed 244 dp to pixels for the current density; at a density of 2.0
                // this gives 488 px.
                int overflowMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());
                // A new menu is built on each tap and kept in the field, so onPause and onDestroy
                // can dismiss it.
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, overflowMenuWidth);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
            overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 edits the
                        // name, 1 turns off, 2 shows device info.
                        switch (position) {
                            case 0:
                            showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Besides sending selectMode(17), this pauses song and radio
                                // playback in MusicPlayer and hides the menu button. The turn-on
                                // panel itself appears only when onCreateView or onResume finds
                                // ModeActivity.currentMode equal to 17.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
                                MusicPlayer.pausePlaySong();
                                MusicPlayer.pauseRadio();
                                modeMenuButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                deviceInfo();
                                break;
                            default:
                                break;
                        }
                    }
                });
                overflowMenu.show();
            }
        });

        // Checked here so the panel is in place before the first draw; onResume repeats the check
        // and also handles the opposite case.
        if(ModeActivity.currentMode == 17){
            showTurnOnMode();
        }


        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(fadeIn);

        return view;
    }

    /**
     * Looks up row containers, highlight views and playing indicators, and wires their click
     * handlers. Each handler follows one rule: if ModeActivity.lastMode already equals the row's
     * device mode, open its fragment; otherwise send selectMode for that mode and stay on this
     * screen.
     */
    private void initListMode(View view){

        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);

        // Container name of modes
        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeUSB = (RelativeLayout) view.findViewById(R.id.mode_usb);
        mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);
        mModeOpticalIn = (RelativeLayout) view.findViewById(R.id.mode_optical);

        mModeBluetooth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Bluetooth and internet radio both use mode 3, so sourceType is saved on both
                // paths; this lets a later onCreateView highlight the right row.
                if (ModeActivity.lastMode == 3){
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null,
                            ModeActivity.FRAGMENT_BLUETOOTH);
                }else {

                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);

                }
            }
        });

        mModeInternetRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("changefragment", "--");
                if (ModeActivity.lastMode == 3){
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null,
                            ModeActivity.FRAGMENT_INTERNET_RADIO);
                }else {
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mModeUSB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 2){
                    // With USB already active, this requests equalizer, volume and light state
                    // before opening the now-playing fragment; the last two requests are tagged
                    // FRAGMENT_USB rather than TAG.
                    ModeActivity.sendmessage(Constants.get_equalizer,TAG);

                        fragment = new PHT_230_225_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_USB);

                    ((ModeActivity)mContext).changeFragment(fragment, null,ModeActivity.FRAGMENT_USB);
                }

                else{
                    // Query the device link state first; readMSG switches to USB on reply
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });

        mModeOpticalIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 8){
                    // Optical and aux share PHT_230_225_AuxOpticInFragment; the status requests
                    // are tagged FRAGMENT_AUX_IN, while changeFragment receives
                    // FRAGMENT_OPTICAL_IN.
                    fragment = new PHT_230_225_AuxOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity)mContext).changeFragment(fragment, null,ModeActivity.FRAGMENT_OPTICAL_IN);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });

        mModeAuxIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 7){
                    fragment = new PHT_230_225_AuxOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity)mContext).changeFragment(fragment, null,ModeActivity.FRAGMENT_AUX_IN);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        // Mode selected image
        mViewSelectedBluetooth = view.findViewById(R.id.view_selected_bluetooth);
        // The highlight views get click handlers of their own, so tapping the highlighted overlay
        // acts much like tapping its row.
        mViewSelectedUSB = view.findViewById(R.id.view_selected_usb);
        mViewSelectedAuxIn = view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);
        mViewSelectedOpticalIn = view.findViewById(R.id.view_selected_optical);

        mViewSelectedBluetooth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the row handler, this does not write sourceType, so the saved value is
                // left unchanged.
                if (ModeActivity.lastMode == 3){
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null,
                            ModeActivity.FRAGMENT_BLUETOOTH);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedInternetRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 3){
                    // Opens whichever fragment sourceType names, so with 132 this internet radio
                    // highlight opens BluetoothFragment; any other value does nothing.
                    if (sourceType == 132){
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null,
                                ModeActivity.FRAGMENT_BLUETOOTH);
                    } else if (sourceType == 134){
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null,
                                ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedUSB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 2){
                    ModeActivity.sendmessage(Constants.get_equalizer,TAG);
                        fragment = new PHT_230_225_USBSDNowPlaying();

                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_USB);

                    ((ModeActivity)mContext).changeFragment(fragment, null,ModeActivity.FRAGMENT_USB);
                }else {
                    // Sends selectMode(2) directly, without the link query the USB row performs,
                    // so readMSG takes no part in this path.
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                }
            }
        });

        mViewSelectedAuxIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 7){
                    fragment = new PHT_230_225_AuxOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity)mContext).changeFragment(fragment, null,ModeActivity.FRAGMENT_AUX_IN);
                }
                else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        mViewSelectedOpticalIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 8){
                    fragment = new PHT_230_225_AuxOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity)mContext).changeFragment(fragment, null,ModeActivity.FRAGMENT_OPTICAL_IN);
                }
                else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });

        // Mode playing image
        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        // These indicators must be found here, because onCreateView's switch uses them right after
        // initListMode returns.
        mModePlayingUSB = (ImageView) view.findViewById(R.id.mode_playing_usb);
        mModePlayingOpticalIn = (ImageView) view.findViewById(R.id.mode_playing_optical);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Swaps the mode list, intro text and menu button for the turn-on panel and disables the
     * button; hideTurnOnMode undoes each step, and onResume picks between the two.
     */
    private void showTurnOnMode(){
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    private void hideTurnOnMode(){
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    /**
     * Spreads spacing evenly across the columns of a grid RecyclerView, giving zero offsets to the
     * first headerNum adapter positions.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        private int headerNum;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge,int headerNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions below headerNum become negative and take the zero-offset branch.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position
            if (position >= 0) {
                int column = position % spanCount; // item column
                if (includeEdge) {

                    // With edges, spanCount 2 and spacing 20 give column 0 left 20, right 10, and
                    // column 1 left 10, right 20, so each inner gap and both outer edges equal 20;
                    // integer division can leave a remainder when spacing is not a multiple of
                    // spanCount.
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                    outRect.bottom = spacing; // item bottom
                } else {
                    // Without edges, the same example gives column 0 left 0, right 10, and column
                    // 1 left 10, right 0, so only the inner gap gets spacing and no bottom offset
                    // is set.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }

            }
            else{
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }



        }
    }

    /**
     * Assigned in onCreateView and used as the root for view lookups.
     */
    private View view;

    FiraPopupMenu overflowMenu;

    @Override
    public void onPause() {
        super.onPause();
        // Both popups are tied to this screen's window, so they are dismissed when the fragment
        // pauses; the edit-name dialog is not reached because it is never stored in a field.
        if (overflowMenu != null) {
            overflowMenu.dismiss();

        }
        if (dialog != null) {
            dialog.dismiss();

        }
    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }

        // Pairs with the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Opens a dialog pre-filled with name. Pressing OK with empty text shows a Toast and keeps the
     * dialog open. Otherwise it calls DBHelper.checKBluetooth with mac and the new name, and
     * updates the header label only when that returns true.
     */
    private void showDialogEditBluetoothName(String name, String mac) {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );
        DBHelper dbHelper = new DBHelper(mContext);

        EditText editTextDeviceName = dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);

        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newName = editTextDeviceName.getText().toString();

                if (newName.isEmpty()){
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                } else {

                    boolean checkBluetooth;

                    checkBluetooth = dbHelper.checKBluetooth(mac, newName);
                    if (checkBluetooth) {

                        mDeviceName.setText(newName);

                    }

                    // Closes the dialog whether or not the update returned true.
                    dialog.cancel();
                }
            }
        });

        dialog.show();

    }

    /**
     * Shows Constans.CONNECTED_DEVICE_NAME and Constans.SOFTWARE_VERSION, each after its label
     * string, on two lines. The dialog is stored in the field, so onPause can dismiss it.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );
        Button deviceInfo = (Button) dialog.findViewById(R.id.btnClose);
        TextView textView = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        textView.setText(getString(R.string.devicename)
                + Constans.CONNECTED_DEVICE_NAME +"\n"
                + getString(R.string.softwareversion)
                + Constans.SOFTWARE_VERSION );

        deviceInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });

        dialog.show();
        Log.e(TAG, "deviceInfo: ");
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );
        // Checked on every resume, so the panel follows ModeActivity.currentMode: 17 shows the
        // turn-on panel, and any other value restores the list and the menu button.
        if(ModeActivity.currentMode == 17){
            showTurnOnMode();
        }else {
            hideTurnOnMode();
        }
        super.onResume();
    }
}
