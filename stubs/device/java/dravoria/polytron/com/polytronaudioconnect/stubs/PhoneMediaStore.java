/*
 * Holds songs in one in-memory SQLite table kept in static fields, so install() must run before
 * addSong, and each install starts over with an empty table and no stored durations.
 */
package dravoria.polytron.com.polytronaudioconnect.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric lacks.
 * It keeps the external audio table in SQLite and answers queries on it and on one row by id.
 * addSong writes a small WAV file (a tone of the given length) and enters it as a song. install()
 * registers the provider and tells Robolectric's MediaPlayer how long each song or stream plays.
 */
public class PhoneMediaStore extends ContentProvider {
    private static SQLiteDatabase db;
    private static final Map<DataSource, Integer> durations = new HashMap<>();

    public static PhoneMediaStore install() {
        db = null;
        durations.clear();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // A stream (any source that is no song here) plays on until it is stopped.
                Integer duration = durations.get(dataSource);
                return new ShadowMediaPlayer.MediaInfo(duration != null ? duration : Integer.MAX_VALUE, 0);
            }
        });
        return Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    public static long addSong(Context context, File folder, String title, String artist, String album, int durationMs) throws IOException {
        folder.mkdirs();
        File file = new File(folder, title + ".wav");
        writeTone(file, durationMs);
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("artist_id", Math.abs(artist.hashCode()));
        values.put("album", album);
        values.put("album_id", Math.abs(album.hashCode()));
        values.put("duration", durationMs);
        values.put("track", 1);
        values.put("is_music", 1);
        values.put("_data", file.getPath());
        Uri song = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        durations.put(DataSource.toDataSource(song.toString()), durationMs);
        return ContentUris.parseId(song);
    }

    private static void writeTone(File file, int durationMs) throws IOException {
        int rate = 8000, samples = rate * durationMs / 1000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER,"
                + " album TEXT, album_id INTEGER, duration INTEGER, track INTEGER, is_music INTEGER, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/")) {
            // A single-row URI matches on _id alone and ignores the caller's selection and sort
            // order, unlike Android's media provider, which applies them.
            return db.query("audio", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        // Other media URIs, such as images or internal audio, give null here, where Android's
        // media provider answers them.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return "audio/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, unlike Android's media provider, which removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, where Android's media provider updates the matching
        // rows.
        return 0;
    }
}
