/*
 * Two playback states, PLAYING and PAUSED, with no stopped value.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
