/*
 * Runs HelpActivity and moves through its fragments by tapping list rows and buttons, reading each
 * time whatever fragment sits in R.id.fragment. shown first runs the main looper so pending
 * fragment transactions take effect. tap lays out a RecyclerView so its row views exist, then
 * clicks one. The single test follows two paths. One goes from the main page to a most-asked
 * answer and back. The other goes from the main page to a topic, then to an answer, back to the
 * topic, and then back to the main page with the system back action.
 */
package dravoria.polytron.com.polytronaudioconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dravoria.polytron.com.polytronaudioconnect.R;
import dravoria.polytron.com.polytronaudioconnect.fragments.Help.HelpAnswerFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Help.HelpMainFragment;
import dravoria.polytron.com.polytronaudioconnect.fragments.Help.HelpTopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HelpActivity started by its intent: topics, a topic's questions, a question's answer, back. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private static Fragment shown(HelpActivity activity) {
        // Fragment transactions are posted to the main looper; without idling, the previous
        // fragment would still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void tap(Fragment fragment, int list, int position) {
        // A RecyclerView binds view holders only during layout, and
        // findViewHolderForAdapterPosition returns null for positions that have none, so the list
        // is laid out first.
        RecyclerView rv = fragment.getView().findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTopicsAndOpensAQuestionAndItsAnswer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

        Fragment main = shown(activity);
        assertTrue(main instanceof HelpMainFragment);
        RecyclerView topics = main.getView().findViewById(R.id.rv_topic);
        RecyclerView asked = main.getView().findViewById(R.id.rv_maq);
        // The main page lists three topics and five most-asked questions.
        assertEquals(3, topics.getAdapter().getItemCount());
        assertEquals(5, asked.getAdapter().getItemCount());

        // a most-asked question opens its answer; back returns to the topics
        tap(main, R.id.rv_maq, 1);
        Fragment answer = shown(activity);
        assertTrue(answer instanceof HelpAnswerFragment);
        String question = activity.getResources().getStringArray(R.array.help_ask)[1];
        // The answer page's title is the tapped question's text, taken from the same string array
        // at the same position.
        assertEquals(question, ((TextView) answer.getView().findViewById(R.id.title)).getText().toString());
        answer.getView().findViewById(R.id.left_chevron).performClick();
        main = shown(activity);
        assertTrue(main instanceof HelpMainFragment);

        // a topic opens its questions; one of them opens its answer, whose back returns to the topic
        tap(main, R.id.rv_topic, 1);
        Fragment topic = shown(activity);
        assertTrue(topic instanceof HelpTopicFragment);
        // The second topic's page is titled "Connection".
        assertEquals("Connection", ((TextView) topic.getView().findViewById(R.id.title)).getText().toString());
        tap(topic, R.id.rv_topic, 0);
        answer = shown(activity);
        assertTrue(answer instanceof HelpAnswerFragment);
        // On an answer opened from a topic, the next button leads back to that topic's page.
        answer.getView().findViewById(R.id.next).performClick();
        topic = shown(activity);
        assertEquals("Connection", ((TextView) topic.getView().findViewById(R.id.title)).getText().toString());
        // The back action pops to the main page from a topic.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof HelpMainFragment);
    }
}
