/*
 * Clears the toast flag, the pending status job and mLocalUri, then dismisses the floating window.
 */
package com.briretec.llm.assistant.main.utils.download

internal object OnEventMainThreadResetAction : () -> Unit {
    override fun invoke() {
        PdfFileDownLoadHelper.sShowToast = false
        PdfFileDownLoadHelper.currentStatusJob = null
        PdfFileDownLoadHelper.mLocalUri = null
        FloatingWindowHelper.dismiss()
    }
}
