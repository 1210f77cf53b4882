/*
 * Opens native pages for routes under /native. A path that has a route config gets its declared
 * params checked for required keys and copied into a Bundle with their declared types; any other
 * params are copied as strings. The page then starts by explicit class or through ARouter, with a
 * fallback to the class name. Unconfigured paths go straight to ARouter. startPage also serves
 * provider routes by handing the bundle to an IRouteService. All failures come back as
 * RouteResult.fail rather than exceptions.
 */
package com.taobao.selvodor.router.processor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.client.uitils.AHStringParseUtil;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.INativeRouteProcessor;
import com.briretec.router.core.service.IRouteService;
import com.briretec.router.core.util.RouteUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.router.config.RouteConfig;
import com.taobao.selvodor.router.config.RouteConfigData;
import com.taobao.diandian.util.AHLog;

import java.util.List;
import java.util.Map;

/**
 * Native路由处理器
 */
public class NativeRouteProcessor implements INativeRouteProcessor {

    private static final String TAG = "NativeRouteProcessor";

    @Override
    @NonNull
    public RouteResult process(@NonNull Context context, @NonNull String pagePath, @NonNull Map<String, String> paramsMap, @Nullable IntentConfig intentConfig) {
        try {
            String nativePagePath = pagePath;
            // 去掉/native前缀
            if (nativePagePath.startsWith("/native")) {
                // For example /native/editPrescribe becomes /editPrescribe, the key for both the
                // config lookup and the ARouter path.
                nativePagePath = nativePagePath.substring("/native".length());
            }
            RouteConfigData config = RouteConfig.getConfig(nativePagePath);
            if (config != null) {
                // Kept as the explicit-class fallback for when ARouter navigation fails, or used
                // directly when overridden below.
                String className = config.activity;
                // 非复诊处方使用问诊处方编辑页
                if ("/editPrescribe".equals(nativePagePath) && paramsMap != null && !"revisit_prescribe".equals(paramsMap.get("categoryCode"))) {
                    className = "com.taobao.selvodor.activity.AskVisitPrescribeEditActivity";
                }
                List<RouteConfigData.Param> paramList = config.params;
                Bundle bundle = new Bundle();
                if (paramList != null && paramList.size() > 0) {
                    for (RouteConfigData.Param param : paramList) {
                        String key = param.key;
                        //必填字段校验
                        if (param.required && !paramsMap.containsKey(key)) {
                            if (!GlobalConfig.isDebug()) {
                                MessageUtils.showToast("暂不支持此功能~");
                            }
                            return RouteResult.fail("缺少必填参数[" + key + "]");
                        }
                        //字段处理及赋值
                        String value = paramsMap.get(key);
                        // The type string picks the bundle type. Boolean and Int values go through
                        // the parse helpers, and any other type, including none, is stored as a
                        // String under mappingKey.
                        if (TextUtils.equals(param.type, "Boolean")) {
                            bundle.putBoolean(param.mappingKey, AHStringParseUtil.parseBoolean(value));
                        } else if (TextUtils.equals(param.type, "Int")) {
                            bundle.putInt(param.mappingKey, AHStringParseUtil.parseInt(value));
                        } else {
                            bundle.putString(param.mappingKey, value);
                        }
                        // Removing the consumed key stops the loop below from copying it again
                        // under its original name; the caller's map is changed too.
                        paramsMap.remove(key);
                    }
                }

                //其他没有配的参数也进行赋值
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    // Leftover params go in as Strings under their own keys, after the typed
                    // values, so a leftover key equal to a mappingKey replaces that value.
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                // An overridden class name is started directly. Otherwise ARouter is tried first. If
                // it throws, the page is started by class name, or the route fails when no class
                // name is available.
                try {
                    // A class name that differs from config.activity marks the override case.
                    if (!TextUtils.equals(className, config.activity)) {
                        RouteUtil.startActivity(context, className, bundle);
                    } else {
                        startPage(context, nativePagePath, bundle, intentConfig);
                    }
                } catch (Exception arouterE) {
                    AHLog.Loge(TAG, "ARouter navigation failed: " + arouterE.getMessage());
                    if (!TextUtils.isEmpty(className)) {
                        RouteUtil.startActivity(context, className, bundle);
                    } else {
                        return RouteResult.fail(arouterE.getMessage());
                    }
                }
            } else {
                // Unconfigured paths reach ARouter with every param as a String, and any failure
                // here reaches the outer catch as a failed route.
                startPage(context, nativePagePath, RouteUtil.mapToBundle(paramsMap), intentConfig);
            }
            // Success means a start was requested, including when ARouter resolved a route type
            // that startPage ignores.
            return RouteResult.success();
        } catch (Throwable e) {
            AHLog.Loge(TAG, e.getMessage());
            return RouteResult.fail(e.getMessage());
        }
    }

    @SuppressLint("NewApi")
    private void startPage(@NonNull final Context context, String pagePath, Bundle mergedArgs, @Nullable IntentConfig intentConfig) throws NoRouteFoundException {
        // 记录路由路径
        mergedArgs.putString("ahRouterPath", pagePath);
        // The stored path has no /native prefix, which is the value CommonDialogLifecycleCallbacks
        // compares against /dialog/page.
        Postcard postcard = ARouter.getInstance().build(pagePath).with(mergedArgs);
        // completion fills in the destination and route type, and it throws NoRouteFoundException
        // for an unknown path, which process turns into the class-name fallback or a failure.
        LogisticsCenter.completion(postcard);
        RouteType type = postcard.getType();
        switch (type) {
            case ACTIVITY:
                if (intentConfig != null) {
                    postcard.withAction(intentConfig.getAction());
                    postcard.addFlags(intentConfig.getFlags());
                    postcard.withTransition(intentConfig.getEnterAnim(), intentConfig.getExitAnim());
                    postcard.withOptionsCompat(intentConfig.getActivityOptionsCompat());
                    // A request code can only be used with an Activity context, so from any other
                    // context the page starts without one.
                    if (context instanceof Activity) {
                        postcard.navigation((Activity) context, intentConfig.getRequestCode());
                    } else {
                        postcard.navigation(context);
                    }
                } else {
                    postcard.navigation(context);
                }
                break;
            case PROVIDER:
                // For a provider route, navigation returns the service instance, and an
                // IRouteService gets the same bundle, path included, instead of a page being
                // opened.
                Object navigation = postcard.navigation();
                if (navigation instanceof IRouteService) {
                    IRouteService service = (IRouteService) navigation;
                    service.processRoute(mergedArgs);
                }
                break;
            // Other route types open nothing and raise no error.
            default:
                break;
        }
    }
}
