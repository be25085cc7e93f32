/*
 * Shows the now-playing screen for an internet radio station and relays its controls to a
 * connected audio device. Station name, description, thumbnail and URL are read from
 * PreferencesUtility. Play state comes from MusicPlayer, and the favourite button adds or removes
 * the station through DBHelper. Mute, mic priority, tone and mode commands go out through
 * ModeActivity.sendmessage. Device replies arrive as "sendingmessage" broadcasts and are parsed by
 * readMSG, which updates icons or ends the host activity with a mode result. The broadcast
 * receiver is registered in onCreateView and released in onDestroy; the settings observer is
 * registered in onCreateView and released in onDestroyView.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PAS_PROF2_InternetRadioPlayingFragment extends Fragment {

    /**
     * TAG serves both as the log tag and as the second argument passed to ModeActivity.sendmessage
     * from this screen.
     */
    private static String TAG = "NowPlayingFragment";
    /**
     * Static, so every instance shares it: true from the start to the end of either play/pause
     * animation, set by the callbacks registered in initComponents.
     */
    public static boolean isPlayPauseAnimating;
    /**
     * Handles two actions. "sendingmessage" carries raw device bytes under "databuff", which go to
     * readMSG. The other carries an isStationPlaying flag that picks which play/pause animation
     * runs.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The two action strings differ, so for any one intent at most one of the two branches
            // runs.
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                readMSG(intent.getByteArrayExtra("databuff"));
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                // A missing extra counts as false, so the pause-to-play animation is shown.
                if (intent.getBooleanExtra("isStationPlaying", false)) {
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                    drawablePlaytoPauseStart.start();
                } else {
                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                    drawablePlaytoPauseEnd.start();
                }

            }
        }
    };
    boolean fragmentPaused = false;
    ImageView mNPstationThumb;
    TextView mNPstationName;
    TextView mNPstationDesc;
    TextView elapsedtime;
    ImageButton playPauseFloating;
    Dialog dialog;
    CircularSeekBar mProgress;
    ImageButton btnMute, butMicPriority;
    private ImageView mPlayPauseView;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private AudioManager audioManager;
    /**
     * mute holds the last mute value decoded by readMSG.
     */
    private int volumeNow, mute;
    /**
     * Set by PlayPauseOnClick so that the next updateSongDetails call skips reloading the
     * thumbnail; that call clears it again.
     */
    private boolean duetoplaypause = false;
    private DBHelper dbhelper;
    private ImageButton modeMenuButton, butFav;
    private FiraPopupMenu overflowMenu;
    private Button mNavigation;
    private RelativeLayout ptmInfo;
    int overflowcounter = 0;
    private SettingContentObserver mSettingsContentObserver;

    /**
     * Reads a device frame with the command in byte 3, the sub-command in byte 4 and the value in
     * byte 5. Null or shorter frames are dropped because byte 5 must exist. For example, a
     * six-byte frame ending 0x8B, 0x05, 0x00 sets the volume_up icon on the mute button.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        Log.e("EQualizer", ModeActivity.bytesToHex(data));
        byte commandByte = data[3];
        byte subCommandByte = data[4];

        Log.e(TAG, "readMSG: " + (commandByte == (byte) 0x8B) + " : " + (subCommandByte == (byte) 0x0b) + " : " + (subCommandByte == (byte) 0x05));
        // Any exception inside the block is caught and ignored, including one from getActivity()
        // returning null after the fragment has been detached.
        try {

            if (commandByte == (byte) 0x8B && subCommandByte == (byte) 0x05) {
                mute = ModeActivity.hexToInt(data[5]);
                Log.e(TAG, "Mute : " + mute);
                // A value of 0 shows volume_up; any other value shows ic_mute_off.
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.volume_up);
                else
                    btnMute.setImageResource(R.drawable.ic_mute_off);
            } else if (commandByte == (byte) 0x84 && subCommandByte == (byte) 0x2B) {
                int mode = ModeActivity.hexToInt(data[5]);
                // Only 0 and 1 change the mic priority icon; any other value leaves it as it is.
                if (mode == 0)
                    butMicPriority.setImageResource(R.drawable.ic_mic_prior_off);
                else if (mode == 1)
                    butMicPriority.setImageResource(R.drawable.ic_mic_prior_on);
            }
            // This if chain is separate from the one above, so every frame is also tested here.
            // Sub-commands 0x02 and 0x03 of command 0x81 are handled the same way.
            if (commandByte == (byte) 0x81 && subCommandByte == (byte) 0x02) {

                int tuneSource = ModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + tuneSource);
                // A reported value other than 3 closes the screen and returns it as the "mode"
                // extra. If hexToInt gives 5, the result carries mode 5; a value of 3 keeps the
                // screen open.
                if (tuneSource != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", tuneSource);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            } else if (commandByte == (byte) 0x81 && subCommandByte == (byte) 0x03) {
                int deviceMode = ModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + deviceMode);
                if (deviceMode != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", deviceMode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                }
            }
        } catch (Exception ob) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {


        // While this activity is in front, the hardware volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filters = new IntentFilter();
        filters.addAction("sendingmessage");
        filters.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's own
        // intents reach the receiver.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filters, ContextCompat.RECEIVER_NOT_EXPORTED);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_pasprof2_internetradio_nowplaying, container, false);

        mNavigation = (Button) view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button finishes the host activity without setting a result.
                getActivity().finish();
            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                Log.e(TAG, "onClick: PAS22");
                // Opening the menu also asks the device for its tone control state.
                ModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Point point = new Point();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                display.getSize(point);
                // Converts 244 dp to pixels using the display density; at a density of 2.0 this
                // gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new menu is built on each tap; the field keeps the latest one so that
                // onDestroy can dismiss it.
                overflowMenu = new FiraPopupMenu(view1.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                FiraPopupMenu.OnFiraPopupMenuItemClickListener firaPopupMenuItemClickedListener = new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long l) {

                        Intent intent = new Intent();
                        // i is the item position in the order added: 0 is change device, 1 is turn
                        // off.
                        switch (i) {
                            case 0:
                                // Change device resets ModeActivity.currentMode to 0, pauses the
                                // radio and returns mode -1 to the caller.
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", -1);

                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            // Item 1 (turn off) sends mode 17 to the device and returns mode 17
                            // to the caller.
                            case 1:
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), TAG);
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", 17);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();

                                break;


                            default:
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                };
                overflowMenu.setOnFiraPopupMenuItemClickListener(firaPopupMenuItemClickedListener);
                overflowMenu.show();
            }

        });
        // Runs after inflation because initComponents looks up the children of view.
        initComponents(view);
        // The settings observer is registered only when not on the SPP link. It is
        // unregistered in onDestroyView, and its onChange does nothing.
        if (!ModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Initializes the components
     */
    public void initComponents(View view) {

        mNPstationThumb = view.findViewById(R.id.album_art);
        btnMute = view.findViewById(R.id.mute);
        mNPstationName = view.findViewById(R.id.song_title);
        mNPstationDesc = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = view.findViewById(R.id.playpausefloating);
        mPlayPauseView = view.findViewById(R.id.play_pause);
        mProgress = view.findViewById(R.id.circular_seekbar);
        // The circular seek bar is hidden on this screen.
        mProgress.setVisibility(View.GONE);
        butFav = view.findViewById(R.id.btnFav);
        butMicPriority = view.findViewById(R.id.butMicPriority);
        ptmInfo = view.findViewById(R.id.ptm_info);
        butMicPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeActivity.sendmessage(Constants.set_MicPriority, TAG);

            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info panel hides it; nothing on this screen shows it again.
                v.setVisibility(View.GONE);
            }
        });

        // Both drawables are created once per view and are reused by the receiver,
        // updatePlayPauseFloatingButton and onResume.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.play_to_pause_animation, null);
        drawablePlaytoPauseEnd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.pause_to_play_animation, null);

        // registerAnimationCallback comes from Animatable2, which the platform provides from API
        // 23. Both drawables drive the same static flag.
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

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mute button only sends the command; the icon changes when the device answers
                // and readMSG handles the reply.
                ModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        // name stays null when no station name is stored.
        String name = null;
        if (PreferencesUtility.getLastStationName() != null) {
            name = PreferencesUtility.getLastStationName();
        }
        final boolean saved = dbhelper.isStationSaved(name);

        // Only the unsaved case sets an icon here; a saved station keeps the icon the layout was
        // inflated with.
        if (!saved) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping favourite saves an unsaved station from the stored name, description,
                // thumbnail and URL. For a station already saved, it asks for confirmation before
                // deleting. The icon is switched to on after an insert.
                if (PreferencesUtility.getLastStationName() != null) {

                    String name = null;
                    if (PreferencesUtility.getLastStationName() != null) {
                        name = PreferencesUtility.getLastStationName();
                    }
                    if (!dbhelper.isStationSaved(name)) {
                        String descText = null;
                        if (PreferencesUtility.getLastStationName() != null) {
                            descText = PreferencesUtility.getLastStationDesc();
                        }
                        String thumbURL = null;
                        if (PreferencesUtility.getLastStationName() != null) {
                            thumbURL = PreferencesUtility.getLastStationThumb();
                        }
                        String stationUrl = null;
                        if (PreferencesUtility.getLastStationName() != null) {
                            stationUrl = PreferencesUtility.getLastStationUrl();
                        }

                        // Arguments go in the order type "audio", name, stream URL, thumbnail URL,
                        // description.
                        Station station = new Station("audio", name, stationUrl, thumbURL, descText);
                        dbhelper.insertIRStation(station);
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(name);

                    }
                }
            }
        });


        // The toolbar is optional in the layout; when it is present it becomes the support action
        // bar with the up arrow enabled.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Builds a delete confirmation dialog. OK deletes the station by name and switches the icon to
     * off only when deleteIRStation reports at least one row removed. Both buttons dismiss the
     * dialog.
     */
    private void openDialog(final String name) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialog.findViewById(R.id.dialog_delete_title);
        TextView message = dialog.findViewById(R.id.dialog_delete_message);
        title.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        message.setText(getContext().getResources().getText(R.string.dialog_delete_message));
        Button cancelButton = dialog.findViewById(R.id.cancel_delete_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okButton = dialog.findViewById(R.id.ok_delete_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int deleteInt = dbhelper.deleteIRStation(name);
                if (deleteInt > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills in the station details first, then attaches PlayPauseOnClick to the floating button if
     * the layout has one.
     */
    private void setSongDetails() {

        updateSongDetails();
        if (playPauseFloating != null)
            playPauseFloating.setOnClickListener(new PAS_PROF2_InternetRadioPlayingFragment.PlayPauseOnClick());
    }

    /**
     * Refreshes the thumbnail, play state, name and description from the stored preferences. The
     * thumbnail is cached in memory and replaced by ic_blankcover if loading fails. Each view is
     * updated only if it was found.
     */
    public void updateSongDetails() {

        if (!duetoplaypause) {
            if (mNPstationThumb != null) {
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                });
            }
        }
        // Cleared on every call, so a play/pause tap skips the image reload for just one refresh.
        duetoplaypause = false;

        if (playPauseFloating != null)
            updatePlayPauseFloatingButton();

        if (mNPstationName != null) {
            String name = null;
            if (PreferencesUtility.getLastStationName() != null) {
                name = PreferencesUtility.getLastStationName();
            }
            // With no stored name, null is passed and the TextView shows empty text.
            mNPstationName.setText(name);
        }

        if (mNPstationDesc != null) {
            String desc = null;
            if (PreferencesUtility.getLastStationDesc() != null) {
                desc = PreferencesUtility.getLastStationDesc();
            }
            mNPstationDesc.setText(desc);
        }


    }

    /**
     * Chooses the animation from MusicPlayer.isStreamingStation(): play-to-pause while streaming,
     * pause-to-play otherwise. Because onResume calls this too, the animation replays each time
     * the fragment resumes.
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
        // The observer is tied to the view's lifetime and is released here; the null reset stops a
        // second release. The broadcast receiver stays registered until onDestroy.
        if (mSettingsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null)
            overflowMenu.dismiss();


    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (playPauseFloating != null)
            updatePlayPauseFloatingButton();
    }

    /**
     * Toggles playback for the last stored station. If it is streaming, the radio is paused;
     * otherwise InternetRadioBottomControl.ReadOPML is run with the stored URL. Nothing happens
     * when no URL is stored. duetoplaypause is set first so that the following refresh keeps the
     * current thumbnail.
     */
    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            duetoplaypause = true;
            if (PreferencesUtility.getLastStationUrl() != null) {
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                    new InternetRadioBottomControl.ReadOPML().execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }

    /**
     * Watches Settings.System and its descendants while registered. It keeps its own AudioManager,
     * fetched from the context it is given.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means the observer is not told about changes it caused itself.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }
}
