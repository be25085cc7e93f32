/*
 * Drives a now-playing screen for a Bluetooth speaker mode. It shows the current track from
 * MusicPlayer and exchanges volume and mode messages with the device through
 * DarkModeActivity.sendmessage. onCreateView registers a broadcast receiver whose byte frames
 * reach readMSG, wires the buttons in initComponents, then asks the device for its volume state.
 * Replies either update the volume bar and mute icon or finish the activity with a result that
 * carries a mode. Track changes arrive through onMetaChanged, which refreshes text, art and the
 * play button and restarts the mUpdateProgress loop that moves the circular seek bar about once a
 * second.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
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
 * Implements MusicStateListener so the host activity can push track changes into this screen.
 */
public class PAS_8B22_NowPlayingFragment extends Fragment implements MusicStateListener {
    private AudioManager audioManager;
    /**
     * overflowcounter is lowered by each progress tick and raised again when that tick reschedules
     * itself. volumeNow holds the last volume read from a device frame, or sent while dragging in
     * SPP mode, so a drag does not resend an unchanged value.
     */
    private int overflowcounter = 0, volumeNow;
    /**
     * While false, volume frames from the device do not move the bar, so a bar under the user's
     * finger is not pulled back. It is set false on touch down and true 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Only read for logging in updatePlayPauseButton.
     */
    private static boolean isPlayPauseAnimating;
    /**
     * Set by a play/pause tap so that the next updateSongDetails skips reloading album art. It is
     * cleared at the end of that call, so only one refresh is affected.
     */
    private boolean duetoplaypause = false;
    private boolean fragmentPaused = false;//if this true then don't call callback from mUpdateProgress
    /**
     * Log tag, also passed to every sendmessage call as the sender name.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    ImageButton btnBack, btnHome, btnPopupMenu;
    //Equalizasi
    ImageButton btnEq, btnSuperbass;

    //Volume
    SeekBar seekBarVolume;
    ImageButton btnVolumeDown, btnVolumeUp;
    ImageButton btnPrevious, btnRepeat;
    ImageButton btnNext, btnPlayPause, btnMute;
    TextView txtSongTitle, txtSongArtist, txtSongAlbum, txtElapsedTime;
    ImageView imvAlbumArt;
    CircularSeekBar circularSeekBarProgress;
    RelativeLayout ptmInfo;
    FiraPopupMenu firaPopupMenu;
    /**
     * Only created and registered outside SPP mode, so it stays null in SPP mode and onDestroyView
     * then skips unregistering.
     */
    private SettingContentObserver mSettingsContentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Routes the hardware volume keys to the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered before the volume status request near the end of this method, so the reply
        // frame has a receiver. RECEIVER_NOT_EXPORTED limits it to broadcasts from inside this
        // app.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View view = inflater.inflate(R.layout.fragment_pas_8b22_nowplaying, container, false);

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes without calling setResult, unlike home and the popup actions,
                // which all attach an extra.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home returns RESULT_OK with a "gohome" extra for the calling activity to act on.
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        //popup menu button
        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is fixed at 244 dp and converted to pixels, so on a screen with
                // density 2.0 it is 488 px.
                int width = 244;
                int width1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
                // A new popup is built on each tap and kept in the field so that onDestroy can
                // dismiss the latest one.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width1);

