package dravoria.polytron.com.polytronaudioconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dravoria.polytron.com.polytronaudioconnect.BuildConfig;
import dravoria.polytron.com.polytronaudioconnect.R;

/**
 * About the app: its version, and the way to the help screens. "status_connect" (whether a
 * speaker is connected) is handed on to HelpActivity, which listens to the speaker only then.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Defaults to false, so opening the screen without the extra counts as no speaker
        // connected.
        final boolean connect = getIntent().getBooleanExtra("status_connect", false);
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
        findViewById(R.id.need_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, HelpActivity.class);
                // The value read in onCreate is passed on unchanged, even if the link state has
                // changed since then.
                intent.putExtra("status_connect", connect);
                startActivity(intent);
            }
        });
    }
}
