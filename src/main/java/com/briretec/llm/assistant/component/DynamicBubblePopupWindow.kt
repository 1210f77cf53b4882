/*
 * Shows a floating bubble popup whose content layout is inflated into a shadowed container and
 * then placed relative to a screen touch point. Call setContentContainer first: show measures that
 * single child against the screen width and sizes the window to it. It then chooses x and y from
 * the PositionEnum mode and opens the popup at those screen coordinates.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.getScreenHeight
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.dp2px as deviceDp2px
import com.briretec.llm.assistant.main.utils.dp2px as viewDp2px
import com.briretec.llm.assistant.main.views.base.BasePopupWindow
import com.briretec.llm.assistant.shadow.ShadowDrawable

/**
 * 动态气泡 PopupWindow
 * 根据传入的内容自动计算尺寸，以触摸位置为基准定位，支持水平中心、末端贴边、完全居中三种定位模式。
 */
class DynamicBubblePopupWindow(
    context: Context
) : BasePopupWindow(context, R.layout.lay_ah_aic_dynamic_bubble_popup) {

    enum class PositionEnum {
        /** 水平以触摸点为中心，垂直优先在触摸点上方 */
        HORIZONTAL_CENTER,

        /** 水平从触摸点开始向右展开，空间不足时贴屏幕右边缘；垂直优先在触摸点上方 */
        HORIZONTAL_END,

        /** 水平垂直均以触摸点居中 */
        CENTER,
    }

    /**
     * Holds at most one content child, because setContentContainer clears the container before
     * each inflate.
     */
    private val flContainer: FrameLayout = rootView.findViewById(R.id.fl_dynamic_bubble_container)

    /**
     * Minimum room above the touch point needed to place the bubble above it rather than below it.
     */
    private val screenEdgeThreshold = 80.viewDp2px()

    private val edgeMargin = 12.viewDp2px()

    /**
     * Captures the style present at construction so that a show with isAnim true can restore it
     * after a show with isAnim false set it to 0.
     */
    private val defaultAnimationStyle = animationStyle

    init {
        // A transparent window background leaves only the container's own shadow drawable visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ShadowDrawable.setShadowDrawable(
            flContainer,
            context.resources.getColor(R.color.token_bg_elevated_anti),
            deviceDp2px(7),
            context.resources.getColor(R.color.token_shadow),
            deviceDp2px(6),
            0,
            0
        )
        isOutsideTouchable = true
    }

    /**
     * 获取内容容器中的子 View
     */
    fun getContentChild(): View? {
        return flContainer.getChildAt(0)
    }

    /**
     * 设置内容容器
     * 将传入布局 inflate 到内部 FrameLayout，可通过 getContentChild 获取内容 View。
     * @param layoutId 内容布局资源ID
     * @return 设置好后的 PopupWindow，可链式调用 show
     */
    fun setContentContainer(@LayoutRes layoutId: Int): DynamicBubblePopupWindow {
        // Clearing first keeps the new layout at index 0, where getContentChild and show look for
        // it.
        flContainer.removeAllViews()

        val inflater = LayoutInflater.from(flContainer.context)
        inflater.inflate(layoutId, flContainer, true)
        return this
    }

    /**
     * 显示 PopupWindow
     * @param anchorView 参照 View（用于获取窗口 token）
     * @param touchXOnScreen 触摸点在屏幕中的 X 坐标
     * @param touchYOnScreen 触摸点在屏幕中的 Y 坐标
     * @param position 定位策略
     * @param isAnim 是否需要动画，默认带动画
     * @param onDismiss 消失时的回调
     */
    fun show(
        anchorView: View,
        touchXOnScreen: Int,
        touchYOnScreen: Int,
        position: PositionEnum,
        isAnim: Boolean = true,
        onDismiss: (() -> Unit)? = null,
    ) {
        // With no content inflated, nothing is measured and nothing is shown.
        val contentChild = flContainer.getChildAt(0) ?: return

        val screenWidth = getScreenWidth()
        val screenHeight = getScreenHeight()

        // 限制内容最大宽度
        val maxContentWidth = screenWidth - edgeMargin * 2

        // 根据传入的 maxContentWidth 限制内容 View 的宽度
        val childLayoutParams = contentChild.layoutParams
        // MATCH_PARENT fills the full allowed width, and a fixed width is used as given.
        // WRAP_CONTENT or missing params may grow only up to maxContentWidth.
        val childWidthSpec: Int
        if (childLayoutParams == null) {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(maxContentWidth, View.MeasureSpec.AT_MOST)
        } else {
            when {
                childLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT -> {
                    childWidthSpec = View.MeasureSpec.makeMeasureSpec(maxContentWidth, View.MeasureSpec.EXACTLY)
                }

                childLayoutParams.width >= 0 -> {
                    childWidthSpec =
                        View.MeasureSpec.makeMeasureSpec(childLayoutParams.width, View.MeasureSpec.EXACTLY)
                }

                else -> {
                    childWidthSpec = View.MeasureSpec.makeMeasureSpec(maxContentWidth, View.MeasureSpec.AT_MOST)
                }
            }
        }
        // An unspecified height lets the content report its natural height for any width.
        val childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentChild.measure(childWidthSpec, childHeightSpec)

        // The container's padding is added so the window also covers the shadow area around the
        // content.
        val contentWidth = contentChild.measuredWidth + flContainer.paddingLeft + flContainer.paddingRight
        val contentHeight = contentChild.measuredHeight + flContainer.paddingTop + flContainer.paddingBottom

        // 计算 popup X 坐标
        val popupX = when (position) {
            // The bubble is centred on the touch, then clamped to the margins. For example, with
            // screenWidth 1080, edgeMargin 36 and contentWidth 400, a touch at x 100 gives -100,
            // which is raised to 36. The upper bound is 644. If the content is wider than the
            // screen allows, the bound falls back to edgeMargin.
            PositionEnum.HORIZONTAL_CENTER -> (touchXOnScreen - contentWidth / 2)
                .coerceIn(edgeMargin, (screenWidth - contentWidth - edgeMargin).coerceAtLeast(edgeMargin))

            // The left edge starts at the touch when the bubble fits before the right margin.
            // Otherwise the bubble is pushed left so its right edge sits on the margin.
            PositionEnum.HORIZONTAL_END ->
                if (touchXOnScreen + contentWidth <= screenWidth - edgeMargin) {
                    touchXOnScreen.coerceAtLeast(edgeMargin)
                        .coerceIn(edgeMargin, (screenWidth - contentWidth - edgeMargin).coerceAtLeast(edgeMargin))
                } else {
                    (screenWidth - contentWidth - edgeMargin).coerceAtLeast(edgeMargin)
                }

            PositionEnum.CENTER -> (touchXOnScreen - contentWidth / 2)
                .coerceIn(edgeMargin, (screenWidth - contentWidth - edgeMargin).coerceAtLeast(edgeMargin))
        }

        // 计算 popup Y 坐标
        val topSpace = touchYOnScreen - contentHeight
        val popupY = if (position == PositionEnum.CENTER) {
            (touchYOnScreen - contentHeight / 2).coerceIn(
                edgeMargin,
                (screenHeight - contentHeight - edgeMargin).coerceAtLeast(edgeMargin)
            )
        } else {
            // For example, with a touch at y 300 and a height of 250, topSpace is 50. If that is
            // below the threshold, the bubble's top is placed at the touch and it opens downward.
            // Otherwise its bottom sits on the touch.
            if (topSpace >= screenEdgeThreshold) {
                topSpace
            } else {
                touchYOnScreen
            }
        }

        animationStyle = if (isAnim) defaultAnimationStyle else 0
        // The window takes exactly the measured bubble size instead of wrapping its layout again.
        width = contentWidth
        height = contentHeight

        // Focus is set before showAtLocation, since PopupWindow reads focusability when the window
        // is shown.
        isFocusable = true
        setOnDismissMethod {
            onDismiss?.invoke()
        }
        // NO_GRAVITY makes popupX and popupY absolute screen offsets. The anchor only supplies the
        // window token.
        showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, popupY)
    }
}
