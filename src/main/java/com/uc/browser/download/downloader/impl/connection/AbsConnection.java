/*
 * Provides the shared, transport-independent half of a download connection. It stores request
 * settings and parsed response fields for subclasses, and turns RedirectHandler outcomes into
 * either callback errors or a fresh execute() on the new URL. It also pumps a response InputStream
 * into pooled Buffers and hands them to IConnectionCallback.onConnectionReceiveData. Cancellation
 * is cooperative: cancel() only flips the volatile state, and readContentStream notices it between
 * reads and then calls the subclass's doRealCancel.
 */
package com.uc.browser.download.downloader.impl.connection;

import android.os.SystemClock;
import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.data.BufferPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class AbsConnection implements IConnection,
        RedirectHandler.CheckRedirectCallback {

    protected IConnectionCallback mCallback;
    protected byte[] mPostBody;
    protected String mConnectionProxy;

    protected HashMap<String,String> mReqHeaders = new HashMap<String, String>();
    protected int mConnectTimeout;// 连接超时
    protected int mReadTimeout;// 读超时

    protected String mUrl;
    protected HashMap<String, String> mRspHeaders = new HashMap<String, String>();
    /**
     * Response-side values use -1 for not yet known; reset() restores -1 so a redirected request
     * does not report the previous response's code or lengths.
     */
    protected int mResponseCode = -1;
    protected long mContentLength = -1;//http response content length in http header
    protected long mLengthFromContentRange = -1;//http response Content-Range header
    protected HttpDefine.RequestMethod mRequestMethod = HttpDefine.RequestMethod.GET;

    /**
     * Handler for Redirect
     */
    protected RedirectHandler mRedirectHandler = new RedirectHandler();

    /**
     * Connection state
     */
    protected volatile State mState = State.PENDING;

    /**
     * expected receive buffer length
     */
    protected volatile long mExpectLength = 0;

    /**
     * Running count of body bytes read by readContentStream, compared with mExpectLength to shrink
     * and end reads; reset() does not clear it.
     */
    protected long mReceivedLength = 0;

    private String mUrlSuffix;

    private long mLastCallbackTime;

    public AbsConnection(IConnectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
        updateUrlSuffix();
    }

    private void updateUrlSuffix() {
        // Log tags keep at most the last 10 characters, e.g. a 40-character URL keeps
        // substring(30) onward.
        if (mUrl.length() <= 10) {
            mUrlSuffix = mUrl;
        } else {
            mUrlSuffix = mUrl.substring(mUrl.length() - 10);
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public HashMap<String, String> getResponseHeaders() {
        return mRspHeaders;
    }

    @Override
    public void setRequestMethod(HttpDefine.RequestMethod method) {
        mRequestMethod = method;
    }

    @Override
    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public void setBody(byte[] body) {
        mPostBody = body;
    }

    @Override
    public void setExpectReceiveLength(long length) {
        logd("setExpectRecvLen", " len:" + length+" Range:"+mReqHeaders.get("Range"));
        // Non-positive lengths are ignored, so an earlier limit stays; mExpectLength 0 means
        // readContentStream reads until the stream ends.
        if (length <= 0) {
            return;
        }
        mExpectLength = length;
    }

    @Override
    public void setConnectionProxy(String proxy) {
        mConnectionProxy = proxy;
    }

    @Override
    public void addHeader(String key, String value) {
        mReqHeaders.put(key, value);
    }

    @Override
    public void removeHeader(String key) {
        mReqHeaders.remove(key);
    }

    @Override
    public void setTimeout(int connectTimeout, int readTimeout) {
        logd("setTimeout","connectTimeout:"+connectTimeout+" readTimeout:"+readTimeout);
        // A non-positive value keeps the previous timeout rather than clearing it.
        if (connectTimeout > 0) {
            mConnectTimeout = connectTimeout;
        }
        if (readTimeout > 0) {
            mReadTimeout = readTimeout;
        }
    }

    @Override
    public long getContentLength() {
        return mContentLength;
    }

    @Override
    public long getLengthFromContentRangeField() {
        return mLengthFromContentRange;
    }

    public void reset() {
        mResponseCode = -1;
        mRspHeaders.clear();

        mContentLength = -1;
        mLengthFromContentRange = -1;
    }

    @Override
    public void onRedirect(String url) {
        mUrl = url;
        updateUrlSuffix();
        logd("onRedirect","url:"+url);
        mCallback.onConnectionRedirect(url);
        reset();
        execute();
    }

    @Override
    public void onRedirectLoop() {
        logd("onRedirectLoop",null);
        mCallback.onConnectionError(602, "redi loop");
    }

    @Override
    public void onRedirectMax() {
        logd("onRedirectMax",null);
        mCallback.onConnectionError(601, "redi url max");
    }

    @Override
    public void onRedirectUrlError(String url) {
        logd("onRedirectUrlError","url:"+url);
        mCallback.onConnectionError(612, "redi url err:" + url);
    }

    public boolean isCanceled() {
        return State.CANCEL == mState;
    }

    @Override
    public void cancel() {
        // Only marks the state; the read loop sees it before its next read and calls doRealCancel,
        // so a read already blocked in is.read is not interrupted by this call.
        mState = State.CANCEL;
    }

    public abstract void doRealCancel();

    public void logd(String who, String text) {
        StringBuilder log = new StringBuilder();
        log.append("[Connection][").append(who).append("][").append(mUrlSuffix).append("]");
        if (!TextUtils.isEmpty(text)) {
            log.append(text);
        }
        DownloadLog.d(log.toString());
    }

    private static final int LOG_READ_CALL_TOTAL_COUNT = 5;
    /**
     * Reads the body until end of stream, the expected length or cancellation, filling one pooled
     * Buffer at a time. The buffer goes to the callback when it is nearly full, the stream ends,
     * or a read came at least RECV_CALLBACK_TIMEOUT ms after the previous one. Every exit recycles
     * or hands off the current buffer.
     */
    public final void readContentStream(InputStream is) throws IOException {
        Buffer buff = null;
        int logCount = 0;
        mLastCallbackTime = SystemClock.uptimeMillis();
        
        while (true) {
            if (isCanceled()) {
                doRealCancel();
                //maybe cancel in @onConnectionError, in some cases buff will be null
                if (buff != null) {
                    BufferPool.recycle(buff);
                    buff = null;
                }
                return;
            }

            boolean isEnd = false;
            if (null == buff) {
                try {
                    buff = BufferPool.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Checked again because take() can wait on the pool and cancellation may arrive
            // meanwhile; the buffer is returned before doRealCancel.
            if (isCanceled()) {
                if (buff != null) {
                    BufferPool.recycle(buff);
                    buff = null;
                }
                doRealCancel();
                return;
            }
            // Cap the read at the bytes still expected: with mExpectLength 5000, mReceivedLength
            // 4800 and 8192 bytes free, remain becomes 200; if more than expected was already
            // read, diff is negative and remain is clamped to 0.
            int remain = buff.data.length - buff.length;
            if (mExpectLength > 0) {
                // some times receive too fast,shouldn't read some byte for current read call
                long diff = mExpectLength - mReceivedLength;
                if (diff < remain) {
                    remain = (int) diff;
                    if (remain < 0) {
                        remain = 0;
                    }
                }
            }
            int len = 0;
            try {
                long afterBuffTs = 0L;
                if (logCount < LOG_READ_CALL_TOTAL_COUNT) {
                    afterBuffTs = SystemClock.uptimeMillis();
                }
                len = is.read(buff.data, buff.length, remain);
                if (logCount < LOG_READ_CALL_TOTAL_COUNT) {
                    long cost = SystemClock.uptimeMillis() - afterBuffTs;
                    logCount++;
                    logd("readContentStream", "read call:"+logCount+" cost:"+cost+" len:"+len+" url:"+mUrl);
                }
            } catch (IOException e) { 
                // Return the buffer to the pool before propagating the error.
                BufferPool.recycle(buff);
                buff = null;
                throw e;
            }

            // read returns -1 at end of stream and 0 when remain is 0; an empty buffer is recycled
            // and the loop ends without a callback, while a partly filled one is still delivered
            // below before finishing.
            if (len <= 0) {
                if (0 == buff.length) {
                    BufferPool.recycle(buff);
                    buff = null;
                    mState = State.FINISHED;
                    break;
                } else {
                    isEnd = true;
                }
            } else {
                buff.length += len;

                mReceivedLength += len;
            }
            //some times receive all needed, don't need read -1
            if (mExpectLength > 0 && mReceivedLength == mExpectLength) {
                // Reaching the expected length ends the loop without waiting for the server to
                // return -1.
                isEnd = true;
            }
            
            //determine do callback or not
            boolean needCallback = false;
            long curTime = SystemClock.uptimeMillis();
            // mLastCallbackTime is refreshed after every read, so this measures the gap since the
            // previous read, not since the last delivery.
            if (curTime - mLastCallbackTime >= RECV_CALLBACK_TIMEOUT) {
                needCallback = true;
            }
            mLastCallbackTime = curTime;
            // Keep filling the same buffer while it has at least MIN_RECV_BUFFER_SIZE (1024) bytes
            // free and neither the end nor the time gap applies.
            if (!needCallback && !isEnd && (buff.data.length - buff.length) >= MIN_RECV_BUFFER_SIZE) {
                //read buffer not full and not end of recv data
                //need read buff is not full
                //and no more than RECV_CALLBACK_TIMEOUT time's since last callback
                continue;
            }
            //callback for next read buff
            if (!isCanceled()) {
                // The buffer is handed to the callback and not recycled here; clearing buff below
                // makes the next iteration take a fresh one.
                mCallback.onConnectionReceiveData(buff);
            } else {
                BufferPool.recycle(buff);
            }
            buff = null;

            if (isEnd) {
                mState = State.FINISHED;
                break;
            }
        }
    }

    private static int MIN_RECV_BUFFER_SIZE = 1024;
    private static int RECV_CALLBACK_TIMEOUT = 1000;
}
