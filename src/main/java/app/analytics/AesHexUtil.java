/*
 * AES helpers that move data between UTF-8 text, raw bytes and uppercase hex. decryptHexToString
 * parses hex, decrypts and decodes, while encryptToHex encodes, encrypts and formats. Every key is
 * derived from a password by buildAesKey, so the two directions agree only when given the same
 * password. Failures inside the cipher calls are printed and turned into a null result rather than
 * thrown.
 */
package app.analytics;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesHexUtil {
    /**
     * Each byte is masked to 0..255 and written as two digits; for bytes {10, -1} the digits are
     * 0a and ff, giving 0AFF after upper-casing.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i] & 0xFF;
            if (Integer.toHexString(digital).length() == 1) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

    /**
     * The password is padded with '0' or cut to 32 characters, so abc becomes abc plus 29 zeros,
     * and null counts as empty. ASCII text yields a 32-byte AES key, while multi-byte characters
     * give a longer array that cipher init rejects, which the callers turn into null.
     */
    private static SecretKeySpec buildAesKey(String password) {
        if (password == null) {
            password = "";
        }
        StringBuffer sb = new StringBuffer(32);
        sb.append(password);
        while (sb.length() < 32) {
            sb.append("0");
        }
        if (sb.length() > 32) {
            sb.setLength(32);
        }
        byte[] raw = null;
        try {
            raw = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        return skeySpec;
    }

    /*
     * cipherText  需要解密的内容
     * password  密钥
     *
     * */
    public static String decryptHexToString(String cipherText, String password) {
        byte[] cipherBy = null;
        try {
            cipherBy = hexToBytes(cipherText);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        byte[] result = aesDecrypt(cipherBy, password);
        // A bad key or corrupt ciphertext makes aesDecrypt return null, and that null is passed
        // straight back to the caller.
        if (result == null) {
            return null;
        }

        String decrypt = null;
        try {
            decrypt = new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decrypt;
    }

    public static byte[] aesDecrypt(byte[] cipherBytes, String password) {
        byte[] decrypt = null;

        try {
            SecretKeySpec skeySpec = buildAesKey(password);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypt = cipher.doFinal(cipherBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypt;
    }

    public static String encryptToHex(String content, String password) {
        byte[] contentByte = null;
        try {
            contentByte = content.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] result = aesEncrypt(contentByte, password);
        String hex = bytesToHex(result);
        return hex;
    }

    public static byte[] aesEncrypt(byte[] cleartextDatas, String password) {
        byte[] encrypt = null;
        try {

            SecretKeySpec skeySpec = buildAesKey(password);
            System.out.println(skeySpec);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypt = cipher.doFinal(cleartextDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }


    /**
     * Null or one-character input yields an empty array; otherwise each pair of characters becomes
     * one byte, so 0AFF gives {10, -1}. A trailing odd character is ignored because the length is
     * halved with integer division.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.length() < 2) {
            return new byte[0];
        }
        hexString = hexString.toLowerCase();
        byte[] data = new byte[hexString.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int n = i * 2;
            int m = Integer.parseInt(hexString.substring(n, n + 2), 16);
            data[i] = (byte) (m & 0xFF);
        }

        return data;
    }
}
