/*
 * Picks the Orange environment from EnvUtils.isPreEnv (PREPARE when true, ONLINE otherwise), logs
 * it, and passes it with the fixed namespace list to OrangeInitUtils.init.
 */
package com.briretec.inspect.orange;

import com.briretec.inspect.utils.EnvUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.orange.OConstant;

public class OrangeInitHelper {

    /**
     * Namespace names passed through OrangeInitUtils.init to JKOrangeConfigCenterUtil.init; a
     * group is added here by appending its name.
     */
    private final static String[] initGroups = new String[]{"selvodor_url_config", "url_white_list", "selvodor_webconfig",
            "android_emas_publish","secaop_orange_namespace","pdl_orange_namespace"};

    public static void init() {
        OConstant.ENV env;
        if (EnvUtils.isPreEnv()) {
            env = OConstant.ENV.PREPARE;
        } else {
            env = OConstant.ENV.ONLINE;
        }
        AHLog.Logi("OrangeInitHelper", "orange use env: " + env.toString());
        OrangeInitUtils.init(env, initGroups);
    }
}
