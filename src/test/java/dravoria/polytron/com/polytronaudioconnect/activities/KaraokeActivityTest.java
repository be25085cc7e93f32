/*
 * Opens KaraokeActivity for a BP-variant PAS10DF22 through SoundScreens and checks that the screen
 * starts from the values the Speaker reports. It also checks that the next buttons step the
 * karaoke mode and mic effect, and that dragging the echo bar down reaches the speaker.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/** Karaoke: mode, mic effect and the mic/echo bars of a BP speaker against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class KaraokeActivityTest {
    /**
     * Closed in tearDown if the test got far enough to create it.
     */
    private SoundScreens link;

    @After
    public void tearDown() {
        if (link != null) link.close();
    }

    @Test
    public void showsTheSpeakersKaraokeStepsModeAndEffectAndSendsTheEcho() throws Exception {
        link = new SoundScreens("PAS10DF22", "BP");
        KaraokeActivity screen = link.open(KaraokeActivity.class).get();
        TextView preset = screen.findViewById(R.id.txt_karaoke_preset);
        TextView effect = screen.findViewById(R.id.txt_mic_effect);
        SeekBar echo = screen.findViewById(R.id.seekbar_echo);
        // The screen's starting state comes from the speaker: mode avcr, mic bar 10, echo bar 4
        // and effect "OFF".
        assertEquals(screen.getString(R.string.karaoke_avcr), preset.getText().toString());
        assertEquals(10, ((SeekBar) screen.findViewById(R.id.seekbar_mic)).getProgress());
        assertEquals(4, echo.getProgress());
        assertEquals("OFF", effect.getText().toString());

        screen.findViewById(R.id.btn_next_karaoke).performClick();
        screen.findViewById(R.id.btn_next_mic_effect).performClick();
        // Both clicks are sent before one settle, and each label reflects the speaker's reply:
        // avcl and "ECHO".
        SoundScreens.settle();
        assertEquals(screen.getString(R.string.karaoke_avcl), preset.getText().toString());
        assertEquals("ECHO", effect.getText().toString());

        // The assertions expect a drag with false to leave both the speaker's echo and the bar at
        // 0.
        SoundScreens.drag(echo, false);
        assertEquals(0, link.speaker.sound.echo);
        assertEquals(0, echo.getProgress());
    }
}
