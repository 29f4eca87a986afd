package app.work;

import android.content.Context;

import java.util.UUID;

import concurrent.ResultFuture;

/**
 * Starts the work described by a WorkSpec and returns a future for its completion.
 */
public interface WorkLauncher {

	ResultFuture<Void> launchWork(Context context, UUID jobId, WorkSpec jobSpec);

}
