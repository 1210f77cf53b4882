/*
 * Loads the route paths listed in a JSON asset into an in-memory set once, then answers membership
 * queries from that set. init must run first; until then hasRoute reports false and getAllRoutes
 * an empty set. The asset is expected to be an object whose routes array holds objects with a path
 * string.
 */
package com.briretec.flutter.api.route;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 静态 Flutter 路由检查器。
 * <p>
 * 直接读取 assets 中的路由清单文件。
 * <p>
 * 使用方式：
 * <pre>
 * StaticFlutterRouteChecker.init(context);
 *
 * // 检查路由是否存在
 * boolean exists = StaticFlutterRouteChecker.hasRoute("/querylist");
 * </pre>
 */
public class StaticFlutterRouteChecker {
    private static final String TAG = "StaticFlutterRouteChecker";
    private static final String ROUTES_FILE = "flutter_assets/lib/core/router/generated/flutter_routes.json";

    private static volatile Set<String> cachedPaths;
    private static volatile boolean initialized;

    /**
     * 初始化路由检查器，读取 assets 中的路由清单。
     *
     * @param context 应用 Context
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        synchronized (StaticFlutterRouteChecker.class) {
            if (initialized) {
                return;
            }
            // cachedPaths is written before the volatile initialized flag, so any thread that sees
            // initialized as true also sees the loaded set. A failed load still counts as
            // initialized, which leaves an empty or partial set with no retry.
            cachedPaths = loadRoutes(context.getApplicationContext());
            initialized = true;
        }
    }

    /**
     * 检查路由是否已注册。
     * <p>
     * 如果检查器未初始化，返回 false。
     *
     * @param path 路由路径
     * @return true 表示路由存在
     */
    public static boolean hasRoute(String path) {
        if (!initialized) {
            return false;
        }
        // A null or unknown path returns false.
        return cachedPaths.contains(path);
    }

    /**
     * 检查路由检查器是否已初始化。
     *
     * @return true 表示已初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 获取所有已注册的路由路径。
     *
     * @return 路由路径集合（不可修改）
     */
    public static Set<String> getAllRoutes() {
        if (!initialized) {
            return Collections.emptySet();
        }
        // The returned set is a read-only view of the cached set, not a copy.
        return Collections.unmodifiableSet(cachedPaths);
    }

    /**
     * 从 assets 中读取路由清单。
     */
    private static Set<String> loadRoutes(Context context) {
        Set<String> paths = new HashSet<>();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(ROUTES_FILE);

            // 读取 JSON 内容
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                buffer.write(data, 0, count);
            }
            inputStream.close();

            String jsonString = buffer.toString("UTF-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray routes = jsonObject.getJSONArray("routes");

            // Any malformed entry, such as one missing path, throws and stops the loop, keeping
            // only the paths added before it. For example, if the third of five entries lacks
            // path, only the first two paths are kept.
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                String path = route.getString("path");
                paths.add(path);
            }

        } catch (Exception e) {
            // 忽略异常
        }
        return paths;
    }
}
