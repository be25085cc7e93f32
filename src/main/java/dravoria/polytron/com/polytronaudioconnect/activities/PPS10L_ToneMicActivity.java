/*
 * Lets the user set mic-tone bass and treble with two sliders and shows the values the device
 * reports. onStart registers a 'sendingmessage' receiver and an A2DP listener on the application
 * context, and onStop removes them, so messages are parsed only while the screen is started.
 * onCreate sends get_mic_tone. readMSG copies reported values into bassNow, trebNow and the
 * sliders. Drags always send both values together through setToneMic. The home button returns a
 * 'gohome' result before finishing.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class PPS10L_ToneMicActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    private ImageButton btnBack, btnHome;
    private SeekBar seekbarBass, seekbarTreble;
    BluetoothChangeStateListener listener;

    /**
     * Both sliders and readMSG share these values. Every command carries the pair, so a treble
     * drag also sends the last known bass, and a bass drag the last known treble.
     */
    private int trebNow, bassNow;

    /**
     * Reset when a touch starts and set again once the delayed resend runs.
     */
    private boolean flag = true;
    private String TAG = PPS10L_ToneMicActivity.class.getSimpleName();
    /**
     * A reused buffer, bass at index 0 and treble at index 1, refilled from bassNow and trebNow
     * before each setToneMic call.
     */
    private int[] toneNow = new int[2];

    @Override
    protected void onStart() {
        android.util.Log.e("TAN", "mip onStart: karaokeactivity");
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Each onStart makes a new listener, and onStop unregisters the one held in this field,
        // which is the one that onStart registered.
        listener = new BluetoothChangeStateListener(this);
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // From API 33 a dynamically registered receiver declares whether it is exported. The
        // message feed is registered as not exported and the A2DP listener as exported; older
        // versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(), listener, filter, ContextCompat.RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
            getApplicationContext().registerReceiver(listener, filter);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Both receivers were registered on the application context, so they must be removed from
        // it here. Removing a receiver that is not registered throws IllegalArgumentException,
        // which is why registration and removal are paired across onStart and onStop.
        getApplicationContext().unregisterReceiver(broadcastReceiver);
        getApplicationContext().unregisterReceiver(listener);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tone_mic_pps10l);

        btnBack = findViewById(R.id.btn_back);
        btnHome = findViewById(R.id.btn_home);
        seekbarBass = findViewById(R.id.seekbar_bass);
        seekbarTreble = findViewById(R.id.seekbar_treble);
        // Requests the current mic tone; any reply is parsed in readMSG, which moves both sliders.
        DarkModeActivity.sendmessage(Constants.get_mic_tone, TAG);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller can read "gohome" from the result Intent; the exit animation is set
                // right after finish().
                intent.putExtra("gohome", true);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        seekbarBass.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener runs before the SeekBar handles the event, and returning false
                // below still lets the bar move; a MOVE therefore reads the progress left by the
                // previous event.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // resend the final values shortly after the touch is released
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;

                                // The resend uses the stored pair, not the bar's current progress,
                                // so it repeats the last values a MOVE or readMSG recorded.
                                toneNow[0] = bassNow;
                                toneNow[1] = trebNow;
                                DarkModeActivity.sendmessage(DarkModeActivity.setToneMic(0, toneNow), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With treble at 2, moving bass from 3 to 5 sends setToneMic(0, {4, 2})
                        // and then {5, 2}, each when the new progress is first seen.
                        if (bassNow != (seekbarBass.getProgress())) {
                            bassNow = seekbarBass.getProgress();
                            toneNow[0] = bassNow;
                            toneNow[1] = trebNow;
                            DarkModeActivity.sendmessage(DarkModeActivity.setToneMic(0, toneNow), TAG);
                        }
                        break;
                }
                return false;
            }
        });
        seekbarTreble.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // resend the final values shortly after the touch is released
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                toneNow[0] = bassNow;
                                toneNow[1] = trebNow;
                                DarkModeActivity.sendmessage(DarkModeActivity.setToneMic(0, toneNow), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Mirrors the bass handler: only a changed treble triggers a send, and the
                        // pair is rebuilt so bass keeps its last value.
                        if (trebNow != seekbarTreble.getProgress()) {
                            trebNow = seekbarTreble.getProgress();
                            toneNow[0] = bassNow;
                            toneNow[1] = trebNow;
                            DarkModeActivity.sendmessage(DarkModeActivity.setToneMic(0, toneNow), TAG);
                        }
                        break;
                }
                return false;
            }
        });


    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final byte[] messageBuffer = intent
                    .getByteArrayExtra("databuff");
            readMSG(messageBuffer);
        }
    };

    public void readMSG(byte[] messageBuffer) {
        // Five bytes cover the header reads at indexes 3 and 4; the -124 branch then needs at
        // least eight to reach index 7.
        if (messageBuffer == null || messageBuffer.length < 5) {
            return;
        }
        android.util.Log.e("tonemic", DarkModeActivity.bytesToHex(messageBuffer));
        byte b1 = messageBuffer[3];
        byte b2 = messageBuffer[4];
        if (b1 == -124) {
            if (messageBuffer.length < 8) {
                return;
            }
            // 0x36 and 0x37 are handled the same way, with bass at index 6 and treble at index 7.
            // The fields are updated before the sliders, so the next drag compares against and
            // sends the reported values.
            if (b2 == 0x36) {
                bassNow = DarkModeActivity.hexToInt(messageBuffer[6]);
                trebNow = DarkModeActivity.hexToInt(messageBuffer[7]);
                seekbarBass.setProgress(bassNow);
                seekbarTreble.setProgress(trebNow);
            } else if (b2 == 0x37) {
                bassNow = DarkModeActivity.hexToInt(messageBuffer[6]);
                trebNow = DarkModeActivity.hexToInt(messageBuffer[7]);
                seekbarBass.setProgress(bassNow);
                seekbarTreble.setProgress(trebNow);
            }
        }
    }

    @Override
    public void onBluetoothChangeState(String state) {
        // Only the exact string "disconnected" closes this screen; other states are ignored.
        if (state.equals("disconnected")) {
            finish();
        }
    }
}
