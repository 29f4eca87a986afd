package com.welvelix.common.ui.activity;

import java.util.HashMap;
import java.util.Map;

import app.task.TaskRegistry;
import dialog.ProgressDialogFragment;

/**
 * Activity to provide support progress dialog fragment.
 */
public abstract class WithProgressDialogActivity
        extends BaseActivity
        implements ProgressDialogFragment.ListenerLookup {
    /**
     * Keyed by task id. getListener returns null for any id without an entry.
     */
    private final Map<String, ProgressDialogFragment.Listener> progressDialogs = new HashMap<>();

    @Override
    public boolean hasListener(String taskId) {
        // Reports whether the task is running, not whether a listener is stored for it.
        return TaskRegistry.getInstance().isRunning(taskId);
    }

    /**
     * Lets a progress dialog restored after recreation find this listener again by its id.
     */
    public void addProgressDialogListener(ProgressDialogFragment.Listener listener) {
        progressDialogs.put(listener.getId(), listener);
    }

    @Override
    public ProgressDialogFragment.Listener getListener(String taskId) {
        return progressDialogs.get(taskId);
    }
}
