/*
 * Drives the internet radio now-playing screen: it shows the last station's name, description and
 * thumbnail from PreferencesUtility, toggles streaming through MusicPlayer, and lets the user save
 * or delete the station as a favourite through DBHelper. Device state arrives as byte arrays in
 * "sendingmessage" broadcasts, which readMSG decodes either into the mute, volume and equalizer
 * fields or into a mode switch that finishes the host activity with a result. onCreateView
 * registers the receiver, builds the overflow menu and calls initComponents, which wires the views
 * and ends in setSongDetails. onDestroyView releases the settings observer and onDestroy releases
 * the receiver. Play-state changes come either from a broadcast extra or from MusicPlayer, and
 * both paths swap in one of two animated drawables.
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

public class PAS69_InternetRadioPlayingFragment extends Fragment {


    TextView mNPstationName;
    TextView mNPstationDesc;
    ImageView mNPstationThumb;
    CircularSeekBar mProgress;
    boolean fragmentPaused = false;

    TextView elapsedtime;

    private DBHelper dbhelper;

    private Button mNavigation;
    ImageButton playPauseFloating;
    private ImageButton butFav;
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private ImageView mPlayPauseView;

    /**
     * Set by a play/pause tap so the next updateSongDetails call skips reloading the thumbnail;
     * that call clears it again whatever its value, so each tap skips exactly one reload.
     */
    private boolean duetoplaypause = false;

    private RelativeLayout ptmInfo;

    private ImageButton modeMenuButton;

    private FiraPopupMenu overflowMenu;

    int overflowcounter = 0;

    /**
     * Static, so it is shared by every instance of this fragment; the start and end callbacks of
     * both animated drawables set and clear it.
     */
    public static boolean isPlayPauseAnimating;

    /**
     * Only the equalizer dialog from openDialog() is kept here, and that is what onPause
     * dismisses; the delete confirmation uses a local dialog instead.
     */
    Dialog dialog;

    private boolean flagVolume = true;

    private AudioManager audioManager;

    /**
     * Last values decoded by readMSG. eq_now also seeds the equalizer dialog's selection and
     * starts at 0 until a message sets it; volumeNow is first read from the music stream when not
     * in SPP mode.
     */
    private int eq_now, mute, volumeNow;

    /**
     * Held only when the observer was actually registered, in the non-SPP case, so onDestroyView
     * can unregister it once and null it.
     */
    private SettingContentObserver mSettingsContentObserver;


    /**
     * Bytes 3 and 4 are widened to int with sign extension, which is why they are compared against
     * (byte) casts or negative literals. They are read before the try, so an array shorter than
     * five bytes throws out of the method, while a failure on a later index is swallowed by the
     * empty catch and leaves the fields unchanged.
     */
    public void readMSG(byte[] data) {
        Log.e("EQualizer", ModeActivity.bytesToHex(data));
        int msgType = data[3];
        int cmd = data[4];
        Log.e(CT_NOW_PLAYING, "readMSG: "+ (msgType == (byte) 0x8B) + " : "+ (cmd == (byte) 0x0B) + " : "+ (cmd == (byte) 0x05));
        try {
            // Byte 5 is stored as the mute value and byte 6 as the volume level, both passed
            // through ModeActivity.hexToInt first.
            if (msgType == (byte) 0x8B && cmd == (byte) 0x05) {
                int MuteStatus = ModeActivity.hexToInt(data[5]);
                int Vol = ModeActivity.hexToInt(data[6]);
                mute = MuteStatus;
                volumeNow = Vol;
                Log.e(CT_NOW_PLAYING, "Mute : " + MuteStatus );
            } else if (msgType == (byte) 0x8B && cmd == (byte) 0x0B) {
                int Bass = ModeActivity.hexToInt(data[5]);
                int Light = ModeActivity.hexToInt(data[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + Bass);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + Light);
                Log.e(CT_NOW_PLAYING, "readMSG() returned: " + Bass);
            }else if ((msgType == -124 && cmd == 6)||cmd == 5) {
                int eq = ModeActivity.hexToInt(data[5]);
                eq_now = eq;
                Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);
            }
            // Runs independently of the branches above. Either mode-change command finishes the
            // host activity with byte 5 in the "mode" extra unless that value is 3, in which case
            // the screen stays open; for example, a byte 5 of 1 returns mode 1 to the caller.
            if (msgType == -127 && cmd == 2) {
                int nextMode = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + nextMode);
                if (nextMode != 3) {
                    Intent data1 = new Intent();
                    data1.putExtra("mode", nextMode);
                    getActivity().setResult(Activity.RESULT_OK, data1);
                    getActivity().finish();
                }
            } else if (msgType == -127 && cmd == 3) {
                int nextMode = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + nextMode);
                if (nextMode != 3) {
                    Intent data1 = new Intent();
                    data1.putExtra("mode", nextMode);
                    getActivity().setResult(Activity.RESULT_OK, data1);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both actions are tested on every intent, since the two checks are independent ifs.
     * getAction() is dereferenced directly, and the byte payload goes to readMSG without a null
     * check.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] databuff = intent.getByteArrayExtra("databuff");
                readMSG(databuff);
            }

            // The isStationPlaying extra, which defaults to false when absent, selects the
            // play-to-pause or the pause-to-play animation; this path does not consult
            // MusicPlayer.
            if(intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")){
                if(intent.getBooleanExtra("isStationPlaying", false)) {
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
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Routes the hardware volume keys to the music stream while the host activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("sendingmessage");
        iFilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");

        // Registered before the view is inflated and marked not exported, so only broadcasts from
        // this app reach readMSG. It is released in onDestroy, not in onDestroyView.
        ContextCompat.registerReceiver(requireContext(),broadcastReceiver,iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        View root = inflater.inflate(R.layout.fragment_pas69_internetradio_playing,
                container, false);

        mNavigation = (Button)root.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });


        modeMenuButton = root.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View baseView) {
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                // Asks the device for its tone-control state each time the menu opens; readMSG is
                // where eq_now is set from incoming messages before the equalizer dialog reads it.
                ModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 that gives
                // 488 px, and the int cast drops any fraction.
                int popupWidth = (int) TypedValue.applyDimension
                        (TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(baseView.getContext(), modeMenuButton, popupWidth);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        Intent data = new Intent();
                        // Position 0 leaves this mode: it resets ModeActivity.currentMode, pauses
                        // the radio and returns mode -1. Position 1 opens the equalizer dialog.
                        // Position 2 sends the mode-17 selection, pauses the radio and finishes
                        // the activity.
                        switch (position) {
                            case 0:
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                data.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                                break;
                            case 1:
                                openDialog();
                                break;
                            case 2:
                                ModeActivity.sendmessage(ModeActivity.selectMode(17),CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                data.putExtra("mode", 17);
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

        initComponents(root);

        // These queries go out once per view creation, after the receiver above is already
        // listening for messages.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // Outside SPP mode, a Settings.System observer that also watches descendant URIs is
        // registered and kept in the field, so that onDestroyView can remove it.
        if(!ModeActivity.isSPP) {
            SettingContentObserver mSettingsContentObserverX = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true,
                    mSettingsContentObserverX);
            mSettingsContentObserver = mSettingsContentObserverX;
        }
        return root;
    }

    /**
     * Keeps its own AudioManager, taken from the context passed in and separate from the
     * fragment's field of the same name. deliverSelfNotifications returns false, so changes this
     * observer triggers itself are not reported to it.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the equalizer dialog held in the field is dismissed; a delete confirmation that is
        // still open is left alone.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Builds a new equalizer dialog on each call, replacing the field, and passes eq_now plus one
     * to the adapter; with eq_now at 2, the adapter receives 3.
     */
    public void openDialog() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        ListView dialogMenu = dialog.findViewById(R.id.list);
        String[] mMode = Constans.LIST_EQUALIZER;
        EqualizerListAdapter dialogMenuAdapter = new EqualizerListAdapter(dialog, mMode, eq_now + 1);
        dialogMenu.setAdapter(dialogMenuAdapter);
        dialog.show();
    }

    public void initComponents(View root) {

        mNPstationThumb = (ImageView) root.findViewById(R.id.album_art);
        mNPstationName = (TextView) root.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) root.findViewById(R.id.song_artist);

        elapsedtime = (TextView) root.findViewById(R.id.song_elapsed_time);

        playPauseFloating = (ImageButton) root.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) root.findViewById(R.id.play_pause);

        mProgress = (CircularSeekBar) root.findViewById(R.id.circular_seekbar);
        // Hidden at start, and nothing in this fragment shows it again.
        mProgress.setVisibility(View.GONE);

        ptmInfo = root.findViewById(R.id.ptm_info);
        // Tapping the info panel hides it for the life of this view.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        butFav = root.findViewById(R.id.btnFav);

        // Both drawables are loaded once and reused. Each play-state update swaps one into
        // mPlayPauseView and restarts it, while the callbacks keep isPlayPauseAnimating in step
        // with it.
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

        // In SPP mode, volumeNow keeps its default until a device message sets it; otherwise it
        // starts from the phone's music stream volume.
        if(!ModeActivity.isSPP){
            volumeNow = (int) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        // The name is read once, only to set the initial icon; with no stored name, null is passed
        // to isStationSaved.
        String lastplayedStationName = null;
        if (PreferencesUtility.getLastStationName() != null) {
            lastplayedStationName = PreferencesUtility.getLastStationName();
        }

        // Only the off state is set here; when the station is saved, the button keeps whatever
        // icon the layout gives it.
        if(!dbhelper.isStationSaved(lastplayedStationName))
            butFav.setImageResource(R.drawable.ic_fav_off);

        // Toggles the favourite. An unsaved station is inserted with type "audio" from the stored
        // name, URL, thumbnail and description, and the icon switches on; a saved one opens the
        // delete confirmation instead. Nothing happens when no station name is stored. The
        // ternaries repeat the outer null check, so each field is passed exactly as stored.
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreferencesUtility.getLastStationName() != null) {
                    String loc = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationName():null;
                    if (!dbhelper.isStationSaved(loc)) {
                        String desc = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationDesc() : null;
                        String img = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationThumb() : null;
                        String url = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationUrl() : null;
                        dbhelper.insertIRStation(new Station("audio", loc, url, img, desc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(loc);
                    }
                }
            }
        });
        // A layout without this toolbar skips action-bar setup; when present, it becomes the
        // support action bar with an up button and a fixed title.
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (toolbar != null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Bluetooth2");
        }

        setSongDetails();
    }

    /**
     * Asks before deleting the favourite named loc. The icon switches off only when
     * deleteIRStation returns more than zero, so a delete that removes nothing leaves it on, and
     * the dialog closes either way. Because this dialog is local, onPause does not dismiss it.
     */
    private void openDialog(String x) {
        final String loc = x;
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView deleteTitle = dialog.findViewById(R.id.dialog_delete_title);
        TextView deleteMessage = dialog.findViewById(R.id.dialog_delete_message);
        deleteTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        deleteMessage.setText(getContext().getResources().getText(R.string.dialog_delete_message));
        Button cancel = dialog.findViewById(R.id.cancel_delete_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button ok = dialog.findViewById(R.id.ok_delete_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long deleteStatus = dbhelper.deleteIRStation(loc);
                if (deleteStatus > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Labels and artwork are refreshed first; the play/pause listener is attached only if the
     * floating button was found in the layout.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }

    private class PlayPauseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Set before the URL check, so even a tap with no stored URL makes the next
            // updateSongDetails skip the thumbnail once.
            duetoplaypause = true;

            String url = null;
            if (PreferencesUtility.getLastStationUrl() != null) {
                url = PreferencesUtility.getLastStationUrl();

                // A station that is already streaming is paused; otherwise the stored URL is
                // handed to ReadOPML, which runs as an asynchronous task.
                if (MusicPlayer.isStreamingStation())
                    MusicPlayer.pauseRadio();
                else {
                    Log.e("IRbottom", url);
                    InternetRadioBottomControl.ReadOPML readOPML = new InternetRadioBottomControl.ReadOPML();
                    readOPML.execute(url);
                }
            }
        }
    }

    public void updateSongDetails() {

        // The image is cached in memory and falls back to a blank cover if loading fails; the
        // completion listener does nothing extra.
        if(!duetoplaypause) {
            if (mNPstationThumb != null)
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.ic_blankcover)
                                .build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });
        }

        duetoplaypause = false;

        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
        // A missing name or description clears the label, since TextView treats null text as
        // empty.
        if (mNPstationName != null) {
            String loc = PreferencesUtility.getLastStationName() != null ? PreferencesUtility.getLastStationName() : null;
            mNPstationName.setText(loc);
        }
        if (mNPstationDesc != null) {

            String loc = PreferencesUtility.getLastStationDesc() != null ? PreferencesUtility.getLastStationDesc() : null;
            mNPstationDesc.setText(loc);

        }
    }

    /**
     * The drawable is chosen from MusicPlayer.isStreamingStation, not from isPlaying, which is
     * only logged. The animation restarts on every call, including the one from onResume.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() +" : "+isPlayPauseAnimating );
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();

        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * Removes the observer registered in onCreateView and clears the field, so a later view
     * creation registers a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    /**
     * The receiver registered in onCreateView is released here, after the view is gone, and any
     * open overflow menu is dismissed.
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
     * Resyncs the play/pause icon with MusicPlayer each time the fragment returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
    }
}
