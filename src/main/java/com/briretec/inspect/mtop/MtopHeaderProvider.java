/*
 * Supplies custom headers and host domains for native mtop requests, based on AppConfig.getBizEnv
 * and the "mtop_custom_headers" shared preferences. Unlike AhAicMtopWVPlugin, this class adds
 * headers with no dev-build check. It also maps an environment, given as a name or as a number, to
 * one of the domain constants.
 */
package com.briretec.inspect.mtop;

import android.content.Context;
import android.content.SharedPreferences;

import com.briretec.client.config.provider.IMtopProvider;
import com.briretec.inspect.boot.AppConfig;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.DianApiInData;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道自定义header
 */
public class MtopHeaderProvider implements IMtopProvider {
    private static final String TAG = "MtopHeaderProvider";
    /**
     * 日常域名
     */
    public static final String ALI_DOCTOR_DAILY_DOMAIN = "api-daily.example";
    /**
     * 联调域名
     */
    public static final String ALI_DOCTOR_PRE_DOMAIN = "api-pre.example";
    /**
     * 预发域名
     */
    public static final String ALI_DOCTOR_PRE2_DOMAIN = "api-pre.example";
    /**
     * 正式域名
     */
    public static final String ALI_DOCTOR_ONLINE_DOMAIN = "api-online.example";


    /**
     * Names the shared preferences file whose string entries are sent as extra headers.
     * AhAicMtopWVPlugin reads the same file by its literal name, so renaming it only here would
     * split the two.
     */
    public static final String MTOP_HEADER_PREFERENCES = "mtop_custom_headers";

    @Override
    public Map<String, String> getCustomHeaders(DianApiInData dianApiInData) {
        Map<String, String> ext_headers = new HashMap<>();
        // Preference entries are applied after ah-tag and path, so a stored key with either name
        // overrides these defaults. Non-string values are skipped.
        ext_headers.put("ah-tag","native");
        if("pre_dev".equals(AppConfig.getBizEnv())){// 联调环境
            ext_headers.put("path","health_pre1");
        }
        SharedPreferences sharedPreferences = GlobalConfig.getApplication().getSharedPreferences(MTOP_HEADER_PREFERENCES, Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                ext_headers.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return ext_headers;
    }

    @Override
    public String getCustomDomain(DianApiInData dianApiInData) {
        AHLog.Logd(TAG, "getBizEnv"+AppConfig.getBizEnv());
        // "daily" maps to the daily domain, and "pre" and "pre_dev" map to the pre domain. Any
        // other value falls back to the online domain.
        switch(AppConfig.getBizEnv()){
            case "daily":
                return ALI_DOCTOR_DAILY_DOMAIN;
            case "pre":
            case "pre_dev":
                return ALI_DOCTOR_PRE_DOMAIN;
            default:
                return ALI_DOCTOR_ONLINE_DOMAIN;
        }
    }

    @Override
    public String getEnvDomain(int bizEnv) {
        //0- 日常\1-预发\2-线上
        AHLog.Logd(TAG, "getEnvDomain:"+bizEnv);
        // 0 gives the daily domain, and any value other than 0 or 1 gives the online domain. For
        // 1, the domain depends on whether the stored environment is "pre_dev"; both branches
        // return, so case 1 never falls through.
        switch(bizEnv){
            case 0:
                return ALI_DOCTOR_DAILY_DOMAIN;
            case 1:
                if("pre_dev".equals(AppConfig.getBizEnv())){
                    return ALI_DOCTOR_PRE_DOMAIN;
                }else{
                    return ALI_DOCTOR_PRE2_DOMAIN;
                }
        }
        return ALI_DOCTOR_ONLINE_DOMAIN;
    }
}
