/*
 * Runs PushUpdateUserInfoPeriodicWorker through a WorkManager whose executors run every task on
 * the calling thread, so each piece of work finishes before control returns. The first test
 * follows the path from the token, to the scheduled periodic work, to the first run (topics, then
 * registration on the server), and then to later runs that send an update only once a day has
 * passed. The second test covers failure: no token, no PushManager config, and a server that
 * rejects the user.
 */
package push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.BackoffPolicy;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.util.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welvelix.common.push.service.PushFirebaseMessagingService;
import com.welvelix.common.push.work.PushUpdateUserInfoPeriodicWorker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The periodic worker that the app's start schedules, run by WorkManager on the test's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;

    @Before
    public void start() throws Exception {
        server = new PushServer();
        // Runnable::run for both executors runs each piece of work and each internal task inline
        // on the test's thread.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Setting the delegate makes WorkManager.getInstance return this synchronous instance in
        // place of the default one.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void stop() throws Exception {
        // The delegate is cleared so that the next test does not get this instance and its stored
        // work.
        WorkManagerImpl.setDelegate(null);
        server.stop();
    }

    private WorkInfo periodicWork() throws Exception {
        // The periodic work is found by its unique name, and exactly one record is expected under
        // it.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("push_work_unique_name_update_user_info").get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    /**
     * WorkManager starts the work when its time comes (on a device JobScheduler does; here the
     * test's call, as the first run's initial delay is left to the job scheduler).
     */
    private void runPeriodicWork() throws Exception {
        // Starting the work by its id runs it now, skipping the scheduler's initial delay.
        WorkManagerImpl.getInstance(app).startWork(periodicWork().getId().toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One more run of the worker, started at once; its state when the main looper is idle.
     */
    private WorkInfo.State runWorkerOnce() throws Exception {
        // Linear backoff of 10 seconds means a run that asks for a retry stays ENQUEUED instead of
        // running again inside this call.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushUpdateUserInfoPeriodicWorker.class)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS).build();
        WorkManager.getInstance(app).enqueue(request);
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
    }

    @Test
    public void periodicWorkerSubscribesTopicsAndRegistersThenUpdatesTheUser() throws Exception {
        // The app's start asked for the token; the messaging service keeps it.
        Robolectric.buildService(PushFirebaseMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Scheduling alone contacts nothing: the work is ENQUEUED and the server has had no
        // request.
        assertEquals(WorkInfo.State.ENQUEUED, periodicWork().getState());
        assertTrue(server.push.getRequests().isEmpty());

        runPeriodicWork();
        // The first run subscribes the five US English topics, tracks the user as not pro and
        // registers the user under the stored uid.
        assertEquals(Set.of("region_us", "lang_en", "locale_id_en_us", "license_free", AppUtils.getTimeZoneTag()),
                FirebaseMessaging.getInstance().getTopics());
        assertEquals(false, server.last("track_user_info").get("is_pro"));
        String uid = PushPrefs.getUid(app);
        Map<String, String> user = server.push.getUsers().get(uid);
        assertEquals(PushPrefs.getFirebaseToken(app), user.get("token"));
        assertEquals("us", user.get("region"));

        // Within the interval nothing is sent; a day after the last contact the user is updated.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorkerOnce());
        // A run right after registration is within the interval, so the server still has only the
        // registration request.
        assertEquals(1, server.push.getRequests().size());
        // Setting the last update time back one full day makes the next run send an update.
        PushPrefs.setUpdatedRegisterUserInfoTime(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        assertEquals(WorkInfo.State.SUCCEEDED, runWorkerOnce());
        assertEquals("/push/update", server.push.getRequests().get(1).path);
        assertEquals(uid, server.push.getRequests().get(1).form.get("uid"));
        // The update keeps the uid that registration gave.
        assertEquals(uid, PushPrefs.getUid(app));
    }

    @Test
    public void workerFailsWithoutInitOrTokenAndRetriesAtMostThreeTimes() throws Exception {
        // With no token stored, the worker fails outright.
        assertEquals(WorkInfo.State.FAILED, runWorkerOnce());

        PushPrefs.setFirebaseToken(app, "token-1");
        // Clearing PushManager's static config makes the worker run as if PushManager had not been
        // set up. The finally block puts the saved value back even if the assertion fails, so
        // later tests still see the app's config.
        Field config = PushManager.class.getDeclaredField("config");
        config.setAccessible(true);
        Object appConfig = config.get(null);
        config.set(null, null);
        try {
            assertEquals(WorkInfo.State.FAILED, runWorkerOnce());
        } finally {
            config.set(null, appConfig);
        }
        // Neither failing run reached the server.
        assertTrue(server.push.getRequests().isEmpty());

        // The server knows no such user: each run's update fails.
        PushPrefs.setUid(app, "unknown-uid");
        // Each call enqueues a new request whose attempt count starts at zero. So the switch from
        // ENQUEUED to FAILED on the fourth run must come from a count the worker keeps across
        // requests. Each run makes one update request, which gives four in total.
        List<WorkInfo.State> states = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            states.add(runWorkerOnce());
        }
        assertEquals(List.of(WorkInfo.State.ENQUEUED, WorkInfo.State.ENQUEUED, WorkInfo.State.ENQUEUED,
                WorkInfo.State.FAILED), states);
        assertEquals(4, server.push.getRequests().size());
    }
}
