/*
 * Gathers fixed values shared across the app: integer codes for messages, source modes and
 * equalizer presets, string keys, and the byte frames listed under the SPP command frames heading.
 * Every field of an interface is implicitly public, static and final, so each value is a constant
 * seen the same way by every user. Code reads them either as Constants.NAME or, in a class that
 * implements the interface, by the bare name.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

/**
 * Declares no methods, so implementing it only brings these names into scope and adds no
 * behaviour.
 */
public interface Constants {
    // Message types
    int MESSAGE_STATE_CHANGE = 1;
    /**
     * Message codes run 1 through 7 with no repeats, so a receiver can branch on the number alone;
     * a new code needs a value outside that run.
     */
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;
    int CONNECTION_LOST=6;
    int UNABLE_CONNECT=7;

    /**
     * Source mode codes are not contiguous: 1 to 9, then 17 and 18, then 20 to 23, so a new mode
     * must take an unused number rather than simply the next one.
     */
    int MODE_SD = 1;
    int MODE_USB = 2;
    int MODE_BLUETOOTH = 3;

    int MODE_RECORD=4;
    int MODE_RADIO =5;
    int MODE_LINEIN=6;
    int MODE_AUXIN=7;
    int MODE_OPTICALIN = 8;
    int MODE_USB_AUDIO=9;

    int MODE_POWER=17;
    int MODE_PLAYBACK=18;

    int MODE_DVD=20;
    int MODE_TAPE=21;
    int MODE_SMART=22;
    int MODE_HDMI=23;

    /**
     * These two codes, 134 and 132, sit well above every MODE_ value, so they can never equal a
     * source mode they are compared with.
     */
    int INTERNET_RADIO = 134;
    int LOCAL_FILES = 132;

    // Key names
    String DEVICE_NAME = "device_name";
    String TOAST = "toast";
    String DEVICE_ADDRESS = "device_address";
    String SOURCE_FAV = "FAV";
    String SOURCE_ORI = "ORI";

    String ARTIST_ID = "artist_id";
    String ARTIST_NAME = "artist_name";
    String ARTIST_DETAIL = "artist_detail";
    String ARTIST_COVER = "artist_cover";
    String NAVIGATE_NOWPLAYING = "navigate_nowplaying";
    String ALBUM_ID = "album_id";

    /**
     * Equalizer codes mix hex and decimal literals, but both give plain ints; 0xa, 0xb and 0xc are
     * 10, 11 and 12, so the presets span 0 to 12.
     */
    int EQ_TOGGLE= 0x0;
    int EQ_FLAT= 0x1;
    int EQ_ROCK= 0x2;
    int EQ_POP= 0x3;
    int EQ_CLASSIC= 0x4;
    int EQ_JAZZ= 0x5;
    /**
     * EQ_DANGDUT and EQ_THEATER both hold 6, so a received 6 matches either name, and one switch
     * cannot use both as case labels because Java rejects duplicate case constants.
     */
    int EQ_DANGDUT= 6;
    int EQ_THEATER= 6;
    int EQ_USER= 7;
    int EQ_OUTDOOR = 8;
    int EQ_NEWS=	9;
    int EQ_MUSIC=	0xa;
    int EQ_MOVIE = 0xb;
    int EQ_GAME = 0xc;


    // SPP command frames


    byte play[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x01,(byte) 0xfc};
    /**
     * Each frame starts with 0x55 0xAA, and the bytes after that pair add up to exactly 0x100: for
     * play above, 0x00 + 0x03 + 0x01 + 0xFC = 0x100, and here 0x00 + 0x03 + 0x02 + 0xFB = 0x100. A
     * new frame's last byte is therefore 0x100 minus the sum of the bytes between the prefix and
     * it.
     */
    byte pause[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x02,(byte) 0xfb};
    byte stop[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x03,(byte) 0xfa};
    byte title[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x30,(byte) 0xcd};
    byte artist[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x31,(byte) 0xcc};
    /**
     * The same sum rule holds with a different fourth byte: 0x00 + 0x02 + 0x02 + 0xFC = 0x100.
     */
    byte get_file_sum[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x02,(byte) 0x02,(byte) 0xfc};
    byte songinfo[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x21,(byte) 0xdc};
    byte playstatus[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x20,(byte) 0xdd};

