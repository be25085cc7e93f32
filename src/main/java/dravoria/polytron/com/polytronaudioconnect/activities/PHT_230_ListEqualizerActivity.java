/*
 * Shows the equalizer preset button and a super-bass slider with three steps, and keeps both in
 * line with the audio device. onCreate registers a receiver for 'sendingmessage' broadcasts and an
 * A2DP connection-state listener, then sends the get_tonecontrol and get_superbazz commands. Byte
 * arrays from those broadcasts go through readMSG, which changes the preset icon or moves the
 * slider. Preset taps and slider drags go the other way, as commands built by DarkModeActivity and
 * sent with DarkModeActivity.sendmessage. A reported disconnect closes the screen, and onDestroy
 * removes both receivers that onCreate added.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

/**
 * Covers the literal "2" written to maxSB in onCreate.
 */
@SuppressLint("SetTextI18n")
public class PHT_230_ListEqualizerActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    private static final String TAG = PHT_230_ListEqualizerActivity.class.getSimpleName();
    private ImageButton btnBack;
    private SeekBar seekbar_superbazz;
    private ImageButton butEq;
    /**
     * Built in onCreate with this activity as the callback, so A2DP changes reach
     * onBluetoothChangeState; onDestroy must unregister this same instance.
     */
    BluetoothChangeStateListener listener;
    /**
     * Holds the last super-bass value sent during a drag, so ACTION_MOVE sends only when the
     * progress differs from it. Values that readMSG puts on the slider are not copied here, so the
     * first move after such an update can send again.
     */
    private int superbassNow;
    LinearLayout container_equalizer2;
    TextView maxSB;
    private boolean flag = true;
    private String[] EQ;
    private int trebNow;
    private int midNow;
    private int bassNow;
    private int EQ_NOW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from the app itself (and the
        // system), which is the feed that readMSG parses.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        // Registered on the activity context, which must match the unregisterReceiver call in
        // onDestroy.
        registerReceiver(listener, filter);
        setContentView(R.layout.activity_list_equalizer);

        // Each request is sent once at startup; the slider and icon change only when a matching
        // message arrives in readMSG.
        DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
        DarkModeActivity.sendmessage(Constants.get_superbazz, "EQ");
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        container_equalizer2 = findViewById(R.id.container_equalizer2);
        container_equalizer2.setVisibility(View.GONE);
        maxSB = findViewById(R.id.maxSB);
        butEq = findViewById(R.id.butEq);
        seekbar_superbazz = findViewById(R.id.seekbar_superbazz);
        // The slider has three positions, 0 to 2, and the label shows that maximum; if either one
        // changes, the other must change with it.
        seekbar_superbazz.setMax(2);
        maxSB.setText("2");
        butEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends setEqualizer(0) and leaves the icon alone; the icon changes only
                // in readMSG.
                DarkModeActivity.sendmessage(DarkModeActivity.setEqualizer(0), "EQUALIZER");
            }
        });

        seekbar_superbazz.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The OnTouchListener runs before the SeekBar handles the event itself, so a MOVE
                // reads the progress left by the previous event. The delayed read on ACTION_UP
                // runs after the bar has handled the release, so it gets the final position.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // resend the final value shortly after the touch is released
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // view is the SeekBar this listener is attached to, so the cast
                                // holds.
                                SeekBar barSB = (SeekBar) view;
                                flag = true;
                                // Casting a progress of 0, 1 or 2 to char gives the char codes 0,
                                // 1 or 2, not the digit characters.
                                DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz((char) barSB.getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging from 0 to 2 sends 1 and then 2, each when it is first seen; 500
                        // ms after release, 2 is sent once more.
                        if (superbassNow != (seekbar_superbazz.getProgress())) {
                            superbassNow = seekbar_superbazz.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz((char) superbassNow), TAG);
                        }
                        break;
                }
                // Returning false lets the SeekBar go on to move its thumb and update its
                // progress.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered once, on the same context onCreate used; unregistering one
        // that is not registered would throw IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();

    }

    /**
     * onReceive runs on the main thread, so readMSG can touch views directly. The 'databuff' extra
     * may be absent, in which case null is passed on and readMSG returns early.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            final byte[] messageBuffer = intent
                    .getByteArrayExtra("databuff");

            readMSG(messageBuffer);
        }
    };

    public void readMSG(byte[] messageBuffer) {
        // Every branch reads index 5, so anything shorter than six bytes is dropped.
        if (messageBuffer == null || messageBuffer.length < 6) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(messageBuffer));
        // Bytes 3 and 4 choose the message kind. Java bytes are signed, so the constants compared
        // below, such as -124 and -117, are signed values.
        byte b1 = messageBuffer[3];
        byte b2 = messageBuffer[4];
        // With this grouping, b2 equal to 5 matches whatever b1 holds, while 6 needs b1 to be
        // -124.
        if ((b1 == -124 && b2 == 6) || (b2 == 5)) {
            int eqNow = DarkModeActivity.hexToInt(messageBuffer[5]);
            Log.e("Eq", "eq now: " + eqNow);
            // Index 5 holds a zero-based preset and +1 maps it onto cases 1 to 9. For example, if
            // hexToInt returns 3, case 4 shows ic_eq_classic. Any other value leaves the current
            // icon unchanged.
            switch (eqNow + 1) {
                case 1:
                    butEq.setImageResource(R.drawable.ic_eq_flat);
                    break;
                case 2:
                    butEq.setImageResource(R.drawable.ic_eq_rock);
                    break;
                case 3:
                    butEq.setImageResource(R.drawable.ic_eq_pop);
                    break;
                case 4:
                    butEq.setImageResource(R.drawable.ic_eq_classic);
                    break;
                case 5:
                    butEq.setImageResource(R.drawable.ic_eq_jazz);
                    break;
                case 6:
                    butEq.setImageResource(R.drawable.ic_theater);
                    break;
                case 7:
                    butEq.setImageResource(R.drawable.ic_eq_user);
                    break;
                case 8:
                    butEq.setImageResource(R.drawable.ic_eq_outdoor);
                    break;
                case 9:
                    butEq.setImageResource(R.drawable.ic_eq_news);
                    break;

            }

        } else if (b1 == -117 && b2 == 19) {
            int getEQ = DarkModeActivity.hexToInt(messageBuffer[5]);
            int getEQNow = getEQ + 1;
            switch (getEQNow) {
                case 1:
                    butEq.setImageResource(R.drawable.ic_eq_flat);
                    break;
                case 2:
                    butEq.setImageResource(R.drawable.ic_eq_rock);
                    break;
                case 3:
                    butEq.setImageResource(R.drawable.ic_eq_pop);
                    break;
                case 4:
                    butEq.setImageResource(R.drawable.ic_eq_classic);
                    break;
                case 5:
                    butEq.setImageResource(R.drawable.ic_eq_jazz);
                    break;
                case 6:
                    butEq.setImageResource(R.drawable.ic_theater);
                    break;
                case 7:
                    butEq.setImageResource(R.drawable.ic_eq_user);
                    break;
                case 8:
                    butEq.setImageResource(R.drawable.ic_eq_outdoor);
                    break;
                case 9:
                    butEq.setImageResource(R.drawable.ic_eq_news);
                    break;

            }
        } else if (b1 == -124 && b2 == 35) {
            // setProgress clamps the value to the slider's 0 to 2 range and does not update
            // superbassNow.
            int getSaseBazz = DarkModeActivity.hexToInt(messageBuffer[5]);
            seekbar_superbazz.setProgress(getSaseBazz);
        }
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: " + state);
        // Only the exact string "disconnected" closes the screen; any other state is only logged.
        if (state.equals("disconnected")) finish();
    }
}