                //menu items
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                // The order of the addMenuItem calls fixes the positions handled below: 0 is
                // change device, 1 is karaoke and 2 is turn off.
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        switch (position) {
                            case 0:
                                // Sets the static Constans.FROMCHANGEDEVICE flag as well as the
                                // "changedevice" extra before finishing.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.fragment_visible_to_right, 0);
                                break;
                            case 1:
                                //KARAOKE
                                Intent karaoke = new Intent(getContext(), KaraokeActivity.class);
                                // Karaoke opens on top of this screen with request code 1, and
                                // this fragment stays alive underneath.
                                startActivityForResult(karaoke, 1);
                                break;
                            case 2:
                                //TURN OFF
                                MusicPlayer.pausePlaySong();
                                Intent goToMainPage = new Intent();
                                goToMainPage.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, goToMainPage);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            default:
                                break;
                        }
                    }

                    // The no-argument overload is required by the listener interface and has
                    // nothing to do here.
                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });

        // Registers with the host before the views exist. updateSongDetails checks each view for
        // null, so a callback that arrives before initComponents has run does no harm.
        setMusicStateListener();

        initComponents(view);

        //Minta Status Volume
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // Outside SPP mode the phone's own music stream is the volume source, so any change under
        // Settings.System, descendants included, triggers a re-read of that stream.
        if(!DarkModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries a raw frame in the "databuff" extra; the "title" extra is
            // only logged.
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Decodes one frame from the device. Byte 3 is read as the type and byte 4 as the subtype,
     * only three type and subtype pairs are acted on, and any other frame changes nothing.
     */
    public void readMSG(byte[] message){
        byte type = message[3];
        byte typeCase = message[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (type == (byte)-117) + " : " + (typeCase == (byte)0x0B) + " : " + (typeCase == (byte)0x05) );
        try {
            // Volume reply: byte 6 becomes the bar level, and byte 5 picks the mute icon,
            // ic_volume_2 when it is zero and ic_volume_off_2 otherwise. volumeNow is updated even
            // while the user holds the bar, but the bar itself only moves when flagVolume is true.
            if  ((type == (byte)-117) && (typeCase == (byte)0x05)) {
                int volume = DarkModeActivity.hexToInt(message[5]);
                int vol = DarkModeActivity.hexToInt(message[6]);
                volumeNow = vol;
                if(flagVolume) {
                    seekBarVolume.setProgress(vol);
                }
                if (volume == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }

            }
            // Both mode frames treat byte 5 the same way after hexToInt. A value of 3 leaves the
            // screen open, 17 finishes with a "turnoffnowplaying" result, and any other value
            // finishes with that number as the "mode" extra.
            if ((type == (byte)-127) && (typeCase == (byte)0x02)) {
                int volume = DarkModeActivity.hexToInt(message[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + volume);
                Intent intent = new Intent();
                switch (volume) {
                    case 3:
                        break;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        intent.putExtra("mode", volume);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }
            } else if ((type == (byte)-127) && (typeCase == (byte)0x03)) {
                int change = DarkModeActivity.hexToInt(message[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + change);
                Intent intent = new Intent();
                switch (change) {
                    case 3:
                        break;
                    case 17:
                        intent.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        intent.putExtra("mode", change);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * An inner class, so onChange can reach seekBarVolume directly. It takes its own AudioManager
     * from the context it is given.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;
        public SettingContentObserver( Context c, Handler handler ) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false declines notifications caused by this observer itself; onChange
            // ignores selfChange in any case.
            return false;
        }
        @Override
        public void onChange( boolean selfChange ) {
            // Any change under Settings.System lands here, not only volume changes, so the bar is
            // simply re-read from the music stream each time.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(volume);
        }
    }

    public void initComponents(View view) {
        // Views are looked up first because the listeners below, and setSongDetails at the end,
        // depend on these fields being set.
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        btnNext = view.findViewById(R.id.next);
        btnPrevious = view.findViewById(R.id.previous);
        btnRepeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        txtSongTitle = view.findViewById(R.id.song_title);
        txtSongAlbum = view.findViewById(R.id.song_album);
        txtSongArtist = view.findViewById(R.id.song_artist);
        txtElapsedTime = view.findViewById(R.id.song_elapsed_time);
        btnPlayPause = view.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(new PlayPauseOnClick());
        circularSeekBarProgress = view.findViewById(R.id.circular_seekbar);
        btnVolumeDown = view.findViewById(R.id.volume_down);
        btnVolumeUp = view.findViewById(R.id.volume_up);
        seekBarVolume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);

        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent superBassIntent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(superBassIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // Each tap shows the info panel and schedules a hide 5 s later. Earlier timers are not
        // cancelled, so with taps at 0 s and 4 s the panel still hides at 5 s, one second after
        // the second tap.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Handler handlerPTM = new Handler();

                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                handlerPTM.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptmInfo.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Tapping the panel hides it at once; a pending timer then only sets GONE again.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // The device volume range is 0..30; SPP volume commands carry this progress value as a
        // char. Otherwise the bar follows the phone's music stream range.
        seekBarVolume.setMax(DarkModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returns false so the SeekBar still handles the touch itself. A touch listener runs
        // before the bar processes the event, so getProgress during a move reflects the previous
        // event, and the delayed send on touch up carries the final position.
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, 500 ms pass before flagVolume is restored and the final
                        // value is applied. The setVolume message goes out in both modes; only
                        // outside SPP is the phone stream set as well.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                if (!DarkModeActivity.isSPP) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v)
                                            .getProgress(), 0);
                                }
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v)
                                        .getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode a move sends setVolume only when the progress differs from
                        // volumeNow. Dragging from 12 to 14 therefore sends one message for 13 and
                        // one for 14, not one per motion event.
                        if (DarkModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()){
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)
                                        volumeNow), CT_NOW_PLAYING);
                            }

                        } else {
                            // Outside SPP the phone stream follows every move event. Flag 0 means
                            // no system volume panel or sound.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v)
                                    .getProgress(), 0);
                        }

                        break;

                }
                return false;
            }
        });

        //Equalizer Activity
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizerIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In SPP mode the device steps its own volume and reports back through readMSG.
                // Otherwise the phone volume is lowered and the bar is set from the resulting
                // music stream level.
                if(DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );
                }
            }
        });

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors volume down, using volup and ADJUST_RAISE.
                if(DarkModeActivity.isSPP) {
                    DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                }else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View n) {
                // Mute always goes to the device, whether or not SPP mode is on. The icon only
                // changes when a volume frame comes back.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present it becomes the support action bar
        // with an up arrow and a fixed title, which needs an AppCompatActivity host.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }

        // Runs last so that every view it touches is already assigned.
        setSongDetails();
    }

    /**
     * Fills in the track info and starts the progress loop, attaches the seek, next and previous
     * listeners, and draws the repeat button.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous run 200 ms after the tap rather than inside the click.
                    // Each tap posts its own call, so three quick taps make three calls.
                    Handler handler = new Handler();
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
                public void onClick(View view) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.previous(getActivity(), false);
                        }
                    }, 200);

                }
            });

        }
        //Update repeat and shuffle
        updateRepeatState();
    }

    /**
     * Only user drags seek the player. Progress set by mUpdateProgress arrives with fromUser false
     * and is not sent back.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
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
     * Progress loop: moves the circular bar to the player position and writes the elapsed text
     * from position and duration divided by 1000. It reschedules itself only while playing and
     * while the fragment is not paused.
     */
    public Runnable mUpdateProgress = new Runnable() {

        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of "
                            + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            // The decrement here and the increment before reposting cancel out, so a tick that
            // reschedules leaves the counter unchanged. A tick that finds playback stopped leaves
            // it one lower.
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims each tick half a second past a whole second. At position 12,300 the delay
                // is 1500 - 300 = 1200, so the next tick reads about 13,500, and from then on 1500
                // - 500 = 1000 keeps it there.
                int delay = (int) (1500 - (position % 1000));
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, delay);
                }
            }
        }


    };

    /**
     * Called on setup and on every onMetaChanged, and each call restarts the progress loop.
     */
    public void updateSongDetails() {
        // Album art is skipped once after a play/pause tap. Otherwise it loads through ImageLoader
        // from the album id's URI, cached in memory, with ic_blankcover shown on failure.
        if(!duetoplaypause && imvAlbumArt != null) {
            ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(),
                    imvAlbumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });
        }
        duetoplaypause = false;
        if (btnPlayPause != null) {
            updatePlayPauseButton();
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
            // The bar maximum is the track duration cast to int, in the same units as the
            // positions mUpdateProgress feeds it.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Removing pending ticks before posting keeps repeated calls from stacking extra
                // loops.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }

    public void updatePlayPauseButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        // Shows the pause icon while playing and the play icon otherwise, read from isPlaying at
        // the moment of the call.
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Returns early when there is no button or no activity, since getResources needs an attached
     * fragment.
     */
    public void updateRepeatState() {
        if (btnRepeat == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_repeat_off);
        if (getActivity() != null) {
            // Repeat mode 2 shows repeat_on with shuffle 0 and shuffle_on with shuffle 1 or 2, and
            // repeat mode 1 shows repeat_once. Any other combination keeps repeat_off, for example
            // repeat 2 with shuffle 3.
            if (MusicPlayer.getRepeatMode() == 2) {
                if (MusicPlayer.getShuffleMode() == 0) {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_on);
                } else if (MusicPlayer.getShuffleMode() == 1 || MusicPlayer.getShuffleMode() == 2) {
                    drawable = getResources().getDrawable(R.drawable.ic_shuffle_on);
                }
            } else if (MusicPlayer.getRepeatMode() == 1) {
                drawable = getResources().getDrawable(R.drawable.ic_repeat_once);
            }
            Log.e("RM", MusicPlayer.getRepeatMode() + " + " + MusicPlayer.getShuffleMode());
            btnRepeat.setImageDrawable(drawable);
            // Each redraw sets a new click listener that replaces the old one. A tap cycles the
            // repeat mode in MusicPlayer and redraws from the new values.
            btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicPlayer.cycleRepeat();
                    updateRepeatState();
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        // Clearing the field after unregistering keeps a second call from unregistering the
        // observer again.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView and dismisses the most recently built
        // popup, if any.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) firaPopupMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pause flag and restarts the progress ticks. This post adds a tick without
        // removing pending ones first.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    @Override
    public void onMetaChanged() {
        // The host calls this on track changes, which refreshes every part of the screen through
        // updateSongDetails.
        updateSongDetails();
    }

    /**
     * restartLoader and onPlaylistChanged are required by MusicStateListener and do nothing on
     * this screen.
     */
    @Override
    public void restartLoader() { }

    @Override
    public void onPlaylistChanged() { }

    /**
     * The hosting activity must be a BasicActivity, or the cast throws ClassCastException.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Sets duetoplaypause at once and toggles playback 300 ms later, so the flag is already set
     * when the player reports the change.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        public void onClick(View v) {
            duetoplaypause = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }
}
