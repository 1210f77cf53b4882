/*
 * Sets the fragment's dismissal flag and shows a permission-denied toast, matching the long-press
 * denied action but kept as its own type.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.toast

internal class InputFloatDialogFragmentVoiceDeniedAction(
    private val fragment: InputFloatDialogFragment
) : () -> Unit {
  public override fun invoke() {
    fragment.isNeedDismiss = true
    "权限被拒绝，请授权后使用该功能".toast()
  }
}
