/*
 * Makes one attempt to create a layout translation task for the helper's stored document. It then
 * either starts polling that task or reports, on the main thread, that translation stopped or that
 * creation failed.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.model.LayoutTranslationCreateInData
import com.briretec.llm.assistant.main.network.model.LayoutTranslationCreateOutData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startCreateTaskBody() {
    withContext(Dispatchers.Main) {
        prepareCreateTask()
    }

    val response = PdfFileLayoutTranslationHelper.mtop.request<LayoutTranslationCreateOutData>(
        LayoutTranslationCreateInData(PdfFileLayoutTranslationHelper.initDocId, PdfFileLayoutTranslationHelper.initDocType)
    )

    // Checked after the request, so a stop during the call is reported rather than acted on.
    if (!PdfFileLayoutTranslationHelper.isTranslation()) {
        withContext(Dispatchers.Main) {
            onTranslationNotRunning()
        }
        return
    }

    if (response.isApiSuccess() && response.getOrNull()?.result == true) {
        // A pause during the call drops the success with no callback.
        if (PdfFileLayoutTranslationHelper.isPaused) {
            return
        }
        PdfFileLayoutTranslationHelper.mTransLoop = true
        PdfFileLayoutTranslationHelper.isFirstLoop = true
        PdfFileLayoutTranslationHelper.queryLayoutTranslationTask()
        return
    }

    withContext(Dispatchers.Main) {
        onCreateTaskFailed()
    }
}
