/*
 * Shows the connected device's guitar level and sends changes to it. onCreate inflates the guitar
 * layout only when Constans.DEVICE_NAME is PPS10L, requests the current level with
 * Constants.slave_get_guitar_lv, and wires the slider and the back and home buttons. Replies
 * arrive as "sendingmessage" broadcasts whose "databuff" bytes go to readMSG, which moves the
 * slider. The receivers exist only between onStart and onStop, and an A2DP disconnect closes the
 * screen.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class GuitarActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    private static final String TAG = "GuitarActivity";
    private ImageButton btnBack, btnHome;
    /**
     * Shared by the slider handler and readMSG. It holds either the last level sent during a drag
     * or the last level the device reported.
     */
    private int guitar_vol;
    private SeekBar seekbarGuitarLevel;
    /**
     * A new instance is created in each onStart, and onStop unregisters that same instance.
     */
    BluetoothChangeStateListener listener;
    private boolean flag = true;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] dataBuffer = intent.getByteArrayExtra("databuff");
            readMSG(dataBuffer);
        }
    };

    @Override
    protected void onStart() {
        Log.e("TAN", "mip onStart: guitaractivity");
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        listener = new BluetoothChangeStateListener(this);

        IntentFilter intentFilterActionS = new IntentFilter("android.bluetooth.a2dp.profile.action" +
                ".CONNECTION_STATE_CHANGED");
        // From API 33 the export flag is passed explicitly. The in-app data receiver is not
        // exported, while the A2DP connection-state receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver,
                    intentFilter, RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(), listener,
                    intentFilterActionS, RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
            getApplicationContext().registerReceiver(listener, intentFilterActionS);
        }
        super.onStart();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate name: "+Constans.DEVICE_NAME+"mcu : "+Constans.MCU );
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")){
            setContentView(R.layout.activity_guitar_level_8l22);
        }
        btnBack = findViewById(R.id.btn_back);
        btnHome = findViewById(R.id.btn_home);
        // Home returns RESULT_OK (-1) with "gohome" set to true, then plays only the exit
        // animation.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                setResult(-1, intent);
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekbarGuitarLevel = findViewById(R.id.seekbar_guitar_level);
        // The reply to this request is handled by readMSG, but only once onStart has registered
        // the receiver.
        DarkModeActivity.sendmessage(Constants.slave_get_guitar_lv, TAG);
        Log.e("Karaoke Check", Constants.karaoke_check.toString());
        // Returns false so the SeekBar still moves its thumb. Unlike the equalizer sliders, every
        // move event sends a message, even when the level has not changed. The listener runs
        // before the SeekBar handles the event, so the level read here lags one event behind. For
        // that reason the final level is sent again 500 ms after touch-up.
        seekbarGuitarLevel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        guitar_vol = seekbarGuitarLevel.getProgress();
                        byte[] msg = DarkModeActivity.setGuitarLevel((char) guitar_vol);
                        DarkModeActivity.sendmessage(msg, TAG);
                        break;

                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                byte[] msg = DarkModeActivity.setGuitarLevel((char) seekbarGuitarLevel.getProgress());
                                DarkModeActivity.sendmessage(msg, TAG);
                            }
                        }, 500);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Ignores null and messages shorter than 6 bytes, because the level is read from data[5]. It
     * handles only type 0x84 with second byte 0x43, and only when the device name is PPS10L.
     * setProgress fires no touch handler, so the reported level is not sent back to the device.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        // bytes 3 and 4 identify the message type
        byte MSGID = data[3];
        byte MSGID2 = data[4];
        if (MSGID == (byte) 0x84 && MSGID2 == (char) 0x43 && Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
            guitar_vol = DarkModeActivity.hexToInt(data[5]);
            Log.e(TAG, "readMSG: "+ guitar_vol );
            seekbarGuitarLevel.setProgress(guitar_vol);
        }

    }

    @Override
    protected void onStop() {
        // Unregisters both receivers from the application context that onStart registered them on.
        getApplicationContext().unregisterReceiver(broadcastReceiver);
        getApplicationContext().unregisterReceiver(listener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );
        if(state.equals("disconnected")) {
            finish();
        }
    }
}
