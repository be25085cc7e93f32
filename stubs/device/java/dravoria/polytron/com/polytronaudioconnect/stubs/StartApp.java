package dravoria.polytron.com.polytronaudioconnect.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import dravoria.polytron.com.polytronaudioconnect.R;

/**
 * Starts the app the way the phone does, inside Robolectric, with the speaker stand-in in range,
 * and prints the texts each screen shows. Not a test (surefire's default names skip it); run it with
 *   mvn -q test -Dtest=StartApp [-Dpick=true [-Dmode="RADIO"]] [-Dspeaker.model=PAS8E22 ...]
 * pick: scan, tap the speaker in the results and print the speaker's screen once it is connected;
 * mode: then tap the mode row with that text, print what the speaker switched to, and tap it again
 * to open that mode's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.ShadowSpeakerDevice.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        Speaker speaker = new Speaker();
        speaker.install(false);
        System.out.println("speaker: " + speaker.name + " (" + speaker.model + "_" + speaker.type + ") at "
                + speaker.address + ", mode " + speaker.mode);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        settle(20);
        print(activity);
        if (!Boolean.getBoolean("pick")) return;

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.out.println("> tap: scan");
        activity.findViewById(R.id.tv_scandevice).performClick();
        settle(20);
        speaker.announce(app);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        settle(20);
        print(activity);
        tap(activity, speaker.name);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity speakerScreen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle(300);
        print(speakerScreen);

        String mode = System.getProperty("mode");
        if (mode == null) return;
        tap(speakerScreen, mode);
        settle(300);
        System.out.println("speaker: now in mode " + speaker.mode);
        print(speakerScreen);
        // A tap on the mode in use opens its screen.
        tap(speakerScreen, mode);
        settle(300);
        Activity top = speakerScreen;
        Intent started = shadowOf(speakerScreen).getNextStartedActivity();
        if (started != null) {
            top = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            settle(100);
        }
        print(top);
    }

    /** Lets the main looper and the link's threads run for about n x 10 ms. */
    private static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Lays the screen out on a phone-sized window and prints every text shown, in view order. */
    private static void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        System.out.println("=== " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) System.out.println("  [" + f.getClass().getSimpleName() + "]");
            }
        }
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    /** Taps the shown view with this text (its nearest clickable parent, as a finger would). */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("nothing on screen reads \"" + text + "\"");
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        System.out.println("> tap: " + text);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
