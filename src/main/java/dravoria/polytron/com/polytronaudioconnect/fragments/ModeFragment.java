/*
 * Shows the source-mode screen for a connected speaker and turns taps on its mode tiles into
 * device commands or into a switch to that mode's detail fragment. Each tile handler compares
 * ModeActivity.lastMode with the tile's mode number. When they already match, it sends a few
 * status requests and asks ModeActivity to change fragment; otherwise it sends selectMode(n) and
 * stays here. USB and SD card taps first ask for the device link state and set a pending flag, and
 * readMSG finishes them when the reply arrives through a broadcast receiver that is registered in
 * onCreateView and unregistered in onDestroy. The highlighted tile comes from the mode and source
 * type stored in PreferencesUtility, and onResume swaps between the mode list and a power-on panel
 * depending on ModeActivity.currentMode. An overflow menu offers renaming the device through
 * DBHelper, sending the power command, and a device information dialog.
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS2A15_AuxInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS2A15_LineInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS2A15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS2A15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Must be hosted by ModeActivity, because every tile handler casts mContext to it. Its arguments
 * must carry DEVICE_MAC before onCreateView runs.
 */
public class ModeFragment extends Fragment {
    private final static String TAG = ModeFragment.class.getSimpleName();
    /**
     * Static, so the name read from DBHelper in onCreateView is reachable through the class
     * itself. It holds the empty string until the first onCreateView.
     */
    public static String deviceName = "";
    private View view;
    /**
     * Tag sent with the power command by both the power button and the turn-off menu entry.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    /**
     * Tells apart the two tiles that share mode 3: 132 is written when the Bluetooth tile is
     * tapped and 134 when the internet radio tile is tapped. The initial value is replaced by the
     * stored preference in onCreateView.
     */
    private int sourceType = 132;
    private TextView mDeviceName;
    private TextView mIntro;
    /**
     * Holds only the device information dialog, so onPause can dismiss it; the rename dialog lives
     * in a local variable.
     */
    private Dialog dialog;
    private DBHelper dbHelper;

    private String deviceMac;

    private ModeAdapter adapter;
    private Context mContext;
    /**
     * Mode whose tile is highlighted. It stays 0 when no mode is stored, and 0 matches no case in
     * setUISelectedMode, so nothing is marked.
     */
    private int selectedMode;
    LinearLayout mlistModes;
    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeUSB;
    private RelativeLayout mModeSDCard;
    private RelativeLayout mModeRadio;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeInternetRadio;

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
    private ImageButton mBtnBack;
    private RelativeLayout mContainerTurnOn;
    private ImageButton mPowerOnButton;
    private ImageButton modeMenuButton;
    FiraPopupMenu overflowMenu;
    /**
     * Pending-request flags, set by the USB and SD card tiles just before they send
     * get_device_link. readMSG consumes whichever one is set and clears it, and the handlers never
     * set both at once.
     */
    private boolean usbMode, sdcardMode;
    /**
     * Shared by all tile handlers. A tap assigns a new fragment only when the device name prefix
     * is PMA or PAS; any other prefix passes on whatever the field already held, which starts as
     * null.
     */
    Fragment fragment = null;

    @Override
    public void onAttach(Context context) {
        // Stored before super so it is ready for everything created in onCreateView. It is the
        // host activity, which is later cast to ModeActivity.
        mContext = context;
        super.onAttach(context);
    }


