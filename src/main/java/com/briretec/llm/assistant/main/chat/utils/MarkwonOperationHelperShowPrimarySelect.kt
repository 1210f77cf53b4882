/*
 * Returns a handler that runs the shared text selection action, if one is set.
 */
package com.briretec.llm.assistant.main.chat.utils

fun showPrimarySelect(): () -> Unit = {
    val action = MarkwonOperationHelper.textSelectionAction
    action?.invoke()
}
