/*
 * Handles calls from page JavaScript that arrive as a prompt string of the form "js-appcall.html"
 * plus a separator and colon-separated segments. invokeJsInterface parses the string with
 * parseJsPrompt, reads the method name from "bridge.method" in the first segment and the
 * URL-decoded JSON arguments from the second, and hands them to processInternal; only
 * triggerAction has an effect there.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;
import android.text.TextUtils;

import com.uc.webview.export.WebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TMBridgeUtil {

    public static boolean invokeJsInterface(Context context, WebView webView, String param) {
        List<String> result = parseJsPrompt(param);
        // Fewer than four segments returns false, meaning the prompt was not handled; any other
        // outcome returns true.
        if (result.size() < 4) {
            return false;
        }
        String invokePath = result.get(0);
        // A path without a dot cannot name a method, so it is consumed without action.
        if (TextUtils.isEmpty(invokePath) || !invokePath.contains(".")) {
            return true;
        }
        // Only the part after the first dot, the method name, is used later.
        String[] invokePathArray = invokePath.split("\\.");
        String bridge = invokePathArray[0];
        String custom = invokePathArray[1];

        String jsonStr = null;
        try {
            // A second segment "%5B%22link%3Aurl%3Dabc%22%5D" decodes to ["link:url=abc"]; a
            // decode failure still returns true.
            jsonStr = URLDecoder.decode(result.get(1), "UTF-8");
        } catch (Exception e) {
            return true;
        }
        processInternal(context, custom, jsonStr, webView);
        return true;
    }

    public static List<String> parseJsPrompt(String param) {
        ArrayList<String> res = new ArrayList<String>();
        // Any other input yields an empty list, which the caller treats as too short.
        if (param != null && param.startsWith("js-appcall.html")) {
            // skip the protocol prefix together with the following separator
            String _param = param.substring(16);
            // "js-appcall.html?A.triggerAction:x:y:z" becomes ["A.triggerAction", "x", "y", "z"];
            // the arguments must encode their own colons, as in %3A, or they split into extra
            // segments.
            String _res[] = _param.split(":");
            for (int i = 0; i < _res.length; i++) {
                String s = _res[i];
                res.add(s);
            }
        }
        return res;
    }

    private static void processInternal(Context context, String custom, String jsonStr, WebView webView) {
        if ("triggerAction".equals(custom)) {
            try {
                JSONArray arr = jsonStr != null ? new JSONArray(jsonStr) : null;
                if (arr != null && arr.length() > 0) {
                    // Strips a leading "link:url=" from the first array element, so
                    // ["link:url=abc"] loads "abc" after the current load is stopped.
                    String action = arr.getString(0).replaceFirst("link:url=", "");
                    webView.stopLoading();
                    webView.loadUrl(action);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
