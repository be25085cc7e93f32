/*
 * Shows the Bluetooth-mode now-playing screen. It displays the title, album, artist, album art and
 * a circular progress bar, with play, next, previous and repeat controls driven through the static
 * MusicPlayer calls. It also has buttons that send bazzoke, surround and tone-control commands
 * through DarkModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts, and
 * readMSG decodes them to update icons, remember the equalizer index, or close the host activity
 * with a result. onCreateView registers the receiver and wires the views, and initComponents leads
 * into setSongDetails and updateSongDetails, which start the self-rescheduling mUpdateProgress
 * loop.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ListView;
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
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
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
 * Implements MusicStateListener so the host activity can push metadata changes here;
 * onPlaylistChanged and restartLoader do nothing in this class.
 */
public class PAS22_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Used both as the log tag and as the sender tag passed with most sendmessage calls.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    RelativeLayout ptmInfo;
    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;
    ImageButton btnPlayPause;
    ImageView imvAlbumArt;
    ImageButton btnNext;
    ImageButton btnPrevious;
    ImageButton btnRepeat;
    TextView txtElapsedTime;
    CircularSeekBar circularSeekBarProgress;

    ImageButton btnHome, btnBack, btnBazzoke, btnSurround, btnEq;

    FiraPopupMenu firaPopupMenu;
    ImageButton btnPopupMenu;

    private static boolean isPlayPauseAnimating = false;
    private AudioManager audioManager;
    Dialog dialog;

    /**
     * Checked by mUpdateProgress before it reschedules itself; onResume sets it back to false.
     */
    private boolean fragmentPaused = false;
    /**
     * Set by a play/pause click so the next updateSongDetails call skips reloading the album art;
     * that same call clears it again.
     */
    private boolean duetoplaypause = false;
    private int overflowcounter = 0;
    /**
     * Last equalizer index read from a 0x84 reply; it stays 0 until such a reply arrives, and
     * openDialog passes it plus one to the adapter.
     */
    private int eq_now;
    private SettingContentObserver settingContentObserver;


    /**
     * Decodes one device reply: byte 3 is read as the command id, byte 4 as the sub-command, and
     * the values start at byte 5. data must be non-null and hold at least five bytes, because
     * indexes 3 and 4 are read before the try block. A buffer too short for the values read inside
     * the try throws, the exception is caught and ignored, and the screen stays unchanged.
     */
    public void readMSG(byte[] data) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));

        byte CID = data[3];
        byte AUCMD = data[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (CID == (byte) 0x8B) + " : " + (AUCMD == 0x0B) + " : " + (AUCMD == 0x05));

        try {
            if (CID == (byte) 0x8B && AUCMD == 0x0B) {
                int bassoke = DarkModeActivity.hexToInt(data[5]);
                int light = DarkModeActivity.hexToInt(data[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bassoke);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);
                Log.e(CT_NOW_PLAYING, "readMSG() returned: " + bassoke);
                // Any nonzero value shows the bazzoke icon as on.
                if (bassoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                // Only the values 0 and 1 change the surround icon; any other value leaves it as
                // it is.
                if (light == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (light == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (CID == (byte) 0x84 && AUCMD == 0x06 || CID == (byte) 0x84 && AUCMD == 0x05) {
                eq_now = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);
            }

            // A mode reply closes this screen with one of three outcomes. Value 17 returns
            // turnoffnowplaying, value 3 returns early and leaves the screen open, and any other
            // value is returned as the mode extra, so a 5 gives mode=5 to whoever started the host
            // activity.
            if ((CID == (byte) 0x81 && AUCMD == 0x02)) {
                int input = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + input);
                Intent resultIntent = new Intent();
                switch (input) {
                    case 17:
                        resultIntent.putExtra("turnoffnowplaying", true);
                        break;
                    case 0x03:
                        return;
                    default:
                        resultIntent.putExtra("mode", input);
                }
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
                return;
            }

            // Handled exactly like the 0x02 reply above, but for sub-command 0x03.
            if ((CID == (byte) 0x81 && AUCMD == 0x03)) {
                int btmode = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + btmode);
                Intent resultIntent = new Intent();
                switch (btmode) {
                    case 17:
                        resultIntent.putExtra("turnoffnowplaying", true);
                        break;
                    case 0x03:
                        return;
                    default:
                        resultIntent.putExtra("mode", btmode);
                        break;
                }
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Receives device replies sent under the sendingmessage action and hands their databuff bytes
     * to readMSG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));

            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Sets up audio and the reply receiver, inflates the layout and wires the top-bar buttons. It
     * then registers with the host and binds the playback views, and finally asks the device for
     * its current state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Hardware volume keys adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Registered here and unregistered only in onDestroy; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from within this app.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View v = inflater.inflate(R.layout.fragment_pas22_nowplaying, container, false);

        btnBack = (ImageButton) v.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setting a result, unlike Home and change device, which
                // both return an extra the caller can act on.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_top_to_down);
            }
        });
        btnHome = (ImageButton) v.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = (ImageButton) v.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                // Opening the menu also asks the device for its tone-control state, tagged EQ.
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                // 244 dp is converted to pixels for the popup's maximum width, so a screen with
                // density 2.0 gets 488 px.
                int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, maxWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Only item 0, change device, is added; it sets the shared
                        // FROMCHANGEDEVICE flag before returning changedevice to the caller.
                        switch (position) {
                            case 0:
                                Intent resultIntent = new Intent();
                                Constans.FROMCHANGEDEVICE = true;
                                resultIntent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, resultIntent);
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
        // The listener is registered before the views are bound; updateSongDetails checks each
        // view for null, so an early onMetaChanged does not reach an unbound field.
        setMusicStateListener();
        initComponents(v);

        // Status requests are sent each time the view is created, tagged with this fragment's
        // name.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);

        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // The settings observer is registered only when not connected over SPP, and it is
        // unregistered in onDestroyView.
        if (!DarkModeActivity.isSPP) {
            settingContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingContentObserver);
        }
        return v;
    }

    /**
     * Ignores notifications caused by itself, and its onChange takes no action.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the SPP case, where no observer was registered, and clearing the
        // field stops a later call from unregistering the same observer twice.
        if (settingContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(settingContentObserver);
            settingContentObserver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the equalizer dialog from staying on screen while the fragment is
        // not in front.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a new dialog on each tap, listing Constans.LIST_EQUALIZER; the field keeps only the
     * latest dialog for onPause and onDestroy to dismiss.
     */
    public void openDialog() {

        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] listData = Constans.LIST_EQUALIZER;
        ListView listView = dialog.findViewById(R.id.list);
        // The adapter gets the index shifted by one, so with eq_now at 2 it receives 3.
        EqualizerListAdapter adapter = new EqualizerListAdapter(dialog, listData, eq_now + 1);
        listView.setAdapter(adapter);
        dialog.show();
    }


    /**
     * Binds the playback views by id and attaches their click handlers. It then sets up the
     * toolbar if the layout has one and fills in the song details.
     */
    public void initComponents(View v) {
        imvAlbumArt = (ImageView) v.findViewById(R.id.album_art);
        btnNext = (ImageButton) v.findViewById(R.id.next);
        btnPrevious = (ImageButton) v.findViewById(R.id.previous);
        btnRepeat = (ImageButton) v.findViewById(R.id.repeat);
        txtSongTitle = (TextView) v.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) v.findViewById(R.id.song_album);
        txtSongArtist = (TextView) v.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) v.findViewById(R.id.song_elapsed_time);


        btnPlayPause = (ImageButton) v.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());

        circularSeekBarProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);
        btnBazzoke = (ImageButton) v.findViewById(R.id.bazzoke);
        btnSurround = (ImageButton) v.findViewById(R.id.surround);
        btnEq = (ImageButton) v.findViewById(R.id.equalizer);

        ptmInfo = (RelativeLayout) v.findViewById(R.id.ptm_info);

        // Each tap posts its own 5-second hide, so with taps at 0 s and 3 s the panel is hidden at
        // 5 s, not at 8 s.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        txtSongTitle.setSelected(true);
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_NOW_PLAYING);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, CT_NOW_PLAYING);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // Only a layout that includes a toolbar gets an action bar with up navigation and a title;
        // the host must be an AppCompatActivity for the cast to succeed.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Refreshes the display and hooks up seeking, then wires next, previous and repeat; each
     * listener block is skipped when its view is missing.
     */
    private void setSongDetails() {

        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous run 200 ms after the tap, on the main thread's looper.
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
        updateRepeatState();
    }

    /**
     * Picks the repeat icon from MusicPlayer's repeat and shuffle modes. Repeat 2 shows repeat on
     * with shuffle 0, and shuffle on with shuffle 1 or 2. Repeat 1 shows repeat once, and anything
     * else keeps repeat off. Nothing happens while the fragment is detached from an activity.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity()!=null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity()!=null) {
                switch (MusicPlayer.getRepeatMode()) {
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
                // Each click cycles the mode and calls this method again, which redraws the icon
                // and replaces this same listener.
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
     * Reloads the album art unless the update follows a play/pause click, then refreshes the
     * play/pause icon and the text. It also sets the bar's maximum to the track duration and
     * restarts the progress loop.
     */
    public void updateSongDetails() {
        if (!duetoplaypause && imvAlbumArt != null) {
            String aa = Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString();
            // The art is cached in memory and falls back to a blank music image when it cannot be
            // loaded.
            ImageLoader.getInstance().displayImage(aa, imvAlbumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(R.drawable.grfx_blank_music).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });

        }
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
            // Removing the pending run first means repeated metadata updates restart the queued
            // loop instead of adding another one beside it.
            if (mUpdateProgress != null) {
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Moves the bar, updates the elapsed text, and queues itself again only while music plays.
     * Position and duration are divided by 1000 for the text, so both are treated as milliseconds.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(
                            Utility.makeShortTimeString(getActivity(), position / 1000)
                                    + " of " +
                                    Utility.makeShortTimeString(getActivity(),
                                            MusicPlayer.duration() / 1000));
                }
            }
            // overflowcounter drops by one on each run and rises again only when a next run is
            // queued. With playback stopped it stays lowered and the loop ends until onResume or
            // updateSongDetails posts it again.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // The next run is timed half a second past the next whole second: at position
                // 12,300 the remainder is 700, so the delay is 1,200 ms.
                long remaining = 1000 - (position % 1000);
                if (overflowcounter < 0 )
                    if(!fragmentPaused) {
                    overflowcounter++;
                        circularSeekBarProgress.postDelayed(mUpdateProgress,
                            (int) (remaining + 500));
                    }
            }
        }
    };

    /**
     * Shows pause while playing and play otherwise; callers check btnPlayPause for null before
     * calling.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is set before the delayed toggle so that the details refresh which follows
            // keeps the current album art.
            duetoplaypause = true;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The toggle runs 300 ms after the tap.
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }

    /**
     * Only changes flagged as coming from the user seek the player, to the bar's progress value.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        MusicPlayer.seek(progress);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the popup and dialog are dismissed too, so
        // neither outlives the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            // Restarts the progress loop 10 ms after returning to the screen.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onMetaChanged() {
        // Refreshes the whole display through updateSongDetails.
        updateSongDetails();
    }

    /**
     * Registers this fragment with the host, which must be a BasicActivity for the cast to
     * succeed.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }
}
