/*
 * Tests the FM radio screen of two models, chosen by the parameters, plus three other models in
 * single tests. setUp connects with speaker.type "A", opens the radio row with mode 5 and waits
 * for the 87.5 label. The tests drive the frequency wheel, popup items found by their text, the
 * save-name dialog and ListRadioActivity. They check the speaker's fm.freq and the DBHelper rows
 * under the sources "ORI" for scanned stations and "FAV" for saved ones. fromSpeaker injects raw
 * speaker frames as sticky broadcasts, and some tests close the setUp connection and reconnect
 * first.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantouzi.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import co.ralrozo.framework.FiraPopupMenu;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragmentDark;
import dravoria.polytron.com.polytronaudioconnect.activities.ListRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.radio;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

/**
 * FM radio, for two models (the generic screen and the PAS8E28's), opened from the mode list of the
 * connected speaker stand-in: tuning on the wheel, scanning, saving, listing, renaming and losing a station, going to
 * a station from the list, frequencies outside the band or empty, saving before the speaker has reported
 * its frequency, and turning off a PTS12KF25 from its radio menu.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class RadioFragmentTest {

    /**
     * name "{0}" labels each run with its model name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> models() {
        // Each row pairs a model name with the radio fragment class its mode list must open.
        return Arrays.asList(new Object[][]{{"PMA9320", RadioFragment.class}, {"PAS8E28", PAS_8E28_RadioFragment.class}});
    }

    private final String model;
    private final Class<? extends Fragment> screen;
    private final Application app = RuntimeEnvironment.getApplication();
    private ConnectedModeList modes;
    private Speaker speaker;
    private ActivityController<DarkModeActivity> controller;
    private Fragment radio;

    public RadioFragmentTest(String model, Class<? extends Fragment> screen) {
        this.model = model;
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        connect(model);
        // open waits until both the speaker and DarkModeActivity report mode 5 before the second
        // tap.
        radio = modes.open(R.id.mode_radio, 5, screen);
        // Waiting for 87.5 makes every test start from the same tuned frequency.
        waitFor(() -> text(R.id.lblFrequency).equals("87.5"));
    }

    private void connect(String model) {
        // software type A: the mode list hides the radio row for type C
        System.setProperty("speaker.type", "A");
        try {
            modes = new ConnectedModeList(model);
        } finally {
            System.clearProperty("speaker.type");
        }
        speaker = modes.speaker;
        controller = modes.controller;
    }

    @After
    public void tearDown() {
        // modes always holds the latest connection, since reconnecting tests replace it.
        modes.close();
    }

    /**
     * Unlike ConnectedModeList.waitFor, this does not move the looper clock forward, so only tasks
     * already due run between polls; after 500 rounds of about 10 ms the final assert fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private String text(int id) {
        return ((TextView) radio.getView().findViewById(id)).getText().toString();
    }

    private void menu(int item) {
        radio.getView().findViewById(R.id.btn_popup_menu).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Matches items by their label text, so the test works whatever position the item has in a
        // model's menu; an absent item fails with AssertionError.
        String wanted = app.getString(item);
        for (int i = 0; i < list.getCount(); i++) {
            if (wanted.equals(((FiraPopupMenu.ItemMenuModel) list.getAdapter().getItem(i)).getText())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    private void answerDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextSaveName)).setText(name);
        // The OK tap acts on the latest dialog.
        dialog.findViewById(R.id.ok_button).performClick();
    }

    private List<radio> stations(String source) {
        return new DBHelper(app).getAllDBradiobySource(source);
    }

    private void scan() throws Exception {
        menu(R.string.scan_radio);
        // A finished scan means four "ORI" rows and the station label showing "Radio 1".
        waitFor(() -> stations("ORI").size() == 4 && text(R.id.lblradiostation).equals("Radio 1"));
    }

    private void save(String name) throws Exception {
        scan();
        // btnFav opens the save-name dialog that answerDialog fills in.
        radio.getView().findViewById(R.id.btnFav).performClick();
        answerDialog(name);
        waitFor(() -> text(R.id.lblradiostation).equals(name));
    }

    /** Opens the station list from the menu; page 0 is favourites, page 1 all stations. */
    private ListView[] openStationList() {
        menu(R.string.stations);
        // The station list is started for a result; the test builds ListRadioActivity from the
        // recorded intent.
        Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        ListRadioActivity list = Robolectric.buildActivity(ListRadioActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = list.getSupportFragmentManager().getFragments();
        // Pages are read by index, 0 for favourites and 1 for all stations.
        ListView favourites = pages.get(0).getView().findViewById(R.id.listViewRadio);
        ListView all = pages.get(1).getView().findViewById(R.id.listViewRadio);
        return new ListView[]{favourites, all};
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row to read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void tunesToTheFrequencyTheWheelStopsAt() throws Exception {
        WheelView wheel = radio.getView().findViewById(R.id.wheelview);
        // One wheel mark is 48 dp, converted to pixels with the screen density.
        float item = 48 * app.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // 125 steps of 0.1 MHz from 87.5.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // Moving 125 marks left from 87.5 gives 87.5 + 125 × 0.1 = 100.0 MHz, which the speaker
        // holds as 10000, its frequencies being in hundredths of a MHz as 8800 and "88.0" show.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -125 * item, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -125 * item, 10, 0));
        waitFor(() -> speaker.fm.freq == 10000);
        waitFor(() -> text(R.id.lblFrequency).equals("100.0"));
    }

    @Test
    public void scanStoresTheStationsFoundAndTunesToTheFirst() throws Exception {
        scan();
        // The first scanned station is at 8800, and the label shows that frequency as "88.0".
        assertEquals(8800, stations("ORI").get(0).getFreq());
        assertEquals("Radio 4", stations("ORI").get(3).getName());
        assertEquals("88.0", text(R.id.lblFrequency));
        // The wheel must be enabled once the scan is done.
        assertTrue(radio.getView().findViewById(R.id.wheelview).isEnabled());
    }

    @Test
    public void savesTheTunedStationUnderAName() throws Exception {
        scan();
        radio.getView().findViewById(R.id.btnFav).performClick();
        // An empty name is refused and the dialog stays open.
        answerDialog("");
        assertEquals(app.getString(R.string.fill_name_station), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerDialog("Kiss FM");
        waitFor(() -> text(R.id.lblradiostation).equals("Kiss FM"));
        assertEquals(8800, stations("FAV").get(0).getFreq());
        assertEquals("Kiss FM", stations("FAV").get(0).getName());
        // A saved station is not saved twice.
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        radio.getView().findViewById(R.id.btnFav).performClick();
        // The second tap shows no new dialog, so the latest dialog is still the first one.
        assertEquals(saveDialog, ShadowDialog.getLatestDialog());
        assertEquals(1, stations("FAV").size());
    }

    @Test
    public void listsTheStationsAndFavouritesAndGoesToOne() throws Exception {
        save("Kiss FM");
        ListView[] lists = openStationList();
        assertEquals(1, lists[0].getCount());
        assertEquals("Kiss FM", row(lists[0], 0, R.id.tvNameFreq));
        // Favourites show their frequency with one decimal and " MHz".
        assertEquals("88.0 MHz", row(lists[0], 0, R.id.tvFreq));
        assertEquals(4, lists[1].getCount());
        // Saving names the scanned entry of that frequency too.
        assertEquals("Kiss FM", row(lists[1], 0, R.id.tvNameFreq));
        // Row 2 of all stations is "Radio 3", at 10120, which the tap below tunes to as 101.2.
        assertEquals("Radio 3", row(lists[1], 2, R.id.tvNameFreq));

        // A freshly inflated row is clicked, so the adapter must attach its click handling in
        // getView.
        lists[1].getAdapter().getView(2, null, lists[1]).performClick();
        waitFor(() -> speaker.fm.freq == 10120 && text(R.id.lblFrequency).equals("101.2"));
    }

    @Test
    public void renamesASavedStation() throws Exception {
        save("Kiss FM");
        menu(R.string.edit_name);
        // The rename dialog opens filled with the station's current name.
        assertEquals("Kiss FM", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextSaveName)).getText().toString());
        answerDialog("Jazz FM");
        waitFor(() -> text(R.id.lblradiostation).equals("Jazz FM"));
        assertEquals("Jazz FM", stations("FAV").get(0).getName());
    }

    @Test
    public void aNewScanDropsTheSavedStations() throws Exception {
        save("Kiss FM");
        scan();
        // After a rescan both the "FAV" table and the favourites page are empty.
        assertTrue(stations("FAV").isEmpty());
        assertEquals(0, openStationList()[0].getCount());
    }

    /** A frame as the speaker sends it, handed on the way DarkModeActivity hands each one on. */
    private void fromSpeaker(int... frame) {
        byte[] b = new byte[frame.length];
        // Each int is cast to a byte, so values above 127 such as 0xAA keep their low 8 bits.
        for (int i = 0; i < frame.length; i++) b[i] = (byte) frame[i];
        // Sent as a sticky broadcast with action "sendingmessage" and extra "databuff"; the main
        // looper is then idled so receivers run before the test continues.
        app.sendStickyBroadcast(new Intent("sendingmessage").putExtra("databuff", b));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptyOrOutOfBandFrequenciesAreNotStored() throws Exception {
        // Scan slots: 0 is empty, 1 is 87.5, 206 is 108.0, 207 and 255 lie above the band.
        fromSpeaker(0x55, 0xAA, 6, 0x8A, 0x0D, 5, 0, 1, 206, 207, 255, 0);
        // Of the five slots only 87.5 and 108.0 are stored, as 8750 and 10800.
        assertEquals(2, stations("ORI").size());
        assertEquals(8750, stations("ORI").get(0).getFreq());
        assertEquals(10800, stations("ORI").get(1).getFreq());
        // An empty or out-of-band tuned frequency: the generic screen keeps its label, the PAS8E28's
        // shows the value; neither finds a station for it.
        fromSpeaker(0x55, 0xAA, 2, 0x8B, 0x06, 0x00, 0x00, 0);
        assertEquals(radio instanceof RadioFragment ? "87.5" : "0.0", text(R.id.lblFrequency));
        fromSpeaker(0x55, 0xAA, 2, 0x8B, 0x06, 0x2A, 0xF8, 0);
        assertEquals(radio instanceof RadioFragment ? "87.5" : "110.0", text(R.id.lblFrequency));
        // The station label stays "RADIO" because no stored station matches the frequency.
        assertEquals("RADIO", text(R.id.lblradiostation));
    }

    @Test
    public void savesTheFirstFrequencyWhenFavouriteIsTappedRightAfterOpening() throws Exception {
        // The setUp connection is closed so the rule below can be added to the new speaker before
        // the radio opens.
        modes.close();
        connect(model);
        waitFor(() -> modes.screen() instanceof ModeFragmentDark && modes.screen().getView() != null);
        // The tuner has not answered the radio status yet, so the screen still shows its first text.
        speaker.parts.add(0, cmd -> cmd[3] == 0x0A && cmd[4] == 0x0C ? Collections.<byte[]>emptyList() : null);
        radio = modes.open(R.id.mode_radio, 5, screen);
        radio.getView().findViewById(R.id.btnFav).performClick();
        answerDialog("Kiss FM");
        assertEquals(1, stations("FAV").size());
        // The saved frequency is 8750, the 87.5 the screen shows before any answer.
        assertEquals(8750, stations("FAV").get(0).getFreq());
    }

    @Test
    public void turnOffTurnsOffAModelWithoutTheRecordItem() throws Exception {
        // PTS12KF25 whose MCU is not the record type: its radio menu has no Record item.
        modes.close();
        // the app's value before a speaker reports an MCU; this one reports none
        Constans.MCU = "-";
        connect("PTS12KF25");
        // This model opens PTS2K25_RadioFragment, so the class is passed explicitly rather than
        // taken from the parameters.
        radio = modes.open(R.id.mode_radio, 5, PTS2K25_RadioFragment.class);
        menu(R.string.turn_off);
        // The test waits for the speaker's mode field to become 0x11 and then asserts that no
        // activity was started.
        waitFor(() -> speaker.mode == 0x11);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void pht730MenuOpensTheEqualizerList() throws Exception {
        modes.close();
        connect("PHT730");
        radio = modes.open(R.id.mode_radio, 5, PHT_730_RadioFragment.class);
        // The equalizer item is found by its string, and its dialog must list six rows.
        menu(R.string.equalizer_lower);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getCount());
    }
}
