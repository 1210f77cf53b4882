/*
 * Holds the parsed URL whitelist in a lazily created singleton. The constructor loads the
 * whitelist group from the config center once. It then registers a listener that reloads the list
 * when a non-cached update arrives. TMWebConfigUtil reads mWhiteList directly.
 */
package com.taobao.alijk.webview.whitelist;

import com.taobao.selvodor.utils.JKOrangeConfigCenterUtil;
import com.taobao.diandian.util.TaoLog;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListenerV1;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 天猫webview的相关配置信息管理类
 */
public final class TMWebConfigManager {
	
	private static final String TAG = "webview.config";
	
	private static final String GROUP_URL_WHITE_LIST = "url_white_list";
	
	private static final String KEY_URL_WHITE_LIST = "white_list";
	
	
    /**
     * Null until a config parses; a later parse failure keeps the previous list rather than
     * clearing it.
     */
    public ArrayList<TMWebWhiteList> mWhiteList;
    
    public static TMWebConfigManager getInstance() {
        return TMSingletonHolder.INSTANCE;
    }
    
    static final class TMSingletonHolder {
        /**
         * The initial load and listener registration run when the first getInstance() call creates
         * this instance.
         */
        public static final TMWebConfigManager INSTANCE = new TMWebConfigManager();

        private TMSingletonHolder() {}
    }
    
    private TMWebConfigManager() {
    	updateWebConfigData();
        
    	String[] groups = {GROUP_URL_WHITE_LIST};
    	OrangeConfig.getInstance().registerListener(groups, new OrangeConfigListenerV1() {
			
			@Override
			public void onConfigUpdate(String groupName, boolean isFromCache) {
				// Cache-sourced callbacks are ignored, so only fresh updates trigger a reload.
				if (!isFromCache) {
					updateWebConfigData();
				}
			}
		});
    }
    
    private void updateWebConfigData() {
    	String config = JKOrangeConfigCenterUtil.getInstance().getConfig(GROUP_URL_WHITE_LIST, KEY_URL_WHITE_LIST);
        ArrayList<TMWebWhiteList> rawlist = null;
        if (config != null) {
            try {
            	rawlist = TMWebWhiteList.createListWithJSON(new JSONObject(config));
            } catch (Exception e) {
            	TaoLog.Loge(TAG, "parse url white list config data from orange failed");
            }
        }
        if (rawlist != null) {
        	mWhiteList = rawlist;
        }
    }
}
