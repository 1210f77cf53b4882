/*
 * Click action for a retry: restarts the translation task for the given document and source,
 * closes the helper's toast and logs a retry click event.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.utils.trackClicked

private class RetryTranslationClick(val docId: String, val docType: String, val source: String) : Function0<Unit> {
    override fun invoke() {
        // The retry is requested before the toast is dismissed and the click is tracked.
        PdfFileLayoutTranslationHelper.retryTranslationTask(docId, docType, source)
        PdfFileLayoutTranslationHelper.mXToast?.dismiss()
        trackClicked(
            pageName = "/BrireTecMall.ali_dr.pdf_readtranslation",
            eventID = "/BrireTecMall.ali_dr.readtranslation_layout_restore_failed_retry_clk",
            spmb = "a2jk0e.pdf_readtranslation.layout_restore_failed_retry.clk",
            keyParams = RetryTrackParams(source, docId, docType)
        )
    }

}
