/*
 * Ten image buttons on a navigation layout each send a fixed one-byte code through
 * DarkModeActivity's static setRemote and sendmessage helpers, labelled with this fragment's tag.
 * While the view exists, the fragment also listens for in-app "sendingmessage" broadcasts, logs
 * their "title" extra and passes their "databuff" byte array to readMSG. The receiver is
 * registered in onCreateView and removed in onDestroyView, so it lives exactly as long as the
 * view.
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

public class NavigationFragment extends Fragment {
    /**
     * Passed as the second argument of every sendmessage call, so outgoing commands can be traced
     * back to this screen.
     */
    private String TAG = "NavigationFragment";
    private View view;
    private ImageButton btn_nav_up,btn_nav_down,btn_nav_left,btn_nav_right
            ,btn_nav_enter,btn_return,btn_menu,btn_browser,btn_multimedia,btn_setup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_navigation,container,false);

        // Buttons are wired before the view is returned, so no button is shown without its click
        // handler.
        initComponents(view);

        IntentFilter filter = new IntentFilter("sendingmessage");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, a runtime-registered receiver must declare whether other apps
            // may reach it; this one is not exported, so only this app's "sendingmessage" frames
            // arrive here.
            ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the plain registration has no export flag.
            requireContext().registerReceiver(broadcastReceiver, filter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Must mirror the registration in onCreateView. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls have to stay paired.
        requireContext().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Looks up each button by id in the given inflated view. If an id is absent from the layout,
     * findViewById returns null and the following setOnClickListener call throws.
     */
    public void initComponents(View view){
        btn_nav_up = view.findViewById(R.id.btn_nav_up);
        btn_nav_down = view.findViewById(R.id.btn_nav_down);
        btn_nav_left = view.findViewById(R.id.btn_nav_left);
        btn_nav_right = view.findViewById(R.id.btn_nav_right);
        btn_nav_enter = view.findViewById(R.id.btn_nav_enter);
        btn_return = view.findViewById(R.id.btn_return);
        btn_menu = view.findViewById(R.id.btn_menu);
        btn_browser = view.findViewById(R.id.btn_browser);
        btn_multimedia = view.findViewById(R.id.btn_multimedia);
        btn_setup = view.findViewById(R.id.btn_setup);

        // Every handler follows one pattern: DarkModeActivity.setRemote turns a fixed byte into a
        // command, and sendmessage sends it with this fragment's tag. Each button uses its own
        // byte, so changing a value changes only that button's command.
        btn_nav_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte) 0x0C)),TAG);
            }
        });

        btn_nav_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte) 0x0D)),TAG);
            }
        });

        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte) 0x0F)),TAG);
            }
        });

        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte) 0x0E)),TAG);
            }
        });

        btn_nav_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte) 0x14)),TAG);
            }
        });

        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte) 0x10)),TAG);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte)  0x0B)),TAG);
            }
        });
        btn_browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte)  0x5E)),TAG);
            }
        });

        btn_multimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte)  0x55)),TAG);
            }
        });


        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DarkModeActivity.sendmessage((DarkModeActivity.setRemote((byte)  0x4C)),TAG);
            }
        });
    }

    /**
     * This is a field initializer, so it runs when the fragment is constructed. The receiver is
     * therefore already non-null when onCreateView registers it.
     */
    private  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: " + intent.getStringExtra("title"));
            // A missing "databuff" extra yields null, and that null is passed straight to readMSG.
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };

    private void readMSG(byte[] data) {
    }
}
