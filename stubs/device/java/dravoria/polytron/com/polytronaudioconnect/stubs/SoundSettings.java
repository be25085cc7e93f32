package dravoria.polytron.com.polytronaudioconnect.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the speaker's sound settings: the part of the speaker stand-in that answers the
 * equalizer, tone, super-bass, karaoke, mic, guitar, record (group 0x04), tone/karaoke status
 * (0x0B 0x13 / 0x14) and wireless mic (group 0x0E) frames. It keeps each setting, changes it as the
 * set frames ask and answers with the status frame the sound screens' readMSG read.
 */
public class SoundSettings {

    /** Presets the speaker steps through on EQ_TOGGLE (0 flat ... 5 dangdut). */
    public static final int PRESETS = 6;

    public int eq, bass = 5, mid = 5, treble = 5, superbass, karaokeMode, mic = 10, echo = 4, reverb,
            micEffect, guitar, micToneBass = 3, micToneTreble = 3, record;
    /** Wireless mic channels, index 1 and 2 (0: no channel). */
    public final int[] micChannel = {0, 12, 40};

    /** Returns the frames the speaker sends back for one command, or null if it is no sound command. */
    public List<byte[]> answer(byte[] cmd) {
        if (cmd.length < 6) return null;
        int v = cmd.length > 6 ? cmd[5] & 0xFF : 0;
        List<byte[]> out = new ArrayList<>();
        if (cmd[3] == 0x04) {
            switch (cmd[4]) {
                case 0x05: eq = v == 0 ? (eq + 1) % PRESETS : v - 1; out.add(FmTuner.frame(0x84, 0x05, eq)); break;
                case 0x06: out.add(FmTuner.frame(0x84, 0x06, eq)); break;
                case 0x0E: bass = v; out.add(tone()); break;
                case 0x12: mid = v; out.add(tone()); break;
                case 0x16: treble = v; out.add(tone()); break;
                case 0x22: superbass = v; out.add(FmTuner.frame(0x84, 0x23, superbass)); break;
                case 0x23: out.add(FmTuner.frame(0x84, 0x23, superbass)); break;
                case 0x1A: mic = v; out.add(karaoke()); break;
                case 0x1E: echo = v; out.add(karaoke()); break;
                case 0x24: karaokeMode = (karaokeMode + 1) % 8; out.add(karaoke()); break;
                case 0x2C: record = 1 - record; out.add(FmTuner.frame(0x84, 0x2C, record)); break;
                case 0x2D: out.add(FmTuner.frame(0x84, 0x2D, record)); break;
                case 0x30: micEffect = (micEffect + 1) % 4; out.add(FmTuner.frame(0x84, 0x31, micEffect)); break;
                case 0x31: out.add(FmTuner.frame(0x84, 0x31, micEffect)); break;
                case 0x36: micToneBass = cmd[6] & 0xFF; micToneTreble = cmd[7] & 0xFF; out.add(micTone(0x36, v)); break;
                case 0x37: out.add(micTone(0x37, 0)); break;
                case 0x40: guitar++; out.add(FmTuner.frame(0x84, 0x43, guitar)); break;
                case 0x41: guitar = Math.max(0, guitar - 1); out.add(FmTuner.frame(0x84, 0x43, guitar)); break;
                case 0x42: guitar = v; out.add(FmTuner.frame(0x84, 0x43, guitar)); break;
                case 0x43: out.add(FmTuner.frame(0x84, 0x43, guitar)); break;
                default: return null;
            }
        } else if (cmd[3] == 0x0B && cmd[4] == 0x13) {
            out.add(tone());
        } else if (cmd[3] == 0x0B && cmd[4] == 0x14) {
            out.add(karaoke());
        } else if (cmd[3] == 0x0E) {
            switch (cmd[4]) {
                case 0x01: out.add(wirelessMic(v)); break;
                case 0x02: micChannel[v] = cmd[6] & 0xFF; out.add(wirelessMic(v)); break;
                case 0x03: micChannel[1] = 1; micChannel[2] = 2; out.add(wirelessMic(1)); out.add(wirelessMic(2)); break;
                default: return null;
            }
        } else {
            return null;
        }
        return out;
    }

    private byte[] tone() {
        return FmTuner.frame(0x8B, 0x13, eq, bass, mid, treble);
    }

    private byte[] karaoke() {
        return FmTuner.frame(0x8B, 0x14, karaokeMode, mic, echo, reverb);
    }

    private byte[] micTone(int code, int micNo) {
        return FmTuner.frame(0x84, code, micNo, micToneBass, micToneTreble);
    }

    /** Status of wireless mic 1 or 2: its number, channel and 1 when a channel is set. */
    private byte[] wirelessMic(int micNo) {
        return FmTuner.frame(0x8E, 0x01, micNo, micNo, micChannel[micNo], micChannel[micNo] > 0 ? 1 : 0);
    }
}
