package app.work;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.List;

import workimpl.DefaultWorkManager;

/**
 * {@link WorkManager}负责调度{@link WorkRequest}。
 */
@SuppressLint("AddedAbstractMethod")
public abstract class WorkManager {

    protected WorkManager() {
    }

	/**
     * 获取 {@link WorkManager} 的实例。
     *
     * @param context 上下文
     * @return {@link WorkManager} 实例
     */
    public static WorkManager getInstance(Context context) {
        return DefaultWorkManager.obtain(context);
    }

    /**
     * Used to initialize {@link WorkManager}.
     *
     * @param context       The application context
     * @param configuration The {
     *                      {@link androidx.work.Configuration
     *                      configuration} for WorkManager.
     */
    public static void initialize(Context context, androidx.work.Configuration configuration) {
        DefaultWorkManager.setup(context, configuration);
    }

	/**
     * 申请一个 work。
     *
     * @param work 将要申请的 work。
     * @return 运行作业的操作表达式
     */
    public final Operation enqueue(WorkRequest work) {
        // A single request is wrapped in an immutable one-element list and sent to the batch
        // enqueue.
        return enqueue(Collections.singletonList(work));
    }

	/**
     * 申请一批 work。
     *
     * @param work The {@link WorkRequest}s to enqueue
     * @return An {@link Operation} for the enqueueing
     */
    public abstract Operation enqueue(
            List<? extends WorkRequest> work);

    /**
     * Enqueues a uniquely named work.
     *
     * @param uniqueWorkName The unique name for this work
     * @param existingWorkPolicy  A {@link ExistingWorkPolicy} for when we have an existing unique name
     * @param work The work to enqueue
     * @return An {@link Operation} for the enqueueing
     */

    public abstract Operation enqueueUniqueWork(
            String uniqueWorkName,
            ExistingWorkPolicy existingWorkPolicy,
            PeriodicWorkRequest work);


    /**
     * Cancels all unfinished work with the given tag.
     *
     * @param tag The tag used to cancel work
     *
     * @return A {@link Operation} for the cancellation
     */
    public abstract Operation cancelAllWorkByTag(
            String tag);

}
