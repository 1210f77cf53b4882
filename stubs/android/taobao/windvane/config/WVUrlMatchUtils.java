// Stand-in for WindVane's URL group matcher (outside web container SDK): groups by the patterns the app sets.
package android.taobao.windvane.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class WVUrlMatchUtils {
    private static final WVUrlMatchUtils INSTANCE = new WVUrlMatchUtils();
    private final Map<Pattern, String> groups = new LinkedHashMap<>();

    public static WVUrlMatchUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void addGroup(String regex, String group) {
        groups.put(Pattern.compile(regex), group);
    }

    /** The group of the first pattern the url matches, or null. */
    public synchronized String searchUrlForGroup(String url) {
        if (url == null) {
            return null;
        }
        for (Map.Entry<Pattern, String> e : groups.entrySet()) {
            if (e.getKey().matcher(url).find()) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The default URL patterns, rules and API group of the matcher's configuration; kept as given. */
    public synchronized void urlMatcherConfig(String patterns, String rules, String apiGroup, boolean update) {
        defaultConfig = new String[]{patterns, rules, apiGroup};
    }

    private String[] defaultConfig;
}
