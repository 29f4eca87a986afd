package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for androidx databinding's DataBinderMapper (databinding-runtime is not served): a
 * mapper of a module's bound layouts and the mappers of the modules it depends on.
 */
public abstract class DataBinderMapper {

    /**
     * The mappers of the modules this one depends on; none by default.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
