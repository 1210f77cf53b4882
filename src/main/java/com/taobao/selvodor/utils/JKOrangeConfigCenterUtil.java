/*
 * Serves string settings by group, preferring values fetched from OrangeConfig and falling back to
 * defaults parsed from a JSON asset chosen by GlobalConfig.APP_ENVIRONMENT. A lazily built
 * singleton keeps two maps: data caches each group's remote map, filled on the first lookup of
 * that group and replaced by the update listener that init registers, and defaultData holds the
 * parsed asset, loaded once by whichever of getConfig, getConfigs or init runs first. Lookups work
 * without init, but then a group already cached is never refetched.
 */
package com.taobao.selvodor.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 处理Orange方面的配置.
 * 
 * 本地默认读取assets/orange/xxx_config_center.json中配置的可选配置,如果Orange没有配置该key，那么使用本地配置.
 *
 */
public class JKOrangeConfigCenterUtil {
    private static final String TAG = "JKOrangeConfigCenterUtil";
    /**本地json中存放配置的字段*/
    private static final String KEY_GET_CONTENT = "content";
    private static final String DEFAULT_FILE_PATH_PRE = "orange/pre_config_center.json";
    private static final String DEFAULT_FILE_PATH_DAILY = "orange/daily_config_center.json";
    private static final String DEFAULT_FILE_PATH_ONLINE = "orange/online_config_center.json";
    /**
     * Group name to that group's remote settings; made synchronized by the constructor, and
     * written both by lookups on a cache miss and by the update listener registered in init.
     */
    private Map<String, Map<String, String>> data;
    /** json中配置的默认值 */
    private Map<String, HashMap<String, String>> defaultData;


    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile JKOrangeConfigCenterUtil instance;


