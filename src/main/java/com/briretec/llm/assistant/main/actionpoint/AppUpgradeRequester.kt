/*
 * Runs an upgrade check through UpdateHelper, logs its start and a one-line summary of the
 * outcome, then passes the outcome to the caller's callback on the main dispatcher.
 */
package com.briretec.llm.assistant.main.actionpoint

import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.briretec.llm.assistant.main.utils.UpdateHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppUpgradeRequester {
    fun request(callback: (UpgradeCheckResult) -> Unit) {
        TriggerFlowLogger.info("upgrade_request_start", "source=action_point")
        UpdateHelper.checkUpdateForActionPoint { result ->
            val logMsg = when (result) {
                is UpgradeCheckResult.NeedPopup -> "result=NeedPopup"
                is UpgradeCheckResult.NoPopup -> "result=NoPopup, reason=${result.reason}"
                is UpgradeCheckResult.Failed -> {
                    // A null throwable yields an empty name, so the log reads "result=Failed,
                    // error=".
                    val errorType = result.throwable?.javaClass?.simpleName ?: ""
                    "result=Failed, error=$errorType"
                }
            }
            TriggerFlowLogger.info("upgrade_request_result", logMsg)

            // The callback runs on the main dispatcher whichever thread reports the result, and
            // the new scope is neither kept nor cancelled.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    callback(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
