// Stand-in for WindVane's plugin registry (outside web container SDK): plugin classes by name, and aliases
// that send "object.method" to another plugin's method.
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {
    private static final Map<String, Class<?>> PLUGINS = new HashMap<>();
    private static final Map<String, String[]> ALIASES = new HashMap<>();

    public static synchronized void registerPlugin(String name, Class<? extends WVApiPlugin> clazz) {
        PLUGINS.put(name, clazz);
    }

    /** Accepts a plugin class given as an Object (a WVApiPlugin subclass). */
    public static synchronized void registerPlugin(String name, Object clazz) {
        if (!(clazz instanceof Class) || !WVApiPlugin.class.isAssignableFrom((Class<?>) clazz)) {
            throw new IllegalArgumentException(name + " is not a WVApiPlugin class: " + clazz);
        }
        PLUGINS.put(name, (Class<?>) clazz);
    }

    public static synchronized void unregisterPlugin(String name) {
        PLUGINS.remove(name);
    }

    public static synchronized void registerAlias(String aliasObject, String aliasMethod, String object, String method) {
        ALIASES.put(aliasObject + "::" + aliasMethod, new String[]{object, method});
    }

    /** The real {object, method} behind an alias, or the pair itself. */
    public static synchronized String[] resolve(String object, String method) {
        String[] target = ALIASES.get(object + "::" + method);
        return target != null ? target : new String[]{object, method};
    }

    /** A new instance of the plugin registered under name, or null. */
    public static WVApiPlugin createPlugin(String name) {
        Class<?> clazz;
        synchronized (WVPluginManager.class) {
            clazz = PLUGINS.get(name);
        }
        if (clazz == null) {
            return null;
        }
        try {
            return (WVApiPlugin) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plugin " + name, e);
        }
    }
}
