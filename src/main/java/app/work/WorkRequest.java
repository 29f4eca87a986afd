/*
 * Ties a work id to its WorkSpec and tags. The builder makes a random id, seeds the spec with that
 * id and the worker's class name, and adds the class name as a tag before a subclass's build
 * assembles the request.
 */
package app.work;

import androidx.work.ListenableWorker;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A request for work: an id, the {@link WorkSpec} that describes the work, and its tags.
 */
public abstract class WorkRequest {
    private final UUID id;
    private final WorkSpec workSpec;
    private final Set<String> tags;

    protected WorkRequest(UUID id, WorkSpec workSpec, Set<String> tags) {
        this.id = id;
        this.workSpec = workSpec;
        // The tag set is kept by reference, not copied.
        this.tags = tags;
    }

    public UUID getId() {
        return id;
    }

    public WorkSpec getWorkSpec() {
        return workSpec;
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * Builds a request for a worker class. The worker's class name is one of its tags.
     */
    public abstract static class WorkRequestBuilder<B extends WorkRequestBuilder<?, ?>, W extends WorkRequest> {
        UUID id;
        WorkSpec workSpec;
        Set<String> tags = new HashSet<>();
        boolean backoffCriteriaSet = false;

        WorkRequestBuilder(Class<? extends ListenableWorker> workerClass) {
            id = UUID.randomUUID();
            // The spec's id is the same UUID as the request's, in string form.
            workSpec = new WorkSpec(id.toString(), workerClass.getName());
            tags.add(workerClass.getName());
        }

        abstract B self();

        abstract W build();

        /**
         * This is a final public entry point, so code outside the package can reach the
         * package-private build.
         */
        public final W createRequest() {
            return build();
        }
    }
}
