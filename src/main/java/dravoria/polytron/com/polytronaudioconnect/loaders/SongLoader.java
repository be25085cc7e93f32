package dravoria.polytron.com.polytronaudioconnect.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import dravoria.polytron.com.polytronaudioconnect.models.Song;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.util.ArrayList;

/**
 * Loads songs from the MediaStore external audio table.
 */
public class SongLoader {
    /**
     * getSongs reads these columns by index (0 through 7). Any change to this order must be
     * matched in the Song constructor call.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", "title", "artist", "album", "duration", "track", "artist_id", "album_id"
    };

    /**
     * The song stored for the file at path, or an empty Song (title "") when the media store has
     * no such file.
     */
    public static Song getSongFromPath(String path, Context context) {
        // If several rows share the path, only the first row is used.
        ArrayList<Song> songs = getSongs(context, "_data=?", new String[]{path}, null);
        return songs.isEmpty() ? new Song() : songs.get(0);
    }

    /**
     * Every music file with a title, in the user's song sort order.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        // Rows with an empty title are left out. The sort order from preferences is passed as the
        // ORDER BY clause.
        return getSongs(context, "is_music=1 AND title != ''", null, PreferencesUtility.getInstance(context).getSongSortOrder());
    }

    private static ArrayList<Song> getSongs(Context context, String selection, String[] args, String sortOrder) {
        ArrayList<Song> arrayList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, sortOrder);
        // A null cursor and an empty result both give an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Argument order: id (0), album_id (7), artist_id (6), title, artist, album,
                // duration and track.
                arrayList.add(new Song(cursor.getLong(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
            } while (cursor.moveToNext());
        }
        // The cursor is closed on every path that returned one, including a query with no rows.
        if (cursor != null)
            cursor.close();
        return arrayList;
    }
}
