/*
 * Stateless UTF-8 conversion between String and ByteBuffer, shared through the single INSTANCE.
 */
package app.messaging;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Strings as UTF-8 bytes, in buffers ready to read; null stays null both ways.
 */
public final class StringCodecs {
    public static final StringCodecs INSTANCE = new StringCodecs();

    private StringCodecs() {
    }

    public ByteBuffer encode(String message) {
        if (message == null) {
            return null;
        }
        // wrap leaves the position at 0 and the limit at the byte count; for example, "hé" gives 3
        // bytes.
        return ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the remaining bytes, from the buffer's position to its limit.
     */
    public String decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        // Reading through a duplicate leaves the caller's position unchanged, so the same buffer
        // can be decoded again.
        message.duplicate().get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
