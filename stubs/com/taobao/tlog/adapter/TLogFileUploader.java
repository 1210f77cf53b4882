// Stand-in for TLog's single-file uploader (outside logging server): keeps each file upload request.
package com.taobao.tlog.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TLogFileUploader {
    /** Each request: the file path, the user and the parameters. */
    public static final List<Object[]> uploads = Collections.synchronizedList(new ArrayList<>());

    public static void uploadLogFile(Context context, String path, String user, Map<String, String> params) {
        uploads.add(new Object[]{path, user, params});
    }
}
