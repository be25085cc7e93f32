/*
 * Tests DarkModeActivity against the Speaker class, whose device shadow is installed for every
 * test here. The first test starts the activity with the speaker's address and the SPP flag. It
 * then polls until the activity's statics show the mode and version the speaker reports, and
 * checks the saved address and the sticky connection broadcast. Finally it sends a mode change
 * through sendmessage. The second test needs no activity: it checks the static frame builders for
 * a shared layout, namely a 0x55 0xAA header, a data-length byte, and a last byte that makes the
 * bytes from the length byte onward sum to zero modulo 256.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

/**
 * The connected speaker's screen: the SPP link to the speaker, and the frames its statics build
 * and read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class DarkModeActivityTest {
    /**
     * Stays null in the frame test, which never builds an activity; tearDown checks for null for
     * that reason.
     */
    private ActivityController<DarkModeActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Checks the condition up to 500 times, running the main looper and sleeping 10 ms each round,
     * which gives about five seconds. The final assert makes a timeout fail the test instead of
     * letting it pass silently.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void connectsToThePickedSpeakerAndLearnsItsMode() throws Exception {
        final Speaker speaker = new Speaker();
        speaker.mode = 5;
        speaker.version = 7;
        // The speaker is given its mode and version before it is installed, so the activity can
        // learn them from it.
        speaker.install(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DarkModeActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, speaker.address).putExtra(DeviceListActivity.EXTRA_IS_SPP, true);
        controller = Robolectric.buildActivity(DarkModeActivity.class, intent).setup();

        waitFor(() -> DarkModeActivity.currentMode == 5 && Constans.SOFTWARE_VERSION == speaker.version);
        // The test expects the Bluetooth service's state to be 3 once the mode and version have
        // arrived.
        assertEquals(3, DarkModeActivity.bluetoothService.getState());
        assertTrue(speaker.count(0x0B, 0x01) > 0);
        assertEquals(speaker.address, PreferencesUtility.getDeviceMacAddress());
        // Passing a null receiver returns the last sticky broadcast for the filter, which carries
        // the connection flag as a string.
        Intent state = RuntimeEnvironment.getApplication().registerReceiver(null,
                new android.content.IntentFilter(Constans.STATE_CONNECTION));
        assertEquals("true", state.getStringExtra(Constans.IS_CONNECTED));

        DarkModeActivity.sendmessage(DarkModeActivity.selectMode(2), "test");
        // Both sides must reach mode 2, so the frame has to reach the speaker and the activity has
        // to take in the reply.
        waitFor(() -> DarkModeActivity.currentMode == 2 && speaker.mode == 2);
    }

    @Test
    public void framesCarryLengthCommandDataAndAChecksumThatZeroesTheSum() {
        byte[][] frames = {DarkModeActivity.setVolume((char) 20), DarkModeActivity.selectMode(0x11),
                DarkModeActivity.setRemote((byte) 0x85), DarkModeActivity.seekTime(0x01020304),
                DarkModeActivity.getFileName(0x1234), DarkModeActivity.GoTo(5),
                DarkModeActivity.getFolderName(new byte[]{7}), DarkModeActivity.setToneMic(0, new int[]{4, 9}),
                DarkModeActivity.setMicWirelessChannel(12, 2), DarkModeActivity.selectSong(new byte[]{1, 2}),
                DarkModeActivity.setGuitarLevel((char) 3), DarkModeActivity.setEqualizer(2)};
        for (byte[] f : frames) {
            assertEquals(0x55, f[0] & 0xFF);
            assertEquals(0xAA, f[1] & 0xFF);
            // The length byte counts data bytes only: the total minus the two header bytes, the
            // length byte, two command bytes and the checksum.
            assertEquals(f.length - 6, f[2]);
            int sum = 0;
            for (int i = 2; i < f.length; i++) sum += f[i];
            // The hex of the frame is the failure message, so a bad frame can be seen in the
            // output.
            assertEquals(DarkModeActivity.bytesToHex(f), 0, sum & 0xFF);
        }
        // For this frame the bytes after the header sum to 1 + 4 + 3 + 20 = 28, and 0xE4 is -28 as
        // a byte, so the total is zero.
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 1, 4, 3, 20, (byte) 0xE4}, DarkModeActivity.setVolume((char) 20));
        // Four data bytes carry 0x1234 in big-endian order. The bytes 04 02 04 00 00 12 34 sum to
        // 0x50, and 0x50 + 0xB0 = 0x100.
        assertEquals("55AA04020400001234B0", DarkModeActivity.bytesToHex(DarkModeActivity.getFileName(0x1234)));
        // One data field of two bytes carries 5. The bytes 02 0A 02 00 05 sum to 0x13, and 0x13 +
        // 0xED = 0x100.
        assertEquals("55AA020A020005ED", DarkModeActivity.bytesToHex(DarkModeActivity.GoTo(5)));
    }
}
