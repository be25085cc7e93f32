package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

/**
 * Playback screen of the PAS12AF15, whose other screens are those of the PAS10DF series.
 */
public class PAS_12AF15_PlayBackNowPlaying extends PAS_10DF38_PlayBackNowPlaying {
}
