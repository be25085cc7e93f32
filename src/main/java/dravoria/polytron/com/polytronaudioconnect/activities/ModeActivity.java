package dravoria.polytron.com.polytronaudioconnect.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS2A15_AuxInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS62_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS69_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PHT_551_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.XPAS_PRO15_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS62_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS69_AuxLine_InFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_59_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_79_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8B22_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8B28_8C28_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_PROF2_AuxLineOpticFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PTS2K25_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic.PHT_230_225_AuxOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_59_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_79_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PAS_8B28_8C28_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PHT551_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.PHT_730_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DVD.XL_2910_DVDFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS22_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS29_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PAS2A15_LineInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PHT_551_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PHT_730_LineIn_OpticalIn_Fragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.XL2910_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.XPAS_PRO15_LineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_22;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_29;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_2A15;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_59;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_62;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_69;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_79;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_8B22;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_8B28_8C28;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_PROF2;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PHT_230_225;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PHT_551;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PHT_730;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PMA_9310;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PTS_2K25;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_XL_2910;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_XPAS_PRO15;
import dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn.PAS2A15_OpticalInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.OpticalIn.PHT551_OpticalInFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS2A15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_59_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_79_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8B22_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_8B28_8C28_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PAS_PROF2_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PHT_551_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PHT_730_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.PTS2K25_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.XL2910_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.XPAS_PRO15_RadioFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Smart.PHT_730_SmartFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Tape.XL2910_TapeFragment_x;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS29_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS2A15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS62_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS69_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_8B22_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PAS_PROF2_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PHT_230_225_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.PTS2K25_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.fragments.Usb.XPAS_PRO15_USBSDNowPlaying;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.services.BluetoothService;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ModeActivity extends BasicActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    public static String FRAGMENT_AUX_IN = "fragment_aux_in";
    public static String FRAGMENT_BLUETOOTH = "fragment_bluetooth";
    public static String FRAGMENT_DVD = "fragment_xl2910_dvd";
    public static String FRAGMENT_FM = "fragment_fm";
    public static String FRAGMENT_INTERNET_RADIO = "fragment_internet_radio";
    public static String FRAGMENT_LINE_IN = "fragment_line_in";
    public static String FRAGMENT_MODE = "fragment_mode";
    public static String FRAGMENT_OPTICAL_IN = "fragment_optical_in";
    public static String FRAGMENT_SD_CARD = "fragment_sd_card";
    public static String FRAGMENT_TAPE = "fragment_tape";
    public static String FRAGMENT_USB = "fragment_usb";
    public static String FRAGMENT_SMART = "fragment_smart";
    public static int GO_HOME = 1982;
    private final String PREFS_KEY_MODE = "MODE";
    private final String PREFS_KEY_MAC = "MAC";
    private final String TAG = "ModeActivity";
    DBHelper dbHelper;
    private static BluetoothService bluetoothService;
    private FragmentTransaction ft;
    private BluetoothAdapter mBluetoothAdapter;
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static int currentMode;
    public static ProgressDialog progressBar;
    public static Dialog dialog;
    private boolean sdcardMode, usbMode;
    public static String title;
    private BluetoothA2dp mBluetoothA2dp;
    private int conn_status_a2dp;
    private String bluetoothMacAddress;
    private BluetoothDevice device;
    private String deviceName;
    private Context mContext;
    public static boolean isSPP;

    private String connectedDeviceName = "";
    public static int lastMode;
    private Handler handler;
    private BluetoothProfile.ServiceListener mProfileListener;
    private BluetoothChangeStateListener listener;

    public static final String PREFS_KEY_FILESUM = "SONG_FILESUM";
    public static final String PREFS_KEY_SONG = "SONG_NUMBER";
    public static final String PREFS_KEY_FOLDER = "FOLDER_NUMBER";


    public ModeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        mContext = this;
        // The state-change receiver is registered here and removed in onDestroy, so the two calls
        // must stay paired.
        IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, filter);

        loadSelectionModeFragment();
    }

    @Override
    public void onBluetoothChangeState(String status) {
        Log.e(TAG, "onBluetoothChangeState: "+status);
        // A "disconnected" status stops radio and song playback and closes the activity. The
        // notification is closed only in mode 3 with source type 132.
        if (status.equals("disconnected")){
            MusicPlayer.pauseRadio();
            MusicPlayer.pausePlaySong();
            if (PreferencesUtility.getMode() == 3) {
                if (PreferencesUtility.getSourceType() == 132) {
                    MusicPlayer.closeNotification();
                }
            }
            finish();
        }
    }

    @Override
    public void onResume(){
        Log.e(TAG, "onResume: pass");
        // The request for PTM state is skipped while a full song list request is in progress, and
        // it is sent only in modes 1 and 2.
        if (!USBSDListActivity.requestAllSong) {
            // state 3: connected
            if(bluetoothService != null && bluetoothService.getState() == 3) {
                if (currentMode == 1 || currentMode == 2) {
                    sendmessage(Constants.request_ptm, TAG);
                    Log.e("Main Activity", "Start PTM");
                }
            }
        }
        if (bluetoothService != null){
            sendmessage(Constants.getmode, TAG);
        }
        super.onResume();
    }

    private void setupToolbar() {

    }

    /**
     * An address in the Intent wins, and the SPP flag is read from the Intent with a default of
     * true. Otherwise the saved MAC address is used and SPP is assumed.
     */
    private void loadData(){
        Intent i = getIntent();
        if (i.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS) != null){
            Log.e("main", "onCreate: 1");
            bluetoothMacAddress = i.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            isSPP = i.getBooleanExtra(DeviceListActivity.EXTRA_IS_SPP,true);
        }else{
            if (PreferencesUtility.getMac() != null){
                bluetoothMacAddress = PreferencesUtility.getMac();
                Log.e("main", "mac: "+bluetoothMacAddress);
                isSPP = true;
            }else {
                Log.e("main", "onCreate: 3");
            }
        }
        dbHelper = new DBHelper(getApplicationContext());
    }

    /**
     * Picks the mode screen from the reported model name and falls back to the generic screen for
     * any other name. No back stack entry is added, so pressing back here closes the activity.
     */
    private void loadSelectionModeFragment(){
        FragmentTransaction f;
        f = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ModeFragment();

        Log.e(TAG, "loadSelectionModeFragment: "+Constans.DEVICE_NAME );
        switch (Constans.DEVICE_NAME){
            case "PTS2K25":
                fragment = new ModeFragment_PTS_2K25();
                break;
            case "XPASPRO15":
                fragment = new ModeFragment_XPAS_PRO15();
                break;
            case "PMA9310":
                fragment = new ModeFragment_PMA_9310();
                break;
            case "PASPROF2":
                fragment = new ModeFragment_PAS_PROF2();
                break;
            case "PHT551":
                fragment = new ModeFragment_PHT_551();
                break;
            case "PAS79":
                fragment = new ModeFragment_PAS_79();
                break;
            case "PHT730":
                fragment = new ModeFragment_PHT_730();
                break;
            case "PAS8B22":
                fragment = new ModeFragment_PAS_8B22();
                break;
            case "PAS8B28":
                fragment = new ModeFragment_PAS_8B28_8C28();
                break;
            case "PAS8C28":
                fragment = new ModeFragment_PAS_8B28_8C28();
                break;
            case "PAS59":
                fragment = new ModeFragment_PAS_59();
                break;
            case "PHT230":
                fragment = new ModeFragment_PHT_230_225();
                break;
            case "PHT225":
                fragment = new ModeFragment_PHT_230_225();
                break;
            case "XL2910":
                fragment = new ModeFragment_XL_2910();
                break;
            case "PAS2A15":
                fragment = new ModeFragment_PAS_2A15();
                break;
            case "PAS29":
                fragment = new ModeFragment_PAS_29();
                break;
            case "PAS69":
                fragment = new ModeFragment_PAS_69();
                break;
            case "PAS62":
                fragment = new ModeFragment_PAS_62();
                break;
            case "PAS22":
                fragment = new ModeFragment_PAS_22();
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_MAC",bluetoothMacAddress);
        fragment.setArguments(bundle);
        f.replace(R.id.container_fragment,fragment,FRAGMENT_MODE).commit();
    }
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            Fragment currFrag = manager.findFragmentById(R.id.container_fragment);
            Log.e(TAG,
                    "getListener: " + currFrag + " ");

            if (currFrag == null){
                Log.e(TAG, "is spp: "+isSPP);
                if (isSPP) {
                    Log.e(TAG, "onBackStackChanged: PASS");
                    loadSelectionModeFragment();
                }else {
                    finish();
                }

            }else {
                Log.e(TAG, "mode sekarang: "+currentMode);
               // Tags are compared by reference. This works because changeFragment passes these
               // same static strings as tags.
               if (currFrag.getTag() == FRAGMENT_INTERNET_RADIO){
                   InternetRadioFragment internetRadioFragment = (InternetRadioFragment) currFrag;
                   // Internet radio first handles back inside its station list, and the back stack
                   // is popped only when that returns false.
                   if (!internetRadioFragment.goBackListStation()){
                       manager.popBackStack();
                   }
               }else if (currFrag.getTag() == FRAGMENT_MODE){
                   finish();
               }else{
                   manager.popBackStack();
               }
            }
        }
    }


    /*
   Listens to changes of the fragment back stack. When the container becomes empty, the selection
   mode fragment is loaded again (SPP) or the activity is finished; otherwise the current fragment
   is resumed.
    */
    private FragmentManager.OnBackStackChangedListener getListener()
    {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener()
        {
            public void onBackStackChanged()
            {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null)
                {
                    Fragment currFrag = manager.findFragmentById(R.id.container_fragment);
                    Log.e(TAG,
                            "currflag: " + currFrag + " ");

                    if (currFrag == null){
                        Log.e(TAG, "is spp: "+isSPP);
                        if (isSPP) {
                            Log.e(TAG, "onBackStackChanged: PASS");
                            loadSelectionModeFragment();
                        }else {
                            finish();
                        }

                    }else {
                        // A fragment that becomes visible again is resumed by hand.
                        currFrag.onResume();
                    }
                }
                Log.e(TAG, "onBackStackChanged: curr mode = "+currentMode );
            }
        };

        return result;
    }

    @Override
    protected void onPause(){
        Log.e(TAG, "onPause: pass");
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        // The service is static, so it is stopped and set to null here; otherwise the next
        // instance would reuse it.
        if (bluetoothService != null) {
            bluetoothService.stop();
            bluetoothService =  null;
        }
        unregisterReceiver(listener);

        MusicPlayer.pauseRadio();
        // currentMode is reset to 0 so that the first mode report after reopening passes the check
        // in setMode.
        currentMode = 0;
        super.onDestroy();
    }

    /**
     * Every branch first clears the whole back stack and then adds one entry, so the stack never
     * holds more than one screen from here. An unknown tag clears the stack and deletes the
     * database file without showing anything.
     */
    public void changeFragment(Fragment fragment, Bundle data, String TAG_FRAGMENT) {
        Log.e("changefragment", "changeFragment: "+TAG_FRAGMENT);
        ft = getSupportFragmentManager().beginTransaction();

        // The database file is deleted on every screen change, even when the tag matches no
        // branch.
        dbHelper.deleteDBFile();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The inclusive pop with a null name removes every entry. It is asynchronous, so it runs
        // before this transaction only because it was queued first.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (data != null) {
            fragment.setArguments(data);
        }
        if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_MODE)) {
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            // commitAllowingStateLoss lets this run from Bluetooth callbacks that may arrive after
            // onSaveInstanceState, with the transaction lost if the state is later restored.
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_INTERNET_RADIO)){
            title = "INTERNET RADIO";
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            // Source type 134 is stored as soon as the internet radio screen opens; setMode and
            // onBluetoothChangeState read it back to choose a screen.
            PreferencesUtility.setSourceType(134);
            MusicPlayer.pausePlaySong();
            MusicPlayer.closeNotification();
        }else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_BLUETOOTH)) {
            title = "BLUETOOTH";
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            MusicPlayer.pauseRadio();
            // Source type 132 is stored as soon as the Bluetooth screen opens.
            PreferencesUtility.setSourceType(132);
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_USB)) {
            title = "USB";
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_SD_CARD)) {
            title = "SD CARD";
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_AUX_IN)){
            // The aux title depends on the model: XL2910 has one label, PAS62, PAS59 and PAS79
            // share another, and all the rest use the default.
            if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")){
                title = getResources().getString(R.string.mp3in);
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS62") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS59") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")){
                title = getResources().getString(R.string.gadgetin);
            }else{
                title = getResources().getString(R.string.auxin);
            }
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_LINE_IN)){
            title = getResources().getString(R.string.linein);
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_FM)){
            title = "RADIO FM";
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_OPTICAL_IN)){
            title = getResources().getString(R.string.opticalin);
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_TAPE)){
            title = "TAPE";
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_DVD)){
            title = "DVD";
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_SMART)){
            title = getResources().getString(R.string.smart);
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }
        Log.e("BLST", "changeFragment: "+PreferencesUtility.getSourceType() );
    }

    /**
     * Does nothing until the A2DP proxy has arrived in setupBluetooth, because a null proxy or
     * device ends in the NullPointerException catch.
     */
    public void connA2dp() {
        try{
            Class<? extends BluetoothA2dp> mBluetoothA2dpClass = mBluetoothA2dp.getClass();
            int a2dpState = mBluetoothA2dp.getConnectionState(device);
            if (BluetoothA2dp.STATE_CONNECTED != a2dpState) {
                try {
                    // connect() is a hidden API, called through reflection
                    mBluetoothA2dpClass.getMethod("connect", BluetoothDevice.class).invoke(mBluetoothA2dp, device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (NullPointerException nullPointerException){

        }
    }

    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                // A connect starts only on the move from bonding to bonded, so a device that was
                // bonded earlier does not trigger it from here.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    connectUsingBluetoothA2dp(getBaseContext(), device);
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    // A bond that fell from bonded to none is taken as a failed pairing.
                    progressBar.cancel();
                    Toast.makeText(getBaseContext(), "Cannot pairing", Toast.LENGTH_LONG).show();
                }
            }
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    progressBar.cancel();
                }
            }
        }
    };

    /**
     * what 1 is a state change, with the state in arg1: 2 connecting and 3 connected. what 2 is
     * received bytes, what 4 is the device name, and what 6 and 7 are connection losses. Any
     * exception is logged and the message is dropped.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        Log.e("Message", "BL State: " + msg.arg1);
                        switch (msg.arg1) {
                            case 2:
                                Log.e("Chat Service", "Connecting...");
                                break;
                            case 3:
                                // On connect the handler asks for type, mode and version; the
                                // replies are handled in readMSG. The type request is sent twice.
                                sendmessage(Constants.get_type, TAG);
                                sendmessage(Constants.getmode, TAG);
                                sendmessage(Constants.get_version, TAG);
                                connA2dp();
                                progressBar.dismiss();
                                sendmessage(Constants.get_type, TAG);
                                Log.e(TAG, "notfihandler mac awal : " + bluetoothMacAddress);
                                PreferencesUtility.setDeviceMacAddress(bluetoothMacAddress);
                                PreferencesUtility.setDeviceIsSpp(isSPP);
                                Log.e(TAG, "notfihandler mac pref : " + PreferencesUtility.getDeviceMacAddress());
                                break;
                        }
                        break;
                    case 2:
                        Log.e("READMSG", "handleMessage: ");
                        byte[] readBuf = (byte[]) msg.obj;
                        Intent intent = new Intent("sendingmessage");
                        intent.putExtra("databuff", readBuf);
                        // The raw bytes are broadcast as a sticky broadcast before this activity
                        // parses them, so other listeners see every frame.
                        sendStickyBroadcast(intent);
                        readMSG(readBuf);
                        break;
                    case 3:
                        byte[] writeBuf = (byte[]) msg.obj;
                        break;
                    case 4:
                        connectedDeviceName = msg.getData().getString("device_name");
                        break;
                    case 6:
                        if (!isFinishing()) {
                            // what 6 reconnects at once without asking the user, unless the
                            // activity is already finishing.
                            connectDevice(bluetoothMacAddress);
                            progressBar.setMessage(getResources().getString(R.string.lost_connection));
                            progressBar.show();
                        }
                        break;
                    case 7:
                        // what 7 drops the service, so the next connectDevice builds a new one.
                        bluetoothService.stop();
                        bluetoothService = null;
                        progressBar.dismiss();
                        final String name = dbHelper.getNameBluetooth(bluetoothMacAddress);
                        new AlertDialog.Builder(ModeActivity.this)
                                .setTitle(getResources().getString(R.string.warning))
                                .setMessage(getResources().getString(R.string.device) + " " + name + " "
                                        + getResources().getString(R.string.lost))
                                .setPositiveButton(getResources().getString(R.string.connect),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                connectDevice(bluetoothMacAddress);
                                                progressBar.setMessage(getResources().getString(R.string.connect_dialog)
                                                        + " " + name);
                                                progressBar.show();
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.close),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                finish();
                                            }
                                        })
                                .show();
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: " + e.getMessage());
            }
        }
    };

    /**
     * setupBluetooth must run first, because the adapter field it sets is used by connectDevice
     * and by the non-SPP path.
     */
    private void makeConnection() {
        setupBluetooth();
        progressBar = new ProgressDialog(ModeActivity.this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Log.e("main", "spp : "+isSPP);
        if (isSPP) {
            connectDevice(bluetoothMacAddress);
            progressBar.setMessage(getResources().getString(R.string.connect_dialog)+connectedDeviceName);
            progressBar.setCancelable(false);
            progressBar.show();

        }else{
            if (BluetoothAdapter.checkBluetoothAddress(bluetoothMacAddress)){
                Log.e("main", "bluetooth valid");
                device = mBluetoothAdapter.getRemoteDevice(bluetoothMacAddress);
                progressBar.setMessage(getResources().getString(R.string.connect_dialog)+device.getName());
                // When A2DP is already connected, the bond and connection receivers are not
                // registered and no spinner is shown.
                if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED){
                    Log.e("main", "bluetooth still connected");
                    connectUsingBluetoothA2dp(getBaseContext(), device);
                }else{
                    Log.e("main", "bluetooth not connected");
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED){
                        Log.e("main", "bluetooth bonded");
                        connectUsingBluetoothA2dp(getBaseContext(), device);
                    }else{
                        Log.e("main", "bluetooth not bonded");
                        pairDevice(device);
                    }
                    // Both actions go to the same receiver, and it is registered twice, once for
                    // each filter.
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    registerReceiver(mPairReceiver, filter);

                    filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
                    registerReceiver(mPairReceiver, filter);
                    progressBar.setCancelable(false);
                    progressBar.show();
                }
                changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
            }else{
                Log.e("main", "bluetooth not valid");
            }
        }
        connA2dp();
    }

    /**
     * Method to pair to device
     * @param device : BluetoothDevice parameter to create Bond
     */
    public void pairDevice(BluetoothDevice device) {
        try {
            Log.e("main", "pairDevice: masuk");
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Establish connection with other device
     *
     * @param address: Address of the other device
     */
    public void connectDevice(String address) {
        Log.e(TAG, "connectDevice: "+bluetoothService );
        try {
            if (bluetoothService != null){
                device = mBluetoothAdapter.getRemoteDevice(address);
                bluetoothService.connect(device,true);
                currentMode = 0;
                sendmessage(Constants.getmode, TAG);
            }else{
                if (mBluetoothAdapter.isEnabled()) {
                    bluetoothService = new BluetoothService(getApplicationContext(), mHandler);
                    device = mBluetoothAdapter.getRemoteDevice(address);
                    bluetoothService.connect(device,true);
                }else{
                    finish();
                }
            }
        }catch (Exception ex){
        }
    }

    private void setupBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mProfileListener = new BluetoothProfile.ServiceListener() {

            // Any non-null device list marks A2DP as connected, even an empty one.
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                    if (mBluetoothA2dp.getConnectedDevices() != null) {
                        conn_status_a2dp = BluetoothProfile.STATE_CONNECTED;

                    }
                }
            }

            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }
        };

        mBluetoothAdapter.getProfileProxy(getApplicationContext(), mProfileListener, BluetoothProfile.A2DP);
    }

    /**
     * Method to connect main and dependent device over A2DP Profile
     * @param context
     * @param deviceToConnect
     */
    public void connectUsingBluetoothA2dp(Context context, final BluetoothDevice deviceToConnect) {
        // Looks up the A2DP service binder through the hidden ServiceManager class. Only when no
        // binder is found does it fall back to connecting through the profile proxy; a found
        // binder leads to no call at all.
        try {
            Log.e("main", "connectUsingBluetoothA2dp: masuk");
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getDeclaredMethod("getService", new Class[]{String.class});

            Object serviceManagerObject = serviceManagerClass.newInstance();
            IBinder bluetoothbinder = (IBinder) getService.invoke(serviceManagerObject, new Object[]{"bluetooth_a2dp"});
            if (bluetoothbinder == null) {
                // No A2DP service binder: connect through the A2DP profile proxy.
                BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceDisconnected(int profile) {
                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        // A2dp.connect is a hidden API, invoked through reflection.
                        BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
                        try {
                            Method connect = bluetoothA2dp.getClass().getMethod("connect", BluetoothDevice.class);
                            connect.invoke(bluetoothA2dp, deviceToConnect);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, BluetoothProfile.A2DP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter gets selected+1, so the caller passes a zero-based index.
     */
    public static void listEqualizer(Dialog dialog, int selected, String[] eq){
        dialog.setContentView(R.layout.dialog_equalizer);
        EqualizerListAdapter equalizerListAdapter = new EqualizerListAdapter(dialog, eq, (selected+1));
        ((ListView)dialog.findViewById(R.id.list)).setAdapter(equalizerListAdapter);
        dialog.show();
    }

    /**
     * Returns the shortest big-endian byte form of value. Example: 0x1A3 gives "1a3", which is
     * padded to "01a3" and becomes {0x01, 0xA3}. Zero gives {0x00}. A negative value gives eight
     * hex digits, and so four bytes.
     */
    public static byte[] intToHexByteArray(int value){
        String hexa = Integer.toHexString(value);
        String input;
        // An odd digit count gets a leading "0" so the digits split into whole byte pairs.
        if((hexa.length()%2)!=0){
            input = "0"+hexa;
        }else {
            input = hexa;
        }
        byte[] results = new byte[input.length() / 2];

        for(int i=0; i<results.length; i++) {
            //Parse the hex digit and add the value to the byte array.
            results[i] = (byte)Integer.parseInt(input.substring(i*2, i*2+2), 16);
        }
        return results;
    }

    public static void deviceInfo(Context context){
        // The dialog is kept in a static field so changeFragment can dismiss it on the next screen
        // change.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_info_device);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        txtInfoDevice.setText(context.getString(R.string.devicename)+
                Constans.CONNECTED_DEVICE_NAME+"\n"+
                context.getString(R.string.softwareversion)+
                Constans.SOFTWARE_VERSION);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Parses the bytes as one hex number. More than four bytes, or a first byte of 0x80 or higher
     * in a four-byte array, goes past the int range and throws NumberFormatException.
     */
    public static int hexarrayToInt(byte[] value){
        return Integer.parseInt(bytesToHex(value),16);
    }

    public static byte[] setRemote(byte keynum){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x01 & 255);
        msg[3] = (byte) (0x0D & 255);
        msg[4] = (byte) (0x01 & 255);
        msg[5] = keynum;
        int st = 0;
        // Checksum is the two's complement of the sum of bytes 2..5, so the sum of bytes 2..6 is 0
        // mod 256. Example: with keynum 0x05 the sum is 0x01+0x0D+0x01+0x05 = 0x14, and the
        // checksum byte is 0xEC.
        for(int i = 2; i< 6;i++){
            st+=msg[i];
        }
        // Bytes are signed in Java, so a payload byte above 0x7F is added as a negative value;
        // this does not change the low eight bits kept by the & 255 below.
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setVolume(char volume){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x03 & 255); //0x03
        msg[5] = (byte) (volume & 255);
        int st = 0;
        for(int i = 2; i< 6;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setModeKaraoke(){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x24 & 255); //0x24
        msg[5] = (byte) (0x00 & 255); //0x00
        int st = 0;
        for(int i = 2; i<= 5;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setMicLevel(int volume){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x1A & 255); //0x1A
        msg[5] = (byte) (volume & 255);
        int st = 0;
        for(int i = 2; i< 6;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setEchoLevel(int volume){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x1E & 255); //0x1E
        msg[5] = (byte) (volume & 255);
        int st = 0;
        for(int i = 2; i< 6;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    /**
     * Builds the seek command.
     * @param time : position to seek to, sent as four big-endian bytes
     * @return the command bytes
     */
    public static byte[] seekTime(int time){
        byte[] msg = new byte[10];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x04 & 255); //0x04
        msg[3] = (byte) (0x03 & 255); //0x03
        msg[4] = (byte) (0x0A & 255); //0x0A
        msg[5] = (byte) ((time >> 24) & 0xFF);
        msg[6] = (byte) ((time >> 16) & 0xFF);
        msg[7] = (byte) ((time >> 8) & 0xFF);
        msg[8] = (byte) (time & 0xFF);
        int st = 0;
        // The checksum covers bytes 2..8, which are the three header bytes and all four time
        // bytes. Example: time 0x00000102 gives a sum of 0x04+0x03+0x0A+0x00+0x00+0x01+0x02 = 0x14
        // and a checksum of 0xEC.
        for(int i = 2; i<= 8;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[9] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setEqualizer(int equalizer){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x05 & 255); //0x05
        msg[5] = (byte) (equalizer & 255);
        int st = 0;
        for(int i = 2; i<= 5;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setBass(int bass){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x0E & 255); //0x0E
        msg[5] = (byte) (bass & 255);
        int st = 0;
        for(int i = 2; i<= 5;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setMid(int mid){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x12 & 255); //0x12
        msg[5] = (byte) (mid & 255);
        int st = 0;
        for(int i = 2; i<= 5;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setTreb(int treb){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x16 & 255); //0x16
        msg[5] = (byte) (treb & 255);
        int st = 0;
        for(int i = 2; i<= 5;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] setSupBazz(int val){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255); //0x55
        msg[1] = (byte) (0xAA & 255); //0xAA
        msg[2] = (byte) (0x01 & 255); //0x01
        msg[3] = (byte) (0x04 & 255); //0x04
        msg[4] = (byte) (0x22 & 255); //0x22
        msg[5] = (byte) (val & 255);
        int st = 0;
        for(int i = 2; i<= 5;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    /**
     * Two uppercase hex characters per byte, high nibble first. An empty array gives an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask keeps a negative byte from indexing hexArray with a negative value; 0xF0
            // becomes 240 rather than -16.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Converts a byte to its unsigned int value.
     * @param bt byte to be converted
     * @return unsigned value of the byte
     */
    public static int hexToInt(byte bt){return Integer.parseInt(String.format("%02x",bt),16); }

    /**
     * This is a no-op unless the service exists and reports state 3. A null service or null msg
     * throws inside the try, and only a log line results, so a message can be dropped without any
     * notice to the caller.
     */
    public static void sendmessage(byte[] msg, String tag) {
        try {
            // state 3: connected
            if (bluetoothService.getState() == 3) {
                if (msg.length > 0) {
                    Log.e("log", "sendmessage: "+bytesToHex(msg));
                    bluetoothService.write(msg);
                    Log.e("kirim : " + tag, " : " + bytesToHex(msg));
                }
            }
        }catch (Exception e){
            Log.e("USBSDreceive", "sendmessage: "+e );
        }
    }


    public static byte[] selectMode(int type) {
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x01 & 255);
        msg[3] = (byte) (0x01 & 255);
        msg[4] = (byte) (0x02 & 255);
        msg[5] = (byte) (type & 255);
        int st = 0;
        // This loop runs to index 6 and so also adds msg[6], which is still 0 at that point; the
        // result matches the loops that stop at index 5.
        for(int i = 2; i< 7;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] remoteData(int key) {
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x01 & 255);
        msg[3] = (byte) (0x0D & 255);
        msg[4] = (byte) (0x01 & 255);
        msg[5] = (byte) (key & 255);
        int st = 0;
        // msg[6] is still 0 when it is added here, so the checksum covers bytes 2..5 only, as in
        // setRemote, which builds the same bytes.
        for(int i = 2; i< 7;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    public static byte[] getFileName(int num){
        byte[] number = intToHexByteArray(num);
        byte[] msg = new byte[10];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x04 & 255);
        msg[3] = (byte) (0x02 & 255);
        msg[4] = (byte) (0x04 & 255);
        msg[5] = (byte) (0x00 & 255);
        msg[6] = (byte) (0x00 & 255);
        // intToHexByteArray drops leading zero bytes, so a number up to 0xFF comes back as one
        // byte and is padded to two big-endian bytes here. A number above 0xFFFF comes back as
        // three or more bytes, and only its two highest bytes are sent.
        if (number.length < 2){
            msg[7] = (byte) (0x00&255);
            msg[8] = (byte) (number[0]&255);
        }else{
            msg[7] = (byte) (number[0]&255);
            msg[8] = (byte) (number[1]&255);
        }
        int st = 0;
        for(int i = 2; i< 9;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[9] = (byte) (st & 255);
        return msg;
    }

    public static byte[] GoTo(int addr){
        byte[] bytes = intToHexByteArray(addr);
        byte[] msg = new byte[8];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x02 & 255);
        msg[3] = (byte) (0x0A & 255);
        msg[4] = (byte) (0x02 & 255);
        // Same two-byte padding as in getFileName. Example: addr 5 gives msg[5]=0x00 and
        // msg[6]=0x05, and addr 0x1234 gives 0x12 and 0x34.
        if (bytes.length < 2){
            msg[5] = (byte) (0x00&255);
            msg[6] = (byte) (bytes[0]&255);
        }else{
            msg[5] = (byte) (bytes[0]&255);
            msg[6] = (byte) (bytes[1]&255);
        }
        int st = 0;
        for(int i = 2; i< 7;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[7] = (byte) (st & 255);
        return msg;
    }

    public static byte[] getFolderName(byte[] num){
        byte[] msg = new byte[9];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x03 & 255);
        msg[3] = (byte) (0x02 & 255);
        msg[4] = (byte) (0x05 & 255);
        msg[5] = (byte) (0x00 & 255);
        // num must hold at least one byte, because num[0] is read in both branches. Only the first
        // two bytes are used.
        if (num.length < 2){
            msg[6] = (byte) (0x00&255);
            msg[7] = (byte) (num[0]&255);
        }else{
            msg[6] = (byte) (num[0]&255);
            msg[7] = (byte) (num[1]&255);
        }

        int st = 0;
        for(int i = 2; i< 8;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[8] = (byte) (st & 255);
        Log.e("Main Activity send", bytesToHex(msg));
        return msg;
    }


    /**
     * Frame layout as read here: m[2] is the payload length, m[3] is the command and m[4] is the
     * sub-command. m must have at least five bytes, and the mode and version branches also read
     * m[5].
     */
    private void readMSG(byte[] m) {
        byte cmd = m[3];
        byte mode = m[4];
        Log.e(TAG, "mode : "+bytesToHex(m));
        if (cmd == ((byte) 0x81) && mode == ((byte) 0x03)) {
            int nMajorMode = hexToInt(m[5]);
            Log.e(TAG, "1: "+nMajorMode );
            setMode(nMajorMode);
            currentMode = nMajorMode;
            lastMode = nMajorMode;
            // The volume status request is delayed by one second after a mode report of
            // sub-command 0x03. A mode report of sub-command 0x02 sends no such request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendmessage(Constants.volstatus, TAG);
                }
            },1000);
        } else if (cmd == ((byte) 0x81) && mode == ((byte) 0x02)) {
            int nMajorMode = hexToInt(m[5]);
            setMode(nMajorMode);
            currentMode = nMajorMode;
            lastMode = nMajorMode;
        } else if (cmd == ((byte) 0x8B) && mode == ((byte) 0x01)) {
            int len = hexToInt(m[2]);
            Log.e(TAG, "length : "+len);
            if (len != 0) {
                // The name runs from index 9 to length+5 exclusive, so a length below 4 gives a
                // range that ends before it starts and throws. The bytes are decoded with the
                // platform default charset.
                byte[] value_false = Arrays.copyOfRange(m, 9, len + 5);
                deviceName = new String(value_false);
                Log.e(TAG, "nama dari set: "+deviceName );
                // "MODEL_TYPE" is split at underscores, and name[1] is read, so a name ending in
                // "_" (for example "PAS22_") throws ArrayIndexOutOfBoundsException.
                if (deviceName.contains("_")) {
                    String name[] = deviceName.split("_");
                    Constans.CONNECTED_DEVICE_NAME = connectedDeviceName;
                    Constans.DEVICE_NAME = name[0];
                    Constans.SOFTWARE_TYPE = name[1];
                    Log.e(TAG, "nama split: " + name[0]);
                    PreferencesUtility.setDeviceName(name[0]);
                    Log.e(TAG, "nama dari set pref: "+PreferencesUtility.getDeviceName());
                } else {
                    Constans.DEVICE_NAME = deviceName;
                    PreferencesUtility.setDeviceName(deviceName);
                }
            }
        } else if (cmd == ((byte) 0x8B) && mode == ((byte) 0x21)){
            int ver = hexToInt(m[5]);
            Constans.SOFTWARE_VERSION = ver;
        }
    }

    /**
     * Does nothing when nMode equals currentMode, so a repeated report does not rebuild the
     * screen. The callers set currentMode only after this returns, so here it still holds the
     * previous mode.
     */
    private void setMode(int nMode) {
        Log.e(TAG, "mode : "+nMode+" vs current mode : "+currentMode);

        if (nMode != currentMode) {

            // Leaving mode 17 sets the BAZZOKE_ON flag before the new mode's screen is built.
            if (currentMode == 17){
                Constans.BAZZOKE_ON = true;
            }

            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                Fragment currFrag = manager.findFragmentById(R.id.container_fragment);
                Log.e(TAG, "setMode-currflag: " + currFrag+" -- "+currentMode);

                // An empty container shows the selection screen only on the first report after
                // connect, when currentMode is 0.
                if (currFrag == null) {
                    if (currentMode == 0) {
                        loadSelectionModeFragment();
                    }
                } else {
                    currFrag.onResume();
                }

            }
            Log.e(TAG, "nama dan mode : " + Constans.DEVICE_NAME + " : " + nMode);
            switch (nMode) {
                case 1:
                    sendmessage(Constants.volstatus, TAG);
                    sendmessage(Constants.set_bazzlight, TAG);
                    sendmessage(Constants.playstatus, TAG);

                    sendmessage(Constants.request_ptm, TAG);
                    Fragment fragSDCard = null;
                    // substring(0, 3) throws if DEVICE_NAME has fewer than three characters. Every
                    // branch that reads it depends on the device name reply having arrived first.
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragSDCard = new USBSDNowPlaying();
                    } else {
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            fragSDCard = new PAS2A15_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            fragSDCard = new XPAS_PRO15_USBSDNowPlaying();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragSDCard = new PAS_PROF2_USBSDNowPlaying();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragSDCard = new PTS2K25_USBSDNowPlaying();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22")) {
                            fragSDCard = new PAS_8B22_USBSDNowPlaying();
                        }
                    }
                    // fragSDCard stays null for models not listed above. changeFragment would then
                    // fail inside setArguments or replace; setArguments is skipped here because
                    // data is null.
                    changeFragment(fragSDCard, null, FRAGMENT_SD_CARD);
                    PreferencesUtility.setMode(1);
                    break;
                case 2:
                    Log.e(TAG, "Mode USB");
                    sendmessage(Constants.volstatus, TAG);
                    sendmessage(Constants.set_bazzlight, TAG);
                    sendmessage(Constants.playstatus, TAG);

                    sendmessage(Constants.request_ptm, TAG);
                    Fragment fragUSB = null;
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragUSB = new USBSDNowPlaying();
                    } else {
                        // These checks read the name stored by PreferencesUtility, while the later
                        // branches read Constans.DEVICE_NAME. readMSG updates both together.
                        if (PreferencesUtility.getDeviceName().equals("PAS22")) {
                            sendmessage(Constants.get_equalizer, TAG);
                            fragUSB = new PAS22_USBSDNowPlaying();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS2A15")) {
                            fragUSB = new PAS2A15_USBSDNowPlaying();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS29")) {
                            fragUSB = new PAS29_USBSDNowPlaying();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS69")) {
                            fragUSB = new PAS69_USBSDNowPlaying();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS62")) {
                            fragUSB = new PAS62_USBSDNowPlaying();
                        }  else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragUSB = new PAS_PROF2_USBSDNowPlaying();
                        }  else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragUSB = new PTS2K25_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragUSB = new XPAS_PRO15_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT230") || Constans.DEVICE_NAME.equals("PHT225")) {
                            fragUSB = new PHT_230_225_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22")) {
                            fragUSB = new PAS_8B22_USBSDNowPlaying();
                        }
                    }
                    changeFragment(fragUSB, null, FRAGMENT_USB);
                    PreferencesUtility.setMode(2);

                    break;
                case 3:
                    Log.e("BLST", "sourcetype : "+PreferencesUtility.getSourceType());
                    connA2dp();
                    // For this model the screen change waits two seconds behind a "Waiting"
                    // spinner. The source type is read only when the delay ends, not when the mode
                    // arrives.
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")){
                        progressBar.setMessage("Waiting");
                        progressBar.show();
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Source type 132 is set when the Bluetooth screen is opened and
                                // 134 when the internet radio screen is opened. With any other
                                // value, mode 3 shows no new screen.
                                if (PreferencesUtility.getSourceType() == 132) {
                                    changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
                                    PreferencesUtility.setMode(3);
                                } else if (PreferencesUtility.getSourceType() == 134) {
                                    changeFragment(new InternetRadioFragment(), null, FRAGMENT_INTERNET_RADIO);
                                    PreferencesUtility.setMode(3);
                                }
                                progressBar.dismiss();
                            }
                        },2000);
                    }else {
                        if (PreferencesUtility.getSourceType() == 132) {
                            changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
                            PreferencesUtility.setMode(3);
                        } else if (PreferencesUtility.getSourceType() == 134) {
                            changeFragment(new InternetRadioFragment(), null, FRAGMENT_INTERNET_RADIO);
                            PreferencesUtility.setMode(3);
                        }
                    }
                    break;
                case 5:
                    sendmessage(Constants.volstatus, TAG);
                    sendmessage(Constants.getcurstatus_radio, TAG);
                    Fragment fragFM = null;
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragFM = new RadioFragment();
                        sendmessage(Constants.set_bazzlight, TAG);
                    } else {
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            fragFM = new PAS2A15_RadioFragment();
                            sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                            sendmessage(Constants.get_equalizer, TAG);
                            fragFM = new XL2910_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            fragFM = new XPAS_PRO15_RadioFragment();
                            sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT551")) {
                            sendmessage(Constants.get_equalizer, TAG);
                            fragFM = new PHT_551_RadioFragment();
                            sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT730")) {
                            sendmessage(Constants.get_equalizer, TAG);
                            fragFM = new PHT_730_RadioFragment();
                            sendmessage(Constants.set_bazzlight, TAG);
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragFM = new PAS_PROF2_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8C28")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragFM = new PAS_8B28_8C28_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B22")) {
                            fragFM = new PAS_8B22_RadioFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS59")) {
                            fragFM = new PAS_59_RadioFragment();
                            sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragFM = new PTS2K25_RadioFragment();
                            sendmessage(Constants.set_bazzlight, TAG);
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                            fragFM = new PAS_79_RadioFragment();
                            sendmessage(Constants.set_bazzlight, TAG);
                        }
                    }
                    changeFragment(fragFM, null, FRAGMENT_FM);
                    PreferencesUtility.setMode(5);
                    break;
                case 6:
                    sendmessage(Constants.volstatus, TAG);
                    Fragment fragLN = null;
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragLN = new LineInFragment();
                        sendmessage(Constants.set_bazzlight, TAG);
                    } else {
                        if (PreferencesUtility.getDeviceName().equals("PAS22")) {
                            sendmessage(Constants.get_equalizer, TAG);
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new PAS22_LineInFragment();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS2A15")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new PAS2A15_LineInFragment_x();
                        } else if (PreferencesUtility.getDeviceName().equals("PAS29")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new PAS29_LineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS69")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragLN = new PAS69_AuxLine_InFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS62")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragLN = new PAS62_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragLN = new PAS_PROF2_AuxLineOpticFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8C28")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new PAS_8B28_8C28_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B22")) {
                            fragLN = new PAS_8B22_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                            sendmessage(Constants.get_equalizer, TAG);
                            fragLN = new XL2910_LineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new XPAS_PRO15_LineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT551")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragLN = new PHT_551_LineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT730")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragLN = new PHT_730_LineIn_OpticalIn_Fragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS59")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new PAS_59_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new PTS2K25_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragLN = new PAS_79_AuxLineInFragment();
                        }
                    }
                    changeFragment(fragLN, null, FRAGMENT_LINE_IN);
                    PreferencesUtility.setMode(6);
                    break;
                case 7:
                    sendmessage(Constants.volstatus, TAG);
                    Fragment fragAC = null;
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        fragAC = new AuxInFragment();
                    } else {
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new PAS2A15_AuxInFragment_x();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new XPAS_PRO15_AuxInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragAC = new XL2910_LineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS69")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragAC = new PAS69_AuxInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS62")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragAC = new PAS62_AuxInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT551")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragAC = new PHT_551_AuxInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new PAS_PROF2_AuxLineOpticFragment();
                            Log.e(TAG, "nama dan mode: aux in");
                        } else if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8C28")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new PAS_8B28_8C28_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equals("PAS8B22")) {
                            fragAC = new PAS_8B22_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS59")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new PAS_59_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new PTS2K25_AuxLineOpticInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new PAS_79_AuxLineInFragment();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT230") || Constans.DEVICE_NAME.equals("PHT225")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragAC = new PHT_230_225_AuxOpticInFragment();
                        }
                    }
                    changeFragment(fragAC, null, FRAGMENT_AUX_IN);
                    PreferencesUtility.setMode(7);
                    break;
                case 8:
                    Log.e(TAG, "Mode OPTICAL");
                    sendmessage(Constants.volstatus, TAG);
                    Fragment fragOpt = null;
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        // This model has no optical screen, so a null fragment reaches
                        // changeFragment.
                        fragOpt = null;
                        Log.e("OPTICAL", "setMode: PMA");
                    } else {
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragOpt = new PAS2A15_OpticalInFragment_x();
                        } else if (Constans.DEVICE_NAME.equals("PHT551")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragOpt = new PHT551_OpticalInFragment_x();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT730")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_equalizer, TAG);
                            fragOpt = new PHT_730_LineIn_OpticalIn_Fragment();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragOpt = new PAS_PROF2_AuxLineOpticFragment();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragOpt = new PTS2K25_AuxLineOpticInFragment();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PHT230") || Constans.DEVICE_NAME.equals("PHT225")) {
                            sendmessage(Constants.set_bazzlight, TAG);
                            fragOpt = new PHT_230_225_AuxOpticInFragment();
                        }
                    }
                    changeFragment(fragOpt, null, FRAGMENT_OPTICAL_IN);
                    PreferencesUtility.setMode(8);
                    break;
                case 17:
                    Log.e(TAG, "case power: ");
                    Constans.BAZZOKE = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("DEVICE_MAC", bluetoothMacAddress);
                    // Mode 17 returns to the generic mode screen, with the MAC address passed in
                    // as an argument.
                    changeFragment(new ModeFragment(), bundle, FRAGMENT_MODE);
                    break;
                case 20:
                    Log.e(TAG, "Mode DVD");
                    sendmessage(Constants.volstatus, TAG);
                    Fragment framentDVD = null;
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        sendmessage(Constants.get_equalizer, TAG);
                        sendmessage(Constants.get_PTMDVD, TAG);
                        framentDVD = new XL_2910_DVDFragment();
                    } else if (Constans.DEVICE_NAME.equals("PHT551")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        framentDVD = new PHT551_DVDFragment();
                    } else if (Constans.DEVICE_NAME.equals("PHT730")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        framentDVD = new PHT_730_DVDFragment();
                    } else if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8C28")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        framentDVD = new PAS_8B28_8C28_DVDFragment();
                    } else if (Constans.DEVICE_NAME.equals("PAS59")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        framentDVD = new PAS_59_DVDFragment();
                    } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        framentDVD = new PAS_79_DVDFragment();
                    }
                    changeFragment(framentDVD, null, FRAGMENT_DVD);
                    PreferencesUtility.setMode(20);
                    break;
                case 21:
                    Log.e(TAG, "Mode TAPE");
                    sendmessage(Constants.get_equalizer, TAG);
                    sendmessage(Constants.volstatus, TAG);
                    sendmessage(Constants.set_bazzlight, TAG);
                    changeFragment(new XL2910_TapeFragment_x(), null, FRAGMENT_TAPE);
                    PreferencesUtility.setMode(21);
                    break;
                case 22:
                    sendmessage(Constants.get_equalizer, TAG);
                    sendmessage(Constants.volstatus, TAG);
                    changeFragment(new PHT_730_SmartFragment(), null, FRAGMENT_SMART);
                    PreferencesUtility.setMode(22);
                    break;
                default:
                    // An unknown mode number closes the activity.
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult1: "+resultCode);
        if (resultCode == Activity.RESULT_OK){
            // data can be null when a result is OK with no Intent, and getBooleanExtra would then
            // throw.
            boolean GOHOME = data.getBooleanExtra("gohome", false);
            if (GOHOME){
                loadSelectionModeFragment();
            }else{
                int mode = data.getIntExtra("mode", 0);
                Log.e(TAG, "onActivityResult2: "+mode );
                // setMode compares the new mode with the old currentMode, so currentMode is
                // updated only after the call.
                setMode(mode);
                currentMode = mode;
            }
        }
    }



}
