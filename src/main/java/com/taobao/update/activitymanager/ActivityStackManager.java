/*
 * Keeps a single shared list of weak references to activities, oldest first, where the last entry
 * is the top of the stack. pushToActivityStack and popFromActivityStack maintain the list, and
 * peekTopActivity reads its last entry. handleActivityStack uses the top entry and the list to
 * mimic single-top and clear-top launches: it adds FLAG_ACTIVITY_SINGLE_TOP to the intent and
 * finishes the activities above a match. clearActivityStack finishes every live entry and empties
 * the list.
 */
package com.taobao.update.activitymanager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 堆栈管理器
 */
public class ActivityStackManager {

    private static ActivityStackManager sInstance;

    /**
     * Entries whose activity has been collected stay in the list; every lookup below skips a
     * reference whose get() returns null.
     */
    private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

    private ActivityStackManager() {

    }

    /**
     * get instance
     */
    public synchronized static ActivityStackManager getInstance() {
        // The method is synchronized so two threads cannot each create their own instance.
        if (sInstance == null) {
            sInstance = new ActivityStackManager();
        }
        return sInstance;
    }


    /**
     * 清除activity堆栈中的activity
     */
    public void clearActivityStack() {
        // Any throwable raised while finishing is swallowed, so the list is still cleared
        // afterwards.
        try {
            for (WeakReference<Activity> reference : activityList) {
                if (reference != null && reference.get() != null
                        && !reference.get().isFinishing()) {
                    reference.get().finish();
                }
            }
        } catch (Throwable e) {

        }
        activityList.clear();
    }

    /**
     * Example: with a list of A, B, C and a launch of B with mode 2, B is found at index 1. C is
     * then finished and removed, leaving A, B, and the intent gets SINGLE_TOP.
     */
    public void handleActivityStack(String activityName, Intent intent, int flags, int mode) {
        String topName = null;
        Activity topActivity = peekTopActivity();
        if (topActivity != null) {
            topName = topActivity.getClass().getName();
        }
        // topName stays null when the list is empty or the top activity has been collected.
        boolean isSameRunningTask = TextUtils.equals(topName, activityName);  //当前堆栈顶的activity
        if (isSameRunningTask && (mode == 1 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == Intent.FLAG_ACTIVITY_SINGLE_TOP)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (mode == 2 || mode == 3 || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            int removeIndex = -1;
            boolean hasActivity = false;
            // The scan runs from the bottom, so the oldest matching instance is chosen and
            // everything above it is finished.
            for (int i = 0; i < activityList.size(); i++) {
                WeakReference<Activity> reference = activityList.get(i);
                if (reference != null && reference.get() != null
                        && reference.get().getClass().getName().equals(activityName)) {
                    hasActivity = true;
                    removeIndex = i;
                    break;
                }
            }
            if (hasActivity) {
                // subList is a view, so clearing it also removes those entries from activityList.
                List<WeakReference<Activity>> subList = activityList.subList(removeIndex + 1, activityList.size());  //要删除掉顶部的
                for (WeakReference<Activity> reference : subList) {
                    if (reference != null && reference.get() != null)
                        reference.get().finish();
                }
                subList.clear();
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
    }


    /**
     * 检测activitystack是否为空
     */
    public boolean isActivityStackEmpty() {
        return activityList.size() == 0;
    }

    /**
     * 得到堆栈管理器中的堆顶
     */
    public Activity peekTopActivity() {
        Activity activity = null;
        if (activityList != null && activityList.size() > 0) {
            // A collected top returns null; entries beneath it are not examined.
            WeakReference<Activity> activityReference = activityList.get(activityList.size() - 1);  //堆中的顶部
            if (activityReference != null && activityReference.get() != null)
                activity = activityReference.get();
        }
        return activity;
    }

    /**
     * 从堆中移除特定activity
     */
    public void popFromActivityStack(Activity activity) {
        // Walking backwards keeps the remaining indices valid after remove(i), and every entry
        // that refers to this activity is removed.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            WeakReference<Activity> activityReference = activityList.get(i);
            if (activityReference != null && activityReference.get() != null &&
                    activityReference.get() == activity)
                activityList.remove(i);
        }
    }

    /**
     * 向堆中添加新的Activity
     */
    public void pushToActivityStack(Activity activity) {
        // Duplicates are not checked, so pushing the same activity twice adds two entries.
        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(activity);
        activityList.add(activityWeakReference);
    }

    public int sizeOfActivityStack() {
        return activityList.size();
    }
}
