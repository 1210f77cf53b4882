package com.briretec.llm.assistant.main.utils.download

/**
 * Click handler for the progress window; forwards the value to onClick.
 */
internal object ShowProgressClickAction : (Int) -> Unit {
    override fun invoke(p1: Int) {
        PdfFileDownLoadHelper.onClick(p1)
    }
}
