package dravoria.polytron.com.polytronaudioconnect.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the speaker's DVD player with its remote-key receiver, and for its lights and
 * surround switch: the part of the speaker stand-in that answers the frames of the input, DVD and
 * playback screens that the other parts leave. DVD content (0x0C 0x01) and play-time (0x0C 0x05),
 * remote keys (0x0D 0x01), light and bazzoke (0x0B 0x09 / 0x0A / 0x0B), surround (0x0B 0x0C,
 * 0x04 0x29), mic priority (0x04 0x2A / 0x2B) and deleting a recording (0x04 0x2E). Replies are
 * frames 55 AA len (group|0x80) code payload checksum, laid out as those screens' readMSG read them.
 */
public class DvdPanel {

    /** Remote keys the player acts on; the arrows and the others are only received. */
    public static final int KEY_MENU = 0x0B, KEY_RETURN = 0x10, KEY_ENTER = 0x14, KEY_HOME = 0x67;

    /** Media 0 home menu, 1 disc, 2 USB, 3 card; content type as Constans.getCtDvd numbers it. */
    public int media = 1, contentType = 9;
    /** 0 stop, 3 play, 4 pause; repeat as the DVD screens' updateRepeatState reads it. */
    public int state = 3, repeat = 0, seconds;
    /** Keys in the order received. */
    public final List<Integer> keys = new ArrayList<>();
    /** Light as the LIGHT_ codes of Constans (0 random ... 8 off). */
    public int light = 1, bazzoke, surround, micPriority, recordings = 3;
    /** The XL2910 has no light: its 0x8B 0x0B report carries the surround switch where others carry the light. */
    private final boolean surroundInLightReport = "XL2910".equals(System.getProperty("speaker.model"));

    /** Returns the frames the speaker sends back for one command, or null if it is none of these. */
    public List<byte[]> answer(byte[] cmd) {
        if (cmd.length < 6) return null;
        int group = cmd[3] & 0xFF, code = cmd[4] & 0xFF, v = cmd.length > 6 ? cmd[5] & 0xFF : 0;
        List<byte[]> out = new ArrayList<>();
        if (group == 0x0C && (code == 0x01 || code == 0x05)) {
            out.add(content(code));
        } else if (group == 0x0D && code == 0x01) {
            key(v);
            out.add(content(0x01));
        } else if (group == 0x0B && (code == 0x09 || code == 0x0A || code == 0x0B)) {
            if (code == 0x09) light = v == 0 ? 0 : light % 8 + 1;
            if (code == 0x0A) bazzoke = 1 - bazzoke;
            out.add(lightReport());
        } else if ((group == 0x0B && code == 0x0C) || (group == 0x04 && code == 0x29)) {
            if (group == 0x0B) surround = 1 - surround;
            out.add(surroundInLightReport ? lightReport() : FmTuner.frame(0x8B, 0x0C, surround));
        } else if (group == 0x04 && (code == 0x2A || code == 0x2B)) {
            if (code == 0x2A) micPriority = 1 - micPriority;
            out.add(FmTuner.frame(0x84, 0x2B, micPriority));
        } else if (group == 0x04 && code == 0x2E) {
            recordings = Math.max(0, recordings - 1);
            out.add(FmTuner.frame(0x84, 0x2E, recordings));
        } else {
            return null;
        }
        return out;
    }

    private byte[] lightReport() {
        return FmTuner.frame(0x8B, 0x0B, bazzoke, surroundInLightReport ? surround : light);
    }

    private void key(int key) {
        keys.add(key);
        if (key == KEY_HOME) {
            media = 0;
            state = 0;
        } else if (key == KEY_MENU) {
            contentType = 24;
        } else if (key == KEY_ENTER) {
            state = 3;
        } else if (key == KEY_RETURN) {
            state = 0;
        }
    }

    /**
     * 0x8C 0x01 (content) and 0x8C 0x05 (play time): state at 5, repeat at 6, the time as BCD
     * seconds, minutes, hours at 7..9, content type at 10; media at 11 in the play-time frame and
     * at 13 in the content frame.
     */
    private byte[] content(int code) {
        int[] p = new int[code == 0x01 ? 9 : 7];
        p[0] = state;
        p[1] = repeat;
        p[2] = bcd(seconds % 60);
        p[3] = bcd(seconds / 60 % 60);
        p[4] = bcd(seconds / 3600);
        p[5] = contentType;
        p[code == 0x01 ? 8 : 6] = media;
        return FmTuner.frame(0x8C, code, p);
    }

    private static int bcd(int n) {
        return (n / 10) << 4 | n % 10;
    }
}
