/*
 * Decides whether a web URL may be opened by matching its host against the whitelist held by
 * TMWebConfigManager. It also shows a dialog that warns before leaving for an external site.
 * hasPermission2Access allows about:blank and any non-http(s) scheme outright. For everything else
 * it calls getUrlLevelInfo, which needs an exact or subdomain match among the whitelist items.
 */
package com.taobao.alijk.webview.whitelist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.selvodor.base.DdtBaseActivity;
import com.taobao.alijk.common.R;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * webview的配置信息工具类，获取WebView的配置信息配置
 *
 */
public class TMWebConfigUtil {
	
    /**
     * Also used as a log-tag prefix by TMUrlUtils.
     */
    public static final String TAG = "webview.configUtil.";
    protected static final String URL_BLANK_PAGE = "about:blank";
    
    
    /**
     * 根据url获取WebView的配置信息
     *
     * @param data
     * @return
     */
    public static TMWebWhiteListItem getUrlLevelInfo(String data) {
        if (data == null) {
            return null;
        }
        String host = TMUrlUtils.getHostByUrl(data);
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // Reads the manager's current list directly; it is null before any config has parsed, and
        // then no URL matches.
        ArrayList<TMWebWhiteList> config = TMWebConfigManager.getInstance().mWhiteList;
        TMWebWhiteListItem candidate = null;
        if (config != null) {
            for (TMWebWhiteList set : config) {
                if (set == null || set.items == null) {
                    continue;
                }
                for (TMWebWhiteListItem item : set.items) {
                    // An exact host match returns at once; a subdomain match is only remembered,
                    // and each later one overwrites it, so the last one in iteration order is
                    // returned when there is no exact match.
                    if (host.equals(item.host)) {
                        return item;
                    } else if (isSubdomainOf(host, item.host)) {
                        candidate = item;
                    }
                }
            }
        }
        return candidate;
    }

    /**
     * A domain with a leading dot matches by suffix alone; otherwise a dot must precede it, so
     * "a.b.com" is under "b.com" but "ab.com" is not, and "b.com" is not a subdomain of itself.
     */
    private static boolean isSubdomainOf(String host, String domain) {
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.endsWith("." + domain);
    }
    
    /**
     * 验证是否有权限访问url
     * 判断URL是否在配置中，如果在则可以访问
     *
     * @param url
     * @return
     */
    public static boolean hasPermission2Access(final String url) {
    	if (url.equals(URL_BLANK_PAGE)) {
    		return true;
    	} else {
    		try {
    			URI uri = new URI(url);
    			// "mailto:x" or "tel:1" are allowed here without a lookup; a URL that fails to
    			// parse or has no scheme falls through to the whitelist check.
    			if (uri.getScheme() != null && !uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https")) {
    				return true;
    			}
    		} catch (URISyntaxException e) {
    		}
    		
    		// The level is only logged; any matching item grants access whatever its level.
    		final TMWebWhiteListItem result = getUrlLevelInfo(url);
    		if (result != null) {
    			String level = result.level;
    			TaoLog.Logd(TAG, "ApiLevel = " + level);
    			return true;
    		} else {
    			return false;
    		}
    	}
    }

    /**
     * 显示不支持的网站弹框
     * @param context 上下文
     * @param showUrl 显示的域名
     * @param errorUrl 链接
     */
    public static void showUnsafeWebsiteDialog(final Context context,
                                               final String showUrl, final String errorUrl) {
    	showUnsafeWebsiteDialog(context, showUrl, errorUrl, true);
    }
    
    /**
     * isFinish decides whether a DdtBaseActivity context is closed after either button is pressed;
     * other contexts are never finished here.
     */
    public static void showUnsafeWebsiteDialog(final Context context,
                                               final String showUrl, final String errorUrl, final boolean isFinish) {
    	if (context == null) {
    		return;
    	}
        MessageUtils.createDialog(context, "外部网站提醒",
                "检测到外部网站(域名: " + showUrl + " ), 是否前往？\n外部网站可能有安全隐患，请注意保护您的个人隐私。",
                R.string.selvodor_web_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // If no app handles the URL, the failure is only logged, and the activity
                        // is still finished below when isFinish is set.
                        try {
                            final Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(errorUrl));
                            // Starting an activity from a non-Activity context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(context instanceof Activity)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            TaoLog.Loge(TAG, e.getMessage());
                        }
                        if (isFinish && context instanceof DdtBaseActivity)
                            ((DdtBaseActivity) context).finish();
                    }
                },
                R.string.selvodor_web_confirm_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (isFinish && context instanceof DdtBaseActivity)
                            ((DdtBaseActivity) context).finish();
                    }
                }).show();
    }
}
