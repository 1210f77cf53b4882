// Stand-in for the EMAS publish SDK's combined check answer (outside update service): one entry per biz with an update.
package com.alibaba.emas.publish;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EmasPublishCombineResult {
    public boolean success;
    public boolean hasUpdate;
    public List<UpdateInfo> updateInfo = new ArrayList<>();

    public static class UpdateInfo {
        public String biz;
        /** The release as the server published it (version, packageUrl, md5, ... or a patch's fields). */
        public JSONObject payload;
    }
}
