/*
 * A fragment that acts as a remote-control pad: each of its nine buttons sends one fixed byte
 * code, built with DarkModeActivity.setRemote and sent with DarkModeActivity.sendmessage, along
 * with this fragment's TAG. While its view exists, the fragment also listens for "sendingmessage"
 * broadcasts. It logs each one's "title" extra and passes the "databuff" byte array to readMSG.
 * The receiver is registered in onCreateView and unregistered in onDestroyView, so the two calls
 * must stay paired across any change to the view lifecycle.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;

public class PHT551_NavigationFragment extends Fragment {
    private View view;

    /**
     * These buttons are assigned only in initComponents, so they stay null until onCreateView has
     * run.
     */
    private ImageButton btn_home, btn_menu, btn_return, btn_nav_enter, btn_nav_right, btn_nav_left, btn_nav_up, btn_nav_down, btn_video ;
    /**
     * Passed as the second argument of every sendmessage call, so every command from this screen
     * carries the same tag.
     */
    private String TAG = "PHT551_NavigationFragment";

    /**
     * Registered without a Handler, so onReceive runs on the main thread. If the intent has no
     * "databuff" extra, readMSG receives null.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e ("USB" , "onReceive: " + intent.getStringExtra ("title"));
            readMSG(intent.getByteArrayExtra ("databuff"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_pht_551_navigation, container, false);
        // Listeners are wired before the view is returned, so the buttons respond as soon as the
        // view is shown.
        initComponents(view);

        // The receiver is registered here and unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter ("sendingmessage");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, a dynamically registered receiver must declare whether it is
            // exported; this one is registered as not exported, so only broadcasts from this app
            // reach it.
            ContextCompat.registerReceiver (requireContext (), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 the plain registerReceiver call takes no export flag.
            requireContext ().registerReceiver (broadcastReceiver, filter);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onCreateView having registered it for this view.
        requireContext ().unregisterReceiver (broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Looks up the nine buttons in the given view and gives each one a listener that sends its own
     * fixed code. If an id is missing from the layout, findViewById returns null and the matching
     * setOnClickListener call throws.
     */
    public void initComponents(View v){
        btn_nav_up = v.findViewById(R.id.btn_nav_up);
        btn_nav_down = v.findViewById(R.id.btn_nav_down);
        btn_nav_left = v.findViewById(R.id.btn_nav_left);
        btn_nav_right = v.findViewById(R.id.btn_nav_right);
        btn_nav_enter = v.findViewById(R.id.btn_nav_enter);
        btn_return = v.findViewById(R.id.btn_return);
        btn_menu = v.findViewById(R.id.btn_menu);
        btn_video = v.findViewById(R.id.btn_video);
        btn_home = v.findViewById(R.id.btn_home);

        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setRemote turns the single byte into the message that sendmessage sends; all
                // nine listeners follow this pattern and differ only in the byte value.
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x0c)), TAG);
            }
        });

        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x0d)), TAG);
            }
        });

        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x0f)), TAG);
            }
        });

        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x0e)), TAG);
            }
        });

        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x14)), TAG);
            }
        });

        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x10)), TAG);
            }
        });


        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x0b)), TAG);
            }
        });

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x56)), TAG);
            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarkModeActivity.sendmessage(DarkModeActivity.setRemote((byte) (0x67)), TAG);
            }
        });

    }

    /**
     * Called from the broadcast receiver with the "databuff" extra, which may be null.
     */
    private void readMSG(byte[] data){

    }

}
