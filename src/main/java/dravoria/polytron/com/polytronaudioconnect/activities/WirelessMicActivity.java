/*
 * Shows the wireless microphone channels and connection state of the speaker linked over
 * Bluetooth, and lets the user change a mic's channel or start an auto scan. On create it asks the
 * device for the status of mic 1 and mic 2 through DarkModeActivity.sendmessage. Replies come back
 * as byte arrays in the "sendingmessage" broadcast, and readMSG parses them into the labels, icons
 * and the cached micChannel1/micChannel2. The channel dialog checks input against those cached
 * channels. Receivers live only between onStart and onStop, and an A2DP disconnect or a
 * mode-change frame finishes the screen.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class WirelessMicActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private TextView
            txtStatusMicWireless, txtFreqNumber01, txtStatusMicWireless2, txtFreqNumber02, txtMicNumber01, txtMicNumber02;
    private ImageButton
            btnBack, btnHome;
    private ImageView
            iconMicWireless, iconMicWireless2;
    private Button
            butChannel01, butChannel02, btnWMicAutoScan;
    private Dialog
            dialog;

    private String TAG = "WirelessMicActivity";

    /**
     * Passes every "databuff" payload to readMSG on the main thread, so readMSG may touch views
     * directly; a null extra is dropped by readMSG's length check.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };
/**
 * Created anew on every onStart, so onStop always unregisters the instance that was registered
 * last.
 */
