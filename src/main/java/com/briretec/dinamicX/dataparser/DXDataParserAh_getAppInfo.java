/*
 * Returns one piece of app or device information chosen by the string in the first argument. Any
 * unknown, missing or non-string selector gives an empty string.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.api.IAHDxAppInfo;
import com.briretec.dinamicX.utils.AHDxUtils;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;
import com.ut.device.UTDevice;

/**
 * 基础数据源，存放常用数据，方便接口使用
 *
 */
public class DXDataParserAh_getAppInfo extends DXAbsDinamicDataParser {

    public static final long DX_PARSER_AH_GETAPPINFO = 3716359291440606754L;

    private static final String TAG = "ah_getAppInfo";

    private static final String APP_ENV = "appEnv";
    private static final String APP_KEY = "appKey";
    private static final String APP_VERSION = "appVersion";
    private static final String UTDID = "utdid";
    private static final String UUID = "uuid";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {

        // Bad input gives "" rather than null.
        if (args == null || args.length == 0) return "";
        Object typeObj = args[0];
        if (!(typeObj instanceof String)) return "";
        String type = typeObj.toString();
        switch (type) {
            case UUID:
                // A fresh random UUID on every call, not a stored identifier.
                return java.util.UUID.randomUUID().toString();
            case APP_KEY:
                return GlobalConfig.getAppKey();
            case APP_ENV: {
                IAHDxAppInfo appInfo = AlihDinamicXManager.getInstance().getAppInfo();
                if (appInfo != null) {
                    return appInfo.getAppEnv();
                }
                // Without app info the switch falls through to the final "".
                break;
            }
            case APP_VERSION: {
                return AHDxUtils.getAppVersionName(AlihDinamicXManager.getInstance().getApplication());
            }

            // The registered app info's utdid takes precedence, even if it returns null; UTDevice
            // is used only when no app info is registered.
            case UTDID: {
                IAHDxAppInfo appInfo = AlihDinamicXManager.getInstance().getAppInfo();
                if (appInfo != null) {
                    return appInfo.getUtdid();
                }
                return UTDevice.getUtdid(AlihDinamicXManager.getInstance().getApplication());
            }
        }
        return "";
    }
}
