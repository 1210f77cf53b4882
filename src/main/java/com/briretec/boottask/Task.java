package com.briretec.boottask;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.briretec.boottask.common.AHMLogContants;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.uc.platform.base.log.PlatformLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Task is an abstract class, in which you can do some things when Booter starts to
 * schedule Tasks
 */
public abstract class Task {
    private static final String TAG = "BooterTask";
    public static final int DEFAULT_EXECUTE_PRIORITY = Process.THREAD_PRIORITY_DEFAULT;
    /**
     * start() moves a task to RUNNING and notifySucceed() moves it to FINISHED; notifyFailed()
     * leaves the state unchanged.
     */
    public static final int STATE_ERROR = 3;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    private Application mApplication;
    private long mStartTime, mEndTime;
    private String mName;
    private String mStartBy;
    private int mExecutePriority = DEFAULT_EXECUTE_PRIORITY;
    private ExecutorService mExecutorService;
    private int mTaskId;
    private int mCurrentState;
    private ExecuteMonitor mExecutorMonitor;
    private boolean mRunUIThread = false;
    private Intent mThirdIntent;
    private boolean mIsAsyn = false;
    /**
     * Every read and write of this list happens while holding the list's own monitor, so listeners
     * may be added or removed from any thread.
     */
    private final List<TaskFinishedListener> mTaskFinishListeners;

    /**
     * @param id   task id
     * @param name task name
     */
    public Task(int id, String name) {
        mTaskId = id;
        mName = name;

        mCurrentState = STATE_IDLE;
        mTaskFinishListeners = new ArrayList<>();
    }

    private void switchState(int targetState) {
        mCurrentState = targetState;
    }

    /**
     * get application
     */
    public final Application getApplication() {
        return mApplication;
    }

    /**
     * get execute priority
     */
    public int getExecutePriority() {
        return mExecutePriority;
    }

    /**
     * get task id
     */
    public int getId() {
        return mTaskId;
    }

    /**
     * get task name
     */
    public String getName() {
        return mName;
    }

    /**
     * indicate whether task is finished
     */
    public boolean isFinished() {
        return mCurrentState == STATE_FINISHED;
    }

    /**
     * indicate whether task is idle
     */
    public boolean isIdle() {
        return mCurrentState == STATE_IDLE;
    }

    /**
     * indicate whether task is running
     */
    public boolean isRunning() {
        return mCurrentState == STATE_RUNNING;
    }

    /**
     * determines whether to execute the current Task
     */
    public boolean judgeAdd() {
        return true;
    }

    /**
     * determines whether task need be appended execution queue now.
     */
    public boolean judgeBarrier() {
        return true;
    }

