/*
 * Writes download data to a file from a given start offset, doing the disk work on the shared
 * DownloadFileIoThread instead of the caller's thread. write tags each buffer with this writer as
 * its ProcessDataCallback and queues the buffer itself as a task; onProcessData then runs on the
 * I/O thread, writes the bytes, reports them through IFileWriterCallback and returns the buffer to
 * BufferPool. init must succeed before write. After the first I/O error, later buffers are
 * dropped. close queues its own task behind any pending buffers.
 */
package com.uc.browser.download.downloader.impl.writer;

import android.system.ErrnoException;
import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.data.BufferPool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AsyncFileWriter implements IFileWriter, Buffer.ProcessDataCallback {
    private IFileWriterCallback mCallback;

    private boolean mClosed;
    private boolean mErrorOccurred;
    private String mErrorMessage = "";

    private String mFileName;

    private RandomAccessFile mRaf;
    private DownloadFileIoThread mIoThread = DownloadFileIoThread.getInstance();

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public int init(File file, long pos, IFileWriterCallback callback) {
        mCallback = callback;
        try {
            mFileName = file.getName();
            mRaf = new RandomAccessFile(file, "rw");
            mRaf.seek(pos);
            logi("init" , "seek to :"+pos);
            mErrorOccurred = false;
        } catch (IOException e) {
            e.printStackTrace();
            mErrorMessage = "AFW init:" + e.getMessage();
            logi("init" , "ioe:"+e.getMessage());
            return 703;
        }
        return 0;
    }

    /**
     * Gives 701 only when the cause is an ErrnoException with errno 28, and 705 for every other
     * exception and for null.
     */
    public static int getIoExceptionErrorCode(IOException ioe) {
        if (ioe == null) {
            return 705;
        }

        Throwable cause = ioe.getCause();
        if (cause instanceof ErrnoException) {
            // errno 28 is ENOSPC (no space left on device)
            if (((ErrnoException) cause).errno == 28) {
                return 701;
            }
        }
        return 705;
    }

    @Override
    public void onProcessData(Buffer buffer) {
        try {
            // Once an error has happened or the file is closed, buffers are skipped without
            // writing but are still recycled by the finally block.
            if (mErrorOccurred || mClosed) {
                logi("onProcessData" , "errorOccurred "+mErrorOccurred +" or closed:"+mClosed);
                return;
            }
            int len = buffer.length;
            // An empty buffer causes neither a write nor an onBufferWrote call.
            if (len > 0) {
                mRaf.write(buffer.data, 0, len);
                mCallback.onBufferWrote(len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mErrorOccurred = true;
            int errorCode = getIoExceptionErrorCode(e);
            mErrorMessage = "onPrcData:" + e.getMessage();
            mCallback.onFileIoError(errorCode, mErrorMessage);
        } finally {
            // Runs on every path, so each buffer that reaches the I/O thread goes back to the pool
            // exactly once.
            recycleData(buffer);
        }
    }
    private void recycleData(Buffer b) {
        // Clearing the callback first keeps a pooled buffer from calling back into this writer
        // when it is reused.
        b.setProcessDataCallback(null);
        BufferPool.recycle(b);
    }

    @Override
    public void seek(long pos) throws IOException {
        mRaf.seek(pos);
    }

    @Override
    public boolean write(Buffer buffer) {
        // After close, the buffer is recycled at once and false is returned, so the caller must
        // not touch it again.
        if (mClosed) {
            logi("write" , "already closed");
            BufferPool.recycle(buffer);
            return false;
        }
        buffer.setProcessDataCallback(this);
        try {
            mIoThread.postTask(buffer);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the buffer was not queued.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void logi(String tag , String info){
        StringBuilder sb = new StringBuilder();
        sb.append("[Writer][").append(tag).append("]");
        sb.append("[").append(mFileName).append("]");
        if (!TextUtils.isEmpty(info)) {
            sb.append(info);
        }
        DownloadLog.i(sb.toString());
    }

    @Override
    public void close() {
        closeInIoThread();
    }

    private void closeInIoThread() {
        try {
            // Because the queue is first in, first out, this close runs only after every buffer
            // queued before it.
            mIoThread.postTask(new Runnable() {
                @Override
                public void run() {
                    if (mRaf != null) {
                        try {
                            mRaf.close();
                        } catch (IOException e) {
                            logi("closeInIoThread" , "raf close ioe:"+e.getMessage());
                            e.printStackTrace();
                        }
                        // mClosed is set only when a file was actually opened.
                        mClosed = true;
                    }
                    logi("closeInIoThread" , "callback fileIOComplete");
                    mCallback.onFileIoComplete();
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logi("closeInIoThread" , "callback fileIoComplete in interrupted");
            mCallback.onFileIoComplete();
        }
    }
}
