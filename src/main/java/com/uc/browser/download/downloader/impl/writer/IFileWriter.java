/*
 * Contract for a file writer that takes download buffers from a start offset and reports bytes
 * written, I/O errors and completion through IFileWriterCallback.
 */
package com.uc.browser.download.downloader.impl.writer;

import com.uc.browser.download.downloader.impl.data.Buffer;

import java.io.File;
import java.io.IOException;

public interface IFileWriter {
    public interface IFileWriterCallback {
        void onBufferWrote(int len);
        void onFileIoError(int errorCode, String errorMsg);
        void onFileIoComplete();
    }
    int init(File outFile, long start, IFileWriterCallback callback);
    boolean write(Buffer buffer);
    void seek(long pos) throws IOException;
    void close();
    String getErrorMessage();
}
