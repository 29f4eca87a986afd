/*
 * Checks that AesGcmCipher round trips data and refuses altered ciphertext, that StorageBridge
 * builds error lists in two shapes, and that ComparableUtils orders nulls. WrappingConfig supplies
 * the key wrapping that the cipher uses for its storage key.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import comparison.ComparableUtils;
import crypto.AesGcmCipher;
import crypto.CipherConfig;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /** Wraps the storage key with a fixed key-encryption key, as a key store would. */
    static class WrappingConfig implements CipherConfig {
        /**
         * Every instance builds its key-encryption key from the same fixed bytes, so one config
         * can unwrap what another wrapped.
         */
        private final Key kek = new SecretKeySpec(new byte[16], "AES");

        public byte[] wrap(Key key) throws Exception {
            // AESWrap wraps and unwraps raw keys; unwrap needs the algorithm name and key type to
            // rebuild the Key.
            Cipher cipher = Cipher.getInstance("AESWrap");
            cipher.init(Cipher.WRAP_MODE, kek);
            return cipher.wrap(key);
        }

        public Key unwrap(byte[] wrappedKey, String algorithm) throws Exception {
            Cipher cipher = Cipher.getInstance("AESWrap");
            cipher.init(Cipher.UNWRAP_MODE, kek);
            return cipher.unwrap(wrappedKey, algorithm, Cipher.SECRET_KEY);
        }
    }

    @Test
    public void cipherRoundTripsWithTheKeptKeyErrorListAndCompareValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] plain = "secret value".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new AesGcmCipher(context, new WrappingConfig()).encrypt(plain);
        // Expects 28 bytes beyond the plaintext, as many as a 12-byte GCM nonce plus a 16-byte
        // tag, since GCM ciphertext is as long as the plaintext.
        assertEquals(12 + plain.length + 16, sealed.length);
        // A second cipher object does the decrypting, so the storage key must be kept between
        // instances and unwrapped again.
        assertArrayEquals(plain, new AesGcmCipher(context, new WrappingConfig()).decrypt(sealed));

        StorageBridge.BridgeException known = new StorageBridge.BridgeException();
        known.code = "E1";
        known.details = 7;
        // A BridgeException gives its code, a null middle entry and its details; Arrays.asList is
        // used because it allows that null.
        assertEquals(java.util.Arrays.asList("E1", null, 7), StorageBridge.toErrorList(known));
        // Any other exception gives its toString, its simple class name, and a text that starts
        // with the cause followed by a stack trace.
        List<Object> other = StorageBridge.toErrorList(new IllegalStateException("bad", new RuntimeException("root")));
        assertEquals("java.lang.IllegalStateException: bad", other.get(0));
        assertEquals("IllegalStateException", other.get(1));
        assertTrue(((String) other.get(2)).startsWith("Cause: java.lang.RuntimeException: root, Stacktrace: "));

        // compareValues orders null before any value and treats two nulls as equal.
        assertEquals(0, ComparableUtils.compareValues(null, null));
        assertTrue(ComparableUtils.compareValues(null, 1) < 0);
        assertTrue(ComparableUtils.compareValues("b", null) > 0);
        assertTrue(ComparableUtils.compareValues(1, 2) < 0);
    }

    @Test
    public void alteredCipherTextIsRefused() throws Exception {
        AesGcmCipher cipher = new AesGcmCipher(RuntimeEnvironment.getApplication(), new WrappingConfig());
        byte[] sealed = cipher.encrypt(new byte[] {1, 2, 3});
        // Flipping one bit of the last byte breaks GCM authentication, so decrypt throws instead
        // of returning altered bytes.
        sealed[sealed.length - 1] ^= 1;
        assertThrows(AEADBadTagException.class, () -> cipher.decrypt(sealed));
    }
}
