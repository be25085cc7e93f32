/*
 * Shows the saved, bonded devices in a checkbox list and, on delete, removes the row that
 * DeleteAdapter last reported through itemPos from both the database and the shown list. The same
 * list object is handed to the adapter, so removing from it and then notifying keeps the rows and
 * the data in step.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.DeleteAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;

import java.util.ArrayList;

/**
 * The saved devices with a checkbox each; delete removes the checked one from the database.
 */
public class DeleteFragment extends Fragment {

    private static final String TAG = "DeleteFragment";
    private View view;
    private RecyclerView mRecyclerView;
    private DeleteAdapter mDeleteAdapter;
    private DBHelper dbHelper;
    ArrayList<DetailBluetooth> pairedDevice = new ArrayList<>();
    /**
     * Row of the checkbox clicked last, set by DeleteAdapter.
     */
    public int itemPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_delete, container, false);
        dbHelper = new DBHelper(getContext());
        // Uses the same bonded-and-saved filter as the device list, so the rows match those
        // PairedDeviceFragment showed.
        pairedDevice = PairedDeviceFragment.getPairedDevices(dbHelper);

        // The fragment itself is passed so the adapter can write itemPos when a checkbox is
        // clicked.
        mDeleteAdapter = new DeleteAdapter(this, pairedDevice, dbHelper);
        mRecyclerView = view.findViewById(R.id.delete_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mDeleteAdapter);

        view.findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter sets itemPos on unchecking too, so the row must still be selected.
                if (itemPos >= 0 && itemPos < pairedDevice.size() && pairedDevice.get(itemPos).isSelected()) {
                    Log.e(TAG, "delete: " + pairedDevice.get(itemPos).getMac());
                    // Deletes by MAC first, then drops the row, then resets itemPos, so a second
                    // tap without a new check does nothing.
                    dbHelper.deleteBluetooth(pairedDevice.get(itemPos).getMac());
                    pairedDevice.remove(itemPos);
                    itemPos = -1;
                    mDeleteAdapter.notifyDataSetChanged();
                }
            }
        });

        view.findViewById(R.id.delete_fragment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the transaction that opened this screen, returning to the one beneath it.
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }
}
