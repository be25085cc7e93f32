/*
 * Shows a control screen for a connected audio device, with volume, mute, surround, light, bazzoke
 * and equalizer controls. Button taps only send fixed command packets through
 * DarkModeActivity.sendmessage. Icons and the volume bar change only when the device reports its
 * state back in a "sendingmessage" broadcast that readMSG parses. flagVolume is shared between the
 * seek bar's touch listener and readMSG, so device reports don't move the bar while the user is
 * dragging it. The receiver is registered in onCreateView and unregistered in onDestroy, together
 * with dismissing any open popup menu.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Smart;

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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import co.ralrozo.framework.FiraPopupMenu;

public class PHT_250_SmartFragment extends Fragment {

    /**
     * Static, so all instances share one tag, which is also the sender label passed to
     * sendmessage.
     */
    private static String TAG = "PHT_250_SmartFragment";
    private TextView txtSourceMode;
    private SeekBar seekBarVol;
    private ImageButton btnVolUp, btnMute;
    private ImageButton btnPopupMenu;
    private ImageButton btnVolDown;
    private ImageButton btnSurround;
    private ImageButton btnLight;
    private ImageButton btnEq;
    private ImageButton btnBack;
    private ImageView imvAlbumArt;
    private ImageButton btnBazzoke;

    private FiraPopupMenu firaPopupMenu;

    private View view;

    /**
     * volumeNow holds the last volume sent while dragging and starts at 0; mode is loaded from
     * PreferencesUtility each time the view is created.
     */
    private int mode, volumeNow;
    /**
     * True when device volume reports may move the seek bar; cleared on touch down and set again
     * 500 ms after release.
     */
    private boolean flagVolume = true;

    //start broadcast
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Runs on the main thread because it is registered without a handler, so readMSG can touch
        // views; a missing "databuff" extra is null and is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String param = intent.getStringExtra("title");
            Log.e("USB", "onReceive: "+param);
            byte[] data= intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    /**
     * Bytes 3 and 4 pick the command group and command; the payload follows from byte 5, and one
     * 0x8B report selects at most one of the three branches.
     */
    public void readMSG(byte []datapacket){

        if (datapacket == null || datapacket.length < 5) {
            return;
        }

        byte CMDset = datapacket[3];
        byte CMDID = datapacket[4];

        try {
            // A volume report carries the mute state in byte 5 and the level in byte 6.
            if ((CMDset == (byte) 0x8B) && (CMDID == (byte) 0x05)) {
                int status = DarkModeActivity.hexToInt(datapacket[5]); //on off
                int volume = DarkModeActivity.hexToInt(datapacket[6]);
                // E.g. while the user holds the thumb at 20, a report of 18 is not applied, so the
                // bar doesn't jump back under the finger.
                if (flagVolume) {
                    seekBarVol.setProgress(volume);
                }
                // Status 0 shows the normal volume icon and any non-zero value the muted icon.
                if (status == 0) {
                    btnMute.setImageResource(R.drawable.ic_volume);
                } else {
                    btnMute.setImageResource(R.drawable.ic_volume_off);
                }
            } else if ((CMDset == (byte) 0x8B) && (CMDID == 0x0B)) {
                // A light report carries the bazzoke state in byte 5 and the light colour in byte
                // 6, and both buttons are updated from the same packet.
                int state = DarkModeActivity.hexToInt(datapacket[5]); //on off
                int color = DarkModeActivity.hexToInt(datapacket[6]);
                if (state == 0) {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                }
                // The colour byte goes unchanged to Constans.changeBgLight, which restyles the
                // light button.
                Constans.changeBgLight(btnLight, color); //light color
            } else if ((CMDset == (byte) 0x8B) && (CMDID == 0x0C)) {
                Log.e("SURR", "readMSG: "+DarkModeActivity.bytesToHex(datapacket));
                int status = DarkModeActivity.hexToInt(datapacket[5]);
                Log.e(TAG, "surround: "+status );
                // Only 0 and 1 change the surround icon; other values keep the current one.
                if (status == 0) {
                    btnSurround.setImageResource(R.drawable.ic_surround_off);
                }  else if (status == 1) {
                    btnSurround.setImageResource(R.drawable.ic_surround_on);
                }
            }

            // A separate chain from the 0x8B checks; these two reports are only logged.
            if ((CMDset == (byte) 0x81) && (CMDID == (byte) 0x02)) {
                int noow = DarkModeActivity.hexToInt(datapacket[5]);
                Log.e(TAG, "readMSG1: "+noow );
            }else if (CMDset == (byte) 0x81 && CMDID == (byte) 0x03){
                int noow = DarkModeActivity.hexToInt(datapacket[5]);
                Log.e(TAG, "readMSG2: "+noow );
            }
        }catch (Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action must match the one the sender broadcasts, or readMSG is never called.
        IntentFilter file = new IntentFilter("sendingmessage");

        // From Android 13 a runtime receiver is registered with an export flag;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(),broadcastReceiver, file,ContextCompat.RECEIVER_NOT_EXPORTED);
        }else{
            requireContext().registerReceiver(broadcastReceiver,file);
        }
        view = inflater.inflate(R.layout.fragment_pht_250_nowplaying_smart, container, false);
        mode = PreferencesUtility.getMode();

        btnVolDown = (ImageButton) view.findViewById(R.id.volume_down);
        btnVolUp = (ImageButton) view.findViewById(R.id.volume_up);
        btnMute = (ImageButton) view.findViewById(R.id.mute);
        btnEq = (ImageButton) view.findViewById(R.id.equalizer);
        seekBarVol = (SeekBar) view.findViewById(R.id.seekbar_volume);
        imvAlbumArt = (ImageView) view.findViewById(R.id.album_art);
        txtSourceMode = (TextView) view.findViewById(R.id.source_mode);
        btnSurround = (ImageButton) view.findViewById(R.id.surround);
        btnLight = (ImageButton) view.findViewById(R.id.light);
        btnBazzoke = (ImageButton) view.findViewById(R.id.bazzoke);
        // Asks the device for the next light colour; the button's colour updates only once the
        // 0x0B report comes back.
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(Constants.next_color,TAG);
            }
        });
        btnBazzoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a fixed toggle packet; the on/off icon follows the next light report, not
                // this tap.
                DarkModeActivity.sendmessage(Constants.bazzoke,TAG);
            }
        });
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous fragment and plays the slide-out animation on the host
                // activity.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point point = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                // 244 dp in pixels for the popup width, e.g. 732 px at density 3.0, truncated by
                // the cast.
                int with = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources()
                        .getDisplayMetrics());

                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu, with);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long packedId) {
                        switch (position) {
                            case 0:
                                // Clears currentMode and sets Constans.FROMCHANGEDEVICE before the
                                // fragment is popped, while it is still attached so
                                // startActivityForResult can run.
                                DarkModeActivity.currentMode = 0;
                                Intent in = new Intent(view.getContext(), DeviceListActivity.class);
                                startActivityForResult(in, 99);
                                Constans.FROMCHANGEDEVICE = true;
                                getFragmentManager().popBackStack();
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // Only sends the turn-off command; the screen stays and any reply
                                // comes through the receiver.
                                byte[] msg = DarkModeActivity.selectMode(17);
                                DarkModeActivity.sendmessage(msg, TAG);
                                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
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

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] msg = Constants.voldown;
                DarkModeActivity.sendmessage(msg,TAG);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] msg =  Constants.volup;
                DarkModeActivity.sendmessage(msg,TAG);
            }
        });

        btnEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the equalizer screen with request code 1 and slides it in from the right.
                Intent intentMenu = new Intent(getContext(), EqualizerActivity.class);
                startActivityForResult(intentMenu, 1);

                getActivity().overridePendingTransition(R.anim.fragment_right_to_visible, 0);
            }
        });

        btnSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] msg = Constants.surround;
                DarkModeActivity.sendmessage(msg,TAG);
            }
        });

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same toggle packet each time; the icon changes only when the next
                // volume report arrives.
                byte[] msg = Constants.mute;
                DarkModeActivity.sendmessage(msg,TAG);
            }
        });

        // SET VOLUME
        seekBarVol.setMax(30);
        // The range is 0 to 30 and the progress is sent directly as the volume level, cast to char
        // for DarkModeActivity.setVolume.
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Move events fire often, so a level is sent only when the progress
                        // differs from the last sent one; dragging from 10 to 12 sends 11 and 12,
                        // and further moves at 12 send nothing.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release, reports arriving within 500 ms still don't move the bar;
                        // then flagVolume is set again and the final position is sent once more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Blocks device volume reports from moving the bar as soon as the finger
                        // goes down, before any move is sent.
                        flagVolume = false;
                        break;
                }
                // Returning false leaves the event to the SeekBar, so the thumb still moves and
                // its progress is current when read above.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The menu exists only once the menu button has been tapped, so it may still be null here.
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        // Removes the receiver registered in onCreateView so no more broadcasts reach readMSG.
        requireContext().unregisterReceiver(broadcastReceiver);
    }
}
