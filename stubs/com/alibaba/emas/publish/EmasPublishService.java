// Stand-in for the EMAS publish SDK (outside update service): a registered check asks the server stand-in,
// on a worker thread, whether a release newer than the current version is out, and calls back when one is.
package com.alibaba.emas.publish;

import android.app.Application;

import com.alibaba.emas.publish.channel.mtop.PublishMtopUpdateInfo;
import com.alibaba.fastjson.JSON;
import com.briretec.server.AppServer;

import org.json.JSONObject;

public class EmasPublishService {
    public static final String API = "mtop.alibaba.emas.publish.update.get";
    private static final EmasPublishService INSTANCE = new EmasPublishService();
    private String appName;
    private String ttid;

    public static EmasPublishService getInstance() {
        return INSTANCE;
    }

    public void init(Application application, Boolean debug, String appName, String ttid) {
        this.appName = appName;
        this.ttid = ttid;
    }

    public void registEmasPublish(EmasPublishRequest request) {
        new Thread(() -> check(request), "emas-publish").start();
    }

    private void check(EmasPublishRequest request) {
        try {
            JSONObject query = new JSONObject().put("appName", appName).put("ttid", ttid)
                    .put("bizName", request.bizName).put("currentVersion", request.currentVersion);
            JSONObject answer = new JSONObject(AppServer.call(API, "1.0", query.toString()));
            JSONObject data = answer.optJSONObject("data");
            if (answer.getJSONArray("ret").getString(0).startsWith("SUCCESS") && data != null
                    && data.optBoolean("hasUpdate") && request.callback != null) {
                request.callback.updateCallback(JSON.parseObject(data.toString(), PublishMtopUpdateInfo.class));
            }
        } catch (Exception ignored) {
            // a failed check is retried by the SDK at the next start
        }
    }
}
