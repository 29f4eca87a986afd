/*
 * Holds the device conditions that background work needs: network type, battery, charging, idle,
 * storage, and content URI triggers with their delays. Instances come from Builder.build, the
 * no-arg constructor or the copy constructor, and setters can change them afterwards. Each path
 * first applies no network requirement, -1 delays and an empty trigger set. The Builder path drops
 * device idle below API 23 and drops triggers and delays below API 24. equals and hashCode cover
 * every field.
 */
package app.work;

import android.os.Build;

import androidx.work.NetworkType;

/**
 * 用于定义后台工作的约束。
 *
 */
public final class WorkConstraints {

/**
     * 默认的约束。
     */
    public static final WorkConstraints NONE = new Builder().build();

    private NetworkType requiredNetworkType;

    private boolean requiresBatteryNotLow;

    private boolean requiresCharging;

    private boolean requiresDeviceIdle;

    private boolean requiresStorageNotLow;

    /**
     * -1 means no delay was set. On the builder path it stays -1 below API 24.
     */
    private long contentTriggerUpdateDelay = -1;

    private long contentTriggerMaxDelay = -1;

    private ContentUriTriggers contentUriTriggers;

    /**
     * Defaults: no network requirement, every flag false, -1 delays and an empty trigger set.
     */
    public WorkConstraints() {
        requiredNetworkType = NetworkType.NOT_REQUIRED;
        contentTriggerUpdateDelay = -1;
        contentTriggerMaxDelay = -1;
        contentUriTriggers = new ContentUriTriggers();
    }

    /**
     * other must be non-null. The trigger collection becomes the same object as other's, so
     * triggers added through one show in both.
     */
    public WorkConstraints(WorkConstraints other) {
        requiredNetworkType = NetworkType.NOT_REQUIRED;
        contentTriggerUpdateDelay = -1;
        contentTriggerMaxDelay = -1;
        contentUriTriggers = new ContentUriTriggers();

        requiresBatteryNotLow = other.requiresBatteryNotLow;
        requiresCharging = other.requiresCharging;
        requiredNetworkType = other.requiredNetworkType;
        requiresDeviceIdle = other.requiresDeviceIdle;
        requiresStorageNotLow = other.requiresStorageNotLow;
        contentUriTriggers = other.contentUriTriggers;
    }

