package dravoria.polytron.com.polytronaudioconnect.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;

/**
 * Test helper: DarkModeActivity connected to the speaker stand-in of one model, as the device list
 * saves and starts it, and a mode screen opened from its mode list the way a user does (tap the row, the
 * speaker switches, tap it again).
 */
public class ConnectedModeList {
    public final Speaker speaker;
    public final ActivityController<DarkModeActivity> controller;

    public ConnectedModeList(String model) {
        System.setProperty("speaker.model", model);
        try {
            speaker = new Speaker();
        } finally {
            System.clearProperty("speaker.model");
        }
        speaker.install(true);
        // the device list saves a picked speaker under its Bluetooth name; the mode list reads the model from it
        new DBHelper(RuntimeEnvironment.getApplication()).setBluetoothName(speaker.address, speaker.name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DarkModeActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, speaker.address).putExtra(DeviceListActivity.EXTRA_IS_SPP, true);
        controller = Robolectric.buildActivity(DarkModeActivity.class, intent).setup();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    public Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Taps the mode row, waits for the speaker to switch, taps it again and returns the screen. */
    public <T extends Fragment> T open(final int row, final int mode, final Class<T> type) throws Exception {
        waitFor(() -> screen() instanceof ModeFragmentDark && screen().getView() != null
                && screen().getView().findViewById(row).isShown());
        click(screen().getView().findViewById(row));
        waitFor(() -> speaker.mode == mode && DarkModeActivity.currentMode == mode);
        ShadowLooper.idleMainLooper();
        click(screen().getView().findViewById(row));
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    public void click(View v) {
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen's menu and returns its list of items. */
    public ListView openMenu() {
        click(view(R.id.btn_popup_menu));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
    }

    public View view(int id) {
        return screen().getView().findViewById(id);
    }

    /** The drawable resource an image view shows. */
    public int image(int id) {
        android.graphics.drawable.Drawable d = ((ImageView) view(id)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
