// Stand-in for the image SDK's log sink (outside SDK).
package com.taobao.tcommon.log;

public interface FormatLog {
    void log(int priority, String tag, String message);
}
