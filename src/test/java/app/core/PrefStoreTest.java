/*
 * Checks PrefStore's paired put and set methods against one named store, and that stores with
 * different names stay separate. Also checks that DeviceIdProvider creates a UUID once, keeps it
 * in the dc_analysis store, and replaces an empty one.
 */
package app.core;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bothSpellingsWriteWhatIsReadBackPerStore() {
        PrefStore store = new PrefStore("one");
        // Both spellings return true, and the matching getter reads back whichever one wrote last.
        assertTrue(store.putString(context, "s", "a"));
        assertTrue(store.putInt(context, "i", 3));
        assertTrue(store.setLong(context, "l", 4L));
        assertTrue(store.putBoolean(context, "b", true));
        assertEquals("a", store.getString(context, "s", null));
        assertEquals(3, store.getInt(context, "i", 0));
        assertEquals(4L, store.getLong(context, "l", 0L));
        assertTrue(store.getBoolean(context, "b", false));

        store.setString(context, "s", "b");
        store.setInt(context, "i", 5);
        store.putLong(context, "l", 6L);
        assertEquals("b", store.getString(context, "s", null));
        assertEquals(5, store.getInt(context, "i", 0));
        assertEquals(6L, store.getLong(context, "l", 0L));

        assertEquals("other store", "none", new PrefStore("two").getString(context, "s", "none"));
        // After null is stored, the getter falls back to its default.
        assertTrue(store.setString(context, "s", null));
        assertEquals("none", store.getString(context, "s", "none"));
    }

    @Test
    public void deviceIdIsCreatedOnceAndKept() {
        String id = DeviceIdProvider.getDeviceId(context);
        // Parsing and re-printing as a UUID must give the same text, so the id is a canonical
        // lowercase UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, DeviceIdProvider.getDeviceId(context));
        assertEquals(id, new PrefStore("dc_analysis").getString(context, "dcid", null));

        // Writing an empty id through DcIdStore makes the next call create a new one.
        DcIdStore.setDcId(context, "");
        String fresh = DeviceIdProvider.getDeviceId(context);
        assertNotEquals("an empty id counts as missing", "", fresh);
        assertNotEquals(id, fresh);
    }
}
