/*
 * Sends a route to a replacement URL when the replace-route map from AionRouteConfigManager has an
 * entry for it. intercept first looks up the URL with its query and one trailing slash removed.
 * For schemes other than http and https it then falls back to matching by path alone. On a hit
 * with a non-empty newUrl it opens that URL carrying the old query parameters, URL-encoding their
 * values when the entry's androidEncodeParam is 1. The static slash helpers make keys written with
 * or without a leading or trailing slash match each other.
 */
package com.taobao.selvodor.router.interceptor;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.manager.aion.AionRouteConfigManager;
import com.briretec.manager.aion.ReplaceRoutInfo;
import com.briretec.router.core.AHRouter;
import com.briretec.router.core.AHUri;
import com.briretec.router.core.IRouteInterceptor;
import com.briretec.router.core.IntentConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.diandian.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AionRouterInterceptor implements IRouteInterceptor{

    private static final String TAG = "AionRouterInterceptor";
    /**
     * Returns true only after the replacement URL has been opened; an empty URL, an empty config
     * map, no match or an empty newUrl all return false without routing.
     */
    @Override
    public boolean intercept(@NonNull Context context, @NonNull  AHUri uri, @Nullable IntentConfig intentConfig) {
        if(TextUtils.isEmpty(uri.getOriginUrl())){
            return false;
        }
        Map<String, ReplaceRoutInfo> replaceRoutInfoMap = AionRouteConfigManager.getInstance().getReplaceRouteMap();
        if(replaceRoutInfoMap == null || replaceRoutInfoMap.size() <= 0){
            return false;
        }
        String originUrl = uri.getOriginUrl();
        String uriWithoutPara = getNoParaUrl(originUrl);
        String uriPath = uri.getPath();
        //1.判断完整路径是否有要路由的配置
        ReplaceRoutInfo replaceRoutInfo = getMatchRouteInfo(replaceRoutInfoMap, uriWithoutPara);

        //2.判断path是否在要路由的配置中
        if(replaceRoutInfo == null){
            if(uriWithoutPara != null && !uriWithoutPara.equals(uriPath)){
                // http and https URLs are matched only by their full bare URL, never by path
                // alone.
                if (!"https".equals(uri.getScheme()) && !"http".equals(uri.getScheme())) {
                	replaceRoutInfo = getMatchRouteInfoByPath(replaceRoutInfoMap, uriPath);
                }
            }
        }

        if((replaceRoutInfo != null && !TextUtils.isEmpty(replaceRoutInfo.newUrl))){
            AHLog.Logi(TAG, "originUrl: " + originUrl + ", intercept to newUrl: " + replaceRoutInfo.newUrl);
            // The new URI is built from newUrl plus the old query map, so query parameters survive
            // the redirect.
            AHRouter.open(context, this.makeNewUri(uri, replaceRoutInfo.androidEncodeParam,replaceRoutInfo.newUrl), intentConfig);
            return true;
        }

        return false;
    }

    /**
     * Builds a new map with each value URL-encoded as UTF-8, e.g. "a b&c" becomes "a+b%26c". Null
     * or empty input comes back unchanged. If any value fails to encode (a null value throws), the
     * whole original unencoded map is returned rather than a partial one.
     */
    private Map<String, String> getEncodePara(Map<String, String> originParameters) {
        if (originParameters == null || originParameters.size() == 0) {
            return originParameters;
        }

        Map<String, String> parametersMap = new HashMap<String, String>();
        Set<Map.Entry<String, String>> paraSet = originParameters.entrySet();
        try {
            for (Map.Entry<String, String> item : paraSet) {
                String encodeValue = URLEncoder.encode(item.getValue(), "UTF-8");
                parametersMap.put(item.getKey(), encodeValue);
            }
        }catch (Exception e) {
            e.printStackTrace();
            AHLog.Loge(TAG,"getEncodePara",e);
            parametersMap = originParameters;
        }

        return parametersMap;
    }

    private ReplaceRoutInfo getMatchRouteInfoByPath(Map<String, ReplaceRoutInfo> replaceRoutInfoMap, String uriPath) {
        if (replaceRoutInfoMap == null || replaceRoutInfoMap.size() <= 0 || StringUtils.isEmpty(uriPath)) {
            return null;
        }
        ReplaceRoutInfo info = this.getMatchRouteInfo(replaceRoutInfoMap, uriPath);
        if (info != null) {
            return info;
        }
        // uriPath is non-empty here, so the stripped copy is non-null for the equals calls below.
        String uriWithoutFirstSlash = deleteFirstSlash(uriPath);
        for (Map.Entry<String, ReplaceRoutInfo> entry : replaceRoutInfoMap.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            String oldUrl = entry.getKey();
            if (StringUtils.isEmpty(oldUrl)) {
                continue;
            }
            AHUri uri = AHUri.parse(oldUrl);
            if (uriPath.equals(uri.getPath()) || uriWithoutFirstSlash.equals(uri.getPath())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Looks up the key as given, then the key without its leading slash if one was removed, e.g.
     * "/consult" tries "/consult" and then "consult". Callers pass a non-null string, since equals
     * is called on it.
     */
    private ReplaceRoutInfo getMatchRouteInfo(Map<String, ReplaceRoutInfo> replaceRoutInfoMap, String uriWithoutPara) {
        if(replaceRoutInfoMap == null || replaceRoutInfoMap.size() <= 0){
            return null;
        }

        ReplaceRoutInfo replaceRoutInfo = null;
        String uriWithoutPara2 = null;

        if (replaceRoutInfoMap.get(uriWithoutPara) != null) {
            replaceRoutInfo = replaceRoutInfoMap.get(uriWithoutPara);
        }else {
            uriWithoutPara2 = deleteFirstSlash(uriWithoutPara);
            if (!uriWithoutPara.equals(uriWithoutPara2)) {
                replaceRoutInfo = replaceRoutInfoMap.get(uriWithoutPara2);
            }else {
                //replaceRoutInfo为null，不需要赋值
            }
        }
        return replaceRoutInfo;
    }

    /**
     * Only the exact value 1 turns on encoding; any other value copies the old parameters as they
     * are.
     */
    private AHUri makeNewUri(@NonNull AHUri oldUri, int needAndroidEncodeParam, String newUrl) {
        AHUri newUri = AHUri.parse(newUrl);
        if (needAndroidEncodeParam == 1) {
            newUri.addQueryParameters(getEncodePara(oldUri.getQueryMap()));
        } else {
            newUri.addQueryParameters(oldUri.getQueryMap());
        }
        return newUri;
    }

    public static String getNoParaUrl(String uri) {
        if (StringUtils.isEmpty(uri)) {
            return uri;
        }
        int index = uri.indexOf("?");
        String uriWithoutPara = null;
        if (index >= 0){
            uriWithoutPara = uri.substring(0,index);
        } else {
            uriWithoutPara = uri;
        }
        uriWithoutPara = deleteLastSlash(uriWithoutPara);
        return uriWithoutPara;
    }

    /**
     * 删除首个斜杠
     */
    public static String deleteFirstSlash(String uri) {
        // Only one slash is removed, so "//a" becomes "/a"; null passes through unchanged.
        if (uri != null && uri.startsWith("/")) {
            uri = uri.substring(1);
        }
        return uri;
    }

    /**
     * 删除末尾的斜杠
     */
    public static String deleteLastSlash(String uri) {
        // Only one slash is removed, so "a//" becomes "a/"; null passes through unchanged.
        if (uri != null && uri.endsWith("/")) {
            uri = uri.substring(0,uri.length() - 1);
        }
        return uri;
    }
}
