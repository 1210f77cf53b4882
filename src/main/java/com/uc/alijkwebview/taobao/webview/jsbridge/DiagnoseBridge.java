/*
 * Maps two JS diagnostic actions onto background work. "prepareUpload" copies a local file into
 * the WindVane cache and then fires an event with its virtual URL and cache path. "startDiagnose"
 * reads feedback fields from JSON and passes them, with the plugin's context, to DiagnoseHelper.
 * Both run through AsyncTask and answer the JS callback themselves, so execute only reports
 * whether the action name was recognised.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.os.AsyncTask;
import android.taobao.windvane.cache.WVCacheManager;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.jsbridge.utils.WVUtils;
import android.taobao.windvane.util.DigestUtils;
import android.taobao.windvane.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TLog;
import com.uc.alijkwebview.taobao.uihelper.DiagnoseHelper;

import java.io.File;

/**
 * DiagnoseBridge诊断插件
 */

public class DiagnoseBridge extends WVApiPlugin {
    private static final String TAG = "DiagnoseBridge";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        TLog.logd(TAG, "DiagnoseBridge execute");
        boolean ret = false;

        // Returning true for the two known names tells the bridge the call was handled; any other
        // name yields false.
        if ("startDiagnose".equals(action)) {
            startDiagnose(callback, params);
            ret = true;
        } else if ("prepareUpload".equals(action)) {
            prepareUpload(callback, params);
            ret = true;
        }

        return ret;
    }

    private void prepareUpload(final WVCallBackContext callback, final String params) {
        new AsyncTask<Void, Void, Boolean>() {
            private String sourcePath;
            private String targetPath;
            private String virtualUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                try {
                    JSONObject paramsObj = JSON.parseObject(params);
                    sourcePath = paramsObj.getString("localPath");
                    File file = new File(sourcePath);

                    if (!file.exists()) {
                        callback.error("file doesn't exist: " + sourcePath);
                        return;
                    }

                    // The JS callback is answered here, before any copying; the outcome of the
                    // copy reaches the page only through the event fired in onPostExecute.
                    callback.success();

                } catch (Exception e) {
                    // Invalid JSON or a missing localPath ends here with an error that carries no
                    // message.
                    callback.error();
                }
            }

            @Override
            public Boolean doInBackground(Void... params) {

                try {
                    // Copies the file into the WindVane cache and turns the resulting cache entry
                    // into a virtual URL the page can load.
                    virtualUrl = WVUtils.getVirtualPath(WVUtils.saveBitmapToCache(new File(
                        sourcePath)));

                    // The cache file name is the MD5 hex of the virtual URL. sourcePath,
                    // virtualUrl and targetPath are fields so that the later main-thread step can
                    // read them.
                    targetPath = WVCacheManager.getInstance().getCacheDir(true) + File.separator
                                 + DigestUtils.md5ToHex(virtualUrl);

                    return true;

                } catch (Exception e) {
                    TaoLog.e(TAG, "copy file to wv cache error.");
                }

                return false;
            }

            @Override
            public void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // When the background step failed, no event is fired, so the page hears nothing
                // beyond the earlier callback.
                if (success) {
                    WVResult resultData = new WVResult();
                    resultData.setSuccess();
                    resultData.addData("url", virtualUrl);
                    resultData.addData("localPath", targetPath);
                    callback.fireEvent("DiagnoseBridge.Event.prepareUploadSuccesss",
                        resultData.toJsonString());
                }
            }
        }.execute();
    }

    /**
     * 启动诊断逻辑
     * 
     * param.feedbackId 问题列表
     * param.feedbackContent 问题描述
     * param.bizParams 附加数据
     * param.pidx 目标链接
     * 
     * 
     * @param callback
     * @param feedbackParam
     */
    private void startDiagnose(final WVCallBackContext callback, final String feedbackParam) {

        // The callback is answered from the background thread, so onPostExecute has nothing left
        // to do.
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                try {
                    if (feedbackParam != null && feedbackParam.length() > 0) {
                        // Malformed JSON throws here and is reported by the catch below as "Fail
                        // exceptoin".
                        JSONObject feedbackData = JSON.parseObject(feedbackParam);
                        Long feedbackId = feedbackData.getLong("feedbackId");
                        // feedbackId is the only required field; the other three default to empty
                        // strings when absent.
                        if (feedbackId == null) {
                            callback.error("Fail no feedbackId");
                            return null;
                        }

                        String feedbackContent = feedbackData.getString("feedbackContent");
                        if (feedbackContent == null) {
                            feedbackContent = "";
                        }

                        String bizParams = feedbackData.getString("bizParams");
                        if (bizParams == null) {
                            bizParams = "";
                        }

                        String pidx = feedbackData.getString("pidx");
                        if (pidx == null) {
                            pidx = "";
                        }

                        DiagnoseHelper.startDiagnose(DiagnoseBridge.this.mContext, feedbackId,
                            feedbackContent, bizParams, pidx);

                        callback.success();

                    } else {
                        // A null or empty feedbackParam is rejected without parsing.
                        callback.error("Fail: feedbackParam error");
                    }
                } catch (Exception e) {
                    TLog.loge(TAG, "execute exception:" + e);
                    callback.error("Fail exceptoin");
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                //do nothing
            }
        }.execute();

    }
}
