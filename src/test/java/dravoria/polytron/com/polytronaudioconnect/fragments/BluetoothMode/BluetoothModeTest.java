/*
 * Drives Bluetooth mode of DarkModeActivity with songs added through PhoneMediaStore. setUp binds
 * the preferences, enables the adapter, makes AsyncTasks run inline and resets app statics.
 * openBluetoothMode swaps in BluetoothFragment, and playFirstAndOpenNowPlaying taps the first song
 * and builds NowPlayingActivity from the intent the quick controls card asks for. idle advances
 * the main looper and feeds each requested service start to a single MusicService2 controller.
 * Every activity built through start and the service are kept in fields so tearDown can destroy
 * them.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.NowPlayingActivity;
import dravoria.polytron.com.polytronaudioconnect.services.MusicService2;
import dravoria.polytron.com.polytronaudioconnect.stubs.PhoneMediaStore;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

/**
 * Bluetooth mode: the phone's songs and folders, playing one, the now-playing screen's controls
 * (generic, with the phone's volume, and one model's own, with the speaker's) and the notification;
 * and the phone with no songs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class BluetoothModeTest {
    private Application app;
    private ServiceController<MusicService2> service;
    /**
     * Every activity built through start is recorded here; without the list, tearDown could not
     * pause, stop and destroy the ones a test opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The Music folder under external storage that addSongs writes into; its name is what the
     * folders tab shows.
     */
    private File music;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PreferencesUtility keeps its preferences in statics: bind them to this test's application.
        new PreferencesUtility(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The background part of each AsyncTask runs on the calling thread; work it posts back
        // still goes through the main looper, which idle drains.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        PhoneMediaStore.install();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Static fields survive between tests in one JVM, so each test starts from isSPP false and
        // an empty DEVICE_NAME; tests that need a model set DEVICE_NAME themselves.
        DarkModeActivity.isSPP = false;
        Constans.DEVICE_NAME = "";
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Walks each activity through pause, stop and destroy in lifecycle order.
            screen.pause().stop().destroy();
        }
        // service only exists if some idle call delivered a start intent.
        if (service != null) {
            service.destroy();
        }
    }

    private void addSongs() throws Exception {
        // Durations are in milliseconds, so "One" lasts 3 s and shows as 0:03; the list puts
        // "Three" second, which the row and next-track assertions rely on.
        PhoneMediaStore.addSong(app, music, "One", "Artist A", "Album A", 3000);
        PhoneMediaStore.addSong(app, music, "Two", "Artist B", "Album B", 4000);
        PhoneMediaStore.addSong(app, music, "Three", "Artist C", "Album C", 5000);
    }

    /** Lets time pass on the main thread, then runs the service starts it asked for, as Android would. */
    private void idle(long ms) {
        // Lets delayed tasks due within ms run before the pending service starts are read.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        Intent started;
        // Loops until no start is pending, so a start issued while handling another is delivered
        // too.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // Built once, on the first start; later intents go to the same instance, as they
                // would to a running service.
                service = Robolectric.buildService(MusicService2.class).create();
            }
            // Delivers the intent with flags 0 and start id 1.
            service.withIntent(started).startCommand(0, 1);
        }
        // Runs whatever the service commands posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private DarkModeActivity openBluetoothMode(Intent intent) {
        DarkModeActivity activity = start(DarkModeActivity.class, intent);
        // What the mode list's Bluetooth entry does.
        activity.changeFragment(new BluetoothFragment(), null, DarkModeActivity.FRAGMENT_BLUETOOTH);
        // idle(0) runs the fragment transaction and posted work without moving the clock.
        idle(0);
        return activity;
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // A RecyclerView creates no view holders until measured and laid out, so
        // findViewHolderForAdapterPosition would return null; a fixed 1000 by 2000 box is used.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static String text(RecyclerView rv, int row, int id) {
        // Throws NullPointerException when the row was not laid out.
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Taps the first song and opens the now-playing screen from the card, for a speaker of this name. */
    private NowPlayingActivity playFirstAndOpenNowPlaying(String deviceName, Intent speaker) {
        DarkModeActivity activity = openBluetoothMode(speaker);
        // What the mode list does when the speaker reports its model.
        PreferencesUtility.setDeviceName(deviceName);
        list(activity.findViewById(android.R.id.content), R.id.recycler_view_songs).findViewHolderForAdapterPosition(0).itemView.performClick();
        // 100 ms lets playback start and the service intents it requested be delivered.
        idle(100);
        activity.findViewById(R.id.quickcontrols_container).performClick();
        // The card's click only asks for the activity; Robolectric records that intent, and the
        // test builds NowPlayingActivity from it.
        Intent nowPlaying = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), nowPlaying.getComponent().getClassName());
        NowPlayingActivity screen = start(NowPlayingActivity.class, nowPlaying);
        idle(0);
        return screen;
    }

    private static String title(NowPlayingActivity screen) {
        return ((TextView) screen.findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void listsSongsAndFolders() {
        try {
            // This test declares no checked exceptions, so the one addSongs may throw is rethrown
            // as an AssertionError.
            addSongs();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        View root = openBluetoothMode(null).findViewById(android.R.id.content);
        RecyclerView songs = list(root, R.id.recycler_view_songs);
        assertEquals(3, songs.getAdapter().getItemCount());
        assertEquals("One", text(songs, 0, R.id.song_title));
        // Row 1 holds "Three", whose artist is "Artist C".
        assertEquals("Artist C", text(songs, 1, R.id.song_artist));

        ((TabLayout) root.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(0);
        RecyclerView folders = list(root, R.id.listFolder);
        // All three songs lie in the one Music folder, so the tab shows a single folder row.
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("Music", text(folders, 0, R.id.folderName));
        // A folder opens into its songs.
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(0);
        // The same RecyclerView id now holds the folder's songs, so it counts 3 rows.
        assertEquals(3, list(root, R.id.listFolder).getAdapter().getItemCount());
    }

    @Test
    public void playPauseSkipSeekAndNotification() throws Exception {
        addSongs();
        // A null intent carries no speaker address; PMA9310 gets the generic NowPlayingFragment.
        NowPlayingActivity screen = playFirstAndOpenNowPlaying("PMA9310", null);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NowPlayingFragment);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("One", title(screen));

        // get(0) takes the first notification posted, whose title must be the playing song.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("One", notification.extras.getString(Notification.EXTRA_TITLE));

        idle(1500);
        // After the 100 ms already passed plus 1.5 s of the 3 s track, elapsed time shows whole
        // seconds: 0:01 of 0:03.
        assertEquals("0:01 of 0:03", ((TextView) screen.findViewById(R.id.song_elapsed_time)).getText().toString());

        screen.findViewById(R.id.play_pause).performClick();
        idle(300);
        assertFalse(MusicPlayer.isPlaying());
        screen.findViewById(R.id.play_pause).performClick();
        idle(300);
        assertTrue(MusicPlayer.isPlaying());

        screen.findViewById(R.id.next).performClick();
        idle(200);
        // next goes from "One" to "Three" because "Three" is the list's second entry.
        assertEquals("Three", title(screen));
        screen.findViewById(R.id.previous).performClick();
        idle(200);
        assertEquals("One", title(screen));

        // A touch at the bottom of the ring seeks to the middle of the track.
        CircularSeekBar ring = screen.findViewById(R.id.circular_seekbar);
        // The ring is laid out at 400 by 400 px, so its centre is (200, 200) and (200, 385) lies
        // straight below it; half a turn of a 3000 ms track is 1500 ms, checked within 50 ms.
        ring.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 385, 0));
        idle(0);
        assertEquals(1500, MusicPlayer.position(), 50);
    }

    @Test
    public void repeatAndShuffleFromTheScreen() throws Exception {
        addSongs();
        NowPlayingActivity screen = playFirstAndOpenNowPlaying("PMA9310", null);
        ImageButton repeat = screen.findViewById(R.id.repeat);
        // Four clicks are expected to show these icons in this order, each checked right after its
        // click.
        int[] icons = {R.drawable.ic_repeat_on, R.drawable.ic_shuffle_on, R.drawable.ic_repeat_once, R.drawable.ic_repeat_off};
        for (int icon : icons) {
            repeat.performClick();
            // getCreatedFromResId gives the drawable resource the button's image was loaded from.
            assertEquals(icon, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void volumeFromTheScreen() throws Exception {
        addSongs();
        NowPlayingActivity screen = playFirstAndOpenNowPlaying("PMA9310", null);
        SeekBar volume = screen.findViewById(R.id.seekbar_volume);
        volume.setProgress(5);
        long now = SystemClock.uptimeMillis();
        // setProgress is followed by a bare move event at (0, 0), which is what this test uses to
        // make the screen apply the value to the phone's music stream.
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Plays a song and opens this model's own now-playing screen, with no serial link to the speaker. */
    private NowPlayingActivity openModelScreenWithoutTheLink(String model, Class<?> type) throws Exception {
        addSongs();
        // Both Constans.DEVICE_NAME and the preferences name carry the model, and the container
        // must then hold the fragment class passed in.
        Constans.DEVICE_NAME = model;
        NowPlayingActivity screen = playFirstAndOpenNowPlaying(model, null);
        assertTrue(type.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.container)));
        return screen;
    }

    @Test
    public void aTapOnTheVolumeBarWithoutADragSetsThePhonesVolume() throws Exception {
        NowPlayingActivity screen = openModelScreenWithoutTheLink("PMA9522", PMA_9522_NowPlayingFragment.class);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar volume = screen.findViewById(R.id.seekbar_volume);
        // Three quarters of the bar's width at mid height, in floats so the division does not
        // truncate.
        float x = volume.getWidth() * 3 / 4f, y = volume.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event at the same point 50 ms later makes a tap with no drag.
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 600 ms lets any delayed volume change run before the check.
        idle(600);
        assertEquals(volume.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Without this, a tap that changed nothing would pass when the bar already matched the
        // phone's volume.
        assertTrue(volume.getProgress() != before);
    }

    @Test
    public void modelScreenDrivesTheTrackAndTheSpeakersVolume() throws Exception {
        addSongs();
        Speaker speaker = new Speaker();
        speaker.install(false);
        NowPlayingActivity screen = playFirstAndOpenNowPlaying("PAS69", new Intent(app, DarkModeActivity.class)
                .putExtra("device_address", speaker.address).putExtra("IS_SPP", true));
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PAS69_NowPlayingFragment);
        assertEquals("One", title(screen));
        screen.findViewById(R.id.next).performClick();
        idle(200);
        assertEquals("Three", title(screen));

        SeekBar volume = screen.findViewById(R.id.seekbar_volume);
        volume.setProgress(21);
        long now = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
        // Polls for up to about 3 s; the loop only sleeps and never runs the main looper, so the
        // speaker's volume must be set off the main thread.
        for (int i = 0; i < 300 && speaker.volume != 21; i++) {
            Thread.sleep(10);
        }
        assertEquals(21, speaker.volume);
    }

    /** Opens the screen's menu and taps the item at this position. */
    private void tapMenuItem(NowPlayingActivity screen, int position) {
        screen.findViewById(R.id.btn_popup_menu).performClick();
        // The popup's content holds the list the menu items are in.
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        menu.performItemClick(null, position, 0);
        idle(0);
    }

    @Test
    public void pas8e12MenuSendsMicPriorityAndTurnsOffAtItsOwnItems() throws Exception {
        addSongs();
        Speaker speaker = new Speaker();
        speaker.install(false);
        NowPlayingActivity screen = playFirstAndOpenNowPlaying("PAS8E12", new Intent(app, DarkModeActivity.class)
                .putExtra("device_address", speaker.address).putExtra("IS_SPP", true));
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PAS_8E22_8E12_8F12_NowPlayingFragment);
        // A PAS8E12 whose MCU is not BP: change device, mic priority, turn off.
        Constans.DEVICE_NAME = "PAS8E12";
        Constans.MCU = "-";

        tapMenuItem(screen, 1);
        // Polls for up to about 3 s until the speaker has counted one command with these two
        // bytes.
        for (int i = 0; i < 300 && speaker.count(0x04, 0x2A) == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, speaker.count(0x04, 0x2A));
        // The mic priority item leaves the screen open; the turn off item below finishes it.
        assertFalse(screen.isFinishing());

        tapMenuItem(screen, 2);
        assertTrue(screen.isFinishing());
        // Turning off finishes the screen with a result intent whose turnoff extra is true.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("turnoff", false));
    }

    @Test
    public void pht730MenuOpensTheEqualizerList() throws Exception {
        NowPlayingActivity screen = openModelScreenWithoutTheLink("PHT730", PHT730_NowPlayingFragment.class);
        // Position 2 is the third menu item, which opens the equalizer dialog.
        tapMenuItem(screen, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getCount());
    }

    @Test
    public void foldersTabOpensWhenTheSavedFolderIsGone() throws Exception {
        addSongs();
        // The last song was played from a folder that has since been deleted.
        PreferencesUtility.saveLastSong(1, 0, Constans.TYPE_FOLDERS, new File(music, "Gone").getPath());
        View root = openBluetoothMode(null).findViewById(android.R.id.content);
        ((TabLayout) root.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(0);
        // The missing folder gives an empty list, and the up control stays visible so the user can
        // leave it.
        assertEquals(0, list(root, R.id.listFolder).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.folderUp).getVisibility());
    }

    @Test
    public void noSongsShowsTheEmptyScreen() {
        View root = openBluetoothMode(null).findViewById(android.R.id.content);
        // With no songs the layout holds the empty-state image and no song list at all.
        assertNotNull(root.findViewById(R.id.ic_no_song));
        assertNull(root.findViewById(R.id.recycler_view_songs));
    }
}
