/*
 * Gets the androidx Lifecycle behind a Flutter plugin's activity binding. The binding's lifecycle
 * object is cast to HiddenLifecycleReference, so any other object type there throws
 * ClassCastException.
 */
package app.lifecycle2;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

public class LifecycleBridge {


    public static Lifecycle getLifecycle(ActivityPluginBinding activityPluginBinding){
        HiddenLifecycleReference lifecycleReference = (HiddenLifecycleReference) activityPluginBinding.getLifecycle();
        return lifecycleReference.getLifecycle();
    }


}
