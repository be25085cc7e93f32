package dravoria.polytron.com.polytronaudioconnect.activities;

import dravoria.polytron.com.polytronaudioconnect.R;

/**
 * List karaoke screen of PAS2A15 and PHT730: the karaoke mode button with mic and echo bars of
 * PAS59_ListKaraokeActivity, shown on its own layout activity_list_karaoke.
 */
public class ListKaraokeActivity extends PAS59_ListKaraokeActivity {

    /**
     * Ignores the layout id passed in, so every caller, the parent included, gets
     * activity_list_karaoke.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_list_karaoke);
    }
}
