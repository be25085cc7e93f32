/*
 * Shows a screen of source tiles for a connected audio device and lets the user switch the device
 * between them. onCreateView inflates the layout, registers a receiver for "sendingmessage"
 * broadcasts, reads the device MAC from the arguments, looks up its stored name, and highlights
 * the tile that matches the mode and source type saved in PreferencesUtility. Each tile compares
 * its mode number with ModeActivity.lastMode. On a match it opens that mode's fragment through the
 * activity; otherwise it sends a mode-change request and stays here. When ModeActivity.currentMode
 * is 17, a power-on panel replaces the list; this is checked on creation and on every resume.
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.ModeAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_79_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_79_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_79_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PAS_79 extends Fragment {
    /**
     * Used as the sender tag only for the power-on request. Other requests from this screen pass
     * TAG instead.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";

    private Context mContext;

    /**
     * Holds 0 until onCreateView reads a non-zero value from preferences. The field keeps its
     * previous value when preferences return 0, so a recreated view on the same instance shows the
     * last highlight.
     */
    private int selectedMode;
    /**
     * Mode 3 is shared by the Bluetooth and internet radio tiles, and this value tells them apart:
     * 132 goes with the Bluetooth tile and 134 with the internet radio tile. onCreateView
     * overwrites the default from preferences, and the two mode-3 tiles store it back before
     * acting.
     */
    private int sourceType = 132;

    private View view;
    private static final String TAG = ModeFragment_PAS_79.class.getSimpleName();

    LinearLayout mlistModes;
    private RelativeLayout mModeMedia, mModeBluetooth, mModeRadio, mModeLineIn, mModeAuxIn, mModeInternetRadio;
    private View mViewSelectedMedia, mViewSelectedBluetooth, mViewSelectedRadio, mViewSelectedLineIn,
            mViewSelectedAuxIn, mViewSelectedInternetRadio;
    private ImageView mModePlayingMedia, mModePlayingBluetooth, mModePlayingRadio, mModePlayingLineIn,
            mModePlayingAuxIn, mModePlayingInternetRadio;

    private TextView mDeviceName;
    /**
     * Static, so every instance of this fragment shares it. The popup's edit action reads it as
     * the starting text for the name dialog.
     */
    public static String deviceName = "";
    private RelativeLayout mContainerTurnOn;
    private ImageButton mBtnBack, mPowerOnButton;
    private TextView mIntro;

    private String deviceMac;

    private ModeAdapter adapter;

    private ImageButton modeMenuButton;
    FiraPopupMenu overflowMenu;
    private Dialog dialog;

    private DBHelper dbHelper;

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
    }
    /**
     * Reused by the tile handlers as a holder for the fragment instance they hand to
     * ModeActivity.changeFragment.
     */
    Fragment fragment = null;
    /**
     * Receives the "sendingmessage" broadcasts. It only logs the "title" extra and passes the
     * "databuff" byte array to readMSG; a missing extra arrives as null and readMSG ignores it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+message);
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };
    /**
     * When both flags are true, readMSG handles only the USB case, because usbMode is tested
     * first.
     */
    private boolean sdcardMode;
    private boolean usbMode;
    /**
     * Parses one frame from the broadcast. Only frames whose bytes 3 and 4 equal 0x81 and 0x04 are
     * acted on. Byte 5 is then tested against a link mask. For example, a 5-byte array returns at
     * once, since index 5 would be out of range.
     */
    public void readMSG(byte[] data) {
        byte temp4, temp5;
        if (data == null || data.length < 6) {
            return;
        }
        // Bytes 0 to 2 are not examined here; only the two bytes at indexes 3 and 4 select the
        // frame type.
        temp4 = data[3];
        temp5 = data[4];
        if (temp4 == (byte) 0x81 && temp5 == (byte) 0x04) {
            if (usbMode) {
                // The test fails when any bit of the mask is clear in byte 5, and the no-song
                // toast appears. The mode request below is sent whether or not the toast was
                // shown.
                if ((data[5] & Constans.USBLink) != Constans.USBLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();

                }
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            } else if (sdcardMode) {
                // Same check as the USB branch, using the SD mask, followed by a request for mode
                // 1 instead of mode 2.
                if ((data[5] & Constans.SDLink) != Constans.SDLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        view = inflater.inflate(R.layout.fragment_mode_pas_79, container, false);
        // Only broadcasts whose action is exactly "sendingmessage" reach readMSG.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // If API level is Android 13 or higher, use the RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED flag
            // Register the receiver with the appropriate flag
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver, // The BroadcastReceiver to register
                    intentFilter, // The IntentFilter object to use for registration
                    ContextCompat.RECEIVER_NOT_EXPORTED // Flag indicating whether the receiver should be visible to other apps
            );
        } else { // If API level is lower than Android 13, register through ContextCompat so the receiver stays private to this app
            // Both branches register with RECEIVER_NOT_EXPORTED through ContextCompat, so
            // broadcasts from other apps are not delivered on any API level. onDestroy unregisters
            // this receiver.
            ContextCompat.registerReceiver(
                    requireContext(),
                    broadcastReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        }

        dbHelper = new DBHelper( mContext );

        Bundle args = getArguments();
        deviceMac = args.getString("DEVICE_MAC");
        // The stored name is read once per view creation, and the header text below comes from it.
        deviceName = dbHelper.getNameBluetooth(deviceMac);

        mIntro = view.findViewById(R.id.mode_intro);

        adapter = new ModeAdapter(mContext);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // A stored 0 leaves selectedMode unchanged, so 0 works as "no saved mode".
        if (PreferencesUtility.getMode() != 0)
            selectedMode = PreferencesUtility.getMode();
        sourceType = PreferencesUtility.getSourceType();

        // Must run before the switch below, because the highlight views it finds with findViewById
        // are null until then.
        initListMode(view);
        //check select mode
        switch (selectedMode){
            // Each case shows both the selection overlay and the playing icon of one tile. Mode 3
            // needs sourceType as well: with 132 the Bluetooth tile lights up, with 134 the
            // internet radio tile does, and any other value lights neither. Modes not listed here,
            // including 0, highlight nothing.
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
        mBtnBack = view.findViewById(R.id.btn_back);

        //setup device name
        mDeviceName = view.findViewById(R.id.device_name);
        mDeviceName.setText(deviceName);

        //setup Container Turn on mode
        mContainerTurnOn = view.findViewById(R.id.container_turnon);
        mPowerOnButton = view.findViewById(R.id.icon_turnon);
        // Sends the mode-17 request. The panel itself is hidden only when a later onResume finds
        // ModeActivity.currentMode changed.
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the whole hosting activity, not only this fragment.
                getActivity().finish();
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Instantiating FiraPopupMenu */
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width. For example, at a display density
                // of 2.0 this gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new menu is built on every tap and stored in the field, so onPause and
                // onDestroy can dismiss the most recent one.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);

                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 is edit
                        // name and 1 is about.
                        switch (position) {
                            case 0:
                                // Starts the dialog with the static deviceName, which holds the
                                // name loaded from DBHelper in onCreateView.
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                ModeActivity.deviceInfo(mContext);
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                /** Displaying the  popup */
                overflowMenu.show();
            }
        });

        // Handles the power-on state as soon as the view exists. onResume repeats the check and
        // can also hide the panel again.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }


        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(slideUp);

        return view;
    }

    /**
     * Finds the tiles, their selection overlays and their playing icons, and attaches click
     * handlers. Every handler follows one pattern: if ModeActivity.lastMode already equals the
     * tile's mode, it sends status requests and switches to that mode's fragment; otherwise it
     * asks the device to change mode through selectMode and stays on this screen.
     */
    private void initListMode(View view) {

        mlistModes = view.findViewById(R.id.list_modes);

        mModeMedia = view.findViewById(R.id.mode_smart);
        mModeBluetooth = view.findViewById(R.id.mode_bluetooth);
        mModeRadio = view.findViewById(R.id.mode_radio);
        mModeLineIn = view.findViewById(R.id.mode_linein);
        mModeAuxIn = view.findViewById(R.id.mode_auxin);
        mModeInternetRadio = view.findViewById(R.id.mode_internet_radio);

        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both mode-3 tiles save sourceType to preferences before acting. The choice
                // between Bluetooth and internet radio therefore survives until the device
                // confirms mode 3 and the screen is rebuilt.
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
                Log.e("changefragment","--");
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
        mModeMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The volume-status and content requests are sent before the fragment is swapped
                // in, tagged with FRAGMENT_DVD so they are associated with the new screen.
                if (ModeActivity.lastMode == 20) {
                    fragment = new PAS_79_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_content_DVD,ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });
        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_79_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Line-in and aux-in open the same fragment class; only the mode number and the
                // fragment tag passed to changeFragment differ.
                if (ModeActivity.lastMode == 6) {
                    fragment = new PAS_79_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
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
                    fragment = new PAS_79_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        mViewSelectedMedia = view.findViewById(R.id.view_selected_smart);
        mViewSelectedBluetooth = view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedRadio = view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = view.findViewById(R.id.view_selected_auxin);
        mViewSelectedInternetRadio = view.findViewById(R.id.view_selected_internet_radio);

        // The overlay handlers repeat the tile logic for taps on a highlighted tile. This one does
        // not change sourceType, unlike the Bluetooth tile itself.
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
                // Because the overlay does not set sourceType itself, the destination depends on
                // the value read from preferences in onCreateView or set by the last tile tap. A
                // value other than 132 or 134 opens nothing.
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
        mViewSelectedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 20) {
                    fragment = new PAS_79_DVDFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_DVD);
                    ModeActivity.sendmessage(Constants.get_content_DVD,ModeActivity.FRAGMENT_DVD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_DVD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(20), TAG);
                }
            }
        });
        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    fragment = new PAS_79_RadioFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_FM);
                    // The overlay handlers for radio, line-in and aux-in also send set_bazzlight,
                    // which the plain tile handlers do not.
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio,ModeActivity.FRAGMENT_FM);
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
                    fragment = new PAS_79_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_LINE_IN);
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
                    fragment = new PAS_79_AuxLineInFragment();
                    ModeActivity.sendmessage(Constants.volstatus,ModeActivity.FRAGMENT_AUX_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight,ModeActivity.FRAGMENT_AUX_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_AUX_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(7), TAG);
                }
            }
        });

        mModePlayingMedia = view.findViewById(R.id.mode_playing_smart);
        mModePlayingBluetooth = view.findViewById(R.id.mode_playing_bluetooth);
        mModePlayingRadio = view.findViewById(R.id.mode_playing_radio);
        mModePlayingLineIn = view.findViewById(R.id.mode_playing_linein);
        mModePlayingAuxIn = view.findViewById(R.id.mode_playing_auxin);
        mModePlayingInternetRadio = view.findViewById(R.id.mode_playing_internet_radio);
    }

    /**
     * Hides the mode list, the intro text and the popup button, and shows the power-on panel. The
     * button is disabled as well as hidden. hideTurnOnMode reverses each of these steps.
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
        if (overflowMenu != null)
            overflowMenu.dismiss();
        if (dialog != null) {
            dialog.dismiss();
        }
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
     * Splits a fixed spacing between the columns of a grid so that the items keep equal widths.
     * headerNum leading items are skipped and get no offsets.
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
            // getChildAdapterPosition returns -1 for a view without an adapter position, so such
            // views, like header views, give a negative value and fall into the zero-offset
            // branch.
            int position = parent.getChildAdapterPosition(view) - headerNum; // item position

            if (position >= 0) {
                // Worked example with spanCount 2 and spacing 20 and includeEdge true: column 0
                // gets left 20 and right 10, and column 1 gets left 10 and right 20. That gives 20
                // at the outer edges and 10+10 between the columns. Integer division truncates
                // when spacing is not a multiple of spanCount.
                int column = position % spanCount; // item column
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                    outRect.bottom = spacing; // item bottom
                } else {
                    // Without edges, the same example gives column 0 left 0 and right 10, and
                    // column 1 left 10 and right 0, so space appears only between columns. The top
                    // offset is never set in either branch, and the bottom offset is set only when
                    // edges are included.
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

    /**
     * id is the device MAC that identifies the stored record, and name is the starting text of the
     * field. The local dialog and dbHelper shadow the fields of the same names, so onPause does
     * not see this dialog.
     */
    private void showDialogEditBluetoothName(String name, String id) {
        Dialog dialog = new Dialog(mContext);

        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DBHelper dbHelper = new DBHelper(mContext);
        EditText editTextDeviceName = dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(name);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button okeButton = dialog.findViewById(R.id.ok_button);
        okeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceName = editTextDeviceName.getText().toString();
                // An empty name is rejected with a toast and the dialog stays open.
                // Whitespace-only text passes this check.
                if (deviceName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The label is updated only when checKBluetooth returns true; the dialog closes
                // either way. The static deviceName field is not changed by this handler.
                if (dbHelper.checKBluetooth(id, deviceName)) {
                    mDeviceName.setText(deviceName);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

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
     * Builds the about dialog from the Constans name and version values. The dialog is kept in the
     * field so onPause can dismiss it.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        // The labels come from string resources, and the values are appended right after them with
        // no separator. The two lines are joined by a newline.
        String info = getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME + "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION;
        txtInfoDevice.setText(info);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
