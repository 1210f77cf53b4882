/*
 * Defines the contract through which the PHA core reports monitoring data, together with the
 * string keys its callers pass in. Alarm points are reported either as a success or as a failure
 * with an error code and message. Numeric totals go through reportCount, and grouped metrics go
 * through reportMeasure as a map of string dimensions beside a map of double measures. reportStage
 * takes a stage name, parameters, a relative long value and a Fragment. The interface holds no
 * state, and what each report does is left to the implementing class.
 */
package com.taobao.pha.core.monitor;

import androidx.fragment.app.Fragment;

import java.util.Map;

public interface IMonitorHandler {

    /**
     * 监控维度点
     */
    String PHA_MONITOR_DIMENSION_PAGE_URL = "currentPageUrl";
    String PHA_MONITOR_DIMENSION_MANIFEST_URL = "manifestUrl";
    String PHA_MONITOR_DIMENSION_PRELOAD_URL = "preloadUrl";
    String PHA_MONITOR_DIMENSION_VALUES = "values";
    String PHA_MONITOR_DIMENSION_ERROR_CODE = "errorCode";
    String PHA_MONITOR_DIMENSION_ERROR_MSG = "errorMsg";
    String PHA_MONITOR_DIMENSION_IS_FRAGMENT = "isFragment";
    String PHA_MONITOR_DIMENSION_IS_MANIFEST = "isManifest";
    String PHA_MONITOR_DIMENSION_IS_HIT = "isPreloadHit";
    String PHA_MONITOR_DATA_PREFETCH_COUNT = "dataPrefetchCount";
    String PHA_MONITOR_DATA_PREFETCH_SUCCESS_COUNT = "dataPrefetchSuccessCount";
    String PHA_MONITOR_DATA_PREFETCH_FAIL_COUNT = "dataPrefetchFailCount";

    /**
     * The single module name for the module argument of the report methods.
     */
    String PHA_MONITOR_MODULE = "PHA";

    /**
     * 需要上报的关键节点
     */
    String PHA_MONITOR_MODULE_POINT_ALARM = "alarm";
    String PHA_MONITOR_MODULE_POINT_LAUNCH = "launch";
    String PHA_MONITOR_MODULE_POINT_JS_API  = "jsapi";
    String PHA_MONITOR_MODULE_POINT_WORKER_JS  = "workerjs";
    String PHA_MONITOR_MODULE_POINT_BUILT_IN_LIBRARY = "builtInLibrary";
    String PHA_MONITOR_MODULE_POINT_PACKAGE_RESOURCE = "packageResource";
    /**
     * Same string, offlineResource, as PHA_MONITOR_MEASURE_OFFLINE_RESOURCE, so a receiver cannot
     * tell the point from the measure by its value alone.
     */
    String PHA_MONITOR_MODULE_POINT_OFFLINE_RESOURCE = "offlineResource";
    String PHA_MONITOR_MODULE_POINT_PRERENDER_WEBVIEW = "prerenderWebView";
    String PHA_MONITOR_MODULE_POINT_PREFETCH_DATA = "prefetchData";
    String PHA_MONITOR_MODULE_POINT_GET_PREFETCHED_DATA = "getPrefetchedData";
    String PHA_MONITOR_MODULE_POINT_INIT_TEMPLATE = "initTemplate";
    String PHA_MONITOR_MODULE_POINT_LOAD_APPWORKER = "loadAppWorker";
    String PHA_MONITOR_MODULE_POINT_LOAD_SUB_PAGE = "loadSubPage";
    String PHA_MONITOR_MODULE_POINT_MANIFEST_REQUEST = "manifestRequest";

    String PHA_MONITOR_MODULE_POINT_PERFORMANCE = "performance";
    /**
     * The value is tab_frame, not measure; receivers see only this string, so match on the value.
     */
    String PHA_MONITOR_MODULE_POINT_MEASURE = "tab_frame";
    String PHA_MONITOR_MODULE_POINT_WHITE_SCREEN = "whiteScreen";
    String PHA_MONITOR_MODULE_POINT_UCT2 = "uct2";

