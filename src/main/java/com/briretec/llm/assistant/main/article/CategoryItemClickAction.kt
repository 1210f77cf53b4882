/*
 * Handles a tap on a table-of-contents row by moving the fragment now shown, original or
 * translated, to that entry's page, then hiding the navigation and bottom bars.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.views.CateData

/**
 * 目录列表项点击事件
 */
@Suppress("unused")
internal class CategoryItemClickAction(
    private val filterList: List<CateData>,
    private val activity: ReadArticleActivity,
) :
    (Int) -> Unit {
    override fun invoke(position: Int) {
        try {
            filterList[position].pageIdx?.let {
                // pageIdx is treated as 1-based: a value of 3 jumps to index 2, and a null, zero
                // or negative pageIdx does nothing.
                if (it > 0) {
                    val currentPage = activity.viewModel.currentPage.value
                    if (currentPage == "original") {
                        activity.originalFragment?.jumpTo(filterList[position].pageIdx!! - 1)
                    } else {
                        activity.layoutTranslationFragment?.jumpTo(filterList[position].pageIdx!! - 1)
                    }
                    activity.hideNaviBar()
                    activity.hideBottomBar()
                }
            }
        } catch (e: Exception) {
            // An out-of-range position, or any other exception, is logged and swallowed.
            loge("safeCall", e)
        }
    }
}
