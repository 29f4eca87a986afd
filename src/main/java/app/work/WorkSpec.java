/*
 * Holds a work item's identity, worker class and run settings. The id and worker class are fixed;
 * the other fields are public and set after construction.
 */
package app.work;

/**
 * What a {@link WorkRequest} runs and under which rules.
 */
public final class WorkSpec {
    public final String id;
    public final String workerClassName;
    public String inputMergerClassName;
    public WorkConstraints constraints = new WorkConstraints();
    public boolean expedited;
    /**
     * The repeat interval in milliseconds; 0 for work that runs once.
     */
    public long intervalDuration;

    public WorkSpec(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }

    /**
     * There is no range check, so any value, negative included, is stored.
     */
    public void setIntervalDuration(long millis) {
        intervalDuration = millis;
    }
}
