/*
 * Matches a URL's host against a host whitelist read from an Orange config entry and reports the
 * level of the first rule that matches. The config JSON is an object whose keys are level1, level2
 * and so on, each holding an array of host rules. These arrays are flattened in level order into
 * one cached list, so a lower level wins when rules overlap. The singleton's constructor registers
 * a listener that drops the cache on any update in the namespace, and the next lookup rebuilds it.
 */
package com.briretec.client.security.white;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.utils.JKOrangeConfigCenterUtil;
import com.taobao.diandian.util.AHLog;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HostWhiteConfigManager {

    private static final String TAG = "WhiteListConfigManager";

    public static String ORANGE_GROUP_NAMESPACE = "host_security_whitelist";
    public static String ORANGE_KEY_WHITE_LIST = "white_list";

    /**
     * Volatile so a lookup on any thread sees the listener's reset; each lookup reads it once into
     * a local.
     */
    private volatile List<WhiteListItem> mHostWhiteConfigOrderedList;      //缓存白名单

    /**
     * Keys are read by count, not by name: an object of size n reads "level1" to "leveln", so
     * {"level1":[...],"level3":[...]} reads level1 and level2 and never reaches level3.
     */
    private List<WhiteListItem> createListWithJSON(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject matches = JSON.parseObject(jsonStr);
            List<WhiteListItem> result = new ArrayList<>();
            for (int index = 0; index < matches.size(); index++) {
                String level = "level" + (index + 1);
                // A missing or empty level array yields null and is skipped, so it adds no rules.
                List<WhiteListItem> matchItem = createListWithLevel(level, matches.getJSONArray(level));
                if (matchItem != null) {
                    result.addAll(matchItem);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Returns null for an absent or empty array; empty strings inside the array are skipped.
     */
    private List<WhiteListItem> createListWithLevel(String level, JSONArray levelJsonArray) {
        if (levelJsonArray == null || levelJsonArray.size() <= 0) {
            return null;
        }
        try {
            List<WhiteListItem> result = new ArrayList<>();
            // a non-string entry fails the cast and discards the whole level
            for (Object element : levelJsonArray) {
                String rule = (String) element;
                if (TextUtils.isEmpty(rule)) {
                    continue;
                }
                WhiteListItem config = new WhiteListItem();
                config.level = level;
                config.host = rule;
                result.add(config);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * sInstance is created when this holder class is first initialised, which happens on the first
     * getInstance call; JVM class initialisation runs it once.
     */
    public static class sHolder{
        static HostWhiteConfigManager sInstance = new HostWhiteConfigManager ();
        private sHolder(){}
    }

    public static HostWhiteConfigManager getInstance() {
        return HostWhiteConfigManager.sHolder.sInstance;
    }

    /**
     * 获取某个host的白名单配置项
     */
    public WhiteListItem getConfigByUrl(String url) {
        try {
            //优先从缓存取规则
            List<WhiteListItem> hostWhiteList = mHostWhiteConfigOrderedList;
            // An empty cache counts as unloaded and is rebuilt from config, so dropping it in the
            // update listener forces a reload.
            if (hostWhiteList == null || hostWhiteList.size() == 0) {
                // If the config is empty or absent, this stores null, so every later lookup
                // retries the load.
                hostWhiteList = createListWithJSON(JKOrangeConfigCenterUtil.
                        getInstance().getConfig(ORANGE_GROUP_NAMESPACE, ORANGE_KEY_WHITE_LIST));
                mHostWhiteConfigOrderedList = hostWhiteList;
            }
            if (hostWhiteList != null && hostWhiteList.size() > 0) {
                String host = null;
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        host = uri.getHost();
                    } catch (Throwable t) {
                        // unparsable url is treated as having no host
                    }
                }
                // A null, empty or unparsable url, or one with no host such as "page.html",
                // matches nothing.
                if (TextUtils.isEmpty(host)) {
                    return null;
                }

                // The first match in list order wins, so a level1 rule takes priority over any
                // level2 rule.
                for (WhiteListItem item : hostWhiteList) {
                    if(TextUtils.isEmpty(item.host)) {
                        continue;
                    }
                    if(matchesHost(host, item.host)) {
                        return item;
                    }
                }

                AHLog.Logw(TAG,"host:"+host +" not in white list");
            }
        } catch (Throwable t) {
            // Any failure, including malformed config JSON, ends in the null return below.
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Case-sensitive. Rule "taobao.com" matches "taobao.com" and "m.taobao.com" but not
     * "mytaobao.com"; rule ".taobao.com" matches "m.taobao.com" but not "taobao.com" itself.
     */
    private static boolean matchesHost(String host, String rule) {
        if (rule.startsWith(".")) {
            return host.endsWith(rule);
        }
        return host.equals(rule) || host.endsWith("." + rule);
    }

    /**
     * 获取某个host的白名单level
     */
    public String getHostLevelByUrl(String url) {
        // Null means there is no match, no host, or no whitelist available.
        WhiteListItem config = getConfigByUrl(url);
        if (config != null) {
            return config.level;
        }
        return null;
    }

    private HostWhiteConfigManager() {
        // Registered once, when the singleton is constructed.
        OrangeConfig.getInstance().registerListener(new String[]{ORANGE_GROUP_NAMESPACE}, new OConfigListener () {
            @Override
            public void onConfigUpdate(String namespace, Map<String, String> configs) {
                // Drops the cached list rather than clearing it in place, so getConfigByUrl sees no
                // list and reloads. This fires for any update in the namespace.
                mHostWhiteConfigOrderedList = null;
            }
        },false);
    }


}
