/*
 * Reruns a database search on each change of the search field and shows the hits under one header
 * row. The query goes to DBHelper together with the current mode from PreferencesUtility. The
 * adapter receives a list whose first item is a String header and whose other items are file
 * objects.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.SearchUSBSDAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.file;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the USB/SD songs that USBSDListActivity stored in the database by name; a tap on a
 * result plays it on the speaker (SearchUSBSDAdapter).
 */
public class SearchUSBSDActivity extends AppCompatActivity {

    private String TAG = SearchUSBSDActivity.class.getSimpleName();

    private SearchUSBSDAdapter adapter;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The application context keeps the helper from holding on to this activity.
        dbHelper = new DBHelper(getApplicationContext());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_search_song);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchUSBSDAdapter(this);
        recyclerView.setAdapter(adapter);

        EditText editSearch = (EditText) findViewById(R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every keystroke without any delay, including the empty text left
                // after the field is cleared.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void search(String query) {
        Log.e(TAG, "search: " + query);
        List<Object> results = new ArrayList<>();
        // The current mode from PreferencesUtility goes along with the query.
        List<file> songs = dbHelper.searchSongsUSBSD(query, PreferencesUtility.getMode());
        // With no hits the list stays empty, so no header is shown on its own and any earlier
        // results are cleared.
        if (songs.size() > 0) {
            results.add(getString(R.string.songs));
            results.addAll(songs);
        }
        // The whole list is replaced, so notifyDataSetChanged redraws every row instead of
        // updating single items.
        adapter.updateSearchResults(results);
        adapter.notifyDataSetChanged();
    }
}
