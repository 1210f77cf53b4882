/*
 * Puts gaps between the children of a LinearLayout by using an invisible divider whose intrinsic
 * size equals the gap. Dividers appear only between children, not at the edges. Gaps appear once
 * setChildSpacing or setChildSpacingDp installs a SpacingDrawable.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.briretec.llm.assistant.main.utils.dp2px

class SpacingLinearLayout @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, set, defStyle) {

    private var spacingDrawable: Drawable = ColorDrawable(Color.TRANSPARENT)

    init {
        showDividers = SHOW_DIVIDER_MIDDLE
    }

    fun setChildSpacing(spacingPx: Int) {
        // 设置新的分隔符以创建间距
        spacingDrawable = SpacingDrawable(spacingPx)
        // Assigning dividerDrawable makes the layout apply the new gap. For example, 12 px with
        // three children gives two 12 px gaps.
        dividerDrawable = spacingDrawable
    }

    fun setChildSpacingDp(spacingDp: Int) {
        setChildSpacing(spacingDp.dp2px())
    }

    // 设空的分隔符，用于创建间距
    class SpacingDrawable(private val spacing: Int) : Drawable() {
        override fun draw(canvas: Canvas) {
            // 空实现，不绘制任何内容
        }

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        /**
         * Width and height both return the spacing, so the gap works whether the layout is
         * horizontal or vertical.
         */
        override fun getIntrinsicWidth(): Int {
            return spacing
        }

        override fun getIntrinsicHeight(): Int {
            return spacing
        }
    }
}
