/*
 * Keeps the app's persisted settings and playback state in one private SharedPreferences file:
 * connection and device identity, radio frequency and source, song lists held as strings, repeat
 * and play modes, the last song, album, artist and internet station, and MediaStore sort orders.
 * Most accessors are static and go through the static mPreferences, which is assigned only when an
 * instance is constructed. getInstance must therefore run once before any static getter or setter,
 * or they throw NullPointerException. Setters put one or a few values and call apply, and getters
 * return a fixed default when a key is absent.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.util.Log;

import dravoria.polytron.com.polytronaudioconnect.models.Station;

/**
 * Lint's ApplySharedPref check is silenced for the class; every write here uses apply, which
 * updates the in-memory values at once but is not yet on disk when the setter returns.
 */
@SuppressLint("ApplySharedPref")
public class PreferencesUtility {

    /**
     * These sort-order keys are public; inside this class they are only read, by the sort-order
     * getters, which fall back to MediaStore column keys.
     */
    public final static String ALBUM_SORT_ORDER = "album_sort_order";
    public final static String ARTIST_SORT_ORDER = "artist_sort_order";
    public final static String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";
    public final static String ARTIST_SONG_SORT_ORDER = "artist_song_sort_order";
    public final static String SONG_SORT_ORDER = "song_sort_order";
    /**
     * Many other keys are inline string literals in the methods below, so renaming a key means
     * changing both the setter and the getter that share it.
     */
    private static final String ARTIST_IMAGE = "artist_image";
    private static final String ARTIST_IMAGE_MOBILE = "artist_image_mobile";
    private static final String LAST_CONNECTED = "last_connected";
    private static final String MAC_CONNECTED = "mac_connected";
    private static final String FIRST_TIME = "first_time";
    private static final String FREQ_NOW = "freq_now";
    private static final String SOURCE_TYPE = "source_type";
    private static final String DEVICE_IS_SPP = "device_is_spp";
    private static final String DEVICE_MAC_ADDRESS = "device_mac_address";
    private static final String DEVICE_NAME = "device_name";
    /**
     * Name of the preferences file, opened with mode 0, which is Context.MODE_PRIVATE.
     */
    private final String STORAGE = "dravoria.polytron.com.polytronaudioconnect";
    @SuppressLint("StaticFieldLeak")
    private static PreferencesUtility sInstance;
    /**
     * Static but set in the constructor, so it stays null until the first instance exists, and any
     * later construction replaces it.
     */
    private static SharedPreferences mPreferences;
    /**
     * Fetched lazily in loadArtistImages on first use and reused after that.
     */
    private ConnectivityManager connManager = null;
    // Context
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Public, so calling it directly also resets the static context and mPreferences.
     */
    public PreferencesUtility(final Context context) {
        PreferencesUtility.context = context;
        mPreferences = context.getSharedPreferences(STORAGE, 0);
    }

    /**
     * Creates the instance only on the first call; later calls ignore their context argument and
     * return the same object.
     */
    public static final PreferencesUtility getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Defaults to false, so with nothing saved it reads as not connected.
     */
    public static final Boolean getIsLastConnected() {
        return mPreferences.getBoolean(LAST_CONNECTED, false);
    }

    public static final void setIsLastConnected(Boolean is_connect) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(LAST_CONNECTED, is_connect);
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when no address has been stored.
     */
    public static final String getMacConnected() {
        return mPreferences.getString(MAC_CONNECTED, "");
    }

