// Stand-in for the EMAS publish SDK's combined check request (outside update service): one check for several bizs.
package com.alibaba.emas.publish;

import java.util.List;
import java.util.Map;

public class EmasPublishCombineRequest {
    public String appVersion;
    /** The bizs to check, e.g. "main" (the app) and "instantpatch" (a patch). */
    public List<String> bizList;
    /** Each biz's current version. */
    public Map<String, String> bizMap;
}
