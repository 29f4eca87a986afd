/*
 * Checks the app.work request wrappers and the WorkManager facade against the real androidx
 * WorkManager. Each test installs a WorkManagerImpl whose executors run tasks on the calling
 * thread. It then builds requests through the wrappers, enqueues them, and reads back states or
 * stored WorkSpecs through androidx.work. The last test covers the checks createRequest runs on a
 * builder before it returns a request.
 */
package app.work;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.OverwritingInputMerger;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkRequestsTest {

    /**
     * Succeeds straight away, so a one-time request that runs reaches SUCCEEDED.
     */
    public static class OnceWorker extends Worker {
        public OnceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    /**
     * Differs only in class name, which gives it its own worker tag.
     */
    public static class SyncWorker extends OnceWorker {
        public SyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpWorkManager() {
        // Runnable::run executes both the work and the bookkeeping on the calling thread, so
        // enqueued work has finished before the next assertion.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes this instance the one that WorkManagerImpl.getInstance returns until
        // it is cleared.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void tearDownWorkManager() {
        // Clears the delegate so the next test installs a fresh one.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void requestsAreBuiltAndReachWorkManager() throws Exception {
        OneTimeWorkRequest once = OneTimeWorkRequest.create(OnceWorker.class);
        assertEquals(OnceWorker.class.getName(), once.getWorkSpec().workerClassName);
        // One-time requests get OverwritingInputMerger and carry the worker class name as a tag.
        assertEquals(OverwritingInputMerger.class.getName(), once.getWorkSpec().inputMergerClassName);
        assertTrue(once.getTags().contains(OnceWorker.class.getName()));
        PeriodicWorkRequest periodic = new PeriodicWorkRequest.PeriodicWorkRequestBuilder(
                SyncWorker.class, 15, TimeUnit.MINUTES).createRequest();
        // 15 minutes is 15 × 60 × 1000 = 900000 ms.
        assertEquals(900000L, periodic.getWorkSpec().intervalDuration);

        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(once);
        workManager.enqueueUniqueWork("sync", ExistingWorkPolicy.KEEP, periodic);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.work.WorkManager real = androidx.work.WorkManager.getInstance(context);
        // The one-time request has already run, while the unique periodic request stays ENQUEUED
        // until its next period.
        assertEquals(WorkInfo.State.SUCCEEDED, real.getWorkInfosByTag(OnceWorker.class.getName()).get().get(0).getState());
        List<WorkInfo> unique = real.getWorkInfosForUniqueWork("sync").get();
        assertEquals(1, unique.size());
        assertEquals(WorkInfo.State.ENQUEUED, unique.get(0).getState());

        // Cancelling by the SyncWorker tag reaches the unique periodic work, so periodic requests
        // are tagged with their class name too.
        workManager.cancelAllWorkByTag(SyncWorker.class.getName());
        assertEquals(WorkInfo.State.CANCELLED, real.getWorkInfosForUniqueWork("sync").get().get(0).getState());
    }

    @Test
    public void contentUriTriggersAndTheirDelaysReachWorkManager() throws Exception {
        OneTimeWorkRequest.OneTimeWorkRequestBuilder builder = new OneTimeWorkRequest.OneTimeWorkRequestBuilder(OnceWorker.class);
        // true asks for the trigger to fire on changes to descendant URIs as well.
        builder.workSpec.constraints.getContentUriTriggers().add(Uri.parse("content://media/external/images/media"), true);
        builder.workSpec.constraints.setTriggerContentUpdateDelay(5000);
        builder.workSpec.constraints.setTriggerMaxContentDelay(60000);
        WorkManager.getInstance(context).enqueue(builder.createRequest());
        shadowOf(Looper.getMainLooper()).idle();

        String id = androidx.work.WorkManager.getInstance(context).getWorkInfosByTag(OnceWorker.class.getName()).get().get(0).getId().toString();
        // Reads the stored spec from WorkManager's own database to check that the trigger and both
        // delays survived the request's conversion.
        androidx.work.Constraints held = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(id).constraints;
        assertEquals(1, held.getContentUriTriggers().size());
        assertEquals(5000, held.getTriggerContentUpdateDelay());
        assertEquals(60000, held.getTriggerMaxContentDelay());
    }

    @Test
    public void backoffIsRefusedForDeviceIdleWorkOnlyAndPeriodicWorkIsNeverExpedited() {
        OneTimeWorkRequest.OneTimeWorkRequestBuilder idle = new OneTimeWorkRequest.OneTimeWorkRequestBuilder(OnceWorker.class);
        idle.backoffCriteriaSet = true;
        idle.workSpec.constraints.setDeviceIdle(true);
        // Backoff combined with device idle is refused when the request is created.
        assertThrows(IllegalArgumentException.class, idle::createRequest);
        OneTimeWorkRequest.OneTimeWorkRequestBuilder charging = new OneTimeWorkRequest.OneTimeWorkRequestBuilder(OnceWorker.class);
        charging.backoffCriteriaSet = true;
        charging.workSpec.constraints.setRequiresCharging(true);
        // Backoff with another constraint, such as charging, is accepted and the constraint is
        // kept.
        assertTrue(charging.createRequest().getWorkSpec().constraints.requiresCharging());

        PeriodicWorkRequest.PeriodicWorkRequestBuilder periodicIdle =
                new PeriodicWorkRequest.PeriodicWorkRequestBuilder(SyncWorker.class, 1, TimeUnit.HOURS);
        periodicIdle.backoffCriteriaSet = true;
        periodicIdle.workSpec.constraints.setDeviceIdle(true);
        assertThrows(IllegalArgumentException.class, periodicIdle::createRequest);
        PeriodicWorkRequest.PeriodicWorkRequestBuilder expedited =
                new PeriodicWorkRequest.PeriodicWorkRequestBuilder(SyncWorker.class, 1, TimeUnit.HOURS);
        expedited.workSpec.expedited = true;
        // A periodic request marked expedited is refused even without backoff.
        assertThrows(IllegalArgumentException.class, expedited::createRequest);
    }
}
