/*
 * Records per-task run times for one project and passes them to an IBootStatCallback.
 * recordProjectStart sets the reference time that record subtracts, so it must run before any task
 * is recorded. recordProjectFinish must run before statTaskExecuteTime, which sorts the records by
 * start offset and hands them to the callback unless statistics are disabled in Config. Tasks that
 * run too long can raise a toast on the main thread.
 */
package com.briretec.boottask;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * collection all task execute time, sort them and callback the project stat callback result.
 * New instance for every project;
 */

public class ExecuteMonitor {
    public static final String TAG = "Boot_ExecuteMonitor";
    private String mProjectName;
    private List<ExecuteInfo> mExecuteInfos = new ArrayList<>();
    /**
     * Wall-clock start of the project; every record's beginTime is stored relative to it.
     */
    private long mStartTime;
    private long mProjectCostTime;
    private Handler mHandler;

    public ExecuteMonitor(String projectName) {
        this.mProjectName = projectName;
    }

    public void setProjectName(String projectName) {
        this.mProjectName = projectName;
    }

    public static class ExecuteInfo {
        public String name;
        public String threadName;
        public long beginTime;
        public long costTime;
        public String taskName;
        public int taskId;

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(name).append(",");
            buffer.append(threadName).append(",");
            buffer.append(beginTime).append(",");
            buffer.append(costTime);
            return buffer.toString();
        }
    }

    /**
     * Ascending by start offset; the long difference is cast to int.
     */
    private Comparator<ExecuteInfo> mComparator = new Comparator<ExecuteInfo>() {
        @Override
        public int compare(ExecuteInfo lhs, ExecuteInfo rhs) {
            return (int) (lhs.beginTime - rhs.beginTime);
        }
    };

    /**
     * Created lazily and bound to the main looper, so toasts are shown on the UI thread whatever
     * thread recorded the task.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    private void toastToWarn(final String msg, final Object... args) {
        if (Config.isShowToastToAlarm()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A null args array shows msg as is; otherwise msg is a format string, e.g.
                    // "task %s run too long, cost time: %s".
                    String message = args == null ? msg : String.format(msg, args);
                    Toast.makeText(Config.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public long getProjectCostTime() {
        return mProjectCostTime;
    }

    /**
     * Joins task ids in list order with commas, e.g. "3,1,7", and logs each record on the way.
     */
    public String getTaskSeq() {
        StringBuffer sb = new StringBuffer();
        int n = mExecuteInfos.size();
        for (int i = 0; i < n; i++) {
            ExecuteInfo info = mExecuteInfos.get(i);
            BootLogger.i(TAG, "task exeinfo:" + info.toString());
            sb.append(info.taskId);
            if (i != n - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Synchronized because tasks finish on pool threads and all append to the same list.
     */
    public synchronized void record(int taskId, String taskName, String threadName, long beginTime, long endTime) {
        ExecuteInfo executeInfo = new ExecuteInfo();
        executeInfo.taskId = taskId;
        executeInfo.name = taskName;
        executeInfo.threadName = threadName;
        // For example, with start 1000, begin 1500 and end 1950, the offset is 500 and the cost is
        // 450. With the default warning time of 400, that record raises the warning.
        executeInfo.beginTime = beginTime - mStartTime;
        executeInfo.costTime = endTime - beginTime;
        if (executeInfo.costTime >= Config.getWarningTime()) {
            toastToWarn("task %s run too long, cost time: %s",taskName, executeInfo.costTime);
        }
        mExecuteInfos.add(executeInfo);
    }

    public void recordProjectFinish() {
        mProjectCostTime = System.currentTimeMillis() - mStartTime;
    }

    public void recordProjectStart() {
        mStartTime = System.currentTimeMillis();
    }

    public synchronized void statTaskExecuteTime(IBootStatCallback callback) {
        // Sorts in place, so the callback receives the list in start order.
        Collections.sort(mExecuteInfos, mComparator);
        String taskSeq = getTaskSeq();
        if (Config.sDebug) {
            BootLogger.i(TAG, "show start infos, task size:" + mExecuteInfos.size());
            BootLogger.i(TAG, "task exeinfo task seq:" + taskSeq);
        }
        // When statistics are ignored, the callback is never invoked.
        if (!Config.isIgnoreStat()) {
            callback.projectFinish(mProjectName, mExecuteInfos, getProjectCostTime());
            Config.isTaskAllInUIThread();
        }
    }
}
