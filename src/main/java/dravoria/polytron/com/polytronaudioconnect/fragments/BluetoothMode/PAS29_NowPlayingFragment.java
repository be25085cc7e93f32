/*
 * Runs the now-playing screen for Bluetooth playback. It shows the current track's title, album,
 * artist, art and elapsed time from the static MusicPlayer API, and sends play/pause, skip, repeat
 * and seek requests back to it. The fragment registers itself as the host BasicActivity's
 * MusicStateListener, so onMetaChanged re-reads everything through updateSongDetails, while
 * mUpdateProgress keeps repainting the circular seek bar. Device replies arrive as
 * "sendingmessage" broadcasts whose byte payload readMSG decodes; some of these replies, like the
 * back, home and change-device actions, finish the host activity with a result Intent whose extras
 * tell the caller what happened. The receiver is registered in onCreateView and released in
 * onDestroy, the settings observer in onCreateView and onDestroyView.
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

/**
 * Implements MusicStateListener so the host activity can push player changes; of its callbacks
 * only onMetaChanged does work here.
 */
public class PAS29_NowPlayingFragment extends Fragment implements MusicStateListener {

    CircularSeekBar circularSeekBarProgress;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnPlayPause;
    ImageButton btnBack, btnHome, btnPopupMenu;
    ImageView imvAlbumArt;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    TextView txtElapsedTime;

    /**
     * Checked by mUpdateProgress before it reposts itself; onResume clears it.
     */
    boolean fragmentPaused = false;

    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    private BluetoothAdapter mBtAdapter;

    private RelativeLayout ptmInfo;

    /**
     * Set by a play/pause tap so the next updateSongDetails call skips the album art load once;
     * that call resets it.
     */
    private boolean duetoplaypause = false;
    /**
     * Lowered by one on every mUpdateProgress run and raised again only when the run reposts
     * itself; see the trace there.
     */
    int overflowcounter = 0;

    private FiraPopupMenu firaPopupMenu;

    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hardware volume keys change the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Only broadcasts with the "sendingmessage" action reach broadcastReceiver, and
        // registering it as not exported limits senders to this app.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        View view = inflater.inflate(R.layout.fragment_pas29_nowplaying, container, false);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without setting a result and slides the screen out to the right.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home finishes with RESULT_OK and "gohome" true, which the caller can read from
                // the result Intent.
                Intent mIntent = new Intent();
                mIntent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, mIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                // Each time the menu opens, the get_tonecontrol command with the "EQ" tag is sent
                // to the device through DarkModeActivity before the popup is built.
                DarkModeActivity.sendmessage (Constants.get_tonecontrol, "EQ");

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The popup width is 244 dp converted to pixels for this screen's density; at a
                // density of 2.0 that is 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent mIntent = new Intent();

                        switch (position){
                            case 0:
                                // Position 0 is the only item added above. It raises the shared
                                // Constans.FROMCHANGEDEVICE flag before finishing, and the result
                                // carries "changedevice" true.
                                Constans.FROMCHANGEDEVICE = true;
                                mIntent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, mIntent);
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


        // Needs the fragment attached. The host is cast to BasicActivity, so any other host throws
        // ClassCastException here.
        setMusicStateListener();

        initComponents(view);

