/*
 * Shows the playback sources of one speaker, marks the one that is active, and either opens that
 * source's control screen or asks the device to switch to it. onCreateView reads the device MAC
 * from the arguments and looks up the stored name. It restores the saved mode and source type from
 * PreferencesUtility, then wires the source tiles, the power button and an overflow menu. Each tap
 * compares ModeActivity.lastMode with the tile's mode code: on a match it swaps in a source
 * fragment through ModeActivity.changeFragment, otherwise it sends a selectMode request through
 * ModeActivity.sendmessage. Broadcast frames reach readMSG, and onResume switches between the mode
 * list and a power-on panel depending on ModeActivity.currentMode.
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
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PHT_730_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PHT_730_LineIn_OpticalIn_Fragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PHT_730_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Smart.PHT_730_SmartFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PHT_730 extends Fragment {
    /**
     * Serves as the log tag and also as the sender tag passed to ModeActivity.sendmessage for
     * mode-switch requests; the power commands pass CT_MODE_FRAGMENT instead.
     */
    private static final String TAG = "ModeFragment_PHT_730";

    /**
     * Static, so it is shared by every instance and readable without one; each onCreateView
     * overwrites it with the name stored for the current MAC.
     */
    public static String deviceName = "";
    /**
     * Taken from the DEVICE_MAC argument; it is the key for both the name lookup and the rename in
     * DBHelper.
     */
    private String deviceMac;
    private View view;
    private ModeAdapter adapter;

    /**
     * Rebuilt on every tap of the menu button; the field keeps only the latest menu so that
     * onPause and onDestroy can dismiss it.
     */
    FiraPopupMenu overflowMenu;
    /**
     * Dismissed in onPause when non-null.
     */
    private Dialog dialog;

    private TextView mDeviceName;
    private ImageButton mBtnBack;
    private TextView mIntro;

    private ImageButton mPowerOnButton;
    private ImageButton modeMenuButton;
    private Context mContext;
    private RelativeLayout mContainerTurnOn;

    private DBHelper dbHelper;

    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeInternetRadio;
    private RelativeLayout mModeSmart;
    private RelativeLayout mModeOpticalIn;
    private RelativeLayout mModeRadio;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeDvd;

    LinearLayout mlistModes ;

    private View mViewSelectedBluetooth;
    private View mViewSelectedInternetRadio;
    private View mViewSelectedSmart;
    private View mViewSelectedOpticalIn;
    private View mViewSelectedRadio;
    private View mViewSelectedLineIn;
    private View mViewSelectedDvd;

    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingInternetRadio;
    private ImageView mModePlayingSmart;
    private ImageView mModePlayingOpticalIn;
    private ImageView mModePlayingRadio;
    private ImageView mModePlayingLineIn;
    private ImageView mModePlayingDvd;

    /**
     * Mode code of the tile to highlight; it stays 0 when preferences hold 0, and the switch in
     * onCreateView has no case for 0, so then nothing is highlighted.
     */
    private int selectedMode;
    /**
     * Sender tag used only for the power command from the power button and the turn-off menu item.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    /**
     * Tells apart the two tiles that share mode code 3: 132 for the Bluetooth tile and 134 for the
     * internet radio tile. It is replaced from PreferencesUtility in onCreateView and written back
     * whenever either tile is tapped.
     */
    private int sourceType = 132;

    /**
     * Holds the fragment most recently built by a tile handler just before it is passed to
     * changeFragment.
     */
    Fragment fragment = null;

    @Override
    public void onAttach(Context activity) {
        // Saved before super so it is ready for Toasts, DBHelper and dialogs; the tile handlers
        // cast it to ModeActivity, so the host must be a ModeActivity.
        mContext = activity;
        super.onAttach(activity);
    }

    /************************************************************
     *  Broadcast receiver process
     ************************************************************/

    private boolean usbMode ;
    /**
     * Both flags start false; readMSG tests usbMode first, so sdcardMode is consulted only when
     * usbMode is false.
     */
    private boolean sdcardMode ;

    /**
     * Registered in onCreateView and unregistered in onDestroy; it hands the databuff byte array
     * to readMSG, and the title extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // getByteArrayExtra returns null when the extra is absent, and readMSG returns at once
            // on null.
            byte[] buffer = intent.getByteArrayExtra("databuff");
            readMSG(buffer);
        }
    };

    /**
     * Treats the buffer as a frame whose byte 3 is a command, byte 4 a subcommand and byte 5 a
     * payload. Only the 0x81/0x04 pair is handled: byte 5 is a link bitmask tested against
     * Constans.USBLink or Constans.SDLink. When the tested bits are missing a no_song Toast
     * appears, but the selectMode request is sent either way.
     */
    public void readMSG(byte headMsg[]) {
        byte Cmd, SubCmd;
        // Index 5 is read below, so any frame shorter than 6 bytes is dropped silently.
        if (headMsg == null || headMsg.length < 6) {
            return;
        }
        Cmd = headMsg[3];
        SubCmd = headMsg[4];

        // The casts are needed because Java bytes are signed: 0x81 as an int is 129, while the
        // same bit pattern held in a byte reads as -127, so an uncast comparison could never be
        // true.
        if( Cmd == (byte)(0x81) && SubCmd == (byte)(0x04)){
            byte deviceLink = headMsg[5];
            if (usbMode) {
                // (link & M) != M is true when any bit of mask M is clear; for example a mask 0x03
                // with link 0x01 gives 0x01, so the Toast is shown.
                if ((deviceLink & Constans.USBLink) != Constans.USBLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                // Sent whether or not the Toast was shown; the SD branch below does the same with
                // code 1.
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            }else if(sdcardMode){
                if ((deviceLink & Constans.SDLink) != Constans.SDLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_mode_pht_730, container, false);

        // register broadcast
        IntentFilter filter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering the sendingmessage action to this
        // receiver.
        ContextCompat.registerReceiver(
                requireContext(),
                broadcastReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        dbHelper = new DBHelper(mContext);

        Bundle bundle = getArguments();
        // The fragment must be created with arguments holding DEVICE_MAC, because getArguments is
        // dereferenced here without a check.
        deviceMac = bundle.getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);

        mIntro = view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);
        new GridLayoutManager(getActivity(), 2);
        // A stored 0 counts as no saved mode, so the current selectedMode is kept (0 on a fresh
        // instance).
        if (PreferencesUtility.getMode() != 0) selectedMode = PreferencesUtility.getMode();
        // Unlike the mode, the source type is taken as stored, including 0.
        sourceType = PreferencesUtility.getSourceType();

        // Must run before the switch below, because it looks up the selected overlays and playing
        // icons that the switch makes visible.
        initListMode(view);

        // Shows the selected overlay and playing icon for the saved mode. Code 3 covers two tiles,
        // and sourceType picks between them; a sourceType other than 132 or 134 highlights
        // neither. Codes without a case leave every tile plain.
        switch (selectedMode){
            case 3:
                if (sourceType == 132) {
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                }else if(sourceType == 134){
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }
                break;

            case 22:
                mViewSelectedSmart.setVisibility(View.VISIBLE);
                mModePlayingSmart.setVisibility(View.VISIBLE);
                break;

            case 8:
                mViewSelectedOpticalIn.setVisibility(View.VISIBLE);
                mModePlayingOpticalIn.setVisibility(View.VISIBLE);
                break;

            case 5:
                mViewSelectedRadio.setVisibility(View.VISIBLE);
                mModePlayingRadio.setVisibility(View.VISIBLE);
                break;

            case 6:
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
                break;

            case 20:
                mViewSelectedDvd.setVisibility(View.VISIBLE);
                mModePlayingDvd.setVisibility(View.VISIBLE);
                break;

        }


        mBtnBack = view.findViewById(R.id.btn_back);
        mDeviceName = view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);

        mContainerTurnOn = view.findViewById(R.id.container_turnon);
        mPowerOnButton = view.findViewById(R.id.icon_turnon);
        // Lives inside the power-on panel and sends selectMode(17), the same request the turn-off
        // menu item sends; the panel is shown whenever ModeActivity.currentMode is 17.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole host activity rather than popping a fragment.
                getActivity().finish();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        //Show popup menu
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // The menu's minimum width is 244dp converted to pixels; at a density of 2.0 that
                // gives 488 px, and the cast truncates any fraction.
                int minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // Anchored to the menu button and rebuilt on every tap, so the items below are
                // added to a fresh menu each time.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, minSize);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int itemIndex, long id) {
                        // itemIndex follows the order of addMenuItem: 0 rename, 1 turn off, 2
                        // about.
                        switch (itemIndex) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Sends the power request, pauses local song and radio playback
                                // through MusicPlayer, and hides the menu button. The power-on
                                // panel is not shown here; showTurnOnMode runs only from
                                // onCreateView and onResume.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
                                MusicPlayer.pausePlaySong();
                                MusicPlayer.pauseRadio();

                                modeMenuButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                // About is delegated to ModeActivity.deviceInfo with this
                                // fragment's context.
                                ModeActivity.deviceInfo(mContext);
                                break;
                        }

                    }

                    // Required by the listener interface; this menu has no action for the
                    // argument-less callback.
                    @Override
                    public void onMenuItemClick() {
                    }
                });
                overflowMenu.show();
            }
        });

        // Checked once at creation; onResume checks again and also handles the reverse case.
        if (ModeActivity.currentMode == 17)
            showTurnOnMode();

        Animation animationFade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // The back button is made visible before the fade-in starts, so the animation runs on a
        // shown view.
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animationFade);

        return view;

    }

    /**
     * Looks up the mode tiles, the selected overlays and the playing icons, and gives every tile
     * and overlay a click handler. The tile handlers and most overlay handlers compare
     * ModeActivity.lastMode with their mode code and either open the source screen or send
     * selectMode. The Smart, Optical, Radio, Line-in and DVD overlays also request get_equalizer
     * before switching screens; the Bluetooth and internet radio handlers send no status requests.
     */
    private void initListMode(View view) {
        // list mode
        mlistModes = view.findViewById(R.id.list_modes);
        mModeBluetooth = view.findViewById(R.id.mode_bluetooth);
        mModeSmart = view.findViewById(R.id.mode_smart);
        mModeOpticalIn = view.findViewById(R.id.mode_optical);
        mModeRadio = view.findViewById(R.id.mode_radio);
        mModeLineIn = view.findViewById(R.id.mode_linein);
        mModeDvd = view.findViewById(R.id.mode_dvd);
        mModeInternetRadio = view.findViewById(R.id.mode_internet_radio);

        // Stores sourceType 132 and persists it in both branches, so the next onCreateView
        // highlights this tile even when only a switch request was sent.
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A lastMode of 3 means the device is already in the mode shared by Bluetooth and
                // internet radio, so only the screen changes.
                if (ModeActivity.lastMode == 3) {
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                }else{
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        // Mirrors the Bluetooth tile but stores 134, so the shared mode 3 is later shown as
        // internet radio.
        mModeInternetRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.e("changefragment", "--");

                if (ModeActivity.lastMode == 3) {
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                }else{
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mModeSmart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 22) {
                    fragment = new PHT_730_SmartFragment();
                    // volstatus is sent tagged with the Smart fragment's name before the swap;
                    // otherwise only selectMode(22) is sent and the screen stays.
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SMART);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SMART);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(22), TAG);
                }
            }
        });

        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: 1");
                // Optical in and Line in both use PHT_730_LineIn_OpticalIn_Fragment; only the tag
                // passed to sendmessage and changeFragment (FRAGMENT_OPTICAL_IN or
                // FRAGMENT_LINE_IN) tells them apart.
                if (ModeActivity.lastMode == 8) {
                    fragment = new PHT_730_LineIn_OpticalIn_Fragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });

        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PHT_730_RadioFragment();
                    // Radio sends two requests, volume and current radio status, both tagged
                    // FRAGMENT_FM, before swapping fragments.
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });

        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 6) {
                    fragment = new PHT_730_LineIn_OpticalIn_Fragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        mModeDvd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 20) {
                    fragment = new PHT_730_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });

        // view selected mode
        mViewSelectedBluetooth = view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedSmart = view.findViewById(R.id.view_selected_smart);
        mViewSelectedOpticalIn = view.findViewById(R.id.view_selected_optical);
        mViewSelectedRadio = view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = view.findViewById(R.id.view_selected_linein);
        mViewSelectedDvd = view.findViewById(R.id.view_selected_dvd);
        mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);

        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the tile handler, this one leaves sourceType unchanged and opens the
                // Bluetooth screen when lastMode is 3.
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 3) {
                    // Chooses the screen from the sourceType field; when the mode is 3 but
                    // sourceType is neither 132 nor 134, the tap does nothing.
                    if (sourceType == 132) {
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                    } else if (sourceType == 134) {
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same test as the Smart tile, but adds a get_equalizer request after volstatus,
                // both sent before the fragment is swapped.
                if (ModeActivity.lastMode == 22) {
                    fragment = new PHT_730_SmartFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SMART);
                    ModeActivity.sendmessage(Constants.get_equalizer, ModeActivity.FRAGMENT_SMART);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SMART);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(22), TAG);
                }
            }
        });

        mViewSelectedOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: 11");
                // Same as the Optical tile plus a get_equalizer request; the logged text differs
                // from the tile's so the two paths can be told apart in logs.
                if (ModeActivity.lastMode == 8) {
                    fragment = new PHT_730_LineIn_OpticalIn_Fragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.get_equalizer, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });

        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends three requests tagged FRAGMENT_FM, namely volume, equalizer and radio
                // status, before swapping in the radio fragment.
                if (ModeActivity.lastMode == 5) {
                    fragment = new PHT_730_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.get_equalizer, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });


        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Line-in counterpart of the Optical overlay; it shares the fragment class and
                // differs only in the FRAGMENT_LINE_IN tag.
                if (ModeActivity.lastMode == 6) {
                    fragment = new PHT_730_LineIn_OpticalIn_Fragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.get_equalizer, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        mViewSelectedDvd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DVD overlay: volume and equalizer requests, then PHT_730_DVDFragment, or
                // selectMode(20) when the device is in another mode.
                if (ModeActivity.lastMode == 20) {
                    fragment = new PHT_730_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_equalizer, ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });

        // img playing mode
        mModePlayingBluetooth = view.findViewById(R.id.mode_playing_bluetooth);
        // These icons are shown next to the highlighted tile by the switch in onCreateView.
        mModePlayingSmart = view.findViewById(R.id.mode_playing_smart);
        mModePlayingOpticalIn = view.findViewById(R.id.mode_playing_optical);
        mModePlayingRadio = view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = view.findViewById(R.id.mode_playing_linein);
        mModePlayingDvd = view.findViewById(R.id.mode_playing_dvd);
        mModePlayingInternetRadio = view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Shows the power-on panel and hides the mode list, intro and menu button; the button is also
     * disabled so it cannot react while hidden.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);

        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Reverses every change made by showTurnOnMode.
     */
    private void hideTurnOnMode() {
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    //Handle vertical spacing between Grid View
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Settings for a RecyclerView grid decoration: the column count, the gap in pixels,
         * whether the outer edges also get a gap, and how many leading header items to skip.
         */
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
            // Header items are subtracted first, so with headerNum 1 the first grid item gets
            // position 0 and column 0.
            int position = parent.getChildAdapterPosition(view) - headerNum;

            // Headers get no left, right or bottom offset; top is never set in either branch.
            if (position < 0) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;

            } else {
                // For example, with spanCount 3, position 4 falls in column 1.
                int column = position % spanCount;
                if (includeEdge) {
                    // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and
                    // right 10, 20, 30, so each inner gap adds up to 30 and both outer edges get
                    // 30. Integer division is applied after the multiply: with spacing 10, column
                    // 1 gets left 10 - 10/3 = 7, and column 0's right is 3, still summing to 10.
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                    // Only the edge variant adds a bottom gap between rows.
                    outRect.bottom = spacing;
                } else {
                    // Without edges, spanCount 3 and spacing 30 give left 0, 10, 20 and right 20,
                    // 10, 0: inner gaps of 30 and no outer margin.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        // Runs on every resume, so the power-on panel follows ModeActivity.currentMode after the
        // user returns from a source screen; this is the only caller of hideTurnOnMode.
        if (ModeActivity.currentMode == 17)
            showTurnOnMode();
        else
            hideTurnOnMode();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Popups are dismissed when the fragment pauses so they do not stay on screen over a
        // window that is going away.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }

        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        // Pairs with the registration in onCreateView; onDestroy runs while the fragment is still
        // attached, so requireContext does not throw here.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Both parameters hide the fields of the same names. The dialog's view is a local variable, so
     * it is separate from the dialog field dismissed in onPause.
     */
    private void showDialogEditBluetoothName(String deviceName, String deviceMac) {

        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        // A transparent window background lets the shape drawn by the layout show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // A separate DBHelper from the field, created for this dialog.
        DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName;
        editTextDeviceName = dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(deviceName);

        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextDeviceName.getText().toString();
                // isEmpty checks length only, so an empty name keeps the dialog open with a Toast,
                // while a name of spaces passes.
                if (name.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                } else {
                    // The header shows the new name only when checKBluetooth returns true; the
                    // dialog closes in either case.
                    boolean result = dbHelper.checKBluetooth(deviceMac, name);
                    if (result) mDeviceName.setText(name);
                    dialog.cancel();
                }
            }
        });

        dialog.show();
    }

    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button btnClose = dialog.findViewById(R.id.btnClose);
        TextView txtInfodevice = dialog.findViewById(R.id.txtInfoDevice);
        txtInfodevice.setText(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
