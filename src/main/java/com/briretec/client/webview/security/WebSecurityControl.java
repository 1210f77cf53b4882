/*
 * Decides, per URL, whether a page load proceeds, is blocked behind a dialog that offers an
 * outside browser, or triggers a risk-tip event. When the WindVane_URL_config switch
 * use_ah_white_control is "1", a host's whitelist level is mapped to a mode through the
 * web_intercept_mode JSON. Otherwise, page finish falls back to WindVane URL group matching.
 * hasPermissionAndAlert is meant for before a load and onPageFinished for after it, and only the
 * latter posts ViewRiskPageEvent.
 */
package com.briretec.client.webview.security;

import android.app.Activity;
import android.content.DialogInterface;
import android.taobao.windvane.config.WVUrlMatchUtils;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.client.security.white.HostWhiteConfigManager;
import com.briretec.client.security.white.WhiteListItem;
import com.briretec.client.uitils.MessageUtils;
import com.taobao.selvodor.utils.JKOrangeConfigCenterUtil;
import com.taobao.diandian.util.AHLog;
import com.uc.alijkwebview.taobao.utils.JKWebUtil;
import com.uc.alijkwebview.taobao.webview.JKUriUtil;
import com.uc.webview.export.WebView;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class WebSecurityControl {

    public static final String LEVEL_DEFAULT = "other";
    public static final String INTERCEPTOR_MODE_EXTERNAL = "external";
    public static final String INTERCEPTOR_MODE_TIPS = "tips";
    public static final String INTERCEPTOR_MODE_ALLOW = "allow";

    public static final String GROUP_OTHER = "6";
    private static final String TAG = "WebSecurityControl";


    /**
     * Per-instance record of hosts already evaluated, so in the switch-on path each host is
     * checked at most once per instance.
     */
    private Set<String> alreadyShowRiskHost = new HashSet<>();

    /**
     * 页面加载后可执行的行为
     */
    public boolean onPageFinished(WebView view, String url) {
        checkAndShowRiskTips(url);
        return false;
    }

    private void checkAndShowRiskTips(String url) {
        String switchConfig  = JKOrangeConfigCenterUtil.getInstance().getConfig("WindVane_URL_config", "use_ah_white_control");

        if("1".equals(switchConfig)){
            String host = JKUriUtil.getHost(url);
            if(!TextUtils.isEmpty(host)){
                // The host is recorded before the mode lookup, so a host whose mode is not tips is
                // never rechecked by this instance either.
                if(alreadyShowRiskHost == null || !alreadyShowRiskHost.contains(host)){
                    alreadyShowRiskHost.add(host);
                    String mode = getInterceptMode(url);
                    AHLog.Logi(TAG,"host:"+host+" InterceptMode="+mode);
                    if(INTERCEPTOR_MODE_TIPS.equals(mode)){
                        EventBus.getDefault().post(new ViewRiskPageEvent(host));
                    }
                }
            }
        }else{
            // With the switch off there is no per-host memory: every finished page whose URL falls
            // in group "6" posts an event.
            String nativeMode = WVUrlMatchUtils.getInstance().searchUrlForGroup(url);
            if(GROUP_OTHER.equals(nativeMode)){
                EventBus.getDefault().post(new ViewRiskPageEvent(JKUriUtil.getHost(url)));
            }
        }
    }

    /**
     * 获取拦截模式
     * @param url 当前需要加载的页面url
     * @return 拦截方式（WebSecurityControl.INTERCEPTOR_MODE_*）
     */
    public static String getInterceptMode(String url){
        try{
            WhiteListItem item = HostWhiteConfigManager.getInstance().getConfigByUrl(url);
            // Example: item.level "3" with config {"3":"tips","other":"external"} gives "tips". A
            // URL with no whitelist item uses level "other" and gives "external".
            String level = LEVEL_DEFAULT;
            if(item != null && !TextUtils.isEmpty(item.level)){
                level = item.level;
            }
            String json = JKOrangeConfigCenterUtil.getInstance().getConfig(HostWhiteConfigManager.ORANGE_GROUP_NAMESPACE, "web_intercept_mode");
            // No config, unparsable config, no entry for the level, or any exception all resolve
            // to allow.
            if(TextUtils.isEmpty(json)){
                return INTERCEPTOR_MODE_ALLOW;
            }
            JSONObject jsonObject = JSON.parseObject(json);
            if(jsonObject == null){
                return INTERCEPTOR_MODE_ALLOW;
            }
            String mode = jsonObject.getString(level);
            if(TextUtils.isEmpty(mode)){
                return INTERCEPTOR_MODE_ALLOW;
            }
            return mode;
        }catch (Exception ex){
            return INTERCEPTOR_MODE_ALLOW; // 容错都认为放通
        }
    }

    public static String getRiskTipsText(){
        String txt = JKOrangeConfigCenterUtil.getInstance().getConfig(HostWhiteConfigManager.ORANGE_GROUP_NAMESPACE, "web_risk_tips");
        return txt;
    }

    /**
     * Cached in a static field on first use, so it keeps the web_intercept_mode value read then
     * for the rest of the process. The check is a substring test on the raw JSON, so "external"
     * anywhere in it, whether key or value, counts.
     */
    private static Boolean isExternalMode;
    private boolean isContainsExternalMode() {
        if(isExternalMode == null){
            String json = JKOrangeConfigCenterUtil.getInstance().getConfig(HostWhiteConfigManager.ORANGE_GROUP_NAMESPACE, "web_intercept_mode");
            if(!TextUtils.isEmpty(json) && json.contains(INTERCEPTOR_MODE_EXTERNAL)) {
                isExternalMode = true;
            }else{
                isExternalMode = false;
            }
        }
        return isExternalMode;
    }

    /**
     * 判断在启用白名单控制的情况下是否拥有许可，允许加载指定的url
     */
    public boolean hasPermissionAndAlert(WebView view, final String url){
        boolean switchConfig  = "1".equals(JKOrangeConfigCenterUtil.getInstance().getConfig("WindVane_URL_config", "use_ah_white_control"));
        if(!switchConfig){
            return true;
        }else{
            // The cached check runs first, so the per-URL lookup only happens when the config
            // mentions external at all.
            if(isContainsExternalMode() && INTERCEPTOR_MODE_EXTERNAL.equals(getInterceptMode(url))){
                // Loading stops before the dialog and false is returned at once; the user's choice
                // arrives later through the buttons.
                view.stopLoading();
                AHMonitor.log(new AHMLog("WEB", TAG, "security", "").setInfo(url));
                MessageUtils.createDialog(view.getContext(), "", "下个页面不受我们控制哦，使用时请注意安全 "+url, "浏览器打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JKWebUtil.sendOutUrl(view.getContext(), url);
                        // On either button, the activity is finished only when the blocked URL is
                        // the one the view currently shows.
                        if(url.equals(view.getUrl()) && view.getContext() != null && view.getContext() instanceof Activity){
                            ((Activity) view.getContext()).finish();
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(url.equals(view.getUrl()) && view.getContext() != null && view.getContext() instanceof Activity){
                            ((Activity) view.getContext()).finish();
                        }
                    }
                }).show();
                return false;
            }else{
                return true;
            }
        }
    }

}
