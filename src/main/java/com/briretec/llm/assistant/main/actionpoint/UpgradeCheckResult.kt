/*
 * Outcome of an upgrade check: NeedPopup carries update JSON, NoPopup a reason, and Failed a
 * throwable that may be null.
 */
package com.briretec.llm.assistant.main.actionpoint

sealed class UpgradeCheckResult {
    data class NeedPopup(val updateJson: String) : UpgradeCheckResult()
    data class NoPopup(val reason: String) : UpgradeCheckResult()
    data class Failed(val throwable: Throwable?) : UpgradeCheckResult()
}
