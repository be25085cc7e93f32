/*
 * Shows the now-playing screen for a connected Bluetooth audio device. It picks a model-specific
 * fragment from the stored device name and Constans.DEVICE_NAME, and sends that model's startup
 * commands through DarkModeActivity.sendmessage. onCreate asks for the A2DP profile proxy, whose
 * answer arrives later on cServiceListener. It also registers a BluetoothChangeStateListener for
 * A2DP connection and adapter state broadcasts, and on first creation puts the chosen fragment
 * into R.id.container. The receiver stays registered until onDestroy. onBluetoothChangeState and
 * onResume both pause playback, close the notification and finish when the link or adapter is
 * down, and a "gohome" result from a child screen is passed on to this activity's caller.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS22_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS29_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS2A15_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS59_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS62_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS69_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS79_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PASPRO15GP3_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PASPROF2_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PASPROF7_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PASPROF8_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_10D22_10D28_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_10DF22_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_10DF38_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_10DK39_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_10DN19_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_12AF15_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8B22_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8B28_8C28_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8BF22_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8E22_8E12_8F12_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8E28_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8EF28_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8EN29_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8F22_8F28_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8FN29_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PAS_8SCA22_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PHS5B_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PHS_6A_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PHT551_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PHT730_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PHT_230_225_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PHT_250_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PMA_9522_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PPS8L22_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.PTS2K25_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.VolumeControlFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.XL2910_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.BluetoothMode.XPAS_PRO15_NowPlayingFragment;
import dravoria.polytron.com.polytronaudioconnect.listeners.BluetoothChangeStateListener;
import dravoria.polytron.com.polytronaudioconnect.utils.Constans;
import dravoria.polytron.com.polytronaudioconnect.utils.Constants;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.util.List;

/**
 * Implements OnBluetoothChangeListener so that the receiver built in onCreate with this activity
 * can call back onBluetoothChangeState.
 */
