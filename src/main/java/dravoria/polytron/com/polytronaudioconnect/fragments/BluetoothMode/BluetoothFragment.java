/*
 * Builds the phone-music screen. It starts the playback service, loads all songs from SongLoader,
 * and inflates either the empty layout or a song list with a songs/folders tab switch and a bottom
 * card for the playing track. The fragment registers itself with its BasicActivity host, which
 * calls onMetaChanged on each track change; onMetaChanged then redraws the list and fills the card
 * from MusicPlayer. The folder list is created only on the first visit to its tab.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.BasicActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.SongsListAdapter;
import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.loaders.SongLoader;
import dravoria.polytron.com.polytronaudioconnect.models.Song;
import dravoria.polytron.com.polytronaudioconnect.utils.NavigationUtils;

import java.util.ArrayList;

/**
 * Bluetooth mode: the phone plays its own songs to the speaker. The first tab lists the media
 * store's songs, the second the folders holding songs (FolderFragment); the card at the bottom
 * shows the playing track and opens the now-playing screen. With no songs on the phone it shows
 * the empty screen instead.
 */
public class BluetoothFragment extends Fragment implements MusicStateListener {
    private static final String TAG = "BluetoothFragment";
    /**
     * Stays null when the empty layout was shown, and onMetaChanged uses that to do nothing.
     */
    private SongsListAdapter songsAdapter;
    private TextView txtTrackName, txtArtist;
    private ImageButton btnPlayPause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Started before anything else; until the service is reachable, MusicPlayer's getters
        // return empty values.
        MusicPlayer.startService(getContext());
        ArrayList<Song> songs = SongLoader.getAllSongs(getContext());
        // With no songs, none of the views below are set and the fragment does not register as a
        // listener.
        if (songs.isEmpty()) {
            Log.e(TAG, "onCreateView: no songs");
            return inflater.inflate(R.layout.fragment_empty_bluetooth, container, false);
        }
        View view = inflater.inflate(R.layout.fragment_bluetooth, container, false);
        final RecyclerView listSongs = view.findViewById(R.id.recycler_view_songs);
        final View folders = view.findViewById(R.id.fragmentFolderId);
        listSongs.setLayoutManager(new LinearLayoutManager(getContext()));
        songsAdapter = new SongsListAdapter(getContext());
        songsAdapter.updateDataSet(songs);
        listSongs.setAdapter(songsAdapter);

        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.songs));
        tabs.addTab(tabs.newTab().setText(R.string.folders));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the second tab added above, folders; any other position shows the
                // song list.
                boolean showFolders = tab.getPosition() == 1;
                listSongs.setVisibility(showFolders ? View.GONE : View.VISIBLE);
                folders.setVisibility(showFolders ? View.VISIBLE : View.GONE);
                // The folder list is made the first time its tab is chosen.
                if (showFolders && getChildFragmentManager().findFragmentById(R.id.fragmentFolderId) == null) {
                    // Once it is attached, findFragmentById finds it, so later visits to the tab
                    // only change visibility.
                    getChildFragmentManager().beginTransaction().replace(R.id.fragmentFolderId, new FolderFragment()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        txtTrackName = view.findViewById(R.id.trackname);
        txtArtist = view.findViewById(R.id.artist);
        btnPlayPause = view.findViewById(R.id.playpausefloating);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the service's current state; the button icon is set only in
                // onMetaChanged, not here.
                MusicPlayer.playOrPause();
            }
        });
        view.findViewById(R.id.quickcontrols_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the card opens the now-playing screen.
                NavigationUtils.navigateToNowplaying(getActivity(), false);
            }
        });
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
        // Fills the card once right away, since the host forwards only later track changes; the
        // cast above requires the host to be a BasicActivity.
        onMetaChanged();
        return view;
    }

    @Override
    public void onMetaChanged() {
        // Skipped on the empty layout, where the adapter and the card views were never set.
        if (songsAdapter == null) {
            return;
        }
        // Redraws the rows so the playing track is highlighted.
        songsAdapter.notifyDataSetChanged();
        // With no service running, the names are null and isPlaying is false, so the card shows no
        // names and the play icon.
        txtTrackName.setText(MusicPlayer.getTrackName());
        txtArtist.setText(MusicPlayer.getArtistName());
        btnPlayPause.setImageResource(MusicPlayer.isPlaying() ? R.drawable.ic_pause_dark : R.drawable.ic_play_dark);
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void restartLoader() {
    }
}
