/*
 * Declares what the feedback presenter can show on its screen: the list of types, a network error,
 * and the progress and outcome of a submit.
 */
package app.contract;

import app.logs.LogFileInfo;

import java.util.List;

import mvp.PresentableView;

/**
 * What the feedback presenter shows on its screen.
 */
public interface FeedbackView extends PresentableView {

    /**
     * defaultIndex is the type to select, -1 for none.
     */
    void showFeedbackTypes(List<LogFileInfo> types, int defaultIndex);

    void showNetworkError();

    /**
     * taskId is the id of the sending task, the progress dialog's tag.
     */
    void showSubmittingProgress(String taskId);

    /**
     * success reports the outcome of the submit whose progress showSubmittingProgress displayed.
     */
    void showSubmitResult(boolean success);
}
