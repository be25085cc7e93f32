/*
 * Runs classic Bluetooth discovery and lists found devices that are not bonded and whose name
 * DBHelper.getDevice accepts. onCreateView registers mReceiver for the found, started and finished
 * actions, starts discovery right away, and wires the refresh and back buttons. The receiver adds
 * matches to scanDevice, which SearchingDeviceAdapter displays, and switches between the scanning,
 * blank and failed views. isScanning follows the started and finished broadcasts so a refresh tap
 * is ignored mid-scan. onResume restarts a scan still in progress, and onDestroyView cancels
 * discovery and unregisters the receiver.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.SearchingDeviceAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;

import java.util.ArrayList;

public class Dark_ScanDevice_ScanningFragment extends Fragment {

    /**
     * Built over the same scanDevice list instance, so the list shown on screen changes only by
     * editing scanDevice and then calling notifyDataSetChanged.
     */
    public SearchingDeviceAdapter mSearchingDeviceAdapter;
    private TextView mRefreshButton;
    private TextView mStatusSearch, tv_bluetoothremind, tv_couldnotfind;
    private LinearLayout ly_scanfailed;
    private RecyclerView mRecyclerView;
    private BluetoothAdapter mBtAdapter;
    /**
     * Set in onAttach, which runs before onCreateView, so it is non-null when the layout manager
     * is built.
     */
    private Context mContext;
    private ImageButton imgbutton_back;
    private ImageView iv_scanning, iv_blankscan;
    private DBHelper dbHelper;
    private String TAG = "ScanDevice_ScanningFragment";
    private View view;
    ArrayList<DetailBluetooth> scanDevice = new ArrayList<>();
    /**
     * Set only by the DISCOVERY_STARTED and DISCOVERY_FINISHED broadcasts, not by startDiscovery
     * itself, so it stays false between that call and the started broadcast.
     */
    public boolean isScanning = false;

    /**
     * Does nothing while a scan is running. Otherwise it cancels any discovery in progress,
     * empties the list, refreshes the adapter and starts a new discovery, so results from an
     * earlier scan do not carry over.
     */
    private void searchDevice() {
        if (!isScanning) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            Log.e("searchdevicemiki", "searchDevice before: " + scanDevice.size());
            scanDevice.clear();
            mSearchingDeviceAdapter.notifyDataSetChanged();
            Log.e("searchdevicemiki", "searchDevice after : " + scanDevice.size());
            mBtAdapter.startDiscovery();
        }
    }

    /**
     * true shows the two reminder texts and hides the failed panel and both images; false does the
     * reverse.
     */
    private void changeScan(boolean action) {
        if (action) {
            tv_bluetoothremind.setVisibility(View.VISIBLE);
            tv_couldnotfind.setVisibility(View.VISIBLE);
            ly_scanfailed.setVisibility(View.INVISIBLE);
            iv_blankscan.setVisibility(View.INVISIBLE);
            iv_scanning.setVisibility(View.INVISIBLE);
        } else {
            tv_bluetoothremind.setVisibility(View.INVISIBLE);
            tv_couldnotfind.setVisibility(View.INVISIBLE);
            ly_scanfailed.setVisibility(View.VISIBLE);
            iv_blankscan.setVisibility(View.VISIBLE);
            iv_scanning.setVisibility(View.VISIBLE);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //Device found
                Log.e("searchdevicemiki", "discovery found : ");
                BluetoothDevice mBtDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices are skipped, so only unpaired devices can reach the list.
                if (mBtDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // The scanning image is hidden on the first unbonded device found, even one
                    // the name check below rejects.
                    iv_scanning.setVisibility(View.INVISIBLE);
                    Log.e(TAG, "onReceive: " + mBtDevice.getName() + "\n" + mBtDevice.getAddress());
                    DetailBluetooth detailBluetooth = new DetailBluetooth();
                    String name = mBtDevice.getName();
                    // A device that reports no name is looked up and stored as "UNKNOWN", so
                    // getDevice and setName never receive null.
                    if (name == null) name = "UNKNOWN";

                    // Only devices for which DBHelper.getDevice returns true for the name are
                    // added; all others are dropped.
                    if(dbHelper.getDevice(name)){

                        detailBluetooth.setName(name);
                        detailBluetooth.setMac(mBtDevice.getAddress());
                        // Stores the int device class from BluetoothClass as the type.
                        detailBluetooth.setType(mBtDevice.getBluetoothClass().getDeviceClass());
                        detailBluetooth.setmBluetoothDevice(mBtDevice);

                        //Add the device to the list shown in the RecyclerView
                        scanDevice.add(detailBluetooth);
                        mSearchingDeviceAdapter.notifyDataSetChanged();
                    }

                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // mStatusSearch and tv_bluetoothremind are looked up from the same id, so this
                // text and the visibility changes below act on one TextView.
                mStatusSearch.setText(context.getString(R.string.bluetooth_on_reminder));
                isScanning = true;
                Log.e("searchdevicemiki", "discovery started : ");
                iv_blankscan.setVisibility(View.INVISIBLE);
                ly_scanfailed.setVisibility(View.INVISIBLE);
                iv_scanning.setVisibility(View.VISIBLE);
                tv_bluetoothremind.setVisibility(View.VISIBLE);
                tv_couldnotfind.setVisibility(View.VISIBLE);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.e("searchdevicemiki", "discovery finished : ");
                isScanning = false;
                mSearchingDeviceAdapter.notifyDataSetChanged();
                // An empty result swaps the scanning views for the blank image and failed panel.
                // With at least one device, the visibility stays as it was during the scan and
                // only the status text changes.
                if (mSearchingDeviceAdapter.getItemCount() == 0) {
                    iv_blankscan.setVisibility(View.VISIBLE);
                    ly_scanfailed.setVisibility(View.VISIBLE);
                    iv_scanning.setVisibility(View.INVISIBLE);
                    tv_bluetoothremind.setVisibility(View.INVISIBLE);
                    tv_couldnotfind.setVisibility(View.INVISIBLE);
                }
                mStatusSearch.setText(context.getString(R.string.afterscan));

            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan_device__scanning, container, false);

        // A new DBHelper is created for each view and shared with the adapter.
        dbHelper = new DBHelper(getContext());

        mRefreshButton = view.findViewById(R.id.refresh_scan);
        mStatusSearch = view.findViewById(R.id.tv_bluetoothremind);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // The cast requires the host activity to be an AppCompatActivity.
        mSearchingDeviceAdapter = new SearchingDeviceAdapter(scanDevice, dbHelper, (AppCompatActivity) getContext());
        mRecyclerView = view.findViewById(R.id.scan_result_rv);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        tv_bluetoothremind = view.findViewById(R.id.tv_bluetoothremind);
        tv_couldnotfind = view.findViewById(R.id.tv_couldnotfind);
        ly_scanfailed = view.findViewById(R.id.ly_scanfailed);
        iv_blankscan = view.findViewById(R.id.iv_blankscan);
        iv_scanning = view.findViewById(R.id.iv_scanning);
        imgbutton_back = view.findViewById(R.id.imgbutton_back);

        mRecyclerView.setAdapter(mSearchingDeviceAdapter);

        //Use broadcast receivers to see if the device has been discovered and if the discovery process has been completed
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered on the fragment's context and unregistered through getActivity in
        // onDestroyView; both refer to the host activity.
        getContext().registerReceiver(mReceiver, filter);

        // The first scan is started directly, without the clear step in searchDevice.
        mBtAdapter.startDiscovery();

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDevice();
            }
        });

        imgbutton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    // With one back-stack entry, this screen is treated as the first, so the
                    // activity finishes; otherwise the previous fragment is restored.
                    if (fm.getBackStackEntryCount() == 1) {
                        getActivity().finish();
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        // Discovery is cancelled before unregistering, so a scan does not keep running after the
        // receiver that handles it is gone.
        mBtAdapter.cancelDiscovery();
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Any scan still running when the screen resumes is cancelled and started again with a
        // cleared list.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
            scanDevice.clear();
            mSearchingDeviceAdapter.notifyDataSetChanged();
            mBtAdapter.startDiscovery();
            Log.e(TAG, "discovery :true ");
        } else {
            Log.e(TAG, "discovery :false ");
        }
        Log.e(TAG, "onResume: pass");
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before the superclass call so it is available when onCreateView
        // builds the layout manager.
        mContext = context;
        super.onAttach(context);
    }

}
