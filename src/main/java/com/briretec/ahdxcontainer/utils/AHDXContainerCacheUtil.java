/*
 * Keeps JSON objects per cache key in two tiers: a process-wide ConcurrentHashMap in memory, and a
 * file cache from the AVFS module "AHDXContainerMtopCache" where each object is stored as its JSON
 * string. Loads check memory first, then read and parse the file entry and copy the result into
 * memory. Writes go to memory before the file, and cleaning removes from memory before the file.
 * Async entry points hand the work to AHDXThreadUtil.runInBackground and catch every Throwable, so
 * failures are only logged. Load results reach a ReadCallback through proccessCallBack, which
 * posts to the main thread only for ReadCallbackUIThread implementations.
 */
package com.briretec.ahdxcontainer.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.AHDXThreadUtil;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.alivfssdk.cache.AVFSCache;
import com.taobao.alivfssdk.cache.AVFSCacheManager;
import com.taobao.alivfssdk.cache.IAVFSCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AHDXContainerCacheUtil {

    private static Map<String, String> sceneName2LocalAssetCache = new HashMap<>(); ;

    private static final String DEFAULT_MINEPAGE_DATA = "minepage.json";

    public static void setSceneName2LocalAssetCache(Map<String, String> sceneName2LocalAssetCache) {
        AHDXContainerCacheUtil.sceneName2LocalAssetCache = sceneName2LocalAssetCache;
    }

    /**
     * 内存缓存，通过cacheKey读取
     * cacheKey 规则见 getCacheKeyBySceneName（sceneName）
     */
    private static ConcurrentHashMap<String, JSONObject> sceneCache = new ConcurrentHashMap<>();


    /**
     * Created lazily by ensureCacheCreated and shared by load, write and clean; while
     * cacheForModule returns null it stays null, so each later call retries the lookup.
     */
    private static AVFSCache sAVFSCache;
    private static final String CACHE_MODULE = "AHDXContainerMtopCache";

    private static final String TAG = "AHDXContainerCacheUtil";

    private AHDXContainerCacheUtil() {

    }

    /**
     * Example: scene "home" gives "ahDxc_home", and a null scene gives "ahDxc_null"; write, load
     * and clean must use the same key for the two tiers to line up.
     */
    public static String getCacheKeyBySceneName(String sceneName) {
        return "ahDxc_" + sceneName;
    }

    public interface ReadCallback<T> {
        /**
         * Also called with null when the key is blank, nothing is stored, the stored text cannot
         * be parsed, or loading threw.
         */
        void onSuccess(@Nullable T data);
    }

    /**
     * 标识类型，接口默认回调将会切换到主线程
     * 注意，这里不是说主线程被阻塞，而是指回调在主线程，而读写永远在子线程不会阻塞
     *
     * @param <T>
     */
    public interface ReadCallbackUIThread<T> extends ReadCallback<T> {

    }

    /**
     * A plain ReadCallback is invoked on the current thread, which for asyncLoadCache is the
     * background worker; a ReadCallbackUIThread is wrapped in a Runnable for
     * AHDXThreadUtil.runOnMainThread. Exceptions from invoking directly or from posting are logged
     * rather than passed on.
     */
    private static void proccessCallBack(ReadCallback<JSONObject> cb, final JSONObject cachedJson) {
        if (cb == null) {
            return;
        }

        try {
            if (cb instanceof ReadCallbackUIThread<?>) {
                final ReadCallback<JSONObject> callback = (ReadCallback<JSONObject>) cb;
                AHDXThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(cachedJson);
                    }
                });
            } else {
                cb.onSuccess(cachedJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AHDxLog.e(TAG, "proccessCallBack error:" + e.getMessage());
        }
    }

    /**
     * 同步读取内存缓存
     */
    public static JSONObject readMemCache(String cacheKey) {
        // Only the memory tier is consulted, so data that exists on file reads as null until
        // asyncLoadCache or a write has filled memory. A whitespace-only key such as " " passes
        // this check but is never stored, because the internal paths reject blank keys.
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        return sceneCache.get(cacheKey);
    }

    /**
     * 异步读取本地缓存，同时写入内存缓存
     */
    public static void asyncLoadCache(String cacheKey) {
        asyncLoadCache(cacheKey, null);
    }

    /**
     * 异步读取本地缓存，同时写入内存缓存
     *
     * @param cacheKey
     * @param cb       回调默认在子线程，实现ReadCallbackUIThread时切换到主线程
     */
    public static void asyncLoadCache(final String cacheKey, final ReadCallback<JSONObject> cb) {
        // The callback is still reached when loading throws, with null as the data.
        AHDXThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = null;
                try {
                    obj = syncLoadCacheInternal(cacheKey);
                } catch (Throwable e) {
                    e.printStackTrace();
                    AHDxLog.e(TAG, "asyncLoadCacheInternal error:" + e.getMessage());
                }

                proccessCallBack(cb, obj);
            }
        });
    }

    /**
     * 同步读取loadcache，字符串to jsonobj
     */
    private static JSONObject syncLoadCacheInternal(String cacheKey) {
        if (StringUtils.isBlank(cacheKey)) {
            return null;
        }

        //1. 判断内存有无
        JSONObject obj = sceneCache.get(cacheKey);
        if (obj != null) {
            return obj;
        }


        // The memory hit above returns before the file cache is touched, so a memory entry wins
        // over a differing file entry.
        ensureCacheCreated();
        if (sAVFSCache == null) {
            AHDxLog.e("asyncLoadCache", "[avfsCache] cannot be null!");
            return null;
        }


        IAVFSCache iavfsCache = sAVFSCache.getFileCache();
        if (iavfsCache == null) {
            return null;
        }

        // Entries are written as the String from toJSONString, so this cast matches what
        // asyncWriteCacheInternal stores.
        String cacheStr = (String) iavfsCache.objectForKey(cacheKey);
        if (TextUtils.isEmpty(cacheStr)) {
            return null;
        }
        JSONObject json = safeParseJson(cacheStr);
        if (json == null) {
            return null;
        }

        //保证下次读到
        updateCache(cacheKey, json);

        return json;
    }

    private static JSONObject safeParseJson(String cacheStr) {
        if (TextUtils.isEmpty(cacheStr)) {
            return null;
        }
        try {
            // Any parse failure is swallowed and reported as null, which the loader treats the
            // same as a missing entry.
            return JSON.parseObject(cacheStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static void updateCache(String cacheKey, JSONObject json) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }

        // ConcurrentHashMap rejects null keys and values; the empty check covers the key, and both
        // callers pass a non-null object.
        sceneCache.put(cacheKey, json);
    }

    private static void removeCache(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }

        sceneCache.remove(cacheKey);
    }

    private static void ensureCacheCreated() {
        if (sAVFSCache == null) {
            sAVFSCache = AVFSCacheManager.getInstance().cacheForModule(CACHE_MODULE);
        }
    }

    /**
     * 异步写入mtop数据到缓存
     * 内部做判空检查
     */
    public static void asyncWriteCache(final String cacheKey, final JSONObject jsonData) {
        // Null or empty objects are dropped here without scheduling work, so they never overwrite
        // an existing entry in either tier.
        if (jsonData != null && jsonData.size() > 0) {
            AHDXThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        asyncWriteCacheInternal(cacheKey, jsonData);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        AHDxLog.e(TAG, "asyncWriteCacheInternal error:" + e.getMessage());
                    }
                }
            });
        }
    }

    private static void asyncWriteCacheInternal(String cacheKey, final JSONObject jsonT) {
        if (jsonT == null || jsonT.size() <= 0 || StringUtils.isBlank(cacheKey)) {
            return;
        }

        // Memory is updated first, so readMemCache sees the new data at once, even if the file
        // cache is unavailable and the method returns early below.
        updateCache(cacheKey, jsonT);

        ensureCacheCreated();
        if (sAVFSCache == null) {
            AHDxLog.e("asyncWriteCache", "[avfsCache] cannot be null!");
            return;
        }

        IAVFSCache iavfsCache = sAVFSCache.getFileCache();
        if (iavfsCache == null) {
            return;
        }

        iavfsCache.setObjectForKey(cacheKey, jsonT.toJSONString());
        AHDxLog.e("asyncWriteCache", "[avfsCache] write success, cacheKey:" + cacheKey);
    }

    /**
     * 同步清除内存缓存和本地缓存
     */
    public static void syncCleanCache(String cacheKey) {
        // Runs on the caller's thread; errors are logged, not thrown.
        try {
            syncCleanCacheInternal(cacheKey);
        } catch (Throwable e) {
            e.printStackTrace();
            AHDxLog.e(TAG, "syncCleanCache cacheKey: " + cacheKey + ", error:" + e.getMessage());
        }
    }

    /**
     * 异步清除内存缓存和本地缓存
     */
    public static void cleanCache(final String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        AHDXThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    syncCleanCacheInternal(cacheKey);
                } catch (Throwable e) {
                    e.printStackTrace();
                    AHDxLog.e(TAG, "asyncWriteCacheInternal error:" + e.getMessage());
                }
            }
        });
    }

    private static void syncCleanCacheInternal(String cacheKey) {
        if (StringUtils.isBlank(cacheKey)) {
            return;
        }

        // Memory is cleared before the file entry, so readMemCache returns null even when the file
        // cache cannot be reached.
        removeCache(cacheKey);

        ensureCacheCreated();
        if (sAVFSCache == null) {
            AHDxLog.e("asyncWriteCache", "[avfsCache] cannot be null!");
            return;
        }

        IAVFSCache iavfsCache = sAVFSCache.getFileCache();
        if (iavfsCache == null) {
            return;
        }

        iavfsCache.removeObjectForKey(cacheKey);
    }


}
