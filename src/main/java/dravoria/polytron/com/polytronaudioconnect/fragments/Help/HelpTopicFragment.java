/*
 * Shows one help topic: onCreate takes the topic from the "topic" argument, and onCreateView puts
 * its title in the header and fills a vertical question list. The list adapter reports taps back
 * to this fragment. The fragment then asks the shared HelpFragmentNotifier to open the answer
 * screen, passing along both the tapped question and the stored topic. The back chevron asks the
 * notifier for the help main screen instead.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.HelpQuestionItemRvAdapter;
import dravoria.polytron.com.polytronaudioconnect.listeners.HelpFragmentNotifier;
import dravoria.polytron.com.polytronaudioconnect.listeners.HelpQuestionListener;
import dravoria.polytron.com.polytronaudioconnect.models.HelpQuestionModel;
import dravoria.polytron.com.polytronaudioconnect.models.HelpTopicModel;

/**
 * fragment intent: show each topic from help main fragment
 */
public class HelpTopicFragment extends Fragment implements HelpQuestionListener {

    private AppCompatTextView mTitle;

    private RecyclerView mRvTopicQuestions;

    private HelpQuestionItemRvAdapter mAdapterTopicQuestions;

    /**
     * Set only from the arguments; onCreateView reads its title without a null check, so the
     * fragment needs a "topic" argument.
     */
    private HelpTopicModel mTopicModel;

    private AppCompatImageView mLeftChevron;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTopicModel = (HelpTopicModel) getArguments().getParcelable("topic");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_topic, container, false);

        mLeftChevron = v.findViewById(R.id.left_chevron);
        mLeftChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpFragmentNotifier.getInstance().openViewHelp(-1);
            }
        });

        mTitle = v.findViewById(R.id.title);
        // The header text comes from the topic passed in, while the question rows below do not
        // depend on it.
        mTitle.setText(mTopicModel.topicTitle());

        // populate topic questions
        mAdapterTopicQuestions = new HelpQuestionItemRvAdapter(this);
        mRvTopicQuestions = v.findViewById(R.id.rv_topic);
        mRvTopicQuestions.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRvTopicQuestions.setItemAnimator(new DefaultItemAnimator());

        // Divider setup matches the main screen's question list and uses the same custom drawable
        // between rows.
        DividerItemDecoration deco = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        deco.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.help_item_decoration));
        mRvTopicQuestions.addItemDecoration(deco);
        mRvTopicQuestions.setAdapter(mAdapterTopicQuestions);

        // The questions are hard-coded and the same for every topic. Ids run 0 to 6 in insertion
        // order, and ids 5 and 6 repeat the text of 0 and 1, so two rows look alike but carry
        // different ids.
        HelpQuestionModel questionModel = new HelpQuestionModel(0,
                "Why can’t I choose my light option?");
        mAdapterTopicQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(1,
                "I can’t connect to my speaker");
        mAdapterTopicQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(2,
                "Can I add other brand’s speaker?");
        mAdapterTopicQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(3,
                "What is Bazooke?");
        mAdapterTopicQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(4,
                "My app won’t connect with certain source");
        mAdapterTopicQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(5,
                "Why can’t I choose my light option?");
        mAdapterTopicQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(6,
                "I can’t connect to my speaker");
        mAdapterTopicQuestions.addQuestion(questionModel);


        return v;
    }

    @Override
    public void onTopic(HelpTopicModel topic) {
    }

    @Override
    public void onQuestion(HelpQuestionModel question) {
        // Sends 2 as the second argument where the main screen sends 1, and includes mTopicModel
        // so the topic travels with the question to the answer screen.
        HelpFragmentNotifier.getInstance().openViewAnswer(1,
                2, question, mTopicModel);
    }
}
