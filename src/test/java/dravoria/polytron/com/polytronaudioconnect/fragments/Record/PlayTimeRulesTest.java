/*
 * Hosts the PAS12AF15 now-playing fragment in a bare activity and feeds readMSG a song-info frame
 * and then two play-time reports, reading the elapsed text after each report.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

/** How the playback screens read the track length and the play-time report. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeRulesTest {

    /**
     * Casts each int to a byte, so 0xFD, 0xE8 and 0xFF wrap to negative bytes as they would
     * arrive.
     */
    private static byte[] frame(int... b) {
        byte[] f = new byte[b.length];
        for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
        return f;
    }

    @Test
    public void onlyAFourteenByteReportMovesTheTimeShownAgainstTheTrackLength() {
        Constans.DEVICE_NAME = "PAS12AF15";
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme_DARK_FULL);
        PAS_12AF15_PlayBackNowPlaying playback = new PAS_12AF15_PlayBackNowPlaying();
        controller.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, playback).commitNow();
        TextView elapsed = playback.getView().findViewById(R.id.song_elapsed_time);

        // song info: length 200000 ms at 15..18
        playback.readMSG(frame(0x55, 0xAA, 14, 0x83, 0x21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x03, 0x0D, 0x40, 0));
        // play-time report: state 3, repeat 0, file 1, position 65000 ms at 9..12
        playback.readMSG(frame(0x55, 0xAA, 8, 0x8B, 0x03, 3, 0, 0, 1, 0, 0, 0xFD, 0xE8, 0));
        // 0x00030D40 is 200000 ms, 3 min 20 s, and 0xFDE8 is 65000 ms, 1 min 5 s, giving hours,
        // minutes and seconds with a leading space on each.
        assertEquals(" 0:01:05 of  0:03:20", elapsed.getText().toString());
        // This report is 15 bytes long with byte 2 one higher, and the shown text is expected to
        // stay as it was.
        playback.readMSG(frame(0x55, 0xAA, 9, 0x8B, 0x03, 3, 0, 0, 1, 0, 0, 0xFF, 0xE8, 0, 0));
        assertEquals(" 0:01:05 of  0:03:20", elapsed.getText().toString());
    }
}
