// Stand-in for the mtop gateway SDK (outside): per-instance settings.
package mtopsdk.mtop.intf;

import java.util.HashMap;
import java.util.Map;

public class MtopSetting {
    static final Map<String, String> APP_VERSION = new HashMap<>();
    static final Map<String, Integer> APP_KEY_INDEX = new HashMap<>();

    public static void setAppVersion(String instanceId, String appVersion) {
        APP_VERSION.put(instanceId, appVersion);
    }

    public static void setAppKeyIndex(String instanceId, int onlineIndex, int dailyIndex) {
        // dailyIndex is ignored here; the mtop SDK stores it too.
        APP_KEY_INDEX.put(instanceId, onlineIndex);
    }
}
