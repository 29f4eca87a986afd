/*
 * Launches work for a job id and spec and returns a ListenableFuture that carries no value.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkLauncher {

	ListenableFuture<Void> launchWork(Context context, UUID jobId, WorkSpec jobSpec);

}
