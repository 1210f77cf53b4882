/*
 * Expands a uc_param_str list of two-letter keys in an http or https URL into "&key=value" pairs
 * and splices them back into the URL. expandUCParamFromUrl finds the prefix, getUrlUCParamsKey
 * splits the key list and drops keys the URL already carries, generateUcParamToUrl builds the
 * pairs, and getUcParamValue resolves each value. A value comes from the Interceptor when it
 * claims the key, otherwise from UCParamUtil using the Context given to init. Keys in
 * sOnlyAvailableInWhitListHosts resolve empty unless isUrlInUcDomain accepts the host, and me/ms
 * resolve empty unless the caller allows them. Until init runs, sContext is null and the default
 * Interceptor matches nothing.
 */
package com.uc.platform.base.ucparam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本服务用于对带有ucparam的url进行解析。
 * pf 平台ID
 * ve 版本号
 * pi 屏幕物理参数
 * ss 屏幕逻辑参数
 * nt 网络类型
 * os 系统类型
 * bd 品牌
 * mi 手机型号
 * me 手机imei
 * ms 手机imsi
 * sv subversion
 * pr 产品型号
 * la 语言版本
 * fr 系统来源
 * 在url中，这些参数一般的形式是：
 * uc_param_str=pfpiverbdmibiladslchutsvpfsskpgp
 */
public class UCParamExpander {

    /**
     * Two-letter keys read from a uc_param_str value; each resolves to one query value, but only
     * some have a case in UCParamUtil, and the rest get a value only through the Interceptor.
     */
    public static final String UCPARAM_KEY_PF = "pf";
    public static final String UCPARAM_KEY_VE = "ve";
    public static final String UCPARAM_KEY_PI = "pi";
    public static final String UCPARAM_KEY_SS = "ss";
    public static final String UCPARAM_KEY_NT = "nt";
    public static final String UCPARAM_KEY_OS = "os";
    public static final String UCPARAM_KEY_BD = "bd";
    public static final String UCPARAM_KEY_MI = "mi";
    public static final String UCPARAM_KEY_ME = "me";
    public static final String UCPARAM_KEY_MS = "ms";
    public static final String UCPARAM_KEY_SV = "sv";
    public static final String UCPARAM_KEY_PR = "pr";
    public static final String UCPARAM_KEY_LA = "la";
    public static final String UCPARAM_KEY_CH = "ch";
    public static final String UCPARAM_KEY_LO = "lo";
    public static final String UCPARAM_KEY_BT = "bt";
    public static final String UCPARAM_KEY_OC = "oc";
    public static final String UCPARAM_KEY_OD = "od";
    public static final String UCPARAM_KEY_BI = "bi";
    public static final String UCPARAM_KEY_FR = "fr";
    public static final String UCPARAM_KEY_IL = "il";
    public static final String UCPARAM_KEY_UT = "ut";
    public static final String UCPARAM_KEY_ST = "st";
    public static final String UCPARAM_KEY_MT = "mt";
    public static final String UCPARAM_KEY_GP = "gp";
    public static final String UCPARAM_KEY_KP = "kp";

    /**
     * Marks where the key list starts; expandUCParamFromUrl locates it with indexOf and uses only
     * its first occurrence.
     */
    public static final String PREFIX_UC_PARAM = "uc_param_str=";

    // 定义http协议scheme
    public static final String SCHEME_HTTP = "http";
    // 定义https协议scheme
    public static final String SCHEME_HTTPS = "https";
    // 除了这些Host，其他的url地址不需要获取以下参数的值
    private static final List<String> sOnlyAvailableInWhitListHosts = new ArrayList<>();

