/*
 * Shows the radio stations stored with source "FAV" in a ListView, passing the current frequency
 * from preferences to the adapter; it shares its layout and adapter with the all-stations screen
 * and differs only in the source filter.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.ListRadioAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.util.List;

public class FavoriteStation_RadioFragmentDark extends Fragment {

    private View view;
    private ListView listViewRadio;
    private DBHelper dbHelper;
    private List<radio> listRadio;
    private String freq;
    /**
     * An empty public constructor lets the framework recreate the fragment after configuration
     * changes or process restore.
     */
    public FavoriteStation_RadioFragmentDark() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_all_station_favorite_radio_dark, container, false);
        dbHelper = new DBHelper(getContext());
        listViewRadio = (ListView)view.findViewById(R.id.listViewRadio);
        // Read only here, so stations favourited after creation appear only once the view is
        // rebuilt.
        listRadio = dbHelper.getAllDBradiobySource("FAV");
        freq = PreferencesUtility.getFreqNow();
        // The frequency captured at creation stays fixed in this adapter until onCreateView runs
        // again.
        ListRadioAdapter listRadioAdapter = new ListRadioAdapter(listRadio, freq, getContext());
        listViewRadio.setAdapter(listRadioAdapter);
        return view;
    }

}
