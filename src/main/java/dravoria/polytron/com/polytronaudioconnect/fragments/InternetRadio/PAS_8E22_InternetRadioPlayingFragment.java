/*
 * Shows the now-playing screen for an internet radio station and keeps it in step with both the
 * phone's audio and a connected device. Station name, description, artwork and stream URL come
 * from PreferencesUtility, and the favourite button saves or deletes that station through
 * DBHelper. Volume goes one of two ways: when ModeActivity.isSPP is set, commands go to the device
 * through ModeActivity.sendmessage; otherwise the phone's music stream is changed directly. Device
 * replies arrive as broadcasts that readMSG decodes. Some replies update the volume and mute
 * controls, and others close the activity with a mode result.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PAS_8B28_8C28_ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.PAS_8B28_8C28_ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Fragment whose view is built in onCreateView, which registers the broadcast receiver and the
 * settings observer; onDestroyView and onDestroy undo them, and onResume refreshes the play/pause
 * icon.
 */
public class PAS_8E22_InternetRadioPlayingFragment extends Fragment {
    private static String TAG = PAS_8E22_InternetRadioPlayingFragment.class.getName();

    /**
     * Static, so other classes can tell whether a play/pause icon animation is still running; both
     * animation callbacks set it true on start and false on end.
     */
    public static boolean isPlayPauseAnimating;

    private AnimatedVectorDrawable drawablePlaytoPauseStart, drawablePlaytoPauseEnd;

    private Button mNavigation;
    private ImageButton modeMenuButton;
    CircularSeekBar mProgress;
    TextView mNPstationName;
    TextView mNPstationDesc;
    ImageView mNPstationThumb;
    boolean fragmentPaused = false;
    /**
     * Set by the play/pause click so the next updateSongDetails skips reloading the artwork;
     * updateSongDetails always clears it again.
     */
    private boolean duetoplaypause = false;
    ImageButton playPauseFloating;
    ImageButton repeat;
    TextView elapsedtime;
    private FiraPopupMenu overflowMenu;
    int overflowcounter=0;

    ImageButton volume_down,volume_up,btnMute;
    private SeekBar seekbar_volume;
    /**
     * volumeNow holds the last volume sent or reported, so dragging in device mode only sends when
     * the value changes; mute holds the last mute byte read in readMSG.
     */
    private int volumeNow, mute;

    private DBHelper dbhelper;
    private ImageButton butFav;
    /**
     * Cleared while the user's finger is on the volume bar, so volume reports from the device
     * don't move the thumb during a drag.
     */
    private boolean flagVolume=true;
    private ImageView mPlayPauseView;
    private RelativeLayout ptmInfo;

