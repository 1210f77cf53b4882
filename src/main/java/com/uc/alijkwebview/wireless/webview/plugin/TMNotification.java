/*
 * Shows page-requested messages natively. execute reads the first argument object and returns
 * ERROR when there is no context or no message. It then shows a short Toast for "toast" or a
 * one-button AlertDialog for "alert". Unknown actions get INVALID_ACTION, but only after the
 * message check, so an unknown action without a message reports ERROR.
 */
package com.uc.alijkwebview.wireless.webview.plugin;

import android.app.AlertDialog;
import android.widget.Toast;

import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult;
import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult.Status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Notification" bridge object: the page shows a short toast or an alert with one button. The
 * first argument is {"message": ..., "title": ...}; without a message the call fails.
 */
public class TMNotification extends TMJsApiPlugin {
    private static final String ACTION_TOAST = "toast";
    private static final String ACTION_ALERT = "alert";

    @Override
    public TMPluginResult execute(String action, JSONArray args, String callbackId) {
        JSONObject arg = args == null ? null : args.optJSONObject(0);
        // optString returns an empty string for a missing key, so a missing message and an empty
        // one are both rejected.
        String message = arg == null ? "" : arg.optString("message");
        if (ctx == null || message.isEmpty()) {
            return new TMPluginResult(Status.ERROR);
        }
        if (ACTION_TOAST.equals(action)) {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            return new TMPluginResult(Status.OK);
        }
        if (ACTION_ALERT.equals(action)) {
            // The title falls back to an empty string when absent.
            new AlertDialog.Builder(ctx)
                    .setTitle(arg.optString("title"))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return new TMPluginResult(Status.OK);
        }
        return new TMPluginResult(Status.INVALID_ACTION);
    }
}
