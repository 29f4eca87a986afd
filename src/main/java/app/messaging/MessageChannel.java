package app.messaging;

import java.nio.ByteBuffer;

import flutter.runtime.FlutterLog;

/**
 * Typed channel over a BinaryMessenger. The codec converts T to and from ByteBuffer, and the name
 * identifies the channel on both sides.
 */
public final class MessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;
    private final BinaryMessenger.TaskQueue taskQueue;

    public MessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        // A null taskQueue makes setMessageHandler register directly rather than on a queue.
        this(messenger, name, codec, null);
    }

    public void send(T message) {
        this.sendWithReply(message, null);
    }

    public void sendWithReply(T message, MessageChannel.Reply<T> callback) {
        // A null callback is forwarded as null instead of being wrapped, so no reply decoding
        // happens.
        messenger.sendWithReply(name, codec.encodeMessage(message), callback == null ? null : new MessageChannel.MessageReplyCallback(callback));
    }

    public void setMessageHandler(MessageChannel.MessageHandler<T> handler) {
        // The choice between the queued and the direct path is fixed at construction; a null
        // handler is forwarded as null.
        if (this.taskQueue != null) {
            this.messenger.setTaskMessageHandler(this.name, handler == null ? null : new MessageChannel.MessageHandlerCallback(handler), this.taskQueue);
        } else {
            this.messenger.setMessageHandler(this.name, handler == null ? null : new MessageChannel.MessageHandlerCallback(handler));
        }
    }

    /**
     * A handler of incoming messages.
     *
     * @param <T> the message type corresponding to this handler.
     */
    public interface MessageHandler<T> {
        /**
         * Handles the specified message.
         *
         * @param message the decoded message.
         * @param reply A {@link MessageChannel.Reply} used to submit a reply to the sender of the message.
         */
        void handleMessage(T message, MessageChannel.Reply<T> reply);
    }

    /**
     * Receives the reply to a message sent on a {@link MessageChannel}.
     *
     * @param <T> the message type corresponding to this reply.
     */
    public interface Reply<T> {
        /**
         * Handles a reply received on a {@link MessageChannel}.
         *
         * @param reply the reply.
         */
        void reply(T reply);
    }

    public MessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec, BinaryMessenger.TaskQueue taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }


    private final class MessageReplyCallback implements BinaryMessenger.BinaryReply {
        private final MessageChannel.Reply<T> callback;

        private MessageReplyCallback(MessageChannel.Reply<T> callback) {
            this.callback = callback;
        }

        @Override
        public void reply(ByteBuffer reply) {
            // A failing decode or reply callback is logged and dropped, so it never propagates
            // into the messenger.
            try {
                this.callback.reply(codec.decodeMessage(reply));
            } catch (RuntimeException e) {
                FlutterLog.logErrorWithThrowable("BasicMessageChannel#" + name, "Failed to handle message reply", e);
            }

        }
    }

    private final class MessageHandlerCallback implements BinaryMessenger.MessageHandler {
        private final MessageChannel.MessageHandler<T> handler;

        private MessageHandlerCallback(MessageChannel.MessageHandler<T> handler) {
            this.handler = handler;
        }

        @Override
        public void handleMessage(ByteBuffer message, final BinaryMessenger.BinaryReply callback) {
            // On a decode or handler failure the sender still gets a reply, a null buffer, so it
            // is not left waiting.
            try {
                this.handler.handleMessage(codec.decodeMessage(message), new MessageChannel.Reply<T>() {
                    @Override
                    public void reply(T reply) {
                        // Replies are encoded with the same codec that decoded the incoming
                        // message.
                        callback.reply(codec.encodeMessage(reply));
                    }
                });
            } catch (RuntimeException e) {
                FlutterLog.logErrorWithThrowable("BasicMessageChannel#" + name, "Failed to handle message", e);
                callback.reply(null);
            }

        }
    }
}
