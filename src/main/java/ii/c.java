package ii;

import android.app.Activity;
import android.os.Bundle;

import app.messaging.ActivityResultListener;
import app.messaging.NewIntentListener;
import app.messaging.RequestPermissionsResultListener;

/**
 * The binding handed to a_2 on attach and reattach. It exposes the activity and its lifecycle.
 */
public interface c {
    Activity getActivity();

    Object getLifecycle();

    void a(ActivityResultListener listener);

    void b(RequestPermissionsResultListener listener);

    void c(ActivityResultListener listener);

    void d(NewIntentListener listener);

    void e(RequestPermissionsResultListener listener);

    interface a_2 {
        void d(Bundle bundle);

        void e(Bundle bundle);
    }
}