BluetoothChangeStateListener listener;
    /**
     * Last channel reported by the device for each mic; both stay 0 until a status frame arrives,
     * and the dialog uses them to refuse a channel equal to the other mic's.
     */
    private int micChannel1, micChannel2;

    @Override
    protected void onStart() {
        Log.e("TAN", "mip onStart: karaokeactivity");
        IntentFilter filter = new IntentFilter("sendingmessage");
        listener = new BluetoothChangeStateListener(this);


        IntentFilter intentFilter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // From API 33 a runtime receiver must declare whether it is exported: the app's own
        // message broadcast stays internal, while the A2DP state change comes from the system and
        // needs the exported flag.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver( getApplicationContext(),broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver( getApplicationContext(),listener, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }else {
            getApplicationContext().registerReceiver(broadcastReceiver, filter);
            getApplicationContext().registerReceiver(listener, intentFilter);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Must mirror onStart exactly; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getApplicationContext().unregisterReceiver(broadcastReceiver);
        getApplicationContext().unregisterReceiver(listener);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_mic);

        butChannel01 = findViewById(R.id.butChannel_01);
        txtStatusMicWireless = findViewById(R.id.txt_status_mic_wireless);
        txtFreqNumber01 = findViewById(R.id.txt_freq_number_01);
        butChannel02 = findViewById(R.id.butChannel_02);
        txtStatusMicWireless2 = findViewById(R.id.txt_status_mic_wireless2);
        txtFreqNumber02 = findViewById(R.id.txt_freq_number_02);
        btnBack = findViewById(R.id.btn_back);
        btnHome = findViewById(R.id.btn_home);
        iconMicWireless = findViewById(R.id.icon_mic_wireless);
        iconMicWireless2 = findViewById(R.id.icon_mic_wireless2);
        btnWMicAutoScan = findViewById(R.id.butWMicAutoScan);
        txtMicNumber02 = findViewById(R.id.txt_mic_number_02);
        txtMicNumber01 = findViewById(R.id.txt_mic_number_01);

        // Asks for both mic reports up front; the screen shows layout defaults until the 0x8E
        // replies reach readMSG.
        DarkModeActivity.sendmessage(Constants.get_status_mic_wireless_01, TAG);
        DarkModeActivity.sendmessage(Constants.get_status_mic_wireless_02, TAG);

        if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
            txtMicNumber01.setText("W-MIC");
        }
        // This device has a single wireless mic, so the whole second mic row and the first channel
        // button are hidden.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
            txtMicNumber01.setText("W-MIC");
            butChannel01.setVisibility(View.GONE);
            iconMicWireless2.setVisibility(View.GONE);
            txtStatusMicWireless2.setVisibility(View.GONE);
            butChannel02.setVisibility(View.GONE);
            txtMicNumber02.setVisibility(View.GONE);
        }

        // On these devices both channel buttons are hidden, so channels can't be set from this
        // screen and only auto scan remains.
        if (Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")
                || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK19") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK39")) {

            butChannel01.setVisibility(View.GONE);
            butChannel02.setVisibility(View.GONE);
        }

        butChannel01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMicChannel(1);
            }
        });
        butChannel02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMicChannel(2);
            }
        });

        btnWMicAutoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarkModeActivity.sendmessage(Constants.w_mic_auto_scan, TAG);
            }
        });

        // Returns "gohome" to the caller so it can also close, unlike the back button, which
        // finishes with no result.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("gohome", true);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    /**
     * Groups the digits in threes using the default locale's grouping separator, with no fraction
     * part; in an English locale 863500 becomes "863,500".
     */
    public String FormatCost(long number) {
        String str = "";
        try {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setDecimalSeparator(',');

            DecimalFormat formatter = new DecimalFormat("###,###,###,###", otherSymbols);

            // Integer.parseInt throws for a long outside the int range, and the catch then returns
            // the plain digits with no grouping.
            str = formatter.format(Integer.parseInt("" + number));
        } catch (Exception e) {
            str = "" + number;
        }
        return str;
    }

    /**
     * A frame carries its command in byte 3 and its subcommand in byte 4, so anything shorter than
     * 5 bytes is ignored.
     */
    public void readMSG(byte[] result) {
        if (result == null || result.length < 5) {
            return;
        }
        Log.e(TAG, "received cmd: " + DarkModeActivity.bytesToHex(result));

        byte buff0 = result[3];
        byte buff1 = result[4];

        switch (buff0) {
            // wireless mic status report
            case (byte) 0x8E:

                // A status report needs bytes 6 to 8: byte 6 is the mic number, byte 7 the channel
                // and byte 8 the connected flag (1 means connected).
                if (buff1 == (byte)0x01 && result.length > 8) {

                    int val = DarkModeActivity.hexToInt(result[6]);
                    int channel = DarkModeActivity.hexToInt(result[7]);
                    int on = DarkModeActivity.hexToInt(result[8]);

                    // A reported channel of 255 is shown and stored as channel 0.
                    if (channel ==255){
                        channel =0;
                    }

                    // Guards the lookup below so a channel with no entry in channelMicFreq leaves
                    // the screen unchanged instead of throwing.
                    if (channel < 0 || channel >= Constans.channelMicFreq.length) {
                        break;
                    }

                    int freqNo = Constans.channelMicFreq[channel];

                    String onText = getText(R.string.stat_wireless_mic_disconnected).toString();
                    int onIcon = R.drawable.icon_mic_wireless_off;

                    if (on == 1) {
                        onText = getText(R.string.stat_wireless_mic_connected).toString();
                        onIcon = R.drawable.icon_mic_wireless_on;
                    }

                    // Mic number 1 updates the first row; any other value, not only 2, updates the
                    // second row.
                    if (val == 1) {
                        butChannel01.setText("Channel " + channel);
                        txtStatusMicWireless.setText(onText);
                        txtFreqNumber01.setText(FormatCost(freqNo));
                        micChannel1 = channel;
                        iconMicWireless.setImageResource(onIcon);
                    } else {
                        butChannel02.setText("Channel " + channel);
                        txtStatusMicWireless2.setText(onText);
                        txtFreqNumber02.setText(FormatCost(freqNo));
                        micChannel2 = channel;
                        iconMicWireless2.setImageResource(onIcon);
                    }
                }

                break;

            // source mode change: close this screen and report the new mode
            case (byte) 0x81:

                // Here byte 5 is the new mode. Value 17 is passed back as "turnoffnowplaying", and
                // any other value is passed back as "mode", before the screen closes.
                if (buff1 == (byte)0x02 && result.length > 5) {
                    int value = DarkModeActivity.hexToInt(result[5]);

                    Intent intent = new Intent();
                    if (value == 17) {
                        intent.putExtra("turnoffnowplaying", true);
                    }else {
                        intent.putExtra("mode", value);
                    }


                    setResult(RESULT_OK, intent);
                    finish();

                }

        }
    }

    /**
     * Builds a new dialog on every tap and keeps it in the field so the click listeners below can
     * dismiss it.
     */
    private void openMicChannel(final int micNumber) {
         dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_set_mic_wireless);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button
                btnClose = (Button) dialog.findViewById(R.id.btnClose), btnSend = (Button) dialog.findViewById(R.id.btnSend);
        TextView
                txtTitleMicWireless = (TextView) dialog.findViewById(R.id.txtTitleMicWireless);
        final EditText editTextMicChannel = (EditText) dialog.findViewById(R.id.editTextMicChannel);
        final TextView txtErrorEditTextMicChannel = (TextView) dialog.findViewById(R.id.txtErrorEditTextMicChannel);
        editTextMicChannel.requestFocus();

        txtTitleMicWireless.setText(getText(R.string.mic_no).toString() + " " + micNumber);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The number class allows digits only, so parseInt in the send handler sees no sign or
        // letters.
        editTextMicChannel.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextMicChannel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a warning that compares text, not numbers: with micChannel2 = 5, typing "5"
                // for mic 1 shows the error, but "05" does not. Send still blocks both because it
                // compares the parsed int. "0" and "00" skip the check entirely.
                if (!s.toString().equals("0") && !s.toString().equals("00")) {
                    if (micNumber == 1 ) {
                        if (s.toString().equals(micChannel2 + "") ) {
                            txtErrorEditTextMicChannel.setText(getText(R.string.mic_channel_1_same_channel_2));
                        }else {
                            txtErrorEditTextMicChannel.setText("");
                        }

                    }else  {
                        if (s.toString().equals(micChannel1 + "") ) {
                            txtErrorEditTextMicChannel.setText(getText(R.string.mic_channel_2_same_channel_1));
                        }else {
                            txtErrorEditTextMicChannel.setText("");
                        }
                    }
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing and leaves the dialog open.
                if (editTextMicChannel.getText().toString().isEmpty()) {
                    return;
                }

                int channel = Integer.parseInt(editTextMicChannel.getText().toString());


                // Accepts channels 1 to 99 only; anything else is logged and the dialog stays open
                // for another try.
                if (channel < 1 || channel > 99) {
                    Log.e(TAG, "onClick: out of range");
                } else {

                    if (micNumber == 1 ) {
                        // A clash with the other mic's cached channel is logged and not sent, and
                        // the dialog stays open.
                        if (channel == micChannel2) {
                            Log.e(TAG, "onClick: mic 1 channel sama dengan channel 2 ");
                        } else {
                            Log.e(TAG, "channel: " + channel +" mic num :" +micNumber);
                           // Sends the frame built for this channel and mic, then closes;
                           // micChannel1 is not updated here, only when the device reports back
                           // through readMSG.
                           DarkModeActivity. sendmessage(DarkModeActivity.setMicWirelessChannel(channel, micNumber), "mic 1");
                            dialog.dismiss();
                        }

                    } else {
                        if (channel == micChannel1) {
                            Log.e(TAG, "onClick: mic 2 channel sama dengan channel 1 ");
                        } else {

                            DarkModeActivity.sendmessage(DarkModeActivity.setMicWirelessChannel(channel, micNumber), "mic 2");
                            dialog.dismiss();
                        }
                    }

                }


            }

        });

        dialog.show();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );

        if (state.equals("disconnected")){
            finish();
        }
    }
}
