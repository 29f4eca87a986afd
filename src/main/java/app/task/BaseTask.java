/*
 * Wraps AsyncTask so each task gets a random UUID id, sits in TaskRegistry while it runs, and
 * still delivers its result when cancelled. Lifecycle methods are final; subclasses implement
 * runInBackground and may override onPrepare and onResult. onPreExecute registers, creates the
 * Handler, then calls onPrepare; onPostExecute unregisters before onResult.
 */
package app.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.UUID;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
                                implements Trackable {
    private String taskId;
    private Handler handler;

    protected BaseTask() {
        taskId = UUID.randomUUID().toString();
    }

    @Override
    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    public String getTaskId() {
        return taskId;
    }

    protected abstract Result runInBackground(Params... params);

    protected void onPrepare() {}

    protected void onResult(Result result) {}

    @Override
    protected final Result doInBackground(Params... params) {
        final Result result = runInBackground(params);
        if (isCancelled()) {
            // AsyncTask skips onPostExecute for cancelled tasks, so deliver the result on the handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Result result) {
        TaskRegistry.getInstance().unregister(taskId);
        onResult(result);
    }

    @Override
    protected final void onPreExecute() {
        TaskRegistry.getInstance().register(taskId, this);
        // Created here, not in the constructor, so it binds to the looper of the thread starting
        // the task.
        handler = new Handler();
        onPrepare();
    }
}
