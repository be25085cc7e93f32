/*
 * Opens the record screen on a linked PAS8FF22 and presses its one button twice, checking after
 * each press both the speaker's record flag and the drawable the button shows.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/** Record: recording the playing source from the USB menu's Record item, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class RecordActivityTest {
    private SoundScreens link;

    @After
    public void tearDown() {
        if (link != null) link.close();
    }

    @Test
    public void buttonStartsAndStopsTheSpeakersRecordingAndShowsIt() throws Exception {
        link = new SoundScreens("PAS8FF22", "BP");
        RecordActivity screen = link.open(RecordActivity.class).get();
        ImageButton record = screen.findViewById(R.id.stop);
        // Opening the screen alone, before any press, sends exactly one command with this code
        // pair.
        assertEquals(1, link.speaker.count(0x04, 0x2D));
        assertEquals(R.drawable.ic_record_icon_button, shadowOf(record.getDrawable()).getCreatedFromResId());

        // The first press starts recording, so the flag becomes 1 and the icon turns to stop; the
        // second press returns both, so the button toggles rather than only starting.
        record.performClick();
        SoundScreens.settle();
        assertEquals(1, link.speaker.sound.record);
        assertEquals(R.drawable.ic_stop_icon, shadowOf(record.getDrawable()).getCreatedFromResId());

        record.performClick();
        SoundScreens.settle();
        assertEquals(0, link.speaker.sound.record);
        assertEquals(R.drawable.ic_record_icon_button, shadowOf(record.getDrawable()).getCreatedFromResId());
    }
}
