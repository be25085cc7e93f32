/*
 * Lists equalizer preset names in a dialog, marks the preset now active in red, and on a tap sends
 * the chosen preset and closes the dialog. The caller passes eqNow, which picks the label to
 * highlight. The tap handler turns the tapped label back into a preset number and passes it to
 * DarkModeActivity.setEqualizer. The result goes out through DarkModeActivity.sendmessage tagged
 * "EQUALIZER".
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;

public class EqualizerListAdapter extends BaseAdapter {

    private Dialog dialog;
    private String TAG = EqualizerListAdapter.class.getSimpleName();

    private String[] data;
    private Context mContext;
    private View view;
    /**
     * Preset number from the last tap. Every row's click handler shares it, and it is kept between
     * taps.
     */
    private int EQ =0;
    private int eqNow = 0;
    public EqualizerListAdapter(Dialog dialog, String[] data, int eqNow){
        super();
        this.data = data;
        this.eqNow = eqNow;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the label; getView reads the labels from data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A new row is inflated on every call and convertView is not reused, so no earlier text
        // color carries over to another label.
        View v = inflater.inflate(R.layout.item_equalizer, parent, false);
        final TextView txtEqualizer= (TextView) v.findViewById(R.id.txtEqualizer);

        txtEqualizer.setText(data[position]);
        // Codes 1 to 6 stand for FLAT, ROCK, POP, CLASSIC, JAZZ, and DANGDUT or THEATER. The match
        // ignores case, so a label "Rock" with eqNow 2 turns red.
        if(eqNow == 1){
            if(txtEqualizer.getText().toString().equalsIgnoreCase("FLAT"))
                txtEqualizer.setTextColor(Color.RED);
        }else if(eqNow == 2){
            if(txtEqualizer.getText().toString().equalsIgnoreCase("ROCK"))
                txtEqualizer.setTextColor(Color.RED);
        }else if(eqNow == 3){
            if(txtEqualizer.getText().toString().equalsIgnoreCase("POP"))
                txtEqualizer.setTextColor(Color.RED);
        }else if(eqNow == 4){
            if(txtEqualizer.getText().toString().equalsIgnoreCase("CLASSIC"))
                txtEqualizer.setTextColor(Color.RED);
        }else if(eqNow == 5){
            if(txtEqualizer.getText().toString().equalsIgnoreCase("JAZZ"))
                txtEqualizer.setTextColor(Color.RED);
        }else if(eqNow == 6){
            if(txtEqualizer.getText().toString().equalsIgnoreCase("DANGDUT"))
                txtEqualizer.setTextColor(Color.RED);
            else if(txtEqualizer.getText().toString().equalsIgnoreCase("THEATER"))
                txtEqualizer.setTextColor(Color.RED);
        }else if(eqNow == 6){
            if(txtEqualizer.getText().toString().equalsIgnoreCase("THEATER"))
                txtEqualizer.setTextColor(Color.RED);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "EQ click: "+txtEqualizer.getText().toString());
                // The reverse mapping is case-sensitive, so only the exact upper-case labels set
                // EQ. For example, "JAZZ" gives 5, "USER" gives 7, and THEATER shares 6 with
                // DANGDUT. Any other label leaves EQ at its previous value, which is 0 before the
                // first tap.
                switch (txtEqualizer.getText().toString()){
                    case "FLAT":
                        EQ = 1;
                        break;
                    case "ROCK":
                        EQ = 2;
                        break;
                    case "POP":
                        EQ = 3;
                        break;
                    case "CLASSIC":
                        EQ = 4;
                        break;
                    case "JAZZ":
                        EQ = 5;
                        break;
                    case "DANGDUT":
                        EQ = 6;
                        break;
                    case "USER":
                        EQ = 7;
                        break;
                    case "THEATER":
                        EQ = 6;
                        break;
                }
                Log.e(TAG, "eq kirim : "+EQ );

                DarkModeActivity.sendmessage(DarkModeActivity.setEqualizer(EQ),"EQUALIZER");
                // Closing the dialog ends the choice after a single send.
                dialog.dismiss();
            }
        });

        return v;
    }

}
