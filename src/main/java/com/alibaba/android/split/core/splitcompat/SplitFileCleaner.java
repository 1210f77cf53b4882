/*
 * Runs the file logic's clean step for a SplitCompat; load submits it in the main process, and any
 * exception is ignored.
 */
package com.alibaba.android.split.core.splitcompat;

final class SplitFileCleaner implements Runnable {

  private final SplitCompat splitCompat;

  public SplitFileCleaner(SplitCompat splitCompat) {
    this.splitCompat = splitCompat;
  }

  @Override public final void run() {
    try {
      SplitFileLogic fileStorage = SplitCompat.getFileLogic(splitCompat);
      fileStorage.clean();
    } catch (Exception e) {
    } 
  }
}
