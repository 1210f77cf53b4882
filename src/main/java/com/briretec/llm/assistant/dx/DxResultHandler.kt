/*
 * Turns a response JSON into at most one DxAction and passes it to DxActionExecutor. handle calls
 * parse, which wraps parseAction in runCatching so any exception from the JSON accessors becomes a
 * logged drop, not a crash. parseAction picks the action kind from
 * result.global.config.dxActionType and takes its payload from result.dataList[0]. Every rejection
 * goes through invalid, which logs the reason and yields null.
 */
package com.briretec.llm.assistant.dx

import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger

internal class DxResultHandler(
    private val executor: DxActionExecutor = DxActionExecutor()
) {
    fun handle(data: JSONObject?) {
        TriggerFlowLogger.info(
            "dx_handle_start",
            "dataPresent=${data != null}"
        )
        // A null action means nothing runs and no finish record is written.
        val action = parse(data) ?: return
        val executed = executor.execute(action)
        TriggerFlowLogger.info(
            "dx_handle_finish",
            "actionType=${action.javaClass.simpleName}, executed=$executed"
        )
    }

    fun parse(data: JSONObject?): DxAction? {
        return runCatching {
            parseAction(data)
        }.onFailure {
            invalid("parse failed: ${it.message}")
        }.getOrNull()
    }

    private fun parseAction(data: JSONObject?): DxAction? {
        // A null data object also ends here, as missing result.
        val result = data?.getJSONObject("result")
            ?: return invalid("missing result")
        val globalConfig = result.getJSONObject("global")
            ?.getJSONObject("config")
            ?: return invalid("missing global.config")
        // A missing type becomes "" and lands in the else branch as an unknown type.
        val dxActionType = globalConfig.getString(DX_ACTION_TYPE).orEmpty()
        // Only the first element is read; later entries in dataList are ignored.
        val firstData = result.getJSONArray("dataList")
            ?.getJSONObject(0)
            ?: return invalid("missing dataList[0]")

        val action = when (dxActionType) {
            ACTION_TOAST -> {
                val content = firstData.getJSONObject("itemData")
                    ?.getString("content")
                    .orEmpty()
                // Whitespace-only content such as "  " counts as missing.
                if (content.isBlank()) {
                    invalid("missing toast content")
                } else {
                    DxAction.Toast(content)
                }
            }

            ACTION_ROUTE -> {
                val url = firstData.getJSONObject("itemData")
                    ?.getString("url")
                    .orEmpty()
                if (url.isBlank()) {
                    invalid("missing route url")
                } else {
                    DxAction.Route(url)
                }
            }

            // Event needs itemData and a non-blank eventName; its data object may be absent and is
            // passed on as null.
            ACTION_EVENT -> {
                val itemData = firstData.getJSONObject("itemData")
                    ?: return invalid("missing event itemData")
                val eventName = itemData.getString("eventName")
                    .orEmpty()
                if (eventName.isBlank()) {
                    invalid("missing eventName")
                } else {
                    DxAction.Event(eventName, itemData.getJSONObject("data"))
                }
            }

            // Copies every non-null global config entry except dxActionType as a string, e.g.
            // {dxActionType:"dialog", width:300} gives {width:"300"}; the whole dataList[0] object
            // is serialized as dataItem without further checks.
            ACTION_DIALOG -> {
                val config = LinkedHashMap<String, String>()
                globalConfig.forEach { key, value ->
                    if (key != DX_ACTION_TYPE && value != null) {
                        config[key] = value.toString()
                    }
                }
                DxAction.Dialog(
                    dataItem = firstData.toJSONString(),
                    config = config
                )
            }

            else -> invalid("unknown dxActionType=$dxActionType")
        }

        if (action != null) {
            TriggerFlowLogger.info(
                "dx_parse_success",
                "actionType=$dxActionType"
            )
        }

        return action
    }

    private fun invalid(reason: String): DxAction? {
        // invalid is also called from parse's onFailure, so a throw from log here would escape
        // parse; runCatching keeps the drop record and null return.
        runCatching {
            log("ignore invalid dx action: $reason", TAG)
        }
        TriggerFlowLogger.info("dx_parse_drop", "reason=$reason")
        return null
    }

    /**
     * Keys and type values expected inside global.config.
     */
    companion object {
        private const val DX_ACTION_TYPE = "dxActionType"
        private const val ACTION_TOAST = "toast"
        private const val ACTION_ROUTE = "route"
        private const val ACTION_EVENT = "event"
        private const val ACTION_DIALOG = "dialog"
        private const val TAG = "DxResultHandler"
    }
}
