/*
 * A two-way conversion contract: implementations turn a T into a ByteBuffer and back.
 */
package app.messaging;

import java.nio.ByteBuffer;

/**
 * Converts messages of type T to and from the bytes a {@link BinaryMessenger} carries.
 */
public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
