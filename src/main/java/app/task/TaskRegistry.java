/*
 * Maps task ids to weak references of Trackable objects, so code holding only an id can ask
 * whether that task still runs. BaseTask registers itself in onPreExecute and removes itself in
 * onPostExecute.
 */
package app.task;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {
    private static volatile TaskRegistry instance;

    /**
     * Weak references let a task be garbage collected even if it is never unregistered.
     */
    private Map<String, WeakReference<Trackable>> tasks = new HashMap<>();

    private TaskRegistry() {}

    public static TaskRegistry getInstance() {
        if (instance == null) {
            synchronized (TaskRegistry.class) {
                if (instance == null) {
                    instance = new TaskRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Unknown ids, collected tasks and tasks no longer running all give false.
     */
    public boolean isRunning(String taskId) {
        WeakReference<Trackable> ref = tasks.get(taskId);
        Trackable task = ref != null ? ref.get() : null;
        if (task != null) {
            return task.isRunning();
        }

        return false;
    }

    public void register(String taskId, Trackable task) {
        // Registering an id again replaces its earlier entry.
        tasks.put(taskId, new WeakReference<>(task));
    }

    public void unregister(String taskId) {
        tasks.remove(taskId);
    }
}
