/*
 * Routes source-tracking calls from static helpers to one replaceable ISourceTrack implementation
 * held in a static field. Until setSourceTrackImpl installs another implementation, the default
 * one ignores every write and returns null from every read. Most forwarding methods catch any
 * exception from the implementation, print it and return null. getAbInfo, setClickAbInfo and
 * setPageAbInfo let exceptions propagate. mapToUrlPara and pairToString are standalone formatters
 * that turn a map or a pair into key=value text.
 */
package com.briretec.sourcetrack;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.Map;

public class AHSourceTrackHelper {

    /**
     * sourceTrack的业务接入代理类
     */
    private static ISourceTrack sourceTackImpl = new ISourceTrack() {
        // Default no-op implementation: each write is discarded and each read returns null, so
        // callers must handle null results until a real implementation is installed.
        @Override
        public void addStackPageTrackInfo(String key, String value) {

        }

        @Override
        public void addStackClickTrackInfo(String key, String value) {

        }

        @Override
        public void addGlobalTrackInfo(Map<String, String> trackInfoMap) {

        }

        @Override
        public void removeStackPageTrackInfo(String key) {

        }

        @Override
        public void removeStackClickTrackInfo(String key) {

        }

        @Override
        public void removeGlobalTrackInfo(String key) {

        }

        @Nullable
        @Override
        public String getAbInfo() {
            return null;
        }

        @Override
        public void setPageAbInfo(String abInfo) {

        }

        @Override
        public void setClickAbInfo(String abInfo) {

        }

        @Override
        public String getGlobalTrackInfo() {
            return null;
        }

        @Override
        public String getGlobalTrackInfoEncode() {
            return null;
        }

        @Override
        public String getStackTrackInfo() {
            return null;
        }

        @Override
        public String getStackTrackInfoEncode() {
            return null;
        }

        @Override
        public Pair<String, String> getAbTrackPair() {
            return null;
        }

        @Override
        public Map<String, String> getTrackMap() {
            return null;
        }
    };

    /**
     * 添加全局埋点信息
     *
     * @param trackInfoMap map形式的全局业务自定义埋点数据
     */
    public static void addGlobalTrackInfo(Map<String, String> trackInfoMap) {
        try {
            // An exception from the implementation is printed and swallowed, so a tracking failure
            // does not reach the caller.
            sourceTackImpl.addGlobalTrackInfo(trackInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取AB实验的埋点信息
     */
    public static String getAbInfo() {
        // There is no try/catch here, so an exception from the implementation reaches the caller.
        return sourceTackImpl.getAbInfo();
    }

    /**
     * 获取AB实验的埋点信息，获取格式为Pair
     */
    public static Pair<String, String> getAbTrackPair() {
        try {
            return sourceTackImpl.getAbTrackPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the implementation throws, giving callers the same null the default
        // implementation returns.
        return null;
    }

    /**
     * 获取转码处理后的全局埋点信息
     */
    public static String getGlobalTrackInfoEncode() {
        try {
            return sourceTackImpl.getGlobalTrackInfoEncode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取转码处理后的栈埋点信息
     */
    public static String getStackTrackInfoEncode() {
        try {
            return sourceTackImpl.getStackTrackInfoEncode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> getTrackMap() {
        try {
            return sourceTackImpl.getTrackMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * map转url参数
     */
    public static String mapToUrlPara(final Map<String, String> paramMap) {
        // A null or empty map yields an empty string, not null.
        if (paramMap == null || paramMap.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            //排除key，value为空字符串的情况
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                // Entries whose key or value is null or empty are skipped, and order follows the
                // map's iteration order. For example, an insertion-ordered {a=1, b="", c=3} gives
                // "a=1&c=3".
                stringBuilder.append(entry.getKey() + "=" + entry.getValue());
                stringBuilder.append("&");
            }
        }
        String url = stringBuilder.toString();
        // Strips the one trailing '&' added after the last kept entry. If every entry was skipped,
        // the builder is empty and the empty string is returned.
        if (url != null && url.length() > 1 && url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String pairToString(Pair<String, String> pair){
        // Returns an empty string when the pair or either side is null or empty; otherwise ("ab",
        // "x1") becomes "ab=x1".
        if(pair == null || TextUtils.isEmpty(pair.first) || TextUtils.isEmpty(pair.second)){
            return "";
        }
        return pair.first +'=' + pair.second;
    }


    /**
     * 设置点击的AB信息
     */
    public static void setClickAbInfo(String abInfo) {
        // Not wrapped in try/catch, so an exception from the implementation reaches the caller.
        sourceTackImpl.setClickAbInfo(abInfo);
    }

    /**
     * 设置页面的AB信息
     */
    public static void setPageAbInfo(String abInfo) {
        sourceTackImpl.setPageAbInfo(abInfo);
    }
    //设置sourcetrack的实现类
    public static void setSourceTrackImpl(ISourceTrack impl) {
        // A null argument is ignored and the current implementation is kept, so the field is never
        // null.
        if (impl == null) {
            return;
        }
        sourceTackImpl = impl;
    }
}
