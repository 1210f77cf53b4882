/*
 * Resolves URLs and ";"-separated URL lists from string resource ids through a single shared
 * instance. A mode flag selects the source: in local mode every call reads the app's string
 * resource; in preferences mode a cache is tried first, then a preferences file keyed by the id,
 * then the resource. Both caches are static maps keyed by the id as decimal text. Both public
 * methods are synchronized on the instance.
 */
package com.taobao.mobile.dipei.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.TaoLog;

import java.util.HashMap;

/**
 * url配置管理类
 */
public final class UrlConfigManager {

	private static  final int TYPE_FROM_SHAREPREFERENCES = 1;
	private static  final int TYPE_FROM_LOCAL = 2;
	private static final String URLCONFIGMANAGER_SHAREPREFERENCES = "urlconfigmanager_sharedpreferences";
	private static UrlConfigManager urlConfigManager = null;
	/**
	 * Hold, per resource id, the results of earlier lookups; in local mode they are only written,
	 * never read.
	 */
	private static HashMap<String, String[]> urlFilterMap = new HashMap<String, String[]>();
	private static HashMap<String, String> urlServerMap = new HashMap<String, String>();
	/**
	 * Only TYPE_FROM_LOCAL is assigned, here and in the constructor.
	 */
	private static int getUrltype = TYPE_FROM_LOCAL;

	public synchronized static UrlConfigManager getInstance() {
		if (urlConfigManager == null) {
			urlConfigManager = new UrlConfigManager();
		}
		return urlConfigManager;
	}

	private UrlConfigManager() {
		TaoLog.Logv("UrlConfigManager", "new UrlConfigManager ");
		getUrltype=TYPE_FROM_LOCAL;

	}

	/**
	 * A missing key stores and returns null; the stored null is treated as a cache miss later.
	 */
	private static String getUrlFromSharepreferences(int key) {
		SharedPreferences sharedPreferences = GlobalConfig.getApplication().getApplicationContext().getSharedPreferences(URLCONFIGMANAGER_SHAREPREFERENCES, Activity.MODE_PRIVATE);
		String temp = sharedPreferences.getString(String.valueOf(key), null);

		urlServerMap.put(String.valueOf(key), temp);

		return temp;

	}


	/**
	 * In local mode an unknown resource id throws from getString. In preferences mode an empty
	 * string counts as missing just like null, so an empty preference falls through to the
	 * resource value.
	 */
	public final synchronized String getServiceUrl(int key) {
		String resultUrl = "";
		TaoLog.Logv("UrlConfigManager", "new UrlConfigManager server getUrltype="+getUrltype);
		if (getUrltype == TYPE_FROM_LOCAL) {
			resultUrl = GlobalConfig.getApplication().getApplicationContext().getResources().getString(key);
			urlServerMap.put(String.valueOf(key), resultUrl);
			TaoLog.Logv("UrlConfigManager", "new UrlConfigManager server resultUrl1="+resultUrl);

		}
		if (getUrltype == TYPE_FROM_SHAREPREFERENCES) {
			resultUrl = urlServerMap.get(String.valueOf(key));
			TaoLog.Logv("UrlConfigManager", "new UrlConfigManager server resultUrl2="+resultUrl);
			if (resultUrl == null || "".equals(resultUrl)) {
				resultUrl = getUrlFromSharepreferences(key);
				TaoLog.Logv("UrlConfigManager", "new UrlConfigManager server resultUrl3="+resultUrl);
				urlServerMap.put(String.valueOf(key), resultUrl);
			}
			if(resultUrl == null || "".equals(resultUrl)){
				resultUrl =  GlobalConfig.getApplication().getApplicationContext().getResources().getString(key);
				urlServerMap.put(String.valueOf(key), resultUrl);
				TaoLog.Logv("UrlConfigManager", "new UrlConfigManager server resultUrl4="+resultUrl);
			}
		}


		return resultUrl;
	}

	/**
	 * In preferences mode only null counts as missing here, so a cached or stored empty string is
	 * used as-is and gives a one-element array holding "".
	 */
	public final synchronized String[] getFilterUrl(int key) {
		String[] resultUrl = null;
		TaoLog.Logv("UrlConfigManager", "new UrlConfigManager getFilterUrl[] getUrltype="+getUrltype);

		if (getUrltype == TYPE_FROM_LOCAL) {
			String temp = GlobalConfig.getApplication().getApplicationContext().getResources().getString(key);
			resultUrl = getFilterUrlStrs(temp);
			TaoLog.Logv("UrlConfigManager", "new UrlConfigManager temp="+temp);
			urlFilterMap.put(String.valueOf(key), resultUrl);
		}
		if (getUrltype == TYPE_FROM_SHAREPREFERENCES) {
			resultUrl = urlFilterMap.get(String.valueOf(key));

			if (resultUrl == null) {
				String temp = getUrlFromSharepreferences(key);
				resultUrl = getFilterUrlStrs(temp);
				TaoLog.Logv("UrlConfigManager", "new UrlConfigManager server getUrltype="+getUrltype+"resultUrl"+resultUrl);
				urlFilterMap.put(String.valueOf(key), resultUrl);
			}
			if(resultUrl == null){
				String temp =  GlobalConfig.getApplication().getApplicationContext().getResources().getString(key);
				resultUrl = getFilterUrlStrs(temp);
				TaoLog.Logv("UrlConfigManager", "new UrlConfigManager server getUrltype="+getUrltype+"resultUrl"+resultUrl);
				urlFilterMap.put(String.valueOf(key), resultUrl);
			}

		}


		return resultUrl;
	}

	/**
	 * "a;b;c" gives ["a", "b", "c"]; null in gives null out.
	 */
	private static String[] getFilterUrlStrs(String filterStrs) {
		if (filterStrs != null) {
			return filterStrs.split(";");
		}else{
			return null;
		}

	}
}
