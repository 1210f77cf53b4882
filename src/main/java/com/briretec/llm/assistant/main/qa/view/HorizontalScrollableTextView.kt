/*
 * Wraps a single-line marquee TextView in a horizontal scroll view and caps the container's
 * measured width at a maximum the caller sets. The text setters forward to the inner view, and the
 * marquee toggles change its ellipsizing. The scroll helpers post their work so it runs after
 * layout, when widths are known.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.TextView

class HorizontalScrollableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val textView: TextView = TextView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1  // 无限循环
        isSelected = true  // 激活跑马灯效果
    }

    /**
     * Zero or less means no cap, and onMeasure passes the parent's spec through unchanged.
     */
    private var maxWidth: Int = 0

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
        // requestLayout makes onMeasure run again with the new cap.
        requestLayout()
    }

    init {
        addView(textView)
        isFillViewport = false
        isHorizontalScrollBarEnabled = true
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_ALWAYS
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = if (maxWidth > 0) {
            // 限制最大宽度
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)

            // EXACTLY and AT_MOST keep their mode but take the smaller size, so a parent size of
            // 500 with maxWidth 300 gives 300. With UNSPECIFIED, the cap becomes an AT_MOST bound,
            // so 300 limits the otherwise unbounded width.
            when (widthMode) {
                MeasureSpec.EXACTLY -> MeasureSpec.makeMeasureSpec(
                    minOf(widthSize, maxWidth),
                    MeasureSpec.EXACTLY
                )

                MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(
                    minOf(widthSize, maxWidth),
                    MeasureSpec.AT_MOST
                )

                MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(
                    maxWidth,
                    MeasureSpec.AT_MOST
                )

                else -> widthMeasureSpec
            }
        } else {
            widthMeasureSpec
        }

        super.onMeasure(measuredWidth, heightMeasureSpec)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextSize(size: Float) {
        textView.textSize = size
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    fun enableMarquee() {
        textView.isSelected = true
        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        textView.marqueeRepeatLimit = -1
    }

    fun disableMarquee() {
        // Deselecting stops the marquee animation; the repeat limit stays as it was set.
        textView.isSelected = false
        textView.ellipsize = TextUtils.TruncateAt.END
    }

    fun scrollToStart() {
        scrollTo(0, 0)
    }

    fun scrollToEnd() {
        post {
            // The offset is the content width minus the viewport width. HorizontalScrollView
            // clamps the scroll position, so the negative offset that short text produces lands at
            // 0.
            scrollTo(textView.width - width, 0)
        }
    }

    fun scrollToPosition(position: Int) {
        post {
            scrollTo(position, 0)
        }
    }

    fun smoothScrollToPosition(position: Int) {
        post {
            smoothScrollTo(position, 0)
        }
    }
}
