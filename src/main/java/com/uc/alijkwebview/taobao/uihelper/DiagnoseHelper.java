/*
 * Moves feedback handling off the calling thread. startDiagnose logs its arguments and starts a
 * new thread per call, with a helper that holds the application context. When feedback content is
 * present, run gathers the type, the device utdid, an empty title and the trimmed content into a
 * map. Any Throwable raised there is swallowed.
 */
package com.uc.alijkwebview.taobao.uihelper;

import android.content.Context;

import com.taobao.tao.log.TLog;
import com.ut.device.UTDevice;

import java.util.HashMap;

@SuppressWarnings("unused")
public final class DiagnoseHelper implements Runnable {
    private static final String TAG = "mytaobao.DiagnoseHelper";
    public static final int BIZ_CODE = 99;

    private String pidx;
    private String feedbackContent;
    private String bizParams;

    private Long feedbackId;
    private Context mContext;

    private DiagnoseHelper(Context context, Long feedbackId, String content, String bizParams,
                           String pidx) {
        this.mContext = context;
        this.feedbackId = feedbackId;
        this.feedbackContent = content;
        this.pidx = pidx;
        this.bizParams = bizParams;
    }

    public static void startDiagnose(Context context, Long feedbackId, String content,
                                     String bizParams, String pidx) {
        TLog.logd(TAG, "startDiagnose.  feedbackId:" + feedbackId + "  feedbackContent:" + content +
                " bizParams:" + bizParams + " pidx:" + pidx);

        // Keeps the application context instead of the caller's, so the thread does not hold on to
        // an activity passed in.
        new Thread(new DiagnoseHelper(context.getApplicationContext(), feedbackId, content,
                bizParams, pidx)).start();
    }

    @Override
    public void run() {
        try {
            // With null content, no map is built.
            if (feedbackContent != null) {
                HashMap<String, String> bizResultParam = new HashMap<String, String>();
                bizResultParam.put("type", "feedback");
                bizResultParam.put("utdid", UTDevice.getUtdid(mContext));// 用户的utdid
                bizResultParam.put("title", "");// 用户反馈标题
                bizResultParam.put("content", feedbackContent.trim());// 问题反馈信息
            }
        } catch (Throwable e) {
        }
    }
}
