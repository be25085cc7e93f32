/*
 * Receives Bluetooth broadcasts and reduces both A2DP connection changes and adapter on/off
 * changes to one connection state, which it logs. Only a disconnected state is passed on, as the
 * string "disconnected", to the callback given to the constructor.
 */
package dravoria.polytron.com.polytronaudioconnect.listeners;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothChangeStateListener extends BroadcastReceiver {
	/**
	 * Set only by the one-argument constructor; the disconnected branch calls it without a null
	 * check, so the registered receiver needs to be built with a listener.
	 */
	private OnBluetoothChangeListener listener;

	private static final String TAG = "0";
	public interface OnBluetoothChangeListener{
		void onBluetoothChangeState(String state);
	}

	public BluetoothChangeStateListener(){
	}
	public BluetoothChangeStateListener(OnBluetoothChangeListener listener){
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e(TAG, action);
		  // Any other action is ignored; the two literals are the framework values of the A2DP
		  // connection-state and adapter state-change actions.
		  if(action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED") ||
				  action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
			  // The adapter's states are not connection states: the adapter turning or being off
			  // counts as disconnected, turning or being on as connected.
			  final int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			  // For A2DP broadcasts the extra is read directly and defaults to 0, which equals
			  // STATE_DISCONNECTED, so a broadcast without the extra is reported as a disconnect;
			  // e.g. an adapter STATE_TURNING_OFF maps to STATE_DISCONNECTED and the listener gets
			  // "disconnected".
			  final int state = action.equals("android.bluetooth.adapter.action.STATE_CHANGED")
					  ? (adapterState == BluetoothAdapter.STATE_OFF || adapterState == BluetoothAdapter.STATE_TURNING_OFF
							  ? BluetoothAdapter.STATE_DISCONNECTED : BluetoothAdapter.STATE_CONNECTED)
					  : intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);
            Log.e(TAG, ""+state);

            // Only the disconnected case reaches the listener; connecting, connected,
            // disconnecting and the two A2DP playing states are only logged, and any other value
            // falls through silently.
            switch (state){
			case BluetoothAdapter.STATE_DISCONNECTED :
				Log.e(TAG, "state disconnected");
				listener.onBluetoothChangeState("disconnected");
				break;
			case BluetoothAdapter.STATE_CONNECTING :
				Log.e(TAG, "state connecting");
				break;
			case BluetoothAdapter.STATE_CONNECTED :
				Log.e(TAG, "state connected");
				break;
			case BluetoothAdapter.STATE_DISCONNECTING :
				Log.e(TAG, "state disconnecting");
				break;
			case BluetoothA2dp.STATE_PLAYING :
				Log.e(TAG, "A2DP playing");
				break;
			case BluetoothA2dp.STATE_NOT_PLAYING :
				Log.e(TAG, "A2DP Not playing");
				break;
			}
		}
	}
}
