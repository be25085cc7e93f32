/*
 * Shows the Bluetooth devices found by a scan and turns a tap into a connection request for
 * DarkModeActivity. Each bind looks up the device's type in DBHelper by its name to pick the type
 * label and icon. A tap builds an intent with the device's MAC and an SPP flag, also from
 * DBHelper. It then stores the name for that MAC, clears the last-connected preference and returns
 * the intent as the activity result. The device list is held by reference, so the activity and
 * this adapter share it.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import java.util.ArrayList;

public class SearchingDeviceAdapter extends RecyclerView.Adapter<SearchingDeviceAdapter.ViewHolder> {

    private ArrayList<DetailBluetooth> searchingDevice;
    /**
     * Intent extra keys under which the click handler puts the chosen device's MAC address and its
     * SPP flag.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_IS_SPP = "IS_SPP";
    private DBHelper dbHelper;
    private AppCompatActivity mContext;

    public SearchingDeviceAdapter(ArrayList<DetailBluetooth> searchingDevice, DBHelper dbHelper, AppCompatActivity mContext) {
        this.searchingDevice = searchingDevice;
        this.dbHelper = dbHelper;
        this.mContext = mContext;
    }

    View view;
    private String mDeviceType;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in a field so the click handler can take a context from it; every row is inflated
        // from the same parent, so each holds the same context.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_scan, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The name is both the key for the DBHelper lookups below and the text shown.
        final String name = searchingDevice.get(position).getName();

        holder.mName.setText(searchingDevice.get(position).getName());
        // A marquee only scrolls on a single-line view that is selected, so all four calls are
        // needed; the text scrolls five times and then stops.
        holder.mName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.mName.setSingleLine(true);
        holder.mName.setMarqueeRepeatLimit(5);
        holder.mName.setSelected(true);
        // Looked up by name, not MAC, so two devices that share a name get the same type and SPP
        // flag.
        mDeviceType = dbHelper.getTypeDevice(name);

        // String switch cases match exactly and are case-sensitive. A value with no case sets
        // neither the label nor the icon, so the row keeps what the layout or an earlier bind left
        // there.
        switch (mDeviceType) {
            case "COMPO":
                holder.mType.setText("COMPO");
                holder.mImage.setImageResource(R.drawable.ic_compo);
                break;
            case "HIFI":
                holder.mType.setText("Hi Fi Audio");
                holder.mImage.setImageResource(R.drawable.ic_speaker_hifi);
                break;
            case "HEADPHONE":
                holder.mType.setText("Headphones");
                holder.mImage.setImageResource(R.drawable.ic_headphone_black);
                break;
            case "SPEAKER":
                holder.mType.setText("Speaker");
                holder.mImage.setImageResource(R.drawable.ic_speaker_black);
                break;
            case "SOUNDBAR":
                holder.mType.setText("SOUNDBAR");
                holder.mImage.setImageResource(R.drawable.ic_speaker_soundbar);
                break;
            case "PARTYSPEAKER":
                holder.mType.setText("PARTY SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_partyspeaker);
                break;
            case "ACTIVESPEAKER":
                holder.mType.setText("ACTIVE SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_active);
                break;
            case "PORTABLESPEAKER":
                holder.mType.setText("PORTABLE SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_portable);
                break;
            case "HOMETHEATER":
                holder.mType.setText("HOME THEATER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_hometheater);
                break;
            case "MULTIMEDIASPEAKER":
                holder.mType.setText("MULTIMEDIA SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_multimedia);
                break;
            case "PROFESSIONALACTIVESPEAKER":
                holder.mType.setText("PROFESSIONAL ACTIVE SPEAKER");
                holder.mImage.setImageResource(R.drawable.ic_speaker_proactive);
                break;
        }

        // The listener captures the position from this bind, so the list must not be reordered
        // without the adapter being notified and the rows rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), DarkModeActivity.class);
                // Both branches put the MAC and save the name for it in the same way; only the
                // EXTRA_IS_SPP value differs.
                if (dbHelper.getIsSppDevice(name)) {
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, searchingDevice.get(position).getMac());
                    intent.putExtra(EXTRA_IS_SPP, true);
                    dbHelper.setBluetoothName(searchingDevice.get(position).getMac(), searchingDevice.get(position).getName());
                } else {
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, searchingDevice.get(position).getMac());
                    intent.putExtra(EXTRA_IS_SPP, false);
                    dbHelper.setBluetoothName(searchingDevice.get(position).getMac(), searchingDevice.get(position).getName());
                }
                PreferencesUtility.setIsLastConnected(false);
                // The caller receives result code 99 with this intent; setResult must come before
                // finish() for the result to be delivered.
                mContext.setResult(99, intent);
                // Started as the launcher, no screen waits for that result: open the speaker.
                if (mContext.getCallingActivity() == null) mContext.startActivity(intent);
                // The scan screen closes whether the intent went back as a result or was started
                // directly.
                mContext.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchingDevice.size();
    }

    /**
     * Looks up the row's views from list_item_scan once, so binds only set their contents; mState
     * is not looked up here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mName;
        public TextView mType;
        public TextView mState;
        public ImageView mImage;
        public LinearLayout mLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.device_image_scan);
            mType = (TextView) itemView.findViewById(R.id.device_type_scan);
            mName = (TextView) itemView.findViewById(R.id.device_name_scan);
            mLayout = (LinearLayout) itemView.findViewById(R.id.scan_item_layout);
        }
    }
}
