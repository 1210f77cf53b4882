/*
 * Shared string keys and values for the dialog routing code: dialog types, bundle keys for DX data
 * and template info, dialog appearance keys, and route parameter keys. RouteKey.KEY_LIST collects
 * a subset of the route keys in a fixed order. A static initializer fills it once, when RouteKey
 * is first loaded.
 */
package com.briretec.dinamicX.common;

import java.util.ArrayList;
import java.util.List;

public class AHDXConstants {
    /**
     * These values are matched exactly against the dialogType bundle entry to pick the DX or image
     * dialog.
     */
    public static final String TYPE_DX = "DX";
    public static final String TYPE_IMGS = "IMGS";

    /**
     * AHDialogActivity reads this key as a string and replaces it with the parsed JSONObject,
     * which AHDXDialogFragment then reads with getSerializable.
     */
    public static final String DX_JSON_DATA = "dxJSONData";
    /**
     * All three template keys must be non-empty for AHDXDialogFragment to build container data
     * from them.
     */
    public static final String DX_TEMPLATE_NAME = "dxTemplateName";
    public static final String DX_TEMPLATE_VERSION = "dxTemplateVersion";
    public static final String DX_TEMPLATE_URL = "dxTemplateUrl";

    /**
     * These appearance keys are parsed into the dialog Config and are also excluded from forwarded
     * mtop params.
     */
    public static final String KEY_BG_COLOR = "contentBgColor";
    public static final String KEY_MAX_HEIGHT_PERCENT = "maxHeightPercent";
    public static final String KEY_ALPHA = "bgAlpha";
    public static final String KEY_GRAVITY = "gravity";
    public static final String KEY_OUT_CANCELABLE = "outCancelable";
    public static final String KEY_TYPE = "dialogType";

    /**
     * A successful mtop response is put under this key so the fragment uses it instead of
     * requesting again.
     */
    public static final String DX_MTOP_RESPONSE_DATA = "dxMtopResponseData";
    // 图片数据
    public static final String IMG_DATA = "imgData";


    /**
     * 容器顶部导航栏状态是否隐藏, 1是隐藏，0是显示
     */
    public static class HideTopbarStatus{
        /**
         * Compared as strings, so only "1" and "0" match.
         */
        public static final String HIDE = "1";
        public static final String SHOW = "0";
    }


    /**
     * 路由参数key
     */
    public static class RouteKey{
        public static final String KEY_ORIGINURI = "originUri";
        public static final String KEY_SCENETYPE = "sceneType";
        public static final String KEY_MTOP_USEAUTH = "mtopUseAuth";
        public static final String KEY_MTOP_NAME = "mtopName";
        public static final String KEY_MTOP_VERSION = "mtopVersion";
        public static final String KEY_MTOP_PARAMS = "mtopParams";
        // 透传的标题
        public static final String KEY_TITLE = "title";
        public static final String KEY_SPM = "spm";
        public static final String KEY_EVCT = "evct";
        public static final String KEY_DX_SPM = "dxSpm";
        public static final String KEY_DX_EVCT = "dxEvct";
        public static final String KEY_ENABLETITLEBACK = "enableTitleBack";
        public static final String KEY_HIDETOPBAR= "hideTopBar";
        /**
         * 控制容器是否能够垂直方向滚动
         */
        public static final String KEY_CAN_SCRLL_VER= "canScrollVer";
        /**
         * 级联mtop的名字
         */
        public static final String KEY_CHILD_MTOP_NAME= "childMtopName";
        /**
         * 级联mtop的版本
         */
        public static final String KEY_CHILD_MTOP_VERSION= "childMtopVersion";
        /**
         * 级联mtop的sceneType
         */
        public static final String KEY_CHILD_SCENETYPE= "childSceneType";

        /**
         * Holds 14 keys in insertion order; KEY_CAN_SCRLL_VER, KEY_DX_SPM and KEY_DX_EVCT are not
         * included.
         */
        public static final List<String> KEY_LIST = new ArrayList<>();
        static {
            // Runs once when RouteKey is initialized, so the list is filled before any access
            // through RouteKey.
            KEY_LIST.add(RouteKey.KEY_SCENETYPE);
            KEY_LIST.add(RouteKey.KEY_MTOP_NAME);
            KEY_LIST.add(RouteKey.KEY_MTOP_VERSION);
            KEY_LIST.add(RouteKey.KEY_MTOP_USEAUTH);
            KEY_LIST.add(RouteKey.KEY_MTOP_PARAMS);
            KEY_LIST.add(RouteKey.KEY_TITLE);
            // 传递spm，evct
            KEY_LIST.add(RouteKey.KEY_SPM);
            KEY_LIST.add(RouteKey.KEY_EVCT);
            // 是否显示返回按钮
            KEY_LIST.add(RouteKey.KEY_ENABLETITLEBACK);
            // 是否显示顶部导航栏
            KEY_LIST.add(RouteKey.KEY_HIDETOPBAR);
            // 跳转原始路由参数
            KEY_LIST.add(RouteKey.KEY_ORIGINURI);
            // 级联请求mtop
            KEY_LIST.add(RouteKey.KEY_CHILD_MTOP_NAME);
            // The child scene type is added before the child version, so list order differs from
            // field declaration order.
            KEY_LIST.add(RouteKey.KEY_CHILD_SCENETYPE);
            KEY_LIST.add(RouteKey.KEY_CHILD_MTOP_VERSION);
        }

    }
}
