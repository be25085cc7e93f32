/*
 * Tests EqualizerActivity in three ways. Two tests go through SoundScreens, which connects a
 * Speaker of a given model and opens the screen against it, and then they compare the screen with
 * the speaker's sound fields. The middle test builds the screen without a link and feeds readMSG
 * raw frames, showing that the same preset code is named differently depending on
 * Constans.DEVICE_NAME. It also shows that some frames leave the label alone. The last test drives
 * the preset list dialog built by DarkModeActivity.listEqualizer.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

/** Equalizer and tone: the preset and bass/mid/treble screens against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class EqualizerActivityTest {
    /**
     * Closed after each test that opened one; the middle test never sets it.
     */
    private SoundScreens link;

    @After
    public void tearDown() {
        if (link != null) link.close();
    }

    @Test
    public void showsTheSpeakersToneStepsItsPresetAndSendsABar() throws Exception {
        link = new SoundScreens("PAS8E22", "");
        link.speaker.sound.eq = 1;
        link.speaker.sound.mid = 7;
        EqualizerActivity screen = link.open(EqualizerActivity.class).get();
        TextView preset = screen.findViewById(R.id.txt_eq_preset);
        SeekBar treble = screen.findViewById(R.id.seekbar_treble);
        // On this model, preset code 1 from the speaker is shown as rock, and the mid bar starts
        // at the speaker's 7.
        assertEquals(screen.getString(R.string.eq_preset_rock), preset.getText().toString());
        assertEquals(7, ((SeekBar) screen.findViewById(R.id.seekbar_mid)).getProgress());

        screen.findViewById(R.id.btn_next_eq).performClick();
        // Waits for the round trip, so both the speaker's preset and the label can be checked
        // after the click.
        SoundScreens.settle();
        assertEquals(2, link.speaker.sound.eq);
        assertEquals(screen.getString(R.string.eq_preset_pop), preset.getText().toString());

        // The assertions expect a drag with true to leave both the speaker's treble and the bar at
        // the bar's max.
        SoundScreens.drag(treble, true);
        assertEquals(treble.getMax(), link.speaker.sound.treble);
        assertEquals(treble.getMax(), treble.getProgress());
    }

    @Test
    public void presetNamesFollowTheModelAndOtherFramesChangeNothing() {
        // DEVICE_NAME is a static, so this setting decides preset names for the frames that follow
        // and stays in place after the test.
        Constans.DEVICE_NAME = "PAS8E22";
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        TextView preset = screen.findViewById(R.id.txt_eq_preset);
        screen.readMSG(new byte[]{0x55, (byte) 0xAA, 1, (byte) 0x84, 0x06, 5, 0});
        assertEquals(screen.getString(R.string.eq_preset_dangdut), preset.getText().toString());
        Constans.DEVICE_NAME = "XPASPRO15";
        // With the model changed, a frame with four data bytes shows code 5 as folk instead of
        // dangdut and sets the treble bar from its last data byte, 3.
        screen.readMSG(new byte[]{0x55, (byte) 0xAA, 4, (byte) 0x8B, 0x13, 5, 1, 2, 3, 0});
        assertEquals(screen.getString(R.string.eq_preset_folk), preset.getText().toString());
        assertEquals(3, ((SeekBar) screen.findViewById(R.id.seekbar_treble)).getProgress());
        screen.readMSG(new byte[]{0x55, (byte) 0xAA, 1, (byte) 0x84, 0x06, 12, 0});
        // Neither a code-12 frame nor a frame with zero length changes the label, which is still
        // folk.
        screen.readMSG(new byte[]{0x55, (byte) 0xAA, 0, (byte) 0x84, 0x06});
        assertEquals(screen.getString(R.string.eq_preset_folk), preset.getText().toString());
    }

    @Test
    public void presetListMarksTheSpeakersPresetAndSendsTheChosenOnesCode() throws Exception {
        link = new SoundScreens("PHT730", "");
        EqualizerActivity screen = link.open(EqualizerActivity.class).get();
        Dialog dialog = new Dialog(screen);
        // the speaker reports JAZZ (4); THEATER shares code 6 with DANGDUT
        DarkModeActivity.listEqualizer(dialog, 4, Constans.LIST_EQUALIZER_PHT730);
        ListView list = dialog.findViewById(R.id.list);
        // A ListView creates its rows only on layout, so it is measured and laid out before
        // getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row for the speaker's current preset, at index 3, is marked in red.
        assertEquals(Color.RED, ((TextView) list.getChildAt(3).findViewById(R.id.txtEqualizer)).getCurrentTextColor());
        list.getChildAt(4).performClick();
        SoundScreens.settle();
        assertEquals(5, link.speaker.sound.eq);
        assertEquals(false, dialog.isShowing());
        // Picking a row sets the speaker's preset, closes the dialog, and results in exactly one
        // counted frame for bytes 0x04 and 0x05.
        assertEquals(1, link.speaker.count(0x04, 0x05));
    }
}
