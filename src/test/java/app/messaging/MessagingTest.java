/*
 * Tests the JSON codecs and MessageChannel over an in-process BinaryMessenger. JsonMethodCodec
 * turns a MethodCall into bytes and back and wraps results in success or error envelopes;
 * decodeEnvelope either returns the result or throws MessageException carrying the error's code,
 * message and details. LoopbackMessenger hands every send straight to the handler stored for its
 * channel on the calling thread, so replies have arrived before send returns and the tests need no
 * waiting.
 */
package app.messaging;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /** Delivers each message to the handler set for its channel, in this thread. */
    static class LoopbackMessenger implements BinaryMessenger {
        /**
         * One handler per channel name; registering again for a channel replaces the earlier
         * handler.
         */
        final Map<String, MessageHandler> handlers = new HashMap<>();

        public void send(String channel, ByteBuffer message) {
            // A one-way send is sendWithReply with no callback, and the reply lambda below then
            // drops whatever the handler answers.
            sendWithReply(channel, message, null);
        }

        public void sendWithReply(String channel, ByteBuffer message, BinaryReply callback) {
            // The handler always receives a reply callback, so it may reply unconditionally even
            // for one-way sends.
            handlers.get(channel).handleMessage(message, reply -> {
                if (callback != null) callback.reply(reply);
            });
        }

        public void setMessageHandler(String channel, MessageHandler handler) {
            handlers.put(channel, handler);
        }

        /**
         * No task queues are made, and setTaskMessageHandler ignores its queue and registers the
         * handler like setMessageHandler.
         */
        public TaskQueue makeDefaultTaskQueue() {
            return null;
        }

        public TaskQueue makeTaskQueue(TaskQueueOptions options) {
            return null;
        }

        public void setTaskMessageHandler(String channel, MessageHandler handler, TaskQueue queue) {
            handlers.put(channel, handler);
        }
    }

    private static ByteBuffer utf8(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void codecsEncodeAndDecodeAndChannelsCarryMessages() {
        JsonMethodCodec codec = JsonMethodCodec.INSTANCE;
        // Encodes and decodes again, so the method name and the argument map survive the JSON
        // round trip, with a coming back as an Integer.
        MethodCall call = codec.decodeMethodCall(codec.encodeMethodCall(new MethodCall("add", Map.of("a", 1))));
        assertEquals("add", call.method);
        assertEquals(1, (int) call.<Integer>getArgument("a"));
        assertTrue(call.hasArgument("a"));
        assertEquals(42, codec.decodeEnvelope(codec.encodeSuccessEnvelope(42)));
        // An error envelope does not decode to a value: decodeEnvelope throws, and the details
        // list comes back printing as [1].
        MessageException error = assertThrows(MessageException.class,
                () -> codec.decodeEnvelope(codec.encodeErrorEnvelope("E1", "bad", List.of(1))));
        assertEquals("E1", error.code);
        assertEquals("bad", error.getMessage());
        assertEquals("[1]", error.details.toString());

        LoopbackMessenger messenger = new LoopbackMessenger();
        MessageChannel<Object> channel = new MessageChannel<>(messenger, "echo", JsonMessageCodec.INSTANCE);
        List<Object> received = new ArrayList<>();
        channel.setMessageHandler((message, reply) -> {
            received.add(message);
            reply.reply(message + "!");
        });
        List<Object> replies = new ArrayList<>();
        // sendWithReply receives the handler's answer hi!, while the plain send drops again!, so
        // both messages reach the handler but only one reply is seen.
        channel.sendWithReply("hi", replies::add);
        channel.send("again");
        assertEquals(List.of("hi", "again"), received);
        assertEquals(List.of("hi!"), replies);
    }

    @Test
    public void malformedJsonAndEnvelopesAreRejected() {
        // Two JSON values in one message are rejected, as are a call with no method and a call
        // whose method is not a string.
        assertThrows(IllegalArgumentException.class, () -> JsonMessageCodec.INSTANCE.decodeMessage(utf8("1 2")));
        assertThrows(IllegalArgumentException.class, () -> JsonMethodCodec.INSTANCE.decodeMethodCall(utf8("{\"args\":1}")));
        assertThrows(IllegalArgumentException.class, () -> JsonMethodCodec.INSTANCE.decodeMethodCall(utf8("{\"method\":3}")));
        // An error envelope that also carries a stack trace fails to decode with
        // IllegalArgumentException, not with the MessageException of a plain error envelope.
        assertThrows(IllegalArgumentException.class,
                () -> JsonMethodCodec.INSTANCE.decodeEnvelope(JsonMethodCodec.INSTANCE.encodeErrorEnvelopeWithStacktrace("E", "m", null, "s")));
        assertNull(JsonMethodCodec.INSTANCE.decodeEnvelope(JsonMethodCodec.INSTANCE.encodeSuccessEnvelope(null)));
        // A string message is encoded as a JSON string, quotes included, while a null message
        // encodes to null instead of a buffer.
        assertEquals("\"hi\"", StringCodecs.INSTANCE.decode(JsonMessageCodec.INSTANCE.encodeMessage("hi")));
        assertNull(JsonMessageCodec.INSTANCE.encodeMessage(null));
    }

    @Test
    public void aFailingHandlerStillRepliesWithNull() {
        LoopbackMessenger messenger = new LoopbackMessenger();
        MessageChannel<Object> channel = new MessageChannel<>(messenger, "fail", JsonMessageCodec.INSTANCE);
        // The handler throws before it can reply; the channel still answers the sender exactly
        // once, with null.
        channel.setMessageHandler((message, reply) -> {
            throw new IllegalStateException("boom");
        });
        List<Object> replies = new ArrayList<>();
        channel.sendWithReply("x", replies::add);
        assertEquals(1, replies.size());
        assertNull(replies.get(0));
    }
}
