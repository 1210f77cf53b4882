/*
 * Reports one fixed record path to SegmentRecordFile, requires that file to exist and be non-empty
 * for a resume, and opens it as a plain file stream.
 */
package com.uc.browser.download.downloader.impl.segment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the record file from its path beside the download. */
public class DefaultSegmentRecordFileReader implements SegmentRecordFile.ISegmentRecordFileReader {
    private final String mPath;

    public DefaultSegmentRecordFileReader(String path) {
        mPath = path;
    }

    @Override
    public String getRecordFilePath() {
        return mPath;
    }

    @Override
    public boolean needCheckRecordFileStatus() {
        return true;
    }

    @Override
    public InputStream openRecordFile() throws IOException {
        // Each call opens a new stream, and the caller closes it; loadRecordFile does this with
        // try-with-resources.
        return new FileInputStream(mPath);
    }
}
