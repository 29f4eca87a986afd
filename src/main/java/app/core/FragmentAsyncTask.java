package app.core;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class FragmentAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * A weak reference, so a pending task does not keep the fragment alive. get() can return null
     * after collection.
     */
    protected WeakReference<androidx.fragment.app.FragmentActivity> fragmentRef;

    protected FragmentAsyncTask() {
    }

    /**
     * Replaces any reference attached earlier.
     */
    public void attachFragment(androidx.fragment.app.FragmentActivity fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }
}
