/*
 * Same update as state A: download state 1 with the current progress.
 */
package com.briretec.llm.assistant.main.utils.download

internal fun downloadTranslationStateB() {

    FloatingWindowHelper.setDownLoadState(1)
    FloatingWindowHelper.setState(PdfFileDownLoadHelper.mPdfFileGenerationProgress)
}
