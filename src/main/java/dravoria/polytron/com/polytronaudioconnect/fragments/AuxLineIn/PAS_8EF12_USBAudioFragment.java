/*
 * Shows the line-in, aux-in or USB-audio source screen for a connected speaker and keeps its
 * volume, mute, surround and mic-priority display in step with the device. Outgoing commands go
 * through DarkModeActivity.sendmessage. Replies arrive as byte frames in a local "sendingmessage"
 * broadcast, and readMSG decodes them into view updates. The receiver is registered at the start
 * of onCreateView and unregistered in onDestroy. While the user drags the volume bar, flagVolume
 * holds back incoming volume values so that device echoes do not move the thumb.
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
import android.widget.Button;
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

public class PAS_8EF12_USBAudioFragment extends Fragment implements View.OnClickListener {

    private View view;
    private FiraPopupMenu firaPopupMenu;
    /**
     * Used as the log tag and also passed as the sender tag on every sendmessage call from this
     * screen, except the mic-priority command.
     */
    private static String TAG = PAS_8EF12_USBAudioFragment.class.getCanonicalName();
    private Button mNavigation;
    private SeekBar SeekBarVol;
    private ImageButton btnEq, btnSuperbass, btnMute, btnSurround;
    private ImageButton VolDown, VolUp;
    /**
     * Last volume sent during a drag, so that ACTION_MOVE sends only when the progress actually
     * changes; it is kept across drags.
     */
    private int volumeNow;
    /**
     * True while incoming volume frames may set the seek bar. It turns false on touch down and
     * true again 500 ms after touch up.
     */
    private boolean flagVolume = true;
    /**
     * Label for the mic-priority popup item, built from the latest mic-priority reply; it stays
     * null until such a frame arrives.
     */
    String MicPrior;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * Source mode, read first from preferences and overwritten by source-mode frames in readMSG.
     */
    private int mode;
    LinearLayout layoutSurround;
    private ImageButton btnPopupMenu, btnBack;

    /**
     * Logs the "title" extra and hands the "databuff" byte array straight to readMSG; delivery is
     * on the main thread, so view updates there need no thread switch.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    /**
     * Frames carry the command at index 3, a sub-command at index 4 and payload from index 5. The
     * array must be non-null and hold at least five bytes, because indexes 3 and 4 are read before
     * the try block. Each recognised command/sub-command pair updates one part of the screen; any
     * other pair changes nothing.
     */
    public void readMSG(final byte[] getmsg) {

        int MUTE = 0;
        int MIC = 0;
        final byte getcmd = getmsg[3];
        final byte getsubcmd = getmsg[4];
        int vol = 0;
        Log.e(TAG, "msg: " + DarkModeActivity.bytesToHex(getmsg));
        try {
            // Mute/volume reply: byte 5 is the mute flag and byte 6 the volume. For example, if
            // hexToInt gives 12 for byte 6, the bar shows 12 of its 30 steps.
            if (getcmd == (byte) 0x8B && getsubcmd == (byte) 0x05) {

                MUTE = DarkModeActivity.hexToInt(getmsg[5]);
                vol = DarkModeActivity.hexToInt(getmsg[6]);
                // Skipped while the user is dragging, so device echoes do not pull the thumb away
                // from the finger.
                if (flagVolume == true) {
                    Log.e(TAG, "readMSG: vol " + vol);
                    SeekBarVol.setProgress(vol);
                }

                // Zero means sound is on; any other value shows the muted icon.
                if (MUTE == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            }

            // Mic-priority reply: 0 gives the "On" label and 1 the "Off" label. Any other value
            // keeps the previous label, which the popup menu reads the next time it opens.
            if (getcmd == (byte) 0x84 && getsubcmd == (byte) 0x2B) {

                MIC = DarkModeActivity.hexToInt(getmsg[5]);

                if (MIC == 0) {
                    MicPrior = getString(R.string.micprior) + " On";
                } else if (MIC == 1) {
                    MicPrior = getString(R.string.micprior) + " Off";
                }
            }
            // Surround state comes in two frame forms. Sub-command 0x0B has it in byte 6, and 0x0C
            // has it in byte 5. Only 0 and 1 change the icon.
            if (getcmd == (byte) 0x8B && getsubcmd == (byte) 0x0B) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(getmsg));

                int onbox = DarkModeActivity.hexToInt(getmsg[5]);
                int surround = DarkModeActivity.hexToInt(getmsg[6]);
                Log.e(TAG, "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            } else if (getcmd == (byte) 0x8B && getsubcmd == (byte) 0x0C) {
                Log.e("SURR", "readMSG: " + DarkModeActivity.bytesToHex(getmsg));
                int surround = DarkModeActivity.hexToInt(getmsg[5]);
                Log.e(TAG, "surround: " + surround);
                if (surround == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // Source-mode replies, with sub-commands 0x02 and 0x03, store the new mode and put it
            // in the host activity's result as the extra "mode", so a caller that started that
            // activity for a result can read it. Only the field changes here; the source label and
            // icon chosen in onCreateView are not redrawn.
            if (getcmd == (byte) 0x81 && getsubcmd == (byte) 0x02) {
                mode = DarkModeActivity.hexToInt(getmsg[5]);
                Log.e(TAG, "readMSG1: " + mode);
                if (mode != 7 || mode !=6 || mode !=9) {
                    Intent i = new Intent();
                    i.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, i);
                }

            } else if (getcmd == (byte) 0x81 && getsubcmd == (byte) 0x03) {
                mode = DarkModeActivity.hexToInt(getmsg[5]);
                Log.e(TAG, "readMSG2: " + mode);
                if (mode != 7 || mode !=6 || mode !=9) {
                    Intent i = new Intent();
                    i.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, i);
                }
            }


        } catch (Exception mE) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not exported, so only broadcasts from this app with the action "sendingmessage" reach
        // readMSG.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        view = inflater.inflate(R.layout.fragment_pas_8e22_nowplaying_linein_auxin, container, false);
        mode = PreferencesUtility.getMode();
        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        btnEq = view.findViewById(R.id.equalizer);
        btnSuperbass = view.findViewById(R.id.btn_superbass);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = view.findViewById(R.id.album_art);
        txtSourceMode = view.findViewById(R.id.source_mode);
        btnSurround = view.findViewById(R.id.surround);
        layoutSurround = view.findViewById(R.id.layout_surround);

        // The surround row appears only for these four model names, compared ignoring case; every
        // other model hides it, which removes it from layout.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
            layoutSurround.setVisibility(View.VISIBLE);
        } else {
            layoutSurround.setVisibility(View.GONE);
        }

        // Mode 6 shows line-in, 7 aux-in and 9 USB audio. Any other mode leaves the label and
        // image as the layout defines them.
        if (mode != 6) {
            if (mode != 7) {
                if (mode == 9) {
                    txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                    imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                }
            } else {
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
            }
        } else {
            txtSourceMode.setText(getResources().getString(R.string.source_linein));
            imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
        }

        // Sends only the toggle command; the icon changes later, when the device's surround reply
        // reaches readMSG.
        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                Log.e("minta surround", Constants.surround.toString());
            }
        });

        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment from the back stack and slides the screen out to the
                // right.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqualizerActivity.class);
                // Request code 1 is shared by the equalizer, super-bass and karaoke screens.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSuperbass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SuperbassControlActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Fixes the menu width at 244 dp converted to pixels; for example, at a display
                // density of 2.0 that gives 488 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());

                // A new menu is built on each tap. The field keeps the latest one so that
                // onDestroy can dismiss it.
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, width);
                // The order of addMenuItem calls sets the positions used in onMenuItemClick below.
                // "Change device" always comes first and "turn off" always last, with
                // model-dependent items between them. Both places must change together.
                firaPopupMenu.addMenuItem(getString(R.string.change_device));

                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                    firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                }
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                    // May add a null label if no mic-priority reply has arrived yet.
                    firaPopupMenu.addMenuItem(MicPrior);
                    if (Constans.MCU.equals("BP")) {
                        firaPopupMenu.addMenuItem(getString(R.string.karaoke_lower));
                        firaPopupMenu.addMenuItem("Record");
                    }
                }

                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick() {
                    }

                    // Positions are mapped per model. For example, PAS8F12 with MCU "BP" gives 0
                    // change device, 1 mic priority, 2 karaoke, 3 record and 4 turn off. A model
                    // matching none of the branches gives 0 change device and 1 turn off.
                    @Override
                    public void onMenuItemClick(int position, long idItem) {
                        if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22")) {
                            if (position == 0) {
                                // Change device: resets the current mode, opens the device list
                                // with request code 99, marks the app as coming from a device
                                // change, then pops this fragment.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            } else if (position == 2) {
                                // Turn off sends the mode-select command built from
                                // selectMode(17).
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                            if (position == 0) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                startActivityForResult(intent, 1);
                            } else if (position == 2) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                            if (Constans.MCU.equals("BP")) {
                                if (position == 0) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 1) {
                                    // Only sends the toggle. The label changes when the reply
                                    // updates MicPrior and the menu is next opened.
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, "AuxinLineinFragment");
                                } else if (position == 2) {
                                    Intent intent = new Intent(getContext(), KaraokeActivity.class);
                                    startActivityForResult(intent, 1);
                                    Log.e(TAG, "menu karaoke");
                                } else if (position == 3) {
                                    Intent intent = new Intent(view.getContext(), RecordActivity.class);
                                    startActivityForResult(intent, 99);
                                } else if (position == 4) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            } else {
                                if (position == 0) {
                                    DarkModeActivity.currentMode = 0;
                                    Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                    startActivityForResult(intent, 99);
                                    Constans.FROMCHANGEDEVICE = true;
                                    getFragmentManager().popBackStack();
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                } else if (position == 1) {
                                    DarkModeActivity.sendmessage(Constants.set_MicPriority, "AuxinLineinFragment");
                                } else if (position == 2) {
                                    DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                    getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                }
                            }
                        } else {
                            if (position == 0) {
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(intent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            } else if (position == 1) {
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                            }
                        }

                    }
                });
                firaPopupMenu.show();
            }
        });

        // Mute goes through the fragment's own onClick rather than an inline listener.
        btnMute.setOnClickListener(this);

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, TAG);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, TAG);
            }
        });

        // Progress runs from 0 to 30. It is sent as a char cast, so progress 15 travels as the
        // char with code 15.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drag protocol: touch down stops incoming volume updates, each move sends a
                // changed value at once, and touch up schedules a final send and re-enables
                // updates. Returning false lets the SeekBar handle the touch itself, so the thumb
                // still moves.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If the first move lands on the value last sent in an earlier drag,
                        // nothing is sent until the value differs.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The Handler binds to the looper of the current thread. Touch events
                        // arrive on the main thread, so the runnable runs there too.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Re-enabled only after the 500 ms delay, giving the device time
                                // to settle before its volume replies may move the bar again.
                                flagVolume = true;
                                // Sends the progress at the time the runnable runs, so a tap
                                // without any move still sends the tapped value.
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        };
                        handler.postDelayed(runnable, 500);
                        break;
                }
                return false;
            }
        });

        return view;
    }


    /**
     * Dismisses any popup still showing and unregisters the receiver set up in onCreateView, so
     * readMSG stops receiving frames.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Chooses the command by view id. Mute sends Constants.mute, and the icon changes only when
     * the mute/volume reply reaches readMSG. The light id sends the bass-light command.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                break;
        }
    }
}
