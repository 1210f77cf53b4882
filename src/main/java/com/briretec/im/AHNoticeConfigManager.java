/*
 * Process-wide singleton holding the polling interval for new notices. It is set in seconds but
 * stored and read in milliseconds.
 */
package com.briretec.im;

import com.taobao.diandian.util.AHLog;

public class AHNoticeConfigManager {

    private static final String TAG = "AHNoticeConfigManager";

    private static AHNoticeConfigManager mInstance;

    /**
     * Value in milliseconds, so the default is 10 seconds.
     */
    private int loopQueryNewMsg = 10000; // 查询新消息时间间隔

    public static AHNoticeConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (AHNoticeConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new AHNoticeConfigManager();
                }
            }
        }
        return mInstance;
    }

    public int getQueryNewMsgLooper() {
        return loopQueryNewMsg;
    }

    /**
     * 设置查询新消息时间间隔（秒）
     */
    public void setLoopQueryNewMsg(int loopQueryNewMsg) {
        if(loopQueryNewMsg > 0){
            // For example, an input of 30 stores 30000. Zero or negative input is ignored and the
            // previous interval is kept.
            this.loopQueryNewMsg = loopQueryNewMsg * 1000;
            AHLog.Logw(TAG, "update queryNewMsg looper:" + loopQueryNewMsg);
        }
    }
}
