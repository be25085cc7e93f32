/*
 * Runs the internet radio now-playing screen for the station whose name, description, thumbnail
 * and URL were last stored in PreferencesUtility. onCreateView registers a broadcast receiver and
 * builds the overflow menu, then initComponents binds views and listeners and fills in the station
 * details. It then asks the device for volume and bazzoke/light status through
 * ModeActivity.sendmessage. Replies arrive as "sendingmessage" broadcasts, and readMSG turns them
 * into icon changes, a stored EQ index, or a finished activity carrying a new mode. Play/pause
 * drives MusicPlayer or starts a ReadOPML task, and favourites are kept through DBHelper.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import dravoria.polytron.com.polytronaudioconnect.activities.ModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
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

public class PAS22_InternetRadioPlayingFragment extends Fragment {
    TextView mNPstationName, mNPstationDesc, elapsedtime;
    CircularSeekBar mProgress;
    ImageView mNPstationThumb, mPlayPauseView;
    ImageButton playPauseFloating;
    private ImageButton modeMenuButton, butBazz, butFav, BtnSurrond;
    boolean fragmentPaused = false;
    private FiraPopupMenu overflowMenu;
    Dialog dialog;
    private Button mNavigation;
    private RelativeLayout ptmInfo;
    /**
     * Filled from device replies in readMSG, except that volumeNow is read from the music stream
     * when not on SPP; eq_now stays 0 until an EQ reply arrives.
     */
    private int mute, volumeNow, eq_now;
    private AudioManager audioManager;
    private SettingContentObserver mSettingsContentObserver;
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    ImageButton btnMute;
    private DBHelper dbhelper;
    /**
     * Set by a play/pause tap so that the next updateSongDetails call skips reloading the
     * thumbnail; that call resets it to false.
     */
    private boolean duetoplaypause = false;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    /**
     * Static, so it is shared by every instance; both animated drawables set it true on start and
     * false on end.
     */
    public static boolean isPlayPauseAnimating;
    int overflowcounter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        dbhelper = new DBHelper(getContext());

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sendingmessage");
        intentFilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        // Registered here and unregistered only in onDestroy; the receiver is not exported, so
        // only this app's broadcasts reach it.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_pas22_internetradio_nowplaying,container,false);

        mNavigation = view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        modeMenuButton =  view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                // Asks the device for its tone settings each time the menu opens, so an EQ reply
                // can update eq_now before the Equalizer dialog reads it.
                ModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                WindowManager wm = getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width, e.g. 488 px at a display density
                // of 2.0.
                int widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244,
                        getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, widthPixels);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, "Equalizer");
                // The third item is added only over SPP and when the stored device name is not
                // "PAS22", so position 2 can be chosen only in that case.
                if(ModeActivity.isSPP){
                    if(!PreferencesUtility.getDeviceName().equals("PAS22"))
                        overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                }
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int pos, long l) {
                        // Positions follow the order of the addMenuItem calls above: 0 is change
                        // device, 1 is Equalizer, 2 is turn off.
                        switch (pos){

                            case 0:         //Change Device
                                Intent i = new Intent();
                                // Resets the mode and stops the stream before returning -1 as the
                                // mode to the calling activity.
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                i.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, i);
                                getActivity().finish();
                                break;

                            case 1:
                                openDialog();
                                break;

                            case 2:
                                // Sends the mode-17 command to the device, pauses the radio and
                                // closes the activity.
                                byte[] sendingString = ModeActivity.selectMode(17);
                                ModeActivity.sendmessage(sendingString, CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                Intent intent = new Intent();
                                intent.putExtra("mode", 17);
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

        initComponents(view);
        // Requested after initComponents, because readMSG writes the replies into btnMute, butBazz
        // and BtnSurrond.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);

        // The observer is only registered when not connected over SPP. Its onChange does nothing,
        // and it is unregistered in onDestroyView.
        if(!ModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(),
                    new Handler());
            getActivity().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver);
        }
        return view;
    }

    //OnPause to dismiss Dialog if open
    @Override
    public void onPause() {
        super.onPause();
        // Only the equalizer dialog is dismissed here; the delete dialog from openDialog(String)
        // is a local and is not tracked.
        if (dialog != null)
            dialog.dismiss();
    }

    //Open Dialog when selecting Equalizer
    public void openDialog() {

        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] equalizerArr = Constans.LIST_EQUALIZER;
        // The adapter receives eq_now + 1, so before any EQ reply it gets 1.
        EqualizerListAdapter equalizerListAdapter = new EqualizerListAdapter(dialog, equalizerArr, eq_now+1);

        ListView listView = (ListView) dialog.findViewById(R.id.list);
        listView.setAdapter(equalizerListAdapter);

        dialog.show();

    }

    //Receive broadcast to change values if needed
    public void readMSG(byte[] data) {
        Log.e("EQualizer", ModeActivity.bytesToHex(data));
        // data must hold at least five bytes; these reads sit outside the try, so a shorter or
        // null array throws out of readMSG and into onReceive.
        byte a = data[3];
        byte b = data[4];
        Log.e(CT_NOW_PLAYING, "readMSG: "+ (a==(byte)0x8b) +" : "+(b==(byte)0x0b)+" : "+(b==(byte)0x05));
        try {
            // Branches are picked by the pair data[3], data[4], and only the first matching branch
            // runs; data[5] and data[6] carry the values.
            if (a == (byte) 0x8b && b == (byte) 0x05) {
                int muteStatus = ModeActivity.hexToInt(data[5]);
                int currentVolume = ModeActivity.hexToInt(data[6]);



                // The mute icon depends only on data[5]: 0 shows volume_up, any other value shows
                // ic_mute_off.
                mute = muteStatus;
                volumeNow = currentVolume;

                Log.e(CT_NOW_PLAYING, "Mute : " + muteStatus);
                if (muteStatus == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (a == (byte) 0x8b && b == (byte) 0x0b) {
                int bazzokeData = ModeActivity.hexToInt(data[5]);
                int lightData = ModeActivity.hexToInt(data[6]);

                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bazzokeData);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + lightData);


                Log.e(CT_NOW_PLAYING, "readMSG() returned: " + bazzokeData);
                // A zero data[5] shows bazzoke off and anything else on; data[6] changes the
                // surround icon only when it is 0 or 1, and other values leave it unchanged.
                if (bazzokeData == 0) {
                    butBazz.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    butBazz.setImageResource(R.drawable.ic_bazzoke_on);
                }
                if (lightData == 0) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_off);
                } else if (lightData == 1) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_on);
                }

            } else if ((a == (byte) 0x84 && (b == (byte) 0x06)) || (b == (byte) 0x05)) {
               // Also reached when data[4] is 0x05 with any data[3] other than 0x8b, because the
               // first branch already takes 0x8b with 0x05.
               int eq = ModeActivity.hexToInt(data[5]);
                eq_now = eq;

                Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);

            }
            // A separate check from the chain above, so it runs whatever that chain did. For 0x81
            // followed by 0x02 or 0x03, a data[5] of 3 keeps the screen open; any other value,
            // e.g. 5, is returned as "mode" and the activity finishes.
            if (a==(byte)0x81 && b==(byte)0x02){
                int readMSG = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: "+readMSG);
                if (readMSG!=3){
                    Intent data1 = new Intent();
                    data1.putExtra("mode", readMSG);
                    getActivity().setResult(Activity.RESULT_OK, data1);
                    getActivity().finish();
                }
            }else if (a==(byte)0x81 && b==(byte)0x03){
                int readMSG = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: "+readMSG);
                if (readMSG!=3){
                    Intent data1 = new Intent();
                    data1.putExtra("mode", readMSG);
                    getActivity().setResult(Activity.RESULT_OK, data1);
                    getActivity().finish();
                }
            }


        } catch (Exception e) {
        }

    }

    /**
     * Uses audioManager and dbhelper, so it must run after onCreateView has set both.
     */
    public void initComponents(View view){
        mNPstationThumb = view.findViewById(R.id.album_art);
        btnMute = view.findViewById(R.id.mute);

        mNPstationName = view.findViewById(R.id.song_title);
        mNPstationDesc = view.findViewById(R.id.song_artist);

        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = view.findViewById(R.id.playpausefloating);
        mPlayPauseView = view.findViewById(R.id.play_pause);

        mProgress = view.findViewById(R.id.circular_seekbar);
        // The circular seek bar is always hidden here, since a radio stream has no position to
        // show.
        mProgress.setVisibility(View.GONE);

        butBazz = view.findViewById(R.id.bazzoke);
        butFav = view.findViewById(R.id.btnFav);
        BtnSurrond = view.findViewById(R.id.surround);

        ptmInfo = view.findViewById(R.id.ptm_info);
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info panel hides it for the life of this view.
                v.setVisibility(View.GONE);
            }
        });
        // Both animated drawables are created once per view and reused on every state change, so
        // their callbacks are registered only once.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);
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

        // Without SPP the device-side buttons are hidden and the volume comes from the phone's
        // music stream instead.
        if (!ModeActivity.isSPP){
            butBazz.setVisibility(View.GONE);
            BtnSurrond.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        butBazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the shared Constans.BAZZOKE flag before sending the toggle; the icon
                // changes only when the device's reply reaches readMSG.
                Constans.BAZZOKE = 0;
                ModeActivity.sendmessage(Constants.bazzoke, CT_NOW_PLAYING);

            }
        });

        BtnSurrond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.surround, CT_NOW_PLAYING);
            }
        });

        // stationName stays null when no station name is stored, and it is passed to
        // isStationSaved as it is.
        String stationName=null;
        if (PreferencesUtility.getLastStationName()!=null){
            stationName = PreferencesUtility.getLastStationName();
        }
        boolean isStationSaved = dbhelper.isStationSaved(stationName);
        // The off icon is set only for an unsaved station; a saved one keeps the icon from the
        // layout.
        if(!isStationSaved) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Does nothing when no station name is stored. Otherwise the database is checked
              // again, because the saved state may have changed since the view was built.
              if (PreferencesUtility.getLastStationName()!=null){
                  String name1 = null;
                  if (PreferencesUtility.getLastStationName()!=null){
                      name1 = PreferencesUtility.getLastStationName();
                  }

                  boolean isStationSaved = dbhelper.isStationSaved(name1);



                  if (!isStationSaved){
                      String catg = null;
                      if (PreferencesUtility.getLastStationName()!=null){
                      catg  = PreferencesUtility.getLastStationDesc();
                      }
                      String iconuri = null;
                      if (PreferencesUtility.getLastStationName()!=null){
                          iconuri = PreferencesUtility.getLastStationThumb();
                      }
                      String url = null;
                      if (PreferencesUtility.getLastStationName()!=null){
                          url = PreferencesUtility.getLastStationUrl();
                      }
                      // Stores the current station under type "audio" with its stored URL,
                      // thumbnail and description, then shows the favourite icon as on.
                      dbhelper.insertIRStation(new Station("audio", name1, url, iconuri, catg));
                      butFav.setImageResource(R.drawable.ic_fav_on);
                  } else{
                      // A station that is already saved is not inserted twice; the user is asked
                      // to confirm its removal instead.
                      openDialog(name1);
                  }

              }
            }
        });

        //Set up the action bar.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Only a layout that contains a toolbar installs it as the support action bar.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Builds a confirmation dialog with a transparent window background; confirming deletes the
     * named station.
     */
    private void openDialog(String name) {
        final Dialog dialog_del = new Dialog(getContext());
        dialog_del.setContentView(R.layout.delete_dialog);
        dialog_del.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv = dialog_del.findViewById(R.id.dialog_delete_title);
        TextView message = dialog_del.findViewById(R.id.dialog_delete_message);

        tv.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        message.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button cancelButton = dialog_del.findViewById(R.id.cancel_delete_button);
        Button okButton = dialog_del.findViewById(R.id.ok_delete_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_del.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon turns off only when deleteIRStation reports more than zero rows
                // removed; the dialog closes either way.
                if (dbhelper.deleteIRStation(name)>0){
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog_del.dismiss();
            }
        });

        dialog_del.show();
    }

    /**
     * Watches Settings.System with descendants, as registered in onCreateView, and keeps its own
     * AudioManager from the given context.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler){
            super(handler);
            audioManager = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications(){
            // Returning false means changes made through this observer do not notify it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

        }
    }

    /**
     * Fills in the station details and wires up the play/pause button
     */
    private void setSongDetails(){
        // Station details are shown first, then the play/pause listener is attached if the
        // floating button exists in the layout.
        updateSongDetails();
        if(playPauseFloating != null)
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
    }

    public void updateSongDetails(){
        if(!duetoplaypause) {
            // The thumbnail is cached in memory, and the blank cover is shown if loading fails.
            if (mNPstationThumb != null) {
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.ic_blankcover)
                        .build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });
            }
        }
        // Cleared here so that only the single update after a play/pause tap skips the image load.
        duetoplaypause = false;
        if(playPauseFloating != null)
            updatePlayPauseFloatingButton();
        if (mNPstationName != null)
            mNPstationName.setText(PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null);
        if (mNPstationDesc != null)
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc() != null ? PreferencesUtility.getLastStationDesc() : null);
    }

    public void updatePlayPauseFloatingButton(){
        // Picks the animation from MusicPlayer's streaming state: play-to-pause while streaming,
        // pause-to-play otherwise, and starts it.
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();

        }
    }

    /**
     * OnClickListener for the playPause button
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Set even when no URL is stored, so the next updateSongDetails call still skips the
            // thumbnail.
            duetoplaypause = true;

            if (PreferencesUtility.getLastStationUrl() != null) {
                // A playing stream is paused. Otherwise the stored URL is handed to a new ReadOPML
                // task, since each execute call needs a fresh instance. The icon is not changed
                // here.
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                    InternetRadioBottomControl.ReadOPML readOPML = new InternetRadioBottomControl.ReadOPML();
                    readOPML.execute(PreferencesUtility.getLastStationUrl());
                }
            }

        }
    }
    /**
     * Update playing status
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // Both action checks run on every intent, and action names are compared ignoring case.
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                readMSG(intent.getByteArrayExtra("databuff"));
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                // The icon follows the broadcast's isStationPlaying extra, which counts as false
                // when missing.
                if(intent.getBooleanExtra("isStationPlaying",false)){
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                }else{
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }
            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled after unregistering so that a later call skips it; the observer exists only when
        // onCreateView ran without SPP.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView; the overflow menu is dismissed only if
        // it was ever opened.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null){
            overflowMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play/pause icon is redrawn on resume so that it matches MusicPlayer's current state.
        fragmentPaused = false;
        if(playPauseFloating != null){
            updatePlayPauseFloatingButton();
        }
    }
}
