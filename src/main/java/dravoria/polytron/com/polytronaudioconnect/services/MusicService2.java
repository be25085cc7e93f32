/*
 * Plays device songs by media store id and internet radio streams, each on its own MediaPlayer,
 * and keeps a notification with play, next and previous buttons. A song list arrives through open,
 * either from a PLAY_ALL start intent or from the folder broadcast. Next, previous, track
 * completion and toggle all move mPlayPos and funnel into openCurrentAndPlay, which reads the
 * track's metadata, prepares synchronously and starts. Song changes end in notifyChange, while the
 * radio player reports only through UPDATE_INTERNETRADIO with an isStationPlaying flag. The
 * notification buttons send intents back to onStartCommand.
 */
package dravoria.polytron.com.polytronaudioconnect.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.SongsListAdapter;
import dravoria.polytron.com.polytronaudioconnect.models.Song;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the phone's songs (media store ids) and internet radio streams with MediaPlayer, and keeps
 * the now-playing notification. MusicPlayer is its static front; the service sets MusicPlayer.mService
 * while it runs. Every change of track or play state is sent as META_CHANGED.
 */
public class MusicService2 extends Service implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "MusicService2";

    public static final String META_CHANGED = "dravoria.polytron.com.polytronaudioconnect.metachanged";
    public static final String PLAY_ALL_ACTION = "dravoria.polytron.com.polytronaudioconnect.playall";
    public static final String TOGGLEPAUSE_ACTION = "dravoria.polytron.com.polytronaudioconnect.togglepause";
    public static final String NEXT_ACTION = "dravoria.polytron.com.polytronaudioconnect.next";
    public static final String PREVIOUS_ACTION = "dravoria.polytron.com.polytronaudioconnect.previous";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SHUFFLE = "shuffle";
    public static final String UPDATE_INTERNETRADIO = "com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL";

    // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1 = normal
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "music";

    private MediaPlayer mPlayer;
    private boolean mPrepared = false;
    /**
     * Media store ids of the current queue. mPlayPos indexes it and stays -1 until open is called,
     * which play checks before reopening.
     */
    private long[] mPlaylist = new long[0];
    private int mPlayPos = -1;
    /**
     * Positions left behind by gotoNext, popped by prev only while shuffle is on. It is cleared
     * when a new list is opened or the shuffle mode changes, since old positions would belong to
     * another order.
     */
    private final ArrayList<Integer> mHistory = new ArrayList<>();
    private final Random mRandom = new Random();
    private int mShuffleMode = SHUFFLE_NONE;
    private int mRepeatMode = REPEAT_NONE;
    private boolean mNotificationShown = false;

    private long mAudioId = -1, mAlbumId = -1;
    private String mTrackName, mArtistName, mAlbumName;

    private MediaPlayer mRadio;
    private boolean mStreaming = false;

    /**
     * Returns the unsigned value of a byte by formatting it as two hex digits and parsing them
     * back. For example, (byte) -1 becomes "ff" and then 255, while 0x7f stays 127.
     */
    public static int hexToInt(byte bt) {
        return Integer.parseInt(String.format("%02x", bt), 16);
    }

    /**
     * FoldersListAdapter's "play all" sends the folder (its songs stored by StorageUtil) and the
     * index to start from (PreferencesUtility.setIDCurrentSong).
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Song> songs = StorageUtil.loadSongByFolder();
            // Ignored unless the sender marked it as a folder play and a stored, non-empty folder
            // list exists.
            if (!intent.getBooleanExtra("isFolderSong", false) || songs == null || songs.isEmpty()) {
                return;
            }
            long[] list = new long[songs.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = songs.get(i).id;
            }
            // A negative saved index is raised to 0.
            int index = Math.max(PreferencesUtility.getIDCurrentSong(), 0);
            // The folder screen reopens into this folder (PreferencesUtility.getPathFolderSong).
            PreferencesUtility.saveLastSong(list[index], index, Constans.TYPE_FOLDERS, intent.getStringExtra("pathFolderSong"));
            open(list, index, false);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesUtility.getInstance(this);
        // Only the repeat mode is read back. Shuffle always starts at SHUFFLE_NONE because
        // setShuffleMode never saves it.
        mRepeatMode = PreferencesUtility.getRepeatMode();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        // Not exported, so only broadcasts from inside the app reach the folder receiver.
        ContextCompat.registerReceiver(this, playNewAudio, new IntentFilter(SongsListAdapter.Broadcast_PLAY_NEW_AUDIO), ContextCompat.RECEIVER_NOT_EXPORTED);
        MusicPlayer.mService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through every branch and does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (PLAY_ALL_ACTION.equals(action)) {
            open(intent.getLongArrayExtra(EXTRA_LIST), intent.getIntExtra(EXTRA_POSITION, 0), intent.getBooleanExtra(EXTRA_SHUFFLE, false));
        } else if (TOGGLEPAUSE_ACTION.equals(action)) {
            if (isPlaying()) pause(); else play();
        } else if (NEXT_ACTION.equals(action)) {
            gotoNext(true);
        } else if (PREVIOUS_ACTION.equals(action)) {
            // Unforced, so a tap more than two seconds into a track restarts it instead of going
            // back.
            prev(false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(playNewAudio);
        mPlayer.release();
        if (mRadio != null) mRadio.release();
        MusicPlayer.mService = null;
        super.onDestroy();
    }

    public void open(long[] list, int position, boolean shuffle) {
        mPlaylist = list;
        mHistory.clear();
        // A false shuffle flag leaves the current shuffle mode as it was rather than turning it
        // off.
        if (shuffle) mShuffleMode = SHUFFLE_NORMAL;
        mPlayPos = position;
        openCurrentAndPlay();
    }

    private void openCurrentAndPlay() {
        mAudioId = mPlaylist[mPlayPos];
        readTrackInfo(mAudioId);
        // reset returns the player to idle so a new data source can be set even mid-playback.
        // mPrepared is cleared at once so that position, seek and isPlaying treat the player as
        // empty if preparing fails.
        mPlayer.reset();
        mPrepared = false;
        try {
            mPlayer.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioId));
            // prepare blocks until the file is ready. On failure the error is only logged and
            // mPrepared stays false, yet listeners are still notified with the new track's
            // metadata.
            mPlayer.prepare();
            mPrepared = true;
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "openCurrentAndPlay: " + e.getMessage());
        }
        notifyChange();
    }

    private void readTrackInfo(long id) {
        // Everything is cleared first, so a missing row leaves nulls and album -1 rather than the
        // previous track's values.
        mTrackName = mArtistName = mAlbumName = null;
        mAlbumId = -1;
        // The projection's column order matches the indices 0 to 3 read below.
        Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{"title", "artist", "album", "album_id"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mTrackName = cursor.getString(0);
            mArtistName = cursor.getString(1);
            mAlbumName = cursor.getString(2);
            mAlbumId = cursor.getLong(3);
        }
        if (cursor != null) cursor.close();
    }

    public void play() {
        // A prepared, paused track resumes from where it stopped. If a list is open but its track
        // failed to prepare, the track is opened again from the start.
        if (mPrepared) {
            mPlayer.start();
            notifyChange();
        } else if (mPlayPos >= 0) {
            openCurrentAndPlay();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            notifyChange();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /**
     * force is true for a tap on next; false when a track ends, where repeat-current plays the
     * track again and the end of the list stops unless repeat-all is on.
     */
    public void gotoNext(boolean force) {
        if (mPlaylist.length == 0) return;
        int next;
        // The branches are tried in order: repeat-current on a natural end, then shuffle, then a
        // linear step, then a wrap. With 3 tracks at position 2 and REPEAT_NONE, a track ending
        // (force false) reaches the else, broadcasts and stops. A tap on next (force true) wraps
        // to 0.
        if (!force && mRepeatMode == REPEAT_CURRENT) {
            next = mPlayPos;
        } else if (mShuffleMode != SHUFFLE_NONE && mPlaylist.length > 1) {
            // Draws again until the index differs from the current one. The length check above
            // keeps a one-track list out of this loop; such a list takes the linear branches
            // instead.
            do {
                next = mRandom.nextInt(mPlaylist.length);
            } while (next == mPlayPos);
        } else if (mPlayPos + 1 < mPlaylist.length) {
            next = mPlayPos + 1;
        } else if (force || mRepeatMode == REPEAT_ALL) {
            next = 0;
        } else {
            notifyChange();
            return;
        }
        // The old position is recorded before moving so prev can retrace shuffle steps.
        mHistory.add(mPlayPos);
        mPlayPos = next;
        openCurrentAndPlay();
    }

    /**
     * Past the first two seconds, and unless forced, previous restarts the current track.
     */
    public void prev(boolean force) {
        if (mPlaylist.length == 0) return;
        if (!force && position() > 2000) {
            seek(0);
            return;
        }
        // With shuffle off or the history empty, it steps back linearly and wraps. From position 0
        // in a 5-track list, 5 - 1 gives 4; from position 3 it gives 2.
        if (mShuffleMode != SHUFFLE_NONE && !mHistory.isEmpty()) {
            mPlayPos = mHistory.remove(mHistory.size() - 1);
        } else {
            mPlayPos = (mPlayPos > 0 ? mPlayPos : mPlaylist.length) - 1;
        }
        openCurrentAndPlay();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // This is a natural end, so the repeat modes apply.
        gotoNext(false);
    }

    public long position() {
        // Both values are in milliseconds and are 0 while nothing is prepared. This also makes
        // prev treat an unprepared track as being at its start.
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long duration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public void seek(long position) {
        // The millisecond position is narrowed to int, as MediaPlayer.seekTo takes. A seek while
        // unprepared is silently dropped.
        if (mPrepared) mPlayer.seekTo((int) position);
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatMode(int mode) {
        mRepeatMode = mode;
        // Persisted so that onCreate restores it the next time the service starts.
        PreferencesUtility.setRepeatMode(mode);
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }

    public void setShuffleMode(int mode) {
        mShuffleMode = mode;
        mHistory.clear();
    }

    public long getAudioId() {
        return mAudioId;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public String getTrackName() {
        return mTrackName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    private void notifyChange() {
        Intent intent = new Intent(META_CHANGED);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // The notification first appears only once something plays. After that it keeps being
        // redrawn, for example to show the play icon after a pause, until closeNotification clears
        // the flag.
        if (isPlaying() || mNotificationShown) {
            updateNotification();
        }
    }

    // Radio: the stream URL the internet radio screens resolved
    public void streamRadio(String url) {
        if (mRadio == null) {
            mRadio = new MediaPlayer();
            mRadio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // pauseRadio can clear mStreaming while the stream is still preparing; the
                    // prepared stream is then left unstarted.
                    if (mStreaming) {
                        mp.start();
                    }
                    sendRadioState();
                }
            });
            mRadio.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "radio error: " + what);
                    mStreaming = false;
                    sendRadioState();
                    // Returning true marks the error as handled by this listener.
                    return true;
                }
            });
        }
        // reset drops any stream already playing or preparing before the new URL is set.
        mRadio.reset();
        try {
            mRadio.setDataSource(url.trim());
            // Set before prepareAsync so the prepared callback knows the stream is still wanted.
            // The broadcast below therefore reports true while the stream is still buffering.
            mStreaming = true;
            mRadio.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "streamRadio: " + e.getMessage());
            mStreaming = false;
        }
        sendRadioState();
    }

    public boolean isStreamingStation() {
        return mStreaming;
    }

    public void pauseRadio() {
        if (mStreaming) {
            mStreaming = false;
            // reset discards the stream, so resuming needs another streamRadio call with the URL.
            mRadio.reset();
            sendRadioState();
        }
    }

    private void sendRadioState() {
        Intent intent = new Intent(UPDATE_INTERNETRADIO);
        intent.setPackage(getPackageName());
        intent.putExtra("isStationPlaying", mStreaming);
        sendBroadcast(intent);
    }

    // Notification
    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every update. Creating a channel whose id already exists does not add a
            // second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(mTrackName)
                .setContentText(mArtistName)
                .setCustomContentView(controls(R.layout.notification_content_view))
                .setCustomBigContentView(controls(R.layout.notification_music_control))
                .setOngoing(isPlaying());
        // While playing, the service runs in the foreground with this notification. When paused it
        // leaves the foreground but keeps the notification (false), then reposts it so the icon
        // and texts update.
        if (isPlaying()) {
            startForeground(NOTIFICATION_ID, builder.build());
        } else {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
        mNotificationShown = true;
    }

    private RemoteViews controls(int layout) {
        RemoteViews views = new RemoteViews(getPackageName(), layout);
        views.setTextViewText(R.id.trackname, mTrackName);
        views.setTextViewText(R.id.artist, mArtistName);
        // The icon shows the action a tap will perform: pause while playing, play otherwise.
        views.setImageViewResource(R.id.play_notif, isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        views.setOnClickPendingIntent(R.id.play_notif, action(TOGGLEPAUSE_ACTION));
        views.setOnClickPendingIntent(R.id.next_notif, action(NEXT_ACTION));
        views.setOnClickPendingIntent(R.id.prev_notif, action(PREVIOUS_ACTION));
        return views;
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, MusicService2.class);
        intent.setAction(action);
        // All three buttons use request code 0 but carry different actions, so each keeps its own
        // PendingIntent. Each one starts this service with that action.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void closeNotification() {
        // Removes the foreground state and the notification. Clearing the flag stops notifyChange
        // from redrawing the notification until playback starts again.
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        mNotificationShown = false;
    }
}
