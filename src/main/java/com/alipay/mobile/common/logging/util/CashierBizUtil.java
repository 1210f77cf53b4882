/*
 * Decides whether a request Uri counts as a payment-deduction case by checking its appId, its
 * embedded page url and a JSON switch read from default shared config. The single method filters
 * in order: appId allowlist, url marker, config presence and parse, API method match, blocked
 * partner ids, then allowed partner ids. Any failed step or thrown error yields false.
 */
package com.alipay.mobile.common.logging.util;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashierBizUtil {
	public static boolean isCashierMDeduct(Uri requestUri) {
		if (requestUri == null) {
			return false;
		}
		String CACHCH_APPID = "appId";
		try {
			String appId = requestUri.getQueryParameter(CACHCH_APPID);
			// Only two fixed appId values pass; a missing appId is null and fails both equals
			// checks.
			if (!(TextUtils.equals("20000067", appId) || TextUtils.equals("60000157", appId))) {
				return false;
			}
            // The embedded page url is read from "url", falling back to "u" when that is absent or
            // empty.
            String url = requestUri.getQueryParameter("url");
            if (TextUtils.isEmpty(url)) {
                url = requestUri.getQueryParameter("u");
            }
            if (TextUtils.isEmpty(url) || !url.contains("GENERAL_WITHHOLDING_P")) {
            	return false;
            }

			long start = SystemClock.elapsedRealtime();
			// The config is a JSON object such as
			// {"method":["alipay.trade.page.pay"],"pid":["all"],"blockPid":["p1"]}; the empty
			// default means the feature is off. The read is timed and logged.
			String value = ExtSchemeJudge.getDefaultSpConfig("needHandlePayDeduct","");
			long end = SystemClock.elapsedRealtime();
			LoggerFactory.getTraceLogger().info("CashierBizUtil:readConfigTime", "timespan="+(end-start)+", value="+value);
			
			if (TextUtils.isEmpty(value)) {
				return false;
			}
			
			JSONObject configJson = null;
			try {
				configJson = new JSONObject(value);
			} catch (Exception e) {
				// do nothing
			}

			if (configJson == null) {
				return false;
			}
			
			JSONArray pids = configJson.optJSONArray("pid");
			JSONArray methods = configJson.optJSONArray("method");
			JSONArray blockPids = configJson.optJSONArray("blockPid");
			
			// Both the method and pid lists must be non-empty, while blockPid is optional.
			if (methods == null || methods.length() <= 0 || pids == null || pids.length() <= 0) {
				return false;
			}
			
			Uri uri = Uri.parse(url);
			if (uri == null) {
				return false;
			}
			
			String apiMethod = "";
			String pid = "";
			int type = 0;
			// Type 1 is the createandpay service form, whose partner id is in "partner". Type 2 is
			// the trade page pay method form, with the id in "app_id". Anything else stays type 0
			// and keeps an empty pid.
			if (TextUtils.equals("alipay.acquire.page.createandpay",
					uri.getQueryParameter("service"))) {
				type = 1;
				apiMethod = uri.getQueryParameter("service");
			} else {
				apiMethod = uri.getQueryParameter("method");
				if (TextUtils.equals("alipay.trade.page.pay", apiMethod)) {
					type = 2;
				}
			}
			
			LoggerFactory.getTraceLogger().info("CashierBizUtil:onExecutionAround", "apiMethod="+apiMethod);
			boolean matchApiMethod = false;
			for (int i=0; i<methods.length(); i++) {
				String str = methods.getString(i);
				// An "all" entry matches any method, including a null one when the url has no
				// method parameter.
				if ("all".equalsIgnoreCase(str) || TextUtils.equals(apiMethod, str)) {
					matchApiMethod = true;
					break;
				}
			}
			if (!matchApiMethod) {
				return false;
			}
			
			if (type == 1) {
				pid = uri.getQueryParameter("partner");
			} else if (type == 2) {
				pid = uri.getQueryParameter("app_id");
			}
			
			LoggerFactory.getTraceLogger().info("CashierBizUtil:onExecutionAround", "pid="+pid);
			// Blocked ids are checked before the allow list, so a blocked pid returns false even
			// when pid contains "all".
			if (blockPids != null && blockPids.length() > 0) {
				boolean blockPid = false;
				for (int i=0; i<blockPids.length(); i++) {
					if (TextUtils.equals(pid, blockPids.getString(i))) {
						blockPid = true;
						break;
					}
				}
				if (blockPid) {
					return false;
				}
			}

			boolean matchPids = false;
			// Example: url ...?method=alipay.trade.page.pay&app_id=123 with pid ["123"] gives type
			// 2, pid "123" and a match. For type 0 the pid is "", so only "all" or an empty entry
			// matches.
			for (int i=0; i<pids.length(); i++) {
				String str = pids.getString(i);
				if ("all".equalsIgnoreCase(str) || TextUtils.equals(pid, str)) {
					matchPids = true;
					break;
				}
			}
			LoggerFactory.getTraceLogger().info("CashierBizUtil:onExecutionAround", "pidMatch="+matchPids);
			return matchPids;
			
		} catch (Throwable th) {
			LoggerFactory.getTraceLogger().error("CashierBizUtil", th);
		}
		return false;
	}
}
