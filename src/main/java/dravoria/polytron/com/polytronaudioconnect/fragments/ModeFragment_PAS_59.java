/*
 * Shows the mode-selection screen for a connected audio device and turns taps into mode commands
 * sent through ModeActivity's static sendmessage and selectMode. onCreateView inflates the layout
 * and registers a receiver for "sendingmessage" broadcasts. It then reads the device name from
 * DBHelper using the MAC passed in the arguments, and restores the highlighted tile from the mode
 * and source type kept in PreferencesUtility. A tile opens its detail fragment when
 * ModeActivity.lastMode already equals its mode; otherwise it only asks the device to switch. On
 * create and on every resume, ModeActivity.currentMode decides whether the turn-on panel replaces
 * the mode list. An overflow menu offers rename, turn-off and device info.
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_59_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_59_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_59_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * The host must be ModeActivity: the click handlers cast mContext to it to call changeFragment,
 * and most commands go through its static members.
 */
public class ModeFragment_PAS_59 extends Fragment {

    private static final String TAG = "ModeFragment_PAS_59";

    private View view;
    private Context mContext;
    private DBHelper dbHelper;
    private Dialog dialog;
    /**
     * Public and static, so every instance shares one value; it is reloaded from DBHelper on each
     * onCreateView and shown in mDeviceName.
     */
    public static String deviceName = "";
    private String deviceMac;
    /**
     * Tag passed with the commands from the power button and the turn-off menu item, while the
     * tile handlers pass TAG instead.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";

    LinearLayout mlistModes;
    private RelativeLayout mModeAuxIn;
    private RelativeLayout mModeLineIn;
    private RelativeLayout mModeRadio;
    private RelativeLayout mModeInternetRadio;
    private RelativeLayout mModeBluetooth;
    private RelativeLayout mModeMedia;
    private RelativeLayout mContainerTurnOn;

    private TextView mIntro;
    private TextView mDeviceName;

    private ImageView mModePlayingAuxIn;
    private ImageView mModePlayingLineIn;
    private ImageView mModePlayingRadio;
    private ImageView mModePlayingInternetRadio;
    private ImageView mModePlayingBluetooth;
    private ImageView mModePlayingMedia;
    private ImageButton mBtnBack;
    private ImageButton mPowerOnButton;
    private ImageButton modeMenuButton;

    private View mViewSelectedAuxIn;
    private View mViewSelectedLineIn;
    private View mViewSelectedRadio;
    private View mViewSelectedInternetRadio;
    private View mViewSelectedBluetooth;
    private View mViewSelectedMedia;

    private ModeAdapter adapter;

    /**
     * These flags pick the branch of readMSG. usbMode is tested first, so it wins when both are
     * true; with both false, a matching frame does nothing.
     */
    private boolean usbMode;
    private boolean sdcardMode;
    /**
     * Left at 0 unless a non-zero mode is stored; 0 matches no case of the highlight switch in
     * onCreateView, so then no tile is marked.
     */
    private int selectedMode;
    /**
     * Separates the two tiles that share mode 3: 132 marks the Bluetooth tile and 134 the internet
     * radio tile. The initial 132 is replaced from preferences in onCreateView.
     */
    private int sourceType = 132;
    /**
     * Scratch slot reused by each tile handler for the fragment it is about to show; it carries
     * nothing from one click to the next.
     */
    Fragment fragment = null;
    /**
     * Kept as a field so onPause and onDestroy can dismiss a menu that is still open; each press
     * of the menu button builds a new one and replaces this reference.
     */
    FiraPopupMenu overflowMenu;

    @Override
    public void onAttach(Context context) {
        // The stored context backs DBHelper, the toasts and the casts to ModeActivity, and the
        // lifecycle sets it before onCreateView runs.
        this.mContext = context;
        super.onAttach(context);
    }

