package com.briretec.inspect.windvane;

import android.app.Application;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.jsbridge.WVPluginManager;
import com.briretec.inspect.mtop.AhAicMtopWVPlugin;
import com.briretec.llm.assistant.main.article.AlidoctorJavaScriptBridge;

import com.taobao.alijk.webview.windvane.YidieguShareDelegate;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.webview.AHWebViewInit;

import com.uc.alijkwebview.pha.PHAInitializer;
import com.uc.alijkwebview.taobao.utils.CustomUrlFilterManager;
import com.uc.alijkwebview.taobao.utils.ShareDelegateManager;
import com.uc.alijkwebview.taobao.utils.UrlRouterManager;
import com.uc.alijkwebview.taobao.webview.WebViewPageDelegateFactory;
import com.uc.alijkwebview.taobao.webview.jsbridge.JKPluginManager;

/**
 * Sets up the web container at boot (WindVaneInitTask): WindVane with the app's parameters, this
 * app's URL router, filter and share delegate, the web container's plugins, the page delegate for
 * every web page, the app's own plugins, and PHA (as AHWebViewInit.setup does).
 */
public class WindVaneHelper {

    public static void initWindVane(Application application) {
        WVAppParams params = new WVAppParams();
        params.appKey = GlobalConfig.getAppKey();
        params.appTag = AHWebViewInit.getInstance().getAppTag();
        params.appVersion = GlobalConfig.getVersion();
        params.ttid = GlobalConfig.getTTID();
        params.useGlobalUrlConfig = true;
        WindVaneSDK.init(application, params);
        UrlRouterManager.setUrlRouterDelegate(new AHInspectUrlRouterDelegate());
        CustomUrlFilterManager.setCustomUrlFilter(new AHInspectUrlFilter());
        ShareDelegateManager.setShareDelegate(new YidieguShareDelegate());
        JKPluginManager.initPlugins();
        WebViewPageDelegateFactory.getInstance().registerWebViewPageDelegate(AHWebViewPageDelegate.class);
        WVPluginManager.registerPlugin("AHWVStat", AHWVStatPlugin.class);
        // The app's camera builds on the web container's one and takes its name.
        WVPluginManager.registerPlugin("WVCamera", UploadWVCamera.class);
        // So does the app's gateway plugin (in dev builds it adds the developer's request headers).
        WVPluginManager.registerPlugin("MtopWVPlugin", AhAicMtopWVPlugin.class);
        // The app's page bridge, for the pages the web container opens (BrowserActivity).
        WVPluginManager.registerPlugin("AHJSBridge", AlidoctorJavaScriptBridge.class);
        PHAInitializer.initialize(application);
    }
}
