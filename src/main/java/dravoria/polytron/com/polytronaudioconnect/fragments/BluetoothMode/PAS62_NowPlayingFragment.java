/*
 * Shows the Bluetooth now-playing screen: album art, track text, a circular progress bar and
 * transport buttons, all read from and driven through the static MusicPlayer. When the view is
 * created, the fragment registers for local "sendingmessage" broadcasts and sends status requests
 * through DarkModeActivity.sendmessage. Replies come back through the broadcast receiver to
 * readMSG, which caches the values and can close the host activity with a result. The host is
 * notified of metadata changes through MusicStateListener, and each change reruns
 * updateSongDetails. That method reloads the text and art and restarts the mUpdateProgress loop,
 * which reposts itself on the seek bar while playback runs.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.BasicActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.listeners.MusicStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PAS62_NowPlayingFragment extends Fragment implements MusicStateListener {

    // region Variables
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    ImageButton btnBack;
    ImageButton btnHome;
    ImageButton btnPopupMenu;
    ImageView imvAlbumArt;
    RelativeLayout ptmInfo;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;

    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnPlayPause;
    ImageButton btnNext;

    CircularSeekBar circularSeekBarProgress;
    /**
     * Checked by mUpdateProgress before it reposts itself; onResume resets it to false before
     * restarting the loop.
     */
    boolean fragmentPaused = false;
    /**
     * Set by PlayPauseOnClick so the next updateSongDetails keeps the current album art, then
     * cleared there after one use.
     */
    private boolean duetoplaypause = false;
    /**
     * Balances the progress loop: each run decrements it and each repost increments it back. A
     * continuing chain therefore leaves it at 0, for example 0 to -1 and back to 0. Runs that
     * stop, because playback stopped or the fragment is paused, leave it one lower.
     */
    int overflowcounter = 0;

    Dialog dialog;

    private FiraPopupMenu firaPopupMenu;

    /**
     * Cached from device replies in readMSG; volumeNow is also seeded from the music stream in
     * initComponents when not in SPP mode.
     */
    private int eq_now;
    private int volumeNow;
    private int mute;

    private BluetoothAdapter mBtAdapter;

    private AudioManager audioManager;
    private boolean flagVolume = true;

    private SettingContentObserver mSettingsContentObserver;

    /**
     * Receives the local broadcasts registered in onCreateView and passes the raw byte payload to
     * readMSG; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    //endregion

    // region Lifecycle

    public void readMSG(byte[] databuff) {

        // Rejects null or short buffers because bytes 3 and 4 select the branch below.
        if (databuff == null || databuff.length < 5) {
            return;
        }

        Log.e("EQualizer", DarkModeActivity.bytesToHex(databuff));
        // Bytes 3 and 4 act as a two-part selector; the exact value pairs matched below decide
        // which payload bytes are read.
        byte p2 = databuff[3];
        byte p3 = databuff[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (p2 == -117) + " : " + (p3 == 11) + " : " + (p3 == 5));


        try {
            // Every branch reads byte 5, and some read byte 6, even though only a length of 5 was
            // checked. An index past the end throws and is swallowed by the catch at the bottom,
            // so a short reply leaves the cached fields unchanged.
            if (p2 == -117 && p3 == 5) {

                // The local mute shadows the field, hence the explicit this.mute on the assignment
                // below.
                int mute = DarkModeActivity.hexToInt(databuff[5]);
                int volumeNowLocal = DarkModeActivity.hexToInt(databuff[6]);

                this.mute = mute;
                volumeNow = volumeNowLocal;

            } else if (p2 == -117 && p3 == 11) {
                //Bassbaze light
                int bassbaze = DarkModeActivity.hexToInt(databuff[5]);
                int light = DarkModeActivity.hexToInt(databuff[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bassbaze);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);


            } else if ((p2 == -124 && p3 == 06) || p3 == 05) {

                // Reached for the pair (-124, 6), or for byte 4 equal to 5 with any byte 3 other
                // than -117, since that pair was taken by the first branch.
                eq_now = DarkModeActivity.hexToInt(databuff[5]);

                Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);
            }

            // A separate if chain, so it is tested even when one of the branches above already
            // matched.
            if (p2 == -127 && p3 == 02) {
                int local = DarkModeActivity.hexToInt(databuff[5]);
                String m = String.valueOf(local);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + m);
                Intent intent = new Intent();
                // Value 17 returns "turnoffnowplaying" and 3 keeps the screen open. Any other
                // value is returned to the caller as "mode", for example 1 gives mode=1, and the
                // host activity is finished.
                switch (local) {
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    // The only value that leaves the activity open and sets no result.
                    case 03:

                        break;
                    // The raw byte 5 value is passed through unchanged as the "mode" extra.
                    default:
                        intent.putExtra("mode", local);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }

            } else if (p2 == -127 && p3 == 03) {
                // Same handling as the previous chain, for selector pair (-127, 3).
                int local = DarkModeActivity.hexToInt(databuff[5]);
                Intent intent = new Intent();
                String m = String.valueOf(local);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + m);
                switch (local) {
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    case 03:

                        break;
                    default:
                        intent.putExtra("mode", local);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }

            }

        } catch (Exception ignore) {

        }
    }

    /**
     * Builds the view and starts communication. audioManager must be set before initComponents,
     * which reads it. The receiver is registered here but unregistered only in onDestroy, so it
     * stays active between view recreations.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Registered as not exported, so only broadcasts from inside the app reach readMSG.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        View rootView = inflater.inflate(R.layout.fragment_pas62_nowplaying, container, false);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Back closes the activity without setting a result, unlike Home and the popup menu, which
        // return RESULT_OK with an extra.
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }


        });

        btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });

        btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);

        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");

                // Each menu open also sends a tone-control request tagged "EQ"; its reply is
                // handled by readMSG.
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The menu width is 244 dp converted to pixels with the current display density,
                // for example 488 px at a density of 2.0.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());


                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {

                    }

                    @Override
                    public void onMenuItemClick(int position, long id) {

                        Intent intent = new Intent();
                        // The menu holds one item, so position 0 is the only case. It sets the
                        // shared Constans.FROMCHANGEDEVICE flag before returning "changedevice" to
                        // the caller.
                        switch (position) {

                            case 0:
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;


                        }
                    }
                });

                firaPopupMenu.show();


            }
        });

        // Casts the host to BasicActivity, so this fragment can only be attached to that activity
        // type.
        setMusicStateListener();

        initComponents(rootView);

        // These two requests are sent after the receiver is registered, so their replies can reach
        // readMSG.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);

        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // The settings observer is only created outside SPP mode; onDestroyView unregisters it
        // when it exists.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());

            getActivity().getContentResolver().
                    registerContentObserver(Settings.System.CONTENT_URI, true,
                            mSettingsContentObserver);
        }

        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Dismissed on pause so no dialog outlives the visible screen.
        if (dialog != null) {

            dialog.dismiss();
        }
    }

    /**
     * this will initialize the button click, touch listener
     * and song change listener.
     */
    public void initComponents(View view) {

        // Binds the views and listeners, seeds volumeNow, sets up the toolbar, and ends with
        // setSongDetails to fill in the first track.
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);

        //setting listeners
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);

        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        // Tapping the art shows the info panel and hides it after 5000 ms. Each tap posts its own
        // hide, so an earlier tap's timer can close a panel reopened later.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handlerInfo = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);

                handlerInfo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // In SPP mode volumeNow is left to readMSG; otherwise it starts from the phone's music
        // stream volume.
        if (!DarkModeActivity.isSPP)
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The layout may have no toolbar. When it does, the host must be an AppCompatActivity for
        // the cast to succeed.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }
    //endregion

    // region Methods

    private void setSongDetails() {

        // Fills in the current track and starts the progress loop before the seek and transport
        // listeners are attached.
        updateSongDetails();

        setSeekBarListener();


        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Handler handler = new Handler();
                    // Skipping to the next track is deferred by 200 ms on the main thread;
                    // previous uses the same delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, 200);
                }
            });
        }

        if (btnPrevious != null) {
            btnPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The false argument is passed through to MusicPlayer.previous
                            // unchanged.
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);
                }
            });
        }

        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        }
        // Sets the repeat button icon and its click handler from the player's current modes.
        updateRepeatState();
    }

    /**
     * this will set the current repeat state
     */
    public void updateRepeatState() {
        // Needs both the button and an attached activity because getResources and the drawables
        // need an attached host.
        if (btnRepeat == null || getActivity() == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
        if (getActivity() == null) {
            return;
        }
        // repeat mode: 2 = all, 1 = current; shuffle mode: 0 = none, 1 and 2 = shuffled
        switch (MusicPlayer.getRepeatMode()) {

            // Repeat-all shows the shuffle icon when shuffle is 1 or 2. Any repeat mode other than
            // 1 or 2 keeps the "off" icon set above.
            case 2:
                if (MusicPlayer.getShuffleMode() == 0) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                    drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                }
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
                break;
        }
        Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
        btnRepeat.setImageDrawable(drawable);

        // A click advances the repeat mode and recurses to redraw the icon. The recursion also
        // replaces this listener with an equal one.
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.cycleRepeat();
                updateRepeatState();
            }
        });
    }

    //called by event receiver
    public void updateSongDetails() {
        // Art is reloaded on every metadata change except the one right after a play/pause tap,
        // which is expected to leave the track unchanged.
        if (!duetoplaypause && imvAlbumArt != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String imageUri = Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString();

            // The art is cached in memory; a load failure shows ic_blankcover through the
            // showImageOnFail option.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.ic_blankcover)
                    .build();

            imageLoader.displayImage(imageUri, imvAlbumArt, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_songitem);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        }
        // Reset unconditionally, so only the first update after a tap skips the art.
        duetoplaypause = false;
        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }
        if (txtSongTitle != null) {
            txtSongTitle.setText(MusicPlayer.getTrackName());
        }
        if (txtSongAlbum != null) {
            txtSongAlbum.setText(MusicPlayer.getAlbumName());
        }
        if (txtSongArtist != null) {
            txtSongArtist.setText(MusicPlayer.getArtistName());
        }

        if (circularSeekBarProgress != null) {

            // The seek bar range is the track duration in the same units as MusicPlayer.position;
            // the loop below displays it as milliseconds.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());

            // Removing pending runs first keeps repeated metadata changes from starting parallel
            // progress loops.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }

            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }


    /**
     * this will check the current playing state
     * if the audio if playing it will set the
     * floating button action to pause or vice-versa.
     */
    public void updatePlayPauseFloatingButton() {
        // Chooses the icon from the player's state at call time; a play/pause tap updates it only
        // when the next metadata event runs updateSongDetails.
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Updates the progress bar and the "elapsed of total" text, then reposts itself while music
     * plays and the fragment is not paused.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {

            long progress = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) (progress));

                if (txtElapsedTime != null && getActivity() != null) {
                    // Positions are divided by 1000 to give seconds, for example 83500 becomes 83
                    // before formatting.
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), progress / 1000)
                            + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            // Decremented on every run, including the final one that does not repost.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Times the next run relative to the current second. For example, at position
                // 12300 the delay is 1500 - 300 = 1200 ms, so the next run lands at 13500.
                long delay = 1500 - (progress % 1000);
                // A repost only happens when the counter is below zero after the decrement, which
                // keeps one chain running per start.
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }

    };

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {

            // Only changes made by the user seek the player; the loop's own setProgress calls come
            // through with fromUser false and are ignored.
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }
            });
        }
    }

    /**
     * this will change the state of audio playing
     * from playing to pause and vice-versa.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sets the flag before the toggle so the metadata update it triggers keeps the current
            // art.
            duetoplaypause = true;
            Handler handler = new Handler();
            // The toggle itself runs 300 ms later on the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView and clears the field so it is not
        // unregistered twice.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        // The receiver from onCreateView is released here, and any open popup menu is dismissed.
        super.onDestroy();
        // Unregister the receiver
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pause flag before posting so the restarted loop is allowed to repost itself.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts the progress loop 10 ms after resuming, since the loop stops while playback
            // is stopped.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }
    //endregion

    // region Event Listeners
    @Override
    public void onMetaChanged() {
        // Called by the host through MusicStateListener after the fragment registers itself in
        // setMusicStateListener.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * Registers this fragment as the host's single music state listener; it must run while the
     * fragment is attached.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }


    /**
     * Watches system settings while not in SPP mode. It keeps its own AudioManager from the given
     * context, but onChange does nothing with changes.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this observer causes itself are not reported back to
            // it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    // endregion


}
