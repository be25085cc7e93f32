/*
 * Shows the connected device's source list (Bluetooth, internet radio, USB, SD card, FM radio,
 * line-in, aux-in, optical) and lets the user either switch the device to another source or open
 * the screen for the source already active. Replies from the device arrive as "sendingmessage"
 * broadcasts, whose byte payload goes to readMSG. Commands go out through the static
 * ModeActivity.sendmessage, and the device's state is read from the static ModeActivity.lastMode
 * and currentMode. A tile whose mode equals lastMode requests volume and light status and then
 * swaps in that mode's fragment. Any other tile sends a mode-select command, except USB and SD
 * card, which first query the device link and finish the switch in readMSG. The header also offers
 * a power-on panel, renaming the device in the local database, and an info dialog.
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.XPAS_PRO15_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.XPAS_PRO15_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn.XPAS_PRO15_OpticalInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.XPAS_PRO15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.XPAS_PRO15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Must be hosted by ModeActivity, because the listeners cast mContext to it to call
 * changeFragment; any other host would throw ClassCastException on the first same-mode tap.
 */
public class ModeFragment_XPAS_PRO15 extends Fragment{
    private static final String TAG = "ModeFragment_XPAS_PRO15";
    /**
     * Set by the USB or SD card tile just before it sends get_device_link, so readMSG knows which
     * switch the reply belongs to. Each tile listener sets one of the pair to true and the other
     * to false, and readMSG clears the one it acts on.
     */
    private boolean usbMode;
    private boolean sdcardMode;
    private Context mContext;
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private View view;
    /**
     * Scratch holder that the tile listeners reuse for the fragment they are about to show; every
     * same-mode tap reassigns it.
     */
    Fragment fragment = null;
    private ImageButton mBtnBack, mPowerOnButton;
    private RelativeLayout mContainerTurnOn;
    /**
     * Static, so the value loaded in onCreateView is shared by every instance of this class; the
     * rename dialog starts from it.
     */
    public static String deviceName = "";
    private TextView mIntro, mDeviceName;
    private DBHelper dbHelper;
    private Dialog dialog;
    private ImageButton modeMenuButton;
    LinearLayout mlistModes;
    /**
     * One clickable row per source; initListMode wires each to an action for its mode.
     */
    private RelativeLayout
            mModeBluetooth,
            mModeUSB,
            mModeSDCard,
            mModeRadio,
            mModeLineIn,
            mModeAuxIn,
            mModeOpticalIn,
            mModeInternetRadio;
    /**
     * Playing indicators, shown next to the frame of the current mode.
     */
    private ImageView
            mModePlayingBluetooth,
            mModePlayingUSB,
            mModePlayingSDCard,
            mModePlayingRadio,
            mModePlayingLineIn,
            mModePlayingAuxIn,
            mModePlayingOpticalIn,
            mModePlayingInternetRadio;
    /**
     * Selection frames, made visible for the current mode in onCreateView and clickable in the
     * same way as the tiles.
     */
    private View
            mViewSelectedBluetooth,
            mViewSelectedUSB,
            mViewSelectedSDCard,
            mViewSelectedRadio,
            mViewSelectedLineIn,
            mViewSelectedAuxIn,
            mViewSelectedOpticalIn,
            mViewSelectedInternetRadio;
    /**
     * Chooses which of the two mode-3 tiles is highlighted: 132 marks the Bluetooth tile and 134
     * the internet radio tile. The initial 132 only lasts until onCreateView reads the stored
     * value.
     */
    private int sourceType = 132;

    private ModeAdapter adapter;
    /**
     * Stays 0 when no mode is stored, and 0 matches no case in the highlight switch, so no tile is
     * marked.
     */
    private int selectedMode;
    private String deviceMac;


    public ModeFragment_XPAS_PRO15() {
        // Required empty public constructor
    }

