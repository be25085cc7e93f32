/*
 * Shows the now-playing screen for an internet radio station and relays a device control protocol.
 * Taps on the volume, mute and menu controls send commands through ModeActivity.sendmessage.
 * Device replies arrive as byte frames in local broadcasts, and readMSG turns them into volume
 * bar, mute icon and mode changes. Station name, description, thumbnail and URL are read from
 * PreferencesUtility, and the favourite button saves or deletes that station through DBHelper.
 * onCreateView registers the receiver and runs initComponents before it attaches the volume
 * listeners; onDestroy unregisters the receiver. Leaving through the menu or through a reported
 * mode change finishes the host activity with a "mode" extra in its result.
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
import dravoria.polytron.com.polytronaudioconnect.activities.PHT_230_ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PHT_230_225_InternetRadioPlayingFragment extends Fragment {

private static String TAG = "NowPlayingFragment";
boolean fragmentPaused = false;
TextView mNPstationName, mNPstationDesc, elapsedtime;
ImageView mNPstationThumb;
CircularSeekBar mProgress;
private AudioManager audioManager;
/**
 * Set by a play/pause tap so that the next updateSongDetails call skips reloading the thumbnail;
 * it is cleared again after that one call.
 */
private boolean duetoplaypause = false;
private DBHelper dbhelper;
private ImageButton butFav;
private FiraPopupMenu overflowMenu;
int overflowcounter = 0;

private Button mNavigation;
private ImageButton modeMenuButton;
ImageButton VolUp ,VolDown, playPauseFloating;
private SeekBar SeekBarVol;
/**
 * While false, the user is dragging the volume bar, and volume reports from the device do not move
 * the bar under the finger.
 */
private boolean flagVolume = true;
private ImageView mPlayPauseView;
private AnimatedVectorDrawable drawablePlaytoPauseStart, drawablePlaytoPauseEnd;
/**
 * Static, so it is shared by every instance and readable from other classes; it is true while
 * either play/pause animation runs.
 */
public static boolean isPlayPauseAnimating;
/**
 * Last volume level, either reported by the device or sent by a drag; a drag compares against it
 * so that an unchanged level is not sent again.
 */
private int volumeNow;
private RelativeLayout ptmInfo;
private int mute , eq_now;
ImageButton btnMute;

/**
 * Runs on each "sendingmessage" broadcast with the raw frame. Bytes 3 and 4 pick the branch, and
 * byte 5 (plus byte 6 for volume) carries the value.
 */
