/*
 * Runs one download of a URL into a file by splitting it into segments that concurrent workers
 * fetch, and keeps progress in a record file. start() checks the arguments and the target file.
 * startInner() then loads a Segmentation from the record and asks it for segments until the
 * concurrency limit is met, and each segment gets a DownloadWorker started on a worker thread.
 * Workers report back through the DownloadWorkerListener methods, which update shared segment
 * counters, write buffers, adjust ranges and decide on worker retries. The task moves through
 * DownloadTaskState, results reach IDownloadTaskCallback as runnables posted to mCallbackHandler,
 * and task-level retries re-run startInner() after a delay chosen by the RetryHandler.
 */
package com.uc.browser.download.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.data.BufferPool;
import com.uc.browser.download.downloader.impl.segment.DefaultSegmentRecordFileReader;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.segment.SegmentType;
import com.uc.browser.download.downloader.impl.segment.Segmentation;
import com.uc.browser.download.downloader.impl.util.DownloadThreadManager;
import com.uc.browser.download.downloader.impl.util.HttpUtil;
import com.uc.browser.download.downloader.impl.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Workers and the speed calculator both report into this one object. Worker removal and stopping
 * assert that they run on the main looper thread, so the listener methods that reach them are
 * expected to run there.
 */
public class UcDownloadTask implements DownloadWorker.DownloadWorkerListener, ISpeedCalculator.SpeedCallback {

    /**
     * Retry limit given to a worker when it is created, before it has received data.
     * forceWorkerMaxRetryCount replaces it when that value is zero or more.
     */
    public static final int DEFAULT_WORKER_RETRY_TIMES_NORMAL = 3;
    /**
     * Higher worker retry limit, set in onWorkerReceiveData once a segment starts receiving data.
     */
    public static final int DEFAULT_WORKER_RETRY_TIMES_F_DLING = 10;
    /**
     * Value of worker.getRetryTimes() at which doWorkerRetry drops the Range header for a lone
     * worker at offset 0 that has received nothing.
     */
    public static final int WORKER_RETRY_NO_PARTIAL_ACTION = 1;
    /**
     * Value of worker.getRetryTimes() at which doWorkerRetry switches the worker to the original
     * URL.
     */
    public static final int WORKER_RETRY_USE_ORIGINAL_URL_ACTION = 2;
    /**
     * Delay before a worker retry is dispatched. Task-level retries use the delay returned by the
     * RetryHandler instead.
     */
    private static final int WORKER_RETRY_DELAY_MILLS = 1000;

    private int mTaskId;
    private CreateTaskInfo mTaskInfo;
    private DownloadTaskState mState;
    private IDownloadTaskCallback mCallback;
    /**
     * Handler that every IDownloadTaskCallback notification except the retry-intercept query is
     * posted to. checkArgs falls back to the main looper when none was set.
     */
    private Handler mCallbackHandler;
    private Segmentation mSegmentation;
    private List<DownloadWorker> mWorkers;
    private DownloadWorkerCreator mWorkerCreator;
    private ISpeedCalculator mSpeedCalculator;
    private File mTargetFile;
    /**
     * Pending delayed task retry. It is kept so pause() can cancel it, and the runnable clears it
     * when it fires.
     */
    private Runnable mRetryDelayRunnable;
    /**
     * Either the handler supplied in CreateTaskInfo or one created in checkArgs. It stays null
     * when neither exists, and that disables task retries.
     */
    private RetryHandler mTaskRetryHandler;


    /**
     * Upper bound on concurrent workers. The constructor sets it from CreateTaskInfo, and it can
     * be changed while the task runs.
     */
    private int mMaxSegmentCount;
    /**
     * Counts workers started but not yet done with file I/O: createAndStartWorker increments it
     * and onWorkerFileIOComplete decrements it. Unlike mWorkers it does not drop when a worker is
     * removed, so pause and completion wait on it.
     */
    private int mActiveSegmentCount;
    private boolean mRetryEnable;
    private int mMaxRetryCount;
    /**
     * First error recorded since the last startInner. A later error replaces it only when
     * setErrorInfo is called with overwrite true. Zero means no error.
     */
    private int mLastErrorCode;
    private int mLastFailedWorkerRespCode;
    private String mLastExceptionMessage;
    /**
     * Stays -1 until a ranged response shows how the server's Content-Range end relates to its
     * Content-Length. It then becomes 0 or 1, the amount trimmed from matching segment ends.
     */
    private int mRangeEndOffset;
    private boolean mForcePartialDownload;
    /**
     * Headers of the first response, or of a failed worker's response if none were stored yet.
     * getResponseHeaders returns this map.
     */
    private HashMap<String, String> mFirstResponseHeaders;

    /**
     * Field defaults are set before the null check. The segment limit of 3 is then replaced by the
     * value from taskInfo.
     */
    public UcDownloadTask(CreateTaskInfo taskInfo, IDownloadTaskCallback callback) {
        mWorkers = new ArrayList<>(5);

        mLastErrorCode = 0;
        mState = DownloadTaskState.PENDING;
        mRetryEnable = true;
        mMaxRetryCount = 3;
        mRangeEndOffset = -1;
        mWorkerCreator = new DownloadWorkerCreator();
        mFirstResponseHeaders = new HashMap<>();
        mActiveSegmentCount = 0;
        mMaxSegmentCount = 3;
        mForcePartialDownload = false;

        if (taskInfo == null || callback == null) {
            throw new NullPointerException("arguments error");
        }
        mCallback = callback;
        mTaskInfo = taskInfo;
        mSegmentation = new Segmentation();
        mSegmentation.setSegmentStrategyType(taskInfo.segmentStrategyType);
        mMaxSegmentCount = taskInfo.getMaxConcurrenceSegmentCount();
    }

