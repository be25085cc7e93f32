package dravoria.polytron.com.polytronaudioconnect.utils;

/**
 * Helpers for the phone's music lists.
 */
public class DravoRiaUtils {

    /**
     * Where a list handed to MusicPlayer.playAll comes from; NA is a plain list of songs.
     */
    public enum IdType {
        /**
         * MusicPlayerTest passes NA along with a bare array of song ids.
         */
        NA
    }
}
