/*
 * Runs a device playback screen for line-in and MP3-in sources. Button taps, volume drags and an
 * overflow menu become commands sent through DarkModeActivity.sendmessage. Device reports arrive
 * as "sendingmessage" broadcasts, and readMSG decodes them to refresh the volume bar, the mute,
 * bass and surround icons and the mode label. The receiver is registered in onCreateView and
 * unregistered in onDestroy. The touch handler and readMSG share volumeNow and flagVolume, and
 * eq_now carries the last reported equalizer index into openDialog.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.LineIn;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.EqualizerListAdapter;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class XL2910_LineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    View view;
    private ImageButton VolDown;
    private ImageButton VolUp;
    private ImageButton BtnSurrond, BtnBazz;
    private ImageButton btnMute;
    private static String TAG = "XL2910_LineInFragment";
    private ImageButton modeMenuButton;
    private FiraPopupMenu overflowMenu;
    ImageView icon;
    /**
     * volumeNow holds the last volume sent by a drag or reported by the device. eq_now holds the
     * last reported equalizer index and stays 0 until a report arrives.
     */
    int volumeNow, eq_now;
    /**
     * While false, volume reports still update volumeNow but leave the seek bar alone. The touch
     * handler clears it on press and sets it again 500 ms after release.
     */
    boolean flagVolume = true;
    private Button mNavigation;
    private SeekBar SeekBarVol;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Device reports arrive as broadcasts with this action. The receiver is registered as not
        // exported, so broadcasts from other apps are not delivered to it.
        IntentFilter filter = new IntentFilter("sendingmessage");
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        view= inflater.inflate(R.layout.fragment_xl2910_nowplaying_linein_tape, container, false);

        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.btnMute);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        BtnBazz = view.findViewById(R.id.bazzoke);
        BtnSurrond = view.findViewById(R.id.surround);
        icon = view.findViewById(R.id.album_art);
        // The icon follows the title chosen before this screen opened: the aux drawable when the
        // title equals the mp3in string, ignoring case, otherwise the line-in drawable. readMSG
        // swaps both the label and the icon when a mode report arrives.
        if (DarkModeActivity.title.equalsIgnoreCase(getString(R.string.mp3in))) {
            icon.setImageResource(R.drawable.auxin_round_drawable);
        } else {
            icon.setImageResource(R.drawable.linein_round_drawable);
        }
        mNavigation = view.findViewById(R.id.nav_button);
        mNavigation.setText(DarkModeActivity.title);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title button pops this fragment off the back stack and returns to
                // the previous screen.
                getFragmentManager().popBackStack();
            }
        });
        modeMenuButton = view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The menu is rebuilt on every tap at 244 dp, converted to pixels for the current
                // display. The newest instance replaces overflowMenu, so onDestroy can dismiss it.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, "Equalizer");
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        // Positions follow the order in which the items were added above: 0 change
                        // device, 1 equalizer, 2 turn off.
                        switch (position) {
                            case 0: {
                                // Change device resets the shared current mode to 0, hands the
                                // activity a "mode" of -1 as its result and finishes it.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            }
                            case 1: {
                                openDialog();
                                break;
                            }
                            case 2: {
                                // Turn off sends the mode-17 command and then leaves this screen.
                                // As the last case, it needs no break.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getFragmentManager().popBackStack();
                            }
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });
        BtnBazz.setOnClickListener(this);
        BtnSurrond.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        // The volume buttons send single step commands. The bar moves only when the device reports
        // the new level back.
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

        // Limits the bar to 0..30, so every value cast to char for setVolume stays in that range.
        SeekBarVol.setMax(30);
        // Returning false lets the SeekBar run its own touch handling after this listener. Because
        // this listener runs first, the progress read on a move is the value left by the previous
        // event. That is why the final position is sent again after release.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // hold off device volume updates while the user drags
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A move sends a volume only when the progress differs from volumeNow. For
                        // example, dragging from 12 to 13 sends 13 once, and further moves that
                        // stay at 13 send nothing. A device report of 13 also stops a resend.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Half a second after release, device reports may move the bar again and
                        // the bar's final progress is sent. Reports that land inside that half
                        // second leave the thumb where the user put it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses a menu that may still be showing before the fragment goes away.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        super.onDestroy();
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the byte payload under "databuff" is decoded. The "title" extra is only logged.
            String messageReceive = intent.getStringExtra("title");
            Log.e("USB", "onReceive: " + messageReceive);
            byte[] data = intent.getByteArrayExtra("databuff");
            readMSG(data);
        }
    };

    public void readMSG(byte[] data) {
        // Five bytes are the minimum needed to read the section and command at indexes 3 and 4.
        // Null or shorter payloads are ignored.
        if (data == null || data.length < 5) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        // bytes 3 and 4 hold the section and command of the device message
        byte sectionValue = data[3];
        byte command = data[4];

        // A message with no byte 5 or 6 throws when those bytes are read below. The empty catch
        // drops such messages, and any other exception, and keeps UI changes already made.
        try {
            if (sectionValue == (byte) 0x8B && command == (byte) 0x05) {
                Log.e(TAG, "readMSG: sini");
                // Volume report: byte 5 is the mute state and byte 6 the level. volumeNow is
                // always updated, but the bar moves only when no drag holds it.
                int Mute = DarkModeActivity.hexToInt(data[5]);
                int vol = DarkModeActivity.hexToInt(data[6]);
                volumeNow=vol;
                if (flagVolume){
                    SeekBarVol.setProgress(vol);
                }
                // A mute value of 0 shows the volume-up icon, and any other value shows the
                // mute-off icon.
                if (Mute == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (sectionValue == (byte) 0x8B && command == (byte) 0x0B) {
                // Effects report: byte 5 drives the bass icon, which is off only for 0. Byte 6
                // drives the surround icon, which changes only for 0 or 1 and stays as it was for
                // any other value.
                int bazzoke = DarkModeActivity.hexToInt(data[5]);
                int surround = DarkModeActivity.hexToInt(data[6]);
                Log.e(TAG, "readMSG Bassoke: " + bazzoke);
                Log.e(TAG, "readMSG Light: " + surround);
                Log.e(TAG, "readMSG() returned: " + bazzoke);
                if (bazzoke == 0) {
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_on);
                }
                Log.e(TAG, "readMSG: " + surround);
                if (surround == 0) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_on);
                }
            }  else if (sectionValue == (byte) 0x84 && command == (byte) 0x06) {
                // Both equalizer commands store byte 5 as eq_now, which openDialog reads later.
                eq_now = DarkModeActivity.hexToInt(data[5]);
            } else if(sectionValue == (byte) 0x84 && command == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(data[5]);
            }
            // Mode reports use section 0x81. Modes 7 and 6 keep this screen and relabel it with
            // the mp3in or linein string and the matching icon; a report of 7, for example, shows
            // the aux drawable. Any other mode is stored as the activity result under "mode", but
            // the activity is not finished.
            if (sectionValue == (byte) 0x81 && command == (byte) 0x02) {
                int mode_now = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG1: " + mode_now);
                if (mode_now == 6 || mode_now == 7) {
                    if (mode_now == 7) {
                        mNavigation.setText(getText(R.string.mp3in));
                        icon.setImageResource(R.drawable.auxin_round_drawable);
                    } else if (mode_now == 6) {
                        mNavigation.setText(getText(R.string.linein));
                        icon.setImageResource(R.drawable.linein_round_drawable);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode_now);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (sectionValue == (byte) 0x81 && command == (byte) 0x03) {
                // Command 0x03 is handled exactly like 0x02.
                int mode_now = DarkModeActivity.hexToInt(data[5]);
                Log.e(TAG, "readMSG2: s" + mode_now);
                if (mode_now == 6 || mode_now == 7) {
                    if (mode_now == 7) {
                        mNavigation.setText(getText(R.string.mp3in));
                        icon.setImageResource(R.drawable.auxin_round_drawable);
                    } else if (mode_now == 6) {
                        mNavigation.setText(getText(R.string.linein));
                        icon.setImageResource(R.drawable.linein_round_drawable);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode_now);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }

        } catch (Exception e) {
        }

    }



    @Override
    public void onClick(View v) {
        // Each button sends one command. Its icon changes only when the device reports back
        // through readMSG.
        switch (v.getId()) {
            case R.id.btnMute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.bazzoke:
                // The shared Constans.BAZZOKE is reset to 0 before the bass command is sent.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.surround:
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                break;
        }
    }

    /**
     * Shows the XL2910 equalizer names in a dialog. The adapter receives one more than the last
     * reported index, which is 1 before any report.
     */
    public void openDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_equalizer);
        String[] equal_name = Constans.LIST_EQUALIZER_XL2910;
        EqualizerListAdapter dialogAdapter = new EqualizerListAdapter(dialog, equal_name, eq_now + 1);
        ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(dialogAdapter);
        dialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, TAG);
                break;
        }
        return true;
    }
}