    /**
     * Set only by init and passed to UCParamUtil for device lookups; it is null until init is
     * called.
     */
    private static Context sContext = null;
    static{
        // These entries are keys, not hosts: getUcParamValue returns an empty value for them
        // unless the URL's host passed isUrlInUcDomain.
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_ME);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_MS);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_GP);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_CH);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_BT);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_ST);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_MT);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_OC);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_OD);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_LO);
        sOnlyAvailableInWhitListHosts.add(UCPARAM_KEY_KP);
    }
    /**
     * 检查该host是不是在白名单域名下面的
     */
    public static boolean isUrlInUcDomain(String host) {
        // Null or empty hosts are rejected, and the host is lowercased so matching ignores case.
        // The Interceptor's two checks run before the static lists. A suffix entry such as
        // ".books-a.example" matches "m.books-a.example" but not the bare "books-a.example", which
        // is why that bare name also sits in the exact-match list.
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        host = host.toLowerCase();
        if (sInterceptor.whitelistEqualsMatchHost(host)) {
            return true;
        }
        if (sInterceptor.whitelistEndsMatches(host)) {
            return true;
        }
        if (sWhitelistEqualsMatchHost.contains(host)) {
            return true;
        }

        for (String endHost : sWhitelistEndsMatchHost) {
            if (host.endsWith(endHost)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Suffix entries carry a leading dot so that only subdomains match; the exact list covers bare
     * domains.
     */
    private static final List<String> sWhitelistEndsMatchHost = new ArrayList<>();
    private static final List<String> sWhitelistEqualsMatchHost = new ArrayList<>();

    static {
        sWhitelistEndsMatchHost.add(".portal-a.example");
        sWhitelistEndsMatchHost.add(".search-a.example");
        sWhitelistEndsMatchHost.add(".trade-a.example");
        sWhitelistEndsMatchHost.add(".trade-b.example");
        sWhitelistEndsMatchHost.add(".search-b.example");
        sWhitelistEndsMatchHost.add(".browser-a.example");
        sWhitelistEndsMatchHost.add(".nav-a.example");
        sWhitelistEndsMatchHost.add(".play-a.example");
        sWhitelistEndsMatchHost.add(".play-b.example");
        sWhitelistEndsMatchHost.add(".market-a.example");
        sWhitelistEndsMatchHost.add(".market-b.example");
        sWhitelistEndsMatchHost.add(".books-a.example");
        sWhitelistEndsMatchHost.add(".books-b.example");
        sWhitelistEndsMatchHost.add(".store-a.example");
        sWhitelistEndsMatchHost.add(".mobile-a.example");
        sWhitelistEndsMatchHost.add(".play-c.example");
        sWhitelistEndsMatchHost.add(".portal-b.example");
        sWhitelistEndsMatchHost.add(".sports-a.example");
        sWhitelistEndsMatchHost.add(".feed-a.example");
        sWhitelistEndsMatchHost.add(".feed-b.example");
        sWhitelistEndsMatchHost.add(".feed-c.example");
        sWhitelistEndsMatchHost.add(".feed-d.example");
        sWhitelistEndsMatchHost.add(".media-a.example");
        sWhitelistEndsMatchHost.add(".staging-a.example");
        sWhitelistEndsMatchHost.add(".staging-b.example");
        sWhitelistEndsMatchHost.add(".corp-a.example");
        sWhitelistEndsMatchHost.add(".digest-a.example");

        sWhitelistEqualsMatchHost.add("books-b.example");
        sWhitelistEqualsMatchHost.add("books-a.example");
        sWhitelistEqualsMatchHost.add("store-a.example");
    }


    /**
     * Default until init replaces it: it matches no host and intercepts no key, so only the static
     * lists and UCParamUtil apply.
     */
    private static Interceptor sInterceptor = new Interceptor() {
        @Override
        public boolean whitelistEqualsMatchHost(String host) {
            return false;
        }

        @Override
        public boolean whitelistEndsMatches(String host) {
            return false;
        }

        @Override
        public boolean shouldInterceptGetUCParam(String key) {
            return false;
        }

        @Override
        public String onGetUCParam(String key) {
            return "";
        }
    };

    /**
     * Hook set through init. The two whitelist methods can accept extra hosts, and when
     * shouldInterceptGetUCParam returns true for a key, its value comes from onGetUCParam instead
     * of UCParamUtil.
     */
    public interface Interceptor {
        boolean whitelistEqualsMatchHost(String host);

        boolean whitelistEndsMatches(String host);

        boolean shouldInterceptGetUCParam(String key);

        String onGetUCParam(String key);
    }

    /**
     * Replaces both shared statics for every later call; calling init again overwrites the earlier
     * values.
     */
    public static void init(Context context, Interceptor interceptor) {
        sInterceptor = interceptor;
        sContext = context;
    }

    /**
     * 解析URL中的ucparam参数
     */
    public static Map<String, String> expandUCParam(String ucparams) throws Throwable {
        // Takes the bare key string, not a URL, and resolves every key as for a whitelisted host
        // with me/ms allowed. Empty input or an odd length yields an empty map, while "pfve"
        // becomes keys pf and ve. A repeated key is resolved again and overwrites its map entry.
        HashMap<String, String> urlUCParamsMap = new HashMap<>();
        if (TextUtils.isEmpty(ucparams)) {
            return urlUCParamsMap;
        }
        int ucparamsLength = ucparams.length();
        if (ucparamsLength % 2 != 0) {
            return urlUCParamsMap;
        }
        ArrayList<String> ucparamsKeys = new ArrayList<>();
        for (int i = 0; i < ucparamsLength / 2; i++) {
            String ucparamsKey = ucparams.substring(i * 2, i * 2 + 2);
            ucparamsKeys.add(ucparamsKey);
        }
        for (String key : ucparamsKeys) {
            String ucparamValue = getUcParamValue(key, true, true);
            urlUCParamsMap.put(key, ucparamValue);
        }

        return urlUCParamsMap;
    }

    public static String expandUCParamFromUrl(String url) throws Throwable{
        String result;
        // A null or empty URL, a URL whose scheme is not http or https, and one without the prefix
        // all come back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        String urlScheme = uri.getScheme();
        if (!SCHEME_HTTP.equals(urlScheme) && !SCHEME_HTTPS.equals(urlScheme)) {
            return url;
        }

        int index = url.indexOf(PREFIX_UC_PARAM);
        if (index < 0) {
            return url;
        }

        String host = uri.getHost();
        boolean isUCUrl = isUrlInUcDomain(host);
        // Everything from the prefix onward is passed on, and getUrlUCParamsKey cuts the key list
        // out of it.
        String ucparams = url.substring(index);
        String ucParamNew = getUCParameter(url, ucparams, isUCUrl, true);
        if (!TextUtils.isEmpty(ucParamNew)) {
            // 判断拼接的和之前url的分割符
            int index2 = url.indexOf("&", url.indexOf(PREFIX_UC_PARAM));
            int index3 = url.indexOf("#", url.indexOf(PREFIX_UC_PARAM));
            if (index2 < 0 || (index3 >= 0 && index3 < index2)) {
                index2 = index3;
            }
            if (index2 >= 0) {
                result = url.substring(0, index2) + ucParamNew + url.substring(index2);
            } else {
                result = url + ucParamNew;
            }
        } else {
            // 取得的uc参数是空，返回原始值。
            result = url;
        }
        return result;
    }

    /**
     * Builds "&key=value" for each key in list order, and returns "" for an empty list. A key
     * whose value resolves empty still yields "&key=".
     */
    public static String generateUcParamToUrl(List<String> ucKeys, boolean isUCUrl, boolean allowToGetImeiOrImsi)
            throws Throwable {
        StringBuilder stringBuilder = new StringBuilder();
        HashSet<String> localDulplicateKeys = new HashSet<>();
        for (String key : ucKeys) {
            // Skips a key already written into the builder, so a key repeated in the list appears
            // only once.
            if (stringBuilder.indexOf("&" + key + "=") >= 0) {
                continue;
            }
            stringBuilder.append(getUcParamKeyValue(key, isUCUrl, allowToGetImeiOrImsi, localDulplicateKeys));
        }
        return stringBuilder.toString();
    }


    /**
     * Returns "" when the key string is empty, when no key survives getUrlUCParamsKey (odd length,
     * or every key already in the URL), or when nothing was generated.
     */
    public static String getUCParameter(String url, String ucParamString,
                                        boolean isUCUrl, boolean allowToGetImeiOrImsi) throws Throwable {
        if (TextUtils.isEmpty(ucParamString)) {
            return "";
        }
        ArrayList<String> ucKeys = getUrlUCParamsKey(url, ucParamString);
        if (ucKeys != null && ucKeys.size() != 0) {
            String paramUcParams = generateUcParamToUrl(ucKeys, isUCUrl, allowToGetImeiOrImsi);
            if (!TextUtils.isEmpty(paramUcParams)) {
                return paramUcParams;
            }
        }
        return "";
    }

    private static String getUcParamKeyValue(String key, boolean isUCUrl, boolean allowToGetImeiOrImsi,
                                             Set<String> localDulplicateKeys) throws Throwable {
        // The key is recorded in localDulplicateKeys on first use, so a repeat within the same
        // build returns "" rather than a second pair.
        String keyValue = "&" + key + "=" + getUcParamValue(key, isUCUrl, allowToGetImeiOrImsi);
        if (keyValue != null && localDulplicateKeys.contains(key)) {
            return "";
        } else {
            if (keyValue != null) {
                localDulplicateKeys.add(key);
            }
            return keyValue;
        }
    }

    private static String getUcParamValue(String key, boolean isUCUrl, boolean allowToGetImeiOrImsi) throws Throwable {
        // Checks run in order: whitelist-only keys for other hosts first, then me/ms when not
        // allowed, then the Interceptor, then UCParamUtil, whose empty result becomes "".
        if (!isUCUrl && sOnlyAvailableInWhitListHosts.contains(key)) {
            return "";
        }
        if (!allowToGetImeiOrImsi && (UCPARAM_KEY_ME.equals(key) || UCPARAM_KEY_MS.equals(key))) {
            return "";
        }
        // An intercepted key takes the Interceptor's value as it is, even if empty, and
        // UCParamUtil is not consulted.
        if (sInterceptor.shouldInterceptGetUCParam(key)) {
            return sInterceptor.onGetUCParam(key);
        } else {
            String defaultPart = UCParamUtil.getUCParam(sContext, key);
            if (!TextUtils.isEmpty(defaultPart)) {
                return defaultPart;
            }
        }
        return "";
    }

    /**
     * 获取URL中GET传的ucparam参数集合(1：需要排除在参数中不应该替换值 2：存在的参数就不替换了)
     */
    private static ArrayList<String> getUrlUCParamsKey(String url, String urlGetUCParamCacheKey) {
        // Returns null for empty input or when "uc_param_str" is absent.
        if (TextUtils.isEmpty(urlGetUCParamCacheKey)) {
            return null;
        }
        int startIndex = urlGetUCParamCacheKey.indexOf("uc_param_str");
        if (startIndex < 0) {
            return null;
        }
        startIndex = startIndex + "uc_param_str".length(); // 这是获取到uc_param_str后开始的位置

        // The +1 skips the "=" after "uc_param_str". The rest is cut at the first "#" and then at
        // the first "&", leaving only the key list.
        String sybStringReal = urlGetUCParamCacheKey.substring(startIndex + 1);
        int endIndex = sybStringReal.indexOf("#");
        // A "#" or "&" at position 0 is also treated as a cut point.
        if (endIndex >= 0) {
            sybStringReal = sybStringReal.substring(0, sybStringReal.indexOf("#"));
        }
        endIndex = sybStringReal.indexOf("&");
        if (endIndex >= 0) {
            sybStringReal = sybStringReal.substring(0, sybStringReal.indexOf("&"));
        }
        int sybStringRealLenth = sybStringReal.length();
        // An odd-length list cannot be split into two-letter keys, so the whole list is dropped.
        if (sybStringRealLenth % 2 != 0) {
            return null;
        }

        ArrayList<String> ucKeys = new ArrayList<>();
        for (int i = 0; i < sybStringRealLenth / 2; i++) {
            // A key already present in the URL as "&key=" or "?key=" is left out so that its
            // existing value is kept. For "...?pf=1&uc_param_str=pfve", only ve remains.
            String key = sybStringReal.substring(i * 2, i * 2 + 2);
            // 检测是否在url中存在
            if (!TextUtils.isEmpty(url) && (url.contains("&" + key + "=") || url.contains("?" + key + "="))) {
                // 已经在url中出现了
            } else {
                ucKeys.add(key);
            }
        }
        return ucKeys;
    }
}
