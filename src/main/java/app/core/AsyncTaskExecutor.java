/*
 * Runs AsyncTask instances on a shared, bounded thread pool and hands the task back to the caller.
 * Threads are named with an increasing counter. The pool keeps cpuCount+1 core threads and grows
 * toward 2*cpuCount+1 only once the 128-slot queue is full. Idle extra threads end after one
 * second.
 */
package app.core;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskExecutor {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and 9 at most.
     */
    private static final int corePoolSize = cpuCount + 1;
    private static final int maximumPoolSize = cpuCount * 2 + 1;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AppAsyncTaskHighPriority #" + threadCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1,
            TimeUnit.SECONDS, poolWorkQueue, threadFactory);

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeAsyncTask(
            AsyncTask<Params, Progress, Result> asyncTask,
            Params... params) {
        if (asyncTask == null) {
            throw new IllegalArgumentException("task can not be null");
        }
        // AsyncTask lets a task start only once, so a second call with the same instance throws
        // IllegalStateException. If all threads are busy and the queue is full, the pool's default
        // policy throws RejectedExecutionException.
        asyncTask.executeOnExecutor(threadPoolExecutor, params);
        return asyncTask;
    }
}
