/*
 * Robolectric tests that drive the playback-record screens of several speaker models through the
 * ConnectedModeList helper, with the speaker device replaced by the Speaker shadow. Each test
 * builds a helper for one model, opens the playback screen from the mode list and clicks its
 * controls. It then polls with waitFor until the stub speaker's state or the button images match.
 * The shared app field holds the current helper and is closed after every test.
 */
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
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragmentDark;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

/** The playback-record screens, opened from the mode list of a connected speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class PlaybackScreensTest {
    /**
     * Helper of the running test; each test assigns it first, and tearDown closes it.
     */
    private ConnectedModeList app;

    @After
    public void tearDown() {
        // The null check covers a test that failed before app was assigned, such as when the
        // constructor throws.
        if (app != null) app.close();
    }

    /** Volume up, mute and play/pause; the screen shows the speaker's volume, mute and play state. */
    private void volumeMuteAndPlayPause(int muted) throws Exception {
        final Speaker speaker = app.speaker;
        final SeekBar volume = (SeekBar) app.view(R.id.seekbar_volume);
        // The volume is read before the click, so from 10 the wait expects progress 11.
        final int before = speaker.volume;
        app.click(app.view(R.id.volume_up));
        waitFor(() -> volume.getProgress() == before + 1);
        app.click(app.view(R.id.mute));
        // muted is the drawable the mute button must show; the speaker's mute field must also be
        // 1.
        waitFor(() -> app.image(R.id.mute) == muted);
        assertEquals(1, speaker.mute);

        app.click(app.view(R.id.play_pause1));
        // The first click must give usb.state 3 with the pause icon and the second click state 4
        // with the play icon, so the two clicks cannot be swapped.
        waitFor(() -> speaker.usb.state == 3 && app.image(R.id.play_pause1) == R.drawable.ic_pause_dark);
        app.click(app.view(R.id.play_pause1));
        waitFor(() -> speaker.usb.state == 4 && app.image(R.id.play_pause1) == R.drawable.ic_play_dark);
    }

    /**
     * Counts received frames that are 7 bytes long with bytes 3, 4 and 5 equal to 0x0B, 0x02 and
     * 0x01.
     */
    private int requestPtmSent() {
        int n = 0;
        // Iterates under the list's own monitor, so a writer that also locks it cannot add a frame
        // mid-loop.
        synchronized (app.speaker.received) {
            for (byte[] f : app.speaker.received) {
                if (f.length == 7 && f[3] == 0x0B && f[4] == 0x02 && f[5] == 0x01) n++;
            }
        }
        return n;
    }

    /** Waits until the speaker has had no frame for a while. */
    private void quiet() throws Exception {
        // A one-slot array lets the lambda keep the last size; -1 keeps the first poll from
        // counting as still.
        int[] last = {-1};
        waitFor(() -> {
            int now = app.speaker.received.size();
            boolean still = now == last[0];
            last[0] = now;
            // The check passes once two polls 200 ms apart see the same frame count.
            Thread.sleep(200);
            return still;
        });
    }

    @Test
    public void reopenedPlaybackScreenAnswersEachReplyOnce() throws Exception {
        app = new ConnectedModeList("PAS12AF15");
        app.open(R.id.mode_playbackrecord, 18, PAS_12AF15_PlayBackNowPlaying.class);
        app.controller.get().onBackPressed();
        waitFor(() -> app.screen() instanceof ModeFragmentDark && app.screen().getView() != null
                && app.view(R.id.mode_playbackrecord).isShown());
        app.click(app.view(R.id.mode_playbackrecord));
        waitFor(() -> app.screen() instanceof PAS_12AF15_PlayBackNowPlaying && app.screen().getView() != null);
        // Waiting here keeps the frames sent while reopening out of the baseline count.
        quiet();

        // the track length reply makes the screen ask for the play time once
        int before = requestPtmSent();
        DarkModeActivity.sendmessage(Constants.songinfo, "test");
        quiet();
        // Exactly one new matching frame is expected; two would mean the reply was answered twice.
        assertEquals(before + 1, requestPtmSent());
    }

    @Test
    public void playbackOfThePMA9527() throws Exception {
        app = new ConnectedModeList("PMA9527");
        app.open(R.id.mode_playbackrecord, 18, PMA_9527_PlayBackNowPlaying.class);
        volumeMuteAndPlayPause(R.drawable.ic_volume_off_2);
    }

    @Test
    public void pma9523MenuTurnOffTurnsTheSpeakerOff() throws Exception {
        // file list, Karaoke, change device, turn off
        app = new ConnectedModeList("PMA9523");
        app.open(R.id.mode_playbackrecord, 18, PMA_9522_PlayBackNowPlaying.class);
        // Position 3 selects the fourth menu entry.
        app.openMenu().performItemClick(null, 3, 3);
        waitFor(() -> app.speaker.mode == 0x11);
    }

    @Test
    public void playbackOfThePAS12AF15() throws Exception {
        app = new ConnectedModeList("PAS12AF15");
        app.open(R.id.mode_playbackrecord, 18, PAS_12AF15_PlayBackNowPlaying.class);
        volumeMuteAndPlayPause(R.drawable.ic_volume_off_2);
    }
}
