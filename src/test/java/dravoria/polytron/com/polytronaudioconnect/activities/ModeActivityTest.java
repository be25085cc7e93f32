package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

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
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn.PAS62_AuxInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS62_AuxLineInFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragment_PAS_62;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/**
 * The older speaker screen, started as DeviceListActivity starts the speaker screen: it connects
 * the speaker stand-in, opens the mode the speaker is in, and back from there shows the model's
 * own mode list, from which a tap switches the speaker's mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class ModeActivityTest {
    private ActivityController<ModeActivity> controller;

    @After
    public void tearDown() {
        // The speaker reads its model from this property, so clear it and later tests do not
        // inherit PAS62.
        System.clearProperty("speaker.model");
        if (controller != null) controller.pause().stop().destroy();
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /**
     * Polls up to 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so work
     * posted from the link's threads runs, and the sleep gives those threads time. Fails if the
     * condition is still false at the end.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void showsTheModelsModeListAndATapSwitchesTheSpeakersMode() throws Exception {
        // Must be set before new Speaker(), which reads it.
        System.setProperty("speaker.model", "PAS62");
        final Speaker speaker = new Speaker();
        // The speaker is in mode 6, which opens PAS62_AuxLineInFragment.
        speaker.mode = 6;
        speaker.install(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModeActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, speaker.address).putExtra(DeviceListActivity.EXTRA_IS_SPP, true);
        // Resumed once the link is up: on a phone the link comes up after the screen, so
        // onResume's mode request finds no link; Robolectric's socket connects at once.
        controller = Robolectric.buildActivity(ModeActivity.class, intent).create().start();
        // Wait for the mode answer to open the line-in screen before resuming.
        waitFor(() -> shown() instanceof PAS62_AuxLineInFragment);
        controller.resume().visible();
        // Back from the mode screen shows the model's mode list, with line-in marked as current.
        controller.get().onBackPressed();
        waitFor(() -> shown() instanceof ModeFragment_PAS_62);
        View list = shown().getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.view_selected_linein).getVisibility());

        // Tapping aux-in sends one mode change. Wait until the speaker reaches 7 and the aux-in
        // screen shows.
        list.findViewById(R.id.mode_auxin).performClick();
        waitFor(() -> speaker.mode == 7 && shown() instanceof PAS62_AuxInFragment);
        assertEquals(1, speaker.count(0x01, 0x02));
        // The static currentMode follows the speaker's new mode.
        assertEquals(7, ModeActivity.currentMode);
    }
}
