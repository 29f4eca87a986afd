/*
 * Checks the executors. MainThreadExecutor posts work to the main looper instead of running it
 * inline, directExecutor runs work on the calling thread before execute returns, and
 * newSequentialExecutor runs tasks one at a time in submission order on top of a four-thread pool.
 */
package app.executor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

    @Test
    public void mainThreadExecutorRunsLaterOnTheMainLooper() {
        List<Thread> ran = new ArrayList<>();
        MainThreadExecutor.INSTANCE.execute(() -> ran.add(Thread.currentThread()));
        // Nothing runs until the main looper is idled, so the list is still empty right after
        // execute.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ran);
    }

    @Test
    public void directRunsAtOnceAndWrappedRunsInOrderOneAtATime() throws Exception {
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        ExecutorFactory.directExecutor().execute(() -> order.add(-1));
        assertEquals(List.of(-1), order);
        order.clear();

        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            Executor wrapped = ExecutorFactory.newSequentialExecutor(pool);
            AtomicInteger running = new AtomicInteger();
            AtomicInteger most = new AtomicInteger();
            CountDownLatch done = new CountDownLatch(40);
            for (int i = 0; i < 40; i++) {
                final int n = i;
                wrapped.execute(() -> {
                    // most keeps the highest number of tasks ever seen running at once; the 1 ms
                    // park widens the window, so overlapping tasks on the pool would push it above
                    // 1.
                    most.accumulateAndGet(running.incrementAndGet(), Math::max);
                    order.add(n);
                    LockSupport.parkNanos(1_000_000);
                    running.decrementAndGet();
                    done.countDown();
                });
            }
            // All 40 tasks must finish within ten seconds; order must then read exactly 0 to 39,
            // which four pool threads running freely would not guarantee.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(1, most.get());
            for (int i = 0; i < 40; i++) assertEquals(i, (int) order.get(i));
        } finally {
            // shutdownNow stops the pool threads even when an assertion has failed.
            pool.shutdownNow();
        }
    }
}
