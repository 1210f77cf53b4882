/*
 * Answers "querySupportAuth" with the current status of each permission the page asks about. The
 * params JSON holds an "authList" of objects, each with "authKey" and "miniOSVersion". Entries
 * whose minimum API level is above the device's, or whose key is not configured in AliPrivacyCore,
 * are left out. Each remaining entry is looked up, tracked and added to "resultList" as its key
 * plus a numeric code from CommonUtils.toResultCode. A missing or empty list and any exception
 * both answer with no payload.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge.action;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.wireless.aliprivacy.AliPrivacyCore;
import com.alibaba.wireless.aliprivacy.AuthStatus;
import com.alibaba.wireless.aliprivacyext.AliPrivacy;
import com.alibaba.wireless.aliprivacyext.CommonUtils;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsActionName;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;
import com.alibaba.wireless.aliprivacyext.track.EasyTrack;
import com.alibaba.wireless.aliprivacyext.track.model.TrackLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@JsActionName(name = "querySupportAuth")
public class QuerySupportAuthAction extends JsAction {
    /**
     * Records one tracking event per status lookup, with the key as argument JSON and the enum
     * name as result JSON.
     */
    private void trackAuthStatus(String authType, String status) {
        Map<String, String> trackArgMap = new HashMap<>();
        trackArgMap.put("authType", authType);

        Map<String, String> trackResultMap = new HashMap<>();
        trackResultMap.put("authStatus", status);

        String rec = CommonUtils.toJson(trackArgMap);
        String res = CommonUtils.toJson(trackResultMap);
        TrackLog trckEnt = TrackLog.createLog("selectAuthStatus", null, rec, res);
        EasyTrack.track(trckEnt);
    }

    @Override
    public boolean handle(Context context, String action, String params, JsCallback callback) {
        try {
            JSONObject paramObj = CommonUtils.parseJson(params);
            JSONArray authList = paramObj.optJSONArray("authList");
            if (authList == null || authList.length() == 0) {
                callSuccess(callback, EMPTY_TEXT, null);
                return true;
            }

            JSONArray resultList = new JSONArray();
            for (int i = 0; i < authList.length(); i++) {
                JSONObject auth = authList.optJSONObject(i);
                String authKey = auth.optString("authKey");
                // optInt gives 0 when the field is missing, so such an entry passes the API-level
                // check on every device. For example, miniOSVersion 33 on an API 30 device skips
                // the entry, while 30 or lower keeps it.
                int miniOSVersion = auth.optInt("miniOSVersion");
                if (Build.VERSION.SDK_INT < miniOSVersion) {
                    continue;
                }
                boolean isSupported = AliPrivacyCore.isPermissionConfiged(context, authKey);
                if (isSupported) {
                    AuthStatus authStatus = AliPrivacy.getInstance().getAuthStatus((Activity) context, authKey);
                    trackAuthStatus(authKey, authStatus.name());

                    JSONObject authResult = new JSONObject();
                    authResult.putOpt("authKey", authKey);
                    int status = CommonUtils.toResultCode(authStatus);
                    authResult.putOpt("authStatus", status);
                    resultList.put(authResult);
                }
            }

            Map<String, Object> additionals = new HashMap<>();
            additionals.put("resultList", resultList);
            callFailure(callback, EMPTY_TEXT, additionals);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            callSuccess(callback, EMPTY_TEXT, null);
            return false;
        }
    }
}