public class NowPlayingActivity extends BasicActivity implements BluetoothChangeStateListener.OnBluetoothChangeListener {
    /**
     * Address of the connected A2DP device as last reported by cServiceListener; null until the
     * profile proxy answers and a connected device is listed.
     */
    private String macConnected;
    private String DeviceName;
    private String macDB = "";
    /**
     * Created and registered in onCreate with this activity as its listener, then unregistered in
     * onDestroy; the two calls must stay paired.
     */
    BluetoothChangeStateListener listener;
    private static String TAG = "NowPlayingActivity";
    private BluetoothAdapter mBtAdapter;
    /**
     * A2DP proxy handed over in cServiceListener.onServiceConnected; null until the profile
     * service connects asynchronously after getProfileProxy.
     */
    private BluetoothA2dp mBluetoothA2dp = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the finishing activity slides out to the right; an enter animation
        // of 0 lets the screen underneath appear without one.
        overridePendingTransition(0, R.anim.fragment_visible_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // String concatenation prints "null" here when no Intent came back, so this log line is
        // reached even for empty results.
        Log.e(TAG, "resultCode = "+resultCode+data);
        // Short-circuit order matters: data is read only when resultCode is RESULT_OK, so an OK
        // result must come with a non-null Intent. When a child screen asks to go home, this
        // activity sends the same flag to its own caller and finishes, so a chain of screens
        // unwinds one result at a time.
        if (resultCode == RESULT_OK && data.getBooleanExtra("gohome", false)) {
            Intent intent = new Intent();
            intent.putExtra("gohome",true);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, R.anim.fragment_visible_to_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy is delivered later to cServiceListener, so nothing in onCreate can rely on
        // mBluetoothA2dp or macConnected yet.
        mBtAdapter.getProfileProxy(this, new cServiceListener(),
                BluetoothProfile.A2DP);
        setContentView(R.layout.activity_now_playing);

        // Both A2DP connection-state changes and adapter on/off changes reach the listener
        // registered below.
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        listener = new BluetoothChangeStateListener(this);
        registerReceiver(listener,filter);


        // Runs only on first creation; after a recreation with saved state the FragmentManager
        // brings back the fragment already in R.id.container, so the model choice and its startup
        // commands are not repeated.
        if (savedInstanceState == null) {
            Fragment fragment=null;
            // connected1 is the name stored in preferences, while many branches test the global
            // Constans.DEVICE_NAME instead; each branch checks whichever it names. The chain is
            // first-match, so a stored name starting with "PMA" takes the first branch whatever
            // DEVICE_NAME holds.
            String connected1 = PreferencesUtility.getDeviceName();
            Log.e("DNM", "oncreate awal: "+ connected1);
            // substring(0, 3) needs a stored name of at least three characters; a shorter one
            // throws StringIndexOutOfBoundsException. The prefix test is case-sensitive. Inside,
            // "pma9525" in DEVICE_NAME gets the PMA_9522 fragment through equalsIgnoreCase, while
            // "PMA9524" falls back to NowPlayingFragment, and both cases then send get_surround.
            if (connected1.substring(0, 3).equals("PMA")) {
                if (Constans.DEVICE_NAME.equalsIgnoreCase("PMA9522")
                        || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9523")
                        || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9526")
                        || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9525")
                        || Constans.DEVICE_NAME.equalsIgnoreCase("PMA9527")) {
                    fragment = new PMA_9522_NowPlayingFragment();
                } else {
                    fragment = new NowPlayingFragment();
                }
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
            } else if(connected1.equalsIgnoreCase("PAS2A15")) {
                Log.e(TAG, "onCreate: PAS2A15");
                fragment = new PAS2A15_NowPlayingFragment();
            }else if(connected1.equalsIgnoreCase("PAS22")) {
                Log.e(TAG, "onCreate: PAS22");
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                fragment = new PAS22_NowPlayingFragment();
            } else if(connected1.equalsIgnoreCase("PAS29")) {
                Log.e(TAG, "onCreate: PAS29");
                fragment = new PAS29_NowPlayingFragment();
            } else if(connected1.equalsIgnoreCase("PAS69")) {
                Log.e(TAG, "onCreate: PAS29");
                fragment = new PAS69_NowPlayingFragment();
            } else if(connected1.equalsIgnoreCase("PAS62") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E10")|| Constans.DEVICE_NAME.equalsIgnoreCase("PAS8E20")) {
                Log.e(TAG, "onCreate: PAS62");
                fragment = new PAS62_NowPlayingFragment();
            } else if(connected1.equalsIgnoreCase("PASPROF2") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF3") || Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF5")|| Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF6")) {
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                fragment = new PASPROF2_NowPlayingFragment();
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPROF7")) {
                 DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                fragment = new PASPROF7_NowPlayingFragment();
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO8F3")) {
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                fragment = new PASPROF8_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PASPRO15GP3")) {
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                fragment = new PASPRO15GP3_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PPS8L")) {
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PPS8L22_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PPS10L")) {
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PPS8L22_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equals("PAS8B28")
                    || Constans.DEVICE_NAME.equals("PAS8BF28")
                    || Constans.DEVICE_NAME.equals("PAS8C28")
                    || Constans.DEVICE_NAME.equals("PAS8CF28")
                    || Constans.DEVICE_NAME.equals("IRPAS8C28")
                    || Constans.DEVICE_NAME.equals("IRPAS8B28")
                    || Constans.DEVICE_NAME.equals("IRPAS8BF28")
                    || Constans.DEVICE_NAME.equals("IRPAS8CF28")) {
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PAS_8B28_8C28_NowPlayingFragment();
            } else if(Constans.DEVICE_NAME.equals("PAS8B22")) {
                fragment = new PAS_8B22_NowPlayingFragment();
            }  else if(connected1.equalsIgnoreCase("PAS59")) {
                fragment = new PAS59_NowPlayingFragment();
            } else if(connected1.equalsIgnoreCase("XL2910")) {
                fragment = new XL2910_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
            } else if(connected1.equalsIgnoreCase("XPASPRO15")) {
                fragment = new XPAS_PRO15_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
            } else if(connected1.equalsIgnoreCase("PHT551")) {
                fragment = new PHT551_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
            } else if(connected1.equalsIgnoreCase("PHT730")) {
                fragment = new PHT730_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
            }else if(connected1.equalsIgnoreCase("PTS2K25") || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12K15")
            || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SA15")
            || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF25")
            || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KS25")
            || Constans.DEVICE_NAME.equalsIgnoreCase("PTS12KF15")
            || Constans.DEVICE_NAME.equalsIgnoreCase("PAS12SAF15")) {
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                fragment = new PTS2K25_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS12AF15")) {
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PAS_12AF15_NowPlayingFragment();
            }else if(connected1.equalsIgnoreCase("PAS79")) {
                fragment = new PAS79_NowPlayingFragment();
            }else if(connected1.equalsIgnoreCase("PHT230") || Constans.DEVICE_NAME.equals("PHT225")) {
                fragment = new PHT_230_225_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_equalizer, TAG);
            } else if(connected1.equals("PAS8E22") ||  connected1.equals("PAS8E12") ||  connected1.equals("PAS8EF22") ||  connected1.equals("PAS8EX22")) {
                if(Constans.MCU.equalsIgnoreCase("BP")) {
                    DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                    DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                    DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                }
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                fragment = new PAS_8E22_8E12_8F12_NowPlayingFragment();
            }else if(connected1.equals("PAS8EN29")) {
                if(Constans.MCU.equalsIgnoreCase("BP")) {
                    DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                    DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                }
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                fragment = new PAS_8EN29_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F12")) {
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                fragment = new PAS_8E22_8E12_8F12_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.set_bazzlight, DarkModeActivity.FRAGMENT_USB);
            } else if(Constans.DEVICE_NAME.equals("PAS8E28") || Constans.DEVICE_NAME.equals("IRPAS8E28")) {
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                fragment = new PAS_8E28_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equals("PAS8EF28")) {
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                fragment = new PAS_8EF28_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equals("PAS10D22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10D28") || Constans.DEVICE_NAME.equals("IRPAS10D28")) {
                fragment = new PAS_10D22_10D28_NowPlayingFragment();
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK19")) {
                fragment = new PAS_10DN19_NowPlayingFragment();
            } else if(Constans.DEVICE_NAME.equals("PAS8SCA22")) {
                fragment = new PAS_8SCA22_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8F28")
                    || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FF28")
                    ) {
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PAS_8F22_8F28_NowPlayingFragment();
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PHT250")) {
                // For PHT250 the surround request passes DarkModeActivity.FRAGMENT_USB as its
                // second argument, while the bazzlight command passes TAG.
                DarkModeActivity.sendmessage(Constants.get_surround, DarkModeActivity.FRAGMENT_USB);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PHT_250_NowPlayingFragment();
            } else if(connected1.equalsIgnoreCase("PAS10DF22") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF28")) {
                fragment = new PAS_10DF22_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DF38") || Constans.DEVICE_NAME.equalsIgnoreCase("PAS10GF38")) {
                fragment = new PAS_10DF38_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS10DK39")){
                fragment = new PAS_10DK39_NowPlayingFragment();
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8BF22")) {
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PAS_8BF22_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PHS6A")) {
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                fragment = new PHS_6A_NowPlayingFragment();
            }else if(Constans.DEVICE_NAME.equalsIgnoreCase("PHS5B")) {
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                // PHS5B additionally sends slave_get_deskmode after set_bazzlight.
                DarkModeActivity.sendmessage(Constants.slave_get_deskmode, TAG);
                fragment = new PHS5B_NowPlayingFragment();
            } else if(Constans.DEVICE_NAME.equalsIgnoreCase("PAS8FN29")) {
                DarkModeActivity.sendmessage(Constants.set_bazzlight, TAG);
                DarkModeActivity.sendmessage(Constants.get_surround, TAG);
                DarkModeActivity.sendmessage(Constants.get_MicPriority, TAG);
                fragment = new PAS_8FN29_NowPlayingFragment();
            } else {
                // Any name not matched above, including an empty DEVICE_NAME, ends here with the
                // generic NowPlayingFragment and no startup command.
                fragment = new NowPlayingFragment();
            }

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().setCustomAnimations(R.anim.fragment_right_to_visible, R.anim.fragment_visible_to_right);
            // replace removes whatever fragment sits in R.id.container. The transaction is not
            // added to the back stack, so Back leaves the activity instead of undoing the swap.
            fm.beginTransaction().replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Puts VolumeControlFragment in R.id.container in place of the now-playing fragment, with no
     * back-stack entry. Pressing Back afterwards therefore finishes the activity rather than
     * returning to the model fragment.
     */
    public void openCroller() {
        Fragment fragment= new VolumeControlFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().setCustomAnimations(R.anim.fragment_right_to_visible, R.anim.fragment_visible_to_right);
        fm.beginTransaction().replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate, so the screen closes if
        // Bluetooth was switched off before or while it was hidden; the teardown matches
        // onBluetoothChangeState.
        boolean adapterStatus = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if(!adapterStatus) {
            MusicPlayer.pausePlaySong();
            MusicPlayer.closeNotification();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        Log.e("NowPlayingFragment", "onOptionsItemSelected: "+item.getItemId() );
        // android.R.id.home is the action-bar Up button. It finishes without the slide-out
        // transition that onBackPressed applies and without setting a result; other items go to
        // the superclass.
        if (i == android.R.id.home) {
            Log.e("NowPlayingFragment", "onOptionsItemSelected: BACK" );
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registerReceiver in onCreate. Each
        // onCreate registers a fresh listener, so each instance removes only its own.
        unregisterReceiver(listener);
        super.onDestroy();
    }

    @Override
    public void onBluetoothChangeState(String state) {
        Log.e(TAG, "onBluetoothChangeState: "+state );
        // Exact, case-sensitive match on "disconnected"; any other state is only logged, and state
        // must not be null.
        if (state.equals("disconnected")) {
            MusicPlayer.pausePlaySong();
            MusicPlayer.closeNotification();
            finish();
        }
    }

    /**
     * Receives the A2DP proxy requested in onCreate. Its callbacks arrive only after
     * getProfileProxy has bound the service, and they write the activity's fields directly.
     */
    public class cServiceListener implements BluetoothProfile.ServiceListener {
        /**
         * Only STATE_CONNECTED is queried, so devices that are still connecting or are
         * disconnecting are left out of the list.
         */
        private final int[] states = new int[]{
                BluetoothProfile.STATE_CONNECTED
        };

        @Override
        public void onServiceConnected(int profile, android.bluetooth.BluetoothProfile proxy) {

            List<BluetoothDevice> deviceList = proxy.getDevicesMatchingConnectionStates(states);

            // The cast holds because onCreate passes this listener only for BluetoothProfile.A2DP.
            mBluetoothA2dp = (BluetoothA2dp) proxy;

            // With several connected devices the loop leaves the last one's address in
            // macConnected. An empty list keeps the previous value, which is null the first time.
            for(BluetoothDevice BTD : deviceList) {
                macConnected = BTD.getAddress();
                Log.e(TAG, "cek mac: "+macConnected);
            }

        }

        @Override
        public void onServiceDisconnected(int profile) {

        }

    }
}
