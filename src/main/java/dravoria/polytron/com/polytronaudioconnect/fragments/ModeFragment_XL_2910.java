/*
 * Shows the list of audio sources for one connected device, marks the active source from saved
 * preferences, and switches sources when a tile is tapped. Each tap compares ModeActivity.lastMode
 * with the tile's mode: if they match, it sends a few status queries and opens that source's
 * fragment through the host activity; if not, it only sends a mode-select message. A receiver
 * registered in onCreateView passes incoming byte frames to readMSG, which handles one status
 * reply after a DVD or Tape tap by checking the USB or SD bit. When ModeActivity.currentMode is
 * 17, a power-on panel replaces the list, and that check runs again on every resume.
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
import android.view.View.OnClickListener;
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
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.XL_2910_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.XL2910_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.XL2910_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Tape.XL2910_TapeFragment_x;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

@SuppressWarnings("ALL")
public class ModeFragment_XL_2910 extends Fragment {
    /**
     * Used as the log tag and also as the sender argument to ModeActivity.sendmessage for mode
     * selection and equalizer queries.
     */
    private static final String TAG = "ModeFragment_XL_2910";
    /**
     * Sender argument used only for the two messages that send selectMode(17): the power-on button
     * and the turn-off menu item.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    /**
     * Holds the most recent fragment built by a tile or overlay click, and is replaced on each
     * such click before it is handed to changeFragment.
     */
    Fragment fragment = null;
    private RelativeLayout mContainerTurnOn, mModeBluetooth, mModeDVD, mModeTape, mModeRadio, mModeLineIn,mModeInternetRadio;
    private ImageButton mBtnBack, mPowerOnButton,modeMenuButton;
    private TextView mDeviceName,mIntro;
    private Context mContext;
    private View mViewSelectedBluetooth, mViewSelectedDVD, mViewSelectedTape, mViewSelectedRadio, mViewSelectedLineIn,mViewSelectedInternetRadio;
    private ImageView mModePlayingBluetooth, mModePlayingDVD, mModePlayingTape, mModePlayingRadio, mModePlayingLineIn,mModePlayingInternetRadio;
    private ModeAdapter adapter;
    /**
     * Static, so its value persists across instances. onCreateView sets it from the database entry
     * for the device MAC, and the edit-name menu item reads it.
     */
    public static String deviceName = "";
    /**
     * Only deviceInfo assigns this field; the edit-name dialog uses a local variable. So onPause
     * can dismiss only the info dialog.
     */
    private Dialog dialog;
    private DBHelper dbHelper;
    LinearLayout mlistModes;
    FiraPopupMenu overflowMenu;

    /**
     * Set true by a DVD tile click and cleared by the next status frame in readMSG. It tells
     * readMSG to check the USB bit and send selectMode(2).
     */
    private boolean usbMode;
    /**
     * Set true by a Tape tile click and cleared by the next status frame. It is checked only when
     * usbMode is false.
     */
    private boolean sdcardMode;
    private View view;
    private  String deviceMac;

    /**
     * Starts at 0 and is replaced by the saved mode only when that saved value is non-zero. The
     * switch in onCreateView uses it to choose which tile is highlighted.
     */
    private int selectedMode;
    /**
     * Mode 3 covers two tiles, and this value picks between them: 132 is Bluetooth and 134 is
     * internet radio. It is saved through PreferencesUtility so the highlight survives recreation,
     * and onCreateView replaces the initial 132 with the saved value.
     */
    private int sourceType = 132;

    /**
     * The captured context is later cast to ModeActivity in the click handlers, so this fragment
     * must be hosted by that activity or those casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Receives the "sendingmessage" broadcasts registered in onCreateView and forwards the
     * "databuff" byte array to readMSG. A missing extra arrives as null, which readMSG rejects.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };

    /**
     * Frames use byte 3 as the command type, byte 4 as the subcommand and byte 5 as the status
     * value, so anything shorter than 6 bytes is ignored. Only the status reply that follows a DVD
     * or Tape tile click is acted on.
     */
    public void readMSG(byte[] buff) {
        if (buff == null || buff.length < 6) {
            return;
        }
        byte commandtype = buff[3];
        byte subcommand = buff[4];
        // Java bytes are signed, so -127 matches the byte 0x81.
        if (commandtype == -127 && subcommand == 4) {
            // The low three bits are kept and padded to exactly three characters, so index 2 is
            // bit 0 and index 1 is bit 1 for every status value.
            String status = Integer.toBinaryString((ModeActivity.hexToInt(buff[5]) & 0x07) | 0x08).substring(1);
            char[] statusinchar = status.toCharArray();
            // Guards the indexing below.
            if (statusinchar.length < 3) {
                return;
            }
            Log.e(TAG, "usb: " + statusinchar[2]);
            Log.e(TAG, "sd: " + statusinchar[1]);
            // Example: if hexToInt gives 5, then 5 & 7 = 5 and 5 | 8 = 13, which is "1101";
            // dropping the first character leaves "101", so the USB bit is '1' and the SD bit is
            // '0'. Only one flag is handled per frame, and USB is checked first. The mode message
            // is sent even after the no-song toast, and the flag is then cleared so later status
            // frames do not send it again.
            if (usbMode) {
                if (statusinchar[2] == '0') {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                usbMode = false;
            } else if (sdcardMode) {
                if (statusinchar[1] == '0') {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();

                }
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                sdcardMode = false;

            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView: ");
        // The root view is kept in a field as well as returned.
        view = inflater.inflate(R.layout.fragment_mode_xl_2910, container, false);

        // Both branches register in the same way, with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered. The registration is on requireContext() and is paired with
        // the unregister call in onDestroy.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        dbHelper = new DBHelper(mContext);
        // The arguments must be present and carry DEVICE_MAC; if getArguments() returns null, this
        // line throws NullPointerException.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);

        adapter = new ModeAdapter(mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // A saved value of 0 means no mode has been stored, so selectedMode keeps its current
        // value (0 on first creation) and no tile is highlighted.
        if(PreferencesUtility.getMode() != 0)selectedMode = PreferencesUtility.getMode();
        sourceType = PreferencesUtility.getSourceType();

        // Must run before the switch below, because the switch uses the overlay and indicator
        // views that initListMode looks up.
        initListMode(view);

        // Highlights at most one tile by showing its overlay and playing icon. Mode 3 is shared,
        // and sourceType decides whether Bluetooth (132) or internet radio (134) is marked. Modes
        // 6 and 7 both mark Line-In, and any other value marks nothing.
        switch (selectedMode) {
            case 3:
                if(sourceType == 132){
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                } else
                if(sourceType == 134){
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }
                break;
            case 20:
                mViewSelectedDVD.setVisibility(View.VISIBLE);
                mModePlayingDVD.setVisibility(View.VISIBLE);
                break;
            case 21:
                mViewSelectedTape.setVisibility(View.VISIBLE);
                mModePlayingTape.setVisibility(View.VISIBLE);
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
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
                break;
        }

        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);
        mContainerTurnOn = (RelativeLayout) view.findViewById(R.id.container_turnon);
        mPowerOnButton = (ImageButton) view.findViewById(R.id.icon_turnon);
        // Sends the same selectMode(17) message as the turn-off menu item.
        mPowerOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });

        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp to pixels for the menu width; at a display density of 2.0, this
                // gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new menu is built on every tap and stored in the field, so onPause and
                // onDestroy can dismiss the one currently showing.
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 is edit
                        // name, 1 is turn off, 2 is about.
                        switch (position) {
                            case 0:
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Turning off pauses local song and radio playback and hides only
                                // the menu button. The full power-on panel appears when
                                // currentMode is found to be 17 in onCreateView or onResume.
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

        // Checked here so the power-on panel appears at creation; onResume repeats the check and
        // also handles the opposite case.
        if (ModeActivity.currentMode == 17) showTurnOnMode();

        Animation mAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(mAnimationFadeIn);
        return view;
    }

    /**
     * Looks up the six source tiles, their selected overlays and their playing indicators, and
     * attaches click handlers. Every handler opens the source's fragment if ModeActivity.lastMode
     * already equals the tile's mode, and otherwise only sends selectMode for it.
     */
    private void initListMode(View view) {
        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);

        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeDVD = (RelativeLayout) view.findViewById(R.id.mode_dvd);
        mModeTape = (RelativeLayout) view.findViewById(R.id.mode_tape);
        mModeRadio = (RelativeLayout) view.findViewById(R.id.mode_radio);
        mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);

        // The Bluetooth and internet radio tiles both use mode 3. Each saves its own sourceType
        // before branching, so the next onCreateView highlights the right tile even when only a
        // mode-select message was sent.
        mModeBluetooth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ModeActivity.lastMode == 3){
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity)mContext).changeFragment(new BluetoothFragment(),null,ModeActivity.FRAGMENT_BLUETOOTH);
                }else{
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }

            }
        });
        mModeInternetRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("changefragment", "--");
                if(ModeActivity.lastMode == 3){
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity)mContext).changeFragment(new InternetRadioFragment(),null,ModeActivity.FRAGMENT_INTERNET_RADIO);
                }else{
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }
            }
        });
        mModeDVD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When DVD is already active, the equalizer, volume, light and PTM queries are
                // sent before the fragment switch; the equalizer query uses TAG and the rest use
                // the DVD fragment tag.
                if (ModeActivity.lastMode == 20) {
                    fragment = new XL_2910_DVDFragment();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_PTMDVD, ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                } else {
                    // Arms readMSG to check the USB bit in the next status frame and then send
                    // selectMode(2). Clearing sdcardMode keeps the two flags from both being set.
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });
        mModeTape.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 21) {
                    fragment = new XL2910_TapeFragment_x();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_TAPE);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_TAPE);
                    ((ModeActivity)mContext).changeFragment(fragment,null,ModeActivity.FRAGMENT_TAPE);
                }else {
                    // Arms readMSG to check the SD bit and then send selectMode(1). usbMode is
                    // cleared because readMSG checks it first.
                    usbMode = false;
                    sdcardMode = true;
                    ModeActivity.sendmessage(ModeActivity.selectMode(21), TAG);
                }
            }
        });
        mModeRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new XL2910_RadioFragment();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity)mContext).changeFragment(fragment,null,ModeActivity.FRAGMENT_FM);
                }else {
                    // The Radio tile leaves the USB and SD flags unchanged, so a flag left set by
                    // an earlier DVD or Tape tap is still handled by the next status frame.
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });
        mModeLineIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Line-In is treated as active for lastMode 6 or 7, but selecting it always sends
                // mode 6.
                if(ModeActivity.lastMode == 6 || ModeActivity.lastMode == 7){
                    fragment = new XL2910_LineInFragment();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.getmode, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity)mContext).changeFragment(fragment,null,ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        // The overlays are shown only on the highlighted tile and are clickable on their own.
        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedDVD = (View) view.findViewById(R.id.view_selected_dvd);
        mViewSelectedTape = (View) view.findViewById(R.id.view_selected_tape);
        mViewSelectedRadio = (View) view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);

        // Overlay clicks repeat the tile logic, but they never change sourceType or the USB and SD
        // flags.
        mViewSelectedBluetooth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 3){
                    ((ModeActivity)mContext).changeFragment(new BluetoothFragment(),null,ModeActivity.FRAGMENT_BLUETOOTH);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }

            }
        });
        // Because Bluetooth and internet radio share mode 3, this overlay opens whichever fragment
        // matches the current sourceType. If sourceType is neither 132 nor 134, nothing opens.
        mViewSelectedInternetRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 3){
                    if(sourceType == 132){
                        ((ModeActivity)mContext).changeFragment(new BluetoothFragment(),null,ModeActivity.FRAGMENT_BLUETOOTH);
                    } else if(sourceType == 134){
                        ((ModeActivity)mContext).changeFragment(new InternetRadioFragment(),null,ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }

                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(3),TAG);
                }

            }
        });
        mViewSelectedDVD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 20) {
                    fragment = new XL_2910_DVDFragment();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_PTMDVD, ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity)mContext).changeFragment(fragment,null, ModeActivity.FRAGMENT_DVD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });
        mViewSelectedTape.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 21) {
                    fragment = new XL2910_TapeFragment_x();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_TAPE);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_TAPE);
                    ((ModeActivity)mContext).changeFragment(fragment,null, ModeActivity.FRAGMENT_TAPE);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(21), TAG);
                }
            }
        });
        mViewSelectedRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new XL2910_RadioFragment();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity)mContext).changeFragment(fragment,null,ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });
        mViewSelectedLineIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.lastMode == 6 || ModeActivity.lastMode == 7){
                    fragment = new XL2910_LineInFragment();
                    ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.getmode, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity)mContext).changeFragment(fragment,null,ModeActivity.FRAGMENT_LINE_IN);
                }else{
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        // Playing icons are only made visible by the switch in onCreateView; nothing in this class
        // hides them again.
        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingDVD = (ImageView) view.findViewById(R.id.mode_playing_dvd);
        mModePlayingTape = (ImageView) view.findViewById(R.id.mode_playing_tape);
        mModePlayingRadio = (ImageView) view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);



    }

    /**
     * Replaces the source list and intro text with the power-on panel, and hides and disables the
     * menu button so the edit, turn-off and about actions cannot be used.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Exact reverse of showTurnOnMode, restoring the list, the intro text and an enabled menu
     * button.
     */
    private void hideTurnOnMode() {
        mContainerTurnOn.setVisibility(View.GONE);
        mlistModes.setVisibility(View.VISIBLE);
        mIntro.setVisibility(View.VISIBLE);
        modeMenuButton.setVisibility(View.VISIBLE);
        modeMenuButton.setEnabled(true);
    }

    /**
     * Dismisses the popup and info dialog so they do not outlive the visible fragment. The
     * edit-name dialog is not covered because it is not stored in a field.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (overflowMenu != null) overflowMenu.dismiss();
        if(dialog!=null)dialog.dismiss();

    }

    /**
     * Unregisters the receiver registered in onCreateView. The context is still available here
     * because onDestroy runs before onDetach.
     */
    @Override
    public void onDestroy() {
        if(overflowMenu!=null)overflowMenu.dismiss();
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();

    }

    /**
     * Builds a new name-edit dialog with its own DBHelper, pre-filled with the current name. An
     * empty entry shows a toast and keeps the dialog open. Otherwise the header label is updated
     * only when checKBluetooth returns true, and the dialog closes either way. The static
     * deviceName field is not changed here.
     */
    private void showDialogEditBluetoothName(String nameBluetooth,String addressBluetooth) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DBHelper dbHelper = new DBHelper(mContext);
         EditText editTextDeviceName = dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(nameBluetooth);

        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button okButton = dialog.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                String newNameDeviceName = editTextDeviceName.getText().toString();
                if (newNameDeviceName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                } else {
                    if (dbHelper.checKBluetooth(addressBluetooth,newNameDeviceName)) {
                        mDeviceName.setText(newNameDeviceName);
                    }
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Stores the dialog in the field so onPause can dismiss it. The text joins the localized
     * labels with the connected name and software version held in Constans.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        final TextView txtInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        txtInfoDevice.setText(getString(R.string.devicename)+ Constans.CONNECTED_DEVICE_NAME+"\n"+getString(R.string.softwareversion)+Constans.SOFTWARE_VERSION);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on every return to this fragment and syncs the view with ModeActivity.currentMode: 17
     * shows the power-on panel, and any other value shows the source list and menu.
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
}
