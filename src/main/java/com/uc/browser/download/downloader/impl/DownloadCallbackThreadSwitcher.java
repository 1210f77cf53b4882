/*
 * Wraps a DownloadWorkerListener. Each callback becomes a Runnable that forwards the same
 * arguments to the target; it runs at once when already on the main thread and is otherwise posted
 * there with no delay. The target therefore receives every callback on the main thread, one at a
 * time. mWorker is stored by setDownloadWorker but is not read by any of these forwards, which
 * pass on the worker each callback was given.
 */
package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.util.DownloadThreadManager;

import java.util.HashMap;

/**
 * Hands a worker's callbacks, which come from its connection thread and the file IO thread, to
 * the task on the main thread, in the order they were made.
 */
public class DownloadCallbackThreadSwitcher implements DownloadWorker.DownloadWorkerListener {
    private final DownloadWorker.DownloadWorkerListener mTarget;
    private DownloadWorker mWorker;

    public DownloadCallbackThreadSwitcher(DownloadWorker.DownloadWorkerListener target) {
        mTarget = target;
    }

    public void setDownloadWorker(DownloadWorker worker) {
        mWorker = worker;
    }

    private void post(Runnable r) {
        // On the main thread the call runs inline, so it can get ahead of callbacks already posted
        // from other threads that have not yet run. Off the main thread, posting with delay 0
        // queues it behind them.
        if (DownloadThreadManager.isMainThread()) {
            r.run();
        } else {
            DownloadThreadManager.getInstance().postToMainThreadDelayed(r, 0);
        }
    }

    @Override
    public void onWorkerDataWrote(final DownloadWorker worker, final int writeLength) {
        post(() -> mTarget.onWorkerDataWrote(worker, writeLength));
    }

    @Override
    public void onWorkerFileIOComplete(final DownloadWorker worker) {
        post(() -> mTarget.onWorkerFileIOComplete(worker));
    }

    @Override
    public void onWorkerFileIOError(final DownloadWorker worker, final int errCode, final String reason) {
        post(() -> mTarget.onWorkerFileIOError(worker, errCode, reason));
    }

    @Override
    public void onWorkerReceiveData(final DownloadWorker worker, final int receivedLength, final Buffer buffer) {
        // The buffer is passed as the same object, not copied, so the target reads whatever it
        // holds when the posted call runs.
        post(() -> mTarget.onWorkerReceiveData(worker, receivedLength, buffer));
    }

    @Override
    public void onWorkerFinished(final DownloadWorker worker) {
        post(() -> mTarget.onWorkerFinished(worker));
    }

    @Override
    public void onWorkerConnectionError(final DownloadWorker worker, final int errCode, final String reason) {
        post(() -> mTarget.onWorkerConnectionError(worker, errCode, reason));
    }

    @Override
    public void onWorkerRedirect(final DownloadWorker worker, final String url) {
        post(() -> mTarget.onWorkerRedirect(worker, url));
    }

    @Override
    public void onWorkerHttpResp(final DownloadWorker worker, final int statusCode, final long contentLength,
                                 final long rangeLength, final HashMap<String, String> headers) {
        // headers is the same map object, so changes made to it before the post runs are visible
        // to the target.
        post(() -> mTarget.onWorkerHttpResp(worker, statusCode, contentLength, rangeLength, headers));
    }
}
