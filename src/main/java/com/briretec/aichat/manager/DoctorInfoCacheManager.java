/*
 * Holds process-wide doctor session state: the checked user record, the model list, the chosen
 * model code and the chosen answer type. The user record and model list are mirrored as JSON to a
 * private SharedPreferences file. Writes go through a single-thread executor, so they apply in the
 * order they were submitted. A read with no user in memory reloads both values through
 * initCacheData. Setters post EventBus events so listeners can refresh, while the model code and
 * answer type live only in memory.
 */
package com.briretec.aichat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.briretec.llm.assistant.main.network.model.ListModelItem;
import com.briretec.llm.assistant.main.qa.AIAnswerType;
import com.briretec.llm.assistant.main.search.event.NotifyUserInfoChangedEvent;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.GsonHelper;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;
import com.taobao.selvodor.eventBus.ModelChangeEvent;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.login.LoginUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoctorInfoCacheManager {

    private static final String TAG = "DoctorInfoCacheManager";

    private static final String DOCTOR_DATA_PREF_KEY = "doctor_info_pref_key";
    private static final String LITERATURE_TIPS_PREF_KEY = "literature_tips_pref_key";
    private static final String MODEL_CACHE_PREF_KEY = "model_cache_pref_key";
    private static final String DOCTOR_CACHE_PREF_FILE = "doctor_info_pref_file";

    private static DoctorInfoCacheManager instance = new DoctorInfoCacheManager();

    private UserInfoCheckOutData userInfoData;

    /**
     * One worker thread, so queued preference writes run in the same order that saveInPref was
     * called.
     */
    private final ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();

    /**
     * 用户选择的回答模式
     */
    private AIAnswerType selectAnswerType = AIAnswerType.MULTI_SEARCH;

    /**
     * 用户当前的模型
     */
    private List<ListModelItem> modelList;
    private String selectModelCode;

    private LoginUtil loginUtil = new LoginUtil();

    private DoctorInfoCacheManager() {
    }

    public static DoctorInfoCacheManager getInstance() {
        return instance;
    }

    /**
     * This is an instance field initialiser, so GlobalConfig must already hold the Application
     * when the singleton is first created.
     */
    private final SharedPreferences mSharedPreference = GlobalConfig.getApplication()
                        .getApplicationContext()
                        .getSharedPreferences(DOCTOR_CACHE_PREF_FILE, Context.MODE_PRIVATE);

    @WorkerThread
    private void saveInPref(String key, String value) {
        try {
            // Only the editor calls are deferred, and the caller returns before the value is
            // stored, so an immediate read of the preference may still see the old value.
            cachedThreadPool.submit(() -> {
                SharedPreferences.Editor editor = mSharedPreference.edit();
                editor.putString(key, value);
                editor.apply();
            });
        } catch (Exception e) {
            AHLog.Logd(TAG, "saveInPref exception: " + key + " " + e.getMessage());
        }
    }

    public void clearData() {
        userInfoData = null;
        SharedPreferences.Editor editor = mSharedPreference.edit();
        // The direct apply empties the stored user at once, so an initCacheData call right after
        // clearing finds nothing to reload.
        editor.putString(DOCTOR_DATA_PREF_KEY, "");
        editor.apply();
        // Also queued behind any pending executor writes so an earlier save cannot restore the data.
        saveInPref(DOCTOR_DATA_PREF_KEY, "");

        EventBus.getDefault().post(new NotifyUserInfoChangedEvent());
    }

    @Nullable
    public ListModelItem getModel(@Nullable String selectModelCode) {
        // Linear scan for an exact code match that returns the first match. It returns null when
        // the list has not been set or loaded, when the code is null, or when nothing matches.
        if (modelList == null || selectModelCode == null) {
            return null;
        }
        for (ListModelItem modelItem : modelList) {
            if (modelItem.getCode().equals(selectModelCode)) {
                return modelItem;
            }
        }
        return null;
    }

    public List<ListModelItem> getModelList() {
        return modelList;
    }

    @Nullable
    public String getModelName(@Nullable String selectModelCode) {
        if (modelList == null || selectModelCode == null) {
            return null;
        }
        for (ListModelItem modelItem : modelList) {
            if (modelItem.getCode().equals(selectModelCode)) {
                return modelItem.getName();
            }
        }
        return null;
    }

    public AIAnswerType getSelectAnswerType() {
        return selectAnswerType;
    }

    @Nullable
    public ListModelItem getSelectModel() {
        // A selected code beats the default flag. With no match, the last item flagged default is
        // returned. Example: for [A default, B, C default] and code "B", A is kept as default, the
        // scan stops at B and returns B; for code "X" it scans all three and returns C.
        if (modelList == null) {
            return null;
        }
        ListModelItem defaultModel = null;
        ListModelItem selectModel = null;
        for (ListModelItem modelItem : modelList) {
            if (!TextUtils.isEmpty(selectModelCode) && selectModelCode.equals(modelItem.getCode())) {
                selectModel = modelItem;
                break;
            } else if (modelItem.getDefault()) {
                defaultModel = modelItem;
            }
        }
        if (selectModel != null) {
            return selectModel;
        }
        return defaultModel;
    }

    @Nullable
    public String getUserId() {
        return loginUtil.getUserId();
    }

    @Nullable
    public UserInfoCheckOutData getUserInfoDataOrNull() {
        // A cache miss falls back to the preference copy, which also reloads modelList from its
        // stored JSON as a side effect.
        if (userInfoData == null) {
            initCacheData();
        }
        return userInfoData == null ? null:userInfoData;
    }

    public void initCacheData() {
        String userInfoDataJson = mSharedPreference.getString(DOCTOR_DATA_PREF_KEY, "");

        try {
            // An empty string (nothing saved, or cleared) leaves userInfoData unchanged, which is
            // null on the cache-miss path.
            if (!TextUtils.isEmpty(userInfoDataJson)) {
                userInfoData = GsonHelper.getInstance().fromJson(userInfoDataJson, UserInfoCheckOutData.class);
            }
        } catch (Exception e) {
            AHLog.Logd(TAG, "initCacheData exception: " + e.getMessage());
        } 
        
        // A separate try block means a malformed user record does not stop the model list from
        // loading, and the reverse holds too.
        try {
            String modelCacheDataJson = mSharedPreference.getString(MODEL_CACHE_PREF_KEY, "");
            if (!TextUtils.isEmpty(modelCacheDataJson)) {
                modelList = GsonHelper.getInstance().parseArray(modelCacheDataJson, ListModelItem.class);
            }
        } catch (Exception e) {
            AHLog.Logd(TAG, "init model CacheData exception: " + e.getMessage());
        }

    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(loginUtil.getUserId());
    }

    public boolean isOpenVip() {
        if (getUserInfoDataOrNull() == null) {
            return false;
        }
        // whetherOpenVipFunction is a string flag, and only the exact text "true" counts.
        return "true".equals(getUserInfoDataOrNull().whetherOpenVipFunction);
    }

    public boolean isVip() {
        if (getUserInfoDataOrNull() == null) {
            return false;
        }
        return getUserInfoDataOrNull().isVip;
    }

    public void setModelList(List<ListModelItem> modelList) {
        this.modelList = modelList;

        // The list reference is kept as given and serialised for the file, and the event is posted
        // before the background write has run.
        saveInPref(MODEL_CACHE_PREF_KEY, JSON.toJSONString(modelList));

        EventBus.getDefault().post(new ModelChangeEvent());
    }

    public void setSelectAnswerType(AIAnswerType selectAnswerType) {
        this.selectAnswerType = selectAnswerType;
        EventBus.getDefault().post(new ModelChangeEvent());
    }

    public void setSelectModel(String selectModelCode) {
        // The code is not persisted, so after a process restart getSelectModel falls back to the
        // default-flagged model.
        this.selectModelCode = selectModelCode;
        EventBus.getDefault().post(new ModelChangeEvent());
    }

    public void setUserInfoData(UserInfoCheckOutData userInfoCheckOutData) {
        // Both records are serialised before the field is replaced, so the change check compares
        // the previous in-memory record, not the stored one, with the new one.
        String oldData = JSON.toJSONString(userInfoData);
        String newData = JSON.toJSONString(userInfoCheckOutData);
        this.userInfoData = userInfoCheckOutData;
        //保存信息到本地
        saveInPref(DOCTOR_DATA_PREF_KEY, newData);
        //检查是否信息有更新
        if (UserInfoChangeHelper.hasChanged(oldData, newData)) {
            EventBus.getDefault().post(new NotifyUserInfoChangedEvent());
        }
    }

}
