/*
 * Shows a browsable list of radio directory entries and plays the ones marked as audio. Tapping a
 * non-audio entry starts TuneInAsyncTask on its URL; the result arrives in parseResponse and
 * replaces the whole list. Navigation is a stack: mHistoryURL holds the URLs of earlier levels and
 * lastURL the level on screen, and goBackListStation pops one level. Tapping an audio entry starts
 * ReadOPML, whose result comes back to readOPML and is either read again as a playlist or passed
 * to MusicPlayer.streamRadio. The last played station is saved in preferences and its row is
 * highlighted on every bind.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.MusicPlayer;
import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.helpers.ReadOPML;
import dravoria.polytron.com.polytronaudioconnect.helpers.TuneInAsyncTask;
import dravoria.polytron.com.polytronaudioconnect.listeners.ReadOPMLListener;
import dravoria.polytron.com.polytronaudioconnect.listeners.TuneInResponseListener;
import dravoria.polytron.com.polytronaudioconnect.models.Station;
import dravoria.polytron.com.polytronaudioconnect.utils.PreferencesUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationHolder> implements
        TuneInResponseListener, ReadOPMLListener {
    private static String TAG = "StationAdapter";
    String[] urlOptions;
    /**
     * Null when the one-argument constructor is used, until a list is set; getItemCount then
     * reports zero rows.
     */
    List<Station> mStations;
    /**
     * Stack of earlier directory URLs; the top entry is the level reached by the next back step.
     */
    List<String> mHistoryURL = new ArrayList<>();
    /**
     * URL of the list currently shown; it is pushed onto mHistoryURL before a deeper level
     * replaces it.
     */
    public String lastURL = TuneInAsyncTask.rootUrl();
    private Context mContext;

    public StationAdapter(Context context) {
        mContext = context;
    }

    public StationAdapter(Context context, List<Station> result) {
        mStations = result;
        mContext = context;
    }

    @NonNull
    @Override
    public StationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_station_item, parent, false);
        return new StationHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull final StationHolder holder, int position) {
        Log.e("xfx", "mStations.size : "+mStations.size()+", position : "+position);
        final Station station = mStations.get(position);
        if (station.image != null) {
            ImageLoader.getInstance().displayImage(station.image, holder.stationThumb,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.grfx_blank_music)
                            .resetViewBeforeLoading(true)
                            .build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                            // Copies the loaded image into a new bitmap of the same size and
                            // config, painted through a clamped shader as a rounded rectangle with
                            // a radius of 25 px, so the corners outside the shape stay empty.
                            Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                                    bitmap.getHeight(), bitmap.getConfig());

                            Canvas canvas = new Canvas(dstBitmap);

                            Paint paint = new Paint();
                            paint.setAntiAlias(true);

                            BitmapShader shader = new BitmapShader(bitmap,
                                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                            paint.setShader(shader);

                            RectF rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawRoundRect(rect, 25, 25, paint);
                            ((ImageView) view).setImageBitmap(dstBitmap);
                        }
                    });
        } else {
            holder.stationThumb.setImageBitmap(BitmapFactory
                    .decodeResource(mContext.getResources(), R.drawable.grfx_blank_music));
        }

        holder.stationName.setText(station.text);
        Log.e("stationadapt", "name : "+station.text);
        if (station.subtext != null) {
            holder.stationDesc.setText(station.subtext);
        } else {
            // Cleared rather than left alone, so a rebound row does not show the previous
            // station's subtext.
            holder.stationDesc.setText(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("stationadapt", "view : "+view.getParent().toString());
                if (station.type.equalsIgnoreCase("audio")) {
                    Log.e(TAG, "PLAY: " + station.URL);
                    new ReadOPML(StationAdapter.this).execute(station.URL);
                    // Saved before the broadcast and the rebind of every row, so the highlight
                    // check below sees the new station name.
                    PreferencesUtility.saveLastStation(station);
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("com.polytronaudioconnect.UPDATE_INTERNETRADIO_BCONTROL");
                    mContext.sendBroadcast(updateIntent);
                    notifyItemRangeChanged(0, mStations.size());
                } else {
                    Log.e(TAG, "URL: " + station.URL);

                    // With an empty stack, the pushed entry becomes the root URL, so backing out
                    // of the first level returns to the root list. Example: root, then A, then B
                    // gives history [root, A] with lastURL B.
                    if (mHistoryURL.size() == 0){
                        lastURL = TuneInAsyncTask.rootUrl();
                    }

                    TuneInAsyncTask task = new TuneInAsyncTask(StationAdapter.this);
                    task.execute(station.URL);
                    mHistoryURL.add(lastURL);
                    lastURL = station.URL;
                    //AUTO SCROLL TO LIST TOP
                    RecyclerView recyclerView = (RecyclerView) view.getParent();
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        // The name is compared without regard to case. Both branches set the thumbnail, background
        // and text colours, so a rebound row keeps no styling from another station.
        if (station.text.equalsIgnoreCase(PreferencesUtility.getLastStationName())) {
            Log.e(TAG,"currentStationPlay : "+PreferencesUtility.getLastStationName());
            holder.stationThumb.setVisibility(View.INVISIBLE);
            holder.layoutStationItem.setBackground(mContext.getResources().getDrawable(R.drawable.song_list_highlight_background, mContext.getTheme()));
            holder.stationName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.stationDesc.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            Log.e(TAG,"NOT MATCH");
            holder.stationThumb.setVisibility(View.VISIBLE);
            holder.layoutStationItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.stationName.setTextColor(mContext.getResources().getColor(R.color.textDarkGrey));
            holder.stationDesc.setTextColor(mContext.getResources().getColor(R.color.textGrey));
        }
    }

    /**
     * Returns false when there is no earlier level, so the caller can handle back itself.
     * Continuing the example, history [root, A] reloads A, sets lastURL to A and leaves [root];
     * the next call reloads root and empties the stack.
     */
    public boolean goBackListStation(){
        if (mHistoryURL.size() > 0) {
            cekHistory();
            TuneInAsyncTask task = new TuneInAsyncTask(StationAdapter.this);
            task.execute(mHistoryURL.get(mHistoryURL.size()-1));
            lastURL = mHistoryURL.get(mHistoryURL.size()-1);
            mHistoryURL.remove(mHistoryURL.size()-1);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Only writes each stored URL to the log; the history is not changed.
     */
    private void cekHistory() {
        for (int i = 0; i < mHistoryURL.size(); i++){
            Log.e(TAG, "cekHistory: "+mHistoryURL.get(i));
        }
    }

    @Override
    public int getItemCount() {
        if (mStations != null)
            return mStations.size();
        else return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The whole list is replaced and every row rebound; the old list is not kept.
     */
    public void updateListStation(List<Station> newStations) {
        mStations = newStations;
        notifyDataSetChanged();
    }

    @Override
    public void parseResponse(List<Station> newStations) {
        updateListStation(newStations);
    }

    @Override
    public void readOPML(String result) {
        // Only the first line of the result is used, as an answer may list several stream
        // addresses, one per line. A .pls result is read again through ReadOPML, and its output
        // comes back to this method. Any other non-null result is streamed directly.
        if (result != null) {
            result = result.trim().split("\n")[0].trim();
            if (!isPlaylistFile(result)) {
                Log.e(TAG, "result : " + result);
                MusicPlayer.streamRadio(result);
            }
        }
    }

    /**
     * Matches ".pls" anywhere in the string, with case counted. On a match it starts a new
     * ReadOPML on that URL, and its result comes back through readOPML.
     */
    private boolean isPlaylistFile(String result) {
        int foundIndex = result.indexOf(".pls");
        if (foundIndex >= 0) {
            new ReadOPML(this).execute(result);
            return true;
        }

        return false;
    }

    /**
     * Looks up the thumbnail, name, description and row layout once, so binding can set them
     * without searching the view tree again.
     */
    public class StationHolder extends RecyclerView.ViewHolder {
        ImageView stationThumb;
        TextView stationName, stationDesc;
        public RelativeLayout layoutStationItem;
        public StationHolder(View itemView) {
            super(itemView);
            stationThumb = (ImageView) itemView.findViewById(R.id.station_thumb);
            stationName = (TextView) itemView.findViewById(R.id.station_name);
            stationDesc = (TextView) itemView.findViewById(R.id.station_desc);
            layoutStationItem = (RelativeLayout) itemView.findViewById(R.id.layout_station_item);
        }
    }
}
