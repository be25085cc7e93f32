/*
 * Onboarding screen that decides where scanning starts. When the scan button is tapped, the GPS
 * provider is checked first; if it is off, a dialog offers the system location settings. If GPS is
 * on but Bluetooth is off, the system enable-Bluetooth request is shown. With both on, the host
 * DeviceListActivity is asked to show the paired-device list when it reports paired devices, or
 * the scanning fragment otherwise. The back button finishes the host activity, and the host must
 * be a DeviceListActivity because its context is cast to that type.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;

public class Dark_ScanDeviceOnboarding extends Fragment {


    private AppCompatButton tv_scandevice;
    private View view;
    private ImageButton imgbutton_back;
    private boolean isPaired = false;

    /**
     * Request code sent with the system enable-Bluetooth intent.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set in onCreateView from the default adapter, which is null on hardware without Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Shows a dialog instead of a runtime permission request: the positive button opens the system
     * location source settings, and the negative button only dismisses the dialog.
     */
    private void locationPermission() {
        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle(getResources().getString(R.string.warning))
                .setMessage(getResources().getString(R.string.location_permission))
                .setPositiveButton(getResources().getString(R.string.connect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentOpenLocationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intentOpenLocationSettings);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Only the GPS provider is checked, so a device with network location on but GPS off returns
     * false. getContext is non-null only while the fragment is attached.
     */
    public boolean CheckGpsStatus() {

        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return GpsStatus;

    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_darkscandeviceonboarding, container, false);
        tv_scandevice = view.findViewById(R.id.tv_scandevice);
        imgbutton_back = view.findViewById(R.id.imgbutton_back);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        imgbutton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });

        tv_scandevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean gps_enabled;
                gps_enabled = CheckGpsStatus();
                if(gps_enabled){


                    // When Bluetooth is off, this tap ends with the system request; the next
                    // fragment is chosen only on a later tap made while Bluetooth is on.
                    if(!mBluetoothAdapter.isEnabled()){
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }else{
                        // The tag strings "device_paired_fragment" and "search_fragment" are
                        // passed through to changeFragment along with the new fragment.
                        if (DeviceListActivity.getPairedDeviceSize() > 0) {
                            ((DeviceListActivity)getContext()).changeFragment(new PairedDeviceFragment(),null,"device_paired_fragment");
                        } else {
                            ((DeviceListActivity)getContext()).changeFragment(new Dark_ScanDevice_ScanningFragment(),null,"search_fragment");
                        }
                    }


                }else{
                    locationPermission();
                }
            }
        });


        return view;
    }


}