    /**
     * Reads the builder's fields once, so later builder changes don't reach this object. The one
     * exception is the trigger collection, which is shared on API 24 and up.
     */
    WorkConstraints(Builder builder) {
        requiredNetworkType = NetworkType.NOT_REQUIRED;
        contentTriggerUpdateDelay = -1;
        contentTriggerMaxDelay = -1;
        contentUriTriggers = new ContentUriTriggers();

        requiresBatteryNotLow = builder.requiresBatteryNotLow;
        requiresCharging = builder.requiresCharging;
        requiredNetworkType = builder.requiredNetworkType;
        // The device-idle requirement is kept only on API 23 (M) and up. On older devices it is
        // always false.
        requiresDeviceIdle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && builder.requiresDeviceIdle;
        requiresStorageNotLow = builder.requiresStorageNotLow;
        // Below API 24 (N) the builder's triggers and delays are ignored, which leaves an empty
        // set and -1 delays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUriTriggers = builder.contentUriTriggers;
            contentTriggerUpdateDelay = builder.contentTriggerUpdateDelay;
            contentTriggerMaxDelay = builder.contentTriggerMaxDelay;
        }
    }

    public ContentUriTriggers getContentUriTriggers() {
        return contentUriTriggers;
    }

    public NetworkType getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public long getTriggerContentUpdateDelay() {
        return contentTriggerUpdateDelay;
    }

    public long getTriggerMaxContentDelay() {
        return contentTriggerMaxDelay;
    }

    public boolean hasContentUriTriggers() {
        // Throws NullPointerException if setContentUriTriggers was given null.
        return contentUriTriggers.getCount() > 0;
    }

    /**
     * Compares every field, and compares the trigger collections by content. The class must match
     * exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkConstraints that = (WorkConstraints) o;

        if (requiresBatteryNotLow != that.requiresBatteryNotLow) return false;
        if (requiresCharging != that.requiresCharging) return false;
        if (requiresDeviceIdle != that.requiresDeviceIdle) return false;
        if (requiresStorageNotLow != that.requiresStorageNotLow) return false;
        if (contentTriggerUpdateDelay != that.contentTriggerUpdateDelay) return false;
        if (contentTriggerMaxDelay != that.contentTriggerMaxDelay) return false;
        if (requiredNetworkType != that.requiredNetworkType) return false;
        return contentUriTriggers.equals(that.contentUriTriggers);
    }

    public boolean isDeviceIdle() {
        return requiresDeviceIdle;
    }

    public boolean requiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }

    public boolean requiresCharging() {
        return requiresCharging;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if the network type is null.
        int result = requiredNetworkType.hashCode();
        result = 31 * result + (requiresBatteryNotLow ? 1 : 0);
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (requiresDeviceIdle ? 1 : 0);
        result = 31 * result + (requiresStorageNotLow ? 1 : 0);
        // Folds each 64-bit delay into an int by XOR-ing its high and low halves, as Long.hashCode
        // does. -1 becomes 0 because both halves are all ones.
        result = 31 * result + (int) (contentTriggerUpdateDelay ^ (contentTriggerUpdateDelay >>> 32));
        result = 31 * result + (int) (contentTriggerMaxDelay ^ (contentTriggerMaxDelay >>> 32));
        result = 31 * result + contentUriTriggers.hashCode();
        return result;
    }

    public boolean requiresStorageNotLow() {
        return requiresStorageNotLow;
    }

    /**
     * Stores the reference as given. A null here makes hasContentUriTriggers, equals and hashCode
     * throw.
     */
    public void setContentUriTriggers(ContentUriTriggers triggers) {
        contentUriTriggers = triggers;
    }

    public void setRequiredNetworkType(NetworkType networkType) {
        requiredNetworkType = networkType;
    }

    /**
     * Unlike the builder path, this setter has no API-level check, so true is kept on any API.
     */
    public void setDeviceIdle(boolean requiresDeviceIdle) {
        this.requiresDeviceIdle = requiresDeviceIdle;
    }

    public void setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    public void setRequiresCharging(boolean requiresCharging) {
        this.requiresCharging = requiresCharging;
    }

    public void setRequiresStorageNotLow(boolean requiresStorageNotLow) {
        this.requiresStorageNotLow = requiresStorageNotLow;
    }

    public void setTriggerContentUpdateDelay(long delay) {
        contentTriggerUpdateDelay = delay;
    }

    public void setTriggerMaxContentDelay(long delay) {
        contentTriggerMaxDelay = delay;
    }

    /**
     * 构造器。
     */
    public static final class Builder {

        boolean requiresBatteryNotLow = false;

        boolean requiresCharging = false;

        NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;

        boolean requiresDeviceIdle = false;

        boolean requiresStorageNotLow = false;

        long contentTriggerUpdateDelay = -1;

        long contentTriggerMaxDelay = -1;

        /**
         * Each builder starts with its own empty trigger set. build passes that set on by
         * reference on API 24 and up.
         */
        ContentUriTriggers contentUriTriggers = new ContentUriTriggers();

        public Builder() {
        }

        /**
         * Can be called repeatedly. Each result copies the flags, but on API 24 and up every
         * result shares this builder's trigger collection.
         */
        public WorkConstraints build() {
            return new WorkConstraints(this);
        }

        /**
         * 该 work 执行必要的网络类型。默认为 {@link NetworkType#NOT_REQUIRED}。
         */
        public Builder setRequiredNetworkType(NetworkType networkType) {
            // The only public setter. The other builder fields are package-private and keep their
            // defaults unless code in this package sets them.
            requiredNetworkType = networkType;
            return this;
        }
    }
}
