/*
 * Runs a Bluetooth discovery screen: when the view is built it registers a receiver for found,
 * started and finished discovery broadcasts and starts discovery at once, and the refresh button
 * starts a new round. The receiver fills scanDevice with unbonded devices whose names the database
 * helper accepts, flips isScanning on the started and finished broadcasts, and drives the ripple
 * animation built by createAnimatorSet. When a round ends with no items, the list header fades
 * away and the no-device layout appears. A separate button checks the camera permission and opens
 * the barcode scanner. The receiver must be registered before discovery starts and is unregistered
 * in onDestroyView.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DeviceListActivity;
import dravoria.polytron.com.polytronaudioconnect.activities.ScanBarcodeActivity;
import dravoria.polytron.com.polytronaudioconnect.adapters.SearchingDeviceAdapter;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;

import java.util.ArrayList;

public class SearchDeviceFragment extends Fragment{

    /**
     * Timing for the ripple set, in milliseconds: each round lasts 2000 ms and the rings are
     * staggered from a 500 ms base delay.
     */
    private static final long ANIM_PAIRING_DURATION = 2000;
    private static final long ANIM_PAIRING_DELAY = 500;

    private Context mContext;
    private String TAG = "SearchDeviceFragment";
    private View view;
    private BluetoothAdapter mBtAdapter;

    private RecyclerView mRecyclerView;
    public SearchingDeviceAdapter mSearchingDeviceAdapter;
    private RelativeLayout rippleLayout;
    private AppCompatButton mRefreshButton;
    private TextView mScanQrButton;
    public LinearLayout mNoDevice;
    private DBHelper dbHelper;
    private String[] dataDevice;
    private Animation fadeIn, fadeOut;
    private Animation toRight;
    private TextView mSelectDeviceText;

    //animate
    private View vPairingRipple, vPairingRipple0, vPairingRipple1, vPairingRipple2, vPairingRipple3;
    /**
     * Replaced in onCreateView by createAnimatorSet once the ripple views exist; this initial set
     * is never started.
     */
    private AnimatorSet mASet0 = new AnimatorSet();

    ArrayList<DetailBluetooth> scanDevice = new ArrayList<>();
    /**
     * Set only by the discovery started and finished broadcasts, not by the calls that start
     * discovery, and read by searchDevice to ignore refresh taps while a round runs.
     */
    public boolean isScanning = false;
    /**
     * Set right after the first startDiscovery so the next onResume leaves that first round
     * running.
     */
    private boolean mDiscoveryStartedInView = false;
    /**
     * Set in onAnimationCancel and read in onAnimationEnd, so a canceled ripple set is not
     * restarted by its own end callback.
     */
    private boolean mRippleCanceled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //initialize view
        view = inflater.inflate(R.layout.fragment_search_device, container, false);

        //animate
        rippleLayout = view.findViewById(R.id.ripple_layout);
        vPairingRipple = view.findViewById(R.id.v_pairing_ripple);
        vPairingRipple0 = view.findViewById(R.id.v_pairing_ripple_0);
        vPairingRipple1 = view.findViewById(R.id.v_pairing_ripple_1);
        vPairingRipple2 = view.findViewById(R.id.v_pairing_ripple_2);
        vPairingRipple3 = view.findViewById(R.id.v_pairing_ripple_3);
        // Must run after the ripple views are looked up, because each ObjectAnimator keeps the
        // view it was given as its target.
        mASet0 = createAnimatorSet();
        toRight = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_visible_to_right);
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        mSelectDeviceText = view.findViewById(R.id.select_device_text);
        dbHelper = new DBHelper(getContext());
        mNoDevice = view.findViewById(R.id.no_device_layout);
        mRefreshButton = view.findViewById(R.id.refresh_scan);
        dataDevice = getResources().getStringArray(R.array.devicePolytron);

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDevice();
            }
        });

        //pindahkan ke qr code
        mScanQrButton = view.findViewById(R.id.scan_qr_button);
        mScanQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraPermission();
            }
        });

        //initialize bluetooth
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        //setup for recycler view
        mSearchingDeviceAdapter = new SearchingDeviceAdapter(scanDevice, dbHelper, (AppCompatActivity)getContext());
        mRecyclerView = view.findViewById(R.id.scan_result_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mSearchingDeviceAdapter);

        //register broadcast
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before startDiscovery so the started broadcast, which sets isScanning and
        // starts the ripple, is not missed.
        getContext().registerReceiver(mReceiver, mFilter);

        //start scanning
        mBtAdapter.startDiscovery();
        mDiscoveryStartedInView = true;


        //main view return
        return view;
    }

    //when clicked qr code button, it will direct into this method and wait until it scan
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK is handled; it reads the device address extra from
        // the scanner result and shows it in a toast, and every other result is ignored.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String macAddress = bundle.getString(ScanBarcodeActivity.EXTRA_DEVICE_ADDRESS);
                Toast.makeText(mContext, macAddress, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
    * to research all device on this area
    * */
    private void searchDevice() {
        // A tap while a round is running does nothing, because isScanning stays true from the
        // started broadcast until the finished one.
        if (!isScanning){

            // Any discovery still running is canceled first, so the call to startDiscovery at the
            // end begins a fresh round.
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            Log.e("searchdevicemiki", "searchDevice before: "+scanDevice.size());

            // Old results are cleared and the adapter notified, so the list is empty before new
            // found broadcasts arrive.
            scanDevice.clear();
            mSearchingDeviceAdapter.notifyDataSetChanged();
            Log.e("searchdevicemiki", "searchDevice after : "+scanDevice.size());

            // Restores the header's alpha, which the finished branch may have faded to 0, and
            // makes it visible again when the 200 ms fade ends.
            mSelectDeviceText.animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mSelectDeviceText.setVisibility(View.VISIBLE);
                        }
                    });

            mNoDevice.setAnimation(fadeOut);
            mNoDevice.setVisibility(View.GONE);

            // The started broadcast this triggers sets isScanning and starts the ripple, so
            // neither happens here.
            mBtAdapter.startDiscovery();
        }

    }

    /*check and request camera permission*/
    private void cameraPermission(){
        //permission
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)== PackageManager.PERMISSION_DENIED){
            // The cast means the host must be DeviceListActivity. When permission is denied, this
            // call only asks for it and does not open the scanner.
            getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, ((DeviceListActivity) mContext).REQUEST_CAMERA);
        }else {
            // With permission granted, the scanner is started through the activity under the
            // activity's REQUEST_CAMERA code.
            Intent intent = new Intent(mContext, ScanBarcodeActivity.class);
            getActivity().startActivityForResult(intent, ((DeviceListActivity) mContext).REQUEST_CAMERA);
        }
    }

    /*
    * BroadcastReceiver bluetooth
    * */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the three actions registered in onCreateView. Found adds a device to the
            // list, started begins the ripple, and finished stops it and shows the empty state
            // when nothing was listed.
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)){
                Log.e("searchdevicemiki", "discovery found : ");
                mNoDevice.setVisibility(View.GONE);
                mSelectDeviceText.setVisibility(View.VISIBLE);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices are skipped, so only devices not yet paired reach the list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED){
                    // Create a new device item
                    Log.e(TAG, "onReceive: "+device.getName()+"\n"+device.getAddress());
                    DetailBluetooth detailBluetooth = new DetailBluetooth();
                    // A device with no name is checked and stored under the string UNKNOWN.
                    String name = device.getName()==null?"UNKNOWN":device.getName();
                    // Only names for which the database helper's getDevice returns true become
                    // list items; others are dropped without a trace.
                    if (dbHelper.getDevice(name)){
                        detailBluetooth.setName(name);
                        detailBluetooth.setMac(device.getAddress());

                        // The stored type is the device class integer from the device's Bluetooth
                        // class, kept with the device object so the list item can be used later.
                        detailBluetooth.setType(device.getBluetoothClass().getDeviceClass());
                        detailBluetooth.setmBluetoothDevice(device);

                        //add the device to the scan results shown in the list
                        scanDevice.add(detailBluetooth);
                        mSearchingDeviceAdapter.notifyDataSetChanged();
                    }
                }
            }else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){

                // Marks the round as running so searchDevice ignores refresh taps until the
                // finished broadcast.
                isScanning = true;
                Log.e("searchdevicemiki", "discovery started : ");
                animatePairingRipple(true);
                mNoDevice.setVisibility(View.GONE);
                mSelectDeviceText.setVisibility(View.VISIBLE);

            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){

                Log.e("searchdevicemiki", "discovery finished : ");
                // Clearing the flag here lets the next refresh tap start a new round.
                isScanning = false;
                animatePairingRipple(false);
                mSearchingDeviceAdapter.notifyDataSetChanged();
                // With no items after a round, the header fades to alpha 0 over 200 ms and is then
                // hidden, while the no-device layout fades in. For example, a round in which every
                // found device was bonded or rejected by the database ends here.
                if (mSearchingDeviceAdapter.getItemCount() == 0){
                    mSelectDeviceText.animate()
                            .alpha(0.0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    mSelectDeviceText.setVisibility(View.GONE);
                                }
                            });
                    mNoDevice.setAnimation(fadeIn);
                    mNoDevice.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Stops discovery and unregisters the receiver before the views go, so no later broadcast
     * touches views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        //cancel scanning bluetooth when fragment destroyed
        mBtAdapter.cancelDiscovery();
        //unregister the receiver
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Any discovery that is running is canceled whenever the fragment resumes, except the
        // one just started in onCreateView. The list then only fills again once the user taps refresh.
        if (mBtAdapter.isDiscovering() && !mDiscoveryStartedInView){
            mBtAdapter.cancelDiscovery();
            Log.e(TAG, "discovery :true ");

        }else {
            Log.e(TAG, "discovery :false ");
        }
        // Cleared on every resume, so only the first resume after onCreateView skips the cancel.
        mDiscoveryStartedInView = false;
        Log.e(TAG, "onResume: pass");
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        // Saved before onCreateView runs, which uses it for the layout manager, drawables, toasts
        // and the activity cast in cameraPermission.
        mContext = context;
        super.onAttach(context);
    }

    /**
     * With true, fades the ripple layout in, shows the center ripple after 500 ms through a
     * handler, gives it the dynamic background and starts the set. With false, fades the layout
     * out, hides the center ripple at once, swaps to the static background and cancels the set.
     */
    public void animatePairingRipple(boolean isAnimate) {

        if (isAnimate) {
            rippleLayout.clearAnimation();
            rippleLayout.startAnimation(fadeIn);

            // The handler is created on the calling thread. Here that is the thread that delivers
            // the receiver's broadcasts, so the view change is posted back to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    vPairingRipple.setVisibility(View.VISIBLE);
                }
            }, 500);


            vPairingRipple.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_pairing_dynamic));
            mASet0.start();

        } else {
            rippleLayout.startAnimation(fadeOut);
            vPairingRipple.setVisibility(View.GONE);

            vPairingRipple.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_pairing_static));
            // Canceling fires onAnimationCancel, which sets mRippleCanceled, so the end callback
            // that follows returns without restarting the loop.
            mASet0.cancel();

        }


    }

    /**
     * Builds one round of the ripple: the center view fades from 1 to 0 while four rings each grow
     * from their current scale to 2.12 and fade out. The rings start at staggered times, and the
     * end listener chains the rounds into a loop until canceled.
     */
    private AnimatorSet createAnimatorSet() {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(vPairingRipple, View.ALPHA, 1, 0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(vPairingRipple0, View.SCALE_X, 2.12f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(vPairingRipple0, View.SCALE_Y, 2.12f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(vPairingRipple0, View.ALPHA, 1, 0);

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(vPairingRipple1, View.SCALE_X, 2.12f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(vPairingRipple1, View.SCALE_Y, 2.12f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(vPairingRipple1, View.ALPHA, 1, 0);

        ObjectAnimator animator7 = ObjectAnimator.ofFloat(vPairingRipple2, View.SCALE_X, 2.12f);
        ObjectAnimator animator8 = ObjectAnimator.ofFloat(vPairingRipple2, View.SCALE_Y, 2.12f);
        ObjectAnimator animator9 = ObjectAnimator.ofFloat(vPairingRipple2, View.ALPHA, 1, 0);

        ObjectAnimator animator10 = ObjectAnimator.ofFloat(vPairingRipple3, View.SCALE_X, 2.12f);
        ObjectAnimator animator11 = ObjectAnimator.ofFloat(vPairingRipple3, View.SCALE_Y, 2.12f);
        ObjectAnimator animator12 = ObjectAnimator.ofFloat(vPairingRipple3, View.ALPHA, 1, 0);


        // Ring 1 waits 0 + 500 = 500 ms after the set starts.
        animator4.setStartDelay(0 + ANIM_PAIRING_DELAY);
        animator5.setStartDelay(0 + ANIM_PAIRING_DELAY);
        animator6.setStartDelay(0 + ANIM_PAIRING_DELAY);

        // Ring 2 waits 2000 / 4 + 500 = 1000 ms, so it trails ring 1 by 500 ms.
        animator7.setStartDelay((ANIM_PAIRING_DURATION / 4) + ANIM_PAIRING_DELAY);
        animator8.setStartDelay((ANIM_PAIRING_DURATION / 4) + ANIM_PAIRING_DELAY);
        animator9.setStartDelay((ANIM_PAIRING_DURATION / 4) + ANIM_PAIRING_DELAY);

        // Ring 3 waits 2000 / 2 + 500 = 1500 ms. Ring 0 and the center view have no delay of their
        // own.
        animator10.setStartDelay((ANIM_PAIRING_DURATION / 2) + ANIM_PAIRING_DELAY);
        animator11.setStartDelay((ANIM_PAIRING_DURATION / 2) + ANIM_PAIRING_DELAY);
        animator12.setStartDelay((ANIM_PAIRING_DURATION / 2) + ANIM_PAIRING_DELAY);

        AnimatorSet animSet0 = new AnimatorSet();
        // The set's 2000 ms duration is applied to every child, so each ring and the center fade
        // run 2000 ms after their own delay. With the 500 ms delay set for the whole set, ring 3
        // ends 500 + 1500 + 2000 = 4000 ms after start.
        animSet0.setDuration(ANIM_PAIRING_DURATION);
        animSet0.setStartDelay(ANIM_PAIRING_DELAY);
        // All 13 animators are played together and their own start delays create the stagger, so
        // the round ends when the latest ring does.
        animSet0.playTogether(animator0, animator1, animator2, animator3, animator4, animator5, animator6, animator7,
                animator8, animator9, animator10, animator11, animator12);

        // restart the ripple loop each time it ends
        animSet0.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A canceled AnimatorSet also gets onAnimationEnd after onAnimationCancel, so the
                // restart is skipped when animatePairingRipple(false) has canceled the set. The
                // 500 ms delay set here overrides the initial ANIM_PAIRING_DELAY for every later round.
                if (mRippleCanceled) {
                    mRippleCanceled = false;
                    return;
                }
                mASet0.setStartDelay(500);
                mASet0.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Only records the cancel; onAnimationEnd, which follows a cancel, reads this flag
                // and clears it.
                mRippleCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        return animSet0;
    }
}
