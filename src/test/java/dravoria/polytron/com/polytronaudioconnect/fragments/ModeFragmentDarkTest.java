package dravoria.polytron.com.polytronaudioconnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/**
 * The connected speaker's mode list: the rows its model has, the one in use, and a tap that
 * switches the speaker's source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class ModeFragmentDarkTest {
    private ActivityController<DarkModeActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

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

    @Test
    public void showsTheModelsModesMarksTheOneInUseAndSwitchesOnATap() throws Exception {
        // PAS8E28 with software type C, playing from Bluetooth (mode 3)
        final Speaker speaker = new Speaker();
        speaker.install(true);
        new DBHelper(RuntimeEnvironment.getApplication()).setBluetoothName(speaker.address, speaker.name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DarkModeActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, speaker.address)
                .putExtra(DeviceListActivity.EXTRA_IS_SPP, true);
        controller = Robolectric.buildActivity(DarkModeActivity.class, intent).setup();
        final DarkModeActivity a = controller.get();

        waitFor(() -> shown(a, R.id.mode_auxin) && !shown(a, R.id.mode_usb) && shown(a, R.id.bluetooth_inUse));
        for (int row : new int[]{R.id.mode_bluetooth, R.id.mode_linein, R.id.mode_media}) assertTrue(shown(a, row));
        // the model has no SD card, optical input or DVD; software type C has no radio
        for (int row : new int[]{R.id.mode_sdcard, R.id.mode_opticalin, R.id.mode_dvd, R.id.mode_radio}) {
            assertEquals(View.GONE, a.findViewById(row).getVisibility());
        }

        a.findViewById(R.id.mode_auxin).performClick();
        waitFor(() -> speaker.mode == 7 && shown(a, R.id.aux_inUse) && !shown(a, R.id.bluetooth_inUse));
    }
}
