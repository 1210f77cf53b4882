/*
 * Scheduled by showDownLoadStatus. Clearing currentStatusJob lets a later call schedule a new
 * close; mLocalUri is kept.
 */
package com.briretec.llm.assistant.main.utils.download

internal object OpenDownLoadDismissAction : () -> Unit {
    override fun invoke() {
        PdfFileDownLoadHelper.sShowToast = false
        PdfFileDownLoadHelper.currentStatusJob = null
        FloatingWindowHelper.dismiss()
    }
}