    public static final void setMacConnected(String mac_address) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(MAC_CONNECTED, mac_address);
        editor.apply();
    }

    /**
     * Defaults to false when the flag was never saved.
     */
    public static final Boolean getFirstTime() {
        return mPreferences.getBoolean(FIRST_TIME, false);
    }

    public static final void setFirstTime(boolean is_connect) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(FIRST_TIME, is_connect);
        editor.apply();
    }

    /**
     * The frequency is kept as text and reads "88.0" when nothing is stored.
     */
    public static final String getFreqNow() {
        return mPreferences.getString(FREQ_NOW, "88.0");
    }

    public static final void setFreqNow(String freq) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(FREQ_NOW, freq);
        editor.apply();
    }

    /**
     * Returns the stored source code, or 132 when none has been saved; the log call reads the
     * preference a second time just to print it.
     */
    public static final int getSourceType() {
        Log.e("sourcepref", "get" + mPreferences.getInt(SOURCE_TYPE, 140));
        return mPreferences.getInt(SOURCE_TYPE, 132);
    }

    /**
     * Logs the new value at error level before saving it.
     */
    public static final void setSourceType(int source) {
        Log.e("sourcepref", "set" + source);

        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(SOURCE_TYPE, source);
        editor.apply();
    }

    /**
     * Defaults to true, so a device counts as SPP until false is stored.
     */
    public static final Boolean getDeviceIsSpp() {
        return mPreferences.getBoolean(DEVICE_IS_SPP, true);
    }

    public static final void setDeviceIsSpp(Boolean device_is_spp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(DEVICE_IS_SPP, device_is_spp);
        editor.apply();
    }

    /**
     * Empty string when no address was saved.
     */
    public static final String getDeviceMacAddress() {
        return mPreferences.getString(DEVICE_MAC_ADDRESS, "");
    }

    public static final void setDeviceMacAddress(String mac_address) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(DEVICE_MAC_ADDRESS, mac_address);
        editor.apply();
    }

    public static final String getDeviceName() {
        return mPreferences.getString(DEVICE_NAME, "");
    }

    public static void setDeviceName(String device_name) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(DEVICE_NAME, device_name);
        editor.apply();
    }

    /**
     * Instance method, unlike the static accessors; with no saved order it returns MediaStore's
     * album key column.
     */
    public final String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.ALBUM_KEY
        );
    }

    /**
     * Read back by getIDCurrentSong, which returns -1 when this key is missing.
     */
    public static void setIDCurrentSong(int index) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("CURRENT_SONG.ID", index);
        editor.apply();
    }

    /**
     * Read back by getRepeatMode with 0 as the default.
     */
    public static void setRepeatMode(int mode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("REPEAT_MODE", mode);
        editor.apply();
    }

    public static void setMode(int mode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("MODE", mode);
        editor.apply();
    }

    /**
     * Both COUNT_SONG and TOTAL_SONG read back as 1 rather than 0 when unset.
     */
    public static void setCountSong(int count) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("COUNT_SONG", count);
        editor.apply();
    }

    public static void setTotalSong(int count) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("TOTAL_SONG", count);
        editor.apply();
    }

    /**
     * The whole list is one string; StorageUtil passes Gson JSON here and in the three methods
     * below.
     */
    public static void saveAllSongs(String stringsCategories) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("ALL_SONGS", stringsCategories);
        editor.apply();
    }

    public static void saveAllSongsByFolder(String stringsCategories) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("ALL_SONGS_BY_FOLDER", stringsCategories);
        editor.apply();
    }

    public static void saveAllSongsByAlbum(String stringsCategories) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("ALL_SONGS_BY_ALBUM", stringsCategories);
        editor.apply();
    }

    public static void saveAllSongsByArtist(String stringsCategories) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("ALL_SONGS_BY_ARTIST", stringsCategories);
        editor.apply();
    }

    /**
     * This and the other three list getters return an empty string when nothing is stored.
     */
    public static String getAllSongs() {
        return mPreferences.getString("ALL_SONGS", "");
    }

    public static int getRepeatMode() {
        return mPreferences.getInt("REPEAT_MODE", 0);
    }

    public static int getMode() {
        return mPreferences.getInt("MODE", 0);
    }

    /**
     * Reads the "MAC" key, separate from MAC_CONNECTED and DEVICE_MAC_ADDRESS, and returns null
     * rather than an empty string when it is absent.
     */
    public static String getMac() {
        return mPreferences.getString("MAC", null);
    }

    public static int getCountSong() {
        return mPreferences.getInt("COUNT_SONG", 1);
    }

    public static int getTotalSong() {
        return mPreferences.getInt("TOTAL_SONG", 1);
    }

    public static String getAllSongsByFolder() {
        return mPreferences.getString("ALL_SONGS_BY_FOLDER", "");
    }

    public static String getAllSongsByAlbum() {
        return mPreferences.getString("ALL_SONGS_BY_ALBUM", "");
    }

    public static String getAllSongsByArtist() {
        return mPreferences.getString("ALL_SONGS_BY_ARTIST", "");
    }

    public static int getIDCurrentSong() {
        int idSong = mPreferences.getInt("CURRENT_SONG.ID", -1);
        return idSong;
    }

    /**
     * Reads "CURRENT_SONG.URI" with an empty-string default.
     */
    public static String getCurrentSongPath() {
        String path = mPreferences.getString("CURRENT_SONG.URI", "");
        return path;
    }

    public final String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.TITLE_KEY
        );
    }

    /**
     * Returns false whenever ARTIST_IMAGE is false (default true). Otherwise it returns true if
     * ARTIST_IMAGE_MOBILE is set (default false), and failing that only when the active network is
     * WiFi. For example, with both defaults it returns false on mobile data or with no network,
     * and true on WiFi.
     */
    public boolean loadArtistImages() {
        final boolean onlyOnWifi = mPreferences.getBoolean(ARTIST_IMAGE, true);
        if (onlyOnWifi) {
            // Artist images are enabled
            if (mPreferences.getBoolean(ARTIST_IMAGE_MOBILE, false)) {
                // Fetch if either in WiFi or connected to cell provider's data
                return true;
            } else {
                // Uses the static context, so an instance must have been constructed before this
                // runs.
                if (connManager == null) {
                    connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                // getActiveNetworkInfo returns null with no connection, which is why the type is
                // read only after a null check.
                final NetworkInfo network = connManager.getActiveNetworkInfo();
                if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Device is connected to a WiFi network
                    return true;
                }
                // Device either isn't connected or is only connected to cell data
                return false;
            }
        } else {
            // Artist images are disabled
            return false;
        }
    }

    /**
     * The four values share one editor and one apply; this also overwrites PLAY_SONG_TYPE, the
     * same key setSongType writes.
     */
    public static void saveLastSong(long id, int position, int type, String path) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("LAST_SONG_ID", id);
        editor.putInt("LAST_SONG_POSITION", position);
        editor.putInt("PLAY_SONG_TYPE", type);
        editor.putString("PATH_SONG_FOLDER", path);
        editor.apply();
    }

    public static void saveLastAlbum(long id) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("album_id", id);
        editor.apply();
    }

    public static void saveLastArtist(long id) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("artist_id", id);
        editor.apply();
    }

    /**
     * Album and artist ids read as -1 when never saved.
     */
    public static long getLastAlbumId() {
        return mPreferences.getLong("album_id", -1);
    }

    public static long getLastArtistId() {
        return mPreferences.getLong("artist_id", -1);
    }

    /**
     * -1 when no last song position was saved.
     */
    public static int getLastSongPosition() {
        return mPreferences.getInt("LAST_SONG_POSITION", -1);
    }

    public static long getLastSongID() {
        return mPreferences.getLong("LAST_SONG_ID", -1);
    }

    /**
     * Null, not an empty string, when no folder path was saved.
     */
    public static String getPathFolderSong() {
        return mPreferences.getString("PATH_SONG_FOLDER", null);
    }

    /**
     * Copies the station's text, subtext, image and URL into four keys with one apply; a null item
     * throws before anything is written.
     */
    public static void saveLastStation(Station item) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("LAST_INTERNET_STATION_RADIO_NAME", item.text);
        editor.putString("LAST_INTERNET_STATION_RADIO_DESC", item.subtext);
        editor.putString("LAST_INTERNET_STATION_RADIO_THUMB", item.image);
        editor.putString("LAST_INTERNET_STATION_RADIO_URL", item.URL);
        editor.apply();
    }

    /**
     * Each of the four station getters returns null when no station was saved.
     */
    public static String getLastStationName() {
        return mPreferences.getString("LAST_INTERNET_STATION_RADIO_NAME", null);
    }

    public static String getLastStationDesc() {
        return mPreferences.getString("LAST_INTERNET_STATION_RADIO_DESC", null);
    }

    public static String getLastStationThumb() {
        return mPreferences.getString("LAST_INTERNET_STATION_RADIO_THUMB", null);
    }

    public static String getLastStationUrl() {
        return mPreferences.getString("LAST_INTERNET_STATION_RADIO_URL", null);
    }

    public static void setSongType(int type) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("PLAY_SONG_TYPE", type);
        editor.apply();
    }

    /**
     * Defaults to 10 when neither setSongType nor saveLastSong has stored a type.
     */
    public static int getSongType() {
        return mPreferences.getInt("PLAY_SONG_TYPE", 10);
    }

    /**
     * The default joins MediaStore's track and title-key columns with ", ", giving a two-column
     * sort by track number with the title breaking ties.
     */
    public final String getAlbumSongSortOrder() {
        return mPreferences.getString(ALBUM_SONG_SORT_ORDER, MediaStore.Audio.Media.TRACK +
                ", " + MediaStore.Audio.Media.TITLE_KEY
        );
    }

    /**
     * Falls back to MediaStore's artist key column when no order is saved.
     */
    public final String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.ARTIST_KEY
        );
    }

    /**
     * Falls back to the title key column, the same default as getSongSortOrder.
     */
    public final String getArtistSongSortOrder() {
        return mPreferences.getString(ARTIST_SONG_SORT_ORDER, MediaStore.Audio.Media.TITLE_KEY
        );
    }


}
