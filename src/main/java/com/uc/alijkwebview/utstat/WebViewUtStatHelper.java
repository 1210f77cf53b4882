/*
 * Sends webview page events as custom tracking events under page name "webview" through
 * UserTrackHelper. Each method fills a new map with logkey, an spm-cnt made from UTHelper.SPMA +
 * SPM_PAGE + event name, and the caller's sceneName. It then adds its own fields: url and ev_ct
 * for loading, redirect for second jumps, and errCode plus netType for errors.
 */
package com.uc.alijkwebview.utstat;

import com.briretec.client.config.provider.UTHelper;
import com.briretec.client.usertrack.UserTrackHelper;
import com.taobao.selvodor.GlobalConfig;
import com.uc.alijkwebview.taobao.utils.NetWork;

import java.util.HashMap;

/**
 * ut埋点工具类
 */
public class WebViewUtStatHelper {

	/**
	 * These fields are public and non-final, so other code can reassign them, and every later
	 * event uses the new values.
	 */
	public static String PAGE_NAME = "webview";
	public static String SPM_PAGE = ".webview.page.";
	public static String LOADING = "loading";
	public static String ERROR = "error";
	public static String LOADED = "loaded";
	public static String OTHER = "other";
	



    /**
     * 记录二次跳转
     */
    public static void utWebRedirect(String url,String errorSceneName){
	    HashMap<String, String> dic = new HashMap<String, String>();

	    // For example, with SPMA "a" the spm-cnt here is "a.webview.page.loading".
	    String spma = UTHelper.SPMA + SPM_PAGE;
	    dic.put("logkey", LOADING);
	    dic.put("spm-cnt", spma + LOADING);
	    dic.put("url", url);
	    // Logged under the loading event; redirect=true is the only field that sets it apart from
	    // utWebLoading.
	    dic.put("redirect", "true");
	    dic.put("ev_ct", OTHER);
	    dic.put("sceneName",errorSceneName);
	    UserTrackHelper.custom(PAGE_NAME, LOADING, null, null,  dic);
    }

    /**
     * 记录webview加载中
     */
    public static void utWebLoading(String url,String errorSceneName){
	    HashMap<String, String> dic = new HashMap<String, String>();
	    String spma = UTHelper.SPMA + SPM_PAGE;
	    dic.put("logkey", LOADING);
	    dic.put("spm-cnt", spma + LOADING);
	    dic.put("url", url);
	    dic.put("ev_ct", OTHER);
	    dic.put("sceneName",errorSceneName);
	    UserTrackHelper.custom(PAGE_NAME, LOADING,null, null, dic);

    }

    /**
     * 记录webview加载完
     */
    public static void utWebLoaded(String errorSceneName){
	    // Unlike the loading events, the loaded event carries no url field.
	    HashMap<String, String> dic = new HashMap<String, String>();
	    String spma = UTHelper.SPMA + SPM_PAGE;
	    dic.put("logkey", LOADED);
	    dic.put("spm-cnt", spma + LOADED);
	    dic.put("ev_ct", OTHER);
	    dic.put("sceneName",errorSceneName);
		 UserTrackHelper.custom(PAGE_NAME, LOADED,null, null, dic);
    }

	/**
	 * 记录webview加载失败
	 */
	public static void utWebError(String errorCode, String errorString,String errorSceneName){
		HashMap<String, String> arg = new HashMap<String, String>();
		arg.put("logkey", ERROR);
		arg.put("spm-cnt", UTHelper.SPMA + SPM_PAGE + ERROR);
		arg.put( "errCode",errorCode);
		// The network type is looked up at send time from the global application context.
		arg.put("netType", NetWork.getNetConnType(GlobalConfig.getApplication()));
		// The url field carries the errorString argument.
		arg.put("url", errorString);
		arg.put("sceneName",errorSceneName);
		UserTrackHelper.custom(PAGE_NAME, ERROR, null, null, arg);
	}


}
