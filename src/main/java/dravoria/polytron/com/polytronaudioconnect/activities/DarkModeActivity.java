/*
 * Runs the screen for one connected speaker. onCreate reads the target address, shows the mode
 * list and opens the link; mHandler then turns BluetoothService's messages into sticky broadcasts,
 * static state updates and reconnect prompts. The SPP path goes through connectDevice and the
 * static bluetoothService. The other path pairs the device or connects it over A2DP through
 * methods reached by reflection, then opens the Bluetooth screen. changeFragment swaps the one
 * screen in container_fragment and sets the static title. The static builders make command frames:
 * 0x55 0xAA, the data-byte count, two command bytes, the data, and a checksum that makes bytes 2
 * onward sum to zero mod 256.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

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
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.BluetoothFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragmentDark;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.services.BluetoothService;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The connected speaker's screen, started by DeviceListActivity and SearchingDeviceAdapter with
 * EXTRA_DEVICE_ADDRESS and EXTRA_IS_SPP. It opens the SPP link through BluetoothService, sends
 * every frame it receives to the screens as a sticky "sendingmessage" broadcast ("databuff"), tells
 * them the link state as a sticky Constans.STATE_CONNECTION broadcast (Constans.IS_CONNECTED
 * "true"/"false"), and shows ModeFragmentDark, from which each mode's screen is opened with
 * changeFragment. Its statics (the link, the current mode and the frame builders) serve every
 * screen; ModeActivity, the older form of this screen, extends it.
 */
public class DarkModeActivity extends BasicActivity {

    /**
     * Tags that changeFragment matches with equalsIgnoreCase and also passes to replace as the
     * fragment tag. They are not final, so reassigning one changes which branch a call reaches.
     */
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
    public static String FRAGMENT_PLAYBACK = "fragment_playback";
    public static String FRAGMENT_HDMI = "fragment_hdmi";
    /**
     * Used as the log tag and passed to sendmessage as the tag for its send log.
     */
    private final String TAG = "DarkModeActivity";
    DBHelper dbHelper;
    /**
     * Shared by every instance and by the static sendmessage. It stays null until connectDevice
     * builds it while the adapter is enabled, and it is set back to null in onDestroy and on a
     * what 7 message.
     */
    protected static BluetoothService bluetoothService;
    /**
     * Rebuilt at the start of every changeFragment call, so it only ever holds that call's
     * transaction.
     */
    private FragmentTransaction ft;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Maps a nibble 0..15 to its uppercase hex digit for bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Written by readMSG from mode frames and reset to 0 by onDestroy and by connectDevice's reuse
     * branch. loadModeFragment hands its current value to the mode list as "MODE".
     */
    public static int currentMode;
    /**
     * Created in makeConnection before any connect starts, so the handler and mPairReceiver find
     * it set when they show, dismiss or cancel it.
     */
    public static ProgressDialog progressBar;
    /**
     * Holds the device info dialog so that changeFragment can dismiss it when the screen changes.
     */
    public static Dialog dialog;
    /**
     * Set by every changeFragment branch except FRAGMENT_MODE, which leaves the previous title in
     * place.
     */
    public static String title;
    /**
     * The A2DP proxy delivered to setupBluetooth's listener. It is null before that callback and
     * again after onServiceDisconnected.
     */
    private BluetoothA2dp mBluetoothA2dp;
    private int conn_status_a2dp;
    /**
     * Set by loadData from the Intent or the preferences. It stays null when neither source has an
     * address.
     */
    protected String bluetoothMacAddress;
    /**
     * The last remote device looked up by connectDevice or by makeConnection's non-SPP path.
     * connA2dp and mPairReceiver act on it.
     */
    private BluetoothDevice device;
    /**
     * Static, so a value from an earlier instance remains when loadData finds no address and sets
     * nothing.
     */
    public static boolean isSPP;

