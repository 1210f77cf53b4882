/*
 * Forwards each click action code, unchanged, to PdfFileDownLoadHelper.onClick.
 */
package com.briretec.llm.assistant.main.utils.download

internal object OnEventMainThreadClickAction : (Int) -> Unit {
    override fun invoke(action: Int) {
        PdfFileDownLoadHelper.onClick(action)
    }
}
