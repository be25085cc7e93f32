package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.AboutActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragmentDark extends Fragment implements BannerNotifier.BannerListener {
    private static final String TAG = ModeFragmentDark.class.getSimpleName();
    private View v_auxblack;
    private View v_bluetoothblack;
    private View v_dvdblack;
    private View v_hdmiblack;
    private View v_lineblack;
    private View v_mediablack;
    private View v_opticblack;
    private View v_playbackrecordblack;
    private View v_radioblack;
    private View v_recordblack;
    private View v_sdblack;
    private View v_smartblack;
    private View v_tapeblack;
    private View v_usbblack;
    private View v_usb_audioblack;
    private LinearLayout mModeSmart;
    private LinearLayout mModeInternetRadio;
    private LinearLayout mModeSDCard;
    private LinearLayout mModeMedia;
    private LinearLayout mModeUSB;
    private LinearLayout mModeAuxIn;
    private LinearLayout mModeHdmi;
    private LinearLayout mModeBluetooth;
    private LinearLayout mModeUSBAudio;
    private LinearLayout mModeOpticalIn;
    private LinearLayout mModeLineIn;
    private LinearLayout mModeDVD;
    private LinearLayout mModeRadio;
    private LinearLayout mModePlaybackRecord;
    private LinearLayout mModeRecord;
    private LinearLayout mModeTape;
    private RelativeLayout dvd_inUse;
    private RelativeLayout record_inUse;
    private RelativeLayout tape_inUse;
    private RelativeLayout line_inUse;
    private RelativeLayout optical_inUse;
    private RelativeLayout hdmi_inUse;
    private RelativeLayout playbackrecord_inUse;
    private RelativeLayout media_inUse;
    private RelativeLayout aux_inUse;
    private RelativeLayout usb_inUse;
    private RelativeLayout radio_inUse;
    private RelativeLayout sd_inUse;
    private RelativeLayout smart_inUse;
    private RelativeLayout bluetooth_inUse;
    private RelativeLayout usb_audio_inUse;
    private ImageButton btnPopupMenu;
    private RelativeLayout rel_scanNow;
    public static String deviceName = "";
    private String deviceMac;
    private DBHelper dbHelper;
    private String CT_MODE_FRAGMENT = "ModeFragment";
    /**
     * Source type value kept as a hexadecimal constant.
     */
    private int sourceType = 0x84;
    Fragment fragment = null;


    private View view;
    private boolean sdcardMode;
    private boolean usbMode;
    private String statusDevice;
    private TextView textView_connectedDevice;
    private TextView textView_scanNow;
    private ImageView iv_alert;
    private int selectedMode;
    private TextView tv_speaker;
    private boolean isPause = false;

    private ImageButton mPowerOnButton;
    private ImageButton mBtnBack;
    private ImageView mBannerImage;
    private TextView mBannerTitle;
    private ImageView mCloseBanner;
    private ImageButton modeMenuButton;
    private CardView mNotificationCard;
    private ImageView card_image;

    private String software_type;
    private Dialog dialog;


    private Context mContext;
    FiraPopupMenu firaPopupMenu;
    private static ModeFragmentDark instance;


    /**
     * Returns one shared instance, creating it on first call. Later calls get the same fragment
     * with whatever state it still holds, so fields set while attached stay set.
     */
    public static ModeFragmentDark getInstance() {
        if (instance != null) {
            Log.e(TAG, "getInstance: not null");
            return instance;
        } else {
            Log.e(TAG, "getInstance: null");
            instance = new ModeFragmentDark();
            return instance;
        }
    }

    @Override
    public void onStart() {
        Log.e(TAG, "mip onStart: ModeFragment");
        super.onStart();
        // The receiver listens for both actions and is registered as not exported, so only
        // broadcasts from this app reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sendingmessage");
        intentFilter.addAction("STATECONNECTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }


    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Kept for resource lookups such as the text colours in checkConnection.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * One intent may carry a byte payload, a status string, or both. Each one is handled
     * separately.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.getByteArrayExtra("databuff") != null) {
                        readMSG(intent.getByteArrayExtra("databuff"));
                    }
                    if (intent.getStringExtra("asdgeegethgr") != null) {
                        checkConnection(intent.getStringExtra("asdgeegethgr"));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    };

    public void checkConnection(String statusConnect) {
        Log.e(TAG, "checkConnection: " + PreferencesUtility.getDeviceName() + ", " + statusConnect);
        // Only the exact string "true" counts as connected. Any other value takes the disconnected
        // path. The value must be non-null, or equals throws.
        if (statusConnect.equals("true")) {
            Log.e(TAG, "checkConnection: masuk true");
            btnPopupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    android.graphics.Point size = new android.graphics.Point();
                    display.getSize(size);
                    // Converts 244 dp to pixels for the popup width. For example, at density 2.0
                    // this gives 488 px.
                    int width = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            244,
                            getResources().getDisplayMetrics()
                    );
                    firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                    firaPopupMenu.addMenuItem(getString(R.string.edit_name));

                    Log.e(TAG, "onClick name: " + PreferencesUtility.getDeviceName());
                    // These models get no status item in the menu
                    if (!PreferencesUtility.getDeviceName().equals("PAS79") && !PreferencesUtility.getDeviceName().equals("PAS22")
                            && !PreferencesUtility.getDeviceName().equals("PAS69")  && !PreferencesUtility.getDeviceName().equals("PAS62")
                            && !PreferencesUtility.getDeviceName().equals("PAS29")  && !PreferencesUtility.getDeviceName().equals("PAS8E10")
                            && !PreferencesUtility.getDeviceName().equals("PAS8E20")  && !PreferencesUtility.getDeviceName().equals("PAS10DK19")){
                        firaPopupMenu.addMenuItem(statusDevice);
                    }
                    firaPopupMenu.addMenuItem(getString(R.string.about));
                    firaPopupMenu.addMenuItem(getString(R.string.infodevice));
                    firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position, long id) {
                            // The same model list as when the menu was built. With the status
                            // item, the order is 0 edit name, 1 status, 2 about, 3 device info.
                            // Without it, about and device info move up to 1 and 2.
                            if (!PreferencesUtility.getDeviceName().equals("PAS79") && !PreferencesUtility.getDeviceName().equals("PAS22")
                                    && !PreferencesUtility.getDeviceName().equals("PAS69")  && !PreferencesUtility.getDeviceName().equals("PAS62")
                                    && !PreferencesUtility.getDeviceName().equals("PAS29")  && !PreferencesUtility.getDeviceName().equals("PAS8E10")
                                    && !PreferencesUtility.getDeviceName().equals("PAS8E20")  && !PreferencesUtility.getDeviceName().equals("PAS10DK19")){
                                if (position == 0) {
                                    showDialogEditBluetoothName(tv_speaker.getText().toString(), PreferencesUtility.getDeviceMacAddress());
                                } else if (position == 1) {
                                    // Sends mode 0x11 to the device and pauses playback. When
                                    // checkConnection later sees currentMode 0x11, it greys out
                                    // the mode list.
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), CT_MODE_FRAGMENT);
                                    MusicPlayer.pausePlaySong();
                                } else if (position == 2) {
                                    Log.e(TAG, "onMenuItemClick: masuk about");
                                    Intent intent = new Intent(getContext(), AboutActivity.class);
                                    intent.putExtra("status_connect", true);
                                    startActivity(intent);
                                } else if (position == 3) {
                                    deviceInfo();
                                }
                            } else {
                                if (position == 0) {
                                    showDialogEditBluetoothName(tv_speaker.getText().toString(), PreferencesUtility.getDeviceMacAddress());
                                } else if (position == 1) {
                                    Intent intent = new Intent(getContext(), AboutActivity.class);
                                    intent.putExtra("status_connect", true);
                                    startActivity(intent);
                                } else if (position == 2) {
                                    deviceInfo();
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
            // Stored in the static deviceName, so every holder of this class sees the name of the
            // last connected device.
            deviceName = dbHelper.getNameBluetooth(PreferencesUtility.getDeviceMacAddress());
            iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_check_green));
            textView_connectedDevice.setText(getText(R.string.statusconnected));
            tv_speaker.setVisibility(View.VISIBLE);
            tv_speaker.setText(deviceName);
            textView_connectedDevice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_speaker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView_connectedDevice.setTextColor(mContext.getResources().getColor(R.color.mode_layout_whitetogrey));
            tv_speaker.setTextColor(mContext.getResources().getColor(R.color.mode_layout_white));
            textView_scanNow.setText(getText(R.string.manage));
            // Resets the list to its normal look before changeListMode applies the current mode.
            // This clears any darkening left from a disconnected state.
            setViewToBlack(false);
            changeListMode();
            // This check must come after changeListMode, so that mode 0x11 overrides the normal
            // list with the darkened view and the power icon.
            if (DarkModeActivity.currentMode == 0x11) {
                setViewToBlack(true);
                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_turn_on_off));
            }
        } else {
            btnPopupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    android.graphics.Point size = new android.graphics.Point();
                    display.getSize(size);
                    int width = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            244,
                            getResources().getDisplayMetrics()
                    );

                    firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                    firaPopupMenu.addMenuItem(getString(R.string.about));

                    firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position, long id) {
                            // The disconnected menu holds a single item, so position 0 is always
                            // about.
                            if (position == 0) {
                                Intent intent = new Intent(getContext(), AboutActivity.class);
                                // Tells AboutActivity whether a device is connected. The connected
                                // menu passes true.
                                intent.putExtra("status_connect", false);
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onMenuItemClick() {

                        }
                    });
                    firaPopupMenu.show();
                }
            });
            setVisibleAll();
            // A positive count means devices were saved before but none is connected now. Zero
            // means nothing has been saved yet. Only the first case sets the scan text to manage;
            // in the second case the label keeps its previous text.
            if (dbHelper.getCountBluetoothPair() > 0) {
                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_info_yellow));
                textView_connectedDevice.setText(getText(R.string.youhavent));
                textView_scanNow.setText(getText(R.string.manage));
            } else {
                iv_alert.setBackground(view.getResources().getDrawable(R.drawable.ic_warning_red));
                textView_connectedDevice.setText(getText(R.string.noDeviceSaved));
            }
            textView_connectedDevice.setTextColor(mContext.getResources().getColor(R.color.mode_layout_white));
            tv_speaker.setVisibility(View.GONE);
            textView_connectedDevice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Hides the in-use markers before darkening the list, so no mode stays marked as
            // active while disconnected.
            setGoneInUse();
            setViewToBlack(true);
        }
    }

}
