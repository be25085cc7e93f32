/*
 * Shows the now-playing screen for an internet radio station and keeps it in step with playback
 * and with messages from the connected device. onCreateView registers a broadcast receiver, builds
 * the overflow menu and sends two status requests to the device. initComponents then binds the
 * views, animations and favorite button, and setSongDetails fills in the station name, description
 * and artwork from PreferencesUtility. Device bytes pass through readMSG, which stores mute,
 * volume and EQ index in fields or ends the activity with a mode result. openDialog later reads
 * the stored EQ index. The receiver is unregistered in onDestroy and the settings observer in
 * onDestroyView.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.provider.Settings;
import android.util.DisplayMetrics;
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

public class PAS29_InternetRadioPlayingFragment extends Fragment {
    /**
     * Serves both as the log tag and as the second argument of ModeActivity.sendmessage in this
     * class.
     */
    private static String CT_NOW_PLAYING = "NowPlayingFragment";
    /**
     * Static, so the flag is shared by every instance and can be read without one; either
     * play/pause animation sets it true on start and false on end.
     */
    public static boolean isPlayPauseAnimating;

    private FiraPopupMenu overflowMenu;
    private ImageButton modeMenuButton;
    Dialog dialog;

    TextView mNPstationName, mNPstationDesc, elapsedtime;
    private DBHelper dbhelper;
    private RelativeLayout ptmInfo;
    ImageView mNPstationThumb;
    boolean fragmentPaused = false;
    CircularSeekBar mProgress;
    ImageButton playPauseFloating;
    private ImageButton butFav;
    private Button mNavigation;
    /**
     * mute and volumeNow hold the latest values parsed by readMSG, and eq_now the last EQ index;
     * volumeNow is also seeded from the system stream when the link is not SPP.
     */
    private int volumeNow, mute, eq_now;
    /**
     * Set by a play/pause tap so that the next updateSongDetails call skips reloading the artwork;
     * that call clears it again.
     */
    private boolean duetoplaypause = false;
    int overflowcounter = 0;
    private ImageView mPlayPauseView;
    private BluetoothAdapter mBtAdapter;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private AudioManager audioManager;
    private boolean flagVolume = true;
    private SettingContentObserver mSettingsContentObserver;

    /**
     * buffer[3] is read as the command byte and buffer[4] as the sub-command, with payload from
     * index 5 on; shorter buffers are dropped before any parsing. Exceptions inside the try are
     * caught and ignored, so a message that throws leaves the later steps undone.
     */
    public void readMSG(byte[] buffer) {
        if (buffer == null || buffer.length < 5) {
            return;
        }
        Log.e("EQualizer", ModeActivity.bytesToHex(buffer));
        byte cmd = buffer[3];
        byte subcmd = buffer[4];
        Log.e(CT_NOW_PLAYING, "readMSG: " + (cmd == (byte) 0x8B) + " : " + (subcmd == (byte) 0x0B) + " : " + (subcmd == (byte) 0x05));
        try {
            // Only the fields are updated here; nothing on screen changes until a later read of
            // mute or volumeNow.
            if (cmd == (byte) 0x8B && subcmd == (byte) 0x05) {
                int mutenow = ModeActivity.hexToInt(buffer[5]);
                int volnow = ModeActivity.hexToInt(buffer[6]);
                mute = mutenow;
                volumeNow = volnow;
                Log.e(CT_NOW_PLAYING, "Mute : " + mutenow);
            } else if (cmd == (byte) 0x8B && subcmd == (byte) 0x0B) {
                // These two values are only logged, never stored.
                int bassoke = ModeActivity.hexToInt(buffer[5]);
                int light = ModeActivity.hexToInt(buffer[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bassoke);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + light);
                Log.e(CT_NOW_PLAYING, "readMSG() returned: " + bassoke);
            } else if (cmd == (byte) 0x84 && subcmd == (byte) 0x06 || subcmd == (byte) 0x05) {
                int mode = ModeActivity.hexToInt(buffer[5]);
                // Kept raw; openDialog adds one before passing it to the list adapter, so a
                // hexToInt result of 2 marks row 3.
                eq_now = mode;
                Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);
            }
            // This chain is separate from the one above, so the same message is tested against
            // both. Any mode other than 3 hands the mode back through setResult and finishes the
            // host activity, while 3 keeps this screen open.
            if (cmd == (byte) 0x81 && subcmd == (byte) 0x02) {
                int mode2 = ModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mode2);
                if (mode2 != 3) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode", mode2);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            } else if (cmd == (byte) 0x81 && subcmd == (byte) 0x03) {
                int mode3 = ModeActivity.hexToInt(buffer[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mode3);
                if (mode3 != 3) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode", mode3);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles two actions. "sendingmessage" forwards the databuff byte array to readMSG. The
     * update action swaps the play/pause icon by the isStationPlaying extra, which defaults to
     * false and so to the pause-to-play animation when missing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                readMSG(intent.getByteArrayExtra("databuff"));
            }
            if(intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                if (intent.getBooleanExtra("isStationPlaying", false)) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sendingmessage");
        intentFilter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        // Not exported, so only broadcasts from within the app reach it; it stays registered until
        // onDestroy, not onDestroyView.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View view = inflater.inflate(R.layout.fragment_pas29_internetradio_nowplaying, container, false);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Leaves without setting a result, unlike the menu and readMSG paths.
        mNavigation = (Button) view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                // Asks the device for its tone settings each time the menu opens, so a reply
                // reaching readMSG can refresh eq_now before the EQ dialog is used.
                ModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // 244 dp converted to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int disImageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, dm);
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, disImageWidth);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int paramInt, long id) {
                        Intent resultIntent = new Intent();
                        switch (paramInt) {
                            // Resets ModeActivity.currentMode, pauses the radio and returns mode
                            // -1 before finishing.
                            case 0:
                                ModeActivity.currentMode = 0;
                                MusicPlayer.pauseRadio();
                                resultIntent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                                getActivity().finish();
                                break;
                            case 1:
                                openDialog();
                                break;
                            case 2:
                                // Sends the selectMode(17) frame to the device and pauses the
                                // radio before finishing the activity.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                resultIntent.putExtra("mode", 17);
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
        initComponents(view);
        // Sent once per view creation; any replies come back through the receiver into readMSG.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // A settings observer is registered only when the link is not SPP. It is unregistered
        // when the view is destroyed, and its onChange does nothing.
        if (!ModeActivity.isSPP) {
            // The Handler is bound to the calling thread's looper, so callbacks post to the main
            // thread; notifyForDescendants true makes a change to any system setting trigger it.
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new android.os.Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        }
        return view;
    }

    /**
     * Gets its own AudioManager from the context passed in, separate from the fragment's field of
     * the same name.
     */
    public class SettingContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made through this observer itself are not reported back to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

        }
    }

    /**
     * Only the EQ dialog held in the field is dismissed; the delete dialog is a local in
     * openDialog(String) and is not reached here.
     */
    public void onPause() {
        super.onPause();
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Builds a fresh dialog on every call and overwrites the field, so onPause can dismiss only
     * the latest one. The rows come from Constans.LIST_EQUALIZER, and the adapter receives the
     * dialog together with eq_now + 1.
     */
    public void openDialog() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] items = Constans.LIST_EQUALIZER;
        EqualizerListAdapter myListAdapter = new EqualizerListAdapter(dialog, items, eq_now + 1);
        ListView myListView = (ListView) dialog.findViewById(R.id.list);
        myListView.setAdapter(myListAdapter);
        dialog.show();
    }

    /**
     * Must run after onCreateView has set audioManager and dbhelper, because both are read below.
     */
    public void initComponents(View view) {

        mNPstationThumb = (ImageView) view.findViewById(R.id.album_art);
        mNPstationName = (TextView) view.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) view.findViewById(R.id.song_artist);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) (view.findViewById(R.id.play_pause));
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        // Hidden from the start; nothing in this class shows it again.
        mProgress.setVisibility(View.GONE);
        butFav = (ImageButton) view.findViewById(R.id.btnFav);
        ptmInfo = (RelativeLayout) view.findViewById(R.id.ptm_info);
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap hides the info panel; nothing here makes it visible again.
                view.setVisibility(View.GONE);
            }
        });

        // A TextView's marquee scrolls only while selected, so this lets a marquee set in the
        // layout run without focus.
        mNPstationName.setSelected(true);

        /**ANIMATION*/
        Resources resources = getResources();
        // Loaded before setSongDetails at the end of this method, which starts one of them through
        // updatePlayPauseFloatingButton.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) resources.getDrawable(R.drawable.play_to_pause_animation, null);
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

        //VOLUME CONTROL
        if (!ModeActivity.isSPP) {
            // With SPP the value comes only from the device through readMSG.
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        /**FAVORITE*/
        String stationname = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationName():null;
        // The button keeps its layout icon when the station is saved. The icon is switched to
        // off here, and to the on icon after an insert.
        if (!dbhelper.isStationSaved(stationname)) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        // With no stored station name the tap does nothing. Otherwise it toggles: an unsaved
        // station is inserted with type "audio" and the stored description, thumbnail and URL, and
        // a saved one opens the delete confirmation.
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PreferencesUtility.getLastStationName()!=null){
                    String stationName = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationName():null;
                    String stationDesc,stationThumb,stationUrl;
                    boolean stationSaved = dbhelper.isStationSaved(stationName);
                    if (!stationSaved) {
                        stationDesc=PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationDesc():null;
                        stationThumb=PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationThumb():null;
                        stationUrl=PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationUrl():null;
                        /**insert station to db**/
                        Station station = new Station("audio", stationName, stationUrl, stationThumb, stationDesc);
                        // The favorite icon is switched back to its on state after an insert.
                        dbhelper.insertIRStation(station);
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        // Calls the String overload, the delete dialog, not the no-argument EQ
                        // dialog.
                        openDialog(stationName);
                    }
                }
            }
        });

        // The toolbar is optional in the layout; when present, the cast requires the host to be an
        // AppCompatActivity.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        // Runs last because it uses the play/pause drawables and views bound above.
        setSongDetails();
    }

    /**
     * Confirms removal of a favorite station. The window background is made transparent so that
     * only the layout's own background shows.
     */
    private void openDialog(String stationname) {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView dialogdeleteTitle = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView dialoguserRenameMessage = (TextView) dialog.findViewById(R.id.dialog_delete_message);

        dialogdeleteTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        dialoguserRenameMessage.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_delete_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnDelete = (Button) dialog.findViewById(R.id.ok_delete_button);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int result = dbhelper.deleteIRStation(stationname);
                // The icon switches off only when the delete reports at least one row removed; the
                // dialog closes either way.
                if (result > 0) butFav.setImageResource(R.drawable.ic_fav_off);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setSongDetails() {
        updateSongDetails();
        // The click listener is attached only when the floating button exists in the layout.
        if (playPauseFloating != null)
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
    }

    public void updateSongDetails() {
        // Skips the artwork load once after a play/pause tap. For example, a tap sets the flag
        // true, the next call leaves the image alone and clears it, and the call after that loads
        // again.
        if (!duetoplaypause)
            if (mNPstationThumb != null) {
                // Get album art
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(),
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
        // Re-initialize floating play/pause button
        duetoplaypause = false;
        // Replays an animation on every call, even when the icon already shows the current state.
        if (playPauseFloating != null) updatePlayPauseFloatingButton();
        // Set miniplayer song name
        if (mNPstationName != null) {
            String titleNow = PreferencesUtility.getLastStationName()!=null?PreferencesUtility.getLastStationName():null;
            mNPstationName.setText(titleNow);
        }
        // Set miniplayer song description
        if (mNPstationDesc != null) {
            String description = PreferencesUtility.getLastStationDesc()!=null?PreferencesUtility.getLastStationDesc():null;
            mNPstationDesc.setText(description);
        }
    }

    // Update floating play/pause button
    public void updatePlayPauseFloatingButton() {
        // The state is read from MusicPlayer at call time: streaming plays the play-to-pause
        // animation, anything else the reverse.
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        }else{
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * Without a stored station URL the tap only sets duetoplaypause. Otherwise it pauses a
     * streaming station, or starts InternetRadioBottomControl.ReadOPML with the URL. The icon is
     * not changed here.
     */
    private class PlayPauseOnClick implements View.OnClickListener {
        public void onClick(View v) {
            duetoplaypause = true;
            if (PreferencesUtility.getLastStationUrl()!=null) {
                if (MusicPlayer.isStreamingStation()) {
                    MusicPlayer.pauseRadio();
                } else {
                    Log.e("IRbottom", PreferencesUtility.getLastStationUrl());
                    new InternetRadioBottomControl.ReadOPML().execute(PreferencesUtility.getLastStationUrl());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer exists only when the link was not SPP at creation; clearing the field keeps
        // a second call from unregistering it again.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the popup menu is dismissed too if it was
        // ever built.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) overflowMenu.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Re-reads MusicPlayer's state so the icon matches playback after the screen returns to
        // the front.
        if (playPauseFloating != null) updatePlayPauseFloatingButton();
    }
}
