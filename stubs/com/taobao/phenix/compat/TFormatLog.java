// Stand-in for Phenix's TLog sink (outside SDK): writes through TLog's stand-in, android.util.Log.
package com.taobao.phenix.compat;

import android.util.Log;

import com.taobao.tcommon.log.FormatLog;

public class TFormatLog implements FormatLog {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
