package instance.registry;

import java.util.HashMap;
import mvp.LifecycleObject;

/**
 * A singleton registry that keeps all allocated lifecycle objects.
 *
 */
public class InstanceRegistry {

    /**
     * Volatile, so a thread that skips the lock never sees a partly built registry.
     */
    private static volatile InstanceRegistry instance;

    public static InstanceRegistry getInstance() { // double lock check
        if (null == instance) {
            synchronized (InstanceRegistry.class) {
                if (null == instance) {
                    instance = new InstanceRegistry();
                }
            }
        }

        return instance;
    }

    private InstanceRegistry() {
        byKey = new HashMap<>();
        keysByInstance = new HashMap<>();
    }

    private final HashMap<String, LifecycleObject> byKey;
    private final HashMap<LifecycleObject, String> keysByInstance;

    /**
     * Register an allocated instance.
     *
     * @param instance - the allocated instance.
     */
    public void register(LifecycleObject instance) {
        // Example key: "LoginPresenter/81234567/1093", made of the simple class name, nanoTime,
        // and a random int in [0, Integer.MAX_VALUE). Each call adds a new key; keysByInstance
        // keeps only the latest one per instance.
        String key = instance.getClass().getSimpleName() + "/" + System.nanoTime() + "/" + (int) (Math.random() * Integer.MAX_VALUE);
        byKey.put(key, instance);
        keysByInstance.put(instance, key);
        instance.addOnDestroyListener(new LifecycleObject.OnDestroyListener() {
            @Override
            public void onDestroy() {
                // Removing from keysByInstance first yields the key to drop from byKey, so both
                // maps shrink together on destroy.
                byKey.remove(keysByInstance.remove(instance));
            }
        });
    }

    /**
     * Retrieve an instance's registry key.
     *
     * @param instance - the allocated instance.
     * @return if the instance is still alive (registered), than the registry key is returned.
     * otherwise, null is returned.
     */
    public String keyOf(LifecycleObject instance) {
        return keysByInstance.get(instance);
    }

    /**
     * Retrieve an instance by it's registry key.
     *
     * @param key - the registry key.
     * @return if key is recognised, then the corresponding instance is returned.
     * otherwise, null is returned.
     */
    public <P> P get(String key) {
        // Unchecked cast: a wrong P only fails, with ClassCastException, where the caller uses the
        // result.
        return (P) byKey.get(key);
    }
}
