/*
 * Host hook for uploading logs, given an anchor view.
 */
package com.briretec.debug_tools.provider;

import android.view.View;

public interface ILogProvider {
    /**
     * 日志上传接口实现
     */
    void uploadLog(View anchorView);
}
