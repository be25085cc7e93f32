/*
 * Shows the screen for a wired input source and turns its buttons into commands sent to the
 * connected device through DarkModeActivity.sendmessage, each tagged with this fragment's log tag.
 * onCreateView registers a receiver for the "sendingmessage" broadcast before inflating the
 * layout, and onDestroy unregisters it. In between, each received byte frame goes through readMSG,
 * which updates the volume bar and the mute, light and surround icons, or sets a mode result on
 * the host activity. The volume bar's touch handler and readMSG share flagVolume, so incoming
 * volume reports don't move the bar while the user is dragging it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.EqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.RecordActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SuperbassControlActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

/**
 * Acts as its own click and long-click listener for the light and mute buttons; the other buttons
 * get anonymous listeners in onCreateView.
 */
public class PAS_10DF22_AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View view;
    private ImageButton btnLight, btnVolUp, btnVolDown, btnMute, btnEq, btnSurround, btnSuperbass, btnBack, btnPopupMenu;
    private FiraPopupMenu firaPopupMenu;
    private SeekBar seekBarVol;
    /**
     * Last volume sent while dragging; the move handler compares against it so each distinct
     * progress value is sent only once per change.
     */
    private int volumeNow;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * False from finger-down on the volume bar until half a second after finger-up; while it is
     * false, readMSG leaves the bar's progress alone.
     */
    private boolean flagVolume = true;
    private static String TAG = "AuxLineFragment";
    /**
     * Source mode read from preferences at view creation; it picks the label and icon and is not
     * read again afterwards.
     */
    private int mode;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter("sendingmessage");
        // The receiver is not exported to other apps and is registered before the layout exists,
        // so a frame arriving this early reaches readMSG before the view fields are set; onDestroy
        // must unregister it.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        view = inflater.inflate(R.layout.fragment_pas_10df22_linein_auxin, container, false);
        mode = PreferencesUtility.getMode();
        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        btnSuperbass = (ImageButton) view.findViewById(R.id.btn_superbass);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);

        Log.e(TAG, "onCreateView mode now: " + mode);
        // 6 = line in, 7 = aux in, 9 = usb audio
        switch (mode) {
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        //back button
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the back stack and plays only an exit animation to the
                // right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        //popup menu
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                // The popup width is 244 dp converted to pixels for the current density; for
                // example, a density of 2.0 gives 488 pixels.
                int sizeInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                // A new popup is built on each tap and kept in the field so onDestroy can dismiss
                // the most recent one.
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, sizeInDp);

                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                firaPopupMenu.addMenuItem("Record");
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long adapterPosition) {
                        // Positions follow the order the items were added: 0 change device, 1
                        // karaoke, 2 record, 3 turn off.
                        switch (position) {
                            case 0:
                                // Resets the shared current mode, opens the device list with
                                // request code 99, sets the change-device flag, then leaves this
                                // screen.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_10DF22_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent i = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                                break;
                            case 2:
                                Intent intent2 = new Intent(PAS_10DF22_AuxLineInFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(intent2, 99);
                                break;
                            case 3:
                                // Turn off sends the command built by selectMode(17) instead of
                                // opening a screen; this fragment stays on the back stack.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });

                firaPopupMenu.show();
            }
        });

        //light
        btnLight.setOnClickListener(this);
        //equalizer
        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Equalizer, superbass and karaoke all start with request code 1 and a
                // slide-in-from-right animation.
                Intent i = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);

        //superbass
        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);

            }
        });

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // Volume range is 0 to 30, so a progress value always fits the char cast passed to
        // setVolume.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Half a second after release, flagVolume is restored and the final
                        // progress is sent, so device reports during that window can't snap the
                        // bar back; each release posts its own delayed task on the thread handling
                        // the touch.
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                    // During a drag a command goes out only when progress changes; for example,
                    // moving from 12 to 13 sends 13 once, and further move events still at 13 send
                    // nothing.
                    case MotionEvent.ACTION_MOVE:
                        SeekBar seekBar = (SeekBar) v;
                        if (volumeNow != seekBar.getProgress()) {
                            volumeNow = seekBar.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the SeekBar handle the touch itself, so the thumb still
                // moves and its progress updates.
                return false;
            }
        });
        return view;
    }

    /**
     * Parses one device frame. The header byte is at index 3 and the type at index 4, so the
     * buffer needs at least five bytes. Both are read before the try, so a null buffer or one
     * shorter than that throws out of this method; a short payload ends in the empty catch.
     */
    public void readMSG(byte[] buffer) {
        byte head = buffer[3];
        byte type = buffer[4];
        try {
            // Frames with head -117 are chosen by type: 5 carries mute in buffer[5] and volume in
            // buffer[6], 11 a light value in buffer[6], 12 a surround value in buffer[5].
            if (head == -117 && type == 5) {
                int statusMute = DarkModeActivity.hexToInt(buffer[5]);
                int volumeNow = DarkModeActivity.hexToInt(buffer[6]);
                // The bar is updated only while flagVolume is true, but the mute icon below is
                // updated even during a drag.
                if (flagVolume)
                    seekBarVol.setProgress(volumeNow);
                // Zero shows the normal volume icon; any other value shows the muted icon.
                if (statusMute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (head == -117 && type == 11) {
                int check = DarkModeActivity.hexToInt(buffer[6]);
                // Constans.changeBgLight receives the light button and the value from buffer[6].
                Constans.changeBgLight(btnLight, check);
            } else if (head == -117 && type == 12) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(buffer));
                int check = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(TAG, "surround: " + check);
                // Only 0 and 1 change the surround icon; any other value leaves it as it was.
                if (check == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (check == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // Frames with head -127 and type 2 or 3 are handled the same way: a mode value other
            // than 7 is put under "mode" in a RESULT_OK (-1) result on the host activity, which is
            // returned to whoever started it.
            if (head == -127 && type == 2) {
                int check = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(TAG, "readMSG1: " + check);
                if (check != 7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", check);
                    getActivity().setResult(-1, intent);
                }
            } else if (head == -127 && type == 3) {
                int check = DarkModeActivity.hexToInt(buffer[5]);
                Log.e(TAG, "readMSG1: " + check);
                if (check != 7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", check);
                    getActivity().setResult(-1, intent);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup exists only if the menu button was tapped at least once.
        if (firaPopupMenu != null) firaPopupMenu.dismiss();
        // requireContext throws if the fragment is already detached; the receiver stays registered
        // until here, after the view is gone, so frames can still reach readMSG while the fragment
        // is on the back stack.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Light and mute each send a fixed command; the device's reply arrives later through
        // readMSG, which is what changes their icons.
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;

            case R.id.bazzoke:
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the light sends a random-colour command; returning true consumes the
        // press so no click follows it.
        if (v.getId() == R.id.light) {
            DarkModeActivity.sendmessage(Constants.random_color, TAG);
        }

        return true;
    }

    //receives device messages broadcast as "sendingmessage"
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The frame comes from the "databuff" extra; if that extra is absent, readMSG gets
            // null and throws before its try block.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
}
