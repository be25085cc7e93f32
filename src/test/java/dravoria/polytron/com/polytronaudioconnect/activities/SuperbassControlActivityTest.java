/*
 * Checks two sound screens opened through SoundScreens: the super-bass bar on a PHT230 with no
 * MCU, and the sound-mode preset stepper on a PASPRO15GP3. Each test sets the Speaker's value
 * before opening, so what the screen first shows comes from the speaker's answer.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/** Super-bass and sound mode screens against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class SuperbassControlActivityTest {
    private SoundScreens link;

    @After
    public void tearDown() {
        if (link != null) link.close();
    }

    @Test
    public void barFollowsAndSetsTheSuperbassAndAModeChangeClosesTheScreen() throws Exception {
        // SoundScreens stores an empty MCU string as "-" in Constans.MCU.
        link = new SoundScreens("PHT230", "");
        link.speaker.sound.superbass = 1;
        SuperbassControlActivity screen = link.open(SuperbassControlActivity.class).get();
        SeekBar bar = screen.findViewById(R.id.seekbar_superbazz);
        assertEquals(1, bar.getProgress());

        SoundScreens.drag(bar, true);
        assertEquals(2, link.speaker.sound.superbass);
        // The count is only a lower bound, so a drag that sends the level more than once still
        // passes.
        assertTrue(link.speaker.count(0x04, 0x22) >= 1);

        // the speaker turned off with its remote: the screen closes and says so
        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), "test");
        SoundScreens.settle();
        // The screen finishes by itself and hands back a result carrying this extra set to true,
        // which its caller can read.
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("turnoffnowplaying", false));
    }

    @Test
    public void soundModeStepsThePresetAndNamesIt() throws Exception {
        link = new SoundScreens("PASPRO15GP3", "BP");
        link.speaker.sound.eq = 4;
        SoundModeActivity screen = link.open(SoundModeActivity.class).get();
        TextView mode = screen.findViewById(R.id.txt_eq_preset);
        assertEquals(screen.getString(R.string.eq_preset_jazz), mode.getText().toString());

        screen.findViewById(R.id.btn_next_eq).performClick();
        SoundScreens.settle();
        assertEquals(screen.getString(R.string.eq_preset_dangdut), mode.getText().toString());
        // Stepping past dangdut wraps to preset 0, flat, rather than stopping at the last preset.
        screen.findViewById(R.id.btn_next_eq).performClick();
        SoundScreens.settle();
        assertEquals(0, link.speaker.sound.eq);
        assertEquals(screen.getString(R.string.eq_preset_flat), mode.getText().toString());
    }
}
