/*
 * Describes one split by its id and file, as load consumes them.
 */
package com.alibaba.android.split.core.splitcompat;

import java.io.File;

public abstract class SplitInfo {
  public abstract String getSplitId();

  public abstract File getSplitFile();
}
