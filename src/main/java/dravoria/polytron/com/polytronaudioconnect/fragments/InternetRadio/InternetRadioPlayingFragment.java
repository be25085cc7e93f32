/*
 * Runs the internet radio now-playing screen, which controls both the phone's own radio playback
 * and a connected device reached through ModeActivity. Commands to the device go out through
 * ModeActivity.sendmessage. Replies come back as "sendingmessage" broadcasts, and readMSG parses
 * their bytes to update the volume, mute, bazzoke and light controls or to close the activity with
 * a mode result. ModeActivity.isSPP chooses the volume path: when it is set, volume changes are
 * sent to the device; otherwise the Android music stream is changed directly and a settings
 * observer keeps the seek bar in step with it. Station name, description, thumbnail and URL come
 * from PreferencesUtility, and the favourite button saves or deletes that station through
 * DBHelper.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio;

import android.app.Activity;
import android.app.Dialog;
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class InternetRadioPlayingFragment extends Fragment {

    /**
     * Used as the log tag and also as the sender tag passed with every ModeActivity.sendmessage
     * call in this fragment.
     */
    private static String CT_NOW_PLAYING = "NPInternetRadio";
    /**
     * Last known volume level. In SPP mode readMSG and the seek bar drag set it, and during a drag
     * it lets an unchanged value be skipped. Otherwise it is read from the music stream.
     */
    private int volumeNow;
    private AudioManager audioManager;
    private Button mNavigation;
    private RelativeLayout ptmInfo;
    private ImageButton modeMenuButton, butBazz, butFav, butLight;
    ImageView mNPstationThumb;
    ImageButton btnMute, playPauseFloating,volume_down,volume_up;
    TextView mNPstationName, mNPstationDesc, elapsedtime;
    /**
     * Mute byte from the last device volume report, stored by readMSG.
     */
    private int mute;
    private FiraPopupMenu overflowMenu;
    private AnimatedVectorDrawable drawablePlaytoPauseStart, drawablePlaytoPauseEnd;
    private ImageView mPlayPauseView;
    /**
     * Static, so every instance shares it; it is true from the start callback to the end callback
     * of either play/pause animation.
     */
    public static boolean isPlayPauseAnimating;
    private SeekBar seekbar_volume;
    private DBHelper dbhelper;
    CircularSeekBar mProgress;
    boolean fragmentPaused = false;
    /**
     * Set by a play/pause tap so that the next updateSongDetails call skips reloading the
     * thumbnail; that call clears it again.
     */
    private boolean duetoplaypause = false;
    /**
     * False while a finger is on the volume bar, so device volume reports in readMSG don't move
     * the thumb during a drag; it is set back to true 500 ms after release.
     */
    private boolean flagVolume=true;
    /**
     * Created only when not in SPP mode, so it stays null otherwise, which onDestroyView checks.
     */
    private SettingContentObserver mSettingsContentObserver;

    /**
     * Handles both actions added to the filter in onCreateView; each action is compared without
     * regard to case.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getBooleanExtra("isStationPlaying", false));
            if (intent.getAction().equalsIgnoreCase("sendingmessage")) {
                byte[] varRead1 = intent.getByteArrayExtra("databuff");
                readMSG(varRead1);
            }
            if (intent.getAction().equalsIgnoreCase("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL")) {
                // A missing isStationPlaying extra reads as false, so it shows the pause-to-play
                // animation.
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
     * Byte 3 and byte 4 select the report type, and bytes 5 and 6 carry its values; input that is
     * null or shorter than 6 bytes is dropped. The 0x8B checks update controls, and the later 0x81
     * checks run on their own and may close the screen.
     */
    public void readMSG(byte[] varRead) {
        if (varRead == null || varRead.length < 6) {
            return;
        }
        boolean isClassMem = (varRead[3] == (byte) 0x8B);
        boolean isStatusVol1 = (varRead[4] == (byte) 0x0B);
        boolean isStatusVol2 = (varRead[4] == (byte) 0x05);
        Log.e(CT_NOW_PLAYING, "readMSG: " + isClassMem + " : " + isStatusVol1 + " : " + isStatusVol2);
        try {
            // For 0x8B with 0x05, byte 5 is taken as the mute value and byte 6 as the volume. For
            // example, bytes 5 and 6 of 0x00 and 0x0C give mute 0 and volume 12.
            if (isClassMem && isStatusVol2) {
                int mVol2;
                int mRead2 = ModeActivity.hexToInt(varRead[5]);
                mVol2 = ModeActivity.hexToInt(varRead[6]);
                mute = mRead2;
                volumeNow = mVol2;
                // The seek bar is left alone while it is being dragged, though volumeNow still
                // takes the reported value.
                if(flagVolume) {
                    seekbar_volume.setProgress(mVol2);
                }
                // A mute byte of zero shows the volume_up icon, and any other value shows
                // ic_mute_off.
                if (mRead2 == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (isClassMem && isStatusVol1) {
                // For 0x8B with 0x0B, byte 5 drives the bazzoke icon and byte 6 goes to
                // Constans.changeBgLight for the light button.
                int mRead1 = ModeActivity.hexToInt(varRead[5]);
                int mRead2 = ModeActivity.hexToInt(varRead[6]);
                Log.e(CT_NOW_PLAYING, "readMSG Bassoke: " + mRead1);
                Log.e(CT_NOW_PLAYING, "readMSG Light: " + mRead2);

                // For software type "A", the icon follows byte 5 directly.
                if (Constans.SOFTWARE_TYPE.equals("A")) {
                    Log.e(CT_NOW_PLAYING, "readMSG() returned: " + mRead1);
                    if (mRead1 == 0) {
                        butBazz.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        butBazz.setImageResource(R.drawable.ic_bazzoke_on);
                    }
                } else {

                    Log.e(CT_NOW_PLAYING, "readMSG: else " + mRead1);
                    // Otherwise a change in byte 5 resets Constans.BAZZOKE and records the new
                    // value, and the off icon shows only when both are zero. Example: last 1,
                    // report 0 gives BAZZOKE 0 and last 0, so the icon is off. If BAZZOKE is
                    // nonzero and reports keep sending the same 0, the icon stays on.
                    if (mRead1 != Constans.LAST_STATUS_BAZZOKE) {
                        Constans.BAZZOKE = 0;
                        Constans.LAST_STATUS_BAZZOKE = mRead1;
                    }
                    if (mRead1 == 0 && Constans.BAZZOKE == 0) {
                        butBazz.setImageResource(R.drawable.ic_bazzoke_off);
                    } else {
                        butBazz.setImageResource(R.drawable.ic_bazzoke_on);

                    }
                }
                //light
                Constans.changeBgLight(butLight, mRead2);
            }
            // A 0x81 report with 0x02 or 0x03 in byte 4 carries a mode in byte 5. Any mode other
            // than 0x03 finishes the activity with RESULT_OK and that mode under "mode", so 0x03
            // keeps this screen open.
            if (varRead[3] == (byte) 0x81 && varRead[4] == (byte) 0x02) {
                int mRead = ModeActivity.hexToInt(varRead[5]);
                Log.e(CT_NOW_PLAYING, "readMSG1: " + mRead);
                if (mRead != 0x03) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mRead);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (varRead[3] == (byte) 0x81 && varRead[4] == (byte) 0x03) {
                int mRead = ModeActivity.hexToInt(varRead[5]);
                Log.e(CT_NOW_PLAYING, "readMSG2: " + mRead);
                if (mRead != 0x03) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mRead);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this activity is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dbhelper = new DBHelper(getContext());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendingmessage");
        filter.addAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
        // The receiver is registered as not exported, so broadcasts of these actions from other
        // apps don't reach it. It stays registered until onDestroy.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(),
                    broadcastReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(),
                    broadcastReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        final View view = inflater.inflate(R.layout.fragment_internetradio_nowplaying, container, false);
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
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The popup width is a fixed 244 dp converted to pixels for the screen density,
                // for example 488 px at density 2.0.
                int widthP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, widthP);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                // The second item exists only in SPP mode, so position 1 can be chosen only there.
                if (ModeActivity.isSPP) {
                    overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                }
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        Intent intent = new Intent();
                        // The result code -1 equals Activity.RESULT_OK. Position 0 resets
                        // ModeActivity.currentMode and returns mode -1. Both items pause the radio
                        // before finishing.
                        switch (position) {
                            case 0:
                                ModeActivity.currentMode = 0x00;
                                intent.putExtra("mode", -1);
                                MusicPlayer.pauseRadio();
                                getActivity().setResult(-1, intent);
                                getActivity().finish();
                                break;
                            case 1:
                                Log.e("BLST", "onMenuItemClick: " + PreferencesUtility.getSourceType());
                                // Mode 0x11 is the same as the 17 put in the intent below, which
                                // is returned to the caller as the result.
                                ModeActivity.sendmessage(ModeActivity.selectMode(0x11), CT_NOW_PLAYING);
                                MusicPlayer.pauseRadio();
                                intent.putExtra("mode", 17);
                                getActivity().setResult(-1, intent);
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
        // Asks the device for its volume and bazzoke/light state so that readMSG can set the
        // controls when the replies arrive. initComponents must run first because readMSG writes
        // to those views.
        ModeActivity.sendmessage(Constants.volstatus, CT_NOW_PLAYING);
        ModeActivity.sendmessage(Constants.set_bazzlight, CT_NOW_PLAYING);
        // For phone-side volume, the observer watches all system settings, including descendants,
        // so volume changes from keys or other apps move the seek bar.
        if (!ModeActivity.isSPP) {
            mSettingsContentObserver = new SettingContentObserver(getActivity(), new Handler());
            getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);

        }
        return view;
    }

    /**
     * Binds the views and wires every control listener, then fills in the station details through
     * setSongDetails. It must run before readMSG touches any of these fields.
     */
    public void initComponents(View view) {

        mNPstationThumb = (ImageView) view.findViewById(R.id.np_station_thumb);
        btnMute = view.findViewById(R.id.mute);
        mNPstationName = (TextView) view.findViewById(R.id.np_station_name);
        mNPstationDesc = (TextView) view.findViewById(R.id.np_station_desc);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        playPauseFloating = (ImageButton) view.findViewById(R.id.playpausefloating);
        mPlayPauseView = (ImageView) view.findViewById(R.id.play_pause);
        mProgress = (CircularSeekBar) view.findViewById(R.id.circular_seekbar);
        mProgress.setVisibility(View.GONE);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        butBazz = view.findViewById(R.id.bazzoke);
        butLight = view.findViewById(R.id.light);
        butFav = view.findViewById(R.id.btnFav);
        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        ptmInfo = view.findViewById(R.id.ptm_info);
        // On a PMA9310 the light button is hidden whatever the mode.
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310")) {
            butLight.setVisibility(View.GONE);
        }
        // Tapping the info panel hides it for the rest of this view's life.
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        Resources res = getResources();
        // Play-to-pause is shown while a station streams and pause-to-play otherwise; the
        // callbacks of both drawables drive the shared isPlayPauseAnimating flag.
        drawablePlaytoPauseStart = (AnimatedVectorDrawable) res.getDrawable(R.drawable.play_to_pause_animation, null);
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
        // The device volume scale is 0 to 30 in SPP mode; outside SPP it is replaced below with
        // the stream maximum.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar still handle the drag itself; this listener
                // only tracks the touch phases.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a drag in SPP mode, setVolume is sent only when the progress
                        // differs from volumeNow. For example, moving from 12 to 13 sends once,
                        // and further move events at 13 send nothing.
                        if (ModeActivity.isSPP) {
                           if(volumeNow!=((SeekBar)v).getProgress()){
                               volumeNow=((SeekBar)v).getProgress();
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) (volumeNow)),CT_NOW_PLAYING);
                            }
                        }else {
                            // Outside SPP mode the music stream is set directly with flags 0, so
                            // no system volume UI or sound appears.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,((SeekBar)v).getProgress(),0);
                       }
                        break;

                    case MotionEvent.ACTION_UP:
                        // 500 ms after release, device reports are allowed to move the bar again
                        // and the final progress is sent as setVolume; this send happens in either
                        // mode.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume=true;
                                ModeActivity.sendmessage(ModeActivity.setVolume((char) (((SeekBar)v).getProgress())),CT_NOW_PLAYING);
                            }
                        },500);
                        break;
                }

                return false;
            }
        });

        // Outside SPP mode the device-only controls are hidden, and the bar's range and position
        // come from the music stream.
        if (!ModeActivity.isSPP) {
            butBazz.setVisibility(View.GONE);
            butLight.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);
            seekbar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In SPP mode each tap sends a single step command. The bar moves only when a
                // volume report comes back through readMSG.
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.voldown, CT_NOW_PLAYING);
                } else {
                    // On the phone side the volume moves one step with a feedback sound, and the
                    // new level is read back into the bar.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickDown: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModeActivity.isSPP) {
                    ModeActivity.sendmessage(Constants.volup, CT_NOW_PLAYING);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    seekbar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    Log.e(CT_NOW_PLAYING, "onClickUp: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute icon does not change here; it is updated only by the next volume report
                // in readMSG.
                ModeActivity.sendmessage(Constants.mute, CT_NOW_PLAYING);
            }
        });

        butBazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With BAZZOKE cleared, the next bazzoke report on a non-"A" type shows the off
                // icon exactly when byte 5 is zero.
                Constans.BAZZOKE = 0;
                ModeActivity.sendmessage(Constants.bazzoke, CT_NOW_PLAYING);
            }
        });

        butLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sends next_color and a long press sends random_color; returning true stops
                // the long press from also firing the click.
                ModeActivity.sendmessage(Constants.next_color, CT_NOW_PLAYING);
            }
        });

        butLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ModeActivity.sendmessage(Constants.random_color, CT_NOW_PLAYING);
                return true;
            }
        });

        // Only an unsaved station switches the icon to off here; a saved one keeps the icon set by
        // the layout.
        String lastStationName = (PreferencesUtility.getLastStationName() != null) ? PreferencesUtility.getLastStationName() : null;
        if (!dbhelper.isStationSaved(lastStationName)) {
            butFav.setImageResource(R.drawable.ic_fav_off);
        }
        butFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no last station nothing happens. An unsaved station is inserted, and a
                // saved one brings up the delete confirmation. Inserting switches the icon to its
                // on state.
                if(PreferencesUtility.getLastStationName()!=null) {
                    String stationName = (PreferencesUtility.getLastStationName() != null) ? PreferencesUtility.getLastStationName() : null;
                    if (!dbhelper.isStationSaved(stationName)) {
                        String stationDesc = (PreferencesUtility.getLastStationName() != null) ? PreferencesUtility.getLastStationDesc() : null;
                        String stationThumb = (PreferencesUtility.getLastStationName() != null) ? PreferencesUtility.getLastStationThumb() : null;
                        String stationUrl = (PreferencesUtility.getLastStationName() != null) ? PreferencesUtility.getLastStationUrl() : null;
                        dbhelper.insertIRStation(new Station("audio", stationName, stationUrl, stationThumb, stationDesc));
                        butFav.setImageResource(R.drawable.ic_fav_on);
                    } else {
                        openDialog(stationName);
                    }
                }
            }
        });
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle("INTERNET RADIO");
        }


        setSongDetails();
    }
    /**
     * Builds a new confirmation dialog on each call; name is the station name passed to
     * deleteIRStation.
     */
    private void openDialog(String name) {
        // Create custom dialog object
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_dialog);
        // Transparent window background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView mtitle = (TextView) dialog.findViewById(R.id.dialog_delete_title);
        TextView mMessage = (TextView) dialog.findViewById(R.id.dialog_delete_message);
        mtitle.setText(getContext().getResources().getText(R.string.dialog_title_delete));
        mMessage.setText(getContext().getResources().getText(R.string.dialog_delete_message));

        Button declineButton = (Button) dialog.findViewById(R.id.cancel_delete_button);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button okDelete = (Button) dialog.findViewById(R.id.ok_delete_button);
        okDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon switches to off only when at least one row was deleted, and the dialog
                // closes either way.
                int delet = dbhelper.deleteIRStation(name);
                if (delet > 0) {
                    butFav.setImageResource(R.drawable.ic_fav_off);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills in the station details once, then attaches the play/pause handler.
     */
    private void setSongDetails() {
        updateSongDetails();
        if (playPauseFloating != null)
            playPauseFloating.setOnClickListener(new PlayPauseOnClick());
    }

    public void updateSongDetails() {
        // The thumbnail reload is skipped once after a play/pause tap, and the flag is cleared
        // right after so later calls reload it. The image is cached in memory, with a blank cover
        // shown on failure.
        if (!duetoplaypause) {
            if (mNPstationThumb != null) {
                ImageLoader.getInstance().displayImage(PreferencesUtility.getLastStationThumb(), mNPstationThumb
                        , new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_blankcover).build()
                        , new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }
                        });

            }
        }
        duetoplaypause = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }

        // Name and description are read again from preferences on each call, so this also
        // refreshes them after a station change.
        if (mNPstationName != null) {
            mNPstationName.setText((PreferencesUtility.getLastStationName() != null) ? PreferencesUtility.getLastStationName() : null);
        }
        if (mNPstationDesc != null) {
            mNPstationDesc.setText((PreferencesUtility.getLastStationDesc() != null) ? PreferencesUtility.getLastStationDesc() : null);
        }

        // The circular seek bar, already hidden in initComponents, is also kept disabled.
        mProgress.setEnabled(false);
    }

    private class PlayPauseOnClick implements View.OnClickListener {

        public PlayPauseOnClick() {
        }

        @Override
        public void onClick(View view) {
            // Marks the next refresh as caused by play/pause. With no saved URL nothing else
            // happens. A streaming station is paused; otherwise the URL is handed to
            // InternetRadioBottomControl.ReadOPML as an async task.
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
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is null in SPP mode or after it has been released; clearing the field stops
        // a second call from unregistering it again.
        if (mSettingsContentObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration done in onCreateView. The content observer is unregistered
        // in onDestroyView.
        requireContext().unregisterReceiver(broadcastReceiver);
        // The popup exists only after the menu button has been tapped at least once.
        if (overflowMenu != null) {
            overflowMenu.dismiss();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the play/pause icon because the stream state may have changed while the
        // fragment was hidden.
        fragmentPaused = false;
        if (playPauseFloating != null) {
            updatePlayPauseFloatingButton();
        }
    }

    /**
     * Chooses the animation from MusicPlayer.isStreamingStation; isPlaying is only logged.
     * Starting the drawable fires its callbacks, which set and clear isPlayPauseAnimating.
     */
    public void updatePlayPauseFloatingButton() {
        Log.e(CT_NOW_PLAYING, "updatePlayPauseFloatingButton: " + MusicPlayer.isPlaying() + " : " + isPlayPauseAnimating);
        if (MusicPlayer.isStreamingStation()) {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
            drawablePlaytoPauseStart.start();
        } else {
            mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
            drawablePlaytoPauseEnd.start();
        }

    }

    /**
     * Used only outside SPP mode. On any system setting change it copies the current music stream
     * volume into the seek bar.
     */
    public class SettingContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Returning false means changes caused by this observer itself are not delivered to
         * onChange.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any change under the system settings triggers this, not only volume. Reading the
            // stream level each time keeps the bar correct whatever changed.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekbar_volume.setProgress(volume);

        }
    }



}
