/*
 * Shows the mode-selection screen for a connected speaker, where the user picks a source such as
 * Bluetooth, USB, SD card, FM, line-in, aux-in, optical or internet radio. onCreateView inflates
 * the layout and registers a receiver for "sendingmessage" broadcasts. It then reads the stored
 * mode and source type from PreferencesUtility to highlight the active tile, and attaches handlers
 * to every tile and overlay. A tap on the tile matching ModeActivity.lastMode opens that source's
 * playing screen through ModeActivity.changeFragment, chosen by the PMA or PAS prefix of
 * Constans.DEVICE_NAME; other taps send a mode request through ModeActivity.sendmessage. The USB
 * and SD card tiles first send a link query and set a pending flag, and readMSG finishes the
 * switch when the reply broadcast arrives.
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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS2A15_AuxInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS2A15_LineInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn.PAS2A15_OpticalInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS2A15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS2A15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class ModeFragment_PAS_2A15 extends Fragment {
    /**
     * Class simple name, used for log lines and passed as the sender argument of most sendmessage
     * calls.
     */
    private static final String TAG = ModeFragment_PAS_2A15.class.getSimpleName();
    /**
     * Tag passed with the power requests from the power button and the turn-off menu item, in
     * place of TAG.
     */
    private String CT_MODE_FRAGMENT = "ModeFragment";
    private RelativeLayout mModeBluetooth, mModeUSB, mModeSDCard, mModeRadio, mModeLineIn, mModeAuxIn, mModeInternetRadio, mContainerTurnOn,mModeOpticalIn;
    /**
     * Shared holder for the playing screen picked by the click handlers. Each handler assigns it
     * only for the PMA or PAS prefix, so any other prefix leaves its earlier value in place.
     */
    Fragment fragment = null;
    /**
     * Kept as a field so onPause and onDestroy can dismiss the popup; it stays null until the menu
     * button is first tapped.
     */
    FiraPopupMenu overflowMenu;
    /**
     * Highlight overlays, one per source. onCreateView makes the one for the stored mode visible,
     * and each overlay also has its own click handler.
     */
    private View mViewSelectedBluetooth, mViewSelectedUSB, mViewSelectedSDCard, mViewSelectedRadio, mViewSelectedLineIn, mViewSelectedAuxIn, mViewSelectedInternetRadio,mViewSelectedOpticalIn;
    private ImageView mModePlayingBluetooth, mModePlayingUSB, mModePlayingSDCard, mModePlayingRadio, mModePlayingLineIn, mModePlayingAuxIn, mModePlayingInternetRadio,mModePlayingOpticalIn;
    private ImageButton mBtnBack, mPowerOnButton;
    private TextView mIntro, mDeviceName;
    LinearLayout mlistModes;
    private ModeAdapter adapter;
    private View view;
    private Context mContext;
    /**
     * Pending-request flag for SD card, paired with usbMode. The tile handlers set one true and
     * the other false before sending a link query, and readMSG clears whichever one it acts on.
     */
    private boolean sdcardMode;
    private boolean usbMode;
    /**
     * Holds only the device-info dialog so onPause can close it; the rename dialog lives in a
     * local variable.
     */
    private Dialog dialog;
    /**
     * Public and static, and overwritten in each onCreateView with the database name stored for
     * deviceMac; the rename dialog uses it as its starting text.
     */
    public static String deviceName = "";
    /**
     * MAC taken from the DEVICE_MAC argument; it keys both the name lookup and the rename.
     */
    private String deviceMac;


    @Override
    public void onAttach(Context context) {
        // Stored for Toasts, DBHelper and the casts in the click handlers, so the host activity
        // must be a ModeActivity.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Hidden and disabled by showTurnOnMode, restored by hideTurnOnMode, and hidden again by the
     * turn-off menu item.
     */
    private ImageButton modeMenuButton;
    /**
     * Stays 0 unless PreferencesUtility holds a nonzero mode; 0 matches no case in onCreateView,
     * so no tile gets highlighted.
     */
    private int selectedMode;
    private DBHelper dbHelper;
    /**
     * The starting 132 is replaced in onCreateView by the stored source type. The Bluetooth tile
     * stores 132 and the internet radio tile stores 134; both sources share mode 3.
     */
    private int sourceType = 132;

    /**
     * Handles the "sendingmessage" broadcasts registered in onCreateView. It logs the title extra
     * and passes the databuff byte array to readMSG, which ignores a null array when the extra is
     * absent.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    // Metode untuk membaca pesan yang diterima dari broadcast
    public void readMSG(byte[] databuff) {
        // Acts only on replies whose bytes 3 and 4 match the header below. Buffers shorter than
        // six bytes are dropped because byte 5 is read.
        int Data = 0;
        if (databuff == null || databuff.length < 6) {
            return;
        }
        // Mendapatkan nilai byte keempat dan kelima dari data buffer
        final int buff3 = databuff[3], buff4 = databuff[4];
        // Mengecek apakah header pesan sesuai dengan yang diharapkan
        if (buff3 == (byte) 0x81 && buff4 == 4) {
            // Java bytes are signed, so a received 0x81 widens to -127, and the cast (byte) 0x81
            // in the check above is also -127, which lets the header test match. Data keeps the
            // sign-extended status byte that is then masked with the link bits.
            Data = databuff[5];
            // USB is checked before SD card. Only the flag set by the last tile tap is true, so
            // each reply answers one request.
            if (usbMode) { // jika mode USB aktif
                // Jika data tidak mengindikasikan link USB aktif
                if ((Data & Constans.USBLink) != Constans.USBLink) {
                    // The toast is only a warning when the link bit is clear; the request for mode
                    // 2 below is sent either way.
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                // Ubah mode ke USB di ModeActivity
                usbMode = false;
                // The flag is cleared before the request, so a later reply with this header is
                // ignored until the USB tile is tapped again.
                ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
            } else if (sdcardMode) { // jika mode SD Card aktif
                // Jika data tidak mengindikasikan link SD Card aktif
                if ((Data & Constans.SDLink) != Constans.SDLink) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_song), Toast.LENGTH_LONG).show();
                }
                // Ubah mode ke SD Card di ModeActivity
                sdcardMode = false;
                // Same flow for SD card, tested against Constans.SDLink and ending with a request
                // for mode 1.
                ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
            }
        }
    }
    // Metode onCreateView untuk menginisialisasi tampilan fragmen
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        view = inflater.inflate(R.layout.fragment_mode_pas_2a15, container, false);

        // Membuat IntentFilter untuk menerima pesan broadcast
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
// Mendaftarkan broadcast receiver untuk menerima pesan broadcast
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above a runtime-registered receiver must declare whether it is
            // exported; it is registered as not exported, and the older call is used below that
            // level.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            requireContext().registerReceiver(broadcastReceiver,intentFilter);
        }

        // Inisialisasi DBHelper dan mendapatkan argumen
        dbHelper = new DBHelper(mContext);
        // The fragment expects an arguments bundle holding DEVICE_MAC; the MAC drives the name
        // lookup on the next line and the later rename.
        deviceMac = getArguments().getString("DEVICE_MAC");
        deviceName = dbHelper.getNameBluetooth(deviceMac);
        mIntro = (TextView) view.findViewById(R.id.mode_intro);
        adapter = new ModeAdapter(mContext);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        if (PreferencesUtility.getMode() != 0) {
            selectedMode = PreferencesUtility.getMode();
        }
        // Reloaded on every view creation, so the highlight for mode 3 follows the last Bluetooth
        // or internet radio choice saved by the tile handlers.
        sourceType = PreferencesUtility.getSourceType();
        // Must run before the switch below, which uses the overlay and playing-icon views that
        // initListMode looks up; running it later would leave those fields null there.
        initListMode(view);
        // Highlights the stored mode by showing its overlay and playing icon. Modes 1, 2, 5, 6, 7
        // and 8 each map to one tile. Mode 3 is shared, so sourceType picks Bluetooth for 132 or
        // internet radio for 134, and any other source type shows nothing. Other mode values, such
        // as 4, leave every tile plain.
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
                }else {
                    if (sourceType == 134) {
                        mViewSelectedInternetRadio.setVisibility(View.VISIBLE);
                        mModePlayingInternetRadio.setVisibility(View.VISIBLE);
                    }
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
                break; }

        // Mendapatkan referensi tombol kembali dari tata letak
        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        // Mendapatkan referensi teks nama perangkat dari tata letak
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        // Menampilkan nama perangkat pada teks
        mDeviceName.setText(deviceName);
        // Mendapatkan referensi tata letak yang berisi tombol power
        mContainerTurnOn = (RelativeLayout) view.findViewById(R.id.container_turnon);
        // Mendapatkan referensi tombol power dari tata letak
        mPowerOnButton = (ImageButton) view.findViewById(R.id.icon_turnon);
        // Menetapkan listener saat tombol power ditekan
        mPowerOnButton.setOnClickListener(new View.OnClickListener() {
            // Metode untuk menangani klik pada tombol power
            @Override
            public void onClick(View view) {
                // Sends the mode 17 request tagged CT_MODE_FRAGMENT, the same request the turn-off
                // menu item sends.
                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
            }
        });
        // Menetapkan listener untuk tombol kembali
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            // Metode untuk menangani klik pada tombol kembali
            @Override
            public void onClick(View view) {
                getActivity().finish(); // Menutup activity saat tombol kembali ditekan
            }
        });
        // Inisialisasi tombol menu mode
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        // Builds a new FiraPopupMenu on every tap and stores it in overflowMenu so the lifecycle
        // methods can dismiss it. The width is 244 dp converted with the display density, for
        // example 488 px on a density of 2.0.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membuat titik (Point) untuk ukuran layar
                Point size = new Point();
                // Mendapatkan default display dan menggantikan ukuran layar ke dalam objek Point
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                // Menghitung lebar popup dalam piksel berdasarkan densitas piksel perangkat
                int popupWidth = (int) TypedValue.
                        applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // Inisialisasi menu popup dengan ukuran lebar yang telah dihitung
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, popupWidth);

                // Menambahkan item menu ke dalam menu popup
                overflowMenu.addMenuItem(R.drawable.ic_edit, getString(R.string.edit_name));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.addMenuItem(R.drawable.ic_device_info, getString(R.string.about));

                // Mengatur listener klik untuk item menu
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    // Metode untuk menangani klik pada item menu berdasarkan posisi
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order of the addMenuItem calls above: 0 rename, 1
                        // turn off, 2 device info. Reordering those calls means reordering these
                        // cases.
                        switch (position) {
                            case 0:
                                // Menampilkan dialog untuk mengedit nama perangkat Bluetooth
                                showDialogEditBluetoothName(deviceName, deviceMac);
                                break;
                            case 1:
                                // Mengirim pesan untuk mematikan perangkat
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_MODE_FRAGMENT);
                                // Menghentikan pemutaran lagu atau radio
                                MusicPlayer.pausePlaySong();
                                // After the power request, song and radio playback are paused and
                                // the menu button is hidden; hideTurnOnMode, called from onResume
                                // when currentMode is not 17, shows it again.
                                MusicPlayer.pauseRadio();
                                // Menyembunyikan tombol menu mode
                                modeMenuButton.setVisibility(View.GONE);
                                break;
                            case 2:
                                // Menampilkan informasi perangkat
                                deviceInfo();
                                break;
                        }
                    }

                    // The callback variant without a position has no handling.
                    @Override
                    public void onMenuItemClick() {
                        // Tidak ada implementasi di sini
                    }
                });

                // Menampilkan menu popup
                overflowMenu.show();

            }
        });
        // Shows the power panel in place of the mode list when ModeActivity.currentMode is 17;
        // onResume repeats this check on every resume.
        if (ModeActivity.currentMode == 17) {
            showTurnOnMode();
        }
        // Fades in the back button each time the view is built.
        Animation animFade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.startAnimation(animFade);
        return view;
    }

    /**
     * Looks up the tiles, overlays and playing icons and attaches the click handlers. Each handler
     * compares ModeActivity.lastMode with its own mode number: on a match it opens the playing
     * screen, and otherwise it sends a request to switch the device mode.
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

        // Bluetooth and internet radio share mode 3, so each tile first saves its source type to
        // preferences. If mode 3 is already active the screen opens at once; otherwise
        // selectMode(3) is sent.
        mModeBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Same flow as the Bluetooth tile, with source type 134 and InternetRadioFragment.
        mModeInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // When USB is active (lastMode 2), PMA devices get USBSDNowPlaying and PAS devices get
        // PAS2A15_USBSDNowPlaying. Constans.DEVICE_NAME needs at least three characters, since
        // substring(0,3) throws otherwise.
        mModeUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 2) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    // The volume-status and set_bazzlight requests are sent tagged FRAGMENT_USB
                    // before the screen changes.
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    // When USB is inactive the mode is not requested directly. The USB flag is
                    // set, the SD flag cleared and a link query sent; readMSG sends selectMode(2)
                    // once the reply arrives.
                    usbMode = true;
                    sdcardMode = false;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });
        // Mirrors the USB tile for lastMode 1, tagging its messages with FRAGMENT_SD_CARD.
        mModeSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 1) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    // Sets the SD flag so readMSG answers the link reply with selectMode(1).
                    usbMode = false;
                    sdcardMode = true;
                    ModeActivity.sendmessage(Constants.get_device_link, TAG);
                }
            }
        });
        // Besides volume and bazzlight, the radio path also asks for the current radio status
        // before opening the FM screen.
        mModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new RadioFragment();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        fragment = new PAS2A15_RadioFragment();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });
        // For PAS devices the line-in path also sends Constants.get_equalizer, tagged with TAG.
        mModeLineIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ModeActivity.lastMode == 6) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new LineInFragment();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        ModeActivity.sendmessage(Constants.get_equalizer, TAG);
                        fragment = new PAS2A15_LineInFragment_x();
                    } ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });
        // Aux-in follows the same pattern with mode 7 and the aux-in fragments.
        mModeAuxIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ModeActivity.lastMode == 7) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new AuxInFragment();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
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
        // Optical uses mode 8, and only the PAS prefix leads to a playing screen.
        mModeOpticalIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The numbered log calls in this handler mark which branch ran.
                Log.e(TAG, "onClick: " + 1);
                if (ModeActivity.lastMode == 8) {
                    // PMA devices have no optical screen here, so the tap opens nothing.
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        Log.e(TAG, "onClick: " +2);
                        return;
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        Log.e(TAG, "onClick: " + 3);
                        fragment = new PAS2A15_OpticalInFragment_x();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                } } });
        // The overlay handlers below mostly mirror the tile handlers for the same mode, with the
        // differences noted on each.
        mViewSelectedBluetooth = (View) view.findViewById(R.id.view_selected_bluetooth);
        mViewSelectedUSB = (View) view.findViewById(R.id.view_selected_usb);
        mViewSelectedSDCard = (View) view.findViewById(R.id.view_selected_sdcard);
        mViewSelectedRadio = (View) view.findViewById(R.id.view_selected_radio);
        mViewSelectedLineIn = (View) view.findViewById(R.id.view_selected_linein);
        mViewSelectedAuxIn = (View) view.findViewById(R.id.view_selected_auxin);
        mViewSelectedOpticalIn = (View) view.findViewById(R.id.view_selected_optical);
        mViewSelectedInternetRadio = (View) view.findViewById(R.id.view_selected_internet_radio);
        // Unlike the Bluetooth tile, this handler leaves sourceType unchanged and sends
        // selectMode(3) directly.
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
        // Opens the screen for the stored sourceType rather than always internet radio; a source
        // type other than 132 or 134 opens nothing.
        mViewSelectedInternetRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 3) {
                    if (sourceType == 132) {
                        ((ModeActivity) mContext).changeFragment(new BluetoothFragment(), null, ModeActivity.FRAGMENT_BLUETOOTH);
                    }else{
                        if (sourceType == 134) {
                            ((ModeActivity) mContext).changeFragment(new InternetRadioFragment(), null, ModeActivity.FRAGMENT_INTERNET_RADIO);
                        }
                    }
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(3), TAG);
                }
            }
        });
        // Unlike the USB tile, an inactive USB mode here sends selectMode(2) directly, with no
        // link query and no usbMode flag, so readMSG shows no toast for it.
        mViewSelectedUSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 2) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_USB);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_USB);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_USB);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(2), TAG);
                }
            }
        });
        // Same as the USB overlay, using lastMode 1, FRAGMENT_SD_CARD and selectMode(1).
        mViewSelectedSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 1) {

                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new USBSDNowPlaying();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        fragment = new PAS2A15_USBSDNowPlaying();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_SD_CARD);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_SD_CARD);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_SD_CARD);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(1), TAG);
                }
            }
        });
        // Sends the same three requests as the radio tile, including the radio status.
        mViewSelectedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.lastMode == 5) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new RadioFragment();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        fragment = new PAS2A15_RadioFragment();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_FM);
                    ModeActivity.sendmessage(Constants.getcurstatus_radio, ModeActivity.FRAGMENT_FM);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_FM);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(5), TAG);
                }
            }
        });
        // Here the PAS equalizer request is tagged "EQUALIZER", whereas the line-in tile handler
        // tags it with TAG.
        mViewSelectedLineIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ModeActivity.lastMode == 6) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new LineInFragment();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        ModeActivity.sendmessage(Constants.get_equalizer, "EQUALIZER");
                        fragment = new PAS2A15_LineInFragment_x();
                    } ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_LINE_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_LINE_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_LINE_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(6), TAG);
                }
            }
        });
        mViewSelectedAuxIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ModeActivity.lastMode == 7) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        fragment = new AuxInFragment();
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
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
        // Same branches as the optical tile, with its own log numbers.
        mViewSelectedOpticalIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.e(TAG, "onClick: " + 11);
                if (ModeActivity.lastMode == 8) {
                    if (Constans.DEVICE_NAME.substring(0,3).equals("PMA")) {
                        Log.e(TAG, "onClick: " + 22);
                        return;
                    }else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS")) {
                        Log.e(TAG, "onClick: " + 33);
                        fragment = new PAS2A15_OpticalInFragment_x();
                    }
                    ModeActivity.sendmessage(Constants.volstatus, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ModeActivity.sendmessage(Constants.set_bazzlight, ModeActivity.FRAGMENT_OPTICAL_IN);
                    ((ModeActivity) mContext).changeFragment(fragment, null, ModeActivity.FRAGMENT_OPTICAL_IN);
                } else {
                    ModeActivity.sendmessage(ModeActivity.selectMode(8), TAG);
                } } });
        // The playing icons are assigned last; onCreateView uses them only after this method
        // returns.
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
     * Replaces the mode list and intro with the power panel and disables the menu button;
     * hideTurnOnMode undoes each of these changes.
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
    /**
     * Closes the popup and the info dialog when the fragment pauses so they do not stay on screen.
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
     * Pairs with the registration in onCreateView. requireContext works here because onDestroy
     * runs before onDetach.
     */
    @Override
    public void onDestroy() {
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    /**
     * The parameters shadow the fields of the same name. Pressing OK with empty text shows a toast
     * and returns, leaving the dialog open. Otherwise db.checKBluetooth is called with the MAC and
     * the typed name, the header text changes only when it returns true, and the dialog is
     * cancelled in both cases.
     */
    private void showDialogEditBluetoothName(String deviceName , String deviceMac) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.bluetoothname);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        DBHelper db = new DBHelper(mContext);
        final EditText editTextDeviceName = (EditText) dialog.findViewById(R.id.editTextDeviceName);
        editTextDeviceName.setText(deviceName);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnok = (Button) dialog.findViewById(R.id.ok_button);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holds the name as currently typed in the field.
                String oldDeviceName = editTextDeviceName.getText().toString();
                if (oldDeviceName.isEmpty()) {
                    Toast.makeText(getContext(), "You must fill name device", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    if (db.checKBluetooth(deviceMac, oldDeviceName))
                        mDeviceName.setText(oldDeviceName);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Builds a dialog showing Constans.CONNECTED_DEVICE_NAME and Constans.SOFTWARE_VERSION after
     * their labels. It is kept in the dialog field so onPause can close it.
     */
    private void deviceInfo() {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        TextView txtinfo = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        txtinfo.setText(getString(R.string.devicename) + Constans.CONNECTED_DEVICE_NAME +
                "\n" + getString(R.string.softwareversion) + Constans.SOFTWARE_VERSION);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Log.e(TAG, "deviceInfo: ");
    }
    /**
     * Checks currentMode again on every resume, so the screen shows either the power panel or the
     * mode list for the mode ModeActivity holds at that moment.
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
