/*
 * Keeps a download's segment map and byte counters and saves them to a ".cfg" record file next to
 * the data file. init resets state and tries loadSegments; if that fails, it deletes any non-empty
 * data and record files, so the download starts from zero. nextSegment first hands back restored
 * unfinished segments, then asks the strategy for a new one. A new segment stays in the transient
 * list until handleSegmentStart or handleSegmentFail settles it into mSegments. saveToRecordFile
 * limits how often writes happen by elapsed time and by bytes written.
 */
package com.uc.browser.download.downloader.impl.segment;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.UcDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Segmentation {
  private SegmentRecordFile mSegmentRecordFile;
  private String mDataFileName = "";

  /**
   * Holds segments loaded from the record file plus those accepted by handleSegmentStart or
   * handleSegmentFail. saveToRecordFile writes exactly this list.
   */
  private final List<Segment> mSegments = new ArrayList<>();
  /**
   * Holds segments handed out by nextSegment but not yet settled. This list is passed to the
   * strategy alongside mSegments.
   */
  private final List<Segment> mTransientSegment = new LinkedList<>();

  private long mContentLength = 0;
  private long mWroteLength = 0;
  /**
   * Both counters resume from the saved currentLength on load. mRecvLength also decides whether a
   * non-partial task may retry.
   */
  private long mRecvLength = 0;

  private int mSegmentType = SegmentType.PARTIAL;
  private ISegmentStrategy mSegmentStrategy;

  /**
   * After the first save, a save that is not forced happens only once more than 2 s have passed or
   * more than 512 KiB have been written since the last save.
   */
  private int mMinSaveSegmentTimeInterval = 2 * 1000;
  private int mMinSaveSegmentByteDiff = 512 * 1024;
  private long mLastSaveTime = 0;
  private long mLastSaveLength = 0;

  public long getContentLength() {
    return mContentLength;
  }

  public long getRecvLength() {
    return mRecvLength;
  }

  public long getWroteLength() {
    return mWroteLength;
  }

  public List<Segment> getSegments() {
    return mSegments;
  }

  public int getSegmentType() {
    return mSegmentType;
  }

  public int getSegmentStrategyType() {
    if (mSegmentStrategy == null) {
      return 0;
    }
    return mSegmentStrategy.getType();
  }

  /**
   * Example: the data name "a.bin" gives the record name "a.bin.cfg".
   */
  public static String makeRecordFileName(String dataFileName) {
    return dataFileName + ".cfg";
  }

  public static String makeRecordFilePath(String dataDir, String dataFileName) {
    return new File(dataDir, makeRecordFileName(dataFileName)).getPath();
  }

  public void init(
      SegmentRecordFile.ISegmentRecordFileReader reader, String dataDir, String dataFileName) {
    mDataFileName = dataFileName;
    logi(
        "init",
        "dataDir:" + dataDir + " dataName:" + dataFileName + " recordPath:" + reader.getRecordFilePath());
    // Clearing state first means an instance that is reused carries no segments from an earlier
    // task.
    reset();

    File recordFile = null;
    final String recordPath = makeRecordFilePath(dataDir, dataFileName);
    mSegmentRecordFile = new SegmentRecordFile(reader, recordPath);

    // When the reader needs no status check, recordFile stays null and only the data file has to
    // exist.
    if (reader.needCheckRecordFileStatus()) {
      recordFile = new File(reader.getRecordFilePath());
    }

    File dataFile = new File(dataDir, dataFileName);
    boolean success = false;
    if (checkDataAndRecordFile(recordFile, dataFile)) {
      success = loadSegments();
      logi("init", "loadSegments success:" + success);
    }

    // Empty files are left in place; only non-empty leftovers are deleted.
    if (!success) {
      if (recordFile != null && recordFile.exists() && (recordFile.length() > 0)) {
        recordFile.delete();
      }

      if (dataFile.exists() && (dataFile.length() > 0)) {
        dataFile.delete();
      }
    }
  }

  private boolean checkDataAndRecordFile(File recordFile, File dataFile) {
    return recordFile == null
        ? dataFile.exists() && dataFile.isFile()
        : recordFile.exists()
            && recordFile.isFile()
            && recordFile.length() > 0
            && dataFile.exists()
            && dataFile.isFile();
  }

  public void reset() {
    mSegments.clear();
    mTransientSegment.clear();
    mWroteLength = 0;
    mRecvLength = 0;
    // mContentLength, the strategy and the save timestamps are left unchanged.
    mSegmentType = SegmentType.PARTIAL;
  }

  public void setContentLength(long contentLength) {
    mContentLength = contentLength;
  }

  public void setSegmentType(int type) {
    mSegmentType = type;
    if (mSegmentRecordFile != null) {
      mSegmentRecordFile.updateSegmentType(mSegmentType);
    }
  }

  public void setSegmentStrategyType(int type) {
    mSegmentStrategy =
        UcDownloader.getEnvironment().getSegmentStrategyFactory().createSegmentStrategy(type);
  }

  public void increaseWroteLength(long size) {
    mWroteLength += size;
  }

  public void increaseRecvLength(int size) {
    mRecvLength += size;
  }

  public void logi(String method, String msg) {
    StringBuilder sb = new StringBuilder();
    sb.append("[Segmentation][").append(method).append("][").append(mDataFileName).append("]");
    if (!TextUtils.isEmpty(msg)) {
      sb.append(msg);
    }
    DownloadLog.i(sb.toString());
  }

  public void deleteRecordFile() {
    if (mSegmentRecordFile != null) {
      mSegmentRecordFile.delete();
    }
  }

  // update segment map for future write
  public boolean handleSegmentStart(Segment parent, List<Segment> children) {
    if (parent == null || children == null) {
      return false;
    }
    // A strategy must already be set, by setSegmentStrategyType, loadSegments or nextSegment. The
    // parent leaves the transient list either way, and it is added to mSegments at most once.
    boolean updateSuccess = mSegmentStrategy.handleSegmentStart(parent, mTransientSegment, children);
    mTransientSegment.remove(parent);
    if (updateSuccess) {
      if (!mSegments.contains(parent)) {
        DownloadLog.i("Task add segment to list:" + parent);
        mSegments.add(parent);
      }
    } else {
      DownloadLog.e(
          "onWorkerReceiveData parent segment recv data more than this, ignore this segment:"
              + parent);
    }
    return updateSuccess;
  }

  public boolean handleSegmentFail(Segment segment) {
    // A segment the strategy flags as an error is kept in mSegments, so it is written with the
    // map. Any other failed segment simply leaves the transient list.
    boolean isErrorSegment = mSegmentStrategy.handleSegmentFail(segment);
    mTransientSegment.remove(segment);
    if (isErrorSegment) {
      if (!mSegments.contains(segment)) {
        DownloadLog.i("Task add failed segment to list:" + segment);
        mSegments.add(segment);
      }
    }
    return isErrorSegment;
  }

  /** @return new segment to start */
  public Segment nextSegment(int currentSegmentCount, int maxSegmentCount, int averageSpeed) {
    // Only PARTIAL and DETECTING hand out segments.
    if ((mSegmentType == SegmentType.CHUNK) || (mSegmentType == SegmentType.NO_PARTIAL)) {
      logi("nextSegment", "call ignored by segment type:" + mSegmentType);
      return null;
    }

    if (mSegmentStrategy == null) {
      mSegmentStrategy =
          UcDownloader.getEnvironment().getSegmentStrategyFactory().defaultSegmentStrategy();
      logi("nextSegment", "use default strategy: " + mSegmentStrategy.getType());
    }

    logi("nextSegment", "strategy:" + mSegmentStrategy);

    // Restored unfinished segments are resumed before any new range is cut. The strategy is asked
    // only once none are left.
    Segment next = nextRestoredSegment();

    if (next == null) {
      logi(
          "nextSegment",
          "currentSegmentCount:"
              + currentSegmentCount
              + " max:"
              + maxSegmentCount
              + " contentLength:"
              + mContentLength
              + " speed:"
              + averageSpeed
      );
      next =
          mSegmentStrategy.next(
              mSegments,
              mTransientSegment,
              currentSegmentCount,
              maxSegmentCount,
              mContentLength,
              averageSpeed);
      if (next != null) {
        DownloadLog.i("nextSegment added to transient: " + next);
        mTransientSegment.add(next);
      } else {
        DownloadLog.i("nextSegment null");
      }
    }

    return next;
  }

  public boolean isAllScheduledSegmentSuccess() {
    // An empty map counts as not finished.
    if (mSegments.size() == 0) {
      return false;
    }

    for (Segment segment : mSegments) {
      if (segment.getState() != Segment.State.SUCCESS) {
        logi("isAllSegmentSuccess", "scheduled segment failed:" + segment);
        return false;
      }
    }
    return true;
  }

  /**
   * Example: a NO_PARTIAL task that has received 1 byte returns false.
   */
  public boolean isSupportRetry() {
    // 1. for partial task, can do retry
    // 2. for no partial or chunk task, retry only when no data
    return (mSegmentType == SegmentType.PARTIAL)
        || (mSegmentType == SegmentType.DETECTING)
        || (mRecvLength == 0);
  }

  public boolean isWroteComplete() {
    // A content length of zero never counts as complete.
    return (mContentLength > 0) && (mWroteLength == mContentLength);
  }

  public Segment nextRestoredSegment() {
    if (mSegments.size() == 0) {
      return null;
    }
    for (Segment segment : mSegments) {
      if (segment.getState() == Segment.State.RESTORED) {
        logi("nextRestoredSegment", "" + segment);
        // Switching the state to PENDING means each restored segment is returned only once.
        segment.setState(Segment.State.PENDING);
        return segment;
      }
    }
    return null;
  }

  public boolean saveToRecordFile(boolean forceSave) {
    boolean saveResult = true;
    if (mSegmentRecordFile == null) {
      saveResult = false;
    } else {
      boolean needSave = forceSave;
      long current = mWroteLength;
      // While either mark is still 0, every call saves. Because of this, calls keep saving until
      // some bytes have been written.
      if (!needSave && (mLastSaveTime == 0 || mLastSaveLength == 0)) {
        // init
        needSave = true;
      }
      if (!needSave && (System.currentTimeMillis() - mLastSaveTime > mMinSaveSegmentTimeInterval)) {
        needSave = true;
      }
      if (!needSave && (current - mLastSaveLength > mMinSaveSegmentByteDiff)) {
        needSave = true;
      }
      if (needSave) {
        if (mSegmentRecordFile.getFileHeader() == null) {
          // The header is set once, at the first save, and records the strategy type as 0 when
          // there is no strategy.
          int strategyType = mSegmentStrategy == null ? 0 : mSegmentStrategy.getType();
          mSegmentRecordFile.setFileHeader(mSegmentType, mContentLength, strategyType);
        }
        try {
          mSegmentRecordFile.save(mSegments, current);
          // The marks move only after a successful write, so the next call measures from the last
          // save that worked.
          mLastSaveLength = current;
          mLastSaveTime = System.currentTimeMillis();
        } catch (IOException e) {
          e.printStackTrace();
          saveResult = false;
        }
      }
    }
    return saveResult;
  }

  /** @return if load succeeded */
  public boolean loadSegments() {
    // Requires init to have created mSegmentRecordFile.
    if (!mSegmentRecordFile.loadRecordFile()) {
      logi("loadSegments", "loadRecordFile failed");
      return false;
    }
    FileHeader header = mSegmentRecordFile.getFileHeader();
    mSegmentType = header.segmentType;
    mContentLength = header.contentLength;
    mWroteLength = header.currentLength;
    mRecvLength = header.currentLength;

    // The strategy is rebuilt from the saved type, so a resumed download keeps the same way of
    // splitting.
    mSegmentStrategy =
        UcDownloader.getEnvironment()
            .getSegmentStrategyFactory()
            .createSegmentStrategy(header.strategyType);

    mSegments.addAll(mSegmentRecordFile.getSegments());
    logi(
        "loadSegments",
        "Restored segment"
            + " type:"
            + mSegmentType
            + " contentLen:"
            + mContentLength
            + " wroteLen:"
            + mWroteLength
            + " strategyType:"
            + header.strategyType
            + " createdStrategyType:"
            + mSegmentStrategy.getType());

    for (Segment segment : mSegments) {
      logi("loadSegments", "loaded:" + segment);
      // Incomplete segments become RESTORED, so nextRestoredSegment resumes them. Complete
      // segments keep the state they were loaded with.
      if (!segment.isComplete()) {
        segment.setState(Segment.State.RESTORED);
      }
    }
    return true;
  }
}
