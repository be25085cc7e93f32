/*
 * Drives the now-playing screen for USB or SD-card playback on a connected audio device, sending
 * command frames through DarkModeActivity.sendmessage and decoding the replies that arrive as byte
 * arrays on the app-internal "sendingmessage" broadcast. Button, seek-bar and menu handlers set up
 * in initComponents only send commands or open other activities; readMSG is the one place that
 * turns device replies into title, artist, elapsed time, progress, play, repeat, volume, mute,
 * surround and mic-priority state. Several replies trigger follow-up requests, so one status reply
 * leads to song-info, title and artist queries, and a new file id leads to a file-name query built
 * by getInfoFile. The fields songDuration, curFile, flagSong, flagVolume and touchSeekTime carry
 * state between these replies and the touch handlers.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS_8E22_8E12_8F12_USBSDNowPlaying extends Fragment {
    /**
     * Passed as the second argument to every sendmessage call in this class and used as the log
     * tag.
     */
    private String TAG = "PAS_8E22_8E12_8F12_USBSDNowPlaying";
    /**
     * Static, so it is shared by every instance. It is set when the user releases the circular
     * seek bar and cleared by the next song-info reply, which skips exactly one progress update so
     * the bar does not jump back to a position reported before the seek took effect.
     */
    public static boolean touchSeekTime;
    ImageButton next, previous;
    ImageButton repeat, modeMenuButton;
    CircularSeekBar mProgress;
    ImageView imvAlbumArt;
    TextView elapsedtime;
    TextView songtitle, songalbum;
    TextView songartist;
    private RelativeLayout ptmInfo;
    TextView txtSourceMode;
    ImageButton btnSurround;
    LinearLayout layoutSurround;
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte id of the file the device last reported in a song-info reply, bytes 7 and 8. It
     * starts as {0, 0}, so the first reply carrying a non-zero id counts as a file change and
     * triggers a file-name request.
     */
    private byte[] curFile = new byte[2];
    private View view;
    ImageButton btnPlayPause, btnMute, btnEq, btnSuperbass;
    private Button mNavigation;
    private FiraPopupMenu firaPopupMenu;
    ImageButton btnBack, volume_down, volume_up;
    private SeekBar seekbar_volume;
    /**
     * Last volume value sent while dragging, so ACTION_MOVE sends a command only when the bar
     * position really changed.
     */
    private int volumeNow;
    /**
     * False while a finger is on the volume bar. Volume replies then leave the bar alone, so the
     * device's older value cannot pull the thumb away from the user's finger.
     */
    private boolean flagVolume = true;
    /**
     * Formatted track length such as " 0:03:25". It is appended after " of " to every elapsed-time
     * text and stays empty until a duration reply arrives.
     */
    private String songDuration = "";

    /**
     * Holds the play status from the last song-info reply, or -1 after a play/pause tap until the
     * next reply overwrites it.
     */
    private int state = 0;
    /**
     * Menu label for mic priority, filled in only by a mic-priority reply in readMSG; before that
     * it is null. The popup reads it each time it is built, so a reply changes the label from the
     * next menu opening on.
     */
    String MicPrior;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and wired before the receiver is registered, so a reply that arrives
        // straight after registration already finds every view field set when readMSG runs.
        view = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying_usbsd, container, false);
        initComponents(view);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app's own package.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; without it the receiver would keep a
        // reference to this fragment and keep getting messages after the fragment is destroyed.
        requireContext().unregisterReceiver(broadcastReceiver);
        if (firaPopupMenu != null) {
            Log.e(getActivity().getLocalClassName(), "onDestroy: PASS");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Looks up every view, attaches the handlers and sets the initial source text and icon. It
     * must run before setSongDetails, which needs next and previous to be found first, and before
     * any reply is decoded, since readMSG writes straight into these views.
     */
    public void initComponents(View rootView) {
        imvAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        next = (ImageButton) rootView.findViewById(R.id.next);
        previous = (ImageButton) rootView.findViewById(R.id.previous);
        repeat = (ImageButton) rootView.findViewById(R.id.repeat);
        btnMute = (ImageButton) rootView.findViewById(R.id.mute);
        btnEq = (ImageButton) rootView.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) rootView.findViewById(R.id.btn_superbass);
        songtitle = (TextView) rootView.findViewById(R.id.song_title);
        songalbum = (TextView) rootView.findViewById(R.id.song_album);
        songartist = (TextView) rootView.findViewById(R.id.song_artist);
        elapsedtime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        btnPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause);
        btnPlayPause.setOnClickListener(playPauseOnClickListener);
        mProgress = (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);
        mProgress.setPointerAlpha(0);
        volume_down = (ImageButton) rootView.findViewById(R.id.volume_down);
        volume_up = (ImageButton) rootView.findViewById(R.id.volume_up);
        seekbar_volume = (SeekBar) rootView.findViewById(R.id.seekbar_volume);
        ptmInfo = (RelativeLayout) rootView.findViewById(R.id.ptm_info);
        txtSourceMode = (TextView) rootView.findViewById(R.id.source_mode);
        btnSurround = (ImageButton) rootView.findViewById(R.id.surround);
        layoutSurround = (LinearLayout) rootView.findViewById(R.id.layout_surround);
        // The surround row is shown only for the five device names listed here; for every other
        // name it is removed from the layout with GONE. The surround state itself still arrives
        // through readMSG.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }
        // Only sends the surround command; the icon changes later, when a surround reply comes
        // back through readMSG.
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        // Tapping the album art shows the ptmInfo overlay, and tapping the overlay hides it again,
        // so the two listeners together toggle it.
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptmInfo.getVisibility() != View.VISIBLE) ptmInfo.setVisibility(View.VISIBLE);
                Log.e("onclick albumart", "Clicked");
            }
        });
        btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
        // Pops this fragment from the back stack and then sets a slide-out animation on the host
        // activity.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        modeMenuButton = (ImageButton) rootView.findViewById(R.id.btn_popup_menu);
        // Builds a new popup on every tap, so the item list always reflects the current device
        // name, MCU value and MicPrior text. The reference is kept in firaPopupMenu so onPause and
        // onDestroy can dismiss it.
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 this gives
                // 488 px.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, px);
                // File list and change device are always the first two items, and turn off is
                // always last, so positions 0 and 1 and the final position have the same meaning
                // in every branch of the click handler below.
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                    firaPopupMenu.addMenuItem("Record");
                }
                // For this device the mic-priority label goes at position 2, ahead of karaoke and
                // record, and the click handler maps position 2 to the mic-priority command to
                // match.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                    firaPopupMenu.addMenuItem(MicPrior);
                    if (Constans.MCU.equals("BP")) {
                        firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                        firaPopupMenu.addMenuItem("Record");
                    }
                }

                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") && Constans.MCU.equals("BP")) {
                    firaPopupMenu.addMenuItem(MicPrior);
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                    firaPopupMenu.addMenuItem("Record");
                }
                // Added last, so its position equals the number of device-specific items plus two;
                // for example, with MicPrior, karaoke and Record present it sits at position 5.
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Each branch repeats the device-name and MCU checks used to build the
                        // item list, so that a position maps to the same label it was shown under.
                        // When a menu item is added or moved above, the matching branch here has
                        // to be changed too.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                            if (position == 0) {
                                // Stops playback before opening the file list, then opens it with
                                // request code 1.
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent filesIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(filesIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaokeIntent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                // The turn-off item sends the frame built by selectMode(17); this
                                // fragment stays open.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent filesIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(filesIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                Intent karaokeIntent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(karaokeIntent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                // Record opens RecordActivity with request code 99, the same code
                                // the change-device item uses.
                                Intent IntentRecord = new Intent(getContext(), RecordActivity.class);
                                startActivityForResult(IntentRecord, 99);
                            } else if (position == 4) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                            if (Constans.MCU.equals("BP")) {
                                if (position == 0) {
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    Intent filesIntent = new Intent(getActivity(), USBSDListActivity.class);
                                    startActivityForResult(filesIntent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 1) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 2) {
                                    // Only sends the mic-priority command; the label changes the
                                    // next time the menu is built, after the reply has updated
                                    // MicPrior.
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                } else if (position == 3) {
                                    Intent KaraokeIntentHT = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(KaraokeIntentHT, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 4) {
                                    Intent IntentRecord = new Intent(getContext(), RecordActivity.class);
                                    startActivityForResult(IntentRecord, 99);
                                } else if (position == 5) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            } else {
                                if (position == 0) {
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    Intent filesIntent = new Intent(getActivity(), USBSDListActivity.class);
                                    startActivityForResult(filesIntent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 1) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 2) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                } else if (position == 3) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12")) {
                            if (Constans.MCU.equals("BP")) {
                                if (position == 0) {
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    Intent filesIntent = new Intent(getActivity(), USBSDListActivity.class);
                                    startActivityForResult(filesIntent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 1) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 2) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);
                                } else if (position == 3) {
                                    Intent KaraokeIntentHT = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(KaraokeIntentHT, 1);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 4) {
                                    Intent IntentRecord = new Intent(getContext(), RecordActivity.class);
                                    startActivityForResult(IntentRecord, 99);
                                } else if (position == 5) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            } else {
                                // Without the "BP" MCU value this device gets no mic-priority,
                                // karaoke or record items, so position 2 is already the turn-off
                                // item.
                                if (position == 0) {
                                    DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                    Intent filesIntent = new Intent(getActivity(), USBSDListActivity.class);
                                    startActivityForResult(filesIntent, 1);
                                    getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                } else if (position == 1) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 2) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        } else {
                            // Any device name not matched above gets only the three common items,
                            // so positions 0 to 2 cover file list, change device and turn off.
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent filesIntent = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(filesIntent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                firaPopupMenu.show();
            }
        });
        //volume
        seekbar_volume.setMax(30);
        // The bar's maximum is 30. The touch listener sends volume while dragging and once more
        // half a second after release, and flagVolume blocks incoming volume replies from moving
        // the thumb between ACTION_DOWN and that final send.
        seekbar_volume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        // The final send is delayed 500 ms, and flagVolume is restored only when
                        // it runs, so a volume reply arriving just after release cannot move the
                        // thumb before the last value has gone out.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                int progresstemp = ((SeekBar) v).getProgress();
                                char set = (char) progresstemp;

                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume(set), TAG);
                            }
                        }, 500);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The position is compared with volumeNow so repeated move events at the
                        // same position send no duplicate commands. The progress is cast to char
                        // before it is passed to setVolume.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            char set = (char) volumeNow;
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume(set), TAG);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        // Lowering the flag here keeps volume replies from moving the thumb while
                        // the finger is down.
                        flagVolume = false;
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the SeekBar still gets it and
                // moves its thumb normally.
                return false;
            }
        });
        // Mode 1 shows the SD-card text and icon and mode 2 the USB ones; any other value keeps
        // what the layout defines.
        switch (PreferencesUtility.getMode()) {
            case 1: {
                txtSourceMode.setText(getResources().getString(R.string.source_sdcard));
                imvAlbumArt.setImageResource(R.drawable.ic_memorycard_nonmedia_icon);
                break;
            }
            case 2: {
                txtSourceMode.setText(getResources().getString(R.string.source_usb));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_icon);
                break;
            }

            default:
                break;
        }


        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));

        // Progress on this bar is in milliseconds, because its maximum is set to the track length
        // in ms by the duration reply.
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Set before the seek command goes out, so the song-info reply that answers it
                // does not overwrite the position just chosen.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);

                // Splits the chosen position in ms into h:mm:ss; for example, 3725000 ms gives 1
                // hour, 2 minutes and 5 seconds, shown as " 1:02:05 of " plus songDuration. The
                // hour field is padded with a space, not a zero.
                int seconds = (int) (seekBar.getProgress() / 1000) % 60;
                int minutes = (int) ((seekBar.getProgress() / (1000 * 60)) % 60);
                int hours = (int) (seekBar.getProgress() / (1000 * 60 * 60));

                elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });
        // TextView marquee scrolling runs only while the view is selected, so this lets a long
        // title scroll if the layout sets marquee ellipsizing.
        songtitle.setSelected(true);

        // Volume up and down send single step commands; the bar moves when the device reports the
        // new volume back in a volume reply.
        volume_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });
        volume_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        // Equalizer and superbass each open their own activity with request code 1 and a slide-in
        // animation.
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent equalizerIntent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizerIntent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        // Runs only if the layout contains a toolbar; the cast requires the host activity to be an
        // AppCompatActivity.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Bluetooth2");
        }
        // Wires the next and previous buttons, which initComponents has already looked up.
        setSongDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("USBSD", "onPause: PASS");
        if (firaPopupMenu != null) {
            Log.e("USBSD", "onPause: PASS 2");
            firaPopupMenu.dismiss();
        }
    }

    /**
     * Attaches the next and previous handlers only to buttons that were found in the layout; each
     * one just sends its command.
     */
    private void setSongDetails() {
        if (next != null) {
            next.setOnClickListener(v -> DarkModeActivity.sendmessage(Constants.next, TAG));
        }
        if (previous != null) {
            previous.setOnClickListener(v -> DarkModeActivity.sendmessage(Constants.prev, TAG));
        }
    }

    /**
     * Sends play/pause and marks state as -1, meaning the play status is unknown until the next
     * song-info reply. The icon is changed only by replies.
     */
    private final View.OnClickListener playPauseOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.play_pause, TAG);
                    state = -1;
                }
            };

    /**
     * Does the same as playPauseOnClickListener: sends play/pause and sets state to -1.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            state = -1;
        }
    };

    /**
     * Decodes one reply frame, in which byte 3 is the command and byte 4 the sub-command. The elif
     * chain after the first block picks exactly one handler per frame. The whole body sits in a
     * try block, so an exception, such as an index past the end of a short buffer, ends handling
     * of that frame without affecting later ones.
     */
    public void readMSG(byte[] buff) {
        Log.e(TAG, DarkModeActivity.bytesToHex(buff));
        // While USBSDListActivity is fetching the full song list, every frame is ignored here, so
        // list traffic cannot overwrite the now-playing state.
        if (!USBSDListActivity.requestAllSong) {
            byte command = buff[3];
            byte commandDesc = buff[4];
            try {
                if (command == (byte) 0x83) { // PTM
                    // Status 0 and 4 show the play icon and status 3 shows pause; any other value
                    // leaves the icon as it is.
                    if (commandDesc == (byte) 0x20) { // PTM Status
                        int status = DarkModeActivity.hexToInt(buff[6]);
                        if (status == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (status == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (status == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }
                        // For status 0 or 4 the elapsed time in bytes 15 to 18 is shown, and song
                        // info, title and artist are then requested.
                        if (status == 4 || status == 0) {
                            // Reads the four bytes as one base-16 number, first byte highest, in
                            // ms; bytes 00 00 EA 60 give 60000 ms, shown as " 0:01:00".
                            int msec = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);

                            int seconds = (msec / 1000) % 60;
                            int minutes = (msec / (1000 * 60)) % 60;
                            int hours = msec / (1000 * 60 * 60);

                            elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                            mProgress.setProgress(msec);

                            // All three requests are posted with the same 100 ms delay on one
                            // handler, so they run in the order they were posted: song info, then
                            // title, then artist.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 100);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.title, TAG);
                                }
                            }, 100);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                                }
                            }, 100);
                        }
                        // Sent for every status reply, whatever the status value was.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                    } else if (commandDesc == (byte) 0x21) { // song duration
                        // The track length comes from the same bytes 15 to 18 as the elapsed time,
                        // in ms. It becomes both the progress maximum and the songDuration text.
                        int msec = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19)), 16);
                        int seconds = (msec / 1000) % 60;
                        int minutes = (msec / (1000 * 60)) % 60;
                        int hours = msec / (1000 * 60 * 60);
                        // For example, 205000 ms gives 0 hours, 3 minutes and 25 seconds, stored
                        // as " 0:03:25".
                        songDuration = String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                        mProgress.setMax(msec);

                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);

                    }
                }

                // Shared by the title and artist branches; it stays empty when the reported length
                // is 0.
                String name = "";

                if (command == (byte) 0x83 && commandDesc == (byte) 0x30) {
                    // In a title frame, byte 6 holds the encoding id passed to
                    // Utility.convertByCharset, byte 7 the text length, and the text starts at
                    // byte 8.
                    int lenName = DarkModeActivity.hexToInt(buff[7]);
                    int enc = DarkModeActivity.hexToInt(buff[6]);
                    Log.e(TAG, "encoding : " + String.valueOf(enc));
                    if(lenName != 0) name = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, (8+lenName)),enc);
                    Log.e("USBSDNowplaying", "Name: " + name);
                    if(name != "")
                    {
                        songtitle.setText(name);
                        if(!songtitle.equals(name))
                        {
                            songTitle = name;
                        }
                    }
                    // A title reply chains to requests for artist and song info.
                    DarkModeActivity.sendmessage(Constants.artist, TAG);
                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                } else if (command == (byte) 0x83 && commandDesc == (byte) 0x31) {
                    // An artist frame uses the same layout as a title frame: byte 6 the encoding
                    // id, byte 7 the length and the text from byte 8. The artist text is set even
                    // when empty, which clears the field.
                    int lenArtist = DarkModeActivity.hexToInt(buff[7]);
                    int id = DarkModeActivity.hexToInt(buff[6]);
                    if(lenArtist != 0) name = Utility.convertByCharset(Arrays.copyOfRange(buff, 8, (8+lenArtist)),id);
                    DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                    songArtist = name;
                    songartist.setText(name);
                } else if (command == (byte) 0x8b && commandDesc == (byte) 0x03) {
                    // PTM Get Song Info
                    if (!USBSDListActivity.requestAllSong && buff.length == 14) {
                        // Handled only for frames exactly 14 bytes long. The elapsed time is read
                        // from bytes 9 to 12, first byte highest, in ms.
                        int msec = (int) Long.parseLong(DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 9, 13)), 16);

                        int seconds = (msec / 1000) % 60;
                        int minutes = (msec / (1000 * 60)) % 60;
                        int hours = msec / (1000 * 60 * 60);
                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // Right after a seek, one report is skipped and the flag is cleared, so
                        // the next report updates the bar again.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            elapsedtime.setText(String.format("%2d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " of " + songDuration);
                            mProgress.setProgress(msec);
                        } else {
                            touchSeekTime = false;
                        }

                        // A file id that differs from the stored one resets the progress, stops
                        // playback, clears the title and stores the new id.
                        if (curFile[0] != buff[7] || curFile[1] != buff[8]) {
                            Log.e("usbsdnow", "file beda ");
                            mProgress.setProgress(0);
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = buff[7];
                            curFile[1] = buff[8];
                            // Only a non-zero id leads to a file-name request. After 200 ms,
                            // flagSong is raised so the file-name reply may set the title, and
                            // getInfoFile reads the new curFile when the runnable runs.
                            if(curFile[0] != 0 || curFile[1] != 0)
                            {
                            Handler handler_start_ptm = new Handler();
                            handler_start_ptm.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    flagSong = true;
                                    DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                    DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                }
                            }, 200);
                            }
                        } else {
                            Log.e("usbsdnow", "file sama ");
                        }

                        // Byte 5 is the play status, using the same 0, 3 and 4 meanings as the
                        // status reply.
                        int playStatus = DarkModeActivity.hexToInt(buff[5]);
                        if (btnPlayPause != null) {
                            if (playStatus == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (playStatus == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (playStatus == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        state = playStatus;

                        // Byte 6 is the repeat mode, handed to updateRepeatState.
                        int repeatStatus = DarkModeActivity.hexToInt(buff[6]);
                        Log.e("setrepeat", "repeat : " + repeatStatus);
                        updateRepeatState(repeatStatus);

                    }
                } else if (command == (byte) 0x82 && commandDesc == (byte) 0x04) // file name response
                {
                    // Byte 22 is the file-name length and the name starts at byte 23; a frame of
                    // 22 bytes or fewer, or a length of 0, is ignored.
                    if(buff.length > 22 && DarkModeActivity.hexToInt(buff[22]) != 0 )
                    {    int len = DarkModeActivity.hexToInt(buff[22]);
                    len += 23;
                    // The end index is 23 plus the length; for a length of 10, bytes 23 to 32 are
                    // copied.
                    byte[] title = Arrays.copyOfRange(buff, 23, len);
                    String st = new String(title);
                    // The name is first decoded with the platform default charset. When the MCU
                    // value is not "BP", it is decoded again as UTF-16LE, two bytes per character.
                    if(!Constans.MCU.equalsIgnoreCase("BP"))
                    {
                        try {
                            st = new String(title,"UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    hexarrayToInt(Arrays.copyOfRange(buff, 5, 7));
                    // Characters outside the printable class are removed from the copy used for
                    // display.
                    String st2 = st.replaceAll("[^\\p{Print}]","");
                    Log.e("USBSDNowplaying", "Name file: "+st);

                    // Only a reply that follows the request made on a file change may set the
                    // title, and only while the title view is still empty, so a file name does not
                    // replace a title already shown.
                    if(flagSong)
                    {
                        if(songtitle.getText() == "") {
                            songtitle.setText(st2);
                            songTitle = st2;
                        }
                        Log.e("cekcek", "songTitle : "+songTitle+" vs name : "+st);
                        if(songTitle == "" && !songTitle.equals(st2))  {
                            songTitle = st2;
                            Log.e("playbackAction", "title : "+songTitle);
                        }
                    }
                    // Cleared so later file-name replies no longer set the title until the next
                    // file change, and a title request follows.
                    flagSong = false;
                    DarkModeActivity.sendmessage(Constants.title, TAG);
                    }
                } else if (command == (byte) 0x8b && commandDesc == (byte) 0x05) {
                    // In a volume frame, byte 5 is the mute flag and byte 6 the volume level; 0
                    // shows the unmuted icon and any other value the muted one.
                    int mute = DarkModeActivity.hexToInt(buff[5]);
                    int volume = DarkModeActivity.hexToInt(buff[6]);
                    Log.e(TAG, "flag volume: " + flagVolume);
                    // The bar follows the device only while the user is not dragging it; see
                    // flagVolume.
                    if(flagVolume) seekbar_volume.setProgress(volume);
                    if (mute == 0) {
                        btnMute.setImageResource(R.drawable.ic_volume_2);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off_2);

                    }
                } else if (command == (byte) 0x84 && commandDesc == (byte) 0x2B) {
                    // Status 0 sets the label to " On" and status 1 to " Off"; other values keep
                    // the previous label.
                    int status = DarkModeActivity.hexToInt(buff[5]);
                    if (status == 0) {
                        MicPrior = getString(R.string.micprior) + " On";
                    } else if (status == 1) {
                        MicPrior = getString(R.string.micprior) + " Off";
                    }
                } else if (command == (byte) 0x8B && commandDesc == (byte) 0x0B) {
                    DarkModeActivity.hexToInt(buff[6]);
                    // This surround frame carries the state in byte 6, while the 0x0C frame below
                    // carries it in byte 5; 0 means off and 1 on, and other values leave the icon
                    // unchanged.
                    int surr = DarkModeActivity.hexToInt(buff[6]);
                    Log.e(TAG, "surround: " + surr);
                    if (surr == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surr == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                } else if (command == (byte) 0x8B && commandDesc == (byte) 0x0C) {
                    Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                    int surr = DarkModeActivity.hexToInt(buff[5]);
                    Log.e(TAG, "surround: " + surr);
                    if (surr == 0) {
                        btnSurround.setImageResource(R.drawable.ic_surround_off);
                    } else if (surr == 1) {
                        btnSurround.setImageResource(R.drawable.ic_surround_on);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Builds the 10-byte file-name request for the file id held in curFile, bytes 7 and 8. Bytes 0
     * and 1 are fixed header bytes, and the last byte is the checksum computed below.
     */
    public byte[] getInfoFile() {
        byte[] info = new byte[10];
        info[0] = 0x55;
        info[1] = (byte) 0xAA;
        info[2] = 4;      //len
        info[3] = 2;      //type
        info[4] = 0x04;     //command
        info[5] = 0x00;
        info[6] = 0x00;
        info[7] = curFile[0];
        info[8] = curFile[1];


        // The checksum is the negated byte sum of bytes 2 to 8, so bytes 2 to 9 add up to 0 modulo
        // 256. For example, with curFile {0x00, 0x05} the sum is 4+2+4+0+0+0+5 = 15 and byte 9
        // becomes 0xF1.
        byte checksum = 0;
        for (int i = 2; i < 9; i++) checksum += info[i];
        info[9] = (byte) (0 - checksum);
        return info;
    }

    /**
     * Reads the bytes as one base-16 number, first byte highest, by parsing the hex text from
     * bytesToHex.
     */
    public int hexarrayToInt(byte[] arr) {
        return Integer.parseInt(DarkModeActivity.bytesToHex(arr), 16);
    }

    /**
     * Raised 200 ms after a new file id is seen and cleared by the next file-name reply, so only
     * that reply may put the file name into an empty title.
     */
    private boolean flagSong = false;

    /**
     * Every broadcast on "sendingmessage" carries its frame in the "databuff" extra, which goes
     * straight to readMSG.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Does nothing if the button was never found or the fragment is detached from its activity.
     * Mode 0 shows repeat, 2 repeat once and 3 shuffle; any other value, including 1, leaves the
     * icon as it is.
     */
    public void updateRepeatState(int state) {
        if (repeat == null || getActivity() == null) {
            return;
        } else {
            switch (state) {
                case 0:
                    repeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                case 2:
                    repeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 3:
                    repeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
                default:
                    break;
            }
        }
    }

    public static boolean isPlayPauseAnimating = false;
}
