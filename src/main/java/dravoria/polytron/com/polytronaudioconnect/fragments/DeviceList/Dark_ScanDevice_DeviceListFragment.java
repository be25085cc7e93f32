/*
 * Fragment that only inflates the fragment_scan_device__device_list layout and returns it; it has
 * no listeners, state or data binding, so everything on that screen comes from the layout alone.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;

public class Dark_ScanDevice_DeviceListFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scan_device__device_list, container, false);
        return view;
    }
}
