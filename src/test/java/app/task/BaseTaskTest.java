/*
 * Tests BaseTask run through AsyncTaskExecutor: runInBackground runs on a worker thread while
 * TaskRegistry lists the task as running, and onResult arrives on the main thread, after which the
 * registry no longer lists it. NameTask holds its worker on a latch so the test can inspect the
 * running state before letting the task finish.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.AsyncTaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    static class NameTask extends BaseTask<String, Void, String> {
        /**
         * started tells the test the worker is inside runInBackground, and release keeps it there
         * until the test counts it down.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Written on the worker thread and read on the test thread; volatile keeps the write
         * visible there.
         */
        volatile Thread worker;
        String result;
        Thread resultThread;

        @Override
        protected String runInBackground(String... names) {
            worker = Thread.currentThread();
            started.countDown();
            // An interrupt only ends the wait early, and the task still returns its greeting.
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            return "hello " + names[0];
        }

        @Override
        protected void onResult(String value) {
            result = value;
            resultThread = Thread.currentThread();
        }

        String await() throws InterruptedException {
            // Idles the main looper every 10 ms for up to 500 rounds, about five seconds, because
            // onResult is posted there and runs only when the looper is idled; returns null if the
            // result never arrives.
            for (int i = 0; i < 500 && result == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return result;
        }
    }

    @Test
    public void taskRunsOffTheMainThreadIsReportedRunningAndDeliversItsResult() throws Exception {
        NameTask task = new NameTask();
        AsyncTaskExecutor.executeAsyncTask(task, "Ann");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertTrue(TaskRegistry.getInstance().isRunning(task.getTaskId()));

        task.release.countDown();
        assertEquals("hello Ann", task.await());
        assertSame(Looper.getMainLooper().getThread(), task.resultThread);
        assertFalse(TaskRegistry.getInstance().isRunning(task.getTaskId()));
    }

    @Test
    public void aCancelledTaskStillDeliversItsResultAndLeavesTheRegistry() throws Exception {
        NameTask task = new NameTask();
        AsyncTaskExecutor.executeAsyncTask(task, "Bob");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        // cancel(false) is called while the worker is blocked on release; the result is still
        // delivered through onResult afterwards and the task leaves the registry.
        task.cancel(false);
        task.release.countDown();
        assertEquals("hello Bob", task.await());
        assertFalse(TaskRegistry.getInstance().isRunning(task.getTaskId()));
    }
}