    /**
     * Keeps the host context before any view exists; DBHelper, the adapter, the toasts and both
     * dialogs use it later.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }


    /**
     * Handles the device's reply to a link query started by the USB or SD card tile. A null
     * payload (a broadcast without the extra) or a frame shorter than six bytes is dropped before
     * any indexing. Bytes are compared as signed values, so a wire value above 127 appears
     * negative here. The pending flag is cleared before the mode command is sent, so a repeated
     * reply sends nothing more. If neither flag is set, the reply is ignored.
     */
    public void readMSG(byte[] msg) {
        //VALIDASI LANGSUNG DARI SINI
        // byte 3: sign, byte 4: opcode, byte 5: link status
        if (msg == null || msg.length < 6) {
            return;
        }
        if (msg[3] == -127 && msg[4] == 4) {
            //echo back dari get_device_link
            int devLink = msg[5];
            if (usbMode) {
                // When the link bits lack the USB mask the user sees a toast, but the select
                // command for mode 2 is still sent in either case.
                if ((devLink & Constans.USBLink) != Constans.USBLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                usbMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            } else if (sdcardMode) {
                // Same as the USB branch, but checked against the SD mask and ending in mode 1.
                if ((devLink & Constans.SDLink) != Constans.SDLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                sdcardMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }

    /**
     * Builds the screen in a fixed order: register the receiver, load the device name, restore the
     * stored mode and source, look up every tile through initListMode, then highlight the current
     * tile. initListMode must run before the switch, because the switch uses the views it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mode_pas_2a15, container, false);
        // The receiver stays registered until onDestroy, so replies keep reaching readMSG while
        // this fragment exists. On API 33 and up it is registered as not exported, so other apps
        // cannot deliver to it.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter,  ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        dbHelper = new DBHelper(mContext);
        // Requires arguments carrying DEVICE_MAC; without a Bundle, getArguments() returns null
        // and this line throws. The address keys both the name lookup and later renames.
        deviceMac = getArguments().getString("DEVICE_MAC");
        // The header name is read from DBHelper by address and shared through the static field.
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        // intro text
        mIntro = view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);
        new GridLayoutManager(getActivity(), 2);
        // A stored mode of 0 is treated as none, which leaves selectedMode at its default.
        if (PreferencesUtility.getMode() != 0)
            selectedMode = PreferencesUtility.getMode();

        // The stored source is read even when the mode is not 3, so the internet radio frame's
        // listener can use it when tapped later.
        sourceType = PreferencesUtility.getSourceType();

        initListMode(view);

        // Shows both the selection frame and the playing icon for the current mode. Mode 3 is
        // shared: a stored mode 3 with source 134 marks the internet radio tile, with 132 it marks
        // the Bluetooth tile, and with any other source value it marks neither.
        switch (selectedMode) {
            case 1:
                mViewSelectedSDCard.setVisibility(View.VISIBLE);
                mModePlayingSDCard.setVisibility(View.VISIBLE);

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
                break;
        }

        mBtnBack = view.findViewById(R.id.btn_back);
        mDeviceName = view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);


        mContainerTurnOn = view.findViewById(R.id.container_turnon);
        mPowerOnButton = view.findViewById(R.id.icon_turnon);
        // Sends mode 17 to the device. hideTurnOnMode is called only from onResume, so the panel
        // stays up after this tap until the next resume finds currentMode other than 17.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // 244 dp converted to pixels for the current screen density; at density 2.0, for
                // example, the menu is 488 px wide.
                int popupMenuWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // Kept in a field so onPause and onDestroy can dismiss an open menu.
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, popupMenuWidth);

                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {
                        // The index follows the order of the addMenuItem calls above: 0 is edit
                        // name, 1 is turn off, 2 is about. Reordering those calls changes which
                        // action runs.
                        switch (i) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Turn off sends the same mode 17 command as the power-on button,
                                // pauses local song and radio playback through MusicPlayer, and
                                // hides the menu button until hideTurnOnMode shows it again.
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

        //TURNON MODE
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }

        // Only the back button fades in; the rest of the layout appears at once.
        Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animFadeIn);

        return view;
    }

    /**
     * Looks up the tiles, their selection frames and their playing icons, and wires two click
     * paths per mode: the tile and its selection frame. Both paths open the mode's screen when
     * ModeActivity.lastMode already equals that mode, and otherwise send a select command. They
     * differ for USB, SD card and the mode-3 pair, as noted on each listener.
     */
    private void initListMode(View view) {
        mlistModes = view.findViewById(R.id.list_modes);

        mModeBluetooth = view.findViewById(R.id.mode_bluetooth);
        mModeUSB = view.findViewById(R.id.mode_usb);
        mModeSDCard = view.findViewById(R.id.mode_sdcard);
        mModeRadio = view.findViewById(R.id.mode_radio);
        mModeLineIn = view.findViewById(R.id.mode_linein);
        mModeAuxIn = view.findViewById(R.id.mode_auxin);
        mModeOpticalIn = view.findViewById(R.id.mode_optical);
        mModeInternetRadio = view.findViewById(R.id.mode_internet_radio);

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores source 132 before either action, so the choice is persisted and the
                // Bluetooth tile is highlighted the next time mode 3 is restored. If mode 3 is
                // already active the screen swaps locally; otherwise the device is asked to switch
                // to mode 3.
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
            public void onClick(View view) {
                Log.e("changefragment", "--");
                // Same as the Bluetooth tile but stores 134. Both tiles send the same mode 3, so
                // the stored source is the only thing that tells them apart.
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
            public void onClick(View view) {
                // With USB already active, volume and light status are requested, tagged with the
                // USB fragment's name, before the swap.
                if (ModeActivity.lastMode == 2) {
                    fragment = new XPAS_PRO15_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    // Otherwise the switch is not sent yet. The flag pair records USB as pending,
                    // and readMSG sends mode 2 when the link query's reply arrives.
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });

        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 1) {
                    fragment = new XPAS_PRO15_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    // The SD card counterpart: it marks SD as pending and lets readMSG send mode 1
                    // when the link reply comes back.
                    usbMode = false;
                    sdcardMode = true;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });

        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FM also requests the radio's current status before swapping in the radio screen.
                if (ModeActivity.lastMode == 5) {
                    fragment = new XPAS_PRO15_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {

                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });

        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Line-in also requests the equalizer settings, tagged with this fragment's TAG,
                // ahead of the usual volume and light requests.
                if (ModeActivity.lastMode == 6) {
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    fragment = new XPAS_PRO15_LineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new XPAS_PRO15_AuxInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });
        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: 1");
                // Optical follows the plain pattern: mode 8 is sent directly when another mode is
                // active.
                if (ModeActivity.lastMode == 8) {
                    fragment = new XPAS_PRO15_OpticalInFragment_x();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });

        mViewSelectedBluetooth = view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = view.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = view.findViewById(R.id.view_selected_sdcard);
        mViewSelectedRadio = view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = view.findViewById(R.id.view_selected_auxin);
        mViewSelectedOpticalIn = view.findViewById(R.id.view_selected_optical);
        mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);

        // The selection frames repeat the tile logic, but this one neither changes nor persists
        // sourceType before sending mode 3.
        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the screen from the in-memory sourceType, so it opens whichever mode-3
                // source was last chosen even though this frame belongs to internet radio. A value
                // other than 132 or 134 opens nothing.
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

        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the USB tile, this frame sends mode 2 directly, with no link query and no
                // no-song toast.
                if (ModeActivity.lastMode == 2) {
                    fragment = new XPAS_PRO15_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                }
            }
        });

        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Likewise sends mode 1 directly and skips the SD link check in readMSG.
                if (ModeActivity.lastMode == 1) {
                    fragment = new XPAS_PRO15_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        });

        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new XPAS_PRO15_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {

                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });

        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 6) {
                    // Here the equalizer request is tagged EQUALIZER, rather than with TAG as on
                    // the line-in tile.
                    ModeActivity.sendmessage(Constants.get_equalizer, "EQUALIZER");
                    fragment = new XPAS_PRO15_LineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {

                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });
        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new XPAS_PRO15_AuxInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {

                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });
        mViewSelectedOpticalIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: 11");
                if (ModeActivity.lastMode == 8) {
                    fragment = new XPAS_PRO15_OpticalInFragment_x();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {

                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                }
            }
        });

        // Playing icons are looked up last. onCreateView reads them only after initListMode
        // returns, so their position within this method does not matter there.
        mModePlayingBluetooth = view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = view.findViewById(R.id.mode_playing_usb);
        mModePlayingSDCard = view.findViewById(R.id.mode_playing_sdcard);
        mModePlayingRadio = view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = view.findViewById(R.id.mode_playing_auxin);
        mModePlayingOpticalIn = view.findViewById(R.id.mode_playing_optical);
        mModePlayingInternetRadio = view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Passes the databuff byte array of each sendingmessage broadcast to readMSG; the title extra
     * is only logged. A broadcast without databuff yields null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Replaces the mode list, intro and menu with the power-on panel; the menu button is disabled
     * as well as hidden.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Exact reverse of showTurnOnMode; onResume is its only caller.
     */
    private void hideTurnOnMode() {
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    /**
     * A new menu is created on every menu-button tap, and only the latest instance is kept here
     * for dismissal.
     */
    FiraPopupMenu overflowMenu;

    /**
     * Closes the popup menu and the info dialog so neither outlives the screen. The rename dialog
     * is held only in a local variable and is not closed here.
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
     * Unregisters the receiver added in onCreateView. requireContext() needs the fragment to be
     * attached, which holds because onDestroy runs before onDetach.
     */
    @Override
    public void onDestroy() {
        if (overflowMenu != null)
            overflowMenu.dismiss();

        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Opens a rename dialog prefilled with the given name. OK refuses an empty name with a toast
     * and keeps the dialog open. Otherwise it calls DBHelper.checKBluetooth with the device
     * address and the new name, and only a true result updates the header text. Cancel closes the
     * dialog without writing.
     */
    private void showDialogEditBluetoothName(String devicename, String devicemac) {
        final Dialog d = new Dialog(mContext);
        d.setContentView(R.layout.bluetoothname);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName = d.findViewById(R.id.editTextDeviceName);
        // These copies are effectively final locals, which the OK listener below captures.
        String oldDevicename = devicename;
        String oldDevicemac = devicemac;
        editTextDeviceName.setText(oldDevicename);

        Button cancelButton = d.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        Button okButton = d.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newDeviceName = editTextDeviceName.getText().toString();
                // An empty string is refused, but a name made only of spaces is accepted, because
                // the text is not trimmed.
                if (newDeviceName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean checkupdate = dbHelper.checKBluetooth(oldDevicemac, newDeviceName);
                if (checkupdate) {
                    mDeviceName.setText(newDeviceName);
                }
                d.cancel();
            }
        });

        d.show();
    }

    /**
     * Shows the connected device name and software version from Constans in a dialog kept in the
     * dialog field, so onPause can dismiss it. Each call replaces the field with a new Dialog.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = dialog.findViewById(R.id.btnClose);
        TextView txtDevice = dialog.findViewById(R.id.txtInfoDevice);
        txtDevice.setText(getString(R.string.devicename)+Constans.CONNECTED_DEVICE_NAME+"\n"
                + getString(R.string.softwareversion)+Constans.SOFTWARE_VERSION);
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
     * Re-evaluates the power state on every resume, because currentMode may change while the
     * screen is in the background. This is the only place the mode list is shown again after the
     * power-on panel.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }else {
            hideTurnOnMode();
        }
        super.onResume();
    }

    /**
     * Spreads spacing evenly across the columns of a grid RecyclerView and gives no offsets to the
     * first headerNum adapter positions.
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
            // Position is counted from the first item after the headers. A child not yet bound
            // reports RecyclerView.NO_POSITION (-1), which also lands below zero and gets zero
            // offsets.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position
            if (position >= 0) {
                int column = position % spanCount; // item column

                // With edges, outer margins equal the inner gap. For spanCount 2 and spacing 20,
                // column 0 gets left 20 and right 10, and column 1 gets left 10 and right 20, so
                // the gap between columns is 10+10=20. Every item also gets spacing below it.
                if (includeEdge) {
                    // Integer division truncates: for spanCount 3 and spacing 10, column 0's right
                    // is 10/3=3 and column 1's left is 10-3=7, which still sums to a gap of 10.
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                    outRect.bottom = spacing; // item bottom
                } else {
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
