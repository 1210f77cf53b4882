/*
 * Downloads one segment of a task over one connection and passes its events to a listener. start
 * creates a file writer seeked to the segment's requested start, builds a fresh connection with
 * headers, Range, proxy and URL, and executes it. The connection reports back through the
 * IConnection callbacks, and the writer through the IFileWriter callbacks. onConnectionResponse
 * checks status, total size and Content-Range before data is accepted. One error code and message
 * are kept per attempt: start resets them, and after that the first error recorded wins unless a
 * write is forced.
 */
package com.uc.browser.download.downloader.impl;

import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.DownloadEnvironment;
import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.connection.HttpDefine;
import com.uc.browser.download.downloader.impl.connection.IConnection;
import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.util.HttpUtil;
import com.uc.browser.download.downloader.impl.writer.IFileWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadWorker implements IConnection.IConnectionCallback, IFileWriter.IFileWriterCallback {

    private CreateTaskInfo mTaskInfo;
    private Segment mSegment;
    private String mUrl;
    private String mRedirectUrl; // 302后重定向的地址，如果不为空，需优先使用
    private boolean mUseOriginalUrl;//使用原始地址
    private boolean mUseReferrer;//使用Referer
    private boolean mUseProxy;//使用代理
    /**
     * Added to the segment's range end when the Range header is built; see getRequestRangeEnd.
     */
    private int mRangeEndOffset = 0;

    /**
     * Holds the first error of the current attempt; setErrorInfo decides when it may be
     * overwritten.
     */
    private int mErrorCode = ErrorCode.NONE;
    private String mErrorMessage = "";

    /**
     * Counts retries since data was last received; onConnectionReceiveData resets it to zero.
     */
    private int mRetryTimes;
    private int mMaxRetryTimes; // 最大重试次数，负数为永不重试，0为不重试，正数为重试次数。
    private long mTotalContentLength; // 资源完整内容的文件总大小
    private boolean mIsCanceled;

    /**
     * Status code and headers of the last response, exposed through getRespCode and
     * getRespHeaders.
     */
    private int mRespCode;
    private HashMap<String, String> mRespHeaders;

    /**
     * Created on the first start and reused by later retries; cancel closes it.
     */
    private IFileWriter mWriter;
    private File mFile;
    private IConnection mConnection;

    private DownloadWorkerListener mListener;

    public DownloadWorker(String url, Segment seg, CreateTaskInfo taskInfo, int maxRetryCount,
            File file, long totalContentLength, DownloadWorkerListener listener) {
        mUrl = url;
        mTaskInfo = taskInfo;
        mSegment = seg;
        mMaxRetryTimes = maxRetryCount;
        mListener = listener;
        mFile = file;
        mTotalContentLength = totalContentLength;
        // Goes through setRedirectUrl, so an invalid or absent redirect keeps the original URL in
        // use; DownloadWorkerCreator later sets mUseOriginalUrl again, which overrides this
        // choice.
        setRedirectUrl(taskInfo.redirectUrl);
    }

    /**
     * Builds a new connection on every call, so each retry sends a fresh request.
     */
    private void prepareRequest() {
        DownloadEnvironment environment = UcDownloader.getEnvironment();
        mConnection = environment.getConnectionFactory()
                .createNewConnection(this, mTaskInfo);
        mConnection.setTimeout(mTaskInfo.connectTimeout, mTaskInfo.readTimeout);
        String nativeProxy = environment.getNativeProxy();
        // The proxy is applied only when this worker allows it and the environment supplies a
        // non-empty one.
        if (mUseProxy && !TextUtils.isEmpty(nativeProxy)) {
            mConnection.setConnectionProxy(nativeProxy);
        }
        Map<String, String> headers = mTaskInfo.headers;
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                String key = e.getKey();
                // Drops the Referer header, matched case-insensitively, when referrers are turned
                // off for this worker.
                if (!mUseReferrer && "Referer".equalsIgnoreCase(key)) {
                    continue;
                }
                mConnection.addHeader(key, e.getValue());
            }
        }
        if (mSegment.useRangeHeader()) {
            mConnection.addHeader("Range", generateRangeString(mSegment));
        }
        mConnection.setRequestMethod(mTaskInfo.requestMethod);
        // Only POST requests carry the task's body.
        if (mTaskInfo.requestMethod == HttpDefine.RequestMethod.POST) {
            mConnection.setBody(mTaskInfo.postData);
        }

        // getUrl chooses between the redirect and the original address and may set
        // mUseOriginalUrl.
        mConnection.setUrl(getUrl());

        // A range length of zero or less leaves the expected receive length unset.
        if (mSegment.rangeLength() > 0) {
            setExpectReceiveLength(mSegment.rangeLength());
        }
    }

    /**
     * Example: start 100, end 199 and offset 1 give bytes=100-200. An end of -1, or an end below
     * the start, leaves the range open as bytes=100-. A negative start omits the number, as in
     * bytes=-END.
     */
    private String generateRangeString(Segment seg) {
        StringBuilder sb = new StringBuilder("bytes=");
        long start = seg.getRequestRangeStart();
        long end = seg.getRangeEnd();

        if (start >= 0) {
            sb.append(start);
        }
        sb.append("-");

        if (end >= 0) {
            if (end >= start) {
                sb.append(getRequestRangeEnd());
            }
        }
        return sb.toString();
    }

    /**
     * A negative end means no end and is returned unchanged, so the offset is not added to it.
     */
    private long getRequestRangeEnd() {

        long rangeEnd = mSegment.getRangeEnd();
        if (rangeEnd < 0) {
            return rangeEnd;
        }

        return (rangeEnd + mRangeEndOffset);
    }

    /**
     * A total from Content-Range takes precedence over Content-Length. A known total of zero or
     * less, or an unknown response size, skips the check. Example: known 1000 and a Content-Range
     * total of 900 returns true and records REPLACE_FILE.
     */
    private boolean isTotalSizeInvalid() {
        long respContentLength = mConnection.getContentLength();
        long respContentRange = mConnection.getLengthFromContentRangeField();
        if (respContentRange >= 0) {
            respContentLength = respContentRange;
        }

        if (mTotalContentLength > 0 && respContentLength >= 0
                && mTotalContentLength != respContentLength) {

            logi("isFileReplaceBySvr", "expect:" + mTotalContentLength
                    + " returned:" + respContentLength);
            setErrorInfo(ErrorCode.REPLACE_FILE, "repfile expec:"
                    + mTotalContentLength + " actu:" + respContentLength,
                    false);
            return true;
        }

        return false;
    }

    /**
     * With a Range header, the returned value is true only when the start equals the requested
     * start. Without one, the server must send no start or a start of zero. In both cases the end
     * must not exceed the file size, and an unknown file size fails. A failure records
     * RANGE_CONFICT only if no earlier error is set.
     */
    private boolean checkContentRangeValid(HttpUtil.ContentRange cr) {
        boolean inValid = false;
        if (cr.fileSize >= 0) {
            if (mSegment.useRangeHeader()) {
                inValid = ((cr.start == mSegment.getRequestRangeStart())
                        && (cr.end <= cr.fileSize));
            } else {
                inValid = ((cr.start == -1)
                        || ((cr.start == 0) && (cr.end <= cr.fileSize)));
            }
        }

        if (inValid) {
            setErrorInfo(ErrorCode.NONE, "", false);
        } else {
            setErrorInfo(ErrorCode.RANGE_CONFICT, "range exp:" + cr, false);
        }
        return inValid;
    }

    /**
     * Checks the status code, then the total size, then Content-Range, and stops at the first
     * failure; each failure has already recorded its own error code.
     */
    private boolean checkHttpResponse(int statusCode, Segment seg,
            HashMap<String, String> headers) {

        if (!HttpUtil.isStatusCodeValid(statusCode)) {
            logi("checkHttpResp", "status code invalid: " + statusCode);
            setErrorInfo(statusCode, "", false);
            return false;
        }

        if (isTotalSizeInvalid()) {
            return false;
        }

        HttpUtil.ContentRange cr = null;
        try {
            cr = HttpUtil.parseContentRange(HttpUtil.getHeaderValue(
                    "Content-Range",
                    mConnection.getResponseHeaders()));
        } catch (Exception e) {
            logi("checkHttpResp", "invalid content-range format: " + e);
        }

        // Without a usable Content-Range, the response is accepted only when the requested start
        // is zero or less; a later start would receive a body that does not begin at the segment's
        // offset.
        if (cr == null) {
            if (seg.getRequestRangeStart() > 0) {
                logi("checkHttpResp", "Worker onConnectionResponse unexpected 200");
                setErrorInfo(ErrorCode.UNEXPECT_HEADER_200, "st:" + statusCode, false);
                return false;
            } else {
                return true;
            }
        }

        return checkContentRangeValid(cr);
    }

    /**
     * Non-forced calls are ignored once an error is set. Forced calls always write: start uses one
     * to reset the error, and writer init and file IO errors use them to override.
     */
    private void setErrorInfo(int code, String message, boolean forced) {
        if (forced || this.mErrorCode == ErrorCode.NONE) {
            mErrorCode = code;
            mErrorMessage = message;
        }
    }

    /**
     * Sets the flag under the same lock that start checks it in, then cancels the connection and
     * closes the writer outside the lock.
     */
    public void cancel() {
        if (mIsCanceled) {
            return;
        }

        // TODO 确保和start在同一把锁中，cancel必须等待start结束。
        synchronized (this) {
            mIsCanceled = true;
        }

        logi("cancel", " Worker:" + this + " mConnection:" + mConnection + " mWriter:" + mWriter);
        if (mConnection != null) {
            mConnection.cancel();
        }
        if (mWriter != null) {
            mWriter.close();
        }
    }

    private void notifyFinished() {
        mListener.onWorkerFinished(this);
    }

    private void notifyIoError() {
        mListener.onWorkerFileIOError(this, mErrorCode, mErrorMessage);
    }

    private void notifyConnectionError() {
        mListener.onWorkerConnectionError(this, mErrorCode, mErrorMessage);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getRespCode() {
        return mRespCode;
    }

    public HashMap<String, String> getRespHeaders() {
        return mRespHeaders;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    public Segment getSegment() {
        return mSegment;
    }

    /**
     * Uses the redirect unless the original URL was requested or no redirect is known. Taking the
     * original path sets mUseOriginalUrl, which a later accepted setRedirectUrl clears again.
     */
    public String getUrl() {
        if (mUseOriginalUrl || mRedirectUrl == null) {
            mUseOriginalUrl = true;
            return mUrl;
        }
        logi("getUrl", "redirect url:" + mRedirectUrl);
        return mRedirectUrl;
    }

    public IFileWriter getWriter() {
        return mWriter;
    }


    /**
     * Creates the writer only once; later starts keep it and succeed. The seek position is the
     * requested start clamped to zero. The writer's init result is forced into the error fields.
     */
    private boolean initWriter() {
        if (mWriter == null) {
            mWriter = UcDownloader.getEnvironment().getFileWriterFactory().createNewFileWriter(mTaskInfo);
            long seekPos = mSegment.getRequestRangeStart();
            logi("initWriter", "create new writer, seek:" + seekPos);

            if (seekPos < 0) {
                seekPos = 0;
            }
            int ret = mWriter.init(mFile, seekPos, this);
            setErrorInfo(ret, mWriter.getErrorMessage(), true);
            return ret == ErrorCode.NONE;
        }

        return true;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    /**
     * mRetryTimes starts at zero, so a maximum of zero or below counts as reached at once.
     */
    public boolean isRetryReachedMaxTimes() {
        return mRetryTimes >= mMaxRetryTimes;
    }

    public void logi(String method, String log) {
        StringBuilder sb = new StringBuilder();
        String fileName = (mTaskInfo != null) ? mTaskInfo.fileName : "";
        sb.append("[Worker][").append(method).append("][").append(fileName).append("][");
        sb.append(mSegment);
        sb.append("]");
        if (!TextUtils.isEmpty(log)) {
            sb.append(log);
        }

        DownloadLog.i(sb.toString());
    }

    @Override
    public void onBufferWrote(int len) {
        mListener.onWorkerDataWrote(this, len);
    }

    @Override
    public void onConnectionCanceled(IConnection conn) {
        logi("onConnectionCanceled", null);
    }

    @Override
    public void onConnectionError(int errCode, String errorMessage) {

        logi("onConnectionErr", "code:" + errCode + " msg:" + errorMessage
                + " isCanceled:" + mIsCanceled);
        setErrorInfo(errCode, errorMessage, false);

        notifyConnectionError();
    }

    @Override
    public void onConnectionReceiveData(Buffer buffer) {
        // Any received data resets the count, so the maximum limits consecutive failed attempts,
        // not the total.
        mRetryTimes = 0;
        mListener.onWorkerReceiveData(this, buffer.length, buffer);
    }

    @Override
    public void onConnectionReceiveFinished(IConnection conn) {
        logi("onConnectionRecvFinished", " isCanceled" + mIsCanceled);
        notifyFinished();
    }

    @Override
    public void onConnectionRedirect(String newUrl) {
        logi("onConnectionRedirect", " url:" + newUrl + " isCanceled:" + mIsCanceled);
        // The listener hears of every redirect, but the address is stored only if setRedirectUrl
        // finds it valid.
        setRedirectUrl(newUrl);
        mListener.onWorkerRedirect(this, newUrl);
    }

    @Override
    public boolean onConnectionResponse() {
        mRespCode = mConnection.getResponseCode();
        long length = mConnection.getContentLength();
        logi("onConnectionResp", "statusCode:" + mRespCode + " contentLength:"
                + length);

        mRespHeaders = mConnection.getResponseHeaders();

        long rangeLength = mConnection.getLengthFromContentRangeField();

        if (!checkHttpResponse(mRespCode, mSegment, mRespHeaders)) {
            notifyConnectionError();
            return false;
        }

        mListener.onWorkerHttpResp(this, mRespCode, length, rangeLength, mRespHeaders);
        return true;
    }

    @Override
    public void onFileIoComplete() {
        mListener.onWorkerFileIOComplete(this);
    }

    @Override
    public void onFileIoError(int errCode, String reason) {
        logi("onFileIoError", "code:" + errCode + " msg:" + reason);
        // Forced, so a file IO error replaces any connection error already recorded.
        setErrorInfo(errCode, reason, true);
        notifyIoError();
    }

    /**
     * Counts the retry whatever start returned, so a start that fails or finds the worker canceled
     * still counts; the result is always true.
     */
    public boolean retry() {
        logi("retry", "currentCount:" + mRetryTimes + " max:" + mMaxRetryTimes
                + " mIsCanceled:" + mIsCanceled);
        start();
        ++mRetryTimes;
        return true;
    }

    /**
     * Has no effect until prepareRequest has created a connection.
     */
    public void setExpectReceiveLength(long length) {
        if (mConnection != null) {
            DownloadLog.d("SetExpectRecvLen: " + mSegment + length);
            mConnection.setExpectReceiveLength(length);
        }
    }

    public void setMaxRetryTimes(int count) {
        mMaxRetryTimes = count;
    }

    public void setRangeEndOffset(int offset) {
        mRangeEndOffset = offset;
    }

    public void setRedirectUrl(String redirectUrl) {
        // Invalid addresses are ignored, which keeps the current URL choice.
        if (HttpUtil.isValidUrl(redirectUrl)) {
            mRedirectUrl = redirectUrl;
            mUseOriginalUrl = false;
        }
    }

    public void setUseOriginalUrl(boolean originalUrl) {
        mUseOriginalUrl = originalUrl;
    }

    public void setUseProxy(boolean useProxy) {
        mUseProxy = useProxy;
    }

    public void setUseReferrer(boolean useReferrer) {
        mUseReferrer = useReferrer;
    }

    /**
     * Returns false without connecting in two cases: when canceled, after reporting file IO
     * complete, or when the writer fails to initialise, after reporting an IO error. The writer
     * and request are prepared inside the lock shared with cancel; the connection runs outside it.
     */
    public boolean start() {
        boolean initSucc = true;

        logi("start", " isCanceled:" + mIsCanceled);
        // worker端检查下是否cancel，以免在cancel后重复连接。
        synchronized (this) {
            if (mIsCanceled) {
                mListener.onWorkerFileIOComplete(this);
                return false;
            }
            // Forced reset, because non-forced writes never replace an existing error.
            setErrorInfo(ErrorCode.NONE, "", true);
            initSucc = initWriter();
            if (initSucc) {
                prepareRequest();
            }
        }

        if (!initSucc) {
            logi("start", "init failed:" + mErrorCode);
            notifyIoError();
            return false;
        }

        mConnection.execute();
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mSegment);
        return sb.toString();
    }

    /**
     * Every callback passes the worker itself, so one listener can tell segments apart.
     */
    public interface DownloadWorkerListener {
        void onWorkerDataWrote(DownloadWorker worker, int writeLength);

        void onWorkerFileIOComplete(DownloadWorker worker);

        void onWorkerFileIOError(DownloadWorker worker, int errCode, String reason);

        void onWorkerReceiveData(DownloadWorker worker, int receivedLength, Buffer buffer);

        void onWorkerFinished(DownloadWorker worker);

        void onWorkerConnectionError(DownloadWorker worker, int errCode, String reason);

        void onWorkerRedirect(DownloadWorker worker, String url);

        void onWorkerHttpResp(DownloadWorker worker, int statusCode, long contentLength, long rangeLength, HashMap<String, String> headers);
    }
}
