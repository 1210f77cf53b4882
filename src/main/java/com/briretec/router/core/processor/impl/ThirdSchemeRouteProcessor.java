/*
 * Opens another app's scheme link after a permission check. SchemeUtil.checkPermission receives a
 * callback that either shows an install reminder or starts an ACTION_VIEW activity. A null message
 * from the check counts as success; any other message, or a thrown exception, counts as failure.
 */
package com.briretec.router.core.processor.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.briretec.router.core.RouteResult;
import com.briretec.router.core.processor.IThirdSchemeRouteProcessor;
import com.briretec.router.core.util.RouteMonitor;
import com.briretec.router.core.util.RouteUtil;
import com.briretec.router.core.util.SchemeUtil;

import java.util.List;
import java.util.Map;

public class ThirdSchemeRouteProcessor implements IThirdSchemeRouteProcessor {
    @NonNull
    @Override
    public RouteResult process(@NonNull final Context context, @NonNull final String scheme, @NonNull final String url) {
        try {
            // Success means only that the check returned no message. Opening happens inside the
            // callback, so its outcome is not reflected in the result.
            String checkPermissionMsg = SchemeUtil.checkPermission(context, scheme, new Runnable() {
                @Override
                public void run() {
                    openThirdApp(context, url, scheme);
                }
            }, null);
            if (checkPermissionMsg == null) {
                return RouteResult.success();
            } else {
                return RouteResult.fail(checkPermissionMsg);
            }
        } catch (Exception e) {
            return RouteResult.fail(e.getMessage());
        }
    }

    private void openThirdApp(Context context, String url, String scheme) {
        if(handleInstallRemind(context, url, scheme)){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the context may not be an Activity, and Android requires this
        // flag to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * @return true：直接拦截，不执行后面的逻辑
     */
    private boolean handleInstallRemind(@NonNull final Context context, final String url, @NonNull final String scheme) {
        // Whitelist entries are positional lists: element 1 is the app name and element 2 the
        // package name. Shorter entries leave these as empty strings. Only a non-empty package
        // that is not installed triggers the log, the toast and the skipped launch.
        final Map<String, List> list = SchemeUtil.getSchemeWhiteList();
        List<String> schemeConfig = list.get(scheme);
        String appName = "";
        String packageName = "";
        if (schemeConfig != null) {
            if (schemeConfig.size() > 1) {
                appName = schemeConfig.get(1);
            }
            if (schemeConfig.size() > 2) {
                packageName = schemeConfig.get(2);
            }

            if (!TextUtils.isEmpty(packageName) && !RouteUtil.isAppInstalled(context, packageName)) {
                // 打开三方scheme未安装App提示
                RouteMonitor.log("handleSystemIntent", "failed", url, "用户手机未安装"+appName+"App");
                Toast.makeText(context.getApplicationContext(), "您没有安装"+appName+"App", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;

    }
}
