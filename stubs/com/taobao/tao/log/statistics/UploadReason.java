// Stand-in for TLog's upload reasons (outside logging SDK).
package com.taobao.tao.log.statistics;

public enum UploadReason {
    USER_UPLOAD, PERIOD_UPLOAD, EXCEPTION_UPLOAD
}
