/*
 * Shows a list of titled sections, each with its own vertical list of stations inside it. Each
 * bind builds a fresh layout manager and a StationAdapter over that section's stations. The
 * one-argument constructor leaves the list null, so the count is 0 until updateListStation
 * supplies one.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.models.Section;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {

    private static String TAG = "Section Adapter";
    List<Section> listSection;
    private Context context;

    public SectionAdapter(Context context, List<Section> listSection) {
        this.context = context;
        this.listSection = listSection;
    }

    public SectionAdapter(Context context){
        this.context = context;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section_station, parent, false);
        SectionViewHolder viewHolder = new SectionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        Section section = listSection.get(position);

        holder.sectionName.setText(section.sectionName);
        // Every bound section's name is written to the log at error level under the tag "service".
        Log.e("service", section.sectionName);

        //Recycler View Set
        holder.sectionRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the inner list does not scroll by itself, and drags go to the
        // outer list.
        holder.sectionRecyclerView.setNestedScrollingEnabled(false);
        // A layout manager can be attached to only one RecyclerView, so each bind makes a new one
        // rather than sharing it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.sectionRecyclerView.setLayoutManager(linearLayoutManager);

        //Recycler View Adapter
        StationAdapter stationAdapter = new StationAdapter(context, listSection.get(position).sectionStations);
        holder.sectionRecyclerView.setAdapter(stationAdapter);

    }

    @Override
    public int getItemCount() {
        if (listSection != null) {
            return listSection.size();
        }
        return 0;
    }

    /**
     * Replaces the list reference and rebinds every row, which rebuilds every inner station
     * adapter.
     */
    public void updateListStation(List<Section> listSection) {
        this.listSection = listSection;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView only reuses a holder for the same
        // position, never across rows.
        return position;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView sectionName;
        private RecyclerView sectionRecyclerView;

        public SectionViewHolder(View itemView) {
            super(itemView);

            sectionName = itemView.findViewById(R.id.section_name);
            sectionRecyclerView = itemView.findViewById(R.id.recycler_section_station);

        }
    }
}
