/*
 * Keeps one process-wide list of open activities. Screens add and remove themselves, and
 * finishAllActivities calls finish on each one and then empties the list. All three methods lock
 * the shared instance, so calls from different threads take turns.
 */
package app.common.lib.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's open screens, so that all of them can be closed at once.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllActivities() {
        // Loops over a copy, so a removeActivity reached during a finish call on this thread
        // cannot change the list the loop is walking.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
