/*
 * Maps the app's own work API onto androidx.work. toRequest rebuilds each app WorkRequest as an
 * androidx request from its WorkSpec: the worker class name, interval, input merger name,
 * constraints and tags. The rebuilt request then goes to the wrapped androidx WorkManager. setup
 * hands a Configuration to androidx.work.WorkManager.initialize, and it has to run before the
 * first obtain for that configuration to take effect. Every method returns a new empty Operation
 * at once, without waiting for androidx to finish.
 */
package workimpl;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.InputMerger;
import androidx.work.ListenableWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.work.ContentUriTriggers;
import app.work.ExistingWorkPolicy;
import app.work.Operation;
import app.work.PeriodicWorkRequest;
import app.work.WorkConstraints;
import app.work.WorkManager;
import app.work.WorkRequest;
import app.work.WorkSpec;

/**
 * The {@link WorkManager} that hands every request on to androidx.work's WorkManager.
 */
public final class DefaultWorkManager extends WorkManager {
    /**
     * The androidx instance that every call forwards to.
     */
    private final androidx.work.WorkManager delegate;

    private DefaultWorkManager(androidx.work.WorkManager delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds a new wrapper on each call, but every wrapper shares androidx's single instance.
     */
    public static WorkManager obtain(Context context) {
        return new DefaultWorkManager(androidx.work.WorkManager.getInstance(context));
    }

    public static void setup(Context context, Configuration configuration) {
        androidx.work.WorkManager.initialize(context, configuration);
    }

    @Override
    public Operation enqueue(List<? extends WorkRequest> work) {
        // All requests are converted before any is enqueued, so one request with an unknown worker
        // class throws and nothing in the list is enqueued.
        List<androidx.work.WorkRequest> requests = new ArrayList<>();
        for (WorkRequest request : work) {
            requests.add(toRequest(request));
        }
        delegate.enqueue(requests);
        return new Operation() { };
    }

    @Override
    public Operation enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy,
                                       PeriodicWorkRequest work) {
        // The app's policy is matched to the androidx periodic policy by constant name; a name
        // with no androidx counterpart makes valueOf throw IllegalArgumentException. The cast
        // holds because toRequest builds a periodic request for a PeriodicWorkRequest.
        delegate.enqueueUniquePeriodicWork(uniqueWorkName,
                ExistingPeriodicWorkPolicy.valueOf(existingWorkPolicy.name()),
                (androidx.work.PeriodicWorkRequest) toRequest(work));
        return new Operation() { };
    }

    @Override
    public Operation cancelAllWorkByTag(String tag) {
        delegate.cancelAllWorkByTag(tag);
        return new Operation() { };
    }

    /**
     * The androidx request with the worker, interval, input merger, constraints and tags of the
     * given request.
     */
    @SuppressWarnings("unchecked")
    private static androidx.work.WorkRequest toRequest(WorkRequest request) {
        WorkSpec spec = request.getWorkSpec();
        Class<? extends ListenableWorker> worker;
        try {
            // The worker is loaded by its class name; a missing class becomes an
            // IllegalArgumentException that names it.
            worker = (Class<? extends ListenableWorker>) Class.forName(spec.workerClassName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No worker class " + spec.workerClassName, e);
        }
        androidx.work.WorkRequest.Builder<?, ?> builder;
        if (request instanceof PeriodicWorkRequest) {
            // The spec's interval is read as milliseconds; for example, 900000 gives a 15-minute
            // period.
            builder = new androidx.work.PeriodicWorkRequest.Builder(worker, spec.intervalDuration, TimeUnit.MILLISECONDS);
        } else {
            androidx.work.OneTimeWorkRequest.Builder oneTime = new androidx.work.OneTimeWorkRequest.Builder(worker);
            // Only one-time requests get an input merger; a null name leaves the builder's own
            // default in place.
            if (spec.inputMergerClassName != null) {
                try {
                    oneTime.setInputMerger((Class<? extends InputMerger>) Class.forName(spec.inputMergerClassName));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("No input merger " + spec.inputMergerClassName, e);
                }
            }
            builder = oneTime;
        }
        // Each flag is copied from the spec as is, so none is left to the androidx builder's
        // defaults.
        WorkConstraints c = spec.constraints;
        Constraints.Builder constraints = new Constraints.Builder()
                .setRequiredNetworkType(c.getRequiredNetworkType())
                .setRequiresBatteryNotLow(c.requiresBatteryNotLow())
                .setRequiresCharging(c.requiresCharging())
                .setRequiresDeviceIdle(c.isDeviceIdle())
                .setRequiresStorageNotLow(c.requiresStorageNotLow());
        // Each content URI trigger keeps its own include-descendants flag; an empty trigger set
        // adds nothing.
        for (ContentUriTriggers.Trigger trigger : c.getContentUriTriggers().getTriggers()) {
            constraints.addContentUriTrigger(trigger.getUri(), trigger.isIncludeDescendants());
        }
        // A negative delay means none was set, so the builder's default is kept; 0 or more is
        // passed on in milliseconds.
        if (c.getTriggerContentUpdateDelay() >= 0) {
            constraints.setTriggerContentUpdateDelay(c.getTriggerContentUpdateDelay(), TimeUnit.MILLISECONDS);
        }
        if (c.getTriggerMaxContentDelay() >= 0) {
            constraints.setTriggerContentMaxDelay(c.getTriggerMaxContentDelay(), TimeUnit.MILLISECONDS);
        }
        builder.setConstraints(constraints.build());
        // These tags come on top of the worker class name that androidx adds to every request as a
        // tag.
        for (String tag : request.getTags()) {
            builder.addTag(tag);
        }
        return builder.build();
    }
}
