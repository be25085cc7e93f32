/*
 * Shows the songs on USB or SD storage in a vertical RecyclerView, using a SongsListUSBSDAdapter
 * built from the static DarkModeActivity.title when the view is inflated. Later updates reach the
 * list through setDataNotify, which hands a file to that adapter, so the view must be created
 * before any update arrives.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.SongsListUSBSDAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.file;

public class SongUSBSDFragment extends Fragment {

    Context context;
    DBHelper dbhelper;

    private RecyclerView recyclerView;

    /**
     * Assigned only in onCreateView, so it stays null until the fragment's view has been built.
     */
    public SongsListUSBSDAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);

        dbhelper = new DBHelper(getContext());

        Log.e("usbsdlist", "masuk fragment songusbsd : "+ DarkModeActivity.title);

            Log.e("usbsdlist", "masuk if");
            context = view.getContext();
            recyclerView = (RecyclerView) view.findViewById(R.id.list_songs);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            dbhelper = new DBHelper(getContext());

            Log.e("usbsdlist", "title : " + DarkModeActivity.title);

            // The cast needs the inflated view's context to be an AppCompatActivity, and the title
            // is passed as it reads at this moment.
            mAdapter = new SongsListUSBSDAdapter((AppCompatActivity) context, DarkModeActivity.title);

            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        return view;
    }


    /**
     * Delegates f to the adapter, and throws NullPointerException if called before onCreateView
     * has assigned mAdapter.
     */
    public void setDataNotify(file f){
        Log.e("notif", "setDataNotify: "+mAdapter.getItemCount());
        mAdapter.setNotify(f);
    }

}
