/*
 * Carries out one parsed DxAction: each call first asks the foreground check and drops the action
 * if it reports false, then hands it by subtype to a dialog page, a route, a page event or a
 * toast. The three constructor parameters default to the app's real hooks and can be swapped, for
 * example in tests. Each path writes a TriggerFlowLogger record, so the log shows start, drop
 * reason and outcome. Route URLs must pass isValidRoute before they reach DxRouterImpl.
 */
package com.briretec.llm.assistant.dx

import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.taobao.selvodor.GlobalConfig
import java.net.URI
import java.util.HashMap

internal class DxActionExecutor(
    private val isAppForeground: () -> Boolean = { AppGlobals.foregroundActivity != null },
    private val router: DxRouterImpl = DxRouterImpl(),
    private val showToast: (String) -> Unit = { content -> toast(content) }
) {
    // Returns true once the action is handed off, false when the app is in background or the route
    // is invalid, and for events whatever PageEventDispatcher.dispatch returns.
    fun execute(action: DxAction): Boolean {
        TriggerFlowLogger.info(
            "dx_execute_start",
            "actionType=${action.javaClass.simpleName}"
        )
        // The check runs before the when, so no subtype is ever performed while no activity is in
        // the foreground.
        if (!isAppForeground()) {
            log("ignore dx action while app is background: ${action.javaClass.simpleName}", TAG)
            TriggerFlowLogger.info(
                "dx_execute_drop",
                "actionType=${action.javaClass.simpleName}, reason=background"
            )
            return false
        }

        // With no else branch, this when expression compiles only if its four branches cover every
        // DxAction subtype, so a new subtype needs a branch here.
        return when (action) {
            is DxAction.Dialog -> showDialog(action)
            is DxAction.Route -> openRoute(action.url)
            is DxAction.Event -> PageEventDispatcher.dispatch(action.eventName, action.data)
            is DxAction.Toast -> showToastAction(action)
        }
    }

    private fun openRoute(url: String): Boolean {
        if (!isValidRoute(url)) {
            log("ignore invalid route: $url", TAG)
            TriggerFlowLogger.info("dx_route_drop", "reason=invalid_route")
            return false
        }

        // Uses the two-argument overload, so no login check runs; the router may still return
        // without opening (the settleIn case) while this method reports true.
        router.openUrl(url, null)
        // Only the URI path is logged, not the query; a URL that fails to parse logs an empty
        // path.
        TriggerFlowLogger.info(
            "dx_route_open",
            "path=${runCatching { URI(url).path }.getOrNull().orEmpty()}"
        )
        return true
    }

    private fun showDialog(action: DxAction.Dialog): Boolean {
        // The config entries go in first, so the dialogType and dxJSONData values always override
        // keys of the same name from the config.
        val jxConfig = HashMap<String, String>().apply {
            putAll(action.config)
            put("dialogType", "DX")
            put("dxJSONData", action.dataItem)
        }

        open("/native/dialog/page", GlobalConfig.getApplication(), jxConfig)
        TriggerFlowLogger.info(
            "dx_dialog_open",
            "configSize=${action.config.size}"
        )
        return true
    }

    private fun showToastAction(action: DxAction.Toast): Boolean {
        showToast(action.content)
        TriggerFlowLogger.info(
            "dx_toast_show",
            "contentLength=${action.content.length}"
        )
        return true
    }

    internal fun isValidRoute(url: String): Boolean {
        if (url.startsWith("/") && !url.startsWith("//")) {
            return true
        }

        // A malformed URL makes URI throw; runCatching turns that into false.
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        return uri.scheme == "alidoctor" && !uri.path.isNullOrBlank()
    }

    private companion object {
        const val TAG = "DxActionExecutor"
    }
}
