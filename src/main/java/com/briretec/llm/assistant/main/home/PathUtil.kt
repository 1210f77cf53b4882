package com.briretec.llm.assistant.main.home

import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

/** The home entry row's PDF translation tool: the knowledge base, where PDFs are uploaded and translated. */
const val HOME_PDF_TRANSLATION = "/knowledge/base?source=home_pdf_translation"

/** The home entry row's PPT tool: the PPT creation page, marked as opened from home. */
const val PPT_CREATION_HOME = "/ppt/creation?source=home_ppt"

/**
 * Opens the page of a home tool entry.
 */
object PathUtil {
    fun openRouter(path: String) {
        AHRouter.open(GlobalConfig.getApplication(), path)
    }
}
