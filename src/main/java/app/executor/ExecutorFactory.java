/*
 * Hands out two executors: a shared one that runs each task at once on the calling thread, and a
 * sequential wrapper that FirebaseExecutors builds around a given executor.
 */
package app.executor;

import com.google.firebase.concurrent.FirebaseExecutors;

import java.util.concurrent.Executor;

public class ExecutorFactory {
  
  public static Executor directExecutor() {
    return DirectExecutor.INSTANCE;
  }
  
  public static Executor newSequentialExecutor(Executor taskExecutor) {
    return FirebaseExecutors.newSequentialExecutor(taskExecutor);
  }
  
  private enum DirectExecutor implements Executor {
    INSTANCE;
    
    @Override
    public void execute(Runnable command) {
      command.run();
    }
  }
}
