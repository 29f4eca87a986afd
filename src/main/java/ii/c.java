package ii;

import android.app.Activity;
import android.os.Bundle;

import app.messaging.m_2;
import app.messaging.n_2;
import app.messaging.p_2;

/**
 * The binding handed to a_2 on attach and reattach. It exposes the activity and its lifecycle.
 */
public interface c {
    Activity getActivity();

    Object getLifecycle();

    void a(m_2 listener);

    void b(p_2 listener);

    void c(m_2 listener);

    void d(n_2 listener);

    void e(p_2 listener);

    interface a_2 {
        void d(Bundle bundle);

        void e(Bundle bundle);
    }
}
