/*
 * Drives a DVD-mode control screen for a connected audio device: buttons, a volume slider, a
 * remote-control bottom sheet and an overflow menu each send a command through
 * DarkModeActivity.sendmessage, and the device's replies come back as byte frames. The frames
 * arrive through a receiver for the "sendingmessage" action and go to readMSG, which picks a
 * branch from bytes 3 and 4. The branches update mute and volume, the EQ index, the activity
 * result for a mode change, and the elapsed time, play state, repeat icon and media labels. The
 * receiver is registered in onCreateView and removed in onDestroy, and the views are bound in
 * initComponents before any frame can be shown.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;

/**
 * The screen keeps little state of its own: it sends commands and redraws only from the frames the
 * device sends back.
 */
public class PHT_730_DVDFragment extends Fragment {

    private static String TAG = "PHT730DVDFragment";
    private View view;
    private ImageView mPlayPauseView;
    private AnimatedVectorDrawable drawablePlaytoPauseStart;
    private AnimatedVectorDrawable drawablePlaytoPauseEnd;
    private TextView song_elapsed_time;
    /**
     * Transport and volume buttons; setEnableButton turns most of them on and off together while
     * the remote sheet is open.
     */
    ImageButton volume_down,volume_up,playPauseFloating,btnNext,previous, btnMute,btnRepeat;
    /**
     * Cleared while the finger is on the volume slider, so incoming volume frames do not move the
     * thumb during a drag; it is set again 500 ms after release.
     */
    private boolean flagVolume = true;
    /**
     * Last play-state byte seen in a status frame, or -1 after the play/pause button is tapped and
     * before the next status frame arrives.
     */
    private int state = -1;
    /**
     * Static, so it is shared by every instance of this fragment; both animation callbacks set it
     * at start and clear it at end.
     */
    public static boolean isPlayPauseAnimating=false;
    /**
     * eq_now and mute are written only from incoming frames; volumeNow is written both from frames
     * and from slider drags, and the drag handler compares against it.
     */
    private int eq_now = 0, volumeNow = 0, mute = 0;
    private Button mNavigation;
    Dialog dialog;
    private ImageButton modeMenuButton;
    private FiraPopupMenu overflowMenu;
    private ImageButton btnNavigationRemote,btn_nav_up, btn_nav_down, btn_nav_left, btn_nav_right,btn_nav_collapse, btn_nav_enter, btn_return, btn_menu, btn_browser, btn_multimedia, btn_setup;
    /**
     * Wraps the remote-control bottom sheet; its collapsed or expanded state decides whether the
     * main controls are enabled.
     */
    private BottomSheetBehavior<View> mBottomSheetNavigation;
    private RelativeLayout nav_collapse;
    private SeekBar seekbar_volume;
    private TextView dvd_content_media;
    private TextView dvd_content_type;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView; this runs once per fragment instance,
        // matching the single registerReceiver call.
        requireContext().unregisterReceiver(broadcastReceiver);
        if(overflowMenu != null){
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS" );
            overflowMenu.dismiss();
        }
        dialog.dismiss();
    }
    /**
     * Takes one frame from the device and updates the screen from it. Byte 3 selects the command
     * and byte 4 the sub-command. The payload starts at byte 5.
     */
    public void readMSG(byte[] data){
        // Only indices 3 and 4 are guaranteed here; the branches read up to index 11, and any
        // index past the end throws inside the try below, so the rest of that frame is skipped.
        if (data == null || data.length < 5) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));

        // Java bytes are signed, so command bytes of 0x80 and above widen to negative ints and are
        // matched against negative literals.
        int cmd = data[3], sub = data[4];
        Log.e(TAG,"readMSG: "+ (cmd == -117)+" : "+ (sub == 0x0B)+" : "+( sub == 0x05));

                try{

                    // Mute and volume frame: byte 5 is the mute flag and byte 6 the volume. The
                    // slider is moved only when no drag is in progress. A mute value of 0 shows
                    // the volume_up icon, and any other value shows ic_mute_off.
                    if(cmd == -117 && sub == 0x05){
                        int mute =  DarkModeActivity.hexToInt(data[5]);
                        int vol =  DarkModeActivity.hexToInt(data[6]);
                        this.mute = mute;
                        volumeNow = vol;
                        if(flagVolume)seekbar_volume.setProgress(volumeNow);
                        Log.e(TAG, "Mute : " + mute);
                        if(mute == 0){
                            btnMute.setImageResource(R.drawable.volume_up);
                        }else{
                            btnMute.setImageResource(R.drawable.ic_mute_off);
                        }
                    }else if((cmd == -124 && sub == 0x06) || (cmd == -124 && sub == 0x05)){
                        int index =  DarkModeActivity.hexToInt(data[5]);
                        Log.e(TAG, " EQ ==> " + index);
                        eq_now = index;
                    }
                    // This chain is separate from the one above, so one frame can match both,
                    // though the command bytes differ.
                    if(cmd == -127 && sub == 0x02){//change mode

                        int mode =  DarkModeActivity.hexToInt(data[5]);
                        Log.e(TAG, "readMSG1: "+mode );
                        // For any mode other than 20 the new mode is put on the activity result as
                        // "mode"; the activity is not finished here, so the result is only
                        // delivered when it closes later. Mode 20 leaves the result untouched.
                        if(mode != 20){
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("mode",mode);
                            getActivity().setResult(Activity.RESULT_OK,returnIntent);
                        }
                    }else if(cmd == -127 && sub == 0x03){
                        int mode =  DarkModeActivity.hexToInt(data[5]);
                        Log.e(TAG, "readMSG2: "+mode );
                        if(mode != 20){
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("mode",mode);
                            getActivity().setResult(Activity.RESULT_OK,returnIntent);
                        }
                    } else if(cmd == -116 &&  sub == 0x05){
                        // Each time field is one byte whose hex text is parsed as a base-10
                        // number, so the byte reads as two decimal digits; a byte whose hex text
                        // holds a letter makes parseInt throw and ends this frame.
                        int hour = Integer.parseInt(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,9,10)));
                        int minute =Integer.parseInt(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,8,9)));
                        int second =Integer.parseInt(DarkModeActivity.bytesToHex(Arrays.copyOfRange(data,7,8)));
                       // Hours are space-padded and minutes and seconds zero-padded, so hour 1,
                       // minute 5, second 7 shows as " 1:05:07".
                       song_elapsed_time.setText(String.format("%2d",hour)+":"+String.format("%02d",minute)+":"+String.format("%02d",second));
                        int dvd = DarkModeActivity.hexToInt(data[5]);
                        Log.e("EQualizer", "playpause: "+dvd);
                        if(playPauseFloating != null){
                            // State 0x00 always swaps to the pause-to-play animation and restarts
                            // it, even if that icon is already showing. The 0x03 and 0x04 branches
                            // first check the current drawable, so a repeated state does not
                            // replay its animation.
                            if(dvd == 0x00){
                                Log.e("usbsd", "readMSG: stop");
                                mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                                drawablePlaytoPauseEnd.start();
                            }else if(dvd == 0x03){
                                Log.e("usbsd", "readMSG: playing");
                                if((mPlayPauseView.getDrawable() == drawablePlaytoPauseEnd)){
                                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                                    drawablePlaytoPauseStart.start();
                                }
                            }else if(dvd == 0x04){
                                Log.e("usbsd", "readMSG: pause");
                                if((mPlayPauseView.getDrawable() == drawablePlaytoPauseStart)){
                                    Log.e(TAG, "readMSG: lewat");
                                    mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                                    drawablePlaytoPauseEnd.start();
                                }
                            }
                        }
                        // Recorded even when the state byte matches none of the three branches
                        // above.
                        state = dvd;

                        // Repeat and label updates come after the play-state branch, so a frame
                        // too short for byte 11 still updates the time, play icon and repeat icon
                        // before it throws.
                        int repeat_rate = DarkModeActivity.hexToInt(data[6]);
                        updateRepeatState(repeat_rate);

                        int data11 = DarkModeActivity.hexToInt(data[11]);
                        dvd_content_media.setText(getContentMedia(data11));

                        int data10 = DarkModeActivity.hexToInt(data[10]);
                        dvd_content_type.setText(getCtDvd(data10));
                    }

                }catch (Exception e){
                }



    }

    /**
     * Maps a repeat-mode byte to an icon. 0x00 shows repeat on, 0x07 repeat off, 0x02 repeat once
     * and 0x03 shuffle. Any other value leaves the icon as it was.
     */
    public void updateRepeatState(int repeat_rate) {
        // The getActivity check skips the update once the fragment is detached.
        if (btnRepeat != null && getActivity() != null) {
            switch (repeat_rate) {
                case 0x00:
                    btnRepeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                case 0x07:
                    btnRepeat.setImageResource(R.drawable.ic_repeat_off);
                    break;
                case 0x02:
                    btnRepeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 0x03:
                   btnRepeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(dialog!=null)dialog.dismiss();
        if(overflowMenu != null){
            Log.e("DVD", "onPause: PAss");
            overflowMenu.dismiss();
        }
    }

    /**
     * Created with the fragment, so it already exists when onCreateView registers it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: "+intent.getStringExtra("title"));
            // The frame comes from the "databuff" extra; a missing extra gives null, which readMSG
            // ignores.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * True only when the layout holds layout_dvd and the remote sheet is fully expanded; a
     * dragging or settling sheet counts as inactive.
     */
    public boolean isBottomNavActive(){
        View llBottomSheet = view.findViewById(R.id.layout_dvd);
        Log.e("DVD", "1" );

        if (llBottomSheet != null) {
            Log.e("DVD", "2" );
            if(mBottomSheetNavigation != null){
                Log.e("DVD", "3" );
                if (mBottomSheetNavigation.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.e("DVD", "4" );
                    return true;
                }
            }

        }
        return false;
    }
    /**
     * Only sets the state; the bottom-sheet callback then re-enables the main controls when the
     * sheet reaches collapsed.
     */
    public void collapseBottomNav(){
            mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pht_730_dvd, container, false);
       IntentFilter filter = new IntentFilter("sendingmessage");


        // From Android 13 on a runtime receiver must declare whether other apps may reach it; it
        // is registered as not exported, so only broadcasts from this app arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
        // Registration comes before binding, so a frame can arrive once initComponents has run on
        // the main thread, never before the views exist.
        initComponents(view);
        return view;
    }

    /**
     * Binds views, wires all listeners, prepares the play/pause animations and sets the first play
     * icon. The animation drawables must be loaded before the player-status check near the end,
     * which starts one of them.
     */
    public void initComponents(View view){
        song_elapsed_time = (TextView) view.findViewById(R.id.song_elapsed_time);
        volume_down = (ImageButton) view.findViewById(R.id.volume_down);
        volume_up = (ImageButton) view.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) view.findViewById(R.id.seekbar_volume);
        btnNext =  view.findViewById(R.id.next);
        previous =  view.findViewById(R.id.previous);
        playPauseFloating =  view.findViewById(R.id.playpausefloating);
        mPlayPauseView =  view.findViewById(R.id.play_pause);
        btnMute =  view.findViewById(R.id.mute);
        btnRepeat =  view.findViewById(R.id.repeat);
        View nestedScrollView = view.findViewById(R.id.bottomSheetNavigation);
        // The nav buttons are wired before the behavior is fetched; their listeners read
        // mBottomSheetNavigation only when clicked, by which time it is set.
        initNavComponents(nestedScrollView);
        mBottomSheetNavigation = BottomSheetBehavior.from(nestedScrollView);
        btnNavigationRemote =  view.findViewById(R.id.btn_navigation_remote);
        seekbar_volume =  view.findViewById(R.id.seekbar_volume);
        dvd_content_media =  view.findViewById(R.id.dvd_content_media);
        dvd_content_type =  view.findViewById(R.id.dvd_content_type);

       // Built without content and never shown here; onPause and onDestroy dismiss it.
       dialog = new Dialog(getContext());


        /*
            nav
         */

        mBottomSheetNavigation.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Expanding the remote sheet disables the main controls and collapsing enables
                // them again; dragging and settling change nothing.
                switch (newState) {

                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setEnableButton(true);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setEnableButton(false);
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        btnRepeat. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the command; the repeat icon changes when the device answers with a
                // status frame handled by updateRepeatState.
                DarkModeActivity.sendmessage(Constants.set_repeat,TAG);
            }
        });
        btnMute. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with repeat, the mute icon changes only when a mute/volume frame comes back.
                DarkModeActivity.sendmessage(Constants.mute,TAG);
            }
        });
        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        // Builds a new popup on every tap and keeps the latest one in overflowMenu, which onPause
        // and onDestroy dismiss.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Requests the tone-control settings, tagged "EQ", each time the menu is opened.
               DarkModeActivity.sendmessage(Constants.get_tonecontrol,"EQ");
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp to pixels for the popup width; at a display density of 2.0 that
                // is 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_spkmode, getString(R.string.spkmode));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, "Equalizer");
                overflowMenu.addMenuItem(R.drawable.ic_karaoke, getString(R.string.karaoke_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i, long id) {
                        Intent returnIntent = new Intent();
                        switch (i){
                            case 0:
                                // Resets the shared mode, returns "mode" -1 to the caller and
                                // closes the activity.
                                DarkModeActivity.currentMode = 0;
                                returnIntent.putExtra("mode",-1);
                                getActivity().setResult(Activity.RESULT_OK,returnIntent);
                                getActivity().finish();
                                break;
                            case 1:
                                DarkModeActivity.sendmessage(Constants.surround,TAG);
                                break;
                            // The Equalizer item has no action here.
                            case 2:
                                break;
                            case 3:
                                // Opens the karaoke list with request code 1.
                                Intent intent = new Intent(getContext(), ListKaraokeActivity.class);
                                startActivityForResult(intent,1);
                                break;
                            case 4:
                                // Sends the command built by selectMode for mode 17.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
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
        // The slider runs from 0 to 30, and its progress is sent as a char to setVolume.
        seekbar_volume.setMax(30);
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false below lets the SeekBar still handle the touch itself, so
                // getProgress already reflects each move when it is read here.
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        // After release the last position is sent once more and incoming volume
                        // updates are allowed again, 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),TAG);
                            }
                        },500);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Blocks incoming volume frames from moving the thumb while the finger is
                        // down.
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Sends only when the position really changed, so a drag from 10 to 13
                        // sends 11, 12 and 13 once each rather than once per move event.
                        if(volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)  volumeNow),TAG);
                        }
                        break;
                }
                return false;
            }
        });
        mNavigation = view.findViewById(R.id.nav_button);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the previous fragment on the back stack.
                getFragmentManager().popBackStack();
            }
        });

        /*
            floating play button
         */
        drawablePlaytoPauseStart  = (AnimatedVectorDrawable) getResources()
                .getDrawable(R.drawable.play_to_pause_animation, null );
        drawablePlaytoPauseEnd  = (AnimatedVectorDrawable) getResources()
                .getDrawable(R.drawable.pause_to_play_animation,null);

        // Both animations share one static flag, so it shows whether either play/pause animation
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
        // Single-step volume commands; the slider follows only when the device reports the new
        // volume.
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });
        // Opens the remote sheet and disables the main controls at once, not waiting for the state
        // callback.
        btnNavigationRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_EXPANDED);
                setEnableButton(false);
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Only a layout with a toolbar gets it installed as the action bar, with an up arrow and
        // the fixed title "Bluetooth2".
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }

        /*
            check player status
         */
        if(playPauseFloating != null) {
            // Sets the first play/pause icon from MusicPlayer.isPlaying, before any status frame
            // from the device arrives.
            if (MusicPlayer.isPlaying()) {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseStart);
                drawablePlaytoPauseStart.start();
            } else {
                mPlayPauseView.setImageDrawable(drawablePlaytoPauseEnd);
                drawablePlaytoPauseEnd.start();
            }

        }

        // Wires next, previous and play/pause last, after the playPauseFloating view has been
        // bound.
        setSongDetails();


    }
    /**
     * Binds the remote-control sheet, wires its buttons and schedules the first status request.
     */
    public void initNavComponents(View view){
        btn_nav_up = (ImageButton)view.findViewById(R.id.btn_nav_up);
        btn_nav_down =  view.findViewById(R.id.btn_nav_down);
        btn_nav_left =  view.findViewById(R.id.btn_nav_left);
        btn_nav_right =  view.findViewById(R.id.btn_nav_right);
        btn_nav_enter =  view.findViewById(R.id.btn_nav_enter);
        btn_nav_collapse =  view.findViewById(R.id.btn_nav_collapse);
        btn_return =  view.findViewById(R.id.btn_return);
        btn_menu =  view.findViewById(R.id.btn_menu);
        btn_browser =  view.findViewById(R.id.btn_browser);
        btn_multimedia =  view.findViewById(R.id.btn_multimedia);
        btn_setup =  view.findViewById(R.id.btn_setup);
        nav_collapse = (RelativeLayout) view.findViewById(R.id.nav_collapse);
        Handler handler = new Handler();
        // Sends Constants.get_PTMDVD, tagged FRAGMENT_DVD, 500 ms after the views are bound.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DarkModeActivity.sendmessage(Constants.get_PTMDVD,DarkModeActivity.FRAGMENT_DVD);
            }
        }, 500);
        // Tapping the collapse area or the collapse button closes the sheet; the state callback
        // then re-enables the main controls.
        nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        btn_nav_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetNavigation.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // Each remote button sends setRemote with its own fixed byte code; the codes are passed
        // through unchanged.
        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x0C),TAG);
            }
        });
        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x0D),TAG);
            }
        });
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x0F),TAG);
            }
        });
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x0E),TAG);
            }
        });
        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x14),TAG);
            }
        });
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x10),TAG);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x0B),TAG);
            }
        });
        btn_browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x4F),TAG);
            }
        });
        btn_multimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x55),TAG);
            }
        });
        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte)0x4C),TAG);
            }
        });
    }

    /**
     * Turns the main controls on or off together while the remote sheet is open. The previous
     * button is not in this list.
     */
    private void setEnableButton(boolean state){
        btnRepeat.setEnabled(state);
        btnNext.setEnabled(state);
        playPauseFloating.setEnabled(state);
        btnNext.setEnabled(state);
        btnMute.setEnabled(state);
        volume_down.setEnabled(state);
        volume_up.setEnabled(state);
        btnNavigationRemote.setEnabled(state);
        seekbar_volume.setEnabled(state);


    }

    /**
     * Attaches the transport listeners; each view is checked first, so a layout without one of
     * them is skipped.
     */
    private void setSongDetails() {
        if(btnNext != null){
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        DarkModeActivity.sendmessage(Constants.next,TAG);
                }
            });
        }
        if(previous != null){
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DarkModeActivity.sendmessage(Constants.prev,TAG);
                }
            });
        }

    if(playPauseFloating != null){
        playPauseFloating.setOnClickListener(mFLoatingButtonListener);
    }

    }

    /**
     * Sends play/pause and sets state to -1. The icon is not changed here; it changes when the
     * next status frame reports the new play state.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            DarkModeActivity.sendmessage(Constants.play_pause,TAG);
            state = -1;
                   }
    };

    /**
     * Maps the media-source byte of a status frame to its label: 0 NO DISC, 1 DISC, 2 USB, 3 CARD,
     * anything else "-".
     */
    private String getContentMedia(int data){
        String x;
        switch(data){
            case 0x00:
                x = "NO DISC";
                break;

            case 0x01:
                x = "DISC";
                break;

            case 0x02:
                x = "USB";
                break;

            case 0x03:
                x = "CARD";
                break;


            default:
                x = "-";
        }
        return x;
    }

    /**
     * Maps the content-type byte of a status frame to a label, from disc states through file
     * formats to menu screens; 0x00 gives a blank label.
     */
    private String getCtDvd(int data){
        String x;
        switch (data) {
            case 0x00:
                x = "";
                break;

            case 0x01:
                x = "EMPTY";
                break;

            case 0x02:
                x = "LOADING";
                break;

            case 0x03:
                x = "READ";
                break;

            case 0x04:
                x = "OPEN";
                break;

            case 0x05:
                x = "CLOSE";
                break;

            case 0x06:
                x = "CD AUDIO";
                break;

            case 0x07:
                x = "VCD";
                break;

            case 0x08:
                x = "S VCD";
                break;

            case 0x09:
                x = "DVD";
                break;

            case 0x0A:
                x = "MP3";
                break;

            case 0x0B:
                x = "MP4";
                break;

            case 0x0C:
                x = "WMA";
                break;

            case 0x0D:
                x = "WAV";
                break;

            case 0x0E:
                x = "MPG";
                break;

            case 0x0F:
                x = "DAT";
                break;

            case 0x10:
                x = "VOB";
                break;

            case 0x11:
                x = "AVI";
                break;

            case 0x12:
                x = "3GP";
                break;

            case 0x13:
                x = "QT";
                break;

            case 0x14:
                x = "FLV";
                break;

            case 0x15:
                x = "JPEG";
                break;

            case 0x16:
                x = "STOP";
                break;

            case 0x17:
                x = "ROOT";
                break;

            case 0x18:
                x = "TITLE";
                break;

            // Codes above 0x18, or any other unlisted value, show "-".
            default:
                x = "-";
        }
        return x;
    }
}
