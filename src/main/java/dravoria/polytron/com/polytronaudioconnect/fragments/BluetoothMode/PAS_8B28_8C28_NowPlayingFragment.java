/*
 * Shows the now-playing screen for a Bluetooth playback mode. It renders the current track from
 * MusicPlayer, runs a progress loop for the circular bar and elapsed-time text, and sends control
 * commands to the connected device through DarkModeActivity.sendmessage. Device frames arrive as a
 * "sendingmessage" broadcast registered in onCreateView and pass to readMSG, which updates the
 * volume bar and the mute, light and surround icons, or finishes the host activity with a result
 * extra. Track changes arrive through the MusicStateListener callback onMetaChanged, which
 * refreshes the details and restarts the progress loop. The volume bar's touch handler and readMSG
 * share flagVolume and volumeNow, so a device report does not move the bar during a drag.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode;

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
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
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

public class PAS_8B28_8C28_NowPlayingFragment extends Fragment implements MusicStateListener {

    /**
     * Used as the log tag and as the sender label passed to DarkModeActivity.sendmessage.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";

    /**
     * mUpdateProgress reposts itself only while this is false; onResume clears it.
     */
    private boolean fragmentPaused = false;

    /**
     * Set by the play/pause click so that the next updateSongDetails call skips reloading the
     * album art; updateSongDetails resets it to false on every call.
     */
    private boolean duetoplaypause = false;
    /**
     * Read only by the log line in updatePlayPauseFloatingButton.
     */
    private static boolean isPlayPauseAnimating;
    /**
     * Each run of mUpdateProgress lowers this by one and raises it by one only when it reposts
     * itself, so a run that ends the loop leaves it one lower.
     */
    private int  overflowcounter = 0;

    ImageView imvAlbumArt;
    ImageButton btnPlayPause, btnNext, btnPrevious, btnRepeat, btnLight, btnVolumeDown, btnVolumeUp, btnMute, btnBack, btnHome, btnPopupMenu, btnEq, btnSuperbass, btnSurround;
    TextView txtSongTitle, txtSongAlbum, txtSongArtist, txtElapsedTime;
    private AudioManager audioManager;
    /**
     * Device volume bar with range 0 to 30, set in initComponents; readMSG moves it only while
     * flagVolume is true.
     */
    SeekBar seekBarVolume;
    /**
     * Track progress bar whose maximum is MusicPlayer.duration(), set in updateSongDetails and
     * advanced by mUpdateProgress.
     */
    CircularSeekBar circularSeekBarProgress;

    /**
     * Rows shown or hidden in initComponents according to Constans.DEVICE_NAME.
     */
    private LinearLayout lay_light, lay_surround;
    /**
     * Info overlay, shown by tapping the album art and hidden by tapping the overlay itself.
     */
    RelativeLayout ptmInfo;

    /**
     * Kept in a field so that onDestroy can dismiss a menu that is still open.
     */
    FiraPopupMenu firaPopupMenu;
    /**
     * Holds the bytes[5] value that readMSG stores in its equalizer branch.
     */
    private int eq_now;
    /**
     * False from touch-down on the volume bar until 500 ms after touch-up; while it is false,
     * readMSG leaves the bar's progress alone so incoming reports do not fight the user's drag.
     */
    private boolean flagVolume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hardware volume keys act on the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Device frames arrive as broadcasts with this action, carrying a "databuff" byte array;
        // onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered as not exported, so only broadcasts sent from within this app are
            // delivered.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Inflated with attachToRoot set to false because the fragment manager attaches the
        // returned view itself.
        final View rootview = inflater.inflate(R.layout.fragment_pas_8b28_8c28_nowplaying, container, false);

        btnBack = rootview.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the host activity without setting a result and slides it out to the
                // right.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnHome = rootview.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with "gohome" set to true so that the calling screen can act
                // on it.
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = rootview.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Menu width is 244 dp converted to pixels; for example, at a display density of
                // 2.0 this gives 488 px.
                int mpxwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 224 + 20, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, mpxwidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                // The Record entry is added only for these four device names, which moves Turn off
                // from position 2 to position 3; the click handler repeats the same test so each
                // position maps to the right action.
                if(Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8CF28") || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")){
                    firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        if(Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8CF28") || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")){
                            if (position == 0) {
                                // Sets the shared Constans.FROMCHANGEDEVICE flag and returns
                                // "changedevice" before finishing.
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(getActivity().RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            } else if(position == 1){
                                Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                // Karaoke is started for a result with request code 1, the same
                                // code used by the equalizer and superbass screens.
                                startActivityForResult(intent1, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if(position == 2){
                                Intent intent1 = new Intent(rootview.getContext(), RecordActivity.class);
                                // The record screen uses request code 99 and is started without a
                                // transition override.
                                startActivityForResult(intent1, 99);
                            } else if(position==3){
                                // Calls MusicPlayer.pausePlaySong before finishing with "turnoff"
                                // set to true.
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(getActivity().RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                        else {
                            if (position == 0) {
                                Constans.FROMCHANGEDEVICE = true;
                                intent.putExtra("changedevice", true);
                                getActivity().setResult(getActivity().RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                            } else if(position == 1){
                                Intent intent1 = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent1, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if(position==2){
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("turnoff", true);
                                getActivity().setResult(getActivity().RESULT_OK, intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });

                firaPopupMenu.show();
            }
        });
        // Casts the host to BasicActivity to register this fragment for track-change callbacks, so
        // the host must be a BasicActivity or a ClassCastException is thrown here.
        setMusicStateListener();
        // Binds all views and listeners and, through setSongDetails, fills the track details and
        // starts the progress loop.
        initComponents(rootview);

        // These requests are sent only after the views are bound, so any frames that readMSG
        // handles afterwards find non-null views.
        DarkModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        DarkModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        return rootview;
    }

    /**
     * Dispatches on the pair bytes[3] and bytes[4], compared as signed Java bytes; payload values
     * are read from bytes[5] and bytes[6] through DarkModeActivity.hexToInt.
     */
    public void readMSG(byte[] bytes){
        // Frames shorter than five bytes are dropped before the two selector bytes are read;
        // exceptions thrown while reading payload bytes are caught and ignored at the end of the
        // method.
        if (bytes == null || bytes.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(bytes));

        byte master = bytes[3];
        byte slave = bytes[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + ( master == -117 ) + " : " + (slave == 11) + " : " + (slave == 5));

        try {

            // This branch reads a mute status from bytes[5] and a volume from bytes[6]; a mute
            // status of 0 shows the sound icon, and any other value shows the muted icon.
            if (master == -117 && slave == 5) {
                    int muteStatus = DarkModeActivity.hexToInt(bytes[5]);
                    // volumeNow is updated even during a drag, so the next ACTION_MOVE compares
                    // its value against the device's report.
                    volumeNow = DarkModeActivity.hexToInt(bytes[6]);
                    if(flagVolume){
                        seekBarVolume.setProgress(volumeNow);
                    }

                    if (muteStatus == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);
                    }

            } else if (master == -117 && slave == 11) {
                // bytes[5] is only logged; bytes[6] drives the light button's background through
                // Constans.changeBgLight.
                int bassok = DarkModeActivity.hexToInt(bytes[5]);
                int lights = DarkModeActivity.hexToInt(bytes[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: "+bassok );
                Log.e(CT_NOW_PLAYING, "readMSG Light: "+lights );
                if(Constans.DEVICE_NAME.substring(0, 3).equals("PAS")){
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + bassok);

                }
                Constans.changeBgLight(btnLight, lights);
            }
            // This if starts a second chain that is independent of the one above, so every frame
            // is tested here whether or not a branch above matched.
            if (master == -127 && slave == 2) {
                int dataskr = DarkModeActivity.hexToInt(bytes[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: "+dataskr );
                Intent intent = new Intent();
                // For the -127/2 and -127/3 pairs, a value of 3 leaves the screen as it is, 17
                // finishes with "turnoffnowplaying", and any other value finishes with that value
                // as "mode"; for example, 5 returns mode=5.
                if (dataskr == 3) {

                } else if(dataskr==17){
                    intent.putExtra("turnoffnowplaying", true);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    intent.putExtra("mode", dataskr);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if(master == -127 && slave == 3){
                int dataskr = DarkModeActivity.hexToInt(bytes[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: "+dataskr );
                Intent intent = new Intent();
                if (dataskr == 3) {

                } else if(dataskr==17){
                    intent.putExtra("turnoffnowplaying", true);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    intent.putExtra("mode", dataskr);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if((master == -124 && slave == 6) || slave == 5){
                int eqbass = DarkModeActivity.hexToInt(bytes[5]);
                eq_now = eqbass;
            } else if(master == -117 && slave == 12){
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(bytes) );
                int surr = DarkModeActivity.hexToInt(bytes[5]);
                Log.e(CT_NOW_PLAYING, "surround: "+surr );
                // A value of 0 shows the surround-off icon and 1 shows the surround-on icon; any
                // other value leaves the icon unchanged.
                if(surr==0){
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if(surr==1)
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
            }

        } catch (Exception e){}
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and readMSG can update
     * views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title extra is only logged; only the "databuff" bytes are parsed.
            String string1 = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + string1);
            byte[] bytes = intent.getByteArrayExtra("databuff");
            readMSG(bytes);
        }
    };

    /**
     * Binds the views, shows or hides rows by device name, and attaches the control listeners. It
     * then sets the initial play/pause icon and calls setSongDetails.
     */
    public void initComponents(View rootview) {
        imvAlbumArt = (ImageView) rootview.findViewById(R.id.album_art);
        lay_light = rootview.findViewById(R.id.lay_light);

        btnNext = (ImageButton) rootview.findViewById(R.id.next);
        btnPrevious = (ImageButton) rootview.findViewById(R.id.previous);
        btnRepeat = (ImageButton) rootview.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootview.findViewById(R.id.mute);
        txtSongTitle = (TextView) rootview.findViewById(R.id.song_title);
        txtSongAlbum = (TextView) rootview.findViewById(R.id.song_album);
        txtSongArtist = (TextView) rootview.findViewById(R.id.song_artist);
        txtElapsedTime = (TextView) rootview.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) rootview.findViewById(R.id.play_pause);
        circularSeekBarProgress = (CircularSeekBar) rootview.findViewById(R.id.circular_seekbar);
        btnVolumeDown = (ImageButton) rootview.findViewById(R.id.volume_down);
        btnVolumeUp = (ImageButton) rootview.findViewById(R.id.volume_up);
        btnLight = (ImageButton) rootview.findViewById(R.id.light);
        btnEq = (ImageButton) rootview.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) rootview.findViewById(R.id.btn_superbass);
        seekBarVolume = rootview.findViewById(R.id.seekbar_volume);

        ptmInfo = rootview.findViewById(R.id.ptm_info);

        btnSurround = rootview.findViewById(R.id.surround);

        lay_surround = rootview.findViewById(R.id.lay_surround);

        //SET LISTENER
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art only ever shows the overlay; hiding it is left to the
                // overlay's own click handler.
                if((ptmInfo.getVisibility() != View.VISIBLE)){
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

        // The light row is hidden for these four device names and shown for every other name.
        if(Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8B28") || Constans.DEVICE_NAME.equals("IRPAS8BF28")){
            lay_light.setVisibility(View.GONE);
        } else{
            lay_light.setVisibility(View.VISIBLE);
        }

        // The surround row is shown only for these four device names.
        if(Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8CF28") || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")){
            lay_surround.setVisibility(View.VISIBLE);
        } else{
            lay_surround.setVisibility(View.GONE);
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the toggle command; the surround icon changes only when readMSG
                // receives a surround frame.
                DarkModeActivity.sendmessage(Constants.surround, "PAS_8B28_8C28_NowPlayingFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        // The range 0 to 30 matters because the progress is sent to the device cast to a char
        // through DarkModeActivity.setVolume.
        seekBarVolume.setMax(30);
        seekBarVolume.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // Created on the main thread, so the delayed runnable runs there and can
                        // read the bar.
                        Handler handler = new Handler();
                        Log.e(CT_NOW_PLAYING, "onTouchUP: " + ((SeekBar) view).getProgress());
                        // After 500 ms, this re-enables updates from readMSG and sends the bar's
                        // final position, so the last value reaches the device even if no move
                        // event changed it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(CT_NOW_PLAYING, "onTouchMOVE: " + ((SeekBar) view).getProgress());
                        // Sends a command only when the step changes; for example, moving within
                        // step 12 sends nothing, while moving to 13 sends one command and records
                        // 13 in volumeNow.
                        if(volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                        }
                        break;
                    // Blocks readMSG from moving the bar for the whole drag; a break is not needed
                    // because this is the last case.
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                }
                // Returns false so the SeekBar still handles the touch itself and moves its thumb.
                return false;
            }
        });


        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The volume step buttons do not touch the bar; it moves only if readMSG later
                // receives a volume frame.
                DarkModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
            }
        });
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute icon is not changed here; readMSG sets it from the mute status in the
                // next volume frame.
                DarkModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the superbass screen for a result, sliding it in from the right.
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible ,0);
            }
        });

        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap sends the next-colour command, and a long press sends the random-colour
                // command.
                DarkModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);

            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);

                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible ,0);
            }
        });

        btnLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DarkModeActivity.sendmessage(Constants.random_color, "PAS_8B28_8C28_DVDFragment");
                // Returning true consumes the long press so that the tap handler does not also
                // fire.
                return true;
            }
        });

        Toolbar toolbar = (Toolbar) rootview.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when present, the host must be an
        // AppCompatActivity for the casts to succeed.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");

        }

        if (btnPlayPause != null) {
            // Sets the icon to match the player state before any click occurs.
            updatePlayPauseFloatingButton();
        }

        setSongDetails();
    }

    /**
     * Marks the change as a play/pause so that the next updateSongDetails keeps the current album
     * art, then toggles playback after 300 ms.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            duetoplaypause = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 300);
        }
    }

    private void setSongDetails() {
        updateSongDetails();
        setSeekBarListener();

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous are run 200 ms after the tap through a Handler on the main
                    // thread.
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

        // The repeat icon and its click listener are both set up by updateRepeatState.
        updateRepeatState();
    }

    /**
     * Chooses the repeat icon from the repeat and shuffle modes. Repeat 2 with shuffle 0 gives
     * repeat-on, and repeat 2 with shuffle 1 or 2 gives shuffle-on. Repeat 1 gives repeat-once,
     * and any other repeat mode keeps repeat-off.
     */
    public void updateRepeatState() {
        if (btnRepeat == null || getActivity() == null) {
            return;
        }

        Drawable drawable = getResources().getDrawable(R.drawable.ic_repeat_off);

        if (getActivity() == null) {
            return;
        }

        // 2 = repeat all, 1 = repeat current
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

        // Each call replaces the listener; a click cycles the repeat mode and then recomputes the
        // icon by calling this method again.
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.cycleRepeat();
                PAS_8B28_8C28_NowPlayingFragment.this.updateRepeatState();
            }
        });
    }

    /**
     * Refreshes the album art (unless the change came from play/pause), the play/pause icon, the
     * title, album and artist texts, and the progress bar's maximum. It then restarts the progress
     * loop.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (imvAlbumArt != null) {
                // The album art URI is built from the current album id; the image is cached in
                // memory, and a blank music graphic is shown if loading fails.
                ImageLoader.getInstance().displayImage(Utility.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), imvAlbumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.grfx_blank_music).build(), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                });
            }
        }
        // Cleared on every call, so the art is skipped for only one refresh after a play/pause
        // tap.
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
            // The duration is cast to int and used as the bar's maximum; mUpdateProgress sets
            // progress on the same scale from MusicPlayer.position().
            circularSeekBarProgress.setMax((int) MusicPlayer.duration());

            if (mUpdateProgress != null) {
                // Removing any pending tick first keeps a single chain of progress updates instead
                // of stacking a new chain on each track change.
                circularSeekBarProgress.removeCallbacks(mUpdateProgress);
            }

            // The first tick runs after 10 ms, so the position is shown almost at once.
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }
    }

    /**
     * Picks the pause icon while MusicPlayer reports playing and the play icon otherwise, reading
     * the state at the moment of the call.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isPlaying()) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
        } else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        }
    }

    /**
     * Updates the bar and the "elapsed of total" text, with both times divided by 1000 before
     * formatting. It then reposts itself only while music is playing and the fragment is not
     * paused; otherwise the loop stops until updateSongDetails or onResume posts it again.
     */
    public Runnable mUpdateProgress = new Runnable() {
        public void run() {
            long position = MusicPlayer.position();

            if (circularSeekBarProgress != null) {
                circularSeekBarProgress.setProgress((int) position);

                if (txtElapsedTime != null && getActivity() != null) {
                    txtElapsedTime.setText(Utility.makeShortTimeString(getActivity(), position / 1000) + " of " + Utility.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));
                }
            }
            overflowcounter--;


            if (MusicPlayer.isPlaying()) {
                // Aims the next tick half a second into the next whole second; for example, at a
                // position of 12,300 the delay is 1500 - 300 = 1200, so the next tick falls at
                // 13,500. Delays range from 501 to 1500.
                long remaining = 1500 - (position % 1000);
                int mcx = (int) remaining;
                // approx. every second
                if (overflowcounter < 0 && !fragmentPaused) {
                    overflowcounter++;

                    // Reposts through the bar view, which is why updateSongDetails can cancel
                    // pending ticks with removeCallbacks on the same view.
                    circularSeekBarProgress.postDelayed(mUpdateProgress, mcx);
                }
            }
        }
    };

    /**
     * Only changes the bar reports as coming from the user are passed to MusicPlayer.seek, using
     * the bar's progress value as the position.
     */
    private void setSeekBarListener() {
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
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
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView; requireContext is still valid here because
        // the fragment is attached until onDetach.
        requireContext().unregisterReceiver(broadcastReceiver);

        if (firaPopupMenu != null) {
            // Dismisses a popup that is still open so it does not outlive the fragment.
            firaPopupMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pause flag and posts a fresh tick so the progress loop resumes when the
        // screen returns.
        fragmentPaused = false;
        if (circularSeekBarProgress != null) {
            circularSeekBarProgress.postDelayed(mUpdateProgress, 10);
        }

    }

    @Override
    public void onMetaChanged() {
        // Called by the host activity on a track change, because this fragment registered itself
        // through setMusicStateListener.
        updateSongDetails();

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * Registers this fragment with the host BasicActivity as its music-state listener.
     */
    public void setMusicStateListener() {
        ((BasicActivity) getActivity()).setMusicStateListenerListener(this);
    }


    /**
     * Observer that, on each change it receives, reads the system music-stream volume and sets it
     * as the volume bar's progress.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            // Each observer instance looks up the audio service from the context it is given.
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBarVolume.setProgress(currentVolume);

        }
    }

    /**
     * Last volume step seen, either from a device frame in readMSG or from the user's drag, and
     * used to skip sending repeat commands while dragging.
     */
    private int volumeNow;
}
