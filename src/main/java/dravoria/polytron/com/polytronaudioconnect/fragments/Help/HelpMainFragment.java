/*
 * Builds the help landing screen: a horizontal strip of topic cards and a vertical list of most
 * asked questions, each fed by its own adapter and filled in onCreateView. Both adapters get this
 * fragment as their HelpQuestionListener, so taps come back through onTopic and onQuestion. Those
 * hand the selection to the shared HelpFragmentNotifier to open the topic or answer screen. The
 * back chevron does not use the notifier; it finishes the hosting activity, leaving help entirely.
 */
package dravoria.polytron.com.polytronaudioconnect.fragments.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.adapters.HelpQuestionItemRvAdapter;
import dravoria.polytron.com.polytronaudioconnect.adapters.HelpTopicCardRvAdapter;
import dravoria.polytron.com.polytronaudioconnect.listeners.HelpFragmentNotifier;
import dravoria.polytron.com.polytronaudioconnect.listeners.HelpQuestionListener;
import dravoria.polytron.com.polytronaudioconnect.models.HelpQuestionModel;
import dravoria.polytron.com.polytronaudioconnect.models.HelpTopicModel;
import dravoria.polytron.com.polytronaudioconnect.utils.HorizontalItemDecoration;

/**
 * fragment intent: provide list of topic & frequently asked questions
 */
public class HelpMainFragment extends Fragment implements HelpQuestionListener {

    private AppCompatImageView mLeftChevron;

    private RecyclerView mRvTopic, mRvMostAskedQuestions;
    private HelpTopicCardRvAdapter mAdapterTopic;
    private HelpQuestionItemRvAdapter mAdapterMostAskQuestions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_main, container, false);

        mLeftChevron = v.findViewById(R.id.left_chevron);
        mLeftChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other help screens, which switch views through the notifier, going
                // back here ends the activity itself.
                getActivity().finish();
            }
        });

        // populate topic
        mAdapterTopic = new HelpTopicCardRvAdapter(this);
        mRvTopic = v.findViewById(R.id.rv_topic);
        mRvTopic.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRvTopic.setItemAnimator(new DefaultItemAnimator());
        mRvTopic.addItemDecoration(new HorizontalItemDecoration(getContext(), 20, 12));
        mRvTopic.setAdapter(mAdapterTopic);

        // Topics are hard-coded with ids 1, 2 and 3, each paired with its own card background
        // drawable.
        HelpTopicModel topicModel = new HelpTopicModel(1, "General",
                ContextCompat.getDrawable(getContext(), R.drawable.help_card_background_01));
        mAdapterTopic.addTopic(topicModel);

        topicModel = new HelpTopicModel(2, "Connection",
                ContextCompat.getDrawable(getContext(), R.drawable.help_card_background_02));
        mAdapterTopic.addTopic(topicModel);

        topicModel = new HelpTopicModel(3, "Warranty",
                ContextCompat.getDrawable(getContext(), R.drawable.help_card_background_03));
        mAdapterTopic.addTopic(topicModel);

        // populate most asked questions
        mAdapterMostAskQuestions = new HelpQuestionItemRvAdapter(this);
        mRvMostAskedQuestions = v.findViewById(R.id.rv_maq);
        mRvMostAskedQuestions.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRvMostAskedQuestions.setItemAnimator(new DefaultItemAnimator());

        // setDrawable swaps the default divider for the app's help_item_decoration drawable
        // between rows.
        DividerItemDecoration deco = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        deco.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.help_item_decoration));
        mRvMostAskedQuestions.addItemDecoration(deco);
        mRvMostAskedQuestions.setAdapter(mAdapterMostAskQuestions);

        // The five questions take entries 0 to 4 of the help_ask string array, each id equal to
        // its index. The array must hold at least five strings, or indexing throws
        // ArrayIndexOutOfBoundsException; it is looked up again for every entry.
        HelpQuestionModel questionModel = new HelpQuestionModel(0,
                getResources().getStringArray(R.array.help_ask)[0]);
        mAdapterMostAskQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(1,
                getResources().getStringArray(R.array.help_ask)[1]);
        mAdapterMostAskQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(2,
                getResources().getStringArray(R.array.help_ask)[2]);
        mAdapterMostAskQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(3,
                getResources().getStringArray(R.array.help_ask)[3]);
        mAdapterMostAskQuestions.addQuestion(questionModel);

        questionModel = new HelpQuestionModel(4,
                getResources().getStringArray(R.array.help_ask)[4]);
        mAdapterMostAskQuestions.addQuestion(questionModel);

        return v;
    }

    @Override
    public void onTopic(HelpTopicModel topic) {
        // Passes 1 as the first argument, while the other help screens pass -1 when they open this
        // screen or a topic.
        HelpFragmentNotifier.getInstance().openViewTopic(1, topic);
    }

    @Override
    public void onQuestion(HelpQuestionModel question) {
        // Sends 1 as the second argument where the topic screen sends 2, and a null topic because
        // no topic is chosen on this screen; the answer screen's back handling switches on a value
        // with these same two cases.
        HelpFragmentNotifier.getInstance().openViewAnswer(1,
                1, question, null);
    }
}