    /**
     * Only the array references are final; the elements can still be written, and because every
     * sender shares the same array, changing a byte alters the frame for all of them.
     */
    byte next[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x04,(byte) 0xf9};
    byte prev[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x05,(byte) 0xf8};
    byte volup[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x01,(byte) 0xfb};
    byte voldown[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x02,(byte) 0xfa};
    byte volstatus[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0b,(byte) 0x04,(byte) 0xf1};
    byte mute[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x07,(byte) 0xf5};
    byte unMute[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x08,(byte) 0xf4};
    byte mode[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x01,(byte) 0x01,(byte) 0xfe};
    byte getmode[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x01,(byte) 0x03,(byte) 0xfc};
    byte nextstep_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x03,(byte) 0xf3};
    byte prevstep_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x04,(byte) 0xf2};
    byte nextstation_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x05,(byte) 0xf1};
    byte prevstation_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x06,(byte) 0xf0};
    byte nextseek_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x08,(byte) 0xee};
    byte prevseek_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x09,(byte) 0xed};

    byte autoscan_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x07,(byte) 0xef};
    byte getcurstatus_radio[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0A,(byte) 0x0C,(byte) 0xea};

    /**
     * Seven-byte frames carry 0x01 in the third position and one extra byte before the last, and
     * the sum rule still holds: 0x01 + 0x0B + 0x02 + 0x01 + 0xF1 = 0x100. stop_ptm differs only by
     * 0x00 in that extra byte and 0xF2 at the end.
     */
    byte request_ptm[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x01, (byte) 0x0B,(byte) 0x02,(byte) 0x01,(byte)0xf1};
    byte stop_ptm[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x01, (byte) 0x0B,(byte) 0x02,(byte) 0x00,(byte)0xf2};
    byte next_color[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x01, (byte) 0x0B,(byte) 0x09,(byte) 0x01,(byte)0xea};
    byte random_color[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x01, (byte) 0x0B,(byte) 0x09,(byte) 0x00,(byte)0xeb};

    byte play_pause[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x06,(byte)0xf7};
    byte bazzoke[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0B,(byte) 0x0A,(byte)0xeb};
    byte get_type[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0B,(byte) 0x01,(byte)0xf4};
    byte set_repeat[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x03,(byte) 0x26,(byte)0xd7};
    byte set_bazzlight[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0B,(byte) 0x0B,(byte)0xea};
    byte get_device_link[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x01,(byte) 0x04,(byte)0xfb};
    byte get_version[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0B,(byte) 0x21,(byte)0xd4};
    byte surround[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0B,(byte) 0x0C,(byte)0xe9};
    byte get_equalizer[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x06,(byte)0xf6};
    byte get_tonecontrol[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0B,(byte) 0x13,(byte)0xe2};
    byte get_superbazz[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x23,(byte)0xd9};
    byte get_PTMDVD[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0C,(byte) 0x05,(byte)0xef};
    byte get_content_DVD[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0C,(byte) 0x01,(byte)0xf3};
    byte set_MicPriority[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x2A,(byte)0xd2};
    byte get_MicPriority[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x2B,(byte)0xd1};
    byte get_surround[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x29,(byte)0xd3};
    byte set_function_record[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x2C,(byte)0xd0};
    byte get_function_record[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x2D,(byte)0xcf};
    byte delete_record_playback[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x2E,(byte)0xce};
    byte karaoke_check[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0b,(byte) 0x14,(byte)0xe1};
    byte set_mic_effect[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x30,(byte)0xcc};
    byte get_mic_effect[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x31,(byte)0xcb};
    byte get_status_mic_wireless_01[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x01, (byte) 0x0E,(byte) 0x01,(byte)0x01,(byte)0xef};
    byte get_status_mic_wireless_02[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x01, (byte) 0x0E,(byte) 0x01,(byte)0x02,(byte)0xee};
    byte w_mic_auto_scan[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x0E,(byte) 0x03,(byte)0xef};

    /**
     * get_mic_tone and slave_mic_get_eq hold the same six bytes, so both send an identical frame.
     */
    byte get_mic_tone[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x37,(byte)0xc5};
    byte slave_guitar_lv_add[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x40,(byte)0xbc};
    byte slave_guitar_lv_sub[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x41,(byte)0xbb};
    byte slave_get_guitar_lv[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x43,(byte)0xb9};
    byte slave_mic_get_eq[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x37,(byte)0xc5};
    byte slave_get_deskmode[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x45,(byte)0xb7};
    byte slave_set_deskmode[] = { (byte) 0x55, (byte) 0xAA, (byte) 0x00, (byte) 0x04,(byte) 0x44,(byte)0xb8};


}
