/*
 * Returns a handler that runs the shared text copy action, if one is set.
 */
package com.briretec.llm.assistant.main.chat.utils

fun showPrimaryCopy(): () -> Unit = {
    val action = MarkwonOperationHelper.textCopyAction
    action?.invoke()
}
