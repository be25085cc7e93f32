/*
 * Lets the user switch the device's karaoke mode and drag microphone and echo levels, and mirrors
 * the device's reported karaoke state on screen. onCreate binds the views, registers the
 * "sendingmessage" receiver and the A2DP BluetoothChangeStateListener, then sends karaoke_check so
 * the device reports its current state. Seek bar touches send level commands through
 * DarkModeActivity.sendmessage while dragging and once more after release. Replies are decoded by
 * readMSG, which sets the mode icon and both bars. A disconnect report closes the screen, and
 * onDestroy unregisters both receivers.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class PAS59_ListKaraokeActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private ImageButton butModeKaraoke;
    private SeekBar seekbar_mic, seekbar_echo;
    /**
     * Last levels sent while dragging. readMSG does not update them, so they hold the last touched
     * value, not the last reported one.
     */
    private int micNow, echoNow;
    private boolean flag = true;
    private static String TAG = PAS59_ListKaraokeActivity.class.getSimpleName();
    private ImageButton btnBack;
    BluetoothChangeStateListener listener;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_list_karaoke_pas59);

        butModeKaraoke = (ImageButton) findViewById(R.id.butModeKaraoke);
        seekbar_mic = (SeekBar) findViewById(R.id.seekbar_mic);
        seekbar_echo = (SeekBar) findViewById(R.id.seekbar_echo);
        btnBack = (ImageButton) findViewById(R.id.btn_back);

        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, filter2);

        // Requests the current mode and levels; the answer arrives later through broadcastReceiver
        // and is applied by readMSG.
        DarkModeActivity.sendmessage(Constants.karaoke_check, TAG);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        butModeKaraoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No local state changes here; the new mode icon appears only after the device's
                // reply reaches readMSG.
                DarkModeActivity.sendmessage(DarkModeActivity.setModeKaraoke(), TAG);
            }
        });

        seekbar_mic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flag = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // After release, waits 500 ms and resends the bar's progress, so the value
                        // the bar settled on is sent even if it equals micNow.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                // The (char) cast passes the int progress unchanged for bar
                                // values, so progress 12 becomes char 12.
                                DarkModeActivity.sendmessage(DarkModeActivity.setMicLevel((char) ((SeekBar) view).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Consecutive move events that leave progress unchanged send nothing, so a
                        // steady finger does not flood the device.
                        if (micNow != ((SeekBar) view).getProgress()) {
                            micNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setMicLevel((char) micNow), TAG);
                        }
                        break;
                    }
                }
                // Returning false lets the SeekBar handle the event itself after this listener, so
                // the bar still moves. Progress read above therefore reflects events before the
                // current one, which is why the delayed resend matters.
                return false;
            }
        });

        seekbar_echo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flag = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setEchoLevel((char) ((SeekBar) view).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (echoNow != ((SeekBar) view).getProgress()) {
                            echoNow = ((SeekBar) view).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setEchoLevel((char) echoNow), TAG);
                        }
                        break;
                    }
                }
                return false;
            }
        });

    }

    public void readMSG(byte[] msg) {
        // Five bytes cover the header checks; the mode and level bytes are read only after the
        // next check confirms at least eight bytes.
        if (msg == null || msg.length < 5) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(msg));

        byte type = msg[3];
        byte code = msg[4];
        // Matches a reply with msg[3] of -117 (bytes are signed) and msg[4] of 20 that carries
        // mode, mic and echo in msg[5] to msg[7].
        if(type == -117 && code == 20 && msg.length > 7)
        {
            int karaokeMode = DarkModeActivity.hexToInt(msg[5]);
            int micLevel = DarkModeActivity.hexToInt(msg[6]);
            int echoLevel = DarkModeActivity.hexToInt(msg[7]);
            Log.e(TAG, "readMSG: "+ karaokeMode);
            Log.e(TAG, "readMSG: "+ micLevel);
            Log.e(TAG, "readMSG: "+ echoLevel);

            // Modes 0 to 7 each select an icon; any other value leaves the current icon.
            switch (karaokeMode)
            {
                case 0:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_avcr); break;
                case 1:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_avcl); break;
                case 2:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_mpxl); break;
                case 3:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_mpxr); break;
                case 4:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_mixmono); break;
                case 5:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_stereo); break;
                case 6:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_monol); break;
                case 7:  butModeKaraoke.setImageResource(R.drawable.ic_karoke_monor); break;
            }

            // setProgress clamps to the bar's range and does not fire the touch listeners, so
            // applying a reported level sends nothing back to the device.
            seekbar_mic.setProgress(micLevel);
            seekbar_echo.setProgress(echoLevel);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes each receiver registered in onCreate exactly once.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String status) {
        Log.e(TAG, "onBluetoothChangeState: "+ status );
        if(status.equals("disconnected")){
            finish();
        }
    }
}
