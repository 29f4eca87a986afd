package app.core;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class FragmentAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * A weak reference, so a pending task does not keep the activity alive. get() can return null
     * after collection.
     */
    protected WeakReference<androidx.fragment.app.FragmentActivity> activityRef;

    protected FragmentAsyncTask() {
    }

    /**
     * Replaces any reference attached earlier.
     */
    public void attachActivity(androidx.fragment.app.FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