    private AudioManager audioManager;
    private SettingContentObserver mSettingsContentObserver;
    /**
     * Watches system settings in phone mode and moves the volume bar to the current music stream
     * volume after every change, including ones made with hardware keys.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;
        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means this observer is not told about changes it causes itself.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int streamType = AudioManager.STREAM_MUSIC;
            int currentVolume = audioManager.getStreamVolume(streamType);
            seekbar_volume.setProgress(currentVolume);
        }


    }
    /**
     * Order matters here: the receiver is registered before the view exists, initComponents must
     * run before the volume status request so the bar and mute button are ready for the reply, and
     * the observer is only added in phone mode.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the hardware volume keys control the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());

        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        // One receiver handles both actions: raw device messages and play-state updates from the
        // radio controls.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        intentFilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // On API 33 and later the registration must state whether other apps may send to it;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (currentapiVersion >= 33) //if >= tiramisu
        {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        View view = inflater.inflate(R.layout.fragment_pas_8e22_internetradio_playing, container, false);


        mNavigation = view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup's width is fixed at 244 dp, converted to pixels for the screen
                // density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);

                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent equalizerIntent;
                        Intent intent1;
                        // Positions follow the order the four items were added: 0 change device, 1
                        // equalizer, 2 karaoke, 3 turn off. Case 4 has no matching item.
                        switch (position) {
                            case 0:
                                // Changing device resets the shared mode, pauses the radio and
                                // returns mode -1 so the calling activity can act on it.
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();

                                intent1 = new Intent();
                                intent1.putExtra("mode", -1);

                                getActivity().setResult(Activity.RESULT_OK, intent1);
                                getActivity().finish();
                                break;
                            case 1:
                                equalizerIntent = new Intent(getContext(), PAS_8B28_8C28_ListEqualizerActivity.class);
                                startActivityForResult(equalizerIntent, 1);
                                break;
                            case 2:
                                equalizerIntent = new Intent(getContext(), PAS_8B28_8C28_ListKaraokeActivity.class);
                                startActivityForResult(equalizerIntent, 1);
                                break;
                            case 3:
                                // Turning off sends mode 17 to the device, pauses the radio, then
                                // returns 17 as the result before finishing.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17),TAG);
                                MusicPlayer.pauseRadio();
                                intent1 = new Intent();
                                intent1.putExtra("mode", 17);
                                getActivity().setResult(Activity.RESULT_OK, intent1);
                                getActivity().finish();
                                break;
                            case 4:
                                break;
                            default:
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

        initComponents(view);
        // Asks the device for its volume status; the reply comes back as a "sendingmessage"
        // broadcast and is read by readMSG.
        ModeActivity.sendmessage(Constants.volstatus,TAG);
        if(!ModeActivity.isSPP){
            // In phone mode, every system settings change moves the volume bar to the phone's
            // music volume; the observer is removed in onDestroyView.
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    /**
     * Binds the views and wires volume, mute, favourite and toolbar behaviour, then fills in the
     * station details. The seekbar maximum depends on audioManager, so onCreateView must set it
     * first.
     */
    public void initComponents(View view){
        mNPstationThumb = (ImageView) view.findViewById(R.id.album_art);
        repeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.btnMute);
        mNPstationName = (TextView) view.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);

        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) view.findViewById(R.id.play_pause);

        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        butFav = (ImageButton) view.findViewById(R.id.btnFav);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        // The info panel hides itself on the first tap and nothing shown here makes it visible
        // again.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // Two animated icons, play-to-pause and pause-to-play; updatePlayPauseFloatingButton and
        // the receiver choose one and start it.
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

        // In device mode the bar runs 0..30, the range sent with setVolume; in phone mode it uses
        // the music stream's own maximum.
        seekbar_volume.setMax(ModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, waits 500 ms before allowing device reports to move the
                        // bar again, then sends the final position so the device ends on the value
                        // the user let go at.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                // The progress is cast to char because setVolume takes a char;
                                // values stay within 0..30 in device mode.
                                char value = (char) ((SeekBar)v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume(value),TAG);
                            }
                        },500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging in device mode, a command is sent only when the value
                        // changes, so moves inside one step send nothing. In phone mode the stream
                        // volume is set directly with no flags.
                        if(ModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                char value = (char) volumeNow;
                                ModeActivity.sendmessage(ModeActivity.setVolume(value),TAG);
                            }
                        } else audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,((SeekBar) v).getProgress(),0);
                        break;
                }
                // Returning false lets the SeekBar still handle the touch, so the thumb follows
                // the finger and progress updates.
                return false;
            }
        });

        volume_down.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.voldown,TAG);
                }else {
                    // Lowers the volume one step, then reads it back so the bar shows the real
                    // result, including when it is already at zero.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER,4);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG,"onClickDown: "+ audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.volup,TAG);
                }else {
                    // Mirror of volume down: raises one step and syncs the bar to the stream's
                    // actual volume, which stops at the maximum.
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE,4);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(TAG,"onClickUp: "+  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the mute command; the icon changes later, when readMSG gets the
                // device's reply with the mute byte.
                ModeActivity.sendmessage(Constants.mute,TAG);
            }
        });


        String stationName = PreferencesUtility.getLastStationName() != null? PreferencesUtility.getLastStationName(): null;
        // The off icon is set only for an unsaved station; a saved one keeps the icon from the
        // layout.
        if(!dbhelper.isStationSaved(stationName)) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }

        // Toggles the favourite: an unsaved station is stored with type "audio" and the icon turns
        // on; a saved one opens a delete confirmation. With no last station name, nothing happens.
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  if(PreferencesUtility.getLastStationName() != null) {
                    String stationName = PreferencesUtility.getLastStationName() != null? PreferencesUtility.getLastStationName(): null;
                    if(!dbhelper.isStationSaved(stationName)) {
                        String description = PreferencesUtility.getLastStationName() != null? PreferencesUtility.getLastStationDesc(): null;
                        String albumArt = PreferencesUtility.getLastStationName() != null? PreferencesUtility.getLastStationThumb(): null;
                        String albumUri = PreferencesUtility.getLastStationName() != null? PreferencesUtility.getLastStationUrl(): null;
                        Station station = new Station("audio", stationName, albumUri, albumArt, description);
                        dbhelper.insertIRStation(station);
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(stationName);
                    } }
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        if (toolbar != null){
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        // Must come last, since it uses the views and animated drawables set up above.
        setSongDetails();
    }

    /**
     * Asks before removing a favourite; the icon turns off only if the delete reports at least one
     * row removed, and the dialog closes either way.
     */
    private void openDialog(String data) {
        final String finalData = data;
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow ().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_delete_message);
        title.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        message.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button cancelDelete = (Button) dialog.findViewById(R.id.cancel_delete_button);
        cancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); }
        });

        Button okDelete = (Button) dialog.findViewById(R.id.ok_delete_button);
        okDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dbhelper.deleteIRStation(finalData) > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills in the details once and attaches the play/pause handler, if the button exists in this
     * layout.
     */
    private void setSongDetails() {
        updateSongDetails();
        if(playPauseFloating != null)
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
    }

    /**
     * Refreshes artwork, play/pause icon, name and description from the stored last station.
     * Artwork is skipped only when a play/pause click caused the call.
     */
    public void updateSongDetails(){
        if(!duetoplaypause) {
            if (mNPstationThumb != null) {

                // The thumbnail is cached in memory and falls back to a blank cover if loading
                // fails.
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb, new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_blankcover).build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }
                        });

            }

        }
        duetoplaypause = false;

        if(playPauseFloating != null)
            updatePlayPauseFloatingButton();

        if (mNPstationName != null)
            mNPstationName.setText(PreferencesUtility.getLastStationName() != null? PreferencesUtility.getLastStationName() : null);

        if (mNPstationDesc != null)
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc() != null? PreferencesUtility.getLastStationDesc() : null);

    }

    //Set the correct playPause button image
    public void updatePlayPauseFloatingButton() {
        // Picks the animation from the player's current state: streaming shows play-to-pause,
        // otherwise pause-to-play. Each run replays the animation from the start.
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * Play/pause for the stored station: pauses if it is streaming, otherwise starts
     * InternetRadioBottomControl.ReadOPML with the stored URL. Nothing happens without a URL.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            duetoplaypause = true;
            if(PreferencesUtility.getLastStationUrl() != null) {
                if(MusicPlayer.isStreamingStation())
                    MusicPlayer.pauseRadio();
                else {
                    Log.e("IRbottom",PreferencesUtility.getLastStationUrl());
                    new InternetRadioBottomControl.ReadOPML().execute(PreferencesUtility.getLastStationUrl());

                }
            }


        }
    }

    /**
     * Removes the settings observer with the view and clears the field, so a second call won't
     * unregister it twice.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    /**
     * Unregisters the receiver added in onCreateView and closes any open popup menu.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
        if(overflowMenu != null)
            overflowMenu.dismiss();
    }

    /**
     * Playback may have changed while the screen was hidden, so the icon is reset from the
     * player's current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if(playPauseFloating != null)
            updatePlayPauseFloatingButton();
    }

    /**
     * Both actions are checked separately rather than with else. A play-state broadcast missing
     * the extra defaults to false and shows the pause-to-play icon.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.e("USB" , "onReceive: " + intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] data = intent.getByteArrayExtra("databuff");
                readMSG(data);
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {

                boolean isPlaying = intent.getBooleanExtra("isStationPlaying", false);

                if(isPlaying){
                    Log.e("StateRadio","PLAY");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                }
                else{
                    Log.e("StateRadio","PAUSE");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }

            }
        }
    };

    /**
     * Reads a device message using byte 3 and byte 4 as a pair: one pair carries mute and volume,
     * two pairs report a mode that closes this screen. Other pairs are ignored.
     */
    public void readMSG(byte[] data) {
        // Messages shorter than 5 bytes are dropped before bytes 3 and 4 are read.
        if (data == null || data.length < 5) {
            return;
        }
        // Java bytes are signed, so 0x8B is stored as -117 here; that is why the checks below
        // compare with (byte) 0x8B and not 0x8B, which as an int would be 139 and never match.
        int ptmSTatus = data[3];
        int stage = data[4];
        Log.e(TAG,"readMSG: "+ (ptmSTatus == (byte) 0x8B)+" : "+(stage == 0x0B)+" : "+(stage == 0x05));

        // Any exception below, such as reading byte 5 or 6 from a message only 5 or 6 bytes long,
        // is caught and ignored, so parsing just stops.
        try {
            // Byte 5 is the mute value and byte 6 the volume. For example, bytes 0x00 and 0x0C
            // would show the unmuted icon and move the bar to 12, unless a drag is in progress.
            if (ptmSTatus == (byte) 0x8B && stage == 0x05) {
                int mute1 = ModeActivity.hexToInt(data[5]);
                int volume = ModeActivity.hexToInt(data[6]);

                mute = mute1;
                volumeNow =volume;
                if(flagVolume)
                    seekbar_volume.setProgress(volumeNow);
                // A mute value of zero shows the volume_up icon; any other value shows
                // ic_mute_off.
                if(mute==0) btnMute.setImageResource(R.drawable.volume_up);
                else btnMute.setImageResource(R.drawable.ic_mute_off);


            }
            if (ptmSTatus == (byte) 0x8B && stage == 0x0B) {
                ModeActivity.hexToInt(data[6]);
            }
            // Byte 5 carries a mode; any mode other than 3 closes the activity with that mode as
            // its result, while 3 leaves this screen open.
            if (ptmSTatus == (byte) 0x81 && stage == 0x02) {
                int mode = ModeActivity.hexToInt(data[5]);
                Log.e(TAG,"readMSG1: "+mode);
                if(mode != 3 ){
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (ptmSTatus == (byte) 0x81 && stage == 0x03 ) {
                int mode = ModeActivity.hexToInt(data[5]);
                Log.e(TAG,"readMSG2: "+mode);
                if(mode != 3 ){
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
