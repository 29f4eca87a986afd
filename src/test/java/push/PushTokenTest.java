/*
 * Checks that the token request made at app start reaches the Firebase messaging service, and that
 * the service stores the token it gets in PushPrefs.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welvelix.common.push.service.PushFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    /**
     * The app's start asks for the token; the new token reaches the messaging service, which
     * keeps it in the push prefs.
     */
    @Test
    public void newTokenIsKeptInPushPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        // The first service the application started must be the messaging service; the test
        // depends on no other service being started before it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushFirebaseMessagingService.class.getName(), started.getComponent().getClassName());

        // create followed by startCommand with flags 0 and start id 1 runs the service as the
        // system would, which makes it fetch and store the token.
        Robolectric.buildService(PushFirebaseMessagingService.class, started).create().startCommand(0, 1);
        // The expected value is read from the same messaging instance, so the check passes
        // whatever the token happens to be.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), PushPrefs.getFirebaseToken(app));
    }
}
