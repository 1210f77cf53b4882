// Stand-in for TLog's message sender (outside logging SDK).
package com.taobao.android.tlog.message;

public class TLogMessage {
}
