package dravoria.polytron.com.polytronaudioconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.services.MusicService2;

/**
 * Base of the screens that show phone music. Fragments register through
 * setMusicStateListenerListener, and each track change that MusicService2 broadcasts
 * (META_CHANGED) reaches them as onMetaChanged while the screen is started.
 */
public class BasicActivity extends AppCompatActivity {
    private static final String TAG = "BasicActivity";
    /**
     * Listeners are only ever added here, so each one stays for the life of the activity.
     */
    private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();

    private final BroadcastReceiver mPlaybackStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: " + intent.getAction());
            if (MusicService2.META_CHANGED.equals(intent.getAction())) {
                // Loops over a copy, so a listener that registers another one inside onMetaChanged
                // does not cause a ConcurrentModificationException.
                for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
                    listener.onMetaChanged();
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(MusicService2.META_CHANGED);
        // Not exported, so only this app's broadcasts arrive. A track change while the screen is
        // stopped is not delivered.
        ContextCompat.registerReceiver(this, mPlaybackStatus, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        // This pairs with the register in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mPlaybackStatus);
        super.onStop();
    }

    /**
     * Adds a listener once; a fragment that is shown again does not get the calls twice.
     */
    public void setMusicStateListenerListener(final MusicStateListener status) {
        if (status != null && !mMusicStateListener.contains(status)) {
            mMusicStateListener.add(status);
        }
    }
}
