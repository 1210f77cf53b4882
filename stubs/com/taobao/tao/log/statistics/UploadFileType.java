// Stand-in for TLog's upload file types (outside logging SDK).
package com.taobao.tao.log.statistics;

public enum UploadFileType {
    LOG, TRACE, HEAP, OTHER
}
