/*
 * Flags the fragment for dismissal and shows a toast saying permission was denied; the long-press
 * permission request hands it to requestPermission as its first callback.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.toast

internal class InputFloatDialogFragmentLongPressDeniedAction(
    private val fragment: InputFloatDialogFragment
) : () -> Unit {
  public override fun invoke() {
    fragment.isNeedDismiss = true
    "权限被拒绝，请授权后使用该功能".toast()
  }
}
