/*
 * Creates a task queue from a messenger using default options, which request serial execution.
 */
package app.messaging;

public final class TaskQueues {
    public static BinaryMessenger.TaskQueue createTaskQueue(BinaryMessenger messenger) {
        return messenger.makeTaskQueue(new BinaryMessenger.TaskQueueOptions());
    }
}
