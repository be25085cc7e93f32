/*
 * Lists a folder's songs, loaded from StorageUtil when the adapter is built. Each row shows the
 * title, the artist and album art with rounded corners, and is highlighted when its id matches
 * MusicPlayer's current audio id. A tap plays the whole list from that row through
 * MusicPlayer.playAll, using the song id array cached by updateDataSet. That array and the list
 * must change together, so a new list goes in only through updateDataSet.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.models.Song;
import dravoria.polytron.com.polytronaudioconnect.utils.DravoRiaUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.StorageUtil;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.RoundSquare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.SongHolder> {

    private static String TAG = "SongsListAdapter";
    List<Song> mAllSongs;
    private Context mContext;
    int songType = 10;
    private long[] songIDs;
    public String path_current_song;
    private String folderPath;
    private MediaPlayer mediaPlayer;

    public static final String Broadcast_PLAY_NEW_AUDIO = "music.PlayNewAudio";

    public SongsListAdapter(Context context) {

        mContext = context;
        // The folder screens store a folder's songs in StorageUtil just before making this adapter.
        updateDataSet(StorageUtil.loadSongByFolder());
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false);
        SongHolder viewHolder = new SongHolder(view);
        mediaPlayer = new MediaPlayer();


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, final int position) {
        // The holder keeps the song, its content URI and its position, so code outside the adapter
        // can read them from a row.
        final Song song = mAllSongs.get(position);
        holder.mItem = song;
        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        // Media content URI ending in the song id, for example ".../audio/media/42" for id 42.
        holder.URI = (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + song.id);
        holder.position = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Handler is bound to the main looper the click runs on, so playback starts
                // there 100 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: PASS");

                        // The row index is also the index into songIDs, because both come from the
                        // same list in updateDataSet.
                        MusicPlayer.playAll(mContext, songIDs, position, -1L, DravoRiaUtils.IdType.NA, false);
                        // Only the tapped row is rebound here, so its playing check below runs
                        // again.
                        notifyItemChanged(position);
                    }
                }, 100L);
            }
        });

        ImageLoader.getInstance().displayImage(
                Utility.getAlbumArtUri(song.albumId).toString(), holder.albumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.grfx_blank_music_round)
                        .resetViewBeforeLoading(true)
                        .build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        Bitmap icon = loadedImage;
                        // getConfig() can return null for a bitmap whose format has no public
                        // config, so the copy falls back to ARGB_8888.
                        Bitmap.Config config = (icon.getConfig() != null) ? icon.getConfig() : Bitmap.Config.ARGB_8888;

                        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), config);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();

                        paint.setAntiAlias(true);
                        // With CLAMP, the shader paints the loaded image at its own size; the
                        // rounded rect drawn with it cuts the corners. A 300x300 cover becomes a
                        // 300x300 bitmap with 25-pixel corner radii.
                        paint.setShader(new BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        canvas.drawRoundRect(new RectF(0, 0, icon.getWidth(), icon.getHeight()), 25, 25, paint);

                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                });

        // Both branches set the icon and the background, so a recycled row never keeps an earlier
        // highlight; 0 is a fully transparent color.
        if (MusicPlayer.getCurrentAudioId() == song.id) {
            holder.iconPlayingTrack.setVisibility(View.VISIBLE);
            holder.layoutSongItem.setBackgroundColor(mContext.getResources().getColor(R.color.playing_track));
        } else {
            holder.iconPlayingTrack.setVisibility(View.INVISIBLE);
            holder.layoutSongItem.setBackgroundColor(0);
        }
    }


    /**
     * Builds an array of song ids in list order; a null list gives an empty array, because
     * getItemCount returns 0.
     */
    public long[] getSongIds() {
        long[] songIDs = new long[getItemCount()];
        for (int index = 0; index < getItemCount(); index++) {
            songIDs[index] = (mAllSongs.get(index).id);
        }
        return songIDs;
    }

    /**
     * Recomputes the cached ids with the list so a tap's position always indexes the matching
     * array. It does not notify RecyclerView, so a caller changing a list already on screen must
     * do that.
     */
    public void updateDataSet(List<Song> mAllSong) {
        this.mAllSongs = mAllSong;
        songIDs = getSongIds();
    }

    @Override
    public int getItemCount() {
        if (mAllSongs != null) {
            return mAllSongs.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only reused for the same position.
        return position;
    }

    /**
     * Looks up the row's views once; albumArt is passed to the image loader as an ImageView, so
     * RoundSquare must be one.
     */
    public class SongHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final RoundSquare albumArt;
        public final TextView title;
        public final TextView artist;
        public Song mItem;
        public String URI;
        public RelativeLayout layoutSongItem;
        public final ImageView iconPlayingTrack;
        public int position;

        public SongHolder(View itemView) {
            super(itemView);
            mView = itemView;
            albumArt = (RoundSquare) itemView.findViewById(R.id.album_art);
            title = (TextView) itemView.findViewById((R.id.song_title));
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            layoutSongItem = (RelativeLayout) itemView.findViewById(R.id.layout_song_item);
            iconPlayingTrack = (ImageView) itemView.findViewById(R.id.ic_playing_track);
        }
    }

}
