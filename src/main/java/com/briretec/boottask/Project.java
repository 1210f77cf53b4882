/*
 * Runs a group of boot tasks in dependency order on a fixed thread pool and tracks them through a
 * DAGResolver. Builder looks tasks up from the shared GlobalTaskPool or the factory, adds them to
 * the graph and adds edges from dependOn and barrier calls. start hands the project to
 * ProjectScheduler; realStart registers the project as every task's finish listener and calls
 * tryRun, which starts all tasks whose predecessors are done. Each task success triggers another
 * tryRun on the main thread, or mFinishRun when every task is done. A failure sets RUN_ERROR,
 * which stops tryRun from starting anything more.
 */
package com.briretec.boottask;

import android.os.Handler;
import android.os.Looper;

import com.briretec.boottask.boot.ProjectScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task group,create with createBuilder, start with start();
 */

public class Project implements Task.TaskFinishedListener {
    public static final String TAG = "Boot_Project";
    private ITaskFactory mTaskFactory;

    /**
     * Moves from RUN_IDLE to RUN_RUNNING in realStart, then to RUN_FINISHED in mFinishRun or to
     * RUN_ERROR in onTaskFailed.
     */
    private int mRunState = RUN_IDLE;
    public static final int RUN_IDLE = 0;
    public static final int RUN_RUNNING = 1;
    public static final int RUN_FINISHED = 2;
    public static final int RUN_ERROR = 3;

    private IBootStatCallback bootStatCallback;

    private List<ProjectListener> mProjectListeners = null;


    /**
     * Field initializers, including the ones declared below this constructor, run before its body,
     * so the null defaults never overwrite the objects set here.
     */
    public Project(IBootStatCallback callback) {
        mProjectListeners = new CopyOnWriteArrayList<>();
        // The tag name is still null here; setProjectTagName pushes the real name into the monitor
        // later.
        mExecuteMonitor = new ExecuteMonitor(getProjectTagName());
        mMainHandler = new Handler(Looper.getMainLooper());
        mDAGResolver = new DAGResolver();
        bootStatCallback = callback;
        mTryRun = new Runnable() {
            @Override
            public void run() {
                tryRun();
            }
        };

        // Runs once on the main thread after the last task finishes. The finish time is taken
        // before the statistics that report it, and the shared task pool is cleared so a later
        // project builds fresh tasks.
        mFinishRun = new Runnable() {
            @Override
            public void run() {
                mExecuteMonitor.recordProjectFinish();
                mExecuteMonitor.statTaskExecuteTime(bootStatCallback);
                mRunState = RUN_FINISHED;
                mDAGResolver.unRegisterTaskListener(Project.this);
                GlobalTaskPool.getInstance().clear();
                for (ProjectListener listener : mProjectListeners) {
                    listener.onProjectFinish(Project.this);
                }
                if (mExecutorService != null) {
                    mExecutorService.shutdown();
                }
            }
        };
    }
    private String mProjectTagName = null;

    public void setProjectTagName(String name) {
        mProjectTagName = name;
        mExecuteMonitor.setProjectName(name);
    }

    public String getProjectTagName() {
        return mProjectTagName;
    }

    private DAGResolver mDAGResolver = null;
    ExecutorService mExecutorService;
    /**
     * Every task ever handed to start(); isAllTaskFinish checks these because the resolver only
     * knows which tasks were dispatched.
     */
    private List<Task> mDoingOrDoneTasks = new CopyOnWriteArrayList<Task>();

    public void addTask(Task task) {
        mDAGResolver.createNode(task);
    }

