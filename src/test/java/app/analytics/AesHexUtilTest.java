package app.analytics;

import static org.junit.Assert.*;

import org.junit.Test;

public class AesHexUtilTest {

    @Test
    public void aKeyTooLongForAesGivesNoCipherText() {
        // 2 three-byte characters and 30 padding digits make a 36-byte key.
        assertNull(AesHexUtil.encryptToHex("licence", "密钥"));
    }
}
