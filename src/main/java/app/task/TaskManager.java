/*
 * Holds, as one lazily created shared instance, Region theme pairs looked up by id, a current
 * Region, day and dark theme ids, a readiness flag and an optional Measurer. Its public methods
 * only read this state.
 */
package app.task;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {
    /**
     * volatile with the locked second check in getInstance lets only one instance be created
     * across threads.
     */
    private static volatile TaskManager instance;

    private volatile boolean ready = false;
    private List<Region> items = new ArrayList<>();
    private SparseArray<Region> itemsById = new SparseArray<>();

    private Region current;
    private int dayThemeId;
    private int darkThemeId;
    private Measurer measurer;

    private TaskManager() {

    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }

        return instance;
    }

    public Region getCurrent() {
        return current;
    }

    public int getDayThemeId() {
        return dayThemeId;
    }

    public int getDarkThemeId() {
        return darkThemeId;
    }

    public int measure(Context context) {
        if (measurer != null) {
            return measurer.measure(context);
        }

        // Without a Measurer the result is 0.
        return 0;
    }

    public Region getItem(int id) {
        // An id with no Region gives null.
        return itemsById.get(id);
    }

    public boolean isReady() {
        return ready;
    }

    public interface Measurer {
        int measure(Context context);
    }

    /**
     * A theme's daylight and dark variants as theme resource ids, shared by reference.
     */
    public static class Region {
        public int dayThemeId;
        public int darkThemeId;
    }
}
