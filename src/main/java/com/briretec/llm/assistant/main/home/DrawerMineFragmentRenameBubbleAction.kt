/*
 * Opens a rename dialog for a history entry. When the user confirms, it asks the fragment's view
 * model to rename the entry, and on success it updates the entry and its adapter row in place.
 */
package com.briretec.llm.assistant.main.home

import android.content.Context
import android.text.TextUtils
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.RenameCenterDialog

internal class DrawerMineFragmentRenameBubbleAction(
  private val item: HistoryInfoItem,
  private val ctx: Context,
  private val fragment: DrawerMineFragment,
  private val position: Int,
) : Function0<Unit> {
  override fun invoke() {
    // The dialog is prefilled with articleTitle first, then content, and otherwise an empty
    // string.
    val name = if (!TextUtils.isEmpty(item.articleTitle)) {
      item.articleTitle
    } else if (!TextUtils.isEmpty(item.content)) {
      item.content
    } else {
      ""
    }
    RenameCenterDialog(ctx, "重命名对话", name,
        fragment.childFragmentManager).setSureMethod { newName, _ ->
      fragment.viewModel.renameHistoryItem(item, newName) { result, msg ->
        if (result) {
          toast("重命名成功")
          // Both fields take the new name, because the prefill and the row may read either one.
          item.content = newName
          item.articleTitle = newName
          // Replaces the row at the position captured when this action was created, which redraws
          // that entry.
          fragment.mSearchHistoryAdapter[position] = item
        } else {
          // Uses a fixed failure text when msg is null.
          toast(msg ?: "重命名失败")
        }
      }
    }.show()
  }
}
