package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

/**
 * Test helper of the sound-screen tests: links DarkModeActivity to a speaker stand-in of a model,
 * opens a sound screen with the plain Intent its callers use, and waits for the speaker's answers.
 */
class SoundScreens {
    /**
     * The speaker the opened screens talk to through the link.
     */
    final Speaker speaker;
    /**
     * The screen holding the connection, kept open for the whole test. Sound screens send through
     * its static bluetoothService.
     */
    private final ActivityController<DarkModeActivity> link;

    SoundScreens(String model, String mcu) throws Exception {
        // The speaker reads model and MCU when it is constructed. Clearing them right after keeps
        // them out of Speakers built later.
        System.setProperty("speaker.model", model);
        System.setProperty("speaker.mcu", mcu);
        speaker = new Speaker();
        System.clearProperty("speaker.model");
        System.clearProperty("speaker.mcu");
        speaker.install(true);
        link = Robolectric.buildActivity(DarkModeActivity.class, new Intent(RuntimeEnvironment.getApplication(), DarkModeActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, speaker.address).putExtra(DeviceListActivity.EXTRA_IS_SPP, true)).setup();
        // Screens opened before the service reaches state 3 would find no link.
        waitFor(() -> DarkModeActivity.bluetoothService != null && DarkModeActivity.bluetoothService.getState() == 3);
        // the model and MCU the mode list takes from the speaker's type reply
        Constans.DEVICE_NAME = model;
        // An empty MCU becomes "-", so Constans.MCU is never left empty.
        Constans.MCU = mcu.isEmpty() ? "-" : mcu;
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
        // A plain Intent with no extras, as the callers start these screens.
        ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        // Let the screen's opening requests be answered before any assertion.
        settle();
        return c;
    }

    void close() {
        link.pause().stop().destroy();
    }

    /** Lets the link's threads and the main looper run until the speaker has answered. */
    static void settle() throws InterruptedException {
        // A fixed 30 rounds of 10 ms, about 300 ms, with no condition. Use waitFor when a state
        // can be checked.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** A finger pressing a bar, sliding it to its far end (right or left) and lifting. */
    static void drag(View bar, boolean right) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // x 10000 lies past any bar's width, and -1 lies left of it, so the bar goes to its
            // max or to 0. All three events share one time.
            MotionEvent e = MotionEvent.obtain(t, t, action, right ? 10000 : -1, 0, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        // Moves the main looper's clock 600 ms ahead, so work the bar posts with a delay after the
        // lift runs before settle waits for the answer.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }
}
