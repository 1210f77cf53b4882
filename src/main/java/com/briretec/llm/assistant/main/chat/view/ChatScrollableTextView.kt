/*
 * A horizontal scroll container wraps a single ScalableTextView so one line of chat text can be
 * wider than its slot. The init block sets the text up as an endlessly repeating marquee.
 * disableMarquee, enableMarquee, openScroll and setScreenshotMode switch it between marquee, end
 * ellipsis, plain scrollable and wrapped layouts. setMaxWidth stores a pixel cap that onMeasure
 * applies to the incoming width spec. Scrolls that read measured widths are posted, so they use
 * the widths after the current layout pass.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import com.briretec.llm.assistant.component.ScalableTextView

class ChatScrollableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    private val textView: TextView
    private var maxWidth: Int = 0
    private var screenshotMode = false

    init {
        textView = ScalableTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.MARQUEE  // 可选：设置省略号
            marqueeRepeatLimit = -1
            // A marquee only animates while its TextView is selected, so selection is toggled
            // together with ellipsize.
            isSelected = true
        }
        addView(textView)

        // Stretches a narrower text view to the viewport width, so END gravity can push short text
        // to the right edge.
        setFillViewport(true)
        isHorizontalScrollBarEnabled = true
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_ALWAYS
    }

    fun disableMarquee() {
        textView.isSelected = false
        textView.ellipsize = TextUtils.TruncateAt.END
    }

    fun enableMarquee() {
        textView.isSelected = true
        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        textView.marqueeRepeatLimit = -1
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalWidthSpec = widthMeasureSpec
        if (maxWidth > 0) {
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            val size = MeasureSpec.getSize(widthMeasureSpec)

            // 限制最大宽度不超过 maxWidth（这里假设传入的是像素值）
            finalWidthSpec = when (mode) {
                MeasureSpec.UNSPECIFIED -> {
                    MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                }

                MeasureSpec.AT_MOST -> {
                    MeasureSpec.makeMeasureSpec(minOf(size, maxWidth), MeasureSpec.AT_MOST)
                }

                MeasureSpec.EXACTLY -> {
                    MeasureSpec.makeMeasureSpec(minOf(size, maxWidth), MeasureSpec.EXACTLY)
                }

                else -> {
                    widthMeasureSpec
                }
            }
        }

        super.onMeasure(finalWidthSpec, heightMeasureSpec)
    }

    fun openScroll() {
        textView.isSingleLine = true
        textView.ellipsize = null
        textView.gravity = Gravity.END
    }

    fun scrollToEnd() {
        post {
            // Aligns the text's right edge with this view's right edge. A text 800 wide in a view
            // 300 wide gives scrollX 500.
            scrollTo(textView.width - width, 0)
        }
    }

    fun scrollToPosition(position: Int) {
        post {
            scrollTo(position, 0)
        }
    }

    fun scrollToStart() {
        // Unlike the other scroll helpers, this is not posted and applies immediately.
        scrollTo(0, 0)
    }

    fun setMaxWidth(maxWidth: Int) {
        // A value of zero or less turns the cap off in onMeasure.
        this.maxWidth = maxWidth
        requestLayout()
    }

    fun setScreenshotMode(enabled: Boolean) {
        screenshotMode = enabled
        if (enabled) {
            // Resets to the start before wrapping, so the wrapped text is not left offset.
            scrollTo(0, 0)
            textView.isSingleLine = false
            textView.ellipsize = null
            textView.gravity = Gravity.END
        } else {
            // Leaving screenshot mode restores a single unellipsized line, not the marquee.
            openScroll()
        }
        requestLayout()
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    fun setTextSize(size: Float) {
        textView.textSize = size
    }

    fun smoothScrollToPosition(position: Int) {
        post {
            smoothScrollTo(position, 0)
        }
    }
}