        // On creation the fragment sends the volstatus and set_bazzlight commands to the device,
        // both tagged with this fragment's name.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // The system-settings observer is registered only when DarkModeActivity.isSPP is false;
        // the true argument also covers every URI under Settings.System.
        if (!DarkModeActivity.isSPP){
            mSettingContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingContentObserver);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(dialog !=null ) dialog.dismiss();
    }

    /**
     * Every lookup uses the given view, so this must run after inflation. It binds the controls
     * first, then setSongDetails fills them.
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

        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap schedules its own hide five seconds later, and earlier timers are not
                // cancelled: tapping at 0 s and again at 3 s still hides the panel at 5 s.
                Handler handleHideInfo = new Handler();
                if(ptmInfo.getVisibility() != RelativeLayout.VISIBLE) {
                    ptmInfo.setVisibility(RelativeLayout.VISIBLE);
                }
                handleHideInfo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(RelativeLayout.GONE);
                    }
                }, 5000); // 5000ms delay
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the panel hides it at once; a pending timer later just sets GONE again.
                view.setVisibility(View.GONE); // Hide it on any click inside ptmInfo
            }
        });



        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present it becomes the support action bar
        // with an up arrow and a fixed title, which requires an AppCompatActivity host.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }

        setSongDetails();

    }

    /**
     * Refreshes the display first, then wires the seek, skip and repeat controls. Calling it again
     * replaces those listeners rather than adding more.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The skip request runs 200 ms after the tap on the main thread's looper;
                    // previous uses the same delay.
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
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

                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        public void run() {
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);


                }
            });
        }
        updateRepeatState();
    }

    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            // Starts from the repeat-off icon. It stays when repeat mode is neither 1 nor 2, or
            // when mode 2 comes with a shuffle value outside 0 to 2.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);

            if (getActivity() != null) {
                // Repeat mode 2 = all, 1 = current; shuffle mode 0 = none, 1/2 = shuffling
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                        drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
                }

                Log.e("RM", MusicPlayer.getRepeatMode()+" + "+MusicPlayer.getShuffleMode());
                btnRepeat.setImageDrawable(drawable);
                // Each tap cycles the player's repeat mode and then redraws by calling this method
                // again, which installs this same listener anew.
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

    public void updateSongDetails() {
        // Only the art load is skipped after a play/pause tap; the text, the button and the
        // progress below are always refreshed.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // Art is cached in memory and falls back to grfx_blank_music when the URI built
                // from MusicPlayer.getAlbumId() fails to load; the listener callbacks do nothing.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.grfx_blank_music).build();

                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(
                        MusicPlayer.getAlbumId()).toString(), imvAlbumArt, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }
                        }
                );
            }
        }
        // Reset right away, so a tap affects only one refresh.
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
            // The maximum becomes the track duration, the same scale MusicPlayer.position uses, so
            // mUpdateProgress fills the circle in proportion to position.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Any queued update is removed before posting, so this path never stacks a second
                // progress loop; the first repaint runs 10 ms later.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseFloatingButton() {
        // Shows the pause icon while playing and the play icon otherwise; callers check that
        // btnPlayPause is non-null first.
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Raised at tap time, before the toggle itself runs 300 ms later.
            duetoplaypause = true;
            Handler handler1 = new Handler();

            handler1.postDelayed(new Runnable() {
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);

        }
    }

    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes flagged fromUser reach MusicPlayer.seek; the value is on the
                    // duration scale set in updateSongDetails.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when an observer was registered, and clears the field so a second call
        // does nothing.
        if (mSettingContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingContentObserver);
            mSettingContentObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreateView and closes any popup still showing.
        requireContext().unregisterReceiver(broadcastReceiver);
        if(firaPopupMenu!=null) firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Restarts the progress loop 10 ms after resuming. Unlike updateSongDetails, it does not
        // remove a callback already queued.
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // Each metadata change redraws the whole screen, including the art unless a play/pause tap
        // just set duetoplaypause.
        updateSongDetails();
    }

    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    private AudioManager audioManager;

    private SettingContentObserver mSettingContentObserver;

    /**
     * The observer delivers on the given Handler, fetches its own AudioManager and ignores changes
     * it caused itself; its onChange has no body.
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
     * Last EQ value that readMSG decoded from byte 5 of a matching reply.
     */
    private int eq_now;

    private BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));

            // The reply bytes travel under the "databuff" extra. A missing extra gives null, which
            // readMSG ignores.
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    // Parses a device response: byte 3 is the command group, byte 4 the sub-command, byte 5 onward the payload
    public void readMSG(byte[] rsp) {
        // Replies shorter than five bytes are dropped. A five- or six-byte reply that matches a
        // branch reading rsp[5] or rsp[6] throws an index exception, which the empty catch
        // swallows, and all later checks are skipped.
        if (rsp == null || rsp.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(rsp));

     byte msb = rsp[3];
     byte lsb = rsp[4];
     Log.e(CT_NOW_PLAYING, "readMSG: " + (msb == (byte)0x8B) + " : " + (lsb == (byte) 0x0B) + " : " + ((lsb == (byte) 0x05)));
    try {
        // Two if-chains run in turn. This one handles group 0x8B and EQ replies, the next handles
        // group 0x81 mode replies, so one message can match a branch in each. This branch only
        // logs the first payload byte.
        if (msb == (byte)0x8B  && lsb == (byte) 0x05) {
            int ON = DarkModeActivity.hexToInt(rsp[5]);
            int OFF = DarkModeActivity.hexToInt(rsp[6]);
            Log.e(CT_NOW_PLAYING, "Mute : " + ON);
        }

        else if (msb == (byte)0x8B  && lsb == (byte) 0x0B)

        {
            int BAR = DarkModeActivity.hexToInt(rsp[5]);
            int STAND = DarkModeActivity.hexToInt(rsp[6]);

        }

        else if((msb == (byte)0x84  && lsb == (byte) 0x06) || ((lsb == (byte) 0x05)))
        {
            eq_now = DarkModeActivity.hexToInt(rsp[5]);
            Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);
        }

        // Sub-commands 0x02 and 0x03 act the same way: mode 0x03 keeps the screen open, 0x11
        // finishes with "turnoffnowplaying" true, and any other value finishes with that value
        // under "mode".
        if((msb == (byte)0x81 && lsb == (byte) 0x02)){
            int mode = DarkModeActivity.hexToInt(rsp[5]);
            Log.e(CT_NOW_PLAYING, "readMSG1: " + mode);
            Intent mIntent = new Intent();
            switch (mode){
                case 0x03 :
                    break;
                case 0x11 : mIntent.putExtra("turnoffnowplaying", true);
                    // If the fragment is detached, getActivity returns null and the resulting
                    // exception is caught below.
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();
                    break;
                default: mIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();
                    break;
            }
        }else if((msb == (byte)0x81 && lsb == (byte) 0x03)){
            int mode = DarkModeActivity.hexToInt(rsp[5]);
            Log.e(CT_NOW_PLAYING, "readMSG2: " + mode);
            Intent mIntent = new Intent();
            switch (mode){
                case 0x03 :
                    break;
                case 0x11 : mIntent.putExtra("turnoffnowplaying", true);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();
                    break;
                default: mIntent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, mIntent);
                    getActivity().finish();
                    break;
            }
        }
    }catch (Exception e){}
    }

    /**
     * Repaints the position and the "elapsed of total" text, then reposts itself only while
     * playing.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    // Both times are divided by 1000 before formatting: a position of 65000 with a
                    // duration of 180000 passes 65 and 180 to makeShortTimeString.
                    txtElapsedTime.setText(Utility.makeShortTimeString(
                            getActivity(), position / 1000) + " of "
                            + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            // Starting from 0, a playing run goes to -1 and back to 0 when it reposts. A run while
            // not playing leaves -1, and a later playing run still reposts, since any negative
            // value passes the check.
            overflowcounter=overflowcounter-1;
            if (MusicPlayer.isPlaying()) {
                // The next run aims half a second into the following second: at position 2300 the
                // delay is 1500 - 300 = 1200, so it fires near 3500. The delay always lies between
                // 501 and 1500.
                long remaining = 1500 - (position % 1000);
                if(overflowcounter<0){
                    if(!fragmentPaused){
                        overflowcounter=overflowcounter+1;
                        circularSeekBarProgress.postDelayed(mUpdateProgress, remaining);
                    }
                }

            }
        }
    };
}
