/*
 * Decides whether a failed download is retried and after what delay, counting retries until reset.
 * shouldRetry refuses when the device is offline, for redirect and invalid-URL errors, for file IO
 * errors, and once the count reaches the maximum. Otherwise it increments the count and returns
 * the delay.
 */
package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.util.NetworkUtil;

public class RetryHandler {

    /**
     * 默认重试次数
     */
    public static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * 默认重试间隔时间（单位：毫秒）
     */
    public static final int DEFAULT_RETRY_DELAY_MILLS = 3 * 1000;

    /**
     * A value of zero or less set through setMaxRetryCount means shouldRetry never retries.
     */
    private int mMaxRetryCount = DEFAULT_RETRY_COUNT;

    private int mCurrentRetryCount = 0;

    private int mRetryDelayMills = DEFAULT_RETRY_DELAY_MILLS;

    /**
     * Cannot be mistaken for a delay, because delays are clamped to zero or more.
     */
    public static final int NO_RETRY = -1;

    public RetryHandler() {
        this(DEFAULT_RETRY_DELAY_MILLS);
    }

    public RetryHandler(int retryDelayMills) {
        // Negative delays are clamped to zero.
        mRetryDelayMills = retryDelayMills < 0 ? 0 : retryDelayMills;
    }

    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }

    /**
     * 获取重试延时时间，单位毫秒
     * @param errorCode
     */
    public int getRetryDelayMills(int errorCode) {
        // The error code does not affect the result; every error gets the same delay.
        return mRetryDelayMills;
    }

    /**
     * 重置重试记录
     */
    public void reset() {
        mCurrentRetryCount = 0;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.mMaxRetryCount = maxRetryCount;
    }

    /**
     * 判断是否需重试，同时自动累加重试次数
     * 
     * @return 需要重试时返回重试延时（毫秒），不重试时返回NO_RETRY
     */
    public int shouldRetry(int errorCode) {
        // 网络断开，不需要重试
        boolean netWorkConnected = NetworkUtil.isNetworkConnected(UcDownloader
                .getAppContext());
        DownloadLog.i("shouldRetry errorCode:" + errorCode
                + " netWorkConnected:" + netWorkConnected);
        if (!netWorkConnected) {
            return NO_RETRY;
        }

        if (errorCode == ErrorCode.REDIRECT_MAX ||
                errorCode == ErrorCode.REDIRECT_LOOP ||
                errorCode == ErrorCode.REDIRECT_INVALID_URL ||
                errorCode == ErrorCode.URL_INVALID) {
            return NO_RETRY;
        }

        // 文件IO错误，不需要重试
        if (ErrorCode.FILE_IO_ERROR_BEGIN <= errorCode
                && errorCode <= ErrorCode.FILE_IO_ERROR_END) {
            DownloadLog.i("FILE IO ERROR, NO NEED RETRY");
            return NO_RETRY;
        }

        // 达到最大重试次数不需要重试
        if (mCurrentRetryCount >= mMaxRetryCount) {
            DownloadLog.i("Retry reached to max count, no need retry");
            return NO_RETRY;
        }

        // Example with a maximum of 3: the first three qualifying calls return the delay, and the
        // fourth returns NO_RETRY until reset.
        ++mCurrentRetryCount;
        int retryDelayMills = getRetryDelayMills(errorCode);
        DownloadLog.i("RetryHandler retry count:" + mCurrentRetryCount
                + " retry, delay:" + retryDelayMills);

        return retryDelayMills;
    }
}
