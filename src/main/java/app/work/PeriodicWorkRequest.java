/*
 * Builds repeating work requests. The builder stores the repeat interval in milliseconds in its
 * work spec. build rejects two setups and otherwise creates the request from the builder's id,
 * spec and tags.
 */
package app.work;

import android.os.Build;

import androidx.work.ListenableWorker;

import java.util.concurrent.TimeUnit;

/**
 * 用于定义会重复执行的 work 的 {@link WorkRequest}。
 * 它不能被加急执行。
 */
public final class PeriodicWorkRequest extends WorkRequest {

	/**
	 * Package-private, so instances come from the builder's build.
	 */
	PeriodicWorkRequest(PeriodicWorkRequestBuilder builder) {
        super(builder.id, builder.workSpec, builder.tags);
    }

	/**
	 * Used to create PeriodicWorkRequests.
     *
	 */
	public static final class PeriodicWorkRequestBuilder
            extends WorkRequest.WorkRequestBuilder<PeriodicWorkRequestBuilder, PeriodicWorkRequest> {

		public PeriodicWorkRequestBuilder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
            super(workerClass);
            // Example: 15 with TimeUnit.MINUTES becomes 900000 ms.
            workSpec.setIntervalDuration(repeatIntervalTimeUnit.toMillis(repeatInterval));
		}

		@Override
		PeriodicWorkRequestBuilder self() {
			return this;
		}

		@Override
		PeriodicWorkRequest build() {
		    // The device-idle check runs first, so a request that hits both conditions reports
		    // only this one.
		    if (backoffCriteriaSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    workSpec.constraints.isDeviceIdle()) {
		        throw new IllegalArgumentException("Cannot set backoff criteria on an idle mode job");
            } else if (workSpec.expedited) {
		        throw new IllegalArgumentException("PeriodicWorkRequests cannot be expedited");
            }
			return new PeriodicWorkRequest(this);
		}
	}
}
