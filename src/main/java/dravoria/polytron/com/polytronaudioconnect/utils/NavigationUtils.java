/*
 * Static helpers that open the now-playing screens and build an intent for the dark-mode activity.
 * Each navigation method starts an activity for result with request code 1 and replaces the
 * default transition with a slide-in animation.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.NowPlayingActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.NowPlayingInternetRadioActivity;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.NowPlayingFragment;

public class NavigationUtils {

    public static String FRAGMENT_ARTIST_DETAIL = "fragment_artist_detail";

    /**
     * Holds the same text as Constants.DEVICE_ADDRESS; these fields are not final, so any code may
     * reassign them.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_IS_SPP = "IS_SPP";

    /**
     * Returns a new NowPlayingFragment on every call, never a shared instance.
     */
    public static Fragment getFragmentForNowplayingID() {

        Fragment fragment = new NowPlayingFragment();
        return fragment;
    }

    public static void navigateToNowplaying(Activity activity, boolean fromNotification) {
        Intent intentToFragmentDetail = new Intent(activity, NowPlayingActivity.class);
        // NO_ANIMATION suppresses the system transition, and overridePendingTransition, called
        // right after starting, supplies the enter animation, with 0 meaning no exit animation.
        intentToFragmentDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intentToFragmentDetail,1);
        activity.overridePendingTransition( R.anim.fragment_right_to_visible , 0);
    }

    public static void navigateToNowplayingInternetRadio(FragmentActivity activity, boolean fromNotification) {
        Intent intentToFragmentDetail = new Intent(activity, NowPlayingInternetRadioActivity.class);
        intentToFragmentDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intentToFragmentDetail, 1);
        activity.overridePendingTransition(R.anim.fragment_right_to_visible, 0);
    }

    /**
     * Only builds the intent, aimed at DarkModeActivity with the NAVIGATE_NOWPLAYING action, and
     * logs the stored MAC address; the caller must start or wrap it.
     */
    public static Intent getNowPlayingIntent(Context context) {
        Intent nowPlayingIntent = new Intent(context,DarkModeActivity.class);
        Log.e("Navutil","notfihandler mac notif : "+PreferencesUtility.getDeviceMacAddress());
        nowPlayingIntent.setAction(Constants.NAVIGATE_NOWPLAYING);
        return nowPlayingIntent;
    }

}
