/*
 * Checks each URL before the router opens it and may redirect it, rewrite it, demand login or show
 * a dialog instead. intercept picks a handler by scheme from a map filled in the constructor: http
 * and https share one HttpInterceptor, the alidoctor scheme uses AlidoctorInterceptor, and
 * scheme-less paths beginning with "/" go to the alidoctor handler. A handler returning true stops
 * the router, while false lets it continue with the original URL. Both handlers run loginIntercept
 * first and then match on query or path. Login-gated branches pass a callback to
 * SecureTaskHelper.secureExecute that reopens the URL later.
 */
package com.briretec.inspect.route.interceptor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.briretec.llm.assistant.main.login.UserSelectHelper;
import com.briretec.llm.assistant.main.provider.IFillInUserInfoDialogService;
import com.briretec.llm.assistant.main.provider.ILoginDialogService;
import com.briretec.llm.assistant.main.provider.IQaChatQuestionnaireSurveyDialogService;
import com.briretec.llm.assistant.main.search.SearchType;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.briretec.llm.assistant.main.utils.CatchUtils;
import com.briretec.llm.assistant.tasks.SecureTaskHelper;
import com.briretec.router.core.AHRouter;
import com.briretec.router.core.AHUri;
import com.briretec.router.core.IRouteInterceptor;
import com.briretec.router.core.IntentConfig;
import com.briretec.router.core.util.RouteLog;
import com.briretec.router.core.util.RouteUtil;

import java.util.HashMap;
import java.util.Map;

public class RouteUrlInterceptor implements IRouteInterceptor {

    private static final String TAG = "RouteUrlInterceptor";

    private static final String ROUTER_SCHEME = "alidoctor";
    private static final String ROUTER_HOST = "page.alidoctor";

    /**
     * Keys are exact scheme strings looked up with HashMap.get, so a scheme differing only in case
     * finds no handler and the URL is not intercepted.
     */
    private final Map<String, ISchemeInterceptor> schemeInterceptors = new HashMap<>();


    public RouteUrlInterceptor(){
        HttpInterceptor httpInterceptor = new HttpInterceptor();
        schemeInterceptors.put("http", httpInterceptor);
        schemeInterceptors.put("https", httpInterceptor);
        schemeInterceptors.put(ROUTER_SCHEME, new AlidoctorInterceptor());
    }

