/*
 * Reports the mtop SDK log level from a static field that starts at WarnEnable, so changing that
 * field changes what later calls return.
 */
package com.briretec.inspect.mtop;

import com.uc.mtop.log.MtopLog;

import mtopsdk.common.util.TBSdkLog;

public class AicMtopLog extends MtopLog {
    static TBSdkLog.LogEnable logLevel = TBSdkLog.LogEnable.WarnEnable;
    @Override
    public String getLogLevel() {
        return logLevel.getLogEnable();
    }
}
