package com.briretec.flutter.api;

import java.util.Map;

/**
 * 埋点接口。
 */
public interface TrackProvider {
    /**
     * Every event carries a page name, a category, a label and string params. Only exposure, click
     * and page-appear events also take an spm.
     */
    void trackCustom(String pageName, String eventName, String eventCategory, String label, Map<String, String> params);
    void trackExposure(String pageName, String spm, String eventName, String eventCategory, String label, Map<String, String> params);
    void trackClicked(String pageName, String spm, String eventName, String eventCategory, String label, Map<String, String> params);
    void trackPageAppear(String pageName, String spm, String eventCategory, String label, Map<String, String> params);
}
