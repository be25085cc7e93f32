/*
 * Shows a karaoke control screen whose layout and mic-effect controls are picked from the
 * connected device's name and MCU type in Constans. User actions (preset button or label,
 * mic-effect button or label, mic and echo seekbars) are each turned into a value passed to
 * DarkModeActivity.sendmessage with TAG. Incoming byte frames arrive as "databuff" extras on the
 * "sendingmessage" broadcast, which readMSG parses to update the preset label, seekbars and
 * mic-effect text, or to finish with a result carrying a new mode. Receivers are registered in
 * onStart and removed in onStop, so frames are handled only while the screen is started. An A2DP
 * disconnect reported through BluetoothChangeStateListener closes the screen.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

/**
 * Implements OnBluetoothChangeListener so the BluetoothChangeStateListener created in onStart can
 * call back into onBluetoothChangeState.
 */
public class KaraokeActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener{

    private static final String TAG = "KaraokeActivity";
    private ImageButton btnBack,btnNextKaraoke,btnHome, btnNextMicEffect;
    private TextView txtMicEffect, txtEchoReverb, txtModeKaraoke, txtKaraokePreset;
    /**
     * Set false on touch-down and back to true 500 ms after touch-up on either seekbar; nothing in
     * this class reads it.
     */
    private boolean flag=true;
    private LinearLayout ruler1,ruler2;
    private SeekBar seekbarMic,seekbarEcho;
    /**
     * Last seekbar progress sent while dragging; a move event sends only when progress differs
     * from this value, so repeated events at the same position send nothing.
     */
    private int micNow,echoNow;
    /**
     * Hold the values last parsed by readMSG; mic_vol, echo_vol and echo_reverb are only
     * overwritten by a frame longer than eight bytes, otherwise they keep their earlier values (0
     * at start).
     */
    private int mode_karaoke,mic_vol,echo_vol,echo_reverb ;
    private LinearLayout karaokehidden;
    /**
     * True only when the MCU is "BP" and the device is not one of the names that clear it again;
     * it decides whether the mic-effect views are looked up and whether readMSG writes to
     * txtMicEffect.
     */
    private boolean isMicEffect = false;

    BluetoothChangeStateListener listener;

