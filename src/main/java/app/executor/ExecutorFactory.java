package app.executor;

import java.util.concurrent.Executor;

public class ExecutorFactory {
  
  /**
   * Runs each task synchronously on the calling thread, so exceptions reach the caller.
   */
  public static Executor directExecutor() {
    return DirectExecutor.INSTANCE;
  }
  
  public static Executor wrapExecutor(Executor taskExecutor) {
    return new WrappedExecutor(taskExecutor);
  }
  
  private enum DirectExecutor implements Executor {
    INSTANCE;
    
    @Override
    public void execute(Runnable command) {
      command.run();
    }
  }
}
