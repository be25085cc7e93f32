/*
 * Builds the device list from the phone's bonded devices, keeping only those whose MAC has a name
 * in the database, and hands it to PairedDeviceAdapter. getPairedDevices is shared with
 * DeleteFragment, so both screens show the same rows. The three buttons move between screens: add
 * asks DeviceListActivity to swap in the search screen, delete puts DeleteFragment in place of
 * this one on the back stack, and back either leaves the activity or pops one entry.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.PairedDeviceAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;

import java.util.ArrayList;

/**
 * Lists the bonded devices that the database has saved. A tap on a row is handled by
 * PairedDeviceAdapter; add opens the search screen and delete the delete list.
 */
public class PairedDeviceFragment extends Fragment {

    private View view;
    private RecyclerView mRecyclerView;
    private PairedDeviceAdapter mPairedDeviceAdapter;
    private DBHelper dbHelper;
    private ImageButton imgbutton_back;
    ArrayList<DetailBluetooth> pairedDevice = new ArrayList<>();

    /**
     * Bonded devices whose MAC has a saved name, built like DeviceListActivity.getPairedDeviceSize.
     */
    static ArrayList<DetailBluetooth> getPairedDevices(DBHelper dbHelper) {
        ArrayList<DetailBluetooth> mPairedDevicesArrayList = new ArrayList<>();
        for (BluetoothDevice mDevice : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // The saved name serves only as a filter: a bonded device that was never saved is left
            // out, and a saved device that is no longer bonded is never reached, since the loop
            // walks bonded devices only.
            if (!dbHelper.getNameBluetooth(mDevice.getAddress()).isEmpty()) {
                DetailBluetooth object = new DetailBluetooth();
                object.setMac(mDevice.getAddress());
                // The row shows the name the device reports over Bluetooth, not the name saved in
                // the database.
                object.setName(mDevice.getName());
                // The device class as an int, as BluetoothClass.getDeviceClass gives it.
                object.setType(mDevice.getBluetoothClass().getDeviceClass());
                object.setmBluetoothDevice(mDevice);
                mPairedDevicesArrayList.add(object);
            }
        }
        return mPairedDevicesArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_paired_device, container, false);
        dbHelper = new DBHelper(getContext());
        pairedDevice = getPairedDevices(dbHelper);

        // The host activity must be an AppCompatActivity, or this cast throws.
        mPairedDeviceAdapter = new PairedDeviceAdapter(pairedDevice, dbHelper, (AppCompatActivity) getActivity());
        mRecyclerView = view.findViewById(R.id.paired_devices);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mPairedDeviceAdapter);

        // The switch is left to DeviceListActivity.changeFragment, called with no arguments and
        // the search tag, rather than done as a transaction here.
        view.findViewById(R.id.add_device_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DeviceListActivity) getActivity()).changeFragment(new SearchDeviceFragment(), null, DeviceListActivity.FRAGMENT_SEARCH);
            }
        });

        view.findViewById(R.id.delete_device_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaced rather than added, so going back rebuilds this list without the
                // devices removed there.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new DeleteFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        imgbutton_back = view.findViewById(R.id.imgbutton_back);
        imgbutton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // With exactly one back-stack entry the whole activity is finished instead of
                // popping it; with two or more, e.g. this list above an earlier screen, one entry
                // is popped.
                if (fm.getBackStackEntryCount() == 1) {
                    getActivity().finish();
                } else {
                    fm.popBackStack();
                }
            }
        });

        return view;
    }
}
