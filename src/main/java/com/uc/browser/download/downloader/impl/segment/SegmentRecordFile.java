/*
 * Stores a download's segment layout so it can resume, and reads the layout back. save writes the
 * header and every given segment to a sibling ".tmp" file, then renames it onto the record path,
 * so that path only receives a fully written file. loadRecordFile reads the same layout through
 * the reader and refills the header and getSegments. setFileHeader or a successful load must come
 * before save, since save writes into mFileHeader. Both methods are synchronized on the instance.
 */
package com.uc.browser.download.downloader.impl.segment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The ".cfg" file beside a download that lets it resume: the header, then start, end and bytes
 * written of each segment.
 */
public class SegmentRecordFile {
    /**
     * These two ints are written first; on load, a file whose first two ints differ from them is
     * rejected.
     */
    private static final int MAGIC = 0x55434446;
    private static final int VERSION = 1;

    public interface ISegmentRecordFileReader {
        String getRecordFilePath();

        /** Whether the record file must exist and be non-empty for a resume. */
        boolean needCheckRecordFileStatus();

        InputStream openRecordFile() throws IOException;
    }

    private final ISegmentRecordFileReader mReader;
    private final String mRecordPath;
    /**
     * Null until setFileHeader or a successful loadRecordFile.
     */
    private FileHeader mFileHeader;
    /**
     * Filled only by loadRecordFile; save writes the list it is given, not this one.
     */
    private final List<Segment> mSegments = new ArrayList<>();

    public SegmentRecordFile(ISegmentRecordFileReader reader, String recordPath) {
        mReader = reader;
        mRecordPath = recordPath;
    }

    public FileHeader getFileHeader() {
        return mFileHeader;
    }

    public void setFileHeader(int segmentType, long contentLength, int strategyType) {
        mFileHeader = new FileHeader(segmentType, contentLength, 0, strategyType);
    }

    /**
     * Has no effect while no header exists.
     */
    public void updateSegmentType(int segmentType) {
        if (mFileHeader != null) {
            mFileHeader.segmentType = segmentType;
        }
    }

    public List<Segment> getSegments() {
        return mSegments;
    }

    public synchronized void save(List<Segment> segments, long currentLength) throws IOException {
        // The header also keeps the length from the latest save.
        mFileHeader.currentLength = currentLength;
        File target = new File(mRecordPath);
        File temp = new File(mRecordPath + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            out.writeInt(mFileHeader.segmentType);
            out.writeLong(mFileHeader.contentLength);
            out.writeLong(currentLength);
            out.writeInt(mFileHeader.strategyType);
            // The header takes 32 bytes, then a 4-byte count, then 24 bytes per segment (start,
            // end, bytes written). Three segments therefore make a 108-byte file, and an unknown
            // end is stored as -1.
            out.writeInt(segments.size());
            for (Segment segment : segments) {
                out.writeLong(segment.getRangeStart());
                out.writeLong(segment.getRangeEnd());
                out.writeLong(segment.getWroteLen());
            }
        }
        // When the rename fails, the temp file is removed and any existing record is left as it
        // was.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("rename record file failed:" + mRecordPath);
        }
    }

    public synchronized boolean loadRecordFile() {
        // Cleared first, so a failed load leaves no segments from an earlier load.
        mSegments.clear();
        try (DataInputStream in = new DataInputStream(mReader.openRecordFile())) {
            // The || reads the version only after the magic matches. On a mismatch the old header
            // stays.
            if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                return false;
            }
            FileHeader header = new FileHeader(in.readInt(), in.readLong(), in.readLong(), in.readInt());
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // Reads in the order save wrote: start, end, then bytes written, which
                // restoreWroteLen also counts as received.
                Segment segment = new Segment(in.readLong(), in.readLong());
                segment.restoreWroteLen(in.readLong());
                mSegments.add(segment);
            }
            // The header is replaced only after every segment has been read, so a short file ends
            // in IOException with the previous header kept.
            mFileHeader = header;
            return true;
        } catch (IOException e) {
            // Drops any segments added before the read failed.
            mSegments.clear();
            return false;
        }
    }

    public void delete() {
        // The result of File.delete is ignored, so a missing file is not an error.
        new File(mRecordPath).delete();
    }
}
