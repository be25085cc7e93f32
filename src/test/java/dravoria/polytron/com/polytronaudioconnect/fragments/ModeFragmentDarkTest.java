/*
 * Drives DarkModeActivity against a Speaker installed through its shadow device. connect()
 * installs the Speaker, stores its name under its address, starts the activity for that address
 * and waits until the mode rows match the model. Each test then reads row visibility or taps a row
 * or the menu, and polls with waitFor until the Speaker's state and the screen agree. The one
 * controller field is filled by connect() or by a ConnectedModeList, and tearDown destroys
 * whichever activity that is.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.fragments.LineTapeIn.XL2910_TapeLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/**
 * The connected speaker's mode list: the rows its model has, the one in use, a tap that switches
 * the speaker's source, and renaming the speaker from its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class ModeFragmentDarkTest {
    private ActivityController<DarkModeActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Polls up to 500 times, each round running the main looper's due tasks and then sleeping 10
     * ms of real time so other threads can progress; the final call is asserted, so a timeout
     * fails the test instead of returning quietly.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** DarkModeActivity connected to the stand-in (PAS8E28, software type C, in Bluetooth mode). */
    private DarkModeActivity connect(Speaker speaker) throws Exception {
        speaker.install(true);
        // The name is stored under the Speaker's address before the activity starts; the rename
        // test later reads the new name back under that same address.
        new DBHelper(RuntimeEnvironment.getApplication()).setBluetoothName(speaker.address, speaker.name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DarkModeActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, speaker.address)
                .putExtra(DeviceListActivity.EXTRA_IS_SPP, true);
        controller = Robolectric.buildActivity(DarkModeActivity.class, intent).setup();
        final DarkModeActivity a = controller.get();
        // Waiting on all three means the model's rows (aux shown, USB hidden) and the current
        // mode's in-use mark (Bluetooth) are both in place before the test reads anything.
        waitFor(() -> shown(a, R.id.mode_auxin) && !shown(a, R.id.mode_usb) && shown(a, R.id.bluetooth_inUse));
        return a;
    }

    @Test
    public void showsTheModelsModesMarksTheOneInUseAndSwitchesOnATap() throws Exception {
        final Speaker speaker = new Speaker();
        final DarkModeActivity a = connect(speaker);
        for (int row : new int[]{R.id.mode_bluetooth, R.id.mode_linein, R.id.mode_media}) assertTrue(shown(a, row));
        // the model has no SD card, optical input or DVD; software type C has no radio
        for (int row : new int[]{R.id.mode_sdcard, R.id.mode_opticalin, R.id.mode_dvd, R.id.mode_radio}) {
            assertEquals(View.GONE, a.findViewById(row).getVisibility());
        }

        a.findViewById(R.id.mode_auxin).performClick();
        // The tap must set the Speaker's mode to 7 and move the in-use mark from the Bluetooth row
        // to the aux row; checking both rows catches a mark left behind.
        waitFor(() -> speaker.mode == 7 && shown(a, R.id.aux_inUse) && !shown(a, R.id.bluetooth_inUse));
    }

    @Test
    public void theXL2910sLineRowOpensItsScreenWhileTheSpeakerIsInItsLineInput() throws Exception {
        // the XL2910 reports its line input as mode 7
        System.setProperty("speaker.mode", "7");
        ConnectedModeList app;
        // The property exists only while ConnectedModeList is built; finally clears it even if the
        // constructor throws, so no other test sees it.
        try {
            app = new ConnectedModeList("XL2910");
        } finally {
            System.clearProperty("speaker.mode");
        }
        controller = app.controller;
        final DarkModeActivity a = controller.get();
        // currentMode is static on DarkModeActivity, so this reads the mode the activity last
        // recorded.
        waitFor(() -> DarkModeActivity.currentMode == 7 && shown(a, R.id.mode_linein) && shown(a, R.id.line_inUse));

        app.click(a.findViewById(R.id.mode_linein));
        waitFor(() -> app.screen() instanceof XL2910_TapeLineInFragment);
        // No frame matching count(0x01, 0x02) reached the Speaker while the line-in screen opened.
        assertEquals(0, app.speaker.count(0x01, 0x02));
    }

    @Test
    public void renamingTheSpeakerKeepsTheNewNameForItsAddress() throws Exception {
        Speaker speaker = new Speaker();
        DarkModeActivity a = connect(speaker);
        // The menu is a popup window, so its list is found through the latest popup and the popup
        // library's list id, not the activity's views.
        a.findViewById(R.id.btn_popup_menu).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(co.ralrozo.framework.R.id.list);
        shadowOf(menu).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDeviceName)).setText("Kitchen");
        dialog.findViewById(R.id.ok_button).performClick();

        // Both checks are needed: the name is kept in the database under the address and is also
        // shown at once in tv_speaker.
        assertEquals("Kitchen", new DBHelper(a).getNameBluetooth(speaker.address));
        assertEquals("Kitchen", ((TextView) a.findViewById(R.id.tv_speaker)).getText().toString());
    }
}