    @Override
    protected void onStart() {
        Log.e("TAN", "mip onStart: karaokeactivity");
        // Custom action carrying raw frames in the "databuff" extra; broadcastReceiver forwards
        // them to readMSG.
        IntentFilter filterReceive = new IntentFilter("sendingmessage");
        // A new listener is built on every start because onStop unregisters the previous instance.
        listener = new BluetoothChangeStateListener(this);
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

        // From API 33 an export flag is passed: the app-internal frame broadcast is not exported,
        // while the A2DP state broadcast comes from the system and is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver , filterReceive, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(),listener, filter, ContextCompat.RECEIVER_EXPORTED);

        } else {
            getApplicationContext().registerReceiver(broadcastReceiver, filterReceive);
            getApplicationContext().registerReceiver(listener,filter);
        }
        super.onStart();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state);
        if (state.equals("disconnected")){
            finish();
        }
    }

    /**
     * Runs for each "sendingmessage" broadcast; a missing extra yields null, which readMSG rejects
     * before reading.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] dataRead= intent.getByteArrayExtra("databuff");
            readMSG(dataRead);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate name: "+ Constans.DEVICE_NAME + "mcu : "+ Constans.MCU);

        // Layout choice depends on MCU first and device name second; a name matched in both trees
        // gets the BP layout when the MCU is "BP". Every layout chosen must define the ids looked
        // up below, and the mic-effect ids are needed only when isMicEffect stays true.
        if(Constans.MCU.equalsIgnoreCase("BP") ){
            isMicEffect = true;
            if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8CF28") ||
                    Constans.DEVICE_NAME.equals("IRPAS8BF28") ||
                    Constans.DEVICE_NAME.equals("IRPAS8CF28") ||
                    Constans.DEVICE_NAME.equals("PASPROF7") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")){
                setContentView(R.layout.activity_karaoke_bp);
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525")) {
                 setContentView(R.layout.activity_karaoke_bp_pma_9525);
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5") || Constans.DEVICE_NAME.equals("PASPRO8F3")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                setContentView(R.layout.activity_karaoke_bp_mic_level_only);
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF22") ||
            Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF28") ||
            Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF38") ||
            Constans.DEVICE_NAME.equalsIgnoreCase("PAS10GF38") ||
            Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK39")) {
                setContentView(R.layout.activity_karaoke_bp_with_mic_level);
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                setContentView(R.layout.activity_karaoke_bp_6);
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8C28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8B28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8C28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8E28")) {
                // This device group uses the non-BP karaoke layout even on a BP MCU, so
                // isMicEffect is turned back off and the mic-effect views are never looked up.
                setContentView(R.layout.activity_karaoke_4);
                Log.e(TAG, "onCreate: ");
                isMicEffect = false;

            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
                Log.e(TAG, "onCreate: masuk 2");
                setContentView(R.layout.activity_mic_level_8l22);
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                Log.e(TAG, "onCreate: masuk 2");
                setContentView(R.layout.activity_mic_level_8l22);
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")){
                // Uses the basic karaoke layout, which is paired with isMicEffect false so no
                // mic-effect views are required.
                setContentView(R.layout.activity_karaoke);
                isMicEffect = false;
            }

        }else {
            if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS2A15") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PHT730") || Constans.DEVICE_NAME.equalsIgnoreCase("XL2910")) {
                setContentView(R.layout.activity_karaoke);
            }
            else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS59")) {
                setContentView(R.layout.activity_karaoke_2);
            }
            else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")) {
                setContentView(R.layout.activity_karaoke_3);
            }
            else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E12") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8C28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F22")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8B28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8C28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8E28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")) {
                setContentView(R.layout.activity_karaoke_4);
            }
            else if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D28") || Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS10D28")) {
                setContentView(R.layout.activity_karaoke_5);
            }
            else if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9507")) {
                setContentView(R.layout.activity_karaoke_6);
            }

        }


        btnBack =findViewById(R.id.btn_back);
        btnHome = findViewById(R.id.btn_home);
        txtModeKaraoke = findViewById(R.id.txt_mode_karaoke);


        // Home returns RESULT_OK with "gohome" so the calling activity can react; the exit
        // animation is applied after finish.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("gohome", true);
                setResult(RESULT_OK,i);
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        // Back finishes without setResult, so the caller receives RESULT_CANCELED.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNextKaraoke = findViewById(R.id.btn_next_karaoke);
        // The arrow button and the preset label send the same setModeKaraoke value; readMSG
        // updates the label text from the next 0x8b/0x14 frame.
        btnNextKaraoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setModeKaraoke(), TAG);
            }
        });

        txtKaraokePreset = findViewById(R.id.txt_karaoke_preset);
        txtKaraokePreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(DarkModeActivity.setModeKaraoke(), TAG);
            }
        });

        // These ids are looked up only when isMicEffect is true, since the other layouts may not
        // contain them.
        if (isMicEffect) {
            txtMicEffect = findViewById(R.id.txt_mic_effect);
            txtEchoReverb = findViewById(R.id.txt_echo_lvl);
            btnNextMicEffect = findViewById(R.id.btn_next_mic_effect);
            txtMicEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.set_mic_effect, TAG);
                }
            });

            btnNextMicEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkModeActivity.sendmessage(Constants.set_mic_effect, TAG);
                }
            });
        }

        seekbarMic = findViewById(R.id.seekbar_mic);
        seekbarEcho = findViewById(R.id.seekbar_echo);
        ruler1 = findViewById(R.id.ruler1);
        ruler2 = findViewById(R.id.ruler2);

        // Both requests go out once at creation; any reply frames are handled by readMSG only
        // after onStart has registered broadcastReceiver.
        DarkModeActivity.sendmessage(Constants.karaoke_check, TAG);
        DarkModeActivity.sendmessage(Constants.get_mic_effect, TAG);

        Log.e("Karaoke Check", Constants.karaoke_check.toString());

        // Values are sent while dragging, and once more 500 ms after release with the final
        // progress; returning false lets the SeekBar still process the touch and move its thumb.
        seekbarMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: micNow is 0 at start, so dragging to 0 sends nothing, while
                        // dragging to 7 stores 7 and sends setMicLevel((char) 7).
                        if (micNow != ((SeekBar) v).getProgress()) {
                            micNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setMicLevel((char) micNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The delayed resend reads the progress at run time, so it sends the value
                        // the bar shows 500 ms after release.
                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                flag = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setMicLevel((char) ((SeekBar) v).getProgress()), TAG);
                            }
                        };
                        h.postDelayed(r, 500);
                        break;
                }
                return false;
            }
        });

        // Same drag-and-resend scheme as the mic seekbar, using echoNow and setEchoLevel.
        seekbarEcho.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (echoNow != ((SeekBar) v).getProgress()) {
                            echoNow = ((SeekBar) v).getProgress();
                            DarkModeActivity.sendmessage(DarkModeActivity.setEchoLevel((char) echoNow), TAG);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                flag = true;
                                DarkModeActivity.sendmessage(DarkModeActivity.setEchoLevel((char) ((SeekBar) v).getProgress()), TAG);

                            }
                        };
                        h.postDelayed(r, 500);
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Frames shorter than six bytes are dropped because index 5 is the first value byte read;
     * bytes 3 and 4 select which kind of frame it is.
     */
    public void readMSG(byte[] dataRead){
        if (dataRead == null || dataRead.length < 6) {
            return;
        }
        Log.e(TAG, DarkModeActivity.bytesToHex(dataRead));
        // For the device group listed next only the preset byte is read; 9525 and PROF5 devices
        // read nothing; every other device also reads mic, echo and reverb bytes 6 to 8 when the
        // frame is longer than eight bytes.
        if (dataRead[3] == (byte) 0x8b && dataRead[4] == 0x14) {
            if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F22") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF22")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12") ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8B28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8C28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8E28")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EF28")||
                    Constans.DEVICE_NAME.equals("IRPAS8BF28") ||
                    Constans.DEVICE_NAME.equals("IRPAS8CF28") ||
                    Constans.DEVICE_NAME.equals("PASPROF7") ||
                    Constans.DEVICE_NAME.equals("PASPRO8F3")  ||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")||
                    Constans.DEVICE_NAME.equalsIgnoreCase("PAS8EX22")){
                mode_karaoke = DarkModeActivity.hexToInt(dataRead[5]);
                Log.e(TAG, "readMSG: "+mode_karaoke);
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525") ){
                Log.e(TAG, "readMSG: no karaoke mode");
            } else if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")) {
                Log.e(TAG, "readMSG: no karaoke mode");
            }
            else {
                // Example: a nine-byte frame from an unlisted device gives four values from bytes
                // 5 to 8; a six-byte frame updates only mode_karaoke and leaves the volume fields
                // as before.
                mode_karaoke = DarkModeActivity.hexToInt(dataRead[5]);
                Log.e(TAG, "readMSG: "+mode_karaoke);
                if (dataRead.length > 8) {
                    mic_vol = DarkModeActivity.hexToInt(dataRead[6]);
                    echo_vol = DarkModeActivity.hexToInt(dataRead[7]);
                    echo_reverb = DarkModeActivity.hexToInt(dataRead[8]);
                }
                Log.e(TAG, "readMSG: "+ mic_vol);
                Log.e(TAG, "readMSG: "+ echo_vol);
            }

                // PAS79 has a two-state preset (off/on) and only an echo seekbar; other devices
                // map preset values 0 to 7 to labels, and any value outside that range leaves the
                // label unchanged.
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PAS79")){
                    switch (mode_karaoke){
                        case 0:
                            txtKaraokePreset.setText(R.string.karaoke_off);
                            break;
                        case 1:
                            txtKaraokePreset.setText(R.string.karaoke_on);
                            break;
                    }
                    seekbarEcho.setProgress(echo_vol);
            }else {
                // Example: if hexToInt returns 2 for byte 5, the label shows karaoke_mpxl and the
                // seekbars are set from the stored mic_vol and echo_vol.
                switch (mode_karaoke){
                    case 0:
                        txtKaraokePreset.setText(R.string.karaoke_avcr);
                        break;
                    case 1:
                        txtKaraokePreset.setText(R.string.karaoke_avcl);
                        break;
                    case 2:
                        txtKaraokePreset.setText(R.string.karaoke_mpxl);
                        break;
                    case 3:
                        txtKaraokePreset.setText(R.string.karaoke_mpxr);
                        break;
                    case 4:
                        txtKaraokePreset.setText(R.string.karaoke_mixmono);
                        break;
                    case 5:
                        txtKaraokePreset.setText(R.string.karaoke_stereo);
                        break;
                    case 6:
                        txtKaraokePreset.setText(R.string.karaoke_monol);
                        break;
                    case 7:
                        txtKaraokePreset.setText(R.string.karaoke_monor);
                        break;
                }

                seekbarMic.setProgress(mic_vol);
                seekbarEcho.setProgress(echo_vol);
            }

        } else if (dataRead[3] == (byte) 0x84 && dataRead[4] == 0x23) {

        } else if (dataRead[3] == (byte) 0x84 && dataRead[4] == 0x31) {
            int modeNow = DarkModeActivity.hexToInt(dataRead[5]);
            Log.e(TAG, "mic effect : "+modeNow );

            if (isMicEffect) {
                try {
                    // An index outside Constans.micEffect throws, which is caught so a bad frame
                    // only logs a stack trace instead of closing the screen.
                    txtMicEffect.setText(Constans.micEffect[modeNow]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // This check is a separate if, not part of the chain above, so every frame that passes the
        // length test is also tested for the 0x81 selector.
        if (dataRead[3] == (byte) 0x81 && dataRead[4] == 0x03) {


        } else if (dataRead[3] == (byte) 0x81 && dataRead[4] == 0x02) {
                // A mode frame ends the screen: hexToInt returning 0x11 (17) sends
                // "turnoffnowplaying", any other value, e.g. 3, is passed back as "mode" for the
                // caller to handle.
                int modeNow = DarkModeActivity.hexToInt(dataRead[5]);
                Intent i = new Intent();
                if (modeNow == 0x11) {
                    i.putExtra("turnoffnowplaying", true);
                } else {
                    i.putExtra("mode", modeNow);
                }
                setResult(RESULT_OK, i);
                finish();

        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // receivers are registered again in every onStart
        getApplicationContext().unregisterReceiver(broadcastReceiver);
        // Both receivers were registered on the application context, so they must be unregistered
        // on that same context; doing it in onStop pairs each removal with the registration made
        // in the matching onStart.
        getApplicationContext().unregisterReceiver(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
