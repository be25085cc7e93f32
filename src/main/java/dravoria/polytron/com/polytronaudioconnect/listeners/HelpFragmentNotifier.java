/*
 * A process-wide notifier that lets help screens request navigation. A caller asks for the help
 * list, a topic or an answer, passing an int naming the view to go back to, and every registered
 * listener receives the matching callback with the same arguments. Listeners register on the
 * lazily created shared instance and are held in a set until removed.
 */
package dravoria.polytron.com.polytronaudioconnect.listeners;

import dravoria.polytron.com.polytronaudioconnect.models.HelpQuestionModel;
import dravoria.polytron.com.polytronaudioconnect.models.HelpTopicModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HelpFragmentNotifier {
    private static HelpFragmentNotifier mGlobalListener = null;
    /**
     * A HashSet, so a listener added twice is called once per request, in no set order.
     */
    private Set<HelpFragmentListener> listeners = new HashSet<>();

    /**
     * Values for the backView arguments; 1 to 3 name the help list, a topic and an answer view as
     * the return target.
     */
    public static final int VIEW_HELP = 1;
    public static final int VIEW_TOPIC = 2;
    public static final int VIEW_ANSWER = 3;

    /**
     * Source-retention marker with no members; the compiler drops it, so it has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackView {}

    public static HelpFragmentNotifier getInstance() {
        if (mGlobalListener == null)
            mGlobalListener = new HelpFragmentNotifier();
        return mGlobalListener;
    }
    public void addListener(HelpFragmentListener listener) {
        listeners.add(listener);
    }
    public void removeListener(HelpFragmentListener listener) {
        listeners.remove(listener);
    }
    /**
     * Each open method iterates the live set, so a listener that adds or removes listeners from
     * inside its callback makes the iteration throw ConcurrentModificationException.
     */
    public void openViewHelp(int backView) {
        Iterator<HelpFragmentListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            HelpFragmentListener listener = iterator.next();
            listener.onHelpView(backView);
        }
    }
    /**
     * currentTopic is passed through unchanged; nothing here checks it for null.
     */
    public void openViewTopic(int backView, HelpTopicModel currentTopic) {
        Iterator<HelpFragmentListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            HelpFragmentListener listener = iterator.next();
            listener.onTopicView(backView, currentTopic);
        }
    }
    /**
     * topicNumber is passed separately from answerTopic; nothing here checks that it equals
     * answerTopic.topicNumber().
     */
    public void openViewAnswer(int backView, int topicNumber, HelpQuestionModel answerQuestion, HelpTopicModel answerTopic) {
        Iterator<HelpFragmentListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            HelpFragmentListener listener = iterator.next();
            listener.onAnswerView(backView, topicNumber, answerQuestion, answerTopic);
        }
    }

    /**
     * Implementers get one callback per open call, on the calling thread.
     */
    public interface HelpFragmentListener {
        void onHelpView(int backView);
        void onTopicView(int backView, HelpTopicModel currentTopic);
        void onAnswerView(int backView, int topicNumber, HelpQuestionModel answerQuestion, HelpTopicModel answerTopic);
    }
}
