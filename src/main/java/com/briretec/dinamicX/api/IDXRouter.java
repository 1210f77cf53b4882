/*
 * Host navigation hook that opens a URL with extra string parameters; one overload also takes an
 * isPopToRoot flag.
 */
package com.briretec.dinamicX.api;

import java.util.Map;

/**
 * 描述:路由类接口
 */
public interface IDXRouter {

    /**
     * openUrl
     *
     * @param extParams 扩展参数
     */
    void openUrl(String url, Map<String, String> extParams);

    void openUrl(String url, boolean isPopToRoot, Map<String, String> extParams);

}
