package com.taobao.alijk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.taobao.alijk.business.out.RegionListItemCityData;
import com.taobao.alijk.model.ScanCodeHistoryItem;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;
import com.taobao.selvodor.model.UserInfo;

/**
 * The signed-in inspector's data the pages show: the account from the login, the unit from the
 * checked user info; the city last chosen on the home page and the scan history, kept until reset.
 */
public class InspectionDataManager {
    private static final String PREFS = "alijk_inspection";
    private static final String KEY_HOME_CITY = "home_last_city";
    private static final String KEY_SCAN_HISTORY = "scan_history_";
    private static final InspectionDataManager sInstance = new InspectionDataManager();

    private InspectionDataManager() {
    }

    public static InspectionDataManager getInstance() {
        return sInstance;
    }

    public String getUserAccount() {
        return UserInfo.getInstance().getUserName();
    }

    public String getUserUnitName() {
        UserInfoCheckOutData data = DoctorInfoCacheManager.getInstance().getUserInfoDataOrNull();
        return data == null ? null : data.hospitalName;
    }

    /** The checked user info as JSON, or null before it is known. */
    public String getUserInfoJsonString() {
        UserInfoCheckOutData data = DoctorInfoCacheManager.getInstance().getUserInfoDataOrNull();
        return data == null ? null : JSON.toJSONString(data);
    }

    public void saveHomeLastCity(RegionListItemCityData city) {
        prefs().edit().putString(KEY_HOME_CITY, JSON.toJSONString(city)).apply();
    }

    public RegionListItemCityData getHomeLastCity() {
        String json = prefs().getString(KEY_HOME_CITY, null);
        return json == null ? null : JSON.parseObject(json, RegionListItemCityData.class);
    }

    /** Adds a scanned code to the front of the history of this user type. */
    public void saveScanCodeHistory(ScanCodeHistoryItem item, String userType) {
        String key = KEY_SCAN_HISTORY + userType;
        JSONArray history = JSON.parseArray(prefs().getString(key, "[]"));
        history.add(0, JSON.toJSON(item));
        prefs().edit().putString(key, history.toJSONString()).apply();
    }

    /** Forgets what was kept for the signed-out inspector. */
    public static void reset() {
        prefs().edit().clear().apply();
    }

    private static SharedPreferences prefs() {
        return GlobalConfig.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
