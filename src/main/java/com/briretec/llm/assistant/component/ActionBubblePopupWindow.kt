/*
 * Shows a rename/delete popup as a bubble above an anchor view, with its arrow under the touched x
 * position. The constructor styles the shadowed bubble once. The chained setters then wire or hide
 * the actions. showAbove measures the content and sets the window and arrow offsets before
 * showing. Each action runs its callback and then dismisses the popup.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.dp2px as deviceDp2px
import com.briretec.llm.assistant.main.views.base.BasePopupWindow
import com.briretec.llm.assistant.shadow.ShadowDrawable

/**
 * 对话气泡的"重命名"和"删除"操作弹窗
 * 气泡样式，锚定在气泡上方
 */
class ActionBubblePopupWindow(context: Context) :
    BasePopupWindow(context, R.layout.lay_ah_aic_action_bubble_popup) {

    private val tvRename: TextView = rootView.findViewById(R.id.tv_action_rename)
    private val tvDelete: TextView = rootView.findViewById(R.id.tv_action_delete)
    private val vArrow: View = rootView.findViewById(R.id.v_action_bubble_arrow)
    private val llShadow: View = rootView.findViewById(R.id.ll_shadow)

    /**
     * Half of this width is subtracted below so that the arrow's center, not its left edge, meets
     * the touch point.
     */
    private val arrowWidth: Int = dp2px(10)

    init {
        setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

        val bubbleBgColor = ContextCompat.getColor(context, R.color.token_bg_elevated_anti)
        val shadowColor = ContextCompat.getColor(context, R.color.token_shadow)
        ShadowDrawable.setShadowDrawable(llShadow, bubbleBgColor, deviceDp2px(7), shadowColor, deviceDp2px(6), 0, 0)

        vArrow.background.setColorFilter(bubbleBgColor, PorterDuff.Mode.SRC_IN)

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    /**
     * Replaces any earlier rename handler. With a null listener the item still closes the popup.
     */
    fun setRenameClickListener(listener: (() -> Unit)?): ActionBubblePopupWindow {
        tvRename.setOnClickListener {
            listener?.invoke()
            dismiss()
        }
        return this
    }

    fun setRenameVisible(visible: Boolean): ActionBubblePopupWindow {
        tvRename.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setDeleteClickListener(listener: (() -> Unit)?): ActionBubblePopupWindow {
        tvDelete.setOnClickListener {
            listener?.invoke()
            dismiss()
        }
        return this
    }

    /**
     * 在 anchor 上方弹出，箭头水平对准点击位置，宽高按内容测量。
     */
    fun showAbove(
        anchor: View,
        touchXOnScreen: Int,
        y: Int = 0,
        isAnim: Boolean = true,
        onDismiss: (() -> Unit)? = null,
    ) {
        val screenW = getScreenWidth()
        val margin = dp2px(12)

        // 先测量弹窗宽高
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(screenW - margin * 2, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        // The measured size drives both the window position and the arrow offset. The left edge
        // centers the popup on the touch and stays at least one margin from each screen edge. The
        // upper bound never drops below margin, so the range cannot invert when the popup is wider
        // than the screen minus two margins. Example: with a 1080 px screen, a 36 px margin, a 300
        // px popup and a touch at 1000, the left edge starts at 850 and is clamped to 744.
        val popupW = rootView.measuredWidth
        val popupH = rootView.measuredHeight

        // 锚点在屏幕上的位置
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        // 弹窗 X：箭头水平居中对准 touchXOnScreen
        val clampedX = (touchXOnScreen - popupW / 2).coerceIn(margin, (screenW - popupW - margin).coerceAtLeast(margin))

        // 箭头位置：相对于弹窗左边缘
        val arrowMargin = dp2px(8)
        val minArrowX = arrowMargin
        val maxArrowX = (popupW - arrowWidth - dp2px(8)).coerceAtLeast(minArrowX)
        // Continuing the example with a 30 px arrow and a 24 px inset: 1000 - 744 - 15 = 241. That
        // is within the 246 maximum, so the arrow sits directly under the touch.
        val arrowOffsetX = (touchXOnScreen - clampedX - arrowWidth / 2).coerceIn(minArrowX, maxArrowX)
        (vArrow.layoutParams as LinearLayout.LayoutParams).marginStart = arrowOffsetX
        // Reassigning the params requests a new layout, so the changed margin takes effect.
        vArrow.layoutParams = vArrow.layoutParams

        // 相对于 anchor 的 X 偏移
        val xOff = clampedX - location[0]
        // 整体上移到 anchor 上方，再额外上移 y
        val yPixelOffset = -(anchor.height + popupH + y)

        if (!isAnim) animationStyle = 0

        width = popupW
        height = popupH
        isFocusable = true
        setOnDismissMethod {
            onDismiss?.invoke()
        }
        // showAsDropDown places the popup's top just below the anchor. Moving it up by the anchor
        // height plus the popup height puts the bubble's bottom y pixels above the anchor's top.
        showAsDropDown(anchor, xOff, yPixelOffset)
    }
}
