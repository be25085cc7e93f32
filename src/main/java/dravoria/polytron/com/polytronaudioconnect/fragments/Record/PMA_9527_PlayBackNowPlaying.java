package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

/**
 * Playback screen of the PMA9527: PMA_9522_PlayBackNowPlaying already handles this model.
 */
public class PMA_9527_PlayBackNowPlaying extends PMA_9522_PlayBackNowPlaying {
}
