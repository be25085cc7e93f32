/*
 * Shows the tape-mode control screen for the XL2910 device. It decodes status messages from a
 * "sendingmessage" broadcast in readMSG, which updates the volume seek bar and the mute, bazzoke
 * and surround icons, stores the EQ index and reports mode changes as the activity result. Button,
 * popup menu and seek bar actions send commands through DarkModeActivity.sendmessage. The touch
 * listener and readMSG share flagVolume and volumeNow, so incoming volume reports don't move the
 * thumb while the user drags it. The receiver is registered in onCreateView and unregistered in
 * onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Tape;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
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

public class XL2910_TapeFragment_x extends Fragment implements View.OnClickListener {

    /**
     * Also passed as the sender tag on every sendmessage call.
     */
    private static String TAG = "XL2910_TapeFragment_x";
    private ImageButton btnMute,VolUp, VolDown, BtnBazz, BtnSurrond;
    private SeekBar SeekBarVol;
    private Button mNavigation;
    private ImageButton modeMenuButton;
    private ImageView icon;
    private FiraPopupMenu overflowMenu;
    private View view;
    /**
     * Last EQ index reported by the device; openDialog passes it on plus one.
     */
    private int eq_now;
    /**
     * Holds the last volume, whether reported or sent; during a drag it is compared so an
     * unchanged value is not sent again.
     */
    private int volumeNow;
    /**
     * False from touch-down until 500 ms after release; while false, reported volumes are stored
     * but do not move the seek bar.
     */
    private boolean flagVolume = true;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // The "databuff" byte array is the raw message handed to readMSG.
            byte[] b = intent.getByteArrayExtra("databuff");
            readMSG(b);
        }
    };

    /**
     * Byte 3 selects the message group, byte 4 the command, and the payload starts at byte 5. b
     * must hold at least five bytes, because b[3] and b[4] are read before the try block; any
     * exception raised inside the try is caught and ignored.
     */
    public void readMSG(byte[] b) {
        Log.e(TAG, DarkModeActivity.bytesToHex(b));

        byte MSG = b[3], COMMAND = b[4];
        try {
            if (MSG == (byte) 0x8B
                    && COMMAND == (byte) 0x05) {

                Log.e(TAG, "readMSG: sini");

                int currentMute = DarkModeActivity.hexToInt(b[5]); //Mute / Unmute
                int currentVolume = DarkModeActivity.hexToInt(b[6]); //Current volume

                // Stored even while the user is dragging, so a later MOVE event compares against
                // the device's value.
                this.volumeNow = currentVolume;

                if (flagVolume) {
                    SeekBarVol.setProgress(currentVolume);
                }

                // A mute value of 0 shows the volume_up icon; any other value shows ic_mute_off.
                if (currentMute == 0) {
                    btnMute.setImageResource(R.drawable.volume_up);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mute_off);
                }
            } else if (MSG == (byte) 0x8B
                    && COMMAND == (byte) 0x0B) {
                // Group 0x8B, command 0x0B carries the bazzoke state in b[5] and the surround
                // state in b[6].
                int bazzoke = DarkModeActivity.hexToInt(b[5]);
                int surround = DarkModeActivity.hexToInt(b[6]);

                Log.e(TAG, "readMSG Bassoke: " + bazzoke);
                Log.e(TAG, "readMSG Surround: " + surround);


                Log.e(TAG, "readMSG() returned: " + bazzoke);
                if (bazzoke == 0) {
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_off);
                } else {
                    BtnBazz.setImageResource(R.drawable.ic_bazzoke_on);
                }

                Log.e(TAG, "readMSG surr: " + surround);
                // Surround values other than 0 or 1 leave the icon unchanged.
                if (surround == 0) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_off);
                } else if (surround == 1) {
                    BtnSurrond.setImageResource(R.drawable.ic_surround_on);
                }

            } else if (MSG == (byte) 0x84
                    && COMMAND == (byte) 0x06 || MSG == (byte) 0x84
                    && COMMAND == (byte) 0x05) {
                // Reached for 0x84 with command 0x06 or 0x05; && binds tighter than ||, so each
                // pair is tested as a unit. The index is only stored here.
                int current_eq = DarkModeActivity.hexToInt(b[5]);

                eq_now = current_eq;
            }

            // Starts a separate if chain, but its group 0x81 differs from the groups above, so at
            // most one branch runs per message. For any mode except 21, the mode is set as the
            // activity result with code -1 under "mode", without finishing the activity: mode 5
            // yields mode=5, and mode 21 sets nothing.
            if (MSG == (byte) 0x81
                    && COMMAND == (byte) 0x02) {
                int mode = DarkModeActivity.hexToInt(b[5]);

                Log.e(TAG, "readMSG1: " + mode);

                if(mode != 21) {
                    Intent i=new Intent();
                    i.putExtra("mode",mode);
                    getActivity().setResult(-1,i);
                }
            } else if (MSG == (byte) 0x81
                    && COMMAND == (byte) 0x03) {
                int mode = DarkModeActivity.hexToInt(b[5]);
                Log.e(TAG, "readMSG2: s"+mode );
                if(mode != 21) {
                    Intent i=new Intent();
                    i.putExtra("mode",mode);
                    getActivity().setResult(-1,i);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Not exported, so only broadcasts from within this app reach readMSG.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        view = layoutInflater.inflate(R.layout.fragment_xl2910_nowplaying_tape, viewGroup, false);

        VolDown = view.findViewById(R.id.volume_down);
        VolUp = view.findViewById(R.id.volume_up);
        btnMute = view.findViewById(R.id.mute);
        SeekBarVol = view.findViewById(R.id.seekbar_volume);

        BtnBazz = view.findViewById(R.id.bazzoke);
        BtnSurrond = view.findViewById(R.id.surround);

        icon = view.findViewById(R.id.album_art);

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Converts 244 dp to pixels for the popup width; at a density of 2.0 this is 488
                // px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 244, getResources().getDisplayMetrics());
                overflowMenu = new FiraPopupMenu(view.getContext(), modeMenuButton, width);
                overflowMenu.addMenuItem(getString(R.string.change_device));
                overflowMenu.addMenuItem("Equalizer");
                overflowMenu.addMenuItem(getString(R.string.turn_off));
                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long itemId) {
                        // 0 resets currentMode, returns mode -1 and finishes the activity; 1 opens
                        // the EQ dialog; 2 sends selectMode(17) and pops this fragment off the
                        // back stack.
                        switch (position) {
                            case 0:
                                DarkModeActivity.currentMode = 0;
                                Intent i=new Intent();
                                i.putExtra("mode",-1);
                                getActivity().setResult(-1,i);
                                getActivity().finish();

                                break;
                            case 1:
                                openDialog();
                                break;
                            case 2:
                                DarkModeActivity.sendmessage(DarkModeActivity.selectMode(17), TAG);
                                getFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onMenuItemClick() {

                    }
                });
                overflowMenu.show();
            }
        });

        // These three buttons are handled by this fragment's onClick, which switches on the view
        // id.
        BtnBazz.setOnClickListener(this);
        BtnSurrond.setOnClickListener(this);

        btnMute.setOnClickListener(this);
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

        // Volume range is 0 to 30, and each value is sent as a char.
        SeekBarVol.setMax(30);

        // The touch listener runs before the SeekBar handles the event, so on MOVE the progress
        // still reflects earlier events. The delayed resend after UP sends the final position and
        // turns reported updates back on. Returning false lets the SeekBar process the touch and
        // move its thumb.
        SeekBarVol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) view).getProgress()) {
                            volumeNow = ((SeekBar) view).getProgress();

                            DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;

                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) ((SeekBar) view).getProgress()), TAG);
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
        // The popup exists only if the menu button was ever tapped.
        if (overflowMenu != null) {
            overflowMenu.dismiss();
        }
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // Each button sends one fixed command. The resulting state is shown only when readMSG gets
        // the device's reply. Bazzoke also sets Constans.BAZZOKE to 0 before sending.
        switch (view.getId()) {
            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute, TAG);
                break;
            case R.id.bazzoke:
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke, TAG);
                break;
            case R.id.surround:
                DarkModeActivity.sendmessage(Constants.surround, TAG);
                break;

        }
    }

    /**
     * Lists Constans.LIST_EQUALIZER_XL2910 in a dialog. eq_now + 1 is passed as the adapter's
     * third argument, so an eq_now of 2 passes 3. The dialog itself is also handed to the adapter.
     */
    public void openDialog() {

        final Dialog gDialog = new Dialog(getContext());
        gDialog.setContentView(R.layout.dialog_equalizer);

        EqualizerListAdapter adapter = new EqualizerListAdapter(gDialog, Constans.LIST_EQUALIZER_XL2910, eq_now + 1);
        ListView listView = gDialog.findViewById(R.id.list);
        listView.setAdapter(adapter);

        gDialog.show();
    }
}
