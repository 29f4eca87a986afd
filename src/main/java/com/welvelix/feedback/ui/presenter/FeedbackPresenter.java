/*
 * Connects a feedback screen to background submission and local draft storage. Every entry point
 * first fetches the attached view and does nothing when it is null, since the view supplies the
 * Context. submitFeedback checks connectivity, then builds a FeedbackTask that carries the reason
 * tag stored earlier by setReasonTag, and runs it. The task reports back through sendCallback,
 * which updates the view and records the outcome. Draft text and the account-pick choice go to a
 * preference store through DraftPreferences, and onDispose detaches and cancels the last submitted
 * task.
 */
package com.welvelix.feedback.ui.presenter;

import app.core.AsyncTaskExecutor;
import app.core.PrefStore;
import app.core.TagLogger;
import app.feedback.FeedbackTask;
import app.logs.LogFileInfo;
import app.logs.LogManager;
import app.tracker.EasyTracker;
import app.util2.DeviceUtils;

import android.content.Context;

import app.contract.FeedbackPresenterInterface;
import app.contract.FeedbackView;

import java.io.File;
import java.util.List;

import mvp.BasePresenter;

public class FeedbackPresenter extends BasePresenter<FeedbackView> implements FeedbackPresenterInterface {

    private static final TagLogger LOG = TagLogger.forTag("FeedbackPresenter");

    /**
     * Holds only the most recently started submission. Each submitFeedback call replaces it, and
     * onDispose is the only place it is cancelled.
     */
    private FeedbackTask sendTask;

    /**
     * Kept until it is replaced, so every later submission reuses the same tag.
     */
    private String reasonTag;

    @Override
    public void setReasonTag(String reasonTag) {
        this.reasonTag = reasonTag;
    }

    @Override
    public void submitFeedback(final String content, final String contact, final boolean attachLogs, final List<LogFileInfo> types, List<File> attachments) {
        final FeedbackView view = getView();
        if (view == null) {
            return;
        }

        // When offline, the view is told and no task is created, so sendTask keeps its previous
        // value.
        if (!DeviceUtils.isNetworkAvailable(view.getContext())) {
            view.showNetworkError();
            return;
        }

        sendTask = new FeedbackTask(view.getContext(), content, contact, attachLogs, types);
        // The value from setReasonTag is passed as the task tag. It is null if setReasonTag was never
        // called.
        sendTask.setTag(reasonTag);
        sendTask.setAttachments(attachments);

        // The listener is attached before execution so that onStart can reach the view.
        sendTask.setListener(sendCallback);
        AsyncTaskExecutor.executeAsyncTask(sendTask);
    }

    @Override
    public void loadFeedbackTypes(String filePath, String logName) {
        FeedbackView view = getView();
        if (view == null) {
            return;
        }
        // The file list comes from the LogManager singleton for the view's Context, filtered by
        // logName.
        List<LogFileInfo> logFiles = LogManager.getInstance(view.getContext()).getLogFiles(logName);
        // A null or empty list leaves the view unchanged.
        if (logFiles == null || logFiles.size() <= 0) {
            return;
        }

        // selectedIndex stays -1 when no path matches case-insensitively. That includes a null
        // filePath, because equalsIgnoreCase returns false for null. For three files where the
        // second matches, the index is 1.
        int selectedIndex = -1;
        for (int i = 0; i < logFiles.size(); ++i) {
            if (logFiles.get(i).path.equalsIgnoreCase(filePath)) {
                selectedIndex = i;
                break;
            }
        }

        view.showFeedbackTypes(logFiles, selectedIndex);
    }

    /**
     * It will never be null
     */
    private final FeedbackTask.Listener sendCallback = new FeedbackTask.Listener() {

        // Both callbacks re-read the view because the presenter may lose it while the task runs,
        // and then nothing is shown.
        @Override
        public void onStart(String taskId) {
            FeedbackView view = getView();
            if (view == null) {
                return;
            }
            view.showSubmittingProgress(taskId);
        }

        @Override
        public void onFinish(boolean success) {
            // When the view is gone this returns early, so neither the log line nor the tracking
            // event is produced for that result.
            FeedbackView view = getView();
            if (view == null) {
                return;
            }
            view.showSubmitResult(success);

            if (success) {
                LOG.info("Success to feedback.");
            } else {
                LOG.error("Fail to feedback!");
            }

            // Send track info
            EasyTracker.getInstance().sendEvent("feedback", new EasyTracker.EventParams()
                    .putString("result", success ? "success" : "failure")
                    .toMap());
        }
    };

    @Override
    public void saveDraft(String content, String contactMethod) {
        FeedbackView view = getView();
        if (view == null) {
            return;
        }

        // Both values are written on every call, replacing any earlier draft.
        DraftPreferences.setContent(view.getContext(), content);
        DraftPreferences.setContactMethod(view.getContext(), contactMethod);
    }

    @Override
    public void setAccountPickCanceled(boolean rejectChooseAccount) {
        FeedbackView view = getView();
        if (view == null) {
            return;
        }
        DraftPreferences.setRejectChooseAccount(view.getContext(), rejectChooseAccount);
    }

    @Override
    protected void onDispose() {
        // The listener is cleared before cancelling so that sendCallback is no longer attached to
        // the task. sendTask is then dropped, so a second dispose does nothing.
        if (sendTask != null) {
            sendTask.setListener(null);
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    /**
     * Wraps the preference store named feedback_draft. Each setter writes one fixed key using the
     * given Context.
     */
    static class DraftPreferences {
        private static final PrefStore prefs = new PrefStore("feedback_draft");


        static void setContactMethod(Context context, String contactMethod) {
            prefs.putString(context, "contact_method", contactMethod);
        }

        static void setContent(Context context, String content) {
            prefs.putString(context, "content", content);
        }

        static void setRejectChooseAccount(Context context, boolean rejectChooseAccount) {
            prefs.putBoolean(context, "reject_choose_account", rejectChooseAccount);
        }
    }
}
