/*
 * Registers each JS bridge plugin class with WindVane under the name pages use to call it, then
 * adds aliases that forward SelvodorBase actions to actions of other registered plugins.
 * initPlugins keeps no state of its own. It has to run before a page invokes any of these names,
 * because calls are resolved by the registered name.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.extra.jsbridge.WVServer;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.briretec.client.webview.pay.SelvodorPayPlugin;
import com.uc.alijkwebview.taobao.mtop.wvplugin.MtopStatPlugin;
import com.uc.alijkwebview.taobao.mtop.wvplugin.MtopWVPlugin;
import com.uc.alijkwebview.wireless.webview.plugin.TMNotification;
import com.uc.alijkwebview.wireless.webview.plugin.TMTBSPage;
import com.uc.alijkwebview.wireless.webview.plugin.TMWindowPlugin;

public final class JKPluginManager {
    public static void initPlugins() {
        WVPluginManager.registerPlugin("Window", (Object) TMWindowPlugin.class);
        WVPluginManager.registerPlugin("TBSPage", (Object) TMTBSPage.class);
        WVPluginManager.registerPlugin("Notification", (Object) TMNotification.class);
        WVPluginManager.registerPlugin("WVUIImagepreview", JKWVUIImagePreview.class);
        WVPluginManager.registerPlugin("WVCamera", JKWVCamera.class);
        WVPluginManager.registerPlugin("TBUserTrackHelper", TBUserTrackHelper.class);
        WVPluginManager.registerPlugin("WVServer", WVServer.class);

        WVPluginManager.registerPlugin("MtopWVPlugin", MtopWVPlugin.class);
        WVPluginManager.registerPlugin("MtopStatPlugin", MtopStatPlugin.class);
        WVPluginManager.registerPlugin("TBURLCache", TBUrlCacheAndDevice.class);
        // TBURLCache and TBDeviceInfo map to the same class, so one implementation serves both
        // names.
        WVPluginManager.registerPlugin("TBDeviceInfo", TBUrlCacheAndDevice.class);
        WVPluginManager.registerPlugin("TBBase", WVTBBase.class);


        WVPluginManager.registerPlugin("SelvodorReg", SelvodorReg.class);
        WVPluginManager.registerPlugin("WVNative", WVNative.class);
        WVPluginManager.registerPlugin("Scancode", Scancode.class);
        WVPluginManager.registerPlugin("SelvodorPage", SelvodorPage.class);
        // Exposes the startDiagnose and prepareUpload actions under this name.
        WVPluginManager.registerPlugin("DiagnoseBridge", DiagnoseBridge.class);

        WVPluginManager.registerPlugin("WebAppInterface", WebAppInterface.class);
        WVPluginManager.registerPlugin("WVUICityList", WVUICityList.class);


        // add Sharecode
        WVPluginManager.registerPlugin("Sharecode", WebShareInterface.class);

        //add register AHSourceTrack plugin
        WVPluginManager.registerPlugin("AHSourceTrack", AHSourceTrackPlugin.class);

        //add selvodor pay plugin
        WVPluginManager.registerPlugin("SelvodorPayPlugin", SelvodorPayPlugin.class);
        
        
        //register alias
        WVPluginManager.registerAlias("SelvodorBase", "takePhoto", "WVCamera", "takePhoto");
        // Each alias maps a SelvodorBase action to a plugin action. takePhoto stays takePhoto on
        // WVCamera, uploadImage becomes confirmUploadPhoto on WVCamera, and getSourceTrack goes to
        // AHSourceTrack.
        WVPluginManager.registerAlias("SelvodorBase", "uploadImage", "WVCamera", "confirmUploadPhoto");
        WVPluginManager.registerAlias("SelvodorBase", "getSourceTrack", "AHSourceTrack", "getSourceTrack");
    }

}
