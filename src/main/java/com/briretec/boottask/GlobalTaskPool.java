package com.briretec.boottask;

import android.util.SparseArray;

/**
 * Run posture like this Project A -> Project B, Project B contain Project A's Task, is all the tasks is created
 * just one time, GlobalTaskPool support the function.
 */
public class GlobalTaskPool {
    /**
     * Created on the first put and dropped by clear(), so getTask returns null both for unknown
     * ids and for an empty pool.
     */
    private SparseArray<Task> mTaskPool;

    /**
     * The holder class delays creation until first use, and the JVM makes class initialization
     * thread-safe.
     */
    public static GlobalTaskPool getInstance() {
        return Holder.INSTANCE;
    }

    public static final class Holder {
        private static final GlobalTaskPool INSTANCE = new GlobalTaskPool();

        private Holder() {}
    }

    public void clear() {
        if (mTaskPool != null) {
            mTaskPool.clear();
            mTaskPool = null;
        }
    }

    public boolean existTask(int taskId) {
        return getTask(taskId) != null;
    }

    public Task getTask(int taskId) {
        if (mTaskPool == null) {
            return null;
        }
        return mTaskPool.get(taskId);
    }

    public void putTask(int taskId, Task task) {
        if (mTaskPool == null) {
            mTaskPool = new SparseArray<>();
        }
        mTaskPool.put(taskId, task);
    }
}
