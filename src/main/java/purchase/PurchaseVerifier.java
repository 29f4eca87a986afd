/*
 * Verifies purchase data with the public key given at construction. The key is parsed again on
 * every verify call. Any failure, from empty input to a bad key or signature, ends as false with
 * an error log.
 */
package purchase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.core.TagLogger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's Play public key (Base64 X.509 RSA). Without a
 * key, or on any error, nothing passes.
 */
public class PurchaseVerifier {

    private static final TagLogger logger = TagLogger.forTag("PurchaseVerifier");

    private final String base64PublicKey;

    public PurchaseVerifier(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * True only when the signature is the key's SHA1withRSA signature of signedData.
     */
    public boolean verify(String signedData, String signature) {
        // Null or empty input fails here, before any decoding is tried.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            logger.error("Purchase verification failed: missing data");
            return false;
        }
        try {
            // Malformed Base64, or a key that is not X.509 RSA, throws and is caught below as a
            // failed check.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // signedData must be the exact signed text; its UTF-8 bytes are what the signature
            // covers.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logger.error("Purchase verification failed: " + e);
            return false;
        }
    }
}
