/*
 * Shared string keys, event names, numeric codes and an HTML page template for the PHA container,
 * exposed as static constants so other classes refer to them by name. For example, the page type
 * strings here are the values PHAAdapter's page view factory passes to DefaultPageView. The
 * numeric groups are separate code spaces, and several have gaps or an out-of-order listing, so
 * code should compare them against these constants rather than infer meaning from their values.
 */
package com.taobao.pha.core;

public class PHAConstants {

    public static final String PHA_SCHEME_TAB = "phatab";
    public static final String PHA_CATEGORY = "com.taobao.intent.category.pha";
    public static final String PHA_PHA_APPEAR_EVENT = "phaappear";
    public static final String PHA_APP_APPEAR_EVENT = "appappear";
    public static final String PHA_APP_DISAPPEAR_EVENT = "appdisappear";
    public static final String PHA_PAGE_APPEAR_EVENT = "pageappear";
    public static final String PHA_PHA_DISAPPEAR_EVENT = "phadisappear";
    public static final String PHA_PAGE_DISAPPEAR_EVENT = "pagedisappear";
    public static final String PHA_SWIPER_SCROLL_EVENT = "swiperscroll";
    public static final String PHA_PAGE_SCROLL_EVENT = "pagescroll";
    public static final String PHA_MENUITEM_CLICK_EVENT = "menuitemclick";
    public static final String PHA_SWIPER_CHANGE_EVENT = "swiperchange";

    public static final String PHA_FRAGMENT_URI = "pha_fragment_uri";
    public static final String PHA_FRAGMENT_START_TIME_UTC = "pha_fragment_start_time";
    /*
     * PHA容器中Page的类型
     *   main - 普通页面
     *   tab - Tab页面
     *   header - Tab的顶部Header
     */
    public static final String PHA_PAGE_TYPE_MAIN = "main";
    /**
     * PHAAdapter's wrapped page view factory selects tab for a TabBarModel and header for a
     * TabHeaderModel, and falls back to main for every other model.
     */
    public static final String PHA_PAGE_TYPE_TAB = "tab";
    public static final String PHA_PAGE_TYPE_HEADER = "header";

    public static final String PHA_MANIFEST_URL = "manifestUrl";

    /*
     * 是否开启强制使用PHA能力的渲染
     */
    public static final String PHA_ENABLE_PHA_MANIFEST = "pha_enable_manifest";
    /*
     * 是否开启Manifest预推送
     */
    @SuppressWarnings("unused")
    public static final String PHA_ENABLE_MANIFEST_PRESET = "pha_enable_manifest_preset";
    /*
     * 是否开启使用PHA能力的渲染
     */
    public static final String PHA_CONTAINER_ENABLE_PHA = "pha";
    public static final String PHA_CONTAINER_ENABLE_PHA_MANIFEST = "pha_manifest";

    public static final String PHA_BUILT_IN_LIBRARY = "pha-built-in-library";

    /*
     * NavBar按钮的隐藏
     */
    public static final String PHA_CONTAINER_DISABLE_NAV = "disableNav";

    /*
     * 容器类型
     *   generic - 普通容器
     *   miniapp - 小程序
     */
    public static final String PHA_CONTAINER_TYPE_GENERIC = "generic";
    public static final String PHA_CONTAINER_TYPE_MINIAPP = "miniapp";

    /*
     * 启动参数自定义资料预置
     */
    public static final String PHA_MANIFEST_URL_HASHCODE = "manifest_uri_hashcode";
    public static final String PHA_NAV_TIMESTAMP = "pha_timestamp";
    public static final String PHA_IS_IMMERSIVE_STATUS = "status_bar_transparent";

    // PHA 内部变量以及API定义
    public static final String MODEL_KEY_PAGE_FRAME_INDEX = "key_page_frame_index";
    public static final String MODEL_KEY_PAGE_MODEL = "key_page_model";

    public static final String MODEL_KEY_PAGE_HEADER_POSITION = "key_page_header_position";
    public static final String MODEL_KEY_SWIPER_THRESHOLD = "key_swiper_threshold";

    public static final String MODEL_KEY_LOAD_SUB_PAGE = "key_load_sub_page";

    public static final String TAB_KEY_BUILD_PAGE_MANIFEST = "key_build_page_manifest";

