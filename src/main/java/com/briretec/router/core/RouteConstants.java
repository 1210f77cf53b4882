/*
 * Shared hosts, schemes, path prefixes, route paths and query parameter names used when building
 * and matching router urls.
 */
package com.briretec.router.core;

public class RouteConstants {
    public static final String HOST_SELVODOR = "page.selvodor";
    public static final String HOST_AKDOCTOR = "page.akdoctor";

    public static final String SCHEME_SELVODOR = "selvodor";
    public static final String SCHEME_AKDOCTOR = "akdoctor";
    public static final String SCHEME_AKLINK = "aklink";

    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    /**
     * These prefixes are in the form that AHUri.parse produces for paths, with a leading '/' and
     * no trailing '/'.
     */
    public static final String PATH_FLUTTER = "/flutter";
    public static final String PATH_NATIVE = "/native";
    public static final String PATH_TINYAPP = "/tinyapp";
    /** h5页面跳转 */
    public static final String PATH_WEB = "/web";

    public static final String ROUTE_WEB = "/web/openUrl";

    public static final String LOGIN_ROUTE = "/account_route/login";
    public static final String PARAM_NEED_LOGIN = "needLogin";

    public static final String PARAM_ROUTE_URL = "originUri";
}
