/*
 * Calls PdfFileLayoutTranslationHelper.clearTask() when invoked, as a no-argument callback.
 */
package com.briretec.llm.assistant.main.utils.download

val ClearTaskOnTipSecond: () -> Unit = {
    PdfFileLayoutTranslationHelper.clearTask()
}
