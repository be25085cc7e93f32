/*
 * Keeps the record button in step with the device. onCreate asks for the record state with
 * get_function_record, and each reply arriving on the app's "sendingmessage" broadcast goes
 * through readMSG. readMSG either swaps the button icon or, on a mode report, returns that mode to
 * the caller and closes. Both receivers registered in onCreate are unregistered in onDestroy, and
 * an A2DP disconnect also closes the screen.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

/**
 * Record screen that the "Record" item of the USB and input menus opens: it records the playing
 * source on the device. The button sends set_function_record; the device's 0x84 0x2C / 0x2D replies
 * (byte 5: 1 recording, 0 not) switch its icon, as the record-mode screen PAS_8F12_RecordNowPlaying
 * does, whose layout it shares. A mode change from the device closes it and hands the mode back.
 */
public class RecordActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private static final String TAG = RecordActivity.class.getSimpleName();
    private ImageButton btnBack, btnRecord;
    BluetoothChangeStateListener listener;

    /**
     * Passes the raw bytes on; readMSG itself handles a null array.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pas_8f12_nowplaying_record);
        btnBack = findViewById(R.id.btn_back);
        btnRecord = findViewById(R.id.stop);
        // The shared layout's popup menu button is hidden, since this screen offers no menu.
        findViewById(R.id.btn_popup_menu).setVisibility(View.GONE);

        // Registered before the state request goes out, so the reply to it is caught.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        listener = new BluetoothChangeStateListener(this);
        // Watches A2DP connection changes, so a lost speaker closes the screen through
        // onBluetoothChangeState.
        ContextCompat.registerReceiver(this, listener, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        DarkModeActivity.sendmessage(Constants.get_function_record, TAG);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request; the icon changes when the device's reply comes back
                // through readMSG, not here.
                DarkModeActivity.sendmessage(Constants.set_function_record, TAG);
            }
        });
    }

    public void readMSG(byte[] data) {
        // Indexes 3 to 5 are read below, so anything shorter than six bytes is ignored.
        if (data == null || data.length < 6) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        if (data[3] == (byte) 0x84 && (data[4] == (byte) 0x2C || data[4] == (byte) 0x2D)) {
            int status = DarkModeActivity.hexToInt(data[5]);
            // Status 1 shows the stop icon; any other value shows the record icon.
            btnRecord.setImageResource(status == 1 ? R.drawable.ic_stop_icon : R.drawable.ic_record_icon_button);
        } else if (data[3] == (byte) 0x81 && data[4] == (byte) 0x02) {
            int mode = DarkModeActivity.hexToInt(data[5]);
            Intent intent = new Intent();
            // A reported mode of 17 goes back as the turnoffnowplaying flag instead of a number;
            // any other value goes back under "mode".
            if (mode == 17) {
                intent.putExtra("turnoffnowplaying", true);
            } else {
                intent.putExtra("mode", mode);
            }
            // The result is set before finish so that the caller's onActivityResult receives it.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes both receivers from onCreate; unregistering one that is not registered throws,
        // so the register and unregister calls must stay paired.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: " + state);
        // Only the "disconnected" state closes the screen; other states are just logged.
        if (state.equals("disconnected")) {
            finish();
        }
    }
}
