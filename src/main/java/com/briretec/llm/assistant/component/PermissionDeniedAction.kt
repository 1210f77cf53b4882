/*
 * Sets isNeedDismiss back to true and shows a permission-denied toast when permission is refused.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.toast

internal class PermissionDeniedAction(private val fragment: InputFloatDialogFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.isNeedDismiss = true
        toast("权限被拒绝，请授权后使用该功能")
    }
}
