/*
 * Maps one key to its value from PlatformInnerAPI app info, DeviceInfo device data or fixed
 * strings, and UCParamExpander.getUcParamValue calls it when the Interceptor does not claim the
 * key.
 */
package com.uc.platform.base.ucparam;

import android.content.Context;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.uc.platform.base.PlatformInnerAPI;
import com.uc.platform.base.util.DeviceInfo;
import com.uc.platform.base.util.EncryptHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UCParamUtil {
    public static String getUCParam(Context context, String key) throws Throwable {
        String value;
        // Fourteen keys have a case here. Any other key, such as ch or gp, falls to default and
        // gets "", so its value can only come from the Interceptor.
        switch (key) {
            case UCParamExpander.UCPARAM_KEY_PF:
                value = PlatformInnerAPI.apkInfo().getAppPfid();
                break;
            case UCParamExpander.UCPARAM_KEY_VE:
                value = PlatformInnerAPI.apkInfo().getAppVersionName();
                break;
            case UCParamExpander.UCPARAM_KEY_PI:
                value = DeviceInfo.getScreenResolution(context);
                break;
            case UCParamExpander.UCPARAM_KEY_SS:
                value = DeviceInfo.getLogicalScreenResolution(context);
                break;
            case UCParamExpander.UCPARAM_KEY_NT:
                int networkTypeInt = DeviceInfo.getCurrAccessPointType(context);
                // The access-point type is an int and is sent as its decimal text.
                value = String.valueOf(networkTypeInt);
                break;
            case UCParamExpander.UCPARAM_KEY_OS:
                value = "android";
                break;
            case UCParamExpander.UCPARAM_KEY_BD:
                value = DeviceInfo.getBrand();
                break;
            case UCParamExpander.UCPARAM_KEY_MI:
                // The model is URL-encoded so that spaces or symbols cannot break the query; for
                // example, "Pixel 7" becomes "Pixel+7".
                value = urlEncode(Build.getMODEL());
                break;
            case UCParamExpander.UCPARAM_KEY_SV:
                value = PlatformInnerAPI.apkInfo().getAppSubversion();
                break;
            case UCParamExpander.UCPARAM_KEY_PR:
                value = PlatformInnerAPI.apkInfo().getAppPrd();
                break;
            case UCParamExpander.UCPARAM_KEY_LA:
                // 语言参数
                value = "chinese";
                break;
            case UCParamExpander.UCPARAM_KEY_ME:
                // IMEI and IMSI go through EncryptHelper.encryptAndUrlEncode rather than being
                // sent as read.
                value = EncryptHelper.encryptAndUrlEncode(DeviceInfo.getImei(context));
                break;
            case UCParamExpander.UCPARAM_KEY_MS:
                value = EncryptHelper.encryptAndUrlEncode(DeviceInfo.getImsi(context));
                break;
            case UCParamExpander.UCPARAM_KEY_FR:
                // 系统来源
                value = "android";
                break;
            default:
                value = "";
                break;
        }
        return value;
    }

    /**
     * 对url字符串进行urlencode
     */
    private static String urlEncode(String url) {
        // Java always supports UTF-8, so the empty fallback stays unless encoding throws.
        // URLEncoder applies form encoding, which turns spaces into "+".
        String urlStr = "";
        try {
            urlStr = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return urlStr;
    }
}
