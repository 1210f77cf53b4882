/*
 * Helpers for trace logging. It builds the encoded common-args header sent with every MTOP upload,
 * an environment description string, and a short process name. The header and the name are worked
 * out once per process and cached in statics.
 */
package com.briretec.client.tracelog;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.briretec.client.global.PageStack;
import com.briretec.client.system.ProcessUtil;
import com.briretec.client.uitils.EncodeUtil;
import com.taobao.selvodor.GlobalConfig;
import com.ut.mini.UTAnalytics;

import java.util.HashSet;
import java.util.Set;

public class TraceLogUtil {

    private static String sCommonInfo;

    private static String sCurrentProcessName;

    /**
     * A HashSet, so the order of pairs in the args string follows its iteration order, not the
     * order the keys were added.
     */
    private static Set<String> commonArgsKeys = new HashSet<>();

    static {
        commonArgsKeys.add("bseq");
        commonArgsKeys.add("sver");
        commonArgsKeys.add("biz_env");
        commonArgsKeys.add("patch");
        commonArgsKeys.add("ucuid");
        commonArgsKeys.add("lo_di");
    }

    /**
     * 只生成一次并缓存，之后修改全局参数不再生效
     */
    public static String getEncodedCommonInfo() {
        // Before UT is initialized this returns an empty string and tries again on the next call;
        // once built, the value never changes.
        if (sCommonInfo == null && UTAnalytics.getInstance().isInit()) {
            JSONObject commonMap = new JSONObject();
            StringBuffer buffer = new StringBuffer();
            if (UTAnalytics.getInstance().isInit()) {
                boolean isFirst = true;
                for (String c : commonArgsKeys) {
                    String value = UTAnalytics.getInstance().getDefaultTracker().getGlobalProperty(c);
                    // Keys with no value, or an empty one, are left out, so only set keys appear,
                    // for example "sver=X,patch=Y".
                    if (!TextUtils.isEmpty(value)) {
                        if (!isFirst) {
                            buffer.append(",");
                        }
                        buffer.append(c);
                        buffer.append("=");
                        buffer.append(value);
                        isFirst = false;
                    }
                }
            }
            commonMap.put("args", buffer.toString());
            // The encoded text is the JSON object {"args": "<pairs>"}.
            sCommonInfo = EncodeUtil.safeBase64Encode2String(commonMap.toJSONString());
        }
        return sCommonInfo == null ? "" : sCommonInfo;
    }

    /**
     * 记录前后台、进程、线程及当前页面
     */
    public static String generateEnvInfo() {
        // Produces for example "front:1;process:main;pid:<pid>;tid:<tid>;main:1;page:<Activity>";
        // the page part appears only when there is a top activity.
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("front:");
            buffer.append(PageStack.getInstance().isAppOnForeground() ? "1" : "0");
            buffer.append(";process:");
            buffer.append(processName());
            buffer.append(";pid:");
            buffer.append(android.os.Process.myPid());
            buffer.append(";tid:");
            buffer.append(Thread.currentThread().getId());
            buffer.append(";main:");
            buffer.append(Thread.currentThread() == Looper.getMainLooper().getThread() ? "1" : "0");
            Activity activity = PageStack.getInstance().getTopActivity();
            if (activity != null) {
                buffer.append(";page:");
                buffer.append(activity.getClass().getSimpleName());
            }
        }catch (Exception e){
            // On error the message is appended to whatever was built so far, so the string may be
            // partial.
            buffer.append(e.getMessage());
        }
        return buffer.toString();
    }

    /**
     * 当前进程的名字
     */
    public static String processName() {
        // A name such as "pkg:channel" becomes "channel", and one without ':' becomes "main"; an
        // empty name is not cached, so the lookup is tried again.
        if (TextUtils.isEmpty(sCurrentProcessName)) {
            sCurrentProcessName = ProcessUtil.getCurrProcessName(GlobalConfig.getApplication());
            if (!TextUtils.isEmpty(sCurrentProcessName)) {
                String[] splits = sCurrentProcessName.split(":");
                if (splits.length > 1) {
                    sCurrentProcessName = splits[1];
                } else {
                    sCurrentProcessName = "main";
                }
            }
        }
        return sCurrentProcessName;
    }

    /**
     * 替换需要上报的全局参数key
     */
    public static void resetCommonArgsKeys(Set<String> argsKeys) {
        // A null argument is ignored. The set passed in is used as it is, and it affects the args
        // only if the common info has not been built yet.
        if (argsKeys != null) {
            commonArgsKeys = argsKeys;
        }
    }
}
