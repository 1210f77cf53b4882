/*
 * Keeps the dialog in step with the pager. On each page selection it stores the position on the
 * owner, refreshes the button states and recolours the indicator dots. For items with a docId it
 * also preloads document info and logs an exposure event. When a drag starts, it pre-translates
 * the pages on either side of the stored position.
 */
package com.briretec.llm.assistant.main.views

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.briretec.llm.assistant.main.utils.trackExposure

internal class IndicatorPageChangeCallback(
    private val owner: AiAnswerQuoteListBottomDialog,
    private val indicatorDots: List<View>,
    private val colorSelected: Int,
    private val colorUnselected: Int,
    private val trackParamsBuilder: () -> Map<String, String>
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(pos: Int) {
        // Stored first because the drag handler below reads currentPos to find the neighbouring
        // pages.
        owner.currentPos = pos
        owner.updateDownloadBtnStatus()
        owner.updateTranslateBtnStatus()
        indicatorDots.forEachIndexed { index, view ->
            (view.background as? GradientDrawable)?.setColor(if (index == pos) colorSelected else colorUnselected)
        }
        // The bounds check skips positions past the end of owner.mData.
        if (pos < owner.mData.size) {
            val item = owner.mData[pos]
            if (!TextUtils.isEmpty(item.docId)) {
                owner.preloadDocInfo(item.docId, item.docType)
                trackExposure(
                    "/BrireTecMall.ali_dr.qa",
                    "/BrireTecMall.ali_dr.qa_ai_summary_cite_exp",
                    spm = "a2jk0e.qa.ai_summary_cite.exp",
                    paramsBuilder = AiAnswerQuoteListBottomDialogPageSelectedTrackLambda(trackParamsBuilder, item, pos)
                )
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Pre-translate the neighbouring pages as soon as the user starts dragging
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            val preIndex = owner.currentPos - 1
            val nextIndex = owner.currentPos + 1
            // On the first page only the next page is pre-translated, and on the last page only
            // the previous one.
            if (preIndex >= 0) {
                owner.preTranslate(owner.mData[preIndex])
            }
            if (nextIndex < owner.mData.size) {
                owner.preTranslate(owner.mData[nextIndex])
            }
        }
    }
}
