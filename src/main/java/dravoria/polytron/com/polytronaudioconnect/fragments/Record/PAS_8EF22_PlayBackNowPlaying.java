/*
 * Runs a playback screen for a speaker's recorded or USB/SD files, sending commands through
 * DarkModeActivity.sendmessage and redrawing its controls from byte frames that come back. Button,
 * menu and slider handlers send command frames, and some of them open other activities with
 * startActivityForResult. Replies arrive as "sendingmessage" broadcasts, which the receiver passes
 * to readMSG. readMSG picks a branch from byte 3 (product type) and byte 4 (mode) and updates the
 * title, artist, elapsed time, progress ring and icons. Several replies send follow-up requests,
 * so position, title, artist and file info are fetched in a chain. curFile, songDuration,
 * flagVolume and the static touchSeekTime are shared between the listeners and readMSG, and the
 * receiver is only registered between onCreateView and onDestroyView.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Record;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.USBSDListActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.Utility;
import dravoria.polytron.com.polytronaudioconnect.widgets.CircularSeekBar;

import co.ralrozo.framework.FiraPopupMenu;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PAS_8EF22_PlayBackNowPlaying extends Fragment {
    private FiraPopupMenu firaPopupMenu;
    private View view;
    private ImageButton next, previous, btnPlayPause, btnBack, btnSurround, repeat, btnMute, btnSuperbass, btnEq, VolDown, VolUp, modeMenuButton, btnDelete;
    private SeekBar SeekBarVol;
    /**
     * Text form of the track length, set only by the 0x83/0x21 reply; until then, elapsed-time
     * labels end in "of " followed by nothing.
     */
    private String songDuration = "";
    /**
     * Static, so it is shared by every instance. Set when the user lets go of the progress ring;
     * the next 0x8B/3 status frame then skips one position update and clears it, so a position
     * report sent before the seek cannot pull the ring back.
     */
    public static boolean touchSeekTime;
    private String TAG = "PLAYBACK";
    private int volumeNow;
    /**
     * False while a finger is on the volume bar, so volume reports from the device do not move the
     * thumb under the user.
     */
    private boolean flagVolume = true;
    private RelativeLayout ptmInfo;
    TextView songtitle, songalbum, songartist, elapsedtime;
    CircularSeekBar mProgress;
    ImageView imvAlbumArt;
    private boolean flagSong;
    private String songTitle = "";
    private String songArtist = "";
    /**
     * Two-byte index of the file now playing, taken from bytes 7 and 8 of status frames and sent
     * back by getInfoFile; it starts as {0, 0}.
     */
    private byte[] curFile = new byte[2];
    /**
     * Last play state from a 0x8B/3 frame (0, 3 or 4 select the icons); the 0x83/0x20 branch uses
     * its own local of the same name and does not write this field.
     */
    private int state = 0;
    String MicPrior;
    private DBHelper dbHelper;
    private Context context;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. The
        // matching unregister is in onDestroyView, so every created view registers it once.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        context = getActivity().getApplicationContext();

        view = inflater.inflate(R.layout.fragment_pas_8f12_nowplaying_playback, container, false);
        // Asks for the current play position and state at once, so the screen fills in without
        // waiting for a user action.
        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);
        btnPlayPause = view.findViewById(R.id.play_pause1);
        btnBack = view.findViewById(R.id.btn_back);
        btnSurround = view.findViewById(R.id.surround);
        repeat = view.findViewById(R.id.repeat);
        btnMute = view.findViewById(R.id.mute);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        btnEq = view.findViewById(R.id.equalizer);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnDelete = view.findViewById(R.id.delete);

        songtitle = view.findViewById(R.id.song_title);
        songalbum = view.findViewById(R.id.song_album);
        songartist = view.findViewById(R.id.song_artist);
        elapsedtime = view.findViewById(R.id.song_elapsed_time);
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        mProgress = view.findViewById(R.id.circular_seekbar);
        ptmInfo = view.findViewById(R.id.ptm_info);

        imvAlbumArt = view.findViewById(R.id.album_art);
        imvAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album art opens the info overlay, and tapping the overlay itself hides it
                // again.
                if (ptmInfo.getVisibility() != View.VISIBLE) {
                    ptmInfo.setVisibility(View.VISIBLE);
                }
                Log.e("onclick albumart", "Clicked");
            }
        });
        ptmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        // A TextView has to be selected before a marquee-ellipsized title will scroll.
        songtitle.setSelected(true);
        // Alpha 0 hides the ring's pointer, but a drag on the ring still seeks.
        mProgress.setPointerAlpha(0);
        mProgress.setPointerColor(getResources().getColor(R.color.colorAccent));
        mProgress.setPointerHaloColor(getResources().getColor(R.color.colorAccent));
        mProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // The flag is raised before the seek is sent, so the next status frame does not
                // overwrite the label set below.
                touchSeekTime = true;
                DarkModeActivity.sendmessage(DarkModeActivity.seekTime(seekBar.getProgress()), TAG);
                // Progress is in milliseconds. Example: 3,725,000 gives 3725 s, 62 min, 5 s,
                // minute 2, hour 1, shown as " 1:02:05"; %2d pads the hour with a space, not a
                // zero.
                int second = (seekBar.getProgress()) / 1000;
                int minutes = (second) / 60;
                int seconds = (second) % 60;
                int minute = (minutes) % 60;
                int hour = (minutes) / 60;
                elapsedtime.setText(String.format("%2d", hour) + ":"
                        + String.format("%02d", minute) + ":"
                        + String.format("%02d", seconds) + " of " + songDuration);
            }
        });
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Converts a fixed 244 dp into pixels for the popup width on this screen's
                // density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                firaPopupMenu.addMenuItem(getString(R.string.file_list));
                // Only PAS8EF28 gets the extra Karaoke entry at index 1, so every later entry
                // moves down by one position.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF28")) {
                    firaPopupMenu.addMenuItem("Karaoke");
                }
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // The two position maps must match the items added above. Example: "turn
                        // off" is position 3 on PAS8EF28 and position 2 on every other device.
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF28")) {
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent usbsdlist = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(usbsdlist, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                Intent ControlSpeaker = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(ControlSpeaker, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                // Resets the mode and marks the change-device flow before this
                                // fragment is popped. Request code 99 sets device selection apart
                                // from the other screens, which use 1.
                                DarkModeActivity.currentMode = 0;
                                Intent deviceList = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(deviceList, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 3) {
                                // Same command as the turn-off entry in the other branch; it sends
                                // mode 0x11 and only sets an exit animation, leaving the fragment
                                // on the back stack.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (position == 0) {
                                DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                                Intent usbsdlist = new Intent(getActivity(), USBSDListActivity.class);
                                startActivityForResult(usbsdlist, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 1) {
                                DarkModeActivity.currentMode = 0;
                                Intent ControlSpeaker = new Intent(getContext(), DeviceListActivity.class);
                                startActivityForResult(ControlSpeaker, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(0x11), TAG);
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

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment instead of finishing the activity, then plays the slide-out
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.prev, TAG);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next, TAG);
            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.play_pause, TAG);
            }
        });
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.mute, TAG);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.set_repeat, TAG);
            }
        });
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent superbass = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(superbass, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent equalizer = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(equalizer, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DarkModeActivity.sendmessage(Constants.delete_record_playback, TAG);
            }
        });

        // The device volume scale runs 0 to 30, and progress values are sent as-is cast to char.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An OnTouchListener runs before the SeekBar's own touch handling, so during a
                // move getProgress can still hold the value from the previous event. The delayed
                // send on ACTION_UP is what delivers the final value.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Sends a volume frame only when the value has changed, which keeps a drag
                        // from flooding the link with repeats.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // Blocks incoming volume reports for the whole drag.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Waits 500 ms so that volume reports made during the drag are ignored.
                        // After the wait it turns reports back on and sends the final progress
                        // once more. The Handler is created on the thread that runs the listener.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    default:
                        break;
                }
                // Returning false lets the SeekBar go on handling the event, so the thumb still
                // follows the finger.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters in the same view lifecycle in which onCreateView registered, so frames never
        // reach views that have been torn down.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Parses one reply frame and updates the screen. buff must hold at least five bytes, because
     * bytes 3 and 4 are read before the try and a shorter or null array throws to the caller. Any
     * exception inside the try, such as an index past the end of a short frame, is caught and
     * ignored, so that frame leaves the UI unchanged.
     */
    public void readMSG(byte[] buff) {
        byte productType = buff[3];
        byte MODE = buff[4];

        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(buff));
        try {
            if (productType == (byte) 0x83) {
                switch (MODE) {
                    case (byte) 0x20:
                        // Byte 6 gives the play state: 0 and 4 show the play icon, 3 shows the
                        // pause icon, and other values leave it as it is.
                        int state = DarkModeActivity.hexToInt(buff[6]);
                        if (state == 0) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        } else if (state == 3) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                        } else if (state == 4) {
                            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                        }
                        // For states 0 and 4 the frame holds a position, so the label and ring are
                        // refreshed from it before track info is asked for.
                        if (state == 4 || state == 0) {
                            String temp = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19));
                            // Four bytes read big-endian as milliseconds; values at or above
                            // 0x80000000 wrap to a negative int after the cast.
                            int pState = (int) Long.parseLong(temp, 16);

                            int second = (pState) / 1000;
                            int minutes = (second) / 60;
                            int seconds = (second) % 60;
                            int minute = (minutes) % 60;
                            int hour = (minutes) / 60;
                            String rPTM = String.format("%2d", hour) + ":"
                                    + String.format("%02d", minute) + ":"
                                    + String.format("%02d", seconds);

                            elapsedtime.setText(rPTM + " of " + songDuration);
                            mProgress.setProgress(pState);
                            // All three requests use the same 100 ms delay, so they run in the
                            // order posted: song info, then title, then artist.
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                              }
                                          }
                                    , 100);

                            h.postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  DarkModeActivity.sendmessage(Constants.title, TAG);
                                              }
                                          }
                                    , 100);
                            h.postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  DarkModeActivity.sendmessage(Constants.artist, TAG);
                                              }
                                          }
                                    , 100);
                        }
                        // Asks for the position again after every 0x20 frame, whatever its state,
                        // so position updates keep coming.
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                    case (byte) 0x21:
                        // Bytes 15 to 18 hold the track length in milliseconds, the same unit the
                        // ring's progress uses, so setMax and setProgress agree.
                        String temp = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 15, 19));
                        int tempPTM = (int) Long.parseLong(temp, 16);
                        int ten = (tempPTM) / 1000;
                        int twenty = (ten) / 60;
                        int thirty = (ten) % 60;
                        int fourty = (twenty) % 60;
                        int fifty = (twenty) / 60;
                        songDuration = String.format("%2d", fifty) + ":"
                                + String.format("%02d", fourty) + ":"
                                + String.format("%02d", thirty);
                        // Example: 3,725,000 ms sets the maximum to that value and songDuration to
                        // " 1:02:05".
                        mProgress.setMax(tempPTM);
                        DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                        break;
                    default:
                        break;
                }
            }
            // These branches run after the 0x83 switch as a separate if-chain; only the 0x30 and
            // 0x31 cases below overlap with product 0x83.
            if (productType == (byte) 0x81 && MODE == 2) {
                int mode = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "mode record: " + mode);
            } else if (productType == (byte) 0x8B && MODE == 5) {
                int mute = DarkModeActivity.hexToInt(buff[5]);
                int volRecieve = DarkModeActivity.hexToInt(buff[6]);
                // A report that arrives during a drag or within 500 ms of release is not shown,
                // but the mute icon below is still updated.
                if (flagVolume) {
                    Log.e(TAG, "readMSG: vol " + volRecieve);
                    SeekBarVol.setProgress(volRecieve);
                }
                if (mute == 0)
                    btnMute.setImageResource(R.drawable.ic_volume_2);
                else
                    btnMute.setImageResource(R.drawable.ic_volume_off_2);
            } else if (productType == (byte) 0x83 && MODE == 0x30) {
                String Title = "";
                // Byte 6 picks the character set passed to Utility.convertByCharset, byte 7 is the
                // byte length, and the text starts at byte 8. Example: length 12 decodes bytes 8
                // to 19.
                int pos = DarkModeActivity.hexToInt(buff[6]);
                int lenTitle = DarkModeActivity.hexToInt(buff[7]);
                if (lenTitle != 0) {
                    Title = Utility.convertByCharset(Arrays
                            .copyOfRange(buff, 8, (8 + lenTitle)), pos);
                }
                if (Title != "") {
                    songtitle.setText(Title);
                    if (!songtitle.equals(Title))
                        songTitle = Title;
                }
                // A title reply sends requests for artist and song info, and the artist reply then
                // asks for the position, which keeps the refresh chain going.
                DarkModeActivity.sendmessage(Constants.artist, TAG);
                DarkModeActivity.sendmessage(Constants.songinfo, TAG);
            } else if (productType == (byte) 0x83 && MODE == 0x31) {
                String Artist = "";
                int pos = DarkModeActivity.hexToInt(buff[6]);
                int lenArtist = DarkModeActivity.hexToInt(buff[7]);
                if (lenArtist != 0) {
                    Artist = Utility.convertByCharset(Arrays
                            .copyOfRange(buff, 8, (8 + lenArtist)), pos);
                }
                // The artist label is replaced even when the length is 0, so an empty artist
                // clears it.
                DarkModeActivity.sendmessage(Constants.request_ptm, TAG);
                songArtist = Artist;
                songartist.setText(Artist);
            } else if (productType == (byte) 0x8B && MODE == 3) {
                // Status frames are ignored while the file list activity is fetching all songs,
                // and only 14-byte frames are parsed.
                if (!USBSDListActivity.requestAllSong) {
                    Log.e(TAG, "buff length: " + buff.length);
                    // In a 14-byte frame, byte 5 is the play state, byte 6 the repeat mode, bytes
                    // 7 and 8 the file index and bytes 9 to 12 the position in milliseconds.
                    if (buff.length == 14) {
                        String temp = DarkModeActivity.bytesToHex(Arrays.copyOfRange(buff, 9, 13));
                        int pState = (int) Long.parseLong(temp, 16);
                        int second = (pState) / 1000;
                        int minutes = (second) / 60;
                        int seconds = (second) % 60;
                        int minute = (minutes) % 60;
                        int hour = (minutes) / 60;

                        Log.e("ptm", "readMSG: " + touchSeekTime);
                        // When a seek has just been sent, the label and ring keep the value the
                        // user chose and this one report is dropped.
                        if (!touchSeekTime) {
                            Log.e("ptm", "readMSG: " + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
                            elapsedtime.setText(String.format("%2d", hour) + ":"
                                    + String.format("%02d", minute) + ":"
                                    + String.format("%02d", seconds) + " of " + songDuration);
                            mProgress.setProgress(pState);
                        } else {
                            touchSeekTime = false;
                        }
                        // A change in the two-byte file index means a new track has started.
                        if (curFile[0] == buff[7] && curFile[1] == buff[8]) {
                            Log.e("usbsdnow", "file sama ");
                        } else {
                            Log.e("usbsdnow", "file beda ");
                            mProgress.setProgress(0);
                            // On a track change the ring and title are cleared and stop_ptm is
                            // sent; curFile is updated before the delayed request so getInfoFile
                            // asks about the new file.
                            DarkModeActivity.sendmessage(Constants.stop_ptm, TAG);
                            songtitle.setText("");
                            curFile[0] = buff[7];
                            curFile[1] = buff[8];
                            // Index {0, 0} is taken as no file, so no info is requested for it.
                            // Otherwise the request waits 200 ms and sends the file-info and
                            // song-info requests together.
                            if (buff[7] != 0 || buff[8] != 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        flagSong = true;
                                        DarkModeActivity.sendmessage(getInfoFile(), TAG);
                                        DarkModeActivity.sendmessage(Constants.songinfo, TAG);
                                    }
                                }, 200);
                            }
                        }
                        // Uses the same icon mapping as the 0x20 branch; the null check covers
                        // frames that arrive before the views are bound.
                        int statePlaying = DarkModeActivity.hexToInt(buff[5]);
                        if (btnPlayPause != null) {
                            if (statePlaying == 0) {
                                Log.e("usbsd", "readMSG: stop");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            } else if (statePlaying == 3) {
                                Log.e("usbsd", "readMSG: playing");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_dark));
                            } else if (statePlaying == 4) {
                                Log.e("usbsd", "readMSG: pause");
                                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                            }
                        }

                        state = statePlaying;

                        // Byte 6 is passed to updateRepeatState, which changes the icon only for
                        // 0, 2 and 3.
                        int repeat = DarkModeActivity.hexToInt(buff[6]);
                        Log.e("setrepeat", "repeat : " + repeat);
                        updateRepeatState(repeat);
                    }
                }
            } else if (productType == (byte) 0x82 && MODE == 0x04) {
                Log.e(TAG, "file info buff length: " + buff.length);
                Log.e(TAG, "file info :" + DarkModeActivity.bytesToHex(buff));
                String Title = "";
                // Byte 22 holds the title length and the title starts at byte 23. Example: a
                // length of 10 gives an end index of 33, so bytes 23 to 32 are copied.
                int lengthTitle = DarkModeActivity.hexToInt(buff[22]);
                if (lengthTitle > 0) {
                    lengthTitle += 23;
                    byte[] songTitle = Arrays.copyOfRange(buff, 23, (lengthTitle));
                    // Decoded first with the platform default charset; on any MCU other than "BP"
                    // it is decoded again as UTF-16LE, and if that fails the default result is
                    // kept.
                    Title = new String(songTitle);
                    if (!Constans.MCU.equalsIgnoreCase("BP")) {
                        try {
                            Title = new String(songTitle, "UTF-16LE");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no title, the 11 bytes from 11 to 21 are shown as the name, decoded
                    // with the default charset.
                    byte[] fileName = Arrays.copyOfRange(buff, 11, 22);
                    Title = new String(fileName);
                }
                songtitle.setText(Title);
            } else if (productType == (byte) 0x84 && MODE == 0x2B) {
                // 0 gives the "On" label and 1 gives "Off"; any other value leaves MicPrior as it
                // was.
                int micprior = DarkModeActivity.hexToInt(buff[5]);
                if (micprior == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (micprior == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            } else if (productType == (byte) 0x8B && MODE == 0x0b) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                int surr = DarkModeActivity.hexToInt(buff[6]);
                int temp = DarkModeActivity.hexToInt(buff[6]);
                Log.e(TAG, "surround: " + temp);
                if (temp == 0)
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                else if (temp == 1)
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
            } else if (productType == (byte) 0x8B && MODE == 0x0c) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buff));
                int surr = DarkModeActivity.hexToInt(buff[5]);
                Log.e(TAG, "surround: " + surr);
                if (surr == 0)
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                else if (surr == 1)
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
            } else if (productType == (byte) 0x84 && MODE == 0x2e) {
                // The DBHelper is created on first use with the application context, then its file
                // is deleted and file info for curFile is requested again.
                if (dbHelper == null) {
                    dbHelper = new DBHelper(getActivity().getApplicationContext());
                }
                dbHelper.deleteDBFile();
                DarkModeActivity.sendmessage(getInfoFile(), TAG);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the 10-byte file-info request for the file in curFile, so curFile must be set before
     * this is called. Bytes 0 and 1 are the frame header, bytes 2 to 6 are fixed, bytes 7 and 8
     * are the index, and byte 9 is the checksum.
     */
    public byte[] getInfoFile() {
        byte[] command = new byte[10];
        byte sum = 0;
        command[0] = (byte) 0x55;
        command[1] = (byte) 0xaa;
        command[2] = (byte) 0x04;
        command[3] = (byte) 0x02;
        command[4] = (byte) 0x04;
        command[5] = (byte) 0x00;
        command[6] = (byte) 0x00;
        command[7] = curFile[0];
        command[8] = curFile[1];

        // checksum: negated sum of bytes 2..8
        for (int i = 2; i < command.length - 1; i++)
            sum += command[i];
        // Makes bytes 2 to 9 add up to 0 mod 256. Example: with curFile {0x00, 0x05} the sum is
        // 4+2+4+0+0+0+5 = 15, so byte 9 is 0xF1.
        command[9] = (byte) (0 - sum);
        return command;
    }

    /**
     * Turns the bytes into text with DarkModeActivity.bytesToHex and parses it in base 16.
     * Integer.parseInt throws NumberFormatException if the value is above 0x7FFFFFFF, for example
     * four bytes starting with 0x80 or more.
     */
    public int hexarrayToInt(byte[] input) {
        String tempCouter = DarkModeActivity.bytesToHex(input);
        return Integer.parseInt(tempCouter, 16);
    }

    /**
     * Set up when the fragment is constructed, so it already exists when onCreateView registers
     * it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "title" extra is only logged; the frame parsed is the "databuff" byte array.
            String msg = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + msg);
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    /**
     * Does nothing while the button is unbound or the fragment has no activity, which covers
     * frames that arrive during teardown.
     */
    public void updateRepeatState(int repeat) {
        if (this.repeat != null && getActivity() != null) {
            switch (repeat) {
                case 0: //repeat
                    this.repeat.setImageResource(R.drawable.ic_repeat_on);
                    break;
                case 2:
                    this.repeat.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 3: //shuffle
                    this.repeat.setImageResource(R.drawable.ic_shuffle_on);
                    break;
                // Any other value, 1 for example, leaves the current repeat icon in place.
                default:
                    break;
            }
        }
    }
}