public void readMSG(byte[] message) {
    Log.e("EQualizer", ModeActivity.bytesToHex(message));
    // message[3] is the message type, message[4] its subtype
    byte msgtyp1 = message[3];
      byte msgsubtype = message[4];
      // The -117 here is the same test as (byte) 0x8B below: 0x8B is 139, and as a signed byte
      // that is 139 - 256 = -117.
      Log.e(TAG, "readMSG: "+(msgtyp1 == -117)+" : "+(msgsubtype == 0x0B)+" : "+(msgsubtype == 0x05) );

    try {

        // A 0x8B/0x05 frame reads byte 5 as the mute state and byte 6 as the volume level shown on
        // the bar; a zero mute byte selects the volume_up icon, and any other value selects
        // ic_mute_off.
        if (msgtyp1 == (byte) 0x8B && msgsubtype == 0x05) {
            int MuteNow = ModeActivity.hexToInt(message[5]);
            int VolumeNow = ModeActivity.hexToInt(message[6]);

            mute = MuteNow;
            volumeNow = VolumeNow;

            if (flagVolume) {
                SeekBarVol.setProgress(VolumeNow);
            }

            Log.e(TAG, "Mute : "+MuteNow);

            if (MuteNow == 0) {
                btnMute.setImageResource(R.drawable.volume_up);
            } else {
                btnMute.setImageResource(R.drawable.ic_mute_off);
            }
        }
        else if ((msgtyp1 == (byte) 0x84 && msgsubtype == 0x06)|| (msgsubtype == 0x05)) {
           eq_now = ModeActivity.hexToInt(message[5]);
            Log.e(TAG," EQ ==> "+eq_now);
        }
        // In a 0x81 frame with subtype 0x02 or 0x03, byte 5 is a mode number. Any value other than
        // 3 finishes the host activity and hands that number back as the "mode" result; a value of
        // 3 leaves the screen open.
        if((msgtyp1 == (byte) 0x81 && msgsubtype == 0x02)){
            int modeNow = ModeActivity.hexToInt(message[5]);
            Log.e(TAG, "readMSG1: "+modeNow);
            if(modeNow != 3){
                Intent intent = new Intent();
                intent.putExtra("mode",modeNow);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

        } else if((msgtyp1 == (byte) 0x81 && msgsubtype == 0x03)){
             int modeNow = ModeActivity.hexToInt(message[5]);
            Log.e(TAG, "readMSG2: "+modeNow);
            if(modeNow != 3){
                Intent intent = new Intent();
                intent.putExtra("mode",modeNow);
                  getActivity().setResult(Activity.RESULT_OK, intent);
                  getActivity().finish();
              }
        }

    } catch (Exception e){

    }
}

private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
        // The two actions are tested separately, so a frame broadcast and a playback state
        // broadcast each reach only their own branch.
        if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
              readMSG(intent.getByteArrayExtra("databuff"));
        }
        if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
            boolean streamingRadio = intent.getBooleanExtra("isStationPlaying", false);
            // isStationPlaying picks the animation: true plays the play-to-pause drawable, and
            // false, or a missing extra, plays pause-to-play.
            if (streamingRadio) {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                drawablePlaytoPauseStart.start();
            } else {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                drawablePlaytoPauseEnd.start();
            }
        }
    }
};

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    dbhelper = new DBHelper(getContext());
    audioManager = (AudioManager) getActivity().getSystemService
            (Context.AUDIO_SERVICE);
    IntentFilter internetRadiofilter = new IntentFilter();
    internetRadiofilter.addAction("sendingmessage");
    internetRadiofilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");

    // Registered as not exported, so only broadcasts from this app arrive. The receiver stays
    // registered until onDestroy.
    ContextCompat.registerReceiver(requireContext(), broadcastReceiver, internetRadiofilter,
            ContextCompat.RECEIVER_NOT_EXPORTED);

    View rootView = inflater.inflate(R.layout.fragment_pht_230_225_internetradio_nowplaying, container, false);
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
        public void onClick(final View view) {

            Log.e(TAG, "onClick: PAS22" );
            // Each tap on the menu button first sends a tone control query, so the device's reply
            // can refresh eq_now through readMSG.
            ModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                    Point size = new Point();
                       getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                            // The popup is given a width of 244 dp, converted to pixels for the
                            // current screen density.
                            int pixelsx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                       overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, pixelsx);
                       overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                       overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, "Equalizer");
                       // The third item is added only for an SPP connection to a device not named
                       // "PAS22", so menu position 2 can only be reached in that case.
                       if(ModeActivity.isSPP && !PreferencesUtility.getDeviceName().equals("PAS22")) {
                           overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                       }

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();

                        switch (position) {
                            case 0:
                                // Change device resets ModeActivity.currentMode to 0, pauses the
                                // radio and returns mode -1.
                                ModeActivity.currentMode = 0;

                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode",-1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                Intent EQintent = new Intent(getContext(),PHT_230_ListEqualizerActivity.class);
                                // Opens the equalizer list with request code 1.
                                startActivityForResult(EQintent, 1);
                                break;
                            case 2:
                                // Position 2 switches the device off, pauses the radio and returns
                                // mode 17 to the caller through the result intent.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), TAG);
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode",17);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();

        }
    });
    // initComponents must run here, because the VolDown, VolUp and SeekBarVol fields it looks up
    // are used just below.
    initComponents(rootView);
    // Asks the device for its volume status, so the bar and mute icon get filled in when the reply
    // reaches readMSG.
    ModeActivity.sendmessage(Constants.volstatus, TAG);
    ModeActivity.sendmessage(Constants.set_bazzlight , TAG);
    VolDown.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ModeActivity.sendmessage(Constants.voldown, TAG);
        }
    });

    VolUp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ModeActivity.sendmessage(Constants.volup, TAG);
        }
    });

    // The bar runs from 0 to 30, and that raw progress is what gets sent as the volume level, cast
    // to char.
    SeekBarVol.setMax(30);
    SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An OnTouchListener runs before the SeekBar's own touch handling, so during a move
            // getProgress still holds the position from the previous event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flagVolume = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Sends only when the level has changed: dragging across 12, 12, 13 sends 12
                    // once and then 13.
                    if (volumeNow != ((SeekBar) v).getProgress()) {
                        volumeNow = ((SeekBar) v).getProgress();
                        ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), TAG);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // After the finger lifts, this waits 500 ms, re-enables device updates of the
                    // bar and sends the final progress, which covers the last step that a move
                    // event may have missed.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            flagVolume = true;
                            ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                        }
                    },500);
                    break;
            }
            // Returning false lets the SeekBar still handle the touch, so its thumb and progress
            // follow the finger.
            return false;
        }
    });
    return rootView;
}

