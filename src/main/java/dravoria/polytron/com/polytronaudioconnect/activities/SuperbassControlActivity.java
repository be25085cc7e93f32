/*
 * Keeps a super-bass seek bar and the device's level in step in both directions. While the finger
 * is on the bar, touch events send each new level with setSupBazz, and the flag blocks incoming
 * level replies. Half a second after release the flag opens again and the final position is sent
 * once more. At other times level replies move the bar, and a mode report closes the screen with
 * the mode as its result.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.annotation.SuppressLint;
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

/**
 * Super-bass screen that the mode screens' super-bass button opens. The bar sends its level with
 * setSupBazz and follows the device's 0x84 0x23 replies; a mode change from the device closes the
 * screen and hands the new mode back, as the other sound screens do.
 */
public class SuperbassControlActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private static final String TAG = SuperbassControlActivity.class.getSimpleName();
    private ImageButton btnBack;
    private SeekBar seekbar_superbazz;
    /**
     * Last level sent or received; a move event sends only when the bar differs from it, so
     * repeated events at one position send nothing.
     */
    private int superbassNow;
    /**
     * True while replies may move the bar; false from finger down until 500 ms after the finger
     * lifts.
     */
    private boolean flag = true;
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
        setContentView(R.layout.activity_superbass_control);
        btnBack = findViewById(R.id.btn_back);
        seekbar_superbazz = findViewById(R.id.seekbar_superbazz);

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        listener = new BluetoothChangeStateListener(this);
        ContextCompat.registerReceiver(this, listener, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        // Asks for the current level so the bar starts where the device is; the receiver is
        // already registered to catch the reply.
        DarkModeActivity.sendmessage(Constants.get_superbazz, TAG);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekbar_superbazz.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Blocks level replies so that a reply to an earlier send cannot pull the
                        // bar back under the finger.
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The listener runs before the SeekBar handles the event, so getProgress
                        // may still hold the position from the previous event. For example, a drag
                        // from 3 to 5 may send only 4 while moving, and the send after release
                        // covers the last step.
                        if (superbassNow != ((SeekBar) v).getProgress()) {
                            superbassNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz(superbassNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Handler() takes the main thread's looper here, so the delayed run
                        // touches the bar on the UI thread; during the 500 ms wait, flag stays
                        // false and late replies to the drag are ignored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                // Reads the position at that moment, after the SeekBar has handled
                                // the release itself.
                                DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz(((SeekBar) v).getProgress()), TAG);
                            }
                        }, 500);
                        break;
                }
                // Returning false leaves the event to the SeekBar, so the thumb still moves and
                // the progress changes.
                return false;
            }
        });
    }

    public void readMSG(byte[] data) {
        // Bytes 3 to 5 are read below, so shorter messages are ignored.
        if (data == null || data.length < 6) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        if (data[3] == (byte) 0x84 && data[4] == (byte) 0x23) {
            // the level is not moved under the finger
            if (flag) {
                // Stored as well, so the next move event compares against the device's level.
                superbassNow = DarkModeActivity.hexToInt(data[5]);
                seekbar_superbazz.setProgress(superbassNow);
            }
        } else if (data[3] == (byte) 0x81 && data[4] == (byte) 0x02) {
            int mode = DarkModeActivity.hexToInt(data[5]);
            Intent intent = new Intent();
            // A mode of 17 goes back as the turnoffnowplaying flag; any other number goes back
            // under "mode".
            if (mode == 17) {
                intent.putExtra("turnoffnowplaying", true);
            } else {
                intent.putExtra("mode", mode);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes both receivers from onCreate; they must stay paired with the register calls, or
        // unregistering throws.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: " + state);
        // Only "disconnected" closes the screen; other states are only logged.
        if (state.equals("disconnected")) {
            finish();
        }
    }
}
