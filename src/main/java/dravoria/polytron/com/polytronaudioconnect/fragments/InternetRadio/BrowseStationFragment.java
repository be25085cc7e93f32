/*
 * Lists internet radio stations starting from the TuneIn root. onCreateView sets up a RecyclerView
 * with a StationAdapter and starts a TuneInAsyncTask, which reports the parsed stations back
 * through parseResponse. Moving back through the list is handed to the adapter via
 * goBackListStation.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.StationAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.TuneInAsyncTask;
import dravoria.polytron.com.polytronaudioconnect.listeners.TuneInResponseListener;
import dravoria.polytron.com.polytronaudioconnect.models.Station;

import java.util.ArrayList;
import java.util.List;

public class BrowseStationFragment extends Fragment implements TuneInResponseListener {

    private static String TAG = "BrowseStationFragment";
    private RecyclerView mRecycleStation;
    private StationAdapter mStationAdapter;
    private List<String> mHistoryURL;

    public BrowseStationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHistoryURL = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_browse_station, container, false);

        // The rest of the setup runs only when the layout's root is the RecyclerView; otherwise
        // the adapter stays null and the other methods cannot use it.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            mRecycleStation = (RecyclerView) view;
            mRecycleStation.setLayoutManager(new LinearLayoutManager(context));
            mStationAdapter = new StationAdapter(getActivity());
            mStationAdapter.setHasStableIds(true);
            mRecycleStation.setAdapter(mStationAdapter);

            // Starts the asynchronous fetch of the root listing, with this fragment as the
            // listener that receives the result.
            new TuneInAsyncTask(this).execute(TuneInAsyncTask.rootUrl());
        }

        return view;
    }

    /**
     * Returns the adapter's answer unchanged, so it can only be called after onCreateView has
     * created the adapter.
     */
    public boolean goBackListStation() {
        return mStationAdapter.goBackListStation();
    }

    @Override
    public void parseResponse(List<Station> listStations) {
        // A null list leaves the current entries on screen.
        if (listStations != null) {
            mStationAdapter.updateListStation(listStations);
        }
    }
}