    /**
     * 性能指标名
     */
    String PHA_MONITOR_MEASURE_STATUS = "status";
    String PHA_MONITOR_MEASURE_TEMPLATE = "template";
    String PHA_MONITOR_MEASURE_CONTAINER_TYPE = "containerType";
    String PHA_MONITOR_MEASURE_MANIFEST_CACHE_TYPE = "manifestCacheType";

    String PHA_MONITOR_MEASURE_FIRST_NAV_START = "firstPageNavigationStart";
    String PHA_MONITOR_MEASURE_PRELOAD_START = "preloadStart";
    String PHA_MONITOR_MEASURE_PAGE_CREATE_START = "pageCreateStart";
    String PHA_MONITOR_MEASURE_PAGE_NAVIGATION_START = "pageNavigationStart";
    String PHA_MONITOR_MEASURE_PAGE_NAVIGATION_START_UTC = "pageNavigationStartUTC";
    String PHA_MONITOR_MEASURE_PAGE_LOAD_REQUEST_START = "pageLoadRequestStart";
    String PHA_MONITOR_MEASURE_PAGE_RENDER_FINISHED = "pageRenderFinished";
    String PHA_MONITOR_MEASURE_PRELOAD_PAGE_START_LOAD = "preloadPageStartLoad";
    String PHA_MONITOR_MEASURE_PRELOAD_PAGE_FINISHED_LOAD = "preloadPageFinishedLoad";
    String PHA_MONITOR_MEASURE_OFFLINE_RESOURCE = "offlineResource";

    String PHA_MONITOR_MEASURE_FSP = "fsp";

    String PHA_MONITOR_MEASURE_CREATE_PHA_WORKER_START = "createPHAWorkerStart";
    String PHA_MONITOR_MEASURE_CREATE_PHA_WORKER_END = "createPHAWorkerEnd";
    String PHA_MONITOR_MEASURE_WORKER_DOWNLOAD_START = "workerDownloadStart";
    String PHA_MONITOR_MEASURE_WORKER_DOWNLOAD_END = "workerDownloadEnd";
    String PHA_MONITOR_MEASURE_WORKER_EVALUATE_START = "workerEvaluateStart";
    String PHA_MONITOR_MEASURE_WORKER_EVALUATE_END = "workerEvaluateEnd";
    String PHA_MONITOR_MEASURE_WORKER_JS_GET_TYPE = "workerJSGetType";
    String PHA_MONITOR_MEASURE_MANIFEST_START_LOAD = "manifestStartLoad";
    String PHA_MONITOR_MEASURE_MANIFEST_FINISHED_LOAD = "manifestFinishedLoad";
    String PHA_MONITOR_MEASURE_MANIFEST_PARSE_START = "manifestParseStart";
    String PHA_MONITOR_MEASURE_MANIFEST_PARSE_END = "manifestParseEnd";

    /**
     * Reports that an alarm point succeeded for the given manifest URL; reportAlarmFail is the
     * failure counterpart for the same module and point.
     */
    void reportAlarmSuccess(String module, String point, String manifestUrl);

    /**
     * Failure counterpart of reportAlarmSuccess, carrying the error code and message as strings.
     */
    void reportAlarmFail(String module, String point, String errorCode, String errorMsg, String manifestUrl);

    /**
     * Reports one named count as a double; a key such as PHA_MONITOR_DATA_PREFETCH_COUNT can serve
     * as countName.
     */
    void reportCount(String module, String point, String countName, double value);

    /**
     * Takes two separate maps: string dimensions that describe the report, and double measures
     * keyed by names like those above.
     */
    void reportMeasure(String module, String point, Map<String, String> dimension, Map<String, Double> measure);

    /**
     * Unlike the other methods, it takes no module or point; it takes a stage name, a long
     * relative value and the Fragment the stage concerns.
     */
    void reportStage(String stage, Map<String, Object> param, long relative, Fragment fragment);
}
