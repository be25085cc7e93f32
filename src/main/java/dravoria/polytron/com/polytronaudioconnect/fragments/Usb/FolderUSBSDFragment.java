/*
 * Lists the stored folders for DarkModeActivity.title from DBHelper in a RecyclerView. The adapter
 * is kept in the static mAdapter, so setDataNotify can push a folderusbsd item into the list that
 * onCreateView most recently created.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.FoldersListUSBSDAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.folderusbsd;

/**
 * A fragment representing a list of Items.
 */
public class FolderUSBSDFragment extends Fragment {

    /**
     * Static, so it is shared by all instances and replaced by each onCreateView; it stays null
     * until the first view is created.
     */
    public static FoldersListUSBSDAdapter mAdapter;
    private View view;
    /**
     * Fixed at 1, so the linear layout branch below is the one taken.
     */
    private int mColumnCount = 1;
    private ImageView folderUp;
    private DBHelper dbHelper;
    private RecyclerView recyclerView;
    String test;

    public FolderUSBSDFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.fragment_folders, viewGroup, false);

        folderUp = view.findViewById(R.id.folderUp);

        folderUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Set the adapter
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.listFolder);
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        dbHelper = new DBHelper(getContext());
        // The host context must be an AppCompatActivity, or this cast throws. getAllDBFolder is
        // queried again on the next line just to log the count.
        mAdapter = new FoldersListUSBSDAdapter((AppCompatActivity) getContext(), dbHelper.getAllDBFolder(DarkModeActivity.title), dbHelper);
        recyclerView.setAdapter(mAdapter);
        Log.e("Folderusb", "onCreateView: " + dbHelper.getAllDBFolder(DarkModeActivity.title).size() );

        return view;
    }

    /**
     * Logs the current item count and forwards the item to the adapter's setNotify. It needs
     * onCreateView to have run first, because mAdapter is null until then.
     */
    public void setDataNotify(folderusbsd folderUsbSd){
        Log.e("notiffolder", "setDataNotify: "+mAdapter.getItemCount());
        mAdapter.setNotify(folderUsbSd);
    }

}