    /**
     * Handles the "sendingmessage" broadcasts registered in onCreateView. Only the "databuff" byte
     * array is acted on; "title" is just logged. A missing array arrives as null, and readMSG
     * ignores it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("title");

            Log.e("USB", "onReceive: " + action);
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Frames shorter than six bytes are dropped because index 5 is read. Only a frame with 0x81 at
     * index 3 and 0x04 at index 4 is handled, and byte 5 is then tested as a set of link bits.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 6)
            return;
        byte BSPSENDHEAD2 = data[3];
        byte BSPSENDFUNCODE = data[4];
        if (BSPSENDHEAD2 == (byte) 0x81 && BSPSENDFUNCODE == (byte) 0x04) {
            byte y = data[5];
            y = (byte) (y & 0xFF);
            if (usbMode) {
                // The mask test needs every bit of Constans.USBLink set; if any is missing, the
                // no-song toast appears, but the selectMode(2) command is sent in either case.
                if ((y & Constans.USBLink) != Constans.USBLink)
                    Toast.makeText(mContext,getResources().getString(R.string.no_song),
                            Toast.LENGTH_LONG).show();
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            } else if (sdcardMode) {
                // Same test against Constans.SDLink; selectMode(1) is sent whether or not the
                // toast appeared.
                if ((y & Constans.SDLink) != Constans.SDLink)
                    Toast.makeText(mContext,getResources().getString(R.string.no_song),
                            Toast.LENGTH_LONG).show();
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        view = inflater.inflate(R.layout.fragment_mode_pas_59, container, false);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment object rather than its view.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From API 33, a receiver must state whether it is exported. ContextCompat registers it as
        // not exported, so other apps cannot send to it. Older releases use the plain call.
        if (Build.VERSION.SDK_INT >= 33){
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }

        dbHelper = new DBHelper(mContext);
        // getArguments() must be non-null and should carry "DEVICE_MAC"; a missing bundle throws
        // here, and a missing key gives null, which is then passed to DBHelper.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

        if (PreferencesUtility.getMode() != 0)
            selectedMode = PreferencesUtility.getMode();
        sourceType = PreferencesUtility.getSourceType();

        // Must run before the switch below, which uses the selection and playing views this method
        // looks up; moving it later would throw NullPointerException.
        initListMode(view);

        // Shows the selection overlay and playing icon of the active source. Mode 3 is split by
        // sourceType: mode 3 with 134 lights internet radio. Any unlisted mode, or mode 3 with
        // another source type, lights nothing.
        switch (selectedMode){
            case 3:
                if(sourceType == 132){
                    mViewSelectedBluetooth.setVisibility(View.VISIBLE);
                    mModePlayingBluetooth.setVisibility(View.VISIBLE);
                }else if(sourceType == 134){
                    mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                    mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                }
                break;

            case 5:
                mViewSelectedRadio.setVisibility(View.VISIBLE);
                mModePlayingRadio.setVisibility(View.VISIBLE);
                break;

            case 7:
                mViewSelectedAuxIn.setVisibility(View.VISIBLE);
                mModePlayingAuxIn.setVisibility(View.VISIBLE);
                break;

            case 6:
                mViewSelectedLineIn.setVisibility(View.VISIBLE);
                mModePlayingLineIn.setVisibility(View.VISIBLE);
                break;

            case 20:
                mViewSelectedMedia.setVisibility(View.VISIBLE);
                mModePlayingMedia.setVisibility(View.VISIBLE);
                break;
        }

        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mDeviceName = view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);
        mContainerTurnOn = view.findViewById(R.id.container_turnon);
        mPowerOnButton = view.findViewById(R.id.icon_turnon);

        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends selectMode(17), the same command the turn-off menu item sends.
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });


        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole hosting activity instead of popping back to an earlier
                // fragment.
                getActivity().finish();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                // The menu width is a fixed 244 dp converted to pixels; at a density of 2.0 that
                // is 488 px, truncated toward zero by the int cast.
                int width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );

                // A fresh menu is built on each press. Items are numbered by the order they are
                // added, so positions 0, 1 and 2 in the listener mean edit name, turn off and
                // about; reordering these calls means reordering the cases.
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Passes the current static deviceName as the starting text of the
                                // edit field.
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:

                                // Turning off sends selectMode(17), pauses the app's own song and
                                // radio playback, and hides the menu button. This class shows the
                                // turn-on panel only from onCreateView or onResume, when
                                // ModeActivity.currentMode is 17.
                                ModeActivity.sendmessage(
                                        ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
                                MusicPlayer.pausePlaySong();
                                MusicPlayer.pauseRadio();
                                modeMenuButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                // Calls ModeActivity's static deviceInfo, not the private
                                // deviceInfo of this class.
                                ModeActivity.deviceInfo(mContext);
                                break;
                            default:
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

        // Checked at creation because the view can be built while currentMode is already 17;
        // onResume repeats the check.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }

        // Only the back button fades in; the other views appear without animation.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animation);
        return view;
    }

    /**
     * Looks up the tiles, their selection overlays and their playing icons, and wires their click
     * handlers. When ModeActivity.lastMode already equals a tile's mode, its handler sends status
     * requests and opens the detail fragment. Otherwise it only sends selectMode for that mode and
     * does not navigate from here.
     */
    private void initListMode(View view) {

        mlistModes = (LinearLayout) view.findViewById(R.id.list_modes);

        mModeMedia = (RelativeLayout) view.findViewById(R.id.mode_smart);

        mModeBluetooth = (RelativeLayout) view.findViewById(R.id.mode_bluetooth);
        mModeRadio = (RelativeLayout) view.findViewById(R.id.mode_radio);
        mModeLineIn = (RelativeLayout) view.findViewById(R.id.mode_linein);
        mModeAuxIn = (RelativeLayout) view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = (RelativeLayout) view.findViewById(R.id.mode_internet_radio);

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bluetooth and internet radio share mode 3, so the chosen source type is saved
                // before either branch; onCreateView later reads it back to decide which of the
                // two tiles to highlight.
                if (ModeActivity.lastMode == 3) {
                    sourceType = 132;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity)mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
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
                if (ModeActivity.lastMode == 3) {
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ((ModeActivity)mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                } else {
                    sourceType = 134;
                    PreferencesUtility.setSourceType(sourceType);
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mModeMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 20) {

                    fragment = new PAS_59_DVDFragment();

                    // The volume and content requests go out before changeFragment, each sent with
                    // FRAGMENT_DVD as the second argument.
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_content_DVD,ModeActivity.FRAGMENT_DVD);

                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });

        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_59_RadioFragment();

