/*
 * Watches Coordinator's default thread pool through the beforeExecute and afterExecute callbacks
 * and handles the reporting on its own HandlerThread. beforeExecute posts a delayed message keyed
 * by the task's hash that fires after the timeout. afterExecute removes it, so only a task still
 * running at the deadline reaches the default branch of handleMessage and is reported as a
 * timeout. A task that finishes over the threshold bumps a counter and is uploaded as a normal
 * task. init registers this object with Coordinator once and starts a sampling loop that re-posts
 * itself.
 */
package com.taobao.android.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.android.Info.TaskInfo;
import com.taobao.android.Info.ThreadPoolInfo;
import com.taobao.android.utils.ThreadPoolSwitch;
import com.taobao.android.utils.UTWrapper;
import com.taobao.tao.log.TLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadPoolMonitor implements Coordinator.ThreadPoolExecuteState, Handler.Callback {

    private final HandlerThread monitorThread;
    private final Handler handler;
    private final ThreadPoolInfo threadPoolInfo;
    /**
     * These are fixed message codes. A task's timeout message uses its hash code instead, so it
     * falls to the default branch.
     */
    private static final int MSG_UPLOAD_TASK_INFO = 1;
    private static final int MSG_UPDATE_TIMEOUT_TASK_COUNT = 2;
    private static final int MSG_UPDATE_THREAD_POOL_INFO_SAMPLING = 3;

    private static final int MSG_UPDATE_THREAD_POOL_INFO = 0;


    private static final String TAG = "ThreadPoolMonitor";

    /**
     * The flag is static, so registration happens at most once per process, whichever instance
     * calls init.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);

    public static class ThreadPoolMonitorHolder{
        /**
         * The JVM creates this instance once, on the first getInstance call.
         */
        private static final ThreadPoolMonitor instance = new ThreadPoolMonitor();

        private ThreadPoolMonitorHolder() {
        }
    }

    public static ThreadPoolMonitor getInstance(){
        return ThreadPoolMonitorHolder.instance;
    }

    /**
     * Each construction starts a new monitor thread, so instances made outside getInstance each
     * add a thread.
     */
    public ThreadPoolMonitor(){
        monitorThread = new HandlerThread("ThreadPoolMonitor");
        monitorThread.start();
        // Passing this as the callback makes handleMessage, and the uploads and counter updates it
        // triggers, run on the monitor thread.
        handler = new Handler(monitorThread.getLooper(),this);
        threadPoolInfo = new ThreadPoolInfo();
    }

    /**
     * hook coordinator的线程池 任务之前的监听
     * @param standaloneTask
     */
    @Override
    public void beforeExecute(@NonNull Coordinator.StandaloneTask standaloneTask) {
        if (!ThreadPoolSwitch.getIsMonitorSwitchOn()){
            return;
        }
        final TaskInfo taskInfo = standaloneTask.getTaskInfo();
        Message message = Message.obtain();
        // The hash code is the key that afterExecute later uses to cancel this message.
        message.what = taskInfo.hashCode();
        message.obj = taskInfo;

        // The message fires only if the task is still running one threshold later, in units the
        // preference defines.
        handler.sendMessageDelayed(message, ThreadPoolSwitch.getTimeoutThresholdFromSP());
        taskInfo.atStartStage();
    }

    /**
     * hook coordinator的线程池 任务之后的监听
     * @param standaloneTask
     */
    @Override
    public void afterExecute(@NonNull Coordinator.StandaloneTask standaloneTask) {
        if (!ThreadPoolSwitch.getIsMonitorSwitchOn()){
            return;
        }
        final TaskInfo taskInfo = standaloneTask.getTaskInfo();

        // If the timeout message already fired, this removal finds nothing. For example, with a
        // threshold of 8000, a 10000 ms task is reported as a timeout at 8000 and then also
        // counted and uploaded on the normal path here.
        handler.removeMessages(taskInfo.hashCode());

        taskInfo.atEndStage();
        // The threshold is read again here, so a change made while the task ran applies to this
        // check.
        if (taskInfo.getTaskDuration() > ThreadPoolSwitch.getTimeoutThresholdFromSP()){
            // 先更新超时任务数
            Message updateTimeoutCount = Message.obtain();
            updateTimeoutCount.what = MSG_UPDATE_TIMEOUT_TASK_COUNT;
            // The count message is queued before the upload message, so the Looper handles the
            // count first.
            handler.sendMessage(updateTimeoutCount);
            // This log line is written on the pool thread that ran the task, not on the monitor
            // thread.
            printNormalTask(taskInfo);
            Message uploadInfo = Message.obtain();
            uploadInfo.what = MSG_UPLOAD_TASK_INFO;
            uploadInfo.obj = taskInfo;
            handler.sendMessage(uploadInfo);
        }
    }

    private void updateTimeoutAtEndTaskCount(){
        threadPoolInfo.updateTimeoutAtEndTaskCount();
    }

    private void updateTimeoutTaskCount(){
        threadPoolInfo.updateTimeoutTaskCount();
    }

    private void updateThreadPoolInfo(){
        // The pool snapshot is refreshed before each upload so the report carries the current
        // state.
        threadPoolInfo.update(Coordinator.getDefaultThreadPoolExecutor());
    }

    /**
     * 更新当前线程池的状态信息
     */
    private void updateThreadPoolInfoSampling(){
        threadPoolInfo.samplingUpdate(Coordinator.getDefaultThreadPoolExecutor());
        TLog.loge(Global.getModuleName(),TAG, "Sampling thread pool info" + threadPoolInfo.toString());
        // The sample is always logged but is uploaded only when the sampling upload switch is on.
        if (ThreadPoolSwitch.getSkiSamplingUploadSwitch()){
            UTWrapper.commitThreadPoolInfo("sampling", threadPoolInfo);
        }
    }

    /**
     * 上报任务执行的信息
     * @param o 原对象
     */
    private void uploadTaskInfo(@Nullable Object o){
        // The snapshot is refreshed even when the message carries no TaskInfo.
        updateThreadPoolInfo();
        TaskInfo taskInfo = getTaskInfoFromObj(o);
        if (taskInfo == null){
            return;
        }
        UTWrapper.commitNormalTask(taskInfo, threadPoolInfo);
    }

    /**
     * 上报超时task 信息
     * @param o
     */
    private void uploadTimeoutTaskInfo(@Nullable Object o){
        updateThreadPoolInfo();
        TaskInfo taskInfo = getTaskInfoFromObj(o);
        if (taskInfo == null){
            return;
        }
        // The timeout stage is marked before counting, printing and uploading, so the report
        // reflects it.
        taskInfo.atTimeoutStage();
        updateTimeoutTaskCount();
        printTimeoutTask(taskInfo);
        UTWrapper.commitTimeoutTask(taskInfo, threadPoolInfo);
    }


    @Nullable
    private TaskInfo getTaskInfoFromObj(Object o){
        if (o instanceof TaskInfo) {
            return (TaskInfo) o;
        }
        return null;
    }

    private void printTimeoutTask(TaskInfo taskInfo){
        printTaskInfo("timeout", taskInfo);
    }

    private void printNormalTask(TaskInfo taskInfo){
        printTaskInfo("normal", taskInfo);
    }

    private void printTaskInfo(@NonNull String prefix, TaskInfo taskInfo){
        TLog.loge(Global.getModuleName(),TAG, prefix + "task:" + taskInfo + " timeout duration:" + taskInfo.getTaskDuration() + threadPoolInfo);
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        switch (what) {
            case MSG_UPLOAD_TASK_INFO:
                uploadTaskInfo(message.obj);
                break;
            case MSG_UPDATE_TIMEOUT_TASK_COUNT:
                updateTimeoutAtEndTaskCount();
                break;
            case MSG_UPDATE_THREAD_POOL_INFO_SAMPLING:
                updateThreadPoolInfoSampling();
                // The next sample is scheduled after each one, which keeps the loop running until
                // the switch turns off or the duration becomes zero or less.
                doASamplingLoop();
                break;
            default:
                uploadTimeoutTaskInfo(message.obj);
                break;
        }
        return false;
    }


    public void init() {

        // Global always returns false here, so this guard never ends init.
        if (Global.isBuildVersionUnsatisfied()){
            return;
        }

        if (!ThreadPoolSwitch.getIsMonitorSwitchOn()){
            return;
        }

        // When the switch is off, the flag stays false, so a later call made after the switch
        // turns on can still register.
        if (isInit.compareAndSet(false, true)){
            Coordinator.setStateListener(this);
            doASamplingLoop();
        }
    }

    private void doASamplingLoop(){
        if (!ThreadPoolSwitch.getIsMonitorSwitchOn()){
            return;
        }

        int samplingDuration = ThreadPoolSwitch.getSamplingDuration();
        // A duration of 0 or -1 ends the loop here, and it logs the value instead of posting.
        if (samplingDuration <= 0){
            TLog.loge(Global.getModuleName(), TAG, "stop sampling due to sampling duration <= 0, val is" + samplingDuration);
            return;
        }
        // The duration is read again for the delay, so a value changed between the two reads is
        // the one used.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_THREAD_POOL_INFO_SAMPLING, ThreadPoolSwitch.getSamplingDuration());
    }

}
