/*
 * Dispatches a route by its URI scheme to one of three nested handlers registered in the
 * constructor: http and https share one, akdoctor and selvodor share another, and aklink has its
 * own. Each handler either rewrites the URI and hands the result back to AHRouter.open, starts an
 * existing chat activity directly, or returns false. The rewrites convert web links on one host
 * and selvodor links into akdoctor page URLs, and aklink links into schemeless paths or into the
 * URL carried in their query. Anything with an empty or unregistered scheme is left unhandled.
 */
package com.taobao.selvodor.router.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.client.global.PageStack;
import com.briretec.router.core.AHRouter;
import com.briretec.router.core.AHUri;
import com.briretec.router.core.IRouteInterceptor;
import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.util.RouteLog;
import com.briretec.router.core.util.RouteMonitor;
import com.briretec.router.core.util.RouteUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Url形式路由的拦截器，包括http/https，akdoctor/selvodor，以及自定义的aklink
 */
public class RouteUrlInterceptor implements IRouteInterceptor {

    private static final String TAG = "RouteUrlInterceptor";
    /**
     * Keys are compared exactly as getScheme returns them, so a scheme spelled with different case
     * finds no handler.
     */
    private final Map<String, ISchemeInterceptor> schemeInterceptors = new HashMap<>();

    public RouteUrlInterceptor() {
        // One stateless handler instance serves both schemes of each pair, since handlers hold no
        // per-scheme data.
        HttpInterceptor interceptor = new HttpInterceptor();
        schemeInterceptors.put("http", interceptor);
        schemeInterceptors.put("https", interceptor);
        AkdoctorInterceptor akdoctorInterceptor = new AkdoctorInterceptor();
        schemeInterceptors.put("akdoctor", akdoctorInterceptor);
        schemeInterceptors.put("selvodor", akdoctorInterceptor);
        schemeInterceptors.put(AklinkInterceptor.SCHEME_AKLINK, new AklinkInterceptor());
    }

