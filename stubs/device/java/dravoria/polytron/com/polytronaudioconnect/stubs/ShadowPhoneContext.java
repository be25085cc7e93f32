package dravoria.polytron.com.polytronaudioconnect.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's delivery of sticky broadcasts (a host shadow of the Context that every
 * screen registers its receivers with; src/test/resources/robolectric.properties registers it for
 * every run). Android returns the last matching sticky intent from registerReceiver at once and
 * hands it to the new receiver later, from the receiver's handler (the main thread's queue unless
 * one is given), and only while that receiver is still registered. Robolectric calls onReceive
 * inside registerReceiver, before a screen that registers first has looked up its views; this
 * shadow holds the sticky intents back while Robolectric registers the receiver and then posts them.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowPhoneContext extends ShadowContextImpl {
    @RealObject
    private Context context;

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return deliverLater(receiver, filter, null, () -> super.registerReceiver(receiver, filter));
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return deliverLater(receiver, filter, null, () -> super.registerReceiver(receiver, filter, flags));
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
        return deliverLater(receiver, filter, scheduler, () -> super.registerReceiver(receiver, filter, permission, scheduler));
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
        return deliverLater(receiver, filter, scheduler,
                () -> super.registerReceiver(receiver, filter, permission, scheduler, flags));
    }

    /** Registers with the sticky intents that the filter matches held back, then posts them to the receiver. */
    private Intent deliverLater(BroadcastReceiver receiver, IntentFilter filter, Handler scheduler, Supplier<Intent> register) {
        if (receiver == null) return register.get();
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<String, Intent> sticky = ReflectionHelpers.getField(instrumentation, "stickyIntents");
        List<Intent> matching = new ArrayList<>();
        synchronized (sticky) {
            Map<String, Intent> all = new LinkedHashMap<>(sticky);
            for (Intent intent : all.values()) {
                // Only the action is matched here. Android also checks the filter's data, type and
                // categories when it picks sticky intents.
                if (filter.matchAction(intent.getAction())) matching.add(intent);
            }
            sticky.values().removeAll(matching);
            try {
                register.get();
            } finally {
                sticky.clear();
                sticky.putAll(all);
            }
        }
        Handler handler = scheduler != null ? scheduler : new Handler(Looper.getMainLooper());
        for (Intent intent : matching) {
            handler.post(() -> {
                // still registered: Robolectric lists it among the receivers of its action
                if (shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).contains(receiver)) {
                    receiver.onReceive(context, intent);
                }
            });
        }
        return matching.isEmpty() ? null : matching.get(0);
    }
}
