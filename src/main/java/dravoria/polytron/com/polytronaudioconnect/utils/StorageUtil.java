/*
 * Saves and restores lists of Song by turning them into JSON with Gson and keeping the text in one
 * PreferencesUtility string slot per list: all songs, by folder, by album and by artist. Each
 * store call replaces the whole stored string, and each load parses it into a new ArrayList. Every
 * call goes through PreferencesUtility's static methods, so its instance must already exist.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

import android.util.Log;

import dravoria.polytron.com.polytronaudioconnect.models.Song;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * Replaced with a new Gson on every store call; the load methods build their own instance
     * instead.
     */
    private static Gson gson;

    // Songs
    public static void storeSongs(ArrayList<Song> songs) {
        gson = new Gson();
        String json = gson.toJson(songs);
        PreferencesUtility.saveAllSongs(json);
    }

    public static ArrayList<Song> loadSongs() {
        // The anonymous TypeToken subclass keeps the ArrayList<Song> type at run time, so Gson
        // builds Song objects rather than generic maps.
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        // When nothing is stored the getter returns an empty string, for which Gson returns null,
        // so callers get null rather than an empty list.
        ArrayList<Song> songs = new Gson().fromJson(PreferencesUtility.getAllSongs(), type);
        return songs;
    }

    // Songs by folders
    public static void storeSongsByFolder(List<Song> songs) {
        gson = new Gson();
        String json = gson.toJson(songs);
        PreferencesUtility.saveAllSongsByFolder(json);
    }

    public static ArrayList<Song> loadSongByFolder() {
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        ArrayList<Song> songs = new Gson().fromJson(PreferencesUtility.getAllSongsByFolder(), type);
        return songs;
    }

    // Songs by album
    public static void storeSongsByAlbum(List<Song> songs) {
        gson = new Gson();
        String json = gson.toJson(songs);
        // Logs the entire JSON at error level.
        Log.e("storeSongsByAlbum", "storeSongs: " + json);
        PreferencesUtility.saveAllSongsByAlbum(json);
    }

    public static ArrayList<Song> loadSongByAlbum() {
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        ArrayList<Song> songs = new Gson().fromJson(PreferencesUtility.getAllSongsByAlbum(), type);
        return songs;
    }

    // Songs by artist
    public static void storeSongsByArtist(List<Song> songs) {
        gson = new Gson();
        String json = gson.toJson(songs);
        Log.e("storeSongsByAlbum", "storeSongs: " + json);
        PreferencesUtility.saveAllSongsByArtist(json);
    }

    public static ArrayList<Song> loadSongByArtist() {
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        ArrayList<Song> songs = new Gson().fromJson(PreferencesUtility.getAllSongsByArtist(), type);
        return songs;
    }

    /**
     * The index is stored under CURRENT_SONG.ID.
     */
    public static void storeSongIndex(int index) {
        PreferencesUtility.setIDCurrentSong(index);
    }

    public static void storeRepeatMode(int mode) {
        PreferencesUtility.setRepeatMode(mode);
    }

    public static int loadRepeatMode() {
        return PreferencesUtility.getRepeatMode();
    }
}
