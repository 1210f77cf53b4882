/*
 * Parameter bag for creating one download task. The URL, directory and file name are set at
 * construction, and public fields carry timeouts, headers, a POST body, the request method (GET by
 * default), how to treat an existing file (REUSE by default), retry handling and segmentation.
 * Only the segment concurrency limit is private and goes through its getter and setter.
 */
package com.uc.browser.download.downloader;

import com.uc.browser.download.downloader.impl.IDuplicateFileHandler;
import com.uc.browser.download.downloader.impl.RetryHandler;
import com.uc.browser.download.downloader.impl.connection.HttpDefine;
import com.uc.browser.download.downloader.impl.segment.SegmentRecordFile;

import java.util.HashMap;

public class CreateTaskInfo {
    /**
     * Same value as the literal 3 used as the field default and as the getter's fallback.
     */
    public static final int DEFAULT_MAX_CONCURRENCE_SEGMENT_COUNT = 3;
    public int connectTimeout;
    public String directory;
    public ExistFileOperation existFileOperation = ExistFileOperation.REUSE;
    public long expectFileSize;
    public int readTimeout;
    public String fileName;
    public IDuplicateFileHandler fileRenameStrategy;
    public int forceWorkerMaxRetryCount = -1;
    public HashMap<String, String> headers = new HashMap<>();
    private int maxConcurrenceSegmentCount = 3;
    public String originalUrl;
    public byte[] postData;
    public SegmentRecordFile.ISegmentRecordFileReader recordFileReader;
    public String redirectUrl;
    public HttpDefine.RequestMethod requestMethod = HttpDefine.RequestMethod.GET;
    public int segmentStrategyType = 0;
    public RetryHandler taskRetryHandler;
    public String url;

    public enum ExistFileOperation {
        REUSE,
        STOP_CREATE,
        RECREATE,
        RENAME
    }

    public CreateTaskInfo(String url, String directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * A stored value of zero or less is replaced by 3 and written back, so after
     * setMaxConcurrenceSegmentCount(0) the getter returns 3 and the field holds 3; a stored 5 is
     * returned as is.
     */
    public int getMaxConcurrenceSegmentCount() {
        int i = this.maxConcurrenceSegmentCount;
        if (i <= 0) {
            i = 3;
        }
        this.maxConcurrenceSegmentCount = i;
        return this.maxConcurrenceSegmentCount;
    }

    /**
     * Stores any value unchecked; the getter applies the fallback.
     */
    public void setMaxConcurrenceSegmentCount(int maxConcurrenceSegmentCount) {
        this.maxConcurrenceSegmentCount = maxConcurrenceSegmentCount;
    }
}
