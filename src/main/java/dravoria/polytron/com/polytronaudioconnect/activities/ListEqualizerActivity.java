package dravoria.polytron.com.polytronaudioconnect.activities;

/**
 * List equalizer screen of the older mode screens (PAS2A15, XPASPRO15): the same screen as
 * PTS2K25_ListEqualizerActivity, on the same layout activity_list_equalizer (preset button and
 * super-bass bar; its XPASPRO15 folk preset is this model's).
 */
public class ListEqualizerActivity extends PTS2K25_ListEqualizerActivity {
}
