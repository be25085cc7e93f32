/*
 * Simulates a speaker at the far end of an RFCOMM link for Robolectric runs. install makes it the
 * current speaker. The shadow device then hands it the sockets opened to its address, and attach
 * parses 55 AA frames on a daemon thread and writes back what answer returns. answer logs every
 * frame in received for count and takes the reply from the first Part that returns non-null.
 */
package dravoria.polytron.com.polytronaudioconnect.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the speaker at the other end of the app's SPP (RFCOMM) link. Robolectric gives
 * BluetoothService a ShadowBluetoothSocket; ShadowSpeakerDevice (below) hands that socket to the
 * speaker, which reads the frames the app writes to it (55 AA len command sub data checksum) and
 * writes its answers into the socket's input, built from its own state: model name, mode, volume,
 * version, which media are in. Its parts (the USB/SD player, the FM tuner, the sound settings)
 * answer the frames of their groups; a new part is one more entry in parts.
 *
 * Settings (system properties): speaker.model (model code it reports, default PAS8E28),
 * speaker.type (software type after the model, default C), speaker.mcu (MCU after the type, none
 * by default), speaker.name (its Bluetooth name, default the model with a space before the first
 * digit, as the device list knows the models), speaker.address, speaker.mode (mode at start,
 * default 3, Bluetooth).
 * Tests and runs use it with @Config(shadows = Speaker.ShadowSpeakerDevice.class).
 */
public class Speaker {

    /** One part of the speaker: the frames it sends back for a command, or null if not its command. */
    public interface Part {
        List<byte[]> answer(byte[] cmd);
    }

    private static Speaker current;

    public final String model = System.getProperty("speaker.model", "PAS8E28");
    public final String type = System.getProperty("speaker.type", "C");
    public final String mcu = System.getProperty("speaker.mcu", "");
    public final String name = System.getProperty("speaker.name", model.replaceFirst("(\\D*)(\\d)", "$1 $2"));
    public final String address = System.getProperty("speaker.address", "00:11:22:33:44:55");
    public int mode = Integer.getInteger("speaker.mode", 3);
    /** Mode to go back to when switched on again (mode 0x11 is standby). */
    public int lastMode = mode;
    public int volume = 15;
    public int mute = 0;
    public int version = 3;
    /** Media in, as the 0x81 0x04 reply's bits: 1 USB, 2 SD card. */
    public int link = 3;

    public final UsbSdPlayer usb = new UsbSdPlayer();
    public final FmTuner fm = new FmTuner();
    public final SoundSettings sound = new SoundSettings();
    public final DvdPanel dvd = new DvdPanel();
    /** The command handlers, asked in order; the first that answers a frame wins. */
    public final List<Part> parts = new CopyOnWriteArrayList<>();

    /** Every frame the app has written, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    public Speaker() {
        usb.mcu = mcu;
        parts.add(this::answerSpeaker);
        parts.add(usb::answer);
        parts.add(fm::answer);
        parts.add(sound::answer);
        parts.add(dvd::answer);
    }

    /** The speaker's own frames: model, mode, version, media, volume. */
    private List<byte[]> answerSpeaker(byte[] cmd) {
        int group = cmd[3] & 0xFF, code = cmd[4] & 0xFF;
        int value = cmd.length > 6 ? cmd[5] & 0xFF : 0;
        List<byte[]> out = new ArrayList<>();
        if (group == 0x0B && code == 0x01) {
            String id = model + "_" + type + (mcu.isEmpty() ? "" : "_" + mcu);
            byte[] payload = new byte[4 + id.length()];
            System.arraycopy(id.getBytes(), 0, payload, 4, id.length());
            out.add(UsbSdPlayer.frame(0x8B, 0x01, payload));
        } else if (group == 0x01 && code == 0x03) {
            out.add(FmTuner.frame(0x81, 0x03, mode));
        } else if (group == 0x01 && code == 0x02) {
            if (value == 0x11 && mode == 0x11) {
                mode = lastMode;
            } else {
                if (mode != 0x11) lastMode = mode;
                mode = value;
            }
            out.add(FmTuner.frame(0x81, 0x02, mode));
        } else if (group == 0x01 && code == 0x04) {
            out.add(FmTuner.frame(0x81, 0x04, link));
        } else if (group == 0x0B && code == 0x21) {
            out.add(FmTuner.frame(0x8B, 0x21, version));
        } else if (group == 0x0B && code == 0x04) {
            out.add(FmTuner.frame(0x8B, 0x05, mute, volume));
        } else if (group == 0x04 && (code == 0x01 || code == 0x02 || code == 0x03 || code == 0x07 || code == 0x08)) {
            if (code == 0x01) volume = Math.min(volume + 1, 32);
            if (code == 0x02) volume = Math.max(volume - 1, 0);
            if (code == 0x03) volume = value;
            if (code == 0x07) mute = 1;
            if (code == 0x08) mute = 0;
            out.add(FmTuner.frame(0x8B, 0x05, mute, volume));
        } else {
            return null;
        }
        return out;
    }

