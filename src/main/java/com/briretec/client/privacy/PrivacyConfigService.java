/*
 * Keeps the user's privacy-consent state in a SharedPreferences file and works out from it whether
 * a first-time or updated consent dialog is needed. setAgreed and setNotAgreed write the state
 * locally. start registers a remote-config listener whose background callback rereads the
 * published policy version and passes it to onConfigChange, which stores it, compares it with the
 * agreed version and may refresh the update-dialog text. getPrivacyType, getTitle and getContent
 * read the same stored values, so init should run before any read or write when custom file or key
 * names are used.
 */
package com.briretec.client.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.privacy.dialog.PrivacyPolicyHandler;
import com.briretec.client.privacy.dialog.SPConfig;
import com.briretec.client.privacy.dialog.UIConfig;
import com.briretec.client.system.ProcessUtil;
import com.briretec.client.uitils.AHStringParseUtil;
import com.briretec.client.uitils.ThreadManager;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.orange.OrangeConfig;
import com.uc.pushbase.SharedPreferencesUtil;

import java.util.Map;

public class PrivacyConfigService {
    /**
     * Return codes of getPrivacyType: 0 when nothing needs showing, -1 when the consent flag was
     * never set, -2 when a stored remote version is newer than the agreed one.
     */
    public static final int PRIVACY_TYPE_AGREED   = 0;
    public static final int PRIVACY_TYPE_FIRST    = -1;
    public static final int PRIVACY_TYPE_UPDATE = -2;
    private static final String       CONFIG_NAME_SPACE     ="ah_privacy_config";
    private static final String       CONFIG_PRIVACY_VER    = "privacy_ver";
    private static final String       CONFIG_PRIVACY_DIALOG       = "privacy_update_dialog";
    private static final String       TAG                   = "PrivacyCheck";
    /**
     * Not final: init can replace this file name and the consent-flag key below, and later reads
     * and writes use the replaced values, so anything stored under the old name is no longer seen.
     */
    private static       String       SP_FILE_NAME          = "9664302A405DA1820E68DD54BE1E9868";
    private static       String       SP_KEY_PRIVACY_POLICY_VERSION =
        "SP_KEY_HAS_PRIVACY_POLICY_20211025";
    private static final String       SP_KEY_PRIVACY_REMOTE_VER           = "remote_ver";
    private static final String       SP_KEY_PRIVACY_AGREED_VER           = "agreed_ver";
    // 启动页选中未同意、未选择
    private static final String       SP_KEY_CLICKED_DISAGREE_IN_LAUNCHER = "SP_KEY_CLICKED_DISAGREE_IN_LAUNCHER_PAGE";
    private static final String SP_KEY_UPDATE_TITLE = "update_dialog_title";
    private static final String SP_KEY_UPDATE_CONTENT = "update_dialog_content";
    private Context context;
    public static class sHolder{
        static PrivacyConfigService sInstance = new PrivacyConfigService();

        private sHolder(){
        }
    }

    private UIConfig uiConfig;

    public static PrivacyConfigService get(){
        return sHolder.sInstance;
    }

    /**
     * Before init stores a context, reads and writes go through the global application instance.
     */
    private Context getContext(){
        return context == null ? GlobalConfig.getApplication() : context;
    }

    /**
     * A key that was never written reads as 0, which the version checks treat as no version.
     */
    private int readInt(String key){
        return SharedPreferencesUtil.getIntValue(getContext(), SP_FILE_NAME, key,
            0);
    }

    private boolean readSPValue(String key, boolean defaultValue){
        return SharedPreferencesUtil.getBooleanValue(getContext(),
            SP_FILE_NAME, key, defaultValue);
    }

    /**
     * Zero and negative values are dropped, so they never overwrite an earlier positive version;
     * for example setAgreed with no remote version stored leaves the agreed version unchanged.
     */
    private void saveInt(String key, int value){
        if (value > 0) {
            SharedPreferencesUtil.putIntValue(getContext(), SP_FILE_NAME, key,
                value);
        }
    }

    private void saveSPValue(String key, boolean value){
        SharedPreferencesUtil.putBooleanValue(getContext(), SP_FILE_NAME, key,
            value);
    }

    private String readStr(String key, String defaultValue){
        return SharedPreferencesUtil.getStringValue(getContext(), SP_FILE_NAME, key,
            defaultValue);
    }

    /**
     * Null is stored as an empty string, which getTitle and getContent treat as absent and replace
     * with the UIConfig defaults.
     */
    private void saveStr(String key, String value){
        SharedPreferencesUtil.putStringValue(getContext(), SP_FILE_NAME, key,
            value == null ? "" : value);
    }

    public void init(Context context, SPConfig spConfig){
        this.context = context;
        if (spConfig != null) {
            if (!TextUtils.isEmpty(spConfig.spFileName)) {
                SP_FILE_NAME = spConfig.spFileName;
            }
            if (!TextUtils.isEmpty(spConfig.spVersionKey)) {
                SP_KEY_PRIVACY_POLICY_VERSION = spConfig.spVersionKey;
            }
        }
    }

    public boolean isDisagreed(){
        return readSPValue(SP_KEY_CLICKED_DISAGREE_IN_LAUNCHER, false);
    }

    public boolean needAgree(){
        return getPrivacyType() != PRIVACY_TYPE_AGREED;
    }

