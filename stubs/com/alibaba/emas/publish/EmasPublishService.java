// Stand-in for the EMAS publish SDK (outside update service): a registered check asks the server stand-in,
// on a worker thread, whether a release newer than the current version is out, and calls back when one is;
// a combined check asks the same for each biz it names and answers the bizs that have one.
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

    /** Asks the server about each biz of the request, on the calling thread; null when the server can't be asked. */
    public EmasPublishCombineResult sendCombineActiveMtop(EmasPublishCombineRequest request) {
        EmasPublishCombineResult result = new EmasPublishCombineResult();
        result.success = true;
        try {
            for (String biz : request.bizList) {
                String current = request.bizMap == null ? null : request.bizMap.get(biz);
                JSONObject query = new JSONObject().put("appName", appName).put("ttid", ttid).put("bizName", biz)
                        .put("currentVersion", current == null ? request.appVersion : current);
                JSONObject answer = new JSONObject(AppServer.call(API, "1.0", query.toString()));
                JSONObject data = answer.optJSONObject("data");
                if (!answer.getJSONArray("ret").getString(0).startsWith("SUCCESS") || data == null) {
                    result.success = false;
                } else if (data.optBoolean("hasUpdate")) {
                    EmasPublishCombineResult.UpdateInfo info = new EmasPublishCombineResult.UpdateInfo();
                    info.biz = biz;
                    info.payload = JSON.parseObject(data.toString());
                    result.updateInfo.add(info);
                }
            }
        } catch (Exception e) {
            return null;
        }
        result.hasUpdate = !result.updateInfo.isEmpty();
        return result;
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
