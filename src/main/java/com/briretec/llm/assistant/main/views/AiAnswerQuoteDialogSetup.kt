/*
 * Sets up the quote-list bottom dialog's view when it is called with the dialog and its root view.
 * It clears item selection, builds page indicator dots, sizes the translate and original buttons,
 * then sizes and fills the ViewPager2 before jumping to the owner's initial page. Most results,
 * such as button widths, button references and the adapter, are written back onto the owner, where
 * the page callback and click handlers read them. The pager height depends on the content type and
 * the font scale, and is capped so the dialog fits on screen.
 */
package com.briretec.llm.assistant.main.views

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.UseTarget
import com.briretec.llm.assistant.main.utils.FontScaleManager
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getNavigationBarHeight
import com.briretec.llm.assistant.main.utils.getScreenHeight
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.getStatusBarHeight

internal class AiAnswerQuoteDialogSetup(
    private val owner: AiAnswerQuoteListBottomDialog,
    private val trackParamsBuilder: () -> Map<String, String>
) : (Dialog?, View?) -> Unit {
    override fun invoke(dialog: Dialog?, view: View?) {
        if (view == null) {
            return
        }
        // Clears every item's selection so that later only the item at initPos is marked, before
        // the adapter is built.
        owner.mData.onEach { it.isSelect = false }
        val llBottomLine = view.findViewById<LinearLayout>(R.id.ll_indicator)
        val indicatorDotSize = dp2px(6)
        val indicatorDotNaveSize = dp2px(3)
        val indicatorDots = mutableListOf<View>()
        val colorUnselected = ContextCompat.getColor(
            owner.mContext,
            owner.mContext.resources.getIdentifier(
                "token_outline",
                "color",
                owner.mContext.packageName
            )
        )
        val colorSelected =
            ContextCompat.getColor(owner.mContext, R.color.ah_aic_color_999999)
        // Dots are built only when there are two or more items; with one item indicatorDots stays
        // empty and the page callback has nothing to recolour.
        if (owner.mData.size > 1) {
            owner.mData.forEachIndexed { _, _ ->
                val dot = View(owner.mContext)
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.OVAL
                // indicatorDots.size is the index of the dot being built, so the dot matching
                // initPos (or index 0 when initPos is negative) starts selected.
                drawable.setColor(if (indicatorDots.size == owner.initPos.coerceAtLeast(0)) colorSelected else colorUnselected)
                dot.background = drawable
                val lpIndicatorDot =
                    LinearLayout.LayoutParams(indicatorDotSize, indicatorDotSize)
                lpIndicatorDot.setMargins(
                    indicatorDotNaveSize,
                    0,
                    indicatorDotNaveSize,
                    0
                )
                llBottomLine.addView(dot, lpIndicatorDot)
                indicatorDots.add(dot)
            }
        }
        val iv_close = view.findViewById<View>(R.id.iv_close)
        iv_close.click(onViewClick = AiAnswerQuoteListBottomDialogDismissLambda(dialog))
        val actionBtnRow = view.findViewById<ViewGroup>(R.id.ll_action_btns)
        owner.translateBtnMaxWith =
            getScreenWidth() - actionBtnRow.paddingLeft - actionBtnRow.paddingRight
        // The 15dp gap is removed first and the rest is split 30/70; for example, 1000px left over
        // gives the translate button 300px and the original button 700px.
        owner.translateBtnWith = ((owner.translateBtnMaxWith - 15.dp2px()) * 0.3).toInt()
        owner.originalBtnWith =
            (owner.translateBtnMaxWith - 15.dp2px()) - owner.translateBtnWith
        owner.llTranslateBtn =
            view.findViewById<View>(R.id.ll_translate_btn) as LinearLayout
        owner.llTranslateBtn?.let {
            it.layoutParams.width = owner.translateBtnWith
        }
        val vp = view.findViewById<ViewPager2>(R.id.vp_list)
        owner.llTranslateBtn.click(onViewClick = AiAnswerQuoteListBottomDialogTranslateClickLambda(vp, owner, trackParamsBuilder))
        owner.originalBtn =
            view.findViewById<View>(R.id.ll_original_btn) as LinearLayout
        owner.originalBtn?.let {
            it.layoutParams.width = owner.originalBtnWith
            it.click(
                onViewClick = AiAnswerQuoteListBottomDialogOriginalClickLambda(vp, owner, trackParamsBuilder)
            )
        }
        // Runs only after both button references have been stored on the owner.
        owner.updateTranslateBtnStatus()
        (vp.getChildAt(0) as? RecyclerView)?.itemAnimator = null
        // Height scale factor for the current font scale level
        val textSizeTimes =
            (FontScaleManager.getLevel() * 4.0f + 14.0f) / 14.0f
        //总高
        val scaleHeight = owner.mData.firstOrNull {
            // The base height is 390dp when some item has a chunk, keyContent or dynamicSummary
            // and any item is of literature or guideline type; otherwise, including for an empty
            // list, it is 331dp.
            !(it.chunk == null && it.keyContent.isNullOrEmpty() && it.dynamicSummary.isNullOrEmpty())
        }?.let { item ->
            owner.mData.find { it.docType == ArticleType.LITERATURE.value || it.docType == ArticleType.GUIDELINE.value }
                ?.let { 390.dp2px() } ?: 331.dp2px()
        } ?: 331.dp2px()
        // textSizeTimes grows by 4/14 per font level, so at level 1 a 331dp base becomes about
        // 1.29 times as tall.
        val realH = (scaleHeight * textSizeTimes).toInt()
        val statusBar = getStatusBarHeight(owner.mContext)
        //总高-statusbar-tab-列表item上下边距-底部margin
        val paddingHeight =
            statusBar + 44.dp2px() + 3.dp2px() + 6.dp2px() + 11.dp2px() + 44.dp2px() + 19.dp2px() +30.dp2px() +15.dp2px()
        // The reserved space is the status bar plus 172dp of fixed chrome; what is left after also
        // removing the navigation bar is the largest height the pager may take.
        val recyclerHeight =
            getScreenHeight() - paddingHeight - getNavigationBarHeight(vp.context)
        // Uses the content height, but never more than the space left on screen.
        if (realH > recyclerHeight) {
            vp.layoutParams.height = recyclerHeight
        } else {
            vp.layoutParams.height = realH
        }
        // An out-of-range initPos, such as -1, marks no item.
        if (owner.initPos >= 0 && owner.initPos < owner.mData.size) {
            owner.mData[owner.initPos].isSelect = true
        }
        // The adapter gets a copy of the list, but the items are the same objects, so the isSelect
        // flags set above are visible to it.
        owner.mAdapter = MultiSearchResultAdapter(owner.mData.toMutableList(),
            searchType = "",
            useTarget = UseTarget.QA_QUOTE_DIALOG).apply {
            setOnItemClickListener { _, _ -> }
            setOnTitleClickListener(AiAnswerQuoteListBottomDialogCiteClickLambda(trackParamsBuilder))
        }.also { vp.adapter = it }
        // The callback is registered before setCurrentItem, so it is already in place for the
        // initial page change.
        vp.registerOnPageChangeCallback(
            IndicatorPageChangeCallback(
                owner,
                indicatorDots,
                colorSelected,
                colorUnselected,
                trackParamsBuilder
            )
        )
        vp.setCurrentItem(owner.initPos, false)
    }
}
