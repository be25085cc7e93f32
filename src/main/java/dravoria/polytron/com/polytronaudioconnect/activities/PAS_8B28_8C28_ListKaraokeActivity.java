/*
 * Shows a karaoke mode screen that uses the same layout as the echo-level screen but hides its
 * container_equalizer2 section and has no seek bar. onCreate registers a "sendingmessage" receiver
 * and an A2DP state listener, then requests the karaoke status. readMSG maps the mode byte in the
 * reply to one of eight icons. The mode button sends a mode command. The screen finishes on the
 * back button or on "disconnected", and onDestroy unregisters both receivers.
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
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class PAS_8B28_8C28_ListKaraokeActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    private static String TAG = PAS_8B28_8C28_ListKaraokeActivity.class.getSimpleName();
    private ImageButton btnBack, butModeKaraoke;
    LinearLayout container_equalizer2;
    private int echoNow;
    private boolean flag = true;
    BluetoothChangeStateListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the echo-level screen. The section hidden below is the only
        // visible difference.
        setContentView(R.layout.activity_list_karaoke_pas79);
        butModeKaraoke = findViewById(R.id.butModeKaraoke);
        btnBack = findViewById(R.id.btn_back);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter1 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, intentFilter1);
        container_equalizer2 = findViewById(R.id.container_equalizer2);
        // GONE also removes the section from the layout, so it takes up no space.
        container_equalizer2.setVisibility(View.GONE);

        // Asks for the current mode once the receiver is registered, so the reply can set the
        // icon.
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
                // The icon is not changed here. It follows the device's reply handled in readMSG.
                DarkModeActivity.sendmessage(DarkModeActivity.setModeKaraoke(), TAG);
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
        // The data is null when the "databuff" extra is missing. Five bytes are needed to read
        // indices 3 and 4.
        if (data == null || data.length < 5) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(data));
        byte byte2 = data[3];
        byte byte3 = data[4];
        // karaoke status: mode at index 5
        if (byte2 == (byte) 0x8B && byte3 == (byte) 0x14 && data.length > 7) {
            // The length check requires more than seven bytes, so index 7 can be read. The value
            // from index 7 is only logged here.
            int pro = DarkModeActivity.hexToInt(data[5]);
            int pro2 = DarkModeActivity.hexToInt(data[7]);
            Log.e(TAG, "readMSG: "+pro);
            Log.e(TAG, "readMSG: "+pro2);
            // Each mode value from 0 to 7 has its own icon. For example, hexToInt returning 5
            // shows ic_karoke_stereo. Any other value leaves the current icon in place.
            switch (pro){
                case 0 :
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_avcr);
                    break;
                case  1:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_avcl);
                    break;
                case  2:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_mpxl);
                    break;
                case  3:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_mpxr);
                    break;
                case  4:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_mixmono);

                    break;
                case  5:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_stereo);

                    break;
                case  6:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_monol);

                    break;
                case  7:
                    butModeKaraoke.setImageResource(R.drawable.ic_karoke_monor);

                    break;
            }
        }


    }



    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        // Pairs with the two registrations in onCreate. Skipping either one would leave a receiver
        // registered after the screen is destroyed.
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );
        // States other than "disconnected" are only logged.
        if (state.equals("disconnected")){
            finish();
        }
    }
}
