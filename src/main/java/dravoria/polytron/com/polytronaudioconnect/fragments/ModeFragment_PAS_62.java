/*
 * Drives the mode-selection screen for a connected speaker. It shows one tile per audio source
 * (Bluetooth, internet radio, USB, line-in and aux-in), marks the source stored in preferences,
 * and on a tap either opens that source's screen or sends a mode-select command. Commands go out
 * through the static ModeActivity.sendmessage. Replies come back as "sendingmessage" broadcasts
 * whose byte payload readMSG parses, and the usbMode and sdcardMode flags carry a USB tap's intent
 * until that reply arrives. Bluetooth and internet radio share mode 3 and are told apart by
 * sourceType. While ModeActivity.currentMode is 17, a power-on panel replaces the list.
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

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS62_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS62_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS62_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PAS_62 extends Fragment {
    /**
     * Sender tag used only for the power-on command; every other command here is sent with TAG.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private static final String TAG = "ModeFragment_PAS_62";

    /**
     * Static, so it is shared by every instance; onCreateView overwrites it with the name DBHelper
     * stores for the device's MAC.
     */
    public static String deviceName = "";

    /**
     * Reassigned on each tile or overlay click that opens a source screen, right before it is
     * handed to changeFragment.
     */
    Fragment fragment = null;
    /**
     * usbMode is set by the USB tile before it asks for the device link, and readMSG checks both
     * flags to decide which mode to select when the reply arrives.
     */
    private boolean usbMode, sdcardMode;

    private ModeAdapter adapter;
    // 132 = Bluetooth source, 134 = internet radio source
    private int sourceType = 132;
    /**
     * Mode numbers used by the switch in onCreateView: 2 is USB, 3 is Bluetooth or internet radio,
     * 6 is line-in and 7 is aux-in. It stays 0 when preferences hold 0, and then no tile is
     * marked.
     */
    private int selectedMode;
    private Context mContext;
    private View view;

    private TextView mDeviceName;
    private String deviceMac;

    private DBHelper dbHelper;
    private ImageButton mPowerOnButton;
    private ImageButton modeMenuButton;
    private ImageButton mBtnBack;
    private TextView mIntro;
    private RelativeLayout mContainerTurnOn;
    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeUSB;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeInternetRadio;
    private View mViewSelectedBluetooth;
    private View mViewSelectedUSB;
    private View mViewSelectedLineIn;
    private View mViewSelectedAuxIn;
    private View mViewSelectedInternetRadio;
    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingUSB;
    private ImageView mModePlayingLineIn;
    private ImageView mModePlayingAuxIn;
    private ImageView mModePlayingInternetRadio;

    /**
     * Kept in a field so onPause and onDestroy can dismiss a menu that is still open.
     */
    FiraPopupMenu overflowMenu;
    /**
     * Holds only the device-info dialog; the rename dialog uses its own local variable.
     */
    private Dialog dialog;
    LinearLayout mlistModes;


    /**
     * Registered in onCreateView and unregistered in onDestroy. Of the intent's extras, only the
     * "databuff" bytes reach readMSG; the title and connection state are just logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            Log.e("USB", "onReceive: "+intent.getBooleanExtra("connectionstate",true));
            byte[] msg =intent.getByteArrayExtra("databuff");
            readMSG(msg);
        }
    };


    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Frames are read by position: byte 3 is the command, byte 4 the parameter and byte 5 the
     * data. Input that is null or shorter than 5 bytes is ignored.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 5)
            return;
        byte cmd = msg[3];
        byte prm = msg[4];
        String fromFragment;
        Log.e(TAG, "devicelink : "+ModeActivity.bytesToHex(msg) );
        // The earlier length check only guarantees indices 3 and 4, so the extra length > 5 test
        // is what makes msg[5] safe to read. Any other command or parameter pair is ignored.
        if (cmd == (byte) 0x81 && prm == 0x04 && msg.length > 5) {
            byte data = msg[5];
            fromFragment = TAG;
            if (usbMode) {
                // The mask test needs every bit of Constans.USBLink set in data. The if guards
                // only the toast, so mode 2 is selected whether or not the link bit is present.
                if ((data & Constans.USBLink) != Constans.USBLink)

                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                // Clearing the flag stops a later 0x81/0x04 reply from selecting USB again.
                usbMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(2), fromFragment);
            } else if (sdcardMode) {
                if ((data & Constans.SDLink) != Constans.SDLink)

                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                // As in the USB branch, the toast is conditional but mode 1 is selected either
                // way.
                ModeActivity.sendmessage(ModeActivity.selectMode(1), fromFragment);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );

        view = inflater.inflate(R.layout.fragment_mode_pas_62, container, false);
        // Only broadcasts with this action reach the receiver.
        IntentFilter usb = new IntentFilter("sendingmessage");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. This registration must
            // be paired with the unregisterReceiver call in onDestroy.
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver,usb,ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, usb, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        dbHelper = new DBHelper(mContext);
        // The arguments must carry "DEVICE_MAC"; if the fragment was created without arguments,
        // getArguments() returns null and this line throws.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);

        mIntro = (TextView) view.findViewById(R.id.mode_intro);

        adapter = new ModeAdapter(mContext);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // A stored mode of 0 counts as unset and leaves selectedMode at its current value.
        if (PreferencesUtility.getMode() != 0) {
            selectedMode = PreferencesUtility.getMode();
        }

        // The saved source decides which mode-3 tile the switch below marks.
        sourceType = PreferencesUtility.getSourceType();

        // Must run before the switch, because the switch uses the overlay and playing-icon views
        // this call binds.
        initListMode(view);


        // For example, selectedMode 3 with sourceType 134 marks the internet radio tile, while
        // sourceType 132 marks Bluetooth. Any other sourceType, or a mode outside 2, 3, 6 and 7,
        // leaves every tile unmarked.
        switch (selectedMode) {
            case 6:
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
                break;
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
            case 7:
                mViewSelectedAuxIn.setVisibility(View.VISIBLE);
                mModePlayingAuxIn.setVisibility(View.VISIBLE);
                break;

        }

        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);

        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);

        mContainerTurnOn = (RelativeLayout) view.findViewById(R.id.container_turnon);
        mPowerOnButton = (ImageButton) view.findViewById(R.id.icon_turnon);
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the select command for mode 17 to turn the device on; the panel is hidden
                // later by onResume once currentMode is no longer 17.
                ModeActivity.sendmessage(ModeActivity.selectMode(17),CT_MODE_FRAGMENT);
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back finishes the whole hosting activity rather than popping this
                // fragment.
                getActivity().finish();
            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);

                // Popup menu width: 244dp
                int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // The menu width is given in pixels, converted from 244dp above; at a density of
                // 2.0 this is 488 px.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, menuWidth);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int itemId, long rowId) {
                        // Item ids follow the order of addMenuItem: 0 is the rename entry and 1 is
                        // the about entry.
                        switch (itemId) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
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

        // Checked here so a freshly created view starts in the correct state; onResume repeats the
        // check each time the screen returns.
        if (ModeActivity.currentMode == 17)
            showTurnOnMode();

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(anim);
        return view;
    }

    /**
     * Binds the source tiles, their selection overlays and the playing icons. Each click handler
     * opens the source's screen when ModeActivity.lastMode already equals that source's mode, and
     * otherwise sends a select command and stays on this screen.
     */
    private void initListMode(View view) {

        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);

        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeUSB = (RelativeLayout) view.findViewById(R.id.mode_usb);
        mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
        mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sourceType is saved in both branches, so when the device later reports mode 3,
                // the choice between the Bluetooth and internet radio screens survives.
                if (ModeActivity.lastMode == 3) {
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else {
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);


                }
            }
        });

        mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("changefragment", "--");
                // Mirrors the Bluetooth tile: both sources use mode 3, and only the saved
                // sourceType (134 here) tells them apart.
                if(ModeActivity.lastMode == 3){
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);

                }else{
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });

        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When USB is already active, the equalizer, volume and light-status requests are
                // sent before the screen is swapped. The last two carry FRAGMENT_USB as the sender
                // rather than TAG.
                if (ModeActivity.lastMode == 2) {
                    ModeActivity.sendmessage(Constants.get_equalizer,TAG);
                    fragment = new PAS62_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    // Instead of selecting USB directly, this asks for the device link; readMSG
                    // completes the switch when the 0x81/0x04 reply arrives.
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link,TAG);
                }

            }
        });

        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    ModeActivity.sendmessage(Constants.get_equalizer,TAG);
                    fragment = new PAS62_AuxLineInFragment();

                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    // Unlike the USB tile, line-in is selected at once without a link check.
                    ModeActivity.sendmessage(ModeActivity.selectMode(6),TAG);
                }
            }
        });
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aux-in sends volume and light-status requests but, unlike USB and line-in, no
                // equalizer request.
                if (ModeActivity.lastMode == 7) {
                    fragment = new PAS62_AuxInFragment();

                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7),TAG);
                }
            }
        });

        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = (View) view.findViewById(R.id.view_selected_usb);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);
        // The overlays repeat their tiles' logic, but this Bluetooth overlay leaves sourceType
        // unchanged.
        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });
        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whichever mode-3 screen the saved sourceType names, so with sourceType 132
                // this overlay opens the Bluetooth screen.
                if (ModeActivity.lastMode == 3) {
                    if (sourceType == 132) {
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                    } else if (sourceType == 134) {
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });
        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 2) {
                    ModeActivity.sendmessage(Constants.get_equalizer,TAG);
                    fragment = new PAS62_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    // The USB overlay sends select mode 2 directly, without the device-link
                    // request the USB tile makes.
                    ModeActivity.sendmessage(ModeActivity.selectMode(2),TAG);
                }
            }
        });
        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    ModeActivity.sendmessage(Constants.get_equalizer,TAG);
                    fragment = new PAS62_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6),TAG);
                }
            }
        });
        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PAS62_AuxInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7),TAG);
                }
            }
        });

        // The playing icons are bound last but before initListMode returns, which the switch in
        // onCreateView relies on.
        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = (ImageView) view.findViewById(R.id.mode_playing_usb);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Disabling the menu button, as well as hiding it, keeps the popup menu from opening while the
     * power-on panel is shown.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);

        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Reverses each change made by showTurnOnMode.
     */
    private void hideTurnOnMode() {
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);

        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the popup and the info dialog from staying attached to a window
        // the user has left.
        if (overflowMenu != null)
            overflowMenu.dismiss();

        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null)
            overflowMenu.dismiss();
        // Pairs with the registration in onCreateView. requireContext throws if the fragment is no
        // longer attached at this point.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The dialog starts filled with the current name. The new name is saved through DBHelper keyed
     * by the device address.
     */
    private void showDialogEditBluetoothName(String name, String address) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnOK = (Button) dialog.findViewById(R.id.ok_button);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String NewName = editTextDeviceName.getText().toString();
                // An empty name is rejected, and the early return skips dialog.cancel(), so the
                // dialog stays open for another try.
                if (NewName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The on-screen label changes only when checKBluetooth returns true; the
                    // dialog closes either way.
                    if (dbHelper.checKBluetooth(address, NewName))
                        mDeviceName.setText(NewName);
                }
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * The text comes from the static Constans fields, not from the name stored in DBHelper, so it
     * can differ from the label after a rename.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button closeDialog = (Button) dialog.findViewById(R.id.btnClose);
        TextView infoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);

        StringBuilder info = new StringBuilder();
        info.append(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME).append("\n");
        info.append(getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);
        infoDevice.setText(info);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        Log.e(TAG, "deviceInfo: " );
    }


    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );

        // Rechecked on every resume because currentMode can change while another screen is in
        // front.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        } else
            hideTurnOnMode();

        super.onResume();

    }

    // Class RecyclerView Spacing
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; position % spanCount gives an item's column.
         */
        private int spanCount;
        /**
         * Gap in pixels that the left and right insets of neighbouring items add up to.
         */
        private int spacing;
        /**
         * When true, the outer edges also get a full gap and each item gets a bottom inset.
         */
        private boolean includeEdge;
        /**
         * Number of leading adapter positions, such as headers, that get no spacing and are left
         * out of the column count.
         */
        private int headerNum;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the left, right and bottom insets are ever set; the top is left at whatever the
            // Rect already holds.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position
            if (position >= 0) {
                int column = position % spanCount; // item column

                // With spanCount 2 and spacing 20, column 0 gets left 20 and right 10, and column
                // 1 gets left 10 and right 20, so both edges and the middle gap each total 20.
                // Multiplying before dividing keeps integer rounding small; with spanCount 3 and
                // spacing 10, column 1 gets left 10 - 10/3 = 7.
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                    outRect.bottom = spacing;
                } else {
                    // Without edges and with spanCount 2 and spacing 20, column 0 gets left 0 and
                    // right 10, and column 1 gets left 10 and right 0, leaving a single 20 gap
                    // between them.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }
            } else {
                // Header positions, where position is below 0 after subtracting headerNum, get
                // zero insets.
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }
}
