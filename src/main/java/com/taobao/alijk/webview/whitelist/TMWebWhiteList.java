/*
 * One whitelist level and its host items, built from config JSON shaped as an object of levels,
 * each mapping host to appkey.
 */
package com.taobao.alijk.webview.whitelist;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 白名单数据，分等级分域名
 *
 */
public final class TMWebWhiteList {

    public String levelName;

    public ArrayList<TMWebWhiteListItem> items;

    /**
     * {"L1":{"a.com":"k1"}} yields one list with levelName "L1" and one item with host "a.com",
     * appkey "k1" and level "L1"; a null object yields an empty list.
     */
    public static ArrayList<TMWebWhiteList> createListWithJSON(JSONObject jsonObject) {
        ArrayList<TMWebWhiteList> retVal = new ArrayList<TMWebWhiteList>();
        if (jsonObject != null) {
            Iterator<String> itLevel = jsonObject.keys();
            String level;
            while (itLevel.hasNext()) {
                level = itLevel.next();
                TMWebWhiteList wl = new TMWebWhiteList();
                wl.levelName = level;
                JSONObject jsonObject2 = jsonObject.optJSONObject(level);
                // A level whose value is not a JSON object is still added, with null items, which
                // getUrlLevelInfo skips.
                if (jsonObject2 != null) {
                    Iterator<String> itItems = jsonObject2.keys();
                    ArrayList<TMWebWhiteListItem> items = new ArrayList<TMWebWhiteListItem>();
                    while (itItems.hasNext()) {
                        String host = itItems.next();
                        TMWebWhiteListItem item = new TMWebWhiteListItem();
                        item.host = host;
                        item.appkey = jsonObject2.optString(host);
                        item.level = level;
                        items.add(item);
                    }
                    wl.items = items;
                }
                retVal.add(wl);
            }
        }
        return retVal;
    }
}
