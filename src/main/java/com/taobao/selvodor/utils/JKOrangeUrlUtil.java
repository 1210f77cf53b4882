package com.taobao.selvodor.utils;

/**
 * Orange下发的统一化配置类
 * 与orange侧需统一
 */
public class JKOrangeUrlUtil {

    private static final String TAG = "JKOrangeUrlUtil";

    /**URL配置所在的group*/
    private static final String URL_MAP_GROUP_NAME = "selvodor_url_config";

    /**
     * Lazy double-checked singleton. It holds no state of its own.
     */
    public static JKOrangeUrlUtil getInstance() {
        if (instance == null) {
            synchronized (JKOrangeUrlUtil.class) {
                if (instance == null) {
                    instance = new JKOrangeUrlUtil();
                }
            }
        }
        return instance;
    }

    private static volatile JKOrangeUrlUtil instance;

    /**
     * Looks up the key in the selvodor_url_config group, so it returns "" rather than null when the
     * key is missing both remotely and locally.
     */
    public String getUrl(String key){
        return JKOrangeConfigCenterUtil.getInstance().getConfig(URL_MAP_GROUP_NAME, key);
    }
}
