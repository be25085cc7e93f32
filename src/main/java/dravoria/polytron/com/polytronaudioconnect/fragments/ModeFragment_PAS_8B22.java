/*
 * Shows the source-selection screen for one connected audio device and moves the device and the
 * app between playback sources. On view creation it reads the saved mode and source type from
 * preferences, highlights the matching tile, and registers a receiver whose raw device replies go
 * to readMSG. A tap on a tile either opens that source's screen through the hosting ModeActivity,
 * when ModeActivity.lastMode already equals the tile's mode, or sends a mode command and waits.
 * USB and SD card taps first send a link query, and readMSG finishes the switch when the reply
 * arrives. A power panel replaces the mode list whenever ModeActivity.currentMode is 17.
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8B22_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8B22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8B22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PAS_8B22 extends Fragment {
    private static final String TAG = ModeFragment_PAS_8B22.class.getSimpleName();
    /**
     * Sender tag passed with the power commands; every other command from this screen is tagged
     * with TAG instead.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    /**
     * Holds the screen fragment most recently built by a tile handler, just before it is passed to
     * changeFragment.
     */
    Fragment fragment = null;
    private View view;
    private Context mContext;
    /**
     * Starts at 0x84 but is overwritten from PreferencesUtility in onCreateView; it is consulted
     * only for mode 3, where 0x84 selects the Bluetooth tile and 0x86 the internet radio tile.
     */
    private int sourceType = 0x84;

    private View mViewSelectedBluetooth;
    private View mViewSelectedUSB;
    private View mViewSelectedSDCard;
    private View mViewSelectedRadio;
    private View mViewSelectedLineIn;
    private View mViewSelectedAuxIn;
    private View mViewSelectedInternetRadio;
    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingUSB;
    private ImageView mModePlayingSDCard;
    private ImageView mModePlayingRadio;
    private ImageView mModePlayingLineIn;
    private ImageView mModePlayingAuxIn;
    private ImageView mModePlayingInternetRadio;
    private TextView mDeviceName;
    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeUSB;
    private RelativeLayout mModeSDCard;
    private RelativeLayout mModeRadio;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeInternetRadio;
    private RelativeLayout mContainerTurnOn;
    private ImageButton mPowerOnButton;
    private ModeAdapter adapter;
    LinearLayout mlistModes;
    /**
     * Stays 0 when the saved mode is 0, and then the switch in onCreateView highlights no tile.
     */
    private int selectedMode;
    /**
     * Pending-request flags: the USB or SD card click handler sets one of them before sending
     * get_device_link, and readMSG uses it to decide which mode the link reply should complete. At
     * most one is true, because each click sets the other to false.
     */
    private boolean usbMode;
    private boolean sdcardMode;
    private ImageButton mBtnBack;
    private ImageButton modeMenuButton;
    FiraPopupMenu overflowMenu;
    private String deviceMac;
    /**
     * Static, so every instance and any other class share the name most recently loaded in
     * onCreateView.
     */
    public static String deviceName = "";
    private TextView mIntro;
    private DBHelper dbHelper;
    /**
     * Only the device-info dialog is kept here, so that onPause can dismiss it.
     */
    private Dialog dialog;


    @Override
    public void onAttach(Context context) {
        // Stored before super so that later code can use it: DBHelper, toasts and the casts to
        // ModeActivity. A host that is not a ModeActivity fails at those casts with
        // ClassCastException.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Receives the app's "sendingmessage" broadcasts, hands the "databuff" byte array to readMSG
     * and logs the "title" extra. Its registration lasts from onCreateView until onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };

    /**
     * Parses one device reply. Byte 3 is read as a length or type code and byte 4 as a command
     * type, both taken unsigned. Only the 0x81/0x04 pair is handled; any other packet is ignored.
     */
    public void readMSG(byte[] data) {
        // Guards the read of data[5]; null or short buffers are dropped silently.
        if (data == null || data.length < 6) {
            return;
        }
        // Java bytes are signed, so values of 128 and above arrive negative. For example, byte
        // 0x81 reads as -127, and -127 + 256 = 129, which equals 0x81 in the check below.
        int len = data[3];
        if ((int) len < 0) {
            len += 256;
        }
        int cmdtype = data[4];
        if ((int) cmdtype < 0) {
            cmdtype += 256;
        }
        // Reply to get_device_link: byte 5 holds the storage link flags
        if ((len == 0x81 && cmdtype == 0x04)) {
            // Only bits are tested here, by masking with Constans.USBLink or Constans.SDLink, so a
            // negative signed value does not change the result.
            int linkstate = (int) data[5];
            // If neither flag is set, for example when a link reply arrives that no click on this
            // screen requested, nothing happens.
            if (usbMode) {
                // A missing link shows the no_song toast, but the mode command below is still sent
                // either way.
                if ((linkstate & Constans.USBLink) != Constans.USBLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                // The flag is cleared before sending, so a later link reply cannot trigger a
                // second mode switch.
                usbMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            } else if (sdcardMode) {
                if ((linkstate & Constans.SDLink) != Constans.SDLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                sdcardMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // The receiver is registered after inflation and before any command can be sent from this
        // screen, so replies to clicks reach readMSG.
        view = inflater.inflate(R.layout.fragment_mode_pas_8b22, container, false);

        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Both branches make the same call. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        dbHelper = new DBHelper(mContext);
        // The fragment must be created with arguments that hold "DEVICE_MAC"; without them
        // getArguments() returns null and this line throws. The stored name for that address fills
        // the header.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);

        // A saved mode of 0 keeps the field's current value instead of overwriting it.
        if (PreferencesUtility.getMode() != 0) {
            selectedMode = PreferencesUtility.getMode();
        }
        sourceType = PreferencesUtility.getSourceType();
        // Must run before the switch below, because the switch uses the indicator and playing
        // views that initListMode looks up.
        initListMode(view);

        // Marks the current source: mode 2 is USB, 5 radio, 6 line-in, 7 aux-in, 1 SD card, and 3
        // is shared by Bluetooth and internet radio, which sourceType tells apart. Any other value
        // leaves every tile unmarked.
        switch (selectedMode) {
            case 2:
                mViewSelectedUSB.setVisibility(View.VISIBLE);
                mModePlayingUSB.setVisibility(View.VISIBLE);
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
            case 1:
                mViewSelectedSDCard.setVisibility(View.VISIBLE);
                mModePlayingSDCard.setVisibility(View.VISIBLE);
                break;

            case 3:
                if (sourceType == 0x84) {
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                } else if (sourceType == 0x86) {
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }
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
                // Sends mode 17, the same command as the menu's turn-off item. This screen leaves
                // the panel only when onResume finds a different ModeActivity.currentMode.
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels for the popup width. At a display density of 2.0 this
                // gives 488 px.
                int menuItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new menu is built on every tap and stored in the field, so onPause and
                // onDestroy can dismiss the one currently showing.
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, menuItemWidth);

                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 edit name,
                        // 1 turn off, 2 about. Reordering the items means changing these cases
                        // too.
                        switch (position) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Besides the mode 17 command, local playback in MusicPlayer is
                                // paused and the menu button is hidden until hideTurnOnMode shows
                                // it again.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
                                MusicPlayer.pausePlaySong();
                                MusicPlayer.pauseRadio();
                                modeMenuButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                deviceInfo();
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });

        // Shows the power panel at creation time when the device is already in mode 17; onResume
        // checks this again on every resume.
        if (ModeActivity.currentMode == 17)
            showTurnOnMode();

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animation);

        return view;
    }

    /**
     * Looks up the tiles, the selected indicators and the playing icons, and attaches click
     * handlers. Each handler follows the same rule: if ModeActivity.lastMode already equals the
     * tile's mode, the matching screen opens directly; otherwise a command goes to the device and
     * no screen change happens here.
     */
    private void initListMode(View view) {
        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);
        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeUSB = (RelativeLayout) view.findViewById(R.id.mode_usb);
        mModeSDCard = (RelativeLayout) view.findViewById(R.id.mode_sdcard);
        mModeRadio = (RelativeLayout) view.findViewById(R.id.mode_radio);
        mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
        mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bluetooth and internet radio both use mode 3. The source type is saved to
                // preferences before the command, so a recreated view highlights the right tile
                // and the internet radio indicator can choose the right screen.
                if (ModeActivity.lastMode == 3) {
                    sourceType = 0x84;
                    PreferencesUtility.setSourceType(sourceType);

                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else {
                    sourceType = 0x84;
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
                    sourceType = 0x86;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                } else {
                    sourceType = 0x86;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });
        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // USB does not send its mode command directly. It asks for the device link state
                // first, and readMSG sends selectMode(2) when the reply arrives.
                if (ModeActivity.lastMode == 2) {
                    fragment = new PAS_8B22_USBSDNowPlaying();
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 1) {
                    fragment = new PAS_8B22_USBSDNowPlaying();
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
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_8B22_RadioFragment();
                    // The radio status is requested before the radio screen opens, tagged with
                    // FRAGMENT_FM, so that screen can receive the reply.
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
                    fragment = new PAS_8B22_AuxLineInFragment();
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
                    fragment = new PAS_8B22_AuxLineInFragment();
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        // The highlighted indicators are clickable too. Their handlers mirror the tile handlers,
        // and most of them also request the volume status for the screen they open.
        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = (View) view.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = (View) view.findViewById(R.id.view_selected_sdcard);
        mViewSelectedRadio = (View) view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);
        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Bluetooth tile, this handler leaves sourceType and preferences
                // unchanged.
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
                    // Opens whichever screen the current sourceType names; a value other than 0x84
                    // or 0x86 opens nothing.
                    if(sourceType == 0x84){
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                    }else if(sourceType == 0x86){
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });
        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 2) {
                    fragment = new PAS_8B22_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    // Sends the USB mode command directly, without the link query that the USB
                    // tile makes first.
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                }
            }
        });
        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 1) {
                    fragment = new PAS_8B22_USBSDNowPlaying();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        });
        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_8B22_RadioFragment();
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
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
                    fragment = new PAS_8B22_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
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
                    fragment = new PAS_8B22_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });
        // Looked up last; the onCreateView switch reads them only after initListMode returns.
        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = (ImageView) view.findViewById(R.id.mode_playing_usb);
        mModePlayingSDCard = (ImageView) view.findViewById(R.id.mode_playing_sdcard);
        mModePlayingRadio = (ImageView) view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Replaces the mode list and intro with the power-on panel. The menu button is disabled as
     * well as hidden, so it cannot open a menu while the panel is visible.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Exact inverse of showTurnOnMode; onResume calls one or the other every time.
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
        // The popup and the stored info dialog are dismissed when the fragment pauses. The
        // edit-name dialog is a local in showDialogEditBluetoothName and is not reached here.
        if (overflowMenu != null)
            overflowMenu.dismiss();
        if (dialog != null)
            dialog.dismiss();

    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null)
            overflowMenu.dismiss();
        // Pairs with the registration in onCreateView; replies arriving after this point no longer
        // reach readMSG.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Edits the stored name for deviceMac. The parameters shadow the fields of the same names, and
     * the DBHelper used is a new local one.
     */
    private void showDialogEditBluetoothName(String deviceName, String deviceMac) {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DBHelper dbHelper = new DBHelper(mContext);

        EditText editTextDeviceName = dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(deviceName);

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnOK = dialog.findViewById(R.id.ok_button);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceNamenew = editTextDeviceName.getText().toString();
                // An empty name shows a toast and leaves the dialog open for another try.
                if (deviceNamenew.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                } else {
                    // The header changes only when checKBluetooth returns true, while any
                    // non-empty entry closes the dialog.
                    if (dbHelper.checKBluetooth(deviceMac, deviceNamenew)) {
                        mDeviceName.setText(deviceNamenew);
                    }

                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    private void deviceInfo() {
        // Assigned to the field, not to a local, so onPause can close it.
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = dialog.findViewById(R.id.txtInfoDevice);
        // Two lines built from the values currently held in Constans, the connected device name
        // and the software version, each after its label string.
        txtInfoDevice.setText(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n"
                + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);

        btnClose.setOnClickListener(new View.OnClickListener() {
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
        // ModeActivity.currentMode can change while the fragment is in the background, so the
        // panel state is recomputed on every resume rather than only in onCreateView.
        if (ModeActivity.currentMode == 17)
            showTurnOnMode();
        else
            hideTurnOnMode();
        super.onResume();

    }

}
