/*
 * Shows the now-playing screen for the aux, line, optical and USB audio sources of a connected
 * device and keeps it in step with the device's status. Status frames arrive as byte arrays in a
 * "sendingmessage" broadcast, which is listened to only between onStart and onStop. readMSG turns
 * those frames into the volume bar, the mute icon, the bazzoke icon and the mic priority menu
 * label. User actions go the other way, as commands sent through DarkModeActivity.sendmessage. The
 * volume bar and incoming reports share volumeNow and flagVolume, so a drag is not overwritten by
 * reports and the final level is sent again after release.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.KaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.SoundModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.WirelessMicActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PAS_PRO15GP3_AuxLineOpticFragment extends Fragment
        implements
        View.OnClickListener {
    private ImageButton btnBack;
    private ImageButton btnPopupMenu;
    private View view;
    private ImageButton btnMute;
    private ImageView imvAlbumArt;
    private TextView txtSourceMode;
    /**
     * Source mode read from PreferencesUtility when the view is created; it picks the label and
     * icon, and values other than 6 to 9 leave the layout's defaults.
     */
    private int mode;
    private FiraPopupMenu firaPopupMenu;
    private RelativeLayout volLayout;
    private static String TAG = "AuxLineFragment";
    private ImageButton VolDown, VolUp, btnBazzoke;
    private SeekBar SeekBarVol;
    private LinearLayout bazzokeLayout;
    /**
     * Last volume level known here, written both by volume reports and by drags, so a drag only
     * sends a level that differs from it.
     */
    private int volumeNow;
    /**
     * Menu label for mic priority; it is set only once a mic priority status has arrived and
     * reflects the last one received.
     */
    private String MicPrior;
    /**
     * False while a finger is on the volume bar and for 500 ms after release; while false, reports
     * still update volumeNow but not the bar.
     */
    private boolean flagVolume = true;

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // From Android 13 a receiver for a custom action must declare whether it is exported, so
        // the not-exported flag is passed there; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter);
        }
    }
    /**
     * Decodes one status frame and updates the views it refers to; frames with other type bytes
     * are ignored.
     */
    public void readMSG(byte[] buffer) {
        Log.e(TAG, "readMSG: masuk readmsg");
        // bytes 3 and 4 identify the status message, the payload follows from byte 5
        if (buffer == null || buffer.length < 5) {
            return;
        }
        byte a = buffer[3];
        byte data = buffer[4];
        // Any exception from here on is caught and dropped, so a frame that cannot be read simply
        // leaves the screen as it was.
        try{
        if (a == (byte) 0x8B && (data == (byte) 0x05)) {
            // volume status: mute flag and current level
            int valueFirst = DarkModeActivity.hexToInt(buffer[5]);
            int valueSecond = DarkModeActivity.hexToInt(buffer[6]);
            // volumeNow is updated even during a drag, so the drag's next move compares against
            // the device's latest level.
            volumeNow = valueSecond;
            if (flagVolume) {
                Log.e(TAG, "readMSG: vol " + valueSecond);
                SeekBarVol.setProgress(valueSecond);
            }
            // A first payload byte of 0 shows the unmuted icon; any other value shows the muted
            // one.
            if (valueFirst == 0) {
                btnMute.setImageResource(R.drawable.ic_volume);
            } else {
                btnMute.setImageResource(R.drawable.ic_volume_off);
            }
        }  else if ((a == (byte) 0x84) && (data == (byte) 0x2B)) {
            // mic priority status
            int valueFirst = DarkModeActivity.hexToInt(buffer[5]);
            // Payload 0 gives the "On" label and 1 gives "Off"; any other value keeps the previous
            // label.
            if (valueFirst == 0) {
                MicPrior = getString(R.string.micprior) + " " + "On";
            } else if (valueFirst == 1) {
                MicPrior = getString(R.string.micprior) + " " + "Off";
            }

        }
        // This chain is checked on its own after the one above, but a frame matches at most one
        // type pair, so it never updates the screen twice.
        if ((a == (byte) 0x81) && (data == (byte) 0x02)) {
            int valueFirst = DarkModeActivity.hexToInt(buffer[5]);
            Log.e(TAG, "readMSG1: " + valueFirst);
        } else if ((a == (byte) 0x81) && (data == (byte) 0x03)) {
            int valueFirst = DarkModeActivity.hexToInt(buffer[5]);
            Log.e(TAG, "readMSG2: " + valueFirst);
        } else if (a == (byte) 0x8B && (data == (byte) 0x0B)) {
            int valueBasoke = DarkModeActivity.hexToInt(buffer[5]);
            int valueLight = DarkModeActivity.hexToInt(buffer[6]);
            Log.e("PAS_PRO15GP3_AuxLineOpticFragment", "readMSG Bassoke: " + valueBasoke);
            Log.e("PAS_PRO15GP3_AuxLineOpticFragment", "readMSG Light: " + valueLight);
            Log.e("Yossi", "readMSG: Type = ");
            // With software type "A" the icon follows the reported bazzoke value directly.
            if (Constans.SOFTWARE_TYPE.equals("A")) {
                Log.e("PAS_PRO15GP3_AuxLineOpticFragment", "readMSG() returned: " + valueBasoke);
                if (valueBasoke == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
            } else {
                Log.e("PAS_PRO15GP3_AuxLineOpticFragment", "readMSG: else " + valueBasoke);
                // In other software types a change in the reported value clears Constans.BAZZOKE.
                // For example, last status 1 and report 0 gives BAZZOKE 0 and last status 0, so
                // the icon turns off. If the report repeats, BAZZOKE keeps whatever it had, and a
                // non-zero value keeps the icon on.
                if (valueBasoke != Constans.LAST_STATUS_BAZZOKE) {
                    Constans.BAZZOKE = 0;
                    Constans.LAST_STATUS_BAZZOKE = valueBasoke;
                }
                if (valueBasoke == 0 && Constans.BAZZOKE == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }

            }
        }
        }catch (Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Inflates the layout, wires every control to a device command and sets the source label
        // and icon from the stored mode.
        view = inflater.inflate(R.layout.fragment_pasprof2_nowplaying_auxlineoptic_in, container, false);
        mode = PreferencesUtility.getMode();

        btnMute = (ImageButton) view.findViewById(R.id.mute);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);


        volLayout = (RelativeLayout) view.findViewById(R.id.control_volume);
        VolDown = (ImageButton) view.findViewById(R.id.volume_down);
        VolUp = (ImageButton) view.findViewById(R.id.volume_up);
        SeekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        bazzokeLayout = (LinearLayout) view.findViewById(R.id.layout_bazzoke);
        // The bazzoke row is hidden on this screen and the volume controls are shown, so only the
        // icon state is kept up to date.
        bazzokeLayout.setVisibility(View.GONE);
        volLayout.setVisibility(View.VISIBLE);

        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing BAZZOKE before sending lets the next bazzoke report decide the icon by
                // its value alone.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke,TAG);
            }
        });

        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.voldown,TAG);
            }
        });
        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.volup,TAG);
            }
        });

        // Volume runs from 0 to 30; the level is sent as a char built from the progress, for
        // example 12 becomes (char) 12.
        SeekBarVol.setMax(30);
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // stop incoming volume reports from moving the bar while dragging
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A touch listener runs before the bar's own touch handling, so progress
                        // read here can trail the finger by one event. Sending only on change
                        // avoids repeating the same level on every move.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow),TAG);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // After release the final progress is sent once more, 500 ms later, which
                        // covers the last step the move events may have missed. Reports are
                        // re-enabled at the same moment.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                            flagVolume = true;
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()),TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the event to the SeekBar, which still moves its thumb and
                // updates its progress.
                return false;
            }
        });
        Log.e(TAG, "onCreateView mode now: " + mode);
        // Source modes 7, 6, 8 and 9 map to aux in, line in, optical in and USB audio.
        switch (mode) {
            case 7:
                txtSourceMode.setText(getResources().getString(R.string.source_auxin));
                imvAlbumArt.setImageResource(R.drawable.ic_aux_in_icon);
                break;
            case 6:
                txtSourceMode.setText(getResources().getString(R.string.source_linein));
                imvAlbumArt.setImageResource(R.drawable.ic_line_in_icon);
                break;
            case 8:
                txtSourceMode.setText(getResources().getString(R.string.source_opticalin));
                imvAlbumArt.setImageResource(R.drawable.ic_optical_icon);
                break;
            case 9:
                txtSourceMode.setText(getResources().getString(R.string.source_usb_audio));
                imvAlbumArt.setImageResource(R.drawable.ic_usb_audio_icon);
                break;
            default:
                break;
        }

        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back removes this fragment from the back stack and plays the slide-out
                // animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Point screenSize = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

                // Menu width is 244 dp converted to pixels for the current density; for example, a
                // density of 2.0 gives 488 px.
                int itemWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        244,
                        getResources().getDisplayMetrics()
                );

                // The menu is rebuilt on every tap, so the mic priority item shows the latest
                // MicPrior text. The order of items must match the positions handled in the switch
                // below.
                firaPopupMenu = new FiraPopupMenu(view.getContext(),
                        btnPopupMenu,
                        itemWidth);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.mic_effect));
                firaPopupMenu.addMenuItem(MicPrior);
                firaPopupMenu.addMenuItem(getString(R.string.wireless_mic_lower));
                firaPopupMenu.addMenuItem(getString(R.string.str_sound_mode));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));

                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // Changing device resets DarkModeActivity.currentMode, opens the
                                // device list with request code 99, sets FROMCHANGEDEVICE and
                                // leaves this screen.
                                DarkModeActivity.currentMode = 0;
                                Intent changeDeviceIntent = new Intent(PAS_PRO15GP3_AuxLineOpticFragment.this.view.getContext(),
                                        DeviceListActivity.class);
                                startActivityForResult(changeDeviceIntent, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                Intent audioKaraokeIntent = new Intent(getContext(),
                                        KaraokeActivity.class);
                                startActivityForResult(audioKaraokeIntent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 2:
                                // Mic priority only sends the command; the label changes when the
                                // device reports the new status.
                                DarkModeActivity.sendmessage(Constants.set_MicPriority, TAG);

                                break;
                            case 3:
                                Intent audioWireLIntent = new Intent(PAS_PRO15GP3_AuxLineOpticFragment.this.view.getContext(),
                                        WirelessMicActivity.class);
                                startActivityForResult(audioWireLIntent, 99);
                                break;
                            case 4:
                                Intent changeSMIntent = new Intent(getContext(),
                                        SoundModeActivity.class);
                                startActivityForResult(changeSMIntent, 1);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 5:
                                // The last item sends selectMode(17) to the device and stays on
                                // this fragment.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17),TAG);
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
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

        btnMute.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The menu exists only after the menu button has been tapped, so it is dismissed only if
        // it was created.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            Log.e(TAG, "onBroadcast Received " + intent.getPackage());
            // The payload is read from the "databuff" extra; if it is missing, the null is
            // rejected at the top of readMSG.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // Only the mute button is routed to this listener, at the end of onCreateView; each tap
        // sends the mute command, and the icon changes on the next volume report.
        switch (view.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute,TAG);
                break;
        }
    }
}
