/*
 * Returns a click handler that closes the popup, then runs the item's optional action.
 */
package com.briretec.llm.assistant.main.chat.utils

fun listItemAction(item: MarkwonOperationHelper.ListOperationItemData): () -> Unit = {
    MarkwonOperationHelper.popWindow?.dismiss()
    item.action?.invoke()
}
