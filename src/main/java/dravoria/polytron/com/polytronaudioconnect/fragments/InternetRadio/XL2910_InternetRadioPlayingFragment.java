/*
 * Runs the now-playing screen for an internet radio station on a connected audio device. It shows
 * the last station saved in PreferencesUtility, sends the user's actions to the device through
 * ModeActivity.sendmessage, and parses the device's reply frames in readMSG to update the mute,
 * volume, bass, surround and EQ state. onCreateView registers the broadcast receiver, wires the
 * overflow menu, calls initComponents to bind the widgets and show the station, and only then asks
 * the device for its volume and bass state. onDestroy unregisters the receiver. The volume slider
 * and the reply parser share volumeNow and flagVolume, so a drag is not overwritten by incoming
 * status.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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

public class XL2910_InternetRadioPlayingFragment extends Fragment {
    private static String CT_NOW_PLAYING = "XL2910_InternetRadioPlayingFragment";
    private AudioManager audioManager;
    ImageButton btnMute;
    ImageView mBlurredArt;
    ImageView mNPstationThumb;
    TextView mNPstationName;
    TextView mNPstationDesc;
    TextView elapsedtime;
    /**
     * Static, so every instance of this fragment shares it. Both animation callbacks in
     * initComponents set it true on start and false on end.
     */
    public static boolean isPlayPauseAnimating = false;
    ImageButton playPauseFloating;
    private ImageView mPlayPauseView;
    CircularSeekBar mProgress;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;

    ImageButton volume_down;
    ImageButton volume_up;
    private RelativeLayout ptmInfo;

    private ImageButton butBazz;
    private ImageButton BtnSurrond;
    private ImageButton butFav;

    /**
     * Reset to false in onResume.
     */
    boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so that the next updateSongDetails skips reloading the station
     * image. updateSongDetails clears it again.
     */
    private boolean duetoplaypause = false;
    private SeekBar seekbar_volume;
    private Button mNavigation;

    /**
     * volumeNow holds the last volume reported by the device or sent by the slider. mute holds the
     * last mute byte. eq_now holds the last EQ index read from a reply frame.
     */
    private int volumeNow,mute,eq_now;
    /**
     * True while the user is not dragging the volume slider. Only then may readMSG move the slider
     * to the device's reported volume.
     */
    private boolean flagVolume = true;
    private ImageButton modeMenuButton;

    private FiraPopupMenu overflowMenu;

    private DBHelper dbhelper;
    Dialog dialog;


    /**
     * Handles two actions. "sendingmessage" carries a raw device frame in the "databuff" extra,
     * which goes to readMSG. The internet radio control action carries "isStationPlaying", which
     * picks the play-to-pause or pause-to-play animation.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] data = intent.getByteArrayExtra("databuff");
                readMSG(data);
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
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

    /**
     * Decodes one device reply frame. Byte 3 and byte 4 select the branch, and byte 5 and byte 6
     * carry the values. Frames shorter than 5 bytes are dropped before any index is read.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        Log.e("EQualizer", ModeActivity.bytesToHex(data));
        byte CMD = data[3];
        byte CMDHI = data[4];

        Log.e(CT_NOW_PLAYING, "readMSG: "
                + (CMD == -117) + " : " + (CMDHI == 0x0B) + " : " + (CMDHI == 0x05));

        // Any exception in the branches is caught and ignored. For example, a 6-byte frame in the
        // volume branch fails on data[6] before any field is assigned, so the fields keep their
        // old values.
        try {
            // The volume/mute reply stores both values. It moves the slider only when flagVolume
            // is true, so a frame that arrives during a drag does not yank the thumb. A mute byte
            // of 0 shows the volume icon, and any other value shows the mute-off icon.
            if (CMD == -117 && CMDHI == 0x05) {
                int mute = ModeActivity.hexToInt(data[5]);
                int volume = ModeActivity.hexToInt(data[6]);
                this.mute = mute;
                this.volumeNow = volume;
                if (flagVolume)
                    seekbar_volume.setProgress(volume);
                Log.e(CT_NOW_PLAYING, "Mute : " + mute);
                if (mute == 0x00)
                    btnMute.setImageResource(R.drawable.volume_up);
                else
                    btnMute.setImageResource(R.drawable.ic_mute_off);

            } else if (CMD == -117 && CMDHI == 0x0B) {
                int bass = ModeActivity.hexToInt(data[5]);
                int surround = ModeActivity.hexToInt(data[6]);

                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + bass);
                Log.e(CT_NOW_PLAYING, "readMSG Surrond: " + surround);

                if (bass == 0x0)
                    butBazz.setImageResource(R.drawable.ic_bazzoke_off);
                else
                    butBazz.setImageResource(R.drawable.ic_bazzoke_on);

                // Only surround values 0 and 1 change the icon. Any other value leaves the current
                // image as it is.
                if (surround == 0x00)
                    BtnSurrond.setImageResource(R.drawable.ic_surround_off);
                else if (surround == 0x01)
                    BtnSurrond.setImageResource(R.drawable.ic_surround_on);
            } else if (CMD == -124 && CMDHI == 0x06 || CMD == -124 && CMDHI == 0x05) {
                eq_now = ModeActivity.hexToInt(data[5]);
                Log.e(CT_NOW_PLAYING, " EQ ==> " + eq_now);
            }
            // Both mode reply variants handle a new mode the same way. Any mode other than 3
            // finishes the host activity and returns the mode in the "mode" extra. Mode 3 keeps
            // this screen open.
            if (CMD == -127 && CMDHI == 0x02) {
                int nowmode = ModeActivity.hexToInt(data[5]);
                Intent intent = new Intent();
                Log.e(CT_NOW_PLAYING, "readMSG1: " + nowmode);
                if (nowmode != 3) {
                    intent.putExtra("mode", nowmode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (CMD == -127 && CMDHI == 0x03) {
                int nowmode = ModeActivity.hexToInt(data[5]);
                Intent intent = new Intent();
                Log.e(CT_NOW_PLAYING, "readMSG2: " + nowmode);

                if (nowmode != 3) {
                    intent.putExtra("mode", nowmode);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the media stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("sendingmessage");
        filter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");

        // The receiver is registered here and unregistered in onDestroy. It is registered before
        // any status request is sent, so the device's replies are not missed.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        View v = inflater.inflate(R.layout.fragment_xl2910_internetradio_nowplaying, container, false);

        mNavigation = (Button) v.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        modeMenuButton = (ImageButton) v.findViewById(R.id.btn_popup_menu);
        // Before building the popup, the menu button asks the device for its tone control state.
        // The EQ reply can then update eq_now before the user opens the Equalizer dialog.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(CT_NOW_PLAYING, "onClick: PAS22");
                ModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Converts 244 dp to pixels for the popup's maximum size. At a display density of
                // 2.0 this gives 488.
                int maxMenuSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, maxMenuSize);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, "Equalizer");
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int itemId, long id) {
                        Intent intent = new Intent();
                        // The item ids 0, 1 and 2 are switched in the same order as the three
                        // addMenuItem calls above.
                        switch (itemId) {
                            case 0: // change device
                                // Changing device resets ModeActivity.currentMode to 0, returns
                                // mode -1 and pauses the radio stream before finishing.
                                ModeActivity.currentMode = 0;
                                intent.putExtra("mode", -1);
                                MusicPlayer.pauseRadio();
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;

                            case 1: // equalizer
                                openDialog();
                                break;

                            case 2: // turn off
                                // Turning off sends the command built by selectMode(17), pauses
                                // the stream and returns mode 17 to the caller.
                                ModeActivity.sendmessage(ModeActivity.selectMode(17), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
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


        // The status requests go out after initComponents because their replies update
        // seekbar_volume, btnMute, butBazz and BtnSurrond. Those fields must already be bound.
        initComponents(v);
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the equalizer dialog kept in the dialog field is dismissed here. The delete
        // confirmation dialog is a local variable in openDialog(String).
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Shows the equalizer choices from Constans.LIST_EQUALIZER_XL2910. The adapter receives eq_now
     * + 1, so a reported EQ index of 0 reaches it as 1. Each call replaces the dialog field with a
     * new dialog.
     */
    public void openDialog() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] listEqualizer = Constans.LIST_EQUALIZER_XL2910;
        EqualizerListAdapter adapter = new EqualizerListAdapter(dialog, listEqualizer, eq_now + 1);
        ListView list = dialog.findViewById(R.id.list);
        list.setAdapter(adapter);

        dialog.show();
    }

    /**
     * Binds every widget and wires each button to its device command. It also sets up the
     * favourite state and the toolbar, and finally fills in the station details through
     * setSongDetails. The order matters because setSongDetails reads the views bound here.
     */
    public void initComponents(View v) {
        mNPstationThumb = (ImageView) v.findViewById(R.id.album_art);
        btnMute = v.findViewById(R.id.mute);
        mNPstationName = (TextView) v.findViewById(R.id.song_title);
        mNPstationDesc = (TextView) v.findViewById(R.id.song_artist);
        elapsedtime = (TextView) v.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) v.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) v.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) v.findViewById(R.id.circular_seekbar);
        // The circular progress bar stays hidden on this screen.
        mProgress.setVisibility(View.GONE);
        volume_down = (ImageButton) v.findViewById(R.id.volume_down);
        volume_up = (ImageButton) v.findViewById(R.id.volume_up);
        butBazz = (ImageButton) v.findViewById(R.id.bazzoke);
        butFav = (ImageButton) v.findViewById(R.id.btnFav);
        BtnSurrond = (ImageButton) v.findViewById(R.id.surround);
        seekbar_volume = (SeekBar) v.findViewById(R.id.seekbar_volume);

        //ptm message
        ptmInfo = (RelativeLayout) v.findViewById(R.id.ptm_info);
        // Tapping the info panel hides it for the rest of this view's life.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });

        // Both animated drawables are created once here and reused by the receiver and by
        // updatePlayPauseFloatingButton. Their callbacks keep isPlayPauseAnimating in step with
        // whichever one is running.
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

        //sound bar handle xl-2910
        seekbar_volume.setMax(30);
        // The slider range is 0 to 30. Pressing down clears flagVolume. During a move, a
        // set-volume command goes out only when the progress differs from volumeNow, so dragging
        // from 10 to 12 sends one command for 11 and one for 12. Returning false lets the SeekBar
        // still handle the touch itself.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            ModeActivity.sendmessage(ModeActivity.setVolume((char) volumeNow), CT_NOW_PLAYING);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, it waits 500 ms before restoring flagVolume and sending
                        // the final position. A status frame that arrives right after the finger
                        // lifts therefore cannot move the thumb back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_NOW_PLAYING);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        butBazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the shared Constans.BAZZOKE value to 0 before sending the bass command.
                // The button icon changes only when the device's reply reaches readMSG.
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

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
            }
        });

        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
            }
        });


        // Sets the favourite icon from the database at start. When the last station is not saved,
        // the icon is set to off. Otherwise the layout's own image is kept.
        String stationName = null;
        if (PreferencesUtility.getLastStationName() != null)
            stationName = PreferencesUtility.getLastStationName();
        Boolean channel_scanned = dbhelper.isStationSaved(stationName);
        if (channel_scanned == false) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        // Works only when a last station name exists. An unsaved station is inserted with type
        // "audio" and its stored URL, logo and description, and the icon turns on. A station that
        // is already saved opens the delete confirmation instead.
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String stationName = null;
                Boolean channel_scanned;
                if (PreferencesUtility.getLastStationName() != null) {
                    if (PreferencesUtility.getLastStationName() != null)
                        stationName = PreferencesUtility.getLastStationName();
                    channel_scanned = dbhelper.isStationSaved(stationName);
                    if (channel_scanned == false) {

                        String tempStationDesc = null;
                        String tempStationLogo = null;
                        String tempStationUrl = null;
                        if (PreferencesUtility.getLastStationName() != null)
                            tempStationDesc = PreferencesUtility.getLastStationDesc();
                        if (PreferencesUtility.getLastStationName() != null)
                            tempStationLogo = PreferencesUtility.getLastStationThumb();
                        if (PreferencesUtility.getLastStationName() != null)
                            tempStationUrl = PreferencesUtility.getLastStationUrl();
                        dbhelper.insertIRStation(new Station("audio", stationName, tempStationUrl,
                                tempStationLogo, tempStationDesc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(stationName);
                    }
                }
            }
        });

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // The action bar is configured only when the layout has a toolbar.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        setSongDetails();
    }

    /**
     * Asks the user to confirm removing the given station from the favourites table. The icon
     * switches to off only when deleteIRStation returns a count above 0. The dialog closes in
     * either case.
     */
    private void openDialog(final String _stationName) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView mTitle = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView mMessage = (TextView) dialog.findViewById(R.id.dialog_delete_message);

        mTitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        mMessage.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button btnBatal = (Button) dialog.findViewById(R.id.cancel_delete_button);
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnHapus = (Button) dialog.findViewById(R.id.ok_delete_button);
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id;
                id = dbhelper.deleteIRStation(_stationName);
                if (id > 0)
                    butFav.setImageResource(R.drawable.ic_fav_off);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills in the station details first and then attaches the play/pause handler. The handler is
     * attached only when that button exists in the layout.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
        }
    }

    /**
     * Loads the station thumbnail with an in-memory cache and falls back to a blank cover on
     * failure. It then refreshes the play/pause animation and writes the stored station name and
     * description. A missing value is written as null text.
     */
    public void updateSongDetails() {
        if (!duetoplaypause && mNPstationThumb != null) {
            ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb,
                    new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail
                            (R.drawable.ic_blankcover).build(), new SimpleImageLoadingListener() {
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
            String stationName = null;
            if (PreferencesUtility.getLastStationName() != null)
                stationName = PreferencesUtility.getLastStationName();
            mNPstationName.setText(stationName);
        }
        if (mNPstationDesc != null) {
            String stationDesc = null;
            if (PreferencesUtility.getLastStationDesc() != null)
                stationDesc = PreferencesUtility.getLastStationDesc();
            mNPstationDesc.setText(stationDesc);
        }

    }

    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        // The choice follows MusicPlayer.isStreamingStation, not the isPlaying value that is
        // logged. Streaming runs the play-to-pause animation, and anything else runs
        // pause-to-play.
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }
    }

    /**
     * A tap while a station is streaming pauses it. Otherwise, the last station URL is passed to
     * InternetRadioBottomControl.ReadOPML to start playback. Nothing is played when no station URL
     * is stored, but duetoplaypause is still set.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreateView, so the receiver stops getting device
        // frames once the fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentPaused = false;
        // Refreshes the play/pause animation on return, since playback may have changed while the
        // fragment was paused.
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
    }
}
