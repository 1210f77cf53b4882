package com.uc.browser.download.downloader.impl.segment;

import java.util.List;

/** Decides how a download is cut into segments. */
public interface ISegmentStrategy {
    int getType();

    /**
     * The next segment to fetch, or null. segments are the started ones, transientSegments those
     * handed out and not started yet.
     */
    Segment next(List<Segment> segments, List<Segment> transientSegments, int currentSegmentCount,
                 int maxSegmentCount, long contentLength, int speed);

    /**
     * Called when a segment receives its first bytes. Segments whose range it cut are added to
     * changedSegments. Returns false when the segment is not needed any more.
     */
    boolean handleSegmentStart(Segment segment, List<Segment> transientSegments, List<Segment> changedSegments);

    /** Returns whether the failure leaves bytes unfetched, so it counts as an error. */
    boolean handleSegmentFail(Segment segment);
}
