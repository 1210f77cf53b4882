/*
 * Holds the connection switches for new workers and adjusts them between task retries.
 * createWorker applies the current switches to each new DownloadWorker. Snapshots are kept in a
 * map under increasing ids: save stores a copy, and restore takes one out and makes it current.
 * handleTaskRetry restores and re-saves the last snapshot before changing switches for the error.
 */
package com.uc.browser.download.downloader.impl;

import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.util.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class DownloadWorkerCreator {

    /**
     * restore removes the entry it uses, so each snapshot can be restored only once.
     */
    private HashMap<Integer, DownloadWorkerCreateParams> mMemoMap = new HashMap<Integer, DownloadWorkerCreateParams>();
    private int mMemoId;
    private DownloadWorkerCreateParams mParmas = new DownloadWorkerCreateParams();

    private boolean shouldUseNoReferrerRetry(int errorCode) {
        return errorCode == ErrorCode.ABSENCE_BODY
                || HttpUtil.shouldRegardAsUrlExpire(errorCode);
    }

    /**
     * The original URL replaces the task URL only when the switch is on and a non-empty one
     * exists. The switch is also passed to the worker after construction, which overrides the
     * redirect choice made in its constructor.
     */
    public DownloadWorker createWorker(Segment seg, CreateTaskInfo taskInfo, int maxRetryCount, File file, long totalContentLength, DownloadWorker.DownloadWorkerListener listener, int rangeEndOffset) {

        String chooseUrl = taskInfo.url;
        if (mParmas.isUseOriginalUrl && !TextUtils.isEmpty(taskInfo.originalUrl)) {
            DownloadLog.i("[WorkerCreator] replace link to original:"+ taskInfo.originalUrl+ " from:"+ taskInfo.url);
            chooseUrl = taskInfo.originalUrl;
        }

        DownloadWorker w = new DownloadWorker(chooseUrl, seg, taskInfo, maxRetryCount, file, totalContentLength, listener);
        w.setUseOriginalUrl(mParmas.isUseOriginalUrl);
        w.setUseReferrer(mParmas.isUseReferrer);
        w.setUseProxy(mParmas.isUseProxy);
        w.setRangeEndOffset(rangeEndOffset);

        DownloadLog.i(String.format(Locale.ENGLISH,
                "[ConfigWorker] useOriginUrl: %s, useRefer: %s, useProxy: %s, rangeEndOffset: %d",
                mParmas.isUseOriginalUrl,
                mParmas.isUseReferrer,
                mParmas.isUseProxy,
                rangeEndOffset
        ));
        return w;
    }

    public DownloadWorkerCreateParams getCurrentParams() {
        return mParmas;
    }

    /**
     * 先恢复到上次保存的参数并重新保存，再按错误码和重试次数调整参数
     */
    public void handleTaskRetry(int errorCode, int retryCount, int maxRetryCount) {
        restoreToLastSaved();
        save();
        // 原始链接重试策略
        if (HttpUtil.shouldRegardAsUrlExpire(errorCode)) {
            // Example with a maximum of 9: an expired-URL error uses the original URL on retries
            // 4, 5, 7 and 8, and the task URL on 6 and 9.
            if (retryCount > maxRetryCount / 3) {
                mParmas.isUseOriginalUrl = (retryCount % 3 != 0);
            }
        }

        if (ErrorCode.NETWORK_ERROR_BEGIN <= errorCode
                && errorCode <= ErrorCode.NETWORK_ERROR_END) {
            // Network errors turn the proxy off on retries 1, 4 and 7, and leave it on for the
            // others.
            mParmas.isUseProxy = (retryCount % 3 != 1);
        }

        if (shouldUseNoReferrerRetry(errorCode)) {
            // Referer is sent on odd retry counts and left out on even ones.
            mParmas.isUseReferrer = (retryCount % 2 != 0);
        }
    }

    public boolean isUseOriginUrl() {
        return mParmas.isUseOriginalUrl;
    }

    public boolean isUseReferrer() {
        return mParmas.isUseReferrer;
    }

    public void restore(int memoId) {
        DownloadWorkerCreateParams param = mMemoMap.remove(memoId);
        if (param != null) {
            mParmas = param;
        }
    }

    public void restoreToLastSaved() {
        this.restore(mMemoId);
    }

    /**
     * Stores a clone, so later changes to the current params leave the snapshot unchanged; ids
     * start at 1.
     */
    public int save() {
        DownloadWorkerCreateParams copy = mParmas.clone();
        mMemoMap.put(++mMemoId, copy);
        return mMemoId;
    }
}