    // TabHeader 在TabContainer相关信息
    public static final String MODEL_KEY_TAB_HEADER_MODEL = "key_tab_header_model";
    public static final String MODEL_KEY_TAB_HEADER_HEIGHT = "key_tab_header_height";
    public static final String MODEL_KEY_TAB_HEADER_PAGE_INDEX = "key_tab_header_page_index";
    public static final String MODEL_KEY_TAB_HEADER_ENABLE_SCROLL_LISTENER = "key_tab_header_enable_scroll_listener";

    /**
     * These codes skip 3, so compare against the constants rather than assuming a contiguous
     * range.
     */
    public static final int PHA_EXCEPTION_CODE_MANIFEST_DOWNLOAD_FAIL = 1;
    public static final int PHA_EXCEPTION_CODE_MANIFEST_PARSE_ERROR = 2;
    public static final int PHA_EXCEPTION_CODE_WORKER_INIT_ERROR = 4;

    /**
     * Log levels rise with severity from verbose at 1 to error at 4, so a minimum-level filter can
     * compare them numerically.
     */
    public static final int PHA_LOGGER_LEVEL_VERBOSE = 1;
    public static final int PHA_LOGGER_LEVEL_DEBUG = 2;
    public static final int PHA_LOGGER_LEVEL_WARN = 3;
    public static final int PHA_LOGGER_LEVEL_ERROR = 4;

    public static final String DEVTOOLS_NETWORK = "devTools.network";
    public static final String DEVTOOLS_PERFORMANCE = "devTools.performance";

    public static final String EVENT_LOAD_FSP = "fsp";
    public static final String EVENT_WHITE_SCREEN = "whitescreen";
    public static final String EVENT_LOAD_URL = "loadurl";
    public static final String EVENT_PAGE_START = "pagestart";
    public static final String EVENT_PAGE_LOADED = "pageloaded";
    public static final String EVENT_LOAD_FAILED = "loadfailed";

    public static final String EVENT_UC_T2 = "uct2";

    /**
     * Tab animation types run 0 to 2, with none at 0.
     */
    public static final int TAB_ANIMATION_TYPE_NONE = 0;
    public static final int TAB_ANIMATION_TYPE_ALPHA = 1;
    public static final int TAB_ANIMATION_TYPE_TRANSLATE = 2;
    public static final int DEFAULT_ANIMATION_DURATION = 500;

    // 定义子页面动画效果
    public static final int SUB_PAGE_ANIMATION_TYPE_NONE = 0;
    /**
     * Sub-page animation uses its own code space, in which translate is 1 rather than the 2 used
     * for tab animations, so the two sets must not be mixed.
     */
    public static final int SUB_PAGE_ANIMATION_TYPE_TRANSLATE = 1;

    // 定义TabBar显示位置
    public static final int TAB_VIEW_POSITION_STATIC = 1;
    /**
     * TabBar positions start at 1, so 0 is not a valid position value.
     */
    public static final int TAB_VIEW_POSITION_ABSOLUTE = 2;

    public static final int MANIFEST_CACHE_TYPE_INVALID = 0;
    /**
     * Manifest cache types are 0 for invalid and 1 for valid.
     */
    public static final int MANIFEST_CACHE_TYPE_VALID = 1;

    /*
     * worker加载方式相关定义
     */
    public static final int WORKER_FETCH_TYPE_INVALID = -1;
    /**
     * Worker fetch types are sparse (-1, 0, 2, 4, 5), and SOURCE is listed after PACKAGE despite
     * its lower value, so treat these as labels and not as an ordered scale.
     */
    public static final int WORKER_FETCH_TYPE_NETWORK = 0;
    public static final int WORKER_FETCH_TYPE_OFFLINE = 2;
    public static final int WORKER_FETCH_TYPE_PACKAGE = 5;
    public static final int WORKER_FETCH_TYPE_SOURCE = 4;

    /**
     * Minimal HTML shell with a UTF-8 charset and a viewport locked to device width at scale 1
     * with user zoom off. It also sets viewport-fit=cover so content can extend under display
     * cutouts, and holds an empty title and a single div with id root.
     */
    public static final String PHA_WEBVIEW_TEMPLATE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" />" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1," +
            "maximum-scale=1,minimum-scale=1,user-scalable=no,viewport-fit=cover\" />" +
            "<title></title></head><body><div id=\"root\"></div></body></html>";

}
