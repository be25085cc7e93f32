/*
 * Lists paired Bluetooth devices and lets the user choose one. Each row's type label, icon and
 * display name come from DBHelper, and the row whose MAC matches the saved connected MAC is marked
 * as connected or last connected. Tapping a row builds an Intent for DarkModeActivity with the MAC
 * and DBHelper's SPP flag for that device, then hands it back as the activity result. If no caller
 * is waiting for a result, it starts that activity directly. The host activity is then finished.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.util.ArrayList;

public class PairedDeviceAdapter extends RecyclerView.Adapter<PairedDeviceAdapter.ViewHolder> {

    /**
     * Device list passed to the constructor. Adapter positions index straight into it for binding,
     * clicks and the item count.
     */
    ArrayList<DetailBluetooth> pairedDevice;
    private BluetoothAdapter mBtAdapter;
    /**
     * Overwritten on every bind, as is mDeviceType, so both hold only the values of the most
     * recently bound row.
     */
    private int mDeviceState;
    private String mDeviceType;
    private DBHelper dbHelper;
    private AppCompatActivity mContext;
    private String macConnected;
    View view;
    /**
     * Intent extra keys under which the click handler stores the chosen device's MAC and its SPP
     * flag.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_IS_SPP = "IS_SPP";

    /**
     * Holds the row views found in R.layout.list_item, so binding a recycled row does not repeat
     * the findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mName;
        public TextView mType;
        public TextView mConState;
        public ImageView mImage;
        public RelativeLayout im_connected;
        public TextView tvStatus;
        public RelativeLayout mLayout;

        public ViewHolder(View view) {
            super(view);

            im_connected = view.findViewById(R.id.im_connected);
            mImage = view.findViewById(R.id.device_image);
            mType = view.findViewById(R.id.device_type);
            mName = view.findViewById(R.id.device_name);
            mConState = view.findViewById(R.id.connection_state);
            tvStatus = view.findViewById(R.id.tv_status);
            mLayout = view.findViewById(R.id.item_layout);


        }
    }


    /**
     * dbHelper is queried several times on every bind and click. mContext is the activity that
     * receives the result and is finished when a row is tapped.
     */
    public PairedDeviceAdapter(ArrayList<DetailBluetooth> pairedDevice, DBHelper dbHelper, AppCompatActivity mContext) {
        this.pairedDevice = pairedDevice;
        this.dbHelper = dbHelper;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself. The view field keeps
        // only the last inflated row.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        Log.e("PairedDeviceAdapter", "onCreateViewHolder");
        return new ViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.e("adapter", "onDetachedFromRecyclerView: ");
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String name = pairedDevice.get(position).getName();
        mDeviceState = pairedDevice.get(position).getmBluetoothDevice().getBondState();
        // The type is looked up by device name, not MAC. The switch matches exact keys only; a key
        // with no case leaves the label and icon a recycled holder had from an earlier bind.
        mDeviceType = dbHelper.getTypeDevice(name);
        Log.e("onServiceConnected", "mac add: " + pairedDevice.get(position).getMac());
        Log.e("macbt", "Mac SPP : " + PreferencesUtility.getDeviceMacAddress());

        switch (mDeviceType) {

            case "ACTIVESPEAKER":
                holder.mType.setText("ACTIVE SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_active);
                break;

            case "HEADPHONE":
                holder.mType.setText("Headphones");
                holder.mImage.setImageResource(R.drawable.ic_headphone_black);
                break;

            case "SOUNDBAR":
                holder.mType.setText("SOUNDBAR");
                holder.mImage.setImageResource(R.drawable.ic_speaker_soundbar);
                break;

            case "PROFESSIONALACTIVESPEAKER":
                holder.mType.setText("PROFESSIONAL ACTIVE SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_proactive);
                break;

            case "PARTYSPEAKER":
                holder.mType.setText("PARTY SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_partyspeaker);
                break;

            case "HIFI":
                holder.mType.setText("Hi Fi Audio");
                holder.mImage.setImageResource(R.drawable.ic_speaker_hifi);
                break;

            case "PORTABLESPEAKER":
                holder.mType.setText("PORTABLE SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_portable);
                break;

            case "COMPO":
                holder.mType.setText("COMPO");
                holder.mImage.setImageResource(R.drawable.ic_compo);
                break;

            case "SPEAKER":
                holder.mType.setText("Speaker");
                holder.mImage.setImageResource(R.drawable.ic_speaker_black);
                break;

            case "MULTIMEDIASPEAKER":
                holder.mType.setText("MULTIMEDIA SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_multimedia);
                break;
            case "HOMETHEATER":
                holder.mType.setText("HOME THEATER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_hometheater);
                break;

        }

        // The match ignores case, so a stored "aa:bb:.." equals a device's "AA:BB:..". The else
        // branch hides the indicator explicitly because a recycled holder may still show it from a
        // previous row.
        if(pairedDevice.get(position).getMac().equalsIgnoreCase(PreferencesUtility.getMacConnected())) {
            holder.im_connected.setVisibility(View.VISIBLE);
            if (PreferencesUtility.getIsLastConnected()) {
                holder.tvStatus.setText(mContext.getText(R.string.last_connected));
            } else {
                holder.tvStatus.setText(mContext.getText(R.string.connected));
            }
        }
        else {
            holder.im_connected.setVisibility(View.GONE);
        }
        // The shown name is the one DBHelper stores for this MAC, not the model's getName value
        // used for the type and SPP lookups.
        holder.mName.setText(dbHelper.getNameBluetooth(pairedDevice.get(position).getMac()));
        // The listener captures the position and name from bind time, so it reads whichever
        // element sits at that index when tapped.
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("PairedDeviceFragment", "mac connected " + macConnected);
                if (macConnected != null) {
                    macConnected.equalsIgnoreCase(pairedDevice.get(position).getMac());
                }
                Intent deviceSelect;
                deviceSelect = new Intent(mContext, DarkModeActivity.class);
                // Both branches store the same MAC and differ only in the SPP flag, which is
                // decided by device name.
                if (dbHelper.getIsSppDevice(name)) {
                    deviceSelect.putExtra(EXTRA_DEVICE_ADDRESS, pairedDevice.get(position).getMac());
                    deviceSelect.putExtra(EXTRA_IS_SPP, true);
                } else {
                    deviceSelect.putExtra(EXTRA_DEVICE_ADDRESS, pairedDevice.get(position).getMac());
                    deviceSelect.putExtra(EXTRA_IS_SPP, false);
                }
                // Result code 99 with this Intent lets a caller that started this screen for a
                // result receive the chosen device.
                mContext.setResult(99, deviceSelect);
                // Started as the launcher, no screen waits for that result: open the speaker.
                if (mContext.getCallingActivity() == null) mContext.startActivity(deviceSelect);
                mContext.finish();
                // Clearing the flag makes the next bind of the connected row show "connected"
                // instead of "last connected".
                PreferencesUtility.setIsLastConnected(false);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the list order rather than a particular
        // device.
        return position;
    }

    @Override
    public int getItemCount() {
        return pairedDevice.size();
    }


}
