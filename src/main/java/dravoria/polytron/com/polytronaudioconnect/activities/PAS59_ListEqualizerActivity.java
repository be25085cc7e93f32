/*
 * Shows the speaker's current equalizer preset as an icon and lets the user send an equalizer
 * command. onCreate registers a receiver for the app-local "sendingmessage" broadcast and a
 * BluetoothChangeStateListener for A2DP connection changes, then asks the device for its
 * tone-control and super-bass state through DarkModeActivity.sendmessage. Each reply's "databuff"
 * bytes reach readMSG, which checks the header bytes and swaps the butEq image. A disconnect
 * report closes the screen, and onDestroy unregisters both receivers that onCreate registered.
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class PAS59_ListEqualizerActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private static final String TAG = PAS59_ListEqualizerActivity.class.getSimpleName();
    private String[] EQ;
    private boolean flag = true;
    private int EQ_NOW;

    private ImageButton btnBack;
    private ImageButton butEq;

    BluetoothChangeStateListener listener;

    /**
     * Broadcasts are delivered on the main thread, so readMSG may change views directly; the
     * "title" extra is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from within the app. It is
        // registered before butEq is assigned, but that cannot leave the button null in readMSG,
        // because delivery on the main thread waits until onCreate returns.
        IntentFilter filter = new IntentFilter("sendingmessage");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, filter2);

        setContentView(R.layout.activity_list_equalizer_pas59);
        // Both requests go out before the button is bound; their replies are handled later by
        // readMSG.
        DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
        DarkModeActivity.sendmessage(Constants.get_superbazz, "EQ");

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        butEq = (ImageButton)findViewById(R.id.butEq);


        butEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always sends preset 0; the icon changes only when the device's reply reaches
                // readMSG, not in this handler.
                int a = 0;
                DarkModeActivity.sendmessage(DarkModeActivity.setEqualizer(a), "EQUALIZER");
            }
        });

    }

    public void readMSG(byte[] msg) {
        // msg[5] holds the preset index, so at least six bytes are needed; null or shorter
        // payloads are ignored.
        if (msg == null || msg.length < 6) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(msg));

        byte group = msg[3];
        byte cmd = msg[4];
        int mode = 0;
        // Because && binds tighter than ||, this matches group -124 with cmd 6, or cmd 5 with any
        // group. Java bytes are signed, so header values are compared as negative numbers.
        if(group == -124 && cmd == 6 || cmd == 5){
            mode = DarkModeActivity.hexToInt(msg[5]);
            Log.e("Eq", "eq now: "+mode);
            // The index is zero-based and shifted by one to fit the cases: if hexToInt returns 2,
            // mode+1 is 3 and the pop icon is shown. Indices outside 0 to 8 leave the icon
            // unchanged.
            switch (mode+1){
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
                    // Index 5 is shared: folk for a device named XPASPRO15, with case ignored, and
                    // dangdut for any other name.
                    if(Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")){
                        butEq.setImageResource(R.drawable.ic_eq_folk); //folk
                    }else{
                              butEq.setImageResource(R.drawable.ic_eq_dangdut);//dangdut
                          }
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
        }else if(group == -117 && cmd == 19 && msg.length > 8){

            // This reply must carry at least nine bytes; its preset index in msg[5] maps to the
            // same icons as the branch above.
            int mode5band2 = DarkModeActivity.hexToInt(msg[6]);
            int mode5band3 = DarkModeActivity.hexToInt(msg[7]);
            int mode5band4 = DarkModeActivity.hexToInt(msg[8]);

            mode = DarkModeActivity.hexToInt(msg[5]);
            switch (mode+1){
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
                    if(Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")){
                        butEq.setImageResource(R.drawable.ic_eq_folk); //folk
                    }else{
                        butEq.setImageResource(R.drawable.ic_eq_dangdut);//dangdut
                    }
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
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // one registered in onCreate is removed here exactly once.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String status) {
        Log.e(TAG, "onBluetoothChangeState: "+ status );
        // Only the exact string "disconnected" closes the screen; other states are just logged.
        if(status.equals("disconnected")){
            finish();
        }
    }
}
