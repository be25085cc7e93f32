/*
 * Drives the AUX-in now-playing screen. It listens for "sendingmessage" broadcasts that carry a
 * device frame in the "databuff" byte array. readMSG decodes each frame to update the volume bar,
 * the mute icon, the bazzoke icon and the light button, and stores mode changes as the activity
 * result. User actions go the other way: each becomes a byte command passed to
 * DarkModeActivity.sendmessage, tagged with CT_AUX_IN. The receiver is registered when the view is
 * created and unregistered in onDestroy, and flagVolume is shared between the seek bar's touch
 * listener and readMSG.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.AuxIn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import co.ralrozo.framework.FiraPopupMenu;

public class AuxInFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Serves as the log tag and as the sender tag passed with every outgoing command.
     */
    private static String CT_AUX_IN = "AuxInFragment";

    private ImageButton btnBack;
    private ImageButton btnPopupMenu;
    private ImageButton btnBazzoke;
    private ImageButton btnLight;
    private View view;
    private TextView txtSourceMode;
    private ImageView imvAlbumArt;
    private ImageButton btnVolDown;
    private ImageButton btnVolUp;
    private ImageButton btnMute;
    private SeekBar seekBarVol;
    /**
     * Holds the last seek bar value sent during a drag; each move is compared against it, so a
     * position that hasn't changed sends nothing.
     */
    private int volumeNow;
    /**
     * True while incoming volume reports may set the seek bar. It is cleared on touch down and set
     * again 500 ms after touch up.
     */
    private boolean flagVolume=true;

    private FiraPopupMenu firaPopupMenu;

    /**
     * Runs for every "sendingmessage" broadcast. The "title" extra is only logged, and the raw
     * frame in "databuff" is handed to readMSG.
     */
    private BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String message = intent.getStringExtra("title");
            Log.e("USB","onReceive: "+message);

            byte[] msg= intent.getByteArrayExtra("databuff");
            readMSG(msg);
        }
    };

    /**
     * Dispatches on the byte pair at indexes 3 and 4 and reads its values from indexes 5 and 6. A
     * null frame or one shorter than five bytes is dropped before any index is read. The volume
     * and bazzoke branches exclude each other, while the mode branches below are tested
     * independently of them. Any exception thrown while decoding is caught and ignored, so the
     * rest of that frame has no effect.
     */
    public void readMSG(byte[] msg){
        if (msg == null || msg.length < 5) {
            return;
        }
        byte message1=msg[3];
        byte message2=msg[4];
        try {
            {

                // For a volume report, the volume byte sets the seek bar only when no drag is in
                // progress. The mute byte always updates the icon, and zero shows the unmuted
                // icon.
                if(message1 == (byte) 0x8B && message2 == (byte) 0x05){
                    int mute = DarkModeActivity.hexToInt(msg[5]);
                    int volume = DarkModeActivity.hexToInt(msg[6]);
                    if(flagVolume){
                        seekBarVol.setProgress(volume);
                    }
                    if(mute == 0x00){
                        btnMute.setImageResource(R.drawable.ic_volume);
                    } else {
                        btnMute.setImageResource(R.drawable.ic_volume_off);
                    }
                }

                else if(message1 == (byte) 0x8B && message2 == (byte) 0x0B){
                    int bassoke = DarkModeActivity.hexToInt(msg[5]);
                    int light = DarkModeActivity.hexToInt(msg[6]);
                    // substring(0,3) throws for a name shorter than three characters. The catch
                    // below then takes it, and the rest of the frame, including the light update,
                    // is skipped.
                    if(Constans.DEVICE_NAME.substring(0,3).equals("PMA")){
                        // With software type "A", the icon follows the reported value directly.
                        if(Constans.SOFTWARE_TYPE.equals("A")){
                            Log.e(CT_AUX_IN, "readMSG() returned: " + bassoke);
                            if (bassoke==0){
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                            }else{
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                            }
                        } else {
                            // Otherwise a change in the reported state clears BAZZOKE and records
                            // the new state. The icon shows off only when both the report and
                            // BAZZOKE are zero. For example, with LAST_STATUS_BAZZOKE at 1 and a
                            // report of 0, BAZZOKE becomes 0 and the icon turns off. If the report
                            // stays at 0 while BAZZOKE is nonzero, the icon shows on.
                            if (bassoke != Constans.LAST_STATUS_BAZZOKE) {
                                Constans.BAZZOKE = 0;
                                Constans.LAST_STATUS_BAZZOKE = bassoke;
                            }

                            if (bassoke == 0 && Constans.BAZZOKE == 0) {
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_off);
                            } else {
                                btnBazzoke.setImageResource(R.drawable.ic_bazzoke_on);
                            }
                        }
                    } else if (Constans.DEVICE_NAME.substring(0,3).equals("PAS") ){
                    }
                    // For every device prefix, including PAS, whose branch does nothing else, the
                    // light value goes to Constans.changeBgLight to restyle the light button.
                    Constans.changeBgLight(btnLight,light);
                }

                // A mode report, with 0x02 or 0x03 at index 4, stores any mode other than 0x07 as
                // an OK result with a "mode" extra. The activity is not finished here, so the
                // result is only delivered when it later finishes.
                if(message1 == (byte) 0x81 && message2 == (byte) 0x02){
                    int mode = DarkModeActivity.hexToInt(msg[5]);
                    Log.e(CT_AUX_IN, "readMSG1: "+mode);
                    if(mode != 0x07){
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mode",mode);
                        getActivity().setResult(Activity.RESULT_OK,returnIntent);
                    }
                } else if (message1 == (byte) 0x81 && message2 == (byte) 0x03) {
                    int mode = DarkModeActivity.hexToInt(msg[5]);
                    Log.e(CT_AUX_IN, "readMSG2: "+mode);

                    if (mode != 0x07) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("mode", mode);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    }
                }
            }
        }catch (Exception e){

        }

    }



    /**
     * Registers the frame receiver before inflating the layout and wiring the controls; the
     * matching unregister is in onDestroy. On API 33 and later the receiver is registered as not
     * exported, so broadcasts from other apps don't reach it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendingmessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
        view = inflater.inflate(R.layout.fragment_nowplaying_linein_auxin,container,false);
        btnVolDown=view.findViewById(R.id.volume_down);
        btnVolUp=view.findViewById(R.id.volume_up);
        btnMute=view.findViewById(R.id.mute);
        seekBarVol= view.findViewById(R.id.seekbar_volume);
        btnBazzoke=view.findViewById(R.id.bazzoke);
        btnLight=view.findViewById(R.id.light);
        imvAlbumArt= view.findViewById(R.id.album_art);
        txtSourceMode= view.findViewById(R.id.source_mode);
        // Only the PMA9310 hides the light button, and the name comparison ignores case.
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PMA9310")){
            btnLight.setVisibility(View.GONE);
        }
        btnBack = view.findViewById(R.id.btn_back);

        txtSourceMode.setText(getActivity().getResources().getString(R.string.source_auxin));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack and plays the slide-out animation.
                getFragmentManager().popBackStack();
                getActivity().overridePendingTransition(0,R.anim.fragment_visible_to_right);
            }
        });
        btnPopupMenu = view.findViewById(R.id.btn_popup_menu);
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point pt = new Point();
                display.getSize(pt);

                // The popup width is 244 dp converted to pixels for the screen density, e.g. 488
                // px at a density of 2.0.
                int whichPx = 244;
                float dip = whichPx;
                Resources r = getResources();
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
                firaPopupMenu = new FiraPopupMenu(v.getContext(), btnPopupMenu,px);
                firaPopupMenu.addMenuItem(getString(R.string.change_device));
                firaPopupMenu.addMenuItem(getString(R.string.turn_off));
                firaPopupMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id) {
                        switch (position) {
                            case 0:
                                // "Change device" resets DarkModeActivity.currentMode, returns
                                // mode -1 as the result and finishes the whole activity rather
                                // than just this fragment.
                                DarkModeActivity.currentMode = 0x00;
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.fragment_visible_to_right);
                                break;
                            case 1:
                                // The second item sends the frame built by selectMode(0x11) and
                                // then pops this screen.
                                byte[] sendpower= DarkModeActivity.selectMode(0x11);
                                DarkModeActivity.sendmessage(sendpower,CT_AUX_IN);
                                getFragmentManager().popBackStack();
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

        // Bazzoke, light and mute share this fragment's onClick, and the light button also takes
        // long presses.
        btnBazzoke.setOnClickListener(this);
        btnLight.setOnClickListener(this);
        btnLight.setOnLongClickListener(this);
        btnMute.setOnClickListener(this);

        btnVolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each volume button sends a fixed command, and the resulting level comes back
                // later in a volume report frame.
                DarkModeActivity.sendmessage(Constants.voldown,CT_AUX_IN);
            }
        });

        btnVolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.volup,CT_AUX_IN);
            }
        });

        // Progress runs from 0 to 30. readMSG sets it directly from the reported volume byte, and
        // the value is sent back through setVolume as a char.
        seekBarVol.setMax(30);
        seekBarVol.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While the finger is down, incoming volume reports are ignored, so the
                        // bar doesn't jump under the user's finger.
                        flagVolume=false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // After release and a 500 ms delay, reports are allowed again and the
                        // final position is sent once more, so the device ends at the value the
                        // bar shows.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                flagVolume=true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char)((SeekBar)v).getProgress()),CT_AUX_IN);
                            }
                        }, 500);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // During a drag a command goes out only when the position has changed
                        // since the last one sent. For example, 12 to 12 sends nothing, while 12
                        // to 13 sends setVolume(13).
                        if (volumeNow!=((SeekBar)v).getProgress()){
                            {
                                volumeNow = ((SeekBar) v).getProgress();
                                DarkModeActivity.sendmessage(DarkModeActivity.setVolume((char) volumeNow), CT_AUX_IN);
                            }
                        }
                        break;
                }
                // Returning false lets the SeekBar still process the touch and move its thumb.
                return false;
            }
        });
        return view;
    }

    /**
     * Dismisses an open popup so it doesn't outlive the fragment, then removes the receiver
     * registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firaPopupMenu != null) {
            firaPopupMenu.dismiss();
        }
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bazzoke:
                // Pressing bazzoke clears BAZZOKE before sending the toggle, so the icon is
                // decided by the next status report.
                Constans.BAZZOKE = 0;
                DarkModeActivity.sendmessage(Constants.bazzoke,CT_AUX_IN);
                break;

            case R.id.light:
                DarkModeActivity.sendmessage(Constants.next_color,CT_AUX_IN);
                break;

            case R.id.mute:
                DarkModeActivity.sendmessage(Constants.mute,CT_AUX_IN);
                break;
        }
    }

    /**
     * A long press on the light button sends the random-colour command. Returning true consumes
     * the event, so the short-press next-colour command is not also sent.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.light:
                DarkModeActivity.sendmessage(Constants.random_color,CT_AUX_IN);
                break;
        }
        return true;
    }
}
