package dravoria.polytron.com.polytronaudioconnect.utils;

/**
 * Statuses are String constants, so compare them with equals. Each value carries the RadioStatus_
 * prefix.
 */
public class RadioStatus {
     public static final String IDLE = "RadioStatus_IDLE"; // the player is stopped and not prepared to play
    public static final String PLAYING = "RadioStatus_PLAYING"; // playback active (media player ready!)
    public static final String PAUSED = "RadioStatus_PAUSED"; // playback paused (media player ready!)
    public static final String LOADING = "RadioStatus_LOADING"; // streaming data not ready yet
    public static final String STOPPED = "RadioStatus_STOPPED"; // playback stopped (media player ready!)

    public static final String ERROR = "RadioStatus_ERROR"; // a fatal error occurred
}
