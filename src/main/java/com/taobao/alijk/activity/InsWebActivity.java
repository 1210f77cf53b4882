/*
 * Hosts a web page in the shared browser screen and, when opened as the portal page, feeds it
 * location and logout handling. onCreate reads the portal flag; only for the portal page does it
 * start a location fix and register the two local broadcast receivers, which onDestroy unregisters
 * under the same flag. The first onResume takes the web view from the browser fragment and
 * registers InspectionJsBridge, through which page script asks for user info, a scan, status bar
 * height, routing, location and logout. Location comes from a city picked on the home event, else
 * the cached device fix, else the saved home city. It is built in getLocationJsonString and
 * reaches the page either as a pushed event or as a callback result.
 */
package com.taobao.alijk.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.client.uitils.UIUtils;
import com.briretec.router.core.AHRouter;
import com.briretec.scan.BarcodeScanCallback;
import com.briretec.scan.BarcodeScanner;
import com.briretec.scan.ScanConfig;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.alijk.business.out.RegionListItemCityData;
import com.taobao.alijk.eventBus.PortalOptionEvent;
import com.taobao.alijk.location.LocationManager;
import com.taobao.alijk.location.data.DdtLocation;
import com.taobao.alijk.login.LoginManager;
import com.taobao.alijk.utils.InspectionDataManager;
import com.taobao.alijk.utils.ScanUtils;
import com.taobao.selvodor.webview.BrowserActivity;
import com.taobao.diandian.util.AHLog;

import de.greenrobot.event.EventBus;

/**
 * 定制的webview页面
 */
@Route(path = "/portal/webPage")
public class InsWebActivity extends BrowserActivity {
    /**
     * Boolean extra that turns on portal behaviour; it is read once in onCreate and kept in
     * isPortalPage.
     */
    private static final String KEY_IS_PORTAL_PAGE = "isPortalPage";
    private static final String ORANGE_PORTAL_URL_KEY = "portal_url";
    /**
     * City chosen through a LOCATE_FROM_HOME event. These six fields stay null until such an event
     * arrives, and while both name and code are empty getLocationJsonString falls back to other
     * sources.
     */
    private String selectCityName;
    private String selectCityCode;
    private String selectProvName;
    private String selectCountyName;
    private String selectLongitude;
    private String selectLatitude;

    /**
     * Set only in onCreate; receiver registration, receiver cleanup and PortalOptionEvent handling
     * all happen only when it is true.
     */
    private boolean isPortalPage;
    /**
     * Filled on the first onResume from the browser fragment; scan results and location updates
     * are fired through it, so they rely on onResume having run.
     */
    private WVUCWebView mWebView;
    private LocationManager mLocationManager;

    /**
     * Intent for the portal variant. The flag makes onCreate register the receivers, and the url
     * extra is both the page loaded and the host that getUserInfo compares page URLs against.
     */
    public static Intent getPortalIntent() {
        Intent intent = new Intent();
        intent.setClass(GlobalConfig.getApplication(), InsWebActivity.class);
        intent.putExtra(KEY_IS_PORTAL_PAGE, true);
        intent.putExtra("url", "https://baidu.com");
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBarRight();
        // An absent extra reads as false, so a plain web page skips location and logout handling.
        isPortalPage = getIntent().getBooleanExtra(KEY_IS_PORTAL_PAGE, false);
        if (isPortalPage) {
            initAddress();
            initBroadcastReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check runs this setup once, on the first resume, so later resumes do not
        // register the bridge again.
        if (this.mWebView == null) {
            this.mWebView = this.getBrowserFragment().getWebView();
            // Pins text zoom at 100 percent, so the page renders at its own text size.
            this.mWebView.getSettings().setTextZoom(100);
            InspectionJsBridge inspectionJsBridge = new InspectionJsBridge();
            if (mWebView != null) {
                // Page script reaches InspectionJsBridge under the name AKInspection.
                mWebView.addJsObject("AKInspection", inspectionJsBridge);
            }
        }
    }


    /**
     * Starts a location update only when no fix is cached and none is already running, so
     * reopening the portal does not queue duplicate requests.
     */
    private void initAddress() {
        mLocationManager = LocationManager.getInstance();
        if (mLocationManager.getLbsLocation() == null && !mLocationManager.getIsLocating()) {
            mLocationManager.updateLocation(null);
        }
    }

    /**
     * Both receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
     * process reach them.
     */
    private void initBroadcastReceiver() {
        LocalBroadcastManager.getInstance(GlobalConfig.getApplication())
                .registerReceiver(locationReceiver, new IntentFilter("LocationManager.ACTION_LOCATION"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.briretec.inspection.logout");
        LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext())
                .registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * On the logout broadcast, starts the login selection screen with NEW_TASK plus CLEAR_TASK so
     * the existing task is cleared first, then resets the cached inspection data.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.briretec.inspection.logout".equals(intent.getAction())) {
                Intent logoutIntent = new Intent(InsWebActivity.this, LoginSelectActivity.class);
                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                InsWebActivity.this.startActivity(logoutIntent);
                InspectionDataManager.reset();
            }
        }
    };

