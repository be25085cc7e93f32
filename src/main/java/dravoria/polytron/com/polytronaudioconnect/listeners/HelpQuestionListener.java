/*
 * Callback for help item selection: onTopic receives a chosen topic model and onQuestion a chosen
 * question model.
 */
package dravoria.polytron.com.polytronaudioconnect.listeners;

import dravoria.polytron.com.polytronaudioconnect.models.HelpQuestionModel;
import dravoria.polytron.com.polytronaudioconnect.models.HelpTopicModel;

public interface HelpQuestionListener {
    void onTopic(HelpTopicModel helpTopic);
    void onQuestion(HelpQuestionModel helpQuestion);
}
