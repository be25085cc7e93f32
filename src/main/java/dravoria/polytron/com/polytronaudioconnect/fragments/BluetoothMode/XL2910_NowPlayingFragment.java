/*
 * Shows the now-playing screen for Bluetooth mode, combining local playback state from MusicPlayer
 * with device state reported in byte messages. Button presses send command constants through
 * DarkModeActivity.sendmessage. Replies arrive as "sendingmessage" broadcasts whose byte payload
 * readMSG decodes to move the volume bar, switch the mute, bass and surround icons, store the
 * equalizer index, or finish the activity when the device reports another mode. Track text, play
 * state and the repeat icon are refreshed from MusicPlayer in updateSongDetails, which the host
 * reaches through onMetaChanged. A self-rescheduling runnable keeps the circular seek bar in step,
 * and navigation buttons finish the host with RESULT_OK plus an extra telling the caller what to
 * do next.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import dravoria.polytron.com.polytronaudioconnect.utils.ImageUtils;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The host reaches this screen through the MusicStateListener callbacks. Because of the casts in
 * setMusicStateListener and initComponents, the host activity must be a BasicActivity, and also an
 * AppCompatActivity when the layout has a toolbar.
 */
public class XL2910_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Used as the log tag and as the second argument of every sendmessage call in this class,
     * except the popup's tone-control request, which passes "EQ".
     */
    private static String CT_NOW_PLAYING = "XL2910_NowPlayingFragment";
    ImageView imvAlbumArt;
    ImageButton btnPlayPause;
    ImageButton btnNext, btnPrevious, btnRepeat, btnMute, btnEq,
            btnBack, btnHome, btnVolumeUp, btnVolumeDown, btnBazzoke, BtnSurrond, btnPopupMenu;
    TextView elapsedtime;
    TextView songartist;
    Dialog dialog;
    TextView txtSongTitle, txtSongAlbum;
    CircularSeekBar mProgress;
    /**
     * Checked by mUpdateProgress before it reschedules itself; onResume sets it back to false.
     */
    boolean fragmentPaused = false;
    /**
     * Static, so every instance shares it; this class only reads it for log output.
     */
    public static boolean isPlayPauseAnimating;
    private int mute;
    /**
     * Last known volume level. The drag handler writes it while the user moves the bar, and
     * readMSG writes it when the device reports its volume; the drag handler compares against it
     * so that only changed levels are sent.
     */
    private int volumeNow;
    private SeekBar seekbar_volume;
    private AudioManager audioManager;
    private RelativeLayout ptmInfo;
    private BluetoothAdapter mBtAdapter;
    /**
     * Equalizer index from the last equalizer message read in readMSG. openDialog passes it plus
     * one to the list adapter, so before any report it is 0 and the adapter gets 1.
     */
    private int eq_now;
    private FiraPopupMenu firaPopupMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Device replies arrive as broadcasts with this action. The receiver is registered as not
        // exported, so only broadcasts from this app reach it; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View view = inflater.inflate(R.layout.fragment_xl2910_nowplaying, container, false);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        btnEq = view.findViewById(R.id.equalizer);
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });
        // Back finishes without calling setResult, so the caller gets whatever result was set
        // earlier, or RESULT_CANCELED if none was set.
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home returns RESULT_OK with gohome=true and closes with the slide-to-right exit
                // animation.
                Intent in = new Intent();
                in.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, in);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each time the menu opens, it asks the device for its tone-control state. Any
                // equalizer reply comes back through broadcastReceiver into readMSG, which stores
                // it in eq_now.
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts the fixed popup width of 244 dp to pixels for the current screen; at a
                // display density of 2.0 this gives 488 px.
                int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        244, getResources().getDisplayMetrics());
                // A new menu is built on every click, and the field keeps the latest one so
                // onDestroy can dismiss it.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, dp);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent in = new Intent();
                        // Positions follow the order of the addMenuItem calls above: 0 is change
                        // device and 1 is turn off. Any other position does nothing.
                        switch (position) {
                            case 0:
                                // Sets the shared FROMCHANGEDEVICE flag before returning
                                // changedevice=true. Unlike the other exits, this one passes the
                                // slide animation as the enter animation.
                                Constans.FROMCHANGEDEVICE = true;
                                in.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, in);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                // Calls MusicPlayer.pausePlaySong before reporting turnoff=true to
                                // the caller.
                                MusicPlayer.pausePlaySong();
                                in.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, in);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                        }
                    }

                    // No-argument overload required by the listener interface; this menu has
                    // nothing to do in it.
                    @Override
                    public void onMenuItemClick() {

                    }
                });

                firaPopupMenu.show();
            }
        });
        // Must run after inflation, because initComponents looks up views in the inflated layout
        // and setMusicStateListener needs the attached activity.
        setMusicStateListener();
        initComponents(view);
        // The volume-status and bass-light requests go out only after initComponents has found the
        // views that their replies update in readMSG.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the equalizer dialog when the screen pauses, so it is not left showing over a
        // paused activity.
        if (dialog != null)
            dialog.dismiss();
    }

    public void openDialog() {
        // Builds a fresh dialog on each call; the field always points to the newest one, which is
        // the one onPause dismisses.
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        // Ini hanya static list saja
        String[] equalizerList = Constans.LIST_EQUALIZER_XL2910;
        // The adapter receives the dialog itself and eq_now + 1 as the marked entry. The marked
        // entry reflects device state only after an equalizer message has arrived.
        EqualizerListAdapter equalizerListAdapter = new EqualizerListAdapter(dialog, equalizerList, eq_now + 1);
        ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(equalizerListAdapter);
        dialog.show();
    }

    /**
     * Looks up every view that readMSG and the update methods touch, then attaches the listeners.
     * It ends with setSongDetails, which fills in the track info and starts the progress loop.
     */
    public void initComponents(View view) {
        imvAlbumArt = view.findViewById(R.id.album_art);
        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        txtSongTitle = view.findViewById(R.id.song_title);
        txtSongAlbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        mProgress = view.findViewById(R.id.circular_seekbar);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        btnBazzoke = view.findViewById(R.id.bazzoke);
        BtnSurrond = view.findViewById(R.id.surround);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);

        // Tapping the album art shows the info panel. Tapping the panel hides it with GONE, so it
        // takes no layout space.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
        txtSongTitle.setSelected(true);
        // Progress values from 0 to 30 are sent to and received from the device as volume levels
        // without any scaling.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While the finger is down, flagVolume is false, so readMSG stores incoming
                // volumes without moving the thumb. After release the code waits 500 ms, turns the
                // flag back on and resends the final position, so the device ends on the level the
                // user left.
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the level differs from volumeNow. Move events that stay
                        // on level 12 send nothing; reaching 13 sends a single setVolume with 13,
                        // cast to char.
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the event unconsumed, so the SeekBar still handles it and
                // moves its own thumb.
                return false;
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute icon is not changed here; it changes only when readMSG receives the
                // device's mute state.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the shared Constans.BAZZOKE value to 0 before sending. The on/off icon
                // follows the device's reply in readMSG.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, CT_NOW_PLAYING);
            }
        });

        BtnSurrond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, CT_NOW_PLAYING);
            }
        });

        // The two volume buttons send fixed commands and leave volumeNow alone. The bar moves only
        // when a volume reply reaches readMSG.
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Only layouts that contain a toolbar get an action bar. The host must then be an
        // AppCompatActivity for the cast to succeed.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Fills in the track details, hooks up seeking, next/previous and repeat. Each button is
     * null-checked, so the method works with layouts that lack any of them.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The skip runs 200 ms after the tap, posted on the main thread.
                    new Handler().postDelayed(new Runnable() {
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
                    // Same 200 ms delay as next. previous receives the activity and false as its
                    // arguments.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);

                }
            });
        }

        // The repeat click listener is attached inside updateRepeatState, so the button does
        // nothing until this call.
        updateRepeatState();
    }

    private boolean duetoplaypause = false;

    /**
     * Chooses the icon from MusicPlayer's repeat and shuffle modes and falls back to ic_repeat_off
     * for any other combination, for example repeat 0, or repeat 2 with shuffle 3.
     */
    public void updateRepeatState() {
        if (btnRepeat != null && getActivity() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);
            if (getActivity() != null) {
                // repeat mode 2 = repeat all, 1 = repeat current; shuffle mode 0 = none, 1/2 = shuffling
                if (MusicPlayer.getRepeatMode() == 2) {
                    if (MusicPlayer.getShuffleMode() == 0)
                        drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                    else if (MusicPlayer.getShuffleMode() == 1
                            || MusicPlayer.getShuffleMode() == 2)
                        drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                } else if (MusicPlayer.getRepeatMode() == 1) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
                }
                Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());

                btnRepeat.setImageDrawable(drawable);
                // A click cycles the mode and calls this method again, which redraws the icon and
                // sets a new listener of the same kind.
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

        // PlayPauseOnClick sets duetoplaypause, so the update that follows a play/pause tap skips
        // reloading the album art. The flag is cleared just after, so only that one update skips
        // it.
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // The album art URI comes from the current album id. Loaded images are cached in
                // memory, and the blank cover is shown when loading fails.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(),
                        imvAlbumArt, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.ic_blankcover)
                                .build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageLoader.getInstance().loadImageSync("drawable://2131231059");
                            }
                        });
            }
        }
        duetoplaypause = false;
        if (btnPlayPause != null)
            updatePlayPauseButton();
        if (txtSongTitle != null)
            txtSongTitle.setText(MusicPlayer.getTrackName());
        if (txtSongAlbum != null)
            txtSongAlbum.setText(MusicPlayer.getAlbumName());

        if (songartist != null) songartist.setText(MusicPlayer.getArtistName());

        if (mProgress != null) {
            // The maximum is the track duration, in the same unit mUpdateProgress uses for
            // progress, which lets the seek listener pass progress straight to MusicPlayer.seek.
            mProgress.setMax((int) MusicPlayer.duration());
            // Any pending progress runs are removed before a new one is posted 10 ms later, so
            // repeated metadata updates do not stack extra loops.
            if (mUpdateProgress != null)
                mProgress.removeCallbacks(mUpdateProgress);
            mProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        // The icon shows the action a tap will take: the pause icon while playing, the play icon
        // otherwise.
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }


    /**
     * Runs the blur on an AsyncTask background thread instead of the caller's thread.
     */
    public void doAlbumArtStuff(Bitmap bitmap) {
        new setBlurredAlbumArt().execute(bitmap);
    }

    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        MusicPlayer.isPlaying();
    }

    /**
     * True when readMSG may move the volume bar. It is false from touch-down until 500 ms after
     * the finger lifts.
     */
    private boolean flagVolume = true;

    /**
     * Bytes 3 and 4 select the message kind and sub-kind, and bytes 5 and 6 carry the values. Java
     * bytes are signed, so kinds are compared as negative ints. Any exception inside the try is
     * swallowed, which leaves the screen as it was for that message.
     */
    public void readMSG(byte[] buffer) {
        Log.e("EQualizer", DarkModeActivity.bytesToHex(buffer));
        int type = buffer[3];
        int mode = buffer[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (type == -117) + " : " + (mode == 11) + " : " + (mode == 5));

        try {
            // -117: volume / sound status, -124: equalizer, -127: device mode
            if (type == -117 && mode == 5) {
                // Byte 5 is the mute state and byte 6 the volume level. Both are stored even while
                // the user drags, but the bar follows only when flagVolume allows.
                int valmute = DarkModeActivity.hexToInt(buffer[5]);
                int valvol = DarkModeActivity.hexToInt(buffer[6]);
                mute = valmute;
                volumeNow = valvol;
                if (flagVolume) {
                    seekbar_volume.setProgress(valvol);
                }
                Log.e(CT_NOW_PLAYING, "Mute : " + valmute);
                // Zero shows the normal volume icon; any other value shows the muted icon.
                if (valmute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (type == -117 && mode == 11) {
                int bazOff = DarkModeActivity.hexToInt(buffer[5]);
                int sorrOff = DarkModeActivity.hexToInt(buffer[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bazOff);
                Log.e(CT_NOW_PLAYING, "readMSG Surrond: " + sorrOff);
                // Zero shows the bass-off icon; any other value shows the on icon.
                if (bazOff == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                // Only 0 and 1 change the surround icon; other values leave it as it was.
                if (sorrOff == 0) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_off);
                } else if (sorrOff == 1) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (type == -124 && mode == 6 || type == -124 && mode == 5) {
                int cureq = DarkModeActivity.hexToInt(buffer[5]);
                eq_now = cureq;
                Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);
            }

            // This test sits outside the chain above but needs type -127, so it never overlaps
            // with it. Sub-kinds 2 and 3 treat byte 5 the same way: 3 keeps the screen open, 17
            // returns turnoffnowplaying=true, and any other value, such as 1, returns mode=1 and
            // finishes.
            if (type == -127 && mode == 2) {
                int val = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + val);
                Intent in = new Intent();
                if (val != 3) {
                    if (val == 17) {
                        in.putExtra("turnoffnowplaying", true);
                    } else {
                        in.putExtra("mode", val);
                    }
                    getActivity().setResult(Activity.RESULT_OK, in);
                    getActivity().finish();
                }
            } else if (type == -127 && mode == 3) {
                int val = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + val);
                Intent in = new Intent();
                if (val != 3) {
                    if (val == 17) {
                        in.putExtra("turnoffnowplaying", true);
                    } else {
                        in.putExtra("mode", val);
                    }
                    getActivity().setResult(Activity.RESULT_OK, in);
                    getActivity().finish();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only user drags seek. The setProgress calls made by mUpdateProgress arrive with fromUser
     * false and are ignored.
     */
    private void setSeekBarListener() {
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        MusicPlayer.seek(progress);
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

    /**
     * Redraws the seek bar and elapsed time from MusicPlayer.position(), then posts itself again
     * while playback continues.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();
            if (mProgress != null) {
                mProgress.setProgress((int) position);
                if (elapsedtime != null) {
                    if (getActivity() != null) {
                        // Position and duration are divided by 1000 before formatting; for
                        // example, 65,000 and 180,000 become 65 and 180 for the two halves of "x
                        // of y".
                        elapsedtime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                    }
                }
            }
            // The counter starts at 0 and changes only here: it drops on every run and rises only
            // on reschedule. It is therefore at most -1 at the test, so whether the loop continues
            // depends on isPlaying and fragmentPaused.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // The delay is 1500 minus the sub-second part of the position. At 12,300 the
                // remainder is 300, so the next run comes 1,200 later; for non-negative positions
                // the delay lies between 501 and 1500.
                int remaining = (int) (1500 - (position % 1000));
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    mProgress.postDelayed(mUpdateProgress, remaining);
                }
            }
        }
    };
    int overflowcounter = 0;

    /**
     * Runs for each "sendingmessage" broadcast and passes its databuff byte array to readMSG. The
     * title extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String contents = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + contents);
            byte[] buffer = intent.getByteArrayExtra("databuff");
            readMSG(buffer);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView. The last popup menu is dismissed as well.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears fragmentPaused and starts the progress loop 10 ms later.
        fragmentPaused = false;
        if (mProgress != null)
            mProgress.postDelayed(mUpdateProgress, 10);
    }

    @Override
    public void onMetaChanged() {
        // The host calls this on metadata changes. After a play/pause tap, the duetoplaypause flag
        // makes this update skip the album art.
        updateSongDetails();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * The host must be a BasicActivity, otherwise this cast throws a ClassCastException.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable drawable = null;
            try {
                // If blurring throws, the stack trace is printed and the task returns null.
                drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], getActivity(), 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
        }
    }

    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Marks the next metadata update as caused by play/pause, then toggles playback 300 ms
            // later on the main thread.
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);

        }
    }

}
