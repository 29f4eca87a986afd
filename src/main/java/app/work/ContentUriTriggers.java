/*
 * Collects URI triggers, each a URI plus an include-descendants flag, in a hash set, so equal
 * triggers collapse into one. Trigger's equals and hashCode use both fields, so the same URI with
 * different flags counts twice. Whole collections compare by set equality. getTriggers hands out
 * the live set, so changes made through it show in getCount.
 */
package app.work;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * 内容 URI 触发器的定义。
 * 注意：ContentUriTriggers 只适用于 {@link android.os.Build.VERSION_CODES#N} 及更高版本。
 *
 */
public final class ContentUriTriggers {

/**
     * Represents an individual URI trigger with an option for observing descendants.
     */
    public static final class Trigger {

        private final Uri uri;

        private final boolean includeDescendants;

        Trigger(Uri uri, boolean includeDescendants) {
            this.uri = uri;
            this.includeDescendants = includeDescendants;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isIncludeDescendants() {
            return includeDescendants;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Trigger that = (Trigger) o;

            if (includeDescendants != that.includeDescendants) return false;
            // A null uri here makes equals throw NullPointerException.
            return uri.equals(that.uri);

        }

        @Override
        public int hashCode() {
            int result = uri.hashCode();
            // Example: for a URI hash h, the result is 31h+1 with descendants and 31h without.
            result = 31 * result + (includeDescendants ? 1 : 0);
            return result;
        }
    }

    private final Set<Trigger> triggers = new HashSet<Trigger>();

    /**
     * 向这组触发器添加一个位置和相关联的标志。
     *
     * @param uri                 请参阅 {@link Uri}
     * @param includeDescendants  如果这个需要触发任何后代的变化，则为 true，或者为 false。
     */
    public void add(Uri uri, boolean includeDescendants) {
        // A null uri throws NullPointerException from Trigger.hashCode. Adding an equal trigger
        // again leaves the count unchanged.
        triggers.add(new Trigger(uri, includeDescendants));
    }

    public Set<Trigger> getTriggers() {
        return triggers;
    }

    /**
     * @return 该 URI 集中的触发器的个数。
     */
    public int getCount() {
        return triggers.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentUriTriggers that = (ContentUriTriggers) o;
        return triggers.equals(that.triggers);
    }

    @Override
    public int hashCode() {
        return triggers.hashCode();
    }
}
