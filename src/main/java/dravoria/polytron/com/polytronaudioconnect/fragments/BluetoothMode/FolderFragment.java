/*
 * Shows either the folders on device storage that hold song files or the songs of one chosen
 * folder, and swaps between the two views in one RecyclerView. On creation, a saved folder path
 * from PreferencesUtility starts loadSongs for that folder; with none, loadFolders scans the
 * storage roots and lists one Folder per directory holding a song. Both background tasks show the
 * progress bar before they run and hide it when they finish. The folderUp arrow is visible while
 * songs are shown, and tapping it reloads the folder list and hides it. The fragment also
 * registers with BasicActivity so that track changes refresh the song list through the static
 * songAdapter.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.BasicActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.FoldersListAdapter;
import dravoria.polytron.com.polytronaudioconnect.adapters.SongsListAdapter;
import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.loaders.SongLoader;
import dravoria.polytron.com.polytronaudioconnect.models.Folder;
import dravoria.polytron.com.polytronaudioconnect.models.Song;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.StorageUtil;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends Fragment implements MusicStateListener {
    /**
     * Stays at 1, so onCreateView always picks a LinearLayoutManager; a value above 1 would give a
     * grid with that many columns.
     */
    private int mColumnCount = 1;
    public FoldersListAdapter mAdapter;
    /**
     * Static, so onMetaChanged refreshes whichever adapter loadSongs created last; it stays null
     * until the first song load.
     */
    public static SongsListAdapter songAdapter;
    private View view;
    private RecyclerView recyclerView;
    /**
     * Static handle to the up arrow: loadSongs makes it visible and loadFolders hides it.
     */
    public static ImageView folderUp;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_folders, container, false);
        folderUp = view.findViewById(R.id.folderUp);
        progressBar = view.findViewById(R.id.progressBar);
        folderUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadFolders ignores its argument and rescans the storage roots itself.
                new loadFolders().execute("");
            }
        });
        // Set up the list and load either the saved folder's songs or the folder list
        if (view instanceof RelativeLayout) {
            Context context = view.getContext();
            recyclerView = view.findViewById(R.id.listFolder);
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // A non-null saved path means a folder was opened before, so its songs are shown
            // instead of the folder list.
            String folderPath = PreferencesUtility.getPathFolderSong();
            if (folderPath != null) {
                Log.e("folderfragment", "onCreateView: 1" );
                new loadSongs().execute(folderPath);
            } else {
                Log.e("folderfragment", "onCreateView: 2" );
                new loadFolders().execute("");
            }
            // Runs only when the inflated root is a RelativeLayout.
            setMusicStateListener();

        }
        return view;
    }
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }
    @Override
    public void onMetaChanged() {
        Log.e("notif", "onMetaChanged folderfragment: " );
        if (songAdapter != null) {
            // Redraws the existing rows, without reloading files, so the list reflects the new
            // track state.
            songAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }
    /**
     * Takes one folder path. It builds that folder's song list in the background, stores it, and
     * creates the adapter, then attaches the adapter on the UI thread.
     */
    private class loadSongs extends AsyncTask<String, Void, String> {
        private String path;
        private RecyclerView recyclerView;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            path = strings[0];
            ArrayList<Song> song= getAllSong(path);
            StorageUtil.storeSongsByFolder(song);
            // The adapter receives only a context, not the list built above; that list was handed
            // to StorageUtil just before.
            songAdapter = new SongsListAdapter(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            folderUp.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Looks the list up again from the fragment's view, because this task's own
            // recyclerView field is unset until here.
            recyclerView = view.findViewById(R.id.listFolder);
            recyclerView.setAdapter(songAdapter);
            super.onPostExecute(aVoid);
        }
        /**
         * Scans only the direct children of the folder, with no recursion; a path that is not a
         * listable directory gives null from listFiles and so an empty list.
         */
        private ArrayList<Song> getAllSong(String folderPath){
            ArrayList<Song> currentlist = new ArrayList<>();
            File folder = new File(folderPath);
            File[] children = folder.listFiles();
            if (children == null) {
                return currentlist;
            }
            for (final File child : children) {
                if (!child.isDirectory()) {

                    // Lowercasing lets checkSongFile match regardless of case, so "A.MP3" is
                    // checked as "a.mp3".
                    String song = child.getPath().toLowerCase();

                    if (Utility.checkSongFile(song.toString())) {
                        String titlesong =  SongLoader.getSongFromPath(child.getPath(), getActivity()).title;
                        Log.e("title", titlesong);
                        // Files whose loaded title is empty are skipped; the song is loaded a
                        // second time to get the object that is added.
                        if (!titlesong.isEmpty()) {
                            currentlist.add(SongLoader.getSongFromPath(child.getPath(), getActivity()));
                        }
                    }
                }

            }

            return currentlist;
        }
    }


    /**
     * Builds the folder list: onPreExecute resets it, doInBackground walks each storage root and
     * creates the adapter, and onPostExecute attaches the adapter and hides the up arrow.
     */
    private class loadFolders extends AsyncTask<String, Void, String> {
        private final String PATH = Environment.getExternalStorageDirectory().getPath();
        List<String> listStorage;
        private List<Folder> listFolder;

        private void getAll() {
            File[] storages = getAvailableStorages(getActivity());
            File[] listPath = null;
            if (storages.length > 0) {
                listPath = storages[0].listFiles();
            }
            Log.e("storage", storages[0].getPath());
            for (int i = 0; i < listPath.length; i++) {
                Log.e("storage", "" + listPath[i].getPath());
            }
        }

        private void getAllStorage() {
            // Roots are the primary external storage path plus the first readable entry under
            // /storage, if there is one.
            listStorage = new ArrayList<String>();
            listStorage.add(PATH);
            File[] storages = getAvailableStorages(getActivity());
            // listFiles gives null where the system has no /storage folder.
            if (storages != null && storages.length > 0) {
                listStorage.add(storages[0].getPath());
            }
        }

        /**
         * Recursive depth-first walk that records the parent directory of every song file once.
         * For example, /music/a.mp3 and /music/b.mp3 yield one Folder named "music" with path
         * "/music". The duplicate check also keeps a folder single when the two roots overlap.
         */
        private void getAllMusicFolder(String path) {
            File folder = new File(path);
            File[] listFiles = folder.listFiles();
            if (listFiles == null) {
                return;
            }
            for (File file : listFiles) {
                int count = listFiles.length;
                Log.e("getAllMusicFolder", "" + file.getPath());
                if (file.isDirectory()) {
                    getAllMusicFolder(file.getPath());
                } else {
                    if (Utility.checkSongFile(file.getPath().toLowerCase().toString())) {
                        // With an empty list the folder is added directly; otherwise every entry
                        // is compared by path first.
                        if (listFolder.size() == 0) {
                            Folder mFolder = new Folder(file.getParentFile().getName(), file.getParent());
                            listFolder.add(mFolder);
                        } else {
                            boolean isContain = false;
                            for (int i = 0; i < listFolder.size(); i++) {
                                if (listFolder.get(i).folderPath.equals(file.getParent())) {
                                    isContain = true;
                                }
                            }
                            if (!isContain) {
                                Folder mFolder = new Folder(file.getParentFile().getName(), file.getParent());
                                listFolder.add(mFolder);
                            }
                        }
                    }
                }
            }
        }

        private File[] getAvailableStorages(Context context) {
            // Keeps only entries of /storage the app can read, and returns null when /storage
            // itself cannot be listed.
            return new File("/storage").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.canRead();
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // If the fragment has no activity, nothing is scanned and mAdapter keeps its previous
            // value, which onPostExecute still attaches.
            if (getActivity() != null) {
                getAllStorage();
                for (int i = 0; i < listStorage.size(); i++) {
                    getAllMusicFolder(listStorage.get(i));
                }
                mAdapter = new FoldersListAdapter((AppCompatActivity) getActivity(), listFolder, view);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(mAdapter);
            if (folderUp.getVisibility() != View.GONE) {
                folderUp.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            Log.e("folderfragment", "onPreExecute: ");
            // Reset on the UI thread before each run, so a repeated scan starts from an empty
            // list.
            listFolder = new ArrayList<Folder>();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
