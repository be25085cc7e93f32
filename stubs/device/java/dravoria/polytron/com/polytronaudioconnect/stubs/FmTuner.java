package dravoria.polytron.com.polytronaudioconnect.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FM tuner inside the speaker: the part of the speaker stand-in that answers the
 * radio frames (group 0x0A). It keeps the tuned frequency, in hundredths of a MHz, and the
 * stations it finds when asked to scan. It acts on go-to (0x02), next/previous station
 * (0x05/0x06), auto scan (0x07) and status (0x0C). Replies are frames
 * 55 AA len (group|0x80) code payload checksum, laid out as the radio fragments' readMSG read them.
 */
public class FmTuner {

    /** Stations on the air that a scan finds, in hundredths of a MHz. */
    public static final int[] ON_AIR = {8800, 9550, 10120, 10770};

    public int freq = 8750;
    /** Stations stored by the last scan. */
    public final List<Integer> stations = new ArrayList<>();

    /** Returns the frames the speaker sends back for one command, or null if it is no radio command. */
    public List<byte[]> answer(byte[] cmd) {
        if (cmd.length < 6 || cmd[3] != 0x0A) return null;
        List<byte[]> out = new ArrayList<>();
        switch (cmd[4]) {
            case 0x02:
                int f = ((cmd[5] & 0xFF) << 8) | (cmd[6] & 0xFF);
                if (f >= 8750 && f <= 10800) freq = f;
                out.add(frame(0x8B, 0x06, freq >> 8, freq & 0xFF));
                break;
            case 0x05:
            case 0x06:
                if (!stations.isEmpty()) {
                    int i = stations.indexOf(freq);
                    int n = stations.size();
                    i = cmd[4] == 0x05 ? (i + 1) % n : (i <= 0 ? n - 1 : i - 1);
                    freq = stations.get(i);
                }
                out.add(frame(0x8A, cmd[4]));
                break;
            case 0x07:
                out.add(frame(0x8A, 0x11, 1));
                stations.clear();
                int[] list = new int[ON_AIR.length + 1];
                list[0] = ON_AIR.length;
                for (int k = 0; k < ON_AIR.length; k++) {
                    stations.add(ON_AIR[k]);
                    list[k + 1] = (ON_AIR[k] - 8750) / 10 + 1;
                }
                freq = stations.get(0);
                out.add(frame(0x8A, 0x0D, list));
                out.add(frame(0x8A, 0x11, 0));
                out.add(frame(0x8A, 0x07));
                break;
            case 0x0C:
                out.add(frame(0x8A, 0x0C, stations.size(), stations.indexOf(freq) + 1, freq >> 8, freq & 0xFF));
                break;
            default:
                return null;
        }
        return out;
    }

    static byte[] frame(int group, int code, int... payload) {
        byte[] b = new byte[payload.length + 6];
        b[0] = 0x55;
        b[1] = (byte) 0xAA;
        b[2] = (byte) payload.length;
        b[3] = (byte) group;
        b[4] = (byte) code;
        for (int i = 0; i < payload.length; i++) b[5 + i] = (byte) payload[i];
        int sum = 0;
        for (int i = 2; i < b.length - 1; i++) sum += b[i];
        b[b.length - 1] = (byte) -sum;
        return b;
    }
}
