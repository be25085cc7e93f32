/*
 * Runs the line-in now-playing screen with volume, mute and lighting controls for the connected
 * device. Taps and seekbar drags become commands through the shared sendmessage helper, and the
 * device's replies come back as "sendingmessage" broadcasts that readMSG decodes into the seekbar
 * position, the mute icon, the light button's look and the activity's result. flagVolume links the
 * two paths: it stays false while the user's finger is on the seekbar, so incoming volume reports
 * do not move it under the finger. The receiver is registered in onCreateView and unregistered in
 * onDestroy.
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
import dravoria.polytron.com.polytronaudioconnect.activities.ListEqualizerActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ListKaraokeActivity;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;

import co.ralrozo.framework.FiraPopupMenu;

import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.bytesToHex;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.currentMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.hexToInt;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.selectMode;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.sendmessage;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.setVolume;
import static dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity.title;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.mute;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.next_color;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.random_color;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.voldown;
import static dravoria.polytron.com.polytronaudioconnect.utils.Constants.volup;

public class PAS2A15_LineInFragment_x extends Fragment implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Tag used by the log calls in this class.
     */
    private static String CT_LINE_IN = "LineInFragment";
    private View view;
    private SeekBar SeekBarVol;
    private ImageButton BtnLight, btnMute, VolDown, VolUp;
    private Button mNavigation;
    /**
     * Last seekbar value sent while dragging; ACTION_MOVE compares against it so one command goes
     * out per change of value, not per touch event.
     */
    private int volumeNow;
    private ImageButton
            modeMenuButton;
    private FiraPopupMenu overflowMenu;
    private int eq_now;
    /**
     * False from the moment a finger touches the seekbar until 500 ms after it lifts; while false,
     * readMSG leaves the seekbar's progress alone.
     */
    private boolean flagVolume = true;
    private ImageView icon;

    /**
     * Forwards the "databuff" extra to readMSG; a missing extra arrives as null and is dropped by
     * its guard.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            readMSG(intent.getByteArrayExtra("databuff"));
        }

    };

    /**
     * Decodes one frame: byte 3 is the response group, byte 4 the code, and values start at index
     * 5. Frames shorter than five bytes are dropped, and any later exception, such as a missing
     * byte 5 or 6, is swallowed by the catch.
     */
    public void readMSG(byte[] readMsg)
    {
        if (readMsg == null || readMsg.length < 5) {
            return;
        }
        Log.e("EQUALIZER", bytesToHex(readMsg));
        byte msgResponse = readMsg[3];
        byte msgResponseCode = readMsg[4];
        try {
            int stat1;
            int stat2;
            // Byte 5 is read as the mute state and byte 6 as the volume; the volume reaches the
            // seekbar only when flagVolume is true, and a mute value of 0 shows the volume_up icon
            // while any other value shows the mute-off icon.
            if(msgResponse == (byte)0x8B && msgResponseCode == (byte)0x05)
            {
                int MuteState = hexToInt( readMsg[5] );
                stat2 = hexToInt( readMsg[6] );
                if(flagVolume){
                    SeekBarVol.setProgress( stat2 );
                }
                Log.e(CT_LINE_IN,"Mute : "+MuteState);
                if(MuteState==0)
                    btnMute.setImageResource(R.drawable.volume_up);
                else
                    btnMute.setImageResource(R.drawable.ic_mute_off);
            }
            else if(msgResponse == (byte)0x8B && msgResponseCode == (byte)0x0B)
            {
                int Bassoke = hexToInt(readMsg[5]);
                int lighting = hexToInt(readMsg[6]);
                Log.e(CT_LINE_IN, "readMSG Bassoke: "+Bassoke);
                Log.e( CT_LINE_IN, "readMSG Light: "+lighting );

                Constans.changeBgLight(BtnLight, lighting);
            }
            else if(msgResponse == (byte)0x84 && msgResponseCode == (byte)0x06 || msgResponseCode == (byte)0x05)
            {stat1 = hexToInt(readMsg[5]);
                eq_now = stat1;
                // data balik sebagai informasi eq
            }

            // Mode reports with code 0x02 or 0x03 are handled alike: any mode other than 6 becomes
            // the "mode" extra of an OK result, delivered to the caller when the activity
            // finishes.
            if(msgResponse == (byte)0x81 && msgResponseCode == (byte)0x02){
                int mode = hexToInt(readMsg[5]);
                Log.e(CT_LINE_IN, "readMSG1: "+mode);
                if(mode != 0x06){
                    Intent ret = new Intent();
                    // data balik sebagai informasi mode
                    ret.putExtra("mode", mode);
                    // getActivity returns null once the fragment is detached; the resulting
                    // exception is caught by the catch below.
                    getActivity().setResult(Activity.RESULT_OK, ret);
                }
            }else if(msgResponse == (byte)0x81 && msgResponseCode == (byte)0x03){
                int mode = hexToInt(readMsg[5]);
                Log.e(CT_LINE_IN, "readMSG2: s"+mode);
                if(mode != 0x06){
                    Intent ret = new Intent();
                    // data balik sebagai informasi mode
                    ret.putExtra("mode", mode);
                    getActivity().setResult(Activity.RESULT_OK, ret);
                }
            }
        }catch (Exception e){}
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        IntentFilter filter = new IntentFilter( "sendingmessage" );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // The receiver is registered as not exported through ContextCompat, which handles API
            // levels on both sides of TIRAMISU.
            ContextCompat.registerReceiver( requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED );
        }else {
            ContextCompat.registerReceiver( requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED );
        }
        // Inflate the layout for this fragment
        view = inflater.inflate( R.layout.fragment_pas2a15_nowplaying_linein_auxin, container, false );

        VolDown = (ImageButton) view.findViewById( R.id.volume_down );
        VolUp = (ImageButton) view.findViewById( R.id.volume_up );

        btnMute = (ImageButton) view.findViewById( R.id.mute );

        SeekBarVol = (SeekBar) view.findViewById( R.id.seekbar_volume );

        BtnLight = (ImageButton) view.findViewById( R.id.light );

        icon = (ImageView) view.findViewById(R.id.album_art);
        icon.setImageResource(R.drawable.linein_round_drawable);

        mNavigation = (Button) view.findViewById( R.id.nav_button ) ;
        // The label is read from the shared title field in DarkModeActivity when the view is
        // created.
        mNavigation.setText(title);
        mNavigation.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Back navigation only pops this fragment and, unlike the change-device item,
                // leaves the activity result untouched.
                getFragmentManager().popBackStack();
            }
        });

        modeMenuButton = (ImageButton) view.findViewById(R.id.btn_popup_menu);
        modeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int menuWidth = 244;
                // The menu width is a fixed 244 dp converted to pixels for the current density,
                // e.g. 732 px at density 3.0.
                menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, menuWidth, getResources().getDisplayMetrics());

                // A new menu is built on every tap and kept in overflowMenu so onDestroy can
                // dismiss the latest one.
                overflowMenu = new FiraPopupMenu(v.getContext(), modeMenuButton, menuWidth);
                overflowMenu.addMenuItem(R.drawable.ic_changedevice,  getString( R.string.change_device ));
                overflowMenu.addMenuItem(R.drawable.ic_equalizer_black, getString( R.string.equalizer_lower ));
                overflowMenu.addMenuItem(R.drawable.ic_karaoke,  getString( R.string.karaoke_lower ));
                overflowMenu.addMenuItem(R.drawable.ic_power,  getString( R.string.turn_off ));

                overflowMenu.setOnFiraPopupMenuItemClickListener(new FiraPopupMenu.OnFiraPopupMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, long id)
                    {
                        switch (position) {
                            case 0:
                                // Change device resets currentMode and finishes the whole activity
                                // with an OK result whose "mode" extra is -1.
                                currentMode = 0 ;
                                Intent ret = new Intent();
                                ret.putExtra("mode", -1);
                                getActivity().setResult(Activity.RESULT_OK, ret);
                                getActivity().finish();
                                break;
                            case 1:
                                // The equalizer and karaoke lists are opened with the same request
                                // code 1.
                                Intent intent = new Intent(getContext(), ListEqualizerActivity.class);
                                startActivityForResult(intent, 1);
                                break;
                            case 2:
                                Intent intent1 = new Intent(getContext(), ListKaraokeActivity.class);
                                startActivityForResult(intent1, 1);
                                break;
                            case 3:

                                // Sends the command built by selectMode(0x11), then leaves this
                                // screen by popping the fragment.
                                sendmessage(selectMode(0x11), CT_LINE_IN);
                                getFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onMenuItemClick() {}
                });

                overflowMenu.show();
            }
        });


        // The light button's tap and long press go through this class's onClick and onLongClick,
        // sending next_color and random_color.
        BtnLight.setOnClickListener(this);
        BtnLight.setOnLongClickListener(this);

        btnMute.setOnClickListener(this);

        // The volume step buttons send fixed commands; the seekbar moves only when the device's
        // reply reaches readMSG.
        VolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(voldown, CT_LINE_IN);
            }
        });

        VolUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmessage(volup, CT_LINE_IN);
            }
        });

        // Range 0 to 30; the progress is cast to char for setVolume, so a progress of 30 is sent
        // as char 30.
        SeekBarVol.setMax(30);

        SeekBarVol.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch( View v, MotionEvent event )  {
                // ACTION_DOWN pauses device updates, ACTION_MOVE sends each new value once, and
                // ACTION_UP sends the final value 500 ms later and re-enables updates. Example:
                // dragging from 10 to 13 sends one command per distinct progress seen, then 13
                // again 500 ms after release.
                switch (event.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        flagVolume = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The runnable reads the progress when it runs, so the value sent is the
                        // one 500 ms after lift, and flagVolume is set back to true at that same
                        // moment.
                        new Handler().postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                flagVolume = true;
                                sendmessage(setVolume((char) ((SeekBar) v).getProgress()), CT_LINE_IN);
                            }
                        },500 );
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (volumeNow != ((SeekBar) v).getProgress()) {
                            volumeNow = ((SeekBar) v).getProgress();
                            sendmessage(setVolume((char) volumeNow), CT_LINE_IN);
                        }
                        break;
                }
                // Returning false lets the SeekBar still handle the touch itself, so its progress
                // follows the drag and getProgress reflects it.
                return false;
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses the menu only if one was ever opened, so it does not outlive the fragment.
        if(overflowMenu!=null){
            overflowMenu.dismiss();
        }

        super.onDestroy();
        // Unregistering through requireContext needs the fragment still attached at this point,
        // and it must use the same receiver instance that onCreateView registered.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick( View view )
    {
        // Handles the mute and light buttons, which register this class as their click listener;
        // the mute icon changes only when the device's reply reaches readMSG.
        int id = view.getId();

        switch ( id )
        {

            case R.id.mute:
                sendmessage(mute, CT_LINE_IN);
                break;
            case R.id.light:
                sendmessage(next_color, CT_LINE_IN);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the light button sends random_color; returning true for every view
        // consumes the long press, so no click follows it.
        int id = view.getId();
        switch (id)
        {
            case R.id.light:
                sendmessage(random_color, CT_LINE_IN);
                break;
        }
        return true;
    }
}
