/*
 * Sets the floating window to download state 1 with the current generation progress.
 */
package com.briretec.llm.assistant.main.utils.download

internal fun downloadTranslationStateA() {
    FloatingWindowHelper.setDownLoadState(1)
    FloatingWindowHelper.setState(PdfFileDownLoadHelper.mPdfFileGenerationProgress)
}
