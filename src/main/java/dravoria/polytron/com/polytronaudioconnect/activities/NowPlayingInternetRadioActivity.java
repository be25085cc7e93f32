/*
 * Shows the internet-radio playback screen for the connected speaker model by choosing one
 * model-specific fragment from the saved device name and placing it in R.id.container. For many
 * models it also sends a request through ModeActivity.sendmessage while the screen is being built.
 * A BluetoothChangeStateListener is registered in onCreate and unregistered in onDestroy, and it
 * reports A2DP connection and adapter state changes through onBluetoothChangeState. Both that
 * callback and onResume pause the radio with MusicPlayer.pauseRadio and close the screen when
 * Bluetooth is off or the link reports "disconnected".
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS22_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS29_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS2A15_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS_8E22_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS69_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS79_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS_8B22_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS_8B28_8C28_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PAS_PROF2_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PHT551_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PHT_230_225_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PHT_730_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.PTS2K25_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.XL2910_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.InternetRadio.XPAS_PRO15_InternetRadioPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

public class NowPlayingInternetRadioActivity extends BasicActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener{
    /**
     * Read once in onCreate from PreferencesUtility and never updated afterwards. Most branches
     * compare it ignoring case, but the "PMA" prefix test is case-sensitive.
     */
    private String DeviceName;
    /**
     * Kept as a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    BluetoothChangeStateListener listener;

    private static String TAG = "NowPlayingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);

        // One filter covers both A2DP connection changes and adapter on/off changes, so the single
        // listener hears either kind of event.
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        listener = new BluetoothChangeStateListener(this);
        // Each registration here is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(listener,filter);

//Declare the fragment, so that we can add it later based on condition
        Fragment fragment = null;
        //Get Device NAme
        DeviceName = PreferencesUtility.getDeviceName();
        Log.e("BLST", "sourcetype "+PreferencesUtility.getSourceType());
//decide the fragment based on conditions
        if(DeviceName.substring(0,3).equals("PMA")){
            fragment = new InternetRadioPlayingFragment();
        }else  if(DeviceName.equalsIgnoreCase("PAS2A15")){
            Log.e(TAG, "onCreate: PAS2A15" );
            fragment = new PAS2A15_InternetRadioPlayingFragment();
            // Models that have an equalizer send this request as soon as their fragment is
            // created, before the transaction below is committed.
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("PAS22")){
            Log.e(TAG, "onCreate: PAS22" );
            fragment = new PAS22_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("PAS29")){
            Log.e(TAG, "onCreate: PAS29" );
            fragment = new PAS29_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("PAS69")){
            Log.e(TAG, "onCreate: PAS29" );
            fragment = new PAS69_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("PAS62")){
            Log.e(TAG, "onCreate: PAS62" );
            // PAS62 shares the 8E-series screens (as in the Bluetooth, USB and line-in modes).
            fragment = new PAS_8E22_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("XL2910")){
            Log.e(TAG, "onCreate: XL2910" );
            fragment = new XL2910_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("XPASPRO15")){
            Log.e(TAG, "onCreate: XPAS PRO15" );
            fragment = new XPAS_PRO15_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("PHT551")){
            Log.e(TAG, "onCreate: PHT 551" );
            fragment = new PHT551_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
        else  if(DeviceName.equalsIgnoreCase("PASPROF2")){
            // PASPROF2 and PTS2K25 ask for microphone priority instead of the equalizer.
            ModeActivity.sendmessage(Constants.get_MicPriority, TAG);
            fragment = new PAS_PROF2_InternetRadioPlayingFragment();
        }
        else  if(Constans.DEVICE_NAME.equals("PAS8B28") || Constans.DEVICE_NAME.equals("PAS8C28")){
            ModeActivity.sendmessage(Constants.set_bazzlight,TAG);
            fragment = new PAS_8B28_8C28_InternetRadioPlayingFragment();
        }
        else  if(Constans.DEVICE_NAME.equals("PAS8B22")){
            // The PAS8B22 branch sends no request before showing its fragment.
            fragment = new PAS_8B22_InternetRadioPlayingFragment();
        }else  if(DeviceName.equalsIgnoreCase("PTS2K25")){
            ModeActivity.sendmessage(Constants.get_MicPriority, TAG);
            fragment = new PTS2K25_InternetRadioPlayingFragment();
        }
        else  if(DeviceName.equalsIgnoreCase("PAS79")){
            fragment = new PAS79_InternetRadioPlayingFragment();
        }else  if(DeviceName.equalsIgnoreCase("PHT230") ||  Constans.DEVICE_NAME.equals("PHT225")){
            fragment = new PHT_230_225_InternetRadioPlayingFragment();
        }
        else  if(DeviceName.equalsIgnoreCase("PHT730")){
            fragment = new PHT_730_InternetRadioPlayingFragment();
            ModeActivity.sendmessage(Constants.get_equalizer,TAG);
        }
//Finally replace the fragment
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_right_to_visible, R.anim.fragment_visible_to_right);;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes any fragment already held in R.id.container before adding the chosen
            // one.
            transaction.replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the foreground, including the first one right after
        // onCreate. If the adapter is off, playback is paused before the screen closes so the
        // radio does not keep playing without a visible screen.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            MusicPlayer.pauseRadio();
            this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("NowPlayingFragment", "onOptionsItemSelected: "+item.getItemId() );
        // Only the toolbar's up/home button is handled here, and it closes the screen. Every other
        // item is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.e("NowPlayingFragment", "onOptionsItemSelected: BACK" );
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here, before the superclass tears the
        // activity down.
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );
        // Only the exact string "disconnected" pauses the radio and closes the screen. Any other
        // state value is only logged.
        if(state.equals("disconnected")) {
            MusicPlayer.pauseRadio();
            this.finish();
        }

    }
}
