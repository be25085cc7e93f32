/*
 * Shows a single help question, reading the question, an optional topic and a back-view code from
 * the fragment arguments in onCreate before onCreateView uses them. The back chevron and the next
 * button run the same switch on that code. Each asks the shared HelpFragmentNotifier to reopen
 * either the help main screen or the topic screen, and the topic screen also gets the stored
 * topic.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.listeners.HelpFragmentNotifier;
import dravoria.polytron.com.polytronaudioconnect.models.HelpQuestionModel;
import dravoria.polytron.com.polytronaudioconnect.models.HelpTopicModel;

/**
 * fragment intent: show how to answer selected specific question
 */
public class HelpAnswerFragment extends Fragment {

    private AppCompatImageView mLeftChevron;

    private HelpQuestionModel mQuestionModel;
    /**
     * Read only when mBackView is 2, where it is handed to openViewTopic; it stays null when the
     * "topic" argument is absent.
     */
    private HelpTopicModel mTopicModel;

    private AppCompatTextView mTitle;

    private AppCompatButton mNext;

    /**
     * Stays 0 when there are no arguments or no "back_view" key, and any value other than 1 or 2
     * makes both buttons do nothing.
     */
    private int mBackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because the title and both click handlers
        // depend on these fields.
        if (getArguments() != null) {
            mQuestionModel = (HelpQuestionModel) getArguments().getParcelable("question");
            mTopicModel = (HelpTopicModel) getArguments().getParcelable("topic");
            mBackView = getArguments().getInt("back_view");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_answer, container, false);

        // back view: 1 = help main, 2 = topic
        mLeftChevron = v.findViewById(R.id.left_chevron);
        mLeftChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mBackView) {
                    case 1:
                        HelpFragmentNotifier.getInstance().openViewHelp(-1);
                        break;
                    case 2:
                        HelpFragmentNotifier.getInstance().openViewTopic(-1, mTopicModel);
                        break;
                }
            }
        });

        mTitle = v.findViewById(R.id.title);
        // Needs a "question" argument, since the title is read from it without a null check.
        mTitle.setText(mQuestionModel.questionTitle());

        mNext = v.findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as the chevron, so moving on from the answer leads to the same
                // screen as going back.
                switch (mBackView) {
                    case 1:
                        HelpFragmentNotifier.getInstance().openViewHelp(-1);
                        break;
                    case 2:
                        HelpFragmentNotifier.getInstance().openViewTopic(-1, mTopicModel);
                        break;
                }
            }
        });

        return v;
    }
}
