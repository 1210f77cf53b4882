/*
 * Only sets the fragment's dismissal flag; passed as the second callback to requestPermission for
 * long-press recording.
 */
package com.briretec.llm.assistant.component

internal class InputFloatDialogFragmentLongPressDismissAction(
    private val fragment: InputFloatDialogFragment
) : () -> Unit {
  public override fun invoke() {
    fragment.isNeedDismiss = true
  }
}
