/*
 * Gatekeeper for opening external URL schemes, based on a whitelist that maps each scheme to a
 * list of mode, display name and package name. getSchemeWhiteList prefers a remotely configured
 * map cached in a static field and falls back to a built-in default. checkPermission looks the
 * scheme up and then acts on its mode: it runs success at once, shows a confirmation dialog whose
 * buttons run success or failed, or runs failed. It returns null when success has run or waits on
 * the dialog, and an error code string otherwise.
 */
package com.briretec.router.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.briretec.client.config.provider.ConfigHelper;
import com.briretec.client.global.PageStack;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.router.core.AHRouter;
import com.briretec.router.core.R;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * scheme的白名单模式：具备权限控制的能力
 * <p>
 * 注意：
 * 1、alihealth的scheme的权限控制无需考虑——我们都知道自己scheme的能力
 */

public class SchemeUtil {

    /**
     * The mode is read from the first list element. Any mode other than allow or auth, including
     * refuse, ends in the failure branch.
     */
    private static final String MODE_ALLOW = "allow";
    private static final String MODE_AUTH = "auth";
    private static final String MODE_REFUSE = "refuse";

    /**
     * Shared static cache. Once filled, it is never cleared here, so configuration changes are not
     * picked up during the process lifetime.
     */
    private static final Map<String, List> orangeSchemeWhiteList = new HashMap<>();
    // scheme的默认白名单：如果orange拿不到值，就进行兜底；但是一旦orange拿到值，就不会进行兜底了（无论是不是少了）
    private static final Map<String, List> defaultSchemeWhiteList = RouteUtil.safeParseMap("{" +
            "\"tel\":[\"allow\",\"电话\",\"\"]," +
            "\"sms\":[\"allow\",\"短信\",\"\"]," +
            "\"alipays\":[\"auth\",\"支付宝\",\"com.eg.android.AlipayGphone\"]," +
            "\"taobao\":[\"auth\",\"淘宝\",\"com.taobao.taobao\"]," +
            "\"tbopen\":[\"auth\",\"淘宝\",\"com.taobao.taobao\"]," +
            "\"amapuri\":[\"auth\",\"高德地图\",\"com.autonavi.minimap\"]," +
            "\"weixin\":[\"auth\",\"微信\",\"com.tencent.mm\"]" +
            "}", List.class);

    /**
     * 判断给定的scheme是不是在白名单；如果在？是否可以直接打开？还是需要etc
     *
     * @param context
     * @param scheme
     * @param success
     * @param failed
     */
    public static String checkPermission(Context context, String scheme, Runnable success, Runnable failed) {
        // 1、检测给定的scheme在白名单中（如果没在，不处理）
        // 2、根据白名单配置的权限，进行操作
        Map<String, List> schemeWhiteList = getSchemeWhiteList();
        // The lookup is exact and case-sensitive, so "TEL" does not match the default "tel" entry.
        List schemeAndCmp = schemeWhiteList.get(scheme);
        if (schemeAndCmp == null || schemeAndCmp.size() == 0) {
            // scheme不在白名单中，执行失败回调
            if (failed != null) {
                failed.run();
            }
            return "schemeNotInWhiteList";
        }
        // 给定的scheme，mode、name、cmp三个元素
        Object schemeModeObj = (String) schemeAndCmp.get(0);
        // A missing mode becomes "", which matches neither allow nor auth and falls through to
        // failure.
        String mode = schemeModeObj != null ? (String) schemeModeObj : "";
        // The display name is the second element, for example "电话" for tel, and it is "" if the
        // list holds only a mode.
        String name = schemeAndCmp.size() > 1 ? (String) schemeAndCmp.get(1) : "";

        if (MODE_ALLOW.equals(mode)) {
            // mode等于allow，无论scheme是谁我们都直接打开：如果打不开我们无法提示了——打开交给调用者做
            if (success != null) {
                success.run();
            }
            return null;
        }

        // auth模式需要弹窗由用户确认
        if (MODE_AUTH.equals(mode)) {
            String curApp = RouteUtil.getAppName(context);
            // 非Activity的context时使用栈顶Activity弹窗
            Activity activity = null;
            if (context != null && context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // Without an Activity context, the dialog is attached to the top activity from
                // PageStack, which may be null when no page is showing.
                activity = PageStack.getInstance().getTopActivity();
            }
            if (activity == null) {
                // failed
                if (failed != null) {
                    failed.run();
                }
                return "contextError";
            }
            // 弹窗提示，确定则打开、取消就不打开
            String title = "即将离开\"" + curApp + "\"打开\"" + name + "\"查看详情";
            // The dialog does not block: the method returns null right after showing it, and
            // success or failed runs later from the button callbacks.
            MessageUtils.showDialog(activity, null, title, R.string.ah_router_scheme_allow,
                    R.string.ah_router_scheme_refuse,
                    (dialogInterface, i) -> {
                        // 允许打开；应该执行打开操作
                        AHLog.Logi("AHRouter", "open scheme " + scheme + " allowed");
                        if (success != null) {
                            success.run();
                        }
                    },
                    (dialogInterface, i) -> {
                        // 拒绝打开
                        AHLog.Loge("AHRouter", "open scheme " + scheme + " refused");
                        if (failed != null) {
                            failed.run();
                        }
                    });
            return null;
        }
        // Reached for modes other than allow and auth; it reports the same code as an unlisted
        // scheme.
        if (failed != null) {
            failed.run();
        }
        return "schemeNotInWhiteList";
    }

    /**
     * 从ETC获取scheme白名单，如果没拿到或者拿到的白名单为空，就返回客户端写死的白名单
     *
     * @return
     */
    public static Map<String, List> getSchemeWhiteList() {
        // While the cache is empty, every call reads the config again. A missing or unparsable
        // value therefore costs a lookup each time, until a non-empty map is cached.
        if (orangeSchemeWhiteList.isEmpty()) {
            String whiteValue = ConfigHelper.getConfig("ah_router_config", "router_scheme_whitelist");
            Map<String, List> newList = RouteUtil.safeParseMap(whiteValue, List.class);
            if (newList != null && newList.size() > 0) {
                // TODO：或许线上拿到的白名单有必要做一次校验：非法的被过滤掉
                orangeSchemeWhiteList.putAll(newList);
            }
        }
        if (orangeSchemeWhiteList.size() > 0) {
            return orangeSchemeWhiteList;
        }
        // The default map is used only when the configured map is empty. The two maps are never
        // merged.
        return defaultSchemeWhiteList;
    }

    public static boolean isThirdApp(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        // The match is case-sensitive: "https" and the app's own scheme give false, while "tel" or
        // "HTTP" give true.
        switch (scheme) {
            case "http":
            case "https":
                return false;
            default:
                //noinspection RedundantIfStatement
                if (TextUtils.equals(AHRouter.getAppScheme(), scheme)) {
                    return false;
                } else {
                    return true;
                }
        }
    }
}
