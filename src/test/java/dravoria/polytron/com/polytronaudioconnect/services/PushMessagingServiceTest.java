/*
 * Drives PushMessagingService.onMessageReceived under Robolectric with data-only RemoteMessages
 * and checks what follows. With the app counted as in the background, a message carrying
 * notif_picture must store a banner through BannerUtils, write banner.jpeg to the external files
 * dir and post exactly one notification. With DarkModeActivity running, it must show the banner
 * card instead. The service finishes its work asynchronously, so the checks poll through waitFor,
 * which idles the main looper between sleeps. A message without a picture must leave no banner, no
 * file and no notification.
 */
package dravoria.polytron.com.polytronaudioconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import dravoria.polytron.com.polytronaudioconnect.AutoConnectApp;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.stubs.Speaker;
import dravoria.polytron.com.polytronaudioconnect.utils.BannerUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A pushed message, as the host hands it to the service, with and without its banner image: the
 * notification in the background, the mode list's banner in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs before every test. The counter is static, so a nonzero value left by an earlier test in
     * the same JVM would make these tests run as if an activity of the app were started.
     */
    @Before
    public void appInBackground() throws Exception {
        // a fresh process: no activity of the app started (other tests leave theirs counted)
        Field started = AutoConnectApp.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        // A null target works only because the field is static; setInt throws if the field is an
        // instance field or not an int.
        started.setInt(null, 0);
    }

    /**
     * Returns a new builder on every call, so each caller can add notif_picture or leave it out;
     * all other fields are the same for the tests that use it.
     */
    private RemoteMessage.Builder message() {
        return new RemoteMessage.Builder("host@test")
                .addData("id", "7")
                .addData("title", "New speaker")
                .addData("link_url", "http://example.invalid/new")
                .addData("notif_title", "Something new")
                .addData("notif_message", "Tap to read more");
    }

    private void pushWithImage() throws Exception {
        File image = new File(context.getCacheDir(), "pushed.png");
        // Writes a real 8x4 PNG so that the file: URI from toURI points at an image that can be
        // decoded. The banner.jpeg checked later is the service's output, not this file.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(
                message().addData("notif_picture", image.toURI().toString()).build());
    }

    /**
     * Polls at most 250 times, idling the main looper and sleeping 20 ms each round, so it waits
     * about 5 s at most and stops as soon as the condition holds. The final assertTrue fails the
     * test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void messageWithImageSavesTheBannerAndNotifiesInTheBackground() throws Exception {
        pushWithImage();
        waitFor(() -> BannerUtils.getBanner(context) != null);
        assertEquals("New speaker", BannerUtils.getBanner(context).title());
        assertTrue(new File(context.getExternalFilesDir(""), "banner.jpeg").exists());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    @Config(shadows = Speaker.ShadowSpeakerDevice.class)
    public void inTheForegroundTheModeListShowsTheBannerAndClosingItDeletesIt() throws Exception {
        Speaker speaker = new Speaker();
        speaker.install(true);
        new DBHelper(context).setBluetoothName(speaker.address, speaker.name);
        Intent intent = new Intent(context, DarkModeActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, speaker.address)
                .putExtra(DeviceListActivity.EXTRA_IS_SPP, true);
        ActivityController<DarkModeActivity> modes = Robolectric.buildActivity(DarkModeActivity.class, intent).setup();
        DarkModeActivity a = modes.get();
        // Waits until the layout holds the card before pushing, so the message arrives while the
        // activity is already shown.
        waitFor(() -> a.findViewById(R.id.notification_card) != null);

        pushWithImage();
        waitFor(() -> a.findViewById(R.id.notification_card).getVisibility() == View.VISIBLE);
        assertEquals("New speaker", ((TextView) a.findViewById(R.id.banner_title)).getText().toString());
        // In the foreground the banner replaces the notification, so none may be posted.
        assertEquals(0, shadowOf(notifications).size());

        // The click must clear the card, the stored banner and its file at once, because the
        // assertions below run without waiting.
        a.findViewById(R.id.iv_close_notification).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.notification_card).getVisibility());
        assertNull(BannerUtils.getBanner(context));
        assertFalse(new File(context.getExternalFilesDir(""), "banner.jpeg").exists());
        // Takes the activity through pause, stop and destroy so it does not stay started after
        // this test.
        modes.pause().stop().destroy();
    }

    @Test
    public void messageWithoutALinkStillNotifiesInTheBackground() throws Exception {
        File image = new File(context.getCacheDir(), "pushed.png");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        // Same as pushWithImage except that link_url is left out; only the notification count is
        // awaited.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage.Builder("host@test")
                .addData("id", "7")
                .addData("title", "New speaker")
                .addData("notif_title", "Something new")
                .addData("notif_message", "Tap to read more")
                .addData("notif_picture", image.toURI().toString()).build());
        waitFor(() -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void messageWithoutImageIsDropped() throws Exception {
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(message().build());
        // There is no condition to wait for here, so a fixed 100 ms plus one looper idle gives
        // asynchronous work a chance to show before the three absence checks.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BannerUtils.getBanner(context));
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(new File(context.getExternalFilesDir(""), "banner.jpeg").exists());
    }
}
