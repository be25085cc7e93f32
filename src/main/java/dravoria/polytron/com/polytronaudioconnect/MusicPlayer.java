/*
 * Wraps the playback service for the screens through static calls on one shared reference,
 * mService. The controls test that reference and do nothing while it is null. The getters fall
 * back to fixed values: 0 for modes and times, -1 for ids, null for names. Only startService and
 * playAll reach the service by intent, so they also work before it runs. cycleRepeat reads both
 * the repeat and shuffle modes before setting them, so one button drives the pair.
 */
package dravoria.polytron.com.polytronaudioconnect;

import android.content.Context;
import android.content.Intent;

import dravoria.polytron.com.polytronaudioconnect.services.MusicService2;
import dravoria.polytron.com.polytronaudioconnect.utils.DravoRiaUtils;

/**
 * Static front of MusicService2 for the screens. While the service is not running, the getters
 * return empty values and the controls do nothing.
 */
public class MusicPlayer {
    /**
     * Null means the service cannot be reached from here; every method below tests it before
     * calling through.
     */
    public static MusicService2 mService = null;

    /**
     * Starts the service, so that radio streams and folder play requests find it running.
     */
    public static void startService(Context context) {
        // Skipped once the reference is set, so a running service is not sent another start
        // request.
        if (mService == null) {
            context.startService(new Intent(context, MusicService2.class));
        }
    }

    /**
     * Plays list (media store song ids) from position; the service is started with the list if
     * it is not running yet.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId, DravoRiaUtils.IdType sourceType, boolean forceShuffle) {
        // A missing or empty list starts nothing and leaves the service as it was.
        if (list == null || list.length == 0) {
            return;
        }
        // Unlike the controls, this always goes by intent, even when mService is set, so the list,
        // start position and shuffle flag always arrive through the same extras; startService on a
        // running service delivers the intent to it again.
        Intent intent = new Intent(context, MusicService2.class);
        intent.setAction(MusicService2.PLAY_ALL_ACTION);
        intent.putExtra(MusicService2.EXTRA_LIST, list);
        intent.putExtra(MusicService2.EXTRA_POSITION, position);
        intent.putExtra(MusicService2.EXTRA_SHUFFLE, forceShuffle);
        context.startService(intent);
    }

    public static void playOrPause() {
        if (mService != null) {
            // Chooses by the current state: playing pauses, and anything else calls play.
            if (mService.isPlaying()) {
                mService.pause();
            } else {
                mService.play();
            }
        }
    }

    /**
     * Pauses the song if one plays (used when the speaker turns off or another mode is chosen).
     */
    public static void pausePlaySong() {
        if (mService != null) {
            mService.pause();
        }
    }

    public static void next() {
        if (mService != null) {
            mService.gotoNext(true);
        }
    }

    public static void previous(Context context, boolean force) {
        if (mService != null) {
            mService.prev(force);
        }
    }

    /**
     * One button steps through: off, repeat all, shuffle (with repeat all), repeat current, off.
     */
    public static void cycleRepeat() {
        if (mService != null) {
            // Trace from off: REPEAT_NONE goes to REPEAT_ALL with shuffle cleared; the next press,
            // still REPEAT_ALL without shuffle, turns shuffle on; the third, REPEAT_ALL with
            // shuffle, clears shuffle and sets REPEAT_CURRENT; the fourth falls to default and
            // clears both.
            switch (mService.getRepeatMode()) {
                case MusicService2.REPEAT_NONE:
                    mService.setRepeatMode(MusicService2.REPEAT_ALL);
                    // Clears shuffle too, so the cycle starts from a known pair even if shuffle
                    // was on while repeat was off.
                    mService.setShuffleMode(MusicService2.SHUFFLE_NONE);
                    break;
                case MusicService2.REPEAT_ALL:
                    if (mService.getShuffleMode() == MusicService2.SHUFFLE_NONE) {
                        mService.setShuffleMode(MusicService2.SHUFFLE_NORMAL);
                    } else {
                        mService.setShuffleMode(MusicService2.SHUFFLE_NONE);
                        mService.setRepeatMode(MusicService2.REPEAT_CURRENT);
                    }
                    break;
                // Catches REPEAT_CURRENT and any other value, so an unexpected mode still leads
                // back to off.
                default:
                    mService.setRepeatMode(MusicService2.REPEAT_NONE);
                    mService.setShuffleMode(MusicService2.SHUFFLE_NONE);
                    break;
            }
        }
    }

    public static int getRepeatMode() {
        // Returns 0 while no service is running, as getShuffleMode does.
        return mService != null ? mService.getRepeatMode() : 0;
    }

    public static int getShuffleMode() {
        return mService != null ? mService.getShuffleMode() : 0;
    }

    public static boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    public static long position() {
        return mService != null ? mService.position() : 0;
    }

    public static long duration() {
        return mService != null ? mService.duration() : 0;
    }

    public static void seek(long position) {
        if (mService != null) {
            mService.seek(position);
        }
    }

    public static long getCurrentAudioId() {
        // -1 is returned while no service is running, as getAlbumId also does, so callers can tell
        // it from a real id.
        return mService != null ? mService.getAudioId() : -1;
    }

    public static long getAlbumId() {
        return mService != null ? mService.getAlbumId() : -1;
    }

    public static String getTrackName() {
        return mService != null ? mService.getTrackName() : null;
    }

    public static String getArtistName() {
        return mService != null ? mService.getArtistName() : null;
    }

    public static String getAlbumName() {
        return mService != null ? mService.getAlbumName() : null;
    }

    public static void closeNotification() {
        if (mService != null) {
            mService.closeNotification();
        }
    }

    public static void streamRadio(String url) {
        // The URL reaches only a running service; with none the request is dropped, so
        // startService has to have run first.
        if (mService != null) {
            mService.streamRadio(url);
        }
    }

    public static boolean isStreamingStation() {
        return mService != null && mService.isStreamingStation();
    }

    public static void pauseRadio() {
        if (mService != null) {
            mService.pauseRadio();
        }
    }
}
