/*
 * Single-instance executor that posts each task to a Handler on the main looper, so tasks run
 * later on the Android main thread and not inside execute.
 */
package app.executor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
  INSTANCE;
  
  @SuppressLint("ThreadPoolCreation")
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  @Override
  public void execute(Runnable command) {
    mainHandler.post(command);
  }
}
