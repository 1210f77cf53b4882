/*
 * Returns a handler that runs the shared text copy action, if one is set.
 */
package com.briretec.llm.assistant.main.chat.utils

fun showSecondaryCopy(): () -> Unit = {
    val action = MarkwonOperationHelper.textCopyAction
    action?.invoke()
}
