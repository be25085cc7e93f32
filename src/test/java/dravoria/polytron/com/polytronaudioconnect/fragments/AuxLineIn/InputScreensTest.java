/*
 * Tests the line-in, optical-in, HDMI and tape screens of several speaker models through
 * ConnectedModeList. Each test connects one model, taps a mode row, waits until both the speaker
 * and DarkModeActivity report that row's mode number, and taps the row again to open the expected
 * fragment. check() then presses volume up, mute and one model-specific key, polling with waitFor
 * until the widgets and the speaker's recorded fields agree. The shared app field carries the
 * connection from check into each test's own assertions and into tearDown. Two tests instead open
 * the popup menu and check its item count and what one item does.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

import static dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PAS_12AF15_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic.PHT_551_AuxLineOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxOptic.PHT_250_AuxOpticInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.fragments.Hdmi.PHT_250_HdmiFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineIn.PHT_730_LineIn_OpticalIn_Fragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineTapeIn.XL2910_TapeLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/**
 * The line / optical / HDMI / tape input screens, each opened from the mode list of a connected
 * speaker: volume up, mute and one light or surround key, with the screen showing the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class InputScreensTest {
    /**
     * Set by check or by a menu test, and read after check returns so a test body can assert on
     * app.speaker.dvd.
     */
    private ConnectedModeList app;

    @After
    public void tearDown() {
        // Closing pauses, stops and destroys the activity; app stays null when the
        // ConnectedModeList constructor threw, so there is nothing to close.
        if (app != null) app.close();
    }

    /**
     * row is the mode list row id, mode the number both sides must report before the second tap,
     * screen the fragment class expected, and key with keyIcon the model's extra button and the
     * drawable it should show after one press.
     */
    private void check(String model, int row, int mode, Class<? extends Fragment> screen, int key, int keyIcon) throws Exception {
        app = new ConnectedModeList(model);
        app.open(row, mode, screen);
        final Speaker speaker = app.speaker;
        final SeekBar volume = (SeekBar) app.view(R.id.seekbar_volume);
        // The test reads the starting volume instead of assuming one, so a start of 10 expects
        // progress 11 and speaker.volume 11.
        final int before = speaker.volume;

        app.click(app.view(R.id.volume_up));
        // The speaker's answer reaches the seek bar asynchronously, so the test waits on the bar
        // first; the speaker's field is then asserted directly.
        waitFor(() -> volume.getProgress() == before + 1);
        assertEquals(before + 1, speaker.volume);

        app.click(app.view(R.id.mute));
        // The mute icon switching to ic_volume_off is the screen's sign that mute was answered;
        // the speaker's mute field then reads 1.
        waitFor(() -> app.image(R.id.mute) == R.drawable.ic_volume_off);
        assertEquals(1, speaker.mute);

        app.click(app.view(key));
        // Only the icon is checked here; callers that know which speaker field their key sets
        // assert that field after check returns.
        waitFor(() -> app.image(key) == keyIcon);
    }

    @Test
    public void lineInOfThePAS8B28() throws Exception {
        check("PAS8B28", R.id.mode_linein, 6, PAS_8B28_8C28_AuxLineInFragment.class, R.id.light, R.drawable.ic_f_light_purple);
        assertEquals(2, app.speaker.dvd.light);
    }

    @Test
    public void lineInOfThePAS12AF15() throws Exception {
        check("PAS12AF15", R.id.mode_linein, 6, PAS_12AF15_AuxLineOpticInFragment.class, R.id.surround, R.drawable.ic_surround_on);
        assertEquals(1, app.speaker.dvd.surround);
    }

    @Test
    public void opticalInOfThePHT551() throws Exception {
        check("PHT551", R.id.mode_opticalin, 8, PHT_551_AuxLineOpticInFragment.class, R.id.light, R.drawable.ic_f_light_purple);
    }

    @Test
    public void opticalInOfThePHT250() throws Exception {
        check("PHT250", R.id.mode_opticalin, 8, PHT_250_AuxOpticInFragment.class, R.id.surround, R.drawable.ic_surround_on);
    }

    /**
     * PHT250 appears twice, so one model is checked with a surround key on its optical screen and
     * a light key on its HDMI screen.
     */
    @Test
    public void hdmiOfThePHT250() throws Exception {
        check("PHT250", R.id.mode_hdmi, 23, PHT_250_HdmiFragment.class, R.id.light, R.drawable.ic_f_light_purple);
    }

    @Test
    public void tapeOfTheXL2910() throws Exception {
        check("XL2910", R.id.mode_tape, 21, XL2910_TapeLineInFragment.class, R.id.surround, R.drawable.ic_surround_on);
    }

    @Test
    public void pma9522LineInMenuTurnOffTurnsTheSpeakerOff() throws Exception {
        // PMA9522's menu is change device, turn off: no Karaoke or Record
        app = new ConnectedModeList("PMA9522");
        app.open(R.id.mode_linein, 6, PMA_9522_AuxLineInFragment.class);
        // openMenu taps the popup button and returns the list inside the latest popup window.
        ListView menu = app.openMenu();
        assertEquals(2, menu.getAdapter().getCount());
        // Position 1 is the second of the two items; the test then waits for the speaker's mode
        // field to become 0x11.
        menu.performItemClick(null, 1, 1);
        waitFor(() -> app.speaker.mode == 0x11);
        // The tap must not start any activity.
        assertNull(shadowOf(app.controller.get()).getNextStartedActivity());
    }

    @Test
    public void pht730LineInMenuOpensTheEqualizerList() throws Exception {
        app = new ConnectedModeList("PHT730");
        app.open(R.id.mode_linein, 6, PHT_730_LineIn_OpticalIn_Fragment.class);
        // Position 2 is the third menu item, which on this model opens a dialog.
        app.openMenu().performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate row 0 afresh, so its text can be
        // read without laying out the list.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.txtEqualizer);
        assertEquals("ROCK", first.getText().toString());
    }
}
