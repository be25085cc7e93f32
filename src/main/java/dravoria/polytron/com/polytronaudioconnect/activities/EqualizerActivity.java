/*
 * Shows and edits the connected device's equalizer settings. onCreate asks the device for its
 * equalizer, tone-control and superbass values, hides controls according to Constans.DEVICE_NAME,
 * and wires buttons and sliders that build messages with DarkModeActivity helpers and send them
 * through DarkModeActivity.sendmessage. Replies arrive as "sendingmessage" broadcasts. Their
 * "databuff" byte array goes to readMSG, which updates the preset label and slider positions or
 * closes the screen with a result. Both receivers exist only between onStart and onStop, and a
 * reported A2DP disconnect finishes the activity.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

public class EqualizerActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private static final String TAG = "EqualizerActivity";

    /**
     * The last value sent from each slider during a drag. A move event sends a message only when
     * the progress differs from this value, so repeated move events at one position send nothing.
     */
    private int bassNow, midNow, trebNow;
    private String[] EQ;
    private int EQ_NOW;
    private SeekBar seekbarBass, seekbarMid, seekbarTreble, seekbar_superbazz;
    private TextView  txtEqPreset, textMid, textTreb;
    private LinearLayout ruler2, ruler2a,containerEqualizerPreset;
    private ImageButton btnBack,btnNextEq,btnHome;
    private RelativeLayout container_equalizer_tone_control;
    private boolean flag = true;
    /**
     * A new instance is created in each onStart, so the instance unregistered in onStop is always
     * the one the latest onStart registered.
     */
    BluetoothChangeStateListener listener;
    private int superbassNow;
    /**
     * Passes the "databuff" byte array of each "sendingmessage" broadcast to readMSG. A broadcast
     * without that extra yields null, which readMSG ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] dataBuffer = intent.getByteArrayExtra("databuff");
            readMSG(dataBuffer);
        }
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        Log.e("TAN", "mip onStart: karaokeactivity");
        // Both receivers are registered on the application context, and onStop unregisters them
        // from that same context.
        IntentFilter intentFilter = new IntentFilter("sendingmessage");
        listener = new BluetoothChangeStateListener(this);

        IntentFilter intentFilterActionS = new IntentFilter("android.bluetooth.a2dp.profile.action" +
                ".CONNECTION_STATE_CHANGED");
        // From API 33 the export flag is passed explicitly. The in-app data receiver is not
        // exported, while the A2DP connection-state receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver,
                    intentFilter, RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(), listener,
                    intentFilterActionS, RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
            getApplicationContext().registerReceiver(listener, intentFilterActionS);
        }
        super.onStart();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // These three requests are sent before any view is bound. Their replies reach readMSG only
        // through the receiver that onStart registers later.
        DarkModeActivity.sendmessage(Constants.get_equalizer, "EQ");
        DarkModeActivity.sendmessage(Constants.get_tonecontrol, "EQ");
        DarkModeActivity.sendmessage(Constants.get_superbazz, "EQ");
        btnBack = findViewById(R.id.btn_back);
        btnNextEq = findViewById(R.id.btn_next_eq);
        btnHome = findViewById(R.id.btn_home);
        // Back finishes without setting a result here. Unless readMSG has already set one, the
        // caller sees a cancelled result.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ruler2 = findViewById(R.id.ruler2);
        ruler2a = findViewById(R.id.ruler2a);
        textMid = findViewById(R.id.text_mid);
        textTreb = findViewById(R.id.text_treb);
        containerEqualizerPreset = findViewById(R.id.container_equalizer_preset);
        // Home returns RESULT_OK (-1) with "gohome" set to true, then plays only an exit
        // animation, since the enter animation is 0.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                setResult(-1, intent);
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        // Sends setEqualizer(0), the same message a tap on txtEqPreset sends. The new preset name
        // appears only when the device's reply reaches readMSG.
        btnNextEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] msg = DarkModeActivity.setEqualizer(0);
                DarkModeActivity.sendmessage(msg,"EQUALIZER");
            }
        });
        container_equalizer_tone_control = findViewById(R.id.container_equalizer_tone_control);
        // Hides the whole tone-control container for these device names. A similar check at the
        // end of onCreate hides it again, and PAS59 is the only name there that this list does not
        // already cover.
        if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B28") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8C28")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8SCA22")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PHT225")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PHT230")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15")
                || Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8B28")
                || Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8C28")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF28")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8CF28")
                || Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8BF28")
                || Constans.DEVICE_NAME.equalsIgnoreCase("IRPAS8CF28")){
            container_equalizer_tone_control.setVisibility(View.GONE);
        }
        txtEqPreset = findViewById(R.id.txt_eq_preset);




        seekbarBass = findViewById(R.id.seekbar_bass);
        seekbarMid = findViewById(R.id.seekbar_mid);
        seekbarTreble = findViewById(R.id.seekbar_treble);
        // For these four names the mid slider and both of its rulers are hidden, textMid shows the
        // treble string, and textTreb is hidden.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9311") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9321")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9507") || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")){
            seekbarMid.setVisibility(View.GONE);
            ruler2.setVisibility(View.GONE);
            ruler2a.setVisibility(View.GONE);
            textMid.setText(R.string.treble);
            textTreb.setVisibility(View.GONE);
        }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PHS6A") || Constans.DEVICE_NAME.equalsIgnoreCase("PHS5B")) {
            seekbarMid.setVisibility(View.GONE);
            ruler2.setVisibility(View.GONE);
            ruler2a.setVisibility(View.GONE);
            containerEqualizerPreset.setVisibility(View.GONE);
            btnNextEq.setVisibility(View.GONE);
        }

        // Behaves exactly like the next-preset button.
        txtEqPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] msg = DarkModeActivity.setEqualizer(0);
                DarkModeActivity.sendmessage(msg,"EQUALIZER");
            }
        });
        // Returns false so the SeekBar still handles the touch and moves its thumb. An
        // OnTouchListener runs before the SeekBar processes the event, so getProgress() during a
        // move gives the position from the previous event. The delayed send after touch-up
        // therefore resends the settled position.
        seekbarBass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: if bassNow is 10 and three move events read 10, 10 and 11, only
                        // one message is sent, carrying 11, and bassNow becomes 11.
                        if (bassNow != seekbarBass.getProgress()) {
                            bassNow = seekbarBass.getProgress();
                            byte[] msg = DarkModeActivity.setBass((char) bassNow);
                            DarkModeActivity.sendmessage(msg, TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        // 500 ms after release, the current bass progress is sent again under the
                        // tag "EQ", even if the last move already sent it. flag is set back to
                        // true at the same moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                byte[] msg = DarkModeActivity.setBass(seekbarBass.getProgress());
                                DarkModeActivity.sendmessage(msg,"EQ");
                            }
                        }, 500);
                        break;
                }

                return false;
            }
        });
        // Same pattern as the bass slider, using midNow and setMid.
        seekbarMid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (midNow != seekbarMid.getProgress()) {
                            midNow = seekbarMid.getProgress();
                            byte[] msg = DarkModeActivity.setMid((char) midNow);
                            DarkModeActivity.sendmessage(msg, TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                byte[] msg = DarkModeActivity.setMid((char) seekbarMid.getProgress());
                                DarkModeActivity.sendmessage(msg, TAG);
                            }
                        }, 500);
                        break;
                }

                return false;
            }
        });
        // Same pattern as the bass slider, using trebNow and setTreb.
        seekbarTreble.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        flag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (trebNow != seekbarTreble.getProgress()) {
                            trebNow = seekbarTreble.getProgress();
                            byte[] msg = DarkModeActivity.setTreb((char) trebNow);
                            DarkModeActivity.sendmessage(msg, TAG);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                flag = true;
                                byte[] msg = DarkModeActivity.setTreb((char) seekbarTreble.getProgress());
                                DarkModeActivity.sendmessage(msg, TAG);
                            }
                        }, 500);
                        break;
                }

                return false;
            }
        });

        if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS59") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B22")
        || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8B28")
        || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8C28")
        || Constans.DEVICE_NAME.equalsIgnoreCase("PHT225")
        || Constans.DEVICE_NAME.equalsIgnoreCase("PHT230")
        || Constans.DEVICE_NAME.equalsIgnoreCase("PTS2K25")){
            findViewById(R.id.container_equalizer_tone_control).setVisibility(View.GONE);
        }

    }

    /**
     * Parses one message from the device. It ignores null and anything shorter than 6 bytes,
     * because every branch reads data[5]. The first chain is an if/else-if on the type bytes
     * data[3] and data[4]. The 0x81 check after it is a separate if, so it is tested for every
     * message.
     */
    public void readMSG(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        Log.e("EQualizer", DarkModeActivity.bytesToHex(data));
        // bytes 3 and 4 identify the message type
        byte MSGID = data[3];
        byte MSGID2 = data[4];
        // && binds tighter than ||, so this matches type 0x84 with a second byte of 0x05 or 0x06.
        // The (char) casts widen to int, so each test is a plain numeric comparison.
        if (MSGID == (byte) 0x84 && MSGID2 == (char) 0x06 || MSGID == (byte) 0x84 && MSGID2 == (char) 0x05) {
            int eqNow = DarkModeActivity.hexToInt(data[5]);
            Log.e("Eq", "eq now: " +eqNow);
            // The preset index is shifted by one to pick a label. If hexToInt gives 0 the label is
            // flat, 5 gives folk for XPASPRO15 and dangdut for any other name, and 11 gives games.
            // Any value outside 0 to 11 leaves the label unchanged.
            switch (eqNow + 1){
                case 1 : txtEqPreset.setText(R.string.eq_preset_flat);break;
                case 2 : txtEqPreset.setText(R.string.eq_preset_rock);break;
                case 3 : txtEqPreset.setText(R.string.eq_preset_pop);break;
                case 4 : txtEqPreset.setText(R.string.eq_preset_classic);break;
                case 5 : txtEqPreset.setText(R.string.eq_preset_jazz);break;
                case 6 :
                    if(Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")){
                        txtEqPreset.setText(R.string.eq_preset_folk);
                    }else {
                        txtEqPreset.setText(R.string.eq_preset_dangdut);
                    }
                    break;
                case 7 : txtEqPreset.setText(R.string.eq_preset_user);break;
                case 8 : txtEqPreset.setText(R.string.eq_preset_outdoor);break;
                case 9 : txtEqPreset.setText(R.string.eq_preset_news);break;
                case 10 : txtEqPreset.setText(R.string.eq_preset_music);break;
                case 11 : txtEqPreset.setText(R.string.eq_preset_movie);break;
                case 12 : txtEqPreset.setText(R.string.eq_preset_games);break;
                default: ;break;
            }
        } else if(MSGID == (byte) 0x8b && MSGID2 == (char) 0x13 && data.length > 8){
            int bass = DarkModeActivity.hexToInt(data[6]);
            int mid = DarkModeActivity.hexToInt(data[7]);
            int treble = DarkModeActivity.hexToInt(data[8]);
            int eqNow = DarkModeActivity.hexToInt(data[5]);
            switch (eqNow + 1){
                case 1 : txtEqPreset.setText(R.string.eq_preset_flat);break;
                case 2 : txtEqPreset.setText(R.string.eq_preset_rock);break;
                case 3 : txtEqPreset.setText(R.string.eq_preset_pop);break;
                case 4 : txtEqPreset.setText(R.string.eq_preset_classic);break;
                case 5 : txtEqPreset.setText(R.string.eq_preset_jazz);break;
                case 6 :
                    if(Constans.DEVICE_NAME.equalsIgnoreCase("XPASPRO15")){
                        txtEqPreset.setText(R.string.eq_preset_folk);
                    }else {
                        txtEqPreset.setText(R.string.eq_preset_dangdut);
                    }
                    break;
                case 7 : txtEqPreset.setText(R.string.eq_preset_user);break;
                case 8 : txtEqPreset.setText(R.string.eq_preset_outdoor);break;
                case 9 : txtEqPreset.setText(R.string.eq_preset_news);break;
                case 10 : txtEqPreset.setText(R.string.eq_preset_music);break;
                case 11 : txtEqPreset.setText(R.string.eq_preset_movie);break;
                case 12 : txtEqPreset.setText(R.string.eq_preset_games);break;
                default: ; break;
            }
            seekbarBass.setProgress(bass);
            seekbarMid.setProgress(mid);
            seekbarTreble.setProgress(treble);
        }else if(MSGID == (byte) 0x84 && MSGID2 == (char) 0x23){
            DarkModeActivity.hexToInt(data[5]);
        }

        // If hexToInt of data[5] is 17, the result intent carries "turnoffnowplaying" set to true.
        // In every case RESULT_OK (-1) is set and the activity closes.
        if (MSGID == (byte) 0x81 && MSGID2 == (char) 0x02){
            int result = DarkModeActivity.hexToInt(data[5]);
            Log.e(TAG, "readMSG1: "+result );
            Intent intent = new Intent();
            if(result == 17){
                intent.putExtra("turnoffnowplaying",true);
            }
            setResult(-1, intent);
            finish();
        } else if (MSGID == (byte) 0x81 && MSGID2 == (char) 0x03){
            int result = DarkModeActivity.hexToInt(data[5]);
            Log.e(TAG, "readMSG2: "+result );
            Intent intent = new Intent();
            if(result == 17){
                intent.putExtra("turnoffnowplaying",true);
            }
            setResult(-1, intent);
        }
    }

    @Override
    protected void onStop() {
        // Unregisters the exact receivers that onStart registered, so every onStart must be paired
        // with this onStop.
        getApplicationContext().unregisterReceiver(broadcastReceiver);
        getApplicationContext().unregisterReceiver(listener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("ondestroyEq", "test");
        super.onDestroy();
    }

    /**
     * Called by BluetoothChangeStateListener. Only the exact string "disconnected" closes the
     * screen, and the caller then gets whatever result was last set.
     */
    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );
        if(state.equals("disconnected")) {
            finish();
        }
    }
}
