/*
 * Checks that FrameSplitter keeps bytes across reads, skips whatever comes before a 55 AA header,
 * and hands back only complete frames, in the order they arrived.
 */
package dravoria.polytron.com.polytronaudioconnect.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

/**
 * The link hands the screens one whole frame a message, however the bytes arrive.
 */
public class BluetoothServiceTest {

    @Test
    public void readBytesAreCutIntoWholeFramesAndLeadingNoiseIsDropped() {
        byte[] mode = {0x55, (byte) 0xAA, 0x01, (byte) 0x81, 0x03, 0x05, 0x76};
        byte[] volume = {0x55, (byte) 0xAA, 0x02, (byte) 0x8B, 0x05, 0x00, 0x0F, 0x5F};
        BluetoothService.FrameSplitter splitter = new BluetoothService.FrameSplitter();

        // A 0x00 and a lone 0x55 come before the real header, and the chunk stops after the mode
        // frame's group byte, so no frame is complete yet.
        byte[] first = {0x00, 0x55, 0x55, (byte) 0xAA, 0x01, (byte) 0x81};
        assertEquals(0, splitter.add(first, first.length).size());

        // The mode frame's last three bytes (code, payload, checksum) followed by the whole volume
        // frame.
        byte[] rest = new byte[3 + volume.length];
        System.arraycopy(mode, 4, rest, 0, 3);
        System.arraycopy(volume, 0, rest, 3, volume.length);
        List<byte[]> frames = splitter.add(rest, rest.length);
        assertEquals(2, frames.size());
        assertArrayEquals(mode, frames.get(0));
        assertArrayEquals(volume, frames.get(1));
    }
}