    /**
     * Pushes location to the page only when the broadcast reports success; after a failed fix the
     * page keeps whatever it last received.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LocationManager.ACTION_LOCATION".equals(intent.getAction())) {
                boolean success = intent.getBooleanExtra("LocationManager.ACTION_LOCATION.EXTRA.IS.SUCCESS", false);
                AHLog.Logi(TAG, "BroadcastReceiver:" + intent.getAction() + " success:" + success);
                if (success) {
                    fireLocationUpdateEvent();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate: receivers are unregistered only under the same
        // flag that registered them.
        if (isPortalPage) {
            if (locationReceiver != null) {
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).unregisterReceiver(locationReceiver);
            }
            if (loginReceiver != null) {
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).unregisterReceiver(loginReceiver);
            }
        }

        super.onDestroy();
    }

    /**
     * Main-thread event bus callback for portal options, ignored outside the portal page. The
     * sticky copy is removed so the same selection is not delivered again to a later subscriber.
     * For LOCATE_FROM_HOME the chosen city is copied into the select fields, which then take
     * priority over the device fix. It is then pushed to the page and saved as the home last city,
     * the final fallback of getLocationJsonString.
     */
    public void onEventMainThread(PortalOptionEvent event) {
        if (!isPortalPage) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        if (event != null) {
            if (event.mEventType == PortalOptionEvent.EventType.LOCATE_FROM_HOME) {
                RegionListItemCityData selectedCity = event.infoInData;
                selectCityName = selectedCity.label;
                selectCityCode = selectedCity.value;
                selectProvName = selectedCity.provName;
                selectCountyName = selectedCity.countyName;
                selectLongitude = selectedCity.longitude;
                selectLatitude = selectedCity.latitude;
                fireLocationUpdateEvent();
                InspectionDataManager.getInstance().saveHomeLastCity(selectedCity);
            }
        }
    }

    /**
     * Answers the page's getUserInfo call. The host of the page now in the web view must equal the
     * host of the url extra this screen was opened with. String.valueOf turns a missing URL into
     * the text null, which parses to no host, so a missing URL on either side ends in error()
     * instead of a throw. A page that has navigated to another host also gets error() and no data.
     */
    private void getUserInfo(final WVCallBackContext wvCallBackContext) {
        // only a page of the host this screen was opened with gets the user and the login token
        String pageHost = Uri.parse(String.valueOf(wvCallBackContext.getWebview().getUrl())).getHost();
        if (pageHost == null || !pageHost.equals(Uri.parse(String.valueOf(getIntent().getStringExtra("url"))).getHost())) {
            wvCallBackContext.error();
            return;
        }
        // If the stored user info is empty or fails to parse, userJson stays null and success
        // still runs, with the serialized null value.
        String userInfo = InspectionDataManager.getInstance().getUserInfoJsonString();
        JSONObject userJson = null;
        try {
            if (!TextUtils.isEmpty(userInfo)) {
                userJson = JSONObject.parseObject(userInfo);
                // Adds the login token as drugsessionid to the stored user JSON before it is sent.
                userJson.put("drugsessionid", LoginManager.getInstance().getLoginToken());
            }
        } catch (Exception e) {
            AHLog.Loge(TAG, "parse userInfo error: " + e.getMessage());
        }
        wvCallBackContext.success(JSONObject.toJSONString(userJson));
    }

