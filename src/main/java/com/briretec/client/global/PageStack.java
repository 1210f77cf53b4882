/*
 * Tracks the app's live activities and whether the app is in the foreground, using activity
 * lifecycle callbacks that init registers on the Application. Activities are appended to a list
 * when created and removed when destroyed, so its last entries are the newest pages, and popTo and
 * getTopActivity walk it from that end. A counter of started activities turns its 0-to-1 and
 * 1-to-0 steps into foreground and background calls to the registered listeners, and each resume
 * is passed on as a top page change. Until init runs, the list stays empty and the app reads as
 * background.
 */
package com.briretec.client.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PageStack {
    private static PageStack sInstance;

    private boolean inited = false;

    /**
     * Number of activities started and not yet stopped, and isAppOnForeground reports whether it
     * is above zero.
     */
    private int frontActivityCount = 0;

    /**
     * Guarded by locking on the list itself. It keeps finishing activities until
     * onActivityDestroyed removes them.
     */
    private final List<Activity> mActivityStack = new ArrayList<Activity>();

    private List<OnAppForegroundChangeListener> mAppForegroundChangeListeners = new ArrayList<OnAppForegroundChangeListener>();

    /**
     * onAppForeground and onAppBackground fire only when the started count steps between 0 and 1,
     * while onTopPageChanged fires on every resume.
     */
    public interface OnAppForegroundChangeListener {
        void onAppForeground();

        void onAppBackground();

        /** A page came on top (resumed). */
        default void onTopPageChanged(Activity activity) {
        }
    }

    private PageStack() {
    }

    public static PageStack getInstance() {
        if (sInstance == null) {
            synchronized (PageStack.class) {
                if (sInstance == null) {
                    sInstance = new PageStack();
                }
            }
        }
        return sInstance;
    }

    public void addOnAppForegroundChangeListener(OnAppForegroundChangeListener listener) {
        synchronized (mAppForegroundChangeListeners) {
            mAppForegroundChangeListeners.add(listener);
        }
    }

    @NonNull
    public List<Activity> getActivityStack() {
        // Returns a copy, so callers may change or iterate it without touching the tracked list.
        return new ArrayList<Activity>(mActivityStack);
    }

    /**
     * Counts every tracked activity, including ones already finishing.
     */
    public int getDeep() {
        return mActivityStack.size();
    }

    /**
     * Scans from the newest entry down and skips finishing activities. It returns null when the
     * list is empty or every entry is finishing.
     */
    public Activity getTopActivity() {
        synchronized (mActivityStack) {
            int size = mActivityStack.size();
            if (size > 0) {
                for (int i = size - 1; i >= 0; i--) {
                    Activity activity = mActivityStack.get(i);
                    if (!activity.isFinishing()) {
                        return activity;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The inited flag stops a second call from registering callbacks again, which would count each
     * start twice and send every notification twice.
     */
    public synchronized void init(Application application) {
        if (inited) {
            return;
        }
        inited = true;

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (mActivityStack) {
                    mActivityStack.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                frontActivityCount++;
                synchronized (mAppForegroundChangeListeners) {
                    if (frontActivityCount == 1) {
                        // Listeners are iterated over a copy, so a listener can add or remove
                        // listeners inside its callback without a ConcurrentModificationException.
                        for (OnAppForegroundChangeListener listener : new ArrayList<>(mAppForegroundChangeListeners)) {
                            listener.onAppForeground();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (mAppForegroundChangeListeners) {
                    for (OnAppForegroundChangeListener listener : new ArrayList<>(mAppForegroundChangeListeners)) {
                        listener.onTopPageChanged(activity);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When A starts B and then A stops, the count goes 1, 2, 1, so no background event
                // fires; only a stop that brings it to 0 does.
                frontActivityCount--;
                synchronized (mAppForegroundChangeListeners) {
                    if (frontActivityCount == 0) {
                        for (OnAppForegroundChangeListener listener : new ArrayList<>(mAppForegroundChangeListeners)) {
                            listener.onAppBackground();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (mActivityStack) {
                    mActivityStack.remove(activity);
                }
            }
        });
    }

    public boolean isAppOnForeground() {
        return frontActivityCount > 0;
    }

    public boolean isExistActivity(Class<? extends Activity> clazz) {
        if (null == clazz) {
            return false;
        }
        // Matches on the binary name from getName, so a nested activity class compares as
        // Outer$Inner.
        String className = clazz.getName();
        return isExistActivity(className);
    }

    /**
     * Finishes activities from the top down until it reaches the newest one whose class name
     * matches, and that one stays open. For a stack A, B, C, popTo of A finishes C and then B. If
     * nothing matches, every tracked activity is finished.
     */
    public void popTo(String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }

        synchronized (mActivityStack) {
            for (int i = mActivityStack.size() - 1; i >= 0; i--) {
                Activity activity = mActivityStack.get(i);
                if (activity.getClass().getName().equals(className)) {
                    break;
                } else {
                    activity.finish();
                }
            }
        }
    }

    public void removeOnAppForegroundChangeListener(OnAppForegroundChangeListener listener) {
        synchronized (mAppForegroundChangeListeners) {
            mAppForegroundChangeListeners.remove(listener);
        }
    }

    /**
     * A null or empty name, or an empty list, returns false. Activities that are finishing still
     * count as existing.
     */
    public boolean isExistActivity(String className) {
        synchronized (mActivityStack) {
            if (TextUtils.isEmpty(className) || mActivityStack.isEmpty()) {
                return false;
            }

            for (Activity activity : mActivityStack) {
                if (activity == null) {
                    continue;
                }
                String localClassName = activity.getClass().getName();
                if (TextUtils.equals(localClassName, className)) {
                    return true;
                }
            }
            return false;
        }
    }

}
