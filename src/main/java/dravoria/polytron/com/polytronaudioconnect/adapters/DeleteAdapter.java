/*
 * Shows saved Bluetooth devices as checkable rows and lets the user mark one at a time for
 * deletion. Each bind fills a row from DBHelper, taking the stored name by MAC address and the
 * device type by name, and restores the box from the model's selected flag. lastChecked and
 * lastCheckedPos are shared by every row's box listener, so checking one box unchecks the one
 * checked before. Each click writes the clicked position into the owning DeleteFragment's itemPos.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.DeviceList.DeleteFragment;
import dravoria.polytron.com.polytronaudioconnect.helpers.DBHelper;
import dravoria.polytron.com.polytronaudioconnect.models.DetailBluetooth;

import java.util.ArrayList;

public class DeleteAdapter extends RecyclerView.Adapter<DeleteAdapter.ViewHolder> {
    ArrayList<DetailBluetooth> pairedDevice;
    private DBHelper dbHelper;
    private String mDeviceType;
    /**
     * Box of the row that is currently checked, or null when none is; it lets the listener clear
     * the earlier choice when another box is checked.
     */
    private CheckBox lastChecked;
    /**
     * Adapter position matching lastChecked, used to clear that device's selected flag in
     * pairedDevice.
     */
    private int lastCheckedPos;
    public DeleteFragment fragment;

    public DeleteAdapter(DeleteFragment fragment, ArrayList<DetailBluetooth> pairedDevice, DBHelper dbHelper) {
        this.pairedDevice = pairedDevice;
        this.fragment = fragment;
        this.dbHelper = dbHelper;
    }

    @Override
    public DeleteAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int i) {
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        View v = vi.inflate(R.layout.list_item_delete, parent, false);

        DeleteAdapter.ViewHolder vh = new DeleteAdapter.ViewHolder(v);
        return vh;
    }

    /**
     * A row tap is forwarded to the box, so the row and the box share one selection path through
     * the box listener below.
     */
    @Override
    public void onBindViewHolder(final DeleteAdapter.ViewHolder holder, int pos) {
        final int position = pos;
        String name = pairedDevice.get(position).getName();
        // The type is looked up by device name, while the shown name is looked up by MAC address.
        // A type outside the four cases below sets neither the type text nor the icon.
        mDeviceType = dbHelper.getTypeDevice(name);
        holder.mName.setText(dbHelper.getNameBluetooth(pairedDevice.get(position).getMac()));

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cb.performClick();      // toggle checkbox
            }
        });


        switch (mDeviceType) {
            case "HEADPHONE":
                holder.mType.setText("Headphones");
                holder.mImage.setImageResource(R.drawable.ic_headphone_black);
                break;
            case "SPEAKER":
                holder.mType.setText("Speaker");
                holder.mImage.setImageResource(R.drawable.ic_speaker_black);
                break;
            case "HIFI":
                holder.mType.setText("Hi Fi Audio");
                holder.mImage.setImageResource(R.drawable.ic_hifi_black);
                break;
            case "COMPO":
                holder.mType.setText("COMPO");
                holder.mImage.setImageResource(R.drawable.ic_compo);
                break;
        }

        // The tag carries this row's position into the click listener, which reads it back as
        // clickedPos.
        holder.cb.setTag(new Integer(pos));
        // Recycled rows keep the box state of the row they showed before.
        holder.cb.setChecked(pairedDevice.get(position).isSelected());

        // When row 0 is rebound while selected, lastChecked is pointed at its box again, so a
        // later click on another row still unchecks it.
        if (pos == 0 && pairedDevice.get(0).isSelected() && holder.cb.isChecked()) {
            lastChecked = holder.cb;
            lastCheckedPos = 0;
        }
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                int clickedPos = ((Integer) cb.getTag()).intValue();

                // Checking a box first unchecks the earlier box and clears that device's flag. For
                // example, with row 2 checked, checking row 4 clears row 2 and sets lastCheckedPos
                // to 4. Unchecking a box only forgets lastChecked.
                if (cb.isChecked()) {
                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                        pairedDevice.get(lastCheckedPos).setSelected(false);
                    }

                    lastChecked = cb;
                    lastCheckedPos = clickedPos;
                } else
                    lastChecked = null;

                pairedDevice.get(position).setSelected(cb.isChecked());
                // Records the last clicked row in the fragment, whether this click checked or
                // unchecked the box.
                fragment.itemPos = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return pairedDevice.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public CheckBox cb;
        public TextView mName;
        public TextView mType;
        public ImageView mImage;
        public LinearLayout itemLayout;
        public ViewHolder(View itemView) {

            super(itemView);

            mType = itemView.findViewById(R.id.device_type_delete);
            mName = itemView.findViewById(R.id.device_name_delete);
            mImage = itemView.findViewById(R.id.device_image_delete);
            cb = itemView.findViewById(R.id.select_delete);
            itemLayout = itemView.findViewById(R.id.item_layout_delete);
        }
    }
}
