/*
 * Hosts InternetRadioFragment in a bare AppCompatActivity and sends its directory requests to a
 * local DirectoryServer through the tunein.url system property. openRadio adds the fragment, then
 * builds MusicService2 from the start intent it queued. close destroys the service, stops the
 * server and clears the property. Directory answers arrive off the main thread, so shows() and the
 * playback loops poll, idling the main looper and sleeping 20 ms up to 250 times, about 5 s,
 * before asserting. ShadowMediaPlayer is given media info for each stream URL before playback so
 * it can be prepared.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.NowPlayingInternetRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.services.MusicService2;
import dravoria.polytron.com.polytronaudioconnect.stubs.DirectoryServer;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The internet radio screen as the mode list opens it, against the directory stand-in: browsing,
 * playing a station, favourites, turning the speaker off, and empty or failed directory answers.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetRadioFragmentTest {
    private DirectoryServer server;
    private String root;
    private ActivityController<AppCompatActivity> host;
    private InternetRadioFragment radio;
    private ServiceController<MusicService2> music;

    @Before
    public void openRadio() throws Exception {
        // Port 0 lets the system pick a free port, so rootUrl() is read back from the running
        // server.
        server = new DirectoryServer(0);
        root = server.rootUrl();
        // Set before the fragment is added, so its first directory request already goes to this
        // server.
        System.setProperty("tunein.url", root);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        radio = new InternetRadioFragment();
        // commitNow adds the fragment and its child tabs right away, so the start intent and tab
        // lists exist when the next lines look.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, radio).commitNow();
        // the system starts the service that the screen asked for
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService2.class.getName(), started.getComponent().getClassName());
        // Built from the intent the fragment sent, so the service sees the same extras Android
        // would deliver.
        music = Robolectric.buildService(MusicService2.class, started).create();
    }

    @After
    public void close() {
        music.destroy();
        server.stop();
        // Clearing the property keeps this run's port out of any later test in the same JVM.
        System.clearProperty("tunein.url");
    }

    private <T extends Fragment> RecyclerView list(Class<T> tab) {
        for (Fragment f : radio.getChildFragmentManager().getFragments()) {
            // Each tab's view is itself the RecyclerView, found by the tab fragment's class among
            // the radio's children.
            if (tab.isInstance(f)) return (RecyclerView) f.getView();
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    private static List<String> rows(RecyclerView rv) {
        // Measuring and laying out each time binds rows for the current adapter contents, so fresh
        // answers are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.station_name)).getText().toString());
        }
        return names;
    }

    private static void shows(RecyclerView rv, String... names) throws InterruptedException {
        List<String> want = Arrays.asList(names);
        // The whole ordered list must match, so a partly loaded or stale list keeps the loop
        // going; with no names it waits for an empty list.
        for (int i = 0; i < 250 && !want.equals(rows(rv)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(want, rows(rv));
    }

    private static void tap(RecyclerView rv, int position) {
        // Lays out first so the view holder at position exists; otherwise the click would hit
        // null.
        rows(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Plays "Tone One" from the Music section and opens the PAS62 playing screen from the bar. */
    private NowPlayingInternetRadioActivity playToneOne() throws InterruptedException {
        return playToneOne("PAS62");
    }

    /** Plays "Tone One" from the Music section and opens this model's playing screen from the bar. */
    private NowPlayingInternetRadioActivity playToneOne(String model) throws InterruptedException {
        // MediaInfo(1000, 0) is a 1000 ms stream with no preparation delay; Robolectric's
        // MediaPlayer needs info registered for a source before it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + "stream/1.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView browse = list(BrowseStationFragment.class);
        // The root lists Music, Talk and Nothing yet; tapping Music opens Quiet and Tone One, and
        // position 1 is Tone One.
        shows(browse, "Music", "Talk", "Nothing yet");
        tap(browse, 0);
        shows(browse, "Quiet", "Tone One");
        tap(browse, 1);
        // Streaming starts after the tune request returns, so this polls until MusicPlayer reports
        // a station or about 5 s pass.
        for (int i = 0; i < 250 && !MusicPlayer.isStreamingStation(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(MusicPlayer.isStreamingStation());

        // The bottom-control bar, a child of the radio, shows the playing station's name and
        // description.
        View bar = radio.getChildFragmentManager().findFragmentById(R.id.fragmentbottomcontrol).getView();
        assertEquals("Tone One", ((TextView) bar.findViewById(R.id.station_name_bcontrol)).getText().toString());
        assertEquals("A steady A4", ((TextView) bar.findViewById(R.id.station_desc_bcontrol)).getText().toString());
        bar.performClick();
        Intent playing = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(NowPlayingInternetRadioActivity.class.getName(), playing.getComponent().getClassName());
        // Set after the bar is tapped but before the playing screen is built, so that screen picks
        // its fragment from this model.
        PreferencesUtility.setDeviceName(model);
        return Robolectric.buildActivity(NowPlayingInternetRadioActivity.class, playing).setup().get();
    }

    @Test
    public void browsingOpensASectionAndADeeperOutlineAndBackWalksUp() throws Exception {
        RecyclerView browse = list(BrowseStationFragment.class);
        shows(browse, "Music", "Talk", "Nothing yet");
        tap(browse, 0);
        shows(browse, "Quiet", "Tone One");
        // Position 0 here is Quiet, a deeper outline whose only entry is Tone Two.
        tap(browse, 0);
        shows(browse, "Tone Two");
        // goBackListStation is true while a level above exists and false at the root, where
        // nothing changes.
        assertTrue(radio.goBackListStation());
        shows(browse, "Quiet", "Tone One");
        assertTrue(radio.goBackListStation());
        shows(browse, "Music", "Talk", "Nothing yet");
        assertFalse(radio.goBackListStation());
    }

    @Test
    public void aStationPlaysAndShowsInTheBarAndAModelsPlayingScreen() throws Exception {
        NowPlayingInternetRadioActivity playing = playToneOne();
        Fragment screen = playing.getSupportFragmentManager().findFragmentById(R.id.container);
        // For "PAS62" the playing screen uses PAS_8E22_InternetRadioPlayingFragment.
        assertTrue(screen instanceof PAS_8E22_InternetRadioPlayingFragment);
        assertEquals("Tone One", ((TextView) screen.getView().findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void theFavouriteButtonSavesAndRemovesTheStation() throws Exception {
        View screen = playToneOne().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView favourites = list(FavoriteStationFragment.class);
        // Favourites start empty, so the first tap must save.
        shows(favourites);

        screen.findViewById(R.id.btnFav).performClick();
        // Pausing and resuming the host makes the favourites tab load again, and the new entry
        // appears only then.
        host.pause().resume();
        shows(favourites, "Tone One");

        screen.findViewById(R.id.btnFav).performClick();
        // Removing a favourite asks first; only ok_delete_button removes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_delete_button).performClick();
        host.pause().resume();
        shows(favourites);
    }

    @Test
    public void aTuneAnswerListingSeveralStreamsPlaysTheFirstFromTheBar() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + "stream/1.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The tune answer lists two stream URLs, one per line; only stream/1.wav has media info,
        // so playback must take the first.
        byte[] answer = (root + "stream/1.wav\n" + root + "stream/3.wav\n").getBytes(StandardCharsets.UTF_8);
        // A second server on a free loopback port answers every path with the fixed two-line body.
        HttpServer tune = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tune.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        tune.start();
        try {
            // The bar's play button plays the last saved station, so saving it here is what points
            // playback at /tune.
            PreferencesUtility.saveLastStation(new Station("audio", "Two Streams", "http://"
                    + tune.getAddress().getAddress().getHostAddress() + ":" + tune.getAddress().getPort() + "/tune", null, null));
            View bar = radio.getChildFragmentManager().findFragmentById(R.id.fragmentbottomcontrol).getView();
            bar.findViewById(R.id.play_pause_wrapper).performClick();
            for (int i = 0; i < 250 && !MusicPlayer.isStreamingStation(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(MusicPlayer.isStreamingStation());
        } finally {
            // Stopped in finally with no delay, so a failing assert doesn't leave the port open.
            tune.stop(0);
        }
    }

    @Test
    public void savingAStationTurnsTheFavouriteIconOn() throws Exception {
        View screen = playToneOne("XL2910").getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ImageButton fav = screen.findViewById(R.id.btnFav);
        // The icon starts off, turns on at once when saved, and goes off again only after the
        // removal is confirmed.
        assertEquals(R.drawable.ic_fav_off, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertEquals(R.drawable.ic_fav_on, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_delete_button).performClick();
        assertEquals(R.drawable.ic_fav_off, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void turnOffReturnsMode17ToTheCaller() throws Exception {
        NowPlayingInternetRadioActivity playing = playToneOne();
        playing.findViewById(R.id.btn_popup_menu).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Position 3 of the playing screen's menu is turn-off; the id passed is also 3.
        menu.performItemClick(null, 3, 3);
        assertTrue(playing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(playing).getResultCode());
        // The screen finishes with RESULT_OK and mode 17 in the result for its caller.
        assertEquals(17, shadowOf(playing).getResultIntent().getIntExtra("mode", 0));
        // Turning off also stops the station.
        assertFalse(MusicPlayer.isStreamingStation());
    }

    @Test
    public void emptyAndFailedAnswersLeaveAnEmptyList() throws Exception {
        RecyclerView browse = list(BrowseStationFragment.class);
        shows(browse, "Music", "Talk", "Nothing yet");
        // Position 2, Nothing yet, gets an empty answer, and the list shows no rows rather than
        // keeping the previous ones.
        tap(browse, 2);
        shows(browse);
        assertTrue(radio.goBackListStation());
        shows(browse, "Music", "Talk", "Nothing yet");
        // With the server gone the request fails, and the list ends up empty instead of showing
        // the root again.
        server.stop();
        tap(browse, 0);
        shows(browse);
    }
}
