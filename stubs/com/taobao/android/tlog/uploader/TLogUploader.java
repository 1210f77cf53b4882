// Stand-in for TLog's file uploader (outside logging SDK); FileUploadManager keeps what is asked for.
package com.taobao.android.tlog.uploader;

public class TLogUploader {
}
