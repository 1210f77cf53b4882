/*
 * Intercepts WindVane mtop send calls and, only when GlobalConfig reports a dev build, merges
 * extra ext_headers into the request JSON before handing it to the parent plugin. In any other
 * build the request passes through unchanged. The extra headers come from the business environment
 * and from string entries in the "mtop_custom_headers" shared preferences, the same file
 * MtopHeaderProvider reads.
 */
package com.briretec.inspect.mtop;

import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.inspect.boot.AppConfig;
import com.taobao.selvodor.GlobalConfig;
import com.uc.alijkwebview.taobao.mtop.wvplugin.MtopWVPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 开发模式下为 mtop 请求附加自定义 ext_headers
 */
public class AhAicMtopWVPlugin extends MtopWVPlugin {
    @Override
    public void send(WVCallBackContext wvCallBackContext, String requestJson) {
        if (GlobalConfig.isDev()) { // 打包开关，必须在 dev 模式下生效
            Map<String, String> ext_headers = new HashMap<>();
            if("pre_dev".equals(AppConfig.getBizEnv())){// 联调环境
                ext_headers.put("path","health_pre1");
            }
            // Preference entries are copied after the path header, so a stored "path" key replaces
            // the pre_dev value. Non-string values are ignored.
            SharedPreferences sharedPreferences = GlobalConfig.getApplication().getSharedPreferences("mtop_custom_headers", Context.MODE_PRIVATE);
            Map<String, ?> map = sharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    ext_headers.put(entry.getKey(), (String) entry.getValue());
                }
            }
            JSONObject params = JSON.parseObject(requestJson);
            if (!ext_headers.isEmpty()) {
                JSONObject ext_headers_ = params.getJSONObject("ext_headers");
                if (ext_headers_ == null) {
                    ext_headers_ = new JSONObject();
                }
                // putAll lets these headers overwrite same-named keys already in the request's
                // ext_headers, while the request's other keys are kept.
                ext_headers_.putAll(ext_headers);
                params.put("ext_headers", ext_headers_);
            }

            // In dev mode the request is parsed and re-serialized even when no header was added.
            super.send(wvCallBackContext, params.toJSONString());
        } else {
            super.send(wvCallBackContext, requestJson);
        }

    }

}
