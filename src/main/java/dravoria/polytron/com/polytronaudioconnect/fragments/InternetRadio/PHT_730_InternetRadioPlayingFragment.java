/*
 * Runs the internet radio "now playing" screen for a connected audio device and routes its
 * controls to two places: the device, through ModeActivity.sendmessage, and the phone's own radio
 * playback, through MusicPlayer and AudioManager. Device replies arrive as byte frames in a
 * broadcast and go to readMSG, which moves the volume slider, swaps the mute icon, stores the
 * equalizer value, or closes the activity with a mode result. A second broadcast says whether the
 * station is playing and drives the play/pause animation. ModeActivity.isSPP, read at each use,
 * decides whether volume goes to the device or to the phone's music stream. Station details come
 * from PreferencesUtility, and the favourite button stores or removes that station through
 * DBHelper.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The views and the last values the device reported (volume step, mute flag, equalizer) live in
 * fields here, because the touch listeners, the broadcast receiver and readMSG all read and write
 * them.
 */
public class PHT_730_InternetRadioPlayingFragment extends Fragment {

    private DBHelper dbhelper;
    private ImageButton modeMenuButton;
    private static final String TAG = "NowPlayingFragment123";
    private FiraPopupMenu overflowMenu;
    int overflowcounter = 0;
    private Button mNavigation;
    private Dialog dialog;
    boolean fragmentPaused = false;
    /**
     * True while the user is not touching the volume slider. readMSG moves the slider only while
     * it is set, so device reports don't pull the thumb away during a drag. Touch down clears it,
     * and it is set again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Set by a play/pause tap so that the next updateSongDetails call skips reloading the station
     * artwork. That call then clears it.
     */
    private boolean duetoplaypause = false;
    private int mute;
    /**
     * Last volume step, either reported by the device or sent during a drag. ACTION_MOVE compares
     * against it so the same step is not sent twice in a row.
     */
    private int volumeNow;
    private AudioManager audioManager;
    /**
     * Stays null in SPP mode, where no settings observer is registered. onDestroyView checks for
     * null before unregistering.
     */
    private SettingContentObserver settingContentObserver;
    /**
     * Handles both actions registered in onCreateView: raw device frames and play-state updates
     * for the radio.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The frame bytes travel in the "databuff" extra. readMSG returns on null or frames
            // shorter than 5 bytes.
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] data = intent.getByteArrayExtra("databuff");
                readMSG(data);
            }
            // A true isStationPlaying runs the play-to-pause animation and a false one runs the
            // reverse. A missing extra counts as false.
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                boolean stationState = intent.getBooleanExtra("isStationPlaying", false);
                if (stationState){
                    Log.e("StateRadio","PLAY");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                } else {
                    Log.e("StateRadio","PAUSE");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }
            }
        }
    };
    /**
     * Last equalizer value reported by the device. It is passed to the equalizer list so the
     * current entry can be shown.
     */
    private int eq_now;
    ImageView mNPstationThumb, mBlurredArt;
    TextView mNPstationName, mNPstationDesc, elapsedtime;
    ImageButton playPauseFloating, btnMute, repeat, volume_up, volume_down;
    private ImageButton butFav;
    CircularSeekBar mProgress;
    private ImageView mPlayPauseView;
    /**
     * Static, so code outside this fragment can check whether either play/pause animation is
     * running. The callbacks on both drawables set and clear it.
     */
    public static boolean isPlayPauseAnimating;
    private AnimatedVectorDrawable drawablePlaytoPauseStart, drawablePlaytoPauseEnd;
    private SeekBar seekbar_volume;
    private RelativeLayout ptmInfo;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PHT_730_InternetRadioPlayingFragment() {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While this screen is in front, the hardware volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        intentFilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        // The receiver is registered before the view is inflated and stays registered until
        // onDestroy. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(
                requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View view = inflater.inflate(R.layout.fragment_pht_730_internetradio_playing, container, false);
        mNavigation = view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // For example, at a density of 2.0 the 244 dp menu becomes 488 pixels wide.
                int dps = 244;
                DisplayMetrics r = PHT_730_InternetRadioPlayingFragment.this.getResources().getDisplayMetrics();
                // popup menu width converted from dp to pixels
                int pixelw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r);
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, pixelw);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // Positions follow the order of the addMenuItem calls: 0 change device, 1
                        // speaker mode, 2 equalizer, 3 karaoke, 4 power off.
                        switch (position) {
                            case 0:
                                // Changing device resets the shared mode, pauses the radio and
                                // returns mode -1 so the caller knows no device mode was chosen.
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                ModeActivity.sendmessage(Constants.surround, TAG);
                                break;
                            case 2:
                                // Reuses the fragment's dialog and passes the equalizer value
                                // readMSG last stored.
                                ModeActivity.listEqualizer(dialog, eq_now, Constans.LIST_EQUALIZER_PHT730);
                                break;
                            case 3:
                                Intent k = new Intent(getContext(), ListKaraokeActivity.class);
                                // Request code 1. This fragment does not override
                                // onActivityResult.
                                startActivityForResult(k, 1);
                                break;
                            case 4:
                                // Power off sends the mode-17 command to the device, pauses
                                // playback and returns mode 17 to the caller.
                                byte[] off = ModeActivity.selectMode(17);
                                ModeActivity.sendmessage(off, TAG);
                                MusicPlayer.pausePlaySong();
                                intent.putExtra("mode", 17);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });
        // Views are bound before the two start-up messages go out, because replies reach readMSG,
        // which writes to seekbar_volume and btnMute.
        initComponents(view);
        ModeActivity.sendmessage(Constants.volstatus, TAG);
        ModeActivity.sendmessage(Constants.set_bazzlight, TAG);
        // Outside SPP mode the slider mirrors the phone's music volume, so a system settings
        // observer keeps it in step with changes made elsewhere.
        if (! ModeActivity.isSPP) {
            settingContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingContentObserver);
        }
        return view;
    }

    /**
     * Binds the views, builds both play/pause animations, wires the volume, mute and favourite
     * controls, sets up the toolbar, and finally fills in the station details.
     */
    public void initComponents(View view) {
        mNPstationThumb = (ImageView) view.findViewById(R.id.album_art);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        mNPstationName = (TextView) view.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);

        mPlayPauseView = (ImageView) view.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        butFav = (ImageButton) view.findViewById(R.id.btnFav);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);

        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        // Created once here and later handed to ModeActivity.listEqualizer from the overflow menu.
        dialog = new Dialog(getContext());
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info panel hides itself when tapped.
                view.setVisibility(View.GONE);
            }
        });
        // The two animated drawables are swapped into mPlayPauseView and restarted each time the
        // play state changes. Their callbacks track whether an animation is running.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable)getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable)getResources().getDrawable(R.drawable.pause_to_play_animation, null);
        drawablePlaytoPauseStart.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
                isPlayPauseAnimating = true;
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                isPlayPauseAnimating = false;
            }
        });
        drawablePlaytoPauseEnd.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
                isPlayPauseAnimating = true;
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                isPlayPauseAnimating = false;
            }
        });
        // In SPP mode the slider runs from 0 to 30, the device volume step scale; outside SPP
        // mode it spans the phone's music stream range and is passed straight to that stream.
        seekbar_volume.setMax(ModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returning false leaves normal SeekBar touch handling in place, so the thumb still
        // follows the finger while these side effects run.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode each new step during a drag goes to the device at once, with
                        // the int narrowed to a char as setVolume expects. Outside SPP the phone's
                        // music stream is set directly with no UI flags.
                        if (ModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), TAG);
                            }
                        } else
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) v).getProgress(), 0  /*flags*/);
                        break;
                    // After release, a 500 ms wait lets the final position settle. Then readMSG
                    // may move the slider again, and the final step is sent to the device in
                    // either mode.
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                }
                return false;
            }
        });
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In SPP mode the button sends a step command and the slider waits for the
                // device's volume report. Otherwise the phone's volume is lowered and the slider
                // is synced to the music stream.
                if (ModeActivity.isSPP)
                    ModeActivity.sendmessage(Constants.voldown, TAG);
                else {
                    // adjustVolume acts on whichever stream the system chooses, which
                    // setVolumeControlStream in onCreateView points at music, and FLAG_PLAY_SOUND
                    // plays the feedback tone.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickDown: "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );
                }
            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeActivity.isSPP)
                    ModeActivity.sendmessage(Constants.volup, TAG);
                else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG, "onClickUp: "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );
                }
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute icon is not changed here. It changes only when the device reports its
                // mute state and readMSG handles the report.
                ModeActivity.sendmessage(Constants.mute, TAG);
            }
        });

        // to get the name of saved station
        String nameStation = null;
        if(PreferencesUtility.getLastStationName() != null) nameStation = PreferencesUtility.getLastStationName();
        // Only the off state is set here. For a saved station the icon is whatever the layout
        // gives.
        if (!dbhelper.isStationSaved(nameStation)) butFav.setImageResource(R.drawable.ic_fav_off);

        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a station name is stored. An unsaved station is inserted
                // from the stored description, artwork and URL, while a saved one opens a
                // confirmation dialog before it is removed.
                if(PreferencesUtility.getLastStationName() != null){
                    String name = null;
                    String desc = null;
                    String img = null;
                    String url = null;

                    if(PreferencesUtility.getLastStationName() != null) name = PreferencesUtility.getLastStationName();
                    if (!dbhelper.isStationSaved(name)) {
                        if(PreferencesUtility.getLastStationName() != null) desc = PreferencesUtility.getLastStationDesc();
                        if(PreferencesUtility.getLastStationName() != null) img = PreferencesUtility.getLastStationThumb();
                        if(PreferencesUtility.getLastStationName() != null) url = PreferencesUtility.getLastStationUrl();
                        // The first Station argument is the fixed type "audio", followed by name,
                        // URL, artwork and description in that order.
                        dbhelper.insertIRStation(new Station("audio",name, url, img, desc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else openDialog(name);
                }
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            AppCompatActivity a = ((AppCompatActivity) getActivity());
            // The toolbar is installed as the activity's action bar only when the layout contains
            // one. This assumes the host is an AppCompatActivity.
            a.setSupportActionBar(toolbar);
            a.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            a.getSupportActionBar().setTitle("Bluetooth2");
        }

        // Runs last, so every view it touches is already bound.
        setSongDetails();
    }

    /**
     * Builds a fresh confirmation dialog for each request. name is final because both button
     * listeners capture it.
     */
    private void openDialog(final String name) {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //TITLE
        TextView head = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView txt = (TextView) dialog.findViewById(R.id.dialog_delete_message);

        head.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        txt.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button cancel_delete_button = (Button) dialog.findViewById(R.id.cancel_delete_button);

        cancel_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button ok_delete_button = (Button) dialog.findViewById(R.id.ok_delete_button);

        ok_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon turns off only when a row was actually deleted. Either way the dialog
                // closes.
                Integer deletedRows = dbhelper.deleteIRStation(name);
                if(deletedRows > 0){
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills in the station details, then attaches the play/pause handler. Both null checks guard
     * against a layout that lacks these views.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }
    /**
     * Registered only outside SPP mode, on all of Settings.System including descendants. Any
     * settings change, not just volume, triggers a re-read of the music stream volume.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;
        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }


        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this app makes itself are not reported back to the
            // observer.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The slider is set straight from the stream volume. This works because its maximum
            // equals the music stream's maximum when not in SPP mode.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(currentVolume);
        }
    }
    /**
     * Loads the stored artwork into the thumbnail, caching it in memory and falling back to a
     * blank cover on failure. The load is skipped once after a play/pause tap. The method then
     * refreshes the play/pause state and the text fields.
     */
    public void updateSongDetails() {
        if (!duetoplaypause) {
            if (mNPstationThumb != null) {

                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb, new DisplayImageOptions.Builder().cacheInMemory(true)
                                .showImageOnFail(R.drawable.ic_blankcover).build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });
            }
        }

        // Clearing the flag here limits the skip to one call.
        duetoplaypause = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }

        if (mNPstationName != null) {
            String name = null;
            // A null stored name or description leaves the TextView empty.
            if(PreferencesUtility.getLastStationName() != null) name = PreferencesUtility.getLastStationName();
            mNPstationName.setText(name);
        }
        if (mNPstationDesc != null) {
            String desc = null;
            if(PreferencesUtility.getLastStationDesc() != null) desc = PreferencesUtility.getLastStationDesc();
            mNPstationDesc.setText(desc);
        }
    }
    /**
     * The icon is chosen from MusicPlayer's streaming state, and the matching animation is
     * restarted even if that state has not changed.
     */
    public void updatePlayPauseFloatingButton() {
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * Does nothing without a stored station URL. Otherwise it pauses a playing stream, or starts
     * the ReadOPML task on the URL to resume it. The icon is updated later, when the play-state
     * broadcast arrives.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            duetoplaypause = true;
            if(PreferencesUtility.getLastStationUrl() != null){
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                    (new InternetRadioBottomControl.ReadOPML()).execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }
    /**
     * Unregisters the receiver registered in onCreateView and closes the overflow menu if it was
     * ever opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
    }
    /**
     * The observer is tied to the view's lifetime, so it is removed here and the field cleared to
     * prevent a second unregister.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (settingContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(settingContentObserver);
            settingContentObserver = null;
        }
    }
    /**
     * Playback may have changed while the screen was hidden, so the play/pause icon is synced
     * again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
    }
/**
 * Bytes 3 and 4 of a frame hold a class and a code, and the payload starts at byte 5. Any
 * exception thrown while parsing, such as a missing byte 5 or 6, is caught and ignored, so the
 * fields set before it keep their new values.
 */
public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        byte cmdClass = data[3];
        byte cmdCode = data[4];
        Log.e(TAG, "readMSG: " + (cmdClass == -117) + " : " + (cmdCode == 11) + " : " + (cmdCode == 5));
        try {
            // For class -117 code 5, byte 5 is the mute flag and byte 6 the volume step. The
            // slider moves only while flagVolume is set. A mute value of 0 shows the volume icon,
            // and any other value shows the mute icon.
            if (cmdClass == -117 && cmdCode == 5) {
                int muted = ModeActivity.hexToInt(data[5]);
                int volumeStep = ModeActivity.hexToInt(data[6]);
                mute = muted;
                volumeNow = volumeStep;
                if (flagVolume) seekbar_volume.setProgress(volumeStep);
                if (muted == 0)
                    btnMute.setImageResource(R.drawable.volume_up);
                else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if ((cmdClass == -124 && cmdCode == 6) || cmdCode == 5) {
                int equalizer = ModeActivity.hexToInt(data[5]);
                eq_now = equalizer;
            }
            // For class -127 with code 2 or 3, byte 5 is a mode. Only mode 3 keeps this screen
            // open. Any other mode is returned to the caller as the "mode" extra and the activity
            // finishes.
            if (cmdClass == -127 && cmdCode == 2) {
                int mode = ModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + mode);
                if (mode != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (cmdClass == -127 && cmdCode == 3) {
                int mode = ModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {

        }
    }
}
