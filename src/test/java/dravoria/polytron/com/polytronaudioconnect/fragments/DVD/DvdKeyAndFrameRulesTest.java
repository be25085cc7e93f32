/*
 * Pins the DVD remote's input and parsing rules on the PAS8B28 screen in two ways. The first test
 * opens the screen from ConnectedModeList's mode list, presses every pad key and swipes over the
 * pad sheet, checking the key codes the speaker records. The second hosts the fragment alone in a
 * plain activity with no link and feeds hand-built frames straight into readMSG, then reads the
 * labels, the play icon and the volume bar.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

import static dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

/** The rules the DVD remote rests on: which code each pad key sends, which swipes move the pad, how frames read. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class DvdKeyAndFrameRulesTest {
    private ConnectedModeList app;

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    @Test
    public void eachPadKeySendsItsCodeAndOnlyVerticalSwipesMoveThePad() throws Exception {
        app = new ConnectedModeList("PAS8B28");
        app.open(R.id.mode_media, 20, PAS_8B28_8C28_DVDFragment.class);
        int[] pad = {R.id.btn_nav_up, R.id.btn_nav_down, R.id.btn_nav_left, R.id.btn_nav_right, R.id.btn_nav_enter,
                R.id.btn_return, R.id.btn_menu, R.id.btn_home};
        // Clicks go out in the array's order, so the expected codes below line up one to one with
        // up, down, left, right, enter, return, menu and home.
        for (int key : pad) app.click(app.view(key));
        waitFor(() -> app.speaker.dvd.keys.size() == pad.length);
        assertEquals(Arrays.asList(0x0C, 0x0D, 0x0F, 0x0E, 0x14, 0x10, 0x0B, 0x67), app.speaker.dvd.keys);

        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(app.view(R.id.pas_8b28_8c28_bottomSheetNavigation));
        // Both swipes move 250 px sideways but only 100 px vertically, so these mostly sideways
        // gestures must leave the sheet collapsed; the purely vertical swipe after them, from y
        // 300 up to 100, expands it.
        DvdRemoteTest.swipe(app.screen().getView(), 50, 300, 300, 200);
        DvdRemoteTest.swipe(app.screen().getView(), 300, 200, 50, 100);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        DvdRemoteTest.swipe(app.screen().getView(), 300, 100);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
    }

    /**
     * Casts each int to a byte so values from 0x80 up, such as 0xAA, can be written plainly; they
     * wrap to negative bytes.
     */
    private static byte[] frame(int... b) {
        byte[] f = new byte[b.length];
        for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
        return f;
    }

    @Test
    public void contentAndPlayTimeFramesCarryTheMediaAtTheirOwnIndexAndTheVolumeWaitsForTheFinger() {
        Constans.DEVICE_NAME = "PAS8B28";
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be set before setup creates the activity and its views.
        controller.get().setTheme(R.style.AppTheme_DARK_FULL);
        PAS_8B28_8C28_DVDFragment dvd = new PAS_8B28_8C28_DVDFragment();
        controller.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, dvd).commitNow();
        TextView media = dvd.getView().findViewById(R.id.dvd_content_media);
        TextView type = dvd.getView().findViewById(R.id.dvd_content_type);
        ImageButton play = dvd.getView().findViewById(R.id.play_pause);

        // content frame: state 5, type 10, media 13
        dvd.readMSG(frame(0x55, 0xAA, 9, 0x8C, 0x01, 3, 0, 0, 0, 0, 10, 1, 0, 2, 0));
        // This frame holds 2 at index 13 and 10 at index 10, read back as USB and MP3, and state 3
        // makes the button show pause.
        assertEquals("USB", media.getText().toString());
        assertEquals("MP3", type.getText().toString());
        assertEquals(R.drawable.ic_pause_dark, shadowOf(play.getDrawable()).getCreatedFromResId());
        // play-time frame: media 11; pause shows play; an unknown state keeps the icon
        dvd.readMSG(frame(0x55, 0xAA, 7, 0x8C, 0x05, 4, 0, 0, 0, 0, 21, 3, 0));
        assertEquals("CARD", media.getText().toString());
        assertEquals("JPEG", type.getText().toString());
        assertEquals(R.drawable.ic_play_dark, shadowOf(play.getDrawable()).getCreatedFromResId());
        // State 7 is left unhandled and type 30 shows as "-", while the icon from the previous
        // frame stays.
        dvd.readMSG(frame(0x55, 0xAA, 7, 0x8C, 0x05, 7, 0, 0, 0, 0, 30, 1, 0));
        assertEquals("-", type.getText().toString());
        assertEquals(R.drawable.ic_play_dark, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar volume = dvd.getView().findViewById(R.id.seekbar_volume);
        // In every frame here byte 2 is six less than the byte count; this eight-byte volume frame
        // carries the level 12 at index 6.
        dvd.readMSG(frame(0x55, 0xAA, 2, 0x8B, 0x05, 0, 12, 0));
        assertEquals(12, volume.getProgress());
        long t = SystemClock.uptimeMillis();
        // A finger pressed on the bar and never lifted makes the screen ignore the volume of 20
        // that arrives next.
        shadowOf(volume).getOnTouchListener().onTouch(volume, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dvd.readMSG(frame(0x55, 0xAA, 2, 0x8B, 0x05, 0, 20, 0));
        assertEquals(12, volume.getProgress());
    }
}
