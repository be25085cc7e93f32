/*
 * Shows the stations saved in the local database as favorites, using the same StationAdapter list
 * as the browse screen. The list is read in onCreateView and read again on every onResume, so
 * stations added or removed while another screen was open appear when this one returns.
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
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;

import java.util.ArrayList;
import java.util.List;

public class FavoriteStationFragment extends Fragment {

    private static String TAG = "BrowseStationFragment";
    private RecyclerView mRecycleStation;
    private StationAdapter mStationAdapter;
    private List<String> mHistoryURL;
    private DBHelper dbhelper;
    private List<Station> mListFav;

    public FavoriteStationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHistoryURL = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_favorite_station, container, false);
        dbhelper = new DBHelper(getContext());

        // The adapter exists only when the root view is a RecyclerView, and getData relies on it.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            mRecycleStation = (RecyclerView) view;
            mRecycleStation.setLayoutManager(new LinearLayoutManager(context));
            mStationAdapter = new StationAdapter(getActivity());
            mStationAdapter.setHasStableIds(true);
            mRecycleStation.setAdapter(mStationAdapter);

            getData();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Replaces the adapter's contents with all rows from DBHelper.getAllIRStation. The cast needs
     * that method to return an ArrayList; any other List type would throw ClassCastException.
     */
    private void getData() {
        mListFav = dbhelper.getAllIRStation();
        mStationAdapter.updateListStation((ArrayList<Station>) mListFav);
    }



}
