// Stand-in for TLog's log-file upload service (outside logging server): keeps each upload request, newest last,
// as the log server would receive it.
package com.taobao.tao.log.upload;

import com.taobao.tao.log.statistics.UploadFileType;
import com.taobao.tao.log.statistics.UploadReason;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUploadManager {
    /** Each request: kind, module, description, files or range, and the extra parameters. */
    public static final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<>());

    private static void record(String kind, String module, String desc, Object what, Map<String, String> ext) {
        Map<String, Object> r = new HashMap<>();
        r.put("kind", kind);
        r.put("module", module);
        r.put("desc", desc);
        r.put("what", what);
        r.put("ext", ext);
        requests.add(r);
    }

    /**
     * No file is sent and the listener is never called; each upload method here only appends a
     * record to requests.
     */
    public static void uploadCurrentLog(String module, String desc, Map<String, String> ext, Object listener) {
        record("current", module, desc, null, ext);
    }

    public static void uploadFileByPath(String module, UploadReason reason, List<String> files, UploadFileType type,
                                        String objDir, String objName, Map<String, String> ext, Object listener) {
        record("files:" + reason + ":" + type, module, objDir + "/" + objName, files, ext);
    }

    /**
     * A null days array makes Arrays.asList throw NullPointerException before anything is
     * recorded.
     */
    public static void uploadTLogFileByDays(String[] days, String module, String desc, Map<String, String> ext, Object listener) {
        record("days", module, desc, Arrays.asList(days), ext);
    }

    public static void uploadTLogFileByTime(long start, long end, String module, String desc, Map<String, String> ext,
                                            Object listener) {
        record("time", module, desc, start + "-" + end, ext);
    }

    public static void uploadTodayTLogFile(String module, String desc, Map<String, String> ext, Object listener) {
        record("today", module, desc, null, ext);
    }
}
