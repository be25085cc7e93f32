/*
 * Tests the USB and SD player screens, and the file list and search activities started from them.
 * They run against a Speaker whose usb field holds player state, with UsbSdPlayer's folder and
 * file tables as the content. open() connects DarkModeActivity in a mode and swaps in the screen
 * under test by tag. next() builds each activity a screen started, and tearDown destroys those
 * before the main one. Frame-level tests skip the activity chain and feed UsbSdPlayer.frame(...)
 * bytes straight into readMSG, then check the database and views.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import dravoria.polytron.com.polytronaudioconnect.activities.SearchUSBSDActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.file;

import java.util.concurrent.Callable;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.stubs.UsbSdPlayer;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

/** The speaker's own player screens: play, skip and volume against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class USBSDNowPlayingTest {
    private ActivityController<DarkModeActivity> controller;
    /**
     * Every activity built by next() or built directly, destroyed in tearDown in the order
     * started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Speaker speaker;

    @Before
    public void setUp() {
        Constans.MCU = "-"; // its default: a screen of an earlier test may have connected a "BP" speaker
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the activity that the last one started, as the system would. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records the intent without launching it; the class check fails early if the
        // wrong screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static void clickRow(RecyclerView list, String text) {
        // Only rows laid out as children are searched; a row matches on folderName, or on
        // song_title when it has no folderName.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.folderName);
            if (name == null) name = row.findViewById(R.id.song_title);
            if (name != null && name.getText().toString().equals(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the USB screen, then its file list from the menu, and waits until the list is read. */
    private USBSDListActivity openFileList() throws Exception {
        View root = open("PMA9522", 2, new PMA_9522_USBSDNowPlaying(), DarkModeActivity.FRAGMENT_USB);
        root.findViewById(R.id.btn_popup_menu).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Item 0 of this screen's menu opens the file list.
        menu.performItemClick(null, 0, 0);
        final USBSDListActivity list = next(controller.get(), USBSDListActivity.class);
        final RecyclerView songs = list.findViewById(R.id.list_songs);
        // requestAllSong is static on USBSDListActivity and mAdapter is static on
        // FolderUSBSDFragment; the list counts as read once loading is off and both adapters hold
        // every folder and file in UsbSdPlayer.
        waitFor(() -> !USBSDListActivity.requestAllSong && FolderUSBSDFragment.mAdapter.getItemCount() == UsbSdPlayer.FOLDERS.length
                && songs.getAdapter().getItemCount() == UsbSdPlayer.FILES.length);
        return list;
    }

    /**
     * Up to 300 rounds, each running main-looper tasks due within 50 ms of advanced time plus a 5
     * ms real sleep, then one asserted check.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    /** Connects to a speaker of this model in this mode (1 SD, 2 USB) and opens the screen. */
    private View open(String model, int mode, Fragment screen, String tag) throws Exception {
        speaker = new Speaker();
        // The mode is set before install, so the wait below can see the activity reach it.
        speaker.mode = mode;
        speaker.install(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DarkModeActivity.class)
                .putExtra("device_address", speaker.address).putExtra("IS_SPP", true);
        controller = Robolectric.buildActivity(DarkModeActivity.class, intent).setup();
        waitFor(() -> DarkModeActivity.currentMode == mode);
        // The model name and stored mode are set before changeFragment, so the screen is created
        // with both in place.
        Constans.DEVICE_NAME = model;
        PreferencesUtility.setMode(mode);
        controller.get().changeFragment(screen, null, tag);
        // The status messages go out with the screen's tag; idling runs what they queue before the
        // view is returned.
        DarkModeActivity.sendmessage(Constants.volstatus, tag);
        DarkModeActivity.sendmessage(Constants.playstatus, tag);
        ShadowLooper.idleMainLooper();
        return screen.getView();
    }

    private void playSkipAndChangeVolume(final View root) throws Exception {
        final TextView title = root.findViewById(R.id.song_title);
        final ImageButton playPause = root.findViewById(R.id.play_pause);
        root.findViewById(R.id.play_pause).performClick();
        // usb.state 3 together with the first file's title, FILES[0][2], shows playback started at
        // the first file.
        waitFor(() -> speaker.usb.state == 3 && title.getText().toString().equals(UsbSdPlayer.FILES[0][2]));
        waitFor(() -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_dark);

        root.findViewById(R.id.next).performClick();
        // usb.current counts from 1 while FILES is indexed from 0, so after next the Speaker is at
        // file 2 and the title is FILES[1][2].
        waitFor(() -> speaker.usb.current == 2 && title.getText().toString().equals(UsbSdPlayer.FILES[1][2]));

        final SeekBar volume = root.findViewById(R.id.seekbar_volume);
        root.findViewById(R.id.volume_up).performClick();
        // Both the Speaker and the seek bar must reach 16 after one step up.
        waitFor(() -> speaker.volume == 16 && volume.getProgress() == 16);
    }

    @Test
    public void pma9522UsbScreenPlaysSkipsAndChangesVolume() throws Exception {
        playSkipAndChangeVolume(open("PMA9522", 2, new PMA_9522_USBSDNowPlaying(), DarkModeActivity.FRAGMENT_USB));
    }

    @Test
    public void pas2a15UsbScreenPlaysSkipsAndChangesVolume() throws Exception {
        playSkipAndChangeVolume(open("PAS2A15", 2, new PAS2A15_USBSDNowPlaying(), DarkModeActivity.FRAGMENT_USB));
    }

    @Test
    public void sdCardScreenPlaysSkipsAndChangesVolume() throws Exception {
        playSkipAndChangeVolume(open("PMA9310", 1, new USBSDNowPlaying(), DarkModeActivity.FRAGMENT_SD_CARD));
    }

    @Test
    public void pts12kf25MenuTurnOffTurnsTheSpeakerOffWhenTheMenuHasNoRecord() throws Exception {
        // MCU "-": the menu is file list, change device, mic priority, turn off (no "Record")
        View root = open("PTS12KF25", 2, new PTS2K25_USBSDNowPlaying(), DarkModeActivity.FRAGMENT_USB);
        root.findViewById(R.id.btn_popup_menu).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // With MCU "-" the menu has four items, so index 3 is Turn off; the test takes a Speaker
        // mode of 0x11 as off.
        assertEquals(4, menu.getAdapter().getCount());
        menu.performItemClick(null, 3, 3);
        waitFor(() -> speaker.mode == 0x11);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void folderListOpensAFolderAndPlaysAFile() throws Exception {
        USBSDListActivity list = openFileList();
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView folders = list.findViewById(R.id.listFolder);
        clickRow(folders, "Pop");
        ShadowLooper.idleMainLooper();
        // After Pop is opened the folder adapter holds three rows, and Highway.mp3 is one of them.
        assertEquals(3, FolderUSBSDFragment.mAdapter.getItemCount());
        clickRow(folders, "Highway.mp3");
        // Picking the file plays Speaker file 3 and finishes the list activity.
        waitFor(() -> speaker.usb.current == 3 && speaker.usb.state == 3);
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchFindsAFileByNameAndListsAllForAnEmptyTerm() throws Exception {
        USBSDListActivity list = openFileList();
        list.findViewById(R.id.btn_search).performClick();
        SearchUSBSDActivity search = next(list, SearchUSBSDActivity.class);
        EditText term = search.findViewById(R.id.edit_search);
        RecyclerView results = search.findViewById(R.id.recyclerview_search_song);

        term.setText("");
        ShadowLooper.idleMainLooper();
        // An empty term lists one more row than there are files.
        assertEquals(1 + UsbSdPlayer.FILES.length, results.getAdapter().getItemCount());

        term.setText("way");
        ShadowLooper.idleMainLooper();
        // The term way matches two rows; clicking Highway.mp3 plays file 3 and finishes the search
        // activity.
        assertEquals(2, results.getAdapter().getItemCount());
        clickRow(results, "Highway.mp3");
        waitFor(() -> speaker.usb.current == 3 && speaker.usb.state == 3);
        assertTrue(search.isFinishing());
    }

    @Test
    public void fileListStaysOpenWhenTheSpeakerReportsUsbOrSdAndClosesWithAnyOtherMode() throws Exception {
        new Speaker().install(false);
        DarkModeActivity.title = "USB";
        // Built without DarkModeActivity, with title set to USB before setup, so only readMSG
        // drives it.
        ActivityController<USBSDListActivity> c = Robolectric.buildActivity(USBSDListActivity.class).setup();
        started.add(c);
        USBSDListActivity list = c.get();
        list.readMSG(UsbSdPlayer.frame(0x81, 0x02, new byte[]{0x02}));
        list.readMSG(UsbSdPlayer.frame(0x81, 0x02, new byte[]{0x01}));
        // Payloads 0x02 and 0x01, the USB and SD modes, leave the list open with no result set.
        assertFalse(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        // Any other mode, here 5, finishes it with RESULT_OK and that mode in the mode extra.
        list.readMSG(UsbSdPlayer.frame(0x81, 0x02, new byte[]{0x05}));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(5, shadowOf(list).getResultIntent().getIntExtra("mode", 0));
    }

    /** A frame's text part: [?] [charset] [length] bytes, as title, artist and names carry it. */
    private static byte[] text(int group, int code, int charset, String s, String encoding) {
        // Encodes s and puts it after three bytes: byte 0 left 0, byte 1 the charset code, byte 2
        // the encoded length; Trío in UTF-16BE is 8 bytes, giving an 11-byte payload with byte 2
        // equal to 8, and only the low 8 bits of a length are kept.
        byte[] b = s.getBytes(Charset.forName(encoding));
        byte[] p = new byte[3 + b.length];
        p[1] = (byte) charset;
        p[2] = (byte) b.length;
        System.arraycopy(b, 0, p, 3, b.length);
        return UsbSdPlayer.frame(group, code, p);
    }

    @Test
    public void titleAndArtistAreReadInTheCharsetTheFrameNames() throws Exception {
        USBSDNowPlaying screen = new USBSDNowPlaying();
        View root = open("PMA9310", 2, screen, DarkModeActivity.FRAGMENT_USB);
        // Waits until the screen has filled the artist field, so the frames below are read after
        // its first update.
        waitFor(() -> ((TextView) root.findViewById(R.id.song_artist)).getText().length() > 0);
        // The test pairs charset code 1 with UTF-16LE, 2 with UTF-16BE and 3 with UTF-8; code 0x30
        // carries the title and 0x31 the artist.
        screen.readMSG(text(0x83, 0x30, 1, "Caf\u00e9 \u266a", "UTF-16LE"));
        assertEquals("Caf\u00e9 \u266a", ((TextView) root.findViewById(R.id.song_title)).getText().toString());
        screen.readMSG(text(0x83, 0x31, 2, "Tr\u00edo", "UTF-16BE"));
        assertEquals("Tr\u00edo", ((TextView) root.findViewById(R.id.song_artist)).getText().toString());
        screen.readMSG(text(0x83, 0x31, 3, "Ni\u00f1a", "UTF-8"));
        assertEquals("Ni\u00f1a", ((TextView) root.findViewById(R.id.song_artist)).getText().toString());
    }

    @Test
    public void fileListReadsTwoByteNumbersAndUtf16Names() throws Exception {
        new Speaker().install(false);
        DarkModeActivity.title = "USB";
        ActivityController<USBSDListActivity> c = Robolectric.buildActivity(USBSDListActivity.class).setup();
        started.add(c);
        USBSDListActivity list = c.get();
        // The bytes 0x01, 0x2C read high byte first give 0x012C = 300, the file total shown later
        // as (1 / 300).
        list.readMSG(UsbSdPlayer.frame(0x82, 0x02, new byte[]{0x01, 0x2C}));
        byte[] name = "Caf\u00e9.mp3".getBytes(Charset.forName("UTF-16LE"));
        byte[] p = new byte[18 + name.length];
        // Bytes 0 and 1 hold the file number 300, bytes 4 and 5 the folder number 0x0102 = 258,
        // byte 17 the name length, and the UTF-16LE name starts at byte 18.
        p[0] = 0x01; p[1] = 0x2C; p[4] = 0x01; p[5] = 0x02; p[17] = (byte) name.length;
        System.arraycopy(name, 0, p, 18, name.length);
        list.readMSG(UsbSdPlayer.frame(0x82, 0x04, p));
        // Folder frame: number 0x01, 0x02, then a length byte of 3 and the ASCII name Pop.
        list.readMSG(UsbSdPlayer.frame(0x82, 0x05, new byte[]{0x01, 0x02, 3, 'P', 'o', 'p'}));

        file f = new DBHelper(list).getAllDBFile("USB").get(0);
        assertEquals(300, f.getNumber());
        assertEquals(0x0102, f.getFoldernumber());
        assertEquals("Caf\u00e9.mp3", f.getName());
        // One file read out of 300 shows as (1 / 300) at the end of the first tab's text.
        assertTrue(((com.google.android.material.tabs.TabLayout) list.findViewById(R.id.tabs)).getTabAt(0).getText().toString().endsWith("(1 / 300)"));
        assertEquals(0x0102, new DBHelper(list).getAllDBFolder("USB").get(0).getNumber());
        assertEquals("Pop", new DBHelper(list).getAllDBFolder("USB").get(0).getName());
    }
}
