/*
 * Drives the now-playing screen for a Bluetooth speaker mode: it shows the current track, album
 * art and a circular progress ring, and forwards play, pause, skip, seek and repeat taps to
 * MusicPlayer. Device replies arrive as "sendingmessage" broadcasts and go through readMSG, which
 * stores volume and EQ state or closes the host activity with a result naming the mode to switch
 * to. onCreateView registers the receiver and the settings observer, wires the toolbar buttons,
 * calls initComponents and then sends the volume and light queries; onDestroyView and onDestroy
 * undo those registrations. Track changes reach the fragment through onMetaChanged, which redraws
 * the details and restarts the mUpdateProgress loop that refreshes the ring while playback runs.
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
import android.util.Log;
import android.util.TypedValue;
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

public class PAS8E10_NowPlayingFragment extends Fragment implements MusicStateListener{

    /**
     * Serves both as the log tag and as the second argument passed to
     * DarkModeActivity.sendmessage.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    Dialog dialog;

    TextView txtElapsedTime;
    TextView btnMute;
    TextView btnVolumeDown;
    TextView btnVolumeUp;

    ImageButton btnBack;
    ImageButton btnHome;
    ImageButton btnPopupMenu;

    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    ImageButton btnPlayPause;
    private AudioManager audioManager;
    CircularSeekBar circularSeekBarProgress;

    private int eq_now;

    private FiraPopupMenu firaPopupMenu;

    private RelativeLayout ptmInfo;

    boolean fragmentPaused = false;


    /**
     * Parses one device frame: data[3] is the command byte and data[4] the sub-command, and the
     * values are read from data[5] and data[6]. Any exception thrown while reading is caught and
     * ignored, so a frame that cannot be parsed changes nothing.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));

        byte commandbyte = data[3];
        byte commandvalbyte = data[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (commandbyte == (byte) 0x8b) + " : " + (commandvalbyte == 0x0b) + " : " + (commandvalbyte == 0x05));
        try {
            // Volume status reply: the first value is kept as the mute state and the second as the
            // current volume, replacing the system stream volume read in initComponents.
            if (commandbyte == (byte) 0x8b && commandvalbyte == (byte) 0x05) {
                int val1 = DarkModeActivity.hexToInt(data[5]);
                int val2 = DarkModeActivity.hexToInt(data[6]);
                mute=val1;
                volumeNow=val2;

            } else  if (commandbyte == (byte) 0x8b && commandvalbyte == (byte) 0x0b) {
                int val1 = DarkModeActivity.hexToInt(data[5]);
                int val2 = DarkModeActivity.hexToInt(data[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: "+val1);
                Log.e(CT_NOW_PLAYING, "readMSG Light: "+val2);


            } else if (commandbyte == (byte) 0x84 && commandvalbyte == (byte) 0x06 || commandvalbyte == (byte) 0x05) {
                int val1 = DarkModeActivity.hexToInt(data[5]);
                eq_now = val1;
                Log.e(CT_NOW_PLAYING, " EQ ==> "+eq_now);

            }


            // Mode reports: when hexToInt of data[5] gives 3 the screen stays open; 0x11 closes it
            // with "turnoffnowplaying", and any other value closes it with that value under
            // "mode". For example, a value of 2 finishes the activity with RESULT_OK and mode=2,
            // leaving the caller to switch screens.
            if (commandbyte == (byte) 0x81 && commandvalbyte == (byte) 0x02) {
                int val1 = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: "+val1);
                Intent intent = new Intent();
                if (val1 != 0x03) {
                    if (val1 == 0x11){
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", val1);
                    }
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }
            } else  if (commandbyte == (byte) 0x81 && commandvalbyte == (byte) 0x03) {
                int val1 = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: "+val1);
                Intent intent = new Intent();
                if (val1 != 0x03) {
                    if (val1 == 0x11){
                        intent.putExtra("turnoffnowplaying", true);
                    } else {
                        intent.putExtra("mode", val1);
                    }
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }
            }


        } catch (Exception e) {

        }
    }




    /**
     * Mute flag as last reported by the device; written only by readMSG.
     */
    private int mute;

    /**
     * Current volume, taken from the system music stream when not in SPP mode and overwritten by
     * the device's volume reply.
     */
    private int volumeNow;

    /**
     * Receives the raw frames sent under the "sendingmessage" action and hands the "databuff"
     * bytes to readMSG on the main thread.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered as not exported, so only broadcasts from this app reach readMSG; it stays
            // registered until onDestroy.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        View view = inflater.inflate(R.layout.fragment_pas8e10_nowplaying, container, false);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // Home finishes with "gohome" in the result so the caller can return to its start screen
        // rather than only going back one step.
        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);

        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                // Each time the menu opens, the device's tone control is requested again, so
                // eq_now is refreshed by the reply that follows.
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                // The menu width is fixed at 244 dp, converted to pixels for the current screen
                // density.
                int width  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        Intent returnIntent;
                        switch (position) {
                            case 0:
                                returnIntent = new Intent();
                                // The shared flag is set before finishing so the next screen can
                                // tell it was reached through "change device"; the result also
                                // carries "changedevice".
                                Constans.FROMCHANGEDEVICE = true;
                                returnIntent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });

        // Requires the host to be a BasicActivity; any other host makes the cast throw.
        setMusicStateListener();

        // Views must be bound before the queries below, because the replies written by readMSG
        // update fields that initComponents has already set.
        initComponents(view);
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // The settings observer exists only outside SPP mode and is removed in onDestroyView.
        if (!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }



        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Binds the player views, sets up the track-info overlay and the toolbar, then calls
     * setSongDetails to fill in the track and attach the playback listeners.
     */
    public void initComponents(View view) {
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);

        btnNext = (ImageButton) view.findViewById(R.id.next);
        btnPrevious = (ImageButton) view.findViewById(R.id.previous);
        btnRepeat = (ImageButton) view.findViewById(R.id.repeat);
        txtSongTitle = (TextView) view.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) view.findViewById(R.id.song_album);
        txtSongArtist = (TextView) view.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);

        // Tapping the art shows the info overlay and schedules its hiding after 5 s. Each tap
        // schedules its own hide, so taps at 0 s and 3 s still hide the overlay at 5 s.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        // Tapping the overlay hides it at once.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });



        // In SPP mode the volume comes only from the device reply; otherwise the system music
        // volume is used as the starting value.
        if (!DarkModeActivity.isSPP) {
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it the action bar is left as the host set
        // it.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Shared with mUpdateProgress: each run lowers it by one and raises it back only when it
     * schedules the next run.
     */
    int overflowcounter = 0;
    /**
     * Draws the current track, attaches the seek listener and wires next, previous, play/pause and
     * repeat; each click posts the MusicPlayer call with a short delay instead of making it
     * directly.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Handler handler = new Handler();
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
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);
                }
            });
        }

        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        }
        updateRepeatState();
    }

    /**
     * Chooses the repeat icon from MusicPlayer state: repeat mode 2 with shuffle 0 shows
     * repeat-on, repeat mode 2 with shuffle 1 or 2 shows shuffle-on, repeat mode 1 shows
     * repeat-once, and anything else keeps repeat-off. The click listener cycles the mode and
     * calls this method again to redraw the icon.
     */
    public void updateRepeatState() {
        if (btnRepeat != null) {
            if (getActivity() == null) {
                return;
            }
            Drawable repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        repeatIcon = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    repeatIcon = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(repeatIcon);

                btnRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MusicPlayer.cycleRepeat();

                        updateRepeatState();
                    }
                });
            }
        }
    }

    /**
     * Set by a play/pause tap so that the metadata update it causes does not reload the album art;
     * updateSongDetails clears it.
     */
    private boolean duetoplaypause = false;

    /**
     * Refreshes the art, the play/pause icon and the title, album and artist text, then restarts
     * the progress loop with the new track length as the ring maximum.
     */
    public void updateSongDetails() {
        if ((!duetoplaypause) && imvAlbumArt != null) {
            // Images are cached in memory and fall back to a blank cover when loading fails.
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.ic_blankcover)
                            .build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageLoader.getInstance().loadImageSync("drawable://2131231059");
                        }
                    });
        }

        // Cleared on every call, so only the first update after a play/pause tap skips the art.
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
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Pending runs are removed first so only the newly posted run continues from this
            // point.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, matching what the next tap
     * will do.
     */
    public void updatePlayPauseFloatingButton() {
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; the setProgress calls from mUpdateProgress
                    // report fromUser as false and so do not feed back into MusicPlayer.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the popup is dismissed as well so it does
        // not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is cleared after removal so a second call does nothing.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the progress loop, since it stops rescheduling itself while playback is paused.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    private boolean flagVolume=true;

    private SettingContentObserver mSettingsContentObserver;

    /**
     * Observes system settings outside SPP mode; self notifications are turned off and onChange
     * does nothing, so it changes no state.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;
        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    /**
     * Moves the ring to the current position in milliseconds and shows elapsed and total time
     * converted to seconds. It runs again only while playback continues and the counter is
     * negative after its decrement.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null) {
                    if (getActivity() != null) {
                        final String time = Utility.makeShortTimeString(getActivity(), position / 1000);
                        final String totalTime = Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000);
                        txtElapsedTime.setText(time + " of " + totalTime);
                    }
                }
            }
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // The next refresh aims halfway into the following second: at 12,300 ms it waits
                // 1500 - 300 = 1200 ms and runs again at 13,500 ms.
                long nextRefresh = 1500 - position % 1000;
                if (overflowcounter < 0  && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, (int) nextRefresh);
                }
            }
        }
    };

    /**
     * Marks the tap so the art is not reloaded, then toggles playback after 300 ms.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            duetoplaypause = true;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }

    @Override
    public void onMetaChanged() {
        updateSongDetails();

    }

    @Override
    public void onPlaylistChanged() {

    }

    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    @Override
    public void restartLoader() {

    }

    /**
     * Default Bluetooth adapter, fetched in onCreateView.
     */
    private BluetoothAdapter mBtAdapter;
}
