/*
 * Opens the media row's DVD screen on two models through ConnectedModeList and runs the same
 * volume, mute and home-key check on each, passing in the id of that model's pad sheet. The
 * PAS8B28 test then drives its pad with vertical swipes. The swipe helpers feed MotionEvents
 * straight to a view's touch listener, and DvdKeyAndFrameRulesTest uses them as well.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

import static dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/** The DVD screens with their remote pad, opened from the mode list of a connected speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class DvdRemoteTest {
    private ConnectedModeList app;

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    /** Volume up, mute, then the home key of the pad: the speaker's player goes to its home menu. */
    private void volumeMuteAndHomeKey(int sheet) throws Exception {
        final Speaker speaker = app.speaker;
        final TextView media = (TextView) app.view(R.id.dvd_content_media);
        // Nothing is pressed until the media label reads DISC, so the screen has taken in the
        // speaker's state first.
        waitFor(() -> "DISC".equals(media.getText().toString()));
        assertEquals("DVD", ((TextView) app.view(R.id.dvd_content_type)).getText().toString());
        final SeekBar volume = (SeekBar) app.view(R.id.seekbar_volume);
        final int before = speaker.volume;
        app.click(app.view(R.id.volume_up));
        // Progress is expected to be one above the speaker's volume taken before the press.
        waitFor(() -> volume.getProgress() == before + 1);
        app.click(app.view(R.id.mute));
        waitFor(() -> app.image(R.id.mute) == R.drawable.ic_volume_off_2);
        assertEquals(1, speaker.mute);

        app.click(app.view(R.id.btn_navigation_remote));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(app.view(sheet)).getState());
        app.click(app.view(R.id.btn_home));
        String home = app.controller.get().getString(R.string.home_menu).toUpperCase();
        waitFor(() -> home.equals(media.getText().toString()));
        // Only the home key's 0x67 is recorded, so the earlier volume and mute presses do not
        // count among the pad keys.
        assertEquals(Arrays.asList(0x67), speaker.dvd.keys);
    }

    @Test
    public void mediaRowOfThePAS8B28OpensTheDvdRemoteWithItsSwipePad() throws Exception {
        app = new ConnectedModeList("PAS8B28");
        app.open(R.id.mode_media, 20, PAS_8B28_8C28_DVDFragment.class);
        volumeMuteAndHomeKey(R.id.pas_8b28_8c28_bottomSheetNavigation);

        BottomSheetBehavior<View> pad = BottomSheetBehavior.from(app.view(R.id.pas_8b28_8c28_bottomSheetNavigation));
        // The sheet is left expanded by the helper, so a downward swipe from y 100 to 400
        // collapses it and an upward one opens it again.
        swipe(app.screen().getView(), 100, 400);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, pad.getState());
        swipe(app.screen().getView(), 400, 100);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, pad.getState());
    }

    @Test
    public void mediaRowOfThePHT551OpensItsDvdRemote() throws Exception {
        app = new ConnectedModeList("PHT551");
        app.open(R.id.mode_media, 20, PHT551_DVDFragment.class);
        volumeMuteAndHomeKey(R.id.pht_551_bottomSheetNavigation);
    }

    /** A quick fling from (fromX, fromY) to (toX, toY), handed to the view's touch listener. */
    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // The listener is taken from the shadow and called directly rather than dispatched, so the
        // given view itself must hold the listener.
        View.OnTouchListener touch = shadowOf(view).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        touch.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // One move at the midpoint, with the three events 10 ms apart, keeps the whole gesture to
        // 20 ms.
        touch.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        touch.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    static void swipe(View view, float fromY, float toY) {
        // Fixes x at 200 at both ends, so the gesture is purely vertical.
        swipe(view, 200, fromY, 200, toY);
    }
}
