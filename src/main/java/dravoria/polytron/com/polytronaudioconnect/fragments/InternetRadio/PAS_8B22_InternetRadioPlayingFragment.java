/*
 * Runs the internet radio now-playing screen. It shows the last station kept in
 * PreferencesUtility, toggles streaming through MusicPlayer, saves or deletes that station as a
 * favourite through DBHelper, and sends volume, mute and mode commands through
 * ModeActivity.sendmessage. onCreateView registers the broadcast receiver, wires the overflow menu
 * and calls initComponents, which ends by filling the station details. It then requests
 * Constants.volstatus, whose reply comes back as a "sendingmessage" broadcast and is parsed by
 * readMSG. flagVolume is shared between the slider's touch handling and readMSG, and outside SPP
 * mode a settings observer keeps the slider on the phone's music stream volume.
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
import android.util.Log;
import android.util.TypedValue;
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

public class PAS_8B22_InternetRadioPlayingFragment extends Fragment {
    /**
     * Fully qualified class name, used as the log tag and as the second argument of every
     * ModeActivity.sendmessage call in this class.
     */
    private static String CT_NOW_PLAYING = PAS_8B22_InternetRadioPlayingFragment.class.getName();
    ImageButton repeat;
    ImageButton btnMute;
    TextView elapsedtime;
    boolean fragmentPaused = false;
    private DBHelper dbhelper;
    ImageView mNPstationThumb;
    TextView mNPstationName;
    TextView mNPstationDesc;
    ImageButton playPauseFloating;
    /**
     * Static, so it is shared by every instance and readable from other classes; it is true from
     * onAnimationStart to onAnimationEnd of either play/pause drawable.
     */
    public static boolean isPlayPauseAnimating;
    CircularSeekBar mProgress;
    private Button mNavigation;
    private RelativeLayout ptmInfo;
    private ImageButton modeMenuButton;
    private ImageView mPlayPauseView;
    /**
     * Set by PlayPauseOnClick and read and cleared by updateSongDetails, so a refresh that follows
     * a play/pause tap skips reloading the artwork.
     */
    private boolean duetoplaypause = false;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private ImageButton butFav;
    ImageButton volume_down;
    ImageButton volume_up;
    private SeekBar seekbar_volume;
    private AudioManager audioManager;
    /**
     * Holds the last volume the device reported; during an SPP slider drag it also holds the last
     * value sent, which stops duplicate sends.
     */
    private int volumeNow;
    private int mute;
    private FiraPopupMenu overflowMenu;
    int overflowcounter = 0;

    /**
     * True except while the user holds the volume slider and for 500 ms after release; while
     * false, readMSG keeps device echoes from moving the thumb under the finger.
     */
    private boolean flagVolume = true;
    private SettingContentObserver mSettingsContentObserver;


    /**
     * Handles both actions in the filter built in onCreateView; registered there and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            if(intent.getAction().equalsIgnoreCase("sendingmessage")){
                // The raw device frame travels in the "databuff" byte-array extra.
                readMSG(intent.getByteArrayExtra("databuff"));
            }
            if(intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")){
                // A missing extra defaults to false, so the pause-to-play animation is shown.
                boolean isPlaying = intent.getBooleanExtra("isStationPlaying", false);
                if(isPlaying){
                    Log.e("StateRadio","PLAY");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                }else{
                    Log.e("StateRadio","PAUSE");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }
            }
        }
    };

    /**
     * Parses one device frame: byte 3 is the command class, byte 4 the command id, and the payload
     * starts at byte 5.
     */
    public void readMSG(byte[] data){
        // Frames shorter than 5 bytes carry no class and id and are dropped; a frame too short for
        // the payload bytes read below throws inside the try block and the catch swallows it.
        if (data == null || data.length < 5) {
            return;
        }
        // Java bytes are signed, so 0x8b arrives as -117; the log's -117 test and the (byte)0x8b
        // casts below test the same value.
        int classcmd = data[3], idcmd = data[4];
        Log.e(CT_NOW_PLAYING,"readMSG: "+(classcmd==-117)+" : "+(idcmd==11)+" : "+(idcmd==5));
        try{
            if((classcmd==(byte)0x8b)&&(idcmd==(byte)0x05)) {
                // Byte 5 is stored as mute and byte 6 as volumeNow, both converted with
                // ModeActivity.hexToInt.
                int mut = ModeActivity.hexToInt(data[5]),val = ModeActivity.hexToInt(data[6]);
                mute = mut;
                volumeNow = val;
                // Skipped while the user is dragging, so only the stored value changes.
                if(flagVolume){
                    seekbar_volume.setProgress(val);
                }
                // A mute byte of 0 shows the volume_up icon; any other value shows ic_mute_off.
                if(mut==0){
                    btnMute.setImageResource(R.drawable.volume_up);
                }else{
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }

            }else if ((classcmd==(byte)0x8b)&&(idcmd==(byte)0x0B)) {
                ModeActivity.hexToInt(data[6]);

            }

            // device switched to another mode: hand it back to the caller and close
            if ((classcmd==(byte)0x81)&&(idcmd==(byte)0x02)) {
                int data_urutmode =ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: "+data_urutmode);
                // A reported mode of 3 leaves this screen open; any other mode is returned to the
                // caller as the "mode" extra and the activity finishes.
                if(!(data_urutmode==3)){
                    Intent intent = new Intent();
                    intent.putExtra("mode", data_urutmode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }else if ((classcmd==(byte)0x81)&&(idcmd==(byte)0x03)) {
                int data_urutmode = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: "+data_urutmode);
                if(!(data_urutmode==3)){
                    Intent intent = new Intent();
                    intent.putExtra("mode", data_urutmode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }

        }catch(Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hardware volume keys adjust STREAM_MUSIC while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filternya = new IntentFilter("sendingmessage");
        filternya.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filternya, ContextCompat.RECEIVER_NOT_EXPORTED);
        View rootView = inflater.inflate(R.layout.fragment_pas_8b22_internetradio_playing, container, false);
        mNavigation = rootView.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        modeMenuButton = rootView.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The popup width is 244 dp converted to pixels; at a density of 2.0 that is 488
                // px.
                int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, dp);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        Intent intent;
                        // Positions follow the order of the addMenuItem calls above: 0 change
                        // device, 1 equalizer, 2 karaoke, 3 turn off.
                        switch (position){
                            case 0:
                                // Changing device resets ModeActivity.currentMode to 0, pauses the
                                // radio and returns mode -1 to the caller.
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                intent = new Intent();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                intent = new Intent(getContext(), PAS_8B28_8C28_ListEqualizerActivity.class);
                                // The equalizer and karaoke lists are both started with request
                                // code 1.
                                startActivityForResult(intent, 1);
                                break;
                            case 2:
                                intent = new Intent(getContext(), PAS_8B28_8C28_ListKaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 3:
                                // Mode 17 is sent to the device to turn it off. The local radio
                                // stream is then paused and mode 17 is returned as the result.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                intent = new Intent();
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

        initComponents(rootView);
        // Sent after initComponents so that seekbar_volume and btnMute exist when the reply
        // reaches readMSG.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);

        // In SPP mode the slider follows device replies instead, so no observer is registered and
        // mSettingsContentObserver stays null.
        if(!ModeActivity.isSPP){
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            // notifyForDescendants is true, so a change under any Settings.System URI triggers
            // onChange.
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return rootView;
    }

    public void initComponents(View rootView) {
        mNPstationThumb = rootView.findViewById(R.id.album_art);
        repeat = rootView.findViewById(R.id.repeat);
        btnMute = rootView.findViewById(R.id.mute);
        mNPstationName = rootView.findViewById(R.id.song_title);
        mNPstationDesc = rootView.findViewById(R.id.song_artist);
        elapsedtime = rootView.findViewById(R.id.song_elapsed_time);

        playPauseFloating = rootView.findViewById(R.id.playpausefloating);
        mPlayPauseView = rootView.findViewById(R.id.play_pause);
        mProgress = rootView.findViewById(R.id.circular_seekbar);
        butFav = rootView.findViewById(R.id.btnFav);
        volume_down = rootView.findViewById(R.id.volume_down);
        volume_up = rootView.findViewById(R.id.volume_up);
        seekbar_volume = rootView.findViewById(R.id.seekbar_volume);
        ptmInfo = rootView.findViewById(R.id.ptm_info);
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptmInfo.setVisibility(View.GONE);
            }
        });

        // Both animations are loaded once here; updatePlayPauseFloatingButton and the receiver
        // swap them into mPlayPauseView and restart them.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);
        // Both callbacks drive the same static flag, so it reflects whichever animation ran last.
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

        // In SPP mode the slider range is 0 to 30 and the progress value is sent as-is as the
        // device volume. Otherwise it spans the music stream's range and is passed directly to
        // setStreamVolume.
        seekbar_volume.setMax(ModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returns false in every case, so the SeekBar still handles the touch itself and moves its
        // thumb.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Blocks readMSG from overwriting the progress while the finger is down.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 500 ms after release, updates are re-enabled and the final progress is
                        // sent through ModeActivity.setVolume as a char, in both modes; progress
                        // 18 is sent as char 18.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char)((SeekBar) view).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(ModeActivity.isSPP){
                            // Sends only when the value changes: moving from 12 to 12 sends
                            // nothing, from 12 to 13 sends once and stores 13.
                            if((volumeNow!=((SeekBar) view).getProgress())){
                                volumeNow = ((SeekBar) view).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char)volumeNow), CT_NOW_PLAYING);
                            }
                        }else{
                            // Outside SPP the progress is written straight to the music stream
                            // with flags 0, so no system volume UI is shown.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((SeekBar) view).getProgress(), 0);
                        }
                        break;
                }
                return false;
            }
        });

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //onClickDown
                if(ModeActivity.isSPP){
                    // In SPP the slider is not touched here; it moves when the device's volume
                    // report arrives through readMSG.
                    ModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                }else{
                    // After the adjustment, the music stream volume is read back so the slider
                    // shows the value the system applied.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING,"onClickDown: "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //onClickUp
                if(ModeActivity.isSPP){
                    ModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                }else{
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING,"onClickUp: "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the command is sent; the icon changes when readMSG receives the device's
                // reply.
                ModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        // The favourite icon is switched to off only when the last station is not saved; otherwise
        // the layout's default image stays.
        String entryTitle = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationName():null;
        if(!dbhelper.isStationSaved(entryTitle)){
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no last station name is stored; an unsaved station is inserted
                // with type "audio" and the stored URL, thumbnail and description, and a saved one
                // asks for delete confirmation.
                if(PreferencesUtility.getLastStationName()!=null){
                    String entryTitle = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationName():null;
                    if (!dbhelper.isStationSaved(entryTitle)) {
                        String stationDesc = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationDesc():null;
                        String stationThumb = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationThumb():null;
                        String stationURL = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationUrl():null;

                        dbhelper.insertIRStation(new Station("audio", entryTitle, stationURL, stationThumb, stationDesc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(entryTitle);
                    }
                }

            }
        });

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Shows a confirm dialog; OK deletes the station by name and switches the icon to off only
     * when deleteIRStation returns more than 0.
     */
    private void openDialog(String stationName){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView mTitle = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView mMessage = (TextView) dialog.findViewById(R.id.dialog_delete_message);
        mTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        mMessage.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button mCancel = (Button) dialog.findViewById(R.id.cancel_delete_button);
        Button mOk = (Button) dialog.findViewById(R.id.ok_delete_button);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dbhelper.deleteIRStation(stationName)>0){
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the station views first, then attaches the play/pause listener.
     */
    private void setSongDetails() {
        updateSongDetails();

        if (playPauseFloating != null)
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
    }

    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            duetoplaypause = true;
            // Without a stored station URL the tap does nothing; a playing stream is paused,
            // otherwise InternetRadioBottomControl.ReadOPML is started with that URL.
            if(PreferencesUtility.getLastStationUrl()!=null){
                if(MusicPlayer.isStreamingStation()){
                    MusicPlayer.pauseRadio();
                }else{
                    Log.e("IRbottom",PreferencesUtility.getLastStationUrl());
                    new InternetRadioBottomControl.ReadOPML().execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }

    public void updateSongDetails() {

        // Artwork is reloaded only when the refresh was not caused by a play/pause tap; it is
        // cached in memory and ic_blankcover is shown on failure.
        if ((!duetoplaypause)&&(mNPstationThumb != null)) {
            ImageLoader.getInstance().displayImage(
                    PreferencesUtility.getLastStationThumb(),
                    mNPstationThumb,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.ic_blankcover)
                            .build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    }
            );
        }

        // Cleared every time, so the next refresh loads the artwork again.
        duetoplaypause = false;

        if (playPauseFloating != null) updatePlayPauseFloatingButton();

        if (mNPstationName != null) {
            mNPstationName.setText(PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationName():null);
        }

        if (mNPstationDesc != null) {
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc()!=null?PreferencesUtility.getLastStationDesc():null);
        }
    }

    /**
     * Picks the animation from MusicPlayer.isStreamingStation and restarts it on each call, so the
     * icon replays even when the state has not changed.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the settings observer registered in onCreateView.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView; an open overflow menu is dismissed
        // so it does not outlive the fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) overflowMenu.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;

        // Brings the play/pause icon back in line with MusicPlayer after the screen returns to the
        // foreground.
        if (playPauseFloating != null) updatePlayPauseFloatingButton();

    }

    /**
     * Keeps its own AudioManager from the context it is given; onChange runs on the Handler passed
     * in, created on the thread running onCreateView.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returns false, so changes made through this observer's own notifications are not
            // reported to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every settings change, volume or not, copies the current music stream volume onto
            // the slider.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(currentVolume);
        }
    }
}
