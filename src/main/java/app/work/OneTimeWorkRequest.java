package app.work;

import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.OverwritingInputMerger;

/**
 * 用于定义 non-repeating 工作的 {@link WorkRequest}。
 *
 */
public final class OneTimeWorkRequest extends WorkRequest {

	OneTimeWorkRequest(OneTimeWorkRequestBuilder builder) {
        super(builder.id, builder.workSpec, builder.tags);
    }

    public static OneTimeWorkRequest create(Class<? extends ListenableWorker> workerClass) {
		OneTimeWorkRequestBuilder builder = new OneTimeWorkRequestBuilder(workerClass);
        return builder.createRequest();
    }

	/**
	 * Used to create OneTimeWorkRequest objects.
     *
	 */
	public static final class OneTimeWorkRequestBuilder
            extends WorkRequest.WorkRequestBuilder<OneTimeWorkRequestBuilder, OneTimeWorkRequest> {

		/**
		 * Create an OneTimeWorkRequestBuilder for the specified {@link androidx.work.ListenableWorker}
		 * class.
		 *
		 * @param workerClass The {@link androidx.work.ListenableWorker} class to run
		 */
		public OneTimeWorkRequestBuilder(Class<? extends ListenableWorker> workerClass) {
			super(workerClass);
			// This default can be replaced after the builder is created.
			workSpec.inputMergerClassName = OverwritingInputMerger.class.getName();
		}

		@Override
		OneTimeWorkRequestBuilder self() {
			return this;
		}

		@Override
		OneTimeWorkRequest build() {
		    // Backoff criteria are rejected when the constraints require device idle on API 23
		    // and up.
		    if (backoffCriteriaSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    workSpec.constraints.isDeviceIdle()) {
		        throw new IllegalArgumentException("Cannot set backoff criteria on an idle mode job");
            }
			return new OneTimeWorkRequest(this);
		}
	}
}
