/*
 * unwrap must accept exactly the bytes wrap produced and rebuild a key of the named algorithm.
 */
package crypto;

import java.security.Key;

/**
 * Wraps the storage key for keeping and unwraps it again.
 */
public interface CipherConfig {
    byte[] wrap(Key key) throws Exception;

    Key unwrap(byte[] wrappedKey, String algorithm) throws Exception;
}
