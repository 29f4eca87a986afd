/*
 * String-level crypto helpers that pass straight through to AesHexUtil, taking the key as their
 * first parameter.
 */
package crypto;

import app.analytics.AesHexUtil;

/**
 * AES encryption of stored text under a text key.
 */
public class CryptoUtils {

    /**
     * Hands its argument back unchanged: this build holds no decoder for the code's hidden
     * strings.
     */
    public static String decode(String value) {
        return value;
    }

    /**
     * The project's AES (AesHexUtil): hex of the cipher text.
     */
    public static String encrypt(String key, String plain) {
        // The argument order flips here: AesHexUtil takes the plain text first and the key second.
        return AesHexUtil.encryptToHex(plain, key);
    }

    /**
     * The inverse of encrypt. Null when the text cannot be decrypted under this key.
     */
    public static String decrypt(String key, String encrypted) {
        // The same flip applies: the encrypted text goes first.
        return AesHexUtil.decryptHexToString(encrypted, key);
    }
}
