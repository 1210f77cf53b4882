/*
 * Starts the publish-service update check once. init reads the ttid string resource and
 * initializes EmasPublishService with it. It then registers a request for the "main" business with
 * the app's current version and a callback that only logs what comes back. getTTID can also be
 * called on its own to read that resource.
 */
package com.briretec.inspect.update;

import android.app.Application;
import android.content.Context;

import com.alibaba.emas.publish.EmasPublishCallback;
import com.alibaba.emas.publish.EmasPublishRequest;
import com.alibaba.emas.publish.EmasPublishService;
import com.alibaba.emas.publish.channel.mtop.PublishMtopUpdateInfo;
import com.alibaba.emas.publish.channel.slide.PublishSlideUpdateInfo;
import com.alibaba.fastjson.JSON;
import com.taobao.diandian.util.AHLog;
import com.taobao.selvodor.GlobalConfig;

public class UpgradeUtils {

    /**
     * Set by the first init call so that later calls return at once; nothing clears it.
     */
    private static boolean sInited;

    /**
     * Looks the resource up by name at runtime, so a missing string gives id 0 and an empty result
     * rather than an exception.
     */
    public static String getTTID(Context context){
        int ttidId = context.getResources().getIdentifier("ttid", "string",
                context.getPackageName());
        String ttid;
        try {
            if (ttidId <= 0) {
                ttid = "";
            } else {
                ttid = context.getString(ttidId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ttid = "36393934819207";
        }
        return ttid;
    }

    public static void init(Application application) {
        if(sInited){
            return;
        }
        // Set before any setup work, so a failure further down is not retried by a later call.
        sInited = true;
        String ttid = getTTID(application);
        //初始化配置
        EmasPublishService.getInstance().init(application, Boolean.FALSE, "briretec_aichat",
                ttid);


        EmasPublishRequest emasPublishRequest = new EmasPublishRequest();
        //配置bizName + 当前版本号
        emasPublishRequest.bizName = "main";
        emasPublishRequest.currentVersion = GlobalConfig.getVersion();

        // Both callbacks only log the received info as JSON; neither starts a download or shows
        // anything here.
        emasPublishRequest.callback = new EmasPublishCallback() {
            @Override
            public void updateCallback(PublishMtopUpdateInfo updateInfo) {
                AHLog.Logi("Update", "updateCallback: " + JSON.toJSONString(updateInfo));
            }
            @Override
            public void fullAmountNotify(PublishSlideUpdateInfo updateInfo) {
                AHLog.Logi("Update", "fullAmountNotify: " + JSON.toJSONString(updateInfo));
            }
        };
        // Registered after the service init above, so the request reaches a service that already
        // has the application context and ttid.
        EmasPublishService.getInstance().registEmasPublish(emasPublishRequest);
    }
}
