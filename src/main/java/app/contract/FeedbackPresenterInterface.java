/*
 * Declares the actions the feedback screen asks of its presenter: loading feedback types, tagging
 * the reason, saving a draft and submitting, on top of the lifecycle hooks of LifecycleObject.
 */
package app.contract;

import app.logs.LogFileInfo;

import java.io.File;
import java.util.List;

import mvp.LifecycleObject;

/**
 * What the feedback screen asks of its presenter.
 */
public interface FeedbackPresenterInterface extends LifecycleObject {

    /**
     * Shows the feedback types of feedbackSource, with the one whose path is fileName selected.
     */
    void loadFeedbackTypes(String fileName, String feedbackSource);

    /**
     * The reason tag appended to the ticket subject.
     */
    void setReasonTag(String tag);

    void saveDraft(String content, String contact);

    /**
     * types and images are passed as separate lists alongside the text, the contact and the
     * attachLogs flag.
     */
    void submitFeedback(String content, String contact, boolean attachLogs, List<LogFileInfo> types, List<File> images);

    void setAccountPickCanceled(boolean canceled);
}
