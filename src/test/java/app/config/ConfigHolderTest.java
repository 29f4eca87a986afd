/*
 * Checks that ConfigHolder copies its defaults once at construction, returns values set later, and
 * gives null for unknown keys or null defaults.
 */
package app.config;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ConfigHolderTest {

    @Test
    public void defaultsAreCopiedOnceThenReadAndReplaced() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("timeout", 30);
        ConfigHolder holder = new ConfigHolder(defaults);
        // Changing the map after construction must not reach the holder.
        defaults.put("timeout", 99);
        assertEquals(30, holder.getValue("timeout"));
        holder.setValue("timeout", 60);
        assertEquals(60, holder.getValue("timeout"));
        assertNull(holder.getValue("missing"));
        assertNull(new ConfigHolder(null).getValue("timeout"));
    }
}
