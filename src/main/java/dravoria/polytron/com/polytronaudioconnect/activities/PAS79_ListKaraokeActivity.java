/*
 * Shows a karaoke screen that both displays and changes a connected speaker's karaoke mode and
 * echo level, using messages passed to DarkModeActivity.sendmessage. onCreate registers a receiver
 * for "sendingmessage" broadcasts and an A2DP connection-state listener, then asks for the current
 * karaoke status with Constants.karaoke_check. Replies arrive through readMSG, which sets the mode
 * icon and the echo seek bar. The mode button and the seek bar send commands to the device. The
 * screen closes on the back button or when the listener reports "disconnected", and onDestroy
 * unregisters both receivers that onCreate registered.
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

public class PAS79_ListKaraokeActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    private static String TAG = PAS79_ListKaraokeActivity.class.getSimpleName();
    private ImageButton btnBack, butModeKaraoke;
    private SeekBar seekbar_echo;
    private int echoNow;
    private boolean flag = true;
    BluetoothChangeStateListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_karaoke_pas79);
        butModeKaraoke = findViewById(R.id.butModeKaraoke);
        seekbar_echo = findViewById(R.id.seekbar_echo);
        btnBack = findViewById(R.id.btn_back);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Registered as not exported, so other apps cannot deliver broadcasts to it; each one it
        // receives is handed to readMSG.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter1 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, intentFilter1);

        // The status request goes out only after the receiver is registered, so the device's reply
        // can reach readMSG.
        DarkModeActivity.sendmessage(Constants.karaoke_check, TAG);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        butModeKaraoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is not changed here; it changes only when the device's status reply
                // comes back through readMSG.
                DarkModeActivity.sendmessage(DarkModeActivity.setModeKaraoke(), TAG);
            }
        });

        // The OnTouchListener runs before the SeekBar's own touch handling, so a progress value
        // read on a move event reflects the previous event. That is why the final value is sent
        // again after release.
        seekbar_echo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only a changed value is sent, so small finger movements that leave the
                        // progress the same send nothing. The int progress is cast to char for
                        // setEchoLevel.
                        if(echoNow!= ( (SeekBar)v).getProgress()){
                            echoNow = ((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setEchoLevel((char) (echoNow)), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Half a second after release, flag is set back to true and the final
                        // progress is sent once more. The Handler is created on the UI thread, so
                        // run() also executes there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setEchoLevel((char) ((SeekBar)v).getProgress()), TAG);

                            }
                        }, 500);

                        break;
                }
                // Returning false leaves the event unconsumed, so the SeekBar still moves its
                // thumb and updates its progress.
                return false;
            }
        });
    }



    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] databuff = intent.getByteArrayExtra("databuff");
            readMSG(databuff);
        }
    };


    public void readMSG(byte[] data) {
        // The data is null when the intent has no "databuff" extra. At least five bytes are needed
        // to read indices 3 and 4.
        if (data == null || data.length < 5) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        byte byte2 = data[3];
        byte byte3 = data[4];
        // karaoke status: mode at index 5, echo level at index 7
        if (byte2 == (byte) 0x8B && byte3 == (byte) 0x14 && data.length > 7) {
            // The length check above guarantees that index 7 exists. For example, a reply with
            // 0x8B and 0x14 at indices 3 and 4 shows ic_karoke_on when hexToInt returns 1 for
            // index 5.
            int pro = DarkModeActivity.hexToInt(data[5]);
            int pro2 = DarkModeActivity.hexToInt(data[7]);
            Log.e(TAG, "readMSG: "+pro);
            Log.e(TAG, "readMSG: "+pro2);
            // Mode values other than 0 and 1 leave the icon as it was.
            switch (pro){
                case 0 :
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_off);
                    break;
                case  1:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_on);
                    break;
            }
            // The SeekBar clamps the value to its own range.
            seekbar_echo.setProgress(pro2);
        }


    }



    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate must be released here. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );
        // Any other state is only logged, and the screen stays open.
        if (state.equals("disconnected")){
            finish();
        }
    }
}
