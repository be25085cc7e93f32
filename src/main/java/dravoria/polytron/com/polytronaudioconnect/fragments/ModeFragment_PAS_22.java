/*
 * Shows the speaker's source-mode screen, with one tile per input (Bluetooth, internet radio, USB,
 * SD card, line in, aux in). A tap opens the matching player fragment through ModeActivity when
 * ModeActivity.lastMode already equals that tile's mode; otherwise it asks the device to switch by
 * sending a command through ModeActivity.sendmessage. The USB and SD card tiles first query the
 * device link status, and the reply comes back as a "sendingmessage" broadcast whose byte buffer
 * readMSG parses, with the usbMode and sdcardMode flags carrying which tile asked across that
 * round trip. The highlighted tile comes from the mode and source type saved in
 * PreferencesUtility, and a turn-on panel replaces the list whenever ModeActivity.currentMode is
 * 17. An overflow menu offers renaming the device through DBHelper and a device info dialog.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS22_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

import static dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity.FRAGMENT_AUX_IN;
import static dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity.FRAGMENT_BLUETOOTH;
import static dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity.FRAGMENT_INTERNET_RADIO;
import static dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity.FRAGMENT_LINE_IN;
import static dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity.FRAGMENT_SD_CARD;
import static dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity.FRAGMENT_USB;
import static dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity.lastMode;

public class ModeFragment_PAS_22 extends Fragment {



    /**
     * Used as the sender tag only for the power-on command; every other command here is sent with
     * TAG.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";

    private View view;
    private Context mContext;
    private ModeAdapter adapter;

    /**
     * Rebuilt on each menu-button click and kept in a field so onPause and onDestroy can dismiss
     * whichever menu is showing.
     */
    FiraPopupMenu overflowMenu;
    /**
     * Holds the device-info dialog so onPause can dismiss it when the screen goes away.
     */
    private Dialog dialog;
    private static final String TAG = ModeFragment_PAS_22.class.getSimpleName();
    /**
     * Mode restored from preferences; it stays 0 when the saved mode is 0, and then the switch in
     * onCreateView highlights no tile.
     */
    private int selectedMode;
    /**
     * 132 is the value the Bluetooth tile stores and 134 the value the internet radio tile stores;
     * both sources share mode 3, so this value decides which of the two is highlighted and opened.
     */
    private int sourceType = 132;
    /**
     * Holds the player fragment a tile handler has just built before it is handed to
     * changeFragment.
     */
    Fragment fragment = null;

    LinearLayout mlistModes;
    private TextView mDeviceName;
    private RelativeLayout mContainerTurnOn;
    private ImageButton mPowerOnButton;
    private TextView mIntro;
    private ImageButton mBtnBack;
    private ImageButton modeMenuButton;
    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeUSB;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeSDCard;
    private ImageView mModePlayingBluetooth, mModePlayingUSB, mModePlayingAuxIn, mModePlayingLineIn,
            mModePlayingSDCard;
    private RelativeLayout mModeInternetRadio;
    private ImageView mModePlayingInternetRadio;

    /**
     * Overlays shown only on the current mode's tile; their own click handlers switch modes
     * directly and skip the USB/SD link-status query.
     */
    private View mViewSelectedBluetooth, mViewSelectedUSB, mViewSelectedLineIn, mViewSelectedAuxIn,
            mViewSelectedSDCard, mViewSelectedInternetRadio;
    /**
     * Set by the USB or SD card tile just before the link-status query and cleared by readMSG when
     * the reply arrives; each handler sets the other flag false, so at most one is true.
     */
    private boolean usbMode;
    private boolean sdcardMode;
    private DBHelper dbHelper;
    private String deviceMac;
    /**
     * Static and public, so it is shared by every instance; it is reloaded from DBHelper on each
     * onCreateView.
     */
    public static String deviceName="";

    @Override
    public void onAttach(@NonNull Context context) {
        // Stored before anything else runs, because the DBHelper, the dialogs and the casts to
        // ModeActivity all use it; the host activity must therefore be a ModeActivity.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Only the databuff extra drives behaviour; title and connectionstate are just logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            Log.e("USB", "onReceive: " + intent.getBooleanExtra("connectionstate", true));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Expects a buffer of at least six bytes: bytes 3 and 4 form the command code, and for the one
     * code handled, byte 5 holds the link bits. Any other code is ignored.
     */
    public void readMSG(byte[] cmdTXdata) {


        // Java bytes are signed, so the cast sign-extends: byte 0x81 becomes -127, which is why
        // the case value is written as 0xFFFFFF81, while 0x04 stays 4.
        int mCmdMSB = (int) cmdTXdata[3];
        int mCmdLSB = (int) cmdTXdata[4];
        int mCmdRelaylink;


        switch (mCmdMSB) {
            case 0xFFFFFF81:   // 0x81 as a sign-extended byte
                switch (mCmdLSB) {
                    case 0x04:    // Device link status
                        mCmdRelaylink = (int) cmdTXdata[5];


                        // Acts only when a USB or SD tile started the query; a link-status reply
                        // that arrives with neither flag set changes nothing.
                        if (usbMode) {

                            // Every bit of the mask must be set to count as linked. If any bit is
                            // missing, the toast warns, but the switch to mode 2 is still sent.
                            if ((mCmdRelaylink & Constans.USBLink) != Constans.USBLink)
                                Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                            // Cleared before sending, so a later link-status reply does not
                            // trigger the switch a second time.
                            usbMode = false;
                            ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);

                        } else if (sdcardMode) {
                            if ((mCmdRelaylink & Constans.SDLink) != Constans.SDLink)
                                Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                            sdcardMode = false;
                            ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);

                        }
                        break;
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView: ");

        // Inflated without attaching, since the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_mode_pas_22, container, false);

        // The action string must match the one the sender broadcasts, or readMSG is never reached.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a receiver must declare whether it is exported; it is registered as not
            // exported here. The receiver is unregistered in onDestroy, so register and
            // unregister must stay paired with this view's lifetime.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        dbHelper = new DBHelper(mContext);
        // The fragment must be created with a "DEVICE_MAC" argument; it keys both the name lookup
        // and the rename.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);

        mIntro = (TextView) view.findViewById(R.id.mode_intro);

        adapter = new ModeAdapter(mContext);
        GridLayoutManager layoutManagerGrid = new GridLayoutManager(getActivity(), 2);

        // A saved mode of 0 is treated as nothing saved, and selectedMode keeps its current value.
        if (PreferencesUtility.getMode() != 0) {
            selectedMode = PreferencesUtility.getMode();
        }
        sourceType = PreferencesUtility.getSourceType();

        // Must run before the switch below, because it assigns the overlay and icon views the
        // switch makes visible.
        initListMode(view);
        // 7 is aux in, 6 line in, 2 USB, 1 SD card, and 3 Bluetooth or internet radio depending on
        // sourceType; any other value highlights nothing. For example, mode 3 with sourceType 134
        // shows the internet radio overlay and playing icon.
        switch (selectedMode) {
            case 7:
                mViewSelectedAuxIn.setVisibility(View.VISIBLE);
                mModePlayingAuxIn.setVisibility(View.VISIBLE);
                break;
            case 6:
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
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
            case 2:
                mViewSelectedUSB.setVisibility(View.VISIBLE);
                mModePlayingUSB.setVisibility(View.VISIBLE);
                break;
            case 1:
                mViewSelectedSDCard.setVisibility(View.VISIBLE);
                mModePlayingSDCard.setVisibility(View.VISIBLE);

                break;
        }

        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);
        mContainerTurnOn = (RelativeLayout) view.findViewById(R.id.container_turnon);
        mPowerOnButton = (ImageButton) view.findViewById(R.id.icon_turnon);

        // Requests mode 17; the turn-on panel is swapped back to the list only in onResume, once
        // currentMode has changed.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole activity rather than popping a fragment.
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the addMenuItem order above: 0 is edit name, 1 is
                        // about.
                        switch (position) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                deviceInfo();
                                break;
                        }
                    }

                });

                overflowMenu.show();
            }
        });

        // Placed after mContainerTurnOn, mIntro and modeMenuButton are assigned, since
        // showTurnOnMode touches all three; onResume repeats the same check.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(anim);
        return view;
    }

    /**
     * Finds every tile, overlay and playing icon and wires the click handlers. Each handler either
     * opens a fragment, when lastMode shows the device is already in that mode, or sends a command
     * and leaves the screen as it is.
     */
    private void initListMode(View view) {
        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);
        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeUSB = (RelativeLayout) view.findViewById(R.id.mode_usb);
        mModeSDCard = (RelativeLayout) view.findViewById(R.id.mode_sdcard);
        mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
        mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sourceType is saved in both branches, so the highlight restored later matches
                // the tile tapped even when only a mode switch was sent and no fragment was
                // opened.
                if (lastMode == 3) {
                    sourceType = 132;

                    PreferencesUtility.setSourceType(sourceType);

                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
                } else {
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }

            }
        });

        mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("changefragment", "--");
                if (lastMode == 3) {
                    sourceType = 134;

                    PreferencesUtility.setSourceType(sourceType);

                    ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, FRAGMENT_INTERNET_RADIO);
                } else {
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // With USB already active, the handler requests equalizer, volume status and light
                // settings, tagged for the USB fragment, before swapping. Otherwise it starts the
                // link check that readMSG completes.
                if (lastMode == 2) {

                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    fragment = new PAS22_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, FRAGMENT_USB);
                } else {
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });

        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same path as USB but without the equalizer request; the same
                // PAS22_USBSDNowPlaying fragment is reused under the SD card tag.
                if (lastMode == 1) {
                    fragment = new PAS22_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, FRAGMENT_SD_CARD);
                } else {
                    usbMode = false;
                    sdcardMode = true;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });

        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Line in has no link check, so a tap while another mode is active sends mode 6
                // directly.
                if (lastMode == 6) {

                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    fragment = new PAS22_LineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }


            }
        });

        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Aux in sends volume and light requests but no equalizer request before opening
                // its fragment.
                if (lastMode == 7) {
                    ModeActivity.sendmessage(Constants.volstatus, FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(new AuxInFragment(), null, FRAGMENT_AUX_IN);
                } else {


                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }


            }
        });

        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = (View) view.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = (View) view.findViewById(R.id.view_selected_sdcard);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);

        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Unlike the Bluetooth tile, this overlay neither sets nor saves sourceType.
                if (lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (lastMode == 3) {
                    // Opens whichever of the two mode-3 sources is saved; if sourceType is neither
                    // 132 nor 134, the tap does nothing.
                    if (sourceType == 132) {
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
                    } else if (sourceType == 134) {
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, FRAGMENT_INTERNET_RADIO);
                    }
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (lastMode == 2) {
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    fragment = new PAS22_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, FRAGMENT_USB);
                } else {
                    // Sends mode 2 straight away, skipping the link-status query that the USB tile
                    // performs.
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                }
            }
        });

        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (lastMode == 1) {
                    fragment = new PAS22_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, FRAGMENT_SD_CARD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        });

        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (lastMode == 6) {
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);

                    fragment = new PAS22_LineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }

            }
        });

        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (lastMode == 7) {
                    ModeActivity.sendmessage(Constants.volstatus, FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(new AuxInFragment(), null, FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = (ImageView) view.findViewById(R.id.mode_playing_usb);
        mModePlayingSDCard = (ImageView) view.findViewById(R.id.mode_playing_sdcard);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);


    }

    /**
     * Hides the mode list and intro and disables the menu button as well as hiding it, so no mode
     * or menu can be used until the turn-on panel goes away.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);

    }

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
        // Dismisses the popups so they do not outlive the fragment's window.
        if (overflowMenu != null)
            overflowMenu.dismiss();
        if (dialog != null)
            dialog.dismiss();

    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null)
            overflowMenu.dismiss();
        // Pairs with the registerReceiver call in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The deviceName and deviceMac parameters shadow the fields of the same name inside this
     * method.
     */
    private void showDialogEditBluetoothName(String deviceName, String deviceMac) {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DBHelper dbHelper = new DBHelper(mContext);
        EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(deviceName);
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
                String newName = editTextDeviceName.getText().toString();
                // Empty input shows a toast and leaves the dialog open for another try.
                if(newName.isEmpty()){
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                } else {
                    // The label is updated only when checKBluetooth returns true, but the dialog
                    // closes in both cases.
                    if (dbHelper.checKBluetooth(deviceMac, newName)) {
                        mDeviceName.setText(newName);
                    }
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    private void deviceInfo(){
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = dialog.findViewById(R.id.txtInfoDevice);
        // Builds two lines, each a label string followed by a static value from Constans: the
        // device name, then the software version.
        txtInfoDevice.setText(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Log.e(TAG, "deviceInfo: " );
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );
        // Re-checked on every resume because currentMode can change while the fragment is not
        // visible; both branches run, so the list comes back once the mode is no longer 17.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        } else {
            hideTurnOnMode();
        }
        super.onResume();
    }

    /**
     * Item decoration that splits a fixed spacing across the columns of a grid so the visible gaps
     * come out equal, with the first headerNum adapter items left without offsets.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private int headerNum;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Leading header items, and RecyclerView.NO_POSITION (-1), give a negative value and
            // get zero offsets in the else branch.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position

            if (position >= 0) {
                int column = position % spanCount; // item column
                int left, right;

                if (includeEdge) {
                    // With spanCount 2 and spacing 10: column 0 gets left 10 and right 5, column 1
                    // gets left 5 and right 10, so the edges are 10 and the middle gap is 5+5=10.
                    // Integer division truncates: with spacing 9, the middle gap is 4+5=9.
                    left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                    // bottom edge
                    outRect.bottom = spacing;
                } else {
                    // With spanCount 2 and spacing 10: column 0 gets left 0 and right 5, column 1
                    // gets left 5 and right 0, so the outer edges get nothing and the middle gap
                    // is 10. The bottom offset is set only in the edge branch, and top is never
                    // set.
                    left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }

                outRect.left = left;
                outRect.right = right;
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;

            }

        }
    }
}
