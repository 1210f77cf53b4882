/*
 * Sizes new download segments and finds the byte ranges that no known segment covers.
 * getSegmentSize splits the free space among the requested ranges, keeping each share between a
 * floor and a ceiling, and the floor rises to the current speed. getRemainInfo sorts the known
 * segments by start and walks them to collect the gaps up to the content length. Both methods are
 * static and keep no state.
 */
package com.uc.browser.download.downloader.impl.segment;

import com.uc.browser.download.downloader.DownloadLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SegmentStrategyUtil {
  public static long getSegmentSize(
      long availableCount,
      long maxSegmentSize,
      long minSegmentSize,
      int rangeCount,
      long speed,
      boolean isReSeg) {
    DownloadLog.i(
        "getSegmentSize available:"
            + availableCount
            + " max:"
            + maxSegmentSize
            + " min:"
            + minSegmentSize
            + " rangeCount:"
            + rangeCount
            + " speed:"
            + speed
            + " isReSeg:"
            + isReSeg);
    // The speed raises the floor, so a faster download is never given a share smaller than its
    // speed.
    if (speed > minSegmentSize) {
      minSegmentSize = (int) speed;
    }
    if (rangeCount <= 0) {
      throw new IllegalArgumentException();
    }

    // Available no enough left, use all of it
    if (availableCount <= 2 * minSegmentSize) {
      DownloadLog.d("getSegmentSize available too small");
      return isReSeg ? 0 : availableCount;
    }

    // With a single range there is nothing to share when re-splitting, so no new segment is cut.
    if (rangeCount == 1 && isReSeg) {
      return 0;
    }

    // Set to max because segment can not be bigger than max
    if (availableCount > maxSegmentSize * rangeCount) {
      DownloadLog.d("getSegmentSize return maxSize:" + maxSegmentSize);
      return maxSegmentSize;
    }

    // Example with available 500, min 200 and rangeCount 4: 500 is less than 800, so rangeCount
    // becomes 2 and each share is 250. Since available already exceeds 2 * min here, the new count
    // is at least 2 and the division below never divides by zero.
    if (availableCount < minSegmentSize * rangeCount) {
      // Make one segment have [MinSize, 2 * MinSize]
      rangeCount = (int) (availableCount / minSegmentSize);
      DownloadLog.d("getSegmentSize recalc rangeCount:" + rangeCount);
    }

    // Doesn't exceed max, so split free space to new segments
    long delta = availableCount / rangeCount;
    DownloadLog.d("getSegmentSize size:" + delta);
    return delta;
  }

  /**
   * Re-split form of getSegmentSize, with isReSeg set to true.
   */
  public static long getSegmentSize(
      long availableCount,
      long maxSegmentSize,
      long minSegmentSize,
      int rangeCount,
      long speed) {
    return getSegmentSize(
        availableCount, maxSegmentSize, minSegmentSize, rangeCount, speed, true);
  }

  /**
   * nextStart is the first byte not yet covered. Each segment that starts beyond it adds the gap
   * [nextStart, start - 1]. When isReSeg is true, only the first gap is returned.
   */
  public static List<RemainInfo> getRemainInfo(
      List<Segment> optimisticSegmentList,
      List<Segment> downloadingSegmentList,
      long totalContentLength,
      boolean isReSeg) {
    int segmentListSize = optimisticSegmentList.size() + downloadingSegmentList.size();
    List<Segment> segmentList = new ArrayList<>(segmentListSize);
    segmentList.addAll(optimisticSegmentList);
    segmentList.addAll(downloadingSegmentList);
    Collections.sort(segmentList, new SegmentCompare());
    ArrayList<RemainInfo> ret = new ArrayList<>();
    long nextStart = 0;
    // The zero-width sentinel is appended after sorting, so it stays last and a trailing gap is
    // emitted. Example with [0,99] and [200,299] and a total of 400: the gaps are [100,199] and
    // [300,399].
    segmentList.add(new Segment(totalContentLength, totalContentLength));
    for (Segment segment : segmentList) {
      if (segment.getRangeStart() > nextStart) {
        long rangeEnd = segment.getRangeStart() - 1;
        ret.add(new RemainInfo(nextStart, rangeEnd));
        if (isReSeg) {
          break;
        }
      }

      // A negative end moves nextStart to the content length, so the sentinel reports no later
      // gap.
      if (segment.getRangeEnd() < 0) {
        nextStart = totalContentLength;
      } else if (segment.getRangeEnd() >= nextStart) {
        nextStart = segment.getRangeEnd();
        nextStart++;
      }
    }
    return ret;
  }

  public static class SegmentCompare implements Comparator<Segment> {
    @Override
    public int compare(Segment seg1, Segment seg2) {
      // Segments are ordered by start, ascending. Equal starts compare as equal, and
      // Collections.sort is stable, so such segments keep their list order.
      if (seg1.getRangeStart() == seg2.getRangeStart()) {
        return 0;
      }

      return seg1.getRangeStart() > seg2.getRangeStart() ? 1 : -1;
    }
  }

  public static class RemainInfo {
    public final long start;
    public final long end;
    public final long length;

    public RemainInfo(long segStart, long segEnd) {
      start = segStart;
      end = segEnd;
      // The bounds are inclusive: start 100 and end 199 give a length of 100.
      length = segEnd - segStart + 1;
    }
  }
}
