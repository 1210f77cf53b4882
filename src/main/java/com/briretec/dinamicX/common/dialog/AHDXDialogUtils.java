/*
 * Builds the extension parameters for an mtop request from a dialog's arguments bundle.
 * AHDialogActivity calls it before prefetching, and AHDXDialogFragment calls it when the container
 * fetches the data itself.
 */
package com.briretec.dinamicX.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.common.AHDXConstants;

import java.util.ArrayList;
import java.util.List;

public class AHDXDialogUtils {

    /**
     * 获得Dxbridge，mtop通用参数
     * @param bundle
     * @return
     */
    @Nullable
    public static JSONObject getMtopParams(@NonNull Bundle bundle){
        // An explicit mtopParams JSON string takes priority; if it fails to parse, the result is
        // null and callers substitute an empty object.
        String temp = bundle.getString(AHDXConstants.RouteKey.KEY_MTOP_PARAMS);
        JSONObject params = null;
        if (!TextUtils.isEmpty(temp)) {
            try {
                params = JSON.parseObject(temp);
            } catch (Exception e) {
            }
        }else{
            // Otherwise every other extra is forwarded except the dialog config, the appearance
            // keys and the mtop routing keys. For example, extras {mtopName, dialogType,
            // itemId="5"} yield {"itemId":"5"}.
            List<String> extrasExcludeKeys = new ArrayList<>();
            extrasExcludeKeys.add("AHBaseDialogFragment.config");
            extrasExcludeKeys.add(AHDXConstants.KEY_BG_COLOR);
            extrasExcludeKeys.add(AHDXConstants.KEY_MAX_HEIGHT_PERCENT);
            extrasExcludeKeys.add(AHDXConstants.KEY_ALPHA);
            extrasExcludeKeys.add(AHDXConstants.KEY_GRAVITY);
            extrasExcludeKeys.add(AHDXConstants.KEY_OUT_CANCELABLE);
            extrasExcludeKeys.add(AHDXConstants.KEY_TYPE);

            extrasExcludeKeys.add(AHDXConstants.RouteKey.KEY_SCENETYPE);
            extrasExcludeKeys.add(AHDXConstants.RouteKey.KEY_MTOP_NAME);
            extrasExcludeKeys.add(AHDXConstants.RouteKey.KEY_MTOP_VERSION);
            extrasExcludeKeys.add(AHDXConstants.RouteKey.KEY_MTOP_PARAMS);

            params = new JSONObject();
            for (String key : bundle.keySet()) {
                if(!extrasExcludeKeys.contains(key)){
                    Object value = bundle.get(key);
                    params.put(key, value);
                }
            }
        }
        return params;
    }
}
