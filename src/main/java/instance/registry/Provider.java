/*
 * Factory contract: each call to provide returns a lifecycle object.
 */
package instance.registry;

import mvp.LifecycleObject;

public interface Provider<P extends LifecycleObject> {
    P provide();
}
