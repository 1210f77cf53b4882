package com.uc.browser.download.downloader.impl.segment;

import java.util.Locale;

/**
 * One byte range of the target file, fetched by one worker. rangeEnd is -1 while the size is
 * unknown. recvLen counts bytes taken from the network, wroteLen bytes on disk; both start at
 * rangeStart, so the next request starts at rangeStart + recvLen.
 */
public class Segment {
    public enum State {
        PENDING,
        RECEIVING,
        SUCCESS,
        FAILED,
        RESTORED
    }

    private final long mRangeStart;
    private long mRangeEnd;
    private long mRecvLen;
    private long mWroteLen;
    private boolean mUseRangeHeader = true;
    private volatile State mState = State.PENDING;

    public Segment(long rangeStart, long rangeEnd) {
        mRangeStart = rangeStart;
        mRangeEnd = rangeEnd;
    }

    public long getRangeStart() {
        return mRangeStart;
    }

    public long getRangeEnd() {
        return mRangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        mRangeEnd = rangeEnd;
    }

    /** Bytes from rangeStart to rangeEnd, or -1 while the end is unknown. */
    public long rangeLength() {
        return mRangeEnd < 0 ? -1 : mRangeEnd - mRangeStart + 1;
    }

    public long getRequestRangeStart() {
        return mRangeStart + mRecvLen;
    }

    public long getRecvLen() {
        return mRecvLen;
    }

    public void increaseRecvLen(long len) {
        mRecvLen += len;
    }

    public long getWroteLen() {
        return mWroteLen;
    }

    public void increaseWroteLen(long len) {
        mWroteLen += len;
    }

    /** Sets what a record file kept: the bytes on disk count as received too. */
    void restoreWroteLen(long wroteLen) {
        mWroteLen = wroteLen;
        mRecvLen = wroteLen;
    }

    public boolean isComplete() {
        return mRangeEnd >= 0 && mWroteLen >= rangeLength();
    }

    /**
     * Ends the range at what was received, for a response without ranges that closed early.
     * Returns by how many bytes the known range shrank.
     */
    public long markAsRecvComplete() {
        long shrink = mRangeEnd >= 0 ? rangeLength() - mRecvLen : 0;
        mRangeEnd = mRangeStart + mRecvLen - 1;
        return shrink;
    }

    public boolean useRangeHeader() {
        return mUseRangeHeader;
    }

    public void setUseRangeHeader(boolean use) {
        mUseRangeHeader = use;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "Segment[%d-%d recv:%d wrote:%d %s]",
                mRangeStart, mRangeEnd, mRecvLen, mWroteLen, mState);
    }
}
