/*
 * Shows the now-playing screen for the last chosen internet radio station, taking its name,
 * description, thumbnail and URL from PreferencesUtility and starting or pausing it through
 * MusicPlayer. A broadcast receiver registered in onCreateView and unregistered in onDestroy
 * passes device byte messages to readMSG and play-state updates to the play/pause icon. Volume
 * commands go out through ModeActivity.sendmessage from a seek bar and buttons, and device volume
 * reports move the bar back unless a drag is in progress, which flagVolume tracks. The favourite
 * button saves or deletes the current station in DBHelper, and the overflow menu or a device
 * mode-change message finishes the host activity with a "mode" result.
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
import dravoria.polytron.com.polytronaudioconnect.activities.PAS79_ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PAS79_InternetRadioPlayingFragment extends Fragment {

    /**
     * Passed as the sender tag with every ModeActivity.sendmessage call and used as the log tag in
     * readMSG.
     */
    private static String CT_NOW_PLAYING = "dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS79_InternetRadioPlayingFragment";

    private Button mNavigation;
    private ImageButton modeMenuButton;

    private FiraPopupMenu overflowMenu;
    ImageView mBlurredArt;
    ImageView mNPstationThumb;
    TextView mNPstationName;
    TextView mNPstationDesc;
    TextView elapsedtime;

    private ImageButton butFav;

    CircularSeekBar mProgress;
    ImageButton playPauseFloating;
    boolean fragmentPaused = false;
    /**
     * Static, so its value is shared by every instance; both animated drawables set it true when
     * their animation starts and false when it ends.
     */
    public static boolean isPlayPauseAnimating;
    private ImageView mPlayPauseView;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private DBHelper dbhelper;
    /**
     * Set by a play/pause tap so the next updateSongDetails skips reloading the thumbnail;
     * updateSongDetails clears it on every call.
     */
    private boolean duetoplaypause = false;
    private RelativeLayout ptmInfo;
    int overflowcounter = 0;

    ImageButton volume_down,btnMute,volume_up,repeat;
    private SeekBar seekbar_volume;
    private AudioManager audioManager;
    /**
     * Last volume sent while dragging in SPP mode or reported by the device, compared on each move
     * so an unchanged value is not sent again.
     */
    private int volumeNow;
    private int mute;
    /**
     * False while the volume bar is being touched, so device volume reports in readMSG do not move
     * the thumb under the user's finger.
     */
    private boolean flagVolume = true;

    /**
     * Registers the receiver, inflates the layout, wires the navigation and overflow menu, then
     * binds the remaining views in initComponents. The receiver is registered without a handler,
     * so its callbacks run on the main thread only after this method has returned and the views
     * are assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter;

        // One filter carries both actions; broadcastReceiver tells them apart by the intent's
        // action.
        filter = new IntentFilter("sendingmessage");
        filter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        if(Build.VERSION.SDK_INT>=33)
        {

            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else{
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }


        View rootView = inflater.inflate(R.layout.fragment_pas_79_internetradio_playing, container, false);

        mNavigation = (Button) rootView.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity without setting a result, unlike the change-device menu
                // item.
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // The menu is 244dp wide, converted to pixels for the current screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        switch (position) {
                            // Resets ModeActivity.currentMode, pauses the stream and returns mode
                            // -1 to the caller before closing the screen.
                            case 0:
                                // Change Device
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;

                            case 1:
                                // Opens the karaoke list with request code 1; the radio keeps
                                // playing.
                                Intent i = new Intent(getContext(), PAS79_ListKaraokeActivity.class);
                                startActivityForResult(i, 1);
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
        // Sent once all views are bound, so a reply handled by readMSG finds seekbar_volume and
        // btnMute already assigned.
        ModeActivity.sendmessage(Constants.volstatus,CT_NOW_PLAYING);

        return rootView;
    }

    /**
     * Binds views and attaches listeners for animation, volume, favourites and the toolbar, then
     * fills in the station details; it must run on the inflated root view before any broadcast
     * reaches readMSG.
     */
    public void initComponents(View view) {


        mNPstationThumb= (ImageView) view.findViewById(R.id.album_art);
        repeat = (ImageButton) view.findViewById(R.id.repeat);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        mNPstationName= (TextView) view.findViewById(R.id.song_title);
        mNPstationDesc= (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) view.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        butFav=(ImageButton)view.findViewById(R.id.btnFav);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar)view.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        // The info panel hides itself on tap and nothing in this fragment shows it again.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);

        // Both drawables get identical callbacks, so isPlayPauseAnimating stays true while either
        // transition plays.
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

        // In SPP mode the volume bar works on the device's 0..30 scale and its progress is sent as
        // a char to the device. Otherwise it spans STREAM_MUSIC's range and is passed straight to it.
        seekbar_volume.setMax(ModeActivity.isSPP ? 30 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Returns false so the SeekBar still handles each touch and moves its thumb; this listener
        // only adds side effects.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Stop device volume reports from moving the bar while it is dragged.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // After the finger lifts, waits 500 ms before accepting device reports
                        // again and sends the final progress as a char in both modes; for example
                        // progress 12 sends setVolume((char) 12).
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);

                            }
                        }, 500);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // In SPP mode a value is sent only when it differs from volumeNow, so a
                        // drag through 10, 10, 11 sends 10 and then 11.
                        if (ModeActivity.isSPP) {
                            if (volumeNow != ((SeekBar) v).getProgress()) {
                                volumeNow = ((SeekBar) v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                            }


                        } else {
                            // Outside SPP mode the phone's music stream is set directly; flags 0
                            // means no system volume panel is shown.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    ((SeekBar) v).getProgress(),
                                    0);
                        }


                        break;

                }

                return false;
            }
        });

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bar and mute icon are not changed here; they follow the device's reply
                // handled in readMSG.
                ModeActivity.sendmessage(Constants.voldown,CT_NOW_PLAYING);
            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ModeActivity.sendmessage(Constants.volup,CT_NOW_PLAYING);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.mute,CT_NOW_PLAYING);

            }
        });






        // The icon keeps the layout's image when the station is already saved and switches to the
        // off image only when it is not.
        String stationName = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null;
        if (!dbhelper.isStationSaved(stationName)) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }

        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing if no station has been played. An unsaved station is inserted with
                // type "audio" and the stored URL, thumbnail and description, and the icon turns
                // on; a saved one asks for delete confirmation.
                if (PreferencesUtility.getLastStationName() != null) {
                    String stationName = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null;

                    if (!dbhelper.isStationSaved(stationName)) {

                        String stationDesc = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationDesc() : null;
                        String stationThumb = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationThumb() : null;
                        String stationUrl = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationUrl() : null;
                        dbhelper.insertIRStation(new Station("audio",
                                stationName,
                                stationUrl,
                                stationThumb,
                                stationDesc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(stationName);
                    }
                }
            }
        });

        // The toolbar is optional in the layout; when present it becomes the activity's action bar
        // with an up button.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        // Runs last so updateSongDetails and the play/pause listener find every view already
        // bound.
        setSongDetails();
    }

    /**
     * Asks before removing the station from favourites; cancel only dismisses, while OK deletes by
     * name and turns the icon off only when deleteIRStation returns a count above zero.
     */
    private void openDialog(String stationName) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView title=  (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView message=  (TextView) dialog.findViewById(R.id.dialog_delete_message);
        title.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        message.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button cancelDelete = (Button) dialog.findViewById(R.id.cancel_delete_button);
        cancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button okDelete = (Button) dialog.findViewById(R.id.ok_delete_button);
        okDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dbhelper.deleteIRStation(stationName) > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fills the station details once and attaches the play/pause listener; called only from
     * initComponents.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }

    /**
     * Refreshes thumbnail, play/pause icon, name and description from the stored last-station
     * values. Null checks let it run before views exist, and the thumbnail reload is skipped once
     * after a play/pause tap.
     */
    public void updateSongDetails() {

        if (!duetoplaypause && mNPstationThumb != null) {
            // The image is cached in memory and falls back to ic_blankcover if loading fails; the
            // listener's completion callback does nothing.
            ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb,
                    new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                    });
        }

        duetoplaypause = false;

        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
        if (mNPstationName != null) {
            mNPstationName.setText(PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null);
        }
        if (mNPstationDesc != null) {
            mNPstationDesc.setText(PreferencesUtility.getLastStationDesc() != null ? PreferencesUtility.getLastStationDesc() : null);
        }
    }

    /**
     * Picks the play-to-pause animation while MusicPlayer reports a streaming station and
     * pause-to-play otherwise, restarting the animation on each call.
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
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView; the open overflow menu is dismissed as well.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }

    }

    @Override
    public void onResume() {
        // Playback may have changed while the fragment was hidden, so the icon is recomputed from
        // MusicPlayer.
        super.onResume();
        fragmentPaused = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }

    }

    /**
     * With no stored station URL a tap does nothing. A playing stream is paused; otherwise the
     * stored URL is handed to InternetRadioBottomControl.ReadOPML. The click itself leaves the
     * icon alone, which the UPDATE_INTERNETRADIO_BCONTROL broadcast or onResume refreshes.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            duetoplaypause = true;
            if (PreferencesUtility.getLastStationUrl() != null) {
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom",PreferencesUtility.getLastStationUrl());
                    new InternetRadioBottomControl.ReadOPML().execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }
    /**
     * Byte 3 selects the module and byte 4 the operation; arrays shorter than five bytes are
     * ignored. Any exception while parsing, including a read past the array's end at index 5 or 6,
     * is caught and ignored.
     */
    public void readMSG(byte[] mm_data) {

        if (mm_data == null || mm_data.length < 5) {
            return;
        }
        byte moduleId = mm_data[3];
        byte operationCode = mm_data[4];

        Log.e(CT_NOW_PLAYING, "readMSG: " + (moduleId == (byte) 0x8b) + " : " + (operationCode == 0x0b) + " : " + (operationCode == 0x05));

        try {
            if (moduleId == (byte) 0x8b) {
                if (operationCode == 0x05) {

                    // Byte 5 becomes the mute flag and byte 6 the volume; both are stored even
                    // while a drag blocks moving the bar.
                    int mute = ModeActivity.hexToInt(mm_data[5]);
                    int volume = ModeActivity.hexToInt(mm_data[6]);
                    this.mute = mute;
                    this.volumeNow = volume;
                    if (flagVolume)
                        seekbar_volume.setProgress(volume);

                    // A mute value of 0 shows the volume_up image and any other value shows
                    // ic_mute_off.
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.volume_up);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_mute_off);
                    }

                }

            }
            // Operation codes 0x02 and 0x03 both carry a mode in byte 5; any mode other than 3
            // returns it to the caller and closes the screen. For example mode 1 sets a result
            // with mode=1 and finishes the activity.
            if (moduleId == (byte) 0x81 ) {
                if (operationCode == 0x02) {
                    int changeMode = ModeActivity.hexToInt(mm_data[5]);
                    Log.e(CT_NOW_PLAYING, "readMSG1: " + changeMode);
                    if (changeMode != 3) {

                        Intent intent = new Intent();
                        intent.putExtra("mode", changeMode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    }
                } else if (operationCode == 0x03) {
                    int changeMode = ModeActivity.hexToInt(mm_data[5]);
                    Log.e(CT_NOW_PLAYING, "readMSG2: " + changeMode);
                    if (changeMode != 3) {
                        Intent intent = new Intent();
                        intent.putExtra("mode", changeMode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                    }
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Routes "sendingmessage" broadcasts' databuff bytes to readMSG and sets the play/pause icon
     * from isStationPlaying on the other action. A missing extra counts as false and shows the
     * pause-to-play animation.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] data = intent.getByteArrayExtra("databuff");

                readMSG(data);

            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                boolean values = intent.getBooleanExtra("isStationPlaying", false);

                if (values) {
                    Log.e("StateRadio", "PLAY");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                } else {
                    Log.e("StateRadio", "PAUSE");
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }

            }
        }
    };
    /**
     * Copies the music stream's current volume onto the seek bar whenever the observed content
     * changes, reading it through its own AudioManager.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Returning false means changes reported as made by this observer itself are not
         * delivered.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(volume);
        }

    }
}
