/*
 * Collects the app's shared values: device model codes as strings, preference key names, per-model
 * equalizer preset lists, numeric codes for list types, light colors and surround, and several
 * non-final static fields that any class can change and that act as process-wide state. Its static
 * helpers turn numeric codes into labels or icons: media source, disc status, light color
 * drawables and a bulb drawable resolved under a given theme. The array-backed helpers do no range
 * checks, so callers must pass an index within the array.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircleImageView;

public class Constans {


    /**
     * Model codes are plain strings compared by value; getContentMedia, for example, compares the
     * result of PreferencesUtility.getDeviceName() with PAS_79.
     */
    public static final String PPS_8L = "PPS8L";
    public static final String PPS_10L = "PPS10L";

    public static final String PHS_5B = "PHS5B";
    public static final String PHS_6A = "PHS6A";

    public static final String PAS_69 = "PAS69";
    public static final String PAS_59 = "PAS59";
    public static final String PAS_22 = "PAS22";
    public static final String PAS_29 = "PAS29";
    public static final String PAS_62 = "PAS62";
    public static final String PAS_79 = "PAS79";
    public static final String PAS_8B22 = "PAS8B22";
    public static final String PAS_8B28 = "PAS8B28";
    public static final String PAS_PRO12F3 = "PASPRO12F3";
    public static final String PAS_10D22 = "PAS10D22";
    public static final String PAS_10D28 = "PAS10D28";
    public static final String PAS_10DF22 = "PAS10DF22";
    public static final String PAS_10DF28 = "PAS10DF28";
    public static final String PAS_8BF22 = "PAS8BF22";
    public static final String PAS_8BF28 = "PAS8BF28";
    public static final String PAS_8C28 = "PAS8C28";
    public static final String PAS_8CF28 = "PAS8CF28";
    public static final String PAS_10DF38 = "PAS10DF38";
    public static final String PAS_10GF38 = "PAS10GF38";
    public static final String PAS_8FN29 = "PAS8FN29";
    public static final String PAS_8FF22 = "PAS8FF22";
    public static final String PAS_8FF28 = "PAS8FF28";
    public static final String PAS_8F12 = "PAS8F12";
    public static final String PAS_8F22 = "PAS8F22";
    public static final String PAS_8F28 = "PAS8F28";
    public static final String PAS_8EN29 = "PAS8EN29";
    public static final String PAS_8EF22 = "PAS8EF22";
    public static final String PAS_8EF28 = "PAS8EF28";
    public static final String PAS_8EX22 = "PAS8EX22";
    public static final String PAS_8E10 = "PAS8E10";
    public static final String PAS_8E12 = "PAS8E12";
    public static final String PAS_8E20 = "PAS8E20";
    public static final String PAS_8E22 = "PAS8E22";
    public static final String PAS_8E28 = "PAS8E28";
    public static final String PAS_8SCA22 = "PAS8SCA22";
    public static final String PAS_12AF15 = "PAS12AF15";
    public static final String PAS_12SA15 = "PAS12SA15";
    public static final String PAS_12SAF15 = "PAS12SAF15";
    public static final String PAS_2A15 = "PAS2A15";

    public static final String PHT_225 = "PHT225";
    public static final String PHT_250 = "PHT250";
    public static final String PHT_230 = "PHT230";
    public static final String PHT_551 = "PHT551";
    public static final String PHT_730 = "PHT730";

    public static final String PTS_2K25 = "PTS2K25";
    public static final String PTS_12K15 = "PTS12K15";
    public static final String PTS_12KF15 = "PTS12KF15";
    public static final String PTS_12KF25 = "PTS12KF25";
    public static final String PTS_12KS25 = "PTS12KS25";

    /**
     * PMA_SERIES holds only the shared prefix, unlike the full model codes after it.
     */
    public static final String PMA_SERIES = "PMA";
    public static final String PMA_9310 = "PMA9310";
    public static final String PMA_9310_BP = "PMA9310BP";
    public static final String PMA_9311 = "PMA9311";
    public static final String PMA_9320 = "PMA9320";
    public static final String PMA_9321 = "PMA9321";
    public static final String PMA_9507 = "PMA9507";
    public static final String PMA_9521 = "PMA9521";
    public static final String PMA_9522 = "PMA9522";
    public static final String PMA_9523 = "PMA9523";
    public static final String PMA_9525 = "PMA9525";
    public static final String PMA_9526 = "PMA9526";
    public static final String PMA_9527 = "PMA9527";

    public static final String PAS_10DK19 = "PAS10DK19";
    public static final String PAS_10DK39 = "PAS10DK39";

    public static final String PAS_PROF7 = "PASPROF7";
    public static final String PAS_PROF6 = "PASPROF6";
    public static final String PAS_PROF5 = "PASPROF5";
    public static final String PAS_PROF3 = "PASPROF3";
    public static final String PAS_PROF2 = "PASPROF2";
    /**
     * This constant's value is "PASPRO8F3", which does not follow its name; anything matching this
     * model sees the value, not the name.
     */
    public static final String PAS_PROF8 = "PASPRO8F3";
    public static final String PAS_PRO15F3 = "PASPRO15F3";
    public static final String PAS_PRO15GP3 = "PASPRO15GP3";

    public static final String XPAS_PRO15 = "XPASPRO15";
    public static final String XL_2910 = "XL2910";

    public static final String IRPAS_8B28 = "IRPAS8B28";
    public static final String IRPAS_8C28 = "IRPAS8C28";
    public static final String IRPAS_10D28 = "IRPAS10D28";
    public static final String IRPAS_8BF28 = "IRPAS8BF28";
    public static final String IRPAS_8CF28 = "IRPAS8CF28";
    public static final String IRPAS_8E28 = "IRPAS8E28";

    //File Tags
    public static String TAG_CURRENT_SONG = "bluetoothmusicremote.polytron.com.bluetoothmusicremote.currentsong";
    /**
     * Keys for the current song's fields; TAG_CURRENT_SONG above is not final, so it can be
     * reassigned at run time.
     */
    public static final String TAG_CURRENT_SONG_ARTIST = "CURRENT_SONG.ARTIST";
    public static final String TAG_CURRENT_SONG_ID = "CURRENT_SONG.ID";
    public static final String TAG_CURRENT_SONG_TITLE = "CURRENT_SONG.TITLE";
    public static final String TAG_CURRENT_SONG_ALBUM_ART = "CURRENT_SONG.ALBUM_ART";
    public static final String TAG_CURRENT_SONG_PATH = "CURRENT_SONG.URI";

    /**
     * Keys for saved playback and library state.
     */
    public static final String TAG_LAST_SONG_ID = "LAST_SONG_ID";
    public static final String TAG_LAST_SONG_POSITION = "LAST_SONG_POSITION";
    public static final String TAG_REPEAT_MODE = "REPEAT_MODE";
    public static final String TAG_MODE = "MODE";
    public static final String TAG_PLAY_SONG_TYPE = "PLAY_SONG_TYPE";
    public static final String TAG_TOTAL_SONG = "TOTAL_SONG";
    public static final String TAG_COUNT_SONG = "COUNT_SONG";
    public static final String TAG_ALL_SONGS = "ALL_SONGS";
    public static final String TAG_ALL_SONGS_BY_FOLDER = "ALL_SONGS_BY_FOLDER";
    public static final String TAG_MAC = "MAC";

    public static final String TAG_PATH_SONG_FOLDER = "PATH_SONG_FOLDER";
    public static final String TAG_ALL_SONGS_BY_ARTIST = "ALL_SONGS_BY_ARTIST";
    public static final String TAG_ALL_SONGS_BY_ALBUM = "ALL_SONGS_BY_ALBUM";


    /**
     * Keys for the last station's name, URL, thumbnail and description.
     */
    public static final String TAG_LAST_STATION_NAME = "LAST_INTERNET_STATION_RADIO_NAME";
    public static final String TAG_LAST_STATION_URL = "LAST_INTERNET_STATION_RADIO_URL";
    public static final String TAG_LAST_STATION_THUMB = "LAST_INTERNET_STATION_RADIO_THUMB";
    public static final String TAG_LAST_STATION_DESC = "LAST_INTERNET_STATION_RADIO_DESC";


    public static final String MAC_CONNECTED = "macconnected";
    public static final String IS_CONNECTED = "asdgeegethgr";
    public static final String STATUS_CONNECT = "status_connect";
    /**
     * CONNECTED_DEVICE_NAME and DEVICE_NAME are mutable statics shared across the whole process;
     * they start empty and are lost when the process ends.
     */
    public static String CONNECTED_DEVICE_NAME = "";
    public static String DEVICE_NAME = "";
    public static final String STATE_CONNECTION = "STATECONNECTION";
    /**
     * Preset names per model family, where a preset's array position is its index: FLAT is index 5
     * in LIST_EQUALIZER, 4 in LIST_EQUALIZER_XL2910 and 0 in LIST_EQUALIZER_XPAS_PRO15, so an
     * index only has meaning with the list it came from. The arrays are not final and their
     * elements can be changed.
     */
    public static String[] LIST_EQUALIZER = {"ROCK", "POP", "CLASSIC", "JAZZ", "DANGDUT", "FLAT"};
    public static String[] LIST_EQUALIZER_XL2910 = {"ROCK", "POP", "CLASSIC", "JAZZ",  "FLAT"};
    public static String[] LIST_EQUALIZER_XPAS_PRO15 = {"FLAT",  "ROCK", "POP", "CLASSIC", "JAZZ", "FOLK", "USER"};
    public static String[] LIST_EQUALIZER_PHT730 = {"ROCK", "POP", "CLASSIC", "JAZZ", "THEATER", "FLAT"};
    /**
     * Mutable flag shared through the class, starting false.
     */
    public static boolean FROMCHANGEDEVICE =false;

    /**
     * Start values act as placeholders until assigned: an empty type, version -1 and MCU "-".
     */
    public static String SOFTWARE_TYPE = "";
    public static int SOFTWARE_VERSION = -1 ;
    public static String MCU = "-";

    public static int BAZZOKE = 1;
    public static boolean BAZZOKE_ON = false;
    public static int LAST_STATUS_BAZZOKE = 0;

    /**
     * List type codes run 10 to 13, so they do not coincide with the 0-based light and surround
     * codes below.
     */
    public static final int TYPE_TRACKS = 10;
    public static final int TYPE_ALBUMS = 11;
    public static final int TYPE_ARTIST = 12;
    public static final int TYPE_FOLDERS = 13;



    /**
     * Light codes 0 to 8 follow the order of the bgFLight entries, so LIGHT_GREEN (5) picks
     * ic_f_light_green and LIGHT_OFF (8) picks ic_f_light_off.
     */
    public static final int LIGHT_RANDOM = 0;
    public static final int LIGHT_RED = 1;
    public static final int LIGHT_PURPLE=2;
    public static final int LIGHT_BLUE=3;
    public static final int LIGHT_CYAN=4;
    public static final int LIGHT_GREEN=5;
    public static final int LIGHT_YELLOW=6;
    public static final int LIGHT_WHITE=7;
    public static final int LIGHT_OFF=8;


    public static final int SURROND_OFF=0;
    public static final int SURROND_ON=1;

    /**
     * These link codes are bytes and not final, so they can be reassigned.
     */
    public static byte USBLink = 1;
    public static byte SDLink = 2;




    /**
     * Maps a media source code to its label and, for codes 0, 2 and 3, sets the matching icon on
     * the given view. Code 1 gives "DISC" without changing the icon, and any other code returns
     * "-" with the icon untouched.
     */
    public static String getContentMedia(int i, CircleImageView imageButton,Context context){
        String Mnemonic ="-";
        switch (i){
            case 0 :
                Mnemonic = context.getString(R.string.home_menu);
                // For code 0 the icon depends on the device name: PAS79 shows the USB icon, every
                // other model the generic media icon.
                if(PreferencesUtility.getDeviceName().equals(PAS_79))
                    imageButton.setImageResource(R.drawable.ic_usb_media);
                else imageButton.setImageResource(R.drawable.ic_media_icon);
                break;
            case 1 :Mnemonic = "DISC"; break;
            case 2 :{
                imageButton.setImageResource(R.drawable.ic_usb_media);
                Mnemonic = "USB"; break;
            }
            case 3 : {
                imageButton.setImageResource(R.drawable.ic_memorycard_icon);
                Mnemonic = "CARD"; break;
            }
        }
        // Uppercasing matters only for the string resource used by code 0; the other labels are
        // already uppercase.
        return Mnemonic.toUpperCase();
    }

    /**
     * Maps a disc status or file type code to its label; code 0 yields an empty label and any code
     * outside 0 to 24 yields "-".
     */
    public static String getCtDvd(int i){
        String Mnemonic ="-";
        switch (i){
            case 0 :Mnemonic = ""; break;
            case 1 :Mnemonic = "EMPTY"; break;
            case 2 :Mnemonic = "LOADING"; break;
            case 3 :Mnemonic = "READ"; break;
            case 4 :Mnemonic = "OPEN"; break;
            case 5 :Mnemonic = "CLOSE"; break;
            case 6 :Mnemonic = "CD AUDIO"; break;
            case 7 :Mnemonic = "VCD"; break;
            case 8 :Mnemonic = "S VCD"; break;
            case 9 :Mnemonic = "DVD"; break;
            case 10 :Mnemonic = "MP3"; break;
            case 11 :Mnemonic = "MP4"; break;
            case 12 :Mnemonic = "WMA"; break;
            case 13 :Mnemonic = "WAV"; break;
            case 14 :Mnemonic = "MPG"; break;
            case 15 :Mnemonic = "DAT"; break;
            case 16 :Mnemonic = "VOB"; break;
            case 17 :Mnemonic = "AVI"; break;
            case 18 :Mnemonic = "3GP"; break;
            case 19 :Mnemonic = "QT"; break;
            case 20 :Mnemonic = "FLV"; break;
            case 21 :Mnemonic = "JPEG"; break;
            case 22 :Mnemonic = "STOP"; break;
            case 23 :Mnemonic = "ROOT"; break;
            case 24 :Mnemonic = "TITLE"; break;
        }
        return Mnemonic;
    }

    /**
     * Resolves ic_bulp under the theme whose resource id is i, so theme attributes inside the
     * drawable take that theme's values.
     */
    public static void changeBulpColor(Context context, ImageButton img, int i){
        Context wrapper = new ContextThemeWrapper(context, i);
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_bulp, wrapper.getTheme());
        img.setImageDrawable(drawable);
    }


    /**
     * Icons indexed by the LIGHT_ codes; nine entries, so valid indices are 0 to 8.
     */
    public static final int bgFLight [] = {R.drawable.ic_f_light_random,
            R.drawable.ic_f_light_red,
            R.drawable.ic_f_light_purple,
            R.drawable.ic_f_light_blue,
            R.drawable.ic_f_light_cyan,
            R.drawable.ic_f_light_green,
            R.drawable.ic_f_light_yellow,
            R.drawable.ic_f_light_white,
            R.drawable.ic_f_light_off};

    public static void changeBgLight(ImageButton btn, int i){
        // An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
        btn.setImageResource(bgFLight[i]);
    }

    /**
     * Ten entries indexed differently from bgFLight: index 0 is the off icon and indices 1 to 9
     * share the same animation, so with this array index 8 selects the animation.
     */
    public static final int bgFLightAnimated [] = {
            R.drawable.ic_f_light_off,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation,
            R.drawable.light_icon_animation
    };

    public static void changeBgLightAnimated(ImageButton btn, int i){
        // An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        btn.setImageResource(bgFLightAnimated[i]);
    }

    /**
     * Mic effect labels for indices 0 to 3.
     */
    public static final String micEffect[] = {"OFF","ECHO","REVERB","ALL"};
    /**
     * One hundred entries: index 0 holds 0 and index n from 1 to 99 holds 602700 + (n - 1) * 700,
     * so index 2 holds 603400 and index 99 holds 671300.
     */
    public static final int channelMicFreq[] = {
            0, 602700, 603400, 604100, 604800, 605500, 606200, 606900,
            607600, 608300, 609000, 609700, 610400, 611100, 611800,
            612500, 613200, 613900, 614600, 615300, 616000, 616700,
            617400, 618100, 618800, 619500, 620200, 620900, 621600,
            622300, 623000, 623700, 624400, 625100, 625800, 626500,
            627200, 627900, 628600, 629300, 630000, 630700, 631400,
            632100, 632800, 633500, 634200, 634900, 635600, 636300,
            637000, 637700, 638400, 639100, 639800, 640500, 641200,
            641900, 642600, 643300, 644000, 644700, 645400, 646100,
            646800, 647500, 648200, 648900, 649600, 650300, 651000,
            651700, 652400, 653100, 653800, 654500, 655200, 655900,
            656600, 657300, 658000, 658700, 659400, 660100, 660800,
            661500, 662200, 662900, 663600, 664300, 665000, 665700,
            666400, 667100, 667800, 668500, 669200, 669900, 670600,
            671300};
}
