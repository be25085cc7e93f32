/*
 * Shows a now-playing screen that pairs local music playback (track text, album art, circular
 * progress, play/pause, next/previous, repeat) with controls for a connected audio device (volume,
 * mute, bazzoke, mic priority) that are sent as commands through DarkModeActivity.sendmessage.
 * Device replies come back as "sendingmessage" broadcasts, which onStart registers and onStop
 * removes, and readMSG decodes their opcode bytes into view state and activity results. The
 * playback views are refreshed when the host BasicActivity calls onMetaChanged, and a
 * self-rescheduling runnable moves the progress ring while music plays. Navigation choices reach
 * the calling activity as setResult extras that are set before finish.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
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

public class PASPROF8_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Also passed as the second argument of every DarkModeActivity.sendmessage call made here.
     */
    private static String TAG = "PASPROF2_NowPlayingFragment";

    /**
     * Checked by mUpdateProgress before it reschedules itself; onResume clears it.
     */
    private boolean fragmentPaused = false;

    private static boolean isPlayPauseAnimating = false;

    TextView txtSongTitle;
    TextView txtSongAlbum;
    TextView txtSongArtist;

    ImageButton btnPlayPause, btnBack, btnHome, btnPopupMenu;
    ImageButton btnNext, btnPrevious, btnRepeat, btnSuperbass;
    ImageButton btnBazzoke, VolDown, VolUp;

    RelativeLayout ptmInfo;
    ImageButton btnMute;

    private AudioManager audioManager;
    /**
     * Last volume level from a device report or from a drag, so a drag only sends a command when
     * the level actually changes.
     */
    private int volumeNow;
    private SeekBar SeekBarVol;
    private LinearLayout bazzokeLayout;
    private RelativeLayout volLayout;
    /**
     * Mic-priority menu label, set only when a mic-priority reply arrives; until then it holds
     * null.
     */
    private String MicPrior;

    CircularSeekBar circularSeekBarProgress;
    TextView txtElapsedTime;
    ImageView imvAlbumArt;

    FiraPopupMenu firaPopupMenu;

    /**
     * Set by a play/pause tap so the next updateSongDetails skips reloading the album art; cleared
     * on every updateSongDetails call.
     */
    private boolean duetoplaypause = false;
    private int eq_now;

    /**
     * Goes from 0 to -1 and back to 0 on each rescheduled progress tick, and stays one lower when
     * a tick does not reschedule.
     */
    private int overflowcounter = 0;
    /**
     * False while the user holds the volume bar, so incoming volume reports do not move the thumb
     * under the finger.
     */
    private boolean flagVolume = true;

    /**
     * Runs on the main thread because it is registered without a handler, so readMSG can update
     * views directly; the frame is the "databuff" byte array extra.
     */
    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));

        }
    };

    /**
     * Frames carry the opcode in bytes 3 and 4 and the payload from byte 5. Frames shorter than 5
     * bytes are dropped, and any exception in decoding, such as reading byte 5 or 6 past the end,
     * is swallowed by the trailing catch.
     */
    public void readMSG(final byte[] MSG){
        if (MSG == null || MSG.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(MSG));

        final byte opcodeH = MSG[3];
        final byte opcodeL = MSG[4];
        Log.e(TAG, "readMSG: " + (opcodeH==(byte) 0x8b) +" : "+(opcodeL==(byte) 0x0b)+ " : "+(opcodeL==(byte) 0x05));

        try {
            // Volume report: byte 5 is the mute flag and byte 6 the level. volumeNow always takes
            // the level, but the bar moves only when the user is not dragging it.
            if (opcodeH==(byte) 0x8b && opcodeL==(byte)0x05) {
                int value_MUTE = DarkModeActivity.hexToInt(MSG[5]);
                int value_VOL = DarkModeActivity.hexToInt(MSG[6]);
                volumeNow = value_VOL;
                if(flagVolume) {
                    Log.e(TAG, "readMSG: vol " + value_VOL);
                    SeekBarVol.setProgress(value_VOL);
                }
                // Mute flag 0 shows the normal speaker icon; any other value shows the muted icon.
                if(value_MUTE==0){
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                }else {
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
                }
            } else if (opcodeH==(byte) 0x84 && opcodeL==(byte)0x2b) {
                int micPrior = DarkModeActivity.hexToInt(MSG[5]);
                if(micPrior==0){
                    MicPrior = getString(R.string.micprior)+" On";
                }else if(micPrior == 1){
                    MicPrior = getString(R.string.micprior)+" Off";
                }
            }
            // Starts a new if chain, so a frame that matched one of the branches above is still
            // tested here.
            if (opcodeH==(byte) 0x81 && opcodeL==(byte)0x02) {
                int state_ = DarkModeActivity.hexToInt(MSG[5]);

                Log.e(TAG, "readMSG1: "+state_);
                Intent data = new Intent();
                // Mode report. Example: state 5 sets the result extra mode=5; state 17 sets
                // turnoffnowplaying instead. setResult only stores what the activity returns when
                // it later finishes; it does not close the screen.
                switch (state_){
                    case 17:
                        data.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        return;
                    case 3:
                        // mode 3 leaves the result untouched
                        return;
                    default:
                        data.putExtra("mode", state_);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        return;
                }
            } else if (opcodeH==(byte) 0x81&& opcodeL==(byte)0x03) {
                // Handles this opcode pair exactly like the one above, with the same three
                // outcomes for states 17, 3 and the rest.
                int state_ = DarkModeActivity.hexToInt(MSG[5]);

                Log.e(TAG, "readMSG2: "+state_);
                Intent data = new Intent();
                switch (state_){
                    case 17:
                        data.putExtra("turnoffnowplaying", true);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        return;
                    case 3:
                        // mode 3 leaves the result untouched
                        return;
                    default:
                        data.putExtra("mode", state_);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        return;
                }
            }
            else if (opcodeH==(byte) 0x84 && opcodeL==(byte)0x06 || opcodeL==(byte)0x05 ) {
                eq_now = DarkModeActivity.hexToInt(MSG[5]);
                return;
            }
            else if (opcodeH==(byte) 0x8b && opcodeL==(byte)0x0b) {
                int valueBazzoke = DarkModeActivity.hexToInt(MSG[5]);
                int valueLight = DarkModeActivity.hexToInt(MSG[6]);
                Log.e(TAG, "readMSG Bassoke: "+valueBazzoke );
                Log.e(TAG, "readMSG Light: "+valueLight);


                Log.e("Yossi", "readMSG: Type = "  );
                // Software type "A" shows the icon straight from the reported value.
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    Log.e(TAG, "readMSG() returned: " + valueBazzoke);
                    if (valueBazzoke == 0) {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else {
                    Log.e(TAG, "readMSG: else "+valueBazzoke );

                    // A change in the reported value resets Constans.BAZZOKE to 0. The off icon
                    // needs both a 0 report and BAZZOKE at 0. Example: report 1 shows on; a
                    // following report 0 is a change, resets BAZZOKE and shows off.
                    if (valueBazzoke != Constans.LAST_STATUS_BAZZOKE){
                        Constans.BAZZOKE = 0;
                        Constans.LAST_STATUS_BAZZOKE = valueBazzoke;
                    }
                    if (valueBazzoke == 0 && Constans.BAZZOKE == 0){
                        btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                    }else btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }


            }
        }catch (Exception e){ }
    }


    /**
     * Paired with onStop: the receiver is live only between start and stop, and unregistering it
     * without a matching registration throws.
     */
    @Override
    public void onStart() {
        IntentFilter intentFilter=new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter=new IntentFilter("sendingmessage");


        View rootView = inflater.inflate(R.layout.fragment_pasprof2_nowplaying, container, false);

        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        // Closes the screen without setting a result, sliding it out to the right.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = (ImageButton) rootView.findViewById(R.id.btn_home);
        // The result must be set before finish so the caller receives the gohome extra.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("gohome", true);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);

            }
        });
        btnPopupMenu = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp into pixels for the popup width; on a screen with density 3.0
                // this gives 732 px.
                int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, menuWidth);

                // Item order fixes the position numbers handled by the click listener below: 0
                // change device, 1 mic effect, 2 mic priority, 3 wireless mic, 4 turn off.
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.mic_effect));
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent data = new Intent();
                        switch (position) {
                            // Marks the change-device flow globally, then returns the changedevice
                            // extra to the caller and closes.
                            case 0:
                                Constans.FROMCHANGEDEVICE = true;
                                data.putExtra("changedevice", true);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent intentKaraoke = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intentKaraoke,1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;

                            case 2:
                                // Only sends the toggle; the menu label changes when the device's
                                // mic-priority reply reaches readMSG.
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                break;
                            case 3:
                                Intent mWIntent = new Intent(rootView.getContext(), WirelessMicActivity.class);
                                startActivityForResult(mWIntent, 99);
                                break;
                            case 4:
                                // Toggles local playback before returning the turnoff extra and
                                // closing the screen.
                                MusicPlayer.pausePlaySong();
                                data.putExtra("turnoff", true);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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


        // Registers with the host activity first, so this fragment receives onMetaChanged calls;
        // the host must be a BasicActivity.
        setMusicStateListener();
        initComponents(rootView);

        // Requests the current volume and bazzoke/light state from the device; the replies are
        // handled by readMSG, which fills the volume bar and icons.
        DarkModeActivity.sendmessage(Constants.volstatus, TAG);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
        return rootView;
    }

    public void initComponents(View rootView) {
        imvAlbumArt = (ImageView)rootView.findViewById(R.id.album_art);
        btnNext = (ImageButton) rootView.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootView.findViewById(R.id.previous);
        btnRepeat = (ImageButton) rootView.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);


        txtSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootView.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);

        circularSeekBarProgress = (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);

        btnSuperbass = (ImageButton) rootView.findViewById(R.id.btn_superbass);
        btnBazzoke = (ImageButton) rootView.findViewById(R.id.bazzoke);
        bazzokeLayout = (LinearLayout) rootView.findViewById(R.id.layout_bazzoke);
        // Shown for every device by default; the check below swaps it for the volume panel on the
        // two named devices.
        bazzokeLayout.setVisibility(View.VISIBLE);

        volLayout = (RelativeLayout) rootView.findViewById(R.id.control_volume);
        VolDown = (ImageButton) rootView.findViewById(R.id.volume_down);
        VolUp = (ImageButton) rootView.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) rootView.findViewById(R.id.seekbar_volume);

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")||Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")){
            bazzokeLayout.setVisibility(View.GONE);
            volLayout.setVisibility(View.VISIBLE);
        }

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the global bazzoke state before sending the toggle, so the next device
                // report decides the icon.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        // Volume range is 0 to 30, matching the level byte read from device reports.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The listener runs before the SeekBar handles the event, so getProgress gives the
                // value from before this event. Returning false lets the SeekBar still move its
                // thumb.
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms so the thumb has settled, lets device
                        // reports move the bar again and sends the final level once more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar)v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: dragging from 12 to 13 sends setVolume(13); further move events
                        // that stay at 13 send nothing.
                        if( volumeNow == ((SeekBar)v).getProgress()){
                            return false;
                        }
                        volumeNow = ((SeekBar)v).getProgress();
                        DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        break;
                }
                return false;
            }

        });
        ptmInfo = (RelativeLayout) rootView.findViewById(R.id.ptm_info);
        // Tapping the album art shows the info overlay, and tapping the overlay hides it again.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptmInfo.getVisibility() != View.VISIBLE)
                    ptmInfo.setVisibility(View.VISIBLE);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // When the layout has a toolbar, it becomes the activity's action bar, which needs the
        // host to be an AppCompatActivity.
        if (null != toolbar) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        if (btnPlayPause != null) {
            updatePlayPauseFloatingButton();
        }

        setSongDetails();
    }

    /**
     * Fills the track views, then wires the seek ring, transport buttons and repeat button; called
     * once from initComponents.
     */
    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous run 200 ms after the tap, on the main-thread Handler.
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

                    new Handler().postDelayed(new Runnable() {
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
     * Picks the repeat icon from the player's modes and re-attaches the click handler, which
     * replaces any earlier one. Example: repeat 2 with shuffle 1 shows the shuffle icon, and
     * repeat 1 shows repeat-once. Any other repeat value keeps the off icon.
     */
    public void updateRepeatState() {
        // getResources needs an attached fragment, so nothing is done while detached.
        if (btnRepeat == null || getActivity() == null) {
            // nothing to update
            return;
        }
        Drawable drawableRepeat = getResources().getDrawable(R.drawable.ic_repeat_off);
        if (getActivity() != null) {
            // repeat mode: 2 = all, 1 = current, 0 = none; shuffle mode: 0 = none, 1/2 = shuffling
            switch ((int) MusicPlayer.getRepeatMode()) {
                case 2:
                    if (MusicPlayer.getShuffleMode() == 0) {
                        drawableRepeat = getResources().getDrawable(R.drawable.ic_repeat_on);
                    } else if (MusicPlayer.getShuffleMode() == 1
                            || MusicPlayer.getShuffleMode() == 2) {
                        drawableRepeat = getResources().getDrawable(R.drawable.ic_shuffle_on);
                    }
                    break;
                case 1:
                    drawableRepeat = getResources().getDrawable(R.drawable.ic_repeat_once);
                    break;
                case 0:
                    break;
            }
            Log.e("RM", (MusicPlayer.getRepeatMode()+" + "+MusicPlayer.getShuffleMode()));
            btnRepeat.setImageDrawable(drawableRepeat);
            btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cycles the mode in the player, then redraws from the new state rather than
                    // predicting it.
                    MusicPlayer.cycleRepeat();
                    updateRepeatState();
                }
            });
        }

    }

    /**
     * Refreshes every track view from MusicPlayer and restarts the progress ticks.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt!=null) {
                // Failed loads show the blank-music image, and loaded art is cached in memory.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(),
                        imvAlbumArt,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.grfx_blank_music)
                                .build()
                        , new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {

                            }
                        });
            }
        }
        duetoplaypause =false;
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
            // The ring's range is the track duration in the same units as MusicPlayer.position, so
            // progress and seek values match.
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());
            // Removing a pending tick before posting keeps this call from stacking a second tick
            // chain.
            if (mUpdateProgress != null)
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);

        }
    }

    /**
     * Chooses the icon from the player's current state, not from the last tap.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(TAG, "updatePlayPauseFloatingButton: "+MusicPlayer.isPlaying()+" : "+isPlayPauseAnimating );
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Moves the progress ring and writes "elapsed of total", formatting both from whole seconds.
     * While playing and not paused it posts itself again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);
                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(String.valueOf(Utility.makeShortTimeString(getActivity(), position / 1000)) + " of " + String.valueOf(Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000)));
                }
            }
            overflowcounter--;
            if (MusicPlayer.isPlaying()) {
                // Aims the next tick half a second past a second boundary. Example: position 12340
                // ms gives 1500 - 340 = 1160 ms, so the next tick lands near 13500 ms. The delay
                // always falls between 501 and 1500 ms.
                int remaining = (int) (1500 - (position % 1000));
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;
                    circularSeekBarProgress.postDelayed(mUpdateProgress, remaining);

                }
            }
        }
    };

    private void setSeekBarListener() {

        if (circularSeekBarProgress != null) {

            // Only user drags seek; the ring's own setProgress calls from mUpdateProgress report
            // fromUser false, so they do not feed back into the player.
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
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
    public void onStop() {
        // Removes the receiver registered in onStart.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("TAN", "onDestroy: now" );
        super.onDestroy();
        // The popup exists only if the menu button was tapped at least once.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the tick chain, which stops whenever playback is not running.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }


    }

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
            audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        }
    }

    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Marks the coming track refresh as caused by play/pause, so the album art is not
            // reloaded. The toggle itself runs 300 ms later, and the icon changes when the next
            // onMetaChanged refreshes the views.
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);


        }
    }
    /**
     * Called through the MusicStateListener registered in setMusicStateListener; redraws all track
     * views.
     */
    @Override
    public void onMetaChanged() {
        updateSongDetails();

    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Casts the host to BasicActivity, so attaching this fragment to any other activity throws a
     * ClassCastException.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }
}
