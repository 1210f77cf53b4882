package com.briretec.flutter.api;

import java.util.Map;

/**
 * 埋点接口。
 */
public interface TrackProvider {
    /**
     * Every event carries a page, the tracker's args arg1 to arg3 and string params. Only exposure
     * and click events also take an spm.
     */
    void trackCustom(String page, String arg1, String arg2, String arg3, Map<String, String> params);
    void trackExposure(String page, String arg1, String arg2, String arg3, String spm, Map<String, String> params);
    void trackClicked(String page, String arg1, String arg2, String arg3, String spm, Map<String, String> params);
    void trackPageAppear(String page, String arg1, String arg2, String arg3, Map<String, String> params);
}
