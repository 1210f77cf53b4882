/*
 * Runs one background job, chosen by $r8$classId. Kind 0 uploads a LogRecord through NetworkHelper
 * and posts the result code to the UploadDispatcher handler. Kind 2 executes an HttpRequestTask
 * and passes the response to the AbsHttpListener list held in payload. run dispatches by kind;
 * runSync can also be called directly to get the response back.
 */
package com.efs.sdk.base.core.sink;

import android.content.ComponentName;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;

import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.logging.ResponseDispatcher;
import com.efs.sdk.base.core.logging.ResponseListener;
import com.efs.sdk.base.core.record.LogRecord;
import com.efs.sdk.base.core.net.NetworkHelper;
import com.efs.sdk.base.core.util.concurrent.ITask;
import com.efs.sdk.base.core.util.request.HttpRequestTask;
import com.efs.sdk.base.http.AbsHttpListener;
import com.efs.sdk.base.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class WorkerTask implements Runnable {
    /**
     * Selects the branch in run: the LogRecord constructor sets 0, the HttpRequestTask constructor
     * sets 2.
     */
    public final int $r8$classId;
    /**
     * The LogRecord for kind 0, or the listener list for kind 2.
     */
    public final Object payload;
    public Object executor;
    public Object attachment;

    public WorkerTask(LogRecord payload, NetworkHelper executor, String attachment) {
        $r8$classId = 0;
        this.payload = payload;
        this.executor = executor;
        this.attachment = attachment;
    }

    public WorkerTask(HttpRequestTask task) {
        $r8$classId = 2;
        // Starts empty with room for five; runSync walks this list twice.
        payload = new ArrayList<>(5);
        // Both executor and attachment refer to the same task for kind 2.
        this.executor = task;
        attachment = task;
    }

    @Override
    public final void run() {
        HttpResponse httpResponse;
        switch (this.$r8$classId) {
            case 0:
                LogRecord logRecord = (LogRecord) this.payload;
                RequestExecutor requestExecutor;
                // A missing record or executor yields a default HttpResponse instead of a network
                // call, so a result is still posted.
                if (logRecord != null && (requestExecutor = (RequestExecutor) this.executor) != null) {
                    httpResponse = ((NetworkHelper) requestExecutor).upload(logRecord, true);
                } else {
                    httpResponse = new HttpResponse();
                }
                Handler handler = UploadDispatcher.HandlerHolder.HANDLER;
                String key = (String) this.attachment;
                // Success is encoded as 0; otherwise the response code is sent, e.g. a failed
                // response with code 500 posts arg1 = 500.
                int resultCode = httpResponse.succ ? 0 : httpResponse.code;
                // Report the upload result back to the dispatcher thread
                Message message = Message.obtain();
                message.what = 1;
                message.obj = key;
                message.arg1 = resultCode;
                handler.sendMessage(message);
                // Releases references after reporting; a second run would take the
                // default-response path and post a null key.
                this.attachment = null;
                this.executor = null;
                return;
            case 1:
                if (!MediaBrowserCompat.DEBUG) {
                    throw null;
                }
                Objects.toString((ComponentName) this.payload);
                Objects.toString((IBinder) this.executor);
                throw null;
            default:
                // Kind 2 runs synchronously on this thread and discards the returned response.
                runSync();
                return;
        }
    }

    public final HttpResponse runSync() {
        HttpResponse httpResponse = null;
        try {
            // If action throws, the catch logs it and null is returned without notifying any
            // listener.
            httpResponse = ((HttpRequestTask) this.executor).action();
            for (AbsHttpListener absHttpListener : (List<AbsHttpListener>) this.payload) {
                ITask iTask = (ITask) this.executor;
                // Each listener is cast to ResponseListener; any other type throws, which is
                // logged, skipping the remaining listeners and the result loop.
                switch (((ResponseListener) absHttpListener).$r8$classId) {
                    case 0:
                        if (httpResponse != null) {
                            ResponseDispatcher.a(httpResponse);
                            break;
                        } else {
                            break;
                        }
                    default:
                        if (httpResponse != null) {
                            HttpRequestTask httpRequestTask = (HttpRequestTask) iTask;
                            // Moves the task's params into the response extras, then clears them
                            // so a later listener of this kind copies nothing.
                            httpResponse.extra.putAll(httpRequestTask.params);
                            httpRequestTask.params.clear();
                            ResponseDispatcher.a(httpResponse);
                            break;
                        } else {
                            break;
                        }
                }
            }
            // Runs only after all dispatching; result is called even when the response is null.
            for (AbsHttpListener absHttpListener : (List<AbsHttpListener>) this.payload) {
                absHttpListener.result(httpResponse);
            }
        } catch (Throwable th) {
            Logger2.error("WPK.Thread", "worker error", th);
        }
        // Null when action failed or itself returned null.
        return httpResponse;
    }
}
