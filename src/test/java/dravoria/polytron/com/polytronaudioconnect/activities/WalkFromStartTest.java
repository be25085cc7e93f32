/*
 * Drives the app through Robolectric the way a finger would: a stub speaker is installed,
 * Bluetooth and GPS are switched on in the shadows, and the test then moves from the device list
 * to the mode list and into each mode screen using only tap. Every tap first runs usable over the
 * whole window, so each screen is checked before it is touched, not only at the end. usable hands
 * the view tree to check, which walks it recursively and collects faults, and asks scrolls whether
 * a view may legitimately lie outside the window. name turns ids into resource names for the
 * failure messages.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.ConnectedModeList;
import dravoria.polytron.com.polytronaudioconnect.fragments.ModeFragmentDark;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/**
 * The way in from the launcher on a phone of 360 x 740 dp, by touches at the places the views are
 * drawn: scan, pick the speaker, then each mode row twice to open its screen. Every screen on the way
 * must show each control it uses with a size, inside the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = Speaker.ShadowSpeakerDevice.class)
public class WalkFromStartTest {
    /**
     * Shared by the test for system services and for sending the discovery broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyScreenFromTheLauncherToEachModeIsUsableByTouch() throws Exception {
        Speaker speaker = new Speaker();
        speaker.install(false);
        // Both radios are switched on in the shadows before the activity is built, so the list
        // screen starts with them already enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceListActivity start = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        tap(start.findViewById(R.id.tv_scandevice));
        // The speaker is announced only once the result list exists, and discovery is then ended
        // by broadcast; the row is tapped only after it has appeared.
        ConnectedModeList.waitFor(() -> start.findViewById(R.id.scan_result_rv) != null);
        speaker.announce(app);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ConnectedModeList.waitFor(() -> start.findViewById(R.id.scan_item_layout) != null);
        tap(start.findViewById(R.id.scan_item_layout));

        // Robolectric records the started activity without launching it, so the recorded intent,
        // extras included, is used to build DarkModeActivity by hand.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(DarkModeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DarkModeActivity> modes = Robolectric.buildActivity(DarkModeActivity.class, next).setup();
        DarkModeActivity a = modes.get();
        ConnectedModeList.waitFor(() -> screen(a) instanceof ModeFragmentDark && a.findViewById(R.id.bluetooth_inUse).isShown());
        // Only rows that are shown are visited, and at least four of them must be shown.
        List<Integer> rows = new ArrayList<>();
        for (int id : new int[]{R.id.mode_bluetooth, R.id.mode_usb, R.id.mode_sdcard, R.id.mode_radio, R.id.mode_linein,
                R.id.mode_auxin, R.id.mode_opticalin, R.id.mode_media, R.id.mode_dvd, R.id.mode_tape}) {
            if (a.findViewById(id).isShown()) rows.add(id);
        }
        assertTrue(rows.size() >= 4);
        for (int row : rows) {
            // the first touch switches the speaker to the row's mode, the next opens its screen
            tap(a.findViewById(row));
            // A hundred steps of 10 ms advance both the main looper and real time by about one
            // second, so posted tasks and background work settle before deciding whether a second
            // touch is needed.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            // If the first touch already replaced the mode list, no second tap is sent.
            if (screen(a) instanceof ModeFragmentDark) tap(a.findViewById(row));
            ConnectedModeList.waitFor(() -> !(screen(a) instanceof ModeFragmentDark) && screen(a).getView() != null);
            usable(a.getWindow().getDecorView());
            // The row is looked up again after the pop because the mode list's views are recreated
            // when it comes back.
            a.getSupportFragmentManager().popBackStackImmediate();
            ConnectedModeList.waitFor(() -> screen(a) instanceof ModeFragmentDark && a.findViewById(row) != null);
        }
        // The activity is taken down through its whole lifecycle so nothing from it runs into
        // later tests.
        modes.pause().stop().destroy();
    }

    private static Fragment screen(DarkModeActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Checks the window, then touches the view where it is drawn, as a finger would. */
    private static void tap(View view) throws Exception {
        assertNotNull(view);
        View root = view.getRootView();
        // Location and size are only meaningful once the window has a width and no layout is
        // pending.
        ConnectedModeList.waitFor(() -> root.getWidth() > 0 && !root.isLayoutRequested());
        usable(root);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window pixels; a view at (20, 300) of 100 x 48 px is touched at
        // (70, 324).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The DOWN must be consumed by some view under the point, or the touch would never become
        // a click.
        assertTrue(name(view) + " takes no touch", root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        // The UP keeps the DOWN's down time, so the pair reads as a single 50 ms press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives click handlers and any transactions they post 200 ms of main looper time to run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Every shown view with an id must have a size and lie inside the window, or in a list, scroll view or bottom sheet. */
    private static void usable(View root) throws Exception {
        ConnectedModeList.waitFor(() -> !root.isLayoutRequested());
        List<String> faults = new ArrayList<>();
        check(root, root, faults);
        // Comparing with an empty list makes a failure print every fault at once.
        assertEquals("unusable views", new ArrayList<String>(), faults);
    }

    private static void check(View v, View root, List<String> faults) {
        // Returning here also skips the children of any view that is not visible.
        if (v.getVisibility() != View.VISIBLE) return;
        // Unclickable placeholders, a text view with no text or a group with no children, may have
        // zero size without being a fault.
        boolean empty = v instanceof TextView && ((TextView) v).getText().length() == 0 && !v.isClickable()
                || v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 0 && !v.isClickable();
        if (v.getId() != View.NO_ID && !empty && !name(v).startsWith("android:")) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // At 360 dp and xhdpi the window is 720 px wide, so a view at x 700 that is 40 px wide
            // ends at 740 and is off the screen.
            if (v.getWidth() == 0 || v.getHeight() == 0) faults.add(name(v) + " is 0 px");
            else if (!scrolls(v) && (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > root.getWidth() || at[1] + v.getHeight() > root.getHeight()))
                faults.add(name(v) + " is off the screen");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(((ViewGroup) v).getChildAt(i), root, faults);
        }
    }

    /**
     * Walks from the view up through its ancestors; the walk ends once getParent returns something
     * that is not a View, such as the window's root or null.
     */
    private static boolean scrolls(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            ViewGroup.LayoutParams lp = ((View) p).getLayoutParams();
            if (lp instanceof CoordinatorLayout.LayoutParams && ((CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof BottomSheetBehavior) return true;
            Object parent = ((View) p).getParent();
            if (parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof AbsListView || parent instanceof RecyclerView) return true;
        }
        return false;
    }

    /**
     * Resource names take the form package:type/entry, which lets check recognise views from the
     * framework by their "android:" prefix.
     */
    private static String name(View v) {
        return v.getResources().getResourceName(v.getId());
    }
}
