/*
 * Queries the device media store for the music tracks of one artist and turns them into Song
 * objects or a cover URI string. Both public readers get their cursor from makeArtistSongCursor,
 * which filters by artist id, drops non-music and untitled entries, and sorts by the artist-song
 * order stored in preferences. Each reader closes the cursor it opened.
 */
package dravoria.polytron.com.polytronaudioconnect.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import dravoria.polytron.com.polytronaudioconnect.models.Song;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;

import java.util.ArrayList;

public class ArtistSongLoader {
    public static ArrayList<Song> getSongsForArtist(Context context, long artistID) {
        Cursor cursor = makeArtistSongCursor(context, artistID);
        ArrayList<Song> arrayList = new ArrayList<>();
        // A null cursor or an empty result gives an empty list, not null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Columns are read by position, so indices 0 to 6 must stay in step with the
                // projection order in makeArtistSongCursor; _data at index 7 is fetched but not
                // read here.
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                int duration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                // album_id is read as an int and widened to long.
                long albumId = (long) cursor.getInt(6);
                // The artist id comes from the argument rather than the cursor, since artist_id is
                // not in the projection.
                arrayList.add(new Song(id, albumId, artistID, title, artist, album, duration, trackNumber));
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return arrayList;
    }

    public static String getCover(Context context, long artistId){
        Cursor cursor = makeArtistSongCursor(context, artistId);
        long albumId = -1;
        // moveToLast picks the final row under the preference sort order, so the cover follows the
        // last track in that order; with no rows albumId stays -1.
        if(cursor != null && cursor.moveToLast()){
            albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
        }
        if(cursor != null){
            cursor.close();
        }

        // -1 marks that no track was found and selects a fixed album-art URI ending in 1 instead
        // of one built from the artist's album id.
        return albumId != -1 ? Utility.getAlbumArtUri(albumId).toString() : "content://media/external/audio/albumart/1";
    }

    public static Cursor makeArtistSongCursor(Context context, long artistID) {
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder = PreferencesUtility.getInstance(context).getArtistSongSortOrder();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // artistID is a long concatenated into the clause, so it adds only digits and a possible
        // minus sign; title != '' drops tracks with empty titles.
        String whereClause = "is_music=1 AND title != '' AND artist_id=" + artistID;
        String[] projection = new String[]{
            "_id",
            "title",
            "artist",
            "album",
            "duration",
            "track",
            "album_id",
            "_data"
        };
        // Returns what the resolver gives, which may be null; the caller owns the cursor and must
        // close it.
        return contentResolver.query(uri, projection, whereClause, null, sortOrder);
    }
}
