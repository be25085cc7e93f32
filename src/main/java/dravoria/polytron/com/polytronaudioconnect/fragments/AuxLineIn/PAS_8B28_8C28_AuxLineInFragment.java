/*
 * Shows the now-playing screen for the line-in or aux-in source of a speaker, and relays user
 * actions to it as byte messages through DarkModeActivity.sendmessage. The view is built in
 * onCreateView, which reads the stored source mode and shows or hides the light and surround
 * controls according to Constans.DEVICE_NAME. Replies from the speaker arrive as a local broadcast
 * and are decoded in readMSG, which updates the volume bar, mute icon, light button and surround
 * icon, and hands a new source mode back to the host activity as its result. The volume bar is the
 * one two-way control: flagVolume stops incoming volume reports from moving the thumb while the
 * user drags it.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn;

import android.app.Activity;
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
import android.widget.LinearLayout;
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

public class PAS_8B28_8C28_AuxLineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Last volume sent from a drag, so repeated move events at the same position send no extra
     * message.
     */
    private int volumeNow;

    private static String TAG = "dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineIn.PAS_8B28_8C28_AuxLineInFragment";

    private View view;
    private ImageButton btnBack, btnPopupMenu;
    private FiraPopupMenu firaPopupMenu;
    private ImageButton btnVolDown, btnVolUp, btnMute, btnLight, btnSuperbass, btnEq, btnSurround;
    private SeekBar seekBarVol;
    private LinearLayout lay_light, lay_surround;
    private int mode;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    //variable untuk handler
    private boolean flagVolume = true;

    /**
     * Receives the "sendingmessage" broadcast registered in onCreateView and passes its "databuff"
     * byte array to readMSG; the "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            byte[] results = intent.getByteArrayExtra("databuff");
            readMSG(results);
        }
    };


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered on every view creation and unregistered in onDestroy, so replies are decoded
        // only while this fragment is alive.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            // Passing ContextCompat.RECEIVER_NOT_EXPORTED keeps the receiver private to this app,
            // and an export flag is required from API 33 when registering a receiver.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }

        view = inflater.inflate(R.layout.fragment_pas_8b28_nowplaying_linein_auxin, container, false);

        // The stored mode picks the source label and icon below: 7 shows aux-in, 6 shows line-in,
        // and any other value keeps the layout's defaults.
        mode = PreferencesUtility.getMode();

        btnVolDown = view.findViewById(R.id.volume_down);
        btnVolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        lay_light = view.findViewById(R.id.lay_light);
        seekBarVol = view.findViewById(R.id.seekbar_volume);
        btnLight = view.findViewById(R.id.light);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        btnBack = view.findViewById(R.id.btn_back);
        btnLight = view.findViewById(R.id.light);
        btnEq = view.findViewById(R.id.equalizer);
        btnSurround = view.findViewById(R.id.surround);
        lay_surround = view.findViewById(R.id.lay_surround);

        // The light row is hidden for the four model names listed here and shown for every other
        // name, including the 8C28 models.
        if (Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8BF28")
                || Constans.DEVICE_NAME.equals("IRPAS8B28") || Constans.DEVICE_NAME.equals("IRPAS8BF28")) {
            lay_light.setVisibility(View.GONE);
        } else {
            lay_light.setVisibility(View.VISIBLE);
        }

        // Surround is offered only on the four models with F in the name, the same set that gets
        // the Record menu item below.
        if (Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8CF28")
                || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
            lay_surround.setVisibility(View.VISIBLE);
        } else {
            lay_surround.setVisibility(View.GONE);
        }

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.surround, "PAS_8B28_8C28_AuxLineInFragment");
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        switch (mode) {
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                Log.e(TAG, "onCreateView mode now: auxin");
                break;
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                Log.e(TAG, "onCreateView mode now: linein");
                break;
            default:
                break;
        }

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous fragment; the exit animation is set on the host activity
                // because the fragment has none of its own.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);
                // Converts 244 dp to pixels for the menu width, so the menu keeps the same
                // physical size at any screen density.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(view.getContext(), btnPopupMenu, width);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                // Record is added third, before turn off, only on the F models, so the positions
                // of later items depend on the model name.
                if (Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8CF28")
                        || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
                    firaPopupMenu.addMenuItem("Record");
                }
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // This test must match the one that built the menu, because positions are
                        // mapped per model. For example, "PAS8B28" has three items (change device,
                        // karaoke, turn off), so position 2 turns off. "PAS8BF28" has four items,
                        // so position 2 opens Record and position 3 turns off.
                        if (Constans.DEVICE_NAME.equals("PAS8BF28") || Constans.DEVICE_NAME.equals("PAS8CF28")
                                || Constans.DEVICE_NAME.equals("IRPAS8BF28") || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
                            if (position == 0) {
                                // Before opening the device list, the current mode is cleared and
                                // FROMCHANGEDEVICE is set, and this fragment is popped, so the
                                // device list opens without this screen behind it.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_8B28_8C28_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
                            } else if (position == 2) {
                                Log.e(TAG, "record");
                                Intent intent = new Intent(PAS_8B28_8C28_AuxLineInFragment.this.view.getContext(), RecordActivity.class);
                                startActivityForResult(intent, 99);
                            } else if (position == 3) {
                                // The turn-off item sends the message built by selectMode(17)
                                // rather than a fixed constant.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else {
                            if (position == 0) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(PAS_8B28_8C28_AuxLineInFragment.this.view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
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

        // The light and mute buttons share the fragment's own onClick and onLongClick, which
        // switch on the view id.
        btnLight.setOnClickListener(this);
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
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

        // The volume range is 0 to 30. Each value is cast to a char for
        // DarkModeActivity.setVolume, so the whole range fits in one character.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While the finger is down, incoming volume reports are ignored so they do
                        // not drag the thumb away from the user.
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sends a volume only when the position has changed. For example, moving
                        // from 12 to 13 sends one message with 13, and further moves that stay at
                        // 13 send nothing.
                        if (volumeNow != seekBarVol.getProgress()) {
                            volumeNow = seekBarVol.getProgress();
                            char value = (char) volumeNow;

                            byte[] message = DarkModeActivity.setVolume(value);
                            DarkModeActivity.sendmessage(message, TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a 500 ms delay, the final position is sent once more and incoming
                        // reports are re-enabled, so a report sent before the speaker took the
                        // last value cannot snap the thumb back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                char value = (char) ((SeekBar) v).getProgress();
                                byte[] message = DarkModeActivity.setVolume(value);
                                DarkModeActivity.sendmessage(message, TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false lets the SeekBar still handle the touch itself, so the thumb
                // follows the finger and getProgress changes.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup may still be open when the fragment is destroyed, so it is dismissed here; it
        // is null if the menu was never opened.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Pairs with the registration in onCreateView; without it, the receiver would keep calling
        // readMSG on a destroyed fragment.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bazzoke:
                // The bazzoke state is reset to 0 before the bazzoke message is sent.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;

            case R.id.light:
                // A short tap on the light sends next_color, while a long press sends random_color
                // through onLongClick.
                DarkModeActivity.sendmessage(Constants.next_color, TAG);
                break;

            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        switch (view.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;

            default:
                break;
        }
        // Returning true consumes the long press, so the light button's click handler does not
        // also fire and send next_color.
        return true;
    }

    /**
     * Decodes one reply by its command pair, bytes 3 and 4. 0x8B/0x05 carries mute in byte 5 and
     * volume in byte 6, 0x8B/0x0B carries a light color in byte 6, 0x81/0x02 and 0x81/0x03 carry a
     * source mode in byte 5, and 0x8B/0x0C carries surround in byte 5. Unknown pairs are ignored.
     */
    public void readMSG(byte[] data) {
        // Bytes 3 and 4 are read before the try block, so data must be non-null and at least five
        // bytes long. Errors raised while handling a known pair are caught and dropped.
        byte collum1 = data[3];
        byte collum2 = data[4];

        try {
            if (collum1 == (byte) 0x8B && collum2 == (byte) 0x05) {
                int mute = DarkModeActivity.hexToInt(data[5]);
                int volume = DarkModeActivity.hexToInt(data[6]);

                // Incoming volume is applied only when the user is not dragging the bar. A mute
                // byte of 0 shows the volume icon, and any other value shows the muted icon.
                if (flagVolume) {
                    seekBarVol.setProgress(volume);
                }

                if (mute == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if (collum1 == (byte) 0x8B && collum2 == (byte) 0x0B) {
                int color = DarkModeActivity.hexToInt(data[6]);
                // Constans.changeBgLight recolors the light button from the received color value.
                Constans.changeBgLight(btnLight, color);
            }
            // This check starts a separate if chain, so a light or volume reply is also tested
            // against the mode and surround pairs; none of them can match twice.
            if (collum1 == (byte) 0x81 && collum2 == (byte) 0x02) {
                int mode1 = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + mode1);
                // A mode other than 7 is stored as the host activity's result under "mode", so the
                // screen that opens next can switch to the new source. A report of 7 leaves the
                // result unchanged.
                if (mode1 != 7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode1);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (collum1 == (byte) 0x81 && collum2 == (byte) 0x03) {
                int mode1 = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: " + mode1);
                if (mode1 != 7) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode1);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (collum1 == (byte) 0x8B && collum2 == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(data));
                int surround = DarkModeActivity.hexToInt(data[5]);
                Log.e("PAS_8B28_8C28_AuxLineInFragment", "surround: " + surround);
                // Only 0 and 1 change the surround icon; any other value leaves it as it is.
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

        } catch (Exception e) {

        }
    }


}
