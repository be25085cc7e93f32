/*
 * Drives two microphone screens, each opened through SoundScreens on a linked PASPROF6 with the BP
 * MCU, and checks both the widgets and the Speaker state that the link's commands reach. The
 * channel test follows one dialog through a refused entry and then an accepted one. The tone test
 * drags one bar and reads back both tone values. Each test keeps its SoundScreens in link so
 * tearDown can close it.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/** Microphones: the wireless mic channel dialog and the mic tone bars against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class MicScreensTest {
    private SoundScreens link;

    @After
    public void tearDown() {
        // The null check covers a test whose SoundScreens constructor threw before link was set;
        // closing destroys the linked DarkModeActivity so the next test starts a fresh one.
        if (link != null) link.close();
    }

    @Test
    public void channelDialogRefusesTheOtherMicsChannelAndSendsAFreeOne() throws Exception {
        link = new SoundScreens("PASPROF6", "BP");
        WirelessMicActivity screen = link.open(WirelessMicActivity.class).get();
        Button channel2 = screen.findViewById(R.id.butChannel_02);
        assertEquals("Channel 12", ((Button) screen.findViewById(R.id.butChannel_01)).getText().toString());
        assertEquals("Channel 40", channel2.getText().toString());

        channel2.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText entry = dialog.findViewById(R.id.editTextMicChannel);
        // Twelve equals the value channel 1 shows, so the error text appears as soon as the text
        // changes, before Send is pressed.
        entry.setText("12");
        assertEquals(screen.getString(R.string.mic_channel_2_same_channel_1),
                ((TextView) dialog.findViewById(R.id.txtErrorEditTextMicChannel)).getText().toString());
        dialog.findViewById(R.id.btnSend).performClick();
        SoundScreens.settle();
        // Zero commands with this code pair prove the refused send never reached the speaker.
        assertEquals(0, link.speaker.count(0x0E, 0x02));
        assertTrue(dialog.isShowing());

        entry.setText("25");
        dialog.findViewById(R.id.btnSend).performClick();
        SoundScreens.settle();
        assertFalse(dialog.isShowing());
        assertEquals(25, link.speaker.sound.micChannel[2]);
        assertEquals("Channel 25", channel2.getText().toString());
    }

    @Test
    public void toneBarsSendBassAndTrebleTogether() throws Exception {
        link = new SoundScreens("PASPROF6", "BP");
        ToneMicActivity screen = link.open(ToneMicActivity.class).get();
        SeekBar bass = screen.findViewById(R.id.seekbar_bass);
        assertEquals(3, ((SeekBar) screen.findViewById(R.id.seekbar_treble)).getProgress());

        // Only bass is dragged, to its maximum, so treble still reading 3 on the speaker shows
        // that one command carries both values.
        SoundScreens.drag(bass, true);
        assertEquals(bass.getMax(), link.speaker.sound.micToneBass);
        assertEquals(3, link.speaker.sound.micToneTreble);
    }
}