    /**
     * Builder calls this before handing the pool to each task, so all tasks of a project share one
     * executor.
     */
    public void ensureExecutorService() {
        if (mExecutorService == null) {
            // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
            // past Config.getCoreThreadNum() threads. Extra work waits in the queue.
            mExecutorService = new ThreadPoolExecutor(Config.getCoreThreadNum(), Config.getCoreThreadNum(), 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), getDefaultThreadFactory());
        }
    }

    private static ThreadFactory getDefaultThreadFactory() {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable l) {
                // Threads are named "Boot Thread #1", "#2" and so on, per project pool.
                return new Thread(l, "Boot Thread #" + mCount.getAndIncrement());
            }
        };
        return threadFactory;
    }

    public int getRunState() {
        return mRunState;
    }

    private boolean isAllTaskFinish() {
        if (!mDAGResolver.missionComplete()) {
            return false;
        }
        synchronized (mDoingOrDoneTasks) {
            Iterator<Task> iterator = mDoingOrDoneTasks.iterator();
            Task task;
            while(iterator.hasNext()) {
                task = iterator.next();
                if (!task.isFinished()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Called on the failing task's thread. Listeners are told the project finished before cleanup.
     * The cleanup is posted ahead of everything else on the main queue, and the error state set
     * first makes any queued tryRun return at once.
     */
    @Override
    public void onTaskFailed(final Task task, int code) {
        BootLogger.i(TAG, "onTaskFailed task:" + task.getName());
        mRunState = RUN_ERROR;
        GlobalTaskPool.getInstance().clear();
        for (ProjectListener listener : mProjectListeners) {
            listener.onProjectFinish(this);
        }
        mMainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                statTaskError(task);
                mDAGResolver.unRegisterTaskListener(Project.this);
                mDAGResolver.clear();
                if (mExecutorService != null) {
                    mExecutorService.shutdown();
                }
            }
        });
    }

    @Override
    public void onTaskSucceed(Task task) {
        BootLogger.i(TAG, "onTaskSucceed task:" + task.getName() + ", project:" + this);
        // Lowers each successor's in-degree so the next tryRun can release it.
        mDAGResolver.finish(task);
        // A leaf has no successors, so its finish can unlock no task; only overall completion
        // needs checking. Otherwise tryRun is queued again.
        if (mDAGResolver.isLeaf(task)) {
            if (isAllTaskFinish()) {
                BootLogger.i(TAG, "Boot project finished:" + this);
                // Removing before posting keeps at most one pending copy when several tasks finish
                // close together.
                mMainHandler.removeCallbacks(mFinishRun);
                mMainHandler.postAtFrontOfQueue(mFinishRun);
            }
        } else {
            mMainHandler.removeCallbacks(mTryRun);
            mMainHandler.postAtFrontOfQueue(mTryRun);
        }
    }

    ExecuteMonitor mExecuteMonitor;
    Handler mMainHandler;
    private Runnable mTryRun;
    private Runnable mFinishRun;

    public void realStart() {
        BootLogger.i(TAG, "Boot project start");
        if (Config.sDebug) {
            mDAGResolver.checkTopology();
        }
        // Registered before tryRun, so the first started tasks already report to this project.
        mDAGResolver.registerTaskListener(this);
        mRunState = RUN_RUNNING;
        mExecuteMonitor.recordProjectStart();
        for (ProjectListener listener : mProjectListeners) {
            listener.onProjectStart(this);
        }
        tryRun();
    }

    /**
     * Synchronized because realStart and the main-thread handler can both call it. Each task still
     * starts only once, since getExecutableTask removes what it returns.
     */
    private synchronized void tryRun() {
        if (mRunState == RUN_ERROR) {
            return;
        }
        List<Task> executableTask = mDAGResolver.getExecutableTask();
        if (executableTask.size() > 0) {
            for (Task task : executableTask) {
                // Recorded before any start call, so a task finishing at once is already counted
                // by isAllTaskFinish.
                if (!mDoingOrDoneTasks.contains(task)) {
                    mDoingOrDoneTasks.add(task);
                }
            }

            for (Task task : executableTask) {
                task.setStartBy(getProjectTagName());
                task.start();
            }
        }
    }

    private void statTaskError(Task errorTask) {
    }

    /**
     * Fluent builder: each add makes the added task the current one, which the next dependOn,
     * priority or barrier call applies to. After finish the builder no longer holds a project.
     */
    public static class Builder {
        private Project mProject;
        private Task mCurrentTask;
        /**
         * Every task marked by barrier so far; each task added later depends on all of them.
         */
        private List<Task> mBarrierTasks;
        /**
         * Tasks whose judgeAdd returned false; they stay out of the graph, and edges involving
         * them are skipped.
         */
        private List<Task> mIgnoreTasks;

        public Builder(Project project) {
            this.mProject = project;
            mBarrierTasks = new ArrayList<>();
        }

        private Builder add(Task task, Boolean runUiThread) {
            if (task == null) {
                return this;
            }
            // Must come before setExecutor, or the first task would receive a null executor.
            mProject.ensureExecutorService();

            mCurrentTask = task;
            mProject.addTask(mCurrentTask);
            mCurrentTask.setExecutor(mProject.mExecutorService);
            mCurrentTask.setExecuteMonitor(mProject.mExecuteMonitor);
            mCurrentTask.setRunUIThread(runUiThread);
            // For example, add(1).barrier().add(2).add(3) creates edges 1 -> 2 and 1 -> 3.
            dependBarriers();
            return this;
        }

        public Builder add(int taskId) {
            return add(taskId, false);
        }

        public Builder add(int taskId, Boolean runUiThread) {
            Task task = getTask(taskId);
            if (task == null){
                return this;
            }
            // A rejected task still becomes current, so a following dependOn adds no edges and
            // barrier skips it, while priority still applies to it.
            if (task.judgeAdd()) {
                return add(task, runUiThread);
            } else {
                if (mIgnoreTasks == null) {
                    mIgnoreTasks = new ArrayList<>();
                }
                if (!mIgnoreTasks.contains(task)) {
                    mIgnoreTasks.add(task);
                }
                mCurrentTask = task;
                return this;
            }
        }

        private void dependBarriers() {
            for (Task task : mBarrierTasks) {
                mProject.mDAGResolver.addAdjecentTask(task, mCurrentTask);
            }
        }

        /**
         * Adds an edge from each listed task to the current task, so the current task waits for
         * them. Returns null rather than this when no task has been added yet. An id not yet added
         * to this project yields an edge that the resolver drops.
         */
        public Builder dependOn(int... modules) {
            if (mCurrentTask == null){
                return null;
            }
            for (int taskId : modules) {
                if (Config.sDebug && !GlobalTaskPool.getInstance().existTask(taskId)) {
                    BootLogger.i(TAG, "please check the depend task must pre-build in this project" + taskId);
                }
                Task other = getTask(taskId);
                if (other == null) {
                    BootLogger.i(TAG, "task is null, taskid is:" + taskId);
                    continue;
                }
                if (mIgnoreTasks != null) {
                    if (mIgnoreTasks.contains(other) || mIgnoreTasks.contains(mCurrentTask)) {
                        continue;
                    }
                }
                mProject.mDAGResolver.addAdjecentTask(other, mCurrentTask);
            }
            return this;
        }

        public Project finish() {
            Project pro = mProject;
            mProject = null;
            mCurrentTask = null;
            mBarrierTasks.clear();
            return pro;
        }

        /**
         * Task execute with priority.
         */
        public Builder priority(int priority) {
            if (mCurrentTask == null) {
                return null;
            }
            mCurrentTask.setExecutePriority(priority);
            return this;
        }

        /**
         * The shared pool is checked first, so a task id reused across projects gives the same
         * Task instance. Factory results are cached in the pool for later lookups.
         */
        private Task getTask(int taskId) {
            Task task = GlobalTaskPool.getInstance().getTask(taskId);
            if (task == null) {
                task = mProject.mTaskFactory.getTask(taskId);
                GlobalTaskPool.getInstance().putTask(taskId, task);
            }
            return task;
        }

        /**
         * Only a current task that was not ignored, agrees through judgeBarrier and is not already
         * listed becomes a barrier.
         */
        public Builder barrier() {
            if (mCurrentTask != null &&
                    (mIgnoreTasks == null || !mIgnoreTasks.contains(mCurrentTask)) &&
                    mCurrentTask.judgeBarrier() &&
                    !mBarrierTasks.contains(mCurrentTask)) {
                mBarrierTasks.add(mCurrentTask);
            }
            return this;
        }
    }

    /**
     * Entry point: creates the project and its factory link and returns a builder for it.
     */
    public static Builder createBuilder(ITaskFactory factory, IBootStatCallback l) {
        Project project = new Project(l);
        project.setTaskFactory(factory);
        return new Builder(project);
    }

    public void setTaskFactory(ITaskFactory factory) {
        this.mTaskFactory = factory;
    }

    /**
     * Only hands the project to ProjectScheduler and returns its result; tasks start later through
     * realStart.
     */
    public boolean start() {
        return ProjectScheduler.getInstance().submit(this);
    }

    public boolean start(boolean wait) {
        return ProjectScheduler.getInstance().submit(this, wait);
    }

    /**
     * Duplicates are skipped, so a listener is notified once per event.
     */
    public void registerProjectListener(ProjectListener listener) {
        if (!mProjectListeners.contains(listener)) {
            mProjectListeners.add(listener);
        }
    }

    public void unRegisterProjectListener(ProjectListener listener) {
        if (mProjectListeners.contains(listener)) {
            mProjectListeners.remove(listener);
        }
    }

    public interface ProjectListener {
        void onProjectStart(Project project);

        void onProjectFinish(Project project);
    }
}
