/*
 * Produces a remote-config decision for a route path. checkRemoteConfig always returns AUTO for
 * the given path, wrapped in a RemoteConfig that cannot change after it is built.
 */
package com.briretec.inspect.route.checker;

import androidx.annotation.NonNull;

import com.taobao.diandian.util.AHLog;

/**
 * 路由远程配置检查器。
 */
public class RouteChecker {

    private static final String TAG = "RouteChecker";

    /**
     * 根据远程配置决定路由类型。
     *
     * @param path 路由路径
     * @return 远程配置对象，供调用方自行处理
     */
    @NonNull
    public RemoteConfig checkRemoteConfig(@NonNull String path) {
        AHLog.Logd(TAG, "远程配置检查（当前为空实现）: " + path);
        // A new object is built on each call, so callers never share an instance.
        return new RemoteConfig(path, ConfigType.AUTO);
    }

    /**
     * 远程配置类型枚举。
     */
    public enum ConfigType {
        /**
         * AUTO is the only value this checker produces; the other three values are never returned
         * here.
         */
        AUTO,
        FORCE_FLUTTER,
        FORCE_NATIVE,
        DISABLE
    }

    /**
     * 远程配置模型，返回给调用方按需处理。
     */
    public static class RemoteConfig {
        /**
         * Both fields are final and are set only in the constructor.
         */
        private final String path;
        private final ConfigType type;

        public RemoteConfig(@NonNull String path, @NonNull ConfigType type) {
            this.path = path;
            this.type = type;
        }

        @NonNull
        public String getPath() {
            return path;
        }

        @NonNull
        public ConfigType getType() {
            return type;
        }
    }
}
