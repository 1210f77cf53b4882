/*
 * Builds the one strategy used here, whatever type is asked for. next records each split child
 * against its parent in mSplitFrom. The parent's range is cut only later, when handleSegmentStart
 * sees the child receive its first bytes. handleSegmentFail forgets a child that never started.
 * All three methods synchronize on the strategy because they share that map.
 */
package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the default strategy: the first segment asks for the whole file; once its size is known,
 * each free range becomes a segment, and when none is left the running segment with most bytes
 * still to come gives up its second half to a new one.
 */
public class DefaultSegmentStrategyFactory implements DownloadEnvironment.SegmentStrategyFactory {
    public static final int TYPE_DEFAULT = 0;

    @Override
    public ISegmentStrategy createSegmentStrategy(int type) {
        // The type argument is ignored, and every call returns a fresh strategy with an empty
        // split map.
        return new DefaultSegmentStrategy();
    }

    @Override
    public ISegmentStrategy defaultSegmentStrategy() {
        return new DefaultSegmentStrategy();
    }

    static class DefaultSegmentStrategy implements ISegmentStrategy {
        static final long MIN_SEGMENT_SIZE = 256 * 1024;
        static final long MAX_SEGMENT_SIZE = 8 * 1024 * 1024;
        /** Each split-off segment and the segment it was cut from. */
        private final Map<Segment, Segment> mSplitFrom = new HashMap<>();

        @Override
        public int getType() {
            return TYPE_DEFAULT;
        }

        @Override
        public synchronized Segment next(List<Segment> segments, List<Segment> transientSegments,
                                         int currentSegmentCount, int maxSegmentCount, long contentLength, int speed) {
            // Before the length is known, only the very first request gets a segment: Segment(0,
            // -1) asks for everything. Every later call returns null until a length arrives.
            if (contentLength <= 0) {
                return segments.isEmpty() && transientSegments.isEmpty() ? new Segment(0, -1) : null;
            }
            // The first gap not covered by started or pending segments is sized using the slots
            // still free, which is maxSegmentCount minus currentSegmentCount.
            List<SegmentStrategyUtil.RemainInfo> remains =
                    SegmentStrategyUtil.getRemainInfo(segments, transientSegments, contentLength, false);
            if (!remains.isEmpty()) {
                SegmentStrategyUtil.RemainInfo remain = remains.get(0);
                long size = SegmentStrategyUtil.getSegmentSize(remain.length, MAX_SEGMENT_SIZE, MIN_SEGMENT_SIZE,
                        maxSegmentCount - currentSegmentCount, speed, false);
                // The end is inclusive: a gap starting at 1000 with size 262144 gives
                // Segment(1000, 263143).
                return size <= 0 ? null : new Segment(remain.start, remain.start + size - 1);
            }
            // No split is made while any handed-out segment has not yet started.
            if (!transientSegments.isEmpty()) {
                return null;
            }
            Segment parent = null;
            long parentRemain = 0;
            for (Segment segment : segments) {
                // This is the number of bytes still to fetch. For example, range 0-999 with 400
                // received gives 999 - 400 + 1 = 600. Only RECEIVING segments with a known end
                // qualify, and the strict > keeps the first of equal candidates.
                long remain = segment.getRangeEnd() - segment.getRequestRangeStart() + 1;
                if (segment.getState() == Segment.State.RECEIVING && segment.getRangeEnd() >= 0 && remain > parentRemain) {
                    parent = segment;
                    parentRemain = remain;
                }
            }
            if (parent == null) {
                return null;
            }
            // The child is sized from the parent's remaining bytes with a slot count of 2. A
            // non-positive result means no split is made.
            long size = SegmentStrategyUtil.getSegmentSize(parentRemain, MAX_SEGMENT_SIZE, MIN_SEGMENT_SIZE, 2, speed);
            if (size <= 0) {
                return null;
            }
            // The child takes the parent's tail: parent 0-999 and size 300 give child 700-999. The
            // parent's end is left alone until handleSegmentStart.
            Segment child = new Segment(parent.getRangeEnd() - size + 1, parent.getRangeEnd());
            // This entry is how handleSegmentStart and handleSegmentFail recognise the segment as
            // a split child.
            mSplitFrom.put(child, parent);
            return child;
        }

        @Override
        public synchronized boolean handleSegmentStart(Segment segment, List<Segment> transientSegments,
                                                       List<Segment> changedSegments) {
            // A segment that was not cut from another one may always start.
            Segment parent = mSplitFrom.get(segment);
            if (parent == null) {
                return true;
            }
            // A refused segment stays refused: a cancelled worker's late data asks again.
            if (parent.getRequestRangeStart() > segment.getRangeStart()) {
                // The parent has already fetched into the child's range. For example, its next
                // request byte is 750 while the child starts at 700.
                return false;
            }
            mSplitFrom.remove(segment);
            // The parent now ends just before the child, so child 700-999 turns parent 0-999 into
            // 0-699. The caller learns of the change through changedSegments.
            parent.setRangeEnd(segment.getRangeStart() - 1);
            changedSegments.add(parent);
            return true;
        }

        @Override
        public synchronized boolean handleSegmentFail(Segment segment) {
            // A child still in the map never passed handleSegmentStart, so its parent still covers
            // its range. If it also received no bytes, nothing is lost, and false is returned.
            if (mSplitFrom.remove(segment) != null && segment.getRecvLen() == 0) {
                return false;
            }
            // A segment that already finished keeps SUCCESS; any other failing segment is marked
            // FAILED and counts as an error.
            if (segment.getState() != Segment.State.SUCCESS) {
                segment.setState(Segment.State.FAILED);
            }
            return true;
        }
    }
}
