package dravoria.polytron.com.polytronaudioconnect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

/**
 * The application: sets up the preferences and the image loader that the screens use statically,
 * and counts the started activities so that PushMessagingService can tell whether the app is in
 * the background.
 */
public class AutoConnectApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Started activities minus stopped ones. It is changed only from lifecycle callbacks, which
     * run on the main thread.
     */
    private static int startedActivities = 0;

    /**
     * True when none of the app's activities is started (visible).
     */
    public static boolean isRunningBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so the static PreferencesUtility calls in the
        // screens find it set up.
        new PreferencesUtility(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // No activity starts before Application.onCreate returns, so registering here still
        // catches every onActivityStarted.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On a switch between screens the new activity starts before the old one stops, so the
        // count does not pass through 0.
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
