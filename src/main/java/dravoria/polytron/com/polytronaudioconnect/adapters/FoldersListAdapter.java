/*
 * Lists folders from local storage and opens or plays their songs. Tapping a row runs a loadSongs
 * task. The task scans the folder's files on a background thread, stores the matching songs
 * through StorageUtil and builds a SongsListAdapter into FolderFragment.songAdapter. Back on the
 * main thread it puts that adapter into the fragment's listFolder RecyclerView. The row's popup
 * menu has a play-all choice, which runs the same scan and then broadcasts a play request for the
 * folder, and a detail choice, which shows the folder's name and path in a dialog. The holders and
 * tasks share the progress bar and the fragment view.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.FolderFragment;
import dravoria.polytron.com.polytronaudioconnect.loaders.SongLoader;
import dravoria.polytron.com.polytronaudioconnect.models.Folder;
import dravoria.polytron.com.polytronaudioconnect.models.Song;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.StorageUtil;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FoldersListAdapter extends RecyclerView.Adapter<FoldersListAdapter.FolderHolder> {
    private final List<Folder> folderList;
    private AppCompatActivity mContext;
    /**
     * Root view of the folder fragment; the holders and tasks look up the progress bar and the
     * listFolder RecyclerView in it.
     */
    private View mViewFolderFragment;
    /**
     * Every FolderHolder constructor sets this from the fragment view, so it exists only once a
     * holder has been created. It is shown for row taps only, not for play-all.
     */
    private ProgressBar progressBar;

    public FoldersListAdapter(AppCompatActivity context, List<Folder> items, View viewFolderFragment) {
        folderList = items;
        mContext = context;
        mViewFolderFragment = viewFolderFragment;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_folder_item,
                parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, final int position) {
        final Folder folder = folderList.get(position);
        holder.folderIcon.setImageResource(R.drawable.icon_folder_bm);
        holder.folderName.setText(folder.folderName);
        holder.folderPath.setText(folder.folderPath);

        // Kept on the holder because the holder's own click handler reads the folder from
        // folderList at this index.
        holder.position = position;

        setOnPopupMenuListener(holder, position);
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    /**
     * The listener captures the position at bind time, and each menu choice reads folderList at
     * that index when the choice is made.
     */
    private void setOnPopupMenuListener(final FolderHolder holder, final int position) {
        holder.popup_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.popup_folder_play_all:
                                // Play-all passes true, so the task skips the progress bar and,
                                // when done, broadcasts playback instead of swapping the list.
                                new loadSongs(true).execute(folderList.get(position).folderPath);
                                break;

                            case R.id.popup_folder_detail:
                                final Folder folder = folderList.get(position);
                                final Dialog dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                dialog.setTitle("Detail Folder");
                                dialog.setContentView(R.layout.dialog_folder_detail);

                                final TextView txtFolderName = (TextView) dialog.findViewById(R.id.txtFolderName);
                                final TextView txtFolderPath = (TextView) dialog.findViewById(R.id.txtFolderPath);
                                final Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

                                txtFolderName.setText(" " + folder.folderName);
                                txtFolderPath.setText(" " + folder.folderPath);
                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                                break;
                        }

                        // Returning false reports the click as not consumed; both handled choices
                        // have already done their work by then.
                        return false;
                    }
                });
                // Menu items come from the popup_song resource. It must contain the two ids
                // handled above for those choices to act.
                popup.inflate(R.menu.popup_song);
                popup.show();
            }
        });
    }

    public class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView folderIcon;
        public final TextView folderName;
        public final TextView folderPath;
        public final ImageView popup_menu;
        public final View mView;
        public int position;
        public RelativeLayout layoutFolderItem;

        public FolderHolder(View view) {
            super(view);
            mView = view;
            folderIcon = (ImageView) mView.findViewById(R.id.folderIcon);
            folderName = (TextView) mView.findViewById(R.id.folderName);
            folderPath = (TextView) mView.findViewById(R.id.folderPath);
            popup_menu = (ImageView) mView.findViewById(R.id.popup_menu);
            layoutFolderItem = (RelativeLayout) mView.findViewById(R.id.layout_folder_item);
            progressBar = (ProgressBar) mViewFolderFragment.findViewById(R.id.progressBar);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            new loadSongs(false).execute(folderList.get(position).folderPath);
        }
    }

    /**
     * Runs in three steps. onPreExecute runs on the main thread, doInBackground runs the folder
     * scan, and onPostExecute swaps the list or sends the play broadcast back on the main thread.
     * The path from the first argument is kept in a field so that onPostExecute can put it in the
     * broadcast.
     */
    private class loadSongs extends AsyncTask<String, Void, String> {

        private RecyclerView recyclerView;
        private String path;
        private boolean isPlayFromMenu;

        public loadSongs(boolean isPlayFromMenu) {
            this.isPlayFromMenu = isPlayFromMenu;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isPlayFromMenu) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is read; each execute call in this adapter passes exactly
            // one folder path.
            path = params[0];
            // The found songs are handed to StorageUtil, where the new SongsListAdapter and the
            // music service's folder play request read them.
            StorageUtil.storeSongsByFolder(getAllSong(path));
            FolderFragment.songAdapter = new SongsListAdapter(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // For play-all, the intent carries isFolderSong true and the folder path, and the
            // current song id is set to 0 before the broadcast. The early return leaves the shown
            // folder list and the progress bar untouched.
            if (isPlayFromMenu) {
                Intent intent = new Intent(SongsListAdapter.Broadcast_PLAY_NEW_AUDIO);
                intent.putExtra("isFolderSong", isPlayFromMenu);
                intent.putExtra("pathFolderSong", path);
                PreferencesUtility.setIDCurrentSong(0);
                mContext.sendBroadcast(intent);
                return;
            }
            // For a row tap, the fragment's up control is shown, the spinner is hidden, and the
            // folder list is replaced in place by the song list.
            FolderFragment.folderUp.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            recyclerView = (RecyclerView) mViewFolderFragment.findViewById(R.id.listFolder);
            recyclerView.setAdapter(FolderFragment.songAdapter);
            super.onPostExecute(s);
        }

        /**
         * Scans only the folder's direct entries. Subfolders are skipped, not searched, and an
         * empty folder gives an empty list.
         */
        private ArrayList<Song> getAllSong(String path) {
            ArrayList<Song> result = new ArrayList<>();
            File f = new File(path);
            File[] files = f.listFiles();
            // listFiles() gives null for unreadable or missing folders
            if (files == null) {
                return result;
            }
            for (File file : files) {
                if (!file.isDirectory()) {
                    // Utility.checkSongFile gets the lower-cased path, so its matching does not
                    // depend on the case of the file name.
                    boolean check = Utility.checkSongFile(file.getPath().toLowerCase().toString());
                    if (check) {
                        String judul = SongLoader.getSongFromPath(file.getPath(), mContext).title;
                        Log.e("title", judul);
                        // Only files whose SongLoader title is non-empty are added. The Song for
                        // the list entry is read again from the path.
                        if (!judul.isEmpty()) {
                            result.add(SongLoader.getSongFromPath(file.getPath(), mContext));
                        }
                    }
                }
            }
            return result;
        }
    }
}
