/*
 * Drives MusicPlayer against MusicService2 under Robolectric, using two songs placed in
 * PhoneMediaStore before each test. Each test builds and creates a fresh service, and tearDown
 * destroys it. playAll sends MusicPlayer's request to the service by delivering the start intent
 * it queued. The track-end test moves time with the main looper, so songs end without real
 * waiting. The time-string test calls Utility directly and needs neither songs nor the service.
 */
package dravoria.polytron.com.polytronaudioconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import dravoria.polytron.com.polytronaudioconnect.services.MusicService2;
import dravoria.polytron.com.polytronaudioconnect.stubs.PhoneMediaStore;
import dravoria.polytron.com.polytronaudioconnect.utils.DravoRiaUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the now-playing screens: the repeat button's cycle, what happens when a track
 * ends under each mode, and the play-time strings.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /**
     * Song ids in the order they were added: "One" first, then "Two".
     */
    private Application app;
    private ServiceController<MusicService2> service;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PreferencesUtility keeps its preferences in statics: bind them to this test's application.
        new PreferencesUtility(app);
        PhoneMediaStore.install();
        File music = new File(app.getExternalFilesDir(null), "Music");
        // The lengths 3000 and 4000 are what the idle steps below are sized just past: 3100 to end
        // "One" and 4100 to end "Two".
        ids = new long[]{
                PhoneMediaStore.addSong(app, music, "One", "Artist A", "Album A", 3000),
                PhoneMediaStore.addSong(app, music, "Two", "Artist B", "Album B", 4000)};
        service = Robolectric.buildService(MusicService2.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void playAll(int position) {
        // Robolectric only records a started service, so the intent is taken from the
        // application's shadow and fed to the controller by hand.
        MusicPlayer.playAll(app, ids, position, -1L, DravoRiaUtils.IdType.NA, false);
        Intent started = shadowOf(app).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void repeatButtonCyclesOffAllShuffleOnceOff() {
        // Each row is the repeat mode and shuffle mode expected after one more press. Following
        // the test name, the presses go all, shuffle, once, then back to off with both modes at 0.
        int[][] expected = {{2, 0}, {2, 1}, {1, 0}, {0, 0}};
        for (int[] modes : expected) {
            MusicPlayer.cycleRepeat();
            assertEquals(modes[0], MusicPlayer.getRepeatMode());
            assertEquals(modes[1], MusicPlayer.getShuffleMode());
        }
    }

    @Test
    public void trackEndFollowsRepeatMode() {
        playAll(0);
        assertEquals("One", MusicPlayer.getTrackName());
        // Moving the main looper 3100 ms passes the end of "One", and playback moves on to "Two".
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals("Two", MusicPlayer.getTrackName());
        // Repeat off: the last track ends and playback stops there.
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        assertEquals("Two", MusicPlayer.getTrackName());
        assertFalse(MusicPlayer.isPlaying());

        MusicPlayer.cycleRepeat(); // all
        // Playback resumes on "Two"; with repeat set to all, the end of that last track wraps to
        // "One".
        MusicPlayer.playOrPause();
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        assertEquals("One", MusicPlayer.getTrackName());

        MusicPlayer.cycleRepeat(); // shuffle
        MusicPlayer.cycleRepeat(); // once
        // In once mode, "One" ends and starts over instead of advancing, and it is still playing
        // afterwards.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals("One", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void timeStringsShowMinutesOrHours() {
        // 725 s is 12 min 5 s, shown as "12:05"; 3725 s passes an hour and gains an hours field,
        // "1:02:05".
        assertEquals("0:07", Utility.makeShortTimeString(app, 7));
        assertEquals("12:05", Utility.makeShortTimeString(app, 725));
        assertEquals("1:02:05", Utility.makeShortTimeString(app, 3725));
    }
}