    @Override
    public boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig intentConfig) {
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            ISchemeInterceptor interceptor = getSchemeInterceptor(scheme);
            return interceptor != null && interceptor.intercept(context, uri, intentConfig);
        }
        return false;
    }

    @Nullable
    private ISchemeInterceptor getSchemeInterceptor(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        return schemeInterceptors.get(scheme);
    }

    interface ISchemeInterceptor {

        /**
         * 拦截规则
         *
         * @param context        context
         * @param ahUri          uri
         * @param intentConfig   意图配置
         * @return true 拦截成功 否则返回false
         */
        boolean intercept(@NonNull Context context, @NonNull AHUri ahUri, @Nullable IntentConfig intentConfig);
    }

    /**
     * Handles three cases in order. A URI with no path opens its "url" query or the home portal. A
     * selvodor URI is rewritten to akdoctor. A consultation page whose session already has an open
     * chat activity returns to that chat. Everything else returns false.
     */
    static class AkdoctorInterceptor implements ISchemeInterceptor {

        private AkdoctorInterceptor() {
        }

        @Override
        public boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig intentConfig) {
            // With no path, the route is always reported handled: it opens the "url" query
            // parameter if present, else the fixed home portal page.
            if (TextUtils.isEmpty(uri.getPath())) {
                String url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    RouteLog.i(TAG, uri.getFinalUri() + " param url=" + url);
                    AHRouter.open(context, url, intentConfig);
                } else {
                    String akdoctorSchema = "akdoctor://page.akdoctor/portal?page=home";
                    AHRouter.open(context, akdoctorSchema, intentConfig);
                }
                return true;
            }
            if (TextUtils.equals(uri.getScheme(), "selvodor")) {
                Uri finalUri = uri.getFinalUri();
                Uri.Builder builder = finalUri.buildUpon();
                builder.scheme("akdoctor").authority("page.akdoctor");
                String newUrl = builder.build().toString();
                RouteLog.i(TAG, finalUri + " convert to " + newUrl);
                AHRouter.open(context, newUrl, intentConfig);
                return true;
            }
            // 咨询相关页面：若同一会话的聊天页已在栈中，则直接回到该页
            if ("/paidConsultationDetail".equals(uri.getPath()) || "/phoneConsultationDetail".equals(uri.getPath()) || "/consultMessage".equals(uri.getPath()) || "/consultDetail".equals(uri.getPath())) {
                // Scans the page stack for a chat activity whose launching intent's "sessionId"
                // extra equals the URI's sessionId query; an empty sessionId never matches, and
                // the first match found ends the scan.
                List<Activity> activityStack = PageStack.getInstance().getActivityStack();
                if (PageStack.getInstance().isExistActivity("com.briretec.consult.activity.DoctorConsultChatActivity")) {
                    for (int i = 0; i < activityStack.size(); i++) {
                        Activity activity = activityStack.get(i);
                        // Compares the exact class name, so a subclass of the chat activity is not
                        // matched.
                        if ("com.briretec.consult.activity.DoctorConsultChatActivity".equals(activity.getClass().getName())) {
                            String sessionId = "";
                            if (activity != null && activity.getIntent() != null) {
                                sessionId = activity.getIntent().getStringExtra("sessionId");
                            }
                            if (!TextUtils.isEmpty(sessionId) && sessionId.equals(uri.getQueryParameter("sessionId"))) {
                                // NEW_TASK allows starting from a non-Activity context, and
                                // CLEAR_TOP returns to the chat already in the stack by closing
                                // the activities above it.
                                Intent intent = new Intent();
                                intent.setClassName(context.getPackageName(), "com.briretec.consult.activity.DoctorConsultChatActivity");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle bundle = new Bundle();
                                Map<String, String> queryMap = uri.getQueryMap();
                                if (queryMap != null) {
                                    for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();
                                        // The "ext" query key is delivered as the extra
                                        // "ext_info"; empty values are not copied into the bundle.
                                        if ("ext".equals(key)) {
                                            key = "ext_info";
                                        }
                                        if (!TextUtils.isEmpty(value)) {
                                            bundle.putString(key, value);
                                        }
                                    }
                                }
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                return true;
                            } else {
                                // A chat with a different session does not stop the scan; if no
                                // chat matches, the route falls through to false.
                                continue;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    static class HttpInterceptor implements ISchemeInterceptor {

        private HttpInterceptor() {
        }

        @Override
        public boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig intentConfig) {
            if (TextUtils.equals("m.briretec", uri.getHost())) {
                Uri finalUri = uri.getFinalUri();
                Uri.Builder builder = finalUri.buildUpon();
                builder.scheme("akdoctor").authority("page.akdoctor");
                String newUrl = builder.build().toString();
                RouteLog.i(TAG, finalUri + " convert to " + newUrl);
                AHRouter.open(context, newUrl, intentConfig);
                return true;
            }
            return false;
        }
    }

    /**
     * A non-empty "action" query parameter takes priority over the path. Without one, any non-null
     * path is turned into a schemeless URL and opened.
     */
    static class AklinkInterceptor implements ISchemeInterceptor {

        private static final String TAG = "AklinkInterceptor";
        // aklink 路径前的渠道 appKey
        private static final String AKLINK_CHANNEL_APPKEY = "/YOUR_AKLINK_CHANNEL_APPKEY";

        final static String SCHEME_AKLINK = "aklink";
        final static String ACTION = "action";
        final static String ACTION_OPEN_URL = "open_url";
        final static String ACTION_OPEN_BIZ = "open_biz";
        final static String PARAM_URL = "url";
        final static String PARAM_BIZ = "biz";
        final static String PARAM_BIZ_EXTRA = "bizExtraParams";
        final static String ACTION_TINYAPP = "tinyapp";

        private AklinkInterceptor() {
        }

        @Override
        public boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig intentConfig) {
            // Repeats the scheme check so the handler only acts on aklink URIs even if called
            // directly.
            if (TextUtils.equals(uri.getScheme(), SCHEME_AKLINK)) {
                String path = uri.getPath();
                // getQueryMap is used without a null check, so it is expected to return a map even
                // when there is no query.
                String actionValue = uri.getQueryMap().get(ACTION);
                if (!TextUtils.isEmpty(actionValue)) {
                    return handleAction(context, actionValue, uri, intentConfig);
                } else if (path != null) {
                    Uri finalUri = uri.getFinalUri();
                    Uri.Builder builder = finalUri.buildUpon();
                    // The prefix includes its leading slash, so "<prefix>/consultDetail" becomes
                    // "/consultDetail"; paths without the prefix keep their full path.
                    if (path.startsWith(AKLINK_CHANNEL_APPKEY)) { // 包含头部斜线
                        builder.path(path.substring(AKLINK_CHANNEL_APPKEY.length(), path.length()));
                    }
                    // Clearing scheme and authority leaves a relative URL of path plus query, e.g.
                    // "/consultDetail?id=1".
                    builder.scheme(null);
                    builder.authority(null);
                    String newUrl = builder.build().toString();
                    RouteLog.i(TAG, finalUri + " convert to " + newUrl);
                    AHRouter.open(context, newUrl, intentConfig);
                    return true;
                }
            }
            return false;
        }

        /**
         * Reports true whenever the action is recognised, even if nothing opens. An empty biz or
         * url is logged with RouteMonitor.commitFail and a biz starting with "/flutter/" is
         * dropped, both still returning true. An unknown action returns false.
         */
        private boolean handleAction(@NonNull Context context, @NonNull String action, @NonNull AHUri uri, @Nullable IntentConfig intentConfig) {
            String bizUrl;
            Map<String, String> queryMap = uri.getQueryMap();
            switch (action) {
                case ACTION_OPEN_BIZ:
                    bizUrl = queryMap.get(PARAM_BIZ);
                    if (TextUtils.isEmpty(bizUrl)) {
                        RouteMonitor.commitFail(uri.getOriginUrl(), "action is open_biz but biz is empty!");
                        return true;
                    }
                    if (bizUrl.startsWith("/flutter/")) {
                        return true;
                    }
                    // bizExtraParams is taken out of the query map and parsed by
                    // RouteUtil.safeParseMap into a string map passed as extra parameters with the
                    // biz URL.
                    if (queryMap.containsKey(PARAM_BIZ_EXTRA)) {
                        Map<String, String> bizExtra = RouteUtil.safeParseMap(queryMap.remove(PARAM_BIZ_EXTRA), String.class);
                        AHRouter.open(context, bizUrl, bizExtra, intentConfig);
                    } else {
                        AHRouter.open(context, bizUrl, intentConfig);
                    }
                    return true;
                case ACTION_OPEN_URL:
                    String openUrlUrl = queryMap.get(PARAM_URL);
                    if (TextUtils.isEmpty(openUrlUrl)) {
                        RouteMonitor.commitFail(uri.getOriginUrl(), "action is open_url but url is empty!");
                        return true;
                    }
                    AHRouter.open(context, openUrlUrl, intentConfig);
                    return true;
                case ACTION_TINYAPP:
                    Uri finalUri = uri.getFinalUri();
                    Uri.Builder builder = finalUri.buildUpon();
                    builder.path("/" + ACTION_TINYAPP);
                    builder.scheme(null);
                    builder.authority(null);
                    String newUrl = builder.build().toString();
                    RouteLog.i(TAG, finalUri + " convert to " + newUrl);
                    AHRouter.open(context, newUrl, intentConfig);
                    return true;
                default:
                    return false;
            }

        }
    }
}
