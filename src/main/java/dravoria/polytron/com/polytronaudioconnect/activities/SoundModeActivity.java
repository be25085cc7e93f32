/*
 * Shows the device's current sound preset and steps through the presets on request. onCreate asks
 * for the preset with get_equalizer. The button and the name text both send the toggle command,
 * and the shown name changes only when the device's reply reaches readMSG through the
 * "sendingmessage" broadcast. A mode report from the device closes the screen and returns the
 * mode, and an A2DP disconnect closes it too.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

/**
 * Sound mode screen of the models without an equalizer button: the preset row of EqualizerActivity
 * alone. Each tap sends setEqualizer(0) (EQ_TOGGLE, next preset); the name shown comes from the
 * device's 0x84 0x06 / 0x84 0x05 replies.
 */
public class SoundModeActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private static final String TAG = SoundModeActivity.class.getSimpleName();
    /** Preset names by the 0-based preset number the device reports, as in EqualizerActivity. */
    static final int[] PRESETS = {R.string.eq_preset_flat, R.string.eq_preset_rock, R.string.eq_preset_pop,
            R.string.eq_preset_classic, R.string.eq_preset_jazz, R.string.eq_preset_dangdut, R.string.eq_preset_user,
            R.string.eq_preset_outdoor, R.string.eq_preset_news, R.string.eq_preset_music, R.string.eq_preset_movie,
            R.string.eq_preset_games};
    private TextView txtEqPreset;
    private ImageButton btnBack, btnNextEq;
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
        setContentView(R.layout.activity_sound_mode);
        btnBack = findViewById(R.id.btn_back);
        btnNextEq = findViewById(R.id.btn_next_eq);
        txtEqPreset = findViewById(R.id.txt_eq_preset);

        // Registered before get_equalizer is sent, so the first reply is caught.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("sendingmessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
        listener = new BluetoothChangeStateListener(this);
        ContextCompat.registerReceiver(this, listener, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        // Asks for the current preset, so a name shows before any tap.
        DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does not change the text itself; the next name comes from the device's
                // reply.
                DarkModeActivity.sendmessage(DarkModeActivity.setEqualizer(Constants.EQ_TOGGLE), TAG);
            }
        };
        btnNextEq.setOnClickListener(next);
        // The name text gets the same listener, so tapping the name also steps the preset.
        txtEqPreset.setOnClickListener(next);
    }

    public void readMSG(byte[] data) {
        // Bytes 3 to 5 are read below, so shorter messages are ignored.
        if (data == null || data.length < 6) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        if (data[3] == (byte) 0x84 && (data[4] == (byte) 0x06 || data[4] == (byte) 0x05)) {
            int eqNow = DarkModeActivity.hexToInt(data[5]);
            // Numbers outside the table leave the old name in place. For example, 1 shows
            // eq_preset_rock, while 12 or more changes nothing, since the table holds 12 names.
            if (eqNow < PRESETS.length) {
                txtEqPreset.setText(PRESETS[eqNow]);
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
            // Set before finish so that the opener's onActivityResult gets it.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the two receivers from onCreate; each must have been registered once, or the
        // call throws.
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