@Override
public void onPause() {
    super.onPause();

    if(dialog != null ){
        dialog.dismiss();
    }
}

Dialog dialog;

public void initComponents(View root) {

    mNPstationThumb = (ImageView) root.findViewById(R.id.album_art);
    btnMute = root.findViewById(R.id.mute);

    mNPstationName = (TextView) root.findViewById(R.id.song_title);
    mNPstationDesc = (TextView) root.findViewById(R.id.song_artist);
    elapsedtime = (TextView) root.findViewById(R.id.song_elapsed_time);
    playPauseFloating = root.findViewById(R.id.playpausefloating);
    mPlayPauseView = root.findViewById(R.id.play_pause);
    mProgress = root.findViewById(R.id.circular_seekbar);
    // The circular progress bar is hidden on this screen.
    mProgress.setVisibility(View.GONE);
    butFav =  root.findViewById(R.id.btnFav);
    VolDown=(ImageButton)root.findViewById(R.id.volume_down);
    VolUp=(ImageButton)root.findViewById(R.id.volume_up);
    SeekBarVol=(SeekBar) root.findViewById(R.id.seekbar_volume);
    ptmInfo = root.findViewById(R.id.ptm_info);

    // The info panel hides itself when tapped.
    ptmInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setVisibility(View.GONE);
        }
    });


    // Load your animated drawable
     drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(
            R.drawable.play_to_pause_animation,null);
    drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(
            R.drawable.pause_to_play_animation,null);

    // Both animations toggle the same static flag, so it reflects whichever play/pause animation
    // is currently running.
    drawablePlaytoPauseStart.registerAnimationCallback(new Animatable2.AnimationCallback() {
        @Override
        public void onAnimationStart(Drawable drawable) {
            super.onAnimationStart(drawable);
            isPlayPauseAnimating = true;
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            isPlayPauseAnimating =false;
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
            isPlayPauseAnimating =false;
        }
    });

    btnMute.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only sends the command; the icon changes when the device answers with a 0x8B/0x05
            // frame in readMSG.
            ModeActivity.sendmessage(Constants.mute, TAG);
        }
    });

    String stationName = null;
    if(PreferencesUtility.getLastStationName() != null){
        stationName = PreferencesUtility.getLastStationName();
    }
    // The saved check can run with a null name when no station was played. Only the off icon is
    // set here, so a saved station keeps the layout's default icon.
    boolean isStationSaved = dbhelper.isStationSaved(stationName);
    if(!isStationSaved){
        butFav.setImageResource(R.drawable.ic_fav_off);
    }
    butFav.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Does nothing when no last station name is stored. Otherwise an unsaved station is
            // inserted with type "audio" and its stored URL, logo and description, and a saved one
            // opens the delete confirmation.
            if(PreferencesUtility.getLastStationName() != null){

                String stationName1 = null;
                if(PreferencesUtility.getLastStationName() != null){
                    stationName1 = PreferencesUtility.getLastStationName();
                }

                if(!dbhelper.isStationSaved(stationName1)){
                    String stationurl = null;
                    if(PreferencesUtility.getLastStationName() != null){
                        stationurl = PreferencesUtility.getLastStationUrl();
                    }

                    String stationdesc = null;
                    if(PreferencesUtility.getLastStationName() != null){
                        stationdesc = PreferencesUtility.getLastStationDesc();
                    }
                    String stationlogo = null;
                    if(PreferencesUtility.getLastStationName() != null){
                        stationlogo = PreferencesUtility.getLastStationThumb();
                    }
                    dbhelper.insertIRStation(new Station("audio",stationName1,stationurl,stationlogo,stationdesc));
                    butFav.setImageResource(R.drawable.ic_fav_on);
                } else {
                    openDialog(stationName1);
                }
            }

        }
    });
        // When the layout has a toolbar, it becomes the activity's action bar with the up arrow
        // enabled.
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Bluetooth2");
        }

    // Runs last, after every view field has been looked up.
    setSongDetails();
}

