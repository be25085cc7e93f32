/*
 * Hosts a three-level help screen (main list, topic, answer) in a single fragment container,
 * swapping fragments when HelpFragmentNotifier delivers navigation callbacks. currentFrame records
 * the level shown, so back press either leaves the activity from the main list or returns to it
 * from deeper levels. The activity is a listener only between onResume and onPause. When launched
 * with "status_connect" true, it also receives "sendingmessage" broadcasts and passes their bytes
 * to readMSG, which may finish the activity.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.Help.HelpAnswerFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Help.HelpMainFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Help.HelpTopicFragment;
import dravoria.polytron.com.polytronaudioconnect.listeners.HelpFragmentNotifier;
import dravoria.polytron.com.polytronaudioconnect.models.HelpQuestionModel;
import dravoria.polytron.com.polytronaudioconnect.models.HelpTopicModel;

public class HelpActivity extends BasicActivity implements HelpFragmentNotifier.HelpFragmentListener {
    private String TAG = "HelpActivity";
    /**
     * Level now shown: 1 main list, 2 topic, 3 answer; set after each fragment swap and read only
     * by onBackPressed.
     */
    private int currentFrame = 1;
    /**
     * Read once in onCreate, so the same value decides both registering and unregistering the
     * receiver and the two calls always pair up.
     */
    private boolean connect;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        connect = getIntent().getBooleanExtra("status_connect", false);
        if (connect) {
            IntentFilter filter = new IntentFilter("sendingmessage");
            // Not exported, so the receiver does not accept broadcasts sent by other apps.
            ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Starts on the main list without animation, matching the default currentFrame of 1.
        Fragment fragment = new HelpMainFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, fragment);
        fragmentTransaction.commit();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be absent, giving null, which readMSG rejects.
            byte[] bytes = intent.getByteArrayExtra("databuff");
            readMSG(bytes);
        }
    };

    // Closes the help screen when the device reports a mode other than the current one.
    public void readMSG(byte[] bytes) {
        if (bytes == null || bytes.length < 5) {
            return;
        }
        int location = bytes[3];
        int command = bytes[4];

        // Because && binds tighter than ||, this runs for location -127 with command 2, or for
        // command 3 at any location.
        if (location == -127 && command == 2 || command == 3) {
            try {
                Log.e(TAG, "current mode : " + DarkModeActivity.currentMode);
                int mode = DarkModeActivity.hexToInt(bytes[5]);
                if (DarkModeActivity.currentMode != mode) {
                    finish();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HelpFragmentNotifier.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HelpFragmentNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        if (connect) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Topic and answer both go straight back to the main list; -1 picks the right-slide
        // animation.
        if (currentFrame == 1) {
            super.onBackPressed();
        } else if (currentFrame == 2) {
            onHelpView(-1);
        } else if (currentFrame == 3) {
            onHelpView(-1);
        }
    }

    @Override
    public void onHelpView(int animation) {
        showFragment(new HelpMainFragment(), animation);
        currentFrame = 1;
    }

    @Override
    public void onTopicView(int animation, HelpTopicModel topicModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topicModel);

        Fragment fragment = new HelpTopicFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, animation);
        currentFrame = 2;
    }

    @Override
    public void onAnswerView(int animation, int backView, HelpQuestionModel questionModel, HelpTopicModel topicModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("question", questionModel);
        bundle.putParcelable("topic", topicModel);
        // Lets the answer fragment know which view to return to.
        bundle.putInt("back_view", backView);

        Fragment fragment = new HelpAnswerFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, animation);
        currentFrame = 3;
    }

    private void showFragment(Fragment fragment, int animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only 1 slides left; every other value, including -1, slides right.
        if (animation == 1) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_leave);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_leave);
        }
        // Replace without a back-stack entry, so the system keeps no fragment history and
        // onBackPressed must rely on currentFrame.
        fragmentTransaction.replace(R.id.fragment, fragment);
        fragmentTransaction.commit();
    }
}
