/*
 * Keeps one process-wide set of banner listeners and calls each of them when a new banner is
 * announced. Callers reach the lazily created shared instance through getInstance, register there,
 * and stay registered until they remove themselves.
 */
package dravoria.polytron.com.polytronaudioconnect.listeners;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BannerNotifier {
    public static BannerNotifier getInstance() {
        if (mGlobalListener == null)
            mGlobalListener = new BannerNotifier();
        return mGlobalListener;
    }
    public void addListener(BannerListener listener) {
        listeners.add(listener);
    }
    public void removeListener(BannerListener listener) {
        listeners.remove(listener);
    }
    /**
     * Iterates the live set, so a listener that adds or removes listeners from inside onNewBanner
     * makes the iterator throw ConcurrentModificationException.
     */
    public void notifyNewBanner() {
        Iterator<BannerListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            BannerListener listener = iterator.next();
            listener.onNewBanner();
        }
    }
    public interface BannerListener {
        void onNewBanner();
    }
    private static BannerNotifier mGlobalListener = null;
    /**
     * A HashSet, so adding the same listener twice still gives one call per notification, and call
     * order is unspecified.
     */
    private Set<BannerListener> listeners = new HashSet<BannerListener>();
}
