/*
 * Shows an equalizer screen for a connected speaker: it displays the current equalizer preset as
 * an icon and sets the super bass level with a seek bar. onCreate registers a "sendingmessage"
 * receiver and an A2DP state listener, then requests both the preset and the super bass level.
 * readMSG decodes the replies by the bytes at indices 3 and 4 and updates the icon or the seek
 * bar. The preset button and the seek bar send commands through DarkModeActivity.sendmessage. The
 * screen closes on the back button or on "disconnected", and onDestroy unregisters both receivers.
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
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class PAS_8B28_8C28_ListEqualizerActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    private static final String TAG = PAS_8B28_8C28_ListEqualizerActivity.class.getSimpleName();

    private ImageButton btnBack, butEq;
    /**
     * Shows the super bass level. The seek bar sends new levels while it is dragged, and readMSG
     * sets its progress from the device's replies.
     */
    private SeekBar seekbar_superbazz;
    private String[] EQ;
    private int EQ_NOW;
    private int superbassNow;
    private boolean flag = true;
    BluetoothChangeStateListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        // Receivers registered without a Handler get onReceive on the main thread. So replies to
        // the requests below are handled only after onCreate returns, by which time butEq and
        // seekbar_superbazz have been found.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter1 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener, intentFilter1);
        setContentView(R.layout.activity_list_equalizer_pas8b2b);
        // Both requests go out once the receiver is registered, so their replies reach readMSG.
        DarkModeActivity.sendmessage(Constants.get_equalizer,"EQ");
        DarkModeActivity.sendmessage(Constants.get_superbazz,"EQ");
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        butEq = findViewById(R.id.butEq);
        seekbar_superbazz = findViewById(R.id.seekbar_superbazz);
        butEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the payload built by setEqualizer(0). The icon is updated only when the
                // device's reply passes through readMSG.
                DarkModeActivity.sendmessage(DarkModeActivity.setEqualizer(0), "EQUALIZER");
            }
        });
        // Uses the same pattern as the echo bar elsewhere: the listener runs before the SeekBar's
        // own handling, so moves send a progress value that lags one event behind, and the delayed
        // send after release delivers the final value.
        seekbar_superbazz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A level is sent only when the progress differs from the last value sent.
                        if(superbassNow != ((SeekBar)v).getProgress()) {
                            superbassNow= ((SeekBar)v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz((char) (superbassNow)), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 500 ms after release, flag is reset and the final progress is sent
                        // again. The Handler runs this on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setSupBazz((char) ((SeekBar)v).getProgress()), TAG);
                            }
                        }, 500);

                        break;
                }
                // Returning false lets the SeekBar process the touch itself.
                return false;
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            byte[] databuff = intent.getByteArrayExtra("databuff");
            readMSG(databuff);
        }
    };

    public void readMSG(byte[] data){
        int position01;
        // Six bytes are the minimum, because every branch reads index 5.
        if (data == null || data.length < 6) {
            return;
        }
        byte byte2 = data[3];
        byte byte3 = data[4];
        // equalizer preset responses
        if (byte2 == (byte) 0x84 && byte3 == (byte) 0x06 || byte2 == (byte) 0x84 && byte3 == (byte) 0x05){
            Log.e("Eq","zzz : " + DarkModeActivity.bytesToHex(data));
            // The && operators bind tighter than ||, so either 0x84 0x05 or 0x84 0x06 at indices 3
            // and 4 reaches this branch.
            position01 = DarkModeActivity.hexToInt(data[5]);
            Log.e("Eq","eq now: "+position01);
            // The value from index 5 is shifted by one to match the cases. For example, hexToInt
            // returning 5 gives case 6, which shows folk when DEVICE_NAME equals "XPASPRO15"
            // ignoring case, and dangdut otherwise. Values outside 0 to 8 leave the icon
            // unchanged.
            switch (position01+1){
                case 1 :
                    butEq.setImageResource(R.drawable.ic_eq_flat);
                    return;
                case 2 :
                    butEq.setImageResource(R.drawable.ic_eq_rock);
                    return;
                case 3 :
                    butEq.setImageResource(R.drawable.ic_eq_pop);
                    return;
                case 4 :
                    butEq.setImageResource(R.drawable.ic_eq_classic);
                    return;
                case 5 :
                    butEq.setImageResource(R.drawable.ic_eq_jazz);
                    return;
                case 6 :
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")){
                        butEq.setImageResource(R.drawable.ic_eq_folk);
                    }else {
                        butEq.setImageResource(R.drawable.ic_eq_dangdut);
                    }

                    return;
                case 7 :
                    butEq.setImageResource(R.drawable.ic_eq_user);
                    return;
                case 8 :
                    butEq.setImageResource(R.drawable.ic_eq_outdoor);
                    return;
                case 9 :
                    butEq.setImageResource(R.drawable.ic_eq_news);
                    return;
            }
        } else if(byte2 == (byte) 0x8B && byte3 == (byte) 0x13 && data.length > 8){
            // This branch needs more than eight bytes, so indices 5 to 8 can be read. The icon is
            // chosen only from index 5, using the same mapping as above.
            position01 = DarkModeActivity.hexToInt(data[5]);
            int position02 = DarkModeActivity.hexToInt(data[6]);
            int position03 = DarkModeActivity.hexToInt(data[7]);
            int position04 = DarkModeActivity.hexToInt(data[8]);
            switch (position01+1){
                case 1 :
                    butEq.setImageResource(R.drawable.ic_eq_flat);
                    return;
                case 2 :
                    butEq.setImageResource(R.drawable.ic_eq_rock);
                    return;
                case 3 :
                    butEq.setImageResource(R.drawable.ic_eq_pop);
                    return;
                case 4 :
                    butEq.setImageResource(R.drawable.ic_eq_classic);
                    return;
                case 5 :
                    butEq.setImageResource(R.drawable.ic_eq_jazz);
                    return;
                case 6 :
                    if (Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")){
                        butEq.setImageResource(R.drawable.ic_eq_folk);
                    }else {
                        butEq.setImageResource(R.drawable.ic_eq_dangdut);
                    }
                    return;
                case 7 :
                    butEq.setImageResource(R.drawable.ic_eq_user);
                    return;
                case 8 :
                    butEq.setImageResource(R.drawable.ic_eq_outdoor);
                    return;
                case 9 :
                    butEq.setImageResource(R.drawable.ic_eq_news);
                    return;
            }
        }else  if(byte2 == (byte) 0x84 && byte3 == (byte) 0x23){
            // super bass level response
            int superbass = DarkModeActivity.hexToInt(data[5]);
            // The level from index 5 goes straight to the seek bar, which clamps it to its range.
            seekbar_superbazz.setProgress(superbass);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both receivers registered in onCreate.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(listener);
        super.onDestroy();
    }


    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );
        // Only "disconnected" closes the screen; other states are just logged.
        if (state.equals("disconnected")){
            finish();
        }
    }
}
