package remoteconfig;

import static org.junit.Assert.*;

import android.content.Context;

import ai.photo.art.style.avatar.cartoon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigStartTest {

    @Test
    public void appStartMakesDefaultsReadableAtOnceAndKeepsFirstInitTime() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("caller's", new RemoteConfigController().getString("com_VersionId", "caller's"));

        RemoteConfigManager2 rc = RemoteConfigManager2.getInstance();
        assertTrue(rc.isReady());
        assertEquals(0L, rc.getLong("com_VersionId", -1));
        assertTrue(rc.getBoolean("com_ConditionEnabled", false));
        assertFalse(rc.getTypedObject("com_AppUpdateByGP", null).getBoolean("enabled", true));
        assertNull(rc.getStringArray("com_TestProLicenseDeviceId", null));
        assertEquals("caller's", rc.getString("no_such_key", "caller's"));

        assertTrue(ConfigPrefs.getFirstInitTime(app) > 0);
        ConfigPrefs.setFirstInitTime(app, 1234L);
        rc.initialize(app, new FirebaseConfigProvider(() -> R.xml.remote_config_defaults), new ConfigSettings(), new InitCallback() {
            public void onRefresh() { }
            public void onReady() { }
        });
        assertEquals(1234L, ConfigPrefs.getFirstInitTime(app));
    }
}