    public void onConfigChange(String value){
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int remoteVer = AHStringParseUtil.parseInt(value);
        if (remoteVer > 0) {
            saveInt(SP_KEY_PRIVACY_REMOTE_VER, remoteVer);
            int agreedVer = readInt(SP_KEY_PRIVACY_AGREED_VER);
            AHLog.Logi(TAG, "onConfigChange:remoteVer:" + value + " agreedVer:" + agreedVer);
            // The first positive remote version seen without an agreed version becomes the
            // baseline and prompts nothing; e.g. agreed 0 and remote 3 stores agreed 3, then a
            // later remote 4 exceeds it, refreshes the dialog text and starts the policy check.
            if (agreedVer <= 0) {
                saveInt(SP_KEY_PRIVACY_AGREED_VER, remoteVer);
            } else if (remoteVer > agreedVer) {
                updateDialogInfo();
                PrivacyPolicyHandler.getInstance().checkPrivacyPolicy(null, true);
            }
        }
    }

    private void updateDialogInfo() {
        // Dialog text is refreshed only once a UIConfig is set, so setUIConfig must come earlier
        // for remote text to be stored.
        if (uiConfig == null) {
            return;
        }
        // Any failure, including malformed JSON, is caught and printed, leaving the previously
        // stored title and content in place.
        try {
            String dialogConfig = OrangeConfig.getInstance().getConfig(CONFIG_NAME_SPACE, CONFIG_PRIVACY_DIALOG, "");
            JSONObject jsonObject = JSON.parseObject(dialogConfig);
            if (jsonObject != null) {
                saveStr(SP_KEY_UPDATE_TITLE, jsonObject.getString("title"));
                saveStr(SP_KEY_UPDATE_CONTENT, jsonObject.getString("content"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户选择了不同意
     */
    public void setNotAgreed(){
        saveSPValue(SP_KEY_CLICKED_DISAGREE_IN_LAUNCHER, true);
    }

    /**
     * Clears the disagree flag and copies the stored remote version into the agreed version, so
     * getPrivacyType returns 0 afterwards until a higher remote version arrives.
     */
    public void setAgreed(){
        saveSPValue(SP_KEY_PRIVACY_POLICY_VERSION, true);
        saveSPValue(SP_KEY_CLICKED_DISAGREE_IN_LAUNCHER, false);
        int remoteVer = readInt(SP_KEY_PRIVACY_REMOTE_VER);
        saveInt(SP_KEY_PRIVACY_AGREED_VER, remoteVer);
        AHLog.Logi(TAG, "setAgreed: ver=" + remoteVer);
    }

    public void setUIConfig(UIConfig config){
        this.uiConfig = config;
    }

    public int getPrivacyType(){
        // Without the consent flag the result is -1 whatever versions are stored; with it, agreed
        // 3 and remote 4 give -2, while agreed 0 gives 0 even if a remote version exists.
        if (!readSPValue(SP_KEY_PRIVACY_POLICY_VERSION, false)) {
            return PRIVACY_TYPE_FIRST;
        } else {
            int agreedVer = readInt(SP_KEY_PRIVACY_AGREED_VER);
            AHLog.Logi(TAG, "getPrivacyType:agreedVer:" + agreedVer + " > remoteVer:" + readInt(SP_KEY_PRIVACY_REMOTE_VER));
            if (agreedVer > 0 && readInt(SP_KEY_PRIVACY_REMOTE_VER) > agreedVer) {
                return PRIVACY_TYPE_UPDATE;
            }
        }
        return PRIVACY_TYPE_AGREED;
    }


    public String getHomePageUrl(){
        return uiConfig == null ? null : uiConfig.homePageUrl;
    }
    public boolean isSupportPreviewMode(){
        return uiConfig != null && uiConfig.isSupportPreviewMode();
    }

    /**
     * Returns null when no UIConfig is set or the type is 0; in the update case stored remote text
     * wins over the default, and getContent follows the same rules.
     */
    public String getTitle() {
        int type = getPrivacyType();
        if (uiConfig != null) {
            if (type == PRIVACY_TYPE_UPDATE) {
                String title = readStr(SP_KEY_UPDATE_TITLE, "");
                return TextUtils.isEmpty(title) ? uiConfig.defaultUpdateDialogTitle : title;
            } else if (type == PRIVACY_TYPE_FIRST) {
                return uiConfig.defaultFirstDialogTitle;
            }
        }
        return null;
    }
    public String getContent() {
        int type = getPrivacyType();
        if (uiConfig != null) {
            if (type == PRIVACY_TYPE_UPDATE) {
                String content = readStr(SP_KEY_UPDATE_CONTENT, "");
                return TextUtils.isEmpty(content) ? uiConfig.defaultUpdateDialogContent : content;
            } else if (type == PRIVACY_TYPE_FIRST) {
                return uiConfig.defaultFirstDialogContent;
            }
        }
        return null;
    }

    public void start() {
        // The listener is registered only in the main process, so other processes never react to
        // remote version changes.
        if (ProcessUtil.isInMainProcess(getContext())) {
            OrangeConfig.getInstance().registerListener(
                new String[] {CONFIG_NAME_SPACE}, (group, changeNames) -> {
                    postConfigChange(group, changeNames);
                }, false);
        }
    }

    /**
     * Group and changed names are ignored; the task always rereads the version key, so any change
     * in the namespace triggers a full comparison in onConfigChange.
     */
    private void postConfigChange(String group, Map<String, String> changeNames){
        ThreadManager.post(2, new Runnable() {
            @Override
            public void run() {
                try {
                    String versionConfig = OrangeConfig.getInstance().getConfig(CONFIG_NAME_SPACE, CONFIG_PRIVACY_VER, "");
                    onConfigChange(versionConfig);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }});
    }
}
