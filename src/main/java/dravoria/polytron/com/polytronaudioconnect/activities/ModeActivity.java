/*
 * Hosts the control screen for a connected audio unit and swaps its content to match the unit's
 * reported mode. onCreate registers a Bluetooth adapter state receiver and shows a selection
 * fragment chosen from the model name in Constans.DEVICE_NAME. Frames from the unit reach readMSG,
 * which stores the model name, software type and version in Constans and PreferencesUtility, or
 * passes a reported mode to setMode. setMode sends follow-up requests through sendmessage, picks a
 * model-specific fragment for that mode, shows it with changeFragment and saves the mode number in
 * preferences. currentMode is state shared by every method: setMode compares against it before
 * callers update it, and onDestroy resets it to 0 so the next first report counts as new.
 */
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

/**
 * The activity is its own OnBluetoothChangeListener, so the receiver built in onCreate can call
 * back onBluetoothChangeState on this instance.
 */
public class ModeActivity extends DarkModeActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    public static int GO_HOME = 1982;
    private final String PREFS_KEY_MODE = "MODE";
    private final String PREFS_KEY_MAC = "MAC";
    private final String TAG = "ModeActivity";
    private boolean sdcardMode, usbMode;
    /**
     * Holds the raw name text last decoded from a name frame in readMSG, before it is split on the
     * underscore.
     */
    private String deviceName;
    /**
     * Set to this in onCreate; no method shown here reads it.
     */
    private Context mContext;

    /**
     * Assigned only in setMode, case 3, for PTS2K25 units, where it posts the delayed source
     * check; each such mode change replaces the reference with a new Handler.
     */
    private Handler handler;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered.
     */
    private BluetoothChangeStateListener listener;

    public static final String PREFS_KEY_FILESUM = "SONG_FILESUM";
    public static final String PREFS_KEY_SONG = "SONG_NUMBER";
    public static final String PREFS_KEY_FOLDER = "FOLDER_NUMBER";


    /**
     * Android creates activities through a public no-argument constructor; this one adds nothing
     * to that, and all setup happens in onCreate.
     */
    public ModeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        mContext = this;
        // This action string is the value of BluetoothAdapter.ACTION_STATE_CHANGED, so the
        // receiver hears the adapter being switched on or off.
        IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        // The receiver is given this activity as its listener, so adapter state changes end in
        // onBluetoothChangeState below.
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, filter);

        // Chosen from Constans.DEVICE_NAME as it is now; when no name frame has arrived yet, the
        // switch keeps the generic ModeFragment, and setMode reloads the selection screen on the
        // first mode report while currentMode is still 0.
        loadSelectionModeFragment();
    }

    /** This screen shows the model's own mode list, which onCreate picks, instead of ModeFragmentDark. */
    @Override
    protected void loadModeFragment() {
    }

    @Override
    public void onBluetoothChangeState(String status) {
        // Only the exact, case-sensitive status "disconnected" causes any action; any other status
        // is only logged.
        Log.e(TAG, "onBluetoothChangeState: "+status);
        if (status.equals("disconnected")){
            // Both radio and song playback are paused before the screen closes, so nothing keeps
            // playing once the unit is gone.
            MusicPlayer.pauseRadio();
            MusicPlayer.pausePlaySong();
            // The notification is closed only when the saved mode is 3 and the saved source type
            // is 132, the same pair that makes setMode show BluetoothFragment.
            if (PreferencesUtility.getMode() == 3) {
                if (PreferencesUtility.getSourceType() == 132) {
                    MusicPlayer.closeNotification();
                }
            }
            // finish leads to onDestroy, which stops the Bluetooth service, unregisters the
            // receiver and resets currentMode to 0.
            finish();
        }
    }

    @Override
    public void onResume(){
        // Resume sends up to two requests, and both are sent before super.onResume runs.
        Log.e(TAG, "onResume: pass");
        // While the static flag requestAllSong of USBSDListActivity is true, the PTM request is
        // skipped, but the getmode request below is still sent.
        if (!USBSDListActivity.requestAllSong) {
            // state 3: connected
            if(bluetoothService != null && bluetoothService.getState() == 3) {
                // Modes 1 and 2 are the ones setMode maps to the SD-card and USB now-playing
                // fragments; in any other mode no PTM request goes out.
                if (currentMode == 1 || currentMode == 2) {
                    sendmessage(Constants.request_ptm, TAG);
                    Log.e("Main Activity", "Start PTM");
                }
            }
        }
        if (bluetoothService != null){
            // Sent whenever a service object exists, without the connected-state check above; the
            // reply comes back through readMSG, and setMode rebuilds the screen only when the
            // reported mode differs from currentMode, so resuming in the same mode keeps the
            // current fragment.
            sendmessage(Constants.getmode, TAG);
        }
        super.onResume();
    }

    private void setupToolbar() {

    }

    /**
     * Builds the mode-selection fragment for the current model, passes the MAC address to it and
     * puts it in the container under the FRAGMENT_MODE tag.
     */
    private void loadSelectionModeFragment(){
        FragmentTransaction f;
        f = getSupportFragmentManager().beginTransaction();
        // Kept for any name the switch does not list, such as a name that has not been received
        // yet.
        Fragment fragment = new ModeFragment();

        Log.e(TAG, "loadSelectionModeFragment: "+Constans.DEVICE_NAME );
        // A string switch matches with equals, so names here must match exactly in case, unlike
        // the many equalsIgnoreCase checks in setMode; "PAS8B28" and "PAS8C28" share one fragment,
        // as do "PHT230" and "PHT225".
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
        // bluetoothMacAddress comes from the superclass; the fragment reads it under the key
        // "DEVICE_MAC", and mode 17 in setMode builds the same bundle.
        bundle.putString("DEVICE_MAC",bluetoothMacAddress);
        fragment.setArguments(bundle);
        // The replace is not added to the back stack, and commit only schedules the transaction,
        // so the new fragment is in the container after the main thread runs it, not right after
        // this call.
        f.replace(R.id.container_fragment,fragment,FRAGMENT_MODE).commit();
    }
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            Fragment currFrag = manager.findFragmentById(R.id.container_fragment);
            Log.e(TAG,
                    "getListener: " + currFrag + " ");

            // An empty container means no fragment is shown; a unit connected over SPP gets the
            // selection screen back, otherwise the activity closes.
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
               // The internet radio screen gets first chance to handle back; when
               // goBackListStation returns false the stack is popped, and when it returns true
               // nothing more is done here.
               if (currFrag.getTag() == FRAGMENT_INTERNET_RADIO){
                   InternetRadioFragment internetRadioFragment = (InternetRadioFragment) currFrag;
                   if (!internetRadioFragment.goBackListStation()){
                       manager.popBackStack();
                   }
               }else if (currFrag.getTag() == FRAGMENT_MODE){
                   finish();
               }else{
                   // Any other source fragment is popped, returning to whatever the back stack
                   // holds beneath it.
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
        // The listener is built fresh on each call and holds no state of its own; everything it
        // reads comes from the FragmentManager and the activity at the time the stack changes.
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
                        // onResume is called directly, outside the FragmentManager lifecycle, so
                        // the fragment's resume code runs again after each stack change even
                        // though the fragment is already resumed.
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
        // Only logs; no connection or playback state is changed on pause.
        Log.e(TAG, "onPause: pass");
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        // The service is stopped and set to null, so later null checks such as the one in onResume
        // skip any further sends.
        if (bluetoothService != null) {
            bluetoothService.stop();
            bluetoothService =  null;
        }
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(listener);

        MusicPlayer.pauseRadio();
        // Resetting to 0 makes the next mode report pass setMode's comparison and reload the
        // selection screen, since 0 is the value setMode treats as "no mode yet".
        currentMode = 0;
        super.onDestroy();
    }




    @Override
    protected void readMSG(byte[] m) {
        // Frame layout as read here: byte 2 is a length, byte 3 the command, byte 4 a sub-code and
        // byte 5 the first data byte; command and sub-code pairs not listed below are ignored.
        byte cmd = m[3];
        byte mode = m[4];
        Log.e(TAG, "mode : "+bytesToHex(m));
        if (cmd == ((byte) 0x81) && mode == ((byte) 0x03)) {
            int nMajorMode = hexToInt(m[5]);
            Log.e(TAG, "1: "+nMajorMode );
            // setMode must run before currentMode is assigned: it only acts when the new mode
            // differs from currentMode, so with the order reversed every report would look
            // unchanged and the screen would never switch.
            setMode(nMajorMode);
            currentMode = nMajorMode;
            lastMode = nMajorMode;
            // new Handler() binds to the calling thread's Looper; one second after this kind of
            // mode report a volume status request is sent, while the 0x02 sub-code below sends
            // none.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendmessage(Constants.volstatus, TAG);
                }
            },1000);
        } else if (cmd == ((byte) 0x81) && mode == ((byte) 0x02)) {
            int nMajorMode = hexToInt(m[5]);
            // Same order as above: setMode first, then currentMode and lastMode, but without the
            // delayed volume request.
            setMode(nMajorMode);
            currentMode = nMajorMode;
            lastMode = nMajorMode;
        } else if (cmd == ((byte) 0x8B) && mode == ((byte) 0x01)) {
            // The name bytes run from index 9 up to, but not including, len + 5; for example len
            // 14 copies indices 9 to 18, ten bytes.
            int len = hexToInt(m[2]);
            Log.e(TAG, "length : "+len);
            // A length of 0 leaves the stored names unchanged.
            if (len != 0) {
                byte[] value_false = Arrays.copyOfRange(m, 9, len + 5);
                // new String(byte[]) decodes with the platform default charset, which on Android
                // is UTF-8.
                deviceName = new String(value_false);
                Log.e(TAG, "nama dari set: "+deviceName );
                // Text before the first underscore becomes the model name and text after it the
                // software type; for example "PAS79_A1" gives DEVICE_NAME "PAS79" and
                // SOFTWARE_TYPE "A1", and any further parts are not used.
                if (deviceName.contains("_")) {
                    String name[] = deviceName.split("_");
                    // CONNECTED_DEVICE_NAME is copied from the superclass field only in this
                    // branch; a name without an underscore leaves it as it was.
                    Constans.CONNECTED_DEVICE_NAME = connectedDeviceName;
                    Constans.DEVICE_NAME = name[0];
                    Constans.SOFTWARE_TYPE = name[1];
                    Log.e(TAG, "nama split: " + name[0]);
                    // setMode reads the model name from both Constans.DEVICE_NAME and
                    // PreferencesUtility.getDeviceName in different branches; both are set here to
                    // the same value, which keeps those checks in agreement.
                    PreferencesUtility.setDeviceName(name[0]);
                    Log.e(TAG, "nama dari set pref: "+PreferencesUtility.getDeviceName());
                } else {
                    Constans.DEVICE_NAME = deviceName;
                    PreferencesUtility.setDeviceName(deviceName);
                }
            }
        } else if (cmd == ((byte) 0x8B) && mode == ((byte) 0x21)){
            // The version is the single value decoded from byte 5; it is stored in Constans and
            // not used further in this class.
            int ver = hexToInt(m[5]);
            Constans.SOFTWARE_VERSION = ver;
        }
    }

    /**
     * Switches the screen to the fragment for a reported mode; it does nothing when nMode equals
     * currentMode, and it never assigns currentMode itself, so each caller sets it right after
     * this returns.
     */
    private void setMode(int nMode) {
        Log.e(TAG, "mode : "+nMode+" vs current mode : "+currentMode);

        if (nMode != currentMode) {

            // Leaving mode 17, the power case below, sets BAZZOKE_ON; the flag is only set to true
            // here, never cleared.
            if (currentMode == 17){
                Constans.BAZZOKE_ON = true;
            }

            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                Fragment currFrag = manager.findFragmentById(R.id.container_fragment);
                Log.e(TAG, "setMode-currflag: " + currFrag+" -- "+currentMode);

                // The first report after connect, when currentMode is 0, picks the selection
                // screen again: the model name (asked for before the mode) is known only now.
                if (currentMode == 0) {
                    loadSelectionModeFragment();
                } else if (currFrag != null) {
                    // When the selection screen is not being reloaded, the fragment already shown
                    // gets its onResume run directly before the switch below replaces it.
                    currFrag.onResume();
                }

            }
            Log.e(TAG, "nama dan mode : " + Constans.DEVICE_NAME + " : " + nMode);
            // Each case follows the same pattern: status requests go out through sendmessage, a
            // fragment is chosen from the model name, changeFragment shows it under a tag, and the
            // mode number is saved in preferences; adding a model means adding a branch in each
            // case that applies to it and a case in loadSelectionModeFragment.
            switch (nMode) {
                case 1:
                    sendmessage(Constants.volstatus, TAG);
                    sendmessage(Constants.set_bazzlight, TAG);
                    sendmessage(Constants.playstatus, TAG);

                    // The PTM request is sent on entry to mode 1 for every model, in addition to
                    // the one onResume sends for modes 1 and 2.
                    sendmessage(Constants.request_ptm, TAG);
                    Fragment fragSDCard = null;
                    // A case-sensitive three-letter prefix check, so any name starting with "PMA",
                    // such as "PMA9310", gets the generic now-playing fragment.
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        fragSDCard = new USBSDNowPlaying();
                    } else {
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15")) {
                            fragSDCard = new PAS2A15_USBSDNowPlaying();
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")) {
                            fragSDCard = new XPAS_PRO15_USBSDNowPlaying();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF2")) {
                            // PASPROF2 and PTS2K25 also ask for the mic priority before their
                            // fragment is built; the same holds in the other cases that list them.
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragSDCard = new PAS_PROF2_USBSDNowPlaying();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")) {
                            sendmessage(Constants.get_MicPriority, TAG);
                            fragSDCard = new PTS2K25_USBSDNowPlaying();
                        }else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22")) {
                            fragSDCard = new PAS_8B22_USBSDNowPlaying();
                        }
                    }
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
                        // The first five checks in this case compare the name from preferences
                        // exactly, and the rest use Constans.DEVICE_NAME; readMSG sets both to the
                        // same value.
                        if (PreferencesUtility.getDeviceName().equals("PAS22")) {
                            // PAS22 is the only model in this case that also asks for the
                            // equalizer setting.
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
                    // The A2DP connection is requested before the source type decides the
                    // fragment; source type 132 shows BluetoothFragment, 134 shows
                    // InternetRadioFragment, and any other value shows nothing new and does not
                    // save mode 3.
                    connA2dp();
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")){
                        // For PTS2K25 a progress dialog is shown and the source type is read when
                        // the Runnable runs, two seconds later, not at the moment of the mode
                        // report.
                        progressBar.setMessage("Waiting");
                        progressBar.show();
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PreferencesUtility.getSourceType() == 132) {
                                    changeFragment(new BluetoothFragment(), null, FRAGMENT_BLUETOOTH);
                                    PreferencesUtility.setMode(3);
                                } else if (PreferencesUtility.getSourceType() == 134) {
                                    changeFragment(new InternetRadioFragment(), null, FRAGMENT_INTERNET_RADIO);
                                    PreferencesUtility.setMode(3);
                                }
                                // The dialog is dismissed whatever source type was found,
                                // including one that matched neither branch.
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
                    // Every model asks for volume and current radio status on entering mode 5; the
                    // light request depends on the model, and XL2910, PASPROF2 and PAS8B22 do not
                    // send it here.
                    sendmessage(Constants.getcurstatus_radio, TAG);
                    Fragment fragFM = null;
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
                        // PMA names get the generic radio fragment, the same prefix rule as in
                        // modes 1 and 2.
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
                    // Line-in fragments are shared with other modes for several models: PHT730
                    // reuses its optical fragment, and PASPROF2 and PTS2K25 use the same combined
                    // fragment in modes 6, 7 and 8.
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
                    // Several models reuse their line-in fragment for mode 7; XL2910, for example,
                    // shows XL2910_LineInFragment in both modes 6 and 7.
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
                            // Only PASPROF2 logs an extra entry in this case; the fragment it
                            // shows is the same one used in its modes 6 and 8.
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
                    // For names starting with "PMA", no fragment is created in this case.
                    Fragment fragOpt = null;
                    if (Constans.DEVICE_NAME.substring(0, 3).equals("PMA")) {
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
                            // PHT730 reuses the fragment it shows for line-in in mode 6.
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
                    // The power case sets BAZZOKE to 1 and shows the generic ModeFragment with the
                    // MAC address, but does not save the mode in preferences, so the saved mode
                    // stays the previous one.
                    Constans.BAZZOKE = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("DEVICE_MAC", bluetoothMacAddress);
                    // Because this fragment carries the FRAGMENT_MODE tag, a back press while it
                    // is shown closes the activity.
                    changeFragment(new ModeFragment(), bundle, FRAGMENT_MODE);
                    break;
                case 20:
                    Log.e(TAG, "Mode DVD");
                    sendmessage(Constants.volstatus, TAG);
                    Fragment framentDVD = null;
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                        sendmessage(Constants.set_bazzlight, TAG);
                        sendmessage(Constants.get_equalizer, TAG);
                        // XL2910 is the only model here that also asks for the DVD PTM status.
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
                    // The tape fragment is the XL2910 one for every model name.
                    sendmessage(Constants.get_equalizer, TAG);
                    sendmessage(Constants.volstatus, TAG);
                    sendmessage(Constants.set_bazzlight, TAG);
                    changeFragment(new XL2910_TapeFragment_x(), null, FRAGMENT_TAPE);
                    PreferencesUtility.setMode(21);
                    break;
                case 22:
                    sendmessage(Constants.get_equalizer, TAG);
                    sendmessage(Constants.volstatus, TAG);
                    // The smart fragment is the PHT730 one for every model name.
                    changeFragment(new PHT_730_SmartFragment(), null, FRAGMENT_SMART);
                    PreferencesUtility.setMode(22);
                    break;
                default:
                    // Any mode number without a case closes the activity; for example a report of
                    // 4, or of 0 while currentMode is nonzero, reaches this line.
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult1: "+resultCode);
        // The request code is not checked, so an OK result from any child activity is handled the
        // same way, and any other result code is ignored.
        if (resultCode == Activity.RESULT_OK){
            boolean GOHOME = data.getBooleanExtra("gohome", false);
            if (GOHOME){
                // Returning home reloads the selection screen and leaves currentMode unchanged.
                loadSelectionModeFragment();
            }else{
                // A result without a "mode" extra gives 0; if currentMode is nonzero, setMode(0)
                // reaches the default case and the activity closes, and if currentMode is already
                // 0 nothing happens.
                int mode = data.getIntExtra("mode", 0);
                Log.e(TAG, "onActivityResult2: "+mode );
                setMode(mode);
                // Assigned after setMode for the same reason as in readMSG: setMode compares the
                // new mode against the old value.
                currentMode = mode;
            }
        }
    }



}
