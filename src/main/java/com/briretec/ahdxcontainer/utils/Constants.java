/*
 * Groups the constants the container uses: layout type names, data-provider and load-more states,
 * result codes, extension keys, title-bar modes and float-window settings. Most are mutable public
 * static fields rather than final ones, so any assignment changes the value for every reader. The
 * float-window section also builds two gravity maps that split each position name into a vertical
 * part and a horizontal part, which DXCFloatWindowUtils reads.
 */
package com.briretec.ahdxcontainer.utils;

import android.view.Gravity;

import java.util.HashMap;
import java.util.Map;

/**
 * 布局常量
 */
public class Constants {

    public static class ContainerType {
        public static String LINEAR = "linear";
        public static String NESTED = "nested";

        public static String NESTED2 = "nested2";
        public static String NESTED_PARENT = "nestedParent";
        public static String WATERFALL = "waterfall";
    }

    public static class WaterFall {
        /**
         * Without initializers these four start at 0 and stay there unless code assigns them.
         */
        public static int DEFAULT_VGAP_DP;
        public static int DEFAULT_HGAP_DP;
        public static int DEFAULT_PADING_LEFT_DP;
        public static int DEFAULT_PADING_RIGHT_DP;
        public static int DEFAULT_PADING_TOP_DP = 0;
        public static int DEFAULT_PADING_BOTTOM_DP = 0;
        public static int DEFAULT_COLUMN_COUNT = 2;
    }

    public static class DataProviderStatus {
        public static String STATUS_INIT = "init";
        public static String STATUS_REFRESH = "refresh";
        public static String STATUS_SLIENT_REFRESH = "slientRefresh";
        public static String STATUS_LOADMORE = "loadmore";
        public static String STATUS_CACHE = "cacheData";
    }

    public static class LayoutResultCode {
        /**
         * The two failure codes are distinct values, 300 and 301, so callers can tell which
         * failure occurred by comparing against each.
         */
        public static int RESULT_SUCCESS = 200;
        public static int RESULT_FAILED_NET_WORK_ERROR = 300;
        public static int RESULT_FAILED_DATA_INVALID = 301;
    }

    public static class LoadMoreStatus {
        public static String STATUS_COMPLETE = "loadMoreComplete";
        public static String STATUS_ERROR = "loadMoreError";
        public static String STATUS_NO_MORE = "noMore";
        public static String STATUS_DO_LOADMORE = "doLoadMore";
    }


    public static class ExtensionsKey {
        public static final String KEY_ISTABFIXED = "isTabFixed";
        public static final String KEY_ISTABLAYOUT = "isTabLayout";
        public static final String KEY_SHOWBARMODE = "showBarMode";
    }

    public static class ShowTitlebarMode {
        public static final int MODE_FIXED = 0;
        public static final int MODE_WITH_SLIDING = 1;
        public static final int MODE_ALPHA_IN = 2;
        public static final int MODE_FIXED_WITH_PULL = 3;
    }

    public static class FloatWindowKey {
        /**
         * Keys read from an item's extensions. DXCFloatWindowUtils reads the gravity key and the
         * four margin keys, parsing the margins as int dp counts.
         */
        public static final String KEY_GRAVIRY = "gravity";
        public static final String KEY_SHOWMODE = "showMode";

        public static final String KEY_MARGIN_LEFT = "marginLeft";
        public static final String KEY_MARGIN_RIGHT = "marginRight";
        public static final String KEY_MARGIN_TOP = "androidMarginTop";
        public static final String KEY_MARGIN_BOTTOM = "androidMarginBottom";
        //for scrollinout
        public static final String KEY_SCOLLIN_OUT_DELTA = "scrollInOutDelta";


        /**
         * Each of these six names is a key in both maps below.
         */
        public static final String GRAVIRY_RIGHTBOTTOM = "rightBottom";
        public static final String GRAVIRY_LEFTBOTTOM = "leftBottom";
        public static final String GRAVIRY_BOTTOMCENTER = "bottomCenter";
        public static final String GRAVIRY_RIGHTTOP = "rightTop";
        public static final String GRAVIRY_LEFTTOP = "leftTop";
        public static final String GRAVIRY_TOPCENTER = "topCenter";

        /**
         * Vertical part only: every bottom name maps to Gravity.BOTTOM and every top name to
         * Gravity.TOP. For example, "rightBottom" gives BOTTOM here and RIGHT in
         * CHILD_GRAVITY_MAP. DXCFloatWindowUtils applies this map to the full-width card.
         */
        public static final Map<String, Integer> LAYOUT_GRAVITY_MAP = new HashMap();
        static {
            LAYOUT_GRAVITY_MAP.put(GRAVIRY_LEFTBOTTOM, Gravity.BOTTOM);
            LAYOUT_GRAVITY_MAP.put(GRAVIRY_RIGHTBOTTOM, Gravity.BOTTOM);
            LAYOUT_GRAVITY_MAP.put(GRAVIRY_BOTTOMCENTER, Gravity.BOTTOM);
            LAYOUT_GRAVITY_MAP.put(GRAVIRY_LEFTTOP, Gravity.TOP);
            LAYOUT_GRAVITY_MAP.put(GRAVIRY_RIGHTTOP, Gravity.TOP);
            LAYOUT_GRAVITY_MAP.put(GRAVIRY_TOPCENTER, Gravity.TOP);
        }


        /**
         * Horizontal part only; the two center names map to CENTER_HORIZONTAL, for which
         * DXCFloatWindowUtils sets no side margin.
         */
        public static final Map<String, Integer> CHILD_GRAVITY_MAP = new HashMap();
        static {
            CHILD_GRAVITY_MAP.put(GRAVIRY_LEFTBOTTOM, Gravity.LEFT);
            CHILD_GRAVITY_MAP.put(GRAVIRY_RIGHTBOTTOM, Gravity.RIGHT);
            CHILD_GRAVITY_MAP.put(GRAVIRY_LEFTTOP, Gravity.LEFT);
            CHILD_GRAVITY_MAP.put(GRAVIRY_RIGHTTOP, Gravity.RIGHT);
            CHILD_GRAVITY_MAP.put(GRAVIRY_TOPCENTER, Gravity.CENTER_HORIZONTAL);
            CHILD_GRAVITY_MAP.put(GRAVIRY_BOTTOMCENTER, Gravity.CENTER_HORIZONTAL);
        }
    }

    public static class FloatWindowShowMode {
        public static final String SCROLLINOUT = "scrollInOut";

    }

    public static class SceneType {
        public static final String DEFAULT = "defaultSceneType";
    }

    /**
     * 预定义 viewtag，用于标识特殊的dx view
     */
    public static class ViewTag {
        public static final String HEADER_BOTTOM_LINE = "headerViewBottomLine";
    }
}
