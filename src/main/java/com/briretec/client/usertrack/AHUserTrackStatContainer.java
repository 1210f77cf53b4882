/*
 * Keeps weak references to the page currently shown, so the stack does not hold pages alive. When
 * a new page is pushed, any page still on the stack is reported as gone first. Because each push
 * pops the previous top, the stack holds at most one entry.
 */
package com.briretec.client.usertrack;

import com.taobao.diandian.util.AHLog;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 记录页面的栈
 */
public class AHUserTrackStatContainer {
    private Stack<WeakReference<Object>> stackActivity = new Stack<>();

    /**
     * Read only for the debug log line.
     */
    private String mCurrentPageCacheKey;

    private static AHUserTrackStatContainer instance;

    public static AHUserTrackStatContainer getInstance() {
        if(instance == null) {
            synchronized (AHUserTrackStatContainer.class) {
                if(instance == null) {
                    instance = new AHUserTrackStatContainer();
                }
            }
        }
        return instance;
    }

    public void appearPushActity(Object activity, String cacheKey) {
        if(!stackActivity.empty()) {
            disappearPopActivityUnusual();
        }
        mCurrentPageCacheKey = cacheKey;
        stackActivity.push(new WeakReference<>(activity));
    }

    /**
     * Ignores calls on an empty stack.
     */
    public void disappearPopActivity() {
        if(!stackActivity.empty()) {
            stackActivity.pop();
        }
    }

    /**
     * Requires a non-empty stack, since peek and pop throw EmptyStackException otherwise. The
     * referent may already have been collected, so ref.get() can pass null.
     */
    public void disappearPopActivityUnusual() {
        AHLog.Logd(AHUserTrack.TAG, "popCurrentContainerUnusual, mCurrentPageCacheKey = " + mCurrentPageCacheKey + ", currentActivity = " + stackActivity.peek());
        // 不正常被关闭兼容处理
        WeakReference<Object> ref = stackActivity.pop();

        UserTrackHelper.pageDisAppear(ref.get());
    }
}
