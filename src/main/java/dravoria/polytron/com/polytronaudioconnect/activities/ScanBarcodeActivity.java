/*
 * Runs a camera barcode scanner inside the layout's content frame, returns the first decoded text
 * as the activity result, and closes. The camera runs only between onResume and onPause, and on
 * each resume the result handler is set before the camera starts.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import dravoria.polytron.com.polytronaudioconnect.R;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads a speaker's MAC address from its QR code with the camera and hands it back to
 * DeviceListActivity (request REQUEST_CAMERA) under EXTRA_DEVICE_ADDRESS. The caller checks it.
 */
public class ScanBarcodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final String TAG = "ScanBarcodeActivity";
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);

        findViewById(R.id.close_scan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before startCamera, so a code decoded right after the start already has a handler.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e(TAG, "handleResult: " + rawResult.getText());
        // No format check here; the first decoded text is returned as is, and finish ends the
        // scan, so one scan gives one result.
        Intent data = new Intent();
        data.putExtra(EXTRA_DEVICE_ADDRESS, rawResult.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
