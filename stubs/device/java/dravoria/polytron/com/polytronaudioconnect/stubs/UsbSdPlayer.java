package dravoria.polytron.com.polytronaudioconnect.stubs;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the player inside the speaker that plays a USB stick or SD card: the part of the
 * speaker stand-in that answers the USB/SD frames. It holds a small card of folders and files and
 * answers file count, file and folder names, play state, elapsed time and track length, title and
 * artist, and acts on play/pause, next/previous, select, seek and repeat. Replies are frames
 * 55 AA len (group|0x80) code payload checksum, laid out as the app's readMSG methods read them.
 */
public class UsbSdPlayer {

    /** Charset code sent with titles and artists (3, UTF-8, as Utility.convertByCharset reads it). */
    public static final int TEXT_CHARSET = 3;

    /** Folder names; folder n is FOLDERS[n - 1]. */
    public static final String[] FOLDERS = {"ROOT", "Pop", "Jazz"};

    /** Files in card order: folder number, file name, title, artist, length in ms. */
    public static final Object[][] FILES = {
            {1, "Intro.mp3", "Intro", "Dravo", 95000},
            {2, "Sunrise.mp3", "Sunrise", "Ria", 201000},
            {2, "Highway.mp3", "Highway", "Ria", 187000},
            {3, "Blue Night.mp3", "Blue Night", "Trio Kopi", 243000},
    };

    /** "BP" MCUs send file names in their own single-byte charset, the others as UTF-16LE. */
    public String mcu = "";

    public int current = 1;
    /** 0 stop, 3 play, 4 pause. */
    public int state = 0;
    /** 0 repeat all, 1 off, 2 repeat one, 3 shuffle. */
    public int repeat = 0;
    public boolean ptm;
    private int position;
    private long since;

    /** Returns the frames the speaker sends back for one command, or null if it is no player command. */
    public List<byte[]> answer(byte[] cmd) {
        if (cmd.length < 6) return null;
        int group = cmd[3] & 0xFF, code = cmd[4] & 0xFF;
        List<byte[]> out = new ArrayList<>();
        if (group == 0x02) {
            if (code == 0x02) out.add(frame(0x82, 0x02, num(FILES.length)));
            else if (code == 0x04) out.add(fileEntry(toInt(cmd[7], cmd[8])));
            else if (code == 0x05) out.add(folderEntry(toInt(cmd[6], cmd[7])));
            else return null;
        } else if (group == 0x03) {
            switch (code) {
                case 0x01: play(current, position()); break;
                case 0x02: pause(); break;
                case 0x03: position = 0; state = 0; break;
                case 0x06: if (state == 3) pause(); else play(current, position()); break;
                case 0x04: play(current % FILES.length + 1, 0); break;
                case 0x05: play(current == 1 ? FILES.length : current - 1, 0); break;
                case 0x0D: play(toInt(cmd[7], cmd[8]), 0); break;
                case 0x0A: position = (int) toLong(Arrays.copyOfRange(cmd, 5, 9)); since = SystemClock.uptimeMillis(); break;
                case 0x26: repeat = (repeat + 1) % 4; break;
                case 0x20: out.add(playStatus()); return out;
                case 0x21: out.add(songInfo()); return out;
                case 0x30: out.add(text(0x30, (String) FILES[current - 1][2])); return out;
                case 0x31: out.add(text(0x31, (String) FILES[current - 1][3])); return out;
                default: return null;
            }
            out.add(ptm ? report() : playStatus());
        } else if (group == 0x0B && code == 0x02 && cmd.length == 7) {
            ptm = cmd[5] == 0x01;
            if (ptm) out.add(report());
        } else {
            return null;
        }
        return out;
    }

    /** The periodic play-time report (0x8B 0x03) that the speaker sends while it is asked to. */
    public byte[] report() {
        byte[] p = new byte[8];
        p[0] = (byte) state;
        p[1] = (byte) repeat;
        System.arraycopy(num(current), 0, p, 2, 2);
        System.arraycopy(int4(position()), 0, p, 4, 4);
        return frame(0x8B, 0x03, p);
    }

    private void play(int file, int from) {
        current = file;
        position = from;
        since = SystemClock.uptimeMillis();
        state = 3;
    }

    private void pause() {
        position = position();
        state = 4;
    }

    public int position() {
        if (state != 3) return position;
        // Elapsed time follows SystemClock, which Robolectric simulates. A real player's time
        // moves with the wall clock, but here Thread.sleep and idling the main looper leave it
        // where it is until the simulated clock is advanced.
        return (int) Math.min(position + SystemClock.uptimeMillis() - since, (Integer) FILES[current - 1][4]);
    }

    private byte[] playStatus() {
        byte[] p = new byte[14];
        p[1] = (byte) state;
        System.arraycopy(int4(position()), 0, p, 10, 4);
        return frame(0x83, 0x20, p);
    }

    private byte[] songInfo() {
        byte[] p = new byte[14];
        System.arraycopy(int4((Integer) FILES[current - 1][4]), 0, p, 10, 4);
        return frame(0x83, 0x21, p);
    }

    private byte[] text(int code, String s) {
        byte[] b = s.getBytes(Charset.forName("UTF-8"));
        byte[] p = new byte[3 + b.length];
        p[1] = (byte) TEXT_CHARSET;
        p[2] = (byte) b.length;
        System.arraycopy(b, 0, p, 3, b.length);
        return frame(0x83, code, p);
    }

    /** File entry: number at 5-6, folder at 9-10, 8.3 short name at 11-21, name length at 22, name from 23. */
    private byte[] fileEntry(int n) {
        Object[] f = FILES[n - 1];
        String name = (String) f[1];
        byte[] b;
        try {
            b = name.getBytes(mcu.equalsIgnoreCase("BP") ? "ISO-8859-1" : "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        byte[] p = new byte[18 + b.length];
        System.arraycopy(num(n), 0, p, 0, 2);
        System.arraycopy(num((Integer) f[0]), 0, p, 4, 2);
        String base = name.replaceAll("\\..*", "").replace(" ", "").toUpperCase();
        String shortName = String.format("%-8.8s%-3.3s", base.length() > 8 ? base.substring(0, 6) + "~1" : base,
                name.replaceAll(".*\\.", "").toUpperCase());
        System.arraycopy(shortName.getBytes(Charset.forName("US-ASCII")), 0, p, 6, 11);
        p[17] = (byte) b.length;
        System.arraycopy(b, 0, p, 18, b.length);
        return frame(0x82, 0x04, p);
    }

    /** Folder entry: number at 5-6, name length at 7, name from 8. */
    private byte[] folderEntry(int n) {
        byte[] b = FOLDERS[n - 1].getBytes(Charset.forName("UTF-8"));
        byte[] p = new byte[3 + b.length];
        System.arraycopy(num(n), 0, p, 0, 2);
        p[2] = (byte) b.length;
        System.arraycopy(b, 0, p, 3, b.length);
        return frame(0x82, 0x05, p);
    }

    /** 55 AA len group code payload, then the byte that makes bytes 2.. sum to 0. */
    public static byte[] frame(int group, int code, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = (byte) 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) payload.length;
        f[3] = (byte) group;
        f[4] = (byte) code;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    private static byte[] num(int n) {
        return new byte[]{(byte) (n >> 8), (byte) n};
    }

    private static byte[] int4(int n) {
        return new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
    }

    private static int toInt(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    private static long toLong(byte[] b) {
        long v = 0;
        for (byte x : b) v = (v << 8) | (x & 0xFF);
        return v;
    }
}
