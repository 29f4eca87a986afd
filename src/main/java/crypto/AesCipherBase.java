/*
 * Encrypts and decrypts byte arrays with one AES key, loaded or created in the constructor and
 * shared by both operations. Subclasses choose the transformation, parameter spec, IV length and
 * preference name. One Cipher instance is re-initialised on every call, so calls on the same
 * object must not overlap.
 */
package crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES storage cipher. The AES key is kept wrapped by the {@link CipherConfig} in shared preferences
 * under the name {@link #getKeyMaterial()}; the first cipher made generates and keeps it. Encrypted
 * bytes are the random IV followed by the ciphertext.
 */
public abstract class AesCipherBase implements Crypter {
    private static final String PREFERENCES_NAME = "crypto_key_store";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * 16 bytes, which is a 128-bit AES key.
     */
    private static final int KEY_SIZE = 16;

    private final SecureRandom secureRandom = new SecureRandom();
    private final Cipher cipher;
    private final Key secretKey;

    public AesCipherBase(Context context, CipherConfig cipherConfig) throws Exception {
        // These abstract calls run inside the superclass constructor, before any subclass field is
        // assigned, so their implementations must not rely on such fields.
        cipher = createCipher();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String keyName = getKeyMaterial();
        String wrappedKey = preferences.getString(keyName, null);
        // A stored key is reused so that earlier data still decrypts; losing this preference makes
        // that data unreadable.
        if (wrappedKey != null) {
            secretKey = cipherConfig.unwrap(Base64.decode(wrappedKey, Base64.DEFAULT), KEY_ALGORITHM);
        } else {
            byte[] key = new byte[KEY_SIZE];
            secureRandom.nextBytes(key);
            secretKey = new SecretKeySpec(key, KEY_ALGORITHM);
            // commit writes synchronously, so the wrapped key is on disk before any data is
            // encrypted with it.
            preferences.edit().putString(keyName, Base64.encodeToString(cipherConfig.wrap(secretKey), Base64.DEFAULT)).commit();
        }
    }

    protected abstract Cipher createCipher() throws Exception;

    protected abstract AlgorithmParameterSpec createParameterSpec(byte[] iv);

    protected abstract String getKeyMaterial();

    protected abstract int getIvLength();

    @Override
    public byte[] encrypt(byte[] plainBytes) throws Exception {
        byte[] iv = new byte[getIvLength()];
        // A fresh random IV on every call makes equal plaintexts encrypt to different outputs.
        secureRandom.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, createParameterSpec(iv));
        byte[] payload = cipher.doFinal(plainBytes);
        // For example, a 12-byte IV and a 20-byte payload give 32 bytes, with the IV at indexes 0
        // to 11.
        byte[] combined = new byte[iv.length + payload.length];
        System.arraycopy(iv, 0, combined, 0, iv.length);
        System.arraycopy(payload, 0, combined, iv.length, payload.length);
        return combined;
    }

    @Override
    public byte[] decrypt(byte[] encryptedBytes) throws Exception {
        int ivLength = getIvLength();
        byte[] iv = new byte[ivLength];
        // Input shorter than the IV length fails here with an exception from arraycopy.
        System.arraycopy(encryptedBytes, 0, iv, 0, ivLength);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, createParameterSpec(iv));
        return cipher.doFinal(encryptedBytes, ivLength, encryptedBytes.length - ivLength);
    }
}
