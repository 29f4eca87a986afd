/*
 * Checks that ConfigParseException keeps the code it was built with and falls back to -1 when
 * built from only a message or only a cause, and that the cause is passed through unchanged. It
 * also checks StringChecks.isEmpty on null, empty and blank input.
 */
package configerrors;

import static org.junit.Assert.*;

import org.junit.Test;

import java.lang.reflect.Field;

import strings.StringChecks;

public class ConfigParseExceptionTest {

    /**
     * Reads the private errorCode field by reflection. Renaming that field makes every code
     * assertion fail with NoSuchFieldException.
     */
    private static int codeOf(ConfigParseException e) throws Exception {
        Field field = ConfigParseException.class.getDeclaredField("errorCode");
        field.setAccessible(true);
        return field.getInt(e);
    }

    @Test
    public void carriesItsCodeMinusOneByDefault() throws Exception {
        assertEquals(12, codeOf(new ConfigParseException("refused", 12)));
        assertEquals(-1, codeOf(new ConfigParseException("no body")));
        IllegalStateException cause = new IllegalStateException();
        ConfigParseException wrapped = new ConfigParseException(cause);
        assertSame(cause, wrapped.getCause());
        assertEquals(-1, codeOf(wrapped));
    }

    @Test
    public void stringChecksIsEmpty() {
        assertTrue(StringChecks.isEmpty(null));
        assertTrue(StringChecks.isEmpty(""));
        // A lone space counts as non-empty, so isEmpty does not trim.
        assertFalse(StringChecks.isEmpty(" "));
    }
}
