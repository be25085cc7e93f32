/*
 * Runs a line-in playback screen whose artwork is always the line-in drawable. Volume buttons, a
 * 0..30 volume drag, mute and an overflow menu send commands through DarkModeActivity.sendmessage.
 * Reports arrive as "sendingmessage" broadcasts, and readMSG decodes them to refresh the volume
 * bar and mute icon. flagVolume, which the touch handler sets, decides whether reported volume
 * moves the bar. Any reported mode other than 6 is stored as the activity result.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.LineIn;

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
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class XPAS_PRO15_LineInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    View view;
    private ImageButton VolDown;
    private ImageButton VolUp;
    private ImageButton btnMute;
    /**
     * This tag goes with every command sent from this screen and labels its log lines.
     */
    private static String CT_LINE_IN = "LineInFragment";
    private ImageButton modeMenuButton;
    private FiraPopupMenu overflowMenu;
    ImageView icon;
    /**
     * volumeNow is written only by the drag handler and holds the last volume it sent. eq_now
     * holds the last reported equalizer index.
     */
    int volumeNow, eq_now;
    /**
     * While false, volume reports leave the seek bar alone. The touch handler clears it on press
     * and sets it again 500 ms after release.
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
        view= inflater.inflate(R.layout.fragment_xpas_pro15_nowplaying_lineauxoptic_in, container, false);

        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);
        icon = view.findViewById(R.id.album_art);
        // The artwork is fixed whatever the title is. The title only labels the navigation button.
        icon.setImageResource(R.drawable.linein_round_drawable);
        mNavigation = view.findViewById(R.id.nav_button);
        mNavigation.setText(DarkModeActivity.title);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The menu is rebuilt on every tap at 244 dp, converted to pixels. The newest
                // instance is kept in overflowMenu so onDestroy can dismiss it.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice, getString(R.string.change_device));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString(R.string.equalizer_lower));
                overflowMenu.addMenuItem(R.drawable.ic_power, getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0: {
                                // Change device resets the shared current mode to 0, returns a
                                // "mode" of -1 as the activity result and finishes the activity.
                                DarkModeActivity.currentMode = 0;
                                Intent intent = new Intent();
                                intent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                break;
                            }
                            case 1: {
                                // The equalizer item opens ListEqualizerActivity for a result with
                                // request code 1 instead of a dialog.
                                Intent i = new Intent(getContext(), ListEqualizerActivity.class);
                                startActivityForResult(i, 1);
                                break;
                            }
                            case 2: {
                                // Turn off sends the mode-17 command and then leaves this screen.
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), CT_LINE_IN);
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
        btnMute.setOnClickListener(this);
        // The volume buttons send single step commands. The bar moves only when the device reports
        // the new level back.
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.voldown, CT_LINE_IN);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup, CT_LINE_IN);
            }
        });

        // Limits the bar to 0..30, so every value cast to char for setVolume stays in that range.
        SeekBarVol.setMax(30);
        // Returning false lets the SeekBar run its own touch handling after this listener. The
        // progress read here is therefore the value from the previous event, and the final
        // position is sent again after release.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // hold off device volume updates while the user drags
                        flagVolume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // readMSG never writes volumeNow, so the first move after opening sends
                        // the current position even if the device reported that same level. For
                        // example, a drag starting at 15 sends 15.
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_LINE_IN);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Half a second after release, reports may move the bar again and the
                        // bar's final progress is sent. Reports inside that half second leave the
                        // thumb where the user put it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) v).getProgress()), CT_LINE_IN);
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

            // Only the "databuff" bytes are decoded. The "title" extra is only logged.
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
        Log.e("EQUALIZER", DarkModeActivity.bytesToHex(data));
        // bytes 3 and 4 hold the section and command of the device message
        byte sectionValue = data[3];
        byte command = data[4];

        // A message with no byte 5 or 6 throws when those bytes are read below. The empty catch
        // drops it, and any other exception, and keeps UI changes already made.
        try {
            if (sectionValue == (byte) 0x8B && command == (byte) 0x05) {
                // Volume report: byte 5 is the mute state and byte 6 the level. The bar moves only
                // when no drag holds it. Mute 0 shows the volume-up icon, and any other value
                // shows mute-off.
                int Mute = DarkModeActivity.hexToInt(data[5]);
                int vol = DarkModeActivity.hexToInt(data[6]);
                if (flagVolume) {
                    SeekBarVol.setProgress(vol);
                }
                Log.e(CT_LINE_IN, "Mute : " + Mute);
                if (Mute == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (sectionValue == (byte) 0x8B && command == (byte) 0x0B) {
                // Effects reports are only logged, because this screen shows no controls for them.
                int bazzoke = DarkModeActivity.hexToInt(data[5]);
                int light = DarkModeActivity.hexToInt(data[6]);
                Log.e(CT_LINE_IN, "readMSG Bassoke: " + bazzoke);
                Log.e(CT_LINE_IN, "readMSG Light: " + light);
            } else if (sectionValue == (byte) 0x84 && command == (byte) 0x06 || command == (byte) 0x05) {
                eq_now = DarkModeActivity.hexToInt(data[5]);
            }
            // A mode report of 6 leaves the screen as it is. Any other value, 7 for example, is
            // stored as the activity result under "mode" without finishing the activity.
            if (sectionValue == (byte) 0x81 && command == (byte) 0x02) {
                int mode_now = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_LINE_IN, "readMSG1: " + mode_now);
                if (mode_now != 6) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", mode_now);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            } else if (sectionValue == (byte) 0x81 && command == (byte) 0x03) {
                // Command 0x03 is handled exactly like 0x02.
                int mode_now = DarkModeActivity.hexToInt(data[5]);
                Log.e(CT_LINE_IN, "readMSG2: s" + mode_now);
                if (mode_now != 6) {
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
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color, CT_LINE_IN);
                break;
            // The mute icon is not changed here. It updates when the device's volume report
            // arrives in readMSG.
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, CT_LINE_IN);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color, CT_LINE_IN);
                break;
        }
        return true;
    }
}
