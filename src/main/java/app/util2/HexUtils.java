/*
 * Converts byte arrays to uppercase hex strings and parses hex strings of either case back to
 * bytes, two characters per byte with the high nibble first.
 */
package app.util2;

import app.core.TagLogger;

public class HexUtils {
    private static final String HEX_CHARS = "0123456789ABCDEF";

    private static final TagLogger logger = TagLogger.forTag(TagLogger.decode("25161B011E150406163A10360B05"));

    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }

        StringBuilder hexBuilder = new StringBuilder(data.length * 2);
        for (final byte d : data) {
            // Masking after the shift drops sign extension. Byte -1 (0xFF) shifts to -1, and &
            // 0x0F yields 15, so the byte prints as "FF".
            hexBuilder.append(HEX_CHARS.charAt((d >> 4) & 0x0F))
                    .append(HEX_CHARS.charAt(d & 0x0F));
        }

        return hexBuilder.toString();
    }

    private static byte hexCharToByte(char ch) {
        if (ch >= '0' && ch <= '9') {
            return (byte) (ch - 48);
        }
        if (ch >= 'a' && ch <= 'f') {
            return (byte) (ch - 97 + 10);
        }
        if (ch >= 'A' && ch <= 'F') {
            return (byte) (ch - 65 + 10);
        }
        throw new NumberFormatException("Wrong hex number: " + ch);
    }

    public static byte[] hexToBytes(String str) {
        // An odd trailing character is ignored because the length is halved and rounded down. For
        // example, "0aF" yields one byte, 10.
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            char ch = str.charAt(2 * i);
            char cl = str.charAt(2 * i + 1);

            try {
                bytes[i] = (byte) (hexCharToByte(ch) * 16 + hexCharToByte(cl));
            } catch (Exception e) {
                // Logs the whole input before rethrowing the exception raised for an invalid
                // character.
                logger.warn("hexToByte str:" + str);
                throw e;
            }
        }

        return bytes;
    }
}