    /**
     * notify that task run failed
     *
     * @param resultCode fail result code
     */
    public void notifyFailed(final int resultCode) {
        BootLogger.i(TAG, "Task [" + mName + " ] errorCode[" + resultCode + "]");
        // onFail always runs later on the main thread, so listeners below may hear of the failure
        // before onFail does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFail(resultCode);
            }
        });

        synchronized (mTaskFinishListeners) {
            // Callbacks iterate a copy, so a listener may register or unregister during dispatch
            // without a ConcurrentModificationException. The lock is reentrant, so this also works
            // from the same thread.
            List<TaskFinishedListener> listeners = new ArrayList<>(mTaskFinishListeners);
            for (TaskFinishedListener listener : listeners) {
                listener.onTaskFailed(this, resultCode);
            }
        }
    }

    /**
     * notify that task run succeed
     */
    public void notifySucceed() {

        try {
            BootLogger.i(TAG, "Task [" + mName + "] finished");
            // The state is set before the monitor and listeners run, so a listener calling
            // isFinished() already sees true.
            switchState(STATE_FINISHED);
            String executeThreadName = Thread.currentThread().getName();
            // The monitor receives both timestamps, for example start 1000 and end 1250 for a 250
            // ms run, but only when a monitor was set.
            mEndTime = System.currentTimeMillis();
            if (null != mExecutorMonitor) {
                mExecutorMonitor.record(mTaskId, mName, executeThreadName, mStartTime, mEndTime);
            }

            Config.isTaskAllInUIThread();
            synchronized (mTaskFinishListeners) {
                List<TaskFinishedListener> listeners = new ArrayList<>(mTaskFinishListeners);
                for (TaskFinishedListener listener : listeners) {
                    listener.onTaskSucceed(this);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the monitor or a listener reaches the caller as an unchecked
            // exception, on the executor thread or the main thread.
            throw new RuntimeException(e);
        }

    }

    /**
     * a callback which will be invoke on UI thread, if task run failed.
     *
     * @param errorCode fail result code
     */
    public void onFail(int errorCode) {

    }

    /**
     * register task finish listener
     */
    public void registerFinishListener(TaskFinishedListener listener) {
        synchronized (mTaskFinishListeners) {
            // A listener that is already registered, as judged by equals, is not added a second
            // time.
            if (!mTaskFinishListeners.contains(listener)) {
                mTaskFinishListeners.add(listener);
            }
        }
    }

    /**
     * set Application instance for this task.
     *
     * @param app Application instance
     */
    public void setApplication(Application app) {
        mApplication = app;
    }

    /***
     * indicate task is asyn
     */
    public void setAsyn() {
        // This cannot be undone. Once set, the task itself must call notifySucceed or
        // notifyFailed, or listeners are never told.
        mIsAsyn = true;
    }

    /**
     * set execute monitor for this task, default is null.
     *
     * @param monitor execute monitor
     */
    public void setExecuteMonitor(ExecuteMonitor monitor) {
        mExecutorMonitor = monitor;
    }

    /**
     * set task execute priority, {@link Process#THREAD_PRIORITY_DEFAULT} by default
     *
     * @param executePriority the priority of thread invoked {@link Task#run()}
     */
    public void setExecutePriority(int executePriority) {
        this.mExecutePriority = executePriority;
    }

    /**
     * set the executor used to execute task; required by {@link Task#start()}.
     *
     * @param executorService executor used to execute task
     */
    public void setExecutor(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    /**
     * set task thread type, true runs {@link Task#run()} on ui thread.
     *
     * @param runOnUIThread true indicate run on UI thread, otherwise run on background thread.
     */
    public void setRunUIThread(boolean runOnUIThread) {
        mRunUIThread = runOnUIThread;
    }

    public void setStartBy(String startTaskName) {
        this.mStartBy = startTaskName;
    }


    /**
     * start this task, {@link Task#run()} will run on ui thread if
     * {@link Task#setRunUIThread(boolean)} was set true or
     * {@link Config#isTaskAllInUIThread()} returns true.
     */
    public void start() {
        // A finished task is not run again. Listeners get a fresh success, and the timestamps are
        // reset around an empty interval.
        if (mCurrentState == STATE_FINISHED) {
            mStartTime = System.currentTimeMillis();
            notifySucceed();
            return;
        }
        // The executor is required even when the task will be posted to the UI thread.
        if (mExecutorService == null) {
            throw new RuntimeException("Executor must not be null");
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // This changes the priority of whatever thread runs the task, including the main
                // thread, and the previous priority is restored once run() returns.
                int previousPriority = Process.getThreadPriority(Process.myTid());
                Process.setThreadPriority(mExecutePriority);
                mStartTime = System.currentTimeMillis();
                Config.isTaskAllInUIThread();
                BootLogger.i(TAG, "Task [" + mName + "] start in thread:" + Thread.currentThread().getName());
                PlatformLog.i(TAG, "Task [" + mName + "] start");
                AHMonitor.log(new AHMLog(AHMLogContants.DOMAIN_INIT, TAG, "run").setInfo("Task [" + mName + "] start"));
                // A task stays IDLE while it waits in a queue and becomes RUNNING only once this
                // runnable starts.
                switchState(STATE_RUNNING);
                // If run() throws, notifySucceed is skipped and the task stays RUNNING.
                try {
                    Task.this.run();
                } finally {
                    Process.setThreadPriority(previousPriority);
                }
                BootLogger.i(TAG, "Task [" + mName + "] end");
                PlatformLog.i(TAG, "Task [" + mName + "] end");
                AHMonitor.log(new AHMLog(AHMLogContants.DOMAIN_INIT, TAG, "run").setInfo("Task [" + mName + "] end"));
                if (!mIsAsyn) {
                    notifySucceed();
                }
            }
        };
        // Either flag sends the task to the main looper, and the executor is then bypassed.
        if (mRunUIThread || Config.isTaskAllInUIThread()) {
            BootLogger.i(TAG, "Task [" + mName + "] will run on UI Thread");
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            mExecutorService.execute(r);
        }

    }

    /**
     * the work of this task, executed by {@link Task#start()}
     */
    public abstract void run();

    /**
     * unregister task finish listener
     */
    public void unRegisterFinishListener(TaskFinishedListener listener) {
        synchronized (mTaskFinishListeners) {
            if (mTaskFinishListeners.contains(listener)) {
                mTaskFinishListeners.remove(listener);
            }
        }
    }


    /**
     * Both callbacks run on the thread that calls notifySucceed or notifyFailed, while the
     * listener lock is held.
     */
    public interface TaskFinishedListener {
        public void onTaskFailed(Task task, int errorCode);

        public void onTaskSucceed(Task task);


    }

}
