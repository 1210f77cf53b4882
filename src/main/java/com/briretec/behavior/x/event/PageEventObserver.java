/*
 * Adds parameters to page-view events and tracks which page was on screen when the app went to
 * background. onBackground keeps the activity and its current fragment through weak references.
 * The next appearance of that same object is tagged as a return from background, once. A cache of
 * page keys marks whether a page object is seen for the first time.
 */
package com.briretec.behavior.x.event;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.briretec.behavior.x.bean.BehaviorBean;
import com.briretec.behavior.x.config.ConfigManager;
import com.briretec.behavior.x.util.BehaviorLRUCache;
import com.briretec.behavior.x.util.Utils;
import com.briretec.client.usertrack.provider.IUserBehaviorProvider;
import com.taobao.diandian.util.AHLog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PageEventObserver implements AppEventListener.Observer, IUserBehaviorProvider {

    private static final String TAG = "PageEventObserver";

    private static final int CACHE_SIZE = 10;

    /**
     * Keys are page toString() values. Classes that keep Object.toString give each instance its
     * own key.
     */
    private BehaviorLRUCache<String, Integer> behaviorLruCache = new BehaviorLRUCache<>(CACHE_SIZE);

    private WeakReference<Activity> lastActivity;
    private WeakReference<Fragment> lastFragment;

    @Override
    public Map<String, String> addPageAppearParams(Object pageObject, String moduleName) {
        if (!ConfigManager.shouldCollect()) return null;
        if (pageObject == null) {
            return null;
        }
        AHLog.Logd(TAG, "addPageAppearParams pageObject: " + pageObject);
        String d2 = "other";
        if (Activity.class.isInstance(pageObject)) {
            if (lastActivity != null && ((Activity) pageObject) == lastActivity.get()) {
                d2 = "background";
                // Cleared so only the first reappearance after background is tagged "background";
                // later views report "other".
                lastActivity = null;
            }
        } else if (Fragment.class.isInstance(pageObject)) {
            if (lastFragment != null && ((Fragment) pageObject) == lastFragment.get()) {
                d2 = "background";
                lastFragment = null;
            }
        }
        AHLog.Logd(TAG, "addPageAppearParams d2: " + d2);
        String d1 = "1";
        if (behaviorLruCache.containsKey(pageObject.toString())) {
            d1 = "0";
        }
        AHLog.Logd(TAG, "addPageAppearParams d1: " + d1);
        // The key is stored after the check, so the first view gives d1 "1" and a repeat of the
        // same key gives "0".
        behaviorLruCache.put(pageObject.toString(), 1);
        return BehaviorBean.getBehaviorData("", "", "", "pv", d1, d2, null, null, null, null);
    }

    @Override
    public void onBackground(Activity activity) {
        AHLog.Logd(TAG, "app onBackground: " + activity);
        lastActivity = new WeakReference<>(activity);
        // This may wrap null when the activity shows no fragment, and then it matches no page.
        lastFragment = new WeakReference<>(Utils.getCurrentFragment(activity));
    }

    @Override
    public void onForeground(Activity activity) {
        AHLog.Logd(TAG, "app onForeground: " + activity);
    }
}
