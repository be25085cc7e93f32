package dravoria.polytron.com.polytronaudioconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import dravoria.polytron.com.polytronaudioconnect.AutoConnectApp;
import dravoria.polytron.com.polytronaudioconnect.utils.BannerUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message, as the host hands it to the service, with and without its banner image. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void appInBackground() throws Exception {
        // a fresh process: no activity of the app started (other tests leave theirs counted)
        Field started = AutoConnectApp.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        started.setInt(null, 0);
    }

    private RemoteMessage.Builder message() {
        return new RemoteMessage.Builder("host@test")
                .addData("id", "7")
                .addData("title", "New speaker")
                .addData("link_url", "http://example.invalid/new")
                .addData("notif_title", "Something new")
                .addData("notif_message", "Tap to read more");
    }

    @Test
    public void messageWithImageSavesTheBannerAndNotifiesInTheBackground() throws Exception {
        File image = new File(context.getCacheDir(), "pushed.png");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", image);

        Robolectric.setupService(PushMessagingService.class).onMessageReceived(
                message().addData("notif_picture", image.toURI().toString()).build());

        for (int i = 0; i < 200 && BannerUtils.getBanner(context) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("New speaker", BannerUtils.getBanner(context).title());
        assertTrue(new File(context.getExternalFilesDir(""), "banner.jpeg").exists());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void messageWithoutImageIsDropped() throws Exception {
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(message().build());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BannerUtils.getBanner(context));
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(new File(context.getExternalFilesDir(""), "banner.jpeg").exists());
    }
}