    /**
     * Receives the sendingmessage broadcasts; the reply bytes arrive in the databuff extra and are
     * parsed by readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Reacts only to the device link reply, and only while a USB or SD card tap is pending. For
     * example, with usbMode true and the Constans.USBLink bits missing from the link byte, a
     * no_song toast is shown, but selectMode(2) is still sent and the flag is cleared.
     */
    public void readMSG(byte[] databuff) {
        // Bytes 3 and 4 are read below, so at least five bytes are needed; null or shorter buffers
        // are ignored.
        if (databuff == null || databuff.length < 5)
            return;
        byte btype = databuff[3];
        byte bindex = databuff[4];
        // Device link reply: byte 5 carries the USB / SD card link flags
        if (btype == -127 && bindex == 0x04 && databuff.length > 5) {
            // Index 5 exists because the condition above required a length greater than five.
            byte link = databuff[5];
            // usbMode is tested first; only one of the two flags is ever true after a tap.
            if (usbMode) {
                if ((link & Constans.USBLink) != Constans.USBLink)
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                // Cleared before the command is sent, so a later link reply with no new tap is
                // ignored.
                usbMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            } else if (sdcardMode) {
                if ((link & Constans.SDLink) != Constans.SDLink)
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                sdcardMode = false;
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }

    public ModeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        Log.e(TAG, "onCreateView: ");
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_mode, container, false);
        // Registered on every onCreateView and unregistered in onDestroy. From Android 13 on, the
        // receiver is registered as not exported, so broadcasts from other apps do not reach it.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        else
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        dbHelper = new DBHelper(mContext);
        // getArguments() must be non-null and hold DEVICE_MAC. The MAC is the key for this name
        // lookup and for the rename dialog later.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // A stored mode of 0 is treated as none and leaves selectedMode at its default.
        if (PreferencesUtility.getMode() != 0) {
            selectedMode = PreferencesUtility.getMode();
        }
        // Must be read before setUISelectedMode, because mode 3 needs it to choose between the
        // Bluetooth and internet radio highlight.
        sourceType = PreferencesUtility.getSourceType();

        // Must run before setUISelectedMode, which uses the views that this binds.
        initListMode(view);

        // For example, a stored mode of 3 with source type 134 highlights the internet radio tile.
        setUISelectedMode(selectedMode);
        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);
        mContainerTurnOn = (RelativeLayout) view.findViewById(R.id.container_turnon);
        mPowerOnButton = (ImageButton) view.findViewById(R.id.icon_turnon);

        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BLST", "onClick: " + PreferencesUtility.getSourceType());
                // Sends mode 0x11. The turn-off menu item sends the same command, and a
                // currentMode of 0x11 is what makes this power-on panel appear.
                ModeActivity.sendmessage(ModeActivity.selectMode(0x11), CT_MODE_FRAGMENT);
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
                FiraPopupMenu.OnFiraPopupMenuItemClickListener mFiraListener;
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width; at a screen density of 2.0 this
                // gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                mFiraListener = new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the addMenuItem order above: 0 is rename, 1 is the
                        // power command and 2 is device info.
                        switch (position) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Sends the power command and pauses local song and radio
                                // playback. It also hides the menu button at once instead of
                                // waiting for onResume.
                                ModeActivity.sendmessage(ModeActivity.selectMode(0x11), CT_MODE_FRAGMENT);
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
                };
                // The listener is attached before show, so the first tap on an item is handled.
                overflowMenu.setOnFiraPopupMenuItemClickListener(mFiraListener);
                overflowMenu.show();
            }
        });
        // Only shows the power-on panel here; onResume makes the final choice in both directions
        // every time the fragment resumes.
        if (ModeActivity.currentMode == 0x11) {
            showTurnOnMode();
        }
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(fadeInAnimation);
        return view;
    }

    /**
     * Hides every selection frame and playing icon, so setUISelectedMode leaves at most one tile
     * marked.
     */
    private void unselectAllMode() {
        mViewSelectedBluetooth.setVisibility(View.GONE);
        mViewSelectedUSB.setVisibility(View.GONE);
        mViewSelectedSDCard.setVisibility(View.GONE);
        mViewSelectedAuxIn.setVisibility(View.GONE);
        mViewSelectedLineIn.setVisibility(View.GONE);
        mViewSelectedRadio.setVisibility(View.GONE);
        mViewSelectedInternetRadio.setVisibility(View.GONE);
        mModePlayingBluetooth.setVisibility(View.GONE);
        mModePlayingUSB.setVisibility(View.GONE);
        mModePlayingSDCard.setVisibility(View.GONE);
        mModePlayingAuxIn.setVisibility(View.GONE);
        mModePlayingLineIn.setVisibility(View.GONE);
        mModePlayingRadio.setVisibility(View.GONE);
        mModePlayingInternetRadio.setVisibility(View.GONE);
    }

    /**
     * Maps a mode number to its tile: 1 SD card, 2 USB, 3 Bluetooth or internet radio by
     * sourceType, 5 radio, 6 line in and 7 aux in. These are the same numbers the tile handlers
     * pass to selectMode. Any other value, including 0 or mode 3 with a source type other than 132
     * or 134, leaves nothing highlighted.
     */
    private void setUISelectedMode(int selectedMode) {
        unselectAllMode();
        switch (selectedMode) {
            case 5:
                mViewSelectedRadio.setVisibility(View.VISIBLE);
                mModePlayingRadio.setVisibility(View.VISIBLE);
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
            case 7:
                mViewSelectedAuxIn.setVisibility(View.VISIBLE);
                mModePlayingAuxIn.setVisibility(View.VISIBLE);
                break;
        }


    }

    /**
     * Binds the tile views and attaches all click handlers. It must run before unselectAllMode or
     * setUISelectedMode, which dereference these fields.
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

        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = (View) view.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = (View) view.findViewById(R.id.view_selected_sdcard);
        mViewSelectedRadio = (View) view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);

        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingUSB = (ImageView) view.findViewById(R.id.mode_playing_usb);
        mModePlayingSDCard = (ImageView) view.findViewById(R.id.mode_playing_sdcard);
        mModePlayingRadio = (ImageView) view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bluetooth and internet radio share mode 3. When the device is already in that
                // mode, only sourceType and the fragment change; otherwise selectMode(3) is sent
                // and the screen stays here.
                if (ModeActivity.lastMode == 3) {
                    sourceType = 132;
                    // Stored before the fragment change or command, so a later onCreateView reads
                    // it back and highlights the right tile.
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
                // Same pattern as the Bluetooth tile, but with source type 134 and the internet
                // radio fragment.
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
                // Already in USB mode, so the volume status and bazzlight requests are sent with
                // the FRAGMENT_USB tag before the fragment is opened.
                if (ModeActivity.lastMode == 2) {
                    // Constans.DEVICE_NAME must have at least three characters, or substring
                    // throws. The PMA and PAS prefixes choose between the two fragment families.
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);

                } else {
                    // Not yet in USB mode, so the request is marked pending and the link state is
                    // requested; readMSG sends the mode command when the reply arrives.
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the USB tile, using mode 1, the SD card fragment tag and the sdcardMode
                // flag.
                if (ModeActivity.lastMode == 1) {
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_SD_CARD);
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
            public void onClick(View view) {
                // Unlike the other tiles, radio also requests the current radio status before its
                // fragment opens.
                if (ModeActivity.lastMode == 5) {

                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new RadioFragment();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_RadioFragment();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);

                } else {
                    // Only sends the mode command. The fragment opens on a later tap, when
                    // lastMode equals 5.
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);

                }
            }
        });
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 6) {
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new LineInFragment();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        // Only the PAS line-in path asks for equalizer data before its fragment is
                        // opened.
                        ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        fragment = new PAS2A15_LineInFragment_x();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    // As for radio, only the mode command is sent here.
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Aux in follows the same pattern with mode 7 and the FRAGMENT_AUX_IN tag.
                if (ModeActivity.lastMode == 7) {
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new AuxInFragment();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_AuxInFragment_x();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }

            }
        });

        //SELECTED VIEW


        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a selection frame repeats its tile's logic. Unlike the Bluetooth tile,
                // this one leaves sourceType untouched.
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity) mContext).changeFragment(new BluetoothFragment(),
                            null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else {
                    // Sends mode 3 without changing sourceType, so the next tap opens whichever
                    // fragment matches the stored value.
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }

            }
        });
        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 3) {
                    // Opens the fragment that matches the current sourceType; a value other than
                    // 132 or 134 does nothing.
                    if (sourceType == 132)
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(),
                                null, ModeActivity.FRAGMENT_BLUETOOTH);
                    else if (sourceType == 134)
                        ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(),
                                null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 2) {

                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);

                } else {
                    // Unlike the USB tile, this sends selectMode(2) directly, with no device-link
                    // check and no pending flag.
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);

                }
            }
        });

        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 1) {

                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    // Like the USB frame, this skips the link check that the SD card tile
                    // performs.
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        });

        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {

                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new RadioFragment();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_RadioFragment();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    // The radio status request goes out before the fragment change, as on the
                    // radio tile.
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

                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new LineInFragment();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        // Tagged EQUALIZER here, while the line-in tile sends the same request
                        // with TAG.
                        ModeActivity.sendmessage(Constants.get_equalizer, "EQUALIZER");
                        fragment = new PAS2A15_LineInFragment_x();

                    }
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

                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragment = new AuxInFragment();

                    } else if (Constans.DEVICE_NAME.substring(0, 3).equals("PAS")) {
                        fragment = new PAS2A15_AuxInFragment_x();

                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {

                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }

            }
        });

    }

    /**
     * The power-on panel replaces the mode list. The menu button is also disabled, so the overflow
     * menu cannot open while it is hidden.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Reverse of showTurnOnMode; onResume calls it whenever currentMode is not 0x11.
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
        // Popups are closed on pause so they do not stay over a fragment that is no longer in
        // front. overflowMenu is null until the menu button is first tapped.
        if (overflowMenu != null)
            overflowMenu.dismiss();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null)
            overflowMenu.dismiss();
        // Pairs with the registration in onCreateView; requireContext needs the fragment to still
        // be attached here.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Spreads a fixed spacing evenly across grid columns. With includeEdge, the outer edges also
     * get the full spacing and each item gets bottom spacing; without it, only the gaps between
     * columns are spaced.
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
            // Items within the first headerNum adapter positions, and views with no adapter
            // position, get a negative index and zero side offsets.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position
            if (position >= 0) {
                int column = position % spanCount;

                if (includeEdge) {
                    // Worked example with spanCount 2 and spacing 10: column 0 gets left 10 and
                    // right 5, and column 1 gets left 5 and right 10. Both edges are therefore 10
                    // and the middle gap is 5 + 5 = 10.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;
                    outRect.bottom = spacing;
                } else {
                    // Same numbers without edges: column 0 gets left 0 and right 5, and column 1
                    // gets left 5 and right 0, leaving only the 10 px middle gap. Bottom is not
                    // set in this branch, and top is set in neither.
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                }
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }

    /**
     * Rename dialog, prefilled with the current name and keyed by the MAC address that DBHelper
     * uses to store the name.
     */
    private void showDialogEditBluetoothName(String bluetooth_name, final String bluetooth_mac) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final DBHelper dbHelper = new DBHelper(mContext);
        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(bluetooth_name);

        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String bluetoothNAme = editTextDeviceName.getText().toString();
                // Empty input only shows a toast, and the dialog stays open for another try.
                if (bluetoothNAme.isEmpty())
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                else {
                    // The header label changes only when checKBluetooth returns true; the dialog
                    // closes either way.
                    boolean checkBluetooth = dbHelper.checKBluetooth(bluetooth_mac, bluetoothNAme);
                    if (checkBluetooth)
                        mDeviceName.setText(bluetoothNAme);
                    dialog.cancel();
                }

            }

        });
        dialog.show();

    }

    /**
     * Kept in the field so onPause can dismiss it. The text is built from the static Constans
     * values as two lines, "Device : " then the name, and "Version : " then the version.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        TextView tvInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        String toConcat = "Device : " + Constans.CONNECTED_DEVICE_NAME + "\n" + "Version : " + Constans.SOFTWARE_VERSION;
        tvInfoDevice.setText(toConcat);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        // Decided on every resume, so the screen follows a power state that changed while another
        // fragment was in front.
        if (ModeActivity.currentMode == 0x11) {
            showTurnOnMode();
        } else {
            hideTurnOnMode();
        }
        super.onResume();
    }
}
