package concurrent;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future whose completion listeners can be added.
 */
public interface ResultFuture<V> extends ListenableFuture<V> {
}