                    // The radio tile asks for volume and current radio status; unlike the radio
                    // overlay handler below, it does not send set_bazzlight.
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,ModeActivity.FRAGMENT_FM);
                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });

        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 6) {
                    // Line-in and aux-in open the same fragment class; only the tag passed to
                    // sendmessage and changeFragment tells them apart.
                    fragment = new PAS_59_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PAS_59_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        mViewSelectedMedia = (View) view.findViewById(R.id.view_selected_smart);
        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedRadio = (View) view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);

        // The overlays repeat the tile logic for taps that land on them, with differences. This
        // Bluetooth overlay does not update sourceType. The radio, line-in and aux-in overlays
        // also send set_bazzlight.
        mViewSelectedBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 3) {
                    ((ModeActivity)mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });

        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With lastMode 3, this overlay opens whichever fragment the current sourceType
                // names, so 132 opens BluetoothFragment; any other value opens nothing.
                if (ModeActivity.lastMode == 3) {
                    if (sourceType == 132) {
                        ((ModeActivity)mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                    } else if (sourceType == 134) {
                        ((ModeActivity)mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                    }
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });


        mViewSelectedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 20) {

                    fragment = new PAS_59_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_content_DVD,ModeActivity.FRAGMENT_DVD);

                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });

        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_59_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,ModeActivity.FRAGMENT_FM);

                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });

        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 6) {
                    fragment = new PAS_59_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);

                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });

        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 7) {
                    fragment = new PAS_59_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);

                    ((ModeActivity)mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                }else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        mModePlayingMedia = (ImageView) view.findViewById(R.id.mode_playing_smart);
        mModePlayingBluetooth = (ImageView) view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingRadio = (ImageView) view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = (ImageView) view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = (ImageView) view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = (ImageView) view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Spaces items in a grid of spanCount columns and gives the first headerNum adapter positions
     * no offsets.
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
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view with no
            // adapter position, so the result stays negative and that view also gets zero offsets.
            int position = parent.getChildAdapterPosition(view) - headerNum; // header items get no offsets
            int column;
            if (position >= 0) {
                column = position % spanCount; // item column

                if (includeEdge) {
                    // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and
                    // column 1 gets left 5 and right 10. The inner gap is then 5 + 5 = 10, equal
                    // to each outer edge. Multiplying before dividing keeps integer precision.
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                    // Only a bottom offset is set, so rows are spaced below each item and never
                    // above.
                    outRect.bottom = spacing;

                } else {
                    // Outer sides get 0 here: with spanCount 2 and spacing 10, column 0 gets left
                    // 0 and right 5, and column 1 gets left 5 and right 0. This branch sets no
                    // bottom offset.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /  spanCount) * spacing)

                }

            } else {
                // Header rows and views with no adapter position get zero left, right and bottom
                // offsets.
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }

    }

    /**
     * Swaps the mode list and intro for the turn-on panel, and both hides and disables the menu
     * button so it cannot be used while the panel is up.
     */
    private void showTurnOnMode() {
        mContainerTurnOn.setVisibility(View.VISIBLE);
        mlistModes.setVisibility(View.GONE);
        mIntro.setVisibility(View.GONE);
        modeMenuButton.setVisibility(View.GONE);
        modeMenuButton.setEnabled(false);
    }

    /**
     * Exact inverse of showTurnOnMode; both must touch the same views, or part of one state will
     * remain after switching to the other.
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
        // Open popups and dialogs are closed when the fragment pauses. The dialog field is
        // assigned only by deviceInfo; the rename dialog lives in a local variable and is not
        // reached here.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        // Pairs with the registration in onCreateView and runs before super.onDestroy, while the
        // fragment is still attached.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The parameters shadow the fields of the same names. A zero-length name shows a toast and
     * keeps the dialog open. A name made only of spaces is not zero-length and is accepted.
     */
    private void showDialogEditBluetoothName(String deviceName, String deviceMac) {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DBHelper dbHelper = new DBHelper(mContext);
        Button btnNo = (Button) dialog.findViewById(R.id.cancel_button);
        EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(deviceName);
        Button btnOk = (Button) dialog.findViewById(R.id.ok_button);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mMachineName = editTextDeviceName.getText().toString();
                if (mMachineName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // The on-screen name changes only when checKBluetooth returns true for this
                    // MAC and name; the dialog closes either way, and the static deviceName is
                    // left as it was.
                    if (dbHelper.checKBluetooth(deviceMac,mMachineName))
                       mDeviceName.setText(mMachineName);
                }

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Builds a two-line text from string resources followed by Constans.CONNECTED_DEVICE_NAME and
     * Constans.SOFTWARE_VERSION, and keeps the dialog in the field so onPause can dismiss it.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        TextView editTextName = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        String name = getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION;
        editTextName.setText(name);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        // Rechecked on every resume because currentMode may change while the fragment is paused;
        // both branches run, so the panel and the list always match the current mode.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        } else {
            hideTurnOnMode();
        }

        super.onResume();
    }

}