    /**
     * Asks for camera and storage permission, then opens the barcode scanner; results reach the
     * page as events, not through a callback context. A non-empty code fires scanSuccess, an empty
     * result shows a toast, and a scanner failure fires scanFail with its code and message. Denial
     * only shows a toast, so the page receives no event.
     */
    private void scan() {
        AhPermissionUtil.buildPermissionTask(InsWebActivity.this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                .setTaskOnPermissionGranted(new Runnable() {
                    @Override
                    public void run() {
                        ScanConfig scanConfig =
                                new ScanConfig.ConfigBuilder().setPageClassName("def_Activity").build();
                        BarcodeScanner.getInstance().startScan(InsWebActivity.this,
                                scanConfig,
                                new BarcodeScanCallback() {
                                    @Override
                                    public void scanResult(MaScanResult maScanResult) {
                                        if (maScanResult != null && !TextUtils.isEmpty(maScanResult.text)) {
                                            // When isHotPatchQrCode returns true, the code is not
                                            // passed on to the page.
                                            if (ScanUtils.isHotPatchQrCode(InsWebActivity.this, maScanResult.text)) {
                                                return;
                                            }
                                            String result = maScanResult != null &&
                                                    !TextUtils.isEmpty(maScanResult.text) ?
                                                    maScanResult.text : "";

                                            // Reuses the getLocation payload, so the page gets the
                                            // city fields and the scanned text together, for
                                            // example cityName, cityCode, provName, countyName,
                                            // longitude, latitude and content.
                                            JSONObject locationInfoJson = JSONObject.parseObject(getLocationJsonString());
                                            locationInfoJson.put("content", result);
                                            mWebView.fireEvent("scanSuccess", locationInfoJson.toJSONString());
                                        } else {
                                            MessageUtils.showToast("无法识别的二维码");
                                        }
                                    }

                                    @Override
                                    public void fail(int i, String s) {
                                        AHLog.Logw("ParserHelper", "scan result fail");
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("code", i);
                                        jsonObject.put("message", s);
                                        mWebView.fireEvent("scanFail", jsonObject.toJSONString());
                                    }
                                });
                    }
                })
                .setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        AHLog.Logw("ParserHelper", "Manifest.permission.CAMERA denied");
                        MessageUtils.showToast("请到设置中开启码上稽查的摄像头权限和存储权限");
                    }
                })
                .execute();
    }

    /**
     * Sends the current location JSON to the page as a locationUpdate event. It is called after a
     * successful fix and after a home city pick.
     */
    private void fireLocationUpdateEvent() {
        AHLog.Logi(TAG, "fireLocationUpdateEvent: cityName=" + selectCityName);
        mWebView.fireEvent("locationUpdate", getLocationJsonString());
    }


    /**
     * Resolves the location the page sees in three tiers: the city picked on the home event, else
     * the cached device fix, else the saved home city. A tier is used only while both city name
     * and code are still empty. The home cache fills only name and code. Example: with nothing
     * picked and no fix, but a cached home city, the result carries that name and code and null
     * for the other four keys.
     */
    private String getLocationJsonString() {
        String cityName = selectCityName;
        String cityCode = selectCityCode;
        String provName = selectProvName;
        String countyName = selectCountyName;
        String longitude = selectLongitude;
        String latitude = selectLatitude;

        if (TextUtils.isEmpty(cityName) && TextUtils.isEmpty(cityCode)) {
            // 未选择城市，用定位结果
            DdtLocation location = LocationManager.getInstance().getLbsLocation();
            if (location != null) {
                cityName = location.getCityName();
                cityCode = location.getCityId();
                provName = location.getProvName();
                countyName = location.getCountyName();
                // Coordinates become strings through String.valueOf, so every key holds a string,
                // matching the fields set from the home event.
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
            }
        }

        if (TextUtils.isEmpty(cityName) && TextUtils.isEmpty(cityCode)) {
            // 主动定位也没有，用上次主页选择
            RegionListItemCityData homeCache = InspectionDataManager.getInstance().getHomeLastCity();
            if (homeCache != null) {
                cityName = homeCache.label;
                cityCode = homeCache.value;
            }
        }
        JSONObject locationInfoJson = new JSONObject();
        locationInfoJson.put("cityName", cityName);
        locationInfoJson.put("cityCode", cityCode);
        locationInfoJson.put("provName", provName);
        locationInfoJson.put("countyName", countyName);
        locationInfoJson.put("longitude", longitude);
        locationInfoJson.put("latitude", latitude);
        return locationInfoJson.toJSONString();
    }

    /**
     * Dispatches page calls by action name. It returns true for the six known actions and false
     * for any other. openUrl and logOut never call the callback.
     */
    class InspectionJsBridge extends WVApiPlugin {
        @Override
        public boolean execute(String action, String params, WVCallBackContext callbackContext) {
            boolean ret = false;
            JSONObject paramJson = null;
            try {
                // Params that fail to parse leave paramJson null; only openUrl reads it, and in
                // that case it does nothing.
                paramJson = JSON.parseObject(params);
            } catch (Exception e) {
                AHLog.Loge(InsWebActivity.this.TAG, "parse params error: " + e.getMessage());
            }
            switch (action) {
                case "getUserInfo":
                    ret = true;
                    getUserInfo(callbackContext);
                    break;
                case "scan":
                    ret = true;
                    scan();
                    break;
                case "getStatusBarHeight":
                    ret = true;
                    JSONObject json = new JSONObject();
                    // Below API level 21 the height is always reported as 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        json.put("height", UIUtils.getStatusBarHeight(InsWebActivity.this));
                    } else {
                        json.put("height", 0);
                    }
                    callbackContext.success(json.toString());
                    break;
                case "openUrl":
                    ret = true;
                    // Only a non-empty url field is routed; otherwise the call returns true
                    // without doing anything.
                    if (paramJson != null && !TextUtils.isEmpty(paramJson.getString("url"))) {
                        AHRouter.open(InsWebActivity.this,paramJson.getString("url"));
                    }
                    break;
                case "getLocation":
                    ret = true;
                    callbackContext.success(getLocationJsonString());
                    break;
                case "logOut":
                    ret = true;
                    LoginManager.getInstance().logout();
                    break;
                default:
                    break;
            }
            return ret;
        }
    }
}
