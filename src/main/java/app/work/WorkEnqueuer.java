package app.work;

import android.content.Context;

import androidx.work.Data;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Queues a job by its id together with its input data.
 */
public interface WorkEnqueuer {

	/**
	 * @param context
	 * @param jobId work 的 {@link java.util.UUID}
	 * @param inputData 输入数据 {@link Data}
	 * @return 一个 {@link ListenableFuture}
	 */
	ListenableFuture<Void> enqueue(Context context, UUID jobId, Data inputData);

}
