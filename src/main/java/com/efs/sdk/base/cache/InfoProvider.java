/*
 * Contract for sources that write their own key-value fields into an AbsLog through fillLog.
 */
package com.efs.sdk.base.cache;

import com.efs.sdk.base.protocol.AbsLog;

public interface InfoProvider {
    void fillLog(AbsLog absLog);
}
