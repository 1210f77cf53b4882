/*
 * Click action that opens the layout-translated version of a document. If the top page is a
 * ReadArticleActivity already showing this document, that page switches in place to the
 * translation URL. Otherwise it routes to /article/read with the document, the selected model, the
 * layout_translate page and the URL. In every case it then dismisses the helper's toast and
 * records the click.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

class OpenLayoutTranslationAction(
    private val docId: String,
    private val docType: String,
    val source: String
) : Function0<Unit> {

    override fun invoke() {
        val topActivity = PageStack.getInstance().getTopActivity()
        if (topActivity is ReadArticleActivity) {
            // The page identifies itself as id and type joined by a dash, so docId "123" and
            // docType "pdf" match only "123-pdf".
            if (topActivity.getArticleInfo() == docId + "-" + docType) {
                val layoutTranslationSuccessUrl =
                    PdfFileLayoutTranslationHelper.getLayoutTranslationSuccessUrl(docId, docType)
                // A missing translation URL is passed on as an empty string.
                topActivity.switchToLayoutTranslation(layoutTranslationSuccessUrl.orEmpty())
            } else {
                // A different document is open, so a new read page is opened instead of replacing
                // the current one.
                val hashMapOf = hashMapOf<String, String>()
                hashMapOf[ReadArticleActivity.DOC_ID] = docId
                hashMapOf[ReadArticleActivity.DOC_TYPE] = docType
                hashMapOf[ReadArticleActivity.MODEL] =
                    DoctorInfoCacheManager.getInstance().selectModel?.code.orEmpty()
                hashMapOf[ReadArticleActivity.OPEN_PAGE] = "layout_translate"
                hashMapOf[ReadArticleActivity.LAYOUT_TRANSLATION_FILE_URL] =
                    PdfFileLayoutTranslationHelper.getLayoutTranslationSuccessUrl(docId, docType)
                        .orEmpty()
                // The route always sends "overview" here; the constructor's source is used only in
                // the tracking parameters below.
                hashMapOf["source"] = "overview"
                AHRouter.open(GlobalConfig.getApplication(), "/article/read", hashMapOf)
            }
        } else {
            // Same route parameters as the branch above, used when the top page is not a reading
            // page at all.
            val hashMapOf = hashMapOf<String, String>()
            hashMapOf[ReadArticleActivity.DOC_ID] = docId
            hashMapOf[ReadArticleActivity.DOC_TYPE] = docType
            hashMapOf[ReadArticleActivity.MODEL] =
                DoctorInfoCacheManager.getInstance().selectModel?.code.orEmpty()
            hashMapOf[ReadArticleActivity.OPEN_PAGE] = "layout_translate"
            hashMapOf[ReadArticleActivity.LAYOUT_TRANSLATION_FILE_URL] =
                PdfFileLayoutTranslationHelper.getLayoutTranslationSuccessUrl(docId, docType)
                    .orEmpty()
            hashMapOf["source"] = "overview"
            AHRouter.open(GlobalConfig.getApplication(), "/article/read", hashMapOf)
        }
        // mXToast may be null; the call is then skipped, as it is when no toast is showing.
        PdfFileLayoutTranslationHelper.mXToast?.dismiss()
        trackClicked(
            pageName = "/BrireTecMall.ali_dr.pdf_readtranslation",
            eventID = "/BrireTecMall.ali_dr.readtranslation_layout_restore_finish_look_clk",
            spmb = "a2jk0e.pdf_readtranslation.layout_restore_finish_look.clk",
            keyParams = TrackSourceParams(source, docId, docType)
        )
    }

}