    public void logi(String funcName, String msg) {
        StringBuilder sb = new StringBuilder("[Task][");
        sb.append(funcName).append("][").append(mTaskId).append("]");
        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg);
        }
        DownloadLog.i(sb.toString());
    }

    /**
     * Removes the target file and the record file named by Segmentation.makeRecordFileName. Delete
     * results are ignored, so a missing file is not an error.
     */
    public static void deleteTaskFile(String directory, String fileName) {
        File targetFile = new File(directory, fileName);
        File recordFile = new File(directory,
                                   Segmentation.makeRecordFileName(fileName));
        targetFile.delete();
        recordFile.delete();
    }

    public void setCallbackHandler(Handler handler) {
        mCallbackHandler = handler;
    }

    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    /**
     * Pauses only if the state machine allows TO_PAUSE. A pending task retry is cancelled first so
     * it cannot restart workers. With no active segments the task goes straight to PAUSE.
     * Otherwise it waits in TO_PAUSE and cancels the workers, and onWorkerFileIOComplete completes
     * the pause when the active count reaches zero.
     */
    public boolean pause() {
        logi("pause", null);
        if (!DownloadTaskState.canTransferToState(mState,
                DownloadTaskState.TO_PAUSE)) {
            logi("pause", "state invalid:" + mState);
            return false;
        }
        stopRetryIfNeeded();
        mSpeedCalculator.reset();
        if (mActiveSegmentCount == 0) {
            logi("pause", "no act seg, pause now");
            switchToPause();
        } else {
            transferToState(DownloadTaskState.TO_PAUSE);
            logi("pause", "TO_PAUSE worker count:" + mWorkers.size());
            stopWorkers();
        }
        return true;
    }

    /**
     * Moving to STARTED first makes a start from a state that cannot transfer fail. If validation
     * fails the task goes to FAILED without a failure callback. checkArgs or checkFile set the
     * error code, except on the STOP_CREATE path, which reports the existing file instead.
     */
    public boolean start() {
        logi("start", "");
        if (!transferToState(DownloadTaskState.STARTED)) {
            return false;
        }
        if (!this.checkArgs() || !checkFile()) {
            transferToState(DownloadTaskState.FAILED);
            return false;
        }
        startInner();
        return true;
    }

    /**
     * Read straight from the segmentation. This class treats values of zero or less as an unknown
     * length.
     */
    public long getTotalSize() {
        return mSegmentation.getContentLength();
    }

    public long getCurSize() {
        return mSegmentation.getWroteLength();
    }

    public DownloadTaskState getState() {
        return mState;
    }

    /**
     * Every state change goes through here and canTransferToState decides whether it is legal.
     * Callers use the boolean to drop stale events, such as a delayed retry firing after the task
     * was paused.
     */
    public boolean transferToState(DownloadTaskState state) {
        if (DownloadTaskState.canTransferToState(mState, state)) {
            logi("transferToState", "from :" + mState + " to:" + state);
            mState = state;
            return true;
        } else {
            logi("transferToState", "failed from:" + mState + " to:" + state);
            return false;
        }
    }

    /**
     * Raising the limit starts extra workers at once. Lowering it does not stop running workers;
     * new ones are held back until mWorkers falls below the limit.
     */
    public void setMaxConcurrenceSegmentCount(int maxConcurrenceSegmentCount) {
        mMaxSegmentCount = maxConcurrenceSegmentCount;
        startNewWorkersIfPossible();
    }

    public int getSegmentType() {
        return mSegmentation.getSegmentType();
    }

    public void setRetryEnable(boolean enable) {
        mRetryEnable = enable;
    }

    /**
     * Also updates an existing retry handler, including one supplied through CreateTaskInfo.
     */
    public void setMaxRetryCount(int count) {
        mMaxRetryCount = count;
        if (mTaskRetryHandler != null) {
            mTaskRetryHandler.setMaxRetryCount(count);
        }
    }

    public int getLastError() {
        return mLastErrorCode;
    }

    public String getLastExceptionMessage() {
        return mLastExceptionMessage;
    }

    public int getLastFailedWorkerRespCode() {
        return mLastFailedWorkerRespCode;
    }

    public int getRetryCount() {
        if (mTaskRetryHandler != null) {
            return mTaskRetryHandler.getCurrentRetryCount();
        }
        return 0;
    }

    public CreateTaskInfo getInfo() {
        return this.mTaskInfo;
    }

    public HashMap<String, String> getResponseHeaders() {
        return this.mFirstResponseHeaders;
    }

    public ISpeedCalculator getSpeedCalculator() {
        return mSpeedCalculator;
    }

    /**
     * Returns false only for an invalid URL, with error 803. Otherwise it fills defaults: a
     * record-file reader for directory/fileName, a main-looper callback handler, and a
     * RetryHandler. It runs before checkFile, which may rename the file and rebuild the reader.
     */
    private boolean checkArgs() {

        if (!HttpUtil.isValidUrl(mTaskInfo.url)) {
            setErrorInfo(803,
                         "invalid url:" + mTaskInfo.url,
                         false);
            return false;
        }

        if (mTaskInfo.recordFileReader == null) {
            mTaskInfo.recordFileReader = new DefaultSegmentRecordFileReader(
                    Segmentation.makeRecordFilePath(mTaskInfo.directory,
                                                    mTaskInfo.fileName)
            );
        }

        if (mCallbackHandler == null) {
            mCallbackHandler = new Handler(Looper.getMainLooper());
        }

        // The assignment inside the condition takes the supplied handler first, so a supplied
        // handler is used even when mRetryEnable is false. handleTaskFailed checks mRetryEnable
        // again before retrying.
        if ((mTaskRetryHandler = mTaskInfo.taskRetryHandler) == null
                && mRetryEnable) {
            mTaskRetryHandler = new RetryHandler();
            mTaskRetryHandler.setMaxRetryCount(
                    mMaxRetryCount);
        }

        return true;
    }

    /**
     * Prepares mTargetFile. An existing regular file is handled by existFileOperation: STOP_CREATE
     * reports it and fails, RECREATE deletes the file and its record, and RENAME picks a new name.
     * Any other mode keeps both as they are. A missing file is created along with its parent
     * directories.
     */
    private boolean checkFile() {

        if (TextUtils.isEmpty(mTaskInfo.fileName)
                || TextUtils.isEmpty(mTaskInfo.directory)) {
            setErrorInfo(707,
                    "checkFile:" + mTaskInfo.fileName + " dir:"
                    + mTaskInfo.directory, false);
            return false;
        }

        mTargetFile = new File(mTaskInfo.directory, mTaskInfo.fileName);
        if (mTargetFile.exists()) {
            if (mTargetFile.isDirectory()) {
                setErrorInfo(707,
                        "checkFile targetFile isDir:" + mTargetFile.getPath(), false);
                return false;
            }

            CreateTaskInfo.ExistFileOperation mode = mTaskInfo.existFileOperation;
            logi("checkFile", "mode:" + mode);
            if (mode == CreateTaskInfo.ExistFileOperation.STOP_CREATE) {
                notifyTaskFileExist();
                return false;
            } else if (mode == CreateTaskInfo.ExistFileOperation.RECREATE) {
                if (!mTargetFile.delete()) {
                    setErrorInfo(708,
                            "checkFile recrt del fail:" + mTargetFile.getPath(), false);
                    return false;
                }

                // The record path comes from the reader, so a custom reader's own path is the one
                // deleted.
                File recordFile = new File(mTaskInfo.recordFileReader.getRecordFilePath());
                if (recordFile.exists() && !recordFile.delete()) {
                    setErrorInfo(708,
                            "checkFile recrt del fail:" + recordFile.getPath(), false);
                    return false;
                }
            } else if (mode == CreateTaskInfo.ExistFileOperation.RENAME) {
                IDuplicateFileHandler di = mTaskInfo.fileRenameStrategy;
                if (di == null) {
                    di = new DefaultDuplicateFileHandler();
                }
                String fileName = mTaskInfo.fileName;
                mTaskInfo.fileName = di.renameFrom(mTaskInfo.directory, fileName);
                mTargetFile = new File(mTaskInfo.directory, mTaskInfo.fileName);
                // A custom reader is kept as given. Only the default reader is rebuilt, so its
                // record path follows the new name.
                if (mTaskInfo.recordFileReader instanceof DefaultSegmentRecordFileReader) {
                    mTaskInfo.recordFileReader = new DefaultSegmentRecordFileReader(
                            Segmentation.makeRecordFilePath(mTaskInfo.directory,
                                                            mTaskInfo.fileName)
                    );
                }
            }

        } else {

            try {
                // The mkdirs result is ignored; if the directory is still missing, createNewFile
                // throws, the task fails with 703 and mTargetFile is reset to null.
                mTargetFile.getParentFile().mkdirs();
                mTargetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                setErrorInfo(703, "checkFile crt new fail:" + e.getMessage() + " path:" + mTargetFile.getPath(), false);
                mTargetFile = null;
                return false;
            }
        }

        return true;
    }


    /**
     * Changes the segment type only when SegmentType.canTranformTo allows it. Evidence of partial
     * content gives type 1, otherwise type 3, and the new type is posted to the callback.
     */
    private void checkSegmentTypeChanged(boolean hasPartial) {
        if (!SegmentType.canTranformTo(mSegmentation.getSegmentType(), hasPartial)) {
            return;
        }

        int type = hasPartial ? 1 : 3;
        mSegmentation.setSegmentType(type);

        DownloadLog.i("SegmentTypeChanged, partital: " + hasPartial);

        notifyTaskSegmentTypeChanged(mSegmentation.getSegmentType());
    }

    /**
     * Fills in the total length only when none is known and the new value is positive, so a known
     * length is not overwritten here. E.g. current 0 with contentLen 500 sets 500; current 500
     * with contentLen 800 leaves 500.
     */
    private void checkContentLengthUpdated(int statusCode, long contentLen) {
        if (mSegmentation.getContentLength() <= 0 && contentLen > 0) {
            mSegmentation.setContentLength(contentLen);
            logi("checkContentLenUpdated",
                 "update to :" + contentLen + " statusCode:" + statusCode);
        }
    }

    /**
     * Cuts a read that would overrun a bounded segment. E.g. range 0..99 with 90 bytes already
     * received: a 20-byte read that exceeds rangeLength() yields 99 - 0 - 90 + 1 = 10 bytes to
     * write. Segments with no end keep the full length.
     */
    private long calcNeedWriteLen(Segment segment, int recvLen) {
        if (segment.getRangeEnd() > 0) {
            long curLen = segment.getRecvLen();
            if (curLen + recvLen > segment.rangeLength()) {
                return segment.getRangeEnd() - segment.getRangeStart()
                       - curLen + 1;
            }
        }
        return recvLen;
    }

    /**
     * Replaces the stored headers rather than merging them. A null or empty map leaves the store
     * empty.
     */
    private void fillResponseHeaders(HashMap<String, String> headers) {
        mFirstResponseHeaders.clear();
        if (headers != null && headers.size() > 0) {
            mFirstResponseHeaders.putAll(headers);
        }
    }


    /**
     * Removes the pending retry from the main thread queue so a paused task is not restarted by
     * it.
     */
    private void stopRetryIfNeeded() {
        if (mRetryDelayRunnable != null) {
            DownloadThreadManager.getInstance().removeMainThreadRunnable(
                    mRetryDelayRunnable);
        }
    }

    /**
     * Cancels the worker and drops it from mWorkers, leaving mActiveSegmentCount for
     * onWorkerFileIOComplete. With startNew, the freed slot is offered to the segmentation at
     * once.
     */
    private void removeWorker(DownloadWorker worker,
                              boolean startNew) {
        DownloadLog.assertTrue(Thread.currentThread().getId() == Looper.getMainLooper()
                               .getThread().getId());

        logi("rmeoveWorker", "worker:" + worker + " startNew:" + startNew);

        worker.cancel();
        mWorkers.remove(worker);
        if (startNew) {
            startNewWorkersIfPossible();
        }
    }

    private void resetErrorInfo() {
        mLastErrorCode = 0;
        mLastExceptionMessage = "";
    }

    /**
     * Keeps the first error. A later call replaces it only when overwrite is true, as file I/O
     * errors do. Every call is logged either way.
     */
    private void setErrorInfo(int errorCode, String excptionMessage,
                              boolean overwrite) {
        logi("setErrorInfo",
             "code:" + errorCode + " msg:" + excptionMessage
             + " force:" + overwrite);
        if (overwrite == true
                || mLastErrorCode == 0) {
            mLastErrorCode = errorCode;
            mLastExceptionMessage = excptionMessage;
        }
    }

    /**
     * Pause and final failure pass force true. Each write passes false and leaves the decision to
     * save to the segmentation.
     */
    private void saveRecordFile(boolean force) {
        mSegmentation.saveToRecordFile(force);
    }

    /**
     * Shared by start() and task retries. It clears the error, installs a fresh speed calculator
     * and reloads the segmentation from the record file. Loaded segment info is kept as is only
     * for type 1. Other types are reset, unless partial download is forced, which sets them to
     * type 1.
     */
    private void startInner() {
        logi("startInner", "url:" + mTaskInfo.url + " file:"
             + mTaskInfo.fileName);

        resetErrorInfo();

        mSpeedCalculator = new DefaultSpeedCalculator();
        mSpeedCalculator.setCallback(this);
        mSegmentation.init(mTaskInfo.recordFileReader, mTaskInfo.directory,
                           mTaskInfo.fileName);

        int segmentType = mSegmentation.getSegmentType();
        if (segmentType != 1) {
            if (mForcePartialDownload) {
                logi("startInner", "set force partial");
                mSegmentation.setSegmentType(1);
            } else {
                logi("startInner", "reset segment info");
                mSegmentation.reset();
            }
        }
        startNewWorkersIfPossible();
    }

    /**
     * Gated on the task state. It then asks the segmentation for segments while mWorkers is below
     * the limit, passing the current count, the limit and the instant speed so its choice can
     * depend on them. A null segment ends the loop.
     */
    private void startNewWorkersIfPossible() {

        if (!DownloadTaskState.isStateCanCreateNewWorker(mState)) {
            logi("startNewWorkers", "state illegal:" + mState);
            return;
        }

        final int speed = mSpeedCalculator.getInstantSpeed();
        final int maxCount = mMaxSegmentCount;

        logi("startNewWorkers", "maxCount:" + maxCount + " currentCount:"
             + mWorkers.size() + " speed:" + speed
             + " current segmentType:"
             + mSegmentation.getSegmentType());
        Segment seg = null;

        while (mWorkers.size() < maxCount) {
            seg = mSegmentation.nextSegment(mWorkers.size(), maxCount, speed);
            if (seg == null) {
                break;
            }
            createAndStartWorker(seg);
        }

    }

    /**
     * A forced count of zero or more wins, so 0 is honoured as a limit. Negative values fall back
     * to def.
     */
    private int getWorkerRetryCount(int def) {
        int retryTimesInTask = mTaskInfo.forceWorkerMaxRetryCount;
        if (retryTimesInTask >= 0) {
            return retryTimesInTask;
        } else {
            return def;
        }
    }

    /**
     * The size hint prefers the caller's expected size and falls back to the known content length.
     * The worker is registered in mWorkers and counted as active before it starts on the worker
     * thread. A non-positive mRangeEndOffset is passed as 0.
     */
    private void createAndStartWorker(Segment segment) {
        // Each worker gets its own callback wrapper, which is bound to the worker right after
        // creation.
        final DownloadCallbackThreadSwitcher httpCallback = new DownloadCallbackThreadSwitcher(
                this);
        long fileSize = mTaskInfo.expectFileSize;
        if (fileSize <= 0) {
            fileSize = mSegmentation.getContentLength();
        }

        int retryCount = getWorkerRetryCount(DEFAULT_WORKER_RETRY_TIMES_NORMAL);
        final DownloadWorker worker = mWorkerCreator.createWorker(segment,
                                      mTaskInfo, retryCount, mTargetFile, fileSize, httpCallback,
                                      mRangeEndOffset <= 0 ? 0 : mRangeEndOffset);
        httpCallback.setDownloadWorker(worker);
        mWorkers.add(worker);
        logi("createAndStartWorker", segment + " url:" + worker.getUrl()
             + " workerRetryCount:" + retryCount
             + " redirectUrl:" + mTaskInfo.redirectUrl
             + " cur worker Size:" + mWorkers.size());

        ++mActiveSegmentCount;
        DownloadThreadManager.getInstance().runInWorkerThread(
        new Runnable() {
            @Override
            public void run() {
                worker.start();
            }
        });
    }

    /**
     * Cancels every worker and empties the list. The active count is left alone, so completion is
     * still tracked through onWorkerFileIOComplete.
     */
    private void stopWorkers() {
        DownloadLog.assertTrue(Thread.currentThread().getId() == Looper.getMainLooper()
                               .getThread().getId());

        logi("stopWorkers", " count:" + mWorkers.size());
        for (final DownloadWorker worker : mWorkers) {
            worker.cancel();
        }
        mWorkers.clear();
    }

    public DownloadWorkerCreator getWorkerCreator() {
        return mWorkerCreator;
    }

    public int getSegmentStrategyType() {
        return mSegmentation.getSegmentStrategyType();
    }

    public void setForcePartialDownload(boolean forcePartialDownload) {
        mForcePartialDownload = forcePartialDownload;
    }

    /**
     * Matches by identity, so it finds the worker holding the exact Segment object the
     * segmentation changed.
     */
    private DownloadWorker findWorkerBySegment(Segment segment) {
        if (mWorkers == null || mWorkers.size() == 0) {
            return null;
        }
        for (DownloadWorker worker : mWorkers) {
            if (worker.getSegment() == segment) {
                return worker;
            }
        }
        return null;
    }

    /**
     * Each notify method posts to mCallbackHandler, so the callback runs on that handler's thread
     * after the current event has finished.
     */
    private void notifyTaskSegmentTypeChanged(final int to) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskUpdateSegmentType(UcDownloadTask.this,
                        to);
            }
        });
    }

    private void notifyTaskRedirect(final String redirectUrl) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskRedirect(UcDownloadTask.this,
                                                 redirectUrl);
            }
        });
    }

    private void notifyTaskResponse(final boolean first,
                                    final int statusCode, final HashMap<String, String> headers) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskResponse(UcDownloadTask.this, first,
                                                 statusCode, headers);
            }
        });
    }

    private void notifyTaskFailed() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskFailed(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskSuccess() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDownloadTaskSuccess(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskStarted() {
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallback.onDownloadTaskStarted(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskRetry() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The retry count is read when the runnable runs, not when it was posted.
                mCallback.onDownloadTaskRetry(UcDownloadTask.this,
                                              mTaskRetryHandler.getCurrentRetryCount());
            }
        });
    }

    private void notifyTaskFileExist() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onTargetFileExist(mTaskInfo);
            }
        });
    }

    private void notifyTaskResumed() {
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallback
                .onDownloadTaskResume(UcDownloadTask.this);
            }
        });
    }

    private void notifyTaskPaused() {
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallback.onDownloadTaskPause(UcDownloadTask.this);
            }
        });
    }

    /**
     * Schedules startInner after the delay on the main thread and reports the retry at once. When
     * it fires, a failed move to RETRYING (for example after a pause) drops the retry. The worker
     * creator is told the error and retry counters before segments are rebuilt.
     */
    private void doTaskRetry(final int errCode, final long delay) {
        logi("doTaskRetry", "currentCount:"
             + this.mTaskRetryHandler.getCurrentRetryCount() + " will retry in "
             + delay + " mills");
        mRetryDelayRunnable = new Runnable() {

            @Override
            public void run() {
                mRetryDelayRunnable = null;
                if (!transferToState(DownloadTaskState.RETRYING)) {
                    logi("doTaskRetry", "already stopped");
                    return;
                }
                mWorkerCreator.handleTaskRetry(errCode,
                                               mTaskRetryHandler.getCurrentRetryCount(),
                                               mTaskRetryHandler.getMaxRetryCount());
                logi("doTaskRetry", "startInner");
                startInner();
            }
        };
        DownloadThreadManager.getInstance().postToMainThreadDelayed(
            mRetryDelayRunnable, delay);
        notifyTaskRetry();
    }


    /**
     * retryDelay stays -1 unless retries are enabled, a handler exists and the segmentation
     * supports retry; the handler then returns -1 or a delay. On giving up, the worker creator is
     * restored, the record is saved with force, and failure is posted only if FAILED is reachable
     * from the current state.
     */
    private void handleTaskFailed(int errCode) {
        logi("handleTaskFailed", "errCode: " + errCode);
        mSpeedCalculator.reset();
        int retryDelay = -1;

        if (mRetryEnable && mTaskRetryHandler != null
                && mSegmentation.isSupportRetry()) {
            retryDelay = mTaskRetryHandler.shouldRetry(errCode);
        }

        logi("handleTaskFailed", "should retry:" + retryDelay);

        if (retryDelay == -1) {
            mWorkerCreator.restoreToLastSaved();
            saveRecordFile(true);
            if (transferToState(DownloadTaskState.FAILED)) {
                notifyTaskFailed();
            }
        } else {
            doTaskRetry(errCode, retryDelay);
        }

    }

    /**
     * With checkContentLen, success needs every scheduled segment to succeed and, when the length
     * is known, written bytes equal to it. A mismatch records 606 if nothing was received and 607
     * otherwise, without overwriting an earlier error. E.g. length 1000 with 900 written and some
     * bytes received gives 607.
     */
    private void handleTaskFinished(boolean checkContentLen) {
        boolean success = true;
        if (checkContentLen) {
            success = mSegmentation.isAllScheduledSegmentSuccess();
            if (success && mSegmentation.getContentLength() > 0) {
                success = (mSegmentation.getWroteLength() == mSegmentation
                           .getContentLength());
                logi("handleTaskFinished", "size matched:" + success
                     + " expect:" + mSegmentation.getContentLength()
                     + " current:" + mSegmentation.getWroteLength());
                if (!success) {
                    //download content length not matched
                    setErrorInfo(mSegmentation.getRecvLength() == 0 ? 606
                            : 607,
                            "hanTskFin wlen:" + mSegmentation.getWroteLength()
                            + " clen:" + mSegmentation.getContentLength(), false);
                }
            }
        }

        logi("handleTaskFinished", "Task SUCCESS :" + success);
        if (success) {
            mSegmentation.deleteRecordFile();
            mSpeedCalculator.reset();
            if (this.transferToState(DownloadTaskState.SUCCESS)) {
                notifyTaskSuccess();
            }
        } else {
            handleTaskFailed(mLastErrorCode);
        }

    }

    /**
     * Runs for a response that arrives while no bytes have been received. The total length comes
     * from the Content-Range size when that is present. A known length gives type 0, and an
     * unknown length gives type 3. Type 0 is raised to 1 only for a 206 that covers the whole
     * file, whose lengths agree and that is not chunked.
     */
    private void handleTaskFirstResponse(DownloadWorker worker,
                                         int statusCode, long contentLen, long contentRangeLen,
                                         HashMap<String, String> headers) {
        long denominator;
        if (contentRangeLen >= 0) {
            denominator = contentRangeLen;
        } else {
            denominator = contentLen;
        }


        mSegmentation.setContentLength(denominator);
        int t = denominator > 0 ? 0
                : 3;

        if (t == 0) {
            boolean coondetEncoding = "chunked"
                                      .equals(HttpUtil.getHeaderValue("Transfer-Encoding", headers));

            boolean contentRangeWhole = false;
            HttpUtil.ContentRange contentRange = HttpUtil
                                                 .parseContentRange(HttpUtil.getHeaderValue("Content-Range", headers));

            if (contentRange != null) {
                contentRangeWhole = contentRange.start == 0
                                    && contentRange.end == contentRange.fileSize - 1;
            }

            // E.g. status 206, Content-Range bytes 0-999/1000, both lengths 1000 and no chunked
            // encoding gives type 1.
            if (statusCode == 206 && contentRangeLen == contentLen
                    && !coondetEncoding && contentRangeWhole) {
                t = 1;
            }

        }
        mSegmentation.setSegmentType(t);

        Segment segment = worker.getSegment();
        long rangeEnd = segment.getRangeEnd();
        // A segment starting at 0 with no end is closed at the last byte, so a length of 1000
        // gives rangeEnd 999.
        if (denominator > 0 && segment.getRangeStart() == 0
                && rangeEnd <= 0) {
            rangeEnd = denominator - 1;
            logi("handleFirstResp",
                 "range end confirmed:" + rangeEnd + " for:" + segment);
            segment.setRangeEnd(rangeEnd);
        }

        fillResponseHeaders(headers);
    }

    /**
     * The first response sets up the length and segment type. Later responses only change the type
     * or fill in a missing length. For ranged requests the segment end is clipped to the server's
     * range end, and the end offset is learned once.
     */
    @Override
    public void onWorkerHttpResp(DownloadWorker worker, int statusCode,
                                 long contentLen, long contentRangeLen, HashMap<String, String> headers) {
        logi("onWorkerHttpResp", "state:" + mState + " worker:" + worker
             + " statusCode:" + statusCode + " contentLength:" + contentLen
             + " contentRangeLen:" + contentRangeLen);

        if (mSegmentation.getRecvLength() == 0) {
            handleTaskFirstResponse(worker, statusCode, contentLen,
                                    contentRangeLen, headers);
        } else {
            // A Content-Range length above zero counts as evidence of partial support.
            this.checkSegmentTypeChanged(contentRangeLen > 0);
            this.checkContentLengthUpdated(statusCode, contentRangeLen);
        }

        if (worker.getSegment().useRangeHeader() && contentLen > 0) {
            String contentRangeStr = HttpUtil.getHeaderValue("Content-Range", headers);
            HttpUtil.ContentRange contentRange = HttpUtil.parseContentRange(contentRangeStr);
            if (contentRange != null && contentRange.end != -1 && contentRange.start != -1) {
                Segment seg = worker.getSegment();
                if (seg.getRangeEnd() > contentRange.end) {
                    DownloadLog.w(String.format(Locale.ENGLISH,
                                                   "onWorkerHttpResp: adjust seg end due to resp end not match: from %d to %d",
                                                   seg.getRangeEnd(),
                                                   contentRange.end));
                    seg.setRangeEnd(contentRange.end);
                }

                // Taken from the first ranged response whose offset is 0 or 1. Any other value
                // leaves -1 so a later response can set it. E.g. bytes 0-99 with Content-Length
                // 100 gives 0, and with Content-Length 99 gives 1.
                if (mRangeEndOffset == -1) {
                    //update offset
                    long curOffset = contentRange.end - contentRange.start
                                     + 1 - contentLen;
                    if (curOffset == 0 || curOffset == 1) {
                        mRangeEndOffset = (int) curOffset;
                    }
                }

                // With offset 1, a segment ending exactly at the server's range end is shortened
                // by one byte, e.g. from 99 to 98.
                if (mRangeEndOffset > 0
                        && seg.getRangeEnd() == contentRange.end) {
                    seg.setRangeEnd(seg.getRangeEnd() - mRangeEndOffset);
                }
            }

        }
        // isFirst is passed as true for every response.
        notifyTaskResponse(true, statusCode, headers);

        // Only a response received in STARTED moves the task to RECEIVING and reports the start.
        // During retries, onWorkerReceiveData handles the return to RECEIVING.
        if (mState == DownloadTaskState.STARTED) {
            transferToState(DownloadTaskState.RECEIVING);
            notifyTaskStarted();
        }
    }

    @Override
    public void onWorkerReceiveData(DownloadWorker worker, int recvLen,
                                    Buffer newBuffer) {
        final Segment segment = worker.getSegment();

        // A segment's first bytes must be accepted by the segmentation, which may shrink
        // neighbouring segments. A refused segment has its buffer recycled and its worker removed,
        // and a new worker is tried in the freed slot.
        boolean firstData = segment.getRecvLen() == 0;
        boolean updateConnectionState = segment.getState() != Segment.State.RECEIVING;
        if (firstData) {
            ArrayList<Segment> changedSegments = new ArrayList<>(1);
            boolean allow = mSegmentation.handleSegmentStart(segment, changedSegments);
            if (!allow) {
                BufferPool.recycle(newBuffer);
                removeWorker(worker, true);
                return;
            }

            //adjust range for other segment
            for (Segment changeSeg : changedSegments) {
                DownloadLog.w("adjust segment to: " + changeSeg);

                // Workers whose segments were shrunk are told their new expected receive length.
                DownloadWorker w = findWorkerBySegment(changeSeg);
                if (w != null) {
                    w.setExpectReceiveLength(changeSeg.rangeLength());
                }
            }
        }

        // On the first data of this connection the segment becomes RECEIVING. The worker's retry
        // limit is raised to 10 unless a count is forced, and more workers may be started.
        if (updateConnectionState) {
            segment.setState(Segment.State.RECEIVING);

            int workerRetryCount = getWorkerRetryCount(DEFAULT_WORKER_RETRY_TIMES_F_DLING);
            worker.setMaxRetryTimes(workerRetryCount);

            //update connecting to receiving
            startNewWorkersIfPossible();
        }

        int needWriteLen = (int) this.calcNeedWriteLen(segment, recvLen);
        if (recvLen != needWriteLen) {
            logi("onWorkerRecvData",
                    "calcNeedWriteLen recv:" + recvLen + " write:" + needWriteLen
                    + " mSegment:" + segment);
        }
        // Zero or less means the segment has no room left, so the worker is removed, a replacement
        // is tried and the buffer is returned to the pool.
        if (needWriteLen <= 0) {
            removeWorker(worker, true);
            BufferPool.recycle(newBuffer);
            return;
        }

        segment.increaseRecvLen(needWriteLen);
        mSegmentation.increaseRecvLength(needWriteLen);
        // The buffer is trimmed to the accepted length before the worker's writer takes it. Speed
        // is counted on the full received length.
        newBuffer.length = needWriteLen;
        worker.getWriter().write(newBuffer);
        mSpeedCalculator.updateSpeed(recvLen);

        if (updateConnectionState) {

            // Data flowing again resets the task retry counter, and a task in RETRYING is reported
            // as resumed.
            if (mTaskRetryHandler != null && mTaskRetryHandler.getCurrentRetryCount() != 0) {
                //clear retries, reset
                mTaskRetryHandler.reset();
            }

            if (mState == DownloadTaskState.RETRYING) {
                transferToState(DownloadTaskState.RECEIVING);
                notifyTaskResumed();
            }
        }

    }

    /**
     * Written counters are kept apart from received ones. The record file is saved without force
     * after each write.
     */
    @Override
    public void onWorkerDataWrote(DownloadWorker worker, int wroteLen) {
        mSegmentation.increaseWroteLength(wroteLen);
        worker.getSegment().increaseWroteLen(wroteLen);
        this.saveRecordFile(false);
    }

    @Override
    public void onWorkerFinished(DownloadWorker worker) {
        logi("onWorkerFinished", "worker:" + worker + " task state:" + mState);

        // The worker is removed and a replacement tried before the segment is marked complete.
        removeWorker(worker, true);

        // For type 3, any positive length returned by markAsRecvComplete is subtracted from the
        // content length.
        if (mSegmentation.getSegmentType() == 3) {
            long shrinkLen = worker.getSegment().markAsRecvComplete();
            if (shrinkLen > 0) {
                mSegmentation.setContentLength(mSegmentation.getContentLength() - shrinkLen);
            }
        }

        for (DownloadWorker w : mWorkers) {
            logi("onWorkerFinished", "unfinished worker:" + w.getSegment());
        }

    }

    /**
     * Decides the task outcome. A segment still RECEIVING is settled by the worker's error code
     * when the length is unknown, and by isComplete() otherwise. If everything is written, the
     * task finishes without the length check and the remaining workers are stopped.
     */
    @Override
    public void onWorkerFileIOComplete(DownloadWorker worker) {
        --mActiveSegmentCount;
        Segment segment = worker.getSegment();
        logi("onWorkerIoComplete", worker + " activeSegmentCount:"
             + mActiveSegmentCount
             + " segmentState:" + segment.getState());


        if (segment.getState() == Segment.State.RECEIVING) {
            if (mSegmentation.getContentLength() < 0) {
                segment.setState(worker.getErrorCode() == 0 ? Segment.State.SUCCESS
                        : Segment.State.FAILED);
            } else {
                segment.setState(segment.isComplete() ? Segment.State.SUCCESS : Segment.State.FAILED);
            }
        }

        if (mSegmentation.isWroteComplete()) {
            logi("onWorkerIoComplete", "all segment wrote complete, cur worker:" + worker);
            handleTaskFinished(false);
            stopWorkers();
        } else if (mActiveSegmentCount == 0) {
            logi("onWorkerIoComplete", "no workers, handleTaskFinished task state:"
                 + mState);
            if (mState == DownloadTaskState.TO_PAUSE) {
                switchToPause();
            } else {
                handleTaskFinished(true);
            }
        }

    }

    @Override
    public void onWorkerFileIOError(DownloadWorker worker, int errCode,
                                    String errMessage) {
        logi("onWorkerIoErr", "" + worker);
        // File errors overwrite any earlier error, and all workers are stopped.
        setErrorInfo(errCode, errMessage, true);

        stopWorkers();

    }

    @Override
    public void onWorkerRedirect(DownloadWorker worker, String redirectUrl) {
        handleWorkerRedirect(worker, redirectUrl);
    }

    /**
     * Stores the redirect on the task info, which createWorker receives for any later worker.
     */
    private void handleWorkerRedirect(DownloadWorker worker,
                                      final String redirectUrl) {
        mTaskInfo.redirectUrl = redirectUrl;
        notifyTaskRedirect(redirectUrl);
    }

    /**
     * Returns true when a retry has been scheduled. The checks run in order: the callback may
     * veto, the worker's limit may be reached, and 7xx errors or already received data with a type
     * other than 0 or 1 rule a retry out.
     */
    private boolean doWorkerRetry(final DownloadWorker worker,
                                  final int errCode) {

        if (mCallback
                .onInterceptDownloadWorkerRetry(this, worker, errCode)) {
            logi("doWorkerRetry", "intercepted by task callback");
            return false;
        }

        if (worker.isRetryReachedMaxTimes()) {
            logi("doWorkerRetry", "reached max times");
            return false;
        }

        boolean anyDataReceived = mSegmentation.getRecvLength() > 0;
        int segmentType = mSegmentation.getSegmentType();
        boolean isTypeSpecified = segmentType == 1
                                  || segmentType == 0;
        // 7xx error codes are file I/O errors
        boolean isIoError = errCode >= 700 && errCode <= 799;
        logi("doWorkerRetry", "anyDataReceived:" + anyDataReceived
             + " supportPartial:" + isTypeSpecified + " isIoError:"
             + isIoError);
        if (isIoError || (!isTypeSpecified && anyDataReceived)) {
            return false;
        }

        // The action depends on the worker's retry count. At 1, a lone worker at offset 0 with no
        // data drops the Range header. At 2, the original URL is used. Otherwise the Range header
        // is turned back on.
        if (worker.getRetryTimes() == WORKER_RETRY_NO_PARTIAL_ACTION) {
            if (!anyDataReceived
                    && worker.getSegment().getRequestRangeStart() == 0) {
                if (mWorkers.size() == 1) {
                    logi("doWorkerRetry", "change to no range header mode:"
                         + worker);
                    worker.getSegment().setUseRangeHeader(false);
                }
            }
        } else if (worker.getRetryTimes() == WORKER_RETRY_USE_ORIGINAL_URL_ACTION) {
            logi("doWorkerRetry", "use original url:" + worker);
            worker.setUseOriginalUrl(true);
        } else {
            worker.getSegment().setUseRangeHeader(true);
        }

        // After 1000 ms on the main thread, the state and cancellation are checked again, since
        // the task may have been paused or the worker removed in the meantime. The retry itself
        // runs on a worker thread.
        DownloadThreadManager.getInstance().postToMainThreadDelayed(
        new Runnable() {
            @Override
            public void run() {
                if (!DownloadTaskState
                        .isStateCanDoWorkerRetry(mState)
                        || worker.isCanceled()) {
                    logi("doWorkerRetry",
                         "not allow, state:" + mState
                         + " isCanceld:" + worker.isCanceled());
                    return;
                }
                DownloadThreadManager.getInstance().runInWorkerThread(
                new Runnable() {
                    @Override
                    public void run() {
                        worker.retry();
                    }
                });
            }
        }, WORKER_RETRY_DELAY_MILLS);

        return true;
    }

    @Override
    public void onWorkerConnectionError(DownloadWorker worker, int errCode,
                                        String errMessage) {
        DownloadLog.e("onWorkerConErr: worker:" + worker
                          + " " + errCode + " " + errMessage);

        // The response code, and the response headers if none were stored yet, are kept for
        // callers before failure handling.
        this.mLastFailedWorkerRespCode = worker.getRespCode();
        if (mFirstResponseHeaders.size() == 0) {
            fillResponseHeaders(worker.getRespHeaders());
        }

        handleWorkerFailed(worker, errCode, errMessage);
    }


    private void switchToPause() {
        logi("switchToPause", null);
        transferToState(DownloadTaskState.PAUSE);

        // A forced save brings the record up to date before the pause is reported.
        saveRecordFile(true);

        notifyTaskPaused();
    }

    /**
     * Worker-level retry is tried only while the network is connected. A segment that got no bytes
     * while online may switch the type to the no-partial value.
     */
    private void handleWorkerFailed(DownloadWorker worker, int errCode,
                                    String message) {
        boolean netConnected = NetworkUtil
                               .isNetworkConnected(UcDownloader.getAppContext());

        DownloadLog.w("handleWorkerFailed: net connected:"
                         + netConnected);

        if (netConnected && doWorkerRetry(worker, errCode)) {
            return;
        }

        if (worker.getSegment().getRecvLen() == 0 && netConnected) {
            checkSegmentTypeChanged(false);
        }

        Segment segment = worker.getSegment();
        // The error is recorded only when the segmentation counts the failure. The worker is then
        // removed without starting a replacement.
        if (mSegmentation.handleSegmentFail(segment)) {
            setErrorInfo(errCode, message, false);
        } else {
            DownloadLog.i("Ignore worker failed : " + errCode +
                             " segment:" + segment);
        }

        removeWorker(worker, false);

        DownloadLog.e("HandleWorkerFailed: worker:" + worker
                          + " left worker count:" + mWorkers.size());
    }

    @Override
    public void onSpeedChanged() {
        // Posts the single shared runnable, so frequent speed updates do not allocate.
        mCallbackHandler.post(mSpeedCallbackRunnable);
    }


    private SpeedCallbackRunnable mSpeedCallbackRunnable = new SpeedCallbackRunnable();

    /**
     * Reads the speed when it runs and reports only while RECEIVING, so updates still queued after
     * a pause or failure are dropped.
     */
    public class SpeedCallbackRunnable implements Runnable {

        @Override
        public void run() {
            if (mState == DownloadTaskState.RECEIVING) {
                mCallback.onDownloadTaskSpeedChanged(UcDownloadTask.this,
                        mSpeedCalculator.getInstantSpeed());
            }
        }

    }

    //<editor-fold desc="IDownloadTaskCallback">
    public interface IDownloadTaskCallback {
        void onDownloadTaskStarted(UcDownloadTask task);

        void onDownloadTaskPause(UcDownloadTask task);

        void onDownloadTaskResume(UcDownloadTask task);

        void onDownloadTaskRetry(UcDownloadTask task, int currentRetryCount);

        void onDownloadTaskFailed(UcDownloadTask task);

        void onDownloadTaskSuccess(UcDownloadTask task);

        void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed);

        void onDownloadTaskResponse(UcDownloadTask task,
                                    boolean isFirst, int responseCode,
                                    HashMap<String, String> headers);

        void onDownloadTaskUpdateSegmentType(UcDownloadTask task,
                                             int newSegmentType);

        void onTargetFileExist(CreateTaskInfo taskInfo);

        void onDownloadTaskRedirect(UcDownloadTask task, String url);

        /**
         * Called directly, not through mCallbackHandler. Returning true stops the worker retry,
         * and the failure is handled at once.
         */
        boolean onInterceptDownloadWorkerRetry(UcDownloadTask task,
                                               DownloadWorker worker, int errCode);
    }
    //</editor-fold>
}
