/*
 * Implements IShareDelegate by converting the share parameters to strings and opening the app's
 * share page through AHRouter.
 */
package com.taobao.alijk.webview.windvane;

import android.os.Bundle;
import android.text.TextUtils;

import com.briretec.router.core.AHRouter;
import com.taobao.selvodor.GlobalConfig;
import com.uc.alijkwebview.taobao.utils.IShareDelegate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YidieguShareDelegate implements IShareDelegate {
    @Override
    public void share(Map<String, Object> map) {
        Map<String, String>newMap = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Null values are dropped and every other value becomes its toString() form; a
                // null map still opens the share page, with no parameters.
                if (entry.getValue() != null) {
                    newMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        AHRouter.openSharePage(GlobalConfig.getApplication(), newMap);
    }

    /**
     * Copies entries with non-empty keys into a Bundle, keeping only String, Boolean and other
     * Serializable values; String and Boolean are both Serializable, so their checks must come
     * first to get the typed puts.
     */
    private Bundle mapToBundle(Map<String, Object> map) {
        Iterator<String> iterator = map.keySet().iterator();
        Bundle bundle = new Bundle();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.isEmpty(key)) {
                Object value = map.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Serializable) {
                    bundle.putSerializable(key, (Serializable) value);
                }
            }
        }
        return bundle;
    }
}
