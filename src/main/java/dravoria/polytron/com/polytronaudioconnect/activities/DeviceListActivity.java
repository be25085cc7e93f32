/*
 * Chooses which device-list fragment fills container_home and starts the speaker screen once a
 * device address is known. On creation it registers a receiver that closes the screen when
 * Bluetooth turns off, and it shows the paired list only if the database holds a paired count
 * above zero and the adapter is on; otherwise it shows on-boarding. A successful request back
 * through onActivityResult either re-runs that choice against the bonded devices or takes a
 * scanned MAC address, checks and normalises it, and opens DarkModeActivity. The static adapter
 * and DBHelper are set in onCreate and read by the static getPairedDeviceSize.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList.Dark_ScanDeviceOnboarding;
import dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList.Dark_ScanDevice_ScanningFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList.PairedDeviceFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceListActivity extends AppCompatActivity {

    /**
     * Return Intent extra
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address",
            EXTRA_IS_SPP = "IS_SPP";
    /**
     * Tags given to changeFragment; each selects how the fragment is placed and also becomes its
     * tag in the fragment manager.
     */
    public static final String FRAGMENT_ON_BOARDING = "onboarding_fragment",
            FRAGMENT_DEVICE_PAIRED = "device_paired_fragment",
            FRAGMENT_SEARCH = "search_fragment";
    /**
     * Member fields
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Static and assigned only in onCreate, so getPairedDeviceSize works only after an instance of
     * this activity has been created.
     */
    private static DBHelper dbHelper;
    private static long back_pressed;
    /**
     * Request code that onActivityResult matches to read a scanned address from
     * ScanBarcodeActivity.
     */
    public static final int REQUEST_CAMERA = 2;

    private Boolean isSPP;
    private String macConnected, bluetoothMacAddress;
    private Context mContext;
    private BluetoothDevice device;

    public static final int RESULT_CAMERA = 2;
    private FragmentTransaction ft;

    private static final String TAG = "DeviceListActivity";
    /**
     * Closes this screen when Bluetooth is switched off
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A missing state falls back to ERROR, which matches no case, so only STATE_OFF has
            // any effect.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        finish();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                }
            }
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Log.e(TAG, "onBackPressed total: " + fm.getBackStackEntryCount());
        if (fm != null){
          // One entry means only the first fragment added in onCreate is left, so the activity
          // finishes instead of popping it and leaving container_home empty. For example,
          // on-boarding then search gives two entries, so back pops search and returns to
          // on-boarding.
          if (fm.getBackStackEntryCount() == 1){
              finish();
          }else{
              super.onBackPressed();
          }
        }
    }

    /**
     * The arguments bundle is attached before the transaction is committed, and every committed
     * transaction is put on the back stack that onBackPressed counts.
     */
    public void changeFragment(Fragment fragment, Bundle data, String fragmentTag) {
        ft = getSupportFragmentManager().beginTransaction();
        if (data != null) {
            fragment.setArguments(data);
        }

        Log.e(TAG, "changeFragment: "+ fragmentTag);
        // Search replaces whatever container_home holds. commitAllowingStateLoss does not throw if
        // the activity state was already saved.
        if (fragmentTag.equals(FRAGMENT_SEARCH)) {
            ft.replace(R.id.container_home, fragment, fragmentTag);
            ft.addToBackStack(null);
            ft.show(fragment);

            ft.commitAllowingStateLoss();
        } else if (fragmentTag.equals(FRAGMENT_ON_BOARDING)) {
            ft.addToBackStack(null);
            ft.add(R.id.container_home, fragment, fragmentTag);
            ft.show(fragment);

            ft.commit();
        } else {
            // A tag other than the three constants gets no commit, so the screen does not change.
            if (fragmentTag .equals (FRAGMENT_DEVICE_PAIRED)){
                ft.addToBackStack(null);
                ft.add(R.id.container_home, fragment, fragmentTag);
                ft.show(fragment);

                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Counts bonded devices whose name the database recognises. The DetailBluetooth objects are
     * built but only the list size is returned.
     */
    public static int getPairedDeviceSize() {
        ArrayList<DetailBluetooth> mPairedDevicesArrayList = new ArrayList<>();
        for (BluetoothDevice mDevice : mBluetoothAdapter.getBondedDevices()) {
            // The lookup is by device name, so two bonded devices with a known name are both
            // counted.
            boolean deviceExist = dbHelper.getDevice(mDevice.getName());
            if (deviceExist) {
                DetailBluetooth object = new DetailBluetooth();
                object.setMac(mDevice.getAddress());
                object.setName(mDevice.getName());
                object.setType(mDevice.getBluetoothClass().getDeviceClass());
                object.setmBluetoothDevice(mDevice);
                mPairedDevicesArrayList.add(object);
            }
        }

        return mPairedDevicesArrayList.size();
    }

    /**
     *  Check if there is a paired device
     */
    private void initBluetoothNew() {
        // Stop any discovery still in progress
        if (mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();

        // Show the paired list if a known device is bonded, otherwise start searching
        if (getPairedDeviceSize() > 0) {
            // A bonded device known to the database opens the paired list; with none, scanning
            // starts instead.
            Log.e(TAG, "paired device : " + getPairedDeviceSize());
            pairedDeviceFragment();
        } else {
            Log.e(TAG, "search device");
            searchDeviceFragment();
        }
    }

    private void onBoardingFragment() {
        Dark_ScanDeviceOnboarding onboardingFragment = new Dark_ScanDeviceOnboarding();
        changeFragment(onboardingFragment, null, FRAGMENT_ON_BOARDING);
    }

    private void pairedDeviceFragment() {
        PairedDeviceFragment pairedDeviceFragment = new PairedDeviceFragment();
        changeFragment(pairedDeviceFragment, null, FRAGMENT_DEVICE_PAIRED);
    }

    private void searchDeviceFragment() {
        Dark_ScanDevice_ScanningFragment scanningFragment = new Dark_ScanDevice_ScanningFragment();
        changeFragment(scanningFragment, null, FRAGMENT_SEARCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();
        registerReceiver(broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        setContentView(R.layout.activity_main_new);

        dbHelper = new DBHelper(this);
        Constans.FROMCHANGEDEVICE = true;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // This count comes from the database, not from the adapter's bonded set, so a stored
        // pairing with Bluetooth off still leads to on-boarding.
        int countPairedDevice = dbHelper.getCountBluetoothPair();

        if (countPairedDevice > 0){
            if (mBluetoothAdapter.isEnabled()){
                pairedDeviceFragment();
            }else{
                onBoardingFragment();
            }
        }else{
            onBoardingFragment();
        }
    }

    /**
     * Needs six two-digit hex groups split by ':' or '-', and separators may be mixed. For
     * example, "00:1a-2B:3c:4D:5e" passes, while "001A2B3C4D5E" and a five-group address fail.
     */
    public boolean macValidate(String bluetoothMacAddress) {
        String MAC_PATTERN = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
        Pattern pattern = Pattern.compile(MAC_PATTERN);
        return pattern.matcher(bluetoothMacAddress).find();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "request code: "+requestCode + " result code : "+resultCode);
        switch (requestCode){
            // Bluetooth enable request
            case 65537:
                if (resultCode == RESULT_OK) {
                    // Only an OK result re-checks bonded devices, and any other result leaves the
                    // current fragment in place.
                    initBluetoothNew();
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The address arrives as an extra from ScanBarcodeActivity under its own key.
                    String mac = data.getExtras().getString(ScanBarcodeActivity.EXTRA_DEVICE_ADDRESS);
                    if (macValidate(mac)) {
                        // getRemoteDevice is only reached after macValidate passes, and the address
                        // is put into uppercase colon-separated form before it is given to it.
                        mac = mac.toUpperCase(Locale.US).replace('-', ':');
                        device = mBluetoothAdapter.getRemoteDevice(mac);

                        Intent darkModeActivity = new Intent(DeviceListActivity.this, DarkModeActivity.class);
                        // Whether the device is SPP is looked up by the name of the remote device.
                        // Both branches pass the same normalised address and differ only in the
                        // flag.
                        if (dbHelper.getIsSppDevice(device.getName())) {
                            darkModeActivity.putExtra(EXTRA_DEVICE_ADDRESS, mac);
                            darkModeActivity.putExtra(EXTRA_IS_SPP, true);
                        } else {
                            darkModeActivity.putExtra(EXTRA_DEVICE_ADDRESS, mac);
                            darkModeActivity.putExtra(EXTRA_IS_SPP, false);
                        }
                        // Saved as SearchingDeviceAdapter saves a scanned pick, so the speaker's screen knows its model.
                        dbHelper.setBluetoothName(mac, device.getName());
                        startActivity(darkModeActivity);

                    } else {
                        // An address that fails the pattern shows a toast and starts nothing.
                        Toast.makeText(DeviceListActivity.this, "BT Address not valid", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering is discarded so that destruction still completes.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){}
    }
}
