/*
 * Builds dot-separated SPM strings that start with the a-segment SPM_A, and passes a finished
 * spm-url to the UT tracker as a property of the next page. The two create methods only format
 * text, and updateNextPageSpm is the one step with an effect outside this class.
 */
package com.taobao.selvodor.statistics;

import android.text.TextUtils;

import com.taobao.diandian.util.AHLog;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 新版spm util,包含a段
 */
public class JKSpmUtil {

    /**
     * Public and not final, so reassigning it changes the prefix of every string built afterwards.
     */
    public static  String SPM_A="a2jk0e";

    public static String createSpmCnt(String cnt){
        if (TextUtils.isEmpty(cnt)){
            return null;
        }
        StringBuffer spm=new StringBuffer();
        // For example, cnt "home" gives "a2jk0e.home.0.0", because the c and d parts are fixed at
        // 0.
        spm.append(SPM_A).append(".").append(cnt).append(".").append("0").append(".").append("0");
        return spm.toString();
    }

    public static String createSpmUrl(String spmb,String spmc,String spmd){
        StringBuffer spmurl=new StringBuffer();
        // An empty or null b or c part becomes 0, but spmd is appended as given, so a null spmd
        // gives the text "null". For example, (null, "list", "3") gives "a2jk0e.0.list.3".
        spmurl.append(SPM_A).append(".").append(TextUtils.isEmpty(spmb)?0:spmb).
                append(".").append(TextUtils.isEmpty(spmc)?0:spmc).append(".").append(spmd);
        return spmurl.toString();
    }

    public static void updateNextPageSpm(String spmurl){
        if (TextUtils.isEmpty(spmurl)){
            AHLog.Logd("BaseActivity.SPM","updateNextPageSpm: spm-url empty");
            return;
        }
        AHLog.Logi("BaseActivity.SPM","updateNextPageSpm: spm-url:"+spmurl);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("spm-url", spmurl);
        // The property is attached to the next page the tracker records, so the call has to come
        // before that page is opened.
        UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);
    }
}
