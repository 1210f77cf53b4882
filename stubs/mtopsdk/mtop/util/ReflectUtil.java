// Stand-in for the mtop gateway SDK (outside): turns data params into the request's JSON data string.
package mtopsdk.mtop.util;

import org.json.JSONObject;

import java.util.Map;

public class ReflectUtil {
    public static String converMapToDataStr(Map<String, String> params) {
        JSONObject o = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                try {
                    o.put(e.getKey(), e.getValue());
                } catch (Exception ignored) {
                }
            }
        }
        return o.toString();
    }
}
