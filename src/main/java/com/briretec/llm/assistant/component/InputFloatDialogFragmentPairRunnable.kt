/*
 * Runnable that routes to one of two static tasks by kind; first and second are untyped and cast
 * at run time, so they must match the kind or a ClassCastException is thrown.
 */
package com.briretec.llm.assistant.component

internal class InputFloatDialogFragmentPairRunnable(
  private val first: Any,
  private val second: Any,
  private val kind: Int
) : Runnable {
  override fun run() {
    when (kind) {
      // Kind 0 expects the fragment and a no-argument callback; any other kind expects an upload
      // view and an image list view.
      0 -> InputFloatDialogFragment.setShouldGoneOnKeyBoardHideTask12(first as InputFloatDialogFragment, second as Function0<Unit>)
      else -> ChatImageListViewCreateItemView14.createItemViewTask13(first as ChatImageUpLoadView, second as ChatImageListView)
    }
  }
}
