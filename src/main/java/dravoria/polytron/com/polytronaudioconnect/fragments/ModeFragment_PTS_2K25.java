/*
 * Shows the connected audio device's name, marks its current source and lets the user switch
 * sources. Most row taps compare the tapped mode with ModeActivity.lastMode: on a match the
 * fragment opens that source's player screen through ModeActivity.changeFragment, and otherwise it
 * sends a select-mode command to the device. USB and SD card row taps first send a device-link
 * query. The broadcast receiver hands the reply to readMSG, which uses the usbMode/sdcardMode
 * flags set by the tap to decide which mode to request. The screen swaps between a power-on panel
 * and the mode list depending on ModeActivity.currentMode, and an overflow menu offers rename,
 * turn off and device info.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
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

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PTS2K25_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PTS2K25_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PTS2K25_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PTS_2K25 extends Fragment {

    private static final String TAG = ModeFragment_PTS_2K25.class.getSimpleName();
    /**
     * Sender tag for the power-toggle messages; every other message from this screen is tagged
     * with TAG or a fragment constant.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private ModeAdapter adapter;
    /**
     * Stays 0 unless a non-zero mode was saved in preferences; 0 matches no case in onCreateView's
     * switch, so no row is marked.
     */
    private int selectedMode;
    /**
     * Reused by the click handlers to hold the freshly built player screen before it is handed to
     * changeFragment.
     */
    Fragment fragment = null;
    private View view;
    private Context mContext;
    private RelativeLayout mModeBluetooth, mModeUSB, mModeSDCard, mModeRadio, mModeLineIn, mModeAuxIn,mModeOpticalIn,mModeInternetRadio;
    private RelativeLayout mContainerTurnOn;
    /**
     * Selection markers, one per source; each also has a click handler that behaves like its row.
     */
    private View mViewSelectedBluetooth, mViewSelectedUSB, mViewSelectedSDCard,mViewSelectedInternetRadio,
            mViewSelectedRadio, mViewSelectedLineIn, mViewSelectedAuxIn, mViewSelectedOpticalIn;
    /**
     * Per-source "playing" icons, made visible together with the marker of the active mode.
     */
    private ImageView mModePlayingBluetooth, mModePlayingUSB, mModePlayingSDCard,mModePlayingInternetRadio,
            mModePlayingRadio, mModePlayingLineIn, mModePlayingAuxIn, mModePlayingOpticalIn;
    LinearLayout mlistModes;
    private TextView mIntro, mDeviceName;
    private ImageButton mPowerOnButton, mBtnBack, modeMenuButton;
    /**
     * Set by the USB or SD card row tap just before the link query, then read and reset in
     * readMSG; the two taps set them so that at most one is true.
     */
    private boolean usbMode, sdcardMode;
    // source within mode 3: 132 = Bluetooth, 134 = internet radio
    private int sourceType = 132;
    /**
     * Static, so the value is shared by every instance of this fragment; filled from DBHelper by
     * device MAC in onCreateView.
     */
    public static String deviceName = "";
    private DBHelper dbHelper;
    /**
     * Holds only the device-info dialog so onPause can dismiss it; the rename dialog lives in a
     * local variable instead.
     */
    private Dialog dialog;
    private String deviceMac;


    /**
     * mContext is later cast to ModeActivity in the click handlers, so the host must be a
     * ModeActivity or those casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    /**
     * Listens for "sendingmessage" broadcasts; only the "databuff" bytes affect behaviour, and the
     * "title" extra is just logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            byte[] msg = intent.getByteArrayExtra("databuff");
            Log.e("USB", "onReceive: "+title);
            readMSG(msg);
        }
    };

    /**
     * Handles only the device-link reply: byte 3 picks the message kind and byte 4 the sub-kind.
     * Example: with usbMode set, bytes [.., .., .., -127, 4, r] request mode 2 whether or not r
     * contains the USB link bits; a missing link only adds a toast.
     */
    public void readMSG(byte[] msg) {
        // Indexes 3 and 4 are read below, so anything shorter than 5 bytes is ignored.
        if (msg == null || msg.length < 5) {
            return;
        }
        // Java bytes are signed, so the comparison with -127 matches the wire byte 0x81.
        byte Byte3 = msg[3];
        byte Byte4 = msg[4];

        // answer to the device link request: byte 5 holds the USB / SD link flags
        if (Byte3 == -127) {
            switch (Byte4) {
                case 4:
                    // Byte 5 carries the flags, so a 5-byte reply of this kind is dropped without
                    // touching the mode flags.
                    if (msg.length < 6) {
                        break;
                    }
                    byte resource = msg[5];

                    // USB is checked before SD card. If neither flag is set, for example when a
                    // link reply arrives without a preceding row tap, nothing is sent, but the
                    // flags are still reset below.
                    if (usbMode) {
                        // Mask test that requires every bit of Constans.USBLink to be set in the
                        // reply byte.
                        if ((resource & Constans.USBLink) != Constans.USBLink) {
                            Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                        }
                        ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                    } else if (sdcardMode) {
                        if (!((resource & Constans.SDLink) == Constans.SDLink)) {
                            Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                        }
                        ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                    }
                    // Clearing both flags stops a later, unrelated link reply from triggering
                    // another mode switch.
                    usbMode = false;
                    sdcardMode = false;
                    break;
            }

        }
    }


    /**
     * Builds the screen from saved preferences and the device database, then wires the buttons.
     * The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");

        view = inflater.inflate(R.layout.fragment_mode_pts_2k25, container, false);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33 the registration passes RECEIVER_NOT_EXPORTED, so only broadcasts sent from
        // within this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        dbHelper = new DBHelper(mContext);
        // Requires an arguments bundle with DEVICE_MAC; if getArguments() returned null, this line
        // would throw. The MAC is also the key used later by the rename dialog.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);

        mIntro = view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);


        // A saved mode of 0 is treated as "nothing saved", and selectedMode keeps its default.
        if (PreferencesUtility.getMode() != 0) {
            selectedMode = PreferencesUtility.getMode();
        }

        // Read before the switch below because mode 3 is shared by two sources and this value
        // decides which row gets marked.
        sourceType = PreferencesUtility.getSourceType();

        // Must run before the switch, since the switch uses the marker and playing views that
        // initListMode looks up.
        initListMode(view);

        // modes: 1 SD card, 2 USB, 3 Bluetooth / internet radio, 5 FM, 6 line in, 7 aux in, 8 optical in
        switch (selectedMode) {
            // Example: saved mode 3 with saved source 134 marks the internet radio row. A mode-3
            // source other than 132 or 134 marks nothing.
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
            case 8:
                mViewSelectedOpticalIn.setVisibility(View.VISIBLE);
                mModePlayingOpticalIn.setVisibility(View.VISIBLE);
        }

        mBtnBack = view.findViewById(R.id.btn_back);
        mDeviceName = view.findViewById(R.id.device_name);
        // Shows whatever DBHelper stored for this MAC. After a successful rename only this label
        // changes, not the static deviceName.
        mDeviceName.setText(deviceName);

        mContainerTurnOn = view.findViewById(R.id.container_turnon);

        mPowerOnButton = view.findViewById(R.id.icon_turnon);
        // Sends the same command as the overflow menu's turn-off entry.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mode 17 toggles power
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The 244 dp menu width is converted to pixels for the current density; for
                // example, a density of 2.0 gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());
                // A new menu is built on every tap and kept in the field so onPause and onDestroy
                // can dismiss it.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the addMenuItem order above: 0 rename, 1 turn off, 2
                        // device info.
                        switch (position){
                            case 0:
                                showDialogEditBluetoothName(deviceName,deviceMac);
                                break;
                            case 1:
                                // Sends the power command, pauses local song and radio playback
                                // through MusicPlayer, and hides the menu button. The full
                                // power-on panel is shown only by showTurnOnMode, which runs from
                                // onCreateView or onResume when currentMode is 17.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
                                MusicPlayer.pausePlaySong();
                                MusicPlayer.pauseRadio();
                                modeMenuButton.setVisibility(View.GONE);
                                break;
                            case 2:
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

        // When the activity reports mode 17, the power-on panel replaces the mode list, intro and
        // menu button.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }

        // Only the back button fades in; the rest of the layout appears without animation.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(fadeInAnimation);


        return view;
    }

    /**
     * Looks up every row, marker and playing icon and wires the click handlers. Each row handler
     * has a matching marker handler with near-identical logic; the USB, SD, FM, line-in, aux-in
     * and optical marker handlers also query mic priority, and the USB and SD markers select their
     * mode directly without the link check.
     */
    private void initListMode(View v) {
        mlistModes = v.findViewById(R.id.list_modes);
        mModeBluetooth = v.findViewById(R.id.mode_bluetooth);
        mModeUSB = v.findViewById(R.id.mode_usb);
        mModeSDCard = v.findViewById(R.id.mode_sdcard);
        mModeRadio = v.findViewById(R.id.mode_radio);
        mModeLineIn = v.findViewById(R.id.mode_linein);
        mModeAuxIn = v.findViewById(R.id.mode_auxin);
        mModeOpticalIn = v.findViewById(R.id.mode_optical);
        mModeInternetRadio = v.findViewById(R.id.mode_internet_radio);

        // Bluetooth and internet radio both live in device mode 3. The chosen source is saved in
        // both branches so the choice survives the mode switch and is read back as sourceType in
        // onCreateView.
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // With the device already in mode 3, no command is needed and the Bluetooth
                    // screen opens at once.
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
        // Mirrors the Bluetooth row, with source 134 and the internet radio screen.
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
        // Already in mode 2: volume and light status are queried, tagged with FRAGMENT_USB, before
        // the now-playing screen opens. Otherwise the mode is not selected here; only the link
        // query is sent, and readMSG requests mode 2 once the reply arrives.
        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 2) {
                    fragment = new PTS2K25_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);

                } else {
                    // Both flags are set explicitly so an earlier, unanswered SD card tap cannot
                    // steer the coming reply to the SD branch.
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link,TAG);
                }

            }
        });
        // Same flow as the USB row, but for mode 1 and the SD card flag; the now-playing class is
        // shared with USB, and the fragment tag tells them apart.
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 1) {
                    fragment = new PTS2K25_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    usbMode = false;
                    sdcardMode = true;
                    ModeActivity.sendmessage(Constants.get_device_link,TAG);
                }

            }
        });
        // FM additionally asks for the current radio status before its screen opens.
        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PTS2K25_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,  ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }

            }
        });
        // Line in, aux in and optical in share one screen class; the tag passed to sendmessage and
        // changeFragment identifies the input.
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    fragment = new PTS2K25_AuxLineOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }

            }
        });
        // Same as line in, for mode 7.
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PTS2K25_AuxLineOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }

            }
        });
        // Same as line in, for mode 8.
        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: 1");
             if (ModeActivity.lastMode == 8) {
                    fragment = new PTS2K25_AuxLineOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }

            }
        });

        mViewSelectedBluetooth = v.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = v.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = v.findViewById(R.id.view_selected_sdcard);
        mViewSelectedRadio = v.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = v.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = v.findViewById(R.id.view_selected_auxin);
        mViewSelectedOpticalIn = v.findViewById(R.id.view_selected_optical);
        mViewSelectedInternetRadio = v.findViewById(R.id.view_selected_internet_radio);

        // Unlike the Bluetooth row, this marker does not update or save sourceType.
        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }

            }
        });
        // Opens the screen for the saved sourceType rather than always the internet radio screen,
        // so with source 132 this marker leads to Bluetooth.
        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 3) {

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
        // Unlike the USB row, this marker sends selectMode(2) directly, with no device-link query
        // and no usbMode flag.
        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 2) {
                    fragment = new PTS2K25_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.get_MicPriority,  ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);

                }

            }
        });
        // Same as the USB marker, for mode 1 and the SD card tag.
        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 1) {
                    fragment = new PTS2K25_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.get_MicPriority,  ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);

                }

            }
        });
        // Same pattern as the FM row, with the mic priority query added.
        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PTS2K25_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,  ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.get_MicPriority,  ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }

            }
        });
        // Same pattern as the line-in row, with the mic priority query added.
        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    fragment = new PTS2K25_AuxLineOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.get_MicPriority,  ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }

            }
        });
        // Same pattern as the aux-in row, with the mic priority query added.
        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PTS2K25_AuxLineOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.get_MicPriority,  ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }

            }
        });
        // Same pattern as the optical row, with the mic priority query added.
        mViewSelectedOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: 11");

             if (ModeActivity.lastMode == 8) {
                    fragment = new PTS2K25_AuxLineOpticInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,  ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,  ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.get_MicPriority,  ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }

            }
        });

        // These views are found only after the listeners are set, but the marking switch in
        // onCreateView runs after initListMode returns, so they are non-null by then.
        mModePlayingBluetooth = v.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = v.findViewById(R.id.mode_playing_usb);
        mModePlayingSDCard = v.findViewById(R.id.mode_playing_sdcard);
        mModePlayingRadio = v.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = v.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = v.findViewById(R.id.mode_playing_auxin);
        mModePlayingOpticalIn = v.findViewById(R.id.mode_playing_optical);
        mModePlayingInternetRadio = v.findViewById(R.id.mode_playing_internet_radio);


    }

    /**
     * Disables the menu button as well as hiding it, so the menu cannot open while the power-on
     * panel is showing.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Exact reverse of showTurnOnMode; onResume always calls one of the two, so the screen never
     * keeps a mixed state after resuming.
     */
    private void hideTurnOnMode() {
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    /**
     * Null until the menu button is first tapped, hence the null checks in onPause and onDestroy.
     */
    FiraPopupMenu overflowMenu;

    /**
     * Dismisses the popup menu and the info dialog so neither stays on screen over a paused
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(overflowMenu!=null){
            overflowMenu.dismiss();
        }
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if(overflowMenu!=null){
            overflowMenu.dismiss();
        }
        // Pairs with the registration in onCreateView; requireContext() throws if the fragment is
        // no longer attached at this point.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    /**
     * An empty name shows a toast and leaves the dialog open. Otherwise DBHelper.checKBluetooth
     * gets the MAC and the new name, the on-screen label changes only when it returns true, and
     * the dialog closes either way.
     */
    private void showDialogEditBluetoothName(String namenow, final String address) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A separate DBHelper instance is used, independent of the field created in onCreateView.
        final DBHelper dbHelper = new DBHelper(mContext);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText editTextDeviceName = dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(namenow);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ModifiedDeviceName = editTextDeviceName.getText().toString();

                if (ModifiedDeviceName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: renaming to "Living room" updates the header only if the database
                    // call reports true; on false the old label stays but the dialog still closes.
                    if (dbHelper.checKBluetooth(address, ModifiedDeviceName)) {
                        mDeviceName.setText(ModifiedDeviceName);
                    }
                    dialog.cancel();
                }
            }
        });

        dialog.show();
    }
    /**
     * The text comes from static values held in Constans. The dialog is kept in the field so
     * onPause can dismiss it.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = dialog.findViewById(R.id.txtInfoDevice);
        txtInfoDevice.setText(getString(R.string.devicename)+ Constans.CONNECTED_DEVICE_NAME+"\n"
                +getString(R.string.softwareversion)+Constans.SOFTWARE_VERSION);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Log.e(TAG, "deviceInfo: ");

    }

    /**
     * Re-checks the power state on every resume, so a mode change made while this screen was away
     * is reflected when it returns.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }else{
            hideTurnOnMode();
        }
        super.onResume();
    }
}
