package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

import static dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/** The playback-record screens, opened from the mode list of a connected speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class PlaybackScreensTest {
    private ConnectedModeList app;

    @After
    public void tearDown() {
        // app stays null when the ConnectedModeList constructor throws, so there is nothing to
        // close.
        if (app != null) app.close();
    }

    /** Volume up, mute and play/pause; the screen shows the speaker's volume, mute and play state. */
    private void volumeMuteAndPlayPause(int muted) throws Exception {
        final Speaker speaker = app.speaker;
        final SeekBar volume = (SeekBar) app.view(R.id.seekbar_volume);
        final int before = speaker.volume;
        app.click(app.view(R.id.volume_up));
        waitFor(() -> volume.getProgress() == before + 1);
        app.click(app.view(R.id.mute));
        waitFor(() -> app.image(R.id.mute) == muted);
        assertEquals(1, speaker.mute);

        app.click(app.view(R.id.play_pause1));
        // State 3 goes with the pause icon and state 4 with the play icon. Both the speaker side
        // and the screen are checked on each press.
        waitFor(() -> speaker.usb.state == 3 && app.image(R.id.play_pause1) == R.drawable.ic_pause_dark);
        app.click(app.view(R.id.play_pause1));
        waitFor(() -> speaker.usb.state == 4 && app.image(R.id.play_pause1) == R.drawable.ic_play_dark);
    }

    @Test
    public void playbackOfThePMA9527() throws Exception {
        app = new ConnectedModeList("PMA9527");
        app.open(R.id.mode_playbackrecord, 18, PMA_9527_PlayBackNowPlaying.class);
        volumeMuteAndPlayPause(R.drawable.ic_volume_off_2);
    }

    @Test
    public void playbackOfThePAS12AF15() throws Exception {
        app = new ConnectedModeList("PAS12AF15");
        app.open(R.id.mode_playbackrecord, 18, PAS_12AF15_PlayBackNowPlaying.class);
        volumeMuteAndPlayPause(R.drawable.ic_volume_off_2);
    }
}
