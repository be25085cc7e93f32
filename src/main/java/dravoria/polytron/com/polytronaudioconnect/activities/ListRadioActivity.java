/*
 * Shows a two-tab radio station screen and watches two broadcast streams while it is open.
 * onCreate builds the pager with the favourites and all-stations fragments, then registers one
 * receiver for the app's "sendingmessage" broadcasts and another for Bluetooth adapter and A2DP
 * state changes. readMSG parses incoming frames and may set an activity result or close the
 * screen. The Bluetooth listener closes the screen on disconnect. Both receivers are bound to the
 * application context and are removed in onDestroy.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.AllStation_RadioFragmentDark;
import dravoria.polytron.com.polytronaudioconnect.fragments.Radio.FavoriteStation_RadioFragmentDark;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.models.radio;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ListRadioActivity extends AppCompatActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {

    private static final String TAG = ListRadioActivity.class.getSimpleName();
    private List<radio> listRadio;
    private ListView listViewRadio;
    private String freq;
    private DBHelper dbHelper;
    private ImageButton mBtnBack, mBtnHome;
    BluetoothChangeStateListener listener;

    private AllStation_RadioFragmentDark allStation_radioFragmentDark ;
    private FavoriteStation_RadioFragmentDark favoriteStation_radioFragmentDark;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Pulls the frame from the "databuff" extra; a missing extra arrives as null, which readMSG
     * ignores.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("USB", "onReceive: "+intent.getStringExtra("title") );
            readMSG(intent.getByteArrayExtra("databuff"));
        }
    };


    /**
     * Reads bytes 3, 4 and 5 as group, command and mode, so frames shorter than six bytes are
     * dropped.
     */
    public void readMSG(byte[] msg) {
        if (msg == null || msg.length < 6) {
            return;
        }

        byte group = msg[3];
        byte cmd = msg[4];
        int mode = 0;

        try {
            // Command 2 reports a mode: it sets the result and finishes unless the SDK is 29 or
            // the mode is 0x14. For example, a mode of 17 returns "turnoffnowplaying" and closes,
            // while a mode of 9 returns "mode"=9 and closes.
            if(group == -127 && cmd == 2) {
                mode = DarkModeActivity.hexToInt(msg[5]);

                Log.e(TAG, "readMSG1: "+ mode );
                Intent on = new Intent();
                if(Build.VERSION.SDK_INT == 29 || mode == 0x14 ){
                }else {
                    if (mode == 17)
                        on.putExtra("turnoffnowplaying", true);
                    else
                        on.putExtra("mode", mode);
                    setResult(RESULT_OK, on);
                    finish();
                }
            } else if(group == -127 && cmd == 3){
                mode = DarkModeActivity.hexToInt(msg[5]);
                Intent on = new Intent();
                if(mode == 5) {
                } else {
                    if(mode == 17)
                        on.putExtra("turnoffnowplaying",true);
                    else
                        on.putExtra("mode", mode);
                    setResult(RESULT_OK, on);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unregisters through the application context because both receivers were registered on it;
     * unregistering through the activity context instead would not match those registrations.
     */
    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(broadcastReceiver);
        getApplicationContext().unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_new);

        allStation_radioFragmentDark = new AllStation_RadioFragmentDark();
        favoriteStation_radioFragmentDark = new FavoriteStation_RadioFragmentDark();

        viewPager =  findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The pager must have its adapter before setupWithViewPager so that the tabs take their
        // titles from getPageTitle.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        mBtnBack = findViewById(R.id.btn_back);
        // Back closes the screen without setting a result. The transition call comes after finish
        // so that it applies to the exit animation.
        mBtnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }
        });

        mBtnHome = findViewById(R.id.btn_home);
        // Home returns "gohome"=true so that the calling screen can react to it.
        mBtnHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent on = new Intent();
                on.putExtra("gohome",true);
                setResult(RESULT_OK, on);
                finish();
                overridePendingTransition(0, R.anim.fragment_visible_to_right);
            }

        });

        IntentFilter filter = new IntentFilter("sendingmessage");
        IntentFilter filter2 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The listener calls back into onBluetoothChangeState on this activity.
        listener = new BluetoothChangeStateListener(this);
        // From API 33 a runtime receiver is registered with an explicit export flag. The app's own
        // message receiver is kept not exported, and the Bluetooth state listener is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(), listener, filter2, ContextCompat.RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(broadcastReceiver, filter);
            getApplicationContext().registerReceiver(listener, filter2);
        }

    }

    /**
     * Tab order follows insertion order: favourites is page 0 and all stations is page 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(favoriteStation_radioFragmentDark, getString(R.string.fav_radio));
        adapter.addFragment(allStation_radioFragmentDark, getString(R.string.stat_radio));
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds fragments and titles in two parallel lists indexed by page position. addFragment is
     * the only method that adds to them and always appends to both, which keeps them the same
     * length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is set on the pager, because getCount is read from the
         * list size.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Only the exact status "disconnected" closes the screen; every other status is only logged.
     */
    @Override
    public void onBluetoothChangeState(String status) {
        Log.e(TAG, "onBluetoothChangeState: "+ status );
        if(status.equals("disconnected")){
            finish();
        }
    }
}
