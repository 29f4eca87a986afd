/*
 * Declares channel-based messaging of raw ByteBuffers: sending with or without a BinaryReply
 * callback, plus per-channel handlers that can be bound to a task queue.
 */
package app.messaging;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);

    void sendWithReply(String channel, ByteBuffer message, BinaryMessenger.BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessenger.MessageHandler handler);

    BinaryMessenger.TaskQueue makeDefaultTaskQueue();

    BinaryMessenger.TaskQueue makeTaskQueue(BinaryMessenger.TaskQueueOptions options);

    void setTaskMessageHandler(String channel, BinaryMessenger.MessageHandler handler, BinaryMessenger.TaskQueue channelTaskQueue);

    public interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    public interface MessageHandler {
        void handleMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply);
    }

    public class TaskQueueOptions {
        /**
         * serial starts as true and the class offers only a getter, so every options object asks
         * for serial execution.
         */
        private boolean serial = true;

        public boolean getSerial() {
            return this.serial;
        }
    }

    public interface TaskQueue {
    }
}
