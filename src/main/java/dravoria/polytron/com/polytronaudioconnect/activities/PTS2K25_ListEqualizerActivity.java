/*
 * Shows the equalizer preset button and a super-bass slider. Bass, mid and treble sliders are
 * present in the layout but hidden. onCreate registers a 'sendingmessage' receiver and an A2DP
 * state listener, then requests the tone and super-bass settings. readMSG then sets the preset
 * icon, the hidden tone sliders or the super-bass slider, depending on bytes 3 and 4. Preset taps
 * and super-bass drags are sent through DarkModeActivity.sendmessage. The icon for the sixth
 * preset depends on Constans.DEVICE_NAME.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

@SuppressLint("SetTextI18n")
public class PTS2K25_ListEqualizerActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    private static final String TAG = PTS2K25_ListEqualizerActivity.class.getSimpleName();
    private ImageButton btnBack;
    private SeekBar seekbar_bass;
    private SeekBar seekbar_treble;
    private ImageButton butEq;
    /**
     * Built with this activity as the callback and registered in onCreate; onDestroy must
     * unregister this same instance.
     */
    BluetoothChangeStateListener listener;
    private int trebNow;
    private int midNow;
    private SeekBar seekbar_mid;
    /**
     * Holds the last super-bass value sent during a drag, so only changed values are sent; readMSG
     * updates the slider but not this field.
     */
    private int superbassNow;
    private SeekBar seekbar_superbazz;
    private int bassNow;
    private boolean flag = true;
    private String[] EQ;
    private int EQ_NOW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Not exported, so only the app's own broadcasts reach readMSG; onDestroy unregisters it
        // from the same activity context.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, filter);
        setContentView(R.layout.activity_list_equalizer);

        // Both requests are sent once at startup; the matching messages update the views in
        // readMSG.
        DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
        DarkModeActivity.sendmessage(Constants.get_superbazz, "EQ");


        btnBack = findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        butEq = findViewById(R.id.butEq);
        seekbar_bass = findViewById(R.id.seekbar_bass);
        seekbar_mid = findViewById(R.id.seekbar_mid);
        seekbar_treble = findViewById(R.id.seekbar_treble);
        seekbar_superbazz = findViewById(R.id.seekbar_superbazz);
        LinearLayout container_equalizer2 = findViewById(R.id.container_equalizer2);

        // These sliders are hidden with GONE but readMSG still sets their progress, so they hold
        // the last reported tone values even though nothing displays them.
        container_equalizer2.setVisibility(View.GONE);
        seekbar_bass.setVisibility(View.GONE);
        seekbar_mid.setVisibility(View.GONE);
        seekbar_treble.setVisibility(View.GONE);

        butEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends setEqualizer(0); the icon changes only when readMSG gets a preset
                // message.
                DarkModeActivity.sendmessage(DarkModeActivity.setEqualizer(0), "EQUALIZER");
            }
        });
        seekbar_superbazz.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener runs before the SeekBar's own touch handling, so a MOVE reads the
                // progress from the previous event; returning false still lets the bar handle the
                // touch.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // resend the final value shortly after the touch is released
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // view is the super-bass SeekBar this listener is attached to, so
                                // the cast holds.
                                SeekBar barSB = (SeekBar) view;
                                flag = true;
                                // The progress is cast to char as a raw code, not a digit, for
                                // setSupBazz.
                                DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz((char) barSB.getProgress()), TAG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging from 4 to 6 sends 5 and then 6, each when it is first seen, and
                        // the delayed runnable then sends 6 again.
                        if (superbassNow != (seekbar_superbazz.getProgress())) {
                            superbassNow = seekbar_superbazz.getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz((char) superbassNow), TAG);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered on this activity in onCreate and are removed once here; a
        // second unregister would throw IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();

    }

    /**
     * Runs on the main thread and passes the possibly null 'databuff' array to readMSG, which
     * drops null or short input.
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
        // Six bytes are enough for the header at indexes 3 and 4 and the value at index 5, which
        // every branch reads.
        if (messageBuffer == null || messageBuffer.length < 6) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(messageBuffer));
        byte b1 = messageBuffer[3];
        byte b2 = messageBuffer[4];
        // && binds tighter than ||, so this reads as (b1 == -124 && b2 == 6) || b2 == 5, and b2
        // equal to 5 matches whatever b1 holds.
        if (b1 == -124 && b2 == 6 || b2 == 5) {
            int eqNow = DarkModeActivity.hexToInt(messageBuffer[5]);
            Log.e("Eq", "eq now: " + eqNow);
            // The zero-based preset at index 5 plus one selects cases 1 to 9. For example, if
            // hexToInt returns 0, case 1 shows ic_eq_flat. Values outside that range leave the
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
                    // The sixth preset shows ic_eq_folk when Constans.DEVICE_NAME equals
                    // "XPASPRO15", ignoring case, and ic_eq_dangdut otherwise.
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15"))
                        butEq.setImageResource(R.drawable.ic_eq_folk);
                    else
                        butEq.setImageResource(R.drawable.ic_eq_dangdut);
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
            // This kind also carries bass, mid and treble at indexes 6 to 8, so it needs nine
            // bytes, more than the six checked on entry.
            if (messageBuffer.length < 9) {
                return;
            }
            int bass = DarkModeActivity.hexToInt(messageBuffer[6]);
            int mid = DarkModeActivity.hexToInt(messageBuffer[7]);
            int treble = DarkModeActivity.hexToInt(messageBuffer[8]);
            // As in the first branch, index 5 holds the zero-based preset that the switch below
            // turns into an icon.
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
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15"))
                        butEq.setImageResource(R.drawable.ic_eq_folk);
                    else
                        butEq.setImageResource(R.drawable.ic_eq_dangdut);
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
            // The tone values go to the hidden sliders after the icon is updated; setProgress
            // clamps each value to its slider's range.
            seekbar_bass.setProgress(bass);
            seekbar_mid.setProgress(mid);
            seekbar_treble.setProgress(treble);
        } else if (b1 == -124 && b2 == 35) {
            // The super-bass value at index 5 goes straight onto the slider, clamped to its range;
            // superbassNow is left as it was.
            int getSaseBazz = DarkModeActivity.hexToInt(messageBuffer[5]);
            seekbar_superbazz.setProgress(getSaseBazz);
        }
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: " + state);
        // Only "disconnected" closes the screen; every state is logged first.
        if (state.equals("disconnected")) finish();
    }
}
