/*
 * Three no-argument callbacks for playlist changes, metadata changes and a loader restart.
 */
package dravoria.polytron.com.polytronaudioconnect.listeners;

public interface MusicStateListener {
    void onPlaylistChanged();
    void onMetaChanged();
    void restartLoader();
}
