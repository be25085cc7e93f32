/*
 * Lets the user pick which audio source a connected device plays: Bluetooth, internet radio,
 * media, FM radio, line-in or aux-in. The tile matching the mode saved in preferences is
 * highlighted. A tap opens that source's screen through ModeActivity if ModeActivity.lastMode
 * already equals the tile's mode code; otherwise it sends a switch command and waits. Raw device
 * frames arrive as "sendingmessage" broadcasts and go to readMSG, which handles only the
 * mode-status reply. ModeActivity.currentMode 17 swaps the tile list for a power-on panel, and
 * both the power button and the turn-off menu item send mode 17.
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8B28_8C28_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8B28_8C28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8B28_8C28_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PAS_8B28_8C28 extends Fragment {
    /**
     * Passed as the sender tag on every mode-switch command from the tiles and from readMSG.
     */
    private static final String TAG = "ModeFragment_PAS_8B28_8C28";
    FiraPopupMenu overflowMenu;
    /**
     * Sender tag used only for the mode-17 power commands.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private ModeAdapter adapter;
    private ImageButton mBtnBack;
    private RelativeLayout mModeBluetooth, mModeMedia, mModeRadio, mModeLineIn, mModeAuxIn, mModeInternetRadio;
    private Context mContext;
    private DBHelper dbHelper;
    private View view;
    /**
     * Stays 0 unless preferences hold a non-zero mode, and 0 matches no case in the highlight
     * switch.
     */
    private int selectedMode;

    private View mViewSelectedBluetooth, mViewSelectedRadio, mViewSelectedMedia, mViewSelectedLineIn, mViewSelectedAuxIn, mViewSelectedInternetRadio;
    private ImageView mModePlayingBluetooth, mModePlayingMedia, mModePlayingRadio, mModePlayingLineIn, mModePlayingAuxIn, mModePlayingInternetRadio;

    private RelativeLayout mContainerTurnOn;
    private ImageButton mPowerOnButton;

    // 132 = bluetooth source, 134 = internet radio source
    private int sourceType = 132;

    /**
     * Both default to false, and readMSG reacts to a status reply only when one of them is true.
     */
    private boolean sdcardMode, usbMode;

    private TextView mIntro, mDeviceName;
    Fragment fragment = null;

    private ImageButton modeMenuButton;

    private Dialog dialog;
    /**
     * Static, so every instance shares the last name loaded for deviceMac.
     */
    public static String deviceName = "";
    private String deviceMac;
    LinearLayout mlistModes;

    /**
     * Keeps the host context before anything else runs, because DBHelper, the adapter, toasts and
     * the casts to ModeActivity all use mContext.
     */
    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    /**
     * Reads a raw device frame. Byte 3 is the message type, byte 4 the mode and byte 5 a bit set
     * of attached storage. A null frame or one shorter than 6 bytes returns before any index is
     * read, so byte 5 is always in range.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 6) {
            return;
        }
        // The & 0xff turns the signed byte into 0..255; without it a 0x81 byte reads as -127 and
        // the comparison below would never match.
        int type = msg[3] & 0xff;// 信号类型,标示是状态请求还是状态回复
        int mode = msg[4] & 0xff;// 当前请求的模式
        byte msg_temp;

        // Only a 0x81 reply with mode 0x04 is handled here; every other type/mode pair is ignored.
        if (type == 0x81) {
            if (mode == 0x04) {// 当前模式请求回复
                msg_temp = msg[5];
                // The mask test is true only when every bit of the constant is set in byte 5.
                boolean SD = ((msg_temp & Constans.SDLink) == Constans.SDLink);
                boolean USB = ((msg_temp & Constans.USBLink) == Constans.USBLink);
                // usbMode is checked first, so it wins when both flags are true. The command is
                // sent even when the medium is missing, just after the toast. Example:
                // msg[3]=0x81, msg[4]=0x04, the USB bit clear in msg[5] and usbMode true gives the
                // no_song toast and then selectMode(2).
                if (usbMode) {
                    if (!USB) {
                        Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                    }
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                } else if (sdcardMode) {
                    if (!SD) {
                        Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                    }
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        }

    }

    /**
     * Builds the screen in a fixed order: inflate, register the broadcast receiver, load the
     * device name, look up all views, highlight the saved mode, wire the buttons, then show the
     * power panel if needed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView: ");
        view = inflater.inflate(R.layout.fragment_mode_pas_8b28_8c28, container, false);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        dbHelper = new DBHelper(mContext);
        // getArguments() must be non-null and should carry "DEVICE_MAC", which is used here and by
        // the rename dialog.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);

        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);

        RecyclerView.LayoutManager mlayoutManager = new GridLayoutManager(getActivity(), 2);
        if (PreferencesUtility.getMode() != 0) {
            selectedMode = PreferencesUtility.getMode();
        }

        sourceType = PreferencesUtility.getSourceType();
        // Must run before the switch below, because it assigns the selection overlays and playing
        // icons that the switch shows.
        initListMode(view);
        // Mode 3 is shared by Bluetooth and internet radio, and sourceType decides which tile
        // lights up. A sourceType other than 132 or 134 lights neither. Codes not listed here
        // leave every tile unmarked.
        switch (selectedMode) {
            case 3:
                if (sourceType == 132) {
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                } else if (sourceType == 134) {
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }
                break;
            case 20:
                mViewSelectedMedia.setVisibility(View.VISIBLE);
                mModePlayingMedia.setVisibility(View.VISIBLE);
                break;
            case 5:
                mViewSelectedRadio.setVisibility(View.VISIBLE);
                mModePlayingRadio.setVisibility(View.VISIBLE);
                break;
            case 6:
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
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
                // Powers the device on by sending mode 17; the panel itself is hidden only when
                // onResume sees a currentMode other than 17.
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);

            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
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

                // Converts a 244 dp menu width to pixels for this screen; at density 2.0 this
                // gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());


                // A new menu is built on every tap. It is kept in a field so onPause and onDestroy
                // can dismiss it.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);


                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));


                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 rename, 1
                        // turn off, 2 about.
                        switch (position) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Sends the power command, stops the app's own song and radio
                                // playback, and hides the menu. onResume shows the menu again once
                                // currentMode is no longer 17.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
                                MusicPlayer.pausePlaySong();
                                MusicPlayer.pauseRadio();
                                modeMenuButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                // Shows ModeActivity's device-info dialog, not the private
                                // deviceInfo of this fragment.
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
        // Covers the state at creation; onResume checks currentMode again each time the fragment
        // comes to the front.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }
        // Fades the back button in as the screen appears.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animation);

        return view;
    }

    /**
     * Finds the six mode tiles, their selection overlays and their playing icons, and wires the
     * tiles and overlays. Each listener follows the same rule: if ModeActivity.lastMode already
     * equals the tile's mode code, it opens that source's fragment; otherwise it asks the device
     * to switch with selectMode and does not change screens.
     */
    private void initListMode(View view) {

        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);

        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeMedia = (RelativeLayout) view.findViewById(R.id.mode_smart);
        mModeRadio = (RelativeLayout) view.findViewById(R.id.mode_radio);
        mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
        mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);


        // Bluetooth and internet radio both send mode 3.
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sourceType is saved in both branches. After a switch to mode 3, the stored value
                // is what later tells the two mode-3 sources apart.
                if (ModeActivity.lastMode == 3) {
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);

                } else {
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("changefragment", "--");

                if (ModeActivity.lastMode == 3) {
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                } else {
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        // Media maps to device mode 20.
        mModeMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 20) {
                    // Asks for volume status and DVD content before the fragment is shown, tagging
                    // both requests with the DVD fragment's tag.
                    fragment = new PAS_8B28_8C28_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_content_DVD, ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);

                }
            }
        });

        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 5) {
                    // Radio (mode 5) asks for volume and current tuner status before its fragment
                    // opens.
                    fragment = new PAS_8B28_8C28_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }

            }
        });


        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    // Line-in (mode 6) and aux-in (mode 7) share one fragment class. Only the tag
                    // passed to sendmessage and changeFragment tells them apart, and only volume
                    // status is requested first.
                    fragment = new PAS_8B28_8C28_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }


            }
        });

        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PAS_8B28_8C28_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }


            }
        });

        // The selection overlays sit over their tiles and get matching listeners, so tapping a
        // highlighted tile acts much like tapping the tile.
        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedMedia = (View) view.findViewById(R.id.view_selected_smart);
        mViewSelectedRadio = (View) view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);

        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Bluetooth tile, this overlay leaves sourceType and the stored
                // preference unchanged.
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);

                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 3) {
                    // Opens whichever mode-3 source sourceType names, so with 132 this overlay
                    // shows the Bluetooth screen. Any other value does nothing while the device is
                    // in mode 3.
                    if (sourceType == 132) {
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                    } else if (sourceType == 134) {
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });


        // Same steps as the media tile: volume and content requests come before the fragment
        // change.
        mViewSelectedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 20) {
                    fragment = new PAS_8B28_8C28_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_content_DVD, ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);

                }

            }
        });

        // Same steps as the radio tile.
        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_8B28_8C28_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });


        // Same steps as the line-in tile.
        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    fragment = new PAS_8B28_8C28_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        // Same steps as the aux-in tile.
        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PAS_8B28_8C28_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        // These icons are looked up only here, so onCreateView must call this method before it
        // sets their visibility.
        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingMedia = (ImageView) view.findViewById(R.id.mode_playing_smart);
        mModePlayingRadio = (ImageView) view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Power-off state: shows the power-on panel and hides the mode list, the intro text and the
     * menu button. The button is also disabled so it cannot fire while hidden.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Undoes every change made by showTurnOnMode, so the two must change the same views.
     */
    private void hideTurnOnMode() {
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    /**
     * Closes open popups when the screen leaves the foreground. Only the dialog stored in the
     * field is closed here; the rename dialog is held in a local variable.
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

    @Override
    public void onDestroy() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        // Matches the registration in onCreateView, so frames stop reaching readMSG once the
        // fragment is gone.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Opens a rename dialog filled with the current name. On OK an empty entry is rejected with a
     * toast and the dialog stays open. Any other text is passed to DBHelper with the MAC, and the
     * header label changes only if that call returns true. The dialog closes either way once the
     * text is non-empty.
     */
    private void showDialogEditBluetoothName(String name, String mac) {
        // This local dialog hides the field of the same name, so onPause does not dismiss it.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        // A fully transparent background lets the layout's own shape show instead of the default
        // window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);
        Button btn_Cencel = (Button) dialog.findViewById(R.id.cancel_button);
        btn_Cencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        Button btn_OK = (Button) dialog.findViewById(R.id.ok_button);
        btn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textEdited = editTextDeviceName.getText().toString();
                if (textEdited.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean isUpdate = dbHelper.checKBluetooth(mac, textEdited);
                if (isUpdate) {
                    mDeviceName.setText(textEdited);
                }
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Builds an info dialog from the connected device name and software version stored in
     * Constans. It is kept in the field so onPause can dismiss it.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Button buttonClose = (Button) dialog.findViewById(R.id.btnClose);

        TextView dialogText = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        dialogText.setText(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME +
                "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);


        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }


    /**
     * Shows or hides the power-on panel from ModeActivity.currentMode on every resume, so a power
     * command sent from this screen is reflected when the fragment returns.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        } else {
            hideTurnOnMode();
        }
        super.onResume();
    }

    /**
     * Passes the "databuff" byte array to readMSG. A missing extra arrives as null, which readMSG
     * ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    // int spanCount : 列数
    // int spacing : 子view之间边距
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of grid columns used for the column math.
         */
        private int spanCount;
        private int spacing;
        /**
         * Number of leading header items that get no spacing and are left out of the column count.
         */
        private int headerNum;
        private boolean includeEdge;

        /**
         * spacing is in pixels. includeEdge adds spacing on the outer left and right edges and
         * below each item.
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerViewNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerViewNum;
        }

        /**
         * Spreads the gaps evenly across columns with integer math. With spanCount 2, spacing 10
         * and includeEdge on, column 0 gets left 10 and right 5, and column 1 gets left 5 and
         * right 10. Each inner gap is 10 and each outer edge is 10.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Subtracting headerNum makes the first real item column 0. NO_POSITION (-1) and
            // header items come out negative and take the zero branch.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position
            if (position >= 0) {
                int column = position % spanCount; // item column

                if (includeEdge) {
                    // Integer division truncates, so with spacing 9 and spanCount 2, column 1 gets
                    // left 9-4=5 and right 9.
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                    // Only this branch sets a bottom offset, and neither branch sets a top offset.
                    outRect.bottom = spacing; // item bottom

                } else {
                    // Without edges, outer sides get nothing. With spanCount 2 and spacing 10,
                    // column 0 gets left 0 and right 5, and column 1 gets left 5 and right 0.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)

                }
            } else {
                // Headers and unattached views get no offset on any side.
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }


}
