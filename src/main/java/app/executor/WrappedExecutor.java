package app.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the submitted tasks on the delegate one at a time, in the order they were submitted.
 */
class WrappedExecutor implements Executor {
  private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
  private final Executor delegate;
  private Runnable active;

  WrappedExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  @Override
  public synchronized void execute(final Runnable command) {
    tasks.add(() -> {
      try {
        command.run();
      } finally {
        scheduleNext();
      }
    });
    if (active == null) {
      scheduleNext();
    }
  }

  private synchronized void scheduleNext() {
    active = tasks.poll();
    if (active != null) {
      delegate.execute(active);
    }
  }
}