    @Override
    public boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig config) {
        String scheme = uri.getScheme();
        // scheme为空，说明不是完整的URL地址
        if (!TextUtils.isEmpty(scheme)) {
            ISchemeInterceptor schemeInterceptor = getSchemeInterceptor(scheme);
            // A missing handler or a handler returning false both fall through to the final return
            // false.
            if (schemeInterceptor != null && schemeInterceptor.intercept(context, uri, config)) {
                // true，表示拦截扩截，不往下走
                return true;
            }
        } else if (uri.getPath().startsWith("/")) {
            // 相对路径按 alidoctor 协议处理
            return schemeInterceptors.get(ROUTER_SCHEME).intercept(context, uri, config);
        }

        // false，表示不拦截；路由框架继续往下走
        return false;
    }

    @Nullable
    private ISchemeInterceptor getSchemeInterceptor(String scheme) {

        // Returns null for an empty scheme or for a scheme with no registered handler.
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }

        return schemeInterceptors.get(scheme);
    }


    private static boolean loginIntercept(Context context, AHUri uri, IntentConfig intentConfig) {
        if (("1".equals(uri.getFinalUri().getQueryParameter("needLogin")) && !DoctorInfoCacheManager.getInstance().isLogin())) {
            UserSelectHelper.INSTANCE.disAutoRoleChoose();
            // disRoleChoose is read now so that the callback, which runs later, uses the value
            // from this URL.
            final String disRoleChoose = uri.getFinalUri().getQueryParameter("disRoleChoose");
            SecureTaskHelper.INSTANCE.secureExecute(context, "pre_login", "pre_login",
                    100, true, false, (Context c1) -> {
                        // Unless disRoleChoose=1, a pending role or department dialog sends the
                        // user to the settle-in page. The original URL is encoded into targetUrl
                        // there, instead of being opened directly.
                        if(!"1".equals(disRoleChoose) && (UserSelectHelper.INSTANCE.isShowUserRoleDialog() || UserSelectHelper.INSTANCE.isShowDeptDialog())) {
                            //如果是角色选择，则转到入驻页面
                            AHUri settleUrl = AHUri.parse("alidoctor://page.alidoctor/main/settleIn");
                            settleUrl.addQueryParameter("targetUrl", RouteUtil.safeEncodeUTF8(uri.getFinalUrl()));
                            AHRouter.open(c1,settleUrl, intentConfig);
                        } else {
                            AHRouter.open(c1, uri.getFinalUrl(), intentConfig);
                        }
                        return null;
                    });
            return true;
        }
        return false;
    }

    /**
     * Defers opening the full final URL to the secureExecute callback, which receives its own
     * Context. Callers return true right away so the router does not open the URL now.
     */
    private static void requireLoginAndOpen(Context context, AHUri uri, IntentConfig intentConfig) {
        SecureTaskHelper.INSTANCE.secureExecute(
                context,
                "chat_ai_login",
                "chat_ai_login",
                0,
                true,
                false,
                (Context c) -> {
                    AHRouter.open(c, uri.getFinalUrl(), intentConfig);
                    return null;
                }
        );
    }

    /**
     * Returns true only when a non-empty keyword maps to a non-empty value in CatchUtils, after
     * opening that value in place of the original URL. ignoreKeywordActive=1 turns the lookup off.
     */
    private static boolean handleKeywordActive(Context context, AHUri uri) {
        final String ignoreKeywordActive = uri.getQueryParameter("ignoreKeywordActive");
        if ("1".equals(ignoreKeywordActive)) {
            return false;
        }

        final String keyword = uri.getQueryParameter("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            // The emptiness test is on the raw keyword, so a keyword made only of spaces passes it
            // and is looked up as an empty string.
            final String trimmedKeyword = keyword.trim();
            String value = CatchUtils.INSTANCE.getKeywordActiveInfo(trimmedKeyword);
            if (!TextUtils.isEmpty(value)) {
                AHRouter.open(context, value);
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps scheme, host and existing query of the final URI, replaces the path, then appends
     * queries as key/value pairs. The loop runs length/2 times, so an odd trailing element is
     * ignored: ("a","1","b") appends only a=1.
     */
    private static String convertRouter(AHUri uri, String path, String... queries) {

        Uri.Builder builder = uri.getFinalUri().buildUpon();
        builder.path(path);
        if (queries != null) {
            for (int i = 0; i < queries.length / 2; i++) {
                builder.appendQueryParameter(queries[i * 2], queries[i * 2 + 1]);
            }
        }
        String result = builder.build().toString();

        RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + result);
        return result;
    }

    /**
     * http 类型的URL处理
     */
    public static class HttpInterceptor implements ISchemeInterceptor {
        private HttpInterceptor() {

        }
        /**
         * Order matters: the login check runs first, then the embedded alidoctor parameter, then
         * in_dialog, then the redeem paths. The first match returns.
         */
        @Override
        public boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig config) {
            if (loginIntercept(context, uri, config)) {
                return true;
            }
            // 情况1：http://xxx.xxx.xx?alidoctor=alidoctor://page.alidoctor/path
            String router = uri.getFinalUri().getQueryParameter(ROUTER_SCHEME);
            // When the alidoctor parameter is present but its host is not ROUTER_HOST, the else-if
            // branches are skipped and the method returns false.
            if (!TextUtils.isEmpty(router)) {
                AHUri h5Uri = AHUri.parse(router);
                if (ROUTER_HOST.equals(h5Uri.getHost())) {
                    // 如果这个是当前APP内的协议，直接跳过去
                    AHRouter.open(context, h5Uri.getFinalUrl(), config);
                    RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + h5Uri.getFinalUrl());
                    return true;
                }
            } else if ("1".equals(uri.getQueryParameter("in_dialog"))) {
                HashMap<String, String> query = new HashMap<>();
                query.put("url", uri.getFinalUrl());
                AHRouter.open(context, "/unified/web_dialog", query);
                return true;
            } else if ("/app/doctor-msg-app/offline-redeem".equals(uri.getPath()) || "/app/doctor-msg-app/redeem-guide".equals(uri.getPath())) {
                //重定向到线上兑换页面
                AHUri redeemUri = AHUri.parse(AppGlobals.INSTANCE.getWebBaseUrl() + "redeem?hideTopBar=1&hideStateBar=1");
                redeemUri.addQueryParameters(uri.getQueryMap());
                AHRouter.open(context, redeemUri.getFinalUrl());
                return true;
            }

            return false;
        }
    }


    /**
     * alidoctor:// 类型的URL处理
     */
    public static class AlidoctorInterceptor implements ISchemeInterceptor {
        private AlidoctorInterceptor() {

        }
        @Override
        public boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig config) {
            // Matching here is on path only; the host of the URL is not checked.
            if (loginIntercept(context, uri, config)) {
                return true;
            }

            if ("/main/search/paper".equals(uri.getPath())) {
                Uri.Builder builder = uri.getFinalUri().buildUpon();
                builder.path("/main/search2");
                builder.appendQueryParameter("type", SearchType.LITERATURE.getType());
                String finalUrl = builder.build().toString();
                RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + finalUrl);
                AHRouter.open(context, finalUrl, config);
                return true;
            } else if ("/main/search/guidebook".equals(uri.getPath())) {
                Uri.Builder builder = uri.getFinalUri().buildUpon();
                builder.path("/main/search2");
                builder.appendQueryParameter("type", SearchType.GUIDELINE.getType());
                String finalUrl = builder.build().toString();
                RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + finalUrl);
                AHRouter.open(context, finalUrl, config);
                return true;
            } else if ("/main/search/disease".equals(uri.getPath())) {
                Uri.Builder builder = uri.getFinalUri().buildUpon();
                builder.path("/main/search2");
                builder.appendQueryParameter("type", SearchType.DISEASE.getType());
                String finalUrl = builder.build().toString();
                RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + finalUrl);
                AHRouter.open(context, finalUrl, config);
                return true;
            } else if ("/main/search/drug".equals(uri.getPath())) {
                Uri.Builder builder = uri.getFinalUri().buildUpon();
                builder.path("/main/search2");
                builder.appendQueryParameter("type", SearchType.DRUG.getType());
                String finalUrl = builder.build().toString();
                RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + finalUrl);
                AHRouter.open(context, finalUrl, config);
                return true;
            } else if ("/main/search/tablist".equals(uri.getPath())) {
                Uri.Builder builder = uri.getFinalUri().buildUpon();
                builder.path("/main/search2");
                builder.appendQueryParameter("type", SearchType.MULTI_SEARCH.getType());
                String finalUrl = builder.build().toString();
                RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + finalUrl);
                AHRouter.open(context, finalUrl, config);
                return true;
            } else if ("/search/inputing".equals(uri.getPath())) {

                Uri.Builder builder = uri.getFinalUri().buildUpon();

                // The input page always gets show_type=show_search. search_type comes from the
                // type parameter through fromType, and a missing or unknown type falls back to
                // LITERATURE. The original type parameter stays in the query as well.
                String typeStr = uri.getQueryParameter("type");

                builder.appendQueryParameter("show_type", "show_search");

                if (!TextUtils.isEmpty(typeStr)) {
                    SearchType searchType = SearchType.Companion.fromType(typeStr);
                    if (searchType != null) {
                        builder.appendQueryParameter("search_type", searchType.getType());
                    } else {
                        builder.appendQueryParameter("search_type", SearchType.LITERATURE.getType());
                    }
                } else {
                    builder.appendQueryParameter("search_type", SearchType.LITERATURE.getType());
                }

                builder.path("/main/qa/inputting");
                String finalUrl = builder.build().toString();
                RouteLog.i(TAG, uri.getFinalUrl() + " convert to " + finalUrl);

                AHRouter.open(context, finalUrl, config);
                return true;

            } else if ("/userinfo/form".equals(uri.getPath())) {
                // The form path is redirected to /main/settleIn, keeping its query.
                AHRouter.open(context, convertRouter(uri, "/main/settleIn"), config);
                return true;
            } else if ("/main/qa".equals(uri.getPath())) {
                // When logged out, a shared conversation (shareId or sign present) always needs
                // login. Otherwise a keyword activity may take over. Otherwise visitor mode lets
                // the router open the page as is, and without it login is required.
                if (!DoctorInfoCacheManager.getInstance().isLogin()) {

                    String shareId = uri.getQueryParameter("shareId");
                    String sign = uri.getQueryParameter("sign");

                    // 情况1：是分享的回话？强制要先登录
                    if (!TextUtils.isEmpty(shareId) || !TextUtils.isEmpty(sign)) {
                        requireLoginAndOpen(context, uri, config);
                        return true;
                    }

                    if (handleKeywordActive(context, uri)) {
                        return true;
                    }

                    // 情况2：已开启游客模式
                    if (AppGlobals.INSTANCE.getEnable_visitor_ai()) {
                        return false;
                    }

                    requireLoginAndOpen(context, uri, config);
                    return true;
                }

                // 已登录，弹出选择角色框
                if (UserSelectHelper.INSTANCE.checkAndShow()) {
                    return true;
                }

                // 匹配关键词，是否跳活动页判断
                return handleKeywordActive(context, uri);
            } else if ("/article/read".equals(uri.getPath()) || "/article/readDowngrade".equals(uri.getPath())) {
                // Logged-out readers go through the read_pdf_login task, whose callback reopens
                // the same URL.
                if (!DoctorInfoCacheManager.getInstance().isLogin()) {

                    SecureTaskHelper.INSTANCE.secureExecute(context, "read_pdf_login", "read_pdf_login",
                            100, true, false, (Context c) -> {
                                AHRouter.open(c, uri.getFinalUrl(), config);
                                return null;
                            });
                    return true;
                }

                // Only /article/read is rewritten, and the target /article/readDowngrade does not
                // match this condition again. A logged-in user on any other case falls through to
                // false.
                if ("/article/read".equals(uri.getPath()) && AppGlobals.INSTANCE.getEnableH5Reader()) {
                    // 使用H5的PDF阅读器，同时跳过新的/article/read重定向到老的/article/readDowngrade
                    AHRouter.open(context, convertRouter(uri, "/article/readDowngrade"), config);
                    return true;
                }

            } else if ("/main/qa/inputting".equals(uri.getPath())
                    || "/main/search2".equals(uri.getPath())
                    || "/search/channel/input".equals(uri.getPath())
                    || "/search/channel".equals(uri.getPath())
            ) {
                // checkAndShow is tried first for all four paths. After it, /main/qa/inputting and
                // the two /search/channel paths return false, and only /main/search2 runs the
                // keyword check.
                if (UserSelectHelper.INSTANCE.checkAndShow()) {
                    return true;
                }

                if ("/main/qa/inputting".equals(uri.getPath())) {
                    return false;
                }

                // 匹配关键词，是否跳活动页判断
                if ("/main/search2".equals(uri.getPath())) {
                    return handleKeywordActive(context, uri);
                }

            } else if (AppGlobals.INSTANCE.getInterceptorLoginPage().contains(uri.getPath())) {
                if (!DoctorInfoCacheManager.getInstance().isLogin()) {
                    SecureTaskHelper.INSTANCE.secureExecute(context, "pre_login", "pre_login",
                            100, true, false, (Context c) -> {
                                AHRouter.open(c, uri.getFinalUrl(), config);
                                return null;
                            });
                    return true;
                }
            } else if ("/main/login".equals(uri.getPath())) {
                // This branch and the next two show a dialog through an ARouter service and then
                // still reach return false, so the router keeps handling the URL.
                ARouter.getInstance().navigation(ILoginDialogService.class)
                        .showLoginDialog(context);
            } else if ("/main/alertAuthSendVip".equals(uri.getPath())) {
                ARouter.getInstance().navigation(IFillInUserInfoDialogService.class)
                        .showFillInUserInfoDialog(context, uri);
            } else if("/main/questionnaireSendVip".equals(uri.getPath())) {
                ARouter.getInstance().navigation(IQaChatQuestionnaireSurveyDialogService.class)
                        .showDialog(context, uri);
            }

            return false;
        }
    }

    /**
     * Returning true means the URL was handled and the router must stop; false lets it continue.
     */
    public interface ISchemeInterceptor {
        boolean intercept(@NonNull Context context, @NonNull AHUri uri, @Nullable IntentConfig config);
    }
}
