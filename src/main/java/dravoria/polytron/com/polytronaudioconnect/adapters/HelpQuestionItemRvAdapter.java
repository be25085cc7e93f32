/*
 * Shows help questions in a RecyclerView, one row per HelpQuestionModel displaying its title, and
 * reports a tapped row to the HelpQuestionListener given at construction. Questions are appended
 * one at a time through addQuestion, which tells the RecyclerView only the new last position
 * changed so just that row is bound. Each bind sets the title and installs a fresh click handler
 * holding that row's model, so a recycled row always reports the question it currently shows.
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
import dravoria.polytron.com.polytronaudioconnect.models.HelpQuestionModel;

import java.util.ArrayList;

public class HelpQuestionItemRvAdapter extends RecyclerView.Adapter<HelpQuestionItemRvAdapter.ViewHolder> {
    private HelpQuestionListener mListener;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row is
     * created.
     */
    private Context mContext;

    /**
     * Starts empty, so getItemCount is 0 and nothing is drawn until addQuestion is called.
     */
    private ArrayList<HelpQuestionModel> mQuestionList = new ArrayList<>();

    public HelpQuestionItemRvAdapter(HelpQuestionListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_help_question, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HelpQuestionModel model = mQuestionList.get(position);
        holder.itemTitle.setText(model.questionTitle());
        // Reinstalled on every bind because holders are recycled; the captured model ties the tap
        // to the row's current question.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a tap does nothing.
                if (mListener != null) mListener.onQuestion(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mQuestionList.size();
    }

    public void addQuestion(HelpQuestionModel question){
        mQuestionList.add(question);
        // The new item is the last one: after the first add the size is 1 and position 0 is
        // notified.
        notifyItemInserted(mQuestionList.size() - 1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private AppCompatTextView itemTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.question);
            itemTitle = itemView.findViewById(R.id.title);
        }
    }
}