    /** The answers to one frame from the app: the first part's that knows it, else none. */
    public List<byte[]> answer(byte[] cmd) {
        received.add(cmd);
        for (Part part : parts) {
            List<byte[]> out = part.answer(cmd);
            if (out != null) return out;
        }
        System.out.println("speaker: no answer to " + hex(cmd));
        return Collections.emptyList();
    }

    /** The frames received with this command and sub-command. */
    public int count(int group, int code) {
        int n = 0;
        synchronized (received) {
            for (byte[] f : received) {
                if ((f[3] & 0xFF) == group && (f[4] & 0xFF) == code) n++;
            }
        }
        return n;
    }

    /**
     * Puts the speaker in range of the phone: the adapter is on and knows the speaker by its
     * address, name and class; bonded says whether it was paired before.
     */
    public BluetoothDevice install(boolean bonded) {
        current = this;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER));
        setBonded(device, bonded);
        return device;
    }

    private static void setBonded(BluetoothDevice device, boolean bonded) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
        if (bonded) devices.add(device); else devices.remove(device);
        shadowOf(adapter).setBondedDevices(devices);
    }

    /** Answers a discovery, as a speaker in pairing mode does. */
    public void announce(Context context) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)));
    }

    /** Serves one link: reads the app's frames from the socket and writes the answers back. */
    void attach(final ShadowBluetoothSocket socket) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getOutputStreamSink());
                    OutputStream out = socket.getInputStreamFeeder();
                    while (true) {
                        if (in.readUnsignedByte() != 0x55) continue;
                        if (in.readUnsignedByte() != 0xAA) continue;
                        int len = in.readUnsignedByte();
                        byte[] frame = new byte[len + 6];
                        frame[0] = 0x55;
                        frame[1] = (byte) 0xAA;
                        frame[2] = (byte) len;
                        in.readFully(frame, 3, len + 3);
                        for (byte[] reply : answer(frame)) {
                            out.write(reply);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    System.out.println("speaker: link closed (" + e.getMessage() + ")");
                }
            }
        }, "speaker");
        thread.setDaemon(true);
        thread.start();
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x & 0xFF));
        return s.toString();
    }

    /**
     * Hands each RFCOMM socket opened to the speaker's address to the speaker; it is bonded from then
     * on. Each connect gets a new socket, as on a phone (Robolectric keeps one for every call).
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowSpeakerDevice extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            if (current != null && current.address.equals(device.getAddress())) {
                socket = Shadow.newInstanceOf(BluetoothSocket.class);
                // On a phone, creating an RFCOMM socket does not pair; bonding happens during
                // connect and can fail or be refused. This stub marks the device bonded as soon as
                // the socket is created, before any connect.
                setBonded(device, true);
                current.attach((ShadowBluetoothSocket) Shadow.extract(socket));
            }
            return socket;
        }
    }
}