    /**
     * Filled only by a what 4 message. makeConnection reads it before any handler message can run,
     * so the connecting text built there ends with an empty name.
     */
    protected String connectedDeviceName = "";
    /**
     * A copy of currentMode from readMSG. onDestroy and connectDevice do not reset it, so it keeps
     * the last mode the speaker reported.
     */
    public static int lastMode;
    private BluetoothProfile.ServiceListener mProfileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        // loadData must come first: loadModeFragment passes bluetoothMacAddress to the mode list,
        // makeConnection connects to it, and changeFragment needs the dbHelper that loadData
        // creates.
        loadData();
        loadModeFragment();
        makeConnection();
    }

    /**
     * Shows the mode list. It is not put on the back stack, so changeFragment's screens pop back
     * to it and back from it closes the activity.
     */
    protected void loadModeFragment() {
        Fragment fragment = new ModeFragmentDark();
        Bundle bundle = new Bundle();
        // The link is not open yet when onCreate calls this, so the mode sent is the static value
        // left behind, which is 0 after onDestroy or on a first start.
        bundle.putInt("MODE", currentMode);
        bundle.putString("DEVICE_MAC", bluetoothMacAddress);
        fragment.setArguments(bundle);
        // A plain commit is used here because onCreate calls this before any instance state can
        // have been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fragment, fragment, FRAGMENT_MODE).commit();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        // The service is static, so it is stopped and set to null here; otherwise the next
        // instance would reuse it.
        if (bluetoothService != null) {
            bluetoothService.stop();
            bluetoothService = null;
        }
        // Reset so the next instance's mode list starts from 0. lastMode keeps its value.
        currentMode = 0;
        super.onDestroy();
    }

    /**
     * Tells the screens whether the link is up ("true") or not. Sticky, so a screen that starts
     * listening later still gets the last state.
     */
    private void sendConnectionState(boolean connected) {
        Intent intent = new Intent(Constans.STATE_CONNECTION);
        // The extra is the string "true" or "false", not a boolean, so listeners must read it as a
        // string.
        intent.putExtra(Constans.IS_CONNECTED, String.valueOf(connected));
        sendStickyBroadcast(intent);
    }

    /**
     * Keeps the statics that the screens read in step with the speaker's frames: the mode
     * (0x81 0x03 / 0x02) and the software version (0x8B 0x21), which ModeFragmentDark's device
     * info shows. The screens parse the same frames from the broadcast.
     */
    protected void readMSG(byte[] m) {
        // Reads m[3], m[4] and m[5] with no length check, so a frame shorter than six bytes
        // throws, and the handler's catch logs it. Bytes 0..2 are the header and count, as in the
        // frames built below.
        byte cmd = m[3];
        byte mode = m[4];
        if (cmd == ((byte) 0x81) && (mode == ((byte) 0x03) || mode == ((byte) 0x02))) {
            // Converted as unsigned. Example: the frame 55 AA 01 81 03 05 sets currentMode and
            // lastMode to 5, and a data byte of 0x85 gives 133, not -123.
            currentMode = hexToInt(m[5]);
            lastMode = currentMode;
        } else if (cmd == ((byte) 0x8B) && mode == ((byte) 0x21)) {
            // The version shown by deviceInfo is the unsigned value from the last 0x8B 0x21 frame.
            Constans.SOFTWARE_VERSION = hexToInt(m[5]);
        }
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
            // Only this branch reads the SPP flag. An Intent without EXTRA_IS_SPP still gets true.
            isSPP = i.getBooleanExtra(DeviceListActivity.EXTRA_IS_SPP,true);
        }else{
            if (PreferencesUtility.getMac() != null){
                // Called twice, once for the null test and once for the value.
                bluetoothMacAddress = PreferencesUtility.getMac();
                Log.e("main", "mac: "+bluetoothMacAddress);
                isSPP = true;
            }else {
                // No address from either source: bluetoothMacAddress stays null, and
                // makeConnection then gets a null address on both paths.
                Log.e("main", "onCreate: 3");
            }
        }
        // Must exist before makeConnection runs, because the non-SPP path calls changeFragment,
        // which calls dbHelper.deleteDBFile first of all.
        dbHelper = new DBHelper(getApplicationContext());
    }


    /**
     * Every branch first clears the whole back stack and then adds one entry, so the stack never
     * holds more than one screen from here. An unknown tag clears the stack and deletes the
     * database file without showing anything.
     */
    public void changeFragment(Fragment fragment, Bundle data, String TAG_FRAGMENT) {
        Log.e("changefragment", "changeFragment: "+TAG_FRAGMENT);
        // The transaction is begun before the back stack pop is queued; it only takes effect at
        // commit, after the pop.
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
        // A null bundle leaves any arguments the fragment already has.
        if (data != null) {
            fragment.setArguments(data);
        }
        // The mode branch sets no title and stores no source type.
        if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_MODE)) {
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            // Each branch adds exactly one entry, so back pops this screen and returns to the
            // fragment that was in the container before it.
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
            // Switching to internet radio calls MusicPlayer's pause and notification close after
            // the commit is queued, so those calls run before the new screen appears.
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
            // The Bluetooth branch pauses the radio instead, the reverse of the internet radio
            // branch.
            MusicPlayer.pauseRadio();
            // Source type 132 is stored as soon as the Bluetooth screen opens.
            PreferencesUtility.setSourceType(132);
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_USB)) {
            // From here on the branches only set a title and commit. None writes the source type,
            // so PreferencesUtility keeps whatever the last internet radio or Bluetooth branch
            // stored.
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
                // Constans.DEVICE_NAME is called on directly, so it must be set before the aux
                // screen is opened, or this method throws.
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
            // Titles taken from resources follow the app's language, while the literal titles in
            // other branches are always the same English text.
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
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_PLAYBACK)){
            title = getResources().getString(R.string.str_playbackrecord);
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        } else if (TAG_FRAGMENT.equalsIgnoreCase(FRAGMENT_HDMI)){
            title = getResources().getString(R.string.str_hdmi);
            ft.setCustomAnimations(R.anim.fragment_right_to_visible,
                    0,
                    0,
                    R.anim.fragment_visible_to_right);
            ft.replace(R.id.container_fragment, fragment, TAG_FRAGMENT);
            ft.addToBackStack(null);
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }
        // Logged after every call, including the mode branch and unknown tags.
        Log.e("BLST", "changeFragment: "+PreferencesUtility.getSourceType() );
    }

    /**
     * Does nothing until the A2DP proxy has arrived in setupBluetooth, because a null proxy or
     * device ends in the NullPointerException catch.
     */
    public void connA2dp() {
        try{
            // The runtime class of the proxy is used because connect is looked up by reflection.
            Class<? extends BluetoothA2dp> mBluetoothA2dpClass = mBluetoothA2dp.getClass();
            int a2dpState = mBluetoothA2dp.getConnectionState(device);
            // Only a state other than connected leads to the connect call, so a repeated call
            // while connected does nothing.
            if (BluetoothA2dp.STATE_CONNECTED != a2dpState) {
                try {
                    // connect() is a hidden API, called through reflection
                    mBluetoothA2dpClass.getMethod("connect", BluetoothDevice.class).invoke(mBluetoothA2dp, device);
                } catch (Exception e) {
                    // Reflection failures are only printed; the caller gets no sign that the
                    // connect did not start.
                    e.printStackTrace();
                }
            }
        }catch (NullPointerException nullPointerException){

        }
    }

    /**
     * Registered only by makeConnection's non-SPP path when A2DP is not already connected. It
     * handles both bond changes and A2DP connection changes.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two checks are separate ifs, not else-if, so every intent is tested against both
            // actions.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                // A connect starts only on the move from bonding to bonded, so a device that was
                // bonded earlier does not trigger it from here.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    // Uses the device field that makeConnection set before it registered this
                    // receiver.
                    connectUsingBluetoothA2dp(getBaseContext(), device);
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    // A bond that fell from bonding to none is taken as a failed pairing.
                    progressBar.cancel();
                    Toast.makeText(getBaseContext(), "Cannot pairing", Toast.LENGTH_LONG).show();
                }
            }
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                // Only a move to connected closes the spinner. A disconnect leaves it showing.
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
                // Codes other than those handled below are ignored.
                switch (msg.what) {
                    case Constants.MESSAGE_STATE_CHANGE:
                        Log.e("Message", "BL State: " + msg.arg1);
                        // Other states reach only the log line above.
                        switch (msg.arg1) {
                            case BluetoothService.STATE_CONNECTING:
                                Log.e("Chat Service", "Connecting...");
                                break;
                            case BluetoothService.STATE_CONNECTED:
                                // On connect the handler asks for type, mode and version; the
                                // replies are handled in readMSG. The type request is sent twice.
                                sendmessage(Constants.get_type, TAG);
                                sendmessage(Constants.getmode, TAG);
                                sendmessage(Constants.get_version, TAG);
                                // Once the SPP link is up, A2DP audio to the same device is
                                // requested too, if the proxy has arrived.
                                connA2dp();
                                // The spinner is closed between the requests and the saves, so it
                                // disappears even if a later step throws.
                                progressBar.dismiss();
                                sendmessage(Constants.get_type, TAG);
                                Log.e(TAG, "notfihandler mac awal : " + bluetoothMacAddress);
                                // The address and SPP flag are saved only at this point, once the
                                // link is up, and not when connecting starts.
                                PreferencesUtility.setDeviceMacAddress(bluetoothMacAddress);
                                PreferencesUtility.setDeviceIsSpp(isSPP);
                                sendConnectionState(true);
                                Log.e(TAG, "notfihandler mac pref : " + PreferencesUtility.getDeviceMacAddress());
                                break;
                        }
                        break;
                    case Constants.MESSAGE_READ:
                        Log.e("READMSG", "handleMessage: ");
                        byte[] readBuf = (byte[]) msg.obj;
                        Intent intent = new Intent("sendingmessage");
                        // Being sticky, only the latest frame stays available; a receiver
                        // registered later gets that frame alone, not the earlier ones.
                        intent.putExtra("databuff", readBuf);
                        // The raw bytes are broadcast as a sticky broadcast before this activity
                        // parses them, so other listeners see every frame.
                        sendStickyBroadcast(intent);
                        // readMSG runs after the broadcast, so a listener may handle a frame
                        // before currentMode reflects it.
                        readMSG(readBuf);
                        break;
                    case Constants.MESSAGE_WRITE:
                        // Write confirmations need no action.
                        break;
                    case Constants.MESSAGE_DEVICE_NAME:
                        // Kept for the connecting text in makeConnection.
                        connectedDeviceName = msg.getData().getString(Constants.DEVICE_NAME);
                        break;
                    case Constants.CONNECTION_LOST:
                        sendConnectionState(false);
                        if (!isFinishing()) {
                            // what 6 reconnects at once without asking the user, unless the
                            // activity is already finishing.
                            connectDevice(bluetoothMacAddress);
                            // The spinner is reused with the lost-connection text. Its cancelable
                            // setting is whatever makeConnection last set.
                            progressBar.setMessage(getResources().getString(R.string.lost_connection));
                            progressBar.show();
                        }
                        break;
                    case Constants.UNABLE_CONNECT:
                        sendConnectionState(false);
                        // what 7 drops the service, so the next connectDevice builds a new one.
                        bluetoothService.stop();
                        bluetoothService = null;
                        progressBar.dismiss();
                        // The name comes from the local database by address, for the dialog text.
                        final String name = dbHelper.getNameBluetooth(bluetoothMacAddress);
                        new AlertDialog.Builder(DarkModeActivity.this)
                                .setTitle(getResources().getString(R.string.warning))
                                .setMessage(getResources().getString(R.string.device) + " " + name + " "
                                        + getResources().getString(R.string.lost))
                                .setPositiveButton(getResources().getString(R.string.connect),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                // The service was set to null above, so this takes
                                                // connectDevice's new-service branch. If Bluetooth
                                                // has been turned off meanwhile, connectDevice
                                                // finishes the activity instead.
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
                                                // Closing finishes the activity; onDestroy then
                                                // finds the service already null.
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
        // getProfileProxy delivers the A2DP proxy later through the listener, so mBluetoothA2dp
        // may still be null for the rest of this method.
        setupBluetooth();
        // A new spinner per instance replaces the static one that an earlier instance left.
        progressBar = new ProgressDialog(DarkModeActivity.this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Log.e("main", "spp : "+isSPP);
        if (isSPP) {
            // With a fresh static service this builds one. With a service left over from another
            // instance it reuses that one, whose handler belongs to the instance that built it.
            connectDevice(bluetoothMacAddress);
            // connectedDeviceName is still empty here, and no space separates it from the text.
            progressBar.setMessage(getResources().getString(R.string.connect_dialog)+connectedDeviceName);
            progressBar.setCancelable(false);
            progressBar.show();

        }else{
            // An invalid or missing address only logs. No screen beyond the mode list opens, and
            // no spinner is shown.
            if (BluetoothAdapter.checkBluetoothAddress(bluetoothMacAddress)){
                Log.e("main", "bluetooth valid");
                device = mBluetoothAdapter.getRemoteDevice(bluetoothMacAddress);
                // device.getName may return null, which would then appear as text in the message.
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
                        // Pairing is only started here. The receiver registered below starts the
                        // A2DP connect once the bond moves from bonding to bonded.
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
                // Every valid non-SPP address ends on the Bluetooth screen, whose branch in
                // changeFragment sets the title and stores source type 132.
                changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
            }else{
                Log.e("main", "bluetooth not valid");
            }
        }
        // On both paths this usually runs before the proxy has arrived and then does nothing. The
        // handler's connected case calls it again.
        connA2dp();
    }

    /**
     * Method to pair to device
     * @param device : BluetoothDevice parameter to create Bond
     */
    public void pairDevice(BluetoothDevice device) {
        try {
            Log.e("main", "pairDevice: masuk");
            // createBond is looked up and invoked through reflection with no arguments.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            // A failure is only printed; the spinner and receivers set up by makeConnection stay
            // as they are.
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
            // The reuse branch does not check whether the adapter is enabled.
            if (bluetoothService != null){
                // Needs mBluetoothAdapter from setupBluetooth. A malformed or null address makes
                // getRemoteDevice throw, and the empty catch below swallows it, so nothing
                // connects and no message follows.
                device = mBluetoothAdapter.getRemoteDevice(address);
                bluetoothService.connect(device,true);
                // currentMode goes back to 0 until the speaker reports its mode again through
                // readMSG.
                currentMode = 0;
                // Sent right after the connect is requested; sendmessage writes it only if the
                // service is already in state 3 at that moment.
                sendmessage(Constants.getmode, TAG);
            }else{
                if (mBluetoothAdapter.isEnabled()) {
                    // The static service keeps this instance's mHandler, so its messages reach the
                    // instance that built it even when a later instance reuses the service.
                    bluetoothService = new BluetoothService(getApplicationContext(), mHandler);
                    device = mBluetoothAdapter.getRemoteDevice(address);
                    bluetoothService.connect(device,true);
                }else{
                    // With Bluetooth off, the activity ends without any message to the user.
                    finish();
                }
            }
        }catch (Exception ex){
        }
    }

    private void setupBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Kept in a field so that the same listener object is passed to getProfileProxy below.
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

            // Clearing the proxy makes connA2dp a no-op until the service connects again.
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }
        };

        // The request uses the application context, so the proxy binding does not hold this
        // activity's context.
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

            // The result of getService is cast to IBinder, and any reflection failure lands in the
            // catch below with only a stack trace.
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
                            // Looked up on the proxy's runtime class, as in connA2dp.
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
        // Replaces the dialog's content, so any views set on it before are gone.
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
        // Half the padded digit count, so 0xFF gives one byte and 0x100 gives two.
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
        // The transparent window background means only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        TextView txtInfoDevice = (TextView) dialog.findViewById(R.id.txtInfoDevice);
        // Reads the statics at the time of the call: the version is the one readMSG stored from
        // the last 0x8B 0x21 frame.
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
        // Example: {0x01, 0xA3} becomes "01A3" and then 419.
        return Integer.parseInt(bytesToHex(value),16);
    }

    public static byte[] setRemote(byte keynum){
        byte[] msg = new byte[7];
        // The & 255 masks do not change these constants, since each already fits in a byte.
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x01 & 255);
        msg[3] = (byte) (0x0D & 255);
        msg[4] = (byte) (0x01 & 255);
        // The key byte is used as given. remoteData builds the same frame from an int.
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
        // Only the low eight bits of the char are sent. Example: 300 becomes 44.
        msg[5] = (byte) (volume & 255);
        int st = 0;
        // Example: volume 0x10 gives 0x01+0x04+0x03+0x10 = 0x18, so the checksum byte is 0xE8.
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
        // The frame is fixed, with a data byte of 0.
        msg[5] = (byte) (0x00 & 255); //0x00
        int st = 0;
        // Fixed sum 0x01+0x04+0x24+0x00 = 0x29, so the checksum byte is always 0xD7.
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
        // Only the low eight bits are sent, so 256 goes out as 0.
        msg[5] = (byte) (volume & 255);
        int st = 0;
        // Example: volume 0x80 is added as -128, giving 1+4+26-128 = -97, so st is 97 and the
        // checksum is 0x61, the same as 256 minus the unsigned sum 159.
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
        // As in setMicLevel, only the low eight bits of the level are sent.
        msg[5] = (byte) (volume & 255);
        int st = 0;
        // Example: volume 5 gives 0x01+0x04+0x1E+0x05 = 40, so the checksum byte is 0xD8.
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
        // Most significant byte first. Example: 300 (0x12C) gives 0x00 0x00 0x01 0x2C.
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
        // Only the low eight bits of the equalizer value are sent.
        msg[5] = (byte) (equalizer & 255);
        int st = 0;
        // Example: equalizer 2 gives 0x01+0x04+0x05+0x02 = 12, so the checksum byte is 0xF4.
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
        // Example: bass 3 gives 0x01+0x04+0x0E+0x03 = 22, so the checksum byte is 0xEA.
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
        // Example: mid 0 gives 0x01+0x04+0x12 = 23, so the checksum byte is 0xE9.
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
        // Example: treb 1 gives 0x01+0x04+0x16+0x01 = 28, so the checksum byte is 0xE4.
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
        // Example: val 1 gives 0x01+0x04+0x22+0x01 = 40, so the checksum byte is 0xD8.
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
        // Two characters per byte, so the output is always exactly twice the input length.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask keeps a negative byte from indexing hexArray with a negative value; 0xF0
            // becomes 240 rather than -16.
            int v = bytes[j] & 0xFF;
            // Example: 0xA3 gives v = 163, whose high nibble 10 becomes 'A' and low nibble 3
            // becomes '3'.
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
        // Being static, it writes through whichever instance built bluetoothService, so a screen
        // can send without a reference to this activity.
        try {
            // state 3: connected
            if (bluetoothService.getState() == 3) {
                // An empty frame passes the state check but is not written.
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
        // Example: type 3 gives 0x01+0x01+0x02+0x03 = 7, so the checksum byte is 0xF9.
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
        // The int key is cut to its low eight bits. Example: 0x105 sends 0x05.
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
        // Example: 0x1A3 returns {0x01, 0xA3}, and 0x12345 pads to "012345" and returns {0x01,
        // 0x23, 0x45}.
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
        // Example: num 5 gives 0x04+0x02+0x04+0+0+0+0x05 = 15, so the checksum byte is 0xF1.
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
        // Example: addr 5 gives 0x02+0x0A+0x02+0x00+0x05 = 19, so the checksum byte is 0xED.
        for(int i = 2; i< 7;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[7] = (byte) (st & 255);
        return msg;
    }

    public static byte[] getFolderName(byte[] num){
        // Unlike getFileName, the number arrives as bytes already, so no intToHexByteArray step
        // runs here.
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
        // The checksum covers bytes 2..7. Example: num {0x01} gives 0x03+0x02+0x05+0+0+0x01 = 11,
        // so the checksum byte is 0xF5.
        for(int i = 2; i< 8;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[8] = (byte) (st & 255);
        Log.e("Main Activity send", bytesToHex(msg));
        return msg;
    }

    /**
     * Builds the guitar level command (0x04 0x42): between the level up (0x40), level down (0x41)
     * and level query (0x43) frames, with the level as its one data byte.
     */
    public static byte[] setGuitarLevel(char level){
        byte[] msg = new byte[7];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x01 & 255);
        msg[3] = (byte) (0x04 & 255);
        msg[4] = (byte) (0x42 & 255);
        // Only the low eight bits of the char are sent.
        msg[5] = (byte) (level & 255);
        int st = 0;
        // Example: level 5 gives 0x01+0x04+0x42+0x05 = 76, so the checksum byte is 0xB4.
        for(int i = 2; i<= 5;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[6] = (byte) (st & 255);
        return msg;
    }

    /**
     * Builds the mic tone command (0x04 0x36): the mic number, then bass and treble from tone,
     * the layout of the 0x84 0x36 / 0x37 replies (byte 6 bass, byte 7 treble).
     */
    public static byte[] setToneMic(int mic, int[] tone){
        byte[] msg = new byte[9];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x03 & 255);
        msg[3] = (byte) (0x04 & 255);
        msg[4] = (byte) (0x36 & 255);
        msg[5] = (byte) (mic & 255);
        // tone must hold at least two values; only tone[0] and tone[1] are sent, each cut to eight
        // bits.
        msg[6] = (byte) (tone[0] & 255);
        msg[7] = (byte) (tone[1] & 255);
        int st = 0;
        // Example: mic 1 with tone {2, 3} gives 0x03+0x04+0x36+1+2+3 = 67, so the checksum byte is
        // 0xBD.
        for(int i = 2; i<= 7;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[8] = (byte) (st & 255);
        return msg;
    }

    /**
     * Builds the wireless mic channel command (0x0E 0x02): the mic number as the status request
     * (0x0E 0x01) names it, then the channel.
     */
    public static byte[] setMicWirelessChannel(int channel, int mic){
        byte[] msg = new byte[8];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x02 & 255);
        msg[3] = (byte) (0x0E & 255);
        msg[4] = (byte) (0x02 & 255);
        // The parameters come as (channel, mic), but the frame puts mic before channel.
        msg[5] = (byte) (mic & 255);
        msg[6] = (byte) (channel & 255);
        int st = 0;
        // Example: mic 1 on channel 2 gives 0x02+0x0E+0x02+1+2 = 21, so the checksum byte is 0xEB.
        for(int i = 2; i<= 6;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[7] = (byte) (st & 255);
        return msg;
    }

    /**
     * Builds the play-file command (0x03 0x0D) for a two-byte file number, as the USB list
     * adapters build it.
     */
    public static byte[] selectSong(byte[] no){
        byte[] msg = new byte[10];
        msg[0] = (byte) (0x55 & 255);
        msg[1] = (byte) (0xAA & 255);
        msg[2] = (byte) (0x04 & 255);
        msg[3] = (byte) (0x03 & 255);
        msg[4] = (byte) (0x0D & 255);
        msg[5] = (byte) (0x00 & 255);
        msg[6] = (byte) (0x00 & 255);
        // no must hold at least two bytes and is copied as given, with no padding as in
        // getFolderName.
        msg[7] = no[0];
        msg[8] = no[1];
        int st = 0;
        // Example: no {0x01, 0x02} gives 0x04+0x03+0x0D+0+0+1+2 = 23, so the checksum byte is
        // 0xE9.
        for(int i = 2; i<= 8;i++){
            st+=msg[i];
        }
        st = 0 - st;
        msg[9] = (byte) (st & 255);
        return msg;
    }
}
