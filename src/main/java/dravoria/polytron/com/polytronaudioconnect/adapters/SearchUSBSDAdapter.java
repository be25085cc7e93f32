/*
 * Shows USB/SD search results as one list that mixes file entries with String section headers.
 * getItemViewType maps file to 0, String to 10 and anything else to 3. Creating and binding a
 * holder follow that type. Tapping a file row waits 100 ms, then sends a select-song command for
 * that file's byte number and a follow-up request through DarkModeActivity.sendmessage. It also
 * clears USBSDListActivity.requestAllSong. The host activity is finished at once, before the
 * delayed sends. updateSearchResults only swaps the list, so the caller has to notify the adapter
 * for rows to redraw.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.models.file;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import java.util.Collections;
import java.util.List;

public class SearchUSBSDAdapter extends RecyclerView.Adapter<SearchUSBSDAdapter.ItemHolder> {

    /**
     * Raw list whose elements are expected to be file or String. It starts empty, so the count is
     * 0 until the first update.
     */
    private List searchResults = Collections.emptyList();
    private Activity mContext;

    public SearchUSBSDAdapter(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder mh;

        // 0 = song, 10 = section header
        switch (viewType) {
            case 0:
                View songItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                mh = new ItemHolder(songItem);
                break;

            case 10:
                View sectionItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_section_header, null);
                mh = new ItemHolder(sectionItem);
                break;

            // Type 3 (neither file nor String) also gets the song layout. onBindViewHolder has no
            // case for it, so the row's views are left as inflated.
            default:
                View otherItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                mh = new ItemHolder(otherItem);
                break;
        }

        return mh;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {

        switch (getItemViewType(i)) {

            case 0:
                // The cast holds because view type 0 is returned only for file instances.
                file songItem = (file) (searchResults.get(i));
                itemHolder.title.setText(songItem.getName());
                itemHolder.albumArt.setImageResource(R.drawable.ic_default_song_dark);
                itemHolder.songartist.setVisibility(View.GONE);
                break;

            case 10:
                itemHolder.sectionHeader.setText((String) searchResults.get(i));
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {


        // Type is decided per element at call time, so headers and files can appear in any order
        // within the list.
        if (searchResults.get(position) instanceof file) {
            return 0;
        } else if (searchResults.get(position) instanceof String) {
            return 10;
        }
        return 3;


    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView songartist;
        protected TextView albumsongcount;
        protected TextView artisttitle;
        protected TextView albumtitle;
        protected TextView albumartist;

        protected ImageView albumArt;
        protected ImageView artistImage;
        protected TextView sectionHeader;

        public ItemHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.song_title);
            songartist = itemView.findViewById(R.id.song_artist);
            albumsongcount = itemView.findViewById(R.id.album_song_count);
            artisttitle = itemView.findViewById(R.id.artist_name);
            albumtitle = itemView.findViewById(R.id.album_title);
            albumartist = itemView.findViewById(R.id.album_artist);
            albumArt = itemView.findViewById(R.id.album_art);
            artistImage = itemView.findViewById(R.id.artistImage);
            sectionHeader = itemView.findViewById(R.id.section_header);

            // The whole row is clickable, but onClick acts only on file rows.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (getItemViewType()) {

                case 0:
                    // Position is read inside run via getAdapterPosition, so it is taken when the
                    // delay ends, not at the moment of the tap.
                    int delay = 100;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            DarkModeActivity.sendmessage(DarkModeActivity.selectSong(((file)searchResults.get(getAdapterPosition())).getByteNo()),"SearchListUSBAdapter");
                            DarkModeActivity.sendmessage(Constants.request_ptm,"SongListUSBAdapter");
                            USBSDListActivity.requestAllSong = false;
                        }
                    }, delay);
                    break;

                default:
                    // Returning here skips finish, so tapping a section header leaves the screen
                    // open.
                    return;
            }
            // Runs immediately, so the activity finishes about 100 ms before the posted commands
            // are sent.
            mContext.finish();
        }
    }

    /**
     * Stores the given list by reference. Later changes the caller makes to it show on the next
     * bind.
     */
    public void updateSearchResults(List list) {
        searchResults = list;
    }
}
