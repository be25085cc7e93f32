/*
 * Lists stored radio stations for a ListView, each row showing the station's frequency in MHz and
 * its name, and marks the station whose formatted frequency equals the freq string given at
 * construction. Tapping a row sends DarkModeActivity a GoTo message for that station's frequency
 * and then finishes the hosting screen, so the Context passed in must be an Activity. Rows are
 * built anew on every getView call.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.activities.DarkModeActivity;
import dravoria.polytron.com.polytronaudioconnect.models.radio;

import java.util.List;

public class ListRadioAdapter extends BaseAdapter {
    private List<radio> data;
    /**
     * These row fields hold only the row built by the latest getView call and are overwritten on
     * the next.
     */
    private View view;
    private TextView tvFreq;
    private TextView tvRadio;
    private ImageView imagePlaying;
    private Context mContext;
    /**
     * Compared as text against each station's formatted frequency, so it must use the same form,
     * such as "101.5".
     */
    private String freq;


    public ListRadioAdapter(List<radio> data,String freq, Context mContext) {
        this.data = data;
        this.freq = freq;
        Log.e("freq","FReq:"+freq);
        this.mContext = mContext;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the radio object at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated every call and convertView is ignored, so each row starts from the
        // layout's default look.
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fragment_radio, null);
        tvFreq = view.findViewById(R.id.tvFreq);
        tvRadio = view.findViewById(R.id.tvNameFreq);
        imagePlaying = view.findViewById(R.id.imagePlaying);

        // getFreq is divided by 100.0 for display: a stored 10150 shows as "101.5 MHz", and 10000
        // shows as "100.0 MHz".
        tvFreq.setText(data.get(position).getFreq()/100.0+" MHz");
        tvRadio.setText(data.get(position).getName());

        // Uses the same formatting without " MHz", so freq "101.5" highlights the station stored
        // as 10150; a freq of "101.50" would match nothing.
        if ((data.get(position).getFreq()/100.0+"").equals(freq)){
            imagePlaying.setVisibility(View.VISIBLE);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.playing_track));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored value undivided to GoTo, then the cast requires mContext to be
                // an Activity so it can be finished.
                DarkModeActivity.sendmessage(DarkModeActivity.GoTo(data.get(position).getFreq()),"");
                ((Activity)mContext).finish();
            }
        });
        return view;
    }
}