    public static JKOrangeConfigCenterUtil getInstance() {
        if (instance == null) {
            synchronized (JKOrangeConfigCenterUtil.class) {
                if (instance == null) {
                    instance = new JKOrangeConfigCenterUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Starts as the online asset; initDefaultFilePath overwrites it before each asset read.
     */
    private String defaultFilePath = DEFAULT_FILE_PATH_ONLINE;

    public JKOrangeConfigCenterUtil() {
        data = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    }

    /**
     * DAILY maps to the daily asset, PREVIEW to the pre asset, and every other environment to the
     * online asset.
     */
    private void initDefaultFilePath(){
        if(GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.DAILY){
            defaultFilePath = DEFAULT_FILE_PATH_DAILY;
        }else if(GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.PREVIEW){
            defaultFilePath = DEFAULT_FILE_PATH_PRE;
        }else {
            defaultFilePath = DEFAULT_FILE_PATH_ONLINE;
        }
    }


    /**
     * Shortcut for getConfig on the common_config group, so a key missing both remotely and
     * locally yields "".
     */
    public String getCommonConfig(String key){
        return getConfig("common_config",key);
    }
    /**
     * 读取默认配置 assets/orange/xxx_config_center.json文件.
     * 如果该文件不存在或者解析不成功，则全部走云端配置
     * @return Defines the default configurations.
     */
    private Map<String, HashMap<String, String>> getLocalDefaultConfigs() {
        //初始化本地文件path
        initDefaultFilePath();
        // Every exit returns this map, empty or partly filled but never null, so callers can call
        // get on the result directly.
        HashMap<String, HashMap<String, String>> results = new HashMap<>();

        BufferedReader bufferedReader = null;
        String s;
        StringBuilder data = new StringBuilder();
        AssetManager am = GlobalConfig.getApplication().getAssets();
        try {
            // Lines are joined without separators; JSON tolerates this because line breaks between
            // tokens carry no meaning.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(am.open(defaultFilePath)));
            while ((s = bufferedReader.readLine()) != null) {
                data.append(s);
            }
        } catch (FileNotFoundException fe) {
            AHLog.Loge(TAG, "getLocalDefaultConfigs failed, " + defaultFilePath
                    + " File Not Found");
            return results;
        } catch(Exception e) {
            AHLog.Loge(TAG, "getLocalDefaultConfigs failed: " + e.getMessage());
            return results;
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                AHLog.Loge(TAG, "close BufferedReader failed : " + e.getMessage());
            }
        }
        try {
            String json = data.toString().trim();
            // Expects {"content": {group: {key: value}}}; a missing content object throws and is
            // caught below, keeping any groups already added. Values go through getString, so
            // numbers and booleans are kept as their text.
            JSONObject jsonObject = JSON.parseObject(json).getJSONObject(KEY_GET_CONTENT);
            for (String group : jsonObject.keySet()) {
                JSONObject sub = jsonObject.getJSONObject(group);
                Iterator<String> red = sub.keySet().iterator();
                HashMap<String,String> commonConfig = new HashMap<>();
                while (red.hasNext()){
                    String key = red.next();
                    commonConfig.put(key,sub.getString(key));
                }
                results.put(group, commonConfig);
            }
        } catch (Exception e) {
            AHLog.Loge(TAG, "getLocalDefaultConfigs failed: " + e.getMessage());
        }
        return results;
    }

    public String getConfig(String group , String key) {

        // An empty defaults map is still non-null, so a missing or broken asset is not read again.
        if (defaultData == null) {
            defaultData = getLocalDefaultConfigs();
        }

        // A group is fetched from OrangeConfig only when not cached; if that fetch returns null
        // nothing usable is stored, so the next call asks again.
        if (data.get(group) == null) {
            this.data.put(group, OrangeConfig.getInstance().getConfigs(group));
        }

        // A remote value wins whenever it is non-null, even an empty string, while a local default
        // is used only if non-empty; for example a remote map lacking the key with local "x" gives
        // "x", and both missing gives "".
        if (data.get(group) != null && data.get(group).get(key) != null) {
            return data.get(group).get(key);
        }else if(defaultData.get(group) != null && !TextUtils.isEmpty(defaultData.get(group).get(key))){
            return defaultData.get(group).get(key);
        } else {
            return "";
        }
    }

    /**
     * Returns a whole group map with no per-key merging: the cached remote map if present, else
     * the local defaults for the group, else null. The map returned is the same object held in the
     * cache.
     */
    public Map<String,String> getConfigs(String group) {
        if (defaultData == null) {
            defaultData = getLocalDefaultConfigs();
        }

        if (data.get(group) == null) {
            this.data.put(group, OrangeConfig.getInstance().getConfigs(group));
        }

        if (data.get(group) != null) {
            return data.get(group);
        }else if(defaultData.get(group) != null){
            return defaultData.get(group);
        } else {
            return null;
        }
    }


    /**
     * Initialize Orange SDK.
     *
     * @param configGroups Defines the configGroup that will listen. 定义orange中的group
     */
    public void init(String[] configGroups) {
        // On each update the group's cached map is replaced by a fresh getConfigs result from
        // OrangeConfig rather than by the listener's dat argument, which is read only for its
        // fromCache flag in the log.
        OrangeConfig.getInstance().registerListener(configGroups, new OConfigListener() {

            @Override
            public void onConfigUpdate(String group, Map<String, String> dat) {
                AHLog.Logi(TAG, "onConfigUpdate: " + "groupName=" + group + " fromCache=" + Boolean.parseBoolean(dat.get("fromCache")));

                data.put(group, OrangeConfig.getInstance().getConfigs(group));
            }
        }, true);

        // Loads defaults now so later lookups skip the asset read.
        if (defaultData == null) {
            defaultData = getLocalDefaultConfigs();
        }
    }

    /**
     * 是不是初始值.
     *
     * @param paramName Defines the group name in Orange.
     *
     * @return the if from local.
     */
    public boolean isDataFromLocal(String paramName) {
        // True when no remote map is cached for the group, which also covers a group whose
        // OrangeConfig fetch returned null.
        return data.get(paramName) == null ? true : false;
    }

}
