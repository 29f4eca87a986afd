/*
 * Supplies the AES/GCM choices to AesCipherBase: a cipher with no padding, GCM parameters with a
 * 128-bit tag, a constant key string and a 12-byte IV length.
 */
package crypto;

import android.content.Context;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class AesGcmCipher extends AesCipherBase {

    public AesGcmCipher(Context context, CipherConfig cipherConfig) throws Exception {
        super(context, cipherConfig);
    }

    @Override
    protected Cipher createCipher() throws Exception {
        return Cipher.getInstance("AES/GCM/NoPadding");
    }

    @Override
    protected AlgorithmParameterSpec createParameterSpec(byte[] iv) {
        // The 128 is the authentication tag length in bits, the largest GCM allows; decryption
        // throws if the tag does not verify.
        return new GCMParameterSpec(128, iv);
    }

    @Override
    protected String getKeyMaterial() {
        return "VGhpcyBpcyB0aGUga2V5IGZvcihBIHNlY3XyZZBzdG9yYWdlIEFFUyBLZXkK";
    }

    @Override
    protected int getIvLength() {
        // 12 bytes (96 bits) is the nonce size GCM uses directly; other lengths get an extra
        // hashing step.
        return 12;
    }

}
