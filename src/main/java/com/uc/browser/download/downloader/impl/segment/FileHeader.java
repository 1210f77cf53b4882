package com.uc.browser.download.downloader.impl.segment;

/** The head of a segment record file: what the whole download looked like when it was saved. */
public class FileHeader {
    public int segmentType;
    public long contentLength;
    public long currentLength;
    public int strategyType;

    public FileHeader(int segmentType, long contentLength, long currentLength, int strategyType) {
        this.segmentType = segmentType;
        this.contentLength = contentLength;
        this.currentLength = currentLength;
        this.strategyType = strategyType;
    }
}
