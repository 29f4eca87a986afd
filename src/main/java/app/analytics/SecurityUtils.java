/*
 * Computes request signatures from a text and a key, and returns the SDK's app secret from
 * Constants. hmacMd5 reports any failure, including a null argument, as "" instead of throwing, so
 * callers must treat "" as no signature.
 */
package app.analytics;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.util.Constants;

/**
 * Request signatures: HMAC-MD5 in hex, keyed with the secret shared with the receiving server.
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * Upper-case hex of HMAC-MD5(data, key); "" when it cannot be computed.
     */
    public static String hmacMd5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            // Text and key are both encoded as UTF-8 bytes, and the 16-byte HMAC-MD5 result is
            // turned into hex by AesHexUtil.
            return AesHexUtil.bytesToHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppSecret() {
        return Constants.APP_SECRET;
    }
}