/**
 * Builds a confirmation dialog on a transparent window. Cancel only closes it, while OK deletes
 * the station by name and closes it.
 */
private void openDialog(String name) {

    Dialog dialog = new Dialog(getContext());
    dialog.setContentView(R.layout.delete_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    TextView mTitle,mMessage;

    mTitle = (TextView) dialog.findViewById(R.id.dialog_delete_title);
    mMessage = (TextView) dialog.findViewById(R.id.dialog_delete_message);

    mTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
    mMessage.setText(getContext().getResources().getText(R.string.dialog_delete_message));

    Button btnCancel = (Button) dialog.findViewById(R.id.cancel_delete_button);
    Button btnOK = (Button) dialog.findViewById(R.id.ok_delete_button);


    btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            dialog.dismiss();
        }
    });

    btnOK.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int deleted = dbhelper.deleteIRStation(name);
            // The icon switches to off only when at least one row was removed.
            if(deleted > 0){
            butFav.setImageResource(R.drawable.ic_fav_off);
            }
            dialog.dismiss();
        }
    });

    dialog.show();

}

/**
 * Fills the station details and then attaches the play/pause handler to the floating button.
 */
private void setSongDetails() {

    updateSongDetails();
    if (playPauseFloating != null)
        playPauseFloating.setOnClickListener (new PlayPauseOnClick ());
}

public void updateSongDetails() {
    // The thumbnail is loaded through the image loader with in-memory caching, and ic_blankcover
    // is shown if loading fails.
    if (!duetoplaypause) {
        if (mNPstationThumb != null){

            ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb,
                    new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }
                    });
        }
    }

    // Cleared on every call, so one play/pause tap suppresses only a single thumbnail reload.
    duetoplaypause = false;

    if (playPauseFloating != null) {
        updatePlayPauseFloatingButton ();
    }
    if (mNPstationName != null) {
        String stationName = null;
        if(PreferencesUtility.getLastStationName() != null){
            stationName = PreferencesUtility.getLastStationName();
        }
        // A null station name leaves the title empty; the description below behaves the same way.
        mNPstationName.setText(stationName);
    }
    if (mNPstationDesc != null) {
        String stationdesc = null;
        if(PreferencesUtility.getLastStationDesc() != null){
            stationdesc = PreferencesUtility.getLastStationDesc();
        }
        mNPstationDesc.setText(stationdesc);
    }

}

/**
 * The state comes from MusicPlayer.isStreamingStation: a streaming station starts the
 * play-to-pause animation, and otherwise pause-to-play runs. The result goes on mPlayPauseView,
 * although the null check callers use is on playPauseFloating.
 */
public void updatePlayPauseFloatingButton (){

    if (MusicPlayer.isStreamingStation()) {
        mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);

        drawablePlaytoPauseStart.start();
    } else {
        mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
        drawablePlaytoPauseEnd.start();
    }

}

/**
 * Toggles playback for the last stored station URL and does nothing when no URL is stored. It does
 * not change the icon itself; the icon changes on the playback broadcast or in onResume.
 */
private class PlayPauseOnClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {

        duetoplaypause = true;
        if(PreferencesUtility.getLastStationUrl() != null) {
        if (MusicPlayer.isStreamingStation()) {
            MusicPlayer.pauseRadio ();
        } else {
            Log.e("IRbottom", PreferencesUtility.getLastStationUrl() );
            // When nothing is streaming, an InternetRadioBottomControl.ReadOPML task is started
            // with the stored URL.
            new InternetRadioBottomControl.ReadOPML().execute(PreferencesUtility.getLastStationUrl());
        }
        }

    }
}

@Override
public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreateView, and any open overflow menu is closed as well.
    requireContext().unregisterReceiver(broadcastReceiver);
    if(overflowMenu != null)
        overflowMenu.dismiss();
}

@Override
public void onResume() {
    super.onResume();
    // Refreshes the play/pause icon so that it shows playback changes made while the fragment was
    // not visible.
    fragmentPaused = false;
    if (playPauseFloating != null) {
        updatePlayPauseFloatingButton();
    }
}

/**
 * Looks up its own AudioManager from the given context. Because deliverSelfNotifications returns
 * false, it is not told about changes made through this observer itself.
 */
public class SettingContentObserver extends ContentObserver {
    private AudioManager audioManager;

    public SettingContentObserver(Context context, Handler handler) {
        super(handler);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onChange(boolean selfChange) {

    }
    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }
}

}
