/*
 * Receives Firebase Cloud Messaging data pushes and turns each one into a stored banner plus
 * either a system notification or an in-app signal. It also subscribes the device to push topics
 * whenever a new registration token is issued. onMessageReceived converts the data map into an
 * FcmModel and starts a Glide bitmap load for its picture URL. The BitmapTarget callback hands the
 * model and bitmap to BannerUtils.saveBanner, then checks AutoConnectApp.isRunningBackground() to
 * choose between showNotification and BannerNotifier. A message with no picture URL is only
 * logged, so nothing is saved or shown for it.
 */
package dravoria.polytron.com.polytronaudioconnect.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import dravoria.polytron.com.polytronaudioconnect.AutoConnectApp;
import dravoria.polytron.com.polytronaudioconnect.BuildConfig;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BannerNotifier;
import dravoria.polytron.com.polytronaudioconnect.models.FcmModel;
import dravoria.polytron.com.polytronaudioconnect.utils.BannerUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Topic choice depends on the build flavor: staging and development subscribe only to
     * "pac_lasagna", production subscribes to both "all" and "pac", and any other flavor
     * subscribes to nothing. Each subscription runs asynchronously and its listeners only log the
     * outcome, so a failed subscription is not retried here.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        Log.d("PAC", "PushMessagingService onNewToken");

        String topic = "all";
        Log.d("PAC", "PushMessagingService Subscribe FCM topic FLAVOUR: " + BuildConfig.FLAVOR);
        if(BuildConfig.FLAVOR.equals("staging") || BuildConfig.FLAVOR.equals("development")){
            topic = "pac_lasagna";
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d("PAC", "PushMessagingService Subscribed to topic pac_lasagna");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("PAC", "PushMessagingService Subscribe to topic pac_lasagna error " + e.toString());
                        }
                    });
        }
        else {
            if (BuildConfig.FLAVOR.equals("production")) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.d("PAC", "PushMessagingService Subscribed to topic all");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("PAC", "PushMessagingService Subscribe to topic all error " + e.toString());
                            }
                        });
                // Reassigning topic does not affect the subscription above, which already received
                // the "all" string; this second call uses "pac".
                topic = "pac";
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.d("PAC", "PushMessagingService Subscribed to topic pac");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("PAC", "PushMessagingService Subscribe to topic pac error " + e.toString());
                            }
                        });
            }
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> params = remoteMessage.getData();
        // All push fields arrive in the data map as strings; going through JSONObject to a JSON
        // string lets Gson fill FcmModel by its own field mapping, so keys FcmModel does not
        // declare are dropped and absent ones leave their fields at default values.
        JSONObject object = new JSONObject(params);

        Gson gson = new Gson();
        FcmModel pushMessageModel = gson.fromJson(object.toString(), FcmModel.class);

        Log.d("PAC", "onMessageReceived pushMessageModel:\n\ttype: " + pushMessageModel.type() + "\n\tid: " + pushMessageModel.id() +
                "\n\ttitle: " + pushMessageModel.title() + "\n\tdescription: " + pushMessageModel.description() + "\n\trules: " + pushMessageModel.rules() +
                "\n\tcategory: " + pushMessageModel.category() + "\n\tbanner_url: " + pushMessageModel.bannerUrl() + "\n\tlink_url: " + pushMessageModel.linkUrl() +
                "\n\tnotif_title: " + pushMessageModel.notificationTitle() + "\n\tnotif_message: " + pushMessageModel.notificationMessage() +
                "\n\tnotif_picture: " + pushMessageModel.notificationPicture() + "\n\tcategory_type: " + pushMessageModel.categoryType());

        // The picture URL gates all further work: the banner is saved, and a notification or
        // in-app signal produced, only after this image loads.
        String data = pushMessageModel.notificationPicture();
        if (data != null && !data.isEmpty()) {
            // Both Glide caches are skipped, so every push downloads its image afresh rather than
            // reusing a bitmap loaded earlier from the same URL.
            Glide.with(PushMessagingService.this)
                    .asBitmap()
                    .load(data)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new BitmapTarget(pushMessageModel));
        }
    }

    /**
     * Builds and posts the tap-to-open notification for a loaded banner. The title and message
     * only gate it, since an empty value in either returns without posting; the custom layout
     * shows just the bitmap.
     */
    private void showNotification(FcmModel pushMessageModel, Bitmap bitmap) {

        String notificationTitle = pushMessageModel.notificationTitle();
        String notificationMessage = pushMessageModel.notificationMessage();

        if (TextUtils.isEmpty(notificationTitle) || TextUtils.isEmpty(notificationMessage))
            return;
        //Link to website
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        // The tap target is the push's link; a null link is not parsed, and the view intent
        // then carries no data.
        notificationIntent.setData(pushMessageModel.linkUrl() != null ? Uri.parse(pushMessageModel.linkUrl()) : null);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and request code 0 is the same
        // for every push.
        PendingIntent intent = PendingIntent.getActivity(PushMessagingService.this, 0 /* Request code */, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // The same RemoteViews serves as both collapsed and expanded content, so both views show
        // only the banner image.
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_content_view);
        notificationLayout.setImageViewBitmap(R.id.iv_notification, bitmap);

        Uri ringtoneSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's channel id must equal the id of the channel created below for the
        // notification to appear on Android 8.0 and later.
        String channelId = "fcm_default_channel";
        NotificationCompat.Builder notificationBuilder = null;

        notificationBuilder = new NotificationCompat.Builder(PushMessagingService.this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setCustomContentView(notificationLayout)
                .setCustomBigContentView(notificationLayout)
                .setAutoCancel(true)
                .setSound(ringtoneSound)
                .setContentIntent(intent);



        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not add a second one, so calling this on every push keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "fcm_channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed id of 0 means each new banner notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Receives the decoded bitmap for one push; it is an inner class so its callbacks can reach
     * the service's showNotification and getApplicationContext.
     */
    private class BitmapTarget extends CustomTarget<Bitmap> {

        private FcmModel fcmModel;

        public BitmapTarget(FcmModel fcmModel) {
            this.fcmModel = fcmModel;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            Log.d("PAC", "PushMessagingService onResourceReady");
            // Saving happens before either branch, so the stored banner and its image file are
            // already in place when the notification or the in-app notifier runs.
            BannerUtils.saveBanner(getApplicationContext(), fcmModel, resource, "banner.jpeg");
            // In the background the user gets a system notification; otherwise no system
            // notification is posted and only BannerNotifier is told a new banner exists.
            if(AutoConnectApp.isRunningBackground()) {
                Log.d("PAC", "PushMessagingService onResourceReady app in background");
                showNotification(fcmModel, resource);
            } else{
                Log.d("PAC", "PushMessagingService onResourceReady show notification app NOT in background");
                BannerNotifier.getInstance().notifyNewBanner();
            }
        }

        /**
         * A failed image load only logs, so that push leaves the previously stored banner
         * unchanged and shows nothing.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            Log.d("PAC", "PushMessagingService onLoadFailed");
            super.onLoadFailed(errorDrawable);

        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            Log.d("PAC", "PushMessagingService onLoadCleared");
        }
    }
}
