/*
 * Shows help topics as cards in a RecyclerView, each with its title and a background Drawable
 * taken from its HelpTopicModel, and reports a tapped card to the HelpQuestionListener through
 * onTopic. Topics are appended one at a time with addTopic, which notifies only the inserted last
 * position. Each bind reinstalls the click handler with the row's current model, so recycled cards
 * report the topic they are now showing.
 */
package dravoria.polytron.com.polytronaudioconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.HelpQuestionListener;
import dravoria.polytron.com.polytronaudioconnect.models.HelpTopicModel;

import java.util.ArrayList;

public class HelpTopicCardRvAdapter extends RecyclerView.Adapter<HelpTopicCardRvAdapter.ViewHolder> {
    private HelpQuestionListener mListener;
    /**
     * Set from the parent when each row is created; null before the first row exists.
     */
    private Context mContext;

    /**
     * Empty at start, so the list draws nothing until addTopic is called.
     */
    private ArrayList<HelpTopicModel> mTopicList = new ArrayList<>();

    public HelpTopicCardRvAdapter(HelpQuestionListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // The row is not attached here; the RecyclerView attaches it and the parent only supplies
        // layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_help_topic, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final HelpTopicModel model = mTopicList.get(position);
        HelpTopicCardRvAdapter.ViewHolder viewHolder = holder;
        viewHolder.mTitle.setText(model.topicTitle());
        // The background comes straight from the model, so each topic card shows whatever Drawable
        // its model holds.
        viewHolder.mTopic.setBackground(model.background());
        // Set on every bind because holders are reused; the captured model is the topic bound to
        // this card right now.
        viewHolder.mTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener turns taps into no-ops.
                if (mListener != null) mListener.onTopic(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTopicList.size();
    }

    public void addTopic(HelpTopicModel topic){
        mTopicList.add(topic);
        // Notifies the index of the just-added last item, e.g. the third topic added notifies
        // position 2.
        notifyItemInserted(mTopicList.size() - 1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mTopic;
        private AppCompatTextView mTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mTopic = itemView.findViewById(R.id.topic);
            mTitle = itemView.findViewById(R.id.title);
        }
    }
}
