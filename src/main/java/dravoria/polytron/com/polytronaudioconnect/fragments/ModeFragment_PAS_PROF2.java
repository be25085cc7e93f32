/*
 * Shows the audio sources of one connected speaker, marks the source the device is on, and lets
 * the user switch to another source or open the screen of the active one. A tap on a source row
 * compares that row's mode number with ModeActivity.lastMode. On a match it opens the matching
 * fragment through the host ModeActivity. Otherwise it sends a selectMode command to the device.
 * The USB and SD card rows first request the device link status, and readMSG finishes the switch
 * when the reply arrives as a "sendingmessage" broadcast; the usbMode and sdcardMode flags carry
 * the pending request across. When ModeActivity.currentMode is 17, a power-on panel replaces the
 * source list, and an overflow menu offers rename, a mode-17 command and an info dialog.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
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

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_PROF2_AuxLineOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_PROF2_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_PROF2_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * The host must be ModeActivity, because every navigation handler casts mContext to it, and the
 * fragment arguments must carry a "DEVICE_MAC" string.
 */
public class ModeFragment_PAS_PROF2 extends Fragment {
    private static final String TAG = "ModeFragment_PAS_PROF2";
    /**
     * Set in onAttach, before any view exists. It is used for the DBHelper instances, the adapter,
     * both dialogs and the ModeActivity casts.
     */
    private Context mContext;

    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeUSB;
    private RelativeLayout mModeSDCard;
    private RelativeLayout mModeRadio;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeOpticalIn;
    private RelativeLayout mContainerTurnOn;
    private RelativeLayout mModeInternetRadio;
    /**
     * One highlight view per source row. onCreateView makes only the one matching the stored mode
     * visible, and each highlight view also has its own click handler set in initListMode.
     */
    private View mViewSelectedBluetooth;
    private View mViewSelectedUSB;
    private View mViewSelectedSDCard;
    private View mViewSelectedRadio;
    private View mViewSelectedLineIn;
    private View mViewSelectedAuxIn;
    private View mViewSelectedOpticalIn;
    private View mViewSelectedInternetRadio;
    /**
     * Playing indicators, shown together with the highlight view of the same row.
     */
    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingUSB;
    private ImageView mModePlayingSDCard;
    private ImageView mModePlayingRadio;
    private ImageView mModePlayingLineIn;
    private ImageView mModePlayingAuxIn;
    private ImageView mModePlayingOpticalIn;
    private ImageButton mPowerOnButton;
    private ImageButton mBtnBack;
    private ImageView mModePlayingInternetRadio;
    /**
     * Read from the "DEVICE_MAC" argument; used to look up the stored name and as the key when a
     * new name is saved.
     */
    private String deviceMac;
    private TextView mIntro;
    LinearLayout mlistModes;
    /**
     * Holds only the device-info dialog, so onPause can dismiss it; the rename dialog lives in a
     * local variable of the same name instead.
     */
    private Dialog dialog;
    private DBHelper dbHelper;
    /**
     * Static, so all instances share it; every onCreateView reloads it from DBHelper, and the
     * rename dialog opens prefilled with it.
     */
    public static String deviceName = "";
    private TextView mDeviceName;
    private View view;
    /**
     * Sender tag passed with the mode-17 command from the power button and the menu, while the
     * other commands are sent with TAG.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";

    private ModeAdapter adapter;
    /**
     * Reused by the click handlers for the destination fragment they build; each tap overwrites
     * it.
     */
    Fragment fragment = null;
    /**
     * Stays 0 unless preferences hold a non-zero mode, and 0 matches no case of the switch in
     * onCreateView, so then no row is highlighted.
     */
    private int selectedMode;
    /**
     * Bluetooth and internet radio both use mode 3, so this value (132 or 134) decides which of
     * the two rows counts as selected; onCreateView replaces it from preferences.
     */
    private int sourceType = 132;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Pending link-check flags. The USB and SD row handlers set at most one of them, and readMSG
     * clears it once the link reply arrives.
     */
    private boolean usbMode;
    private boolean sdcardMode;
    /**
     * Registered in onCreateView and unregistered in onDestroy; it hands the "databuff" byte array
     * of each broadcast to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB","onReceive: "+intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
    /**
     * Ignores null frames and frames shorter than six bytes, since index 5 is read. A frame acts
     * only when byte 3 is 0x81, byte 4 is 0x04 and a link check is pending; every other frame
     * passes through unchanged.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        byte state;
        state = data[3];

        byte res;

        res = data[4];

        // Device link reply: byte 5 carries the USB / SD card link bits
        if (state == (byte) 0x81 && res == 0x04) {
            byte status = data[5];

            // The mode command is sent whether or not the link bit is present; a missing bit only
            // adds the no_song toast. Example: usbMode is true and the status byte lacks some bit
            // of Constans.USBLink, so the masked value differs from the mask, the toast shows,
            // usbMode is cleared and selectMode(2) goes out.
            if (usbMode) {
                if ((status & Constans.USBLink) != Constans.USBLink) {
                    Toast.makeText(mContext,getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                usbMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            } else {
                // Checked only when no USB check is pending. It is handled like the USB case,
                // using Constans.SDLink and sending selectMode(1).
                if (sdcardMode) {
                    if ((status & Constans.SDLink) != Constans.SDLink) {
                        Toast.makeText(mContext,getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                    }
                    sdcardMode = false;
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        }
    }

    private ImageButton modeMenuButton;
    FiraPopupMenu overflowMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        view = inflater.inflate(R.layout.fragment_mode_pas_2a15, container, false);

        // Registration happens on each view creation. From API 33 the ContextCompat overload with
        // RECEIVER_NOT_EXPORTED is used, so broadcasts from other apps are not delivered.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver( broadcastReceiver, filter);
        }
        dbHelper = new DBHelper(mContext);
        // getArguments() is dereferenced directly, so the arguments bundle must be set before the
        // fragment is shown.
        Bundle args = getArguments();
        deviceMac = args.getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);
        // A stored mode of 0 is treated as "none", and the current selectedMode is kept.
        if (PreferencesUtility.getMode()!=0) {
            selectedMode = PreferencesUtility.getMode();
        }
        sourceType = PreferencesUtility.getSourceType();
        // Must run before the switch below, because it looks up the highlight and playing views
        // the switch makes visible.
        initListMode(view);

        // Maps device mode numbers to rows: 1 SD card, 2 USB, 5 radio, 6 line-in, 7 aux, 8
        // optical. Mode 3 is split by sourceType, and a sourceType other than 132 or 134
        // highlights nothing.
        switch (selectedMode) {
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
                break;
            case 2:
                mViewSelectedUSB.setVisibility(View.VISIBLE);
                mModePlayingUSB.setVisibility(View.VISIBLE);
                break;
            case 5:
                mViewSelectedRadio.setVisibility(View.VISIBLE);
                mModePlayingRadio.setVisibility(View.VISIBLE);
                break;
            case 1:
                mViewSelectedSDCard.setVisibility(View.VISIBLE);
                mModePlayingSDCard.setVisibility(View.VISIBLE);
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
        }

        mBtnBack = view.findViewById(R.id.btn_back);
        mDeviceName = view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);

        mContainerTurnOn = view.findViewById(R.id.container_turnon);
        mPowerOnButton = view.findViewById(R.id.icon_turnon);
        // Only sends the mode-17 command; the panel itself is hidden or shown from
        // ModeActivity.currentMode in onResume.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Popup width is 244 dp converted to pixels and truncated to int. Example: at a
                // display density of 2.0 this gives 488 px.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244,
                        getResources().getDisplayMetrics()
                );

                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, (int) px);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int pos, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 rename, 1
                        // turn off, 2 device info.
                        switch (pos) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Besides the mode-17 command, it pauses local song and radio
                                // playback and hides the menu button; a later onResume restores
                                // the button only if currentMode is no longer 17.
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
        // Must come after modeMenuButton is looked up, because showTurnOnMode disables that
        // button.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }
        // Fades the back button in each time the view is created.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animation);

        return view;
    }

    /**
     * Looks up every source row, highlight view and playing indicator, and wires two sets of click
     * handlers: one on the rows and one on the highlight views.
     */
    private void initListMode(View view) {
        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);
        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeUSB = (RelativeLayout) view.findViewById(R.id.mode_usb);
        mModeSDCard = (RelativeLayout) view.findViewById(R.id.mode_sdcard);
        mModeRadio = (RelativeLayout) view.findViewById(R.id.mode_radio);
        mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
        mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
        mModeOpticalIn = (RelativeLayout) view.findViewById(R.id.mode_optical);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches first store sourceType 132, so a later onCreateView highlights
                // Bluetooth under mode 3. If the device is already on mode 3, it opens
                // BluetoothFragment without sending a command.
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
                // Shares mode 3 with Bluetooth. It differs only in storing 134 and in opening
                // InternetRadioFragment.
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
        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the device is already on mode 2, it opens the now-playing screen. Otherwise
                // it only asks for the link status, and readMSG sends selectMode(2) when the reply
                // comes back.
                if (ModeActivity.lastMode == 2) {
                    fragment = new PAS_PROF2_USBSDNowPlaying();
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    // The flags are set before the request is sent, so the reply cannot arrive
                    // while no check is pending.
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the USB row with mode 1. Both rows open PAS_PROF2_USBSDNowPlaying and
                // are told apart only by the fragment tag.
                if (ModeActivity.lastMode == 1) {
                    fragment = new PAS_PROF2_USBSDNowPlaying();
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    usbMode = false;
                    sdcardMode = true;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });

        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the current radio status before opening the radio fragment.
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_PROF2_RadioFragment();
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
                // Line-in, aux and optical (modes 6, 7 and 8) all open
                // PAS_PROF2_AuxLineOpticFragment, told apart only by the tag given to
                // changeFragment.
                if (ModeActivity.lastMode == 6) {
                    fragment = new PAS_PROF2_AuxLineOpticFragment();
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
                    fragment = new PAS_PROF2_AuxLineOpticFragment();
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });
        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: 1");
                if (ModeActivity.lastMode == 8) {
                    fragment = new PAS_PROF2_AuxLineOpticFragment();
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });


        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = (View) view.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = (View) view.findViewById(R.id.view_selected_sdcard);
        mViewSelectedRadio = (View) view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedOpticalIn = (View) view.findViewById(R.id.view_selected_optical);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);

        // The highlight handlers mostly act like the rows, but the ones for USB, SD, radio and the
        // wired inputs also request mic priority before opening the fragment. This Bluetooth
        // handler leaves sourceType unchanged.
        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
            }
        });

        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under mode 3 it opens the screen chosen by the stored sourceType; with a value
                // other than 132 or 134, nothing happens.
                if (ModeActivity.lastMode == 3) {
                    if (sourceType == 132) {
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                    } else if (sourceType == 134) {
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                } else ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
            }
        });
        // Unlike the USB row, this handler sends selectMode(2) directly, without a link check.
        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 2) {
                    fragment = new PAS_PROF2_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.get_MicPriority, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                }
            }
        });
        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 1) {
                    fragment = new PAS_PROF2_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.get_MicPriority, ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        });
        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the status and mic-priority requests, both tagged FRAGMENT_FM, before the
                // fragment is switched.
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_PROF2_RadioFragment();
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.get_MicPriority, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });

        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 6) {
                    fragment = new PAS_PROF2_AuxLineOpticFragment();
                    ModeActivity.sendmessage(Constants.get_MicPriority, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PAS_PROF2_AuxLineOpticFragment();
                    ModeActivity.sendmessage(Constants.get_MicPriority, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        mViewSelectedOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 8) {
                    fragment = new PAS_PROF2_AuxLineOpticFragment();
                    ModeActivity.sendmessage(Constants.get_MicPriority, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });

        // Looked up last, which still works because onCreateView's switch runs only after this
        // method returns.
        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = (ImageView) view.findViewById(R.id.mode_playing_usb);
        mModePlayingSDCard = (ImageView) view.findViewById(R.id.mode_playing_sdcard);
        mModePlayingRadio = (ImageView) view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingOpticalIn = (ImageView) view.findViewById(R.id.mode_playing_optical);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Shows the power-on panel and hides the source list and intro. The menu button is both hidden
     * and disabled.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);

        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);

    }

    /**
     * Restores everything showTurnOnMode hid or disabled.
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
        // Closes any open popup or info dialog when the fragment leaves the foreground.
        if (overflowMenu != null) overflowMenu.dismiss();
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null) overflowMenu.dismiss();
        // Pairs with the registration in onCreateView, and relies on the fragment still being
        // attached to a context here.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void showDialogEditBluetoothName(String name, String mac) {
        // A local dialog, separate from the dialog field that onPause dismisses.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final DBHelper dbHelper = new DBHelper(mContext);

        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);
        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button ok = (Button) dialog.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myName = editTextDeviceName.getText().toString();
                // An empty name keeps the dialog open and shows a fixed English message.
                if (myName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                } else {
                    // The on-screen name changes only when checKBluetooth returns true, and the
                    // dialog closes in both cases.
                    if (dbHelper.checKBluetooth(mac, myName)) {
                        mDeviceName.setText(myName);
                    }
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    private void deviceInfo() {
        // Stored in the field so onPause can dismiss it.
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button button = (Button) dialog.findViewById(R.id.btnClose);
        TextView version = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        // Two lines of text: the device-name label with Constans.CONNECTED_DEVICE_NAME, then the
        // software-version label with Constans.SOFTWARE_VERSION.
        String infoDevice = getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + ""
                + "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION;
        version.setText(infoDevice);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Log.e(TAG, "deviceInfo: ");
    }
    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        // Rechecked on every resume, because the power button and the turn-off menu item send the
        // command but never toggle the panel themselves.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        } else {
            hideTurnOnMode();
        }
        super.onResume();
    }
}
