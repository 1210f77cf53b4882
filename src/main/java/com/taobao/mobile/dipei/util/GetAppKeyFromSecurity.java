package com.taobao.mobile.dipei.util;

import com.briretec.llm.assistant.R;
import com.taobao.selvodor.GlobalConfig;

/**
 * The gateway app keys, one per environment index (0 online, 1 pre-release, 2 daily), kept in the
 * string array {@code app_keys}.
 */
public class GetAppKeyFromSecurity {

    public static String getAppKey(int index) {
        String[] keys = GlobalConfig.getApplication().getResources().getStringArray(R.array.app_keys);
        return index >= 0 && index < keys.length ? keys[index] : "";
    }
}
