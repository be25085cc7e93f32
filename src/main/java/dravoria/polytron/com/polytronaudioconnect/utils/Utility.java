package dravoria.polytron.com.polytronaudioconnect.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import dravoria.polytron.com.polytronaudioconnect.R;

/**
 * Helpers of the music screens: play times, album art, which files are songs, and the text the
 * speaker sends in its frames. The preferences stand in PreferencesUtility beside it.
 */
public class Utility {
    /**
     * These are matched with endsWith, so case counts: "song.MP3" is not taken as a song.
     */
    private static final String[] SONG_EXTENSIONS = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".wma"};

    /**
     * Formats secs as m:ss, or h:mm:ss from one hour up, with the durationformat strings.
     */
    public static String makeShortTimeString(final Context context, long secs) {
        long hours, mins;
        // Example: 3725 s gives 1 hour, and the 125 s left give 2 min and 5 s, shown as "1:02:05".
        hours = secs / 3600;
        secs %= 3600;
        mins = secs / 60;
        secs %= 60;
        final String durationFormat = context.getResources().getString(
                hours == 0 ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationFormat, hours, mins, secs);
    }

    /**
     * The media store's album art for albumId.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * True when the (lower-case) path names a song file by its extension.
     */
    public static boolean checkSongFile(String path) {
        for (String extension : SONG_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes text from a frame; charset is the frame's text-encoding byte, numbered as in ID3
     * tags: 1 UTF-16 (little-endian unless a byte-order mark says otherwise), 2 UTF-16BE,
     * 3 UTF-8, anything else ISO-8859-1.
     */
    public static String convertByCharset(byte[] data, int charset) {
        String name;
        switch (charset) {
            case 1:
                // A byte-order mark needs two bytes to be seen, so shorter data, including empty
                // data, is read as UTF-16LE.
                boolean bom = data.length >= 2 && ((data[0] == (byte) 0xFF && data[1] == (byte) 0xFE)
                        || (data[0] == (byte) 0xFE && data[1] == (byte) 0xFF));
                // Java's "UTF-16" reads and drops the mark, but without a mark it assumes
                // big-endian, so LE is named instead.
                name = bom ? "UTF-16" : "UTF-16LE";
                break;
            case 2:
                name = "UTF-16BE";
                break;
            case 3:
                name = "UTF-8";
                break;
            default:
                name = "ISO-8859-1";
                break;
        }
        try {
            return new String(data, name);
        } catch (UnsupportedEncodingException e) {
            Log.e("Utility", "convertByCharset: " + e.getMessage());
            // This falls back on the platform's default charset rather than failing.
            return new String(data);
        }
    }
}
