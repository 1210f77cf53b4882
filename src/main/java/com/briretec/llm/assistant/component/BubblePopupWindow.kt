/*
 * Shows a small non-focusable bubble above an anchor view, with an arrow that points at the
 * anchor's horizontal center. Callers set the text with setText and then call showAbove. showAbove
 * measures the layout against the usable screen width and keeps the bubble at least 12dp from both
 * screen edges. It keeps the arrow at least 8dp inside the bubble's edges, then turns the chosen
 * position into showAsDropDown offsets.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.views.base.BasePopupWindow

//朝上的气泡
class BubblePopupWindow(context: Context) :
    BasePopupWindow(context, R.layout.lay_ah_aic_bubble_popup) {

    private val tvContent = rootView.findViewById<TextView>(R.id.tv_bubble_content)
    private val vArrow = rootView.findViewById<View>(R.id.v_bubble_arrow)

    private val arrowWidth = 10.dp2px()

    init {
        setViewWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
        setViewHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
        setViewFocusable(false)
        setOutsideTouchable(true)
    }

    fun setText(text: String): BubblePopupWindow {
        tvContent.text = text
        return this
    }

    /**
     * 朝上
     * anchor 气泡指向的view
     * y 上下偏移量
     * startMargin 箭头边距的调整
     */
    fun showAbove(anchor: View, y: Int = 0, startMargin: Int = 0, isAnim: Boolean = true) {
        val screenWidth = getScreenWidth()
        val screenMargin = 12.dp2px()

        // 让内容先按最大可用宽度测量，得到气泡真实宽度
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth - screenMargin * 2, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val bubbleWidth = rootView.measuredWidth
        val bubbleHeight = rootView.measuredHeight

        // anchor 在屏幕上的绝对位置
        val anchorLoc = IntArray(2).also { anchor.getLocationOnScreen(it) }
        val anchorCenterX = anchorLoc[0] + anchor.width / 2

        // 1. 算出气泡左边距，保证不越出屏幕两侧（留 screenMargin 间距）
        val maxBubbleStart = (screenWidth - bubbleWidth - screenMargin).coerceAtLeast(screenMargin)
        val minBubbleStart = screenMargin
        // Centers the bubble on the anchor, then clamps it. Example: with a 1080px screen, a 36px
        // margin and a 400px bubble, an anchor centered at x=1000 gives 800, which is clamped to
        // 644.
        val bubbleStart = (anchorCenterX - bubbleWidth / 2).coerceIn(minBubbleStart, maxBubbleStart)

        // 2. 箭头左侧边距：相对气泡左边
        val minArrowMargin = 8.dp2px()
        val maxArrowMargin = (bubbleWidth - arrowWidth - 8.dp2px()).coerceAtLeast(minArrowMargin)
        // Continuing the example with a 30px arrow and an 8dp of 24px, 1000-644-15 gives 341,
        // which is under the cap of 400-30-24=346, so the arrow stays directly under the anchor.
        val arrowMargin = (anchorCenterX - bubbleStart - arrowWidth / 2)
            .coerceIn(minArrowMargin, maxArrowMargin)
        (vArrow.layoutParams as LinearLayout.LayoutParams).marginStart = arrowMargin + startMargin
        // Reassigning the same params object makes the view apply the changed margin and lay
        // itself out again.
        vArrow.layoutParams = vArrow.layoutParams

        // 3. showAsDropDown 的 x 基于 anchor 左边，需要减去 anchor 自身偏移量
        val xOffset = bubbleStart - anchorLoc[0]
        // showAsDropDown puts the popup below the anchor's bottom edge. Subtracting the anchor
        // height and the bubble height moves the bubble's bottom up to the anchor's top, and y
        // lifts it further.
        val yOffset = -(anchor.height + bubbleHeight + y)
        // Fixes the window to the measured size so it matches the size the offsets were computed
        // from.
        this.width = bubbleWidth
        this.height = bubbleHeight
        this.isFocusable = false
        if (!isAnim) {
            // An animation style of 0 turns off the window's show/hide animation.
            this.animationStyle = 0
        }
        showAsDropDown(anchor, xOffset, yOffset)
    }

}
