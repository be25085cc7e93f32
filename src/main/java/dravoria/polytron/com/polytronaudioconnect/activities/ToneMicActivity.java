package dravoria.polytron.com.polytronaudioconnect.activities;

import dravoria.polytron.com.polytronaudioconnect.R;

/**
 * Mic tone screen of PASPROF6 and PASPROF7 (the PAS_PROF2 screens' menu): the bass and treble bars
 * of PPS10L_ToneMicActivity (setToneMic, get_mic_tone), shown on its own layout activity_tone_mic.
 */
public class ToneMicActivity extends PPS10L_ToneMicActivity {

    @Override
    public void setContentView(int layoutResID) {
        // Every layout id the parent passes is swapped for activity_tone_mic.
        super.setContentView(R.layout.activity_tone_mic);
    }
}
